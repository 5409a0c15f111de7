<%@ page contentType="text/html" import="com.melbedex.util.*" %><%
  // Home page: the menu bar for the user's access level and the host's name.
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
%><HTML><HEAD><TITLE><%= title %></TITLE></HEAD>
<BODY>
<%= menu %>
<% if (gotError) { %>
<%= CErrors.formatErrors(errors[0], errors[1]) %>
<% } else { %>
<center><h3><%= hostName == null ? "" : hostName.replaceAll("&", "&amp;").replaceAll("<", "&lt;") %></h3></center>
<% } %>
</BODY></HTML>
