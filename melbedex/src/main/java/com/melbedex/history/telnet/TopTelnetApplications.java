/*
 * Asks the daemon for the top telnet applications (Server) or STCs (Client) over a span and reads
 * back one block per back end: an 8-byte EBCDIC name followed by the same number of interval
 * entries, each holding a session count and, for Server, a byte total. With ReportType 0 the
 * entries become an HTML table. With ReportType 1 they are collected into the parallel arrays
 * Applications and TelnetCount plus a shared legend string, which GFunctions renders as a
 * multi-series chart. DataType 2 charts bytes instead of sessions. Errors collected through
 * CErrors replace the page whenever no data was obtained.
 */
package com.melbedex.history.telnet;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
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

public class TopTelnetApplications {
	public static StringBuffer getTopTelnetApplication(String hostToDo,
	String hostName, short PortIn, short startDay, short startJulDay, 
	int startMonth, short startYear, short startHour, short endHour,
	String clientOrServer, short numberIn, short ReportType,short ReportSpan,
	String ReportName, int DataType, HttpSession session) {

	/* *************************************************** */
	/*  Variable Definitions */
	/* *************************************************** */
	String [] TelnetCount = new String [250];
	String [] Applications = new String [250];
	int NoEntries=0;
	int startMinutes=0;
	// Counts entries of the current back end, so the first one starts a value list and later ones
	// append to it.
	int printCtr = 0;
	String TimeToGraph = new String(" ");
	String title = new String("Top Telnet ");
	String ApplLabel = new String("Applications");
	if (clientOrServer.compareTo("Client") == 0)
ApplLabel = new String("STCs");
	title = title+ApplLabel;
		/* *************************************************** */
	/*  End   Variable Definitions */
	/* *************************************************** */

	String ReportPage = new String("");
	String ApplicationLegend = new String("");
	StringBuffer page = new StringBuffer();
	String [] Errors = new String [2];
	int k=0, s=0;
	int NumApplications=0;

	/* *************************************************** */
	/*  Socket server is client, client/request is */
	/*    server (daemon) */
	/*  Server Port Number and Host Name are sent in */ 
	/* *************************************************** */

	Socket echoSocket = null;
	InetAddress iAddr = null;
	InputStream datain = null;

	boolean gotError = false;
	boolean GotData = false;
	
	try {
		iAddr = InetAddress.getByName(hostToDo);
		echoSocket = new Socket(iAddr,PortIn); 
		OutputStream rawOut = echoSocket.getOutputStream();
		InputStream rawIn = echoSocket.getInputStream();
		BufferedOutputStream buffOut =
		new BufferedOutputStream(rawOut);
		DataOutputStream dOut =
		new DataOutputStream(buffOut);
		DataInputStream input = 
		new DataInputStream(rawIn);
		int PCode1, PCode2, PCode3, PCode4;
		short CommandCode; 
		String UserID, Password, Reserved;
		short DataLength;
		
		PCode1 = 254; PCode2 = 254; PCode3 = 3; PCode4 = 17;
		CommandCode = 115;
		if (clientOrServer.compareTo("Client") == 0) {
			CommandCode = 131;
		}
		UserID = "12345678";
		Password = "12345678";
		Reserved = "1234567890123456";
		// For Client the trailing DataType short is not sent, so the request is 2 bytes shorter: 8
		// header bytes plus 54 body bytes.
		DataLength = 64;
		if (clientOrServer.compareTo("Client") == 0) {
			DataLength = 62;
		}
		dOut.write(0); dOut.write(0); dOut.write(0); dOut.write(0);
		dOut.writeShort(PortIn); // Port Number
		dOut.writeShort(DataLength); //Data Length
		dOut.write(PCode1); dOut.write(PCode2); dOut.write(PCode3);
		dOut.write(PCode4);
		dOut.writeShort(CommandCode);
		dOut.writeBytes(UserID); dOut.writeBytes(Password);
		dOut.writeShort(ReportSpan);
		dOut.writeShort(startYear);
		dOut.writeShort(startJulDay);
		short endJulDay = startJulDay;
		if (ReportSpan == 3) endJulDay = (short) (startJulDay + 6);
		// Gives the same result as the explicit leap-year rule used in the detail report.
		int yearDays = new GregorianCalendar().isLeapYear(startYear) ? 366 : 365;
		if (endJulDay > yearDays) endJulDay = (short) (endJulDay - yearDays);
		short endYear = startYear;
		if (endJulDay < startJulDay) ++endYear;
		dOut.writeShort(endYear);
		dOut.writeShort(endJulDay);
		dOut.writeShort(startHour);
		dOut.writeShort(endHour);
		dOut.writeBytes(Reserved);
		// numberIn and, for Server only, DataType must match the DataLength chosen above, or the
		// daemon reads a misframed request.
		dOut.writeShort(numberIn);
		if (clientOrServer.compareTo("Server") == 0) {
			dOut.writeShort(DataType);
		}
		dOut.flush();
		DataInputStream dd = 
		new DataInputStream(echoSocket.getInputStream());
	
		/*  Input Data
	Header:  return code, reserved, then (return code 0)
	         reserved fields, number of back ends, entries per back end
	Each back end:
	         name (8 bytes EBCDIC), then per entry
	             number of sessions (I*4)
	             total bytes (I*4, Server only, converted by IbmToJava)
		*/       
		short RC=dd.readShort();
		 dd.readShort();
		int BackNo=0;
		if (RC == 0) {
			dd.readShort();
			dd.readInt();
			short BackNoIn=dd.readShort();
			BackNo = BackNoIn;
			// Both arrays are replaced before any slot is filled, so a back-end count above 250
			// loses nothing.
			if (BackNo > Applications.length) {
				Applications = new String [BackNo];
				TelnetCount = new String [BackNo];
			}
			short NoEntriesIn=dd.readShort();
			NoEntries= NoEntriesIn;
		}
		int CmdByte1=0;
		int Entries=0;
		String ApplicationName = new String("");
		if (BackNo == 0) CErrors.noHistoryData(Errors,"Telnet");
		if (BackNo > 0) GotData = true;
		 if (BackNo > 0 && ReportType == 0) {
			ReportPage += "<br><center><table border=2>";
			if (clientOrServer.compareTo("Client") == 0) {
				ReportPage += "<th><font size=2>"+"STC Name"+"</th>";
			} else {
				ReportPage += "<th><font size=2>"+"Application"+"</th>";
			}
	        ReportPage += "<th><font size=2>"+"Time"+"</th>";
			if (clientOrServer.compareTo("Server") == 0) {
			ReportPage += "<th><font size=2>"+"Bytes"+"</th>";
	        }
			ReportPage += "<th><font size=2>"+"Sessions"+"</th>";
		}
		// Every back end carries NoEntries entries, so each series has the same length and lines
		// up with one legend.
		while (BackNo > 0) {
		Entries = NoEntries;
			k = 0; printCtr = 0;
			ApplicationName = "";
			for (s=0;s < 8; ++s) {
			CmdByte1 = dd.readUnsignedByte();
			ApplicationName += Decode.BackEBCDIC(CmdByte1);
			}
			Applications[NumApplications] = ApplicationName;
			boolean useEntry = true;
		
			while (Entries > 0) {
			useEntry = true;
		 	int InSessions = dd.readInt();
		  	double dblBytes=0;
			if (clientOrServer.compareTo("Server") == 0) {
		  		int InBytes=dd.readInt();
		  		// The raw int is converted to a float and widened to double for both the table and
		  		// the chart value.
		  		float TotInBytes = IbmToJava.convertHex(InBytes);
		  		dblBytes = TotInBytes;
			}
			DecimalFormat commaFormat =
			new DecimalFormat("###,###,###,##0");
			String TimeToPrint = " ";
				// Builds the interval label from offset k. For span 2 the hour wraps: startHour 22
				// with k 3 gives 25, which becomes hour 1. For span 1 the label keeps its earlier
				// value.
				if (ReportSpan==3) {
		 			String [] Dates=null;
					Dates = new String [3];
		 			CFunctions.getReverseJulian(startJulDay+k,startYear,Dates);
		 			String DayOut=Dates[0];
		 			String MonthOut=Dates[1];
		 			String YearOut=Dates[2];
		 			TimeToGraph = MonthOut+"/"+DayOut+"/"+YearOut;
					TimeToPrint = TimeToGraph;
				}
				if (ReportSpan==2) {
		 			int GraphHour = startHour + k;
		 			if (GraphHour > 23) GraphHour = GraphHour - 24;
		 			TimeToGraph = Integer.toString(GraphHour);
					TimeToPrint = "Hour "+TimeToGraph;
				}
				--Entries;
				++k;
				DecimalFormat NoCommas =
				new DecimalFormat("###########0");
 			if (useEntry) {
				++printCtr;
				// Values form a comma list per back end; sessions 4, 7, 2 give "4,7,2". NoCommas
				// is used for bytes so that grouping commas cannot split one value into several.
				if (printCtr == 1) {
					if (DataType == 2) {
						TelnetCount[NumApplications] = NoCommas.format(dblBytes);
					} else {
						TelnetCount[NumApplications]= Integer.toString(InSessions);
					}
				} else {
					if (DataType == 2) {
					TelnetCount[NumApplications] += ","+NoCommas.format(dblBytes);
					} else {
						TelnetCount[NumApplications] +=","+Integer.toString(InSessions);
					}
				}
 			// Only the first back end supplies legend labels, because every series shares the same
 			// intervals.
 			if (NumApplications == 0) {
					if (printCtr == 1) {
						ApplicationLegend = TimeToGraph;
					} else {
						ApplicationLegend=ApplicationLegend+","+TimeToGraph;
					}
			}
			if (ReportType == 0) {
				ReportPage += "<tr><td><font size=2>";
				ReportPage += ApplicationName;
				ReportPage += "</td><td align=right><font size=2>";
				ReportPage += TimeToPrint;
				if (clientOrServer.compareTo("Server") == 0) { 
				ReportPage += "</td><td align=right><font size=2>";
				ReportPage += commaFormat.format(dblBytes) + "</td>";
				}
				ReportPage += "</td><td align=right><font size=2>";
				ReportPage += commaFormat.format(InSessions)+"</td></tr>";
		 	} 
			} 
			} 
		 --BackNo;
		 ++NumApplications;
			// Appends a row of asterisk cells after each back end, separating its block in the
			// table. The extra cell for Server keeps the column count equal to the header.
			ReportPage +=  "</tr>";
			ReportPage +=
			"<td>*</td><td>*</td><td>*</td>";
			if (clientOrServer.compareTo("Server") == 0) { 
			ReportPage +=  "<td>*</td>";
			}
		} 
		ReportPage += "</table>";
	dd.close();
	echoSocket.close();
	} catch (UnknownHostException e) {
	CErrors.unknownHostError(Errors,hostToDo,PortIn);
	gotError = true;
	
	} catch (IOException e) {
	CErrors.IOError(Errors,hostToDo,PortIn);
	gotError = true;
	GotData = false;
	} finally {
		if (echoSocket != null) {
			try {
				echoSocket.close();
			} catch (IOException e2) {
			}
		}
	}

	// The title is passed to the chart only; the table output does not use it.
	title = title+" for "+hostName+" "+hostToDo+" ";

	if (ReportSpan==3) title += Integer.toString(startMonth)+
    "/"+Integer.toString(startDay)+"/"+
    Integer.toString(startYear)+" - "+TimeToGraph;
	if (ReportSpan==2) {
		String endString = CFunctions.formatEndHour(startHour, startJulDay, startYear);
	 title +=Integer.toString(startMonth)+"/"+Integer.toString(startDay)+"/"+
    Integer.toString(startYear)+" Hour "+
	Integer.toString(startHour)+" to "+endString;
	}
	if (ReportSpan==1) title += Integer.toString(startMonth)+
    "/"+Integer.toString(startDay)+"/"+
    Integer.toString(startYear)+" - Hour "+Integer.toString(startHour);
	
	/* Do HTML Output here */
	if (GotData && ReportType == 0) {
		page.append(ReportPage);
	}
	if (GotData && ReportType == 1) {
		String YLabel = new String("Sessions");
		if (DataType == 2) YLabel = new String("Bytes");
		String Logo;
		 Logo = 
		 GFunctions.getLogo("3.2.TopTelnetApplications","Top "+ApplLabel+
		 			" / "+YLabel,session);
         page.append(Logo);
		String DefaultHeight = "300";
		String DefaultWidth = "700";
		String DefaultType = "Bar";
		String DefaultBarFormat = "No";
		// With more than four series the chart is drawn taller and with the bar format set, and
		// taller still for hourly spans.
		if (NumApplications > 4) {
			DefaultBarFormat = "yes";
			DefaultHeight = "340";
			if (ReportSpan==2) DefaultHeight = "500";
		} 
			StringBuffer Page1 = GFunctions.getMultSeriesFlip("3.2.TopTelnetApplications",
			NumApplications,ApplicationLegend,title,YLabel,
			Applications,TelnetCount,session,DefaultType,
			DefaultHeight,DefaultWidth,DefaultBarFormat,
			NumApplications);
            page.append("<center>" + Page1 + "</center>");
	}
	// Without data, any partial output is discarded and only the error text from Errors is
	// returned.
	if (!GotData) {
		page = CErrors.formatErrors(Errors[0],Errors[1]);
	}
 	return(page);
}
}
