/*
 * Fetches VTAM buffer pool history from a remote collector over a TCP socket and renders it as an
 * HTML table in a StringBuffer. getAllUsage writes one binary request with DataOutputStream, reads
 * a status header, then reads timestamped records of eleven ints per pool. Each sample becomes
 * rows for one named pool or for twelve pools. Gaps between record times are filled with rows that
 * repeat the last real values at interval steps, driven by the shared counters BackNo and
 * TempNoSamples and the doEntry flag. escapeHtml encodes pool names placed in cells, and a
 * connection, stream or no-data failure replaces the whole report with a formatted error page.
 */
package com.melbedex.history.vtam;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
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

/**
 *
getAllUsage - Buffer Pool Usage/Detail

 **/
public class BufferPoolDetail {

	/**
	 * Every read below must match the reply layout in strict order. The rows are built in
	 * ReportPage, prefixed with the interval and sample count, and returned only if data arrived
	 * without error. An empty BufferPoolToGet asks for all pools (select type 0); a non-empty one
	 * asks for that pool only (select type 3).
	 */
	public static StringBuffer getAllUsage(String hostToDo, String hostName, short PortIn,
						int startDay, int startJulDay,
						int startMonth, int startYear,
						int endYear, int endJulDay,
						int startHour, int endHour,
						String BufferPoolToGet,
						HttpSession session,
						String company) {

		// Last real values per pool slot p (0 to 11), kept so gap-filling rows can repeat them;
		// twelve slots match the all-pools entry count, and single-pool mode uses only slot 0.
		int [] arrayCurrentTotal 	= new int[12];
		int [] arrayCurrentAvailable	= new int[12];
		int [] arrayMaxUsed		= new int[12];
		int [] arrayBufferSize		= new int[12];
		int [] arrayExpIncrement	= new int[12];
		int [] arrayTimesExpanded	= new int[12];
		int [] arrayExpansionThresh	= new int[12];
		int [] arrayContractionThresh	= new int[12];
		int [] arrayMaxTotal		= new int[12];
		int [] arrayExpLimit		= new int[12];
		int [] arrayBuffersRequested	= new int[12];

		int BackNo 	= 0;
    	int printCtr 	= 0;
    	boolean doEntry = true;
    	String TimeToGraph = " ";
		String title = "VTAM Buffer Pool Usage ";
		int NoSamples = 0;
		// These start as the start date and are replaced whenever a filled row rolls past
		// midnight; the title later reads DayOut back as the end day. Single digits get a leading
		// zero, e.g. 7 becomes 07.
		String DayOut = Integer.toString(startDay);
		String MonthOut = Integer.toString(startMonth);
		String YearOut = Integer.toString(startYear);
		if (DayOut.length() < 2) {
			DayOut = "0" + DayOut;
		}
		if (MonthOut.length() < 2) {
			MonthOut = "0" + MonthOut;
		}
		String ReportPage = "";
		String ApplNameLegend = "";

		StringBuffer returnMessage = new StringBuffer();

		int k;
		k = 0;

		int NumAppls = 0;
		int SaveSamples = 0;
		// Monitoring interval in minutes, taken from the reply; it stays 0 if the reply status is
		// not 0.
		int IntervalTime = 0;
		Socket echoSocket = null;
   		InetAddress iAddr = null;
   		InputStream datain = null;

		boolean gotError = false;
		boolean GotData = false;

		String[] Errors = new String[2];

		try {
            iAddr = InetAddress.getByName(hostToDo);
            echoSocket = new Socket(iAddr, PortIn);
            OutputStream rawOut = echoSocket.getOutputStream();
	    	InputStream rawIn = echoSocket.getInputStream();
            BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
            DataOutputStream dOut = new DataOutputStream(buffOut);
			DataInputStream dIn   = new DataInputStream (rawIn);

			// Build header fields for the buffer pool command
			short RC;
			short Reason;
			int PCode1 						= 254;
			int PCode2 						= 254;
			int PCode3 						= 3;
			int PCode4 						= 17;
			short CommandCode 				= 288;
			String UserID 					= "12345678";
			String Password 				= "12345678";
			String Reserved					= "1234567890123456";
			// The declared length grows by 2 when a buffer type short is appended after the select
			// type.
			short DataLength = 62;
			if(BufferPoolToGet.length() > 0) {
				DataLength = 64;
			}
			// Request header
 			dOut.write(0);
			dOut.write(0);
			dOut.write(0);
			dOut.write(0);

			dOut.writeShort(PortIn);
			dOut.writeShort(DataLength);// Length of data following

			dOut.write(PCode1);
            dOut.write(PCode2);
            dOut.write(PCode3);
            dOut.write(PCode4);

            dOut.writeShort( CommandCode );
            dOut.writeBytes( UserID );
            dOut.writeBytes( Password );

 			// Date range block: a leading 1, then start year and day of year, end year and day of
 			// year, and start and end hour, followed by the 16-byte reserved field.
 			dOut.writeShort(1);
			dOut.writeShort(startYear);
			dOut.writeShort(startJulDay);
			dOut.writeShort(endYear);
			dOut.writeShort(endJulDay);
			dOut.writeShort(startHour);
			dOut.writeShort(endHour);
			dOut.writeBytes(Reserved);

			int SelectType = 0;
			if(BufferPoolToGet.length() > 0) {
				SelectType = 3;
			}
			dOut.writeShort ( SelectType );

			if(SelectType == 3) {
				// VtamFunctions maps the pool name to the numeric type sent to the collector.
				int BfrType = VtamFunctions.getBufferNameInt(BufferPoolToGet);
				dOut.writeShort ( BfrType );
			}
			// Pushes the buffered request out before blocking on the reply.
			dOut.flush();

			DataInputStream input = new DataInputStream(echoSocket.getInputStream());

			// The reply begins with a status and a reason. Only status 0 is followed by the rest
			// of the header: another reason, an int, the record count, the interval and the sample
			// count. Any other status leaves BackNo at 0 and so ends as the no-data error.
			RC 					= input.readShort();
			Reason 				= input.readShort();
			int BufferPoolToDo 	= 0;

    		if (RC == 0) {
    		    Reason 			= input.readShort();
				BufferPoolToDo 	= input.readInt ();
				BackNo  		= input.readShort(); // Buffer entries for report

    		    // Interval arrives in seconds; convert to minutes
    		    IntervalTime	= input.readShort();
    		    // Integer division drops the remainder: 90 seconds gives 1, and 30 seconds gives
    		    // 0.
    		    IntervalTime	= IntervalTime / 60;
    		    NoSamples		= input.readInt();
    		}

    		if (BackNo == 0) {
    			// Errors is handed to CErrors here; its two slots are what formatErrors receives
    			// at the end.
    			CErrors.noVTAMBfrPoolData(Errors);
    			gotError = true;
    		}

			int Entries = 0;
			if(BackNo > 0) {     // got something
				GotData = true;
				// Fifteen header columns; every data row and separator row below writes fifteen
				// cells to match.
				ReportPage += "<br><center><table border=2>";
				ReportPage += "<th><font size=2>Date <br> (mm/dd/yyyy)</th>";
				ReportPage += "<th><font size=2>Time</th>";
				ReportPage += "<th><font size=2>Sample #</th>";
				ReportPage += "<th><font size=2>Buffer Pool Name</th>";
				ReportPage += "<th><font size=2>Buffer Size</th>";
				ReportPage += "<th><font size=2>Expansion Increment</th>";
				ReportPage += "<th><font size=2>Times Expanded</th>";
				ReportPage += "<th><font size=2>Expansion Threshold</th>";
				ReportPage += "<th><font size=2>Contraction Threshold</th>";
				ReportPage += "<th><font size=2>Current Total</th>";
				ReportPage += "<th><font size=2>Current Available</th>";
				ReportPage += "<th><font size=2>Max Used</th>";
				ReportPage += "<th><font size=2>Max Total</th>";
				ReportPage += "<th><font size=2>Expansion Limit</th>";
				ReportPage += "<th><font size=2>Buffers Requested</th>";

				// Add Help button
				ReportPage += "<tr><td><form action=/" + company + "/servlet/Help method=get>" +
							  "<INPUT TYPE=Hidden Name=helpHtml " +
							  "VALUE=help/vbfrall.htm#Date>" +
							  "<INPUT TYPE=\"image\" " +
							  " SRC=/images/help_question.gif border=0>" +
							  "</td></form>";
				// The second header row holds one help button per column, each a GET form to the
				// Help servlet under the company path that points at its own anchor in the same
				// help page.
				ReportPage += "<td><form action=/" + company + "/servlet/Help method=get>" +
							  "<INPUT TYPE=Hidden Name=helpHtml " +
							  "VALUE=help/vbfrall.htm#Time>" +
							  "<INPUT TYPE=\"image\" " +
							  " SRC=/images/help_question.gif border=0>" +
							  "</td></form>";
				ReportPage += "<td><form action=/" + company + "/servlet/Help method=get>" +
							  "<INPUT TYPE=Hidden Name=helpHtml " +
							  "VALUE=help/vbfrall.htm#Sample>" +
							  "<INPUT TYPE=\"image\" " +
							  " SRC=/images/help_question.gif border=0>" +
							  "</td></form>";
				ReportPage += "<td><form action=/" + company + "/servlet/Help method=get>" +
							  "<INPUT TYPE=Hidden Name=helpHtml " +
							  "VALUE=help/vbfrall.htm#Name>" +
							  "<INPUT TYPE=\"image\" " +
							  " SRC=/images/help_question.gif border=0>" +
							  "</td></form>";
				ReportPage += "<td><form action=/" + company + "/servlet/Help method=get>" +
							  "<INPUT TYPE=Hidden Name=helpHtml " +
							  "VALUE=help/vbfrall.htm#Size>" +
							  "<INPUT TYPE=\"image\" " +
							  " SRC=/images/help_question.gif border=0>" +
							  "</td></form>";
				ReportPage += "<td><form action=/" + company + "/servlet/Help method=get>" +
							  "<INPUT TYPE=Hidden Name=helpHtml " +
							  "VALUE=help/vbfrall.htm#ExpIncrement>" +
							  "<INPUT TYPE=\"image\" " +
							  " SRC=/images/help_question.gif border=0>" +
							  "</td></form>";
				ReportPage += "<td><form action=/" + company + "/servlet/Help method=get>" +
							  "<INPUT TYPE=Hidden Name=helpHtml " +
							  "VALUE=help/vbfrall.htm#TimesExpanded>" +
							  "<INPUT TYPE=\"image\" " +
							  " SRC=/images/help_question.gif border=0>" +
							  "</td></form>";
				ReportPage += "<td><form action=/" + company + "/servlet/Help method=get>" +
							  "<INPUT TYPE=Hidden Name=helpHtml " +
							  "VALUE=help/vbfrall.htm#ExpansionThreshold>" +
							  "<INPUT TYPE=\"image\" " +
							  " SRC=/images/help_question.gif border=0>" +
							  "</td></form>";
				ReportPage += "<td><form action=/" + company + "/servlet/Help method=get>" +
							  "<INPUT TYPE=Hidden Name=helpHtml " +
							  "VALUE=help/vbfrall.htm#ContractionThreshold>" +
							  "<INPUT TYPE=\"image\" " +
							  " SRC=/images/help_question.gif border=0>" +
							  "</td></form>";
				ReportPage += "<td><form action=/" + company + "/servlet/Help method=get>" +
							  "<INPUT TYPE=Hidden Name=helpHtml " +
							  "VALUE=help/vbfrall.htm#CurrTotal>" +
							  "<INPUT TYPE=\"image\" " +
							  " SRC=/images/help_question.gif border=0>" +
							  "</td></form>";
				ReportPage += "<td><form action=/" + company + "/servlet/Help method=get>" +
							  "<INPUT TYPE=Hidden Name=helpHtml " +
							  "VALUE=help/vbfrall.htm#CurrAvailable>" +
							  "<INPUT TYPE=\"image\" " +
							  " SRC=/images/help_question.gif border=0>" +
							  "</td></form>";
				ReportPage += "<td><form action=/" + company + "/servlet/Help method=get>" +
							  "<INPUT TYPE=Hidden Name=helpHtml " +
							  "VALUE=help/vbfrall.htm#MaxUsed>" +
							  "<INPUT TYPE=\"image\" " +
							  " SRC=/images/help_question.gif border=0>" +
							  "</td></form>";
				ReportPage += "<td><form action=/" + company + "/servlet/Help method=get>" +
							  "<INPUT TYPE=Hidden Name=helpHtml " +
							  "VALUE=help/vbfrall.htm#MaxTotal>" +
							  "<INPUT TYPE=\"image\" " +
							  " SRC=/images/help_question.gif border=0>" +
							  "</td></form>";
				ReportPage += "<td><form action=/" + company + "/servlet/Help method=get>" +
							  "<INPUT TYPE=Hidden Name=helpHtml " +
							  "VALUE=help/vbfrall.htm#ExpansionLimit>" +
							  "<INPUT TYPE=\"image\" " +
							  " SRC=/images/help_question.gif border=0>" +
							  "</td></form>";
				ReportPage += "<td><form action=/" + company + "/servlet/Help method=get>" +
							  "<INPUT TYPE=Hidden Name=helpHtml " +
							  "VALUE=help/vbfrall.htm#BuffersRequested>" +
							  "<INPUT TYPE=\"image\" " +
							  " SRC=/images/help_question.gif border=0>" +
							  "</td></form></tr>";

				int SaveBackNo = BackNo;
				SaveSamples= NoSamples;
				// Passes still allowed by the sample count; it starts one below NoSamples and
				// drops once per pass, real or filled.
				int TempNoSamples = NoSamples;
				// SaveDay, SaveHour and SaveMinute hold the time shown on the current row. InDay,
				// InHour and InMinute hold the timestamp of the record read but not yet consumed.
				// SaveDay 0 marks that no row has been written yet.
				int SaveDay 	= 0;
				int SaveHour 	= 0;
				int SaveMinute 	= 0;
				short InDay 	= 0;
				int  InHour 	= 0;
				int  InMinute 	= 0;
				int p = 0;
				int SamplesDone = 1;
				doEntry = true;
				TempNoSamples--;

				// Runs until both counters are used up (the last record only ends the report).
				// Every pass consumes one sample count, while BackNo drops only when a real record
				// was consumed, or is cleared to end filling.
				while ( (BackNo > 1) | (TempNoSamples > 0) ) {
					// Single-pool mode has one pool block per record; all-pools mode has twelve.
					if(SelectType == 3) {
						Entries = 1;
					} else {
						Entries = 12;
					}
					// A timestamp is read only after a real row consumed the previous record;
					// after a filled row the pending timestamp is kept and compared again.
					if(doEntry) {
						InDay = input.readShort();
						InHour = input.readUnsignedByte();
						InMinute = input.readUnsignedByte();
					}
					p = 0;
					while (Entries > 0) {
						if(p == 0) {
							// The first pass takes the first record as it is.
							if(SaveDay == 0) {
								doEntry = true;
								SaveDay = InDay;
								SaveHour = InHour;
								SaveMinute = InMinute;
							} else {	// generate dummy entries
								doEntry = false;
								// Steps the shown time by one interval, at least one minute so a
								// zero interval still advances. For example, 10:50 plus 15 becomes
								// 11:05, and 23:50 plus 15 becomes 0:05 on the next day of year.
								SaveMinute = SaveMinute +  Math.max(IntervalTime, 1);
								if(SaveMinute > 59) {
									SaveMinute = SaveMinute - 60;
									SaveHour++;
									if(SaveHour > 23) {
										SaveHour = SaveHour - 24;
										SaveDay++;
										String [] Dates = null;
						                Dates = new String[3];
						                // Converts the new day of year, with startYear, into day,
						                // month and year strings in Dates[0], Dates[1] and
						                // Dates[2].
						                CFunctions.getReverseJulian(SaveDay, startYear, Dates);
						                DayOut = Dates[0];
						                MonthOut = Dates[1];
						                YearOut = Dates[2];
										if (DayOut.length() < 2) {
											DayOut = "0" + DayOut;
										}
										if (MonthOut.length() < 2) {
											MonthOut = "0" + MonthOut;
										}
									}
								}
								// Uses the pending record once the stepped time reaches it or is
								// one minute short of it. Example with interval 15, shown time
								// 10:00 and record 10:45: rows at 10:15 and 10:30 repeat the 10:00
								// values, and 10:45 (or 10:44) reads the record. The one-minute
								// tolerance applies only within the same hour.
								if(BackNo > 0) {
									if(SaveDay > InDay) {
										doEntry = true;
									} else if(SaveDay == InDay) {
										if(SaveHour > InHour) {
											doEntry = true;
										} else if(SaveHour == InHour) {
											if((SaveMinute > InMinute) |
										      (SaveMinute == InMinute) |
										      (SaveMinute+1 == InMinute)) {
												doEntry = true;
										    }
										}
									}
								}
								// With one record left, its pool values are never read; its
								// timestamp serves only as the bound checked at the end of the
								// pass.
								if(BackNo < 2) {
									doEntry = false;
								}
								// The row takes the record's own time rather than the stepped
								// time, so drift does not build up across gaps.
								if(doEntry) {
									SaveDay = InDay;
									SaveHour = InHour;
									SaveMinute = InMinute;
								}
							}
						}  // p == 0

						int CurrentUsed 		= 0;
			    		int CurrentAvailable	= 0;
			    		int MaxUsed				= 0;
			    		int BufferSize			= 0;
			    		int ExpIncrement		= 0;
			    		int TimesExpanded		= 0;
			    		int ExpansionThresh		= 0;
			    		int ContractionThresh	= 0;
			    		int MaxTotal			= 0;
			    		int ExpLimit			= 0;
		    			int BuffersRequested	= 0;

		    			// doEntry is set only at p == 0, so all pool blocks of a sample are either
		    			// read together or replayed together. Stream order differs from column
		    			// order (MaxTotal is read before MaxUsed), so the reads must keep this
		    			// order whatever the table shows.
		    			if(doEntry) {
			    			BufferSize			= input.readInt();
				    		ExpIncrement		= input.readInt();
				    		TimesExpanded		= input.readInt();
				    		ExpansionThresh		= input.readInt();
				    		ContractionThresh	= input.readInt();
				    		CurrentUsed 		= input.readInt();
				    		CurrentAvailable	= input.readInt();
				    		MaxTotal			= input.readInt();
				    		MaxUsed				= input.readInt();
				    		ExpLimit			= input.readInt();
				    		BuffersRequested	= input.readInt();
				    		arrayCurrentTotal[p] = CurrentUsed;
				    		arrayCurrentAvailable[p] = CurrentAvailable;
				    		arrayMaxUsed[p] = MaxUsed;
				    		arrayBufferSize[p] = BufferSize;
				    		arrayExpIncrement[p] = ExpIncrement;
				    		arrayTimesExpanded[p] = TimesExpanded;
				    		arrayExpansionThresh[p] = ExpansionThresh;
				    		arrayContractionThresh[p] = ContractionThresh;
				    		arrayMaxTotal[p] = MaxTotal;
				    		arrayExpLimit[p] = ExpLimit;
				    		arrayBuffersRequested[p] = BuffersRequested;
		    			} else {
				    		// Filled row: repeat the last real values stored for this slot.
				    		CurrentUsed 		= arrayCurrentTotal[p];
				    		CurrentAvailable	= arrayCurrentAvailable[p];
				    		MaxUsed				= arrayMaxUsed[p];
				    		BufferSize			= arrayBufferSize[p];
				    		ExpIncrement		= arrayExpIncrement[p];
				    		TimesExpanded		= arrayTimesExpanded[p];
				    		ExpansionThresh		= arrayExpansionThresh[p];
				    		ContractionThresh	= arrayContractionThresh[p];
				    		MaxTotal			= arrayMaxTotal[p];
				    		ExpLimit			= arrayExpLimit[p];
		    				BuffersRequested	= arrayBuffersRequested[p];
		    			}

		    			String BufferTemp = BufferPoolToGet;
		    			if(SelectType != 3) {
		    				// In all-pools mode the name comes from the slot index.
		    				BufferTemp = VtamFunctions.getBufferNameString(p);
		    			}

						// Fix leading zeros for minutes
						String MinFill = "";
						// Only minutes are padded; hours print unpadded, e.g. 9:05.
						if (SaveMinute < 10) {
     						MinFill = "0";
						}

						// Groups thousands with the default locale's separator, e.g. 1234567
						// prints as 1,234,567, and zero prints as 0.
						DecimalFormat formatter = new DecimalFormat("###,###,###,###,##0");
						ReportPage += "<tr><td align=center><font size=2>" + MonthOut + "/" + DayOut + "/" + YearOut;
						ReportPage += "</td><td align=right><font size=2>" + SaveHour + ":" + MinFill + SaveMinute + "</td>";
						ReportPage += "<td align=right><font size=2>" + SamplesDone + "</td>";
						// The pool name is escaped before it goes into the cell.
						ReportPage += "<td align=right><font size=2>" + escapeHtml(BufferTemp) + "</td>";
						ReportPage += "<td align=right><font size=2>" + formatter.format(BufferSize) + "</td>";
						ReportPage += "<td align=right><font size=2>" + formatter.format(ExpIncrement) + "</td>";
						ReportPage += "<td align=right><font size=2>" + formatter.format(TimesExpanded) + "</td>";
						ReportPage += "<td align=right><font size=2>" + formatter.format(ExpansionThresh) + "</td>";
						ReportPage += "<td align=right><font size=2>" + formatter.format(ContractionThresh) + "</td>";
						ReportPage += "<td align=right><font size=2>" + formatter.format(CurrentUsed) + "</td>";
						ReportPage += "<td align=right><font size=2>" + formatter.format(CurrentAvailable) + "</td>";
						ReportPage += "<td align=right><font size=2>" + formatter.format(MaxUsed) + "</td>";
						ReportPage += "<td align=right><font size=2>" + formatter.format(MaxTotal) + "</td>";
						ReportPage += "<td align=right><font size=2>" + formatter.format(ExpLimit) + "</td>";
						ReportPage += "<td align=right><font size=2>" + formatter.format(BuffersRequested) + "</td>";

						Entries--;
						p++;
					}  // Entries

	    			// Both counters move on every pass, whether the row was real or filled.
	    			TempNoSamples--;
	    			SamplesDone++;
	    			if(SelectType != 3) {  // Separator row between samples
	    				ReportPage += "<tr><td>*</td><td>*</td>";
						ReportPage += "<td>*</td><td>*</td><td>*</td><td>*</td>";
						ReportPage += "<td>*</td><td>*</td><td>*</td><td>*</td>";
						ReportPage += "<td>*</td><td>*</td><td>*</td><td>*</td><td>*</td></tr>";
	    			}

					// Only a real row consumes a record; BackNo then drops, and the next pass
					// reads the following timestamp.
					if(doEntry) {
						SaveDay = InDay;
						SaveHour = InHour;
						SaveMinute = InMinute;
						BackNo--;
					} else {
						if(BackNo == 1) {  // Last entry time
							// Filling against the last timestamp stops once the shown time passes
							// the end day, reaches the end hour, or has a minute past that
							// timestamp's minute. Setting BackNo to 0 stops later passes from
							// matching the pending record, while the loop still runs until
							// TempNoSamples is used up.
							if(SaveDay > endJulDay) {
								BackNo = 0;
							} else {
								if(SaveHour == endHour | SaveHour > endHour) {
									BackNo = 0;
								} else {
									if(SaveMinute > InMinute) {
										BackNo = 0;
									}
								}
							}
						}
					}
					ReportPage += "</tr>";
	           	}
			}  // Got something

			// The table is closed even when BackNo was 0, but ReportPage is then dropped for the
			// error page.
			ReportPage += "</table>";
			// Close in/out i/o streams, close socket
	    	input.close();
			// The second close in finally has no effect, because closing an already closed Socket
			// does nothing.
			echoSocket.close();
		} catch (java.net.UnknownHostException e) {
			// Either failure sets gotError, which discards any partial report built before the
			// exception.
			CErrors.unknownHostError(Errors, hostToDo, PortIn);
			gotError = true;
		} catch (IOException e) {
			CErrors.IOError(Errors, hostToDo, PortIn);
			gotError = true;
  		} finally {
  			// Runs on every path, so the socket is released even when a read fails mid-report; a
  			// failure to close is ignored.
  			if (echoSocket != null) {
  				try {
  					echoSocket.close();
  				} catch (IOException e) {
  				}
  			}
  		}
		title += " for " + hostName + " " + hostToDo + " ";

		title += Integer.toString(startMonth) + "/" + Integer.toString(startDay) + "/" +
				 Integer.toString(startYear) + " - " + Integer.toString(startHour);
		// DayOut holds the day of the last date rolled over, or the start day if no row crossed
		// midnight, so a different day means the range spilled into later days. Padded text such
		// as 05 parses as 5.
		int endDay = Integer.parseInt(DayOut);
		if(startDay != endDay) {
			title += " to " + MonthOut + "/" + DayOut + "/" + YearOut + " -  Hour " + Integer.toString(endHour);
		} else {
			if(startHour != endHour) {
				title += " to Hour " + Integer.toString(endHour);
			}
		}

		if(GotData) {
			returnMessage.append("<center><font size=2><b>Monitoring Interval: " + IntervalTime + " Minutes --- Number of Samples: " + SaveSamples + "</b></font></center>");
			returnMessage.append(ReportPage);
		}
		// An error raised after some rows were built still replaces the whole report.
		if(!GotData | gotError) {
			returnMessage = CErrors.formatErrors(Errors[0], Errors[1]);
		}

		return returnMessage;

	}  // End of getAllUsage

	/**
	 * Replaces the five HTML-special characters with entities, e.g. A<B&C becomes A&lt;B&amp;C;
	 * null gives an empty string.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&':  sb.append("&amp;");  break;
				case '<':  sb.append("&lt;");   break;
				case '>':  sb.append("&gt;");   break;
				case '"':  sb.append("&quot;"); break;
				case '\'': sb.append("&#39;");  break;
				default:   sb.append(c);
			}
		}
		return sb.toString();
	}

}
