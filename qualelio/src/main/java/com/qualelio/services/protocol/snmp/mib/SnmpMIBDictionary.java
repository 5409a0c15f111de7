/*
 * A small working replacement of the maker's library, written from its callers (the MIB views),
 * handing on to SNMP4J.
 */
package com.qualelio.services.protocol.snmp.mib;

/**
 * One MIB: names to numeric OIDs and back.
 */
public interface SnmpMIBDictionary {

	/** The name of a numeric OID, e.g. sysUpTime.0, or null. */
	public String resolveOID(String oid);

	/** The numeric OID of a name, e.g. 1.3.6.1.2.1.1.3.0, or null. */
	public String resolveName(String name);
}
