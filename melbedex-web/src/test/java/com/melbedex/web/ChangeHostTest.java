/*
 * Drives the Change Host flow through the web app over HTTP, as a browser would. One console is
 * shared by every test, and its host list gains two extra rows, SECOND and DOWN. Each test opens
 * the Change Host list from a page and follows the popup's script redirects to the wait page, the
 * active host check and the logon form. It then checks that the page the popup sends its opener
 * back to shows the new host. The helpers below pull each next address out of the script of the
 * page before it.
 */
package com.melbedex.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hostagent.HostAgent;

import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Change host: from a report page to another host of the list, back on the same report for it. */
public class ChangeHostTest {

	static Console console;
	static HostAgent second;

	@BeforeClass
	public static void start() throws Exception {
		console = new Console();
		OptionsTest.onlyTheTestHost(console);
		second = Console.startAgent(console.data);
		// Host rows are address, port and name; SECOND points at an agent that keeps running until
		// stop().
		console.data.table("hosts").addElement(new String[] { "127.0.0.1", String.valueOf(second.getPort()), "SECOND" });
		// This agent is started only to get a port and is stopped at once, so nothing listens on
		// DOWN's port.
		HostAgent down = Console.startAgent(console.data);
		down.stop();
		console.data.table("hosts").addElement(new String[] { "127.0.0.1", String.valueOf(down.getPort()), "DOWN" });
	}

	@AfterClass
	public static void stop() throws Exception {
		// DOWN's agent is already stopped here; console.stop() stops the server and the console's
		// own agent.
		second.stop();
		console.stop();
	}

