package com.melbedex.servlets.cmd;

import com.melbedex.services.protocol.VtamToHost;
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
 * Do VTAM Commands.  This procedure will take a VTAM
 * command as input and return a formatted output of
 * display and operator output.
 *<p>
 * User can enter a VTAM command to use or select one
 * from a drop down box.
 * <p>
 * The following arguments are accepted or required by
 * this procedure.
 * <ul>
 * <li>CmdName - Command Name from drop down box
 * <li>StorageCmd - Command for Storage
 * <li>Standalone - Standalone command.
 * <li>Nodename - Node Name, not used for standalone commands
 * <li>FNetParms - Additional parms for F NET commands
 * <li>Host - The host to query
 * <li>HostName - Host Name
 * <li>PortName - Port of the host
 * <li>Access - Command Access Number; the level the session logged on with is used instead
 * <li>Company - Company Name
 * </ul>
 */

public class DoVtam extends HttpServlet implements SingleThreadModel {

public void doPost(HttpServletRequest req,
			HttpServletResponse res) throws ServletException, IOException {
	doGet (req,res);
}
public void doGet(HttpServletRequest req,
			HttpServletResponse res) throws ServletException, IOException {

  String title = "VTAM Command";  // For help file
  StringBuffer page = new StringBuffer();
  res.setContentType("text/html");
  PrintWriter out = res.getWriter();
  String theCommand = "";		// Command Passed in
  String inCmd = "";			// Command for VTAM
  String standaloneCmd = "";		// Command for standalone to check
  String storageCmd = "";		// Storage Command
  String additionalParms = "";   // Additional Parms for F Net commands
  String company = null;			// Company From input
  String theNodename = "";		// Node name from input
  String hostToDo = null;			// The Host to Do
  String hostName = null;		// The Host Name
  String portToDo = null;		// The Port to Do
  String Access = "0";			// Default access if not one
  int notFound = -1;
  short PortIn = 5050;		// Default Port
  boolean gotError = false;		// General Error Flag
  String [] Errors = new String[2];
  Enumeration values = req.getParameterNames();

    while(values.hasMoreElements()){
      String name = (String)values.nextElement();
      int startComment;
      if (name.compareTo("CmdName") == 0)  {
	theCommand = req.getParameterValues(name)[0];
	startComment = theCommand.indexOf("-");
	if (startComment != notFound) {
	  inCmd = theCommand.substring(0,startComment-1);
	}
      }
      else if(name.compareTo("Company") == 0)  {
	company = req.getParameterValues(name)[0];
      }
      else if(name.compareTo("StorageCmd") == 0)  {
	theCommand = req.getParameterValues(name)[0];
	startComment = theCommand.indexOf("-");
	if (startComment != notFound) {
	  storageCmd = theCommand.substring(0,startComment-1);
	}
      }
      else if(name.compareTo("FNetParms") == 0)  {
	additionalParms = req.getParameterValues(name)[0];
      }

      else if(name.compareTo("Nodename") == 0)  {
	theNodename = req.getParameterValues(name)[0];
      }
      else if(name.compareTo("Standalone") == 0)  {
	String tmp = req.getParameterValues(name)[0];
	standaloneCmd = tmp.trim();
	standaloneCmd = standaloneCmd.toUpperCase();
      }
      else if(name.compareTo("HostName") == 0)  {
	hostName = req.getParameterValues(name)[0];
      }
      else if(name.compareTo("Access") == 0)  {
	Access = req.getParameterValues(name)[0];
      }
      else if(name.compareTo("Host") == 0)  {
	hostToDo = req.getParameterValues(name)[0];
      }
      else if(name.compareTo("PortName") == 0)  {
	portToDo = req.getParameterValues(name)[0];
	try{
	  PortIn = Short.parseShort(portToDo);
	}catch(NumberFormatException e) {
	  CErrors.invalidPortNumber(Errors);
	  gotError = true;
	}
      }
    }	// end of search

    // Check for no command
    if(inCmd.length() == 0 && standaloneCmd.length() == 0 && storageCmd.length() == 0) {
      Errors[0] = "No command entered";
      Errors[1] = "No command was entered. A command must be entered or selected to complete this function.";
      gotError = true;
    }

    // Now check for missing nodename
      if(theNodename.length() == 0 && inCmd.length() > 0 && standaloneCmd.length() == 0  && inCmd.compareTo("D Net,Trl") != 0) {
      Errors[0] = "No nodename field";
      Errors[1] = "The nodename parameter was not entered or was invalid.  " +
		  "A nodename is required to complete this function.";
      gotError = true;
    }
    HttpSession session = req.getSession(true);
    // The authority is the level this session logged on with, not the one the request carries
    Access = (String)session.getValue("Access");
    if (Access == null) Access = String.valueOf(Menu.AESPM);

   // And check for bad access for the standalone command
    if (standaloneCmd.length() > 0) {
      String xStand = standaloneCmd.substring(0,1);
      if (xStand.compareTo("D")  != 0 &&
	  Access.compareTo("6")  != 0 &&
	  Access.compareTo("4")  != 0 &&
	  Access.compareTo("1")  != 0 &&
	  Access.compareTo("0")  != 0) {
	    Errors[0] = "Invalid authority";
	    Errors[1] = "The userid being used does not have the authority to perform this function.";
	    gotError = true;
      }
      if (Access.compareTo("6") == 0 |
	  Access.compareTo("4") == 0 |
	  Access.compareTo("1") == 0 |
	  Access.compareTo("0") == 0) {
	    if (xStand.compareTo("D") != 0 && xStand.compareTo("V") != 0 && xStand.compareTo("F") != 0)   {
	      Errors[0] = "Invalid command type";
	      Errors[1] = "The command type being used cannot be performed by this function.  The only " +
			    "valid commands are V NET, D NET, or F NET." ;
	  gotError = true;
	    }
      }
    }

   if (!gotError) {	// No errors, build the VTAM command
   if (inCmd.length() > 0 && inCmd.indexOf("D Net,Trl") == -1 ) {
     inCmd = inCmd + ",id=" + theNodename;
      String xNet = inCmd.substring(0,1);
      if (xNet.compareTo("D") == 0) inCmd = inCmd + ",e";
      if (xNet.compareTo("F") == 0) {
        if (additionalParms.length() > 0) {
	  inCmd = inCmd + additionalParms;
        }
      }
    }
    if (inCmd.compareTo("D Net,Trl,Trle") == 0) {
      inCmd =  inCmd + "=" + theNodename;
    }
    if (standaloneCmd.length() > 0) {
      inCmd =  standaloneCmd;
    }
    if (storageCmd.length() > 0) {
      inCmd = storageCmd;
    }
	 
  // Now do userid portion

  gotError = CFunctions.gotUserIdNew(hostToDo,PortIn,session,Errors,req);
	
 }
 if (!gotError) {
   String userid = (String)session.getValue("UserID");
   if (userid == null) userid = "*";
    title = inCmd;
  
    page = VtamToHost.getFromHost(hostToDo,PortIn,inCmd,userid);
  }
if (gotError) {
	page = CErrors.formatErrors(Errors[0],Errors[1]);
   }
 out.println("<HTML><HEAD><TITLE>");
 out.println("</TITLE></HEAD><BODY>");

    StringBuffer menu = new StringBuffer(500);

 // Pick helpfile and menu for command type
if (storageCmd.length() > 0) {
  Menu.setupCommands(hostToDo,hostName,portToDo,"storage.htm","Storage",
    "StorageCommands",title,Access,company,res,menu);
}
else {
  Menu.setupCommands(hostToDo,hostName,portToDo,"vtamcmd.htm","Vtam",
    "VTAMCommands",title,Access,company,res,menu);
}


    out.println(menu);
    menu.setLength(0);
    menu = null;

  if(!gotError) {
    out.println("<font color=black><PRE><TT>");
  }
  out.println(page);
  if(!gotError) {
    out.println("</TT></PRE>");
  }
  out.println("</BODY></HTML>");
  out.close();
}
} // End of class
