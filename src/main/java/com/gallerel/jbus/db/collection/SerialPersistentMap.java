package com.gallerel.jbus.db.collection;

import com.gallerel.jbus.db.DatabaseException;
import com.gallerel.jbus.db.DatabaseManager;

/**
 * Concrete impl of PersistentMap for keys and values of serializable
 * classes, associated with an instance of a database environment
 *
 */
public class SerialPersistentMap extends PersistentMap {
    public SerialPersistentMap(String dbname,
                               DatabaseManager manager,
                               Class key,
                               Class value)
        throws DatabaseException {
        // Both key and value use serial bindings over the environment's class catalog, and they
        // are stored in a BTREE.
        super(dbname, manager, key, value);
    }
}
