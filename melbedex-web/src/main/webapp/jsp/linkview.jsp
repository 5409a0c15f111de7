<%@ page contentType="text/html" import="java.text.DecimalFormat,com.melbedex.util.*" %><jsp:useBean id="linkView" class="com.melbedex.util.bean.LinkView" /><%
  // LinkView: the host's channel links and their devices, through the LinkView bean.
  String host = request.getParameter("Host");
  String hostPort = request.getParameter("HostPort");
  String hostName = request.getParameter("HostName");
  String access = request.getParameter("Access");
  String company = request.getParameter("Company");
  if (access == null) access = "2";
  String title = "LinkView";
  int errCode = new CFunctions().getErrCode(host, hostPort, session, request);
  int numEntries = 0;
  if (errCode == CErrors.NOERROR) {
    numEntries = linkView.getNoEntries(host, hostPort);
    if (numEntries <= 0) errCode = numEntries == 0 ? CErrors.NODATA_FOUND : CErrors.IOEXCEPTION;
  }
  StringBuffer menu = new StringBuffer();
  Menu.setupRTMonitor(host, hostName, hostPort, "LinkView.htm", "linkview.jsp", "LinkView", title, access, false, company, response, menu);
  DecimalFormat bytes = new DecimalFormat("###,###,###,##0");
  String[] heads = { "Address", "Link Name", "Link Type", "Link State", "Link Flag", "Device State", "Device Name",
    "Device Type", "LUs", "Destinations", "Bytes From Device", "Bytes To Device", "Device Address" };
%><HTML><HEAD><TITLE><%= title %></TITLE></HEAD>
<BODY>
<%= menu %>
<% if (errCode != CErrors.NOERROR) {
     short portNum = 0;
     try { portNum = Short.parseShort(hostPort); } catch (NumberFormatException e) { } %>
<%= new CErrors().getPage(errCode, "LinkView", host, portNum, "600") %>
<% } else { %>
<center><table cellspacing=0 cellpadding=0><tr>
<td><b><font size=2>Links: <%= numEntries %></font></b></td><td width=50>&nbsp;</td>
<td><b><font size=2>Links not active: <%= linkView.getNoLinkNotAvail() %></font></b></td><td width=50>&nbsp;</td>
<td><b><font size=2>Devices not active: <%= linkView.getNoDevNotAvail() %></font></b></td><td width=50>&nbsp;</td>
<td><b><font size=2>Bytes in: <%= bytes.format(linkView.getTotalBytesIn()) %></font></b></td><td width=50>&nbsp;</td>
<td><b><font size=2>Bytes out: <%= bytes.format(linkView.getTotalBytesOut()) %></font></b></td><td width=50>&nbsp;</td>
<td><b><font size=2>Monitor interval: <%= linkView.getMonInterval() %> minutes</font></b></td>
</tr></table><br>
<table border=2><tr>
<% for (int c = 0; c < heads.length; c++) { %><th><font size=2><%= heads[c] %></font></th><% } %>
</tr>
<% for (int r = 0; r < numEntries; r++) { %><tr>
<%   for (int c = 0; c < heads.length; c++) {
       String cell = linkView.getCurrentValueAt(r, c);
       if (c == 10 || c == 11) cell = bytes.format(Double.parseDouble(cell)); %><td><font size=2><%= cell.replaceAll("&", "&amp;").replaceAll("<", "&lt;") %></font></td><% } %>
</tr>
<% } %>
</table></center>
<% } %>
</BODY></HTML>
