/*
 * Drives the stack servlets through one shared Console, checking the report, graph and trend
 * output and the stack options. The Console is built once for the class and stopped after all
 * tests, and each test opens a new browser and logs on first. Two tests change shared state: one
 * edits a row of the addressspaces table in place, the other switches Configure to Defined. Each
 * puts its change back in a finally block so the other tests see the starting data whatever order
 * they run in.
 */
package com.melbedex.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The stack view as report, graph and trend, and its options. */
public class StackViewTest {

	static Console console;

	@BeforeClass
	public static void start() throws Exception {
		console = new Console();
		console.data.table("hosts").setSize(1);
	}

	@AfterClass
	public static void stop() throws Exception {
		console.stop();
	}

	@Before
	public void logon() throws Exception {
		console.newBrowser();
		console.logon("admin", "admin1");
	}

	/**
	 * A non-empty query must start with "&", since it is appended straight after the lead string.
	 */
	static String stack(String query) throws Exception {
		return console.get("/melbedex/servlet/StartStack?" + console.lead("15") + query);
	}

	@Test
	public void reportAndGraphShowTheAddressSpacesInUseWithTheirPorts() throws Exception {
		String report = stack("");
		// named by NETSTAT SOCKETS from the connections, the last one too
		assertTrue(report, report.contains("<td><font size=2>TN3270A</td><td align=right><font size=2>23</font></td>"
				+ "<td align=right><font size=2>412s 300ms</font></td>"));
		assertTrue(report.contains("<td><font size=2>BATCHJOB</td><td align=right><font size=2>4000</font></td>"));
		assertTrue(report.contains("Swapped out and ready</font></td><td><font size=2>Central storage shortage"));
		// Under the default InUse configuration TCPIP is absent. The Defined test expects it to
		// appear.
		assertFalse(report.contains(">TCPIP<"));
		String graph = stack("&ReportType=Graph");
		// The graph values are the report times in milliseconds: 412s 300ms becomes 412300, in the
		// same order as the labels.
		assertTrue(graph, graph.contains("<param name=\"serie1_values\" value=\"412300,95400,120500,30200,5400\">"
				+ "<!-- DEFINITION OF Variable PROPERTIES--><param name=\"labels\" value=\"TN3270A, FTPD1, WEBSRV, NAMED, BATCHJOB\">"));
		// Putting x in front of the port value makes it non-numeric.
		assertTrue(console.get("/melbedex/servlet/StartStack?" + console.lead("15").replace("HostPort=", "HostPort=x"))
				.contains("INVALID PORT NUMBER"));
	}

	@Test
	public void trendShowsTheChangeOfOneAddressSpaceBetweenRefreshes() throws Exception {
		String[] ftp = (String[]) console.data.table("addressspaces").elementAt(2);
		// Before any change, the trend series holds a single 0.
		assertTrue(stack("&ReportType=TrendGraph&ASpace=FTPD1").contains("<param name=\"serie1_values\" value=\"0\">"));
		assertTrue(console.get("/melbedex/servlet/StartStack?" + console.lead("15").replace("HostPort=", "HostPort=x")
				+ "&ReportType=TrendGraph&ASpace=FTPD1").contains("INVALID PORT NUMBER"));
		String tcb = ftp[2];
		// Raises column 2 by 1000; for example "5000" becomes "6000". The trend then shows 0,1000,
		// the change between refreshes.
		ftp[2] = String.valueOf(Integer.parseInt(tcb) + 1000);
		try {
			String trend = stack("&ReportType=TrendGraph&ASpace=FTPD1");
			assertTrue(trend, trend.contains("Monitoring: FTPD1"));
			assertTrue(trend.contains("<param name=\"serie1\" value=\"Bar,TCB Time,FFFF00\"><param name=\"serie1_values\" value=\"0,1000\">"));
		} finally {
			// Restores the original string even when an assertion fails.
			ftp[2] = tcb;
		}
	}

	@Test
	public void optionsChooseThePredefinedAddressSpaces() throws Exception {
		assertTrue(console.get("/melbedex/servlet/ShowStackOptions?Company=melbedex").contains("name=Configure value=\"Defined\""));
		// Turning AutoRefresh on with a Refresh of 10 is rejected.
		assertTrue(console.post("/melbedex/servlet/DoStackOptions", "Company", "melbedex", "Configure", "Defined",
				"AutoRefresh", "on", "Refresh", "10").contains("Invalid refresh interval"));
		// Without AutoRefresh the same Defined setting is accepted.
		assertTrue(console.post("/melbedex/servlet/DoStackOptions", "Company", "melbedex", "Configure", "Defined")
				.contains("CPU time for address spaces: Defined"));
		try {
			String report = stack("");
			assertTrue(report, report.contains("<td><font size=2>TCPIP</td><td align=right><font size=2>845s 210ms"));
			assertTrue(report.contains(">FTPD1<") && !report.contains(">BATCHJOB<") && !report.contains(">Ports<"));
		} finally {
			// Resets to InUse because the Console and its options are shared with the other tests.
			console.post("/melbedex/servlet/DoStackOptions", "Company", "melbedex", "Configure", "InUse");
		}
	}
}
