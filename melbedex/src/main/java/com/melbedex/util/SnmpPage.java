package com.melbedex.util;

public class SnmpPage {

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
   * Builds the page header: a black rule, the address and date bar, and a second rule. When
   * DoGraphs is set, it adds a MIB row with the Options and Help buttons. MibType must be non-null
   * in that case.
   */
  public static StringBuffer doTop(String MibType, String Address, String DateTime, boolean DoGraphs, String ReportPrefix, String ReportType, String HelpHTML) {

    StringBuffer page = new StringBuffer();

    // This is the black line at the top of all pages
    page.append("<table width=100%><tr>");
    page.append("<td width=100% bgcolor=\"black\" height=2></td></tr></table>");
    // Address and date bar
    page.append("<table width=100% cellpadding=no cellspacing=no  border=0><tr>");
    page.append("<td bgcolor=#0033FF align=left width=50%>");
    page.append("<font face=arial size=2 color=white>");
    // Address and DateTime are escaped, so a null value prints as "null".
    page.append("<b>Address:"+escapeHtml(Address)+"</b></font></td>");
    page.append("<td bgcolor=#0033FF align=right width=50%>");
    page.append("<font face=arial size=2 color=white>");
    page.append("<b>"+escapeHtml(DateTime)+"</b></font></td>");
    page.append("</tr></table>");
    // This is the black line below the address bar
    page.append("<table width=100%><tr>");
    page.append("<td width=100% bgcolor=\"black\" height=2></td></tr></table>");
    // When DoGraphs is false, the header stops after the address bar, with no MIB line and no
    // buttons.
    if (DoGraphs) {
      // MIB - allows to be modified
      page.append("<table cellpadding=no cellspacing=no border=0 bgcolor=#FFF09E width=100%>");
      page.append("<tr><td colspan=4 bgcolor=\"black\" height=2></td></tr>");
      page.append("<tr><td><font face=arial size=2 color=black>");
      page.append("<b>MIB:"+escapeHtml(MibType)+"</b></td>");
      // Buttons - function/text remains the same, toolbar buttons can be changed if all 
      // other buttons are modified the same way
      page.append("<!-- BUTTONS START HERE (you'll see a tiny blue line under the yellow buttons, that can be taken care of by changing the <table bgcolor=XXXXXX>) -->");
      // Option button is first - button image can be changed
      page.append("<td width=56><form action=/melbedex/servlet/HelpServ method=get>");
      // For the "Interface" MIB, the Options link also carries base=yes and
      // servlet=ShowInterOptions. All other MIB types omit both parameters.
      if (MibType.compareTo("Interface") == 0) {
        // The whole URL sits inside a double-quoted attribute, so the two request values are
        // HTML-escaped here.
        page.append("<INPUT TYPE=Hidden Name=servlet  VALUE=\"/melbedex/servlet/Options?&report="+escapeHtml(ReportType)+"&base=yes&reportPrefix="+escapeHtml(ReportPrefix)+"&hide=yes&change=yes&servlet=ShowInterOptions&Company=melbedex\">");
      }
      else {
        page.append("<INPUT TYPE=Hidden Name=servlet  VALUE=\"/melbedex/servlet/Options?&report="+escapeHtml(ReportType)+"&reportPrefix="+escapeHtml(ReportPrefix)+"&hide=yes&change=yes&Company=npmip\">");
      }
      page.append("<INPUT TYPE=Hidden Name=window VALUE=\"1\">");
      // do not change the name of the button in the below line
      page.append("<input type=\"image\"");
      page.append(" SRC=/images/options(yellow).gif border=\"0\"></td></form>");
      // help button is next - button image can be changed
      // do not change one of the criteria in the below line
      page.append("<td width=39><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=\"help/"+escapeHtml(HelpHTML)+"\">");
      // do not change the name of the button in the below line
      page.append("<INPUT TYPE=\"image\" SRC=/images/help(yellow).gif border=0>");
      page.append("</td></form>");
      page.append("<!-- the widths keep the images together without spaces in between them -->");
      page.append("</tr><tr><td colspan=4 bgcolor=\"black\" height=2></td></tr></table>");
    }

    return page;
  }
}
