/*
 * Renders the FTP Expert report selection page as HTML built from the request parameters. doPost
 * hands every request to doGet. doGet reads the incoming values, writes the menu and two
 * client-side scripts, checks the host user through CFunctions, and then prints either formatted
 * errors or the form. Picking a report in the list runs the reload script, which asks this same
 * servlet again with the values typed so far, so the page is redrawn with that report's required
 * markers and radio defaults. Submitting sends the form by GET to FtpRoute, and three private
 * helpers escape values for HTML, URL path segments and JavaScript strings.
 */
package com.melbedex.servlets.history.ftp;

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
 * 	SelectFtp presents the FTP Expert report selection form.
 *    Selecting a report name reloads this servlet with the values entered so far,
 *    so the required fields can be marked for that report.
 *    Submitting the form goes on to FtpRoute.
 */
 public class SelectFtp extends HttpServlet implements SingleThreadModel 
  {

    /**-Methods----------------------------------------------------------------*/
    public void doPost(HttpServletRequest req, HttpServletResponse res) 
                                                      throws ServletException, IOException
    {
      // GET and POST both go through the same rendering, so the reload script's GET and a posted
      // form produce the same page.
      doGet(req, res);
    }


    public void doGet(HttpServletRequest req, HttpServletResponse res) 
                                                     throws ServletException, IOException 
    {
      // Used both as the page title and as an argument to the menu setup, so the two stay in step.
      String title = "FTP Expert Reports";
      // Set when the port cannot be parsed or when the user check fails; once true, the form is
      // replaced by the error text.
      boolean gotError = false; 
      // Two slots handed to CErrors or CFunctions for filling on failure, then read back as a pair
      // by CErrors.formatErrors.
      String[] Errors = new String[2]; 

      res.setContentType("text/html");
      // The content type is set before the writer is taken, so the writer is created for an HTML
      // response.
      PrintWriter out = res.getWriter();

      String company = null;
      String hostName = null;
      String HostIn = null;
      String PortIn = null;
      // Port used for the user check when no HostPort parameter arrives; a HostPort value replaces
      // it only if it parses as a short.
      short PortToDo = 5050;
      String reportName = null;
      // Defaults to "0" when the request carries no Access parameter, and that value is then
      // passed to the menu, the reload URL and the hidden field.
      String Access = "0";
      String startDate = null;
      String startTime = null;
      String minBytes = null;
      String numberToDo = null;
      String dataSet = null;
      String address = null;
     
      String name;

      //Get the parameters
      Enumeration enum_ = req.getParameterNames();
	  // Parameters are matched by exact, case-sensitive name and unknown names are ignored; for
	  // each known one only the first value is kept, so Host=a&Host=b yields "a".
	  while (enum_.hasMoreElements()) 
	  {
        name = (String)enum_.nextElement();
        if( name.compareTo("Host") == 0 )
        {
          HostIn = req.getParameterValues(name)[0];
        }
        else if( name.compareTo("HostName") == 0 )
        {
          hostName = req.getParameterValues(name)[0];
        }
        else if( name.compareTo("Company") == 0 )
        {
          company = req.getParameterValues(name)[0];
        }
        else if( name.compareTo("Access") == 0 )
        {
          Access = req.getParameterValues(name)[0];
        }
        else if( name.compareTo("HostPort") == 0 )
        {
          // The raw text is kept in PortIn for the menu, reload URL and hidden field even when it
          // fails to parse.
          PortIn = req.getParameterValues(name)[0];
            //Validate Port Number
            try
            { PortToDo = Short.parseShort(PortIn); }
			catch (NumberFormatException e)
			{
			  // A value outside the short range, such as 70000, or non-digits such as "abc", lands
			  // here; PortToDo keeps 5050, but gotError now skips the user check and the form.
			  CErrors.invalidPortNumber(Errors);
              gotError = true;
			}
        }
        else if( name.compareTo("ReportName") == 0 )
        {
          reportName = req.getParameterValues(name)[0];
        }
        else if( name.compareTo("StartDate") == 0 )
        {
          startDate = req.getParameterValues(name)[0];
        }
        else if( name.compareTo("StartTime") == 0 )
        {
          startTime = req.getParameterValues(name)[0];
        }
        else if( name.compareTo("MinimumBytes") == 0 )
        {
          minBytes = req.getParameterValues(name)[0];
        }
        else if( name.compareTo("NumberToDo") == 0 )
        {
          numberToDo = req.getParameterValues(name)[0];
        }
        else if( name.compareTo("DataSet") == 0 )
        {
          dataSet = req.getParameterValues(name)[0];
        } 
        else if( name.compareTo("Address") == 0 )
        {
          address = req.getParameterValues(name)[0];
        }
     } 

      //Server name and port of this request.
      String serverName = req.getServerName();
      int serverPort = req.getServerPort();
      // Appends the port for anything other than 80, so a request on port 8080 gives "host:8080".
      if (serverPort != 80) 
	  serverName = serverName + ":" + serverPort;
     
      //Header, JScript and  then HTML Body
      StringBuffer menu = new StringBuffer(500);
      // The menu buffer is handed to Menu.setupHistory together with the host values and the
      // response, and is written out only once the body has started.
      Menu.setupHistory(HostIn,hostName,PortIn,"FTPExpert.htm","SelectFtp", 
                 "FTPExpert", title, false,Access, null, null, company, res, menu);
 
      //HTML Heading.
      out.println("<HTML><HEAD><TITLE>");
      // The script block opened here holds both client functions and is closed just before the
      // body starts.
      out.println( title + "</TITLE>" + "<script>");    

	  //JavaScript Starts Here...
      //==================================================================================
	  // (1) Verify on submit that a start date of the form mm/dd/yyyy with a four digit
	  //     year was entered.
	  //==================================================================================
	  out.println( "function verifyCompleteDate(){");                                                                 
	  // document.graph is the form named graph written further down; the function only runs on
	  // submit, after the page and form have loaded.
	  out.println( "var sText = document.graph.StartDate.value");                                                                        
	  out.println( "if(sText != null){");                                                                    
	  // The text after the last slash is taken as the year: "03/15/2004" gives "2004", which has
	  // length 4 and is accepted, while "03/15/04" gives "04" and is rejected.
	  out.println( "var num1 = sText.lastIndexOf('/');" ); 
	  // Text with no slash, or text that ends in a slash such as "03/15/", falls to the else
	  // branch and is rejected with the same alert.
	  out.println( "if( (num1 != -1) && (sText.length > (num1 + 1)) ){");          
	  out.println( "var str = sText.substring(num1 + 1);");                                                           
	  out.println( "if(str.length != 4){" ); 
	  out.println( "alert(\"No starting date of the form mm/dd/yyyy was entered.\\n "+
                     "Note: The year should be four digits long.\");" );      
	  // Returning false from the onsubmit handler stops the form from being sent to FtpRoute.
	  out.println( "return false;}");                                                                
	  // The only path that lets the form submit is a four-character tail after the last slash.
	  out.println( "else return true;}"); 
	  out.println( "else{ alert(\"No starting date of the form mm/dd/yyyy was entered.\\n "+
				   "Note: The year should be four digits long.\");" );  
	  out.println( "return false;} }"); 
      // Reached only when the field value is null.
      out.println( "return false; }");

	  //=======================================================================================
	  //(2) This second JavaScript routine, named reload, is called for user selection of
	  //    the report names. This is important since the required input fields will be different
	  //    based upon the report type. The Report Name comes from a select object containing
	  //    the types of reports. The page is reloaded with the values entered so far.
	  //=======================================================================================
	  out.println( "function reload(){");      
	  // The report list; the value of its selected option becomes the ReportName of the reloaded
	  // page.
	  out.println( "var list = document.graph.ReportName");                           
	  // The fixed part of the reload URL carries the connection values from this request, and
	  // encodeURL may add the session identifier when cookies are not in use. company goes through
	  // pathSegment so a slash in it cannot add a path level.
	  String rep = res.encodeURL("/" + pathSegment(company) + "/servlet/SelectFtp?" 
	     + "&Host=" + HostIn + "&HostPort=" + PortIn + "&HostName=" + hostName
         + "&Access=" + Access + "&Company=" + company);
	  // jsEscape keeps the URL inside the double-quoted literal. location.replace swaps the page
	  // without adding a history entry. Only the report name and the text fields are appended, so
	  // typed text survives a reload but radio choices return to their defaults.
	  out.println( "location.replace(\"" + jsEscape(rep) + "&ReportName=\" + list.options[list.selectedIndex]."
	     + "value + \"&StartDate=\" + document.graph.StartDate.value + \"&StartTime=\" "
         + "+ document.graph.StartTime.value + \"&MinimumBytes=\" + document.graph.MinimumBytes.value "
	     + "+ \"&NumberToDo=\" + document.graph.NumberToDo.value " 
	     + "+ \"&DataSet=\" + document.graph.DataSet.value "
		 + "+ \"&Address=\" + document.graph.Address.value);}");
	  out.println( "</script>" + "</head>" +"<BODY>");



      // Written directly after the body tag, so the menu appears both above the error text and
      // above the form.
      out.println(menu);
      // Empties and drops the buffer once its contents have been written.
      menu.setLength(0); 
      menu = null; 

      // Creates a session if none exists, because the user check below is given one.
      HttpSession session = req.getSession( true );
      // Reused only to hold the formatted error text.
      StringBuffer page = new StringBuffer();

	  //============================================================
	  // Verify the user's ID by the connection unless an error
	  // was already found.
      //============================================================
	  if (gotError == false)
	  {
	    // Runs only when the port parsed, using PortToDo, which is 5050 when no HostPort was sent.
	    // The returned flag becomes gotError, so true means the check failed; Errors is passed in
	    // for that case.
	    gotError = CFunctions.gotUserIdNew(HostIn, PortToDo, session, Errors, req);
	  }

      //Format errors for the user to be displayed.
      if (gotError  == true )
      {
        // Builds the error text from the two slots; the form section below is then skipped,
        // leaving only the menu and the errors.
        page = CErrors.formatErrors( Errors[0], Errors[1] ); 
        out.println( page );
      }
      
      //[PRESENTATION]====================================================================
      // Present the report choices and other data. The defaults of the radio buttons
      // depend on the selected report name.
      //==================================================================================
      if (gotError  == false )
      {
       //To go to FtpRoute.
       String rte = res.encodeURL("/" + pathSegment(company) + "/servlet/FtpRoute");
       // The form name graph must match what both scripts read. onsubmit runs the date check
       // first, and GET puts every field into FtpRoute's query string.
       out.println("<form name=graph action=\"" + htmlEscape(rte) + "\" method=GET onsubmit=" 
                                                                 + "\"return verifyCompleteDate()\">");

	   //Hidden parameters passed on to FtpRoute.
       out.println("<INPUT TYPE=Hidden Name=Host VALUE=\"" + htmlEscape(HostIn) + "\">");
       // The raw HostPort text is passed on, not the parsed short.
       out.println("<INPUT TYPE=Hidden Name=HostPort VALUE=\"" + htmlEscape(PortIn) + "\">");
       out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\"" + htmlEscape(hostName) + "\">");
       out.println("<INPUT TYPE=Hidden Name=Access VALUE=\"" + htmlEscape(Access) + "\">");
	   out.println("<INPUT TYPE=Hidden Name=Company VALUE=\"" + htmlEscape(company) + "\">");

	   //Present the report options.
       out.println("<center>");
       // The outer table has a left cell for the options and fields, and a right cell, opened
       // later, for the report list.
       out.println("<table cellpadding=0 cellspacing=0 border=0><tr><td valign=\"top\">");
       out.println("<table cellpadding=0 cellspacing=0 border=0 width=\"100%\"><tr>"); 
       // An image input submits the form when clicked, which triggers the onsubmit date check.
       out.println("<td><input type=\"image\"");
       out.println(" SRC=/images/submit.jpg border=\"0\"></td>");
       out.println("<td align=\"right\"><b> Select Report: </b></td></tr></table>"); 

	   out.println("<table><tr>");
	   out.println("<td><INPUT Type=radio name=ReportType value=Graph");
	   // Graph is checked unless the report is SelectedUser-DetailList or
	   // SelectedUser-FTPDiagnostic; with no report name, as on the first visit, Graph is checked.
	   if((reportName == null) || 
          ((reportName.compareTo("SelectedUser-DetailList") != 0) &&
           (reportName.compareTo("SelectedUser-FTPDiagnostic") != 0))) out.println(" checked"); 
	   out.println("><font size=2>Show Graph</td>");
       out.println("<td><INPUT Type=radio name=ReportType value=Report");
       // The exact inverse of the test above, so exactly one of the two ReportType buttons gets
       // checked.
       if((reportName != null) && 
          ( (reportName.compareTo("SelectedUser-DetailList") == 0) ||
            (reportName.compareTo("SelectedUser-FTPDiagnostic") == 0) )) out.println(" checked");
       out.println("><font size=2>Show Report</td></tr>");

	   out.println("<tr>");
	   out.println("<td><input type=radio name=ReportSpan value=Weekly");
	   // ReportSpan follows the same two report names: Weekly By Day for all others and, below,
	   // Daily By Hour for the detail list and the diagnostic.
	   if((reportName == null) || 
          ((reportName.compareTo("SelectedUser-DetailList") != 0) && 
           (reportName.compareTo("SelectedUser-FTPDiagnostic") != 0)))
                                                                     out.println(" checked"); 
	   out.println("><font size=2>Weekly By Day</td>");
	   out.println("<td><input type=radio name=ReportSpan value=Daily");
	   if((reportName != null) && 
         ((reportName.compareTo("SelectedUser-DetailList") == 0) || 
          (reportName.compareTo("SelectedUser-FTPDiagnostic") == 0))) out.println(" checked"); 
	   out.println("><font size=2>Daily By Hour</td></tr>");
	  
	   out.println("<tr>");
	   //Default is server
	   out.println("<td><input type=radio name=ClientServer value=Server checked><font size=2>"+
	                                                              "Include FTP Server</td>");
	   // Server stays the default, and a reload resets it, because reload() does not pass the
	   // ClientServer choice.
	   out.println("<td><input type=radio name=ClientServer value=Client>"+
                                                       "<font size=2>Include FTP Client</td>");
	   out.println("</tr>");
	   // DNS defaults to Address on every load for the same reason.
	   out.println("<td><input type=radio name=DNS value=Address checked><font size=2>"+
                                                              "Use IP Address</td>");
	   out.println("<td><input type=radio name=DNS value=Name><font size=2>Use DNS Name</td>");
	   out.println("</tr></table><br>");

	   out.println("<table cellpadding=0 cellspacing=0 border=0><tr><td width=100>" +
                   "<font size=2>Start Date:</td>");
	   // Refilled from the StartDate parameter, so a reload keeps what was typed.
	   out.println("<td width=20><input type=text size=16 name=StartDate");

      //Put in the entered value if any.
       if( startDate != null ) out.println(" value=\"" + htmlEscape(startDate) + "\"");
       out.println("></td>");
       out.println("<td width=10>&nbsp;</td>");
       out.println("<td width=100><font size=2>mm/dd/yyyy</font></td>");
	   // Start date is marked required for every report, matching the onsubmit check that blocks
	   // submission without a four-digit year.
	   out.println("<td width=100><font color=#ff0000 size=1>(Required)</font></td>");
      out.println("</tr><tr><td width=100><font size=2>Start Time:</td>");
	  out.println("<td width=20><input type=text size=9 name=StartTime");
      // Refilled from the StartTime parameter after a reload.
      if( startTime != null ) out.println(" value=\"" + htmlEscape(startTime) + "\"");
	  out.println("></td>");
	  out.println("<td width=10>&nbsp;</td>");
	  out.println("<td width=100><font size=2>hh:mm:ss.tt</font></td>"); 
      // Start time is marked required only for SelectedUser-FTPDiagnostic, and no script checks
      // it; the marker is the only hint.
      if( (reportName != null) && 
                    (reportName.compareTo("SelectedUser-FTPDiagnostic") == 0) )
	  {out.println("<td width=100><font color=#ff0000 size=1>(Required)</font></td>");}
	  out.println("</tr></table>");
 
	  out.println("<table cellpadding=0 cellspacing=0 border=0><tr>");
	  out.println("<td width=100><font size=2>Minimum Bytes:</td>");

	  out.println("<td width=20><input type=text size=16 name=MinimumBytes");
	  // Refilled from the MinimumBytes parameter after a reload.
	  if( minBytes != null ) out.println(" value=\"" + htmlEscape(minBytes) + "\"");
	  out.println("></td>");
	  out.println("<td width=10>&nbsp;</td>");
	  out.println("<td width=150>" +
                                            "<font size=2>(For total xx reports)</font></td>");
	  out.println("</tr></table>"); 

	  out.println("<table cellpadding=0 cellspacing=0 border=0><tr>"+
                          "<td width=100><font size=2>How Many:</td>");

	  out.println("<td width=20><input type=text size=3 name=NumberToDo");
      // Refilled from the NumberToDo parameter after a reload.
      if( numberToDo != null ) out.println(" value=\"" + htmlEscape(numberToDo) + "\"");
	  out.println("></td>");
	  out.println("<td width=113>&nbsp;</td>");
	  out.println("<td>" + "<font size=2>(For top xx, Report: 1-250, "+
                                                               "Graph: 1-10)</font></td>");
       // Any name containing "Top", such as TopFTPUsers-Bytes or TopFailingDataSets-AllSessions,
       // marks How Many as required; TotalFTPBytes does not match, because "Total" is not "Top".
       if( (reportName != null) &&
          (reportName.indexOf("Top") != -1) )
          out.println("<td width=10>&nbsp;</td><td width=100><font color=#ff0000 size=1>" +
                                                                "(Required)</font></td>");

	  out.println("</tr></table>");
	  out.println("<table cellpadding=0 cellspacing=0 border=0><tr>"+
		                  "<td width=100><font size=2>Address:</td>");
	  out.println("<td width=20><input type=text size=16 name=Address");
	  // Refilled from the Address parameter after a reload.
	  if( address != null ) out.println(" value=\"" + htmlEscape(address) + "\"");
	  out.println("></td>");
	  out.println("<td width=10>&nbsp;</td>");
	  out.println("<td>"+
                                           "<font size=2>(For selected user reports)</font></td>");
	  // "SelectedUser" matches exactly the five Selected User reports, so Address is marked
	  // required for each of them.
	  if((reportName != null) && (reportName.indexOf("SelectedUser") != -1))
          out.println("<td width=10>&nbsp;</td><td width=100><font color=#ff0000 size=1>" +
                                                                 "(Required)</font></td>");
	  out.println("</tr></table>"); 

	  //Text box for Data Set Name
	  out.println("<table cellpadding=0 cellspacing=0 border=0>");
	  out.println("<tr><td width=100><font size=2>Data Set Name:</td>");
	  out.println("<td width=50><input type=text size=28 name=DataSet"); 
	  // Refilled from the DataSet parameter after a reload.
	  if( dataSet != null ) out.println(" value=\"" + htmlEscape(dataSet) + "\"");
	  out.println("></td>");
	  out.println("<td width=10>&nbsp;</td>");
	  out.println("<td width=200><font size=2>(For selected data set reports)</font></td>");    
	  // "SelectedData" matches only the three Selected Data Set Activity reports; the Top Failing
	  // Data Sets names contain "DataSets" but not "SelectedData".
	  if((reportName != null) && (reportName.indexOf("SelectedData") != -1)) 
	   out.println("<td width=10>&nbsp;</td><td width=100><font color=#ff0000 size=1>" +
                                                                "(Required)</font></td>");

	  out.println("</tr></table>");
	  out.println("<br>"); 

	  //Radio Buttons for Data Set Types
	  out.println("<table cellpadding=0 cellspacing=0 border=0><tr>");
	  // DataSetType defaults to SEQ on every load, since reload() does not carry it.
	  out.println("<td><input type=radio name=DataSetType value=SEQ checked><font size=2>SEQ</td>");
	  out.println("<td><input type=radio name=DataSetType value=JES><font size=2>JES</td>");
      out.println("<td><input type=radio name=DataSetType value=SQL><font size=2>SQL</td>");
	  out.println("<td width=20>&nbsp;</td>");
	  out.println("<td><font size=2>(For data set by type reports)</font></td>");
	  out.println("</tr></table>"); 

	  //Radio Buttons for FTP User Aborts
	  out.println("<table cellpadding=0 cellspacing=0 border=0><tr>");
	  // UserAborts defaults to Yes on every load, since reload() does not carry it.
	  out.println("<td><input type=radio name=UserAborts value=Yes checked><font size=2>" +
                                                   "Include user aborts</td>");
	  out.println("<td><input type=radio name=UserAborts value=No><font size=2>Do not "+
                                            "include user aborts</td>");
	  out.println("<td width=20>&nbsp;</td>");
	  out.println("<td><font size=2>(For failure reports)</font></td>");
	  out.println("</tr></table>"); 

 //Now the report choices they can pick from and default...
 out.println("</td><td>");
 // The list is 28 rows tall, matching the 28 options below, and every change of selection calls
 // reload().
 out.println( "<SELECT NAME=ReportName size=28 onChange=\"reload()\">");
          out.println("<OPTION");
        // The first option is also the default when no ReportName was given; a name that matches
        // no option selects none, and the browser then shows the first option as chosen.
        if( (reportName == null) || (reportName.compareTo("TotalFTPBytes") == 0) ) 
                                                    out.println(" selected");
          out.println(" value=\"TotalFTPBytes\"> Total FTP Bytes");
          out.println("<OPTION");
        // Each later option is selected only on an exact, case-sensitive match with the ReportName
        // from the reload URL.
        if( (reportName != null) && (reportName.compareTo("TotalFTPSessions") == 0) ) 
                                                    out.println(" selected");
          out.println(" value=\"TotalFTPSessions\"> Total FTP Sessions");
          out.println("<OPTION");
        if( (reportName != null) && (reportName.compareTo("TopFTPUsers-AllSessions") == 0) ) 
                                                    out.println(" selected");
          out.println(" value=\"TopFTPUsers-AllSessions\"> Top FTP Users - All Sessions");
          out.println("<OPTION");
        if( (reportName != null) && (reportName.compareTo("TopFTPUsers-Bytes") == 0) ) 
                                                    out.println(" selected");
          out.println(" value=\"TopFTPUsers-Bytes\"> Top FTP Users - Bytes");
          out.println("<OPTION");
        if( (reportName != null) && (reportName.compareTo("TopFTPUsers-DataSessions") == 0) ) 
                                                    out.println(" selected");
          out.println(" value=\"TopFTPUsers-DataSessions\"> Top FTP Users - Data Sessions");
          out.println("<OPTION");
        if( (reportName != null) && (reportName.compareTo("SelectedUser-AllSessions") == 0) ) 
                                                    out.println(" selected");
          out.println(" value=\"SelectedUser-AllSessions\"> Selected User - All Sessions");
          out.println("<OPTION");
        if( (reportName != null) && (reportName.compareTo("SelectedUser-Bytes") == 0) ) 
                                                    out.println(" selected");
          out.println(" value=\"SelectedUser-Bytes\"> Selected User - Bytes");
          out.println("<OPTION");
        if( (reportName != null) && (reportName.compareTo("SelectedUser-DataSessions") == 0) ) 
                                                    out.println(" selected");
          out.println(" value=\"SelectedUser-DataSessions\"> Selected User - Data Sessions");
          out.println("<OPTION");
        if( (reportName != null) && (reportName.compareTo("SelectedUser-DetailList") == 0) ) 
                                                    out.println(" selected");
          out.println(" value=\"SelectedUser-DetailList\"> Selected User - Detail List");
	      out.println("<OPTION");
        if( (reportName != null) && (reportName.compareTo("SelectedUser-FTPDiagnostic") == 0) )
                                                                                    out.println(" selected");
          out.println(" value=\"SelectedUser-FTPDiagnostic\"> Selected User - FTP Diagnostic");
          out.println("<OPTION");
        if( (reportName != null) && (reportName.compareTo("TotalFailures-Bytes") == 0) ) 
                                                    out.println(" selected");
          out.println(" value=\"TotalFailures-Bytes\"> Total Failures - Bytes");
          out.println("<OPTION");
        if( (reportName != null) && (reportName.compareTo("TotalFailures-AllSessions") == 0) )
                                                                                 out.println(" selected");
          out.println(" value=\"TotalFailures-AllSessions\"> Total Failures - All Sessions");
          out.println("<OPTION");
        if( (reportName != null) && (reportName.compareTo("TotalFailures-DataSessions") == 0) )
                                                                                out.println(" selected");
          out.println(" value=\"TotalFailures-DataSessions\"> Total Failures - Data Sessions");
          out.println("<OPTION");
        if( (reportName != null) && (reportName.compareTo("TopFailingUsers-AllSessions") == 0) )
                                                                                 out.println(" selected");
          out.println(" value=\"TopFailingUsers-AllSessions\"> Top Failing Users - All Sessions");
          out.println("<OPTION");
        if( (reportName != null) && (reportName.compareTo("TopFailingUsers-Bytes") == 0) ) 
                                                    out.println(" selected");
          out.println(" value=\"TopFailingUsers-Bytes\"> Top Failing Users - Bytes");
          out.println("<OPTION");
        if( (reportName != null) && (reportName.compareTo("TopFailingUsers-DataSessions") == 0) ) 
                                                    out.println(" selected");
          out.println(" value=\"TopFailingUsers-DataSessions\"> Top Failing Users - Data Sessions");
          out.println("<OPTION");
        if( (reportName != null) && (reportName.compareTo("TopFailingDataSets-AllSessions") == 0) ) 
                                                    out.println(" selected");
          out.println(" value=\"TopFailingDataSets-AllSessions\"> Top Failing Data Sets - " +
                                                                            "All Sessions");
          out.println("<OPTION");
        if( (reportName != null) && (reportName.compareTo("TopFailingDataSets-Bytes") == 0) )
                                                                                out.println(" selected");
          out.println(" value=\"TopFailingDataSets-Bytes\"> Top Failing Data Sets - Bytes");
          out.println("<OPTION");
        if( (reportName != null) && (reportName.compareTo("TopFailingDataSets-DataSessions") == 0) )
                                                                                     out.println(" selected");
          out.println(" value=\"TopFailingDataSets-DataSessions\"> Top Failing Data Sets - Data Sessions");
          out.println("<OPTION");
        if( (reportName != null) && (reportName.compareTo("TopDataSetActivity-AllSessions") == 0) )
                                                                             out.println(" selected");
          out.println(" value=\"TopDataSetActivity-AllSessions\"> Top Data Set Activity - All Sessions");
          out.println("<OPTION");
        if( (reportName != null) && (reportName.compareTo("TopDataSetActivity-Bytes") == 0) )
                                                                                out.println(" selected");
          out.println(" value=\"TopDataSetActivity-Bytes\"> Top Data Set Activity - Bytes");
          out.println("<OPTION");
        if( (reportName != null) && (reportName.compareTo("TopDataSetActivity-DataSessions") == 0) )
                                                                              out.println(" selected");
          out.println(" value=\"TopDataSetActivity-DataSessions\"> Top Data Set Activity - Data Sessions");
          out.println("<OPTION");
        if( (reportName != null) && (reportName.compareTo("SelectedDataSetActivity-AllSessions") == 0) )
                                                                                           out.println(" selected");
          out.println(" value=\"SelectedDataSetActivity-AllSessions\"> Selected Data Set Activity - All Sessions");
          out.println("<OPTION");
        if( (reportName != null) && (reportName.compareTo("SelectedDataSetActivity-Bytes") == 0) )
                                                                                              out.println(" selected");
          out.println(" value=\"SelectedDataSetActivity-Bytes\"> Selected Data Set Activity - Bytes");
          out.println("<OPTION");
        if( (reportName != null) && (reportName.compareTo("SelectedDataSetActivity-DataSessions") == 0) )
                                                                                                  out.println(" selected");
          out.println(" value=\"SelectedDataSetActivity-DataSessions\"> Selected Data Set Activity - Data Sessions");
          out.println("<OPTION");
        // The three SEQ/SQL/JES names match none of the substring tests above, so they mark no
        // extra field as required.
        if( (reportName != null) && (reportName.compareTo("SEQ/SQL/JESActivity-Bytes") == 0))
                                                                                          out.println(" selected");
          out.println(" value=\"SEQ/SQL/JESActivity-Bytes\"> SEQ/SQL/JES Activity - Bytes");
          out.println("<OPTION");
        if( (reportName != null) && (reportName.compareTo("SEQ/SQL/JESActivity-AllSessions") == 0) )
                                                                                          out.println(" selected");
          out.println(" value=\"SEQ/SQL/JESActivity-AllSessions\"> SEQ/SQL/JES Activity - All Sessions");
          out.println("<OPTION");
        if( (reportName != null) && (reportName.compareTo("SEQ/SQL/JESActivity-DataSessions") == 0))
                                                                                              out.println(" selected");
          out.println(" value=\"SEQ/SQL/JESActivity-DataSessions\"> SEQ/SQL/JES Activity - Data Sessions");
 // Closes the select, the right-hand cell and the outer table.
 out.println("</SELECT></td></tr></table>");
 out.println("</center>"); 
 out.println("</form>");
      } //end of if gotError  == false

  // Written on both paths, after the error text or after the form.
  out.println("</body></html>");    //End of the HTML stream
  // Closing the writer ends the response body.
  out.close();
 } //end of doGet


    /**
     * Escapes a value for HTML text or a quoted attribute. For example, a"b<c becomes
     * a&quot;b&lt;c. '&' must be handled too so existing entities are not read back as markup.
     */
    private static String htmlEscape(String s)
    {
      // String.valueOf turns null into "null", so a missing parameter is written as that text
      // rather than throwing.
      String v = String.valueOf(s);
      StringBuilder sb = new StringBuilder(v.length() + 16);
      // Each character is examined once, so input that is already "&lt;" becomes "&amp;lt;" and
      // displays literally.
      for (int i = 0; i < v.length(); i++)
      {
        char c = v.charAt(i);
        switch (c)
        {
          case '&':  sb.append("&amp;"); break;
          case '<':  sb.append("&lt;"); break;
          case '>':  sb.append("&gt;"); break;
          case '"':  sb.append("&quot;"); break;
          // Escaping the single quote as well means the result also fits inside a single-quoted
          // attribute.
          case '\'': sb.append("&#39;"); break;
          default:   sb.append(c);
        }
      }
      return sb.toString();
    }


    /**
     * Keeps a value inside one path segment by percent-encoding '/' and '\'.
     */
    private static String pathSegment(String s)
    {
      // For example "a/b" becomes "a%2Fb" and "a\b" becomes "a%5Cb"; null becomes "null" through
      // String.valueOf.
      return String.valueOf(s).replace("/", "%2F").replace("\\", "%5C");
    }


    private static String jsEscape(String s)
    {
      String v = String.valueOf(s);
      StringBuilder sb = new StringBuilder(v.length() + 16);
      for (int i = 0; i < v.length(); i++)
      {
        char c = v.charAt(i);
        if (c == '\\' || c == '"' || c == '\'')
        {
          // For example it's becomes it\'s, and a backslash is doubled so it cannot escape the
          // closing quote.
          sb.append('\\').append(c);
        }
        else if (c < 0x20 || c == '<' || c == '>' || c == '\u2028' || c == '\u2029')
        {
          sb.append(String.format("\\u%04x", (int) c));
        }
        else
        {
          sb.append(c);
        }
      }
      // Characters outside these cases are copied unchanged.
      return sb.toString();
    }


} //end of Class
