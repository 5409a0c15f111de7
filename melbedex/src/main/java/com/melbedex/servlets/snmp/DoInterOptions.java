/*
 * Saves the base refresh options posted by the ShowInterOptions form and reports the result as
 * HTML. doPost collects the recognised parameters and checks the refresh interval. Only when the
 * interval is valid does it store the settings as one '%'-separated string in the session. The key
 * is the report prefix followed by "Options", the same key ShowInterOptions and the MIB pages read
 * back. The page ends with a link back to the form and a Done button. doGet handles requests the
 * same way as doPost.
 */
package com.melbedex.servlets.snmp;

import com.melbedex.util.CErrors;
import com.melbedex.util.GFunctions;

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
 * SingleThreadModel makes the container run at most one request at a time through each instance of
 * this servlet.
 */
public class DoInterOptions extends HttpServlet implements SingleThreadModel {

public void doPost(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
   String title="Set Base Options";
   String company=null;
   String AutoRefresh="off";
   String Refresh="0";
   String WantLoopback="off";
   String WantUDP="off";
   // Used when the form sends no ReportPrefix; the options are then saved under "4.0.Options".
   String reportPrefix="4.0.";
   String name=null;
   boolean gotError=false;
   String[] errors=new String[2];
   res.setContentType("text/html");
   PrintWriter out=res.getWriter();
   out.println("<HTML><HEAD><TITLE>");
   out.println(title+"</TITLE><BODY>");
   // Only the first value of each recognised name is kept, and any other parameter names are
   // ignored.
   Enumeration values=req.getParameterNames();
   while(values.hasMoreElements())
    {
     name=(String)values.nextElement();
     if(name.compareTo("ReportPrefix")==0)
      {
        reportPrefix=req.getParameterValues(name)[0];
       }
     else
      {
       if(name.compareTo("Company")==0)
        {
         company=req.getParameterValues(name)[0];
        }
       else
        {
         // An unchecked HTML checkbox sends no parameter, so AutoRefresh stays "off"; a checked
         // one without a value attribute sends "on".
         if(name.compareTo("AutoRefresh")==0)
          {
            AutoRefresh=req.getParameterValues(name)[0];
          }
         else
          {
            if(name.compareTo("Refresh")==0)
             {
               Refresh=req.getParameterValues(name)[0];
              }
           else
            {
              if(name.compareTo("WantLoopback")==0)
               {
                WantLoopback=req.getParameterValues(name)[0];
               }
            else
             {
              if(name.compareTo("WantUDP")==0)
              {
                WantUDP=req.getParameterValues(name)[0];
              }
           }
         }
       }
     }
    }
    }
   // Turning auto refresh off forces the stored interval to "0", whatever was typed.
   if(AutoRefresh.compareTo("off")==0)
    {
     Refresh="0";
    }
     else
      {
        int RefreshInt=0;
       try
        {
         // Re-formatting the parsed number normalises the text, so "045" is saved as "45".
         RefreshInt=Integer.parseInt(Refresh);
         Refresh=String.valueOf(RefreshInt);
        }
       catch(NumberFormatException e){;}
       // The allowed range is 30 to 400 seconds inclusive: 30 and 400 pass, while 29 is refused. A
       // value that will not parse leaves RefreshInt at 0 and is refused too.
       if(RefreshInt<30||RefreshInt>400)
        {
         gotError=true;
         CErrors.invalidRefreshInterval(errors);
        }
    }
   HttpSession session=req.getSession(true);
   // The saved string looks like "AutoRefresh=on%RefreshTime=60%WantLoopback=off%WantUDP=off%".
   String saveoptions="AutoRefresh="+AutoRefresh+"%"+
    "RefreshTime="+Refresh+"%"+"WantLoopback="+WantLoopback+"%"+
     "WantUDP="+WantUDP+"%";
   StringBuffer newPage=new StringBuffer();
   if(!gotError)
    {
     GFunctions.saveGraphOption(reportPrefix+"Options",session,false,saveoptions,
         newPage);
    }
   if(!gotError)
    {
     out.println("<center><big><big>Base Options Set </big></big><br><br>");
     out.println("<small><b>AutoRefresh: "+htmlEncode(AutoRefresh)+"<br>");
     out.println("Refresh: "+Refresh+"</small><br>");
     out.println("<small>The new parameters will take effect the next ");
     out.println("time the page is shown.</small></center>");
    }
   else
    {
     // On error nothing is saved, and the page shows the two error lines filled in by
     // invalidRefreshInterval.
     newPage=CErrors.formatErrors(errors[0],errors[1],"350");
     out.println(newPage);
    }
  // The link carries Company and ReportPrefix back, so a second attempt edits the same options
  // key. The URL is HTML-escaped after encodeURL so that quotes cannot end the attribute.
  out.println("<br><br><center><a href=\""+htmlEncode(res.encodeURL("ShowInterOptions?Company="+
        company+"&ReportPrefix="+reportPrefix))+"\">"+
       "<b>Redo Base Options</b></A><br><br>");
  out.println("<form action=\""+htmlEncode(res.encodeURL("/"+company+"/servlet/MibWinReload"))+
   "\" method=get>");
  out.println("<INPUT TYPE=\"submit\" Value=\"Done\"></form></center>");
  out.println("</body></html>");
  out.close();
}
public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
    {
      doPost(req,res);
    }
/**
 * String.valueOf turns null into "null". Only &, <, >, double quote and single quote are replaced,
 * each with its entity.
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
