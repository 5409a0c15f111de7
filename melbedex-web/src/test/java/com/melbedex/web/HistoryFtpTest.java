/*
 * Checks the FTP history reports through FtpRoute and the per-session diagnostic through
 * FtpDiagnose. Some tests read a detail list as raw HTML, strip its tags, and follow its
 * FtpDiagnose link taken out by a regex, so the diagnostic is reached the way a user reaches it.
 * Tests that add records put them on days the other queries do not cover.
 */
package com.melbedex.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** FTP expert (SelectFtp, FtpRoute, FtpDiagnose): sessions, data sets and failures. */
public class HistoryFtpTest extends HistoryPages {

	/**
	 * Report queries that start on 03/28/2024, with each caller's query appended.
	 */
	static String ftp(String query) throws Exception {
		return page("FtpRoute", "ReportType=Report&StartDate=03/28/2024&" + query);
	}

	@Test
	public void weeklySessionsAndTopUsersByBytes() throws Exception {
		assertTrue(html("SelectFtp", "").contains("servlet/FtpRoute"));
		// The weekly rows list each day, counting the ones with no sessions.
		String p = ftp("ReportName=TotalFTPSessions&ReportSpan=Weekly");
		assertTrue(p, p.contains("Time Sessions 3/28/2024 5 3/29/2024 0 3/30/2024 0 3/31/2024 0 4/1/2024 1 4/2/2024 0 "));
		p = ftp("ReportName=TopFTPUsers-Bytes&ReportSpan=Weekly&NumberToDo=2");
		assertTrue(p, p.contains("10.1.1.20 3/28/2024 1,892,000 ") && p.contains("10.1.1.21 4/1/2024 800,000 "));
		assertFalse(p.contains("10.1.1.22"));
		p = ftp("ReportName=TotalFTPBytes&ReportSpan=Weekly&ClientServer=Client");
		assertTrue(p, p.contains("3/28/2024 300,000 "));
	}

	@Test
	public void dataSetReportsCountTheDataSessions() throws Exception {
		// A row is counted for each data set with data sessions, but a session with no data set,
		// shown as "-", gets no row.
		String p = ftp("ReportName=TopDataSetActivity-DataSessions&ReportSpan=Daily&StartTime=10:00:00.00&NumberToDo=5");
		assertTrue(p, p.contains("Data Set Time Data Sessions PROD.PAYROLL.DATA Hour 10 1 PROD.PAYROLL.DATA Hour 11 1 "));
		assertTrue(p, p.contains("USER2.JOBS.JCL Hour 11 1 ") && !p.contains(" - Hour"));
		p = ftp("ReportName=SelectedDataSetActivity-Bytes&DataSet=prod.payroll.data&ReportSpan=Weekly");
		assertTrue(p, p.contains("3/28/2024 1,840,000 ") && p.contains("4/1/2024 800,000 "));
		p = ftp("ReportName=SEQ/SQL/JESActivity-AllSessions&DataSetType=JES&ReportSpan=Weekly");
		assertTrue(p, p.contains("3/28/2024 1 3/29/2024 0 "));
	}

	@Test
	public void failuresCountUserAbortsOnlyWhenAsked() throws Exception {
		// The same week counts one failure on 3/28 without user aborts and two with them.
		String p = ftp("ReportName=TotalFailures-AllSessions&ReportSpan=Weekly&UserAborts=No");
		assertTrue(p, p.contains("3/28/2024 1 3/29/2024 0 "));
		p = ftp("ReportName=TotalFailures-AllSessions&ReportSpan=Weekly&UserAborts=Yes");
		assertTrue(p, p.contains("3/28/2024 2 3/29/2024 0 "));
		p = ftp("ReportName=TopFailingUsers-AllSessions&ReportSpan=Weekly&UserAborts=Yes&NumberToDo=3");
		assertTrue(p, p.contains("10.1.1.22 3/28/2024 2 "));
		p = ftp("ReportName=TopFailingDataSets-AllSessions&ReportSpan=Weekly&UserAborts=No&NumberToDo=3");
		assertTrue(p, p.contains("PROD.PAYROLL.DATA 3/28/2024 1 ") && !p.contains("USER2.JOBS.JCL"));
	}

	@Test
	public void detailListLeadsToTheDiagnosticOfASession() throws Exception {
		String list = html("FtpRoute", "ReportType=Report&StartDate=03/28/2024&ClientServer=Server"
				+ "&ReportName=SelectedUser-DetailList&Address=10.1.1.20&ReportSpan=Daily&StartTime=09:00:00.00");
		// Removes tags and collapses white space, so the HTML cells can be matched as single-space
		// text.
		String p = list.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
		assertTrue(p, p.contains("2 3/28/2024 10:20:00.00 10:20:40.00 PROD.SOURCE.LIB MEMBER1 52,000 250 "));
		// Takes the diagnostic link of the session that started at minute 20, the 10:20 one above.
		Matcher link = Pattern.compile("href=(FtpDiagnose[^>]*StartMinutes=20[^>]*)>").matcher(list);
		assertTrue(list, link.find());
		p = console.get("/melbedex/servlet/" + link.group(1)).replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
		assertTrue(p, p.contains("FTP Subcommand: STOR User ID: USER1 Total Bytes: 52,000 Transmit Time: 0:00:40.00"));
		assertTrue(p, p.contains("Data Format: ASCII Data Mode: Stream Data Set Type: Partitioned"));
		// a session on the day after the list's start day
		list = html("FtpRoute", "ReportType=Report&StartDate=03/31/2024&ClientServer=Server"
				+ "&ReportName=SelectedUser-DetailList&Address=10.1.1.21&ReportSpan=Daily&StartTime=10:00:00.00");
		// A list starting 03/31 reaches the session on April 1st; the "&" after StartDay=1 stops
		// day 10 to 19 links from matching.
		link = Pattern.compile("href=(FtpDiagnose[^>]*StartDay=1&[^>]*)>").matcher(list);
		assertTrue(list, link.find());
		p = console.get("/melbedex/servlet/" + link.group(1)).replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
		assertTrue(p, p.contains("Total Bytes: 800,000"));
		// There is no session for this address at 11:31, so the no-data page is returned.
		p = ftp("ReportName=SelectedUser-FTPDiagnostic&Address=10.1.1.22&StartTime=11:31:00.00&ReportSpan=Daily");
		assertTrue(p, p.contains("NO DATA FOUND FOR REQUEST"));
	}

