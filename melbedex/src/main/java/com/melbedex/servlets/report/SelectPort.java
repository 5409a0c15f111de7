/*
 * Serves a page with two forms under the Company path. One sends a typed port to
 * ConnectExpertDetails and the other a typed address to ClientDetails, each carrying Host,
 * HostPort, HostName, Access and Company as hidden fields. doGet reads these parameters, writes
 * the menu, then checks the user with CFunctions.gotUserIdNew. On any error it prints
 * CErrors.formatErrors in place of the forms. The page also links to ConnectExpert for a view of
 * all sessions.
 */
package com.melbedex.servlets.report;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;

import java.io.IOException;
import java.io.PrintWriter;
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
 * SelectPort - allows the user to select a port or to go to a client
 *              address report.
 *
 */

public class SelectPort extends HttpServlet implements SingleThreadModel {

    public void doPost ( HttpServletRequest req, HttpServletResponse res )
                          throws ServletException,
                                 IOException {
        // Simply do what we would do for a GET request

        doGet (req, res);
    } // end of doPost

    /**
     * Menu output comes before the user check, so the navigation appears even on the error page.
     */
    public void doGet ( HttpServletRequest req,
                        HttpServletResponse res )
                          throws ServletException, IOException {
        String title = "Select Port or Address";
        boolean gotError = false;
        String [] Errors = new String [2];

        res.setContentType ("text/html");

        PrintWriter out = res.getWriter ();

        String hostName = null;
        String HostIn = null;
        String PortIn = null;
        String company = null;
        // Used only for the user check; the hidden fields carry the raw PortIn text instead.
        short PortToDo = 5050;
        String Access = "0";
        Enumeration values = req.getParameterNames ();

        // The first value of a repeated name wins, and names not tested below are ignored.
        while (values.hasMoreElements ()) {
            String name = (String) values.nextElement ();

            // if this is the host parm, set the host

            if (name.compareTo ("Host") == 0) {
                HostIn = req.getParameterValues (name)[0];
            } else {
                if (name.compareTo ("Company") == 0) {
                    company = req.getParameterValues (name)[0];
                } else {
                    if (name.compareTo ("HostName") == 0) {
                        hostName = req.getParameterValues (name)[0];
                    } else {
                        if (name.compareTo ("Access") == 0) {
                            Access = req.getParameterValues (name)[0];
                        } else {
                            if (name.compareTo ("HostPort") == 0) {
                                PortIn = req.getParameterValues (name)[0];
                                try {
                                    // A non-numeric value or one outside -32768 to 32767 marks the
                                    // port invalid and skips the user check.
                                    PortToDo = Short.parseShort (PortIn);
                                } catch (NumberFormatException e) {
                                    CErrors.invalidPortNumber (Errors);
                                    gotError = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        // build the page

        out.println ("<HTML><HEAD><TITLE>");
        out.println (title + "</TITLE><BODY>");

        StringBuffer menu = new StringBuffer (500);

         Menu.setupReports (HostIn, hostName, PortIn, "portwatch.htm", "SelectPort", "PortAddressDetails",
                           "Select Port / Address", false, false, false , Access, company, res, menu);

        out.println (menu);

        menu.setLength (0);
        menu = null;

        // Created if absent before gotUserIdNew receives it.
        HttpSession session = req.getSession (true);
        StringBuffer page = new StringBuffer ();

       	// get the userid for the host

        if (!gotError) {
            gotError = CFunctions.gotUserIdNew (HostIn, PortToDo, session, Errors, req);
        }

        // Exactly one of the error block or the forms is printed, since both tests read the same
        // gotError.
        if ( gotError ) {
            page = CErrors.formatErrors (Errors[0], Errors[1]);
            out.println (page);
        }

        if (!gotError) {
            // Company is the first path segment of the action, so a Company of x submits to
            // /x/servlet/ConnectExpertDetails.
            out.println ("<center><form action=\"" + escapeHtml (res.encodeURL ("/" + company + "/servlet/ConnectExpertDetails")) + "\" method=GET>");
            out.println ("<INPUT TYPE=Hidden Name=Host VALUE=\"" + escapeHtml (HostIn) + "\">");
            out.println ("<INPUT TYPE=Hidden Name=HostPort VALUE=\"" + escapeHtml (PortIn) + "\">");
    		out.println ("<INPUT TYPE=Hidden Name=HostName VALUE=\"" + escapeHtml (hostName) + "\">");
            out.println ("<INPUT TYPE=Hidden Name=Access VALUE=\"" + escapeHtml (Access) + "\">");
            out.println ("<INPUT TYPE=Hidden Name=Company VALUE=\"" + escapeHtml (company) + "\">");
            out.println ("<table cellspacing=7 cellpadding=0 border=0><tr><td colspan=3>");
            // The link's values are joined into the query as they are, and the whole URL is then
            // HTML-escaped so it can sit inside the href quotes.
            out.println ("<small>You may enter either a port number or an IP address to obtain in depth data about sessions or characteristics.<br>To obtain data about all active sessions as well as listeners, you may wish to view " +
                         " the <a href=\"" + escapeHtml (res.encodeURL ("ConnectExpert?Host=" + HostIn + "&HostPort=" + PortIn + "&HostName=" + hostName + "&Access=" + Access + "&Company=" + company)) +
                         "\">Connect Expert</a> function.</small><br>");
            out.println ("</td></tr>");
            out.println ("<tr><td colspan=3>&nbsp;</td></tr>");
            out.println ("<tr><td><small><b>Port: </b></small></td>");
            // The typed port is submitted under the name PortToDo alongside the hidden fields.
            out.println ("<td><small><input type=text size=6 name=PortToDo></small></td>");
            out.println ("<td width=280><input type=\"image\"");
            out.println (" SRC=/images/submit.jpg border=\"0\"></td></tr>");
            out.println ("</form>");
            out.println ("<tr><td colspan=3><hr size=4></td></tr>");
            out.println ("<tr><td colspan=3>&nbsp;</td></tr>");
            // The hidden fields are repeated because a form submits only its own inputs.
            out.println ("<form action=\"" + escapeHtml (res.encodeURL ("/" + company + "/servlet/ClientDetails")) + "\" method=GET>");
            out.println ("<INPUT TYPE=Hidden Name=Host VALUE=\"" + escapeHtml (HostIn) + "\">");
            out.println ("<INPUT TYPE=Hidden Name=HostPort VALUE=\"" + escapeHtml (PortIn) + "\">");
    		out.println ("<INPUT TYPE=Hidden Name=HostName VALUE=\"" + escapeHtml (hostName) + "\">");
            out.println ("<INPUT TYPE=Hidden Name=Access VALUE=\"" + escapeHtml (Access) + "\">");
            out.println ("<INPUT TYPE=Hidden Name=Company VALUE=\"" + escapeHtml (company) + "\">");
            out.println ("<tr><td width=80><small><b>Address: </b></small></td>");
            out.println ("<td><small><input type=text size=16 name=Address>&nbsp;&nbsp;&nbsp;n.n.n.n</small></td>");
            out.println ("<td width=280><input type=\"image\"");
            out.println (" SRC=/images/submit.jpg border=\"0\"></td>");
            out.println ("</tr></table>");
            out.println ("</form></center>");
        }
        out.println ("</body></html>");
        out.close ();
    }

    /**
     * The same five characters are turned into entities as in the report servlet, and null prints
     * as the text null.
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
