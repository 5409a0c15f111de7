package com.melbedex.servlets;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
* Display help based on GUI element selected.
*
*/
 public class HelpServ extends HttpServlet
 {
  /**
   * This handles the POST form
   * <BR>req  HTTP request object
   * <BR>resHTTP response object.
   * doGet will be called to handle the POST.
   *
   * @param req reference HTTP request object.
   * @param res reference HTTP response object.
   * @exception ServletException Generic servlet exception
   * @exception IOException I/O error
   */
   public void doPost(HttpServletRequest req, HttpServletResponse res)
   throws ServletException, IOException
   {
      doGet(req, res);
   }

  /**
   * This handles the GET form
   * <BR>req  HTTP request object
   * <BR>resHTTP response object.
   *
   * @param req reference HTTP request object
   * @param res reference HTTP response object
   * @exception ServletException Generic servlet exception
   * @exception IOException I/O error
   */
   public void doGet(HttpServletRequest req, HttpServletResponse res)
   throws ServletException, IOException
   {
      res.setContentType("text/html");

      String ServletName = req.getParameter("servlet");
      // the field help forms name the page under the root's help folder: help/<page>#<anchor>
      String HelpHtml = req.getParameter("helpHtml");
      if (ServletName == null && HelpHtml != null)
         ServletName = "/" + HelpHtml;
      String WindowNum = req.getParameter("window");

      if (WindowNum == null || !isNamePart(WindowNum))
         WindowNum = "1";

      String heightIn = req.getParameter("height");

      if (heightIn == null)
         heightIn = "550";

      String widthIn = req.getParameter("width");

      if (widthIn == null)
         widthIn = "500";

      ServletOutputStream out = res.getOutputStream();

      out.println("<script language=\"JavaScript\">");
      out.println("history.go(-1)");
      out.println("HelpServ" + WindowNum + "=window.open(\"" + escapeJs(helpLocation(ServletName)) + "\", \"HelpServ" + WindowNum + "\"," + "\"toolbar=no,menubar=no,status=yes," + "scrollbars=yes,resizable,height=" + escapeJs(heightIn) + ",width=" + escapeJs(widthIn) + "\");");
      out.println("HelpServ" + WindowNum + ".focus()");
      out.println("</script>");
      out.println("</body></html>");
      out.close();
   }

   private static boolean isNamePart(String s) {
      for (int i = 0; i < s.length(); i++) {
         char c = s.charAt(i);
         if (!Character.isLetterOrDigit(c) && c != '_' && c != '$')
            return false;
      }
      return true;
   }

   private static String helpLocation(String url) {
      if (url == null)
         return null;
      int colon = url.indexOf(':');
      if (colon < 0)
         return url;
      for (int i = 0; i < colon; i++) {
         char c = url.charAt(i);
         if (c == '/' || c == '?' || c == '#')
            return url;
      }
      String scheme = url.substring(0, colon);
      if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))
         return url;
      return "";
   }

   private static String escapeJs(String s) {
      String v = String.valueOf(s);
      StringBuffer sb = new StringBuffer(v.length() + 16);
      for (int i = 0; i < v.length(); i++) {
         char c = v.charAt(i);
         if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>'
               || c == '&' || c == 0x2028 || c == 0x2029) {
            String hex = Integer.toHexString(c);
            sb.append("\\u");
            for (int j = hex.length(); j < 4; j++)
               sb.append('0');
            sb.append(hex);
         } else {
            sb.append(c);
         }
      }
      return sb.toString();
   }
}
