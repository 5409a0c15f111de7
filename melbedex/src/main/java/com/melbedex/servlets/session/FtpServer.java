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
 * This program shows the filter panel for the FTP Server Log.
 * The user must already have a UserID in the session.
 *
 * Inputs:  Host, HostPort, HostName, Access and Company fields.
 * These fields are transferred to the DoFtpServerLog servlet.
 * Outputs:  A form with the filter fields is shown on the user's panel.
 */
public class FtpServer extends HttpServlet implements SingleThreadModel
{
/**
 * Sends the data to doGet to show the FTP Server log filter panel
 * @param req HttpServletRequest object for this transaction
 * @param res HttpServletResponse object for this transaction
 * @exception ServletException
 * @exception IOException
 */
public void doPost(HttpServletRequest req, HttpServletResponse res)
  throws ServletException, IOException
{
   // GET and POST give the same panel; the method is not examined.
   doGet(req, res);
}

/**
 * Verifies the user has a UserID and then shows the filter form that is
 * submitted to the DoFtpServerLog servlet.
 * @param req HttpServletRequest object for this transaction
 * @param res HttpServletResponse object for this transaction
 * @exception ServletException
 * @exception IOException
 */
public void doGet(HttpServletRequest req, HttpServletResponse res)
  throws ServletException, IOException
{
// HostPort is parsed into a short, so only -32768 to 32767 is accepted: "5050" works, while
// "70000" or an empty value is reported as an invalid port.
short PortToDo;
boolean gotUserID = false;
Enumeration values;
String name;

    String title = "FTP Server Log";
    boolean gotError = false;
    String[] Errors = new String[2];
    res.setContentType("text/html");
    PrintWriter out = res.getWriter();
    StringBuffer page;

    String company = null;
    // Unlike Host and Company, a missing HostName starts as "", so its hidden field is posted
    // empty rather than as "null".
    String hostName = "";
    String Access = "0";
    String HostIn = null;
    String PortIn = null;

    // This default reaches the UserID check only when no HostPort parameter is present.
    PortToDo = 5050;

    values = req.getParameterNames();
    while (values.hasMoreElements()) {
      // Only exact, case-sensitive names are used, and a repeated parameter contributes just its
      // first value.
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
          // A port error fills Errors for formatErrors and keeps the UserID check from running.
          CErrors.invalidPortNumber(Errors);
          gotError = true;
        }
      }
    }

    out.println("<HTML><HEAD><TITLE>");
    out.println(title + "</TITLE>");
    out.println("<BODY>");

    StringBuffer menu = new StringBuffer(500);
    // The menu goes out before any error, so error pages keep it.
    Menu.setupSession(HostIn, hostName, PortIn, "ftpserverfilter.htm",
            "FtpServer", "FTPServer", title, Access, company, res, menu);
    out.println(menu);
    menu.setLength(0);
    menu = null;

    // With true, a session is created if none exists, so gotUserIdNew never gets a missing
    // session.
    HttpSession session = req.getSession(true);

    // See if user has established an UserID before continuing
    page = new StringBuffer();
    // A true result means failure: Errors is printed and the form is left out.
    if (gotError == false) gotError = CFunctions.gotUserIdNew(HostIn, PortToDo,
      session,
      Errors, req);
    if (gotError == true) {
      page = CErrors.formatErrors(Errors[0], Errors[1]);
      out.println(page);
    }

    if (gotError == false) {
      // A missing Company puts "/null/" at the start of this path; the form submits only when
      // completeDateConfirm() returns true.
      out.println("<form name=graph action=\"" +
        escapeHtml(res.encodeURL("/" + String.valueOf(company).replace("/", "%2F").replace("\\", "%5C") + "/servlet/DoFtpServerLog")) + "\" method=POST onsubmit=\"return completeDateConfirm()\">");

      out.println("<font size=2>The FTP Server log will display data for completed FTPs or ");
      out.println("FTPs still executing.  You may filter the FTP Server data using the following variables.  You ");
      out.println("may leave all fields empty to get the most recent entries.  ");
      // The 6,000 limit is only described here.
      out.println("Up to 6,000 entries meeting the selection criteria will be shown.</font><br><br>");
      // These hidden values come from the request and pass on to DoFtpServerLog. Escaping keeps a
      // quote inside a value from ending the attribute; null is sent as "null".
      out.println("<INPUT TYPE=Hidden Name=Host VALUE=\"" + escapeHtml(HostIn) + "\">");
      // PortIn is forwarded as typed, so the 5050 default never reaches DoFtpServerLog.
      out.println("<INPUT TYPE=Hidden Name=HostPort VALUE=\"" + escapeHtml(PortIn) + "\">");
      out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\"" + escapeHtml(hostName) + "\">");
      out.println("<INPUT TYPE=Hidden Name=Access VALUE=\"" + escapeHtml(Access) + "\">");
      out.println("<INPUT TYPE=Hidden Name=Company VALUE=\"" + escapeHtml(company) + "\">");

    out.println("<table border=0><tr>");
    out.println("<td width=100><font size=2>Start Date:</font></td>");
    out.println("<td width=20><input type=text size=16 name=StartDate></td>");
    out.println("<td width=150><font size=2>mm/dd/yyyy</font></td>");
    out.println("<td width=80><font size=2>Start Time:</font></td>");
    out.println("<td width=20><input type=text size=16 name=StartTime></td>");
    out.println("<td width=100><font size=2>hh:mm:ss</font></td></tr><tr>");

    out.println("<td width=100><font size=2>End Date:</font></td>");
    out.println("<td width=20><input type=text size=16 name=EndDate></td>");
    out.println("<td width=150><font size=2>mm/dd/yyyy</font></td>");
    out.println("<td width=80><font size=2>End Time:</font></td>");
    out.println("<td width=20><input type=text size=16 name=EndTime></td>");
    out.println("<td width=100><font size=2>hh:mm:ss</font></td></tr><tr>");

    out.println("<td width=100><font size=2>Address:</font></td>");
    out.println("<td width=80><input type=text size=16 name=Address></td>");
    out.println("<td width=100><font size=2>n.n.n.n</font></td>");
    out.println("<td width=100><font size=2>UserID:</font></td>");
    out.println("<td width=20><input type=text size=8 name=UserID></td>");
    // The character counts are labels; the size attribute sets only the box width.
    out.println("<td width=120><font size=2>1-8 Characters</font></td></tr><tr>");

    out.println("<td width=100><font size=2>FTP Subcommand:</font></td>");
    out.println("<td width=20><input type=text size=4 name=Subcommand></td>");
    out.println("<td width=120><font size=2>1-4 Characters</font></td>");
    out.println("<td width=100><font size=2>Foreign Port:</font></td>");
    out.println("<td width=20><input type=text size=11 name=ForeignPort></td>");
    out.println("</tr></table><br>");

    // A browser posts a checkbox only while it is checked, so an unticked record type is absent
    // from the request, not sent as false.
    out.println("<INPUT Type=checkbox name=GetOpen checked><font size=2>Open Connection Records</font><br>");
    out.println("<INPUT Type=checkbox name=GetPswd checked><font size=2>Password Verification Records</font><br>");
    out.println(" <INPUT Type=checkbox name=GetSubcommand checked><font size=2>FTP Subcommand Records</font><br>");
    // The all-or-none rule for date/time fields is stated here but not enforced on this page.
    out.println("<br><font size=2>Note: If any date/time fields are entered, then all date/time fields must be entered.</font><br><BR>");

    out.println("<INPUT TYPE=\"submit\" Value=\"Get Log\"><br><br>");
    out.println("</form>");
    }
    out.println("</body></html>");
    // The response is finished here; later writes would be lost.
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
    // Null comes back as the text "null", matching what concatenation would have printed.
    if (value == null) return "null";
    // Capacity starts at the input length; each entity makes the result longer.
    StringBuffer escaped = new StringBuffer(value.length());
    // One pass per character, so input that already holds "&amp;" becomes "&amp;amp;", and <b>
    // becomes &lt;b&gt;.
    for (int k = 0; k < value.length(); k++) {
      char c = value.charAt(k);
      switch (c) {
        case '&': escaped.append("&amp;"); break;
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        case '"': escaped.append("&quot;"); break;
        // The single quote is escaped as well, so the result also works in '-quoted attributes.
        case '\'': escaped.append("&#39;"); break;
        default: escaped.append(c);
      }
    }
    return escaped.toString();
  }

}
