/*
 * Builds the "Change Graph Home" popup. It reads the request parameters and checks the
 * master/report combination. On success it writes tab buttons, links to five graph editor
 * servlets, and Cancel and Restore forms. On failure it writes an error block and a help form
 * leading back to `ShowOptions`. Every editor link carries the size, company, report type and all
 * `ReportName` values. After the page body, it looks up saved graph options for the reports, or
 * for the master profile "0.0.Master". It caches a non-empty result in the session under
 * `GraphOptions`, the value `RestoreGraphSettings` later removes.
 */
package com.melbedex.servlets.graph;

import com.melbedex.util.CErrors;
import com.melbedex.util.GErrors;
import com.melbedex.util.GFunctions;
import com.melbedex.util.SetupTabs;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SelectGraphSetting extends HttpServlet implements SingleThreadModel
{
  public void doPost(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    doGet(req, res);
  }

  public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    String title = "Change Graph Home";
    String reportType = "";
    String doMaster = "No";
    String userId = "";
    // Width and height fall back to "100" when the request omits `BaseHeight` or `BaseWidth`.
    String baseHeight = "100";
    String baseWidth = "100";
    String company = null;
    String reps = "";
    String[] reports = new String[100];
    int numReports = 0;
    boolean gotIt;
    // `GErrors` fills this two-element array, and `CErrors.formatErrors` receives both entries as
    // separate strings.
    String[] errors = new String[2];
    boolean gotError = false;
    StringBuffer page;

    res.setContentType("text/html");
    // The page head is written before any parameter is read, so the success and error branches
    // share it.
    PrintWriter out = res.getWriter();
    out.println("<HTML><HEAD><TITLE>");
    out.println(title);
    out.println("</TITLE>");
    out.println("<BODY>");

    Enumeration values = req.getParameterNames();
    while(values.hasMoreElements())
    {
      String name = (String) values.nextElement();
      // For single-valued parameters only the first value is used, and any repeats are ignored.
      if(name.compareTo("Report") == 0)
        reportType = req.getParameterValues(name)[0];
      else if(name.compareTo("Company") == 0)
        company = req.getParameterValues(name)[0];
      else if(name.compareTo("userid") == 0)
      {
        userId = req.getParameterValues(name)[0];
        // The user id is upper-cased here, so whatever case the client sends reaches
        // `getGraphOption` in one form.
        userId = userId.toUpperCase();
      } else if(name.compareTo("BaseHeight") == 0)
        baseHeight = req.getParameterValues(name)[0];
      else if(name.compareTo("BaseWidth") == 0)
        baseWidth = req.getParameterValues(name)[0];
      else if(name.compareTo("DoMaster") == 0)
        doMaster = req.getParameterValues(name)[0];
      else if(name.compareTo("ReportName") == 0)
      {
        // collect values until indexing runs past the end or the array is full
        gotIt = false;
        short t = 0;
        // The `t < 100` bound keeps at most 100 names. Example: 150 values keep indices 0..99, and
        // `numReports` is 100.
        while(!gotIt && t < 100)
        {
          try
          {
            reports[t] = req.getParameterValues(name)[t];
            t++;
          } catch (Exception e)
          {
            gotIt = true;
          }
        }
        numReports = t;
      }
    }
    // With `DoMaster` "No", at least one report is required; with "Yes", reports must be absent.
    // Any other value, such as "yes", passes both checks unchanged.
    if(numReports < 1 && doMaster.compareTo("No") == 0)
    {
      GErrors.numReportsError(errors);
      gotError = true;
    }
    if(doMaster.compareTo("Yes") == 0 && numReports > 0)
    {
      GErrors.changeMasterError(errors);
      gotError = true;
    }

    if(!gotError)
    {
      // Every name is URL-encoded into one suffix that is appended to each editor link. Example: a
      // report "A B" becomes "&ReportName=A+B".
      for(int t = 0; t < numReports; t++)
        reps += "&ReportName=" + urlEncode(reports[t]);

      // `doButtons` receives the whole array together with the count of filled slots.
      page = SetupTabs.doButtons(reports, numReports, " ", baseHeight, baseWidth);
      out.println(page);
      out.println("<table><tr><td>");
      // The links are relative, so they resolve against this servlet's path. The query begins with
      // "?&", and the URL is rewritten before `&` is HTML-escaped in the attribute.
      out.println("<a href=\"" + htmlEscape(res.encodeURL("GraphBase?&BaseHeight=" + urlEncode(baseHeight) + "&Company="
                  + urlEncode(company) + "&Report=" + urlEncode(reportType) + "&BaseWidth=" + urlEncode(baseWidth) + reps)) + "\">"
                  + "<b>Graph Type</b></A><br>");
      out.println("<font size=2>You may change <b>graph type</b>:" + "bar, line, point, etc. <b>graph size</b>: height or width,"
                  + " or <b>graph dimension</b>:2-dimensional or 3-dimensional.</font>");
      out.println("</td></tr><tr><td>");
      out.println("<a href=\"" + htmlEscape(res.encodeURL("GraphBackground?&BaseHeight="
                                             + urlEncode(baseHeight) + "&Company=" + urlEncode(company) + "&Report="
                                             + urlEncode(reportType) + "&BaseWidth=" + urlEncode(baseWidth) + reps))
                  + "\">" + "<b>Background</b></A><br>");
      out.println("<font size=2>You may change the <b>background color</b>, "
                  + "<b>gradient type</b>: multi-colored background and <b>gradient "
                  + "orientation</b>: left to right, up and down</font>");
      out.println("</td></tr><tr><td>");
      out.println("<a href=\"" + htmlEscape(res.encodeURL("GraphForeground?&BaseHeight=" + urlEncode(baseHeight)
                  + "&Company=" + urlEncode(company) + "&Report=" + urlEncode(reportType) + "&BaseWidth="
                  + urlEncode(baseWidth) + reps)) + "\">"
                  + "<b>Foreground</b></A><br>");
      out.println("<font size=2>You may change the <b>color</b> of the  data "
                  + "series (bar, line, area), <b>type</b>: for example, circle or "
                  + "triangle for a point series or the type of image used.  You may also"
                  + " change the number of <b>points</b> for any trend  or real time update"
                  + " chart, <b>horizontal or vertical</b> orientation for a bar chart or <b>grid</b>"
                  + " lines for an area chart</font>");
      out.println("</td></tr><tr><td>");
      out.println("<a href=\"" + htmlEscape(res.encodeURL("GraphLegend?&Company=" + urlEncode(company) + "&BaseHeight="
                  + urlEncode(baseHeight) + "&Report=" + urlEncode(reportType) + "&BaseWidth=" + urlEncode(baseWidth) + reps))
                  + "\">" + "<b>Titles</b></A><br>");
      out.println("<font size=2>You may change the <b>title</b>, add a "
                  + "<b>company name</b>, or <b>company logo</b>.  You may also change"
                  + " the <b>font, size or color</b> for the title or legends.</font>");
      out.println("</td></tr><tr><td>");
      out.println("<a href=\"" + htmlEscape(res.encodeURL("GraphCoords?&BaseHeight=" + urlEncode(baseHeight)
                  + "&Company=" + urlEncode(company) + "&Report=" + urlEncode(reportType) + "&BaseWidth="
                  + urlEncode(baseWidth) + reps)) + "\">" + "<b>Interval</b></A><br>");
      out.println("<font size=2>You may change the <b>interval</b> for the "
                  + "y-axis to fixed or/dynamic.  For example, you may want each interval "
                  + "to represent 100 or 1,000 units rather than to be calculated to best "
                  + "fit the amount of space available.</font>");
      out.println("</td></tr></table><br><br>");
      out.println("<table><tr><td valign=top>");
      // The cancel form targets `WinClose` under the company path, the same target `Options` uses.
      out.println("<form action=\"" + htmlEscape(res.encodeURL("/" + company + "/servlet/WinClose"))
                  + "\" method=get>");
      out.println("<input type=\"image\"");
      out.println(" SRC=/images/cancel.jpg border=\"0\">");
      out.println("</form>");
      out.println("</td><td valign=top>");
      out.println("<form action=\"" + htmlEscape(res.encodeURL("/" + company + "/servlet/RestoreGraphSettings"))
                  + "\" method=get>");
      // Hidden `ReportName` fields are written only for report mode. In master mode the Restore
      // form sends none, so `RestoreGraphSettings` deletes just the global and master entries.
      if(doMaster.compareTo("No") == 0)
        for(int t = 0; t < numReports; t++)
          out.println("<input type=hidden name=ReportName value=\"" + htmlEscape(reports[t]) + "\">");
      out.println("<input type=\"image\"");
      out.println(" SRC=/images/restore.jpg border=\"0\">");
      out.println("</form></td></tr></table>");
      // This note is shown on every successful page, whichever mode was selected.
      out.println("<font size=2>Restore will reset each graph to the way "
                  + "it was originally shipped with the product.  If Restore "
                  + " is done for the global profile, the global profile will "
                  + "be deleted.</font>");
    }
    if(gotError)
    {
      // The error path shows the formatted messages and a button to `HelpServ`. That button's
      // `servlet` field holds a rewritten, escaped `ShowOptions` URL, so help can lead back to the
      // options page.
      page = CErrors.formatErrors(errors[0], errors[1]);
      out.println(page);
      out.println("<form action=\"" + htmlEscape(res.encodeURL("/" + company + "/servlet/HelpServ"))
                  + "\" method=get>");
      out.println("<INPUT TYPE=Hidden Name=servlet  VALUE=\"" + htmlEscape(res.encodeURL("/" + company
                                                                              + "/servlet/ShowOptions?Report=" + urlEncode(reportType) +
                  "&Company=" + urlEncode(company))) + "\">");
      out.println("<INPUT TYPE=Hidden Name=window VALUE=\"1\">");
      out.println("<input type=\"image\"");
      out.println(" SRC=/images/changegraph.jpg border=\"0\">");
      out.println("</form>");
    }

    String graphOptions = "";
    HttpSession session = req.getSession(true);
    // Only the last report is asked with the flag set to true. Setting `t` to `numReports` ends
    // the loop at the first non-empty result. Example: with three reports where the second has
    // options, calls are made for index 0 and index 1 with false, and the third report is never
    // asked.
    for(int t = 0; t < numReports; t++)
    {
      if(t == numReports - 1)
        graphOptions = GFunctions.getGraphOption(reports[t], session, userId, true);
      else
        graphOptions = GFunctions.getGraphOption(reports[t], session, userId, false);
      // stop at the first report that has options
      if(graphOptions.length() > 0)
        t = numReports;
    }
    // The master lookup replaces any per-report result. In the valid master case `numReports` is
    // 0, so the loop above did nothing.
    if(doMaster.compareTo("Yes") == 0)
      graphOptions = GFunctions.getGraphOption("0.0.Master", session, userId, true);
    // Only a non-empty result is stored. Otherwise any `GraphOptions` value already in the session
    // stays as it was.
    if(graphOptions.length() > 0)
      session.putValue("GraphOptions", graphOptions);
    out.println("</body></html>");
    out.close();
  }

  /**
   * `String.valueOf` maps null to "null" before encoding, and spaces become "+". The raw-string
   * fallback runs only if UTF-8 is unsupported, which every Java platform must support.
   */
  private static String urlEncode(String s)
  {
    try
    {
      return URLEncoder.encode(String.valueOf(s), "UTF-8");
    } catch (UnsupportedEncodingException e)
    {
      return String.valueOf(s);
    }
  }

  /**
   * This is the same character replacement as `Options.htmlEscape`: null becomes "null", and `&`,
   * `<`, `>`, `"` and `'` become entities, for example `'x'` becomes `&#39;x&#39;`.
   */
  private static String htmlEscape(String s)
  {
    String v = String.valueOf(s);
    StringBuilder sb = new StringBuilder(v.length());
    for(int i = 0; i < v.length(); i++)
    {
      char c = v.charAt(i);
      switch(c)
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
}
