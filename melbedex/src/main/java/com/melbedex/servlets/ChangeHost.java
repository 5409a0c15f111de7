/*
 * Shows the hosts known to the current host so the user can pick a new primary host. doGet copies
 * known parameters into locals, creates or reuses the session, and lets CFunctions.gotUserIdNew
 * decide whether the request may go on. It then fetches the host list and builds one radio-button
 * row per host. It prints the main menu, then a form whose submit opens a window on wait.jsp with
 * the request's parameters; on an error it prints the formatted messages instead. doPost hands
 * over to doGet.
 */
package com.melbedex.servlets;

import com.melbedex.services.protocol.GetHosts;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.MenuHome;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
* Change the host the user is using.
*/
public class ChangeHost extends HttpServlet implements SingleThreadModel {

	/**
	* This method forwards the Post method to the doGet method.
	*
	* @param req  HTTP request object
	* @param res  HTTP response object
	* @return none
	* @exception ServletException if servlet error occurs
	* @exception IOException if I/O error occurs
	*/
  	public void doPost(HttpServletRequest req, HttpServletResponse res)throws ServletException, IOException

  	{
  		doGet(req, res);
  	}

	/**
	* This method processes the Get method from the browser.
	*
	* @param req  HTTP request object
	* @param res  HTTP response object
	* @return none
	* @exception ServletException if servlet error occurs
	* @exception IOException if I/O error occurs
	*/
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

		MenuHome myMenu = new MenuHome();
		StringBuffer page;
		// HowMany stays 0 if the user check fails, since the host list is then never fetched.
		int HowMany = 0;

		String title = "Change Host";

		String hostToDo = null;
		String reportType = null;
		String menuType = null;
        String company = null;
        String alertName = null;

		String hostName = null;
		String portToDo = null;

		String servletToDo = null;
		String servletNameToDo = null;
		String access = "0";
		// 5050 is used when HostPort is absent or does not parse; portToDo still keeps the raw
		// text for the menu and the query.
		short PortIn = 5050;

		boolean gotError = false;
		// Passed to gotUserIdNew and later read back as the two arguments of formatErrors.
		String[] errors = new String[2];

		Enumeration values = req.getParameterNames();

        // Names are matched exactly and case-sensitively, and only the first value of each
        // parameter is kept.
        while(values.hasMoreElements()) {
            String name = (String)values.nextElement();

            if (name.compareTo("HostName")==0){
                hostName = req.getParameterValues(name)[0];
			                }else if(name.compareTo("Access")==0){
                access = req.getParameterValues(name)[0];
						}else if(name.compareTo("Company")==0){
				company = req.getParameterValues(name)[0];
			}else if(name.compareTo("AlertName")==0){
                alertName = req.getParameterValues(name)[0];
            }else if(name.compareTo("ReportType")==0){
                reportType = req.getParameterValues(name)[0];
            }else if(name.compareTo("MenuType")==0){
                menuType = req.getParameterValues(name)[0];
            }else if(name.compareTo("Host")==0){
                hostToDo = req.getParameterValues(name)[0];
            }else if(name.compareTo("Servlet")==0){
                servletToDo = req.getParameterValues(name)[0];
            }else if(name.compareTo("ServletName")==0){
                servletNameToDo = req.getParameterValues(name)[0];
            }else if(name.compareTo("HostPort")==0){
                portToDo = req.getParameterValues(name)[0];
                try {
                    // For example, "70000" is out of short range, so it throws; "Invalid number"
                    // goes to standard error and PortIn stays 5050.
                    PortIn = Short.parseShort(portToDo);
                }catch(NumberFormatException e) {
                    System.err.println("Invalid number");
                }
            }
        }

		// The argument true creates a session if none exists, so the user check always has one to
		// work with.
		HttpSession session = req.getSession(true);

        if (! gotError) {
        	// A true result counts as an error, and errors then holds the text shown in the error
        	// branch.
        	gotError = CFunctions.gotUserIdNew(hostToDo, PortIn, session, errors, req);
		}

        HowMany = 0;
        page = new StringBuffer();

