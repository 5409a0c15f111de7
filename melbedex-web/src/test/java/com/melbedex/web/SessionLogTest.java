/*
 * Posts each of the five Session Log forms and checks which records the result pages show for the
 * given filters. One admin logon serves every test. log() supplies the host and company fields
 * that the menu's forms carry, so each test names only the filters it sets. The last three tests
 * run one set of fields through all five logs, which is why they pass fields that only some of the
 * logs read.
 */
package com.melbedex.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Session logs from the Session Log menu, with the window and filters they rest on. */
public class SessionLogTest {

	/**
	 * Created and logged on once for the class.
	 */
	static Console console;

	@BeforeClass
	public static void start() throws Exception {
		console = new Console();
		console.logon("admin", "admin1");
	}

	@AfterClass
	public static void stop() throws Exception {
		console.stop();
	}

	/** A form of the menu posted with its hidden fields and these. */
	static String log(String servlet, String... fields) throws Exception {
		// Ten slots for the five fixed name and value pairs, then the caller's fields, which must
		// also alternate names and values.
		String[] all = new String[fields.length + 10];
		String[] lead = { "Host", "127.0.0.1", "HostPort", String.valueOf(console.agentPort), "HostName", "TESTHOST",
				"Access", "15", "Company", "melbedex" };
		System.arraycopy(lead, 0, all, 0, 10);
		System.arraycopy(fields, 0, all, 10, fields.length);
		return console.post("/melbedex/servlet/" + servlet, all);
	}

	@Test
	public void menuOffersTheFiveLogsWithTheirForms() throws Exception {
		String menu = console.get("/melbedex/servlet/SelectSessionLog?" + console.lead("15"));
		String[] forms = { "FtpSmf", "FtpErrLog", "FtpServer", "TelnetSmf", "ApiSmf" };
		String[] actions = { "DoFtpSmfLog", "DoFtpErrLog", "DoFtpServerLog", "DoTelnetLog", "DoApiLog" };
		// Each form shares its index with the action it must post to, and every form must call the
		// date check script.
		for (int i = 0; i < 5; i++) {
			assertTrue(menu, menu.contains("servlet/" + forms[i]));
			String form = console.get("/melbedex/servlet/" + forms[i] + "?" + console.lead("15"));
			assertTrue(form, form.contains("servlet/" + actions[i]) && form.contains("completeDateConfirm()"));
		}
	}

	@Test
	public void ftpSmfLogListsBothSidesFilteredBySubcommand() throws Exception {
		// An empty Subcommand selects every subcommand, so both server and client transfers
		// appear.
		String page = log("DoFtpSmfLog", "ClientServer", "Both", "Subcommand", "");
		assertTrue(page, page.contains("FTP Server") && page.contains("FTP Client"));
		assertTrue(page.contains("USER1.DATA.CNTL") && page.contains("/u/user1/report.txt"));
		assertTrue(page.contains("PAYROLL") && page.contains("SB37") && page.contains("REMOTE1"));
		// The lower-case "stor" still matches, and USER1.DATA.CNTL drops out of the server side.
		page = log("DoFtpSmfLog", "ClientServer", "Server", "Subcommand", "stor");
		assertTrue(page, page.contains("USER2.SOURCE.COBOL") && page.contains("USER1.BACKUP"));
		assertFalse(page.contains("USER1.DATA.CNTL"));
	}

	@Test
	public void ftpErrorLogLeavesOutCompletedTransfers() throws Exception {
		// USER1.DATA.CNTL does not appear here, unlike on the SMF log of the same side.
		String page = log("DoFtpErrLog", "ClientServer", "Server");
		assertTrue(page, page.contains("USER2.SOURCE.COBOL") && page.contains("USER1.BACKUP"));
		assertFalse(page.contains("USER1.DATA.CNTL"));
		// Filtering by return code 426 over both sides leaves USER2.OUT.DATA and drops
		// USER1.BACKUP.
		page = log("DoFtpErrLog", "ClientServer", "Both", "ReturnCode", "426");
		assertTrue(page, page.contains("USER2.OUT.DATA") && page.contains("REMOTE2"));
		assertFalse(page.contains("USER1.BACKUP"));
		assertTrue(log("DoFtpErrLog", "ClientServer", "Client", "Subcommand", "RETR").contains("No data found"));
	}

