/*
 * Builds an HTML history report page for API usage from the request's parameters. doGet copies
 * each recognised parameter into local variables, turning numbers, dates and times into values and
 * recording any failure through CErrors into a two-slot errors array and the gotError flag.
 * Cross-field checks then run on the report name, type, span, hours and counts; only if they all
 * pass is CFunctions.gotUserIdNew consulted, and only after that does the ReportName select one
 * report builder to produce the page body. Every outcome is written as an HTML page with an
 * escaped title, the expert menu, and either the report or the formatted errors.
 */
package com.melbedex.servlets.history.api;

import com.melbedex.history.api.SelectedApiApplication;
import com.melbedex.history.api.SelectedApiUser;
import com.melbedex.history.api.SelectedApiUserDetailList;
import com.melbedex.history.api.TopApiApplicationsInfo;
import com.melbedex.history.api.TopApiUsersInfo;
import com.melbedex.history.api.TotalApiUsage;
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
 * Perform all APIExpert history functions based on the parameters received from SelectApi.
 * The reports themselves are built by the com.melbedex.history.api.* classes.
 */
public class ApiRoute extends HttpServlet implements SingleThreadModel  {

    /**
     * Do the same thing on a POST as a GET
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException
	{
	    // POST and GET share one parsing and output path, so a form submitted by either method
	    // yields the same page.
	    doGet(req, res);
	}
    /**
     * Retrieve all parameters set (Host, Company, Access, etc),
     * determine which report is being run (Total Usage, Top Users, etc) and display the
     * results.  Perform all error-checking.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException
	{
	    String key;
	    String title = "API Expert";
            // Port used when no HostPort parameter arrives; portToDo then stays null and is handed
            // to the menu as is.
            short portIn = 5050;
	    String access = "0";//access level passed in the request
	    String company = null;
	    String hostName = null;
	    String  hostToDo = null;
            String portToDo = null;
	    // Empty-string defaults let the later length() and compareTo checks run without null
	    // checks when a parameter is absent.
	    String startDateToDo = "";
	    String helpFile = "apiexpert.htm";
	    //short date variables passed to the reports
	    short startDayShort = 0, startMonthShort = 0,
		startYearShort = 0, startJulDayShort = 0;
	    //int date variables
	    int startDay = 0, startMonth = 0, startYear = 0, startJulDay = 0;
	    //time text as entered
	    String startTimeToDo = "";
	    //int time variables
	    int startHour = 0, startMinutes = 0, startSeconds = 0, 
		startTT = 0;
	    String endTimeToDo = "";
	    // The default of 23 lets the start-versus-end hour check pass when no EndTime is sent.
	    int endHour = 23, endMinutes = 0, endSeconds = 0, endTT = 0;
	    short startHourShort = 0,startMinutesShort = 0,
		startSecondsShort = 0, startTTShort = 0,endHourShort = 0;
	    //text variables
	    String reportSpanToDo = "", reportTypeToDo = "", reportNameToDo = "";
	    String addressToDo = "", applicationToDo = "";
	    String minimumBytesToDo = "", numberToDo = "";
	    String dnsToDo = "";
	    int minimumBytes = 0;
	    // Zero means no count was entered, which the top-N check below treats as missing.
	    short numberIn = 0;
	    StringBuffer page = new StringBuffer();
	    boolean gotError = false;
	    // Shared by every CErrors call in this method and later rendered from its two entries by
	    // formatErrors.
	    String [] errors = new String[2];
	    //retrieve all passed parameters
	    for (Enumeration e1 = req.getParameterNames();e1.hasMoreElements();)
		{
                    // Names are matched exactly and any unrecognised name is ignored; each branch
                    // keeps only the first value of a repeated parameter.
                    key = (String)e1.nextElement();
		    if (key.compareTo("Host")==0)
		    {
			hostToDo = req.getParameterValues(key)[0];
		    }
		    else if (key.compareTo("Company")==0)
		    {
			company = req.getParameterValues(key)[0];
		    }
		    else if (key.compareTo("Access")==0)
		    {
			access = req.getParameterValues(key)[0];
		    }
                    else if (key.compareTo("HostPort")==0)
                    {
                        portToDo = req.getParameterValues(key)[0];
                        try{
                        // Values outside the short range, such as 70000, throw here and are
                        // reported as an invalid port; portIn then keeps 5050, but the error flag
                        // stops any report.
                        portIn = Short.parseShort(portToDo);}
                        catch(NumberFormatException nfe){
                            CErrors.invalidPortNumber(errors);
                            gotError = true;
                        }
                    }
		    else if (key.compareTo("MinimumBytes")==0)
		    {
			minimumBytesToDo = req.getParameterValues(key)[0];
			if (minimumBytesToDo.length()>0)
			{
			    //parse for commas
			    String minBytesOut="";
			    // Commas are stripped only when the first comma is past index 0, so a grouped
			    // entry can still be parsed as an int.
			    int m = minimumBytesToDo.indexOf(",");
			    if (m>0)
			    {
				int n;
				// Copies the text between commas piece by piece: for "1,048,576" the pieces are
				// "1", "048" and "576", giving "1048576".
				for (int k=0;k<minimumBytesToDo.length();k=n+1)
				{
				    n =  minimumBytesToDo.indexOf(",",k);
				    if (n<0) n = minimumBytesToDo.length();
				    minBytesOut = minBytesOut+minimumBytesToDo.substring(k,n);
				}
				minimumBytesToDo = minBytesOut;
			    }
			    try
			    {
				// An empty MinimumBytes entry skips parsing and leaves minimumBytes at 0.
				minimumBytes = Integer.parseInt(minimumBytesToDo);
			    }
			    catch (NumberFormatException nfe)
			    {
				CErrors.invalidNumericEntered(errors,"Minimum bytes");
				gotError = true;
			    }
			}
		    }
		    else if (key.compareTo("NumberToDo")==0)
		    {
			numberToDo = req.getParameterValues(key)[0];
			if (numberToDo.length()>0)
			{
			    try
			    {
				numberIn = Short.parseShort(numberToDo);
			    }
			    catch (NumberFormatException nfe)
			    {
				CErrors.invalidNumericEntered(errors,"How many");
				gotError = true;
			    }
			}
		    }
		    else if (key.compareTo("HostName")==0)
		    {
			hostName = req.getParameterValues(key)[0];
		    }
		    else if (key.compareTo("StartDate")==0)
		    {
			startDateToDo = req.getParameterValues(key)[0];
			if (startDateToDo.length()>0)
			{
			    // A StartDate that is absent or empty leaves every date value at 0, which the date
			    // check after the loop reports.
			    startDay = CFunctions.getDay(startDateToDo);
			    startMonth = CFunctions.getMonth(startDateToDo);
			    startYear = CFunctions.getYear(startDateToDo);
			    startJulDay = CFunctions.getJulian(startDay, startMonth, startYear);
			    // The report builders take shorts, so the values are narrowed here while the int
			    // copies stay for the zero checks.
			    startDayShort = (short)startDay;
			    startMonthShort = (short)startMonth;
			    startYearShort = (short)startYear;
			    startJulDayShort = (short)startJulDay;
			}
		    }
		    else if (key.compareTo("StartTime")==0)
		    {
			startTimeToDo = req.getParameterValues(key)[0];
			if (startTimeToDo.length()>0)
			{	
			    startHour = CFunctions.getMyHour(startTimeToDo);
			    startMinutes = CFunctions.getMinutes(startTimeToDo);
			    startSeconds = CFunctions.getSeconds(startTimeToDo);	
			    startTT = CFunctions.getMilliSeconds(startTimeToDo);
			    // The code treats 99 from any of the four parsers as an unparseable part; the
			    // non-short-circuit | evaluates every comparison.
			    if( startHour==99 | startMinutes==99 | startSeconds==99 |startTT==99)
			    {
				CErrors.invalidVariableFormat(errors,"starting time");
				gotError = true;
			    }
			}	
		    }		    
		    else if (key.compareTo("EndTime")==0)
		    {
			endTimeToDo = req.getParameterValues(key)[0];
			if (endTimeToDo.length()>0)
			{	
			    // Only the hour is taken from EndTime; minutes and seconds of the end time are not
			    // read.
			    endHour = CFunctions.getMyHour(endTimeToDo);
			    if( endHour==99)
			    {
				CErrors.invalidVariableFormat(errors,"ending time");
				gotError = true;
			    }
			}	
		    }
		    else if (key.compareTo("ReportType")==0)
		    {
			reportTypeToDo = req.getParameterValues(key)[0];
		    }
		    else if (key.compareTo("ReportName")==0)
		    {
			reportNameToDo = req.getParameterValues(key)[0];
		    }
		    else if (key.compareTo("ReportSpan")==0)
		    {
			reportSpanToDo = req.getParameterValues(key)[0];
		    }
		    else if (key.compareTo("Address")==0)
		    {
			addressToDo = req.getParameterValues(key)[0];
		    }
		    else if (key.compareTo("Application")==0)
		    {
			applicationToDo = req.getParameterValues(key)[0];
		    }
		    else if (key.compareTo("DNS")==0)
		    {
			dnsToDo = req.getParameterValues(key)[0];
		    }
		}//end for()
            // Writes a trace line to standard error on every request.
            System.err.println("APIRoute: got here");

	    // The content type is set before getWriter so the writer and response header agree on
	    // HTML.
	    res.setContentType("text/html");
	    PrintWriter out = res.getWriter();
	    short reportType = 0;
	    short reportSpan = 0;
	    //Date error checking
	    if(startJulDay==0|startMonth==0|startYear==0)
		{
		    gotError = true;
		    CErrors.invalidVariableFormat(errors,"date");
		}
	    //Check name, type of report selected
	    if (reportTypeToDo.compareTo("Graph") == 0)
		reportType = 1;
	    if (reportSpanToDo.compareTo("Weekly") == 0)
		{
		    if (reportNameToDo.compareTo("SelectedAPIUser-DetailList")!=0)
			{
			    // Weekly spans (code 3) cover whole days, so the start hour is forced to 0 and the
			    // end hour to 23 whatever was entered.
			    reportSpan = 3;
			    startHour = 0;
			    endHour = 23;
			}
		    // The detail list cannot run weekly; the error names the daily-by-hour option instead.
		    if (reportNameToDo.compareTo("SelectedAPIUser-DetailList")==0)
			{
			    gotError = true;
			    CErrors.invalidOption(errors,"weekly by day","daily by hour");
			}
		}
	    // Daily gives span 1 for the detail list and 2 otherwise; a span that is neither Weekly
	    // nor Daily leaves reportSpan 0.
	    if (reportSpanToDo.compareTo("Daily") == 0)
		{
		    if(reportNameToDo.compareTo("SelectedAPIUser-DetailList")==0)
			reportSpan = 1;
		    else
			reportSpan = 2;
		}
	    // Compares against the EndTime hour, the default 23, or the weekly reset, before endHour
	    // is replaced below.
	    if (startHour > endHour)
		{
		    gotError =true;
		    CErrors.invalidVariableFormat(errors,"starting / ending time");
		}
	    if (startHour > 23 | startHour < 0)
		{
		    gotError = true;
		    CErrors.invalidVariableEntered(errors,"starting hour","0","23");
		}
	    // The entered end hour only matters for the check above; builders receive start plus 23,
	    // e.g. a start hour of 8 gives 31.
	    endHour = startHour + 23;//in case not by hour
	    // The detail list only exists as a table, so the graph form is rejected.
	    if (reportNameToDo.compareTo("SelectedAPIUser-DetailList") == 0
		&& reportType == 1)
		{
		    CErrors.invalidOption(errors,"graph","report");
		    gotError = true;
		}
	    // Each top-N report needs a count; the other report names accept a zero count.
	    if (numberIn == 0 & (reportNameToDo.compareTo("TopAPIUsers-Bytes") == 0
				 | reportNameToDo.compareTo("TopAPIUsers-Sessions") == 0
				 | reportNameToDo.compareTo("TopAPIApplications-Sessions") == 0
				 | reportNameToDo.compareTo("TopAPIApplications-Bytes") == 0
				 ))
		{
		    CErrors.noVariableEntered(errors,"how many entries");		
		    gotError = true;
		}
	    if (numberIn > 250)
		{
		    CErrors.invalidVariableEntered(errors,"how many entries","1","250");
		    gotError = true;
		}
	    // Graphs are held to at most 10 entries, below the general 250 limit checked just above.
	    if (reportType == 1 && numberIn > 10)
		{
		    CErrors.invalidVariableEntered(errors,"how many entries","1","10");
		    gotError = true;
		}
	    // Both per-user reports need an address; its format is not checked here.
	    if ((reportNameToDo.compareTo("SelectedAPIUser") == 0
		 | reportNameToDo.compareTo("SelectedAPIUser-DetailList") == 0)
		&& addressToDo.length()==0)
		{
		    CErrors.invalidVariableFormat(errors,"IP address");
		    gotError = true;
		}
	    if (reportNameToDo.compareTo("SelectedAPIApplication") == 0)
		{
		    if (applicationToDo.length() == 0)
			{
			    CErrors.invalidVariableFormat(errors,"application name");
			    gotError = true;
			}
		    else
			applicationToDo = applicationToDo.toUpperCase();
		}
	    // A non-empty name that matches none of the report branches passes every check but leaves
	    // page empty, so only the title and menu are written.
	    if (reportNameToDo.length() == 0)
		{
		    CErrors.invalidVariableFormat(errors,"report name");
		    gotError = true;
		}
	    //set up or obtain the session
	    HttpSession session = req.getSession(true);
	    if(!gotError)
		{
		    // Runs only when validation passed; its boolean result becomes the error flag, so a
		    // failed user check also ends in the error page.
		    gotError = CFunctions.gotUserIdNew(hostToDo, portIn, session, errors,req);
		}		
	    if(gotError)
		page = CErrors.formatErrors(errors[0],errors[1]);
	    if (!gotError)
		{
		    // The narrowing is done only once validation has passed; endHour here is at most 46,
		    // well inside the short range.
		    startHourShort = (short)startHour;
		    endHourShort = (short)endHour;
		    startMinutesShort = (short)startMinutes;
		    startSecondsShort = (short)startSeconds;
		    startTTShort = (short)startTT;
		    //set up total API usage report
		    if (reportNameToDo.compareTo("TotalAPIUsage")==0)
			{
			    // Total usage and the selected-user report take the minimum byte count; the top-N
			    // reports take numberIn instead.
			    page = TotalApiUsage.getTotalAPI(hostToDo,hostName,portIn,
							     startDayShort,
							     startJulDayShort,
							     startMonthShort,
							     startYearShort,
							     startHourShort,
							     endHourShort,
							     minimumBytes,
							     reportType,
							     reportSpan,
							     session);
			    helpFile = "totalapi.htm";
			    title = "Total API Usage";
			}
		    //set up top API users - bytes report
		    if (reportNameToDo.compareTo("TopAPIUsers-Bytes")==0)
			{
			    // Both top-user reports use the same builder, told apart only by the label string;
			    // dnsToDo is passed only to this builder.
			    page = TopApiUsersInfo.getTopAPIUsers(hostToDo,hostName,portIn,
							      startDayShort,
							      startJulDayShort,
							      startMonthShort,
							      startYearShort,
							      startHourShort,
							      endHourShort,
							      numberIn,
							      reportType,
							      reportSpan,
							      "Top API Users - Bytes",
							      session, dnsToDo);
			    helpFile = "topapiusers.htm";
			    title = "Top API Users - Bytes";
			}

		    //set up top API users - sessions report
		    if (reportNameToDo.compareTo("TopAPIUsers-Sessions")==0)
			{
			    page = TopApiUsersInfo.getTopAPIUsers(hostToDo,hostName,portIn,
							      startDayShort,
							      startJulDayShort,
							      startMonthShort,
							      startYearShort,
							      startHourShort,
							      endHourShort,
							      numberIn,
							      reportType,
							      reportSpan,
							      "Top API Users - Sessions",
							      session, dnsToDo);
			    helpFile = "topapiusers.htm";
			    title = "Top API Users - Sessions";
			}
		    //set up selected API user report
		    if (reportNameToDo.compareTo("SelectedAPIUser")==0)
			{
			    // The raw address goes into the title; it is escaped when the title is written.
			    page = SelectedApiUser.getAPIForAddress(hostToDo,hostName,portIn,
								    startDayShort,
								    startJulDayShort,
								    startMonthShort,
								    startYearShort,
								    startHourShort,
								    endHourShort,
								    minimumBytes,
								    addressToDo,
								    reportType,
								    reportSpan,
								    "Selected API User",
								    session);
			    title = "Selected API User for "+addressToDo;
			    helpFile = "selectedapiuser.htm";
			}

		    //set up top API applications - sessions report
		    if (reportNameToDo.compareTo("TopAPIApplications-Sessions")==0)
			{
			    // As with top users, the sessions and bytes forms of this report share one builder
			    // and differ only in the label passed.
			    page = TopApiApplicationsInfo.getTopAPIApplication(hostToDo,hostName,
									       portIn,
									       startDayShort,
									       startJulDayShort,
									       startMonthShort,
									       startYearShort,
									       startHourShort,
									       endHourShort,
									       numberIn,
									       reportType,
									       reportSpan,
									       "Top API Applications - Sessions",
									       session);
			    helpFile = "topapiapplication.htm";
			    title="Top API Applications - Sessions";
			}

		    //set up top API applications - bytes report
		    if (reportNameToDo.compareTo("TopAPIApplications-Bytes")==0)
			{
			    page = TopApiApplicationsInfo.getTopAPIApplication(hostToDo,hostName,
									       portIn,
									       startDayShort,
									       startJulDayShort,
									       startMonthShort,
									       startYearShort,
									       startHourShort,
									       endHourShort,
									       numberIn,
									       reportType,
									       reportSpan,
									       "Top API Applications - Bytes",
									       session);
			    title = "Top API Applications - Bytes";
			    helpFile = "topapiapplication.htm";
			}
		    //set up selected API application report
		    if (reportNameToDo.compareTo("SelectedAPIApplication")==0)
			{
			    page = SelectedApiApplication.getAPIForApplication(hostToDo,hostName,portIn,
								    startDayShort,
								    startJulDayShort,
								    startMonthShort,
								    startYearShort,
								    startHourShort,
								    endHourShort,
								    applicationToDo,
								    reportType,
								    reportSpan,
								    "Selected API Application",session);
			    title = "Selected API Application for "+applicationToDo;
			    helpFile = "selectedapiapplication.htm";
			}
		    //set up selected API user - detail list report
		    if (reportNameToDo.compareTo("SelectedAPIUser-DetailList")==0)
			{
			    // This builder is the only one called without the session.
			    page = SelectedApiUserDetailList.getAPIDetails(hostToDo,hostName,portIn,
								    startDayShort,
								    startJulDayShort,
								    startMonthShort,
								    startYearShort,
								    startHourShort,
								    endHourShort,
								    addressToDo,
								    reportType,
								    reportSpan,
								    "Selected API User - Detail List");
			    title = "Selected API User - Detail List for "+addressToDo;
			    helpFile = "apidetaillist.htm";
			}
		}
	    //
	    //  Set up page format - title, menu, header, page, formatting
	    //
	    out.println("<HTML><HEAD><TITLE>");
	    // The title can contain the Address or Application values from the request, so it is
	    // escaped before output.
	    out.println(escapeHtml(title));
	    out.println("</TITLE></HEAD><BODY>");
	    StringBuffer menu = new StringBuffer(500);
	    // The menu is built into the buffer from the host, port text, access level and company
	    // taken from the request.
	    Menu.setupExpertAppls(hostToDo,hostName,portToDo,"apiexpert.htm","SelectApi",
				   "APIExpert",title,access,"API",company,res, menu);
	    out.println(menu);
	    // Clears and drops the menu buffer once written, before the report body follows.
	    menu.setLength(0);
	    menu = null;
	    out.println(page);	
	    out.println("</BODY></HTML>");
	    // Closing the writer ends the response after the closing tags.
	    out.close();
	}

    /**
     * Escape HTML special characters so request values can be written into the page.
     */
    private static String escapeHtml(String s)
	{
	    // s must not be null; here it is always the title, which is assigned a non-null string on
	    // every path.
	    StringBuffer sb = new StringBuffer(s.length());
	    for (int i=0;i<s.length();i++)
		{
		    char c = s.charAt(i);
		    // Only these five characters are replaced; for example "a<b & 'c'" becomes "a&lt;b
		    // &amp; &#39;c&#39;".
		    switch (c)
			{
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
}
