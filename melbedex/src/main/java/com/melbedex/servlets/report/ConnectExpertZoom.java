/*
 * Renders an HTML workload page for one application on a monitored host, taken from the request's
 * Application parameter. For UDP it shows rows carried in from the request, or, when ReDo=true,
 * rows fetched again through Command_117. For any other application it checks the user against the
 * host, opens a socket to the host port, sends one fixed-layout binary request and parses the
 * reply into port and client rows. Each row links to the detail, route and ping servlets. Every
 * value lives in doPost locals, built from request parameters and the session's refresh options,
 * so no state is shared between requests.
 */
package com.melbedex.servlets.report;

import com.melbedex.services.protocol.Command_117;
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
import java.net.UnknownHostException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Declares no fields. SingleThreadModel tells the container not to dispatch concurrent requests to
 * one instance.
 */
public class ConnectExpertZoom extends HttpServlet implements SingleThreadModel
{
    /**
     * Escapes the five HTML-significant characters so text taken from request parameters or the
     * host reply can be placed in element content or attribute values. For example, a<b&"c"
     * becomes a&lt;b&amp;&quot;c&quot;.
     */
    private static String html(Object value)
    {
        // String.valueOf makes a null argument the text "null" rather than throwing.
        String s = String.valueOf(value);
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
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
     * URL-encodes a value for one query-string component, so "A B&C" becomes "A+B%26C". A null
     * value is encoded as the text "null".
     */
    private static String param(Object value) throws IOException
    {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }
    /**
     * GET and POST share one code path, so the refresh and navigation links, which are plain GET
     * hrefs, reach the same logic as a form post.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
        doPost(req, res);
    }     

    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
		// Groups thousands and drops the fraction, rounding half-even: 1234567.8 prints as
		// "1,234,568".
		DecimalFormat commaFormat = new DecimalFormat("###,###,###,##0");
        String company = null;
		String hostName = null;
		String autoRefreshToDo = "off";
		String refreshToDo = "0";
		String title = "Port Workload - ";
        String hostToDo = null;
		String portToDo = null;
        String Access = "0";
        String applicationToDo = "";
		String AddHelp = "0";
        // Two-slot error buffer that the CErrors helpers fill and CErrors.formatErrors later turns
        // into the page body.
        String errors[] = new String[2];
        // Used when no HostPort parameter arrives. Short.parseShort below rejects anything outside
        // -32768..32767, so "40000" is reported as an invalid port.
        short PortIn = 5050;
		boolean gotError = false;
		boolean reDo = false;

        // Four parallel lists; element j of each belongs to the same UDP row, so all four must
        // hold at least as many entries as names.
        Vector ports = new Vector();
        Vector bytesIn  = new Vector();
        Vector bytesOut  = new Vector();
        Vector names  = new Vector();

        // For single-valued names only the first value is kept. The four multi-valued names append
        // every value, in request order, to their lists.
        Enumeration values = req.getParameterNames();
        while (values.hasMoreElements())
        {
            String name = (String)values.nextElement();
            if (name.compareTo("Host") == 0)
                 hostToDo = req.getParameterValues(name)[0];
            else if (name.compareTo("Company") == 0)
                 company = req.getParameterValues(name)[0];
            else if (name.compareTo("Access") == 0)
                 Access = req.getParameterValues(name)[0];
            else if (name.compareTo("AddHelp") == 0)
                 AddHelp = req.getParameterValues(name)[0];
            else if (name.compareTo("Application") == 0)
            {
                 applicationToDo = req.getParameterValues(name)[0];
                 // Uppercasing makes "udp" select the UDP branch below, and the uppercased name is
                 // also what gets written to the host.
                 applicationToDo = applicationToDo.toUpperCase();
            }
            else if (name.compareTo("HostPort") == 0)
            {
                 portToDo = req.getParameterValues(name)[0];
                 try {
                         // On failure PortIn keeps its previous value, but gotError now stops the
                         // socket path and the error text is shown instead.
                         PortIn = Short.parseShort(portToDo);
                 }catch (NumberFormatException e) {
                      CErrors.invalidPortNumber(errors);
                      gotError = true;
                 }
            }
            else if (name.compareTo("HostName") == 0)
                 hostName = req.getParameterValues(name)[0];
            else if (name.compareTo("Applications") == 0)
            {
                 String temp[] = req.getParameterValues(name);
                 for (int j = 0; j < temp.length; j++)
                        names.addElement(temp[j]);
            }
            else if (name.compareTo("Ports") == 0)
            {
                 String temp[] = req.getParameterValues(name);
                 for (int j = 0; j < temp.length; j++)
                        ports.addElement(temp[j]);
            }
            else if (name.compareTo("BytesIn") == 0)
            {
                 String temp[] = req.getParameterValues(name);
                 for (int j = 0; j < temp.length; j++)
                        bytesIn.addElement(temp[j]);
            }
            else if (name.compareTo("BytesOut") == 0)
            {
                 String temp[] = req.getParameterValues(name);
                 for (int j = 0; j < temp.length; j++)
                        bytesOut.addElement(temp[j]);
            }
            else if (name.compareTo("ReDo") == 0)
            {
				 String tmpStr = req.getParameterValues(name)[0];
				 // Only the exact lowercase text "true" triggers a refetch; any other value keeps
				 // the carried rows.
				 if (tmpStr.compareTo("true") == 0)
				 		reDo = true;
            }
       }

		// The title is built from the raw application name and is escaped only after
		// Menu.setupReports has received it.
		title += " Application: " + applicationToDo; 
       
       	HttpSession session = req.getSession(true);
        String ParmList[] =  new String[4];               
        // The session options fill ParmList: slot 0 is the auto-refresh switch ("on" enables it)
        // and slot 1 is the refresh interval in seconds.
        GFunctions.getRefreshAddressOptions(ParmList, session, "4.0.Options");
		autoRefreshToDo = ParmList[0];
		refreshToDo = ParmList[1];
	   
        res.setContentType("text/html");
        PrintWriter out = res.getWriter();

        // The Refresh header makes the browser reload the same URL after refreshToDo seconds, only
        // when auto-refresh is "on".
        if (autoRefreshToDo.compareTo("on") == 0)
           res.setHeader("Refresh", refreshToDo);
      
		StringBuffer page = new StringBuffer();
		StringBuffer menu = new StringBuffer(500);
		
		// Builds the navigation menu into the menu buffer. It gets the unescaped title, so
		// escaping has to happen after this call.
		Menu.setupReports(hostToDo, hostName, portToDo, "", "ConnectExpert", "ConnectExpert", title,
				                      	true, false, false, Access, company, res, menu);
		title = html(title);
		// Exact match on the uppercased name; every other application takes the socket path in the
		// else branch.
		if (applicationToDo.equals("UDP"))
		{
			// On a refetch, the rows carried in the URL are discarded and the four lists are
			// refilled from the host. The helper's result becomes the error flag.
			if (reDo)
			{
				names.removeAllElements();
				ports.removeAllElements();
				bytesIn.removeAllElements();
				bytesOut.removeAllElements();
                gotError = Command_117.getUDPWorkLoad(names, ports, bytesIn, bytesOut, hostToDo, PortIn, errors);
			} 
            		            
            out.println("<HTML><HEAD><TITLE>");
            out.println(title);
            out.println("</TITLE></HEAD><BODY>");
			out.println(menu);
			
            //free up memory
            menu.setLength(0);
            // The menu text is already written, so its buffer is released before the possibly long
            // table is built.
            menu = null;

			// An empty names list, whether carried in or fetched, falls through to the error or
			// no-clients message.
			if (names.size() != 0)
			{
            	out.println("<center><table cellspacing=0 cellpadding=0 border=0><tr>");
            	out.println("<td><b><small>AutoRefresh: " + autoRefreshToDo + "</small></b></td>");
				out.println("<td width=150>&nbsp;</td>");
            	out.println("<td><b><small>Refresh: " + refreshToDo + " seconds" + "</small></b></td>");
				out.println("<td width=150>&nbsp;</td>");
            	// The Refresh link reloads this servlet with ReDo=true, so the receiving request
            	// clears the carried rows and fetches them again from the host.
            	out.print("<td><a href=" + res.encodeURL("ConnectExpertZoom?" + "Host=" + param(hostToDo) + 
				                                    "&HostPort=" + PortIn +
				                                    "&Company=" + param(company) +
				                                    "&HostName=" + param(hostName) + 
				                                    "&Application=" + param(applicationToDo) + 
				                                    "&AddHelp=" + param(AddHelp) + 
				                                    "&ReDo=true" + 
				                                    "&Access=" + param(Access)));
				//carry the current rows along in the refresh link
				for (int j = 0; j < names.size(); j++)
				{
					// Appends every current row as repeated parameters, in the same order as the
					// four lists, so the next request rebuilds them index by index.
					out.print("&Applications=" + param(names.elementAt(j)));
					out.print("&Ports=" + param(ports.elementAt(j)));
					out.print("&BytesIn=");
					out.print(commaFormat.format(Double.parseDouble(bytesIn.elementAt(j).toString())));
					out.print("&BytesOut=");
					out.print(commaFormat.format(Double.parseDouble(bytesOut.elementAt(j).toString())));
				}
				out.print("><small> Refresh</small></a></td>");
				out.println("<td width=150>&nbsp;</td>");		
            	// Link back to the ConnectExpert summary with the same host, port and session
            	// context, but without an application.
            	out.println("<td><a href=" + res.encodeURL("ConnectExpert?" + "Host=" + param(hostToDo) + 
				                                    "&HostPort=" + PortIn +
				                                    "&Company=" + param(company) +
				                                    "&HostName=" + param(hostName) +
				                                    "&AddHelp=" + param(AddHelp) +
				                                    "&Access=" + param(Access)) + ">" + "<small>Connect Expert</small></a></td></tr></table></center><br>");
            	out.println("<p><center><table cellspacing=0 cellpadding=3 border=2>");                                   
            	out.println("<caption align=center><b><big>" + html(applicationToDo) + "</big></b></caption>");   
            	out.println("<th align=\"center\"><small>Name</small></th>");
            	out.println("<th align=\"center\"><small>Port</small></th>");
            	out.println("<th align=\"center\"><small>Bytes In</small></th>");
            	out.println("<th align=\"center\"><small>Bytes Out</small></th>");
                // Rows are read by the same index from all four lists, and byte counts must parse
                // as numbers for commaFormat.
                for (int i = 0; i < names.size(); i++)
                {
					page.append("<tr><td align=left><small>" + html(names.elementAt(i)) + "</small></td>");
					page.append("<td align=right><small>" + html(ports.elementAt(i)) + "</small></td>");
					page.append("<td align=right><small>" + commaFormat.format(Double.parseDouble(bytesIn.elementAt(i).toString())) + "</small></td>");
					page.append("<td align=right><small>" + commaFormat.format(Double.parseDouble(bytesOut.elementAt(i).toString())) + "</small></td></tr>");
                }

				page.append("</table></center></p>");	
        	}
			else
			{
				// If no earlier step reported an error, the empty list is shown as "no clients
				// active". Otherwise the recorded error is shown.
				if (!gotError)
					CErrors.noClientsActive(errors);
				page = CErrors.formatErrors(errors[0], errors[1]);
			}
							
            out.println(page);
            out.println("</BODY></HTML>");
            out.close();                      
		}
		else
		{
			// NoEntries counts ports still to read from the reply, Listeners counts LISTEN entries
			// that are skipped, and GotData marks whether any row was rendered.
			int NoEntries = 0;
			int Listeners = 0;
			boolean GotData = false;
        	Socket echoSocket = null;
			InetAddress iAddr = null;

        	InputStream datain = null;
        	double dblInBytes;
        	double dblOutBytes;
		
			if (!gotError)
			{
            	// The helper's return value is taken as the error flag, so a failed user check
            	// skips the socket exchange entirely.
            	gotError = CFunctions.gotUserIdNew(hostToDo, PortIn, session, errors, req);
        	} //if
        	
        	if (!gotError)
        	{
            	try {
                    	// Name resolution failures raise UnknownHostException, and connection
                    	// failures raise IOException, each handled by its own catch below.
                    	iAddr = InetAddress.getByName(hostToDo);
                    	echoSocket = new Socket(iAddr, PortIn);

			
                    	OutputStream out2 = echoSocket.getOutputStream();
                    	InputStream  in2 = echoSocket.getInputStream();

                    	BufferedOutputStream  bos = new BufferedOutputStream(out2);
                    	// DataOutputStream writes every short and int big-endian, which is the
                    	// byte order the request layout uses.
                    	DataOutputStream dos = new DataOutputStream(bos);
                    	DataInputStream dis = new DataInputStream(in2);

						int PCode1 = 0xfe;
						int PCode2 = 0xfe;
						int PCode3 = 0x03;
						int PCode4 = 0x11;
						short CommandCode = 273;
                    	String UserID = "12345678";
                    	String Password = "12345678";
                    	String Reserved = "1234567890123456";

						// Equals the total bytes written: an 8-byte header, then 4 code bytes, 2
						// command, 8 user id, 8 password, 2, 12 zero bytes, 16 reserved and 8
						// application bytes, 60 in all, giving 68.
						short DataLength = 64 + 4;
                                		
						// The header is four zero bytes followed by the port and the data length,
						// each as a two-byte short.
						dos.write(0x00);
						dos.write(0x00);
						dos.write(0x00);
						dos.write(0x00);
				
						dos.writeShort(PortIn);
						dos.writeShort(DataLength);
                                		
						dos.write(PCode1);
						dos.write(PCode2);
						dos.write(PCode3);
						dos.write(PCode4);
				
					   	dos.writeShort(CommandCode);
					   	// writeBytes emits only the low byte of each char, so these
					   	// eight-character strings occupy exactly eight bytes each.
					   	dos.writeBytes(UserID);
					  	dos.writeBytes(Password);
						short Unused = 0;
						
 						// A short of 1 followed by six zero shorts fills 14 bytes between the
 						// password and the reserved field.
 						dos.writeShort(1);
						
 						dos.writeShort(Unused);
 						dos.writeShort(Unused);
 						dos.writeShort(Unused);
 						dos.writeShort(Unused);
 						dos.writeShort(Unused);
 						dos.writeShort(Unused);
 						
						//Write the Reserved
 						dos.writeBytes(Reserved);
				
						int CmdOut;
						// Always sends exactly 8 application bytes, converted one character at a
						// time: "FTP" becomes the codes for F, T and P followed by five spaces,
						// and names longer than 8 characters are cut off.
						for (int t = 0; t < 8; t++)
						{
				    		if (t < applicationToDo.length())
							{
			    				CmdOut = Decode.createEBCDIC(applicationToDo.substring(t, t + 1));
							}
			    			else
							{
                        		CmdOut = Decode.createEBCDIC(" ");
                    		}		
                    		dos.write(CmdOut);
                		}     
      
                    	// The buffered stream holds the bytes until flushed; without this the host
                    	// would receive nothing and the readShort below would wait.
                    	dos.flush();

                    	DataInputStream input = new DataInputStream(echoSocket.getInputStream());
                    
                    	int FIn1;
                    	int FIn2;
                    	int PortNum;
                    	int NoClients;
                    	int outBytes;
                    	float TotOutBytes;
						// The reply starts with a return code and an application number. The count
						// of port entries follows only when the code is 0.
						short RC = input.readShort();
						input.readShort(); // application number
						// With a nonzero code NoEntries stays 0, so the port loop never runs and
						// the page shows no data.
						if (RC == 0)
						{ 
							input.readShort(); // additional info
							input.readInt(); // application
							NoEntries = input.readShort();
						}
						
						boolean doEntry = true;
							
						
                    	// These two ints are read whatever the return code, to step past them
                    	// before the port entries.
                    	input.readInt(); // week high
						input.readInt(); // sysplex
						
						// Access decides below whether the route and ping links are active. A
						// non-numeric value throws NumberFormatException, which neither catch
						// clause handles.
						int accessNum = Integer.parseInt(Access);
						
						//get each port
                    	while (NoEntries > 0)
                    	{
	
							FIn1 = input.readUnsignedByte();
							FIn2 = input.readUnsignedByte();
	
							// The two bytes form a big-endian unsigned port number: bytes 0x1F and
							// 0x90 give 31*256 + 144 = 8080.
							PortNum = (FIn2 + FIn1 * 256);
	
							// A zero or negative client count skips the inner loop, and the port
							// then produces no rows.
							NoClients = input.readShort();
	
	                 		//get each client for each port
	                 		while (NoClients > 0)
	                 		{
	                     		int AIn1 = input.readUnsignedByte();
                        		int AIn2 = input.readUnsignedByte();
                        		int AIn3 = input.readUnsignedByte();
								int AIn4 = input.readUnsignedByte();
 
	                        	int inBytes = input.readInt();
	                        	// The raw 32-bit value is converted by IbmToJava.convertHex into a
	                        	// float before formatting.
	                        	float TotInBytes = IbmToJava.convertHex(inBytes);
	                        	dblInBytes = TotInBytes;
	
	                        	outBytes = input.readInt();
                        		TotOutBytes = IbmToJava.convertHex(outBytes);
	                        	dblOutBytes = TotOutBytes;
	
	 							String Status = "";
								// The status is always 8 bytes, decoded one byte at a time back
								// from EBCDIC, and may carry trailing spaces.
								for (int s = 0; s < 8; s++)
								{
		    						int CmdByte1 = input.readUnsignedByte();
	                        		Status += Decode.BackEBCDIC(CmdByte1);
								} 

                        		NoClients -= 1;
				
								doEntry = true;
								String StatComp = Status.toUpperCase();
								StatComp = StatComp.trim();
					
								// The comparison is trimmed and case-insensitive, so "listen  "
								// counts as a listener too.
								if (StatComp.compareTo("LISTEN") == 0)
								{
									//listeners are only counted, not listed
									doEntry = false;
                                    Listeners += 1;
								}
	
								if (doEntry)
                        		{
                            		// Rows go into the page buffer because the table header,
                            		// including the Listeners count, can only be printed once the
                            		// whole reply has been read.
                            		page.append("<tr>");
									page.append("<td align=right>" + "<a href=" + res.encodeURL("ConnectExpertDetails?" + "Host=" + param(hostToDo) +
									 										  "&HostPort=" + PortIn +
								                                              "&Company=" + param(company) +
                               												  "&HostName=" + param(hostName) + 
							                                                  "&Access=" + param(Access) +
							                                                  "&AddHelp=" + param(AddHelp) + 
                               												  "&PortToDo=" + PortNum +
																			  "&AddHelp=" + param(AddHelp) + "><small>" + PortNum) + "</small></a>" + "</td>");

                            		page.append("<td>" + "<a href=" + res.encodeURL("ClientDetails?" + "Host=" + param(hostToDo) + 
						                                                  "&HostPort=" + PortIn +
								                                          "&Company=" + param(company) +
								                                          "&HostName=" + param(hostName) + 
																		  "&A1=" + AIn1 + 
								                                          "&A2=" + AIn2 + 
								                                          "&A3=" + AIn3 + 
						                                                  "&A4=" + AIn4 + 
                                                                          "&Application=" + param(applicationToDo) + 
                                                                          "&Access=" + param(Access) + 
                                                                          "&AddHelp=" + param(AddHelp) + "><small>" +
									 										 AIn1 + "." + AIn2 + "." + AIn3 + "." + AIn4) + "</small></a></td>");
                            		page.append("</td><td align=right><small>" + commaFormat.format(dblInBytes) + "</small></td>");
									page.append("</td><td align=right><small>" + commaFormat.format(dblOutBytes) + "</small></td>");
									page.append("</td><td align=right><small>" + html(Status) + "</small></td>");

									// The route link is active only when Access is not 2 and the
									// client is not 127.0.0.1. Otherwise the text is shown without
									// a link.
									if ((accessNum != 2) && !(AIn1 == 127 && AIn2 == 0 && AIn3 == 0 && AIn4 == 1))
									{
		                            	page.append("<td>" + "<a href=" + res.encodeURL("ClientRoute?" + "Host=" + param(hostToDo) + 
																		                  "&HostPort=" + PortIn +
								                                                          "&Company=" + param(company) +
								                                                          "&HostName=" + param(hostName) + 
                               																"&Address=" + AIn1 + "." + AIn2 + "." + AIn3 + "." + AIn4 +
																	                        "&Access=" + param(Access)) + "><small> View Route</small></a></td>");
                        			}
									else
									{
				                    	page.append("<td><small>" + "View Route" + "</small></td>");
                                    }		            	
                                                                                                               
									// Ping depends only on the access level, so loopback clients
									// can still be pinged.
									if (accessNum != 2)
									{
		                            	page.append("<td>" + "<a href=" + res.encodeURL("ClientPing?" + "Host=" + param(hostToDo) + 
						                                                  "&HostPort=" + PortIn +
								                                          "&Company=" + param(company) +
								                                          "&HostName=" + param(hostName) + 
                                                                          "&Address=" + AIn1 + "." + AIn2 + "." + AIn3 + "." + AIn4 +
                                                                          "&Access=" + param(Access)) + "><small>" + " Do Ping" + "</small></a></td>");
									}
									else
									{
				                    	page.append("<td><small>" + " Do Ping" + "</small></td>");
									}
                            		page.append("</tr>");
	                           		// Set only when a non-listener row was appended; a reply
	                           		// holding only listeners still counts as no data.
	                           		GotData = true;
	                        	}
                    		}
                    		// Each port entry is counted down only after all of its clients have
                    		// been read, keeping the stream aligned for the next entry.
                    		NoEntries -= 1;
                    	}
						
                    	page.append("</table></center>");
                    	input.close(); 
                    	echoSocket.close(); 
            	} catch (UnknownHostException e) {
                    	gotError = true;
                    	CErrors.unknownHostError( errors,  hostToDo, PortIn);
            	}
            	catch (IOException e)
            	{
                    	gotError = true;
                    	CErrors.IOError( errors,  hostToDo, PortIn);
            	} //catch
            	finally
            	{
                    	// Closing again after a normal close has no effect, so this covers both
                    	// the success path and the exception paths.
                    	if (echoSocket != null)
                    	{
                            	try {
                                    	echoSocket.close();
                            	} catch (IOException e) {
                            	}
                    	}
            	}
        	} //if
                                    
            out.println("<HTML><HEAD><TITLE>");
            out.println(title);
            out.println("</TITLE></HEAD><BODY>");
			out.println(menu);
			//free up memory
            menu.setLength(0);
            menu = null;
			
            // Covers the failed user check, socket errors, a nonzero return code and replies with
            // only listeners. The message replaces the buffered rows.
            if (!GotData)
            {
            	if (!gotError)
            		CErrors.noClientsActive(errors);
            	page = CErrors.formatErrors(errors[0], errors[1]);
            }

            // The refresh link here carries no ReDo or row parameters, because this path always
            // asks the host again.
            if (GotData)
            {
            	out.println("<center><table cellspacing=0 cellpadding=0 border=0><tr>");
            	out.println("<td><b><small>AutoRefresh: " + autoRefreshToDo + "</small></b></td>");
				out.println("<td width=150>&nbsp;</td>");
            	out.println("<td><b><small>Refresh: " + refreshToDo + " seconds" + "</small></b></td>");
				out.println("<td width=150>&nbsp;</td>");
				out.println("<td><a href=" + res.encodeURL("ConnectExpertZoom?" + "Host=" + param(hostToDo) + 
				                                    "&HostPort=" + PortIn +
				                                    "&Company=" + param(company) +
				                                    "&HostName=" + param(hostName) + 
				                                    "&Application=" + param(applicationToDo) + 
				                                    "&AddHelp=" + param(AddHelp) + 
				                                    "&Access=" + param(Access)) + ">" + "<small> Refresh</small></a></td>");
				out.println("<td width=150>&nbsp;</td>");		
            	out.println("<td><a href=" + res.encodeURL("ConnectExpert?" + "Host=" + param(hostToDo) + 
				                                    "&HostPort=" + PortIn +
				                                    "&Company=" + param(company) +
				                                    "&HostName=" + param(hostName) +
				                                    "&AddHelp=" + param(AddHelp) +
				                                    "&Access=" + param(Access)) + ">" + "<small>Connect Expert</small></a></td></tr></table></center><br>");
	                            
            	out.println("<p><center><table cellspacing=0 cellpadding=3 border=2>");                                   
            	// Listeners were counted while reading but are not rows, so their number appears
            	// only in the caption.
            	out.println("<caption align=center><b><big>" + html(applicationToDo) + " - Listeners: " + Listeners + "</big></b></caption>");   
            	out.println("<th align=\"center\"><small>Port</small></th>");
            	out.println("<th align=\"center\"><small>IP Address</small></th>");
            	out.println("<th align=\"center\"><small>Bytes In</small></th>");
            	out.println("<th align=\"center\"><small>Bytes Out</small></th>");
            	out.println("<th align=\"center\"><small>Status</small></th>");
            	out.println("<th align=\"center\"><small>Route Information</small></th>");
            	out.println("<th align=\"center\"><small>Response Time</small></th>");
            
			    // One help form per column, each pointing at the matching anchor of the same help
			    // page under the company's context path.
			    out.println("<tr><td><form action=\"/" + html(company) + "/servlet/Help\" method=get>" +
                            "<INPUT TYPE=Hidden Name=helpHtml " +
                            "VALUE=help/portwork.htm#Port>" +
                            "<INPUT TYPE=\"image\" " +
                            " SRC=/images/help_question.gif border=0>" +
                            "</td></form>");
                out.println("<td><form action=\"/" + html(company) + "/servlet/Help\" method=get>" +
                            "<INPUT TYPE=Hidden Name=helpHtml " +
                            "VALUE=help/portwork.htm#Address>" +
                            "<INPUT TYPE=\"image\" " +
                            " SRC=/images/help_question.gif border=0>" +
                            "</td></form>");
                out.println("<td><form action=\"/" + html(company) + "/servlet/Help\" method=get>" +
                            "<INPUT TYPE=Hidden Name=helpHtml " +
                            "VALUE=help/portwork.htm#BytesIn>" +
                            "<INPUT TYPE=\"image\" " +
                            " SRC=/images/help_question.gif border=0>" +
                            "</td></form>");
                out.println("<td><form action=\"/" + html(company) + "/servlet/Help\" method=get>" +
                            "<INPUT TYPE=Hidden Name=helpHtml " +
                            "VALUE=help/portwork.htm#BytesOut>" +
                            "<INPUT TYPE=\"image\" " +
                            " SRC=/images/help_question.gif border=0>" +
                            "</td></form>");
                out.println("<td><form action=\"/" + html(company) + "/servlet/Help\" method=get>" +
                            "<INPUT TYPE=Hidden Name=helpHtml " +
                            "VALUE=help/portwork.htm#Status>" +
                            "<INPUT TYPE=\"image\" " +
                            " SRC=/images/help_question.gif border=0>" +
                            "</td></form>");
                out.println("<td><form action=\"/" + html(company) + "/servlet/Help\" method=get>" +
                            "<INPUT TYPE=Hidden Name=helpHtml " +
                            "VALUE=help/portwork.htm#Route>" +
                            "<INPUT TYPE=\"image\" " +
                            " SRC=/images/help_question.gif border=0>" +
                            "</td></form>");
                out.println("<td><form action=\"/" + html(company) + "/servlet/Help\" method=get>" +
                            "<INPUT TYPE=Hidden Name=helpHtml " +
                            "VALUE=help/portwork.htm#Ping>" +
                            "<INPUT TYPE=\"image\" " +
                            " SRC=/images/help_question.gif border=0>" +
                            "</td></form>");
                out.println("</tr>");
 
            }
            // Prints either the buffered rows, which close the table opened above, or the
            // formatted error text.
            out.println(page + "</p>");
            out.println("</BODY></HTML>");
			out.close();                                             
		}                                             
    }
}
