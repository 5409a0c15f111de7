/*
 * Renders an HTML page that ranks up to ten applications by byte count, using data fetched live
 * from a host service over a TCP socket. doGet reads the Host, HostPort, HostName, Company and
 * Access parameters, checks the user through CFunctions and loads refresh options from the
 * session. It then sends a fixed binary request and decodes the reply into zero-padded
 * "bytes+-+name" strings that sort numerically as text. The sorted list is walked from its end to
 * build both a table and the comma-joined series and legend handed to GFunctions for the graph.
 * When no data arrives, or a step fails, the table is replaced by the two messages collected in
 * Errors.
 */
package com.melbedex.servlets.report;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.GFunctions;
import com.melbedex.util.IbmToJava;
import com.melbedex.util.Menu;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * <P>Purpose: Show Real Time Graph
 * <P>Description:  Show Real Time Graph of the top applications by bytes
 */
public class ApplicationByteGraph extends HttpServlet implements SingleThreadModel {

	/**
	* Process the HTTP Post request.
	*/
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		// POST and GET share one handler, so form posts and the refresh link produce the same
		// page.
		doGet(req, res);
	}

	/**
	* Process the HTTP Get request.
	*/
	public void doGet(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException {

		// Code for multiple Series
		String title = "Top Applications / Bytes",company = null;

		String hostToDo = null, portToDo = null;

		// Default port, kept when HostPort is absent or fails to parse.
		short PortIn = 5050;

		String hostName = null;

		String Access = "0";

		// Single series: index 0 collects the comma-joined byte values for the graph.
		String[] ApplByteOut = new String[1];
		// Errors[0] holds a heading and Errors[1] a detail message, later passed to
		// CErrors.formatErrors.
		String[] Errors = new String[2];

		String ApplNameLegend = "";
		
		// k counts decoded entries; it sets the start index of the ranking walk and is passed to
		// the graph builder.
		int k = 0;
		boolean gotError = false;

		ArrayList aList1 = new ArrayList(2000);
	
		Enumeration values = req.getParameterNames();

		while (values.hasMoreElements()) {

			//Read form
			String name = (String) values.nextElement();

			if (name.compareTo("Host") == 0)
				hostToDo = req.getParameterValues(name)[0];

			else if (name.compareTo("Company") == 0)
				company = req.getParameterValues(name)[0];
						
			else if (name.compareTo("Access") == 0)
				Access = req.getParameterValues(name)[0];

			else if (name.compareTo("HostPort") == 0) {
				portToDo = req.getParameterValues(name)[0];

				try {
					// Short.parseShort rejects values above 32767, so "40000" raises
					// NumberFormatException, records an invalid-port message and leaves PortIn at
					// 5050.
					PortIn = Short.parseShort(portToDo);
				} catch (NumberFormatException e) {
					CErrors.invalidPortNumber(Errors);
					gotError = true;

				}

			}//End read port

			else if (name.compareTo("HostName") == 0)
				hostName = req.getParameterValues(name)[0];

		}//End Form

		String refreshToDo = "0", autoRefreshToDo = "off";
		// Applications caps the table at ten rows.
		int numNoGraph = 0,Applications = 10;
		String[] ParmList = new String[4];
		
		//Get session
		HttpSession session = req.getSession(true);

		StringBuffer page = new StringBuffer();

		if (!gotError) {
			// The user is checked only when the port parsed; a true result skips the refresh
			// options, the socket and the graph.
			gotError = CFunctions.gotUserIdNew(hostToDo,PortIn,session, Errors,req);

		}//End if NOT got error

		if (!gotError) {//There was no error

			//Get refresh options
			
			GFunctions.getRefreshAddressOptions(ParmList, session, "4.0.Options");			
			// ParmList[0] is the on/off auto-refresh flag and ParmList[1] the interval in seconds
			// used for the Refresh header.
			autoRefreshToDo = ParmList[0];
			refreshToDo = ParmList[1];

		}

		//Start HTML here
		//return set header and a content type.
		res.setContentType("text/html");
		PrintWriter out = res.getWriter();

		// The Refresh header is sent only when no error occurred and auto-refresh is "on".
		if (!gotError)
			if (autoRefreshToDo.compareTo("on") == 0)
				res.setHeader("Refresh", refreshToDo);

		String RefreshDate = "", RefreshTime = "";
		Socket echoSocket = null;
		InetAddress iAddr = null;
		InputStream datain = null;

		boolean GotData = false;

		if (!gotError) {

			try {
				iAddr = InetAddress.getByName(hostToDo);

				echoSocket = new Socket(iAddr, PortIn);
				OutputStream rawOut = echoSocket.getOutputStream();
				InputStream rawIn = echoSocket.getInputStream();

				BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);

				DataOutputStream dOut = new DataOutputStream(buffOut);
				DataInputStream input = new DataInputStream(rawIn);

				//Create packet to send to service
				int PCode1 = 254, PCode2 = 254, PCode3 = 3, PCode4 = 17;
				short CommandCode = 66;
				String UserID = "12345678", Password = "12345678", Reserved = "1234567890123456";

				short DataLength = 46;
				// The request is four zero bytes, then the port, the length, four single-byte
				// codes, the command code and three fixed-width text fields, all big-endian as
				// DataOutputStream writes them.
				dOut.write(0x00);
				dOut.write(0x00);
				dOut.write(0x00);
				dOut.write(0x00);
				//Always send user from port
				dOut.writeShort(PortIn);
				dOut.writeShort(DataLength + 0);
				//Product Code
				dOut.write(PCode1);
				//User Code
				dOut.write(PCode2);
				//Protocol Code
				dOut.write(PCode3);
				//OS Code
				dOut.write(PCode4);
				//Set Command Code
				dOut.writeShort(CommandCode);
				//Send User Info
				dOut.writeBytes(UserID);
				dOut.writeBytes(Password);
				//Reserved
				dOut.writeBytes(Reserved);
				// Flushing pushes the buffered request out before the blocking reads below.
				dOut.flush();

				input = new DataInputStream(echoSocket.getInputStream());

				// The reply starts with a return code and a length; the extra fields and the entry
				// count follow only when RC is 0, so any other code leaves NoEntries at 0 and
				// yields the no-data message.
				short RC = input.readShort();
				int DataLengthIn = input.readShort();

				int NoEntries = 0;

				if (RC == 0) {
					short j3 = input.readShort();
					int j4 = input.readInt();

					NoEntries = input.readShort();
				}

				if (NoEntries == 0) {
					Errors[0] = "No data found for request";
					Errors[1] = "No data was found for the date, time, or other selection criteria entered.";
				}

				int s = 0;

				if (NoEntries > 0) {
					GotData = true;

					int CmdByte1 = 0;

					// Fixed-width EBCDIC text: 10 bytes of date, then 8 of time, with each byte
					// mapped through Decode.BackEBCDIC.
					for (s = 0; s < 10; s++) {
						CmdByte1 = input.readUnsignedByte();
						RefreshDate = RefreshDate + (Decode.BackEBCDIC(CmdByte1));
					}

					for (s = 0; s < 8; s++) {
						CmdByte1 = input.readUnsignedByte();
						RefreshTime = RefreshTime + (Decode.BackEBCDIC(CmdByte1));
					}

					int StartTime = input.readInt();
					int stopTime = input.readInt();
					int NoFillers = 0;

					while (NoEntries > 0) {
						String ApplName = "";

						// Each entry is an 8-byte EBCDIC name, a 4-byte value converted by
						// IbmToJava.convertHex to a float, and a 4-byte filler that is read only
						// to keep the stream aligned.
						for (s = 0; s < 8; s++) {
							CmdByte1 = input.readUnsignedByte();
							ApplName = ApplName + (Decode.BackEBCDIC(CmdByte1));
						}

						int ApplWork = input.readInt();
						float TotInWork = IbmToJava.convertHex(ApplWork);
					
						double dblWork = TotInWork;
						String ApplAndByte;
						
						NoFillers = input.readInt();

						// The cast to long drops the fraction, so 1234.7 becomes "1234".
						ApplAndByte = Long.toString((long) dblWork);
						
						// Zero-pad so the string sort orders by byte count
						while (ApplAndByte.length() < 35)
							ApplAndByte = "0" + ApplAndByte;

					
						// "1234" becomes 31 zeros, then "1234", "+-+" and the name; the equal
						// width makes ascending text order match ascending numeric order, with
						// ties ordered by name.
						ApplAndByte = ApplAndByte + "+-+" + ApplName;

						
						aList1.add(ApplAndByte);
						
						NoEntries--;
						k++;
					}
					
					aList1.trimToSize();
					// The sort is ascending, so the largest value sits at index k-1.
					Collections.sort(aList1);

				}//End go data

				input.close();

				echoSocket.close();

			} catch (UnknownHostException e) {
				CErrors.unknownHostError(Errors, hostToDo, PortIn);
				gotError = true;

			} catch (IOException e) {
				// The socket is closed here because the normal close above is skipped on error; an
				// UnknownHostException occurs before any socket exists.
				if (echoSocket != null)
					try { echoSocket.close(); } catch (IOException ce) { }
				CErrors.IOError(Errors, hostToDo, PortIn);
				gotError = true;
			}
		}

		boolean gotIt = false;

		if (GotData) {
			page.append("<table cellspacing=0 cellpadding=3 border=2>");
			page.append("<th align=\"center\"><small>Name</small></th><th align=\"center\"><small>Number of Bytes</small></th>");
		} else
			gotIt = true;

		int u = 0;
		// The walk starts at the largest entry; r is a valid index because the loop runs only when
		// GotData is true, which implies k >= 1.
		int r = k - 1;
		DecimalFormat commaFormat = new DecimalFormat("###,###,###,##0");

		while(!gotIt) {
        
        	if (numNoGraph > 0)
        		numNoGraph--;
        	else {
        		String AByte = (String)aList1.get(r);
         	  		
         	  	int m = AByte.indexOf("+-+");
				String ApplToGraph = AByte.substring(m + 3, AByte.length());
				// ByteToGraph keeps its leading zeros; parseDouble reads them, and the same padded
				// text goes into the graph series.
				String ByteToGraph = AByte.substring(0, m);
				double Bytes = 0.0;
				
				try {
					Bytes = Double.parseDouble(ByteToGraph);
				} catch (NumberFormatException e) {
					System.err.println("Invalid number");
				}

				// The first row starts the series and the legend, and later rows append with
				// commas, giving for example "APPA,APPB".
				if (u == 0) {
					ApplByteOut[0] = ByteToGraph;
					ApplNameLegend = ApplToGraph;
				} else {
					ApplByteOut[0] = ApplByteOut[0] + "," + ByteToGraph;
					ApplNameLegend = ApplNameLegend + "," + ApplToGraph;
				}

				page.append("<tr><td><small>");
				page.append(htmlEscape(ApplToGraph));
				page.append("</small></td><td align=right><small>" + commaFormat.format(Bytes) + "</small></td>");
				page.append("</tr>");
        		
        		u++;
        		
        		// The walk stops after ten rows: at u = 10 the test 11 > 10 holds.
        		if ((u + 1) > Applications)
        			gotIt = true;
        	}//End if no graph
        	
        	r--;
        	
        	// The walk also stops when fewer than ten entries exist.
        	if (r < 0)
        		gotIt = true;
        	
        }//End while not got it
		
		page.append("</table>");
		
		//Write the response message
		out.println("<HTML><HEAD><TITLE>");
		out.println(title);
		out.println("</TITLE></HEAD><BODY>");

		//Report menu
		StringBuffer menu = new StringBuffer(500);
		
		Menu.setupReports(hostToDo, hostName, portToDo, "TopApplsBytes.htm", "SelectReport", 
			"RealTimeReports", "Bytes", true, false, true, Access, company, res, menu);

		out.println(menu);
		menu.setLength(0);
		menu = null;

		// A failure or an empty reply replaces the table with the formatted Errors messages, while
		// the menu is still shown.
		if (!GotData)
			page = CErrors.formatErrors(Errors[0], Errors[1]);

		if (GotData) {

			out.println("<center><table cellspacing=0 cellpadding=0 border=0><tr>");
			out.println("<td><b><small>AutoRefresh: " + autoRefreshToDo + "</small></b></td>");//Auto Refresh		
			out.println("<td width=170>&nbsp;</td>");						
			out.println("<td><b><small>Refresh: " + refreshToDo + " seconds</small></b></td>");//Refresh			
			out.println("<td width=170>&nbsp;</td>");
			// The refresh link rebuilds the same request: each parameter is URL-encoded, encodeURL
			// may add a session id, and the result is HTML-escaped for the attribute.
			out.println("<td><a href=\"" 
				+ htmlEscape(res.encodeURL("ApplicationByteGraph?Host=" + urlEncode(hostToDo) + "&HostPort=" 
				+ PortIn + "&HostName=" + urlEncode(hostName) + "&Company=" + urlEncode(company) 
				+ "&ReportType=Application" + "&Access=" + urlEncode(Access))) + 
			"\"><small>Refresh</small></a></td></tr></table></center>");
			
			String Logo = GFunctions.getLogo("4.0.TopApplsBytes", "Top Applications", session);
			out.println(Logo);

			String DefaultHeight = "300", DefaultWidth= "700", DefaultType = "Bar", DefaultBarFormat = "No";

			String[] SeriesNames = new String[1];

			SeriesNames[0] = "Bytes";
			// The graph is built from the series and legend collected above, and the host parts of
			// the title are HTML-escaped.
			StringBuffer Page1 = GFunctions.getMultSeriesGraph("4.0.TopApplsBytes", k, ApplNameLegend, "Top Applications / Bytes" + 
				 " for " + htmlEscape(hostName) + " " + htmlEscape(hostToDo), "# of Bytes", SeriesNames, 
				ApplByteOut, session, DefaultType, DefaultHeight, DefaultWidth, DefaultBarFormat, 1);
				
			out.println("<center><br>" + Page1 + "</center>");
		}

		out.println("<center><br>" + page + "</center>");
		out.println("</BODY></HTML>");
			out.close();
	}

	private static String urlEncode(String s) throws IOException {
		// String.valueOf turns null into the text "null" before UTF-8 form encoding, so an absent
		// parameter does not throw here.
		return URLEncoder.encode(String.valueOf(s), "UTF-8");
	}

	private static String htmlEscape(String s) {
		// Null is handled the same way; the five characters that could close an attribute or open
		// a tag are escaped, so "a<b" gives "a&lt;b".
		String v = String.valueOf(s);
		StringBuffer sb = new StringBuffer(v.length());
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
