package com.melbedex.servlets.report;

import com.melbedex.util.CErrors;
import com.melbedex.util.GFunctions;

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

/**
 * This class processes the request to set some options for the Real Time Reports
 * This class and this function is basically used for all Real Time Reports.
 */

public class DoRealTimeOptions extends HttpServlet
   implements SingleThreadModel {

  /**
   * This function will directly call the POST function.
   * @param req This is an HttpServletRequest object that is passed to the servlet.  It containst the request from the user.
   * @param res The result that is returned by this servlet to the user.  This is what will be displayed on the user web browser.
   */

  public void doGet(HttpServletRequest req, HttpServletResponse res)
  throws ServletException, IOException {
    doPost(req,res);
  }


  /**
   * This function will take the POST request, format the result which will be displayed on the user's browser.
   * @param req This is an HttpServletRequest object that is passed to the servlet.  It containst the request from the user.
   * @param res The result that is returned by this servlet to the user.  This is what will be displayed on the user web browser.
   */

  public void doPost(HttpServletRequest req, HttpServletResponse res)
  throws ServletException, IOException {
     String title  = "Set Base Options";
     String company = null;
     String AutoRefresh = "off";
     String Refresh = "0";
     String WantLoopback = "off";
     String WantUDP = "off";
     String reportPrefix = "4.0.";
     String dataFilter = "no";
     boolean gotError = false;
     String errHeader = "";
     String errText = "";
     res.setContentType("text/html");

     PrintWriter out = res.getWriter();
     out.println("<HTML><HEAD><TITLE>");
     out.println(title + "</TITLE><BODY>");
     int RefreshInt;

     //Process the results ...
     Enumeration values       = req.getParameterNames();
     while (values.hasMoreElements()) {
        String name  = (String) values.nextElement();
        if (name.compareTo("ReportPrefix") == 0 ) {
           reportPrefix  = req.getParameterValues(name)[0];
        } else if (name.compareTo("Company") == 0) {
           company  = req.getParameterValues(name)[0];
        } else if (name.compareTo("AutoRefresh") == 0) {
           AutoRefresh  = req.getParameterValues(name)[0];
        } else if (name.compareTo("Refresh") == 0) {
           Refresh  = req.getParameterValues(name)[0];
        } else if (name.compareTo("WantLoopback") == 0) {
           WantLoopback  = req.getParameterValues(name)[0];
        } else if (name.compareTo("WantUDP") == 0) {
           WantUDP = req.getParameterValues(name)[0];
        } else if (name.compareTo("dataFilter") == 0) {
           dataFilter = req.getParameterValues(name)[0];
        }
     }

     //Validate the refresh interval when auto refresh is on
     if (AutoRefresh.compareTo("off") == 0) {
        Refresh = "0";
     } else {
        RefreshInt = 0;
        try { RefreshInt = (Integer.parseInt(Refresh));
           Refresh = String.valueOf(RefreshInt);
        } catch (NumberFormatException e) {}
        if (RefreshInt < 30 || RefreshInt > 400) {
           gotError = true;
           errHeader = "Invalid refresh interval";
           errText = "The refresh interval must be set  to be a numeric value between 30 and 400 seconds.";
        }
      }

     // Get a session object
     HttpSession session = req.getSession(true);

     //Setup the string of options which is to be saved
     String saveoptions = "AutoRefresh=" + AutoRefresh + "%"
                        + "RefreshTime=" + Refresh + "%"
                        + "WantLoopback=" + WantLoopback + "%"
                        + "WantUDP=" + WantUDP + "%" ;

     //Save the options in some persistant location ...
     StringBuffer newPage = new StringBuffer();

     if (!gotError) {
        GFunctions.saveGraphOption(reportPrefix + "Options", session, false, saveoptions, newPage);
     }

     if (!gotError) {
        out.println("<font size=6>Base Options Set </font><br><br>");
        if (reportPrefix.compareTo("4.0.") == 0 || reportPrefix.compareTo("SysPoint.4.") == 0 ||
            reportPrefix.compareTo("LinkView.4.") == 0 || reportPrefix.compareTo("ASum.4.") == 0 ||
           reportPrefix.compareTo("ADetail.4.") == 0) {
           out.println("<font size=2><b>" + "AutoRefresh: " + htmlEncode(AutoRefresh) + "<br>");
           out.println("Refresh: " + htmlEncode(Refresh) + "</font><br>");
        }
        String loopback = "No";
        if (WantLoopback.compareTo("on") == 0) {
           loopback = "Yes";
        }
        String UDP = "No";
        if (WantUDP.compareTo("on") == 0) {
           UDP = "Yes";
        }
        out.println("<font size=2><b>" + "Include loopback address: " + loopback + "<br>");
        out.println("Include unknown address: " + UDP + "</b><br>");
        out.println("<br>The new parameters will take effect the next ");
        out.println("time the page is shown.</font>");
     } else {
        newPage = CErrors.formatErrors(errHeader, errText,"300");
        out.println(newPage);
     }

     out.println("<br><br><center><a href=\"" +
          htmlEncode(res.encodeURL("ShowRealTimeOptions?Company=" + urlEncode(company) + "&ReportPrefix=" + urlEncode(reportPrefix) + "&dataFilter=" + urlEncode(dataFilter))) + "\">" +
          "<b>Redo Base Options</b></A><br><br>");
     out.println("<form action=\"" +
          htmlEncode(res.encodeURL("/" + URLEncoder.encode(String.valueOf(company), "UTF-8") + "/servlet/WinReload")) +
          "\" method=get>");
     out.println("<INPUT TYPE=\"submit\" Value=\"Done\"></form></center>");

     out.println("</body></html>");
     out.close();
  }

  private static String urlEncode(String s) throws IOException {
     return s == null ? "" : URLEncoder.encode(s, "UTF-8");
  }

  private static String htmlEncode(String s) {
     String v = String.valueOf(s);
     StringBuffer sb = new StringBuffer(v.length());
     for (int i = 0; i < v.length(); i++) {
        char c = v.charAt(i);
        switch (c) {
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
