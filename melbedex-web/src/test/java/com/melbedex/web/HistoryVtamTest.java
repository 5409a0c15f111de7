/*
 * Checks the VTAM buffer pool history. VtamRoute lists samples taken at a 15-minute interval from
 * a start hour, for one or two hours. A report covers every pool, one pool, or only the samples
 * where a pool is in expansion. The vtam helper fixes a one-hour window from 10:00 on 03/28/2024,
 * so each test adds only the report name and pool.
 */
package com.melbedex.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** VTAM buffer history (SelectVtam, VtamRoute): usage and details of the pools, sample by sample. */
public class HistoryVtamTest extends HistoryPages {

	static String vtam(String query) throws Exception {
		return page("VtamRoute", "ReportType=Report&StartDate=03/28/2024&StartHour=10&Hours=One&" + query);
	}

	@Test
	public void usageOfEveryPoolAndOfOnePool() throws Exception {
		assertTrue(html("SelectVtam", "").contains("servlet/VtamRoute"));
		String p = vtam("ReportName=UsageforAllBufferPools");
		assertTrue(p, p.contains("Monitoring Interval: 15 Minutes --- Number of Samples: 3"));
		assertTrue(p, p.contains("03/28/2024 10:00 1 IOBuf 180 120 200 03/28/2024 10:00 1 BSBuf 0 0 0 "));
		assertTrue(p, p.contains("03/28/2024 10:00 1 CRPLBuf 80 40 95 ") && p.contains("03/28/2024 10:15 2 IOBuf 270 60 280 "));
		p = vtam("ReportName=UsageforSpecificPool&PoolName=CRPLBuf");
		assertTrue(p, p.contains("03/28/2024 10:00 1 CRPLBuf 80 40 95 03/28/2024 10:15 2 CRPLBuf 75 45 95 "));
		assertFalse(p.contains("IOBuf"));
	}

	@Test
	public void detailsAndTheSamplesWithAPoolInExpansion() throws Exception {
		String p = vtam("ReportName=DetailsforSpecificPool&PoolName=IOBuf");
		// Usage rows are derived from these detail values. The usage row 180 120 200 comes from
		// the detail's 300 120 200, as 300 − 120 = 180.
		assertTrue(p, p.contains("03/28/2024 10:00 1 IOBuf 441 30 0 10 20 300 120 200 330 1,000 5,200 "));
		p = vtam("ReportName=TimesInExpansion(AllPools)");
		assertTrue(p, p.contains("Number of Samples: 2") && p.contains("03/28/2024 10:15 1 IOBuf 270 60 280 "));
		assertFalse(p.contains("10:00"));
	}

	@Test
	public void aMissingDateIsRefused() throws Exception {
		// Sent without the vtam helper so that StartDate can be empty.
		String p = page("VtamRoute", "ReportType=Report&StartDate=&StartHour=10&ReportName=UsageforAllBufferPools");
		assertTrue(p, p.contains("INVALID 'starting date' FIELD ENTERED"));
	}

	@Test
	public void theLastSampleShowsItsOwnValues() throws Exception {
		String p = vtam("ReportName=UsageforSpecificPool&PoolName=IOBuf");
		// The one-hour window from 10:00 ends with sample 3 at 10:30, and no 10:45 sample is
		// reported. In the detail, 330 − 90 = 240 gives the usage row 240 90 280.
		assertTrue(p, p.contains("10:15 2 IOBuf 270 60 280 03/28/2024 10:30 3 IOBuf 240 90 280 ") && !p.contains("10:45"));
		p = vtam("ReportName=DetailsforSpecificPool&PoolName=IOBuf");
		assertTrue(p, p.contains("10:30 3 IOBuf 441 30 1 10 20 330 90 280 360 1,000 7,000 ") && !p.contains("10:45"));
	}

	@Test
	public void aMissingSampleIsFilledInBeforeTheNextHoursRecord() throws Exception {
		// A day of IOBuf records with no 10:45 record. After the date, time and pool, the values
		// follow the order the detail page shows, except that the eighth and ninth (330 and 200)
		// show as 200 and 330.
		add("vtam-pools", "03/29/2024 10:00 IOBuf 441 30 0 10 20 300 100 330 200 1000 5000");
		add("vtam-pools", "03/29/2024 10:15 IOBuf 441 30 0 10 20 300 110 330 200 1000 5100");
		add("vtam-pools", "03/29/2024 10:30 IOBuf 441 30 0 10 20 300 120 330 200 1000 5200");
		add("vtam-pools", "03/29/2024 11:00 IOBuf 441 30 0 10 20 300 130 330 200 1000 5300");
		add("vtam-pools", "03/29/2024 11:15 IOBuf 441 30 0 10 20 300 140 330 200 1000 5400");
		String query = "ReportType=Report&StartDate=03/29/2024&StartHour=10&Hours=Two&PoolName=IOBuf&ReportName=";
		String p = page("VtamRoute", query + "UsageforSpecificPool");
		// With Hours=Two, the missing 10:45 becomes sample 4 and repeats the 10:30 values: 300 −
		// 120 = 180, then 120 and 200. The 11:00 record follows as sample 5, with 300 − 130 = 170.
		assertTrue(p, p.contains("10:30 3 IOBuf 180 120 200 03/29/2024 10:45 4 IOBuf 180 120 200 03/29/2024 11:00 5 IOBuf 170 130 200 "));
		p = page("VtamRoute", query + "DetailsforSpecificPool");
		assertTrue(p, p.contains("10:45 4 IOBuf 441 30 0 10 20 300 120 200 330 1,000 5,200 03/29/2024 11:00 5 IOBuf 441 30 0 10 20 300 130 "));
	}
}
