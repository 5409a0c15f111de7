/*
 * A small working replacement of the maker's library, written from its callers (the MIB views),
 * handing on to SNMP4J.
 */
package com.qualelio.services.protocol.snmp;

/**
 * How an order is sent: retries after the first try, seconds to wait for each try, and
 * milliseconds between tries.
 */
public class SnmpOrderInfo {

	int retries;
	int timeout;
	long delay;

	public SnmpOrderInfo(int retries, int timeout, long delay) {
		this.retries = retries;
		this.timeout = timeout;
		this.delay = delay;
	}
}
