<%@ page contentType="text/html" %><%!
  static String html(String s) {
    return s == null ? "" : s.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll("\"", "&quot;");
  }
%><%
  // The MIB chooser the menu opens (openSnmpWin): the agent, its community and the MIB, posted to
  // Snmp with the monitor's Host, HostPort and Company from the menu link.
  String host = request.getParameter("Host");
  String[][] mibs = { { "System", "System" }, { "IP", "IP" }, { "ICMP", "ICMP" }, { "TCP", "TCP" },
    { "UDP", "UDP" }, { "Interface", "Interface" }, { "RouteTable", "Route Table" },
    { "CiscoCIP", "Cisco CIP" }, { "TN3270Global", "Cisco TN3270 Server" },
    { "TN3270EConfig", "TN3270E Server" }, { "TN3270EStatistics", "TN3270E Statistics" },
    { "TN3270ETCP", "TN3270E TCP Connections" }, { "OSAExpress", "OSA Express" },
    { "OSAPerformance", "OSA Performance" }, { "OSAEthernet", "OSA Ethernet" }, { "IBM2216", "IBM 2216" } };
%><HTML><HEAD><TITLE>SNMP MIB Browser</TITLE></HEAD>
<BODY>
<form action="<%= response.encodeURL(request.getContextPath() + "/servlet/Snmp") %>" method=post>
<input type=hidden name=Host value="<%= html(host) %>">
<input type=hidden name=HostPort value="<%= html(request.getParameter("HostPort")) %>">
<input type=hidden name=Company value="<%= html(request.getParameter("Company")) %>">
<big><big>SNMP MIB Browser</big></big><br><br>
<table cellspacing=5>
<tr><td><small><b>Agent address</b></small></td><td><input type=text name=host size=20 value="<%= html(host) %>"></td></tr>
<tr><td><small><b>Community</b></small></td><td><input type=text name=community size=20 value="public"></td></tr>
<tr><td><small><b>MIB</b></small></td><td><select name=MIB>
<% for (int i = 0; i < mibs.length; i++) { %><option value="<%= mibs[i][0] %>"><%= mibs[i][1] %></option>
<% } %></select></td></tr>
<tr><td><small><b>AutoRefresh</b></small></td><td><input type=checkbox name=AutoRefresh>
<small>Refresh Interval (Seconds):</small> <input type=text name=Refresh size=4 value=60></td></tr>
<tr><td><small><b>Show changes</b></small></td><td><input type=checkbox name=Changes></td></tr>
<tr><td><small><b>Graphs</b></small></td><td><input type=checkbox name=Graphs>
<small>Graphs on top:</small> <input type=checkbox name=GraphsOnTop></td></tr>
</table><br>
<input type=submit value="Get MIB">
</form>
</BODY></HTML>
