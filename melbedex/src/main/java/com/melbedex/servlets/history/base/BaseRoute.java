/*
 * Builds one HTML page for a base history report from the request parameters. The code parses the
 * host, port, start date, hour range, top-N count, report type, span and report name, then checks
 * them in a fixed order. Each failing check overwrites the shared Errors pair, so only the last
 * failure is reported. If every check passes, the user id lookup runs next, and then a single
 * report builder is chosen by exact report name; for the service-level report a follow-up form is
 * built here instead. The page is then written as title, history menu and report body (or error
 * text).
 */
package com.melbedex.servlets.history.base;

import com.melbedex.history.base.ApplicationUsageDetails;
import com.melbedex.history.base.BytesByApplication;
import com.melbedex.history.base.ClientUsageDetails;
import com.melbedex.history.base.ResponseTimeForNetwork;
import com.melbedex.history.base.ResponseTimeForResource;
import com.melbedex.history.base.SessionsByApplication;
import com.melbedex.history.base.TopClients;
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
 * SingleThreadModel makes the servlet container keep two threads from running this instance's
 * service method at the same time; every value used by doGet is a local variable anyway.
 */
public class BaseRoute extends HttpServlet implements SingleThreadModel
{
    public void doPost(HttpServletRequest req,
                     HttpServletResponse res) throws
                     ServletException, IOException
  {
    // A POST is answered exactly as a GET, so forms may use either method.
    doGet(req, res);
  }

