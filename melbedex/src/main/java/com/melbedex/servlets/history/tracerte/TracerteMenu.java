/*
 * Serves the form page for asking for a traceroute history report. It first reads the request
 * parameters and writes the shared history menu through Menu.setupHistory. It then checks the user
 * with CFunctions.gotUserIdNew. If that fails, it prints the formatted errors; otherwise it prints
 * a GET form aimed at TracerteRoute under the company path. Hidden fields in the form carry host,
 * port, name, access and company, and any dates, hours or address already sent come back as
 * escaped field values.
 */
package com.melbedex.servlets.history.tracerte;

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

public class TracerteMenu extends HttpServlet implements SingleThreadModel {

	/**
	 * POST is handled by doGet, so both methods give the same page.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res )
			throws ServletException, IOException {
		doGet(req, res);
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res )
			throws ServletException, IOException {

		String title = "Traceroute History Report" ;
		res.setContentType("text/html");
		PrintWriter out = res.getWriter() ;
	
		short hostPort ;
		String access = "0" ;
		
		//parse request options
		String company = null ;
		String hostName = null ;
		String hostAddress = null ;
		String hostPort_str = null ;
		// Default port used when HostPort is absent. hostPort_str then stays null and is passed to
		// the menu as null; the hidden field carries the default port.
		hostPort = 5050 ;
		String startDate = null;
		String startHour = null ;
		String endDate = null;
		String endHour = null ;
		String address = null ;
		boolean gotError = false ;
		String [] errors = new String[2] ;
		// Only the first value of each known parameter is kept, and unknown names are ignored, so
		// a parameter sent twice keeps its first value.
		Enumeration parameters = req.getParameterNames();
		String parameter = null ;
		
		while (parameters.hasMoreElements()) {
			parameter = (String)parameters.nextElement() ;
			if (parameter.compareTo("Host") == 0)
				hostAddress	= req.getParameterValues(parameter)[0];
			else if (parameter.compareTo("Company") == 0)
				company	= req.getParameterValues(parameter)[0];
			else if (parameter.compareTo("Access") == 0) 
				access = req.getParameterValues(parameter)[0];
			else if (parameter.compareTo("HostName") == 0)
				hostName = req.getParameterValues(parameter)[0];
			else if (parameter.compareTo("HostPort") == 0) {
				// The raw text is kept as well as the parsed number, so the hidden HostPort field
				// later echoes exactly what was sent.
				hostPort_str = req.getParameterValues(parameter)[0];
				try {
					// Short.parseShort accepts only -32768..32767; for example "70000" or "abc"
					// throws, records the port error, and leaves hostPort at 5050.
					hostPort = Short.parseShort(hostPort_str);
				} catch (NumberFormatException e) {
					CErrors.invalidPortNumber(errors) ;
					gotError = true ;
				}
			} else if (parameter.compareTo("StartDate") == 0)
				startDate = req.getParameterValues(parameter)[0];
			else if (parameter.compareTo("StartHour") == 0)
				startHour	= req.getParameterValues(parameter)[0];
			else if (parameter.compareTo("EndDate") == 0)
				endDate	= req.getParameterValues(parameter)[0];
			else if (parameter.compareTo("EndHour") == 0)
				endHour	= req.getParameterValues(parameter)[0];
			else if (parameter.compareTo("Address") == 0)
				address	= req.getParameterValues(parameter)[0];
		}
		
		
		String serverName = req.getServerName();
					int serverPort = req.getServerPort();
					if (serverPort != 80)
						serverName = serverName + ":" + serverPort;		

		//start creating the page
		out.println( "<html><head><title>" + title + "</title>");

		StringBuffer menu = new StringBuffer( 500) ;
		// The menu gets the raw port text, which is null when no HostPort parameter came in.
		Menu.setupHistory( hostAddress, hostName, hostPort_str, null, "TracerteMenu", "TracerteHistory", title, false, access, null , null, company, res,menu) ;

		out.println(menu) ;
		menu.setLength(0) ;
		menu = null ;

		// A session is created if none exists, since gotUserIdNew needs one to work with.
		HttpSession session = req.getSession(true) ;

		StringBuffer page = new StringBuffer() ;
	
		// The user check runs only when no port error was found, so a port message already in
		// errors is not overwritten.
		if (!gotError) 
			gotError = CFunctions.gotUserIdNew(hostAddress, hostPort, session, errors, req) ;

		if (gotError) {
			page = CErrors.formatErrors(errors[0], errors[1]) ;
		out.println(page);
		} else {
			// encodeURL may add session data to the URL, and the result is escaped because it sits
			// inside a quoted attribute.
			out.println("<form name=\"graph\" action=\"" + escapeAttr(res.encodeURL("/" + company + "/servlet/TracerteRoute")) + "\" method=GET onsubmit=\"return dateConfirmIfExist()\">") ;
			

			out.println("<INPUT TYPE=Hidden Name=Host VALUE=\"" + escapeAttr(hostAddress)  + "\">") ;
			// The parsed default is written only when no port text was sent, so TracerteRoute
			// always gets a HostPort value, such as "5050" when none was given.
			out.println("<INPUT TYPE=Hidden Name=HostPort VALUE=\"" + escapeAttr(hostPort_str == null ? String.valueOf(hostPort) : hostPort_str)  + "\">") ;
			out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\"" + escapeAttr(hostName)  + "\">") ;
			out.println("<INPUT TYPE=Hidden Name=Access VALUE=\"" + escapeAttr(access) + "\">") ;
			out.println("<INPUT TYPE=Hidden Name=Company VALUE=\"" + escapeAttr(company) + "\">") ;

			out.println("<center>");
			out.println("<table cellpadding=0 cellspacing=0 border=0><tr><td>") ;
			out.println("<table cellpadding=0 cellspacing=0 border=0><tr>");
			out.println("<td><input type=\"image\"");
			out.println(" SRC=/images/submit.jpg border=\"0\"></td></tr></table>");
			out.println("<table><tr><td>") ;
			// The Graph choice is disabled, so only Report can be submitted; TracerteRoute rejects
			// Graph with an error anyway.
			out.println("<INPUT Type=radio name=ReportType value=Graph disabled><small>Show Graph</td>") ;
			out.println("<td><INPUT Type=radio name=ReportType value=Report checked><small>Show Report</td>") ;
			out.println("</tr></table>") ;
			out.println("<br><table cellspacing=0 cellpadding=0 border=0><tr>") ;
			out.println("<td width=100><small>Start Date:</td>") ;
			out.println("<td width=150><input type=text size=16 name=StartDate") ; 
			// The value attribute is written only when a start date was sent, which leaves the
			// field blank on first display.
			if (startDate != null)
				out.println(" value=\"" + escapeAttr(startDate) + "\"") ;
			out.println("></td>") ;
			out.println("<td><small>mm/dd/yyyy</small></td>") ;
			out.println("</tr><tr><td width=100><small>Start Hour:</td>") ;
			out.println("<td width=150><input type=text size=8 name=StartHour") ; 
			if (startHour != null)
				out.println(" value=\"" + escapeAttr(startHour) + "\"") ;
			out.println("></td>") ;
			out.println("<td><small>0-23 (default: 0)</small></td></tr>") ; 

			out.println("<td width=100><small>End Date:</td>") ;
			out.println("<td width=150><input type=text size=16 name=EndDate") ;
			if (endDate != null) 
				out.println(" value=\"" + escapeAttr(endDate) + "\"") ;
			out.println("></td>") ;
			out.println("<td><small>mm/dd/yyyy</small></td></tr>") ;

			out.println("<tr><td width=100><small>End Hour:</td>") ;
			out.println("<td width=150><input type=text size=8 name=EndHour") ;
			if (endHour != null) 
				out.println(" value=\"" + escapeAttr(endHour) + "\"") ;
			out.println("></td>") ;
			// These stated defaults match the "23" and "3" values that TracerteRoute passes to
			// verifyTotalDateAndTime, depending on whether an address is given.
			out.println("<td><small>0-23 (default: 23 if ip address is specified, 3 otherwise)</small></td></tr>") ; 

			out.println("<tr><td><small>IP Address:</td>") ;
			out.println("<td width=20><input type=text size=16 name=Address") ;
			if (address != null) 
				out.println(" value=\"" + escapeAttr(address) + "\"") ;
			out.println("></td>") ;
			out.println("<td><small>(default: all)</small></td></tr>") ;
			out.println("</tr></table></td>") ;
			out.println("</form>") ;

			out.println("<tr><td><small><br>Note: Only up to <b>4 hours</b> of data is available at one time if no ip address is specified.</small></td></tr>");
			out.println("</tr></table>") ;
			out.println("</center>");
		}
		out.println("</body></html>");
		// Closing the writer ends the response once the closing tags are written.
		out.close();
	}

	/**
	 * Escapes the five HTML-special characters so a value can sit inside a quoted attribute. For
	 * example, a"b<c becomes a&quot;b&lt;c.
	 */
	private static String escapeAttr(String s) {
		// String.valueOf turns a null argument into the text "null", so a missing parameter is
		// shown as that word rather than throwing.
		String v = String.valueOf(s) ;
		// The extra 16 chars leave room for a few entity expansions before the buffer has to grow.
		StringBuffer sb = new StringBuffer(v.length() + 16) ;
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i) ;
			switch (c) {
				case '&': sb.append("&amp;") ; break ;
				case '<': sb.append("&lt;") ; break ;
				case '>': sb.append("&gt;") ; break ;
				case '"': sb.append("&quot;") ; break ;
				// The apostrophe is escaped too, so the result is also safe inside single-quoted
				// attributes.
				case '\'': sb.append("&#39;") ; break ;
				default: sb.append(c) ;
			}
		}
		return sb.toString() ;
	}
}
