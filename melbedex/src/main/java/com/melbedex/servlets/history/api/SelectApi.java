/*
 * Renders the selection page for API reports: doGet reads the connection and report parameters
 * from the request, writes a history menu, then either prints formatted errors or an HTML form
 * that submits to the ApiRoute servlet. Connection values (Host, HostPort, HostName, Access,
 * Company) travel through hidden fields and the reload URL, so every request keeps the same
 * connection. Changing the report list fires a client-side reload that requests this servlet again
 * with the current field values. The page then re-renders with the chosen report selected and its
 * required fields marked. htmlEncode and jsEncode escape echoed values for HTML attributes and
 * JavaScript string literals respectively.
 */
package com.melbedex.servlets.history.api;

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
 * Implementing SingleThreadModel asks the container to let only one request at a time run through
 * a given instance's service method.
 */
public class SelectApi extends HttpServlet implements SingleThreadModel{

	/**
	 * Delegating means GET and POST produce the identical page, which matters because the form
	 * itself submits with GET but callers may post here.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		//do it as a get
		doGet(req, res);

	}
	
	public void doGet (HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		
		String title = "API Expert Reports";
		// gotError gates every later step; Errors is a two-slot message holder filled by CErrors
		// or CFunctions and later read as Errors[0] and Errors[1] by formatErrors.
		boolean gotError = false;
		String[] Errors = new String[2];
		
		res.setContentType("text/html");
		PrintWriter out = res.getWriter();
		
		String company = null;
		String hostName = null;
		String HostIn = null;
		String PortIn = null;
		// Used as the default when no HostPort parameter arrives; a bad HostPort leaves it at 5050
		// but sets gotError.
		short PortToDo = 5050;
		
		// Defaults to "0" when the request carries no Access parameter.
		String Access = "0";
		
		//User Parameters
		String reportName = null;
		String startDate =  null;
		String startTime =  null;
		String minBytes =  null;
		String numberToDo =  null;
		String application =  null;
		String address =  null;
				
		//pull out the parameters
		Enumeration values = req.getParameterNames();
		String name;
		
		//search for certain values in the parameters
		while(values.hasMoreElements())
		{
			// Names are matched exactly and case-sensitively (compareTo == 0); only the first
			// value of a repeated parameter is kept and unrecognised names are ignored.
			name = (String) values.nextElement();
			if(name.compareTo("Host") == 0)
				HostIn = req.getParameterValues(name)[0]; 
			else if(name.compareTo("Company") == 0)
				company = req.getParameterValues(name)[0];
			else if(name.compareTo("HostName") == 0)
				hostName = req.getParameterValues(name)[0];
			else if(name.compareTo("Access") == 0)
				Access = req.getParameterValues(name)[0];
			else if(name.compareTo("HostPort") == 0)
			{
				//convert HostPort to short
                PortIn = req.getParameterValues(name)[0];
                try
                {		
				    // parseShort accepts only -32768..32767, so "5050" parses while "70000" or
				    // "abc" throws; PortIn keeps the raw text either way and is echoed back into
				    // the reload URL.
				    PortToDo  = Short.parseShort(PortIn);
				}
			    catch(java.lang.NumberFormatException e)
			    {	
				    CErrors.invalidPortNumber(Errors);
				    gotError = true;	
			    }
				
			} else if(name.compareTo("ReportName") == 0)
				reportName = req.getParameterValues(name)[0];
			else if (name.compareTo("StartDate") == 0)
				startDate = req.getParameterValues(name)[0];
			else if (name.compareTo("StartTime") == 0)
				startTime = req.getParameterValues(name)[0];
			else if (name.compareTo("MinimumBytes") == 0)
				minBytes = req.getParameterValues(name)[0];
			else if (name.compareTo("NumberToDo") == 0)
				numberToDo = req.getParameterValues(name)[0];
			else if (name.compareTo("Application") == 0)
				application = req.getParameterValues(name)[0];
			else if (name.compareTo("Address") == 0)
				address = req.getParameterValues(name)[0];
		}

		//server name with the port appended when it is not 80
		String serverName = req.getServerName();
		int serverPort = req.getServerPort();
		if(serverPort != 80) {serverName += (":" + serverPort);}
		
		out.println("<HTML><HEAD><TITLE>");
		out.println(title + "</TITLE><script>");
		
		// Emitted client-side check run on submit: it takes the text after the last '/' and
		// requires exactly four characters, so "01/02/2024" passes, "01/02/24" fails on "24" and
		// "20240102" fails for lacking a slash; returning false stops the submit.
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
		
		out.println("function reload(){");
		out.println("var list = document.graph.ReportName");
		// The fixed part of the URL is session-encoded by encodeURL and then jsEncoded because it
		// sits inside a double-quoted JavaScript literal; the browser appends the live field
		// values. A missing Company makes the path start with "/null/" by string concatenation.
		out.println("location.replace(\"" + jsEncode(res.encodeURL("/" + company + "/servlet/SelectApi?Host=" + HostIn + "&HostPort=" + PortIn + "&HostName=" + hostName + "&Access=" + Access + "&Company=" + company)) +  "&ReportName=\" + list.options[list.selectedIndex].value + \"&StartDate=\" + document.graph.StartDate.value + \"&StartTime=\" + document.graph.StartTime.value + \"&MinimumBytes=\" + document.graph.MinimumBytes.value + \"&NumberToDo=\" + document.graph.NumberToDo.value + \"&Application=\" + document.graph.Application.value + \"&Address=\" + document.graph.Address.value);}");		
		out.println("</script></head><BODY>");
		
		
		//***CREATE THE TOP MENU****//
		StringBuffer menu = new StringBuffer(500);
		// The menu is built and printed before the user check so it appears on error pages too.
		Menu.setupHistory(HostIn, hostName, PortIn, "apiexpert.htm" , "SelectApi", "APIExpert", title, false, Access, null, null, company, res, menu);
		
