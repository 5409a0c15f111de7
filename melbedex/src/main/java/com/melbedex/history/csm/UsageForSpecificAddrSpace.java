/*
 * Fetches CSM buffer usage history for one address space from a remote collector over a TCP socket
 * and renders it into the caller's StringBuffer, either as an HTML table or as ten graphs.
 * getAddressSpaceUsage writes one fixed-layout binary request, reads a status header, then reads
 * up to 200 fixed-size records. While reading it tracks the calendar day as hours wrap and builds
 * table rows or comma-separated graph series. After the socket closes it builds a title, appends
 * the table or graphs, and swaps in an error block when no data arrived or I/O failed; the return
 * value says whether records beyond the 200 shown exist.
 */
package com.melbedex.history.csm;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.GFunctions;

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

//Generates report for a single address space for a specific hour or day period
public class UsageForSpecificAddrSpace {

  /**
   * Returns true only when the server reported more than 200 records, so only the first 200 were
   * read and shown; on every other path, including errors, it returns false. ReportType 0 yields a
   * table and 1 yields graphs; any other value appends only the interval header. startJulDay,
   * endJulDay, startYear and endYear go into the request, while startDay and startMonth only seed
   * the date column and the title.
   */
  public static boolean getAddressSpaceUsage(String hostToDo, String hostName, short PortIn, int startDay,
                         int startJulDay, int startMonth, 
                         int startYear, int endYear, int endJulDay, int startHour,
                         int endHour, String AddressSpaceToDo, int ReportType, HttpSession session,
                         String company, StringBuffer page)
  {

    // company is inserted into each help form's action path, so it is encoded first; a null
    // company stays null and appears as the text "null" in those paths.
    company = encodeAttribute(company);

    int printCtr = 0;
    String title="CSM Usage ";

    int SaveBackNo = 0;
    // Plain digits with no grouping, so a comma can separate values in the graph series strings
    // without clashing with a thousands separator.
    DecimalFormat NoCommas = new DecimalFormat("###########0");
    // Each one-element array holds a single comma-separated series, because getMultSeriesGraph
    // takes an array of series and each graph here plots one.
    String[] ECSA4Count = new String[1];
    String[] ECSA16Count = new String[1];
    String[] ECSA32Count = new String[1];
    String[] ECSA60Count = new String[1];
    String[] ECSA180Count = new String[1];
    String[] DSP4Count = new String[1];
    String[] DSP16Count = new String[1];
    String[] DSP32Count = new String[1];
    String[] DSP60Count = new String[1];
    String[] DSP180Count = new String[1];

    String DayOut = Integer.toString(startDay);
    String MonthOut = Integer.toString(startMonth);
    String YearOut = Integer.toString(startYear);

    // Zero-pads the starting day and month for the date column, e.g. 3 becomes "03"; the year is
    // used as given.
    if(DayOut.length()<2) DayOut = "0" + DayOut;
    if(MonthOut.length()<2) MonthOut = "0" + MonthOut;

    String ReportPage="";
    String bfrLegend="";

    int spare = 0;
    int NumAppls = 0;
    int SaveSamples = 0;
    int IntervalTime = 0;

    Socket echoSocket = null;

    InetAddress iAddr = null;
    InputStream datain = null;

    boolean gotError = false;
    boolean GotData = false;
    boolean moreData = false;

    // Errors is handed to the CErrors helpers on each failure path, and its two entries later go
    // to formatErrors.
    String [] Errors = new String[2];

    try {

      iAddr = InetAddress.getByName(hostToDo);

      echoSocket = new Socket(iAddr, PortIn);

      OutputStream rawOut = echoSocket.getOutputStream();
      InputStream rawIn = echoSocket.getInputStream();

      BufferedOutputStream buffOut =
          new BufferedOutputStream(rawOut);

      DataOutputStream dOut =
          new DataOutputStream(buffOut);

      DataInputStream input =
          new DataInputStream(rawIn);

      int PCode1=254;
      int PCode2=254;
      int PCode3=3;
      int PCode4=17;

      short CommandCode=289;
      String UserID="12345678";
      String Password="12345678";
      String Reserved="1234567890123456";
      // The request written below totals 76 bytes (4+2+2+4+2+8+8+2+12+16+2+2+8+2+2), so adding,
      // removing or resizing any field changes that total.
      short DataLength=76;


      dOut.write(0x00);
      dOut.write(0x00);
      dOut.write(0x00);
      dOut.write(0x00);
      // The target port is sent in the header as well as being used to connect.
      dOut.writeShort(PortIn);
      dOut.writeShort(DataLength);
      dOut.write(PCode1);
      dOut.write(PCode2);
      dOut.write(PCode3);
      dOut.write(PCode4);
      dOut.writeShort(CommandCode);
      // writeBytes keeps only the low byte of each char, so each of these strings contributes
      // exactly its length in bytes, 8, 8 and 16.
      dOut.writeBytes(UserID);
      dOut.writeBytes(Password);
      dOut.writeShort(0x01);
      // The requested range is six 16-bit values in this fixed order: start year, start Julian
      // day, end year, end Julian day, start hour, end hour.
      dOut.writeShort(startYear);
      dOut.writeShort(startJulDay);
      dOut.writeShort(endYear);
      dOut.writeShort(endJulDay);
      dOut.writeShort(startHour);
      dOut.writeShort(endHour);
      dOut.writeBytes(Reserved);
      dOut.writeShort(0x04);
      dOut.write(0x00);
      dOut.write(0x00);
      int CmdOut=0;

//Address space name, blank padded to 8 EBCDIC characters
      for(int t=0;t<8;t++)
      {
         // Names longer than 8 characters are cut to their first 8; shorter ones are padded with
         // EBCDIC blanks, so "ABC" sends A, B, C then five blanks. write(int) sends only the low
         // byte of each converted value.
         if(AddressSpaceToDo.length()>t)
            CmdOut = Decode.createEBCDIC(AddressSpaceToDo.substring(t,t+1));
         else
            CmdOut = Decode.createEBCDIC(" ");

         dOut.write(CmdOut);
      }

      dOut.writeShort(0x00);
      dOut.writeShort(0x3b);

      dOut.flush();

//Must be a Flush there to clear out the Output Buffer
      dOut.flush();

      // A new DataInputStream wraps the same socket input stream; the one built earlier is never
      // read from.
      input=new DataInputStream(echoSocket.getInputStream());

// Read return code
      short RC = input.readShort();

// Read return code number
      short RCNo = input.readShort();

      // BackNo stays 0 when RC is nonzero, which sends that case through the no-data error below
      // rather than reading a record header.
      int BackNo = 0;
      if(RC==0)
      {
// Read Length
        short TempLength = input.readShort();
// Read records returned from history file
//Read System ID
        int SystemWide=input.readInt();
        short BackNoIn=input.readShort();
        BackNo = BackNoIn;
//Read Interval
        short Interval = input.readShort();
        // Interval is divided by 60 for the "Minutes" shown in the page header, so 900 becomes 15;
        // integer division drops any remainder, so 90 becomes 1.
        IntervalTime=Interval;
        IntervalTime=IntervalTime/60;
      }

      if(BackNo==0)
      {

        // Marks the error and skips every record read; the page is later replaced by the formatted
        // error.
        CErrors.noCSMData(Errors);
        gotError=true;

      }

      int Entries = 0;
      // SaveBackNo keeps the count of records shown, at most 200. Legend style, chart type and the
      // graph sample count all use it.
      SaveBackNo=BackNo;

//Loop through all ECSA Entries
      if(BackNo>0)
      {
          // GotData stays true even if a later read throws, but gotError then forces the
          // error-only page.
          GotData = true;

          ReportPage += "<br><center><table border=2>";
          ReportPage += "<th><font size=2>Date <br> (mm/dd/yyyy)</th>";
          ReportPage += "<th><font size=2>Time</th>";
          ReportPage += "<th><font size=2>ECSA 4K</th>";
          ReportPage += "<th><font size=2>ECSA 16K</th>";
          ReportPage += "<th><font size=2>ECSA 32K</th>";
          ReportPage += "<th><font size=2>ECSA 60K</th>";
          ReportPage += "<th><font size=2>ECSA 180K</th>";
          ReportPage += "<th><font size=2>DSP 4K</th>";
          ReportPage += "<th><font size=2>DSP 16K</th>";
          ReportPage += "<th><font size=2>DSP 32K</th>";
          ReportPage += "<th><font size=2>DSP 60K</th>";
          ReportPage += "<th><font size=2>DSP 180K</th>";

          // Each header cell below holds a small form that submits a helpHtml anchor to the Help
          // servlet under the company path; this first cell opens the row and the last one closes
          // it.
          ReportPage += "<tr><td><form action=/" + company + 
                     "/servlet/Help method=get>" +
                     "<INPUT TYPE=Hidden Name=helpHtml " +
                     "VALUE=help/vbfrall.htm#Date>" +
                     "<INPUT TYPE=\"image\" " +
                     " SRC=/images/help_question.gif border=0>" +
                     "</td></form>";

          ReportPage += "<td><form action=/" + company + 
                     "/servlet/Help method=get>" +
                     "<INPUT TYPE=Hidden Name=helpHtml " +
                     "VALUE=help/vbfrall.htm#Time>" +
                     "<INPUT TYPE=\"image\" " +
                     " SRC=/images/help_question.gif border=0>" +
                     "</td></form>";

          ReportPage += "<td><form action=/" + company + 
                     "/servlet/Help method=get>" +
                     "<INPUT TYPE=Hidden Name=helpHtml " +
                     "VALUE=help/vbfrall.htm#ECSA4k>" +
                     "<INPUT TYPE=\"image\" " +
                     " SRC=/images/help_question.gif border=0>" +
                     "</td></form>";

          ReportPage += "<td><form action=/" + company + 
                     "/servlet/Help method=get>" +
                     "<INPUT TYPE=Hidden Name=helpHtml " +
                     "VALUE=help/vbfrall.htm#ECSA16k>" +
                     "<INPUT TYPE=\"image\" " +
                     " SRC=/images/help_question.gif border=0>" +
                     "</td></form>";

          ReportPage += "<td><form action=/" + company + 
                     "/servlet/Help method=get>" +
                     "<INPUT TYPE=Hidden Name=helpHtml " +
                     "VALUE=help/vbfrall.htm#ECSA32k>" +
                     "<INPUT TYPE=\"image\" " +
                     " SRC=/images/help_question.gif border=0>" +
                     "</td></form>";

          ReportPage += "<td><form action=/" + company + 
                     "/servlet/Help method=get>" +
                     "<INPUT TYPE=Hidden Name=helpHtml " +
                     "VALUE=help/vbfrall.htm#ECSA60k>" +
                     "<INPUT TYPE=\"image\" " +
                     " SRC=/images/help_question.gif border=0>" +
                     "</td></form>";

          ReportPage += "<td><form action=/" + company + 
                     "/servlet/Help method=get>" +
                     "<INPUT TYPE=Hidden Name=helpHtml " +
                     "VALUE=help/vbfrall.htm#ECSA180k>" +
                     "<INPUT TYPE=\"image\" " +
                     " SRC=/images/help_question.gif border=0>" +
                     "</td></form>";

          ReportPage += "<td><form action=/" + company + 
                     "/servlet/Help method=get>" +
                     "<INPUT TYPE=Hidden Name=helpHtml " +
                     "VALUE=help/vbfrall.htm#DSP4k>" +
                     "<INPUT TYPE=\"image\" " +
                     " SRC=/images/help_question.gif border=0>" +
                     "</td></form>";

          ReportPage += "<td><form action=/" + company + 
                     "/servlet/Help method=get>" +
                     "<INPUT TYPE=Hidden Name=helpHtml " +
                     "VALUE=help/vbfrall.htm#DSP16k>" +
                     "<INPUT TYPE=\"image\" " +
                     " SRC=/images/help_question.gif border=0>" +
                     "</td></form>";

          ReportPage += "<td><form action=/" + company + 
                     "/servlet/Help method=get>" +
                     "<INPUT TYPE=Hidden Name=helpHtml " +
                     "VALUE=help/vbfrall.htm#DSP32k>" +
                     "<INPUT TYPE=\"image\" " +
                     " SRC=/images/help_question.gif border=0>" +
                     "</td></form>";

          ReportPage += "<td><form action=/" + company + 
                     "/servlet/Help method=get>" +
                     "<INPUT TYPE=Hidden Name=helpHtml " +
                     "VALUE=help/vbfrall.htm#DSP60k>" +
                     "<INPUT TYPE=\"image\" " +
                     " SRC=/images/help_question.gif border=0>" +
                     "</td></form>";

          ReportPage += "<td><form action=/" + company + 
                     "/servlet/Help method=get>" +
                     "<INPUT TYPE=Hidden Name=helpHtml " +
                     "VALUE=help/vbfrall.htm#DSP180k>" +
                     "<INPUT TYPE=\"image\" " +
                     " SRC=/images/help_question.gif border=0>" +
                     "</td></form></tr>";

          // InDay is read once, before any record, and is then moved forward only when the hour
          // wraps; records carry just hour and minute.
          short InDay=0;
          int InHour=0;
          int InMinute=0;
          // SaveHour starts at the requested start hour, so a first record whose hour is below
          // startHour already counts as the next day.
          int SaveHour=startHour;

          int SamplesDone = 1;
          InDay=input.readShort();
          boolean doEntry=true;

          // Caps the read at 200 records: if the server reports 350, 200 rows are read, moreData
          // becomes true and the unread 150 records are left on the socket when it closes.
          // SaveBackNo is updated so legend and chart choices match the rows actually shown.
          if(BackNo>200)
          {
                  BackNo=200;
                  SaveBackNo=BackNo;
                  moreData=true;
          }

          for(int i=0;i<BackNo;i++)
          {

              // Each record is 42 bytes: one unsigned byte each for hour and minute, then ten
              // 32-bit counts, five ECSA and five DSP, in the column order of the table.
              InHour=input.readUnsignedByte();
              InMinute=input.readUnsignedByte();

              int ECSA4k = input.readInt();
              int ECSA16k = input.readInt();
              int ECSA32k = input.readInt();
              int ECSA60k = input.readInt();
              int ECSA180k = input.readInt();
              int DSP4k = input.readInt();
              int DSP16k = input.readInt();
              int DSP32k = input.readInt();
              int DSP60k = input.readInt();
              int DSP180k = input.readInt();

              String MinFill="";

              // Pads single-digit minutes so 9 and 5 print as "9:05"; hours are not padded.
              if(InMinute<10)
              {
                 MinFill="0";
              }

//Hour went back, so a new day has started
              if(InHour<SaveHour)
              {
                 // With startHour 22 and records at 22, 23 and 0, the 0 is below the saved 23, so
                 // the day advances once and stays there until the hour drops again.
                 // getReverseJulian fills Dates with day, month and year strings for InDay, always
                 // interpreted in startYear.
                 InDay++;

                 String[] Dates = null;
                 Dates = new String[3];

                 CFunctions.getReverseJulian(InDay,
                   startYear, Dates);

                 DayOut = Dates[0];
                 MonthOut = Dates[1];
                 YearOut = Dates[2];

                 if(DayOut.length()<2) DayOut = "0" + DayOut;
                 if(MonthOut.length()<2) MonthOut = "0" + MonthOut;
              }

              // Saved after every record, so each comparison is against the previous record's
              // hour, not the start hour.
              SaveHour=InHour;

              // Grouped format for table cells, e.g. 1234567 prints as "1,234,567".
              DecimalFormat commaFormat = new DecimalFormat("###,###,###,###,##0");

              if(ReportType==0)
              {

                  ReportPage+="<tr><td align=center><font size=2>" +
                      MonthOut + "/" + DayOut + "/" + YearOut;

                  ReportPage+="</td><td align=right><font size=2>" +
                      InHour + ":" + MinFill + InMinute + "</td>";

                  ReportPage+="<td align=right><font size=2>" +
                              commaFormat.format(ECSA4k) + "</td>";
                  ReportPage+="<td align=right><font size=2>" +
                              commaFormat.format(ECSA16k) + "</td>";
                  ReportPage+="<td align=right><font size=2>" +
                              commaFormat.format(ECSA32k) + "</td>";
                  ReportPage+="<td align=right><font size=2>" +
                              commaFormat.format(ECSA60k) + "</td>";
                  ReportPage+="<td align=right><font size=2>" +
                              commaFormat.format(ECSA180k) + "</td>";
                  ReportPage+="<td align=right><font size=2>" +
                              commaFormat.format(DSP4k) + "</td>";
                  ReportPage+="<td align=right><font size=2>" +
                              commaFormat.format(DSP16k) + "</td>";
                  ReportPage+="<td align=right><font size=2>" +
                              commaFormat.format(DSP32k) + "</td>";
                  ReportPage+="<td align=right><font size=2>" +
                              commaFormat.format(DSP60k) + "</td>";
                  ReportPage+="<td align=right><font size=2>" +
                              commaFormat.format(DSP180k) + "</td>";
              }

              if(ReportType==1) //Graphs
              {


                   // printCtr counts graph samples so the first value of each series has no
                   // leading comma.
                   printCtr++;

                   if(printCtr==1)
                   {

                      ECSA4Count[0]  = NoCommas.format(ECSA4k);
                      ECSA16Count[0]  = NoCommas.format(ECSA16k);
                      ECSA32Count[0]  = NoCommas.format(ECSA32k);
                      ECSA60Count[0]  = NoCommas.format(ECSA60k);
                      ECSA180Count[0]  = NoCommas.format(ECSA180k);
                      DSP4Count[0]  = NoCommas.format(DSP4k);
                      DSP16Count[0]  = NoCommas.format(DSP16k);
                      DSP32Count[0]  = NoCommas.format(DSP32k);
                      DSP60Count[0]  = NoCommas.format(DSP60k);
                      DSP180Count[0]  = NoCommas.format(DSP180k);
                   }
                   else
                   {
                      ECSA4Count[0] += ("," + NoCommas.format(ECSA4k));
                      ECSA16Count[0] += ("," + NoCommas.format(ECSA16k));
                      ECSA32Count[0] += ("," + NoCommas.format(ECSA32k));
                      ECSA60Count[0] += ("," + NoCommas.format(ECSA60k));
                      ECSA180Count[0] += ("," + NoCommas.format(ECSA180k));
                      DSP4Count[0] += ("," + NoCommas.format(DSP4k));
                      DSP16Count[0] += ("," + NoCommas.format(DSP16k));
                      DSP32Count[0] += ("," + NoCommas.format(DSP32k));
                      DSP60Count[0] += ("," + NoCommas.format(DSP60k));
                      DSP180Count[0] += ("," + NoCommas.format(DSP180k));

                   }

//Number the legend only when there are few samples, otherwise use dots
                   if(SaveBackNo<45)
                   {
                     if(printCtr==1)
                       bfrLegend += SamplesDone;

                     else
                       bfrLegend += "," + SamplesDone;
                   }
                   else
                   {
                     if(printCtr==1)
                       bfrLegend += ".";

                     else
                       bfrLegend += "," + ".";
                   }

              }

              SamplesDone++;

              // Closes the row for either report type, even when ReportType 1 opened no row in the
              // table.
              ReportPage+="</tr>";

            }
      }

      // Appended even when no records were read; the table only reaches the page when GotData is
      // true.
      ReportPage+="</table>";
// close our input and output streams
      input.close();

// close our socket
      echoSocket.close();

//If invalid host is specified
    } catch (UnknownHostException e) {

       // An unknown host fails before the socket exists, so the finally block has nothing to
       // close.
       CErrors.unknownHostError(Errors, hostToDo, PortIn);
       gotError = true;
    }
    catch (IOException e) {

       CErrors.IOError(Errors, hostToDo, PortIn);
       gotError = true;
    }
    finally {
       // Runs after success and after both failures; closing an already closed Socket has no
       // effect, and any close error here is ignored.
       if(echoSocket != null)
       {
          try { echoSocket.close(); } catch (IOException e) { }
       }
    }

    // The start part uses the unpadded request values, e.g. " for SYSA hostX m/d/y - Hour 8",
    // while the end part uses the padded strings from the last record read.
    title += " for " + hostName + " " + hostToDo + " " ;
    title += Integer.toString(startMonth) + "/" +  
      Integer.toString(startDay) + "/" + Integer.toString(startYear) +
      " - Hour " + Integer.toString(startHour);

    int endDay =0;
    // DayOut holds the last date reached while reading, or the padded start day if the hour never
    // wrapped or nothing was read, so parsing it never meets a non-numeric value.
    endDay = (Integer.parseInt(DayOut));

    // A different end day adds the full end date and hour; the same day with a different hour adds
    // only " to Hour n"; otherwise the title names just the start.
    if(startDay != endDay)
      title += (" to " + MonthOut + "/" + DayOut + "/" + YearOut + " -  Hour " +
          Integer.toString(endHour));
    else
      if(startHour != endHour)
        title += (" to Hour " + Integer.toString(endHour));
    
    if(GotData)
    {

      page.append(
        "<center><font size=2><b>Monitoring Interval: " + IntervalTime + " Minutes " +
          "</b></font></center>");

      if(ReportType==0)
        page.append(ReportPage);

      if(ReportType==1)
      {
         String YLabel="ECSA4K Buffers";
         String RLabel="3.5.AddressSpaceUsage";
         // All ten graphs share this RLabel and the title, legend and sample count built above;
         // only the series and the Y label change.
         String Logo = GFunctions.getLogo(RLabel,
              "ECSA4K Usage / " + AddressSpaceToDo, session);

         page.append(Logo);

         String height = "300";
         String width = "700";
         String type = "Bar";
         String barformat = "No";
         // More than 70 samples switches every graph from bars to a line; 70 or fewer stay bars.
         if(SaveBackNo>70)
         {
            type = "Line";
         }

         String SeriesNames[] = new String[1];
         SeriesNames[0] = YLabel;

         // Passes the sample count, the legend string and a one-element series array; SeriesNames
         // is reused, its single entry reset before each later call.
         StringBuffer Page1 = GFunctions.getMultSeriesGraph(RLabel,
           SaveBackNo, bfrLegend, title,
           YLabel, SeriesNames, ECSA4Count, session, type, height, width,
           barformat, 1);

          page.append("<center>" + Page1 + "</center>");

         YLabel="ECSA16K Buffers";
         SeriesNames[0] = YLabel;
         Page1 = GFunctions.getMultSeriesGraph(RLabel,
           SaveBackNo, bfrLegend, title,
           YLabel, SeriesNames, ECSA16Count, session, type, height, width,
           barformat, 1);

         page.append("<center>" + Page1 + "</center>");

         YLabel="ECSA32K Buffers";
         SeriesNames[0] = YLabel;
         Page1 = GFunctions.getMultSeriesGraph(RLabel,
           SaveBackNo, bfrLegend, title,
           YLabel, SeriesNames, ECSA32Count, session, type, height, width,
           barformat, 1);

         page.append("<center>" + Page1 + "</center>");

         YLabel="ECSA60K Buffers";
         SeriesNames[0] = YLabel;
         Page1 = GFunctions.getMultSeriesGraph(RLabel,
           SaveBackNo, bfrLegend, title,
           YLabel, SeriesNames, ECSA60Count, session, type, height, width,
           barformat, 1);

         page.append("<center>" + Page1 + "</center>");

         YLabel="ECSA180K Buffers";
         SeriesNames[0] = YLabel;
         Page1 = GFunctions.getMultSeriesGraph(RLabel,
           SaveBackNo, bfrLegend, title,
           YLabel, SeriesNames, ECSA180Count, session, type, height, width,
           barformat, 1);

         page.append("<center>" + Page1 + "</center>");

         YLabel="DSP4K Buffers";
         SeriesNames[0] = YLabel;
         Page1 = GFunctions.getMultSeriesGraph(RLabel,
           SaveBackNo, bfrLegend, title,
           YLabel, SeriesNames, DSP4Count, session, type, height, width,
           barformat, 1);

         page.append("<center>" + Page1 + "</center>");

         YLabel="DSP16K Buffers";
         SeriesNames[0] = YLabel;
         Page1 = GFunctions.getMultSeriesGraph(RLabel,
           SaveBackNo, bfrLegend, title,
           YLabel, SeriesNames, DSP16Count, session, type, height, width,
           barformat, 1);

         page.append("<center>" + Page1 + "</center>");

         YLabel="DSP32K Buffers";
         SeriesNames[0] = YLabel;
         Page1 = GFunctions.getMultSeriesGraph(RLabel,
           SaveBackNo, bfrLegend, title,
           YLabel, SeriesNames, DSP32Count, session, type, height, width,
           barformat, 1);

         page.append("<center>" + Page1 + "</center>");

         YLabel="DSP60K Buffers";
         SeriesNames[0] = YLabel;
         Page1 = GFunctions.getMultSeriesGraph(RLabel,
           SaveBackNo, bfrLegend, title,
           YLabel, SeriesNames, DSP60Count, session, type, height, width,
           barformat, 1);

         page.append("<center>" + Page1 + "</center>");

         YLabel="DSP180K Buffers";
         SeriesNames[0] = YLabel;
         Page1 = GFunctions.getMultSeriesGraph(RLabel,
           SaveBackNo, bfrLegend, title,
           YLabel, SeriesNames, DSP180Count, session, type, height, width,
           barformat, 1);

         page.append("<center>" + Page1 + "</center>");
      }
    }
//If not Page then only report error
    if(!GotData || gotError)
    {
      // Clears the whole caller buffer, including anything the caller appended before this call,
      // then writes only the error block built from Errors.
      page.setLength(0);

      page.append(CErrors.formatErrors(Errors[0], Errors[1]));
    }
    
    return moreData;
  }

  //Encodes ASCII characters other than letters, digits and - _ . / as numeric character references
  private static String encodeAttribute(String value)
  {
    // Null is returned as-is rather than encoded.
    if(value == null) return null;
    StringBuffer out = new StringBuffer(value.length());
    for(int i=0;i<value.length();i++)
    {
      // Encoding keeps characters such as quotes, spaces and angle brackets from ending the
      // unquoted action attribute the value is placed into.
      char c = value.charAt(i);
      // Only ASCII is encoded; characters at 0x80 and above pass through unchanged. For example,
      // "a b" becomes "a&#32;b".
      if(c < 0x80 && !Character.isLetterOrDigit(c) && "-_./".indexOf(c) < 0)
        out.append("&#").append((int)c).append(';');
      else
        out.append(c);
    }
    return out.toString();
  }
}
