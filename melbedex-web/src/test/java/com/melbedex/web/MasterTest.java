/*
 * Checks the Master menu's pages for hosts, users, resources, monitoring and alerts, with each
 * test logged on afresh as admin. open reads a page with the menu's query added. submit posts a
 * form with the four hidden host fields ahead of the given ones. ticked picks checkbox values off
 * a fetched page, so a submit sends what a user's ticks would. Tests put their own rows straight
 * into the console's tables, each under addresses no other test uses, and then look for those
 * addresses.
 */
package com.melbedex.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Master menu: hosts, users, resources, monitoring and alerts, logged on as a Master user. */
public class MasterTest {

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
	public void logOnAsMaster() throws Exception {
		console.newBrowser();
		console.logon("admin", "admin1");
	}

	/** A page of the menu (GET with the menu's query). */
	static String open(String servlet) throws Exception {
		// A servlet name that carries its own query, such as AddMenu?ReportType=Host, gets the
		// lead joined with '&' instead of '?'.
		return console.get("/melbedex/servlet/" + servlet + (servlet.contains("?") ? "&" : "?") + console.lead("15"));
	}

	/** A form of the Master pages posted with its hidden host fields and the given ones. */
	static String submit(String servlet, String... fields) throws Exception {
		// Eight extra slots hold the four name and value pairs of the host fields. The given
		// fields must also come in name, value order so that every pair stays aligned.
		String[] all = new String[fields.length + 8];
		String[] host = { "Host", "127.0.0.1", "HostPort", String.valueOf(console.agentPort), "HostName", "TESTHOST",
				"Company", "melbedex" };
		System.arraycopy(host, 0, all, 0, 8);
		System.arraycopy(fields, 0, all, 8, fields.length);
		return console.post("/melbedex/servlet/" + servlet, all);
	}

	/** The form fields a user sends by ticking, in page order, the checkboxes of that name whose value has the text. */
	static String[] ticked(String page, String name, String having) {
		Vector v = new Vector();
		// The name and value may each be quoted or not, and the value is taken up to the next
		// quote or '>'. So value="OLD Z           " yields the value with its trailing blanks,
		// which is what a browser would post.
		Matcher m = Pattern.compile("name=\"?" + name + "\"?\\s+value=\"?([^\">]*)").matcher(page);
		while (m.find())
			if (m.group(1).contains(having)) {
				v.addElement(name);
				v.addElement(m.group(1));
			}
		return (String[]) v.toArray(new String[0]);
	}

