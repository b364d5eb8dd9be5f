/*
 * Owns one Berkeley DB environment along with its native counterpart, its configuration and, when
 * replicas are configured, a replication manager. Construction builds the config from the bus.
 * init() then creates the home directory, takes an exclusive file lock, routes Berkeley error
 * output to a file, opens the environment and starts a checkpoint timer. Containers register under
 * an id so reopenDatabases() can flag them all. getClassCatalog() opens the shared class catalog
 * lazily, in a mode set by the current role. close() undoes these steps in dependency order.
 */
package com.gallerel.jbus.db.runtime;

import com.gallerel.common.i18n.MessageDef;
import com.gallerel.jbus.Bus;
import com.gallerel.jbus.db.DatabaseConfig;
import com.gallerel.jbus.db.DatabaseException;
import com.gallerel.jbus.db.DatabaseManager;
import com.gallerel.jbus.db.DatabaseMessages;
import com.gallerel.jbus.db.collection.PersistentContainer;
import com.gallerel.jbus.db.replication.ReplicationManager;
import com.gallerel.jbus.util.JBusLogging;
import com.gallerel.jbus.util.LogTraceLevel;
import com.sleepycat.bdb.StoredClassCatalog;
import com.sleepycat.db.Db;
import com.sleepycat.db.DbEnv;
import com.sleepycat.db.DbException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Environment extends DbEnv {

	private static final String CLASS_CATALOG = "java_class_catalog";

	/**
	 * The underlying C handle of this DbEnv from getCPtr, passed to native code alongside ntvPtr,
	 * which is the native object created by init(Object,long).
	 */
	private long nativeDbEnv;
	
	private long ntvPtr;
	
	private DatabaseConfig config;

	/**
	 * Null when no replicas are configured, and isMaster() treats that as master.
	 */
	private ReplicationManager repMgr;
	
	private Bus bus;
	
	/**
	 * Maps a closure id to its PersistentContainer; adding the same id again replaces the earlier
	 * container.
	 */
	private Map databaseMap;
	
	private FileOutputStream errorStream = null;

	/**
	 * Held from init() until close(); its channel keeps the lock file open.
	 */
	private FileLock fileLock;

	private StoredClassCatalog javaClassCatalog  = null;
	
	// checkpoint members
	private Timer checkpointTimer;
	
	/**
	 * The config must exist before init(), which hands its native pointer to the native
	 * environment. init() runs inside the constructor, so a failure there aborts construction.
	 */
	public Environment(DatabaseManager manager, int flags) throws DatabaseException, DbException, FileNotFoundException
	{
		super(flags);
		bus = manager.getBus();
		config = new NativeDatabaseConfig(manager, this);
		
		databaseMap = new HashMap();
		
		init();
	}
	
	public long getNativeEnv()
	{
		return nativeDbEnv;
	}
	
	public long getCppPtr()
	{
		return ntvPtr;
	}
	
	public Bus getBus() 
	{
		return bus;
	}
	
	public DatabaseConfig getConfiguration() 
	{
		return config;
	}
	
	public boolean isMaster()
	{
		if (repMgr != null)
			return repMgr.isRunningAsMaster();
		
		return true;
	}
	
	/**
	 * Opened once and cached. Example with the defaults of 5 attempts and a 5000 ms sleep: a
	 * replica that fails every time sleeps after each failure, about 25 seconds in all, then
	 * throws with the last exception as cause.
	 */
	public StoredClassCatalog getClassCatalog() throws DatabaseException 
	{
		if (javaClassCatalog == null){
			
			int openFlags;
			
			// A replica opens read-only and never creates the catalog; a master creates it if
			// absent, with auto-commit.
			if (isMaster()) 
				openFlags = Db.DB_CREATE | Db.DB_AUTO_COMMIT;
			else
				openFlags = Db.DB_RDONLY;
			
			
			// Makes at most getDatabaseOpenRetryAttempts() tries. If every try fails, or the count
			// is zero, this throws and the next call tries again.
			Exception failure = null;
			for (int retryCount = 0; retryCount < config.getDatabaseOpenRetryAttempts(); retryCount++){
				
				try{
	
					javaClassCatalog = new StoredClassCatalog(this, CLASS_CATALOG, null, openFlags);
					JBusLogging.traceLog(DatabaseMessages.DB_OPEN_SUCCESSFUL.getLocalMessage(new Object[]{"Java Class Catalog"}));
					return javaClassCatalog;
					
				} catch (Exception e) {

						failure = e;
						// Only a replica waits between attempts. A master retries at once.
						if (config.isReplicated() && !isMaster()){
							try {
								
								Thread.sleep(config.getInterDatabaseOpenSleepPeriod());
								JBusLogging.traceLog(DatabaseMessages.RETRY_SLAVE_DB.getLocalMessage(new Object[] {config.getEnvName(), "Java Class Catalog", e.getMessage()}));
								
							} catch (InterruptedException e2) {
								// An interrupt ends the tries, and the thread keeps it.
								Thread.currentThread().interrupt();
								break;
							}
						} 
				}
			}
			throw new DatabaseException(DatabaseMessages.DB_EXCEPTION_COULD_NOT_OPEN_DB.getLocalMessage(), failure);
		}
		
		return javaClassCatalog;
	}
	
	/**
	 * Steps run from the top-level objects down: catalog, replication manager, native environment,
	 * the DbEnv itself, then the native config the environment was built from. Any failure throws
	 * at once and skips the later steps.
	 */
	public void close() throws DatabaseException 
	{
		checkpointTimer.cancel();

		// close java class catalog
		try {
			if (javaClassCatalog != null){
				javaClassCatalog.close();
				javaClassCatalog = null;
			}
		} catch (IOException e){
			throw new DatabaseException(e);
		}
		
		// close the replication manager and env
		try {
			if (repMgr != null)
				repMgr.close();
			
			close(ntvPtr);
			super.close(0);
			((NativeDatabaseConfig)config).close();
			
		} catch (DbException e) {
			throw new DatabaseException(e);
		}
	
		// release env lock
		try {
			// Released only after the environment is closed, so another process cannot take the
			// home while this one still has it open.
			fileLock.release();
			fileLock.channel().close();
		} catch (Exception e) {
			throw new DatabaseException(e);
		}
			
		// close error stream
		try {
			if (errorStream != null){
				errorStream.flush();
				errorStream.close();
			}
		} catch (IOException e) {
			throw new DatabaseException(e);
		}
				
	}
	
	public void addDatabase(String databaseClosureId, PersistentContainer container)
	{
		databaseMap.put(databaseClosureId, container);
	}
	
	public void removeDatabase(String databaseClosureId)
	{
		databaseMap.remove(databaseClosureId);
	}
	
	/**
	 * Each registered container is only flagged through markForReopen(). A catalog close error is
	 * logged, not thrown, so the field is still cleared.
	 */
	public void reopenDatabases()
	{
		Iterator iter = databaseMap.values().iterator();
		while (iter.hasNext()){
			((PersistentContainer)iter.next()).markForReopen();
		}
		// The catalog was opened for the old role: the next getClassCatalog() opens it for the new one.
		try {
			if (javaClassCatalog != null)
				javaClassCatalog.close();
		} catch (IOException e){
			JBusLogging.traceLogWithLevel(LogTraceLevel.IT_TRACE_ERROR, e.getMessage());
		}
		javaClassCatalog = null;
	}
	
	/**
	 * Order matters. The native environment needs the config pointer. The lock file lives in the
	 * home directory, so the directory comes first. The error stream and verbose flags are set
	 * before open(), so output produced while opening reaches the file. The replication manager
	 * starts only once the environment is open.
	 */
	public void init() throws DatabaseException, DbException, FileNotFoundException
	{
		nativeDbEnv = getCPtr(this);
		
		ntvPtr = init(this, ((NativeDatabaseConfig)config).getCppPtr());

		if (config.isReplicated()){
			repMgr = new ReplicationManager(this, config);	
		}

		createDatabaseDirectory();
		
		lockEnvironment();
		
		String errorFileName = config.getErrorFileName();
		// An empty name, the default, leaves Berkeley error output unchanged. A file that cannot
		// be opened or written is logged and skipped, and the verbose flags are then left unset as
		// well.
		if (!errorFileName.equals("")){
			
			try {
				errorStream = new FileOutputStream(errorFileName, true);
				
				String startMessage = new StringBuffer()
					.append("--== ")
					.append(GregorianCalendar.getInstance().getTime())
					.append(": starting Berkeley error logging ==--\n")
					.toString(); 
				
				errorStream.write(startMessage.getBytes());			
				JBusLogging.traceLog(new StringBuffer().append("BerkeleyDB log messages directed to ").append(errorFileName).toString());
				
				setErrorStream(errorStream);
				
				if (config.isLoggingVerbose()){
					setVerbose(Db.DB_VERB_REPLICATION, true);
					setVerbose(Db.DB_VERB_DEADLOCK, true);
					setVerbose(Db.DB_VERB_RECOVERY, true);
				}
				
			} catch (FileNotFoundException e) {
				JBusLogging.traceLog(new StringBuffer().append("Couldn't open error log file ").append(errorFileName).append(" for writing, continuing...").toString());
			} catch (IOException e) {
				JBusLogging.traceLog(new StringBuffer().append("Couldn't write to error log file ").append(errorFileName).append(" ,continuing...").toString());
			}
		}

		// DB_RECOVER runs recovery at every open. DB_PRIVATE keeps the shared region in this
		// process's memory, so no other process can join the environment.
		int openFlags = Db.DB_INIT_MPOOL | Db.DB_THREAD
												| Db.DB_CREATE | Db.DB_PRIVATE | Db.DB_INIT_TXN
			                                      | Db.DB_INIT_LOCK | Db.DB_INIT_LOG | Db.DB_RECOVER;

		if (config.isReplicated()) 
		{
			openFlags |= Db.DB_INIT_REP;
			JBusLogging.traceLog("Replicated Environment...");
		}		
		
		open(config.getEnvHome(), openFlags, 0);
		
		// Set after open so later operations without an explicit transaction are auto-committed.
		setFlags(Db.DB_AUTO_COMMIT,true);	// setting autocommit for environment
		
		if (config.isReplicated()) {
			repMgr.init();
		}
		
		// startup checkpointTimer
		checkpointTimer = new Timer();
		// Runs the task every getCheckpointPeriod() milliseconds (default 900), first after one
		// period, until close() cancels the timer. A period of 0 runs it once, at once.
		if (config.getCheckpointPeriod() > 0)
			checkpointTimer.schedule(new CheckpointTask(this), config.getCheckpointPeriod(), config.getCheckpointPeriod());
		else
			checkpointTimer.schedule(new CheckpointTask(this), config.getCheckpointPeriod());
	}
	
	private void createDatabaseDirectory() throws DatabaseException
	{
		String homeDir = getFormattedEnvHome();
		
		File dbHomeDir = new File(homeDir);
		
		// Passes when the path is already a directory or mkdirs() creates it, and the success
		// message is logged in both cases. A plain file at that path fails both tests.
		if (!dbHomeDir.isDirectory() && !dbHomeDir.mkdirs()){
			
			MessageDef mdef = DatabaseMessages.DB_EXCEPTION_COULD_NOT_MKDIR_DB_HOME;
			
			JBusLogging.traceLogWithLevel(LogTraceLevel.IT_TRACE_ERROR, mdef.getLocalMessage(new Object[]{homeDir}));
			// we fail if we can't make the directory.
		
			throw new DatabaseException(mdef.getLocalMessage(new Object[]{homeDir}));
			
		} else {
			
			JBusLogging.traceLog(DatabaseMessages.DB_DIR_CREATE_SUCCESS.getLocalMessage(new Object[]{homeDir}));
		}
	}
	
	private void lockEnvironment() throws DatabaseException {
		
		String homeDir = getFormattedEnvHome();
		
		String lockFileName = new StringBuffer()
			.append(homeDir)
			.append(System.getProperty("file.separator"))
			.append("lock")
			.toString();
		
		RandomAccessFile file = null;
		try {
			
            File lockFile = new File(lockFileName);
		    file = new RandomAccessFile(lockFile, "rw");
		    // Exclusive lock on bytes 0 to 1999; the file need not be that long. tryLock returns
		    // at once instead of waiting.
		    FileLock lock = file.getChannel().tryLock(0, 2000, false);
		    
		    // null: another process holds the lock, so the environment is in use. This process
		    // holds none on the file, and closing it drops nothing.
		    if (lock == null) {
		    	file.close();
		    	throw new OverlappingFileLockException();
		    }
		    fileLock = lock;
		    
		} catch (OverlappingFileLockException e){
			
			// The file stays open here: closing any channel on it would drop the lock that this
			// process already holds on it.
			MessageDef msg = DatabaseMessages.DB_ENV_ALREADY_INUSE;
			
			JBusLogging.traceLogWithLevel(LogTraceLevel.IT_TRACE_ERROR, msg.getLocalMessage());
            throw new DatabaseException(msg.getLocalMessage(), e);
            
		} catch (Exception e) {
			
			try {
				if (file != null)
					file.close();
			} catch (IOException e2) {
				// the lock failure below is what the caller is told
			}
			MessageDef msg = DatabaseMessages.DB_CANT_CREATE_LOCK_FILE;
			
			JBusLogging.traceLogWithLevel(LogTraceLevel.IT_TRACE_ERROR, msg.getLocalMessage(new Object[] {lockFileName}));
			throw new DatabaseException(msg.getLocalMessage(new Object[] {lockFileName}), e);
		}

		return;
	}
	

	/**
	 * Absolute form of the configured home. Example: home "." run from /srv/app gives
	 * "/srv/app/./" once it exists as a directory, so the lock file becomes "/srv/app/.//lock".
	 * The absolute path is the fallback.
	 */
	private String getFormattedEnvHome() {
		
		String homeDir = config.getEnvHome();
		
		File dbHomeDir = new File(homeDir);
		
		try {
		
			return dbHomeDir.toURL().getFile();
			
		} catch (MalformedURLException e) {
		
			return dbHomeDir.getAbsolutePath();
		}
	}
	
	private native long init(Object env, long config) throws DatabaseException;
	
	private native void close(long ptr);
	
	class CheckpointTask extends TimerTask 
	{
		Environment env;
		
		public CheckpointTask(Environment env){
			this.env = env;
		}
		
		public synchronized void run()
		{
			try {
				JBusLogging.traceLog("Performing Checkpoint...");
				// Zero thresholds ask for a checkpoint on every run, whatever the log activity. A
				// DbException is logged rather than thrown, so one failure does not end later
				// runs.
				env.txnCheckpoint(0, 0, 0);
			} catch (DbException e) {
				JBusLogging.traceLogWithLevel(LogTraceLevel.IT_TRACE_ERROR, new StringBuffer().append("Couldn't perform checkpoint. Error:").append(e.getMessage()).toString());
			}
		}
	}
}
