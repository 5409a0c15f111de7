package com.melbedex.services.protocol;

import com.melbedex.util.CFunctions;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

/**
 * Client for command 0x118, the traceroute history of a date and hour range. Each trace becomes
 * an int[] {year, day of year, hour, minute, second, four target octets, number of hops} in
 * dataVec, followed when it has hops by an int[] of five ints a hop: four octets and the
 * response time in ms.
 */
public class Command_118
{
   final static int      PCODE1     = 0xFE;
   final static int      PCODE2     = 0xFE;
   final static int      PCODE3     = 0x03;
   final static int      PCODE4     = 0x11;
   /**
    * 30 bytes up to the password, the short 1, six range shorts, 16 reserved bytes, the target
    * address and the start and end minute: 68.
    */
   final static int      DATALEN    = 68;
   final static short    COMMANDCODE = 0x118;
   final static String   USERID     = "12345678";
   final static String   PASSWORD   = "12345678";
   final static String   RESERVED   = "1234567890123456";

	/**
	 * Method to obtain the traces between two dates and hours
	 * @param      host            The hostname
	 * @param      port            Socket Port
	 * @param      address         target address, or null for every target
	 * @param      dataVec         storing the data
	 * @return     the number of traces, 0 when none, -1 on an error
	*/
   public static int getTracerteReport(String host, short port, String address, int startYear, int endYear, int startJulDay, int endJulDay, int startHour, int endHour, Vector dataVec)
   {
      Socket          sock = null;
      DataInputStream in = null;
      DataOutputStream out = null;
      short returnCode, noEntries = 0;
      try {
         sock = new Socket(InetAddress.getByName(host), port);
         out = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));
         out.writeInt(0);                              // timestamp
         out.writeShort(port);                         // socket
         out.writeShort(DATALEN);                      // length
         out.write(PCODE1);
         out.write(PCODE2);
         out.write(PCODE3);
         out.write(PCODE4);
         out.writeShort(COMMANDCODE);
         out.writeBytes(USERID);
         out.writeBytes(PASSWORD);
         out.writeShort(1);
         out.writeShort(startYear);
         out.writeShort(startJulDay);
         out.writeShort(endYear);
         out.writeShort(endJulDay);
         out.writeShort(startHour);
         out.writeShort(endHour);
         out.writeBytes(RESERVED);
         // 0.0.0.0 asks for every target
         if (address == null) out.writeInt(0);
         else {
            out.write(CFunctions.parseAddressField1(address));
            out.write(CFunctions.parseAddressField2(address));
            out.write(CFunctions.parseAddressField3(address));
            out.write(CFunctions.parseAddressField4(address));
         }
         out.writeShort(0);                            // start minute
         out.writeShort(59);                           // end minute
         out.flush();
         in = new DataInputStream(sock.getInputStream());
         // Code 0 is followed by the length, timestamp and count, 20 means no data.
         returnCode = in.readShort();
         in.readShort();
         if (returnCode == 0) {
             in.readShort();
             in.readInt();
             noEntries = in.readShort();
         }
         else if (returnCode == 20) ; // no data
         else return -1;
         for (int i = 0; i < noEntries; i++) {
            int[] header = new int[10];
            header[0] = in.readShort();                // year
            header[1] = in.readShort();                // julian day
            for (int j = 2; j < 9; j++) header[j] = in.readUnsignedByte();   // h, m, s, target
            header[9] = in.readShort();                // hops
            dataVec.addElement(header);
            if (header[9] > 0) {
               int[] hops = new int[header[9] * 5];
               for (int k = 0; k < hops.length; k += 5) {
                  for (int j = 0; j < 4; j++) hops[k + j] = in.readUnsignedByte();
                  hops[k + 4] = in.readInt();          // response time ms
               }
               dataVec.addElement(hops);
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
      finally {
           try { if (sock != null) sock.close(); } catch (IOException e) { }
      }
      return noEntries;
   }
}
