/*
 * Wraps a native replication manager built from an environment, its native config and the bus's
 * C++ pointer. The constructor only captures pointers. init() creates the native object and must
 * run before isRunningAsMaster() or close() reach native code; until then they answer false or do
 * nothing.
 */
package com.gallerel.jbus.db.replication;

import com.gallerel.jbus.db.DatabaseConfig;
import com.gallerel.jbus.db.DatabaseException;
import com.gallerel.jbus.db.runtime.Environment;
import com.gallerel.jbus.db.runtime.NativeDatabaseConfig;
import com.gallerel.jbus.ntv.NativeBus;

public class ReplicationManager 
{

	private Environment env;
	private DatabaseConfig config;
	private long ntvPtr;
	private long cppBusPtr;
	private boolean initialized = false;
	
	public ReplicationManager(Environment env, DatabaseConfig config)
	{
		this.env = env;
		this.config = config;
		// native pointer of the C++ bus, handed to the native replication manager
		cppBusPtr = ((NativeBus)this.env.getBus()).getCppBusPtr();
	}
	
	public void init() throws DatabaseException
	{
		ntvPtr = init(env.getNativeEnv(), env.getCppPtr(), ((NativeDatabaseConfig)config).getCppPtr(), cppBusPtr);
		// Set only after the native init returns, so if it throws the manager stays uninitialized.
		initialized = true;
	}
	
	public boolean isRunningAsMaster() 
	{
		if (initialized)
			return isRunningAsMaster(ntvPtr);

		return false;
	}

	public void close() 
	{
		if (initialized)
			close(ntvPtr);
	}
	
	private native long init(long nativeEnv, long env, long config, long bus) throws DatabaseException;
	private native boolean isRunningAsMaster(long ptr);
	private native void close(long ptr);
	
}
