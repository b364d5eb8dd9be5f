/*
 * Stand-in for the bus's C++ runtime: the natives of Environment. The runtime's
 * peer of a database environment is the Java environment itself, found again
 * by its handle (the replication manager stand-in does so).
 */
package com.gallerel.jbus.db.runtime;

import com.gallerel.jbus.BusException;
import com.gallerel.jbus.db.DatabaseException;
import com.gallerel.jbus.ntv.Handles;

class EnvironmentJni {

    static long init(Environment self, Object env, long config) throws DatabaseException {
        try {
            Handles.get(config);
        } catch (BusException e) {
            throw new DatabaseException(e);
        }
        return Handles.put(env);
    }

    static void close(Environment self, long ptr) {
        Handles.remove(ptr);
    }
}
