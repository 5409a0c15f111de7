/*
 * Renders a form listing the resources a master host currently monitors, so the user can pick some
 * to stop monitoring. doGet reads Host, HostPort, HostName and Company from the request. It checks
 * the user against the host through CFunctions.gotUserIdNew, then fetches the monitored list with
 * GetMonitored.getList and builds one checkbox row per entry. Each step runs only while gotError
 * is still false; on failure the two-part message in Errors is shown instead. The form posts the
 * checked addresses, plus the four request values as escaped hidden fields, to the company's
 * DoStopMonitor servlet.
 */
package com.melbedex.servlets.master;

import com.melbedex.services.protocol.GetMonitored;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class StopMonitor extends HttpServlet implements SingleThreadModel
{
    public void doPost(HttpServletRequest req, HttpServletResponse res)
		       throws ServletException, IOException
    {
	// POST and GET share one handler, so the parameters may arrive in either the query string or
	// the form body.
	doGet(req,res);
    }
    public void doGet(HttpServletRequest req, HttpServletResponse res)
		       throws ServletException, IOException
    {
	//Parameter Variables
	CFunctions CommFunc = new CFunctions();

	String title = "Stop Monitoring";
	String company = null;
	String hostToDo = null;
	String hostName = null;
	String portToDo = null;
	// Default port used when no HostPort parameter arrives; if one does, it must parse as a signed
	// short, so text such as "70000" or "abc" takes the invalid-port path below.
	short PortIn = 5050;
	int Servers = 0;


	// Slot 0 holds an error title and slot 1 a detail message, filled by the CErrors helpers or
	// directly, and later passed to CErrors.formatErrors.
	String[] Errors = new String[2];
	boolean gotError = false;


	Enumeration values = req.getParameterNames();
	String name = "";
	while (values.hasMoreElements())
	{
	    name = (String)values.nextElement();
	    if(name.compareTo("HostName")== 0)
	    {
		// When a parameter name repeats, only its first value is kept.
		hostName = req.getParameterValues(name)[0];
	    }
	    else if(name.compareTo("Company")== 0)
	    {
		company = req.getParameterValues(name)[0];
	    }
	    else
	    {
		if(name.compareTo("Host")== 0)
		{
		    hostToDo = req.getParameterValues(name)[0];
		}
		else if(name.compareTo("HostPort")== 0)
		{
		    portToDo = req.getParameterValues(name)[0];
		    try
		    {
			PortIn = Short.parseShort(portToDo);
		    }
		    catch(NumberFormatException NE)
		    {
			CErrors.invalidPortNumber(Errors);
			gotError = true;
		    }
		}
	    }
	}

	res.setContentType("text/html");
	java.io.PrintWriter out = res.getWriter();
	StringBuffer page = new StringBuffer();
	StringBuffer menu = new StringBuffer();


	HttpSession session = req.getSession(true);

	if(!gotError)
	    gotError = CommFunc.gotUserIdNew(hostToDo,PortIn,session,Errors,req);

	if(!gotError)
	{
	    // Parallel arrays that GetMonitored.getList fills: index r of each describes the same
	    // resource, and Servers says how many slots are used.
	    String[] Names = new String[1200];
	    String[] Addresses = new String[1200];
	    String[] Thresholds = new String[1200];
	    String[] Availability = new String[1200];


	    Servers = GetMonitored.getList(hostToDo, PortIn, Names,Addresses, Thresholds, Availability);
	    int r = 0;



	    if(Servers > 0)
	    {
		page.append("<td><table border=2>");
		page.append("<th><font size=2>Select</th>");
		page.append("<th><font size=2>Address</th><th><font size=2>Name</th>");
		page.append("<th><font size=2>Performance Alerting</th>");
		page.append("<th><font size=2>Response Time Threshold</th>");
		page.append("<th><font size=2>Availability Alerting</th>");
	    }

	    String curName = null;

	    for(r=0; r<Servers;r++)
	    {
		String PerfAlert = "off";
		String AvailAlert = "off";
		// A missing name prints as "-" so the cell is never empty.
		if(Names[r]==null)
		    curName = "-";
		else
		    curName = Names[r];

		page.append("<tr>");
		// Every checkbox shares the name Resources, so the receiving servlet gets one address
		// value per selected row.
		page.append("<td><input type=checkbox name=Resources "+
			    " value="+Addresses[r]+"></td>");
		page.append("<td align=right><font size=2>"+ Addresses[r]+"</td>");
		page.append("<td align=right><font size=2>"+ curName +"</td>");
		PerfAlert = "off";
		// A threshold or availability value of exactly "0" shows as off; any other text, even
		// "00", shows as on.
		if(Thresholds[r].compareTo("0")!=0)
		    PerfAlert = "on";

		AvailAlert = "off";
		if(Availability[r].compareTo("0")!=0)
		    AvailAlert = "on";

		page.append("<td align=right><font size=2>"+ PerfAlert +"</td>");
		page.append("<td align=right><font size=2>"+ Thresholds[r]+"</td>");
		page.append("<td align=right><font size=2>"+ AvailAlert +"</td>");
		page.append("</tr>");
	    }
	}


	// A successful lookup with zero entries becomes an error, so the user sees an explanation
	// instead of an empty table.
	if(!gotError && Servers==0)
	{
	    Errors[0] = "No resources being monitored";
	    Errors[1] = "No resources were found monitored by this host.  "+
		"You may want to start monitoring by using the Master functions.  "+
		"If resources are indeed being monitored by this host, there may "+
		"be a communications or other problem accessing the host or host files.";
	    gotError = true;
	}
	else
	{
	    // Also reached on the error path, where page is later replaced by the formatted errors, so
	    // this tag is printed only after real rows.
	    page.append("</table>");
	}




	out.println("<HTML><HEAD><TITLE>");
	out.println(title);
	out.println("</TITLE></HEAD><BODY>");

	//Get the menu set up
	menu = new StringBuffer(500);
	// The menu is written before the body, so it heads both the error page and the form.
	Menu.setupMaster(hostToDo,hostName, portToDo,"StopMonitor.htm","StopMonitor","StopMonitoring",title,company,res,menu);

	out.println(menu);
	menu.setLength(0);
	menu = null;

	if(gotError)
	{
	    page = CErrors.formatErrors(Errors[0],Errors[1]);
	    out.println("<br>"+page);
	}


	if(!gotError)
	{
	    out.println("<form action=\""+htmlEscape(res.encodeURL("/"+
						      company+"/servlet/DoStopMonitor"))+
			"\" method=POST>");
	    // Values are escaped so a quote or angle bracket in them cannot end the attribute early.
	    out.println("<INPUT TYPE=Hidden Name=Host VALUE=\""+htmlEscape(hostToDo)+"\">");
	    out.println("<INPUT TYPE=Hidden Name=HostPort VALUE=\""+htmlEscape(portToDo)+"\">");
	    out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\""+htmlEscape(hostName)+"\">");
	    out.println("<INPUT TYPE=Hidden Name=Company VALUE=\""+htmlEscape(company)+"\">");
	    out.println("<INPUT TYPE=\"submit\" Value=\"Stop Monitoring\"><br>");
	    out.println("<table><tr><td valign=top width = 20%>");
	    out.println("<b> Select one or more resources to stop monitoring </b></td>");
	    out.println("<td valign=top>"+page+"</td></tr></table>");

	}
	out.println("</form></BODY></HTML>");
	out.close();
    }

    // Escapes text for use in a quoted HTML attribute value
    private static String htmlEscape(String text)
    {
	// String.valueOf turns null into the text "null", so a missing parameter shows as that word
	// instead of throwing; for example, Tom"s & Co becomes Tom&quot;s &amp; Co.
	String value = String.valueOf(text);
	StringBuffer escaped = new StringBuffer(value.length());
	for(int i=0;i<value.length();i++)
	{
	    char c = value.charAt(i);
	    switch(c)
	    {
		case '&': escaped.append("&amp;"); break;
		case '<': escaped.append("&lt;"); break;
		case '>': escaped.append("&gt;"); break;
		case '"': escaped.append("&quot;"); break;
		case '\'': escaped.append("&#39;"); break;
		default: escaped.append(c);
	    }
	}
	return escaped.toString();
    }
}
// end of StopMonitor servlet
