/*
 * Stand-in for Berkeley DB's Java API (com.sleepycat.bdb), over Berkeley DB Java Edition
 * (com.sleepycat:je). Only the members the project calls.
 */
package com.sleepycat.bdb.collection;

/**
 * What the stored map and list have in common.
 */
public interface StoredContainer {

	boolean isEmpty();

	void clear();
}
