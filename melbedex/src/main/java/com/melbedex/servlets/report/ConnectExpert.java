/*
 * Builds the Connect Expert HTML page for one host. It reads the request parameters, checks the
 * user through CFunctions.gotUserIdNew, and only then fetches workload data from Command_117 into
 * parallel vectors. It prints the report menu and then either the errors or the session and
 * listener tables. Links repeat the request state so that refresh and drill-down pages target the
 * same host. Values from the request or the host pass through html() for markup and param() for
 * query strings.
 */
package com.melbedex.servlets.report;

import com.melbedex.services.protocol.Command_117;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.GFunctions;
import com.melbedex.util.Menu;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Connect Expert: all active sessions and listeners of the host, by application and port, with
 * links to the port workload (ConnectExpertZoom) and the port details (ConnectExpertDetails).
 */
public class ConnectExpert extends HttpServlet implements SingleThreadModel
{
    /**
     * Replaces the five characters that are special in HTML text and quoted attributes;
     * String.valueOf turns null into "null".
     */
    private static String html(Object value)
    {
        String s = String.valueOf(value);
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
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

    /**
     * Encodes the value for a query string as UTF-8; null becomes the text "null".
     */
    private static String param(Object value) throws IOException
    {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
        doGet(req, res);
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
		// Groups thousands with no decimals; for example, 1234567.6 prints as 1,234,568.
		DecimalFormat commaFormat = new DecimalFormat("###,###,###,##0");
        String company = null;
		String hostName = null;
		String title = "Connect Expert";
        String hostToDo = null;
		String portToDo = null;
        String Access = "0";
		String AddHelp = "0";
        // Two slots, filled by CErrors and printed together by formatErrors.
        String errors[] = new String[2];
        // Used when no HostPort parameter is sent.
        short PortIn = 5050;
		boolean gotError = false;

        Enumeration values = req.getParameterNames();
        while (values.hasMoreElements())
        {
            String name = (String)values.nextElement();
            if (name.compareTo("Host") == 0)
                 hostToDo = req.getParameterValues(name)[0];
            else if (name.compareTo("Company") == 0)
                 company = req.getParameterValues(name)[0];
            else if (name.compareTo("Access") == 0)
                 Access = req.getParameterValues(name)[0];
            else if (name.compareTo("AddHelp") == 0)
                 AddHelp = req.getParameterValues(name)[0];
            else if (name.compareTo("HostPort") == 0)
            {
                 portToDo = req.getParameterValues(name)[0];
                 try {
                         // A non-number, or a value above 32767, sets the error; PortIn then keeps
                         // 5050, but gotError stops every host call.
                         PortIn = Short.parseShort(portToDo);
                 }catch (NumberFormatException e) {
                      CErrors.invalidPortNumber(errors);
                      gotError = true;
                 }
            }
            else if (name.compareTo("HostName") == 0)
                 hostName = req.getParameterValues(name)[0];
        }

       	HttpSession session = req.getSession(true);
        String ParmList[] =  new String[4];
        // Slot 0 holds the auto-refresh switch ("on" when enabled), and slot 1 holds the refresh
        // interval in seconds.
        GFunctions.getRefreshAddressOptions(ParmList, session, "4.0.Options");

        res.setContentType("text/html");
        PrintWriter out = res.getWriter();

        // The Refresh header makes the browser reload the page after ParmList[1] seconds.
        if (ParmList[0].compareTo("on") == 0)
           res.setHeader("Refresh", ParmList[1]);

		// Indexes follow the summary line: 0 sessions, 1 UDP ports, 2 session bytes, 3 UDP bytes
		// in, 4 UDP bytes out.
		double storage[] = new double[5];
		// Index i in appl, ports, sessions, sessionNotEst, inBytes and outBytes describes one TCP
		// row; the udp vectors line up the same way.
		Vector appl = new Vector();
		Vector udpAppl = new Vector();
		Vector ports = new Vector();
		Vector udpPorts = new Vector();
		Vector sessions = new Vector();
		Vector sessionNotEst = new Vector();
		Vector inBytes = new Vector();
		Vector udpInBytes = new Vector();
		Vector outBytes = new Vector();
		Vector udpOutBytes = new Vector();
		StringBuffer listeners = new StringBuffer();

		// Runs only after the port parsed, and the workload request runs only after the user check
		// passes.
		if (!gotError)
            gotError = CFunctions.gotUserIdNew(hostToDo, PortIn, session, errors, req);
		if (!gotError)
			gotError = Command_117.getWorkLoad(storage, appl, udpAppl, ports, udpPorts, sessions, sessionNotEst,
					inBytes, udpInBytes, outBytes, udpOutBytes, hostToDo, PortIn, errors, listeners);

        out.println("<HTML><HEAD><TITLE>");
        out.println(title);
        out.println("</TITLE></HEAD><BODY>");
		StringBuffer menu = new StringBuffer(500);
		// The menu is written before the error check, so an error page still shows it.
		Menu.setupReports(hostToDo, hostName, portToDo, "connexp.htm", "ConnectExpert", "ConnectExpert", title,
				                      	true, false, false, Access, company, res, menu);
		out.println(menu);

		if (gotError)
		{
			out.println(CErrors.formatErrors(errors[0], errors[1]));
            out.println("</BODY></HTML>");
            out.close();
            return;
		}

		// Uses the parsed PortIn, so links carry a number even when HostPort was absent.
		String lead = "Host=" + param(hostToDo) + "&HostPort=" + PortIn + "&Company=" + param(company) +
				"&HostName=" + param(hostName) + "&AddHelp=" + param(AddHelp) + "&Access=" + param(Access);
       	out.println("<center><table cellspacing=0 cellpadding=0 border=0><tr>");
       	out.println("<td><b><small>AutoRefresh: " + html(ParmList[0]) + "</small></b></td>");
		out.println("<td width=150>&nbsp;</td>");
       	out.println("<td><b><small>Refresh: " + html(ParmList[1]) + " seconds" + "</small></b></td>");
		out.println("<td width=150>&nbsp;</td>");
       	out.println("<td><a href=" + res.encodeURL("ConnectExpert?" + lead) + "><small> Refresh</small></a></td></tr></table></center><br>");

		out.println("<center><b>Sessions: " + commaFormat.format(storage[0]) + "&nbsp;&nbsp; Session bytes: " + commaFormat.format(storage[2]) +
				"&nbsp;&nbsp; UDP ports: " + commaFormat.format(storage[1]) + "&nbsp;&nbsp; UDP bytes in: " + commaFormat.format(storage[3]) +
				"&nbsp;&nbsp; UDP bytes out: " + commaFormat.format(storage[4]) + "</b></center><br>");

		//sessions by application port
       	out.println("<center><table cellspacing=0 cellpadding=3 border=2>");
       	out.println("<caption align=center><b><big>Sessions</big></b></caption>");
       	out.println("<tr><th><small>Application</small></th><th><small>Port</small></th><th><small>Sessions</small></th>" +
       			"<th><small>Not Established</small></th><th><small>Bytes In</small></th><th><small>Bytes Out</small></th></tr>");
		for (int i = 0; i < appl.size(); i++)
		{
			// Applications with zero sessions get no row; a non-numeric count would make parseInt
			// throw.
			if (Integer.parseInt(sessions.elementAt(i).toString()) == 0)
				continue;
			out.println("<tr><td><a href=" + res.encodeURL("ConnectExpertZoom?" + lead + "&Application=" + param(appl.elementAt(i))) +
					"><small>" + html(appl.elementAt(i)) + "</small></a></td>");
			out.println("<td align=right><a href=" + res.encodeURL("ConnectExpertDetails?" + lead + "&PortToDo=" + param(ports.elementAt(i))) +
					"><small>" + html(ports.elementAt(i)) + "</small></a></td>");
			out.println("<td align=right><small>" + html(sessions.elementAt(i)) + "</small></td>");
			out.println("<td align=right><small>" + html(sessionNotEst.elementAt(i)) + "</small></td>");
			// The byte counts arrive as text and are parsed into doubles so that they can be
			// grouped with commas.
			out.println("<td align=right><small>" + commaFormat.format(Double.parseDouble(inBytes.elementAt(i).toString())) + "</small></td>");
			out.println("<td align=right><small>" + commaFormat.format(Double.parseDouble(outBytes.elementAt(i).toString())) + "</small></td></tr>");
		}
		// All UDP ports are collapsed into one summary row; its link repeats the four parameters
		// once for each UDP entry.
		if (udpAppl.size() > 0)
		{
			//the UDP ports go along for ConnectExpertZoom to list
			out.print("<tr><td><a href=" + res.encodeURL("ConnectExpertZoom?" + lead + "&Application=UDP"));
			for (int j = 0; j < udpAppl.size(); j++)
				out.print("&Applications=" + param(udpAppl.elementAt(j)) + "&Ports=" + param(udpPorts.elementAt(j)) +
						"&BytesIn=" + param(udpInBytes.elementAt(j)) + "&BytesOut=" + param(udpOutBytes.elementAt(j)));
			// The Sessions column shows the number of UDP entries, and Not Established stays
			// blank.
			out.println("><small>UDP</small></a></td><td align=right><small>" + udpAppl.size() + "</small></td><td></td><td></td>");
			out.println("<td align=right><small>" + commaFormat.format(storage[3]) + "</small></td>");
			out.println("<td align=right><small>" + commaFormat.format(storage[4]) + "</small></td></tr>");
		}
		out.println("</table></center><br>");

		//listeners
       	out.println("<center><table cellspacing=0 cellpadding=3 border=2>");
       	out.println("<caption align=center><b><big>Listeners</big></b></caption>");
       	out.println("<tr><th><small>Application</small></th><th><small>Port</small></th></tr>");
		// Written as received from Command_117, without passing through html().
		out.println(listeners);
		out.println("</table></center>");
        out.println("</BODY></HTML>");
        // Closing the writer ends the response.
        out.close();
    }
}
