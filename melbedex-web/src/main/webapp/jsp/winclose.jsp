<%@ page contentType="text/html" %><HTML><HEAD><TITLE></TITLE></HEAD>
<BODY>
<script language="JavaScript">
window.close();
</script>
</BODY></HTML>
