/*
 * Answers GET and POST alike with an HTML page that grades each address monitored by a host as
 * unavailable, losing packets, slow or good. Request parameters pick the host and port. CFunctions
 * checks the session user, and options saved in the session set auto refresh and the response time
 * threshold. The servlet then sends one binary request over a socket, reads back a list of
 * per-address packet statistics and builds four HTML tables from it. Each stage runs only while
 * gotError is false, and whichever stage fails first leaves its title and text in Errors for the
 * error page.
 */
package com.melbedex.servlets.monitor;

import com.melbedex.services.protocol.GetServerNames;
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
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.UnknownHostException;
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
 * Shows the availability and response time of the resources monitored by a host
 */

//**************************************************************************
//Response time test
//**************************************************************************
public class RealTimePerformance extends HttpServlet implements SingleThreadModel {
    public void doPost(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException
	{
		// POST shares the GET handling, so form posts and links produce the same page.
		doGet(req,res);
	}

    public void doGet(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException
	{
	    String title = "Availability and Performance Monitor";
	    String company = null;

	    String hostToDo = null;
	    String portToDo = null;
	    // Default port used when no HostPort parameter arrives; a HostPort value that
	    // Short.parseShort rejects, such as text or anything above 32767, sets the error instead.
	    short PortIn = 5050;

	    String hostName = null;

	    // Access and company are not checked here; they are only handed on to the menu and the
	    // Refresh link.
	    String Access = "0";

	    String autoRefreshToDo = "off";
	    String refreshToDo = "0";

	    // The threshold starts as the string "250" so that a saved Threshold option can replace it
	    // before it is parsed into the int below.
	    String thresholdToDo = "250";
	    int Threshold = 250;


		boolean GotData = false;

	    StringBuffer page = new StringBuffer();
		boolean gotError = false;
		// Errors[0] holds the short error title and Errors[1] the longer explanation, both handed
		// to CErrors.formatErrors at the end.
		String Errors[] = new String[2];

		StringBuffer GoodTable = new StringBuffer();
		StringBuffer Unavailable = new StringBuffer();
		StringBuffer PacketLosers = new StringBuffer();
		StringBuffer PoorPerformers = new StringBuffer();


// parse inputs
		Enumeration values = req.getParameterNames();
		// Only the first value of each recognized parameter is kept, and names not tested below
		// are ignored.
		while (values.hasMoreElements()) {
			String name = (String)values.nextElement();
			if (name.compareTo("Host") == 0) {
				hostToDo = req.getParameterValues(name)[0];
			} else {
				if (name.compareTo("Company") == 0) {
					company = req.getParameterValues(name)[0];
				} else {
					if (name.compareTo("Access") == 0) {
						Access = req.getParameterValues(name)[0];
					} else {
						if (name.compareTo("HostPort") == 0) {
							portToDo = req.getParameterValues(name)[0];
				// translate port number & check
							try {
								PortIn = Short.parseShort(portToDo);
							} catch (NumberFormatException e) {
								Errors[0] = "Invalid host port number";
								Errors[1] = "A system logic error has occurred.  The port number passed is invalid. Please report this to the appropriate support personnel for this product.";
								gotError = true;
							}
						} else {
							if (name.compareTo("HostName") == 0) {
								hostName = req.getParameterValues(name)[0];
							}
						}
					}
				}
			}
		}

		res.setContentType("text/html");
		PrintWriter out = res.getWriter();
		HttpSession session = req.getSession(true);


// user id and password handling
		if (!gotError) {
			// The credential check runs only after parameters parsed cleanly, because it needs the
			// host and the parsed port.
			gotError = CFunctions.gotUserIdNew(hostToDo,PortIn,session,Errors,req);
		} // end of if not error

//handle automatic refresh ability
		if (!gotError) {
			String BaseOptions;


// retrieve and parse base options
			BaseOptions = GFunctions.getGraphOption("4.1.Options",session,"",false);
			// RefreshTime is read only when an AutoRefresh entry exists, so a saved refresh time
			// without that entry leaves the default "0".
			if (BaseOptions != null) {
				String tmp = GFunctions.decodeGraphCookie("AutoRefresh=",BaseOptions);
				if (tmp.length() > 0) {
					autoRefreshToDo = tmp;
				// get refresh time
					tmp = GFunctions.decodeGraphCookie("RefreshTime=",BaseOptions);
					if (tmp.length() > 0) {
						refreshToDo = tmp;
					}
				}
				tmp = GFunctions.decodeGraphCookie("Threshold=",BaseOptions);
				if (tmp.length() > 0) {
					thresholdToDo = tmp;
				}
			}

			Threshold = Integer.parseInt(thresholdToDo);

			if (autoRefreshToDo.compareTo("on") == 0) {
				// The Refresh header makes the browser reload after refreshToDo seconds; it is set
				// only in "on" mode and must be set before any body text is written.
				res.setHeader("Refresh",refreshToDo);
			} // end of if auto refresh mode "on"
		} // end of if not error


// retrieve server names if possible for nice display in the response time return
		String Addresses[] = new String[2000];
		String Names[] = new String[2000];
		int NumServers = 0;
		
		if (!gotError) {
			NumServers = GetServerNames.getNames(hostToDo,PortIn,Addresses,Names);
		} // end of if not error

		int s;
		int k;


		int NumNotAvailable = 0;
		int NumBadRT = 0;
		int NumPktLoss = 0;
		int NumGood = 0;
		String RefreshDate = "";
		String RefreshTime = "";

        Socket echoSocket = null;
        InetAddress iAddr = null;
        InputStream datain = null;
        int CmdByte1;
// request message to get length results for response time monitor
		if (!gotError) {
	        try {
				iAddr = InetAddress.getByName(hostToDo);
	            // One connection carries both the request and the reply for this page and is
	            // closed in the finally block.
	            echoSocket = new Socket(iAddr,PortIn);

	            OutputStream rawOut = echoSocket.getOutputStream();
	            InputStream rawIn = echoSocket.getInputStream();

	            BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
	            DataOutputStream dOut = new DataOutputStream(buffOut);

	            DataInputStream dIn = new DataInputStream(rawIn);

				int PCode1 = 254;
				int PCode2 = 254;
				int PCode3 = 3;  //(3= table management command)
				int PCode4 = 17; //(api number)
				short CommandCode = 65;

				String UserID = "12345678";
				String Password = "12345678";
				String Reserved = "1234567890123456";

				short DataLength = 41;

				// The message begins with four zero bytes, then the port and data length as
				// big-endian shorts, as DataOutputStream writes them, followed by the code bytes
				// and the command code.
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

				// writeBytes sends the low byte of each character, so these fixed 8, 8 and 16
				// character fields go out as 32 bytes.
				dOut.writeBytes(UserID);
				dOut.writeBytes(Password);
				dOut.writeBytes(Reserved);
				// The buffered stream holds everything until this flush, so the host sees the
				// whole request before the reply is read.
				dOut.flush();

//Now need to get the length to return
				DataInputStream input = new DataInputStream(echoSocket.getInputStream());

				// The reply header is read in fixed order: return code, reason, header length, an
				// int record count and the entry count; only the return code, reason and entry
				// count are used afterward.
				short RC = input.readShort();
				short Reason = input.readShort();
				short HeaderLength = input.readShort();
				int RecordsFollowing = input.readInt();
				short NoEntriesIn = input.readShort();
				int NoEntries = NoEntriesIn;


				// A return code of 20 with reason 0 means the host reported nothing to monitor,
				// which becomes its own error message rather than the generic one below.
				if ((RC == 20) && (Reason == 0)) {
					Errors[0] = "No resources being monitored";
					Errors[1] = "No resources were found monitored by this host.  You may want to start monitoring by using the Master functions, if you have the appropriate level of authority.  If resources are indeed being monitored by this host, there may be a communications or other problem accessing the host or host files.";
					gotError = true;
				}
				if ((RC > 0) && RC != 20) {
					Errors[0] = "Error doing retrieve response time command";
					Errors[1] = "An error has occurred while performing the retrieve response time command. Return Code: "+RC+" Reason: "+Reason+".  More help may be available in the host return codes section of the help.";
					gotError = true;
				}


// got the right amount of data, now we have to
//  1) calculate
//  2) format
//  3) return

				int A1,A2,A3,A4;
				String AddressToDo;

				short NoPackets;
				short PktSize;
				short MinRT;
				short AvgRT;
				short MaxRT;
				short pktLoss;
				short NumSamples;
				short PktLoss;

				int maxRTForAddress;
				boolean GoodDevice = true;
				boolean GotServerName = false;
				String ServerName = "";

				String PktsLost = "";

				// The header rows of all four tables are written before any entry is read, but
				// each table is printed only if it later gets at least one row.
				if (NoEntries > 0) {
					GotData = true;



					GoodTable.append("<table border=2>");
					GoodTable.append("<th bgcolor=green><small color=white>Rating</small></th>");
					GoodTable.append("<th bgcolor=green><small color=white>Host</small></th>");
					GoodTable.append("<th bgcolor=green><small color=white>Resource Name</small></th>");
					GoodTable.append("<th bgcolor=green><small color=white>Address</small></th>");
					GoodTable.append("<th bgcolor=green><small color=white>Max RT</small></th>");
					Unavailable.append("<table border=2>");
					Unavailable.append("<th bgcolor=red><small color=white>Rating</small></th>");
					Unavailable.append("<th bgcolor=red><small color=white>Host</small></th>");
					Unavailable.append("<th bgcolor=red><small color=white>Resource Name</small></th>");
					Unavailable.append("<th bgcolor=red><small color=white>Address</small></th>");
					Unavailable.append("<th bgcolor=red><small color=white>Max RT</small></th>");
					Unavailable.append("<th bgcolor=red><small color=white>Packets Lost</small></th>");
					PacketLosers.append("<table border=2>");
					PacketLosers.append("<th bgcolor=yellow><small>Rating</small></th>");
					PacketLosers.append("<th bgcolor=yellow><small>Host</small></th>");
					PacketLosers.append("<th bgcolor=yellow><small>Resource Name</small></th>");
					PacketLosers.append("<th bgcolor=yellow><small>Address</small></th>");
					PacketLosers.append("<th bgcolor=yellow><small>Max RT</small></th>");
					PacketLosers.append("<th bgcolor=yellow><small>Packets Lost</small></th>");
					PoorPerformers.append("<table border=2>");
					PoorPerformers.append("<th bgcolor=yellow><small>Rating</small></th>");
					PoorPerformers.append("<th bgcolor=yellow><small>Host</small></th>");
					PoorPerformers.append("<th bgcolor=yellow><small>Resource Name</small></th>");
					PoorPerformers.append("<th bgcolor=yellow><small>Address</small></th>");
					PoorPerformers.append("<th bgcolor=yellow><small>Max RT</small></th>");
					PoorPerformers.append("<th bgcolor=yellow><small>Packets Lost</small></th>");


					k = 0;

					// The 10-byte date and 8-byte time follow the header and are converted one
					// byte at a time through Decode.BackEBCDIC.
					for (s = 0; s < 10; s++) {
						CmdByte1 = input.readUnsignedByte();
						RefreshDate = RefreshDate+Decode.BackEBCDIC(CmdByte1);
					}
					for (s = 0; s < 8; s++) {
						CmdByte1 = input.readUnsignedByte();
						RefreshTime = RefreshTime+Decode.BackEBCDIC(CmdByte1);
					}
					// Each entry is four address bytes forming a dotted address, a short
					// packet-row count, then that many rows of six shorts each.
					while (NoEntries > 0) {
						A1 = input.readUnsignedByte();
						A2 = input.readUnsignedByte();
						A3 = input.readUnsignedByte();
						A4 = input.readUnsignedByte();
						AddressToDo = ""+A1+"."+A2+"."+A3+"."+A4;

						NoPackets = input.readShort();
						maxRTForAddress = 0;
						PktLoss = 0;
						PktsLost = "";
						// Rows with NumSamples of zero are still read, keeping the stream aligned,
						// but they add nothing to the maximum or the loss list.
						while (NoPackets > 0) {
							PktSize = input.readShort();
							MinRT = input.readShort();
							AvgRT = input.readShort();
							MaxRT = input.readShort();
							pktLoss = input.readShort();
							NumSamples = input.readShort();


							if (NumSamples > 0) {
// here we find out if we had data
								if (MinRT > maxRTForAddress) {
									maxRTForAddress = MinRT;
								}
								if (AvgRT > maxRTForAddress) {
									maxRTForAddress = AvgRT;
								}
								if (MaxRT > maxRTForAddress) {
									maxRTForAddress = MaxRT;
								}
								// Each packet size with loss is added to a comma list, such as
								// "32,1024", and PktLoss keeps the loss value of the last such
								// row.
								if (pktLoss > 0) {
									if (PktsLost.length() == 0) {
										PktsLost = Short.toString(PktSize);
									} else {
										PktsLost = PktsLost+","+PktSize;
									}
									PktLoss = pktLoss;
								}
							}

							NoPackets--;
						} // no packets

						NoEntries--;
						k++;
// now we have the added up response time and packets lost for this address. now we determine the rating / add to table
						s = 0;
						GotServerName = false;
						ServerName = "-";
						while ((s < NumServers) && !GotServerName) {
							if (AddressToDo.compareTo(Addresses[s]) == 0) {
								ServerName = Names[s];
								GotServerName = true;
							} else {
								s++;
							}
						}

// now we evaluate stuff
						GoodDevice = true;
						// Unavailable means the last loss figure was 100 and no sampled row
						// recorded any response time.
						if ((PktLoss == 100) && (maxRTForAddress == 0)) {
							NumNotAvailable++;
							GoodDevice = false;

							Unavailable.append("<tr><td align=left><img src=\"/images/rain.gif\" border=\"0\"></td>");
							Unavailable.append("<td align=left><small>"+htmlEscape(hostName)+"</small></td>");
							Unavailable.append("<td align=left><small>"+htmlEscape(ServerName)+"</small></td>");
							Unavailable.append("<td><small>"+AddressToDo+"</small></td>");
							Unavailable.append("<td align=right><small>"+maxRTForAddress+"</small></td>");
							Unavailable.append("<td align=right><small>"+PktsLost+"</small></td>");
							Unavailable.append("</tr>");
						} // end of if not available

						// The loss and threshold tests are separate ifs, so one address can appear
						// in both the packet loss and poor performance tables.
						if ((PktLoss > 0) && (maxRTForAddress > 0)) {
							NumPktLoss++;
							GoodDevice = false;

							PacketLosers.append("<tr><td align=left><img src=\"/images/cloudy.gif\" border=\"0\"></td>");
							PacketLosers.append("<td align=left><small>"+htmlEscape(hostName)+"</small></td>");
							PacketLosers.append("<td align=left><small>"+htmlEscape(ServerName)+"</small></td>");
							PacketLosers.append("<td align=right><small>"+AddressToDo+"</small></td>");
							PacketLosers.append("<td align=right><small>"+maxRTForAddress+"</small></td>");
							PacketLosers.append("<td align=right><small>"+PktsLost+"</small></td>");
							PacketLosers.append("</tr>");
						} // end of if packet loss

						// The comparison is strictly greater, so a maximum exactly equal to
						// Threshold still counts as good.
						if (maxRTForAddress > Threshold) {
							NumBadRT++;
							GoodDevice = false;

							PoorPerformers.append("<tr><td align=left><img src=\"/images/blackcloud.gif\" border=\"0\"></td>");
							PoorPerformers.append("<td align=left><small>"+htmlEscape(hostName)+"</small></td>");
							PoorPerformers.append("<td align=left><small>"+htmlEscape(ServerName)+"</small></td>");
							PoorPerformers.append("<td align=right><small>"+AddressToDo+"</small></td>");
							PoorPerformers.append("<td align=right><small>"+maxRTForAddress+"</small></td>");
							PoorPerformers.append("<td align=right><small>"+PktsLost+"</small></td>");
							PoorPerformers.append("</tr>");
						} // end of if above threshold

						// GoodDevice is reset for each address and is still true only if none of
						// the three tests above matched.
						if (GoodDevice) {
							NumGood++;
							GoodTable.append("<tr><td align=left><img src=\"/images/sun.gif\" border=\"0\"></td>");
							GoodTable.append("<td align=left><small>"+htmlEscape(hostName)+"</small></td>");
							GoodTable.append("<td align=left><small>"+htmlEscape(ServerName)+"</small></td>");
							GoodTable.append("<td align=right><small>"+AddressToDo+"</small></td>");
							GoodTable.append("<td align=right><small>"+maxRTForAddress+"</small></td>");
							GoodTable.append("</tr>");
						}
					} // end of while no entries for each IP Address

					// A closing tag is added only to tables that got rows, and these are the same
					// tables that are printed later.
					if (NumGood > 0) {
						GoodTable.append("</table>");
					}
					if (NumPktLoss > 0) {
						PacketLosers.append("</table>");
					}
					if (NumBadRT > 0) {
						PoorPerformers.append("</table>");
					}
					if (NumNotAvailable > 0) {
						Unavailable.append("</table>");
					}
				} // end of if there are any entries


	            input.close();
	            echoSocket.close();
			} catch (UnknownHostException e) {
 				// An unresolvable host and any stream failure, including a reply that ends early,
 				// both turn into formatted error text rather than an exception.
 				CErrors.unknownHostError(Errors,hostToDo,PortIn);
				gotError = true;
			} catch (IOException e) {
				CErrors.IOError(Errors,hostToDo,PortIn);
				gotError = true;
			} finally {
				if (echoSocket != null) {
					try {
						// This runs after the normal close as well; closing a socket that is
						// already closed has no effect.
						echoSocket.close();
					} catch (IOException e) {
					}
				}
			}
		} // end of if no error

		if (gotError) {
			// The page buffer stays empty unless an error was recorded, so with no error and no
			// entries only the menu appears.
			page = CErrors.formatErrors(Errors[0],Errors[1]);
		}
/////////////////////////////////////////////////////////////////////////	
// page starts here
/////////////////////////////////////////////////////////////////////////	
		out.println("<HTML><HEAD><TITLE>");
		out.println(title);
		out.println("</TITLE></HEAD><BODY>");

// menu setup here
		StringBuffer menu = new StringBuffer(500);
		// The menu is built before the data, so it is shown whether or not data or an error
		// follows.
		Menu.setupRTMonitor(hostToDo,hostName,portToDo,"RealTimePerformance.htm","RealTimePerformance","PerformanceMonitor",title,Access,true,company,res,menu);
		out.println(menu);
		menu.setLength(0);
		menu = null;



if (GotData) {
// auto refresh info
	out.println("<center><table cellspacing=0 cellpadding=0 border=0><tr><td>");
	out.println("<b><small>AutoRefresh: "+autoRefreshToDo+"</small></b></td>");

	out.println("<td width=150>&nbsp;</td>");
	out.println("<td><b><small>Refresh: "+refreshToDo+" seconds</small></b></td>");

	out.println("<td width=150>&nbsp;</td>");
	out.println("<td><b><small>Threshold: "+Threshold+"</small></b></td>");

	out.println("<td width=150>&nbsp;</td>");
	// The manual Refresh link rebuilds the original query string, with each value URL-encoded and
	// the link passed through encodeURL to keep the session.
	out.println("<td><a href="+res.encodeURL("RealTimePerformance?Host="+urlParam(hostToDo)+"&HostPort="+PortIn+"&HostName="+urlParam(hostName)+"&Access="+urlParam(Access)+"&Company="+urlParam(company))+"><small>Refresh</small></a></td></tr></table></center>");

	out.println("<hr size=4>");

	out.println("<center><table cellspacing=0 cellpadding=0 border=0><tr>");
	out.println("<td>");
	if (NumGood > 0) {
		// Counts link to their table anchors only when that table is printed, so no link points to
		// a missing id.
		out.println("<b><A href=#Good>Good Performance: </a>");
	} else {
		out.println("<b>Good Performance: ");
	}
	out.println(NumGood+"</b></td>");
	out.println("<td width=150>&nbsp;</td>");

	out.println("<td>");
	out.println("<b>Unavailable: ");
	out.println(NumNotAvailable+"</b></td>");

	out.println("<td width=150></td>");
	out.println("<td>");
	if (NumBadRT > 0) {
		out.println("<b><A href=#BadRT>Poor Performance: </a>");
	} else {
		out.println("<b>Poor Performance: ");
	}
	out.println(NumBadRT+"</b></td>");

	out.println("<td width=150></td>");
	out.println("<td>");
	if (NumPktLoss > 0) {
		out.println("<b><A href=#PktLoss>Packet Loss: </a>");
	} else {
		out.println("<b>Packet Loss: ");
	}
	out.println(NumPktLoss+"</b></td>");
	out.println("<tr></table></center>");
	out.println("<hr size=4>");

	out.println("<center>");
	// Tables are printed in the order unavailable, poor performance, packet loss, then good,
	// whatever order the entries arrived in.
	if (NumNotAvailable > 0) {
		out.println("<b id=Unavailable>Resources Unavailable</b><br>");
		out.println(Unavailable);
	}
	if (NumBadRT > 0) {
		out.println("<br><b id=BadRT>Poorly Performing Resources</b>");
		out.println("<b><A href=#top>Top</a><br>");
		out.println(PoorPerformers);
	}
	if (NumPktLoss > 0) {
		out.println("<br><b id=PktLoss>Resources with Packet Loss</b>");
		out.println("<b><A href=#top>Top</a><br>");
		out.println(PacketLosers);
	}
	if (NumGood > 0) {
		out.println("<br><b id=Good>Resources Available / Good Performance</b>");
		out.println("<b><A href=#top>Top</a><br>");
		out.println(GoodTable);
	}

} // end of if got data

////////////////////////////////////////////////////////////////
// no data?  Show page with error / status on it
////////////////////////////////////////////////////////////////

		if (!GotData) {
			// The error page is shown only when no data table was built.
			out.println(page);
		}


		out.println("</center>");

		out.println("</BODY></HTML>");
		out.close();
	}

// make text safe for display inside the page (null shows as "null")
	private static String htmlEscape(String value)
	{
		// The ampersand is replaced first so the entities added by the later replacements are not
		// escaped a second time; a null value prints as the text "null".
		return String.valueOf(value).replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;");
	}

// encode a value for use as a query parameter (null stays "null")
	private static String urlParam(String value)
	throws IOException
	{
		// URLEncoder turns spaces into "+" and escapes reserved characters; the throws clause
		// covers the checked UnsupportedEncodingException, which is an IOException.
		return URLEncoder.encode(String.valueOf(value),"UTF-8");
	}

}
