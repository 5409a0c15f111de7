/*
 * Builds the form for choosing one monitored resource for a response time report or graph. doGet
 * collects the request parameters, validates the port, checks the session's login, and asks
 * GetMonitored for the host's monitored resources, which fills four parallel arrays and returns
 * how many entries are valid. Each resource becomes a radio button row. The form carries the host
 * context as hidden fields and submits to RealTimeReport or RealTimeSelectGraph depending on
 * ReportType. When a check fails or no resources come back, an error block is printed instead of
 * the form.
 */
package com.melbedex.servlets.report;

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

/**
 * Shows form to select monitored resource for response time graph
 */
public class SelectResource extends HttpServlet implements SingleThreadModel
{

  /**
   * Escapes text for use in HTML content and quoted attribute values
   */
  private static String escapeHtml(String text)
  {
    String s = String.valueOf(text);
    StringBuffer buf = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': buf.append("&lt;"); break;
        case '>': buf.append("&gt;"); break;
        case '&': buf.append("&amp;"); break;
        case '"': buf.append("&quot;"); break;
        case '\'': buf.append("&#39;"); break;
        default: buf.append(c);
      }
    }
    return buf.toString();
  }

  /**
   * Passes post request to get request
   *
   * @param req HttpServletRequest object with request info
   * @param res HttpServletResponse object to send response
   */
  public void doPost(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    // POST requests render exactly the same page as GET.
    doGet(req,res);
  }

  /**
   * Show reports in selection
   *
   * @param req HttpServletRequest object with request info
   * @param res HttpServletResponse object to send response
   */
  public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    int k = 0;
    String title = "Select Resource to Show Response Time";
