/*
 * Builds the Total API Usage report by sending one request over a socket to a history service. It
 * renders the reply as an HTML table or as two single-series graphs, one for sessions and one for
 * bytes. The single static method writes a fixed-layout binary request ending in a minimum byte
 * threshold, reads a reply header with an entry count, then reads that many session/byte pairs.
 * The values are gathered into one comma-separated sessions string and one bytes string, along
 * with a comma-separated list of time labels shared by both graphs. An unknown host, an IO failure
 * or a zero entry count leaves GotData false, so the returned page is the formatted error text.
 */
package com.melbedex.history.api;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.GFunctions;
import com.melbedex.util.IbmToJava;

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
import java.util.GregorianCalendar;

import javax.servlet.http.HttpSession;

/*-----------------------------------------------------------*/
/*								 */
/*  Worker Class  for Total API Usage Report  		*/ 
/*  Retrieves Data from Service 			*/
/*								*/
/*-------------------------------------------------------------*/

public class TotalApiUsage {

 /**
  * minimumBytes is sent as the last request field. ReportType 0 gives a table and 1 the two
  * graphs. ReportSpan 2 or 3 selects hour or date labels, and 1, 2 or 3 the title form.
  */
 public static StringBuffer getTotalAPI(String hostToDo, String hostName, short PortIn, int startDay, short startJulDay,
	int startMonth, short startYear, short startHour, short endHour,
	int minimumBytes, short ReportType, short ReportSpan, HttpSession session) {

	// One-element arrays because the graph call takes an array of series; element 0 holds the
	// whole comma-separated series.
	String[] sessCount = new String[1];
	String[] byteCount = new String[1];
	// FTime keeps each entry's time label by position; it starts at 250 slots and is replaced when
	// the reply announces more entries.
	String[] FTime = new String[250];
	int NoEntries = 0;
	int startMinutes = 0;
	int printCtr = 0;
	String TimeToGraph = " ";
	String title = "Total API Usage";
	String ReportPage = "";
	String apiLegend = "";
	StringBuffer page = new StringBuffer();
	int k = 0;
	int NumFTime = 0;

	String[] Errors = new String[2];
	Socket echoSocket = null;
	InetAddress iAddr = null;
	InputStream datain = null;

	boolean gotError = false;
	boolean GotData = false;
	
	try {
		iAddr = InetAddress.getByName(hostToDo);

		// Connect to the host specified on the specified port, get i/o stream.

		echoSocket = new Socket(iAddr, PortIn);

		OutputStream rawOut =
			echoSocket.getOutputStream();
		InputStream rawIn =
			echoSocket.getInputStream();
		BufferedOutputStream buffOut =
			new BufferedOutputStream(rawOut);
		DataOutputStream dOut =
			new DataOutputStream(buffOut);
		DataInputStream dIn =
			new DataInputStream(rawIn);

		// Create the packet to send to the service
		// Start with the Packet Code Stuff...

		int PCode1 = 254; //Service ID
		int PCode2 = 254; //Version
		int PCode3 = 3;
		int PCode4 = 17;

		// Now for the Command Code Stuff
		// 0100 is the one we want....

		short CommandCode = 256;

		// User ID
		String UserID = "12345678";

		// Password
		String Password = "12345678";

		// A Reserved one....
		String Reserved = "1234567890123456";

		// Now, for the length of the data (excluding headers)
		// 64 it is!

		short DataLength = 64;

		// The request is positional, read field by field by the service: four zero bytes, port,
		// data length, packet codes, command, user and password, then the report parameters in the
		// order below.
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
		dOut.writeShort(ReportSpan);
		dOut.writeShort(startYear);
		dOut.writeShort(startJulDay);
		
			   // ReportSpan 3 ends six days after the start day and other spans end on the start
			   // day. A day past the year's end wraps; e.g. in a 365-day year, day 362 gives 368,
			   // sent as day 3 of the next year.
			   short endJulDay = startJulDay;
			   if (ReportSpan == 3)
				endJulDay = (short) (startJulDay + 6);

			   short endYear = startYear;
			   // Only the start year's length decides the wrap, tested with
			   // GregorianCalendar.isLeapYear.
			   int yearDays = new GregorianCalendar().isLeapYear(startYear) ? 366 : 365;
			   if (endJulDay > yearDays) {
				endJulDay = (short) (endJulDay - yearDays);
				endYear++;
			   }
				
		dOut.writeShort(endYear);
		dOut.writeShort(endJulDay);
		dOut.writeShort(startHour);
		dOut.writeShort(endHour);
		dOut.writeBytes(Reserved);
		dOut.writeInt(minimumBytes);
		dOut.flush();

		// Now, get the reply, in the form of a data stream
		// for further reporting...

		DataInputStream input =
			new DataInputStream(echoSocket.getInputStream());

		// Read in the return code and determine if
		// an error occurred...

		int s = 0;
		short RC = input.readShort();
		short ServiceVersion = input.readShort();

		// Only RC 0 carries the block header with the entry count; any other code leaves NoEntries
		// at 0 and is reported as no history data.
		if (RC == 0) {
			int BCLengthIn = input.readShort();
			int BCVersionIn = input.readInt();
			short BackNoIn = input.readShort();
			short NoEntriesIn = input.readShort();
			NoEntries = NoEntriesIn;
			if (NoEntries > FTime.length) {
				FTime = new String[NoEntries];
			}
		}

		if (NoEntries == 0) {
			CErrors.noHistoryData(Errors, "API");
		}		

		if (NoEntries > 0) {
			GotData = true;

			// Create report headings if required 

			if (ReportType == 0) {
				ReportPage += "<br><center><table border=2>";
				ReportPage += "<th><font size=2>Time</th>";
				ReportPage += "<th><font size=2>Sessions</th>";
				ReportPage += "<th><font size=2>Bytes</th>";
			}

			k = 0;
			printCtr = 0;
			// Reads exactly NoEntries session/byte pairs of 4 bytes each. k counts the entries
			// read, so after the loop it is the point count given to both graphs.
			while (NoEntries > 0) {

			   int InSessions = input.readInt();
			   int InBytes = input.readInt();
			   float TotInBytes = IbmToJava.convertHex(InBytes);
			   double dblBytes = TotInBytes;
			   DecimalFormat commaFormat =
					 new DecimalFormat("###,###,###,##0");

			   String TimeToPrint = " "; 
			   if (ReportSpan == 3) {
				String[] Dates = null;
				Dates = new String[3];
				// With ReportSpan 3, entry k is labelled with day startJulDay + k converted back
				// to month/day/year by CFunctions.getReverseJulian.
				CFunctions.getReverseJulian(startJulDay + k, startYear,Dates);
				String DayOut = Dates[0];
				String MonthOut = Dates[1];
				String YearOut = Dates[2];
				            
				TimeToGraph = MonthOut+"/"+DayOut+"/"+YearOut;
				TimeToPrint = TimeToGraph;
			   }
											            
				if (ReportSpan == 2) {
						  // With ReportSpan 2, the hour wraps past midnight; e.g. startHour 23 and
						  // k 2 give 25, labelled Hour 1.
						  int GraphHour = startHour+k;
						  if (GraphHour > 23) {
							  GraphHour = GraphHour-24;
					  	}
						  TimeToGraph = Integer.toString(GraphHour);
						  TimeToPrint = "Hour "+TimeToGraph;
			 	}
			 	
			   k++;
			   DecimalFormat NoCommas =
				   new DecimalFormat("###########0");

			   // The first entry starts both series and later entries append after a comma. Byte
			   // values use the formatter without separators, so 1,200 bytes appears as 1200 and
			   // cannot be split by the comma list.
			   printCtr++;
			   if (printCtr == 1) {
				   sessCount[0] = Integer.toString(InSessions);
				   byteCount[0] = NoCommas.format(dblBytes);				   
			   } else {
				  sessCount[0] = sessCount[0]+","+InSessions;
				  byteCount[0] = byteCount[0]+","+NoCommas.format(dblBytes);
			   }
			   
				if (printCtr == 1)
				    apiLegend = apiLegend+TimeToGraph;
				else
				    apiLegend = apiLegend+","+TimeToGraph;
					
				// k was already incremented for this entry, so k - 1 is its zero-based slot.
				FTime[k-1] = TimeToGraph;
							
			if (ReportType == 0) {  
				ReportPage = ReportPage+  "<tr><td align=right><font size=2>"+	TimeToPrint;
				ReportPage = ReportPage + "</td><td align=right><font size=2>"+ commaFormat.format(InSessions)+"</td>";
				ReportPage = ReportPage + "<td align=right><font size=2>"+ commaFormat.format(dblBytes)+"</td></tr>";
			}
	
	// Counting NoEntries down ends the loop after the announced number of entries.
	NoEntries--;		
	ReportPage = ReportPage+ "</tr>";		
	
	
		}

	}

 ReportPage += "</table>";

		// Now, close the streams and sockets....

		input.close();
		echoSocket.close();

	} catch (UnknownHostException e) {

		// Unknown Host Error (wrong name)

		CErrors.unknownHostError(Errors, hostToDo, PortIn);

		gotError = true;

	} catch (IOException e) {

		// Something wrong generically

		CErrors.IOError(Errors, hostToDo, PortIn);
		gotError = true;
		GotData = false;

	} finally {
		// The finally block closes the socket on every path that opened one, including after the
		// close inside the try.
		if (echoSocket != null) {
			try {
				echoSocket.close();
			} catch (IOException e) {
			}
		}
	}
	
	/* Format title of page */ 
	
	                title += " for "+hostName+" "+hostToDo+" ";						
			// TimeToGraph holds the last entry's label here, so for ReportSpan 3 the title runs
			// from the start date to the last date read.
			if (ReportSpan == 3) {
					  title += Integer.toString(startMonth)+"/"+
					  Integer.toString(startDay)+"/"+
					  Integer.toString(startYear)+" - "+TimeToGraph;
			}
			
			if (ReportSpan == 2) {
					  String endString = CFunctions.formatEndHour(startHour, startJulDay, startYear);	
					  title += Integer.toString(startMonth)+"/"+
					  Integer.toString(startDay)+"/"+
					  Integer.toString(startYear)+" Hour "+
					  Integer.toString(startHour)+" to "+endString;
			 }
			 
			if (ReportSpan == 1) { 
						 title += Integer.toString(startMonth)+"/"+
						 Integer.toString(startDay)+"/"+
						 Integer.toString(startYear)+" - Hour "+
						 Integer.toString(startHour);
			  }


	/* Format Report or Graph as Required */
	
		    if (GotData && ReportType == 0)
			page.append(ReportPage);
			
		    // Graph mode draws two charts from the same legend and point count k: sessions under
		    // 3.3.TotalAPISessions, then bytes under 3.3.TotalAPIBytes. The logo is fetched once,
		    // with the sessions label.
		    if (GotData && ReportType == 1) {	
		    String YLabel = "Sessions";
		 	String RLabel = "3.3.TotalAPISessions";
		 	
		 	String Logo = GFunctions.getLogo(RLabel, "Total API / "+YLabel, session);
	    	    page.append(Logo);


					String DefaultHeight = "300";
					String DefaultWidth = "700";
					String DefaultType = "Bar";
					String DefaultBarFormat = "No";
										
		    			// Each graph gets a one-name series list matching its one-element value
		    			// array, with a series count of 1.
		    			String[] SeriesNames = new String[1];
		    			SeriesNames[0] = YLabel;
		    			
					StringBuffer Page1 = GFunctions.getMultSeriesGraph(RLabel, k, apiLegend, title, YLabel, SeriesNames, sessCount,
						session, DefaultType, DefaultHeight, DefaultWidth, DefaultBarFormat, 1);
					page.append("<center>"+ Page1+"</center>");
					
					YLabel = "Bytes";
					RLabel = "3.3.TotalAPIBytes";
		    			
		    			String[] SeriesNames2 = new String[1];
		    			SeriesNames2[0] = YLabel;
		    						    			
					StringBuffer Page2 = GFunctions.getMultSeriesGraph(RLabel, k, apiLegend, title, YLabel, SeriesNames2, byteCount,
						session, DefaultType, DefaultHeight, DefaultWidth, DefaultBarFormat, 1);
					page.append("<center>"+ Page2+"</center>");

		}
	
		    // Without data, the page is replaced by the error text that the CErrors call filled
		    // in: unknown host, IO error or no history data.
		    if (!GotData)
			page = CErrors.formatErrors(Errors[0], Errors[1]);
			return page;

	} // End of getTotalAPI Method.



} // End of TotalApiUsage Class
