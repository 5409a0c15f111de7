/*
 * A small working replacement of the maker's library, written from its callers (the MIB views),
 * handing on to SNMP4J.
 */
package com.qualelio.services.protocol.snmp;

/**
 * The security information does not open a session to the agent.
 */
public class SnmpSecurityException extends Exception {

	public SnmpSecurityException(String message) {
		super(message);
	}
}
