package com.melbedex.servlets.cmd;

import com.melbedex.services.protocol.MvsToHost;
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

public class DoMvs extends HttpServlet implements SingleThreadModel {

   public void doPost(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException {
		doGet(req, res);
		}

	public void doGet(HttpServletRequest req, HttpServletResponse res)
   throws ServletException, IOException {

	// start with some html to return to browser.

	String title = "MVS Command";
	StringBuffer page = new StringBuffer();
	res.setContentType("text/html");
	PrintWriter out = res.getWriter();

	// look for form data.

	String company = null;
	String theCommand = "";
	String inCmd = "";
	String parameterToAdd = "";
	String parameterToAdd2 = "";
	String LinkState = "";
	String LsID = "";
	String adRouter = "";
	String Area = "";
	String hostToDo = null;
	String hostName = null;
	String portToDo = null;
	String HelpFile = "ospf.htm";
	String TCPJob = "";
	String DTCPIP = "No";
	String Access = "0";
	int notFound = -1;
	short PortIn = 5050;
	boolean gotError = false;
	String Errors [] = new String[2];

	// have to work with each parameter name encountered.

	String name;
	String tmp;
	Enumeration values = req.getParameterNames(); // get names from servlet
	while (values.hasMoreElements()) {
		name = (String) values.nextElement();
		if( name.compareTo("CmdName") == 0 ) { // get menu selection
			inCmd = req.getParameterValues(name)[0];
		} else if( name.compareTo("Company") == 0 ) { // from menu selection
			company = (req.getParameterValues(name))[0];
		} else if( name.compareTo("TCPJobname") == 0 ) { // from user input field
			TCPJob = (req.getParameterValues(name))[0];
		} else if( name.compareTo("DTCPIP") == 0 ) { // from user menu selection
			DTCPIP = (req.getParameterValues(name))[0];
		} else if( name.compareTo("CmdParm") == 0 ) { // from user input field
			tmp = (req.getParameterValues(name))[0];
			parameterToAdd = tmp.trim();
		} else if( name.compareTo("CmdParm2") == 0 ) { // from user menu selection
			tmp = (req.getParameterValues(name))[0];
			parameterToAdd2 = tmp.trim();
		} else if( name.compareTo("LinkState") == 0 ) { // from user menu selection
			LinkState = (req.getParameterValues(name))[0];
		} else if( name.compareTo("LsID") == 0 ) { //from user input field
         tmp = (req.getParameterValues(name))[0];
			LsID = tmp.trim();
		} else if( name.compareTo("adRouter") == 0 ) { //from user input field
			tmp= (req.getParameterValues(name))[0];
			adRouter = tmp.trim();
		} else if( name.compareTo("Area") == 0 ) { //from user input field
			tmp = (req.getParameterValues(name))[0];
			Area = tmp.trim();
		} else if( name.compareTo("HelpFile") == 0 ) {	// get help html from servlet
			HelpFile = req.getParameterValues(name)[0];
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

	// make sure a command was entered

	if (inCmd.length() == 0) {
		Errors[0] = "No command entered";
		Errors[1] = "No command was entered.A command must be entered or selected to complete this function.";
		gotError = true;
		}

	// got a user object

	HttpSession session = req.getSession(true); // get current session

	// got a userid ?  if not we will try to get one.

	if (!gotError) gotError = CFunctions.gotUserIdNew(hostToDo,
	   PortIn, session, Errors, req);

	// build the OSPF link state advertisement command.

	if (!gotError && inCmd.compareTo("OMPROUTE,OSPF,LSA,LSTYPE") == 0) {
		inCmd = inCmd +"="+LinkState+",LSID="+LsID+",ORIG="+
		   adRouter+",AREAID="+Area;
		}

	// check to see if TCPIP command and create appropriate string for doing.

	if (!gotError) {

		// a command ending in '=' gets the parameter value appended

		String equals = inCmd.substring(inCmd.length()-1, inCmd.length());
		if (parameterToAdd.length() == 0) parameterToAdd = parameterToAdd2;
		if (equals.compareTo("=") == 0 ) {
			inCmd = inCmd + parameterToAdd;
			}

      // doing TCPIP commands between different TCP stacks ?

		if (DTCPIP.compareTo("Yes") == 0 ) {
			inCmd = "D TCPIP,"+TCPJob+","+inCmd;
			}

		} // end of ( !gotError )

	// got everything to get data from the host.

	if (!gotError) {

		// get userid for command

		String userid = (String)session.getValue("UserID");
		if(userid == null) userid = "*";

		// get data from host

		title = inCmd;
		page = MvsToHost.getFromHost(hostToDo, PortIn, inCmd, userid);
		}

	if ( gotError ) {
		page = CErrors.formatErrors(Errors[0], Errors[1]);
		}

	// return html to browser

	out.println("<HTML><HEAD><TITLE>");
	out.println("</TITLE></HEAD><BODY>");

	StringBuffer menu = new StringBuffer(500);
	Menu.setupCommands(hostToDo, hostName, portToDo, HelpFile,
		"SelectCommand", "Command", title, Access, company, res, menu);
	out.println(menu);
	menu.setLength(0);
	menu = null;

	// only put out PRE tags if we got good data back.

	if(!gotError) out.println("<PRE><TT>");
	out.println(page);
	if(!gotError) out.println("</TT></PRE>");

	// end of html that has been returned to browser.

	out.println("</BODY></HTML>");
	out.close();

 } // end of doGet(...)

}
