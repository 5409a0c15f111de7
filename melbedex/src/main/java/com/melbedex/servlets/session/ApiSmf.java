/*
 * Builds the HTML page where a user sets filters for an API log query. doGet reads the connection
 * parameters from the request and writes the shared session menu. It then checks the user id
 * against the given host and port. On any error it prints the formatted messages; otherwise it
 * prints a form that posts to the company's DoApiLog servlet, with the connection values in hidden
 * fields. escapeHtml quotes every echoed value placed in an attribute.
 */
package com.melbedex.servlets.session;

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

/**
 * Under SingleThreadModel the container never runs two requests through one instance at the same
 * time.
 */
public class ApiSmf extends HttpServlet implements SingleThreadModel {

     public void doPost (HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {
        // POST is answered exactly like GET, so either method reaches the same page.
        doGet (req, res);
    }
    
    public void doGet (HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {
        String title = "API SMF Log";
        res.setContentType ("text/html");
        PrintWriter out = res.getWriter();

        // gather parameters from our previous query string
        String company = null;
        String hostName = null;
        String HostIn = null;
        String PortIn = null;
        // Access defaults to "0" when the parameter is absent, and that value goes to the menu and
        // to the hidden field.
        String Access = "0";
        // The default port of 5050 only feeds the user-id check, because PortIn stays null when
        // HostPort is missing.
        short PortToDo = 5050; 
        // Two error slots are filled by the CErrors helpers and later passed to formatErrors as a
        // pair.
        String[] Errors = new String[2];
        boolean gotError = false;
        
        // retrieve the query string name - value pairs
        Enumeration values = req.getParameterNames();
        while (values.hasMoreElements()) {
            String name = (String) values.nextElement();
            // Names must match exactly, including case. Unknown names are ignored, and only the
            // first value of a repeated parameter is kept.
            if (name.compareTo("HostName") == 0)
                hostName = req.getParameterValues(name)[0];
            else if (name.compareTo("Company") == 0)
                company = req.getParameterValues(name)[0];
            else if (name.compareTo("Access") == 0)
                Access = req.getParameterValues(name)[0];
            else if (name.compareTo("Host") == 0)
                HostIn = req.getParameterValues(name)[0];
            else if (name.compareTo("HostPort") == 0) {
                PortIn = req.getParameterValues(name)[0];
                try {
                    // parseShort accepts only -32768 to 32767. For example, "8080" parses, but
                    // "40000" or "abc" throws and marks an error.
                    PortToDo = Short.parseShort(PortIn);
                }
                catch (NumberFormatException e) {
                    // Setting the flag here also skips the user-id check below.
                    gotError = true;
                    CErrors.invalidPortNumber(Errors);
                }
            } 
        }
        out.println("<HTML><HEAD><TITLE>");
        out.println(title + "</TITLE>");
        out.println("<BODY>");
        // Now send back the menu
        StringBuffer menu = new StringBuffer(500);
        // The menu is written before any error handling, so it appears on error pages too.
        Menu.setupSession(HostIn,hostName,PortIn,"APIFilter.htm","ApiSmf","APISMFLog",title,Access,company,res,menu);
        // move menu into out
        out.println(menu);
        // The buffer is emptied and dropped once it has been written out.
        menu.setLength(0);
        menu = null;
        // begin html 
        HttpSession session = req.getSession(true);
        StringBuffer page = new StringBuffer();
        // The user-id check runs only when the port parsed. It receives the same Errors array, and
        // its boolean result becomes the error flag.
        if (!gotError) {
           // make sure we have a valid user id
           gotError = CFunctions.gotUserIdNew(HostIn,PortToDo,session,Errors,req);
        }   
        // When this branch prints errors, the form below is skipped, so the page shows either
        // errors or the form, never both.
        if (gotError) {
           page = CErrors.formatErrors(Errors[0],Errors[1]);
           out.println(page);
        }
        if (!gotError) {
            // Slashes and backslashes in the company are percent-encoded so it stays one path
            // segment, and a null company becomes "null". For example, "a/b" gives
            // "/a%2Fb/servlet/DoApiLog". encodeURL may add the session id, and the form submits
            // only if completeDateConfirm returns true.
            out.println("<form name=graph action=\""+ escapeHtml(res.encodeURL("/"+String.valueOf(company).replace("/", "%2F").replace("\\", "%5C")+"/servlet/DoApiLog")) + "\" method=POST onsubmit=\"return completeDateConfirm()\">");
            out.println("<center><table width=70%><tr><td>");
            out.println("<font size=2>You may filter the API data using the following variables.  You ");
            out.println("may leave all fields empty to get the most recent entries.  ");
            out.println("Up to 6,000 entries meeting the selection criteria may be shown.</font>");
            out.println("</td></tr></table></center>");
            // The hidden fields resend the connection values with the filters. Missing values are
            // written as "null".
            out.println("<INPUT TYPE=Hidden Name=Host VALUE=\"" + escapeHtml(HostIn) + "\">");
            out.println("<INPUT TYPE=Hidden Name=HostPort VALUE=\"" + escapeHtml(PortIn) + "\">");
            out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\"" + escapeHtml(hostName) + "\">");
            out.println("<INPUT TYPE=Hidden Name=Access VALUE=\"" + escapeHtml(Access) + "\">");
            out.println("<INPUT TYPE=Hidden Name=Company VALUE=\"" + escapeHtml(company) + "\">");
            out.println("<center><table border=0><tr>");
            out.println("<td width=80><font size=2>Start Date:</td>");
            out.println("<td width=20><input type=text size=16 name=StartDate></td>");
            out.println("<td width=110><font size=2>mm/dd/yyyy</font></td>");
            out.println("<td width=80><font size=2>Start Time:</td>");
            out.println("<td width=20><input type=text size=16 name=StartTime></td>");
            out.println("<td width=100><font size=2>hh:mm:ss</font></td></tr><tr>");
            out.println("<td width=80><font size=2>End Date:</td>");
            out.println("<td width=20><input type=text size=16 name=EndDate></td>");
            out.println("<td width=110><font size=2>mm/dd/yyyy</font></td>");
            out.println("<td width=80><font size=2>End Time:</td>");
            out.println("<td width=20><input type=text size=16 name=EndTime></td>");
            out.println("<td width=100><font size=2>hh:mm:ss</font></td></tr><tr>");
            out.println("<td width=80><font size=2>Address:</td>");
            out.println("<td width=80><input type=text size=16 name=Address></td>");
            out.println("<td width=110><font size=2>n.n.n.n</font></td>");
            out.println("<td width=80><font size=2>Job Name:</td>");
            out.println("<td width=20><input type=text size=11 name=JobName></td>");
            out.println("<td width=120><font size=2>1-8 Characters</font></td></tr><tr>");
            out.println("<td width=80><font size=2>Foreign Port:</td>");
            out.println("<td width=20><input type=text size=6 name=ForeignPort></td></tr>");
            out.println("</tr></table></center><br>");
            out.println("<BR><font size=2>Note: If any date/time fields are entered, then all date/time fields must be entered.</font><br><br>");
            out.println("<INPUT TYPE=\"submit\" Value=\"Get Log\">");
            out.println("</form>");
        }
        out.println("</body></html>");
        // Closing the writer ends the response.
        out.close();
    }

    // escape a value for use inside a quoted HTML attribute; null is written as "null"
    private static String escapeHtml(String value) {
        // String.valueOf turns null into "null" instead of throwing.
        String s = String.valueOf(value);
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                // Each character is replaced once in a single pass, so nothing is escaped twice.
                // For example, a"& becomes a&quot;&amp;.
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
