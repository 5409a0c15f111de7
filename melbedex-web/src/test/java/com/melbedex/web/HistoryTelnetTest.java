/*
 * Checks the Telnet history reports. Each test asks TelnetRoute for a page and matches its text,
 * with the markup stripped, against the tables of the console that HistoryPages starts once for
 * the class. The telnet helper fixes the report type and a start date of 03/28/2024. Rows a test
 * adds to telnet-history are not removed here, so they stay in the shared table.
 */
package com.melbedex.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Telnet expert (SelectTelnet, TelnetRoute): server and client sessions of a day or a week. */
public class HistoryTelnetTest extends HistoryPages {

	static String telnet(String query) throws Exception {
		// Callers pass the rest of the query, from the report name on, without a leading '&'.
		return page("TelnetRoute", "ReportType=Report&StartDate=03/28/2024&" + query);
	}

	@Test
	public void dailyUsageRunsTwentyFourHoursFromTheStartHour() throws Exception {
		// The selection form has to post to TelnetRoute, the servlet the reports below are read
		// from.
		assertTrue(html("SelectTelnet", "").contains("servlet/TelnetRoute"));
		// A 09:59 session on the next day falls in Hour 9, the last hour of a day that starts at
		// 10:00. Its 100 + 200 = 300 bytes and one session are what the Hour 9 row must show while
		// MinimumBytes is 250.
		add("telnet-history", "03/29/2024 09:59:00 10:10:00 server 10.1.1.22 LU000009 TSO 100 200");
		add("telnet-history", "03/29/2024 10:00:00 10:10:00 server 10.1.1.22 LU000009 TSO 100 200");
		String p = telnet("ReportName=TotalTelnetUsage&ReportSpan=Daily&StartTime=10:00:00.00&ClientServer=Server&MinimumBytes=250");
		assertTrue(p, p.contains("Time Bytes Sessions Hour 10 1,184,500 2 Hour 11 0 0 "));
		assertTrue(p, p.contains("Hour 14 95,000 1 ") && p.contains("Hour 9 300 1 "));
		// With MinimumBytes at 1,000, the 300-byte session is dropped and Hour 9 shows 0 bytes and
		// 0 sessions.
		p = telnet("ReportName=TotalTelnetUsage&ReportSpan=Daily&StartTime=10:00:00.00&ClientServer=Server&MinimumBytes=1,000");
		assertTrue(p, p.contains("Hour 9 0 0 "));
	}

	@Test
	public void topUsersRankByBytesAndTopStartedTasksOfTheClient() throws Exception {
		// NumberToDo=1 keeps only the top address. The weekly span gives it one row per day, with
		// 0 bytes and 0 sessions on a day without traffic.
		String p = telnet("ReportName=TopTelnetUsers&ReportSpan=Weekly&ClientServer=Server&NumberToDo=1");
		assertTrue(p, p.contains("10.1.1.20 3/28/2024 1,056,200 2 10.1.1.20 3/29/2024 0 0 "));
		assertFalse(p.contains("10.1.1.21"));
		p = telnet("ReportName=TopTelnetApplications/STCs&ReportSpan=Weekly&ClientServer=Client&NumberToDo=5");
		assertTrue(p, p.contains("STC Name Time Sessions TELNETC 3/28/2024 1 TELNETC 3/29/2024 0 "));
		p = telnet("ReportName=SelectedTelnetApplication/STC&Application=cicsa&ReportSpan=Weekly&ClientServer=Server");
		assertTrue(p, p.contains("3/28/2024 961,200 1 ") && p.contains("4/1/2024 21,000 1 "));
	}

	@Test
	public void detailListShowsEachSessionOfTheAddress() throws Exception {
		String p = telnet("ReportName=SelectedTelnetUser-DetailList&Address=10.1.1.21&ReportSpan=Daily&StartTime=10:00:00.00&ClientServer=Server");
		// The last column is the session time: 11:05:30 less 10:15:00 gives 0:50:30.00.
		assertTrue(p, p.contains("1 3/28/2024 10:15:00.00 11:05:30.00 LU000002 TSO 12,800 210,500 0:50:30.00 "));
		p = telnet("ReportName=SelectedTelnetUser-DetailList&Address=10.1.1.30&ReportSpan=Daily&StartTime=10:00:00.00&ClientServer=Client");
		assertTrue(p, p.contains("STC Name NJE Node Session Time 1 3/28/2024 10:30:00.00 10:40:00.00 TELNETC NJENODE1 0:10:00.00 "));
	}

	@Test
	public void aSelectedUserWithoutAddressAndABadDateAreRefused() throws Exception {
		assertTrue(telnet("ReportName=SelectedTelnetUser&Address=&ReportSpan=Daily").contains("INVALID 'IP address' FIELD ENTERED"));
		// The query is built without the telnet helper so that the malformed date 02/30x2024 is
		// the one sent.
		String p = page("TelnetRoute", "ReportType=Report&StartDate=02/30x2024&ReportName=TotalTelnetUsage&ReportSpan=Daily");
		assertTrue(p, p.contains("INVALID 'date' FIELD ENTERED"));
	}

	@Test
	public void theFormKeepsTheApplicationOnReload() throws Exception {
		// The markup is kept here because the check is on an input's attributes; only runs of
		// blanks are joined.
		String p = html("SelectTelnet", "ReportName=SelectedTelnetApplication/STC&Application=cicsa").replaceAll("\\s+", " ");
		assertTrue(p, p.contains("name=Application value=\"cicsa\""));
	}
}
