package com.gallerel.jbus.db.collection;

import com.gallerel.jbus.db.DatabaseException;
import com.gallerel.jbus.db.DatabaseManager;

/**
 * Concrete impl of PersistentMap with String keys and values of a
 * serializable class, associated with an instance of a database environment
 *
 */
public class StringSerialPersistentMap extends PersistentMap {
    public StringSerialPersistentMap(String dbname,
                                     DatabaseManager manager,
                                     Class value)
        throws DatabaseException {
        // String.class selects a serial key binding, so keys are stored serialized rather than as
        // raw string bytes.
        super(dbname, manager, String.class, value);
    }
}
