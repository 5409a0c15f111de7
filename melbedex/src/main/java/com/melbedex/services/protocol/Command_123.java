package com.melbedex.services.protocol;

import com.melbedex.util.Decode;
import com.melbedex.util.IbmToJava;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

public class Command_123 
{
	static final int PCODE1 = 0xFE; // preamble
	static final int PCODE2 = 0xFE; // preamble
	static final int PCODE3 = 0x03; // preamble
	static final int PCODE4 = 0x11; // preamble
	/**
	 * Counts the whole request, including the 8-byte handle, port and length header: 4+2+2 + 4
	 * preamble + 2 command + 8 + 8 + 16 = 46. Changing any written field means changing this.
	 */
	static final int DATALEN = 46; // data length
	static final short COMMANDCODE = 291; // command code 
	static final String USERID = "12345678"; // internal id
	static final String PASSWORD = "12345678"; // password
	static final String RESERVED = "1234567890123456"; // reserved
	
	/* Function to establish a connection to the Gateway 
	   Passes in the parameters required in the request
	   Waits for the response to the request message
       Parses the response and stores it into vector dataStringVec 
	   dataStringVec is a vector of string arrays */
	public static int getLinkViewData (String host, short port, 
									Vector dataStringVec, int[] intInfoArr, double[] doubleInfoArr) 
	{
		// Returns the entry count, 0 when there are none, or -1 for an unknown return code or any
		// exception. intInfoArr needs 3 slots and doubleInfoArr needs 2. Rows and counters updated
		// before a failure are kept.
		Socket           socket          = null;
		InetAddress      inetAddr        = null;
		DataInputStream  input           = null;
		DataOutputStream output          = null;
		int				 noEntries 	     = 0;
		try
		{

			inetAddr = InetAddress.getByName(host);
			socket = new Socket(inetAddr, port);
			output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));

			// construct and send request message to gateway
			output.writeInt(0); // handle
			output.writeShort(port); // port
			output.writeShort(DATALEN);
			output.write(PCODE1);
			output.write(PCODE2);
			output.write(PCODE3);
			output.write(PCODE4);
            output.writeShort(COMMANDCODE);
            output.writeBytes(USERID);
			output.writeBytes(PASSWORD);
			output.writeBytes(RESERVED);
			// The stream is buffered. Without this flush the request never leaves and the blocking
			// read below waits indefinitely.
			output.flush();

			// Now awaiting response from gateway....
			input = new DataInputStream (socket.getInputStream());

			short returnCode = input.readShort(); // Read the return code	
			input.readShort(); // Read the reason code

		    // Code 0 is followed by a short, a length int and the entry count. Code 20 carries
		    // none of these, so noEntries stays 0 and only the trailing active-open count is read.
		    if (returnCode == 0) // successful message
			{
				input.readShort();
				input.readInt(); // Read the data length
				noEntries = input.readShort(); // Read the number of entries
				// Returns before the active-open count is read, so intInfoArr[2] keeps the
				// caller's value.
				if (noEntries == 0 ) return (noEntries); // no entries available
			}
			else if (returnCode != 20) /* Unknown return code */
			{
				return (-1);
			}

