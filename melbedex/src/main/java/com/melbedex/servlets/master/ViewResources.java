/*
 * Lists the critical-resource definitions held by a master host, in sorted order, by talking to it
 * over its binary socket protocol. doGet reads the request parameters, checks the port and the
 * user, sends one 46-byte request with command code 6, and reads the status header and the
 * resource entries. Each entry is flattened into one delimited string in aList1, so sorting orders
 * the rows by name. After the menu prints, each string is split back into its seven fields and
 * written as a table row. With no rows or any error, page holds formatted error text instead.
 */
package com.melbedex.servlets.master;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.Menu;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ViewResources extends HttpServlet implements SingleThreadModel
{
    public void doPost(HttpServletRequest req, HttpServletResponse res)
		       throws ServletException, IOException
    {
	doGet(req,res);
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res)
		       throws ServletException, IOException
    {
	// Number of resource entries read; zero or an error makes the page show Errors instead of a
	// table.
	int k = 0;
	String title = "View Critical Resource Definitions";
	String company = null;
	String hostToDo = null;
	String hostName = null;
	String portToDo = null;
	short PortIn = 5050;
	boolean gotError = false;

	String[] Errors = new String[2];

	Enumeration values = req.getParameterNames();
	String name = "";
	while (values.hasMoreElements())
	{
	    name = (String)values.nextElement();
	    if(name.compareTo("HostName")== 0)
	    {
		hostName = req.getParameterValues(name)[0];
	    }
	    else if(name.compareTo("Company")== 0)
	    {
		company = req.getParameterValues(name)[0];
	    }
	    else
	    {
		if(name.compareTo("Host")== 0)
		{
		    hostToDo = req.getParameterValues(name)[0];
		}
		else if(name.compareTo("HostPort")== 0)
		{
		    portToDo = req.getParameterValues(name)[0];
		    try
		    {
			PortIn = Short.parseShort(portToDo);
		    }
		    catch(NumberFormatException NE)
		    {

			CErrors.invalidPortNumber(Errors);
			gotError = true;
		    }
		}
	    }
	}

	//Read the information from the socket
	res.setContentType("text/html");
	java.io.PrintWriter out = res.getWriter();
	Socket echoSocket = null;
	InetAddress iAddr = null;
	java.io.InputStream datain = null;
	StringBuffer page = new StringBuffer();
	StringBuffer menu = new StringBuffer();

	//Create an arraylist with an initial capacity of 1200 entries
	ArrayList aList1 = new ArrayList(1200);
	HttpSession session = req.getSession(true);

	if(!gotError)
	    gotError = CFunctions.gotUserIdNew(hostToDo,PortIn,session,
			       Errors,req);

	if(!gotError)
	{

	    try
	    {
		iAddr = InetAddress.getByName(hostToDo);
		echoSocket = new Socket(iAddr, PortIn);
		java.io.OutputStream rawOut = echoSocket.getOutputStream();
		java.io.InputStream rawIn = echoSocket.getInputStream();

		BufferedOutputStream buffOut =
		    new BufferedOutputStream(rawOut);
		java.io.DataOutputStream dOut = new java.io.
		    DataOutputStream(buffOut);
		java.io.DataInputStream dIn = new DataInputStream(rawIn);

		int PCode1 = 254;
		int PCode2 = 254;
		int PCode3 = 3;
		int PCode4 = 17;
		// Same 46-byte request layout as the host view, differing only in this command code.
		short CommandCode = 6;
		String UserID = "12345678";
		String Password = "12345678";
		String Reserved = "1234567890123456";
		short DataLength = 46;
		java.io.DataInputStream input;

		//Build request packet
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
		dOut.writeBytes(UserID);
		dOut.writeBytes(Password);
		dOut.writeBytes(Reserved);
		dOut.flush();

		input = new DataInputStream(echoSocket.getInputStream());
		short RC = input.readShort();
		short Reason = input.readShort();
		int NoEntries = 0;
		// Only a zero return code carries the version, send port and entry count; any other code
		// leaves NoEntries at 0.
		if(RC==0)
		{
		    short Version = input.readShort();
		    int SendPort = input.readInt();
		    NoEntries = input.readShort();
		}
		// Unlike the host view, every other positive code here, including 17 with a different
		// reason, is reported as a general error.
		if(RC==17 && Reason==5)
		{
		    Errors[0] = "No resource definitions";
		    Errors[1] = "No resources were found defined for this host.  "+
			"You may want to define resources first using the Add Resource "+
			"function.  If resources are indeed defined, there may be a "+
			"communications or other problem accessing the host or host files.";
		    gotError = true;
		}
		else
		{
		    if(RC > 0)
		    {
			Errors[0] = "Error viewing resources";
			Errors[1] = "An error has occurred while performing "+
			    "the view resource command. Return Code: "+
			    RC+" Reason:"+Reason+".  More help may "+
			    "be available in the host return codes "+
			    "section of the help.";
			gotError = true;
		    }
		}
		if(NoEntries > 0)
		{
		    k = 0;
		    // The heading goes into page first; rows are appended after the sort, once the menu
		    // has been printed.
		    page.append("<br><center><table border=2>");
		    page.append("<th><font size=2>Name<th><font size=2>Address</th>");
		    page.append("<th><font size=2>Monitor (Seconds)</th>");
		    page.append("<th><font size=2>Packet 1</th>");
		    page.append("<th><font size=2>Packet 2</th>");
		    page.append("<th><font size=2>Packet 3</th>");
		    page.append("<th><font size=2>Packet 4</th>");
		    while(NoEntries > 0)
		    {
			// Each entry is 30 bytes: four address bytes, a 16-byte name decoded through
			// Decode.BackEBCDIC, then five shorts holding the interval and four packet values.
			int AIn1 = input.readUnsignedByte();
			int AIn2 = input.readUnsignedByte();
			int AIn3 = input.readUnsignedByte();
			int AIn4 = input.readUnsignedByte();

			String NameToDo="";
			for(int s=0;s<16;s++)
			{
			    int CmdByte1 = input.readUnsignedByte();
			    NameToDo = NameToDo + Decode.BackEBCDIC(CmdByte1);
			}

			short IntervalIn = input.readShort();
			short Bytes1 = input.readShort();
			short Bytes2 = input.readShort();
			short Bytes3 = input.readShort();
			short Bytes4 = input.readShort();

			String Resource = NameToDo+" +-+ "+AIn1+"."+AIn2+"."+
			    AIn3+"."+AIn4+"+-+"+
			    IntervalIn+"+-+"+Bytes1+"+-+"
			    + Bytes2+"+-+"+Bytes3+"+-+"+Bytes4;


			//Add each one to the arraylist
			aList1.add(Resource);

			NoEntries--;
			k++;
		    }
		    // Frees spare capacity only; contents and order are unchanged.
		    aList1.trimToSize();
		    //Now sort the arraylist
		    Collections.sort(aList1);
		}


		input.close();

		echoSocket.close();
	    }
	    catch(UnknownHostException E)
	    {
		CErrors.unknownHostError(Errors,hostToDo,PortIn);
		gotError = true;
	    }
	    catch(IOException E)
	    {
		CErrors.IOError(Errors,hostToDo,PortIn);
		gotError = true;
		// The socket is closed here only on an I/O failure; on success it was closed in the try
		// block, and an UnknownHostException leaves no socket.
		if(echoSocket != null)
		{
		    try
		    {
			echoSocket.close();
		    }
		    catch(IOException CE)
		    {
		    }
		}
	    }
	}

	// A successful reply with zero entries also lands here, so the heading already in page is
	// dropped and only the error text shows.
	if(k==0 || gotError)
	    page = CErrors.formatErrors(Errors[0],Errors[1]);

	out.println("<HTML><HEAD><TITLE>");
	out.println(title);
	out.println("</TITLE></HEAD><BODY>");


	//Get the menu set up
	menu = new StringBuffer(500);
	Menu.setupMaster(hostToDo,hostName, portToDo,"ViewResource.htm","ViewResources","ViewResource",title,company,res,menu);

	out.println(menu);
	menu.setLength(0);
	menu = null;


	if(k > 0)
	{
	    String ResString;
	    String NameToShow;
	    String AddrToShow;
	    String Frequency;
	    String Packet1;
	    String Packet2;
	    String Packet3;
	    String Packet4;
	    int m = 0;
	    int n = 0;
	    int o = 0;
	    int p = 0;
	    int q = 0;
	    int s = 0;
	    int t = 0;

	    // k equals the list size, because each entry read was added exactly once.
	    for(int r=0;r<k;r++)
	    {
		ResString = (String)aList1.get(r);
		m = ResString.indexOf("+-+");
		NameToShow = ResString.substring(0,m);
		n = ResString.indexOf("+-+",m+1);
		AddrToShow = ResString.substring(m+3,n);
		o = ResString.indexOf("+-+",n+1);
		Frequency = ResString.substring(n+3,o);
		p = ResString.indexOf("+-+",o+1);
		Packet1 = ResString.substring(o+3,p);
		q = ResString.indexOf("+-+",p+1);
		Packet2 = ResString.substring(p+3,q);
		s = ResString.indexOf("+-+",q+1);
		Packet3 = ResString.substring(q+3,s);
		Packet4 = ResString.substring(s+3,ResString.length());

		page.append("<tr><td align=left><font size=2>"+ NameToShow+"</td>");
		page.append("<td align=right><font size=2>"+ AddrToShow+"</td>");
		page.append("<td align=right><font size=2>"+Frequency+"</td>");
		page.append("<td align=right><font size=2>"+Packet1+"</td>");
		page.append("<td align=right><font size=2>"+Packet2+"</td>");
		page.append("<td align=right><font size=2>"+Packet3+"</td>");
		page.append("<td align=right><font size=2>"+Packet4+"</td>");
		page.append("</tr>");
	    }
	}
	// Closes the table and centering opened with the heading, which exist only when rows were
	// read.
	if(k > 0)
	{
	    page.append("</table></center>");
	}
	out.println(page);
	out.println("</BODY></HTML>");
	out.close();
    }
}
// end of ViewResources servlet
