/*
 * Sends one stop-monitoring request for a list of IPv4 addresses to the host monitor over a single
 * TCP connection, then reads back which addresses the host did not stop. The request is a fixed
 * header, an address count and four bytes per address. The reply is a return code and a reason,
 * then one entry for each address. Connection failures and a positive return code are written into
 * errors through CErrors and reported by the boolean result.
 */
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

/**
 * Stops the monitoring of resources: the same request DoStopMonitor sends (command 12).
 */
public class Command_c {

	//Comand code for "STOP MONITORING"
	static final int PCODE1 = 0xFE;
	static final int PCODE2 = 0xFE;
	static final int PCODE3 = 3;
	static final int PCODE4 = 0x11;
	/**
	 * Written right after the four protocol bytes to select the stop-monitoring command.
	 */
	static final short COMMANDCODE = 12;
	static final String USERID = "12345678";
	static final String PASSWORD = "12345678";
	static final String RESERVED = "1234567890123456";

	// Stops monitoring the addresses in monResourcesVec; those the host could not stop are
	// added to notStoppedVec. Returns true when the request failed.
	public static boolean stopMonitorResources(String host,
			short portNum, Vector monResourcesVec, Vector notStoppedVec, String[] errors)
	{
		// A null vector is treated as empty, and the request still goes out with a count of zero.
		int noMonResources = 0;
		if(monResourcesVec != null) {
			noMonResources = monResourcesVec.size();
		}

		boolean gotError = false;
		Socket echoSocket = null;
		try {
			InetAddress iAddr = InetAddress.getByName(host);
			echoSocket = new Socket(iAddr,portNum);
			// Buffered, so the whole request leaves in the single flush after the address loop.
			DataOutputStream dOut = new DataOutputStream(new BufferedOutputStream(echoSocket.getOutputStream()));

			dOut.write(0);
			dOut.write(0);
			dOut.write(0);
			dOut.write(0);
			dOut.writeShort(portNum);
			// 48 covers the 46 header bytes plus the two-byte count, and each address adds 4; for
			// example, three addresses give 60.
			dOut.writeShort((short) (48 + noMonResources * 4));
			dOut.write(PCODE1);
			dOut.write(PCODE2);
			dOut.write(PCODE3);
			dOut.write(PCODE4);
			dOut.writeShort(COMMANDCODE);
			dOut.writeBytes(USERID);
			dOut.writeBytes(PASSWORD);
			dOut.writeBytes(RESERVED);
			dOut.writeShort(noMonResources);

			String currentIpAddr = null;
			for (int inx = 0; inx < noMonResources; inx++) {
				currentIpAddr = monResourcesVec.elementAt(inx).toString();
				// write(int) keeps only the low eight bits, so each dotted field becomes exactly
				// one byte.
				dOut.write(CFunctions.parseAddressField1(currentIpAddr));
				dOut.write(CFunctions.parseAddressField2(currentIpAddr));
				dOut.write(CFunctions.parseAddressField3(currentIpAddr));
				dOut.write(CFunctions.parseAddressField4(currentIpAddr));
			}
			dOut.flush();

			DataInputStream input = new DataInputStream(echoSocket.getInputStream());
			short RC = input.readShort();
			short Reason = input.readShort();
			// The short and int after the reason are read only to reach the entry count.
			input.readShort();
			input.readInt();
			short NoEntries = input.readShort();

			// Each entry is an address and its return code; a non-zero code was not stopped.
			for (int n = 0; n < NoEntries; n++) {
				// The four unsigned bytes are rebuilt into dotted decimal, so each byte gives 0 to
				// 255 rather than a negative value.
				String address = input.readUnsignedByte() + "." + input.readUnsignedByte() + "."
						+ input.readUnsignedByte() + "." + input.readUnsignedByte();
				if (input.readShort() != 0) {
					// notStoppedVec must not be null once the host returns entries.
					notStoppedVec.addElement(address);
				}
			}

			// Entries are read before the return code is checked, so notStoppedVec can be filled
			// even when the request is reported as failed; only a positive code counts as failure.
			if (RC > 0) {
				CErrors.commandError(errors, "stop monitoring", RC, Reason);
				gotError = true;
			}

			input.close();
			echoSocket.close();
		}catch (UnknownHostException e) {
			CErrors.unknownHostError(errors, host, portNum);
			gotError = true;
		}catch (IOException e) {
			CErrors.IOError(errors, host, portNum);
			gotError = true;
		}finally {
			// Runs on every path, so the socket is also closed after an exception.
			if (echoSocket != null) {
				try {
					echoSocket.close();
				} catch (IOException e) {
				}
			}
		}

		return gotError;
	}
}
