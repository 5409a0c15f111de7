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
	 * Returns defaultOption, the caller's default, when the host cannot be asked.
	 */
	public static int getOption(String hostToDo, short PortIn, int defaultOption) {

		int Option = defaultOption;
		Socket echoSocket = null;
		try {
			InetAddress iAddr = InetAddress.getByName(hostToDo);
			echoSocket = new Socket(iAddr, PortIn);
			DataOutputStream dOut = new DataOutputStream(new BufferedOutputStream(echoSocket.getOutputStream()));
			DataInputStream input = new DataInputStream(echoSocket.getInputStream());

			GetUserId.writeHeader(dOut, PortIn, (short) 0x95, (short) 46);
			dOut.flush();

			short RC = input.readShort();
			input.readShort();
			short OptionIn = input.readShort();
			if (RC == 0)
				Option = OptionIn;
			input.close();
			echoSocket.close();
		} catch (IOException e) {
			Option = defaultOption;
		} finally {
			if (echoSocket != null) {
				try {
					echoSocket.close();
				} catch (IOException e) {
				}
			}
		}
		return Option;
	}
}
