/*
 * Adapts a DataHandler to the Berkeley DB collections DataBinding interface. Stored bytes go to
 * the handler to become objects, and objects come back from it as byte arrays written whole into
 * the buffer. The format passed in is returned unchanged.
 */
package com.gallerel.jbus.db.runtime;

import com.gallerel.jbus.db.collection.DataHandler;
import com.sleepycat.bdb.bind.DataBinding;
import com.sleepycat.bdb.bind.DataBuffer;
import com.sleepycat.bdb.bind.DataFormat;

import java.io.IOException;

public class WrapperDataBinding implements DataBinding {

	private DataHandler handler;
	
	private DataFormat format;
	
	public WrapperDataBinding(DataHandler handler, DataFormat format)
	{
		this.handler = handler;
		this.format = format;
	}
	
	public Object dataToObject(DataBuffer databuffer) throws IOException {
		return handler.dataToObject(databuffer.getDataBytes());
	}

	public void objectToData(Object obj, DataBuffer databuffer) throws IOException {
		byte[] data = handler.objectToData(obj);
		databuffer.setData(data, 0, data.length);

	}

	public DataFormat getDataFormat() {
		return format;
	}
}
