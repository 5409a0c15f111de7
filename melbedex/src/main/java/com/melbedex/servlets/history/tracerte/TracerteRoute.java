/*
 * Handles the report request sent by the TracerteMenu form. It parses the same host fields plus
 * dates, hours, address and report type, then validates them in stages; each stage runs only while
 * no error is recorded, so errors keeps the first failure found. Valid input is turned into start
 * and end Dates, and Command_118.getTracerteReport fills a Vector with trace rows. createPage
 * turns those rows into an HTML table. Any error replaces that table with CErrors.formatErrors
 * output, and the menu is always written before the body content.
 */
package com.melbedex.servlets.history.tracerte;

import com.melbedex.services.protocol.Command_118;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class TracerteRoute extends HttpServlet implements SingleThreadModel {

	public void doPost(HttpServletRequest req, HttpServletResponse res )
			throws ServletException, IOException {
		doGet(req, res);
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res )
			throws ServletException, IOException {

		String title = "Traceroute History Report" ;
		// Used when no HostPort parameter arrives or when its parse fails.
		short hostPort = 5050 ;
		String access = "0" ;
		String company = null ;
		String hostName = null ;
		String hostToDo = null ;
		String portToDo = null ;
		String startDateStr = null ;
		String endDateStr = null ;
		String startHourStr = null ;
		String endHourStr = null ;
		String addressToDo = null ;
		int reportType = 0 ;
		String helpFile = "csmhistory.htm" ;
		
		boolean gotError = false ;
		String [] errors = new String[2] ;


		Enumeration parameters = req.getParameterNames();
		String parameter = null ;
		while (parameters.hasMoreElements()) {
			parameter = (String)parameters.nextElement() ;

			if (parameter.compareTo("Host") == 0) 
				hostToDo = req.getParameterValues(parameter)[0];
			else if (parameter.compareTo("Company") == 0) 
				company = req.getParameterValues(parameter)[0];
			else if (parameter.compareTo("Access") == 0) 
				access = req.getParameterValues(parameter)[0];
			else if (parameter.compareTo("HostPort") == 0) {
				portToDo = req.getParameterValues(parameter)[0];
				try {
					hostPort = Short.parseShort(portToDo);
				} catch (NumberFormatException e) {
					CErrors.invalidPortNumber(errors) ;
					gotError = true ;
				}
			}
			else if (parameter.compareTo("HostName") == 0) {
				hostName = req.getParameterValues(parameter)[0];
			}
			else if (parameter.compareTo("StartDate") == 0) {
				startDateStr = req.getParameter(parameter) ;
				// Whitespace-only input becomes null, so later steps treat the field as not given.
				if (startDateStr!= null & startDateStr.trim().length() == 0) 
					startDateStr = null ;
			}
			else if (parameter.compareTo("EndDate") == 0) {
				endDateStr = req.getParameter(parameter) ;
				if (endDateStr!= null & endDateStr.trim().length() == 0) 
					endDateStr = null ;
			}
			else if (parameter.compareTo("StartHour") == 0) {
				startHourStr = req.getParameter(parameter) ;
				if (startHourStr != null & startHourStr.trim().length() == 0) 
					startHourStr = null ;
			}
			else if (parameter.compareTo("EndHour") == 0) {
				endHourStr = req.getParameter(parameter) ;
				// The end hour is trimmed before parsing, so " 5 " parses as 5, while the start
				// hour text is parsed exactly as sent.
				endHourStr = endHourStr.trim() ;
				if (endHourStr != null & endHourStr.trim().length() == 0) 
					endHourStr = null ;
			}
			else if (parameter.compareTo("Address") == 0) {
				addressToDo = req.getParameterValues(parameter)[0];
				addressToDo = addressToDo.trim() ;
				if (addressToDo == null || addressToDo.length() <= 0)
					addressToDo = null ;
				else
					addressToDo = addressToDo.toUpperCase() ;
			}
			else if (parameter.compareTo("ReportType") == 0) {
				String reportTypeStr = req.getParameter(parameter) ;
				// Only the exact value "Graph" selects graph mode (1); any other value leaves the
				// report mode (0).
				if (reportTypeStr.compareTo("Graph")== 0)
					reportType = 1 ;
			} 
		}

		HttpSession session = req.getSession(true) ;

		if (!gotError) {
			gotError = CFunctions.gotUserIdNew(hostToDo, hostPort, session, errors, req) ;
		}

		// Graph mode is refused with an invalid-option message that offers report instead.
		if (!gotError && reportType == 1) {
			CErrors.invalidOption(errors, "graph", "report") ;
				gotError = true ;
		}

		if (!gotError && startHourStr!= null) {
		int startHour = 0 ;
			try {
				startHour = Integer.parseInt(startHourStr) ;
				// Hours must fall in 0..23; for example "24" gives the out-of-range message, while
				// "ab" fails parsing and gives the format message.
				if (startHour < 0 || startHour > 23) {
					CErrors.invalidVariableEntered(errors, "starting hour", "0", "23") ;
					gotError = true ;
				}
		} catch (NumberFormatException nfe) {
				CErrors.invalidVariableFormat(errors, "starting hour") ;
				gotError = true ;

		}
		}

		if (!gotError && endHourStr != null) {
		int endHour = 0 ;
			try {
				endHour = Integer.parseInt(endHourStr) ;
				if (endHour < 0 || endHour > 23) {
					CErrors.invalidVariableEntered(errors, "ending hour", "0", "23") ;
					gotError = true ;
				}
		} catch (NumberFormatException nfe) {
				CErrors.invalidVariableFormat(errors, "ending hour") ;
				gotError = true ;
		}
		}
		StringBuffer page = new StringBuffer(1000) ;

		Object dateInMilliSecArr[] = new Object[2] ;
		if (!gotError) {
			// Without an address the default end hour is "3", and with one it is "23". Both calls
			// parse dates as "MM/dd/yy" and hours with the "k" pattern, writing the start and end
			// into dateInMilliSecArr.
			if (addressToDo == null) {
				CFunctions.verifyTotalDateAndTime(startDateStr, endDateStr, startHourStr, endHourStr, dateInMilliSecArr, "3", "MM/dd/yy" , "k" ) ; 
			} else {
				CFunctions.verifyTotalDateAndTime(startDateStr, endDateStr, startHourStr, endHourStr, dateInMilliSecArr, "23", "MM/dd/yy" , "k" ) ; 
            } 

			// A null entry means that date could not be built, and the start date is reported
			// before the end date.
			if (dateInMilliSecArr[0] == null) {
				CErrors.invalidVariableFormat(errors, "starting date") ;
				gotError = true ;
			} else if (dateInMilliSecArr[1] == null) {
				CErrors.invalidVariableFormat(errors, "ending date") ;
				gotError = true ;
			} else {
				// Without an address the span is capped at CFunctions.THREE_HOURS; with one,
				// Integer.MAX_VALUE removes any practical cap. The method's return value becomes
				// the error flag.
				if (addressToDo == null)
					gotError = CFunctions.verifyDateAndTimeInterval(dateInMilliSecArr, errors, CFunctions.THREE_HOURS) ;
				else 
					gotError = CFunctions.verifyDateAndTimeInterval(dateInMilliSecArr, errors, Integer.MAX_VALUE) ;
				} 
		}

		if (!gotError) {
				CFunctions.getDateFromDate((Date) dateInMilliSecArr[0]) ;
				// The query works in year, day of year and hour, so minutes in the range are not
				// passed to the report call.
				int startJulDay = CFunctions.getDayOfYearFromDate((Date) dateInMilliSecArr[0]) ;
				CFunctions.getMonthFromDate((Date) dateInMilliSecArr[0]) ;
				int startYear = CFunctions.getYearFromDate((Date) dateInMilliSecArr[0]) ;
				int startHour = CFunctions.getHourOfDayFromDate((Date) dateInMilliSecArr[0]) ;


				CFunctions.getDateFromDate((Date) dateInMilliSecArr[1]) ;
				int endJulDay = CFunctions.getDayOfYearFromDate((Date) dateInMilliSecArr[1]) ;
				CFunctions.getMonthFromDate((Date) dateInMilliSecArr[1]) ;
				int endYear = CFunctions.getYearFromDate((Date) dateInMilliSecArr[1]) ;
				int endHour = CFunctions.getHourOfDayFromDate((Date) dateInMilliSecArr[1]) ;

				Vector dataVec = new Vector();
			// The return value counts the entries found; a positive count renders the rows, and
			// zero or less is reported as no data.
			int noEntries	= Command_118.getTracerteReport(hostToDo, hostPort, addressToDo, startYear, endYear, startJulDay, endJulDay, startHour, endHour, dataVec) ;
			if (noEntries > 0) {
					createPage(dataVec, page, noEntries) ;
					CFunctions.cleanUpVec(dataVec) ;
			} else {
					CErrors.noDataFound(errors) ;
					gotError = true ;
			}
		}

		// An error replaces whatever the page holds with the two formatted error strings.
		if (gotError) 
			page = CErrors.formatErrors(errors[0], errors[1]) ;

		// The content type is set before getWriter so the writer is created for an HTML response.
		res.setContentType("text/html");
		PrintWriter out = res.getWriter() ;

		out.println("<HTML><HEAD><TITLE>") ;
		out.println(title) ;
		out.println("</TITLE></HEAD><BODY>");

		StringBuffer menu = new StringBuffer(500) ;
			// The menu is given the raw port text, which is null when no HostPort parameter was
			// sent.
			Menu.setupHistory( hostToDo, hostName, portToDo, null, "TracerteMenu", "TracerteHistory", title, false, access, "CSM", "3.5.", company, res, menu) ; 
		out.println(menu) ;
		menu.setLength(0) ;
		menu= null ;

			out.println(page) ;
			out.println("</BODY></HTML>") ;

		out.close();
	}

	static void createPage(Vector dataVec, StringBuffer page, int noEntries) {
		int len = dataVec.size() ;
			int currentNumHops = 0 ;
			int [] currentDataArr = null ;
			int [] currentDetailDataArr = null ;
		int year = 0 ;
		int month = 0 ;
		int julDay = 0 ;
		int day = 0 ;
		int hour = 0 ;
		int min = 0 ; 
		int sec = 0 ;
		int tmpYear = 0 ;
		int tmpDay = 0 ;
			int count = 0 ;
		int timeArr[] = new int[5] ; 
			String [] dateArr = new String[3] ;
		String monthStr = null ;
		String dayStr = null ;
		String hourStr = null ;
		String minStr = null ;
		String secStr = null ;
		String octet1 = null ;
		String octet2 = null ;
		String octet3 = null ;
		String octet4 = null ;
			String currentResTime = null ;



		page.append("<center><p><table cellspacing=0 cellpadding=3 border=2>\n") ;
		page.append("<th align=\"center\"><small><b>Date</b></small></th>\n") ;
		page.append("<th align=\"center\"><small><b>Time</b></small></th>\n") ;
		page.append("<th align=\"center\"><small><b>Target</b></small></th>\n") ;
		page.append("<th align=\"center\"><small><b>Hop</b></small></th>\n") ;
		page.append("<th align=\"center\"><small><b>IP Address</b></small></th>\n") ;
		page.append("<th align=\"center\"><small><b>Response Time (ms)</b></small></th>\n") ;
	

	for (int i = 0; i <  len; i++) {
			page.append("<tr>\n") ;
			// Each summary array holds year, day of year, hour, minute, second, the four target
			// octets, and then the hop count at index 9.
			currentDataArr = (int[]) dataVec.elementAt(i) ;

		count = 0 ;
		year =	currentDataArr[count++] ;
		julDay = currentDataArr[count++] ;
		// getReverseJulian fills dateArr with the day at index 0 and the month at index 1 as
		// strings.
		CFunctions.getReverseJulian(julDay, year, dateArr) ;
			day = Integer.parseInt(dateArr[0]) ;
			month = Integer.parseInt(dateArr[1]) ; 
			hour = currentDataArr[count++] ;
			min = currentDataArr[count++] ;
			sec = currentDataArr[count++] ;

		// Single digits are padded to two, e.g. month 7 becomes "07", giving dates like 07/04/2023
		// and times like 09:05:03.
		monthStr = String.valueOf(month) ;
		if (monthStr.length() == 1)
				monthStr = "0" + monthStr ;
		dayStr = String.valueOf(day) ;
		if (dayStr.length() == 1)
				dayStr = "0" + dayStr ;
		hourStr = String.valueOf(hour) ;
		if (hourStr.length() == 1)
				hourStr = "0" + hourStr ;
				minStr = String.valueOf(min) ;
		if (minStr.length() == 1)
				minStr = "0" + minStr ;
		secStr = String.valueOf(sec) ;
		if (secStr.length() == 1)
				secStr = "0" + secStr ;

			octet1 = String.valueOf(currentDataArr[count++]) ;
			octet2 = String.valueOf(currentDataArr[count++]) ;
			octet3 = String.valueOf(currentDataArr[count++]) ;
			octet4 = String.valueOf(currentDataArr[count++]) ;

		currentNumHops = currentDataArr[count] ;

			// rowspan makes the date, time and target cells cover every hop row of this trace, or the
			// one row of an invalid address.
			page.append("<td align=\"center\" rowspan=" + String.valueOf(Math.max(currentNumHops, 1)) + " valign=\"center\"><small>" + monthStr + "/" + dayStr + "/" + String.valueOf(year) + "</small></td>\n") ;
			page.append("<td align=\"center\" rowspan=" + String.valueOf(Math.max(currentNumHops, 1)) + " valign=\"center\"><small>" + hourStr + ":" + minStr + ":" + secStr + "</small></td>\n") ;

			page.append("<td align=\"center\" rowspan=" + String.valueOf(Math.max(currentNumHops, 1)) + " valign=\"center\"><small>" + octet1 + "." + octet2 + "." + octet3 + "." + octet4 + "</small></td>\n") ;

			// A positive hop count means the next Vector element is a detail array; i is moved
			// onto it so the outer loop does not treat it as a summary.
			if (currentNumHops > 0) {//Invalid dest when num of hops <= 0
		i++ ;
    	currentDetailDataArr = (int[]) dataVec.elementAt(i) ;
			// The detail array holds five ints per hop (four octets and a response time); k steps
			// by 5, so k=10 is hop 3.
			for (int k = 0; k < currentNumHops * 5; k += 5) {
					octet1 = String.valueOf(currentDetailDataArr[k]) ;
					octet2 = String.valueOf(currentDetailDataArr[k+1]) ;
					octet3 = String.valueOf(currentDetailDataArr[k+2]) ;
					octet4 = String.valueOf(currentDetailDataArr[k+3]) ;
					currentResTime = String.valueOf(currentDetailDataArr[k+4]) ;

			page.append("<td align=\"center\"><small>" + String.valueOf((k / 5) + 1) + "</small></td>\n") ;
					page.append("<td><small>" + octet1 + "." + octet2 + "." + octet3 + "." + octet4 + "</small></td>\n") ;
					// Each hop closes its row and opens the next. The last opened row is closed after
					// the loop.
					page.append("<td align=\"right\"><small>" + currentResTime + "</small></td></tr><tr>\n") ;

		 }
			} else 
				page.append("<td align=\"center\" colspan=3><small>Invalid address</small></td>") ;

			// This closes either the row opened by the last hop or the single invalid-address row.
			page.append("</tr>\n") ;
	}

	page.append("</table></p></center>\n") ;
	}
}
