/*
 * A small working replacement of the maker's library, written from its callers (the MIB views),
 * handing on to SNMP4J.
 */
package com.qualelio.services.protocol.snmp;

import com.qualelio.services.protocol.snmp.CSM.CSMSecurityInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.snmp4j.smi.UdpAddress;

public class SnmpAuthoritativeSessionFactory {

	/**
	 * A session with the agent at host (a name or an address) and port, in SNMP version
	 * (0 is SNMPv1, 1 SNMPv2c), with the community of secInfo.
	 */
	public SnmpAuthoritativeSession createRemoteAuthoritativeSession(String host, int port, int version,
			CSMSecurityInfo secInfo) throws UnknownHostException, SnmpSecurityException {
		if (secInfo == null || secInfo.getCommunity() == null)
			throw new SnmpSecurityException("no community");
		return new SnmpAuthoritativeSession(new UdpAddress(InetAddress.getByName(host), port),
				secInfo.getCommunity(), version);
	}
}
