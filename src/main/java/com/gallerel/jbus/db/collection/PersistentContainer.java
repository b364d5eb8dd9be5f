/*
 * Base for the persistent list and map types. A constructor turns the key and value into bindings,
 * either a DataHandler wrapper or a serial binding over the environment's class catalog. It then
 * opens the database and registers this container with the environment. openDatabase builds a Db
 * handle whose access method and open flags follow the container kind and the replication role,
 * retries the open, and wraps the handle in a DataStore. Collection calls first run the subclass's
 * reopenDatabase, which rebuilds the store after markForReopen, so a pending reopen takes effect
 * on the next operation.
 */
package com.gallerel.jbus.db.collection;

import com.gallerel.jbus.db.DatabaseConfig;
import com.gallerel.jbus.db.DatabaseException;
import com.gallerel.jbus.db.DatabaseManager;
import com.gallerel.jbus.db.DatabaseMessages;
import com.gallerel.jbus.db.runtime.Environment;
import com.gallerel.jbus.db.runtime.NativeDatabaseConfig;
import com.gallerel.jbus.db.runtime.WrapperDataBinding;
import com.gallerel.jbus.db.runtime.WrapperDataFormat;
import com.gallerel.jbus.util.JBusLogging;
import com.gallerel.jbus.util.LogTraceLevel;
import com.sleepycat.bdb.DataStore;
import com.sleepycat.bdb.bind.DataBinding;
import com.sleepycat.bdb.bind.serial.SerialBinding;
import com.sleepycat.bdb.bind.serial.SerialFormat;
import com.sleepycat.bdb.collection.StoredContainer;
import com.sleepycat.db.Db;
import com.sleepycat.db.DbException;

/**
 * Common base class for persistent collection containers
 *
 */

public abstract class PersistentContainer {

    /**
     * The stored collection view, which the subclass assigns after this constructor returns;
     * isEmpty and clear delegate to it.
     */
    StoredContainer container;
    DatabaseManager manager;
    DatabaseConfig config;
    Environment environment;
    /**
     * Set only by openDatabase on a successful open, and set back to null by close, so a second
     * close skips the store.
     */
    DataStore dataStore;
    DataBinding keyBinding;
    DataBinding valueBinding;
    String dbname;
    /**
     * Set by markForReopen and cleared by the subclass's reopenDatabase once the store and view
     * are rebuilt.
     */
    boolean reopendb;
    /**
     * True only when a key was given. It picks a BTREE database and a store with a key format;
     * otherwise the container is a record-number list.
     */
    boolean mapType = false;
    /**
     * Classes of the serial key and value, null for a DataHandler. Their bindings take the class
     * catalog again on reopen, because a role change reopens the catalog.
     */
    Class keyClass;
    Class valueClass;

    /**
     * PersistentContainer - for DataHandler based keys and values
     */
    PersistentContainer(String name,
                        DatabaseManager manager,
                        DataHandler key,
                        DataHandler value)
        throws DatabaseException {
        this.dbname = name;
        this.manager = manager;
        this.reopendb = false;
        // A null key leaves keyBinding unset and mapType false, which makes this a list container.
        if (key != null) {
            keyBinding = new WrapperDataBinding(key, new WrapperDataFormat());
            mapType = true;
        }
        valueBinding = new WrapperDataBinding(value, new WrapperDataFormat());
        config = this.manager.getConfiguration();
        environment = ((NativeDatabaseConfig) config).getEnvironment();
        // The database is opened before it is registered, so a failed open throws and leaves no
        // entry under dbname.
        openDatabase();
        environment.addDatabase(dbname, this);
    }

    /**
     * PersistentContainer - for serialized keys and values
     */
    PersistentContainer(String name,
                        DatabaseManager manager,
                        Class key,
                        Class value)
        throws DatabaseException {
        this.dbname = name;
        this.manager = manager;
        this.reopendb = false;
        this.keyClass = key;
        this.valueClass = value;
        config = this.manager.getConfiguration();
        environment = ((NativeDatabaseConfig) config).getEnvironment();
        SerialFormat fmt = null;
        if (key != null) {
            fmt = new SerialFormat(environment.getClassCatalog(), key);
            keyBinding = new SerialBinding(fmt);
            mapType = true;
        }
        fmt = new SerialFormat(environment.getClassCatalog(), value);
        valueBinding = new SerialBinding(fmt);
        openDatabase();
        environment.addDatabase(dbname, this);
    }


    /**
     * PersistentContainer - for serialized keys and DataHandler
     * based values used in MAP's
     */
    PersistentContainer(String name,
                        DatabaseManager manager,
                        Class key,
                        DataHandler value)
        throws DatabaseException {
        this.dbname = name;
        this.manager = manager;
        this.reopendb = false;
        this.keyClass = key;
        config = this.manager.getConfiguration();
        environment = ((NativeDatabaseConfig) config).getEnvironment();
        SerialFormat fmt = null;
        if (key != null) {
            fmt = new SerialFormat(environment.getClassCatalog(), key);
            keyBinding = new SerialBinding(fmt);
            mapType = true;
        }
        valueBinding = new WrapperDataBinding(value, new WrapperDataFormat());
        openDatabase();
        environment.addDatabase(dbname, this);
    }


    /**
     * The size operation is not supported
     */
    public int size() {
        throw new UnsupportedOperationException("collection size not available");
    }


    public boolean isEmpty() {
        try {
            // Any pending reopen runs first, so the check reads the current store; checked
            // exceptions come back unchecked through convertException.
            reopenDatabase();
            return container.isEmpty();
        } catch (Exception e) {
            throw convertException(e);
        }
    }

