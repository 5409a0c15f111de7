package com.melbedex.servlets.master;

import com.melbedex.services.protocol.GetMonitored;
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
 * Start screen for setting performance and availability alerts.
 * Lists the monitored resources with their current alert settings.
 *
*/
public class PerformanceAlert extends HttpServlet implements SingleThreadModel {

/**
 *
 * doPost passes the request on to doGet, which does all the work.
 *
 * @param req the servlet request
 * @param res the servlet response
*/
public void doPost(HttpServletRequest req, HttpServletResponse res) throws
  ServletException, IOException 
{
	// Both POST and GET run the same code in doGet.
	doGet( req, res );
}



/**
 *
 * doGet - Do the actual work, used for both get or post requests.
 *
 * @param req the servlet request
 * @param res the servlet response
*/
public void doGet(HttpServletRequest req, HttpServletResponse res) throws
    ServletException, IOException 
{

	// Web objects for constructing web response
	PrintWriter out;

	// Variables
	String Name;		// Input parameter name
	String company = null;			// Company to use
	String hostToDo = null;			// Current host
	String hostName = null;			// Host name assigned by host monitor
	String portToDo = null;			// Current port
	String title = "Set Performance / Availability Alerts";
	short PortIn = 5050;

	int Servers = 0;					// Number of monitored resources

	// Error handling
	String Errors[] = new String[2];	// Array for errors [0] Brief, [1] Detail
	boolean gotError = false;			// Set when error found

	// Get input values

	Enumeration values = req.getParameterNames();

	// Save parameters so that they can be used in links.
	while ( values.hasMoreElements() ) 
	{
		Name = (String) values.nextElement();
		if (Name.compareTo("HostName") == 0) 
		{
			hostName = req.getParameterValues(Name)[0];
			continue;
		}
		if (Name.compareTo("Company") == 0) 
		{
			company = req.getParameterValues(Name)[0];
			continue;
		}

		if (Name.compareTo("Host") == 0) 
		{
			hostToDo = req.getParameterValues(Name)[0];
			continue;
		}  // Host

		if (Name.compareTo("HostPort") == 0) 
		{
			portToDo = req.getParameterValues(Name)[0];
			// Test to make sure it's a valid port
			try 
			{
				// Only -32768 to 32767 parses. Any other text is reported as an invalid port, and
				// the list is not fetched.
				PortIn = Short.parseShort( portToDo );
			}	// Try
			catch (NumberFormatException e)
			{
				CErrors.invalidPortNumber( Errors );
				gotError = true;
			}

		}  // Port

	}   // for all values

	res.setContentType("text/html");
	out = res.getWriter();
	StringBuffer page = new StringBuffer();


	HttpSession session = req.getSession(true); 
	if (!gotError)
	{
		// This returns true and fills Errors when the user check fails. It is skipped after a port
		// error.
		gotError = CFunctions.gotUserIdNew( hostToDo,PortIn,session,Errors,req );
	}	// if something to do
	if ( !gotError )
	{
	      String Names[] = new String[1200];
	      String Addresses[] = new String[1200];
	      String Thresholds[] = new String[1200];
	      String Availability[] = new String[1200];
	      // getList fills these parallel arrays by index and returns how many rows it filled. Only
	      // rows below that count are read.
	      Servers = GetMonitored.getList( hostToDo, PortIn, Names, Addresses, Thresholds, Availability );
	      int r = 0;
	      if ( Servers > 0 )
	      {
	        page.append("<td><table border=2>");
	        page.append("<th><font size=2>Select</th>");
	        page.append("<th><font size=2>Address</th><th><font size=2>Name</th>");
	        page.append("<th><font size=2>Performance Alerting</th>");
	        page.append("<th><font size=2>Response Time Threshold</th>");
	        page.append("<th><font size=2>Availability Alerting</th>");
	      }
	      for ( ;r<Servers; r++ )
	      {
	        String PerfAlert="off";
			String AvailAlert="off";
			
	        page.append("<tr>");
			// With the name Resources, each checked address arrives as one value of that
			// parameter.
			page.append("<td><input type=checkbox name=Resources " + 
						" value=\""+htmlEscape(Addresses[r])+ "\">");
			page.append("</td>");
			page.append("<td align=right><font size=2>" + htmlEscape(Addresses[r]) + "</td>");
			page.append("<td align=right><font size=2>" + htmlEscape(Names[r]) + "</td>");
			
			// A threshold or availability setting of "0" means alerting is off
			PerfAlert="off";
			// A threshold or availability of "0" means alerting is off. Any other text, even "00",
			// shows as on.
			if ( Thresholds[r].compareTo( "0" ) != 0 )
			{
				PerfAlert="on";
			}
			AvailAlert="off";
			if ( Availability[r].compareTo( "0" ) != 0 )
			{
				AvailAlert="on";
			}
			
			
			page.append("<td align=right><font size=2>" + PerfAlert + "</td>");
			page.append("<td align=right><font size=2>" + htmlEscape(Thresholds[r]) + "</td>");
			page.append("<td align=right><font size=2>" + AvailAlert + "</td>");
			
	      page.append("</tr>");
	      }
	      if ( Servers == 0 )   			// No IP addresses being monitored
	      {
	      	Errors[0] = "No resources being monitored";
	      	Errors[1] = "No resources were found monitored by this host.  You may want to start monitoring by using the Master functions.  If resources are indeed being monitored by this host, there may be a communications or other problem accessing the host or host files.";
	      }
	      else
	      {
	      	page.append("</table>");
	      }


	}	// No error after check session
	// An earlier port or user error also leaves Servers at 0, so the error page is forced. Errors
	// keeps that earlier message, because the no-resources text is only set inside the block
	// above.
	if ( Servers == 0 )
	{
		gotError = true;
	}
	
	// Build the error page
	if ( gotError == true )
	{
		// The error text replaces the whole table.
		page = CErrors.formatErrors( Errors[0], Errors[1] );
	}	// if error

	// Now write the header
	out.println("<HTML><HEAD><TITLE>");	
	out.println(title);
	out.println("</TITLE></HEAD><BODY>");	

	StringBuffer menu = new StringBuffer(500);

	Menu.setupMaster( hostToDo, hostName, portToDo, 
					  "SetPerfAlert.htm", "PerformanceAlert", 
					  "PerformanceAlert", title, company, res, menu );

	out.println(menu);
	menu.setLength(0);
	menu = null;


		// Send the host information to the next.
		out.println("<form action=\"" + htmlEscape(res.encodeURL("/" + company + "/servlet/DoPerformanceAlert")) +"\" method=POST>");
		out.println("<INPUT TYPE=Hidden Name=Host VALUE=\"" + htmlEscape(hostToDo) + "\">");
		out.println("<INPUT TYPE=Hidden Name=HostPort VALUE=\"" + htmlEscape(portToDo) + "\">");
		out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\"" + htmlEscape(hostName) + "\">");
		out.println("<INPUT TYPE=Hidden Name=Company VALUE=\"" + htmlEscape(company) + "\">");
		
