/*
 * Renders the real-time reports menu page. It reads the host, port, host name, access and company
 * parameters, checks the port and the session's login, and then prints either an error block or a
 * two-column table of links to the workload and performance report servlets. Each link repeats the
 * same context parameters, so the target servlet learns which host to query; some links add a
 * ReportType that picks a variant of the same target. Every generated href goes through
 * escapeHtml, and doPost shares the whole path with doGet.
 */
package com.melbedex.servlets.report;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Shows sections for Performance reports
 */
public class SelectReport extends HttpServlet implements SingleThreadModel
{

  /**
   * Escapes text for use in HTML content and quoted attribute values
   */
  private static String escapeHtml(String text)
  {
    // String.valueOf turns a null argument into the four letters "null", so a missing request
    // parameter is written out as that text instead of throwing.
    String s = String.valueOf(text);
    StringBuffer buf = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // Only the five characters that can end text or a quoted attribute are replaced. For
      // example, a"b<c becomes a&quot;b&lt;c, and everything else, including non-ASCII characters,
      // is copied unchanged.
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
    // POST and GET produce the same page because both run through doGet with the same request and
    // response.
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
    String title = "Real Time Reports";

    res.setContentType("text/html");
    PrintWriter out = res.getWriter();
//create variables for query string
    String company = null;
    String hostAddress = null;
    String hostName = null;
    String hostPort = null;
    // This value is replaced whenever parsing succeeds. When parsing fails, gotError is set and
    // the login check that reads portNum is skipped.
    short portNum = 5050;
    // Access stays "0" unless the request supplies one, and the links below forward whichever
    // value results.
    String access = "0";

    // The two slots are handed to CErrors.formatErrors as its two arguments when either the port
    // parse or the login check flags a problem.
    String[] errors = new String[2];
    boolean gotError = false;

    hostAddress  = req.getParameter("Host");
    company  = req.getParameter("Company");
    if (req.getParameter("Access") != null) {
      access  = req.getParameter("Access");
    }
    hostName = req.getParameter("HostName");
    hostPort = req.getParameter("HostPort");
    try {
      // parseShort accepts only -32768 to 32767 and throws NumberFormatException for null. A
      // missing HostPort or a value such as 40000 therefore lands in the catch, while 8080 parses.
      portNum = Short.parseShort(hostPort);
    } catch (NumberFormatException ne) {
      CErrors.invalidPortNumber(errors);
      gotError = true;
    }
    out.println("<html><head><title>");
    out.println(title);
    out.println("</title></head><body>");

    StringBuffer menu = new StringBuffer(500);
    // The raw hostPort string, not portNum, is handed to the menu, so the menu is built even when
    // the port failed to parse.
    Menu.setupReports(hostAddress, hostName, hostPort,"Reports.htm",
                      "SelectReport","RealTimeReports",title,false,
                      false, false,access,company,
                      res,menu);

    out.println(menu);
    // The menu text is cleared once it has been written, and nothing later reads it.
    menu.setLength(0);
    menu = null;

    // Passing true creates a session when none exists, so gotUserIdNew always receives a non-null
    // session.
    HttpSession session = req.getSession(true);
    StringBuffer page = new StringBuffer(500);
    //get a session object and check if we have a userid and password
    if (!gotError) {
      // Runs only after a valid port. Its boolean result replaces gotError, and a true value sends
      // the page down the error branch, which prints the two errors slots.
      gotError = CFunctions.gotUserIdNew(hostAddress,portNum,session,errors,req);
    }
    if (gotError) {
      page = CErrors.formatErrors(errors[0],errors[1]);
      out.println(page);
    }
    // The link table is printed only when the port parsed and the login check returned false, so
    // exactly one of the error block and the table appears.
    if (!gotError) {
    
      out.println("<center><br><table cellspacing=3 cellpadding=0 border=0 width=592>");
      out.println("<tr><td><table cellspacing=0 cellpadding=0 border=0><tr>");
      out.println("<td width=20><img src=\"/images/prgmgricon.gif\" alt=\"View workload\" border=\"0\"></td>");
      out.println("<td valign=\"center\"><b><big>Workload</big></b></td></tr></table></td>");
      out.println("<td width=100>&nbsp;</td>");
      out.println("<td><table cellspacing=0 cellpadding=0 border=0><tr>");
      out.println("<td width=20><img src=\"/images/clock26icon.gif\" alt=\"View performance\" border=\"0\"></td>");
      out.println("<td valign=\"center\"><b><big>Performance</big></b></td></tr></table></td></tr>");
      // The query string is built from the raw parameter values, passed to encodeURL (which may
      // add a session id) and escaped only after that. Escaping last turns each "&" separator into
      // "&amp;", which the browser decodes back. Escaping before encodeURL would leave "&amp;" in
      // the URL itself.
      out.println("<tr><td><table cellspacing=0 cellpadding=0 border=0><tr><td colspan=2><a href=\"" +
          escapeHtml(res.encodeURL("ConnectExpert?Host=" + hostAddress +
          "&HostPort=" + hostPort +
          "&HostName=" + hostName +
          "&Access=" + access +
          "&Company=" + company)) + "\">ConnectExpert</a><br>");
      out.println("<a href=\"" + escapeHtml(res.encodeURL("SelectPort?Host=" + hostAddress +
          "&HostPort=" + hostPort +
          "&HostName=" + hostName +
          "&Access=" + access +
          "&Company=" + company)) + "\">Details Selected Port / Address</a><br>");
      // The two Top Applications links go to different servlets and also differ in ReportType,
      // Session versus Bytes.
      out.println("<a href=\"" + escapeHtml(res.encodeURL("ApplicationSessionGraph?Host=" + hostAddress +
          "&HostPort=" + hostPort +
          "&HostName=" + hostName +
          "&Company=" + company +
          "&ReportType=Session" +
          "&Access=" + access)) + "\">Top Applications Sessions Graph</a><br>");
      out.println("<a href=\"" + escapeHtml(res.encodeURL("ApplicationByteGraph?Host=" + hostAddress +
          "&HostPort=" + hostPort +
          "&HostName=" + hostName +
          "&Company=" + company +
          "&ReportType=Bytes" +
          "&Access=" + access)) + "\">Top Applications Bytes Graph</a><br>");
      // Both Selected Application links share the ApplicationSelect target, and only ReportType
      // tells them apart, Session here and Bytes in the next link.
      out.println("<a href=\"" + escapeHtml(res.encodeURL("ApplicationSelect?Host=" + hostAddress +
          "&HostPort=" + hostPort +
          "&HostName=" + hostName +
          "&Company=" + company +
          "&ReportType=Session" +
          "&Access=" + access)) + "\">Selected Application Session Graph</a><br>");
      out.println("<a href=\"" + escapeHtml(res.encodeURL("ApplicationSelect?Host=" + hostAddress +
          "&HostPort=" + hostPort +
          "&HostName=" + hostName +
          "&Company=" + company +
          "&ReportType=Bytes" +
          "&Access=" + access)) + "\">Selected Application Bytes Graph</a><br>");
      out.println("<a href=\"" + escapeHtml(res.encodeURL("ClientWork?Host=" + hostAddress +
          "&HostPort=" + hostPort +
          "&HostName=" + hostName +
          "&Company=" + company +
          "&ReportType=Client" +
          "&Access=" + access)) + "\">Client Workload Report</a>");

      out.println("</td></tr></table></td>");
      
      out.println("<td width=100>&nbsp;</td>");

      out.println("<td valign=\"top\"><table cellspacing=0 cellpadding=0 border=0><tr>");
      //Add link for network health graph
      out.println("<td colspan=2><a href=\"" + escapeHtml(res.encodeURL("RealTimeAllGraph?Host=" + hostAddress +
          "&HostPort=" + hostPort +
          "&HostName=" + hostName +
          "&Company=" + company +
          "&ReportType=Health" +
          "&Access=" + access)) + "\">Network Health Graph</a><br>");
      // SelectResource treats ReportType "report" as the response time report and any other value,
      // here "graph", as the graph form, so these two links reach the same servlet but render
      // different pages.
      out.println("<a href=\"" + escapeHtml(res.encodeURL("SelectResource?Host=" + hostAddress +
          "&HostPort=" + hostPort +
          "&HostName=" + hostName +
          "&Company=" + company +
          "&Access=" + access +
          "&ReportType=report")) + "\">Selected Response Time Report</a><br>");
      out.println("<a href=\"" + escapeHtml(res.encodeURL("SelectResource?Host=" + hostAddress +
          "&HostPort=" + hostPort +
          "&HostName=" + hostName +
          "&Company=" + company +
          "&Access=" + access +
          "&ReportType=graph")) + "\">Selected Response Time Graph</a>");

      out.println("</td></tr></table></td></tr></table></center>");
    }
    // Printed on both the error path and the link path, so the document is always closed before
    // the writer is.
    out.println("</center></body></html>");
    out.close();
  }
}
