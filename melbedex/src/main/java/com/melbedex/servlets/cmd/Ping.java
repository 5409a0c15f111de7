/*
 * Renders the Ping form page, which submits a target name or address, a ping variant and optional
 * size, count and timeout values to the DoPing servlet under the company path. doGet collects the
 * connection parameters and prints the menu. It then checks the port and the session login through
 * CFunctions.gotUserIdNew, printing either the formatted errors or the form. doPost hands over to
 * doGet.
 */
package com.melbedex.servlets.cmd;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class Ping
   extends HttpServlet
   implements SingleThreadModel
   {

   @Override
public void doPost(final HttpServletRequest req, final HttpServletResponse res)
         throws ServletException, IOException
      {
         // A post and a get produce the same page.
         doGet(req, res);
      }

   @Override
public void doGet(final HttpServletRequest req, final HttpServletResponse res)
         throws ServletException, IOException
      {
         final String title = "Ping";
      	res.setContentType("text/html");
            final PrintWriter out = res.getWriter();
            String company = null;
            String HostIn = null;
            String hostName = null;
            String PortIn = null;
            String Access = "0";
            // Used as the port when HostPort is absent; a value outside the short range or not
            // numeric sets the error flag instead.
            short PortToDo = 5050;
            final String Errors[] = new String[2];
            boolean gotError = false;

            final Enumeration values = req.getParameterNames();
            while (values.hasMoreElements())
            {
               final String name = (String)values.nextElement();
               if (name.compareTo("HostName")==0)
                  hostName = req.getParameterValues(name)[0];
               else if (name.compareTo("Company")==0)
               {
                  company = req.getParameterValues(name)[0];
               }
               else if (name.compareTo("Host")==0)
                  HostIn = req.getParameterValues(name)[0];
               else if (name.compareTo("Access")==0)
                  Access = req.getParameterValues(name)[0];
               else if (name.compareTo("HostPort")==0)
               {
                  PortIn = req.getParameterValues(name)[0];
                  try
                  {
                     // For example "5050" parses, while "70000" throws NumberFormatException and
                     // records the port error.
                     PortToDo = Short.parseShort(PortIn);
                  }
                  catch (NumberFormatException e)
                  {
                     CErrors.invalidPortNumber(Errors);
                     gotError = true;
                  }
               }
            }
            out.println("<HTML><HEAD><TITLE>");
            out.println(title + "</TITLE><BODY>");
            StringBuffer menu = new StringBuffer(500);
            // The menu is printed whether or not an error follows.
            Menu.setupCommands(HostIn, hostName, PortIn, "Ping.htm", "Ping",
                                    "Ping", title, Access, company, res, menu);
            out.println(menu);
            menu.setLength(0);
            menu = null;

            final HttpSession session = req.getSession(true);
            StringBuffer page = new StringBuffer();

            // The login check runs only when the port parsed; its result becomes the error flag.
            if (!gotError) // See if have userid password, and connected
               gotError = CFunctions.gotUserIdNew(HostIn, PortToDo, session, Errors, req);
            if (gotError)
            {
               page = CErrors.formatErrors(Errors[0], Errors[1]);
               out.println(page);
            }
            if (!gotError)
            {
               // company goes into the path as given, and the encoded URL is escaped because it
               // sits in a quoted attribute.
               out.println("<form action=\"" + htmlEncode(res.encodeURL("/" + company + "/servlet/DoPing")) + "\" method=Get>");
               out.println("<input type=hidden name=Host value=\"" + htmlEncode(HostIn) + "\">");
               out.println("<input type=hidden name=HostName value=\"" + htmlEncode(hostName) + "\">");
               out.println("<input type=hidden name=PortName value=\"" + htmlEncode(PortIn) + "\">");
               out.println("<input type=hidden name=Access value=\"" + htmlEncode(Access) + "\">");
               out.println("<input type=hidden name=Company value=\"" + htmlEncode(company) + "\">");
               out.println("<table border=0><tr>");
               // These options have no value attribute, so the browser submits each option's text,
               // such as "Ping - Use defaults", as CmdName.
               out.println("<td width=15%><b><font size=2>Ping:</b><SELECT NAME=CmdName>");
               out.println("<OPTION> Ping - Use defaults");
               out.println("<OPTION> Ping - Change defaults");
               out.println("<OPTION> Ping - Loopback");
               out.println("</SELECT></td>");
               out.println("<td><font size=2>Name/IP Address:<input type=text size=16 name=\"PingAddress\"></td></tr></table>");
               out.println("<br><br><font size=2><b>The following fields are needed for the Change defaults option:</b> </font><br><br>");
               out.println("<table border=0><tr>");
               out.println("<td width=10%><font size=2>");
               out.println("Number of Bytes to Send:</td>");
               // The size, count and timeout fields come prefilled with 256, 1 and 10, so they are
               // submitted even when the user leaves them alone.
               out.println("<td><input type=text size=5 name=\"BytesToSend\" value=256></td></tr>");
               out.println("<tr><td width=10%><font size=2>");
               out.println("Number of Times to Send:</td>");
               out.println("<td><input type=text size=3 name=\"TimesToSend\" value=1></td></tr>");
               out.println("<tr><td width=10%><font size=2>");
               out.println("Timeout:</td>");
               out.println("<td><input type=text size=3 name=\"Timeout\" value=10></td>");
               out.println("</tr></table>");
               out.println("<INPUT TYPE=\"submit\" Value=\"Submit\">");
               out.println("</font></form>");
               }
            out.println("</body></html>");
            // Closing the writer ends the response on both paths.
            out.close();
         }

   /**
    * Escapes &, <, >, " and ' so a parameter cannot break out of a quoted attribute, and turns
    * null into "null". Example: it's becomes it&#39;s.
    */
   private static String htmlEncode(final String text)
      {
         // A null parameter becomes "null" here, so the hidden fields always carry some text.
         final String s = String.valueOf(text);
         final StringBuilder sb = new StringBuilder(s.length() + 16);
         for (int i = 0; i < s.length(); i++)
         {
            final char c = s.charAt(i);
            switch (c)
            {
               case '&': sb.append("&amp;"); break;
               case '<': sb.append("&lt;"); break;
               case '>': sb.append("&gt;"); break;
               case '"': sb.append("&quot;"); break;
               case '\'': sb.append("&#39;"); break;
               default: sb.append(c);
            }
         }
         return sb.toString();
      }
   }
