/*
 * Fetches Telnet history for one named application from a collector reached over a TCP socket, and
 * renders it as an HTML table or a bar chart. getTelnetForApplication writes one fixed-layout
 * binary request and reads a reply header that gives an entry count. It then reads that many
 * per-interval records, building table rows, a comma-separated value series and a matching
 * comma-separated label list in the same pass. After the socket closes it builds a title from the
 * date arguments and returns either the table or the chart markup. A connect or read failure, or
 * an empty result, replaces the page with formatted error text.
 */
package com.melbedex.history.telnet;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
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

import javax.servlet.http.HttpSession;

public class SelectedTelnetApplication
{
  /**
   * ReportSpan sets both the range sent to the server and how entries are labelled: 3 labels them
   * as consecutive dates and 2 as consecutive hours. ReportType 0 gives a table and 1 a chart, and
   * DataType 2 charts bytes instead of sessions. Only the exact strings "Client" and "Server"
   * trigger their cases; any other value sends the server command but reads no bytes field.
   */
  public static StringBuffer getTelnetForApplication(String hostToDo, String hostName, short PortIn, short startDay, short startJulDay, int startMonth, short startYear, short startHour, short endHour, String ApplicationToGet, String clientOrServer, short ReportType, short ReportSpan, String ReportName, int DataType, HttpSession session)
  {
    // Holds a single series: entry 0 collects every value joined by commas, the form
    // getMultSeriesFlip is given.
    String[] TelnetCount = new String[1];
    String[] FTime = new String[250];
    int NoEntries = 0;
    int startMinutes = 0;
    int printCtr = 0;
    String TimeToGraph = " ";
    String title = "Telnet Activity";
    String ReportPage = "";
    String TelnetLegend = new String();
    StringBuffer page = new StringBuffer();
    // Passed to the CErrors helpers on each failure path; its two entries go to formatErrors at
    // the end.
    String[] Errors = new String[2];
    int k = 0;
    int NumFTime = 0;
    Socket echoSocket = null;
    InetAddress iAddr = null;
    InputStream datain = null;
    boolean gotError = false;
    boolean GotData = false;

    try {
      iAddr = InetAddress.getByName(hostToDo);
      echoSocket = new Socket(iAddr, PortIn);

      OutputStream rawOut = echoSocket.getOutputStream();
      InputStream rawIn = echoSocket.getInputStream();
      BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
      DataOutputStream dOut = new DataOutputStream(buffOut);
      DataInputStream in = new DataInputStream(rawIn);

      int PCode1 = 254;
      int PCode2 = 254;
      int PCode3 = 3;
      int PCode4 = 17;
      short CommandCode = 116;
      if (clientOrServer.compareTo("Client") == 0) CommandCode = 132;
      // If Client, then its hexadecimal 84 or decimal 132
      String UserID = "12345678";
      String Password = "12345678";
      String Reserved = "1234567890123456";
      // Equals the whole request size including the four leading zeros: 4 + 2 port + 2 length + 4
      // code bytes + 2 command + 54 body bytes (8 user, 8 password, seven shorts, 16 reserved, 8
      // application) = 68.
      short DataLength = 68;

      // DataOutputStream writes shorts big-endian, and write keeps only the low byte of its int.
      // The header is therefore four zero bytes, the port, the length, four code bytes and the
      // command.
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

      // writeBytes emits only the low byte of each char, so each of these fields is exactly 8
      // bytes.
      dOut.writeBytes(UserID);
      dOut.writeBytes(Password);
      dOut.writeShort(ReportSpan);
      dOut.writeShort(startYear);
      dOut.writeShort(startJulDay);
      //Inclusive algorithm
      short endJulDay = startJulDay;
      // Span 3 asks for seven days, with the start day included.
      if (ReportSpan == 3) endJulDay = (short)(startJulDay + 6);
      // Gregorian leap rule. For example, startJulDay 362 in 2023 gives 368, which exceeds 365, so
      // endJulDay becomes 3; then 3 < 362 moves endYear to 2024.
      short daysInYear = (short)((((startYear % 4) == 0 && (startYear % 100) != 0) || (startYear % 400) == 0) ? 366 : 365);
      if (endJulDay > daysInYear) endJulDay = (short)(endJulDay - daysInYear);
      short endYear = startYear;
      if (endJulDay < startJulDay) endYear = (short)(startYear + 1);
      dOut.writeShort(endYear);
      dOut.writeShort(endJulDay);
      dOut.writeShort(startHour);
      dOut.writeShort(endHour);
      dOut.writeBytes(Reserved);
      int CmdOut = 0;
      // The application name always goes out as 8 bytes. Longer names are cut after 8 characters
      // and shorter ones are padded with blanks, each character passed through
      // Decode.createEBCDIC.
      for (int t = 0; t < 8; t++) {
         if (ApplicationToGet.length() > t) {
            CmdOut = Decode.createEBCDIC(ApplicationToGet.substring(t,t+1));
         } else {
            CmdOut = Decode.createEBCDIC(" ");
         }
         dOut.write(CmdOut);
      } // end for t

      // The data stream sits on a buffer, so nothing reaches the socket until this flush; the
      // reply is read only after the full request is sent.
      dOut.flush();

      // The reply starts with a return code and its type as shorts. Only when the code is 0 do the
      // day count, saved time, interval and entry count follow, and only the entry count is used;
      // a nonzero code leaves NoEntries at 0.
      DataInputStream input = new DataInputStream(echoSocket.getInputStream());
      short RC = input.readShort();
      short RCType = input.readShort();
      if (RC == 0) {
        short NoDays = input.readShort();
        int SaveTime = input.readInt();
        short TimeInt = input.readShort();
        short NoEntriesIn = input.readShort();
        NoEntries = NoEntriesIn;
      }

      int s = 0;
      boolean useEntry = true;
      if (NoEntries == 0) {
        // Also reached after a nonzero return code, so both cases report as missing Telnet
        // history.
        CErrors.noHistoryData(Errors,"Telnet");
      }
      if (NoEntries > 0) {
        GotData = true;
        if (ReportType == 0) {
          ReportPage = ReportPage + "<br><center><table border=2>" ;
          ReportPage = ReportPage + "<th><font size=2>Time</th>";
          if (clientOrServer.compareTo("Server") == 0) ReportPage = ReportPage + "<th><font size=2>Bytes</th>";
          ReportPage = ReportPage + "<th><font size=2>Sessions</th>";
        }
        k = 0;
        printCtr = 0;
        // Each record is a sessions int, followed by a bytes int only for Server. The reads must
        // follow this shape or every later record is misaligned.
        while (NoEntries > 0) {
          useEntry = true;
          int InSessions = input.readInt();
          double dblBytes = 0;
          if (clientOrServer.compareTo("Server") == 0) {
            int InBytes = input.readInt();
            // The raw bytes field is turned into a float by IbmToJava.convertHex rather than used
            // as an integer.
            float  TotInBytes = IbmToJava.convertHex(InBytes);
            dblBytes = TotInBytes;
          }
          DecimalFormat byteFormat = new DecimalFormat("###,###,###,##0");
          String TimeToPrint = " ";
          if (ReportSpan == 3) {
            String[] Dates = null;
            Dates = new String[3];
            // k counts the records read before this one, so record n is labelled with startJulDay
            // + n, which getReverseJulian resolves with startYear into day, month and year.
            CFunctions.getReverseJulian(startJulDay+k,startYear,Dates);
            String DayOut = Dates[0];
            String MonthOut = Dates[1];
            String YearOut = Dates[2];
            TimeToGraph = MonthOut+"/"+DayOut+"/"+YearOut;
            TimeToPrint = TimeToGraph;
          }
          if (ReportSpan == 2) {
              int GraphHour = startHour + k;
              // Hour labels wrap past midnight: startHour 22 with k 3 gives 25, shown as hour 1.
              if (GraphHour > 23) GraphHour = GraphHour - 24;
              TimeToGraph = Integer.toString(GraphHour);
              TimeToPrint = "Hour "+TimeToGraph;
          }
          k++;
          DecimalFormat NoCommas = new DecimalFormat("###########0");
          // useEntry is set true for every record, so each record feeds the series, the labels and
          // the table.
          if (useEntry) {
            printCtr++;
            if (printCtr == 1) {
              // Client replies carry no bytes field, so dblBytes stays 0 for them.
              if (DataType==2) {
                 TelnetCount[0] = NoCommas.format(dblBytes);
              } else {
                 TelnetCount[0] = Integer.toString(InSessions);
              }
            } else {
              if (DataType==2) {
                 TelnetCount[0] = TelnetCount[0] + "," + NoCommas.format(dblBytes);
              } else {
                 TelnetCount[0] = TelnetCount[0] + "," + Integer.toString(InSessions);
              }
            }
            if (printCtr == 1) {
              TelnetLegend = TimeToGraph;
            } else {
              TelnetLegend = TelnetLegend + "," + TimeToGraph;
            }
            if (k - 1 < FTime.length) FTime[k-1] = TimeToGraph;

            if (ReportType == 0) {
              ReportPage = ReportPage + "<tr><td align=right><font size=2>"+TimeToPrint;
              if (clientOrServer.compareTo("Server") == 0) ReportPage = ReportPage + "</td><td align=right><font size=2>"+byteFormat.format(dblBytes)+"</td>";
              ReportPage = ReportPage + "<td align=right><font size=2>"+InSessions+"</td></tr>";
            }
          }
          NoEntries = NoEntries - 1;
          ReportPage = ReportPage + "</tr>";
        }
      }
      // Appended even when no rows were written; ReportPage is used only when data arrived.
      ReportPage = ReportPage + "</table>";

      // Closes on success; the finally block closes again and also covers exceptions that skip
      // these lines.
      input.close();
      echoSocket.close();
    }
    catch(UnknownHostException e) {
      CErrors.unknownHostError(Errors,hostToDo,PortIn);
      gotError = true;
    }
    catch(IOException e) {
      CErrors.IOError(Errors,hostToDo,PortIn);
      gotError = true;
    }
    finally {
      if (echoSocket != null) {
        try { echoSocket.close(); } catch (IOException e) { }
      }
    }
    title = title +" for " + ApplicationToGet + " on " + hostName + " " + hostToDo + " ";
    // TimeToGraph now holds the last record's date, so a span 3 title ends with a start-to-end
    // range.
    if (ReportSpan == 3) title = title + java.lang.Integer.toString(startMonth) + "/" + java.lang.Integer.toString(startDay)+"/"+java.lang.Integer.toString(startYear)+" - "+TimeToGraph;

    if (ReportSpan == 2) {
           // A span 2 title ends with an end-hour string built by formatEndHour from the start
           // hour, day and year.
           String endString = CFunctions.formatEndHour(startHour,startJulDay,startYear);
           title = title + java.lang.Integer.toString(startMonth) + "/" + java.lang.Integer.toString(startDay)+"/"+java.lang.Integer.toString(startYear)+" Hour "+ java.lang.Integer.toString(startHour)+" to "+endString;
    }

    if (ReportSpan == 1) title = title + java.lang.Integer.toString(startMonth) + "/" + java.lang.Integer.toString(startDay)+"/"+java.lang.Integer.toString(startYear)+" - Hour "+ java.lang.Integer.toString(startHour);

    // ReportType values other than 0 and 1 leave the page empty when data arrived and no error
    // occurred.
    if (GotData && ReportType==0) page.append(ReportPage);
    if (GotData && ReportType==1) {
      String YLabel = "Sessions";
      if (DataType==2) YLabel = "Bytes";
      // The chart heading pairs the application name with the Y label.
      String Logo = GFunctions.getLogo("3.2.SelectedTelnetApplication",ApplicationToGet+" / "+YLabel,session);
      page.append(Logo);
      String DefaultHeight = "300";
      String DefaultWidth = "700";
      String DefaultType = "Bar";
      String DefaultBarFormat = "No";
      String [] SeriesNames = new String[1];
      SeriesNames[0] = YLabel;
      // Passes one series: the legend string supplies the x labels and TelnetCount[0] the matching
      // values, both in record order.
      StringBuffer Page1 = GFunctions.getMultSeriesFlip("3.2.SelectedTelnetApplication",1,TelnetLegend,title,YLabel,SeriesNames,TelnetCount,session,DefaultType,DefaultHeight,DefaultWidth,DefaultBarFormat,1);
      page.append("<center>"+Page1+"</center>");
    }
    // Runs last, so an empty result or any caught exception discards the table or chart already
    // appended, even when data was partly read.
    if (GotData == false || gotError) page = CErrors.formatErrors(Errors[0],Errors[1]);
    return page;
  }
}
