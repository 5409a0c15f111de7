/*
 * Builds the HTML for a row of five tab buttons, each its own GET form sent to a different graph
 * servlet (base, background, foreground, legend, coordinates). Every form carries the same hidden
 * BaseHeight, BaseWidth, Company and ReportName fields, so whichever tab is clicked receives the
 * full current setup. The Type argument picks which single tab shows its highlighted image, and
 * every caller-supplied value passes through escapeHtml before it lands in an attribute.
 */
package com.melbedex.util;

public class SetupTabs {

  /**
   * Replaces the five HTML-special characters with entities so a value cannot end the quoted
   * attribute it is placed in; for example a<"b" becomes a&lt;&quot;b&quot;. A null value becomes
   * the text null because of String.valueOf.
   */
  private static String escapeHtml(String value) {
    String text = String.valueOf(value);
    StringBuffer out = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '<': out.append("&lt;"); break;
        case '>': out.append("&gt;"); break;
        case '&': out.append("&amp;"); break;
        case '"': out.append("&quot;"); break;
        case '\'': out.append("&#39;"); break;
        default: out.append(c);
      }
    }
    return out.toString();
  }

  /**
   * Reports must hold at least numReports entries or the loops throw
   * ArrayIndexOutOfBoundsException, and a numReports of zero emits no ReportName fields. Type must
   * not be null, since each tab calls compareTo on it.
   */
  public static StringBuffer doButtons(String Reports[], int numReports,
	String Type, String BaseHeight, String BaseWidth) {

    StringBuffer page = new StringBuffer();
    int t;
      
    page.append("<table cellpadding=no cellspacing=no><tr><td>");
    page.append("<form action=/melbedex/servlet/GraphBase method=get>");
    page.append("<input type=hidden name=BaseHeight value=\""+escapeHtml(BaseHeight)+"\">");
    page.append("<input type=hidden name=BaseWidth value=\""+escapeHtml(BaseWidth)+"\">");
    page.append("<input type=hidden name=Company value=\"melbedex\">");
    // One hidden input per report, all with the same name, so the servlet receives ReportName as a
    // multi-valued parameter in array order.
    for (t = 0; t < numReports; t++) {
      page.append("<input type=hidden name=ReportName value=\""+escapeHtml(Reports[t])+"\">");
    }
    page.append("<a name=top><input type=\"image\"");
    // Matching is exact and case-sensitive, so a Type other than Base, Back, Front, Title or MaxY
    // leaves every tab showing its plain image.
    if (Type.compareTo("Base") == 0) {
      page.append(" SRC=/images/type(on).jpg></a>");
    }
    else {
      page.append(" SRC=/images/graphtype.jpg border=\"0\"></a>");
    }
    page.append("</form>");
    page.append("</td><td>");
    page.append("<form action=/melbedex/servlet/GraphBackground method=get>");
    page.append("<input type=hidden name=BaseHeight value=\""+escapeHtml(BaseHeight)+"\">");
    page.append("<input type=hidden name=BaseWidth value=\""+escapeHtml(BaseWidth)+"\">");
    page.append("<input type=hidden name=Company value=\"melbedex\">");
    for (t = 0; t < numReports; t++) {
      page.append("<input type=hidden name=ReportName value=\""+escapeHtml(Reports[t])+"\">");
    }
    page.append("<input type=\"image\"");
    if (Type.compareTo("Back") == 0) {
      page.append(" SRC=/images/back(on).jpg border=\"0\">");
    }
    else {
      page.append(" SRC=/images/background.jpg border=\"0\">");
    }
    page.append("</form>");
    page.append("</td><td>");
    page.append("<form action=/melbedex/servlet/GraphForeground method=get>");
    page.append("<input type=hidden name=BaseHeight value=\""+escapeHtml(BaseHeight)+"\">");
    page.append("<input type=hidden name=BaseWidth value=\""+escapeHtml(BaseWidth)+"\">");
    page.append("<input type=hidden name=Company value=\"melbedex\">");
    for (t = 0; t < numReports; t++) {
      page.append("<input type=hidden name=ReportName value=\""+escapeHtml(Reports[t])+"\">");
    }
    page.append("<input type=\"image\"");
    if (Type.compareTo("Front") == 0) {
      page.append(" SRC=/images/front(on).jpg border=\"0\">");
    }
    else {
      page.append(" SRC=/images/foreground.jpg border=\"0\">");
    }
    page.append("</form>");
    page.append("</td><td>");
    // The legend form writes its report names after the image button
    page.append("<form action=/melbedex/servlet/GraphLegend method=get>");
    page.append("<input type=hidden name=BaseHeight value=\""+escapeHtml(BaseHeight)+"\">");
    page.append("<input type=hidden name=BaseWidth value=\""+escapeHtml(BaseWidth)+"\">");
    page.append("<input type=hidden name=Company value=\"melbedex\">");
    page.append("<input type=\"image\"");
    if (Type.compareTo("Title") == 0) {
      page.append(" SRC=/images/legend(on).jpg border=\"0\">");
    }
    else {
      page.append(" SRC=/images/titles.jpg border=\"0\">");
    }
    for (t = 0; t < numReports; t++) {
      page.append("<input type=hidden name=ReportName value=\""+escapeHtml(Reports[t])+"\">");
    }
    page.append("</form>");
    page.append("</td><td>");
    page.append("<form action=/melbedex/servlet/GraphCoords method=get>");
    page.append("<input type=hidden name=BaseHeight value=\""+escapeHtml(BaseHeight)+"\">");
    page.append("<input type=hidden name=BaseWidth value=\""+escapeHtml(BaseWidth)+"\">");
    page.append("<input type=hidden name=Company value=\"melbedex\">");
    for (t = 0; t < numReports; t++) {
      page.append("<input type=hidden name=ReportName value=\""+escapeHtml(Reports[t])+"\">");
    }
    page.append("<input type=\"image\"");
    // The MaxY type highlights the tab whose form goes to GraphCoords.
    if (Type.compareTo("MaxY") == 0) {
      page.append(" SRC=/images/interval(on).jpg border=\"0\">");
    }
    else {
      page.append(" SRC=/images/interval(off).jpg border=\"0\">");
    }
    page.append("</form>");
    // The result is only the table fragment, with no html or body wrapper around it.
    page.append("</td></tr></table>");
    return page;
  }
}
