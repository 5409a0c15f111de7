/*
 * Serves the historical reports menu page, and answers POST and GET the same way. doGet reads the
 * Host, Company, Access, HostName and HostPort parameters, writes the page header and the shared
 * menu, and then checks the user through CFunctions.gotUserIdNew. If the port was bad or that
 * check fails, it prints the formatted errors. Otherwise it prints a two-column table of seven
 * forms, each linking to a report servlet under the company path. Each form carries the same five
 * values back as hidden fields, passed through escapeHtml.
 */
package com.melbedex.servlets.history;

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
 * SingleThreadModel makes the container run one request at a time per instance; the class declares
 * no fields, so all request state lives in doGet's locals.
 */
public class SelectHistoryReports extends HttpServlet implements SingleThreadModel {

    public void doPost(HttpServletRequest request,HttpServletResponse response)
        throws ServletException, IOException {
            // POST requests are handed straight to doGet, so the parameters are read the same way
            // whether they arrive in the body or the query string.
            doGet(request,response);
        }

  public void  doGet(HttpServletRequest request,
                     HttpServletResponse response)
                     throws ServletException,IOException
  {

      String Title = "Historical Reports";
      response.setContentType("text/html");
      PrintWriter  out = response.getWriter();

      // ***************************************************************
      // Set Defaults
      // ***************************************************************
      String company = null;
      String host = null;
      String HostIn = null;
      String PortIn = null;
      // Port used for the user check when no HostPort parameter arrives; PortIn stays null then,
      // so the menu and hidden fields receive null rather than 5050.
      short PortToDo = 5050;
      // Access keeps "0" unless the request supplies its own value.
      String Access = "0";
      // Two message slots, filled either by CErrors.invalidPortNumber or by gotUserIdNew, and
      // later handed to CErrors.formatErrors as the first and second arguments.
      String [] Errors = new String[2];
      // Set by a bad port; once true it also causes the user check to be skipped.
      boolean gotError = false;
      // ***************************************************************
     // ***************************************************************
      //Read the params
      // ***************************************************************
      Enumeration values = request.getParameterNames();

      // Names are matched exactly and case-sensitively by compareTo, and unknown names are
      // ignored; for a repeated parameter only its first value is kept.
      while (values.hasMoreElements())
      {
          String name = (String) values.nextElement();
          if (name.compareTo("Host") == 0)
          {
              String [] Values = request.getParameterValues(name);
              HostIn = Values[0];

          }
          else if (name.compareTo("Company") == 0)
          {
              String [] Values = request.getParameterValues(name);
              company = Values[0];

          }
          else if (name.compareTo("Access") == 0)
          {
              String [] Values = request.getParameterValues(name);
              Access = Values[0];

          }
          else if (name.compareTo("HostName") == 0)
          {
              String [] Values = request.getParameterValues(name);
              host = Values[0];

          }
          else if (name.compareTo("HostPort") == 0)
          {
              String [] Values = request.getParameterValues(name);
              // PortIn keeps the raw text even if parsing fails, so the menu and hidden fields
              // echo what the user sent.
              PortIn = Values[0];
              
              try
              {
                  // parseShort accepts only -32768 to 32767, so "5050" passes, while "65000" or
                  // "abc" throws and records an error; a negative value such as "-1" parses
                  // without error.
                  PortToDo = Short.parseShort(PortIn);
              }
              catch (NumberFormatException e)
              {
                  // Fills Errors before gotError is set, so the error branch below has messages to
                  // format.
                  CErrors.invalidPortNumber(Errors);
                  gotError = true;
              }

          }

      }
      // ***************************************************************
      // Write the Header and standard menu
      // ***************************************************************
      out.println("<HTML><HEAD><TITLE>");
      // The menu buffer below is printed right after this title, so the header and menu appear on
      // both the error page and the normal page.
      out.println(Title + "</TITLE><BODY>");
      // 500 is only a starting capacity; Menu.setupHistory can append more and the buffer grows as
      // needed.
      StringBuffer menu = new StringBuffer(500);
      // The menu HTML is written into the buffer passed as the last argument
      Menu.setupHistory(HostIn,host,PortIn,"basemenu.htm",
                                      "SelectHistoryReports"
                                      ,
                                      "HistoricalReports",
                                      Title,true,Access,
                                      null,null,company,response,menu);
      // Printing the buffer writes whatever HTML Menu.setupHistory appended to it.
      out.println(menu);
      // Clearing and dropping the buffer frees it before the long table output; nothing reads menu
      // afterwards.
      menu.setLength(0);
      menu = null;
      // Passing true creates a session when none exists, so gotUserIdNew is never handed a missing
      // session.
      HttpSession session = request.getSession(true);



      StringBuffer sb = new StringBuffer();
      // The user check runs only when the port parsed, so a bad port reports its own error instead
      // of a failed check.
      if (!gotError)
      {
            // The returned flag replaces gotError, so a failed check selects the error branch and
            // fills Errors.
            gotError = CFunctions.gotUserIdNew(HostIn,PortToDo,session,Errors,request);
      }
      if (gotError)
      {
            // The formatted errors take the place of the whole report table; only the closing tags
            // follow.
            sb = CErrors.formatErrors(Errors[0],Errors[1]);
            out.println(sb);
      }
      else
      {


        // Outer layout table with two cells, each holding a nested table of forms, separated by a
        // 20-pixel spacer cell.
        out.println("<center><table border=0 cellspacing=0 cellpadding=0 width=592>" +
                    "<tr>"); //End of 1


        // Column 1
        out.println("<td><table border=0 cellspacing=0 cellpadding=0>");
        
        // Base Reporting ********************************************************************************************************************************        
        out.println("<tr><form action=\""+escapeHtml(response.encodeURL("/"+company+"/servlet/SelectBase")) + "\" method=Get>");

          // The URL is encoded for the session before it is escaped, so any '&' it contains
          // becomes &amp; in the attribute and the browser decodes it back.
          out.println("<td valign=top><br>");
          // Each form block follows the same pattern: a description cell with five hidden fields,
          // then an image button cell. The action path is built from company as given, so a
          // missing Company parameter yields "/null/servlet/SelectBase".
          out.println("<font size=2>The <b><font color=red>Base History</b></font> provides workload and response time reporting. "+
          "Workload reports are available by client or application. These reports show the concurrent usage and system demand  per interval chosen.  "+ 
           "These reports are  sample based. The response time reports  provide response times for" + 
           " a  particular address, the network, and network  performance relative to service goals.</font><br>");
          // The hidden fields send the caller's context on to the chosen servlet. Escaping keeps a
          // quote in a value from ending the attribute, and a null value is sent as the text
          // "null".
          out.println("<INPUT TYPE=Hidden Name=Company VALUE=\""+escapeHtml(company)+"\">");
          out.println("<INPUT TYPE=Hidden Name=Host VALUE=\""+escapeHtml(HostIn)+"\">");
          out.println("<INPUT TYPE=Hidden Name=HostPort VALUE=\""+escapeHtml(PortIn)+"\">");
          out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\""+escapeHtml(host)+"\">");
          out.println("<INPUT TYPE=Hidden Name=Access VALUE=\""+escapeHtml(Access)+"\"></td>");
          out.println("<td valign=top><br>");
          // An image input submits its form when clicked, so no separate submit button is needed.
          out.println("<input type=\"image\"");
          out.println(" SRC=/images/submit.jpg border=\"0\">");
          out.println("</td></form></tr>");
        // Telnet Reporting ********************************************************************************************************************************
        out.println("<tr><form action=\""+escapeHtml(response.encodeURL("/"+company+"/servlet/SelectTelnet")) + "\" method=Get>");
          // Telnet form, same hidden fields as the Base form, targeting SelectTelnet.
          out.println("<td valign=top>");
          out.println("<br><font size=2>The <b><font color=red>Telnet Expert</b></font> allows both a global and "+
                      " detailed view of Telnet client and server activity.  "+
                       " The Telnet Expert reports include: total Telnet sessions, top Telnet users, "+
                       " top Telnet applications, and many others.  The reports in this section are session-based "+
                       " and provide a count of total sessions ending at a particular time.</font><br>");

          out.println("<INPUT TYPE=Hidden Name=Company VALUE=\""+escapeHtml(company)+"\">");
          out.println("<INPUT TYPE=Hidden Name=Host VALUE=\""+escapeHtml(HostIn)+"\">");
          out.println("<INPUT TYPE=Hidden Name=HostPort VALUE=\""+escapeHtml(PortIn)+"\">");
          out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\""+escapeHtml(host)+"\">");
          out.println("<INPUT TYPE=Hidden Name=Access VALUE=\""+escapeHtml(Access)+"\"></td>");
          out.println("<td valign=top><br>");
          out.println("<input type=\"image\"");
          out.println(" SRC=/images/submit.jpg border=\"0\">");
          out.println("</td></form></tr>");
        // Vtam ********************************************************************************************************************************        
        out.println("<tr><form action=\""+escapeHtml(response.encodeURL("/"+company+"/servlet/SelectVtam")) + "\" method=Get>");
          // VTAM form, targeting SelectVtam, same five hidden fields.
          out.println("<td valign=top>");
          out.println("<br><font size=2>The <b><font color=red>VTAM Buffer History</b></font> allows both a global and "+
                      " detailed view of this critical SNA and TCP/IP shared resource. "+
                       " The reports include:  Usage graphs per for all buffer pools or a specific pool, Times in Expansion, "+
                       " and Detailed Usage per interval.</font><br>");

