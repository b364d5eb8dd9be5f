/*
 * Acquires a feature license and then opens a database environment that is given this manager.
 * close and getConfiguration forward to that environment. A DbException or FileNotFoundException
 * during construction is logged at error level and rethrown as a DatabaseException. A
 * ProductException from license acquisition propagates unwrapped, and in that case no environment
 * is created.
 */
package com.gallerel.jbus.db;

import com.gallerel.common.i18n.ProductException;
import com.gallerel.jbus.Bus;
import com.gallerel.jbus.db.runtime.Environment;
import com.gallerel.jbus.util.JBusLogging;
import com.gallerel.jbus.util.LogTraceLevel;
import com.gallerel.webservices.licensing.LicenseManager;
import com.sleepycat.bdb.collection.StoredIterator;
import com.sleepycat.db.DbException;

import java.io.FileNotFoundException;
import java.util.Iterator;

/** Class DatabaseManager. Utility class for initializing Sleepycat transactional
 * environment.
 */
public class DatabaseManager 
{
    /**
     * Application id, feature id and major version passed to acquireLicense.
     */
    private static final String LICENSE_APPLICATION_ID = "Artix";
    private static final String LICENSE_FEATURE_ID = "artix_ha_qos";
    private static final short  LICENSE_APPLICATION_MAJOR_VERSION = 3;

    private Bus       bus;
    private Environment env;

    ////////////////////////////////////////////////////////////////////////////
    // API

    /** Construct the DatabaseManager.
     * @throws ProductException if an error occurs 
     */
    public DatabaseManager(Bus b)
        throws DatabaseException, ProductException
    {
        try
        {
            // Stored before the environment is constructed, because the environment receives this
            // manager.
            this.bus = b;

            LicenseManager.getInstance().acquireLicense(LICENSE_APPLICATION_ID,
                    LICENSE_FEATURE_ID,LICENSE_APPLICATION_MAJOR_VERSION, (short)-1);

            // Reached only after acquireLicense returns normally.
            env = new Environment(this, 0);
        }
        catch (DbException db)
        {
            JBusLogging.traceLogWithLevel( LogTraceLevel.IT_TRACE_ERROR, db.getMessage() );
            throw new DatabaseException(db);
        }
        catch (FileNotFoundException fnf)
        {
            JBusLogging.traceLogWithLevel( LogTraceLevel.IT_TRACE_ERROR, fnf.getMessage() );
            throw new DatabaseException(fnf);
        }
    }

    /** Close the environment backing this manager.
     * @throws DatabaseException if an error occurs
     */
    public void close()
        throws DatabaseException
    {
        // env is set by any constructor that completed, so close needs no null check.
        env.close();
    }

    /** Obtain the local DatabaseConfig.
     * @return the configuration
     */
    public DatabaseConfig getConfiguration()
    {
        return env.getConfiguration();
    }

    public Bus getBus()
    {
        return bus;
    }

    /**
     * Static, so iterators can be closed without a manager instance; the work is delegated to
     * StoredIterator.close.
     */
    public static void closeIterator(Iterator i)
    {
        StoredIterator.close(i);
    }
}
