/*
 * Stand-in for the bus's C++ runtime: the natives of NativeDatabaseConfig. The
 * runtime's peer of a database configuration is the Java configuration itself,
 * whose settings NativeDatabaseConfig reads from the bus configuration.
 */
package com.gallerel.jbus.db.runtime;

import com.gallerel.jbus.BusException;
import com.gallerel.jbus.db.DatabaseException;
import com.gallerel.jbus.ntv.Handles;

class NativeDatabaseConfigJni {

    static long init(NativeDatabaseConfig self, long busPtr) throws DatabaseException {
        try {
            Handles.get(busPtr);
        } catch (BusException e) {
            throw new DatabaseException(e);
        }
        return Handles.put(self);
    }

    static void close(NativeDatabaseConfig self, long ptr) {
        Handles.remove(ptr);
    }
}
