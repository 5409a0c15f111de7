<%@ page contentType="text/html" %><%
  // The columns Syspoint Options checked, in the order of its index constants, are kept for the
  // session as its configString (1 shown, 0 hidden), which the home page draws its table by.
  String[] columns = { "csm_alerts", "link_alerts", "port_alerts", "session_alerts", "avail_alerts",
    "perf_alerts", "bytes_in", "bytes_out", "total_links", "not_ready_links", "not_ready_devices",
    "active_listeners", "inactive_listeners", "udp_sessions", "tcp_sessions", "avail_resources" };
  StringBuffer configString = new StringBuffer();
  boolean gotColumn = false;
  for (int i = 0; i < columns.length; i++) {
    if (i > 0) configString.append('*');
    if (request.getParameter(columns[i]) != null) {
      configString.append('1');
      gotColumn = true;
    } else {
      configString.append('0');
    }
  }
  if (gotColumn) session.setAttribute("SyspointConfig", configString.toString());
%><HTML><HEAD><TITLE></TITLE></HEAD>
<BODY>
<script language="JavaScript">
if (opener != null) opener.location.reload();
window.close();
</script>
</BODY></HTML>
