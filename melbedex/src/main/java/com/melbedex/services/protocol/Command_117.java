package com.melbedex.services.protocol;

import com.melbedex.util.CErrors;
import com.melbedex.util.Decode;
import com.melbedex.util.IbmToJava;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

/**
 * Both methods send the same 46-byte request and parse the same reply; each takes the host and
 * port to connect to and appends its results to the Vectors passed in.
 */
public class Command_117 {

	/**
	 * Returns true after a message is put in errors (command, host, I/O or other failure, or no entries),
	 * false after a full read. Totals are added into storage, which needs at least 5 slots;
	 * nothing is reset first.
	 */
	public static boolean getWorkLoad(
		double storage[],
		Vector baseAppl, 
		Vector baseUDPAppl,
		Vector basePorts,
		Vector baseUDPPorts,
		Vector baseSessions,
		Vector baseSessionNotEst,
		Vector baseInBytes,
		Vector baseUDPInBytes,
		Vector baseOutBytes,
		Vector baseUDPOutBytes,
		String host, 
		short port, 
		String errors[],
		StringBuffer listeners
		) {
		
		Socket echoSocket = null;															//NPM
		InetAddress iAddr = null;															//NPM
		DataInputStream input = null;														//NPM
		OutputStream rawOut = null;															//NPM
		BufferedOutputStream buffOut = null;												//NPM
		DataOutputStream dOut = null;														//NPM 
		int applSess, applNotEst, u, applListen;											//NPM 
		int FIn1; 
		int FIn2; 
		int count;
		float byteInWork; 
		float byteOutWork; 
		short datagram;
		/* Raw byte count read from the stream (in Integer Form) */
		int portocall; 
		String applName;	
		short noports; 
		short rC = 0; 	
		short reason = 0; 
		int datalength;		 
		String UserID;	
		String Password;	
		String Reserved; 
		int PCode1;		
		int PCode2; 
		int PCode3;	
		int PCode4; 
		short CommandCode; 

		count = -1;
		
		try
			{
			
			iAddr = InetAddress.getByName(host);									//NPM
			echoSocket = new Socket(iAddr, port);									//NPM
			rawOut = echoSocket.getOutputStream();									//NPM
			buffOut = new BufferedOutputStream(rawOut);								//NPM
			dOut = new DataOutputStream(buffOut);									//NPM
		
			/* Prepare signon command */
			PCode1 = (byte)0xFE; 
			PCode2 = (byte)0xFE;
			PCode3 = (byte)3;
			PCode4 = (byte)17;
			CommandCode = 0x117; 
			UserID = String.valueOf("12345678");
			Password = String.valueOf("12345678");
			Reserved = String.valueOf("1234567890123456");
			// This counts the whole frame: 14 header bytes (4 zero, port, length, 4 codes,
			// command) plus 8+8+16 text bytes gives 46. Changing any text length needs this
			// changed too.
			datalength = 46;	

			/* Write Signon command to the output stream */      
			dOut.write(0);
			dOut.write(0);
			dOut.write(0);
			dOut.write(0);
			dOut.writeShort(port);
			dOut.writeShort(datalength);
			// (byte)0xFE widens to -2, but write() sends only the low 8 bits, so 0xFE goes on the
			// wire.
			dOut.write(PCode1);
			dOut.write(PCode2);
			dOut.write(PCode3);
			dOut.write(PCode4);
			dOut.writeShort(CommandCode);
									   
			// writeBytes sends the low byte of each char, so each text is exactly as many bytes as
			// characters.
			dOut.writeBytes(UserID);
			dOut.writeBytes(Password);
			dOut.writeBytes(Reserved);
					 
			dOut.flush();
			
			input = new DataInputStream(echoSocket.getInputStream());				//NPM 
			rC = input.readShort();													//NPM
			reason = input.readShort();												//NPM
			
			/* Read number of applications */
			int noEntries = 0;														//NPM
			if (rC == 0)															//NPM
			{
				// On success a short and an int come before the entry count and are skipped
				// unread.
				input.readShort();													//NPM
				input.readInt();													//NPM
				short noEntriesIn = input.readShort();  							//NPM
				noEntries = noEntriesIn;											//NPM
			}
				
			/*Each application contains the following information:
			  Application name   8 bytes
			  number of ports    2 bytes
			  Port numbers       2 bytes per port	
			  bytes received     4 bytes
			  bytes sent         4 bytes
			  Sessions           2 bytes
			  Session not estab  2 bytes
			  number of listeners  2 bytes
			  datagram           	2 bytes 
			*/			  
			
			 if (rC > 0 && rC != 20)												//NPM
			 	{																	//NPM
			 	CErrors.commandError(errors, "Retrieve applications",rC, reason);	//NPM
			    return true;
				}																   	//NPM
							 
			 // An rC of 20 or below 0 leaves noEntries at 0 and lands here as an empty list.
			 if (noEntries == 0)														//NPM
			 	{																		//NPM
			 	CErrors.noApplsActive(errors);											//NPM
				return true;
			 	}																		//NPM
							 
			 u = 0;
			 if (noEntries > 0)														//NPM
			 	{ 																	//NPM					
			 	// These two words come only when entries exist; they are skipped so the next byte
			 	// is the first name.
			 	input.readInt();													//NPM   (PTR)						   																	//NPM 
				input.readInt();													//NPM   (PTR)							
				while (noEntries> 0)												//NPM 
					{ 																//NPM
					String s = ""; 													//NPM
						
					for (u=0; u<8; u++)												//NPM
						{ 															//NPM
						// The name is always 8 bytes, decoded one at a time and trimmed.
						int cmdByte1 = input.readUnsignedByte();					//NPM
						s = s + Decode.BackEBCDIC(cmdByte1);						//NPM
						}															//NPM
					applName = s;													//NPM	
					applName = applName.trim();										//NPM
					noports = input.readShort();									//NPM
						
					// A zero or negative count skips the port records.
					for (int h=0; h<noports; h++)									//NPM
						{															//NPM
						// Each port has an 18-byte record: 2 port bytes, two 4-byte counters, four
						// shorts. All of them are read even when unused, to keep the stream
						// aligned.
						FIn1 = input.readUnsignedByte();							//NPM
						FIn2 = input.readUnsignedByte();							//NPM
		
						portocall = input.readInt();								//NPM		
						byteInWork = IbmToJava.convertHex(portocall);				//NPM		
						portocall = input.readInt();
						byteOutWork = IbmToJava.convertHex(portocall);					//NPM		
					
						applSess = input.readShort();								//NPM		
						applNotEst = input.readShort();								//NPM		
						applListen = input.readShort();								//NPM	
						datagram = input.readShort();
					
						// Only a value of exactly 1 goes to the UDP lists; any other value is
						// counted as TCP.
						if (datagram == 1)											//NPM
							{
							storage[1] += 1;
							storage[3] += byteInWork;
							storage[4] += byteOutWork;
						
							
							baseUDPAppl.addElement(applName);
							// The two port bytes are big-endian unsigned: 0x01 and 0xBB give
							// 1*256+187 = 443.
							baseUDPPorts.addElement(String.valueOf(FIn2+(FIn1*256)));
							baseUDPInBytes.addElement(String.valueOf((double)byteInWork));	
							baseUDPOutBytes.addElement(String.valueOf((double)byteOutWork));
					
							}											
						else
							{
						
						// count starts at -1, so the first TCP port gets index 0. It indexes the
						// TCP Vectors from 0, so these are expected to be empty on entry.
						count += 1;

						baseAppl.addElement(applName);
						basePorts.addElement(String.valueOf(FIn2+(FIn1*256)));
						baseInBytes.addElement(String.valueOf((double)byteInWork));	
						baseOutBytes.addElement(String.valueOf((double)byteOutWork));
						baseSessions.addElement(String.valueOf(applSess));
						// With 5 not established and 2 listeners, 3 is stored.
						baseSessionNotEst.addElement(String.valueOf(applNotEst-applListen));
					
						storage[0] += applNotEst-applListen;
				
						// The session entry just added is replaced by sessions plus that
						// difference: 4 sessions and 3 give 7.
						baseSessions.setElementAt(String.valueOf(Integer.parseInt(baseSessions.elementAt(count).toString()) 	+ (Integer.parseInt(baseSessionNotEst.elementAt(count).toString())))	,count);
				
						
							}
					
						if (applListen > 0)																				//NPM
						{																									//NPM
							if (listeners != null)
							{
								// The name is escaped because it comes from the host and goes into
								// HTML. A null buffer skips the listener rows.
								listeners.append("<tr><td><font size=2>"+escapeHtml(applName)+"</font></td>");				//NPM
								listeners.append("<td><font size=2>"+(FIn2+(FIn1*256))+"</font></td></tr>");		//NPM
							}
						}
						
						if (applSess > 0)															//NPM
						{																			//NPM
							// With the numbers above, storage[0] gains 3 and then 4, for 7 in all,
							// matching the session entry.
							storage[0] += applSess;
							storage[2] += (double) byteInWork + (double) byteOutWork;
						}
					
						} //END OF THE FOR LOOP WHICH REPEATES FOR EACH APPLICATION PORT
					noEntries -= 1;														//NPM
					} // END OF THE WHILE LOOP WHICH REPEATES FOR EACH APPLICATION
					
				} // END OF THE IF THAT CHECKS FOR AN APPLICATION LIST
			 
			input.close();																	//NPM
			echoSocket.close();																//NPM
			
			} //END OF THE TRY BLOCK THAT EXPECTS THE CONNECTION TO THE HOST								//NPM
		catch (UnknownHostException e)														//NPM
			{
			CErrors.unknownHostError(errors, host, port); 
			return true;
			}       
		catch (IOException e)																//NPM
			{
			// I/O failures are reported through the same message as an unknown host.
			CErrors.unknownHostError(errors, host, port);
			return true;
			}
		catch (Exception f)																	//NPM
			{
			System.err.println("EXCEPTION: "+f.getMessage());
			System.err.flush();
			CErrors.unknownError(errors);
			return true;
			}
		finally
			{
			if (echoSocket != null)
				try { echoSocket.close(); } catch (IOException e) { }
			}
				
		return false;																		//NPM
			
	}//END OF THE METHOD
	
