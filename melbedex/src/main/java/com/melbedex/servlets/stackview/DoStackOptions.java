/*
 * Saves the StackView options posted from the ShowStackOptions form into the session and reports
 * what was set, or shows an error page when the refresh interval is bad. The AutoRefresh, Refresh,
 * Configure and Company parameters are read first. Refresh is forced to 0 when auto refresh is off
 * and range-checked when it is on. The result is stored as a percent-delimited string under
 * "2.2.Options", the key ShowStackOptions reads back. Both outcomes end with links back to the
 * options form and to WinReload.
 */
package com.melbedex.servlets.stackview;

import com.melbedex.util.CErrors;
import com.melbedex.util.GFunctions;

import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DoStackOptions extends HttpServlet implements SingleThreadModel {

    public void doPost(HttpServletRequest req, HttpServletResponse res)
	throws java.io.IOException, ServletException {

	String title = "Set StackView Options";

	//The settings to be saved to user
	String AutoRefresh = "off";
	String Refresh = "0";
	String Configure = "";
	String company = null;

	//Values used for error processing
	StringBuffer newPage;
	boolean      gotError = false;
	String errHeader = "";
	String errText = "";


	//Tell browser this is text and not gif / jpeg but the end result
	res.setContentType("text/html");
	PrintWriter out = res.getWriter();

	out.println("<HTML><HEAD><TITLE>");
	out.println(title + "</TITLE><BODY>");

	Enumeration values = req.getParameterNames ();


/* Extract the parameters sent from the browser. */
	while (values.hasMoreElements ()) {
	    // Only the first value of each recognized name is used; other names, such as the image
	    // button's coordinates, are ignored.
	    String name = ((String) values.nextElement()) ;
	    if(name.compareTo("AutoRefresh") == 0)
		AutoRefresh = req.getParameterValues(name)[0];
	    else
		if(name.compareTo("Company") == 0)
		    company = req.getParameterValues(name)[0];
		else
		    if(name.compareTo("Refresh") == 0)
			Refresh = req.getParameterValues(name)[0];
		    else
			if(name.compareTo("Configure") == 0)
			    Configure = req.getParameterValues(name)[0];
	}


/* Make any changes necessary to the firm settings. */
	if(AutoRefresh.compareTo("off") == 0)
	    Refresh = "0";
	// An AutoRefresh value other than "on" or "off" skips both branches, so Refresh is saved
	// unchecked.
	if(AutoRefresh.compareTo("on") == 0){
	    int RefreshInt = 0;
	    try{
		RefreshInt = Integer.parseInt(Refresh);
		// Rewriting from the parsed int normalizes the text, so "060" becomes "60". A parse
		// failure leaves RefreshInt at 0, which the range check then rejects.
		Refresh = String.valueOf(RefreshInt);
	    } catch (NumberFormatException e){
	    }

	    // Accepts 30 through 400 inclusive, so 29 or 401 give the error.
	    if( (RefreshInt < 30) | (RefreshInt > 400)){
		gotError = true;
		errHeader = "Invalid refresh interval";
		errText = "The refresh interval must be set " +
		     " to be a numeric value between 30 and 400 seconds.";
	    }
	}

	//Build the options string to be saved with the session
	HttpSession session = req.getSession(true);
	// Produces, for example, "AutoRefresh=on%RefreshTime=60%Configure=InUse%".
	String saveoptions =    "AutoRefresh="+AutoRefresh  +"%"  +
	    "RefreshTime="+ Refresh       +"%"   +
	    "Configure="  + Configure  + "%";

	newPage = new StringBuffer();
	if(gotError != true){
	    GFunctions.saveGraphOption("2.2.Options", session, false, saveoptions, newPage );


	    out.println("<font size=6> StackView Options Set </font><br><br>");
	    out.println("<font size=2><b>CPU time for address spaces: " + escapeHtml(Configure) + "<br>");
	    out.println("AutoRefresh: " + escapeHtml(AutoRefresh) + "<br>");
	    out.println("Refresh: " + escapeHtml(Refresh) + "<br></b>");
	    out.println("<br>The new parameters will take effect the next ");
	    out.println("time the page is shown.</font>");
	}else  { // Error message screen had errors processing request
	    newPage = CErrors.formatErrors(errHeader, errText, "300");
	    out.println(newPage);
	}


	// Company goes into this query unencoded and becomes "null" when absent; escapeHtml only
	// protects the surrounding attribute.
	out.println("<br><br><center><a href=\"" + escapeHtml(res.encodeURL
			("ShowStackOptions?" +
			 "Company=" + company)) +
			"\"><b>Redo Base Options</b></a><br><br>");
	// Here Company is URL-encoded as the first path segment of the WinReload address.
	out.println("<form action=\"" +
		    escapeHtml(res.encodeURL("/"+java.net.URLEncoder.encode(String.valueOf(company), "UTF-8")+"/servlet/WinReload"))
		    + "\" method=get>");
	out.println("<INPUT TYPE=\"submit\" Value=\"Done\"></form></center>");
	out.println("</body></html>");

	out.close();

    }


    /** Handle GET requests the same way as POST requests. */

    public void doGet(HttpServletRequest req, HttpServletResponse res)
	throws java.io.IOException, ServletException {
	doPost(req, res);
    }

    /**
     * Replaces the five HTML-special characters with entities so request values can be written
     * into text and quoted attributes; null becomes "null".
     */
    private static String escapeHtml(String s) {
	String v = String.valueOf(s);
	StringBuffer sb = new StringBuffer(v.length());
	for (int i = 0; i < v.length(); i++) {
	    char c = v.charAt(i);
	    switch (c) {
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



}
