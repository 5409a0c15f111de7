/*
 * A small working replacement of the maker's library, written from its callers (the MIB views),
 * handing on to SNMP4J.
 */
package com.qualelio.services.protocol.snmp;

import java.net.SocketException;

/**
 * The process's SNMP service, its configuration and the session factory.
 */
public class SnmpLocalInterfaces {

	private static SnmpService service;
	private static SnmpAuthoritativeSessionFactory factory = new SnmpAuthoritativeSessionFactory();

	/** The one service, opened on the first call. */
	public static synchronized SnmpService getService() throws SocketException {
		if (service == null)
			service = new SnmpService();
		return service;
	}

	public static SnmpServiceConfiguration getServiceConfiguration(SnmpService snmpService) {
		return snmpService.getConfiguration();
	}

	public static SnmpAuthoritativeSessionFactory getAuthoritativeSessionFactory() {
		return factory;
	}
}
