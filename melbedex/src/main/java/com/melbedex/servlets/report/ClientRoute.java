/*
 * Serves a trace-route report for one address. It reads the target host and address, rejects
 * missing, all-ones and loopback addresses, and validates the user against the session. It then
 * asks the host at Host/HostPort to run a TraceRte command with a fixed hop limit through
 * DoNetstat. The reply or a formatted error is printed below a navigation menu. A failure at any
 * step stops the host call and replaces the report body with the last recorded error.
 */
package com.melbedex.servlets.report;

import com.melbedex.services.protocol.DoNetstat;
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

public class ClientRoute extends HttpServlet implements SingleThreadModel
{
  public void doPost(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    // POST is handled by the same code as GET.
    doGet(req,res);
  }

  public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {

    // Get Request Parms
    String title         = "TraceRte";    // Transaction Description
    // Receives the host's trace output, or is replaced by the error page when any check fails.
    StringBuffer page   = new StringBuffer();
    res.setContentType("text/html");

    // Set up Output Stream
    PrintWriter out = res.getWriter();

    String company   = null;
    String hostToDo  = null;
    String hostName  = null;
    String portToDo  = null;
    // Port used when HostPort is absent; overwritten by a valid parsed value.
    short  PortIn    = 5050;
    String Access    = "0";
    String inCmd     = null;
    String theAddress = null;
    // Hop limit is fixed and not read from the request; it is placed into the command text below.
    String maxTTL    = "8";
    // Header in slot 0, text in slot 1; later checks overwrite earlier ones, so the last failure
    // is what the user sees.
    String [] Errors = new String[2];
    boolean gotError = false;

    Enumeration values = req.getParameterNames();
    String name;
    while (values.hasMoreElements())
    {
      name = (String) values.nextElement();
      // Exact, case-sensitive name matching; only the first value of each parameter is used and
      // unknown names are ignored.
      if (name.compareTo("Address") == 0)
         theAddress = req.getParameterValues(name)[0];
      else
      if (name.compareTo("Company") == 0)
         company = req.getParameterValues(name)[0];
      else
      if (name.compareTo("Host") == 0)
         hostToDo = req.getParameterValues(name)[0];
      else
      if (name.compareTo("Access") == 0)
         Access = req.getParameterValues(name)[0];
      else
      if (name.compareTo("HostName") == 0)
         hostName = req.getParameterValues(name)[0];
      else
      if (name.compareTo("HostPort") == 0)
      { portToDo = req.getParameterValues(name)[0];
        try
        {
          // Values above 32767, for example "60000", fail parseShort and are reported as an
          // invalid port.
          PortIn     = Short.parseShort(portToDo);
        }
        catch (NumberFormatException e)
        {
          CErrors.invalidPortNumber(Errors);
          gotError = true;
        }
      } // Endif
    }

    // Basic Validation of Data
    if (theAddress == null || theAddress.length() == 0)
    { Errors[0] = "No address field";
      Errors[1] = "The address parameter was not entered or was invalid.  This field is required to complete this function.";
      gotError = true;
    }
    // Make sure a host high values address cant be done
    if (theAddress != null && theAddress.compareTo("255.255.255.255") == 0)
    {
       CErrors.cantDoHighValuesAddress(Errors);
       gotError = true;
    }
    // Make sure a host loopback address cant be done
    if (theAddress != null && theAddress.compareTo("127.0.0.1") == 0)
    {
       CErrors.cantDoLoopbackAddress(Errors);
       gotError = true;
    }
    // The user check runs only if all parameter checks passed; it needs the session, which is
    // created when missing.
    HttpSession session = req.getSession(true);
    // Validate User ID from XML Data
    if (!gotError)
    { gotError = CFunctions.gotUserIdNew(hostToDo,PortIn,session,
                                         Errors,req);
    }
    if (!gotError)
    {
      inCmd = "TraceRte " + theAddress + " ( max " + maxTTL;
      title = inCmd + " )";
      // A session without a UserID is sent to the host as "*".
      String userid = (String)session.getValue("UserID");
      if (userid == null)
         userid = "*";
      // Do the Work
      DoNetstat.getFromHost(hostToDo, PortIn, inCmd, userid, page);
    }

      // Error Handling: if gotError, format the page and data
      if (gotError)
         page = CErrors.formatErrors(Errors[0],Errors[1]);
      // Write Out Title
      out.println("<HTML><HEAD><TITLE>");
      out.println("</TITLE></HEAD><BODY>");
      // Navigation: Build Navigation Bar and Write it Out
      StringBuffer menu = new StringBuffer(500);
      // The title shown in the menu is "TraceRte" on error or the full command text on success;
      // the port is passed as the raw parameter string.
      Menu.setupReports(hostToDo, hostName, portToDo,
                             "traceroute.htm",
                             "ConnectExpert","ConnectExpert",
                             title, true, false, false,Access,company,res,menu);
      out.println(menu);
      menu.setLength(0);
      menu = null;
      // Build Page and Write It Out
      // Write the table wrapper only if not an error
      if (!gotError)
      { out.println("<center><table><tr><td>");
        // The PRE wrapper keeps the column layout of the trace output and is omitted around error
        // pages.
        out.println("<PRE><TT><small>");
      } // Endif

      out.println(page);
      if (!gotError)
      { out.println("</small></TT></PRE>");
          out.println("</td></tr></table></center>");
      } // Endif
      out.println("</BODY></HTML>");
      // Closing the writer finishes the response.
      out.close();
  }

}
