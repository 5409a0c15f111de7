package com.melbedex.servlets.master;

import com.melbedex.services.protocol.GetHosts;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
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
 * Implements the Add Host Definition servlet.
 *
 *
 */

public class AddHost extends HttpServlet implements SingleThreadModel {

	/**
	 *Method handles post or get of servlet.
	 *
	 *@param req Client's servlet request
	 *@param res Client's servlet response
	 */

	public void doPost(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {

		short portIn;
		String hostToDo = null;
		String hostName = null;
		String portToDo = null;
        String company = null;

		int addressField1 = 256;
		int addressField2 = 256;
		int addressField3 = 256;
		int addressField4 = 256;
		String portToAddToDo = null;
		short portForHost = 0;
		String newHostName = "";
		String addressToDo = "";

		// GotError is a flag indicating if an error occurred
		boolean gotError = false;

		// Page contains the contents that will be displayed
		StringBuffer page = new StringBuffer();

		// Set default port, if user did not enter one.
		portIn = 5050;

		// errors array is used to return error information
		String[] errors = new String[2];


		// Title of page.
		String title = "Add Host Definitions";

		// Get input parameters.
		Enumeration values = req.getParameterNames();
		while (values.hasMoreElements()) {
			String name = (String) values.nextElement();
			if (name.compareTo("Name") == 0) {
				newHostName = req.getParameterValues(name)[0];
                newHostName = newHostName.trim();
				continue;
			}
            if (name.compareTo("Company") == 0) {
                company = req.getParameterValues(name)[0];
                continue;
            }
			if (name.compareTo("HostName") == 0) {
				hostName = req.getParameterValues(name)[0];
                continue;
			}
			if (name.compareTo("Address") == 0) {
				addressToDo = req.getParameterValues(name)[0];
				if (addressToDo.length() > 0) {
					addressField1 = CFunctions.parseAddressField1(addressToDo);
					addressField2 = CFunctions.parseAddressField2(addressToDo);
					addressField3 = CFunctions.parseAddressField3(addressToDo);
					addressField4 = CFunctions.parseAddressField4(addressToDo);
				}
				continue;
			}
			if (name.compareTo("Port") == 0) {
				portToAddToDo = req.getParameterValues(name)[0];
				try {
					portForHost = Short.parseShort(portToAddToDo);
				} catch (NumberFormatException e) {
				}
				continue;
			}
			if (name.compareTo("Host") == 0) {
				hostToDo = req.getParameterValues(name)[0];
				continue;
			}
			if (name.compareTo("HostPort") == 0) {
				portToDo = req.getParameterValues(name)[0];
				try {
					portIn = Short.parseShort(portToDo);
				} catch (NumberFormatException e) {
					CErrors.invalidPortNumber(errors);
					gotError = true;
				}
			}
		}

		// Get host list, this list is used to check for duplicate names.
		String[] addresses = new String[2000];
		String[] names = new String[2000];
		short[] ports = new short[2000];
		int howMany = 0;
		howMany = GetHosts.getHostList(hostToDo, portIn, addresses, names,
				ports);
		for (int i = 0; i < howMany; i++) {
			if (names[i].compareToIgnoreCase(newHostName) == 0) {
				errors[0] = "Duplicate host name";
				errors[1] = "The host name entered already exists.";
				gotError = true;
				break;
			}
		}

		if (!gotError) {
			for (int i = 0; i < howMany; i++) {
				if (addresses[i].compareToIgnoreCase(addressToDo) == 0
						&& ports[i] == portForHost) {
					errors[0] = "Duplicate host address and port number";
					errors[1] = "The address and port number entered already belongs to an existing host.";
					gotError = true;
					break;
				}
			}
		}
		if (!gotError && (newHostName.length() < 1 || newHostName.length() > 16)) {
			errors[0] = "Invalid host name";
			errors[1] = "The host name parameter was not entered or was invalid.  The host name must be greater than 0 and less than 17 characters.  The name does not have to match the DNS name.";
			gotError = true;
		}
		if (!gotError
				&& (addressField1 > 255 || addressField2 > 255
						|| addressField3 > 255 || addressField4 > 255)) {
			errors[0] = "Invalid address field";
			errors[1] = "The address field parameter was not entered or was invalid.  The IP address field must be valid and in the format 'n.n.n.n'.";
			gotError = true;
		}
		if (!gotError && portForHost == 0) {
			errors[0] = "Invalid port field";
			errors[1] = "The port field parameter was not entered or was invalid.  The port field must be numeric.";
			gotError = true;
		}

		// Set up variables for creating the header of the HTML page.
		// out is used to write to user
		res.setContentType("text/html");
		PrintWriter out = res.getWriter();

		// Socket used to contact master port
		Socket echoSocket = null;

		// IP address for internet connections.
		InetAddress iAddress = null;

		// Additional IP address object.
		InetAddress iAddr = null;

		// Input stream connected to socket.
		InputStream datain = null;

		// Holds session information.
		HttpSession session = req.getSession(true);

		if (!gotError)
			gotError = CFunctions.gotUserIdNew(hostToDo, portIn, session,
					errors, req);

		if (!gotError) {

			// Issue the MASTER AdD Host command
			try {
				iAddr = InetAddress.getByName(hostToDo);
				echoSocket = new Socket(iAddr, portIn);
				OutputStream rawOut = echoSocket.getOutputStream();
				InputStream rawIn = echoSocket.getInputStream();
				BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
				DataOutputStream dOut = new DataOutputStream(buffOut);
				DataInputStream dIn;
				int pCode1 = 254;
				int pCode2 = 254;
				int pCode3 = 3;
				int pCode4 = 17;
				short commandCode = 1;
				String userId = "12345678";
				String password = "12345678";
				String reserved = "1234567890123456";
				short dataLength = 70;

				// Write command header
				dOut.write(0);
				dOut.write(0);
				dOut.write(0);
				dOut.write(0);
				dOut.writeShort(portIn);
				dOut.writeShort(dataLength);
				dOut.write(pCode1);
				dOut.write(pCode2);
				dOut.write(pCode3);
				dOut.write(pCode4);
				dOut.writeShort(commandCode);
				dOut.writeBytes(userId);
				dOut.writeBytes(password);
				dOut.writeBytes(reserved);

				short numberHosts = 1;
				dOut.writeShort(numberHosts);

				dOut.write(addressField1);
				dOut.write(addressField2);
				dOut.write(addressField3);
				dOut.write(addressField4);

				dOut.writeShort(portForHost);

				// Host name as 16 EBCDIC characters, padded with blanks
				int cmdOut;
				for (int t = 0; t < 16; t++) {
					if (t < newHostName.length())
						cmdOut = Decode.createEBCDIC(newHostName.substring(t,
								t + 1));
					else
						cmdOut = Decode.createEBCDIC(" ");
					dOut.write(cmdOut);
				}
				dOut.flush();


				dIn = new DataInputStream(echoSocket.getInputStream());

				short returnCode = dIn.readShort();
				short reason = dIn.readShort();
				dIn.readShort();
				dIn.readInt();

				// If error in return code, stop.
				if (returnCode > 0) {
					errors[0] = "Error adding hosts";
					errors[1] = "An error has occurred while performing the add host command. Return Code: "
							+ returnCode
							+ " Reason:"
							+ reason
							+ ".  More help may "
							+ "be available in the host return codes "
							+ "section of the help.";
					gotError = true;
				} else {
					page.append("<H3>Host definition added successfully.</H3>");
				}
				dIn.close();
				echoSocket.close();
			} catch (UnknownHostException e) {
				CErrors.unknownHostError(errors, hostToDo, portIn);
				gotError = true;
			} catch (IOException e) {
				CErrors.IOError(errors, hostToDo, portIn);
				gotError = true;
			} finally {
				if (echoSocket != null) {
					try {
						echoSocket.close();
					} catch (IOException e) {
					}
				}
			}
		}

		// If an error occurred, format the error for display.
		if (gotError)
			page = CErrors.formatErrors(errors[0], errors[1]);

		// Set up the HTML menu and body for page.
		out.println("<HTML><HEAD><TITLE>");
		out.println(title);
		out.println("</TITLE></HEAD><BODY>");
		StringBuffer menu = new StringBuffer(500);

		Menu.setupMaster(hostToDo, hostName, portToDo, "AddHost.htm",
                "SelectMaster", "Master", title, company, res, menu);

		out.println(menu);
		menu.setLength(0);
		menu = null;

		out.println("<br><br><center>" + page + "</center><br><br>");
		out.println("</BODY></HTML>");
		out.close();
	}

	/**
	 *Method handles post or get of servlet.
	 *
	 *@param req Client's servlet request
	 *@param res Client's servlet response
	 */

	public void doGet(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {

		doPost(req, res);
	}

}
