package com.melbedex.services.protocol;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

public class Command_f {

	//Comand code for "GET MONITORED RESOURCES"
	static final int PCODE1 = 0xFE;
	static final int PCODE2 = 0xFE;
	static final int PCODE3 = 3;
	static final int PCODE4 = 0x11;
	/**
	 * 46 is the header length: 4 + 2 + 2 + 4 + 2 + 8 + 8 + 16 bytes.
	 */
	static final int DATALEN = 46;
	static final short COMMANDCODE = 15;
	static final String USERID = "12345678";
	static final String PASSWORD = "12345678";
	static final String RESERVED = "1234567890123456";

	//Gets all the addresses of monitored servers from the MVS host, along with their alert thresholds
	public static int getMonitoredResources(String host,
			short portNum, Vector serverAddrVec, Vector serverNameVec, 
			Vector alertThresholdVec, Object[] serverAddrArr, 
			Object[] serverNameArr) 
	{
		Socket socket = null;
		InetAddress iAddr = null;
		DataOutputStream output = null;
		DataInputStream input = null;

		int noEntries = 0;
		try {
			iAddr = InetAddress.getByName(host);
			socket = new Socket(iAddr, portNum);
			BufferedOutputStream buffOut = 
				new BufferedOutputStream(socket.getOutputStream());
			output = new DataOutputStream(buffOut);

			//Send the request to the host monitor
			output.write(0);
			output.write(0);
			output.write(0);
			output.write(0);
			output.writeShort(portNum);         
			output.writeShort(DATALEN);                    
			output.write(PCODE1);
			output.write(PCODE2);
			output.write(PCODE3);
			output.write(PCODE4);
			output.writeShort(COMMANDCODE);
			output.writeBytes(USERID);
			output.writeBytes(PASSWORD);
			output.writeBytes(RESERVED);
			output.flush();

			//Read back the information from the MVS box...
			input = new DataInputStream(socket.getInputStream());

			short rc = input.readShort();
			short reason = input.readShort();			

			if (rc == 0) {
				//Possible return codes for this command
				// 0 - OK
				short dataLength = input.readShort();
				int SumReset=input.readInt();
				noEntries = input.readShort();
			} else if (rc == 0x11) {
			    if (reason == 5)
			        noEntries = -10;  // Unauthorized IP
			} else if (rc > 0) {
			    noEntries = CErrors.UNKNOWN_ERROR;  // General System Host Error
			}

			// Each entry is 8 bytes: 4 address bytes followed by two threshold shorts.
			if (noEntries > 0) {				
				String currentIpAddr = null, ipAddr = null;
				boolean gotName = false;
				for (int inx = 0; inx < noEntries; inx++) {
					int a1 = input.readUnsignedByte();
					int a2 = input.readUnsignedByte();
					int a3 = input.readUnsignedByte();
					int a4 = input.readUnsignedByte();
					currentIpAddr = String.valueOf(a1) + "." + String.valueOf(a2) + "." + String.valueOf(a3) + "." + String.valueOf(a4);
					serverAddrVec.addElement(currentIpAddr);

					//We do a search to see if the ip addr is in the serverAddresses array.
					//If it is, we do a look-up and get the server name
					//Else, we set the server name to "-"
					for(int inx1 = 0; inx1 < serverAddrArr.length; inx1++) {
						if(serverAddrArr[inx1] != null) {
							ipAddr = serverAddrArr[inx1].toString();
						} else {
							ipAddr = null;
						}
						if(ipAddr != null && ipAddr.compareTo(currentIpAddr) == 0) {
							serverNameVec.addElement(serverNameArr[inx1]);
							serverAddrArr[inx1] = null;
							serverNameArr[inx1] = null;
							gotName = true;
							break;
						}
					}
					if(!gotName) {
						serverNameVec.addElement("-");
					} else {
						// The flag is reset here so the next entry starts without a name.
						gotName = false;
					}

					// The thresholds come after the address on the wire. The name lookup reads
					// nothing, so placing it before these reads keeps the stream in step.
					short[] alertThresholdArr = new short[2];
					alertThresholdArr[0] = input.readShort();
					alertThresholdArr[1] = input.readShort();
					alertThresholdVec.addElement(alertThresholdArr);
				}
			}
			
			CFunctions.closeStream(input, output, socket);
		} catch (UnknownHostException e) {
		    CFunctions.closeStream(input, output, socket);
		    noEntries = CErrors.UNKNOWN_HOST;  // Host Not Found
		} catch (IOException e) {
		     CFunctions.closeStream(input, output, socket);
		    noEntries = CErrors.IOEXCEPTION;  // IP Connection Error
		} catch (Exception e) {
		     CFunctions.closeStream(input, output, socket);
		    noEntries =  CErrors.UNKNOWN_ERROR;  // General IM Error
		}
		return noEntries;
	}
	
