/*
 * A small working replacement of the maker's library, written from its callers (the MIB views),
 * handing on to SNMP4J.
 */
package com.qualelio.services.protocol.snmp.mib;

/**
 * The MIBs the SNMP service knows by name.
 */
public interface SnmpMIBService {

	public SnmpMIBDictionary getMIBDictionary(String name);
}
