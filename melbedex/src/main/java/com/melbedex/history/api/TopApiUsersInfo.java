/*
 * Builds the Top API Users report by sending one request over a socket to a history service and
 * turning the reply into either an HTML table or a multi-series graph. The single static method
 * writes a fixed-layout binary request: header bytes, command, span, start and end day and hour,
 * requested count and data type. It then reads a reply header that gives an address count and a
 * per-address entry count. Each address block is read as four octets followed by that many
 * session/byte pairs. These are gathered into a comma-separated series per address and, from the
 * first address only, a shared list of time labels. Host lookup failures, IO failures and empty
 * replies all end in a page built by CErrors.formatErrors from the two-element Errors array.
 */
package com.melbedex.history.api;

import com.melbedex.services.protocol.GetDns;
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

import javax.servlet.http.HttpSession;

/*-----------------------------------------------------------*/
/*								 */
/*  Worker Class  for Top API Users Report  		*/ 
/*  Retrieves Data from Service 			*/
/*								*/
/*-------------------------------------------------------------*/

public class TopApiUsersInfo {

 /**
  * hostToDo and PortIn pick the service to query, while hostName only feeds the title. ReportType
  * 0 selects the HTML table and 1 the graph. ReportSpan 2 or 3 selects hour or date labels, and 1,
  * 2 or 3 the title form. ReportName decides whether byte values or session counts are reported.
  * Returns the assembled page, or the formatted error text when no data was read.
  */
 public static StringBuffer getTopAPIUsers(String hostToDo, String hostName, short PortIn, int startDay, short startJulDay,
	int startMonth, short startYear, short startHour, short endHour,
	short numberIn, short ReportType, short ReportSpan, String ReportName, HttpSession session, String DNS) {

	// Per-address storage indexed by NumAddresses: Addresses holds the printed address or name,
	// and APICount holds the comma-separated series of values; both start at 250 slots and are
	// replaced when the reply announces more addresses.
	String[] APICount = new String[250];
	String[] Addresses = new String[250];
	int NoEntries = 0;
	int startMinutes = 0;
	int printCtr = 0;
	String TimeToGraph = " ";
	String title = "Top API Users ";
	String ReportPage = "";
	String AddressLegend = "";
	StringBuffer page = new StringBuffer();
	int k = 0;
	int NumAddresses = 0;

	String[] Errors = new String[2];
	Socket echoSocket = null;
	InetAddress iAddr = null;
	InputStream datain = null;

	boolean gotError = false;
	boolean GotData = false;
	
	try {
		// A failed name lookup throws UnknownHostException here, before any socket is opened, and
		// is handled by the first catch below.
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
		int PCode4 = 17; //Top API Users Report

		// Now for the Command Code Stuff
		// 0101 is the one we want....

		short CommandCode = 257;

		// User ID
		String UserID = "12345678";

		// Password

		String Password = "12345678";

		// A Reserved one....

		String Reserved = "1234567890123456";

		// Now, for the length of the data (excluding headers)
		// 64 it is!

		short DataLength = 64;

		// The request is positional and read field by field by the service: four zero bytes, port,
		// data length, four packet code bytes, command, user and password, then the report
		// parameters in exactly the order written below.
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
		
			   // End of the requested range: ReportSpan 3 covers seven days ending six days after
			   // the start, and other spans end on the start day. A day past the year's end wraps
			   // into the next year; e.g. in a 365-day year, start day 362 gives 368, sent as day
			   // 3 of the following year.
			   short endJulDay = startJulDay;
			   if (ReportSpan == 3)
				endJulDay = (short) (startJulDay + 6);

			   short endYear = startYear;
			   // Gregorian rule: a year divisible by 4 but not by 100, or divisible by 400, has
			   // 366 days.
			   int daysInYear = ((startYear % 4 == 0 && startYear % 100 != 0) || startYear % 400 == 0) ? 366 : 365;
			   if (endJulDay > daysInYear) {
				endJulDay = (short) (endJulDay - daysInYear);
				endYear++;
			   }
				
		dOut.writeShort(endYear);
		dOut.writeShort(endJulDay);
		dOut.writeShort(startHour);
		dOut.writeShort(endHour);
		dOut.writeBytes(Reserved);
		// numberIn is passed through unchanged as the next field, and the data type written below
		// closes the request.
		dOut.writeShort(numberIn);
		
		/* Now specify report by Bytes or Sessions */
		
		short DataType = 1;
		// Data type 2 is sent only when ReportName exactly matches the bytes report name; any
		// other name, including the sessions report, sends 1.
		if (ReportName.compareTo("Top API Users - Bytes")==0) {
		    DataType = 2;
		}
		
		dOut.writeShort(DataType);

		// The flush pushes the buffered request onto the socket; without it the reads below would
		// wait for a reply to a request still held in the buffer.
		dOut.flush();

		// Now, get the reply, in the form of a data stream
		// for further reporting...

		DataInputStream input =
			new DataInputStream(echoSocket.getInputStream());

		// Read in the return code and determine if
		// an error occurred...

		int s = 0;
		int Entries = 0;
		String AddressToDo = "";

		// The reply opens with a return code and a service version. Only RC 0 is followed by the
		// block header, so any other code leaves BackNo at 0 and is reported as no history data.
		short RC = input.readShort();
		short ServiceVersion = input.readShort();

		int BackNo = 0;

		if (RC == 0) {
			int BCLengthIn = input.readShort();
			int BCVersionIn = input.readInt();
			short BackNoIn = input.readShort();
			BackNo = BackNoIn;
			// Replace both per-address arrays when more addresses are announced than they hold, so
			// NumAddresses, which runs from 0 to BackNo - 1, stays inside them.
			if (BackNo > Addresses.length) {
				Addresses = new String[BackNo];
				APICount = new String[BackNo];
			}
			short NoEntriesIn = input.readShort();
			NoEntries = NoEntriesIn;

		}

		if (BackNo == 0) {
			CErrors.noHistoryData(Errors, "API");
		}
		

		/*  For the next series of operations: loop through all 
		 * 	entries from the first level (addresses) then,
		 * 	in each address, loop for each of the entries in
		 *      returned from the service. Note: just store data  
		 *      in string arrays, put them out in final if statements
		 */
		
		if (BackNo > 0) {
			GotData = true;

			// Create report headings if required 

			if (ReportType == 0) {
				ReportPage += "<br><center><table border=2>";
				ReportPage += "<th><font size=2>Name/Address</th><th><font size=2>Time</th>";
				if (ReportName.compareTo("Top API Users - Bytes")==0)
				    ReportPage += "<th><font size=2>Bytes</th>";
				if (ReportName.compareTo("Top API Users - Sessions")==0)
				    ReportPage += "<th><font size=2>Sessions</th>";
			}
			
			// One-element arrays reused for every DNS lookup: GetDns.getName takes the octets as
			// arrays, and the name is read back from HostNames[0].
			short numAddresses = 1;
			int AField1[] = new int[1];
			int AField2[] = new int[1];
			int AField3[] = new int[1];
			int AField4[] = new int[1];
			String[] HostNames = new String[1];
						
			// Each pass reads one address block. Every block carries the same NoEntries records,
			// so Entries, k and printCtr are reset for each address.
			while (BackNo > 0) {

		
			Entries = NoEntries;
			k = 0;
			printCtr = 0;
			s = 0;
						
			AddressToDo = "";
			// The address arrives as four unsigned bytes and is shown in dotted form; e.g. 10, 0,
			// 0, 7 gives 10.0.0.7.
			int AIn1 = input.readUnsignedByte();
			int AIn2 = input.readUnsignedByte();
			int AIn3 = input.readUnsignedByte();
			int AIn4 = input.readUnsignedByte();
			
			AddressToDo = AIn1+"."+AIn2+"."+AIn3+"."+AIn4;
			// With DNS set to Name, the dotted address is replaced by the name that GetDns
			// returns, looked up through the same host and port.
			if (DNS.compareTo("Name")==0) {
				AField1[0] = AIn1;
				AField2[0] = AIn2;
				AField3[0] = AIn3;
				AField4[0] = AIn4;
				GetDns.getName(hostToDo, PortIn, numAddresses, AField1, AField2, AField3, AField4, HostNames);
				AddressToDo = HostNames[0];
			}
			
			Addresses[NumAddresses] = AddressToDo;
			
			/* Now, loop for all entries under this address */
			
			while (Entries > 0) {

			   // Each entry is a 4-byte session count followed by a 4-byte byte value. Both are
			   // read even when only one is reported, so the stream stays aligned on the next
			   // entry.
			   int InSessions = input.readInt();
			   int InBytes = input.readInt();
			   // The byte value goes through IbmToJava.convertHex to a float, then is widened to
			   // double for the number formatters.
			   float TotInBytes = IbmToJava.convertHex(InBytes);
			   double dblBytes = TotInBytes;
			   DecimalFormat commaFormat =
					 new DecimalFormat("###,###,###,##0");

			   String TimeToPrint = " "; 
			   // With ReportSpan 3, the label for entry k is day startJulDay + k turned back into
			   // month/day/year by CFunctions.getReverseJulian, so labels run over consecutive
			   // days.
			   if (ReportSpan == 3) {
				String[] Dates = null;
				Dates = new String[3];
				CFunctions.getReverseJulian(startJulDay + k, startYear,Dates);
				String DayOut = Dates[0];
				String MonthOut = Dates[1];
				String YearOut = Dates[2];
				            
				TimeToGraph = MonthOut+"/"+DayOut+"/"+YearOut;
				TimeToPrint = TimeToGraph;
			   }
											            
				// With ReportSpan 2, the label is hour startHour + k wrapped past midnight; e.g.
				// startHour 22 and k 3 give 25, shown as Hour 1.
				if (ReportSpan == 2) {
						  int GraphHour = startHour+k;
						  if (GraphHour > 23) {
							  GraphHour = GraphHour-24;
					  	}
						  TimeToGraph = Integer.toString(GraphHour);
						  TimeToPrint = "Hour "+TimeToGraph;
			 	}
			 	
			   Entries--;	
			   k++;
			   DecimalFormat NoCommas =
				   new DecimalFormat("###########0");

			   // The first entry starts this address's series and later entries append after a
			   // comma, so three entries give a string such as 5,12,8.
			   printCtr++;
			   if (printCtr == 1) {
				   if (ReportName.compareTo("Top API Users - Bytes")==0)
				       APICount[NumAddresses] = NoCommas.format(dblBytes);
				   else
				       APICount[NumAddresses] = Integer.toString(InSessions);
			   } else {
		   		  if (ReportName.compareTo("Top API Users - Bytes")==0)
				  	APICount[NumAddresses] =APICount[NumAddresses]+","+
				   	  NoCommas.format(dblBytes);
				  else
				      APICount[NumAddresses] =APICount[NumAddresses]+","+
				   	  Integer.toString(InSessions);
			   }
			   
		   // Legend labels are taken only from the first address; since every address has the same
		   // entry count, the same labels line up with every series.
		   if (NumAddresses == 0) {
		   	if (printCtr == 1)
		   	    AddressLegend = TimeToGraph;
		   	else
		   	    AddressLegend = AddressLegend+","+TimeToGraph;
		   }

			  // In table mode each entry becomes one row of address, time label and value, with
			  // thousands separators added by commaFormat.
			  if (ReportType == 0) {  
				ReportPage = ReportPage + "<tr><td><font size=2>"+ AddressToDo;
				ReportPage = ReportPage + "</td><td align=right><font size=2>"+TimeToPrint;
				if (ReportName.compareTo("Top API Users - Bytes")==0)
				ReportPage = ReportPage + "</td><td align=right><font size=2>"+ commaFormat.format(dblBytes)+"</td></tr>";
				else
				ReportPage = ReportPage + "</td><td align=right><font size=2>"+ commaFormat.format(InSessions)+"</td></tr>";
			}
	
		}	

	// After the loop, NumAddresses is the number of address blocks read and is passed to the graph
	// as its series count.
	BackNo--;		
	NumAddresses++;
	// Each address's rows end with a row of asterisk cells separating it from the next address.
	ReportPage = ReportPage+ "</tr>";		
	ReportPage += "<tr><td>*</td><td>*</td><td>*</td></tr>";	
		
	}
				
 }	// End of BackNo > 0 if loop

 // The table close is appended whenever the try gets this far, but the page below uses ReportPage
 // only when ReportType is 0 and data arrived.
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
		// Clearing GotData makes the page show the IO error instead of a partly built report; the
		// socket is closed here because the close at the end of the try was skipped.
		gotError = true;
		GotData = false;
		if (echoSocket != null) {
			try {
				echoSocket.close();
			} catch (IOException closeEx) {
			}
		}

	}
	
	/* Format title of page */ 
	
	                title += " for "+hostName+" "+hostToDo+" ";						
			// After the loop, TimeToGraph holds the last entry's label, so for ReportSpan 3 the
			// title reads start date - last date; with no entries it is still a single space.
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
			
		    // In graph mode, the axis label and logo follow ReportName. One series per address is
		    // then drawn, with k as the point count, which after the loop equals the entries per
		    // address.
		    if (GotData && ReportType == 1) {	
		    String YLabel = "Sessions";
		 		if (ReportName.compareTo("Top API Users - Bytes")==0) {
						YLabel = "Bytes";
			}	
		 	
		 	String Logo = GFunctions.getLogo("3.3.TopAPIUsers", "Top Users / "+YLabel, session);
	    	    page.append(Logo);


					String DefaultHeight = "300";
					String DefaultWidth = "700";
					String DefaultType = "Bar";
					String DefaultBarFormat = "No";
					
					// More than four addresses turns on the bar format option and raises the
					// height to 340, or to 500 for ReportSpan 2.
					if (NumAddresses > 4) {
						DefaultBarFormat = "yes";
						DefaultHeight = "340";
						if (ReportSpan == 2) 
							DefaultHeight = "500";
					}
										
					StringBuffer Page1 = GFunctions.getMultSeriesGraph("3.3.TopAPIUsers", k, AddressLegend, title, YLabel, Addresses, APICount,
						session, DefaultType, DefaultHeight, DefaultWidth, DefaultBarFormat, NumAddresses);
					page.append("<center>"+ Page1+"</center>");
		}
	
		    // Without data, the page is replaced by the error text that the CErrors call filled
		    // into Errors: unknown host, IO error or no history data.
		    if (!GotData)
			page = CErrors.formatErrors(Errors[0], Errors[1]);
			return page;

	} // End of getTopAPIUsers Method.



} // End of TopApiUsersInfo Class
