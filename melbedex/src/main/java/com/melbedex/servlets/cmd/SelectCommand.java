/*
 * Renders the command menu page for one host connection. doGet, which doPost also uses, reads the
 * Host, HostName, HostPort, Access and Company request parameters. It writes the page head and the
 * navigation menu built by Menu.setupCommands, then asks CFunctions.gotUserIdNew whether a sign-on
 * ID exists for that host and port. On any error it prints the messages from the two-slot Errors
 * array. Otherwise it prints one small form per command servlet, each resending the same five
 * values as hidden fields so the next page receives the connection context, with htmlAttr quoting
 * and escaping every value placed in those forms.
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
 * Implements SingleThreadModel, so the container does not run two requests through one instance at
 * the same time; all request data here lives in local variables of doGet in any case.
 */
public class SelectCommand extends HttpServlet implements SingleThreadModel
{
//*********************************************************************
// Constructor
//*********************************************************************
   public SelectCommand()
   {
      super();
   }

//*********************************************************************
// Name: doPost
//
// Description:  Called with a POST request.
//
//*********************************************************************
   public void doPost(
                        HttpServletRequest req,
                        HttpServletResponse res
                     )
                        throws ServletException, IOException
   {
      // POST is answered exactly like GET, so the parameters are read the same way whichever
      // method the calling page used.
      doGet(req, res);
   }

//*********************************************************************
// Name: doGet
//
// Description:  Called by the servlet container to allow the servlet to
// handle a GET request.
//
//*********************************************************************
   public void doGet(
                       HttpServletRequest req,
                       HttpServletResponse res
                    )
                       throws ServletException, IOException
   {
      String         title = "Commands Menu";
      StringBuffer   menu;              // Nav. menu
      String         company    = null;// Company name of customer
      String         HostName   = null;// Hostname, IP address
      String         HostIn     = null;// Fully qualified host name
      String         PortIn     = null;// Port # for connection, character
      // Used by gotUserIdNew when no HostPort parameter is sent; the string form PortIn then stays
      // null, and PortIn is what the menu and forms pass on.
      short          PortToDo   = 5050;// Port # for connection, short
      // Access stays "0" unless an Access parameter is sent.
      String         Access     = "0"; // Type of user access
      // Two message slots, filled by CErrors.invalidPortNumber or by gotUserIdNew and later read
      // as Errors[0] and Errors[1] by formatErrors.
      String []      Errors     = new String[2];
      boolean        gotError   = false;

      // The content type is set before getWriter so that it applies to the writer returned.
      res.setContentType("text/html");
      PrintWriter out = res.getWriter();  // Used for output of HTML data

      // Get parameters from calling page
      Enumeration values = req.getParameterNames();
      String name;
      // Parameter names arrive in no set order; each known name is matched by exact,
      // case-sensitive comparison and any other name is ignored.
      while (values.hasMoreElements())
      {
         name = (String)values.nextElement();

         // Get hostname, IP address for submitting commands
         if (name.compareTo("HostName") == 0)
         {
            // Only the first value is kept when a name is repeated, e.g. HostName=a&HostName=b
            // yields a.
            HostName = req.getParameterValues(name)[0];
         }
         else if (name.compareTo("Company") == 0)
         {
            company = req.getParameterValues(name)[0];
         }
         else if (name.compareTo("Host") == 0) // Fully qualified hostname for connection
         {
            HostIn = req.getParameterValues(name)[0];
         }
         else if (name.compareTo("Access") == 0)
         {
            Access = req.getParameterValues(name)[0];
         }
         else if (name.compareTo("HostPort") == 0)
         {
            PortIn = req.getParameterValues(name)[0];
            try
            {
              // parseShort accepts only -32768 to 32767, so "5050" gives 5050 while "70000" or
              // "abc" throws and goes to the catch below; PortIn keeps the raw text either way,
              // and it is PortIn, not PortToDo, that the menu and forms pass on.
              PortToDo = Short.parseShort(PortIn);
            }
            catch(NumberFormatException e)
            {
              // Fills Errors with the port message and raises the flag, which later skips the
              // sign-on check and suppresses the command forms.
              CErrors.invalidPortNumber(Errors);
              gotError = true;
            }
         }
      } 

      out.println("<HTML><HEAD><TITLE>");
      out.println(title+"</TITLE><BODY>");

      // Build navigation menu
      menu = new StringBuffer(500);
      // Menu text is appended into the buffer passed as the last argument and printed after the
      // call returns; the menu is written whether or not an error occurred.
      Menu.setupCommands(HostIn,HostName,PortIn,"CommandsMenu.htm","SelectCommand","Commands", title, Access, company, res, menu);
      out.println(menu);
      menu.setLength(0);
      menu = null;

      // Ensure a sign on ID/password pair exists for the user.
      HttpSession session = req.getSession(true);
      StringBuffer page = new StringBuffer();  // String buffer for page to display

      // If no errors then get userid for host processing.
      if (!gotError)
         gotError = CFunctions.gotUserIdNew(HostIn,PortToDo,session,Errors,req);

      // If there are errors then display them
      if (gotError)
      {
         // Reached either from a bad HostPort, in which case gotUserIdNew was never called, or
         // from gotUserIdNew returning true; in both cases the two Errors slots hold the text to
         // show.
         page = CErrors.formatErrors(Errors[0],Errors[1]);
         out.println(page);    // Send error page to user
      }
      // Forms are written only when the port parsed and gotUserIdNew returned false; the session
      // already exists at this point, so encodeURL can add its id to each action when the client
      // does not use cookies.
      if (!gotError)
      {
         // The Company value becomes the first path segment of every action, e.g. Company=x gives
         // /x/servlet/Netstat, and the whole action URL is quoted and escaped like the other
         // attributes.
         out.println("<form action=" + htmlAttr(res.encodeURL("/"+company+"/servlet/Netstat")) + " method=Get>");
         out.println("<center><table border=0 cellpadding=0 cellspacing=0 width=592><tr>");

         // Display the netstat option.
         out.println("<td valign=top>");
         // These five hidden fields use the parameter names that this servlet, Storage and
         // TraceRte read, so host, port, access and company carry over to the chosen command page;
         // PortIn is sent as given, or as the text null when no port came in.
         out.println("<INPUT TYPE=Hidden Name=Host VALUE=" + htmlAttr(HostIn) + ">");
         out.println("<INPUT TYPE=Hidden Name=HostPort VALUE=" + htmlAttr(PortIn) + ">");
         out.println("<INPUT TYPE=Hidden Name=HostName VALUE=" + htmlAttr(HostName) + ">");
         out.println("<INPUT TYPE=Hidden Name=Access VALUE=" + htmlAttr(Access) + ">");
         out.println("<INPUT TYPE=Hidden Name=Company VALUE=" + htmlAttr(company) + ">");
         out.println("<small>Issue <b><font color=red>Netstat</font></b>commands to the TCP/IP stack to see the status of links, foreign ");
         out.println("ports, clients and socket attached applications.</small></td>");
         out.println("<td valign=top><input type=\"image\"");
         // An image input submits its form like a submit button and, having no name, also sends
         // the click coordinates as x and y, which the receiving parameter loops ignore as unknown
         // names.
         out.println(" SRC=/images/submit.jpg border=\"0\">");
         // Each form closes inside its second cell, so the description cell and the button cell
         // share one form while a table row holds two forms.
         out.println("</form></td>");

         // Space between columns
         out.println("<td width=50>&nbsp;</td>");

         // Display the Trace Route option.
         out.println("<td valign=top>");
         // Right-hand command of the first row, targeting the TraceRte servlet, which reads these
         // same five hidden field names.
         out.println("<form action=" + htmlAttr(res.encodeURL("/"+company+"/servlet/TraceRte")) + " method=Get>");
         out.println("<INPUT TYPE=Hidden Name=Host VALUE=" + htmlAttr(HostIn) + ">");
         out.println("<INPUT TYPE=Hidden Name=HostPort VALUE=" + htmlAttr(PortIn) + ">");
         out.println("<INPUT TYPE=Hidden Name=HostName VALUE=" + htmlAttr(HostName) + ">");
         out.println("<INPUT TYPE=Hidden Name=Access VALUE=" + htmlAttr(Access) + ">");
         out.println("<INPUT TYPE=Hidden Name=Company VALUE=" + htmlAttr(company) + ">");
         out.println("<small>Issue <b><font color=red>TraceRte</font></b> commands to view the status of the route ");
         out.println("and segments.  The response time to each segment will be ");
         out.println("provided.</small></td>");
         out.println("<td valign=top><input type=\"image\"");
         out.println(" SRC=/images/submit.jpg border=\"0\">");
         out.println("</form></td></tr>");

         // Display the Ping option.
         out.println("<tr><td valign=top><br>");
         out.println("<form action=" + htmlAttr(res.encodeURL("/"+company+"/servlet/Ping")) + " method=Get>");
         out.println("<INPUT TYPE=Hidden Name=Host VALUE=" + htmlAttr(HostIn) + ">");
         out.println("<INPUT TYPE=Hidden Name=HostPort VALUE=" + htmlAttr(PortIn) + ">");
         out.println("<INPUT TYPE=Hidden Name=HostName VALUE=" + htmlAttr(HostName) + ">");
         out.println("<INPUT TYPE=Hidden Name=Access VALUE=" + htmlAttr(Access) + ">");
         out.println("<INPUT TYPE=Hidden Name=Company VALUE=" + htmlAttr(company) + ">");
         out.println("<small>Issue <b><font color=red>Ping</font></b> commands to see if a resource (IP address) is ");
         out.println("reachable.  Default parameters such as number of bytes sent or ");
         out.println(" time to live may be changed.</small></td>");
         out.println("<td valign=top><br><input type=\"image\"");
         out.println(" SRC=/images/submit.jpg border=\"0\">");
         out.println("</form></td>");

         // Space between columns
         out.println("<td width=50>&nbsp;</td>");

         // Display the Vtam option.
         out.println("<td valign=top><br>");
         out.println("<form action=" + htmlAttr(res.encodeURL("/"+company+"/servlet/Vtam")) + " method=Get>");
         out.println("<INPUT TYPE=Hidden Name=Host VALUE=" + htmlAttr(HostIn) + ">");
         out.println("<INPUT TYPE=Hidden Name=HostPort VALUE=" + htmlAttr(PortIn) + ">");
         out.println("<INPUT TYPE=Hidden Name=HostName VALUE=" + htmlAttr(HostName) + ">");
         out.println("<INPUT TYPE=Hidden Name=Access VALUE=" + htmlAttr(Access) + ">");
         out.println("<INPUT TYPE=Hidden Name=Company VALUE=" + htmlAttr(company) + ">");
         out.println("<small>Issue <b><font color=red>VTAM</font></b> commands to perform Vary Net, Display Net, and Modify Net commands to manipulate resources in VTAM.</small></td>");
         out.println("<td valign=top><br><input type=\"image\"");
         out.println(" SRC=/images/submit.jpg border=\"0\">");
         out.println("</form></td></tr>");

         // Display the Storage option.
         out.println("<tr><td valign=top><br>");
         // Target is the Storage servlet, whose page reads these same hidden field names.
         out.println("<form action=" + htmlAttr(res.encodeURL("/"+company+"/servlet/Storage")) + " method=Get>");
         out.println("<INPUT TYPE=Hidden Name=Host VALUE=" + htmlAttr(HostIn) + ">");
         out.println("<INPUT TYPE=Hidden Name=HostPort VALUE=" + htmlAttr(PortIn) + ">");
         out.println("<INPUT TYPE=Hidden Name=HostName VALUE=" + htmlAttr(HostName) + ">");
         out.println("<INPUT TYPE=Hidden Name=Access VALUE=" + htmlAttr(Access) + ">");
         out.println("<INPUT TYPE=Hidden Name=Company VALUE=" + htmlAttr(company) + ">");
         out.println("<small>Issue <b><font color=red>Storage</font></b> commands to check shared storage availability and usage.  Shared storage includes CSM and VTAM buffer pools.</small></td>");
         out.println("<td valign=top><br><input type=\"image\"");
         out.println(" SRC=/images/submit.jpg border=\"0\">");
         out.println("</form></td>");

         // Space between columns
         out.println("<td width=50>&nbsp;</td>");

         // Display the OSPF option.
         out.println("<td valign=top><br>");
         out.println("<form action=" + htmlAttr(res.encodeURL("/"+company+"/servlet/Ospf")) + " method=Get>");
         out.println("<INPUT TYPE=Hidden Name=Host VALUE=" + htmlAttr(HostIn) + ">");
         out.println("<INPUT TYPE=Hidden Name=HostPort VALUE=" + htmlAttr(PortIn) + ">");
         out.println("<INPUT TYPE=Hidden Name=HostName VALUE=" + htmlAttr(HostName) + ">");
         out.println("<INPUT TYPE=Hidden Name=Access VALUE=" + htmlAttr(Access) + ">");
         out.println("<INPUT TYPE=Hidden Name=Company VALUE=" + htmlAttr(company) + ">");
         out.println("<small>Issue <b><font color=red>OSPF</font></b> commands to check OMPRoute OSPF configuration and statistics.</small></td>");
         out.println("<td valign=top><br><input type=\"image\"");
         out.println(" SRC=/images/submit.jpg border=\"0\">");
         out.println("</form></td></tr>");

         // Display the Rip option.
         out.println("<tr><td valign=top><br>");
         out.println("<form action=" + htmlAttr(res.encodeURL("/"+company+"/servlet/Rip")) + " method=Get>");
         out.println("<INPUT TYPE=Hidden Name=Host VALUE=" + htmlAttr(HostIn) + ">");
         out.println("<INPUT TYPE=Hidden Name=HostPort VALUE=" + htmlAttr(PortIn) + ">");
         out.println("<INPUT TYPE=Hidden Name=HostName VALUE=" + htmlAttr(HostName) + ">");
         out.println("<INPUT TYPE=Hidden Name=Access VALUE=" + htmlAttr(Access) + ">");
         out.println("<INPUT TYPE=Hidden Name=Company VALUE=" + htmlAttr(company) + ">");
         out.println("<small>Issue <b><font color=red>RIP</font></b> commands to check OMPRoute RIP configuration and statistics.</small></td>");
         out.println("<td valign=top><br><input type=\"image\"");
         out.println(" SRC=/images/submit.jpg border=\"0\">");
         out.println("</form></td>");

         // Space between columns
         out.println("<td width=50>&nbsp;</td>");

         // Display the Route Table option.
         out.println("<td valign=top><br>");
         out.println("<form action=" + htmlAttr(res.encodeURL("/"+company+"/servlet/OmprtTable")) + " method=Get>");
         out.println("<INPUT TYPE=Hidden Name=Host VALUE=" + htmlAttr(HostIn) + ">");
         out.println("<INPUT TYPE=Hidden Name=HostPort VALUE=" + htmlAttr(PortIn) + ">");
         out.println("<INPUT TYPE=Hidden Name=HostName VALUE=" + htmlAttr(HostName) + ">");
         out.println("<INPUT TYPE=Hidden Name=Access VALUE=" + htmlAttr(Access) + ">");
         out.println("<INPUT TYPE=Hidden Name=Company VALUE=" + htmlAttr(company) + ">");
         out.println("<small>Issue <b><font color=red>Route Table</font></b> commands to check OMPRoute Route Table configuration and statistics.</small></td>");
         out.println("<td valign=top><br><input type=\"image\"");
         out.println(" SRC=/images/submit.jpg border=\"0\">");
         out.println("</form></td>");

         // Closes the fourth row, begun by the Rip form, and the table; the Route Table form is
         // the last one written.
         out.println("</tr></table></center>");
      }
      // The closing tags are written on both the error path and the form path.
      out.println("</body></html>");
      // Closing the writer ends the response body, so nothing can be written after this.
      out.close();
   }

//*********************************************************************
// Name: htmlAttr
//
// Description:  Returns the value as a quoted, HTML-escaped attribute.
//
//*********************************************************************
   private static String htmlAttr(String value)
   {
      // String.valueOf turns a null argument into the text null, so a missing parameter is
      // rendered as that word rather than causing a failure.
      String s = String.valueOf(value);
      // Room for the value and the two quotes; the buffer grows by itself when entities make the
      // result longer.
      StringBuffer buf = new StringBuffer(s.length() + 2);
      buf.append('"');
      // Each character that could end the quoted value or start markup is replaced by its entity,
      // e.g. a"b<c becomes "a&quot;b&lt;c" including the surrounding quotes.
      for (int i = 0; i < s.length(); i++)
      {
         char c = s.charAt(i);
         switch (c)
         {
            case '&':  buf.append("&amp;");  break;
            case '<':  buf.append("&lt;");   break;
            case '>':  buf.append("&gt;");   break;
            case '"':  buf.append("&quot;"); break;
            case '\'': buf.append("&#39;");  break;
            default:   buf.append(c);
         }
      }
      buf.append('"');
      return buf.toString();
   }
}
