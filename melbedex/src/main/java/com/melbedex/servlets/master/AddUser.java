package com.melbedex.servlets.master;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;

import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
  This servlet will perform the add user function.  A series of text strings will be
  passed in using an http interface.  This setup for the add user will be formated into an html format and this html format 
  will then be returned to the browser for viewing by the user.  The options will be master, operations or performance.
 */

public class AddUser extends HttpServlet implements javax.servlet.SingleThreadModel
{
/**
  This method is called by the host when a request is made to the servlet by the browser.  This method will process the post request from the host and 
  call the doGet method which does the same function.
  <pr>
  @param req  This is the http servlet request object.
  @param res  This is the http servlet response object.
  @exception javax.servlet.ServletException if a servlet exception has occurred.
  @exception java.io.IOException if an I/O exception occurs.
 */
public void doPost(HttpServletRequest req, HttpServletResponse res) throws javax.servlet.ServletException, java.io.IOException {
	this.doGet(req, res);}

/**
  This method is called by the doPost method when the doPost method has been initialed.  This method will send an HTML page back to the browser with the interface for the
  add user.
  <pr>
  @param req  This is the http servlet request object.
  @param res  This is the http servlet response object.
  @exception javax.servlet.ServletException if a servlet exception has occurred.
  @exception java.io.IOException if an I/O exception occurs.
 */
public void doGet(HttpServletRequest req, HttpServletResponse res) throws javax.servlet.ServletException, java.io.IOException
   {
	   String company = null;
	   String hostToDo = null;  //host name to attempt to send the data frame to
	   String hostName = null;  //name of the host for display purposes
	   String portToDo = null;		//port to attempt to send the data frame to
	   short PortIn = 5050;		//port number that is host listener process is listening on
	   String title = "Add User";		//Title for the web page when display to the user
	   String[] Errors = new String[2];		//error text string information
	   boolean gotError = false;              //flag to indicate if an error has been found
   //get the contents from the http request object
   Enumeration values = req.getParameterNames();
   while (values.hasMoreElements())
      {
      String name = (String)values.nextElement();
      if (name.compareTo("Host") == 0)
         hostToDo = req.getParameterValues(name)[0];
      else if (name.compareTo("Company") == 0)
         company = req.getParameterValues(name)[0];
      else if (name.compareTo("HostPort") == 0)
         {
         portToDo = req.getParameterValues(name)[0];
         try
            {
            PortIn = Short.parseShort(portToDo);
            }
         catch (NumberFormatException ne)
            {
            CErrors.invalidPortNumber(Errors);
            gotError = true;
            }
         }
      else if (name.compareTo("HostName") == 0)
         hostName = req.getParameterValues(name)[0];
      }
   //send response back as html format
   res.setContentType("text/html");
   PrintWriter out = res.getWriter();  //get printwriter
   out.println("<HTML><HEAD><TITLE>");
   out.println(title);
   out.println("</TITLE></HEAD><BODY>");
   StringBuffer menu = new StringBuffer(500);
   //setup the menu
   Menu.setupMaster(hostToDo, hostName, portToDo, "AddUser.htm", "AddUser", "AddUser", title, company, res, menu);
   //write the menu
   out.println(menu);
   menu.setLength(0);
   menu = null;
   //get the session information
   HttpSession session = req.getSession(true);
   StringBuffer page = new StringBuffer();
   //check for valid user id and password
   if (!gotError)
      gotError = CFunctions.gotUserIdNew(hostToDo,PortIn, session, Errors, req);
   if (gotError)
      {
      page = CErrors.formatErrors(Errors[0], Errors[1]);
      out.println(page);
      }
   if (!gotError)
      {
      //everything is OK. Gather and pass to the host
      //setup form
      out.println("<form action=\""+htmlEncode(res.encodeURL("/"+company+"/servlet/DoAddUser"))+"\" method=POST>");
      //setup host information that will get posted for sending
      out.println("<INPUT TYPE=Hidden Name=Host VALUE=\""+htmlEncode(hostToDo)+"\">");
      out.println("<INPUT TYPE=Hidden Name=HostPort VALUE=\""+htmlEncode(portToDo)+"\">");
      out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\""+htmlEncode(hostName)+"\">");
      out.println("<INPUT TYPE=Hidden Name=Company VALUE=\""+htmlEncode(company)+"\">");
      //output html information back to the browser
      out.println("<table width=100%><tr><td width=450><font size=2>Please select the authority level for " +
                  "the user ID. A Master user ID may do all functions.  An ID with Performance Manager  " +
                  "authority may do only the historical reporting functions.  An ID  with Operations " +
                  "Manager authority may do all functions except Master.  </font></td>");
      out.println("</tr></table><br>");
      out.println("<table><tr>");
      out.println("<td><INPUT Type=radio name=Authority value=1 checked><font size=2>Master</td>");
      out.println("<td><INPUT Type=radio name=Authority value=2><font size=2>Performance</td>");
      out.println("<td><INPUT Type=radio name=Authority value=3><font size=2>Operations</td>");
      out.println("</tr></table><br>");
      out.println("<table><tr>");
      out.println("<td width=75><font size=2>UserID:</td>");
      out.println("<td width=20><input type=text size=8 name=Userid></td>");
      out.println("<td width=250><font size=2>Alphanumeric, 1 - 8 characters</font></td></tr>");
      out.println("<tr><td width=75><font size=2>Password:</td>");
      out.println("<td width=20><input type=password size=8 name=Password1></td>");
      out.println("<td width=250><font size=2>Alphanumeric, 1 - 8 characters</font></td></tr>");
      out.println("<tr><td width=75><font size=2>Password:</td>");
      out.println("<td width=20><input type=password size=8 name=Password2></td>");
      out.println("<td width=250><font size=2>Reenter password for verification</font></td></tr>");
      out.println("</table><br>");
      out.println("<INPUT TYPE=\"submit\" Value=\"Submit\"><br></form>");
      }
   out.println("</BODY></HTML>");
   out.close();
   return;
   }

/**
  Encodes a text string so that it can be written as text or as a quoted attribute value in an HTML page.
 */
private static String htmlEncode(String s)
   {
   if (s == null)
      return null;
   StringBuffer sb = new StringBuffer(s.length() + 16);
   for (int i = 0; i < s.length(); i++)
      {
      char c = s.charAt(i);
      switch (c)
         {
         case '&': sb.append("&amp;"); break;
         case '<': sb.append("&lt;"); break;
         case '>': sb.append("&gt;"); break;
         case '"': sb.append("&quot;"); break;
         case '\'': sb.append("&#39;"); break;
         default: sb.append(c);
         }
      }
   return sb.toString();
   }
   }  //class-AddUser
