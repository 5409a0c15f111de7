/*
 * A small working replacement of the maker's library, written from its callers (the MIB views),
 * handing on to SNMP4J.
 */
package com.qualelio.services.protocol.snmp;

/**
 * The service's settings. Each order goes out at once as one request, so the buffer delay is
 * only kept.
 */
public class SnmpServiceConfiguration {

	private int bufferDelay;

	/** Milliseconds to wait before sending the buffer of requests. */
	public void setBufferDelay(int bufferDelay) {
		this.bufferDelay = bufferDelay;
	}
}
