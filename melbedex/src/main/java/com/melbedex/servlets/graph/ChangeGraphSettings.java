/*
 * Saves the graph options held in the session under GraphOptions, then prints a confirmation and a
 * Done button. The PermanentSave parameter picks the mode. 2 saves once as the global profile. 1
 * saves for each report named in the request and also stores the options in the session under each
 * report name. Any other value saves nothing. The Done form goes to MibWinReload for SNMP report
 * types and to WinReload otherwise.
 */
package com.melbedex.servlets.graph;

import com.melbedex.util.CFunctions;
import com.melbedex.util.GFunctions;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ChangeGraphSettings extends HttpServlet
	implements SingleThreadModel {

	public void doGet (HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException {
	doPost (request, response);
    }

    public void doPost (HttpServletRequest req,
        HttpServletResponse res)
    throws ServletException, IOException {

	String title = "Save Permanently";
	String company = null;
	String GraphOptions = "";
	String reportType = null;
	String[] Reports = new String[100];
	int numReports = 0;
	String[] Errors = new String[2];
	boolean gotError = false;
	// Stays 0 unless the request sends PermanentSave, and 0 matches neither save branch, so the
	// page then shows only the Done button.
	String PermanentSave = "0"; // no
	HttpSession session = req.getSession(true);
	GraphOptions = (String)session.getValue("GraphOptions");

	// set content type and other response header fields first
	res.setContentType("text/html");
	// then write the data of the response
	PrintWriter out = res.getWriter();
	out.println("<HTML><HEAD><TITLE>");
	out.println(title);
	out.println("</TITLE>");
	out.println("<BODY>");


	Enumeration values = req.getParameterNames();
	while (values.hasMoreElements()) {
	    String name =  (String) values.nextElement();
	    if (name.compareTo("ReportName") == 0) {
		boolean gotIt = false;
		short t = 0;
		// collect every value until the index runs past the end
		while (!gotIt) {
		    try {
			// The catch takes any Exception, so the loop also ends when Reports' 100 slots are
			// full; at most 100 names are kept.
			Reports[t] = req.getParameterValues(name)[t];
			t++;
		    } catch (Exception e) {
			gotIt = true;
		    }
		}
		numReports = t;
		continue;
	    }
	    if (name.compareTo("PermanentSave") == 0) {
		PermanentSave = req.getParameterValues(name)[0];
		continue;
	    }
	    if (name.compareTo("Company") == 0) {
		company = req.getParameterValues(name)[0];
		continue;
	    }
	    if (name.compareTo("Report") == 0) {
		reportType =  req.getParameterValues(name)[0];
		continue;
	    }
	}

	int RC = 0;
	StringBuffer newPage = new StringBuffer();
	// The global save passes a single blank as the report name and true as the flag, unlike the
	// per-report save below.
	if (PermanentSave.compareTo("2") == 0) {
	    // save the graph options as the global graph options
	    RC = GFunctions.saveGraphOption(" ", session, true,
		GraphOptions, newPage);
	}
	if (PermanentSave.compareTo("1") == 0) {
	    for (int t = 0; t < numReports; t++) {
		RC = GFunctions.saveGraphOption(Reports[t], session, false,
		    GraphOptions, newPage);
		// Each saved report also gets the options in the session under its own name, next to the
		// shared GraphOptions entry.
		session.putValue(Reports [t], GraphOptions);
	    }
	}
	// a save that failed left its error page in newPage, shown in place of the completion message
	out.println(newPage);
	if (PermanentSave.compareTo("1") == 0 && newPage.length() == 0) {
	    out.println("<font size=6>Permanent Save Complete</font><br>");
	    out.println("<br><font size=2>The graph profile selected has " +
		"been permanently saved for the following " +
		"graphs:<br>");
	    for (int t = 0; t < numReports; t++) {
		// The first four characters of each name are dropped for display; for example abcdCPU Busy
		// is shown as CPU Busy.
		String RName = Reports[t].substring(4,Reports[t].length());
		out.println("<br><b>" + escapeHtml(RName) + "</b>");
	    }
	    out.println("</font>");
	}
	if (PermanentSave.compareTo("2") == 0 && newPage.length() == 0) {
	    out.println("<font size=6>Permanent Save Complete</font><br>");
	    out.println("<br><font size=2>The graph profile has " +
		"been saved as the global profile to be used in all " +
		"graphs which do not have their own profile.");
	    out.println("</font>");
	}
	// Runs in every mode, including after a failed save, so the page always ends with a Done
	// button.
	if (CFunctions.isSnmpReport(reportType)) {
	    out.print("<form action=\"" +
		escapeHtml(res.encodeURL("/" + company + "/servlet/MibWinReload")) +
		"\" method=get>");
	} else {
	    out.print("<form action=\"" +
		escapeHtml(res.encodeURL("/" + company + "/servlet/WinReload")) +
		"\" method=get>");
	}
	out.println("<input type=\"image\"");
	out.println(" SRC=/images/done.jpg border=\"0\">");
	out.println("</form>");
	out.println("</body></html>");
	out.close();
    }

    private static String escapeHtml(String s) {
	String v = String.valueOf(s);
	StringBuffer b = new StringBuffer(v.length());
	for (int i = 0; i < v.length(); i++) {
	    char c = v.charAt(i);
	    switch (c) {
	    case '<': b.append("&lt;"); break;
	    case '>': b.append("&gt;"); break;
	    case '&': b.append("&amp;"); break;
	    case '"': b.append("&quot;"); break;
	    case '\'': b.append("&#39;"); break;
	    default: b.append(c);
	    }
	}
	return b.toString();
    }
}
