/*
 * Checks that report options posted to the Options servlets are saved as a profile row on the host
 * and change what the report pages send afterwards. One Console is shared by the whole class.
 * Before any test, the hosts table is cut down to its first row. Each test then starts a new
 * browser and logs on as admin. Tests read the saved row straight from the console's profiles
 * table with profile(). They reach each next page by following links or hidden fields of the HTML
 * just returned, so every step depends on the markup of the page before it.
 */
package com.melbedex.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Report options: saved in the user's profile on the host, then used by the report; Cancel. */
public class OptionsTest {

	/**
	 * Created once for the class, and every test and helper here goes through it, so changes to
	 * its data tables persist from one test to the next.
	 */
	static Console console;

	@BeforeClass
	public static void start() throws Exception {
		console = new Console();
		// Runs before any test so that saving options writes to a single host.
		onlyTheTestHost(console);
	}

	@AfterClass
	public static void stop() throws Exception {
		console.stop();
	}

	@Before
	public void logon() throws Exception {
		// A fresh browser per test keeps one test's session out of the next; the history test
		// calls this method itself to start a second session partway through.
		console.newBrowser();
		console.logon("admin", "admin1");
	}

	/** Options are saved on each host of the list: keep the list to the hosts the test started. */
	static void onlyTheTestHost(Console console) {
		// Deletes from the end down to index 1, so only the first row is kept; an empty or one-row
		// table is left as it is.
		Vector hosts = console.data.table("hosts");
		for (int i = hosts.size() - 1; i > 0; i--)
			hosts.removeElementAt(i);
	}

	/**
	 * Linear search of the profiles table, whose rows are String arrays of key then value. It
	 * returns the value of the first row whose key matches, or null when none does, which is how
	 * the Cancel test shows nothing was saved.
	 */
	static String profile(Console console, String key) {
		Vector v = console.data.table("profiles");
		for (int i = 0; i < v.size(); i++)
			if (((String[]) v.elementAt(i))[0].equals(key))
				return ((String[]) v.elementAt(i))[1];
		return null;
	}

	/**
	 * Unlike console.get, this returns the whole response, so tests can read the Refresh header as
	 * well as the body.
	 */
	static HttpResponse<String> page(String path) throws Exception {
		return console.send(HttpRequest.newBuilder(URI.create(console.base + path)).GET().build());
	}

	@Test
	public void refreshSavedFromAReportIsUsedByTheReport() throws Exception {
		String report = "/melbedex/servlet/RealTimeSelectGraph?" + console.lead("15") + "&Resource=10.1.1.10";
		String menu = page(report).body();
		// The report's menu must link to the Options window with the 4.0. prefix, whose saved
		// options the rest of this test sets.
		assertTrue(menu, menu.contains("openOptionsWin('/melbedex/servlet/Options?&report=RealTime&base=yes&ReportPrefix=4.0."));
		assertTrue(menu.contains("AutoRefresh: off"));
		String options = console.get("/melbedex/servlet/Options?&report=RealTime&base=yes&ReportPrefix=4.0.&hide=no&Company=melbedex&change=yes&dataFilter=no&servlet=ShowRealTimeOptions");
		assertTrue(options, options.contains("action=\"/melbedex/servlet/ShowRealTimeOptions\""));
		String form = console.get("/melbedex/servlet/ShowRealTimeOptions?Company=melbedex&ReportPrefix=4.0.&dataFilter=no");
		assertTrue(form, form.contains("DoRealTimeOptions") && form.contains("name=Refresh"));

		// saveasdefault.x and .y are the click coordinates a browser sends for an image submit
		// button of that name, so this post acts as a click on that button.
		String done = console.post("/melbedex/servlet/DoRealTimeOptions", "Company", "melbedex", "ReportPrefix", "4.0.",
				"AutoRefresh", "on", "Refresh", "60", "saveasdefault.x", "5", "saveasdefault.y", "5");
		assertTrue(done, done.contains("Base Options Set") && done.contains("/melbedex/servlet/WinReload"));
		// The key joins the user name in upper case with the report prefix. The value lists each
		// option as name=value ended by %, and the two address filters, which were not posted, are
		// saved as off.
		assertEquals("AutoRefresh=on%RefreshTime=60%WantLoopback=off%WantUDP=off%", profile(console, "ADMIN.4.0.Options"));

		HttpResponse<String> shown = page(report);
		// The saved 60 seconds now comes back as the report's Refresh header.
		assertEquals("60", shown.headers().firstValue("Refresh").orElse(null));
		assertTrue(shown.body().contains("AutoRefresh: on") && shown.body().contains("Refresh: 60 seconds"));
		form = console.get("/melbedex/servlet/ShowRealTimeOptions?Company=melbedex&ReportPrefix=4.0.");
		assertTrue(form, form.contains("name=AutoRefresh \nchecked") && form.contains("60\">"));

		// out of range: the code's own error, and the saved options stay
		done = console.post("/melbedex/servlet/DoRealTimeOptions", "Company", "melbedex", "ReportPrefix", "4.0.",
				"AutoRefresh", "on", "Refresh", "10");
		// A 10-second interval is refused, and the next line shows the header still carries the 60
		// saved earlier.
		assertTrue(done, done.contains("Invalid refresh interval"));
		assertEquals("60", page(report).headers().firstValue("Refresh").orElse(null));
	}

