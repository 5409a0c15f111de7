/*
 * Sends a delete request to the host monitor over a new socket, listing the addresses to drop from
 * the unmonitored and the monitored list, and reports whether it failed. deleteResources writes a
 * fixed header, then appends each address as four bytes and flushes. It then reads a short status
 * reply. It returns true when the reply code is positive or any exception occurs. On an exception
 * it also records a message in the errors array through CErrors.
 */
package com.melbedex.services.protocol;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

public class Command_5 {

	//Comand code for "DELETE RESOURCE FROM MONITORED,UNMONITORED LIST(S)"
	static final int PCODE1 = 0xFE;
	/**
	 * These four PCODE bytes follow the length field, with the same values the other commands in
	 * this package send.
	 */
	static final int PCODE2 = 0xFE;
	static final int PCODE3 = 3;
	static final int PCODE4 = 0x11;
	/**
	 * Sent as a two-byte big-endian field right after the PCODE bytes.
	 */
	static final short COMMANDCODE = 5;
	/**
	 * USERID, PASSWORD and RESERVED go out through writeBytes, which keeps only the low byte of
	 * each char; their 8, 8 and 16 bytes are part of the fixed 48 counted in the data length.
	 */
	static final String USERID = "12345678";
	static final String PASSWORD = "12345678";
	static final String RESERVED = "1234567890123456";

	//Deletes resources from the monitored/unmonitored lists of the host monitor.
	public static boolean deleteResources(String host,
			short portNum, Vector resourcesVec, Vector monResourcesVec, String[] errors) 
	{
		// A null vector counts as zero entries, so either list may be omitted and only the other
		// is sent.
		int noResources = 0, noMonResources = 0;
		if(resourcesVec != null) {
			noResources = resourcesVec.size();
		}

		if(monResourcesVec != null) {
			noMonResources = monResourcesVec.size();
		}

		// Stays false only if the reply code is 0 or negative and nothing throws.
		boolean gotError = false;
		Socket echoSocket = null;
		InetAddress iAddr = null;
		InputStream datain = null;
		try {	
			//Open a new socket connection for the connection
			iAddr = InetAddress.getByName(host);
			echoSocket = new Socket(iAddr,portNum);
			OutputStream rawOut = echoSocket.getOutputStream();
			InputStream rawIn = echoSocket.getInputStream();
			BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
			// Buffering keeps the whole request in memory until the flush after the address loops.
			DataOutputStream dOut = new DataOutputStream(buffOut);
			DataInputStream dataIn = new DataInputStream(rawIn);

			//Get the length of the data area 
			int dataTemp = 48 + (noResources + noMonResources)*4;
			// The 48 covers every header byte: 4 zero bytes, port 2, length 2, PCODE 4, command 2,
			// text 8+8+16, and the entry count 2; each address adds 4. Example: 2 unmonitored plus
			// 1 monitored gives 48 + 3*4 = 60.
			short dataLength = (short)dataTemp;

			//Send the request for data information to the host monitor
			dOut.write(0);dOut.write(0);dOut.write(0);dOut.write(0);
			dOut.writeShort(portNum);dOut.writeShort(dataLength);                    
			dOut.write(PCODE1);
			dOut.write(PCODE2);
			dOut.write(PCODE3);
			dOut.write(PCODE4);
			dOut.writeShort(COMMANDCODE);
			dOut.writeBytes(USERID);
			dOut.writeBytes(PASSWORD);
			dOut.writeBytes(RESERVED);
			// One combined count covers both lists; unmonitored addresses follow first, then
			// monitored ones, each in vector order.
			dOut.writeShort(noResources + noMonResources);

			//Now send the unmonitored resources to be removed
			String currentIpAddr = null;
			for (int inx = 0; inx < noResources; inx++) {
				// Each element's toString is split into four octets by the CFunctions parsers, and
				// write sends the low 8 bits of each.
				currentIpAddr = resourcesVec.elementAt(inx).toString();
				int B1 = CFunctions.parseAddressField1(currentIpAddr);
				dOut.write(B1);
				B1 = CFunctions.parseAddressField2(currentIpAddr);
				dOut.write(B1);
				B1 = CFunctions.parseAddressField3(currentIpAddr);
				dOut.write(B1);
				B1 = CFunctions.parseAddressField4(currentIpAddr);
				dOut.write(B1);
			}

			//Now send the monitored information to be removed
			currentIpAddr = null;
			for (int inx = 0; inx < noMonResources; inx++) {
				currentIpAddr = monResourcesVec.elementAt(inx).toString();
				int B1 = CFunctions.parseAddressField1(currentIpAddr);
				dOut.write(B1);
				B1 = CFunctions.parseAddressField2(currentIpAddr);
				dOut.write(B1);
				B1 = CFunctions.parseAddressField3(currentIpAddr);
				dOut.write(B1);
				B1 = CFunctions.parseAddressField4(currentIpAddr);
				dOut.write(B1);
			}

			// Without this flush the buffered request never leaves, and the readShort below would
			// wait for a reply.
			dOut.flush();

			//Read back the data information from the MVS box...
			DataInputStream input = new DataInputStream(echoSocket.getInputStream());
			// The reply is read as RC, reason, count and a four-byte field, 10 bytes in that
			// order; only RC decides the result.
			short RC = input.readShort();
			short Reason = input.readShort();
			short NoEntriesIn = input.readShort();
			int SummaryReset = input.readInt();

			if (RC == 0) {
				gotError = false;
			}else if (RC > 0) {
				gotError = true;
			}   

			input.close(); 
			echoSocket.close();
		}catch (UnknownHostException e) {
			// CErrors writes a host-and-port message into the caller's errors array.
			CErrors.unknownHostError(errors, host, portNum);
			gotError = true;
		}catch (IOException e) {	
			CErrors.IOError(errors, host, portNum);
			gotError = true;
		} catch(Exception e) {
			CErrors.unknownError(errors);
			gotError = true;
		} finally {
			// Runs on success and failure alike; closing an already closed socket has no effect.
			if (echoSocket != null) {
				try {
					echoSocket.close();
				} catch (IOException e) {
				}
			}
		}

		// true signals failure, false success.
		return gotError;
	}	
}
