/*
 * Builds an HTML page of FTP diagnostic details for one address, and answers POST the same way as
 * GET. doGet gathers request parameters into locals. It checks the port and then the session user,
 * and fills the page body either from the formatted error pair or from SelectedUserFTPDiagnostic.
 * The page is then written in a fixed order: the escaped title, a menu from Menu.setupExpertAppls,
 * and the body. escapeHtml is applied only to the title text.
 */
package com.melbedex.servlets.history.ftp;

import com.melbedex.history.ftp.SelectedUserFTPDiagnostic;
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

//*****************************************************************************
//  Class FtpDiagnose
//
//******************************************************************************

public class FtpDiagnose extends HttpServlet implements SingleThreadModel
{

//*****************************************************************************
// doPost
//*****************************************************************************
public void doPost(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException
{
	// POST carries no separate logic, so both request methods produce the same page.
	doGet(req, res);
}


//*****************************************************************************
// doGet
//*****************************************************************************
public void doGet(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException
{
	String title = "FTP Details for ";
	// The port defaults to 5050 when the request has no HostPort parameter.
	short PortIn = 5050;
	String Access = "0";
	String company = null;

	String hostToDo = null, hostName = null, portToDo = null;
	String startDayToDo = "", startJulDayToDo = "", startMonthToDo = "";
	String startYearToDo = "", startHourToDo = "", startMinutesToDo = "";
	String startSecondsToDo = "", startTTToDo = "";
	short startDayShort = 0, startMonthShort = 0, startYearShort = 0;
	short startJulDayShort = 0;
	String startTimeToDo = "", endTimeToDo = "";
	short startHourShort = 0, endHourShort = 0;
	short startMinutesShort = 0, startSecondsShort = 0;
	short startTTShort = 0;
	String reportSpanToDo = "", reportTypeToDo = "", reportNameToDo = "";
	String addressToDo = "", numberToDo = "", clientOrServer = "Server";
	int minimumBytes = 0;
	short NumberIn = 0;
	StringBuffer page = new StringBuffer();
	boolean gotError = false;
	// Holds two error text slots, which are later passed to CErrors.formatErrors as its two
	// arguments.
	String[] Errors = new String[2];

	// get the parameters
	Enumeration values = req.getParameterNames();
	// Parameters are matched by exact name and only the first value of each is kept. Names not
	// listed below are ignored.
	while (values.hasMoreElements())
	{
		// get the next name parameter
		String name = (String) values.nextElement();

		if (name.compareTo("Host") == 0)
		{
			hostToDo = req.getParameterValues(name)[0];
			continue;
		}

		if (name.compareTo("Company") == 0)
		{
			company = req.getParameterValues(name)[0];
			continue;
		}
		if (name.compareTo("HostPort") == 0)
		{
			portToDo = req.getParameterValues(name)[0];
			try {
				// A value outside the short range, such as "70000", throws NumberFormatException
				// just as "abc" does, and either case flags an error.
				PortIn = Short.parseShort(portToDo);
			}catch(NumberFormatException e) {
				CErrors.invalidPortNumber(Errors);
				gotError = true;
			}
			continue;
		}
		if (name.compareTo("NumberToDo") == 0)
		{
			numberToDo = req.getParameterValues(name)[0];
			try {
				// For this and every start field below, a value that fails to parse leaves the
				// short at 0 while the raw string is still kept.
				NumberIn = Short.parseShort(numberToDo);
			}catch(NumberFormatException e) {
			}
			continue;
		}

		if (name.compareTo("StartDay") == 0)
		{
			startDayToDo = req.getParameterValues(name)[0];
			try{
				startDayShort = Short.parseShort(startDayToDo);
			}catch(NumberFormatException e){
				}
			continue;
		}

		if (name.compareTo("StartJulDay") == 0)
		{
			startJulDayToDo = req.getParameterValues(name)[0];
			try{
				startJulDayShort = Short.parseShort(startJulDayToDo);
			}catch(NumberFormatException e){
				}
			continue;
		}

		if (name.compareTo("StartMonth") == 0)
		{
			startMonthToDo = req.getParameterValues(name)[0];
			try{
				startMonthShort = Short.parseShort(startMonthToDo);
			}catch(NumberFormatException e){
				}
			continue;
		}

		if (name.compareTo("StartYear") == 0)
		{
			startYearToDo = req.getParameterValues(name)[0];
			try{
				startYearShort = Short.parseShort(startYearToDo);
			}catch(NumberFormatException e){
				}
			continue;
		}

		if (name.compareTo("StartHour") == 0)
		{
			startHourToDo = req.getParameterValues(name)[0];
			try{
				startHourShort = Short.parseShort(startHourToDo);
			}catch(NumberFormatException e){
				}
			continue;
		}

		if (name.compareTo("StartMinutes") == 0)
		{
			startMinutesToDo = req.getParameterValues(name)[0];
			try{
				startMinutesShort = Short.parseShort(startMinutesToDo);
			}catch(NumberFormatException e){
				}
			continue;
		}

		if (name.compareTo("StartSeconds") == 0)
		{
			startSecondsToDo = req.getParameterValues(name)[0];
			try{
				startSecondsShort = Short.parseShort(startSecondsToDo);
			}catch(NumberFormatException e){
				}
			continue;
		}

		if (name.compareTo("StartTT") == 0)
		{
			startTTToDo = req.getParameterValues(name)[0];
			try{
				startTTShort = Short.parseShort(startTTToDo);
			}catch(NumberFormatException e){
				}
			continue;
		}
		if (name.compareTo("HostName") == 0)
		{
			hostName = req.getParameterValues(name)[0];
			continue;
		}

		if (name.compareTo("Access") == 0)
		{
			Access = req.getParameterValues(name)[0];
			continue;
		}

		if (name.compareTo("ReportType") == 0)
		{
			reportTypeToDo = req.getParameterValues(name)[0];
			continue;
		}

		if (name.compareTo("ReportName") == 0)
		{
			reportNameToDo = req.getParameterValues(name)[0];
			continue;
		}

		if (name.compareTo("ReportSpan") == 0)
		{
			reportSpanToDo = req.getParameterValues(name)[0];
			continue;
		}

		if (name.compareTo("Address") == 0)
		{
			addressToDo = req.getParameterValues(name)[0];
			continue;
		}

		if (name.compareTo("ClientOrServer") == 0)
		{
			// There is no continue here, because this is the last test in the loop body.
			clientOrServer = req.getParameterValues(name)[0];
		}
	}

	// Get a writer to write back to the servlet
	res.setContentType("text/html");
	// Once the writer is obtained, every path below ends by writing a full page, so errors are
	// reported inside the HTML rather than through an HTTP error status.
	PrintWriter out = res.getWriter();

	HttpSession session = req.getSession(true);

	// The user check runs only when the port parsed cleanly. Its return value becomes the error
	// flag, and the Errors slots it was given are what get formatted next.
	if (gotError == false)
		gotError = CFunctions.gotUserIdNew(hostToDo, PortIn, session, Errors, req);

 	if (gotError) {
		page = CErrors.formatErrors(Errors[0],Errors[1]);
	}

	if (gotError == false)
	{
		// Fixed values 1 and 0 are passed here, whatever was sent in the ReportType and ReportSpan
		// parameters.
		short ReportTypeShort = 1, ReportSpanShort = 0;
		page = SelectedUserFTPDiagnostic.getFTPDiagnostic(hostToDo, hostName, PortIn,
						startDayShort, startJulDayShort, startMonthShort, startYearShort,
						startHourShort, startMinutesShort, startSecondsShort, startTTShort,
						clientOrServer, addressToDo, ReportTypeShort, ReportSpanShort, reportNameToDo);
	}

	title = title + addressToDo;

	out.println("<HTML><HEAD><TITLE>");
	// Only the title text is escaped here. The raw title is passed to the menu builder below.
	out.println(escapeHtml(title));
	out.println("</TITLE></HEAD><BODY>");

	StringBuffer menu = new StringBuffer(500);
	// The builder appends its output to the supplied buffer, and that buffer is printed right
	// after the call.
	Menu.setupExpertAppls(hostToDo,hostName,portToDo,"FTPExpert.htm",
							"SelectFtp","FTPExpert",title,Access,
							"FTPExpert",company,res, menu);
	out.println(menu);
	// The buffer is emptied and released once it has been printed, because it is not used again.
	menu.setLength(0);
	menu = null;

	out.println(page);

	out.println("</BODY></HTML>");
	out.close();
}   // end doGet method


//*****************************************************************************
// escapeHtml - makes request text safe to write into the page
//*****************************************************************************
private static String escapeHtml(String text)
{
	// A null input gives null back. doGet always passes a concatenated, non-null title.
	if (text == null)
		return null;
	// The starting capacity is the input length, and the buffer grows when entities make the
	// result longer.
	StringBuffer escaped = new StringBuffer(text.length());
	for (int i = 0; i < text.length(); i++)
	{
		char c = text.charAt(i);
		// Each of the five markup characters is replaced by its entity, so "a<b" becomes "a&lt;b".
		// Any other character is copied unchanged.
		switch (c)
		{
			case '<':  escaped.append("&lt;");   break;
			case '>':  escaped.append("&gt;");   break;
			case '&':  escaped.append("&amp;");  break;
			case '"':  escaped.append("&quot;"); break;
			case '\'': escaped.append("&#39;");  break;
			default:   escaped.append(c);
		}
	}
	return escaped.toString();
}

}   // end class FtpDiagnose
