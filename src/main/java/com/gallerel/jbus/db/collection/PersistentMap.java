package com.gallerel.jbus.db.collection;

import com.gallerel.jbus.db.DatabaseException;
import com.gallerel.jbus.db.DatabaseManager;
import com.gallerel.jbus.db.DatabaseMessages;
import com.gallerel.jbus.util.JBusLogging;
import com.sleepycat.bdb.collection.StoredMap;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Standard Map implementation on top of the Berkeley DB.
 * Simply, a delegation to a StoredMap.
 */
public class PersistentMap extends PersistentContainer implements Map {

    /**
     * Field initializers run after the super constructor returns, so dataStore and both bindings
     * are already set. environment.isMaster() is passed as the map's write-allowed flag until the
     * next reopen.
     */
    StoredMap smap = new StoredMap(dataStore, keyBinding, valueBinding, environment.isMaster());

    /**
     * PersistentMap - for DataHandler based collection
     */
    public PersistentMap(String name,
                         DatabaseManager manager,
                         DataHandler key,
                         DataHandler value)
        throws DatabaseException {
        // A non-null key handler sets mapType, so the database is a BTREE.
        super(name, manager, key, value);
        container = smap;
    }

    /**
     * PersistentMap - for serialized key and value based
     * collection
     */
    PersistentMap(String name,
                  DatabaseManager manager,
                  Class key,
                  Class value)
        throws DatabaseException {
        super(name, manager, key, value);
        container = smap;
    }

    /**
     * PersistentMap - for serialized keys and DataHandler
     * based values
     */
    PersistentMap(String name,
                  DatabaseManager manager,
                  Class key,
                  DataHandler value)
        throws DatabaseException {
        super(name, manager, key, value);
        container = smap;
    }

    /**
     * Returns the value corresponding to the key object parameter
     */
    public Object get(Object key) {
        try {
            reopenDatabase();
            return smap.get(key);
        } catch (Exception e) {
            throw convertException(e);
        }
    }

    /**
     * Adds a key object into the map and returns the previous
     * value if one existed
     */
    public Object put(Object key, Object value) {
        try {
            reopenDatabase();
            return smap.put(key, value);
        } catch (Exception e) {
            throw convertException(e);
        }
    }

    /**
     * Removes the map entry corresponding to the key object parameter
     * and returns the previous value
     */
    public Object remove(Object key) {
        try {
            reopenDatabase();
            return smap.remove(key);
        } catch (Exception e) {
            throw convertException(e);
        }
    }

    /**
     * Returns true if the key object parameter is part of a
     * map entry
     */
    public boolean containsKey(Object key) {
        try {
            reopenDatabase();
            return smap.containsKey(key);
        } catch (Exception e) {
            throw convertException(e);
        }
    }

    /**
     * Returns true if one or more map entries have the value object parameter
     */
    public boolean containsValue(Object value) {
        try {
            reopenDatabase();
            return smap.containsValue(value);
        } catch (Exception e) {
            throw convertException(e);
        }
    }

    /**
     * PUTs all the map entries in the map object parameter into this
     * map
     */
    public void putAll(Map map) {
        try {
            reopenDatabase();
            smap.putAll(map);
        } catch (Exception e) {
            throw convertException(e);
        }
    }

    /**
     * Returns a set view of the map's keys
     */
    public Set keySet() {
        try {
            reopenDatabase();
            // The returned set is a view of the current smap. After a reopen it still refers to
            // the old store.
            return smap.keySet();
        } catch (Exception e) {
            throw convertException(e);
        }
    }

    /**
     * Returns a set view of the entries of the map
     */
    public Set entrySet() {
        try {
            reopenDatabase();
            return smap.entrySet();
        } catch (Exception e) {
            throw convertException(e);
        }
    }

    /**
     * Returns a collection view of the values contained in this map
     */
    public Collection values() {
        try {
            reopenDatabase();
            return smap.values();
        } catch (Exception e) {
            throw convertException(e);
        }
    }

    /**
     * Returns a string representation of the map
     */
    public String toString() {
        try {
            reopenDatabase();
            return smap.toString();
        } catch (Exception e) {
            throw convertException(e);
        }
    }

    /**
     * Synchronized so only one thread closes and reopens. The flag is cleared last, so a failed
     * open leaves it set for the next call to try again.
     */
    synchronized void reopenDatabase()
        throws DatabaseException {
        if (reopendb) {
            close();
            openDatabase();
            environment.addDatabase(dbname, this);
            // The map must be rebuilt because the old one holds the closed DataStore.
            smap = new StoredMap(dataStore, keyBinding, valueBinding, environment.isMaster());
            this.container = smap;
            reopendb = false;
            JBusLogging.traceLog(
                DatabaseMessages.DB_REOPEN_SUCCESSFUL
                    .getLocalMessage(new Object[] {dbname})
            );
        }
    }
}