			// Each entry is a fixed 76-byte record (4+16+8+1+1+1+1+16+8+5×4) and must be read
			// strictly in order. A wrong read size misaligns every later entry and the trailing
			// active-open count.
			for (int j = 0; j < noEntries; j++) 
			{
				int count = 0;
				String dataStringArr[] = new String [13];
				int a1 = input.readUnsignedByte(); // first byte of IP address
				int a2 = input.readUnsignedByte(); // second byte of IP address
			 	int a3 = input.readUnsignedByte(); // third byte of IP address 
				int a4 = input.readUnsignedByte(); // fourth byte of IP address
		    		// Convert a decimal number to dotted Real IP address and add it to dataStringVec#1
				dataStringArr[count++] = a1 + "." + a2 + "." + a3 + "." + a4;
				
				byte linkNameInBytes[] = new byte[16]; 
            for (int i=0; i<16; i++) 
            {
               linkNameInBytes[i] = input.readByte();
            } 
					// Convert Link Name from EBCDIC to ASCII and add it to dataStringVec#2
	 		dataStringArr[count++] = Decode.convertFromEbcdic(linkNameInBytes);

				byte linkTypeInBytes[] = new byte[8]; 
            for (int i=0; i<8; i++) 
            {
               linkTypeInBytes[i] = input.readByte();
            }
 					// Convert Link Type from EBCDIC to ASCII and add it to dataStringVec#3 
	 		dataStringArr[count++] = Decode.convertFromEbcdic(linkTypeInBytes);
				
					int status = input.readByte(); // read Link State
					if (status == 1) 
					{
	    	    		dataStringArr[count++] = String.valueOf("Ready"); // Link is Ready!!
					}
					else 
					{
	    	       	dataStringArr[count++] = String.valueOf("Not Active"); // Link is not active!!
						// Counters add onto the values passed in, so they count per call only if
						// the caller zeroes them.
						intInfoArr[0] = intInfoArr[0] + 1;
					}

				byte linkFlagInBytes[] = new byte[1]; 
				linkFlagInBytes[0] = input.readByte();
	         		// Convert Link Flag from EBCDIC to ASCII and add it to dataStringVec#5 
		 		dataStringArr[count++] = Decode.convertFromEbcdic(linkFlagInBytes);            

   			status = input.readByte();
	    		dataStringArr[count++] = getDeviceStatusStr(status); // add Device State to dataStringVec#6

				// readByte is signed, so a state byte above 127 arrives negative. It gets "Not
				// active" from the default case but is not counted here.
				if (status >= 8 ) // Check if the device state is '>=8' ie: whether device is offline or inactive
				{
					intInfoArr[1] = intInfoArr[1] + 1;
				}

				// Negotiate Cap Fail (skipped)
				input.readByte();

				byte deviceNameInBytes[] = new byte[16]; 
            for (int i=0; i<16; i++) 
            {
               deviceNameInBytes[i] = input.readByte();
            }
	         	// Convert Device Name from EBCDIC to ASCII and add it to dataStringVec#7
		 		dataStringArr[count++] = Decode.convertFromEbcdic(deviceNameInBytes);

				byte deviceTypeInBytes[] = new byte[8]; 
            for (int i=0; i<8; i++) 
            {
               deviceTypeInBytes[i] = input.readByte();
            }
	         	// Convert Device Type from EBCDIC to ASCII and add it to dataStringVec#8
		 		dataStringArr[count++] = Decode.convertFromEbcdic(deviceTypeInBytes);

				
				int devnumber = input.readInt(); /* read device LUS */
         		dataStringArr[count++] = String.valueOf(devnumber); // /* add Device number to dataStringVec */
				devnumber = input.readInt(); /* read Device Dest */
         		dataStringArr[count++] = String.valueOf(devnumber); // /* add Device Dest to dataStringVec */

				// Read how many bytes are sent from device to the connected host
			 	int bytesFromDevice = input.readInt();

				float bytesFrmDev = IbmToJava.convertHex(bytesFromDevice);
        		dataStringArr[count++] = String.valueOf(bytesFrmDev);
		   	doubleInfoArr[0] = doubleInfoArr[0] + bytesFrmDev;

				// Read how many bytes are sent from the connected host to device
				int bytesToDevice = input.readInt();

				float bytesToDev = IbmToJava.convertHex(bytesToDevice);
				dataStringArr[count++] = String.valueOf(bytesToDev);
				doubleInfoArr[1] = doubleInfoArr[1] + bytesToDev;

				byte IPAddDevInBytes[] = new byte[4]; // Real IP of the Device
            for (int i=0; i<4; i++) 
            {
               IPAddDevInBytes[i] = input.readByte();
            } 
		    		// Read the Real device IP address and store it to dataStringVec#13 
				dataStringArr[count++] = Decode.convertFromEbcdic (IPAddDevInBytes);
			
				dataStringVec.addElement(dataStringArr);

			}
					
			// read the active number of opens
			int activeOpen = input.readInt();

			intInfoArr[2] = activeOpen;

			input.close();	
			socket.close();
		}
		catch(UnknownHostException e) 
		{
			System.err.println("UNKNOWNHOSTEXCEPTION: " + e.getMessage());
			System.err.flush();
			return (-1);
		}
		catch(IOException e) 
		{
			System.err.println("IOEXCEPTION: " + e.getMessage());
			System.err.flush();
			return (-1);
		}
		catch(Exception e) 
		{
			System.err.println("EXCEPTION: " + e.getMessage());
			System.err.flush();
			return (-1);
		}
		finally
		{
			if (socket != null)
			{
				try { socket.close(); } catch (IOException e) { }
			}
		}
		return ( noEntries );
	}

	// function to return device status
	static String getDeviceStatusStr(int status) 
	{
		// Also used by Command_125. Codes 0 to 7 have names; everything else, negatives included,
		// falls to "Not active".
		switch (status) 
		{

			case 0: return ("Starting");
			case 1: return ("Sent SETUP Request");
			case 2: return ("Enabling");
			case 3: return ("Connecting");
			case 4: return ("Connecting2");
			case 5: return ("Negotiating");
			case 6: return ("Ready");
			case 7: return ("Deactivating");
			default: return ("Not active");				
		}
	}

}
