/*
 * Takes a request for log entries, checks its parameters, sends one fixed-layout binary command
 * over a TCP socket to the host and port the request names, and renders each returned entry as an
 * HTML table row. doGet hands every request to doPost, which keeps all state in local variables.
 * Parameter checks, a later user check through CFunctions.gotUserIdNew, and socket failures all
 * set gotError and message text instead of throwing, and the socket is opened only while gotError
 * is still false. Rows and any error block build up in one StringBuffer, which is written after
 * the menu from Menu.setupSession. escapeHtml encodes the request's host name wherever it appears
 * in socket error messages.
 */
package com.melbedex.servlets.session;

import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.Menu;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Implementing SingleThreadModel asks the servlet container to run at most one request at a time
 * through an instance; doPost keeps nothing in fields in any case.
 */
public class DoApiLog extends HttpServlet implements SingleThreadModel { 

/**
 * Runs five stages in order: the parameter loop, the cross-field date checks, the user check, the
 * socket exchange, then the HTML output. A failed stage leaves gotError set, so later stages are
 * skipped but the page is still written with the menu and an error block.
 */
public void doPost(HttpServletRequest req, HttpServletResponse res) 
      throws ServletException, IOException { 

  String title = "API SMF Log";
  String company = null;
  /* first get all the parameters
     and any values passed with the menu request  */
  String hostToDo = null;
  String hostName = null;
  String portToDo = null;
  // Used when the request has no HostPort parameter. A value outside the short range, such as
  // "40000", makes parseShort throw, so PortIn keeps 5050 and the request is marked as an error.
  short PortIn = 5050;
  // Passed unchanged to Menu.setupSession when the menu is built.
  String Access = "0";
  String startDateToDo = "";
  int startDay = 0;
  int startMonth = 0;
  int startYear = 0;
  // Sent on the wire next to startYear, and reused when returned day numbers are mapped back to a
  // calendar year.
  int startJulDay = 0;
  String startTimeToDo = "";
  int startHour = 0;
  int startMinutes = 0;
  int startSeconds = 0;
  String endDateToDo = "";
  int endDay = 0;
  int endMonth = 0;
  int endYear = 0;
  int endJulDay = 0;
  String endTimeToDo = "";
  int endHour = 0;
  int endMinutes = 0;
  int endSeconds = 0;
  int A1 = 0;
  int A2 = 0;
  int A3 = 0;
  int A4 = 0;
  // Only the first eight characters are sent, so the ninth blank never reaches the socket.
  String JobName = "         ";
  // Stays 0 and is sent as two zero bytes when no ForeignPort value is given.
  short foreignPortIn = 0;
  int k = 0;
  // Set once at least one entry has been read; it decides whether the table header row is printed.
  boolean gotData = false;
  int NumBytes;
  int NoEntries;

  boolean gotError = false;
  // Set by any non-empty date or time field, which turns on the all-or-nothing check after the
  // loop.
  boolean gotADate = false;

  String errHeader = "";
  String errText = "";

  // Index 0 holds a header and index 1 holds text; the cross-field checks fill it, and the user
  // check receives it, and it is shown only when errHeader is still empty at the end.
  String[] Errors;
  Errors = new String[2];

  // Parameter names arrive in no fixed order, so each branch stores only its own field; a later
  // failing field overwrites errHeader and errText, so the page shows the last error found.
  Enumeration values = req.getParameterNames();

  while (values.hasMoreElements()) {
    String name = (String) values.nextElement();
    if (name.compareTo("HostName") == 0) {
      // When a parameter is repeated, only its first value is used, here and in every branch
      // below.
      hostName = req.getParameterValues(name)[0];
    }
    else if (name.compareTo("Company") == 0) {
      company = req.getParameterValues(name)[0];
    }
    else if (name.compareTo("Access") == 0) {
      Access = req.getParameterValues(name)[0];
    }
    else if (name.compareTo("Host") == 0) {
      hostToDo = req.getParameterValues(name)[0];
    }
    else if (name.compareTo("HostPort") == 0) {
      portToDo = req.getParameterValues(name)[0];
      try {
        PortIn = Short.parseShort(portToDo);
      }
      catch (NumberFormatException e) {
        errHeader = "Invalid host port number";
        errText = "A system logic error has occurred.  "
                  + "The port number passed is invalid. "
                  + "Please report this to the appropriate support "
                  + "personnel for this product.";
        gotError = true;
      }
    }
    else if (name.compareTo("StartDate") == 0) {
      startDateToDo = req.getParameterValues(name)[0];
      if (startDateToDo.length() > 0) {
        startDay = CFunctions.getDay(startDateToDo);
        startMonth = CFunctions.getMonth(startDateToDo);
        startYear = CFunctions.getYear(startDateToDo);
        // The day number is computed before the parts are checked; if a part is 0, gotError stops
        // it from ever being sent.
        startJulDay = CFunctions.getJulian(startDay, startMonth, startYear);
        gotADate = true;
        if (startDay == 0 |
            startMonth == 0 |
            startYear == 0) {
          errHeader = "Invalid start date entry";
          errText = "The start date parameter has not  been properly entered.  "
                    + "The date must be valid and in the format 'mm/dd/yyyy'." 
                    + "  The slashes must be entered.";
          gotError = true;
        }
      }
    }
    else if (name.compareTo("StartTime") == 0) {
      startTimeToDo = req.getParameterValues(name)[0];
      if (startTimeToDo.length() > 0) {
        // The code treats 99 from any of these helpers as an unparsable time part.
        startHour = CFunctions.getMyHour(startTimeToDo);
        startMinutes = CFunctions.getMinutes(startTimeToDo);
        startSeconds = CFunctions.getSeconds(startTimeToDo);
        gotADate = true;
        if (startHour == 99 |
            startMinutes == 99 |
            startSeconds == 99) {
          errHeader = "Invalid start time entry";
          errText = "The start time parameter has not  been properly entered.  "
                    + "The time must be valid and in the format 'hh:mm:ss'."
                    + "  The colons must be entered.";
          gotError = true;
        }
      }
    }
    else if (name.compareTo("EndDate") == 0) {
      endDateToDo = req.getParameterValues(name)[0];
      if (endDateToDo.length() > 0) {
        endDay = CFunctions.getDay(endDateToDo);
        endMonth = CFunctions.getMonth(endDateToDo);
        endYear = CFunctions.getYear(endDateToDo);
        endJulDay = CFunctions.getJulian(endDay, endMonth, endYear);
        gotADate = true;
        if (endDay == 0 |
            endMonth == 0 |
            endYear == 0) {
          errHeader = "Invalid end date entry";
          errText = "The end date parameter has not  been properly entered.  "
                    + "The date must be valid and in the format 'mm/dd/yyyy'." 
                    + "  The slashes must be entered.";
          gotError = true;
        }
      }
    }
    else if (name.compareTo("EndTime") == 0) {
      endTimeToDo = req.getParameterValues(name)[0];
      if (endTimeToDo.length() > 0) {
        endHour = CFunctions.getMyHour(endTimeToDo);
        endMinutes = CFunctions.getMinutes(endTimeToDo);
        endSeconds = CFunctions.getSeconds(endTimeToDo);
        gotADate = true;
        if (endHour == 99 |
            endMinutes == 99 |
            endSeconds == 99) {
          errHeader = "Invalid end time entry";
          errText = "The end time parameter has not  been properly entered.  "
                    + "The time must be valid and in the format 'hh:mm:ss'."
                    + "  The colons must be entered.";
          gotError = true;
        }
      }
    }
    else if (name.compareTo("Address") == 0) {
      String addressToDo = req.getParameterValues(name)[0];
      if (addressToDo.length() > 0) {
        // Each of the four parts is later sent through write(int), which sends only the low eight
        // bits of the value.
        A1 = CFunctions.parseAddressField1(addressToDo);
        A2 = CFunctions.parseAddressField2(addressToDo);
        A3 = CFunctions.parseAddressField3(addressToDo);
        A4 = CFunctions.parseAddressField4(addressToDo);
      }
    }
    else if (name.compareTo("JobName") == 0) {
      JobName = req.getParameterValues(name)[0];
      // An empty entry becomes blanks before it is upper-cased; the send loop pads it to eight
      // characters anyway.
      if (JobName.length() == 0) {
        JobName = "        ";
      }
      JobName = JobName.toUpperCase();
    }
    else if (name.compareTo("ForeignPort") == 0) {
      String foreignPortToDo = req.getParameterValues(name)[0];
      if (foreignPortToDo.length() > 0) {
        try {
          // The value is parsed as an int and only its low 16 bits are kept, so "65535" becomes
          // -1, which writeShort later sends as the same two bytes FF FF.
          foreignPortIn = (short) Integer.parseInt(foreignPortToDo);
        }
        catch (NumberFormatException e) {
          errHeader = "Invalid foreign port";
          errText = "The foreign port parameter has not  been properly entered."
                    + "  The port is a numeric value.  Please check the entry.";
          gotError = true;
        }
      }
    }
    else if (name.compareTo("MinBytes") == 0) {
      String minBytesToDo = req.getParameterValues(name)[0];
      if (minBytesToDo.length() > 0) {
        try {
          long minBytesIn = Long.parseLong(minBytesToDo);
        }
        catch (NumberFormatException e) {
        }
      }
    }
  }
  // if there was a date entered, then all of the date parameters must
  // be present, otherwise the total date range has not been entered.
  if (gotADate & (!gotError)) {
    if (endDateToDo.length() == 0 |
        startDateToDo.length() == 0 |
        startTimeToDo.length() == 0 |
        endTimeToDo.length() == 0) {
      Errors[0] = "Invalid date / time entry";
      Errors[1] = "The date / time parameters have not "
                + " been properly entered.  If any date or time parameter"
                + " is entered, then all must be entered.";
      gotError = true;
    }
    else {
      // check to ensure the ending date is not less than the starting date.
      if (endYear < startYear) {
        Errors[0] = "Invalid end date entry";
        Errors[1] = "The ending year entered is smaller than the starting year.";
        gotError = true;
      }
      else if (endYear == startYear) {
        if (endMonth < startMonth) {
          Errors[0] = "Invalid end date entry";
          Errors[1] = "The ending month entered is smaller than the starting month.";
          gotError = true;
        }
        else if (endMonth == startMonth) {
          if (endDay < startDay) {
            Errors[0] = "Invalid end date entry";
            Errors[1] = "The ending day entered is smaller than the starting day.";
            gotError = true;
          }
          else if (endDay == startDay) {
            if (endHour < startHour) {
              Errors[0] = "Invalid end time entry";
              Errors[1] = "The ending hour entered is smaller than the starting hour.";
              gotError = true;
            }
            else if (endHour == startHour) {
              if (endMinutes < startMinutes) {
                Errors[0] = "Invalid end time entry";
                Errors[1] = "The ending minute entered is smaller than the starting minute.";
                gotError = true;
              }
              else if (endMinutes == startMinutes) {
                if (endSeconds < startSeconds) {
                  Errors[0] = "Invalid end time entry";
                  Errors[1] = "The ending second entered is smaller than the starting second.";
                  gotError = true;
                }
              }
            }
          }
        }
      }
    }
  }

  res.setContentType("text/html");
  PrintWriter out = res.getWriter();
  StringBuffer page = new StringBuffer();

  Socket echoSocket = null;
  InetAddress iAddr = null;
  InputStream datain = null;
  // Creates a session if the request has none, because the user check below needs one.
  HttpSession session = req.getSession(true);

  if (!gotError) {
    // Its boolean result replaces gotError. Errors is handed over, and it supplies the message at
    // the end whenever errHeader is still empty.
    gotError = CFunctions.gotUserIdNew(hostToDo, PortIn, session, Errors, req);
  }

  if (!gotError) {
    try {
      // An unresolvable name throws UnknownHostException, and a refused connection throws an
      // IOException; both are caught below.
      iAddr = InetAddress.getByName(hostToDo);
      echoSocket = new Socket(iAddr, PortIn);
      OutputStream rawOut = echoSocket.getOutputStream();
      InputStream rawIn = echoSocket.getInputStream();
      BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
      DataOutputStream dOut;
      dOut = new DataOutputStream(buffOut);
      BufferedInputStream buffIn = new BufferedInputStream(rawIn);
      DataInputStream input = new DataInputStream(buffIn);

      int Host1 = 0;
      int Host2 = 0;
      int Host3 = 0;
      int Host4 = 0;
      int PCode1 = 254;
      int PCode2 = 254;
      int PCode3 = 3;
      int PCode4 = 17;
      short CommandCode = 73;
      String UserID = "12345678";
      String Password = "12345678";
      String Reserved = "1234567890123456";

      // Equals the total number of bytes the writes below produce, header included: 8 for host,
      // port and length, 24 from PCode1 through the two zero bytes after Password, and 54 for the
      // selection fields, the job name and the trailing zeros.
      short DataLength = 86;
      dOut.write(Host1);
      dOut.write(Host2);
      dOut.write(Host3);
      dOut.write(Host4);
      dOut.writeShort(PortIn);
      dOut.writeShort(DataLength);
      dOut.write(PCode1);
      dOut.write(PCode2);
      dOut.write(PCode3);
      dOut.write(PCode4);
      dOut.writeShort(CommandCode);
      // writeBytes sends one byte per character, so each of these fixed strings takes exactly
      // eight bytes in the record.
      dOut.writeBytes(UserID);
      dOut.writeBytes(Password);
      dOut.write(0);
      dOut.write(0);
      // The field order is fixed and interleaved: years and day numbers first, then hours, the
      // 16-byte reserved block, then minutes and seconds. Reordering these writes shifts every
      // later field.
      dOut.writeShort(startYear);
      dOut.writeShort(startJulDay);
      dOut.writeShort(endYear);
      dOut.writeShort(endJulDay);
      dOut.writeShort(startHour);
      dOut.writeShort(endHour);
      dOut.writeBytes(Reserved);
      dOut.writeShort(startMinutes);
      dOut.writeShort(endMinutes);
      dOut.writeShort(startSeconds);
      dOut.writeShort(endSeconds);
      dOut.write(A1);
      dOut.write(A2);
      dOut.write(A3);
      dOut.write(A4);
      dOut.writeShort(foreignPortIn);
      int CmdOut = 0;
      int len = JobName.length();
      // Sends exactly eight converted characters: a longer name is cut off and a shorter one is
      // padded, so "ABC" goes out as A, B, C followed by five converted blanks.
      for (int t = 0; t < 8; t++) {
        if (t < len) {
          CmdOut = Decode.createEBCDIC(JobName.substring(t, t + 1));
        }
        else {
          CmdOut = Decode.createEBCDIC(" ");
        }
        dOut.write(CmdOut);
      }
      dOut.write(0);
      dOut.write(0);
      dOut.write(0);
      dOut.write(0);
      // Both streams are buffered, so without this flush the command could stay in memory while
      // the loop below waits for a reply.
      dOut.flush();

      /* wait a few seconds for the data to be read */
      NumBytes = input.available();
      // available() is checked every 20 ms; after 1500 empty checks the error is set and NumBytes
      // is forced to 1 only to end the loop.
      int cntSleep = 0;
      while (NumBytes == 0) {
        try {
          Thread.sleep(20L);
        }
        catch (InterruptedException insomnia) {
        }
        NumBytes = input.available();
        if (++cntSleep > 1500) {  // 30 seconds goes by
          errHeader = "Error retrieving data";
          errText = "An error has occurred retrieving data  "
                    + "for this command.  There may be too many entries"
                    + " to download.  "
                    + " Please refine the search criteria.  If you"
                    + " continue to get this error, "
                    + "please report this to the appropriate support"
                    + " personnel for this product.";
          gotError = true;
          NumBytes = 1;
        }
      }
      // After a timeout this read of available() normally returns 0 again, so the reply parsing
      // below is skipped and only the error is shown.
      NumBytes = input.available();

      NoEntries = 0;
      if (NumBytes > 0) {
        short InType;
        // The reply begins with three shorts that are read and overwritten, then an int and a
        // signed entry count; a count of zero or less skips the row loop.
        InType = input.readShort();
        InType = input.readShort();
        InType = input.readShort();
        NumBytes = input.readInt();
        NoEntries = input.readShort();
        if (NoEntries == 0) {
          errHeader = "No data found";
          errText = "No data was found for the selection criteria  specified."
                    + "  You may want to change the selections and resubmit "
                    + "the command.";
          gotError = true;
        }
      }
      k = 0;
      DecimalFormat byteFormat = new DecimalFormat("###,###,###,##0");
      // Each entry is 37 bytes: a 2-byte day number, 4 time bytes, 4 address bytes, a 2-byte port,
      // a type byte, 8 job name bytes, 8 job ID bytes and two 4-byte counts. The readX calls block
      // until their bytes arrive.
      while (NoEntries > 0) {
        gotData = true;
        int ByteIn;
        int Day = input.readShort();
        // With no start date given, today's date fills in the reference. Calendar.MONTH counts
        // from 0, hence the increment. This runs only for the first entry, because startDay is no
        // longer 0 afterwards.
        if (startDay == 0) {
          GregorianCalendar today = new GregorianCalendar();
          startDay = today.get(Calendar.DAY_OF_MONTH);
          startMonth = today.get(Calendar.MONTH);
          startMonth++;
          startYear = today.get(Calendar.YEAR);
          startJulDay = CFunctions.getJulian(startDay, startMonth, startYear);
        }
        // A day number later than the reference day belongs to the year before; with a reference
        // day of 10 and an entry day of 360, YearOut is the reference year minus one.
        int YearOut = endYear > 0 ? endYear : startYear;
        if (Day > (endYear > 0 ? endJulDay : startJulDay)) {
          YearOut--;
        }

        String[] Dates = null;
        Dates = new String[3];
        // Only Dates[0] (day) and Dates[1] (month) are read after this call fills the array.
        CFunctions.getReverseJulian(Day, YearOut, Dates);
        String DayOut = Dates[0];
        String MonthOut = Dates[1];

        int Hour = input.readUnsignedByte();
        int Minute = input.readUnsignedByte();
        int Second = input.readUnsignedByte();
        // The fourth time byte is shown after a dot. Minute, second and this byte are zero-padded
        // to two digits, so 5 shows as "05", while the hour is shown unpadded.
        int TT = input.readUnsignedByte();
        String MinFill = "";
        if (Minute < 10) {
          MinFill = "0";
        }
        String SecFill = "";
        if (Second < 10) {
          SecFill = "0";
        }
        String TTFill = "";
        if (TT < 10) {
          TTFill = "0";
        }

        int AIn1 = input.readUnsignedByte();
        int AIn2 = input.readUnsignedByte();
        int AIn3 = input.readUnsignedByte();
        int AIn4 = input.readUnsignedByte();
        int FPort = input.readUnsignedShort();
        int RecType = input.readUnsignedByte();
        String RType = Decode.BackEBCDIC(RecType);
        // Any type byte that does not convert to "I" is shown as Term.
        if (RType.compareTo("I") == 0) {
          RType = "Init";
        }
        else {
          RType = "Term";
        }

        int byteIn;
        // Starts with a blank, so the displayed name is that blank plus eight converted
        // characters; JobID below is built the same way.
        String JobNameIn = " ";
        for (int charIndex = 0; charIndex < 8; charIndex++) {
          byteIn = input.readUnsignedByte();
          JobNameIn = JobNameIn + Decode.BackEBCDIC(byteIn);
        }
        String JobID = " ";
        for (int charIndex = 0; charIndex < 8; charIndex++) {
          byteIn = input.readUnsignedByte();
          JobID = JobID + Decode.BackEBCDIC(byteIn);
        }
        ByteIn = input.readInt();
        // The counts are read as signed ints, and the pattern groups digits, so 1234567 shows as
        // "1,234,567".
        String ByteInPrt = byteFormat.format(ByteIn);
        int ByteOut = input.readInt();
        String ByteOutPrt = byteFormat.format(ByteOut);
        NoEntries--;
        k++;
        // Stops after 6000 rows by forcing the count negative; any bytes left unread are dropped
        // when the socket closes.
        if (k == 6000) {
          NoEntries = -1;
          System.err.println("API k > 6000");
        }
        // The cells go in the same order as the header columns printed near the end of doPost.
        page.append("<tr><td>");
        page.append("<font size=2>" + k + "</td>");
        page.append("<td align=right><font size=2>"
                    + MonthOut + "/" + DayOut + "/" + YearOut);
        page.append("</td><td align=right><font size=2>"
                    + Hour + ":" + MinFill + Minute + ":"
                    + SecFill + Second + "."
                    + TTFill + TT + "</td>");
        page.append("<td align=left><font size=2>"
                    + RType + "</td>");
        page.append("<td align=right><font size=2>"
                    + AIn1 + "." + AIn2 + "." + AIn3 + "." + AIn4 + "</td>");
        page.append("<td align=right><font size=2>"
                    + FPort + "</td>");
        page.append("<td align=left><font size=2>"
                    + JobNameIn + "</td>");
        page.append("<td align=left><font size=2>"
                    + JobID + "</td>");
        page.append("<td align=right><font size=2>"
                    + ByteInPrt + "</td>");
        page.append("<td align=right><font size=2>"
                    + ByteOutPrt + "</td>");
        page.append("</tr>");
      }
      page.append("</table></center>");

      input.close();
      echoSocket.close();
    }
    catch (UnknownHostException e) {
      errHeader = "Unknown Host";
      errText = "An error was encountered accessing the host monitor at address:"
                + " " + escapeHtml(hostToDo) + " port: " + PortIn + "."
                + "  The host monitor, MVS host, or TCP/IP may not "
                + "be active.";
      gotError = true;
    }
    catch (IOException e) {
      errHeader = "I/O error accessing host monitor";
      errText = "An I/O error was encountered accessing the host monitor"
                + " at address: " + escapeHtml(hostToDo) + " port: " + PortIn + "."
                + "  The host monitor, MVS host, TCP/IP, or TCP/IP "
                + "network may be experiencing problems.";
      gotError = true;
    }
    finally {
      // Runs on success and on both caught exceptions, so the socket is closed on every path;
      // closing an already closed Socket has no effect.
      if (echoSocket != null) {
        try {
          echoSocket.close();
        }
        catch (IOException e) {
        }
      }
    }

  }
  if (gotError) {
    // errHeader takes priority; Errors is used only when the sole failure came from the
    // cross-field checks or the user check.
    if (errHeader.length() == 0) {
      errHeader = Errors[0];
      errText = Errors[1];
    }
    page.append("<br><center><table><tr>");
    page.append("<td width=25><img src=\"/images/error.gif\" border=\"0\">");
    page.append("</td><td>");
    page.append("<H2>" + errHeader + "</H2></td></tr></table>");
    page.append("<table><tr><td width=300>");
    page.append("<b>" + errText + "</b>");
    page.append("</td></tr></table><br><br>");
  }

  out.println("<HTML><HEAD><TITLE>");
  out.println(title);
  out.println("</TITLE></HEAD><BODY>");
  StringBuffer menu = new StringBuffer(500);
  // The menu is built into its own buffer and printed before the results, so it appears on both
  // success and error pages.
  Menu.setupSession(hostToDo, hostName, portToDo, 
                    "APIFields.htm", "ApiSmf",
                    "APISMFLog", title, Access, company,
                    res, menu);
  out.println(menu);
  menu.setLength(0);
  menu = null;
  // The header row is printed only when at least one entry was read, so an error-only page has no
  // column titles.
  if (gotData) {
    out.println("<center><table border=2>");
    out.println("<th><font size=2>Count</th>");
    out.println("<th><font size=2>Date (mm/dd/yyyy)</th><th><font size=2>Time</th>");
    out.println("<th><font size=2>Rec Type</th>");
    out.println("<th><font size=2>Address</th><th><font size=2>Foreign Port</th>");
    out.println("<th><font size=2>JobName</th><th><font size=2>Job ID</th><th><font size=2>Bytes In</th>");
    out.println("<th><font size=2>Bytes Out</th>");
  }
  // Holds the rows, the closing table tags and any error block, in that order.
  out.println(page);
  out.println("</BODY></HTML>");
  out.close();
}

// escapes request text before it is written into the HTML page
private static String escapeHtml(String text) {
  // A null input gives the four letters "null", so the message still reads sensibly when no Host
  // parameter was sent.
  if (text == null) {
    return "null";
  }
  StringBuffer escaped = new StringBuffer(text.length());
  for (int i = 0; i < text.length(); i++) {
    char c = text.charAt(i);
    // Only these five characters are replaced; "a<b" becomes "a&lt;b" and every other character is
    // copied as it is.
    switch (c) {
      case '<': escaped.append("&lt;"); break;
      case '>': escaped.append("&gt;"); break;
      case '&': escaped.append("&amp;"); break;
      case '"': escaped.append("&quot;"); break;
      case '\'': escaped.append("&#39;"); break;
      default: escaped.append(c);
    }
  }
  return escaped.toString();
}


public void doGet(HttpServletRequest req, HttpServletResponse res) 
      throws ServletException, IOException { 
  // GET requests take the same path, with their parameters taken from the query string.
  doPost(req, res);  
  }
}
