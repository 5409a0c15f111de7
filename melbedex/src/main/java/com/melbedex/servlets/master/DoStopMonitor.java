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
 * Actually perform the stop monitor
 *
*/
public class DoStopMonitor extends HttpServlet implements SingleThreadModel 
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
    ServletException, IOException {

	// Web objects for constructing web response
	StringBuffer page;		// Page text

	// Variables
	String Name;		// input parameter name


	// Local Variables

	int k = 0;			// Temp variable

	String title = "Stopping Monitoring of Resources";
	// Values for page header display.
	String company = null;			// Company to use
	String hostToDo = null;			// Current host
	String hostName = null;			// Host name assigned by host monitor
	String portToDo = null;			// Current port
	short PortIn = 5050;

	String resourceToDo = null;			// Current resource to operate on

	// Address(s) from list passed from caller
	String Resources[] = new String[1200];
	short  numResources = 0;

	String Errors[] = new String[2];	// Array for errors [0] Brief, [1] Detail
	boolean gotError = false;			// Set when error found

	page = new StringBuffer();

	// Get input values
	Enumeration values = req.getParameterNames();

	// Save parameters so that they can be used in links.
	while ( values.hasMoreElements() ) 
	{
		Name = (String) values.nextElement();
		if (Name.compareTo("HostName") == 0) 
		{
			// There is no continue here, but none of the later name checks match "HostName", so
			// falling through changes nothing.
			hostName = req.getParameterValues(Name)[0];
		}
		else
		{
			if (Name.compareTo("Company") == 0) 
			{
				company = req.getParameterValues(Name)[0];
				continue;
			}
		}	// company?

		if (Name.compareTo("Host") == 0) 
		{
			hostToDo = req.getParameterValues(Name)[0];
			continue;
		}  // Host

		// Loop through resources to do.
		if (Name.compareTo("Resources") == 0)
		{
			// Get all of the resources to stop monitoring.
		    boolean gotIt = false;
		    // This follows the same copying rule as the start request: reading past the last
		    // value, or past slot 1200, ends the loop.
		    short t = 0;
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
		    // There is no continue here; the HostPort check below cannot match, so control moves
		    // on to the next name.
		    numResources = t;
		}  // Resources

		// Find Port to process
		if (Name.compareTo("HostPort") == 0) 
		{
			portToDo = req.getParameterValues(Name)[0];
			// Test to make sure it's a valid port
			try 
			{
				PortIn = Short.parseShort( portToDo );
			}	// Try
			catch (NumberFormatException e)
			{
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
			// When both occur, this message replaces a port error already in Errors.
			gotError = true;
			Errors[0] = "No resources selected";
			Errors[1] = "No resources selected to stop monitoring.  At least one IP address must be selected to complete this function.";
		}
		
		HttpSession session = req.getSession(true);
		if (!gotError)
		{
			// This is called statically here. It returns true and fills Errors when the user check
			// fails.
			gotError = CFunctions.gotUserIdNew( hostToDo,PortIn,session,Errors,req );
		}	// if something to do

		// Actual function of the servlet.
		if (!gotError)
		{
			try 
			{
				// Find Host name

				iAddr = InetAddress.getByName(hostToDo);

				// Build socket and run it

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

				// The request layout is identical to the start request; only the command code
				// differs.
				short CommandCode = 12;		// Stop monitoring
				String UserID = "12345678";	// Fixed user ID and password sent with the request
				String Password = "12345678";
				String Reserved = "1234567890123456";
				int DataTemp;

				// Same length rule as the start request: 48 header and fixed bytes plus 4 per
				// address, so 2 addresses give 56.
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

				dOut.writeBytes( UserID );
				dOut.writeBytes( Password );
				dOut.writeBytes( Reserved );
				dOut.writeShort( numResources );

				// Loop through all of the addresses that were passed in.
		     for ( int t=0; t<numResources; t++ )
		     {
				// Split up IP addresses for resources being monitored
				int B1 = CFunctions.parseAddressField1( Resources[t] );
				dOut.write(B1);
				B1 = CFunctions.parseAddressField2( Resources[t] );
				dOut.write(B1);
				B1 = CFunctions.parseAddressField3( Resources[t] );
				dOut.write(B1);
				B1 = CFunctions.parseAddressField4( Resources[t] );
				dOut.write(B1);
		     }	// Loop thru addresses

				// The buffered stream sends nothing until flushed. Reading the reply before this
				// would wait on a request the server never received.
				dOut.flush();

				// Now get the returned data from the originating request.
				input = new DataInputStream(echoSocket.getInputStream());
				short RC = input.readShort();				// Return Code
				// The reason code is read only to keep the stream aligned and has no effect on the
				// page.
				input.readShort();							// Reason Code
				input.readShort();							// Length of data
				input.readInt();							// ID
				int NoEntries = input.readShort();	// Returned entries

				// Only RC 0 gives a success line. A non-zero RC with no entries leaves the page
				// empty.
				if (RC == 0)
				{
					page.append("<b>Monitoring stopped.  It may take up to ");
					page.append("15 seconds for all activity to stop completely.</b>");
				}	// RC

				if (NoEntries > 0)
				{
					page.append("<table border=2>");
					page.append("<th>Address</th><th>Return Code</th>");
					for ( ;NoEntries>0; NoEntries--)
					{
						// Stop entries are 6 bytes: four unsigned address octets and the return
						// code. Unlike start entries, they carry no socket code.
						int AIn1  = input.readUnsignedByte();
						int AIn2  = input.readUnsignedByte();
						int AIn3  = input.readUnsignedByte();
						int AIn4  = input.readUnsignedByte();
						
						short RCIn = input.readShort();
						page.append("<tr><td align=right>" + AIn1 + "." + AIn2 + "." + AIn3 + "." + AIn4 + "</td>");
						page.append("<td align=right>" + RCIn + "</td>");
						page.append("</tr>");
					}	// for entries
					page.append("</table>");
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
			}
			finally
			{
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
		}	// If no previous errors

		if ( gotError )
		{
			// The error text replaces the success line and the table.
			page = CErrors.formatErrors( Errors[0], Errors[1] );
		}	// if error

	// Now build the page to return to the caller
	out.println("<HTML><HEAD><TITLE>");	
	out.println(title);
	out.println("</TITLE></HEAD><BODY>");	

	StringBuffer menu = new StringBuffer(500); 	// Start and stop monitoring has special menu

	Menu.setupMaster( hostToDo, hostName, portToDo, 
					  "StopMonitor.htm", "StopMonitor", "StopMonitoring", 
					  title, company, res, menu );

	out.println(menu);
	menu.setLength(0);
	menu = null;

	out.println("<center><br><br>" + page + "</center>");
	out.println("</BODY></HTML>");
	out.close();

}	// DoPost

}   // DoStopMonitor
