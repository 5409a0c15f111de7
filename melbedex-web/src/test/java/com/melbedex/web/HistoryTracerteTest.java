/*
 * Checks the traceroute history pages. TracerteRoute lists the traces of a start date from a start
 * hour up to an end date and hour, or the traces of one target address. Each test matches the
 * page's text, and each trace shows its time, its target and its numbered hops.
 */
package com.melbedex.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Traceroute history (TracerteMenu, TracerteRoute through Command_118). */
public class HistoryTracerteTest extends HistoryPages {

	static String traces(String query) throws Exception {
		return page("TracerteRoute", "ReportType=Report&StartDate=03/28/2024&" + query);
	}

	@Test
	public void everyTraceOfTheHoursWithItsHops() throws Exception {
		assertTrue(html("TracerteMenu", "").contains("servlet/TracerteRoute"));
		String p = traces("StartHour=10&EndDate=03/28/2024&EndHour=12");
		assertTrue(p, p.contains("03/28/2024 10:00:05 10.1.1.20 1 10.1.1.1 2 2 10.1.1.20 5 "
				+ "03/28/2024 10:30:10 10.1.1.21 1 10.1.1.1 3 2 10.1.2.1 7 3 10.1.1.21 12 "
				+ "03/28/2024 11:00:00 10.9.9.9 Invalid address "));
		// the trace to an invalid address takes one row
		assertTrue(html("TracerteRoute", "ReportType=Report&StartDate=03/28/2024&StartHour=10&EndDate=03/28/2024&EndHour=12")
				.contains("rowspan=1 valign=\"center\"><small>10.9.9.9<"));
		p = traces("StartHour=10&EndDate=03/28/2024&EndHour=10");
		assertFalse(p, p.contains("10.9.9.9"));
	}

	@Test
	public void theTracesOfOneTargetOverTheDay() throws Exception {
		String p = traces("StartHour=0&Address=10.1.1.21");
		assertTrue(p, p.contains("03/28/2024 10:30:10 10.1.1.21 1 10.1.1.1 3 "));
		assertFalse(p.contains("10.1.1.20"));
		// A target with no traces that day gives NO DATA FOUND rather than an empty list.
		assertTrue(traces("StartHour=0&Address=10.1.1.99").contains("NO DATA FOUND"));
	}

	@Test
	public void aWrongHourAndALongWindowForAllTargetsAreRefused() throws Exception {
		assertTrue(traces("StartHour=25").contains("INVALID 'starting hour' FIELD ENTERED"));
		// Without an Address, hours 10 to 12 pass in the first test but hours 8 to 12 are refused.
		assertTrue(traces("StartHour=8&EndDate=03/28/2024&EndHour=12").contains("INVALID TIME INTERVAL"));
	}
}
