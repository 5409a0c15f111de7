/*
 * Drives the SNMP pages of the web application against the agent named in the class comment,
 * checking values of this machine and of the data file. mib() requests one view directly through
 * MibRoute. chosen() goes through the chooser form and the wait page's Refresh header. follow()
 * walks drill-down links from one view to the next, and value() reads one labelled cell. Each test
 * starts a new browser and logs on again; options saved through the Options servlets are read back
 * by later requests.
 */
package com.melbedex.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SNMP popup, against snmpd on 127.0.0.1:161 as .ci/run starts it: MIB-II of this
 * machine, and the private subtrees from stubs/snmp/data.txt.
 */
public class SnmpTest {

	/**
	 * Created once; the logon happens per test in logon().
	 */
	static Console console;

	@BeforeClass
	public static void start() throws Exception {
		console = new Console();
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

	String mib(String mib, String community) throws Exception {
		// The community goes into the query as given. The display switches are all off and Refresh
		// is empty.
		return console.get("/melbedex/servlet/MibRoute?Host=127.0.0.1&HostPort=" + console.agentPort
				+ "&host=127.0.0.1&Community=" + community
				+ "&Changes=off&Graphs=off&GraphsOnTop=off&AutoRefresh=off&Refresh=&MIB=" + mib);
	}

	/** The page a view's first link to DoHyperMib with this MIB leads to. */
	String follow(String page, String mib) throws Exception {
		// The href may be quoted or not, so the link runs to the next quote, space or >; only the
		// first match is followed.
		Matcher m = Pattern.compile("href=\"?(DoHyperMib\\?[^\" >]*MIB=" + mib + "[^\" >]*)").matcher(page);
		assertTrue(page, m.find());
		// The href carries &amp;, which is turned back into & before the request.
		return console.get("/melbedex/servlet/" + m.group(1).replace("&amp;", "&"));
	}

	/** The chooser's form posted to Snmp with these fields, and the view its wait page leads to. */
	HttpResponse<String> chosen(String... fields) throws Exception {
		// Five fixed name and value pairs first, then the caller's pairs.
		String[] all = new String[fields.length + 10];
		System.arraycopy(new String[] { "Host", "127.0.0.1", "HostPort", String.valueOf(console.agentPort), "Company",
				"melbedex", "host", "127.0.0.1", "community", "public" }, 0, all, 0, 10);
		System.arraycopy(fields, 0, all, 10, fields.length);
		// Sent through console.send as a form post, so the response and its headers are kept.
		HttpResponse<String> wait = console.send(HttpRequest.newBuilder(URI.create(console.base + "/melbedex/servlet/Snmp"))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(Console.form(all))).build());
		// The header holds a delay and url=path; everything after url= is taken as the path.
		// Optional.get throws when the header is missing, which fails the test.
		String url = wait.headers().firstValue("Refresh").get();
		// The view is requested at once, without waiting out the delay.
		return console.send(HttpRequest.newBuilder(URI.create(console.base + url.substring(url.indexOf("url=") + 4))).build());
	}

