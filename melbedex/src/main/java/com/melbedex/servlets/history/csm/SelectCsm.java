/*
 * Renders the selection page for the Communications Storage Manager history reports, where the
 * user picks a report, a date and hour range and an optional address space, then submits to the
 * CsmRoute servlet. doGet reads the request parameters, writes a script that reloads this servlet
 * when the report choice moves to a different group, and adds the history menu bar. It then checks
 * the caller through CFunctions.gotUserIdNew and prints either an error page or the form. Values
 * are echoed back to the page through encodeParam for URLs, escapeHtml for attributes and
 * escapeScript for the inline script.
 */
package com.melbedex.servlets.history.csm;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Under SingleThreadModel the container runs at most one request at a time on each instance, and
 * all working data in doGet is local to the call.
 */
public class SelectCsm extends HttpServlet implements SingleThreadModel {
public void doPost(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException {
	// POST and GET produce the same page, so the reload script and form submits work with either
	// method.
	doGet(req, res);
}

public void doGet(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException {

	// Define variables.
	String title = "Communications Storage Manager (CSM) " +
		"History Reports";
	res.setContentType("text/html");
	PrintWriter out = res.getWriter();

	String company = null;
	String hostName = null;
	String hostNumber = null;
	String port = null;
	short hostPort = 5050;
	// Access defaults to "0" when the request has no Access parameter.
	String Access = "0";
	String reportName = null;
	String start = null;
	String startTime = null;
   String end = null;
   String endTime = null;
   String addSpace = null;

	// Error message parts passed to CErrors.formatErrors
	String[] errors = new String[2];
	boolean error = false;

	// Only the first value of each known parameter is kept, and unknown parameter names are
	// ignored, so a repeated Host keeps its first value.
	Enumeration parms = req.getParameterNames();
	while (parms.hasMoreElements()) {
		String parm = (String)parms.nextElement();
		if (parm.compareTo("Host") == 0) {
			hostNumber = req.getParameterValues(parm)[0];
		} else if (parm.compareTo("Company") == 0) {
			company = req.getParameterValues(parm)[0];
		} else if (parm.compareTo("Access") == 0) {
			Access = req.getParameterValues(parm)[0];
		} else if (parm.compareTo("HostName") == 0) {
			hostName = req.getParameterValues(parm)[0];
		} else if (parm.compareTo("HostPort") == 0) {
			port = req.getParameterValues(parm)[0];
			// Short.parseShort rejects anything outside -32768..32767, so "40000" or "abc" sets
			// error and hostPort keeps 5050; the raw text in port is still echoed back into the
			// page.
			try {
				hostPort = Short.parseShort(port);
			} catch (NumberFormatException e) {
				CErrors.invalidPortNumber(errors);
				error = true;
			}
		} else if (parm.compareTo("ReportName") == 0) {
			reportName = req.getParameterValues(parm)[0];
		} else if (parm.compareTo("StartDate") == 0) {
			start = req.getParameterValues(parm)[0];
		} else if (parm.compareTo("StartHour") == 0) {
			startTime = req.getParameterValues(parm)[0];
		} else if (parm.compareTo("EndDate") == 0) {
			end = req.getParameterValues(parm)[0];
		} else if (parm.compareTo("EndHour") == 0) {
			endTime = req.getParameterValues(parm)[0];
		} else if (parm.compareTo("AddressSpace") == 0) {
			addSpace = req.getParameterValues(parm)[0];
      }
	}

	String serverName = req.getServerName();
	int serverPort = req.getServerPort();

	// Get the server information
	if (serverPort != 80) {
		serverName += ":" + serverPort;
	}

	out.println("<HTML><HEAD><TITLE>");

	// Title
	out.println(title + "</TITLE><script>");
	out.println("function reload(){");
	String prevRepName = null;
	if(reportName != null) {
		prevRepName = reportName;
		out.println("var prevRepName = \"" + escapeScript(prevRepName) + "\"");
	}
	else {
		// Concatenating a null String writes the text null, which the script reads as the
		// JavaScript null literal.
		out.println("var prevRepName = " + prevRepName);
	}
	out.println("var list = document.graph.ReportName");
	String servletURL;
	servletURL = req.getContextPath() + "/servlet/SelectCsm";
	servletURL = res.encodeRedirectUrl(servletURL);
	// Host fields come from this request and are fixed into the reload URL when the page is built,
	// while report, dates, hours and address space are read from the form fields when reload()
	// runs.
	String reloadQuery = "?Host=" + encodeParam(hostNumber) +
			"&HostPort=" + encodeParam(port) +
			"&HostName=" + encodeParam(hostName) +
			"&Access=" + encodeParam(Access) +
			"&Company=" + encodeParam(company);
	// The page reloads only when the choice moves to another report group: from none or a Details
	// report to any other, from a Usage report to a non-Usage one, or from any other report to a
	// Details or Usage one. The page layout depends on that group, because the graph button, the
	// end-hour default hint and the Required marker all change with it.
	out.println("if(prevRepName == null || prevRepName.indexOf('Details') != -1){");
	out.println("if(list.options[list.selectedIndex].value != null && list.options[list.selectedIndex].value.indexOf('Details') == -1){");
	out.print("location.replace(\"" + servletURL + reloadQuery +
			"&ReportName=\" + " +
			"list.options[list.selectedIndex].value + \"&StartDate=\" + " +
			"document.graph.StartDate.value + \"&EndDate=\" + " +
			"document.graph.EndDate.value + \"&StartHour=\" + document.graph." + 
			"StartHour.value + \"&EndHour=\" + document.graph." +
			"EndHour.value  + \"&AddressSpace=\" + " +
         "document.graph.AddressSpace.value)}}");
	out.println("else if(prevRepName != null && prevRepName.indexOf('Usage') != -1){");
	out.println("if(list.options[list.selectedIndex].value == null || list.options[list.selectedIndex].value.indexOf('Usage') == -1){");
	out.print("location.replace(\"" + servletURL + reloadQuery +
			"&ReportName=\" + " +
			"list.options[list.selectedIndex].value + \"&StartDate=\" + " +
			"document.graph.StartDate.value + \"&EndDate=\" + " +
			"document.graph.EndDate.value + \"&StartHour=\" + document.graph." + 
			"StartHour.value + \"&EndHour=\" + document.graph." +
			"EndHour.value  + \"&AddressSpace=\" + " +
         "document.graph.AddressSpace.value)}}");
	out.println("else{");
	out.println("if(list.options[list.selectedIndex].value == null || list.options[list.selectedIndex].value.indexOf('Details') != -1 || list.options[list.selectedIndex].value.indexOf('Usage') != -1){");
	out.print("location.replace(\"" + servletURL + reloadQuery +
			"&ReportName=\" + " +
			"list.options[list.selectedIndex].value + \"&StartDate=\" + " +
			"document.graph.StartDate.value + \"&EndDate=\" + " +
			"document.graph.EndDate.value + \"&StartHour=\" + document.graph." + 
			"StartHour.value + \"&EndHour=\" + document.graph." +
			"EndHour.value  + \"&AddressSpace=\" + " +
         "document.graph.AddressSpace.value)}}}"
	);

	// End script, begin body
	out.println("</script></head><BODY>");

	// This creates the Menu bar
	StringBuffer menuLine = new StringBuffer(500);
	// Menu.setupHistory appends the menu HTML into menuLine, which is then printed and emptied.
	Menu.setupHistory(
		hostNumber, hostName, port, "csmhistory.htm",
		"SelectCsm", "CSMHistory", title, false,
		Access, null, null, company, res, menuLine);

	// Place it on the screen
	out.println(menuLine);
	menuLine.setLength(0);
	menuLine = null;

   // getSession(true) creates a session when none exists, so gotUserIdNew always receives a
   // session object.
   HttpSession sess = req.getSession(true);
   StringBuffer page = null;
	page = new StringBuffer();

	// The user check is skipped after a bad port, so errors keeps the port message instead of
	// being overwritten.
	if (error == false) {
		// See if the caller is valid.
		error = CFunctions.gotUserIdNew(hostNumber, hostPort,
							 sess, errors, req);
	}

	if (error == true) {
		// On any error only the formatted error message is written, and the form is not produced.
		page = CErrors.formatErrors(errors[0], errors[1]);
		out.println(page);
	} else {
		String translatedURLForm;
		// A missing Company parameter puts the text "null" into this path, as in
		// /null/servlet/CsmRoute.
		translatedURLForm = res.encodeURL("/" + company + "/servlet/CsmRoute");
	  
		out.print("<form name=\"graph\" action=\"" + escapeHtml(translatedURLForm) + 
			"\" method=GET");
		if ((reportName != null) && (reportName.indexOf("Details") == -1))
			out.print("true");
		else
			out.print("false");
		out.println(")\">");
		// The hidden fields return the host and access values to CsmRoute on submit; escapeHtml
		// returns null for a missing value, so the attribute then holds the text null.
		out.println("<INPUT TYPE=Hidden Name=Host VALUE=\"" + escapeHtml(hostNumber) + "\">");
		out.println("<INPUT TYPE=Hidden Name=HostPort VALUE=\"" + escapeHtml(port) + "\">");
		out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\"" + escapeHtml(hostName) + "\">");
		out.println("<INPUT TYPE=Hidden Name=Access VALUE=\"" + escapeHtml(Access) + "\">");
		out.println("<INPUT TYPE=Hidden Name=Company VALUE=\"" + escapeHtml(company) + "\">");
   
		out.println("<center>");
		out.println("<table cellspacing=0 cellpadding=0 border=0><tr><td valign=top>");
		out.println("<table cellpadding=0 cellspacing=0 border=0 width=\"100%\"><tr>");
		out.println("<td><input type=\"image\"");
		out.println(" SRC=/images/submit.jpg border=\"0\">" +
            "</td>");

		out.println("<td align=\"right\"><b> Select Report: </b></td></tr></table>");
		out.println("<table><tr><td>");
		out.print("<INPUT Type=radio name=ReportType value=\"Graph\"");
		// Among the listed reports, only UsageforSpecificAddressSpace leaves the graph option
		// enabled, and with no report chosen it is disabled; Show Report is always the checked
		// default.
		if ((reportName == null) || (reportName.compareTo("DetailsforAllAddressSpaces") == 0)
				|| (reportName.compareTo("AlertsforAllAddressSpaces") == 0)
				|| (reportName.compareTo("AlertsforSpecificAddressSpace") == 0)
				|| (reportName.compareTo("AlertsforAllBufferPools(Minimumfree)") == 0)) {
			out.print(" disabled");
		}
		out.println("><small>Show Graph" +
			"</td>");
		out.println("<td><INPUT Type=radio name=ReportType value=\"Report\" checked>" +
						"<small>Show Report</td>");
		out.println("</tr></table>");
		out.println("<br><table cellspacing=0 cellpadding=0 border=0><tr>");
		out.println("<td width=100><small>Start Date:</td>");
		out.println("<td width=150><input type=text size=16 name=StartDate");
		if (start != null)
			out.println(" value=\"" + escapeHtml(start) + "\"");
		out.println(">" +
                  "</td>");
		out.println("<td><small>mm/dd/yyyy</small></td>");
		out.println("</tr><tr><td width=100><small>Start Hour:</td>");
		out.println("<td width=150><input type=text size=8 name=StartHour");
		if (startTime != null)
			out.println(" value=\"" + escapeHtml(startTime) + "\"");
		out.println(">" +
						"</td>");
      out.println("<td><small>0-23 (default: 0)</small></td></tr>");
		out.println("<tr><td width=100><small>End Date:</td>");
		out.println("<td width=150><input type=text size=16 name=EndDate");
		if (end != null)
			out.println(" value=\"" + escapeHtml(end) + "\"");
		out.println(">" +
						"</td>");
		out.println("<td><small>mm/dd/yyyy</small></td></tr>");
		out.println("<tr><td width=100><small>End Hour:</td>");
		out.println("&nbsp;</td><td width=150><input type=text size=8 name=EndHour");
		if (endTime != null)
			out.println(" value=\"" + escapeHtml(endTime) + "\"");
      out.println(">" +
						"</td>");
      out.print("<td><small>0-23 (default: ");
      // The hint shows 23 for reports whose name lacks "Details" and 3 when a Details report is
      // chosen or no report is chosen yet.
      if (reportName != null && reportName.indexOf("Details") == -1) {
			out.print("23)");
		}
		else {
			out.print("3)");
		}
		out.println("</small></td></tr>");
		
      out.println("<tr><td>&nbsp;</td></tr>");
      out.println("<tr><td colspan=3><small><b>For specific address spaces:</b></small></td></tr>");
      out.println("<tr><td width=100><small>Address Space Name:</td>");
      out.println("<td width=20><input type=text size=16 name=AddressSpace");
      if (addSpace != null)
			out.println(" value=\"" + escapeHtml(addSpace) + "\"");
		out.println(">" +
						"</td>");
		// The Required marker is shown only for the Usage for Specific Address Space report.
		if (reportName != null && reportName.compareTo("UsageforSpecificAddressSpace") == 0) {
			out.println("<td colspan=2 width=100 align=\"center\"><font color=#ff0000><small><small>(Required)</small></small></font></td></tr>");
		}
		out.println("</table>");
		
		out.println("</td><td valign=top>");
		// Changing the list calls reload(), which is written in the head script above.
		out.print("<SELECT NAME=ReportName size=5 onchange=\"reload()\">");
		out.println("<OPTION");
		// With no report chosen, Details for All Address Spaces is marked selected, matching the
		// disabled graph option and the hour hint of 3 above.
		if ((reportName == null) || (reportName.compareTo("DetailsforAllAddressSpaces") == 0)) {
			out.println(" selected");
		}
		out.println(" value=\"DetailsforAllAddressSpaces\"> Details for All Address Spaces");
		out.println("<OPTION");
		if ((reportName != null) && (reportName.compareTo("UsageforSpecificAddressSpace") == 0)) {
			out.println(" selected");
		}
		out.println(" value=\"UsageforSpecificAddressSpace\"> Usage for Specific Address Space");
		out.println("<OPTION");
		if ((reportName != null) && (reportName.compareTo("AlertsforAllAddressSpaces") == 0)) {
			out.println(" selected");
		}
		out.println(" value=\"AlertsforAllAddressSpaces\"> Alerts for All Address Spaces");
		out.println("<OPTION");
		if ((reportName != null) && (reportName.compareTo("AlertsforSpecificAddressSpace") == 0)) {
			out.println(" selected");
		}
		out.println(" value=\"AlertsforSpecificAddressSpace\"> Alerts for Specific Address Space");
		out.println("<OPTION");
		if ((reportName != null) && (reportName.compareTo("AlertsforAllBufferPools(Minimumfree)") == 0)) {
			out.println(" selected");
		}
		out.println(" value=\"AlertsforAllBufferPools(Minimumfree)\"> Alerts for All Buffer Pools (Minimum free)");
		out.println("</SELECT></td>");
      out.println("<tr><td colspan=2><small><br>Note: Only up to <b>4 hours</b> of data is available at one time for the <i>\"Details for All Address Spaces\"</i> report<br>and only up to <b>24 hours</b> of data is available at one time for the <i>\"Usage for Specific Address Space\"</i> report.</small></td></tr>");
		out.println("</td></tr></table>");
		out.println("</center>");
		out.println("</form>");
	}
	out.println("</body></html>");
	// Closing the writer ends the response, and nothing can be written after this.
	out.close();
}

/**
 * String.valueOf turns null into "null" before encoding, so a missing parameter travels as that
 * text; for example "A B&C" encodes as A+B%26C.
 */
private static String encodeParam(String s) throws IOException {
	return URLEncoder.encode(String.valueOf(s), "UTF-8");
}

/**
 * Replaces the five characters that could end an attribute value or start a tag with entities, and
 * returns null unchanged so callers print the text null.
 */
private static String escapeHtml(String s) {
	if (s == null) {
		return null;
	}
	StringBuffer b = new StringBuffer(s.length());
	for (int i = 0; i < s.length(); i++) {
		char c = s.charAt(i);
		switch (c) {
			case '&': b.append("&amp;"); break;
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '"': b.append("&quot;"); break;
			case '\'': b.append("&#39;"); break;
			default: b.append(c);
		}
	}
	return b.toString();
}

private static String escapeScript(String s) {
	StringBuffer b = new StringBuffer(s.length());
	for (int i = 0; i < s.length(); i++) {
		char c = s.charAt(i);
		if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<'
				|| c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
			String hex = Integer.toHexString(c);
			b.append("\\u");
			for (int j = hex.length(); j < 4; j++) {
				b.append('0');
			}
			b.append(hex);
		} else {
			b.append(c);
		}
	}
	return b.toString();
}
}
