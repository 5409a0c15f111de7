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
 * Display TCP/IP information.  This program will let a user
 * enter a display routetable request and submit the request
 * to display route table information via Omproute.
 * <p>
 * Dynamic HTML is created to allow the user to enter a request.
 * <p>
 * The following arguments are accepted or required by
 * this procedure.
 * <ul>
 * <li>Host - Host Address
 * <li>HostPort - Host Port
 * <li>HostName - Name of host
 * <li>Access - Access number
 * <li>Company - Company Name
 * </ul>
 */

public class OmprtTable extends HttpServlet implements SingleThreadModel { 
public void doPost(HttpServletRequest req,
			HttpServletResponse res) throws ServletException, IOException { 
   doGet (req,res);
}
public void doGet(HttpServletRequest req,
		HttpServletResponse res) throws ServletException, IOException { 
  String title = "OMPRoute / Route Table Commands"; 
  res.setContentType("text/html");
  PrintWriter out = res.getWriter();
  String company = null,
     HostIn = null,
     hostName = null,
     PortIn = null,
     Access = "0"; 	  // Default access if not passed in
  short PortToDo = 5050; // Default port number
 String [] Errors = new String[2];
 boolean gotError = false;
 // Gather all the parm values
  Enumeration values = req.getParameterNames();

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
     else if(name.compareTo("HostPort") ==  0)  {
       PortIn = req.getParameterValues(name)[0];
       try{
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

  // Menu setup using helpers
  Menu.setupCommands(HostIn,hostName,PortIn,"rttable.htm",
    "OmprtTable","OMPRouteTable",title,Access,company,res,menu);


  out.println( menu );
  menu.setLength(0);
  menu = null;
   // Now check the userid on the host
   HttpSession session = req.getSession(true);
   StringBuffer page = new StringBuffer();
  if (!gotError) {
    gotError = CFunctions.gotUserIdNew(HostIn,PortToDo,session,Errors,req);
  }

  if (gotError) { // Some kind of error occurred, just display it
    page = CErrors.formatErrors(Errors[0],Errors[1]);
    out.println(page);
  }
if (!gotError) {
out.println("<form action=\"" + Vtam.escapeHtml(res.encodeURL("/" +company+ "/servlet/DoMvs")) + "\" method=Get>");
out.println("<input type=hidden name=Host value=\"" + Vtam.escapeHtml(HostIn) +"\">");
out.println("<input type=hidden name=HostName value=\"" + Vtam.escapeHtml(hostName) +"\">");
out.println("<input type=hidden name=Company value=\"" + Vtam.escapeHtml(company) +"\">");
out.println("<input type=hidden name=PortName value=\"" + Vtam.escapeHtml(PortIn) +"\">");
out.println("<input type=hidden name=HelpFile value=rttable.htm>");
out.println("<input type=hidden name=Access value=\"" + Vtam.escapeHtml(Access) +"\">");
out.println("<input type=hidden name=DTCPIP value=Yes>");

out.println("<font size=2>You may choose to view the OMPRoute Route Table information.  " +
"You may view all route " +
" table configuration or enter the address below with the RTTABLE,DEST=&ltipaddr&gt to obtain " +
"information about a particular route.  When multiple equal-cost routes exist, use this command to obtain a list of the next hops.</font><br><br>");

out.println("<b><font size=2>Route Table Cmds:</b><SELECT NAME=CmdName>");
out.println("<OPTION value=\"OMPROUTE,RTTABLE\"> RTTABLE - Display all route table configuration");
out.println("<OPTION value=\"OMPROUTE,RTTABLE,DEST=\"> RTTABLE,DEST=&ltipaddr&gt - Display route table for specific address");
out.println("</SELECT><br><br>");
out.println("<table>");
out.println("<tr><td width=16%><font size=2>TCPIP Job Name:</td>");
out.println("<td width=5%><input type=text size=8 name=\"TCPJobname\"></td>");
out.println("<td width=50%><font size=2>Name of TCP stack. If only one stack on "+
		" MVS LPAR, this field may be left blank</td><td width=29%></td></tr><tr></tr>");
out.println("<tr><td width=16%><font size=2>Address:</td>");
out.println("<td width=5%><input type=text size=16 name=\"CmdParm\"></td>");
out.println("<td width=50%><font size=2>Format:n.n.n.n</td><td width=29%></td></tr>");
out.println("</table>");
out.println("<br><br>");
out.println("<input type=\"image\"");
out.println(" SRC=/images/submit.jpg border=\"0\">");
out.println("</form>");
}
out.println("</body></html>");
 out.close();
} // end of doGet
}  // end of class
