/*
 * Fetches per-application session counts for a chosen hour, day or week from a host over TCP, then
 * renders them as an HTML table or a multi-series graph. getTopApplsSessions writes a binary
 * request carrying the span, start and end dates, the hours and a count, then reads an application
 * count and a per-application entry count. For each application it decodes an eight-byte EBCDIC
 * name and one int per entry. Names go into Appls, comma-joined counts into ApplSessions, and the
 * first application's time labels into ApplNameLegend. ReportType 0 shows the accumulated table,
 * ReportType 1 hands the arrays to GFunctions, and failures switch to a CErrors page.
 */
package com.melbedex.history.base;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.GFunctions;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.servlet.http.HttpSession;

public class SessionsByApplication {

	public static StringBuffer getTopApplsSessions (String hostToDo, 
									String hostName,
									short PortIn, 
									int startDay, 
									short startJulDay, 
									int startMonth, 
									short startYear, 
									short startHour, 
									short endHour, 
									short numberIn, 
									short ReportType, 
									short ReportSpan, 
									HttpSession session) {
		// COMMAND CODE - 0x0039
	    // DATA LENGTH - 0x003E
		String[] ApplSessions = new String[250];
		// Appls and ApplSessions run in parallel: index NumAppls holds one application's name and
		// its comma-separated session counts, which is the shape the graph call receives.
		String[] Appls = new String[250];
		int NoEntries=0, s=0, startMinutes=0, printCtr=0;
		String TimeToGraph=" ";
		// ReportPage accumulates table markup as the data arrives and is used only when ReportType
		// is 0.
		String title = "Sessions by Application ", ReportPage = ""; 
		String ApplNameLegend="";
		StringBuffer page = new StringBuffer();
		String[] Errors = new String[2];
		// k is the entry index within the current application and drives the time label; NumAppls
		// counts the applications already read.
		int k=0, BackNo=0, NumAppls=0, endJulDay=0;

		// local variables for socket connect
		Socket echoSocket = null;
		InetAddress iAddr = null;
		InputStream datain = null;

		// gotError marks a network failure, so the error page is chosen even when some data had
		// already been read.
		boolean gotError=false, GotData=false;

		try 
		{
			iAddr = InetAddress.getByName(hostToDo);
			echoSocket = new Socket(iAddr, PortIn); 

			// get the output stream from the socket
			OutputStream rawOut = echoSocket.getOutputStream(); 
			InputStream rawIn= echoSocket.getInputStream(); 
			
			// create a buffered output stream for efficiency 
			BufferedOutputStream buffOut = new BufferedOutputStream(rawOut); 
			DataOutputStream dOut = new DataOutputStream(buffOut);
			DataInputStream input = new DataInputStream(rawIn);
		
			// ready to process data	
			short RC=0;

			// protocol code("FEFE0311")
			int PCode1 = 0xFE;	
			int PCode2 = 0xFE;
			int PCode3 = 0x03;
			int PCode4 = 0x11;

			short CommandCode = 0x0039;
		
			String UserID = "12345678";
			String Password = "12345678";
		
			String Reserved = "1234567890123456";
			// The header layout matches the other history requests, except that the reserved field
			// is sent after the hours rather than right after the password.
			short DataLength = 0x003E;

		// try writing the header
			dOut.write(0x00);
			dOut.write(0x00);
			dOut.write(0x00);
			dOut.write(0x00);
			dOut.writeShort(PortIn);
			dOut.writeShort(DataLength);
			dOut.write(PCode1);
			dOut.write(PCode2);
			dOut.write(PCode3);
			dOut.write(PCode4);
			dOut.writeShort(CommandCode);
			dOut.writeBytes(UserID);
			dOut.writeBytes(Password);

		// start of unique place specific to this one
	
			dOut.writeShort(ReportSpan);
						
			dOut.writeShort(startYear);
			dOut.writeShort(startJulDay);			
			if (ReportSpan == 3) {	
				// ReportSpan is Week 
				endJulDay = (short) (startJulDay + 6);			
				// Example: a week starting on day 363 of a 365-day year reaches day 369, which
				// wraps to day 4.
				int yearDays = (startYear % 4 == 0 && (startYear % 100 != 0 || startYear % 400 == 0)) ? 366 : 365;
				if (endJulDay > yearDays) {
					endJulDay = endJulDay - yearDays;
				}
			} else {
				endJulDay = startJulDay;
		
			}		
			short endYear = startYear;
			// Only the wrap above can make the end day smaller than the start day, which is how
			// the year rollover is detected here.
			if (endJulDay < startJulDay) {	
				// crossed the years, need to bring up the year end value.
				endYear ++;
			} // if endjulday
			
			dOut.writeShort(endYear);
			dOut.writeShort(endJulDay);
		
			dOut.writeShort(startHour);
			dOut.writeShort(endHour);
	
			dOut.writeBytes(Reserved);
			dOut.writeShort(numberIn);
			// Flushing pushes the buffered request onto the socket before the reply is read.
			dOut.flush();

			// get return code from socket
			DataInputStream inStream = new DataInputStream (echoSocket.getInputStream());		
			RC=inStream.readShort();
	
			short BackRC=inStream.readShort();

			if(RC == 0) {
				short SelectRC=inStream.readShort();
				int startDate=inStream.readInt();
				// BackNo is the number of applications and NoEntries the number of values per
				// application; every application is read with the same NoEntries.
				BackNo=inStream.readShort();
				NoEntries=inStream.readShort();
			} else {
				BackNo=0;
			}
			s=0;
			int Entries;
			String ApplName="";
		
			if (BackNo == 0) {
				CErrors.noHistoryData(Errors, "History");
			}
			if (BackNo > 0)  {
				GotData = true;
				if(ReportType == 0) {
					ReportPage = ReportPage + "<br><center><table border=2>";
					ReportPage = ReportPage + "<th><font size=2>Application</th><th><font size=2>Time</th>";
					ReportPage = ReportPage + "<th><font size=2>Number of Sessions</th>" ;
				}

				while (BackNo > 0) {
					Entries = NoEntries;
					k=0;
					printCtr=0;
					s=0;
					ApplName="";
					// first get the 8-byte EBCDIC application name, then the session data for each entry
					while (s < 8) {
						// Each application block starts with eight EBCDIC bytes, decoded one at a
						// time into its name, before its counts.
						int CmdByte1 = inStream.readUnsignedByte();	
						ApplName = ApplName + Decode.BackEBCDIC(CmdByte1);
						s++;
					}
					Appls[NumAppls] = ApplName;

					// Now that we have the application name, lets start getting the session data
					boolean useEntry=true;
					while (Entries > 0) 
					{
						useEntry=true;
						int InSessions=inStream.readInt();
						// build the time label for this entry
						String TimeToPrint = " ";
						// Span 3 (week) labels turn startJulDay + k into a date through
						// CFunctions.getReverseJulian, whose array holds day, month and year and
						// is printed as month/day/year; span 2 gives hours and span 1 gives
						// minutes.
						if (ReportSpan == 3) {
							String[] Dates = null;
							Dates = new String[3];
							CFunctions.getReverseJulian(startJulDay + k, startYear, Dates);
							String DayOut = Dates[0];
							String MonthOut = Dates[1]; 
							String YearOut = Dates[2];
							TimeToGraph = MonthOut + "/" + DayOut + "/" + YearOut ;
							TimeToPrint = TimeToGraph;						
						} 
						if (ReportSpan == 2) {	
							// daily data
							int GraphHour = startHour + k;
							// Daily labels are hours counted from startHour and wrapped past 23,
							// so start hour 22 with k 3 gives hour 1.
							if (GraphHour > 23) {
								GraphHour = GraphHour - 24;
							}
							TimeToGraph=Integer.toString(GraphHour);
							TimeToPrint = "Hour " + TimeToGraph;							
						}
						if (ReportSpan == 1) {	
							// Hourly data
							TimeToGraph = Integer.toString(k);
							TimeToPrint = "Minute " + TimeToGraph;
						}
					
						Entries = Entries - 1;
						k ++;
						if (useEntry){				
							printCtr ++;
							// The first value starts the string and later ones are joined with "
							// ,", so values 4, 7 and 2 become "4 ,7 ,2".
							if (printCtr == 1) {
								ApplSessions[NumAppls] = Integer.toString(InSessions);
							} else {
								ApplSessions[NumAppls] = ApplSessions[NumAppls] + " ," + Integer.toString(InSessions);
							}
							// The legend is built from the first application only, since all
							// applications are read with the same entry count and so share one
							// time axis.
							if (NumAppls == 0) {
								if (printCtr == 1) {
									ApplNameLegend = TimeToGraph;
								} else {
									if (ReportSpan == 1) {
										// k has already been incremented, so for hourly data
										// minutes 1, 3, 5… keep their labels and the others become
										// "."; four entries give "0,1,.,3".
										if (k % 2 == 0) {
											ApplNameLegend = ApplNameLegend + "," + TimeToGraph;
										} else {
											ApplNameLegend = ApplNameLegend + ",.";
										}
									} else {
										ApplNameLegend = ApplNameLegend + "," + TimeToGraph;
									}
								}
							}
							if(ReportType == 0) {
								ReportPage = ReportPage + "<tr><td><font size=2>" + ApplName;
								ReportPage = ReportPage + "</td><td align=right><font size=2>" + TimeToPrint;
								ReportPage = ReportPage + "</td><td align=right><font size=2>" + InSessions + "</td></tr>" ;
			
							}
						}
				
					} //Entries Loop	

					// finished with this application, now get the next one
			
					BackNo=BackNo-1;
					NumAppls++;
					ReportPage = ReportPage + "</tr>";					
				} //End application loop
			} // BackNo > 0
			// The closing table tag is added even when there is no data, because ReportPage is
			// used only when GotData is true.
			ReportPage = ReportPage + "</table>";
			input.close();			
			echoSocket.close();
		}  // try 
		catch (UnknownHostException e) {	
			CErrors.unknownHostError(Errors, hostToDo, PortIn);
			gotError=true;
		
		}
		catch (IOException e) {
			CErrors.IOError(Errors, hostToDo, PortIn);
			gotError=true;
		}
		finally {
			// The try may already have closed the socket; a second close has no effect.
			if (echoSocket != null) {
				try {
					echoSocket.close();
				} catch (IOException e) {
				}
			}
		}

		title = title + " for " + hostName + " " + hostToDo + " " ;
	
		if(ReportSpan == 3) {
			// After the loop TimeToGraph holds the last entry's date, so the weekly title reads
			// start date - last date; with no data it is still " ".
			title = title +  Integer.toString(startMonth) + "/" + Integer.toString(startDay) + "/" + Integer.toString(startYear) + " - "  + TimeToGraph;			
		}
		if (ReportSpan == 2) {			
			String endString = CFunctions.formatEndHour(startHour, startJulDay, startYear);
			title = title +  Integer.toString(startMonth) + "/" + Integer.toString(startDay) + "/" + Integer.toString(startYear) + " Hour " + Integer.toString(startHour) + " to " + endString;
		}
		if(ReportSpan == 1) {	
			title = title +  Integer.toString(startMonth) + "/" + Integer.toString(startDay) + "/" + Integer.toString(startYear) + " - Hour " + Integer.toString(startHour);
		}
		if (GotData && ReportType == 0) {
			page.append(ReportPage);
		}
		if(GotData && ReportType == 1) {
		// show graph
			String DefaultHeight = "300";
			String DefaultWidth = "700";
			String DefaultType = "Bar";
			String DefaultBarFormat = "No";
			// More than four applications switch the graph to the alternate bar format and raise
			// its height to 340, or to 500 for daily data.
			if (NumAppls > 4) {
				DefaultBarFormat = "yes";
				DefaultHeight = "340";
				if (ReportSpan == 2) {
					DefaultHeight = "500";
				}
			}
			StringBuffer Page1 = GFunctions.getMultSeriesFlip("3.0.SessionsByAppl", NumAppls, ApplNameLegend, title, "# of Sessions",  Appls, ApplSessions, session, DefaultType, DefaultHeight, DefaultWidth, DefaultBarFormat, NumAppls);
			String Logo = GFunctions.getLogo("3.0.SessionsByAppl", "Sessions by Application", session);
			page.append(Logo + "<center>" + Page1 + "</center>");			
		}
		// Either missing data or a network error replaces whatever was built with the CErrors
		// page.
		if(!GotData | gotError) {
		// got an error someplace.
			page = CErrors.formatErrors(Errors[0], Errors[1]);
 		}
		return page;
	}
}
