/*
 * Renders the page for choosing a shared-storage display command on one host. doGet, shared with
 * doPost, reads the same five connection parameters as the command menu page, writes the head and
 * the navigation menu from Menu.setupCommands, then runs the sign-on check through
 * CFunctions.gotUserIdNew. On error it prints the two messages from Errors. Otherwise it writes
 * one form that sends the chosen command in StorageCmd to the DoVtam servlet, along with the
 * connection values as hidden fields, and htmlAttr quotes and escapes each value placed in an
 * attribute.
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

public class Storage extends HttpServlet implements SingleThreadModel
{
//*********************************************************************
// Constructor
//*********************************************************************
   public Storage()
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
      String         title = "Shared Storage Commands";
      StringBuffer   menu;              // Nav. menu
      String         company    = null;// Company name of customer
      String         hostName   = null;
      String         HostIn     = null;// Fully qualified host name
      String         PortIn     = null;// Port # for connection
      String         Access     = "0"; // Type of user access
      // Used for the sign-on check when no HostPort parameter arrives; a HostPort that parses
      // replaces it.
      short          PortToDo   = 5050;// Port # for connection
      String []      Errors     = new String[2];
      boolean        gotError   = false;

      res.setContentType("text/html");
      PrintWriter out = res.getWriter();  // Used for output of HTML data

      // Get parameters from calling page
      Enumeration values = req.getParameterNames();
      String name;
      while (values.hasMoreElements())
      {
         name = (String)values.nextElement();

         // Get hostname, IP address for submitting commands
         if (name.compareTo("HostName") == 0)
         {
            // Only the first value of a repeated parameter is kept; names outside these five are
            // ignored.
            hostName = req.getParameterValues(name)[0];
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
              // parseShort accepts -32768 to 32767; "70000" or a non-number sets the port error,
              // which skips gotUserIdNew below so that the port message is the one shown.
              PortToDo = Short.parseShort(PortIn);
            }
            catch(NumberFormatException e)
            {
              CErrors.invalidPortNumber(Errors);
              gotError = true;
            }
         }
      }

      out.println("<HTML><HEAD><TITLE>");
      out.println(title+"</TITLE><BODY>");

      // Build navigation menu
      menu = new StringBuffer(500);
      // Menu text goes into the buffer passed last and is printed before any error or form output,
      // so the menu appears on every outcome.
      Menu.setupCommands(HostIn,hostName,PortIn,"storage.htm","Storage","StorageCommands", title, Access, company, res, menu);
      out.println(menu);
      menu.setLength(0);
      menu = null;

      // Ensure a sign on ID/password pair exists for the user.
      HttpSession session = req.getSession(true);
      StringBuffer page = new StringBuffer();  // String buffer for page to display

      // gotUserIdNew returns true on failure and leaves its messages in Errors, which the next
      // block formats.
      if (!gotError)
         gotError = CFunctions.gotUserIdNew(HostIn,PortToDo,session,Errors,req);

      // If there are errors then display them
      if (gotError)
      {
         page = CErrors.formatErrors(Errors[0],Errors[1]);
         out.println(page);    // Send error page to user
      }

      // Continue if NO errors
      if (!gotError)
      {
         // Presentation
         out.println("<form action=" + htmlAttr(res.encodeURL("/"+company+"/servlet/DoVtam")) + " method=Get>");
         out.println("<input type=hidden name=Host value=" + htmlAttr(HostIn) + ">");
         out.println("<input type=hidden name=HostName value=" + htmlAttr(hostName) + ">");
         // The raw port text is sent here under PortName, not HostPort, so a receiver reading
         // HostPort would not see it; a missing port is sent as the text null.
         out.println("<input type=hidden name=PortName value=" + htmlAttr(PortIn) + ">");
         out.println("<input type=hidden name=Company value=" + htmlAttr(company) + ">");
         out.println("<input type=hidden name=Access value=" + htmlAttr(Access) + ">");
         out.println("<font size=2><p>" +
                     "Commands may be submitted to display shared storage " +
                     "such as Communications Storage Manager (CSM) buffer pools or " +
                     "VTAM buffer pools. " +
                     "CSM is a component of VTAM that allows authorized host applications " +
                     "to share data with VTAM and other CSM users without having to physically copy the data. " +
                     "CSM shortages may impact response time." +
                     "</font></p>");
         out.println("<font size=2><p>" +
                     "VTAM buffer pools are used by TCP/IP for applications such as CICS sockets, " +
                     "Telnet, FTP and others. The buffer pool types specifically used by TCP/IP include: " +
                     "IOBUF, LFBUF, CRPLBUF, TIBUF, and CRA4." +
                     "</p>");
         out.println("<font size=2><p>" +
                     "You may enter the following commands to view shared storage usage. " +
                     "</font></p>");
         out.println("<p><b><font size=2>Storage Commands:</b><br>");
         // The OPTIONs have no value attribute, so the browser submits an option's text as
         // StorageCmd, e.g. "D Net,CSM - Display CSM allocations/max used"; changing an option's
         // wording changes the value sent.
         out.println("<SELECT NAME=StorageCmd size=3>");
         out.println("<OPTION> D Net,CSM,OwnerID=All - Display CSM usage for all owners");
         out.println("<OPTION> D Net,CSM - Display CSM allocations/max used");
         out.println("<OPTION> D Net,Bfruse - Display VTAM buffer pools");
         out.println("</SELECT></p>");
         // With size=3 and no option marked selected, the list can be submitted with nothing
         // chosen, in which case StorageCmd is left out of the request; the unnamed submit button
         // adds no parameter of its own.
         out.println("<INPUT TYPE=\"submit\" Value=\"Submit\">");
         out.println("</font></form>");
      }
      out.println("</body></html>");
      // Ends the response; the closing tags above are written on both the error path and the form
      // path.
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
      // Null becomes the text null through String.valueOf, so absent parameters cause no failure
      // here.
      String s = String.valueOf(value);
      StringBuffer buf = new StringBuffer(s.length() + 2);
      buf.append('"');
      // Replaces &, <, >, double quote and single quote with entities inside the added quotes,
      // e.g. x>y gives "x&gt;y".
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
