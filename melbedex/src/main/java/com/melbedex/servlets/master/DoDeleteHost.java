/*
 * Deletes the selected host definitions from a monitor. The selected host names arrive in the
 * Resources parameter. Each name is matched against the list from GetHosts.getHostList to find its
 * address and port. After the session check, one socket connection sends a single delete frame
 * carrying every matched address and port, then reads a reply whose return code selects a success
 * message or an error. The result or error is printed below the menu, and the socket is closed in
 * a finally block.
 */
package com.melbedex.servlets.master;

import com.melbedex.services.protocol.GetHosts;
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
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/*******************************************************************************
*                                                                             *
* This servlet processes the Delete Host form and makes the appropriate call  *
* using the user id protocol flow to delete hosts from the monitor.           *
*******************************************************************************/

public class DoDeleteHost extends HttpServlet implements SingleThreadModel
{
	public void doPost(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException
	{
		// t first counts the Resources values and is reused later as the loop index while writing
		// the frame.
		int t=0,k=0;

		/*-------------------------------------------------------------*
		 *                         Declare variables												 *
		 *-------------------------------------------------------------*/

		String title = "Deleting Host Definitions";
		String company=null, hostToDo=null, hostName=null, portToDo=null;
		short PortIn=5050;
		int startPort = 0, HowMany;
		String resourceToDo = null;
		StringBuffer page = new StringBuffer();

		// These two vectors stay parallel: entry i of ports is the text form of the port belonging
		// to entry i of addresses.
		Vector addresses = new Vector(), ports = new Vector();

		Socket echoSocket = null;
		InetAddress iAddr = null;
		InputStream datain=null;

		// This array holds the selected names, and numResources records how many were copied.
		String[] Resources = new String[1200];
		short numResources=0;

		String[] Errors=new String[2];
		boolean gotError=false;

		/*-------------------------------------------------------------*
		 *                   Parse the incoming parameters					 	 *
		 *-------------------------------------------------------------*/

		Enumeration values = req.getParameterNames();

 		while (values.hasMoreElements())
		{
			String name = (String) values.nextElement();

			if ( name.compareTo("HostName") == 0 )
			{
				hostName = (req.getParameterValues(name))[0];
			}
			else
			if ( name.compareTo("Company") == 0 )
			{
				company = (req.getParameterValues(name))[0];
			}
			else
			if ( name.compareTo("Host")== 0 )
			{
				hostToDo = (req.getParameterValues(name))[0];
			}
			else
			if ( name.compareTo("Resources")== 0 )
			{
				// Values are copied one index at a time until indexing past the end throws, at
				// which point t equals the number of values; three checked hosts give t = 3.
				boolean gotIt = false;
				t=0;

				while (!gotIt)
				{
					try
					{
						Resources[t] = (req.getParameterValues(name))[t];
						t =t +1;
					}
					catch (Exception e)
					{gotIt = true;}
				}
				numResources = (short) (t);
			}
			else
			if ( name.compareTo("HostPort") == 0 )
			{
				portToDo = (req.getParameterValues(name))[0];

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

		/*-------------------------------------------------------------*
		 *        Retrieve current monitored resources into arrays		 *
		 *-------------------------------------------------------------*/

		String Addresses[]= new String[2000];
		String Names[] = new String[2000];
		short Ports[] = new short[2000];
		HowMany = 0;

		HowMany = GetHosts.getHostList(hostToDo, PortIn, Addresses, Names, Ports);

		/*-------------------------------------------------------------*
		 *             Match delete IP addresses with host names		     *
		 *-------------------------------------------------------------*/

		int r=0;

	  // For each selected name, the first host whose name matches after CFunctions.trimWithin,
	  // ignoring case, supplies the address and port. A name with no match is skipped, so
	  // addresses can hold fewer entries than numResources.
	  for (int r1=0; r1 < numResources; r1++)
		{
	  	for (r = 0; r < HowMany; r++)
			{
				if (CFunctions.trimWithin((Resources[r1])).compareToIgnoreCase(Names[r])==0)
				{
					addresses.addElement(Addresses[r]);
 					// The port is stored as text and parsed back to a short when the frame is
 					// written.
 					ports.addElement(Short.toString(Ports[r]));
					break;
				}
			}
		}
		res.setContentType("text/html");
		PrintWriter out = res.getWriter();

		/*-------------------------------------------------------------*
		 *             	Formulate and send delete host commands         *
		 *-------------------------------------------------------------*/

		if (numResources < 1)
		{
			// This test comes after the host list was fetched, but no session check or socket
			// connection is made when nothing was selected.
			gotError=true;

			Errors[0]="No hosts selected";
			Errors[1] = "No hosts selected to delete.  At least one host IP "
				+ "address must be selected to complete this function.";
		}

		HttpSession session = req.getSession(true);

		if(!gotError)
		{
			gotError = CFunctions.gotUserIdNew(hostToDo, PortIn, session, Errors, req);
		}

		if(!gotError)
		{

			try
			{
				iAddr = InetAddress.getByName(hostToDo);
				// The delete frame goes to the same host and port that supplied the host list.
				echoSocket = new Socket(iAddr, PortIn);

			/*-------------------------------------------------------------*
			 *             Open connection with the monitor					   *
			 *-------------------------------------------------------------*/

				OutputStream rawOut = echoSocket.getOutputStream();
				InputStream rawIn = echoSocket.getInputStream();

		    // Buffering means nothing is sent until the flush after the last entry, so the whole
		    // frame goes out together.
		    BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
		    DataOutputStream dOut = new DataOutputStream(buffOut);
				DataInputStream dataIn = new DataInputStream(rawIn);

			/*-------------------------------------------------------------*
			 *             Build the Delete Host frame         			       *
			 *-------------------------------------------------------------*/

				int PCode1 = 0xfe;
				int PCode2 = 0xfe;
				int PCode3 = 0x03;
				int PCode4 = 0x11;
				short CommandCode = 42;
				// writeBytes writes one byte per character, so these fields take 8, 8 and 16
				// bytes.
				String UserID = "12345678";
				String Password = "12345678";
				String Reserved = "1234567890123456";
				int B1,n;
				// The 48 fixed bytes are 4 zeros, 2 port, 2 length, 4 codes, 2 command, 32 of
				// user, password and reserved fields, and 2 count; each host adds 4 address bytes
				// and a 2-byte port, so two hosts give 48 + 8 + 4 = 60.
				int DataTemp =  48 + (addresses.size() * 4) + (addresses.size() * 2);
				short DataLength = (short) DataTemp;

				dOut.write(0);
				dOut.write(0);
				dOut.write(0);
				dOut.write(0);
				dOut.writeShort(PortIn); // port
				dOut.writeShort(DataLength);
				dOut.write(PCode1);
				dOut.write(PCode2);
				dOut.write(PCode3);
				dOut.write(PCode4);
				dOut.writeShort(CommandCode);
				dOut.writeBytes(UserID);
				dOut.writeBytes(Password);
				dOut.writeBytes(Reserved);
				// The entry count goes out as a two-byte value ahead of the entries.
				dOut.writeShort(addresses.size());

				for ( t=0; t<addresses.size(); t++)
				{
					// Each address is split into its four fields, and write keeps only the low
					// eight bits of each value.
					B1 = CFunctions.parseAddressField1((String) addresses.elementAt(t));
					dOut.write(B1);

					B1 = CFunctions.parseAddressField2((String) addresses.elementAt(t));
					dOut.write(B1);

					B1 = CFunctions.parseAddressField3((String) addresses.elementAt(t));
					dOut.write(B1);

					B1 = CFunctions.parseAddressField4((String) addresses.elementAt(t));
					dOut.write(B1);

					n = (Short.parseShort((String) ports.elementAt(t)));
					dOut.writeShort(n);
			 	}

				dOut.flush();

				// The reply is read as a return code and a reason, followed by one short and one
				// int that are discarded.
				DataInputStream input = new DataInputStream(echoSocket.getInputStream());

				short RC = input.readShort();
			 	short Reason = input.readShort();
				input.readShort();
			 	input.readInt();

  			if (RC==0)
  			{
  				page.append("<h3>Host(s) deleted successfully.</h3>");
			 	}
				// A positive code records the monitor's RC and Reason in the error detail.
				if (RC > 0)
				{
					Errors[0]="Error from host command";
					Errors[1] = "An error was encountered from the host monitor while doing "
									+ "the delete host command. RC: " + RC
				  				   + " Reason:" + Reason;
					gotError=true;
				}

			input.close();
		  echoSocket.close();
			}
			catch (UnknownHostException e)
			{
				// Both failures record an error for the monitor host and port, and the finally
				// block still closes any socket that was opened.
				CErrors.unknownHostError(Errors, hostToDo, PortIn);
	 			gotError = true;
			}
			catch (IOException e)
			{
				CErrors.IOError(Errors, hostToDo, PortIn);
				gotError=true;
			}
			finally
			{
				// The socket may already be closed on the normal path, and any exception from
				// closing it here is ignored.
				if (echoSocket != null)
				{
					try
					{
						echoSocket.close();
					}
					catch (IOException e2)
					{}
				}
			}
		}

		/*-------------------------------------------------------------*
		 *                Display results to the user			             *
		 *-------------------------------------------------------------*/

		if (gotError)
		{
			page = CErrors.formatErrors(Errors[0], Errors[1]);
		}

		out.println("<HTML><HEAD><TITLE>");
		out.println(title);
		out.println("</TITLE></HEAD><BODY>");

		StringBuffer menu = new StringBuffer(500);

		// The DeleteHost names passed here point the menu back at the Delete Host page.
		Menu.setupMaster(hostToDo, hostName, portToDo,
				"DeleteHost.htm", "DeleteHost", "DeleteHost", title, company,
				res,menu);

		out.println(menu);
 		menu.setLength(0);
		menu = null;

		out.println("<br><center>" + page + "</center><br>");

		out.println("</BODY></HTML>");
		out.close();
	}

	/**
	 * GET requests are handled exactly like POST.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException
	{
		doPost(req,res);
	}
}
