/*
 * Deletes the resources chosen in a request on a given host and port, then writes an HTML page
 * with the master menu and either a success line or a formatted error. Parameters are gathered
 * first in any order; after that the port, the session user (via CFunctions.gotUserIdNew) and a
 * non-empty selection are checked, and each step runs only while gotError is false. Monitored
 * resources go to Command_c.stopMonitorResources before Command_5.deleteResources receives both
 * lists. Failures are described in the two-slot Errors array that CErrors.formatErrors turns into
 * the page.
 */
package com.melbedex.servlets.master;

import com.melbedex.services.protocol.Command_5;
import com.melbedex.services.protocol.Command_c;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet for deleting resources.
 */
public class DoDeleteResource extends HttpServlet
{
	public void doPost (HttpServletRequest req,
			            HttpServletResponse res)
						throws ServletException, IOException
	{
		int t = 0;
		InetAddress iAddr = null;
		String title = "Deleting Resources";
		String company = null;
		String hostToDo = null;
		String hostName = null;
		String portToDo = null;
		// Port used when no HostPort parameter is sent. Short.parseShort also rejects values
		// beyond 32767, so a port such as 60000 is reported through invalidPortNumber rather than
		// wrapped.
		short PortIn = 5050;
		int startPort = 0;
		String resourceToDo = null;
		Vector resources = new Vector();
		Vector monitoredResources = new Vector();
		short numResources = 0;
		short numMonitoredResources = 0;
		StringBuffer page = new StringBuffer();
	    String[] Errors = new String[2];
	    boolean gotError = false;
	    
		// Parameters may arrive in any order, so this loop only stores values and every check runs
		// after it.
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
				String[] resourcesIn = req.getParameterValues (name);
				// The count doubles as the loop index, so it ends equal to the number of values;
				// three checked boxes leave numResources at 3.
				for (numResources = 0; numResources < resourcesIn.length; numResources++)
				{
					resources.addElement(resourcesIn[numResources]);
				}
			}
			else if (name.compareTo("MonResources") == 0)
			{
				String[] resourcesIn = req.getParameterValues (name);
				for (numMonitoredResources = 0; numMonitoredResources < resourcesIn.length; numMonitoredResources++)
				{
					monitoredResources.addElement(resourcesIn[numMonitoredResources]);
				}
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

		// getSession(true) creates a session when none exists, so gotUserIdNew always receives
		// one.
		HttpSession session = req.getSession(true);
		
		if (!gotError)
		{
			gotError = CFunctions.gotUserIdNew(hostToDo, PortIn, session, Errors, req);
		}
				
		// Runs only if earlier steps passed, so a port or user error keeps its own message in
		// Errors.
		if ( (!gotError) && (numResources == 0) && (numMonitoredResources == 0))
		{
			CErrors.noResourceChosen(Errors);
			gotError = true;
		}
		
		if (!gotError)
		{
			// Empty lists are handed on as null, not as empty Vectors.
			if (numResources == 0)
			{
				resources = null;
			}
			if (numMonitoredResources == 0)
			{
				monitoredResources = null;
			}
			else
			{
				Vector notStopped = new Vector();
				// Monitored resources go through this stop call before the delete; its return
				// value is not kept, so gotError below depends on deleteResources alone.
				Command_c.stopMonitorResources(hostToDo, PortIn,
						   					   monitoredResources, notStopped,
										       Errors);
			}
			
			gotError = Command_5.deleteResources(hostToDo, PortIn,
					                    resources, monitoredResources,
							            Errors);
			if (!gotError)
			{
				page.append("<h3>Resources deleted successfully.<h3>");
			}			
		}

		if (gotError)
		{
			// The formatted error replaces the page text instead of being appended to it.
			page = CErrors.formatErrors(Errors[0], Errors[1]);
		}

		out.println ("<html><head><title>");
		out.println (title);
		out.println ("</title></head><body>");
		
		StringBuffer menu = new StringBuffer(500);
		Menu.setupMaster(hostToDo, hostName, portToDo,
                "DeleteResource.htm",
				"DeleteResource",
				"DeleteResource",
				title,
		        company, res, menu);
		out.println (menu);
		menu.setLength(0);
		menu = null;
		out.println ("<br><center>" + page + "</center>");
		out.println ("</body></html>");
		out.close ();
	}

	public void doGet (HttpServletRequest req,
			           HttpServletResponse res)
						throws ServletException, IOException
	{
		doPost (req,res);
	}
}
