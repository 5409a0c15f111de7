/*
 * Builds the HTML page where a user picks a telnet history report and fills in its options. doGet
 * reads the request parameters, writes a navigation menu through Menu.setupHistory, and checks the
 * user with CFunctions.gotUserIdNew. It then prints either the error text or a form that submits
 * to the TelnetRoute servlet. The page's reload script calls this servlet again with the current
 * field values, so radio defaults, "(Required)" markers and the selected list entry follow the
 * chosen report. The three static helpers escape values for HTML attributes, JavaScript string
 * literals and URL query values. Because the class implements SingleThreadModel, the container
 * runs at most one request at a time on each instance.
 */
package com.melbedex.servlets.history.telnet;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SelectTelnet extends HttpServlet implements SingleThreadModel {
  /**
   * Replaces the five HTML-special characters with entities so a value cannot close a
   * double-quoted attribute, for example a"b becomes a&quot;b. String.valueOf turns a null
   * argument into the text "null".
   */
  private static String htmlEscape(String s) {
    String v = String.valueOf(s);
    StringBuffer sb = new StringBuffer(v.length() + 16);
    for (int i = 0; i < v.length(); i++) {
      char c = v.charAt(i);
      switch (c) {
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

  private static String jsEscape(String s) {
    String v = String.valueOf(s);
    StringBuffer sb = new StringBuffer(v.length() + 16);
    for (int i = 0; i < v.length(); i++) {
      char c = v.charAt(i);
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') ||
          (c >= '0' && c <= '9') || "/:?=&;.,-_%+ ".indexOf(c) != -1) {
        sb.append(c);
      } else {
        String hex = Integer.toHexString(c);
        sb.append("\\u");
        for (int j = hex.length(); j < 4; j++)
          sb.append('0');
        sb.append(hex);
      }
    }
    return sb.toString();
  }

  /**
   * Uses form encoding in UTF-8, so spaces become '+' and reserved characters become %XX. A null
   * value is encoded as the text "null".
   */
  private static String urlEncode(String s) throws IOException {
    return URLEncoder.encode(String.valueOf(s), "UTF-8");
  }

  /**
   * Sends POST through the same path as GET, so both methods produce the same page.
   */
  public void doPost(HttpServletRequest req, HttpServletResponse res) 
      throws ServletException, IOException {
    doGet(req, res);
  }

  public void doGet(HttpServletRequest req, HttpServletResponse res) 
      throws ServletException, IOException {
    StringBuffer page;
    String title = "Telnet Expert Reports";
    String helpFile = "telnetexpert.htm";
    String ServletName = "SelectTelnet";
    String expertName = "TelnetExpert";
    boolean gotError = false;
    // Filled in by CErrors or CFunctions when a check fails, and later passed as its two parts to
    // CErrors.formatErrors.
    String []Errors = new String[2];

    // Set the content type of the response, and get the writer
    res.setContentType("text/html");
    PrintWriter out = res.getWriter();

    String Company = null;
    String HostName = null;
    String HostIn = null;
    String PortIn = null;
    // Used as the port when no HostPort parameter arrives. Short.parseShort accepts only
    // -32768..32767, so "70000" throws and is reported as an invalid port. PortIn still keeps the
    // raw text, which is echoed into links and hidden fields.
    short PortToDo = 5050;
    String Access = "0";
    String ReportName = null;
    String StartDate = null;
    String StartTime = null;
    String MinimumBytes = null;
    String NumberToDo = null;
    String Application = null;
    String Address = null;

    String parameter = null;

    String serverName;
    int serverPort;
    // Takes only the first value of each recognised parameter and ignores unknown names. Access
    // defaults to "0", and every other field stays null when it is absent.
    Enumeration values = req.getParameterNames();
    while (values.hasMoreElements()) {
      parameter = (String)values.nextElement();
      if (parameter.compareTo("Host") == 0) {
        HostIn = req.getParameterValues(parameter)[0];
      } else if (parameter.compareTo("HostName") == 0) {
        HostName = req.getParameterValues(parameter)[0];
      } else if (parameter.compareTo("Company") == 0) {
        Company = req.getParameterValues(parameter)[0];
      } else if (parameter.compareTo("Access") == 0) {
        Access = req.getParameterValues(parameter)[0];
      } else if (parameter.compareTo("HostPort") == 0) {
        PortIn = req.getParameterValues(parameter)[0];
        try {
          // A failed parse leaves PortToDo at its default and sets gotError, which later skips the
          // user-id check.
          PortToDo = Short.parseShort(PortIn);
        } catch (NumberFormatException e) {
          CErrors.invalidPortNumber(Errors);
          gotError = true;
        }
      } else if (parameter.compareTo("ReportName") == 0) {
        ReportName = req.getParameterValues(parameter)[0];
      } else if (parameter.compareTo("StartDate") == 0) {
        StartDate = req.getParameterValues(parameter)[0];
      } else if (parameter.compareTo("StartTime") == 0) {
        StartTime = req.getParameterValues(parameter)[0];
      } else if (parameter.compareTo("MinimumBytes") == 0) {
        MinimumBytes = req.getParameterValues(parameter)[0];
      } else if (parameter.compareTo("NumberToDo") == 0) {
        NumberToDo = req.getParameterValues(parameter)[0];
      } else if (parameter.compareTo("Application") == 0) {
        Application = req.getParameterValues(parameter)[0];
      } else if (parameter.compareTo("Address") == 0) {
        Address = req.getParameterValues(parameter)[0];
      }
    }

    serverName = req.getServerName();
    serverPort = req.getServerPort();
    if (serverPort != 80)
      serverName = serverName + ":" + serverPort;
    
    out.println("<HTML><HEAD><TITLE>");
    out.println(title + "</TITLE><script>");

    //verifyCompleteDate
    out.println("function verifyCompleteDate(){");
    // The emitted script accepts a start date only when the text after its last '/' is exactly
    // four characters. "01/02/2024" yields "2024" and returns true, while "01/02/24" or a value
    // with no slash shows an alert and returns false. Only the length of the year part is checked.
    out.println("var sText = document.graph.StartDate.value");
    out.println("if(sText != null){");
    out.println("var num1 = sText.lastIndexOf('/');");
    out.println("if( (num1 != -1) && (sText.length > (num1 + 1)) ){");
    out.println("var str = sText.substring(num1 + 1);");
    out.println("if(str.length != 4){");
    out.println("alert(\"No starting date of the form mm/dd/yyyy was entered.\\n " +
           "Note: The year should be four digits long.\");");
    out.println("return false;}");
    out.println("else return true;}");
    out.println("else{ " +
         "alert(\"No starting date of the form mm/dd/yyyy was entered.\\n " +
         "Note: The year should be four digits long.\");");
    out.println("return false;} }");
    // Reached only when the field value is null, so the form is not submitted.
    out.println("return false; }");
    
    //reload
                        
    out.println("function reload(){");
    out.println("var list = document.graph.ReportName");
    // The fixed part of the URL is built on the server: each value is URL-encoded, passed through
    // encodeURL, then JavaScript-escaped so it can sit inside the quoted location.replace
    // argument. The browser then appends the selected ReportName and the current text of each
    // field, as typed, so the page comes back with the same inputs.
    out.println("location.replace(\"" + jsEscape(res.encodeURL("/" + Company + "/servlet/" + "SelectTelnet?" + "&Host=" + urlEncode(HostIn) + "&HostPort=" + urlEncode(PortIn) + "&HostName=" + urlEncode(HostName) + "&Access=" + urlEncode(Access) + "&Company=" + urlEncode(Company))) +
           "&ReportName=\" + list.options[list.selectedIndex].value + " +
           "\"&StartDate=\" + document.graph.StartDate.value + " +
           "\"&StartTime=\" + document.graph.StartTime.value + " +
           "\"&MinimumBytes=\" + document.graph.MinimumBytes.value + " +
           "\"&NumberToDo=\" + document.graph.NumberToDo.value + " +
           "\"&Application=\" + document.graph.Application.value" + " + " +
           "\"&Address=\" + document.graph.Address.value);}");


    out.println("</script></head><BODY>");

    StringBuffer menu;

    menu = new StringBuffer(500);
    // Menu.setupHistory writes the navigation HTML into the buffer. The buffer is printed once and
    // then released.
    Menu.setupHistory(HostIn,HostName,PortIn,helpFile,
		      ServletName,expertName,title,false,Access,
               null, null, Company, res, menu);
    out.println(menu);
    menu.setLength(0);
    menu = null;
    // getSession(true) creates a session when none exists, so the user check always receives a
    // session.
    HttpSession session = req.getSession(true);

    page = new StringBuffer();
    if (!gotError) {
      // Runs only when the port parsed. It returns true on failure and fills Errors with the
      // message parts.
      gotError = CFunctions.gotUserIdNew(HostIn, PortToDo, session, Errors, req);
    }

    if (gotError) {
      // On any error the formatted message takes the place of the whole form. The body and html
      // tags are still closed below.
      page = CErrors.formatErrors(Errors[0], Errors[1]);
      out.println(page);
    }

    if (!gotError)
    {
       // The form submits by GET to TelnetRoute. onsubmit cancels the submission when
       // verifyCompleteDate returns false, so a malformed start date never leaves the page.
       out.println("<form name=graph action=\"" + htmlEscape(res.encodeURL("/" + Company + "/servlet/" + "TelnetRoute")) + "\" method=GET onsubmit=\"return verifyCompleteDate()\">");
       // The hidden fields pass the host, port, host name, access level and company on to
       // TelnetRoute, escaped so the attribute quoting holds.
       out.println("<INPUT TYPE=Hidden Name=Host VALUE=\"" + htmlEscape(HostIn) + "\">");
       out.println("<INPUT TYPE=Hidden Name=HostPort VALUE=\"" + htmlEscape(PortIn) + "\">");
       out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\"" + htmlEscape(HostName) + "\">");
       out.println("<INPUT TYPE=Hidden Name=Access VALUE=\"" + htmlEscape(Access) + "\">");
       out.println("<INPUT TYPE=Hidden Name=Company VALUE=\"" + htmlEscape(Company) + "\">");

       out.println("<center>");
       out.println("<table><tr><td>");

       out.println("<table cellspacing=0 cellpadding=0 border=0 width=\"100%\"><tr>");

       //submit button
       out.println("<td><input type=\"image\"");
       out.println(" SRC=/images/submit.jpg border=\"0\"></td>");
	    
       out.println("<td align=right><b> Select Report: </b></td></tr></table>");
	    
       out.println("<table><tr>");
	       
       //select graph/ report
       out.println("<td><INPUT Type=radio name=ReportType value=Graph");
       // Report and daily-span radios are checked only when ReportName is exactly
       // "SelectedTelnetUser-DetailList", and Graph and weekly are checked otherwise. The two
       // conditions are complementary, so exactly one button in each pair is checked, including
       // when ReportName is null.
       if 
         (ReportName == null ||
          ReportName.compareTo("SelectedTelnetUser-DetailList") != 0)
          out.println(" checked");
       out.println("><font size=2>Show Graph</td>");
        
       out.println("<td><INPUT Type=radio name=ReportType value=Report");
       if 
         (ReportName != null &&
          ReportName.compareTo("SelectedTelnetUser-DetailList") == 0)
           out.println(" checked");
       out.println("><font size=2>Show Report</td></tr>");
	    
       //select report span (weekly/ daily)
       out.println("<tr>");
	       
       out.println("<td><input type=radio name=ReportSpan value=Weekly");
       if 
         (ReportName == null ||
          ReportName.compareTo("SelectedTelnetUser-DetailList") != 0)
          out.println(" checked");
       out.println("><font size=2>Weekly By Day</td>");
	       
       out.println("<td><input type=radio name=ReportSpan value=Daily");
       if 
         (ReportName != null &&
          ReportName.compareTo("SelectedTelnetUser-DetailList") == 0)
           out.println(" checked");
       out.println("><font size=2>Daily By Hour</td></tr>");
	    
       //select telnet client/ server
       out.println("<tr>");
       // The client/server and DNS choices always default to Server and IP Address. They are not
       // read from the request, so a reload resets them.
       out.println("<td><input type=radio name=ClientServer value=Server checked><font size=2>Include Telnet Server</td>");
       out.println("<td><input type=radio name=ClientServer value=Client><font size=2>Include Telnet Client</td>");
       out.println("</tr>");
		    
       // select DNS row
       out.println("<tr><td><input type=radio name=DNS value=Address checked><font size=2>Use IP Address</td>");
       out.println("<td><input type=radio name=DNS value=Name><font size=2>Use DNS Name</td>");
       out.println("</tr></table><br>");
	    
       //start date - mandatory
       out.println("<table cellspacing=0 cellpadding=0 border=0 border=0><tr><td width=100><font size=2>Start Date:</td>");
       out.println("<td width=20><input type=text size=16 name=StartDate");
       // Refills the field with the value carried back by reload, so the user's typing survives a
       // change of report.
       if (StartDate != null) {
         out.println(" value=\"" + htmlEscape(StartDate) + "\"");
       }
       out.println("></td>");
       out.println("<td width=10>&nbsp;</td>");
       out.println("<td><font size=2>mm/dd/yyyy</font></td>");
       out.println("<td width=10>&nbsp;</td><td width=100><font size=1 color=#ff0000>(Required)</font></td>");
       out.println("</tr><tr><td width=100><font size=2>Start Time:</td>");
       out.println("<td width=20><input type=text size=9 name=StartTime");
       if (StartTime != null) {
         out.println(" value=\"" + htmlEscape(StartTime) + "\"");
       }
       out.println("></td>");
       out.println("<td width=10>&nbsp;</td>");
       out.println("<td><font size=2>hh:mm:ss.tt</font></td>");
       out.println("</tr></table>");
	    
       //minimum bytes
       out.println("<table cellspacing=0 cellpadding=0 border=0 border=0><tr>");
       out.println("<td width=100><font size=2>Minimum Bytes:</td>");
       out.println("<td width=20><input type=text size=16 name=MinimumBytes");
       if (MinimumBytes != null) {
         out.println(" value=\"" + htmlEscape(MinimumBytes) + "\"");
       }
       out.println("></td>");
       out.println("<td width=10>&nbsp;</td>");
       out.println("<td><font size=2>(For total xx reports)</font></td>");
       out.println("</tr></table>");
	    
       //how many do
       out.println("<table cellspacing=0 cellpadding=0 border=0 border=0>");
       out.println("<tr><td width=100><font size=2>How Many:</td>");
       out.println("<td width=20><input type=text size=3 name=NumberToDo");
       if (NumberToDo != null) {
         out.println(" value=\"" + htmlEscape(NumberToDo) + "\"");
       }
       out.println("></td>");
       out.println("<td width=10>&nbsp;</td>");
       out.println("<td><font size=2>(For top xx, Report: 1-250, Graph: 1-10)</font></td>");
       // A substring test: both "TopTelnetUsers" and "TopTelnetApplications/STCs" contain "Top",
       // so both mark How Many as required.
       if (ReportName != null && ReportName.indexOf("Top") != -1) {
         out.println("<td width=10>&nbsp;</td><td width=100><font size=1 color=#ff0000>(Required)</font></td>");
       }
       out.println("</tr></table>");

      //address
      out.println("<table cellspacing=0 cellpadding=0 border=0 border=0><tr>");
      out.println("<td width=100><font size=2>Address:</td>");
      out.println("<td width=20><input type=text size=16 name=Address");
      if (Address != null) {
        out.println(" value=\"" + htmlEscape(Address) + "\"");
      }
      out.println("></td>");
      out.println("<td width=10>&nbsp;</td>");
      out.println("<td><font size=2>(For selected user reports)</font></td>");
      // Matches both "SelectedTelnetUser" and "SelectedTelnetUser-DetailList", so either one marks
      // Address as required.
      if (ReportName != null &&
          ReportName.indexOf("SelectedTelnetUser") != -1) {
        out.println("<td width=10>&nbsp;</td><td width=100><font size=1 color=#ff0000>(Required)</font></td>");
      }
      out.println("</tr></table>");

      out.println("<table cellspacing=0 cellpadding=0 border=0>"); 
      out.println("<tr><td width=100><font size=2>Application /STC Name:</td>");
      out.println("<td width=50><input type=text size=8 name=Application");
      if (Application != null) {
        out.println(" value=\"" + htmlEscape(Application) + "\"");
      }
      out.println("></td>");
      out.println("<td width=10>&nbsp;</td>");
      out.println("<td><font size=2>(For selected application/ STC reports)</font></td>");
      // Matches "SelectedTelnetApplication/STC", which marks the application/STC name as required.
      if (ReportName != null &&
          ReportName.indexOf("SelectedTelnetApplication") != -1) {
        out.println("<td width=10>&nbsp;</td><td width=100><font size=1 color=#ff0000>(Required)</font></td>");
      }
      out.println("</tr></table>");
      out.println("</td><td valign=\"top\">");
	    
      //reportname
      out.println("<SELECT NAME=ReportName size=6 onChange=\"reload()\">");
	       
      //total
      out.println("<OPTION");
      // The total report is preselected when no report was requested. A ReportName matching none
      // of the six values leaves every option unselected.
      if (ReportName == null || ReportName.compareTo("TotalTelnetUsage") == 0)
        out.println(" selected");
      out.println(" value=\"TotalTelnetUsage\"> Total Telnet Usage");

      //top
      out.println("<OPTION");
      if (ReportName != null && ReportName.compareTo("TopTelnetUsers") == 0)
        out.println(" selected");
      out.println(" value=\"TopTelnetUsers\"> Top Telnet Users");

      //top
      out.println("<OPTION");
      if (ReportName != null && ReportName.compareTo("TopTelnetApplications/STCs") == 0)
        out.println(" selected");
      out.println(" value=\"TopTelnetApplications/STCs\"> Top Telnet Applications/ STCs");

      //selected
      out.println("<OPTION");
      if (ReportName != null && ReportName.compareTo("SelectedTelnetUser") == 0)
        out.println(" selected");
      out.println(" value=\"SelectedTelnetUser\"> Selected Telnet User");
	       
      //selected
      out.println("<OPTION");
      if (ReportName != null && ReportName.compareTo("SelectedTelnetUser-DetailList") == 0)
        out.println(" selected");
      out.println(" value=\"SelectedTelnetUser-DetailList\"> Selected Telnet User - Detail List");

      //selected
      out.println("<OPTION");
      if (ReportName != null && ReportName.compareTo("SelectedTelnetApplication/STC") == 0)
        out.println(" selected");
      out.println(" value=\"SelectedTelnetApplication/STC\"> Selected Telnet Application/ STC");
	       
      //end combo box
      out.println("</SELECT></td></tr></table>");

	    
      out.println("</center>");
      out.println("</form>");
    }

    out.println("</body></html>");

    // Closing the writer ends the response body on both the error path and the form path.
    out.close();
  }
}
