package com.melbedex.services.protocol;

import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.GregorianCalendar;
import java.util.Vector;

public class Command_125 {

	static final int PCODE1 = 0xFE; // preamble
	static final int PCODE2 = 0xFE; // preamble
	static final int PCODE3 = 0x03; // preamble
	static final int PCODE4 = 0x11; // preamble
	/**
	 * Counts the whole request. Handle, port, length, preamble, command code, id and password take
	 * 30 bytes, and the constant short takes 2. Whichever branch runs then writes 9 shorts and 16
	 * reserved bytes: 30+2+18+16 = 66.
	 */
	static final int DATALEN = 66; // data length
	static final short COMMANDCODE = 293; // command code
	static final String USERID = "12345678";
	static final String PASSWORD = "12345678";
	static final String RESERVED = "1234567890123456"; // reserved

	/* Function to establish a connection to the Gateway 
	   Passes in the parameters required in the request
	   Waits for the response to the request message
       Parses the response and stores it into vector dataStringVec 
	   dataStringVec is a vector of string arrays */
	public static int getAlertDetail (String host, short port, 
							Vector dataStringVec, int lastHour, 
							int lastMin, int repInterval,		
							int subCommand, String intervalDesc) 
			{
				// Returns the number of records parsed, or 0 when there are none. It returns -1
				// for an unknown return code or an unexpected exception, -2 for an unresolved
				// host, and -4 for other I/O errors, including a response cut short. Rows added
				// before a failure stay in dataStringVec.
				Socket socket = null;
				InetAddress inetAddr = null;	
				DataInputStream input = null;
				DataOutputStream output = null;
				int noEntries = 0;
				try 
				{

					inetAddr = InetAddress.getByName(host);
					socket = new Socket(inetAddr, port);
					output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));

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
					output.writeShort(1);

					// The nine shorts hold two four-value groups in fixed slots. The first group
					// sits at slots 1, 2, 5 and 8, the second at 3, 4, 6 and 9. The reserved bytes
					// follow slot 6 and subCommand is slot 7. "Last" fills the groups from Min and
					// CurMin. The other branches put year, day and either lastHour/lastMin or
					// zeros in the first group, and Min in the second.
					GregorianCalendar gregCal = new GregorianCalendar();
					int curYear = gregCal.get(gregCal.YEAR);
					// DAY_OF_YEAR runs from 1 to 366 and is taken in the default time zone.
					int curDay = gregCal.get(gregCal.DAY_OF_YEAR); // get the Julian date
					// intervalDesc is matched ignoring case, and any other name takes the final
					// branch. A null one throws and returns -1.
					int Min[] = new int[4];
					int CurMin[] = new int[4];

					//For this command, the start date and time (which links to Intervals Last or current)
					//for this command sub-command (subCommand) are set here
					if ((intervalDesc.compareToIgnoreCase("Current")) == 0)
					{
						CFunctions.getReverseMin(lastHour, lastMin, repInterval, Min, true);

						output.writeShort(curYear); // Year
						output.writeShort(curDay); // Julian Day of the year
						output.writeShort(Min[0]);
						output.writeShort(Min[1]);
						output.writeShort(lastHour);
						output.writeShort(Min[2]);
						output.writeBytes(RESERVED); // reserved
						output.writeShort(subCommand); // Subcommand code
						output.writeShort(lastMin);
						output.writeShort(Min[3]);
					}
					else
					if ((intervalDesc.compareToIgnoreCase("Last")) == 0)
					{
						CFunctions.getReverseMin(lastHour, lastMin, repInterval, Min, false); //get the start time
						CFunctions.getReverseMin(lastHour, lastMin, 1, CurMin, false); //get the end time
						
						output.writeShort(Min[0]);
						output.writeShort(Min[1]);
						output.writeShort(CurMin[0]);
						output.writeShort(CurMin[1]);
						output.writeShort(Min[2]);
						output.writeShort(CurMin[2]);
						output.writeBytes(RESERVED); // reserved
						output.writeShort(subCommand); // Subcommand code
						output.writeShort(Min[3]);
						output.writeShort(CurMin[3]);
					}
					else 
					{
						CFunctions.getReverseMin(lastHour, lastMin, repInterval, Min, true);
						output.writeShort(curYear); // Year
						output.writeShort(curDay); // Julian Day of the year
						output.writeShort(Min[0]);
						output.writeShort(Min[1]);
						output.writeShort(0);
						output.writeShort(Min[2]);
						output.writeBytes(RESERVED); // reserved
						output.writeShort(subCommand); // Subcommand code
						output.writeShort(0);
						output.writeShort(Min[3]);
					}

					// Pushes the buffered request out before the blocking read.
					output.flush();
					// It waits here till it receives a response
					input = new DataInputStream (socket.getInputStream());

