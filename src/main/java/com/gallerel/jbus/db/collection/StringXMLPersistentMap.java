package com.gallerel.jbus.db.collection;

import com.gallerel.jbus.db.DatabaseException;
import com.gallerel.jbus.db.DatabaseManager;

/**
 * Concrete impl of PersistentMap with String keys and XML values
 */
public class StringXMLPersistentMap extends PersistentMap {
    public StringXMLPersistentMap(String dbname,
                                  DatabaseManager manager,
                                  XMLDataHandler dh)
        throws DatabaseException {
        // String keys use a serial binding. Values are stored as the bytes produced by the XML
        // handler.
        super(dbname, manager, String.class, dh);
    }

}
