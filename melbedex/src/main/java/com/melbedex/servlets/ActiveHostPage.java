/*
 * Renders the login form for the host chosen in ActiveHost. doGet copies known request parameters
 * into locals, then writes a form that posts to LogonToNewHost under the company path. The form
 * carries those values as hidden fields alongside the user id and password boxes. Dest with
 * DestName, and AlertName, MenuType and ReportType, are written only when present, so the next
 * servlet gets back what the request held. doPost hands over to doGet.
 */
package com.melbedex.servlets;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
* Verify which host a login is going to.
*
*/
public class ActiveHostPage extends HttpServlet implements SingleThreadModel {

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

		String title = "Logon To New Host";

		String hostToDo = null;
		String company = null;
		String newHostToDo = null;
		String newHostAddress = null;
		String newPortStr = null;

		String alertName = null;
		String menuType = null;
		String reportType = null;

		String destToDo = null;
		String destName = null;

		String hostName = null;
		String portToDo = null;

		String servletToDo = null;
		String servletNameToDo = null;
		// Access defaults to "0", the same default ActiveHost uses, so a missing value is still
		// sent on as a hidden field.
		String access = "0";
		// 5050 stays in place when HostPort is absent or fails to parse.
		short portIn = 5050;

		Enumeration values = req.getParameterNames();

        // Names are matched exactly, only the first value of each is kept, and unknown names are
        // skipped.
        while(values.hasMoreElements()){
            String name = (String)values.nextElement();

            if (name.compareTo("HostName")==0){
                hostName = req.getParameterValues(name)[0];
            }else if(name.compareTo("Access")==0){
                access = req.getParameterValues(name)[0];
            }else if(name.compareTo("Company")==0){
                company = req.getParameterValues(name)[0];
            }else if(name.compareTo("NewHost")==0){
                newHostToDo = req.getParameterValues(name)[0];
            }else if(name.compareTo("Host")==0){
                hostToDo = req.getParameterValues(name)[0];
            }else if(name.compareTo("Servlet")==0){
                servletToDo = req.getParameterValues(name)[0];
            }else if(name.compareTo("ServletName")==0){
                servletNameToDo = req.getParameterValues(name)[0];
            }else if(name.compareTo("NewAddress")==0){
                newHostAddress =  req.getParameterValues(name)[0];
            }else if(name.compareTo("NewPort")==0){
                // NewPort is kept as raw text and written back unparsed, unlike HostPort.
                newPortStr = req.getParameterValues(name)[0];
            }else if(name.compareTo("AlertName")==0){
                alertName = req.getParameterValues(name)[0];
            }else if(name.compareTo("MenuType")==0){
                menuType = req.getParameterValues(name)[0];
            }else if(name.compareTo("ReportType")==0){
                reportType = req.getParameterValues(name)[0];
            }else if(name.compareTo("Dest")==0){
                destToDo = req.getParameterValues(name)[0];
            }else if(name.compareTo("DestName")==0){
                destName = req.getParameterValues(name)[0];
            }else if(name.compareTo("HostPort")==0){
                portToDo = req.getParameterValues(name)[0];
                try {
                    // A value such as 70000 or "abc" throws; the message goes to standard error
                    // and portIn keeps 5050.
                    portIn = Short.parseShort(portToDo);
                }catch(NumberFormatException e) {
                    System.err.println("Invalid number");
                }
            }
		}
        res.setContentType("text/html");
        PrintWriter out = res.getWriter();

        out.println("<html>");
        out.print("<title>" + title +"</title>");

        out.println("<body bgcolor=\"#cccccc\">");

		out.println("<center>");

