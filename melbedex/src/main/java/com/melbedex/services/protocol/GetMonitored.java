package com.melbedex.services.protocol;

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

Get statistics for all reources being monitored

**/

public class GetMonitored{

	public GetServerNames myServerNames = new GetServerNames();

	/**

	Get a list of devices being monitored

	@param	hostToDo	The host name.

	@param	PortIn	The port to use.

	@param	Names	The display names for the resource. Either the IP name or "-".

	@param	Addresses	The IP addresses of the devices being monitored.

	@param	Thresholds	Performance threshold codes. 

	@param	Availability	Availability threshold codes.

	@return	The no. of devices collected.

	**/


	static public int getList(String hostToDo, short PortIn, String[] Names, String[] Addresses, String[] Thresholds, String[] Availability){

		Socket echoSocket = null;
		InputStream datain = null;

		InetAddress iAddr = null;

		int HowMany = 0;

		// 		Declare an arrayList to hold all of the information returned from the host temporarily

		ArrayList aList1 = new ArrayList(1200);

// 		Send and get data.

		int Host1 = 0;
		int Host2 = 0;
		int Host3 = 0;
		int Host4 = 0;
		int PCode1 = 0xFE;
		int PCode2 = 0xFE;
		int PCode3 = 3;
		int PCode4 = 17;
		int t;
		short CommandCode = 15;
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
			int A1 = 0, A2 = 0, A3 = 0, A4 = 0;	

			if (RC == 0){

				short Reserved1 = input.readShort();
				int Reserved2 = input.readInt();
				BackNoIn = input.readShort();
				BackNo = BackNoIn;
				HowMany = BackNo;
			}

			for (t = 0; t < BackNo; t++){

				String Resource = "";
				A1 = input.readUnsignedByte();
				A2 = input.readUnsignedByte();
				A3 = input.readUnsignedByte();
				A4 = input.readUnsignedByte();

				String AddressToDo = Integer.toString(A1) + "." + Integer.toString(A2) + "." + Integer.toString(A3) + "." + Integer.toString(A4);
				short PerfAlert = input.readShort();
				short AvailAlert = input.readShort();
  
				Resource = Integer.toString(A1) + "." + Integer.toString(A2) + "." + Integer.toString(A3) + "." + Integer.toString(A4) + "+-+" + PerfAlert + "+-+" + AvailAlert;

//              		Add the resource to the arraylist

				aList1.add(Resource);

			}

//           		Close everything at this point

			input.close();
			echoSocket.close();

		} catch (UnknownHostException exc){
		// 			 Do nothing
		} catch (IOException exc) {
			HowMany = 0; 
		} finally {
			if (echoSocket != null) {
				try {
					echoSocket.close();
				} catch (IOException closeExc) {
				}
			}
		}

// At this point we have the list of registry entries. To get the host names we will use the getServerNames method.
// But first lets sort what we have. 

		aList1.trimToSize();
		Collections.sort(aList1);

		int r = 0;
		int m = 0;
		int n = 0;

		for (r = 0; r < HowMany; r++){

 			String AddrToShow = "";  
			String PerfAlertToShow = "";  
 			String AvailabilityToShow = "";

			String ResString = (String) aList1.get(r);
			m = ResString.indexOf("+-+");
			AddrToShow = ResString.substring(0, m);
			n = ResString.indexOf("+-+", m + 1);
			PerfAlertToShow = ResString.substring(m + 3, n);
			AvailabilityToShow = ResString.substring(n + 3, ResString.length()); 
            
			Addresses[r] = AddrToShow;
			Thresholds[r] = PerfAlertToShow;
			Availability[r] = AvailabilityToShow;


		}

		int s = 0;
		int Servers = 0;
		boolean gotIt = false;

		if (HowMany > 0){

			String[] ServerNames = new String[1200];
			String[] ServerAddresses = new String[1200];
        
			Servers = GetServerNames.getNames(hostToDo, PortIn, ServerAddresses, ServerNames);


			for (r = 0; r < HowMany; r++){

				s = 0;
				gotIt = false;

				while (s < Servers && gotIt == false){

					if (Addresses[r].compareTo(ServerAddresses[s]) == 0){
						gotIt = true;
						Names[r] = ServerNames[s];
					}
					s = s + 1;
				}
				if (gotIt == false){
					Names[r] = "-";
				} else {
					gotIt = false;
				}
			}

		}


		return HowMany;
	}

}
