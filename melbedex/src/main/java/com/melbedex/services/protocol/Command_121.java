/*
 * Sends a fixed 76-byte binary request for buffer alert details over a TCP socket, then parses the
 * binary reply into six-string rows that it appends to the caller's Vector. The two public
 * overloads write the same header and the same body layout. The first derives the time window from
 * a last hour and minute, a reporting interval and an interval label, using
 * CFunctions.getReverseMin; the second takes explicit years, Julian days and hours. Both then read
 * a return code, a reason code and, for code 0, an entry count followed by records whose layout
 * depends on subCommand 1 or 2, and getBufferPoolType labels the pool id found in subCommand 2
 * records. Each call opens and closes its own socket, and no state is shared between calls.
 */
package com.melbedex.services.protocol;

import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

public class Command_121
{
   final static int      PCODE1     = 0xFE;
   final static int      PCODE2     = 0xFE;
   final static int      PCODE3     = 0x03;
   final static int      PCODE4     = 0x11;
   /**
    * DATALEN is the size of the whole request in bytes, header included: a 12-byte header (int,
    * two shorts, four single bytes), then 2 for the command code, 8 + 8 for user id and password,
    * 2 for the sub-command, 12 for six time shorts, 16 reserved, 2 for subCommand, 10 pool-type
    * bytes and 4 for the last two shorts, giving 76. Any change to the written fields must keep
    * this sum in step.
    */
   final static int      DATALEN    = 76;
   final static short    COMMANDCODE = 0x121;
   /**
    * writeBytes sends one byte per char, so USERID and PASSWORD fill 8 bytes each and RESERVED
    * fills 16; changing a length shifts every later field and breaks the DATALEN total.
    */
   final static String   USERID     = "12345678";
   final static String   PASSWORD   = "12345678";
   final static String   RESERVED   = "1234567890123456";

	/**
	 * Method to obtain buffer alerts at a given time
	 * @param      host            The hostname 
	 * @param      port            Socket Port 
	 * @param      dataStringVec   storing the data 
	 * @param      lastHour        given hour      
	 * @param      lastMin         given minute
	 * @param      repInterval     Reporting interval
	 * @param      subCommand      sub Command
	 * @param      intervalDesc    The interval desc
	*/
   public static int getBufferAlertDetail(String host, short port, Vector dataStringVec, int lastHour, int lastMin, int repInterval, int subCommand, String intervalDesc)
   {
      Socket          sock = null;
      InetAddress     inetAddr = null;
      DataInputStream in = null;
      DataOutputStream out = null;
      // noEntries starts at 0 so that return code 20 can return it directly as "no data". The
      // method returns the entry count from the reply, 0 when there is nothing, and -1 on any
      // failure.
      short returnCode, reasonCode, noEntries = 0;
      int length = 0;
       
      try {
         inetAddr = InetAddress.getByName(host);
         sock = new Socket(inetAddr, port);
         out = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));
  
         // The header fields are written in this exact order, and the reply is read only after the
         // whole request has been flushed.
         out.writeInt(0);                              // timestamp
         out.writeShort(port);                         // socket
         out.writeShort(DATALEN);                      // length
         out.write(PCODE1);                            // packet identifier
         out.write(PCODE2);                            // 2nd packet id
         out.write(PCODE3);                            // packet version
         out.write(PCODE4);                            // packet subtype

         out.writeShort(COMMANDCODE);
         out.writeBytes(USERID);
         out.writeBytes(PASSWORD);
         out.writeShort(1);                            // buffer alert detail

			// The current year and day of year fill the start slots in the "Current" and default
			// branches, and curYear is also the year printed in every date this overload renders.
			GregorianCalendar cal = new GregorianCalendar();
         int curYear  = cal.get(Calendar.YEAR);
         int curDay   = cal.get(Calendar.DAY_OF_YEAR);

         // Each array gets four values from getReverseMin, written in the order [0], [1], [2], [3]
         // into the same slots the range overload uses for year, day, hour and minute.
         int[] revTime = new int[4];
         int[] newTime = new int[4];