					// Read the return code and the reason code
					short returnCode = input.readShort();
					input.readShort();

					// As in Command_123, code 0 is followed by a short, a length int and the
					// count. Code 20 carries no count, so nothing is parsed and 0 is returned.
					// Anything else returns -1.
					if (returnCode == 0) 
					{
						// Common section - Checks for number of entries
						input.readShort();
						input.readInt();
						noEntries = input.readShort(); /* get the number of entries */
						if (noEntries == 0 ) return (noEntries);
					}
					else if (returnCode != 20) 
					{
						/* Unknown return code */
						return (-1);
					}
				/**
				* Parsing section, based on the sub command
				*/
					if (subCommand == 1) 
					{
						// Fixed record sizes per sub-command: 1 is 11 bytes, 2 is 17, 3 is 44, 4
						// is 9 and 5 is 30. A sub-command outside 1 to 5 parses nothing but still
						// returns the header count.
						for (int j = 0; j < noEntries; j++) 
						{
							int count = 0;
							String dataStringArr[] = new String[3];
							// Read Date and convert it to Date Function
							int year;
							int day;
							year = input.readShort(); // Read the Year
							day = input.readShort(); // Read the Day of the Year
							// getReverseJulian writes into slots 0 and 1, and these serve only as
							// scratch. The date is built as slot 1/slot 0/year, then slot 0 takes
							// the date and slot 1 the time, so every row array needs at least two
							// slots.
							CFunctions.getReverseJulian(day, year, dataStringArr);
							dataStringArr[count++] = dataStringArr[1]+'/'+dataStringArr[0]+'/'+year; // Add the date 
							//Now read information
							int hour = input.readByte(); // Read hour
							int minute = input.readByte(); // Read minutes
							int second = input.readByte(); // Read seconds
							String sHour = String.valueOf( hour );
							String sMinute = String.valueOf (minute);
							String sSecond = String.valueOf (second);
							// Pads one-digit values, so 7 becomes "07".
							if (sHour.length() <= 1) sHour = '0' + sHour;
							if (sMinute.length() <= 1) sMinute = '0' + sMinute;
							if (sSecond.length() <= 1) sSecond = '0' + sSecond;
							dataStringArr[count++] = sHour + ":" + sMinute + ":" + sSecond; // Add the time 
							// Now we need to get the ip address of extract from the input
							int a1 = input.readUnsignedByte(); // first byte of IP address
							int a2 = input.readUnsignedByte(); // second byte of IP address
						 	int a3 = input.readUnsignedByte(); // third byte of IP address 
							int a4 = input.readUnsignedByte(); // fourth byte of IP address
				    	// Convert a decimal number to dotted Real IP address and add it to dataStringArr
							dataStringArr[count++] = a1 + "." + a2 + "." + a3 + "." + a4;
							dataStringVec.addElement(dataStringArr);
						}
					}
				else if (subCommand == 2) 
				{
					// /* Copy the data to output */
					for (int j = 0; j < noEntries; j++) 
					{
						String dataStringArr[] = new String[6];
						int count = 0;			
						int year;
						int day;
						int second, hour, minute;
						year = input.readShort(); // Read the Year
						day = input.readShort(); // Read the Day of the Year
						CFunctions.getReverseJulian(day, year, dataStringArr);
						dataStringArr[count++] = dataStringArr[1]+'/'+dataStringArr[0]+'/'+year; // Add the date 
						//Now read information
						hour = input.readByte(); // Read hour
						minute = input.readByte(); // Read minutes
						second = input.readByte(); // Read seconds
						String sHour = String.valueOf( hour );
						String sMinute = String.valueOf (minute);
						String sSecond = String.valueOf (second);
						if (sHour.length() <= 1) sHour = '0' + sHour;
						if (sMinute.length() <= 1) sMinute = '0' + sMinute;
						if (sSecond.length() <= 1) sSecond = '0' + sSecond;
						dataStringArr[count++] = sHour + ":" + sMinute + ":" + sSecond; // Add the time
						// Now we need to get the ip address of extract from the input
						int a1 = input.readUnsignedByte(); // first byte of IP address
						int a2 = input.readUnsignedByte(); // second byte of IP address
					 	int a3 = input.readUnsignedByte(); // third byte of IP address 
						int a4 = input.readUnsignedByte(); // fourth byte of IP address
			    	// Convert a decimal number to dotted Real IP address and add it to dataStringArr
						dataStringArr[count++] = a1 + "." + a2 + "." + a3 + "." + a4;
						int pidnum = input.readShort(); /* read the pid number */
						dataStringArr[count++] = String.valueOf(pidnum);
						int numcnn = input.readShort(); /* read the number of connection */
						dataStringArr[count++] = String.valueOf(numcnn);
						int wlgconprf = input.readShort();
           		 		dataStringArr[count++] = String.valueOf(wlgconprf);
						dataStringVec.addElement(dataStringArr);
					}
				}
				else if (subCommand == 3) 
				{ 
					// /* Copy the data to output */
					for (int j = 0; j < noEntries; j++) 
					{
						int count = 0;	
						String dataStringArr[] = new String[8];		
						int year;
						int day;
						int second, hour, minute;
						int tempi;
						year = input.readShort(); // Read the Year
						day = input.readShort(); // Read the Day of the Year
						CFunctions.getReverseJulian(day, year, dataStringArr);
						dataStringArr[count++] = dataStringArr[1]+'/'+dataStringArr[0]+'/'+year; // Add the date 
						//Now read information
						hour = input.readByte(); // Read hour
						minute = input.readByte(); // Read minutes
						second = input.readByte(); // Read seconds
						String sHour = String.valueOf( hour );
						String sMinute = String.valueOf (minute);
						String sSecond = String.valueOf (second);
						if (sHour.length() <= 1) sHour = '0' + sHour;
						if (sMinute.length() <= 1) sMinute = '0' + sMinute;
						if (sSecond.length() <= 1) sSecond = '0' + sSecond;
						dataStringArr[count++] = sHour + ":" + sMinute + ":" + sSecond; // Add the time
					 	// tempi picks the reason text and how the trailing shorts are shown. A
					 	// value outside 0 to 2 adds no reason text, so later cells shift left and
					 	// the last slot stays null.
					 	tempi = input.readByte();
						if (tempi == 0) 
						{
							dataStringArr[count++] = "Link Not Ready";
						}
						else if (tempi == 1) 
						{
							dataStringArr[count++] = "Device Not Ready";
						}
						else if (tempi == 2) 
						{
							dataStringArr[count++] = "Queue size exceeded threshold";
						}
						byte deviceNameInBytes[] = new byte[16]; 
              for (int i=0; i<16; i++) 
              {
						    deviceNameInBytes[i] = input.readByte();
              }
						// Convert the deviceName from Ebcdic To Ascii and add it to vector
						dataStringArr[count++] = Decode.convertFromEbcdic(deviceNameInBytes);  
						byte linkNameInBytes[] = new byte[16]; 
						for (int i=0; i<16; i++) 
						{
						    linkNameInBytes[i] = input.readByte();
						} 
				 			// Convert Link Name from EBCDIC to ASCII and add it to dataStringArr
						dataStringArr[count++] = Decode.convertFromEbcdic(linkNameInBytes);
						// For tempi 2 both shorts appear as numbers. Otherwise the first appears
						// as a device-state name and the second is read only to keep the 44-byte
						// record aligned. &nbsp; is the HTML non-breaking-space entity, used here
						// as a blank cell.
						int temp1 = input.readShort();	
						if (tempi != 2) 
						{
							dataStringArr[count++] =  Command_123.getDeviceStatusStr(temp1);
							dataStringArr[count++] = "&nbsp;";
						}
						else 
						{
							dataStringArr[count++] = "&nbsp;";
							dataStringArr[count++] = String.valueOf(temp1);
						}
						if (tempi != 2) 
						{
							temp1 = input.readShort();
							dataStringArr[count++] = "&nbsp;";
						}
						else 
						{
							temp1 = input.readShort();
			        		dataStringArr[count++] = String.valueOf(temp1);
						}
						dataStringVec.addElement(dataStringArr);
					}        
				}
				else if (subCommand == 4) 
				{
					// /* Copy the data to output */
					for (int j = 0; j < noEntries; j++) 
					{
						int count = 0;
						String dataStringArr[] = new String[3];		
						int year;
						int day;
						int second, hour, minute;
						year = input.readShort(); // Read the Year
						day = input.readShort(); // Read the Day of the Year
						CFunctions.getReverseJulian(day, year, dataStringArr);
						dataStringArr[count++] = dataStringArr[1]+'/'+dataStringArr[0]+'/'+year; // Add the date 
						//Now read information
						hour = input.readByte(); // Read hour
						minute = input.readByte(); // Read minutes
						second = input.readByte(); // Read seconds
						String sHour = String.valueOf( hour );
						String sMinute = String.valueOf (minute);
						String sSecond = String.valueOf (second);
						if (sHour.length() <= 1) sHour = '0' + sHour;
						if (sMinute.length() <= 1) sMinute = '0' + sMinute;
						if (sSecond.length() <= 1) sSecond = '0' + sSecond;
						dataStringArr[count++] = sHour + ":" + sMinute + ":" + sSecond; // Add the time
						int pidnum = input.readShort(); /* read the pid number */
						dataStringArr[count++] = String.valueOf(pidnum);
						dataStringVec.addElement(dataStringArr);
					}
				}
				else if (subCommand == 5) 
				{ 
				// /* Copy the data to output */
					for (int j = 0; j < noEntries; j++) 
					{
						int count = 0;
						String dataStringArr[] = new String[10];		
						int year;
						int day;
						int second, hour, minute;
						int temp1;
						year = input.readShort(); // Read the Year
						day = input.readShort(); // Read the Day of the Year
						CFunctions.getReverseJulian(day, year, dataStringArr);
						dataStringArr[count++] = dataStringArr[1]+'/'+dataStringArr[0]+'/'+year; // Add the date 
						//Now read information
						hour = input.readByte(); // Read hour
						minute = input.readByte(); // Read minutes
						second = input.readByte(); // Read seconds
						String sHour = String.valueOf( hour );
						String sMinute = String.valueOf (minute);
						String sSecond = String.valueOf (second);
						if (sHour.length() <= 1) sHour = '0' + sHour;
						if (sMinute.length() <= 1) sMinute = '0' + sMinute;
						if (sSecond.length() <= 1) sSecond = '0' + sSecond;
							dataStringArr[count++] = sHour + ":" + sMinute + ":" + sSecond; // Add the time

			        int	tempi = input.readByte();
							if (tempi == 0) 
							{
		    	 		  	dataStringArr[count++] = "Hung";
							}
							else if (tempi == 1) 
							{
				    	   	dataStringArr[count++] = "Throughput";
							}
							else if (tempi == 2) 
							{
			        		dataStringArr[count++] = "Data Size";
							}
							byte applGroupNameInBytes[] = new byte[8]; 
	            		for (int i=0; i<8; i++) 
	            		{
		        		       applGroupNameInBytes[i] = input.readByte();
	            		}

						  // Convert the application name from Ebcdic To Ascii and add it to vector
							dataStringArr[count++] = Decode.convertFromEbcdic(applGroupNameInBytes);  
							// Both ints are always read whatever tempi is, which keeps each record
							// at 30 bytes. tempi 1 puts its values in the first and third of the
							// four cells, tempi 2 in the second and fourth, and tempi 0 leaves all
							// four blank. Any other value adds no cells, leaving the last five
							// slots null.
							if (tempi == 0) 
							{
		    	 		  	temp1 = input.readInt();
		    	 		  	dataStringArr[count++] = "&nbsp;";
		    	 		  	dataStringArr[count++] = "&nbsp;";
		    	 		  	temp1 = input.readInt();
		    	 		  	dataStringArr[count++] = "&nbsp;";
		    	 		  	dataStringArr[count++] = "&nbsp;";
						}
							else if (tempi == 1) 
							{
	        		       temp1 = input.readInt();
		    	 		  	dataStringArr[count++] = String.valueOf(temp1);
		    	 		  	dataStringArr[count++] = "&nbsp;";
	            		     	temp1 = input.readInt();
		    	 		  	dataStringArr[count++] = String.valueOf(temp1);
		    	 		  	dataStringArr[count++] = "&nbsp;";
							}
							else if (tempi == 2) 
							{
	        		       dataStringArr[count++] = "&nbsp;";
		    	 		  	temp1 = input.readInt();
		    	 		  	dataStringArr[count++] = String.valueOf(temp1);
		    	 		  	dataStringArr[count++] = "&nbsp;";
	            		     	temp1 = input.readInt();
		    	 		  	dataStringArr[count++] = String.valueOf(temp1);
						}
						else 
						{
						        temp1 = input.readInt();
						        temp1 = input.readInt();
						}
						  int a1 = input.readUnsignedByte(); // first byte of IP address
						  int a2 = input.readUnsignedByte(); // second byte of IP address
					 	  int a3 = input.readUnsignedByte(); // third byte of IP address 
						  int a4 = input.readUnsignedByte(); // fourth byte of IP address
			    	// Convert a decimal number to dotted Real IP address and add it to dataStringArr
						dataStringArr[count++] = a1 + "." + a2 + "." + a3 + "." + a4;
						int pidnum = input.readShort(); /* read the pid number */
						dataStringArr[count++] = String.valueOf(pidnum);
						dataStringVec.addElement(dataStringArr);
						}
					} 
				
					input.close();
					socket.close();
				}
				catch(UnknownHostException e) 
				{
					// UnknownHostException extends IOException, so this catch must come first for
					// the -2 code to be reachable.
					System.err.println("UNKNOWNHOSTEXCEPTION: " + e.getMessage());
					System.err.flush();
					return (-2);
				}
				catch(IOException e) 
				{
					System.err.println("IOEXCEPTION: " + e.getMessage());
					System.err.flush();
					return (-4);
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

}
