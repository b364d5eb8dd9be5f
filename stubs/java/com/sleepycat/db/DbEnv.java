/*
 * Stand-in for Berkeley DB's Java API (com.sleepycat.db), over Berkeley DB Java Edition
 * (com.sleepycat:je). Only the members the project calls.
 */
package com.sleepycat.db;

import com.sleepycat.je.CheckpointConfig;
import com.sleepycat.je.Environment;
import com.sleepycat.je.EnvironmentConfig;
import com.sleepycat.je.rep.ReplicatedEnvironment;
import com.sleepycat.je.rep.ReplicationConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A database environment: a JE Environment in the home directory, so data persists across a
 * close and reopen. JE recovers on every open and keeps its own cache, so DB_RECOVER,
 * DB_PRIVATE, DB_THREAD, DB_INIT_MPOOL, DB_INIT_LOCK and DB_INIT_LOG need nothing here.
 * With DB_INIT_REP the environment opens once its replication manager starts it (repStart).
 */
public class DbEnv {

	private static long lastHandle = 0;

	private final long handle;

	private Environment environment;

	private File homeDir;

	private EnvironmentConfig envConfig;

	private boolean transactional;

	private OutputStream errorStream;

	private final List<Db> handles = new ArrayList<Db>();

	public DbEnv(int flags) {
		synchronized (DbEnv.class) {
			handle = ++lastHandle;
		}
	}

	/** A handle that names this environment to native code; never 0. */
	public static long getCPtr(DbEnv env) {
		return (env == null) ? 0 : env.handle;
	}

	public void open(String home, int flags, int mode) throws DbException, FileNotFoundException {
		File dir = new File(home);
		if (!dir.isDirectory())
			throw new FileNotFoundException(home);
		transactional = (flags & Db.DB_INIT_TXN) != 0;
		homeDir = dir;
		envConfig = new EnvironmentConfig();
		envConfig.setAllowCreate((flags & Db.DB_CREATE) != 0);
		envConfig.setTransactional(transactional);
		if ((flags & Db.DB_INIT_REP) != 0)
			return;
		try {
			environment = new Environment(dir, envConfig);
		} catch (RuntimeException e) {
			throw error("cannot open environment " + home, e);
		}
	}

	/** Opens the environment opened with DB_INIT_REP as a node of a JE replication group. */
	public ReplicatedEnvironment repStart(ReplicationConfig repConfig) throws DbException {
		try {
			ReplicatedEnvironment replicated = new ReplicatedEnvironment(homeDir, repConfig, envConfig);
			environment = replicated;
			return replicated;
		} catch (RuntimeException e) {
			throw error("cannot start replication in " + homeDir, e);
		}
	}

	/** Closes the databases still open in this environment, then the environment. */
	public void close(int flags) throws DbException {
		if (environment == null)
			return;
		try {
			while (!handles.isEmpty())
				handles.get(handles.size() - 1).close(0);
			environment.close();
		} catch (RuntimeException e) {
			throw error("cannot close environment", e);
		} finally {
			environment = null;
		}
	}

	/** Auto-commit is JE's default for transactional databases, so the flags are only taken. */
	public void setFlags(int flags, boolean on) {
	}

	public void setErrorStream(OutputStream errorStream) {
		this.errorStream = errorStream;
	}

	/** JE logs through its own logging; the verbose kinds are accepted and ignored. */
	public void setVerbose(int which, boolean on) {
	}

	/** Zero kilobytes and zero minutes force the checkpoint. */
	public void txnCheckpoint(int kbyte, int min, int flags) throws DbException {
		if (environment == null)
			throw new DbException("environment not open");
		CheckpointConfig checkpoint = new CheckpointConfig();
		checkpoint.setKBytes(kbyte);
		checkpoint.setMinutes(min);
		checkpoint.setForce(kbyte == 0 && min == 0);
		try {
			environment.checkpoint(checkpoint);
		} catch (RuntimeException e) {
			throw error("checkpoint failed", e);
		}
	}

	Environment getJeEnvironment() throws DbException {
		if (environment == null)
			throw new DbException("environment not open");
		return environment;
	}

	boolean isTransactional() {
		return transactional;
	}

	synchronized void addHandle(Db db) {
		handles.add(db);
	}

	synchronized void removeHandle(Db db) {
		handles.remove(db);
	}

	/** Reports a failure on the error stream, if one is set, and wraps it. */
	DbException error(String message, Exception cause) {
		message = message + ": " + cause.getMessage();
		if (errorStream != null) {
			try {
				errorStream.write((message + "\n").getBytes());
				errorStream.flush();
			} catch (IOException e) {
				// the failure is still thrown to the caller
			}
		}
		return new DbException(message, cause);
	}
}