			// The label is matched without regard to case, and any other label takes the last
			// branch. Each branch writes exactly 44 bytes, so DATALEN stays 76 whichever branch
			// runs. A null intervalDesc throws here, and the general catch then returns -1.
			if (intervalDesc.compareToIgnoreCase("Current") == 0) {
			    // Get start min 
            CFunctions.getReverseMin(lastHour,lastMin,repInterval,revTime,true);

            // Current year and day go in the slots the range overload uses for start year and
            // start day, and revTime[0] and revTime[1] go in the end year and end day slots.
            // lastHour takes the start hour slot and revTime[2] the end hour slot.
            out.writeShort(curYear);
            out.writeShort(curDay);
            out.writeShort(revTime[0]);
            out.writeShort(revTime[1]);
            out.writeShort(lastHour); 
            out.writeShort(revTime[2]);
            out.writeBytes(RESERVED);

            out.writeShort(subCommand);

            // 10 bytes buffer pool type
            for (int i=0; i < 10 ; i++) out.writeByte(0);

            out.writeShort(lastMin);
            out.writeShort(revTime[3]);
			}
			else if (intervalDesc.compareToIgnoreCase("Last") == 0) {
			    // Get start min 
            CFunctions.getReverseMin(lastHour,lastMin,repInterval,revTime,false);

				// end min
            CFunctions.getReverseMin(lastHour,lastMin,1,newTime,false);

            // revTime, computed with the reporting interval, supplies every start slot, and
            // newTime, computed with an interval of 1, supplies every end slot. The slots
            // alternate start and end for year, day, hour and minute.
            out.writeShort(revTime[0]);
            out.writeShort(revTime[1]);
            
				out.writeShort(newTime[0]);
            out.writeShort(newTime[1]);

            out.writeShort(revTime[2]); 
				out.writeShort(newTime[2]); 
            
				out.writeBytes(RESERVED);

            out.writeShort(subCommand);

            // 10 bytes buffer pool type
            for (int i=0; i < 10 ; i++) out.writeByte(0);

            out.writeShort(revTime[3]);
				out.writeShort(newTime[3]);
			}
			else {
			    // Get start min 
            CFunctions.getReverseMin(lastHour,lastMin,repInterval,revTime,true);

            // This branch matches the "Current" layout, except that the start hour slot and the
            // start minute slot carry 0 instead of lastHour and lastMin.
            out.writeShort(curYear);
            out.writeShort(curDay);
            out.writeShort(revTime[0]);
            out.writeShort(revTime[1]);
            out.writeShort(0); 
            out.writeShort(revTime[2]);
            out.writeBytes(RESERVED);

            out.writeShort(subCommand);

            // 10 bytes buffer pool type
            for (int i=0; i < 10 ; i++) out.writeByte(0);

            out.writeShort(0);
            out.writeShort(revTime[3]);
			}

         // The output is buffered, so without this flush the request could stay in memory while
         // readShort below blocks waiting for a reply.
         out.flush();

         in = new DataInputStream(sock.getInputStream());

         // The reply starts with a return code and a reason code. Only code 0 is followed by the
         // length, timestamp and entry count. Code 20 returns 0 at once, before any further read.
         // Any other code returns -1 before anything is added.
         returnCode = in.readShort();
         reasonCode = in.readShort();

         // Returns taken inside the try still run the finally block, which closes the socket.
         if (returnCode == 0) {
             length = in.readShort();
             int timeStmp = in.readInt();
             noEntries = in.readShort();
             if (noEntries == 0) return noEntries;
         }
         else if (returnCode == 20) return noEntries; // no data 
         else return -1;
 
         String buffer_pool_type = "&nbsp;";

