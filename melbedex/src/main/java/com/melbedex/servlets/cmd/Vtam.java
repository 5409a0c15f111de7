/*
 * Builds the VTAM command entry page. The host, port, company and access level come from request
 * parameters, and a shared menu is printed first. A user check against the host then decides
 * between an error block and the command form. A port that cannot be parsed skips the user check
 * and goes straight to the error block. The access level decides which commands the select list
 * offers and whether the F Net parameter field appears, and the form carries the context back as
 * hidden fields for DoVtam.
 */
package com.melbedex.servlets.cmd;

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

public class Vtam extends HttpServlet
	implements SingleThreadModel {

    public void doPost (HttpServletRequest req,
        HttpServletResponse res)
    throws ServletException, IOException {

	doGet (req, res);
    }

    public void doGet (HttpServletRequest req,
        HttpServletResponse res)
    throws ServletException, IOException {

	String title = "VTAM Commands";
	String company = null;
	String hostName = null;
	String HostIn = null;
	String PortIn = null;
	String Access = "0";
	// Used only when no HostPort parameter arrives; a HostPort that fails to parse leaves it at
	// 5050, but the error flag then skips the user check.
	short PortToDo = 5050;
	// Slot 0 and slot 1 are the two strings handed to CErrors.formatErrors when gotError ends up
	// true.
	String[] Errors = new String[2];
	boolean gotError = false;
	// set content type and other response header fields first
	res.setContentType("text/html");
	// then write the data of the response
	PrintWriter out = res.getWriter();
	// Only the first value of each known parameter is kept; unknown names are ignored, and a name
	// sent twice still yields its first value.
	Enumeration values = req.getParameterNames();
	while (values.hasMoreElements()) {
	    String name =  (String) values.nextElement();
	    if (name.compareTo("HostName") == 0) {
		hostName = req.getParameterValues(name)[0];
		continue;
	    }
	    if (name.compareTo("Company") == 0) {
		company = req.getParameterValues(name)[0];
		continue;
	    }
	    if (name.compareTo("Host") == 0) {
		HostIn = req.getParameterValues(name)[0];
		continue;
	    }
	    if (name.compareTo("Access") == 0) {
		Access = req.getParameterValues(name)[0];
		continue;
	    }
	    if (name.compareTo("HostPort") == 0) {
		PortIn = req.getParameterValues(name)[0];
		try {
		    // A value outside -32768..32767, such as 70000, throws NumberFormatException just like
		    // non-numeric text, so it too takes the invalid-port path.
		    PortToDo = Short.parseShort(PortIn);
		} catch (NumberFormatException e) {
		    CErrors.invalidPortNumber(Errors);
		    gotError = true;
		}
	    }
	}
	out.println("<HTML><HEAD><TITLE>");
	out.println(title + "</TITLE><BODY>");
	// create the menu
	StringBuffer menu = new StringBuffer(500);
	// The menu is written before the user check, so it appears on the error page as well as above
	// the form.
	Menu.setupCommands(HostIn,hostName,PortIn,"vtamcmd.htm",
	    "Vtam","VTAMCommands",title,Access,company,res,menu);
	out.println(menu);
	menu.setLength(0);
	menu =  null;
	// Get a HttpSession (only 1 session per user)
	HttpSession session = req.getSession(true);
	StringBuffer page = new StringBuffer();
	// The user check runs only when the port parsed, and its return value becomes the error flag,
	// so a true result shows Errors instead of the form.
	if (!gotError) {
	    gotError = CFunctions.gotUserIdNew(HostIn, PortToDo, session,
		Errors, req);
	}
	if (gotError) {
	    page = CErrors.formatErrors(Errors[0], Errors[1]);
	    out.println(page);
	}
	if (!gotError) {

	    out.println("<form action=\"" +
		escapeHtml(res.encodeURL("/" + company + "/servlet/DoVtam")) +
		"\" method=Get>");
	    out.println("<input type=hidden name=Host value=\"" + escapeHtml(HostIn) + "\">");
	    out.println("<input type=hidden name=HostName value=\"" + escapeHtml(hostName) + "\">");
	    out.println("<input type=hidden name=PortName value=\"" + escapeHtml(PortIn) + "\">");
	    out.println("<input type=hidden name=Access value=\"" + escapeHtml(Access) + "\">");
	    out.println("<input type=hidden name=Company value=\"" + escapeHtml(company) + "\">");
	    out.println("<font size=2>You may choose to enter assisted " +
		"commands.  You need only enter the " +
		"nodename (and possible additional " +
		"parameters) to do a D Net, V Net or " +
		"F Net command based on your security priviledges.</font><br><br>");
	    out.println("<table border=0><tr>");
	    out.println("<td valign=top><b><font size=2>VTAM Command:</b></td>");
	    int selectSize = 3;
	    // Levels 1, 2 and 3 get a 3-row list of display commands only. Any other level, including
	    // the default 0, gets 6 rows with the V Net and F Net commands added; for example Access=2
	    // shows three options and Access=4 shows six.
	    int accessNum = Integer.parseInt(Access);
	    if (accessNum != 1 && accessNum !=3 && accessNum != 2) {
		selectSize = 6;
	    }
	    out.println("<td valign=top><SELECT NAME=CmdName size=" + selectSize + ">");
	    out.println("<OPTION> D Net - Display resource");
	    out.println("<OPTION> D Net,Trl - Display resource");
	    out.println("<OPTION> D Net,Trl,Trle - Display resource");
	    if (accessNum != 1 && accessNum !=3 && accessNum != 2) {
		out.println("<OPTION> V Net,Inact - Inactivate resource");
		out.println("<OPTION> V Net,Act - Activate resource");
		out.println("<OPTION> F Net - Modify resource");
	    }
	    out.println("</SELECT></td>");
	    out.println("<td valign=top><font size=2><b>Nodename:</b>" +
		"<input type=text size=10 name=\"Nodename\"></td></tr></table>");
	    // Compared as strings, so only the exact texts 6, 4, 1 and 0 show the F Net parameter
	    // field; a value such as 06 would not.
	    if (Access.compareTo("6") == 0 ||
		Access.compareTo("4") == 0 ||
		Access.compareTo("1") == 0 ||
		Access.compareTo("0") == 0) {
		out.println("<br><font size=2><b>Additional parameters for F Net:" +
			"</b><input type=text size=16 name=\"FNetParms\">");
	    }
	    out.println("<br><br><TABLE BORDER=1 CELLSPACING=0 WIDTH=100%>" +
		"<TR><TD BGCOLOR=black></TD><TR></TABLE>");
	    out.println("<br><font size=2>You may choose to enter commands " +
		"yourself.  You may enter a D Net, V Net or " +
		"F Net command based on your security priviledges.<br>");
	    out.println("<br><font size=2><b>Standalone command:</b>" +
		"<input type=text size=64 name=\"Standalone\">" +
		"1-64 characters<br>");
	    out.println("<br><b>To submit either option:</b>");
	    out.println("<INPUT TYPE=\"submit\" Value=\"Submit\">");
	    out.println("</font></form>");
	}
	out.println("</body></html>");
	out.close();
    }

    /**
     * Replaces the five HTML-special characters with entities so request values can sit inside
     * double-quoted attributes; for example a"b becomes a&quot;b. String.valueOf turns a null
     * argument into the text null, so an absent parameter is written as null rather than throwing.
     */
    static String escapeHtml(String s) {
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
