/*
 * Builds an HTML report of FTP history for one address by sending a binary request over a socket
 * to the history server and reading back one total per time slot. getFTPForAddress writes a
 * fixed-layout request and reads a status header. It then reads one pair of ints per slot and
 * turns each slot into a table row (ReportType 0), or into comma-joined value and label lists that
 * GFunctions draws as a bar chart (ReportType 1). Slots are hours counted from startHour when
 * ReportSpan is 2 and days counted from startJulDay when it is 3. A failed lookup, a socket
 * failure or an empty reply leaves two error strings from CErrors, and those replace the page.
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

import javax.servlet.http.HttpSession;

/**
 * Has no fields; the static method keeps everything in locals, so concurrent calls share nothing
 * here.
 */
public class SelectedUserInfo
{

  /*********************************************************************/
  /* getFTPForAddress - Returns the FTP report page for one address    */
  /*********************************************************************/
  public static StringBuffer getFTPForAddress(String hostToDo,
                                       String hostName,
                                       short PortIn,
                                       short startDay,
                                       short startJulDay,
                                       int startMonth,
                                       short startYear,
                                       short startHour,
                                       short endHour,
                                       int minimumBytes,
                                       String clientOrServer,
                                       String addressToGet,
                                       short ReportType,
                                       short ReportSpan,
                                       String ReportName,
                                       HttpSession session)
  {

    // Report variables
    String [] FTPCount = new String[1];
    // Holds each slot's label by slot index; the guarded write further down stores at most 250 of
    // them.
    String [] FTime = new String[250];
    int NoEntries = 0;
    int startMinutes = 0;
    int printCtr = 0;
    // Stays a single space unless ReportSpan is 2 or 3, so span-1 legends and table times are
    // blank. After the loop it holds the last slot's label, which the span-3 title uses as its end
    // date.
    String TimeToGraph = " ";
    String title = "FTPs for ";
    String ReportPage = "";
    String FTPLegend = "";
    StringBuffer page = new StringBuffer();
    // Filled by the CErrors helpers with the two strings that formatErrors turns into the error
    // page.
    String [] Errors = new String[2];

    // Integer variables
    int k = 0;
    int NumFTime = 0;

    // Net object declarations and initializations
    Socket echoSocket = null;
      InetAddress iAddr = null;
      InputStream datain = null;

    // Flag variables
    boolean gotError = false;
      boolean GotData = false;

    /**************************************************************************/
    /* Create the socket connection                                           */
    /**************************************************************************/
    try
      {
          // Resolving and connecting happen before anything is written; a failure in either jumps
          // to the matching catch with GotData still false, so the error page is returned.
          iAddr = InetAddress.getByName(hostToDo);
          echoSocket = new Socket(iAddr, PortIn);

          // Create output and input streams
          OutputStream rawOut = echoSocket.getOutputStream();

          InputStream rawIn = echoSocket.getInputStream();
          BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
          DataOutputStream dOut = new DataOutputStream(buffOut);
          DataInputStream dIn = new DataInputStream(rawIn);

          // Set up data for the socket
          int PCode1 = 254;
          int PCode2 = 254;
          int PCode3 = 3;
          int PCode4 = 17;
          short CommandCode = 82;   // 82 server, 98 client

          // Any value other than exactly "Client", including "client", keeps the server code.
          if ((clientOrServer.compareTo("Client")) == 0)
           CommandCode = 98;

          String UserID = "12345678";
          String Password = "12345678";
          String Reserved = "1234567890123456";
          // Equals the total bytes this request writes: 8 for the zero bytes, port and length,
          // then 4 protocol codes, 2 command, 8 user, 8 password, 14 for the seven date and hour
          // shorts, 16 reserved, 4 address bytes and 2 data type, 66 in all.
          short DataLength = 66;

          // Write out the data to the server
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

      // A seven-day span ends six days after the start, e.g. start day 362 gives 368; other spans
      // end on the start day itself.
      short endJulDay = startJulDay;

      if (ReportSpan == 3)
        endJulDay = (short) (startJulDay + 6);

      // Gregorian leap rule: 2024 and 2000 give 366, 1900 and 2023 give 365.
      int daysInYear = ((startYear % 4 == 0 && startYear % 100 != 0) || startYear % 400 == 0) ? 366 : 365;

      // Wraps into the next year: 368 in 2023 becomes 3, and because 3 is below the start day 362
      // the end year becomes 2024.
      if (endJulDay > daysInYear)
        endJulDay = (short) (endJulDay - daysInYear);

      short endYear = startYear;

      if (endJulDay < startJulDay)
        endYear++;

          dOut.writeShort(endYear);
          dOut.writeShort(endJulDay);
          dOut.writeShort(startHour);
          dOut.writeShort(endHour);
          dOut.writeBytes(Reserved);

      // Each helper takes one of the four dotted parts of the address; write sends only the low
      // eight bits of each.
      int A1 = CFunctions.parseAddressField1(addressToGet);
      int A2 = CFunctions.parseAddressField2(addressToGet);
      int A3 = CFunctions.parseAddressField3(addressToGet);
      int A4 = CFunctions.parseAddressField4(addressToGet);

          dOut.write(A1);
          dOut.write(A2);
          dOut.write(A3);
          dOut.write(A4);

      // Set parameters based on what kind of report this is
      short DataType = 1;

      // The Bytes and Data Sessions reports both ask for data type 3; every other report name asks
      // for type 1.
      if (ReportName.compareTo("Selected User - Bytes") == 0 |
          ReportName.compareTo("Selected User - Data Sessions") == 0 )
        DataType = 3;

      dOut.writeShort(DataType);
    // Pushes the buffered request onto the socket; without it the server would not receive the
    // request and the read below would block.
    dOut.flush();


    /**********************************************************************/
    /* Receive the stream from the socket.                                */
    /**********************************************************************/

    DataInputStream input = new DataInputStream(echoSocket.getInputStream());

    // The reply starts with a return code and a length. Only a zero code is followed by the rest
    // of the header, so any other code leaves NoEntries at 0 and records the no-data error.
    short RC = input.readShort();
    short OutDataLength = input.readShort();

    // Read the data coming back from the socket

    // Read the rest of the header only if the server returned no error
    if (RC == 0)
      {

      short FrontNo = input.readShort();
      int NoRecords = input.readInt();
      short BackNo = input.readShort();
            short NoEntriesIn = input.readShort();
        // One entry per time slot follows, each made of two 4-byte ints: session count, then
        // bytes.
        NoEntries = NoEntriesIn;

      } // end if RC = 0

    int unsignedVal = 0;
    boolean useEntry = true;

    if (NoEntries == 0)
      { // Send back no data error
        CErrors.noHistoryData(Errors,"FTP");
      }

    if (NoEntries > 0)
          {
      // Process table data here.....
      GotData = true;

      /***************************************************/
      /* Write out table headers here if report type = 0 */
      /***************************************************/
      if (ReportType == 0)
        {
          // Header cells depend on the exact report name; a name matching none of the three gets
          // only the Time column.
          ReportPage += "<br>" + "<center><table border=2>";
          ReportPage += "<th><font size=2>Time</th>";
      if (ReportName.compareTo("Selected User - All Sessions") == 0)
        ReportPage += "<th><font size=2>All Sessions</th>";
      if (ReportName.compareTo("Selected User - Data Sessions") == 0)
        ReportPage += "<th><font size=2>Data Sessions</th>";
      if (ReportName.compareTo("Selected User - Bytes") == 0)
        ReportPage += "<th><font size=2>Bytes</th>";
        }

          k = 0;  // Used to adjust for times
          printCtr = 0;

          while (NoEntries > 0)
         {
        useEntry = true;

               int InSessions = input.readInt();
               int InBytes = input.readInt();

               // Convert bytes to display with separators
             float TotInBytes = IbmToJava.convertHex(InBytes);
             // The bytes field goes through IbmToJava.convertHex and is widened to double for two
             // formatters: commaFormat for table cells (1234567 shows as 1,234,567) and NoCommas
             // for chart values (1234567).
             double dblBytes = TotInBytes;
             DecimalFormat commaFormat = new DecimalFormat("###,###,###,##0");

        String TimeToPrint = " ";

        // Adjust times for real time or selected days
        if (ReportSpan == 3)
          {
        String [] Dates = null;
        Dates = new String[3];

            // Slot k of a seven-day report is day startJulDay + k; Dates comes back as day, month
            // and year and is shown as month/day/year.
            CFunctions.getReverseJulian(startJulDay + k,
                          startYear,
                          Dates);
            String DayOut = Dates[0];
                String MonthOut = Dates[1];
                String YearOut = Dates[2];
                TimeToGraph = MonthOut + "/" + DayOut + "/" + YearOut;
        TimeToPrint = TimeToGraph;
          }

        if (ReportSpan == 2)
          {
              // Slot k is k hours after startHour, e.g. startHour 22 with k 3 gives 25, which
              // wraps to hour 1.
              int GraphHour = startHour + k;

              // Wrap around past midnight
              if (GraphHour > 23)
            GraphHour = GraphHour - 24;

              TimeToGraph = Integer.toString(GraphHour);
        TimeToPrint = "Hour " + TimeToGraph;

          }

               // k advances only after the labels are built, so the first slot is labelled with
               // the start day or hour itself.
               k++;

               DecimalFormat NoCommas = new DecimalFormat("###########0");

               if (useEntry)
                 {
               // printCtr counts the slots taken so far. The first slot starts the value and
               // legend lists and later slots append with a comma, which keeps the two lists
               // aligned, e.g. "5,0,12" against "22,23,0".
               printCtr++;

               // Set values for the charts
               if (printCtr == 1)
             {
                   // Bytes reports chart the converted byte totals; all other report names chart
                   // the session count.
                   if (ReportName.compareTo("Selected User - Bytes") == 0)
               FTPCount[0] = NoCommas.format(dblBytes);
             else
               FTPCount[0] = Integer.toString(InSessions);
             }
               else
             {
                   if (ReportName.compareTo("Selected User - Bytes") == 0)
               FTPCount[0] += "," + NoCommas.format(dblBytes);
             else
               FTPCount[0] += "," + Integer.toString(InSessions);

             }

             if (printCtr == 1)
               FTPLegend = TimeToGraph;
             else
               FTPLegend += "," + TimeToGraph;

                   // k was already incremented, so k - 1 is this slot's index.
                   if (k - 1 < FTime.length)
                     FTime[k - 1] = TimeToGraph;

                   if (ReportType == 0)
                 {
                       // Each row holds the time label and the value: the comma-formatted bytes
                       // for the Bytes report, the raw session count otherwise.
                       ReportPage += "<tr>" + "<td align=right><font size=2>"+ TimeToPrint;

                       // Print out the value for this time
                       if (ReportName.compareTo("Selected User - Bytes") == 0)
                           ReportPage += "</td><td align=right><font size=2>"+ commaFormat.format(dblBytes) + "</td>" +
                     "</tr>";
               else
                 ReportPage += "</td><td align=right><font size=2>"+ InSessions + "</td>" +
               "</tr>";
             } // end if report type = 0
          } //end if useEntry

             // Counting down to zero reads exactly as many entry pairs as the header announced.
             NoEntries--;
          }

          } // End processing if noentries > 0

           // The table is closed for chart reports too, where ReportPage goes unused.
           ReportPage += "</table>";
       input.close();
       echoSocket.close();

       } // end try statement here
     catch (UnknownHostException e)
       {
         // UnknownHostException is a subclass of IOException, so this handler must come first to
         // receive name-lookup failures.
         CErrors.unknownHostError(Errors,hostToDo,PortIn);
          gotError = true;
       }
     catch (IOException e)
       {
         CErrors.IOError(Errors,hostToDo,PortIn);
         // Closes a socket left open after a failed read or write; errors while closing are
         // ignored because the failure is already recorded.
         try { if (echoSocket != null) echoSocket.close(); } catch (IOException ce) { }
              gotError = true;
       }

      // Common formatting code
      title += addressToGet + " on " + hostName + " " + hostToDo + " ";

      // The date parts of the title come from startMonth, startDay and startYear as passed in, not
      // from the Julian day.
      if (ReportSpan == 3)
        title += Integer.toString(startMonth) + "/" + Integer.toString(startDay)
            + "/" + Integer.toString(startYear) + " - " + TimeToGraph;

      if (ReportSpan == 2)
        {
          // CFunctions.formatEndHour builds the end of the hourly title from the start hour and
          // day.
          String endString = CFunctions.formatEndHour(startHour,startJulDay,startYear);

          title += Integer.toString(startMonth) + "/" + Integer.toString(startDay)
            + "/" + Integer.toString(startYear) + " Hour " +
            Integer.toString(startHour) + " to " +
            endString;
        } //if ReportSpan = 2

      if (ReportSpan == 1)
        title += Integer.toString(startMonth) + "/" + Integer.toString(startDay)
          + "/" + Integer.toString(startYear) + " - Hour " +
          Integer.toString(startHour);


      // Set up the page, given the type of display (table or chart)
      if (GotData)
        {
          // If data is present but ReportType is neither 0 nor 1, the page stays empty.
          if (ReportType == 0)
            {
              page.append(ReportPage);
              } // if table = true

          if (ReportType == 1)
            {
              String YLabel = "Sessions";

              if (ReportName.compareTo("Selected User - Bytes") == 0)
                YLabel = "Bytes";
                   // The axis label follows the report: Bytes for the byte report, Sessions
                   // otherwise.
                   String Logo = GFunctions.getLogo("3.1.SelectedUser", "Selected User / " + YLabel, session);

                   page.append(Logo);

                   // Format Header and chart
               String DefaultHeight = "300";
               String DefaultWidth = "700";
               String DefaultType = "Bar";
           String DefaultBarFormat = "No";

               String [] SeriesNames = new String[1];
           SeriesNames[0] = YLabel;


               // Draws one series, with FTPLegend as the category labels and FTPCount[0] as the
               // comma-joined values, both in slot order.
               StringBuffer Page1 = GFunctions.getMultSeriesFlip("3.1.SelectedUser",1, FTPLegend,
                                title,YLabel, SeriesNames,
                        FTPCount, session,
                        DefaultType,DefaultHeight,DefaultWidth,
            DefaultBarFormat,1);

           page.append("<center>" + Page1 + "</center>");
            }

        } // if GotData

      // Send back an error if necessary
      if ((GotData == false) | (gotError == true))
        page = CErrors.formatErrors(Errors[0], Errors[1]);

      // When no entries came back, or a lookup or socket error occurred, page now holds the
      // formatted error strings instead of the report.
      return page;

  } //end getFTPForAddress

} // end class
