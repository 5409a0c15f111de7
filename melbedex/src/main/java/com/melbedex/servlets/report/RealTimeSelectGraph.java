/*
 * Serves an HTML report of response time for the one address named by the Resource parameter.
 * doGet reads the request parameters and checks the user through CFunctions.gotUserIdNew. It then
 * opens a socket to Host on HostPort, sends one fixed command and scans the reply for the matching
 * address. Each matched average is added to a per-session history under
 * RealReports.ResponseTime<n> and RealReports.ResponseValue<n>, counted by
 * RealReports.ResponseCount, and that history feeds both the GFunctions graph and the table below
 * it. All state lives in locals and the session, and SingleThreadModel keeps the container from
 * running two requests in one instance at once.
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
 * RealTimeSelectGraph - This module is a combined tabular report of the response times for
 *                       the selected resources.
 *
 */

public class RealTimeSelectGraph extends HttpServlet implements SingleThreadModel {

    public void doPost ( HttpServletRequest req, HttpServletResponse res )
                          throws ServletException,
                                 IOException {
        // Simply do what we would do for a GET request

        doGet (req, res);
    } // end of doPost

    /**
     * Builds the page in one pass: parameters, user check, socket query, history update, then HTML
     * output. Any failure, or a reply without the chosen address, leaves gotResource false, and
     * the body becomes the formatted Errors pair.
     */
    public void doGet ( HttpServletRequest req,
                        HttpServletResponse res )
                          throws ServletException, IOException {
        String company = null;
        String resourceToDo = "";
        String title = "Response Time for ";
        String hostToDo = null;
        String portToDo = null;
        // Stays 5050 when HostPort is absent; the same value is also written into the request
        // header sent to the host.
        short PortIn = 5050;              // Port Address default 5050
        String hostName = null;
        String Access = "0";
        // Single series handed to getMultSeriesGraph; slot 0 is filled from ValueLabel[1] returned
        // by getTrendTotal.
        String RTOut [] = new String [1];
        String RTLegend = "";
        int k = 0;
        int intRTCount = 0;
        String autoRefreshToDo = "off";
        String refreshToDo = "0";
        // Filled by the CErrors helpers and later passed element by element to
        // CErrors.formatErrors.
        String [] Errors = new String [2];         // error codes
        boolean gotError = false;
        StringBuffer page = new StringBuffer ();
        String RefreshDate = "";
        String RefreshTime = "";
        boolean gotResource = false;
        // Resources, Responses and Times share the index k, one slot per matching entry.
        String [] Resources = new String [1200];
        String [] Responses = new String [1200];
        String resourceToDoRT = "";
        String [] Times = new String [1200];
        // Groups thousands with the locale's separator and drops decimals, so 12345 prints as
        // 12,345 where the separator is a comma.
        DecimalFormat formatter = new DecimalFormat ("###,###,###,##0");
        String TimeRead = "";
        String TimeNow = "";
        // Maximum number of history points to keep, taken from the graph options.
        int numPoints = 0;

        res.setContentType ("text/html");

        PrintWriter out = res.getWriter ();
        Enumeration values = req.getParameterNames ();

        // iterate through the variable names

        while (values.hasMoreElements ()) {
            String name = (String) values.nextElement ();

            // set the host variable

            if (name.compareTo ("Host") == 0) {
                hostToDo = req.getParameterValues (name)[0];
            } else {
                if (name.compareTo ("Company") == 0) {
                    company = req.getParameterValues (name)[0];
                } else {
                    if (name.compareTo ("Access") == 0) {
                        Access = req.getParameterValues (name)[0];
                    } else {
                        if (name.compareTo ("HostPort") == 0) {
                            portToDo = req.getParameterValues (name)[0];
                            try {
                                // Short.parseShort accepts only -32768 to 32767, so a non-numeric
                                // value or one such as 40000 is reported as an invalid port and
                                // skips the query.
                                PortIn = Short.parseShort (portToDo);
                            } catch (NumberFormatException e) {
                                CErrors.invalidPortNumber (Errors);
                                gotError = true;
                            }
                        } else {

                            // check to see if we have the resource to do variable

                            if (name.compareTo ("Resource") == 0) {
                                resourceToDo = req.getParameterValues (name)[0];
                            } else {
                                if (name.compareTo ("HostName") == 0) {
                                    hostName = req.getParameterValues (name)[0];
                                }
                            }
                        }
                    }
                }
            }
        }

        // if we did not get a resource to query, report an error

        if (resourceToDo.length () == 0) {
            // With no address to match there is nothing to look for in the reply, so the user
            // check and the query are skipped.
            CErrors.noResourceChosen (Errors);
            gotError = true;
        }

        // Created if absent, because the point history is kept in it and gotUserIdNew receives it.
        HttpSession session = req.getSession (true);

       	// get the userid for the host

        if (!gotError) {
            // Runs only when parameter parsing found no error; its result replaces gotError.
            gotError = CFunctions.gotUserIdNew (hostToDo, PortIn, session, Errors, req);
        }

        if (!gotError) {
            String [] ParmList = new String [4];

            // getRefreshAddressOptions fills ParmList. Slot 0 is then used as the on/off switch
            // and slot 1 as the refresh interval in seconds.
            GFunctions.getRefreshAddressOptions (ParmList, session, "4.0.Options");
            autoRefreshToDo = ParmList [0];
            refreshToDo = ParmList [1];

            String GraphOptions = GFunctions.getGraphOption ("4.0.SelectedRspTime", session, "", true);
            String [] Options = new String [100];

            GFunctions.decodeAllOptions (GraphOptions, Options);
            // Slot 8 of the decoded graph options is used as the point limit; a non-numeric value
            // throws NumberFormatException out of doGet.
            numPoints = Integer.parseInt (Options [8]);

            if (autoRefreshToDo.compareTo ("on") == 0) {
    	        // Set before any content is written, since headers can no longer change once the
    	        // response is committed.
    	        res.setHeader ("Refresh", refreshToDo); // automatically refresh after the configured number of seconds
            }

            Socket echoSocket = null;
            InetAddress iAddr = null;
            InputStream datain = null;

            try {
                iAddr = InetAddress.getByName (hostToDo);

                // The connection uses the same PortIn that is later written into the request
                // header.
                echoSocket = new Socket (iAddr, PortIn);

                OutputStream rawOut = echoSocket.getOutputStream ();
                InputStream rawIn = echoSocket.getInputStream ();
                BufferedOutputStream buffOut = new BufferedOutputStream (rawOut);
                DataOutputStream dOut = new DataOutputStream (buffOut);
                DataInputStream dIn = new DataInputStream (rawIn);
                int PCode1 = 0xFE;
                int PCode2 = 0xFE;
                int PCode3 = 3;
                int PCode4 = 0x11;
                short CommandCode = 0x41;
                String UserID = "12345678";
                String Password = "12345678";
                String Reserved = "1234567890123456";      // reserved section of command request
                short DataLength = 41;

                //                  -------------------
                //                  HEADERS
                //                  -------------------
                //
                // PCode1    byte        std header start (FE)
                // PCode2    byte        std header start (FE)
                // PCode3    byte        application code
                // PCode4    byte        application prod code (11h)
                // CommandCode   short    Command Code from above
                // UserID    string(8)   Operator User id
                // Password  string(8)   Operator Password
                // Reserved  string(16)  Place holder for other fields
                //
                //
                //                  -------------------
                //                  DATA LENGTH
                //                  -------------------
                //
                // DataLength      short    length

                dOut.write (0);
                dOut.write (0);
                dOut.write (0);
                dOut.write (0);
                // The four zero bytes above come before the port and DataLength; DataOutputStream
                // writes each as a two-byte short, high byte first.
                dOut.writeShort (PortIn);
                dOut.writeShort (DataLength);

                // write the command request

                dOut.write (PCode1);
                dOut.write (PCode2);
                dOut.write (PCode3);
                dOut.write (PCode4);
                // CommandCode follows the four code bytes as a two-byte short. writeBytes then
                // emits the low byte of each char, so the three strings add 8, 8 and 16 bytes.
                dOut.writeShort (CommandCode);
                dOut.writeBytes (UserID);
                dOut.writeBytes (Password);
                dOut.writeBytes (Reserved);
                // Pushes the buffered request onto the socket. Without it the bytes could stay in
                // BufferedOutputStream, and the readShort below would wait for a reply that never
                // comes.
                dOut.flush ();

                DataInputStream input = new DataInputStream (echoSocket.getInputStream ());

                // The reply header is read in fixed order: three shorts, an int, then the entry
                // count. Only NoEntries steers the parsing below.
                int ReplyCode = input.readShort ();
                int CmdCode = input.readShort ();
                int NoBytes = input.readShort ();
                int ReasonCode = input.readInt ();
                int NoEntries = input.readShort ();
                int s = 0;

                // if we have entries, continue for each entry

                if (NoEntries > 0) {
                    k = 0;
                    // A 10-byte date and an 8-byte time follow the header only when there are
                    // entries. Each byte is passed through Decode.BackEBCDIC and appended.
                    for (s = 0; s < 10; s++) {
                        int CmdByte1 = input.readUnsignedByte ();
                        RefreshDate = RefreshDate + Decode.BackEBCDIC (CmdByte1);
                    }

                    for (s = 0; s < 8; s++) {
                        int CmdByte1 = input.readUnsignedByte ();
                        RefreshTime = RefreshTime + Decode.BackEBCDIC (CmdByte1);
                    }

                    // Every entry is read in full, whether it matches or not. The stream has no
                    // markers, so skipping any bytes would misalign every later read.
                    while ( NoEntries > 0 ) {
                        int AIn1 = input.readUnsignedByte ();
                        int AIn2 = input.readUnsignedByte ();
                        int AIn3 = input.readUnsignedByte ();
                        int AIn4 = input.readUnsignedByte ();
                        // Each entry is four address bytes and a packet count, followed by that
                        // many records of six shorts (12 bytes).
                        int NoPackets = input.readShort ();
                        int avgAvgRT = 0;
                        int numAvgs = 0;

                        while ( NoPackets > 0 ) {
                            int PktSize = input.readShort ();
                            int MinRT = input.readShort ();
                            int AvgRT = input.readShort ();

                            // All averages are summed but only positive ones are counted. Packets
                            // with AvgRT 0, 40 and 60 give a sum of 100 over 2, an average of 50.
                            avgAvgRT = avgAvgRT + AvgRT;
                            if (AvgRT > 0) {
                                numAvgs ++;
                            }
                            int MaxRT = input.readShort ();
                            input.readShort (); // unused field
                            input.readShort (); // unused field

                            NoPackets --;    // decrement count of remaining packets
                        }

                        String Resource = Integer.toString (AIn1) + "." + Integer.toString (AIn2) + "." +
                                          Integer.toString (AIn3) + "." + Integer.toString (AIn4);

                        if (resourceToDo.compareTo (Resource) == 0) {
                            gotResource = true;

                            // The point's time comes from the servlet's clock at the moment of the
                            // match, not from the RefreshTime sent by the host.
                            GregorianCalendar myCalendar = new GregorianCalendar ();
                            int nHour = myCalendar.get (GregorianCalendar.HOUR_OF_DAY);
                            int nMinutes = myCalendar.get (GregorianCalendar.MINUTE);
                            int nSeconds = myCalendar.get (GregorianCalendar.SECOND);
                            String MinFill = "";
                            if (nMinutes < 10) {
                                MinFill = "0";
                            }
                            String SecFill = "";
                            if (nSeconds < 10) {
                                SecFill = "0";
                            }
                            // The hour is not padded, while minutes and seconds get a leading
                            // zero, e.g. 9:05:03.
                            TimeNow = Integer.toString (nHour) + ":" + MinFill + Integer.toString (nMinutes) +
                                      ":" + SecFill + Integer.toString (nSeconds);

                            // When no packet had a positive average the summed value is kept,
                            // which is 0 when all packets are zero.
                            if (numAvgs > 0) {
                                avgAvgRT = avgAvgRT / numAvgs;
                            }
                            Resources [k] = Resource;
                            Times [k] = TimeNow;
                            Responses [k] = Integer.toString (avgAvgRT);
                            // The latest matched value is the one saved to the session history and
                            // passed to getTrendTotal.
                            resourceToDoRT = Responses [k];
                            k++;
                            // The current reading becomes the first table row; saved points are
                            // appended after it, newest first.
                            page.append ("<tr><td><small>");
                            page.append (Resource);
                            page.append ("</small></td><td align=right><small>" + formatter.format (avgAvgRT) + "</small></td>");
                            page.append ("<td><small>" + TimeNow + "</small></td>");
                            page.append ("</tr>");
                        }
                        NoEntries--;
                    }
                }

                input.close ();
                echoSocket.close ();
            } catch (UnknownHostException e) {

                // report an error connecting to the unknown host

                CErrors.unknownHostError (Errors, hostToDo, PortIn);
                gotError = true;
            } catch (IOException e) {

                // report an IO Error

                CErrors.IOError (Errors, hostToDo, PortIn);
                gotError = true;
            } finally {
                // Closes the socket on the failure paths too. Closing a socket that the try block
                // already closed does nothing, and an IOException here is ignored.
                if (echoSocket != null) {
                    try {
                        echoSocket.close ();
                    } catch (IOException e) {
                    }
                }
            }
        }

        // The history is only updated when this request actually matched the chosen address.
        if (gotResource) {
            String Resource = (String) session.getValue ("RealReports.ResourceRT");

            if (Resource == null) {
                Resource = "";
            }
            // Switching to a different address discards the old history: the Response keys, the
            // count and points 1 to numPoints-1 are removed. The count then restarts at 1 under
            // the new address.
            if (resourceToDo.compareTo (Resource) != 0) {
                session.removeValue ("RealReports.Response");
                session.removeValue ("RealReports.ResponseLabelLast");
                String RCount = (String) session.getValue ("RealReports.ResponseCount");
                int intRCount = 1;

                try {
                    intRCount = Integer.parseInt (RCount);
                } catch (Exception e) {
                };

                session.removeValue ("RealReports.ResponseCount");

                for (int t = 1; t < numPoints; t ++) {
                    session.removeValue ("RealReports.ResponseTime" + t);
                    session.removeValue ("RealReports.ResponseValue" + t);
                }

                session.putValue ("RealReports.ResourceRT", resourceToDo);
                session.putValue ("RealReports.ResponseCount", "1");
            }

            String [] ValueLabel = null;

            ValueLabel = new String [2];

            // Receives the new value together with the point limit and session, and returns the
            // legend in ValueLabel[0] and the series data in ValueLabel[1].
            GFunctions.getTrendTotal ("4.0.SelectedResource", "RealReports.Response", resourceToDoRT, numPoints, session, ValueLabel);

            RTOut [0] = ValueLabel [1];
            RTLegend = ValueLabel [0];

            String RTCount = (String) session.getValue ("RealReports.ResponseCount");

            // Defaults to 1 when the count is missing or not numeric, so the loop below prints no
            // saved rows.
            intRTCount = 1;

            try {
                intRTCount = Integer.parseInt (RTCount);
            } catch (Exception e) {
            };

            int End = 0;

            // if we have more points than the maximum number of points, drop the oldest
            // saved point (index "v")

            int t = intRTCount - 1;

            // With numPoints 5 and a count of 8, End is 3, key 2 is removed and the loop prints
            // saved points 7, 6, 5 and 4. With a count of 3, End stays 0 and points 2 and 1 are
            // printed.
            if (intRTCount > numPoints) {
                End = intRTCount - numPoints;

                int v = End - 1;

                session.removeValue ("RealReports.ResponseTime" + v);
                session.removeValue ("RealReports.ResponseValue" + v);
            }

            // start at the largest point in time saved, and work our way down

            while (t > End) {
                String ResponseTime = (String) session.getValue ("RealReports.ResponseTime" + t);
                String ResponseValue = (String) session.getValue ("RealReports.ResponseValue" + t);
                // Grouping separators are stripped so that a value stored with them still parses;
                // the number is then reformatted by formatter.
                long ResponseLong = Long.parseLong (ResponseValue.replace (String.valueOf (formatter.getDecimalFormatSymbols ().getGroupingSeparator ()), ""));

                // create the row

                page.append ("<tr><td><small>" + resourceToDo + "</small></td>");
                page.append ("<td align=right><small>" + formatter.format (ResponseLong) + "</small></td>");
                page.append ("<td align=right><small>" + ResponseTime + "</small></td></tr>");
                t--;
            }

            // Closes the table whose header row is printed further down; the rows are built here
            // and written out after that header.
            page.append ("</table>");

            // Saved only after the history rows are printed. This request already shows the
            // reading as its first row, and later requests list it among the saved points.
            session.putValue ("RealReports.ResponseTime" + intRTCount, TimeNow);
            session.putValue ("RealReports.ResponseValue" + intRTCount, resourceToDoRT);
            intRTCount++;
            RTCount = Integer.toString (intRTCount);
            session.putValue ("RealReports.ResponseCount", RTCount);
        }

        if (TimeRead.compareTo ("") == 0) {
            TimeRead = TimeNow;
        }
        if (gotResource) {
            title = title + resourceToDo;
        } else {
            title = "Selected Resource Response Time";
        }
        out.println ("<HTML><HEAD><TITLE>");
        out.println (title);
        out.println ("</TITLE></HEAD><BODY>");

        StringBuffer menu = new StringBuffer (500);

          // The menu is written before any report content, whether or not the query succeeded.
          Menu.setupReports (hostToDo, hostName, portToDo, "RTSelGraph.htm", "SelectReport", "RealTimeReports", resourceToDo,
                             true, false, true, Access, company, res, menu);

        out.println (menu);

        menu.setLength (0);
        menu = null;

        // Any failure, or a reply that lacked the address, replaces the built rows with the
        // formatted Errors.
        if (!gotResource) {
            page = CErrors.formatErrors (Errors [0], Errors [1]);
        }

        if (gotResource) {
            out.println ("<center><table cellspacing=0 cellpadding=0 border=0><tr>");
            out.println ("<td><b><small>AutoRefresh: " + autoRefreshToDo + "</b></small></td>");
            out.println ("<td width=150>&nbsp;</td>");
            out.println ("<td><b><small>Refresh: " + refreshToDo + " seconds</b></small></td>");
            out.println ("<td width=150>&nbsp;</td>");
            out.println ("<td><small>Points: " + numPoints + "</b></small></td>");
            out.println ("<td width=150>&nbsp;</td>");
            // Parameters are URL-encoded in the response's character encoding, and the whole URL
            // is then HTML-escaped for the href attribute; a null value becomes the text null.
            String enc = res.getCharacterEncoding ();
    		out.println ("<td><a href=\"" + escapeHtml (res.encodeURL ("RealTimeSelectGraph?Host=" + encodeParam (hostToDo, enc) +
                                                         "&HostPort=" + PortIn +
    		                                             "&HostName=" + encodeParam (hostName, enc) +
                                                         "&Company=" + encodeParam (company, enc) +
                                                         "&ReportType=Application" +
                                                         "&Access=" + encodeParam (Access, enc) +
                                                         "&Resource=" + encodeParam (resourceToDo, enc))) +
                         "\"><small>Refresh</small></a></td></tr></table></center>");

            String Logo = GFunctions.getLogo ("4.0.SelectedRspTime", resourceToDo, session);

    		out.println (Logo);

    		// create the graph of response time

    		String DefaultHeight = "300";
    		String DefaultWidth = "700";
    		String DefaultType = "Area";
    		String DefaultBarFormat = "No";
        	String [] SeriesNames = new String [1];

    		SeriesNames [0] = "Response Time";

    		// k is the number of points handed to the graph: the history size capped at numPoints.
    		// It uses the already incremented count, so after point 3 is stored, k is 3.
    		if (intRTCount > numPoints) {
    		    k = numPoints;
    		} else {
    	        k = intRTCount - 1;
    		}

    		StringBuffer Page1;

    		Page1 = GFunctions.getMultSeriesGraph ("4.0.SelectedRspTime", k, RTLegend,
    		                                       "Response Time for " + resourceToDo,
                                                   "Response Time", SeriesNames, RTOut, session,
    		                                       DefaultType, DefaultHeight, DefaultWidth, DefaultBarFormat, 1);
            out.println ("<center><br>" + Page1 + "</center>");
            out.println ("<center><br><table cellspacing=0 cellpadding=3 border=2>");
            out.println ("<th align=" + '"' + "center" + '"' + "><small>Address</small></th>");
            out.println ("<th align=" + '"' + "center" + '"' + "><small>Avg RT</small></th><th align=" + '"' + "center" + '"' + "><small>Time</small></th>");
        }
        out.println (page);
        out.println ("</center></BODY></HTML>");
        out.close ();
    }

    /**
     * String.valueOf turns null into the text null before encoding; an unknown enc throws
     * UnsupportedEncodingException, which is an IOException.
     */
    private static String encodeParam (String value, String enc) throws IOException {
        return URLEncoder.encode (String.valueOf (value), enc);
    }

    /**
     * Replaces the five characters that matter in HTML text and attributes with entities, so a"b
     * becomes a&quot;b; null comes out as the text null.
     */
    private static String escapeHtml (String value) {
        String s = String.valueOf (value);
        StringBuffer b = new StringBuffer (s.length () + 16);
        for (int i = 0; i < s.length (); i++) {
            char c = s.charAt (i);
            switch (c) {
                case '&': b.append ("&amp;"); break;
                case '<': b.append ("&lt;"); break;
                case '>': b.append ("&gt;"); break;
                case '"': b.append ("&quot;"); break;
                case '\'': b.append ("&#39;"); break;
                default: b.append (c);
            }
        }
        return b.toString ();
    }
}
