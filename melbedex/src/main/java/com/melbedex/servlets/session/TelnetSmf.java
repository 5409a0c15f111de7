/*
 * Shows the filter form for the Telnet SMF log. doGet, which doPost also uses, reads the Host,
 * HostPort, HostName, Access and Company parameters, writes the shared menu, and asks
 * CFunctions.gotUserIdNew to check the user for that host and port. On failure it prints the
 * formatted error in place of the form. The form POSTs to DoTelnetLog under a company path and
 * carries the connection parameters as hidden fields. It also adds date, time, address,
 * application, LU name, foreign port and client/server choices for the lookup.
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
 * SingleThreadModel asks the container to keep one request at a time in each instance.
 */
public class TelnetSmf extends HttpServlet
implements SingleThreadModel
{
   public void doPost(HttpServletRequest req, HttpServletResponse res)
   throws ServletException, IOException {
    // POST requests are answered exactly as GET requests.
    doGet( req, res);
   }
   public void doGet( HttpServletRequest req, HttpServletResponse res)  
   	throws ServletException, IOException {
    String title = "Telnet SMF Log";
    res.setContentType("text/html");
    PrintWriter out = res.getWriter();
    String                       company     = null;
     String                hostName   = null;
     String HostIn   = null;
     String PortIn   = null;
     String         Access = "0";
     String          name;
	   // The default of 5050 is used for the user lookup when no HostPort arrives, but PortIn
	   // itself stays null.
	   short           PortToDo = 5050;
	   // Errors holds the two message parts set by the CErrors helpers and later given to
	   // formatErrors.
	   String []        Errors   = new String[2];
	   boolean         gotError   = false;
     /*===========================================*/
     /*========== PROCESS THE REQUEST =========*/
     /*===========================================*/
     Enumeration values = req.getParameterNames();
     // Only the five known names are read, each from its first value; other parameters are
     // ignored.
     while (values.hasMoreElements()) {
           name = (String) values.nextElement();
           if (name.compareTo("HostName") == 0)
              hostName = (req.getParameterValues(name))[0];
           else if (name.compareTo("Company") == 0)
              company = (req.getParameterValues(name))[0];
           else if (name.compareTo("Host") == 0)
              HostIn = (req.getParameterValues(name))[0];
           else if (name.compareTo("Access") == 0)
              Access = (req.getParameterValues(name))[0];
           else if (name.compareTo("HostPort") == 0) {
              PortIn = (req.getParameterValues(name))[0];
              try {
                 // Values above 32767, such as "70000", or non-numeric text throw here and are
                 // reported as an invalid port.
                 PortToDo = Short.parseShort(PortIn);
              } catch(NumberFormatException e) {
                 CErrors.invalidPortNumber(Errors);
                 gotError = true;
              }
           }
     }
    out.println("<HTML><HEAD><TITLE>");
    out.println(title + "</TITLE>");
	out.println("<BODY>");
    StringBuffer menu = new StringBuffer(500);
    // The menu is written before any check, so it also heads the error page.
    Menu.setupSession(HostIn, hostName, PortIn,"TelnetFilter.htm",
              "TelnetSmf", "TelnetSMFLog", title,
              Access, company, res, menu);
    out.println(menu);
    menu.setLength(0);
    menu = null;
    // Get current session
    HttpSession session = req.getSession( true );
    StringBuffer page   = new StringBuffer();
    /*==========================*/
     	/* GET THE PASSWORD & USERID */
     	/*==========================*/
			if ( ! gotError )
					gotError = CFunctions.gotUserIdNew(HostIn, PortToDo, session, Errors, req );
			// gotError is true when either the port parse or gotUserIdNew reported a problem.
			if ( gotError) {
         page = CErrors.formatErrors(Errors[0], Errors[1]);
         out.println( page );
      }
      if ( ! gotError) {
         // Slashes and backslashes in company are percent-encoded so they stay inside one path
         // segment. For example, "a/b\c" becomes "a%2Fb%5Cc", and a missing Company becomes
         // "null". The browser submits the form only when completeDateConfirm returns true.
         out.println("<form name=" + "graph action=\"" + 
         		escapeHtml(res.encodeURL("/" + String.valueOf(company).replace("/", "%2F").replace("\\", "%5C") + "/servlet/DoTelnetLog")) + "\" method=POST onsubmit=\"return completeDateConfirm()\">");
         out.println("<center><table width=70%><tr><td>");
         out.println("<font size=2>You may filter the Telnet data using the following variables.  You ");
         out.println("may leave all fields empty to get the most recent entries.  ");
         out.println("Up to 6,000 entries meeting the selection criteria will be shown.</font>");
         out.println("</td></tr></table></center>"); 
			out.println ("<INPUT TYPE=Hidden Name=Host VALUE=\"" + escapeHtml(HostIn) +"\">");
			// When no HostPort arrived, PortIn is null and this field carries the text "null".
			out.println ("<INPUT TYPE=Hidden Name=HostPort VALUE=\"" + escapeHtml(PortIn) +"\">");	
			out.println ("<INPUT TYPE=Hidden Name=HostName VALUE=\"" + escapeHtml(hostName) +"\">");	
			out.println ("<INPUT TYPE=Hidden Name=Access VALUE=\"" + escapeHtml(Access) +"\">");
			out.println ("<INPUT TYPE=Hidden Name=Company VALUE=\"" + escapeHtml(company) +"\">");
         out.println("<table border=0><tr>");
         out.println("<td width=100><font size=2>Start Date:</td>");
         out.println("<td width=20><input type=text size=16 name=StartDate></td>");
         out.println("<td width=150><font size=2>mm/dd/yyyy</font></td>");
         out.println("<td width=100><font size=2>Start Time:</td>");
         out.println("<td width=20><input type=text size=16 name=StartTime></td>");
         out.println("<td width=100><font size=2>hh:mm:ss</font></td></tr><tr>");
         out.println("<td width=100><font size=2>End Date:</td>");
         out.println("<td width=20><input type=text size=16 name=EndDate></td>");
         out.println("<td width=150><font size=2>mm/dd/yyyy</font></td>");
         out.println("<td width=100><font size=2>End Time:</td>");
         out.println("<td width=20><input type=text size=16 name=EndTime></td>");
         out.println("<td width=100><font size=2>hh:mm:ss</font></td></tr><tr>");
         out.println("<td width=100><font size=2>Address:</td>");
         out.println("<td width=80><input type=text size=16 name=Address></td>");
         out.println("<td width=100><font size=2>n.n.n.n</font></td>");
         out.println("<td width=100><font size=2>Application:</td>");
         out.println("<td width=20><input type=text size=8 name=Application></td>");
         out.println("<td width=120><font size=2>1-8 Characters</font></td></tr><tr>");
         out.println("<td width=100><font size=2>LU Name:</td>");
         out.println("<td width=20><input type=text size=8 name=Luname></td>");
         out.println("<td width=120><font size=2>1-8 Characters</font></td>");
         out.println("<td width=100><font size=2>Foreign Port:</td>");
         out.println("<td width=20><input type=text size=6 name=ForeignPort></td></tr>");
         out.println("</table>");
         out.println("<br><table border=0 width=100%><tr>");
         // Server is checked by default, so ClientServer is always sent as Server or Client.
         out.println("<td width=20%><input type=radio name=ClientServer value=Server checked><font size=2>Include Telnet Server</td>");
         out.println("<td width=20%><input type=radio name=ClientServer value=Client><font size=2>Include Telnet Client</td>");
         out.println("<td width=60%></td></tr></table>");
         out.println("<BR><font size=2>Note: If any date/time fields are entered, then all date/time fields must be entered.</font><br>");
         out.println("<br><INPUT TYPE=\"submit\" Value=\"Get Log\">");
         out.println("</form>");
      }
    // The closing tags are written whether or not an error occurred.
    out.println("</body></html>");
    out.close();
  }

   // Escapes a request value for use inside a quoted HTML attribute
   private static String escapeHtml(String value) {
    // A null value becomes the text "null" here, so missing parameters do not throw.
    String text = String.valueOf(value);
    StringBuffer escaped = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
       char c = text.charAt(i);
       // Only &, <, >, double quote and single quote are replaced. For example, x'y becomes
       // x&#39;y.
       switch (c) {
          case '&': escaped.append("&amp;"); break;
          case '<': escaped.append("&lt;"); break;
          case '>': escaped.append("&gt;"); break;
          case '"': escaped.append("&quot;"); break;
          case '\'': escaped.append("&#39;"); break;
          default: escaped.append(c);
       }
    }
    return escaped.toString();
   }
}
