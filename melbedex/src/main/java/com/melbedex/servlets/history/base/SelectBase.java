/*
 * Builds the selection form for the base history reports and submits it to the BaseRoute servlet.
 * doPost hands off to doGet, which copies the recognised request parameters into locals. It then
 * writes a script block with a date check and a reload function, prints the history menu, and runs
 * a user-id check through CFunctions.gotUserIdNew. The outcome of that check decides whether an
 * error block or the form follows. Values echoed into the page go through htmlEscape or jsEscape,
 * and choosing another report reloads this servlet with the current field values, so the
 * selections and Required markers follow the chosen report.
 */
package com.melbedex.servlets.history.base;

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
 * Selection page for the base history reports
 */
public class SelectBase extends HttpServlet implements SingleThreadModel 

{
	public void doPost(HttpServletRequest req, HttpServletResponse res)
		throws  ServletException, IOException {
		// Both request methods produce the same page, so a reload by GET and a submit by POST
		// render identically.
		doGet(req, res);
	}

	public void doGet (HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException {

		String			title = "Base History Reports";
		res.setContentType("text/html");

		//
		// get printwriter for response
		//
		PrintWriter out = res.getWriter();

		Enumeration	Names = null;

		String HostName = null;
		String HostInStr = null;
		String PortNumStr = null;
		// Used when no HostPort parameter arrives; in that case PortNumStr stays null and is later
		// echoed as the text "null".
		short PortNum = 5050;
		// Default access level when no Access parameter is sent; it is passed on to the menu and
		// to the next page unchanged.
		String Level = "0";
		
		String StartDateStr = null;
		String ReportNameStr = null;
		String StartHourStr = null;
		String HowManyStr = null;
        String ApplicationStr = null;
        String IpAddressStr = null;
		
		// Two slots filled either by CErrors.invalidPortNumber or by gotUserIdNew, then handed to
		// CErrors.formatErrors as its two arguments.
		String [] errorStr = new String[2];
		boolean Error = false;

		String CompanyName = null;
		//
		// read input parameters from request
		//
		for (Names = req.getParameterNames(); Names.hasMoreElements(); ) {
			String Name = (String)Names.nextElement();

                        if (Name.compareTo("Host") == 0) {
                                HostInStr = req.getParameterValues(Name)[0];
                        }
                        else if (Name.compareTo("Company") == 0) {
			        CompanyName = req.getParameterValues(Name)[0];
			}		
                        else if (Name.compareTo("Access") == 0) {
                                Level = req.getParameterValues(Name)[0];
			}
                        else if (Name.compareTo("HostName") == 0) {
                                HostName = req.getParameterValues(Name)[0];
			}
			else if (Name.compareTo("HostPort") == 0) {
				PortNumStr = req.getParameterValues(Name)[0];
				try {
				    // Short.parseShort accepts only -32768 to 32767, so "5050" parses, while
				    // "70000" or "abc" throws and sets Error.
				    PortNum = Short.parseShort(PortNumStr);
				} catch (NumberFormatException e) {
				    CErrors.invalidPortNumber(errorStr);
				    Error = true;
				}

			} else if (Name.compareTo("ReportName") == 0) {
				ReportNameStr = req.getParameterValues(Name)[0];
			} else if (Name.compareTo("StartDate") == 0) {
				StartDateStr = req.getParameterValues(Name)[0];
			} else if (Name.compareTo("StartHour") == 0) {
				StartHourStr = req.getParameterValues(Name)[0];
			} else if (Name.compareTo("NumberToDo") == 0) {
				HowManyStr = req.getParameterValues(Name)[0];
			} else if (Name.compareTo("Application") == 0) {
				ApplicationStr = req.getParameterValues(Name)[0];
			} else if (Name.compareTo("Address") == 0) {
				IpAddressStr = req.getParameterValues(Name)[0];
			}
		}

		String serverName;
		serverName = req.getServerName();
		int serverPort = req.getServerPort();
		// For example, a request on port 8080 gives "host:8080", while port 80 leaves the bare
		// host name.
		if (serverPort != 80) {
			serverName = serverName + ":" + serverPort;
		}

		out.println("<HTML><HEAD><TITLE>");
		out.println(title + "</TITLE><script>");

			// The check looks only at the text after the last '/', which must be four characters:
			// "01/02/2024" passes, while "1/2/24" or a value with no slash shows the alert and
			// blocks the submit.
			out.println("function verifyCompleteDate(){");
			out.println("var sText = document.graph.StartDate.value");
			out.println("if(sText != null){");
			out.println("var num1 = sText.lastIndexOf('/');");
			out.println("if( (num1 != -1) && (sText.length > (num1 + 1)) ){");
			out.println("var str = sText.substring(num1 + 1);");
			out.println("if(str.length != 4){");
			out.println("alert(\"No starting date of the form mm/dd/yyyy was entered.\\n Note: The year should be four digits long.\");");
			out.println("return false;}");
			out.println("else return true;}");
			out.println("else{ alert(\"No starting date of the form mm/dd/yyyy was entered.\\n Note: The year should be four digits long.\");");
			out.println("return false;} }");
			out.println("return false; }");

		// The fixed host parameters are URL-encoded on the server, escaped to sit inside a
		// JavaScript string, and closed with a quote. The browser then appends the selected report
		// and the current field values. The reloaded page therefore keeps what the user typed and
		// updates the Required markers.
		out.println ("function reload(){");
		out.println ("var list = document.graph.ReportName"); 
		out.println ("location.replace(\"" +
			jsEscape(res.encodeURL("/" + CompanyName + "/servlet/SelectBase?" +
			"&Host=" + HostInStr + 
			"&HostPort=" + PortNumStr + 
			"&HostName=" + HostName + 
                        "&Access=" + Level + 
			"&Company=" + CompanyName)) + 
			"&ReportName=\" + list.options[list.selectedIndex].value" +
			" + \"&StartDate=\" + document.graph.StartDate.value" +
			" + \"&StartHour=\" + document.graph.StartHour.value" +
			" + \"&NumberToDo=\" + document.graph.NumberToDo.value" +
			" + \"&Application=\" + document.graph.Application.value" +
			" + \"&Address=\" + document.graph.Address.value" +
			");}");

                out.println ("</script></head><BODY>");

		//
		// put out menu
		//
                StringBuffer menu = new StringBuffer(500);
                // The menu is written before the user check, so it appears on both the error page
                // and the form page.
                Menu.setupHistory ( HostInStr, HostName, PortNumStr, "HistoryReports.htm", "SelectBase",
                        "BaseReports", title, false, Level, null, null, CompanyName, res, menu );
		out.println(menu);
		menu.setLength(0);
                menu = null;

		// getSession(true) creates a session when none exists, so the user check always receives
		// one.
		HttpSession session = req.getSession(true);
		StringBuffer	pageBuf = new StringBuffer();

		// The user check is skipped after a port parse failure, so the port error already in
		// errorStr is not overwritten.
		if (!Error)
                    Error = CFunctions.gotUserIdNew(HostInStr, PortNum, session, errorStr, req);

		if (Error) {
			// Only the error block is written in this branch, and the page then goes straight to
			// the closing tags.
			pageBuf = CErrors.formatErrors(errorStr[0], errorStr[1]);
			out.println(pageBuf);
		}
		else {

                /* Printing out report details */
                
                
				out.println("<form name=graph action=\"" + htmlEscape(res.encodeURL("/" + CompanyName + "/servlet/BaseRoute"))
						+ "\" method=GET onsubmit=\"return verifyCompleteDate()\">");

				// These hidden fields carry the host context on to BaseRoute; when a parameter was
				// absent, htmlEscape writes the literal value "null".
				out.println("<INPUT TYPE=Hidden Name=Company VALUE=\"" + htmlEscape(CompanyName) + "\">");
				out.println("<INPUT TYPE=Hidden Name=Host VALUE=\"" + htmlEscape(HostInStr) + "\">");
				out.println("<INPUT TYPE=Hidden Name=HostPort VALUE=\"" + htmlEscape(PortNumStr) + "\">");
				out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\"" + htmlEscape(HostName) + "\">");
                                out.println("<INPUT TYPE=Hidden Name=Access VALUE=\"" + htmlEscape(Level) + "\">");

			out.println("<center>");
                out.println("<table cellpadding=0 cellspacing=0 border=0><tr><td>");
			
			// Submit button & report selection label
			out.println("<table cellpadding=0 cellspacing=0 border=0 width=\"100%\"><tr>");
			// An image input submits the form, which fires the onsubmit check on StartDate first.
			out.println("<td><input type=\"image\"");
			out.println(" SRC=/images/submit.jpg border=\"0\"></td>");
			out.println("<td align=\"right\"><b> Select Report: </b></td></tr></table>");

                out.println("<table><tr><td>");
			out.println("<INPUT Type=radio name=ReportType value=Graph");
			// The two conditions are complements, so exactly one radio is checked. Show Report is
			// checked for names containing "UsageDetails" (Application or Client Usage Details),
			// and Show Graph is checked otherwise, including when no report was given.
			if ((ReportNameStr == null) || (ReportNameStr.indexOf("UsageDetails") == -1)) {
					out.println(" checked");
			}
			out.println("><font size=2>Show Graph</td>");   
			out.println("<td><INPUT Type=radio name=ReportType value=Report");
			if ((ReportNameStr != null) && (ReportNameStr.indexOf("UsageDetails") != -1)) {
				out.println(" checked");
			}
			out.println("><font size=2>Show Report</td></tr>");
            /* Graph report span and DNS option */
                out.println("<tr><td><input type=radio name=ReportSpan value=Weekly checked><font size=2>Weekly By Day</td>");
                out.println("<td><input type=radio name=ReportSpan value=Daily><font size=2>Daily By Hour</td>");
				out.println("<td><input type=radio name=ReportSpan value=Hourly><font size=2>Hourly By Minute</td>");
                out.println("</tr>");
                out.println("<tr><td><input type=radio name=DNS value=Address checked><font size=2>Use IP Address</td>");
				out.println("<td><input type=radio name=DNS value=Name><font size=2>Use DNS Name</td>"); 
				out.println("</tr></table><br>");
			// Start Date
			out.println("<table cellpadding=0 cellspacing=0 border=0><tr>");
			out.println("<td width=110><font size=2>Start Date:</td>");
			out.println("<td width=20><input type=text size=16 name=StartDate");
			// The typed date is echoed back, so after a reload the field keeps the value reload()
			// put in the URL.
			if (StartDateStr != null) {
					out.println(" value=\"" + htmlEscape(StartDateStr) + "\"");
			}
			out.println("></td>");
			out.println("<td width=10>&nbsp;</td>");
			out.println("<td><font size=2>mm/dd/yyyy</font></td>");
			out.println("<td width=10>&nbsp;</td><td><font color=#ff0000 size=1>(Required)</font></td></tr></table>");
			
			// Start Hour
			out.println("<table cellpadding=0 cellspacing=0 border=0><tr>");
			out.println("<tr><td width=110><font size=2>Start Hour:</td>");
			out.println("<td width=20><input type=text size=2 name=StartHour");
			if (StartHourStr != null) {
					out.println(" value=\"" + htmlEscape(StartHourStr) + "\"");
			}
			out.println("></td>");
			out.println("<td width=10>&nbsp;</td>");
			out.println("<td><font size=2>0-23</font></td></tr></table>");
			
			// How many
			out.println("<table cellpadding=0 cellspacing=0 border=0><tr>");
			out.println("<td width=110><font size=2>How Many:</td>");
			out.println("<td width=20><input type=text size=4 name=NumberToDo");
			if (HowManyStr != null) {
					out.println(" value=\"" + htmlEscape(HowManyStr) + "\"");
			}
			out.println("></td>");
			out.println("<td width=10>&nbsp;</td>");
			out.println("<td><font size=2> (1-250 for Report, Graph: Daily / Weekly: 1-10, Hourly: 1)</font></td>");
			// How Many is marked Required for the three aggregate reports, and also when no report
			// is named, since Top Clients is then the preselected one.
			if ( (ReportNameStr == null) || (ReportNameStr.compareTo("TopClients(Bytes)") == 0) ||
					(ReportNameStr.compareTo("BytesbyApplication") == 0) ||
					(ReportNameStr.compareTo("SessionsbyApplication") == 0) ) {
				out.println("<td width=10>&nbsp;</td><td><font color=#ff0000 size=1>(Required)</font></td>");	
			}
			out.println("</tr></table>");

			// Application
			out.println("<table cellpadding=0 cellspacing=0 border=0><tr>");
			out.println("<td width=110><font size=2>Application Name:</td>");
			out.println("<td width=20><input type=text size=9 name=Application");
			if (ApplicationStr != null) {
					out.println(" value=\"" + htmlEscape(ApplicationStr) + "\"");
			}
			out.println("></td>");
			out.println("<td width=10>&nbsp;</td>");
			out.println("<td><font size=2>(For Application Usage Details Report)</font></td>");
			// Application Name is marked Required only for Application Usage Details.
			if ( (ReportNameStr != null) && (ReportNameStr.compareTo("ApplicationUsageDetails") == 0) ) {
				out.println("<td width=10>&nbsp;</td><td><font color=#ff0000 size=1>(Required)</font></td>");
			}
			out.println("</tr></table>");

			// IP address
			out.println("<table cellpadding=0 cellspacing=0 border=0><tr>");
			out.println("<td width=110><font size=2>IP Address:</td>");
			out.println("<td width=20><input type=text size=17 name=Address");
			if (IpAddressStr != null) {
					out.println(" value=\"" + htmlEscape(IpAddressStr) + "\"");
			}
			out.println("></td>");
			out.println("<td width=10>&nbsp;</td>");
			out.println("<td><font size=2>(For Client Usage Details Report)</font></td>");
			// IP Address is marked Required only for Client Usage Details.
			if ( (ReportNameStr != null) && (ReportNameStr.compareTo("ClientUsageDetails") == 0) ) {
				out.println("<td width=10>&nbsp;</td><td><font color=#ff0000 size=1>(Required)</font></td>");
			}
			out.println("</tr></table></td><td valign=\"top\">");
			
			// Report Name 
			out.println("<SELECT NAME=ReportName size=8 onChange=\"reload()\">");
				out.println("<OPTION"); 
				// Top Clients is preselected when no ReportName was given, so it must stay
				// consistent with the How Many default above.
				if ( (ReportNameStr == null) || (ReportNameStr.compareTo("TopClients(Bytes)") == 0) ) {
					out.println(" selected");
				}
				out.println(" value=\"TopClients(Bytes)\"> Top Clients (Bytes)");
				out.println("<OPTION"); 
				if ( (ReportNameStr != null) && (ReportNameStr.compareTo("BytesbyApplication") == 0) ) {
					out.println(" selected");
				}
				out.println(" value=\"BytesbyApplication\"> Bytes by Application");
				out.println("<OPTION"); 
				if ( (ReportNameStr != null) && (ReportNameStr.compareTo("SessionsbyApplication") == 0) ) {
					out.println(" selected");
				}
				out.println(" value=\"SessionsbyApplication\"> Sessions by Application");
				out.println("<OPTION"); 
				if ( (ReportNameStr != null) && (ReportNameStr.compareTo("ApplicationUsageDetails") == 0) ) {
					out.println(" selected");
				}
				out.println(" value=\"ApplicationUsageDetails\"> Application Usage Details");
				out.println("<OPTION"); 
				if ( (ReportNameStr != null) && (ReportNameStr.compareTo("ClientUsageDetails") == 0) ) {
					out.println(" selected");
				}
				out.println(" value=\"ClientUsageDetails\"> Client Usage Details");
		// The three response-time options follow the same selection pattern, and none of them adds
		// a Required marker to any field.
		out.println("<OPTION"); 
		if ( (ReportNameStr != null) && (ReportNameStr.compareTo("ResponseTimeforNetwork") == 0) ) {
			out.println(" selected");
		}
		out.println(" value=\"ResponseTimeforNetwork\"> Response Time for Network");
		out.println("<OPTION"); 
		if ( (ReportNameStr != null) && (ReportNameStr.compareTo("ResponseTimeforResource") == 0) ) {
			out.println(" selected");
		}
		out.println(" value=\"ResponseTimeforResource\"> Response Time for Resource");
		out.println("<OPTION");
		if ( (ReportNameStr != null) && (ReportNameStr.compareTo("ServiceLevelforResponseTime") == 0) ) {
			out.println(" selected");
		}
		out.println(" value=\"ServiceLevelforResponseTime\"> Service Level for Response Time");
					out.println("</SELECT></td></tr></table>");

			out.println("</center>");
			out.println("</form>");
}  // end of printing report details

		out.println("</body></html>");
		out.close();
	}

