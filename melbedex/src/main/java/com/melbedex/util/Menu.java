/*
 * Builds the HTML header that servlets place at the top of their pages. The header has a tab row,
 * a blue tool bar with host details and navigation buttons, and a black info bar, and it is
 * written into a StringBuffer the caller supplies. Each setup method serves one page: it marks its
 * own tab with an "(on)" image and uses the numeric Access string to decide which other tabs
 * appear, and filterAccess turns a stored level into those numbers. Every tab and most tool bar
 * links share one query string of host, port, host name, access and company, and each link passes
 * through response.encodeURL. urlParam and htmlText escape values for URLs and for HTML text, and
 * the class holds only static final constants, so calls share no mutable state.
 */
package com.melbedex.util;

import java.net.URLEncoder;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This class holds all code to setup menu bars and information bars
 * for most servlets.
 */

public class Menu {  // class

  /**
   * Codes sent as the MenuType parameter of the ChangeHost link, so that link tells the target
   * which menu it came from. setupMaster sends MASTER, setupCommands COMMANDS, setupRTMonitor
   * MONITOR, setupSession SESSIONLOG, setupStackView STACKVIEW and setupReports REPORTS. Both
   * setupHistory and setupExpertAppls send HISTORY, so the target cannot tell those two apart.
   * These strings go into the URL without encoding, so they must stay plain letters.
   */
  private static final String REPORTS="R";
  private static final String SESSIONLOG="S";
  private static final String HISTORY="H";
  private static final String STACKVIEW="SV";
  private static final String MONITOR="MO";
  private static final String COMMANDS="C";
  private static final String MASTER="MA";

  /**
   * Menu access levels that the setup methods compare against the parsed Access argument. MASTER_1
   * and MASTER_0_2 are the only levels that get the Master tab. AESOM1 and AESOM2 lose the History
   * tab in the Commands, Monitor, Session, Stack View and Reports menus. AESPM alone loses the
   * SNMP to Master tabs in the History, Expert, Session and Reports menus. No constant has the
   * value 5 or any value from 7 to 14, so such an Access number behaves like an ordinary
   * non-master level.
   */
  public static final int MASTER_1			=  0;
  public static final int AESOM1			=  1;
  public static final int AESPM				=  2;
  public static final int AESPMNOM1			=  3;
  public static final int AESOM2			=  4;
  public static final int AESPMNOM2			=  6;
  public static final int MASTER_0_2		= 15;

