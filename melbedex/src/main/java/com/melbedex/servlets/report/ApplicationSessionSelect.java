/*
 * Serves a live report of how many sessions one named application has on a remote host, as an HTML
 * page with a graph and a table. doPost hands each request to doGet, which reads the request
 * parameters and checks the user through CFunctions. It then opens a socket to the given host and
 * port, sends a fixed binary query and scans the returned entries for the application. The
 * matching count is kept as a numbered trend series in the HTTP session under RealReports keys, so
 * each refresh adds one point and the oldest point is dropped once the point limit is passed. The
 * page is then written from the menu, the graph built by GFunctions and the buffered table rows,
 * or from the formatted error text when no data was found.
 */
package com.melbedex.servlets.report;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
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
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Real-time report of the session count for a selected application.
 */

public class ApplicationSessionSelect extends HttpServlet implements SingleThreadModel {

    /**
     * Replaces the five HTML-special characters with entities so request values and host data can
     * be placed in page text and attributes; for example a<b becomes a&lt;b, and a null input
     * yields the literal text null.
     */
    private static String htmlEscape(String s)
        {
        if (s == null)
            return "null";
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++)
           {
            char c = s.charAt(i);
            switch (c)
               {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
               }
           }
        return sb.toString();
        }

    /**
     * Encodes a value for a query string in UTF-8; String.valueOf turns a null parameter into the
     * text null rather than failing.
     */
    private static String urlParam(String s) throws IOException
        {
        return URLEncoder.encode(String.valueOf(s), "UTF-8");
        }


         /**
         * Post Request - Chain to "doGet" which is intended to process
         * request from "doPost" as well.
         */

    public void doPost(HttpServletRequest req, HttpServletResponse res)
                                 throws ServletException, IOException
        {
        doGet (req, res);
        }


    /**
     * Process ApplicationSession,  Web HTTP Request.
     */

    public void doGet (HttpServletRequest req,
                         HttpServletResponse res)
                                 throws ServletException, IOException
        {

	// Defaults used when a parameter is absent are port 5050 and access level 0; the title gains
	// the escaped application name once that parameter is seen.
	String company = null;
        String hostToDo = null;
	String portToDo = null;
	short PortIn = 5050;
	String Access = "0";
	String hostName = null;
	String title = "Sessions for ";
	String ApplNameLegend = "";

	// Holds the single series string that GFunctions.getTrendTotal produces for the graph.
	String ApplSessOut[] = new String[1];
	int intSessCount = 1;
	// Counts the returned entries that matched the application; it is later reused as the point
	// count passed to the graph.
	int k = 0;

        String applicationToDo = "";
        int applToDoSess = 0;
        String autoRefreshToDo = "off";
        String refreshToDo = "0";
	int Refresh = 60;
        boolean gotError = false;
        // Two message slots are filled by the CErrors helpers and later rendered by
        // CErrors.formatErrors.
        String Errors[] = new String[2];

        // Groups digits with commas, so 1234567 prints as 1,234,567.
        DecimalFormat commaFormat = new DecimalFormat("###,###,###,##0");

        Enumeration values = req.getParameterNames();

        // Only the first value of each known parameter is used, and unknown names are ignored.
        while (values.hasMoreElements())
           {
            String name = (String) values.nextElement();

            if (name.compareTo ("Host") == 0)
                hostToDo = req.getParameterValues(name)[0];
            else if (name.compareTo ("Company") == 0)
                company = req.getParameterValues(name)[0];
            else if (name.compareTo ("Access") == 0)
                Access = req.getParameterValues(name)[0];
            else if (name.compareTo("HostPort") == 0)
               {
                portToDo = req.getParameterValues(name)[0];

                // Short.parseShort rejects non-numbers and any port above 32767, which sets the
                // invalid-port error and skips the socket step.
                try { PortIn = Short.parseShort(portToDo); }

                catch (NumberFormatException e)
                   {CErrors.invalidPortNumber(Errors); gotError = true;}
               }
            else if (name.compareTo("Application") == 0)
               {
		applicationToDo = req.getParameterValues(name)[0];
		title += htmlEscape(applicationToDo);
	       }
            else if (name.compareTo("HostName") == 0)
		hostName = req.getParameterValues(name)[0];
           }

	String ParmList[] = new String[4];
	String Options[] = new String[100];
	int numPoints = 0;

	HttpSession session = req.getSession(true);
        StringBuffer page = new StringBuffer();

        // An application name is required because the entries are matched against it; an empty one
        // stops all later processing except the page output.
        if (applicationToDo.length() == 0)
            {
             gotError = true;
             CErrors.noVariableEntered(Errors, "application");
            }

        // The user check runs only if the earlier steps succeeded; it returns true on failure,
        // with its message placed in Errors.
        if (!gotError)
  	    gotError = CFunctions.gotUserIdNew(hostToDo,
                                               PortIn,
                                               session,
                                               Errors,
                                               req);
        if (!gotError)
           {
            // ParmList comes back with the auto-refresh switch in slot 0 and the refresh interval
            // in slot 1.
            GFunctions.getRefreshAddressOptions(ParmList, session, "4.0.Options");
            autoRefreshToDo = ParmList[0];
            refreshToDo = ParmList[1];

	    // Get graph options
	    String GraphOptions = GFunctions.getGraphOption("4.0.SelectedApplSessions", session, "", true);
	    GFunctions.decodeAllOptions(GraphOptions, Options);

	    // Slot 8 of the decoded graph options gives the trend point limit; it stays 0 when an
	    // earlier error skipped this block.
	    numPoints = Integer.parseInt(Options[8]);
	   }

        res.setContentType ("text/html");

        PrintWriter out = res.getWriter();

        // When auto-refresh is on, the browser reloads the page after refreshToDo seconds.
        if (!gotError)
           {
            if (autoRefreshToDo.compareTo("on") == 0)
               res.setHeader ("Refresh", refreshToDo);
           }

        // Get the data for this host address

	String RefreshDate = "";
	String RefreshTime = "";
	String Appls[] = new String[100];
	String Sesses[] = new String[100];
	String Times[] = new String[100];
        String TimeRead = "";
        String TimeNow = "";
        Socket echoSocket = null;
        InetAddress iAddr = null;
        InputStream datain = null;
        boolean GotData = false;

        if (!gotError)
           {

            try
               {
                // Resolves the host, opens a socket on the requested port and wraps its streams;
                // the request is buffered and sent in one flush.
                iAddr = InetAddress.getByName(hostToDo);

		// Create a socket using port from front end
		echoSocket = new Socket (iAddr, PortIn);
     		OutputStream rawOut = echoSocket.getOutputStream();
     		InputStream rawIn = echoSocket.getInputStream();
     		BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
     		DataOutputStream	dOut = new DataOutputStream(buffOut);
      		DataInputStream	dIn = new DataInputStream(rawIn);

// Request, after four zero bytes, the port and the data length:
//  X'FE'   - request ID
//  X'FE'   - request code
//  X'03'   - manager ID
//  X'11'   - manager version
//  X'0042' - request command code (66)
//  8 byte user ID, 8 byte password, 16 byte reserved field

		int PCode1 = 0xFE;
		int PCode2 = 0xFE;
		int PCode3 = 0x03;
		int PCode4 = 0x11;
		short CommandCode = 0x42;
		String UserID = "12345678";
		String Password = "12345678";
		String Reserved = "1234567890123456";
		// Counts every byte written below: 4 zero bytes + 2 port + 2 length + 4 code bytes + 2
		// command + 8 + 8 + 16 = 46.
		short DataLength = 46;

		dOut.write(0);
        	dOut.write(0);
        	dOut.write(0);
        	dOut.write(0);
		// DataOutputStream writes each short high byte first, so port 5050 goes out as 0x13 0xBA.
		dOut.writeShort(PortIn);
		dOut.writeShort(DataLength);
		dOut.write(PCode1);
		dOut.write(PCode2);
		dOut.write(PCode3);
		dOut.write(PCode4);
		dOut.writeShort(CommandCode);
		dOut.writeBytes(UserID);
		dOut.writeBytes(Password);
		dOut.writeBytes(Reserved);
		dOut.flush();

		// A second DataInputStream over the same socket stream reads the reply, whose header is a
		// return code followed by a reserved short.
		DataInputStream input =
                   new DataInputStream(echoSocket.getInputStream());

		// Get return code (RC), 0 if ok
		short RC = input.readShort();

		// Skip reserved area
		input.readShort();

		int NoEntries = 0;

		// Only a zero return code leads to reading the entry count; any other code leaves
		// NoEntries at 0, so nothing matches and the no-applications error is set.
		if (RC == 0)
		   {
		    // Skip return code description
 		    input.readShort();

		    // Get total record length
		    input.readInt();

		    // Get number of entries in array
		    NoEntries = input.readShort();
		   }

		int CmdByte1 = 0;
		int s = 0;

		if (NoEntries > 0)
		   {
	            // A 10-byte date and an 8-byte time follow, and each byte is converted to a
	            // character by Decode.BackEBCDIC.
	            for (s = 0; s < 10; s++)
		       {
		        CmdByte1 = input.readUnsignedByte();
            		RefreshDate = RefreshDate+Decode.BackEBCDIC(CmdByte1);
		       }

		    for (s = 0; s < 8; s++)
		        {
		         CmdByte1 = input.readUnsignedByte();
            		 RefreshTime = RefreshTime+Decode.BackEBCDIC(CmdByte1);
		        }

		    // Skip reserved area
                    input.readInt();

		    // Skip attention time
                    input.readInt();

                    // Each entry is 8 name bytes, a 4-byte reserved field and a 4-byte session
                    // count; every entry is read in full, even when it does not match, to stay
                    // aligned with the stream.
                    for (; NoEntries > 0; NoEntries--)
		        {
		         String ApplName = "";

		         for (s = 0; s < 8; s++)
		            {
		             CmdByte1 = input.readUnsignedByte();
            		     ApplName = ApplName+Decode.BackEBCDIC(CmdByte1);
		            }

			 // Skip reserved field
			 input.readInt();

			 int ApplSess = input.readInt();
                         GregorianCalendar myCalendar =
                            new GregorianCalendar();

        	         // Stamps the entry with the server's local clock, padding minutes and seconds
        	         // to two digits, as in 9:05:07; after the loop TimeNow holds the time of the
        	         // last entry read, and that time is stored for the trend point.
        	         int nHour = myCalendar.get(Calendar.HOUR_OF_DAY);
	                 int nMinutes = myCalendar.get(Calendar.MINUTE);
                         int nSeconds = myCalendar.get(Calendar.SECOND);
			 String MinFill = "";

                         if (nMinutes < 10)
                            MinFill = "0";

			 String SecFill = "";

                         if (nSeconds < 10)
                            SecFill = "0";

                         TimeNow = nHour+":"+MinFill+nMinutes+":"+SecFill+nSeconds;

			 // Compare without the trailing blanks of the name
			 String trimAppl = ApplName.trim();

			 // The comparison is exact and case-sensitive after trimming the padded name; each
			 // match adds a table row and overwrites applToDoSess, so the last match supplies the
			 // trend value.
			 if (applicationToDo.compareTo(trimAppl) == 0)
			    {
			     GotData = true;
			     Appls[k] = trimAppl;
			     Times[k] = TimeNow;
			     Sesses[k] = Integer.toString(ApplSess);
			     applToDoSess = ApplSess;

			     // Create HTML for table
			     k++;
			     page.append("<tr><td><small>"+htmlEscape(ApplName)+"</small></td>");
			     page.append("<td align=right><small>"+commaFormat.format(ApplSess)+"</small></td>");
			     page.append("<td><small>"+TimeNow+"</small></td>");

			     page.append("</tr>");
			    }
			}
		    }
		// When nothing matched, the error text is set so the page shows the error in place of the
		// report.
		if (!GotData)
		    CErrors.noApplsActive(Errors);
                 input.close();
                 echoSocket.close();
		}

            catch (UnknownHostException e)
                {CErrors.unknownHostError(Errors, hostToDo, PortIn); gotError = true;}

            catch (IOException e)
               {CErrors.IOError(Errors, hostToDo, PortIn); gotError = true;}

            finally
               {
                // Closes the socket on every path, including after an exception; the close inside
                // the try already covers the normal path.
                if (echoSocket != null)
                   {
                    try { echoSocket.close(); }
                    catch (IOException e) {}
                   }
               }
           }

	// The session remembers which application the stored trend belongs to; switching application
	// clears its old points and restarts the count at 1.
	String ApplSaved = (String) session.getValue("RealReports.SApplication");

	if (ApplSaved == null)
	   ApplSaved = "";

	if (applicationToDo.compareTo(ApplSaved) != 0)
	   {
	    // New application, so clear old values

	    session.removeValue("RealReports.ApplSession");
       	    session.removeValue("RealReports.ApplSessionLabelLast");

            String SCount = (String) session.getValue("RealReports.ApplSessionCount");

	    int intSCount = 1;

	    try { intSCount = Integer.parseInt(SCount); }
	    catch (Exception e) {}

            session.removeValue("RealReports.ApplSessionCount");

	    // Removes the numbered keys from 1 up to numPoints-1.
	    for (int t = 1; t < numPoints; t++)
	       {
	        session.removeValue("RealReports.ApplSessionTime"+t);
	        session.removeValue("RealReports.ApplSessionValue"+t);
	       }

	    session.putValue("RealReports.SApplication", applicationToDo);
	    session.putValue("RealReports.ApplSessionCount", "1");
	   }

	// Trend work happens only when the application was found in this read.
	if (k > 0)
 	   {
	    // See if any data already saved for this application

	    String[] ValueLabel = null;
	    ValueLabel = new String[2];

	    String ASess = Integer.toString(applToDoSess);

	    // Passes the current count to GFunctions.getTrendTotal, which fills ValueLabel; slot 0
	    // becomes the legend and slot 1 the series data.
	    GFunctions.getTrendTotal("4.0.SelectedApplSessions", "RealReports.ApplSession", ASess, numPoints, session, ValueLabel);

	    ApplSessOut[0] = ValueLabel[1];
	    ApplNameLegend = ValueLabel[0];

	    // The count is the key number of the next point to store, and an absent or unparseable
	    // value falls back to 1.
	    String SessionCount = (String) session.getValue("RealReports.ApplSessionCount");

	    intSessCount = 1;

	    try { intSessCount = Integer.parseInt(SessionCount); }
	    catch (Exception e) {}

	    int End = 0;
	    int t = intSessCount-1;

	    // See if maximum data has been reached, if so, remove as needed

	    if (intSessCount > numPoints)
	       {
	        // Once more than numPoints points exist, only the newest are listed: numPoints 10 and
	        // count 12 give End 2, which removes key 1 and lists keys 11 down to 3, so with the
	        // current row the table shows 10 rows.
	        End = intSessCount - numPoints;

		int v = End-1;

		// Remove oldest values

		session.removeValue("RealReports.ApplSessionTime"+v);
		session.removeValue("RealReports.ApplSessionValue"+v);
	       }

	    // Lists the stored points newest first after the row for the current read, so the table
	    // runs from the latest time backwards.
	    for (; t > End; t--)
	       {
	        String SessionTime = (String) session.getValue("RealReports.ApplSessionTime"+t);
	        String SessionValue = (String) session.getValue("RealReports.ApplSessionValue"+t);

	        long SessionLong = Long.parseLong(SessionValue);

	        page.append("<tr><td><small>"+htmlEscape(applicationToDo)+"</small></td>");
	        page.append("<td align=right><small>"+commaFormat.format(SessionLong)+"</small></td>");
		page.append("<td align=right><small>"+SessionTime+"</small></td>");

 		page.append("</tr>");
	       }

	    page.append("</table>");

    // Store the current point

	    session.putValue("RealReports.ApplSessionTime"+intSessCount, TimeNow);
	    // Stores this read's time and value under the current count and then advances it, so count
	    // 1 stores key 1 and saves 2.
	    session.putValue("RealReports.ApplSessionValue"+intSessCount, ASess);
	    intSessCount++;
	    SessionCount = Integer.toString(intSessCount);
	    session.putValue("RealReports.ApplSessionCount", SessionCount);
           }

	if (TimeRead.compareTo("") == 0)
            TimeRead = TimeNow;

        out.println("<HTML><HEAD><TITLE>");
        out.println(title);

        out.println("</TITLE></HEAD><BODY>");

	// Set up reports menu

        StringBuffer menu = new StringBuffer(500);

       // Menu.setupReports builds the report menu into menu, carrying host, port, access and
       // company for its links.
       Menu.setupReports(hostToDo,
                                 hostName,
                                 portToDo,
                                 "SelectedApplSession.htm",
                                 "SelectReport",
                                 "RealTimeReports",
				 title,
			         true,
                                 false,
                                 true,
                                 Access,
                                 company,
                                 res,
                                 menu);

        out.println(menu);

	menu.setLength(0);
	menu = null;

        // Without data the buffered rows are discarded, and the page body becomes the formatted
        // error messages.
        if (!GotData)
           page = CErrors.formatErrors(Errors[0], Errors[1]);

       if (GotData)
          {
           out.println("<center><table cellspacing=0 "+
             "cellpadding=0 border=0><tr>");

            out.println("<td><b><small>AutoRefresh: "+autoRefreshToDo+"</b></small></td>");
	    out.println("<td width=150>&nbsp;</td>");
            out.println("<td><b><small>Refresh: "+refreshToDo+" seconds</b></small></td>");
	    out.println("<td width=150>&nbsp;</td>");
            out.println("<td><b><small>Points: "+numPoints+"</b></small></td>");
	    out.println("<td width=150>&nbsp;</td>");
            // The refresh link repeats the current parameters, each one URL-encoded, and the whole
            // encoded URL is HTML-escaped for the attribute.
            out.println("<td><a href=\""+htmlEscape(res.encodeURL("ApplicationSessionSelect?Host="+urlParam(hostToDo)+"&HostPort="+PortIn+"&HostName="+urlParam(hostName)+"&Company="+urlParam(company)+"&ReportType=Application"+"&Access="+urlParam(Access)+"&Application="+urlParam(applicationToDo)))+"\"><small>Refresh</small></a></td></tr></table>");

           String Logo = GFunctions.getLogo("4.0.SelectedApplSessions", htmlEscape(applicationToDo)+" Sessions", session);
	   out.println(Logo);

           // Set up Default graphing parameters

	   String DefaultHeight = "300";
	   String DefaultWidth = "700";
	   String DefaultType = "Area";
	   String DefaultBarFormat = "No";
           String SeriesNames[] = new String[1];
           SeriesNames[0] = "Sessions";

	   StringBuffer Page1;

	   // intSessCount has already been advanced past the stored point, so intSessCount minus 1 is
	   // the number stored, capped at numPoints; the first read gives 1 point.
	   if (intSessCount > numPoints)
	      k = numPoints;
	   else
	      k = intSessCount-1;

	   Page1 = GFunctions.getMultSeriesGraph("4.0.SelectedApplSessions", k,
ApplNameLegend, "Sessions for "+htmlEscape(applicationToDo), "# of Sessions",
SeriesNames, ApplSessOut, session, DefaultType, DefaultHeight, DefaultWidth,
DefaultBarFormat, 1);

	   out.println("<center><br>"+Page1+"</center>");

	   // Opens the table whose rows and closing tag are in page, which is written after it.
	   out.println("<center><br><table cellpadding=3 cellspacing=0 border=2>");
	   out.println("<th align=\"center\"><small>Name</th>");
	   out.println("<th align=\"center\"><small>Number of Sessions</th>");
	   out.println("<th align=\"center\"><small>Time</th>");
          }
        out.println(page+"</center>");
        out.println("</BODY></HTML>");

        out.close();

       }
}