	/**
	 * Replaces the five HTML-special characters with entities; all other characters are copied
	 * unchanged.
	 */
	private static String escapeHtml(String text) {
		StringBuffer out = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
	
	/**
	 * Same exchange as getWorkLoad, but only ports flagged 1 are kept and no totals or TCP lists
	 * are built. Returns true on every failure path, false only after a full read.
	 */
	public static boolean getUDPWorkLoad (Vector baseUDPAppl,
		Vector baseUDPPorts,
		Vector baseUDPInBytes,
		Vector baseUDPOutBytes,
		String host, 
		short port,
		String errors[]

		)

	{
				
		Socket echoSocket = null;															//NPM
		InetAddress iAddr = null;															//NPM
		DataInputStream input = null;														//NPM
		OutputStream rawOut = null;															//NPM
		BufferedOutputStream buffOut = null;												//NPM
		DataOutputStream dOut = null;														//NPM 
		int applSess, applNotEst, u, applListen;											//NPM 
		int FIn1; 
		int FIn2; 
		int count;
		float byteInWork; 
		float byteOutWork; 
		short datagram;
		/* Raw byte count read from the stream (in Integer Form) */
		int portocall; 
		String applName;	
		short noports; 
		short rC = 0; 	
		short reason = 0; 
		int datalength;		 
		String UserID;	
		String Password;	
		String Reserved; 
		int PCode1;		
		int PCode2; 
		int PCode3;	
		int PCode4; 
		short CommandCode; 

		count = -1;
		
		try
			{
			
			iAddr = InetAddress.getByName(host);									//NPM
			echoSocket = new Socket(iAddr, port);									//NPM
			rawOut = echoSocket.getOutputStream();									//NPM
			buffOut = new BufferedOutputStream(rawOut);								//NPM
			dOut = new DataOutputStream(buffOut);									//NPM
		
			/* Prepare signon command */
			PCode1 = (byte)0xFE; 
			PCode2 = (byte)0xFE;
			PCode3 = (byte)3;
			PCode4 = (byte)17;
			CommandCode = 0x117; 
			UserID = String.valueOf("12345678");
			Password = String.valueOf("12345678");
			Reserved = String.valueOf("1234567890123456");
			datalength = 46;	

			/* Write Signon command to the output stream */      
			dOut.write(0);
			dOut.write(0);
			dOut.write(0);
			dOut.write(0);
			dOut.writeShort(port);
			dOut.writeShort(datalength);
			dOut.write(PCode1);
			dOut.write(PCode2);
			dOut.write(PCode3);
			dOut.write(PCode4);
			dOut.writeShort(CommandCode);
									   
			dOut.writeBytes(UserID);
			dOut.writeBytes(Password);
			dOut.writeBytes(Reserved);
					 
			dOut.flush();
			
			input = new DataInputStream(echoSocket.getInputStream());				//NPM 
			rC = input.readShort();													//NPM
			reason = input.readShort();												//NPM
			
			/* Read number of applications */
			int noEntries = 0;														//NPM
			if (rC == 0)															//NPM
			{
				input.readShort();													//NPM
				input.readInt();													//NPM
				short noEntriesIn = input.readShort();  							//NPM
				noEntries = noEntriesIn;											//NPM
			}
				
			/*Each application contains the following information:
			  Application name   8 bytes
			  number of ports    2 bytes
			  Port numbers       2 bytes per port	
			  bytes received     4 bytes
			  bytes sent         4 bytes
			  Sessions           2 bytes
			  Session not estab  2 bytes
			  number of listeners  2 bytes
			  datagram           	2 bytes 
			*/			  
			
			 if (rC > 0 && rC != 20)												//NPM
			 	{																	//NPM
			 	CErrors.commandError(errors, "Retrieve applications",rC, reason);	//NPM
			    return true;
				}																   	//NPM
							 
			 if (noEntries == 0)														//NPM
			 	{																		//NPM
			 	CErrors.noApplsActive(errors);											//NPM
				return true;
			 	}																		//NPM
							 
			 u = 0;
			 if (noEntries > 0)														//NPM
			 	{ 																	//NPM					
			 	input.readInt();													//NPM   (PTR)						   																	//NPM 
				input.readInt();													//NPM   (PTR)							
				while (noEntries> 0)												//NPM 
					{ 																//NPM
					String s = ""; 													//NPM
						
					for (u=0; u<8; u++)												//NPM
						{ 															//NPM
						int cmdByte1 = input.readUnsignedByte();					//NPM
						s = s + Decode.BackEBCDIC(cmdByte1);						//NPM
						}															//NPM
					applName = s;													//NPM	
					applName = applName.trim();										//NPM
					noports = input.readShort();									//NPM
						
					// Non-UDP records are still read in full so the next record starts at the
					// right byte.
					for (int h=0; h<noports; h++)									//NPM
						{															//NPM
						FIn1 = input.readUnsignedByte();							//NPM
						FIn2 = input.readUnsignedByte();							//NPM
		
						portocall = input.readInt();								//NPM		
						byteInWork = IbmToJava.convertHex(portocall);				//NPM		
						portocall = input.readInt();
						byteOutWork = IbmToJava.convertHex(portocall);					//NPM		
					
						applSess = input.readShort();								//NPM		
						applNotEst = input.readShort();								//NPM		
						applListen = input.readShort();								//NPM	
						datagram = input.readShort();
					
						if (datagram == 1)											//NPM
							{
							baseUDPAppl.addElement(applName);
							baseUDPPorts.addElement(String.valueOf(FIn2+(FIn1*256)));
							baseUDPInBytes.addElement(String.valueOf((double)byteInWork));	
							baseUDPOutBytes.addElement(String.valueOf((double)byteOutWork));
					
							}											
		
					} //END OF THE FOR LOOP WHICH REPEATES FOR EACH APPLICATION PORT
					noEntries -= 1;														//NPM
					} // END OF THE WHILE LOOP WHICH REPEATES FOR EACH APPLICATION
					
				} // END OF THE IF THAT CHECKS FOR AN APPLICATION LIST
			 
			input.close();																	//NPM
			echoSocket.close();		
			
			return false;															//NPM
			
			} //END OF THE TRY BLOCK THAT EXPECTS THE CONNECTION TO THE HOST								//NPM
		catch (UnknownHostException e)														//NPM
			{
			CErrors.unknownHostError(errors, host, port); 
			return true;
			}       
		catch (IOException e)																//NPM
			{
			CErrors.unknownHostError(errors, host, port);
			return true;
			}
		catch (Exception f)																	//NPM
			{
			System.err.println("EXCEPTION: "+f.getMessage());
			System.err.flush();
			CErrors.unknownError(errors);
			return true;
			}
		finally
			{
			if (echoSocket != null)
				try { echoSocket.close(); } catch (IOException e) { }
			}
		
	}
	
}
	
/* END OF CLASS */
