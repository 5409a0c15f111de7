/*
 * Fetches, deletes and defines a keyed user profile on a host, sending one TCP request per call
 * with command codes 0x93, 0x94 and 0x92. Each method writes the shared header: four zero bytes,
 * the port, the total length, four code bytes, the command code and three constant fields. It then
 * writes the key as a 32-byte field; for define, a length-prefixed profile body follows. Then it
 * reads a return code and a reason. Output goes into the caller's StringBuffer, and when an error
 * is recorded the buffer is replaced by the text CErrors.formatErrors builds from the two strings
 * CErrors filled in.
 */
package com.melbedex.services.protocol;

import com.melbedex.util.CErrors;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class UserProfile {

	/**
	 * Appends profile bytes to page after whatever the caller already put there. RC 20 is not
	 * treated as an error: it reads no data, leaves page untouched and returns 20. If the lookup
	 * or socket fails before a reply arrives, ReturnCode stays 0 and only the page text shows the
	 * failure.
	 */
	public static int getProfile(String hostToDo, short PortIn, String inKey, StringBuffer page) {


		Socket echoSocket = null;

		InetAddress iAddr = null;
		InputStream datain = null;
		boolean gotError = false;
		String errHeader = "";
		String errText = "";
		int EntryLength;
		int ReturnCode = 0;
		
		String[] Errors = new String [2];
		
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
	    		short CommandCode = 0x93;
	    		String UserID = "12345678";
	    		String Password = "12345678";
	    		String Reserved = "1234567890123456";
	    		// 78 is the whole request: 8 header bytes + 38 fixed fields + 32 key bytes.
	    		int DataTemp  = 78;
	    		short DataLength = (short)DataTemp;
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
	    		
	    		// key is sent as a 32 byte field, blank padded
	    		String CmdOut;
	    		int s = 0; int t = 1;
	    		// Keys longer than 32 characters are cut to 32. For "ABC" the loop writes A, B and
	    		// C and then 29 blanks. writeBytes keeps only the low 8 bits of each character.
	    		// inKey must not be null, because a NullPointerException is not caught here.
	    		for (int m = 0; m < 32; m++) {
	    			if (t > inKey.length())
	    			{
	    				CmdOut = " ";
	    			}
	    			else
	    			{
	    				CmdOut = inKey.substring(s, t);
	    			}
	    			dOut.writeBytes(CmdOut);
	    			s++;
					t++;
				
	    		}
	    		
	    		dOut.flush();
	    		
	    		short LengthIn;
	    		
	    		DataInputStream input1 = new DataInputStream(echoSocket.getInputStream());
	    		
	    		EntryLength = 0;
	    		short RC = input1.readShort();
	    		ReturnCode = RC;
	    		
	    		short Reason = input1.readShort();

	    		// Only a zero return code carries data. The short, int and short after the reason
	    		// are skipped, and the next short gives the number of profile bytes that follow.
	    		// For any other code EntryLength stays 0, so the loop below reads nothing.
	    		if (RC == 0)
	    		{
	    			
	    			input1.readShort();
	    			input1.readInt();
	    			input1.readShort();
	    			LengthIn =  input1.readShort();
	    			EntryLength = LengthIn;
	    		
		    		}
	    		
	    		// 20 passes without error text; any other non-zero code gets a message built from
	    		// the command name, the code and the reason.
	    		if (RC != 0 && RC != 20)
	    		{

	    			CErrors.commandError(Errors, "get user profile", RC, Reason);
	    			gotError = true;
	    			
	    			
	    		}
	    		// Lookup table indexed by byte value, used only for bytes below 127. Bytes it maps
	    		// to a blank (other than 32 itself), and all bytes of 127 or more, fall through to
	    		// the decimal-value branch.
	    		String Chars = "                                 !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~";
	    		int ByteIn;
	    		for (int n = 0; n < EntryLength; n++) {
	    			String Str1 = " ";
	    			
	    			ByteIn = input1.readUnsignedByte();
	    			if (ByteIn < 127)
	    			{
	    				Str1 = Chars.substring(ByteIn, ByteIn + 1);
	    			}
	    			// bytes without a printable character are shown by their value
	    			if (Str1.compareTo(" ") == 0 && ByteIn != 32)
	    			{
	    				// For example, byte 200 is never looked up, so Str1 stays a blank, and
	    				// since 200 is not 32 the text "200" is appended; byte 32 keeps its blank.
	    				Str1 = Integer.toString(ByteIn);
	    				
	    			}

	    			page.append(Str1);
	    				
	    		}
	    			
	    		
	    		
	    		input1.close();
	    		echoSocket.close();
	    	
		    	} catch (UnknownHostException e) {
		    	
		    		CErrors.unknownHostError(Errors, hostToDo, PortIn);
	    			gotError = true;
		    	}
		    	catch (IOException e) {
		    		CErrors.IOError(Errors, hostToDo, PortIn);
	    			gotError = true;
		    	}
		    	finally {
		    		if (echoSocket != null) {
		    			try { echoSocket.close(); } catch (IOException e) { }
		    		}
		    	}
		    	
		    	// Runs after finally, so it covers both rejected commands and exceptions;
		    	// setLength(0) also drops any profile bytes or caller content already in page.
		    	if (gotError)
		    	{
		    		page.setLength(0);
		    		page.append(CErrors.formatErrors(Errors[0], Errors[1]));
		    	}
	    	  return ReturnCode;
	}
	
	/**
	 * Uses the same request layout and key handling as getProfile, with command code 0x94. The
	 * reply is only a return code and reason, so no data is read, and page is written only when an
	 * error is recorded. RC 20 is returned without error text.
	 */
	public static int deleteProfile(String hostToDo, short PortIn, String inKey, StringBuffer page) {

		Socket echoSocket = null;

		InetAddress iAddr = null;
		InputStream datain = null;
		boolean gotError = false;
		String errHeader = "";
		String errText = "";
		int ReturnCode = 0;
		
		String[] Errors = new String [2];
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
	    		short CommandCode = 0x94;
	    		String UserID = "12345678";
	    		String Password = "12345678";
	    		String Reserved = "1234567890123456";
	    		int DataTemp = 78;
	    		short DataLength = (short)DataTemp;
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
	    		
	    		String CmdOut;
	    		int s = 0; int t = 1;
	    		for (int m = 0; m < 32; m++) {
	    			if (t > inKey.length())
	    			{
	    				CmdOut = " ";
	    			}
	    			else
	    			{
	    				CmdOut = inKey.substring(s, t);
	    			}
	    			dOut.writeBytes(CmdOut);
				s++;
	    			t++;

	    		}
	    		
	    		dOut.flush();
	    		int EntryLength = 0;
	    		
	    		DataInputStream input1 = new DataInputStream(echoSocket.getInputStream());
	    		
	    		short RC = input1.readShort();
	    		ReturnCode = RC;
	    		
	    		short Reason = input1.readShort();

	    		if (RC != 0 && RC != 20)
	    		{

	    			CErrors.commandError(Errors, "get user profile", RC, Reason);
	    			gotError = true;
	    			
	    			
	    		}
	    		
	    		input1.close();
	    		echoSocket.close();
	    	
		    	} catch (UnknownHostException e) {
		    		CErrors.unknownHostError(Errors, hostToDo, PortIn);
	    			gotError = true;
		    	}
		    	catch (IOException e) {
		    		CErrors.IOError(Errors, hostToDo, PortIn);
	    			gotError = true;
		    	}
		    	finally {
		    		if (echoSocket != null) {
		    			try { echoSocket.close(); } catch (IOException e) { }
		    		}
		    	}
	    	if (gotError)
	    	{
	    		page.setLength(0);
	    		page.append(CErrors.formatErrors(Errors[0], Errors[1]));
	    	}
	    	  return ReturnCode;
	}
	
	/**
	 * Sends the profile text after the key as a 2-byte length followed by one byte per character.
	 * DataLength is 80 plus that length (8 header + 38 fixed + 32 key + 2 length field), so a
	 * 100-character profile gives 180. Neither inKey nor profileData may be null.
	 */
	public static int defineProfile(String hostToDo, short PortIn, String inKey, String profileData, StringBuffer page) {


		Socket echoSocket = null;

		InetAddress iAddr = null;
		InputStream datain = null;
		boolean gotError = false;
		String errHeader = "";
		String errText = "";
		int EntryLength;
		int ReturnCode = 0;
		
		String[] Errors = new String [2];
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
	    		short CommandCode = 0x92;
	    		String UserID = "12345678";
	    		String Password = "12345678";
	    		String Reserved = "1234567890123456";
	    		// The length fields are 16-bit, so 80 plus the profile length must fit in a short,
	    		// which means at most 32687 characters.
	    		short profileLength = (short)profileData.length();
	    		int DataTemp = 80 + profileLength;
	    		short DataLength = (short)DataTemp;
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
	    		
	    		String CmdOut;
	    		int s = 0; int t = 1;
	    		for (int m = 0; m < 32; m++) {
	    			if (t > inKey.length())
	    			{
	    				CmdOut = " ";
	    			}
	    			else
	    			{
	    				CmdOut = inKey.substring(s, t);
	    			}
	    			dOut.writeBytes(CmdOut);
				s++;
	    			t++;

	    		}

				dOut.writeShort(profileLength);
				s = 0;
				t = 1;
	    		// Each character goes out as one byte through writeBytes, which keeps its low 8
	    		// bits; this keeps the character count equal to the byte count declared in the
	    		// header.
	    		for (int m = 0; m < profileData.length(); m++) {
	    			CmdOut = profileData.substring(s, t);
	    			
	    		
	    			dOut.writeBytes(CmdOut);
	    			s++;
				t++;

	    		}
	    		
	    		dOut.flush();
	    		
	    		DataInputStream input1 = new DataInputStream(echoSocket.getInputStream());
	    		
	    		EntryLength = 0;
	    		short RC = input1.readShort();
	    		ReturnCode = RC;
	    		
	    		short Reason = input1.readShort();

	    		// 42 is handled apart from other failures: it gets CErrors.defineProfileError,
	    		// which is given the key, while any other non-zero code gets the generic command
	    		// message. In both cases the code is still returned.
	    		if (RC != 0 && RC != 42)
	    		{

	    			CErrors.commandError(Errors, "define user profile", RC, Reason);
	    			gotError = true;
	    		}
	    		
	    		if (RC == 42)
	    		{
	    	
	    			CErrors.defineProfileError(Errors, inKey, RC, Reason);
	    			gotError = true;
	    		}
	    	
	    		
	    		input1.close();
	    		echoSocket.close();
	    	
		    	} catch (UnknownHostException e) {
		    		CErrors.unknownHostError(Errors, hostToDo, PortIn);
	    			gotError = true;
		    	}
		    	catch (IOException e) {
		    		CErrors.IOError(Errors, hostToDo, PortIn);
	    			gotError = true;
		    	}
		    	finally {
		    		if (echoSocket != null) {
		    			try { echoSocket.close(); } catch (IOException e) { }
		    		}
		    	}
		    	
		    	if (gotError)
		    	{
		    		page.setLength(0);
		    		page.append(CErrors.formatErrors(Errors[0], Errors[1]));
		    	}
	    	  return ReturnCode;
	}
	
	

   
}
