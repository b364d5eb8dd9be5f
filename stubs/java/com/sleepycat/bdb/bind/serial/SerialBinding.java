/*
 * Stand-in for Berkeley DB's Java API (com.sleepycat.bdb), over Berkeley DB Java Edition
 * (com.sleepycat:je). Only the members the project calls.
 */
package com.sleepycat.bdb.bind.serial;

import com.sleepycat.bdb.bind.DataBinding;
import com.sleepycat.bdb.bind.DataBuffer;
import com.sleepycat.bdb.bind.DataFormat;
import com.sleepycat.je.DatabaseEntry;

import java.io.IOException;

/**
 * Binds objects of a SerialFormat through JE's SerialBinding.
 */
public class SerialBinding implements DataBinding {

	private final SerialFormat format;

	private final com.sleepycat.bind.serial.SerialBinding binding;

	public SerialBinding(SerialFormat format) {
		this.format = format;
		binding = new com.sleepycat.bind.serial.SerialBinding(format.catalog.getJeCatalog(),
		                                                      format.baseClass);
	}

	public Object dataToObject(DataBuffer data) throws IOException {
		return binding.entryToObject(new DatabaseEntry(data.getDataBytes()));
	}

	public void objectToData(Object object, DataBuffer data) throws IOException {
		DatabaseEntry entry = new DatabaseEntry();
		binding.objectToEntry(object, entry);
		data.setData(entry.getData(), entry.getOffset(), entry.getSize());
	}

	public DataFormat getDataFormat() {
		return format;
	}
}
