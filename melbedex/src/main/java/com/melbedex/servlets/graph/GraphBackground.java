/*
 * Renders an HTML form where the user picks a chart background: a begin and an end gradient
 * colour, a gradient orientation and whether grid lines are shown. Request parameters supply the
 * report context (company, report type, report names, base size), and the previously chosen graph
 * options are read back from the session string "GraphOptions" through GFunctions.decodeAllOptions
 * so that the current choices appear preselected. The page posts to the company's ShowPreviewGraph
 * servlet and carries the report context forward in hidden fields. Each request runs
 * independently, and all of its state lives in local variables of doGet.
 */
package com.melbedex.servlets.graph;

import com.melbedex.util.GFunctions;
import com.melbedex.util.SetupTabs;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Lets the user pick a solid or gradient chart background, the gradient
 * orientation and whether grid lines are shown.
 */
public class GraphBackground extends HttpServlet implements SingleThreadModel{

	/**
	 * POST and GET produce the same page, so a form posted here and a plain link both end up in
	 * doGet.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException{
			doGet(req, res);		
	}
	
	/**
	 * Builds the whole response in one pass: parse parameters, print the tab buttons, restore the
	 * session options, then print the form. The order matters because the hidden fields and the
	 * preselected swatches depend on values gathered in the earlier steps.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException{
		
		java.lang.String Title = "Change Graph Background"; 
		java.lang.String reportType = null; 
		java.lang.String Company = null;
		// Begin, End, Orientation and Grid are overwritten from the decoded options before they
		// are used, so these empty defaults never reach the page.
		java.lang.String Begin = "";
		java.lang.String End = "";
		java.lang.String Orientation = "";
		java.lang.String Grid = ""; 
		java.lang.String GraphOptions = "";
		// Width and height default to "100" when absent. They stay strings and are passed
		// unchanged to SetupTabs.doButtons.
		java.lang.String BaseHeight = "100";
		java.lang.String BaseWidth = "100";

		// Receives the decoded session options. Only slots 4 to 7 are read here, and
		// decodeAllOptions must not write past index 99.
		java.lang.String[] Options = new String[100];
		// Holds the ReportName values in request order. Its 100 slots cap how many names can be
		// carried forward, because writing index 100 throws and ends the reading loop below.
		java.lang.String[] Reports = new String[100];
		
		java.lang.StringBuffer page;
		
		// Shared counter: first the read index while collecting ReportName values, later the loop
		// index for the hidden ReportName fields.
		int t = 0;
		int numReports = 0;
		// Loop flag for the ReportName reader. It turns true only when reading the next value
		// throws.
		boolean gotIt = false;		
	
	
		// The content type is set before getWriter is called, as the servlet API requires for the
		// type and charset to apply to the writer.
		res.setContentType("text/html");
		PrintWriter out = res.getWriter();
		
		out.println("<HTML><HEAD><TITLE>");
		out.println(Title);
		out.println("</TITLE>");

		out.println("<BODY>");

		page = new java.lang.StringBuffer();
		// Each branch handles a different parameter name and none depends on another, so the order
		// in which the container lists names does not matter. Unknown names are ignored.
		Enumeration values = req.getParameterNames();
		while(values.hasMoreElements()){
			java.lang.String name = (java.lang.String) values.nextElement();
			// compareTo(...)==0 is an exact, case-sensitive match. For single-valued settings only
			// the first submitted value is kept, so BaseHeight=50&BaseHeight=80 yields "50".
			if(name.compareTo("BaseHeight")==0){
				BaseHeight = req.getParameterValues(name)[0];
			}else if(name.compareTo("Company")==0){
				// Company stays null if the parameter is absent. It is later concatenated into the
				// form action and escaped into a hidden field as the text "null".
				Company = req.getParameterValues(name)[0];
			}else if(name.compareTo("BaseWidth")==0){
				BaseWidth = req.getParameterValues(name)[0];
			}else if(name.compareTo("ReportName")==0){
				// Copies values one index at a time until an exception stops the loop. Either the
				// value array runs out or Reports is full. With three values, indices 0, 1 and 2
				// are copied, index 3 throws, and t stays 3.
				gotIt = false;
				t=0;
				while(!gotIt){
					try{
						Reports[t] = req.getParameterValues(name)[t];
						t++;
					}catch(Exception e){
						gotIt = true;
					}
				}
				// t counts only the copies that succeeded, so numReports is the number of names
				// submitted, capped at 100.
				numReports = t;
			}else if(name.compareTo("Report")==0){
				reportType = req.getParameterValues(name)[0];
			}
		}
		
		// Only the first numReports entries of Reports are filled. The width and height go through
		// as the raw strings received, or "100" if they were not sent.
		page = SetupTabs.doButtons(Reports,numReports,"Back",BaseHeight,
						BaseWidth);
		out.println(page);
		
		//restore the options previously stored in the session, if any
		
		HttpSession session = req.getSession(true);
		// getSession(true) creates a session if none exists, so a first visit has no stored
		// options and getValue returns null.
		GraphOptions = (java.lang.String)session.getValue("GraphOptions");
		// Normalising to "" gives decodeAllOptions a non-null string on a first visit.
		if(GraphOptions==null){
			GraphOptions = "";
		}

		// The action path embeds the company name. encodeURL may add the session id to the URL
		// when cookies are not in use, which keeps the stored GraphOptions reachable from the next
		// servlet. The result is escaped because it sits inside a quoted attribute.
		out.println("<form action=\""+escapeHtml(res.encodeURL("/"+Company+"/servlet/ShowPreviewGraph"))+"\" method=POST>");
		// Hidden fields repeat Company, Report and every ReportName, so the target servlet
		// receives the same report context this page was given.
		out.println("<input type=hidden name=Company value=\""+escapeHtml(Company)+"\">");
		out.println("<input type=hidden name=Report value=\""+escapeHtml(reportType)+"\">");
		// Writes exactly numReports fields, one per name read above, in their original order.
		for(t=0;t<numReports;t++){
			out.println("<input type=hidden name=ReportName value=\""+escapeHtml(Reports[t])+"\">");
		}

		
		// Fills Options from the stored option string. Indexes 4 to 7 hold the begin colour, end
		// colour, orientation and grid setting that this page edits.
		GFunctions.decodeAllOptions(GraphOptions,Options);
		Begin=Options[4];
		End=Options[5];
		Orientation=Options[6];
		// Orientation and Grid are dereferenced by compareTo further down, so decodeAllOptions
		// must leave slots 6 and 7 non-null, even for the empty string passed on a first visit.
		Grid=Options[7];

		// The Bottom link jumps to the anchor printed just before the submit image at the end of
		// the form.
		out.println("<font size=6>Background</font><font size=2><A href=#Bottom>Bottom</a></font></br>");
		out.println("<font size=2>You may choose to have a solid or gradient ");
		out.println("background for the chart.  For a solid background, choose ");
		out.println("the same color for both the begin gradient color and ");
		out.println("the end gradient color.</font>");		

		// Two fixed sample applets, one solid and one gradient, illustrate the two background
		// styles. Their parameters are constants and do not reflect the user's stored options.
		out.println("<table width=100><tr><td width=50% align=middle>");
		out.println("<applet code=\"GraphApplet.class\"");
		out.println(" archive=\"/Chart/GraphApplet.jar\" width=175 ");
		out.println("height=150>");
		out.println("<!-- Definition of applet properties -->");
		out.println("<param name=\"showborder\" value=\"yes\">");
		out.println("<param name=\"bordercolor\" value=\"000000\">");
		out.println("<!-- DEFINITION OF CHART PROPERTIES-->");
		out.println("<param name=\"labels\" value=\"1,2,3,4\">");
		// The same colour given twice produces the solid sample, which matches the page text:
		// choosing identical begin and end colours gives a solid background.
		out.println("<param name=\"gradientcolors\" value=\"cccccc,cccccc\">");
		out.println("<param name=\"gradientorientation\" value=\"1\">");
		out.println("<param name=\"title\" value=\"Solid Color\">");
		out.println("<param name=\"titlefont\" value=\"Dialog,14,1\">");
		out.println("<!-- font name, font size and font style -->");
		out.println("<param name=\"titlecolor\" value=\"0000ff\">");
		out.println("<param name=\"3d\" value=\"yes\">");
		out.println("<param name=\"showtooltip\" value=\"yes\">");
		out.println("<param name=\"showgrid\" value=\"yes\">");
		out.println("<param name=\"draggable\" value=\"yes\">");
		out.println("<param name=\"horizontal\" value=\"no\">");
		out.println("<!-- DEFINITION OF LEGEND PROPERTIES--> ");
		out.println("<param name=\"legendFont\" value=\"SansSerif,10,1\">");
		out.println("<param name=\"legendOrientation\" value=\"1\"> <!-- 0 - vertical");
		out.println("<param name=\"legendPosition\" value=\"1\"> <!-- 0 - right");
		out.println("<param name=\"legendbackcolor\" value=\"99ffcc\">"); 
		out.println("<param name=\"legendColor\" value=\"ff0000\">");
		out.println("<!-- DEFINITION OF VALUES FORMAT -->");
		out.println("<param name=\"valueFormat\" value=\"###,###\">");
		out.println("<param name=\"valuestitle\" value=\"ValueLegend\">"); 
		out.println("<param name=\"valuestitlefont\" value=\"SansSerif,10,1\">");
		out.println("<param name=\"valuestitlecolor\" value=\"0000ff\">");
		out.println("<!-- DEFINITION OF TOOLTIP PROPERTIES -->");
		out.println("<param name=\"tooltiplabel\" value=\" \">");
		out.println("<param name=\"tooltipfont\" value=\"Dialog,12,1\">");
		out.println("<param name=\"tooltipcolor\" value=\"ff0000\">");
		out.println("<param name=\"tooltipbackcolor\" value=\"ffffff\">");
		out.println("<!-- DEFINITION OF X AXIS PROPERTIES -->");
		out.println("<param name=\"xaxisfont\" value=\"monospaced,12,1\">");
		out.println("<param name=\"xaxiscolor\" value=\"0000ff\">");
		out.println("<param name=\"xaxis3dcolor\" value=\"ffcc99\">");
		out.println("<!-- DEFINITION OF Y AXIS PROPERTIES -->");
		out.println("<param name=\"yaxisfont\" value=\"SansSerif,12,1\">");
		out.println("<param name=\"yaxiscolor\" value=\"0000ff\">");
		out.println("<param name=\"yaxis3dcolor\" value=\"ffcc99\">");
		out.println("<param name=\"tooltipopaque\" value=\"yes\">");
		out.println("<!-- DEFINITION OF SERIES PROPERTIES -->");
		out.println("<param name=\"serie1\" value=\"bar,Data Series,009900\">");
		out.println("<param name=\"serie1_values\" value=\"2,20,6,9\">");
		out.println("<param name=\"serie1_width\" value=\"15\">");
		out.println("</applet>");
 
		out.println("</td><td width=50% align=middle>");
		out.println("<applet code=\"GraphApplet.class\"");
		out.println(" archive=\"/Chart/GraphApplet.jar\" width=175 ");
		out.println("height=150>");
		out.println("<!-- Definition of applet properties -->");
		out.println("<param name=\"showborder\" value=\"yes\">");
		out.println("<param name=\"bordercolor\" value=\"000000\">");
		out.println("<!-- DEFINITION OF CHART PROPERTIES-->");
		out.println("<param name=\"labels\" value=\"1,2,3,4\">");
		// Two different colours produce the gradient sample. Apart from this value, the title and
		// the series type, this applet's parameters match the first one.
		out.println("<param name=\"gradientcolors\" value=\"e6e6fa,bebebe\">");
		out.println("<param name=\"gradientorientation\" value=\"1\">");
		out.println("<param name=\"title\" value=\"Gradient\">");
		out.println("<param name=\"titlefont\" value=\"Dialog,14,1\">");
		out.println("<!-- font name, font size and font style -->");
		out.println("<param name=\"titlecolor\" value=\"0000ff\">");
		out.println("<param name=\"3d\" value=\"yes\">");
		out.println("<param name=\"showtooltip\" value=\"yes\">");
		out.println("<param name=\"showgrid\" value=\"yes\">");
		out.println("<param name=\"draggable\" value=\"yes\">");
		out.println("<param name=\"horizontal\" value=\"no\">");
		out.println("<!-- DEFINITION OF LEGEND PROPERTIES--> ");
		out.println("<param name=\"legendFont\" value=\"SansSerif,10,1\">");
		out.println("<param name=\"legendOrientation\" value=\"1\"> <!-- 0 - vertical");
		out.println("<param name=\"legendPosition\" value=\"1\"> <!-- 0 - right");
		out.println("<param name=\"legendbackcolor\" value=\"99ffcc\">"); 
		out.println("<param name=\"legendColor\" value=\"ff0000\">");
		out.println("<!-- DEFINITION OF VALUES FORMAT -->");
		out.println("<param name=\"valueFormat\" value=\"###,###\">");
		out.println("<param name=\"valuestitle\" value=\"ValueLegend\">"); 
		out.println("<param name=\"valuestitlefont\" value=\"SansSerif,10,1\">");
		out.println("<param name=\"valuestitlecolor\" value=\"0000ff\">");
		out.println("<!-- DEFINITION OF TOOLTIP PROPERTIES -->");
		out.println("<param name=\"tooltiplabel\" value=\" \">");
		out.println("<param name=\"tooltipfont\" value=\"Dialog,12,1\">");
		out.println("<param name=\"tooltipcolor\" value=\"ff0000\">");
		out.println("<param name=\"tooltipbackcolor\" value=\"ffffff\">");
		out.println("<!-- DEFINITION OF X AXIS PROPERTIES -->");
		out.println("<param name=\"xaxisfont\" value=\"monospaced,12,1\">");
		out.println("<param name=\"xaxiscolor\" value=\"0000ff\">");
		out.println("<param name=\"xaxis3dcolor\" value=\"ffcc99\">");
		out.println("<!-- DEFINITION OF Y AXIS PROPERTIES -->");
		out.println("<param name=\"yaxisfont\" value=\"SansSerif,12,1\">");
		out.println("<param name=\"yaxiscolor\" value=\"0000ff\">");
		out.println("<param name=\"yaxis3dcolor\" value=\"ffcc99\">");
		out.println("<param name=\"tooltipopaque\" value=\"yes\">");
		out.println("<!-- DEFINITION OF SERIES PROPERTIES -->");
		// The gradient sample draws its series as a line, while the solid sample draws bars.
		out.println("<param name=\"serie1\" value=\"line,Data Series,009900\">");
		out.println("<param name=\"serie1_values\" value=\"2,20,6,9\">");
		out.println("<param name=\"serie1_width\" value=\"15\">");
		out.println("</applet>");
		out.println("</td><td width=0%></td></tr></table>");


		//////////////////////////////
		//      BEGIN COLOR         //
		//////////////////////////////
		out.println("<br><br><b><font size=2>Begin Gradient Color:</b></font><br>");
		// The begin-colour palette is a borderless table. Rows are separated by the printed
		// "</TR><TR>" strings: seven rows of 16 swatches and a final row of 10.
		out.println("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\"><TR>");
		// Each call receives the swatch's hex colour, the form field name "BeginGradient" and the
		// currently stored begin colour, and returns markup that is printed straight away.
		page = GFunctions.addColor("FF0000","BeginGradient",Begin);
		out.println(page);
			
		page = GFunctions.addColor("FFFF00","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("00FF00","BeginGradient",Begin);
		out.println(page);
		
		page = GFunctions.addColor("00FFFF","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("0000FF","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("FF00FF","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("FFFFFF","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("E6E6E6","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("D9D9D9","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("CCCCCC","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("BFBFBF","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("B3B3B3","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("A6A6A6","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("999999","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("8C8C8C","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("808080","BeginGradient",Begin);
		out.println(page);

		// Row break, so the next 16 swatches start a new table row.
		out.println("</TR><TR>");

		// Several hex values in this row reappear later in this palette (for example C40026 and
		// FFEB00 here and in the fifth row). The same stored Begin value is passed to every call,
		// so each duplicate receives identical arguments.
		page = GFunctions.addColor("C40026","BeginGradient",Begin);
		out.println(page);
			
		page = GFunctions.addColor("FFEB00","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("008740","BeginGradient",Begin);
		out.println(page);
		
		page = GFunctions.addColor("00A1DC","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("1C0B5A","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("C50067","BeginGradient",Begin);
		out.println(page);


		page = GFunctions.addColor("737373","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("666666","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("595959","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("4D4D4D","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("404040","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("333333","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("262626","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("1A1A1A","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("0D0D0D","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("000000","BeginGradient",Begin);
		out.println(page);

		out.println("</TR><TR>");

		page = GFunctions.addColor("F09A76","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("F6B280","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("FDCA8A","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("FFF09E","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("D1DF9C","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("B3D39B","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("96C79A","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("94CAC7","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("8ECDF0","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("8FA7D1","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("8F92C0","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("8E7FB0","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("A586B3","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("BE8EB5","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("ED9DB9","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("EF9C99","BeginGradient",Begin);
		out.println(page);

		out.println("</TR><TR>");

		page = GFunctions.addColor("E16745","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("ED8F4E","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("F7B357","BeginGradient",Begin);
		out.println(page);
	
		page = GFunctions.addColor("FFEC67","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("B8D26B","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("8CC06C","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("5AAD6D","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("57B1AF","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("4CB5E8","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("5984BD","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("5C6AA6","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("5D4D8D","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("815490","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("A35B92","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("E06897","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("E16871","BeginGradient",Begin);
		out.println(page);


		out.println("</TR><TR>");

		// The fifth row repeats some colours from the second row. Each call still uses the shared
		// field name "BeginGradient".
		page = GFunctions.addColor("C40026","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("DC6000","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("EC9800","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("FFEB00","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("92C000","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("4DA619","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("008740","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("008F93","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("00A0DD","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("0063A4","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("003D84","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("1C0B5A","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("53005D","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("7C0060","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("C50067","BeginGradient",Begin);
		out.println(page);


		page = GFunctions.addColor("C5004C","BeginGradient",Begin);
		out.println(page);

		// Row break before the sixth row of 16 swatches.
		out.println("</TR><TR>");



		page = GFunctions.addColor("800019","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("903F01","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("9A6400","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("AA9D00","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("5F7D00","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("326C11","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("00582A","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("005D60","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("006890","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("00416B","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("002856","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("13053B","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("36003D","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("51003F","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("810043","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("810032","BeginGradient",Begin);
		out.println(page);

		// Row break before the seventh row of 16 swatches.
		out.println("</TR><TR>");

		page = GFunctions.addColor("5B0012","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("672D01","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("6E4700","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("797000","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("445900","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("244D0C","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("003F1E","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("004345","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("004A67","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("002E4D","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("001D3E","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("0D052A","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("27002B","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("3A002D","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("5C0030","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("5C0023","BeginGradient",Begin);
		out.println(page);

		// Row break before the last row, which has only 10 swatches, so it is shorter than the
		// rows above.
		out.println("</TR><TR>");


		page = GFunctions.addColor("C9B49A","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("9C8772","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("736152","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("504139","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("322926","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("C79F6D","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("A67E4E","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("896235","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("6E4A20","BeginGradient",Begin);
		out.println(page);

		page = GFunctions.addColor("56350D","BeginGradient",Begin);
		out.println(page);

		// Closes the begin palette table. The two line breaks separate it from the end palette.
		out.println("</tr> </table><br><br>");

		//////////////////////////////
		//       END COLOR          //
		//////////////////////////////

		out.println("<b><font size=2>End Gradient Color:</b></font><br>");

		// The end palette prints the same swatches in the same order as the begin palette, but
		// uses the field name "EndGradient" and the stored End colour. A colour added to one
		// palette has to be added to the other by hand to keep them identical.
		out.println("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\"><TR>");
		// End comes from option slot 5, so the end palette reflects the stored end colour
		// independently of the begin palette.
		page = GFunctions.addColor("FF0000","EndGradient",End);
		out.println(page);
			
		page = GFunctions.addColor("FFFF00","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("00FF00","EndGradient",End);
		out.println(page);
		
		page = GFunctions.addColor("00FFFF","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("0000FF","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("FF00FF","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("FFFFFF","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("E6E6E6","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("D9D9D9","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("CCCCCC","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("BFBFBF","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("B3B3B3","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("A6A6A6","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("999999","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("8C8C8C","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("808080","EndGradient",End);
		out.println(page);

		out.println("</TR><TR>");

		page = GFunctions.addColor("C40026","EndGradient",End);
		out.println(page);
			
		page = GFunctions.addColor("FFEB00","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("008740","EndGradient",End);
		out.println(page);
		
		page = GFunctions.addColor("00A1DC","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("1C0B5A","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("C50067","EndGradient",End);
		out.println(page);


		page = GFunctions.addColor("737373","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("666666","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("595959","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("4D4D4D","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("404040","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("333333","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("262626","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("1A1A1A","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("0D0D0D","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("000000","EndGradient",End);
		out.println(page);

		out.println("</TR><TR>");

		page = GFunctions.addColor("F09A76","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("F6B280","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("FDCA8A","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("FFF09E","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("D1DF9C","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("B3D39B","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("96C79A","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("94CAC7","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("8ECDF0","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("8FA7D1","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("8F92C0","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("8E7FB0","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("A586B3","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("BE8EB5","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("ED9DB9","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("EF9C99","EndGradient",End);
		out.println(page);

		out.println("</TR><TR>");

		page = GFunctions.addColor("E16745","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("ED8F4E","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("F7B357","EndGradient",End);
		out.println(page);
	
		page = GFunctions.addColor("FFEC67","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("B8D26B","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("8CC06C","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("5AAD6D","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("57B1AF","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("4CB5E8","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("5984BD","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("5C6AA6","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("5D4D8D","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("815490","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("A35B92","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("E06897","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("E16871","EndGradient",End);
		out.println(page);


		out.println("</TR><TR>");

		page = GFunctions.addColor("C40026","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("DC6000","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("EC9800","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("FFEB00","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("92C000","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("4DA619","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("008740","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("008F93","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("00A0DD","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("0063A4","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("003D84","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("1C0B5A","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("53005D","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("7C0060","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("C50067","EndGradient",End);
		out.println(page);


		page = GFunctions.addColor("C5004C","EndGradient",End);
		out.println(page);

		out.println("</TR><TR>");



		page = GFunctions.addColor("800019","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("903F01","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("9A6400","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("AA9D00","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("5F7D00","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("326C11","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("00582A","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("005D60","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("006890","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("00416B","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("002856","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("13053B","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("36003D","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("51003F","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("810043","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("810032","EndGradient",End);
		out.println(page);

		out.println("</TR><TR>");

		page = GFunctions.addColor("5B0012","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("672D01","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("6E4700","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("797000","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("445900","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("244D0C","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("003F1E","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("004345","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("004A67","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("002E4D","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("001D3E","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("0D052A","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("27002B","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("3A002D","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("5C0030","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("5C0023","EndGradient",End);
		out.println(page);

		out.println("</TR><TR>");


		page = GFunctions.addColor("C9B49A","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("9C8772","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("736152","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("504139","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("322926","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("C79F6D","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("A67E4E","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("896235","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("6E4A20","EndGradient",End);
		out.println(page);

		page = GFunctions.addColor("56350D","EndGradient",End);
		out.println(page);

		// Closes the end palette table before the orientation choices.
		out.println("</tr> </table><br><br>");

								

		out.println("<b><font size=2><font size=2>Gradient orientation:</b></font><br>");
		// The four radio buttons share the name Orientation and submit "0" to "3". The submitted
		// value is the stored form of the orientation.
		out.println("<input type=radio name=Orientation value=\"0\"");
		// Only a button whose value equals the stored orientation exactly is marked. Example: a
		// stored "2" checks "Left to right". Any other stored value, including "", leaves all four
		// unchecked.
		if(Orientation.compareTo("0")==0){
			out.println(" checked ");
		}
		out.println("><font size=2>Top to bottom</font><br>");
		out.println("<input type=radio name=Orientation value=\"1\"");
		if(Orientation.compareTo("1")==0){
			out.println(" checked ");
		}
		out.println("><font size=2>Bottom to top</font><br>");
		out.println("<input type=radio name=Orientation value=\"2\"");
		if(Orientation.compareTo("2")==0){
			out.println(" checked ");
		}
		out.println("><font size=2>Left to right</font><br>");
		out.println("<input type=radio name=Orientation value=\"3\"");
		if(Orientation.compareTo("3")==0){
			out.println(" checked ");
		}
		out.println("><font size=2>Right to left</font><br>");

		out.println("<br>");
		// The checkbox has no value attribute, so by the HTML default a ticked box submits
		// Grid=on, and an unticked box sends no Grid parameter at all.
		out.println("<b><font size=2>Grid lines:</b></font><br><input type=checkbox name=Grid");
		// The box is pre-ticked only when the stored grid option is exactly "yes". The match is
		// case-sensitive, so "Yes" or "on" leave it clear.
		if(Grid.compareTo("yes")==0){
			out.println(" checked ");
		}
		out.println("><font size=2>Show grid lines on chart background.</font><br><br>");

		// Target of the Bottom link printed near the top of the page.
		out.println("<a name=Bottom>");
		// An image input submits the form like a submit button. Because it has no name, browsers
		// also send the click position as parameters x and y.
		out.println("<input type=image SRC=/images/preview.jpg border=\"0\"></a>");
		out.println("<A href=#Top>Top</a>");
		out.println("</form></body></html>");

		// Closing the writer ends the response. Nothing can be written to the client after this
		// point.
		out.close();
	}

	//escapes a value for use inside a quoted HTML attribute; null is written as "null"
	private static java.lang.String escapeHtml(java.lang.String value){
		// String.valueOf turns null into the text "null", so a missing Company or Report is still
		// written as a value rather than failing here.
		java.lang.String text = java.lang.String.valueOf(value);
		java.lang.StringBuffer escaped = new java.lang.StringBuffer();
		// Each input character is examined once and its replacement goes straight into the output.
		// The ampersands produced by earlier replacements are therefore never escaped again. For
		// example, a"b<c becomes a&quot;b&lt;c.
		for(int i=0;i<text.length();i++){
			char c = text.charAt(i);
			if(c=='&'){
				escaped.append("&amp;");
			}else if(c=='<'){
				escaped.append("&lt;");
			}else if(c=='>'){
				escaped.append("&gt;");
			}else if(c=='"'){
				escaped.append("&quot;");
			}else if(c=='\''){
				// Single quotes are escaped as well, so the result is also usable inside
				// single-quoted attributes.
				escaped.append("&#39;");
			}else{
				escaped.append(c);
			}
		}
		// Characters other than the five handled above are copied unchanged, so an input without
		// any of them comes back identical.
		return escaped.toString();
	}
}
