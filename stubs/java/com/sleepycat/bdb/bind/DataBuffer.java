/*
 * Stand-in for Berkeley DB's Java API (com.sleepycat.bdb), over Berkeley DB Java Edition
 * (com.sleepycat:je). Only the members the project calls.
 */
package com.sleepycat.bdb.bind;

/**
 * The bytes of one stored key or value.
 */
public class DataBuffer {

	private byte[] data = new byte[0];

	/** Keeps the given range of the array. */
	public void setData(byte[] bytes, int offset, int length) {
		if (offset == 0 && length == bytes.length)
			data = bytes;
		else {
			data = new byte[length];
			System.arraycopy(bytes, offset, data, 0, length);
		}
	}

	/** The stored bytes, exactly as long as the data. */
	public byte[] getDataBytes() {
		return data;
	}
}
