/*
 * Renders an HTML status table of the resources a host reports as monitored. doGet reads Host,
 * HostPort, HostName and Company from the request and checks the session through
 * CFunctions.gotUserIdNew. It then fills four parallel arrays with GetMonitored.getList and turns
 * each filled index into one table row. Any failure from port parsing, the session check or an
 * empty list is carried in the two-slot errors array and the gotError flag, and is printed after
 * the master menu in place of the table. doPost hands the request to doGet, so both methods
 * produce the same page.
 */
package com.melbedex.servlets.master;

import com.melbedex.services.protocol.GetMonitored;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

// Review Monitor Servlet
// this servlet presents details on what is being monitored  by the host
public class ReviewMonitor extends HttpServlet implements SingleThreadModel {

    public void doPost (HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {

            doGet(req, res);

        }


    public void  doGet (HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {

            String          title           = "Review Monitoring Status";
            // Default port, kept when the request has no HostPort parameter; an unparsable
            // HostPort also leaves it unchanged but sets the error flag.
            short           portNumber      = 5050;
            int             serverCount     = 0;
            String          company         = null;
            String          hostToDo        = null;
            String          hostName        = null;
            String          portText        = null;
            // Slot 0 holds an error heading and slot 1 its detail text; both are filled by CErrors
            // helpers or by the empty-list branch and then handed to CErrors.formatErrors.
            String []       errors          = new String[2];
            String []       serverNames     = null;
            String []       serverAddresses = null;
            String []       thresholds      = null;
            String []       availability    = null;
            StringBuffer    page            = null;
            PrintWriter     out             = null;
            boolean         gotError        = false;

            // get parameters

            for (Enumeration e = req.getParameterNames(); e.hasMoreElements(); ) {
                String name = (String)e.nextElement();

                if (name.compareTo("HostName") == 0) {
                    hostName = req.getParameterValues(name)[0];
                }
                else if (name.compareTo("Company") == 0){
                    company = req.getParameterValues(name)[0];
                }
                else if (name.compareTo("Host") == 0) {
                    hostToDo = req.getParameterValues(name)[0];
                }
                else if (name.compareTo("HostPort") == 0) {
                        portText = req.getParameterValues(name)[0];
                    try {
                        // Short.parseShort accepts only -32768 to 32767, so a port such as 50000
                        // fails here and takes the invalid-port path.
                        portNumber = Short.parseShort(portText);
                    }
                    catch (NumberFormatException nfe) {
                        CErrors.invalidPortNumber(errors);
                        gotError = true;
                    }
                }
            }

            res.setContentType("text/html");
            out = res.getWriter();
            page = new StringBuffer();

               // check that the user has connected to the server

               HttpSession session = req.getSession(true);

               // The session check is skipped once the port has failed, so errors keeps the port
               // message instead of being overwritten.
               if ( !gotError ) {
                    gotError = CFunctions.gotUserIdNew(hostToDo, portNumber, session, errors, req);
               }



               if ( !gotError ) {

                   // getList is handed arrays of 1200 slots and returns how many rows it filled;
                   // only indexes below serverCount are read afterwards.
                   serverNames      = new String[1200];  // presume maximum number of servers
                   serverAddresses  = new String[1200];
                   thresholds       = new String[1200];
                   availability     = new String[1200];

                   serverCount      = GetMonitored.getList(hostToDo, portNumber, serverNames, serverAddresses, thresholds, availability);

                   // Rows are buffered in page rather than printed, because the table header is
                   // written after the menu and only when at least one row exists.
                   for (int r = 0; r < serverCount; r++) {

                          String perfAlert = "off";
                          String availAlert = "off";

                          page.append("<tr><td align=right><font size=2>" + serverAddresses[r] + "</td>");
                          page.append("<td align=right><font size=2>" + serverNames[r] + "</td>");

                          perfAlert = "off";
                          // Any value other than the exact string "0" switches alerting on: a
                          // threshold of "250" gives "on", "0" gives "off", and the raw threshold
                          // still appears in its own column.
                          if (thresholds[r].compareTo("0") != 0) {
                              perfAlert = "on";
                          }

                          availAlert = "off";
                          if (availability[r].compareTo("0") != 0) {
                              availAlert = "on";
                          }

                          page.append("<td align=right><font size=2>" + perfAlert +  "</td>");
                          page.append("<td align=right><font size=2>" + thresholds[r] + "</td>");

                          page.append("<td align=right><font size=2>" + availAlert + "</td>");
                          page.append("</tr>");

                   }

                   // An empty list is turned into an error so the user sees an explanation instead
                   // of an empty table.
                   if (serverCount == 0) {
                       errors[0] = "No resources being monitored";
                       errors[1] = "No resources were found monitored by this host.  " +
                                   "You may want to start monitoring by using the Master functions.  " +
                                   "If resources are indeed being monitored by this host, there may be a " +
                                   "communications or other problem accessing the host or host files.";

                       gotError = true;
                   }
                   else {
                       // Only the closing table tag is appended to the buffered rows; the opening
                       // tag is printed with the header in the close page section.
                       page.append("</table>");
                   }



            }

            // create page
            // ------------

            out.println("<HTML><HEAD><TITLE>");
            out.println(title);
            out.println("</TITLE></HEAD><BODY>");

            // setup the menu section

            StringBuffer menu = new StringBuffer(500);
            // The menu is built into the buffer, printed and cleared on every request, including
            // error cases, using whatever parameters arrived, which may be null.
            Menu.setupMaster(hostToDo, hostName, portText, "ViewMonitor.htm", "ReviewMonitor", "ReviewMonitoring", title, company, res, menu);
            out.println(menu);
            menu.setLength(0);
            menu = null;

            // add errors to page

            if ( gotError ) {
                // On error the buffered rows are replaced by the formatted error text; serverCount
                // is zero in every error case here, so the table section below is skipped.
                page = CErrors.formatErrors(errors[0], errors[1]);
                out.println(page);
            }


            // close page

            if (serverCount > 0) {
                // The header and buffered rows are printed only when getList returned rows, which
                // also means no error was recorded.
                out.println("<br><b><center>These are the resources currently being monitored.<b></center>");
                out.println("<br><center><table border=2>");
                out.println("<th><font size=2>Address</th><th><font size=2>Name</th>");
                out.println("<th><font size=2>Performance Alerting</th>");
                out.println("<th><font size=2>Response Time Threshold</th>");
                out.println("<th><font size=2>Availability Alerting</th>");
                out.println(page);
            }

            out.println("</BODY></HTML>");
            // Closing the writer ends the response, so nothing can be written after this point.
            out.close();


    }
}
