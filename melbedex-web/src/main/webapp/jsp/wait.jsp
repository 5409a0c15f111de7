<%@ page contentType="text/html" %><%
  // Change host: shown while ActiveHost contacts the host chosen in ChangeHost's host list; all
  // this page received (ChangeHost's fields and the list's NewHost) goes on to ActiveHost.
  String query = request.getQueryString();
  String next = response.encodeURL(request.getContextPath() + "/servlet/ActiveHost?" + (query == null ? "" : query));
  StringBuffer js = new StringBuffer();
  for (int i = 0; i < next.length(); i++) {
    char c = next.charAt(i);
    if (Character.isLetterOrDigit(c) && c < 0x80 || "/?&=%.-_;:+,~".indexOf(c) != -1)
      js.append(c);
    else
      js.append("\\u").append(Integer.toHexString(0x10000 | c).substring(1));
  }
%><HTML><HEAD><TITLE>Contacting Host</TITLE></HEAD>
<BODY bgcolor="#cccccc">
<center><br><img src="/images/aniclocklarge.gif" border=0><br><br>
<small><b>Contacting the selected host. Please wait.</b></small></center>
<script language="JavaScript">
location.replace("<%= js %>");
</script>
</BODY></HTML>
