/*
 * Builds an HTML fragment with the total FTP failures on one host over an hour, day or week span,
 * shown as a table or a single-series bar chart, from data fetched from a history server over a
 * socket. The request has the same fixed layout as the top-failing-users request, minus the
 * user-count field. After a header of return code, year, date, time, a count that is not used
 * afterwards and the entry count, the reply carries one sessions/bytes int pair per time slot.
 * Each pair becomes a table row, a value in one comma-joined list and a label in the time legend.
 * A connection error or an empty reply yields the formatted error from Errors instead.
 */
package com.melbedex.history.ftp;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.GFunctions;
import com.melbedex.util.IbmToJava;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.GregorianCalendar;

import javax.servlet.http.HttpSession;

/**
 Returns summarized or tabularized report of FTP failures.
 */

public class TotalFailuresInfo {

  /**
   * ReportSpan 2 labels slots by hour and 3 by day, while 1 only affects the title. ReportType 0
   * returns the table and 1 the chart; any other value leaves the page empty unless an error
   * occurred.
   */
  static public StringBuffer getFTPFailures(String hostToDo,
      String hostName, short PortIn,
      short startDay, short startJulDay,
      int startMonth, short startYear, short startHour, short endHour,
      String clientOrServer, boolean IncludeUserAbort,
      short ReportType, short ReportSpan,
      String ReportName,HttpSession session){

    //Local variables

    String[] FTPCount = new String[1];
    // FTime stores each slot's label at index k-1, and NoEntries is capped at its 250 slots so
    // that this write stays in range.
    String[] FTime = new String[250];
    int NoEntries = 0;
    int startMinutes=0;
    int k, s, NumFTime;
    int printCtr=0;
    String TimeToGraph=" ";
    String title="FTPs Failures ";
    String ReportPage="";
    String Logo;
    String FTPLegend="";
    StringBuffer page = new StringBuffer();
    String[] SeriesNames;
    String[] Errors = new String[2];
    short CommandCode;
    k=0;
    NumFTime=0;
    Socket echoSocket = null;
    InetAddress  iAddr = null;
    OutputStream rawOut = null;
    InputStream rawIn = null;
    BufferedOutputStream buffOut = null;
    DataInputStream   datain = null;
    DataOutputStream   dOut = null;
    boolean gotError = false;
    boolean GotData=false;


    try {

      iAddr = InetAddress.getByName(hostToDo);

      echoSocket = new Socket(iAddr, PortIn);

      rawOut = echoSocket.getOutputStream();
      rawIn = echoSocket.getInputStream();

      //Create Output streams
      buffOut = new BufferedOutputStream(rawOut);
      dOut = new DataOutputStream(buffOut);
      datain = new DataInputStream(rawIn);

      //PCodes

            int PCode1, PCode2, PCode3, PCode4;
      PCode1 = 0xfe;
      PCode2 = 0xfe;
      PCode3 = 0x03;
      PCode4 = 0x11;
      short RC, BackNo, DateIn;

      CommandCode = 0x56;                   // hex CommandCode for Server report
      if (clientOrServer.compareTo("Client")==0) CommandCode = 0x66;  // hex CommandCode for Client report

      String UserID ="12345678";   // Must be 8 characters
      String Password ="12345678"; // Must be 8 characters
      String Reserved ="1234567890123456";  //Must be 16 characters


      // Equals the size of the whole request: 8 leading bytes (four zeros, port, this length) plus
      // 56 payload bytes.
      short DataLength = 64;  // So that NCS knows when it has everything

      // The order of the writes from here to the flush is the wire format, so moving or resizing
      // any field shifts everything after it.
      dOut.write(0);
      dOut.write(0);
      dOut.write(0);
      dOut.write(0);
      dOut.writeShort(PortIn);
      dOut.writeShort(DataLength);
      dOut.write(PCode1);
      dOut.write(PCode2);
      dOut.write(PCode3);
      dOut.write(PCode4);
      dOut.writeShort(CommandCode);
      // writeBytes sends the low byte of each char, so these fixed-length strings set the offsets
      // of every later field.
      dOut.writeBytes(UserID);
      dOut.writeBytes(Password);
      dOut.writeShort(ReportSpan);
      dOut.writeShort(startYear);
      dOut.writeShort(startJulDay);
      short endJulDay = startJulDay;
      // Start 362 in a non-leap year gives 368, which is folded below to day 3, and the year then
      // advances by one.
      if (ReportSpan==3) endJulDay=(short)(startJulDay+6);  //Be sure not to exceed 365 days when running over weeks
      short endYear = startYear;
      // GregorianCalendar.isLeapYear applies the Gregorian rule to these years, giving 366 days or
      // 365.
      int daysInYear = new GregorianCalendar().isLeapYear(startYear) ? 366 : 365;
      if (endJulDay>daysInYear) endJulDay=(short)(endJulDay-daysInYear);
      if (endJulDay<startJulDay) endYear++;
      dOut.writeShort(endYear);
      dOut.writeShort(endJulDay);
      dOut.writeShort(startHour);
      dOut.writeShort(endHour);
      dOut.writeBytes(Reserved);
      short UserAbort = 0x01;
      short DataType = 0x01;

      if (IncludeUserAbort) UserAbort = 0x02;
      dOut.writeShort(UserAbort);

      // Both the bytes and the data-sessions names request DataType 3. Whether bytes or sessions
      // are shown is decided later, when each pair is read.
      if((ReportName.compareTo("Total Failures - Bytes")==0)|
        (ReportName.compareTo("Total Failures - Data Sessions")==0)) DataType = 0x03;

      dOut.writeShort(DataType);

      dOut.flush();

      // Every read goes through this stream; datain is never read from.
      DataInputStream input = new DataInputStream(echoSocket.getInputStream());

      int yearIn;
      // A nonzero RC leaves NoEntries at 0, which selects the no-history error.
      RC = input.readShort();   // 2 bytes
      yearIn  = input.readShort();  // 2 bytes
      if (RC==0) {
        DateIn = input.readShort();
        int TimeIn = input.readInt();
        short BackNoIn = input.readShort();
        BackNo = BackNoIn;
        short NoEntriesIn = input.readShort();
        NoEntries = NoEntriesIn;
        // Caps the reads at FTime's 250 slots; any further slots from the server are left unread.
        if (NoEntries > FTime.length) NoEntries = FTime.length;
      }

      s=0;
      boolean useEntry=true;

      if (NoEntries==0) {    //No history data
         CErrors.noHistoryData(Errors,"FTP");
      }
      if (NoEntries > 0) {  //got some data
        GotData = true;
        float TotInBytes;
        double dblBytes;
        if (ReportType == 0 ) {
          ReportPage = ReportPage+"<br><center><table border=2>";  // Build header for tabular report
          ReportPage = ReportPage+"<th><font size=2>Time</th>";
          if (ReportName.compareTo("Total Failures - All Sessions") == 0) {
            ReportPage = ReportPage+"<th><font size=2>All Sessions</th>";
          }
          if (ReportName.compareTo("Total Failures - Data Sessions") == 0) {
            ReportPage = ReportPage+"<th><font size=2>Data Sessions</th>";
          }
          if (ReportName.compareTo("Total Failures - Bytes") == 0) {
            ReportPage = ReportPage+"<th><font size=2>Bytes</th>";
          }
        }
        k=0;
        printCtr=0;
        // Each slot is one int of sessions followed by one int of bytes, and both are read in that
        // order whatever the report name.
        while (NoEntries>0) {
          useEntry = true;
          //Stats Report
          int InSessions = input.readInt();
          int InBytes = input.readInt();
          TotInBytes = IbmToJava.convertHex(InBytes);
          dblBytes = TotInBytes;


          int GraphHour;
          DecimalFormat commaFormat = new DecimalFormat("###,###,###,##0");  //Output bytes as no decimals
          String TimeToPrint=" ";
          if (ReportSpan==3) {
            
            String[] Dates=null;
            Dates = new String[3];
            // The day label is the start Julian day plus k, with day, month and year returned
            // through Dates.
            CFunctions.getReverseJulian(startJulDay + k, startYear, Dates);
            String DayOut = Dates[0];
            String MonthOut = Dates[1];
            String YearOut = Dates[2];
            TimeToGraph = MonthOut + "/" + DayOut + "/" + YearOut;
            TimeToPrint = TimeToGraph;
          }
          if (ReportSpan==2)  {
            GraphHour = startHour + k;
            // Hours wrap once past midnight: startHour 23 with k 2 gives 25, which is shown as
            // hour 1.
            if (GraphHour > 23) GraphHour = GraphHour-24;
            TimeToGraph = Integer.toString(GraphHour);
            TimeToPrint = "Hour "+TimeToGraph;
          }
          k++;
          DecimalFormat NoCommas = new DecimalFormat("###########0");
          if (useEntry) {
            printCtr++;
            // FTPCount[0] collects every slot's value into one comma list, for example "3,0,5",
            // which becomes the chart's only series.
            if (printCtr==1) {
              if (ReportName.compareTo("Total Failures - Bytes")==0) {
                FTPCount[0] = NoCommas.format(dblBytes);
              } else {
                FTPCount[0] = Integer.toString(InSessions);
              }
            } else {
              if (ReportName.compareTo("Total Failures - Bytes")==0) {
                FTPCount[0] = FTPCount[0]+","+NoCommas.format(dblBytes);
              } else {
                FTPCount[0] = FTPCount[0]+","+Integer.toString(InSessions);
              }
            }
            // The legend labels line up with the FTPCount values because both are appended in the
            // same step for every slot.
            if (printCtr==1) {
              FTPLegend = TimeToGraph;
            } else {
              FTPLegend=FTPLegend+","+TimeToGraph;
            }
            FTime[k-1] = TimeToGraph;
            if (ReportType==0) {
              ReportPage=ReportPage+"<tr><td align=right><font size=2>"+TimeToPrint;
              if (ReportName.compareTo("Total Failures - Bytes")==0) {
                ReportPage=ReportPage+"</td><td align=right><font size=2>"+commaFormat.format(dblBytes)+"</td></tr>";
              }
              else {
                ReportPage=ReportPage+"<td align=right><font size=2>"+InSessions+"</td></tr>";
              }
            }                    // end FTP (tab report)
          }

          NoEntries--;
          ReportPage=ReportPage+"</tr>";
        }
      }
      ReportPage=ReportPage+"</table>";
      //Close the socket
      input.close();
      echoSocket.close();
    } catch (UnknownHostException e) {
      CErrors.unknownHostError(Errors, hostToDo, PortIn);
      gotError = true;
    } catch (IOException e) {
      CErrors.IOError(Errors, hostToDo, PortIn);
      gotError = true;
      // The socket is closed here only after an IOException; an unknown host is raised by
      // getByName before any socket exists.
      if (echoSocket != null) try { echoSocket.close(); } catch (IOException e2) { }
    }  // end try catch

    title = title + " for " + hostName + " " + hostToDo + " ";
    if (ReportSpan==3) {
      // TimeToGraph still holds the last slot's date, so with data the week title ends on the
      // span's last day.
      title = title +Integer.toString(startMonth)+'/'+Integer.toString(startDay)+'/'+Integer.toString(startYear)+" - "+TimeToGraph;
    }
    if (ReportSpan==2) {
      String endString = CFunctions.formatEndHour(startHour,startJulDay, startYear);
      title = title +Integer.toString(startMonth)+'/'+Integer.toString(startDay)+'/'+Integer.toString(startYear)+" Hour "+Integer.toString(startHour)+
        " to "+endString;
    }
    if (ReportSpan==1) {
      title = title +Integer.toString(startMonth)+'/'+Integer.toString(startDay)+'/'+Integer.toString(startYear)+" - Hour "+Integer.toString(startHour);
    }

    if (GotData && ReportType==0) {
      page.append(ReportPage);
    }
    if (GotData && ReportType == 1) {  // stuff for graph

      String YLabel = "Sessions";

      if(ReportName.compareTo("Total Failures - Bytes")==0) YLabel = "Bytes";

      Logo = GFunctions.getLogo("3.1.TotalFailures", "Total Failures / "+YLabel,session);

      page.append(Logo);
      String DefaultHeight= "300";
      String DefaultWidth = "700";
      String DefaultType ="Bar";
      String DefaultBarFormat = "No";
      // The single series is named after the Y label, so the chart plots FTPCount[0] against the
      // FTPLegend slots.
      SeriesNames = new String[1];
      SeriesNames[0] = YLabel;

     StringBuffer Page1;
      Page1 =  GFunctions.getMultSeriesFlip("3.1.TotalFailures", 1, FTPLegend, title, YLabel, SeriesNames, FTPCount, session,DefaultType,
          DefaultHeight, DefaultWidth,DefaultBarFormat, 1 ); // pass the data  and titles
      page.append("<center>"+Page1+"</center>"); // display the chart

    }
    // Either no data or a caught error replaces whatever page was built with the error report from
    // Errors.
    if (!GotData | gotError) {
      page=CErrors.formatErrors(Errors[0], Errors[1]);
    }
    return page;

  }
}
