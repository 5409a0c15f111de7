/*
 * A small working replacement of the maker's library, written from its callers (the MIB views),
 * handing on to SNMP4J.
 */
package com.qualelio.util.log;

/**
 * The library's log, on standard error. Messages of a level above the log's level (0, errors
 * only) are not asked for: loggingLevel tells the callers.
 */
public class SysLog {

	private int level = 0;

	public boolean loggingLevel(int level) {
		return level <= this.level;
	}

	public void debug(String message) {
		System.err.println(message);
	}

	public void trace(String message) {
		System.err.println(message);
	}
}
