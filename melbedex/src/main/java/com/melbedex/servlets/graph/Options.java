/*
 * Renders an HTML options popup whose sections are switched on by request flags. Each of `base`,
 * `change` and `hide` adds a form only when its value is exactly "yes", and each form carries the
 * current report context back in hidden fields. A cancel form to `WinClose` is always written
 * last. Missing parameters default to "" or "no", so an omitted flag hides its section. Every
 * request value placed in an attribute goes through `htmlEscape`, and every form action is first
 * URL-rewritten by `encodeURL`.
 */
package com.melbedex.servlets.graph;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Options extends HttpServlet implements SingleThreadModel
{
  public void doPost(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    doGet(req, res);
  }

  public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    String title  = "Options";
    String report = req.getParameter("report");
    if(report == null) report = "";
    // `Company` gets no default, so when it is absent the action paths contain the segment "null"
    // and the hidden field holds "null", through string concatenation and `htmlEscape`.
    String company = req.getParameter("Company");
    String reportPrefix = req.getParameter("ReportPrefix");
    if(reportPrefix == null) reportPrefix = "";
    String servlet = req.getParameter("servlet");
    if(servlet == null) servlet = "";
    String hide  = req.getParameter("hide");
    if(hide == null) hide = "no";
    String change  = req.getParameter("change");
    if(change == null) change = "no";
    String base  = req.getParameter("base");
    if(base == null) base = "no";
    String dataFilter  = req.getParameter("dataFilter");
    if(dataFilter == null) dataFilter = "no";
    String subcommand = req.getParameter("subcommand");
    if(subcommand == null) subcommand = "no";

    res.setContentType("text/html");
    PrintWriter out = res.getWriter();
    out.println("<HTML><HEAD><TITLE>");
    out.println(title + "</TITLE><BODY>");

    // `compareTo` against "yes" is a case-sensitive exact match, so "Yes" or "YES" leaves the
    // section out.
    if(base.compareTo("yes") == 0)
    {
      // The target servlet comes from the request, and `servlet` defaults to "", so a missing
      // value gives the action "/company/servlet/". This form forwards `Company`, `ReportPrefix`
      // and `dataFilter` only; `report` and `subcommand` are not passed on.
      out.println("<form action=\"" + htmlEscape(res.encodeURL("/" + company + "/servlet/" + servlet)) + "\" method=Get>");
      out.println("<INPUT TYPE=Hidden name=Company VALUE=\"" + htmlEscape(company) + "\">");
      out.println("<font size=6>Base Options</font><br>");
      out.println("<font size=2>Base options include parameters");
      out.println(" unique to the function selected. <br><br>");
      out.println("<INPUT TYPE=Hidden Name=ReportPrefix VALUE=\"" + htmlEscape(reportPrefix) + "\">");
      out.println("<INPUT TYPE=Hidden Name=dataFilter VALUE=\"" + htmlEscape(dataFilter) + "\">");
      out.println("<input type=\"image\" SRC=/images/baseoptions.jpg border=\"0\">");
      out.println("</form>");
    }

    if(change.compareTo("yes") == 0)
    {
      // The change form sends `Report` and `Subcommand` with capitalised names to `ShowOptions`.
      // It does not send `ReportPrefix`.
      out.println("<form action=\"" + htmlEscape(res.encodeURL("/" + company + "/servlet/ShowOptions"))
                  + "\" method=get>");
      out.println("<INPUT TYPE=Hidden Name=Company VALUE=\"" + htmlEscape(company) + "\">");
      out.println("<INPUT TYPE=Hidden Name=Report VALUE=\"" + htmlEscape(report) + "\">");
      out.println("<INPUT TYPE=Hidden Name=Subcommand VALUE=\"" + htmlEscape(subcommand) + "\">");
      out.println("<font size=6>Change Graphs</font><br>");
      out.println("<font size=2>You may change the look and feel of the graphs "
                  + "in many ways including: graph type, colors, legends, etc. All graphs will"
                  + " work without any customization.");
      out.println("<br><br>");
      out.println("<input type=\"image\" SRC=/images/changegraph.jpg border=\"0\">");
      out.println("</form>");
    }
    if(hide.compareTo("yes") == 0)
    {
      // The hide form is the only one that forwards all four of `Report`, `ReportPrefix`,
      // `Subcommand` and `Company`.
      out.println("<form action=\"" + htmlEscape(res.encodeURL("/" + company + "/servlet/HideGraph"))
                  + "\" method=get>");
      out.println("<INPUT TYPE=Hidden Name=Report VALUE=\"" + htmlEscape(report) + "\">");
      out.println("<INPUT TYPE=Hidden Name=ReportPrefix VALUE=\"" + htmlEscape(reportPrefix) + "\">");
      out.println("<INPUT TYPE=Hidden Name=Subcommand VALUE=\"" + htmlEscape(subcommand) + "\">");
      out.println("<INPUT TYPE=Hidden Name=Company VALUE=\"" + htmlEscape(company) + "\">");
      out.println("<font size=6>Hide Graphs</font><br>");
      out.println("<font size=2>You may choose to hide one or more of the graphs shown on this page.");
      out.println("<br><br>");
      out.println("<input type=\"image\" SRC=/images/hidegraph.jpg border=\"0\">");
      out.println("</form>");
    }
    // The cancel form is written whatever the flags are, so a request with no flags still produces
    // a page with one button.
    out.println("<form action=\"" + htmlEscape(res.encodeURL("/" + company + "/servlet/WinClose"))
                + "\" method=get>");
    out.println("<input type=\"image\" SRC=/images/cancel.jpg border=\"0\">");
    out.println("</form>");

    out.println("</body></html>");
    out.close();
  }

  /**
   * `String.valueOf` turns null into "null", then the five markup-significant characters are
   * replaced one by one. For example, `a"b<` becomes `a&quot;b&lt;`. Because escaping runs after
   * `encodeURL`, a `&` in a rewritten URL is written as `&amp;`, which the browser decodes back
   * before following the link.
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