		// With no rows, page holds only the error text, so the alert controls are left out.
		if ( Servers == 0 )
		{
			out.println("<br>" + page );
		}
		else
		{
	        // Have some data, lets do the start /stop alerting
	        out.println("<font size=2>You may select one or more of the following resources on ");
	        out.println("<b>Host: " + htmlEscape(hostName) + " " + htmlEscape(hostToDo) + "</b> to ");
	        out.println("start alerting for availability or performance.  These resources will ");
	        out.println("be automatically monitored by the host monitor. ");
	        out.println("One or more packet sizes will be sent at each test interval.  If the response time threshold is exceeded or if a device  is unavailable, if alerting is started, a WTO will be  sent to the MVS console.</font><br>");       
	        out.println("<INPUT TYPE=\"submit\" Value=\"Start /Stop Alerting\"><br>");
			
			out.println("<table><tr>");
			out.println("<td width=25%><INPUT Type=radio name=Alert value=Start checked><font size=2>Start Alerting</td>");
			out.println("<td width=25%><INPUT Type=radio name=Alert value=Stop><font size=2>Stop Alerting</td>");
			out.println("</tr><tr>");
			out.println("<td width=25%><INPUT Type=radio name=Type value=Performance checked><font size=2>Performance</td>");
			out.println("<td width=25%><INPUT Type=radio name=Type value=Availabiliy><font size=2>Availability</td>");
			out.println("<td width=20%><font size=2>Response Time Threshold:</td>");
			// 250 is only the prefilled threshold, and the user may change it.
			out.println("<td width=5%><input type=text size=5 name=Threshold value=250></td>");
			out.println("<td> </td>");
	
			out.println("</tr></table>");
			// page opens with its own cell and table for the resource list.
			out.println("<td>" + page + "</td></tr></table></form>" );
		}	// If there were some servers to monitor
	out.println("</BODY></HTML>");
	out.close();
}   // doGet

/**
 *
 * Encode text for inclusion in HTML content or a quoted attribute.
 *
 * @param s the text to encode
*/
private static String htmlEscape( String s )
{
	// String.valueOf turns null into the text "null", so an absent parameter prints as that word
	// instead of throwing.
	String text = String.valueOf( s );
	StringBuffer buf = new StringBuffer( text.length() );
	for ( int i = 0; i < text.length(); i++ )
	{
		char c = text.charAt( i );
		switch ( c )
		{
			case '&':  buf.append( "&amp;" );  break;
			case '<':  buf.append( "&lt;" );   break;
			case '>':  buf.append( "&gt;" );   break;
			case '"':  buf.append( "&quot;" ); break;
			// The apostrophe is encoded too, so the result cannot end a single-quoted attribute
			// either.
			case '\'': buf.append( "&#39;" );  break;
			default:   buf.append( c );
		}
	}
	return buf.toString();
}

}   // PerformanceAlert
