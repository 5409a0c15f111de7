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
 *
 * Actually perform the start monitor
 *
*/
public class DoStartMonitor extends HttpServlet implements SingleThreadModel 
{

/**
 *
 * doGet passes the request on to doPost, which does all the work.
 *
 * @param req the servlet request
 * @param res the servlet response
*/
public void doGet(HttpServletRequest req, HttpServletResponse res) throws
  ServletException, IOException 
{
	// Both GET and POST run the same code in doPost.
	doPost( req, res );
}



/**
 *
 * doPost - Do the actual work, used for both get or post requests.
 *
 * @param req the servlet request
 * @param res the servlet response
*/
public void doPost(HttpServletRequest req, HttpServletResponse res) throws
    ServletException, IOException 
{


	// Web objects for constructing web response
	StringBuffer page, Tpage;		// Page text

	// Variables
	String Name;		// Input parameter name

	// Functions to call
	CFunctions functions = new CFunctions();

	// Local Variables

	int k = 0;			// Temp variable

	String company = null;			// Company to use
	String hostName = null;			// Host name used for master
	String resourceToDo = null;			// Current resource being processed

	// Input Values
	String Resources[] = new String[1200];			// Array of IP addresses
	short  numResources = 0;			// Number of resources in array.
	String title = "Starting Monitoring of Resources";
	String hostToDo = null;			// Current Host
	String portToDo = null;			// Port for host
	short PortIn = 5050;			// Default
	boolean gotError = false;			// Tag set when error occurs
	String Errors[] = new String[2];	// Array for errors [0] Brief, [1] Detail



	page = new StringBuffer();
	Tpage = new StringBuffer();

	// Get input values
	Enumeration values = req.getParameterNames();

	// Save parameters so that they can be used in links.
	while ( values.hasMoreElements() ) 
	{
		Name = (String) values.nextElement();
		if (Name.compareTo("HostName") == 0) 
		{
			hostName = req.getParameterValues(Name)[0];
			continue;
		}
		if (Name.compareTo("Company") == 0) 
		{
			company = req.getParameterValues(Name)[0];
			continue;
		}
		// Find Host to process
		if (Name.compareTo("Host") == 0) 
		{
			hostToDo = req.getParameterValues(Name)[0];
			continue;
		}  // Host

		// Loop through resources to do.
		if (Name.compareTo("Resources") == 0)
		{
			// Get all of the resources to monitor.
		    boolean gotIt = false;
		    int t = 0;
		    // Each pass copies the next value. Reading past the last value throws and ends the
		    // loop, and so does filling all 1200 slots, so at most 1200 addresses are kept.
		    while( gotIt == false )
		    {
		      try
		      {
		        Resources[t] = req.getParameterValues(Name)[t];
	            t++;
		      }
		      catch ( Exception e )   // No more resources.
		      {
		        gotIt = true;
		      } 
		    }    // Loop through resources parameter
		    // t is at most 1200, so the cast to short loses nothing.
		    numResources = (short)t;
		    
			continue;
		}  // Resources

		// Find Port to process
		if (Name.compareTo("HostPort") == 0) 
		{
			portToDo = req.getParameterValues(Name)[0];
			// Test to make sure it's a valid port
			try 
			{
				// Short.parseShort accepts only -32768 to 32767. Anything outside that range, or
				// non-numeric text, is reported as an invalid port, and the server is not
				// contacted.
				PortIn = Short.parseShort( portToDo );
			}	// Try
			catch (NumberFormatException e)
			{
				// Actual error detail and brief text set in this method.
				CErrors.invalidPortNumber( Errors );
				gotError = true;
			}

		}  // Port

	}   // for all values
	// Get output stream

	res.setContentType("text/html");
	PrintWriter out = res.getWriter();
	
	// Connect to Server and do the action specified.
	Socket 				echoSocket = null;
	InetAddress 		iAddr = null;
	InputStream 		in, datain;
	OutputStream 		rawOut;
	DataInputStream 	input;
	BufferedOutputStream buffOut;
	DataOutputStream 	dOut;

		// Do some checks to make sure all required info was entered.
		if ( numResources < 1 )
		{
			// This runs after all parameters are read, so when both happen this message replaces a
			// port error already in Errors.
			gotError = true;
			Errors[0] = "No resources selected";
			Errors[1] = "No resources selected to start monitoring.  At least one IP address must be selected to complete this function.";
		}
		
		HttpSession session = req.getSession(true); 
		if ( !gotError )
		{
			// gotUserIdNew returns true and fills Errors when the user check fails. It is only
			// called when the input checks passed.
			gotError = functions.gotUserIdNew( hostToDo,PortIn,session,Errors,req );
		}	// if no error

		// Actual function of the servlet.
		if ( !gotError )			// Skip if error getting user ID
		{
			try 					// Do the work needed to communicate with server.
			{
				// Find server name

				iAddr = InetAddress.getByName(hostToDo);

				// Build socket and communicate with it

				echoSocket = new Socket(iAddr, PortIn);
				rawOut = echoSocket.getOutputStream();
				in = echoSocket.getInputStream();
				buffOut = new BufferedOutputStream(rawOut);
				dOut = new DataOutputStream(buffOut);
				datain = new DataInputStream(in);

				int PCode1 = 0xfe;			// Protocol code bytes
				int PCode2 = PCode1;
				int PCode3 = 3;
				int PCode4 = 17;

				short CommandCode = 11;		// Start monitoring
				String UserID = "12345678";	// Fixed user ID and password sent with the request
				String Password = "12345678";
				String Reserved = "1234567890123456";
				int DataTemp;

				// The length counts the whole request: an 8-byte header (four zero bytes, port,
				// length), 40 fixed bytes (four protocol codes, command, 8-byte user ID, 8-byte
				// password, 16-byte reserved, address count), and 4 bytes per address. For 3
				// addresses that is 48 + 12 = 60. The 1200-address limit gives 4848, which fits in
				// a short.
				DataTemp = 48 + (numResources * 4);
				short DataLength = (short) DataTemp;

			// Actual request location information for return

				dOut.write( 0 );
				dOut.write( 0 );
				dOut.write( 0 );
				dOut.write( 0 );
				dOut.writeShort (PortIn);

				dOut.writeShort(DataLength);

			// Function call information
				dOut.write( PCode1 );
				dOut.write( PCode2 );
				dOut.write( PCode3 );
				dOut.write( PCode4 );

				dOut.writeShort(CommandCode);
				// writeBytes sends only the low byte of each char, so these fields go out as
				// exactly 8, 8 and 16 bytes.
				dOut.writeBytes( UserID );
				dOut.writeBytes( Password );
				dOut.writeBytes( Reserved );
				// The count must equal the number of 4-byte addresses that follow, or it disagrees
				// with the length sent above.
				dOut.writeShort( numResources );

				// Split up IP addresses for resources being monitored
		     for ( int t=0; t<numResources; t++ )
		     {
		        String AddressToDo = Resources[t]; 
				// write() keeps only the low 8 bits of each value, so each address field goes out
				// as one byte.
				int B1 = functions.parseAddressField1( AddressToDo );
				dOut.write(B1);
				B1 = functions.parseAddressField2( AddressToDo );
				dOut.write(B1);
				B1 = functions.parseAddressField3( AddressToDo );
				dOut.write(B1);
				B1 = functions.parseAddressField4( AddressToDo );
				dOut.write(B1);
		     }	// for all targets
				// Flush communications to server
				dOut.flush();

				// Used to read response data in from server
				input = new DataInputStream(echoSocket.getInputStream());

				// Now get the returned data from the originating request.
				short RC = input.readShort();				// Return Code
				// The response header is return code, reason, length, a 4-byte ID, then the entry
				// count. The length and ID are read only to keep the stream aligned.
				short Reason = input.readShort();			// Reason Code
				input.readShort();							// Length of data
				input.readInt();							// ID
				int NoEntries = input.readShort();	// Returned entries

	 			// Only RC 0, or RC 17 with reason 4, produces text. Any other combination leaves
	 			// only the per-address results below.
	 			if ( RC == 0 )
	 			{
					page.append("<H3>Monitoring started successfully for the resources selected.</h3>");
	 			}
	 			else if ( RC == 17 )
	 			{
	 				if ( Reason == 4 )
	 				{
						Errors[0] = "Error starting monitoring";
						Errors[1] = "One or more resources encountered an error starting monitoring.  The resource may not be defined properly or a communications error may have been encountered.";
						gotError = true;
	 				}
	 			}
	 			
	 			// List the per-address results.
				if (NoEntries > 0)
				{
					Tpage.append("<table border=2><tr>");
					Tpage.append("<th>Address</th><th>Return Code</th>");
					Tpage.append("<th>Socket Return</th><th>Error Description</th>");
					for ( ;NoEntries>0; NoEntries--)
					{
						// Each entry is 8 bytes: four address octets read unsigned (0-255), the
						// per-address return code, and the socket return code.
						int AIn1  = input.readUnsignedByte();
						int AIn2  = input.readUnsignedByte();
						int AIn3  = input.readUnsignedByte();
						int AIn4  = input.readUnsignedByte();
						short RCIn = input.readShort();
						short SocketRCIn = input.readShort();

						String RCDecode = DecodeError( RCIn );
						
						Tpage.append("<tr><td align=right>" + AIn1 + "." + AIn2 + "." + AIn3 + "." + AIn4 + "</td>");
						Tpage.append("<td align=right>" + RCIn + "</td>");
						Tpage.append("<td align=right>" + SocketRCIn + "</td>");
						Tpage.append("<td align=left>" + RCDecode + "</td>");
						Tpage.append("</tr>");
					}	// for entries
					Tpage.append("</table>");
				}	// if some entries


				input.close();
				echoSocket.close();
			}	// try to get data from server.

			catch (UnknownHostException e)
			{
				CErrors.unknownHostError( Errors, hostToDo, PortIn );
				gotError = true;
			}	// unknownHost

			catch (IOException e)
			{
				CErrors.IOError( Errors, hostToDo, PortIn );
				gotError = true;
				if ( echoSocket != null )
				{
					try { echoSocket.close(); } catch (IOException e2) { }
				}
			}
		}	// If no previous errors

		// Build the error page
		if ( gotError == true )
		{
			// The error text replaces everything built above.
			page = CErrors.formatErrors( Errors[0], Errors[1] );
		}	// if error



	// Now build the page to return to the caller
	out.println("<HTML><HEAD><TITLE>");	
	out.println(title);
	out.println("</TITLE></HEAD><BODY>");	

	StringBuffer menu = new StringBuffer(500); 	// Start and stop monitoring has special menu

	// The menu gets the HostPort text as sent, not the parsed PortIn.
	Menu.setupMaster( hostToDo, hostName, portToDo, 
					  "StartMonitor.htm", "StartMonitor", "StartMonitoring", title, company, res, menu );

	out.println(menu);
	menu.setLength(0);
	menu = null;

	out.println("<br><br>" + page + Tpage);
	out.println("</BODY></HTML>");
	out.close();

}	// DoPost

/**
 *
 * Turn a per-address return code into a description.
 *
 * @param RC the return code from the server
*/
public String DecodeError( short RC )
{
	// Codes 0 to 9 have a description, and any other value, including negatives, stays "Unknown".
	// The checks are independent, but at most one can match.
	String outString ="Unknown";

		if ( RC ==  0 )
		{
			outString = "Normal completion";
		}
		if ( RC ==  1 )
		{
			outString = "IP address not found in server definition";
		}
		if ( RC ==  2 )
		{
			outString = "Out of memory for PING output buffer";
		}
		if ( RC ==  3 )
		{
			outString = "Socket error";
		}
		if ( RC ==  4 )
		{
			outString = "Sendto error";
		}
		if ( RC ==  5 )
		{
			outString = "Sendto did not send the requested amount of data";
		}
		if ( RC == 6 )
		{
			outString = "Select error";
		}
		if ( RC == 7 )
		{
			outString = "Recvfrom error";
		}
		if ( RC == 8 )
		{
			outString = "Recvfrom timed out.  IP address invalid or not responding";
		}
		if ( RC == 9 )
		{
			outString = "Recvfrom received too few bytes";
		}

		return outString;

}		// Decode error

}   // DoStartMonitor
