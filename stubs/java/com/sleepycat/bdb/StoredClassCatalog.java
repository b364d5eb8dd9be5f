/*
 * Stand-in for Berkeley DB's Java API (com.sleepycat.bdb), over Berkeley DB Java Edition
 * (com.sleepycat:je). Only the members the project calls.
 */
package com.sleepycat.bdb;

import com.sleepycat.bind.serial.ClassCatalog;
import com.sleepycat.db.Db;
import com.sleepycat.db.DbEnv;
import com.sleepycat.db.DbException;

import java.io.IOException;

/**
 * The class descriptions of serialized objects, kept in their own database of the environment
 * by JE's StoredClassCatalog.
 */
public class StoredClassCatalog {

	private final Db db;

	private final ClassCatalog catalog;

	public StoredClassCatalog(DbEnv env, String file, String database, int openFlags)
		throws DbException {
		db = new Db(env, 0);
		db.open(null, file, database, Db.DB_BTREE, openFlags, 0);
		try {
			catalog = new com.sleepycat.bind.serial.StoredClassCatalog(db.getJeDatabase());
		} catch (RuntimeException e) {
			db.close(0);
			throw new DbException(e.getMessage(), e);
		}
	}

	public ClassCatalog getJeCatalog() {
		return catalog;
	}

	/** Closing the database is all JE's catalog needs. */
	public void close() throws IOException {
		try {
			db.close(0);
		} catch (DbException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
