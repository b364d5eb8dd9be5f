/*
 * Stand-in for Berkeley DB's Java API (com.sleepycat.bdb), over Berkeley DB Java Edition
 * (com.sleepycat:je). Only the members the project calls.
 */
package com.sleepycat.bdb;

import com.sleepycat.bdb.bind.DataFormat;
import com.sleepycat.db.Db;
import com.sleepycat.db.DbException;

/**
 * An open database seen by the stored collections. The formats are carried by the bindings
 * given to each collection, so they are not kept; no key assigner is supported.
 */
public class DataStore {

	private final Db db;

	public DataStore(Db db, DataFormat keyFormat, DataFormat valueFormat, Object keyAssigner) {
		this.db = db;
	}

	public Db getDb() {
		return db;
	}

	public void close() throws DbException {
		db.close(0);
	}
}
