/*
 * An empty DataFormat with no state or behavior of its own.
 */
package com.gallerel.jbus.db.runtime;

import com.sleepycat.bdb.bind.DataFormat;

public class WrapperDataFormat implements DataFormat {

	public WrapperDataFormat (){
	}
	
}
