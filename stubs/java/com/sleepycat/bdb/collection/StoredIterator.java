/*
 * Stand-in for Berkeley DB's Java API (com.sleepycat.bdb), over Berkeley DB Java Edition
 * (com.sleepycat:je). Only the members the project calls.
 */
package com.sleepycat.bdb.collection;

import java.util.Iterator;

/**
 * Closes iterators of stored collections; other iterators are left alone.
 */
public class StoredIterator {

	public static void close(Iterator iterator) {
		com.sleepycat.collections.StoredIterator.close(iterator);
	}
}
