/*
 * Serves a menu page from which the user picks one of five session logs: FTP SMF, FTP error, FTP
 * server activity, Telnet SMF and API SMF. doGet, which doPost also uses, reads the Host,
 * HostPort, HostName, Access and Company parameters and writes the shared menu through
 * Menu.setupSession. It then asks CFunctions.gotUserIdNew to check the user for that host and
 * port. After the menu, an error shows only the formatted message. Otherwise each log gets its own
 * GET form, whose action is built from the company path and whose hidden fields pass the same five
 * parameters on, all escaped by escapeHtml.
 */
package com.melbedex.servlets.session;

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
 * SingleThreadModel asks the container not to run two requests through one instance at the same
 * time.
 */
public class SelectSessionLog extends HttpServlet
implements SingleThreadModel
{
	public void doPost(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException {
	// POST requests get exactly the same handling and page as GET.
	doGet( req, res);
	}
	public void doGet( HttpServletRequest req, HttpServletResponse res) 
		throws ServletException, IOException {
		String title = "SessionLog";
		res.setContentType("text/html");
		PrintWriter out = res.getWriter();
		String 		    company 	= null;
		String 		    hostName	= null;
		String HostIn   = null;
		String	PortIn	= null;
		String         Access = "0";
		String          name;
		// The port stays 5050 when HostPort is absent. When parsing fails it keeps its last value,
		// but gotError then stops the user lookup.
		short   		  PortToDo = 5050;
		// The two slots hold the message pair that the CErrors helpers fill and that formatErrors
		// later reads as Errors[0] and Errors[1].
		String []        Errors   = new String[2];
 		boolean         gotError	 = false;
		/*===========================================*/
		/*========== PROCESS THE REQUEST =========*/
		/*===========================================*/
	 	Enumeration values = req.getParameterNames();
	 	// Unknown parameter names are ignored. For a repeated parameter only its first value is
	 	// used.
	 	while (values.hasMoreElements()) {
			name = (String) values.nextElement();
			if (name.compareTo("HostName") == 0)
				hostName = (req.getParameterValues(name))[0];
			else if (name.compareTo("Company") == 0)
				company = (req.getParameterValues(name))[0];
			else if (name.compareTo("Host") == 0)
				HostIn = (req.getParameterValues(name))[0];
			else if (name.compareTo("Access") == 0)
				Access = (req.getParameterValues(name))[0];
			else if (name.compareTo("HostPort") == 0) {
				PortIn = (req.getParameterValues(name))[0];
				try {
					// For example, "8080" parses to 8080. "70000" exceeds the short maximum of
					// 32767 and "abc" is not a number, so both throw and are reported as an
					// invalid port.
					PortToDo = Short.parseShort(PortIn);
				} catch(NumberFormatException e) {
					CErrors.invalidPortNumber(Errors);		
					gotError = true;
				}
			}
		}
		out.println("<HTML><HEAD><TITLE>");
		out.println(title + "</TITLE><BODY>");
	 	StringBuffer menu = new StringBuffer(500);
	 	// The menu goes out before the port or user check, so it appears on the error page too.
	 	// PortIn is passed as received and may be null.
	 	Menu.setupSession(HostIn, hostName, PortIn,"SessionLog.htm",
	 		"SelectSessionLog", "SessionLog", title,
	 		Access, company, res, menu);
	 	out.println(menu);
	 	// The menu buffer is emptied once printed, since the rest of the page does not need it.
	 	menu.setLength(0);
 		menu = null;
 		// Get current session
 		HttpSession session = req.getSession( true );
 		StringBuffer page   = new StringBuffer();
 		/*==========================*/
		/* GET THE PASSWORD & USERID */
		/*==========================*/
		if ( ! gotError )
			gotError = CFunctions.gotUserIdNew(HostIn, PortToDo, session, 
				Errors, req );
		// A true result from either the port parse or gotUserIdNew means an error, and the forms
		// are skipped.
		if ( gotError) {
			page = CErrors.formatErrors(Errors[0], Errors[1]);
			out.println( page );
		}
		if ( ! gotError) {
		// Filling PortIn here means a missing HostPort becomes "5050" in every hidden field, not
		// the text "null".
		if (PortIn == null)
			PortIn = String.valueOf(PortToDo);
		// company goes into the path unescaped, less any leading slashes, backslashes or whitespace.
		// The finished URL, which encodeURL may extend with a session id, is then escaped for the attribute.
		String companyPath = String.valueOf(company).replaceAll("^[\\s/\\\\]+", "");
		out.println("<form action=\"" +
					escapeHtml(res.encodeURL("/" + companyPath + "/servlet/FtpSmf")) + "\" method=Get>");
		out.println("<center><table width=592 border=0 cellpadding=0 cellspacing=0><tr>");
		out.println("<td>");
		out.println("<font size=2>The <b>FTP SMF log</b> will display data for completed FTPs.  Information ");
		out.println(" shown includes return code, data set name, data set type, local or ");
		out.println(" remote user ID, bytes transferred. </td>");
		// These fields send the values as received, so the target servlet can repeat the same host
		// and user lookup. HostPort is the raw text, or the default port when none arrived.
		out.println("<INPUT TYPE=Hidden Name=Host VALUE=\"" + escapeHtml(HostIn) +"\">");
		out.println("<INPUT TYPE=Hidden Name=HostPort VALUE=\"" + escapeHtml(PortIn) +"\">");
		out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\"" + escapeHtml(hostName) +"\">");
		out.println("<INPUT TYPE=Hidden Name=Access VALUE=\"" + escapeHtml(Access) +"\">");
		out.println("<INPUT TYPE=Hidden Name=Company VALUE=\"" + escapeHtml(company) +"\">");
		// The image input submits its enclosing form; no separate submit button is written.
		out.println("<td><input type=\"image\" SRC=/images/submit.jpg border=0>");
		out.println("</td></tr></form>");
		out.println("<tr><td><br>");
		out.println("<form action=\"" +
					escapeHtml(res.encodeURL("/" + companyPath + "/servlet/FtpErrLog")) + "\" method=Get>");
		out.println("<font size=2>The <b>FTP Error Log</b> will provide details on FTP errors.  Information ");
		out.println(" shown includes return code, data set name, data set type, local or ");
		out.println(" remote user ID, bytes transferred. </td>");
		out.println("<INPUT TYPE=Hidden Name=Host VALUE=\"" + escapeHtml(HostIn) +"\">");
		out.println("<INPUT TYPE=Hidden Name=HostPort VALUE=\"" + escapeHtml(PortIn) +"\">");
		out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\"" + escapeHtml(hostName) +"\">");
		out.println("<INPUT TYPE=Hidden Name=Access VALUE=\"" + escapeHtml(Access) +"\">");
		out.println("<INPUT TYPE=Hidden Name=Company VALUE=\"" + escapeHtml(company) +"\">");
		out.println("<td><input type=\"image\" SRC=/images/submit.jpg border=0>");
		out.println("</td></tr></form>");
		out.println("<tr><td><br>");
		out.println("<form action=\"" +
					escapeHtml(res.encodeURL("/" + companyPath + "/servlet/FtpServer")) + "\" method=Get>");
		out.println("<font size=2>The <b>FTP Server Activity Log</b> will display data for FTPs which are still in progress and completed FTPs.  Information ");
		out.println(" shown includes the commands typed in for each FTP during the  progress of the session.</td>");
		out.println("<INPUT TYPE=Hidden Name=Host VALUE=\"" + escapeHtml(HostIn) +"\">");
		out.println("<INPUT TYPE=Hidden Name=HostPort VALUE=\"" + escapeHtml(PortIn) +"\">");
		out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\"" + escapeHtml(hostName) +"\">");
		out.println("<INPUT TYPE=Hidden Name=Access VALUE=\"" + escapeHtml(Access) +"\">");
		out.println("<INPUT TYPE=Hidden Name=Company VALUE=\"" + escapeHtml(company) +"\">");
		out.println("<td><input type=\"image\" SRC=/images/submit.jpg border=0>");
		out.println("</td></tr></form>");
		out.println("<tr><td><br>");
		out.println("<form action=\"" +
					escapeHtml(res.encodeURL("/" + companyPath + "/servlet/TelnetSmf")) + "\" method=Get>");
		out.println("<font size=2>The <b>Telnet SMF log </b> will display data for Telnet client or Telnet ");
		out.println("server sessions which are completed or still executing.</td>");
		out.println("<INPUT TYPE=Hidden Name=Host VALUE=\"" + escapeHtml(HostIn) +"\">");
		out.println("<INPUT TYPE=Hidden Name=HostPort VALUE=\"" + escapeHtml(PortIn) +"\">");
		out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\"" + escapeHtml(hostName) +"\">");
		out.println("<INPUT TYPE=Hidden Name=Access VALUE=\"" + escapeHtml(Access) +"\">");
		out.println("<INPUT TYPE=Hidden Name=Company VALUE=\"" + escapeHtml(company) +"\">");
		out.println("<td><input type=\"image\" SRC=/images/submit.jpg border=0>");
		out.println("</td></tr></form>");
		out.println("<tr><td><br>");
		// In this last form the hidden fields come before the description text. Their position in
		// the markup does not change what is submitted.
		out.println("<form action=\"" +
					escapeHtml(res.encodeURL("/" + companyPath + "/servlet/ApiSmf")) + "\" method=Get>");
		out.println("<INPUT TYPE=Hidden Name=Host VALUE=\"" + escapeHtml(HostIn) +"\">");
		out.println("<INPUT TYPE=Hidden Name=HostPort VALUE=\"" + escapeHtml(PortIn) +"\">");
		out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\"" + escapeHtml(hostName) +"\">");
		out.println("<INPUT TYPE=Hidden Name=Access VALUE=\"" + escapeHtml(Access) +"\">");
		out.println("<INPUT TYPE=Hidden Name=Company VALUE=\"" + escapeHtml(company) +"\">");
		out.println("<font size=2>The <b>API SMF log</b> will display data for socket API ");
		out.println("sessions which are completed or still executing.  Data ");
		out.println(" shown includes application name, foreign port, ");
		out.println(" record type and bytes transferred. </td>");
		out.println("<td><input type=\"image\" SRC=/images/submit.jpg border=0>");
		out.println("</td>");
		out.println("</tr></form></table></center>");
	}
	// The closing tags are written on both the error path and the form path.
	out.println("</body></html>");
    out.close();
	}

	// Escapes a request value for use inside a quoted HTML attribute
	private static String escapeHtml(String value) {
		// String.valueOf turns a null value into the text "null", so a missing parameter never
		// causes an exception here.
		String text = String.valueOf(value);
		StringBuffer escaped = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Only these five characters are replaced. For example, a"b<c becomes a&quot;b&lt;c,
			// and every other character is copied unchanged.
			switch (c) {
				case '&': escaped.append("&amp;"); break;
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '"': escaped.append("&quot;"); break;
				case '\'': escaped.append("&#39;"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}
}
