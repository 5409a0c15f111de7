package com.melbedex.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.http.HttpRequest;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The home page (system point), its column and refresh options, with the rules they rest on. */
public class HomeTest {

	static Console console;

	@BeforeClass
	public static void start() throws Exception {
		console = new Console();
		// two hosts, both answered by the test's agent (options are stored on every listed host)
		Vector hosts = console.data.table("hosts");
		hosts.setSize(1);
		hosts.addElement(new String[] { "127.0.0.1", String.valueOf(console.agentPort), "SECOND" });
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

	static String home() throws Exception {
		return console.get("/melbedex/jsp/syspoint.jsp?" + console.lead("15"));
	}

	/** The cells of a row, from its first value column on. */
	static String cells(String... values) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < values.length; i++)
			b.append("<td align=right><font size=2>").append(values[i]).append("</font></td>");
		return b.toString();
	}

	@Test
	public void homePageShowsEachHostsSystemPoint() throws Exception {
		String home = home();
		assertTrue(home, home.contains("TESTHOST<br>127.0.0.1:" + console.agentPort));
		assertTrue(home.contains("SECOND<br>127.0.0.1:" + console.agentPort));
		assertTrue(home.contains("<th><font size=2>CSM Buffer Alerts</font></th><th><font size=2>Link Alerts"));
		// after the CSM buffer alerts (0x121, the history stand-in's), the alerts of the last hour:
		// 2 link, 1 port, 1 session, 1 availability, 2 performance; bytes, listeners and sessions
		// of the connections; 3 links, 1 not ready with its device; both monitored resources answer
		assertEquals(home, 2, home.split(cells("2", "1", "1", "1", "2", "85,600", "3,732,700", "3", "1", "1", "4",
				"1", "1", "5", "100%"), -1).length - 1);
		assertTrue(console.get("/melbedex/jsp/syspoint.jsp?" + console.lead("15").replace("HostPort=", "HostPort=x"))
				.contains("INVALID PORT NUMBER"));
	}

	@Test
	public void syspointOptionsChooseTheColumnsForTheSession() throws Exception {
		String options = console.get("/melbedex/servlet/SyspointOptions?configString=1*1*1*1*1*1*0*0*0*0*0*0*0*0*0*0");
		assertTrue(options, options.contains("name=\"link_alerts\" value=\"link_alerts\"\n checked"));
		assertTrue(options.contains("name=\"bytes_in\" value=\"bytes_in\"\n>"));
		assertTrue(options.contains("/melbedex/jsp/parentwinreload.jsp"));
		console.get("/melbedex/jsp/parentwinreload.jsp?link_alerts=link_alerts&tcp_sessions=tcp_sessions");
		String home = home();
		assertTrue(home, home.contains("Link Alerts</font></th><th><font size=2>TCP Sessions</font></th>\n</tr>"));
		assertFalse(home.contains("Stack Bytes In"));
		assertTrue(home.contains(":" + console.agentPort + "</font></td>\n" + cells("2", "5") + "\n</tr>"));
		assertTrue(home.contains("SyspointOptions?configString=0*1*0*0*0*0*0*0*0*0*0*0*0*0*1*0"));
	}

	@Test
	public void refreshOptionsRefreshTheHomePage() throws Exception {
		String show = console.get("/melbedex/servlet/ShowRealTimeOptions?Company=melbedex&ReportPrefix=SysPoint.4.");
		assertTrue(show, show.contains("name=AutoRefresh"));
		assertTrue(console.post("/melbedex/servlet/DoRealTimeOptions", "Company", "melbedex", "ReportPrefix",
				"SysPoint.4.", "AutoRefresh", "on", "Refresh", "5").contains("Invalid refresh interval"));
		console.post("/melbedex/servlet/DoRealTimeOptions", "Company", "melbedex", "ReportPrefix", "SysPoint.4.",
				"AutoRefresh", "on", "Refresh", "45");
		HttpRequest request = HttpRequest.newBuilder(URI.create(console.base + "/melbedex/jsp/syspoint.jsp?"
				+ console.lead("15"))).build();
		assertEquals("45", console.send(request).headers().firstValue("Refresh").orElse(null));
		assertTrue(home().contains("AutoRefresh: on"));
	}
}
