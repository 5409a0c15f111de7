/*
 * A small working replacement of the maker's library, written from its callers (the MIB views),
 * handing on to SNMP4J.
 */
package com.qualelio.services.protocol.snmp;

import org.snmp4j.CommunityTarget;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;

/**
 * A session with one agent: its address, community and SNMP version.
 */
public class SnmpAuthoritativeSession {

	private UdpAddress address;
	private String community;
	private int version;

	SnmpAuthoritativeSession(UdpAddress address, String community, int version) {
		this.address = address;
		this.community = community;
		this.version = version;
	}

	/** The SNMP4J target of an order sent with this order information. */
	CommunityTarget target(SnmpOrderInfo info) {
		CommunityTarget target = new CommunityTarget(address, new OctetString(community));

		target.setVersion(version);
		target.setRetries(info.retries);
		target.setTimeout(info.timeout * 1000L);
		return target;
	}
}
