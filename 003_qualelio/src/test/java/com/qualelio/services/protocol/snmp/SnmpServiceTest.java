package com.qualelio.services.protocol.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualelio.services.protocol.snmp.CSM.CSMSecurityInfo;

import java.util.Vector;

import org.junit.Test;

/**
 * The service's rules, against snmpd on 127.0.0.1:161 as .ci/run starts it (stubs/snmp).
 */
public class SnmpServiceTest implements SnmpCustomer {

	static final String SLOTS = "1.3.6.1.4.1.2.6.131.3.1.1.1";
	static final String PORT0 = "1.3.6.1.4.1.2.6.19.2.2.10.3.1.";

	Vector got = new Vector();

	public synchronized void deliverSuccessfulOrder(int iOrderNum, SnmpVarBind vb) {
		got.addElement(iOrderNum + " " + vb.getName() + " " + vb.getType() + " " + vb.getStringValue());
		notifyAll();
	}

	public synchronized void deliverFailedOrder(int iOrderNum, int iErrorStatus) {
		got.addElement(iOrderNum + " failed " + iErrorStatus);
		notifyAll();
	}

	synchronized String await(int n) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 8000; got.size() < n && System.currentTimeMillis() < end;)
			wait(100);
		assertEquals(got.toString(), n, got.size());
		return (String) got.elementAt(n - 1);
	}

	static SnmpAuthoritativeSession session(String community) throws Exception {
		return SnmpLocalInterfaces.getAuthoritativeSessionFactory().createRemoteAuthoritativeSession("127.0.0.1",
				161, 0, new CSMSecurityInfo(community, ""));
	}

	@Test
	public void ordersAreNumberedFromTheStartAndGiveTheirValuesAsText() throws Exception {
		SnmpService service = SnmpLocalInterfaces.getService();
		int next = service.placeGetOrder(session("public"), new SnmpOrderInfo(1, 3, 0L), false,
				new String[] { "sysUpTime.0", PORT0 + "9.0", PORT0 + "6.0" }, this, 5);
		assertEquals(8, next);
		await(3);
		// TimeTicks as raw ticks, a MAC as hex octets, a printable string as it is
		assertTrue(got.toString(), ((String) got.elementAt(0)).matches("5 1\\.3\\.6\\.1\\.2\\.1\\.1\\.3\\.0 67 \\d+"));
		assertEquals("6 " + PORT0 + "9.0 4 0x02,0x00,0x00,0x0a,0x01,0x01", got.elementAt(1));
		assertEquals("7 " + PORT0 + "6.0 4 OSAPORT0", got.elementAt(2));
	}

	@Test
	public void getNextWalkGoesOnFromEachAnswerAndLeavesItsTable() throws Exception {
		SnmpService service = SnmpLocalInterfaces.getService();
		String oid = SLOTS;
		int next = 1;
		for (int n = 1; oid.startsWith(SLOTS); n++) {
			next = service.placeGetNextOrder(session("public"), new SnmpOrderInfo(1, 3, 0L), false,
					new String[] { oid }, this, next);
			oid = await(n).split(" ")[1];
		}
		// 3 columns of 3 slots, column by column, then the first variable after the table
		assertEquals(10, got.size());
		assertEquals("1 " + SLOTS + ".1.1 2 1", got.elementAt(0));
		assertEquals("4 " + SLOTS + ".2.1 2 3", got.elementAt(3));
		assertTrue(got.toString(), ((String) got.elementAt(9)).startsWith("10 1.3.6.1.4.1.9."));
	}

	@Test
	public void anErrorOrNoAnswerFailsEveryOrderOfTheRequest() throws Exception {
		SnmpService service = SnmpLocalInterfaces.getService();
		service.placeGetOrder(session("public"), new SnmpOrderInfo(1, 3, 0L), false,
				new String[] { "sysDescr.0", "1.3.6.1.2.1.1.99.0" }, this, 1);
		await(2);
		assertEquals("[1 failed 2, 2 failed 2]", got.toString());
		// a wrong community gets no answer: 112 once the tries are over
		service.placeGetNextOrder(session("wrong"), new SnmpOrderInfo(1, 1, 0L), false,
				new String[] { "sysDescr", "sysName" }, this, 3);
		await(4);
		assertEquals("[1 failed 2, 2 failed 2, 3 failed 112, 4 failed 112]", got.toString());
		assertEquals("Request timed out", SnmpConstants.errorIDToString(112));
	}
}
