/*
 * Renders the page for OMPRoute RIP display commands, which submits the chosen command, an
 * optional TCP job name and an interface name to the DoMvs servlet. The hidden HelpFile field on
 * this page names ripcmd.htm. doGet reads the connection parameters and prints the menu. It then
 * checks the port and session login with CFunctions.gotUserIdNew, printing either formatted errors
 * or the form, and doPost hands over to doGet.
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

public class Rip
extends HttpServlet
implements SingleThreadModel
{
   @Override
   public void doPost(final HttpServletRequest req, final HttpServletResponse res)
      throws ServletException, IOException
   {
      // Both request methods give the same page.
      doGet(req, res);
   }

   @Override
   public void doGet(final HttpServletRequest req, final HttpServletResponse res)
      throws ServletException, IOException
   {
      final String title = "OMPRoute / RIP Commands";
   	res.setContentType("text/html");
         final PrintWriter out = res.getWriter();
         String company = null;
         String HostIn = null;
         String hostName = null;
         String PortIn = null;
         String Access = "0";
         // 5050 is kept when HostPort is missing; Access defaults to "0" the same way.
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
                  // Only values from -32768 to 32767 parse; anything else, such as "65000", sets
                  // the port error and skips the login check.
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
         // The menu is written before any error check, so navigation shows even when the form does
         // not.
         Menu.setupCommands(HostIn, hostName, PortIn, "ripcmd.htm", "Rip",
                                       "RIPCommands", title, Access, company, res, menu);
         out.println(menu);
         menu.setLength(0);
         menu = null;

         final HttpSession session = req.getSession(true);
         StringBuffer page = new StringBuffer();

         // The boolean from gotUserIdNew decides whether the errors or the form are shown.
         if (!gotError) // See if have userid password, and connected
            gotError = CFunctions.gotUserIdNew(HostIn, PortToDo, session, Errors, req);
         if (gotError)
         {
            // formatErrors takes both Errors slots, whichever of the two checks filled them.
            page = CErrors.formatErrors(Errors[0], Errors[1]);
            out.println(page);
         }
         if (!gotError)
         {
            // The form action is built as "/" + company + "/servlet/DoMvs" and passed through
            // encodeURL, which may add a session id, then escaped for the quoted attribute.
            out.println("<form action=\"" + htmlEncode(res.encodeURL("/" + company + "/servlet/DoMvs")) + "\" method=Get>");
            out.println("<input type=hidden name=Host value=\"" + htmlEncode(HostIn) + "\">");
            out.println("<input type=hidden name=HostName value=\"" + htmlEncode(hostName) + "\">");
            out.println("<input type=hidden name=PortName value=\"" + htmlEncode(PortIn) + "\">");
            out.println("<input type=hidden name=Company value=\"" + htmlEncode(company) + "\">");
            // HelpFile and DTCPIP are fixed text, so they are written without escaping.
            out.println("<input type=hidden name=HelpFile value=ripcmd.htm>");
            out.println("<input type=hidden name=Access value=\"" + htmlEncode(Access) + "\">");
            out.println("<input type=hidden name=DTCPIP value=Yes>");
            out.println("<font size=2><p>RIP is an Interior Gateway Protocol (IGP) designed to manage a relatively small network. RIP is based on the Bellman-Ford or the distance-vector algorithm. OMPROUTE implements the RIP Version 1 and RIP Version 2 protocols. OMPRoute RIP commands may be submitted to display RIP configuration and state information.   The following commands are available using the assisted mode:</P></FONT>");
            // Each option's value is what is submitted as CmdName, and the label is display text
            // only.
            out.println("<SELECT NAME=CmdName>");
            out.println("<OPTION value=\"OMPROUTE,RIP,LIST,ALL\"> RIP,LIST,ALL - Display all RIP-related information" );
            out.println("<OPTION value=\"OMPROUTE,RIP,LIST,ACCEPTED\"> RIP,LIST,ACCEPTED - Display RIP accepted routes" );
            out.println("<OPTION value=\"OMPROUTE,RIP,LIST,INTERFACES\"> RIP,LIST,INTERFACES - Display RIP interfaces / configuration" );
            out.println("<OPTION value=\"OMPROUTE,RIP,INTERFACE,NAME=\"> RIP,INTERFACE,NAME=&ltIf-name&gt - Display specific RIP interface" );
            out.println("<OPTION value=\"OMPROUTE,RIP,FILTERS\"> RIP,FILTERS - Display RIP global filters" );
            out.println("</SELECT><br><br>");
            out.println("<table>");
            out.println("<tr><td width=16%><font size=2>TCPIP Job Name:</td>");
            out.println("<td width=5%><input type=text size=8 name=\"TCPJobname\"></td>");
            out.println("<td width=50%><font size=2>Name of TCP stack. If only one stack on  MVS LPAR, this field may be left blank</td><td width=29%></td></tr><tr></tr>");
            out.println("<tr><td width=16%><font size=2>Interface Name:</td>");
            // Whatever is typed here is submitted as CmdParm alongside the chosen command.
            out.println("<td width=5%><input type=text size=16 name=\"CmdParm\"></td>");
       	    out.println("<td width=50%> </td><td width=29%></td></tr>");
	    out.println("</table>");
            out.println("<br><br>");
    	    // The image input submits the form like a submit button.
    	    out.println("<input type=\"image\"");
    	    out.println(" SRC=/images/submit.jpg border=\"0\">");
	    out.println("</form><br><br>");
         }
         out.println("</body></html>");
         out.close();
   }

   /**
    * Same escaping as the other command pages: the five HTML-special characters become entities
    * and null becomes "null". Example: <b> becomes &lt;b&gt;.
    */
   private static String htmlEncode(final String text)
   {
      // String.valueOf maps null to "null", so a missing parameter is echoed as that text.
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
