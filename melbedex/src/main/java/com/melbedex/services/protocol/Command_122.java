/*
 * Sends a fixed 46-byte request for system point data over a TCP socket, then parses the single
 * fixed-layout reply into consecutive slots of the caller's String array. The reply fields are
 * read in a strict order of shorts, an address, an 8-byte EBCDIC name, ints and one percentage.
 * Each value is turned into text as it is stored, and the method returns the number of slots it
 * filled, or -1 on failure.
 */
package com.melbedex.services.protocol;

import com.melbedex.util.Decode;
import com.melbedex.util.IbmToJava;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.DecimalFormat;

public class Command_122
{
   final static int     PCODE1     = 0xFE;
   final static int     PCODE2     = 0xFE;
   final static int     PCODE3     = 0x03;
   final static int     PCODE4     = 0x11;
   /**
    * 12-byte header + 2 command code + 8 user id + 8 password + 16 reserved = 46, the total bytes
    * written for the request.
    */
   final static int     DATALEN    = 46;
   final static short   COMMANDCODE = 0x122;
   final static String  USERID     = "12345678";
   final static String  PASSWORD   = "12345678";
   final static String  RESERVED   = "1234567890123456";

	/**
	 * Method to obtain system point data
	 * @param      host            The hostname 
	 * @param      port            Socket Port 
	 * @param      dataStringArr   storing the data 
	 * @return     number of values stored, or -1 on error
	*/
   public static int getSysPointData(String host, short port, String[] dataStringArr)
   {
      Socket          sock = null;
      InetAddress     inetAddr = null;
      DataInputStream in = null;
      DataOutputStream out = null;
      short returnCode, reasonCode;
      int length = 0;
      int i = 0;
      // The pattern groups digits in thousands with no decimals, so 1234567 is formatted as
      // "1,234,567".
      DecimalFormat numberFormat = new DecimalFormat("###,###,###,##0"); 
       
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
         out.writeBytes(RESERVED);

         out.flush();

         in = new DataInputStream(sock.getInputStream());

         returnCode = in.readShort();
         reasonCode = in.readShort();

         // Code 0 reads length, a timestamp and one more short that is discarded. Code 20 does not
         // return early: it goes on to parse the same fields. Any other code returns -1 with the
         // array untouched.
         if (returnCode == 0) {
             length = in.readShort();
             int timeStmp = in.readInt();
             in.readShort();
         }
         else if (returnCode == 20) ; // no data 
         else return -1;
  
			// The array needs at least 34 slots. A shorter array throws
			// ArrayIndexOutOfBoundsException, which the general catch turns into -1, leaving the
			// earlier slots filled.
			dataStringArr[i++] =  String.valueOf(in.readShort());
			dataStringArr[i++] =  String.valueOf(in.readShort());
			dataStringArr[i++] =  String.valueOf(in.readShort());
			dataStringArr[i++] =  String.valueOf(in.readShort());

			int a1 = in.readUnsignedByte();
			int a2 = in.readUnsignedByte();
			int a3 = in.readUnsignedByte();
			int a4 = in.readUnsignedByte();
			dataStringArr[i++] =  new StringBuffer().append(a1).append(".").append(a2).append(".").append(a3).append(".").append(a4).toString();
		
			byte[] hostNameInBytes = new byte[8];   // hostname
         for (int j=0; j < 8; j++) {
                hostNameInBytes[j] = in.readByte();
         }
			dataStringArr[i++] = Decode.convertFromEbcdic(hostNameInBytes);

			// These two ints pass through IbmToJava.convertHex before grouping; the other ints are
			// stored as plain decimal.
			dataStringArr[i++] =  String.valueOf(numberFormat.format(IbmToJava.convertHex(in.readInt())));
			dataStringArr[i++] =  String.valueOf(numberFormat.format(IbmToJava.convertHex(in.readInt())));
			dataStringArr[i++] =  String.valueOf(in.readInt());
			dataStringArr[i++] =  String.valueOf(in.readInt());
			dataStringArr[i++] =  String.valueOf(in.readInt());
         dataStringArr[i++] =  String.valueOf(in.readInt());
         dataStringArr[i++] =  String.valueOf(in.readInt());
         dataStringArr[i++] =  String.valueOf(in.readInt());
         dataStringArr[i++] =  String.valueOf(in.readInt());
         dataStringArr[i++] =  String.valueOf(in.readInt());
         dataStringArr[i++] =  String.valueOf(in.readInt());
         dataStringArr[i++] =  String.valueOf(in.readInt());
         dataStringArr[i++] =  String.valueOf(in.readInt());
         // With one decimal place, a raw value of 45678 becomes 45.678 and is stored as "45.7%".
         DecimalFormat decTmp = new DecimalFormat("##.#");  
			// value is sent in thousandths of a percent
			double d = (double)in.readInt()/1000;
			dataStringArr[i++] = new StringBuffer().append(String.valueOf(decTmp.format(d))).append("%").toString();
         dataStringArr[i++] =  String.valueOf(in.readInt());
         dataStringArr[i++] =  String.valueOf(in.readInt());
         dataStringArr[i++] =  String.valueOf(in.readInt());
         dataStringArr[i++] =  String.valueOf(in.readInt());
         dataStringArr[i++] =  String.valueOf(in.readInt());
         dataStringArr[i++] =  String.valueOf(in.readInt());
         dataStringArr[i++] =  String.valueOf(in.readInt());
         dataStringArr[i++] =  String.valueOf(in.readInt());
         dataStringArr[i++] =  String.valueOf(in.readInt());
         dataStringArr[i++] =  String.valueOf(in.readInt());
         dataStringArr[i++] =  String.valueOf(in.readInt());
         dataStringArr[i++] =  String.valueOf(in.readInt());
			dataStringArr[i++] =  String.valueOf(in.readInt());
			dataStringArr[i++] =  String.valueOf(in.readInt());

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
         if (sock != null) {
            try { sock.close(); } catch (IOException ignored) { }
         }
      }
      // i counts the filled slots and is 34 after a full read.
      return i;
   }
}
