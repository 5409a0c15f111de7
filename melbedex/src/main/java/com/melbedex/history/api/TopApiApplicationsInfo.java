/*
 * Fetches a ranked list of API applications from a host over a binary socket protocol and renders
 * it as an HTML table or a multi-series graph. getTopAPIApplication sends the date and hour range,
 * a maximum count and a sort order, then reads how many applications follow and how many time
 * slots each one has. For each application it reads an 8-byte name followed by one sessions/bytes
 * pair per slot. From these it builds a table row per slot and a comma-separated value series per
 * application. ReportType picks the table (0) or the graph (1), and Errors plus GotData decide
 * whether an error page replaces either.
 */
package com.melbedex.history.api;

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

public class TopApiApplicationsInfo
{

  /**
   * numberIn is sent as the maximum number of applications to return. ReportName must equal the
   * exact strings compared below to select bytes instead of sessions. session is passed only to
   * the GFunctions calls that build the graph.
   */
  public static StringBuffer getTopAPIApplication(String hostToDo, String hostName,
    short PortIn, short startDay, short startJulDay, int startMonth, short startYear,
    short startHour, short endHour, short numberIn, short ReportType, short ReportSpan,
    String ReportName, HttpSession session)
  {

    //Comma-separated values per application for the graph
    String APICount[] = new String[250];
      
    String ReportPage = "";
    String ApplicationLegend = "";
    StringBuffer page = new StringBuffer();

    //Holds the Applications while gathering
    String Applications[] = new String[250];
    int NoEntries = 0;
    int Entries = 0;
    int startMinutes = 0;
    int printCtr = 0;
    String TimeToGraph = " ";
    String title = "Top API Applications";

    String Errors[] = new String[2];
    int k = 0;
    int NumApplications = 0;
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
      short CommandCode = 259;
      String UserID = "12345678";
      String Password = "12345678";
      String Reserved = "1234567890123456";
      short DataLength = 0x40;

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
      dOut.writeShort(startJulDay);
      short endJulDay = startJulDay;
      // A seven-day span ends six days after the start. If that passes the last day of the year,
      // as found by GregorianCalendar.isLeapYear, the end day wraps and the end year moves up: day
      // 362 in a 365-day year gives 368, sent as day 3 of the next year.
      if(ReportSpan == 3)
      {
        endJulDay = (short)(startJulDay + 6);     //For 7 day view
      }
      short endYear = startYear;
      int daysInYear = new java.util.GregorianCalendar().isLeapYear(startYear) ? 366 : 365;
      if(endJulDay > daysInYear)
      {
         endJulDay = (short)(endJulDay - daysInYear);
         endYear++;  //End Year should be the year following the beginning of the week
      }
      dOut.writeShort(endYear);
      dOut.writeShort(endJulDay);

    //Hour Code
      dOut.writeShort(startHour);
      dOut.writeShort(endHour);

      //Write 16 Positions For Reserved (Internal Field)
      dOut.writeBytes(Reserved);

      //Write Max Number to Return
      dOut.writeShort(numberIn);

      //Write Sort Order
      short DataType = 1;
      if(ReportName.compareTo("Top API Applications - Bytes") == 0)
         DataType = 2;
      dOut.writeShort(DataType);

      //Force Write
      dOut.flush();

      //Create Datastream Wrapper For Input
      DataInputStream input = new DataInputStream(echoSocket.getInputStream());

    //Read Data
      //Read Return Code
      short RC = input.readShort();
      // A zero return code is followed by a short, an int, the application count BackNo and the
      // per-application slot count NoEntries. Any other return code leaves BackNo at 0, which
      // stores the no-data message.
      int TotalCount = input.readShort();

    //If RC = 0, IBM Found Data to Send Back
      int BackNo = 0;
      if(RC == 0)
      {
        //Reserved (Skip 6 bytes)
        short BCLengthIn = input.readShort();
        int BCVersionIn = input.readInt();

        //Read in # of Entries
        short BackNoIn = input.readShort();
        BackNo = BackNoIn;
        short NoEntriesIn = input.readShort();
        NoEntries = NoEntriesIn;
     
       }
      int s = 0;
      int CmdByte1 = 0;
      String ApplicationName = "";

      if(BackNo == 0)
      {
        CErrors.noHistoryData(Errors, "API");
      }

      //If data is coming in
      if(BackNo > 0)
      {
        GotData = true;
        // The arrays start with 250 slots; a larger BackNo replaces them with arrays of exactly
        // BackNo slots before any are filled, so nothing needs copying.
        if(BackNo > Applications.length)
        {
          Applications = new String[BackNo];
          APICount = new String[BackNo];
        }
        // Only the table report builds HTML headers, and the third column header is chosen by the
        // exact report name.
        if(ReportType == 0)
        {
          ReportPage += "<br><center><table border=2>";
          ReportPage += "<th><font size=2>Application</th>" + "<th><font size=2>Time</th>";
          if(ReportName.compareTo("Top API Applications - Bytes") == 0) 
            ReportPage += "<th><font size=2>Bytes</th>";
          if(ReportName.compareTo("Top API Applications - Sessions") == 0) 
            ReportPage += "<th><font size=2>Sessions</th>";        
        }
        //Loop Thru Entries
        while (BackNo > 0) 
        {
          // Entries, k and printCtr restart for each application, so every application reads the
          // same NoEntries pairs and its k-th pair gets the same time-slot label.
          Entries = NoEntries;
          k = 0;
          printCtr = 0;
          //Read Application In
          s = 0;
          ApplicationName = "";
          while(s < 8)
          {
            CmdByte1 = input.readUnsignedByte();
            ApplicationName += Decode.BackEBCDIC(CmdByte1);
            s++;            
          }
          Applications[NumApplications] = ApplicationName;
          boolean useEntry;
          //Loop For NoEntries
          while (Entries> 0)        
          {
            useEntry = true;

              //Write Calculated Data As It Is Received

            int InSessions = input.readInt();
            int InBytes = input.readInt();
            float TotInBytes = IbmToJava.convertHex(InBytes);
            double dblBytes = TotInBytes;
            DecimalFormat VCommaFormat = new DecimalFormat("###,###,###,##0");
            String TimeToPrint = " ";
            // Span 3 turns startJulDay plus k into a month/day/year label. Span 2 counts hours
            // from startHour and wraps past 23, so a start of 22 with k 3 gives 25, shown as hour
            // 1. For other spans the label keeps its earlier value.
            if(ReportSpan == 3)
            {  
              String[] Dates = null;
              Dates = new String[3];
              CFunctions.getReverseJulian(startJulDay+k, startYear, Dates);
              String DayOut = Dates[0];
              String MonthOut = Dates[1];
              String YearOut = Dates[2];
              TimeToGraph = MonthOut+"/"+DayOut+"/"+YearOut;
              TimeToPrint = TimeToGraph;
            }
            if(ReportSpan == 2)
            {
              int GraphHour = startHour + k;
              if(GraphHour > 23)
                 GraphHour = GraphHour - 24;
              TimeToGraph = Integer.toString(GraphHour);
              TimeToPrint = "Hour " + TimeToGraph;
            }

          //Number of Entries --
            Entries--;
            k++;
            DecimalFormat NoCommas = new DecimalFormat("###########0");
            if(useEntry)                
            {
              printCtr++;
              // The graph series uses digits without grouping, so commas only separate slots:
              // bytes 1234567 then 890 build "1234567,890". The first slot starts the string and
              // later slots append to it.
              if(printCtr == 1)
              {
                if(ReportName.compareTo("Top API Applications - Bytes") == 0)
                  APICount[NumApplications] = NoCommas.format(dblBytes);
                else
                  APICount[NumApplications] = Integer.toString(InSessions);
              }
              else
              {
                if(ReportName.compareTo("Top API Applications - Bytes") == 0)
                  APICount[NumApplications] += "," + NoCommas.format(dblBytes);
                else
                  APICount[NumApplications] += "," + Integer.toString(InSessions);
              }
              // The legend is collected from the first application only, since every application
              // shares the same slot sequence.
              if(NumApplications == 0) 
              {
                if(printCtr == 1)
                {
                  ApplicationLegend = TimeToGraph;
                }
                else
                {
                  ApplicationLegend += "," + TimeToGraph;
                }
              }
              // Table rows use grouped formatting, so the same 1234567 appears as 1,234,567.
              if(ReportType == 0)
              {
                ReportPage += "<tr><td><font size=2>" + ApplicationName;
                //Time
                ReportPage += "</td><td align=right><font size=2>" + TimeToPrint;
                if(ReportName.compareTo("Top API Applications - Bytes") == 0) 
                  ReportPage += "</td><td align=right><font size=2>" + VCommaFormat.format(dblBytes)+"</td></tr>";
                else
                  ReportPage += "</td><td align=right><font size=2>" + VCommaFormat.format(InSessions)+"</td></tr>";
              }  
          }
         } //END Loop 1 - Loop Thru Entries
        // After an application's slots, a row of asterisks separates it from the next one in the
        // table. NumApplications advances so the next name and series go into the next array slot.
        BackNo--;
        NumApplications++;
        ReportPage += "</tr>";
        ReportPage += "<tr><td>*</td><td>*</td><td>*</td></tr>";
       } //END Loop 2 -  Loop Through
      }
      ReportPage += "</table>";    
      input.close();
      echoSocket.close();
    } //END TRY
    catch (UnknownHostException e) 
    {
      CErrors.unknownHostError(Errors, hostToDo, PortIn);
      gotError = true;
    }
    catch (IOException e) 
    {
      // An IOException also clears GotData, so a failure partway through the reply returns the
      // error page instead of partial output.
      CErrors.IOError(Errors, hostToDo, PortIn);
      gotError = true;
      GotData = false;
    }  
    finally
    {
      // Closing again after the close in the try block has no effect; this close matters when an
      // exception skipped that one.
      try
      {
        if(echoSocket != null)
          echoSocket.close();
      }
      catch (IOException e)
      {
      }
    }

