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

/**

Sends a command to the MVS Host.

**/

public class MvsToHost{


/** Sends a command to MVS and returns the output as a stream buffer.

	@param	hostToDo	The host name to target.

	@param	PortIn	The remote port.

	@param	inCmd	The MVS command to execute.

	@param	UserIDIn	The user identification for the command.

	@return	The command output as a stream buffer.

**/

	public static StringBuffer getFromHost(String hostToDo, short PortIn, String inCmd, String UserIDIn){

    	// Declare a stream buffer to hold the HTML page

    	StringBuffer page = new StringBuffer();
	
    	// Socket and i/o streams

    	Socket echoSocket = null;
    	InputStream datain = null;

    	boolean gotError = false;
    	InetAddress iAddr = null;

    	// Set up an error array

    	String[] Errors = new String[2];

    	// Send and get data.

    	int PCode1 = 0xFE;
    	int PCode2 = 0xFE;
    	int PCode3 = 3;
    	int PCode4 = 17;
    	int t;
    	short CommandCode = 30;
    	String UserID = "        ";
    	String Password = "12345678"; 
    	String Reserved = "1234567890123456";

    	try{


    		iAddr = InetAddress.getByName(hostToDo);
    		echoSocket = new Socket(iAddr, PortIn);

  		// Output stream 

    		OutputStream rawOut = echoSocket.getOutputStream();
    		InputStream rawIn = echoSocket.getInputStream();

    		BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
    		DataOutputStream dOut = new DataOutputStream(buffOut);
    		DataInputStream dIn = new DataInputStream(rawIn);

    		// Send header information

    		int DataTemp = 44 + 4 + inCmd.length();
    		short DataLength = (short) DataTemp;
    		int CmdOut = 0x20;
   		int s;

// 		Use zeros if going to the host

    		dOut.write(0);
    		dOut.write(0);
    		dOut.write(0);
    		dOut.write(0);

// 		Port embedded in message

    		dOut.writeShort(PortIn);

// 		Data length

    		dOut.writeShort(DataLength);

//    		Write the protocol codes

    		dOut.write(PCode1);
    		dOut.write(PCode2);
    		dOut.write(PCode3);
    		dOut.write(PCode4);

//   		Command code

    		dOut.writeShort(CommandCode);

    		int m = 0;

//    		Pad the user id with spaces to eight characters

    		m = 8 - UserIDIn.length();
    		if (m < 0){
    			throw new IOException("User id longer than eight characters");
    		}
    		String tmp = "        ";
    		UserID = UserIDIn + tmp.substring(0,m);
    		dOut.writeBytes(UserID);

//    		Write password including the spaces.

    		dOut.writeBytes(Password);

//    		Reserved

    		dOut.writeBytes(Reserved);

//   		Command length

    		short CmdLength = (short) inCmd.length();
    		dOut.writeShort(CmdLength);

//    		Write out the command

    		int p;

// 		Get the whole command translated to EBCDIC.

    		s = 0;
    		p = 1;

    		while (s < CmdLength){
    			CmdOut = Decode.createEBCDIC(inCmd.substring(s,p));
    			dOut.write(CmdOut);
    			s = s + 1;
    			p = p + 1;

    		}

//        	Flush the output stream so that all information goes to the server

    		dOut.flush();

//    	Set up a data in stream

    		DataInputStream input = new DataInputStream(echoSocket.getInputStream());

// 		Get the return code. 

    		short RC = input.readShort();

//    		Get the reason code

    		short Reason = input.readShort();
    		int BackNo = 0;
    		int CmdByte1;
    		String Str1;
    		short BackNoIn;
    		short CmdLength2;

    		if (RC == 1){
    			CErrors.commandTimeout(Errors);
    			gotError = true;
    		} else if (RC > 1) {
    			CErrors.noMVSCommand(Errors, Short.toString(RC), Short.toString(Reason));
    			gotError = true;
    		} else if (RC == 0) {
    		} else {
    			CErrors.commandError(Errors, inCmd, RC, Reason);
    			gotError = true;
    		}

    		if (RC == 0){

//        		Reserved

    			short Reserved1 = input.readShort();

//        		Reserved

    			int Reserved2 = input.readInt();

//        		Returned number

    			BackNoIn = input.readShort();
    			BackNo = BackNoIn;


//        		Command

    			for (s = 0; s < 8; s++){
    				CmdByte1 = input.readUnsignedByte();
    			}

    			for (t = 0; t < BackNo; t++){

//            		Command length

    				CmdLength2 = input.readShort();
    				for (s = 0; s < CmdLength2; s++){
    					CmdByte1 = input.readUnsignedByte();
    					Str1 = Decode.NewEBCDIC(CmdByte1);
    					if (Str1 != null){
    						page.append(escapeHtml(Str1));
    					}
    				}

    				page.append("<br>");
                
    			}


    		}

//    		Close the connections

    		input.close();
    		echoSocket.close();

//    		Handle the errors

    	} catch (UnknownHostException exc){

    		CErrors.unknownHostError(Errors, hostToDo, PortIn);
    		gotError = true;

    	} catch (IOException exc) {

    		CErrors.CommandTimeout(Errors);
    		gotError = true;

    	} finally {

    		if (echoSocket != null){
    			try{
    				echoSocket.close();
    			} catch (IOException exc) {
    			}
    		}

    	}

    	if (gotError == true){

    		page = CErrors.formatErrors(Errors[0], Errors[1]);

    	}

    	return page;
	}

	private static String escapeHtml(String text){
		StringBuffer out = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++){
			char c = text.charAt(i);
			switch (c){
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}


}
