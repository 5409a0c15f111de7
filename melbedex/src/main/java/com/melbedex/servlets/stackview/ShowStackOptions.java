/*
 * Renders the StackView options form, filled in from the options string that DoStackOptions saves
 * in the session under "2.2.Options". Stored AutoRefresh, RefreshTime and Configure values replace
 * the defaults off, 0 and InUse. The form posts them back to DoStackOptions together with the
 * Company it was opened for. A second form beside it goes to WinClose as the cancel action.
 */
package com.melbedex.servlets.stackview;

import com.melbedex.util.GFunctions;

import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ShowStackOptions extends HttpServlet implements SingleThreadModel {

    public void doPost(HttpServletRequest req, HttpServletResponse res)
	throws java.io.IOException, ServletException {
	doGet(req, res);
    }


    public void doGet(HttpServletRequest req, HttpServletResponse res)
	throws java.io.IOException, ServletException  {
	String title = "StackView Options";
	String autoRefreshToDo = "off";
	String refreshToDo = "0";
	String configureToDo = "InUse";
	String  tmp;
	String BaseOptions;

//	Collect the parameter values
	String company = req.getParameter("Company");


	//Look for settings in cookie
	HttpSession session = req.getSession(true);
	// Reads the session's saved options. Each field is then pulled out by its "name=" prefix, and
	// an empty result keeps the default.
	BaseOptions = GFunctions.getGraphOption("2.2.Options", session, "", false);
	
	if( null != BaseOptions){
	    tmp = GFunctions.decodeGraphCookie("AutoRefresh=",
			 BaseOptions);
	    if(tmp.length() > 0){
		autoRefreshToDo = tmp;
		// RefreshTime is only read when an AutoRefresh value was stored, so an interval stored
		// without it leaves the default 0.
		tmp = GFunctions.decodeGraphCookie("RefreshTime=",
			     BaseOptions);
		if(tmp.length() > 0)
		    refreshToDo = tmp;
	    }
	    tmp = GFunctions.decodeGraphCookie("Configure=",
			 BaseOptions);
	    if(tmp.length() > 0)
		configureToDo = tmp;
	}





	//Tell browser this is text and not gif / jpeg
	res.setContentType("text/html");
	PrintWriter out = res.getWriter();


	out.println("<HTML><HEAD><TITLE>");
	out.println(title);
	out.println("</TITLE>");
	out.println ("<BODY>");

	out.println("<form action=\"" +
		    escapeHtml(res.encodeURL("/"+pathSegment(company)+"/servlet/DoStackOptions"))
		    + "\" method=POST>");

	// The hidden Company field carries the company on to DoStackOptions, which uses it in its
	// return links.
	out.println("<input type=hidden name=Company value=\""+escapeHtml(company)+"\">");
	out.println("<font size=6>Base Options</font><br><br>");
	out.println("<font size=2>StackView will show information for the address spaces associated with TCP/IP "+
		     "that is, TCP/IP, SNALK, FTP server, "+
		     " and so forth, as well as for any address space associated with "+
     		     " a socket attached application.<br><br>");
	out.println("Address spaces may be predefined to the started task "+
		    "for  the host monitor associated with each stack.  "+
		    "The TCPMON=(nameofaddressspace) parameter is set for the host monitor started task in AESTCPIP.JCL(CONF00). "+
		    "Up to eight (8) address spaces can be predefined.<br><br>");
	out.println("You may choose  to see these values by selecting the "+
		    "'predefined address spaces' option.  Alternatively, "+
		    "you may choose to see CPU times for all ports which have "+
		    "active TCP sessions.  To select this option, select the"+
		    " 'ports currently in use' option.</font><br><br>");
	out.println("<font size=2><b>Which ports would you like to monitor?</b><br>");
	out.println("<input type=radio name=Configure value=\"Defined\"");
	// A stored Configure other than "Defined" or "InUse" leaves both radio buttons unchecked.
	if(configureToDo.compareTo("Defined") == 0)
	    out.println("checked");
	out.println(">predefined address spaces<br>");
	out.println("<input type=radio name=Configure value=\"InUse\"");
	if(configureToDo.compareTo("InUse") == 0)
	    out.println("checked");
	out.println(">ports currently in use<br><br>");

	out.println("<b>Set auto refresh parameters.</b><br>");
	// The checkbox has no value attribute, so a checked box submits "on", which matches the "on"
	// test in DoStackOptions.
	out.println("AutoRefresh:<INPUT Type=checkbox name=AutoRefresh ");
	if(autoRefreshToDo.compareTo("on") == 0)
	    out.println("checked");
	out.println("><br>");
	out.println("Refresh Interval (Seconds):");
	out.println("<input type=text size=4 name=Refresh value=");
	out.println("\""+escapeHtml(refreshToDo)+"\"></font><br><br>");


	out.println("<table><tr>");
	// This image input submits the DoStackOptions form. The form closes inside the first cell so
	// the cancel button can open its own form in the next cell.
	out.println("<td valign=top><input name=saveasdefault type=\"image\"");
	out.println(" SRC=/images/saveasdefault.jpg border=\"0\">");
	out.println("</form></td>");

	out.println("<td valign=top><form action=\"" +	escapeHtml(res.encodeURL(
	    "/"+pathSegment(company)+"/servlet/WinClose"))                        + "\" method=get>");
	out.println("<input type=\"image\"");
	out.println(" SRC=/images/cancel.jpg border=\"0\">");
	out.println("</form></td></tr></table>");

        out.println("</body></html>");
	out.close();
    }

    /**
     * Percent-encodes only slashes and backslashes so the company stays a single path segment.
     * Other characters pass unchanged, and null becomes "null".
     */
    private static String pathSegment(String s) {
	return String.valueOf(s).replace("/", "%2F").replace("\\", "%5C");
    }

    /**
     * Entity-escapes every request or session value written into the page, both in text and inside
     * quoted attributes; null becomes "null".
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
