/*
 * Checks the sockets API history reports by requesting ApiRoute and searching the returned text.
 * The expected rows are cell values joined by single spaces. Every query starts on 03/28/2024 and
 * reads the recorded sessions as they stand, because these tests add no records of their own.
 */
package com.melbedex.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** API expert (SelectApi, ApiRoute): sockets API sessions by address and by job. */
public class HistoryApiTest extends HistoryPages {

	/**
	 * Adds the report type and the 03/28/2024 start date in front of each caller's query.
	 */
	static String api(String query) throws Exception {
		return page("ApiRoute", "ReportType=Report&StartDate=03/28/2024&" + query);
	}

	@Test
	public void totalUsageLeavesOutSessionsUnderTheMinimumBytes() throws Exception {
		assertTrue(html("SelectApi", "").contains("servlet/ApiRoute"));
		// MinimumBytes=20000 drops smaller sessions; a weekly span still lists every day, and days
		// with no sessions show 0 0.
		String p = api("ReportName=TotalAPIUsage&ReportSpan=Weekly&MinimumBytes=20000");
		assertTrue(p, p.contains("Time Sessions Bytes 3/28/2024 2 1,182,000 3/29/2024 0 0 ") && p.contains("4/1/2024 1 25,000 "));
	}

	@Test
	public void topUsersAndApplicationsAndOneApplication() throws Exception {
		String p = api("ReportName=TopAPIUsers-Bytes&ReportSpan=Daily&StartTime=10:00:00.00&NumberToDo=1");
		assertTrue(p, p.contains("10.1.1.21 Hour 10 12,000 10.1.1.21 Hour 11 720,000 "));
		assertFalse(p.contains("10.1.1.20"));
		p = api("ReportName=TopAPIApplications-Sessions&ReportSpan=Weekly&NumberToDo=2");
		assertTrue(p, p.contains("PAYJOB1 3/28/2024 2 ") && p.contains("DB2DIST 4/1/2024 1 "));
		p = api("ReportName=SelectedAPIApplication&Application=db2dist&ReportSpan=Weekly");
		assertTrue(p, p.contains("3/28/2024 1 720,000 ") && p.contains("4/1/2024 1 25,000 "));
	}

	@Test
	public void detailListOfAnAddress() throws Exception {
		String p = api("ReportName=SelectedAPIUser-DetailList&Address=10.1.1.21&ReportSpan=Daily&StartTime=08:00:00.00");
		assertTrue(p, p.contains("1 3/28/2024 10:40:00.00 10:41:00.00 JOB01240 PAYJOB1 3,000 9,000 0:01:00.00 "
				+ "2 3/28/2024 11:15:00.00 11:45:00.00 STC00321 DB2DIST 80,000 640,000 0:30:00.00 "));
	}

	@Test
	public void aSelectedApplicationWithoutNameIsRefused() throws Exception {
		// An empty Application value gets the invalid field message instead of a report.
		String p = api("ReportName=SelectedAPIApplication&Application=&ReportSpan=Daily");
		assertTrue(p, p.contains("INVALID 'application name' FIELD ENTERED"));
	}
}