	/** The address a page's script goes on to (location.replace), its escapes undone. */
	static String next(String page) {
		// 9 is the length of replace(" so the address starts right after the opening quote and
		// runs to the next quote.
		int at = page.indexOf("replace(\"") + 9;
		String s = page.substring(at, page.indexOf('"', at));
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			if (s.startsWith("\\u", i)) {
				b.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
				i += 5;
			} else
				b.append(s.charAt(i));
		}
		return b.toString();
	}

	/** The report page's Change Host button up to the wait page opened for the host chosen. */
	static String waitPage(String newHost) throws Exception {
		console.newBrowser();
		console.logon("admin", "admin1");
		// Access 15 puts the report page at its highest access level, so the Change Host button is
		// on it.
		String wait = chosen(console.get("/melbedex/servlet/SelectReport?" + console.lead("15")), newHost);
		// The wait address must carry the current report's servlet, so the popup brings the user
		// back to the same report.
		assertTrue(wait, wait.contains("Servlet=SelectReport&ServletName=RealTimeReports"));
		return console.get(wait);
	}

	/** The address of the wait page a page's Change Host button leads to, for the host chosen. */
	static String chosen(String page, String newHost) throws Exception {
		int at = page.indexOf("/melbedex/servlet/ChangeHost?");
		String list = console.get(page.substring(at, page.indexOf('"', at)));
		assertTrue(list, list.contains("name=NewHost value=\"" + newHost + "\""));
		// 11 is the length of openCHWin(' and the argument runs to the closing quote and bracket.
		at = list.indexOf("openCHWin('") + 11;
		return list.substring(at, list.indexOf("')", at)).replace("\\u0026", "&") + "&NewHost=" + newHost;
	}

	/** The popup's logon form (wait page, active host check) posted with its hidden fields and a logon. */
	static String logOn(String wait, String user, String password) throws Exception {
		// Three hops: wait page, then the active host check, then the logon form.
		String form = console.get(next(console.get(next(console.get(wait)))));
		Vector fields = new Vector();
		// Hidden inputs are matched only in this exact form, with no spaces around = and the value
		// in double quotes; name and value go into fields as a pair, in page order.
		Matcher m = Pattern.compile("<input type=hidden name=(\\w+) value=\"([^\"]*)\">").matcher(form);
		while (m.find()) {
			fields.addElement(m.group(1));
			fields.addElement(m.group(2));
		}
		fields.addAll(Arrays.asList("UserID", user, "Password", password));
		return console.post("/melbedex/servlet/LogonToNewHost", (String[]) fields.toArray(new String[0]));
	}

	@Test
	public void theReportComesBackForTheNewHost() throws Exception {
		String active = console.get(next(waitPage("SECOND")));
		String logon = console.get(next(active));
		assertTrue(logon, logon.contains("LogonToNewHost") && logon.contains("name=NewPort value=\"" + second.getPort() + "\""));
		// Posted by hand as user oper, so the report link below is checked for Access=4 rather
		// than the 15 posted here.
		String opener = console.post("/melbedex/servlet/LogonToNewHost", "Servlet", "SelectReport", "ServletName", "RealTimeReports",
				"Access", "15", "HostPort", String.valueOf(console.agentPort), "NewAddress", "127.0.0.1",
				"NewPort", String.valueOf(second.getPort()), "NewHost", "SECOND", "Host", "127.0.0.1", "HostName", "TESTHOST",
				"Company", "melbedex", "MenuType", "R", "UserID", "oper", "Password", "oper1");
		String changed = console.get(next(opener));
		// The page after logon works through its opener and closes the popup; its own script leads
		// to the report.
		assertTrue(changed, changed.contains("win = opener") && changed.contains("window.close()"));
		String report = console.get(next(changed));
		assertTrue(report, report.contains("Host IP: SECOND 127.0.0.1"));
		assertTrue(report.contains("SelectPort?Host=127.0.0.1&amp;HostPort=" + second.getPort() + "&amp;HostName=SECOND&amp;Access=4&amp;"));
	}

	@Test
	public void theHomePageColumnsChosenForTheSessionStayForTheNewHost() throws Exception {
		console.newBrowser();
		console.logon("admin", "admin1");
		// This request sets the home page columns for the session before the host changes.
		console.get("/melbedex/jsp/parentwinreload.jsp?link_alerts=link_alerts&tcp_sessions=tcp_sessions");
		String home = console.get("/melbedex/jsp/syspoint.jsp?" + console.lead("15"));
		String changed = console.get(next(logOn(chosen(home, "SECOND"), "admin", "admin1")));
		home = console.get(next(changed));
		assertTrue(home, home.contains("Host IP: SECOND 127.0.0.1"));
		// The two flags set above must still be on in the options link after the change.
		assertTrue(home.contains("SyspointOptions?configString=0*1*0*0*0*0*0*0*0*0*0*0*0*0*1*0"));
	}

	@Test
	public void aHostThatDoesNotAnswerIsRefused() throws Exception {
		String active = console.get(next(waitPage("DOWN")));
		// The refusal comes at the active host check, before any logon form.
		assertTrue(active, active.contains("Cannot Change To DOWN") && active.contains("may not be active"));
	}

	@Test
	public void aWrongPasswordShowsItsErrorInThePopup() throws Exception {
		console.newBrowser();
		console.logon("admin", "admin1");
		String page = logOn(chosen(console.get("/melbedex/servlet/SelectReport?" + console.lead("15")), "SECOND"), "oper", "wrong");
		assertTrue(page, page.contains("INVALID LOGON ID OR PASSWORD") && page.contains("value=OK"));
		// each line writes one script string, which no quote of the error page ends early
		for (String line : page.split("\r?\n"))
			if (line.startsWith("document.writeln(\""))
				assertEquals(line, line.length() - 2, line.indexOf('"', 18));
	}

	@Test
	public void fromTheAddHostPageBackOnTheMasterMenu() throws Exception {
		console.newBrowser();
		console.logon("admin", "admin1");
		String add = console.get("/melbedex/servlet/AddMenu?ReportType=Host&" + console.lead("15"));
		String changed = console.get(next(logOn(chosen(add, "SECOND"), "admin", "admin1")));
		String page = console.get(next(changed));
		assertTrue(page, page.contains("master(on).gif") && page.contains("Host IP: SECOND 127.0.0.1"));
	}
}
