package com.melbedex.servlets.cmd;

import com.melbedex.services.protocol.DoNetstat;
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

public class DoPing extends HttpServlet implements SingleThreadModel {

   public void doPost(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException {
		doGet(req, res);
		}

	public void doGet(HttpServletRequest req, HttpServletResponse res)
	  throws ServletException, IOException {

	// start with some html to return to browser.

	String title = "Ping";
	StringBuffer page = new StringBuffer();
	res.setContentType("text/html");
	PrintWriter out = res.getWriter();

	// look for form data.

	String company = null;
	String theCommand = null;
	String inCmd = null;
	String theAddress = null;
	String bytesToSend = null;
	String timesToSend = null;
	String pingTimeout = null;
	String hostToDo = null;
	String hostName = null;
	String portToDo = null;
	String Access = "0";
	int startComment = -1;
	short PortIn = 5050;
	boolean gotError = false;
	String Errors [] = new String[2];

	// have to work with each parameter name encountered.

	String name;
	Enumeration values = req.getParameterNames(); // get names from servlet
	while (values.hasMoreElements()) {
		name = (String) values.nextElement();
		if( name.compareTo("CmdName") == 0 ) { // get menu selection
			theCommand = req.getParameterValues(name)[0];
			startComment = theCommand.indexOf("-");
			inCmd = theCommand.substring(0, (startComment -1 ));
		} else if( name.compareTo("Company") == 0 ) { // menu selection
			company = (req.getParameterValues(name))[0];
		} else if( name.compareTo("PingAddress") == 0 ) { // from servlet
			theAddress = (req.getParameterValues(name))[0];
		} else if( name.compareTo("BytesToSend") == 0 ) { // from user
			bytesToSend = (req.getParameterValues(name))[0];
		} else if( name.compareTo("TimesToSend") == 0 ) { // from user
			timesToSend = (req.getParameterValues(name))[0];
		} else if( name.compareTo("Timeout") == 0 ) { // from user
			pingTimeout = (req.getParameterValues(name))[0];
		} else if( name.compareTo("HostName") == 0 ) { // get the hosts user name
			hostName = (req.getParameterValues(name))[0];
		} else if( name.compareTo("Access") == 0 ) { // get the users access level
			Access = (req.getParameterValues(name))[0];
		} else if( name.compareTo("Host") == 0 ) { // get the host name from servlet
			hostToDo = req.getParameterValues(name)[0];
		} else if( name.compareTo("PortName") == 0 ) { // get the port name from servlet
			portToDo = req.getParameterValues(name)[0];

			// check to see if port number was valid.

			try	{
				PortIn = Short.parseShort( portToDo );
				} catch ( NumberFormatException nf) {
				CErrors.invalidPortNumber(Errors);
				gotError = true;
				}
			}
		}

	// if loop back sock then we will addend 127.0.0.1 for the address, else
	// the address will be validated.

	int gotLoop = 0;
	gotLoop = theCommand.indexOf("Loopback");
	if( gotLoop == -1 ) {
		if (theAddress.length() == 0) {
			Errors[0] = "No address field";
			Errors[1] = "The address parameter was not entered or was invalid."+
			 "  This field is required to complete this function.";
			gotError = true;
			} else {
			inCmd = inCmd +" "+theAddress;
			}
	   } else {
		inCmd = inCmd + " 127.0.0.1";
		}

	// check to see if this is a change button. if it is the
	// add the right paramaters to the command.

	int gotChg = 0;
	gotChg = theCommand.indexOf("Change");

	// got a user object

	HttpSession session = req.getSession(true); // get current session

	// got a userid ?  if not we will try to get one.

	if (!gotError) gotError = CFunctions.gotUserIdNew(hostToDo,
	   PortIn, session, Errors, req);

	// got everything to get data from the host.

	if (!gotError) {

		// if change button then add string to command.

		if( gotChg != -1 ) {
			inCmd = inCmd + " ( Length "+bytesToSend+
								 " Count "+timesToSend+
								 " Timeout "+pingTimeout;
		   }

		// get userid for command

		String userid = (String)session.getValue("UserID");
		if(userid == null) userid = "*";

		// get data from host

		title = inCmd;
		DoNetstat.getFromHost(hostToDo, PortIn, inCmd, userid, page);
		}

	if ( gotError ) {
		page = CErrors.formatErrors(Errors[0], Errors[1]);
		}

	// return html to browser

	out.println("<HTML><HEAD><TITLE>");
	out.println("</TITLE></HEAD><BODY>");

	StringBuffer menu = new StringBuffer(500);
	Menu.setupCommands(hostToDo, hostName, portToDo,
	   "Ping.htm", "Ping", "Ping", title, Access, company, res, menu);
	out.println(menu);
	menu.setLength(0);
	menu = null;

	// only put out PRE tags if we got good data back.

	if(!gotError) out.println("<font color=black><PRE><TT>");
	out.println(page);
	if(!gotError) out.println("</TT></PRE>");

	// end of html that has been returned to browser.

	out.println("</BODY></HTML>");
	out.close();

 } // end of doGet(...)

}
