/*
 * Holds database settings read once from the bus configuration, together with a native config
 * object created for the same bus. The constructor sets defaults, and init() then overrides each
 * one whose key is present. After construction the values are fixed and the getters only read
 * fields. Environment passes getCppPtr() to native code and calls close() to release the native
 * object.
 */
package com.gallerel.jbus.db.runtime;

import com.gallerel.jbus.Bus;
import com.gallerel.jbus.Configuration;
import com.gallerel.jbus.db.DatabaseConfig;
import com.gallerel.jbus.db.DatabaseException;
import com.gallerel.jbus.db.DatabaseManager;
import com.gallerel.jbus.ntv.NativeBus;

public class NativeDatabaseConfig implements DatabaseConfig 
{

	/**
	 * Each key is this prefix plus a setting name, read through getConfigValue().
	 */
	private static final String DB_KEY = "plugins:artix:db:"; 
	
	private Configuration config;
	
	private long ntvPtr;
	
	private String dir;
	private String envName;
	
	/**
	 * Not null after a successful construction, since an absent list becomes an empty array.
	 */
	private String[] replicas;
	private String replicaName;
	
	private String errorFileName;
	private boolean isLoggingVerbose;

	private long priority = 1;
	private long port = 0;
	
	private long dbRetryAttempts;
	private long syncRetryAttempts;
	private long preSyncWaitPeriod;
	private long sleepPeriod;
	private long maxPingRetries;
	private long pingLifeTime;
	private long pingRetryInterval;
	private long roundtripTimeout;
	private long electionTimeout;
	private long connectionCreationTimeout;
	
	private long checkpointPeriod;
	
	private Environment environment = null;
	
	/**
	 * A default set here survives wherever init() finds no key. The environment is stored only
	 * after init() succeeds.
	 */
	public NativeDatabaseConfig(DatabaseManager manager, Environment env) throws DatabaseException {
	
		this.dir = ".";
		this.envName = "db_env";
		this.replicaName = "unknown";
		
		this.errorFileName = "";
		
		this.dbRetryAttempts = 5;
		this.syncRetryAttempts = 5;
		this.sleepPeriod = 5000;
		this.maxPingRetries = 1;
		this.preSyncWaitPeriod = 2000;
		this.pingLifeTime = 10000;
		this.pingRetryInterval = 2000;
		this.roundtripTimeout = 20000;
		this.electionTimeout = 2000;
		this.connectionCreationTimeout = 1000;
		
		this.isLoggingVerbose = false;
		
		this.checkpointPeriod = 900;
		
		init(manager.getBus());
		
		environment = env;
	}
	
	public String getEnvHome() 
	{
		return dir;
	}

	public String getEnvName()
	{
		return envName;
	}
	
	public String[] getReplicaList() 
	{
		return replicas;
	}
	
	public boolean isReplicated() 
	{
		// Replication is on exactly when at least one replica is listed.
		return replicas.length == 0 ? false : true;
	}

	public long getPreSyncWaitPeriod() 
	{
		return preSyncWaitPeriod;
	}
	
	public long getSyncRetryAttempts() 
	{
		return syncRetryAttempts;
	}

	public long getPriority() 
	{
		return priority;
	}

	public long getPort()
	{
		return port;
	}
	
	public String getReplicaName()
	{
		return replicaName;
	}
	
	public long getDatabaseOpenRetryAttempts() 
	{
		return dbRetryAttempts;
	}

	public long getInterDatabaseOpenSleepPeriod() 
	{
		return sleepPeriod;
	}

	public long getPingRetryInterval() 
	{
		return pingRetryInterval;
	}

	public long getMaxPingRetries() 
	{
		return maxPingRetries;
	}
	
	public long getPingLifetime()
	{
		return pingLifeTime;
	}

	public long getRoundtripTimeout() 
	{
		return roundtripTimeout;
	}
	
	public long getElectionTimeout() 
	{
		return electionTimeout;
	}

	public long getConnectionCreationTimeout() 
	{
		return connectionCreationTimeout;
	}

	public String getErrorFileName() 
	{
		return errorFileName;
	}

	public boolean isLoggingVerbose() 
	{
		return isLoggingVerbose;
	}

	public long getCheckpointPeriod() 
	{
		return checkpointPeriod;
	}

	/**
	 * Releases the native config; Environment calls it after the environment itself is closed.
	 */
	public void close()
	{
		close(ntvPtr);
	}
	
	public long getCppPtr() 
	{
		return ntvPtr;
	}

	public void setEnvironment(Environment environment) 
	{
		this.environment = environment;

	}

	public Environment getEnvironment() 
	{
		return environment;
	}

