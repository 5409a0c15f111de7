/*
 * Lists the host definitions known to a master host by speaking its binary socket protocol
 * directly. doGet reads the same four request parameters as the other master servlets and
 * validates the port and the user. It then opens a socket to Host:HostPort, sends one fixed-size
 * view-host request, and reads a status header followed by the host entries. Each entry becomes a
 * table row in page, and any status or I/O failure replaces page with formatted error text. The
 * menu always prints; the table heading is added only when at least one row was read and no error
 * is set.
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
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ViewHosts extends HttpServlet implements SingleThreadModel
{
    public void doPost(HttpServletRequest req, HttpServletResponse res)
		       throws ServletException, IOException
    {
	doGet(req,res);
    }

    public void  doGet(HttpServletRequest req, HttpServletResponse res)
		       throws ServletException, IOException
    {

	// Counts the host rows read; the table heading printed later depends on it being above zero.
	int k = 0;

	String company = null;
	String reportType = "";
	String title = "View Host Definitions";
	String hostToDo = null;
	String portToDo = null;
	String hostName = null;
	// Used unless HostPort is present; that text must fit a signed short, or the invalid-port
	// error is set.
	short PortIn = 5050;
	boolean gotError = false;
	StringBuffer page = new StringBuffer();
	StringBuffer menu = new StringBuffer();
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

	HttpSession session = req.getSession(true);

	if(!gotError)
	    gotError = CFunctions.gotUserIdNew(hostToDo,PortIn,session,Errors,req);

	if(!gotError)
	{
	    try
		{
		    iAddr = InetAddress.getByName(hostToDo);
		    // Both failures here surface as caught exceptions, UnknownHostException or
		    // IOException, and become error text below.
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
		    short CommandCode = 3;
		    String UserID = "12345678";
		    String Password = "12345678";
		    String Reserved = "1234567890123456";
		    // The request totals 46 bytes: four zero bytes, two shorts for port and length, four
		    // code bytes, a two-byte command, then 8 + 8 + 16 bytes of text, so 4 + 2 + 2 + 4 + 2
		    // + 32 = 46. DataOutputStream writes shorts big-endian, and writeBytes keeps only the
		    // low byte of each character.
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
		    // The output is buffered, so without this flush the request could sit unsent while the
		    // read below waits for a reply.
		    dOut.flush();
		    input = new DataInputStream(echoSocket.getInputStream());
		    // The reply opens with a return code and a reason; only a zero code is followed by
		    // version, send port and entry count, so the count stays 0 for every other code.
		    short RC = input.readShort();
		    short Reason = input.readShort();
		    int NoEntries = 0;
		    if(RC==0)
		    {
			short Version = input.readShort();
			int SendPort = input.readInt();
			NoEntries = input.readShort();
		    }
		    // Code 17 with reason 5 gets the friendly no-hosts text; other positive codes except
		    // 17 report the raw code and reason.
		    if(RC==17 && Reason==5)
		    {
			Errors[0] = "No hosts defined";
			Errors[1] = "No hosts were found defined for "+
			    "this company.  "+
			    "You may want to define resources first "+
			    "using the Add Host function.  "+
			    "If hosts are indeed defined, "+
			    "there may be a communications "+
			    "or other problem accessing the host or host files.";
			gotError = true;
		    }
		    if(RC > 0 && RC !=17)
		    {
			Errors[0] = "Error viewing hosts";
			Errors[1] = "An error has occurred while performing "+
			    "the view host command. Return Code: "+
			    RC+" Reason:"+Reason+".  More help may "+
			    "be available in the host return codes "+
			    "section of the help.";
			gotError = true;
		    }
		    if(NoEntries > 0)
		    {
			k = 0;
			while(NoEntries > 0)
			{
			    int AIn1 = input.readUnsignedByte();
			    int AIn2 = input.readUnsignedByte();
			    int AIn3 = input.readUnsignedByte();
			    int AIn4 = input.readUnsignedByte();

			    short PortForHost = input.readShort();

			    String NameToDo="";
			    for(int s=0;s<16;s++)
			    {
				int CmdByte1 = input.readUnsignedByte();
				NameToDo = NameToDo + Decode.BackEBCDIC(CmdByte1);
			    }
			    NoEntries--;
			    k++;

			    page.append("<tr><td align=left><font size=2>"+ NameToDo+"</td>");
			    page.append("<td align=right><font size=2>"+ AIn1+".");
			    page.append(AIn2+".");
			    page.append(AIn3+".");
			    page.append(AIn4+"</td>");
			    page.append("<td align=right><font size=2>"+ PortForHost+"</td>");
			    page.append("</tr>");
			}

			// Rows are built before the heading but printed after it, since the heading is written
			// directly to out once the menu is out.
			page.append("</table>");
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
		}
	    finally
		{
		    // Runs on every path; on success the socket was already closed in the try block, and
		    // closing a closed socket has no effect.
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

	if(gotError)
	{
	    // Replaces page entirely, discarding any rows already appended.
	    page = CErrors.formatErrors(Errors[0],Errors[1]);
	}
	out.println("<HTML><HEAD><TITLE>");
	out.println(title);
	out.println("</TITLE></HEAD><BODY>");


	//Get the menu set up
	menu = new StringBuffer(500);
	Menu.setupMaster(hostToDo,hostName, portToDo,"ViewHost.htm","ViewHosts","ViewHost",title,company,res,menu);

	out.println(menu);
	menu.setLength(0);
	menu = null;


	// The heading appears only with rows, so an error page or an empty reply shows no bare table
	// header.
	if(k > 0 && !gotError)
	{
	    out.println("<br><br><center><table border=2>");
	    out.println("<th><font size=2>Name<th><font size=2>Address</th>");
	    out.println("<th><font size=2>Port</th>");
	}
	out.println(page);
	out.println("</BODY></HTML>");
	out.close();
    }
}
// end of ViewHosts servlet
