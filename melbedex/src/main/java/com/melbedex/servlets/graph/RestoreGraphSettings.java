/*
 * Clears saved graph settings when the restore button is pressed. It deletes the master profile
 * "0.0.Master" and every report named in the `ReportName` parameters from the session, through
 * `GFunctions.deleteGraphOption`, then drops the cached `GraphOptions` value. It answers with a
 * script that reloads the opener window and closes the popup.
 */
package com.melbedex.servlets.graph;

import com.melbedex.util.GFunctions;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RestoreGraphSettings extends HttpServlet
{
  public void doPost(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    doGet(req, res);
  }

  public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    String[] reports = new String[100];
    int numReports = 0;
    String graphOptions = "";
    Enumeration values = req.getParameterNames();
    while(values.hasMoreElements())
    {
      String name = (String) values.nextElement();
      // Values are read by index until an exception ends the loop. Example: three values are
      // stored at 0..2, and index 3 throws, so `numReports` is 3. The catch also stops the loop at
      // index 100, where `reports` is full.
      if(name.compareTo("ReportName") == 0)
      {
        // collect values until indexing runs past the end
        boolean gotIt = false;
        short t = 0;
        while(!gotIt)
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

    res.setContentType("text/html");
    HttpSession session = req.getSession(true);
    graphOptions = (String) session.getValue("GraphOptions");
    StringBuffer newPage = new StringBuffer();
    // The global and master entries are removed even when no `ReportName` was sent. That is the
    // case when the restore form came from the master branch of `SelectGraphSetting`.
    session.removeValue("Graph.Global");
    GFunctions.deleteGraphOption("0.0.Master", session, newPage);
    for(int t = 0; t <  numReports; t++)
    {
      // Each report name is used both as a session attribute key and as the key passed to
      // `deleteGraphOption`.
      session.removeValue(reports[t]);
      GFunctions.deleteGraphOption(reports[t], session, newPage);
    }
    // The cached `GraphOptions` string that `SelectGraphSetting` stored is cleared last, after the
    // per-report deletions.
    session.removeValue("GraphOptions");
    ServletOutputStream out = res.getOutputStream();
    out.println("<script language=\"JavaScript\">");
    // Reloading the opener lets the page that launched this popup redraw its graphs without the
    // removed settings.
    out.println("opener.location.reload()");
    out.println("window.close();");
    out.println("</script>");
    out.println("</body></html>");
    out.close();
  }
}
