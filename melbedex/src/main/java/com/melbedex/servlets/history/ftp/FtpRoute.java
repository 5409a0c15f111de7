/*
 * Serves FTP history report requests. It gathers the form parameters into local values and checks
 * them against rules that depend on the chosen report name, span and type. It then passes the
 * converted values to one report builder from the history.ftp package and wraps the returned HTML
 * with a title and the shared menu. Checks and dispatch run in one pass inside doGet, and POST
 * requests take the same path. Any failed check, or a failed user lookup through
 * CFunctions.gotUserIdNew, replaces the report with a formatted error page, and escapeHtml guards
 * the page title, which can carry request text.
 */
package com.melbedex.servlets.history.ftp;

import com.melbedex.history.ftp.JesActInfo;
import com.melbedex.history.ftp.SelectedDataSetActInfo;
import com.melbedex.history.ftp.SelectedUserDetailList;
import com.melbedex.history.ftp.SelectedUserFTPDiagnostic;
import com.melbedex.history.ftp.SelectedUserInfo;
import com.melbedex.history.ftp.TopDataSetActivityInfo;
import com.melbedex.history.ftp.TopFailingDataSetsInfo;
import com.melbedex.history.ftp.TopFailingUsersInfo;
import com.melbedex.history.ftp.TotalFailuresInfo;
import com.melbedex.history.ftp.TotalFtpInfo;
import com.melbedex.history.ftp.TotalFtpUsersInfo;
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
 * FTP history reporting routing and validation routines 
 */