    public void clear() {
        try {
            reopenDatabase();
            container.clear();
        } catch (Exception e) {
            throw convertException(e);
        }
    }

    public void close()
        throws DatabaseException {
        try {
            if (dataStore != null) {
                dataStore.close();
                dataStore = null;
            }
            // A DbException from closing the store skips this removal and surfaces as a
            // DatabaseException.
            environment.removeDatabase(dbname);
        } catch (DbException e) {
            throw new DatabaseException(e.getMessage());
        }
    }

    /**
     * Only sets the flag; the close and open happen on the next collection call, through
     * reopenDatabase.
     */
    public void markForReopen() {
        this.reopendb = true;
    }


    synchronized void openDatabase()
        throws DatabaseException {

        // This local shadows the field and stays null unless a store is built; the finally block
        // relies on that to decide whether to close the handle.
        DataStore dataStore = null;
        Db database = null;

        // DataHandler bindings have no class here and are kept as they are; only serial bindings
        // are rebuilt.
        if (reopendb && keyClass != null)
            keyBinding = new SerialBinding(new SerialFormat(environment.getClassCatalog(), keyClass));
        if (reopendb && valueClass != null)
            valueBinding = new SerialBinding(new SerialFormat(environment.getClassCatalog(), valueClass));

        try {
            int flags = 0;
            int dbtype = 0;
            database = new Db(environment, flags);
            int openFlags = 0;
            if (mapType) {
                dbtype = Db.DB_BTREE;
            } else {
                // Renumbering keeps record numbers contiguous after inserts and deletes, as list
                // indexes need.
                database.setFlags(Db.DB_RENUMBER);
                dbtype = Db.DB_RECNO;
            }

            // A replica opens read-only and without DB_CREATE, so it cannot create the database.
            // The master, or a non-replicated environment, may create it and auto-commits each
            // write.
            if (config.isReplicated()) {
                if (environment.isMaster())
                    openFlags |= (Db.DB_AUTO_COMMIT | Db.DB_CREATE);
                else
                    openFlags |= Db.DB_RDONLY;
            } else
                openFlags |= (Db.DB_CREATE | Db.DB_AUTO_COMMIT);

            boolean dbopen = false;
            // With 3 attempts that all fail, the first handle and two replacements are closed
            // inside the loop. The third replacement is closed by the finally block, dbopen stays
            // false and the exception below is thrown. Zero attempts skips the loop and throws the
            // same way.
            for (int i = 0; i < config.getDatabaseOpenRetryAttempts(); i++) {
                try {
                    database.open(null, config.getEnvName(), dbname, dbtype,
                                  openFlags, 0664);
                    dbopen = true;
                    JBusLogging.traceLog(
                        DatabaseMessages.DB_OPEN_SUCCESSFUL
                            .getLocalMessage(new Object[] {dbname})
                    );
                    break;
                } catch (Exception e) {

                    // A handle whose open failed may not be opened again: the next attempt takes
                    // a new one with the same flags, and the failed one is closed.
                    Db failed = database;
                    database = new Db(environment, flags);
                    if (!mapType)
                        database.setFlags(Db.DB_RENUMBER);
                    // If this close throws, the DbException leaves the loop, and the new handle is
                    // closed by the finally block.
                    failed.close(0);

                    // for slave replicated environment, sleep before retrying
                    if (config.isReplicated() && !environment.isMaster()) {
                        try {
                            Thread.sleep(config.getInterDatabaseOpenSleepPeriod());
                            JBusLogging.traceLog(
                                DatabaseMessages.RETRY_SLAVE_DB
                                    .getLocalMessage(new Object[] {config.getEnvName(),
                                                                   dbname,
                                                                   e.getMessage()
                                                    })
                            );
                        } catch (InterruptedException ix) {
                            // An interrupt ends the attempts, and the thread keeps it.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
            }

            if (dbopen) {
                // A list store gets no key format, since record numbers serve as its keys.
                if (mapType)
                    dataStore = new DataStore(database,
                                              keyBinding.getDataFormat(),
                                              valueBinding.getDataFormat(),
                                              null);
                else
                    dataStore = new DataStore(database,
                                              null,
                                              valueBinding.getDataFormat(),
                                              null);

                this.dataStore = dataStore;
            } else {
                // Reached when every attempt failed or an interrupt ended the loop early.
                throw new DatabaseException("Internal Error : Database could not be opened." +
                                            "  Database might be in a invalid state. ");
            }
        } catch (DbException e) {
            JBusLogging.traceLogWithLevel(LogTraceLevel.IT_TRACE_ERROR, e.getMessage());
            throw new DatabaseException(e.getMessage());
        } finally {
            // A handle that no store took, because every open failed or setup threw, is closed.
            if (dataStore == null && database != null) {
                try {
                    database.close(0);
                } catch (DbException e) {
                    // the failure above is what the caller is told
                }
            }
        }
    }

    /**
     * Each subclass rebuilds its store and view here when reopendb is set, and must call this
     * before touching container.
     */
    abstract void reopenDatabase()
        throws DatabaseException;

    /**
     * Unchecked exceptions pass through unchanged. Checked ones are wrapped in a RuntimeException
     * with the original as its cause, so collection methods that declare no exceptions can still
     * throw them.
     */
    static RuntimeException convertException(Exception e) {
        if (e instanceof RuntimeException) {
            return (RuntimeException) e;
        } else {
            return new RuntimeException(e);
        }
    }

}