          out.println("<INPUT TYPE=Hidden Name=Company VALUE=\""+escapeHtml(company)+"\">");
          out.println("<INPUT TYPE=Hidden Name=Host VALUE=\""+escapeHtml(HostIn)+"\">");
          out.println("<INPUT TYPE=Hidden Name=HostPort VALUE=\""+escapeHtml(PortIn)+"\">");
          out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\""+escapeHtml(host)+"\">");
          out.println("<INPUT TYPE=Hidden Name=Access VALUE=\""+escapeHtml(Access)+"\"></td>");
          out.println("<td valign=top><br>");
          out.println("<input type=\"image\"");
          // This block closes its cell, form and row in one println, where the two blocks above
          // use separate lines.
          out.println(" SRC=/images/submit.jpg border=\"0\"></td></form></tr>");

          // Tracerte ********************************************************************************************************************************                    
        out.println("<tr><form action=\""+escapeHtml(response.encodeURL("/"+company+"/servlet/TracerteMenu")) + "\" method=Get>");
          // Traceroute form, targeting TracerteMenu; unlike the three before it, its row is closed
          // by the next println rather than here.
          out.println("<td valign=top>");
          out.println("<br><font size=2>The <b><font color=red>Traceroute History</b></font> displays the <b>AUTOTRACEROUTE" + 
            "</b> information for monitored critical resources.</font><br>");

          out.println("<INPUT TYPE=Hidden Name=Company VALUE=\""+escapeHtml(company)+"\">");
          out.println("<INPUT TYPE=Hidden Name=Host VALUE=\""+escapeHtml(HostIn)+"\">");
          out.println("<INPUT TYPE=Hidden Name=HostPort VALUE=\""+escapeHtml(PortIn)+"\">");
          out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\""+escapeHtml(host)+"\">");
          out.println("<INPUT TYPE=Hidden Name=Access VALUE=\""+escapeHtml(Access)+"\"></td>");
          out.println("<td valign=top><br>");
          out.println("<input type=\"image\"");
          out.println(" SRC=/images/submit.jpg border=\"0\"></td></form>");
          
        // Ends the last row and the first column's nested table, then the outer cell.
        out.println("</tr></table></td>");


        // Column 2
        out.println("<td width=20>&nbsp;</td>");
        // Second column, aligned to the top so its three forms line up with the first column's
        // four.
        out.println("<td valign=\"top\"><table border=0 cellspacing=0 cellpadding=0>");
        
        // FTP ********************************************************************************************************************************        
        out.println("<tr><form action=\""+escapeHtml(response.encodeURL("/"+company+"/servlet/SelectFtp")) + "\" method=Get>");

          // FTP form, targeting SelectFtp, with the same hidden fields as the first column.
          out.println("<td valign=top><br>");
          out.println("<font size=2>The <b><font color=red>FTP Performance Expert</b></font> allows both a global and "+
                      " detailed view of FTP activity. "+
                       " FTP is one of the most frequently used functions of TCP/IP. "+
                       "  The FTP Performance Expert reports include: total FTPs, top FTP users, "+
                       "  failing FTPs, and many others.  The reports in this section are session-based "+
                       "  and provide a count of total sessions ending at a particular time.</font><br>");

          out.println("<INPUT TYPE=Hidden Name=Company VALUE=\""+escapeHtml(company)+"\">");
          out.println("<INPUT TYPE=Hidden Name=Host VALUE=\""+escapeHtml(HostIn)+"\">");
          out.println("<INPUT TYPE=Hidden Name=HostPort VALUE=\""+escapeHtml(PortIn)+"\">");
          out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\""+escapeHtml(host)+"\">");
          out.println("<INPUT TYPE=Hidden Name=Access VALUE=\""+escapeHtml(Access)+"\"></td>");
          out.println("<td valign=top><br>");
          out.println("<input type=\"image\"");
          out.println(" SRC=/images/submit.jpg border=\"0\">");
          out.println("</td></form></tr>");

        // API ********************************************************************************************************************************        
        out.println("<tr><form action=\""+escapeHtml(response.encodeURL("/"+company+"/servlet/SelectApi")) + "\" method=Get>");
          // API form, targeting SelectApi.
          out.println("<td valign=top>");
          out.println("<br><font size=2>The <b><font color=red>API Expert</b></font> allows both a global and "+
                      " detailed view of API activity. "+
                       " API includes all socket attached application  sessions other than FTP or Telnet. " +
                       " The API Expert reports include: total API sessions, top API users, "+
                       " top API applications.  The reports in this section are session-based.</font><br>");

          out.println("<INPUT TYPE=Hidden Name=Company VALUE=\""+escapeHtml(company)+"\">");
          out.println("<INPUT TYPE=Hidden Name=Host VALUE=\""+escapeHtml(HostIn)+"\">");
          out.println("<INPUT TYPE=Hidden Name=HostPort VALUE=\""+escapeHtml(PortIn)+"\">");
          out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\""+escapeHtml(host)+"\">");
          out.println("<INPUT TYPE=Hidden Name=Access VALUE=\""+escapeHtml(Access)+"\"></td>");
          out.println("<td valign=top><br>");
          out.println("<input type=\"image\"");
          out.println(" SRC=/images/submit.jpg border=\"0\"></td></form></tr>");


          // Csm ********************************************************************************************************************************                    
        out.println("<tr><form action=\""+escapeHtml(response.encodeURL("/"+company+"/servlet/SelectCsm")) + "\" method=Get>");
          // Communications storage form, targeting SelectCsm; its row is closed by the final
          // println of this branch.
          out.println("<td valign=top>");
          out.println("<br><font size=2>The <b><font color=red>Communications Storage Manager History</b></font> allows both a global and "+
             " detailed view of this critical SNA and TCP/IP shared resource. "+
               " The reports include:  Alerts for ECSA or DSP buffer pools "+
               " and Detailed Usage per interval.</font><br>");

          out.println("<INPUT TYPE=Hidden Name=Company VALUE=\""+escapeHtml(company)+"\">");
          out.println("<INPUT TYPE=Hidden Name=Host VALUE=\""+escapeHtml(HostIn)+"\">");
          out.println("<INPUT TYPE=Hidden Name=HostPort VALUE=\""+escapeHtml(PortIn)+"\">");
          out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\""+escapeHtml(host)+"\">");
          out.println("<INPUT TYPE=Hidden Name=Access VALUE=\""+escapeHtml(Access)+"\"></td>");
          out.println("<td valign=top><br>");
          out.println("<input type=\"image\"");
          out.println(" SRC=/images/submit.jpg border=\"0\"></td></form>");



        // Closes the second column's table, the outer row and table, and the centering.
        out.println("</tr></table></td></tr></table></center>"); //End of 2


 


      }



  // Runs on both the error and the normal path, so every response is closed as HTML.
  out.println("</body></html>");
  // Closing the writer ends the response body; nothing may be written after it.
  out.close();

}

  /**
   * Returns s with the five characters that are special in HTML text and quoted attributes
   * replaced by entities, so values can be placed inside double-quoted attributes.
   */
  private static String escapeHtml(String s)
  {
      // String.valueOf turns a null argument into "null", so callers never get an exception and a
      // missing parameter shows as that text.
      String v = String.valueOf(s);
      // Sixteen spare characters leave room for a few entity expansions before the buffer has to
      // grow.
      StringBuffer b = new StringBuffer(v.length() + 16);
      for (int i = 0; i < v.length(); i++)
      {
          char c = v.charAt(i);
          // Each character is handled on its own, for example a"b<c becomes a&quot;b&lt;c; any
          // other character, including non-ASCII, is copied unchanged.
          switch (c)
          {
              case '&': b.append("&amp;"); break;
              case '<': b.append("&lt;"); break;
              case '>': b.append("&gt;"); break;
              case '"': b.append("&quot;"); break;
              // The single quote is escaped as a numeric reference, so a value stays intact even
              // inside a single-quoted attribute.
              case '\'': b.append("&#39;"); break;
              default: b.append(c);
          }
      }
      return b.toString();
  }
            
}
