/*
 * Renders an HTML form for changing a graph's title, company name and logo option, title and
 * legend fonts, and legend color, posting it to the ShowPreviewGraph servlet under the requesting
 * company's path. doGet reads the report list and base sizes from the request and prints the
 * SetupTabs button row. It then reads the "GraphOptions" string from the session and decodes it
 * into an array whose slots 20 to 29 pre-select each control. addFontName and addFontSize each
 * build one OPTION tag, and escapeHtml makes request and session values safe inside quoted
 * attributes. The session is only read here, never written.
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

/**
 * Keeps no fields, so every request works only on its own locals; SingleThreadModel additionally
 * makes the container send at most one request at a time to an instance.
 */
public class GraphLegend extends HttpServlet implements SingleThreadModel
{

/**
 * Form posts and plain links both end in the same page, since POST is handed straight to doGet
 * with the same request and response.
 */
public void doPost(HttpServletRequest req, HttpServletResponse res)
	 throws ServletException, IOException {
	doGet(req, res);
}

/**
 * Reads BaseHeight, BaseWidth, Company, Report and every ReportName value from the request. It
 * writes the report line from SetupTabs.doButtons, then the options form.
 */
public void doGet(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException
{
	// Used only as the text of the HTML TITLE element.
	String title = "Change Graph Titles";
	String company = null;
	// Reused as a scratch buffer: each helper call replaces it with a fresh fragment that is
	// printed at once.
	StringBuffer page = new StringBuffer();
	// These ten start empty but are all overwritten from Options slots 20 to 29 once the options
	// are decoded.
	String LegendFont = "";
	String LegendFontSize = "";
	String LegendFontType = "";
	String TitleFont = "";
	String TitleFontSize = "";
	String TitleFontType = "";
	String LegendColor = "";
	String Title = "";
	String Company = "";
	String CompanyLogo = "";
	// These stay "100" unless the request supplies BaseHeight or BaseWidth. They go only to
	// SetupTabs.doButtons.
	String BaseHeight = "100";
	String BaseWidth = "100";
	String GraphOptions = "";
	// Stays null when the request has no Report parameter; the hidden Report field then carries
	// the text "null".
	String reportType = null;
	// Options gets its slots 20 to 29 read after decoding; Reports caps how many ReportName values
	// are kept, because writing Reports[100] throws and ends the copy loop.
	String Options[] = new String[100];
	String Reports[] = new String[100];
	int numReports = 0;

	// Use "text/html" content type for the Web page
	res.setContentType("text/html");
	// The content type is set before getWriter, as the servlet API requires for the response's
	// character encoding to be taken from it.
	PrintWriter out = res.getWriter();

	// Build the first part of the page
	out.println("<HTML><HEAD><TITLE>");
	out.println(title);
	out.println("</TITLE>");
	out.println("<BODY>");

	// Pick up the request parameters
	for (Enumeration values = req.getParameterNames(); values.hasMoreElements();)
	{
		// Names are matched exactly and case-sensitively with compareTo; any other parameter,
		// including the Title and font fields this form itself submits, is ignored here. Each
		// branch sets a different variable, so the enumeration order does not matter.
		String name = (String)values.nextElement();
		// For BaseHeight, Company, BaseWidth and Report only the first value is kept if the
		// parameter repeats.
		if (name.compareTo("BaseHeight") == 0)
			BaseHeight = req.getParameterValues(name)[0];
		else if (name.compareTo("Company") == 0)
			company = req.getParameterValues(name)[0];
		else if (name.compareTo("BaseWidth") == 0)
			BaseWidth = req.getParameterValues(name)[0];
		else if (name.compareTo("ReportName") == 0)
		{
			// Copies every ReportName value by indexing until an exception ends the loop. With
			// values a, b, c: t goes 0, 1, 2 storing each, then index 3 throws, gotIt becomes true
			// and t stays 3.
			boolean gotIt = false;
			short t = 0;
			while (!gotIt)
			{
				try {
					// The value array is fetched again on each pass; the catch below also stops
					// the loop if t reaches the end of Reports.
					Reports[t] = req.getParameterValues(name)[t];
					t++;
				} catch (Exception e) { gotIt = true; }
			}
			// Only Reports[0] to Reports[numReports-1] hold values. SetupTabs.doButtons and the hidden
			// ReportName fields below read just that many.
			numReports = t;
		}
		else if (name.compareTo("Report") == 0)
			reportType = req.getParameterValues(name)[0];

	}

	// Runs only after the whole parameter loop, because it needs the final report count and both
	// sizes; its fragment is printed above the form.
	page = SetupTabs.doButtons(Reports,numReports,"Title",BaseHeight,BaseWidth);
	out.println(page);

	// Set up a session for this person.
	// Pick up any changes they made, or create them if new
	HttpSession session = req.getSession(true);
	// Get the options
	GraphOptions = (String)session.getValue("GraphOptions");
	// A session that never stored GraphOptions yields null, which is turned into an empty string
	// before decoding.
	if (GraphOptions == null)
		GraphOptions = "";

	// Send them to the Preview page
	out.println("<form action=\"" + escapeHtml(res.encodeURL("/" + company + "/servlet/ShowPreviewGraph"))
			 + "\" method=POST>");
	// escapeHtml returns null for null, and concatenation writes it as the text "null". The form
	// also gets a visible Company field further down, so this hidden one is the first of two
	// Company values submitted.
	out.println("<input type=hidden name=Company value=\"" + escapeHtml(company) + "\">");
	out.println("<input type=hidden name=Report value=\"" + escapeHtml(reportType) + "\">");
	// Sends each kept report name back as its own hidden field, in the same order, so the preview
	// target receives the same list this page was given.
	for (int t = 0; t < numReports; t++)
		out.println("<input type=hidden name=ReportName value=\"" + escapeHtml(Reports[t]) + "\">");

	// Decode the options
	GFunctions.decodeAllOptions(GraphOptions,Options);
	LegendFont = Options[20];
	LegendFontSize = Options[21];
	LegendFontType = Options[22];
	TitleFont = Options[23];
	TitleFontSize = Options[24];
	TitleFontType = Options[25];
	LegendColor = Options[26];
	Title = Options[27];
	Company = Options[28];
	CompanyLogo = Options[29];

	// Show them the options
	out.println("<font size=6>Titles & Legends</a></font>");
	// Jumps to the anchor placed just before the preview button at the foot of the form.
	out.println("<font size=2><A href=#Bottom>Bottom</a></font><br><br>");
	out.println("<font size=2>");

	out.println("You may replace the title for the report by entering a value in this field.  " +
		"If you leave it blank, the default title will be taken. ");
	out.println("You may also enter a company name or company logo." +
		 "They will be appended to report titles where applicable.  Please see the help for more information.<br><br>");


	// Title
	out.println("<table><tr><td>");
	out.println("<b><font size=2>Title:</b></font>");
	out.println("</td><td>");
        // The stored title is escaped so quotes or angle brackets in it cannot end the value
        // attribute early.
        out.println("<input type=text size=40 name=Title value=\"" + escapeHtml(Title) + "\">");
	out.println("</td></tr><tr><td>");

	  // Company
	out.println("<b><font size=2>Company:</b></font>");
	out.println("</td><td>");
        // Shows Options[28], the stored company, which is separate from the company taken from the
        // request for the form action.
        out.println("<input type=text size=40 name=Company value=\"" + escapeHtml(Company) + "\">");
        out.println("</td></tr></table>");
        out.println("<input type=checkbox name=CompanyLogo");
        // A checkbox without a value attribute is submitted as "on" by browsers, so only a stored
        // "on" re-checks it; any other value, including empty, leaves it clear.
        if (CompanyLogo.compareTo("on") == 0)
        	out.println(" checked ");
        out.println(">Use company logo.<br><br>");

	// Title font specifications
	// Font name
	out.println("<b><font size=2>Title Font:</b></font><br>");
	out.println("<table><tr><td>");
	out.println("<font size=2>Font name:");
	out.println("</td><td>");
	// Lists the five logical font names of java.awt. If the stored name matches none exactly, no
	// option is marked and browsers show the first, Serif.
	out.println("<SELECT NAME=\"TitleFont\" SIZE=\"1\">");
	page = addFontName("Serif",TitleFont);
	out.println(page);
	page = addFontName("SansSerif",TitleFont);
	out.println(page);
	page = addFontName("Monospaced",TitleFont);
	out.println(page);
	page = addFontName("Dialog",TitleFont);
	out.println(page);
	page = addFontName("DialogInput",TitleFont);
	out.println(page);
	out.println("</SELECT></font>");

	// Font size
	out.println("</td></tr><tr><td>");
	out.println("<font size=2>Font size:");
	out.println("</td><td>");
	out.println("<SELECT NAME=\"TitleFontSize\" SIZE=\"1\">");
	// Sizes 4 to 30 are compared as strings, so a stored "12" selects the 12 entry while "12.0" or
	// " 12" would select nothing.
	page = addFontSize("4",TitleFontSize);
	out.println(page);
	page = addFontSize("5",TitleFontSize);
	out.println(page);
	page = addFontSize("6",TitleFontSize);
	out.println(page);
	page = addFontSize("7",TitleFontSize);
	out.println(page);
	page = addFontSize("8",TitleFontSize);
	out.println(page);
	page = addFontSize("9",TitleFontSize);
	out.println(page);
	page = addFontSize("10",TitleFontSize);
	out.println(page);
	page = addFontSize("11",TitleFontSize);
	out.println(page);
	page = addFontSize("12",TitleFontSize);
	out.println(page);
	page = addFontSize("13",TitleFontSize);
	out.println(page);
	page = addFontSize("14",TitleFontSize);
	out.println(page);
	page = addFontSize("15",TitleFontSize);
	out.println(page);
	page = addFontSize("16",TitleFontSize);
	out.println(page);
	page = addFontSize("17",TitleFontSize);
	out.println(page);
	page = addFontSize("18",TitleFontSize);
	out.println(page);
	page = addFontSize("19",TitleFontSize);
	out.println(page);
	page = addFontSize("20",TitleFontSize);
	out.println(page);
	page = addFontSize("21",TitleFontSize);
	out.println(page);
	page = addFontSize("22",TitleFontSize);
	out.println(page);
	page = addFontSize("23",TitleFontSize);
	out.println(page);
	page = addFontSize("24",TitleFontSize);
	out.println(page);
	page = addFontSize("25",TitleFontSize);
	out.println(page);
	page = addFontSize("26",TitleFontSize);
	out.println(page);
	page = addFontSize("27",TitleFontSize);
	out.println(page);
	page = addFontSize("28",TitleFontSize);
	out.println(page);
	page = addFontSize("29",TitleFontSize);
	out.println(page);
	page = addFontSize("30",TitleFontSize);
	out.println(page);

	out.println("</SELECT></font><br>");

	// Font type
	out.println("</td></tr><tr><td>");
	out.println("<font size=2>Font type:");
	out.println("</td><td>");
        // Labels map 0 to plain, 1 to bold, 2 to italic and 3 to both; a stored value outside
        // these leaves all four radios unchecked. The table places two radios per row.
        out.println("<input type=radio name=TitleFontType value=\"0\"");
        if (TitleFontType.compareTo("0") == 0)
        	out.println(" checked ");
        out.println("><font size=2>Plain</font><br>");
        out.println("</td><td>");
        out.println("<input type=radio name=TitleFontType value=\"1\"");
        if (TitleFontType.compareTo("1") == 0)
        	out.println(" checked ");
        out.println("><font size=2>Bold</font><br>");
        out.println("</td></tr><tr><td></td><td>");
        out.println("<input type=radio name=TitleFontType value=\"2\"");
        if (TitleFontType.compareTo("2") == 0)
        	out.println(" checked ");
        out.println("><font size=2>Italic</font><br>");
        out.println("</td><td>");
        out.println("<input type=radio name=TitleFontType value=\"3\"");
        if (TitleFontType.compareTo("3") == 0)
        	out.println(" checked ");
        out.println("><font size=2>Bold and italic</font><br>");
        out.println("</td></tr></table></font>");

        out.println("<br>");

	// Legend font specifications
	// Font name
     	out.println("<b><font size=2>Legend Font:</font></b><br>");
	out.println("<table><tr><td>");
	out.println("<font size=2>Font name:");
	out.println("</td><td>");
	out.println("<SELECT NAME=\"LegendFont\" SIZE=\"1\">");
	page = addFontName("Serif",LegendFont);
	out.println(page);
	page = addFontName("SansSerif",LegendFont);
	out.println(page);
	page = addFontName("Monospaced",LegendFont);
	out.println(page);
	page = addFontName("Dialog",LegendFont);
	out.println(page);
	page = addFontName("DialogInput",LegendFont);
	out.println(page);
	out.println("</SELECT></font>");

	// Font size
	out.println("</td></tr><tr><td>");
	out.println("<font size=2>Font size:");
	out.println("</td><td>");
	out.println("<SELECT NAME=\"LegendFontSize\" SIZE=\"1\">");
	page = addFontSize("4",LegendFontSize);
	out.println(page);
	page = addFontSize("5",LegendFontSize);
	out.println(page);
	page = addFontSize("6",LegendFontSize);
	out.println(page);
	page = addFontSize("7",LegendFontSize);
	out.println(page);
	page = addFontSize("8",LegendFontSize);
	out.println(page);
	page = addFontSize("9",LegendFontSize);
	out.println(page);
	page = addFontSize("10",LegendFontSize);
	out.println(page);
	page = addFontSize("11",LegendFontSize);
	out.println(page);
	page = addFontSize("12",LegendFontSize);
	out.println(page);
	page = addFontSize("13",LegendFontSize);
	out.println(page);
	page = addFontSize("14",LegendFontSize);
	out.println(page);
	page = addFontSize("15",LegendFontSize);
	out.println(page);
	page = addFontSize("16",LegendFontSize);
	out.println(page);
	page = addFontSize("17",LegendFontSize);
	out.println(page);
	page = addFontSize("18",LegendFontSize);
	out.println(page);
	page = addFontSize("19",LegendFontSize);
	out.println(page);
	page = addFontSize("20",LegendFontSize);
	out.println(page);
	page = addFontSize("21",LegendFontSize);
	out.println(page);
	page = addFontSize("22",LegendFontSize);
	out.println(page);
	page = addFontSize("23",LegendFontSize);
	out.println(page);
	page = addFontSize("24",LegendFontSize);
	out.println(page);
	page = addFontSize("25",LegendFontSize);
	out.println(page);
	page = addFontSize("26",LegendFontSize);
	out.println(page);
	page = addFontSize("27",LegendFontSize);
	out.println(page);
	page = addFontSize("28",LegendFontSize);
	out.println(page);
	page = addFontSize("29",LegendFontSize);
	out.println(page);
	page = addFontSize("30",LegendFontSize);
	out.println(page);

	out.println("</SELECT><br></font>");

	// Font type
	out.println("</td></tr><tr><td>");
	out.println("<font size=2>Font type:");
	out.println("</td><td>");
        out.println("<input type=radio name=LegendFontType value=\"0\"");
        if (LegendFontType.compareTo("0") == 0)
        	out.println(" checked ");
        out.println("><font size=2>Plain</font><br>");
        out.println("</td><td>");
        out.println("<input type=radio name=LegendFontType value=\"1\"");
        if (LegendFontType.compareTo("1") == 0)
        	out.println(" checked ");
        out.println("><font size=2>Bold</font><br>");
        out.println("</td></tr><tr><td></td><td>");
        out.println("<input type=radio name=LegendFontType value=\"2\"");
        if (LegendFontType.compareTo("2") == 0)
        	out.println(" checked ");
        out.println("><font size=2>Italic</font><br>");
        out.println("</td><td>");
        out.println("<input type=radio name=LegendFontType value=\"3\"");
        if (LegendFontType.compareTo("3") == 0)
        	out.println(" checked ");
        out.println("><font size=2>Bold and italic</font><br>");
        out.println("</td></tr></table></font>");

        out.println("<br>");

	// Legend color specifications
	out.println("<b><font size=2>Legend Color:</b></font><br>");

	// First Row

	out.println("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\"><TR>");
	page = GFunctions.addColor("FF0000","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("FFFF00","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("00FF00","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("00FFFF","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("0000FF","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("FF00FF","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("FFFFFF","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("E6E6E6","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("D9D9D9","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("CCCCCC","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("BFBFBF","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("B3B3B3","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("A6A6A6","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("999999","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("8C8C8C","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("808080","LegendColor",LegendColor);
	out.println(page);

	// Second Row

	out.println("</TR><TR>");
	page = GFunctions.addColor("C40026","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("FFEB00","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("008740","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("00A1DC","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("1C0B5A","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("C50067","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("737373","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("666666","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("595959","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("4D4D4D","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("404040","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("333333","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("262626","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("1A1A1A","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("0D0D0D","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("000000","LegendColor",LegendColor);
	out.println(page);

	// Third Row

	out.println("</TR><TR>");
	page = GFunctions.addColor("F09A76","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("F6B280","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("FDCA8A","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("FFF09E","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("D1DF9C","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("B3D39B","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("96C79A","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("94CAC7","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("8ECDF0","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("8FA7D1","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("8F92C0","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("8E7FB0","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("A586B3","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("BE8EB5","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("ED9DB9","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("EF9C99","LegendColor",LegendColor);
	out.println(page);

	// Fourth Row

	out.println("</TR><TR>");
	page = GFunctions.addColor("E16745","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("ED8F4E","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("F7B357","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("FFEC67","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("B8D26B","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("8CC06C","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("5AAD6D","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("57B1AF","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("4CB5E8","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("5984BD","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("5C6AA6","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("5D4D8D","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("815490","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("A35B92","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("E06897","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("E16871","LegendColor",LegendColor);
	out.println(page);

	// Fifth Row

	out.println("</TR><TR>");
	page = GFunctions.addColor("C40026","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("DC6000","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("EC9800","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("FFEB00","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("92C000","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("4DA619","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("008740","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("008F93","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("00A0DD","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("0063A4","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("003D84","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("1C0B5A","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("53005D","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("7C0060","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("C50067","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("C5004C","LegendColor",LegendColor);
	out.println(page);

	// Sixth Row

	out.println("</TR><TR>");
	page = GFunctions.addColor("800019","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("903F01","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("9A6400","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("AA9D00","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("5F7D00","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("326C11","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("00582A","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("005D60","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("006890","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("00416B","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("002856","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("13053B","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("36003D","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("51003F","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("810043","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("810032","LegendColor",LegendColor);
	out.println(page);

	// Seventh Row

	out.println("</TR><TR>");
	page = GFunctions.addColor("5B0012","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("672D01","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("6E4700","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("797000","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("445900","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("244D0C","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("003F1E","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("004345","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("004A67","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("002E4D","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("001D3E","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("0D052A","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("27002B","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("3A002D","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("5C0030","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("5C0023","LegendColor",LegendColor);
	out.println(page);

	// Eighth Row

	out.println("</TR><TR>");
	page = GFunctions.addColor("C9B49A","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("9C8772","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("736152","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("504139","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("322926","LegendColor",LegendColor);
	out.println(page);

	// These five calls continue the eighth row without a new TR, giving it ten cells instead of
	// sixteen.
	page = GFunctions.addColor("C79F6D","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("A67E4E","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("896235","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("6E4A20","LegendColor",LegendColor);
	out.println(page);
	page = GFunctions.addColor("56350D","LegendColor",LegendColor);
	out.println(page);


	// Closes the last color row and the table before the preview button.
	out.println("</tr> </table><br><br>");
	// This anchor is the target of the Bottom link printed near the top of the page.
	out.println("<a name=Bottom>");
	// An image input submits the enclosing form when clicked, like a submit button; having no
	// name, it sends its click coordinates as plain x and y.
	out.println("<input type=image SRC=/images/preview.jpg border=\"0\"></a>");
	out.println("<font size=2><A href=#Top>Top</a>");
	out.println("</font></form></body></html>");

	// Closing the writer ends the response, so nothing may be printed after this line.
	out.close();
}

/**
 * Builds one OPTION tag and marks it selected when FontSelected equals fontName exactly;
 * FontSelected must not be null, since compareTo is called on it. The font name is inserted
 * unescaped, and the calls in doGet pass fixed literals. For example,
 * addFontName("Dialog","Dialog") gives an option with " selected " before its value.
 */
public StringBuffer addFontName(String fontName, String FontSelected)
{
	StringBuffer page = new StringBuffer();

	page.append("<OPTION ");
	if (FontSelected.compareTo(fontName) == 0)
		page.append(" selected ");
	page.append(" value=\"" + fontName + "\">" + fontName + "</OPTION>");

	return page;
}

/**
 * Works like addFontName but for size strings: addFontSize("14","14") marks the 14 entry selected,
 * while addFontSize("14","4") does not. SizeSelected must not be null.
 */
public StringBuffer addFontSize(String fontSize, String SizeSelected)
{
	StringBuffer page = new StringBuffer();

	page.append("<OPTION ");
	if (SizeSelected.compareTo(fontSize) == 0)
		page.append(" selected ");
	page.append(" value=\"" + fontSize + "\">" + fontSize + "</OPTION>");

	return page;
}

// Escape a value for use inside a quoted HTML attribute; null stays null
private static String escapeHtml(String value)
{
	// Null stays null so callers can pass absent request parameters without an extra check.
	if (value == null)
		return null;
	// For example, a"b<c becomes a&quot;b&lt;c. Replacing & as well means text typed as &quot;
	// comes back as those six characters, not as a quote.
	StringBuffer escaped = new StringBuffer();
	for (int i = 0; i < value.length(); i++)
	{
		char c = value.charAt(i);
		switch (c)
		{
			case '&': escaped.append("&amp;"); break;
			case '<': escaped.append("&lt;"); break;
			case '>': escaped.append("&gt;"); break;
			case '"': escaped.append("&quot;"); break;
			// Single quotes are escaped too, so the result would also stay inside single-quoted
			// attributes, although this page writes only double-quoted ones.
			case '\'': escaped.append("&#39;"); break;
			default: escaped.append(c);
		}
	}
	// Returns a new String even when nothing needed escaping.
	return escaped.toString();
}

}
