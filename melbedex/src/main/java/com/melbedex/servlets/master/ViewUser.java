/*
 * Renders an HTML page listing user IDs fetched from a host in three groups headed Master, OM and
 * PM. Request parameters supply the target host, port, company and host name. A bad port or a true
 * result from CFunctions.gotUserIdNew turns the page into an error block. Otherwise three
 * GetUserId.getUserIDList calls each fill a pair of arrays and return a count, and those counts
 * shape a side-by-side table. The menu from Menu.setupMaster is written before the body whether
 * the body holds the table or the errors.
 */
package com.melbedex.servlets.master;

import com.melbedex.services.protocol.GetUserId;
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
 * Implementing SingleThreadModel tells the servlet container not to run requests at the same time
 * in one instance of this servlet.
 */
public class ViewUser extends HttpServlet implements SingleThreadModel
{
  public void doPost (HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    // POST requests take exactly the same path as GET.
    doGet(req, res);
  }

  public void doGet (HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException  
  {
    //variable declaration section
    String title = "View User IDs";
    String company = null;
    String hostToDo = null;
    String portToDo = null;
    String hostName = null;
    // Port 5050 stays in effect when no HostPort parameter is sent.
    short PortIn = 5050;
    short Subcommand = 0;
    int Master = 0;
    int PM = 0;
    int OM = 0;
    int t = 0;
    boolean gotError = false;
    // Two slots, header and text, are filled by the CErrors helpers and later handed to
    // formatErrors.
    String[] errors = new String[2];
    StringBuffer page = new StringBuffer();
    PrintWriter out;
    StringBuffer menu;
    HttpSession session;
    
    
  Enumeration values = req.getParameterNames(); 

  //cycle through the keyword variable pairs
  while (values.hasMoreElements()) 
  {
    String name = (String)values.nextElement();
    // Only the first value of each recognised parameter is kept, and unknown names are ignored.
    if (name.compareTo("HostName") == 0)
        hostName = req.getParameterValues(name)[0];
    else if (name.compareTo("Company") == 0)
        company = req.getParameterValues(name)[0];
    else if (name.compareTo("Host") == 0)
        { 
        hostToDo = req.getParameterValues(name)[0]; 
    }
      else if (name.compareTo("HostPort") == 0)
    {
      portToDo = req.getParameterValues(name)[0]; 
      try
      {
        // Short.parseShort rejects numbers above 32767 as well as non-numbers, so "40000" also
        // leads to the invalid port error.
        PortIn = Short.parseShort(portToDo);
      }
      catch (NumberFormatException e)
      {
        CErrors.invalidPortNumber(errors);
        gotError = true;
      }
    }
  }
  
  res.setContentType("text/html");
  out = res.getWriter();
  
  session = req.getSession(true);
  
  if (!gotError)
      gotError = CFunctions.gotUserIdNew(hostToDo, PortIn, session, errors, req);
  
  if (!gotError)
    {
     Subcommand = 1;
     String[] MUserIDs = new String[2000];
     String[] MPasswords = new String[2000];
     // The return value is used as the number of leading entries filled in MUserIDs, and only the
     // IDs are shown.
     Master = GetUserId.getUserIDList(hostToDo, PortIn, Subcommand, MUserIDs, MPasswords);
     
     Subcommand = 3;
     String[] OUserIDs = new String[2000];
     String[] OPasswords = new String[2000];
     OM = GetUserId.getUserIDList(hostToDo, PortIn, Subcommand, OUserIDs, OPasswords);
     
     Subcommand = 2;
     String[] PUserIDs = new String[2000];
     String[] PPasswords = new String[2000];
     PM = GetUserId.getUserIDList(hostToDo, PortIn, Subcommand, PUserIDs, PPasswords);
     
     t = 0;
     page.append("<br><center><table cellspacing=0 cellpadding=0 border=0><tr>");
     // Each header and inner table is written only when its count is positive, but the spacer
     // cells are always written so the three columns keep their layout.
     if (Master > 0)
         page.append("<th align=\"center\"><big><b>Master</b></big></th>");
     page.append("<td width=30>&nbsp;</td>");
     if (OM > 0)
         page.append("<th align=\"center\"><big><b>OM</b></big></th>");
     page.append("<td width=30>&nbsp;</td>");
     if (PM > 0)
         page.append("<th align=\"center\"><big><b>PM</b></big></th>");
     page.append("</tr><tr><td valign=\"top\" align=\"center\">");
     if (Master > 0)
         page.append("<table cellspacing=0 cellpadding=3 border=2>");
     for (; t < Master; t++)
       page.append("<tr><td><font size=2>"+MUserIDs[t]+"</td></tr>");
     if (Master > 0)
         page.append("</table></td>");
     
     page.append("<td width=30>&nbsp;</td>");
     page.append("<td valign=\"top\" align=\"center\">");
     t=0;
     if (OM > 0)
         page.append("<table cellspacing=0 cellpadding=3 border=2>");
     for (; t < OM; t++)
       page.append("<tr><td><font size=2>"+OUserIDs[t]+"</td></tr>");
     if (OM > 0)
         page.append("</table></td>");
     
     page.append("<td width=30>&nbsp;</td>");
     page.append("<td valign=\"top\" align=\"center\">");
     t = 0;
     if (PM > 0)
         page.append("<table cellspacing=0 cellpadding=3 border=2>");
     for (; t < PM; t++)
       page.append("<tr><td><font size=2>"+PUserIDs[t]+"</td></tr>");
     if (PM > 0)
         page.append("</table>");
     page.append("</td></tr></table></center>");
     
    // When all three counts are zero, for example 0, 0 and 0, the table built above is replaced by
    // the no-user-ID error.
    if ((Master + PM + OM) == 0)
    {
       CErrors.noUseridPassword(errors);
       gotError = true;
    }
    }
    
  if (gotError)
    page = CErrors.formatErrors(errors[0], errors[1]);
  
  //start writing HTML data
  out.println("<HTML><HEAD><TITLE>");
  out.println(title); 
  out.println("</TITLE></HEAD><BODY>");
  
  //add the navigation menu
  menu = new StringBuffer(500);
  // The menu receives the raw HostPort string, not the parsed PortIn, and is built into the menu
  // buffer before being printed.
  Menu.setupMaster(hostToDo, hostName, portToDo, "ViewUser.htm",
                         "ViewUser", "ViewUser", title, company,  res, menu);
  out.println(menu);
  menu.setLength(0);
  menu = null;

  out.println(page);
  out.println("</BODY></HTML>");
  out.close();
  return;
  }
  
}
