/*
 * Stand-in for Berkeley DB's Java API (com.sleepycat.bdb), over Berkeley DB Java Edition
 * (com.sleepycat:je). Only the members the project calls.
 */
package com.sleepycat.bdb.bind.serial;

import com.sleepycat.bdb.StoredClassCatalog;
import com.sleepycat.bdb.bind.DataFormat;

/**
 * Java serialization of one base class, with the class descriptions kept in a catalog.
 */
public class SerialFormat implements DataFormat {

	final StoredClassCatalog catalog;

	final Class baseClass;

	public SerialFormat(StoredClassCatalog catalog, Class baseClass) {
		this.catalog = catalog;
		this.baseClass = baseClass;
	}
}
