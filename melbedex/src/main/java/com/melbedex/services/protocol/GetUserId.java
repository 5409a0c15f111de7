package com.melbedex.services.protocol;

import com.melbedex.util.Decode;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public class GetUserId {

	/**
	 * Lists the user ids and passwords of one list (1 Master, 2 PM, 3 OM) in clear text.
	 * The host holds them as UIdFunctions sends them (CFunctions.encodeString, then EBCDIC).
	 * Returns the number of entries, 0 when there are none or the host cannot be reached.
	 */
	public static int getUserIDList(String hostToDo, short PortIn, short Subcommand, String[] UserIDs, String[] Passwords) {

		int Count = 0;
		Socket echoSocket = null;
		try {
			InetAddress iAddr = InetAddress.getByName(hostToDo);
			echoSocket = new Socket(iAddr, PortIn);
			DataOutputStream dOut = new DataOutputStream(new BufferedOutputStream(echoSocket.getOutputStream()));
			DataInputStream input = new DataInputStream(echoSocket.getInputStream());

			writeHeader(dOut, PortIn, (short) 0x09, (short) 48);
			dOut.writeShort(Subcommand);
			dOut.flush();

			short RC = input.readShort();
			input.readShort();
			input.readShort();
			input.readInt();
			short NumEntries = input.readShort();
			if (RC == 0) {
				for (int s = 0; s < NumEntries; s++) {
					UserIDs[s] = decodeString(readEbcdic(input));
					Passwords[s] = decodeString(readEbcdic(input));
					Count++;
				}
			}
			input.close();
			echoSocket.close();
		} catch (IOException e) {
			Count = 0;
		} finally {
			if (echoSocket != null) {
				try {
					echoSocket.close();
				} catch (IOException e) {
				}
			}
		}
		return Count;
	}

	/** The 46 bytes every request to the host monitor starts with. */
	static void writeHeader(DataOutputStream dOut, short PortIn, short CommandCode, short DataLength) throws IOException {
		dOut.write(0);
		dOut.write(0);
		dOut.write(0);
		dOut.write(0);
		dOut.writeShort(PortIn);
		dOut.writeShort(DataLength);
		dOut.write(0xFE);
		dOut.write(0xFE);
		dOut.write(3);
		dOut.write(0x11);
		dOut.writeShort(CommandCode);
		dOut.writeBytes("12345678");
		dOut.writeBytes("12345678");
		dOut.writeBytes("1234567890123456");
	}

	static String readEbcdic(DataInputStream input) throws IOException {
		StringBuffer Field = new StringBuffer();
		for (int t = 0; t < 8; t++)
			Field.append(Decode.BackEBCDIC(input.readUnsignedByte()));
		return Field.toString().trim();
	}

	/** The reverse of CFunctions.encodeString. */
	public static String decodeString(String inString) {
		String compareKey = "*%$A#(K>JGFMR&I12390XCB@ZQPD78)\"-=?W";
		String realLetter = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		StringBuffer outString = new StringBuffer();
		for (int j = 0; j < inString.length(); j++) {
			int position = compareKey.indexOf(inString.charAt(j));
			if (position != -1)
				outString.append(realLetter.charAt(position));
		}
		return outString.toString();
	}
}
