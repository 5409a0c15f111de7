/*
 * Renders an HTML page from which a user picks an OMPRoute OSPF display command and submits it,
 * with its connection details in hidden fields, to the DoMvs servlet under the company path. doGet
 * reads the request parameters and prints a navigation menu from Menu.setupCommands. It then
 * checks the port and the session login through CFunctions.gotUserIdNew. On any error it prints
 * the formatted error text in place of the form. doPost hands over to doGet, so both methods give
 * the same page, and each request value echoed into an attribute passes through htmlEncode first.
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

/**
 * Implementing SingleThreadModel asks the container not to run two requests through one instance
 * at once; the class has no fields, so all per-request state lives in doGet's locals.
 */
public class Ospf
extends HttpServlet
implements SingleThreadModel
{
   @Override
public void doPost(final HttpServletRequest req, final HttpServletResponse res)
      throws ServletException, IOException
   {
      // Delegating means a form post and a plain link produce identical output.
      doGet(req, res);
   }

   @Override
public void doGet(final HttpServletRequest req, final HttpServletResponse res)
      throws ServletException, IOException
   {
      // The same title goes into the page TITLE and into the menu call below.
      final String title = "OMPRoute/ OSPF Commands";
   	res.setContentType("text/html");
         final PrintWriter out = res.getWriter();
         String company = null;
         String HostIn = null;
         String hostName = null;
         String PortIn = null;
         // These defaults stand when a parameter is absent: Access stays "0" and the port stays
         // 5050.
         String Access = "0";
         short PortToDo = 5050;
         // Two slots that CErrors.invalidPortNumber or CFunctions.gotUserIdNew may fill; they are
         // later handed to formatErrors as slot 0 and slot 1.
         final String Errors[] = new String[2];
         boolean gotError = false;

         // Names come from getParameterNames, so each has at least one value and index 0 is always
         // present; extra values for the same name and any unrecognised names are ignored.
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
                  // Short.parseShort accepts only -32768 to 32767, so "5050" parses while "40000"
                  // or "abc" throws and sets the error flag.
                  PortToDo = Short.parseShort(PortIn);
               }
               catch (NumberFormatException e)
               {
                  CErrors.invalidPortNumber(Errors);
                  // A port error makes the login check below be skipped, so Errors keeps the port
                  // message.
                  gotError = true;
               }
            }
         }
         out.println("<HTML><HEAD><TITLE>");
         out.println(title + "</TITLE><BODY>");
         StringBuffer menu = new StringBuffer(500);
         // The menu is built before any error check, so navigation appears on the error page as
         // well.
         Menu.setupCommands(HostIn, hostName, PortIn, "ospfcmd.htm", "Ospf",
                                 "OSPFCommands", title, Access, company, res, menu);
         out.println(menu);
         // Clearing and dropping the buffer releases the menu text once it has been written.
         menu.setLength(0);
         menu = null;

         // getSession(true) creates a session when none exists, so gotUserIdNew always receives a
         // session object.
         final HttpSession session = req.getSession(true);
         StringBuffer page = new StringBuffer();

         // The boolean returned by gotUserIdNew becomes the error flag and decides between the
         // error text and the form.
         if (!gotError) // See if have userid password, and connected
            gotError = CFunctions.gotUserIdNew(HostIn, PortToDo, session, Errors, req);
         if (gotError)
         {
            // On error, page is replaced by the formatted message and the form block below is
            // skipped.
            page = CErrors.formatErrors(Errors[0], Errors[1]);
            out.println(page);
         }
         if (!gotError)
         {
            // company is put into the path as given, so a missing Company yields
            // "/null/servlet/DoMvs". encodeURL may add a session id, and the whole URL is escaped
            // before it goes into the quoted attribute.
            out.println("<form action=\"" + htmlEncode(res.encodeURL("/" + company + "/servlet/DoMvs")) + "\" method=Get>");
            out.println("<input type=hidden name=Host value=\"" + htmlEncode(HostIn) + "\">");
            out.println("<input type=hidden name=HostName value=\"" + htmlEncode(hostName) + "\">");
            // The port is sent back under the name PortName, not the HostPort name this page
            // reads.
            out.println("<input type=hidden name=PortName value=\"" + htmlEncode(PortIn) + "\">");
            out.println("<input type=hidden name=Company value=\"" + htmlEncode(company) + "\">");
            // HelpFile and DTCPIP are fixed constants, so they are written unescaped and unquoted.
            out.println("<input type=hidden name=HelpFile value=ospfcmd.htm>");
            out.println("<input type=hidden name=Access value=\"" + htmlEncode(Access) + "\">");
            out.println("<input type=hidden name=DTCPIP value=Yes>");
            out.println("<font size=2><p>OSPF is classified as an Interior Gateway Protocol (IGP).  The OSPF protocol is based on link-state or shortest path first (SPF) technology.OMPROUTE implements OSPF Version 2 and the OSPF subagent protocols.   OMPRoute OSPF commands may be submitted to display OSPF configuration and state information.   The following commands are available using the assisted mode:</P></FONT>");
            // Each option's value attribute is what is submitted as CmdName; the label after it is
            // only display text.
            out.println("<SELECT NAME=CmdName>");
            out.println("<OPTION value=\"OMPROUTE,OSPF,LIST,ALL\"> OSPF,LIST,ALL - Display all OSPF configuration" );
            out.println("<OPTION value=\"OMPROUTE,OSPF,LIST,AREAS\"> OSPF,LIST,AREAS - Display OSPF areas and associated ranges" );
            out.println("<OPTION value=\"OMPROUTE,OSPF,LIST,INTERFACES\"> OSPF,LIST,INTERFACES - Display OSPF interfaces / configuration" );
            out.println("<OPTION value=\"OMPROUTE,OSPF,INTERFACE\"> OSPF,INTERFACE - Display run-time interface summary" );
            out.println("<OPTION value=\"OMPROUTE,OSPF,INTERFACE,NAME=\"> OSPF,INTERFACE,NAME=&ltIf-name&gt - Display run-time specific interface" );
            out.println("<OPTION value=\"OMPROUTE,OSPF,LIST,NBMA\"> OSPF,LIST,NBMA - Display OSPF non-broadcast, multi-access networks" );
            out.println("<OPTION value=\"OMPROUTE,OSPF,LIST,VLINKS\"> OSPF,LIST,VLINKS - Display OSPF virtual links" );
            out.println("<OPTION value=\"OMPROUTE,OSPF,LIST,NEIGHBORS\"> OSPF,LIST,NEIGHBORS - Display OSPF configured neighbors" );
            out.println("<OPTION value=\"OMPROUTE,OSPF,NEIGHBOR\"> OSPF,NEIGHBOR - Display run-time neighbor summary" );
            out.println("<OPTION value=\"OMPROUTE,OSPF,NEIGHBOR,IPADDR=\"> OSPF,NEIGHBOR,IPADDR=&ltIPaddr&gt - Display run-time specific neighbor" );
            out.println("<OPTION value=\"OMPROUTE,OSPF,DATABASE,AREAID=\"> OSPF,DATABASE,AREAID=&ltArea-name&gt - Display OSPF area link database" );
            // This option's value carries no parameters; the LinkState, LsID, adRouter and Area
            // fields further down are submitted in the same form.
            out.println("<OPTION value=\"OMPROUTE,OSPF,LSA,LSTYPE\"> OSPF,LSA,LSTYPE=&ltls-type&gt,LSID=&ltlsid&gt,ORIG=&ltad-router&gt,AREAID=&ltareaid&gt - Specific link state advertisment" );
            out.println("<OPTION value=\"OMPROUTE,OSPF,DBSIZE\"> OSPF,DBSIZE - Display OSPF link state database statistics" );
            out.println("<OPTION value=\"OMPROUTE,OSPF,AREASUM\"> OSPF,LIST,AREASUM - Display OSPF area statistics and parameters" );
            out.println("<OPTION value=\"OMPROUTE,OSPF,EXTERNAL\"> OSPF,LIST,EXTERNAL - Display OSPF external advertisements" );
            out.println("<OPTION value=\"OMPROUTE,OSPF,ROUTERS\"> OSPF,ROUTERS - Display OSPF router routes" );
            out.println("<OPTION value=\"OMPROUTE,OSPF,STATISTICS\"> OSPF,STATISTICS - Display OSPF operational statistics" );
            out.println("</SELECT><br>");
            // The TCPJobname and CmdParm text fields are submitted with every command; either may
            // be left empty.
            out.println("<table border=0 width=100%>");
            out.println("<tr><td width=16%><font size=2>TCPIP Job Name:</td>");
            out.println("<td width=5%><input type=text size=8 name=\"TCPJobname\"></td>");
            out.println("<td width=50%><font size=2>Name of TCP stack. If only one stack on  MVS LPAR, this field may be left blank</td><td width=29%></td></tr><tr></tr>");
            out.println("<tr><td width=16%><font size=2>Additional Parameter:</td>");
            out.println("<td width=5%><input type=text size=16 name=\"CmdParm\"></td>");
            out.println("<td width=50%><font size=2>Interface name, address, or area ID.</td><td width=29%></td></tr>");
            out.println("</td><td width=29%></td></tr></table><br>");
            out.println("<font size=2><b>For OSPF link state advertisment command:</b><br>");
            // LinkState is submitted as one of the digits 1 to 5, with 1 as the default since it
            // is listed first.
            out.println("<font size=2>Link state type:<SELECT NAME=LinkState>");
            out.println("<OPTION value=\"1\">Router : collected states of a router's interfaces" );
            out.println("<OPTION value=\"2\">Network : set of routers attached to a network" );
            out.println("<OPTION value=\"3\">IP Summary : inter-area routes to networks" );
            out.println("<OPTION value=\"4\">ASBR : inter-area routes to AS boundary routers" );
            out.println("<OPTION value=\"5\">AS external : routes to external destinations" );
            out.println("</SELECT>");
    	    out.println("<table border=0 width=100%>");
            out.println("<tr><td width=15%><font size=2>Link state ID:</td>");
            out.println("<td width=5%><input type=text size=16 name=\"LsID\"></td>");
            out.println("<td width=30%><font size=2>Format: n.n.n.n</td>");
            out.println("<td width=16%><font size=2>Advertising router:</td>");
            out.println("<td width=5%><input type=text size=16 name=\"adRouter\"></td>");
            out.println("<td width=50%><font size=2>Format: n.n.n.n</td></tr>");
            out.println("<tr><td width=15%><font size=2>Area ID:</td>");
            out.println("<td width=5%><input type=text size=16 name=\"Area\"></td>");
            out.println("<td width=30%><font size=2>Format: n.n.n.n</td></tr>");
            out.println("</table>");
            out.println("<font size=2>To submit all commands:<br></font>");
            // An image input submits the form like a submit button.
            out.println("<input type=\"image\"");
            out.println(" SRC=/images/submit.jpg border=\"0\">");
            out.println("</form>");
         }
         out.println("</body></html>");
         // Closing the writer completes the response on both the error path and the form path.
         out.close();
   }

   /**
    * Escapes the five characters that are special in HTML text and quoted attribute values, and
    * passes all others through unchanged. Example: a"b<c becomes a&quot;b&lt;c.
    */
   private static String htmlEncode(final String text)
   {
      // String.valueOf turns a null parameter into the text "null" rather than throwing.
      final String s = String.valueOf(text);
      // The 16 extra characters leave room for a few entities before the builder has to grow.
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
            // Any other character, including non-ASCII, is copied unchanged.
            default: sb.append(c);
         }
      }
      return sb.toString();
   }
}
