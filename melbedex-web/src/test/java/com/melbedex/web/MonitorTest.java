/*
 * Checks the real-time pages of one host: the performance monitor with its options, the Telnet
 * monitor, and the link view. The hosts table is cut to its first row once for the class, and each
 * test logs on afresh as admin. The link test empties devlinks only inside a try block whose
 * finally puts the rows back, so other tests see them.
 */
package com.melbedex.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.http.HttpRequest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The performance and availability monitor and its options, the Telnet monitor, the link
 * view, with the rules they rest on (the threshold, the Telnet selections and sort orders).
 */
public class MonitorTest {

	static Console console;

	@BeforeClass
	public static void start() throws Exception {
		console = new Console();
		// setSize(1) keeps only the first host row.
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

	static String telnet(String query) throws Exception {
		return console.get("/melbedex/servlet/RetrieveTelnetInfo?" + console.lead("15") + "&" + query);
	}

	/** The addresses of the Telnet page's rows, in their order. */
	static String rows(String page) {
		StringBuffer b = new StringBuffer();
		String[] cells = page.split("<tr><td align=right><font size=2>");
		for (int i = 1; i < cells.length; i++)
			b.append(cells[i].substring(0, cells[i].indexOf('<'))).append(' ');
		return b.toString().trim();
	}

	@Test
	public void performanceMonitorRatesResourcesByTheThresholdItsOptionsSet() throws Exception {
		String page = console.get("/melbedex/servlet/RealTimePerformance?" + console.lead("15"));
		// DBSRV1 answers in 510 ms at most, over the default 250; WEBSRV1 loses 10% at 2048 bytes
		assertTrue(page, page.contains("Poor Performance: </a>\n1</b>"));
		assertTrue(page.contains("Packet Loss: </a>\n1</b>"));
		assertTrue(page.contains("DBSRV1") && page.contains("10.1.1.11</small></td><td align=right><small>510"));
		// The options form shows the default threshold of 250.
		assertTrue(console.get("/melbedex/servlet/ShowPerformanceOptions?Company=melbedex").contains("name=Threshold value=\"250\""));
		assertTrue(console.post("/melbedex/servlet/DoPerformanceOptions", "Company", "melbedex", "Threshold", "0")
				.contains("Invalid performance threshold"));
		// At 600, the 510 ms of DBSRV1 is under the threshold, so it counts as good performance.
		// With a count of 0, the poor line has no link.
		assertTrue(console.post("/melbedex/servlet/DoPerformanceOptions", "Company", "melbedex", "AutoRefresh", "on",
				"Refresh", "60", "Threshold", "600").contains("Threshold: 600"));
		// The request is built by hand so that the response's Refresh header can be read.
		HttpRequest request = HttpRequest.newBuilder(URI.create(console.base + "/melbedex/servlet/RealTimePerformance?"
				+ console.lead("15"))).build();
		assertEquals("60", console.send(request).headers().firstValue("Refresh").orElse(null));
		page = console.get("/melbedex/servlet/RealTimePerformance?" + console.lead("15"));
		assertTrue(page, page.contains("Good Performance: </a>\n1</b>"));
		assertTrue(page.contains("Poor Performance: \n0</b>"));
		// A port value with a leading letter is refused.
		assertTrue(console.get("/melbedex/servlet/RealTimePerformance?" + console.lead("15").replace("HostPort=", "HostPort=x"))
				.contains("Invalid host port number"));
	}

	@Test
	public void telnetMonitorListsTheSelectedSessions() throws Exception {
		String form = console.get("/melbedex/servlet/Telnet?" + console.lead("15"));
		assertTrue(form, form.contains("/melbedex/servlet/RetrieveTelnetInfo") && form.contains("NAME=SelectBy"));
		String all = telnet("SelectBy=ALL+sessions&SortBy=Address");
		assertTrue(all, all.contains("Total Sessions: 3"));
		assertTrue(all.contains("<td align=right><font size=2>TCPLU003</td><td align=right><font size=2>CICSA   </td>"
				+ "<td align=right><font size=2>913,000</td><td align=right><font size=2>48,200</td>"));
		// the DNS name travels in the LU name field
		assertEquals("10.1.1.21", rows(telnet("SelectBy=DNS+name&SLUName=client2.example.com")));
		// An empty SLU name is refused when selecting by SLU name.
		assertTrue(telnet("SelectBy=SLU+name&SLUName=").contains("Invalid SLU name"));
	}

	@Test
	public void linkViewShowsTheLinksAndDevices() throws Exception {
		String page = console.get("/melbedex/jsp/linkview.jsp?" + console.lead("15"));
		assertTrue(page, page.contains("Links: 3") && page.contains("Links not active: 1") && page.contains("Devices not active: 1"));
		assertTrue(page.contains("Bytes in: 8,846,400") && page.contains("Monitor interval: 60 minutes"));
		assertTrue(page.contains("CTCLINK1") && page.contains("Not Active") && page.contains("0D00"));
		assertTrue(page.contains("<td><font size=2>8,834,000</font></td>"));
		assertTrue(console.get("/melbedex/jsp/linkview.jsp?" + console.lead("15").replace("HostPort=", "HostPort=x"))
				.contains("INVALID PORT NUMBER"));
		// The rows are copied before emptying the table so that the finally block can restore them
		// even if an assertion fails.
		java.util.Vector links = (java.util.Vector) console.data.table("devlinks").clone();
		console.data.table("devlinks").removeAllElements();
		try {
			assertFalse(console.get("/melbedex/jsp/linkview.jsp?" + console.lead("15")).contains("Links:"));
			assertTrue(console.get("/melbedex/jsp/linkview.jsp?" + console.lead("15")).contains("NO DATA FOUND"));
		} finally {
			console.data.table("devlinks").addAll(links);
		}
	}

	@Test
	public void telnetFilterAndRefreshStayInTheWebApp() throws Exception {
		String page = telnet("SelectBy=ALL+sessions&SortBy=Address");
		for (String link : new String[] { "Telnet?", "RetrieveTelnetInfo?" }) {
			// The offset of 6 skips the six characters of href=". The link runs to the next quote,
			// and &amp; is turned back to & before it is fetched under /melbedex/servlet/.
			int at = page.indexOf("href=\"" + link) + 6;
			String next = console.get("/melbedex/servlet/" + page.substring(at, page.indexOf('"', at)).replace("&amp;", "&"));
			assertTrue(next, next.contains("/melbedex/servlet/") && !next.contains("/null/"));
		}
	}
}