         // For subCommand 1 the reply carries two int thresholds once, then one 21-byte record per
         // entry: a short Julian day, hour, minute and second bytes, an 8-byte EBCDIC name and two
         // int totals. Any subCommand other than 1 or 2 reads no records and adds no rows.
         if (subCommand == 1) {

            int ecsa_thrsh = in.readInt();
            int dsp_thrsh  = in.readInt();

            // Each entry yields zero, one or two rows, depending on how many of its two totals
            // exceed their thresholds.
            for (int i=0; i< noEntries; i++)  {

               int count = 0;
               int julian = in.readShort(); 
               String strJulian[] = new String[3];
               // getReverseJulian fills strJulian, and the date is rendered as
               // strJulian[1]/strJulian[0]/curYear.
               CFunctions.getReverseJulian(julian,curYear,strJulian);

               int h = in.readByte();
               int m = in.readByte();
               int s = in.readByte();
               String hour = String.valueOf(h);
               String min = String.valueOf(m);
               String sec = String.valueOf(s);
               // Single-digit values get a leading zero, so 7 becomes "07" while 12 stays "12".
               if (hour.length() <= 1) hour = "0" + hour;
               if (min.length()  <= 1) min = "0" + min;
               if (sec.length()  <= 1) sec = "0" + sec;
                    
					// The 8 name bytes must be read before the two totals to stay aligned with the
					// record layout.
					byte[] buffer = new byte[8];
					for (int j =0; j<8 ; j++) buffer[j] = in.readByte();

               int tot_ecsa_used = in.readInt();
               int tot_dsp_used  = in.readInt();

               // The comparison is strict, so a total equal to its threshold adds no row. Each row
               // holds date, time, name, "ECSA" or "DSP", threshold and total, in that order.
               if (tot_ecsa_used > ecsa_thrsh) {
               	String[] dataStringArr = new String[6];

                  count = 0;
                  dataStringArr[count++] = new StringBuffer().append(strJulian[1]).append("/").append(strJulian[0]).append("/").append(curYear).toString();
                  dataStringArr[count++] = new StringBuffer().append(hour).append(":").append(min).append(":").append(sec).toString();
                  dataStringArr[count++] = Decode.convertFromEbcdic(buffer);
					   dataStringArr[count++] = "ECSA";
                  dataStringArr[count++] = String.valueOf(ecsa_thrsh);
                  dataStringArr[count++] = String.valueOf(tot_ecsa_used);
                  dataStringVec.addElement(dataStringArr);
               }
               if (tot_dsp_used > dsp_thrsh) {
               	String[] dataStringArr = new String[6];
                  count = 0;
                  dataStringArr[count++] = new StringBuffer().append(strJulian[1]).append("/").append(strJulian[0]).append("/").append(curYear).toString();
                  dataStringArr[count++] = new StringBuffer().append(hour).append(":").append(min).append(":").append(sec).toString();
                  dataStringArr[count++] = Decode.convertFromEbcdic(buffer);
					   dataStringArr[count++] = "DSP";
                  dataStringArr[count++] = String.valueOf(dsp_thrsh);
                  dataStringArr[count++] = String.valueOf(tot_dsp_used);
                  dataStringVec.addElement(dataStringArr);
               }
            }
         }
         else if (subCommand == 2) {

            // For subCommand 2 a single short threshold comes first, then one 14-byte record per
            // entry: a short Julian day, three time bytes, a pool id byte and two ints. Every
            // entry adds exactly one row.
            int threshold = in.readShort();  
            for (int i=0; i < noEntries; i++)
            {
               int count = 0;
               String dataStringArr[] = new String[6];

               int julian = in.readShort(); 
               CFunctions.getReverseJulian(julian,curYear,dataStringArr);
               // This line reads slots [1] and [0] filled by getReverseJulian before they are
               // overwritten, here and on the next line. The final row is threshold, date, time,
               // pool type and the two int values.
               dataStringArr[++count] = new StringBuffer().append(dataStringArr[1]).append("/").append(dataStringArr[0]).append("/").append(curYear).toString();

               dataStringArr[0] = String.valueOf(threshold);

               int h = in.readByte();
               int m = in.readByte();
               int s = in.readByte();
               String hour = String.valueOf(h);
					String min = String.valueOf(m);
					String sec = String.valueOf(s);
					if (hour.length() <= 1) hour = "0" + hour;
               if (min.length()  <= 1) min = "0" + min;
               if (sec.length()  <= 1) sec = "0" + sec;
            
               dataStringArr[++count] = new StringBuffer().append(hour).append(":").append(min).append(":").append(sec).toString();

               int id = in.readByte();
               // id comes from the signed readByte, so getBufferPoolType receives a value from
               // -128 to 127.
               dataStringArr[++count] = getBufferPoolType(id);
               dataStringArr[++count] = String.valueOf(in.readInt());
               dataStringArr[++count] = String.valueOf(in.readInt());
               dataStringVec.addElement(dataStringArr);
            }
         }

