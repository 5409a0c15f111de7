/*
 * Renders the options dialog for a report family chosen by ReportPrefix. The current auto refresh
 * and address filtering settings are read from the session through GFunctions under a key built
 * from the prefix. They are then shown as checkboxes and a text field inside a form that posts to
 * DoRealTimeOptions. The refresh section appears only for five known prefixes and the filtering
 * section only when dataFilter is "yes". A second form offers a cancel button that goes to
 * WinClose.
 */
package com.melbedex.servlets.report;

import com.melbedex.util.GFunctions;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Shows the report options page
 */
public class ShowRealTimeOptions extends HttpServlet implements SingleThreadModel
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
   * Pass posts to get method
   * @param req HttpServletRequest object with request info
   * @param res HttpServletResponse object to send response
   */
  public void doPost(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    // POST requests are answered by doGet.
    doGet(req, res);
  }
  /**
   * Get options page
   * @param req HttpServletRequest object with request info
   * @param res HttpServletResponse object to send response
   */
  public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    String title = "Report Options";

    String autoRefreshToDo = "off";
    String refreshToDo = "0";
    String includeLoopback = "on";
    String includeUDP = "on";

    String company = req.getParameter("Company");
    String reportPrefix = req.getParameter("ReportPrefix");
    // A missing ReportPrefix falls back to "4.0.", which is one of the prefixes that shows the
    // refresh section.
    if (reportPrefix == null)
      reportPrefix = "4.0.";
    String dataFilter = req.getParameter("dataFilter");
    if (dataFilter == null)
      dataFilter = "no";
    HttpSession session = req.getSession(true); 
    String [] ParmList = new String[4];
    // The session key is the prefix plus "Options", for example "4.0.Options" for the default. The
    // four slots are read back in a fixed order: auto refresh, interval, loopback, unknown
    // addresses.
    GFunctions.getRefreshAddressOptions(ParmList,session,(reportPrefix + "Options"));
    // These assignments replace the literal defaults above. The compareTo calls below need slots
    // 0, 2 and 3 to be non-null whenever their sections are printed.
    autoRefreshToDo = ParmList[0];
    refreshToDo = ParmList[1];
    includeLoopback = ParmList[2];
    includeUDP = ParmList[3];

    res.setContentType("text/html");

    PrintWriter out = res.getWriter();

    out.println("<HTML><HEAD><TITLE>");
    out.println(title + "</TITLE><BODY>");
    // The company is URL-encoded for the path, so "a b" becomes "a+b" and null becomes "null". The
    // full URL then goes through encodeURL and finally escapeHtml for the attribute.
    out.println("<form action=\"" + escapeHtml(res.encodeURL("/" + java.net.URLEncoder.encode(String.valueOf(company), "UTF-8") +
        "/servlet/DoRealTimeOptions")) + "\" method=POST>");

    out.println("<input type=hidden name=Company value=\"" + escapeHtml(company) +
        "\">");
    out.println("<input type=hidden name=ReportPrefix value=\"" + escapeHtml(reportPrefix) +
        "\">");
    out.println("<input type=hidden name=dataFilter value=\"" + escapeHtml(dataFilter) +
        "\">");

    out.println("<font size=6>Base Options</font><br><br>");
    // This is an exact string match on five prefixes, so a prefix such as "4.1." gets no refresh
    // controls.
    if ((reportPrefix.compareTo("4.0.") == 0) ||
        (reportPrefix.compareTo("SysPoint.4.") == 0) ||
        (reportPrefix.compareTo("LinkView.4.") == 0) ||
        (reportPrefix.compareTo("ASum.4.") == 0) ||
        (reportPrefix.compareTo("ADetail.4.") == 0)) {
      out.println("<b><font size=2>Set auto refresh parameters.</b></font><br>");
      out.println("<font size=2>AutoRefresh:<INPUT Type=checkbox name=" +
          "AutoRefresh ");
      // checked is emitted only for the exact value "on". A browser submits an unchecked box not
      // at all, so its name is simply absent from the post.
      if (autoRefreshToDo.compareTo("on") == 0)
        out.println("checked");
      out.println("><br>");
      out.println("<font size=2>Refresh Interval (Seconds):</font>");
      out.println("<input type=text size=4 name=Refresh value=\"");
      out.println(escapeHtml(refreshToDo) + "\"><br><br>");
    }
    
    // Only the exact value "yes" shows the filtering controls; the default "no" hides them.
    if (dataFilter.compareTo("yes") == 0) {
      out.println("<font size=2><b>Data filtering</b></font><br>");
      out.println("<font size=2>Would you like to include data for " +
          "the loopback address (127.0.0.1) in the graphs displayed?" +
          "</font><br><br>");
      out.println("<font size=2>Include loopback:<INPUT Type=checkbox " +
          "name=WantLoopback ");
      if (includeLoopback.compareTo("on") == 0)
        out.println("checked");
      out.println("></font><br><br><br>");
      out.println("<font size=2>Would you like to include data for " +
          "addresses which cannot be determined in " +
          "the graphs displayed?  These will show as 'Unknown Address' " +
          "or 255.255.255.255.  These may be UDP traffic." +
          "</font><br><br>");
      out.println("<font size=2>Include unknown addresses:<INPUT Type=checkbox " +
          "name=WantUDP ");
      if (includeUDP.compareTo("on") == 0)
        out.println("checked");
      out.println("></font><br><br>");
      out.println("<input type=hidden name=ReportPrefix value=\"" + escapeHtml(reportPrefix) +
        "\">");
    }

    out.println("<table><tr>");
    // An image input acts as a submit button for the surrounding form and sends the click
    // coordinates under the saveasdefault name.
    out.println("<td valign=top><input name=saveasdefault type=\"image\"");
    out.println(" SRC=/images/saveasdefault.jpg border=\"0\">");
    out.println("</form></td>");
    
    // This action does not pass through encodeURL, and its company segment is escaped only after
    // URL encoding.
    out.println("<td valign=top><form action=\"/" + escapeHtml(java.net.URLEncoder.encode(String.valueOf(company), "UTF-8")) +"/servlet/WinClose\" method=get>");
    out.println("<input type=\"image\"");
    out.println(" SRC=/images/cancel.jpg border=\"0\">");
    out.println("</form></td></tr></table>");

    out.println("</body></html>");
    out.close();
  }
}
