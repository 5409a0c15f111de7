/*
 * Builds a single-series total telnet report for one system. It writes a fixed-layout binary
 * request to hostToDo on PortIn, flushes it, and then reads a reply header and a list of time-slot
 * records. Each record holds sessions, plus a byte value for "Server". The chosen measure is
 * collected into one comma-separated series in TelnetCount[0], with the time labels in
 * TelnetLegend. ReportType 0 returns an HTML table, and ReportType 1 returns a chart from
 * GFunctions.getMultSeriesFlip. When no data arrives or an error occurs, the page is replaced by
 * the Errors pair.
 */
package com.melbedex.history.telnet;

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

import javax.servlet.http.HttpSession;

public class TotalTelnetUsage {

  /**
 *
 * This command retrieves the following data for Total Telnet
 * Usage:
 * (0) a title for the report
 * (1) an array of Bytes  (string) for a given system
 * (2) an array of Counts (string) for a given system
 * (3) The Date   for the array
 *
 */
  public static StringBuffer getTotalTelnet(
  String hostToDo, String hostName, short PortIn,
  int startDay, short startJulDay,
  int startMonth, short startYear,
  short startHour, short endHour,
  int minimumBytes, String clientOrServer,
  short ReportType, short ReportSpan, String ReportName,
  int DataType, HttpSession session) {

    // There is one series, so one slot. FTime holds one label per record, which makes 250 the most
    // entries a reply may carry.
    String[] TelnetCount = new String[1];
    String[] FTime = new String[250];
    int NoEntries = 0;
    int startMinutes = 0;
    int printCtr = 0;
    String TimeToGraph = " ";
    String title = "Total Telnet ";
    String Suffix = "Bytes";
    if (DataType == 1) {
      Suffix = "Sessions";
    }
    title += Suffix;
    String ReportPage = "";
    String TelnetLegend = "";
    StringBuffer page = new StringBuffer();
    int k = 0;
    int NumFTime = 0;
    String[] Errors = new String[2];

    Socket echoSocket = null;
    InetAddress iAddr = null;
    BufferedOutputStream buffOut;
    InputStream rawIn;
    OutputStream rawOut;
    InputStream datain = null;
    DataInputStream input;
    boolean gotError = false;
    boolean GotData = false;

    try {
      iAddr       = InetAddress.getByName(hostToDo);
      echoSocket = new Socket(iAddr, PortIn);
      rawOut = echoSocket.getOutputStream();
      rawIn = echoSocket.getInputStream();

      buffOut = new BufferedOutputStream(rawOut);
      DataOutputStream dOut = new DataOutputStream(buffOut);

      DataInputStream dIn = new DataInputStream(rawIn);

      int PCode1 = 254;
      int PCode2 = 254;
      int PCode3 = 3;
      int PCode4 = 17;
      // Client and server requests differ in command code and length. The server length is 4 bytes
      // longer because minimumBytes, an int, is written only for "Server".
      short CommandCode = 112;
      if (clientOrServer.compareTo("Client") == 0) {
        CommandCode = 128;
      }

      String UserID   = "12345678";
      String Password = "12345678";
      String Reserved = "1234567890123456";
      short DataLength = 64;
       if (clientOrServer.compareTo("Client") == 0) {
         DataLength = 60;
       }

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
      dOut.writeBytes(UserID);
      dOut.writeBytes(Password);
      dOut.writeShort(ReportSpan);
      dOut.writeShort(startYear);
      dOut.writeShort(startJulDay);

      // The week end is the start day plus six, wrapped by the leap-year-aware year length. For
      // example, day 365 of 2024 (366 days) gives 371 - 366 = 5, and the end year becomes 2025.
      short endJulDay = startJulDay;
      if (ReportSpan == 3) {
        int endTmp = startJulDay + 6;
        int yearLen = 365;
        if ((startYear % 4 == 0 && startYear % 100 != 0) || startYear % 400 == 0) {
          yearLen = 366;
        }
        if (endTmp > yearLen) {
          endTmp -= yearLen;
        }
        endJulDay = (short) endTmp;
      }
      short endYear = startYear;
      if (endJulDay < startJulDay) {
        endYear ++;
      }
      dOut.writeShort(endYear);
      dOut.writeShort(endJulDay);

      dOut.writeShort(startHour);
      dOut.writeShort(endHour);
      dOut.writeBytes(Reserved);
      if (clientOrServer.compareTo("Server") == 0) {
        dOut.writeInt(minimumBytes);
      }
      dOut.flush();

      input = new DataInputStream(echoSocket.getInputStream());
      short RC = input.readShort();
      short reason = input.readShort();
      // On a zero RC the reply skips a short, an int and a short before the entry count. Counts
      // above the FTime capacity are turned into an IOException.
      if (RC == 0) {
        input.readShort();
        input.readInt();
        input.readShort();
        short NoEntriesIn = input.readShort();
        NoEntries = NoEntriesIn;
        if (NoEntries > FTime.length) {
          throw new IOException("Entry count out of range: " + NoEntries);
        }
      }
      int s = 0;

      boolean useEntry = true;


      // Report no data if nothing came back
      if (NoEntries == 0) {
        CErrors.noHistoryData(Errors, "Telnet");
      }


      if (NoEntries > 0) {
        GotData = true;

        if (ReportType == 0) {
          ReportPage += "<br><center><table border=2>";
          ReportPage += "<th><font size=2>Time</th>";
          if (clientOrServer.compareTo("Server") == 0) {
            ReportPage += "<th><font size=2>Bytes</th>";
          }
          ReportPage += "<th><font size=2>Sessions</th>";
        }

        k = 0;
        printCtr = 0;
        // Each record is a session int followed, for "Server" only, by an int converted with
        // IbmToJava.convertHex; the read order must match this.
        while (NoEntries > 0) {
          useEntry = true;
          int InSessions = input.readInt();
          double dblBytes = 0;
          if (clientOrServer.compareTo("Server") == 0) {
            int InBytes = input.readInt();
            float TotInBytes = IbmToJava.convertHex(
            InBytes);
            dblBytes = TotInBytes;
          }

          DecimalFormat commaFormat = new DecimalFormat("###,###,###,##0");
          String TimeToPrint = " ";
          // Weekly labels are dates of startJulDay + k. Hourly labels wrap past 23, so startHour
          // 23 with k = 2 gives hour 1.
          if (ReportSpan == 3) {
            String[] Dates = null;
            Dates = new String[3];
            CFunctions.getReverseJulian(startJulDay + k, startYear,
                Dates);
            String DayOut   = Dates[0];
            String MonthOut = Dates[1];
            String YearOut  = Dates[2];
            TimeToGraph = MonthOut + "/" + DayOut + "/" +
                YearOut;
            TimeToPrint = TimeToGraph;
          }
          if (ReportSpan == 2) {
            int GraphHour = startHour + k;
            if (GraphHour > 23) {
              GraphHour -= 24;
            }
            TimeToGraph = Integer.toString(GraphHour);
            TimeToPrint = "Hour " + TimeToGraph;
          }
          // k is incremented before the label is stored, so FTime[k-1] is the slot of the current
          // record.
          k++;

          DecimalFormat NoCommas = new DecimalFormat("###########0");
          if (useEntry) {
            printCtr ++;
            if (printCtr == 1) {
              // Here DataType 1 selects sessions and any other value selects bytes, e.g. a series
              // "1200,0,845".
              if (DataType == 1) {
                TelnetCount[0] = Integer.toString(InSessions);
              }else {
                TelnetCount[0] = NoCommas.format(dblBytes);
              }
            }else {
              if (DataType == 1) {
                TelnetCount[0] += "," +
                  InSessions;
              }else {
                TelnetCount[0] += "," +
                NoCommas.format(dblBytes);
              }
            }
            // Every record adds its label to the legend, so the legend and the series always have
            // the same number of values.
            if (printCtr == 1) {
              TelnetLegend += TimeToGraph;
            }else {
              TelnetLegend += "," + TimeToGraph;
            }
            FTime[k-1] = TimeToGraph;

            if (ReportType == 0) {
              ReportPage += "<tr><td align=right><font size=2>" +
                TimeToPrint;

              if (clientOrServer.compareTo("Server") == 0) {
                ReportPage += "<td align=right><font size=2>" +
                  commaFormat.format(dblBytes) + "</td>";
              }
              ReportPage += "</td><td align=right><font size=2>" +
                commaFormat.format(InSessions) + "</td></tr>";
            }
          }
          // The record counter doubles as the loop bound, so exactly NoEntries records are
          // consumed from the stream.
          NoEntries--;
          ReportPage += "</tr>";
        }
      }

      ReportPage += "</table>";
      input.close();
      echoSocket.close();
    } catch (UnknownHostException e) {
      CErrors.unknownHostError(Errors, hostToDo, PortIn);
      gotError = true;
    } catch (IOException e) {
      // GotData may already be true here, but the gotError flag makes the final check replace the
      // page with the error.
      CErrors.IOError(Errors, hostToDo, PortIn);
      gotError = true;
    } finally {
      if (echoSocket != null) {
        try {
          echoSocket.close();
        } catch (IOException e) {
        }
      }
    }

    title += " for " + hostName +
      " " + hostToDo +
      " ";

    // For a weekly span the title ends with the last date label read.
    if (ReportSpan == 3) {
      title += Integer.toString(startMonth) + "/" +
        Integer.toString(startDay) + "/" + Integer.toString(startYear)
        + " - " + TimeToGraph;
    }
    if (ReportSpan == 2) {
      String endString = CFunctions.formatEndHour(startHour,startJulDay, startYear);
      title += Integer.toString(startMonth) + "/" +
        Integer.toString(startDay) + "/" + Integer.toString(startYear)
        + " Hour " + Integer.toString(startHour)+ " to " + endString;
    }
    if (ReportSpan == 1) {
      title += Integer.toString(startMonth) + "/" +
        Integer.toString(startDay) + "/" + Integer.toString(startYear)
        + " - Hour " + Integer.toString(startHour);
    }

    if (GotData && ReportType == 0) {
        page.append(ReportPage);
    }
    if (GotData && ReportType == 1) {
        // The measure picks both the axis label and the report identifier passed to getLogo and
        // the chart builder.
        String YLabel = "Bytes";
        String RLabel = "3.2.TotalTelnetBytes";
          if (DataType == 1) {
            YLabel = "Sessions";
            RLabel = "3.2.TotalTelnetSessions";
          }
          String Logo = GFunctions.getLogo(RLabel,
              "Total Telnet / " + YLabel, session);
          page.append(Logo);
          String DefaultHeight = "300";
          String DefaultWidth = "700";
          String DefaultType = "Bar";
          String DefaultBarFormat = "No";
          // The single series is named after the measure and paired with TelnetCount[0], with a
          // series count of 1.
          String[] SeriesNames = new String[1];
          SeriesNames[0] = YLabel;
          StringBuffer Page1 = new
        StringBuffer();
          Page1 = GFunctions.getMultSeriesFlip(RLabel,
              1, TelnetLegend, title, YLabel, SeriesNames,
              TelnetCount, session, DefaultType, DefaultHeight,
              DefaultWidth, DefaultBarFormat, 1);
          page.append(
      "<center>" + Page1 + "</center>");

    }

    // Without data or after an error, the page holds only the error recorded in Errors.
    if (!GotData || gotError) {
      page = CErrors.formatErrors(Errors[0], Errors[1]);
    }
    return page;
  }

}
