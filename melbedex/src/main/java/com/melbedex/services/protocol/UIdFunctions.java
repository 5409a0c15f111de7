/*
 * Sends user-id requests to a host, opening a new TCP socket for each call: dodelete sends a list
 * of ids with command code 8, and doAdd sends one id and password with command code 7. Both write
 * the same header first: four zero bytes, the port, the total request length, four code bytes, the
 * command code and three constant fields. Each then writes its own body, flushes, and reads two
 * shorts back. The first short is returned, and the second is read and dropped; -1 is returned
 * instead when the host can't be resolved or any socket I/O fails.
 */
package com.melbedex.services.protocol;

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

public class UIdFunctions {

		/**
		 * UserIDs must hold at least numUserIDs entries, and numUserIDs must not exceed the 2000
		 * slots of UserIDsOut. Only IOException and UnknownHostException are caught, so an array
		 * exception would escape to the caller. Each id passes through CFunctions.encodeString
		 * before it is converted one character at a time.
		 */
		public static short dodelete(String hostToDo, short PortIn, short Subcommand, String[] UserIDs, int numUserIDs) {

			String [] UserIDsOut = new String [2000];
			int t,s,CmdOut;
			for (s = 0; s < numUserIDs; s++) {

				UserIDsOut[s] = CFunctions.encodeString(UserIDs[s]);
			}
			short RC = 0;
			InetAddress iAddr = null;
			Socket echoSocket = null;
			InputStream rawIn;
			InetAddress iAddress = null;
			InputStream datain = null;
				try {
					iAddr = InetAddress.getByName(hostToDo);
					echoSocket = new Socket(iAddr, PortIn);
					OutputStream rawOut = echoSocket.getOutputStream();
					rawIn = echoSocket.getInputStream();
					BufferedOutputStream buffOut = new BufferedOutputStream(rawOut); 
		    		DataOutputStream dOut = new DataOutputStream(buffOut);
		    		DataInputStream input = new DataInputStream(rawIn);
		    			
		    		int PCode1 = 0xFE;
		    		int PCode2 = 0xFE;
		    		int PCode3 = 3;
		    		int PCode4 = 0x11;
		    		short CommandCode = 8;
		    		String UserID = "12345678";
		    		String Password = "12345678";
		    		String Reserved = "1234567890123456";
		    		// Counts every byte of the request, including the leading eight header bytes:
		    		// 8 header + 38 fixed fields + 2 subcommand + 2 count = 50, plus 8 per id, so
		    		// three ids give 74.
		    		int DataLength = 50+numUserIDs*8;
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
		    		dOut.writeBytes(Reserved);
		    		
		    		dOut.writeShort(Subcommand);
		    		
		    		dOut.writeShort(numUserIDs);
		    		// each user id goes out as 8 EBCDIC bytes, blank padded
		    		for (s = 0; s < numUserIDs; s++) {

		    			// Ids longer than 8 characters are cut to their first 8, and shorter ones
		    			// are filled with the converted blank, so every id takes exactly the 8
		    			// bytes that DataLength assumes.
		    			for (t = 0; t < 8; t++) {
		    				if (t < UserIDsOut[s].length())
					    		{
			    					 CmdOut = Decode.createEBCDIC(UserIDsOut[s].substring(t, t+1));
					    		}
					    		else
					    		{
					    			 CmdOut = Decode.createEBCDIC(" ");
					    		 }
				    		dOut.write(CmdOut);
		    			}
		    		}
		    		// The BufferedOutputStream holds the request until it is flushed; without this
		    		// the host would not see it, and readShort would wait.
		    		dOut.flush();

		     	RC = input.readShort();
		    			
		    		input.readShort();
		    		input.close();
		    		echoSocket.close();
				} catch (UnknownHostException e) {
					RC = -1;
				}
				catch (IOException e) {
					RC = -1;
				}
				finally {
					// Closes the socket again on paths that left the try early; any error from
					// that close is ignored, so the return code set above stands.
					if (echoSocket != null) {
						try { echoSocket.close(); } catch (IOException e) { }
					}
				}
	    	  return RC;

		    	
		    	
	}
		/**
		 * Sends exactly one id and one password, so the count is fixed at 1 and DataLength at 66:
		 * 8 header + 38 fixed + 2 subcommand + 2 count + 8 id + 8 password.
		 */
		public static short doAdd(String hostToDo, short PortIn, short Subcommand, String Userid, String Password) {

			String UserIDToSend, PasswordToSend;
			int CmdOut;
			
			short RC = 0;
			Socket echoSocket = null;
			InetAddress iAddress = null;
			InetAddress iAddr = null;
			InputStream datain = null;
			try {
				iAddr = InetAddress.getByName(hostToDo);
	    		echoSocket = new Socket(iAddr, PortIn);
	    		OutputStream rawOut = echoSocket.getOutputStream();
	    		InputStream rawIn = echoSocket.getInputStream();
	    		BufferedOutputStream buffOut = new BufferedOutputStream(rawOut); 
	    		DataOutputStream dOut = new DataOutputStream(buffOut);
	    		DataInputStream input = new DataInputStream(rawIn);
	    			
	    		
	    		int PCode1 = 0xFE;
	    		int PCode2 = 0xFE;
	    		int PCode3 = 3;
	    		int PCode4 = 0x11;
	    		short CommandCode = 7;
	    		String UserID = "12345678";
	    		String Pword = "12345678";
	    		String Reserved = "1234567890123456";
	    		short DataLength = 66;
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
	    		dOut.writeBytes(Pword);
	    		dOut.writeBytes(Reserved);
	    		
	    		dOut.writeShort(Subcommand);
	    		
	    		short NumberUserIds = 1;
	    		dOut.writeShort(NumberUserIds);

		   	
		   		// Both values go through CFunctions.encodeString and are then cut or blank-filled
		   		// to 8 converted bytes, the same way as the ids in dodelete.
		   		UserIDToSend = CFunctions.encodeString(Userid);
		   		PasswordToSend = CFunctions.encodeString(Password);
		   		
	    		for (int t = 0; t < 8; t++) {
		    		if (t < UserIDToSend.length())
		    		{
		    			 CmdOut = Decode.createEBCDIC(UserIDToSend.substring(t, t+1));
		    		}
		    		else
		    		 {
		    			 CmdOut = Decode.createEBCDIC(" ");
		    		 }
		    		dOut.write(CmdOut);
		     	}
		   		
		   	  	for (int t = 0; t < 8; t++) {
		   	  	if (t < PasswordToSend.length())
		    		{
		    			 CmdOut = Decode.createEBCDIC(PasswordToSend.substring(t, t+1));
		    		}
		    		else
		    		 {
		    			 CmdOut = Decode.createEBCDIC(" ");
		    		 }
		   	  	dOut.write(CmdOut);
		     	}
	    	
	    		dOut.flush();
	    		

	    		DataInputStream input1 = new DataInputStream(echoSocket.getInputStream());
	    		
	    		RC = input1.readShort();
	    	
	    		input1.readShort();		
	    		input1.close();
	    		echoSocket.close();
			} catch (UnknownHostException e) {
				RC = -1;
			}
			catch (IOException e) {
				RC = -1;
			}
			finally {
				if (echoSocket != null) {
					try { echoSocket.close(); } catch (IOException e) { }
				}
			}
    	  return RC;

	    	
	    	
}
}
