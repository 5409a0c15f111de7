/*
 * A small working replacement of the maker's library, written from its callers (the MIB views),
 * handing on to SNMP4J.
 */
package com.qualelio.services.protocol.snmp.CSM;

/**
 * The security information of a session: the community, and a second name the callers leave
 * empty.
 */
public class CSMSecurityInfo {

	private String community;

	public CSMSecurityInfo(String community, String other) {
		this.community = community;
	}

	public String getCommunity() {
		return community;
	}
}
