/*
 * Builds an HTML report of sessions and bytes for one API application over an hour, a range of
 * hours or seven days. The single static method opens a socket to the given host and port and
 * writes a fixed-layout binary request naming the date span and the application. It then reads a
 * reply header and an entry count. Each entry adds a table row and a value to comma-joined session
 * and byte series, with a matching label list. After the socket work it builds a title from the
 * span and returns the table, two bar graphs, or a formatted error page when no data arrived.
 */
package com.melbedex.history.api;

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

import javax.servlet.http.HttpSession;

/**
 * Holds only a static method, so no state is kept between calls.
 */
public class SelectedApiApplication {

/** 
 * Selected API Application - accepts request for history on the selected
 * API application. Requests the history data over a socket and formats it
 * as an HTML table or as graphs.
 */	

public static StringBuffer getAPIForApplication(String hostToDo,String hostName,short PortIn,
				    short startDay,short startJulDay,int startMonth,short startYear,
			        short startHour, short endHour,String	ApplicationToGet,
				    short ReportType,short ReportSpan,String ReportName, HttpSession session)
{
    // One-element arrays, so the joined series strings can be handed to the graph helper as
    // single-series data.
    String [] sessCount = new String[1];
    String [] byteCount = new String[1];
    String FTime[] = new String[250];
    int	NoEntries = 0;
    int startMinutes = 0;
    int printCtr = 0;
    String TimeToGraph = " ";
    String title = "API Activity ";
    String ReportPage = "";
    String APILegend = new String();
   	StringBuffer page = new StringBuffer();

    // Filled by CErrors helpers on a failure or an empty reply; the two slots become the error
    // page when no data is read.
    String Errors[] = new String[2];
    int k = 0;
    int NumFTime = 0;

    
	Socket echoSocket = null;
    InetAddress iAddr = null;
	InputStream datain = null;
	
	boolean gotError = false;
    boolean GotData = false;
	
	int s;

	try {
		iAddr = InetAddress.getByName(hostToDo);
		// A failed name lookup goes to the UnknownHostException handler; a failed connect and any
		// later stream error go to the IOException handler.
		echoSocket = new Socket(iAddr, PortIn);

		OutputStream rawOut = echoSocket.getOutputStream();
		InputStream rawIn = echoSocket.getInputStream();

		// Writes are buffered, so the whole request leaves at the flush after the application
		// name.
		BufferedOutputStream buffOut = new java.io.BufferedOutputStream(rawOut);

	
		DataOutputStream dOut = new DataOutputStream(buffOut);
		DataInputStream dIn = new DataInputStream(rawIn);

		int PCode1 = 254;

		int PCode2 = 254;

		int PCode3 = 3;

		int PCode4 = 17;

		short 	CommandCode = 260;

		String UserID = "12345678";

		String Password = "12345678";

		String Reserved = "1234567890123456";
				

		// Equals every byte written below, header included: 4 zero bytes, port 2, length 2, four
		// code bytes, command 2, user 8, password 8, seven shorts 14, reserved 16, name 8.
		// Resizing any field means changing this value.
		short	DataLength = 68;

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

		// writeBytes sends the low byte of each char, so each eight-character string takes eight
		// bytes.
		dOut.writeBytes(UserID);
		
		dOut.writeBytes(Password);

		dOut.writeShort(ReportSpan);

		dOut.writeShort(startYear);
		dOut.writeShort(startJulDay);

		// Check for a 7 day report.  If so, need to calculate julian day end

		short endJulDay = startJulDay;

		// Only the seven-day span moves the end day; for other spans the end day equals the start
		// day, so the year check below leaves endYear alone.
		if (ReportSpan == 3)
		{
			// Need to calculate the end date - 6 days after the start date.
			// We have the julian date for start - just add 6 days to it

			int endTmp = startJulDay + 6;
			int yearDays = new java.util.GregorianCalendar().isLeapYear(startYear) ? 366 : 365;
			// Wraps past the year's last day: start day 362 in a 365-day year gives 368, minus
			// 365, so end day 3.
			if (endTmp > yearDays)
			{
				endTmp = endTmp - yearDays;
			}
			endJulDay = (short)endTmp;

			
		}  // end if ReportSpan = 3 (7 days)

		// Check to see if this straddles a year

		short endYear = startYear;

		// A wrapped end day is smaller than the start day, so day 3 after start day 362 is sent
		// with the following year.
		if (endJulDay < startJulDay)
		{
			endYear++;
		}

		dOut.writeShort(endYear);
		dOut.writeShort(endJulDay);

		dOut.writeShort(startHour);
		dOut.writeShort(endHour);
		dOut.writeBytes(Reserved);

		int CmdOut = 0;
		String CmdString = "";
		String inString = ApplicationToGet;

		// Sends exactly eight EBCDIC bytes: the first eight characters, blank-padded. "PAY" goes
		// as P, A, Y and five blanks, and longer names are cut at eight.
		for (int t = 0; t < 8; t++)
		{
			// Check to see if the string is long enough - if not, pad blanks

			if (inString.length() > t)
			{
				CmdString = inString.substring(t,t+1);
				CmdOut = Decode.createEBCDIC(CmdString);
			}
			else
			{
				CmdString = " ";
				CmdOut = Decode.createEBCDIC(CmdString);
			}

			dOut.write(CmdOut);
		}

		dOut.flush();

	

		// The reply is read through a new DataInputStream over the same socket input.
		DataInputStream input = new DataInputStream(echoSocket.getInputStream());
	    
		// Read header portion of return message

		short RC = input.readShort();

		short MsgsRemaining = input.readShort();

		// Header fields other than the count are read only to advance the stream. A nonzero return
		// code leaves NoEntries at zero, which is reported as no history.
		if (RC == 0)
		{
			short ReportType1 = input.readShort();
			int NumHours = input.readInt();
			short ReportConstant = input.readShort();

			short NoEntriesIn = input.readShort();

			NoEntries = NoEntriesIn;
		}

		// If no entries came back, record a no-history error for the page
    	
    	if (NoEntries == 0)
    	{
                CErrors.noHistoryData(Errors,"API");
    	}	
    	
    	if (NoEntries > 0)
    	{	
    		GotData = true;
    		
    		// ReportType 0 builds the table and ReportType 1 only collects series for graphs; any
    		// other value with data yields an empty page.
    		if (ReportType == 0)
    		{
		    ReportPage = ReportPage + "<br><center><table border=2>";
		    ReportPage = ReportPage + "<th><font size=2>Time</th>";
		    ReportPage = ReportPage + "<th><font size=2>Sessions</th>";
		    ReportPage = ReportPage + "<th><font size=2>Bytes</th>";
    		}
	
	    	k = 0;
	    	printCtr = 0;
	
		// Reads NoEntries records of two big-endian ints: a session count, then a byte value
		// passed through IbmToJava.convertHex.
		while (NoEntries > 0)
		{
	            int InSessions = input.readInt();
	    	
	            int InBytes = input.readInt();
	            
	            float TotInBytes = IbmToJava.convertHex(InBytes);
	            double dblBytes = TotInBytes;
	
	            // Groups thousands for the table, so 1234567 prints as 1,234,567.
	            DecimalFormat commaFormat = new DecimalFormat("###,###,###,##0");
	
	            String TimeToPrint = " ";
	
	            // If a 7 day report was called for, need to convert each report entry into a date
	
	            if (ReportSpan == 3)
	            {
			String[] Dates = null;
			Dates = new String[3];
	
			// k counts entries already read, so this entry is dated startJulDay+k; Dates returns
			// day, month and year strings.
			CFunctions.getReverseJulian((startJulDay+k),startYear,Dates);
	
			String DayOut = Dates[0];
			String MonthOut = Dates[1];
			String YearOut = Dates[2];
	
			TimeToGraph = MonthOut + "/" + DayOut + "/" + YearOut;
			TimeToPrint = TimeToGraph;
	    	}
	
	    	if (ReportSpan == 2)
	    	{
			// check for crossing days
	
			int GraphHour = startHour+k;
	
			// Wraps past midnight: start hour 22 with k=3 gives 25, shown as hour 1.
			if (GraphHour > 23)
			{
				GraphHour = GraphHour - 24;
			}
	
			TimeToGraph = Integer.toString(GraphHour);
			TimeToPrint = "Hour " + TimeToGraph;
	    	}
	    	
	    	k++;          
	    	// Series values carry no grouping commas, because commas separate the values in
	    	// byteCount and sessCount, e.g. "120,98,143".
	    	DecimalFormat NoCommas = new DecimalFormat("###########0");
	    
	    	printCtr++;
	
	    	if (printCtr == 1)
	    	{
	    		byteCount[0]=NoCommas.format(dblBytes);
	    		sessCount[0]=Integer.toString(InSessions);
	    	}
	    	else
	    	{
	    		byteCount[0]=byteCount[0]+","+NoCommas.format(dblBytes);
				sessCount[0]=sessCount[0]+","+Integer.toString(InSessions);
	    	}
	
	    	// Legend labels line up one-to-one with the series values; for span 1 every label
	    	// stays the initial blank.
	    	if (printCtr == 1)
	    	{
				APILegend = TimeToGraph;
				
	    	}
	   	 else
	   	 {
		    		APILegend = APILegend + "," + TimeToGraph;
		    		
	    	 }
	
	    	// k was already incremented, so k-1 is this entry's slot; the check keeps writes
	    	// inside the 250-slot array.
	    	if (k <= FTime.length)
	    	{
	    		FTime[k-1] = TimeToGraph;
	    	}

	    	if (ReportType == 0)
	    	{
		    ReportPage = ReportPage + "<tr><td align=right><font size=2>" + TimeToPrint;
		    ReportPage = ReportPage + "</td><td align=right><font size=2>" + commaFormat.format(InSessions) + "</td>";
		    ReportPage = ReportPage + "<td align=right><font size=2>" + commaFormat.format(dblBytes) + "</td></tr>";
	    	}
	
	    	// The loop's only exit. The reply must hold as many records as the header claims, or
	    	// readInt throws into the IOException handler.
	    	NoEntries--;
	    	
	    	ReportPage = ReportPage + "</tr>";
	
		}

    	}
		
    	ReportPage = ReportPage + "</table>";

		input.close();
		echoSocket.close(); 

    } catch (java.net.UnknownHostException e) {

    	CErrors.unknownHostError(Errors,hostToDo,PortIn);
    	
    	gotError = true;
    	
     } catch (java.io.IOException e) {

    	CErrors.IOError(Errors,hostToDo,PortIn);
    	GotData = false;
    	// The close at the end of the try is skipped by the exception, so the socket is closed
    	// here.
    	try { if (echoSocket != null) echoSocket.close(); } catch (IOException closeErr) { }
    	
    	gotError = true;
    	
    }
	
	
	//*******************************************************************
	// Done doing all the sockets work - now build the title and page  *
	//*******************************************************************

   	title = title + "for " + ApplicationToGet + " on " + hostName + " " + hostToDo + " ";

   	
	// After the loop TimeToGraph holds the last entry's date, so the title reads start date - last
	// date.
	if (ReportSpan == 3)
	{
		title = title + Integer.toString(startMonth) + "/" + 
                              Integer.toString(startDay) + "/" + 
                              Integer.toString(startYear) + 
                              " - " + TimeToGraph;
	}

	// CFunctions.formatEndHour supplies the end text from the start hour, day and year.
	if (ReportSpan == 2)
	{

		// for hourly reports, need to calculate ending time

		String endString = CFunctions.formatEndHour(startHour,startJulDay,startYear);

		title = title + Integer.toString(startMonth) + "/" + 
                              Integer.toString(startDay) + "/" + 
                              Integer.toString(startYear) + 
                              " Hour " + 
                              Integer.toString(startHour) +
                              " to " + 
                              endString;
	}

	if (ReportSpan == 1)
	{	
		title = title + Integer.toString(startMonth) + "/" + 
		Integer.toString(startDay) + "/" + 
		Integer.toString(startYear) +
		" - Hour " + Integer.toString(startHour);
	}

	// Format the page
		
	if (GotData == true && ReportType == 0)
	{
		page.append(ReportPage);
	}
	// k, now the number of entries read, is the point count for both graphs, which share one
	// legend and title.
	if (GotData == true && ReportType == 1)
	{
		// Sessions Graph

		String YLabel = "Sessions";
		
		String Logo = "",PageTitle = "";
		
    	Logo = GFunctions.getLogo("3.3.SelectedAPIApplication",PageTitle = "Selected API Application / " +YLabel, session);
  	    page.append (Logo);
  	    
		String DefaultHeight = "300";
		String DefaultWidth = "700";
		String DefaultType = "Bar";
		String DefaultBarFormat = "No";
  	    
  	    String[] SeriesNames = new String[1];
		SeriesNames[0]=YLabel;
		
 			  			
		StringBuffer Page1 = GFunctions.getMultSeriesGraph("3.3.SelectedAPIApplication", k, APILegend,title,YLabel,SeriesNames,sessCount,session,DefaultType,DefaultHeight,DefaultWidth,DefaultBarFormat,1);
  			

  			page.append ("<center>" + Page1 + "</center>");

		// Bytes Graph		
		YLabel = "Bytes";
		SeriesNames[0]=YLabel;
			  			
		StringBuffer Page2 = GFunctions.getMultSeriesGraph("3.3.SelectedAPIApplication", k, APILegend,title,YLabel,SeriesNames,byteCount,session,DefaultType,DefaultHeight,DefaultWidth,DefaultBarFormat,1);
  			

  			page.append ("<center>" + Page2 + "</center>");

	}
	// Replaces any partial page with the text gathered in Errors. An unknown host, an I/O failure
	// or an empty reply all reach here.
	if (GotData == false)
	{
		page = CErrors.formatErrors(Errors[0],Errors[1]);
	}
    return page;
}

}
