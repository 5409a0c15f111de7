package com.melbedex.services.protocol;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

public class Command_6 {

	// Command code for "GET AVAILABLE RESOURCES"
	static final int PCODE1 = 0xFE;
	static final int PCODE2 = 0xFE;
	static final int PCODE3 = 3;
	static final int PCODE4 = 0x11;
	/**
	 * 46 is the whole header: 4 zero bytes, 2 port, 2 length, 4 code bytes, 2 command, and 8 + 8 +
	 * 16 text bytes.
	 */
	static final int DATALEN = 46;
	static final short COMMANDCODE = 6;
	static final String USERID = "12345678";
	static final String PASSWORD = "12345678";
	static final String RESERVED = "1234567890123456";

	// Gets all the addresses of available servers from the MVS host, along with
	// their data information
	public static int getAvailableResources(String host, short portNum,
			Vector serverAddrVec, Vector serverNameVec, Vector bytesSentVec,
			short[] infoArr) {

		Socket socket = null;
		InetAddress iAddr = null;
		DataOutputStream output = null;
		DataInputStream input = null;

		int noEntries = 0;
		try {
			iAddr = InetAddress.getByName(host);
			socket = new Socket(iAddr, portNum);
			BufferedOutputStream buffOut = new BufferedOutputStream(socket
					.getOutputStream());
			output = new DataOutputStream(buffOut);

			// Send the request to the host monitor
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

			// Read back the information from the MVS box...
			input = new DataInputStream(socket.getInputStream());

			short rc = input.readShort();
			short reason = input.readShort();

			// infoArr needs room for two entries. The raw codes are stored before rc is checked,
			// so the caller sees them even when the host reports an error.
			infoArr[0] = rc;
			infoArr[1] = reason;

			// Only rc 0 carries the length, reset and count fields. Code 0x11 with any other
			// reason, or a negative rc, leaves the result at 0 and reads nothing more.
			if (rc == 0) {
				// Possible return codes for this command
				// 0 - OK
				short dataLength = input.readShort();
				int sumReset = input.readInt();
				noEntries = input.readShort();
			} else if (rc == 0x11) {
			    if (reason == 5)
			        noEntries = -10;  // Unauthorized IP
			} else if (rc > 0) {
			    noEntries = CErrors.UNKNOWN_ERROR;  // General System Host Error
			}

			// Each entry is 30 bytes: 4 address bytes, a 16-byte EBCDIC name and five shorts. The
			// three vectors stay index-aligned and are appended to, never cleared.
			if (noEntries > 0) {
				for (int inx = 0; inx < noEntries; inx++) {
					int a1 = input.readUnsignedByte();
					int a2 = input.readUnsignedByte();
					int a3 = input.readUnsignedByte();
					int a4 = input.readUnsignedByte();
					serverAddrVec.addElement(String.valueOf(a1) + "."
							+ String.valueOf(a2) + "." + String.valueOf(a3)
							+ "." + String.valueOf(a4));

					byte[] serverNameInBytes = new byte[16];
					for (int inx1 = 0; inx1 < 16; inx1++) {
						serverNameInBytes[inx1] = input.readByte();
					}
					serverNameVec.addElement(Decode
							.convertFromEbcdic(serverNameInBytes));

					short[] bytesSentArr = new short[5];
					bytesSentArr[0] = input.readShort();
					bytesSentArr[1] = input.readShort();
					bytesSentArr[2] = input.readShort();
					bytesSentArr[3] = input.readShort();
					bytesSentArr[4] = input.readShort();
					bytesSentVec.addElement(bytesSentArr);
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
		// A positive or zero result is the entry count; negative values are error codes.
		return noEntries;
	}
}
