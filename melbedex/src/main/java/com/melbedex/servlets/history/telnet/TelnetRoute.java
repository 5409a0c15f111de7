/*
 * Serves one telnet-history report page per request: it reads the form parameters, checks them,
 * and if every check and the user-id check pass, calls one of six report builders chosen by
 * ReportName. Each failed check calls a CErrors helper with the same two-slot Errors array and
 * sets gotError. That array is later turned into the page body instead of a report. For graph
 * reports on the "Server" side, a second builder call with pass number 2 is appended to the first.
 * The response is then written as a title, a menu from Menu.setupExpertAppls, and the report or
 * error body.
 */
package com.melbedex.servlets.history.telnet;

import com.melbedex.history.telnet.SelectedTelnetApplication;
import com.melbedex.history.telnet.SelectedTelnetUser;
import com.melbedex.history.telnet.SelectedTelnetUserDetailList;
import com.melbedex.history.telnet.TopTelnetApplications;
import com.melbedex.history.telnet.TopTelnetUsers;
import com.melbedex.history.telnet.TotalTelnetUsage;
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
 * All request state lives in locals of doGet; SingleThreadModel makes the container run at most
 * one request at a time through each instance.
 */
public class TelnetRoute extends HttpServlet implements SingleThreadModel{

/**
 * POST is handled exactly like GET, so both read the same parameters.
 */
public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException{
  doGet(req,res);
}//end doPost


public void doGet(HttpServletRequest req,HttpServletResponse res) throws ServletException, IOException{

  String title="Telnet Expert";
  // PortIn keeps 5050 when no HostPort is sent; as a short, any port above 32767 fails
  // Short.parseShort and is reported as an invalid port.
  short PortIn=5050;
  String Access="0";
  String company=null;
  String hostName=null;
  String hostToDo=null;
  String portToDo=null;
  String startDateToDo="";
  String HelpFile="telnetexpert.htm";
  short startDayShort=0;
  short startMonthShort=0;
  short startYearShort=0;
  short startJulDayShort=0;
  int startDay=0;
  int startMonth=0;
  int startYear=0;
  int startJulDay=0;
  String startTimeToDo="";
  int startHour=0;
  int startMinutes=0;
  int startSeconds=0;
  int startTT=0;
  String endTimeToDo="";
  // endHour starts at 23 so a request without EndTime passes the start-not-after-end check.
  int endHour=23;
  int endMinutes=0;
  int endSeconds=0;
  int endTT=0;
  short startHourShort=0;
  short startMinutesShort=0;
  short startSecondsShort=0;
  short startTTShort=0;
  short endHourShort=0;
  String reportSpanToDo="";
  String reportTypeToDo="";
  String reportNameToDo="";
  String addressToDo="";
  String applicationToDo="";
  String minimumBytesToDo="";
  String numberToDo="";
  String dnsToDo="";
  // "Server" is the default side; with a graph it makes every builder except the detail list run
  // twice.
  String clientOrServer="Server";
  int minimumBytes=0;
  short NumberIn=0;
  StringBuffer page=new StringBuffer();
  boolean gotError=false;
  // Only Errors[0] and Errors[1] reach the error page through CErrors.formatErrors.
  String[] Errors=new String[2];

  //get enumeration of values of parameters
  Enumeration values = req.getParameterNames();

  //iterate thru them
  while (values.hasMoreElements()) {
    String name = (String)values.nextElement();
       //check name and get value(s)
       if (name.compareTo("Host")==0){
	  // A repeated parameter contributes only its first value, here and in every branch below.
	  hostToDo=req.getParameterValues(name)[0];
       }else if (name.compareTo("Company")==0){
	  company=req.getParameterValues(name)[0];
       }else if (name.compareTo("Access")==0){
	  Access=req.getParameterValues(name)[0];
       }else if (name.compareTo("HostPort")==0){
	  portToDo=req.getParameterValues(name)[0];
	  try{
	    // On a parse failure PortIn stays at its default, but gotError keeps any query from
	    // running.
	    PortIn=Short.parseShort(portToDo);
	  }catch (NumberFormatException e){
	    CErrors.invalidPortNumber(Errors);
	    gotError=true;
	  }
       }else if (name.compareTo("MinimumBytes")==0){
	  minimumBytesToDo=req.getParameterValues(name)[0];
	  if (minimumBytesToDo.length() > 0) {
	    // Thousands separators are stripped only when the first comma is past index 0, so ",5" is
	    // left as is and fails parsing.
	    int m=minimumBytesToDo.indexOf(",");
	    String minBytesOut="";
	    if (m > 0) {
	      int n=0;
	      int k=0;
	      // Each pass copies the text up to the next comma and skips it; for "1,234,567" the
	      // pieces are "1", "234", "567", giving "1234567".
	      while (k < minimumBytesToDo.length()) {
		n=minimumBytesToDo.indexOf(",",k);
		if (n < 0) {
		  n=minimumBytesToDo.length();
		}
		minBytesOut=minBytesOut+minimumBytesToDo.substring(k,n);
		k=n+1;
	      }
	      minimumBytesToDo=minBytesOut;
	    }
	    try{
	      minimumBytes=Integer.parseInt(minimumBytesToDo);
	    }catch (NumberFormatException e){
	      CErrors.invalidNumericEntered(Errors,"Minimum bytes");
	      gotError=true;
	    }
	  }
       }else if (name.compareTo("NumberToDo")==0){
	  numberToDo=req.getParameterValues(name)[0];
	  if (numberToDo.length() > 0) {
	    try{
	      // A blank count leaves NumberIn at 0, which the Top reports reject later.
	      NumberIn=Short.parseShort(numberToDo);
	    }catch (NumberFormatException e){
	      CErrors.invalidNumericEntered(Errors,"How many");
	      gotError=true;
	    }
	  }
       }else if (name.compareTo("HostName")==0){
	  hostName=req.getParameterValues(name)[0];
       }else if (name.compareTo("StartDate")==0){
	  startDateToDo=req.getParameterValues(name)[0];
	  if (startDateToDo.length() > 0) {
	    startDay=CFunctions.getDay(startDateToDo);
	    startMonth=CFunctions.getMonth(startDateToDo);
	    startYear=CFunctions.getYear(startDateToDo);
	    // The day, month, year and derived day number are all narrowed to short for the builder
	    // signatures.
	    startJulDay=CFunctions.getJulian(startDay,startMonth,startYear);
	    startDayShort=(short)startDay;
	    startMonthShort=(short)startMonth;
	    startYearShort=(short)startYear;
	    startJulDayShort=(short)startJulDay;
	  }
       }else if (name.compareTo("StartTime")==0){
          startTimeToDo=req.getParameterValues(name)[0];
	  if (startTimeToDo.length() > 0) {
	    startHour=CFunctions.getMyHour(startTimeToDo);
	    startMinutes=CFunctions.getMinutes(startTimeToDo);
	    startSeconds=CFunctions.getSeconds(startTimeToDo);
	    startTT=CFunctions.getMilliSeconds(startTimeToDo);
	    // The CFunctions time parsers signal a bad field with 99, and any such field fails the
	    // whole start time; the single | evaluates all four tests.
	    if(((startHour == 99)|(startMinutes == 99)|
	       (startSeconds == 99)|(startTT == 99))) {
	       CErrors.invalidVariableFormat(Errors,"starting time");
	       gotError=true;
	    }
	  }
       }else if (name.compareTo("EndTime")==0){
          endTimeToDo=req.getParameterValues(name)[0];
	  if (endTimeToDo.length() > 0) {
	    // Only the hour of EndTime is read; its minutes and seconds are ignored.
	    endHour=CFunctions.getMyHour(endTimeToDo);
	    if (endHour == 99) {
	       CErrors.invalidVariableFormat(Errors,"ending time");
	       gotError=true;
	    }
	  }
       }else if (name.compareTo("ReportType")==0){
	  reportTypeToDo=req.getParameterValues(name)[0];
       }else if (name.compareTo("ReportName")==0){
	  reportNameToDo=req.getParameterValues(name)[0];
       }else if (name.compareTo("ReportSpan")==0){
	  reportSpanToDo=req.getParameterValues(name)[0];
       }else if (name.compareTo("Address")==0){
	  addressToDo=req.getParameterValues(name)[0];
       }else if (name.compareTo("Application")==0){
	  applicationToDo=req.getParameterValues(name)[0];
       }else if (name.compareTo("ClientServer")==0){
	  clientOrServer=req.getParameterValues(name)[0];
       }else if (name.compareTo("DNS")==0){
	  dnsToDo=req.getParameterValues(name)[0];
       }

    }//end while

  res.setContentType("text/html");
  PrintWriter out=res.getWriter();
  int ReportType=0;
  int ReportSpan=0;
  short ReportTypeShort=0;
  short ReportSpanShort=0;

  //validate date
  if((startJulDay==0)|(startMonth==0)|(startYear==0)){
    gotError=true;
    CErrors.invalidVariableFormat(Errors,"date");
  }

  //convert report type
  if (reportTypeToDo.compareTo("Graph")==0){
      ReportType=1;
  }//end if

  //convert report span
  if (reportSpanToDo.compareTo("Weekly")==0) {
    // A weekly span forces the whole day, hours 0 to 23, and span code 3; this overrides any
    // StartTime hour.
    if (reportNameToDo.compareTo("SelectedTelnetUser-DetailList")!=0) {
      startHour=0;
      endHour=23;
      ReportSpan=3;
    }
    if (reportNameToDo.compareTo("SelectedTelnetUser-DetailList")==0) { //detail list cannot be weekly
      gotError=true;
      CErrors.invalidOption(Errors,"weekly by day","daily by hour");
    }
  }//end if
  // Daily maps to span 1 for the detail list and 2 for the others; any other span value leaves 0.
  if (reportSpanToDo.compareTo("Daily")==0) {
    if (reportNameToDo.compareTo("SelectedTelnetUser-DetailList")==0) {
      ReportSpan=1;
    }else{
      ReportSpan=2;
    }
  }//end if

  //validate start / end hours
  if (startHour > endHour) {
      gotError=true;
      CErrors.invalidVariableFormat(Errors,"starting / ending time");
  }
  if (startHour > 23 || startHour < 0) {
    gotError=true;
    CErrors.invalidVariableEntered(Errors,"starting hour","0","23");
  }
  //assign end hour
  endHour = startHour+23;

  //option chosen does not make sense
  if ((reportNameToDo.compareTo("SelectedTelnetUser-DetailList") == 0)&& (ReportType == 1)) {
    CErrors.invalidOption(Errors,"graph","report");
     gotError=true;
  }//end if

  //if not entered a number
  if (NumberIn == 0 && (reportNameToDo.compareTo("TopTelnetUsers") == 0 | reportNameToDo.compareTo("TopTelnetApplications/STCs") == 0)) {
    CErrors.noVariableEntered(Errors,"how many entries");
    gotError=true;
  }

  //can't do more than 250 of anything
  if (NumberIn > 250) {
    CErrors.invalidVariableEntered(Errors,"how many entries","1","250");
    gotError=true;
  }

  // Graphs are capped at 10 entries, tighter than the 250 limit.
  if (ReportType == 1 && NumberIn > 10) {
    CErrors.invalidVariableEntered(Errors,"how many entries","1","10");
    gotError=true;
  }

  //selected user has to have an ip address
  if ((reportNameToDo.compareTo("SelectedTelnetUser") == 0 | reportNameToDo.compareTo("SelectedTelnetUser-DetailList") == 0) && addressToDo.length()==0) {
    CErrors.invalidVariableFormat(Errors,"IP address");
    gotError=true;
  }

  //selected telnet appli needs an appli name
  if (reportNameToDo.compareTo("SelectedTelnetApplication/STC") == 0) {
    if (applicationToDo.length()==0) {
      CErrors.invalidVariableFormat(Errors,"application/ STC name");
      gotError=true;
    }else{
      // The application name is upper-cased before it reaches the builder.
      applicationToDo=applicationToDo.toUpperCase();  //make sure upper case
    }
  }

  //report needs to have a name
  if (reportNameToDo.length()==0) {
    CErrors.invalidVariableFormat(Errors,"report name");
    gotError=true;
  }

  //check userid
  HttpSession session=req.getSession(true);
  if (!gotError) {
    gotError=CFunctions.gotUserIdNew(hostToDo, PortIn, session, Errors, req);
  }

  //error found
  if (gotError) {
    // The formatted error messages become the page body in place of any report.
    page = CErrors.formatErrors(Errors[0], Errors[1]);
  }

  //if we dont have errors try the query
  if (!gotError) {

  //convert variables to short
  startHourShort=(short)startHour;
  endHourShort=(short)endHour;
  startMinutesShort=(short)startMinutes;
  startSecondsShort=(short)startSeconds;
  startTTShort=(short)startTT;
  ReportTypeShort=(short)ReportType;
  ReportSpanShort=(short)ReportSpan;

  //find out what  function to call
  StringBuffer page2 = new StringBuffer();
  if (reportNameToDo.compareTo("TotalTelnetUsage")==0) {
     // The first pass uses pass number 1 and a display name, while the second pass, run only for
     // graphs on the server side, uses 2 and the raw report name.
     page=TotalTelnetUsage.getTotalTelnet(hostToDo,hostName,PortIn,startDayShort,startJulDayShort,startMonthShort,startYearShort,startHourShort,endHourShort,minimumBytes,clientOrServer,ReportTypeShort,ReportSpanShort,"Total Telnet Usage",1,session);
     title="Total Telnet Usage";
     if (clientOrServer.compareTo("Server")==0 && ReportType == 1) {
       // The second result is appended after the first, so both parts appear in one body.
       page2=TotalTelnetUsage.getTotalTelnet(hostToDo,hostName,PortIn,startDayShort,startJulDayShort,startMonthShort,startYearShort,startHourShort,endHourShort,minimumBytes,clientOrServer,ReportTypeShort,ReportSpanShort,reportNameToDo,2,session);
       page.append(page2);
     }
     HelpFile="totaltelnet.htm";
  }

  if (reportNameToDo.compareTo("TopTelnetUsers")==0) {
     page=TopTelnetUsers.getTopTelnetUsers(hostToDo,hostName,PortIn,startDayShort,startJulDayShort,startMonthShort,startYearShort,startHourShort,endHourShort,clientOrServer,NumberIn,ReportTypeShort,ReportSpanShort,"Top Telnet Users",1,session,dnsToDo);
     if (clientOrServer.compareTo("Server")==0 && ReportType == 1) {
       page2=TopTelnetUsers.getTopTelnetUsers(hostToDo,hostName,PortIn,startDayShort,startJulDayShort,startMonthShort,startYearShort,startHourShort,endHourShort,clientOrServer,NumberIn,ReportTypeShort,ReportSpanShort,reportNameToDo,2,session,dnsToDo);
       page.append(page2);
     }
     title="Top Telnet Users";
     HelpFile="toptelnetusers.htm";
  }

  if (reportNameToDo.compareTo("SelectedTelnetUser")==0) {
     page=SelectedTelnetUser.getTelnetForAddress(hostToDo,hostName,PortIn,startDayShort,startJulDayShort,startMonthShort,startYearShort,startHourShort,endHourShort,minimumBytes,clientOrServer,addressToDo,ReportTypeShort,ReportSpanShort,"Selected Telnet User",1,session);
     if (clientOrServer.compareTo("Server")==0 && ReportType == 1) {
       page2=SelectedTelnetUser.getTelnetForAddress(hostToDo,hostName,PortIn,startDayShort,startJulDayShort,startMonthShort,startYearShort,startHourShort,endHourShort,minimumBytes,clientOrServer,addressToDo,ReportTypeShort,ReportSpanShort,reportNameToDo,2,session);
       page.append(page2);
     }
     // The title carries the address from the request, which is why it is escaped when printed.
     title="Telnet Activity for "+addressToDo;
     HelpFile="selectedtelnetuser.htm";
  }

  if (reportNameToDo.compareTo("TopTelnetApplications/STCs")==0) {
     page=TopTelnetApplications.getTopTelnetApplication(hostToDo,hostName,PortIn,startDayShort,startJulDayShort,startMonthShort,startYearShort,startHourShort,endHourShort,clientOrServer,NumberIn,ReportTypeShort,ReportSpanShort,"Top Telnet Applications/ STCs",1,session);
     if (clientOrServer.compareTo("Server")==0 && ReportType == 1) {
       page2=TopTelnetApplications.getTopTelnetApplication(hostToDo,hostName,PortIn,startDayShort,startJulDayShort,startMonthShort,startYearShort,startHourShort,endHourShort,clientOrServer,NumberIn,ReportTypeShort,ReportSpanShort,reportNameToDo,2,session);
       page.append(page2);
     }
     HelpFile="toptelnetapplication.htm";
     title="Top Telnet Applications/ STCs";
  }

  if (reportNameToDo.compareTo("SelectedTelnetApplication/STC")==0) {
     page=SelectedTelnetApplication.getTelnetForApplication(hostToDo,hostName,PortIn,startDayShort,startJulDayShort,startMonthShort,startYearShort,startHourShort,endHourShort,applicationToDo,clientOrServer,ReportTypeShort,ReportSpanShort,"Selected Telnet Application/ STC",1,session);
     if (clientOrServer.compareTo("Server")==0 && ReportType == 1) {
       page2=SelectedTelnetApplication.getTelnetForApplication(hostToDo,hostName,PortIn,startDayShort,startJulDayShort,startMonthShort,startYearShort,startHourShort,endHourShort,applicationToDo,clientOrServer,ReportTypeShort,ReportSpanShort,reportNameToDo,2,session);
       page.append(page2);
     }
     title="Telnet Activity for "+applicationToDo;
     HelpFile="selectedtelnetapplication.htm";
  }

  if (reportNameToDo.compareTo("SelectedTelnetUser-DetailList")==0) {
     // The detail list has no second pass and takes no session.
     page=SelectedTelnetUserDetailList.getTelnetDetails(hostToDo,hostName,PortIn,startDayShort,startJulDayShort,startMonthShort,startYearShort,startHourShort,endHourShort,clientOrServer,addressToDo,ReportTypeShort,ReportSpanShort,"Selected Telnet User - Detail List");
     title="Telnet Activity for "+addressToDo;
     HelpFile="telnetdetaillist.htm";
  }

  } //end if statement

  out.println("<HTML><HEAD><TITLE>");
  // The title may contain request text, so it is escaped; a null title would print as "null".
  out.println(escapeHtml(title));
  out.println("</TITLE></HEAD><BODY>");

  //setup menu
  StringBuffer menu = new StringBuffer(500);
  // The menu receives the raw HostPort text, which is null when the parameter was absent, not the
  // parsed PortIn.
  Menu.setupExpertAppls(hostToDo,hostName,portToDo,"telnetexpert.htm","SelectTelnet","TelnetExpert",title,Access,"Telnet",company,res,menu);
  out.println(menu);
  menu.setLength(0);
  menu=null;

  // page holds HTML from a builder or from formatErrors and is written as is.
  out.println(page);

  out.println("</BODY></HTML>");
  // Closing the writer completes the response.
  out.close();

  }//end doGet

/**
 * Replaces the five HTML-significant characters with entities and keeps everything else; "A&B<1>"
 * becomes "A&amp;B&lt;1&gt;", and null comes back as null.
 */
private static String escapeHtml(String s) {
  if (s == null) {
    return null;
  }
  // The buffer is sized to the input, since escaping only grows it.
  StringBuffer sb = new StringBuffer(s.length());
  for (int i = 0; i < s.length(); i++) {
    char c = s.charAt(i);
    switch (c) {
      case '<': sb.append("&lt;"); break;
      case '>': sb.append("&gt;"); break;
      case '&': sb.append("&amp;"); break;
      case '"': sb.append("&quot;"); break;
      case '\'': sb.append("&#39;"); break;
      default: sb.append(c);
    }
  }
  return sb.toString();
}


}//end class