         in.close();
         sock.close();

      }
      catch (UnknownHostException uhe) {
           // Rows appended before an exception stay in dataStringVec even though -1 is returned.
           System.err.println("UNKNOWNHOSTEXCEPTION: " + uhe.getMessage());
           System.err.flush();
           return -1; 
      }
      catch (IOException ioe) {
           System.err.println("IOEXCEPTION: " + ioe.getMessage());
           System.err.flush();
           return -1; 
      }
      catch (Exception e) {
           System.err.println("EXCEPTION: " + e.getMessage());
           System.err.flush();
           return -1;
      }
      finally {
         try {
            // This runs after both the early returns and the exceptions, so the socket is closed
            // on every exit; errors on close are ignored.
            if (sock != null) sock.close();
         }
         catch (IOException e2) { }
      }
      // This is the entry count from the reply, not the number of rows added. For example, three
      // subCommand 1 entries that each exceed both thresholds add six rows but return 3.
      return noEntries;
   }

	/**
	 * Method to obtain buffer alerts between date and time
	 * @param      host            The hostname 
	 * @param      port            Socket Port 
	 * @param      dataStringVec   storing the data 
	 * @param      startYear       start year
	 * @param      endYear         end year
	 * @param      startJulDay     start julian day
	 * @param      endJulDay       end julian day
	 * @param      startHour       start hour
	 * @param      endHour         end hour
	 * @param      subCommand      sub Command
	*/
   public static int getBufferAlertDetail(String host, short port, Vector dataStringVec, int startYear, int endYear, int startJulDay, int endJulDay, int startHour, int endHour, int subCommand)
   {
      Socket          sock = null;
      InetAddress     inetAddr = null;
      DataInputStream in = null;
      DataOutputStream out = null;
      short returnCode, reasonCode, noEntries = 0;
      int length = 0;
       
      try {
         inetAddr = InetAddress.getByName(host);
         sock = new Socket(inetAddr, port);
         out = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));
  
         out.writeInt(0);                              // timestamp
         out.writeShort(port);                         // socket
         out.writeShort(DATALEN);                      // length
         out.write(PCODE1);                            // packet identifier
         out.write(PCODE2);                            // 2nd packet id
         out.write(PCODE3);                            // packet version
         out.write(PCODE4);                            // packet subtype
            
         out.writeShort(COMMANDCODE);
         out.writeBytes(USERID);
         out.writeBytes(PASSWORD);
         out.writeShort(1);                            // buffer alert detail                
         
         // The caller's values are written unchanged into the year, day and hour slots, with no
         // range checking.
         out.writeShort(startYear);                    //start year
         out.writeShort(startJulDay);                  //start julian date
         
         out.writeShort(endYear);                      //end year
         out.writeShort(endJulDay);                    //end julian date
                                                       
         out.writeShort(startHour);                    //start hour
         out.writeShort(endHour);                      //end hour
         out.writeBytes(RESERVED);
                                    
         out.writeShort(subCommand);
         
         // 10 bytes buffer pool type                                                                      
         for (int i=0; i < 10 ; i++) out.writeByte(0);  
         
         // The last two shorts are fixed at 0 and 59; in the other overload these slots carry
         // minute values.
         out.writeShort(0);
         out.writeShort(59);

         out.flush();

         in = new DataInputStream(sock.getInputStream());

         returnCode = in.readShort();
         reasonCode = in.readShort();

         if (returnCode == 0) {
             length = in.readShort();
             int timeStmp = in.readInt();
             noEntries = in.readShort();
             if (noEntries == 0) return noEntries;
         }
         else if (returnCode == 20) return noEntries; // no data 
         else return -1;
 
         String buffer_pool_type = "&nbsp;";

         if (subCommand == 1) {

            int ecsa_thrsh = in.readInt();
            int dsp_thrsh  = in.readInt();

            for (int i=0; i< noEntries; i++)  {

               int count = 0;
               int julian = in.readShort(); 
               String strJulian[] = new String[3];
               // startYear is used as the year of every rendered date, even when the range runs to
               // endYear.
               CFunctions.getReverseJulian(julian,startYear,strJulian);

               int h = in.readByte();
               int m = in.readByte();
               int s = in.readByte();
               String hour = String.valueOf(h);
               String min = String.valueOf(m);
               String sec = String.valueOf(s);
               if (hour.length() <= 1) hour = "0" + hour;
               if (min.length()  <= 1) min = "0" + min;
               if (sec.length()  <= 1) sec = "0" + sec;

               byte[] buffer = new byte[8];
               for (int j =0; j<8 ; j++) buffer[j] = in.readByte();

               int tot_ecsa_used = in.readInt();
               int tot_dsp_used  = in.readInt();

               if (tot_ecsa_used > ecsa_thrsh) {
                  String[] dataStringArr = new String[6];

                  count = 0;
                  dataStringArr[count++] = new StringBuffer().append(strJulian[1]).append("/").append(strJulian[0]).append("/").append(startYear).toString();
                  dataStringArr[count++] = new StringBuffer().append(hour).append(":").append(min).append(":").append(sec).toString();
                  dataStringArr[count++] = Decode.convertFromEbcdic(buffer);
                  dataStringArr[count++] = "ECSA";
                  dataStringArr[count++] = String.valueOf(ecsa_thrsh);
                  dataStringArr[count++] = String.valueOf(tot_ecsa_used);
                  dataStringVec.addElement(dataStringArr);
               }
               if (tot_dsp_used > dsp_thrsh) {
                  String[] dataStringArr = new String[6];
                  count = 0;
                  dataStringArr[count++] = new StringBuffer().append(strJulian[1]).append("/").append(strJulian[0]).append("/").append(startYear).toString();
                  dataStringArr[count++] = new StringBuffer().append(hour).append(":").append(min).append(":").append(sec).toString();
                  dataStringArr[count++] = Decode.convertFromEbcdic(buffer);
                  dataStringArr[count++] = "DSP";
                  dataStringArr[count++] = String.valueOf(dsp_thrsh);
                  dataStringArr[count++] = String.valueOf(tot_dsp_used);
                  dataStringVec.addElement(dataStringArr);
               }
            }
         }
         else if (subCommand == 2) {

            int threshold = in.readShort();  
            for (int i=0; i < noEntries; i++)
            {
               int count = 0;
               String dataStringArr[] = new String[6];

               int julian = in.readShort(); 
               // As in the other overload, slots [1] and [0] are read into the date before being
               // replaced by the date and the threshold.
               CFunctions.getReverseJulian(julian,startYear,dataStringArr);
               dataStringArr[++count] = new StringBuffer().append(dataStringArr[1]).append("/").append(dataStringArr[0]).append("/").append(startYear).toString();

               dataStringArr[0] = String.valueOf(threshold);

               int h = in.readByte();
               int m = in.readByte();
               int s = in.readByte();
               String hour = String.valueOf(h);
               String min = String.valueOf(m);
               String sec = String.valueOf(s);
               if (hour.length() <= 1) hour = "0" + hour;
               if (min.length()  <= 1) min = "0" + min;
               if (sec.length()  <= 1) sec = "0" + sec;
            
               dataStringArr[++count] = new StringBuffer().append(hour).append(":").append(min).append(":").append(sec).toString();

               int id = in.readByte();
               dataStringArr[++count] = getBufferPoolType(id);
               dataStringArr[++count] = String.valueOf(in.readInt());
               dataStringArr[++count] = String.valueOf(in.readInt());
               dataStringVec.addElement(dataStringArr);
            }
         }

         in.close();
         sock.close();

      }
      catch (UnknownHostException uhe) {
           System.err.println("UNKNOWNHOSTEXCEPTION: " + uhe.getMessage());
           System.err.flush();
           return -1; 
      }
      catch (IOException ioe) {
           System.err.println("IOEXCEPTION: " + ioe.getMessage());
           System.err.flush();
           return -1; 
      }
      catch (Exception e) {
           System.err.println("EXCEPTION: " + e.getMessage());
           System.err.flush();
           return -1;
      }
      finally {
         try {
            if (sock != null) sock.close();
         }
         catch (IOException e2) { }
      }
      // A successful read returns the reply's entry count; this can differ from the number of rows
      // added.
      return noEntries;
   }

	/**
	 * Ids 0 to 4 map to ECSA pool sizes and ids 5 to 9 to DSP pool sizes, in increasing size; any
	 * other id, including a negative one, maps to "UNKNOWN".
	 */
	static String getBufferPoolType(int id) {
      switch(id) {
      case 0  :  return "ECSA 4K";
      case 1  :  return "ECSA 16K";
      case 2  :  return "ECSA 32K";
      case 3  :  return "ECSA 60K";
      case 4  :  return "ECSA 180K";
      case 5  :  return "DSP 4K";
      case 6  :  return "DSP 16K";
      case 7  :  return "DSP 32K";
      case 8  :  return "DSP 60K";
      case 9  :  return "DSP 180K";
      default :  return "UNKNOWN";
      }
   }
}
