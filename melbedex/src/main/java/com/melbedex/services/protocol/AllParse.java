/*
 * For each of the first NumAppls names it opens a new socket and sends a command-273 request
 * carrying the name as 8 EBCDIC bytes. It then reads the reply's per-port client lists and keeps
 * only the clients whose dotted address equals Address. Lines are built in fixed-width columns by
 * pad, with names and status text escaped by escapeHtml. A failure for one application adds an
 * error line, and the loop goes on to the next.
 */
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
import java.text.DecimalFormat;

/**

Get the session details of a client: for each of its applications, the clients of the
application's ports (command 273, as ConnectExpertZoom asks for them), keeping the client's own.

**/

public class AllParse{


	/**

	Build the session details as preformatted text.

	@param	hostToDo	The host name to target.

	@param	PortIn	The target port.

	@param	Address	The client address.

	@param	ApplsUnique	The client's applications.

	@param	NumAppls	How many of them.

	@return	One line per session: application, port, bytes in, bytes out and status.

	**/

	public static StringBuffer getPage(String hostToDo, short PortIn, String Address, String[] ApplsUnique, int NumAppls){

		StringBuffer page = new StringBuffer();
		// Groups thousands, so 1234567 prints as "1,234,567", and the trailing 0 makes zero print
		// as "0".
		DecimalFormat commaFormat = new DecimalFormat("###,###,###,##0");

		page.append(pad("Application", 12) + pad("Port", 8) + pad("Bytes In", 16) + pad("Bytes Out", 16) + "Status\n");

		for (int a = 0; a < NumAppls; a++){
			Socket echoSocket = null;
			try{
				InetAddress iAddr = InetAddress.getByName(hostToDo);
				echoSocket = new Socket(iAddr, PortIn);

				DataOutputStream dOut = new DataOutputStream(new BufferedOutputStream(echoSocket.getOutputStream()));

				dOut.write(0);
				dOut.write(0);
				dOut.write(0);
				dOut.write(0);
				dOut.writeShort(PortIn);
				// 12 header bytes + 2 command + 8 + 8 + the short 1 (2) + six shorts (12) + 16
				// reserved + 8 name bytes = 68.
				dOut.writeShort(68);
				dOut.write(0xFE);
				dOut.write(0xFE);
				dOut.write(3);
				dOut.write(17);
				dOut.writeShort(273);
				dOut.writeBytes("12345678");
				dOut.writeBytes("12345678");
				dOut.writeShort(1);
				for (int t = 0; t < 6; t++)
					dOut.writeShort(0);
				dOut.writeBytes("1234567890123456");
				// Names longer than 8 characters are cut to their first 8. Shorter ones are filled
				// with EBCDIC blanks.
				for (int t = 0; t < 8; t++){
					if (t < ApplsUnique[a].length())
						dOut.write(Decode.createEBCDIC(ApplsUnique[a].substring(t, t + 1)));
					else
						dOut.write(Decode.createEBCDIC(" "));
				}
				dOut.flush();

				DataInputStream input = new DataInputStream(echoSocket.getInputStream());
				int NoEntries = 0;
				short RC = input.readShort();
				input.readShort();
				if (RC == 0){
					input.readShort();
					input.readInt();
					NoEntries = input.readShort();
				}
				// These two ints come before the port entries and are skipped.
				input.readInt();
				input.readInt();

				for (; NoEntries > 0; NoEntries--){
					int PortNum = input.readUnsignedShort();
					// Each client record is 4 address bytes, two ints and 8 status bytes, 16 bytes
					// in all.
					int NoClients = input.readShort();
					for (; NoClients > 0; NoClients--){
						String ClientIP = input.readUnsignedByte() + "." + input.readUnsignedByte() + "." + input.readUnsignedByte() + "." + input.readUnsignedByte();
						double InBytes = IbmToJava.convertHex(input.readInt());
						double OutBytes = IbmToJava.convertHex(input.readInt());
						String Status = "";
						for (int s = 0; s < 8; s++)
							Status += Decode.BackEBCDIC(input.readUnsignedByte());
						if (ClientIP.compareTo(Address) == 0)
							page.append(pad(escapeHtml(ApplsUnique[a]), 12) + pad("" + PortNum, 8) + pad(commaFormat.format(InBytes), 16) +
									pad(commaFormat.format(OutBytes), 16) + escapeHtml(Status.trim()) + "\n");
					}
				}

				input.close();
				echoSocket.close();

			} catch (UnknownHostException exc){
				// The error text is escaped like the data lines, since it can contain the host
				// name and the application name.
				page.append(escapeHtml("Error: " + ApplsUnique[a] + ": unknown host " + hostToDo) + "\n");
			} catch (IOException exc) {
				page.append(escapeHtml("Error: " + ApplsUnique[a] + ": " + exc) + "\n");
			} finally {
				if (echoSocket != null){
					try{
						echoSocket.close();
					} catch (IOException exc) {
					}
				}
			}
		}
		return page;
	}

	/**
	 * Never truncates: a value longer than n pushes the following columns to the right.
	 */
	private static String pad(String s, int n){
		StringBuffer b = new StringBuffer(s);
		while (b.length() < n)
			b.append(' ');
		return b.toString();
	}

	/**
	 * Only &, < and > are replaced. Quotes pass through unchanged.
	 */
	private static String escapeHtml(String s){
		StringBuffer b = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++){
			char c = s.charAt(i);
			if (c == '&')
				b.append("&amp;");
			else if (c == '<')
				b.append("&lt;");
			else if (c == '>')
				b.append("&gt;");
			else
				b.append(c);
		}
		return b.toString();
	}
}
