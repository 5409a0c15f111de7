/*
 * Exercises the Reports servlets against the rows of the console's connections and response
 * tables, after one admin logon shared by all tests. Most checks compare page text with tags
 * removed, so expected strings are cell values separated by single spaces. Graph checks read the
 * applet parameters instead. Tests that need other data edit the shared Vectors in place and put
 * the rows back in a finally block, because other tests in the class expect the original counts
 * and totals.
 */
package com.melbedex.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Reports menu against the stand-in's connections and response times. */
public class ReportsTest {

	/**
	 * Created and logged on once; the tables it exposes are shared by every test here.
	 */
	static Console console;

	@BeforeClass
	public static void start() throws Exception {
		console = new Console();
		console.logon("admin", "admin1");
	}

	@AfterClass
	public static void stop() throws Exception {
		console.stop();
	}

	/** A report page's text, tags dropped and blanks folded. */
	static String page(String servlet, String query) throws Exception {
		// Each tag becomes a space, then every run of whitespace or &nbsp; becomes one space, so
		// "<td>TN3270A</td>&nbsp;<td>23</td>" reads " TN3270A 23 ".
		return console.get("/melbedex/servlet/" + servlet + "?" + console.lead("15") + query)
				.replaceAll("<[^>]*>", " ").replaceAll("(\\s|&nbsp;)+", " ");
	}

	static String graph(String servlet, String query) throws Exception {
		String p = console.get("/melbedex/servlet/" + servlet + "?" + console.lead("15") + query);
		// Keeps the text from the opening applet tag up to, but not including, the closing one. On
		// a page without an applet, indexOf gives -1 and substring throws, which fails the test.
		return p.substring(p.indexOf("<applet"), p.indexOf("</applet>"));
	}

	@Test
	public void connectExpertListsSessionsAndListenersWithTheirDrillDowns() throws Exception {
		String raw = console.get("/melbedex/servlet/ConnectExpert?" + console.lead("15"));
		// The raw page is checked for the drill-down link queries before any flattening, since
		// flattening removes the hrefs.
		assertTrue(raw, raw.contains("ConnectExpertZoom?") && raw.contains("&Application=FTPD1"));
		assertTrue(raw.contains("&Application=UDP&Applications=NAMED&Ports=53&BytesIn=15000.0&BytesOut=22000.0"));
		String p = page("ConnectExpert", "");
		assertTrue(p, p.contains("Sessions: 6 Session bytes: 3,781,300 UDP ports: 1"));
		assertTrue(p.contains("TN3270A 23 3 0 61,800 1,139,500 FTPD1 21 2 1 3,200 1,841,200"));
		// the UDP port is listed as a listener under its own port number
		assertTrue(p.contains("Listeners Application Port TN3270A 23 FTPD1 21 WEBSRV 80 NAMED 53 BATCHJOB 4000"));

		Vector c = console.data.table("connections");
		// Vector.clone copies the list but not the row arrays, which is enough to put the same
		// rows back afterwards.
		Vector all = (Vector) c.clone();
		c.removeAllElements();
		try {
			// With the table emptied, the page shows its no-applications message instead of the
			// tables.
			assertTrue(page("ConnectExpert", "").contains("NO APPLICATIONS ACTIVE"));
		} finally {
			// Inside finally so that a failed assertion still leaves every row for the other
			// tests.
			c.addAll(all);
		}
	}

