/*
 * Deletes the user IDs selected in a request, held in three lists (master, PM and OM), on a given
 * host and port, and writes an HTML page with the master menu above the result. After the
 * parameters are gathered, the code checks that at least one ID was chosen overall and that the
 * session user is valid. It then calls UIdFunctions.dodelete once for each non-empty list, with
 * subcommand 1, 2 or 3 in that order. A non-zero return code from any call becomes a command
 * error; otherwise a success line is shown.
 */
package com.melbedex.servlets.master;

import com.melbedex.services.protocol.UIdFunctions;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 *  Servlet for deleting user entries.
 */
public class DoDeleteUser extends HttpServlet
{
	public void doPost (HttpServletRequest req,
			            HttpServletResponse res)
						throws ServletException, IOException
	{
		int t = 0;
		String title = "Deleting User IDs";
		String company = null;
		String hostToDo = null;
		String hostName = null;
		String portToDo = null;
		short PortIn = 5050;
		short RC;
		// Each list has room for 2000 IDs; numMaster, numPM and numOM record how many slots hold
		// values.
		String[] MasterUserIDs = new String[2000];
		int numMaster = 0;
		String[] PMUserIDs = new String[2000];
		int numPM = 0;
		String[] OMUserIDs = new String[2000];
		int numOM = 0;
		boolean gotError = false;
		String[] Errors = new String[2];
		HttpSession session = null;
		StringBuffer page = new StringBuffer();
		boolean gotIt = false;
		short Subcommand = 0;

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
			else if (name.compareTo("MasterUserIDs") == 0)
			{
				gotIt = false;
				t = 0;
				// Values are copied until indexing past the end of the parameter array, or past
				// slot 2000, throws; the catch ends the loop, so t is the count, for example two
				// IDs leave t at 2.
				while (!gotIt)
				{
					try
					{
						MasterUserIDs[t] = req.getParameterValues (name)[t];
						t++;
					}
					catch (Exception e)
					{
						gotIt = true;
					}
				}
				numMaster = t;
			}
			else if (name.compareTo("PMUserIDs") == 0)
			{
				gotIt = false;
				t = 0;
				while (!gotIt)
				{
					try
					{
						PMUserIDs[t] = req.getParameterValues (name)[t];
						t++;
					}
					catch (Exception e)
					{
						gotIt = true;
					}
				}
				numPM = t;
			}
			else if (name.compareTo("OMUserIDs") == 0)
			{
				gotIt = false;
				t = 0;
				while (!gotIt)
				{
					try
					{
						OMUserIDs[t] = req.getParameterValues (name)[t];
						t++;
					}
					catch (Exception e)
					{
						gotIt = true;
					}
				}
				numOM = t;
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

		// This runs even after a port error, so its message then replaces the port message in
		// Errors.
		if(numMaster + numOM + numPM < 1)
		{
		    gotError = true;
		    CErrors.noVariableEntered(Errors, "User ID");
		}
		
	    session = req.getSession(true);
		
		if (!gotError)
		{
			gotError = CFunctions.gotUserIdNew(hostToDo, PortIn, session, Errors, req);
		}
		
		if (!gotError)
		{
			// RC keeps the first non-zero return code; later calls only fill it while it is still
			// 0, so master 0, PM 5, OM 7 give RC 5. Every non-empty list is still sent.
			RC = 0;
			Subcommand = 0;
			
			if (numMaster > 0)
			{
				Subcommand = 1;
				RC = UIdFunctions.dodelete(hostToDo, PortIn, Subcommand,
						                 MasterUserIDs, numMaster);
			}

			if (numPM > 0)
			{
				Subcommand = 2;
				short rcPM = UIdFunctions.dodelete(hostToDo, PortIn, Subcommand,
						                 PMUserIDs, numPM);				
				if (RC == 0)
					RC = rcPM;
			}
			
			if (numOM > 0)
			{
				Subcommand = 3;
				short rcOM = UIdFunctions.dodelete(hostToDo, PortIn, Subcommand,
		                 OMUserIDs, numOM);				
				if (RC == 0)
					RC = rcOM;
			}
			
			if (RC == 0)
			{
				page.append("<br><center><h3>UserIDs deleted successfully.</h3></center>");
			}

			if (RC != 0)
			{
				// The same code is given for both numeric arguments of commandError.
				CErrors.commandError(Errors, "Delete User ID", RC, RC);
				gotError = true;
			}
		} // !gotError

		if (gotError)
		{
			// Replaces the success text rather than adding to it.
			page = CErrors.formatErrors(Errors[0], Errors[1]);
		}

		out.println ("<HTML><HEAD><TITLE>");
		out.println (title);
		out.println ("</TITLE></HEAD><BODY>");
		
		StringBuffer menu = new StringBuffer(500);
		Menu.setupMaster(hostToDo, hostName, portToDo,
				"DeleteUser.htm",
				"DeleteUser",
				"DeleteUserIDs",
				title,
		        company, res, menu);
		out.println (menu);
		menu.setLength(0);
		menu = null;
		out.println (page);
		out.println ("</BODY></HTML>");
		out.close ();
	}

	/**
	 * GET requests are handled exactly like POST.
	 */
	public void doGet (HttpServletRequest req,
			           HttpServletResponse res)
						throws ServletException, IOException
	{
		doPost (req,res);
	}
}
