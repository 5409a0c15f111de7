/*
 * Renders the selection page for VTAM buffer pool history reports and posts the user's choices on
 * to VtamRoute. Request parameters are read first; a port that cannot be parsed sets the error
 * flag and skips the user check. The page head carries two scripts: one checks the start date
 * before submit, and one reloads this servlet when the report choice changes so the pool list is
 * redrawn. The history menu is drawn next. Then comes either the formatted errors or the form,
 * whose fields are refilled from the request on a reload.
 */
package com.melbedex.servlets.history.vtam;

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
*  Builds the screen to select the VTAM historical reports.
*/
public class SelectVtam extends HttpServlet implements SingleThreadModel
{
   /**
   *  Called by the server (via the <code>service</code> method) to allow a servlet to handle POST requests.
   *
   * @param  req		A HttpServletRequest containing the client's request
   * @param  res		A HttpServletResponse containing the servlet's response.
   */
   public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
   {
		// POST is served exactly like GET, so the form and the reload work with either method.
		doGet(req,res);
   }


   /**
   *  Called by the server (via the <code>service</code> method) to allow a servlet to handle GET requests.
   *
   * @param  req		A HttpServletRequest containing the client's request
   * @param  res		A HttpServletResponse containing the servlet's response.
   */
   public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
   {

	//Store HTTP data
	 String title = "VTAM Buffer Pool Reports";
	 //Specifies the content type, which is text/html in this case.
	 res.setContentType("text/html");

	 PrintWriter      out    = res.getWriter();
	 String         HostIn    = null;
	 String         PortIn    = null;
	 // Stays 5050 when no HostPort is sent; it is the only port handed to the user check, while
	 // the raw PortIn text is what gets echoed into links and fields.
	 short          PortToDo  = 5050;

	 String		Company  = null;
	 // Defaults to "0" when the request carries no Access parameter.
	 String		Access   = "0";
	 String         hostName = null;

	 String         reportName = null;
	 String         startDate = null;
	 String         startHour = null;
     
     // Two message slots filled by the CErrors helpers and later shown through
     // formatErrors(Errors[0], Errors[1]).
     String [] Errors = new String[2];
	 boolean gotError = false;

     //Fill the variables with HTTP data
	Enumeration values  = req.getParameterNames();
	String	    name = null;

      // Only the first value of each known parameter is kept; unknown names are ignored, and
      // missing ones keep their defaults above.
      while(values.hasMoreElements() )
       {
			name = (String)values.nextElement();

			// Get the current host
			if(name.compareTo("Host") == 0)
				HostIn   = req.getParameterValues(name)[0];

			// Get the company
			else if(name.compareTo("Company") == 0)
				Company = req.getParameterValues(name)[0];

			// Get the access
			else if(name.compareTo("Access") == 0)
				Access = req.getParameterValues(name)[0];

			// If a host name was passed in, get it
			else if(name.compareTo("HostName") == 0)
				hostName = req.getParameterValues(name)[0];

		    // Get the port number
			else if(name.compareTo("HostPort") == 0)
			{
				PortIn     =  req.getParameterValues(name)[0];
				try
				{
					// Short.parseShort accepts only -32768..32767, so "8080" parses but "70000" or
					// "abc" throws and marks an error.
					PortToDo  = Short.parseShort(PortIn);
				}
				catch(NumberFormatException e)
				{
					CErrors.invalidPortNumber(Errors);
					gotError = true;
				}
			}
			// the report name
			else if(name.compareTo("ReportName") == 0)
				reportName = req.getParameterValues(name)[0];

			// the starting date
			else if(name.compareTo("StartDate") == 0)
				startDate = req.getParameterValues(name)[0];

			// the starting hour
			else if(name.compareTo("StartHour") == 0)
				startHour = req.getParameterValues(name)[0];
       }

	//build the server name with its port
	String serverName = req.getServerName();
	int serverPort = req.getServerPort();
	if(serverPort != 80)
		serverName += ":" + serverPort;

	 // This just writes the prologue of the HTML...
	out.println("<HTML><HEAD><TITLE>");
	out.println(title + "</TITLE><script>");
	// Passes only when the text after the last '/' has exactly four characters: "01/02/2024"
	// passes, while "1/2/24", "2024" (no slash) or "01/02/" raise the alert; returning false
	// cancels the submit.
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
	// Reloads only in two cases: a report containing 'Specific' with the blank pool chosen, or a
	// non-specific report with a named pool chosen. Otherwise the page is left as is.
	out.println("function reload(){");
	out.println("var list = document.graph.ReportName");
	out.println("var list2 = document.graph.PoolName");
	out.println("var sText = list.options[list.selectedIndex].value");
	out.println("var sText2 = list2.options[list2.selectedIndex].value");
	out.println("if(sText.indexOf('Specific') != -1){");
	out.println("if( (sText2 == null) || (sText2.length == 0) ){");
	// The server-side part of the URL goes through encodeURL and then jsEncode, so quotes or '<'
	// in request values cannot end the script string. The chosen report, date and hour are
	// appended on the client so the reloaded page keeps them.
	out.println("location.replace(\"" + jsEncode(res.encodeURL("/" + Company + "/servlet/SelectVtam?&Host=" + HostIn + "&HostPort=" + PortIn + "&HostName=" + hostName + "&Access=" + Access + "&Company=" + Company)) + "&ReportName=\" + sText + \"&StartDate=\" + document.graph.StartDate.value + \"&StartHour=\" + document.graph.StartHour.value);} }");
	out.println("else if( (sText2 != null) && (sText2.length > 0) ){");
	out.println("location.replace(\"" + jsEncode(res.encodeURL("/" + Company + "/servlet/SelectVtam?&Host=" + HostIn + "&HostPort=" + PortIn + "&HostName=" + hostName + "&Access=" + Access + "&Company=" + Company)) + "&ReportName=\" + sText + \"&StartDate=\" + document.graph.StartDate.value + \"&StartHour=\" + document.graph.StartHour.value);} }");
	out.println("</script></head><BODY>");

	//Draw the main menu....
	   StringBuffer menu = new StringBuffer(500);
       // Appends the history menu HTML into the buffer; it is printed after the head and before
       // the body content, so its place in the page depends on this order.
       Menu.setupHistory(HostIn,hostName,PortIn,"vtambfrhistory.htm",
                         "SelectVtam","VTAMBufferHistory",title,false,
                         Access,null,null,Company,res,menu);

	   out.println(menu);
	   menu.setLength(0);
	   menu = null;

	// Get the user Id
	HttpSession session=req.getSession(true);

	// The user check below runs only when the port parsed; gotUserIdNew returns true on failure
	// and fills Errors itself.
	StringBuffer page = new StringBuffer();

	// Make sure we have a valid user
	if(!gotError)
		gotError = CFunctions.gotUserIdNew(HostIn,PortToDo,session,Errors,req);


	//check for errors
	if(gotError)
	{
		// Reached on a bad port or a failed user check; the form is then never written, only the
		// messages.
		page = CErrors.formatErrors(Errors[0],Errors[1]);
		out.println(page);
	}
	else
	{
		// Submits by GET to VtamRoute. Every echoed value is HTML-escaped so a quote cannot close
		// the attribute; a missing parameter shows as the text "null".
		out.println("<form name=graph action=\"" + htmlEncode(res.encodeURL("/" + Company + "/servlet/VtamRoute")) + "\" method=GET onsubmit=\"return verifyCompleteDate()\">");
		// Hidden fields carry the host, port, name, access and company forward, so the report
		// servlet sees the same context this page received.
		out.println("<INPUT TYPE=Hidden Name=Host VALUE=\"" + htmlEncode(HostIn) + "\">");
		out.println("<INPUT TYPE=Hidden Name=HostPort VALUE=\"" + htmlEncode(PortIn) + "\">");
		out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\"" + htmlEncode(hostName) + "\">");
		out.println("<INPUT TYPE=Hidden Name=Access VALUE=\"" + htmlEncode(Access) + "\">");
		out.println("<INPUT TYPE=Hidden Name=Company VALUE=\"" + htmlEncode(Company) + "\">");
		out.println("<center>");
		out.println("<table cellpadding=0 cellspacing=0 border=0><tr><td valign=\"top\">");
		out.println("<table cellpadding=0 cellspacing=0 border=0 width=\"100%\"><tr>");
		out.println("<td><input type=\"image\"");
		out.println(" SRC=/images/submit.jpg border=\"0\"></td>");
		out.println("<td align=\"right\"><b> Select Report: </b></td></tr></table>");

		out.println("<table border=0><tr><td>");
		// Graph and one hour are preselected; VtamRoute turns One/Two/Three into an end hour of
		// start, start+1 or start+2.
		out.println("<INPUT Type=radio name=ReportType value=Graph checked><font size=2>Show Graph</td>");
		out.println("<td><INPUT Type=radio name=ReportType value=Report><font size=2>Show Report</td></tr>");
		out.println("<tr><td><INPUT Type=radio name=Hours value=One checked><font size=2>View one hour</td>");
		out.println("<td><INPUT Type=radio name=Hours value=Two><font size=2>View two hours</td>");
		out.println("<td width=200><INPUT Type=radio name=Hours value=Three><font size=2>View three hours</td></tr></table>");
		out.println("<br><table cellpadding=0 cellspacing=0 border=0>");

		out.println("<td width=80><font size=2>Start Date:</td>");
		// On a reload the date typed before is written back, escaped, so the user does not lose
		// it.
		out.println("<td><input type=text size=16 name=StartDate"); if(startDate != null) out.println(" value=\"" + htmlEncode(startDate) + "\"");
		out.println("></td>");
		out.println("<td width=10>&nbsp;</td>");
		out.println("<td><font size=2>mm/dd/yyyy</font></td>");
		out.println("<td width=10>&nbsp;</td><td width=100><font size=1 color=#ff0000>(Required)</font></td></table>");

		out.println("<table cellpadding=0 cellspacing=0 border=0><td width=80><font size=2>Start Hour:</td>");
		out.println("<td width=20><input type=text size=2 name=StartHour"); if(startHour != null) out.println(" value=\"" + htmlEncode(startHour) + "\"");
		out.println("></td>");
		out.println("<td width=10>&nbsp;</td>");
		out.println("<td width=100><font size=2>0-23</font></td></table>");

		out.println("</td><td valign=top>");
		out.println("<SELECT NAME=ReportName size=5 onChange=\"reload()\">");
		// The first option is selected when no report name was sent or it matches; each later
		// option is selected only on an exact match, so an unrecognised name leaves the browser's
		// own default.
		out.println("<OPTION"); if( (reportName == null) || (reportName.compareTo("UsageforAllBufferPools") == 0)) out.println(" selected"); out.println(" value=\"UsageforAllBufferPools\"> Usage for All Buffer Pools");
		out.println("<OPTION"); if( (reportName != null) && (reportName.compareTo("UsageforSpecificPool") == 0)) out.println(" selected"); out.println(" value=\"UsageforSpecificPool\"> Usage for Specific Pool");
		out.println("<OPTION"); if( (reportName != null) && (reportName.compareTo("TimesInExpansion(AllPools)") == 0)) out.println(" selected"); out.println(" value=\"TimesInExpansion(AllPools)\"> Times In Expansion (All Pools)");
		out.println("<OPTION"); if( (reportName != null) && (reportName.compareTo("DetailsforAllBufferPools") == 0)) out.println(" selected"); out.println(" value=\"DetailsforAllBufferPools\"> Details for All Buffer Pools");
		out.println("<OPTION"); if( (reportName != null) && (reportName.compareTo("DetailsforSpecificPool") == 0)) out.println(" selected"); out.println(" value=\"DetailsforSpecificPool\"> Details for Specific Pool");
		out.println("</SELECT>");

		out.println("<br><br><font size=2>For Specific Pool Reports: <br></font>");
		out.println("<font size=2>Buffer Pool Name:");
		out.println("<SELECT NAME=PoolName>");
		// an empty choice unless a specific pool report is selected
		if( (reportName == null) || (reportName.indexOf("Specific") == -1) )
			out.println("<OPTION>");
		// With a Specific report chosen there is no blank entry above, so the browser shows IOBuf
		// first and the reload script sees a non-empty pool and does not reload again.
		out.println("<OPTION value=\"IOBuf\"> IOBuf");
		out.println("<OPTION value=\"BSBuf\"> BSBuf");
		out.println("<OPTION value=\"LPBuf\"> LPBuf");
		out.println("<OPTION value=\"XDBuf\"> XDBuf");
		out.println("<OPTION value=\"LFBuf\"> LFBuf");
		out.println("<OPTION value=\"CRPLBuf\"> CRPLBuf");
		out.println("<OPTION value=\"SFBuf\"> SFBuf");
		out.println("<OPTION value=\"SPBuf\"> SPBuf");
		out.println("<OPTION value=\"APBuf\"> APBuf");
		out.println("<OPTION value=\"TIBuf\"> TIBuf");
		out.println("<OPTION value=\"CRA4\"> CRA4");
		out.println("<OPTION value=\"CRA8\"> CRA8");

		out.println("</SELECT></td>");
		out.println("</td></tr></table>");

		out.println("</center>");
		out.println("</form>");
	}

