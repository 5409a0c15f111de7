<%@ page contentType="text/html" import="java.net.URLEncoder" %><%
  // Change host, last step: the user is logged on to the new host (LogonToNewHost), so the page
  // the user was on (Servlet; a JSP such as the home page lives under /jsp/) is shown for the new
  // host in the window that asked for the change, and the change host window closes.
  String servlet = request.getParameter("Servlet");
  StringBuffer url = new StringBuffer(request.getContextPath());
  url.append(servlet != null && servlet.indexOf("jsp") != -1 ? "/jsp/" : "/servlet/").append(servlet);
  String[] names = { "Host", "HostPort", "HostName", "Access", "Company", "AlertName", "MenuType", "ReportType" };
  char sep = '?';
  for (int i = 0; i < names.length; i++) {
    String value = request.getParameter(names[i]);
    if (value != null) {
      url.append(sep).append(names[i]).append('=').append(URLEncoder.encode(value, "UTF-8"));
      sep = '&';
    }
  }
  String next = response.encodeURL(url.toString());
  StringBuffer js = new StringBuffer();
  for (int i = 0; i < next.length(); i++) {
    char c = next.charAt(i);
    if (Character.isLetterOrDigit(c) && c < 0x80 || "/?&=%.-_;:+,~".indexOf(c) != -1)
      js.append(c);
    else
      js.append("\\u").append(Integer.toHexString(0x10000 | c).substring(1));
  }
%><HTML><HEAD><TITLE>Change Host</TITLE></HEAD>
<BODY>
<script language="JavaScript">
var win = window;
if (opener != null && !opener.closed) win = opener;
win.location.replace("<%= js %>");
if (win != window) window.close();
</script>
</BODY></HTML>
