/*
 * Sends a fixed-layout binary request for CSM address space alerts over a socket, reads back a
 * header with a record count and two thresholds, and turns each matching record into an HTML table
 * row. The one report method writes the request, then reads every record field by field in a
 * strict order, tracking day and year rollover to date each row. It finishes by putting either a
 * threshold banner and the table, or an error message, into the caller's page. It returns true
 * when the server reported more than 250 records, of which only the first 250 are read. Address
 * space names pass through escapeHtml before they go into the table.
 */
package com.melbedex.history.csm;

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

import javax.servlet.http.HttpSession;

public class AlertsForAddrSpaces {
   /**
    * The caller owns page: on success the banner and table are appended, and on error or no
    * matching rows its contents are cleared and replaced with error text. AddressSpaceToGet of
    * null selects every record; otherwise only records whose decoded name equals it are shown.
    */
   public static boolean getAddressSpaceAlerts(String hostToDo, String hostName, short PortIn, int startDay,
             int startJulDay, int startMonth, int startYear, int endYear, int endJulDay,
             int startHour, int endHour, String AddressSpaceToGet, int ReportType,
             HttpSession session, String company, StringBuffer page) {

       String title = "CSM Address Space Alerts ";
       if (AddressSpaceToGet == null) title = title + "for All Address Spaces";
       else title = title + "for " + AddressSpaceToGet;
       String DayOut = Integer.toString(startDay);
       String MonthOut = Integer.toString(startMonth);
       String YearOut = Integer.toString(startYear);
       // Pads one-digit values so dates read as two digits, e.g. day 7 becomes "07".
       if (DayOut.length()   < 2) DayOut =   "0"  + DayOut;
       if (MonthOut.length() < 2) MonthOut = "0"  + MonthOut;
       String ReportPage = "";

       Socket echoSocket = null;
       InetAddress iAddr = null;
       InputStream datain = null;
       boolean gotError = false;
       boolean GotData = false;
       boolean moreData = false;

       String[] Errors = new String[2];
       int ECSAThreshold=0;
       int DSPThreshold=0;

       // Groups digits with commas, e.g. 1234567 prints as 1,234,567.
       DecimalFormat Comma = new DecimalFormat("###,###,###,###,##0");

       try {

              iAddr = InetAddress.getByName(hostToDo);
              echoSocket = new Socket(iAddr, PortIn);

              OutputStream rawOut = (echoSocket.getOutputStream());
              InputStream rawIn = echoSocket.getInputStream();
              BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
              DataOutputStream dOut = new DataOutputStream(buffOut);
              DataInputStream  dIn = new DataInputStream(rawIn);

        //Tell the server what it is about to receive.
        //If the command code input changes, commandCode variable here must change to reflect. DataLength must also change to reflect
        //how many bytes the complete command requires, including header bytes.

                 int PCode1 = 254;
                 int PCode2 = 254;
                 int PCode3 = 3;
                 int PCode4 = 17;

              short CommandCode =  289;

        //  UserID and Password here are 8 chars and translate to the incoming userID and Password

              String UserID =  "12345678";
              String Password = "12345678";

        //How many Reserved bytes there are should not need to change

              String Reserved = "1234567890123456";

        //DataLength is command specific. Only want to change if change the command (the CommandCode), which requires a change in the actual
        //data bytes that are written out.


              short DataLength = 76;
              // Header is 4 zero bytes, port (2), DataLength (2), four code bytes, command (2),
              // user id (8) and password (8), which is 30 bytes. The body is seven shorts (14),
              // reserved (16), numAddresses (2), 10 filler, endType (2) and expType (2), which is
              // 46 bytes. 30 + 46 gives the 76 in DataLength, so adding or removing a field means
              // changing it.
              dOut.write(0);
              dOut.write(0);
              dOut.write(0);
              dOut.write(0);
              dOut.writeShort(PortIn);         //written argument
              dOut.writeShort(DataLength);

              dOut.write(PCode1);
              dOut.write(PCode2);
              dOut.write(PCode3);
              dOut.write(PCode4);

              dOut.writeShort(CommandCode);
              dOut.writeBytes(UserID);         //written argument
              dOut.writeBytes(Password);       //written argument

        //   written arguments for the request
              int ReportSpan = 1;
              // The span is fixed at 1 here rather than taken from the caller.
              dOut.writeShort(ReportSpan);
              dOut.writeShort(startYear);
              dOut.writeShort(startJulDay);
              dOut.writeShort(endYear);
              dOut.writeShort(endJulDay);
              dOut.writeShort(startHour);
              dOut.writeShort(endHour);
              dOut.writeBytes(Reserved);
              short numAddresses=1;
              dOut.writeShort(numAddresses);          //Need this included in the bytes
              for (int i=0; i<10; i++) dOut.writeByte(0); //10 filler bytes
              short endType=0;
              dOut.writeShort(endType);
              short expType=59;
              dOut.writeShort(expType);
              // Output is buffered, so without this flush the request may never leave and the
              // reads below would block.
              dOut.flush();

              DataInputStream input = new DataInputStream(echoSocket.getInputStream());

        //Read the return code and output code.

              short RC = input.readShort();
              short OC = input.readShort();
              int BackNo=0;
              // On a nonzero return code BackNo stays 0, no rows are read, and the method ends
              // with the no-data error.
              if (RC == 0){
                 short RetLen = input.readShort();
                 int ClearHeader = input.readInt();
                 short BackNoIn = input.readShort();
                 BackNo = BackNoIn;
                 // Thresholds are read only on success and shown in the banner in KB.
                 ECSAThreshold = input.readInt();
                 DSPThreshold = input.readInt();
               }

          int Entries = 0;

        // The first table row holds one help form per column, each pointing at an anchor in the
        // help page under the company path.
        if (BackNo > 0) {
           //do header
           ReportPage = ReportPage + "<br><center><table border=2>";

              ReportPage = ReportPage + "<th><font size=2>Date <br> (mm/dd/yyyy)</th>";
              ReportPage = ReportPage + "<th><font size=2>Time </th>";
              ReportPage = ReportPage + "<th><font size=2>Address Space Name</th>";
              ReportPage = ReportPage + "<th><font size=2>Total ECSA <br>(in KB)</th>";
              ReportPage = ReportPage + "<th><font size=2>Total DSP<br>(in KB)</th>";
              //add help icons
              ReportPage=ReportPage+"<tr><td><form action=/"+company+"/servlet/Help method=get>";
              ReportPage=ReportPage+"<INPUT TYPE=Hidden Name=helpHtml ";
              ReportPage=ReportPage+"VALUE=help/csmaddressalert.htm#Date>";
              ReportPage=ReportPage+"<INPUT TYPE=\"image\" ";
              ReportPage=ReportPage+" SRC=/images/help_question.gif border=0>";
              ReportPage=ReportPage+"</td></form>";
              ReportPage=ReportPage+"<td><form action=/"+company+"/servlet/Help method=get>";
              ReportPage=ReportPage+"<INPUT TYPE=Hidden Name=helpHtml ";
              ReportPage=ReportPage+"VALUE=help/csmaddressalert.htm#Time>";
              ReportPage=ReportPage+"<INPUT TYPE=\"image\" ";
              ReportPage=ReportPage+" SRC=/images/help_question.gif border=0>";
              ReportPage=ReportPage+"</td></form>";
              ReportPage=ReportPage+"<td><form action=/"+company+"/servlet/Help method=get>";
              ReportPage=ReportPage+"<INPUT TYPE=Hidden Name=helpHtml ";
              ReportPage=ReportPage+"VALUE=help/csmaddressalert.htm#Name>";
              ReportPage=ReportPage+"<INPUT TYPE=\"image\" ";
              ReportPage=ReportPage+" SRC=/images/help_question.gif border=0>";
              ReportPage=ReportPage+"</td></form>";
              ReportPage=ReportPage+"<td><form action=/"+company+"/servlet/Help method=get>";
              ReportPage=ReportPage+"<INPUT TYPE=Hidden Name=helpHtml ";
              ReportPage=ReportPage+"VALUE=help/csmaddressalert.htm#TotalECSA>";
              ReportPage=ReportPage+"<INPUT TYPE=\"image\" ";
              ReportPage=ReportPage+" SRC=/images/help_question.gif border=0>";
              ReportPage=ReportPage+"</td></form>";
              ReportPage=ReportPage+"<td><form action=/"+company+"/servlet/Help method=get>";
              ReportPage=ReportPage+"<INPUT TYPE=Hidden Name=helpHtml ";
              ReportPage=ReportPage+"VALUE=help/csmaddressalert.htm#TotalDSP>";
              ReportPage=ReportPage+"<INPUT TYPE=\"image\" ";
              ReportPage=ReportPage+" SRC=/images/help_question.gif border=0>";
              ReportPage=ReportPage+"</td></form></tr>";


                  int SaveBackNo = BackNo;
                  int SaveDay = startDay;
          short InDay   = 0;
                  int InHour   = 0;
                  int InMinute = 0;
                  int InSecond = 0;
              boolean doEntry=false;
              boolean doGetDate=false;
              // Records past 250 are left unread in the stream, and the returned flag tells the
              // caller the list was cut.
              if (BackNo > 250) {
                      BackNo = 250;              //only show the first 250 entries
              moreData = true;           //flag for user if more data
              }
                  // Each record is 21 bytes: day (2), hour, minute, second (1 each), 8 name bytes
                  // and two 4-byte totals. All of them must be read in this order, even for rows
                  // not shown, or later records are misread.
                  for (int i=0; i<BackNo; i++) {
              InDay = input.readShort();
              InHour = input.readUnsignedByte();
                          InMinute = input.readUnsignedByte();
                          InSecond = input.readUnsignedByte();
                          doGetDate=false;
                          //if rolled over year, move to the next year
                          if (InDay < SaveDay) {
                // A day lower than the previous one is taken as a new year, e.g. day 365 followed
                // by day 1 moves startYear forward and forces a new date.
                startYear++;
                            doGetDate=true;
                          }
                          //if new day, recalculate the date
                          if (InDay > SaveDay) {
                            doGetDate=true;
                    }
                  SaveDay = InDay;
                          // Date strings are recomputed only when the day changes, so rows on the
                          // same day reuse the previous row's date.
                          if (doGetDate) {
                        String[] Dates = null;
                            Dates = new String[3];
                        //call Julian function here

                            CFunctions.getReverseJulian( SaveDay, startYear, Dates);
                            DayOut = Dates[0];
                            MonthOut = Dates[1];
                            YearOut = Dates[2];
                            if (DayOut.length()   < 2) DayOut =   "0"  + DayOut;
                            if (MonthOut.length() < 2) MonthOut = "0"  + MonthOut;
                          }
                          String AddressSpaceName = "";
                          String strIn = "";
                          // Each of the 8 bytes is decoded with Decode.BackEBCDIC, and any
                          // character equal to a single space is dropped, so blanks inside or
                          // after the name vanish, e.g. "ABC" followed by five blanks becomes
                          // "ABC".
                          for (int s=0; s<8; s++) {
                            int CmdByte1 = input.readUnsignedByte();
                            strIn = Decode.BackEBCDIC(CmdByte1);
                            if (strIn.compareTo(" ") != 0) {
                              AddressSpaceName = AddressSpaceName + strIn;
                            }
                          }
                          AddressSpaceName.trim();
                          //determine which ones to print
                          doEntry = false;
                          // The match is an exact, case-sensitive comparison with the
                          // space-stripped name.
                          if (AddressSpaceToGet == null) doEntry=true;
                          else if (AddressSpaceToGet.compareTo(AddressSpaceName)==0) {
                            doEntry = true;
                          }

                  // One matched row is enough to show the banner and table instead of the no-data
                  // error.
                  if (doEntry) {
                        GotData=true;
                  }
                  // Both totals are read whether or not the row is shown, to keep the stream
                  // aligned.
                  int TotalECSA = input.readInt();
                  int TotalDSP  = input.readInt();

           //create the adjustments for  minute or second values < 10
                  String MinFill = "";
                  // Minutes and seconds get a leading zero but the hour does not, e.g. 9:05:07.
                  if (InMinute < 10) MinFill = "0";
                  String SecFill = "";
                  if (InSecond < 10) SecFill = "0";
                     if (doEntry) {
                   ReportPage = ReportPage + "<tr><td align=center><font size=2>" + MonthOut + "/" + DayOut + "/" + YearOut;
                   ReportPage = ReportPage + "</td><td align=right><font size=2>" + InHour + ":" + MinFill + InMinute +
                                     ":" + SecFill + InSecond + "</td>";
                   ReportPage = ReportPage + "<td align=left><font size=2>" + escapeHtml(AddressSpaceName) + "</td>";
                   ReportPage = ReportPage + "<td align=right><font size=2>" + Comma.format(TotalECSA) + "</td>";
                   ReportPage = ReportPage + "<td align=right><font size=2>" + Comma.format(TotalDSP) + "</td>";
             }
                   // A closing row tag is appended for every record read, including records that
                   // were not shown.
                   ReportPage = ReportPage + "</tr>";
             }
        }
              ReportPage = ReportPage + "</table>";
              input.close();
           echoSocket.close();
         } catch (UnknownHostException e) {
              // The handlers only fill Errors and set gotError; the page is replaced further down.
              CErrors.unknownHostError(Errors, hostToDo, PortIn);
              gotError = true;
         } catch (IOException e) {
                 CErrors.IOError(Errors, hostToDo, PortIn);
                 gotError = true;
                 // The socket is closed here because the normal close is skipped when a read
                 // fails.
                 try { if (echoSocket != null) echoSocket.close(); } catch (IOException ex) { }
             }
            title = title + " for " +  hostName + " " + hostToDo + " ";

       title = title + Integer.toString(startMonth) + "/" + Integer.toString(startDay) + "/" + Integer.toString(startYear);
          title = title + " - " + Integer.toString(startHour);
          // DayOut holds the day of the last record dated, or the padded start day if none was, so
          // the title shows a range only when the records reached a different day.
          int endDay = Integer.parseInt(DayOut);
       if (startDay != endDay) {
           title = title + " to " + MonthOut + "/" + DayOut + "/" + YearOut +
              " -  Hour " + Integer.toString(endHour);
      }
          else if (startHour != endHour) {
            title = title + " to Hour " + Integer.toString(endHour);
       }

            // No matching rows and no socket error together produce the no-CSM-data message.
            if (!GotData && !gotError) {
              CErrors.noCSMData(Errors);
                      gotError = true;
             }
             if (GotData) {
                // Thresholds go above the table so they can be compared with each row's totals.
                page.append("<center><br><big><b>ECSA Threshold: " + Comma.format(ECSAThreshold) +
                     "KB  -  DSP Threshold: " + Comma.format(DSPThreshold) + "KB</b></big></center>");
            page.append(ReportPage);
       }
         if (!GotData || gotError) {
           // Clearing first means the error text replaces anything already in page, including
           // content the caller put there before this call.
           page.setLength(0);
           page.append(CErrors.formatErrors(Errors[0], Errors[1]));
       }
          // The return value only reports truncation; success or failure is shown through page.
          return moreData;
    }

    /**
     * Replaces the five HTML-special characters with entities and turns null into an empty string,
     * e.g. "A<B" becomes "A&lt;B".
     */
    private static String escapeHtml(String s) {
        if (s == null) return "";
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
