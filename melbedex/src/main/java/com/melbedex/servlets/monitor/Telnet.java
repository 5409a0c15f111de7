/*
 * Shows the entry panel of the real time Telnet monitor. doGet reads the host, port, company,
 * access and host name parameters. It writes the page head and the menu that Menu.setupRTMonitor
 * builds, then checks the user through CFunctions.gotUserIdNew. On any error it prints the two
 * error lines. Otherwise it writes a GET form to RetrieveTelnetInfo that carries those parameters
 * as hidden fields, together with sort, selection, filter and refresh inputs. doPost only forwards
 * to doGet.
 */
package com.melbedex.servlets.monitor;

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

/************************************************************************
 * @(#) Telnet.java 	pgms
 *
 * Module:   Real Time Telnet Monitor
 *
 * doPost(req, res) is called by server on post operation.
 * doGet(req, res) is called by server on get operation.
 *
 * Restrictions: None.
 *
 ************************************************************************/
public class Telnet extends HttpServlet
  implements SingleThreadModel
{
  public void doPost(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    doGet(req, res);

  } /* end doPost */

  public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {

    String company = null;
    String hostName = null;
    String hostToDo = null;
    String portToDo = null;
    String Access = "0";
    // Port 5050 is used when no HostPort parameter arrives.
    short PortIn = 5050;
    // Errors holds the two lines later passed to CErrors.formatErrors. It is filled either by
    // invalidPortNumber or by the user lookup.
    String[] Errors = new String[2];
    boolean gotError = false;
    String title = "Real Time Telnet Monitor";
    StringBuffer page = new StringBuffer();

    // get the HTML request parameters sent to us
    Enumeration values = req.getParameterNames();
    while (values.hasMoreElements())
    {
      String name = (String)values.nextElement();
      // Only the first value of each recognised parameter is kept. Unknown names are ignored, and
      // the order of parameters does not matter.
      if (name.compareTo("Host") == 0)
        hostToDo = req.getParameterValues(name)[0];
      else if (name.compareTo("Company") == 0)
        company = req.getParameterValues(name)[0];
      else if (name.compareTo("Access") == 0)
        Access = req.getParameterValues(name)[0];
      else if (name.compareTo("HostName") == 0)
        hostName = req.getParameterValues(name)[0];
      else if (name.compareTo("HostPort") == 0)
      {
        // The raw port text is kept apart from the parsed number, so the menu and the hidden field
        // echo exactly what was sent.
        portToDo = req.getParameterValues(name)[0];
        try
        {
          // Short.parseShort accepts -32768 to 32767 only. "70000" or "abc" throws, which sets the
          // port error and skips the user lookup.
          PortIn = Short.parseShort(portToDo);
        }
        catch (NumberFormatException e)
        {
          CErrors.invalidPortNumber (Errors);
          gotError = true;
        }
      }
    }

    /* set the content type for this servlet output */
    res.setContentType("text/html");

    /* get the output writer */
    PrintWriter out = res.getWriter();

    /* send out the top of the html */
    out.println("<HTML><HEAD><TITLE>");
    out.println(title);
    out.println("</TITLE></HEAD><BODY>");

    // Pass current options to menu
    StringBuffer Results = new StringBuffer(500);
    // The menu is built before the user check, so it is shown on error pages too. It fills the
    // Results buffer passed in, which is printed next.
    Menu.setupRTMonitor(hostToDo, hostName, portToDo,
                  "RealTimeStartTelnet.htm",
                  "Telnet",
                  "TelnetMonitor",
                  title, Access, false, company, res, Results);

    out.println(Results);
    Results.setLength(0);
    Results = null;

    // getSession(true) creates a session when none exists, so the user lookup always receives one.
    HttpSession session = req.getSession(true);

    // The lookup runs only when the port parsed. Its return value becomes the error flag, so true
    // means the page shows errors.
    if (gotError == false)
    {
      // Get user information from user server.
      gotError = CFunctions.gotUserIdNew(hostToDo, PortIn, session, Errors,
                                   req);
    }


    if (gotError == true)  // if error occurs, display errors
    {
      // Errors[0] and Errors[1] hold whichever messages were set, from the port check or from the
      // lookup.
      page = CErrors.formatErrors(Errors[0], Errors[1]);
      out.println(page);
    }

    if (gotError == false)
    {
        /* Form submits to servlet "RetrieveTelnetInfo" to receive
           data. */
	out.println("<form action=\"" + htmlEscape(res.encodeURL(("/" + company +
                "/servlet/RetrieveTelnetInfo"))) + "\" method=GET>");
        // These hidden fields carry the caller's context to RetrieveTelnetInfo. A parameter that
        // was absent arrives there as the literal text "null".
        out.println("<input type=hidden name=Host value=\"" + htmlEscape(hostToDo) + "\">");
        out.println("<input type=hidden name=HostPort value=\"" + htmlEscape(portToDo) + "\">");
	out.println("<input type=hidden name=HostName value=\"" + htmlEscape(hostName) + "\">");
        out.println("<input type=hidden name=Access value=\"" + htmlEscape(Access) + "\">");
        out.println("<input type=hidden name=Company value=\"" + htmlEscape(company) + "\">");

        out.println("<table width=100%><tr>");
        out.println("<td width=6%><b><font size=2>Sort by:</b></font></td>");
        // IP address is the pre-selected sort key, so SortBy is always sent.
        out.println("<td width=12%><INPUT Type=radio name=SortBy value=Address checked>");
        out.println("<font size=2>IP Address</td>");


        out.println("</td><td width=12%><INPUT Type=radio name=SortBy value=SLUName>");
        out.println("<font size=2>SLU name</td>");
        out.println("<td width=12%><INPUT Type=radio name=SortBy value=DNSName>");
        out.println("<font size=2>DNS name</td><td width=8%></td>");
        /* selection fields */
        out.println("<td width=50%><b><font size=2>Select by:</b></font><SELECT NAME=SelectBy>");
        // The options have no value attributes, so the browser submits each option's text, for
        // example "Status".
        out.println("<OPTION> First N sessions");
        out.println("<OPTION> IP address range");
        out.println("<OPTION> Status");
        out.println("<OPTION> SLU name");
        out.println("<OPTION> DNS name");
        out.println("<OPTION> Host application name");
        out.println("<OPTION> Bytes in/out");
        out.println("<OPTION> ALL sessions");
        out.println("</SELECT></td>");
        out.println("</tr></table>");

        /* Selection fields */
        out.println("<br><br><table><tr>");
        out.println("<td width=25%><font size=2># of Sessions:</td>");
        // The default session count of 200 is filled in and sent unless the user edits it.
        out.println("<td width=25%><input type=text size=5 name=\"Sessions\" value=200></td>");
        out.println("<td width=25%><font size=2>Status:</td><td width=25%><SELECT NAME=Status>");
        out.println("<OPTION> Established");
        out.println("<OPTION> Listen");
        out.println("<OPTION> Syn-sent");
        out.println("<OPTION> Syn-received");
        out.println("<OPTION> Fin-wait-1");
        out.println("<OPTION> Fin-wait-2");
        out.println("<OPTION> Close-wait");
        out.println("<OPTION> Closing");
        out.println("<OPTION> Last-ack");
        out.println("<OPTION> Time-wait");
        out.println("<OPTION> Closed");
        out.println("</SELECT></td>");
        out.println("</tr><tr>");

        out.println("<td width=25%><font size=2>Starting IP Address:</td>");
        // The address and name fields start empty. What the empty strings mean for selection is up
        // to RetrieveTelnetInfo.
        out.println("<td width=25%><input type=text size=17 name=\"StartingIP\"></td>");
        out.println("<td width=25%><font size=2>Ending IP Address:");
        out.println("<td width=25%><input type=text size=17 name=\"EndingIP\"></td>");
        out.println("</tr><tr>");

        out.println("<td width=25%><font size=2>SLU /DNS Name:");
        out.println("<td width=25%><input type=text size=9 name=\"SLUName\"></td>");
        out.println("<td width=25%><font size=2>Application Name:");
        out.println("<td width=25%><input type=text size=9 name=\"Application\"></td>");
        out.println("</tr><tr>");

        out.println("<td width=25%><font size=2>Minimum Bytes In:</td>");
        // The minimum byte counts default to 0.
        out.println("<td width=25%><input type=text size=10 name=\"BytesIn\" value=0></td>");
        out.println("<td width=25%><font size=2>Minimum Bytes Out:</td>");
        out.println("<td width=25%><input type=text size=10 name=\"BytesOut\" value=0></td>");
        out.println("</tr><tr>");

        out.println("<td width=25%><font size=2>AutoRefresh:</td>");
        // The unchecked box sends nothing, and a checked box sends "on".
        out.println("<td width=25%><INPUT Type=checkbox name=AutoRefresh></td>");
        out.println("<td width=25%><font size=2>Refresh Interval (Seconds):</td>");
        // The refresh interval defaults to 60 seconds.
        out.println("<td width=5%><input type=text size=4 name=Refresh value=60></td>");
        out.println("</tr></table>");

        /* finish */
        out.println("</font><INPUT TYPE=\"submit\" Value=\"Submit\">");
        out.println("</form>");
    } /* if no errors */
    out.println("</BODY></HTML>");
    out.close();

  } /* end doGet */

  /**
   * Escapes & < > " ' for use inside double-quoted attributes, so a"b becomes a&quot;b. A null
   * input is written as "null".
   */
  private static String htmlEscape(String s)
  {
    String v = String.valueOf(s);
    StringBuffer sb = new StringBuffer(v.length());
    // Each character is copied or replaced in turn. For example "<b>" becomes "&lt;b&gt;", and an
    // empty string returns empty.
    for (int i = 0; i < v.length(); i++)
    {
      char c = v.charAt(i);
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

} /* end Telnet */
