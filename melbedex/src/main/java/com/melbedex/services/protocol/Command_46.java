/*
 * Queries a remote server over one TCP connection per call for logged FTP server events: open
 * connections (command 70), logins (71) or subcommands (72), and turns each returned record into a
 * line of text. Each method writes the same big-endian request: an 8-byte header, four protocol
 * bytes, the command code, credentials, the date and time range, then a tail that depends on the
 * command. It then flushes, polls until reply bytes appear or about ten seconds pass, skips a
 * 10-byte reply header and reads a 16-bit record count. Records are decoded into the caller's
 * Lines array as a sortable digit key, a percent sign, a readable timestamp and the event text.
 * The methods share no state, and they report failures through the caller's Errors array by way of
 * CErrors.
 */
package com.melbedex.services.protocol;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Holds only static methods, so callers need no instance; each call opens its own socket, and the
 * finally block closes it whenever it was created.
 */
public class Command_46 {
   /**
    * Sends command 70 with a foreign address and port. Returns how many entries of Lines were
    * filled, or -1 after a lookup or I/O failure, whose message is put in Errors. Lines needs at
    * least min(entries, 6000) slots, because an index overflow is not an IOException and is not
    * caught here.
    */
   public static int getOpenConnect(String hostToDo, short PortIn, int A1, int A2, int A3, int A4, int startYear, int startMonth, int startJulDay,
            int startDay, int endYear, int endJulDay, int startHour, int startMinutes, int endHour, int endMinutes,
            int startSeconds, int endSeconds, String[] Lines, int foreignPortIn, String[] Errors)
   {
      Socket echoSocket = null;
      InetAddress iAddr = null;
      int NumBytes = 0;             // Number of bytes available from network
      DataOutputStream dOut;        // ip4nps server output stream
      DataInputStream input;        // ip4nps server input stream
      // The host name is held here only for the lookup below; the same variable is reused later to
      // build the padded IP text of each record.
      String Address = "";          // ip4nps server
      Address = hostToDo;    
      
      OutputStream rawOut = null;
      InputStream rawIn = null;
      BufferedOutputStream bufferBOut;
      BufferedInputStream bufferBIn;
      InputStream datain = null;
      
      // These four bytes follow the 8-byte header as the protocol identifier; all three methods
      // send the same values, and only the command code and the request tail differ.
      int PCode1 = 0xfe;
      int PCode2 = 0xfe;
      int PCode3 = 3;
      int PCode4 = 0x11;
      // Command code 70 selects the record layout read below: a julian day, four time bytes, four
      // address bytes and a port.
      short CommandCode = 70;
      // writeBytes sends the low byte of each char, so these strings must stay exactly 8, 8 and 16
      // characters long to match the fixed DataLength.
      String UserID = "12345678";
      String Password = "12345678";
      String Reserved = "1234567890123456";
  
      short DataLength = 0;
      DataLength = 0;
      
      boolean GotData = false;
      boolean gotError = false;
      
      // The count is read as a signed short into NoEntriesIn, then copied to an int that the loop
      // counts down.
      short NoEntriesIn;
      int NoEntries;
      

      StringBuffer data = new StringBuffer();
      int k = 0;
      try
      {
 
        // A failed lookup throws UnknownHostException, which the first catch handles before the
        // general IOException one.
        iAddr = InetAddress.getByName(Address);
        // The constructor connects at once with no timeout given here; the ten-second timeout set
        // later applies only to reads.
        echoSocket = new Socket( iAddr, PortIn );
        
  /* Returns an output stream for this socket */    
        rawOut = echoSocket.getOutputStream();
  /* Returns an input stream for this socket */    
        rawIn = echoSocket.getInputStream();
   
  /* Create buffered and Data output and input objects and associates */

        bufferBOut = new BufferedOutputStream(rawOut);
        // Buffering holds every field until the flush after the last one, so the whole request
        // leaves in one flush.
        dOut = new DataOutputStream(bufferBOut);
        // readShort and the other reads on this stream decode big-endian, the same order
        // DataOutputStream uses for the request.
        bufferBIn = new BufferedInputStream(rawIn);
        input = new DataInputStream(bufferBIn);
   
  /* Write Datalength */
  
        dOut.write(0);      
        // With the write before it, these four zero bytes open the 8-byte header, and DataLength
        // counts them too.
        dOut.write(0);
        dOut.write(0);
        dOut.write(0);
    
  /* Write port */
        dOut.writeShort(PortIn);

        // Set before any read, so each blocking read below waits at most 10000 ms and then throws
        // SocketTimeoutException, an IOException that ends the call with -1.
        echoSocket.setSoTimeout(10000);
        // 74 is the whole message in bytes, header included: 8 header + 4 protocol + 2 command + 8
        // user + 8 password + 2 zero + 12 for six shorts + 16 reserved + 8 for four shorts + 4
        // address + 2 port. Adding or resizing any field means changing this number too.
        DataLength = 74; 
        dOut.writeShort(DataLength);
        
  /* Write protocol identifier bytes */
        
        dOut.write(PCode1);      
        dOut.write(PCode2);
        dOut.write(PCode3);
        dOut.write(PCode4);
   
  
           dOut.writeShort(CommandCode);

          
  /* Write User ID */
          
        dOut.writeBytes(UserID);

  /* Write Password */
          
        dOut.writeBytes(Password);
        // Two zero bytes close the credential block before the date fields.
        dOut.write(0);
        dOut.write(0);
          
  /* Write data */
  
        dOut.writeShort(startYear);          
        // Each value goes out as its low 16 bits. startMonth and startDay are never sent; the
        // request carries only the julian days and years.
        dOut.writeShort(startJulDay);          
        dOut.writeShort(endYear);          
        dOut.writeShort(endJulDay);          
        dOut.writeShort(startHour);          
        dOut.writeShort(endHour);          
        // The 16 reserved bytes sit between the hours and the minutes, and the order written here
        // is the order the server reads.
        dOut.writeBytes(Reserved);

        dOut.writeShort(startMinutes);          
        dOut.writeShort(endMinutes);          
        dOut.writeShort(startSeconds);          
        dOut.writeShort(endSeconds);

        // write keeps only the low 8 bits of each int, so each address part must be 0 to 255 to go
        // out unchanged; 256 would be sent as 0.
        dOut.write(A1);                
        dOut.write(A2);                
        dOut.write(A3);                
        dOut.write(A4);

        // Only the low 16 bits are sent, so the full port range 0 to 65535 fits.
        dOut.writeShort(foreignPortIn);
        
  /* Send data */

        dOut.flush();  /* Otherwise the command would have just sat in
                       * a heap waiting for a flush or close.
                       */

 /* Wait for a reply.  Time out if it takes too long */
        
        NumBytes = input.available();
        
        // Polls every 20 ms. After 501 polls, about ten seconds, it forces NumBytes to 1 just to
        // leave the loop, and the fresh available() check below then decides whether a reply came.
        int cntSleep = 0;
        while (NumBytes == 0)
        {
          // An interrupt is swallowed and polling goes on; the poll counter still bounds the wait.
          try
          {
            Thread.sleep( 20L );           
          }
          catch (InterruptedException insomnia)
          {
          }
          NumBytes = input.available();
          if ( ++cntSleep > 500 )
          {
            // The timeout is only printed; the caller sees it as a return of 0 when nothing is
            // available yet.
            System.err.println("Sleeping too long.");            
            NumBytes = 1;          
          } 
        }
        
  /* Read Data */

        NumBytes = input.available();
        NoEntries = 0;
        // With no reply bytes after the wait, the call returns 0 and leaves Errors untouched,
        // unlike the zero-count case below, which fills it.
        if (NumBytes == 0)
        {
          NoEntries = 0;
        }
        else
        {
          
 /*
  *       Flags           : Error Flags(2)=
  *                       :  bit 1 = invalid user id
  *                       :  bit 2 = invalid password
  *                       : FTP server Port(2) 
  *                       : Device Type(1) (1=Hard Disk, 2 = Disk File)
  */
          
          input.readShort();
          input.readShort();
          input.readShort();
          // With the short read just before, three shorts and an int (10 bytes in all) are
          // consumed and dropped; only the count that follows is used.
          input.readInt();
          
          // The count is signed, so a value with the top bit set comes out negative. A negative
          // count neither fills Errors nor enters the loop, and the call returns 0.
          NoEntriesIn = input.readShort();
          NoEntries = NoEntriesIn;
          if (NoEntries == 0)
          {
            // A zero count writes a title to Errors[0] and a message to Errors[1], so Errors needs
            // at least two slots; the call still returns 0.
            Errors[0] = "No data found"; 
            Errors[1] = "No data was found for the selection criteria " +
            " specified.  You may want to change the selections and resubmit the command."; 
            gotError = true;
          }  
        }
        
        // Records follow the count back to back with no separators, so every field must be read in
        // full and in order.
        if (NoEntries > 0)
        {
          GotData = true;
          k = 0;
          // Each read blocks until its bytes arrive or the socket timeout passes. A stream that
          // ends or stalls mid-record throws an IOException, and k then counts only the records
          // completed before it.
          while (NoEntries > 0)
          {
            NumBytes = input.available();

      /*
       *     Julian day    : (2 bytes)
       */ 
            
            short Day1 = input.readShort();
            int  Day = Day1;
            int YearOut = 0;
            // When no start day was passed, this fills in today's date on the first record;
            // startDay is then nonzero, so later records skip the block.
            if (startDay == 0)
            {
              GregorianCalendar today = new GregorianCalendar();
              startDay = today.get(Calendar.DAY_OF_MONTH );
              startMonth = today.get(Calendar.MONTH);
              // Calendar.MONTH counts from 0, so the increment makes it 1 to 12 before the julian
              // conversion.
              startMonth++;
              startYear = today.get(Calendar.YEAR);
              startJulDay = CFunctions.getJulian(startDay, startMonth, startYear);
            } 
            // A positive endYear means an end date was given, and both the base year and the
            // cutoff day come from it; otherwise the start values, or today's, are used.
            YearOut = endYear > 0 ? endYear : startYear;
            // A record day above the end day (today's where no dates were given) is taken to belong
            // to the year before. For example, endJulDay 10 and record day 360 give endYear - 1.
            if (Day > (endYear > 0 ? endJulDay : startJulDay))
            {
              YearOut = YearOut - 1;
            }
            String[] Dates = null;
            Dates = new String[3];               
            // getReverseJulian fills the three-slot array; this code reads slot 0 as the day and
            // slot 1 as the month and uses no other slot.
            CFunctions.getReverseJulian(Day, YearOut, Dates);
            String DayOut = Dates[0];
            String MonthOut = Dates[1];

      /*
       *           :
       *        Time          : Hour (1 byte)
       *                      : Minute (1 byte)
       *                      : Second (1 byte)
       *                      : HundredSeconds(1 byte)
      */

            int Hour = input.readUnsignedByte();
            // Each time part is one unsigned byte, read in the order hour, minute, second,
            // hundredths.
            int Minute = input.readUnsignedByte();
            int Second = input.readUnsignedByte();
            int TT = input.readUnsignedByte();

            // Values under 10 get a leading 0, so minute 7 prints as 07 in both the key and the
            // readable time.
            String HourFill = "";
            if (Hour < 10)
            {
              HourFill = "0";            
            }

            String MinFill = "";
            if (Minute < 10)
            {
              MinFill = "0";            
            }

            String SecFill = "";
            if (Second < 10)
            {
              SecFill = "0";            
            }

            String TTFill = "";
            if (TT < 10)
            {
              TTFill = "0";            
            }
           
       /*
        *           : Foreign IP address(4)
        */  

            int AIn1 = input.readUnsignedByte();
            // The four unsigned bytes form the dotted address, each 0 to 255, and the port after
            // them is read unsigned, 0 to 65535.
            int AIn2 = input.readUnsignedByte();
            int AIn3 = input.readUnsignedByte();
            int AIn4 = input.readUnsignedByte();
  
       /*
        *           : Foreign Port(2)
        */

            int FPort = input.readUnsignedShort();

            
            // Month and day strings shorter than two characters get a leading zero, so month 3
            // becomes 03 and the key keeps its width.
            if (MonthOut.length() < 2)
            {
              MonthOut =  "0" + MonthOut;
            }
            if (DayOut.length() < 2)
            {
              DayOut =  "0" + DayOut;
            }
            String blanks = "                            ";
            Address = "IP=" + AIn1+"."+AIn2+"."+AIn3+"."+AIn4 + ",";
            int m = 20 - Address.length();
            Address = Address + blanks.substring(0, m);
      
            // The part before % is digits only, in the order year, month, day, hour, minute,
            // second and hundredths. Two-digit parts keep it in time order when lines are sorted
            // as text. After % come the readable date and time and the event text.
            Lines[k] = "" + YearOut + MonthOut + DayOut + HourFill + Hour + 
                            MinFill + Minute + SecFill + Second + TTFill + TT + 
                            "%" + MonthOut + "/" + DayOut + "/" + YearOut + 
                            " " + HourFill + Hour + ":" + MinFill + Minute + ":" +
                            SecFill + Second + "." + TTFill + TT + " " +
                            "FTP Open Connection, " + Address + "Port=" + FPort;
    
            k = k + 1;
            NoEntries = NoEntries - 1;
            // At 6000 records the count is forced to -1 to leave the loop, and any further records
            // the server sent are left unread when the socket closes.
            if (k == 6000)
            { 
              NoEntries = -1;
              System.err.println("FTP Server k > 6000");              
            }
          }                   // End of while
        }                     // End of if NoEntries
      
        // Closing the socket's input stream also closes the socket. On the exception paths these
        // lines are skipped, and the finally block closes the socket instead.
        input.close();
        echoSocket.close();
      }                       // End of try
      catch (UnknownHostException e) 
      {
        // UnknownHostException is a subclass of IOException, so this handler must stay first or
        // the compiler rejects the later catch as unreachable.
        CErrors.unknownHostError(Errors, hostToDo, PortIn);
        gotError = true;
        k = -1;
        
      }
      catch (IOException e) 
      {
        CErrors.IOError(Errors, hostToDo, PortIn);
        gotError = true;
        k = -1;
      }
      
      finally
      {
        // Closes the socket when an exception skipped the close in the try. Closing an already
        // closed Socket has no effect, and an exception here is ignored so it cannot replace the
        // return value.
        if (echoSocket != null)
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
      // Returns 0 when no reply came or the count was zero or negative.
      return k;

   }           // End of method getOpenConnect



   /**
    * Sends command 71 for login records and returns the number of Lines filled, 0 when nothing
    * usable came back, or -1 after a lookup or I/O failure reported in Errors. The request matches
    * getOpenConnect except for its tail, which is an 8-character user ID instead of an address and
    * port. Each 14-byte record carries a user ID in place of the address and port. Lines needs
    * min(count, 6000) slots, and userIDToDo must not be null, since its length is read.
    */
   public static int getPswdVerify(String hostToDo, short PortIn, int A1, int A2, int A3, int A4, int startYear, int startMonth, int startJulDay,
            int startDay, int endYear, int endJulDay, int startHour, int startMinutes, int endHour, int endMinutes,
            int startSeconds, int endSeconds, String[] Lines, String userIDToDo, String[] Errors)
   {
      Socket echoSocket = null;
      InetAddress iAddr = null;
      int NumBytes = 0;             // Number of bytes available from network
      DataOutputStream dOut;        // ip4nps server output stream
      DataInputStream input;        // ip4nps server input stream
      String Address = "";          // ip4nps server
      Address = hostToDo;    
      
      OutputStream rawOut = null;
      InputStream rawIn = null;
      BufferedOutputStream bufferBOut;
      BufferedInputStream bufferBIn;
      InputStream datain = null;
      
      int PCode1 = 0xfe;
      int PCode2 = 0xfe;
      int PCode3 = 3;
      int PCode4 = 0x11;
      short CommandCode = 71;
      // Eight blanks fill the header's user ID slot as single bytes; the caller's user ID goes
      // later in the request, encoded through Decode.createEBCDIC.
      String UserID = "        ";
      String Password = "12345678";
      String Reserved = "1234567890123456";
  
      short DataLength = 0;
      DataLength = 0;
      
      boolean GotData = false;
      boolean gotError = false;
      
      short NoEntriesIn;
      int NoEntries;
      

      StringBuffer data = new StringBuffer();
      int k = 0;
      try
      {
 
        iAddr = InetAddress.getByName(Address);
        echoSocket = new Socket( iAddr, PortIn );
        
  /* Returns an output stream for this socket */    
        rawOut = echoSocket.getOutputStream();
  /* Returns an input stream for this socket */    
        rawIn = echoSocket.getInputStream();
   
  /* Create buffered and Data output and input objects and associates */

        bufferBOut = new BufferedOutputStream(rawOut);
        dOut = new DataOutputStream(bufferBOut);
        bufferBIn = new BufferedInputStream(rawIn);
        input = new DataInputStream(bufferBIn);
   
  /* Write Datalength */
  
        dOut.write(0);      
        dOut.write(0);
        dOut.write(0);
        dOut.write(0);
    
  /* Write port */
        dOut.writeShort(PortIn);

        echoSocket.setSoTimeout(10000);
        // 76 is the 68 bytes common to all three requests (the header through endSeconds) plus the
        // 8 user ID bytes.
        DataLength = 76; 
        dOut.writeShort(DataLength);
        
  /* Write protocol identifier bytes */
        
        dOut.write(PCode1);      
        dOut.write(PCode2);
        dOut.write(PCode3);
        dOut.write(PCode4);
   
  
           dOut.writeShort(CommandCode);

          
  /* Write User ID */
          
        dOut.writeBytes(UserID);

  /* Write Password */
          
        dOut.writeBytes(Password);
        dOut.write(0);
        dOut.write(0);
            
  /* Write data */
  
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

        int CmdOut = 0;
        // Always sends exactly 8 bytes, one per character. A shorter ID is padded with encoded
        // blanks and characters past the eighth are dropped, so ABC goes out as A, B, C and five
        // blanks.
        for (int t = 0; t < 8; t++)
        {
          if (t < userIDToDo.length())
          {
            CmdOut = Decode.createEBCDIC(userIDToDo.substring(t,t + 1));           
          } 
          else
          {
            CmdOut = Decode.createEBCDIC(" ");
          }
          dOut.write(CmdOut);
        }
        
  /* Send data */

        dOut.flush();  /* Otherwise the command would have just sat in
                       * a heap waiting for a flush or close.
                       */

 /* Wait for a reply.  Time out if it takes too long */
        
        NumBytes = input.available();
        
        int cntSleep = 0;
        // The same bounded wait as in getOpenConnect: 20 ms polls, given up after 501.
        while (NumBytes == 0)
        {
          try
          {
            Thread.sleep( 20L );           
          }
          catch (InterruptedException insomnia)
          {
          }
          NumBytes = input.available();
          if ( ++cntSleep > 500 )
          {
            System.err.println("Sleeping too long.");            
            NumBytes = 1;          
          } 
        }
        
  /* Read Data */

        NumBytes = input.available();
        NoEntries = 0;
        if (NumBytes == 0)
        {
          NoEntries = 0;
        }
        else
        {
          
 /*
  *       Flags           : Error Flags(2)=
  *                       :  bit 1 = invalid user id
  *                       :  bit 2 = invalid password
  *                       : FTP server Port(2) 
  *                       : Device Type(1) (1=Hard Disk, 2 = Disk File)
  */
          
          input.readShort();
          input.readShort();
          input.readShort();
          input.readInt();
          
          NoEntriesIn = input.readShort();
          NoEntries = NoEntriesIn;
          // A zero count puts the two-line message in Errors[0] and Errors[1] and returns 0; a
          // negative count returns 0 with no message.
          if (NoEntries == 0)
          {
            Errors[0] = "No data found"; 
            Errors[1] = "No data was found for the selection criteria " +
            " specified.  You may want to change the selections and resubmit the command."; 
            gotError = true;
          }  
        }
        
        if (NoEntries > 0)
        {
          GotData = true;
          k = 0;
          // Each login record is 14 bytes, read in this order: a 2-byte julian day, 4 time bytes
          // and 8 user ID bytes.
          while (NoEntries > 0)
          {
            NumBytes = input.available();

      /*
       *     Julian day    : (2 bytes)
       */ 
            
            short Day1 = input.readShort();
            int  Day = Day1;
            int YearOut = 0;
            // Today's date is filled in once, on the first record, when no start day was passed.
            // The base year below drops by one when the record day is past the cutoff day.
            if (startDay == 0)
            {
              GregorianCalendar today = new GregorianCalendar();
              startDay = today.get(Calendar.DAY_OF_MONTH );
              startMonth = today.get(Calendar.MONTH);
              startMonth++;
              startYear = today.get(Calendar.YEAR);
              startJulDay = CFunctions.getJulian(startDay, startMonth, startYear);
            } 
            YearOut = endYear > 0 ? endYear : startYear;
            if (Day > (endYear > 0 ? endJulDay : startJulDay))
            {
              YearOut = YearOut - 1;
            }
            String[] Dates = null;
            Dates = new String[3];               
            CFunctions.getReverseJulian(Day, YearOut, Dates);
            String DayOut = Dates[0];
            String MonthOut = Dates[1];

      /*
       *           :
       *        Time          : Hour (1 byte)
       *                      : Minute (1 byte)
       *                      : Second (1 byte)
       *                      : HundredSeconds(1 byte)
      */

            int Hour = input.readUnsignedByte();
            int Minute = input.readUnsignedByte();
            int Second = input.readUnsignedByte();
            int TT = input.readUnsignedByte();

            String HourFill = "";
            if (Hour < 10)
            {
              HourFill = "0";            
            }

            String MinFill = "";
            if (Minute < 10)
            {
              MinFill = "0";            
            }

            String SecFill = "";
            if (Second < 10)
            {
              SecFill = "0";            
            }

            String TTFill = "";
            if (TT < 10)
            {
              TTFill = "0";            
            }
           

       /*
        *           : Foreign user ID(8)
        */  
            
              String userIDIn = "";
              // Each of the 8 user ID bytes goes back through Decode.BackEBCDIC, and the results
              // are joined in the order received.
              for (int s = 0; s < 8; s++)
              {
                int CmdByte1 = input.readUnsignedByte();
                userIDIn = userIDIn + Decode.BackEBCDIC(CmdByte1);
              }   

            if (MonthOut.length() < 2)
            {
              MonthOut =  "0" + MonthOut;
            }
            if (DayOut.length() < 2)
            {
              DayOut =  "0" + DayOut;
            }
            // The key, the % sign and the readable time follow the same layout as the other two
            // methods; only the text after them, User= with the 8 decoded characters, differs.
            Lines[k] = "" + YearOut + MonthOut + DayOut + HourFill + Hour + 
                            MinFill + Minute + SecFill + Second + TTFill + TT + 
                            "%" + MonthOut + "/" + DayOut + "/" + YearOut + 
                            " " + HourFill + Hour + ":" + MinFill + Minute + ":" +
                            SecFill + Second + "." + TTFill + TT + " " +
                            "FTP Login, User=" + userIDIn;
    
            k = k + 1;
            NoEntries = NoEntries - 1;
            // The same 6000-record cap as getOpenConnect; unread records are dropped when the
            // socket closes.
            if (k == 6000)
            { 
              NoEntries = -1;
              System.err.println("FTP Server k > 6000");              
            }
          }                   // End of while
        }                     // End of if NoEntries
      
        input.close();
        echoSocket.close();
      }                       // End of try
      catch (UnknownHostException e) 
      {
        // Any handled failure returns -1, even if some Lines were already filled.
        CErrors.unknownHostError(Errors, hostToDo, PortIn);
        gotError = true;
        k = -1;
        
      }
      catch (IOException e) 
      {
        CErrors.IOError(Errors, hostToDo, PortIn);
        gotError = true;
        k = -1;
      }
      
      finally
      {
        // Closes the socket on the exception paths; a second close on the normal path has no
        // effect.
        if (echoSocket != null)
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
      return k;

   }           // End of method getPswdVerify



   /**
    * Sends command 72 for FTP subcommand records, adding an 8-character user ID and a 4-character
    * subcommand to the request. Returns the number of Lines filled, 0 when there was no reply or
    * no positive count, or -1 after a failure written to Errors. Each record holds a subcommand, a
    * user ID and an argument whose length varies, so records here are not a fixed size. Lines
    * needs min(count, 6000) slots, and neither string argument may be null.
    */
   public static int getFTPSubcommand(String hostToDo, short PortIn, int A1, int A2, int A3, int A4, int startYear, int startMonth, int startJulDay,
            int startDay, int endYear, int endJulDay, int startHour, int startMinutes, int endHour, int endMinutes,
            int startSeconds, int endSeconds, String[] Lines, String userIDToDo, String subcmdToDo, String[] Errors)
   {
      Socket echoSocket = null;
      InetAddress iAddr = null;
      int NumBytes = 0;             // Number of bytes available from network
      DataOutputStream dOut;        // ip4nps server output stream
      DataInputStream input;        // ip4nps server input stream
      String Address = "";          // ip4nps server
      Address = hostToDo;    
      
      OutputStream rawOut = null;
      InputStream rawIn = null;
      BufferedOutputStream bufferBOut;
      BufferedInputStream bufferBIn;
      InputStream datain = null;
      
      int PCode1 = 0xfe;
      int PCode2 = 0xfe;
      int PCode3 = 3;
      int PCode4 = 0x11;
      short CommandCode = 72;
      // The header's user ID slot is blanks; the real user ID and subcommand go in the tail of the
      // request.
      String UserID = "        ";
      String Password = "12345678";
      String Reserved = "1234567890123456";
  
      short DataLength = 0;
      DataLength = 0;
      
      boolean GotData = false;
      boolean gotError = false;
      
      short NoEntriesIn;
      int NoEntries;
      

      StringBuffer data = new StringBuffer();
      int k = 0;
      try
      {
 
        iAddr = InetAddress.getByName(Address);
        echoSocket = new Socket( iAddr, PortIn );
        
  /* Returns an output stream for this socket */    
        rawOut = echoSocket.getOutputStream();
  /* Returns an input stream for this socket */    
        rawIn = echoSocket.getInputStream();
   
  /* Create buffered and Data output and input objects and associates */

        bufferBOut = new BufferedOutputStream(rawOut);
        dOut = new DataOutputStream(bufferBOut);
        bufferBIn = new BufferedInputStream(rawIn);
        input = new DataInputStream(bufferBIn);
   
  /* Write Datalength */
  
        dOut.write(0);      
        dOut.write(0);
        dOut.write(0);
        dOut.write(0);
    
  /* Write port */
        dOut.writeShort(PortIn);

        echoSocket.setSoTimeout(10000);
        // 80 is the 68 common bytes plus 8 user ID bytes and 4 subcommand bytes.
        DataLength = 80; 
        dOut.writeShort(DataLength);
        
  /* Write protocol identifier bytes */
        
        dOut.write(PCode1);      
        dOut.write(PCode2);
        dOut.write(PCode3);
        dOut.write(PCode4);
   
  
           dOut.writeShort(CommandCode);

          
  /* Write User ID */
          
        dOut.writeBytes(UserID);

  /* Write Password */
          
        dOut.writeBytes(Password);
        dOut.write(0);
        dOut.write(0);
            
  /* Write data */
  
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

        int CmdOut = 0;
        for (int t = 0; t < 8; t++)
        {
          if (t < userIDToDo.length())
          {
            CmdOut = Decode.createEBCDIC(userIDToDo.substring(t,t + 1));           
          } 
          else
          {
            CmdOut = Decode.createEBCDIC(" ");
          }
          dOut.write(CmdOut);
        }
        // The subcommand follows the user ID as exactly 4 bytes, padded or cut the same way; a
        // three-letter subcommand gets one encoded blank.
        for (int t = 0; t < 4; t++)
        {
          if (t < subcmdToDo.length())
          {
            CmdOut = Decode.createEBCDIC(subcmdToDo.substring(t,t + 1));           
          } 
          else
          {
            CmdOut = Decode.createEBCDIC(" ");
          }
          dOut.write(CmdOut);
        }
        
  /* Send data */

        dOut.flush();  /* Otherwise the command would have just sat in
                       * a heap waiting for a flush or close.
                       */

 /* Wait for a reply.  Time out if it takes too long */
        
        NumBytes = input.available();
        
        int cntSleep = 0;
        while (NumBytes == 0)
        {
          try
          {
            Thread.sleep( 20L );           
          }
          catch (InterruptedException insomnia)
          {
          }
          NumBytes = input.available();
          if ( ++cntSleep > 500 )
          {
            System.err.println("Sleeping too long.");            
            NumBytes = 1;          
          } 
        }
        
  /* Read Data */

        NumBytes = input.available();
        NoEntries = 0;
        if (NumBytes == 0)
        {
          NoEntries = 0;
        }
        else
        {
          
 /*
  *       Flags           : Error Flags(2)=
  *                       :  bit 1 = invalid user id
  *                       :  bit 2 = invalid password
  *                       : FTP server Port(2) 
  *                       : Device Type(1) (1=Hard Disk, 2 = Disk File)
  */
          
          input.readShort();
          input.readShort();
          input.readShort();
          input.readInt();
          
          NoEntriesIn = input.readShort();
          NoEntries = NoEntriesIn;
          if (NoEntries == 0)
          {
            Errors[0] = "No data found"; 
            Errors[1] = "No data was found for the selection criteria " +
            " specified.  You may want to change the selections and resubmit the command."; 
            gotError = true;
          }  
        }
        
        if (NoEntries > 0)
        {
          GotData = true;
          k = 0;
          // A record is 2 day bytes, 4 time bytes, 4 subcommand bytes, 8 user ID bytes, one length
          // byte and that many argument bytes, so it runs from 19 to 274 bytes, and the length
          // byte sets where the next record starts.
          while (NoEntries > 0)
          {
            NumBytes = input.available();

      /*
       *     Julian day    : (2 bytes)
       */ 
            
            short Day1 = input.readShort();
            int  Day = Day1;
            int YearOut = 0;
            // Today's date is filled in on the first record only when no start day was passed.
            if (startDay == 0)
            {
              GregorianCalendar today = new GregorianCalendar();
              startDay = today.get(Calendar.DAY_OF_MONTH );
              startMonth = today.get(Calendar.MONTH);
              startMonth++;
              startYear = today.get(Calendar.YEAR);
              startJulDay = CFunctions.getJulian(startDay, startMonth, startYear);
            } 
            YearOut = endYear > 0 ? endYear : startYear;
            if (Day > (endYear > 0 ? endJulDay : startJulDay))
            {
              YearOut = YearOut - 1;
            }
            String[] Dates = null;
            Dates = new String[3];               
            CFunctions.getReverseJulian(Day, YearOut, Dates);
            String DayOut = Dates[0];
            String MonthOut = Dates[1];

      /*
       *           :
       *        Time          : Hour (1 byte)
       *                      : Minute (1 byte)
       *                      : Second (1 byte)
       *                      : HundredSeconds(1 byte)
      */

            int Hour = input.readUnsignedByte();
            int Minute = input.readUnsignedByte();
            int Second = input.readUnsignedByte();
            int TT = input.readUnsignedByte();

            String HourFill = "";
            if (Hour < 10)
            {
              HourFill = "0";            
            }

            String MinFill = "";
            if (Minute < 10)
            {
              MinFill = "0";            
            }

            String SecFill = "";
            if (Second < 10)
            {
              SecFill = "0";            
            }

            String TTFill = "";
            if (TT < 10)
            {
              TTFill = "0";            
            }
           

       /*
        *           : FTP subcommand(4)
        *           : Foreign user ID(8)
        *           : Argument length(1)
        *           : Argument(length)
        */   

              String ftpCmdIn = "";
              // The subcommand comes before the user ID in each record, the reverse of the order
              // in the request.
              for (int s = 0; s < 4; s++)
              {
                int CmdByte1 = input.readUnsignedByte();
                ftpCmdIn = ftpCmdIn + Decode.BackEBCDIC(CmdByte1);
              }   
              String userIDIn = "";
              for (int s = 0; s < 8; s++)
              {
                int CmdByte1 = input.readUnsignedByte();
                userIDIn = userIDIn + Decode.BackEBCDIC(CmdByte1);
              }   
              // The argument length is one unsigned byte, so an argument has 0 to 255 characters,
              // and a length of 0 leaves argIn empty.
              int Arg = input.readUnsignedByte();
              String argIn = "";
              for (int s = 0; s < Arg; s++)
              {
                int CmdByte1 = input.readUnsignedByte();
                argIn = argIn + Decode.BackEBCDIC(CmdByte1);
              }  
            
            if (MonthOut.length() < 2)
            {
              MonthOut =  "0" + MonthOut;
            }
            if (DayOut.length() < 2)
            {
              DayOut =  "0" + DayOut;
            }
            // The fields are joined as FTP Cmd=, then " ,User=", then " ,Arg=", and Arg= ends the
            // line empty when the length byte was 0.
            Lines[k] = "" + YearOut + MonthOut + DayOut + HourFill + Hour + 
                            MinFill + Minute + SecFill + Second + TTFill + TT + 
                            "%" + MonthOut + "/" + DayOut + "/" + YearOut + 
                            " " + HourFill + Hour + ":" + MinFill + Minute + ":" +
                            SecFill + Second + "." + TTFill + TT + " " +
                            "FTP Cmd=" + ftpCmdIn + " ," + "User=" + userIDIn + " ," + 
                            "Arg=" + argIn;
    
            k = k + 1;
            NoEntries = NoEntries - 1;
            // At 6000 records the loop stops, and later records stay unread.
            if (k == 6000)
            { 
              NoEntries = -1;
              System.err.println("FTP Server k > 6000");              
            }
          }                   // End of while
        }                     // End of if NoEntries
      
        // Closing the input stream closes the socket as well; the finally block covers the paths
        // that skip this.
        input.close();
        echoSocket.close();
      }                       // End of try
      catch (UnknownHostException e) 
      {
        // Each handler passes the host and port to CErrors to fill Errors and makes the call
        // return -1.
        CErrors.unknownHostError(Errors, hostToDo, PortIn);
        gotError = true;
        k = -1;
        
      }
      catch (IOException e) 
      {
        CErrors.IOError(Errors, hostToDo, PortIn);
        gotError = true;
        k = -1;
      }
      
      finally
      {
        // An exception thrown by this close is ignored, so the return value set above stands.
        if (echoSocket != null)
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
      // k counts only the records fully decoded, at most 6000, or is -1 after a handled failure.
      return k;

   }           // End of method getFTPSubcommand

}
