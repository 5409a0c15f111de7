/*
 * Starts or stops performance or availability alerting for a list of addresses by sending one
 * binary request over a socket to the chosen host and port, then renders the reply as an HTML page
 * under the master menu. Parameters are collected first, then validated: at least one address is
 * required, and starting performance alerting also needs a threshold from 1 to 10000. The session
 * user is then checked with CFunctions.gotUserIdNew before any connection is opened. The request
 * is a fixed header followed by a subcommand, an address count and the addresses, with a threshold
 * after each address on starts; the reply gives a return code and a per-address result table.
 * SingleThreadModel has the container run at most one request at a time in each instance.
 */
package com.melbedex.servlets.master;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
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
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet for starting and stopping performance or availability alerting.
 */
public class DoPerformanceAlert extends HttpServlet implements SingleThreadModel
{
	public void doPost (HttpServletRequest req,
			            HttpServletResponse res)
						throws ServletException, IOException
	{
		int t = 0;
		String title = "Starting /Stopping Alerting";
		String company = null;
		String hostToDo = null;
		String hostName = null;
		String portToDo = null;
		short PortIn = 5050;
		short RC;
		short CommandCode;
		short Subcommand = 0;
		String resourceToDo = null;
		// Room for 1200 addresses; the copy loop below stops when indexing throws, either past the
		// last parameter value or past this array's end.
		String[] Resources = new String[1200];
		short numResources = 0;
		String PerfOrAvail = "";
		String StartOrStop = "";
		String availabilityToDo = "";
		String thresholdToDo = "";
		short threshold = 0;
		boolean gotError = false;
		StringBuffer page = new StringBuffer();
	    String[] Errors = new String[2];

		Enumeration values = req.getParameterNames();
		
		while (values.hasMoreElements ())
		{
			String name = (String)values.nextElement ();
			if (name.compareTo("HostName") == 0)
			{
				hostName = req.getParameterValues (name)[0];
			}
			else if (name.compareTo("Company") == 0)
			{
				company = req.getParameterValues (name)[0];
			}
			else if (name.compareTo("Host") == 0)
			{
				hostToDo = req.getParameterValues (name)[0];
			}
			else if (name.compareTo("Resources") == 0)
			{
				boolean gotIt = false;
				t = 0;
				while (!gotIt)
				{
					try
					{
						Resources[t] = req.getParameterValues (name)[t];
						t++;
					}
					catch (Exception e)
					{
						gotIt = true;
					}
				}
				numResources = (short)t;
			}
			else if (name.compareTo("Alert") == 0)
			{
				StartOrStop = req.getParameterValues (name)[0];
			}
			else if (name.compareTo("Threshold") == 0)
			{
				thresholdToDo = req.getParameterValues (name)[0];
				// An unparsable threshold is ignored and leaves 0, which the range check below
				// rejects for a performance start; availability starts send it as it stands.
				try
				{
					threshold = Short.parseShort(thresholdToDo);
				}
				catch (NumberFormatException e)
				{
				}
			}
			else if (name.compareTo("Type") == 0)
			{
				PerfOrAvail = req.getParameterValues (name)[0];
			}
			else if (name.compareTo("HostPort") == 0)
			{
				portToDo = req.getParameterValues (name)[0];
				try
				{
					PortIn = Short.parseShort(portToDo);
				}
				catch (NumberFormatException e)
				{
					CErrors.invalidPortNumber(Errors);
					gotError = true;
				}
			}
		}

		res.setContentType ("text/html");

		PrintWriter out = res.getWriter ();
		
		Socket echoSocket = null;
		InetAddress iAddr = null;
		InputStream datain = null;

		// Both checks here set Errors only when no error is recorded yet, so an earlier port
		// message is kept.
		if (numResources < 1)
		{
		    if (!gotError)
		    {
			    gotError = true;
			    Errors[0] = "No resources selected";
			    Errors[1] = "No resources selected to start or " +
			                " stop alerting.  At least one resource " +
			                "must be selected.";
		    }
		}
		
		// The range applies only to starting performance alerts: 0 or 20000 fails, 500 passes.
		if  ( (StartOrStop.compareTo("Start") == 0) &&
			  (PerfOrAvail.compareTo("Performance") == 0) &&
			  ((threshold < 1) | (threshold > 10000)) )
		{
		    if (!gotError)
		    {
		    	gotError = true;
			    Errors[0] = "Invalid threshold";
			    Errors[1] = "The threshold selected for starting performance " +
			                "alerting is invalid.  The threshold must be a numeric " +
			                "value between 1 and 10000.";
		    }
		}
		
		HttpSession session = req.getSession(true);
		
		if (!gotError)
		{
			gotError = CFunctions.gotUserIdNew(hostToDo, PortIn, session, Errors, req);
		}
		
		if (!gotError)
		{
			try
			{
				iAddr = InetAddress.getByName(hostToDo);
				echoSocket = new Socket(iAddr, PortIn);
				OutputStream  rawOut = echoSocket.getOutputStream();
				InputStream rawIn = echoSocket.getInputStream();
				BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
				DataOutputStream dOut = new DataOutputStream(buffOut);
				// Command code
				int PCode1 = 254;
				int PCode2 = 254;
				int PCode3 = 3;
				int PCode4 = 17;
				CommandCode = 23;
				String UserID = "12345678";
				String Password = "12345678";
				String Reserved = "1234567890123456";
				
				// DataLength counts the whole request: the 50 fixed bytes written before the
				// address list, plus 4 per address and 2 more for the threshold on a start; three
				// addresses on a start give 50 + 18 = 68.
				int DataTemp = 50;
				if (StartOrStop.compareTo("Start") == 0)
				{
					DataTemp += numResources * 6;
				}
				else
				{
					DataTemp += numResources * 4;
				}
				short DataLength = (short) DataTemp;

				// Four reserved zero bytes
				dOut.write(0);
				dOut.write(0);
				dOut.write(0);
				dOut.write(0);
				// End of reserved data
				dOut.writeShort(PortIn);
				// With the subcommand and count shorts, the fields from the zero bytes to the
				// strings total 50 bytes (4 + 2 + 2 + 4 + 2 + 8 + 8 + 16 + 2 + 2), since
				// writeBytes emits one byte per character.
				dOut.writeShort(DataLength);
				dOut.write(PCode1);
				dOut.write(PCode2);
				dOut.write(PCode3);
				dOut.write(PCode4);
				dOut.writeShort(CommandCode);
				dOut.writeBytes(UserID);
				dOut.writeBytes(Password);
				dOut.writeBytes(Reserved);

				// Any Alert value other than "Start", including none, counts as stop, and any Type
				// other than "Performance" counts as availability, which gives subcommands 1 to 4.
				Subcommand = 0;
				if (StartOrStop.compareTo("Start") == 0)
				{
					if (PerfOrAvail.compareTo("Performance") == 0)
					{
						Subcommand = 1;
					}
					else
					{
						Subcommand = 3;
					}
				}
				else
				{
					if (PerfOrAvail.compareTo("Performance") == 0)
					{
						Subcommand = 2;
					}
					else
					{
						Subcommand = 4;
					}					
				}
				
				dOut.writeShort(Subcommand);
				dOut.writeShort(numResources);
				
				for(t = 0; t < numResources; t++)
				{
					// Each value from parseAddressField1 to 4 is written as one byte; write keeps
					// only its low 8 bits.
					int B1 = CFunctions.parseAddressField1(Resources[t]);
					dOut.write(B1);
	
					B1 = CFunctions.parseAddressField2(Resources[t]);
					dOut.write(B1);
	
					B1 = CFunctions.parseAddressField3(Resources[t]);
					dOut.write(B1);
	
					B1 = CFunctions.parseAddressField4(Resources[t]);
					dOut.write(B1);
	
					// Only start subcommands 1 and 3 carry a threshold, matching the 6 bytes per
					// address counted in DataLength.
					if ( (Subcommand == 1) | (Subcommand == 3))
					{
						dOut.writeShort(threshold);
					}
				} // for numResources
				
				// The buffered stream holds the request until this flush; without it readShort
				// below would wait for a reply to bytes never sent.
				dOut.flush();
				
				DataInputStream input = new DataInputStream(echoSocket.getInputStream());

				// Reply layout: the return code, two shorts and an int that are read and dropped,
				// then the number of per-address entries.
				RC = input.readShort();
				input.readShort();
				input.readShort();
				input.readInt();
				int NoEntries = input.readShort();
				
				if (RC == 0)
				{
					page.append("<br><center><H3>Action successfully completed:");
					page.append(" Alert " + escapeHtml(StartOrStop));
					page.append(" for " + escapeHtml(PerfOrAvail) + ".</h3>");
				}
				
				// The entry table is built whatever RC is; each entry is four unsigned address
				// bytes shown dotted, then a signed short code.
				if (NoEntries > 0)
				{
					page.append("<table border=2>");
					page.append("<th>Address</th><th>Return Code</th>");
				
					while (NoEntries > 0)
					{
						int AIn1 = input.readUnsignedByte();
						int AIn2 = input.readUnsignedByte();
						int AIn3 = input.readUnsignedByte();
						int AIn4 = input.readUnsignedByte();
						short RCIn = input.readShort();
						page.append("<tr><td align=right>" + AIn1 + "." + AIn2 +
								    "." + AIn3 +
								    "." + AIn4 + "</td>");
						page.append("<td align=right>" + RCIn + "</td>");
						page.append("</tr>");
						NoEntries--;
					}
					page.append("</table>");
				}
				
				input.close();
				echoSocket.close();
			}
			catch (UnknownHostException e)
			{
				// UnknownHostException is caught before IOException, its superclass, so it gets
				// its own message.
				CErrors.unknownHostError(Errors, hostToDo, PortIn);
				gotError = true;
			}
			catch (IOException e)
			{
				CErrors.IOError(Errors, hostToDo, PortIn);
				gotError = true;
			}
			finally
			{
				// The socket may already be closed here; closing a closed Socket has no effect.
				if (echoSocket != null)
				{
					try
					{
						echoSocket.close();
					}
					catch (IOException e)
					{
					}
				}
			}
		}
		
		if (gotError)
		{
			// On error the page is replaced, dropping any table already built from the reply.
			page = CErrors.formatErrors(Errors[0], Errors[1]);
		}

		out.println ("<HTML><HEAD><TITLE>");
		out.println (title);
		out.println ("</TITLE></HEAD><BODY>");
		
		StringBuffer menu = new StringBuffer(500);
		Menu.setupMaster(hostToDo, hostName, portToDo,
				         "SetPerfAlert.htm",
				         "PerformanceAlert",
				         "PerformanceAlerting",
				         title,
		                 company, res, menu);
		out.println (menu);
		menu.setLength(0);
		menu = null;

		out.println (page);
		out.println ("</BODY></HTML>");
		out.close ();
	}

	// Escapes request text before it is written into the HTML page
	private static String escapeHtml (String text)
	{
		// Replaces the five characters special in HTML and copies the rest unchanged, so "<b>"
		// becomes "&lt;b&gt;".
		StringBuffer escaped = new StringBuffer();
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '<':
					escaped.append("&lt;");
					break;
				case '>':
					escaped.append("&gt;");
					break;
				case '&':
					escaped.append("&amp;");
					break;
				case '"':
					escaped.append("&quot;");
					break;
				case '\'':
					escaped.append("&#39;");
					break;
				default:
					escaped.append(c);
			}
		}
		return escaped.toString();
	}

	public void doGet (HttpServletRequest req,
			           HttpServletResponse res)
						throws ServletException, IOException
	{
		doPost (req,res);
	}
}