	@Test
	public void ftpServerLogMergesTheChosenEventsNewestFirst() throws Exception {
		String page = log("DoFtpServerLog", "GetOpen", "on", "GetPswd", "on", "GetSubcommand", "on");
		int cmd = page.indexOf("Arg=USER2.SOURCE.COBOL(PAYROLL)");
		int open = page.indexOf("FTP Open Connection, IP=10.1.1.20");
		// Both indexes must be found, with the command before the open connection, so newer events
		// come first.
		assertTrue(page, cmd > 0 && open > cmd && page.contains("FTP Login, User=USER1"));
		page = log("DoFtpServerLog", "GetOpen", "on", "GetSubcommand", "on", "UserID", "user1", "Subcommand",
				"retr", "Address", "10.1.1.22", "ForeignPort", "1041");
		assertTrue(page, page.contains("Port=1041") && page.contains("FTP Cmd=RETR ,User=USER1 "));
		assertFalse(page.contains("10.1.1.20") || page.contains("STOR") || page.contains("Login"));
		// With no event flag set, the page asks for an FTP event type.
		assertTrue(log("DoFtpServerLog").contains("FTP event type"));
	}

	@Test
	public void telnetLogFiltersByLuNameApplicationAndSide() throws Exception {
		String page = log("DoTelnetLog", "ClientServer", "Server", "Luname", "tcplu001");
		assertTrue(page, page.contains("Logon") && page.contains("Logoff") && page.contains("913,000"));
		// Times are shown with hours unpadded, as 1:45:05.50.
		assertTrue(page.contains("1:45:05.50"));
		assertFalse(page.contains("CICSPROD"));
		page = log("DoTelnetLog", "ClientServer", "Server", "Application", "CICSPROD");
		assertTrue(page, page.contains("TCPLU002") && !page.contains("TCPLU001"));
		page = log("DoTelnetLog", "ClientServer", "Client");
		assertTrue(page, page.contains("NJE Name") && page.contains("NODEA") && !page.contains("TCPLU"));
	}

	@Test
	public void apiLogFiltersByJobNameAddressAndForeignPort() throws Exception {
		String page = log("DoApiLog", "JobName", "batchjob");
		assertTrue(page, page.contains("Init") && page.contains("Term") && page.contains("730,000"));
		assertFalse(page.contains("APPSRV1"));
		page = log("DoApiLog", "Address", "10.1.1.22");
		assertTrue(page, page.contains("STC00456") && !page.contains("BATCHJOB"));
		assertTrue(log("DoApiLog", "ForeignPort", "4002").contains("No data found"));
	}

	@Test
	public void anIncompleteDateGivesEachLogsOwnErrorPage() throws Exception {
		String[] logs = { "DoFtpSmfLog", "DoFtpErrLog", "DoFtpServerLog", "DoTelnetLog", "DoApiLog" };
		for (int i = 0; i < logs.length; i++) {
			// Only a start date is given, and every log must reject the partial window with the
			// same wording.
			String page = log(logs[i], "StartDate", "03/04/2025", "ClientServer", "Server", "GetOpen", "on");
			assertTrue(logs[i] + page, page.contains("Invalid date / time entry")
					&& page.contains("If any date or time parameter is entered, then all must be entered"));
		}
	}

	@Test
	public void aWindowOfSeveralDaysShowsItsRecordsInTheirYear() throws Exception {
		String[] logs = { "DoFtpSmfLog", "DoFtpErrLog", "DoFtpServerLog", "DoTelnetLog", "DoApiLog" };
		for (int i = 0; i < logs.length; i++) {
			String page = log(logs[i], "StartDate", "06/14/2025", "StartTime", "00:00:00", "EndDate", "06/16/2025",
					"EndTime", "23:59:59", "ClientServer", "Server", "GetOpen", "on", "GetPswd", "on", "GetSubcommand", "on");
			// The window covers 14 to 16 June, so a record of the 15th must be shown with its year
			// and no date from the year before.
			assertTrue(logs[i] + page, page.contains("6/15/2025") && !page.contains("2024"));
		}
	}

	@Test
	public void aForeignPortAbove32767FindsItsRecordAndShowsIt() throws Exception {
		String[] logs = { "DoFtpSmfLog", "DoFtpErrLog", "DoFtpServerLog", "DoTelnetLog", "DoApiLog" };
		for (int i = 0; i < logs.length; i++) {
			// 45000 exceeds 32767. Read as a signed 16-bit number it would be 45000 − 65536 =
			// −20536, so that value must not appear.
			String page = log(logs[i], "ForeignPort", "45000", "ClientServer", "Server", "GetOpen", "on");
			assertTrue(logs[i] + page, page.contains("10.1.1.23") && page.contains("45000") && !page.contains("-20536"));
			assertFalse(logs[i] + page, page.contains("10.1.1.20") || page.contains("10.1.1.21") || page.contains("10.1.1.22"));
		}
	}
}
