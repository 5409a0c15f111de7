/*
 * Builds a page listing the user IDs defined on a monitor host, in three groups, each shown as a
 * table of checkboxes, and posts the chosen IDs to the DoDeleteUser servlet. Both GET and POST run
 * doGet. It reads the Host, HostPort, HostName and Company parameters, checks the session with
 * CFunctions.gotUserIdNew, then calls GetUserId.getUserIDList once each for subcommands 1, 2 and
 * 3. Any error recorded in the two-slot Errors array replaces the form with a formatted message,
 * but the menu from Menu.setupMaster is printed in both cases. htmlEncode escapes the values
 * echoed into the form action and hidden fields.
 */
package com.melbedex.servlets.master;

import com.melbedex.services.protocol.GetUserId;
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

/*******************************************************************************
*                                                                             *
* This servlet builds a Delete User page listing the defined user IDs for the *
* user to select.  The Delete User form is then posted to call the            *
* Do Delete User servlet.                                                     *
*******************************************************************************/

public class DeleteUser extends HttpServlet implements SingleThreadModel
{
	/**
	 * Delegating to doGet means a GET and a POST of the same parameters produce the same page.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException
	{
		doGet(req, res);
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException
	{
		/*-------------------------------------------------------------*
		 *                     Declare variables												 *
		 *-------------------------------------------------------------*/

		String title = "Delete User IDs";
		// These stay null when the request omits the parameter, and htmlEncode later prints such a
		// null as the text null.
		String company=null, hostToDo=null, portToDo=null, hostName=null;
		// 5050 is used as the monitor port whenever no HostPort parameter arrives.
		short PortIn=5050;
		boolean gotError=false;
		int t;
		StringBuffer page = new StringBuffer();
		StringBuffer errorMsg = new StringBuffer();

		// Slot 0 holds a short error title and slot 1 the detail text; both are handed to
		// CErrors.formatErrors when gotError is set.
		String Errors[] = new String[2];

		/*-------------------------------------------------------------*
		 *                Get the variables from forms							 *
		 *-------------------------------------------------------------*/

		Enumeration values = req.getParameterNames();

		// Names are matched exactly and case-sensitively, unknown names are ignored, and only the
		// first value of each parameter is kept.
		while (values.hasMoreElements())
		{
			String name = (String) values.nextElement();

			if ( name.compareTo("HostName") == 0 )
			{
				hostName = (req.getParameterValues(name))[0];
			}
			else
			if ( name.compareTo("Company") == 0 )
			{
				company = (req.getParameterValues(name))[0];
			}
 			else
			if ( name.compareTo("Host")== 0 )
			{
				hostToDo = (req.getParameterValues(name))[0];
			}
			else
			if ( name.compareTo("HostPort") == 0 )
			{
				portToDo = (req.getParameterValues(name))[0];

				try
				{
					// A value outside the short range, such as 70000, also throws
					// NumberFormatException, so it is reported as an invalid port.
					PortIn = Short.parseShort(portToDo);
				}
				catch (NumberFormatException e)
				{
					CErrors.invalidPortNumber(Errors);
					gotError = true;
				}
			}
		}

		res.setContentType("text/html");
		PrintWriter out = res.getWriter();

		HttpSession session = req.getSession(true);

		// The session check is skipped after a port error, so the port message in Errors is not
		// overwritten.
		if(!gotError)
		{
			// The boolean result becomes gotError, so a true result skips all three list requests
			// below.
			gotError = CFunctions.gotUserIdNew(hostToDo, PortIn, session, Errors, req);
 		}

