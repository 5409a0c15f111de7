/*
 * Validates auto-refresh and threshold settings from a request, passes them with the session to
 * GFunctions.saveGraphOption, and writes a confirmation or error page. Both GET and POST reach
 * doPost. The refresh check runs first and the threshold check only if it passed, so at most one
 * error message is shown. Values echoed into the page go through escapeHtml. Both outcomes end
 * with a link back to ShowPerformanceOptions and a Done form aimed at the company's WinReload
 * path.
 */
package com.melbedex.servlets.monitor;

import com.melbedex.util.CErrors;
import com.melbedex.util.GFunctions;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DoPerformanceOptions extends HttpServlet
{
public void doPost (HttpServletRequest req, HttpServletResponse res)
 throws ServletException, IOException
  {
  //variable declaration section
  String title = "Set Monitoring Options";
  String company= null;
  // When Threshold is absent, its default of "0" fails the later range check, so such a request
  // always ends on the error page.
  String Threshold = "0";
  String AutoRefresh = "off";
  String Refresh = "0";
  boolean gotError = false;
  String errHeader = "";
  String errText = "";
  
Enumeration values = req.getParameterNames(); 

 //cycle through the keyword variable pairs
 while (values.hasMoreElements()) 
  {
String name = (String)values.nextElement();
 if (name.compareTo("AutoRefresh") == 0) AutoRefresh=req.getParameterValues(name)[0]; 
  else
   if (name.compareTo("Company") == 0)  company= req.getParameterValues(name)[0]; 
   else
    if (name.compareTo("Refresh") == 0) Refresh= req.getParameterValues(name)[0]; 
    else
     if (name.compareTo("Threshold") == 0) Threshold= req.getParameterValues(name)[0]; 
  }
  
  // An AutoRefresh value other than "on" or "off" skips both branches, which leaves Refresh as
  // sent and unchecked.
  if (AutoRefresh.compareTo("off") == 0)
    Refresh = "0"; // no auto refresh
  if (AutoRefresh.compareTo("on") == 0)
  {
    int RefreshInt = 0;
    try 
    {
      // For example "0045" parses to 45 and is stored back as "45". A parse failure leaves
      // RefreshInt at 0, which the range check then rejects.
      RefreshInt = Integer.parseInt(Refresh); /// convert interval to number
      Refresh =  String.valueOf(RefreshInt);  // change back to string to strip leading zeros
    }
    catch (NumberFormatException e){}
    // Either bound failing sets the error, so 30 and 400 themselves are accepted.
    if (RefreshInt < 30 | RefreshInt > 400)
    {
      gotError = true;
      errHeader = "Invalid refresh interval";
      errText = "The refresh interval must be set  to be a numeric value between 30 and 400 seconds.";
    }
  } 
  if (!gotError) // Threshold is set, but not validated yet
  {
    int ThresholdInt = 0;
    try
    {
      // Threshold is parsed only for the range check. The original string, leading zeros included,
      // is what gets saved and shown.
      ThresholdInt = Integer.parseInt(Threshold);
    }
    catch (NumberFormatException e){}
    // Unparseable input leaves 0 and fails here just like an out-of-range value.
    if (ThresholdInt < 1 | ThresholdInt > 10000)
    {
      gotError = true;
      errHeader = "Invalid performance threshold";
      errText = "The performance threshold must be set  to be a numeric value between 1 and 10000 seconds.";
    }
  } 
  
  HttpSession session = req.getSession(true);  
  // Options are packed as name=value pairs, each ending with '%'. For example on, 60 and 100 give
  // "AutoRefresh=on%RefreshTime=60%Threshold=100%".
  String saveoptions = "AutoRefresh="+AutoRefresh+"%"+
                       "RefreshTime="+Refresh+"%"+
                       "Threshold="+Threshold+"%";
  
  StringBuffer newPage = new StringBuffer(); // for html output
  // set up all the prolog stuff
  res.setContentType("text/html");
  PrintWriter out = res.getWriter();
  out.println("<HTML><HEAD><TITLE>");
  out.println(title+"</TITLE><BODY>"); 

  
  if (!gotError)
  {  // check error flag
 // Options are saved only when validation passed.
 GFunctions.saveGraphOption("4.1.Options",session,false,saveoptions,newPage);
 out.println("<font size=6> Graph options set. </font>");
 out.println("<br><font size=2>AutoRefresh: "+escapeHtml(AutoRefresh)+"<br>");
 out.println("Refresh: "+escapeHtml(Refresh)+"<br>");
 out.println("Threshold: "+escapeHtml(Threshold)+"<br>");
 out.println("<br>The new parameters will take effect the next "); 
 out.println("time the page is shown.</font>");
  }  // check error flag
  else
  { // display error
          newPage =  CErrors.formatErrors(errHeader, errText, "300");
          out.println(newPage);
  }  // display error
 
 // The back link and Done form are written on both the success and error paths.
 out.println("<br><br><center><a href=\"ShowPerformanceOptions?Company="+escapeHtml(company)+
    "\"><b>Redo Base Options</b></A><br><br>");
 // String.valueOf turns a missing Company into "null" before URL encoding. encodeURL may add the
 // session ID, and the result is escaped for use inside the attribute.
 out.println("<form action=\""+escapeHtml(res.encodeURL("/"+java.net.URLEncoder.encode(String.valueOf(company), "UTF-8")+"/servlet/WinReload"))+"\" method=get>");
 out.println("<INPUT TYPE=\"submit\" Value=\"Done\"></form></center>");
 out.println("</body></html>");
 out.close();
  return;
  }           
//---------------------------------------------------------------------------------------------------------------------
public void doGet (HttpServletRequest req, HttpServletResponse res)
  throws ServletException, IOException
  {
  // GET requests are handled the same way as POST.
  doPost(req, res);
  return;
  }

/**
 * Maps the five HTML-special characters to entities. String.valueOf makes a null argument come out
 * as the text "null" rather than throwing.
 */
private static String escapeHtml(String s)
  {
  String v = String.valueOf(s);
  StringBuffer b = new StringBuffer(v.length());
  for (int i = 0; i < v.length(); i++)
    {
    char c = v.charAt(i);
    switch (c)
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
