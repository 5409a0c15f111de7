/*
 * Shows the form for editing the base auto-refresh options of one report. doGet reads the options
 * saved in the session under the given ReportPrefix plus "Options" and pre-fills the checkbox and
 * interval from them. The form posts to DoInterOptions, with Company and ReportPrefix carried in
 * hidden fields so the new values are saved under the same key. A second form sends the cancel
 * button to WinClose.
 */
package com.melbedex.servlets.snmp;

import com.melbedex.util.GFunctions;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ShowInterOptions extends HttpServlet
                               implements SingleThreadModel {
 public void doPost(HttpServletRequest req,HttpServletResponse res)
         throws ServletException,IOException
 {
  doGet(req,res);
 }
public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    PrintWriter out=null;
    String title="Interface MIB Options";
    String autoRefreshToDo="off";
    String refreshToDo="0";
    String company=req.getParameter("Company");
    String reportPrefix=req.getParameter("ReportPrefix");
    res.setContentType("text/html");
    out=res.getWriter();
    HttpSession session=req.getSession(true);
    String[] ParmList=new String[4];
    // parmList[0] holds the auto-refresh flag and parmList[1] the interval, matching the values
    // DoInterOptions saves.
    GFunctions.getRefreshAddressOptions(ParmList,session,
       reportPrefix+"Options");
    autoRefreshToDo=ParmList[0];
    refreshToDo=ParmList[1];
    out.println("<html><head><title>");
    out.println(title+"</title><body>");
    // The servlet path is built from the Company parameter, so the form posts under that company's
    // context.
    out.println("<form action=\"" +htmlEncode(res.encodeURL(
        "/"+company+"/servlet/DoInterOptions"))+
        "\" method=POST>");
    out.println("<input type=hidden name=Company value=\""+htmlEncode(company)+
        "\">");
    out.println("<input type=hidden name=ReportPrefix value=\""+
        htmlEncode(reportPrefix)+"\">");
    out.println("<big><big>Base Options</big></big><br><br>");
    out.println("<b><small>Set auto refresh parameters.</b></small><br>");
    out.println("<small>AutoRefresh:&nbsp;"+
        "<INPUT Type=checkbox name=AutoRefresh ");
    // The box starts checked only when the stored flag is exactly "on", the value a checked box
    // sends back to DoInterOptions.
    if(autoRefreshToDo.compareTo("on")==0)
     {
       out.println("checked");
     }
     out.println("></small><br>");
     out.println("<small>Refresh Interval (Seconds):");
     out.println("<input type=text size=4 name=Refresh value=");
     out.println(refreshToDo+"></small><br><br>");
     out.println("<table><tr><td valign=top>");
     // The image input submits this first form. Cancel sits in a separate form, so pressing it
     // sends none of the option fields.
     out.println("<input type=\"image\"");
     out.println(" SRC=/images/submit.jpg border=\"0\"></form></td>");
     out.println("<td valign=top><form action=\""+
         htmlEncode(res.encodeURL("/"+company+"/servlet/WinClose"))+
         "\" method=get>");
     out.println("<input type=\"image\"");
     out.println(" SRC=/images/cancel.jpg border=\"0\">");
     out.println("</form></td></tr></table>");
     out.println("</body></html>");
     out.close();
  }
 /**
  * The escaping matches DoInterOptions.htmlEncode: null becomes "null", and the five HTML-special
  * characters become entities.
  */
 private static String htmlEncode(String s)
  {
   String v=String.valueOf(s);
   StringBuffer b=new StringBuffer(v.length()+16);
   for(int i=0;i<v.length();i++)
    {
     char c=v.charAt(i);
     switch(c)
      {
       case '&': b.append("&amp;"); break;
       case '<': b.append("&lt;"); break;
       case '>': b.append("&gt;"); break;
       case '"': b.append("&quot;"); break;
       case '\'': b.append("&#39;"); break;
       default: b.append(c);
      }
    }
   return b.toString();
  }
 }
