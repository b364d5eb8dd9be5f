/*
 * Stand-in for Berkeley DB's Java API (com.sleepycat.bdb), over Berkeley DB Java Edition
 * (com.sleepycat:je). Only the members the project calls.
 */
package com.sleepycat.bdb.collection;

import com.sleepycat.bdb.bind.DataBinding;
import com.sleepycat.bdb.bind.DataBuffer;
import com.sleepycat.bind.EntryBinding;
import com.sleepycat.je.DatabaseEntry;

import java.io.IOException;

/**
 * Lets JE store and read objects through a DataBinding.
 */
class EntryBindingAdapter implements EntryBinding {

	private final DataBinding binding;

	EntryBindingAdapter(DataBinding binding) {
		this.binding = binding;
	}

	public Object entryToObject(DatabaseEntry entry) {
		DataBuffer data = new DataBuffer();
		data.setData(entry.getData(), entry.getOffset(), entry.getSize());
		try {
			return binding.dataToObject(data);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void objectToEntry(Object object, DatabaseEntry entry) {
		DataBuffer data = new DataBuffer();
		try {
			binding.objectToData(object, data);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		entry.setData(data.getDataBytes());
	}
}