	/**
	 * Concatenates two field arrays, a first, so pairs from several ticked calls or fixed fields
	 * post together.
	 */
	static String[] join(String[] a, String... b) {
		String[] r = new String[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	/**
	 * Adds a resources row with the same four packet sizes that addResources posts. The caller
	 * chooses the address, the name and the last three values.
	 */
	static void resource(String address, String name, String monitored, String threshold, String avail) {
		console.data.table("resources").addElement(
				new String[] { address, name, "60", "256", "512", "1024", "2048", monitored, threshold, avail });
	}

	@Test
	public void masterMenuOffersEveryFunctionAndPmGetsNone() throws Exception {
		String menu = open("SelectMaster");
		for (String link : new String[] { "StartMonitor", "StopMonitor", "ReviewMonitor", "AddUser", "DeleteUser",
				"ViewUser", "ViewHosts", "ViewResources", "PerformanceAlert", "AddMenu", "DeleteHost", "DeleteResource" })
			assertTrue(link, menu.contains("href=" + link + "?"));
		console.newBrowser();
		// A PM user's home page carries Access=2 and no link to the Master menu.
		String pm = console.logon("perf", "perf1");
		assertTrue(pm, pm.contains("Access=2&"));
		assertFalse(pm.contains("SelectMaster"));
	}

	@Test
	public void addHosts() throws Exception {
		assertTrue(open("AddMenu?ReportType=Host").contains("/melbedex/servlet/AddHost"));
		assertTrue(submit("AddHost", "Name", "MVSC", "Address", "10.3.3.1", "Port", "5050")
				.contains("Host definition added successfully."));
		// A name in lower case with a blank is accepted.
		assertTrue(submit("AddHost", "Name", "mvs d", "Address", "10.3.3.2", "Port", "6000")
				.contains("Host definition added successfully."));
		String view = open("ViewHosts");
		assertTrue(view, view.contains("MVSC") && view.contains("10.3.3.1") && view.contains("mvs d"));
		assertTrue(view.contains("6000"));
		// The refusals are an empty name, an address octet of 300, a name differing only in case
		// from MVSC, and the address and port already used by "mvs d".
		assertTrue(submit("AddHost", "Name", "", "Address", "10.3.3.5", "Port", "5050").contains("Invalid host name"));
		assertTrue(submit("AddHost", "Name", "MVSE", "Address", "10.3.300.5", "Port", "5050")
				.contains("Invalid address field"));
		assertTrue(submit("AddHost", "Name", "mvsc", "Address", "10.3.3.5", "Port", "5050").contains("Duplicate host name"));
		assertTrue(submit("AddHost", "Name", "MVSF", "Address", "10.3.3.2", "Port", "6000")
				.contains("Duplicate host address and port number"));
	}

	@Test
	public void viewHosts() throws Exception {
		String view = open("ViewHosts");
		assertTrue(view, view.matches("(?s).*MVSA.*127\\.0\\.0\\.1.*5050.*MVSB.*127\\.0\\.0\\.1.*5051.*"));
	}

	@Test
	public void deleteHostsInThePageOrder() throws Exception {
		// "OLD Z" lists before "OLDB" on the page but after it in the host list, blanks dropped
		console.data.table("hosts").addElement(new String[] { "10.4.4.1", "5050", "OLD Z" });
		console.data.table("hosts").addElement(new String[] { "10.4.4.2", "5050", "OLDB" });
		// Both new hosts are ticked, in the order the delete page lists them.
		String[] both = ticked(open("DeleteHost"), "Resources", "OLD");
		// The posted value is the padded name as the page shows it, not the "OLD Z" stored in the
		// table.
		assertEquals("OLD Z           ", both[1]);
		// Two ticks give four entries: a name and a value each.
		assertEquals(4, both.length);
		assertTrue(submit("DoDeleteHost", both).contains("Host(s) deleted successfully."));
		String view = open("ViewHosts");
		assertFalse(view, view.contains("10.4.4."));
		assertTrue(view.contains("MVSA"));
		// Posting with no ticked host is refused.
		assertTrue(submit("DoDeleteHost").contains("No hosts selected"));
	}

	@Test
	public void addUsersWhoThenLogOnWithTheAccessOfTheirList() throws Exception {
		assertTrue(open("AddUser").contains("/melbedex/servlet/DoAddUser"));
		// The user ID and password are matched without regard to case, as the later logons show.
		// Authority 1 logs on with Access=15 and Authority 3 with Access=4. The duplicate check
		// also ignores case, so "newoper" clashes with "NEWOPER".
		assertTrue(submit("DoAddUser", "Authority", "1", "Userid", "newmast", "Password1", "pw1", "Password2", "pw1")
				.contains("User ID / password added successfully."));
		assertTrue(submit("DoAddUser", "Authority", "3", "Userid", "NEWOPER", "Password1", "PW3", "Password2", "PW3")
				.contains("User ID / password added successfully."));
		assertTrue(submit("DoAddUser", "Authority", "1", "Userid", "X1", "Password1", "A", "Password2", "B")
				.contains("Passwords do not match"));
		assertTrue(submit("DoAddUser", "Authority", "1", "Userid", "", "Password1", "A", "Password2", "A")
				.contains("Invalid user ID"));
		assertTrue(submit("DoAddUser", "Authority", "3", "Userid", "newoper", "Password1", "A", "Password2", "A")
				.contains("Duplicate userid"));
		console.newBrowser();
		assertTrue(console.logon("NEWMAST", "PW1").contains("Access=15&"));
		console.newBrowser();
		assertTrue(console.logon("newoper", "pw3").contains("Access=4&"));
	}

	@Test
	public void viewUsersByList() throws Exception {
		String view = open("ViewUser");
		// The view lists the headings Master, OM and PM, then the users in upper case, and never
		// shows a password such as ADMIN1.
		assertTrue(view, view.matches("(?s).*Master.*OM.*PM.*ADMIN.*MASTER2.*OPER.*OPER2.*PERF.*PERF2.*"));
		assertFalse(view.contains("ADMIN1"));
	}

	@Test
	public void deletedUsersCannotLogOn() throws Exception {
		// A users row holds the list number, the ID and the password. The delete page offers GONE1
		// under MasterUserIDs and GONE2 under PMUserIDs.
		console.data.table("users").addElement(new String[] { "1", "GONE1", "PW1" });
		console.data.table("users").addElement(new String[] { "2", "GONE2", "PW2" });
		String page = open("DeleteUser");
		String[] fields = join(ticked(page, "MasterUserIDs", "GONE"), ticked(page, "PMUserIDs", "GONE"));
		assertEquals(4, fields.length);
		assertTrue(submit("DoDeleteUser", fields).contains("UserIDs deleted successfully."));
		assertFalse(open("ViewUser").contains("GONE"));
		console.newBrowser();
		assertTrue(console.logon("gone1", "pw1").contains("INVALID LOGON"));
		assertTrue(console.logon("gone2", "pw2").contains("INVALID LOGON"));
		// The failed logons above leave no Master session, so admin logs on again before the empty
		// delete.
		console.newBrowser();
		console.logon("admin", "admin1");
		assertTrue(submit("DoDeleteUser").contains("NO 'User ID' FIELD ENTERED"));
	}

	@Test
	public void addResources() throws Exception {
		assertTrue(open("AddMenu?ReportType=Resource").contains("/melbedex/servlet/AddResource"));
		String[] packets = { "Frequency", "30", "Packet1", "256", "Packet2", "512", "Packet3", "1024", "Packet4", "2048" };
		// Both resources use the same frequency and packet sizes; only the name and address
		// differ.
		assertTrue(submit("AddResource", join(packets, "Name", "FILESRV", "Address", "10.5.5.1"))
				.contains("Resource definition added successfully."));
		assertTrue(submit("AddResource", join(packets, "Name", "PRINTSRV", "Address", "10.5.5.2"))
				.contains("Resource definition added successfully."));
		String view = open("ViewResources");
		assertTrue(view, view.matches("(?s).*FILESRV.*10\\.5\\.5\\.1.*30.*256.*512.*1024.*2048.*PRINTSRV.*10\\.5\\.5\\.2.*"));
		// A new resource is not monitored yet, so StartMonitor offers it.
		assertTrue(open("StartMonitor").contains("10.5.5.2"));
		assertTrue(submit("AddResource", join(packets, "Name", "", "Address", "10.5.5.3")).contains("Invalid server name"));
		assertTrue(submit("AddResource", join(packets, "Name", "BAD", "Address", "10.5.5"))
				.contains("Invalid address field"));
	}

	@Test
	public void viewResources() throws Exception {
		String view = open("ViewResources");
		// The seeded resources appear in name order: DBSRV1, MAILSRV, WEBSRV1.
		assertTrue(view, view.matches("(?s).*DBSRV1.*10\\.1\\.1\\.11.*120.*MAILSRV.*10\\.1\\.1\\.12.*WEBSRV1.*10\\.1\\.1\\.10.*"));
	}

	@Test
	public void deleteResourcesStopsTheirMonitoring() throws Exception {
		resource("10.6.6.1", "TAPESRV", "no", "0", "0");
		resource("10.6.6.2", "LOGSRV", "yes", "0", "0");
		String page = open("DeleteResource");
		String[] fields = join(ticked(page, "Resources", "10.6.6."), ticked(page, "MonResources", "10.6.6."));
		// The second tick posted is the monitored resource's address.
		assertEquals("10.6.6.2", fields[3]);
		assertTrue(submit("DoDeleteResource", fields).contains("Resources deleted successfully."));
		assertFalse(open("ViewResources").contains("10.6.6."));
		// Deleting a monitored resource also takes it off ReviewMonitor.
		assertFalse(open("ReviewMonitor").contains("10.6.6."));
		assertTrue(submit("DoDeleteResource").contains("NO RESOURCE CHOSEN"));
	}

	@Test
	public void startMonitoring() throws Exception {
		resource("10.7.7.1", "APPSRV1", "no", "0", "0");
		resource("10.7.7.2", "APPSRV2", "no", "0", "0");
		String page = open("StartMonitor");
		assertFalse(page, page.contains("10.1.1.10"));
		String[] fields = ticked(page, "Resources", "10.7.7.");
		assertEquals(4, fields.length);
		assertTrue(submit("DoStartMonitor", fields).contains("Monitoring started successfully"));
		String review = open("ReviewMonitor");
		assertTrue(review, review.contains("APPSRV1") && review.contains("APPSRV2"));
		assertTrue(submit("DoStartMonitor").contains("No resources selected"));
	}

	@Test
	public void startMonitoringAGoneResourceNamesItsAddress() throws Exception {
		resource("10.7.8.1", "GONESRV", "no", "0", "0");
		String[] fields = ticked(open("StartMonitor"), "Resources", "10.7.8.1");
		// The row is removed after the page was read, so the submit names a resource that is no
		// longer in the table.
		console.data.table("resources").removeElementAt(console.data.table("resources").size() - 1);
		String page = submit("DoStartMonitor", fields);
		assertTrue(page, page.contains("Error starting monitoring") && page.contains("10.7.8.1"));
	}

	@Test
	public void stopMonitoring() throws Exception {
		resource("10.8.8.1", "OLDSRV1", "yes", "0", "0");
		// The second resource has its threshold and availability values set; stopping still takes
		// both.
		resource("10.8.8.2", "OLDSRV2", "yes", "300", "1");
		String[] fields = ticked(open("StopMonitor"), "Resources", "10.8.8.");
		assertEquals(4, fields.length);
		assertTrue(submit("DoStopMonitor", fields).contains("Monitoring stopped."));
		assertFalse(open("ReviewMonitor").contains("10.8.8."));
		// Stopping monitoring leaves the resource's definition in place.
		assertTrue(open("ViewResources").contains("OLDSRV2"));
		assertTrue(submit("DoStopMonitor").contains("No resources selected"));
		// Without a logon in the new browser, the page refuses for lack of a user ID and lists no
		// resources.
		console.newBrowser();
		String page = open("StopMonitor");
		assertTrue(page, page.contains("NO USER ID FOUND FOR REQUEST") && !page.contains("No resources being monitored"));
	}

	@Test
	public void reviewMonitoringShowsNamesAndAlerts() throws Exception {
		String review = open("ReviewMonitor");
		// Each row shows the address, name, performance alert, threshold and availability alert,
		// in that order.
		assertTrue(review, review.matches("(?s).*10\\.1\\.1\\.10.*WEBSRV1.*off.*>0<.*off.*10\\.1\\.1\\.11.*DBSRV1.*on.*300.*on.*"));
	}

	@Test
	public void setAndClearAlerts() throws Exception {
		resource("10.9.9.1", "ALERT1", "yes", "0", "0");
		resource("10.9.9.2", "ALERT2", "yes", "0", "0");
		String[] both = ticked(open("PerformanceAlert"), "Resources", "10.9.9.");
		assertEquals(4, both.length);
		assertTrue(submit("DoPerformanceAlert", join(both, "Alert", "Start", "Type", "Performance", "Threshold", "400"))
				.contains("Action successfully completed: Alert Start for Performance."));
		// Starting the availability alert with 250 leaves the threshold at the 400 set by the
		// performance start, as the review shows.
		assertTrue(submit("DoPerformanceAlert", join(both, "Alert", "Start", "Type", "Availabiliy", "Threshold", "250"))
				.contains("Action successfully completed"));
		assertTrue(open("ReviewMonitor").matches("(?s).*ALERT1.*on.*400.*on.*ALERT2.*on.*400.*on.*"));
		submit("DoPerformanceAlert", join(both, "Alert", "Stop", "Type", "Performance", "Threshold", "250"));
		submit("DoPerformanceAlert", "Resources", "10.9.9.2", "Alert", "Stop", "Type", "Availabiliy");
		String review = open("ReviewMonitor");
		assertTrue(review, review.matches("(?s).*ALERT1.*off.*>0<.*on.*ALERT2.*off.*>0<.*off.*"));
		// A threshold of 0 and a negative threshold are both refused.
		assertTrue(submit("DoPerformanceAlert", join(both, "Alert", "Start", "Type", "Performance", "Threshold", "0"))
				.contains("Invalid threshold"));
		assertTrue(submit("DoPerformanceAlert", join(both, "Alert", "Start", "Type", "Performance", "Threshold", "-250"))
				.contains("Invalid threshold"));
		assertTrue(submit("DoPerformanceAlert", "Alert", "Stop", "Type", "Performance").contains("No resources selected"));
	}
}