//get parameters send on query
    //create variables for query string
    String company = null;
    String hostToDo = null;
    String hostName = null;
    String portToDo = null;
    short PortIn = 5050;
    // Access and ReportType default to empty strings when absent, and an empty ReportType falls
    // into the graph choices below.
    String Access = "";
    String ReportType = "";
    String[] Errors = new String[2];
    boolean gotError = false;

    // Each known name takes only its first value, so a repeated parameter such as two Host entries
    // keeps the first one. Unknown names are ignored.
    Enumeration values = req.getParameterNames();
    while (values.hasMoreElements()) {
      String name = (String)values.nextElement();
      if (name.compareTo("ReportType") == 0) 
        ReportType = req.getParameterValues(name)[0];
      else if (name.compareTo("Company") == 0) 
        company = req.getParameterValues(name)[0];
      else if (name.compareTo("HostName") == 0) 
        hostName = req.getParameterValues(name)[0];
      else if (name.compareTo("Host") == 0) 
        hostToDo = req.getParameterValues(name)[0];
      else if (name.compareTo("Access") == 0)
        Access = req.getParameterValues(name)[0];
      else if (name.compareTo("HostPort") == 0) {
        portToDo = req.getParameterValues(name)[0];
        try {
          // The port is parsed as soon as HostPort is seen. A non-numeric value, or one outside
          // -32768 to 32767, records the port error and marks gotError, which skips every later
          // call that would read PortIn.
          PortIn = Short.parseShort(portToDo);
        } catch (NumberFormatException ne) {
          CErrors.invalidPortNumber(Errors);
          gotError = true;
        }
      }
    }

    res.setContentType("text/html");

    PrintWriter out = res.getWriter();

    // The four arrays are parallel: index r in each one describes the same resource, and getList's
    // return value says how many leading entries are filled. Each array holds up to 1200 entries.
    String[] Names = new String[1200];
    String[] Addresses = new String[1200];
    String[] Thresholds = new String[1200];
    String[] Availability = new String[1200];

    StringBuffer optionPage = new StringBuffer();
    StringBuffer page = new StringBuffer();
    StringBuffer report = new StringBuffer();
    int Servers = 0;

    //get a session object and check if we have a userid and password
    HttpSession session = req.getSession(true);
    if (!gotError) {
      // Skipped after a port error. A true result leaves Servers at 0, so the error block below is
      // shown.
      gotError = CFunctions.gotUserIdNew(hostToDo,PortIn,session,Errors,req);
    }
    if (!gotError) {
      // Reached only when both the port and the login check passed. The loop reads entries 0
      // through Servers-1 of every array.
      Servers = GetMonitored.getList(hostToDo,PortIn,Names,Addresses,Thresholds,Availability);
      for (int r=0; r<Servers; r++) {
        report.append("<tr>");
        // The radio value is the address, so the submitted form sends the chosen address as the
        // Resource parameter. All rows share that name, so only one can be picked.
        report.append("<td><input type=radio name=Resource  value=\"" + escapeHtml(Addresses[r]) + "\"></td>");
        report.append("<td><small>" + escapeHtml(Addresses[r]) + "</small></td>");
        report.append("<td><small>" + escapeHtml(Names[r]) + "</small></td>");
        report.append("</tr>");
        optionPage.append("<OPTION> " + escapeHtml(Addresses[r]));
      }
      // Zero resources with no earlier error means the host answered with an empty list, so a
      // fixed explanation is written into Errors for the shared error output below.
      if (Servers == 0) {
// show errors and info
        Errors[0] = "No resources being monitored";
        Errors[1] = 
            "No resources were found monitored by this host.  You may want to start monitoring by using the Master functions.  If resources are indeed being monitored by this host, there may be a communications or other problem accessing the host or host files.";
      } else {
        page.append("</table>");
      }
    }
    // Servers is 0 after a port error, a failed login or an empty list, so this one test covers
    // all three cases. page is replaced, which drops anything appended to it earlier.
    if (Servers == 0)
      page = CErrors.formatErrors(Errors[0],Errors[1]);
	  
    //html body
    out.println("<HTML><HEAD><TITLE>");
    out.println(title);
    out.println("</TITLE></HEAD><BODY>");
	
    String fileName = "";
    // Only the exact value "report" selects RTReport.htm; any other value, including the empty
    // default, selects RTSelect.htm.
    if (ReportType.equals("report"))
      fileName = "RTReport.htm";
    else
      fileName = "RTSelect.htm";
	  
    StringBuffer menu = new StringBuffer(500);
    Menu.setupReports(hostToDo, hostName, portToDo,fileName,
                      "SelectReport","RealTimeReports",title,false,
                      false,true, Access,company,
                      res,menu);

    out.println(menu);
    menu.setLength(0);
    menu = null;
    if (Servers > 0) {
    // Closes the rows table built in the loop before it is embedded in page further down.
    report.append("</table>");
	  // Uses the same test as the menu file choice, so the menu, the form target and the button
	  // label below always agree.
	  if (ReportType.compareTo("report") == 0) {
      page.append("<form action=\"" + escapeHtml(res.encodeURL("/" + company +
        "/servlet/RealTimeReport")) + "\" method=GET>");
	  } else {
      page.append("<form action=\"" + escapeHtml(res.encodeURL("/" + company +
        "/servlet/RealTimeSelectGraph")) + "\" method=GET>");
	  }
    // These hidden fields repeat the incoming context, so the target servlet receives Host,
    // HostPort, HostName, Access and Company along with Resource. Servers is positive only after a
    // valid port, so portToDo here is a string that parsed.
    page.append("<INPUT TYPE=Hidden Name=Host VALUE=\"" + escapeHtml(hostToDo) + "\">");
    page.append("<INPUT TYPE=Hidden Name=HostPort VALUE=\"" + escapeHtml(portToDo) + "\">");
    page.append("<INPUT TYPE=Hidden Name=HostName VALUE=\"" + escapeHtml(hostName) + "\">");
    page.append("<INPUT TYPE=Hidden Name=Access VALUE=\"" + escapeHtml(Access) + "\">");
    page.append("<INPUT TYPE=Hidden Name=Company VALUE=\"" + escapeHtml(company) + "\">");
    page.append("<center><br><table cellspacing=0 cellpadding=0 border=0><tr>");
    page.append("<td valign=top width=300>");
    page.append("<small>You may select one of the following resources on ");
    page.append("<br><i>Host: </i> <b>" + escapeHtml(hostToDo) + "</b> to ");
    page.append("view response time data.  These resources are ");
    page.append("currently being monitored by the host monitor. ");
    page.append("One or more packet sizes has been ");
    page.append("sent at each test interval.</small><br><br>");
    page.append("<small><INPUT TYPE=\"submit\" ");
    if (ReportType.compareTo("report") == 0) {
      page.append(" Value=\"Do Report\"></small></td>");
    } else {
      page.append(" Value=\"Do Graph\"></small></td>");
    }
    page.append("<td width=50>&nbsp;</td>");
    page.append("<td valign=top><table cellspacing=0 cellpadding=3 border=2>");
    page.append("<th align=\"center\"><small><b>Select</b></small></th>");
    page.append("<th align=\"center\"><small><b>Address</b></small></th>");
    page.append("<th><small><b>Name</b></small></th>");
    // report supplies the data rows that follow the three header cells.
    page.append(report + "</td>");
    page.append("</tr></table></center></form>");
    }
    //send the info page
    out.println(page);
    out.println("</BODY></HTML>");
    out.close();
  }
}
