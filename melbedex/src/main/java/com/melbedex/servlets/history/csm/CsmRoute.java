/*
 * Routes a CSM history request. doGet reads the form parameters and validates them in a fixed
 * order. If every check passes, it calls one of four report classes, which append HTML to a shared
 * page buffer. Each check runs only while gotError is still false, so the first failure fills the
 * two-element errors array and the later checks are skipped. The response always carries the
 * escaped title, the history menu built by Menu.setupHistory and the page, plus a truncation alert
 * when the report signals more data.
 */
package com.melbedex.servlets.history.csm;

import com.melbedex.history.csm.AlertsForAddrSpaces;
import com.melbedex.history.csm.AlertsForAllBufPools;
import com.melbedex.history.csm.DetailsForAllAddrSpaces;
import com.melbedex.history.csm.UsageForSpecificAddrSpace;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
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


/**
 * This servlet will route the user to the correct class for the CSM history.
 *
 */
public class CsmRoute extends HttpServlet implements SingleThreadModel
{
                /**
                 * POST is handled exactly like GET, so the form may submit either way.
                 */
                public void doPost (HttpServletRequest req, HttpServletResponse res) 
				 throws ServletException, IOException
                {
						doGet(req, res); 
		  }
                
                public void doGet(HttpServletRequest req, HttpServletResponse res) 
				 throws ServletException, IOException
                {
                                String title = "Communications Storage Manager (CSM) History";
                                // Used when no HostPort parameter arrives. Because it is a short,
                                // a port such as "50000" fails to parse and is reported as an
                                // invalid port number.
                                short portNum = 5050;
                                // Access level handed to the menu when the request carries no
                                // Access parameter.
                                String access = "0";
								String company = null;

								String hostName = null;
								String hostToDo = null;
								String portToDo = null;

								String reportName = null;
								String addressSpace = null;
								// Stays 0 unless the ReportType value is exactly "Graph", which
								// sets it to 1.
								int reportType = 0;

								String startDateStr = null, endDateStr = null;
								String startHourStr = null, endHourStr = null;

								boolean gotError = false;
								// The CErrors helpers write the two strings here, and
								// CErrors.formatErrors later turns them into the error page.
								String[] errors = new String[2];

								// Default help page, replaced below by each report's own help
								// file.
								String helpFile = "csmhistory.htm";

                                // Names are matched exactly and case-sensitively, and unknown
                                // names are ignored. For Host, HostPort, HostName, Company and
                                // Access only the first value of a repeated parameter is kept.
                                Enumeration values = req.getParameterNames();
								while (values.hasMoreElements())
								{
									String name = (String)values.nextElement();

									if (name.compareTo("Host") == 0)
									{
											hostToDo = req.getParameterValues(name)[0];
									}
									else if (name.compareTo("HostPort") == 0)
									{
											portToDo = req.getParameterValues(name)[0];
											try
											{
												// On failure portToDo keeps the raw text, which is
												// still passed to the menu, while portNum keeps its
												// default.
												portNum = Short.parseShort(portToDo);
											}
											catch (NumberFormatException ignoreError)
											{
												CErrors.invalidPortNumber(errors);
												gotError = true;
											}
									}
									else if (name.compareTo("HostName") == 0)
									{
											hostName = req.getParameterValues(name)[0];
									}
									else if (name.compareTo("Company") == 0)
									{
											company = req.getParameterValues(name)[0];
									}
									else if (name.compareTo("Access") == 0)
									{
											access = req.getParameterValues(name)[0];
									}
									else if (name.compareTo("ReportName") == 0)
									{
											// A blank or whitespace-only name becomes null, which
											// later means no report was chosen and no data is
											// gathered.
											reportName = req.getParameter(name);
											if ((reportName != null) &
												(reportName.trim().length() == 0))
												reportName = null;
									}
									else if (name.compareTo("AddressSpace") == 0)
									{
											addressSpace = req.getParameter(name);
											if ((addressSpace != null) &&
												(addressSpace.trim().length() > 0))
											{
												// Trimming and upper-casing turn " cics1 " into
												// "CICS1". Blank input becomes null, which the usage
												// report rejects below.
												addressSpace = addressSpace.trim();
												addressSpace = addressSpace.toUpperCase();
											}
											else
												addressSpace = null;
									}
									else if (name.compareTo("ReportType") == 0)
									{
											String reportTypeStr = req.getParameter(name);
											// Any value other than "Graph" leaves reportType at 0.
											if (reportTypeStr.compareTo("Graph") == 0)
											{
												reportType = 1;
											}
									}

									else if (name.compareTo("StartDate") == 0)
									{
											// Blank dates and hours become null and are left for
											// verifyTotalDateAndTime to handle.
											startDateStr = req.getParameter(name);
											if ((startDateStr != null) &
												(startDateStr.trim().length() == 0))
												startDateStr = null;
									}
									else if (name.compareTo("EndDate") == 0)
									{
											endDateStr = req.getParameter(name);
											if ((endDateStr != null) &
												(endDateStr.trim().length() == 0))
												endDateStr = null;
									}
									else if (name.compareTo("StartHour") == 0)
									{
											startHourStr = req.getParameter(name);
											if ((startHourStr != null) &
												(startHourStr.trim().length() == 0))
												startHourStr = null;
									}
									else if (name.compareTo("EndHour") == 0)
									{
											endHourStr = req.getParameter(name);
											if ((endHourStr != null) &
												(endHourStr.trim().length() == 0))
												endHourStr = null;
									}
								}

								// Creates a session if none exists. It is passed to the user-id
								// check and to every report class.
								HttpSession session = req.getSession(true);

								// verify that the customer has a valid user id
								if (gotError == false)
								{
									// Runs only when the port parsed, and its return value becomes
									// the error flag for the remaining checks.
									gotError = CFunctions.gotUserIdNew(hostToDo, portNum,
																	   session, errors, req);
								}

								// a graph is only offered for the usage report
								if ((gotError == false) &&
									((reportName == null) ||
									(reportName.compareTo("DetailsforAllAddressSpaces") == 0) ||
									(reportName.compareTo("AlertsforAllAddressSpaces") == 0) ||
									(reportName.compareTo("AlertsforSpecificAddressSpace") == 0) ||
									(reportName.compareTo("AlertsforAllBufferPools(Minimumfree)") == 0))
									&&
									(reportType == 1))
								{
									// Reached when a graph is requested with no report or with any
									// of the four non-usage names. A name outside this list is not
									// rejected here.
									CErrors.invalidOption(errors, "graph","report");
									gotError = true;
								}

								// verify data
								if ((gotError == false) &&
									(reportName != null) &&
									(reportName.compareTo("UsageforSpecificAddressSpace") == 0)
									&&
									(addressSpace == null))
								{
									// The usage report cannot run without an address space, and a
									// blank entry was already turned into null above.
									CErrors.invalidVariableFormat(errors, "address space name");
									gotError = true;
								}

								// verify data
								if ((gotError == false) &&
									(startHourStr != null))
								{
									int startHour = 0;

									try
									{
										// Accepts 0 through 23. "24" produces the range error,
										// while "9a" throws and produces the format error.
										startHour = Integer.parseInt(startHourStr);
										if ((startHour < 0) || (startHour > 23))
										{
											CErrors.invalidVariableEntered(errors, "starting hour", "0","23");
											gotError = true;
										}
									}
									catch (NumberFormatException nfe) // error in number
									{
										CErrors.invalidVariableFormat(errors, "starting hour");
										gotError = true;
									}
								}

								if ((gotError == false) &&
									(endHourStr != null))
								{
									int endHour = 0;

									try
									{
										// Uses the same 0 to 23 rule as the starting hour, checked
										// only when that one passed.
										endHour = Integer.parseInt(endHourStr);
										if ((endHour < 0) || (endHour > 23))
										{
											CErrors.invalidVariableEntered(errors, "ending hour", "0","23");
											gotError = true;
										}
									}
									catch (NumberFormatException nfe) // error in number
									{
										CErrors.invalidVariableFormat(errors, "ending hour");
										gotError = true;
									}
								}

								// Shared output buffer. The report classes append to it, or it is
								// replaced by the error text.
								StringBuffer page = new StringBuffer(2000);

								// verifyTotalDateAndTime fills slot 0 with the start and slot 1
								// with the end, and both are cast to java.util.Date below. A null
								// slot means that date could not be built.
								Object[] dateInMilliSecArr = new Object[2];
								if (gotError == false)
								{
									// convert the entered dates and hours into the start and end dates
									if (reportName != null)
									{
										// the details report uses a different limit than the other reports
										if (reportName.indexOf("Details") == 0)
											CFunctions.verifyTotalDateAndTime(startDateStr, endDateStr,
																				 startHourStr, endHourStr,
																				 dateInMilliSecArr,
																				 "3",
																				 "MM/dd/yy","k");
										else
											CFunctions.verifyTotalDateAndTime(startDateStr, endDateStr,
																				 startHourStr, endHourStr,
																				 dateInMilliSecArr,
																				 "23",
																				 "MM/dd/yy","k");
									}
									else
										CFunctions.verifyTotalDateAndTime(startDateStr, endDateStr,
																				 startHourStr, endHourStr,
																				 dateInMilliSecArr,
																				 "3",
																				 "MM/dd/yy","k");

									// if null then no valid entry
									if (dateInMilliSecArr[0] == null)
									{
										// The start is tested before the end, so at most one of
										// the two date errors is reported.
										CErrors.invalidVariableFormat(errors, "starting date");
										gotError = true;
									}
									else if (dateInMilliSecArr[1] == null)
									{
										CErrors.invalidVariableFormat(errors, "ending date");
										gotError = true;
									}
									else
									{
										// The interval limit is chosen by name prefix.
										// "Details..." gets THREE_HOURS, "Usage..." gets
										// TWENTY_THREE_HOURS, and any other name or no name gets
										// Integer.MAX_VALUE. The call's result replaces gotError.
										if (reportName != null)
										{
											// verify the date and time range
											if (reportName.indexOf("Details") == 0)
												gotError = CFunctions.verifyDateAndTimeInterval(
													dateInMilliSecArr,
													errors,
													CFunctions.THREE_HOURS);
											else if (reportName.indexOf("Usage") == 0)
												gotError = CFunctions.verifyDateAndTimeInterval(
													dateInMilliSecArr,
													errors,
													CFunctions.TWENTY_THREE_HOURS);
											else
												gotError = CFunctions.verifyDateAndTimeInterval(
													dateInMilliSecArr,
													errors,
													Integer.MAX_VALUE);
										}
										else
											gotError = CFunctions.verifyDateAndTimeInterval(
													dateInMilliSecArr,
													errors,
													Integer.MAX_VALUE);
									}
								}

								// Set from the chosen report's return value, and true adds the
								// truncation alert at the end of the page.
								boolean moreData = false;
								if (gotError == true)
								{
									// Replaces the buffer wholesale, so an error page never
									// contains report data.
									page = CErrors.formatErrors(errors[0], errors[1]);
								}
								else if (reportName != null) // we will gather data
								{
									// Both dates are split into calendar fields by CFunctions
									// helpers. The report calls take the start day, day of year,
									// month, year and hour, and the end year, day of year and
									// hour.
									int startDay = CFunctions.getDateFromDate((java.util.Date)dateInMilliSecArr[0]);
									int startJulDay = CFunctions.getDayOfYearFromDate((java.util.Date)dateInMilliSecArr[0]);
									int startMonth = CFunctions.getMonthFromDate((java.util.Date)dateInMilliSecArr[0]);
									int startYear = CFunctions.getYearFromDate((java.util.Date)dateInMilliSecArr[0]);
									int startHour = CFunctions.getHourOfDayFromDate((java.util.Date)dateInMilliSecArr[0]);

									int endDay = CFunctions.getDateFromDate((java.util.Date)dateInMilliSecArr[1]);
									int endJulDay = CFunctions.getDayOfYearFromDate((java.util.Date)dateInMilliSecArr[1]);
									int endMonth = CFunctions.getMonthFromDate((java.util.Date)dateInMilliSecArr[1]);
									int endYear = CFunctions.getYearFromDate((java.util.Date)dateInMilliSecArr[1]);
									int endHour = CFunctions.getHourOfDayFromDate((java.util.Date)dateInMilliSecArr[1]);

									// Names are compared exactly. A name that matches none of the
									// five branches leaves the page empty, with the default title
									// and help file.
									if (reportName.compareTo("DetailsforAllAddressSpaces") == 0)
									{
										moreData = DetailsForAllAddrSpaces.getAllUsage(hostToDo,
																hostName, portNum,
																startDay, startJulDay, startMonth, startYear,
																endYear, endJulDay, startHour, endHour,
																session, company, page);
										helpFile = "csmdetail.htm";
										title = "Details for All Address Spaces";
									}
									else if (reportName.compareTo("UsageforSpecificAddressSpace") == 0)
									{
										// Receives reportType, so this report is the one that can
										// be asked for a graph.
										moreData = UsageForSpecificAddrSpace.getAddressSpaceUsage(hostToDo, hostName,
															   portNum,
															   startDay, startJulDay, startMonth, startYear,
														   endYear, endJulDay, startHour, endHour,
															   addressSpace,
															   reportType,
														   session, company, page);
										helpFile = "csmdetail.htm";
										title = "Communication Storage Manager Usage for: " +
												   addressSpace;
									}
									else if (reportName.compareTo("AlertsforAllAddressSpaces") == 0)
									{
										// Both alert names call the same method with addressSpace,
										// which may be null. In that case the title reads "All
										// Address Spaces".
										moreData = AlertsForAddrSpaces.getAddressSpaceAlerts(hostToDo, hostName,
															   portNum,
															   startDay, startJulDay, startMonth, startYear,
															   endYear, endJulDay, startHour, endHour,
															   addressSpace,
															   reportType,
														   session, company, page);
										helpFile = "csmaddressalert.htm";
										title = "Communication Storage Manager Alerts for: ";
										if (addressSpace == null)
											title = title + "All Address Spaces";
										else
											title = title +
													addressSpace;
									}
									else if (reportName.compareTo("AlertsforSpecificAddressSpace") == 0)
									{
										// Same call as the branch above, differing only in the
										// report name that selected it.
										moreData = AlertsForAddrSpaces.getAddressSpaceAlerts(hostToDo, hostName,
															   portNum,
															   startDay, startJulDay, startMonth, startYear,
															   endYear, endJulDay, startHour, endHour,
															   addressSpace,
															   reportType,
														   session, company, page);
										helpFile = "csmaddressalert.htm";
										title = "Communication Storage Manager Alerts for: ";
										if (addressSpace == null)
											title = title + "All Address Spaces";
										else
											title = title +
												addressSpace;
									}
									else if (reportName.compareTo("AlertsforAllBufferPools(Minimumfree)") == 0)
									{
																
										// Takes no address space, unlike the other reports.
										moreData = AlertsForAllBufPools.getBufferAlerts(hostToDo, hostName,
															   portNum,
															   startDay, startJulDay, startMonth, startYear,
															   endYear, endJulDay, startHour, endHour,
															   reportType,
														   session, company, page);
										helpFile = "csmbufferalert.htm";
										title = "Communication Storage Manager Buffer Alerts";
									}
								}

								// The content type is set before getWriter so the writer is
								// created for this type.
								res.setContentType("text/html");
								PrintWriter out = res.getWriter();

								out.println("<HTML><HEAD><TITLE>");
								// The title may contain the user's address space, so it is
								// escaped. An input of "A&B" appears as "A&amp;B" inside the TITLE
								// element.
								out.println(escapeHtml(title));

								out.println("</TITLE></HEAD><BODY>");
								StringBuffer menu = new StringBuffer(500);
								// Menu writes its HTML into the menu buffer from the raw host,
								// port string, help file, title, access and company values.
								Menu.setupHistory(
									hostToDo, hostName, portToDo,
									helpFile, "SelectCsm",
									"CSMHistory",
									title, false, access,
									"CSM",
									"3.5.",
									company,
									res,menu);
								out.println(menu);
								// The buffer is emptied and dropped once printed, because it is
								// not used again.
								menu.setLength(0);
								menu = null;
								out.println(page);

								// Only a successful report call can set this, so error pages never
								// show the alert.
								if (moreData == true)
								{
									out.println("<script>");
									out.println("alert(\"Data has been truncated.\")");
									out.println("</script>");
								}
								out.println("</body></html>");
								// Closing the writer ends the response, and nothing may be written
								// after it.
								out.close();
		}

                // escapes text so that it can be written into the HTML page
                private static String escapeHtml(String text)
                {
								// Null passes through unchanged as null.
								if (text == null)
									return null;
								// Sized to the input length and grows as five-character entities
								// replace single characters.
								StringBuffer escaped = new StringBuffer(text.length());
								for (int i = 0; i < text.length(); i++)
								{
									char c = text.charAt(i);
									// Each of the five markup characters becomes its entity. For
									// example, "a<b'" becomes "a&lt;b&#39;", and all other
									// characters are copied unchanged.
									if (c == '<')
										escaped.append("&lt;");
									else if (c == '>')
										escaped.append("&gt;");
									else if (c == '&')
										escaped.append("&amp;");
									else if (c == '"')
										escaped.append("&quot;");
									else if (c == '\'')
										escaped.append("&#39;");
									else
										escaped.append(c);
								}
								return escaped.toString();
		}
}
