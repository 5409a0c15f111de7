/*
 * Builds an HTML fragment that lists, for each remote address, failed FTP sessions or bytes
 * fetched from a history server over a plain socket, shown either as a table or as a multi-series
 * bar chart. A fixed-layout binary request is written with DataOutputStream. The reply is then
 * read as a header (return code, year, date, time, address count, entries per address), followed
 * for each address by four address bytes and a run of session/byte int pairs. Table rows, a
 * comma-joined value list per address and a shared time legend are all built in one pass over the
 * reply. If no data arrives or the connection fails, the page is replaced by the formatted error
 * held in Errors.
 */
package com.melbedex.history.ftp;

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

/**
 Returns the top failing FTP users (by sessions or bytes) as a table or graph,
 or an error report if the host is not reachable.
 */

public class TopFailingUsersInfo {

  /**
   * Sends the request and parses the reply in the same order it is laid out, so the reads must
   * match the server's layout field for field or every later read is misaligned. ReportType 0
   * gives the table and 1 the chart. ReportSpan 2 labels entries by hour and 3 by day, while 1
   * only changes the title. DNS equal to "Name" replaces dotted addresses with names looked up
   * through GetDns.
   */
  static public StringBuffer getTopFTPFailingUsers(String hostToDo,
      String hostName, short PortIn,
      short startDay, short startJulDay,
      int startMonth, short startYear, short startHour, short endHour,
      String clientOrServer, short numberIn, boolean IncludeUserAbort,
      short ReportType, short ReportSpan, String ReportName,HttpSession session, String DNS){

    //Local variables

    String[] FTPCount = new String[250];
    // Addresses and FTPCount are indexed by NumAddresses, one slot per address block; BackNo is
    // clamped to this length, so at most 250 blocks are read.
    String[] Addresses = new String[250];
    int NoEntries = 0;
    int startMinutes=0;
    int PCode1, PCode2, PCode3, PCode4;
    int k, s, NumAddresses;
    String AddressToDo;
    int AIn1, AIn2, AIn3, AIn4;
    int printCtr=0;
    String TimeToGraph=" ";
    String title="Top Failing FTP Users ";
    String ReportPage="";
    String Logo;
    // Errors receives two message parts from the CErrors helpers and is rendered only when no data
    // arrived or an exception was caught.
    String[] Errors = new String[2];
    short CommandCode;
    String AddressLegend="";
    StringBuffer page = new StringBuffer();
    k=0;
    NumAddresses=0;
    Socket echoSocket = null;
    InetAddress  iAddr = null;
    OutputStream rawOut = null;
    InputStream rawIn = null;
    BufferedOutputStream buffOut = null;
    DataInputStream   datain = null;
    DataOutputStream   dOut = null;
    boolean gotError = false;
    boolean GotData = false;


    try {

      iAddr = InetAddress.getByName(hostToDo);

      echoSocket = new Socket(iAddr, PortIn);

      rawOut = echoSocket.getOutputStream();
      rawIn = echoSocket.getInputStream();

      //Create Output streams
      buffOut = new BufferedOutputStream(rawOut);
      dOut = new DataOutputStream(buffOut);
      datain = new DataInputStream(rawIn);

      PCode1 = 0xfe;
      PCode2 = 0xfe;
      PCode3 = 0x03;
      PCode4 = 0x11;
      short RC, BackNo, DateIn;

      CommandCode = 0x58;                   // hex CommandCode for Server report
      if (clientOrServer.compareTo("Client")==0) CommandCode = 0x68;  // hex CommandCode for Client report

      String UserID ="12345678";   // Must be 8 characters
      String Password ="12345678"; // Must be 8 characters
      String Reserved ="1234567890123456";  //Must be 16 characters


      // Equals the size of the whole request: 8 leading bytes (four zeros, port, this length) plus
      // 58 payload bytes, 2 of which are the numberIn short written further down.
      short DataLength = 64+2;  // So that NCS knows when it has everything

      // The order of every write from here to the flush is the wire format; moving or resizing any
      // field shifts all the fields after it.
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
      // writeBytes sends only the low byte of each char, so these strings must keep their fixed
      // ASCII lengths for the later fields to land at the right offsets.
      dOut.writeBytes(UserID);
      dOut.writeBytes(Password);
      dOut.writeShort(ReportSpan);
      dOut.writeShort(startYear);
      dOut.writeShort(startJulDay);

      short endJulDay = startJulDay;
      // A week span (3) covers seven days, so the end day is start + 6. For example, start 362 in
      // a non-leap year gives 368, which is folded below to day 3 of the next year.
      if (ReportSpan==3) endJulDay=(short)(startJulDay+6);  //Be sure not to exceed 365 days when running over weeks
      // Gregorian leap-year test: the year is divisible by 4, except centuries that are not
      // divisible by 400.
      short daysInYear = (short)((startYear % 4 == 0 && (startYear % 100 != 0 || startYear % 400 == 0)) ? 366 : 365);
      if (endJulDay > daysInYear) endJulDay = (short)(endJulDay - daysInYear);
      short endYear = startYear;
      // A folded end day is smaller than the start day, which is how a span crossing the year end
      // is detected.
      if (endJulDay<startJulDay) endYear++;

      dOut.writeShort(endYear);
      dOut.writeShort(endJulDay);
      dOut.writeShort(startHour);
      dOut.writeShort(endHour);
      dOut.writeBytes(Reserved);
      // numberIn is the number of users requested; the total-failures request has no such field.
      dOut.writeShort(numberIn);

      short UserAbort = 0x01;
      short DataType = 0x01;

      if (IncludeUserAbort) UserAbort = 0x02;
      dOut.writeShort(UserAbort);

      // Any other report name, including the All Sessions variant, keeps DataType 1.
      if(ReportName.compareTo("Top Failing Users - Bytes")==0) DataType = 0x02;
      if(ReportName.compareTo("Top Failing Users - Data Sessions")==0) DataType = 0x03;

      dOut.writeShort(DataType);

      dOut.flush();

      // Every read goes through this second DataInputStream over the same socket stream; datain is
      // never read from.
      DataInputStream input = new DataInputStream(echoSocket.getInputStream());

      int yearIn;
      // A nonzero RC skips the rest of the header and leaves BackNo at 0, so the no-history error
      // path is taken.
      RC = input.readShort();   // 2 bytes
      yearIn  = input.readShort();   // 2 bytes

      BackNo = 0;
      short numAddresses;
      if (RC==0) {
        DateIn = input.readShort();
        int TimeIn = input.readInt();
        short BackNoIn = input.readShort();  // Two bytes, all I need
        BackNo = BackNoIn;
        // Clamped so that Addresses and FTPCount are never indexed past their 250 slots; any extra
        // blocks from the server are left unread.
        if (BackNo > Addresses.length) BackNo = (short) Addresses.length;
        short NoEntriesIn = input.readShort();   // Two bytes, all I need
        NoEntries = NoEntriesIn;
      }
      if (BackNo==0) {    //No history data
        // Errors is filled here but is shown only if GotData stays false.
        CErrors.noHistoryData(Errors,"FTP");
      }
      s=0;
      int Entries=0;
      int[] AField1 = null;
      int[] AField2 = null;
      int[] AField3 = null;
      int[] AField4 = null;
      AddressToDo = "";

      if ((BackNo>0)) {   //got some data
        GotData=true;
        // GetDns.getName takes parallel octet arrays and a count, so these one-element arrays are
        // reused for each address in turn.
        numAddresses = 1;
        AField1 = new int[1];
        AField2 = new int[1];
        AField3 = new int[1];
        AField4 = new int[1];
        String[] HostNames = new String[1];

        float TotInBytes;
        double dblBytes;
        boolean useEntry;

        //Report Type is 0 for report page, 1 for graph
        if (ReportType == 0 ) {
          // The value column header depends on ReportName, while each row below always adds one
          // value cell.
          ReportPage = ReportPage+"<br><center><table border=2>";
          ReportPage = ReportPage+"<th><font size=2>Name/Address</th><th><font size=2>Time</th>";
          if (ReportName.compareTo("Top Failing Users - Bytes") == 0) {
            ReportPage = ReportPage+"<th><font size=2>Bytes</th>";
          }
          if (ReportName.compareTo("Top Failing Users - Data Sessions") == 0) {
            ReportPage = ReportPage+"<th><font size=2>Data Sessions</th>";
          }
          if (ReportName.compareTo("Top Failing Users - All Sessions") == 0) {
            ReportPage = ReportPage+"<th><font size=2>All Sessions</th>";
          }
        }
        // Each pass reads one address block: four unsigned octets, then NoEntries pairs of ints.
        // The per-block counters are reset here so that every address starts its time sequence at
        // the same point.
        while (BackNo>0) {
            Entries = NoEntries;
            k=0;
            printCtr = 0;
            s=0;
            AddressToDo = "";

            //Host Address Rep
            AIn1 = input.readUnsignedByte();
            AIn2 = input.readUnsignedByte();
            AIn3 = input.readUnsignedByte();
            AIn4 = input.readUnsignedByte();
            // The dotted form is the label unless DNS is "Name", in which case the looked-up name
            // replaces it.
            AddressToDo = AIn1+"."+AIn2+"."+AIn3+"."+AIn4;
            if (DNS.compareTo("Name")==0) {
              AField1[0]=AIn1;
              AField2[0]=AIn2;
              AField3[0]=AIn3;
              AField4[0]=AIn4;
              GetDns.getName(hostToDo, PortIn, numAddresses, AField1,
                                        AField2, AField3, AField4, HostNames);
              AddressToDo = HostNames[0];
            }
            Addresses[NumAddresses] = AddressToDo;
            useEntry = true;


            // k counts entries within this block, so each address is labelled from the same
            // startJulDay or startHour onward.
            while (Entries>0) {
              useEntry = true;
              //Stats Report
              int InSessions = input.readInt();
              int InBytes = input.readInt();
              // The byte count arrives as a raw int and goes through IbmToJava.convertHex before
              // it is formatted.
              TotInBytes = IbmToJava.convertHex(InBytes);
              dblBytes = TotInBytes;


              int GraphHour;
              DecimalFormat commaFormat = new DecimalFormat("###,###,###,##0"); //Output bytes as no decimals
              String TimeToPrint=" ";
              if (ReportSpan==3) {
                String[] Dates=null;
                Dates = new String[3];
                // The day label comes from the start Julian day plus k; getReverseJulian fills
                // Dates with day, month and year in that order.
                CFunctions.getReverseJulian(startJulDay + k, startYear, Dates);
                String DayOut = Dates[0];
                String MonthOut = Dates[1];
                String YearOut = Dates[2];
                TimeToGraph = MonthOut + "/" + DayOut + "/" + YearOut;
                TimeToPrint = TimeToGraph;
              }
              if (ReportSpan==2)  {
                GraphHour = startHour + k;
                // Hours wrap once past midnight: startHour 22 with k 3 gives 25, which is shown as
                // hour 1.
                if (GraphHour > 23) GraphHour = GraphHour-24;
                TimeToGraph = Integer.toString(GraphHour);
                TimeToPrint = "Hour "+TimeToGraph;
              }
              Entries--;
              k++;
              DecimalFormat NoCommas = new DecimalFormat("###########0");
              if (useEntry) {
                printCtr++;
                // The first value starts this address's comma list and later values are appended,
                // giving for example "4,0,7" for three entries.
                if (printCtr==1) {
                  if (ReportName.compareTo("Top Failing Users - Bytes")==0) {
                    FTPCount[NumAddresses] = NoCommas.format(dblBytes);
                  } else {
                    FTPCount[NumAddresses] = Integer.toString(InSessions);
                  }
                } else {
                  if (ReportName.compareTo("Top Failing Users - Bytes")==0) {
                    FTPCount[NumAddresses] = FTPCount[NumAddresses]+","+NoCommas.format(dblBytes);
                  } else {
                    FTPCount[NumAddresses] = FTPCount[NumAddresses]+","+Integer.toString(InSessions);
                  }
                }
                // The time legend is built from the first address only, because every block
                // carries NoEntries entries labelled with the same sequence.
                if (NumAddresses==0)  {
                  if (printCtr==1) {
                    AddressLegend = TimeToGraph;
                  } else {
                    AddressLegend = AddressLegend+","+TimeToGraph;
                  }
                }
                if (ReportType==0) {
                  ReportPage=ReportPage+"<tr><td><font size=2>"+AddressToDo;
                  ReportPage=ReportPage+"</td><td align=right><font size=2>"+TimeToPrint;
                  if (ReportName.compareTo("Top Failing Users - Bytes")==0) {
                    ReportPage=ReportPage+"</td><td align=right><font size=2>"+commaFormat.format(dblBytes)+"</td></tr>";
                  }else {
                    ReportPage=ReportPage+"</td><td align=right><font size=2>"+InSessions+"</td></tr>";
                  }
                }
              }
            }
            BackNo--;
            NumAddresses++;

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
    } finally {
      // Closes the socket whenever it was created, including after an exception; closing an
      // already closed Socket has no effect.
      if (echoSocket != null) {
        try {
          echoSocket.close();
        } catch (IOException e) {
          // already closed or unusable
        }
      }
    }  // end try catch

    title = title + " for " + hostName + " " + hostToDo + " ";
    if (ReportSpan==3) {
      // TimeToGraph holds the label of the last entry read, so when data arrived the week title
      // runs from the start date to the last day.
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
    if (ReportType==0 && GotData) {
      page.append(ReportPage);
    }
    if (GotData && ReportType == 1) {
      String YLabel = "Sessions";
      if(ReportName.compareTo("Top Failing Users - Bytes")==0) YLabel = "Bytes";
      Logo = GFunctions.getLogo("3.1.TopFailingUsers", "Top Failing Users / "+YLabel,session);
      page.append(Logo);

     String DefaultHeight= "300";
     String DefaultWidth = "700";
     String DefaultType ="Bar";
     String DefaultBarFormat = "No";

      // More than four address series switch the chart to the other bar format and a taller
      // canvas, which is taller still for hourly spans.
      if(NumAddresses > 4) {
          DefaultBarFormat = "yes";
          DefaultHeight = "340";
          if (ReportSpan==2) DefaultHeight =  "500";
      }

     StringBuffer Page1;
      // Addresses supplies the series names and FTPCount the matching comma-joined values, both
      // indexed 0 to NumAddresses-1, with AddressLegend as the shared category labels.
      Page1 =  GFunctions.getMultSeriesFlip("3.1.TopFailingUsers", NumAddresses, AddressLegend, title, YLabel, Addresses, FTPCount, session,DefaultType,
          DefaultHeight, DefaultWidth,DefaultBarFormat, NumAddresses  ); // pass the data and titles
      page.append("<center>"+Page1+"</center>"); // display the chart

    }
    // The non-short-circuit | still evaluates both flags; either one replaces the built page with
    // the error report alone.
    if (!GotData | gotError) {
      page = CErrors.formatErrors(Errors[0], Errors[1]);
    }
    return page;
    }
}
