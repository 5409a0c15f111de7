/*
 * Builds the HTML header for the pages outside the report menus into a caller's StringBuffer.
 * setupLogon draws the logon result banner with the host line and title. setupMain draws three
 * stacked rows: tabs, a tool bar and an info bar. Every link in setupMain carries the same query
 * string of host, port, name, access and company, and goes through response.encodeURL. The Access
 * value decides which tabs appear. Both methods empty the buffer before writing, so the buffer
 * ends up holding only this header.
 */
package com.melbedex.util;

import javax.servlet.http.HttpServletResponse;

/**
 * Menu bars for the pages outside the report menus: the logon result page and the
 * home level (home page, change host), drawn like the setup methods of Menu.
 */
public class MenuHome {  // class

  /*************************************************************************
   * Header of the logon result page
   *************************************************************************/
  public void setupLogon(String Host, String HostName, String HostPort, String Title, String Access, String Company, // method
                         StringBuffer buff, boolean gotError) {
  // Clearing first makes the buffer hold only the header, so the caller can reuse one buffer for
  // several pages.
  buff.setLength(0);
  buff.append(  "<center>\n");
  buff.append(  "<table cellpadding=0 cellspacing=1 border=0>\n");
  buff.append(  "<tr>\n");
  buff.append(  "<td rowspan=2 valign=\"top\"><img src=\"/images/product.gif\"></td>\n");
  buff.append(  "<td rowspan=2 width=15>&nbsp;</td>");
  buff.append(  "<td width=592>\n");
  buff.append(  "<table bgcolor=\"#0033ff\" cellpadding=2 cellspacing=0 border=0 width=\"100%\">\n");
  buff.append(  "<tr>\n");
  // A null host name or address prints as an empty string rather than the text "null". Both values
  // are HTML-escaped before they go into the page.
  buff.append(  "<td bgcolor=\"#0033ff\"><small><b><font color=\"#ffffff\">&nbsp;Host IP: " + (HostName == null ? "" : Menu.htmlText(HostName)) + " " + (Host == null ? "" : Menu.htmlText(Host)) + "</font></b></small></td>\n");
  // The logoff image, linking back to the logon page, appears only when the logon failed.
  if (gotError)
    buff.append(  "<td align=\"right\"><a href=\"/logon.htm\"><img src=\"/images/logoff.gif\" border=\"0\"></a></td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "</table>\n");
  buff.append(  "</td>\n");
  buff.append(  "<td rowspan=2 width=20>&nbsp;</td>\n");
  buff.append(  "<td rowspan=2 valign=\"top\"><img src=\"/images/company.gif\"></td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "<tr>\n");
  // The title is HTML-escaped, so markup in it is shown as plain text.
  buff.append(  "<td height=15 bgcolor=\"#000000\"><small><b>&nbsp;<font color=\"#ffffff\">" + Menu.htmlText(Title) + "</font></b></small></td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "</table>\n");
  buff.append(  "</center>\n");
  } // method

  /*************************************************************************
   * Main menu (no menu selected); optionsKey, when given, adds the report options button
   *************************************************************************/
  public void setupMain(String Host, String HostName, String HostPort, String HelpName, String ServletCName, String Description, String Access, String Company, String optionsKey, // method
                        HttpServletResponse response, StringBuffer buff) {
  // Company is URL-encoded once here. The encoded value then serves both as a query parameter and
  // as the first path segment of every link.
  Company = Menu.urlParam(Company);
  // Every servlet link appends this query string so the target page receives the session's host,
  // port, name, access and company. Access is appended as it stands.
  String LeadBar = "Host="+Menu.urlParam(Host)+
		   "&HostPort="+Menu.urlParam(HostPort)+
		   "&HostName="+Menu.urlParam(HostName)+
		   "&Access=" + Access +
		   "&Company=" + Company;

  // parseInt throws NumberFormatException for a null or non-numeric Access. It runs before the
  // buffer is cleared, so on that failure the caller's buffer keeps its old contents.
  int access = Integer.parseInt(Access);
  // With Company "ACME" the servlet links take the form /ACME/servlet/SelectReport?Host=....
  String pre = "/"+Company+"/servlet/";
  buff.setLength(0);
  // The SNMP and options links below call openSnmpWin and openOptionsWin. This script is the only
  // source included in the generated markup.
  buff.append(  "<script language=\"JavaScript\" src=\"/javascript/menu.js\" type='text/javascript'>\n");
  buff.append(  "</script>\n");
  buff.append(  "<center>\n");
  buff.append(  "<!-- Tabs -->\n");
  // This outer table has three rows (tabs, tool bar, info bar). The product and company images use
  // rowspan=3 to span all of them.
  buff.append(  "<table cellpadding=0 cellspacing=1 border=0>\n");
  buff.append(  "<tr>\n");
  buff.append(  "<td rowspan=3 valign=\"top\"><img src=\"/images/product.gif\"></td>\n");
  buff.append(  "<td rowspan=3 width=15>&nbsp;</td>");
  buff.append(  "<td width=592>");
  buff.append(  "<table cellpadding=0 cellspacing=0 border=0>\n");
  buff.append(  "<tr>\n");
  // encodeURL lets the servlet container add the session id to the link when cookies are not in
  // use.
  buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectReport?"+LeadBar) +"\"><img src=\"/images/reports.gif\" border=0></td>\n");
  buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectSessionLog?"+LeadBar) + "\"><img src=\"/images/sessionlog.gif\" border=0></td>\n");
  // Users whose access equals AESOM1 or AESOM2 get no history tab.
  if (access != Menu.AESOM1 && access != Menu.AESOM2)
     buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectHistoryReports?"+LeadBar) + "\"><img src=\"/images/history.gif\" border=0></td>\n");
  // A user whose access equals AESPM gets no SNMP, stack, monitor, commands or master tab, so
  // their tab row holds at most reports, session log and history.
  if (access != Menu.AESPM)
  {
     // SNMP opens in a separate window through JavaScript and points at a JSP under the company
     // path, not at the servlet prefix.
     buff.append(  "<td><a href=\"javascript:openSnmpWin('" + response.encodeURL("/"+Company+"/jsp/snmp.jsp?"+LeadBar) + "')\"><img src=\"/images/snmp.gif\" border=0></td>\n");
     buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "StartStack?"+LeadBar) + "\"><img src=\"/images/stackview.gif\" border=0></td>\n");
     buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectMonitor?"+LeadBar) + "\"><img src=\"/images/monitor.gif\" border=0></td>\n");
     buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectCommand?"+LeadBar) + "\"><img src=\"/images/commands.gif\" border=0></td>\n");
     // The master tab needs access MASTER_1 or MASTER_0_2. It is also reached only when access is
     // not AESPM.
     if (access == Menu.MASTER_1 || access == Menu.MASTER_0_2)
        buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectMaster?"+LeadBar)  + "\"><img src=\"/images/master.gif\" border=0></td>\n");
  }
  buff.append(  "</tr>\n");
  buff.append(  "</table>\n");
  buff.append(  "</td>\n");
  buff.append(  "<td rowspan=3 width=20>&nbsp;</td>\n");
  buff.append(  "<td rowspan=3 valign=\"top\"><img src=\"/images/company.gif\"></td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "<!-- Tool Bar -->\n");
  buff.append(  "<tr>\n");
  buff.append(  "<td align=\"center\">\n");
  buff.append(  "<table bgcolor=\"#0033ff\" cellpadding=2 cellspacing=0 border=0 width=\"100%\">\n");
  buff.append(  "<tr>\n");
  // Host name and address are HTML-escaped before display.
  buff.append(  "<td bgcolor=\"#0033ff\"><small><b><font color=\"#ffffff\">&nbsp;Host IP: " + Menu.htmlText(HostName) + " " + Menu.htmlText(Host) + "</font></b></small></td>\n");
  buff.append(  "<td>\n");
  // Logoff goes through the WinHome servlet with the session parameters.
  buff.append(  "<a href=\"" + response.encodeURL(pre+ "WinHome?"+LeadBar) + "\"><img  src=\"/images/logoff.gif\" border=\"0\"></a>\n");
  buff.append(  "</td>\n");
  buff.append(  "<td>\n");
  // The home button leads to syspoint.jsp, not to a servlet.
  buff.append(  "<a href=\"" + response.encodeURL("/"+Company+"/jsp/syspoint.jsp?"+LeadBar)  + "\"><img src=\"/images/home.gif\" border=\"0\"></a>\n");
  buff.append(  "</td>\n");
  buff.append(  "<td>\n");
  // Besides the session parameters, ChangeHost receives the current servlet's class name and
  // description, both URL-encoded.
  buff.append(  "<a href=\"" + response.encodeURL(pre+ "ChangeHost?"+LeadBar + "&Servlet=" + Menu.urlParam(ServletCName) + "&ServletName=" + Menu.urlParam(Description)) + "\"><img src=\"/images/changehost.gif\" border=\"0\"></a>\n");
  buff.append(  "</td>\n");
  // The report options button is drawn only when the caller passes an options key.
  if (optionsKey != null)
  {
     buff.append(  "<td>\n");
     // This URL does not carry the session query string. It passes the description as report, the
     // key as ReportPrefix, and fixed values for base, hide, change, dataFilter and servlet.
     buff.append(  "<a href=\"javascript:openOptionsWin('" +
		 response.encodeURL(pre+ "Options?&report=" + Menu.urlParam(Description) + "&base=yes&ReportPrefix=" + Menu.urlParam(optionsKey) + "&hide=no&Company=" + Company + "&change=no&dataFilter=no&servlet=ShowRealTimeOptions") +
		 "')\"><img src=\"/images/options.gif\" border=0></a>\n");
     buff.append(  "</td>\n");
  }
  buff.append(  "</tr>\n");
  buff.append(  "</table>\n");
  buff.append(  "</td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "<!-- Info Bar -->\n");
  buff.append(  "<tr>\n");
  buff.append(  "<td align=\"center\">\n");
  buff.append(  "<table cellpadding=0 cellspacing=0 border=0 width=\"100%\">\n");
  buff.append(  "<tr>\n");
  // The info bar shows the page description on the left and, on the right, the time from
  // CFunctions.getCurrentTime taken when the header is built.
  buff.append(  "<td height=15 bgcolor=\"#000000\"><small><b><font color=\"#ffffff\">&nbsp;" + Menu.htmlText(Description) + "</font></b></small></td>\n");
  buff.append(  "<td height=15 bgcolor=\"#000000\" align=\"right\"><small><b><font color=\"#ffffff\">" + CFunctions.getCurrentTime() + "</font></b></small></td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "</table>\n");
  buff.append(  "</td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "</table>\n");
  buff.append(  "</center>\n");
  } // method

} // class