	@Test
	public void aSelectedUserWithoutAddressIsRefused() throws Exception {
		String p = ftp("ReportName=SelectedUser-AllSessions&Address=&ReportSpan=Daily");
		assertTrue(p, p.contains("Invalid IP address"));
	}

	@Test
	public void theDiagnosticKeepsTheUsersAccessLevel() throws Exception {
		// With lead("2"), neither the list nor the diagnostic opened from it may contain a
		// SelectMaster link.
		String list = console.get("/melbedex/servlet/FtpRoute?" + console.lead("2") + "&ReportType=Report&StartDate=03/28/2024"
				+ "&ClientServer=Server&ReportName=SelectedUser-DetailList&Address=10.1.1.20&ReportSpan=Daily&StartTime=09:00:00.00");
		assertFalse(list, list.contains("SelectMaster"));
		Matcher link = Pattern.compile("href=(FtpDiagnose[^>]*)>").matcher(list);
		assertTrue(list, link.find());
		String p = console.get("/melbedex/servlet/" + link.group(1));
		assertTrue(p, p.contains("Total Bytes") && !p.contains("SelectMaster"));
	}

	@Test
	public void detailListThroughputOfAQuickAndAnOvernightTransfer() throws Exception {
		// The start and end times are equal, so the transmit time is 0:00:00.00.
		add("ftp-history", "04/10/2024 10:00:00 10:00:00 server 10.1.1.23 USER4 RETR PROD.PAYROLL.DATA - SEQ 250 - 5000 E S S");
		// This transfer runs past midnight, 23:59:50 to 00:00:30, and gives 40 seconds instead of
		// a negative time.
		add("ftp-history", "04/10/2024 23:59:50 00:00:30 server 10.1.1.23 USER4 RETR PROD.PAYROLL.DATA - SEQ 250 - 40000 E S S");
		String p = page("FtpRoute", "ReportType=Report&StartDate=04/10/2024&ClientServer=Server"
				+ "&ReportName=SelectedUser-DetailList&Address=10.1.1.23&ReportSpan=Daily&StartTime=09:00:00.00");
		assertTrue(p, p.contains("PROD.PAYROLL.DATA - 5,000 250 Requested file action okay, completed. 0:00:00.00 - - 2 "));
		assertTrue(p, p.contains("PROD.PAYROLL.DATA - 40,000 250 Requested file action okay, completed. 0:00:40.00 - 1 "));
	}

	@Test
	public void graphTitlesNameTheDataSetOnce() throws Exception {
		String p = html("FtpRoute", "ReportType=Graph&StartDate=03/28/2024&ReportName=SEQ/SQL/JESActivity-AllSessions&DataSetType=JES&ReportSpan=Weekly");
		assertTrue(p, p.contains("\"FTPs for JES data set types on TESTHOST 127.0.0.1 3/28/2024 - 4/3/2024\""));
		p = html("FtpRoute", "ReportType=Graph&StartDate=03/28/2024&ReportName=SelectedDataSetActivity-Bytes&DataSet=prod.payroll.data&ReportSpan=Weekly");
		assertTrue(p, p.contains("\"FTPs for PROD.PAYROLL.DATA on TESTHOST 127.0.0.1 3/28/2024 - 4/3/2024\""));
	}

	@Test
	public void horizontalBarsKeepEachUsersNameWithItsBytes() throws Exception {
		for (int a = 1; a <= 5; a++)
			add("ftp-history", "05/06/2024 10:00:00 10:00:10 server 10.1.2." + a + " USER" + a + " RETR PROD.PAYROLL.DATA - SEQ 250 - " + a + "000 E S S");
		String p = html("FtpRoute", "ReportType=Graph&StartDate=05/06/2024&ReportName=TopFTPUsers-Bytes&ReportSpan=Daily&StartTime=09:00:00.00&NumberToDo=5");
		Matcher serie = Pattern.compile("name=\"serie(\\d)\" value=\"Bar,10\\.1\\.2\\.(\\d),").matcher(p);
		int found = 0;
		while (serie.find()) {
			found++;
			Matcher values = Pattern.compile("name=\"serie" + serie.group(1) + "_values\" value=\"([^\"]*)\"").matcher(p);
			// Each series' values must include its own user's bytes; commas on both ends stop 1000
			// from matching inside 10000.
			assertTrue(p, values.find() && ("," + values.group(1) + ",").contains("," + serie.group(2) + "000,"));
		}
		// Exactly five bar series, one for each added user.
		assertTrue(p, found == 5);
	}
}
