/*
 * Serves a form that asks a remote agent for FTP SMF log entries and shows them as HTML tables.
 * doPost reads and checks the request parameters into local variables and checks the user with
 * CFunctions.gotUserIdNew. It then opens a socket to the chosen host and port, writes one binary
 * request with blank-padded EBCDIC text fields, polls for the reply and turns each returned entry
 * into a table row. Choosing "Both" repeats the socket exchange, server form first and then client
 * form, each in its own table. Any recorded error swaps the tables for formatted error text,
 * printed after the menu built by Menu.setupSession.
 */
package com.melbedex.servlets.session;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.FtpFunctions;
import com.melbedex.util.Menu;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.GregorianCalendar;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * As a SingleThreadModel servlet, the container gives an instance at most one request at a time;
 * all request state here lives in doPost locals.
 */
public class DoFtpSmfLog extends HttpServlet implements SingleThreadModel {
/**
 * Runs in two phases that share local state. The parameter loop fills the query fields, gotError
 * and Errors, and the network phase runs only when no error was recorded.
 */
public void doPost(HttpServletRequest req, HttpServletResponse res)
   throws ServletException, IOException {

   String title = "FTP SMF Log";
   String company = null;
   String hostToDo = null,portToDo = null,hostName = null,
   Access = "0";
   // These defaults apply when a parameter is absent; the padding loops later widen each one to
   // its fixed field width with EBCDIC blanks.
   String startDateToDo = "",
   subcmdToDo = "    ",
   retCodeToDo = "    ",
   userIDToDo = " ",
   dataSetToDo = "         ",
   startTimeToDo = "";

   String clientServerToDo = null,clientServerToDo1 = null,
   endDateToDo = "",
   endTimeToDo = "";

   // Date and time parts stay 0 when no dates are entered, and those zeros are what the request
   // carries. A1 to A4 hold the four address values, and k counts the rows shown.
   int startDay = 0,startMonth = 0,startYear = 0,startJulDay = 0,
   startHour = 0,startMinutes = 0,startSeconds = 0,
   endDay = 0,endMonth = 0,endYear = 0,endJulDay = 0,
   endHour = 0,endMinutes = 0,endSeconds = 0,
   A1 = 0,A2 = 0,A3 = 0,A4 = 0,k = 0;

   short foreignPortIn = 0;

   // Used when no HostPort parameter arrives; it serves both as the socket port and as a field in
   // the request header.
   short PortIn = 5050;

   boolean GotData = false, gotError = false,
   gotADate = false,firstTime = true;

   // Errors[0] holds a short heading and Errors[1] the explanation. A later error overwrites an
   // earlier one, so only the last one detected is shown.
   String Errors[] = new String[2];

   java.util.Enumeration values = req.getParameterNames();
   // enumerate the parameters
   while (values.hasMoreElements()) {
      // Names are matched exactly and case-sensitively, and only the first value of each parameter
      // is used.
      String name = (String)values.nextElement();
	   if (name.compareTo("HostName") == 0) 
	      hostName = req.getParameterValues(name)[0] ;
      else if (name.compareTo("Company") == 0) 
         company = req.getParameterValues(name)[0] ;
      else if (name.compareTo("Access") == 0) 
         Access = req.getParameterValues(name)[0] ;
      else if (name.compareTo("Host") == 0) 
         hostToDo = req.getParameterValues(name)[0] ;
      else if (name.compareTo("HostPort") == 0) {
         portToDo = req.getParameterValues(name)[0] ;
         try {
            // Short.parseShort rejects values above 32767 as well as non-numbers, so such ports
            // are reported as invalid.
            PortIn = Short.parseShort(portToDo);
         } catch (NumberFormatException nfe) {
            CErrors.invalidPortNumber(Errors);
  	    gotError = true;         
         }
         
      }
      if (name.compareTo("StartDate") == 0) {
	 startDateToDo = req.getParameterValues(name)[0];
	 if (startDateToDo.length() > 0) {
	    // The Julian day is computed before the parts are checked; a part of 0 from CFunctions
	    // marks the date as unreadable and makes the entry an error.
	    startDay = CFunctions.getDay(startDateToDo);
	    startMonth = CFunctions.getMonth(startDateToDo);
	    startYear = CFunctions.getYear(startDateToDo);

	    startJulDay = CFunctions.getJulian(startDay,startMonth,startYear);
  	    // Any non-empty date or time field sets gotADate, which later requires that all four of
  	    // them be present.
  	    gotADate = true;
	    if (startDay == 0 || startMonth == 0 ||
		startYear == 0) {
	       Errors[0] = "Invalid start date entry";
	       Errors[1] = "The start date parameter has not  been properly entered.  The date must be valid and in the format 'mm/dd/yyyy'.  The slashes must be entered.";
	       gotError = true;
	    }
	 }
      }
      if (name.compareTo("StartTime") == 0) {
	 startTimeToDo = req.getParameterValues(name)[0];
	 if (startTimeToDo.length() > 0) {
	    // CFunctions returns 99 for a time part it cannot read, so any 99 marks the time as
	    // invalid.
	    startHour = CFunctions.getMyHour(startTimeToDo);
	    startMinutes = CFunctions.getMinutes(startTimeToDo);
	    startSeconds = CFunctions.getSeconds(startTimeToDo);
  	    gotADate = true;
	    if (startHour == 99 || startMinutes == 99 ||
	        startSeconds == 99) {
	       Errors[0] = "Invalid start time entry";
	       Errors[1] = "The start time parameter has not  been properly entered.  The time must be valid and in the format 'hh:mm:ss'.  The colons must be entered.";
	       gotError = true;
	    }
	 }
      }
      if (name.compareTo("EndDate") == 0) {
	 endDateToDo = req.getParameterValues(name)[0];
	 if (endDateToDo.length() > 0) {
	    endDay = CFunctions.getDay(endDateToDo);
	    endMonth = CFunctions.getMonth(endDateToDo);
	    endYear = CFunctions.getYear(endDateToDo);

	    endJulDay = CFunctions.getJulian(endDay,endMonth,endYear);
  	    gotADate = true;
	    if (endDay == 0 || endMonth == 0 ||
		endYear == 0) {
	       Errors[0] = "Invalid end date entry";
	       Errors[1] = "The end date parameter has not  been properly entered.  The date must be valid and in the format 'mm/dd/yyyy'.  The slashes must be entered.";
	       gotError = true;
	    }
	 }
      }
      if (name.compareTo("EndTime") == 0) {
	 endTimeToDo = req.getParameterValues(name)[0];
	 if (endTimeToDo.length() > 0) {
	    endHour = CFunctions.getMyHour(endTimeToDo);
	    endMinutes = CFunctions.getMinutes(endTimeToDo);
	    endSeconds = CFunctions.getSeconds(endTimeToDo);
  	    gotADate = true;
	    if (endHour == 99 || endMinutes == 99 ||
	        endSeconds == 99) {
	       Errors[0] = "Invalid end time entry";
	       Errors[1] = "The end time parameter has not  been properly entered.  The time must be valid and in the format 'hh:mm:ss'.  The colons must be entered.";
	       gotError = true;
	    }
	 }
      }
      if (name.compareTo("Address") == 0) {
	 String addressToDo = req.getParameterValues(name)[0];
	 if (addressToDo.length() > 0) {
	    // The address is split into four values, A1 to A4, that are later written as single bytes;
	    // an empty field leaves all four at 0.
	    A1 = CFunctions.parseAddressField1(addressToDo);
	    A2 = CFunctions.parseAddressField2(addressToDo);
	    A3 = CFunctions.parseAddressField3(addressToDo);
	    A4 = CFunctions.parseAddressField4(addressToDo);
	 }

      }
      if (name.compareTo("Subcommand") == 0) {
	 subcmdToDo = req.getParameterValues(name)[0];
	 // An empty filter becomes blanks, and every text filter is upper-cased before it is encoded.
	 if (subcmdToDo.length() == 0) subcmdToDo = "    ";
	 subcmdToDo = subcmdToDo.toUpperCase();
      }
      if (name.compareTo("ReturnCode") == 0) {
	 retCodeToDo = req.getParameterValues(name)[0];
	 if (retCodeToDo.length() == 0) retCodeToDo = "   ";
	 retCodeToDo = retCodeToDo.toUpperCase();
	 
      }
      if (name.compareTo("UserID") == 0) {
	 userIDToDo = req.getParameterValues(name)[0];
	 if (userIDToDo.length() == 0) userIDToDo = "        ";
	 userIDToDo = userIDToDo.toUpperCase();
      }
      if (name.compareTo("DataSetName") == 0) {
	 dataSetToDo = req.getParameterValues(name)[0];
	 if (dataSetToDo.length() == 0) dataSetToDo =
           "                                            ";
	 dataSetToDo = dataSetToDo.toUpperCase();
      }

      if (name.compareTo("ForeignPort") == 0) {
	 String foreignPortToDo = req.getParameterValues(name)[0];
	 if (foreignPortToDo.length() > 0) {
            try {
	       // The value is parsed as an int and then cast, so a port above 32767 wraps negative.
	       // For 40000 the short is -25536, yet writeShort still sends the same two bytes as
	       // unsigned 40000.
	       foreignPortIn = (short) Integer.parseInt(foreignPortToDo);
            } catch (NumberFormatException nfe) {
	       Errors[0] = "Invalid foreign port";
	       Errors[1] = "The foreign port parameter has not  been properly entered.  The port is a numeric value.  Please check the entry.";
	       gotError = true;
            }
         }

      }
      if (name.compareTo("ClientServer") == 0) {
         // clientServerToDo keeps the requested choice, and clientServerToDo1 holds the form used
         // for the current exchange, which the loop below may change.
         clientServerToDo = req.getParameterValues(name)[0];
         clientServerToDo1 = clientServerToDo;
      }
      if (name.compareTo("TotBytes") == 0) {
	 String totBytesToDo = req.getParameterValues(name)[0];
	 if (totBytesToDo.length() > 0) {
            try {
	       Long.parseLong(totBytesToDo);
            } catch (NumberFormatException nfe) {
            }
         }

      }
   }
   // These checks run only when some date or time was entered and no error exists yet. The end is
   // then compared with the start field by field, from year down to second, and the first field
   // that differs decides. Example: start 03/10/2024 10:00:00 and end 03/10/2024 09:59:59 agree on
   // year, month and day, then hour 9 < 10 gives an end-time error. An identical start and end
   // pass.
   if (gotADate && gotError == false) {
      if (startDateToDo.length() == 0 || startTimeToDo.length() == 0 ||
          endDateToDo.length() == 0 || endTimeToDo.length() == 0) {
	 Errors[0] = "Invalid date / time entry";
	 Errors[1] = "The date / time parameters have not  been properly entered.  If any date or time parameter is entered, then all must be entered.";
	 gotError = true;
      }
      else {
	 if (endYear < startYear) {
	    Errors[0] = "Invalid end date entry";
	    Errors[1] = "The ending year entered is smaller than the starting year.";
	    gotError = true;
	 }
	 else if (endYear == startYear) {
	    if (endMonth < startMonth) {
	       Errors[0] = "Invalid end date entry";
	       Errors[1] = "The ending month entered is smaller than the starting month.";
	       gotError = true;
	    }
	    else if (endMonth == startMonth) {
	       if (endDay < startDay) {
		  Errors[0] = "Invalid end date entry";
		  Errors[1] = "The ending day entered is smaller than the starting day.";
		  gotError = true;
	       }
	       else if (endDay == startDay) {
		  if (endHour < startHour) {
		     Errors[0] = "Invalid end time entry";
		     Errors[1] = "The ending hour entered is smaller than the starting hour.";
		     gotError = true;
	          }
		  else if (endHour == startHour) {
		     if (endMinutes < startMinutes) {
			Errors[0] = "Invalid end time entry";
			Errors[1] = "The ending minute entered is smaller than the starting minute.";
			gotError = true;
		     }
		     else if (endMinutes == startMinutes) {
			if (endSeconds < startSeconds) {
			   Errors[0] = "Invalid end time entry";
			   Errors[1] = "The ending second entered is smaller than the starting second.";
			   gotError = true;
			}
		     }
		  }
	       }
	    }
         }
      }
   }

   // The content type is set before getWriter so that the writer is created with it.
   res.setContentType("text/html");
   PrintWriter out = res.getWriter();
   // page collects finished tables, while prePage collects the rows of the current exchange until
   // they are wrapped in a header.
   StringBuffer page = new StringBuffer(1000);
   StringBuffer prePage = new StringBuffer(250);
   Socket echoSocket = null;
   InetAddress iAddr = null;
   InputStream datain = null;

   HttpSession session = req.getSession(true);
   // The user check runs only if the parameters were valid, and its result becomes the error flag,
   // so a failed check skips the network phase.
   if (gotError == false) gotError = CFunctions.gotUserIdNew(
hostToDo,PortIn,session,Errors,req);
   if (gotError == false) {
      try {
         iAddr = InetAddress.getByName(hostToDo);
         // "Both" runs the query twice: first for the server log, then for the client log
         do {
            // With "Both", the first pass uses the Server form. The second pass uses Client and
            // also overwrites clientServerToDo, so the loop condition fails after exactly two
            // passes. Any other value keeps clientServerToDo1 as sent, and the loop runs once.
            if (clientServerToDo.compareTo("Both") == 0) {
               if (firstTime) {
                  clientServerToDo1 = "Server";
                  firstTime = false;
               }
               else {
                  clientServerToDo1 = "Client";
                  clientServerToDo = clientServerToDo1;
               }
            }

	    // Each pass opens its own connection; the input stream and socket are closed at the end of
	    // that pass.
	    echoSocket = new Socket(iAddr,PortIn);
            OutputStream rawOut = echoSocket.getOutputStream();
	    InputStream rawIn = echoSocket.getInputStream();
            BufferedOutputStream buffOut =
	       new BufferedOutputStream(rawOut);
	    DataOutputStream dOut = new DataOutputStream(buffOut);

	    BufferedInputStream buffIn =
	       new BufferedInputStream(rawIn);

	    DataInputStream input = new DataInputStream(buffIn);
            int PCode1 = 254,PCode2 = 254,PCode3 = 3,PCode4 = 17;
            short CommandCode = 75;
            // DataLength equals the total number of bytes written below. That is 32 header bytes
            // (four zeros, port, length, four code bytes, command code, 8-byte user, 8-byte
            // password, two zeros), then 42 bytes of dates, times, reserved block, address and
            // foreign port, then 63 of padded text (8+4+4+44+3). The client form adds a second
            // 8-byte user ID, which gives 145 along with command 76.
            short DataLength = 137;
	    if (clientServerToDo1.compareTo("Client") == 0) {
		    CommandCode = 76;
		    DataLength = 145;
	    }
            String UserID = "12345678";
            String Password = "12345678";
            String Reserved = "1234567890123456";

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
	    // writeBytes sends the low byte of each char, so these fixed fields go out as ASCII,
	    // unlike the EBCDIC text fields further on.
	    dOut.writeBytes(UserID);
	    dOut.writeBytes(Password);
            dOut.write(0);
            dOut.write(0);

            // Each date and time part goes out as a two-byte big-endian value. Start and end hours
            // come before the reserved block, and minutes and seconds come after it.
            dOut.writeShort(startYear);
            dOut.writeShort(startJulDay);
            dOut.writeShort(endYear);
            dOut.writeShort(endJulDay);
            dOut.writeShort(startHour);
            dOut.writeShort(endHour);
            dOut.writeBytes(Reserved);
            dOut.writeShort(startMinutes);
            dOut.writeShort(endMinutes);
            dOut.writeShort(startSeconds);
            dOut.writeShort(endSeconds);
            // write(int) keeps only the low eight bits of each address value.
            dOut.write(A1);
            dOut.write(A2);
            dOut.write(A3);
            dOut.write(A4);
            dOut.writeShort(foreignPortIn);
            // text fields are sent as blank-padded EBCDIC
            int len = userIDToDo.length();
            int t,CmdOut;
            // Each text field is sent one char at a time through Decode.createEBCDIC and padded
            // with blanks to a fixed width: user ID 8, subcommand 4, data set 44, return code 3.
            // Longer input is cut at that width.
            for (t = 0;t < 8;t++) {
	       if (t < len)
	          CmdOut = Decode.createEBCDIC(userIDToDo.substring(t,t+1));
	       else
	          CmdOut = Decode.createEBCDIC(" ");
	       dOut.write(CmdOut);
            }
	    // Only the client form sends the user ID a second time.
	    if (clientServerToDo1.compareTo("Client") == 0) {
	       for (t = 0;t < 8;t++) {
		  if (t < len)
		     CmdOut = Decode.createEBCDIC(userIDToDo.substring(t,
		     t+1));
		  else
		     CmdOut = Decode.createEBCDIC(" ");
		  dOut.write(CmdOut);
	       }
	    }
            len = subcmdToDo.length();
            for (t = 0;t < 4;t++) {
	       if (t < len)
	          CmdOut = Decode.createEBCDIC(subcmdToDo.substring(t,t+1));
	       else
	          CmdOut = Decode.createEBCDIC(" ");
	       dOut.write(CmdOut);
            }
            dOut.write(0);
            dOut.write(0);
            dOut.write(0);
            dOut.write(0);
            len = dataSetToDo.length();
            for (t = 0;t < 44;t++) {
	       if (t < len)
	          CmdOut = Decode.createEBCDIC(dataSetToDo.substring(t,t+1));
	       else
	          CmdOut = Decode.createEBCDIC(" ");
	       dOut.write(CmdOut);
            }
            len = retCodeToDo.length();
            for (t = 0;t < 3;t++) {
	       if (t < len)
	          CmdOut = Decode.createEBCDIC(retCodeToDo.substring(t,t+1));
	       else
	          CmdOut = Decode.createEBCDIC(" ");
	       dOut.write(CmdOut);
            }
	    // The flush pushes the buffered request onto the socket before polling; otherwise
	    // BufferedOutputStream may keep the bytes and no reply would arrive.
	    dOut.flush();
	    int NumBytes = input.available();
            int cntSleep = 0;
            // poll for the reply, giving up after about 500 tries
            while (NumBytes == 0) {
	       try {
	          Thread.sleep(20L);
               }
	       catch (InterruptedException insomnia) {
	       }
	       NumBytes = input.available();
               cntSleep++;
               // After 501 sleeps of 20 ms, about ten seconds, the error is recorded. NumBytes is
               // set to 1 only to leave the loop, and the real count is read again below.
               if (cntSleep > 500) {
	          Errors[0] = "Error retrieving data";
	          Errors[1] = "An error has occurred retrieving data  for this command.  There may be too many entries to download.   Please refine the search criteria.  If you continue to get this error, please report this to the appropriate support personnel for this product.";
		  gotError = true;
                  NumBytes = 1;
               }
            }
            // If nothing arrived, NoEntries stays 0 and no rows are built. Otherwise ten leading
            // reply bytes (three shorts and an int) are skipped before the two-byte entry count.
            NumBytes = input.available();
            int NoEntries = 0;
            if (NumBytes == 0)
               NoEntries = 0;
            else {
	       input.readShort();
               input.readShort();
               input.readShort();
	       input.readInt();
	       NoEntries = input.readShort();
	    }
            // Entries are read in a fixed order. A server-form entry is 94 bytes: 2 day, 4 start
            // time, 4 end time, 4 address, 2 foreign port, 8 user, 3 one-byte codes, 3 reply, 4
            // byte count, 44 data set, 8 member, 8 abnormal end. A client-form entry is 86 bytes,
            // with an 8-byte remote user ID after the user field and no member or abnormal end
            // fields.
            if (NoEntries > 0) {
               GotData = true;
               String DsnIn,SecFill,MinFill,Description;
               k = 0;
               while (NoEntries > 0) {
	          NumBytes = input.available();

                  int Day = input.readShort();
                  DsnIn = " ";
                  // When no dates were entered, today's date becomes the reference;
                  // GregorianCalendar months count from 0, hence the increment. Setting startDay
                  // means this runs at most once per request.
                  if (startDay == 0) {
                     GregorianCalendar today = new GregorianCalendar();
                     startDay = today.get(GregorianCalendar.DAY_OF_MONTH);
                     startMonth =
	                today.get(GregorianCalendar.MONTH);
                     startMonth++;
                     startYear =
	                today.get(GregorianCalendar.YEAR);
                     startJulDay =
			CFunctions.getJulian(startDay,startMonth,startYear);
                  }
                  // The end year is used when dates were entered; otherwise the start year is
                  // used, which is today's year here.
                  int YearOut = endYear > 0 ? endYear : startYear;
                  // Records carry only a day number. One later than the reference day (the window's
                  // end day, or today where no dates were entered) is taken to be from the previous
                  // year. For example, reference day 10 of 2024 and record day 360 gives 2023.
                  if (Day > (endYear > 0 ? endJulDay : startJulDay)) YearOut--;
                  String Dates[] = new String[3];
                  // getReverseJulian fills Dates from the day number and year, and only its first
                  // two elements are used, as the day and month text.
                  CFunctions.getReverseJulian(Day,YearOut,Dates);
                  String DayOut = Dates[0];
                  String MonthOut = Dates[1];
                  int Hour = input.readUnsignedByte();
                  int Minute = input.readUnsignedByte();
                  int Second = input.readUnsignedByte();
                  int TT = input.readUnsignedByte();
                  // The fill strings pad the minute, the second and the fourth time byte to two
                  // digits, so minute 5 prints as "05"; the hour is not padded.
                  MinFill = "";
                  if (Minute < 10) MinFill = "0";
                  SecFill = "";
                  if (Second < 10) SecFill = "0";
                  String TTFill = "";
                  if (TT < 10) TTFill = "0";
                  int EndHour = input.readUnsignedByte();
		  int EndMinute = input.readUnsignedByte();
		  int EndSecond = input.readUnsignedByte();
		  int EndTT = input.readUnsignedByte();
		  String EndMinFill = "";
		  if (EndMinute < 10) EndMinFill = "0";
		  String EndSecFill = "";
		  if (EndSecond < 10) EndSecFill = "0";
		  String EndTTFill = "";
		  if (EndTT < 10) EndTTFill = "0";

                  // The four address bytes are read unsigned, so each prints in the range 0 to
                  // 255.
                  int AIn1 = input.readUnsignedByte();
                  int AIn2 = input.readUnsignedByte();
                  int AIn3 = input.readUnsignedByte();
                  int AIn4 = input.readUnsignedByte();
		  int FIn1 = input.readUnsignedByte();
		  int FIn2 = input.readUnsignedByte();
                  // The two port bytes combine high byte first, so bytes 1 and 4 give 260.
                  int FPort = FIn2+FIn1*256;
                  int CmdByte1;
                  String userIDIn = "";
                  for (int s = 0;s < 8;s++) {
                     CmdByte1 = input.readUnsignedByte();
                     userIDIn+= Decode.BackEBCDIC(CmdByte1);
                  }
		  String rmtUserIDIn = "";
		  // The remote user ID is present only in client-form entries; reading it for the server
		  // form would shift every later field.
		  if (clientServerToDo1.compareTo("Client") == 0)
		  for (int s = 0;s < 8;s++) {
		     CmdByte1 = input.readUnsignedByte();
		     rmtUserIDIn += Decode.BackEBCDIC(CmdByte1);
		  }

                  CmdByte1 = input.readUnsignedByte();
		  String RType = Decode.BackEBCDIC(CmdByte1);
		  String DataMode = " ";
		  // An unknown mode code leaves DataMode blank, an unknown format code shows the decoded
		  // character itself, and any data set type other than P or H shows as Sequential.
		  if (RType.compareTo("S") == 0)
		     DataMode = "Stream";
		  else if (RType.compareTo("B") == 0)
		     DataMode = "Block";
		  else if (RType.compareTo("C") == 0)
		     DataMode = "Compressed";

                  CmdByte1 = input.readUnsignedByte();
		  RType = Decode.BackEBCDIC(CmdByte1);
		  String DataFormat = RType;
		  if (RType.compareTo("A") == 0)
		     DataFormat = "ASCII";
		  else if (RType.compareTo("E") == 0)
		     DataFormat = "EBCDIC";

                  CmdByte1 = input.readUnsignedByte();
		  RType = Decode.BackEBCDIC(CmdByte1);
		  String DataSetType = " ";
		  if (RType.compareTo("P") == 0)
		     DataSetType = "Partitioned";
		  else if (RType.compareTo("H") == 0)
		     DataSetType = "HFS";
		  else
		     DataSetType = "Sequential";

		  String LastReply = "";
                  for (int s = 0;s < 3;s++) {
                     CmdByte1 = input.readUnsignedByte();
                     LastReply+= Decode.BackEBCDIC(CmdByte1);
                  }
	          // The three-character last reply is looked up by FtpFunctions.decodeLastReply to
	          // fill the Description column.
	          Description = FtpFunctions.decodeLastReply(LastReply);

		  // The grouping pattern prints 1234567 as 1,234,567 in a locale that groups with commas.
		  DecimalFormat commaFormat = new DecimalFormat("###,###,###,##0");

		  int BytesTot = input.readInt();
		  String BytesTotPrt = commaFormat.format(BytesTot);
                  // DsnIn starts as a single blank, so the shown name is that blank followed by
                  // all 44 decoded chars, trailing blanks included.
                  for (int s = 0;s < 44;s++) {
                     CmdByte1 = input.readUnsignedByte();
                     DsnIn+= Decode.BackEBCDIC(CmdByte1);
                  }
		  String MemberIn = "";
		  String AbnormalEndIn = "";
		  // Member and abnormal end fields exist only in server-form entries. Every blank is
		  // dropped, interior ones included, and an all-blank field prints "-".
		  if (clientServerToDo1.compareTo("Server") == 0) {
		     boolean gotNonBlank = false;
		     for (int s = 0;s < 8;s++) {
			CmdByte1 = input.readUnsignedByte();
			String Str1 = Decode.BackEBCDIC(CmdByte1);
			if (Str1.compareTo(" ") != 0) {
			   gotNonBlank = true;
			   MemberIn += Str1;
			}
		     }
		     if (!gotNonBlank) MemberIn = "-";

		     gotNonBlank = false;
		     for (int s = 0;s < 8;s++) {
			CmdByte1 = input.readUnsignedByte();
			String Str1 = Decode.BackEBCDIC(CmdByte1);
			if (Str1.compareTo(" ") != 0) {
			   gotNonBlank = true;
			   AbnormalEndIn += Str1;
			}
		     }
		     if (!gotNonBlank) AbnormalEndIn = "-";
		  }

                  NoEntries--;
	          k++;
                  // Reading stops at the 6000th entry. NoEntries of -1 ends the loop once this row
                  // has been appended, and any unread bytes stay on the socket that is closed
                  // below.
                  if (k == 6000) {
                     NoEntries = -1;
                     System.err.println("FTP SMF k > 6000");
                  }
                  // Cell order must match the header built below for the same form; client-only
                  // and server-only cells are added under the same conditions as their headers.
                  prePage.append("<tr><td>");
                  prePage.append("<font size=2>"+k+"</td><td align=right><font size=2>"+
			  MonthOut+"/"+DayOut+"/"+YearOut);
                  prePage.append("</td><td align=right><font size=2>"+
			  Hour+":"+MinFill+Minute+":"+SecFill+Second+"."+
                          TTFill+TT+"</td>");
                  prePage.append("<td align=right><font size=2>"+
			  EndHour+":"+EndMinFill+EndMinute+":"+
			  EndSecFill+EndSecond+"."+EndTTFill+EndTT+"</td>");
		  prePage.append("<td align=right><font size=2>"+
			  AIn1+"."+AIn2+"."+AIn3+"."+AIn4+"</td>");
		  prePage.append("<td align=right><font size=2>"+FPort+"</td>");
		  // Text decoded from the reply is HTML-escaped before it goes into the page.
		  prePage.append("<td align=left><font size=2>"+
			  escapeHtml(userIDIn)+"</td>");
		  if (clientServerToDo1.compareTo("Client") == 0)
		  prePage.append("<td align=left><font size=2>"+
			  escapeHtml(rmtUserIDIn)+"</td>");
		  prePage.append("<td align=left><font size=2>"+
		          DataMode+"</td>");
		  prePage.append("<td align=left><font size=2>"+
			  escapeHtml(DataFormat)+"</td>");
		  prePage.append("<td align=left><font size=2>"+
		          DataSetType+"</td>");
		  prePage.append("<td align=right><font size=2>"+
		          BytesTotPrt+"</td>");
                  prePage.append("<td align=left><font size=2>"+
                          escapeHtml(LastReply)+"</td>");
                  prePage.append("<td align=left><font size=2>"+
			  Description+"</td>");
		  prePage.append("<td align=left><font size=2>"+
			  escapeHtml(DsnIn)+"</td>");
		  if (clientServerToDo1.compareTo("Server") == 0) {
		  prePage.append("<td align=left><font size=2>"+
		          escapeHtml(MemberIn)+"</td>");
		  prePage.append("<td align=left><font size=2>"+
			  escapeHtml(AbnormalEndIn)+"</td>");
                  }
		  prePage.append("</tr>");
	       }
               prePage.append("</table>");
	    }
            // Caption, header and rows go into page only when this pass produced rows, so an empty
            // pass adds nothing. Resetting prePage and GotData lets a second "Both" pass start
            // fresh.
            if (GotData) {
	       page.append("<table border=2>");
	       page.append("<caption><b>");
	       if (clientServerToDo1.compareTo("Client") == 0)
	          page.append("FTP Client");
	       else
	          page.append("FTP Server");
	       page.append("</b></caption>");
	       page.append("<th><font size=2>Count</th>");
	       page.append("<th><font size=2>Date (mm/dd/yyyy)</th>");
	       page.append("<th><font size=2>Start Time</th><th><font size=2>End Time</th>");
	       page.append("<th><font size=2>Address</th><th><font size=2>Foreign Port</th>");
	       page.append("<th><font size=2>User ID</th>");
	       if (clientServerToDo1.compareTo("Client") == 0)
		  page.append("<th><font size=2>Remote User ID</th>");
	       page.append("<th><font size=2>Data Mode</th><th><font size=2>Data Format</th>");
	       page.append("<th><font size=2>Data Set Type</th>");
	       page.append("<th><font size=2>Total Bytes</th><th><font size=2>Return Code</th>");
	       page.append("<th><font size=2>Description</th><th><font size=2>Data Set Name</th>");
	       if (clientServerToDo1.compareTo("Server") == 0) {
		  page.append("<th><font size=2>Member</th>");
		  page.append("<th><font size=2>Abnormal End</th>");
               }
               page.append(prePage);
               // clientServerToDo is still "Both" here only during the first pass, so the break
               // falls between the server and client tables.
               if (clientServerToDo.compareTo("Both") == 0 && GotData)
		  page.append("<br>");
               prePage = new StringBuffer(250);
               GotData = false;
            }
            input.close();
            echoSocket.close();
         }
         while (clientServerToDo.compareTo("Both") == 0);
      }

      catch (UnknownHostException e) {
         // A failed host lookup and any read or write failure, including a reply that ends before
         // every expected field is read, become error text instead of a page of rows.
         CErrors.unknownHostError(Errors,hostToDo,PortIn);
         gotError = true;
      }
      catch (IOException e) {
         CErrors.IOError(Errors,hostToDo,PortIn);
         gotError = true;
      }
      finally {
         // The finally block closes the socket from the latest pass when an exception cuts the
         // exchange short.
         if (echoSocket != null) {
            try {
               echoSocket.close();
            } catch (IOException e) {
            }
         }
      }
   }
   // An exchange that succeeds but yields no table at all is reported as "No data found".
   if (gotError == false && page.length() == 0) {
      Errors[0] = "No data found";
      Errors[1] = "No data was found for the selection criteria  specified.  You may want to change the selections and resubmit the command.";
      gotError = true;
   }
   // On any error, the formatted error text replaces whatever tables were built.
   if (gotError)
      page = CErrors.formatErrors(Errors[0],Errors[1]);
   out.println("<HTML><HEAD><TITLE>");
   out.println(title);
   out.println("</TITLE></HEAD><BODY>");
   StringBuffer menu = new StringBuffer(500);
   // The menu buffer passed to Menu.setupSession is printed ahead of the results.
   Menu.setupSession(hostToDo,hostName,
     portToDo,"FTPSMFFields.htm","FtpSmf","FTPSMFLog",title,
     Access,company,res,menu);
   out.println(menu);
   menu.setLength(0);
   menu = null;
   out.println(page);
   out.println("</BODY></HTML>");
   out.close();

}
/**
 * Replaces the five HTML-special characters with entities; null gives an empty string.
 */
private static String escapeHtml(String s) {
   if (s == null) return "";
   StringBuffer sb = new StringBuffer(s.length());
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
/**
 * GET requests get the same handling as POST.
 */
public void doGet(HttpServletRequest req, HttpServletResponse res)
   throws ServletException, IOException {
   doPost(req,res);

}
}
