/*
 * A small working replacement of the maker's library, written from its callers (the MIB views),
 * handing on to SNMP4J.
 */
package com.qualelio.util.log;

/**
 * The library's system information: its log.
 */
public class SysInfo {

	private static SysLog log = new SysLog();

	public static SysLog getLog() {
		return log;
	}
}
