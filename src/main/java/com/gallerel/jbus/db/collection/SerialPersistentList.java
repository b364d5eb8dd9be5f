package com.gallerel.jbus.db.collection;

import com.gallerel.jbus.db.DatabaseException;
import com.gallerel.jbus.db.DatabaseManager;

/**
 * Concrete impl of PersistentList for values of a serializable
 * class, associated with an instance of a database environment
 *
 */
public class SerialPersistentList extends PersistentList {
    public SerialPersistentList(String dbname,
                                DatabaseManager manager,
                                Class value)
        throws DatabaseException {
        // Values are serialized through the value class and the environment's class catalog. There
        // is no key, so the store is a RECNO list.
        super(dbname, manager, value);
    }
}
