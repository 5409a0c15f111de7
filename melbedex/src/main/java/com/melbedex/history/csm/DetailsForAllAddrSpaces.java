/*
 * Fetches a detailed CSM usage history for every address space from a host over a socket and
 * renders it as an HTML table. getAllUsage sends a fixed binary request carrying the date and hour
 * range, reads a status header and a sample count, then decodes up to 150 fixed-size records, each
 * holding a time, an EBCDIC address space name and ten counters. It appends one table row per
 * record. The finished table goes into the caller's page buffer, or, on failure or no data, that
 * buffer is replaced by error text built through CErrors. escapeHtml encodes the company name and
 * every address space name before they are placed into the markup.
 */
package com.melbedex.history.csm;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.DecimalFormat;

import javax.servlet.http.HttpSession;

public class DetailsForAllAddrSpaces {

	/**
	 * Returns true only when the host reported more than 150 samples, so the caller knows the
	 * table was cut short; the page is appended to, or fully cleared and refilled with error text.
	 */
	public static boolean getAllUsage(String hostToDo,
			String hostName, // user-supplied host name
			short PortIn, int startDay, // day of month (1..31)
			int startJulDay, // Julian Date
			int startMonth, // month number (1..12)
			int startYear, int endYear, int endJulDay, int startHour, int endHour,
			HttpSession session, String company,
			StringBuffer page) {
		/*
		 * Detailed CSM History Report
		 */

		int NoEntries = 0, printCtr = 0;
		String TimeToGraph = " ";
		String title = "CSM Usage ";
		int NoSamples = 0;

		// Day and month are zero padded, so 7 becomes "07"; if no record is read, these start
		// values are what later reaches the title logic.
		String DayOut = Integer.toString(startDay);
		String MonthOut = Integer.toString(startMonth);
		String YearOut = Integer.toString(startYear);
		if (DayOut.length() < 2)
			DayOut = "0" + DayOut;
		if (MonthOut.length() < 2)
			MonthOut = "0" + MonthOut;

		String ReportPage = "";
		// Escaped once here because company is placed into the unquoted action attribute of every
		// help form below.
		company = escapeHtml(company);
		String ApplNameLegend = "";
		int k = 0, NumAppls = 0, SaveSamples = 0, IntervalTime = 0;
		Socket echoSocket = null; // Socket to use
		InetAddress iAddr = null; // Address to use
		InputStream datain = null; // Connection to host
		boolean gotError = false;
		boolean GotData = false;
		boolean moreData = false;
		String[] Errors = new String[2];

		try {
			// Connect to host
			iAddr = InetAddress.getByName(hostToDo);
			// A failed lookup or connect jumps straight to the catch blocks, leaving GotData
			// false, so only the error text is shown.
			echoSocket = new Socket(iAddr, PortIn);
			OutputStream rawOut = echoSocket.getOutputStream();
			InputStream rawIn = echoSocket.getInputStream();
			BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
			DataOutputStream dOut = new DataOutputStream(buffOut);
			DataInputStream dIn = new DataInputStream(rawIn);

			// Detailed CSM request structure
			int PCode1 = 254; // Host Protocol Code of command
			int PCode2 = 254;
			int PCode3 = 3;
			int PCode4 = 17;

			short CommandCode = 289; // 0x21 (CSM command)
			// + 256 (detailed)
			String UserID = "12345678"; // identifies user
			String Password = "12345678"; // proves user id
			String Reserved = "1234567890123456"; // Reserved area

			short DataLength = 76; // length of data area not
			// including header area

			dOut.write(0);
			dOut.write(0);
			dOut.write(0);
			dOut.write(0);
			dOut.writeShort(PortIn);
			dOut.writeShort(DataLength);
			dOut.write(PCode1);
			dOut.write(PCode2);
			dOut.write(PCode3);
			dOut.write(PCode4);
			dOut.writeShort(CommandCode);
			// writeBytes sends only the low byte of each char, so these ASCII strings go out as
			// exactly 8, 8 and 16 bytes.
			dOut.writeBytes(UserID);
			dOut.writeBytes(Password);
			dOut.writeShort(1);
			// The date range is sent as year plus day-of-year pairs, followed by the start and end
			// hours.
			dOut.writeShort(startYear);
			dOut.writeShort(startJulDay);
			dOut.writeShort(endYear);
			dOut.writeShort(endJulDay);
			dOut.writeShort(startHour);
			dOut.writeShort(endHour);
			dOut.writeBytes(Reserved);
			dOut.writeShort(0); // All Monitors

			// zero fill
			for (int i = 0; i < 10; i++) {
				dOut.writeByte(0);
			}

			dOut.writeShort(0);
			dOut.writeShort(59);

			// Needed because the BufferedOutputStream may still hold the request; without the
			// flush the host never sees it and the readShort below would block.
			dOut.flush();

			// create input stream

			DataInputStream input = new DataInputStream(echoSocket
					.getInputStream());

			// A nonzero RC skips the rest of the header, so BackNo stays 0 and the request is
			// reported as having no CSM data.
			short RC = input.readShort();
			short reserved = input.readShort();

			int BackNo = 0;
			if (RC == 0) {
				// not used - differencing
				input.readShort();
				input.readInt();
				short BackNoIn = input.readShort();
				BackNo = BackNoIn;
				short Interval = input.readShort();
				IntervalTime = Interval;
				// The interval arrives as a count that is divided by 60 for display as minutes,
				// for example 900 becomes 15.
				IntervalTime /= 60;
			}

			// Covers both a nonzero RC and a zero sample count; Errors is filled here and shown at
			// the end because GotData stays false.
			if (BackNo == 0) {
				CErrors.noCSMData(Errors);
				gotError = true;
			}

			int Entries = 0;

			if (BackNo > 0) {
				GotData = true;
				ReportPage += "<br><center><table border=2>";

				ReportPage += "<th><font size=2>Date <br> (mm/dd/yyyy)</th>";
				ReportPage += "<th><font size=2>Time</th>";
				ReportPage += "<th><font size=2>Address Space Name</th>";
				ReportPage += "<th><font size=2>ECSA 4K</th>";
				ReportPage += "<th><font size=2>ECSA 16K</th>";
				ReportPage += "<th><font size=2>ECSA 32K</th>";
				ReportPage += "<th><font size=2>ECSA 60K</th>";
				ReportPage += "<th><font size=2>ECSA 180K</th>";
				ReportPage += "<th><font size=2>DSP 4K</th>";
				ReportPage += "<th><font size=2>DSP 16K</th>";
				ReportPage += "<th><font size=2>DSP 32K</th>";
				ReportPage += "<th><font size=2>DSP 60K</th>";
				ReportPage += "<th><font size=2>DSP 180K</th>";

				// Each header column gets a help icon whose form opens the matching anchor in
				// help/csmdetail.htm through the company's Help servlet.
				ReportPage += "<tr><td>"
						+ "<form action=/"
						+ company
						+ "/servlet/Help method=get>"
						+ "<INPUT TYPE=Hidden Name=helpHtml "
						+ "VALUE=help/csmdetail.htm#Date>"
						+ "<INPUT TYPE=\"image\" "
						+ " SRC=/images/help_question.gif border=0>"
						+ "</td></form>";

				ReportPage += "<td>"
						+ "<form action=/"
						+ company
						+ "/servlet/Help method=get>"
						+ "<INPUT TYPE=Hidden Name=helpHtml "
						+ "VALUE=help/csmdetail.htm#Time>"
						+ "<INPUT TYPE=\"image\" "
						+ " SRC=/images/help_question.gif border=0>"
						+ "</td></form>";

				ReportPage += "<td>"
						+ "<form action=/"
						+ company
						+ "/servlet/Help method=get>"
						+ "<INPUT TYPE=Hidden Name=helpHtml "
						+ "VALUE=help/csmdetail.htm#Name>"
						+ "<INPUT TYPE=\"image\" "
						+ " SRC=/images/help_question.gif border=0>"
						+ "</td></form>";

				ReportPage += "<td>"
						+ "<form action=/"
						+ company
						+ "/servlet/Help method=get>"
						+ "<INPUT TYPE=Hidden Name=helpHtml "
						+ "VALUE=help/csmdetail.htm#ECSA4k>"
						+ "<INPUT TYPE=\"image\" "
						+ " SRC=/images/help_question.gif border=0>"
						+ "</td></form>";

				ReportPage += "<td>"
						+ "<form action=/"
						+ company
						+ "/servlet/Help method=get>"
						+ "<INPUT TYPE=Hidden Name=helpHtml "
						+ "VALUE=help/csmdetail.htm#ECSA16k>"
						+ "<INPUT TYPE=\"image\" "
						+ " SRC=/images/help_question.gif border=0>"
						+ "</td></form>";

				ReportPage += "<td>"
						+ "<form action=/"
						+ company
						+ "/servlet/Help method=get>"
						+ "<INPUT TYPE=Hidden Name=helpHtml "
						+ "VALUE=help/csmdetail.htm#ECSA32k>"
						+ "<INPUT TYPE=\"image\" "
						+ " SRC=/images/help_question.gif border=0>"
						+ "</td></form>";

				ReportPage += "<td>"
						+ "<form action=/"
						+ company
						+ "/servlet/Help method=get>"
						+ "<INPUT TYPE=Hidden Name=helpHtml "
						+ "VALUE=help/csmdetail.htm#ECSA60k>"
						+ "<INPUT TYPE=\"image\" "
						+ " SRC=/images/help_question.gif border=0>"
						+ "</td></form>";

				ReportPage += "<td>"
						+ "<form action=/"
						+ company
						+ "/servlet/Help method=get>"
						+ "<INPUT TYPE=Hidden Name=helpHtml "
						+ "VALUE=help/csmdetail.htm#ECSA180k>"
						+ "<INPUT TYPE=\"image\" "
						+ " SRC=/images/help_question.gif border=0>"
						+ "</td></form>";

				ReportPage += "<td>"
						+ "<form action=/"
						+ company
						+ "/servlet/Help method=get>"
						+ "<INPUT TYPE=Hidden Name=helpHtml "
						+ "VALUE=help/csmdetail.htm#DSP4k>"
						+ "<INPUT TYPE=\"image\" "
						+ " SRC=/images/help_question.gif border=0>"
						+ "</td></form>";

				ReportPage += "<td>"
						+ "<form action=/"
						+ company
						+ "/servlet/Help method=get>"
						+ "<INPUT TYPE=Hidden Name=helpHtml "
						+ "VALUE=help/csmdetail.htm#DSP16k>"
						+ "<INPUT TYPE=\"image\" "
						+ " SRC=/images/help_question.gif border=0>"
						+ "</td></form>";

				ReportPage += "<td>"
						+ "<form action=/"
						+ company
						+ "/servlet/Help method=get>"
						+ "<INPUT TYPE=Hidden Name=helpHtml "
						+ "VALUE=help/csmdetail.htm#DSP32k>"
						+ "<INPUT TYPE=\"image\" "
						+ " SRC=/images/help_question.gif border=0>"
						+ "</td></form>";

				ReportPage += "<td>"
						+ "<form action=/"
						+ company
						+ "/servlet/Help method=get>"
						+ "<INPUT TYPE=Hidden Name=helpHtml "
						+ "VALUE=help/csmdetail.htm#DSP60k>"
						+ "<INPUT TYPE=\"image\" "
						+ " SRC=/images/help_question.gif border=0>"
						+ "</td></form>";

				ReportPage += "<td>"
						+ "<form action=/"
						+ company
						+ "/servlet/Help method=get>"
						+ "<INPUT TYPE=Hidden Name=helpHtml "
						+ "VALUE=help/csmdetail.htm#DSP180k>"
						+ "<INPUT TYPE=\"image\" "
						+ " SRC=/images/help_question.gif border=0>"
						+ "</td></form></tr>";

				int SaveBackNo = BackNo;
				short InDay = 0;
				int InHour = 0, InMinute = 0, SaveHour = 0;
				// One day number is read for the whole reply; later rows share it until a gap
				// marker shows that the hour has wrapped.
				InDay = input.readShort();
				int SamplesDone = 1;
				// At most 150 records are read; any beyond that are left unread when the socket
				// closes, and moreData reports this.
				if (BackNo > 150) {
					BackNo = 150;
					moreData = true;
				}
				for (int i = 0; i < BackNo; i++) {

					// Each record is 50 bytes: hour and minute bytes, an 8-byte EBCDIC name, then
					// ten 4-byte counters in the fixed order read below.
					InHour = input.readUnsignedByte();
					InMinute = input.readUnsignedByte();
					String AddressSpaceName = "";
					for (int s = 0; s < 8; s++) { // decode EBCDIC name

						int CmdByte1 = input.readUnsignedByte();
						AddressSpaceName += Decode.BackEBCDIC(CmdByte1);
					}
					AddressSpaceName = AddressSpaceName.trim();

					// Convert Julian Date to Reverse Julian

					String[] Dates = null;
					Dates = new String[3];
					// Fills Dates with day, month and year strings for InDay, always counted from
					// startYear.
					boolean gotIt = CFunctions.getReverseJulian(InDay, startYear,
							Dates);
					DayOut = Dates[0];
					MonthOut = Dates[1];
					YearOut = Dates[2];
					if (DayOut.length() < 2)
						DayOut = "0" + DayOut;
					if (MonthOut.length() < 2)
						MonthOut = "0" + MonthOut;

					if (SamplesDone == 1)
						SaveHour = InHour;

					// A name containing '*' marks a gap in the samples; on the first record it is
					// shown as an ordinary row.
					int starIndex = AddressSpaceName.indexOf("*");

					// The row of stars is emitted before the record's own data row, which still
					// follows with the marked name and its counters.
					if (SamplesDone > 1 && starIndex > -1) {

						// Put out a row for missing data to show date/time

						ReportPage += "<tr><td>*</td><td>*</td>"
								+ "<td>*</td><td>*</td><td>*</td><td>*</td>"
								+ "<td>*</td><td>*</td><td>*</td><td>*</td>"
								+ "<td>*</td><td>*</td><td>*</td></tr>";

						// New Day
						if (InHour < SaveHour) {
							InDay++;

							Dates = new String[3];
							gotIt = CFunctions.getReverseJulian(InDay, startYear,
									Dates);
							DayOut = Dates[0];
							MonthOut = Dates[1];
							YearOut = Dates[2];
							if (DayOut.length() < 2)
								DayOut = "0" + DayOut;
							if (MonthOut.length() < 2)
								MonthOut = "0" + MonthOut;

						}
					}
					// Updated on every record, so the next gap compares against the hour just
					// before it.
					SaveHour = InHour;

					int ECSA4k = input.readInt();
					int ECSA16k = input.readInt();
					int ECSA32k = input.readInt();
					int ECSA60k = input.readInt();
					int ECSA180k = input.readInt();
					int DSP4k = input.readInt();
					int DSP16k = input.readInt();
					int DSP32k = input.readInt();
					int DSP60k = input.readInt();
					int DSP180k = input.readInt();

					String MinFill = "";
					// Pads the minute only, so 9 and 5 print as "9:05" while the hour is never
					// padded.
					if (InMinute < 10)
						MinFill = "0";

					// print out data as received

					DecimalFormat formatter = new DecimalFormat(
							"###,###,###,###,##0");

					// Uses the date from the latest conversion, which can be a day later after a
					// wrapped gap.
					ReportPage += "<tr><td align=center><font size=2>" + MonthOut
							+ "/" + DayOut + "/" + YearOut + "</td>";

					ReportPage += "<td align=right><font size=2>" + InHour + ":"
							+ MinFill + InMinute + "</td>";

					// Names come from the host and are escaped before they enter the cell.
					ReportPage += "<td align=left><font size=2>"
							+ escapeHtml(AddressSpaceName) + "</td>";

					// Align right justifies the numbers for comparison

					ReportPage += "<td align=right><font size=2>"
							+ formatter.format(ECSA4k) + "</td>";

					ReportPage += "<td align=right><font size=2>"
							+ formatter.format(ECSA16k) + "</td>";

					ReportPage += "<td align=right><font size=2>"
							+ formatter.format(ECSA32k) + "</td>";

					ReportPage += "<td align=right><font size=2>"
							+ formatter.format(ECSA60k) + "</td>";

					ReportPage += "<td align=right><font size=2>"
							+ formatter.format(ECSA180k) + "</td>";

					ReportPage += "<td align=right><font size=2>"
							+ formatter.format(DSP4k) + "</td>";

					ReportPage += "<td align=right><font size=2>"
							+ formatter.format(DSP16k) + "</td>";

					ReportPage += "<td align=right><font size=2>"
							+ formatter.format(DSP32k) + "</td>";

					ReportPage += "<td align=right><font size=2>"
							+ formatter.format(DSP60k) + "</td>";

					ReportPage += "<td align=right><font size=2>"
							+ formatter.format(DSP180k) + "</td>";

					SamplesDone++;
					ReportPage += "</tr>";

				} // end of read backsamples for
			}

			// Appended even when no rows were read; that partial text is discarded later because
			// GotData is false.
			ReportPage += "</table>";
			input.close();
			echoSocket.close();

		} // end of try
		// Display connection errors if any
		catch (UnknownHostException e) {
			CErrors.unknownHostError(Errors, hostToDo, PortIn);
			gotError = true;
		} catch (IOException e) {
			CErrors.IOError(Errors, hostToDo, PortIn);
			gotError = true;
		} finally {
			// Runs after the close in the try as well; the second close is harmless, and any
			// exception from it is ignored.
			if (echoSocket != null) {
				try {
					echoSocket.close();
				} catch (IOException e) {
				}
			}
		}

		title += " for " + hostName + " " + hostToDo + " ";
		title += Integer.toString(startMonth) + "/"
				+ Integer.toString(startDay) + "/"
				+ Integer.toString(startYear) + " - "
				+ Integer.toString(startHour);
		// DayOut holds the day of the last record shown, or the padded start day if none was read,
		// so a different day adds an end date to the title.
		int endDay = Integer.parseInt(DayOut);
		if (startDay != endDay) {
			title += " to " + MonthOut + "/" + DayOut + "/" + YearOut
					+ " -  Hour " + Integer.toString(endHour);
		} else if (startHour != endHour) {
			title += " to Hour " + Integer.toString(endHour);
		}

		// The interval line is placed ahead of the table so that it appears above it in the page.
		if (GotData == true) {
			page.append("<center><font size=2><b>Monitoring Interval: "
					+ IntervalTime + " Minutes " + "</b></font></center>");
			page.append(ReportPage);
		}

		if (!GotData || gotError) {
			// Also empties anything the caller put in page earlier, and drops rows already added
			// if an IOException struck after some data was read.
			page.setLength(0); // Clear in case of partial display
			page.append(CErrors.formatErrors(Errors[0], Errors[1]));
		}
		return (moreData);
	}

	/**
	 * Null becomes an empty string; besides the usual markup characters, spaces and '=' are
	 * encoded so that a value cannot end or split an unquoted attribute such as the form action.
	 */
	private static String escapeHtml(String s) {
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			case '`': sb.append("&#96;"); break;
			case '=': sb.append("&#61;"); break;
			case ' ': sb.append("&#32;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
