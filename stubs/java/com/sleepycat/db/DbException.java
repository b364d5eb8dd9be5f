/*
 * Stand-in for Berkeley DB's Java API (com.sleepycat.db), over Berkeley DB Java Edition
 * (com.sleepycat:je). Only the members the project calls.
 */
package com.sleepycat.db;

/**
 * Checked error of the database layer; JE's runtime exceptions are wrapped in it.
 */
public class DbException extends Exception {

	public DbException(String message) {
		super(message);
	}

	public DbException(String message, Throwable cause) {
		super(message, cause);
	}
}
