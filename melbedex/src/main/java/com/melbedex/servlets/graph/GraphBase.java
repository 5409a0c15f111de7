/*
 * Shows the Change Graph Type page. It reads the base size, company, report type and report names
 * from the request and decodes the session's GraphOptions string. It then prints a tab bar and a
 * form pre-filled with the stored chart type, dimension, height and width. The form posts to
 * ShowPreviewGraph and repeats Company, Report and every ReportName as hidden fields, so the
 * preview receives the same context. Height and width fall back to the base size when the stored
 * value is 0.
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

public class GraphBase extends HttpServlet
	implements SingleThreadModel {

    public void doPost (HttpServletRequest req,
        HttpServletResponse res)
    throws ServletException, IOException {

	doGet (req, res);
    }

    public void doGet (HttpServletRequest req,
        HttpServletResponse res)
    throws ServletException, IOException {

	String title = "Change Graph Type";
	String company = null;
	String ChartType = "";
	String Dimension = "";
	String GraphHeight = "";
	String GraphWidth = "";
	String GraphOptions = "";
	// Defaults used when the request sends no base size; they feed both the tab buttons and the
	// height and width fallback.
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
	out.println(title);
	out.println("</TITLE>");
	out.println("<BODY>");
	// Parameters are read before the session is touched, and only the first value of each is kept
	// except ReportName, which may repeat.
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
			// Any Exception ends the loop, including a write past Reports' 100 slots, so at most
			// 100 report names are kept.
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

	// Get a HttpSession (only 1 session per user)
	HttpSession session = req.getSession (true);
	GraphOptions = (String) session.getValue("GraphOptions");
	// A session without stored options is decoded from an empty string rather than null.
	if (GraphOptions == null) {
	    GraphOptions = "";
	}
	// Slots 0 to 3 of the decoded array hold chart type, dimension, height and width for this
	// page.
	GFunctions.decodeAllOptions(GraphOptions, Options);
	ChartType = Options[0];
	Dimension = Options[1];
	// A stored height of 0 means use the base size: with Options[2] = 0 and BaseHeight = 100 the
	// field shows 100, while a stored 250 shows 250.
	if (Options[2].compareTo("0") == 0) {
	    GraphHeight = BaseHeight;
	} else {
	    GraphHeight = Options[2];
	}
	if (Options[3].compareTo("0") == 0) {
	    GraphWidth = BaseWidth;
	} else {
	    GraphWidth = Options[3];
	}

	// The tab buttons are printed before the form; this page passes Base where the interval page
	// passes MaxY.
	StringBuffer page = SetupTabs.doButtons(Reports,numReports,"Base",
	    BaseHeight, BaseWidth);
	out.println(page);

	out.println("<form action=\"" +
	    escapeHtml(res.encodeURL("/" + company + "/servlet/ShowPreviewGraph")) +
	    "\" method=POST>");
	out.println("<input type=hidden name=Company value=\"" + escapeHtml(company) + "\">");
	out.println("<input type=hidden name=Report value=\"" + escapeHtml(reportType) + "\">");
	// Each collected report name is passed on, so the preview servlet receives the same list.
	for (int t = 0; t < numReports; t++) {
	    out.println("<input type=hidden name=ReportName value=\"" + escapeHtml(Reports[t]) + "\">");
	}
	out.println("<font size=6>Graph Type</font><br>");
	out.println("<table><tr><td valign=top>");

	// The input tag is left open across println calls so that checked, when printed, falls inside
	// it; the newlines in between are only whitespace in HTML.
	out.println("<input type=radio name=Type value=\"Bar\"");
	// At most one Type radio is checked, since ChartType is compared exactly with each value; a
	// stored type matching none leaves all six unchecked.
	if (ChartType.compareTo("Bar") == 0) {
	    out.println(" checked ");
	}
	out.println("><font size=2>Bar</font>");
	out.println("<br><img src=\"/images/column.gif\" border=\"0\">");
	out.println("</td><td valign=top>");

	out.println("<input type=radio name=Type value=\"Stackbar\"");
	if (ChartType.compareTo("Stackbar") == 0) {
	    out.println(" checked ");
	}
	out.println("><font size=2>Stacked</font>");
	out.println("<br><img src=\"/images/column.gif\" border=\"0\"><br>");
	out.println("</td><td valign=top>");

	out.println("<input type=radio name=Type value=\"Area\"");
	if (ChartType.compareTo("Area") == 0) {
	    out.println(" checked ");
	}
	out.println("><font size=2>Area</font>");
	out.println("<br><img src=\"/images/area.gif\" border=\"0\">");
	out.println("</td></tr><tr><td valign=top>");

	out.println("<input type=radio name=Type value=\"Line\"");
	if (ChartType.compareTo("Line") == 0) {
	    out.println(" checked ");
	}
	out.println("><font size=2>Line</font>");
	out.println("<br><img src=\"/images/line.gif\" border=\"0\"><br>");
	out.println("</td><td valign=top>");

	out.println("<input type=radio name=Type value=\"Point\"");
	if (ChartType.compareTo("Point") == 0) {
	    out.println(" checked ");
	}
	out.println("><font size=2>Point</font>");
	out.println("<br><img src=\"/images/point.gif\" border=\"0\">");
	out.println("</td><td valign=top>");

	out.println("<input type=radio name=Type value=\"Image\"");
	if (ChartType.compareTo("Image") == 0) {
	    out.println(" checked ");
	}
	out.println("><font size=2>Image</font>");
	out.println("<br><img src=\"/images/image.gif\" border=\"0\"><br><br>");
	out.println("</td></tr></table>");

	out.println("<b><font size=2>Dimension:</font></b><br>" +
	    "<input type=radio name=3D value=\"Yes\"");
	// Dimension follows the same rule: only Yes or No preselects a button.
	if (Dimension.compareTo("Yes") == 0) {
	    out.println(" checked ");
	}
	out.println("><font size=2>3-Dimensional</font>");
	out.println("<input type=radio name=3D value=\"No\"");
	if (Dimension.compareTo("No") == 0) {
	    out.println(" checked ");
	}
	out.println("><font size=2>2-Dimensional</font><br><br>");
	out.println("<table><tr><td>");
	out.println("<b><font size=2>Graph Height:</font></b></td><td>");
	// The resolved height and width are escaped because they may come straight from the BaseHeight
	// and BaseWidth request parameters.
	out.println("<input type=text size=4 name=GraphHeight value=\"" +
	    escapeHtml(GraphHeight) + "\"></td></tr>");
	out.println("<td><b><font size=2>Graph Width:</font></b></td><td>");
	out.println("<input type=text size=4 name=GraphWidth value=\"" +
	    escapeHtml(GraphWidth) + "\"></td></tr></table><br><br>");
	out.println("<a name=Bottom>");
	out.println("<input type=image SRC=/images/preview.jpg border=\"0\"></a>");
	out.println("</form></body></html>");
	out.close();
    }

    /**
     * Uses the same entity escaping as the other servlets; a null input prints as the text null.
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
