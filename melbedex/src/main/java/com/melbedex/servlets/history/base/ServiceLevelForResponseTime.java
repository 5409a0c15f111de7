/*
 * Serves a response-time service-level report. It reads and checks report settings from the
 * request parameters, checks the user through CFunctions, then sends one fixed-layout binary
 * request over a TCP socket and reads back entries of address, response time and packet size.
 * Entries are tallied per distinct address. Report type 0 renders summary and detail tables as
 * HTML, and type 1 hands the tallies to GFunctions as a bar graph. Any failure sets gotError and
 * fills the two-slot Errors array, and that message then replaces the report data on the page,
 * while the title and menu are written either way.
 */
package com.melbedex.servlets.history.base;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.GFunctions;
import com.melbedex.util.Menu;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * SingleThreadModel keeps the container from running two requests through one instance at once;
 * all request state here lives in local variables in any case.
 */
public class ServiceLevelForResponseTime extends HttpServlet  implements SingleThreadModel 
{
/**
 * POST and GET behave the same, since both read parameters with getParameterValues.
 */
public void doPost (HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
{
		doGet (req, res);
}
public void doGet (HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
{

	// Default port, used when no HostPort parameter arrives.
	short PortIn = 5050;
	String company = null;
	String Access = "0";
	String title="Service Level Report ";
	String hostName = null;
	String hostToDo = null;
	String portToDo = null;
	String startDateToDo = "";
	int startDay = 0;
	int startMonth = 0;
	short startYear = 0;
	short startJulDay = 0;
	String startHourToDo = "";  
	short startHour = 0;
	String endHourToDo = "";
	// Without an EndHour parameter the request covers up to hour 23.
	short endHour = 23;
	String endDateToDo = "";
	int endDay = 0; 
	int endMonth = 0; 
	short endJulDay = 0;
	short threshold = 0;
	short compare = 0;
	short packetSize = 0;
	short ReportType = 0;
	short ReportSpan = 0;
	String reportSpanToDo = "";
	String reportTypeToDo = "";	
	String reportNameToDo = "";
	String startJulDayToDo = "";
	String startDayToDo = "";
	String startMonthToDo = "";
	String startYearToDo = "";
	String compareToDo = "";
	String packetsToDo = "";
	String thresholdToDo = "";
	StringBuffer page=new StringBuffer();
	// Slot 0 holds the error heading and slot 1 the detail text; each failing step overwrites
	// both, so only the last failure is shown.
	String[] Errors = new String[2];
	String ReportPage = "";
	String SummaryPage = "";
    boolean gotError = false;
    boolean GotData = false;
    String TimeToGraph = "";
    int addressCount = 0;
    int NoEntries = 0;
    // Addresses and Count grow by doubling when full; TimesOut only ever uses slot 0.
    String[] Addresses = new String[1200];
    int[] Count = new int[1200];
    String[] TimesOut = new String[1200];
    String AddressLegend = "";
   
	// Only the first value of each parameter is used, and unrecognised names are ignored, so
	// fields with no parameter keep the defaults above.
	for (Enumeration names=req.getParameterNames(); names.hasMoreElements();)
	{
		String name = (String)names.nextElement();
		if (name.compareTo("Host") == 0)
			hostToDo = req.getParameterValues(name)[0];
		else if (name.compareTo("Company") == 0)
			company = req.getParameterValues(name)[0];
        else if (name.compareTo("Access") == 0)
			Access = req.getParameterValues(name)[0];
		else if (name.compareTo("HostPort") == 0)
		{
			portToDo = req.getParameterValues(name)[0];
			// A non-numeric port or one above 32767 fails the short parse and is reported through
			// CErrors, leaving PortIn at its default.
			try { PortIn = Short.parseShort(portToDo); }
			catch(NumberFormatException nfe)
			{
				CErrors.invalidPortNumber(Errors);
				gotError = true;
			}
		}
		else if (name.compareTo("HostName") == 0)
			hostName = req.getParameterValues(name)[0];
		else if (name.compareTo("StartHour") == 0)
		{
			startHourToDo = req.getParameterValues(name)[0];
			// An empty StartHour is accepted as hour 0 rather than treated as an error.
			if (startHourToDo.length() == 0)
			{
				startHour = 0;
			}
			else
			{
				try 
				{	            		
					startHour = Short.parseShort(startHourToDo); 
				}
				catch(NumberFormatException nfe) 
				{
					Errors[0] = "Invalid start hour parameter";
					Errors[1] = "The start hour parameter was not entered or was invalid.  A start hour parameter must be entered to perform this function.  You may want to make sure that the format of the time is correct.";	 
					gotError = true;
				}
			}	

		}
		else if (name.compareTo("ReportType") == 0)
		{
			reportTypeToDo = req.getParameterValues(name)[0];
			try 
			{	            		
				ReportType = Short.parseShort(reportTypeToDo); 
			}
			catch(NumberFormatException nfe) 
			{
				Errors[0] = "Invalid report type";
				Errors[1] = "A system logic error has occurred.  The report type passed is invalid. Please report this to the appropriate support personnel for this product.";	 
				gotError = true;
			}
		}	
		else if (name.compareTo("ReportSpan") == 0)
		{
			reportSpanToDo = req.getParameterValues(name)[0];
			try 
			{	            		
				ReportSpan = Short.parseShort(reportSpanToDo); 
			}
			catch(NumberFormatException nfe) 
			{
				Errors[0] = "Invalid report span";
				Errors[1] = "A system logic error has occurred.  The report span passed is invalid. Please report this to the appropriate support personnel for this product.";	 
				gotError = true;
			}
		}	
		else if (name.compareTo("StartDay") == 0)
		{
			startDayToDo = req.getParameterValues(name)[0];
			try 
			{	            		
				startDay = Short.parseShort(startDayToDo); 
			}
			catch(NumberFormatException nfe) 
			{
				Errors[0] = "Invalid start day";
				Errors[1] = "A system logic error has occurred.  The start day passed is invalid. Please report this to the appropriate support personnel for this product.";	 
				gotError = true;
			}
		}	
		else if (name.compareTo("StartJulDay") == 0)
		{
			startJulDayToDo = req.getParameterValues(name)[0];
			try 
			{	            		
				startJulDay = Short.parseShort(startJulDayToDo); 
			}
			catch(NumberFormatException nfe) 
			{
				Errors[0] = "Invalid start julian day";
				Errors[1] = "A system logic error has occurred.  The start julian day passed is invalid. Please report this to the appropriate support personnel for this product.";	 
				gotError = true;
			}
		}	
		else if (name.compareTo("StartMonth") == 0)
		{
			startMonthToDo = req.getParameterValues(name)[0];
			try 
			{	            		
				startMonth = Integer.parseInt(startMonthToDo); 
			}
			catch(NumberFormatException nfe) 
			{
				Errors[0] = "Invalid start month";
				Errors[1] = "A system logic error has occurred.  The start month passed is invalid. Please report this to the appropriate support personnel for this product.";	 
				gotError = true;
			}
		}	
		else if (name.compareTo("StartYear") == 0)
		{
			startYearToDo = req.getParameterValues(name)[0];
			try 
			{	            		
				startYear = Short.parseShort(startYearToDo); 
			}
			catch(NumberFormatException nfe) 
			{
				Errors[0] = "Invalid start year";
				Errors[1] = "A system logic error has occurred.  The start year passed is invalid. Please report this to the appropriate support personnel for this product.";	 
				gotError = true;
			}
		}	
		else if (name.compareTo("EndHour") == 0)
		{
			endHourToDo = req.getParameterValues(name)[0];
			try 
			{	            		
				endHour = Short.parseShort(endHourToDo); 
			}
			catch(NumberFormatException nfe) 
			{
				Errors[0] = "Invalid end hour";
				Errors[1] = "A system logic error has occurred.  The end hour passed is invalid. Please report this to the appropriate support personnel for this product.";	 
				gotError = true;
			}
		}
		else if (name.compareTo("CompareTo") == 0)
		{
			compareToDo = req.getParameterValues(name)[0];
			// Unmatched text leaves compare at 0; Minimum, Average and Maximum map to 1, 2 and 3
			// as sent on the wire.
			if (compareToDo.compareTo("Minimum") == 0)
				compare = 1;							
			if (compareToDo.compareTo("Average") == 0)
				compare = 2;							
			if (compareToDo.compareTo("Maximum") == 0)
				compare = 3;							
		}
		else if (name.compareTo("PacketSizes") == 0)
		{
			packetsToDo = req.getParameterValues(name)[0];
			// "All" is sent as packet size 0; any other value must parse as a short.
			if (packetsToDo.compareTo("All") == 0)
				packetSize = 0;
			else 
			{
				try 
				{	            		
					packetSize = Short.parseShort(packetsToDo); 
				}
				catch(NumberFormatException nfe) 
				{
					Errors[0] = "Invalid packet size";
					Errors[1] = "A system logic error has occurred.  The packet size passed is invalid. Please report this to the appropriate support personnel for this product.";	 
					gotError = true;
				}
			}
		}
		else if (name.compareTo("Threshold") == 0)
		{
			thresholdToDo = req.getParameterValues(name)[0];
			// A bad threshold is not reported here; it stays 0, and the range check after the loop
			// rejects it.
			try 
			{	            		
				threshold = Short.parseShort(thresholdToDo); 
			}
			catch(NumberFormatException nfe) 
			{				
			}
		}
	}

	// Runs after the loop, so a threshold outside 1 to 10,000 replaces any earlier error message.
	if (threshold <= 0 | threshold > 10000)
	{
		gotError = true;
		Errors[0] = "Invalid threshold parameter";
		Errors[1] = "The threshold parameter was not entered or was invalid.  A numeric threshold value between 1 and 10,000 must be entered to perform this function.";
	}

	res.setContentType("text/html");
    PrintWriter out = res.getWriter();
    Socket echoSocket=null;
    InetAddress iAddr = null;
    InputStream datain = null;
    HttpSession session=req.getSession(true);
    DataInputStream input = null;

    if(!gotError)
	{	//user id admin	
	    // Only reached when the parameters are valid; a true result is taken as an error and stops
	    // the host request.
	    gotError = CFunctions.gotUserIdNew(hostToDo,PortIn,session,Errors,req);
	}
		
	//connect to the host, if allowed
    if(!gotError)
    {
		try
		{
		    iAddr = InetAddress.getByName(hostToDo);
	    	echoSocket = new Socket(iAddr,PortIn);

	        OutputStream rawOut = echoSocket.getOutputStream();
	        InputStream rawIn = echoSocket.getInputStream();
	        BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
	        DataOutputStream dOut = new DataOutputStream(buffOut);
	        DataInputStream dIn = new DataInputStream(rawIn);
	        int PCode1 = 254;
	        int PCode2 = 254;
	        int PCode3 = 3;				
	        int PCode4 = 17;			
	        short CommandCode = 35;		
	        String UserID = "12345678";
	        String Password = "12345678";
	        String Reserved = "1234567890123456";
	        // 66 is the full request size: 8 header bytes (four zeros, port, length) plus 4 code
	        // bytes, the 2-byte command, 16 bytes of user id and password, 14 bytes of span, dates
	        // and hours, 16 reserved bytes and 6 bytes of compare, packet size and threshold.
	        short DataLength = 66;	
	        
	        // Field order and widths below form the wire layout; writeShort is big-endian and
	        // writeBytes sends one byte per character.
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
	        
	        int endTmp = 0;
	        short endYear; 
	        // For spans other than 3, the request ends on the start day.
	        endJulDay = startJulDay;
	        
	        // A week span ends six days later, wrapping past year end. For example, day 362 in a
	        // 365-day year gives 368 − 365 = 3.
	        if (ReportSpan == 3)
	        {
		        endTmp = startJulDay + 6;
		        // Leap-year rule: divisible by 4 but not by 100, or divisible by 400.
		        int yearLen = ((startYear % 4 == 0 && startYear % 100 != 0) || startYear % 400 == 0) ? 366 : 365;
		        if (endTmp > yearLen)
		        	endTmp -= yearLen;
		        endJulDay = (short) endTmp;	
	        }
			endYear = startYear;
	        // A wrapped end day is smaller than the start day, so in the example above endYear
	        // becomes startYear + 1.
	        if (endJulDay < startJulDay)
	        	endYear++;

	        dOut.writeShort(endYear);           
	        dOut.writeShort(endJulDay);
	        dOut.writeShort(startHour);
	        dOut.writeShort(endHour);
	        dOut.writeBytes(Reserved);
	        dOut.writeShort(compare);				
	        dOut.writeShort(packetSize); 
	        dOut.writeShort(threshold);
	        
	        // The output is buffered, so nothing reaches the host until this flush; reading the
	        // reply before it would block.
	        dOut.flush();
	        input = new DataInputStream(echoSocket.getInputStream());
	        //get the return code
	        short RC = input.readShort();
	        //short reserved
            input.readShort();

            // Only a zero return code carries the entry count. Any other code leaves NoEntries at
            // 0, which becomes the no-history error below.
            if(RC == 0)
            {
            	input.readShort(); // reserved.
            	input.readInt();
            	short NoEntriesIn = input.readShort();
            	NoEntries = NoEntriesIn;
            }
			String AddressToDo = "";
			boolean useEntry = true;
            
            if(NoEntries == 0)
            {
	    		CErrors.noHistoryData(Errors,"History");
	    		gotError = true;
            }
            
            if(NoEntries > 0)
            {
            	GotData = true;
            	if (ReportType == 0)
            	{
	            	// The tables are only built for report type 0; type 1 needs just the tallies.
	            	ReportPage = ReportPage + "<table border=2>";
    	        	ReportPage = ReportPage + "<caption align=center><b>Detail</b></caption>";
        	    	ReportPage = ReportPage + "<th><font size=2>Address</th>";
            		ReportPage = ReportPage + "<th><font size=2>Response Time</th>";
    	        	ReportPage = ReportPage + "<th><font size=2>Packet</th>";

	            	SummaryPage = SummaryPage + "<table border=2>";
    	        	SummaryPage = SummaryPage + "<caption align=center><b>Summary</b></caption>";
        	    	SummaryPage = SummaryPage + "<th><font size=2>Address</th>";
            		SummaryPage = SummaryPage + "<th><font size=2>Count</th>";
            	}

    	        addressCount = 0;
    	        int t = 0;
    	        boolean gotAddress = false; 
    	        int foundIndex = 0;
    	        int AIn1;
    	        int AIn2;
    	        int AIn3;
    	        int AIn4;
    	        
            	// Each entry is 8 bytes: four address octets, a response-time short and a packet
            	// short, read in that order.
            	while(NoEntries > 0)
            	{
                    AIn1 = input.readUnsignedByte();
                    AIn2 = input.readUnsignedByte();
                    AIn3 = input.readUnsignedByte();
                    AIn4 = input.readUnsignedByte();
    				// Unsigned reads keep octets above 127 from turning negative in the dotted
    				// text.
    				AddressToDo = AIn1 + "." + AIn2 + "." + AIn3 + "." + AIn4;
			    	gotAddress = false;
			    	// Linear scan over the distinct addresses seen so far. With entries A, B, A it
			    	// ends with Addresses [A, B] and Count [2, 1].
			    	for(t=0; t < addressCount; t++)
			    	{
			    		if (Addresses[t] != null)
			    		{
				    		if (Addresses[t].compareTo(AddressToDo) == 0)
				    		{
					    		gotAddress = true;
					    		foundIndex = t;
					    	}
					    }	
			    	}	
			    	if (!gotAddress)
			    	{
			    		// When both arrays are full they double together, so index t always pairs
			    		// an address with its count.
			    		if (addressCount == Addresses.length)
			    		{
			    			Addresses = Arrays.copyOf(Addresses, addressCount * 2);
			    			Count = Arrays.copyOf(Count, addressCount * 2);
			    		}
			    		Addresses[addressCount] = AddressToDo;
			    		Count[addressCount] = 1;
			    		addressCount++;
			    	}	
			    	else 
			    	{
			    		Count[foundIndex]++;
			    	}
		            // These two shorts must be read even when only tallying, or the next entry's
		            // octets would be misaligned.
		            short ResponseIn = input.readShort();
		            short PacketIn = input.readShort();
            		NoEntries--;
            		if (ReportType == 0)
            		{
				    	ReportPage = ReportPage + "<tr><td><font size=2>" + AddressToDo;
						ReportPage = ReportPage + "</td><td align=right><font size=2>" + ResponseIn + "</td>";
						ReportPage = ReportPage + "</td><td align=right><font size=2>" + PacketIn + "</td>";
	    				ReportPage = ReportPage + "</tr>";
	    			}
            	}
            }
            if (ReportType == 0)
            {
            	ReportPage = ReportPage + "</table>";
            	
            	// Summary rows come out in first-seen order, one per distinct address.
            	for(int t = 0; t < addressCount; t++)
                {                     
                    SummaryPage = SummaryPage + "<tr><td><font size=2>" + Addresses[t] + "</td>";   
                    SummaryPage = SummaryPage + "<td><font size=2>" + Count[t] + "</td></tr>";   
                }
                SummaryPage = SummaryPage + "</table>";
            }

		    if (ReportType == 1)
		    {
    			// Builds comma-separated graph data. For Count [2, 1] and Addresses [A, B],
    			// TimesOut[0] becomes "2,1" and AddressLegend becomes "A,B".
    			for(int t = 0; t < addressCount; t++)
    			{
    				if (t == 0)
    				{
	    				TimesOut[0] = Integer.toString(Count[t]);	
	    				AddressLegend = Addresses[t];
	    			}	
	    			else
	    			{
	    				TimesOut[0] = TimesOut[0] + "," + Integer.toString(Count[t]);	
	    				AddressLegend = AddressLegend + "," + Addresses[t];
	    			}	
				}
			}

			input.close();
   			echoSocket.close(); 
	    }
		catch(UnknownHostException e)
		{
			CErrors.unknownHostError(Errors,hostToDo,PortIn);
			gotError=true;
		}
		catch(IOException e)
		{
			CErrors.IOError(Errors,hostToDo,PortIn);
			gotError=true; 
			GotData=false;
		}
		finally
		{
			// Closes the socket on every path, including after an exception; a socket already
			// closed above is closed again without effect.
			if (echoSocket != null)
			{
				try { echoSocket.close(); }
				catch(IOException e) { }
			}
		}
    }


	    title = title + " for " + hostName + " " + hostToDo + " ";
	    // Title date wording depends on the span: 3 gives a date range, 2 an hour range and 1 a
	    // single hour.
	    if (ReportSpan ==  3)
	    {
	    	String DayOut; 
	   		String MonthOut; 
	   		String YearOut;
	    
	    	String[] Dates = null;
	    	Dates = new String[3];
	       	// Converts the day six days after the start back to day, month and year, in that slot
	       	// order, for the end of the range.
	       	CFunctions.getReverseJulian(startJulDay+6,startYear,Dates);
	        DayOut = Dates[0];
		    MonthOut = Dates[1];
			YearOut = Dates[2];
			TimeToGraph = MonthOut + "/" + DayOut + "/" + YearOut;
			title = title + Integer.toString(startMonth) + "/" + Integer.toString(startDay) + "/" + Integer.toString(startYear) + " - " + TimeToGraph; 		
	    	
	    }	
	    if (ReportSpan == 2)
	    {
			// CFunctions.formatEndHour supplies the end label of the hour range.
			String endString = CFunctions.formatEndHour(startHour,startJulDay,startYear);
			title = title + Integer.toString(startMonth) + "/" + Integer.toString(startDay) + "/" + Integer.toString(startYear) + " Hour " + Integer.toString(startHour) + " to " + endString; 		
	    }	
	    if (ReportSpan ==  1)
	    {
			title = title + Integer.toString(startMonth) + "/" + Integer.toString(startDay) + "/" + Integer.toString(startYear) + " - Hour " + Integer.toString(startHour); 		
            }
        
        // With no data, the page body is the formatted text of whichever error was stored last.
        if(!GotData)
	    	page=CErrors.formatErrors(Errors[0],Errors[1]);
	    	
	    out.println("<HTML><HEAD><TITLE>");
	    // The title includes request text, so it is escaped before it goes into the page.
	    out.println(escapeHtml(title));
	    out.println("</TITLE></HEAD><BODY>");
    
	    StringBuffer menu = new StringBuffer(500);
        // The menu is written whether or not data came back, so the user can move on after an
        // error.
        Menu.setupHistory(hostToDo,hostName,portToDo,"ServiceLevel.htm","SelectBase",
        	"BaseReports","Service Level for Response Time",true,Access,"History",
        	"3.0.",company,res,menu);
        out.println(menu);
        menu.setLength(0);
        menu=null;
        
	    if (GotData)
	    {
	    	// This settings line is shown only alongside real report data.
	    	out.println("<center><table><tr><td width=275><b>Include Packet Sizes: " + packetsToDo + "</b></td>");
	    	out.println("<td width=200><b>Compare to: " + escapeHtml(compareToDo) + "</b></td>");
	    	out.println("<td width=200><b>Threshold: " + thresholdToDo + "</b></td>");
	    	out.println("</tr></table></center>");
	     }	
	    
	    if(GotData && ReportType == 0)
	    {
	    	out.println("<center><table><tr>");
	    	out.println("<td valign=top>" + SummaryPage + "</td>");
	    	out.println("<td valign=top>" + ReportPage + "</td></tr>");
	    	out.println("</table></center>");
	    }

        if(GotData && ReportType == 1)
        {
			String DefaultHeight = "300";
			String DefaultWidth = "700";
			String DefaultType = "Bar";
			String DefaultBarFormat = "No";

			// More than seven addresses switches the bar format and adds height; for 10 addresses
			// the height is 200 + 10 × 20 = 400.
			if (addressCount > 7)
			{
				DefaultBarFormat = "yes";
				DefaultHeight = Integer.toString(200+(addressCount*20));
			}		
			out.println(GFunctions.getLogo("3.0.ServiceLevel","Service Level Exceptions",session));
	    	String[] SeriesNames = new String[1];
    	    SeriesNames[0] = "Service Level Exceptions";
    		// A single series whose values are TimesOut[0] and whose category labels are the
    		// address legend.
    		StringBuffer Page1 = GFunctions.getMultSeriesGraph("3.0.ServiceLevel",1,AddressLegend,title,"Times Exceeded",SeriesNames,TimesOut,
        	session,DefaultType,DefaultHeight,DefaultWidth,DefaultBarFormat,1); 
        	out.println("<center>" + Page1 + "</center>");
    	}

	    
	    if(!GotData)
	    	out.println(page);
	    out.println("</BODY></HTML>");
	    out.close();
}

// escapes request text before it is written into the page
private static String escapeHtml(String text)
{
	// Null passes straight through, so callers get null back rather than an exception.
	if (text == null)
		return null;
	// Initial capacity is the input length, since the escaped text is never shorter.
	StringBuffer escaped = new StringBuffer(text.length());
	for (int i = 0; i < text.length(); i++)
	{
		char c = text.charAt(i);
		// Each character is handled once, so an ampersand produced by an earlier entity is never
		// escaped a second time.
		if (c == '&')
			escaped.append("&amp;");
		else if (c == '<')
			escaped.append("&lt;");
		else if (c == '>')
			escaped.append("&gt;");
		else if (c == '"')
			escaped.append("&quot;");
		else
			escaped.append(c);
	}
	return escaped.toString();
}
}
