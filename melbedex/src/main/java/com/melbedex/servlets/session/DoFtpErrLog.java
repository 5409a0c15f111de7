/*
 * Serves an HTML report of FTP SMF log entries fetched over a raw TCP socket from a host agent.
 * doPost reads and validates the request parameters into locals and checks the user through
 * CFunctions.gotUserIdNew. It then writes a fixed-layout binary request, with text filters
 * converted by Decode.createEBCDIC, polls for a reply and parses fixed-size entries into table
 * rows. For the "Both" selection the connect-send-read cycle runs twice, Server then Client, each
 * producing its own table. Any failure sets gotError with a two-part message in Errors, which
 * replaces the tables after the menu from Menu.setupSession is written.
 */
package com.melbedex.servlets.session;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.FtpFunctions;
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
import java.util.Enumeration;
import java.util.GregorianCalendar;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * SingleThreadModel makes the container hand an instance one request at a time; all working state
 * lives in locals of doPost, so nothing is carried from one request to the next.
 */
public class DoFtpErrLog extends HttpServlet implements SingleThreadModel
{
	/**
	* This method is responsible for retrieving the parameters  passed on the
	* POST request.  It first establishes a communication session with the host
	* and retrieves the FTP SMF records.
	*/
	public void doPost(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException
	{
		String			title = "FTP Error Log";
		String			company = null;
		String			hostToDo = null, portToDo = null;
		String			hostName = null;
		// Access defaults to "0" when the parameter is absent and is only passed on to
		// Menu.setupSession.
		String			Access = "0";
		// Text filters start as blanks; the send loops pad every filter to its fixed field width
		// anyway, so these defaults only matter when a parameter is absent.
		String			startDateToDo = "", subcmdToDo = "    ", retCodeToDo = "    ";
		String			userIDToDo = " ", dataSetToDo = "         ", startTimeToDo = "";
		String			clientServerToDo = null, clientServerToDo1 = null;
		String			endDateToDo = "", endTimeToDo = "";
		// Zero in the date fields means "not given"; a startDay still 0 when entries are read
		// triggers the fallback to today's date.
		int			startDay = 0, startMonth = 0, startYear = 0, startJulDay = 0;
		int			startHour = 0, startMinutes = 0, startSeconds = 0;
		int			endDay = 0, endMonth = 0, endYear = 0, endJulDay = 0;
		int			endHour = 0, endMinutes = 0, endSeconds = 0;
		// Four address octets, each sent as a single byte; they stay 0 when no Address is
		// supplied.
		int			addr1 = 0, addr2 = 0, addr3 = 0, addr4 = 0;
		int			entryCount = 0, rowNumber = 1;
		// PortIn is the agent port, 5050 unless HostPort is sent; foreignPortIn is a filter value
		// and stays 0 if absent.
		short			foreignPortIn = 0, PortIn = 5050;
		// GotData records whether the current pass produced a visible row; firstTime drives the
		// Server-then-Client order for "Both".
		boolean			GotData = false, gotError = false, gotADate = false, firstTime = true;
		// Errors[0] holds the heading and Errors[1] the text of the message shown; each new error
		// overwrites the last, so only the latest problem found is displayed.
		String[]		Errors = new String[2];
		// Find all the values passed via the POST request.
		Enumeration values = req.getParameterNames();
		// Only the first value of each parameter is used, and names not tested below are ignored;
		// each name can match at most one branch.
		while (values.hasMoreElements())
		{
			String name = (String)values.nextElement();
			if (name.compareTo("HostName") == 0)
			{
				hostName = req.getParameterValues(name)[0];
			}
			else if (name.compareTo("Company") == 0)
			{
				company = req.getParameterValues(name)[0];
			}
			else if (name.compareTo("Access") == 0)
			{
				Access = req.getParameterValues(name)[0];
			}
			else if (name.compareTo("Host") == 0)
			{
				hostToDo = req.getParameterValues(name)[0];
			}
			else if (name.compareTo("HostPort") == 0)
			{
				portToDo = req.getParameterValues(name)[0];

				try
				{
					// Short.parseShort rejects anything outside -32768..32767, so a port such as
					// 40000 is reported as invalid here.
					PortIn = Short.parseShort(portToDo);
				}
				catch (NumberFormatException nfe)
				{ 
					CErrors.invalidPortNumber(Errors);
					gotError = true;
				}
			}

			if (name.compareTo("StartDate") == 0)
			{
				startDateToDo = req.getParameterValues(name)[0];

				if (startDateToDo.length() > 0)
				{
					// A zero day, month or year from the CFunctions parsers marks a bad date; the
					// Julian day is computed before the check but is only sent if no error
					// follows.
					startDay = CFunctions.getDay(startDateToDo);
					startMonth = CFunctions.getMonth(startDateToDo);
					startYear = CFunctions.getYear(startDateToDo);
					startJulDay = CFunctions.getJulian(startDay, startMonth, startYear);
					gotADate = true;

					if (startDay == 0 || startMonth == 0 || startYear == 0)
					{
						Errors[0] = "Invalid start date entry";
						Errors[1] = "The start date parameter has not "
								+ " been properly entered.  The date must be valid and in the format "
								+ "'mm/dd/yyyy'.  The slashes must be entered.";
						gotError = true;
					}
				}
			}

			if (name.compareTo("StartTime") == 0)
			{
				startTimeToDo = req.getParameterValues(name)[0];

				if (startTimeToDo.length() > 0)
				{
					// The time parsers signal a bad part with 99 rather than 0, since 0 is a valid
					// hour, minute or second.
					startHour = CFunctions.getMyHour(startTimeToDo);
					startMinutes = CFunctions.getMinutes(startTimeToDo);
					startSeconds = CFunctions.getSeconds(startTimeToDo);
					// Any non-empty date or time field sets gotADate, which turns on the
					// cross-field checks after the loop.
					gotADate = true;

					if (startHour == 99 || startMinutes == 99 || startSeconds == 99)
					{
						Errors[0] = "Invalid start time entry";
						Errors[1] = "The start time parameter has not "
								+ " been properly entered.  The time must be valid and in the format "
								+ "'hh:mm:ss'.  The colons must be entered.";
						gotError = true;
					}
				}
			}

			if (name.compareTo("EndDate") == 0)
			{
				endDateToDo = req.getParameterValues(name)[0];

				if (endDateToDo.length() > 0)
				{
					endDay = CFunctions.getDay(endDateToDo);
					endMonth = CFunctions.getMonth(endDateToDo);
					endYear = CFunctions.getYear(endDateToDo);
					endJulDay = CFunctions.getJulian(endDay, endMonth, endYear);
					gotADate = true;

					if (endDay == 0 || endMonth == 0 || endYear == 0)
					{
						Errors[0] = "Invalid end date entry";
						Errors[1] = "The end date parameter has not "
								+ " been properly entered.  The date must be valid and in the format "
								+ "'mm/dd/yyyy'.  The slashes must be entered.";
						gotError = true;
					}
				}
			}

			if (name.compareTo("EndTime") == 0)
			{
				endTimeToDo = req.getParameterValues(name)[0];

				if (endTimeToDo.length() > 0)
				{
					endHour = CFunctions.getMyHour(endTimeToDo);
					endMinutes = CFunctions.getMinutes(endTimeToDo);
					endSeconds = CFunctions.getSeconds(endTimeToDo);
					gotADate = true;

					if (endHour == 99 || endMinutes == 99 || endSeconds == 99)
					{
						Errors[0] = "Invalid end time entry";
						Errors[1] = "The end time parameter has not "
								+ " been properly entered.  The time must be valid and in the format "
								+ "'hh:mm:ss'.  The colons must be entered.";
						gotError = true;
					}
				}
			}

			if (name.compareTo("Address") == 0)
			{
				String addressToDo = req.getParameterValues(name)[0];

				// An empty Address leaves all four octets at 0.
				if (addressToDo.length() > 0)
				{
					addr1 = CFunctions.parseAddressField1(addressToDo);
					addr2 = CFunctions.parseAddressField2(addressToDo);
					addr3 = CFunctions.parseAddressField3(addressToDo);
					addr4 = CFunctions.parseAddressField4(addressToDo);
				}
			}

			if (name.compareTo("Subcommand") == 0)
			{
				subcmdToDo = req.getParameterValues(name)[0];
				if (subcmdToDo.length() == 0)
				{
					// An empty subcommand becomes four blanks, the width of its request field; the
					// upper-casing lets filters match whatever case was typed.
					subcmdToDo = "    ";
				}
				subcmdToDo = subcmdToDo.toUpperCase();
			}
			if (name.compareTo("ReturnCode") == 0)
			{
				retCodeToDo = req.getParameterValues(name)[0];
				if (retCodeToDo.length() == 0)
				{
					// An empty return code becomes three blanks, the width of its request field.
					retCodeToDo = "   ";
				}
				retCodeToDo = retCodeToDo.toUpperCase();
			}
			if (name.compareTo("UserID") == 0)
			{
				userIDToDo = req.getParameterValues(name)[0];
				if (userIDToDo.length() == 0)
				{
					// An empty user ID becomes eight blanks, the width of its request field.
					userIDToDo = "        ";
				}
				userIDToDo = userIDToDo.toUpperCase();
			}

			if (name.compareTo("DataSetName") == 0)
			{
				dataSetToDo = req.getParameterValues(name)[0];
				if (dataSetToDo.length() == 0)
				{
					// An empty data set name becomes 44 blanks, the width of its request field.
					dataSetToDo = "                                            ";
				}
				dataSetToDo = dataSetToDo.toUpperCase();
			}

			if (name.compareTo("ForeignPort") == 0)
			{
				String foreignPortToDo = req.getParameterValues(name)[0];

				if (foreignPortToDo.length() > 0)
				{
					try
					{
						// Parsed as an int and then narrowed: 40000 becomes -25536, but writeShort
						// later sends its low 16 bits, the same two bytes as 40000; text that is
						// not an int gives the foreign port error.
						foreignPortIn = (short) Integer.parseInt(foreignPortToDo);
					}
					catch (NumberFormatException nfe)
					{ 
						Errors[0] = "Invalid foreign port";
						Errors[1] = "The foreign port parameter has not "
								+ " been properly entered.  The port is a numeric value.  "
								+ "Please check the entry.";
						gotError = true;
					}
				}
			}

			if (name.compareTo("ClientServer") == 0)
			{
				clientServerToDo = req.getParameterValues(name)[0];
				// clientServerToDo1 is the side handled in the current pass, while
				// clientServerToDo keeps the selection and ends the do-while once it is no longer
				// "Both".
				clientServerToDo1 = clientServerToDo;
			}

			if (name.compareTo("TotBytes") == 0)
			{
				String totBytesToDo = req.getParameterValues(name)[0];

				if (totBytesToDo.length() > 0)
				{
					try
					{
						long totBytesToDoLong = Long.parseLong(totBytesToDo);
					}
					catch (NumberFormatException nfe)
					{ 
						// Invalid value is ignored.
					}
				}
			}

		}

		// Check date/time ranges.
		if (gotADate && !gotError)
		{
			// All four date and time fields must be given together; a start date with no end time,
			// for example, fails here before any range is compared.
			if (startDateToDo.length() == 0 || startTimeToDo.length() == 0
					|| endDateToDo.length() == 0 || endTimeToDo.length() == 0)
                        {
                                Errors[0] = "Invalid date / time entry";
                                Errors[1] = "The date / time parameters have not "
                                        + " been properly entered.  If any date or time parameter is "
                                        + "entered, then all must be entered.";
                                gotError = true;
                        }
                        else
                        {
                                // Compares end to start field by field, year first and seconds
                                // last, moving to the next field only on a tie; start 10:00:00 and
                                // end 09:59:59 on the same day tie on the date and fail on hour 9
                                // < 10.
                                if (endYear < startYear)
                                {
                                        Errors[0] = "Invalid end date entry";
                                        Errors[1] = "The ending year entered is smaller than the starting "
                                                + "year.";
                                        gotError = true;
                                }
                                else if (endYear == startYear)
                                {
                                        if (endMonth < startMonth)
                                        {
                                                Errors[0] = "Invalid end date entry";
                                                Errors[1] = "The ending month entered is smaller than the starting "
                                                        + "month.";
                                                gotError = true;
                                        }
                                        else if (endMonth == startMonth)
                                        {
                                                if (endDay < startDay)
                                                {
                                                        Errors[0] = "Invalid end date entry";
                                                        Errors[1] = "The ending day entered is smaller than the starting "
                                                                + "day.";
                                                        gotError = true;
                                                }
                                                else if (endDay == startDay)
                                                {
						if (endHour < startHour)
						{
                                                        Errors[0] = "Invalid end time entry";
                                                        Errors[1] = "The ending hour entered is smaller than the starting "
                                                                + "hour.";
                                                        gotError = true;
                                                }
						else if (endHour == startHour)
						{
						if (endMinutes < startMinutes)
						{
                                                        Errors[0] = "Invalid end time entry";
                                                        Errors[1] = "The ending minute entered is smaller than the starting "
                                                                + "minute.";
                                                        gotError = true;
                                                }
						else if (endMinutes == startMinutes)
						{
						if (endSeconds < startSeconds)
						{
                                                        Errors[0] = "Invalid end time entry";
                                                        Errors[1] = "The ending second entered is smaller than the starting "
                                                                + "second.";
                                                        gotError = true;
                                                }
						}
						}
						}
                                        }
                                }
                        }
                }
		// Retrieve the FTP SMF logs and display
		res.setContentType("text/html");
		// Nothing is printed until the end; meanwhile the report builds up in page, which holds
		// finished tables, and prePage, which holds the rows of the pass being read.
		PrintWriter out = res.getWriter();
		StringBuffer		page = new StringBuffer(1000);
		StringBuffer		prePage = new StringBuffer(250);
		Socket			echoSocket = null;
		InetAddress		iAddr = null;
		InputStream		datain = null;
		// The session is created if missing because gotUserIdNew takes it.
		HttpSession		session = req.getSession(true);
		// Check user's ID here.
		if (!gotError)
		{
			// Runs only if the input passed; it may itself set gotError and fill Errors, which
			// then skips the data request.
			gotError = CFunctions.gotUserIdNew(hostToDo, PortIn, session, Errors,
					req);
		}
		// Establish the TCP/IP connection and request the FTP SMF records.
		if (!gotError)
		{
			try
			{
				// Build up the buffer of data to be sent to server.
				int			PCode1 = 254, PCode2 = 254, PCode3 = 3, PCode4 = 17;
				// Start as Server values and switch to 76 and 145 for Client. 137 equals the bytes
				// written for a Server request, eight-byte header included; the Client request
				// adds an eight-byte remote user ID, giving 145.
				short		CommandCode = 75, i = 0, DataLength = 137;
				// These fixed fields go out as ASCII bytes via writeBytes; the user ID filter
				// follows later, converted to EBCDIC.
				String			UserID = "12345678", Password = "12345678";
				String			Reserved = "1234567890123456";
				// The host is resolved once, before any socket is opened, so an unknown host goes
				// straight to the UnknownHostException handler.
				iAddr = InetAddress.getByName(hostToDo);
				int TT;
				int NoEntries, NumBytes, cntSleep;
				// Do for client and server
				do
				{
					// With "Both", the first pass is Server; the second also sets clientServerToDo
					// to "Client", which ends the do-while after that pass.
					if (clientServerToDo.compareTo("Both") == 0)
					{
						if (firstTime)
						{
							clientServerToDo1 = "Server";
							firstTime = false;
						}
						else
						{
							clientServerToDo1 = "Client";
							clientServerToDo = clientServerToDo1;
						}
					}
					if (clientServerToDo1.compareTo("Client") == 0)
					{
						// These values only ever change from the Server ones to the Client ones,
						// which fits the Server-first order.
						CommandCode = 76;
						DataLength = 145;
					}
					// A new connection is opened for each pass and closed once that pass's entries
					// are read.
					echoSocket = new Socket(iAddr, PortIn);
					// Output Buffer
					OutputStream rawOut = echoSocket.getOutputStream(); 
					BufferedOutputStream buffOut = new BufferedOutputStream(rawOut); 
					DataOutputStream dOut = new DataOutputStream(buffOut);
					// Input Buffer
					InputStream rawIn = echoSocket.getInputStream(); 
					BufferedInputStream buffIn = new BufferedInputStream(rawIn); 
					DataInputStream input = new DataInputStream(buffIn);
					int ebcdicCode;
					// Header: four zero bytes, the agent port, the total length, then the four
					// PCode bytes and the command code, all big-endian as DataOutputStream writes
					// them.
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
					// Reserved
					dOut.write(0);
					dOut.write(0);
					// Range filter: years and Julian days, hours, 16 reserved bytes, then minutes
					// and seconds; every value is zero when no dates were given.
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
					dOut.write(addr1);
					dOut.write(addr2);
					dOut.write(addr3);
					dOut.write(addr4);
					dOut.writeShort(foreignPortIn);
					// Populate UserID field
					int len = userIDToDo.length();
					for (i = 0; i < 8; i++)
					{
						if (i < len)
						{
							ebcdicCode = Decode.createEBCDIC(userIDToDo.substring(i, i+1));
						}
						else
						{
							ebcdicCode = Decode.createEBCDIC(" ");
						}
						dOut.write(ebcdicCode);
					}
					// Client requests carry the user ID a second time in the remote user ID slot,
					// which accounts for their extra eight bytes.
					if (clientServerToDo1.compareTo("Client") == 0)
					{
						for (i = 0; i < 8; i++)
						{
							if (i < len)
							{
								ebcdicCode = Decode.createEBCDIC(userIDToDo.substring(i, i+1));
							}
							else
							{
								ebcdicCode = Decode.createEBCDIC(" ");
							}
							dOut.write(ebcdicCode);
						}
					}


					len = subcmdToDo.length();
					for (i = 0; i < 4; i++)
					{
						if (i < len)
						{
							ebcdicCode = Decode.createEBCDIC(subcmdToDo.substring(i, i+1));
						}
						else
						{
							ebcdicCode = Decode.createEBCDIC(" ");
						}
						dOut.write(ebcdicCode);
					}

					// Reserved x 4
					dOut.write(0);
					dOut.write(0);
					dOut.write(0);
					dOut.write(0);

					// Data Set Name
					len = dataSetToDo.length();
					// The data set name fills a 44-byte field, the widest in the request.
					for (i = 0; i < 44; i++)
					{
						if (i < len)
						{
							ebcdicCode = Decode.createEBCDIC(dataSetToDo.substring(i, i+1));
						}
						else
						{
							ebcdicCode = Decode.createEBCDIC(" ");
						}

						dOut.write(ebcdicCode);
					}

					// Return Code
					len = retCodeToDo.length();
					for (i = 0; i < 3; i++)
					{
						if (i < len)
						{
							ebcdicCode = Decode.createEBCDIC(retCodeToDo.substring(i, i+1));
						}
						else
						{
							ebcdicCode = Decode.createEBCDIC(" ");
						}

						dOut.write(ebcdicCode);
					}

					// flush pushes the buffered request onto the socket; without it nothing
					// reaches the agent and the wait below would time out.
					dOut.flush();
					// Wait up until 10 seconds.
					NumBytes = input.available();
					cntSleep = 0;
					// Polls every 20 ms for up to 20 * 25 = 500 tries, about 10 seconds; on
					// timeout the error is set and NumBytes is forced to 1 only to leave the loop.
					while (NumBytes == 0)
					{
						try
						{
							Thread.sleep(20);
						}
						catch (java.lang.InterruptedException ie)
						{ 
							// Thread sleeping interrupted
						}
						NumBytes = input.available();
						if (++cntSleep > (20 * 25))
						{
							Errors[0] = "Error retrieving data";
							Errors[1] = "An error has occurred retrieving data " 
									+ " for this command.  There may be too many entries to download.  "
									+ " Please refine the search criteria.  If you continue to get this "
									+ "error, please report this to the appropriate support personnel for "
									+ "this product.";
							gotError = true;
							NumBytes = 1;
						}
					}
					// Re-read so that a timeout with still no data gives NoEntries = 0 and skips
					// parsing.
					NumBytes = input.available();

					// Read in the command prefix
					if (NumBytes == 0)
					{
						NoEntries = 0;
					}
					else
					{

						// A 12-byte reply prefix: three shorts and an int, which are read but not
						// shown, then the entry count.
						short Major = input.readShort();
						short Minor = input.readShort();
						short Modify = input.readShort();
						int TimeStamp = input.readInt();
						NoEntries = input.readShort();
					}	


					if (NoEntries > 0)
					{
						entryCount = 0;

						// Each entry is read in full, including undisplayed fields, so the stream
						// stays aligned with the next one: 78 common bytes plus 16 for Server or 8
						// for Client.
						while (NoEntries > 0)
						{
							NumBytes = input.available();

							int Day = input.readShort();
							// With no dates entered, today's date becomes the reference for year
							// assignment; GregorianCalendar months start at 0, hence the
							// increment.
							if (startDay == 0)
							{
								GregorianCalendar today = new GregorianCalendar();
								startDay = today.get(today.DAY_OF_MONTH);
								startMonth = today.get(today.MONTH);
								startMonth++;
								startYear = today.get(today.YEAR);
								startJulDay = CFunctions.getJulian(startDay, startMonth, startYear);
							}
							// Entries carry only a Julian day, so the year is inferred as the end
							// year, or the start year if none; a day past the reference day
							// belongs to the year before, so with endJulDay 5 an entry with Day
							// 360 gets YearOut - 1.
							int YearOut = endYear > 0 ? endYear : startYear;
							if (Day > (endYear > 0 ? endJulDay : startJulDay))
							{
								YearOut--;
							}
							String[] Dates = new String[3];
							// Dates receives the day and month strings in slots 0 and 1; slot 2 is
							// not read here.
							CFunctions.getReverseJulian(Day, YearOut, Dates);
							String DayOut = Dates[0];
							String MonthOut = Dates[1];
							// Each time arrives as four unsigned bytes: hour, minute, second and
							// TT. The fill strings add a leading zero below 10, so 9, 5, 3, 7
							// prints as 9:05:03.07.
							int Hour = input.readUnsignedByte();
							int Minute = input.readUnsignedByte();
							int Second = input.readUnsignedByte();
							TT = input.readUnsignedByte();
							String MinFillOut = "";
							if (Minute < 10)
							{
								MinFillOut = "0";
							}
							String SecFillOut = "";
							if (Second < 10)
							{
								SecFillOut = "0";
							}
							String TTFillOut = "";
							if (TT < 10)
							{
								TTFillOut = "0";
							}
							int EndHour = input.readUnsignedByte();
							int EndMinute = input.readUnsignedByte();
							int EndSecond = input.readUnsignedByte();
							int EndTT = input.readUnsignedByte();
							String EndMinFillOut = "";
							if (EndMinute < 10)
							{
								EndMinFillOut = "0";
							}
							String EndSecFillOut = "";
							if (EndSecond < 10)
							{
								EndSecFillOut = "0";
							}
							String EndTTFillOut = "";
							if (EndTT < 10)
							{
								EndTTFillOut = "0";
							}
							int AIn1 = input.readUnsignedByte();
							int AIn2 = input.readUnsignedByte();
							int AIn3 = input.readUnsignedByte();
							int AIn4 = input.readUnsignedByte();
							int FIn1 = input.readUnsignedByte();
							int FIn2 = input.readUnsignedByte();
							// The foreign port is two bytes, high byte first: 19 and 136 give 19 *
							// 256 + 136 = 5000.
							int FPort = FIn1 * 256 + FIn2;
							String userIDIn = "";
							for (i=0; i<8; i++)
							{
								ebcdicCode = input.readUnsignedByte();
								userIDIn = userIDIn + Decode.BackEBCDIC(ebcdicCode);
							}
							String rmtUserIDIn = "";
							// Only Client entries carry the remote user ID, so it is read only
							// then to keep the later fields in line.
							if (clientServerToDo1.compareTo("Client") == 0)
							{
								for (i=0; i<8; i++)
								{
									ebcdicCode = input.readUnsignedByte();
									rmtUserIDIn = rmtUserIDIn + Decode.BackEBCDIC(ebcdicCode);
								}
							}
							ebcdicCode = input.readUnsignedByte();
							String RType = Decode.BackEBCDIC(ebcdicCode);
							String DataMode = " ";
							// An unrecognised mode code leaves the column blank, while an unknown
							// format code below is shown as its raw character.
							if (RType.compareTo("S") == 0)
							{
								DataMode = "Stream";
							}
							else if (RType.compareTo("B") == 0)
							{
								DataMode = "Block";
							}
							else if (RType.compareTo("C") == 0)
							{
								DataMode = "Compressed";
							}
							ebcdicCode = input.readUnsignedByte();
							RType = Decode.BackEBCDIC(ebcdicCode);
							String DataFormat = RType;
							if (RType.compareTo("A") == 0)
							{
								DataFormat = "ASCII";
							}
							else if (RType.compareTo("E") == 0)
							{
								DataFormat = "EBCDIC";
							}
							ebcdicCode = input.readUnsignedByte();
							RType = Decode.BackEBCDIC(ebcdicCode);
							// Any type code other than P or H is shown as Sequential.
							String DataSetType = " ";
							if (RType.compareTo("P") == 0)
							{
								DataSetType = "Partitioned";
							}
							else if (RType.compareTo("H") == 0)
							{
								DataSetType = "HFS";
							}
							else
							{
								DataSetType = "Sequential";
							}
							String LastReply = "";
							for (i=0; i<3; i++)
							{
								ebcdicCode = input.readUnsignedByte();
								LastReply = LastReply + Decode.BackEBCDIC(ebcdicCode);
							}
							String Description = FtpFunctions.decodeLastReply(LastReply);
							DecimalFormat countFormat1 = new DecimalFormat("###,###,###,##0");
							// DecimalFormat groups thousands, so 1234567 prints as 1,234,567;
							// BytesTot is read as a signed int.
							int BytesTot = input.readInt();
							String BytesTotPrt = countFormat1.format(BytesTot);
							// DsnIn starts with one blank and then gets all 44 characters,
							// trailing blanks included.
							String DsnIn = " ";
							for (i=0; i<44; i++)
							{
								ebcdicCode = input.readUnsignedByte();
								DsnIn = DsnIn + Decode.BackEBCDIC(ebcdicCode);
							}
							String MemberIn = "";
							String AbnormalEndIn = "";
							if (clientServerToDo1.compareTo("Server") == 0)
							{
								// Server entries end with two eight-byte fields; blanks are
								// dropped from each, and a field that is all blanks shows "-".
								boolean gotNonBlank = false;
								for (i=0; i<8; i++)
								{
									ebcdicCode = input.readUnsignedByte();
									String charValue = Decode.BackEBCDIC(ebcdicCode);
									if (charValue.compareTo(" ") != 0)
									{
										gotNonBlank = true;
										MemberIn = MemberIn + charValue;
									}
								}
								if (!gotNonBlank)
								{
									MemberIn = "-";
								}
								gotNonBlank = false;
								for (i=0; i<8; i++)
								{
									ebcdicCode = input.readUnsignedByte();
									String charValue = Decode.BackEBCDIC(ebcdicCode);
									if (charValue.compareTo(" ") != 0)
									{
										gotNonBlank = true;
										AbnormalEndIn = AbnormalEndIn + charValue;
									}
								}
								if (!gotNonBlank)
								{
									AbnormalEndIn = "-";
								}
							}
							NoEntries--;
							entryCount++;
							// After 6000 entries NoEntries becomes -1 and the loop ends even if
							// the agent sent more; the rest stay unread until the socket closes.
							if (entryCount == 6000)
							{
								NoEntries = -1;
								System.err.println("FTP SMF k > 6000");
							}
							// Entries whose last reply is 250 get no row and no number, so only
							// other reply codes are listed and numbering has no gaps.
							if (LastReply.compareTo("250") != 0)
							{
								GotData = true;

								prePage.append("<tr><td>");
								prePage.append("<font size=2>"+rowNumber+"</td><td align=right><font size=2>"+MonthOut+"/"+DayOut+"/"+YearOut);
								prePage.append("</td><td align=right><font size=2>"+Hour+":"+MinFillOut+Minute+":"+SecFillOut+Second+"."+TTFillOut+TT+"</td>");
								prePage.append("<td align=right><font size=2>"+EndHour+":"+EndMinFillOut+EndMinute+":"+EndSecFillOut+EndSecond+"."+EndTTFillOut+EndTT+"</td>");
								prePage.append("<td align=right><font size=2>"+AIn1+"."+AIn2+"."+AIn3+"."+AIn4+"</td>");
								prePage.append("<td align=right><font size=2>"+FPort+"</td>");
								prePage.append("<td align=left><font size=2>"+escapeHtml(userIDIn)+"</td>");
								if (clientServerToDo1.compareTo("Client") == 0)
								{
									prePage.append("<td align=left><font size=2>"+escapeHtml(rmtUserIDIn)+"</td>");
								}
								prePage.append("<td align=left><font size=2>"+DataMode+"</td>");
								prePage.append("<td align=left><font size=2>"+escapeHtml(DataFormat)+"</td>");
								prePage.append("<td align=left><font size=2>"+DataSetType+"</td>");
								prePage.append("<td align=right><font size=2>"+BytesTotPrt+"</td>");
								prePage.append("<td align=left><font size=2>"+escapeHtml(LastReply)+"</td>");
								prePage.append("<td align=left><font size=2>"+Description+"</td>");
								prePage.append("<td align=left><font size=2>"+escapeHtml(DsnIn)+"</td>");
								if (clientServerToDo1.compareTo("Server") == 0)
								{
									prePage.append("<td align=left><font size=2>"+escapeHtml(MemberIn)+"</td>");
									prePage.append("<td align=left><font size=2>"+escapeHtml(AbnormalEndIn)+"</td>");
								}
								prePage.append("</tr>");

								rowNumber++;
							}
						}
						// The table end tag is added only if rows were written; the opening tag
						// and header are placed in front of them below.
						if (GotData)
						{
							prePage.append("</table>");
						}
					}

					// Close input buffer
					input.close();
					// Close socket
					echoSocket.close();

					// The caption and header row go into page only once rows are known, and
					// prePage is appended after them; GotData and rowNumber are reset so a second
					// pass starts a fresh table numbered from 1.
					if (GotData)
					{
						page.append("<table border=2>");
						page.append("<caption><b>");
						if (clientServerToDo1.compareTo("Client") == 0)
						{
							page.append("FTP Client");
						}
						else
						{
							page.append("FTP Server");
						}
						page.append("</b></caption>");
						page.append("<th><font size=2>Count</th>");
						page.append("<th><font size=2>Date (mm/dd/yyyy)</th>");
						page.append("<th><font size=2>Start Time</th><th><font size=2>End Time</th>");
						page.append("<th><font size=2>Address</th><th><font size=2>Foreign Port</th>");
						page.append("<th><font size=2>User ID</th>");
						if (clientServerToDo1.compareTo("Client") == 0)
						{
							page.append("<th><font size=2>Remote User ID</th>");
						}
						page.append("<th><font size=2>Data Mode</th><th><font size=2>Data Format</th>");
						page.append("<th><font size=2>Data Set Type</th>");
						page.append("<th><font size=2>Total Bytes</th><th><font size=2>Return Code</th>");
						page.append("<th><font size=2>Description</th><th><font size=2>Data Set Name</th>");
						if (clientServerToDo1.compareTo("Server") == 0)
						{
							page.append("<th><font size=2>Member</th>");
							page.append("<th><font size=2>Abnormal End</th>");
						}
						GotData = false;
						rowNumber = 1;
					}
					page.append(prePage); 
					prePage = new StringBuffer(250);
					// With "Both", this runs only after the Server pass, since the Client pass
					// changes clientServerToDo; the <br> separates the two tables.
					if (clientServerToDo.compareTo("Both") == 0)
					{
						if (page.length() > 0)
						{
							page.append("<br>");
						}
					}
 				}
				while (clientServerToDo.compareTo("Both") == 0);
			}
			catch (UnknownHostException e)
			{
				CErrors.unknownHostError(Errors, hostToDo, PortIn);
				gotError = true;
			}
			catch (IOException e)
			{
				CErrors.IOError(Errors, hostToDo, PortIn);
				gotError = true;
			}
			finally
			{
				// Also runs after the normal close above; closing a socket that is already closed
				// has no effect.
				if (echoSocket != null)
				{
					try
					{
						echoSocket.close();
					}
					catch (IOException ce)
					{
						// Socket already closed
					}
				}
			}
		}

		out.println("<HTML><HEAD><TITLE>");
		out.println(title);
		out.println("</TITLE></HEAD><BODY>");
		StringBuffer menu = new StringBuffer(500);
		// The menu is written for every outcome, error or not, before the report body.
		Menu.setupSession(hostToDo, hostName, portToDo, "FTPSMFFields.htm",
				"FtpErrLog", "FTPErrorLog", title, Access, company, res, menu);
		out.println(menu);
		menu.setLength(0);
		menu = null;

		// A run with no error but no visible rows, such as one returning only 250 replies, is
		// reported as "No data found".
		if (!gotError && page.length() == 0)
		{
			Errors[0] = "No data found";
			Errors[1] = "No data was found for the selection criteria " 
				+ " specified.  You may want to change the selections and resubmit the command.";

			gotError = true;
		}
		if (gotError)
		{
			// On any error the built tables are dropped and only the formatted latest message is
			// shown.
			page = CErrors.formatErrors(Errors[0], Errors[1]);
		}

		out.println(page);
		out.println("</BODY></HTML>");
		out.close();
	}

	/**
	* This method will simply call the doPost method to handle this type of 
	* request returned as a GET method.
	*/
	public void doGet(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException
	{
		// GET requests take the same path, so the parameters may also come from the query string.
		doPost(req, res);
	}

	/**
	 * Replaces the five HTML-special characters with entities so values read from the agent
	 * display as text; null gives an empty string.
	 */
	private static String escapeHtml(String s)
	{
		if (s == null)
		{
			return "";
		}
		StringBuffer sb = new StringBuffer(s.length());
		for (int k = 0; k < s.length(); k++)
		{
			char c = s.charAt(k);
			switch (c)
			{
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