	@Test
	public void portDetailsListTheConnectionsOfThePort() throws Exception {
		String p = page("ConnectExpertDetails", "&PortToDo=21");
		assertTrue(p, p.contains("Port: 21 - Listeners: 1"));
		// The connection id 00000022 is shown as #22, leading zeros dropped.
		assertTrue(p.contains("FTPD1 #22 127.0.0.1 21 10.1.1.20 1040 Establsh Drop"));
		assertTrue(p.contains("FTPD1 #23 127.0.0.1 21 10.1.1.22 1041 TimeWait"));
		assertFalse(p.contains("TN3270A"));
		// "2x" is not a number and port 25 has no connections, which give the two different
		// messages.
		assertTrue(page("ConnectExpertDetails", "&PortToDo=2x").contains("INVALID 'port number' FIELD"));
		assertTrue(page("ConnectExpertDetails", "&PortToDo=25").contains("NO CLIENTS ACTIVE"));
		// a port above 32767 is a port too
		Vector c = console.data.table("connections");
		// A row holds id, application, local address and port, foreign address and port, state and
		// two byte counts. Local port 40000 lies beyond the signed 16-bit limit of 32767.
		String[] high = { "00000061", "HIGHAPP", "127.0.0.1", "40000", "10.1.1.23", "1070", "Establsh", "100", "200" };
		c.addElement(high);
		try {
			p = page("ConnectExpertDetails", "&PortToDo=40000");
			assertTrue(p, p.contains("HIGHAPP #61 127.0.0.1 40000 10.1.1.23 1070 Establsh"));
		} finally {
			// removeElement compares with equals, which for arrays is identity, so only this row
			// is removed.
			c.removeElement(high);
		}
	}

	@Test
	public void addressDetailsShowTheClientsConnectionsAndSessions() throws Exception {
		String p = page("ClientDetails", "&Address=10.1.1.20");
		assertTrue(p, p.contains("DNS Name: CLIENT1.EXAMPLE.COM"));
		assertTrue(p.contains("TN3270A #12 127.0.0.1 23 10.1.1.20 1025 Establsh"));
		assertTrue(p.contains("FTPD1 #22 127.0.0.1 21 10.1.1.20 1040 Establsh"));
		assertTrue(p.contains("Session Details Application Port Bytes In Bytes Out Status TN3270A 23 48,200 913,000 Establsh"
				+ " FTPD1 21 2,300 1,840,000 Establsh"));
		// from the workload page: the address in parts and one application
		p = page("ClientDetails", "&A1=10&A2=1&A3=1&A4=21&Application=webSrv");
		// The address comes as four parts and the application in lower case; the assertion expects
		// the WEBSRV connection and leaves out the client's TN3270A one.
		assertTrue(p, p.contains("WEBSRV #32") && !p.contains("TN3270A #13"));
		assertTrue(page("ClientDetails", "&Address=10.9.9.9").contains("NO CLIENTS ACTIVE"));
		// "10.1.1" has only three parts, and below A3=x is not a number, each giving its own
		// message.
		assertTrue(page("ClientDetails", "&Address=10.1.1").contains("INVALID 'Address' FIELD"));
		assertTrue(page("ClientDetails", "&A1=10&A2=1&A3=x&A4=21").contains("INVALID 'IP address' FIELD"));
	}

	@Test
	public void applicationPortWorkloadListsTheClientsOfItsPorts() throws Exception {
		String p = page("ConnectExpertZoom", "&Application=tn3270a");
		assertTrue(p, p.contains("TN3270A - Listeners: 1"));
		assertTrue(p.contains("23 10.1.1.20 48,200 913,000 Establsh View Route Do Ping 23 10.1.1.21 12,800 210,500"));
		// For UDP the page lists the listening applications by name and port.
		p = page("ConnectExpertZoom", "&Application=UDP&ReDo=true");
		assertTrue(p, p.contains("Name Port Bytes In Bytes Out NAMED 53 15,000 22,000"));
		assertTrue(page("ConnectExpertZoom", "&Application=NOSUCH").contains("NO CLIENTS ACTIVE"));
		// The replace puts an x in front of the HostPort value, making it not a number.
		assertTrue(console.get("/melbedex/servlet/ConnectExpertZoom?" + console.lead("15").replace("HostPort=", "HostPort=x")
				+ "&Application=tn3270a").contains("INVALID PORT NUMBER"));
	}

