/*
 * Serves a GET or POST that reads filter parameters, checks them, and then sends one fixed-layout
 * binary request to the chosen host and port over a TCP socket. It polls the socket until a reply
 * arrives. It then reads a status header and an entry count, and decodes each fixed-size record
 * into an HTML table row. Any failure at any stage stores a title and detail in a two-element
 * message array, skips the later stages, and replaces the table with formatted error text. The
 * navigation menu is written first, then the table header (only when rows exist), then the rows or
 * the error text.
 */
package com.melbedex.servlets.session;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.Menu;

import java.io.BufferedInputStream;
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
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Under SingleThreadModel the container does not run doPost on one instance from two threads at
 * once; all request state here lives in locals of doPost anyway.
 */
public class DoTelnetLog extends HttpServlet implements SingleThreadModel {

	/**
	 * Parameters arrive in whatever order the container enumerates them, so each branch only
	 * stores its own value and the checks that span several fields run after the loop.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

		String title = "Telnet SMF Log";

		String hostToDo = null;
		String portToDo = null;
		// Used when no HostPort parameter is sent; Short.parseShort limits ports to 32767, so a
		// port such as 40000 gives the invalid-port error.
		short PortIn = 5050;
		String Access = "0";
		String hostName = null;
		String company = null;
		String startDateToDo = "";
		int startDay = 0;
		int startMonth = 0;
		int startYear = 0;
		int startJulDay = 0;
		String startTimeToDo = "";
		int startHour = 0;
		int startMinutes = 0;
		int startSeconds = 0;
		String endDateToDo = "";
		int endDay = 0;
		int endMonth = 0;
		int endYear = 0;
		int endJulDay = 0;
		String endTimeToDo = "";
		int endHour = 0;
		int endMinutes = 0;
		int endSeconds = 0;
		// Any value other than exactly "Server" selects the client layout: a shorter request, no
		// name fields sent, and NJE/STC columns in the output.
		String clientServerToDo = " ";
		int A1 = 0;
		int A2 = 0;
		int A3 = 0;
		int A4 = 0;
		String LuName = "         ";
		String applicationToDo = "         ";
		short foreignPortIn = 0;

		int k = 0;

		// Holds the error title and detail; later failures in the parameter loop overwrite earlier
		// ones, so the last one detected is shown.
		String Errors[] = new String[2];

		boolean gotError = false;

		// Set by any non-empty date or time field; it triggers the check after the loop that
		// requires all four to be present.
		boolean gotADate = false;

		Enumeration values = req.getParameterNames();
		while (values.hasMoreElements()) {
			String name = (String) values.nextElement();
			// Matching is exact and case-sensitive, and only the first value of a repeated
			// parameter is used.
			if (name.compareTo("HostName") == 0 ) {
				hostName = req.getParameterValues(name)[0];
			}
			else
			if (name.compareTo("Company") == 0 ) {
				company = req.getParameterValues(name)[0];
			}
			else
			if (name.compareTo("Access") == 0 ) {
				Access = req.getParameterValues(name)[0];
			}
			else
            if (name.compareTo("Host") == 0 ) {
                hostToDo = req.getParameterValues(name)[0];
            }
			else
			if (name.compareTo("HostPort") == 0 ) {
				portToDo = req.getParameterValues(name)[0];
				try{
                PortIn = Short.parseShort(portToDo);
                }
				catch (NumberFormatException e) {
					CErrors.invalidPortNumber(Errors);
					gotError = true;
				}
			}
			else
            if (name.compareTo("StartDate") == 0 ) {
                startDateToDo = req.getParameterValues(name)[0];
				// An empty start date is skipped and leaves all start fields zero; a zero day,
				// month or year from the helpers is treated as a malformed date.
				if(startDateToDo.length() > 0 ) {
					startDay = CFunctions.getDay(startDateToDo);
					startMonth = CFunctions.getMonth(startDateToDo);
					startYear = CFunctions.getYear(startDateToDo);
					startJulDay = CFunctions.getJulian(startDay, startMonth, startYear);
					gotADate = true;
					if(startDay == 0 || startMonth == 0 || startYear == 0 ) {
						Errors[0] = "Invalid start date entry";
						Errors[1] = "The start date parameter has not  been properly entered.  The date must be valid and in the format 'mm/dd/yyyy'.  The slashes must be entered.";
						gotError = true;
					}
				}
            }
			else
            if (name.compareTo("StartTime") == 0 ) {
                startTimeToDo = req.getParameterValues(name)[0];
				if(startTimeToDo.length() > 0 ) {
                	startHour = CFunctions.getMyHour(startTimeToDo);
					startMinutes = CFunctions.getMinutes(startTimeToDo);
					startSeconds = CFunctions.getSeconds(startTimeToDo);
					// A value of 99 from any time helper marks a malformed time; gotADate is still
					// set so the cross-field check is requested.
					if(startHour == 99 || startMinutes == 99 || startSeconds == 99) {
                		Errors[0] = "Invalid start time entry";
						Errors[1] = "The start time parameter has not  been properly entered.  The time must be valid and in the format 'hh:mm:ss'.  The colons must be entered.";
						gotError = true;
					}
					gotADate = true;
				}
            }
			else
            if (name.compareTo("EndDate") == 0 ) {
                endDateToDo = req.getParameterValues(name)[0];
				if(endDateToDo.length() > 0 ) {
					endDay = CFunctions.getDay(endDateToDo);
					endMonth = CFunctions.getMonth(endDateToDo);
					endYear = CFunctions.getYear(endDateToDo);
					endJulDay = CFunctions.getJulian(endDay, endMonth, endYear);
					gotADate = true;
					if(endDay == 0 || endMonth == 0 || endYear == 0 ) {
						Errors[0] = "Invalid end date entry";
						Errors[1] = "The end date parameter has not  been properly entered.  The date must be valid and in the format 'mm/dd/yyyy'.  The slashes must be entered.";
						gotError = true;
					}
				}
            }
			else
            if (name.compareTo("EndTime") == 0 ) {
                endTimeToDo = req.getParameterValues(name)[0];
				if(endTimeToDo.length() > 0 ) {
                	endHour = CFunctions.getMyHour(endTimeToDo);
					endMinutes = CFunctions.getMinutes(endTimeToDo);
					endSeconds = CFunctions.getSeconds(endTimeToDo);
					if(endHour == 99 | endMinutes == 99 | endSeconds == 99) {
                		Errors[0] = "Invalid end time entry";
						Errors[1] = "The end time parameter has not  been properly entered.  The time must be valid and in the format 'hh:mm:ss'.  The colons must be entered.";
						gotError = true;
					}
					gotADate = true;
				}
            }
			else
			if (name.compareTo("Address") == 0 ) {
				String addressToDo = req.getParameterValues(name)[0];
				// An empty address leaves A1 to A4 at zero, which are later sent as four zero
				// bytes.
				if(addressToDo.length() > 0 ) {
					A1 = CFunctions.parseAddressField1(addressToDo);
					A2 = CFunctions.parseAddressField2(addressToDo);
					A3 = CFunctions.parseAddressField3(addressToDo);
					A4 = CFunctions.parseAddressField4(addressToDo);
				}
			}
			else
            if (name.compareTo("Luname") == 0 ) {
                LuName = req.getParameterValues(name)[0];
				// A blank LU name becomes spaces; it is uppercased before its EBCDIC encoding,
				// which pads or cuts it to 8 bytes.
				if(LuName.length() == 0) LuName = "        ";
				LuName = LuName.toUpperCase();
            }
			else
            if (name.compareTo("Application") == 0 ) {
                applicationToDo = req.getParameterValues(name)[0];
				if(applicationToDo.length() == 0) applicationToDo = "        ";
				applicationToDo = applicationToDo.toUpperCase();
            }
			else
			if (name.compareTo("ForeignPort") == 0 ) {
				String foreignPortToDo = req.getParameterValues(name)[0];
				if(foreignPortToDo.length() > 0 ) {
					try{
						// Parsed as int and cast to short so values up to 65535 fit: 40000 becomes
						// -25536, whose 16-bit pattern written by writeShort is the same as
						// unsigned 40000.
						foreignPortIn = (short) Integer.parseInt(foreignPortToDo);
					}
					catch (NumberFormatException e) {
						Errors[0] = "Invalid foreign port";
						Errors[1] = "The foreign port parameter has not  been properly entered.  The port is a numeric value.  Please check the entry.";
						gotError = true;
					}
				}
            }
			else
			if (name.compareTo("ClientServer") == 0 ) {
                clientServerToDo = req.getParameterValues(name)[0];
            }
			else
			if (name.compareTo("TotBytes") == 0 ) {
                String totBytesToDo = req.getParameterValues(name)[0];
				if(totBytesToDo.length() > 0 ) {
					try{
						long totBytesIn = Long.parseLong(totBytesToDo);
					}
					catch (NumberFormatException e) {
						System.err.println("Invalid number : Minimum bytes");
					}
				}
            }
		}

		// Runs only when some date or time was given and no earlier error exists; with all four
		// empty, zeros are sent for every date and time field.
		if(gotADate == true && gotError == false) {
			if(startDateToDo.length() == 0 || startTimeToDo.length() == 0 || endDateToDo.length() == 0 || endTimeToDo.length() == 0) {
				Errors[0] = "Invalid date / time entry";
				Errors[1] = "The date / time parameters have not  been properly entered.  If any date or time parameter is entered, then all must be entered.";
				gotError = true;
			}
			else
			if(endYear < startYear) {
				Errors[0] = "Invalid end date entry";
				Errors[1] = "The ending year entered is smaller than the starting year.";
				gotError = true;
			}
			else
			if(endYear == startYear) {
				if(endMonth < startMonth) {
					Errors[0] = "Invalid end date entry";
					Errors[1] = "The ending month entered is smaller than the starting month.";
					gotError = true;
				}
				else
				if(endMonth == startMonth) {
					if(endDay < startDay) {
                		Errors[0] = "Invalid end date entry";
						Errors[1] = "The ending day entered is smaller than the starting day.";
						gotError = true;
					}
					else
					if(endDay == startDay) {
						if(endHour < startHour) {
							Errors[0] = "Invalid end time entry";
							Errors[1] = "The ending hour entered is smaller than the starting hour.";
							gotError = true;
						}
						else
						if(endHour == startHour) {
							if(endMinutes < startMinutes) {
								Errors[0] = "Invalid end time entry";
								Errors[1] = "The ending minute entered is smaller than the starting minute.";
								gotError = true;
							}
							else
							if(endMinutes == startMinutes) {
								if(endSeconds < startSeconds) {
									Errors[0] = "Invalid end time entry";
									Errors[1] = "The ending second entered is smaller than the starting second.";
									gotError = true;
								}
							}
						}
					}
				}
			}
		}

		res.setContentType("text/html");
		PrintWriter out = res.getWriter();

		// Collects the table rows, or is replaced by the formatted error text before output.
		StringBuffer page = new StringBuffer();

		//create the socket

		java.net.InetAddress iAddr = null;

		Socket echoSocket = null;

		DataInputStream input=null;

		java.io.InputStream datain = null;

		int numBytes = 0;

		// Get or create the session
		HttpSession session = req.getSession(true);

		// The user-id check runs only after the input passes; it returns true on failure and fills
		// Errors itself.
		if(gotError==false) {
			// Check to make sure they are allowed to play
			gotError = CFunctions.gotUserIdNew(hostToDo, PortIn, session, Errors, req);
		}

		if(gotError==false) {

			try {
			// Name lookup failures are caught separately below from connect and I/O failures, so
			// each gets its own message.
			iAddr = java.net.InetAddress.getByName(hostToDo);
			echoSocket = new java.net.Socket(iAddr, PortIn);

			//Prepare for writing

			java.io.OutputStream rawOut = echoSocket.getOutputStream();
			java.io.InputStream rawIn = echoSocket.getInputStream();

			// The data stream writes into a buffer, so nothing reaches the socket until the flush
			// after the whole request is assembled.
			java.io.BufferedOutputStream  buffOut = new java.io.BufferedOutputStream(rawOut);
			java.io.DataOutputStream dOut = new java.io.DataOutputStream(buffOut);
			java.io.BufferedInputStream  buffIn = new java.io.BufferedInputStream(rawIn);
			input = new java.io.DataInputStream(buffIn);

			//process the command and setup the connection and connect to the target

			int Host1 = 0;
			int Host2 = 0;
			int Host3 = 0;
			int Host4 = 0;
			int PCode1 = 254;
			int PCode2 = 254;
			int PCode3 = 3;
			int PCode4 = 17;
			short CommandCode = 78;	//Log
			if(clientServerToDo.compareTo("Server")==0) CommandCode = 77;	//Log
			String UserID = "12345678";
			String Password = "12345678";
			String Reserved = "1234567890123456";
			// The total request size in bytes: 8 header bytes plus 66 body bytes makes 74, and
			// Server mode adds two 8-byte name fields for 90.
			short DataLength = 74;	 //LOG
			if(clientServerToDo.compareTo("Server")==0) DataLength = 90;

			// Header: four zero bytes, the port, and the total length, followed by four fixed code
			// bytes, the command code, an 8-byte user id and password, and two zero bytes.
			dOut.write(Host1);
			dOut.write(Host2);
			dOut.write(Host3);
			dOut.write(Host4);

			dOut.writeShort(PortIn);
			dOut.writeShort(DataLength);

			dOut.write(PCode1);
			dOut.write(PCode2);
			dOut.write(PCode3);
			dOut.write(PCode4);

			dOut.writeShort(CommandCode);

			dOut.writeBytes(UserID);
			dOut.writeBytes(Password);

			dOut.write(0);
			dOut.write(0);

			// Each year and day-of-year is a 16-bit value; hours come next, then the 16 reserved
			// bytes, then minutes, seconds, the four address bytes and the foreign port.
			dOut.writeShort(startYear);
			dOut.writeShort(startJulDay);
			dOut.writeShort(endYear);
			dOut.writeShort(endJulDay);

			dOut.writeShort(startHour);
			dOut.writeShort(endHour);
			dOut.writeBytes(Reserved);
			dOut.writeShort(startMinutes);
			dOut.writeShort(endMinutes);
			dOut.writeShort(startSeconds);
			dOut.writeShort(endSeconds);
			dOut.write(A1);
			dOut.write(A2);
			dOut.write(A3);
			dOut.write(A4);
			dOut.writeShort(foreignPortIn);

			// In Server mode the LU name and application are sent as exactly 8 EBCDIC bytes each,
			// cut or padded with spaces; "ABC" becomes A, B, C and five spaces.
			if(clientServerToDo.compareTo("Server")==0) {
				int CmdOut;
				int t = 0;
				int len = LuName.length();
				for (; t < 8 ; t++) {
					if(t < len) {
						CmdOut = Decode.createEBCDIC(LuName.substring(t, t+1));
					}
					else {
						CmdOut = Decode.createEBCDIC(" ");
					}
					dOut.write(CmdOut);
				}
				t = 0;
				len = applicationToDo.length();
				for (; t < 8 ; t++) {
					if(t < len) {
						CmdOut = Decode.createEBCDIC(applicationToDo.substring(t, t+1));
					}
					else {
						CmdOut = Decode.createEBCDIC(" ");
					}
					dOut.write(CmdOut);
				}
			}

			dOut.flush();

			//get the response

			numBytes = input.available();
			int cntSleep = 0;

			while (numBytes == 0) {
				try {
					Thread.currentThread().sleep(20);
				} catch (InterruptedException insomnia) {
					System.err.println("got interrupted while sleeping");
					System.err.flush();
				}
				numBytes = input.available();
				cntSleep = ++cntSleep;
				if(cntSleep > 500) {
				// Didn't get data return - query too big - return
					Errors[0] = "Error retrieving data";
					Errors[1] = "An error has occurred retrieving data  for this command.  There may be too many entries to download.   Please refine the search criteria.  If you continue to get this error, please report this to the appropriate support personnel for this product.";
					gotError = true;
					numBytes = 1;  // Force exit loop
				}
			}

			}
			catch (UnknownHostException e) {
				CErrors.unknownHostError(Errors, hostToDo, PortIn);
				gotError = true;
			}
			catch (IOException e) {
				CErrors.IOError(Errors, hostToDo, PortIn);
				gotError = true;
			}
		}

		if(gotError == false) {
			// Host Response Data

			try {
			// The reply starts with a return code and a second short; only when the code is zero
			// do a short, an int and the entry count follow. A nonzero code leaves NoEntries at
			// zero and produces the no-data message.
			int NoEntries = 0;
			short RC = input.readShort();
			int Other = input.readShort();
			if(RC == 0) {
				Other = input.readShort();
				Other = input.readInt();
				NoEntries = input.readShort();
			}

			if(NoEntries == 0) {
				Errors[0] = "No data found";
				Errors[1] = "No data was found for the selection criteria  specified.  You may want to change the selections and resubmit the command.  Please check that all parameters are valid if any filters have been entered.";
				gotError = true;
			}

			if(NoEntries > 0) {

				int Hour = 0;
				int Minute = 0;
				int Second = 0;
				int TT = 0;
				int RecType = 0;

				k = 0;

				while (NoEntries > 0) {
					page.append("<tr><td>");
					numBytes = input.available();

					int CmdByte1 = 0;

					// Each record holds a 2-byte day of year, four time bytes, four address bytes,
					// a 2-byte port, a type byte and two 8-byte EBCDIC names: 29 bytes in total,
					// or 45 in Server mode with four more ints.
					int Day = input.readShort();
					// When no start date was given, today's date is used as the reference once;
					// later records skip this block because startDay is then nonzero. Calendar
					// months count from zero, hence the increment.
					if(startDay == 0) {   //if not yet set, set to current date
						GregorianCalendar today = new GregorianCalendar();
						startDay = today.get(Calendar.DATE);
						startMonth = today.get(Calendar.MONTH);
						startMonth = ++startMonth;
						startYear = today.get(Calendar.YEAR);
						startJulDay = CFunctions.getJulian(startDay, startMonth, startYear);
					}
					// The reference day is the end date if given, else the start date or today; a
					// record day beyond it belongs to the year before. For example, a reference
					// day of 10 and a record day of 360 give the previous year.
					int YearOut = endYear > 0 ? endYear : startYear;
					if(Day > (endYear > 0 ? endJulDay : startJulDay)) YearOut--;  //if date exceeds ending date (or today), back up to last year
					String Dates[] = null;
					Dates = new String[3];
					CFunctions.getReverseJulian(Day, YearOut, Dates);
					String DayOut = Dates[0];
					String MonthOut = Dates[1];
					Hour = input.readUnsignedByte();
					Minute = input.readUnsignedByte();
					Second = input.readUnsignedByte();
					TT = input.readUnsignedByte();
					String MinFill = "";
					if(Minute < 10) MinFill = "0";
					String SecFill = "";
					if(Second < 10) SecFill = "0";
					String TTFill = "";
					if(TT < 10) TTFill = "0";
					int AIn1 = input.readUnsignedByte();
					int AIn2 = input.readUnsignedByte();
					int AIn3 = input.readUnsignedByte();
					int AIn4 = input.readUnsignedByte();
					int FPort = input.readUnsignedShort();
					RecType = input.readUnsignedByte();
					// The type byte is decoded from EBCDIC; "N" and "F" are shown as Logon and
					// Logoff, and any other value is shown as the decoded character.
					String RType = Decode.BackEBCDIC(RecType);
					if(RType.compareTo("N")==0) RType = "Logon";
					else if(RType.compareTo("F")==0) RType = "Logoff";

					String LUNameIn = " ";
					String NJENameIn = " ";
					String FieldIn = " ";
					int s = 0;
					for (; s < 8 ; s++){
						CmdByte1 = input.readUnsignedByte();
						FieldIn = FieldIn + Decode.BackEBCDIC(CmdByte1);
					}
					// The same 8 bytes are an LU name in Server mode and an NJE name otherwise;
					// the second field is likewise an application or an STC name.
					if(clientServerToDo.compareTo("Server")==0) LUNameIn = FieldIn;
					else	NJENameIn = FieldIn;

					FieldIn = "";
					String ApplicationIn = " ";
					String STCIn = " ";
					for (s = 0; s < 8 ; s++){
						CmdByte1 = input.readUnsignedByte();
						FieldIn = FieldIn + Decode.BackEBCDIC(CmdByte1);
					}
					if(clientServerToDo.compareTo("Server")==0) ApplicationIn = FieldIn;
					else	STCIn = FieldIn;

				String ByteInPrt = "";
				String ByteOutPrt = "";
				int SessionOut = 0;
				String SessionStr = "";
				// Groups digits by thousands, so 1234567 prints as "1,234,567".
				DecimalFormat formatter = new DecimalFormat("###,###,###,##0");

				if(clientServerToDo.compareTo("Server")==0) {
					// Server records end with four ints: bytes in, bytes out and session seconds
					// follow the first, and the seconds are turned into display text by
					// convertSeconds.
					int ByteIn = input.readInt();	//skip unused field
					ByteIn = input.readInt();
					ByteInPrt = formatter.format(ByteIn);
					int ByteOut = input.readInt();
					ByteOutPrt = formatter.format(ByteOut);
					SessionOut = input.readInt();
					SessionStr = CFunctions.convertSeconds(SessionOut);
				}
					//print the results out

					NoEntries = NoEntries - 1;
					k = ++k;
                    // Caps the output at 6000 rows; setting NoEntries to -1 ends the loop after
                    // this row is appended.
                    if(k == 6000) {
                        NoEntries = -1;
                        System.err.println("Telnet k > 6000");
                    }

					// The count column numbers rows from 1; k also tells the output code below
					// whether to write the table header.
					page.append("<font size=2>" + k + "</td>");
					page.append("<td align=right><font size=2>" + MonthOut + "/" + DayOut + "/" + YearOut);
					page.append("</td><td align=right><font size=2>" + Hour + ":" + MinFill + Minute + ":" + SecFill + Second + "." + TTFill + TT + "</td>");
					page.append("<td align=left><font size=2>" + RType + " </td>");
					page.append("<td align=right><font size=2>" + AIn1 + "." + AIn2 + "." + AIn3 + "." + AIn4 + "</td>");
					page.append("<td align=right><font size=2>" + FPort + "</td>");
					if(clientServerToDo.compareTo("Server")==0) {
						page.append("<td align=left><font size=2>" + LUNameIn + "</td>");
						page.append("<td align=left><font size=2>" + ApplicationIn + "</td>");
						page.append("<td align=right><font size=2>" + ByteInPrt + "</td>");
						page.append("<td align=right><font size=2>" + ByteOutPrt + "</td>");
						page.append("<td align=right><font size=2>" + SessionStr + "</td>");
					}
					else {
						page.append("<td align=left><font size=2>" + NJENameIn + "</td>");
						page.append("<td align=left><font size=2>" + STCIn + "</td>");
					}

					page.append("</tr>");
				}

				page.append("</table>");
			}//end nodata found test

			// Closes the socket on the success path; when any stage failed, the block below closes
			// it.
			input.close();
			echoSocket.close();

			////////////////////////////////////////////////

			} catch (IOException io) {
				CErrors.IOError(Errors, hostToDo, PortIn);
				gotError = true;
			} catch (Exception e) {
				System.err.println("Unknown Error.");
				System.err.flush();
			}
		} //if no error end test
		// echoSocket stays null when the connection was never opened, so only a socket that was
		// actually created is closed here.
		if(gotError == true && echoSocket != null) {
			try {
				echoSocket.close();
			} catch (IOException e) {
				System.err.println("Error closing socket");
			}
		}

		if(gotError == true) {
			page = CErrors.formatErrors(Errors[0], Errors[1] );
		}

		///////////////////////////

		out.println("<HTML><HEAD><TITLE>");
		out.println(title);
		out.println("</TITLE></HEAD><BODY>");

		// Build the menu

		StringBuffer menu = new StringBuffer(500);

		// The menu is built from the host, port, company and access values together with this
		// command's form and names, and it is printed before any results or errors.
		Menu.setupSession(hostToDo, hostName, portToDo, "TelnetFields.htm", "TelnetSmf", "TelnetSMFLog", title, Access, company, res, menu);

		out.println(menu);

		menu.setLength(0);
		menu = null;

		// The header row opens the table only when at least one record was read; the closing table
		// tag was already appended to page after the rows.
		if(k > 0) {
			out.println("<table border=2>");
			out.println("<th><font size=2>Count</th>");
			out.println("<th><font size=2>Date (mm/dd/yyyy)</th><th><font size=2>Time</th>");
			out.println("<th><font size=2>Rec Type</th>");
			out.println("<th><font size=2>Address</th><th><font size=2>Foreign Port</th>");

			if(clientServerToDo.compareTo("Server")==0) {
				out.println("<th><font size=2>LU Name</th><th><font size=2>Application</th><th><font size=2>Bytes In</th>");
				out.println("<th><font size=2>Bytes Out</th><th><font size=2>Session Time (hh:mm:ss.tt)</th>");
			}
			else {
				out.println("<th><font size=2>NJE Name</th><th><font size=2>STC Name</th>");
			}
		}

		out.println(page);

		out.println("</BODY></HTML>");
		out.close();
	}

	/**
	 * GET requests take exactly the same path as POST, reading the same parameters.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		doPost(req, res);
	}
}
