/*
 * Stand-in for Berkeley DB's Java API (com.sleepycat.bdb), over Berkeley DB Java Edition
 * (com.sleepycat:je). Only the members the project calls.
 */
package com.sleepycat.bdb.collection;

import com.sleepycat.bdb.DataStore;
import com.sleepycat.bdb.bind.DataBinding;
import com.sleepycat.bind.tuple.IntegerBinding;
import com.sleepycat.je.Cursor;
import com.sleepycat.je.Database;
import com.sleepycat.je.DatabaseEntry;
import com.sleepycat.je.LockMode;
import com.sleepycat.je.OperationStatus;
import com.sleepycat.je.Transaction;

import java.util.AbstractList;

/**
 * A list kept in a database whose keys are the record numbers 1..size. JE has no renumbering
 * record-number databases, so inserting or removing shifts the records after the index, in one
 * transaction when the database is transactional.
 */
public class StoredList extends AbstractList implements StoredContainer {

	private final Database db;

	private final EntryBindingAdapter binding;

	private final boolean writeAllowed;

	public StoredList(DataStore store, DataBinding valueBinding, boolean writeAllowed) {
		db = store.getDb().getJeDatabase();
		binding = new EntryBindingAdapter(valueBinding);
		this.writeAllowed = writeAllowed;
	}

	public int size() {
		return size(null);
	}

	public Object get(int index) {
		return binding.entryToObject(read(null, index + 1));
	}

	public Object set(int index, Object value) {
		Transaction txn = begin();
		try {
			DatabaseEntry old = read(txn, index + 1);
			write(txn, index + 1, value);
			commit(txn);
			return binding.entryToObject(old);
		} finally {
			abort(txn);
		}
	}

	public void add(int index, Object value) {
		Transaction txn = begin();
		try {
			int size = size(txn);
			if (index < 0 || index > size)
				throw new IndexOutOfBoundsException("index " + index + ", size " + size);
			for (int recno = size; recno > index; recno--)
				db.put(txn, key(recno + 1), read(txn, recno));
			write(txn, index + 1, value);
			commit(txn);
		} finally {
			abort(txn);
		}
	}

	public Object remove(int index) {
		Transaction txn = begin();
		try {
			DatabaseEntry old = read(txn, index + 1);
			int size = size(txn);
			for (int recno = index + 2; recno <= size; recno++)
				db.put(txn, key(recno - 1), read(txn, recno));
			db.delete(txn, key(size));
			commit(txn);
			return binding.entryToObject(old);
		} finally {
			abort(txn);
		}
	}

	public void clear() {
		Transaction txn = begin();
		try {
			for (int recno = size(txn); recno > 0; recno--)
				db.delete(txn, key(recno));
			commit(txn);
		} finally {
			abort(txn);
		}
	}

	/** The highest record number, which is the size. */
	private int size(Transaction txn) {
		DatabaseEntry key = new DatabaseEntry();
		Cursor cursor = db.openCursor(txn, null);
		try {
			if (cursor.getLast(key, new DatabaseEntry(), LockMode.DEFAULT) == OperationStatus.SUCCESS)
				return IntegerBinding.entryToInt(key);
			return 0;
		} finally {
			cursor.close();
		}
	}

	private DatabaseEntry read(Transaction txn, int recno) {
		DatabaseEntry data = new DatabaseEntry();
		if (recno < 1 || db.get(txn, key(recno), data, LockMode.DEFAULT) != OperationStatus.SUCCESS)
			throw new IndexOutOfBoundsException("index " + (recno - 1));
		return data;
	}

	private void write(Transaction txn, int recno, Object value) {
		DatabaseEntry data = new DatabaseEntry();
		binding.objectToEntry(value, data);
		db.put(txn, key(recno), data);
	}

	private static DatabaseEntry key(int recno) {
		DatabaseEntry key = new DatabaseEntry();
		IntegerBinding.intToEntry(recno, key);
		return key;
	}

	/** Refuses writes to a read-only list; else starts a transaction if the database has them. */
	private Transaction begin() {
		if (!writeAllowed)
			throw new UnsupportedOperationException("list is read-only");
		if (db.getConfig().getTransactional())
			return db.getEnvironment().beginTransaction(null, null);
		return null;
	}

	private static void commit(Transaction txn) {
		if (txn != null)
			txn.commit();
	}

	/** Aborts a transaction the work left open; a committed one is left as it is. */
	private static void abort(Transaction txn) {
		if (txn != null && txn.isValid())
			txn.abort();
	}
}