	@Test
	public void historyDataFiltersAreSavedAndReadBackInANewSession() throws Exception {
		String report = console.get("/melbedex/servlet/BaseRoute?" + console.lead("15") + "&ReportName=TopClients&ReportType=Report");
		assertTrue(report, report.contains("Options?base=yes&ReportPrefix=3.0.&report=History&hide=no&change=yes&&dataFilter=yes"));
		String form = console.get("/melbedex/servlet/ShowRealTimeOptions?Company=melbedex&ReportPrefix=3.0.&dataFilter=yes");
		assertTrue(form, form.contains("name=WantLoopback") && form.contains("name=WantUDP"));
		assertFalse(form.contains("name=Refresh"));
		console.post("/melbedex/servlet/DoRealTimeOptions", "Company", "melbedex", "ReportPrefix", "3.0.", "WantUDP", "on");
		// Only WantUDP was posted, so AutoRefresh is stored as off and RefreshTime as 0.
		assertEquals("AutoRefresh=off%RefreshTime=0%WantLoopback=off%WantUDP=on%", profile(console, "ADMIN.3.0.Options"));

		// A new browser and logon, so the checked and unchecked boxes below can only come from the
		// saved profile.
		logon();
		form = console.get("/melbedex/servlet/ShowRealTimeOptions?Company=melbedex&ReportPrefix=3.0.&dataFilter=yes");
		assertTrue(form, form.contains("name=WantLoopback \n></font>"));
		assertTrue(form.contains("name=WantUDP \nchecked"));
	}

	@Test
	public void stackViewOptionsAreUsedByTheStackView() throws Exception {
		String stack = "/melbedex/servlet/StartStack?" + console.lead("15");
		assertTrue(page(stack).body().contains("Options?servlet=ShowStackOptions&report=StackView&base=yes"));
		// Before stack options are saved, the stack view sends no Refresh header at all.
		assertFalse(page(stack).headers().firstValue("Refresh").isPresent());
		String done = console.post("/melbedex/servlet/DoStackOptions", "Company", "melbedex", "Configure", "Defined",
				"AutoRefresh", "on", "Refresh", "90");
		assertTrue(done, done.contains("/melbedex/servlet/WinReload"));
		// No ReportPrefix was posted, yet the row is keyed by the 2.2. prefix, and the Configure
		// choice is stored after the two refresh fields.
		assertEquals("AutoRefresh=on%RefreshTime=90%Configure=Defined%", profile(console, "ADMIN.2.2.Options"));
		assertEquals("90", page(stack).headers().firstValue("Refresh").orElse(null));
		String form = console.get("/melbedex/servlet/ShowStackOptions?Company=melbedex");
		assertTrue(form, form.contains("value=\"Defined\"\nchecked"));
	}

	@Test
	public void cancelClosesTheWindowWithoutSaving() throws Exception {
		String form = console.get("/melbedex/servlet/ShowRealTimeOptions?Company=melbedex&ReportPrefix=ADetail.4.");
		// The form's Cancel button is a separate get form aimed at WinClose.
		assertTrue(form, form.contains("<form action=\"/melbedex/servlet/WinClose\" method=get>"));
		String cancel = console.get("/melbedex/servlet/WinClose");
		assertTrue(cancel, cancel.contains("window.close()"));
		assertFalse(cancel.contains("reload"));
		// No row exists for this prefix, so the lookup gives null.
		assertEquals(null, profile(console, "ADMIN.ADetail.4.Options"));
	}

	@Test
	public void clientWorkloadOptionsOfferTheAddressFiltersItReads() throws Exception {
		String report = page("/melbedex/servlet/ClientWork?" + console.lead("15")).body();
		assertTrue(report, report.contains("&dataFilter=yes&servlet=ShowRealTimeOptions"));
		String form = console.get("/melbedex/servlet/ShowRealTimeOptions?Company=melbedex&ReportPrefix=4.0.&dataFilter=yes");
		// The form's hidden fields go in the query string and the two changed fields in the body.
		String done = console.post("/melbedex/servlet/DoRealTimeOptions?" + fields(form), "Refresh", "0", "WantLoopback", "on");
		// Finds the href of the Redo link on the result page; the \s* lets the link and its bold
		// label sit on separate lines.
		Matcher redo = Pattern.compile("href=\"([^\"]*)\">\\s*<b>Redo").matcher(done);
		assertTrue(done, redo.find());
		// The href carries &amp; because HTML escapes ampersands, so it is turned back into &
		// before the request.
		form = console.get("/melbedex/servlet/" + redo.group(1).replace("&amp;", "&"));
		assertTrue(form, form.contains("name=WantLoopback \nchecked") && form.contains("name=WantUDP \n></font>"));
	}

	/** The hidden fields of a form, as the query a browser sends. */
	static String fields(String html) {
		// Case-insensitive match on hidden-input markup, where names are word characters and
		// values run to the next double quote. Pairs are joined with & in document order without
		// further encoding, so type=hidden name=Company value="melbedex" adds Company=melbedex.
		StringBuffer q = new StringBuffer();
		Matcher m = Pattern.compile("(?i)type=hidden name=(\\w+) value=\"([^\"]*)\"").matcher(html);
		while (m.find())
			q.append(q.length() > 0 ? "&" : "").append(m.group(1)).append('=').append(m.group(2));
		return q.toString();
	}
}
