/*
 * Renders an entry form for adding either a host or a resource, chosen by the ReportType
 * parameter. doPost hands off to doGet, which reads the connection parameters and writes the page
 * header and master menu. It then checks the user id through CFunctions.gotUserIdNew before
 * writing any form fields. The form posts to AddHost or AddResource under the company path and
 * carries Host, HostPort, HostName and Company as hidden fields, so the target servlet reaches the
 * same master. The title, form action and hidden values pass through htmlEncode.
 */
package com.melbedex.servlets.master;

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

/**
 * 
 * Implements the Add host or resource menu.
 * 
 * 
 */

public class AddMenu extends HttpServlet implements SingleThreadModel {

	/**
	 * Method handles post or get of servlet.
	 * 
	 * @param req
	 *            Client's servlet request
	 * @param res
	 *            Client's servlet response
	 */

	public void doPost(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {

		// Both HTTP methods produce the same page.
		doGet(req, res);
	}

	/**
	 * Method handles post or get of servlet.
	 * 
	 * @param req
	 *            Client's servlet request
	 * @param res
	 *            Client's servlet response
	 */

	public void doGet(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {

		int k = 0;

		String hostToDo = null;
		String hostName = null;
		String portToDo = null;
        String company = null;
		// Default master port when HostPort is absent; if HostPort is present but not a valid
		// short, an error is recorded and the form is replaced by that error.
		short portIn = 5050;
		// ReportType is appended later, giving "Add Host" or "Add Resource"; with no ReportType
		// the title stays "Add ".
		String title = "Add ";
		String reportToDo = "";

		String[] errors = new String[2];
		boolean gotError = false;

		// Get input parameters.
		Enumeration values = req.getParameterNames();
		// Parameter order does not matter, only the first value of each named parameter is used,
		// and unrecognised names are ignored.
		while (values.hasMoreElements()) {
			String name = (String) values.nextElement();
			if (name.compareTo("Host") == 0) {
				hostToDo = req.getParameterValues(name)[0];
				continue;
			}
            if (name.compareTo("Company") == 0) {
                company = req.getParameterValues(name)[0];
                continue;
            }
			if (name.compareTo("HostPort") == 0) {
				portToDo = req.getParameterValues(name)[0];
				try {
					// Short.parseShort rejects non-numeric text and values above 32767; for
					// example "40000" leads to the invalid port error.
					portIn = Short.parseShort(portToDo);
				} catch (NumberFormatException e) {
					CErrors.invalidPortNumber(errors);
					gotError = true;
				}
				continue;
			}
			if (name.compareTo("ReportType") == 0) {
				reportToDo = req.getParameterValues(name)[0];
				continue;
			}
			if (name.compareTo("HostName") == 0) {
				hostName = req.getParameterValues(name)[0];
			}
		}
		// Set title of page
		title = title + reportToDo;

		// Set the title and header for page.
		res.setContentType("text/html");
		PrintWriter out = res.getWriter();
                               
		out.println("<HTML><HEAD><TITLE>");
		out.println(htmlEncode(title));
		out.println("</TITLE></HEAD><BODY>");


		// Main menu will be displayed on page.
		StringBuffer menu = new StringBuffer(500);

		// Exact, case-sensitive match; a ReportType other than "Resource" or "Host" writes neither
		// the menu nor an opening form tag.
		if (reportToDo.compareTo("Resource") == 0) {
            Menu.setupMaster(hostToDo, hostName, portToDo,
                                "AddResource.htm", "SelectMaster", "Master",
                                title, company, res, menu);

			out.println(menu);

			// Company is concatenated into the path as given, so a company value c yields
			// "/c/servlet/AddResource". encodeURL may add session information before the result is
			// HTML-escaped for the attribute.
			out.println("<form action=\""
					+ htmlEncode(res.encodeURL("/" + company + "/servlet/AddResource"))
					+ "\" method=POST>");

		}
		if (reportToDo.compareTo("Host") == 0) {

            Menu.setupMaster(hostToDo, hostName, portToDo,
                                "AddHost.htm", "SelectMaster", "Master",
                                title, company, res, menu);
			out.println(menu);
			out.println("<form action=\""
					+ htmlEncode(res.encodeURL("/" + company + "/servlet/AddHost"))
					+ "\" method=POST>");
		}
		// The menu has already been printed, so its buffer is emptied and released.
		menu.setLength(0);
		menu = null;

		// Get session information
		HttpSession session = req.getSession(true);

		// "page" will store the contents of page
		StringBuffer page = new StringBuffer();

		// Check if application user id was entered or exists.
		if (!gotError)
			gotError = CFunctions.gotUserIdNew(hostToDo, portIn, session,
					errors, req);

		// If an error occurred, display error.
		if (gotError) {

			// errors holds the title and text from the first check that failed, either the port
			// parse or the user id check; the entry panels are then skipped.
			page = CErrors.formatErrors(errors[0], errors[1]);
			out.println(page);
		}

		// Create Entry panels

		if (!gotError) {

			// Echoes the connection details so the submitting servlet receives them. An absent
			// parameter is null here and is rendered as the text "null" by htmlEncode.
			out.println("<INPUT TYPE=Hidden Name=Host VALUE=\"" + htmlEncode(hostToDo) + "\">");
			out.println("<INPUT TYPE=Hidden Name=HostPort VALUE=\"" + htmlEncode(portToDo)
					+ "\">");
			out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\"" + htmlEncode(hostName)
					+ "\">");
            out.println("<INPUT TYPE=Hidden Name=Company VALUE=\"" + htmlEncode(company)
                    + "\">");

			out.println("</center><br><br><table><tr>");
			out.println("<td width=75><font size=2>Name:</td>");
			// A field size of 16 matches AddHost, which rejects trimmed names shorter than 1 or
			// longer than 16 characters.
			out.println("<td width=20><input type=text " + "size=16 "
					+ "name=Name></td>");
			out.println("<td width=175><font size=2>Unique to "
					+ "this product</font></td></tr>");

			out.println("<tr><td width=75><font size=2>Address:</td>");
			out.println("<td width=20><input type=text " + "size=16 "
					+ "name=Address></td>");
			// AddHost splits this value into four dotted fields and rejects any field above 255.
			out.println("<td><font size=2>n.n.n.n</font></td></tr>");

			// Only hosts take a port, prefilled with the same 5050 used as the default master
			// port.
			if (reportToDo.compareTo("Host") == 0) {
				out.println("<tr><td width=75><font size=2>Port:</td>");
				out
						.println("<td width=20><input type=text "
								+ "size=5 name=Port value=5050></td>");
				out.println("<td><font size=2>Corresponds to host "
						+ "monitor installation</font></td></tr>");
			}

			// Resource-only fields are a monitor frequency prefilled with 60 seconds and four
			// packet-size selectors whose defaults step through 256, 512, 1024 and 2048 for
			// Packet1 to Packet4.
			if (reportToDo.compareTo("Resource") == 0) {
				out.println("<tr><td width=75><font size=2>Frequency:</td>");
				out.println("<td width=20><input type=text "
						+ "size=5 name=Frequency value=60></td>");
				out.println("<td><font size=2>Monitor interval in "
						+ "seconds (1-3600)</font></td></tr>");

				out.println("<tr><td width=75><font size=2>Packet 1:</td>");
				out.println("<td width=20><SELECT NAME=Packet1>");
				out.println("<OPTION selected> 256");
				out.println("<OPTION> 512");
				out.println("<OPTION>1024");
				out.println("<OPTION>2048");
				out.println("</SELECT></td>");
				out.println("<td><font size=2>Packet size to send "
						+ "for 1st test</font></td></tr>");

				out.println("<tr><td width=75><font size=2>Packet 2:</td>");
				out.println("<td width=20><SELECT NAME=Packet2>");
				out.println("<OPTION> 256");
				out.println("<OPTION selected> 512");
				out.println("<OPTION>1024");
				out.println("<OPTION>2048");
				out.println("</SELECT></td>");
				out.println("<td><font size=2>Packet size to send "
						+ "for 2nd test</font></td></tr>");

				out.println("<tr><td width=75><font size=2>Packet 3:</td>");
				out.println("<td width=20><SELECT NAME=Packet3>");
				out.println("<OPTION> 256");
				out.println("<OPTION> 512");
				out.println("<OPTION selected>1024");
				out.println("<OPTION>2048");
				out.println("</SELECT></td>");
				out.println("<td><font size=2>Packet size to send "
						+ "for 3rd test</font></td></tr>");

				out.println("<tr><td width=75><font size=2>Packet 4:</td>");
				out.println("<td width=20><SELECT NAME=Packet4>");
				out.println("<OPTION> 256");
				out.println("<OPTION> 512");
				out.println("<OPTION>1024");
				out.println("<OPTION selected>2048");
				out.println("</SELECT></td>");
				out.println("<td><font size=2>Packet size to send "
						+ "for 4th test</font></td></tr>");

			}

			out.println("</table><br>");

			out.println("<INPUT TYPE=\"submit\" "
					+ "Value=\"Submit\"><br></form>");

		}

		// The document is closed whether or not an error was shown.
		out.println("</BODY></HTML>");
		out.close();
	}

	/**
	 * Escapes the five HTML-significant characters so a value can sit in element text or in a
	 * single- or double-quoted attribute. For example, a&"b becomes a&amp;&quot;b, and null
	 * becomes "null" through String.valueOf.
	 */
	private static String htmlEncode(String s) {
		String v = String.valueOf(s);
		// The input length is only a starting capacity; the buffer grows as the entities lengthen
		// the output.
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