		// The company value first loses any leading slashes, backslashes and spaces, so "/acme"
		// still yields /acme/servlet/LogonToNewHost. The encoded URL is HTML-escaped because it
		// sits in a quoted attribute.
		out.println("<form action=\"" + escapeHtml(res.encodeURL("/" + stripLeadingSlashes(company) + "/servlet/" + "LogonToNewHost")) + "\" method=Post>");
		out.println("<input type=hidden name=Servlet " + "value=\"" + escapeHtml(servletToDo) + "\">");
        out.println("<input type=hidden name=ServletName " + "value=\"" + escapeHtml(servletNameToDo) + "\">");
        out.println("<input type=hidden name=Access " + "value=\"" + escapeHtml(access) + "\">");
        // portIn is a short, so it is written without escaping.
        out.println("<input type=hidden name=HostPort " + "value=\"" + portIn + "\">");
        // Each value is HTML-escaped because it comes from the request and sits inside a
        // double-quoted attribute; a missing one is written as "null".
        out.println("<input type=hidden name=NewAddress " + "value=\"" + escapeHtml(newHostAddress) + "\">");
        out.println("<input type=hidden name=NewPort " + "value=\"" + escapeHtml(newPortStr) + "\">");
        out.println("<input type=hidden name=NewHost " + "value=\"" + escapeHtml(newHostToDo) + "\">");
        out.println("<input type=hidden name=Host " + "value=\"" + escapeHtml(hostToDo) + "\">");
        out.println("<input type=hidden name=HostName " + "value=\"" + escapeHtml(hostName) + "\">");
        out.println("<input type=hidden name=Company " + "value=\"" + escapeHtml(company) + "\">");

        // Dest and DestName travel together: DestName is written whenever Dest is present, even if
        // it was not sent.
        if (destToDo != null) {
			out.println("<input type=hidden name=Dest " + "value=\"" + escapeHtml(destToDo) + "\">");
			out.println("<input type=hidden name=DestName " + "value=\"" + escapeHtml(destName) + "\">");
        }

		if (alertName != null) {
			out.println("<input type=hidden name=AlertName value=\"" + escapeHtml(alertName) + "\">");
		}

		if (menuType != null) {
			out.println("<input type=hidden name=MenuType value=\"" + escapeHtml(menuType) + "\">");
		}

		if (reportType != null) {
			out.println("<input type=hidden name=ReportType value=\"" + escapeHtml(reportType) + "\">");
		}

        out.println("<table cellspacing=0 cellpadding=2 border=0><tr><td colspan=2><small><b>");

        // A request with Dest gets the change-host wording; otherwise the plain login prompt
        // shows.
        if (destToDo != null) {
            out.println("You must CHANGE HOST to access this information.  Please enter an authorized user id and password to continue.");
        } else {
			out.println("You must enter an authorized user id and password to continue.");
        }

        out.println("</b></small></td></tr>");
        out.println("<tr><td>&nbsp;</td></tr>");
        out.println("<tr><td width=130><small><b>&nbsp;Enter user ID:</b></small>");
        out.println("</td>");
        // The user id and password are posted under the names UserID and Password, together with
        // the hidden fields.
        out.println("<td width=150><input tabindex=1 type=text name=\"UserID\"></td></tr>");
        out.println("<tr>");
        out.println("<td width=130><small><b>&nbsp;Password:</b></small></td>");
        out.println("<td width=150><input tabindex=2 type=password name=\"Password\"></td></tr>");
        out.println("<tr><td>&nbsp;</td></tr>");
        out.println("<tr><td align=\"center\" colspan=2><INPUT tabindex=3 type=\"submit\" value=\"Submit\"></td>");
        out.println("</tr></table>");

        out.println("</form>");

        out.println("</center>");
        out.println("</body>");
        out.println("</html>");
        out.close();

    }

    /**
     * Skips leading '/', '\' and any character at or below the space, which covers control
     * characters. For example, " //acme" becomes "acme", and a string made only of such characters
     * becomes empty. A null value gives "null".
     */
    private static String stripLeadingSlashes(String s) {
        String v = String.valueOf(s);
        int i = 0;
        while (i < v.length() && (v.charAt(i) == '/' || v.charAt(i) == '\\' || v.charAt(i) <= ' ')) {
            i++;
        }
        return v.substring(i);
    }

    /**
     * Replaces &, <, >, " and ' with entities, so a quote inside a value does not end the value
     * attribute early; for example, x"y becomes x&quot;y.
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
}
