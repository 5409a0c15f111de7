/*
 * Asks the host monitor to verify a user id and password, using command 0x96 and the shared header
 * from GetUserId. Each credential is sent as eight EBCDIC bytes, followed by the reason code and
 * the option. The reply is turned into a short result string.
 */
package com.melbedex.services.protocol;

import com.melbedex.util.Decode;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public class VerifySAFOption {

	/**
	 * Has the host verify a user id and password through SAF.
	 * Returns two characters: the first is '0' when the logon is verified, the second the
	 * stored access level (0-6) that Menu.filterAccess maps.
	 */
	public static String getOption(String hostToDo, short PortIn, String UserID, String Password, short ReasonCode, short Option) {

		// "12" is what an I/O failure returns; its leading '1' marks the logon as not verified.
		String Result = "12";
		Socket echoSocket = null;
		try {
			InetAddress iAddr = InetAddress.getByName(hostToDo);
			echoSocket = new Socket(iAddr, PortIn);
			DataOutputStream dOut = new DataOutputStream(new BufferedOutputStream(echoSocket.getOutputStream()));
			DataInputStream input = new DataInputStream(echoSocket.getInputStream());

			// 66 is the 46 header bytes, plus 8 for the user id, 8 for the password, and 2 each
			// for the reason code and the option.
			GetUserId.writeHeader(dOut, PortIn, (short) 0x96, (short) 66);
			writeEbcdic(dOut, UserID);
			writeEbcdic(dOut, Password);
			dOut.writeShort(ReasonCode);
			dOut.writeShort(Option);
			dOut.flush();

			short RC = input.readShort();
			input.readShort();
			short Access = input.readShort();
			// Access is appended in decimal; for example, RC 0 and Access 3 give "03", and a value
			// above 9 makes the string longer than two characters.
			Result = (RC == 0 ? "0" : "1") + Access;
			input.close();
			echoSocket.close();
		} catch (IOException e) {
			Result = "12";
		} finally {
			if (echoSocket != null) {
				try {
					echoSocket.close();
				} catch (IOException e) {
				}
			}
		}
		return Result;
	}

	/**
	 * Always writes exactly eight bytes; "ABC" becomes A, B and C followed by five blanks, and
	 * characters after the eighth are dropped.
	 */
	static void writeEbcdic(DataOutputStream dOut, String Field) throws IOException {
		for (int t = 0; t < 8; t++) {
			if (t < Field.length())
				dOut.write(Decode.createEBCDIC(Field.substring(t, t + 1)));
			else
				dOut.write(Decode.createEBCDIC(" "));
		}
	}
}
