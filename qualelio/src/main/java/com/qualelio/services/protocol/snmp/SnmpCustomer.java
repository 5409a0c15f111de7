/*
 * A small working replacement of the maker's library, written from its callers (the MIB views),
 * handing on to SNMP4J.
 */
package com.qualelio.services.protocol.snmp;

/**
 * Who placed an order: each order gets exactly one of these calls, later, on the service's thread.
 */
public interface SnmpCustomer {

	/** The order's variable, as the agent answered it (for a get-next, the next variable). */
	public void deliverSuccessfulOrder(int iOrderNum, SnmpVarBind vb);

	/** The agent's error status for the order, or 112 when the agent did not answer in time. */
	public void deliverFailedOrder(int iOrderNum, int iErrorStatus);
}