		if (! gotError) {
			int r = 0;
			String[] Addresses = new String[2000];
			String[] Names = new String[2000];
			short[] Ports = new short[2000];

			// The list is fetched from the current host at PortIn into parallel arrays of 2000
			// slots, and the returned count is used as the number of filled rows.
			HowMany = GetHosts.getHostList(hostToDo, PortIn, Addresses, Names, Ports);

			for (r = 0; r < HowMany; r++){
				page.append("<tr>");
				// The radio value is the host's name, which ActiveHost later matches against its
				// own host list ignoring case.
				page.append("<td><input type=radio name=NewHost value=\"" + escapeHtml(Names[r]) + "\"");
				if (Addresses[r].compareToIgnoreCase(hostToDo) == 0 && Ports[r] == PortIn) {
					page.append(" checked");
				}
				page.append("></td>");
				page.append("<td><small>" + escapeHtml(Names[r]) + "</small></td>");
				page.append("<td><small>" + escapeHtml(Addresses[r]) + "</small></td>");
				page.append("<td><small>" + Ports[r] + "</small></td>");
				page.append("</tr>");
			}
			// An empty list sets the error, so the page shows the no-hosts text followed by the
			// formatErrors output instead of the form.
			if (HowMany == 0) {
                page.append("No hosts to select");
                gotError = true;
			}
        }

        res.setContentType("text/html");
        PrintWriter out = res.getWriter();

        out.println("<HTML><HEAD><TITLE>");
        out.println(title);
        out.println("</TITLE></HEAD><BODY>");

		StringBuffer menu = new StringBuffer(500);
		// The menu is built into its own buffer from the raw portToDo text rather than the parsed
		// port, and is printed before the body content.
		myMenu.setupMain(hostToDo, hostName, portToDo, "ChangeHost", "ChangeHost", title, access, company, null, res, menu);
		out.println(menu);

		if (! gotError) {

	        // Only ServletName is URL-encoded in this query; the other values go in as received.
	        String paramStr = "Host=" + hostToDo +
	        		"&HostPort=" + portToDo +
					"&HostName=" + hostName +
					"&Servlet=" + servletToDo +
					"&ServletName=" + URLEncoder.encode(String.valueOf(servletNameToDo)) +
					"&Access=" + access +
					"&Company=" + company;
	        if (alertName != null) {
				paramStr += "&AlertName=" + alertName;
			}

			if (menuType != null) {
				paramStr += "&MenuType=" + menuType;
            }

			if (reportType != null) {
				paramStr += "&ReportType=" + reportType;
			}

      		// The URL is escaped for JavaScript first and HTML second because it sits in a
      		// single-quoted script string inside a double-quoted attribute, and the browser
      		// decodes entities before the script runs. The value openCHWin returns decides whether
      		// the form's own submit goes ahead.
      		out.println("<form name=\"hostList\" onsubmit=\"return openCHWin('" +
      			escapeHtml(escapeJs(res.encodeURL("/" + company + "/jsp/wait.jsp?" +
      			paramStr))) + "')\">");

			if (HowMany == 0) {
				out.println("<center><br><h3>" + page + "</h3><br><br></center>");
			} else {
				out.println("<center><br><table cellspacing=0 cellpadding=0 border=0><tr><td width=150 valign=top>");
				out.println("<p><small>Select host to set as primary processing host.  All commands and requests will be sent to the host  selected.</p></small>");
				out.println("<input type=\"submit\" value=\"Submit\"></td>");
				out.println("<td width=50>&nbsp;</td>");
				out.println("<td valign=top>");
				out.println("<table cellspacing=0 cellpadding=3 border=2>");
				out.println("<th align=\"center\"><small>Select</th>");
				out.println("<th align=\"center\"><small>Name</th><th><small>Address</th>");
				out.println("<th align=\"center\"><small>Port</th>");
				out.println(page);
				out.println("</table>");
				out.println("</td></tr></table></center>");
				out.println("</form>");
			}
		} else {
			// On error the formatted messages are appended to page, after the no-hosts text when
			// the list was empty.
			page.append(CErrors.formatErrors(errors[0], errors[1]));
			out.println(page);
		}

        out.println("</BODY></HTML>");
        out.close();
    }

    /**
     * Replaces &, <, >, " and ' with entities, and a null value becomes "null".
     */
    private static String escapeHtml(String s) {
        String v = String.valueOf(s);
        StringBuffer sb = new StringBuffer(v.length() + 16);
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

    private static String escapeJs(String s) {
        String v = String.valueOf(s);
        StringBuffer sb = new StringBuffer(v.length() + 16);
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>'
                    || c == '&' || c == 0x2028 || c == 0x2029) {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

}
