/*
 * Checks the base history reports served by BaseRoute and its drill-down servlets. It covers hour
 * and day windows, top-N limits and the error pages. Some tests add records with add() before
 * querying. Only the loopback test removes the row it added, so the other added rows stay in the
 * table for the tests that run later.
 */
package com.melbedex.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Base history (SelectBase, BaseRoute and its drill-downs), with the window and top-N rules. */
public class HistoryBaseTest extends HistoryPages {

	/**
	 * Report queries that start on 03/28/2024, with each caller's query appended.
	 */
	static String base(String query) throws Exception {
		return page("BaseRoute", "ReportType=Report&StartDate=03/28/2024&" + query);
	}

	@Test
	public void bytesByApplicationGivesTheTopApplicationsHourByHour() throws Exception {
		assertTrue(html("SelectBase", "").contains("servlet/BaseRoute"));
		// The window is hours 10 to 11, and every hour in it gets a row, with zeros where there
		// were no bytes; NumberToDo=2 keeps FTPD1 and TN3270A and leaves WEBSRV out.
		String p = base("ReportName=BytesbyApplication&ReportSpan=Daily&StartHour=10&EndHour=11&NumberToDo=2");
		assertTrue(p, p.contains("FTPD1 Hour 10 0 FTPD1 Hour 11 1,842,300 TN3270A Hour 10 1,184,500 TN3270A Hour 11 0"));
		assertFalse(p.contains("WEBSRV"));
		// An Hourly span breaks the single start hour down into minute rows.
		p = base("ReportName=SessionsbyApplication&ReportSpan=Hourly&StartHour=11&NumberToDo=1");
		assertTrue(p, p.contains("WEBSRV Minute 39 0 WEBSRV Minute 40 5 WEBSRV Minute 41 0"));
	}

	@Test
	public void weeklySpanRunsOverTheMonthEndToTheLastMinuteOfTheSeventhDay() throws Exception {
		// 23:59 on 04/03 is the last minute of the week that starts 03/28, and it is counted (100
		// + 900 = 1,000 on 4/3); the 04/04 00:00 record falls outside the week.
		add("base-history", "04/03/2024 23:59 FTPD1 10.1.1.22 1 100 900");
		add("base-history", "04/04/2024 00:00 FTPD1 10.1.1.22 1 5000 5000");
		String p = base("ReportName=TopClients(Bytes)&ReportSpan=Weekly&NumberToDo=3");
		assertTrue(p, p.contains("10.1.1.20 3/28/2024 2,803,500"));
		assertTrue(p, p.contains("10.1.1.22 3/31/2024 0 10.1.1.22 4/1/2024 2,100 10.1.1.22 4/2/2024 0 10.1.1.22 4/3/2024 1,000 "));
		String graph = html("BaseRoute", "ReportType=Graph&StartDate=03/28/2024&ReportName=BytesbyApplication&ReportSpan=Weekly&NumberToDo=1");
		// The graph's seven values match the seven report days in order, from 3/28 to 4/3.
		assertTrue(graph, graph.contains("value=\"1842300,0,0,0,2100,0,1000\""));
		assertTrue(graph.contains("value=\"3/28/2024,3/29/2024,3/30/2024,3/31/2024,4/1/2024,4/2/2024,4/3/2024\""));
	}

	@Test
	public void topClientsShowTheLoopbackAddressOnlyWhenTheSavedOptionsWantIt() throws Exception {
		// The loopback row's two byte counts, 5 and 5, add up to the 10 expected when the option
		// is on.
		add("base-history", "03/30/2024 12:00 LOOPAPP 127.0.0.1 1 5 5");
		String query = "ReportName=TopClients(Bytes)&ReportSpan=Weekly&NumberToDo=10";
		console.post("/melbedex/servlet/DoRealTimeOptions", "Company", "melbedex", "ReportPrefix", "3.0.", "WantLoopback", "on");
		String p = base(query);
		assertTrue(p, p.contains("127.0.0.1 3/30/2024 10 "));
		console.post("/melbedex/servlet/DoRealTimeOptions", "Company", "melbedex", "ReportPrefix", "3.0.");
		assertFalse(base(query).contains("127.0.0.1 3/30/2024"));
		// Removes the loopback row added above, which is the last element of the table.
		console.data.table("base-history").removeElementAt(console.data.table("base-history").size() - 1);
	}

	@Test
	public void usageDetailsTotalTheDayPerClientAndPerApplication() throws Exception {
		// The application name is matched regardless of case (tn3270a finds TN3270A), and DNS=Name
		// adds a host-name column after each address.
		String p = base("ReportName=ApplicationUsageDetails&Application=tn3270a&ReportSpan=Daily&DNS=Name");
		assertTrue(p, p.contains("10.1.1.20 CLIENT1.EXAMPLE.COM 48,200 913,000 10.1.1.21 CLIENT2.EXAMPLE.COM 12,800 210,500"));
		p = base("ReportName=ClientUsageDetails&Address=10.1.1.20&ReportSpan=Daily");
		assertTrue(p, p.contains("TN3270A 48,200 913,000 FTPD1 2,300 1,840,000"));
	}

