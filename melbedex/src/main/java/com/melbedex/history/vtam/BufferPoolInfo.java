package com.melbedex.history.vtam;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.GFunctions;
import com.melbedex.util.VtamFunctions;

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

public class BufferPoolInfo
{


	/**
	 * Queries the agent at hostToDo:PortIn for buffer pool history and renders it as an HTML table
	 * (ReportType 0) or one graph per pool (ReportType 1). Any failure, or zero history entries,
	 * replaces the whole page with the CErrors error page.
	 */
	public static StringBuffer getCurrentMaxUsage(String hostToDo, String hostName, short PortIn, int startDay,
					int startJulDay, int startMonth, int startYear, int endYear, int endJulDay,
					int startHour, int endHour, int ReportType,
					String BufferPoolToGet, boolean getExpanded, HttpSession session, String company)
	{
		String [] CurrUsage = new String[12];
		int [] arrayCurrentUsed = new int[12];
		int [] arrayCurrentAvailable = new int[12];
		int [] arrayMaxUsed = new int[12];
		int NoEntries = 0;
		String title = " Usage";
		String ReportPage = "";
		String Legend = "";
		StringBuffer page = new StringBuffer();
		int numBuffer = 0, SelectType = 0, SaveSamples = 0;
		int CountSample = 1;    // this is an iterator to track the sample #
		Socket echoSocket = null;
		InetAddress iAddr = null;
		InputStream datain = null;
		boolean gotError = false, GotData = false;
		String [] Errors = new String[2];
		int IntervalTime = 0, NoSamples = 0;
		String DayOut = Integer.toString(startDay);
		String MonthOut = Integer.toString(startMonth);
		String YearOut = Integer.toString(startYear);
		// Zero-pad to two digits for mm/dd display, so 7 becomes "07".
		if (DayOut.length() < 2) DayOut = "0" + DayOut;
		if (MonthOut.length() < 2) MonthOut = "0" + MonthOut;
		try {

			iAddr = InetAddress.getByName(hostToDo);
			echoSocket = new Socket(iAddr, PortIn);
			OutputStream rawOut = echoSocket.getOutputStream();
			InputStream rawIn = echoSocket.getInputStream();
			BufferedOutputStream buffOut = new
					BufferedOutputStream(rawOut);
			DataOutputStream dOut = new
					DataOutputStream(buffOut);
			DataInputStream in = new
					DataInputStream(rawIn);
			// SNA triple byte 0xFE identifies the next packet transaction


			final int PCode1 = 0xFE;
			final int PCode2 = 0xFE;
			final int PCode3 = 0x03;

			// Request ID in 4th byte of the triple identifies the type of request

			final int PCode4 = 0x11;




			short CommandCode = 0x0120;   // this code requests vtam data
			String UserID = "12345678";
			String Password = "12345678";

			String Reserved = "1234567890123456";
			short DataLength = 62;
			// DataLength counts the whole frame, including the 8-byte prefix written first: 8 + 4
			// code bytes + 2 command + 8 + 8 + 2 + 12 date/hour bytes + 16 reserved + 2 select =
			// 62. The pool code adds 2, giving 64.
			if ((BufferPoolToGet.length() > 0) && !getExpanded) DataLength = 64;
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
			dOut.writeBytes(UserID);
			dOut.writeBytes(Password);

			dOut.writeShort(1);
			dOut.writeShort(startYear);
			dOut.writeShort(startJulDay);
			dOut.writeShort(endYear);
			dOut.writeShort(endJulDay);
			dOut.writeShort(startHour);
			dOut.writeShort(endHour);
			dOut.writeBytes(Reserved);

			if (BufferPoolToGet.length()>0) SelectType = 3;
			// Checked after the pool test, so an expanded request overrides a named pool.
			if (getExpanded) SelectType = 2;
			dOut.writeShort(SelectType);
			if (SelectType == 3)
			{

				//    make BufferPoolToGet into short
				int BfrType = VtamFunctions.getBufferNameInt(BufferPoolToGet);
				dOut.writeShort((short)BfrType);
			}
			dOut.flush();

			// Now read response header

			DataInputStream input = new
					DataInputStream(echoSocket.getInputStream());
			short RC = input.readShort();
			input.readShort(); // For alignment
			// When RC is nonzero the rest of the header is never read, so BackNo stays 0 and the
			// error page is produced.
			int BackNo = 0;  // Default to zero entries if AGW returned problem

			if (RC == 0)   //If successful, read rest of header
			{
				input.readShort(); // Reserved
				input.readInt(); // Transaction ID

				short BackNoIn = input.readShort(); // Get Number of History Entries
				BackNo = BackNoIn;
				short  Interval = input.readShort();
				IntervalTime += Interval;
				// The page labels this value in minutes, so Interval is divided by 60: 900 gives
				// 15, and 90 truncates to 1. Anything under 60 gives 0, and the padded clock below
				// then advances one minute at a time.
				IntervalTime /= 60;

				NoSamples = input.readInt(); // Get Number of Samples
			}

			if (BackNo == 0)
			{
				CErrors.noVTAMBfrPoolData(Errors);
				gotError = true;
			}
			int Entries = 0;
			if (BackNo > 0)
			{
				int CurrentUsed = 0, MaxUsed = 0, CurrentAvailable = 0;

				GotData = true;
				if (ReportType == 0)
				{
					ReportPage += "<br><center><table border=2>";
					ReportPage += "<th><font size=2>Date<br>(mm/dd/yyyy)</th>";
					ReportPage += "<th><font size=2>Time</th>";
					ReportPage += "<th><font size=2>Sample #</th>";
					ReportPage += "<th><font size=2>Buffer Pool Name</th>";
					ReportPage += "<th><font size=2>Current Used</th>";
					ReportPage += "<th><font size=2>Current Available</th>";
					ReportPage += "<th><font size=2>Max Used</th>";

					ReportPage += "<tr><td><form action=\"/"+htmlEncode(company)+"/servlet/Help\" method=get>"
							+ "<INPUT TYPE=Hidden Name=helpHtml "
							+ "VALUE=help/vbfrusage.htm#Date>"
							+ "<INPUT TYPE=\"image\" "
							+ " SRC=/images/help_question.gif border=0>"
							+ "</td></form>";
					ReportPage += "<td><form action=\"/"+htmlEncode(company)+"/servlet/Help\" method=get>"
							+ "<INPUT TYPE=Hidden Name=helpHtml "
							+ "VALUE=help/vbfrusage.htm#Time>"
							+ "<INPUT TYPE=\"image\" "
							+ " SRC=/images/help_question.gif border=0>"
							+ "</td></form>";
					ReportPage += "<td><form action=\"/"+htmlEncode(company)+"/servlet/Help\" method=get>"
							+ "<INPUT TYPE=Hidden Name=helpHtml "
							+ "VALUE=help/vbfrusage.htm#Sample>"
							+ "<INPUT TYPE=\"image\" "
							+ " SRC=/images/help_question.gif border=0>"
							+ "</td></form>";
					ReportPage += "<td><form action=\"/"+htmlEncode(company)+"/servlet/Help\" method=get>"
							+ "<INPUT TYPE=Hidden Name=helpHtml "
							+ "VALUE=help/vbfrusage.htm#Name>"
							+ "<INPUT TYPE=\"image\" "
							+ " SRC=/images/help_question.gif border=0>"
							+ "</td></form>";
					ReportPage += "<td><form action=\"/"+htmlEncode(company)+"/servlet/Help\" method=get>"
							+ "<INPUT TYPE=Hidden Name=helpHtml "
							+ "VALUE=help/vbfrusage.htm#CurrUsed>"
							+ "<INPUT TYPE=\"image\" "
							+ " SRC=/images/help_question.gif border=0>"
							+ "</td></form>";
					ReportPage += "<td><form action=\"/"+htmlEncode(company)+"/servlet/Help\" method=get>"
							+ "<INPUT TYPE=Hidden Name=helpHtml "
							+ "VALUE=help/vbfrusage.htm#CurrAvailable>"
							+ "<INPUT TYPE=\"image\" "
							+ " SRC=/images/help_question.gif border=0>"
							+ "</td></form>";
					ReportPage += "<td><form action=\"/"+htmlEncode(company)+"/servlet/Help\" method=get>"
							+ "<INPUT TYPE=Hidden Name=helpHtml "
							+ "VALUE=help/vbfrusage.htm#MaxUsed>"
							+ "<INPUT TYPE=\"image\" "
							+ " SRC=/images/help_question.gif border=0>"
							+ "</td></form></tr>";
				}    // Only print labels if report
				// Graph x-axis labels: under 70 samples they are numbered "1,2,3,..."; otherwise
				// every label is ".".
				if (NoSamples < 70) Legend = "1"; else Legend = ".";
				int k = 1;  // counter for legend

				int SaveBackNo = BackNo; SaveSamples = NoSamples;
				int SaveDay = 0, SaveHour = 0, SaveMinute = 0;

				short InDay1 = 0; int InHour = 0, InMinute = 0;
				int p = 0;

				boolean doEntry = true;
				NoSamples--; // to account for +1

				// Non-short-circuit OR: looping continues while history records remain to read (the
				// last one only ends the report) or sample slots remain to fill.
				while ((BackNo > 1) | (NoSamples > 0))
				{
					// The arrays hold 12 slots, so Entries, and with it p, must never exceed 12.
					if (SelectType == 3) Entries = 1; else Entries = 12;

					// Get today's sample number
					if (doEntry)
					{
						InDay1 = input.readShort();
						InHour = input.readUnsignedByte();
						InMinute = input.readUnsignedByte();

					}  // only if do history entry

					//Write redundant entries for any missing periods

					p = 0; // p is entry number - initialized to 0 - tblindx

					while (Entries > 0)
					{

						// The clock advances once per sample, on the first pool only. When doEntry
						// ends up false, every pool repeats its last stored values to fill the
						// missing period.
						if (p == 0)
						{
							if (SaveDay == 0)
							{
								doEntry = true;
								SaveDay = InDay1;
								SaveHour = InHour;
								SaveMinute = InMinute;
							} else
							{
								doEntry = false;
								// Roll the padded clock forward, for example 23:50 plus 15 minutes
								// becomes 00:05 on SaveDay + 1.
								SaveMinute += Math.max(IntervalTime, 1);
								if (SaveMinute > 59)
								{
									SaveMinute -= 60; SaveHour += 1;
									if (SaveHour > 23)
									{
										SaveHour -= 24; SaveDay += 1;

										// Convert Julian SaveDay back to a calendar date
										String Dates [] = null;
										Dates = new String[3]; //day, month, year
										// The Julian day is converted using startYear.
										com.melbedex.util.CFunctions.getReverseJulian(SaveDay, startYear, Dates);
										DayOut = Dates[0];
										MonthOut = Dates[1];
										YearOut = Dates[2];
										if (DayOut.length() < 2) DayOut = "0" + DayOut;
										if (MonthOut.length() < 2) MonthOut = "0" + MonthOut;
									}        // end if save hour adjust
								}	// end if adjust save minute

								if (BackNo > 0)
								{
									// A new record is read once the padded clock has reached or
									// passed its time, or is one minute short of it.
									if ((SaveDay * 1440 + SaveHour * 60 + SaveMinute + 1)
											>= (InDay1 * 1440 + InHour * 60 + InMinute)) doEntry = true;

								}      // end if backno > 0
								// On the last record nothing more is read, so any remaining sample
								// slots reuse the stored values.
								if (BackNo < 2) doEntry = false; // only gen extra rows until last row
								// now take care of any missing samples on currentvalue
								// note if session restarted saveminute != inminute
								//          when doentry

								if (doEntry)
								{
									SaveDay = InDay1;
									SaveHour = InHour;
									SaveMinute = InMinute;
								} // end of reset savetime
							}	// end if do entry

						}   // only if p = zero then increment time
						CurrentUsed = 0; CurrentAvailable = 0; MaxUsed = 0;

						// Fixed-size block of 11 ints for each buffer pool

						if (doEntry)
						{
							// Reads are purely positional. Every pool must consume exactly 11
							// ints, or all later pools and samples are misaligned.
							input.readInt();
							input.readInt();
							input.readInt();
							input.readInt();
							input.readInt();
							CurrentUsed = input.readInt();
							CurrentAvailable = input.readInt();
							// Used is the sixth int minus the seventh: 500 and 120 give 380 used
							// and 120 available.
							CurrentUsed -= CurrentAvailable;

							input.readInt();
							MaxUsed = input.readInt();
							input.readInt();
							input.readInt();
							arrayCurrentUsed[p] = CurrentUsed;
							arrayCurrentAvailable[p] = CurrentAvailable;
							arrayMaxUsed[p] = MaxUsed;

						} else
						{
							// Padding rows repeat this pool's last real values.
							CurrentUsed = arrayCurrentUsed[p];
							CurrentAvailable = arrayCurrentAvailable[p];
							MaxUsed = arrayMaxUsed[p];
						}   // end if do entry

						String BufferTemp = BufferPoolToGet;

						if (SelectType != 3)
						{
							//    get buffer name string for display
							BufferTemp = VtamFunctions.getBufferNameString(p);
						}
						//p = successive bfr number

						// if plot, first store info in arrays for this run
						if (ReportType == 1)
						{
							// The first sample starts the comma-separated series; later samples
							// append to it. The legend grows once per sample, at p == 0.
							if (BackNo == SaveBackNo) CurrUsage[p] = Integer.toString(CurrentUsed);
							else
							{
								CurrUsage[p] += "," + Integer.toString(CurrentUsed);
								if (p == 0) // need to increment for legend
								{
									k += 1;
									if (SaveSamples < 70)
										Legend += "," + k;
									else Legend += ",.";
								}
							}
						}   // if plot,1

						String MinFill = "";
						if (SaveMinute < 10) MinFill = "0";
						// Groups thousands, so 1234567 prints as "1,234,567".
						DecimalFormat commaFormat = new DecimalFormat("###,###,###,###,##0");
						if (ReportType == 0)
						{
							ReportPage += "<tr><td align=center><font size=2>" + MonthOut +
									"/" + DayOut + "/" + YearOut;
							ReportPage += "</td><td align=right><font size=2>" + SaveHour +
									":" + MinFill + SaveMinute + "</td>";
							ReportPage += "<td align=right><font size=2>" + CountSample + "</td>";
							ReportPage += "<td align=right><font size=2>" + htmlEncode(BufferTemp) + "</td>";
							ReportPage += "<td align=right><font size=2>" + commaFormat.format(CurrentUsed) + "</td>";
							ReportPage += "<td align=right><font size=2>" + commaFormat.format(CurrentAvailable) + "</td>";
							ReportPage += "<td align=right><font size=2>" + commaFormat.format(MaxUsed) + "</td></tr>";
						}   // if report == 0
						Entries--;
						p++;
					}      // buffer pools loop

					NoSamples--;
					CountSample++;
					if (SelectType != 3)
					{
						// In all-pools mode a row of asterisks separates the 12 pool rows of each
						// sample.
						ReportPage += "<tr><td>*</td><td>*</td>" +
								"<td>*</td><td>*</td><td>*</td><td>*</td><td>*</td></tr>";
					}  // if selecttype 0,2 then add asterisk row each sample

					// now need to figure out if it is time to re-sample
					// either interval high is > last or minute match or +1

					if (doEntry)
					{
						SaveDay = InDay1;
						SaveHour = InHour;
						SaveMinute = InMinute;
						// BackNo only drops when a record was actually consumed. Padding
						// iterations leave it unchanged.
						BackNo--; //Need to read one more new record
					} else if (BackNo == 1)
					{
						//Now done reading all new data
						if (SaveDay > endJulDay) BackNo = 0;
						else if ((SaveHour == endHour) | (SaveHour > endHour)) BackNo = 0;
						else if (SaveMinute > InMinute) BackNo = 0;
					}   // if doentry
					ReportPage += "</tr>";
				} // end of no history entries loop
			}  // end of history loop
			ReportPage += "</table>";
			input.close();
			echoSocket.close();
		}  // end of try
		catch (UnknownHostException e)
		{
			CErrors.unknownHostError(Errors, hostToDo, PortIn);
			gotError = true;
		}
		catch (IOException e)
		{
			CErrors.IOError(Errors, hostToDo, PortIn);
			gotError = true;
		}
		finally
		{
			if (echoSocket != null)
			{
				try { echoSocket.close(); } catch (IOException e) { }
			}
		}
		title = title + " for " + hostName + " " + hostToDo + " ";
		title += Integer.toString(startMonth) + "/" + Integer.toString(startDay) + "/" +
				Integer.toString(startYear) + " -  Hour " + Integer.toString(startHour);
		// DayOut changes only after a day rollover, so endDay differs from startDay only when the
		// data crossed midnight.
		int endDay = (Integer.parseInt(DayOut));
		if (startDay != endDay)
			title = title + " to " + MonthOut + "/" + DayOut + "/" + YearOut + " -  Hour " +
					Integer.toString(endHour);
		else if (startHour != endHour) title = title + " to Hour " + Integer.toString(endHour);
		page.append("<center><font size=2><b>Monitoring Interval: " + IntervalTime +
				" Minutes --- Number of Samples: " + SaveSamples + "</b></font></center>");
		if ((GotData) && (ReportType == 0))
		{
			page.append(ReportPage);
		}
		if ((GotData) && (ReportType == 1))
		{
			String YLabel = "Usage";
			String RLabel = "3.4.CurrentUsage";
			String Logo = GFunctions.getLogo(RLabel, "Current " + YLabel, session);
			page.append(Logo);

			String DefaultHeight = "300", DefaultWidth = "700", DefaultType = "Bar";
			String DefaultBarFormat = "No";

			for (int y = 0; y < numBuffer; y++)
			{
				page.append(CurrUsage[y] + "<br>");
			}  // for y loop

			int u = 0, numEnd = 1;

			if (SelectType != 3) numEnd = 12;

			// CountSample is one past the last sample
			CountSample--;
			for (u = 0; u < numEnd; u++)
			{
				String [] CurrUsageOut = new String[1];
				String [] PoolsOut = new String[1];
				String BufferName = "";
				if (SelectType == 3) BufferName = BufferPoolToGet;
				else BufferName = VtamFunctions.getBufferNameString(u);
				CurrUsageOut[0] = CurrUsage[u];
				PoolsOut[0] = BufferName;
				YLabel = "Usage / " + PoolsOut[0];
				StringBuffer Page1 = GFunctions.getMultSeriesGraph(RLabel, CountSample, Legend,
						BufferName + title, YLabel, PoolsOut, CurrUsageOut, session,
						DefaultType, DefaultHeight, DefaultWidth, DefaultBarFormat, 1);
				page.append("<center>" + Page1 + "</center>");
			}   // for u loop
		}   // if report = 1 if ((gotdata)
		// Non-short-circuit OR. An error, even after data was read, replaces everything built so
		// far.
		if ((!GotData) | (gotError))
		{
			page = CErrors.formatErrors(Errors[0], Errors[1]);
		}
		return page;
	}  // end public static

	/**
	 * Escapes the five HTML-significant characters, so the result can sit in element text or in a
	 * single- or double-quoted attribute. Null input returns null.
	 */
	private static String htmlEncode(String s)
	{
		if (s == null) return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
