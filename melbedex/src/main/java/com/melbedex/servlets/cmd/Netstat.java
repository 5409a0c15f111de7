/*
 * Builds an HTML page where a user picks a NetStat command and submits it, with the host details
 * it received, to the DoSocket servlet under the given company path. Request parameters are first
 * read into locals. The page then writes the shared command menu, checks the user on the target
 * host through CFunctions.gotUserIdNew, and prints either the formatted error or the selection
 * form. A bad port and a failed user check both set the same gotError flag and fill the two-slot
 * Errors array, so the form appears only when neither happens. The Access value decides whether
 * the Drop choice and its Connection ID field are offered.
 */
package com.melbedex.servlets.cmd;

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
 * Do the NetStat command.  Create HTML dynamically
 * for the command selection.
 * <p>
 * A drop down box will be provided to select the
 * command, and input boxes for a field input.
 * <p>
 * The drop down will depend on the value of the
 * access field.  For access 1, 2 and 3 the drop
 * command will not be included.  All other access
 * values have all the choices provided.
 * <p>
 * The following arguments are accepted or required by
 * this procedure.
 * <ul>
 * <li>Host - Host Address
 * <li>HostPort - Host Port
 * <li>HostName - Host Name
 * <li>Access - Access number
 * <li>CmdName - Command Name
 * <li>Company - Company Name
 * </ul>
 */