  public void doGet (HttpServletRequest req, HttpServletResponse res)
                     throws ServletException, IOException
  {
    String title="Base History Reports";
    // Port used when HostPort is absent; an unparseable HostPort also leaves 5050 here but marks
    // an error.
    short PortIn = 5050;
    // Access defaults to "0" and is passed unchanged to the resource report, the service-level
    // form and the menu.
    String company=null, hostName=null, hostToDo=null, portToDo=null, Access="0";
    String startDateToDo="";
    int startDay=0, startMonth=0;
    short startYear=0, startHour=0, startJulDay=0;
    String startHourToDo="";
    String endHourToDo="", endDateToDo="";
    // 23 is the end hour when EndHour is absent; an empty EndHour sets the 99 marker instead,
    // which is resolved after the range checks.
    short endHour = 23;
    int endDay=0, endMonth=0, endYear=0, endJulDay=0;
    String numberToDo="";
    short NumberIn=0, ReportType=0, ReportSpan=0;
    String reportSpanToDo="", reportTypeToDo="", reportNameToDo="";
    String applicationToDo="", addressToDo="", dnsToDo="";
    StringBuffer page = new StringBuffer();
    boolean gotError = false;
    // Slot 0 holds a short error title and slot 1 the longer explanation; every later check that
    // fails overwrites both.
    String[] Errors = new String[2];
    String HelpFile = "HistoryReports.htm";

    // Only the first value of each parameter is read, names must match exactly (compareTo is
    // case-sensitive), and unknown names are ignored.
    Enumeration values = req.getParameterNames();
    while (values.hasMoreElements())
    {
      String name = (String)values.nextElement();
      if (name.compareTo("Host")==0)
      {
        hostToDo = req.getParameterValues(name)[0];
      }
      else if (name.compareTo("Company")==0)
      {
        company = req.getParameterValues(name)[0];
      }
      else if (name.compareTo("Access")==0)
      {
        Access = req.getParameterValues(name)[0];
      }
      else if (name.compareTo("HostPort")==0)
      {
        portToDo = req.getParameterValues(name)[0];
        try
        {
          PortIn = Short.parseShort (portToDo);
        }
        catch (NumberFormatException e)
        {
          CErrors.invalidPortNumber(Errors);
          gotError = true;
        }
      }
      else if (name.compareTo("NumberToDo")==0)
      {
        numberToDo = req.getParameterValues(name)[0];
        try
        {
          // A NumberToDo that does not parse silently leaves NumberIn at 0, which later counts as
          // missing for the three top-N reports.
          NumberIn = Short.parseShort (numberToDo);
        }
        catch (NumberFormatException e)
        { }
      }
      else if (name.compareTo("HostName")==0)
      {
        hostName = req.getParameterValues(name)[0];
      }
      else if (name.compareTo("StartDate")==0)
      {
        startDateToDo = req.getParameterValues(name)[0];
        // An empty or absent StartDate leaves day, month, year and julian day at 0, and the date
        // check below then rejects the request.
        if (startDateToDo.length() > 0)
        {
          startDay = CFunctions.getDay(startDateToDo);
          startMonth = CFunctions.getMonth(startDateToDo);
          startYear = (short) CFunctions.getYear(startDateToDo);
          // The julian day is cast to short and stored in startJulDay, which the report builders
          // receive along with day, month and year.
          startJulDay = (short) CFunctions.getJulian(startDay,startMonth,startYear);
        }
      }
      else if (name.compareTo("StartHour")==0)
      {
        startHourToDo = req.getParameterValues(name)[0];
        if (startHourToDo.length()==0)
        {
          // An empty StartHour means midnight rather than an error.
          startHour = 0;
        }
        else
        try
        {
          startHour = Short.parseShort (startHourToDo);
        }
        catch (NumberFormatException e)
        {
          Errors[0] = "Invalid starting hour";
          Errors[1] = "The starting hour was not entered or was invalid.  A starting hour parameter must be entered to perform this function.  You may want to make sure that the format of the time is correct.";
          gotError = true;
        }
      }
      else if (name.compareTo("EndHour")==0)
      {
        endHourToDo = req.getParameterValues(name)[0];
        if (endHourToDo.length()==0)
        {
          // 99 marks an empty end hour so the range check below can exempt it before it becomes
          // startHour + 23.
          endHour = 99;
        }
        else
        try
        {
          endHour = Short.parseShort (endHourToDo);
        }
        catch (NumberFormatException e)
        {
          Errors[0] = "Invalid ending hour";
          Errors[1] = "The ending hour was not entered or was invalid.  An ending hour parameter must be entered to perform this function.  You may want to make sure that the format of the time is correct.";
          gotError = true;
        }
      }
      else if (name.compareTo("ReportType")==0)
        reportTypeToDo = req.getParameterValues(name)[0];
      else if (name.compareTo("ReportName")==0)
        reportNameToDo = req.getParameterValues(name)[0];
      else if (name.compareTo("ReportSpan")==0)
        reportSpanToDo = req.getParameterValues(name)[0];
      else if (name.compareTo("DNS")==0)
        dnsToDo = req.getParameterValues(name)[0];
      else if (name.compareTo("Application")==0)
        applicationToDo = req.getParameterValues(name)[0];
      else if (name.compareTo("Address")==0)
        addressToDo = req.getParameterValues(name)[0];
    }

    res.setContentType("text/html");
    PrintWriter out = res.getWriter();

   // Error Checking before calling procedures used to extract reports

   if ((startJulDay==0)|(startMonth==0)|(startYear==0))   {
   // Any of julian day, month or year still at 0 means no usable start date was given; the
   // non-short-circuit | evaluates all three, with the same result.
   gotError = true;
   Errors[0] = "Invalid date parameter";
   Errors[1] = "The date parameter was not entered or was invalid.  A date parameter must be entered to perform this function.  You may want to make sure that the format of the date is correct.";
   }

   // Any report type other than exactly "Graph" leaves ReportType at 0, the tabular form.
   if (reportTypeToDo.compareTo("Graph")==0) {ReportType = 1;}
   if (reportSpanToDo.compareTo("Weekly")==0) {ReportSpan = 3;
                                               // Weekly overrides any entered hours with the full
                                               // day 0 to 23, which also clears the 99 marker.
                                               startHour = 0;
                                               endHour = 23;}
   if (reportSpanToDo.compareTo("Daily")==0) {ReportSpan = 2;}
   if (reportSpanToDo.compareTo("Hourly")==0) {ReportSpan = 1;
                                               // Hourly collapses the range to the start hour
                                               // alone, so an empty EndHour (99) never survives to
                                               // the later checks for this span. An unrecognized
                                               // span leaves ReportSpan at 0.
                                               endHour = startHour;}

   // Check to make sure that the startHour is not greater than the endHour
   // or for some reason greater than 23

   if (startHour > endHour)
   {
     // With the 99 marker in place this check fails only for a start hour above 99; for start 0 to
     // 23 it passes.
     gotError = true;
     Errors[0] = "Starting hour greater than ending hour";
     Errors[1] = "The starting hour and ending hours are not valid.  Both parameters must be properly entered to perform this function.  You may want to make sure that the format of the times are correct.";
   }
   if (startHour > 23)
   {
     // Catches a start hour between 24 and 99 that slipped past the previous check because the end
     // hour is the 99 marker.
     gotError = true;
     Errors[0] = "Starting hour greater than 23";
     Errors[1] = "The starting hour is not valid.  The start hour parameter must be properly entered to perform this function.  You may want to make sure that the format of the time is correct.";
   }
   // 99 is exempt here because it is the empty-end-hour marker, not a real hour.
   if ((endHour > 23) && (endHour!=99))
   {
     gotError = true;
     Errors[0] = "Ending hour greater than 23";
     Errors[1] = "The ending hour is not valid.  The end hour parameter must be properly entered to perform this function.  You may want to make sure that the format of the time is correct.";
   }
   if (endHour == 99)
     endHour = (short) (startHour + 23);

   // Values up to 250 pass; negative values also pass this check.
   if (NumberIn > 250)
   {
     gotError = true;
     Errors[0] = "Invalid selection parameter";
     Errors[1] = "The selection parameter for how many of the top entries to select is invalid. This parameter must be less than 250 for this type of report.  Please reenter this parameter.";
   }

   // Graphs limit the count further: an Hourly graph allows at most 1 entry, and any other span
   // allows at most 10.
   if (ReportType == 1) {

          if (ReportSpan == 1) {
            if (NumberIn > 1) {
              gotError = true;
              Errors[0] = "Invalid selection parameter";
              Errors[1] = "The selection parameter for how many of the top entries to select is invalid. This parameter must be equal to 1 for this type of report.  Please reenter this parameter.";
            }
                               }
           else {
            if (NumberIn > 10) {
              gotError = true;
              Errors[0] = "Invalid selection parameter";
              Errors[1] = "The selection parameter for how many of the top entries to select is invalid. This parameter must be less than 10 for this type of report.  Please reenter this parameter.";
            }
                }
                        }

   // Only the three top-N reports require a count; NumberIn 0 here covers an absent, empty or
   // unparseable NumberToDo.
   if ((NumberIn == 0) &
      (((reportNameToDo.compareTo("BytesbyApplication")==0)|
       (reportNameToDo.compareTo("TopClients(Bytes)")==0)|
       (reportNameToDo.compareTo("SessionsbyApplication")==0)))) {
      Errors[0] = "Invalid selection parameter";
      Errors[1] = "The selection parameter for how many of the top entries to select is invalid or missing. This parameter must be entered for this type of report.  Please reenter this parameter.";
      gotError = true;
                                                                     }

   // The two usage-detail reports are tabular only, so choosing Graph for them is rejected.
   if ((((reportNameToDo.compareTo("ApplicationUsageDetails")==0)|
       (reportNameToDo.compareTo("ClientUsageDetails")==0)))&(ReportType==1)) {
     Errors[0] = "Graph option not available";
     Errors[1] = "The graph option is selected on the selection panel.  The type of report selected does not support a graphical option.  Only tabular reports are available.  Please reenter this parameter.";
     gotError = true;
                                                                              }

   if (reportNameToDo.compareTo("ApplicationUsageDetails")==0) {
   if (applicationToDo.length() == 0) {
     Errors[0] = "Must enter application name";
     Errors[1] = "The application name parameter is invalid or missing. This parameter must be entered for this type of report.  Please reenter this parameter.";
     gotError = true;
                                      }
   else {
     // The application name is upper-cased before it reaches ApplicationUsageDetails, so
     // lower-case entries select the same application.
     applicationToDo = applicationToDo.toUpperCase();
        }
                                                            }

   // The inner if has no braces and binds to this test, so an address is required only for
   // ClientUsageDetails; unlike the application name, it is passed on as typed.
   if (reportNameToDo.compareTo("ClientUsageDetails")==0)
   if (addressToDo.length() == 0) {
     Errors[0] = "Must enter IP address";
     Errors[1] = "The IP address parameter is invalid or missing. This parameter must be entered for this type of report.  Please reenter this parameter.";
     gotError = true;
   }

   // Only an empty name is rejected here; a non-empty name that matches no report below passes,
   // and the page then has the menu and an empty body.
   if (reportNameToDo.length()==0)
     {
     Errors[0] = "Invalid report name";
     Errors[1] = "A report name or type was not selected or was invalid.  A report name parameter must be entered to perform this function.";
     gotError = true;
     }



   // Get the user id and password attributes that match the host name

   HttpSession session = req.getSession (true);

   // The session is created if none exists. The user id lookup runs only when every input check
   // passed; its result replaces gotError, and it can fill Errors itself.
   if (!gotError)
     gotError = CFunctions.gotUserIdNew (hostToDo, PortIn, session, Errors, req);

   if (gotError)
     page = CErrors.formatErrors (Errors[0], Errors[1]);


      if (!gotError)
      {

       // Each report name is tested with its own if; the names are distinct, so at most one branch
       // sets page, HelpFile and title.
       if (reportNameToDo.compareTo("BytesbyApplication")==0) {
              page = BytesByApplication.getTopApplsBytes (hostToDo, hostName, PortIn, startDay, startJulDay, startMonth, startYear, startHour, endHour, NumberIn, ReportType, ReportSpan, session);
              HelpFile = "BytesByApplication.htm";
              title = "Bytes by Application";
       }

       if (reportNameToDo.compareTo("TopClients(Bytes)")==0) {
              page = TopClients.getTopClientsBytes (hostToDo, hostName, PortIn, startDay, startJulDay, startMonth, startYear, startHour, endHour, NumberIn, ReportType, ReportSpan, session, dnsToDo);
              HelpFile = "TopClientsBytes.htm";
              title = "Top Clients (Bytes)";
       }

       if (reportNameToDo.compareTo("SessionsbyApplication")==0) {
              page = SessionsByApplication.getTopApplsSessions (hostToDo, hostName, PortIn, startDay, startJulDay, startMonth, startYear, startHour, endHour, NumberIn, ReportType, ReportSpan, session);
              HelpFile = "SessionsByApplication.htm";
              title = "Sessions by Application";
       }

       if (reportNameToDo.compareTo("ResponseTimeforNetwork")==0) {
              page = ResponseTimeForNetwork.getNetworkRT (hostToDo, hostName, PortIn, startDay, startJulDay, startMonth, startYear, startHour, endHour, NumberIn, ReportType, ReportSpan, session);
              HelpFile = "ResponseForNetwork.htm";
              title = "Response Time for Network";
       }

       if (reportNameToDo.compareTo("ResponseTimeforResource")==0) {
              // The resource report takes Access and company in place of the session, and its help
              // page covers choosing a resource.
              page = ResponseTimeForResource.SelectResource (hostToDo, hostName, PortIn, Access, startDay, startJulDay, startMonth, startYear, startHour, endHour, NumberIn, ReportType, ReportSpan, company);
              HelpFile = "SelectResource.htm";
              title = "Response Time for Resource";
       }

       if (reportNameToDo.compareTo("ApplicationUsageDetails")==0) {
              page = ApplicationUsageDetails.getApplUsageDetails (hostToDo, hostName, PortIn, startDay, startJulDay, startMonth, startYear, startHour, endHour, NumberIn, ReportType, ReportSpan, applicationToDo, dnsToDo);
              HelpFile = "ApplicationUsage.htm";
              title = "Application Usage Details";
       }

       if (reportNameToDo.compareTo("ClientUsageDetails")==0) {
              page = ClientUsageDetails.getClientUsageDetails (hostToDo, hostName, PortIn, startDay, startJulDay, startMonth, startYear, startHour, endHour, NumberIn, ReportType, ReportSpan, addressToDo);
              HelpFile = "ClientUsage.htm";
              title = "Client Usage Details";
       }

       if (reportNameToDo.compareTo("ServiceLevelforResponseTime")==0) {
              // The service-level report is a second step: this form carries the current selection
              // in hidden fields to the ServiceLevelForResponseTime servlet under the company
              // path. String values are HTML-escaped and numbers are written as-is.
              page.append ("<form action=\"" + escapeHtml(res.encodeURL("/" + company + "/servlet/ServiceLevelForResponseTime")) + "\" method=GET>");
              page.append ("<input type=hidden name=Host value=\"" + escapeHtml(hostToDo) + "\">");
              page.append ("<input type=hidden name=HostName value=\"" + escapeHtml(hostName) + "\">");
              page.append ("<input type=hidden name=Company value=\"" + escapeHtml(company) + "\">");
              page.append ("<input type=hidden name=HostPort value=" + PortIn + ">");
              page.append ("<input type=hidden name=Access value=\"" + escapeHtml(Access) + "\">");
              page.append ("<input type=hidden name=StartDay value=" + startDay + ">");
              page.append ("<input type=hidden name=StartJulDay value=" + startJulDay + ">");
              page.append ("<input type=hidden name=StartMonth value=" + startMonth + ">");
              page.append ("<input type=hidden name=StartYear value=" + startYear + ">");
              page.append ("<input type=hidden name=StartHour value=" + startHour + ">");
              // endJulDay, endMonth and endYear are never set from the request, so these three
              // fields are sent as 0.
              page.append ("<input type=hidden name=EndJulDay value=" + endJulDay + ">");
              page.append ("<input type=hidden name=EndMonth value=" + endMonth + ">");
              page.append ("<input type=hidden name=EndYear value=" + endYear + ">");
              page.append ("<input type=hidden name=EndHour value=" + endHour + ">");
              page.append ("<input type=hidden name=ReportType value=" + ReportType + ">");
              page.append ("<input type=hidden name=ReportSpan value=" + ReportSpan + ">");
              page.append ("<font size=2><b>Compare threshold to:</b></font><br>");
              page.append ("<table><tr><td>");
              // Defaults the user sees: compare against Average, use All packet sizes, and a
              // threshold of 250.
              page.append ("<INPUT Type=radio name=CompareTo value=Minimum><font size=2>Minimum response time</td>");
              page.append ("<td><INPUT Type=radio name=CompareTo value=Average checked><font size=2>Average response time</td>");
              page.append ("<td><INPUT Type=radio name=CompareTo value=Maximum><font size=2>Maximum response time</td>");
              page.append ("</tr></table><br>");
              page.append ("<b><font size=2>Select packet sizes to use in comparison:</b></font>");
              page.append ("<table><tr><td><INPUT Type=radio name=PacketSizes value=All checked><font size=2>All packets</td>");
              page.append ("<td><INPUT Type=radio name=PacketSizes value=256><font size=2>256-byte packets</td>");
              page.append ("<td><INPUT Type=radio name=PacketSizes value=512><font size=2>512-byte packets</td>");
              page.append ("<td><INPUT Type=radio name=PacketSizes value=1024><font size=2>1024-byte packets</td>");
              page.append ("<td><INPUT Type=radio name=PacketSizes value=2048><font size=2>2048-byte packets </td>");
              page.append ("</tr></table>");
              page.append ("<br><table><tr><td width=30%><font size=2><b>Response Time Threshold:</b></font></td>");
              page.append ("<td><input type=text size=5 name=\"Threshold\" value=250></td></tr></table>");
              page.append ("<INPUT TYPE=\"submit\" Value=\"Submit\"><br><br>");
              page.append ("</form>");
              // The title is not changed in this branch, so the page keeps "Base History Reports".
              HelpFile = "SetService.htm";
       }

      }

    // Written in this order: head with title, history menu, then the report body or error text.
    out.println ("<HTML><HEAD><TITLE>");
    out.println (title);
    out.println ("</TITLE></HEAD><BODY>");
    StringBuffer menu = new StringBuffer(500);
    // The menu receives the raw HostPort text (null when absent), not the parsed PortIn, along
    // with the chosen help page and title.
    Menu.setupHistory (hostToDo, hostName, portToDo, HelpFile, "SelectBase", "BaseReports", title, true, Access, "History", "3.0.", company, res, menu);
    out.println (menu);
    // The menu buffer is emptied and dropped once printed, because only page is needed from here
    // on.
    menu.setLength(0);
    menu = null;
    out.println (page);
    out.println ("</BODY></HTML>");
    // Closing the writer finishes the response, so nothing can be written after this.
    out.close();
  }

  /**
   * Escapes the five HTML-special characters so the value can sit inside a double-quoted
   * attribute; e.g. a"<b becomes a&quot;&lt;b. String.valueOf turns a null argument into the text
   * "null", so an absent company or host name is printed as that word rather than throwing.
   */
  private static String escapeHtml(String s)
  {
    String v = String.valueOf(s);
    // Sized a little above the input length to leave room for a few entity expansions before the
    // buffer grows.
    StringBuffer b = new StringBuffer(v.length() + 16);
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
