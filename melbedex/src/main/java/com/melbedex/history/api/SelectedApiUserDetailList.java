/*
 * Builds an HTML table of per-job API activity for one address by sending one binary request over
 * a TCP socket and decoding the fixed-layout reply. getAPIDetails writes the request header, the
 * date range, the hour range and the four address bytes in a fixed order, flushes, then reads a
 * return code, a header and a count of fixed-size records. Each record becomes one table row. At
 * the end, the row count, the Errors array filled by CErrors and the GotData flag decide whether
 * the table or a formatted error page is returned.
 */
package com.melbedex.history.api;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;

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

public class SelectedApiUserDetailList
{
  
  /**
   * Returns the table when the host reported at least one record, else the error page built from
   * Errors. startJulDay and startYear set the requested range and also decide the year printed on
   * each row.
   */
  public static StringBuffer getAPIDetails(String hostToDo, String hostName, 
    short PortIn, short startDay, short startJulDay, int startMonth, 
    short startYear, short startHour, short endHour, String addressToGet, 
    short ReportType, short ReportSpan, String ReportName)
  {
  //Variable Declaration
    String APICount = "";

    String FTime[] = new String[250];

    //Number of entries returned by the host
    int NoEntries = 0;
    int startMinutes = 0;

    String TimeToGraph = " ";
    String title = "API Activity for ";
    String RPage = "";
    String Errors[] = new String[2];
    StringBuffer RPage1 = new StringBuffer();
    StringBuffer page = new StringBuffer();
    int k = 0;
    int NumFTime = 0;
    Socket echoSocket = null;
    java.net.InetAddress iAddr = null;
    InputStream datain = null;
    boolean gotError = false;
    boolean GotData = false;

    //Open Socket
    try
    {
      iAddr = java.net.InetAddress.getByName(hostToDo);
      echoSocket = new Socket(iAddr, PortIn);

      //Create Streams with Wrappers
      OutputStream rawOut = echoSocket.getOutputStream();
      InputStream rawIn = echoSocket.getInputStream();
      BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
      DataOutputStream dOut = new DataOutputStream(buffOut);
      DataInputStream in = new DataInputStream(rawIn);

      //Write Data
      int PCode1 = 254;
      int PCode2 = 254;
      int PCode3 = 3;
      int PCode4 = 17;
      short CommandCode = 261;
      String UserID = "12345678";
      String Password = "12345678";
      String Reserved = "1234567890123456";
      short DataLength = 0x0040;
      
      //4 Bytes For Internal Use - 0's
      dOut.write(0);
      dOut.write(0);
      dOut.write(0);
      dOut.write(0);

      //Write PORT and Data Length
      dOut.writeShort(PortIn);
      dOut.writeShort(DataLength);

    //Write Bytes To Stream
      //Protocol Code
      dOut.write(PCode1);
      dOut.write(PCode2);
      dOut.write(PCode3);
      dOut.write(PCode4);

      //Command Code
      dOut.writeShort(CommandCode);

    //Password/UserID
      dOut.writeBytes(UserID);
      dOut.writeBytes(Password);

    //Date Code   
      dOut.writeShort(ReportSpan);
      dOut.writeShort(startYear);
      // For a seven-day span the end day is six days later and wraps past the last day of the
      // year: in a 365-day year a start day of 362 gives 368, which becomes 3. Other spans send
      // the start day as the end day.
      dOut.writeShort(startJulDay);   short endJulDay = startJulDay;
      if(ReportSpan == 3)
      {
        endJulDay = (short)(startJulDay + 6);     //For 7 day view
        int daysInYear = ((startYear % 4 == 0 && startYear % 100 != 0) || startYear % 400 == 0) ? 366 : 365;
        if(endJulDay > daysInYear)
        {
          endJulDay = (short)(endJulDay - daysInYear);
        }
      }
      short endYear = startYear;
      // A wrapped end day is smaller than the start day, so the end year is one higher; in the
      // example above, day 3 is sent with the following year.
      if(endJulDay < startJulDay)
      { //End Year should be the year following the beginning of the week
        endYear++;
      }
      dOut.writeShort(endYear);
      dOut.writeShort(endJulDay);

    //Hour Code
      dOut.writeShort(startHour);
      dOut.writeShort(endHour);

      //Write 16 Positions For Reserved
      dOut.writeBytes(Reserved);

      //Write IP Address
    //Write 1st Data Segment (4 Bytes) 

      int A1 = CFunctions.parseAddressField1(addressToGet);
      int A2 = CFunctions.parseAddressField2(addressToGet);
      int A3 = CFunctions.parseAddressField3(addressToGet);
      int A4 = CFunctions.parseAddressField4(addressToGet);

      dOut.write(A1);
      dOut.write(A2);
      dOut.write(A3);
      dOut.write(A4);

      //Force Write
      dOut.flush();

      //Create Datastream Wrapper For Input
      DataInputStream input = new DataInputStream(echoSocket.getInputStream());

    //Read Data
      //Read Return Code
      short RC = input.readShort();
      // The reply header is read in order: return code, total count, then, only for return code 0,
      // a short, an int, the record count and one more short. With any other return code NoEntries
      // stays 0 and the no-data message is stored.
      int TotalCount = input.readShort();
    //If RC = 0, IBM Found Data to Send Back 
      if(RC == 0)
      {
        //Reserved (Skip 6 bytes)
        short BCLengthIn = input.readShort();
        int BCVersionIn = input.readInt();

        //Read in # of Entries
        short NoEntriesIn = input.readShort();
        NoEntries = NoEntriesIn;
        short NetNameLength = input.readShort();
     
      }
      int s = 0;
      int CmdByte1 = 0;
      String Str1 = "";
      boolean gotNonBlank = false;

      if(NoEntries == 0)
      {
        CErrors.noHistoryData(Errors, "API");
      }

      //If data is coming in
      if(NoEntries > 0)
      {
        GotData = true;
        RPage += "<br><center><table border=2>";
        RPage += "<th><font size=2>Count</th>";
        RPage += "<th><font size=2>Date (mm/dd/yyyy)</th>";
        RPage += "<th><font size=2>Start Time</th>";
        RPage += "<th><font size=2>End Time</th>";
        RPage += "<th><font size=2>Job ID</th>";
        RPage += "<th><font size=2>Job Name</th>";
        RPage += "<th><font size=2>Bytes In</th>";
        RPage += "<th><font size=2>Bytes Out</th>";
        RPage += "<th><font size=2>Session Time</th>";

        // Each record is 46 bytes: a day short, four start-time shorts, four end-time shorts, an
        // 8-byte job ID, an 8-byte job name and three ints. The loop reads exactly NoEntries
        // records, so a reply shorter than that ends in an IOException and the error page.
        k = 0;

        //Loop Thru Entries
        while (NoEntries > 0)
        {
          
          short DayIn = input.readShort();
          int Day = DayIn;
          int YearOut = startYear;
          // A day number below the requested start day belongs to the next year: with a start day
          // of 362, a record for day 2 is dated one year after startYear.
          if(Day < startJulDay)
          {
            YearOut++;
          }

          //Convert Julian Date to Month & Day

          String[] Dates = null;
          Dates = new String[3];
          // The row takes its day and month from Dates slots 0 and 1, while the year printed is
          // YearOut.
          CFunctions.getReverseJulian(Day, YearOut, Dates);
          String DayOut = Dates[0];
          String MonthOut = Dates[1];

         
            short Hour = input.readShort();
            short Minute = input.readShort();
            short Second = input.readShort();
            short TT = input.readShort();
         // Minute, second and TT values below 10 get a leading zero, so 9, 5, 7 and 3 print as
         // 9:05:07.03; the hour is never padded.
         String MinFill = "";   
         if(Minute < 10)
           MinFill = "0";
         String SecFill = "";   
         if(Second < 10)
           SecFill = "0";
         String TTFill = "";   
         if(TT < 10)
           TTFill = "0";
           
            short EndHour = input.readShort();
            short EndMinute = input.readShort();
            short EndSecond = input.readShort();
            short EndTT = input.readShort();
         String EndMinFill = "";   
         if(EndMinute < 10)
           EndMinFill = "0";
         String EndSecFill = "";   
         if(EndSecond < 10)
           EndSecFill = "0";
         String EndTTFill = "";   
         if(EndTT < 10)
           EndTTFill = "0";
                    
            //Read Job ID In
            String JobIDIn = "";
            // The job ID keeps all eight decoded characters, blanks included.
            for(s=0;s<8;s++)
            {
              CmdByte1 = input.readUnsignedByte();
              JobIDIn += Decode.BackEBCDIC(CmdByte1);
            }
            
            //Read Job Name In
            String JobNameIn = "";
            s = 0;
            gotNonBlank = false;
            // Job name characters that decode to a single blank are dropped wherever they occur,
            // so blanks inside the name are removed as well; a name made only of blanks is shown
            // as a dash.
            while(s < 8)
            {
              CmdByte1 = input.readUnsignedByte();
              Str1 = Decode.BackEBCDIC(CmdByte1);

              if(Str1.compareTo(" ") != 0)
              {
                gotNonBlank = true;
                JobNameIn += Str1;
              }
              s++;
            }
            if(!gotNonBlank)
            {

              JobNameIn = "-";
            }
            int InBytes = input.readInt();
            int OutBytes = input.readInt();
            int TransmitTime = input.readInt();
            String TransmitStr = CFunctions.convertSeconds(TransmitTime);
            // The session time comes from CFunctions.convertSeconds, while the byte counts use
            // digit grouping, so 1234567 prints as 1,234,567.
            DecimalFormat commaFormat = new DecimalFormat("###,###,###,##0");

            //Write Calculated Data As It Is Received
            k++;
            RPage += "<tr><td><font size=2>";
            RPage += k;
            RPage += "</font>";
            RPage += "</td><td align=right><font size=2>" + MonthOut + "/" + DayOut + "/" + YearOut;
            RPage += "</td><td align=right><font size=2>" + Hour + ":" + MinFill + Minute + ":" + 
              SecFill + Second + "." + TTFill + TT + "</td>";
            RPage += "<td align=right><font size=2>" + EndHour + ":" + EndMinFill + EndMinute + ":" + 
              EndSecFill + EndSecond + "." + EndTTFill + EndTT + "</td>";
            RPage += "<td align=left><font size=2>" + JobIDIn  + "</td>";
            RPage += "<td align=left><font size=2>" + JobNameIn + "</td>";
            RPage += "<td align=right><font size=2>" + commaFormat.format(InBytes) + "</td>";
            RPage += "<td align=right><font size=2>" + commaFormat.format(OutBytes) + "</td>";
            RPage += "<td align=right><font size=2>" + TransmitStr + "</td>";
            RPage += "</tr>";
            NoEntries--;
        } //END INNER LOOP - LOOP THRU NumEntries
    }
    // RPage reaches the returned page only when GotData is set.
    RPage += "</table>";
    input.close();
    echoSocket.close();
    
  } //END TRY
    catch (UnknownHostException e)
    {
      // A failed host-name lookup happens before any reply is read, so GotData is still false and
      // the error page follows.
      CErrors.unknownHostError(Errors, hostToDo, PortIn);
      gotError = true;
    }
    catch (IOException e) 
    {
      CErrors.IOError(Errors, hostToDo, PortIn);
      gotError = true;
      GotData = false;
    }  
    finally
    {
      // The socket is also closed here so that it is released after an exception; after the normal
      // close in the try block, this second close has no effect.
      if(echoSocket != null)
      {
        try
        {
          echoSocket.close();
        }
        catch (IOException e)
        {
        }
      }
    }

  // Span 2 names the hour range, span 1 names only the start hour, and any other span adds only
  // the address and host appended below.
  if(ReportSpan == 3)    
  title += Integer.toString(startMonth) + "/" + Integer.toString(startDay) + "/" +
    Integer.toString(startYear) + " - " + TimeToGraph;
  if(ReportSpan == 2)    
  title += Integer.toString(startMonth) + "/" + Integer.toString(startDay) + "/" +
    Integer.toString(startYear) + " - Hour " + Integer.toString(startHour) + " to Hour " +
    Integer.toString(endHour);
  if(ReportSpan == 1)    
  title += Integer.toString(startMonth) + "/" + Integer.toString(startDay) + "/" +
    Integer.toString(startYear) + " - Hour " + Integer.toString(startHour);

   title += " for " + addressToGet + " on " + hostToDo;

   // GotData is set before the rows are read and cleared again by a read failure, which then
   // returns the error page.
   if(GotData)
   {
        page.append(RPage);
    }
    else
    {
      
      page = CErrors.formatErrors(Errors[0], Errors[1]);
      
    }
    return page;
   
  } //END METHOD getAPIDetails
} //END CLASS
