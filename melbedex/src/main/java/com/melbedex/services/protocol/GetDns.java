package com.melbedex.services.protocol;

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

Get the host names having already supplied IP addresses.

**/

public class GetDns{


	/**

	Get the next set of host names.

	@param	hostToDo	The host name to target.

	@param	PortIn            The target port.

	@param	numAddresses    The number of addresses.

	@param	AField1	The first part of the address.

	@param	AField2	The second part of the address.

	@param	AField3	The third part of the address.

	@param	AField4	The fourth part of the address.

	@param	HostNames	The host names retrieved.

	@return	The completion code with 0 meaning OK.

	**/				

	public static int getName(String hostToDo, short PortIn, short numAddresses, int[] AField1, int[] AField2, int[] AField3, int[] AField4, String[] HostNames){

    	InetAddress iAddr = null;

    	// Socket and i/o streams

    	Socket echoSocket = null;

    	InputStream datain = null;

    	// Parameters for the DNS command

    	int PCode1 = 0xFE;

    	int PCode2 = 0xFE;

    	int PCode3 = 3;

    	int PCode4 = 17;

    	int t;

    	short CommandCode = 144;

    	String UserID = "        ";

    	String Password = "12345678"; 

    	String Reserved = "1234567890123456";

    	int ReturnCode = 0;

    	try{
    		iAddr = InetAddress.getByName(hostToDo);
    		echoSocket = new Socket(iAddr, PortIn);

    		OutputStream rawOut = echoSocket.getOutputStream();
    		InputStream rawIn = echoSocket.getInputStream();

    		BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
    		DataOutputStream dOut = new DataOutputStream(buffOut);
    		DataInputStream dIn = new DataInputStream(rawIn);

//   		Assemble the request message

    		short DataLength = (short) (46 + (numAddresses * 4) + 2);
    
//   		Use zeros if going to the host

    		dOut.write(0);
    		dOut.write(0);
    		dOut.write(0);
    		dOut.write(0);

//    		Port

    		dOut.writeShort(PortIn);

//    		Data length

    		dOut.writeShort(DataLength);

//    		Protocol codes

    		dOut.write(PCode1);
    		dOut.write(PCode2);
    		dOut.write(PCode3);
    		dOut.write(PCode4);

//    		Command code

    		dOut.writeShort(CommandCode);

//    		User id.

    		dOut.writeBytes(UserID);

//    		Password

    		dOut.writeBytes(Password);

//    		Reserved

    		dOut.writeBytes(Reserved);

//    		Number of addresses

    		dOut.writeShort(numAddresses);

//    		Each address

    		for (t = 0; t < numAddresses; t++){
    			dOut.write(AField1[t]);
    			dOut.write(AField2[t]);
    			dOut.write(AField3[t]);
    			dOut.write(AField4[t]);
    		}

//        	Flush the output stream so that all information goes to the server

    		dOut.flush();

//    	Set up a data in stream

    		DataInputStream input = new DataInputStream(echoSocket.getInputStream());

//   		Get the return code. 

    		short RC = input.readShort();

//    		Get the reason code

    		short Reason = input.readShort();
    		ReturnCode = RC;

    		int NoEntries = 0;

    		if (RC == 0){

//        		Reserved

    			short Reserved1 = input.readShort();

//        		Reserved

    			int Reserved2 = input.readInt();

//        		Number of entries

    			short NoEntriesIn = input.readShort();

    			NoEntries = NoEntriesIn;

    		}

    		for (t = 0; t < NoEntries; t++){

//        		Length

    			int hostLength = input.readUnsignedByte();
    			String HostName = "";
    			String Str1 = "";

    			for (int p = 0; p < hostLength; p++){
    				int CmdByte1 = input.readUnsignedByte();
    				Str1 = Decode.BackEBCDIC(CmdByte1);
    				HostName = HostName + Str1;
    			}

    			if (hostLength == 0){
    				HostName = AField1[t] + "." + AField2[t] + "." + AField3[t] + "." + AField4[t];
    			} else {
    				HostName = HostName.toUpperCase();
    			}
    			HostNames[t] = HostName;


    		}

//    		Close the connections

    		input.close();
    		echoSocket.close();


//    		Handle the errors

    	} catch (UnknownHostException exc){
    		ReturnCode = -1;

    	} catch (IOException exc) {
    		ReturnCode = -1;

    	} finally {
    		if (echoSocket != null) {
    			try {
    				echoSocket.close();
    			} catch (IOException exc) {
    			}
    		}
    	}

    	return ReturnCode;

	}


}
