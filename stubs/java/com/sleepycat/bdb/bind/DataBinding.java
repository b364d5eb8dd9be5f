/*
 * Stand-in for Berkeley DB's Java API (com.sleepycat.bdb), over Berkeley DB Java Edition
 * (com.sleepycat:je). Only the members the project calls.
 */
package com.sleepycat.bdb.bind;

import java.io.IOException;

/**
 * Converts between an object and the bytes stored for it.
 */
public interface DataBinding {

	Object dataToObject(DataBuffer data) throws IOException;

	void objectToData(Object object, DataBuffer data) throws IOException;

	DataFormat getDataFormat();
}