  title += " for " +hostName + " " + hostToDo + " ";
  // For span 3 the title ends with TimeToGraph, which after the loop holds the last slot's date;
  // for span 2 it ends with the end-hour text from CFunctions.formatEndHour.
  if(ReportSpan == 3)    
  title += Integer.toString(startMonth) + "/" + Integer.toString(startDay) + "/" +
    Integer.toString(startYear) + " - " + TimeToGraph;
  if(ReportSpan == 2)    
  {
   String endString = CFunctions.formatEndHour(startHour, startJulDay, startYear);
   title += Integer.toString(startMonth) + "/" + Integer.toString(startDay) + "/" +
    Integer.toString(startYear) + " Hour " + Integer.toString(startHour) + " to " + endString;
  }
  if(ReportSpan == 1)    
  title += Integer.toString(startMonth) + "/" + Integer.toString(startDay) + "/" +
    Integer.toString(startYear) + " - Hour " + Integer.toString(startHour);

   if(GotData && ReportType == 0)
   {
    page.append(ReportPage);
   }
   if(GotData && ReportType == 1)
   {       
      // The Y-axis label and the logo title follow the same exact report-name test as the data
      // values.
      String YLabel = "Sessions";
      if(ReportName.compareTo("Top API Applications - Bytes") == 0)          
         YLabel = "Bytes";
      String Logo = GFunctions.getLogo("3.3.TopAPIApplications", "Top Data Sets / "+YLabel, session);
      page.append(Logo);

         //Edit for Graph Report
      String DefaultHeight = "300", DefaultWidth = "700";        
      String DefaultType = "Bar", DefaultBarFormat = "No";
      // More than four applications turn the bar format on and raise the height, with more height
      // for hourly spans. k still holds NoEntries from the last application and is passed as the
      // number of slots.
      if(NumApplications > 4) 
      {
         DefaultBarFormat = "yes";
         DefaultHeight = "340";
            if(ReportSpan == 2)
            DefaultHeight = "500";
      }

      StringBuffer Page1 = GFunctions.getMultSeriesGraph("3.3.TopAPIApplications", k, ApplicationLegend, title, YLabel,
         Applications, APICount, session, DefaultType, DefaultHeight, DefaultWidth, DefaultBarFormat,
         NumApplications);
      page.append("<center>" + Page1 + "</center>");
      }
   // GotData is false when BackNo was never positive or the connection failed, so Errors holds
   // either the no-data message or the connection error.
   if(!GotData)
   {     
      page = CErrors.formatErrors(Errors[0],Errors[1]);      
    }
    return page;
   
  } //END METHOD getTopAPIApplication
} //END CLASS
