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
 * This program shows the filter panel for the FTP SMF Log.
 * The user must already have a UserID in the session.
 *
 * Inputs:  Host, HostPort, HostName, Access and Company fields.
 * These fields are transferred to the DoFtpSmfLog servlet.
 * Outputs:  A form with the filter fields is shown on the user's panel.
 */
public class FtpSmf extends HttpServlet implements SingleThreadModel
{
/**
 * Sends the data to doGet to show the FTP SMF filter panel
 * @param req HttpServletRequest object for this transaction
 * @param res HttpServletResponse object for this transaction
 * @exception ServletException
 * @exception IOException
 */
public void doPost(HttpServletRequest req, HttpServletResponse res)
  throws ServletException, IOException
{
   // The panel is the same for POST and GET; only doGet holds the logic.
   doGet(req, res);
}

/**
 * Verifies the user has a UserID and then shows the filter form that is
 * submitted to the DoFtpSmfLog servlet.
 * @param req HttpServletRequest object for this transaction
 * @param res HttpServletResponse object for this transaction
 * @exception ServletException
 * @exception IOException
 */
public void doGet(HttpServletRequest req, HttpServletResponse res)
  throws ServletException, IOException
{
// The short type limits HostPort to -32768 to 32767; "5050" parses, while "65000" or a blank value
// becomes an invalid port error.
short PortToDo;
Enumeration values;
boolean gotError;

    String title = "FTP SMF Log";
    String[] Errors = new String[2];
    res.setContentType("text/html");
    PrintWriter out = res.getWriter();
    StringBuffer page;

    String company = null;
    String name;
    String hostName = null;
    String HostIn = null;
    String PortIn = null;
    String Access = "0";

    // When the request has no HostPort, the UserID check uses 5050.
    PortToDo = 5050;
    gotError = false;
    values = req.getParameterNames();
    while (values.hasMoreElements()) {
      // Matching is exact and case sensitive; other names are skipped, and only the first of
      // several values is read.
      name = (String)values.nextElement();
      if (name.compareTo("HostName") == 0) {
        hostName = req.getParameterValues(name)[0];
      } else if (name.compareTo("Company") == 0) {
        company = req.getParameterValues(name)[0];
      } else if (name.compareTo("Host") == 0) {
        HostIn = req.getParameterValues(name)[0];
      } else if (name.compareTo("Access") == 0) {
        Access = req.getParameterValues(name)[0];
      } else if (name.compareTo("HostPort") == 0) {
        PortIn = req.getParameterValues(name)[0];
        try {
          PortToDo = Short.parseShort(PortIn);
        } catch (NumberFormatException ee) {
          // This stores the message pair printed by formatErrors, and gotError then skips the
          // UserID check.
          CErrors.invalidPortNumber(Errors);
          gotError = true;
        }
      }

    }

    out.println("<HTML><HEAD><TITLE>");
    out.println(title + "</TITLE>");
    out.println("<BODY>");

    StringBuffer menu = new StringBuffer(500);
    // The menu is printed ahead of the UserID check, so it shows on error pages too.
    Menu.setupSession(HostIn, hostName, PortIn, "FTPSMFFilter.htm",
            "FtpSmf", "FTPSMFLog", title, Access, company, res, menu);
    out.println(menu);
    menu.setLength(0);
    menu = null;

    // getSession(true) makes a new session when needed, so a session is always passed on.
    HttpSession session = req.getSession(true);

    // See if user has established an UserID before continuing
    page = new StringBuffer();
    // A true result marks an error: the messages are printed and no form follows. A port error
    // already set means this check never runs.
    if (gotError == false) gotError = CFunctions.gotUserIdNew(HostIn, PortToDo, session,
              Errors, req);
    if (gotError == true) {
      page = CErrors.formatErrors(Errors[0], Errors[1]);
      out.println(page);
    }

    // Only an error-free request gets the form. The action path begins with Company, "/null/" when
    // absent. encodeURL may add the session ID, and submission waits on completeDateConfirm()
    // returning true.
    if (gotError == false) {
      // Set up the filter fields
      out.println("<form name=graph action=\"" + 
          escapeHtml(res.encodeURL("/" + String.valueOf(company).replace("/", "%2F").replace("\\", "%5C") + "/servlet/DoFtpSmfLog"))
                     + "\" method=POST onsubmit=\"return completeDateConfirm()\">");
     
    
    out.println("<center><table width=70%><tr><td>");
      out.println("<font size=2>You may filter the FTP SMF data using the following variables.  You ");
      out.println("may leave all fields empty to get the most recent entries.  ");
      // The 6,000 figure is descriptive; this page sets no limit.
      out.println("Up to 6,000 entries meeting the selection criteria will be shown.</font>");
    out.println("</td></tr></table></center>");

    // The hidden fields hand the request context to DoFtpSmfLog; values are escaped because they
    // are echoed from the request, and a null value travels as "null".
    out.println("<INPUT TYPE=Hidden Name=Host VALUE=\"" + escapeHtml(HostIn) + "\">");
    // The typed PortIn is forwarded, not the parsed number, so the 5050 default stays local.
    out.println("<INPUT TYPE=Hidden Name=HostPort VALUE=\"" + escapeHtml(PortIn) + "\">");
    out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\"" + escapeHtml(hostName) + "\">");
    out.println("<INPUT TYPE=Hidden Name=Access VALUE=\"" + escapeHtml(Access) + "\">");
    out.println("<INPUT TYPE=Hidden Name=Company VALUE=\"" + escapeHtml(company) + "\">");

    out.println("<table border=0><tr>");
    out.println("<td width=100><font size=2>Start Date:</td>");
    // Size controls only the visible width; the formats and lengths in the labels are not checked
    // here.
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
    out.println("<td width=100><font size=2>Foreign Port:</td>");
    out.println("<td width=20><input type=text size=6 name=ForeignPort></td></tr><tr>");

    out.println("<td width=100><font size=2>FTP Subcommand:</td>");
    out.println("<td width=20><input type=text size=4 name=Subcommand></td>");
    out.println("<td width=120><font size=2>4 Characters</font></td>");
    out.println("<td width=100><font size=2>Return Code:</td>");
    out.println("<td width=20><input type=text size=3 name=ReturnCode></td>");
    out.println("<td width=120><font size=2>3 Characters</font></td></tr><tr>");

    out.println("<td width=100><font size=2>UserID:</td>");
    out.println("<td width=20><input type=text size=8 name=UserID></td>");
    out.println("<td width=120><font size=2>1-8 Characters</font></td>");
    out.println("</tr></table>");

    out.println("<table border=0><tr>");
    out.println("<td width=100><font size=2>Data Set Name:</td>");
    out.println("<td width=200><input type=text size=44 name=DataSetName></td>");
    out.println("<td width=120><font size=2>1 - 44 Characters</font></td>");
    out.println("</tr></table>");

    // Radio buttons for which FTP side to include
    out.println(
      "<table border=0 width=100%><tr>");
    // With Server checked by default, ClientServer always posts exactly one of Server, Client or
    // Both.
    out.println("<td width=20%><input type=radio name=ClientServer value=Server checked><font size=2>Include FTP Server</td>");
    out.println("<td width=20%><input type=radio name=ClientServer value=Client><font size=2>Include FTP Client</td>");
    out.println("<td width=20%><input type=radio name=ClientServer value=Both><font size=2>Include Both</td>");
    out.println("<td width=40%></td></tr></table><br>");

    out.println("<INPUT TYPE=\"submit\" Value=\"Get Log\"><br><br>");
    out.println("</form>");
    }

    out.println("</body></html>");
    // Closing the writer completes the response.
    out.close();
  }

/**
 * Escapes a value for use inside a quoted HTML attribute.
 * A null value is shown as "null".
 * @param value text to escape
 * @return the escaped text
 */
private static String escapeHtml(String value)
{
    // Null yields the text "null", as concatenation would, so a missing field comes back as that
    // word.
    if (value == null) return "null";
    // The buffer begins at the input length and grows for each entity.
    StringBuffer escaped = new StringBuffer(value.length());
    // Each character is handled once, so "&lt;" turns into "&amp;lt;" and x"y into x&quot;y.
    for (int k = 0; k < value.length(); k++) {
      char c = value.charAt(k);
      switch (c) {
        case '&': escaped.append("&amp;"); break;
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        case '"': escaped.append("&quot;"); break;
        // Escaping the single quote lets the result also sit inside a '-quoted attribute.
        case '\'': escaped.append("&#39;"); break;
        default: escaped.append(c);
      }
    }
    return escaped.toString();
  }
}