		out.println(menu);
		menu.setLength(0);
		menu = null;
	
		// Passing true creates a session when none exists, so gotUserIdNew always receives one.
		HttpSession session = req.getSession(true);
		StringBuffer page = new StringBuffer();
		
		//check for gotUserId--if not already a connection
		if(!gotError)
		   gotError = CFunctions.gotUserIdNew(HostIn, PortToDo, session, Errors, req);
		
		if(gotError)
		{
		   // Replaces the empty page buffer with the formatted pair of messages.
		   page = CErrors.formatErrors(Errors[0], Errors[1]);
		   
		   //output error to client
		   out.println(page);
		}
	                    
	    // The form is written only when both the port parse and the user check succeeded.
	    if(!gotError) {
	    	out.println("<form name=graph action=\"" + htmlEncode(res.encodeURL("/" + company + "/servlet/ApiRoute")) + "\" method=GET onsubmit=\"return verifyCompleteDate()\">");
	    	
	    	// Hidden fields carry the connection parameters to ApiRoute; htmlEncode turns a
	    	// missing value into the text "null".
	    	out.println("<INPUT TYPE=Hidden Name=Host VALUE=\"" + htmlEncode(HostIn) + "\">");
	        out.println("<INPUT TYPE=Hidden Name=HostPort VALUE=\"" + htmlEncode(PortIn) + "\">");
	        out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\"" + htmlEncode(hostName) + "\">");
	        out.println("<INPUT TYPE=Hidden Name=Access VALUE=\"" + htmlEncode(Access) + "\">");
	        out.println("<INPUT TYPE=Hidden Name=Company VALUE=\"" + htmlEncode(company) + "\">");
	        out.println("<center>");
	        out.println("<table cellspacing=0 cellpadding=0 border=0><tr><td>");
	        out.println("<table cellspacing=0 cellpadding=0 border=0 width=\"100%\"><tr>");
	        out.println("<td><input type=\"image\"");
	        out.println(" SRC=/images/submit.jpg border=\"0\"></td>");
	        out.println("<td align=right><b> Select Report: </b></td></tr></table>");
		
	        out.println("<table><tr>");
	        out.println("<td><INPUT Type=radio name=ReportType value=Graph");
	        // Each radio pair uses complementary conditions, so exactly one is checked: Report and
	        // Daily for "SelectedAPIUser-DetailList", Graph and Weekly for anything else,
	        // including no report.
	        if(reportName == null || reportName.compareTo("SelectedAPIUser-DetailList") != 0)
	           out.println(" checked");
	        out.println("><font size=2>Show Graph</td>");
	
