/*
 * A small working replacement of the maker's library, written from its callers (the MIB views),
 * handing on to SNMP4J.
 */
package com.qualelio.services.protocol.snmp;

import org.snmp4j.PDU;

public class SnmpConstants {

	/** The status a timed-out order fails with. */
	public static final int TIMEOUT = 112;

	/** The text of an error status: the SNMP error names, and 112 for no answer. */
	public static String errorIDToString(int id) {
		if (id == TIMEOUT)
			return PDU.toErrorStatusText(org.snmp4j.mp.SnmpConstants.SNMP_ERROR_TIMEOUT);
		return PDU.toErrorStatusText(id);
	}
}