	@Test
	public void topApplicationsGraphsSortBySessionsAndByBytes() throws Exception {
		assertTrue(page("ApplicationSessionGraph", "").contains(
				"Name Number of Sessions TN3270A 3 FTPD1 2 WEBSRV 1 NAMED 0 BATCHJOB 0"));
		String g = graph("ApplicationSessionGraph", "");
		// Labels are padded to eight characters and counts to fifteen digits, so 3 sessions become
		// 000000000000003.
		assertTrue(g, g.contains("\"labels\" value=\"TN3270A ,FTPD1   ,WEBSRV  ,NAMED   ,BATCHJOB\""));
		assertTrue(g.contains("serie1_values\" value=\"000000000000003,000000000000002,000000000000001,"));
		assertTrue(page("ApplicationByteGraph", "").contains(
				"Name Number of Bytes FTPD1 1,844,400 TN3270A 1,201,300 WEBSRV 735,600 NAMED 37,000 BATCHJOB 0"));
		// In the bytes graph FTPD1 comes first, so its order follows bytes rather than sessions.
		assertTrue(graph("ApplicationByteGraph", "").contains("\"labels\" value=\"FTPD1   ,TN3270A ,WEBSRV"));
	}

	@Test
	public void bytesSortAsNumbersPastTenMillion() throws Exception {
		Vector c = console.data.table("connections");
		// Adding 12,000,000 bytes takes WEBSRV to 12,735,600. As text, "12735600" sorts before
		// "1844400" because '2' is below '8', so WEBSRV leading ahead of FTPD1 shows the sort is
		// numeric.
		String[] big = { "00000033", "WEBSRV", "127.0.0.1", "80", "10.1.1.22", "1051", "Establsh", "12000000", "0" };
		c.addElement(big);
		try {
			assertTrue(page("ApplicationByteGraph", "").contains("Name Number of Bytes WEBSRV 12,735,600 FTPD1 1,844,400"));
		} finally {
			c.removeElement(big);
		}
	}

	@Test
	public void topApplicationsAreCutAtTen() throws Exception {
		Vector c = console.data.table("connections");
		Vector all = (Vector) c.clone();
		// Eight new applications, APPL0 to APPL7, each with one established connection on ports
		// 6000 to 6007, bring the list to thirteen.
		for (int i = 0; i < 8; i++)
			c.addElement(new String[] { "0000009" + i, "APPL" + i, "127.0.0.1", "600" + i, "10.1.3." + i, "1100",
					"Establsh", "10", "10" });
		try {
			String p = console.get("/melbedex/servlet/ApplicationSessionGraph?" + console.lead("15"));
			// Each table row starts with this markup, so the split gives one more piece than there
			// are rows; exactly ten rows must appear.
			assertEquals(p, 10, p.split("<tr><td><small>").length - 1);
			assertTrue(p.contains(">TN3270A ") && p.contains(">APPL1 "));
			// The assertions expect APPL0 and the two applications without sessions to fall below
			// the cut.
			assertFalse(p.contains(">APPL0 ") || p.contains(">NAMED ") || p.contains(">BATCHJOB"));
		} finally {
			// The added arrays are not in the copy, so retainAll removes exactly them.
			c.retainAll(all);
		}
	}

	@Test
	public void selectedApplicationSessionsAndBytes() throws Exception {
		String p = page("ApplicationSelect", "&ReportType=Bytes");
		assertTrue(p, p.contains("Select Name Number of Bytes Number of Sessions TN3270A 1,201,300 3 FTPD1 1,844,400 2"));
		assertTrue(console.get("/melbedex/servlet/ApplicationSelect?" + console.lead("15") + "&ReportType=Session")
				.contains("servlet/ApplicationSessionSelect\" method=GET"));
		assertTrue(page("ApplicationSessionSelect", "&Application=FTPD1").contains("Number of Sessions Time FTPD1 2 "));
		String g = graph("ApplicationByteSelect", "&Application=WEBSRV");
		assertTrue(g, g.contains("serie1_values\" value=\"735600\""));
		// Without an Application field the page gives its own message rather than an empty report.
		assertTrue(page("ApplicationSessionSelect", "").contains("NO 'application' FIELD ENTERED"));
	}

	@Test
	public void clientWorkloadListsEachClientsBytes() throws Exception {
		String p = page("ClientWork", "&ReportType=Client");
		assertTrue(p, p.contains("10.1.1.20 50,500 2,753,000 View Route Do Ping 10.1.1.21 18,400 940,500"));
		// Both the broadcast address and the loopback address are listed while both filters are
		// on, the state the next test leaves behind.
		assertTrue(p.contains("255.255.255.255 15,000 22,000") && p.contains("127.0.0.1 800 16,000"));
	}