	/** The value cell after a label of a MIB-II view. */
	static String value(String page, String label) {
		// Matches the quoted label inside its bold tag, then lazily the first <small> cell after
		// it. DOTALL lets the match cross line breaks, so <b>Location</b>…<small>test-lab</small>
		// gives test-lab.
		Matcher m = Pattern.compile(Pattern.quote("<b>" + label + "<") + ".*?<small>([^<]*)</small>", Pattern.DOTALL).matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	@Test
	public void chooserPostsToSnmpWhichLeadsToTheSystemMibOfThisMachine() throws Exception {
		String chooser = console.get("/melbedex/jsp/snmp.jsp?" + console.lead("15"));
		assertTrue(chooser, chooser.contains("action=\"/melbedex/servlet/Snmp\""));
		assertTrue(chooser.contains("name=community") && chooser.contains("<option value=\"IBM2216\">"));
		String page = chosen("MIB", "System", "Refresh", "60").body();
		// snmpd.conf's location and contact, this machine's system and up time in ticks made readable
		assertEquals("test-lab", value(page, "Location"));
		assertEquals("tester@example.org", value(page, "Contact"));
		// The system description is expected to begin with the JVM's os.name.
		assertTrue(page, value(page, "Description").startsWith(System.getProperty("os.name")));
		// Optional "Ndays " then h:mm:ss and hundredths, as in 1days 0:00:00.00.
		assertTrue(page, value(page, "Up Time").matches("(\\d+days )?\\d+:\\d\\d:\\d\\d\\.\\d\\d"));
		// auto refresh chosen for a private MIB after another MIB's view
		mib("UDP", "public");
		HttpResponse<String> ibm = chosen("MIB", "IBM2216", "AutoRefresh", "on", "Refresh", "60");
		assertEquals("60", ibm.headers().firstValue("Refresh").orElse(null));
	}

	@Test
	public void everyPublicMibShowsThisMachinesValues() throws Exception {
		assertTrue(value(mib("IP", "public"), "Default TTL").matches("\\d+"));
		assertEquals("-1", value(mib("TCP", "public"), "Max Connections:"));
		assertTrue(value(mib("UDP", "public"), "In Datagrams").matches("[\\d,]+"));
		assertTrue(mib("Interface", "public").contains("<small>lo</small>"));
		assertTrue(mib("RouteTable", "public").contains("Route Table"));
		// a datagram to a closed port: this machine sends (and gets) a port unreachable
		DatagramSocket socket = new DatagramSocket();
		// Binding a socket gets a free port number; closing it leaves that port with no listener.
		int closed = socket.getLocalPort();
		socket.close();
		socket = new DatagramSocket();
		// One byte to the closed loopback port makes this machine send, and receive, a port
		// unreachable.
		socket.send(new DatagramPacket(new byte[1], 1, InetAddress.getLoopbackAddress(), closed));
		socket.close();
		// A short wait before the ICMP counters are read.
		Thread.sleep(100);
		String icmp = mib("ICMP", "public");
		assertFalse(icmp, value(icmp, "Dest. Unreachable Out").equals("0"));
		assertFalse(value(icmp, "Messages Out").equals("0"));
	}

	@Test
	public void everyPrivateMibShowsTheDataFile() throws Exception {
		// Each row names a MIB and two strings that its page must contain.
		String[][] shown = { { "CiscoCIP", "CIP-Slot4", "1days 0:00:00.00" }, { "TN3270Global", "2,000", "Disconnect" },
				{ "TN3270EConfig", "tn3270 admin", "Not In Service" }, { "TN3270EStatistics", "10.1.2.5", "4,194,304" },
				{ "TN3270ETCP", "TNLU0002", "IBM3278D4E" }, { "OSAExpress", "0E01", "05.1C" },
				{ "OSAPerformance", "1.2", "1,200" }, { "OSAEthernet", "00096B1A2B3D", "Disabled link failure" },
				{ "IBM2216", "ATM-MMF-LIC294", "No adapter currently inserted" } };
		for (int i = 0; i < shown.length; i++) {
			String page = mib(shown[i][0], "public");
			assertTrue(page, page.contains(shown[i][1]) && page.contains(shown[i][2]));
		}
	}

	@Test
	public void drillDownsShowTheRowsOfTheLinkedEntry() throws Exception {
		// Each page comes from the first matching link of the page before, so a missing link fails
		// inside follow.
		String daughter = follow(mib("CiscoCIP", "public"), "CiscoDaughter");
		assertTrue(daughter, daughter.contains("BusAndTag") && daughter.contains("1days 0:01:00.00"));
		String subchannel = follow(daughter, "CiscoSubchannel");
		assertTrue(subchannel, subchannel.contains("1040") && subchannel.contains("TRUE"));
		String pu = follow(mib("TN3270Global", "public"), "CiscoTN3270PU");
		// Only the linked entry's rows appear, not the rows of another entry.
		assertTrue(pu, pu.contains("10.1.1.2") && !pu.contains("10.1.2.1"));
		String lu = follow(pu, "CiscoTN3270LU");
		assertTrue(lu, lu.contains("10.1.1.21") && lu.contains("0:05:40.00") && lu.contains("TNLU3"));
		String map = follow(mib("TN3270EConfig", "public"), "SNAMap");
		assertTrue(map, map.contains("NETA.TSOA") && !map.contains("NETB.IMSB"));
		map = follow(mib("TN3270EStatistics", "public"), "SNAMap");
		assertTrue(map, map.contains("NETA.CICSA") && !map.contains("NETB.IMSB"));
	}

	@Test
	public void wrongCommunityGivesTheTimeoutErrorPage() throws Exception {
		// The agent does not answer the "private" community, so the request times out.
		String page = mib("System", "private");
		assertTrue(page, page.contains("SNMP Error: Request timed out"));
		assertTrue(page.contains("community are valid"));
	}

	@Test
	public void aMonitorPortOutOfRangeGivesTheInvalidPortPage() throws Exception {
		// HostPort 40000 is refused here, while the connection reports accept 40000 as a local
		// port.
		String page = console.get("/melbedex/servlet/MibRoute?Host=127.0.0.1&HostPort=40000&host=127.0.0.1"
				+ "&Community=public&Changes=off&Graphs=off&GraphsOnTop=off&MIB=System");
		assertTrue(page, page.contains("INVALID PORT NUMBER"));
	}

	@Test
	public void refreshOptionsAreSavedAndTheMibWindowReloads() throws Exception {
		String page = mib("UDP", "public");
		// The Options window URL is taken from the page's openOptionsWin call.
		Matcher m = Pattern.compile("openOptionsWin\\('([^']*)'").matcher(page);
		assertTrue(page, m.find());
		String options = console.get(m.group(1));
		assertTrue(options, options.contains("/melbedex/servlet/ShowInterOptions"));
		String show = console.get("/melbedex/servlet/ShowInterOptions?Company=melbedex&ReportPrefix=1.5");
		assertTrue(show, show.contains("/melbedex/servlet/DoInterOptions"));
		String bad = console.post("/melbedex/servlet/DoInterOptions", "Company", "melbedex", "ReportPrefix", "1.5",
				"AutoRefresh", "on", "Refresh", "10");
		// A 10-second refresh is refused; the 45 below is accepted.
		assertTrue(bad, bad.contains("INVALID REFRESH INTERVAL"));
		String done = console.post("/melbedex/servlet/DoInterOptions", "Company", "melbedex", "ReportPrefix", "1.5",
				"AutoRefresh", "on", "Refresh", "45");
		assertTrue(done, done.contains("/melbedex/servlet/MibWinReload"));
		assertTrue(console.get("/melbedex/servlet/MibWinReload").contains("opener.location.reload()"));
		// No Community in this query; the Refresh header of 45 comes from the options saved for
		// prefix 1.5.
		HttpResponse<String> reloaded = console.send(HttpRequest.newBuilder(URI.create(console.base
				+ "/melbedex/servlet/MibRoute?Host=127.0.0.1&HostPort=" + console.agentPort
				+ "&Changes=off&Graphs=off&GraphsOnTop=off&MIB=UDP")).GET().build());
		assertEquals("45", reloaded.headers().firstValue("Refresh").get());
		assertTrue(reloaded.body().contains("AutoRefresh: on"));
	}

	@Test
	public void routeTableRowsHaveACellUnderEveryHeading() throws Exception {
		String page = mib("RouteTable", "public");
		// Counts the heading cells, which must be eleven.
		int headings = page.split("<th ").length - 1;
		assertEquals(11, headings);
		// Rows run from the first <tr> after the mask heading link to the last </tr>. Each piece
		// of the split on </tr> is one row, whose <td count must equal the headings.
		String rows = page.substring(page.indexOf("<tr>", page.indexOf("routetable.htm#mask")), page.lastIndexOf("</tr>"));
		for (String row : rows.split("</tr>"))
			assertEquals(row, headings, row.split("<td").length - 1);
	}

	@Test
	public void theChoosersAutoRefreshIsTheViewsOption() throws Exception {
		HttpResponse<String> view = chosen("MIB", "RouteTable", "AutoRefresh", "on", "Refresh", "45");
		assertEquals("45", view.headers().firstValue("Refresh").orElse(null));
		assertTrue(view.body(), view.body().contains("AutoRefresh: on") && view.body().contains("Refresh: 45 seconds"));
		// The chooser's choice is saved under the SNMP.0. prefix, showing as a checked box and a
		// value of 45.
		String options = console.get("/melbedex/servlet/ShowInterOptions?Company=melbedex&ReportPrefix=SNMP.0.");
		assertTrue(options, options.contains("name=AutoRefresh \nchecked") && options.contains("value=\n45>"));
		// the Options window changes it for the view's reloads
		console.post("/melbedex/servlet/DoInterOptions", "Company", "melbedex", "ReportPrefix", "SNMP.0.");
		// The base is cut from the view's URI, so the same view path is requested again.
		assertTrue(console.get(view.uri().toString().substring(console.base.length())).contains("AutoRefresh: off"));
	}
}
