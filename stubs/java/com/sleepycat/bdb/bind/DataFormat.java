/*
 * Stand-in for Berkeley DB's Java API (com.sleepycat.bdb), over Berkeley DB Java Edition
 * (com.sleepycat:je). Only the members the project calls.
 */
package com.sleepycat.bdb.bind;

/**
 * The format of stored data, named by a binding.
 */
public interface DataFormat {
}
