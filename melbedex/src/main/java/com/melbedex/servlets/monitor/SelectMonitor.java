package com.melbedex.servlets.monitor;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/*********************************************************************
 *
 * @(#)SelectMonitor.java	pgms
 *
 * Module: This module implements the RT Monitor Selection Panel.
 *
 * doPost() is called by the server for Post methods, and invokes
 *     doGet()
 * doGet() executes the method.
 *
 * Fields:
 * NONE
 *
 * Methods:
 * doPost() - process Post.
 * doGet() - process Get.
 *
 * Dependencies: None
 *
 * Restrictions: None.
 *
 */
public class SelectMonitor extends HttpServlet
  implements SingleThreadModel
{

  /*********************************************************************
  *  Method Name: doPost()
  *
  *  Descriptive Name: Process Post
  *
  *  Function: Calls doGet().
  *
  *  Input: req:  request servlet object received from server and filled
  *               in by browser.
  *
  *  Output: res: response servlet object set by this routine if results
  *               of request are available.
  *
  *********************************************************************/
  public void doPost(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {

    doGet(req, res);

  }

  /*********************************************************************
  *  Method Name: doGet()
  *
  *  Descriptive Name: Process Get.
  *
  *  Function: Processes request object received from server and
  *            returns an html string to the browser in response object.
  *
  *  Input: req:  request object sent by server and filled in by
  *               browser.
  *
  *  Output: res: response object to set with result string
  *               if request was processed successfully.
  *
  *********************************************************************/
  public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {

  CFunctions GUser = new CFunctions();
  String title = "Real Time Monitor";
  res.setContentType("text/html");
  PrintWriter out = res.getWriter();
  String company = null;
  String hostName = null;
  String HostIn = null;
  String PortIn = null;
  // Used when the request has no HostPort parameter. A supplied port must fit in a short or it is
  // reported as invalid.
  short PortToDo = 5050;
  String Access = "0";
  String[] Errors;
  Errors = new String[2];
  boolean gotError = false;

  // get the HTML request parameters sent to us
  Enumeration values = req.getParameterNames();
  while (values.hasMoreElements())
  {
    String name = (String)values.nextElement();
    // Names match exactly and case-sensitively. Only the first value of a repeated parameter is
    // kept.
    if (name.compareTo("Host") == 0)
      HostIn = req.getParameterValues(name)[0];
    else if (name.compareTo("Company") == 0)
      company = req.getParameterValues(name)[0];
    else if (name.compareTo("Access") == 0)
      Access = req.getParameterValues(name)[0];
    else if (name.compareTo("HostName") == 0)
      hostName = req.getParameterValues(name)[0];
    else if (name.compareTo("HostPort") == 0)
    {
      PortIn = req.getParameterValues(name)[0];
      try
      {
        // A short holds -32768 to 32767, so "40000", "" or "abc" all land in the catch. PortToDo
        // then keeps 5050, but gotError stops any further use of it.
        PortToDo = Short.parseShort(PortIn);
      }
      catch (NumberFormatException e)
      {
        CErrors.invalidPortNumber (Errors);
        gotError = true;
      }
    }
  }

  // output the HTML
  out.println("<BODY> ");

  // Pass current options to menu
  StringBuffer menu = new StringBuffer(500);
  // The menu is written before the user check, so it appears on the error page as well. It
  // receives the raw port text, not the parsed number.
  Menu.setupRTMonitor(HostIn, hostName, PortIn,
                "RealTimeMonitoring.htm",
                "SelectMonitor",
                "RealTimeMonitor",
                title, Access, false, company, res, menu);

  out.println(menu);
  menu.setLength(0);
  menu = null;

  // Created if absent, so gotUserIdNew always receives a session.
  HttpSession session = req.getSession(true);
  StringBuffer page = new StringBuffer();

  // Skipped after a port error, so the invalid-port message in Errors is not overwritten. A true
  // result from gotUserIdNew means failure, and Errors then holds its two lines.
  if (gotError == false)
  {
    // Get user information from user server.
    gotError = CFunctions.gotUserIdNew(HostIn, PortToDo, session, Errors,
                                   req);
  }

  // Errors[0] and Errors[1] come from whichever step failed first.
  if (gotError == true)
  {
    // Handle error line.
    page = CErrors.formatErrors(Errors[0],
                                     Errors[1]);
    out.println(page);
  }

  // Each of the three forms repeats the same hidden fields, so the servlet or page it opens
  // receives the same host, port, access and company context.
  if (gotError == false)
  {
    out.println("<center><br><table border=0 cellpadding=0 cellspacing=0 width=592><tr>");
    out.println("<td>" );
    // A missing Company gives the path segment "null", since string concatenation renders null
    // that way.
    out.println("<form action=\"" + htmlEscape(res.encodeURL(("/" + company +
                "/servlet/RealTimePerformance"))) + "\" method=Get>");
    out.println("<font size=2>The <b>Performance and Availability Monitor</b> ");
    out.println("will show the critical resources which have exceeded ");
    out.println("the response time threshold, are experiencing packet loss ");
    out.println("or are unavailable.");
    // The raw PortIn text is forwarded, not PortToDo. An absent parameter is written as the text
    // "null" by htmlEscape.
    out.println("<INPUT TYPE=Hidden Name=Host VALUE=\"" + htmlEscape(HostIn) + "\">");
    out.println("<INPUT TYPE=Hidden Name=HostPort VALUE=\"" + htmlEscape(PortIn) + "\">");
    out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\"" + htmlEscape(hostName) + "\">");
    out.println("<INPUT TYPE=Hidden Name=Access VALUE=\"" + htmlEscape(Access) + "\"></td>");
    out.println("<INPUT TYPE=Hidden Name=Company VALUE=\"" + htmlEscape(company) + "\"></td>");
    out.println("<td valign=top><input type=\"image\"");
    out.println(" SRC=/images/submit.jpg border=\"0\">");
    out.println("</td></form>");
    out.println("</tr>");

    out.println("<tr><td><br>");
    out.println("<form action=\"" + htmlEscape(res.encodeURL(("/" + company +
                "/servlet/Telnet"))) + "\" method=Get>");
    out.println("<font size=2>The <b>Telnet Monitor </b> will display ");
    out.println("data for Telnet server sessions which are currently active. Many filters are available: by status, by number of bytes, by SLUname, and others.</td>");
    out.println("<INPUT TYPE=Hidden Name=Host VALUE=\"" + htmlEscape(HostIn) + "\">");
    out.println("<INPUT TYPE=Hidden Name=HostPort VALUE=\"" + htmlEscape(PortIn) + "\">");
    out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\"" + htmlEscape(hostName) + "\">");
    out.println("<INPUT TYPE=Hidden Name=Access VALUE=\"" + htmlEscape(Access) + "\"></td>");
    out.println("<INPUT TYPE=Hidden Name=Company VALUE=\"" + htmlEscape(company) + "\"></td>");
    out.println("<td valign=top><br><input type=\"image\"");
    out.println(" SRC=/images/submit.jpg border=\"0\">");
    out.println("</td>");
    out.println("</form></tr><tr>");

    out.println("<td><br>");
    // Call LinkView page for Selection panel.
    out.println("<form action=\"" + htmlEscape(res.encodeURL(("/" + company +
                "/jsp/linkview.jsp"))) + "\">");
    out.println("<INPUT TYPE=Hidden Name=Host VALUE=\"" + htmlEscape(HostIn) + "\">");
    out.println("<INPUT TYPE=Hidden Name=HostPort VALUE=\"" + htmlEscape(PortIn) + "\">");
    out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\"" + htmlEscape(hostName) + "\">");
    out.println("<INPUT TYPE=Hidden Name=Access VALUE=\"" + htmlEscape(Access) + "\">");
    out.println("<INPUT TYPE=Hidden Name=Company VALUE=\"" + htmlEscape(company) + "\">");
    out.println("<font size=2>The <b>LinkView</b> will monitor ");
    out.println("channel attached devices such as OSA, Cisco CIPs,  etc for ");
    out.println(" status, throughput and queue size.");
    out.println("</td>");
    out.println("<td valign=top><br><input type=\"image\"");
    out.println(" SRC=/images/submit.jpg border=\"0\">");
    out.println("</td></tr></table>");
    out.println("<p><table cellspacing=0 cellpadding=0 border=0 width=600><tr><td>");
    out.println("<font size=2>You may also want to view the usage of critical resources shared between SNA and TCP/IP such as Communications Storage Manager (CSM) ");
    out.println("or VTAM buffer pools.  Data is available historically as well as current usage.  To view current usage, enter today's date in the selection criteria.  You may link to: </font>");


    /* Link to SelectCsm */
    out.println("<a href=\"" + htmlEscape(res.encodeURL("SelectCsm?Host=" + urlEncode(HostIn) + "&HostPort=" + urlEncode(PortIn) +
                "&Company=" + urlEncode(company) + "&HostName=" + urlEncode(hostName) +
                "&Access=" + urlEncode(Access))) + "\">" + "<b><font size=2>View CSM </font></b></A>");
    out.println("<font size=2> or </font> ");
    /* Link to SelectVtam */
    out.println("<a href=\"" + htmlEscape(res.encodeURL("SelectVtam?Host=" + urlEncode(HostIn) + "&HostPort=" + urlEncode(PortIn) +
                "&Company=" + urlEncode(company) + "&HostName=" + urlEncode(hostName) +
                "&Access=" + urlEncode(Access))) + "\">" + "<b><font size=2> View VTAM Buffer Pools</font></b></A>");
    out.println("</td></tr></table></p></form></center>");
  }

  out.println("</body></html>");
  out.close();

  } /* doGet */

  /**
   * Makes a value printable inside a double-quoted attribute or as text. The five characters & < >
   * " ' are replaced, so a"b<c becomes a&quot;b&lt;c. String.valueOf turns null into "null" rather
   * than throwing. It is applied after encodeURL, so '&' in a URL is written as &amp; and the
   * browser reads it back as '&'.
   */
  private static String htmlEscape(String s)
  {
    String v = String.valueOf(s);
    StringBuffer sb = new StringBuffer(v.length());
    for (int i = 0; i < v.length(); i++)
    {
      char c = v.charAt(i);
      switch (c)
      {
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

  /**
   * Encodes a value for use in a query string. A null value is written as "null".
   */
  private static String urlEncode(String s) throws IOException
  {
    return URLEncoder.encode(String.valueOf(s), "UTF-8");
  }
}
