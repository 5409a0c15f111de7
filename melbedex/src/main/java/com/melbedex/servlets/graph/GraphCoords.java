/*
 * Shows the Change Graph Interval page. Request parameters supply the base size, company, report
 * type and report names, and a tab bar is printed. A form posting to ShowPreviewGraph is then
 * pre-filled from slots 30, 31 and 32 of the decoded session GraphOptions, which hold the
 * automatic-range setting, the range increment and the minimum value. Company, Report and each
 * ReportName go back as hidden fields so the preview works on the same reports.
 */
package com.melbedex.servlets.graph;

import com.melbedex.util.GFunctions;
import com.melbedex.util.SetupTabs;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class GraphCoords extends HttpServlet
	implements SingleThreadModel {

    public void doPost (HttpServletRequest req,
        HttpServletResponse res)
    throws ServletException, IOException {

	doGet (req, res);
    }

    public void doGet (HttpServletRequest req,
        HttpServletResponse res)
    throws ServletException, IOException {

	String title = "Change Graph Interval";
	String company = null;
	String AutoIncrement = "";
	String RangeIncrement = "";
	String MinimumRange = "";
	String GraphOptions = "";
	// Used only for the tab buttons on this page; unlike the type page, no height or width falls
	// back to them.
	String BaseHeight = "100";
	String BaseWidth = "100";
	String reportType = null;
	String[] Options = new String[100];
	String[] Reports = new String[100];
	int numReports = 0;
	// set content type and other response header fields first
	res.setContentType("text/html");
	// then write the data of the response
	PrintWriter out = res.getWriter();
	out.println("<HTML><HEAD><TITLE>");
	out.println(title + "</TITLE><BODY>");
	// Only the first value of each name is kept, except the repeatable ReportName.
	Enumeration values = req.getParameterNames();
	while (values.hasMoreElements()) {
	    String name =  (String) values.nextElement();
	    if (name.compareTo("BaseHeight") == 0) {
		BaseHeight = req.getParameterValues(name)[0];
		continue;
	    }
	    if (name.compareTo("Company") == 0) {
		company = req.getParameterValues(name)[0];
		continue;
	    }
	    if (name.compareTo("BaseWidth") == 0) {
		BaseWidth = req.getParameterValues(name)[0];
		continue;
	    }
	    if (name.compareTo("ReportName") == 0) {
		boolean gotIt = false;
		short t = 0;
		// collect every value until the index runs past the end
		while (!gotIt) {
		    try {
			// Any Exception stops collection, including a write past Reports' 100 slots, so at
			// most 100 names are kept.
			Reports[t] = req.getParameterValues(name)[t];
			t++;
		    } catch (Exception e) {
			gotIt = true;
		    }
		}
		numReports = t;
		continue;
	    }
	    if (name.compareTo("Report") == 0) {
		reportType =  req.getParameterValues(name)[0];
		continue;
	    }
	}
	// MaxY is also the name of the anchor printed above the interval heading.
	StringBuffer page = SetupTabs.doButtons(Reports,numReports,"MaxY",
	    BaseHeight,BaseWidth);
	out.println(page);

	// Get a HttpSession (only 1 session per user)
	HttpSession session = req.getSession (true);
	GraphOptions = (String) session.getValue("GraphOptions");
	// An absent entry is decoded as an empty string rather than null.
	if (GraphOptions == null) {
	    GraphOptions = "";
	}
	out.println("<form action=\"" +
	    escapeHtml(res.encodeURL("/" + company + "/servlet/ShowPreviewGraph")) +
	    "\" method=POST>");
	out.println("<input type=hidden name=Company value=\"" + escapeHtml(company) + "\">");
	out.println("<input type=hidden name=Report value=\"" + escapeHtml(reportType) + "\">");
	for (int t = 0; t < numReports; t++) {
	    out.println("<input type=hidden name=ReportName value=\"" + escapeHtml(Reports[t]) + "\">");
	}
	// Decoding happens after the hidden fields are written; only the three values below depend on
	// it.
	GFunctions.decodeAllOptions(GraphOptions, Options);
	AutoIncrement = Options[30];
	RangeIncrement = Options[31];
	MinimumRange = Options[32];

	out.println("<a name=MaxY><font size=6>Interval Definition</a></font><br>");
	out.println("<font size=2>You may choose to set the increment for the charts ");
	out.println("explicitly.  That is, you may want to have the charts always show a maximum ");
	out.println(" value of 1,000 or multiples of 1,000.  The default is to calculate ");
	out.println("the range automatically.</font><br><br>");
	out.println("<b>Calculate automatically:</b>");
	out.println("<input type=checkbox name=AutoIncrement ");
	// The box is pre-checked only when slot 30 holds exactly no; any other stored text leaves it
	// clear.
	if (AutoIncrement.compareTo("no") == 0) {
	    out.println(" checked ");
	}
	out.println("><br><br>");
	out.println("<font size=2>If you choose not to do calculate automatically, ");
	out.println("please enter the increment and minimum.</font><br><br>");
	out.println("<table><tr><td>");
	out.println("<b>Range increment:</b>");
	out.println("</td><td>");
	// The stored increment and minimum are shown as they are, escaped, with no check that they are
	// numbers.
	out.println("<input type=text size=3 name=RangeIncrement value=\"" +
	    escapeHtml(RangeIncrement) + "\">");
	out.println("</td></tr><tr><td>");
	out.println("<b>Minimum value:</b>");
	out.println("</td><td>");
	out.println("<input type=text size=3 name=MinimumRange value=\"" +
	    escapeHtml(MinimumRange) + "\">");
	out.println("</td></tr></table>");
	out.println("<input type=image SRC=/images/preview.jpg border=\"0\">");
	out.println("</form></body></html>");
	out.close();
    }

    /**
     * Encodes the five HTML-special characters so values stay inside their quoted attribute; for
     * example <b> becomes &lt;b&gt;.
     */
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
