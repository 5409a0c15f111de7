/*
 * Checks the CSM history reports through CsmRoute, which list storage usage per interval and the
 * alerts over thresholds. Nearly every query covers 10 to 11 on 03/28/2024, and the expected text
 * is cell values joined by single spaces.
 */
package com.melbedex.web;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** CSM history (SelectCsm, CsmRoute): address-space usage and the alerts over the thresholds. */
public class HistoryCsmTest extends HistoryPages {

	/**
	 * Fixes the window at 03/28/2024 from 10 to 11, with each caller's query appended.
	 */
	static String csm(String query) throws Exception {
		return page("CsmRoute", "ReportType=Report&StartDate=03/28/2024&StartHour=10&EndDate=03/28/2024&EndHour=11&" + query);
	}

	@Test
	public void detailsGiveEachIntervalsTotalAndAddressSpaces() throws Exception {
		assertTrue(html("SelectCsm", "").contains("servlet/CsmRoute"));
		String p = csm("ReportName=DetailsforAllAddressSpaces");
		assertTrue(p, p.contains("Monitoring Interval: 15 Minutes"));
		// Each *TOTAL* row is the sum of the address spaces, for example 500 = 400 TCPIP + 100
		// VTAM and 1,600 = 1,200 + 400.
		assertTrue(p, p.contains("03/28/2024 10:00 *TOTAL* 500 760 384 240 360 1,600 1,920 2,304 960 1,440 "
				+ "03/28/2024 10:00 TCPIP 400 600 320 240 360 1,200 1,600 2,048 960 1,440 03/28/2024 10:00 VTAM "));
		assertTrue(p, p.contains("* * 03/28/2024 10:15 *TOTAL* 620 960 "));
		p = csm("ReportName=UsageforSpecificAddressSpace&AddressSpace=vtam");
		assertTrue(p, p.contains("03/28/2024 10:00 100 160 64 0 0 400 320 256 0 0 03/28/2024 10:15 120 160 "));
	}

	@Test
	public void alertsForAddressSpacesAndBufferPools() throws Exception {
		String p = csm("ReportName=AlertsforAllAddressSpaces");
		assertTrue(p, p.contains("ECSA Threshold: 1,900KB - DSP Threshold: 8,000KB"));
		assertTrue(p, p.contains("03/28/2024 10:00:00 TCPIP 1,920 7,248 03/28/2024 10:15:00 TCPIP 2,780 10,432 "));
		// VTAM stays under both thresholds, so its alert report finds no data.
		assertTrue(csm("ReportName=AlertsforSpecificAddressSpace&AddressSpace=vtam").contains("NO DATA FOUND FOR REQUEST"));
		p = csm("ReportName=AlertsforAllBufferPools(Minimumfree)");
		assertTrue(p, p.contains("Minimum Percent Free: 20%"));
		assertTrue(p, p.contains("03/28/2024 10:15:00 ECSA4K 1,100 100 03/28/2024 10:15:00 DSP16K 3,500 500 "));
	}

	@Test
	public void aWrongHourAndADetailWindowOverThreeHoursAreRefused() throws Exception {
		// Hour 24 is outside the valid range and is refused as the starting hour.
		String p = page("CsmRoute", "ReportType=Report&StartDate=03/28/2024&StartHour=24&ReportName=DetailsforAllAddressSpaces");
		assertTrue(p, p.contains("INVALID 'starting hour' FIELD ENTERED"));
		// Hours 10 to 14 span four hours, which is more than the detail report accepts.
		p = page("CsmRoute", "ReportType=Report&StartDate=03/28/2024&StartHour=10&EndHour=14&ReportName=DetailsforAllAddressSpaces");
		assertTrue(p, p.contains("INVALID TIME INTERVAL"));
	}

	@Test
	public void alertTitlesNameTheAddressSpace() throws Exception {
		// Both alert reports put the address space in the title in upper case, even when the
		// report covers all address spaces.
		String p = csm("ReportName=AlertsforAllAddressSpaces&AddressSpace=tcpip");
		assertTrue(p, p.contains("Communication Storage Manager Alerts for: TCPIP "));
		p = csm("ReportName=AlertsforSpecificAddressSpace&AddressSpace=tcpip");
		assertTrue(p, p.contains("Communication Storage Manager Alerts for: TCPIP "));
	}
}