	        out.println("<td><INPUT Type=radio name=ReportType value=Report");
	        if(reportName != null && reportName.compareTo("SelectedAPIUser-DetailList") == 0)
	           out.println(" checked");
	        out.println("><font size=2>Show Report</td></tr>");
	        
	        out.println("<tr>");
	        out.println("<td><input type=radio name=ReportSpan value=Weekly");
	        if(reportName == null || reportName.compareTo("SelectedAPIUser-DetailList") != 0)
	           out.println(" checked");
	        out.println("><font size=2>Weekly By Day</td>");
	        out.println("<td><input type=radio name=ReportSpan value=Daily");
	        if(reportName != null && reportName.compareTo("SelectedAPIUser-DetailList") == 0)
	           out.println(" checked");
	        out.println("><font size=2>Daily By Hour</td></tr>");

	        // The DNS choice always starts at Address because it is neither read from the request
	        // nor passed in the reload URL.
	        out.println("<td><input type=radio name=DNS value=Address checked><font size=2>Use IP Address</td>");
	        out.println("<td><input type=radio name=DNS value=Name><font size=2>Use DNS Name</td>");	        

	        out.println("</tr></table><br>");
		    out.println("<table cellspacing=0 cellpadding=0 border=0><tr><td width=110><font size=2>Start Date:</td>");
	        out.println("<td width=20><input type=text size=16 name=StartDate");
	        // Each text field is refilled from the request so values survive the reload triggered
	        // by the report list.
	        if(startDate != null) 
		        out.println(" value=\"" + htmlEncode(startDate) + "\"");
	        out.println("></td>");
	        out.println("<td width=10>&nbsp;</td>");
	        out.println("<td><font size=2>mm/dd/yyyy</font></td>");
		    out.println("<td width=10>&nbsp;</td><td width=100><font size=1 color=#ff0000>(Required)</font></td>");
	        out.println("</tr><tr><td width=110><font size=2>Start Time:</td>");
		    out.println("<td><input type=text size=9 name=StartTime");
		    if(startTime != null)
		        out.println(" value=\"" + htmlEncode(startTime) + "\"");
		    out.println("></td>");
		    out.println("<td width=10>&nbsp;</td>");
		    out.println("<td><font size=2>hh:mm:ss.tt</font></td>");		    
		    out.println("</tr></table>");
		    
		    out.println("<table cellspacing=0 cellpadding=0 border=0><tr>");
		    out.println("<td width=110><font size=2>Minimum Bytes:</td>");
		    out.println("<td><input type=text size=16 name=MinimumBytes");
		    if(minBytes != null)
		        out.println(" value=\"" + htmlEncode(minBytes) + "\"");
		    out.println("></td>");
		    out.println("<td width=10>&nbsp;</td>");
		    out.println("<td><font size=2>(For total xx reports)</font></td>");
		    out.println("</tr></table>");
		    
		    out.println("<table cellspacing=0 cellpadding=0 border=0>");
		    out.println("<tr><td width=110><font size=2>How Many:</td>");
		    out.println("<td><input type=text size=3 name=NumberToDo");
		    if(numberToDo != null) 
		       out.println(" value=\"" + htmlEncode(numberToDo) + "\"");
		    out.println("></td>");
		    out.println("<td width=10>&nbsp;</td>");
		    out.println("<td><font size=2>(For top xx, Report: 1-250, Graph: 1-10)</font></td>");
		    // Matched by substring: "TopAPIUsers-Bytes" contains "Top" and shows the label,
		    // "TotalAPIUsage" does not.
		    if(reportName != null && reportName.indexOf("Top") != -1) 
		        out.println("<td width=10>&nbsp;</td><td width=100><font size=1 color=#ff0000>(Required)</font></td>");
		    out.println("</tr></table>");
		    
		    out.println("<table cellspacing=0 cellpadding=0 border=0>");
		    out.println("<td width=110><font size=2>Address:</td>");
		    out.println("<td><input type=text size=16 name=Address");
		    if(address != null) 
		        out.println(" value=\"" + htmlEncode(address) + "\"");
		    out.println("></td>");
		    out.println("<td width=10>&nbsp;</td>");
		    out.println("<td><font size=2>(For selected user reports)</font></td>");
		    // Both "SelectedAPIUser" and "SelectedAPIUser-DetailList" contain this substring, so
		    // Address is marked required for either.
		    if(reportName != null && reportName.indexOf("SelectedAPIUser") != -1) 
		        out.println("<td width=10>&nbsp;</td><td width=100><font size=1 color=#ff0000>(Required)</font></td>");
		    out.println("</tr></table>");
		    
