/*
 * Stand-in for Berkeley DB's Java API (com.sleepycat.bdb), over Berkeley DB Java Edition
 * (com.sleepycat:je). Only the members the project calls.
 */
package com.sleepycat.bdb.collection;

import com.sleepycat.bdb.DataStore;
import com.sleepycat.bdb.bind.DataBinding;

/**
 * A map kept in a database: JE's StoredMap, reading and writing through the given bindings.
 * Writes run in their own transaction when the database is transactional.
 */
public class StoredMap extends com.sleepycat.collections.StoredMap implements StoredContainer {

	public StoredMap(DataStore store, DataBinding keyBinding, DataBinding valueBinding,
	                 boolean writeAllowed) {
		super(store.getDb().getJeDatabase(), new EntryBindingAdapter(keyBinding),
		      new EntryBindingAdapter(valueBinding), writeAllowed);
	}
}