	//Removes the servers monitored by the MVS host from the given arrays, leaving the unmonitored ones
	public static int getUnMonitoredResources(String host,
			short portNum, Object[] unMonServerAddrArr, Object[] unMonServerNameArr) 
	{
		Socket socket = null;
		InetAddress iAddr = null;
		DataOutputStream output = null;
		DataInputStream input = null;

		int noEntries = 0;
		try {
			iAddr = InetAddress.getByName(host);
			socket = new Socket(iAddr, portNum);
			BufferedOutputStream buffOut = 
				new BufferedOutputStream(socket.getOutputStream());
			output = new DataOutputStream(buffOut);

			//Send the request to the host monitor
			output.write(0);
			output.write(0);
			output.write(0);
			output.write(0);
			output.writeShort(portNum);         
			output.writeShort(DATALEN);                    
			output.write(PCODE1);
			output.write(PCODE2);
			output.write(PCODE3);
			output.write(PCODE4);
			output.writeShort(COMMANDCODE);
			output.writeBytes(USERID);
			output.writeBytes(PASSWORD);
			output.writeBytes(RESERVED);
			output.flush();

			//Read back the information from the MVS box...
			input = new DataInputStream(socket.getInputStream());

			short rc = input.readShort();
			short reason = input.readShort();			

			if (rc == 0) {
				//Possible return codes for this command
				// 0 - OK
				input.skipBytes(6);				
				noEntries = input.readShort();
			} else if (rc == 0x11) {
			    if (reason == 5)
			        noEntries = -10;  // Unauthorized IP
			} else if (rc > 0) {
			    noEntries = CErrors.UNKNOWN_ERROR;  // General System Host Error
			}

			if (noEntries > 0) {				
				String currentIpAddr = null, ipAddr = null;				
				for (int inx = 0; inx < noEntries; inx++) {
					int a1 = input.readUnsignedByte();
					int a2 = input.readUnsignedByte();
					int a3 = input.readUnsignedByte();
					int a4 = input.readUnsignedByte();
					currentIpAddr = String.valueOf(a1) + "." + String.valueOf(a2) + "." + String.valueOf(a3) + "." + String.valueOf(a4);					

					//We do a search to see if the ip addr is in the unMonServerAddresses array.
					//If it is, we take it out of the respective arrays
					for(int inx1 = 0; inx1 < unMonServerAddrArr.length; inx1++) {
						if(unMonServerAddrArr[inx1] != null) {
							ipAddr = unMonServerAddrArr[inx1].toString();
						} else {
							ipAddr = null;
						}
						if(ipAddr != null && ipAddr.compareTo(currentIpAddr) == 0) {
							unMonServerAddrArr[inx1] = null;
							unMonServerNameArr[inx1] = null;							
							break;
						}
					}
					
					// The two threshold shorts must still be consumed so the next address is read
					// from the right offset.
					input.skipBytes(4);
				}
			}
			
			CFunctions.closeStream(input, output, socket);
		} catch (UnknownHostException e) {
		    CFunctions.closeStream(input, output, socket);
		    noEntries = CErrors.UNKNOWN_HOST;  // Host Not Found
		} catch (IOException e) {
		     CFunctions.closeStream(input, output, socket);
		    noEntries = CErrors.IOEXCEPTION;  // IP Connection Error
		} catch (Exception e) {
		     CFunctions.closeStream(input, output, socket);
		    noEntries =  CErrors.UNKNOWN_ERROR;  // General IM Error
		}
		// The result counts the monitored entries the host returned, not the unmonitored ones left
		// in the arrays.
		return noEntries;
	}
	

}