		    out.println("<table cellspacing=0 cellpadding=0 border=0>");
		    out.println("<tr><td width=110><font size=2>Application Name:</td>");
		    out.println("<td><input type=text size=8 name=Application");
		    if(application != null) 
		        out.println(" value=\"" + htmlEncode(application) + "\"");
		    out.println("></td>");
		    out.println("<td width=10>&nbsp;</td>");
		    out.println("<td><font size=2>(For selected application reports.  1-8 characters.)</font></td>");
		    if(reportName != null && reportName.indexOf("SelectedAPIApplication") != -1) 
		       out.println("<td width=10>&nbsp;</td><td width=100><font size=1 color=#ff0000>(Required)</font></td>");
		    out.println("</tr></table>");
	        out.println("</td><td valign=top>");
	        // size=8 shows all eight options at once; picking one calls reload() to redraw the
	        // page for that report.
	        out.println("<SELECT NAME=ReportName size=8 onChange=\"reload()\">");
	        out.println("<OPTION");
	        // TotalAPIUsage is the default when no report was requested; a report name matching no
	        // option marks none as selected.
	        if(reportName == null || reportName.compareTo("TotalAPIUsage") == 0)
	           out.println(" selected");
	        out.println(" value=\"TotalAPIUsage\"> Total API Usage");
	        out.println("<OPTION");
	        if(reportName != null && reportName.compareTo("TopAPIUsers-Sessions") == 0)
	           out.println(" selected");
	        out.println(" value=\"TopAPIUsers-Sessions\"> Top API Users - Sessions");
	        out.println("<OPTION");
	        if(reportName != null && reportName.compareTo("TopAPIUsers-Bytes") == 0)
	           out.println(" selected");
	        out.println(" value=\"TopAPIUsers-Bytes\"> Top API Users - Bytes");
	        out.println("<OPTION");
	        if(reportName != null && reportName.compareTo("TopAPIApplications-Sessions") == 0)
	           out.println(" selected");
	        out.println(" value=\"TopAPIApplications-Sessions\"> Top API Applications - Sessions");
	        out.println("<OPTION");
	        if(reportName != null && reportName.compareTo("TopAPIApplications-Bytes") == 0)
	           out.println(" selected");
	        out.println(" value=\"TopAPIApplications-Bytes\"> Top API Applications - Bytes");
	    
	        out.println("<OPTION");
	        if(reportName != null && reportName.compareTo("SelectedAPIUser") == 0)
	           out.println(" selected");
	        out.println(" value=\"SelectedAPIUser\"> Selected API User");
	        out.println("<OPTION");
	        if(reportName != null && reportName.compareTo("SelectedAPIUser-DetailList") == 0)
	            out.println(" selected");
	        out.println(" value=\"SelectedAPIUser-DetailList\"> Selected API User - Detail List");
	        out.println("<OPTION");
	        if(reportName != null && reportName.compareTo("SelectedAPIApplication") == 0)
	            out.println(" selected");
	        out.println(" value=\"SelectedAPIApplication\"> Selected API Application");
	        
	        out.println("</SELECT></td></tr></table>");
			out.println("</center>");
			out.println("</form>");
		}
		// Written on both the error and form paths so the document is always closed before the
		// writer is.
		out.println("</body></html>");
		out.close();
	}

	/**
	 * String.valueOf turns null into "null", and five characters are replaced, e.g. a"b<c becomes
	 * a&quot;b&lt;c, so a value cannot end the quoted attribute it is placed in.
	 */
	private static String htmlEncode(String s) {
		String str = String.valueOf(s);
		StringBuilder sb = new StringBuilder(str.length() + 16);
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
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

	private static String jsEncode(String s) {
		String str = String.valueOf(s);
		StringBuilder sb = new StringBuilder(str.length() + 16);
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c < 0x20 || c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>'
					|| c == '&' || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
