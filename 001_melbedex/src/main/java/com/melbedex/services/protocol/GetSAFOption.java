package com.melbedex.services.protocol;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public class GetSAFOption {

	/**
	 * Asks the host how logons are checked: 0 = the local user lists, 1 or 2 = SAF.
	 * Returns rc, the caller's default, when the host cannot be asked.
	 */
	public static int getOption(String hostToDo, short PortIn, int rc) {

		int Option = rc;
		try {
			InetAddress iAddr = InetAddress.getByName(hostToDo);
			Socket echoSocket = new Socket(iAddr, PortIn);
			DataOutputStream dOut = new DataOutputStream(new BufferedOutputStream(echoSocket.getOutputStream()));
			DataInputStream input = new DataInputStream(echoSocket.getInputStream());

			short CommandCode = 0x95;
			short DataLength = 46;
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
			dOut.flush();

			short RC = input.readShort();
			input.readShort();
			short OptionIn = input.readShort();
			if (RC == 0)
				Option = OptionIn;
			input.close();
			echoSocket.close();
		} catch (IOException e) {
			Option = rc;
		}
		return Option;
	}
}
