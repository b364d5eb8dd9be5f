/*
 * Stand-in for Berkeley DB's Java API (com.sleepycat.db), over Berkeley DB Java Edition
 * (com.sleepycat:je). Only the members the project calls.
 */
package com.sleepycat.db;

import com.sleepycat.je.Database;
import com.sleepycat.je.DatabaseConfig;

/**
 * A database handle in a DbEnv, kept in a JE database named "file/database" (or "file" alone).
 * JE has only B-trees: DB_RECNO and DB_RENUMBER are carried out by the record-number list of
 * com.sleepycat.bdb.collection.StoredList.
 */
public class Db {

	// access methods
	public static final int DB_BTREE = 1;
	public static final int DB_RECNO = 3;

	// open and environment flags, one bit each
	public static final int DB_CREATE = 0x1;
	public static final int DB_RDONLY = 0x2;
	public static final int DB_AUTO_COMMIT = 0x4;
	public static final int DB_THREAD = 0x8;
	public static final int DB_PRIVATE = 0x10;
	public static final int DB_RECOVER = 0x20;
	public static final int DB_INIT_LOCK = 0x40;
	public static final int DB_INIT_LOG = 0x80;
	public static final int DB_INIT_MPOOL = 0x100;
	public static final int DB_INIT_TXN = 0x200;
	public static final int DB_INIT_REP = 0x400;
	public static final int DB_RENUMBER = 0x800;

	// verbose message kinds
	public static final int DB_VERB_DEADLOCK = 1;
	public static final int DB_VERB_RECOVERY = 2;
	public static final int DB_VERB_REPLICATION = 3;

	private final DbEnv env;

	private int flags;

	private Database database;

	public Db(DbEnv env, int flags) throws DbException {
		this.env = env;
		this.flags = flags;
	}

	public void setFlags(int flags) throws DbException {
		this.flags |= flags;
	}

	/**
	 * DB_CREATE creates a missing database; DB_RDONLY opens it read-only, which fails while it
	 * does not exist. The type and mode have no meaning for JE.
	 */
	public void open(Object txn, String file, String database, int type, int flags, int mode)
		throws DbException {
		String name = (database == null) ? file : file + "/" + database;
		boolean readOnly = (flags & DB_RDONLY) != 0;
		DatabaseConfig dbConfig = new DatabaseConfig();
		dbConfig.setReadOnly(readOnly);
		dbConfig.setAllowCreate(!readOnly && (flags & DB_CREATE) != 0);
		dbConfig.setTransactional(env.isTransactional());
		try {
			this.database = env.getJeEnvironment().openDatabase(null, name, dbConfig);
		} catch (RuntimeException e) {
			throw env.error("cannot open database " + name, e);
		}
		env.addHandle(this);
	}

	public void close(int flags) throws DbException {
		if (database == null)
			return;
		env.removeHandle(this);
		try {
			database.close();
		} catch (RuntimeException e) {
			throw env.error("cannot close database " + database, e);
		} finally {
			database = null;
		}
	}

	/** The open JE database, for the collections of this stand-in. */
	public Database getJeDatabase() {
		return database;
	}
}
