/*
 * Static helpers for a servlet web application: day-of-year calendar arithmetic, parsing of M/D/Y
 * dates and H:M:S.T times, dotted address fields, and per-client user profiles kept through
 * UserProfile. A profile is one string of userId%sessionId%date% triples, stored under the
 * client's remote address or a caller-supplied key. gotUserIdNew reads that string to bind a user
 * id to the HttpSession. removeInvalidUserProfile writes it back without the current session's
 * triple, and updateUserProfile appends to it. verifyTotalDateAndTime fills a two-slot array with
 * start and end Dates, and verifyDateAndTimeInterval reads that array afterwards, so the two are
 * called in that order.
 */
package com.melbedex.util;

import com.melbedex.services.protocol.UserProfile;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

public class CFunctions {
	/**
	 * Millisecond spans computed in int arithmetic before widening: 3*60*60*1000 is 10,800,000 and
	 * 23 hours is 82,800,000, both well inside int range.
	 */
	public static final long THREE_HOURS = 3 * 60 * 60 * 1000;
	public static final long TWENTY_THREE_HOURS = 23 * 60 * 60 * 1000;

	/**
	 * Gives the day of the year for a 1-based month by summing the lengths of the earlier months
	 * with a 28-day February, adding the day, then adding one past February in a leap year; e.g.
	 * day 15, month 3, leap year gives 31+28+15+1 = 75. No argument is range-checked.
	 */
	public static int getJulian(int day, int month, int year) {
		int JulDate;
		JulDate = 0;
		GregorianCalendar cal;
		cal = new GregorianCalendar();
		boolean isLeap = cal.isLeapYear(year);
		if (month > 1) JulDate += 31;
		if (month > 2) JulDate += 28;
		if (month > 3) JulDate += 31;
		if (month > 4) JulDate += 30;
		if (month > 5) JulDate += 31;
		if (month > 6) JulDate += 30;
		if (month > 7) JulDate += 31;
		if (month > 8) JulDate += 31;
		if (month > 9) JulDate += 30;
		if (month > 10) JulDate += 31;
		if (month > 11) JulDate += 30;
		JulDate += day;
		if (month > 2 && isLeap)
			JulDate++;
		return JulDate;
	}

	/**
	 * Inverse of getJulian: peels off month lengths in calendar order while the remainder exceeds
	 * the current month, then writes day, month and year as strings into ParmList[0..2], which
	 * needs at least three slots; e.g. 60 in a leap year leaves 29 after January, 29 is not above
	 * FebDays 29, giving 29/2. Returns true once a month was found; a count beyond January of the
	 * next year returns false with the partly reduced values.
	 */
	public static boolean getReverseJulian(int NewJul, int year, String[] ParmList) {
		GregorianCalendar cal;
		cal = new GregorianCalendar();
		boolean isLeap = cal.isLeapYear(year);
		boolean gotIt = false;
		int FebDays = 28;
		if (isLeap) FebDays++;
		int month = 1;
		if (NewJul > 31) {
			NewJul = NewJul - 31;
			month++;
		}
		else
			gotIt = true;
		if (!gotIt) {
			if (NewJul > FebDays) {
				NewJul = NewJul - FebDays;
				month++;
			}
			else
				gotIt = true;
		}
		if (!gotIt) {
			if (NewJul > 31) {
				NewJul = NewJul - 31;
				month++;
			}
			else
				gotIt = true;
		}
		if (!gotIt) {
			if (NewJul > 30) {
				NewJul = NewJul - 30;
				month++;
			}
			else
				gotIt = true;
		}
		if (!gotIt) {
			if (NewJul > 31) {
				NewJul = NewJul - 31;
				month++;
			}
			else
				gotIt = true;
		}
		if (!gotIt) {
			if (NewJul > 30) {
				NewJul = NewJul - 30;
				month++;
			}
			else
				gotIt = true;
		}
		if (!gotIt) {
			if (NewJul > 31) {
				NewJul = NewJul - 31;
				month++;
			}
			else
				gotIt = true;
		}
		if (!gotIt) {
			if (NewJul > 31) {
				NewJul = NewJul - 31;
				month++;
			}
			else
				gotIt = true;
		}
		if (!gotIt) {
			if (NewJul > 30) {
				NewJul = NewJul - 30;
				month++;
			}
			else
				gotIt = true;
		}
		if (!gotIt) {
			if (NewJul > 31) {
				NewJul = NewJul - 31;
				month++;
			}
			else
				gotIt = true;
		}
		if (!gotIt) {
			if (NewJul > 30) {
				NewJul = NewJul - 30;
				month++;
			}
			else
				gotIt = true;
		}
		// The December step sets month back to 1 instead of incrementing, so a remainder past
		// December is read as January; e.g. 366 in a non-leap year leaves 32 after November,
		// becomes day 1, and the next step bumps the year.
		if (!gotIt) {
			if (NewJul > 31) {
				NewJul = NewJul - 31;
				month = 1;
			}
			else
				gotIt = true;
		}
		if (!gotIt) {
			if (NewJul > 31) {
				NewJul = NewJul - 31;
				month++;
			}
			else {
				gotIt = true;
				year++;
			}
		}

		String DateOut = Integer.toString(NewJul);
		String MonthOut = Integer.toString(month);
		String YearOut = Integer.toString(year);
		ParmList[0] = DateOut;
		ParmList[1] = MonthOut;
		ParmList[2] = YearOut;
		return gotIt;
	}

