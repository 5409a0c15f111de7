/*
 * Serves a report of one port's connections on a remote host. doGet reads the request parameters
 * and, if they are valid and CFunctions.gotUserIdNew reports no error, opens a TCP socket to Host
 * on HostPort, writes a fixed 76-byte binary request carrying PortToDo, and reads back a count
 * followed by fixed-size connection records. Records that are not listening become HTML table rows
 * with links, depending on Access, to the ClientDetails, ClientDrop, ClientRoute and ClientPing
 * servlets; listening ones are only counted. The body is built in a StringBuffer first and written
 * after the menu, and any error replaces it with the CErrors message.
 */
package com.melbedex.servlets.report;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.GFunctions;
import com.melbedex.util.Menu;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Keeps no instance fields, so all request state lives in doGet locals; SingleThreadModel makes
 * the container pass at most one request at a time to an instance.
 */
public class ConnectExpertDetails extends HttpServlet implements SingleThreadModel {
	/**
	 * Encodes a value for a query string as UTF-8, so a space becomes + and & becomes %26; null
	 * yields the text null, the same text that string concatenation would give.
	 */
	private static String urlParam(String value) {
		if (value == null)
			return "null";
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * Escapes the five HTML-special characters one at a time, e.g. Tom & "Jo" becomes Tom &amp;
	 * &quot;Jo&quot;; every other character is copied, and null yields the text null.
	 */
	private static String htmlText(String value) {
		if (value == null)
			return "null";
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Accepts the full unsigned 16-bit range 0 to 65535 and returns its low 16 bits as a short, so
	 * 65535 comes back as -1. writeShort later sends those same two bytes, 0xFF 0xFF, so the cast
	 * loses nothing on the wire. Anything out of range or non-numeric throws NumberFormatException
	 * for the caller to report.
	 */
	private static short parsePort(String value) {
		int port = Integer.parseInt(value);
		if (port < 0 || port > 65535)
			throw new NumberFormatException(value);
		return (short) port;
	}

	/**
	 * Posts are handled exactly like gets, so the parameters may come from either the query string
	 * or a form body.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		doGet(req, res);
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		String company = null;
		String hostName = null;
		String title = "Port Details: ";
		String hostToDo = null;
		String portToDo = null;
		// Used when no HostPort parameter is sent.
		short PortIn = 5050;
		String Access = "0";
		String AddHelp = "0";
		int Listeners = 0;
		boolean gotError = false;
		// Filled by the CErrors calls and turned into the error body from its two entries by
		// CErrors.formatErrors.
		String[] Errors = new String[2];
		//create the page contents
		StringBuffer page = new StringBuffer();
		String portToGet = "";
		short portToGetShort = 0;
		String autoRefreshToDo = "off";
		String refreshToDo = "0";
		//get the parameter list
		Enumeration values = req.getParameterNames();
		// check all the parameters and set the needed variables
		while (values.hasMoreElements()) {
			// Only the first value of each recognised name is used, and unrecognised names are
			// ignored.
			String name = (String) values.nextElement();
			if (name.compareTo("Host") == 0)
				hostToDo = req.getParameterValues(name)[0];
			else
				if (name.compareTo("Company") == 0)
					company = req.getParameterValues(name)[0];
				else
					if (name.compareTo("Access") == 0)
						Access = req.getParameterValues(name)[0];
					else
						if (name.compareTo("HostPort") == 0) {
							portToDo = req.getParameterValues(name)[0];
							try {
								// Short.parseShort accepts only -32768 to 32767, so HostPort 40000
								// fails here and is reported as an invalid port; PortToDo goes
								// through parsePort instead.
								PortIn = Short.parseShort(portToDo);
							} catch (NumberFormatException e) {
								CErrors.invalidPortNumber(Errors);
								gotError = true;
							}
						} else
							if (name.compareTo("HostName") == 0)
								hostName = req.getParameterValues(name)[0];
							else
								if (name.compareTo("AddHelp") == 0)
									AddHelp =
											req.getParameterValues(name)[0];
								else
									if (name.compareTo("PortToDo") == 0) {
										portToGet =
												req.getParameterValues(name)[0];
										try {
											portToGetShort =
													parsePort(portToGet);
										} catch (NumberFormatException e) {
											CErrors.invalidVariableFormat(Errors,
																		  "port number");
											gotError = true;
										}
									}
		}
		// The port is escaped because the title is written into the HTML head.
		if (portToGet.length() > 0)
			title += htmlText(portToGet);
		// A missing or empty PortToDo counts as an error, which also stops the socket exchange
		// below.
		if (portToGet.length() == 0) {
			CErrors.invalidVariableFormat(Errors, "port number");
			gotError = true;
		}
		// get the current session
		HttpSession session = req.getSession(true);
		// set up local variables
		String[] ParmList = new String[4];
		// Index 0 is taken as the auto-refresh flag and index 1 as the value for the Refresh
		// header.
		GFunctions.getRefreshAddressOptions(ParmList, session, "4.0.Options");
		autoRefreshToDo = ParmList[0];
		refreshToDo = ParmList[1];
		res.setContentType("text/html");
		PrintWriter out = res.getWriter();
		//check to see if the user wants the page to refresh
		if (autoRefreshToDo.compareTo("on") == 0)
			res.setHeader("Refresh", refreshToDo);
		boolean GotData = false;
		// get the user we are going to connect to
		if (!gotError) {
			// Runs only when parsing found no error; a true result from gotUserIdNew marks an
			// error and skips the socket exchange.
			gotError =
					CFunctions.gotUserIdNew(hostToDo, PortIn, session, Errors,
											req);
		}
		if (!gotError) {
			// get the data from the host
			int k = 0;
			Socket echoSocket = null;
			InetAddress iAddr = null;
			InputStream datain = null;
			int BackNo = 0;
			// open the socket and get the plumbing streams
			try {
				iAddr = InetAddress.getByName(hostToDo);
				echoSocket = new Socket(iAddr, PortIn);
				OutputStream rawOut = echoSocket.getOutputStream();
				InputStream rawIn = echoSocket.getInputStream();
				BufferedOutputStream buffOut =
					new BufferedOutputStream(rawOut);
				DataOutputStream dOut = new DataOutputStream(buffOut);
				DataInputStream dIn = new DataInputStream(rawIn);
				// send the command to the server
				int PCode1 = 254;
				int PCode2 = 254;
				int PCode3 = 3;
				int PCode4 = 17;
				short CommandCode = 276;
				String UserID = "12345678";
				String Password = "12345678";
				String Reserved = "1234567890123456";
				// The DataLength of 76 equals the total bytes written below: 4 zero bytes, two
				// shorts, four code bytes, the command short, two 8-byte fields, seven shorts, 16
				// reserved bytes, one short, 8 spaces, 4 zero bytes and the final port short.
				short DataLength = 76;
				// write the host header
				dOut.write(0);
				dOut.write(0);
				dOut.write(0);
				dOut.write(0);
				dOut.writeShort(PortIn);
				dOut.writeShort(DataLength);
				dOut.write(PCode1);
				dOut.write(PCode2);
				dOut.write(PCode3);
				dOut.write(PCode4);
				dOut.writeShort(CommandCode);
				// writeBytes sends the low byte of each char, so each of these strings takes
				// exactly its length in bytes.
				dOut.writeBytes(UserID);
				dOut.writeBytes(Password);
				short Unused = 0;
				dOut.writeShort(1);
				dOut.writeShort(Unused);
				dOut.writeShort(Unused);
				dOut.writeShort(Unused);
				dOut.writeShort(Unused);
				dOut.writeShort(Unused);
				dOut.writeShort(Unused);
				dOut.writeBytes(Reserved);
				dOut.writeShort(3);
				String UnusedStr = "        ";
				dOut.writeBytes(UnusedStr);
				dOut.write(0);
				dOut.write(0);
				dOut.write(0);
				dOut.write(0);
				// The requested port goes last, and parsePort guarantees that its two bytes match
				// the typed number.
				dOut.writeShort(portToGetShort);
				// write the data out to the server
				dOut.flush();
				DataInputStream input = new DataInputStream(echoSocket.getInputStream());
				short RC = 0;
				// The reply starts with a return code and a skipped short. Only when the code is 0
				// are a further short and int skipped and the record count read; any other code
				// leaves BackNo at 0, so the page ends up showing the no-clients error.
				RC = input.readShort();
				input.readShort();
				if (RC == 0) {
					input.readShort();
					input.readInt();
					BackNo = input.readShort();
				}
				// The table header and the row of help buttons are built only when records follow,
				// and GotData records that a table was started.
				if (BackNo > 0) {
					page.append("<center><table cellspacing=0 cellpadding=3 border=2>");
					// add the header to the table
					page.append("<th align=\"center\"><small>Application</th>");
					page.append("<th align=\"center\"><small>Connection ID</th>");
					page.append("<th align=\"center\"><small>Local IP Address</th>");
					page.append("<th align=\"center\"><small>Local Port</th>");
					page.append("<th align=\"center\"><small>Foreign IP Address</th>");
					page.append("<th align=\"center\"><small>Foreign Port</th>");
					page.append("<th align=\"center\"><small>Status</th>");
					page.append("<th align=\"center\"><small>Terminate</th>");
					page.append("<th align=\"center\"><small>Route</th>");
					page.append("<th align=\"center\"><small>Response Time</th>");
					page.append("<tr><td><form action=\"/"+htmlText(company)+"/servlet/Help\" method=get>"+
							"<INPUT TYPE=Hidden Name=helpHtml "+
							"VALUE=help/portdtl.htm#Application>"+
							"<INPUT TYPE=\"image\" "+
							" SRC=/images/help_question.gif border=0>"+
							"</td></form>");
					page.append("<td><form action=\"/"+htmlText(company)+"/servlet/Help\" method=get>"+
							"<INPUT TYPE=Hidden Name=helpHtml "+
							"VALUE=help/portdtl.htm#Connection>"+
							"<INPUT TYPE=\"image\" "+
							" SRC=/images/help_question.gif border=0>"+
							"</td></form>");
					page.append("<td><form action=\"/"+htmlText(company)+"/servlet/Help\" method=get>"+
							"<INPUT TYPE=Hidden Name=helpHtml "+
							"VALUE=help/portdtl.htm#LocalAddress>"+
							"<INPUT TYPE=\"image\" "+
							" SRC=/images/help_question.gif border=0>"+
							"</td></form>");
					page.append("<td><form action=\"/"+htmlText(company)+"/servlet/Help\" method=get>"+
							"<INPUT TYPE=Hidden Name=helpHtml "+
							"VALUE=help/portdtl.htm#LocalPort>"+
							"<INPUT TYPE=\"image\" "+
							" SRC=/images/help_question.gif border=0>"+
							"</td></form>");
					page.append("<td><form action=\"/"+htmlText(company)+"/servlet/Help\" method=get>"+
							"<INPUT TYPE=Hidden Name=helpHtml "+
							"VALUE=help/portdtl.htm#ForeignAddress>"+
							"<INPUT TYPE=\"image\" "+
							" SRC=/images/help_question.gif border=0>"+
							"</td></form>");
					page.append("<td><form action=\"/"+htmlText(company)+"/servlet/Help\" method=get>"+
							"<INPUT TYPE=Hidden Name=helpHtml "+
							"VALUE=help/portdtl.htm#ForeignPort>"+
							"<INPUT TYPE=\"image\" "+
							" SRC=/images/help_question.gif border=0>"+
							"</td></form>");
					page.append("<td><form action=\"/"+htmlText(company)+"/servlet/Help\" method=get>"+
							"<INPUT TYPE=Hidden Name=helpHtml "+
							"VALUE=help/portdtl.htm#Status>"+
							"<INPUT TYPE=\"image\" "+
							" SRC=/images/help_question.gif border=0>"+
							"</td></form>");
					page.append("<td><form action=\"/"+htmlText(company)+"/servlet/Help\" method=get>"+
							"<INPUT TYPE=Hidden Name=helpHtml "+
							"VALUE=help/portdtl.htm#Drop>"+
							"<INPUT TYPE=\"image\" "+
							" SRC=/images/help_question.gif border=0>"+
							"</td></form>");
					page.append("<td><form action=\"/"+htmlText(company)+"/servlet/Help\" method=get>"+
							"<INPUT TYPE=Hidden Name=helpHtml "+
							"VALUE=help/portdtl.htm#Route>"+
							"<INPUT TYPE=\"image\" "+
							" SRC=/images/help_question.gif border=0>"+
							"</td></form>");
					page.append("<td><form action=\"/"+htmlText(company)+"/servlet/Help\" method=get>"+
							"<INPUT TYPE=Hidden Name=helpHtml "+
							"VALUE=help/portdtl.htm#Ping>"+
							"<INPUT TYPE=\"image\" "+
							" SRC=/images/help_question.gif border=0>"+
							"</td></form>");
					page.append("</tr>");
					GotData = true;
				}
				String ApplName;
				int CmdByte1 = 0;
				int AIn1 = 0, AIn2 = 0, AIn3 = 0, AIn4 = 0;
				int FIn1 = 0, FIn2 = 0, FPortNum = 0;
				int s = 0;
				short ForeignState = 0;
				int PortNum = 0;
				String ForeignIP, hexID, LocalIP, StatusOut;
				int accessNum;
				int ConnID = 0;
				accessNum = Integer.parseInt(Access);
				// Each record is 26 bytes: an 8-byte EBCDIC name, a 4-byte connection id, 4 local
				// address bytes, a 2-byte local port, 4 foreign address bytes, a 2-byte foreign
				// port and a 2-byte state. The count read above says how many records to consume.
				while (BackNo > 0) {
					ApplName = "";
					// the application name is 8 EBCDIC bytes
					for (s = 0; s < 8; s++) {
						CmdByte1 = input.readUnsignedByte();
						ApplName += Decode.BackEBCDIC(CmdByte1);
					}
					ApplName = ApplName.trim();
					ConnID = input.readInt();
					AIn1 = input.readUnsignedByte();
					AIn2 = input.readUnsignedByte();
					AIn3 = input.readUnsignedByte();
					AIn4 = input.readUnsignedByte();
					LocalIP =
							String.valueOf(AIn1) + "." + String.valueOf(AIn2) +
							"." + String.valueOf(AIn3) + "." +
							String.valueOf(AIn4);
					FIn1 = input.readUnsignedByte();
					FIn2 = input.readUnsignedByte();
					// Port bytes come high byte first, so 0x13 0xBA gives 19 * 256 + 186 = 5050.
					PortNum = FIn2 + FIn1 * 256;
					AIn1 = input.readUnsignedByte();
					AIn2 = input.readUnsignedByte();
					AIn3 = input.readUnsignedByte();
					AIn4 = input.readUnsignedByte();
					ForeignIP =
							String.valueOf(AIn1) + "." + String.valueOf(AIn2) +
							"." + String.valueOf(AIn3) + "." +
							String.valueOf(AIn4);
					FIn1 = input.readUnsignedByte();
					FIn2 = input.readUnsignedByte();
					FPortNum = FIn2 + FIn1 * 256;
					ForeignState = input.readShort();
					// toHexString treats the id as unsigned, so 255 shows as FF and -1 as
					// FFFFFFFF; this same text is passed on as ConnectID to ClientDrop.
					hexID = Integer.toHexString(ConnID);
					hexID = hexID.toUpperCase();
					StatusOut = CFunctions.decodePortOCallStatus(ForeignState);
					// Listening entries are counted for the summary line but get no row.
					if (StatusOut.compareTo("Listen") == 0)
						Listeners += 1;
					if (StatusOut.compareTo("Listen") != 0) {
						page.append("<tr><td><small>" + htmlText(ApplName) +
								"</small></td>");
						page.append("<td><small>#" + hexID + "</small></td>");
						page.append("<td><small>" + LocalIP +
								"</small></td>");
						page.append("<td align=right><small>" + PortNum +
								"</small></td>");
						// The string includes the end of the anchor tag and the start of the link
						// text, so the append below closes it with </small></a>.
						String tempPage = "ClientDetails?Host="+urlParam(hostToDo)+
								"&HostPort="+PortIn+
								"&HostName="+urlParam(hostName)+
								"&Company="+urlParam(company)+
								"&Address="+ForeignIP+
								"&Application="+urlParam(ApplName)+
								"&Access=" + urlParam(Access) + "><small>" + ForeignIP; 
						page.append("<td><a href=" + res.encodeURL(tempPage) +
								"</small></a></td>");
						page.append("<td align=right><small>" + FPortNum +
								"</small></td>");
						page.append("<td><small>" + StatusOut +
								"</small></td>");
						// Access values 1, 2 and 3 get a plain Drop label, and any other number
						// gets a ClientDrop link.
						if (accessNum == 2 || accessNum == 1 ||
								accessNum == 3 || accessNum == 2)
							page.append("<td><small>Drop</small></td>");
						else {
							tempPage = "ClientDrop?Host="+urlParam(hostToDo)+
									"&HostPort="+PortIn+
									"&Company="+urlParam(company)+
									"&HostName="+urlParam(hostName)+
									"&ConnectID="+hexID+
									"&Access="+urlParam(Access);
							page.append("<td><a href=" + res.encodeURL(tempPage) +
									"><small>Drop" + "</small></a></td>");
						}
						// Only Access 2 replaces the Route and Ping links with plain labels.
						if (accessNum == 2)
							page.append("<td><small>Route</small></td>");
						else {
							tempPage = "ClientRoute?Host="+urlParam(hostToDo)+
									"&HostPort="+PortIn+
									"&Company="+urlParam(company)+
									"&HostName="+urlParam(hostName)+
									"&Address="+ForeignIP+
									"&Access="+urlParam(Access);
							page.append("<td><a href=" + res.encodeURL(tempPage) +
									"><small>Route</small></a></td>");
						}
						if (accessNum == 2)
							page.append("<td><small>Ping</small></td>");
						else {
							tempPage = "ClientPing?Host="+urlParam(hostToDo)+
									"&Company="+urlParam(company)+
									"&HostPort="+PortIn+
									"&HostName="+urlParam(hostName)+
									"&Address="+ForeignIP+
									"&Access="+urlParam(Access);
							page.append("<td><a href=" + res.encodeURL(tempPage) +
									"><small>Ping</small></a></td>");
						}
					}
					BackNo -= 1;
				}
				// On a lookup or I/O failure the catches below end reading without a message, and
				// rows already appended stay. The finally closes the socket whether or not the
				// close here ran.
				input.close();
				echoSocket.close();
			} catch (UnknownHostException e) {
			} catch (IOException e) {
			} finally {
				if (echoSocket != null)
					try {
						echoSocket.close();
					} catch (IOException e) {
					}
			}
			// Closes the table even when none was opened; in that case GotData is false and the
			// error text below replaces the body.
			page.append("</tr></table></center>");
		}
		// error checks have completed, finish loading the page title
		out.println("<HTML><HEAD><TITLE>");
		out.println(title);
		out.println("</TITLE></HEAD><BODY>");
		// get the standard menu
		StringBuffer menu = new StringBuffer(500);
		// The menu is written right after the head, so it appears above both the report and any
		// error text.
		Menu.setupReports(hostToDo, hostName, portToDo, "portdtl.htm",
						  "ConnectExpert","ConnectExpert", title, true, false,
						  false, Access, company, res, menu);
		out.println(menu);
		// clear out the temp menu
		menu.setLength(0);
		menu = null;
		// An exchange that produced no table, for example after a nonzero return code or a zero
		// count, still shows an error.
		if (!gotError && !GotData) {
			CErrors.noClientsActive(Errors);
			gotError = true;
		}
		// Any error, including one from the parameter checks, discards the report body and prints
		// the formatted messages instead.
		if (!GotData | gotError)
			page = CErrors.formatErrors(Errors[0], Errors[1]);
		// The status bar and summary are printed only when a table was built; Listeners counts the
		// Listen entries skipped above.
		if (GotData) {
			out.println("<center><table cellspacing=0 cellpadding=0 border=0><tr>");
			out.println("<td><b><small>AutoRefresh: " +
							autoRefreshToDo +
							"</small></b></td>");
			out.println("<td width=150>&nbsp;</td>");
			out.println("<td><b><small>Refresh: " +
							refreshToDo +
							" seconds</small></b></td>");
			out.println("<td width=150>&nbsp;</td>");
			String tempPage = "ConnectExpert?Host="+urlParam(hostToDo)+
					"&HostPort="+PortIn+
					"&HostName="+urlParam(hostName)+
					"&Company="+urlParam(company)+
					"&Access=" + urlParam(Access)+
					"&AddHelp=" + urlParam(AddHelp);
			out.println("<td><a href=" +
						res.encodeURL(tempPage) +
						"><small>Connect Expert" +
						"</small></a></td>");
			out.println("<td width=150>&nbsp;</td>");
			// The refresh link repeats PortToDo and the other parameters, so following it rebuilds
			// this same report.
			tempPage = "ConnectExpertDetails?Host="+urlParam(hostToDo)+
						"&HostPort="+PortIn+
						"&HostName="+urlParam(hostName)+
						"&Company="+urlParam(company)+
						"&PortToDo="+urlParam(portToGet)+
						"&AddHelp="+urlParam(AddHelp)+
						"&Access=" + urlParam(Access);
			out.println("<td><a href=" +
						res.encodeURL(tempPage) +
						"><small>Refresh" +
						"</small></a></td></tr></table></center><br>");
			out.println("</tr></table>");
			out.println("<center><big><b> " +
							"Port: " + htmlText(portToGet) +
							" - Listeners: " + Listeners +
							"</b></big></center>");
		}
		out.println(page);
		out.println("</BODY></HTML>");
		out.close();
	}
}
