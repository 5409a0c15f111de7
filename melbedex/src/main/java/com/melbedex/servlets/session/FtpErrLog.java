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
 * This program shows the filter panel for the FTP Error Log.
 * The user must already have a UserID in the session.
 *
 * Inputs:  Host, HostPort, HostName, Access and Company fields.
 * These fields are transferred to the DoFtpErrLog servlet.
 *
 * Outputs:  A form with the filter fields is shown on the user's panel.
 */
public class FtpErrLog extends HttpServlet implements SingleThreadModel
{
/**
 * Sends the data to doGet to show the error log filter panel
 * @param req HttpServletRequest object for this transaction
 * @param res HttpServletResponse object for this transaction
 * @exception ServletException
 * @exception IOException
 */
public void doPost(HttpServletRequest req, HttpServletResponse res)
  throws ServletException, IOException
{
   // Both methods build the same panel; nothing below depends on the request method.
   doGet(req, res);
}

/**
 * Verifies the user has a UserID and then shows the filter form that is
 * submitted to the DoFtpErrLog servlet.
 * @param req HttpServletRequest object for this transaction
 * @param res HttpServletResponse object for this transaction
 * @exception ServletException
 * @exception IOException
 */
public void doGet(HttpServletRequest req, HttpServletResponse res)
  throws ServletException, IOException
{
// PortToDo is a short, so HostPort must lie from -32768 to 32767: "5050" parses, but "40000", ""
// or "abc" throws and is reported as an invalid port.
short PortToDo;
Enumeration values;
boolean gotError;

    String title = "FTP Error Log";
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

    // 5050 is used for the UserID check only when no HostPort parameter was sent.
    PortToDo = 5050;
    gotError = false;
    values = req.getParameterNames();
    while (values.hasMoreElements()) {
      // Names are matched exactly and case sensitively, unknown names are ignored, and only the
      // first value of a repeated parameter is kept.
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
          // This fills the two message parts that formatErrors prints later; setting gotError also
          // skips the UserID check.
          CErrors.invalidPortNumber(Errors);
          gotError = true;
        }
      }

    }

    out.println("<HTML><HEAD><TITLE>");
    out.println(title + "</TITLE>");
    out.println("<BODY>");

    StringBuffer menu = new StringBuffer(500);
    // The menu is written before the UserID check, so it appears on error pages too.
    Menu.setupSession(HostIn, hostName, PortIn, "FTPSMFFilter.htm",
            "FtpErrLog", "FTPErrorLog", title, Access, company, res, menu);
    out.println(menu);
    menu.setLength(0);
    menu = null;

    // getSession(true) creates a session when none exists, so the check below always receives one.
    HttpSession session = req.getSession(true);

    // See if user has established an UserID before continuing
    page = new StringBuffer();
    // The result is used as an error flag: true prints Errors and drops the form. It runs only
    // after a good port, so a port error is the one reported.
    if (gotError == false) gotError = CFunctions.gotUserIdNew(HostIn, PortToDo, session,
      Errors, req);
    if (gotError == true) {
      page = CErrors.formatErrors(Errors[0], Errors[1]);
      out.println(page);
    }

    // Without an error the form is written. Its action starts with the Company value, "/null/"
    // when none was sent. encodeURL may add the session ID for clients without cookies, and the
    // browser submits only if completeDateConfirm() returns true.
    if (gotError == false) {
      // Set up the filter fields
      out.println("<form name=graph action=\"" +
        escapeHtml(res.encodeURL("/" + String.valueOf(company).replace("/", "%2F").replace("\\", "%5C") + "/servlet/DoFtpErrLog")) + "\" method=POST onsubmit=\"return completeDateConfirm()\">");


    out.println("<center><table width=70%><tr><td>");
      out.println("<font size=2>You may filter the FTP Error messages using the following variables.  You ");
      out.println("may leave all fields empty to get the most recent entries.  ");
      // This text only states the limit; nothing on this page applies it.
      out.println("Up to 6,000 entries meeting the selection criteria will be shown.</font>");
    out.println("</td></tr></table></center>");

    // The hidden fields carry the request context on to DoFtpErrLog. Each value comes straight
    // from the request, so it is escaped, and a missing one is sent as the text "null".
    out.println("<INPUT TYPE=Hidden Name=Host VALUE=\"" + escapeHtml(HostIn) + "\">");
    // This is the raw PortIn text, not PortToDo, so the 5050 default is never forwarded.
    out.println("<INPUT TYPE=Hidden Name=HostPort VALUE=\"" + escapeHtml(PortIn) + "\">");
    out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\"" + escapeHtml(hostName) + "\">");
    out.println("<INPUT TYPE=Hidden Name=Access VALUE=\"" + escapeHtml(Access) + "\">");
    out.println("<INPUT TYPE=Hidden Name=Company VALUE=\"" + escapeHtml(company) + "\">");

    out.println("<table border=0><tr>");
    out.println("<td width=100><font size=2>Start Date:</td>");
    // Size sets only the box width; the formats and lengths shown beside the boxes are not checked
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
    // Server is checked by default, so ClientServer is always posted as Server, Client or Both.
    out.println("<td width=20%><input type=radio name=ClientServer value=Server checked><font size=2>Include FTP Server</td>");
    out.println("<td width=20%><input type=radio name=ClientServer value=Client><font size=2>Include FTP Client</td>");
    out.println("<td width=20%><input type=radio name=ClientServer value=Both><font size=2>Include Both</td>");
    out.println("<td width=40%></td></tr></table><br>");

    out.println("<INPUT TYPE=\"submit\" Value=\"Get Log\"><br><br>");
    out.println("</form>");
    }

    out.println("</body></html>");
    // Closing the writer ends the response; nothing may be written after it.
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
    // Null gives the four letters "null", as string concatenation would, so a missing field is
    // posted back as that text.
    if (value == null) return "null";
    // The buffer starts at the input length and grows as entities are added.
    StringBuffer escaped = new StringBuffer(value.length());
    // Each character is examined once, so an existing entity is escaped again: "&lt;" becomes
    // "&amp;lt;", and a"b becomes a&quot;b.
    for (int k = 0; k < value.length(); k++) {
      char c = value.charAt(k);
      switch (c) {
        case '&': escaped.append("&amp;"); break;
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        case '"': escaped.append("&quot;"); break;
        // Single quotes are escaped too, so the result also fits an attribute quoted with '.
        case '\'': escaped.append("&#39;"); break;
        default: escaped.append(c);
      }
    }
    return escaped.toString();
  }
}