		if(!gotError)
		{
 			/*-------------------------------------------------------------*
			 *              Get the userids and passwords						 *
			 *-------------------------------------------------------------*/

		 	int Master=0;
			short Subcommand = 1;
			// getUserIDList fills these arrays and returns a count, and only that many leading
			// entries are read; the password array is filled but not shown on this page.
			String MUserIDs[] = new String[2000];
			String MPasswords[] = new String[2000];

			// Subcommand 1 fills the group captioned Master, 2 the Performance group and 3 the
			// Operations group.
			Master = GetUserId.getUserIDList(hostToDo, PortIn, Subcommand, MUserIDs,MPasswords);

			t=0;

			// The table opening and closing tags are written only for a group with entries, so an
			// empty group leaves no empty table, although the cell separator after it is still
			// written.
			if (Master > 0)
			{
				page.append("<table border=2>");
				page.append("<caption><b>Master</b></caption>");
				page.append("<th><font size=2>Select</th>");
				page.append("<th><font size=2>Name</th>");
			}
			for (; t < Master; t++)
			{
				page.append("<tr>");
				// Every checked box is submitted under the group's own field name (MasterUserIDs,
				// PMUserIDs or OMUserIDs), which lets the receiving servlet tell the three groups
				// apart.
				page.append("<td><input type=checkbox name=MasterUserIDs  value="
										+ MUserIDs[t] + "></td>");
				page.append("<td><font size=2>" + MUserIDs[t] + "</td>");
				page.append("</tr>");
			}
		 	if (Master > 0)
			{
				page.append("</table>");
			}

			// This closes the current column and opens the next one; the first cell is opened by
			// the table printed with the form, and the closing tags after the third group end that
			// row, so page only forms valid markup when printed inside that table.
			page.append("</td><td valign=top width=100>");
			int PM=0;
			Subcommand = 2;
			String PUserIDs[] = new String[2000];
			String PPasswords[] = new String[2000];

			PM = GetUserId.getUserIDList(hostToDo, PortIn, Subcommand, PUserIDs,PPasswords);
			t=0;

			if (PM > 0)
			{
				page.append("<table border=2>");
				page.append("<caption><b>Performance</b></caption>");
				page.append("<th><font size=2>Select</th>");
				page.append("<th><font size=2>Name</th>");
			}
		 	for (; t < PM; t++)
			{
				page.append("<tr>");
				page.append("<td><input type=checkbox name=PMUserIDs  value="
									+ PUserIDs[t] + "></td>");
				page.append("<td><font size=2>" + PUserIDs[t] +"</td>");
				page.append("</tr>");
	 		}

			if (PM > 0)
			{
				page.append("</table>");
			}

			page.append("</td><td valign=top width=100>");

			int OM=0;

			Subcommand = 3;
			String OUserIDs[] = new String[2000];
			String OPasswords[] = new String[2000];


			OM = GetUserId.getUserIDList(hostToDo, PortIn, Subcommand, OUserIDs,OPasswords);
			t=0;

			if (OM > 0)
			{
				page.append("<table border=2>");
				page.append("<caption><b>Operations</b></caption>");
				page.append("<th><font size=2>Select</th>");
				page.append("<th><font size=2>Name</th>");
			}

			for (; t < OM; t++)
			{
				page.append("<tr>");
				page.append("<td><input type=checkbox name=OMUserIDs  value="
									+OUserIDs[t]+  "></td>");
				page.append("<td><font size=2>" + OUserIDs[t] + "</td>");
				page.append("</tr>");
			}

			if (OM > 0)
			{
				page.append("</table>");
			}
			page.append("</td></tr>");
 			// Only when all three counts are zero is this an error; counts of 0, 3 and 0 still
 			// show the form, with just the Performance table.
 			if ((Master + PM + OM) == 0)
			{
				CErrors.noUseridPassword(Errors);
				gotError=true;
			}
		}

		/*-------------------------------------------------------------*
		 *                Build the outgoing HTML page				        *
		 *-------------------------------------------------------------*/

		out.println("<HTML><HEAD><TITLE>");
		out.println(title);
		out.println("</TITLE></HEAD><BODY>");

 		StringBuffer menu = new StringBuffer(500);

		Menu.setupMaster(hostToDo, hostName, portToDo,
											"DeleteUser.htm", "DeleteUser", "DeleteUser", title, company,
											 res,menu);
		out.println(menu);
 		menu.setLength(0);
		menu = null;

		if (gotError)
		{
			// Any tables built before the error are discarded here, because page is replaced by
			// the formatted error text.
			page = CErrors.formatErrors(Errors[0], Errors[1]);
			out.println("</br>" + page);
		}

		if (! gotError)
		{
			// The action is /<company>/servlet/DoDeleteUser, passed through encodeURL and then
			// HTML-encoded because it sits inside a quoted attribute.
			out.println("<center><form action=\""
			+ htmlEncode(res.encodeURL("/" + company + "/servlet/DoDeleteUser"))
								+ "\" method=POST>");
		  // These hidden fields carry the host, port, host name and company forward, so the delete
		  // request reaches the same monitor and can rebuild the same menu.
		  out.println("<INPUT TYPE=Hidden " + "Name=Host VALUE=\"" + htmlEncode(hostToDo) + "\">");
		 	out.println("<INPUT TYPE=Hidden " + "Name=HostPort VALUE=\"" + htmlEncode(portToDo) + "\">");
		  out.println("<INPUT TYPE=Hidden " + "Name=HostName VALUE=\"" + htmlEncode(hostName) + "\">");
		  out.println("<INPUT TYPE=Hidden " + "Name=Company VALUE=\"" + htmlEncode(company) + "\">");
 			out.println("<table><tr><td valign=top width=100>");
  		out.println("<INPUT TYPE=\"submit\" Value=\"Delete User(s)\"><br>");
			out.println("<b> Select one or more user IDs to delete </b></td>");
			out.println("<td width=100>" + page
					+ "</td></tr></table></form></center>");
		}
 		out.println("</BODY></HTML>");
		out.close();
	}

	/**
	 * Replaces the five HTML-special characters with entity references, for example a"b&c becomes
	 * a&quot;b&amp;c, and leaves every other character as it is.
	 */
	private static String htmlEncode(String s)
	{
		String in = String.valueOf(s);
		StringBuffer sb = new StringBuffer(in.length());
		for (int i = 0; i < in.length(); i++)
		{
			char c = in.charAt(i);
			switch (c)
			{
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
