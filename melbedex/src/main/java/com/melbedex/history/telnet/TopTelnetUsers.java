/*
 * Builds a per-address telnet history report from a binary request and reply exchanged over a
 * socket to hostToDo on PortIn. The request is written field by field in a fixed order and flushed
 * before any reply is read. The reply holds an address count, and each address is followed by the
 * same number of time-slot records: sessions, plus a byte value when clientOrServer is "Server".
 * Each record adds a row to an HTML table and a value to a comma-separated series in TelnetCount,
 * indexed in parallel with Addresses. The time labels of the first address become the chart
 * legend. ReportType 1 passes these arrays to GFunctions.getMultSeriesFlip, and when no data
 * arrives the page is replaced by the two Errors strings.
 */
package com.melbedex.history.telnet;

import com.melbedex.services.protocol.GetDns;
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

public class TopTelnetUsers {

    /**
 *
 * This command retrieves the following data for Top Telnet
 * Users:
 * (0) a title for the report
 * (1) an array of Sessions (String)  for a given system
 * (2) an array of Bytes (string)     for a given system
 * (3) The Name/IP addresses of the systems to report on
 * (4) A Legend for the graph or html listing
 *
 */
  public static StringBuffer getTopTelnetUsers(
  String hostToDo, String hostName, short PortIn,
  int startDay, short startJulDay,
  int startMonth, short startYear, short startHour,
  short endHour,
  String clientOrServer,
  short numberIn,
  short ReportType, short ReportSpan,
  String ReportName, int DataType, HttpSession
  session, String DNS) {
    // Both arrays hold one slot per reported address, so 250 is the most addresses a reply may
    // list; the check after the address count is read enforces this.
    String[] TelnetCount = new String[250];
    String[] Addresses = new String[250];
    int NoEntries = 0;
    int startMinutes = 0;
    int printCtr = 0;
    String TimeToGraph = " ";
    String title = "Top Telnet Users ";
    String ReportPage = "";
    String AddressLegend = "";
    StringBuffer page = new StringBuffer();
    int k = 0;

    int NumAddresses = 0;
    // Filled by the CErrors helpers with two strings that formatErrors turns into the error page.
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
      short CommandCode = 113;
      // The comparison is exact and case-sensitive. Any value other than "Client" gets the server
      // command code and length, but only the exact "Server" adds the DataType field below.
      if (clientOrServer.compareTo("Client") == 0) {
        CommandCode = 129;
      }
      String UserID   = "12345678";
      String Password = "12345678";
      String Reserved = "1234567890123456";
      short DataLength = 64;
       if (clientOrServer.compareTo("Client") == 0) {
         DataLength = 62;
       }
      // The request starts with four zero bytes, then port and length as big-endian shorts; the
      // order of these writes is the byte layout of the request.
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
      // writeBytes keeps only the low byte of each char, so each 8-character string takes exactly
      // 8 bytes and the reserved field takes 16.
      dOut.writeBytes(UserID);
      dOut.writeBytes(Password);
      dOut.writeShort(ReportSpan);

      dOut.writeShort(startYear);
      dOut.writeShort(startJulDay);
      short endJulDay = startJulDay;
      // A weekly span ends six days after the start and wraps past the year length. For example,
      // day 362 of 2023 (365 days) gives 368 - 365 = 3.
      if (ReportSpan == 3) {
        int endTmp = startJulDay + 6;
        int yearLen = ((startYear % 4 == 0 && startYear % 100 != 0)
            || startYear % 400 == 0) ? 366 : 365;
        if (endTmp > yearLen) {
          endTmp -= yearLen;
        }
        endJulDay = (short) endTmp;
      }
      short endYear = startYear;
      // A wrapped end day is smaller than the start day, so the end year moves forward. In the
      // example, day 3 belongs to 2024; other spans keep the start day and year.
      if (endJulDay < startJulDay) {
        endYear ++;
      }
      dOut.writeShort(endYear);
      dOut.writeShort(endJulDay);

      dOut.writeShort(startHour);
      dOut.writeShort(endHour);
      dOut.writeBytes(Reserved);
      dOut.writeShort(numberIn);
      // This extra short is why the server length is 64 and the client length 62.
      if (clientOrServer.compareTo("Server") == 0) {
        dOut.writeShort(DataType);
      }
      dOut.flush();

      input = new DataInputStream(echoSocket.getInputStream());
      short RC = input.readShort();
      short reason = input.readShort();
      int BackNo = 0;
      // On a zero RC the header goes on with a short and an int that are skipped, then the address
      // count and the per-address record count. Any other RC leaves BackNo at 0, so the no-history
      // error is recorded.
      if (RC == 0) {
        input.readShort();
        input.readInt();
        short BackNoIn = input.readShort();
        BackNo = BackNoIn;
        // A count above the array size is raised as an IOException so the catch below reports an
        // I/O error instead of overrunning Addresses.
        if (BackNo > Addresses.length) {
          throw new IOException("Address count out of range: " + BackNo);
        }
        short NoEntriesIn = input.readShort();
        NoEntries = NoEntriesIn;
      }
      int s = 0;
      int Entries = 0;
      String AddressToDo = "";
      if (BackNo == 0) {
        CErrors.noHistoryData(Errors, "Telnet");
      }


      if (BackNo > 0) {
        GotData = true;

        if (ReportType == 0) {
          ReportPage += "<br><center><table border=2>";
          ReportPage += "<th><font size=2>Name/Address</th>" +
              "<th><font size=2>Time</th>";
          if (clientOrServer.compareTo("Server") == 0) {
            ReportPage += "<th><font size=2>Bytes</th>";
          }
          ReportPage += "<th><font size=2>Sessions</th>";
        }

// Buffers for optional name resolution of each address
        short numAddresses = 1;
        int[] AField1 = new int[1];
        int[] AField2 = new int[1];
        int[] AField3 = new int[1];
        int[] AField4 = new int[1];
        String[] HostNames = new String[1];

        while (BackNo > 0) {
          // The record count, time offset k and series counter restart for each address, so every
          // series and its labels begin at the first time slot.
          Entries = NoEntries;
          k = 0;
          printCtr = 0;
          s = 0;
          AddressToDo = "";
          int AIn1 = input.readUnsignedByte();
          int AIn2 = input.readUnsignedByte();
          int AIn3 = input.readUnsignedByte();
          int AIn4 = input.readUnsignedByte();
          AddressToDo = AIn1 + "." + AIn2 + "." + AIn3 + "." +
              AIn4;
          if (DNS.compareTo("Name") == 0) {
            AField1[0] = AIn1;
            AField2[0] = AIn2;
            AField3[0] = AIn3;
            AField4[0] = AIn4;
            GetDns.getName(hostToDo, PortIn, numAddresses,
                AField1, AField2, AField3, AField4, HostNames);
            AddressToDo = HostNames[0];
          }
          Addresses[NumAddresses] = AddressToDo;
          boolean useEntry = true;

          while (Entries > 0) {
            useEntry = true;
            // Records are read in wire order: a session int, then for "Server" an int passed
            // through IbmToJava.convertHex as a byte figure.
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
            // A weekly span labels each record with the date of startJulDay + k from
            // getReverseJulian, as month/day/year.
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
            // Hourly labels wrap past midnight. For example, startHour 22 with k = 3 gives 25 - 24
            // = 1.
            if (ReportSpan == 2) {
              int GraphHour = startHour + k;
              if (GraphHour > 23) {
                GraphHour -= 24;
              }
              TimeToGraph = Integer.toString(GraphHour);
              TimeToPrint = "Hour " + TimeToGraph;
            }
            Entries --;
            k++;
            DecimalFormat NoCommas = new DecimalFormat("###########0");

            if (useEntry) {
              printCtr ++;
              // The first value starts the series and later ones are appended after a comma, e.g.
              // "3,0,7". DataType 2 selects bytes without grouping commas; any other value selects
              // sessions.
              if (printCtr == 1) {
                if (DataType == 2) {
                  TelnetCount[NumAddresses] = NoCommas.format(dblBytes);
                }else {
                  TelnetCount[NumAddresses] = Integer.toString(
                  InSessions);
                }
              }else {
                if (DataType == 2) {
                  TelnetCount[NumAddresses] += "," +
                      NoCommas.format(dblBytes);
                }else {
                  TelnetCount[NumAddresses] += "," +
                      Integer.toString(InSessions);
                }
              }

                //Saving Time information for use with Table and graph
            if (NumAddresses == 0) {
              if (printCtr == 1) {
                AddressLegend = TimeToGraph;
              }else {
                AddressLegend += "," + TimeToGraph;
              }
            }

              if (ReportType == 0) {
                ReportPage += "<tr><td><font size=2>" +
                    AddressToDo;
                ReportPage += "</td><td align=right><font size=2>" +
                TimeToPrint;
                if (clientOrServer.compareTo("Server") == 0) {
                  ReportPage += "</td>" +
                  "<td align=right><font size=2>" +
                  commaFormat.format(dblBytes) + "</td>";
                }
                ReportPage += "</td>" +
                    "<td align=right><font size=2>" +
                    commaFormat.format(InSessions) + "</td></tr>";

              }
            }

          }
          // After each address's records, a row of asterisk cells separates it from the next, with
          // one more cell when bytes are shown.
          BackNo--;
          NumAddresses ++;
          ReportPage += "<tr>";
          ReportPage += "<td>*</td><td>*</td><td>*</td>";
          if (clientOrServer.compareTo("Server") == 0) {
            ReportPage += "<td>*</td>";
          }
          ReportPage += "</tr>";
        }
      }
      ReportPage += "</table>";
      input.close();
      echoSocket.close();
    } catch (UnknownHostException e) {
      CErrors.unknownHostError(Errors , hostToDo, PortIn);
      gotError = true;
    } catch (IOException e) {
      CErrors.IOError(Errors, hostToDo, PortIn);
      gotError = true;
      GotData = false;
    } finally {
      // The socket is closed here on every path; a second close of an already closed socket has no
      // effect.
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

    // For a weekly span the title ends with TimeToGraph, which holds the label of the last record
    // read.
    if (ReportSpan == 3) {
      title += Integer.toString(startMonth) + "/" +
        Integer.toString(startDay) + "/" +
        Integer.toString(startYear) + " - " + TimeToGraph;
    }
    if (ReportSpan == 2) {
      String endString = CFunctions.formatEndHour(startHour, startJulDay, startYear);
      title +=  Integer.toString(startMonth) + "/" +
        Integer.toString(startDay) + "/" + Integer.toString(startYear)
        + " Hour " + Integer.toString(startHour) + " to " + endString;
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
        String YLabel = "Sessions";
          if (DataType == 2) {
            YLabel = "Bytes";
          }
          String Logo = GFunctions.getLogo("3.2.TopTelnetUsers",
              "Top Users / " + YLabel, session);
          page.append(Logo);
          String DefaultHeight = "300";
          String DefaultWidth = "700";
          String DefaultType = "Bar";
          String DefaultBarFormat = "No";
          // With more than four addresses, the bar format and a taller chart are chosen, taller
          // still for hourly spans.
          if (NumAddresses > 4) {
            DefaultBarFormat = "yes";
            DefaultHeight = "340";
            if (ReportSpan == 2) {
              DefaultHeight = "500";
            }
          }
   StringBuffer Page1 = new
        StringBuffer();
          // Addresses and TelnetCount are passed as parallel arrays, and NumAddresses gives the
          // series count in both count arguments.
          Page1 = GFunctions.getMultSeriesFlip(
          "3.2.TopTelnetUsers", NumAddresses,
          AddressLegend, title, YLabel, Addresses,
          TelnetCount, session, DefaultType, DefaultHeight,
          DefaultWidth, DefaultBarFormat, NumAddresses);
          page.append(
      "<center>" + Page1 + "</center>");
    }
    if (!GotData) {
      page = CErrors.formatErrors(Errors[0], Errors[1]);
    }
    return page;

  }


}