	private void init(Bus bus) throws DatabaseException {

		// The native config is created first, so the catch below can release it whichever later
		// step fails.
		ntvPtr = init(((NativeBus)bus).getCppBusPtr());

		ConfigValue cv = null;
		
		try 
		{		
			config = bus.getConfiguration();

			cv = getConfigValue(DB_KEY+"home"); 
			if (!cv.isNull()) dir = cv.getString();

			cv = getConfigValue(DB_KEY+"env_name"); 
			if (!cv.isNull()) envName = cv.getString();

			cv = getConfigValue(DB_KEY+"priority");				
			if (!cv.isNull()) priority = cv.getLong();

			cv = getConfigValue(DB_KEY+"port");				
			if (!cv.isNull()) port = cv.getLong();

			// Read before replica_name, because that name is required only when this list is
			// non-empty.
			String[] repList = config.getList(DB_KEY+"replicas");

			if (repList != null){
				replicas = repList;
			} else {
				replicas = new String[0];
			}
			
			cv = getConfigValue(DB_KEY+"replica_name"); 
			// With no replicas and no name, replicaName keeps its default "unknown".
			if (cv.isNull()){
				if (replicas.length != 0)
					throw new DatabaseException("Replica name not specified in configuration");
			} else {
				replicaName = cv.getString();	
			}
			
			cv = getConfigValue(DB_KEY+"db_open_retry_attempts");
			// A value that is not a number, such as "five", makes getLong() throw. The catch then
			// releases the native config and wraps the error, so construction fails instead of
			// keeping the default.
			if (!cv.isNull()) dbRetryAttempts = cv.getLong();	// db open stuff
			
			cv = getConfigValue(DB_KEY+"inter_db_open_sleep_period");
			if (!cv.isNull()) sleepPeriod = cv.getLong();

			cv =getConfigValue(DB_KEY+"pre_sync_wait_period");
			if (!cv.isNull()) preSyncWaitPeriod = cv.getLong();
			
			cv = getConfigValue(DB_KEY+"sync_retry_attempts");
			if (!cv.isNull()) syncRetryAttempts = cv.getLong(); // replication group rules
			
			cv = getConfigValue(DB_KEY+"max_ping_retries");
			if (!cv.isNull()) maxPingRetries = cv.getLong();

			cv = getConfigValue(DB_KEY+"ping_lifetime");
			if (!cv.isNull()) pingLifeTime = cv.getLong();
			
			cv = getConfigValue(DB_KEY+"ping_retry_interval");
			if (!cv.isNull()) pingRetryInterval = cv.getLong(); // replication timing stuff
			
			cv = getConfigValue(DB_KEY+"roundtrip_timeout");
			if (!cv.isNull()) roundtripTimeout = cv.getLong();
			
			cv = getConfigValue(DB_KEY+"election_timeout");
			if (!cv.isNull()) electionTimeout = cv.getLong();
			
			cv =getConfigValue(DB_KEY+"connection_creation_timeout");
			if (!cv.isNull()) connectionCreationTimeout = cv.getLong();
			
			cv = getConfigValue(DB_KEY+"error_file");				
			if (!cv.isNull()) errorFileName = cv.getString(); // log stuff
			
			cv = getConfigValue(DB_KEY+"verbose_logging");				
			if (!cv.isNull()) isLoggingVerbose = cv.getBoolean();

			cv = getConfigValue(DB_KEY+"checkpoint_period");
			if (!cv.isNull()) checkpointPeriod = cv.getLong();
			
		} catch (Exception e) {
			// No config reaches the caller to be closed, so the native one is released here.
			close(ntvPtr);
			throw new DatabaseException(e);
		}
	}
	
	/**
	 * An absent key yields a ConfigValue whose isNull() is true, which leaves the default in
	 * place.
	 */
	private ConfigValue getConfigValue(String key)
	{
		return new ConfigValue(config.getString(key));
	}
	
	private native long init(long busPtr) throws DatabaseException;
	
	private native void close(long ptr);
	
	/**
	 * Wraps one raw setting string; isNull stays false for any non-null value.
	 */
	private class ConfigValue {
		
		boolean isNull;
		String value;
		
		public ConfigValue(String value)
		{
			if (value == null)
				isNull = true;
			
			this.value = value;
		}

		public boolean isNull() 
		{
			return isNull;
		}
		
		public long getLong() throws Exception
		{
			return Long.parseLong(value);
		}
		
		/**
		 * Only "true" in any letter case gives true; any other text, such as "yes", gives false.
		 */
		public boolean getBoolean() 
		{
			return Boolean.valueOf(value).booleanValue();
		}
		
		public String getString()
		{
			return value;
		}	
	}
}