	@Test
	public void clientWorkloadLeavesOutLoopbackAndUdpEachByItsOwnOption() throws Exception {
		try {
			console.post("/melbedex/servlet/DoRealTimeOptions", "ReportPrefix", "4.0.", "Company", "melbedex",
					"AutoRefresh", "off", "WantUDP", "on");
			String p = page("ClientWork", "");
			assertTrue(p, p.contains("255.255.255.255") && !p.contains("127.0.0.1 800"));
			console.post("/melbedex/servlet/DoRealTimeOptions", "ReportPrefix", "4.0.", "Company", "melbedex",
					"AutoRefresh", "off", "WantLoopback", "on");
			p = page("ClientWork", "");
			assertTrue(p, !p.contains("255.255.255.255") && p.contains("127.0.0.1 800"));
		} finally {
			// Saves both filters as on again, so other client workload checks see every address.
			console.post("/melbedex/servlet/DoRealTimeOptions", "ReportPrefix", "4.0.", "Company", "melbedex",
					"AutoRefresh", "off", "WantLoopback", "on", "WantUDP", "on");
		}
	}

	@Test
	public void networkHealthAveragesAllMonitoredResponseTimes() throws Exception {
		assertTrue(page("RealTimeAllGraph", "&ReportType=Health").contains("Min RT Avg RT Max RT 49 111 186"));
		assertTrue(graph("RealTimeAllGraph", "").contains("serie1_values\" value=\"49,111,186\""));
	}

	@Test
	public void responseTimeOfASelectedResourceAsReportAndGraph() throws Exception {
		String p = page("SelectResource", "&ReportType=report");
		assertTrue(p, p.contains("Select Address Name 10.1.1.10 WEBSRV1 10.1.1.11 DBSRV1"));
		p = page("RealTimeReport", "&Resource=10.1.1.11");
		assertTrue(p, p.contains("10.1.1.11 256 120 280 450 0 8 10.1.1.11 1024 150 320 510 0 8"));
		assertFalse(p.contains("10.1.1.10"));
		// A graph for one resource carries a single value.
		assertTrue(graph("RealTimeSelectGraph", "&Resource=10.1.1.10").contains("serie1_values\" value=\"17\""));
		assertTrue(page("RealTimeReport", "").contains("NO RESOURCE CHOSEN"));
	}

	@Test
	public void aSelectedApplicationThatEndedGivesTheNoDataPage() throws Exception {
		// graph throws when a page has no applet, so these two calls check that both select pages
		// draw a graph for NAMED before its rows are removed.
		graph("ApplicationSessionSelect", "&Application=NAMED");
		graph("ApplicationByteSelect", "&Application=NAMED");
		Vector c = console.data.table("connections");
		Vector all = (Vector) c.clone();
		// Walks backwards so that removing a row does not shift the next row to be checked.
		for (int i = c.size() - 1; i >= 0; i--)
			if (((String[]) c.elementAt(i))[1].equals("NAMED"))
				c.removeElementAt(i);
		try {
			assertTrue(page("ApplicationSessionSelect", "&Application=NAMED").contains("NO APPLICATIONS ACTIVE"));
			assertTrue(page("ApplicationByteSelect", "&Application=NAMED").contains("NO APPLICATIONS ACTIVE"));
		} finally {
			// Clearing first and re-adding the copy restores the rows in their original order.
			c.removeAllElements();
			c.addAll(all);
		}
	}

	@Test
	public void responseTimesOfASecondAndMoreAreOnePointOfTheGraph() throws Exception {
		Vector r = console.data.table("response");
		String[] a = { "10.1.1.11", "256", "900", "1600", "2000", "0", "8" };
		String[] b = { "10.1.1.11", "1024", "900", "1600", "2000", "0", "8" };
		r.insertElementAt(a, 0);
		r.insertElementAt(b, 0);
		try {
			String g = graph("RealTimeSelectGraph", "&Resource=10.1.1.11");
			assertTrue(g, g.contains("serie1_values\" value=\"1600\""));
		} finally {
			// Removes these two arrays by identity, leaving the original rows.
			r.removeElement(a);
			r.removeElement(b);
		}
	}
}