	@Test
	public void usageDetailsOfADayWithOnlyEmptyRecordsSayThereIsNoData() throws Exception {
		// A day whose only record has zero counts gives the no-data page in both usage-detail
		// reports.
		add("base-history", "03/20/2024 10:00 TN3270A 10.1.1.23 1 0 0");
		String p = page("BaseRoute", "ReportType=Report&StartDate=03/20/2024&ReportSpan=Daily&ReportName=ApplicationUsageDetails&Application=tn3270a");
		assertTrue(p, p.contains("NO DATA FOUND FOR REQUEST"));
		p = page("BaseRoute", "ReportType=Report&StartDate=03/20/2024&ReportSpan=Daily&ReportName=ClientUsageDetails&Address=10.1.1.23");
		assertTrue(p, p.contains("NO DATA FOUND FOR REQUEST"));
	}

	@Test
	public void responseTimesForTheNetworkAndForAResourcePickedFromTheList() throws Exception {
		String p = base("ReportName=ResponseTimeforNetwork&ReportSpan=Daily&StartHour=10&EndHour=11");
		assertTrue(p, p.contains("256 Hour 10 4 101 450 256 Hour 11 0 0 0 512 Hour 10 5 14 31"));
		p = html("BaseRoute", "ReportType=Report&StartDate=03/28/2024&ReportName=ResponseTimeforResource&ReportSpan=Daily&StartHour=10");
		assertTrue(p, p.contains("servlet/DoResponseTimeForResource") && p.contains("<OPTION> 10.1.1.10<OPTION> 10.1.1.11</SELECT>"));
		// The date is passed as split fields; StartJulDay 88 is March 28, 2024 counted as a day of
		// the leap year: 31 + 29 + 28.
		p = page("DoResponseTimeForResource", "Resource=10.1.1.10&StartDay=28&StartJulDay=88&StartMonth=3"
				+ "&StartYear=2024&StartHour=10&EndHour=11&ReportType=0&ReportSpan=2");
		// For the same hour and packet size, the resource's row (4 12 40) differs from the
		// network-wide row (4 101 450).
		assertTrue(p, p.contains("256 Hour 10 4 12 40 256 Hour 11 0 0 0 512 Hour 10 5 14 31"));
	}

	@Test
	public void serviceLevelListsTheSamplesOverTheThreshold() throws Exception {
		String form = html("BaseRoute", "ReportType=Report&StartDate=03/28/2024&ReportName=ServiceLevelforResponseTime&ReportSpan=Weekly");
		assertTrue(form, form.contains("servlet/ServiceLevelForResponseTime") && form.contains("name=StartJulDay value=88"));
		// With Threshold=30 compared against the Maximum, the 256-byte samples 40 and 450 are over
		// it, so each address counts one.
		String p = page("ServiceLevelForResponseTime", "StartDay=28&StartJulDay=88&StartMonth=3&StartYear=2024"
				+ "&StartHour=0&EndHour=23&ReportType=0&ReportSpan=3&CompareTo=Maximum&PacketSizes=256&Threshold=30");
		assertTrue(p, p.contains("Address Count 10.1.1.10 1 10.1.1.11 1 "));
		assertTrue(p, p.contains("10.1.1.10 40 256 10.1.1.11 450 256 "));
	}

	@Test
	public void aBadDateAndADayWithoutRecordsGiveTheErrorPages() throws Exception {
		// Month 13 fails the date check before anything is read.
		String p = page("BaseRoute", "ReportType=Report&StartDate=13/28/2024&ReportName=BytesbyApplication&NumberToDo=2");
		assertTrue(p, p.contains("Invalid date parameter"));
		p = base("ReportName=ClientUsageDetails&Address=&ReportSpan=Daily");
		assertTrue(p, p.contains("Must enter IP address"));
		// 03/27 has no records, so the no-data page is returned instead of empty rows.
		p = page("BaseRoute", "ReportType=Report&StartDate=03/27/2024&ReportName=BytesbyApplication&ReportSpan=Daily&NumberToDo=2");
		assertTrue(p, p.contains("NO DATA FOUND FOR REQUEST"));
	}

	@Test
	public void serviceLevelWithoutAThresholdSaysSo() throws Exception {
		// An empty Threshold is refused with its own message.
		String p = page("ServiceLevelForResponseTime", "StartDay=28&StartJulDay=88&StartMonth=3&StartYear=2024"
				+ "&StartHour=0&EndHour=23&ReportType=0&ReportSpan=3&CompareTo=Maximum&PacketSizes=256&Threshold=");
		assertTrue(p, p.contains("Invalid threshold parameter"));
	}
}
