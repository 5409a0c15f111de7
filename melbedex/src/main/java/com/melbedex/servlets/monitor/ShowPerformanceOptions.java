/*
 * Builds the options form for the availability and performance monitor: response time threshold,
 * auto refresh and refresh interval. Each value starts as a default, is replaced by a value saved
 * in the session, and is then replaced again by a value decoded from a stored option string when
 * that holds one. doPost only forwards to doGet. The form posts to DoPerformanceOptions; a second
 * form with a cancel image sends a GET to WinClose.
 */
package com.melbedex.servlets.monitor;

import com.melbedex.util.GFunctions;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/*******************************************************************************
*
* @(#)ShowPerformanceOptions.java 	pgms
*
* Module:  This module implements the Graph Options panel for RealTimePerformance.
* 
* doGet(req, res) is called by servlet engine when there is a
*    get command
* doPost(req, res) is called by servlet engine when there is
*    a post command
*
* Fields: NONE
*
* Methods:
* doGet(req, res) - shows the options form.
* doPost(req, res) - calls doGet.
*
* Dependencies:  None.
*
* Restrictions: None.
*
*******************************************************************************/

public class ShowPerformanceOptions extends HttpServlet implements SingleThreadModel
{

  /**
   * Form data from a POST is read the same way as GET query data, so one code path serves both
   * methods.
   */
  public void doPost(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
	doGet(req, res);

  } /* doPost */

  public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    String company;
    String title = "Availability / Performance Monitor Options";
    // Company may be null. It is used both as a URL path segment and as a hidden field.
    company = req.getParameter("Company");
    String autoRefreshToDo = null;
    String refreshToDo = null;
    String thresholdToDo = "";

    HttpSession session = req.getSession(true);

    /* get values saved in the session - then
       get values out of cookie */
    autoRefreshToDo = (String) session.getValue("RTMonPerf.AutoRefresh");
    refreshToDo = (String) session.getValue("RTMonPerf.Refresh");
    thresholdToDo = (String) session.getValue("RTMonPerf.Threshold");
    // The defaults apply only when the session holds no value: auto refresh is "off", the interval
    // is "0" and the threshold is "250".
    if (autoRefreshToDo == null)
      autoRefreshToDo = "off";
    if (refreshToDo == null)
      refreshToDo = "0";
    if (thresholdToDo == null)
      thresholdToDo = "250";
    /* now get data from cookie */
    String tmp;
    // The stored option string has the priority. Any non-empty field decoded from it overrides the
    // session value or the default set above.
    String BaseOptions = GFunctions.getGraphOption("4.1.Options",
        session, "", false);
    if (BaseOptions != null)
    {
      tmp = GFunctions.decodeGraphCookie("AutoRefresh=", BaseOptions);
      // RefreshTime is looked up only when AutoRefresh gave a value. Stored text with an interval
      // but no AutoRefresh keeps the session or default interval.
      if (tmp.length() > 0)
      {
        autoRefreshToDo = tmp;
        tmp = GFunctions.decodeGraphCookie("RefreshTime=", BaseOptions);
        if (tmp.length() > 0)
        {
          refreshToDo = tmp;
        }
      }
      // Threshold is decoded separately from the refresh pair, so it can override even when
      // AutoRefresh is absent.
      tmp = GFunctions.decodeGraphCookie("Threshold=", BaseOptions);
      if (tmp.length() > 0)
        thresholdToDo = tmp;
    }

    /* setup output stream */
    res.setContentType("text/html");
    PrintWriter out = res.getWriter();

    /* output the html */
    out.println("<HTML><HEAD><TITLE>");
    out.println(title);
    out.println("</TITLE>");
    out.println("<BODY>");
    // Company is URL-encoded before it becomes a path segment ("a b" becomes "a+b"). The whole URL
    // is then HTML-escaped for the attribute. A missing company gives the segment "null".
    out.println("<form action=\"" + htmlEscape(res.encodeURL(("/" + java.net.URLEncoder.encode(String.valueOf(company), "UTF-8") +
         "/servlet/DoPerformanceOptions"))) + "\" method=POST>");
    out.println("<input type=hidden name=Company value=\"" + htmlEscape(company) + "\">");
    out.println("<input type=hidden name=Company value=\"" + htmlEscape(company) + "\">");
    out.println("<font size=6>Base Options</font><br><br>");

    out.println("<font size=2><b>Set Response Time Threshold for All Devices</b><br><br>");
    out.println("Threshold: <input type=text size=4 name=Threshold value=\"" +
		htmlEscape(thresholdToDo) + "\"> 1-10000 milliseconds </font><br><br>");

    /* Does user want auto refresh. */
    out.println("<font size=2><b>Set auto refresh parameters.</b></font><br>");
    out.println("<font size=2>AutoRefresh:</font><INPUT Type=checkbox name=AutoRefresh ");
    // The box is pre-checked only for the exact lowercase text "on", which is what a browser sends
    // for a checked checkbox that has no value attribute.
    if (autoRefreshToDo.compareTo("on") == 0)
    {
      out.println("checked");
    } /* end if */
    out.println("><br>");

    /* Refresh interval field. */
    out.println("<font size=2>Refresh Interval (Seconds):");
    out.println("<input type=text size=4 name=Refresh value=\"" +
        htmlEscape(refreshToDo) + "\"></font><br><br>");

    out.println("<table><tr>");

    /* Save button submits the options form. */
    out.println("<td valign=top><input name=saveasdefault type=\"image\"");
    out.println(" SRC=/images/saveasdefault.jpg border=\"0\">");
    out.println("</form></td>");

    // The cancel button is a separate form. Clicking it does a GET to WinClose and carries none of
    // the option fields.
    out.println("<td valign=top><form action=\"" + htmlEscape(res.encodeURL(("/" + java.net.URLEncoder.encode(String.valueOf(company), "UTF-8") +
                "/servlet/WinClose"))) + "\" method=get>");
    out.println("<input type=\"image\"");
    out.println(" SRC=/images/cancel.jpg border=\"0\">");
    out.println("</form></td></tr></table>");
    out.println("</body></html>");
    out.close();

  } /* doGet */

  /**
   * Replaces & < > " and ' with entities, so 5<6 becomes 5&lt;6. A null input is written as
   * "null".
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

} /* end ShowPerformanceOptions */