public class FtpRoute extends HttpServlet implements SingleThreadModel
{ 
/**
 * POST submissions are handled exactly like GET, so both form methods reach the same parsing and
 * checks.
 */
public void doPost (HttpServletRequest req, HttpServletResponse res)
throws ServletException , IOException {doGet(req, res);}

/**
 * Runs in three phases whose order matters. The parameter loop fills the locals. The checks that
 * follow only set gotError and overwrite Errors. The report builders run only when no check and no
 * user lookup has failed. Values stay int during the checks and are narrowed to the short copies
 * just before dispatch, since the builders are passed those short copies.
 */
public void doGet (HttpServletRequest req, HttpServletResponse res) 
throws ServletException , IOException 
{
    // Page title used when an error occurs or no report name matches; each matching report
    // replaces it.
    String title = "FTP Expert";
    // Port used for the user lookup and the reports when no HostPort parameter is sent.
    short PortIn = 5050;
    // Access level defaults to "0" when absent; it is passed to the menu and to the detail-list
    // report.
    String Access = "0";
    String company = null;
    String hostName = null;
    String hostToDo = null;
    String portToDo = null;
    String startDateToDo = "";
    String HelpFile = "FTPExpert.htm";
    // The short date fields mirror the int date parts and are what most report builders receive;
    // they stay 0 when no StartDate is given.
    short startDayShort = 0;
    short startMonthShort = 0;
    short startYearShort = 0;
    short startJulDayShort = 0;
    int startDay = 0;
    int startMonth = 0;
    int startYear = 0;
    int startJulDay = 0;
    String startTimeToDo = "";
    int startHour = 0;
    int startMinutes = 0;
    int startSeconds = 0;
    int startTT = 0;
    String endTimeToDo = "";
    // Defaults to 23, so without an EndTime any starting hour from 0 to 23 passes the
    // start-after-end check below.
    int endHour = 23;
    int endMinutes = 0;
    int endSeconds = 0;
    int endTT = 0;
    short startHourShort = 0;
    short startMinutesShort = 0;
    short startSecondsShort = 0;
    short startTTShort = 0;
    short endHourShort = 0;
    String reportSpanToDo = "";
    String reportTypeToDo = "";
    String reportNameToDo = "";
    String addressToDo = "";
    String datasetToDo = "";
    String minimumBytesToDo = "";
    String numberToDo = "";
    String userAbortToDo = "";
    String dnsToDo = "";
    // Client or server selector passed unchanged to every report; it is "Server" when the form
    // omits it.
    String clientOrServer = "Server";
    // Data set type for the SEQ/SQL/JES activity reports, "SEQ" by default.
    String datasetType = "SEQ";
    boolean IncludeUserAbort = false;
    // Both stay 0 when their parameters are missing or not numeric; a NumberIn of 0 later fails
    // the top-N reports.
    int minimumBytes = 0;
    short NumberIn = 0;
    
    // Holds the report body or the error page; it stays empty if no report name matches and no
    // error occurs.
    StringBuffer page = new StringBuffer();
    boolean gotError = false;
    // Errors[0] is the heading and Errors[1] the detail text. Each failing check overwrites both,
    // so when several checks fail, the last one run decides the message shown.
    String Errors[] = new String[2];

    // Walks the submitted parameter names in the order the container gives. Unknown names are
    // ignored, and for each known name only the first value is kept.
    Enumeration values = req.getParameterNames();                                                   
    while (values.hasMoreElements())
    {
       String name = (String)values.nextElement();
       if ( name.compareTo("Host") == 0 )
       {
          hostToDo = req.getParameterValues(name)[0];
       }
       else  if (name.compareTo("Company") == 0)
       {
          company = req.getParameterValues(name)[0];
       }
       else  if (name.compareTo("Access") == 0)
       {
          Access = req.getParameterValues(name)[0];
       }
       else  if ( name.compareTo("HostPort") == 0 )
       {
          portToDo = req.getParameterValues(name)[0];
          try
          {
             // A non-numeric port, or one outside the short range of -32768 to 32767, fails the
             // request; 70000, for example, is reported as an invalid port.
             PortIn = Short.parseShort(portToDo);
          }
          catch(NumberFormatException nfe) 
          { 
             CErrors.invalidPortNumber(Errors);
             gotError = true;
          }
       }
       else  if ( name.compareTo("MinimumBytes") == 0 )
       {
          minimumBytesToDo = req.getParameterValues(name)[0];
          try
          {
             // Parse failures are swallowed here, leaving minimumBytes at 0.
             minimumBytes = Integer.parseInt(minimumBytesToDo);
          }
          catch(NumberFormatException nfe) { } 
       }
       else  if (name.compareTo("NumberToDo") == 0)
       {
          numberToDo = req.getParameterValues(name)[0];
          try
          {
             // A bad or oversized number leaves NumberIn at 0, which the top-N check later turns
             // into an error only for the ranking reports.
             NumberIn = Short.parseShort(numberToDo);
          }
          catch(NumberFormatException nfe) { } 
       }
       else  if (name.compareTo("HostName") == 0)
       {
          hostName = req.getParameterValues(name)[0];
       }
       else  if (name.compareTo("StartDate") == 0)
       {
          startDateToDo = req.getParameterValues(name)[0];
          // An empty date leaves day, month, year and Julian day at 0, which the date check after
          // the loop rejects.
          if ( startDateToDo.length() > 0 )
          {
             startDay = CFunctions.getDay(startDateToDo);
             startMonth = CFunctions.getMonth(startDateToDo);
             startYear = CFunctions.getYear(startDateToDo);
             // The Julian day is derived from the three parsed parts and is checked, together with
             // month and year, after the loop.
             startJulDay = CFunctions.getJulian(startDay,startMonth,
                                                startYear);
             startDayShort = (short)startDay;
             startMonthShort = (short)startMonth;
             startYearShort = (short)startYear;
             startJulDayShort = (short)startJulDay;
          }
       }
       else  if (name.compareTo("StartTime") == 0)
       {
          startTimeToDo = req.getParameterValues(name)[0];
          if ( startTimeToDo.length() > 0 )
          {
             startHour = CFunctions.getMyHour(startTimeToDo);
             startMinutes = CFunctions.getMinutes(startTimeToDo);
             startSeconds = CFunctions.getSeconds(startTimeToDo);
             startTT = CFunctions.getMilliSeconds(startTimeToDo);
             // A result of 99 from any of the four time parts is treated as a parse failure. The
             // single bar evaluates all four comparisons, which only read ints.
             if ( (startHour == 99) | (startMinutes == 99) | 
                  (startSeconds == 99) | (startTT == 99) )
             {
                Errors[0] = "Invalid starting time";
                Errors[1] = "The starting time was not entered or was invalid.  A starting time parameter must be entered to perform this function.  You may want to make sure that the format of the time is correct.";
                gotError = true;
             }
          }
       }
       else  if (name.compareTo("EndTime") == 0)
       {
          // Only the hour of the ending time is extracted; its minutes and seconds are not read.
          endTimeToDo = req.getParameterValues(name)[0];
          if ( endTimeToDo.length() > 0 )
          {
             endHour = CFunctions.getMyHour(endTimeToDo);
             if ( (endHour == 99) )
             {
                Errors[0] = "Invalid ending time";
                Errors[1] = "The ending time was not entered or was invalid.  An ending time parameter must be entered to perform this function.  You may want to make sure that the format of the time is correct.";
                gotError = true;
             }
          }
       }
       else  if (name.compareTo("ReportType") == 0)
       {
          reportTypeToDo = req.getParameterValues(name)[0];
       }
       else  if (name.compareTo("DataSetType") == 0)
       {
          datasetType = req.getParameterValues(name)[0];
       }
       else  if (name.compareTo("ReportName") == 0)
       {
          reportNameToDo = req.getParameterValues(name)[0];
       }
       else  if (name.compareTo("ReportSpan") == 0)
       {
          reportSpanToDo = req.getParameterValues(name)[0];
       }
       else  if (name.compareTo("Address") == 0)
       {
          addressToDo = req.getParameterValues(name)[0];
       }
       else  if (name.compareTo("UserAborts") == 0)
       {
          userAbortToDo = req.getParameterValues(name)[0];
          // Only the exact, case-sensitive value "Yes" turns user aborts on; any other value
          // leaves the flag false.
          if ( userAbortToDo.compareTo("Yes") == 0 )
          {
             IncludeUserAbort = true;
          }
       }
       else  if (name.compareTo("DataSet") == 0)
       {
          datasetToDo = req.getParameterValues(name)[0];
       }
       else  if (name.compareTo("ClientServer") == 0)
       {
          clientOrServer = req.getParameterValues(name)[0];
       }
       else  if (name.compareTo("DNS") == 0)
       {
          dnsToDo = req.getParameterValues(name)[0];
       }
    }

    // The content type is set before getWriter so the writer is created for an HTML response.
    res.setContentType("text/html");
    PrintWriter out = res.getWriter(); 
    // Default report type is tabular

    int ReportType = 0;
    // Span codes are 0 when ReportSpan is neither Weekly nor Daily, 3 for weekly, 1 for daily
    // detail lists and 2 for other daily reports. Type 0 is tabular and 1 is graph.
    int ReportSpan = 0;
    short ReportTypeShort = 0;
    short ReportSpanShort = 0;

    // Rejects a missing or unparseable date; only the Julian day, month and year are tested here,
    // not the day itself.
    if ( (startJulDay == 0) | (startMonth == 0) | (startYear == 0) )
    {
       gotError = true;
       Errors[0] = "Invalid date parameter";
       Errors[1] = "The date parameter was not entered or was invalid.  A date parameter must be entered to perform this function.  You may want to make sure that the format of the date is correct.";
    }

    // Any value other than exactly "Graph" keeps the tabular type.
    if ( reportTypeToDo.compareTo("Graph") == 0 )
       ReportType = 1;
    // For every report except the detail list and diagnostic, weekly output resets the hours to 0
    // through 23 before the hour checks, overriding any hours from StartTime or EndTime.
    if ( reportSpanToDo.compareTo("Weekly") == 0 ) 
    {
        if ((reportNameToDo.compareTo("SelectedUser-DetailList") != 0) &&
           (reportNameToDo.compareTo("SelectedUser-FTPDiagnostic") != 0))
        {
            startHour = 0;
            endHour = 23;
            ReportSpan = 3;
        }
        // The detail list and FTP diagnostic cannot run weekly; ReportSpan is left at 0 for them
        // and the request fails.
        if ((reportNameToDo.compareTo("SelectedUser-DetailList") == 0) || 
           (reportNameToDo.compareTo("SelectedUser-FTPDiagnostic") == 0))
        {
            gotError = true;
            Errors[0] = "Invalid reporting option";
            Errors[1] = "The weekly by day option is not available for this type of report.  Please select the daily by hour option.";
        }
    }
    // Daily detail lists get span 1 and every other daily report span 2; Daily with
    // TopFTPUsers-Bytes gives 2.
    if ( reportSpanToDo.compareTo("Daily") == 0 ) 
    {
        if ( reportNameToDo.compareTo("SelectedUser-DetailList") == 0 )
            ReportSpan = 1;
        else 
            ReportSpan = 2;
    }

    // A StartTime hour of 14 with an EndTime hour of 9 fails here. With no EndTime, endHour is
    // still 23, so any start up to 23 passes.
    if ( startHour > endHour )
    {
       gotError = true;
       Errors[0] = "Invalid starting /ending hour parameters";
       Errors[1] = "The starting hour parameter is greater than the ending hour.  Both parameters must be properly entered to perform this function.  You may want to make sure that the formats of the times are correct.";
    }
    // Range check on the starting hour; a StartTime that parsed to an hour such as 24 fails here.
    if ( (startHour > 23) || (startHour < 0) )
    {
       gotError = true;
       Errors[0] = "Invalid starting hour";
       Errors[1] = "The starting hour parameter must be between 0 - 23.  The starting hour parameter must be properly entered to perform this function.  You may want to make sure that the format of the time is correct.";
    }
    // The end hour passed to the reports is always the starting hour plus 23, whatever EndTime
    // held: a start of 8 gives 31 and a start of 0 gives 23. EndTime therefore affects only the
    // ordering check above.
    endHour = startHour + 23;

    // The detail list and diagnostic produce tabular output only, so a graph request for either is
    // rejected.
    if ((reportNameToDo.compareTo("SelectedUser-DetailList") == 0) |
        (reportNameToDo.compareTo("SelectedUser-FTPDiagnostic") == 0))
    {
       if ( ReportType == 1 )
       {
           Errors[0] = "Graph option not available";
           Errors[1] = "The graph option is selected on the selection panel.  The type of report selected does not support a graphical option.  Only tabular reports are available.  Please reenter this parameter.";
           gotError = true;
       }
    }

    // An empty StartTime is an error for the diagnostic report, which is later passed the start
    // minute, second and finer part; CErrors builds the message from the given field name.
    if ( reportNameToDo.compareTo("SelectedUser-FTPDiagnostic") == 0 )
    {
       if ( startTimeToDo.length() == 0 )
       {
          CErrors.noVariableEntered(Errors,"start time");
          gotError = true;
       }
    }

    // A top-N count of 0, whether absent, zero or unparseable, is an error only for the ranking
    // report names listed here; other reports ignore NumberIn.
    if ( NumberIn == 0 )
       if ( (reportNameToDo.compareTo("TopFTPUsers-Bytes") == 0) |
            (reportNameToDo.compareTo("TopFTPUsers-DataSessions") == 0) |
            (reportNameToDo.compareTo("TopFTPUsers-AllSessions") == 0) |
            (reportNameToDo.compareTo("TopDataSetActivity-Bytes") == 0) |
            (reportNameToDo.compareTo("TopDataSetActivity-DataSessions") == 0) |
            (reportNameToDo.compareTo("TopDataSetActivity-AllSessions") == 0) |
            (reportNameToDo.compareTo("TopFailingDataSets-Bytes") == 0) |
            (reportNameToDo.compareTo("TopFailingDataSets-DataSessions") == 0) |
            (reportNameToDo.compareTo("TopFailingDataSets-AllSessions") == 0) |
            (reportNameToDo.compareTo("TopFailingUsers-Bytes") == 0) |
            (reportNameToDo.compareTo("TopFailingUsers-DataSessions") == 0) |
            (reportNameToDo.compareTo("TopFailingUsers-AllSessions") == 0))
       {
          Errors[0] = "Invalid selection parameter";
          Errors[1] = "The selection parameter for how many of the top entries to select is missing or is invalid. This parameter must be entered for this type of report.  Please reenter this parameter.";
          gotError = true;
       }

    // Upper bound for top-N lists. This check runs before the graph check, so a graph request for
    // 300 entries ends up showing the graph message.
    if ( NumberIn > 250 )
    {
       Errors[0] = "Invalid selection parameter";
       Errors[1] = "The selection parameter for how many of the top entries to select is greater than 250. This exceeds the number allowable.  Please choose a lower number.";
       gotError = true;
    }
    // Graphs are limited to 10 entries: a NumberIn of 20 is accepted as a table but rejected as a
    // graph.
    if ( (ReportType == 1) && (NumberIn > 10) )
    {
       Errors[0] = "Invalid selection parameter";
       Errors[1] = "The selection parameter for how many of the top entries to graph is greater than 10. This exceeds the number allowable.  Please choose a lower number.";
       gotError = true;
    }

    // Every selected-user report needs an address; only emptiness is tested, not its format.
    if ( (reportNameToDo.compareTo("SelectedUser-Bytes") == 0) |
        (reportNameToDo.compareTo("SelectedUser-AllSessions") == 0) |
        (reportNameToDo.compareTo("SelectedUser-DataSessions") == 0) |
        (reportNameToDo.compareTo("SelectedUser-DetailList") == 0) |
        (reportNameToDo.compareTo("SelectedUser-FTPDiagnostic") == 0) )
    {
       if ( addressToDo.length() == 0 )
       {
          Errors[0] = "Invalid IP address";
          Errors[1] = "The IP address parameter was not entered or was invalid.  An IP address parameter must be entered to perform this function.  You may want to make sure that the format of the address is correct.";
          gotError = true;
       }
    }

    // Selected data set reports need a name; an empty one fails, and any other value goes on to be
    // upper-cased.
    if ( (reportNameToDo.compareTo("SelectedDataSetActivity-Bytes") == 0) |
        (reportNameToDo.compareTo("SelectedDataSetActivity-AllSessions") == 0) |
        (reportNameToDo.compareTo("SelectedDataSetActivity-DataSessions") == 0) )
    {
       if ( datasetToDo.length() == 0 )
       {
          Errors[0] = "Invalid data set name";
          Errors[1] = "The data set name parameter was not entered or was invalid.  A data set name parameter must be entered to perform this function.";
          gotError = true;
       }
       else 
       {
          // Names are upper-cased before reaching the report, so "abc.data" is passed on as
          // "ABC.DATA".
          datasetToDo = datasetToDo.toUpperCase();
       }
    }

    // Runs last among the checks, so a missing report name overrides any earlier message.
    if ( reportNameToDo.length() == 0 )
    {
       Errors[0] = "Invalid report name";
       Errors[1] = "A report name or type was not selected or was invalid.  A report name parameter must be entered to perform this function.";
       gotError = true;
    }

    // getSession(true) creates a session when none exists, so the user lookup and the reports are
    // handed a session object.
    HttpSession session = req.getSession(true);
    // The user lookup runs only after all parameter checks pass. Its return value becomes the
    // error flag, and it may write its own message into Errors.
    if ( ! gotError )
       gotError = CFunctions.gotUserIdNew(hostToDo,PortIn,session,
                                          Errors,req);

    // On failure the body is only the formatted heading and detail; the title stays "FTP Expert"
    // and the menu is still written.
    if ( gotError )
       page = CErrors.formatErrors( Errors[0], Errors[1]);
    if ( ! gotError )
    {
       // Narrowing happens only here, after the checks, so the hour range test above works on int
       // values; after the +23 step, endHour is at most 46.
       startHourShort = (short)startHour;
       endHourShort = (short)endHour;
       startMinutesShort = (short)startMinutes;
       startSecondsShort = (short)startSeconds;
       startTTShort = (short)startTT;
       ReportTypeShort = (short)ReportType;
       ReportSpanShort = (short)ReportSpan;

       // Each report name is compared in its own if. The names are distinct, so at most one block
       // runs, and an unmatched name leaves page empty and the default title in place.
       if ( reportNameToDo.compareTo("TotalFTPSessions") == 0 )
       {
          // Sessions and bytes share one builder; only the label argument tells it which measure
          // to report. The minimum byte count is passed through as parsed.
          page = TotalFtpInfo.getTotalFTPSessions
          (hostToDo,hostName,PortIn,startDayShort,startJulDayShort,
           startMonthShort,startYearShort,startHourShort,endHourShort,
           minimumBytes,clientOrServer,ReportTypeShort,ReportSpanShort,
           "Total FTP Sessions",session);
           HelpFile = "TotalSessions.htm";
           title = "Total FTP Sessions";
       }
       if ( reportNameToDo.compareTo("TotalFTPBytes") == 0 )
       {
          page = TotalFtpInfo.getTotalFTPSessions
          (hostToDo,hostName,PortIn,startDayShort,startJulDayShort,
           startMonthShort,startYearShort,startHourShort,endHourShort,
           minimumBytes,clientOrServer,ReportTypeShort,ReportSpanShort,
           "Total FTP Bytes",session);
           HelpFile = "TotalSessions.htm";
           title = "Total FTP Bytes";
       }
       if ( reportNameToDo.compareTo("TopFTPUsers-Bytes") == 0 )
       {
           // Top-N user reports also receive NumberIn and the DNS parameter; the label selects
           // bytes, data sessions or all sessions.
           page = TotalFtpUsersInfo.getTopFTPUsers
           (hostToDo,hostName,PortIn,startDayShort,startJulDayShort,
            startMonthShort,startYearShort,startHourShort,endHourShort,
            clientOrServer,NumberIn,ReportTypeShort,ReportSpanShort,
            "Top FTP Users - Bytes",session,dnsToDo);
            HelpFile = "TopUsers.htm";
            title = "Top FTP Users - Bytes";
       }
       if ( reportNameToDo.compareTo("TopFTPUsers-DataSessions") == 0 )
       {
           page = TotalFtpUsersInfo.getTopFTPUsers
           (hostToDo,hostName,PortIn,startDayShort,startJulDayShort,
            startMonthShort,startYearShort,startHourShort,endHourShort,
            clientOrServer,NumberIn,ReportTypeShort,ReportSpanShort,
            "Top FTP Users - Data Sessions",session,dnsToDo);
            HelpFile = "TopUsers.htm";
            title = "Top FTP Users - Data Sessions";
       }
       if ( reportNameToDo.compareTo("TopFTPUsers-AllSessions") == 0 )
       {
           page = TotalFtpUsersInfo.getTopFTPUsers
           (hostToDo,hostName,PortIn,startDayShort,startJulDayShort,
            startMonthShort,startYearShort,startHourShort,endHourShort,
            clientOrServer,NumberIn,ReportTypeShort,ReportSpanShort,
            "Top FTP Users - All Sessions",session,dnsToDo);
            HelpFile = "TopUsers.htm";
            title = "Top FTP Users - All Sessions";
       }
       if ( reportNameToDo.compareTo("SelectedUser-Bytes") == 0 )
       {
           // Selected-user reports filter by the address checked above. The address is also
           // appended to the title, which is escaped on output.
           page = SelectedUserInfo.getFTPForAddress
           (hostToDo,hostName,PortIn,startDayShort,startJulDayShort,
            startMonthShort,startYearShort,startHourShort,endHourShort,
            minimumBytes,clientOrServer,addressToDo,ReportTypeShort,
            ReportSpanShort,"Selected User - Bytes",session);
            title = "Selected User - Bytes for "+addressToDo;
            HelpFile = "SelectedUser.htm";
       }
       if ( reportNameToDo.compareTo("SelectedUser-DataSessions") == 0 )
       {
           page = SelectedUserInfo.getFTPForAddress
           (hostToDo,hostName,PortIn,startDayShort,startJulDayShort,
            startMonthShort,startYearShort,startHourShort,endHourShort,
            minimumBytes,clientOrServer,addressToDo,ReportTypeShort,
            ReportSpanShort,"Selected User - Data Sessions",session);
            title = "Selected User - Data Sessions for "+addressToDo;
            HelpFile = "SelectedUser.htm";
       }
       if ( reportNameToDo.compareTo("SelectedUser-AllSessions") == 0 )
       {
           page = SelectedUserInfo.getFTPForAddress
           (hostToDo,hostName,PortIn,startDayShort,startJulDayShort,
            startMonthShort,startYearShort,startHourShort,endHourShort,
            minimumBytes,clientOrServer,addressToDo,ReportTypeShort,
            ReportSpanShort,"Selected User - All Sessions",session);
            title = "Selected User - All Sessions for "+addressToDo;
            HelpFile = "SelectedUser.htm";
       }
       if ( reportNameToDo.compareTo("TopDataSetActivity-Bytes") == 0 )
       {
           // Top data set reports take the top-N count but no address or DNS value.
           page = TopDataSetActivityInfo.getTopFTPDatasets
           (hostToDo,hostName,PortIn,startDayShort,startJulDayShort,
            startMonthShort,startYearShort,startHourShort,endHourShort,
            clientOrServer,NumberIn,ReportTypeShort,ReportSpanShort,
            "Top Data Set Activity - Bytes",session);
            HelpFile = "TopDataSets.htm";
            title = "Top Data Set Activity - Bytes";
       }
       if ( reportNameToDo.compareTo("TopDataSetActivity-DataSessions") == 0 )
       {
           page = TopDataSetActivityInfo.getTopFTPDatasets
           (hostToDo,hostName,PortIn,startDayShort,startJulDayShort,
            startMonthShort,startYearShort,startHourShort,endHourShort,
            clientOrServer,NumberIn,ReportTypeShort,ReportSpanShort,
            "Top Data Set Activity - Data Sessions",session);
            HelpFile = "TopDataSets.htm";
            title = "Top Data SetActivity - Data Sessions";
       }
       if ( reportNameToDo.compareTo("TopDataSetActivity-AllSessions") == 0 )
       {
           page = TopDataSetActivityInfo.getTopFTPDatasets
           (hostToDo,hostName,PortIn,startDayShort,startJulDayShort,
            startMonthShort,startYearShort,startHourShort,endHourShort,
            clientOrServer,NumberIn,ReportTypeShort,ReportSpanShort,
            "Top Data Set Activity - All Sessions",session);
            HelpFile = "TopDataSets.htm";
            title = "Top Data Set Activity - All Sessions";
       }
       if ( reportNameToDo.compareTo("SelectedDataSetActivity-Bytes") == 0 )
       {
           // Receives the upper-cased data set name produced during the checks.
           page = SelectedDataSetActInfo.getFTPForDataSet
           (hostToDo,hostName,PortIn,startDayShort,startJulDayShort,
            startMonthShort,startYearShort,startHourShort,endHourShort,
            clientOrServer,datasetToDo,ReportTypeShort,ReportSpanShort,
            "Selected Data Set Activity - Bytes",session);
            title = "Selected Data Set Activity - Bytes for "+datasetToDo;
            HelpFile = "SelectedDataSet.htm";
       }
       if ( reportNameToDo.compareTo("SelectedDataSetActivity-DataSessions") == 0 )
       {
           page = SelectedDataSetActInfo.getFTPForDataSet
           (hostToDo,hostName,PortIn,startDayShort,startJulDayShort,
            startMonthShort,startYearShort,startHourShort,endHourShort,
            clientOrServer,datasetToDo,ReportTypeShort,ReportSpanShort,
            "Selected Data Set Activity - Data Sessions",session);
            title = "Selected Data Set Activity - Data Sessions for "+datasetToDo;
            HelpFile = "SelectedDataSet.htm";
       }
       if ( reportNameToDo.compareTo("SelectedDataSetActivity-AllSessions") == 0 )
       {
           page = SelectedDataSetActInfo.getFTPForDataSet
           (hostToDo,hostName,PortIn,startDayShort,startJulDayShort,
            startMonthShort,startYearShort,startHourShort,endHourShort,
            clientOrServer,datasetToDo,ReportTypeShort,ReportSpanShort,
            "Selected Data Set Activity - All Sessions",session);
            title = "Selected Data Set Activity - All Sessions for "+datasetToDo;
            HelpFile = "SelectedDataSet.htm";
       }
       if ( reportNameToDo.compareTo("SEQ/SQL/JESActivity-Bytes") == 0 )
       {
           // Reports activity for the DataSetType value, which is "SEQ" when absent; that type
           // also appears in the title.
           page = JesActInfo.getFTPForDSType
           (hostToDo,hostName,PortIn,startDayShort,startJulDayShort,
            startMonth,startYearShort,startHourShort,endHourShort,
            clientOrServer,datasetType,ReportTypeShort,ReportSpanShort,
            "SEQ/SQL/JES Activity - Bytes",session);
            title = "SEQ/SQL/JES Activity - Bytes for "+datasetType+" data sets";
            HelpFile = "DSTypeActivity.htm";
       }
       if ( reportNameToDo.compareTo("SEQ/SQL/JESActivity-DataSessions") == 0 )
       {
           page = JesActInfo.getFTPForDSType
           (hostToDo,hostName,PortIn,startDayShort,startJulDayShort,
            startMonth,startYearShort,startHourShort,endHourShort,
            clientOrServer,datasetType,ReportTypeShort,ReportSpanShort,
            "SEQ/SQL/JES Activity - Data Sessions",session);
            title = "SEQ/SQL/JES Activity - Data Sessions for "+datasetType+" data sets";
            HelpFile = "DSTypeActivity.htm";
       }
       if ( reportNameToDo.compareTo("SEQ/SQL/JESActivity-AllSessions") == 0 )
       {
           page = JesActInfo.getFTPForDSType
           (hostToDo,hostName,PortIn,startDayShort,startJulDayShort,
            startMonth,startYearShort,startHourShort,endHourShort,
            clientOrServer,datasetType,ReportTypeShort,ReportSpanShort,
            "SEQ/SQL/JES Activity - All Sessions",session);
            title = "SEQ/SQL/JES Activity - All Sessions for "+datasetType+" data sets";
            HelpFile = "DSTypeActivity.htm";
       }
       if ( reportNameToDo.compareTo("TotalFailures-Bytes") == 0 )
       {
          // Failure totals receive the flag set from the UserAborts parameter alongside the usual
          // date, hour and span values.
          page = TotalFailuresInfo.getFTPFailures
          (hostToDo,hostName,PortIn,startDayShort,startJulDayShort,
           startMonth,startYearShort,startHourShort,endHourShort,
           clientOrServer,IncludeUserAbort,ReportTypeShort,
           ReportSpanShort,"Total Failures - Bytes",session);
           HelpFile = "TotalFailures.htm";
           title = "Total Failures - Bytes";
       }
       if ( reportNameToDo.compareTo("TotalFailures-DataSessions") == 0 )
       {
          page = TotalFailuresInfo.getFTPFailures
          (hostToDo,hostName,PortIn,startDayShort,startJulDayShort,
           startMonth,startYearShort,startHourShort,endHourShort,
           clientOrServer,IncludeUserAbort,ReportTypeShort,
           ReportSpanShort,"Total Failures - Data Sessions",session);
           HelpFile = "TotalFailures.htm";
           title = "Total Failures - Data Sessions";
       }
       if ( reportNameToDo.compareTo("TotalFailures-AllSessions") == 0 )
       {
          page = TotalFailuresInfo.getFTPFailures
          (hostToDo,hostName,PortIn,startDayShort,startJulDayShort,
           startMonth,startYearShort,startHourShort,endHourShort,
           clientOrServer,IncludeUserAbort,ReportTypeShort,
           ReportSpanShort,"Total Failures - All Sessions",session);
           HelpFile = "TotalFailures.htm";
           title = "Total Failures - All Sessions";
       }
       if ( reportNameToDo.compareTo("TopFailingDataSets-Bytes") == 0 )
       {
           // Rankings of failing data sets combine the top-N count with the user-abort flag.
           page = TopFailingDataSetsInfo.getTopFTPFailingDatasets
           (hostToDo,hostName,PortIn,startDayShort,startJulDayShort,
            startMonthShort,startYearShort,startHourShort,endHourShort,
            clientOrServer,NumberIn,IncludeUserAbort,ReportTypeShort,
            ReportSpanShort,"Top Failing Data Sets - Bytes",session);
            HelpFile = "TopFailingDataSets.htm";
            title = "Top Failing Data Sets - Bytes";
       }
       if ( reportNameToDo.compareTo("TopFailingDataSets-DataSessions") == 0 )
       {
           page = TopFailingDataSetsInfo.getTopFTPFailingDatasets
           (hostToDo,hostName,PortIn,startDayShort,startJulDayShort,
            startMonthShort,startYearShort,startHourShort,endHourShort,
            clientOrServer,NumberIn,IncludeUserAbort,ReportTypeShort,
            ReportSpanShort,"Top Failing Data Sets - Data Sessions",session);
            HelpFile = "TopFailingDataSets.htm";
            title = "Top Failing Data Sets - Data Sessions";
       }
       if ( reportNameToDo.compareTo("TopFailingDataSets-AllSessions") == 0 )
       {
           page = TopFailingDataSetsInfo.getTopFTPFailingDatasets
           (hostToDo,hostName,PortIn,startDayShort,startJulDayShort,
            startMonthShort,startYearShort,startHourShort,endHourShort,
            clientOrServer,NumberIn,IncludeUserAbort,ReportTypeShort,
            ReportSpanShort,"Top Failing Data Sets - All Sessions",session);
            HelpFile = "TopFailingDataSets.htm";
            title = "Top Failing Data Sets - All Sessions";
       }
       if ( reportNameToDo.compareTo("TopFailingUsers-Bytes") == 0 )
       {
           // Failing-user rankings take the same inputs as failing data sets, plus the DNS
           // parameter.
           page = TopFailingUsersInfo.getTopFTPFailingUsers
           (hostToDo,hostName,PortIn,startDayShort,startJulDayShort,
            startMonthShort,startYearShort,startHourShort,endHourShort,
            clientOrServer,NumberIn,IncludeUserAbort,ReportTypeShort,
            ReportSpanShort,"Top Failing Users - Bytes",session,dnsToDo);
            HelpFile = "TopFailingUsers.htm";
            title = "Top Failing Users - Bytes";
       }
       if ( reportNameToDo.compareTo("TopFailingUsers-DataSessions") == 0 )
       {
           page = TopFailingUsersInfo.getTopFTPFailingUsers
           (hostToDo,hostName,PortIn,startDayShort,startJulDayShort,
            startMonthShort,startYearShort,startHourShort,endHourShort,
            clientOrServer,NumberIn,IncludeUserAbort,ReportTypeShort,
            ReportSpanShort,"Top Failing Users - Data Sessions",session,dnsToDo);
            HelpFile = "TopFailingUsers.htm";
            title = "Top Failing Users - Data Sessions";
       }
       if ( reportNameToDo.compareTo("TopFailingUsers-AllSessions") == 0 )
       {
           page = TopFailingUsersInfo.getTopFTPFailingUsers
           (hostToDo,hostName,PortIn,startDayShort,startJulDayShort,
            startMonthShort,startYearShort,startHourShort,endHourShort,
            clientOrServer,NumberIn,IncludeUserAbort,ReportTypeShort,
            ReportSpanShort,"Top Failing Users - All Sessions",session,dnsToDo);
            HelpFile = "TopFailingUsers.htm";
            title = "Top Failing Users - All Sessions";
       }
       if ( reportNameToDo.compareTo("SelectedUser-DetailList") == 0 )
       {
           // The detail list receives company and Access instead of the session. Its span is 1
           // from the Daily branch, since graph and weekly requests were rejected earlier.
           page = SelectedUserDetailList.getFTPDetails
           (hostToDo,hostName,PortIn,startDayShort,startJulDayShort,
            startMonthShort,startYearShort,startHourShort,endHourShort,
            clientOrServer,addressToDo,ReportTypeShort,
            ReportSpanShort,"Selected User - Detail List",company,Access);
            title = "Selected User - Detail List for "+addressToDo;
            HelpFile = "FTPDetailList.htm";
       }
       if ( reportNameToDo.compareTo("SelectedUser-FTPDiagnostic") == 0 )
       {
           // The diagnostic gets the start minute, second and finer time part in place of an end
           // hour, and no session. The earlier check guarantees a non-empty start time.
           page = SelectedUserFTPDiagnostic.getFTPDiagnostic
           (hostToDo,hostName,PortIn,startDayShort,startJulDayShort,
            startMonthShort,startYearShort,startHourShort,startMinutesShort,
            startSecondsShort,startTTShort,clientOrServer,addressToDo,
            ReportTypeShort,ReportSpanShort,"Selected User - FTP Diagnostic");
            title = "FTP Details for "+addressToDo;
            HelpFile = "FTPDiagnostic.htm";
       }
    }

    // The page is assembled the same way on both paths: title, then menu, then the report or error
    // body.
    out.println("<HTML><HEAD><TITLE>");
    // The title can contain the address or data set name from the request, so it is escaped before
    // going into the TITLE element.
    out.println(escapeHtml(title));
    out.println("</TITLE></HEAD><BODY>");
    StringBuffer menu = new StringBuffer(500);
    // Menu.setupExpertAppls writes its HTML into the supplied buffer. The raw portToDo string is
    // passed, and it is null when HostPort was not sent.
    Menu.setupExpertAppls(hostToDo,hostName,portToDo,"FTPExpert.htm",
                          "SelectFtp","FTPExpert",title,Access,"FTPExpert",
                          company,res,menu);
    out.println(menu);
    // The menu buffer is emptied and released once it has been printed.
    menu.setLength(0);
    menu = null;
    // The StringBuffer is printed through its toString.
    out.println(page);
    out.println("</BODY></HTML>");
    // Closing the writer ends the response; nothing can be written after this.
    out.close();
}

// Escapes HTML special characters so request values can be written into the page
private static String escapeHtml(String text)
{
    // A null input is returned as null, and println of a null String prints the text "null".
    if ( text == null )
       return null;
    // The input length is only the starting capacity; escaped output grows past it as needed.
    StringBuffer escaped = new StringBuffer(text.length());
    // Each character is handled once, so existing entities are escaped again: "&lt;" becomes
    // "&amp;lt;", and "a<b" becomes "a&lt;b".
    for (int i = 0; i < text.length(); i++)
    {
       char c = text.charAt(i);
       if ( c == '&' ) escaped.append("&amp;");
       else if ( c == '<' ) escaped.append("&lt;");
       else if ( c == '>' ) escaped.append("&gt;");
       else if ( c == '"' ) escaped.append("&quot;");
       else escaped.append(c);
    }
    // Characters other than the four listed are copied unchanged.
    return escaped.toString();
}
}