  /*************************************************************************
   * Map a stored access level to the menu access level
   *************************************************************************/
  public static int filterAccess(int access) {
    // Translates the number kept for a user into the constants above, and the numbering differs
    // between the two scales. Stored 1 becomes 15 (MASTER_0_2), stored 4 becomes 6 (AESPMNOM2),
    // stored 5 becomes 1 (AESOM1) and stored 6 becomes 4 (AESOM2). Only 0, 2 and 3 keep their
    // value. Callers should pass the result, not the stored value, as the Access string of the
    // setup methods; otherwise a stored 4 would be read as AESOM2 and lose the History tab.
    switch(access) {
      case 0:
        return(MASTER_1);
      case 1:
        return(MASTER_0_2);
      case 2://AESPM-only
        return(AESPM);
      case 3://AESPM No OM1
        return(AESPMNOM1);
      case 4://AESPM No OM2
        return(AESPMNOM2);
      case 5://AES OM1
        return(AESOM1);
      case 6://AES OM2
        return(AESOM2);
      // Any stored value outside 0..6, for example -1 or 9, falls back to AESPM. AESPM is the most
      // restricted level in the menus that check it, so an unknown level never gains the Master
      // tab.
      default:
        return(AESPM);
    }
  }
  /*************************************************************************
   * Top menu for Host
   *************************************************************************/
  public static void setupMaster(String Host, String HostName, String HostPort, String HelpName, String ServletCName, String ServletName, String Description, String Company, // method
                                 HttpServletResponse response, StringBuffer buff) {
  // Company is URL-encoded once here and the encoded value is then reused raw in LeadBar, in pre
  // and in the jsp paths. Encoding it again further down would double-encode characters such as
  // spaces. A null Company stays null and appears as the text "null" in every path.
  Company = urlParam(Company);
  String LeadBar = "Host="+urlParam(Host)+
		   "&HostPort="+urlParam(HostPort)+
		   "&HostName="+urlParam(HostName)+
		   "&Access=" + Menu.MASTER_0_2 +
		   "&Company=" + Company;

  // Servlet path prefix, for example "/demo/servlet/". The SNMP and home links build their own
  // "/Company/jsp/" paths instead.
  String pre = "/"+Company+"/servlet/";
  // Clearing the buffer first means the returned markup is the whole content of buff. Anything the
  // caller had stored there before the call is lost.
  buff.setLength(0);
  // The links below call openSnmpWin and openOptionsWin, which are not defined in this markup. The
  // script include therefore has to come first in the emitted HTML.
  buff.append(  "<script language=\"JavaScript\" src=\"/javascript/menu.js\" type='text/javascript'>\n");
  buff.append(  "</script>\n");
  buff.append(  "<center>\n");
  buff.append(  "<!-- Tabs -->\n");
  // Outer layout is a three-row table. The product image and the company image sit in side columns
  // with rowspan=3, and the 592-pixel middle column holds the tabs, the tool bar and the info bar,
  // one per row.
  buff.append(  "<table cellpadding=0 cellspacing=1 border=0>\n");
  buff.append(  "<tr>\n");
  buff.append(  "<td rowspan=3 valign=\"top\"><img src=\"/images/product.gif\"></td>\n");
  buff.append(  "<td rowspan=3 width=15>&nbsp;</td>");
  buff.append(  "<td width=592>");
  buff.append(  "<table cellpadding=0 cellspacing=0 border=0>\n");
  buff.append(  "<tr>\n");
  // Every tab repeats LeadBar, so the servlet behind the tab receives the same host, port, access
  // and company context. encodeURL may add the session id when the container needs URL rewriting,
  // so the whole query is built before that call.
  buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectReport?"+LeadBar) +"\"><img src=\"/images/reports.gif\" border=0></td>\n");
  buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectSessionLog?"+LeadBar) + "\"><img src=\"/images/sessionlog.gif\" border=0></td>\n");
  buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectHistoryReports?"+LeadBar) + "\"><img src=\"/images/history.gif\" border=0></td>\n");
  // Unlike the other tabs, SNMP points at a jsp and opens through the openSnmpWin script function.
  // The encoded URL sits inside a single-quoted JavaScript string, so a quote in it would end that
  // string early.
  buff.append(  "<td><a href=\"javascript:openSnmpWin('" + response.encodeURL("/"+Company+"/jsp/snmp.jsp?"+LeadBar) + "')\"><img src=\"/images/snmp.gif\" border=0></td>\n");
  buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "StartStack?"+LeadBar) + "\"><img src=\"/images/stackview.gif\" border=0></td>\n");
  buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectMonitor?"+LeadBar) + "\"><img src=\"/images/monitor.gif\" border=0></td>\n");
  buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectCommand?"+LeadBar) + "\"><img src=\"/images/commands.gif\" border=0></td>\n");
  // The "(on)" image marks the current page's tab. This method shows all eight tabs with no access
  // checks, because its own LeadBar always claims the master level.
  buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectMaster?"+LeadBar)  + "\"><img src=\"/images/master(on).gif\" border=0></td>\n");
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
  buff.append(  "<td bgcolor=\"#0033ff\"><small><b><font color=\"#ffffff\">&nbsp;Host IP: " + htmlText(HostName) + " " + htmlText(Host) + "</font></b></small></td>\n");
  buff.append(  "<td>\n");
  // Logoff goes to the WinHome servlet and home goes to syspoint.jsp. Both carry LeadBar so the
  // host context survives the move.
  buff.append(  "<a href=\"" + response.encodeURL(pre+ "WinHome?"+LeadBar) + "\"><img  src=\"/images/logoff.gif\" border=\"0\"></a>\n");
  buff.append(  "</td>\n");
  buff.append(  "<td>\n");
  buff.append(  "<a href=\"" + response.encodeURL("/"+Company+"/jsp/syspoint.jsp?"+LeadBar)  + "\"><img src=\"/images/home.gif\" border=\"0\"></a>\n");
  buff.append(  "</td>\n");
  buff.append(  "<td>\n");
  // ChangeHost receives the current servlet class and display names, URL-encoded, plus MenuType
  // MASTER. This is enough for the target to return to the same page for another host.
  buff.append(  "<a href=\"" + response.encodeURL(pre+ "ChangeHost?"+LeadBar + "&Servlet=" + urlParam(ServletCName) + "&ServletName=" + urlParam(ServletName) + "&MenuType=" + MASTER) + "\"><img src=\"/images/changehost.gif\" border=\"0\"></a>\n");
  buff.append(  "</td>\n");
  buff.append(  "<td align=\"right\">\n");
  // Help button markup, copied unchanged into every setup method. The OBJECT tag loads the applet
  // class from the two listed archives with the given help set. The EMBED inside COMMENT is the
  // fallback for browsers that ignore OBJECT, and the browsers that honour OBJECT skip the COMMENT
  // content. Any change here has to be repeated in all nine copies.
  buff.append(  "<OBJECT classid=\"clsid:8AD9C840-044E-11D1-B3E9-00805F499D93\" WIDTH = 44 HEIGHT = 20>\n");
  buff.append(  "<PARAM NAME = CODE VALUE = \"com.melbedex.util.HelpButton\">\n");
  buff.append(  "<PARAM NAME = ARCHIVE VALUE = \"/help/javahelp/jh.jar, /help/javahelp/Aes.jar\">\n");
  buff.append(  "<PARAM NAME=\"type\" VALUE=\"application/x-java-applet\">\n");
  buff.append(  "<PARAM NAME = HELPSETURL VALUE =\"/help/javahelp/melbedex14.hs\">\n");
  buff.append(  "<PARAM NAME = HELPSETNAME VALUE =\"/help/javahelp/melbedex14\">\n");
  buff.append(  "<COMMENT>\n");
  buff.append(  "<EMBED type=\"application/x-java-applet\" java_CODE = \"com.melbedex.util.HelpButton\" java_ARCHIVE = \"/help/javahelp/jh.jar, /help/javahelp/Aes.jar\" WIDTH = 44 HEIGHT = 20  HELPSETURL = \"/help/javahelp/melbedex14.hs\" HELPSETNAME = \"/help/javahelp/melbedex14\"><NOEMBED></COMMENT>\n");
  buff.append(  "</NOEMBED></EMBED>\n");
  buff.append(  "</OBJECT>\n");
  buff.append(  "</td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "</table>\n");
  buff.append(  "</td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "<!-- Info Bar -->\n");
  buff.append(  "<tr>\n");
  buff.append(  "<td align=\"center%\">\n");
  buff.append(  "<table cellpadding=0 cellspacing=0 border=0 width=\"100%\">\n");
  buff.append(  "<tr>\n");
  // Description is inserted as given, so callers must pass it already in HTML form.
  buff.append(  "<td height=15 bgcolor=\"#000000\"><small><b>&nbsp;<font color=\"#ffffff\">" + Description + "</font></b></small></td>\n");
  // The right-hand cell shows whatever CFunctions.getCurrentTime returns when the header is built.
  // The time is fixed at render time and does not update on the page.
  buff.append(  "<td height=15 bgcolor=\"#000000\" align=\"right\"><small><b><font color=\"#ffffff\">" + CFunctions.getCurrentTime() + "</font></b></small></td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "</table>\n");
  buff.append(  "</td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "</table>\n");
  buff.append(  "</center>\n");
  } // method

  /*************************************************************************
   * Commands Menu
   *************************************************************************/
  public static void setupCommands(String Host, String HostName, String HostPort, String HelpName, String ServletCName, String ServletName, String Description, String Access, String Company,  // method
                                 HttpServletResponse response, StringBuffer buff) {
  // Encoded once, as in setupMaster, and reused unencoded below.
  Company = urlParam(Company);
  // Unlike setupMaster, this LeadBar forwards the caller's Access string verbatim, without URL
  // encoding. The value is expected to be a plain number such as "2".
  String LeadBar = "Host="+urlParam(Host)+
		   "&HostPort="+urlParam(HostPort)+
		   "&HostName="+urlParam(HostName)+
		   "&Access=" + Access +
		   "&Company=" + Company;

  // parseInt throws NumberFormatException for a null, empty or non-numeric Access. Because this
  // happens before setLength(0), a failed call leaves buff with its previous content.
  int access = Integer.parseInt(Access);
  String pre = "/"+Company+"/servlet/";
  buff.setLength(0);
  buff.append(  "<script language=\"JavaScript\" src=\"/javascript/menu.js\" type='text/javascript'>\n");
  buff.append(  "</script>\n");
  buff.append(  "<center>\n");
  buff.append(  "<!-- Tabs -->\n");
  buff.append(  "<table cellpadding=0 cellspacing=1 border=0>\n");
  buff.append(  "<tr>\n");
  buff.append(  "<td rowspan=3 valign=\"top\"><img src=\"/images/product.gif\"></td>\n");
  buff.append(  "<td rowspan=3 width=15>&nbsp;</td>");
  buff.append(  "<td width=592>");
  buff.append(  "<table cellpadding=0 cellspacing=0 border=0>\n");
  buff.append(  "<tr>\n");
  buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectReport?"+LeadBar) +"\"><img src=\"/images/reports.gif\" border=0></td>\n");
  buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectSessionLog?"+LeadBar) + "\"><img src=\"/images/sessionlog.gif\" border=0></td>\n");
  // The History tab is hidden only for AESOM1 (1) and AESOM2 (4). For example, a stored level 5
  // maps through filterAccess to 1 and loses the tab, while stored 4 maps to 6 and keeps it.
  if (access != Menu.AESOM1 && access != Menu.AESOM2)
     buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectHistoryReports?"+LeadBar) + "\"><img src=\"/images/history.gif\" border=0></td>\n");
  buff.append(  "<td><a href=\"javascript:openSnmpWin('" + response.encodeURL("/"+Company+"/jsp/snmp.jsp?"+LeadBar) + "')\"><img src=\"/images/snmp.gif\" border=0></td>\n");
  buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "StartStack?"+LeadBar) + "\"><img src=\"/images/stackview.gif\" border=0></td>\n");
  buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectMonitor?"+LeadBar) + "\"><img src=\"/images/monitor.gif\" border=0></td>\n");
  // The Commands tab is the active one here. The SNMP to Commands tabs appear for every access
  // level in this menu, including AESPM.
  buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectCommand?"+LeadBar) + "\"><img src=\"/images/commands(on).gif\" border=0></td>\n");
  // Only MASTER_1 (0) and MASTER_0_2 (15) see the Master tab. Any other number, including values
  // with no constant, does not.
  if (access == Menu.MASTER_1 || access == Menu.MASTER_0_2)
     buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectMaster?"+LeadBar)  + "\"><img src=\"/images/master.gif\" border=0></td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "</table>\n");
  buff.append(  "</td>\n");
  buff.append(  "<td rowspan=3 width=20>&nbsp;</td>\n");
  buff.append(  "<td rowspan=3 valign=\"top\"><img src=\"/images/company.gif\"></td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "<!-- Tool Bar -->\n");
  buff.append(  "<tr>\n");
  buff.append(  "<td align=\"center%\">\n");
  buff.append(  "<table bgcolor=\"#0033ff\" cellpadding=2 cellspacing=0 border=0 width=\"100%\">\n");
  buff.append(  "<tr>\n");
  buff.append(  "<td bgcolor=\"#0033ff\"><small><b><font color=\"#ffffff\">&nbsp;Host IP: " + htmlText(HostName) + " " + htmlText(Host) + "</font></b></small></td>\n");
  buff.append(  "<td>\n");
  buff.append(  "<a href=\"" + response.encodeURL(pre+ "WinHome?"+LeadBar) + "\"><img  src=\"/images/logoff.gif\" border=\"0\"></a>\n");
  buff.append(  "</td>\n");
  buff.append(  "<td>\n");
  buff.append(  "<a href=\"" + response.encodeURL("/"+Company+"/jsp/syspoint.jsp?"+LeadBar)  + "\"><img src=\"/images/home.gif\" border=\"0\"></a>\n");
  buff.append(  "</td>\n");
  buff.append(  "<td>\n");
  // MenuType COMMANDS lets ChangeHost come back to the Commands menu.
  buff.append(  "<a href=\"" + response.encodeURL(pre+ "ChangeHost?"+LeadBar + "&Servlet=" + urlParam(ServletCName) + "&ServletName=" + urlParam(ServletName) + "&MenuType=" + COMMANDS) + "\"><img src=\"/images/changehost.gif\" border=\"0\"></a>\n");
  buff.append(  "</td>\n");
  buff.append(  "<td align=\"right\">\n");
  buff.append(  "<OBJECT classid=\"clsid:8AD9C840-044E-11D1-B3E9-00805F499D93\" WIDTH = 44 HEIGHT = 20>\n");
  buff.append(  "<PARAM NAME = CODE VALUE = \"com.melbedex.util.HelpButton\">\n");
  buff.append(  "<PARAM NAME = ARCHIVE VALUE = \"/help/javahelp/jh.jar, /help/javahelp/Aes.jar\">\n");
  buff.append(  "<PARAM NAME=\"type\" VALUE=\"application/x-java-applet\">\n");
  buff.append(  "<PARAM NAME = HELPSETURL VALUE =\"/help/javahelp/melbedex14.hs\">\n");
  buff.append(  "<PARAM NAME = HELPSETNAME VALUE =\"/help/javahelp/melbedex14\">\n");
  buff.append(  "<COMMENT>\n");
  buff.append(  "<EMBED type=\"application/x-java-applet\" java_CODE = \"com.melbedex.util.HelpButton\" java_ARCHIVE = \"/help/javahelp/jh.jar, /help/javahelp/Aes.jar\" WIDTH = 44 HEIGHT = 20  HELPSETURL = \"/help/javahelp/melbedex14.hs\" HELPSETNAME = \"/help/javahelp/melbedex14\"><NOEMBED></COMMENT>\n");
  buff.append(  "</NOEMBED></EMBED>\n");
  buff.append(  "</OBJECT>\n");
  buff.append(  "</td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "</table>\n");
  buff.append(  "</td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "<!-- Info Bar -->\n");
  buff.append(  "<tr>\n");
  buff.append(  "<td align=\"center%\">\n");
  buff.append(  "<table cellpadding=0 cellspacing=0 border=0 width=\"100%\">\n");
  buff.append(  "<tr>\n");
  buff.append(  "<td height=15 bgcolor=\"#000000\"><small><b><font color=\"#ffffff\">&nbsp;" + Description + "</font></b></small></td>\n");
  buff.append(  "<td height=15 bgcolor=\"#000000\" align=\"right\"><small><b><font color=\"#ffffff\">" + CFunctions.getCurrentTime() + "</font></b></small></td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "</table>\n");
  buff.append(  "</td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "</table>\n");
  buff.append(  "</center>\n");
  } // method

  /*************************************************************************
   * History Reports Menu
   *************************************************************************/
  public static void setupHistory(String Host, String HostName, String HostPort, String HelpName, String ServletCName, String ServletName, String Description, boolean Options, String Access, String Report, String optionsKey, String Company,  // method
                                 HttpServletResponse response, StringBuffer buff) {
  // Encoded once and reused unencoded below.
  Company = urlParam(Company);
  String LeadBar = "Host="+urlParam(Host)+
		   "&HostPort="+urlParam(HostPort)+
		   "&HostName="+urlParam(HostName)+
		   "&Access=" + Access +
		   "&Company=" + Company;

  // Parsed before the buffer is cleared. A bad Access throws and leaves buff as it was.
  int access = Integer.parseInt(Access);
  String pre = "/"+Company+"/servlet/";
  buff.setLength(0);
  buff.append(  "<script language=\"JavaScript\" src=\"/javascript/menu.js\" type='text/javascript'>\n");
  buff.append(  "</script>\n");
  buff.append(  "<center>\n");
  buff.append(  "<!-- Tabs -->\n");
  buff.append(  "<table cellpadding=0 cellspacing=1 border=0>\n");
  buff.append(  "<tr>\n");
  buff.append(  "<td rowspan=3 valign=\"top\"><img src=\"/images/product.gif\"></td>\n");
  buff.append(  "<td rowspan=3 width=15>&nbsp;</td>");
  buff.append(  "<td width=592>");
  buff.append(  "<table cellpadding=0 cellspacing=0 border=0>\n");
  buff.append(  "<tr>\n");
  buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectReport?"+LeadBar) +"\"><img src=\"/images/reports.gif\" border=0></td>\n");
  buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectSessionLog?"+LeadBar) + "\"><img src=\"/images/sessionlog.gif\" border=0></td>\n");
  // History is the active tab and is always shown here, even for AESOM1 and AESOM2, which lose it
  // in other menus.
  buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectHistoryReports?"+LeadBar) + "\"><img src=\"/images/history(on).gif\" border=0></td>\n");
  // AESPM (2) sees only the Reports, Session Log and History tabs. AESPMNOM1 (3) and AESPMNOM2 (6)
  // are not equal to 2, so they get the full set apart from Master.
  if (access != Menu.AESPM)
  {
     buff.append(  "<td><a href=\"javascript:openSnmpWin('" + response.encodeURL("/"+Company+"/jsp/snmp.jsp?"+LeadBar) + "')\"><img src=\"/images/snmp.gif\" border=0></td>\n");
     buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "StartStack?"+LeadBar) + "\"><img src=\"/images/stackview.gif\" border=0></td>\n");
     buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectMonitor?"+LeadBar) + "\"><img src=\"/images/monitor.gif\" border=0></td>\n");
     buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectCommand?"+LeadBar) + "\"><img src=\"/images/commands.gif\" border=0></td>\n");
     // Master is nested inside the AESPM check, so it needs access 0 or 15 and is already excluded
     // when access is 2.
     if (access == Menu.MASTER_1 || access == Menu.MASTER_0_2)
        buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectMaster?"+LeadBar) + "\"><img src=\"/images/master.gif\" border=0></td>\n");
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
  buff.append(  "<td bgcolor=\"#0033ff\"><small><b><font color=\"#ffffff\">&nbsp;Host IP: " + htmlText(HostName) + " " + htmlText(Host) +"</font></b></small></td>\n");
  buff.append(  "<td>\n");
  buff.append(  "<a href=\"" + response.encodeURL(pre+ "WinHome?"+LeadBar) + "\"><img  src=\"/images/logoff.gif\" border=\"0\"></a>\n");
  buff.append(  "</td>\n");
  buff.append(  "<td>\n");
  buff.append(  "<a href=\"" + response.encodeURL("/"+Company+"/jsp/syspoint.jsp?"+LeadBar)  + "\"><img src=\"/images/home.gif\" border=\"0\"></a>\n");
  buff.append(  "</td>\n");
  buff.append(  "<td>\n");
  // MenuType HISTORY, the same code setupExpertAppls sends.
  buff.append(  "<a href=\"" + response.encodeURL(pre+ "ChangeHost?"+LeadBar + "&Servlet=" + urlParam(ServletCName) + "&ServletName=" + urlParam(ServletName) + "&MenuType=" + HISTORY) + "\"><img src=\"/images/changehost.gif\" border=\"0\"></a>\n");
  buff.append(  "</td>\n");
  // The Options boolean becomes the "base" query value: true gives "yes" and false gives "no".
  String doOptions = "yes";
  if (!Options)
     doOptions = "no";
  // The options button appears only when optionsKey is not null. optionsKey becomes ReportPrefix,
  // and Report is URL-encoded; a null Report is left null by urlParam and turns into the text
  // "null" in the query.
  if (optionsKey != null)
  {
     buff.append(  "<td>\n");
     // Fixed flags for this button are hide=no, change=yes and dataFilter=yes, and the target is
     // ShowRealTimeOptions. Company is already encoded, and the link opens through openOptionsWin
     // with the URL inside a single-quoted script string.
     buff.append(  "<a href=\"javascript:openOptionsWin('" +
		 response.encodeURL(pre+ "Options?base="+doOptions+"&ReportPrefix=" + urlParam(optionsKey) + "&report="+urlParam(Report)+"&hide=no&change=yes&&dataFilter=yes&Company=" + Company + "&servlet=ShowRealTimeOptions") +
		 "')\"><img src=\"/images/options.gif\" border=0></a>\n");
     buff.append(  "</td>\n");
  }
  buff.append(  "<td align=\"right\">\n");
  buff.append(  "<OBJECT classid=\"clsid:8AD9C840-044E-11D1-B3E9-00805F499D93\" WIDTH = 44 HEIGHT = 20>\n");
  buff.append(  "<PARAM NAME = CODE VALUE = \"com.melbedex.util.HelpButton\">\n");
  buff.append(  "<PARAM NAME = ARCHIVE VALUE = \"/help/javahelp/jh.jar, /help/javahelp/Aes.jar\">\n");
  buff.append(  "<PARAM NAME=\"type\" VALUE=\"application/x-java-applet\">\n");
  buff.append(  "<PARAM NAME = HELPSETURL VALUE =\"/help/javahelp/melbedex14.hs\">\n");
  buff.append(  "<PARAM NAME = HELPSETNAME VALUE =\"/help/javahelp/melbedex14\">\n");
  buff.append(  "<COMMENT>\n");
  buff.append(  "<EMBED type=\"application/x-java-applet\" java_CODE = \"com.melbedex.util.HelpButton\" java_ARCHIVE = \"/help/javahelp/jh.jar, /help/javahelp/Aes.jar\" WIDTH = 44 HEIGHT = 20  HELPSETURL = \"/help/javahelp/melbedex14.hs\" HELPSETNAME = \"/help/javahelp/melbedex14\"><NOEMBED></COMMENT>\n");
  buff.append(  "</NOEMBED></EMBED>\n");
  buff.append(  "</OBJECT>\n");
  buff.append(  "</td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "</table>\n");
  buff.append(  "</td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "<!-- Info Bar -->\n");
  buff.append(  "<tr>\n");
  buff.append(  "<td align=\"center%\">\n");
  buff.append(  "<table cellpadding=0 cellspacing=0 border=0 width=\"100%\">\n");
  buff.append(  "<tr>\n");
  buff.append(  "<td height=15 bgcolor=\"#000000\"><small><b>&nbsp;<font color=\"#ffffff\">" + Description + "</font></b></small></td>\n");
  buff.append(  "<td height=15 bgcolor=\"#000000\" align=\"right\"><small><b><font color=\"#ffffff\">" + CFunctions.getCurrentTime() + "</font></b></small></td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "</table>\n");
  buff.append(  "</td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "</table>\n");
  buff.append(  "</center>\n");
  } // method

  /*************************************************************************
   * History Menu for expert graph applications
   *************************************************************************/
  public static void setupExpertAppls(String Host, String HostName, String HostPort, String HelpName, String ServletCName, String ServletName, String Description, String Access, String Report, String Company,  // method
                                 HttpServletResponse response, StringBuffer buff) {
  // Encoded once and reused unencoded below.
  Company = urlParam(Company);
  String LeadBar = "Host="+urlParam(Host)+
		   "&HostPort="+urlParam(HostPort)+
		   "&HostName="+urlParam(HostName)+
		   "&Access=" + Access +
		   "&Company=" + Company;

  // Parsed before the buffer is cleared, so a bad Access throws without touching buff.
  int access = Integer.parseInt(Access);
  String pre = "/"+Company+"/servlet/";
  buff.setLength(0);
  buff.append(  "<script language=\"JavaScript\" src=\"/javascript/menu.js\" type='text/javascript'>\n");
  buff.append(  "</script>\n");
  buff.append(  "<center>\n");
  buff.append(  "<!-- Tabs -->\n");
  buff.append(  "<table cellpadding=0 cellspacing=1 border=0>\n");
  buff.append(  "<tr>\n");
  buff.append(  "<td rowspan=3 valign=\"top\"><img src=\"/images/product.gif\"></td>\n");
  buff.append(  "<td rowspan=3 width=15>&nbsp;</td>");
  buff.append(  "<td width=592>");
  buff.append(  "<table cellpadding=0 cellspacing=0 border=0>\n");
  buff.append(  "<tr>\n");
  // Unlike the other builders, each tab here sits in its own td and closes its anchor with </a>.
  // The visible tabs and their order are the same as in setupHistory.
  buff.append(  "<td>\n");
  buff.append(  "<a href=\"" + response.encodeURL(pre+ "SelectReport?"+LeadBar) +"\"><img src=\"/images/reports.gif\" border=0></a>\n");
  buff.append(  "</td>\n");
  buff.append(  "<td>\n");
  buff.append(  "<a href=\"" + response.encodeURL(pre+ "SelectSessionLog?"+LeadBar) + "\"><img src=\"/images/sessionlog.gif\" border=0></a>\n");
  buff.append(  "</td>\n");
  buff.append(  "<td>\n");
  buff.append(  "<a href=\"" + response.encodeURL(pre+ "SelectHistoryReports?"+LeadBar) + "\"><img src=\"/images/history(on).gif\" border=0></a>\n");
  buff.append(  "</td>\n");
  // Same rule as setupHistory: AESPM (2) gets only the first three tabs, and the Master tab
  // further needs access 0 or 15.
  if (access != Menu.AESPM)
  {
     buff.append(  "<td>\n");
     buff.append(  "<a href=\"javascript:openSnmpWin('" + response.encodeURL("/"+Company+"/jsp/snmp.jsp?"+LeadBar) + "')\"><img src=\"/images/snmp.gif\" border=0></a>\n");
     buff.append(  "</td>\n");
     buff.append(  "<td>\n");
     buff.append(  "<a href=\"" + response.encodeURL(pre+ "StartStack?"+LeadBar) + "\"><img src=\"/images/stackview.gif\" border=0></a>\n");
     buff.append(  "</td>\n");
     buff.append(  "<td>\n");
     buff.append(  "<a href=\"" + response.encodeURL(pre+ "SelectMonitor?"+LeadBar) + "\"><img src=\"/images/monitor.gif\" border=0></a>\n");
     buff.append(  "</td>\n");
     buff.append(  "<td>\n");
     buff.append(  "<a href=\"" + response.encodeURL(pre+ "SelectCommand?"+LeadBar) + "\"><img src=\"/images/commands.gif\" border=0></a>\n");
     buff.append(  "</td>\n");
     if (access == Menu.MASTER_1 || access == Menu.MASTER_0_2)
     {
        buff.append(  "<td>\n");
        buff.append(  "<a href=\"" + response.encodeURL(pre+ "SelectMaster?"+LeadBar) + "\"><img src=\"/images/master.gif\" border=0></a>\n");
        buff.append(  "</td>\n");
     }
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
  buff.append(  "<td bgcolor=\"#0033ff\"><small><b><font color=\"#ffffff\">&nbsp;Host IP: " + htmlText(HostName) + " " + htmlText(Host) +"</font></b></small></td>\n");
  buff.append(  "<td>\n");
  buff.append(  "<a href=\"" + response.encodeURL(pre+ "WinHome?"+LeadBar) + "\"><img src=\"/images/logoff.gif\" border=\"0\"></a>\n");
  buff.append(  "</td>\n");
  buff.append(  "<td>\n");
  buff.append(  "<a href=\"" + response.encodeURL("/"+Company+"/jsp/syspoint.jsp?"+LeadBar)  + "\"><img src=\"/images/home.gif\" border=\"0\"></a>\n");
  buff.append(  "</td>\n");
  buff.append(  "<td>\n");
  // MenuType HISTORY, shared with setupHistory.
  buff.append(  "<a href=\"" + response.encodeURL(pre+ "ChangeHost?"+LeadBar + "&Servlet=" + urlParam(ServletCName) + "&ServletName=" + urlParam(ServletName) + "&MenuType=" + HISTORY) + "\"><img src=\"/images/changehost.gif\" border=\"0\"></a>\n");
  buff.append(  "</td>\n");
  buff.append(  "<td>\n");
  // This options button has no condition and does not use the Options servlet. It opens
  // ShowOptions with only Report and Company. A null Report reaches the query as "Report=null".
  buff.append(  "<a href=\"javascript:openOptionsWin('" + response.encodeURL(pre+ "ShowOptions?Report="+urlParam(Report)+"&Company=" + Company) + "')\"><img src=\"/images/options.gif\" border=0></a>\n");
  buff.append(  "</td>\n");
  buff.append(  "<td align=\"right\">\n");
  buff.append(  "<OBJECT classid=\"clsid:8AD9C840-044E-11D1-B3E9-00805F499D93\" WIDTH = 44 HEIGHT = 20>\n");
  buff.append(  "<PARAM NAME = CODE VALUE = \"com.melbedex.util.HelpButton\">\n");
  buff.append(  "<PARAM NAME = ARCHIVE VALUE = \"/help/javahelp/jh.jar, /help/javahelp/Aes.jar\">\n");
  buff.append(  "<PARAM NAME=\"type\" VALUE=\"application/x-java-applet\">\n");
  buff.append(  "<PARAM NAME = HELPSETURL VALUE =\"/help/javahelp/melbedex14.hs\">\n");
  buff.append(  "<PARAM NAME = HELPSETNAME VALUE =\"/help/javahelp/melbedex14\">\n");
  buff.append(  "<COMMENT>\n");
  buff.append(  "<EMBED type=\"application/x-java-applet\" java_CODE = \"com.melbedex.util.HelpButton\" java_ARCHIVE = \"/help/javahelp/jh.jar, /help/javahelp/Aes.jar\" WIDTH = 44 HEIGHT = 20  HELPSETURL = \"/help/javahelp/melbedex14.hs\" HELPSETNAME = \"/help/javahelp/melbedex14\"><NOEMBED></COMMENT>\n");
  buff.append(  "</NOEMBED></EMBED>\n");
  buff.append(  "</OBJECT>\n");
  buff.append(  "</td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "</table>\n");
  buff.append(  "</td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "<!-- Info Bar -->\n");
  buff.append(  "<tr>\n");
  buff.append(  "<td align=\"center\">\n");
  buff.append(  "<table cellpadding=0 cellspacing=0 border=0 width=\"100%\">\n");
  buff.append(  "<tr>\n");
  buff.append(  "<td height=15 bgcolor=\"#000000\"><small><b>&nbsp;<font color=\"#ffffff\">" + Description + "</font></b></small></td>\n");
  buff.append(  "<td height=15 bgcolor=\"#000000\" align=\"right\"><small><b><font color=\"#ffffff\">" + CFunctions.getCurrentTime() + "</font></b></small></td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "</table>\n");
  buff.append(  "</td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "</table>\n");
  buff.append(  "</center>\n");
  } // method

  /*************************************************************************
   * Realtime Monitor Menu
   *************************************************************************/
  public static void setupRTMonitor(String Host, String HostName, String HostPort, String HelpName, String ServletCName, String ServletName, String Description, String Access, boolean OptionsMenu, String Company,  // method
                                 HttpServletResponse response, StringBuffer buff) {
  // Encoded once and reused unencoded below.
  Company = urlParam(Company);
  String LeadBar = "Host="+urlParam(Host)+
		   "&HostPort="+urlParam(HostPort)+
		   "&HostName="+urlParam(HostName)+
		   "&Access=" + Access +
		   "&Company=" + Company;

  // Parsed before the buffer is cleared, so a bad Access throws without touching buff.
  int access = Integer.parseInt(Access);
  String pre = "/"+Company+"/servlet/";
  buff.setLength(0);
  buff.append(  "<script language=\"JavaScript\" src=\"/javascript/menu.js\" type='text/javascript'>\n");
  buff.append(  "</script>\n");
  buff.append(  "<center>\n");
  buff.append(  "<!-- Tabs -->\n");
  buff.append(  "<table cellpadding=0 cellspacing=1 border=0>\n");
  buff.append(  "<tr>\n");
  buff.append(  "<td rowspan=3 valign=\"top\"><img src=\"/images/product.gif\"></td>\n");
  buff.append(  "<td rowspan=3 width=15>&nbsp;</td>");
  buff.append(  "<td width=592>");
  buff.append(  "<table cellpadding=0 cellspacing=0 border=0>\n");
  buff.append(  "<tr>\n");
  buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectReport?"+LeadBar) +"\"><img src=\"/images/reports.gif\" border=0></td>\n");
  buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectSessionLog?"+LeadBar) + "\"><img src=\"/images/sessionlog.gif\" border=0></td>\n");
  // History is hidden for AESOM1 (1) and AESOM2 (4). AESPM is not checked in this menu, so it
  // keeps every tab except Master.
  if (access != Menu.AESOM1 && access != Menu.AESOM2)
     buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectHistoryReports?"+LeadBar) + "\"><img src=\"/images/history.gif\" border=0></td>\n");
  buff.append(  "<td><a href=\"javascript:openSnmpWin('" + response.encodeURL("/"+Company+"/jsp/snmp.jsp?"+LeadBar) + "')\"><img src=\"/images/snmp.gif\" border=0></td>\n");
  buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "StartStack?"+LeadBar) + "\"><img src=\"/images/stackview.gif\" border=0></td>\n");
  // Monitor is the active tab on this page.
  buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectMonitor?"+LeadBar) + "\"><img src=\"/images/monitor(on).gif\" border=0></td>\n");
  buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectCommand?"+LeadBar) + "\"><img src=\"/images/commands.gif\" border=0></td>\n");
  // The Master tab needs access 0 or 15.
  if (access == Menu.MASTER_1 || access == Menu.MASTER_0_2)
     buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectMaster?"+LeadBar)  + "\"><img src=\"/images/master.gif\" border=0></td>\n");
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
  buff.append(  "<td bgcolor=\"#0033ff\"><small><b><font color=\"#ffffff\">&nbsp;Host IP: " + htmlText(HostName) + " " + htmlText(Host) +"</font></b></small></td>\n");
  buff.append(  "<td>\n");
  buff.append(  "<a href=\"" + response.encodeURL(pre+ "WinHome?"+LeadBar) + "\"><img  src=\"/images/logoff.gif\" border=\"0\"></a>\n");
  buff.append(  "</td>\n");
  buff.append(  "<td>\n");
  buff.append(  "<a href=\"" + response.encodeURL("/"+Company+"/jsp/syspoint.jsp?"+LeadBar)  + "\"><img src=\"/images/home.gif\" border=\"0\"></a>\n");
  buff.append(  "</td>\n");
  buff.append(  "<td>\n");
  // MenuType MONITOR lets ChangeHost return to this menu.
  buff.append(  "<a href=\"" + response.encodeURL(pre+ "ChangeHost?"+LeadBar + "&Servlet=" + urlParam(ServletCName) + "&ServletName=" + urlParam(ServletName) + "&MenuType=" + MONITOR) + "\"><img src=\"/images/changehost.gif\" border=\"0\"></a>\n");
  buff.append(  "</td>\n");
  // The options button appears only when OptionsMenu is true. Its query is fixed: base=yes,
  // hide=no, change=no, dataFilter=no, with target ShowPerformanceOptions. It carries no report or
  // prefix.
  if (OptionsMenu)
  {
     buff.append(  "<td>\n");
     buff.append(  "<a href=\"javascript:openOptionsWin('" +
		 response.encodeURL(pre+ "Options?base=yes&hide=no&change=no&dataFilter=no&Company=" + Company + "&servlet=ShowPerformanceOptions") +
		 "')\"><img src=\"/images/options.gif\" border=0></a>\n");
     buff.append(  "</td>\n");
  }
  buff.append(  "<td align=\"right\">\n");
  buff.append(  "<OBJECT classid=\"clsid:8AD9C840-044E-11D1-B3E9-00805F499D93\" WIDTH = 44 HEIGHT = 20>\n");
  buff.append(  "<PARAM NAME = CODE VALUE = \"com.melbedex.util.HelpButton\">\n");
  buff.append(  "<PARAM NAME = ARCHIVE VALUE = \"/help/javahelp/jh.jar, /help/javahelp/Aes.jar\">\n");
  buff.append(  "<PARAM NAME=\"type\" VALUE=\"application/x-java-applet\">\n");
  buff.append(  "<PARAM NAME = HELPSETURL VALUE =\"/help/javahelp/melbedex14.hs\">\n");
  buff.append(  "<PARAM NAME = HELPSETNAME VALUE =\"/help/javahelp/melbedex14\">\n");
  buff.append(  "<COMMENT>\n");
  buff.append(  "<EMBED type=\"application/x-java-applet\" java_CODE = \"com.melbedex.util.HelpButton\" java_ARCHIVE = \"/help/javahelp/jh.jar, /help/javahelp/Aes.jar\" WIDTH = 44 HEIGHT = 20  HELPSETURL = \"/help/javahelp/melbedex14.hs\" HELPSETNAME = \"/help/javahelp/melbedex14\"><NOEMBED></COMMENT>\n");
  buff.append(  "</NOEMBED></EMBED>\n");
  buff.append(  "</OBJECT>\n");
  buff.append(  "</td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "</table>\n");
  buff.append(  "</td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "<!-- Info Bar -->\n");
  buff.append(  "<tr>\n");
  buff.append(  "<td align=\"center\">\n");
  buff.append(  "<table cellpadding=0 cellspacing=0 border=0 width=\"100%\">\n");
  buff.append(  "<tr>\n");
  buff.append(  "<td height=15 bgcolor=\"#000000\"><small><b><font color=\"#ffffff\">&nbsp;" + Description + "</font></b></small></td>\n");
  buff.append(  "<td height=15 bgcolor=\"#000000\" align=\"right\"><small><b><font color=\"#ffffff\">" + CFunctions.getCurrentTime() + "</font></b></small></td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "</table>\n");
  buff.append(  "</td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "</table>\n");
  buff.append(  "</center>\n");
  } // method

  /*************************************************************************
   * Session Log Menu
   *************************************************************************/
  public static void setupSession(String Host, String HostName, String HostPort, String HelpName, String ServletCName, String ServletName, String Description, String Access, String Company,  // method
                                 HttpServletResponse response, StringBuffer buff) {
  // Encoded once and reused unencoded below.
  Company = urlParam(Company);
  String LeadBar = "Host="+urlParam(Host)+
		   "&HostPort="+urlParam(HostPort)+
		   "&HostName="+urlParam(HostName)+
		   "&Access=" + Access +
		   "&Company=" + Company;

  // Parsed before the buffer is cleared, so a bad Access throws without touching buff.
  int access = Integer.parseInt(Access);
  String pre = "/"+Company+"/servlet/";
  buff.setLength(0);
  buff.append(  "<script language=\"JavaScript\" src=\"/javascript/menu.js\" type='text/javascript'>\n");
  buff.append(  "</script>\n");
  buff.append(  "<center>\n");
  buff.append(  "<!-- Tabs -->\n");
  buff.append(  "<table cellpadding=0 cellspacing=1 border=0>\n");
  buff.append(  "<tr>\n");
  buff.append(  "<td rowspan=3 valign=\"top\"><img src=\"/images/product.gif\"></td>\n");
  buff.append(  "<td rowspan=3 width=15>&nbsp;</td>");
  buff.append(  "<td width=592>");
  buff.append(  "<table cellpadding=0 cellspacing=0 border=0>\n");
  buff.append(  "<tr>\n");
  buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectReport?"+LeadBar) +"\"><img src=\"/images/reports.gif\" border=0></td>\n");
  // Session Log is the active tab here.
  buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectSessionLog?"+LeadBar) + "\"><img src=\"/images/sessionlog(on).gif\" border=0></td>\n");
  // Two separate checks shape this row. With AESOM1 (1), History is hidden but SNMP to Commands
  // show. With AESPM (2), History shows but SNMP to Master are hidden. With MASTER_1 (0), all
  // eight tabs appear.
  if (access != Menu.AESOM1 && access != Menu.AESOM2)
     buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectHistoryReports?"+LeadBar) + "\"><img src=\"/images/history.gif\" border=0></td>\n");
  if (access != Menu.AESPM)
  {
     buff.append(  "<td><a href=\"javascript:openSnmpWin('" + response.encodeURL("/"+Company+"/jsp/snmp.jsp?"+LeadBar) + "')\"><img src=\"/images/snmp.gif\" border=0></td>\n");
     buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "StartStack?"+LeadBar) + "\"><img src=\"/images/stackview.gif\" border=0></td>\n");
     buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectMonitor?"+LeadBar) + "\"><img src=\"/images/monitor.gif\" border=0></td>\n");
     buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectCommand?"+LeadBar) + "\"><img src=\"/images/commands.gif\" border=0></td>\n");
     // Master sits inside the AESPM check and needs access 0 or 15.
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
  buff.append(  "<td bgcolor=\"#0033ff\"><small><b><font color=\"#ffffff\">&nbsp;Host IP: " + htmlText(HostName) + " " + htmlText(Host) +"</font></b></small></td>\n");
  buff.append(  "<td>\n");
  buff.append(  "<a href=\"" + response.encodeURL(pre+ "WinHome?"+LeadBar) + "\"><img  src=\"/images/logoff.gif\" border=\"0\"></a>\n");
  buff.append(  "</td>\n");
  buff.append(  "<td>\n");
  buff.append(  "<a href=\"" + response.encodeURL("/"+Company+"/jsp/syspoint.jsp?"+LeadBar)  + "\"><img src=\"/images/home.gif\" border=\"0\"></a>\n");
  buff.append(  "</td>\n");
  buff.append(  "<td>\n");
  // MenuType SESSIONLOG lets ChangeHost return to the session log menu.
  buff.append(  "<a href=\"" + response.encodeURL(pre+ "ChangeHost?"+LeadBar + "&Servlet=" + urlParam(ServletCName) + "&ServletName=" + urlParam(ServletName) + "&MenuType=" + SESSIONLOG) + "\"><img src=\"/images/changehost.gif\" border=\"0\"></a>\n");
  buff.append(  "</td>\n");
  buff.append(  "<td align=\"right\">\n");
  buff.append(  "<OBJECT classid=\"clsid:8AD9C840-044E-11D1-B3E9-00805F499D93\" WIDTH = 44 HEIGHT = 20>\n");
  buff.append(  "<PARAM NAME = CODE VALUE = \"com.melbedex.util.HelpButton\">\n");
  buff.append(  "<PARAM NAME = ARCHIVE VALUE = \"/help/javahelp/jh.jar, /help/javahelp/Aes.jar\">\n");
  buff.append(  "<PARAM NAME=\"type\" VALUE=\"application/x-java-applet\">\n");
  buff.append(  "<PARAM NAME = HELPSETURL VALUE =\"/help/javahelp/melbedex14.hs\">\n");
  buff.append(  "<PARAM NAME = HELPSETNAME VALUE =\"/help/javahelp/melbedex14\">\n");
  buff.append(  "<COMMENT>\n");
  buff.append(  "<EMBED type=\"application/x-java-applet\" java_CODE = \"com.melbedex.util.HelpButton\" java_ARCHIVE = \"/help/javahelp/jh.jar, /help/javahelp/Aes.jar\" WIDTH = 44 HEIGHT = 20  HELPSETURL = \"/help/javahelp/melbedex14.hs\" HELPSETNAME = \"/help/javahelp/melbedex14\"><NOEMBED></COMMENT>\n");
  buff.append(  "</NOEMBED></EMBED>\n");
  buff.append(  "</OBJECT>\n");
  buff.append(  "</td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "</table>\n");
  buff.append(  "</td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "<!-- Info Bar -->\n");
  buff.append(  "<tr>\n");
  buff.append(  "<td align=\"center\">\n");
  buff.append(  "<table cellpadding=0 cellspacing=0 border=0 width=\"100%\">\n");
  buff.append(  "<tr>\n");
  buff.append(  "<td height=15 bgcolor=\"#000000\"><small><b><font color=\"#ffffff\">&nbsp;" + Description + "</font></b></small></td>\n");
  buff.append(  "<td height=15 bgcolor=\"#000000\" align=\"right\"><small><b><font color=\"#ffffff\">" + CFunctions.getCurrentTime() + "</font></b></small></td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "</table>\n");
  buff.append(  "</td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "</table>\n");
  buff.append(  "</center>\n");
  } // method

  /*************************************************************************
   * Stack View Menu
   *************************************************************************/
  public static void setupStackView(String Host, String HostName, String HostPort, String HelpName, String ServletCName, String ServletName, String Description, String Access, String mType, String errorMessage, String Company,  // method
                                 HttpServletResponse response, StringBuffer buff) {
  // Encoded once and reused unencoded below.
  Company = urlParam(Company);
  String LeadBar = "Host="+urlParam(Host)+
		   "&HostPort="+urlParam(HostPort)+
		   "&HostName="+urlParam(HostName)+
		   "&Access=" + Access +
		   "&Company=" + Company;

  // Parsed before the buffer is cleared, so a bad Access throws without touching buff.
  int access = Integer.parseInt(Access);
  String pre = "/"+Company+"/servlet/";
  buff.setLength(0);
  buff.append(  "<script language=\"JavaScript\" src=\"/javascript/menu.js\" type='text/javascript'>\n");
  buff.append(  "</script>\n");
  buff.append(  "<center>\n");
  buff.append(  "<!-- Tabs -->\n");
  buff.append(  "<table cellpadding=0 cellspacing=1 border=0>\n");
  buff.append(  "<tr>\n");
  buff.append(  "<td rowspan=3 valign=\"top\"><img src=\"/images/product.gif\"></td>\n");
  buff.append(  "<td rowspan=3 width=15>&nbsp;</td>");
  buff.append(  "<td width=592>");
  buff.append(  "<table cellpadding=0 cellspacing=0 border=0>\n");
  buff.append(  "<tr>\n");
  buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectReport?"+LeadBar) +"\"><img src=\"/images/reports.gif\" border=0></td>\n");
  buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectSessionLog?"+LeadBar) + "\"><img src=\"/images/sessionlog.gif\" border=0></td>\n");
  // History is hidden only for AESOM1 and AESOM2. This menu has no AESPM check, so the SNMP to
  // Commands tabs always appear.
  if (access != Menu.AESOM1 && access != Menu.AESOM2)
     buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectHistoryReports?"+LeadBar) + "\"><img src=\"/images/history.gif\" border=0></td>\n");
  buff.append(  "<td><a href=\"javascript:openSnmpWin('" + response.encodeURL("/"+Company+"/jsp/snmp.jsp?"+LeadBar) + "')\"><img src=\"/images/snmp.gif\" border=0></td>\n");
  // Stack View is the active tab here.
  buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "StartStack?"+LeadBar) + "\"><img src=\"/images/stackview(on).gif\" border=0></td>\n");
  buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectMonitor?"+LeadBar) + "\"><img src=\"/images/monitor.gif\" border=0></td>\n");
  buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectCommand?"+LeadBar) + "\"><img src=\"/images/commands.gif\" border=0></td>\n");
  // The Master tab needs access 0 or 15.
  if (access == Menu.MASTER_1 || access == Menu.MASTER_0_2)
     buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectMaster?"+LeadBar)  + "\"><img src=\"/images/master.gif\" border=0></td>\n");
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
  buff.append(  "<td bgcolor=\"#0033ff\"><small><b><font color=\"#ffffff\">&nbsp;Host IP: " + htmlText(HostName) + " " + htmlText(Host) +"</font></b></small></td>\n");
  buff.append(  "<td>\n");
  buff.append(  "<a href=\"" + response.encodeURL(pre+ "WinHome?"+LeadBar) + "\"><img  src=\"/images/logoff.gif\" border=\"0\"></a>\n");
  buff.append(  "</td>\n");
  buff.append(  "<td>\n");
  buff.append(  "<a href=\"" + response.encodeURL("/"+Company+"/jsp/syspoint.jsp?"+LeadBar)  + "\"><img src=\"/images/home.gif\" border=\"0\"></a>\n");
  buff.append(  "</td>\n");
  buff.append(  "<td>\n");
  // In this menu only the ChangeHost path and LeadBar go through encodeURL. The Servlet,
  // ServletName and MenuType STACKVIEW pairs are appended after the encoded string.
  buff.append(  "<a href=\"" + response.encodeURL(pre+ "ChangeHost?"+LeadBar) + "&Servlet=" + urlParam(ServletCName) + "&ServletName=" + urlParam(ServletName) + "&MenuType=" + STACKVIEW + "\"><img src=\"/images/changehost.gif\" border=\"0\"></a>\n");
  buff.append(  "</td>\n");
  buff.append(  "<td>\n");
  buff.append(  "<a href=\"javascript:openOptionsWin('" +
	      response.encodeURL(pre+"Options?servlet=ShowStackOptions&report=StackView&base=yes"+"&Company="+Company));
  // mType must not be null, or compareTo throws a NullPointerException after the buffer has been
  // partly rebuilt. "report" adds hide=no, change=no and a 400 by 300 size; "trend" adds hide=yes,
  // change=yes, subcommand=trend and ReportPrefix 2.1.; "base" does the same with subcommand=base
  // and prefix 2.0. Any other value adds nothing, so the fixed query is used as it is.
  if (mType.compareTo("report") == 0)
     buff.append(  "&hide=no&change=no&width=400&height=300");
  else if (mType.compareTo("trend") == 0)
     buff.append(  "&hide=yes&change=yes&subcommand=trend&ReportPrefix=2.1.");
  else if (mType.compareTo("base") == 0)
     buff.append(  "&hide=yes&change=yes&subcommand=base&ReportPrefix=2.0.");

  buff.append(  "')\"><img src=\"/images/options.gif\" border=0></a>\n");
  buff.append(  "</td>\n");
  buff.append(  "<td align=\"right\">\n");
  buff.append(  "<OBJECT classid=\"clsid:8AD9C840-044E-11D1-B3E9-00805F499D93\" WIDTH = 44 HEIGHT = 20>\n");
  buff.append(  "<PARAM NAME = CODE VALUE = \"com.melbedex.util.HelpButton\">\n");
  buff.append(  "<PARAM NAME = ARCHIVE VALUE = \"/help/javahelp/jh.jar, /help/javahelp/Aes.jar\">\n");
  buff.append(  "<PARAM NAME=\"type\" VALUE=\"application/x-java-applet\">\n");
  buff.append(  "<PARAM NAME = HELPSETURL VALUE =\"/help/javahelp/melbedex14.hs\">\n");
  buff.append(  "<PARAM NAME = HELPSETNAME VALUE =\"/help/javahelp/melbedex14\">\n");
  buff.append(  "<COMMENT>\n");
  buff.append(  "<EMBED type=\"application/x-java-applet\" java_CODE = \"com.melbedex.util.HelpButton\" java_ARCHIVE = \"/help/javahelp/jh.jar, /help/javahelp/Aes.jar\" WIDTH = 44 HEIGHT = 20  HELPSETURL = \"/help/javahelp/melbedex14.hs\" HELPSETNAME = \"/help/javahelp/melbedex14\"><NOEMBED></COMMENT>\n");
  buff.append(  "</NOEMBED></EMBED>\n");
  buff.append(  "</OBJECT>\n");
  buff.append(  "</td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "</table>\n");
  buff.append(  "</td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "<!-- Info Bar -->\n");
  buff.append(  "<tr>\n");
  buff.append(  "<td align=\"center\">\n");
  buff.append(  "<table cellpadding=0 cellspacing=0 border=0 width=\"100%\">\n");
  buff.append(  "<tr>\n");
  buff.append(  "<td height=15 bgcolor=\"#000000\"><small><b><font color=\"#ffffff\">&nbsp;" + Description + "</font></b></small></td>\n");
  // A non-null errorMessage adds a middle info-bar cell between the description and the time,
  // inserted as given. A null errorMessage leaves the two-cell layout used by the other menus.
  if (errorMessage != null)
     buff.append(  "<td height=15 bgcolor=\"#000000\"><small><b><font color=\"#ffffff\">" + errorMessage + "</font></b></small></td>\n");
  buff.append(  "<td height=15 bgcolor=\"#000000\" align=\"right\"><small><b><font color=\"#ffffff\">" + CFunctions.getCurrentTime() + "</font></b></small></td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "</table>\n");
  buff.append(  "</td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "</table>\n");
  buff.append(  "</center>\n");
  } // method

  /*************************************************************************
   * Reports Menu
   *************************************************************************/
  public static void setupReports(String Host, String HostName, String HostPort, String HelpName, String ServletCName, String ServletName, String Description, boolean showOptions,  boolean showDataFilter, boolean showChangeGraphs, String Access, String Company,  // method
                                 HttpServletResponse response, StringBuffer buff) {
  // Encoded once and reused unencoded below.
  Company = urlParam(Company);
  String LeadBar = "Host="+urlParam(Host)+
		   "&HostPort="+urlParam(HostPort)+
		   "&HostName="+urlParam(HostName)+
		   "&Access=" + Access +
		   "&Company=" + Company;

  // Parsed before the buffer is cleared, so a bad Access throws without touching buff.
  int access = Integer.parseInt(Access);
  String pre = "/"+Company+"/servlet/";
  buff.setLength(0);
  buff.append(  "<script language=\"JavaScript\" src=\"/javascript/menu.js\" type='text/javascript'>\n");
  buff.append(  "</script>\n");
  buff.append(  "<center>\n");
  buff.append(  "<!-- Tabs -->\n");
  buff.append(  "<table cellpadding=0 cellspacing=1 border=0>\n");
  buff.append(  "<tr>\n");
  buff.append(  "<td rowspan=3 valign=\"top\"><img src=\"/images/product.gif\"></td>\n");
  buff.append(  "<td rowspan=3 width=15>&nbsp;</td>");
  buff.append(  "<td width=592>");
  buff.append(  "<table cellpadding=0 cellspacing=0 border=0>\n");
  buff.append(  "<tr>\n");
  // Reports is the active tab here.
  buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectReport?"+LeadBar) +"\"><img src=\"/images/reports(on).gif\" border=0></td>\n");
  buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectSessionLog?"+LeadBar) + "\"><img src=\"/images/sessionlog.gif\" border=0></td>\n");
  // History is hidden for AESOM1 (1) and AESOM2 (4).
  if (access != Menu.AESOM1 && access != Menu.AESOM2)
     buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectHistoryReports?"+LeadBar) + "\"><img src=\"/images/history.gif\" border=0></td>\n");
  // AESPM (2) loses SNMP, Stack View, Monitor and Commands, so it sees Reports, Session Log and
  // History only.
  if (access != Menu.AESPM)
  {
     buff.append(  "<td><a href=\"javascript:openSnmpWin('" + response.encodeURL("/"+Company+"/jsp/snmp.jsp?"+LeadBar) + "')\"><img src=\"/images/snmp.gif\" border=0></td>\n");
     buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "StartStack?"+LeadBar) + "\"><img src=\"/images/stackview.gif\" border=0></td>\n");
     buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectMonitor?"+LeadBar) + "\"><img src=\"/images/monitor.gif\" border=0></td>\n");
     buff.append(  "<td><a href=\"" + response.encodeURL(pre+ "SelectCommand?"+LeadBar) + "\"><img src=\"/images/commands.gif\" border=0></td>\n");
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
  buff.append(  "<td bgcolor=\"#0033ff\"><small><b><font color=\"#ffffff\">&nbsp;Host IP: " + htmlText(HostName) + " " + htmlText(Host) +"</font></b></small></td>\n");
  buff.append(  "<td>\n");
  buff.append(  "<a href=\"" + response.encodeURL(pre+ "WinHome?"+LeadBar) + "\"><img  src=\"/images/logoff.gif\" border=\"0\"></a>\n");
  buff.append(  "</td>\n");
  buff.append(  "<td>\n");
  buff.append(  "<a href=\"" + response.encodeURL("/"+Company+"/jsp/syspoint.jsp?"+LeadBar)  + "\"><img src=\"/images/home.gif\" border=\"0\"></a>\n");
  buff.append(  "</td>\n");
  buff.append(  "<td>\n");
  // MenuType REPORTS lets ChangeHost return to this menu.
  buff.append(  "<a href=\"" + response.encodeURL(pre+ "ChangeHost?"+LeadBar + "&Servlet=" + urlParam(ServletCName) + "&ServletName=" + urlParam(ServletName) + "&MenuType=" + REPORTS) + "\"><img src=\"/images/changehost.gif\" border=\"0\"></a>\n");
  buff.append(  "</td>\n");
  // The options button appears only when showOptions is true. The other two flags are then read;
  // when it is false, showDataFilter and showChangeGraphs have no effect.
  if (showOptions)
  {
     // showDataFilter becomes the dataFilter query value: true gives "yes" and false gives "no".
     String doDataFilter = "yes";
     if (!showDataFilter)
	doDataFilter = "no";
     // showChangeGraphs becomes the change query value in the same way.
     String doChange = "yes";
     if (!showChangeGraphs)
	doChange = "no";

     buff.append(  "<td>\n");
     // The report is fixed to RealTime with ReportPrefix 4.0. and hide=no. For example,
     // showDataFilter false and showChangeGraphs true yield "change=yes&dataFilter=no" ahead of
     // servlet=ShowRealTimeOptions.
     buff.append(  "<a href=\"javascript:openOptionsWin('" +
		 response.encodeURL(pre+ "Options?&report=RealTime&base=yes&ReportPrefix=4.0."+"&hide=no&Company=" + Company + "&change="+doChange+"&dataFilter="+doDataFilter+"&servlet=ShowRealTimeOptions") +
		 "')\"><img src=\"/images/options.gif\" border=0></a>\n");
     buff.append(  "</td>\n");
  }
  buff.append(  "<td align=\"right\">\n");
  buff.append(  "<OBJECT classid=\"clsid:8AD9C840-044E-11D1-B3E9-00805F499D93\" WIDTH = 44 HEIGHT = 20>\n");
  buff.append(  "<PARAM NAME = CODE VALUE = \"com.melbedex.util.HelpButton\">\n");
  buff.append(  "<PARAM NAME = ARCHIVE VALUE = \"/help/javahelp/jh.jar, /help/javahelp/Aes.jar\">\n");
  buff.append(  "<PARAM NAME=\"type\" VALUE=\"application/x-java-applet\">\n");
  buff.append(  "<PARAM NAME = HELPSETURL VALUE =\"/help/javahelp/melbedex14.hs\">\n");
  buff.append(  "<PARAM NAME = HELPSETNAME VALUE =\"/help/javahelp/melbedex14\">\n");
  buff.append(  "<COMMENT>\n");
  buff.append(  "<EMBED type=\"application/x-java-applet\" java_CODE = \"com.melbedex.util.HelpButton\" java_ARCHIVE = \"/help/javahelp/jh.jar, /help/javahelp/Aes.jar\" WIDTH = 44 HEIGHT = 20  HELPSETURL = \"/help/javahelp/melbedex14.hs\" HELPSETNAME = \"/help/javahelp/melbedex14\"><NOEMBED></COMMENT>\n");
  buff.append(  "</NOEMBED></EMBED>\n");
  buff.append(  "</OBJECT>\n");
  buff.append(  "</td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "</table>\n");
  buff.append(  "</td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "<!-- Info Bar -->\n");
  buff.append(  "<tr>\n");
  buff.append(  "<td align=\"center\">\n");
  buff.append(  "<table cellpadding=0 cellspacing=0 border=0 width=\"100%\">\n");
  buff.append(  "<tr>\n");
  buff.append(  "<td height=15 bgcolor=\"#000000\"><small><b><font color=\"#ffffff\">&nbsp;" + Description + "</font></b></small></td>\n");
  buff.append(  "<td height=15 bgcolor=\"#000000\" align=\"right\"><small><b><font color=\"#ffffff\">" + CFunctions.getCurrentTime() + "</font></b></small></td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "</table>\n");
  buff.append(  "</td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "</table>\n");
  buff.append(  "</center>\n");
  } // method

  /*************************************************************************
   * SNMP Menu
   *************************************************************************/
  public static void setupSNMP(String host, // method
			       HttpSession session,
			       String description,
			       String optionsMenu,
			       boolean reportOptions,
                               HttpServletResponse response, StringBuffer buff) {
  // This menu ignores any caller company and always builds its paths from this fixed segment. It
  // also skips setLength(0), so its markup is appended after whatever buff already holds rather
  // than replacing it.
  String Company ="melbedex";
  buff.append(  "<script language=\"JavaScript\" src=\"/javascript/menu.js\" type='text/javascript'>\n");
  buff.append(  "</script>\n");
  buff.append(  "<center>\n");
  // Only two rows are built here, an address tool bar and an info bar. There are no tabs, product
  // or company images, logoff, home or ChangeHost links.
  buff.append(  "<table cellpadding=0 cellspacing=1 border=0 width=\"100%\">\n");
  buff.append(  "<tr>\n");
  buff.append(  "<td align=\"center\">\n");
  buff.append(  "<table bgcolor=\"#0033ff\" cellpadding=2 cellspacing=0 border=0 width=\"100%\">\n");
  buff.append(  "<tr>\n");
  // The host text is escaped with htmlText before display; a null host prints "null".
  buff.append(  "<td width=500><font color=\"#ffffff\"><small><b>&nbsp;Address: " + htmlText(host) + "</b></small></font></td>\n");
  buff.append(  "<td width=50>\n");
  // optionsMenu is the ReportPrefix, and description is URL-encoded with URLEncoder directly.
  // reportOptions sets hide and change together: true gives hide=yes&change=yes, and false gives
  // no for both. dataFilter is always no and the target is ShowInterOptions.
  buff.append(  "<a href=\"javascript:openOptionsWin('" +
		 response.encodeURL("/"+Company+"/servlet/Options?" +
		 "base=yes&ReportPrefix="+urlParam(optionsMenu)+"&"+
		 "report="+URLEncoder.encode(description)+"&"+
		 "hide="+((reportOptions)?"yes":"no")+"&"+
		 "change="+((reportOptions)?"yes":"no")+"&"+
		 "dataFilter=no&Company="+Company+"&servlet=ShowInterOptions") +
		 "')\"><img src=\"/images/options.gif\" border=0></a>\n");
  buff.append(  "</td>\n");
  buff.append(  "<td width=50 align=\"right\">\n");
  buff.append(  "<OBJECT classid=\"clsid:8AD9C840-044E-11D1-B3E9-00805F499D93\" WIDTH = 44 HEIGHT = 20>\n");
  buff.append(  "<PARAM NAME = CODE VALUE = \"com.melbedex.util.HelpButton\">\n");
  buff.append(  "<PARAM NAME = ARCHIVE VALUE = \"/help/javahelp/jh.jar, /help/javahelp/Aes.jar\">\n");
  buff.append(  "<PARAM NAME=\"type\" VALUE=\"application/x-java-applet\">\n");
  buff.append(  "<PARAM NAME = HELPSETURL VALUE =\"/help/javahelp/melbedex14.hs\">\n");
  buff.append(  "<PARAM NAME = HELPSETNAME VALUE =\"/help/javahelp/melbedex14\">\n");
  buff.append(  "<COMMENT>\n");
  buff.append(  "<EMBED type=\"application/x-java-applet\" java_CODE = \"com.melbedex.util.HelpButton\" java_ARCHIVE = \"/help/javahelp/jh.jar, /help/javahelp/Aes.jar\" WIDTH = 44 HEIGHT = 20  HELPSETURL = \"/help/javahelp/melbedex14.hs\" HELPSETNAME = \"/help/javahelp/melbedex14\"><NOEMBED></COMMENT>\n");
  buff.append(  "</NOEMBED></EMBED>\n");
  buff.append(  "</OBJECT>\n");
  buff.append(  "</td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "</table>\n");
  buff.append(  "</td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "<tr>\n");
  buff.append(  "<td align=\"center\">\n");
  buff.append(  "<table cellpadding=0 cellspacing=0 border=0 width=\"100%\">\n");
  buff.append(  "<tr>\n");
  // description is shown raw in the info bar, although it is URL-encoded in the options link. The
  // colspan values of 2 and 6 have no matching extra cells in this one-row table.
  buff.append(  "<td bgcolor=\"#000000\" colspan=2><small><b><font color=\"#ffffff\">&nbsp;" + description + "</font></b></small></td>\n");
  buff.append(  "<td bgcolor=\"#000000\" align=right colspan=6><small><b><font color=\"#ffffff\">" + CFunctions.getCurrentTime() + "</font></b></small></td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "</table>\n");
  buff.append(  "</td>\n");
  buff.append(  "</tr>\n");
  buff.append(  "</table>\n");
  buff.append(  "</center>\n");
  // Four slots are allocated, but only slots 0 and 1 are printed. The settings are looked up under
  // optionsMenu plus "Options"; for example, "3.0." gives "3.0.Options". A slot the call leaves
  // unset prints as "null" through string concatenation.
  String rVal[] = new String[4];
  GFunctions.getRefreshAddressOptions(rVal, session, optionsMenu+"Options");
  buff.append("<center><table cellspacing=0 cellpadding=7 border=0 width=\"100%\"><tr>");
  // The auto-refresh value and the refresh interval go into a separate full-width table below the
  // header, after the closing center tag of the main block.
  buff.append("<td align=\"left\"><b><small>AutoRefresh: "+rVal[0]+"</small></b></td>");
  buff.append("<td align=\"right\"><b><small>Refresh: "+rVal[1]+" seconds</small></b></td>");
  buff.append("</tr></table></center>");
  } // method

  /*************************************************************************
   * Encode a value for use inside a URL query string or path segment
   *************************************************************************/
  static String urlParam(String value) {
    // Null passes through as null, so callers that concatenate the result write the text "null".
    // Otherwise URLEncoder applies form encoding with the platform default charset. For example,
    // "a b&c" becomes "a+b%26c", so spaces and ampersands cannot split the query.
    return (value == null) ? null : URLEncoder.encode(value);
  }

  /*************************************************************************
   * Encode plain text for display inside HTML
   *************************************************************************/
  static String htmlText(String value) {
    // Null is returned unchanged, so concatenating callers print "null".
    if (value == null)
      return null;
    // The capacity starts at the input length and grows when entities make the output longer.
    StringBuffer out = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      // Each of the five characters that can close a tag or an attribute is replaced by its
      // entity, and all others are copied. For example, "<R&D>" becomes "&lt;R&amp;D&gt;", and a
      // single quote becomes "&#39;".
      switch (c) {
        case '<':  out.append("&lt;");   break;
        case '>':  out.append("&gt;");   break;
        case '&':  out.append("&amp;");  break;
        case '"':  out.append("&quot;"); break;
        case '\'': out.append("&#39;");  break;
        default:   out.append(c);
      }
    }
    // The result is safe to place in element text or in a quoted attribute value, but it does not
    // encode for URLs; use urlParam for those.
    return out.toString();
  }

} // class