	/**
	 * Builds today's date at hour:min in the default time zone, shifts it by interval minutes
	 * forward or back, and writes year, day of year, hour and minute into timeArr[0..3]; e.g.
	 * 00:10 moved back 30 minutes gives 23:40 on the previous day of the year. interval*60*1000 is
	 * int arithmetic, so interval must stay below 35,792 minutes.
	 */
	public static void getReverseMin(int hour, int min, int interval, int[] timeArr, boolean forward) {
		GregorianCalendar today = new GregorianCalendar();
		today = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE), hour, min);
		Date todaysDate = today.getTime();
		long todaysDateInMilliSec = todaysDate.getTime();
		if (forward)
			todaysDateInMilliSec += interval * 60 * 1000;
		else
			todaysDateInMilliSec -= interval * 60 * 1000;
		todaysDate.setTime(todaysDateInMilliSec);
		today.setTime(todaysDate);
		timeArr[0] = today.get(Calendar.YEAR); // year
		timeArr[1] = today.get(Calendar.DAY_OF_YEAR); // day of year
		timeArr[2] = today.get(Calendar.HOUR_OF_DAY); // hour
		timeArr[3] = today.get(Calendar.MINUTE); // minutes
	}

	/**
	 * Same shift as getReverseMin but from a given date; month is the 0-based Calendar month
	 * handed to GregorianCalendar, while timeArr[1] comes back 1-based. timeArr needs five slots,
	 * and slot 2 is the day of the year, not of the month.
	 */
	public static void getReverseDate(int year, int month, int day, int hour, int min, int interval, int[] timeArr, boolean forward) {
		GregorianCalendar today = new GregorianCalendar(year, month, day, hour, min);
		Date todaysDate = today.getTime();
		long todaysDateInMilliSec = todaysDate.getTime();
		if (forward)
			todaysDateInMilliSec += interval * 60 * 1000;
		else
			todaysDateInMilliSec -= interval * 60 * 1000;
		todaysDate.setTime(todaysDateInMilliSec);
		today.setTime(todaysDate);
		timeArr[0] = today.get(Calendar.YEAR); // year
		timeArr[1] = today.get(Calendar.MONTH) + 1; // month
		timeArr[2] = today.get(Calendar.DAY_OF_YEAR); // day of year
		timeArr[3] = today.get(Calendar.HOUR_OF_DAY); // hour
		timeArr[4] = today.get(Calendar.MINUTE); // minutes
	}

	/**
	 * Splits milliseconds into whole seconds, grouped with the default locale's separator, and the
	 * millisecond remainder; e.g. 1234567 gives "1,234s 567ms". A negative input carries the sign
	 * on both parts, as -1500 gives "-1s -500ms".
	 */
	public static String getSeconds(long msecsIn) {
		long msecs = 0;
		long secs = 0;
		String out = "";
		String outSecs = "";
		DecimalFormat commaFormat = new DecimalFormat("###,###,###,##0");
		secs = msecsIn / 1000;
		msecs = msecsIn - (secs * 1000);
		out = Long.toString(msecs);
		outSecs = commaFormat.format(secs);
		out = outSecs + "s " + out + "ms";
		return out;
	}

	/**
	 * Reads TimeIn as hundredths of a second and formats H:MM:SS.TT, padding every part but the
	 * hours; e.g. 366150 gives 3661 s and 50 hundredths, then 61 min and 1 s, then 1 h 1 min, so
	 * "1:01:01.50".
	 */
	public static String convertSeconds(int TimeIn) {
		int Secs;
		int Min;
		int Hours;
		int TT;
		Secs = TimeIn / 100;
		TT = TimeIn - (Secs * 100);
		Min = Secs / 60;
		Secs = Secs - (Min * 60);
		Hours = Min / 60;
		Min = Min - (Hours * 60);
		String TMinFill = "";
		if (Min < 10) TMinFill = "0";
		String TSecFill = "";
		if (Secs < 10) TSecFill = "0";
		String tTTFill = "";
		if (TT < 10) tTTFill = "0";
		return Integer.toString(Hours) + ":" + TMinFill + Integer.toString(Min) + ":" + TSecFill + Integer.toString(Secs) + "." + tTTFill + Integer.toString(TT);
	}

	/**
	 * Takes the text before the first slash of an M/D/Y string; yields 0 when there is no slash,
	 * the slash is first, the text is not an integer, or the value exceeds 12.
	 */
	public static int getMonth(String inDate) {
		String outMonth;
		int outIntMonth;
		int m;
		outIntMonth = 0;
		m = 0;
		m = inDate.indexOf("/");
		if (m > 0) {
			outMonth = inDate.substring(0, m);
			try {
				outIntMonth = Integer.parseInt(outMonth);
			}
			catch (NumberFormatException e) {
				System.err.println("Invalid number:" + outMonth);
			}
			if (outIntMonth > 12) outIntMonth = 0;
		}
		return outIntMonth;
	}

	/**
	 * Takes the text between the first and second slashes; yields 0 when either slash is missing,
	 * the text is not an integer, or the value exceeds 31.
	 */
	public static int getDay(String inDate) {
		String outDay;
		int outIntDay;
		int m;
		int n;
		outIntDay = 0;
		m = 0;
		n = 0;
		m = inDate.indexOf("/");
		if (m > 0 && m < inDate.length()) {
			n = inDate.indexOf("/", m + 1);
			if (n > 0) {
				outDay = inDate.substring(m + 1, n);
				try {
					outIntDay = Integer.parseInt(outDay);
				}
				catch (NumberFormatException e) {
					System.err.println("Invalid number:" + outDay);
				}
			}
		}
		if (outIntDay > 31) outIntDay = 0;
		return outIntDay;
	}

	/**
	 * Takes everything after the second slash without a range check, so "1/2/24" gives 24 and
	 * "1/2/" gives 0 after the parse fails.
	 */
	public static int getYear(String inDate) {
		String outYear;
		int outIntYear;
		int m;
		int n;
		int p;
		outIntYear = 0;
		m = 0;
		n = 0;
		p = 0;
		m = inDate.indexOf("/");
		if (m > 0 && m < inDate.length()) {
			n = inDate.indexOf("/", m + 1);
			if (n > 0 && n < inDate.length()) {
				p = inDate.length();
				outYear = inDate.substring(n + 1, p);
				try {
					outIntYear = Integer.parseInt(outYear);
				}
				catch (NumberFormatException e) {
					System.err.println("Invalid number:" + outYear);
				}
			}
		}
		return outIntYear;
	}

	/**
	 * Hour is the text before the first colon, or the whole string when there is none; 99 marks an
	 * error: a colonless string longer than two characters, a non-integer, or a value above 24. An
	 * empty string parses "" and so gives 99, while 24 itself passes.
	 */
	public static int getMyHour(String inTime) {
		String outHour;
		int outIntHour;
		int m;
		outIntHour = 0;
		m = 0;
		m = inTime.indexOf(":");
		if (m == -1) {
			m = inTime.length();
			if (m > 2) outIntHour = 99;
		}
		// Zero here means the colonless-length test did not already reject the input.
		if (outIntHour == 0) {
			outHour = inTime.substring(0, m);
			try {
				outIntHour = Integer.parseInt(outHour);
			}
			catch (NumberFormatException e) {
				System.err.println("Invalid hour:" + outHour);
				outIntHour = 99;
			}
			if (outIntHour > 24) outIntHour = 99;
		}
		return outIntHour;
	}

	/**
	 * Minutes are the text after the first colon up to the next colon or the end; e.g. "7:05:30"
	 * and "7:5" give 5. Without a colon after position 0, n stays 0 and the result is 0; 99 marks
	 * a non-integer or a value above 59.
	 */
	public static int getMinutes(String inTime) {
		String outMinutes;
		int outIntMinutes = 0;
		int m = 0;
		int n = 0;
		m = inTime.indexOf(":");
		if (m > 0 && m < inTime.length()) {
			n = inTime.indexOf(":", m + 1);
			if (n == -1) {
				n = inTime.length();
			}
		}
		if (n > 0) {
			outMinutes = inTime.substring(m + 1, n);
			try {
				outIntMinutes = Integer.parseInt(outMinutes);
			}
			catch (NumberFormatException e) {
				System.err.println("Invalid minutes: " + outMinutes);
				outIntMinutes = 99;
			}
		}
		if (outIntMinutes > 59) outIntMinutes = 99;
		return outIntMinutes;
	}

	/**
	 * Seconds are the text after the second colon up to a dot or the end, so "7:05:30.25" gives
	 * 30. With fewer than two colons, o stays 0 and the result is 0; 99 marks a non-integer or a
	 * value above 59.
	 */
	public static int getSeconds(String inTime) {
		String outSeconds;
		int outIntSeconds;
		int m;
		int n;
		int o;
		outIntSeconds = 0;
		m = 0;
		n = 0;
		o = 0;
		m = inTime.indexOf(":");
		if (m > 0 && m < inTime.length()) {
			n = inTime.indexOf(":", m + 1);
			if (n > 0 && n < inTime.length()) {
				o = inTime.indexOf(".", n + 1);
				if (o == -1) {
					o = inTime.length();
				}
			}
		}
		if (o > 0) {
			outSeconds = inTime.substring(n + 1, o);
			try {
				outIntSeconds = Integer.parseInt(outSeconds);
			}
			catch (NumberFormatException e) {
				System.err.println("Invalid seconds:" + outSeconds);
				outIntSeconds = 99;
			}
		}
		if (outIntSeconds > 59) outIntSeconds = 99;
		return outIntSeconds;
	}

	/**
	 * Returns the digits after the dot that follows the second colon as written, so ".25" gives 25
	 * and ".250" gives 250. There is no upper bound; no dot gives 0, and a dot at the very end
	 * parses "" and gives 99.
	 */
	public static int getMilliSeconds(String inTime) {
		String outTT;
		int outIntMilli;
		int m;
		int n;
		int o;
		int p;
		outIntMilli = 0;
		m = 0;
		n = 0;
		o = 0;
		p = 0;
		m = inTime.indexOf(":");
		if (m > 0 && m < inTime.length()) {
			n = inTime.indexOf(":", m + 1);
			if (n > 0 && n < inTime.length()) {
				o = inTime.indexOf(".", n + 1);
				if (o > 0 && o < inTime.length()) {
					p = inTime.length();
				}
			}
		}
		if (p > 0) {
			outTT = inTime.substring(o + 1, p);
			try {
				outIntMilli = Integer.parseInt(outTT);
			}
			catch (NumberFormatException e) {
				System.err.println("Invalid milliseconds:" + outTT);
				outIntMilli = 99;
			}
		}
		return outIntMilli;
	}

	public static int parseAddressField1(String inAddress) {
		StringTokenizer tokenizer = new StringTokenizer(inAddress,".");
		String curToken = null;
		int count = 0;

		try {
			if (tokenizer.hasMoreTokens()==true)	{
				count++;
				curToken = tokenizer.nextToken();

				switch (count)	{
					case 1:
						return Integer.parseInt(curToken.trim());
					default:
						return 999;
				}
			}
		}

		catch (NumberFormatException e)	{
				return 999;
		}

		return 999;
	}

	/**
	 * Skips token one and returns token two, or 999 when there are fewer tokens or the token is
	 * not numeric. StringTokenizer drops empty tokens, so in "10..5.1" the second field is 5.
	 */
	public static int parseAddressField2(String inAddress) {
		StringTokenizer tokenizer = new StringTokenizer(inAddress,".");
		String curToken = null;
		int count = 0;

		try {
			while (tokenizer.hasMoreTokens()==true)	{
				count++;
				curToken = tokenizer.nextToken();

				switch (count)	{
					case 1:
						continue;
					case 2:
						return Integer.parseInt(curToken.trim());
					default:
						return 999;
				}
			}
		}

		catch (NumberFormatException e)	{
				return 999;
		}

		return 999;
	}

	/**
	 * Same scheme as parseAddressField2 for the third token.
	 */
	public static int parseAddressField3(String inAddress) {
		StringTokenizer tokenizer = new StringTokenizer(inAddress,".");
		String curToken = null;
		int count = 0;

		try {
			while (tokenizer.hasMoreTokens()==true)	{
				count++;
				curToken = tokenizer.nextToken();

				switch (count)	{
					case 1:
					case 2:
						continue;
					case 3:
						return Integer.parseInt(curToken.trim());
					default:
						return 999;
				}
			}
		}

		catch (NumberFormatException e)	{
			return 999;
		}

		return 999;
	}

	/**
	 * Same scheme as parseAddressField2 for the fourth token; further tokens are never read.
	 */
	public static int parseAddressField4(String inAddress) {
		StringTokenizer tokenizer = new StringTokenizer(inAddress,".");
		String curToken = null;
		int count = 0;

		try {
			while (tokenizer.hasMoreTokens()==true)	{
				count++;
				curToken = tokenizer.nextToken();

				switch (count)	{
					case 1:
					case 2:
					case 3:
						continue;
					case 4:
						return Integer.parseInt(curToken.trim());
					default:
						return 999;
				}
			}
		}

		catch (NumberFormatException e)	{
			return 999;
		}

		return 999;
	}

	/**
	 * Formats the current local time as M/D/YYYY H:MM:SS, padding only minutes and seconds; the
	 * month is raised by one because Calendar months start at 0.
	 */
	public static String getCurrentTimeOld() {
		String TimeNow;
		GregorianCalendar myCalendar;
		int nHour;
		int nMinutes;
		int nSeconds;
		int nYear;
		int nMonth;
		int nDay;

		String DateNow;
		myCalendar = new GregorianCalendar();
		nHour = myCalendar.get(Calendar.HOUR_OF_DAY);
		nMinutes = myCalendar.get(Calendar.MINUTE);
		nSeconds = myCalendar.get(Calendar.SECOND);
		nYear = myCalendar.get(Calendar.YEAR);
		nMonth = myCalendar.get(Calendar.MONTH);
		nMonth = nMonth + 1;
		nDay = myCalendar.get(Calendar.DATE);
		String MinFill = "";
		if (nMinutes < 10) MinFill = "0";
		String SecFill = "";
		if (nSeconds < 10) SecFill = "0";
		DateNow = nMonth + "/" + nDay + "/" + nYear;
		TimeNow = nHour + ":" + MinFill + nMinutes + ":" + SecFill + nSeconds;
		TimeNow = DateNow + " " + TimeNow;

		return TimeNow;
	}

	/**
	 * Format and wording follow the JVM default locale, with a long date style and a short time
	 * style.
	 */
	public static String getCurrentTime() {
		String TimeNow;
		Locale loc = Locale.getDefault();
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, loc);
		TimeNow = df.format(new Date());
		return TimeNow;
	}

	/**
	 * Replaces each character found in realLetter with the compareKey character at the same index;
	 * both tables hold 36 characters, so every match has a substitute. Matching is case-sensitive
	 * and unmatched characters, lower case included, are dropped, so the output can be shorter
	 * than the input.
	 */
	public static String encodeString(String inString) {
		int j;
		int position;
		String realLetter;
		String compareKey;
		String outLetter;
		String outString = "";
		compareKey = "*%$A#(K>JGFMR&I12390XCB@ZQPD78)\"-=?W";
		realLetter = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		outLetter = null;
		for (j = 0; j < inString.length(); j++) {
			position = realLetter.indexOf(inString.substring(j, j + 1));
			if (position != -1) {
				outLetter = compareKey.substring(position, position + 1);
				outString = outString + outLetter;
			}
		}
		return outString;
	}

	public static boolean gotUserId(HttpSession session, String[] Errors) {
		return false;
	}

	/**
	 * Looks up the profile stored under the client's remote address and binds UserID, HostAddress
	 * and Port into the session when a triple carries the current session id. Returns true, after
	 * CErrors.noUserId fills Errors, when no triple matches or the profile is corrupt; returns
	 * false when there is no profile at all, without binding anything.
	 */
	public static boolean gotUserIdNew(String host, short portNum, HttpSession session, String[] Errors, HttpServletRequest req) {
		String key = req.getRemoteAddr();
		StringBuffer profileStr = new StringBuffer(500);
		UserProfile.getProfile(host, portNum, key, profileStr);
		if (profileStr.length() > 0) {
			Vector userIdsVec = new Vector();
			Vector sessionIdsVec = new Vector();
			Vector sessionDatesVec = new Vector();
			String userId = null;
			String sessionId = null;
			String sessionDate = null;
			// With delimiters returned as tokens, every '%' advances fieldNum through 1, 2, 3 and
			// back to 1: 2%3=2, 3%3=0 becomes 3, 4%3=1. In "u1%%d1%" the session field is skipped,
			// so the counts differ and the profile counts as corrupt.
			StringTokenizer tokenStr = new StringTokenizer(profileStr.toString(), "%", true);
			String currentToken = null;
			int fieldNum = 1;
			while (tokenStr.hasMoreElements()) {
				currentToken = tokenStr.nextElement().toString();
				if (currentToken.compareTo("%") == 0) {
					fieldNum++;
					fieldNum = fieldNum % 3;
					if (fieldNum == 0) fieldNum = 3;
				}
				else {
					switch (fieldNum) {
						case 1:
							if (currentToken.length() > 0) userIdsVec.addElement(currentToken);
							break;
						case 2:
							if (currentToken.length() > 0) sessionIdsVec.addElement(currentToken);
							break;
						case 3:
							if (currentToken.length() > 0) sessionDatesVec.addElement(currentToken);
							break;
					}
				}
			}
			int totalProfiles = userIdsVec.size();
			// Matching counts are the only sign that the string was a well-formed list of triples.
			if (totalProfiles == sessionIdsVec.size() && sessionIdsVec.size() == sessionDatesVec.size()) {
				StringBuffer newProfileStr = new StringBuffer(500);
				String currentSessionId = session.getId();
				long sessionCreate = session.getCreationTime();
				String currentDate = String.valueOf(sessionCreate);
				long sessionCnt = 0;
				boolean gotUserId = false;
				for (int i = 0; i < totalProfiles; i++) {
					userId = userIdsVec.elementAt(i).toString();
					sessionId = sessionIdsVec.elementAt(i).toString();
					sessionDate = sessionDatesVec.elementAt(i).toString();
					// Session ids are compared case-sensitively here, unlike in
					// removeInvalidUserProfile. The break keeps userId pointing at the matching
					// triple.
					if (sessionId.compareTo(currentSessionId) == 0) {
						gotUserId = true;
						break;
					}
				}
				// The vectors are cleared before the branch, so both the error and the success
				// paths leave them empty.
				cleanUpVector(userIdsVec);
				cleanUpVector(sessionIdsVec);
				cleanUpVector(sessionDatesVec);
				if (!gotUserId) {
					CErrors.noUserId(Errors);
					return true;
				}
				if (userId.length() > 0) session.putValue("UserID", userId);
				session.putValue("HostAddress", host);
				session.putValue("Port", Short.toString(portNum));
				return false;
			}
			else {
				// A corrupt profile is removed outright, with profileStr reused as the error
				// buffer, so the next lookup for this address finds none.
				UserProfile.deleteProfile(host, portNum, key, profileStr);
				CErrors.noUserId(Errors);
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds 23 to the start hour; any start hour from 1 up passes 23 and rolls into the next day,
	 * formatted as M/D/Y from getReverseJulian plus the hour minus 24. E.g. hour 5 on day 100 of a
	 * non-leap year gives day 101, which is 4/11, and "Hour 4"; hour 0 stays "Hour 23".
	 */
	public static String formatEndHour(int inHour, int startJulDay, int startYear) {
		String endString;
		String[] ParmList = new String[3];
		inHour += 23;
		endString = "Hour ".concat(Integer.toString(inHour));
		if (inHour > 23) {
			int NewJul = startJulDay + 1;
			boolean gotIt = getReverseJulian(NewJul, startYear, ParmList);
			inHour -= 24;
			endString = ParmList[1] + "/" + ParmList[0] + "/" + ParmList[2] + " Hour ".concat(Integer.toString(inHour));
		} 
		return endString;
	}

	/**
	 * Maps TCP connection states 0 to 10, and 11 for UDP, to short labels; any other value stays
	 * "Unknown".
	 */
	public static String decodePortOCallStatus(int StatusIn) {
		String outString = "Unknown";
		if (StatusIn == 0) outString = "Closed";
		if (StatusIn == 1) outString = "Listen";
		if (StatusIn == 2) outString = "SynSent";
		if (StatusIn == 3) outString = "SynRcvd";
		if (StatusIn == 4) outString = "Establsh";
		if (StatusIn == 5) outString = "FinWait1";
		if (StatusIn == 6) outString = "FinWait2";
		if (StatusIn == 7) outString = "ClosWait";
		if (StatusIn == 8) outString = "LastAck";
		if (StatusIn == 9) outString = "Closing";
		if (StatusIn == 10) outString = "TimeWait";
		if (StatusIn == 11) outString = "UDP";
		return outString;
	}

	String currentTimeStr = null;
	/**
	 * Holds Integer.MAX_VALUE until getErrCode assigns a result.
	 */
	int errCode = Integer.MAX_VALUE;

	/**
	 * Computes a fresh time on each call and does not read currentTimeStr.
	 */
	public String getCurrentTimeStr() {
		return getCurrentTime();
	}

	/**
	 * Short.parseShort accepts only -32768 to 32767, so port text outside that range, like any
	 * non-number, yields INVALID_PORTNUM. The error text gotUserIdNew writes into the local array
	 * is dropped; only the code is kept in errCode and returned.
	 */
	public int getErrCode(String host, String port, HttpSession session, HttpServletRequest req) {
		short portNum = 0;
		try {
			portNum = Short.parseShort(port);
		}
		catch (NumberFormatException e) {
			errCode = CErrors.INVALID_PORTNUM;
			return errCode;
		}
		String[] fake = new String[2];
		boolean noUserId = gotUserIdNew(host, portNum, session, fake, req);
		errCode = noUserId ? CErrors.NOUSERID : CErrors.NOERROR;
		return errCode;
	}

	/**
	 * Removes every space character, but not tabs or other whitespace; e.g. "a b  c" gives "abc".
	 */
	public static String trimWithin(String str) {
		StringTokenizer tmpStr = new StringTokenizer(str, " ", true);
		String resultStr = new String();
		String curTok = null;
		while (tmpStr.hasMoreElements()) {
			curTok = tmpStr.nextElement().toString();
			if (curTok.compareTo(" ") != 0) resultStr = new StringBuffer(resultStr).append(curTok).toString();
		}
		return resultStr;
	}

	/**
	 * Empties the caller's Vector; assigning null only clears the local parameter, so the caller
	 * still holds the now empty Vector.
	 */
	public static void cleanUpVec(Vector v) {
		v.removeAllElements();
		v = null;
	}

	/**
	 * Rewrites the profile under key without the triple whose session id matches the current one,
	 * ignoring case. Returns getProfile's code when there is no profile, deleteProfile's code
	 * after a rewrite, and -1 after deleting a corrupt profile. Because the rewrite is a delete
	 * followed by a define only when text is left, removing the last triple leaves no profile at
	 * all.
	 */
	public static int removeInvalidUserProfile(String address, short portNum, String key, HttpSession session) {
		StringBuffer profileStr = new StringBuffer(500);
		StringBuffer errorStr = new StringBuffer(100);
		int returnCode = UserProfile.getProfile(address, portNum, key, profileStr);
		if (profileStr.length() > 0) {
			Vector userIdsVec = new Vector();
			Vector sessionIdsVec = new Vector();
			Vector sessionDatesVec = new Vector();
			String userId = null;
			String sessionId = null;
			String sessionDate = null;
			StringTokenizer tokenStr = new StringTokenizer(profileStr.toString(), "%", true);
			String currentToken = null;
			int fieldNum = 1;
			while (tokenStr.hasMoreElements()) {
				currentToken = tokenStr.nextElement().toString();
				if (currentToken.compareTo("%") == 0) {
					fieldNum++;
					fieldNum = fieldNum % 3;
					if (fieldNum == 0) fieldNum = 3;
				}
				else {
					switch (fieldNum) {
						case 1:
							if (currentToken.length() > 0) userIdsVec.addElement(currentToken);
							break;
						case 2:
							if (currentToken.length() > 0) sessionIdsVec.addElement(currentToken);
							break;
						case 3:
							if (currentToken.length() > 0) sessionDatesVec.addElement(currentToken);
							break;
					}
				}
			}
			int totalProfiles = userIdsVec.size();
			if (totalProfiles == sessionIdsVec.size() && sessionIdsVec.size() == sessionDatesVec.size()) {
				StringBuffer newProfileStr = new StringBuffer(500);
				// The servlet API throws IllegalStateException from getCreationTime on an
				// invalidated session, so such a call stops here before the profile is touched.
				session.getCreationTime();
				HttpSessionContext context = null;
				boolean refused = false;
				try {
					context = session.getSessionContext();
				}
				catch (IllegalStateException ise) {
					// Jetty 9.4 refuses this deprecated call outside its own session lock
					refused = true;
				}
				// A null context without a refusal keeps the whole profile unchanged; a refused
				// call is filtered like a present context.
				if (context == null && !refused) {
					System.err.println("Context is null.");
					System.err.flush();
					newProfileStr.append(profileStr.toString());
				}
				else {
					String currentSessionId = session.getId();
					// keep every entry except the one belonging to the current session
					for (int i = 0; i < totalProfiles; i++) {
						userId = userIdsVec.elementAt(i).toString();
						sessionId = sessionIdsVec.elementAt(i).toString();
						sessionDate = sessionDatesVec.elementAt(i).toString();
						if (sessionId.compareToIgnoreCase(currentSessionId) != 0) {
							newProfileStr.append(userId + "%" + sessionId + "%" + sessionDate + "%");
						}
					}
				}
				returnCode = UserProfile.deleteProfile(address, portNum, key, errorStr);
				if (newProfileStr.length() > 0) UserProfile.defineProfile(address, portNum, key, newProfileStr.toString(), errorStr);

				cleanUpVector(userIdsVec);
				cleanUpVector(sessionIdsVec);
				cleanUpVector(sessionDatesVec);
			}
			else {
				System.err.println("Corrupted profile string!");
				System.err.flush();
				UserProfile.deleteProfile(address, portNum, key, errorStr);
				return -1;
			}
			return returnCode;
		}
		else
			return returnCode;
	}

	/**
	 * Appends newProfileStr to whatever is stored, deleting the old entry first when one exists,
	 * so the caller supplies complete userId%sessionId%date% triples. The returned code comes from
	 * getProfile or deleteProfile; defineProfile's outcome does not change it.
	 */
	public static int updateUserProfile(String address, short portNum, String key, String newProfileStr) {
		StringBuffer profileStr = new StringBuffer(500);
		StringBuffer errorStr = new StringBuffer(100);
		int returnCode = UserProfile.getProfile(address, portNum, key, profileStr);
		if (profileStr.length() > 0) returnCode = UserProfile.deleteProfile(address, portNum, key, errorStr);
		UserProfile.defineProfile(address, portNum, key, profileStr.toString() + newProfileStr, errorStr);
		return returnCode;
	}

	/**
	 * Without a date, returns today with the hour of day set to time, keeping the current minutes
	 * and seconds; a non-integer hour, or both time and defaultHour null, gives the current
	 * moment. With a date, parses "date time" using pattern and returns null on failure. Calendar
	 * and SimpleDateFormat are lenient by default, so an hour such as 25 rolls into the next day.
	 */
	public static Date verifyDateAndTime(String date, String time, String defaultHour, String pattern) {
		GregorianCalendar now = new GregorianCalendar();
		Date d = null;
		long dateInMilliSec = 0;
		SimpleDateFormat simpleFormat;

		if (time == null) time = defaultHour;
		if (date == null) {

			// date is null, so get the time into a GregorianCalendar object
			try {
				now.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time)); // GregorianCalendar set method
				d = now.getTime(); // GregorianCalendar getTime method gets a Date object.
			}
			catch (NumberFormatException nfe) {
				System.err.println(nfe.getMessage());
				System.err.flush();
				d = now.getTime(); // GregorianCalendar getTime method gets a Date object.
			}
		}
		else {

			// date is not null, so get the dateand time into a Date object
			simpleFormat = new SimpleDateFormat(pattern);
			try {
				d = simpleFormat.parse(date + " " + time);
			}
			catch (ParseException pe) {
				System.err.println(pe.getMessage());
				System.err.flush();
			}
		}
		return d;
	}

	/**
	 * Returns a new Date and leaves the argument unchanged; hour*60*60*1000 is int arithmetic, so
	 * hour must stay below 597.
	 */
	private static Date addTime(Date date, int hour) {
		long dateInMilliSec = date.getTime();
		Date newDate = new Date(dateInMilliSec);
		dateInMilliSec += hour * 60 * 60 * 1000;
		newDate.setTime(dateInMilliSec);
		return newDate;
	}

	/**
	 * Fills dateInMilliSecArr[0] and [1] with Date objects for the start and end of a range; on an
	 * unparsable start the method returns with the array untouched. The start defaults to hour 0,
	 * and its text is re-formatted through dPattern and tPattern so that an end time without an
	 * end date is parsed on the start's day.
	 */
	public static void verifyTotalDateAndTime(String startDate, String endDate, String startTime, String endTime, Object[] dateInMilliSecArr, String defaultEndHour, String dPattern, String tPattern) {
		Date startD = null;
		Date endD = null;
		SimpleDateFormat simpleFormat;
		String pattern = dPattern + " " + tPattern;

		// first get the date and time of the starting date
		startD = verifyDateAndTime(startDate, startTime, "0", pattern);
		if (startD == null)
			return;

		// get the normalized version of the dates of the start date into strings with a specific format
		simpleFormat = new SimpleDateFormat(dPattern);
		startDate = simpleFormat.format(startD);
		simpleFormat.applyPattern(tPattern);
		startTime = simpleFormat.format(startD);
		// Hour patterns counting 1 to 24 print midnight as "24", which is turned into "0" here.
		if (startTime.compareTo("24") == 0) startTime = "0";

		// next get the date and time of the ending date
		// get the current hour
		if (defaultEndHour == null) {
			GregorianCalendar now = new GregorianCalendar();
			defaultEndHour = String.valueOf(now.get(Calendar.HOUR_OF_DAY));
		}
		// Integer.parseInt throws an uncaught NumberFormatException on a non-numeric
		// defaultEndHour.
		int endTimeNum = Integer.parseInt(defaultEndHour);
		if (endDate == null) {
			// With neither end date nor end time, the default end hour is used as a span: start at
			// 0h with "6" ends six hours later.
			if (endTime == null) {

				// date and time are null
				endD = addTime(startD, endTimeNum);
			} 
			else {

				// date is null and time is not null
				endD = verifyDateAndTime(startDate, endTime, defaultEndHour, pattern);
			} 
		} 
		else {

			// date is not null, so get the dateand time into a Date object
			endD = verifyDateAndTime(endDate, endTime, defaultEndHour, pattern);
		} 

		// store the computed start and end date
		dateInMilliSecArr[0] = startD;
		dateInMilliSecArr[1] = endD;
		return;
	}

	/**
	 * Both slots must already hold Dates from verifyTotalDateAndTime, or the casts and getTime
	 * fail. Only one error is reported: a start after the end wins over an over-long span, and
	 * equal instants pass. Integer.MAX_VALUE turns the length check off; e.g. THREE_HOURS with a
	 * four-hour span gives invalidTimeInterval.
	 */
	public static boolean verifyDateAndTimeInterval(Object[] dateInMilliSecArr, String[] errors, long totalInterval) {
		boolean gotError = false;
		long startDateInMilliSec = ((Date) dateInMilliSecArr[0]).getTime();
		long endDateInMilliSec = ((Date) dateInMilliSecArr[1]).getTime();

		// print an error if start date is after the ending date
		if (startDateInMilliSec > endDateInMilliSec) {
			CErrors.invalidEndingDate(errors);
			gotError = true;
		}
		// print an error if the time interval exceeds the maximum time interval
		else if (totalInterval != Integer.MAX_VALUE && (endDateInMilliSec - startDateInMilliSec) > totalInterval) {
			CErrors.invalidTimeInterval(errors);
			gotError = true;
		}
		return gotError;
	}

	/**
	 * Each of these FromDate readers resolves fields in the JVM default time zone.
	 */
	public static int getDateFromDate(Date date) {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		return calendar.get(Calendar.DATE);
	}

	public static int getDayOfYearFromDate(Date date) {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		return calendar.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Calendar months start at 0, so one is added to give 1 to 12.
	 */
	public static int getMonthFromDate(Date date) {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		return (calendar.get(Calendar.MONTH) + 1);
	}

	public static int getYearFromDate(Date date) {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		return calendar.get(Calendar.YEAR);
	}

	public static int getHourOfDayFromDate(Date date) {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * The loop only nulls a local copy and leaves the elements in place; removeAllElements is what
	 * empties the Vector, and a null argument is ignored.
	 */
	public static void cleanUpVector(Vector v) {
		if (v == null) return;
		Object currentObj = null;
		for (int i = 0; i < v.size(); i++) {
			currentObj = v.elementAt(i);
			currentObj = null;
		}
		v.removeAllElements();
		v = null;
	}

	/**
	 * Nulls every slot in place, so the caller's array is cleared.
	 */
	public static void emptyArr(Object[] arr) {
		if (arr == null) return;

		for (int i = 0; i < arr.length; i++)
			arr[i] = null;
	}

	/**
	 * Same effect on the caller as emptyArr; the null assignment only touches the parameter.
	 */
	public static void cleanUpArr(Object[] arr) {
		if (arr == null) return;
		emptyArr(arr);
		arr = null;
	}

	/**
	 * Closes output, input and socket in that order, skipping nulls; the first IOException ends
	 * the sequence, so a failure closing output leaves the input and socket open.
	 */
	public static void closeStream(DataInputStream input, DataOutputStream output, Socket socket) {
		try {
			if (output != null) output.close();
			if (input != null) input.close();
			if (socket != null) socket.close();
		}
		catch (IOException io) {
			System.err.println("Error while trying to close input/output/socket stream");
			System.err.flush();
		}
	}

	/**
	 * The URL of a page of the web application: its path, such as "/jsp/parentwinreload",
	 * under the context path, with the JSP suffix.
	 */
	public static String filterURL(String path, String contextPath) {
		// No separator is inserted, so path begins with '/' and contextPath does not end with one.
		return contextPath + path + ".jsp";
	}

	/**
	 * Most titles must match exactly, but Cisco, Osa and TN3270 are prefixes, so "Cisco CPU" also
	 * counts. Matching is case-sensitive, and a null title throws NullPointerException.
	 */
	public static boolean isSnmpReport(String title) {
		if (title.compareTo("SystemMib") == 0)
			return true;
		else if (title.compareTo("UDP") == 0)
			return true;
		else if (title.compareTo("TCP") == 0)
			return true;
		else if (title.compareTo("Route Table") == 0)
			return true;
		else if (title.compareTo("Interface") == 0)
			return true;
		else if (title.compareTo("IP") == 0)
			return true;
		else if (title.compareTo("ICMP") == 0)
			return true;
		else if (title.indexOf("Cisco") == 0)
			return true;
		else if (title.indexOf("Osa") == 0)
			return true;
		else if (title.indexOf("TN3270") == 0)
			return true;
		else if (title.compareTo("IBM2216") == 0)
			return true;
		else if (title.compareTo("SNA Map") == 0)
			return true;

		return false;
	}
}
