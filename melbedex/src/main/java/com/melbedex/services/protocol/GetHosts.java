/*
 * Asks a remote host over a socket for its list of registered hosts and returns them sorted. The
 * request is a fixed header carrying command code 3. The reply is a return code, a reason code
 * and, if the return code is 0, a record count followed by that many records. Each record is
 * joined into one "name+-+address+-+port" string so the three fields stay together through the
 * sort, then split back into the caller's three arrays at the same index.
 */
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
import java.util.ArrayList;
import java.util.Collections;

/**

Gets the list of remote hosts.

**/

public class GetHosts{

	/**

	Gets the next remote host in the list on the remote system.

	@param	hostToDo	The host name.

	@param	PortIn	The port to target.

	@param	Addresses	The next address.

	@param	HostNames	The next host name.

	@param	Ports	The port to address.

	@return Number of entries on the server.

	**/

	public static int getHostList(String hostToDo, short PortIn, String[] Addresses, String[] HostNames, short[] Ports){

		Socket echoSocket = null;
		InetAddress iAddress = null;

		InputStream datain = null;

		boolean gotError = false;

		InetAddress iAddr = null;

		int HowMany = 0;

// 		Declare an arrayList to hold all of the information returned from the host temporarily

		ArrayList aList1 = new ArrayList(1200);

//    	Send and get data.

		int Host1 = 0;
		int Host2 = 0;
		int Host3 = 0;
		int Host4 = 0;
		int PCode1 = 0xFE;
		int PCode2 = 0xFE;
		int PCode3 = 3;
		int PCode4 = 17;
		int t;
		short CommandCode = 3;
		String UserID = "12345678";
		String Password = "12345678"; 
		String Reserved = "1234567890123456";

		try{


			iAddr = InetAddress.getByName(hostToDo);
			echoSocket = new Socket(iAddr, PortIn);

			OutputStream rawOut = echoSocket.getOutputStream();
			InputStream rawIn = echoSocket.getInputStream();

			BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
			DataOutputStream dOut = new DataOutputStream(buffOut);
			DataInputStream dIn = new DataInputStream(rawIn);

			short DataLength = 46;
			int s;

			dOut.write(Host1);
			dOut.write(Host2);
			dOut.write(Host3);
			dOut.write(Host4);

			dOut.writeShort(PortIn);
			dOut.writeShort(DataLength);

			dOut.write(PCode1);
			dOut.write(PCode2);
			dOut.write(PCode3);
			dOut.write(PCode4);

			dOut.writeShort(CommandCode);

			dOut.writeBytes(UserID);
			dOut.writeBytes(Password);
			dOut.writeBytes(Reserved);

			dOut.flush();

			DataInputStream input = new DataInputStream(echoSocket.getInputStream());

			short RC = input.readShort();
			short Reason = input.readShort();
			

			short BackNo = 0, BackNoIn = 0;
			int CmdByte1 = 0;
			int A1 = 0, A2 = 0, A3 = 0, A4 = 0;

			// Only a zero return code is followed by the reserved fields and count; otherwise
			// BackNo stays 0, no records are read and 0 is returned.
			if (RC == 0){

				short Reserved1 = input.readShort();
				int Reserved2 = input.readInt();
				BackNoIn = input.readShort();
				BackNo = BackNoIn;
				HowMany = BackNo;
			}

//           	Some initialization

			String AddressToDo = "", HostName = "", PortToDo = "";

			for (t = 0; t < BackNo; t++){

				A1 = input.readUnsignedByte();
				A2 = input.readUnsignedByte();
				A3 = input.readUnsignedByte();
				A4 = input.readUnsignedByte();

				AddressToDo = Integer.toString(A1) + "." + Integer.toString(A2) + "." + Integer.toString(A3) + "." + Integer.toString(A4);

				// readShort is signed, so a port above 32767 comes back negative, e.g. 50000
				// arrives as -15536.
				short PortOut = input.readShort();

				PortToDo = Short.toString(PortOut);

				HostName = "";
				String Str1 = "";

				// The name is a fixed 16-byte field; every byte that decodes to a single space is
				// dropped, so inner spaces vanish too, e.g. "AB CD" becomes "ABCD".
				for (s = 0; s < 16; s++){
					CmdByte1 = input.readUnsignedByte();
					Str1 = Decode.BackEBCDIC(CmdByte1);
					if (Str1.compareTo(" ") != 0){
						HostName = HostName + Str1;
					}
				}

				HostName = HostName.trim();
				String Resource = HostName + "+-+" + AddressToDo + "+-+" + PortToDo;

				aList1.add(Resource);

			}

//           		Close everything at this point

			input.close();
			echoSocket.close();

		} catch (UnknownHostException exc){
			// Returning here skips the sort and leaves the caller's arrays untouched.
			return CErrors.UNKNOWN_HOST;
		} catch (IOException exc) {
			if (echoSocket != null){
				try{
					echoSocket.close();
				} catch (IOException exc2) {
				}
			}
			return CErrors.IOEXCEPTION;
		}


		aList1.trimToSize();
		Collections.sort(aList1);

		int m = 0;
		int n = 0;


		// Each output array must hold at least HowMany entries, which equals the number of records
		// read.
		for (int r = 0; r < HowMany; r++){

			String NameToShow = "";
			String AddrToShow = "";

			String ResString = (String) aList1.get(r);

			m = ResString.indexOf("+-+");
			NameToShow = ResString.substring(0, m);

			// Searching from m + 1 finds the second separator; the port text is everything after
			// it.
			n = ResString.indexOf("+-+", m + 1);
			AddrToShow = ResString.substring(m + 3, n);

			String Port = ResString.substring(n + 3, ResString.length()); 
			short PortOut = 0;

			try{
				// A port that does not parse is stored as 0.
				PortOut = Short.parseShort(Port);
			} catch (NumberFormatException exc) {
				PortOut = 0;
			}
            
			Addresses[r] = AddrToShow;
			HostNames[r] = NameToShow;
			Ports[r] = PortOut;

		}

		return HowMany;
	}

}
