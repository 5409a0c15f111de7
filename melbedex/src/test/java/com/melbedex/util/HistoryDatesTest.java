package com.melbedex.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The julian days the history reports' windows and labels rest on (their IBM byte counts: ConversionTest). */
public class HistoryDatesTest {

	static String date(int julian, int year) {
		String[] d = new String[3];
		CFunctions.getReverseJulian(julian, year, d);
		return d[1] + "/" + d[0] + "/" + d[2];
	}

	@Test
	public void julianDaysCountTheLeapDayAndTheWeekRunsOnPastMonthAndYearEnds() {
		assertEquals(88, CFunctions.getJulian(28, 3, 2024));
		assertEquals(87, CFunctions.getJulian(28, 3, 2023));
		assertEquals("4/1/2024", date(88 + 4, 2024));
		assertEquals("12/31/2024", date(366, 2024));
		assertEquals("1/4/2025", date(CFunctions.getJulian(29, 12, 2024) + 6, 2024));
	}
}
