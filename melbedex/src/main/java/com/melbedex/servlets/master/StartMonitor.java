/*
 * Builds a form listing the host's resources that are not yet monitored, so the user can tick them
 * and post them to DoStartMonitor. doGet reads the host parameters and asks
 * Command_6.getAvailableResources for every configured resource. It passes the resulting arrays to
 * Command_f.getUnMonitoredResources and chooses between the form, an all-monitored error and a
 * protocol error page. writePage renders the chosen outcome under the master menu and closes the
 * writer, so each path through doGet calls it exactly once. htmlEscape guards the request-derived
 * values placed into the form's markup.
 */
package com.melbedex.servlets.master;

import com.melbedex.services.protocol.Command_6;
import com.melbedex.services.protocol.Command_f;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

// Start Monitor Servlet
// this servlet presents the user with options to start monitoring on defined resources
// Only resources not being monitored will be presented
// if selected the servlet will be called upon to start monitor for the selected host

public class StartMonitor extends HttpServlet implements SingleThreadModel {

      public void doPost (HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {

            doGet(req, res);

      }


      public void  doGet (HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {

            String          company         = null;
            String          hostToDo        = null;
            String          hostName        = null;
            String          portText        = null;
            // Default port used when no HostPort parameter is sent.
            short           portNumber      = 5050;
            // Holds an error heading and its detail, filled by CErrors helpers and formatted just
            // before writePage in the final error branch of doGet.
            String []       errors          = new String[2];
            PrintWriter     out             = null;
            boolean         gotError        = false;

            // get parameters

            for (Enumeration e = req.getParameterNames(); e.hasMoreElements(); ) {

                // Names are compared exactly; only the first value of each matching parameter is
                // kept.
                String name = (String)e.nextElement();

                if (name.compareTo("Host") == 0) {
                    hostToDo = req.getParameterValues(name)[0];
                }

                else if (name.compareTo("HostName") == 0) {
                    hostName = req.getParameterValues(name)[0];
                }

                else if (name.compareTo("Company") == 0){
                    company = req.getParameterValues(name)[0];
                }

                else if (name.compareTo("HostPort") == 0) {
                    portText = req.getParameterValues(name)[0];
                    try {
                         // Non-numeric text or a value outside -32768 to 32767 fails here and
                         // skips all host calls below.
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
            // Reused only as the error page, holding either CErrors.getPage or
            // CErrors.formatErrors output; it is never filled when the form is shown.
            StringBuffer page = new StringBuffer(500);

              if ( !gotError ) {

                    // get all resources configured on host

                    CErrors errorObj    = null;
                    int noEntries       = 0;
                    int totalResources  = 0;
                    int monitoredResources = 0;

                        Vector serverAddrVec = new Vector();     // currently available server addresses
                        Vector serverNameVec = new Vector();     // currently available server names
                        Vector bytesSentVec = new Vector();
                        // Two-slot output from getAvailableResources, passed to CErrors.getPage as
                        // a text value and a short when no resources come back.
                        short [] infoArr = new short[2];
                        Object [] serverAddrArr = null;
                        Object [] serverNameArr = null;

                        // Fills the address and name vectors in parallel and returns the entry
                        // count; zero or a negative count sends the request to the CErrors.getPage
                        // branch.
                        noEntries = Command_6.getAvailableResources(hostToDo, portNumber, serverAddrVec, serverNameVec,
                                                                    bytesSentVec, infoArr);


                        if (noEntries > 0) { // all is well

                              // process unmonitored results

                              serverAddrArr = serverAddrVec.toArray();
                              serverNameArr = serverNameVec.toArray();
                              totalResources = serverAddrArr.length;

                              // The returned count is taken as the number already monitored and
                              // compared with totalResources; writePage skips null address
                              // entries, so only non-null ones become checkboxes.
                              noEntries = Command_f.getUnMonitoredResources(hostToDo, portNumber, serverAddrArr, serverNameArr);

                              if (noEntries > 0) {  // some resources are monitored

                                   monitoredResources = noEntries;
                                   // For example, 5 configured and 5 monitored raises the
                                   // all-monitored error instead of an empty form, while 5
                                   // configured and 2 monitored shows the form.
                                   if (monitoredResources == totalResources) { // all resources monitored
                                        CErrors.allResourcesMonitored(errors);
                                        gotError = true;
                                   }
                                   else {
                                        writePage(serverAddrArr, serverNameArr, null, out, company,  hostToDo, hostName, portText, res);
                                   }


                              }

                              else {  // all resources are unmonitored
                                    writePage(serverAddrArr, serverNameArr, null, out, company, hostToDo, hostName, portText, res);
                              }



                        }

                        else {

                             errorObj = new CErrors();
                             // The failing count, infoArr[0] as text and infoArr[1] as a short
                             // build a message tied to this servlet's name.
                             page = errorObj.getPage(noEntries, "StartMonitor", String.valueOf(infoArr[0]), infoArr[1]);
                             writePage(null, null, page, out,  company, hostToDo, hostName, portText, res);
                        }

                   // clearup objects

                   infoArr = null;
                   CFunctions.cleanUpVector(bytesSentVec);

              }

            // Covers both the port error and the all-monitored case; neither of those paths has
            // called writePage yet.
            if (gotError) {
                page = CErrors.formatErrors(errors[0], errors[1]);
                writePage(null, null, page, out, company, hostToDo, hostName, portText, res);
            }

            // clear up remaining objects

            CFunctions.cleanUpArr(errors);
            company = null;
            hostToDo = null;
            hostName = null;
            portText = null;

    }

    /**
     * Writes the whole response: page head, master menu, then the resource form when errorPage is
     * null or the error text otherwise, and finally closes out. When errorPage is null both arrays
     * must be non-null and aligned by index, because the loop reads serverNameArr at each index
     * where serverAddrArr is non-null.
     */
    public void writePage(Object [] serverAddrArr, Object [] serverNameArr, StringBuffer errorPage,
                          PrintWriter out, String company, String hostToDo, String hostName, String portText,
                          HttpServletResponse res) {

                          String title = "Select Resource";

                        // setup title
                        if (serverAddrArr != null) {
                             // The title uses the array length: two or more entries give "Select
                             // Resources to Start Monitoring", while one entry or a null array
                             // gives "Select Resource to Start Monitoring".
                             if (serverAddrArr.length > 1) {
                                title = title + "s";
                             }
                        }

                          title = title + " to Start Monitoring";

                          // create page
                          // ------------
                          out.println("<html><head><title>");
                          out.println(title);
                          out.println("</title></head><body>");

                          // setup the menu section

                          StringBuffer menu = new StringBuffer(500);
                          // The menu is written the same way for the form and for error pages.
                          Menu.setupMaster(hostToDo, hostName, portText, "StartMonitor.htm", "StartMonitor", "StartMonitoring", title, company, res, menu);
                          out.println(menu);
                          menu.setLength(0);
                          menu = null;

                          // create form or add errors to page

                          if ( errorPage == null) {

                                out.println("<center><br><table cellspacing=0 cellpadding=0 border=0><tr>");

                                // The form posts to DoStartMonitor under a path built from Company
                                // and repeats the host parameters as hidden fields, so the next
                                // servlet gets the same context; each value is escaped because it
                                // comes straight from the request.
                                out.println("<form action=\"/" + htmlEscape(company) + "/servlet/DoStartMonitor\" method=POST>");
                                out.println("<INPUT TYPE=Hidden Name=Host VALUE=\"" + htmlEscape(hostToDo) + "\">");
                                out.println("<INPUT TYPE=Hidden Name=HostPort VALUE=\"" + htmlEscape(portText) + "\">");
                                out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\"" + htmlEscape(hostName) + "\">");
                                out.println("<INPUT TYPE=Hidden Name=Company VALUE=\"" + htmlEscape(company) + "\">");

                                // instructions/submit button

                                out.print("<td width=100 valign=\"top\"><table cellspacing=0 cellpadding=0 border=0><tr>");

                                out.println("<td width=>You may select one or more of the following resources on <b>Host: " +
                                    htmlEscape(hostName) +  " " + htmlEscape(hostToDo) + "</b> to start monitoring for response time data.  These " +
                                    "resources will be automatically monitored by the host monitor. " +
                                    "One or more packet sizes will be sent at each test interval.</tr>");

                                out.println("<tr><td><input type=\"submit\" Value=\"Start Monitoring\"></td></tr></table></td>");

                                // spacer

                                out.print("<td width=50>&nbsp;</td>");

                                // resources

                                String currentResource = null;

                                out.println("<td valign=\"top\"><table cellspacing=0 cellpadding=3 border=2>");
                                out.print("<caption align=\"center\"><small><b>UnMonitored Resource");

                                if (serverAddrArr.length > 1) {
                                    out.print("s");
                                }

                                out.println("</b></small></caption>");

                                // Each non-null address yields one row whose checkbox is named
                                // Resources with the address as its value, so the post carries one
                                // Resources value per ticked row.
                                for (int i=0; i<serverAddrArr.length; i++) {

                                    if (serverAddrArr[i] != null) {

                                        currentResource = serverAddrArr[i].toString();
                                        out.println("<tr>");
                                        out.println("<td><input type=\"checkbox\" name=\"Resources\" value=\"" + htmlEscape(currentResource) + "\"></td>");
                                        out.println("<td><small>" + htmlEscape(serverNameArr[i].toString()) + "</small></td>");
                                        out.println("<td><small>" + htmlEscape(currentResource) + "</small></td>");
                                        out.println("</tr>");

                                    }
                                }

                                out.println("</table></td>");

                                // end table
                                out.println("</tr></table>");

                      }
                      else {
                            // The error buffer is printed and then emptied, since it belongs to
                            // this request only.
                            out.println(errorPage.toString());
                            errorPage.setLength(0);
                            errorPage = null;
                      }

                      out.println("</body></html>");
                      // Closing out ends the response, which is why writePage is the last output
                      // step in every doGet path.
                      out.close();

                      CFunctions.cleanUpArr(serverAddrArr);
                      CFunctions.cleanUpArr(serverNameArr);

     }

    /**
     * Replaces the five HTML-special characters with entities and returns null for null; for
     * example a"b<c becomes a&quot;b&lt;c, which can sit inside a double-quoted attribute value.
     */
    private static String htmlEscape(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer buf = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&':  buf.append("&amp;");  break;
                case '<':  buf.append("&lt;");   break;
                case '>':  buf.append("&gt;");   break;
                case '"':  buf.append("&quot;"); break;
                case '\'': buf.append("&#39;");  break;
                default:   buf.append(c);
            }
        }
        return buf.toString();
    }


}
