/*
 * Presents the master menu page: a table of links to the monitoring, user ID, view, alert and
 * configuration servlets, each carrying the current host context. doGet reads Host, HostPort,
 * HostName and Company, prints the page head and the master menu, then validates the port and the
 * session through CFunctions.gotUserIdNew. On failure it prints the formatted error and no links.
 * Otherwise it builds one URL-encoded query string with urlParam and appends it to every link
 * target, passing each target through res.encodeURL. doPost hands the request to doGet.
 */
package com.melbedex.servlets.master;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

// Select Master Servlet
// this servlet presents the user with the master options: monitoring,
// user ids, views, alerts and configuration.

public class SelectMaster extends HttpServlet implements SingleThreadModel {

    public void doPost (HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {

            doGet(req, res);

    }


    public void doGet (HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {

            String          title           = "Master";
            PrintWriter     out             = null;
            String          company         = null;
            String          hostIn    = null;
            String          hostName        = null;
            String          portText        = null;
            // Default port kept when no HostPort arrives; it is the value gotUserIdNew receives in
            // that case.
            short           portNumber      = 5050;
            boolean         gotError        = false;
            // Two slots, a heading and a detail message, filled by CErrors.invalidPortNumber or by
            // gotUserIdNew and printed through CErrors.formatErrors.
            String []       errors          = new String[2];

            // Set content type of response

            res.setContentType("text/html");
            out = res.getWriter();

            // Names are matched exactly and case-sensitively; only the first value of each
            // parameter is kept and other parameters are ignored.
            for (Enumeration e = req.getParameterNames(); e.hasMoreElements(); ) {
                String name = (String)e.nextElement();

                if (name.compareTo("Host") == 0) {
                    hostIn = req.getParameterValues(name)[0];
                }
                else if (name.compareTo("Company") == 0){
                    company = req.getParameterValues(name)[0];
                }
                else if (name.compareTo("HostName") == 0) {
                    hostName = req.getParameterValues(name)[0];
                }
                else if (name.compareTo("HostPort") == 0) {
                    portText = req.getParameterValues(name)[0];
                    try {
                        // A value with non-digits or outside -32768 to 32767, for example "70000",
                        // throws here and marks the request as failed.
                        portNumber = Short.parseShort(portText);
                    }
                    catch (NumberFormatException nfe) {
                        CErrors.invalidPortNumber(errors);
                        gotError = true;
                    }
                }
            }

            // create page

            out.println("<HTML><HEAD><TITLE>");
            out.println(title + "</TITLE><BODY>");

            // setup the menu section

            StringBuffer menu = new StringBuffer(500);
            // The menu is written before the session check, so it appears even when the page ends
            // with an error.
            Menu.setupMaster(hostIn, hostName, portText, "Master.htm", "SelectMaster", "Master", title, company, res, menu);
            out.println(menu);
            menu.setLength(0);
            menu = null;

            // check that the user has connected to the server

            HttpSession session     = req.getSession(true);      // get session
            StringBuffer page       = new StringBuffer();

            // The session check runs only when the port parsed, so a port error is not overwritten
            // by gotUserIdNew.
            if ( !gotError ) {
                 gotError = CFunctions.gotUserIdNew(hostIn, portNumber, session, errors, req);
            }

            // add errors to page

            if ( gotError ) {
                // This error block and the options block below are mutually exclusive, since both
                // are keyed on gotError.
                page = CErrors.formatErrors(errors[0], errors[1]);
                out.println(page);
            }

            // present the user with some options

            if( !gotError ) {

                out.println("<br><center><table cellspacing=0 cellpadding=0 border=0 width=592><tr>");

                // Monitor optoions

                out.println("<td valign=top>");
                out.println("<b>Monitor</b><br>");

                // One query string is built once and reused for every link, so each target servlet
                // receives the same host context; a null value becomes the literal text null, so
                // with no Company the query ends in Company=null.
                String hostQuery = "Host=" + urlParam(hostIn) + "&HostPort=" + urlParam(portText) +
                                   "&HostName=" + urlParam(hostName) + "&Company=" + urlParam(company);

                String nextServlet = "StartMonitor?" + hostQuery;

                // res.encodeURL may add the session ID to the link when cookies are not in use,
                // which keeps the session that gotUserIdNew checked.
                out.println("<a href=" + res.encodeURL(nextServlet) +"> Start Monitoring </A><br>");

                nextServlet = "StopMonitor?" + hostQuery;

                out.println("<a href=" + res.encodeURL(nextServlet) +"> Stop Monitoring </A><br>");

                nextServlet = "ReviewMonitor?" + hostQuery;

                out.println("<a href=" + res.encodeURL(nextServlet) +"> Review Monitoring Status </A><br><br>");

                out.println("<b>User ID</b><br>");

                nextServlet = "AddUser?" + hostQuery;

                out.println("<a href=" + res.encodeURL(nextServlet) +"> Add User ID </A><br>");

                nextServlet = "DeleteUser?" + hostQuery;

                out.println("<a href=" + res.encodeURL(nextServlet) +"> Delete User ID </A><br>");

                nextServlet = "ViewUser?" + hostQuery;

                out.println("<a href=" + res.encodeURL(nextServlet) +"> View User IDs </A>");

                out.println("</td>");

                out.println("<td width=30>&nbsp;</td>");

                // view optoions

                out.println("<td valign=top>");
                out.println("<b>View</b><br>");

                nextServlet = "ViewHosts?" + hostQuery;

                out.println("<a href=" + res.encodeURL(nextServlet) +"> View Host Definitions </A><br>");

                nextServlet = "ViewResources?" + hostQuery;

                out.println("<a href=" + res.encodeURL(nextServlet) +"> View Resource Definitions </A><br><br>");

                out.println("<b>Alert</b><br>");

                nextServlet = "PerformanceAlert?" + hostQuery;

                out.println("<a href=" + res.encodeURL(nextServlet) +"> Performance/Availability Alert</A>");

                out.println("</td>");

                out.println("<td width=50>&nbsp;</td>");

                // configure optoions

                out.println("<td valign=top>");
                out.println("<b>Configure</b><br>");

                // Adding hosts and adding resources share the AddMenu servlet and are told apart
                // only by the ReportType parameter.
                nextServlet = "AddMenu?" + hostQuery + "&ReportType=Host";

                out.println("<a href=" + res.encodeURL(nextServlet) +"> Add Host Definitions </A><br>");

                nextServlet = "DeleteHost?" + hostQuery;

                out.println("<a href=" + res.encodeURL(nextServlet) +"> Delete Host Definitions </A><br>");

                nextServlet = "AddMenu?" + hostQuery + "&ReportType=Resource";

                out.println("<a href=" + res.encodeURL(nextServlet) +"> Add Resource Definitions </A><br>");

                nextServlet = "DeleteResource?" + hostQuery;

                out.println("<a href=" + res.encodeURL(nextServlet) +"> Delete Resource Definitions </A>");
                out.println("</td></tr></table></center>");


            } // end if not gotError



            out.println("</body></html>");
            // Closing the writer completes the response.
            out.close();

    }

    /**
     * Returns the UTF-8 form encoding of a value, for example "a b&c" becomes "a+b%26c", or the
     * text null for a null value; UnsupportedEncodingException is only declared, since every Java
     * platform must support UTF-8.
     */
    private static String urlParam(String value) throws UnsupportedEncodingException {
        return (value == null) ? "null" : URLEncoder.encode(value, "UTF-8");
    }

}
