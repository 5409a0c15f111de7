/*
 * Renders the trace-route request page for one host. doGet, which doPost calls, reads the five
 * connection parameters, writes the head and the Menu.setupCommands navigation menu, and runs the
 * CFunctions.gotUserIdNew sign-on check unless the port failed to parse. On error it prints the
 * two Errors messages. Otherwise it writes one form that POSTs to DoTraceRte with the connection
 * values as hidden fields, a choice between default and changed settings, a target name or
 * address, and four tuning fields with preset values, while htmlAttr quotes and escapes every
 * value placed in an attribute.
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

public class TraceRte extends HttpServlet implements SingleThreadModel
{
//********************************************************************
// Constructor
//********************************************************************
   public TraceRte()
   {
      super();
   }

//********************************************************************
// Name: doPost
//
// Description:  Called with a POST request.
//
//********************************************************************
   public void doPost(
                        HttpServletRequest req,
                        HttpServletResponse res
                     )
                        throws ServletException, IOException
   {
      doGet(req, res);
   }

//********************************************************************
// Name: doGet
//
// Description:  Called by the servlet container to allow the servlet to
// handle a GET request.
//
//********************************************************************
    public void doGet(
                        HttpServletRequest req,
                        HttpServletResponse res
                     )
                        throws ServletException, IOException
   {
      String         title = "TraceRte";
      StringBuffer   menu;              // Nav. menu
      boolean        gotError   = false;
      String []      Errors     = new String[2];

      res.setContentType("text/html");
      PrintWriter out = res.getWriter();  // Used for output of HTML data

      String company = null;
      String HostIn = null;
      String hostName = null;
      String PortIn = null;
      // Default port for the sign-on check when no HostPort is sent; PortIn, the text passed on,
      // stays null in that case.
      short  PortToDo = 5050;
      String Access = "0"; // Type of user access

      // Get parameters from calling page
      Enumeration values = req.getParameterNames();
      String name;
      while (values.hasMoreElements())
      {
         name = (String)values.nextElement();

         if (name.compareTo("HostName") == 0)
         {
            // First value only; unknown parameter names are skipped.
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
              // Out-of-range or non-numeric text, e.g. "99999", throws here; the error flag then
              // skips the sign-on check and the form.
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
      // The menu is built into the buffer and printed before the error or form output, so it
      // appears either way.
      Menu.setupCommands(HostIn,hostName,PortIn,"TraceRte.htm","TraceRte","TraceRoute", title, Access, company, res, menu);
      out.println(menu);
      menu.setLength(0);
      menu = null;

      // Ensure a sign on ID/password pair exists for the user.
      HttpSession session = req.getSession(true);
      StringBuffer page = new StringBuffer();  // String buffer for page to display

      // gotUserIdNew returns true when the check fails, having put its messages in Errors.
      if (!gotError)
         gotError = CFunctions.gotUserIdNew(HostIn,PortToDo,session,Errors,req);

      // If there are errors then display them
      if (gotError)
      {
         page = CErrors.formatErrors(Errors[0],Errors[1]);
         out.println(page);    // Send error page to user
      }

      if (!gotError)
      {
         //Presentation
         out.println("<form action=" + htmlAttr(res.encodeURL("/"+company+"/servlet/DoTraceRte")) + " method=POST>");
         out.println("<input type=hidden name=HostName value=" + htmlAttr(hostName) + ">");
         out.println("<input type=hidden name=Host value=" + htmlAttr(HostIn) + ">");
         // Port text goes out as PortName, as on the Storage page, not as HostPort.
         out.println("<input type=hidden name=PortName value=" + htmlAttr(PortIn) + ">");
         out.println("<input type=hidden name=Company value=" + htmlAttr(company) + ">");
         out.println("<input type=hidden name=Access value=" + htmlAttr(Access) + ">");
         // The OPTIONs have no value attribute, so the text itself, e.g. "TraceRte - Use
         // defaults", is what CmdName carries; the two entries differ only after the dash.
         out.println("<font size=2><b>TraceRoute:</b><SELECT NAME=CmdName>");
         out.println("<OPTION> TraceRte - Use defaults");
         out.println("<OPTION> TraceRte - Change defaults");
         out.println("</SELECT></font>");
         // Free-text target name or address, sent under TRAddress.
         out.println("<font size=2>Name/Address:<input type=text size=16 name=\"TRAddress\"></font>");
         out.println("<br><br><INPUT TYPE=\"submit\" Value=\"Submit\"><br><br>");
         out.println("<font size=2><b>The following fields are needed for the Change defaults option:</b></font><br><br>");

         // The four tuning fields sit inside the same form, which is closed only after the table,
         // so they are submitted with every request whichever CmdName is chosen, carrying their
         // preset values 8, 3, 4096 and 5 unless edited.
         out.println("<table border=0><tr>");
         out.println("<td width=100><font size=2>Maximum Time To Live:</td>");
         out.println("<td width=20><input type=text size=3 name=\"MaxTTL\" value=8></td></tr>");
         out.println("<tr><td width=100><font size=2>Number of Attempts:</td>");
         out.println("<td width=20><input type=text size=3 name=\"Attempts\" value=3></td></tr>");
         out.println("<tr><td width=100><font size=2>Starting Port Number:</td>");
         out.println("<td width=80><input type=text size=6 name=\"StartingPort\" value=4096></td></tr>");
         out.println("<tr><td width=100><font size=2>Seconds to Wait:</td>");
         out.println("<td width=20><input type=text size=3 name=\"SecsToWait\" value=5></td>");
         out.println("</tr></table></form>");
      }
      out.println("</body></html>");
      // Closing the writer finishes the response after the final tags.
      out.close();
   }

//********************************************************************
// Name: htmlAttr
//
// Description:  Returns the value as a quoted, HTML-escaped attribute.
//
//********************************************************************
   private static String htmlAttr(String value)
   {
      // A null value is written as the text null, since String.valueOf maps null to that word.
      String s = String.valueOf(value);
      StringBuffer buf = new StringBuffer(s.length() + 2);
      buf.append('"');
      // Each &, <, >, double quote or single quote becomes an entity so that the value cannot end
      // its quoted attribute, e.g. a&b gives "a&amp;b".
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
