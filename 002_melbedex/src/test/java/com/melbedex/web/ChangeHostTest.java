package com.melbedex.web;

import static org.junit.Assert.assertTrue;

import hostagent.HostAgent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** L4 change host: from a report page to another host of the list, back on the same report for it. */
public class ChangeHostTest {

	static Console console;
	static HostAgent second;

	@BeforeClass
	public static void start() throws Exception {
		console = new Console();
		OptionsTest.onlyTheTestHost(console);
		second = Console.startAgent(console.data);
		console.data.table("hosts").addElement(new String[] { "127.0.0.1", String.valueOf(second.getPort()), "SECOND" });
		HostAgent down = Console.startAgent(console.data);
		down.stop();
		console.data.table("hosts").addElement(new String[] { "127.0.0.1", String.valueOf(down.getPort()), "DOWN" });
	}

	@AfterClass
	public static void stop() throws Exception {
		second.stop();
		console.stop();
	}

	/** The address a page's script goes on to (location.replace), its escapes undone. */
	static String next(String page) {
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
		String report = console.get("/melbedex/servlet/SelectReport?" + console.lead("15"));
		int at = report.indexOf("/melbedex/servlet/ChangeHost?");
		String list = console.get(report.substring(at, report.indexOf('"', at)));
		assertTrue(list, list.contains("name=NewHost value=\"" + newHost + "\""));
		at = list.indexOf("openCHWin('") + 11;
		String wait = list.substring(at, list.indexOf("')", at)).replace("\\u0026", "&");
		assertTrue(wait, wait.contains("Servlet=SelectReport&ServletName=RealTimeReports"));
		return console.get(wait + "&NewHost=" + newHost);
	}

	@Test
	public void theReportComesBackForTheNewHost() throws Exception {
		String active = console.get(next(waitPage("SECOND")));
		String logon = console.get(next(active));
		assertTrue(logon, logon.contains("LogonToNewHost") && logon.contains("name=NewPort value=\"" + second.getPort() + "\""));
		String opener = console.post("/melbedex/servlet/LogonToNewHost", "Servlet", "SelectReport", "ServletName", "RealTimeReports",
				"Access", "15", "HostPort", String.valueOf(console.agentPort), "NewAddress", "127.0.0.1",
				"NewPort", String.valueOf(second.getPort()), "NewHost", "SECOND", "Host", "127.0.0.1", "HostName", "TESTHOST",
				"Company", "melbedex", "MenuType", "R", "UserID", "oper", "Password", "oper1");
		String changed = console.get(next(opener));
		assertTrue(changed, changed.contains("win = opener") && changed.contains("window.close()"));
		String report = console.get(next(changed));
		assertTrue(report, report.contains("Host IP: SECOND 127.0.0.1"));
		assertTrue(report.contains("SelectPort?Host=127.0.0.1&amp;HostPort=" + second.getPort() + "&amp;HostName=SECOND&amp;Access=4&amp;"));
	}

	@Test
	public void aHostThatDoesNotAnswerIsRefused() throws Exception {
		String active = console.get(next(waitPage("DOWN")));
		assertTrue(active, active.contains("Cannot Change To DOWN") && active.contains("may not be active"));
	}
}
