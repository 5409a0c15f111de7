/*
 * Posts the Commands menu forms and the reports' client actions to the web app and checks the
 * command text it shows from the host agent. One console logged on once as admin serves every
 * test, so changes a command makes on the agent's data last for the rest of the run. Some tests
 * rely on that within themselves: a connection is dropped and then must be missing from the next
 * listing, a node is made inactive and then displayed, and an owner row is added to the data and
 * then listed. Blank required fields are checked to give the servlet's error text instead of
 * command output.
 */
package com.melbedex.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Commands menu and the client actions of the reports, against the stand-in. */
public class CommandsTest {

	static Console console;

	@BeforeClass
	public static void start() throws Exception {
		console = new Console();
		// The session made by this logon is reused by every request in the class.
		console.logon("admin", "admin1");
	}

	@AfterClass
	public static void stop() throws Exception {
		console.stop();
	}

	/** A command form's post: the hidden fields the menu pages write, then the form's own. */
	static String command(String servlet, String... fields) throws Exception {
		// Ten slots hold the five hidden name and value pairs, and the form's own pairs follow
		// them.
		String[] all = new String[fields.length + 10];
		String[] hidden = { "Host", "127.0.0.1", "PortName", "" + console.agentPort, "HostName", "TESTHOST", "Access",
				"15", "Company", "melbedex" };
		System.arraycopy(hidden, 0, all, 0, 10);
		System.arraycopy(fields, 0, all, 10, fields.length);
		return console.post("/melbedex/servlet/" + servlet, all);
	}

	/**
	 * The menu's command name gets the " - from the list" suffix the form sends.
	 */
	static String netstat(String cmdName, String field, String value) throws Exception {
		// a servlet reads the first value of a field
		return command("DoSocket", "CmdName", cmdName + " - from the list", field, value, "ArpAddress", "", "DropID", "",
				"AddressSpace", "");
	}

	@Test
	public void netstatListsConnectionsByStackAndTheArpCacheAndDropsAConnection() throws Exception {
		// An empty DropID lists connections without dropping any.
		String all = netstat("NetStat AllConn", "DropID", "");
		assertTrue(all, all.contains("<BR>EZZ2587I FTPD1    00000023 127.0.0.1..21          10.1.1.22..1041        TIMEWAIT"));
		// AddressSpace limits the list to one stack, so the TIMEWAIT connection of FTPD1 must be
		// missing.
		String tcp = netstat("NetStat TCP", "AddressSpace", "TCPIP");
		assertTrue(tcp, tcp.contains("EZZ2587I TN3270A  00000012 127.0.0.1..23          10.1.1.20..1025        ESTABLSH"));
		assertFalse(tcp.contains("TIMEWAIT"));
		tcp = netstat("NetStat TCP", "AddressSpace", "FTPD1");
		assertTrue(tcp, tcp.contains("EZZ2587I FTPD1    00000021 0.0.0.0..21") && !tcp.contains("TN3270A"));
		String arp = netstat("NetStat Arp", "ArpAddress", "10.1.1.21");
		assertTrue(arp, arp.contains("EZZ2851I LINK: ETH1             ETHERNET: 00096B1A2B21"));
		assertFalse(arp.contains("00096B1A2B20"));
		// The drop is checked by listing again, which depends on the drop just before.
		assertTrue(netstat("NetStat Drop", "DropID", "22").contains("EZZ2340I CONNECTION 00000022 DROPPED"));
		assertFalse(netstat("NetStat AllConn", "DropID", "").contains("00000022"));
		// An empty ArpAddress gives the servlet's error instead of a command.
		assertTrue(netstat("NetStat Arp", "ArpAddress", "").contains("No address field"));
		// the home addresses of the devices and links, flagged as the link view flags them
		String home = netstat("NetStat Home", "DropID", "");
		assertTrue(home, home.contains("<BR>EZZ2702I 10.1.1.5         ETH1             P<BR>"
				+ "EZZ2702I 127.0.0.1        LOOPBACK         <BR>"));
	}

	@Test
	public void traceRouteGoesThroughTheGatewayOfTheRouteUpToTheMaximumHops() throws Exception {
		// With Attempts 2 each hop shows two timings, and MaxTTL 8 is more than the two hops the
		// route needs.
		String page = command("DoTraceRte", "CmdName", "TraceRte - Change defaults", "TRAddress", "10.2.0.5", "MaxTTL",
				"8", "Attempts", "2", "StartingPort", "4096", "SecsToWait", "5");
		assertTrue(page, page.contains("<BR>  1  10.1.1.254  2 ms  2 ms<BR>  2  10.2.0.5  12 ms  12 ms"));
		// MaxTTL 1 stops at the gateway; the default attempts show three timings, and the 12 ms
		// second hop is missing.
		page = command("DoTraceRte", "CmdName", "TraceRte - Use defaults", "TRAddress", "10.2.0.5", "MaxTTL", "1");
		assertTrue(page, page.contains("  1  10.1.1.254  2 ms  2 ms  2 ms") && !page.contains("12 ms"));
		assertTrue(command("DoTraceRte", "CmdName", "TraceRte - Use defaults", "TRAddress", "", "MaxTTL", "8")
				.contains("No address field"));
	}

