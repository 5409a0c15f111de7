/*
 * Checks logging on and off against the console's user lists and its saf setting. Before each
 * test, the saf table's first row is set back to '0' and a new browser is taken. This matters
 * because one test sets it to '1' and JUnit does not fix the order of tests. The Access value in
 * the home page's links, and the menu links it offers, show which list a user matched.
 */
package com.melbedex.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Log on and log off, with the rules they rest on. */
public class LogonTest {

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
	public void localLists() {
		console.data.table("saf").setElementAt(new String[] { "0" }, 0);
		console.newBrowser();
	}

	@Test
	public void masterLogsOnToTheHomePageWithTheMasterMenu() throws Exception {
		String home = console.logon("admin", "admin1");
		assertTrue(home, home.contains("Host IP: TESTHOST 127.0.0.1"));
		assertTrue(home.contains("Access=15"));
		assertTrue(home.contains("servlet/SelectMaster"));
	}

	@Test
	public void eachListGivesItsOwnAccessLevel() throws Exception {
		String om = console.logon("oper2", "oper22");
		// OM users get Access=4 and the command menu, with neither the Master nor the history
		// menu. PM users, checked below, get Access=2 and history reports but no commands.
		assertTrue(om, om.contains("Access=4&"));
		assertTrue(om.contains("servlet/SelectCommand"));
		assertFalse(om.contains("servlet/SelectMaster"));
		assertFalse(om.contains("servlet/SelectHistoryReports"));
		// A second logon within the same test starts from a new browser, as each test does before
		// its first.
		console.newBrowser();
		String pm = console.logon("PERF", "PERF1");
		assertTrue(pm, pm.contains("Access=2&"));
		assertTrue(pm.contains("servlet/SelectHistoryReports"));
		assertFalse(pm.contains("servlet/SelectCommand"));
	}

	@Test
	public void wrongPasswordAndEmptyFieldsAreRefused() throws Exception {
		// A wrong password and an empty password are refused with different messages.
		assertTrue(console.logon("admin", "oper1").contains("INVALID LOGON"));
		assertTrue(console.logon("admin", "").contains("REQUIRED"));
		// an empty host is not taken for this machine
		assertTrue(console.post("/melbedex/servlet/Logon", "UserID", "admin", "Password", "admin1", "Host", "",
				"HostPort", String.valueOf(console.agentPort), "HostName", "", "Company", "melbedex").contains("REQUIRED"));
	}

	@Test
	public void unknownHostAddressIsRefused() throws Exception {
		// The .invalid domain never resolves, so the host cannot be reached.
		String page = console.post("/melbedex/servlet/Logon", "UserID", "admin", "Password", "admin1",
				"Host", "no-such-host.invalid", "HostPort", "5050", "Company", "melbedex");
		assertTrue(page, page.contains("cannot be accessed"));
	}

	@Test
	public void safOptionLetsTheHostVerifyAndSetTheAccess() throws Exception {
		console.data.table("saf").setElementAt(new String[] { "1" }, 0);
		// With saf on, oper gets Access=1 here.
		String om = console.logon("oper", "oper1");
		assertTrue(om, om.contains("Access=1&"));
		console.newBrowser();
		// in the local lists but not known to SAF
		assertTrue(console.logon("perf2", "perf22").contains("INVALID LOGON"));
	}

	@Test
	public void logOffRemovesTheProfileAndGoesBackToTheLogonPage() throws Exception {
		console.logon("admin", "admin1");
		// Logging on adds a profiles row whose second field holds ADMIN%. The table's own text is
		// the failure message.
		assertTrue(console.data.table("profiles").toString(), profiles().contains("ADMIN%"));
		// WinHome sends the browser back to /logon.htm, and after that the ADMIN% row is gone.
		String page = console.get("/melbedex/servlet/WinHome?" + console.lead("15"));
		assertTrue(page, page.contains("window.location=\"/logon.htm\""));
		assertFalse(profiles(), profiles().contains("ADMIN%"));
		assertTrue(console.get("/logon.htm").contains("/melbedex/servlet/Logon"));
	}

	/**
	 * Builds one line per profiles row from its second field. Every row has to be a String array,
	 * or the cast fails.
	 */
	static String profiles() {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < console.data.table("profiles").size(); i++)
			b.append(((String[]) console.data.table("profiles").elementAt(i))[1]).append('\n');
		return b.toString();
	}
}