public class Netstat extends HttpServlet implements SingleThreadModel {

/**
 * POST and GET are handled the same way, so the form can be reached by either method.
 */
public void doPost(HttpServletRequest req,
			HttpServletResponse res) throws ServletException, IOException {
    doGet (req,res);
} 
public void doGet(HttpServletRequest req,
		HttpServletResponse res) throws ServletException, IOException {
    String title = "Netstat"; 
    res.setContentType("text/html");
    PrintWriter out = res.getWriter();
    // Each value stays null when its parameter is absent. Only Access has a default, "0", which
    // keeps the Drop choice visible.
    String company = null,
     HostIn = null,
     hostName = null,
     PortIn = null,
     commandName = null,
     Access = "0"; 	  // Default access if not passed in
    // Used only for the user check. If HostPort is missing, the check goes to port 5050.
    short PortToDo = 5050; // Default port number
    // Holds a heading in slot 0 and a message in slot 1. The error helpers fill it, and
    // CErrors.formatErrors renders it.
    String [] Errors = new String[2];
    boolean gotError = false;
    
// Gather all the parm values
  Enumeration values = req.getParameterNames();

    // Parameters are matched by exact, case-sensitive name. Unknown names are ignored, and for a
    // repeated name only its first value is kept.
    while(values.hasMoreElements()){
      String name = (String)values.nextElement();
      if (name.compareTo("HostName") == 0)  {
	hostName = req.getParameterValues(name)[0];
      }
      else if (name.compareTo("Company") == 0)  {
	company = req.getParameterValues(name)[0];
      }
      else if(name.compareTo("Host") == 0)  {
	HostIn = req.getParameterValues(name)[0];
      }	
      else if(name.compareTo("Access") == 0)  {
	Access = req.getParameterValues(name)[0];
      }
      else if(name.compareTo("CmdName") == 0)  {
        commandName = req.getParameterValues(name)[0];
      }
      else if(name.compareTo("HostPort") ==  0)  {
	PortIn = req.getParameterValues(name)[0];
	try{
          // The value must fit a short, from -32768 to 32767. For example, "50000" fails here and
          // produces the invalid port error, while "5050" parses normally.
          PortToDo = Short.parseShort(PortIn);
        }catch(NumberFormatException e) {
          CErrors.invalidPortNumber(Errors);
          gotError = true;
	}
      }
    }

  // Start the HTML Construction
  out.println("<HTML><HEAD><TITLE>");
  out.println(title + "</TITLE><BODY>");

  StringBuffer menu = new StringBuffer(500);

  // The menu gets the raw port string, which may be null, rather than the parsed number. It is
  // written before the user check, so it appears even when an error follows.
  Menu.setupCommands(HostIn,hostName,
     PortIn,"Netstat.htm","Netstat",
     "Netstat",title,Access,company,res,menu);

  out.println( menu );
  menu.setLength(0);
  menu = null;
    // Now check the userid on the host
   HttpSession session = req.getSession(true);
   StringBuffer page = new StringBuffer();
  // The user check is skipped after a port error, so that error message is not overwritten.
  if (!gotError) {
    gotError = CFunctions.gotUserIdNew(HostIn,PortToDo,session,Errors,req);
  }

  // On error, only the message is shown after the menu. The form below is not written.
  if (gotError) { // Some kind of error occurred, just display it
    page = CErrors.formatErrors(Errors[0],Errors[1]);
    out.println(page);
  }

if (!gotError) { 

// The form posts to /<company>/servlet/DoSocket. A null company becomes the text "null" in this
// path.
out.println("<center><p><table cellpadding=0 cellspacing=0 border=0 width=\"60%\">" +
			    "<tr><td><form action=\"" + Vtam.escapeHtml(res.encodeURL("/" +company+ "/servlet/DoSocket")) + "\" method=POST>");
out.println("<input type=hidden name=Host value=\"" + Vtam.escapeHtml(HostIn) +"\">");
out.println("<input type=hidden name=HostName value=\"" + Vtam.escapeHtml(hostName)  +"\">");
// The port is sent as the original string under the name PortName, not the HostPort name this
// servlet reads.
out.println("<input type=hidden name=PortName value=\"" + Vtam.escapeHtml(PortIn) +"\">");
out.println("<input type=hidden name=Access value=\"" + Vtam.escapeHtml(Access) +"\">");
out.println("<input type=hidden name=Company value=\"" + Vtam.escapeHtml(company) +"\">");


// Each option's value is the full label text, command plus description, so that whole string is
// what arrives as CmdName.
out.println ("<b><font size=2>NetStat: </b><SELECT NAME=CmdName>");
out.println("<OPTION value=\"NetStat All - All connection information\"> NetStat All - All connection information" );
out.println("<OPTION value=\"NetStat AllConn - Time-wait and closed connections\"> NetStat AllConn - Time-wait and closed connections" );
out.println("<OPTION value=\"NetStat Arp - Query ARP cache for address\"> NetStat Arp - Query ARP cache for address" );
out.println("<OPTION value=\"NetStat Arp All - Query ARP cache for all\"> NetStat Arp All - Query ARP cache for all" );
out.println("<OPTION value=\"NetStat Byteinfo - Connection display\"> NetStat Byteinfo - Connection display" );
out.println("<OPTION value=\"NetStat Byteinfo Idletime - Connection display w/idletime\"> NetStat Byteinfo Idletime - Connection display w/idletime" );
out.println("<OPTION value=\"NetStat Cachinfo - Cache accelerator statistics\"> NetStat Cachinfo - Cache accelerator statistics" );
out.println("<OPTION value=\"NetStat Clients - Current clients\"> NetStat Clients - Current clients" );
out.println("<OPTION value=\"NetStat Config - TCP/IP Configuration\"> NetStat Config - TCP/IP Configuration" );
out.println("<OPTION value=\"NetStat Conn - Active TCP/IP connections\"> NetStat Conn - Active TCP/IP connections" );
out.println("<OPTION value=\"NetStat Devlinks - Devices and links\"> NetStat Devlinks - Devices and links" );
// Access must be a decimal integer string. Otherwise parseInt throws NumberFormatException, which
// leaves doGet after the menu has already been written.
int accessNum = (Integer.parseInt(Access));
// Access 1, 2 and 3 get no Drop option. For example, "2" hides it, while the default "0" or "5"
// shows it.
if (accessNum != 1 && accessNum != 3 && accessNum != 2) {
out.println("<OPTION value=\"NetStat Drop - Drops a connection\"> NetStat Drop - Drops a connection" );
}
// Only Gate, Gate Detail and Vipadyn can be preselected, and only when CmdName equals their full
// label exactly. Any other value leaves the browser's default choice, the first option.
out.print("<OPTION" );
 if (commandName != null &&
     commandName.compareTo("NetStat Gate - Current known gateways") == 0) {
   out.print(" selected");
 }
out.println(" value=\"NetStat Gate - Current known gateways\"> NetStat Gate - Current known gateways" );
out.print("<OPTION" );
 if (commandName != null &&
  commandName.compareTo("NetStat Gate Detail - Current known gateways detail") == 0) {
   out.print(" selected");
 }
out.println(" value=\"NetStat Gate Detail - Current known gateways detail\"> NetStat Gate Detail - Current known gateways detail" );

out.println("<OPTION value=\"NetStat Help - Help on the NetStat command\"> NetStat Help - Help on the NetStat command" );
out.println("<OPTION value=\"NetStat Home - Home address list\"> NetStat Home - Home address list" );
out.println("<OPTION value=\"NetStat Portlist - Port reservation list\"> NetStat Portlist - Port reservation list" );
out.println("<OPTION value=\"NetStat Route - Routing information\"> NetStat Route - Routing information" );
out.println("<OPTION value=\"NetStat Slap - Service policy definitions and statistics\"> NetStat Slap - Service policy definitions and statistics" );
out.println("<OPTION value=\"NetStat Sockets - Clients using socket interface\"> NetStat Sockets - Clients using socket interface" );
out.println("<OPTION value=\"NetStat TCP - Details about TCP/IP stack address space\"> NetStat TCP - Details about TCP/IP stack address space" );
out.println("<OPTION value=\"NetStat Telnet - Telnet connections\"> NetStat Telnet - Telnet connections" );
out.println("<OPTION value=\"NetStat Telnet Detail - Telnet connections detail\"> NetStat Telnet Detail - Telnet connections detail" );
out.println("<OPTION value=\"NetStat Up - Date/time TCP/IP was started\"> NetStat Up - Date/time TCP/IP was started" );
out.println("<OPTION value=\"NetStat Vcrt - Dynamic VIPA Conn Routing Table information\"> NetStat Vcrt - Dynamic VIPA Conn Routing Table information" );
out.println("<OPTION value=\"NetStat Vdpt - Dynamic VIPA Dest Port Table information\"> NetStat Vdpt - Dynamic VIPA Dest Port Table information" );
out.print("<OPTION" );
 if (commandName != null &&
  commandName.compareTo("NetStat Vipadyn - Dynamic VIPA information") == 0) {
   out.print(" selected");
 }
out.println(" value=\"NetStat Vipadyn - Dynamic VIPA information\"> NetStat Vipadyn - Dynamic VIPA information" );


out.println("</SELECT><br><br>");
// The three text fields below go with the form whatever command is chosen. Each one is meant for
// the command named beside it.
out.println ("</td></tr><tr><td><font size=2>The following additional fields are needed for certain commands:<br><br>");
out.println ("</td></tr><tr><td><table cellspacing=0 cellpadding=0 border=0><tr>");
out.println ("<td width=35%><font size=2>Address:</td>");
out.println ("<td width=35%><input type=text size=16 name=\"ArpAddress\"></td>");
out.println ("<td><font size=2>(Netstat ARP)</td></tr>");
// Uses the same access test as the Drop option, so the Connection ID field appears exactly when
// Drop can be chosen.
if (accessNum != 1 && accessNum != 3 && accessNum != 2) {

out.println ("<tr><td width=35%><font size=2>Connection ID:</td>");
out.println ("<td width=35%><input type=text size=6 name=\"DropID\"></td>");
out.println ("<td><font size=2>(Netstat Drop)</td></tr>");
}
out.println ("<tr><td width=35%><font size=2>TCP Stack Address Space Name:</td>");
out.println ("<td width=35%><input type=text size=16 name=\"AddressSpace\"></td>");
out.println ("<td><font size=2>(Netstat TCP)</td>");
out.println ("</tr></table></td></tr>");
out.println("<tr><td>&nbsp;</td></tr>");
out.println("<tr><td> </font><INPUT TYPE=\"submit\" VALUE=\"Submit\">");
out.println ("</font></td></tr></table></form></p></center>");


}
// Written in both the error and the form case, so the page is always closed.
out.println("</body></html>");
 out.close();
} // end of doGet
}  // end of class
