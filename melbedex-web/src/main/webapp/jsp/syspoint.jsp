<%@ page contentType="text/html" import="java.util.*,com.melbedex.util.*,com.melbedex.util.bean.*,com.melbedex.services.protocol.*" %><%!
  // The alerts of Command_125 subcommands (or of Command_121's buffer alerts) in the host's last
  // monitor interval; "-" when the host cannot tell.
  static String alerts(String addr, short port, boolean buffers, int[] subs, String[] sysPoint) {
    int hour = Integer.parseInt(sysPoint[2]);
    int min = Integer.parseInt(sysPoint[3]);
    int interval = Integer.parseInt(sysPoint[14]);
    Vector rows = new Vector();
    for (int s = 0; s < subs.length; s++) {
      int rc = buffers ? Command_121.getBufferAlertDetail(addr, port, rows, hour, min, interval, subs[s], "Last")
                       : Command_125.getAlertDetail(addr, port, rows, hour, min, interval, subs[s], "Last");
      if (rc < 0) return "-";
    }
    return String.valueOf(rows.size());
  }
  static String html(String s) {
    return s == null ? "" : s.replaceAll("&", "&amp;").replaceAll("<", "&lt;");
  }
%><%
  // Home page: the menu bar for the user's access level, then the system point of each host of
  // the host list, in the columns chosen with Syspoint Options.
  String host = request.getParameter("Host");
  String hostPort = request.getParameter("HostPort");
  String hostName = request.getParameter("HostName");
  String access = request.getParameter("Access");
  String company = request.getParameter("Company");
  if (access == null) access = "2";
  String title = "System Point";
  String[] errors = new String[2];
  boolean gotError = false;
  short portNum = 5050;
  try {
    portNum = Short.parseShort(hostPort);
  } catch (NumberFormatException e) {
    CErrors.invalidPortNumber(errors);
    gotError = true;
  }
  if (!gotError)
    gotError = CFunctions.gotUserIdNew(host, portNum, session, errors, request);
  StringBuffer menu = new StringBuffer();
  new MenuHome().setupMain(host, hostName, hostPort, "syspoint.htm", "syspoint.jsp", title, access, company, "SysPoint.4.", response, menu);
  String[] refresh = new GFunctions().getRefreshOptions(session, "SysPoint.4.Options");
  if (!gotError && refresh[0].compareTo("on") == 0)
    response.setHeader("Refresh", refresh[1]);
  // The columns parentwinreload.jsp kept for the session, in SyspointOptions' index order.
  String configString = (String) session.getAttribute("SyspointConfig");
  if (configString == null) configString = "1*1*1*1*1*1*1*1*1*1*1*1*1*1*1*1";
  boolean[] show = new boolean[16];
  StringTokenizer flags = new StringTokenizer(configString, "*");
  for (int c = 0; c < 16 && flags.hasMoreTokens(); c++)
    show[c] = flags.nextToken().compareTo("1") == 0;
  String[] labels = { "csmBufferAlerts", "linkAlerts", "portAlerts", "sessionAlerts", "criticalResAvailAlerts",
    "criticalResPerfAlerts", "stackBytesIn", "stackBytesOut", "totalChannelLinks", "notReadyChannelLinks",
    "notReadyChannelDevices", "activeListeners", "inactiveListeners", "udpSessions", "tcpSessions",
    "percentAvailCriticalResources" };
  ResourceBundle bundle = ResourceBundle.getBundle("resources.jsp.syspoint.JSPSyspoint");
  // Command_125 subcommand of each alert column: 3 link, 4 port, 2 session, 1 availability,
  // 5 performance.
  int[] alertSub = { 0, 3, 4, 2, 1, 5 };
%><HTML><HEAD><TITLE><%= title %></TITLE></HEAD>
<BODY>
<%= menu %>
<% if (gotError) { %>
<%= CErrors.formatErrors(errors[0], errors[1]) %>
<% } else {
     String[] addrs = new String[2000];
     String[] names = new String[2000];
     short[] ports = new short[2000];
     int numHosts = GetHosts.getHostList(host, portNum, addrs, names, ports);
     if (numHosts <= 0) { %>
<%= new CErrorsBean().getPage(numHosts, "SysPoint", host, portNum, "600") %>
<%   } else { %>
<center><table cellspacing=0 cellpadding=0><tr>
<td><b><font size=2>AutoRefresh: <%= html(refresh[0]) %></font></b></td><td width=150>&nbsp;</td>
<td><b><font size=2>Refresh: <%= html(refresh[1]) %> seconds</font></b></td><td width=150>&nbsp;</td>
<td><a href="javascript:openOptionsWin('<%= response.encodeURL(request.getContextPath() + "/servlet/SyspointOptions?configString=" + configString) %>')"><font size=2>Syspoint Table Options</font></a></td>
</tr></table><br>
<table border=2><tr><th><font size=2>Host</font></th>
<%     for (int c = 0; c < 16; c++) if (show[c]) { %><th><font size=2><%= bundle.getString(labels[c]) %></font></th><% } %>
</tr>
<%     for (int h = 0; h < numHosts; h++) {
         String[] value = new String[16];
         Arrays.fill(value, "-");
         String[] sysPoint = new String[34];
         if (Command_122.getSysPointData(addrs[h], ports[h], sysPoint) > 0) {
           value[0] = alerts(addrs[h], ports[h], true, new int[] { 1, 2 }, sysPoint);
           for (int c = 1; c <= 5; c++)
             value[c] = alerts(addrs[h], ports[h], false, new int[] { alertSub[c] }, sysPoint);
           value[6] = sysPoint[6];
           value[7] = sysPoint[7];
           LinkView links = new LinkView();
           int numLinks = links.getNoEntries(addrs[h], String.valueOf(ports[h]));
           if (numLinks >= 0) {
             value[8] = String.valueOf(numLinks);
             value[9] = String.valueOf(links.getNoLinkNotAvail());
             value[10] = String.valueOf(links.getNoDevNotAvail());
           }
           for (int c = 11; c <= 14; c++)
             value[c] = sysPoint[c - 3];
           value[15] = sysPoint[19];
         } %>
<tr><td><font size=2><%= html(names[h]) %><br><%= html(addrs[h]) %>:<%= ports[h] %></font></td>
<%       for (int c = 0; c < 16; c++) if (show[c]) { %><td align=right><font size=2><%= value[c] %></font></td><% } %>
</tr>
<%     } %>
</table></center>
<%   }
   } %>
</BODY></HTML>