	// This just writes the end of the HTML...
	out.println("</body></html>");
	// Closing the writer ends the response; nothing may be written after this.
	out.close();
   }   //doGet()

   /**
    * Escapes the five characters that matter in HTML text and quoted attributes, e.g. a"b becomes
    * a&quot;b. A null argument becomes the text "null".
    */
   private static String htmlEncode(String s)
   {
	// String.valueOf turns null into "null"; the buffer starts at the input length and grows as
	// entities replace single characters.
	String v = String.valueOf(s);
	StringBuffer buf = new StringBuffer(v.length());
	for(int i = 0; i < v.length(); i++)
	{
		char c = v.charAt(i);
		if(c == '&') buf.append("&amp;");
		else if(c == '<') buf.append("&lt;");
		else if(c == '>') buf.append("&gt;");
		else if(c == '"') buf.append("&quot;");
		else if(c == '\'') buf.append("&#39;");
		else buf.append(c);
	}
	return buf.toString();
   }

   private static String jsEncode(String s)
   {
	String v = String.valueOf(s);
	StringBuffer buf = new StringBuffer(v.length());
	for(int i = 0; i < v.length(); i++)
	{
		char c = v.charAt(i);
		if(c < 0x20 || c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&' || c == 0x2028 || c == 0x2029)
		{
			String hex = Integer.toHexString(c);
			buf.append("\\u");
			for(int j = hex.length(); j < 4; j++)
				buf.append('0');
			buf.append(hex);
		}
		else
			buf.append(c);
	}
	return buf.toString();
   }
}