	@Test
	public void pingSendsItsCountAndTheHostAnswersOrTimesOut() throws Exception {
		String page = command("DoPing", "CmdName", "Ping - Change defaults", "PingAddress", "10.1.1.21", "BytesToSend",
				"256", "TimesToSend", "2", "Timeout", "10");
		assertTrue(page, page.contains("Pinging host CLIENT2.EXAMPLE.COM (10.1.1.21)"));
		assertTrue(page.contains("PING: Ping #2 response took 0.006 seconds. Successes so far 2."));
		assertTrue(command("DoPing", "CmdName", "Ping - Use defaults", "PingAddress", "10.1.1.22")
				.contains("PING: Ping #1 timed out"));
		// A count that is not a number fails the command, and the error text repeats the
		// parameters as sent.
		page = command("DoPing", "CmdName", "Ping - Change defaults", "PingAddress", "10.1.1.21", "BytesToSend", "256",
				"TimesToSend", "two", "Timeout", "10");
		assertTrue(page, page.contains("Error doing command: Ping 10.1.1.21 ( Length 256 Count two Timeout 10"));
	}

	@Test
	public void vtamDisplaysANodeAndVaryChangesItsStatus() throws Exception {
		String page = command("DoVtam", "CmdName", "D Net - Display resource", "Nodename", "TN3270A");
		assertTrue(page, page.contains("IST075I NAME = TN3270A, TYPE = APPL<br>IST486I STATUS= ACTIV"));
		assertTrue(page.contains("IST171I ACTIVE SESSIONS = 0000000002"));
		// The display that follows uses the Standalone field and must show LU0001 inactive after
		// this vary.
		page = command("DoVtam", "CmdName", "V Net,Inact - Inactivate resource", "Nodename", "LU0001");
		assertTrue(page, page.contains("IST105I LU0001 NODE NOW INACTIVE"));
		assertTrue(command("DoVtam", "Standalone", "d net,id=lu0001").contains("IST486I STATUS= INACT"));
		assertTrue(command("DoVtam", "CmdName", "D Net - Display resource", "Nodename", "").contains("No nodename field"));
	}

	@Test
	public void storageShowsTheCsmPoolsItsOwnersAndTheVtamBuffers() throws Exception {
		String page = command("DoVtam", "StorageCmd", "D Net,CSM - Display CSM allocations/max used");
		assertTrue(page, page.contains("IVT5534I TOTAL  ECSA                   376K      1128K      1504K"));
		assertTrue(page.contains("IVT5539I ECSA MAXIMUM = 102400K  ECSA CURRENT = 1504K"));
		// A row added straight to the shared data must show up in the next owner listing.
		console.data.table("csm-owners").addElement(new String[] { "0003", "TCPIP@2", "4K", "ECSA", "8" });
		page = command("DoVtam", "StorageCmd", "D Net,CSM,OwnerID=All - Display CSM usage for all owners");
		assertTrue(page, page.contains("IVT5556I TOTAL FOR OWNERID 0002 = 632K<br>IVT5557I OWNERID = 0002  JOBNAME = TCPIP"));
		assertTrue(page, page.contains("IVT5557I OWNERID = 0003  JOBNAME = TCPIP@2"));
		page = command("DoVtam", "StorageCmd", "D Net,Bfruse - Display VTAM buffer pools");
		assertTrue(page, page.contains("IST356I TIBUF     440    128    101    160     59      2 10/20       32"));
		// An empty command is answered with the servlet's message, not sent on.
		assertTrue(command("DoVtam", "StorageCmd", "").contains("No command entered"));
	}

	static String omproute(String cmdName, String parm) throws Exception {
		// Every call sends the same stack and link state fields; only the command name and its
		// parameter change.
		return command("DoMvs", "CmdName", cmdName, "CmdParm", parm, "TCPJobname", "TCPIP", "DTCPIP", "Yes",
				"LinkState", "1", "LsID", "10.1.1.1", "adRouter", "10.1.1.1", "Area", "0.0.0.0");
	}

	@Test
	public void ospfRipAndTheRouteTableAnswerForTheirParameters() throws Exception {
		String page = omproute("OMPROUTE,OSPF,INTERFACE,NAME=", "ETH1");
		assertTrue(page, page.contains("EZZ7850I INTERFACE DETAILS<br>INTERFACE ADDRESS:      10.1.1.5"));
		assertTrue(page.contains("# ADJACENCIES:          1"));
		page = omproute("OMPROUTE,OSPF,LSA,LSTYPE", "");
		assertTrue(page, page.contains("LS SEQUENCE NO:         8000002C"));
		assertTrue(omproute("OMPROUTE,RIP,INTERFACE,NAME=", "ETH3").contains("RECEIVE:                RIP1"));
		page = omproute("OMPROUTE,RTTABLE,DEST=", "10.2.3.4");
		assertTrue(page, page.contains("DESTINATION:            10.2.0.0<br>MASK:                   255.255.0.0"));
		// No command name at all gives the servlet's message.
		assertTrue(omproute("", "").contains("No command entered"));
	}

	@Test
	public void clientActionsDropTraceAndPingAClient() throws Exception {
		// Two %s slots: the servlet name, then the action's own query after the shared lead.
		String lead = "/melbedex/servlet/%s?" + console.lead("15") + "&%s";
		String page = console.get(String.format(lead, "ClientDrop", "ConnectID=32"));
		assertTrue(page, page.contains("EZZ2340I CONNECTION 00000032 DROPPED"));
		// The drop through the client action must also remove the connection from the list the
		// menu shows.
		assertFalse(netstat("NetStat Conn", "DropID", "").contains("00000032"));
		page = console.get(String.format(lead, "ClientRoute", "Address=10.1.1.20"));
		assertTrue(page, page.contains("<BR>  1  CLIENT1.EXAMPLE.COM (10.1.1.20)  4 ms  4 ms  4 ms"));
		page = console.get(String.format(lead, "ClientPing", "Address=10.1.1.20"));
		assertTrue(page, page.contains("PING: Ping #1 response took 0.004 seconds."));
		// The loopback address is refused as a client for the route action.
		assertTrue(console.get(String.format(lead, "ClientRoute", "Address=127.0.0.1")).contains("INVALID ADDRESS CHOSEN"));
	}
}
