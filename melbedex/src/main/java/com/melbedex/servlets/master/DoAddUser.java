/*
 * Handles the Add User form. It reads the parameters, upper-cases the user ID, and then checks
 * that the two passwords match, that each field is 1 to 8 characters long, and that every
 * character translates through Decode.createEBCDIC. It then fetches the existing IDs for the
 * chosen authority and rejects a duplicate. If the session check also passes, UIdFunctions.doAdd
 * sends the new ID and password, and the result or the error is printed below the menu. Each
 * failing check overwrites the shared Errors array, so the page reports only the last failure
 * recorded.
 */
package com.melbedex.servlets.master;

import com.melbedex.services.protocol.GetUserId;
import com.melbedex.services.protocol.UIdFunctions;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.Menu;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/*******************************************************************************
*                                                                             *
* This servlet processes the Add User form and makes the appropriate call     *
* using the user id protocol flow to add a user id.                           *
*******************************************************************************/

public class DoAddUser extends HttpServlet implements SingleThreadModel
{
	public void doPost(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException
	{
		/*-------------------------------------------------------------*
		 *                     Declare variables												 *
		 *-------------------------------------------------------------*/

		String title = "Add UserID / Password";
		// Once set, gotError is never cleared, and the later steps test it to skip work or to
		// choose the error page.
		boolean gotError=false;
		String company=null, hostToDo=null, hostName=null, portToDo=null,
					 portToAddToDo=null;
		short PortIn=5050, PortForHost=0;
		int t;
		StringBuffer page = new StringBuffer();

		String Userid="";
		String password1="", password2="";

		// When the form omits Authority, the default "1" is parsed into the subcommand that is
		// used for both the duplicate lookup and the add.
		String  Authority="1";

		String[] Errors = new String[2];

		/*-------------------------------------------------------------*
		 *                   Parse the incoming parameters					  	 *
		 *-------------------------------------------------------------*/
		Enumeration values = req.getParameterNames();

		while (values.hasMoreElements())
		{
			String name = (String) values.nextElement();

			if (name.compareTo("Userid")==0)
			{
			 	Userid =(req.getParameterValues(name))[0];

				// The ID is upper-cased before any check or comparison, so abc is validated and
				// added as ABC.
				Userid = Userid.toUpperCase();

			}
			else
			if (name.compareTo("Company")==0)
			{
				company = (req.getParameterValues(name))[0];
			}
			else
			if (name.compareTo("Password1")==0)
			{
				password1 = (req.getParameterValues(name))[0];
			}
			else
			if (name.compareTo("Password2")==0)
			{
				password2 = (req.getParameterValues(name))[0];
			}
			else
			if (name.compareTo("Authority")==0)
			{
				Authority = (req.getParameterValues(name))[0];
			}
			else
			if (name.compareTo("HostName") == 0)
			{
				hostName = (req.getParameterValues(name))[0];
			}
			else
			if (name.compareTo("Host")==0)
			{
				hostToDo = (req.getParameterValues(name))[0];
			}
			else
			if (name.compareTo("HostPort")==0)
			{
				portToDo = (req.getParameterValues(name))[0];
				try
				{PortIn = Short.parseShort(portToDo);}
				catch (NumberFormatException e)
				{
					CErrors.invalidPortNumber(Errors);
					gotError = true;
				}
			}
		}
		/*-------------------------------------------------------------*
		 *                 Validate user id and password		           *
		 *-------------------------------------------------------------*/

		if (password1.compareToIgnoreCase(password2) != 0)
		{
			// The comparison ignores case, so Secret and SECRET count as equal; password1 is
			// upper-cased before it is sent anyway.
			Errors[0]= "Passwords do not match";
			Errors[1] = "The first password field and the "
						+ "second password fields do not match.  Please reenter.";
			gotError=true;
		}

		// These checks run in sequence and each overwrites Errors, so the user ID check, which
		// runs last, wins; an empty ID together with mismatched passwords reports Invalid user ID.
		if  ((password2.length()<1) | (password2.length()>8))
		{
			Errors[0]="Invalid second password";
			Errors[1] = "The second password field was not "
						+ "entered or was invalid.  The "
						+ "field must be 1 to 8 alphanumeric characters.";
			gotError=true;
		}

		if  ((password1.length()<1) | (password1.length()>8))
		{
			Errors[0]="Invalid first password";
			Errors[1] = "The first password field was not "
					+ "entered or was invalid.  The "
					+ "field must be 1 to 8 alphanumeric characters.";
			gotError=true;
		}

		if  ((Userid.length()<1) | (Userid.length()>8))
		{
			Errors[0]="Invalid user ID";
			Errors[1] = "The user ID field was not "
					+ "entered or was invalid.  The "
					+ "field must be 1 to 8 alphanumeric characters.";
			gotError=true;
		}


		// The character check runs only when every length check passed, and it translates the ID
		// one character at a time.
		if (!gotError)
		{
			int CmdOut=0;

			// a translated value of 0x20 marks an invalid character
			for (t=0; t < Userid.length(); t++)
			{
				CmdOut =
				Decode.createEBCDIC(Userid.substring(t,t+1));
				if (CmdOut == 0x20)
				{
					gotError=true;
				}
			}

			if (gotError)
			{
				Errors[0]="Invalid user ID";
				Errors[1] = "An invalid character was entered in the user ID field.  The "
						+ "field must be 1 to 8 alphanumeric characters.";
			}
		}

		// This is skipped when the user ID failed, so the user ID message stays in Errors.
		if (!gotError)
		{
			int CmdOut=0;

			// Upper-casing here means the password that is checked and passed to doAdd is always
			// in upper case.
			password1 = password1.toUpperCase();
			for (t=0; t < password1.length(); t++)
			{
				CmdOut =
				Decode.createEBCDIC(password1.substring(t,t+1));

				if (CmdOut == 0x20)
				{
					gotError=true;
				}
			}

			if (gotError)
			{
				Errors[0]="Invalid password";
				Errors[1] = "An invalid character was entered in the password field.  The "
						+ "field must be 1 to 8 alphanumeric characters.";
			}
		}

		res.setContentType("text/html");

		PrintWriter out = res.getWriter();

		/*-------------------------------------------------------------*
		 *             Formulate and send add user id  flow             *
		 *-------------------------------------------------------------*/

		short Subcommand = Short.parseShort(Authority);

		String MUserIDs[] = new String[2000];
		String MPasswords[] = new String[2000];

		// The lookup runs even after an error, and it lists only IDs under the same subcommand, so
		// an ID defined under another authority is not found as a duplicate.
		int HowMany = GetUserId.getUserIDList(hostToDo, PortIn, Subcommand, MUserIDs, MPasswords);

	 	boolean gotIt = false;

 		// The loop stops at the first case-insensitive match.
 		for (int j=0; j < HowMany && ! gotIt; j++)
		{
			if (Userid.compareToIgnoreCase(MUserIDs[j]) == 0)
			{
				gotIt = true;
			}
		}
		// A duplicate overwrites any earlier message in Errors.
		if (gotIt)
		{
			Errors[0] = "Duplicate userid";
			Errors[1] = "The userid you are adding has already been defined.  Please check your entry.";
			gotError = true;
		}
		HttpSession session = req.getSession(true);

		if(!gotError)
		{
			gotError = CFunctions.gotUserIdNew(hostToDo, PortIn, session, Errors, req);
		}

		if(!gotError)
		{

			// A nonzero return code is treated as failure and passed as both code arguments to
			// CErrors.commandError.
			short RC = UIdFunctions.doAdd(hostToDo,PortIn,  Subcommand,  Userid, password1);

			if (RC != 0)
			{
				CErrors.commandError(Errors, "Add User IDs", RC, RC);
				gotError = true;
			}
			else
			{
				page.append("<h3>User ID / password added successfully.</h3>");
			}
		}

		/*-------------------------------------------------------------*
		 *                Build the outgoing HTML page				        *
		 *-------------------------------------------------------------*/

		if (gotError)
		{
			page = CErrors.formatErrors(Errors[0], Errors[1]);
		}

		out.println("<HTML><HEAD><TITLE>");
		out.println(title);
		out.println("</TITLE></HEAD><BODY>");

		StringBuffer menu = new StringBuffer(500);

		// The AddUser names passed here point the menu back at the Add User page.
		Menu.setupMaster(hostToDo, hostName, portToDo,
											"AddUser.htm", "AddUser", "AddUser", title, company,
											 res,menu);
 		out.println(menu);
		menu.setLength(0);
		menu = null;

		out.println("<br>" + page);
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
