package com.melbedex.services.protocol;

import com.melbedex.util.Decode;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**

Get all the connections of a client address, optionally of one application and one port.

**/

public class AllConn{


	/**

	Get the connections (command 276, as ConnectExpertDetails asks for one port, with the client
	address and application filled in).

	@param	hostToDo	The host name to target.

	@param	PortIn	The target port.

	@param	A1, A2, A3, A4	The client address.

	@param	Applications, ConnIDs, LocalIPs, LocalPorts, ForeignIPs, ForeignPorts, Status	One row per connection.

	@param	applicationToDo	The application to list, blank for all.

	@param	portToGet	The local port to list, blank for all.

	@param	ApplsUnique	The applications seen, each once, then "*".

	@return	The number of connections.

	**/

	public static int getConnections(String hostToDo, short PortIn, int A1, int A2, int A3, int A4,
			String[] Applications, int[] ConnIDs, String[] LocalIPs, int[] LocalPorts,
			String[] ForeignIPs, int[] ForeignPorts, int[] Status,
			String applicationToDo, String portToGet, String[] ApplsUnique){

		int BackNo = 0;
		int u = 0;
		short portToGetShort = 0;

		try{
			portToGetShort = Short.parseShort(portToGet);
		} catch (NumberFormatException e){
		}

		Socket echoSocket = null;
		try{
			InetAddress iAddr = InetAddress.getByName(hostToDo);
			echoSocket = new Socket(iAddr, PortIn);

			DataOutputStream dOut = new DataOutputStream(new BufferedOutputStream(echoSocket.getOutputStream()));

//			Header, then the range fields as ConnectExpertDetails sends them

			dOut.write(0);
			dOut.write(0);
			dOut.write(0);
			dOut.write(0);
			dOut.writeShort(PortIn);
			dOut.writeShort(76);
			dOut.write(0xFE);
			dOut.write(0xFE);
			dOut.write(3);
			dOut.write(17);
			dOut.writeShort(276);
			dOut.writeBytes("12345678");
			dOut.writeBytes("12345678");
			dOut.writeShort(1);
			for (int t = 0; t < 6; t++)
				dOut.writeShort(0);
			dOut.writeBytes("1234567890123456");
			dOut.writeShort(3);

//			Application (blank padded), client address and port

			dOut.writeBytes((applicationToDo + "        ").substring(0, 8));
			dOut.write(A1);
			dOut.write(A2);
			dOut.write(A3);
			dOut.write(A4);
			dOut.writeShort(portToGetShort);
			dOut.flush();

			DataInputStream input = new DataInputStream(echoSocket.getInputStream());
			short RC = input.readShort();
			input.readShort();
			if (RC == 0){
				input.readShort();
				input.readInt();
				BackNo = input.readShort();
			}

			for (int t = 0; t < BackNo; t++){
				String ApplName = "";
				for (int s = 0; s < 8; s++)
					ApplName += Decode.BackEBCDIC(input.readUnsignedByte());
				Applications[t] = ApplName.trim();
				ConnIDs[t] = input.readInt();
				LocalIPs[t] = input.readUnsignedByte() + "." + input.readUnsignedByte() + "." + input.readUnsignedByte() + "." + input.readUnsignedByte();
				LocalPorts[t] = input.readUnsignedShort();
				ForeignIPs[t] = input.readUnsignedByte() + "." + input.readUnsignedByte() + "." + input.readUnsignedByte() + "." + input.readUnsignedByte();
				ForeignPorts[t] = input.readUnsignedShort();
				Status[t] = input.readShort();

//				Keep each application once

				int v = 0;
				while (v < u && ApplsUnique[v].compareTo(Applications[t]) != 0)
					v++;
				if (v == u){
					ApplsUnique[u] = Applications[t];
					u++;
				}
			}

			input.close();
			echoSocket.close();

		} catch (UnknownHostException exc){
			BackNo = 0;
		} catch (IOException exc) {
			BackNo = 0;
		} finally {
			if (echoSocket != null){
				try{
					echoSocket.close();
				} catch (IOException exc){
				}
			}
		}

		ApplsUnique[u] = "*";
		return BackNo;
	}
}