	/**
	 * Escapes text for a quoted HTML attribute value; null becomes "null".
	 */
	private static String htmlEscape(String text) {
		if (text == null)
			return "null";
		// Each character is copied or replaced by its entity: "a<b" becomes "a&lt;b". Because both
		// quote kinds are replaced, the result cannot close either a single- or a double-quoted
		// attribute.
		StringBuffer buf = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': buf.append("&amp;"); break;
			case '<': buf.append("&lt;"); break;
			case '>': buf.append("&gt;"); break;
			case '"': buf.append("&quot;"); break;
			case '\'': buf.append("&#39;"); break;
			default: buf.append(c);
			}
		}
		return buf.toString();
	}

	/**
	 * Escapes text for a double-quoted JavaScript string inside a script block.
	 */
	private static String jsEscape(String text) {
		if (text == null)
			return "null";
		// Characters are handled one at a time, so doubling '\' cannot double-escape the sequences
		// added for quotes. For example, a"b becomes a\"b.
		StringBuffer buf = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '\\': buf.append("\\\\"); break;
			case '"': buf.append("\\\""); break;
			case '\'': buf.append("\\'"); break;
			// Writing '<' as \x3c keeps "</script>" inside a value from ending the enclosing
			// script block.
			case '<': buf.append("\\x3c"); break;
			case '\n': buf.append("\\n"); break;
			case '\r': buf.append("\\r"); break;
			default: buf.append(c);
			}
		}
		return buf.toString();
	}
}
