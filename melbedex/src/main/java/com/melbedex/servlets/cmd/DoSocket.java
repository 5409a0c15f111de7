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

public class DoSocket extends HttpServlet implements SingleThreadModel {

	public void doGet(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException {
		doPost(req, res);
		}

	public void doPost(HttpServletRequest req, HttpServletResponse res)
	  throws ServletException, IOException {

	// start with some html to return to browser.

	String title = "Netstat";
	StringBuffer page = new StringBuffer();
	String company = null;
	String hostName = null;
	String hostToDo = null;
	String portToDo = null;
	short PortIn = 5050;
	String Access = "0";
	String[] Errors = new String[2];
	boolean gotError = false;

	res.setContentType("text/html");
	PrintWriter out = res.getWriter();

	// look for form data.

	String theCommand = null;
	String inCmd = null;
	String theAddress = null;
	String dropId = null;
	String addressSpace = null;
	int startComment = -1;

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
		} else if( name.compareTo("ArpAddress") == 0 ) { // from user
			theAddress = (req.getParameterValues(name))[0];
		} else if( name.compareTo("DropID") == 0 ) { // from user
			dropId = (req.getParameterValues(name))[0];
		} else if( name.compareTo("AddressSpace") == 0 ) { // from server
			addressSpace = (req.getParameterValues(name))[0];
		} else if( name.compareTo("Host") == 0 ) { // get the host name from servlet
			hostToDo = req.getParameterValues(name)[0];
		} else if( name.compareTo("HostName") == 0 ) { // get the hosts user name
			hostName = (req.getParameterValues(name))[0];
		} else if( name.compareTo("Access") == 0 ) { // get the users access level
			Access = (req.getParameterValues(name))[0];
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

	if( inCmd.length() == 0 && !gotError ) {
			Errors[0] = "No command entered";
			Errors[1] = "The Netstat command type parameter was not entered or was invalid."+
				 "  This field is required to complete this function.";
			gotError = true;
		}

	 // build command to send based on which command was selected.

	if( !gotError && inCmd.compareTo("NetStat Arp") == 0 ) {
		if (theAddress.length() == 0) {
			Errors[0] = "No address field";
			Errors[1] = "The address parameter was not entered or was invalid."+
				 "  This field is required to complete this function.";
			gotError = true;
			} else {
			inCmd = inCmd +" "+theAddress;
			}
	}
	if ( !gotError && inCmd.compareTo("NetStat TCP") == 0 ) {
		if (addressSpace.length() == 0) {
			Errors[0] = "No TCP address space name field";
			Errors[1] = "The TCP stack address space name field was not entered "+
				"or was invalid.  This field is required to complete this function.";
			gotError = true;
			} else {
			inCmd = inCmd +" "+addressSpace;
			}
	   }
	if ( !gotError && inCmd.compareTo("NetStat Drop") == 0 ) {
		if (dropId.length() == 0) {
			Errors[0] = "No connection ID field";
			Errors[1] = "The connection ID field was not "+
				"entered or was invalid.  This field is required to complete this function.";
			gotError = true;
			} else {
			inCmd = inCmd +" "+dropId;
			}
		}

	// got a user object

	HttpSession session = req.getSession(true); // get current session

	// got a userid ?  if not we will try to get one.

	if (!gotError) gotError = CFunctions.gotUserIdNew(hostToDo,
	   PortIn, session, Errors, req);

	// got a command to send ?

	if ( !gotError ) {

		// get data from host

		title = inCmd;

		// get userid for command

		String userid = (String)session.getValue("UserID");
		if(userid == null) userid = "*";

		DoNetstat.getFromHost(hostToDo, PortIn, inCmd, userid, page);
		}

	if ( gotError ) {
		page = CErrors.formatErrors(Errors[0], Errors[1]);
		}

	// return html to browser

	out.println("<HTML><HEAD><TITLE>");
	out.println("</TITLE></HEAD><BODY>");

	StringBuffer menu = new StringBuffer(500);
	Menu.setupCommands(hostToDo, hostName, portToDo, "Netstat.htm",
		"Netstat", "Netstat", title, Access, company, res, menu);
	out.println(menu);
	menu.setLength(0);
	menu = null;

	// only put out PRE tags if we got good data back.

	if(!gotError) out.println("<center><table cellspacing=0 cellpadding=0 border=0><tr><td><PRE><TT><font size=2>");
	out.println(page);
	if(!gotError) out.println("</font></TT></PRE></td></tr></table></center>");

	// end of html that has been returned to browser.

	out.println("</BODY></HTML>");
	out.close();

 } // end of doPost(...)

}
