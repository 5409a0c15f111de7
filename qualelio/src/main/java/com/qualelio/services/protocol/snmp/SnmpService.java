/*
 * A small working replacement of the maker's library, written from its callers (the MIB views),
 * handing on to SNMP4J.
 */
package com.qualelio.services.protocol.snmp;

import com.qualelio.services.protocol.snmp.mib.SimpleMIBService;
import com.qualelio.services.protocol.snmp.mib.SnmpMIBService;

import java.io.IOException;
import java.net.SocketException;
import java.util.List;

import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Places GET and GETNEXT orders with agents. An order is one variable; the variables of one call
 * go out as one request, and the call returns at once. The answers come back on SNMP4J's thread,
 * one callback per order: the agent's variable, its error status, or 112 when it does not answer.
 */
public class SnmpService implements ResponseListener {

	private Snmp snmp;
	private SnmpServiceConfiguration configuration = new SnmpServiceConfiguration();
	private SnmpMIBService mibService = new SimpleMIBService();

	SnmpService() throws SocketException {
		try {
			snmp = new Snmp(new DefaultUdpTransportMapping());
			snmp.listen();
		} catch (IOException e) {
			throw new SocketException(e.getMessage());
		}
	}

	SnmpServiceConfiguration getConfiguration() {
		return configuration;
	}

	/**
	 * Gets each variable of oids (numeric, or a name of the built-in MIB such as sysDescr.0) as
	 * order iOrderNumStart + its index; returns the next start, iOrderNumStart + oids.length.
	 */
	public int placeGetOrder(SnmpAuthoritativeSession session, SnmpOrderInfo info, boolean blocking,
			String[] oids, SnmpCustomer customer, int iOrderNumStart) {
		return place(PDU.GET, session, info, oids, customer, iOrderNumStart);
	}

	/** As placeGetOrder, for the variable that follows each of oids. */
	public int placeGetNextOrder(SnmpAuthoritativeSession session, SnmpOrderInfo info, boolean blocking,
			String[] oids, SnmpCustomer customer, int iOrderNumStart) {
		return place(PDU.GETNEXT, session, info, oids, customer, iOrderNumStart);
	}

	private int place(int type, SnmpAuthoritativeSession session, SnmpOrderInfo info, String[] oids,
			SnmpCustomer customer, int start) {
		PDU pdu = new PDU();
		int[] orders = new int[oids.length];
		int n = 0;

		pdu.setType(type);
		for (int i = 0; i < oids.length; i++) {
			String oid = oids[i];

			if (oid != null && oid.length() > 0 && !Character.isDigit(oid.charAt(0)) && oid.charAt(0) != '.')
				oid = mibService.getMIBDictionary("mib2").resolveName(oid);
			if (oid == null) {
				// not a name of the MIB
				customer.deliverFailedOrder(start + i, PDU.noSuchName);
				continue;
			}
			pdu.add(new VariableBinding(new OID(oid)));
			orders[n++] = start + i;
		}
		if (n > 0) {
			Order order = new Order(customer, orders);

			try {
				snmp.send(pdu, session.target(info), order, this);
			} catch (IOException e) {
				order.fail(n, SnmpConstants.TIMEOUT);
			}
		}
		return start + oids.length;
	}

	public void onResponse(ResponseEvent event) {
		PDU request = event.getRequest();
		PDU response = event.getResponse();
		Order order = (Order) event.getUserObject();

		snmp.cancel(request, this);
		if (response == null)
			order.fail(request.size(), SnmpConstants.TIMEOUT);
		else if (response.getErrorStatus() != 0)
			order.fail(request.size(), response.getErrorStatus());
		else {
			List vbs = response.getVariableBindings();

			for (int i = 0; i < vbs.size() && i < request.size(); i++) {
				try {
					order.customer.deliverSuccessfulOrder(order.numbers[i],
							new SnmpVarBind((VariableBinding) vbs.get(i)));
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** The customer and the order numbers of one request's variables. */
	private static class Order {
		SnmpCustomer customer;
		int[] numbers;

		Order(SnmpCustomer customer, int[] numbers) {
			this.customer = customer;
			this.numbers = numbers;
		}

		void fail(int n, int status) {
			for (int i = 0; i < n; i++) {
				try {
					customer.deliverFailedOrder(numbers[i], status);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
