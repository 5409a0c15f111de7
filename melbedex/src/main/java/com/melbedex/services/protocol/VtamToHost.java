/*
 * Runs a command string on a host with command code 26 and turns the reply into an HTML fragment.
 * getFromHost sends the shared header with the caller's user id, then the command length, then the
 * command converted byte by byte through Decode.createEBCDIC. It then reads a return code and a
 * reason. On success each returned entry becomes one line: its bytes go through Decode.NewEBCDIC,
 * appendEscaped escapes markup characters, and "<br>" ends the line.
 */
package com.melbedex.services.protocol;

import com.melbedex.util.CErrors;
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

public class VtamToHost {
	
	/**
	 * Returns either the built lines or, after any error, the buffer from CErrors.formatErrors in
	 * their place, so partial output is never mixed with error text.
	 */
	public static StringBuffer getFromHost(String hostToDo, short PortIn, String inCmd, String UserIDIn) {

		StringBuffer page = new StringBuffer();
		Socket echoSocket = null;
		InetAddress iAddr = null;
		InputStream datain = null;
		boolean gotError = false;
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
	    		short CommandCode = 26;
	    		String UserID = "        ";
	    		String Password = "12345678";
	    		String Reserved = "1234567890123456";
	    		// Whole request size: 8 header + 38 fixed fields + 2 command-length bytes + one
	    		// byte per command character, so a 10-character command gives 58.
	    		int DataTemp = 48 + inCmd.length();
	    		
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
	    		// user id is blank padded to 8 characters
	    		int m = 8-UserIDIn.length();
	    		// "ABC" gives m = 5 and the field "ABC     ". An id over 8 characters makes m
	    		// negative, and the IOException thrown here is reported through the same IOError
	    		// text as a connection failure.
	    		if (m < 0)
	    			throw new IOException("User id longer than eight characters");
	    		String tmp = "        ";
	    		UserID = UserIDIn + tmp.substring(0,m);
	    		dOut.writeBytes(UserID);

	    		dOut.writeBytes(Password);
	    		dOut.writeBytes(Reserved);
	    		

	    		short CmdLength;

	    		
	    		CmdLength = (short)inCmd.length();
	    		
	    		dOut.writeShort(CmdLength);
	    		
	    		int CmdOut = 32;
	    		String Str1 = " ";
	    		
	    		int s = 0; int t = 1;
	    		// dOut.write sends only the low 8 bits of each converted value, so each command
	    		// character costs one byte, as DataLength counts.
	    		while (s < CmdLength) {
	    			
	    			CmdOut = Decode.createEBCDIC(inCmd.substring(s, t));

	    			dOut.write(CmdOut);
	    			s++;
	    			t++;
	    		}
	    		
	    		
	    		dOut.flush();

	    		DataInputStream input1 = new DataInputStream(echoSocket.getInputStream());

	    		
	    		short RC = input1.readShort();

	    		short Reason = input1.readShort();
	    		
	    		
	    		int BackNo = 0;

	    		int CmdByte1;		    	
	    		

	    		// RC 35 with reason 2 gets its own message from CErrors.noVTAMApplication; any
	    		// other non-zero code gets the generic message naming the command.
	    		if (RC == 35 && Reason == 2)
	    		{
	    			CErrors.noVTAMApplication(Errors);
	    			gotError = true;

	    		}
	    		else if (RC != 0)
	    		{
	    			CErrors.commandError(Errors, inCmd, RC, Reason);
	    			gotError = true;
	    		}

	    		
	    		if (RC == 0)
	    		{
	    			// The short and int after the reason are skipped, and the next short is the
	    			// entry count; each entry arrives as a 2-byte length followed by that many
	    			// bytes.
	    			input1.readShort();
	    			input1.readInt();
	    			BackNo = input1.readShort();
	    		
	    			t = 0;
	    		
	    			// one output line per returned entry
	    			while (t < BackNo){

	    				CmdLength = input1.readShort();
	    				
	    			
	    				
	    				for (s = 0; s < CmdLength; s++){

	    					CmdByte1 = input1.readUnsignedByte();
	    					
	    					Str1 = Decode.NewEBCDIC(CmdByte1);
	    				
	    		  			// Bytes that Decode.NewEBCDIC maps to null add nothing to the line.
	    		  			if (Str1 != null)
	    			    	{
	    		  				appendEscaped(page, Str1);
	    			    	}
	    	    				
	    			   	}
	    			   	t++;
	    			   	page.append("<br>");
	    		   	}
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
						try {
							echoSocket.close();
						} catch (IOException e) {
						}
					}
				}
			
		if (gotError)
		{
			page = CErrors.formatErrors(Errors[0], Errors[1]);
		}
			
		return page;
		}
	
	/**
	 * Replaces &, <, >, double quotes and single quotes with HTML entities so that host text is
	 * not read as markup beside the "<br>" tags; for example, a<b becomes a&lt;b. All other
	 * characters pass through unchanged.
	 */
	private static void appendEscaped(StringBuffer out, String text) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
	}
	
	
   
}
