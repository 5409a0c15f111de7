package com.melbedex.util;

// FUNCTION: Errors used for the web pages in displaying error messages
//
// ******************************************************************

public class CErrors 
{
	//
	// Class Constants
	//
	public static final int NOERROR             = Integer.MAX_VALUE;     // 2147483647
	/**
	 * Codes passed to getPage. Only codes with a case of their own get a specific message.
	 * NOERROR, UNKNOWN_ERROR and TIMEOUT have no case in either getPage, so they reach the default
	 * branch, which picks a message by page name.
	 */
	public static final int UNKNOWN_ERROR       = Integer.MIN_VALUE + 1; //-2147483647
	public static final int NODATA_FOUND        = 0;
	public static final int TIMEOUT             = -1;
	public static final int UNKNOWN_HOST        = -2;
	public static final int INVALID_PORTNUM     = -3;
	public static final int IOEXCEPTION         = -4;
	public static final int NOUSERID            = -5;
	public static final int REQFIELD_NOTENTERED = -6;
	public static final int NOACCESS_TOHOST     = -7;
	public static final int INVALID_LOGONINFO   = -8;
	public static final int HOSTDOWN            = -9;
	public static final int NORESOURCES_DEF     = -10;
	public static final int MISMATCHED_RESOURCES= -11;
	
	//
	// Class Variables
	//
	public static StringBuffer page = null;

	/**
	 * Builds the error page for errCode as raised from the page named by pageFrom. Every branch
	 * fills both slots of parmList, header first and then text, so formatErrors never takes its
	 * null-header fallback from here. pageFrom must not be null when errCode is NODATA_FOUND or
	 * has no case of its own, because those branches call compareTo on it. Page names match
	 * exactly and case-sensitively, so "viewhosts" gets the generic message.
	 */
	public StringBuffer getPage(int errCode, String pageFrom, 
		String host, short port)
	{
		// Error Message
		//String: errorTitle and errorMessage
		String [] parmList = new String [2];
		
		// Error Code
		//int: errCode
		switch (errCode)
		{
			case NOUSERID: 
			{
				noUserId(parmList);
				break;
			}
			
			case REQFIELD_NOTENTERED: 
			{
				requiredFieldNotEntered(parmList);
				break;
			}
			
			case NORESOURCES_DEF: 
			{
				noResourcesDefined(parmList);
				break;
			}
			
			case NOACCESS_TOHOST:
			{
				// port is a short, so it prints as a signed value from -32768 to 32767. A port of
				// 40000 held in a short prints as -25536.
				noAccessToHost(parmList, host, String.valueOf(port));
				break;
			}
			
			case INVALID_LOGONINFO:
			{
				invalidLogonInfo(parmList);
				break;
			}
			
			case HOSTDOWN:
			{
				hostDown(parmList);
				break;
			}
			
			case IOEXCEPTION:
			{
				IOError(parmList, host, port);
				break;
			}
			
			case INVALID_PORTNUM:
			{
				invalidPortNumber(parmList);
				break;
			}
			
			case UNKNOWN_HOST: 
			{
				unknownHostError(parmList, host, port);
				break;
			}
			
			case MISMATCHED_RESOURCES: 
			{
				mismatchedResources(parmList);
				break;
			}
			
			// NODATA_FOUND is zero. The message depends on the calling page, and StartMonitor
			// shares the no-resources text with DeleteResource.
			case NODATA_FOUND:
			{
				// Interested in the page being executed
				if (pageFrom.compareTo("SysPoint") == 0 ||
					pageFrom.compareTo("ViewHosts") == 0)
				{
					noHostDefined(parmList);
				}
				else if (pageFrom.compareTo("AlertDetail") == 0)
				{
					noAlertDetailData(parmList);
				}
				else if (pageFrom.compareTo("DeleteResource") == 0 || 
					pageFrom.compareTo("StartMonitor") == 0)
				{
					noResourcesDefined(parmList);
				}
				else
				{
					noDataFound(parmList);
				}
				
				break;
			}
			
			// Any code without its own case lands here. For the host pages the error code is passed
			// as the return code of the chosen helper. Pages not listed
			// get the unknown-error text.
			default: 
			{
				if (pageFrom.compareTo("ViewHosts") == 0)
				{
					errorViewingHost(parmList, String.valueOf(errCode), "");
				}
				else if (pageFrom.compareTo("AddHost") == 0)
				{
					errorAddingHost(parmList, String.valueOf(errCode), "");
				}
				else if (pageFrom.compareTo("DeleteHosts") == 0)
				{
					errorDeletingHost(parmList, String.valueOf(errCode), "");
				}
				else if (pageFrom.compareTo("StartMonitor") == 0)
				{
					errorStartingMonitor(parmList);
				}
				else
				{
					unknownError(parmList);
				}
				
				break;
			}
		}
		
		// page is static, so every call from any instance replaces the buffer seen through that
		// field. The reference returned is the one just built.
		StringBuffer result = formatErrors(parmList[0], parmList[1]);
		page = result;
		return(result);
	}
	
	/**
	 * Same mapping for pages that supply their own table width. This switch has no case for
	 * NORESOURCES_DEF or MISMATCHED_RESOURCES, so here those codes show the unknown-error text.
	 * pageFrom is compared after the switch for every code, so it must never be null.
	 */
	public StringBuffer getPage(int errCode, String pageFrom, 
		String host, short port, String width)
	{
		// Error Message
		//String: errorTitle and errorMessage
		String [] parmList = new String [2];
		
		// Error Code
		//int: errCode
		switch (errCode)
		{
			case NOUSERID: 
			{
				noUserId(parmList);
				break;
			}
			
			case REQFIELD_NOTENTERED: 
			{
				requiredFieldNotEntered(parmList);
				break;
			}
			
			case NOACCESS_TOHOST:
			{
				noAccessToHost(parmList, host, String.valueOf(port));
				break;
			}
			
			case INVALID_LOGONINFO:
			{
				invalidLogonInfo(parmList);
				break;
			}
			
			case HOSTDOWN:
			{
				hostDown(parmList);
				break;
			}
			
			case IOEXCEPTION:
			{
				IOError(parmList, host, port);
				break;
			}
			
			case INVALID_PORTNUM:
			{
				invalidPortNumber(parmList);
				break;
			}
			
			case UNKNOWN_HOST: 
			{
				unknownHostError(parmList, host, port);
				break;
			}
			
			case NODATA_FOUND:
			{
				// Interested in the page being executed
				if (pageFrom.compareTo("LinkView") == 0)
				{
					noLinkViewData(parmList);
				}
				else
				{
					noDataFound(parmList);
				}
				
				break;
			}
			
			default: 
			{
				unknownError(parmList);
				break;
			}
		}
		
		// LinkView keeps the larger-font layout with a leading line break. All other pages use the
		// smaller, compact layout of formatError.
		StringBuffer result;
		if (pageFrom.compareTo("LinkView") == 0)
		{
			result = formatErrors(parmList[0], parmList[1], width);
		}
		else
		{
			result = formatError(parmList[0], parmList[1], width);
		}
		
		page = result;
		return(result);
	}
	
	// formatErrors(String errHeader, String errText) -
	// This method formats the error message.
	// Inputs: errHeader     - a short header that describes the type of error
	//                         encountered.
	//         errText       - an explanation of the error and corrective
	//                         action to take.
	// Returns: page         - the HTML page with the entered error message
	public static StringBuffer formatErrors(String errHeader, String errText)
	{
		// If this error string is null, then we choose
		// a default 'unknown error'
		if (errHeader == null)
		{
			// A null header replaces both header and text with the unknown-error message, even
			// when errText was given. A null errText with a non-null header is not replaced and
			// prints as the word null through string concatenation.
			String [] parmList = new String [2];
			unknownError(parmList);
			
			errHeader = parmList [0];
			errText   = parmList [1];
			
			parmList [0] = null;
			parmList [1] = null;
			parmList = null;
		}
		
		// Initialise the HTML page and the table that contains
		// the error text.
		StringBuffer page = new StringBuffer();
		// This overload always uses a fixed table width of 500.
		String width = "500";
		page.append("<br><center><table cellspacing=0 cellpadding=0 width=" + 
			width + "><tr>");
		page.append("<td align=center><table cellspacing=7 cellpadding=0 " + 
			"border=0><tr>");
		page.append("<td align=right><img src=/images/error.gif " +
			"border=0></td>");
		page.append("<td valign=top>");
		
		// errHeader and errText go into the HTML unescaped. The message helpers escape their
		// variable parts before building the strings. Some texts also carry their own markup such
		// as <br><br>, and escaping here would show those tags as literal text. Any caller passing
		// its own strings must escape them first.
		page.append("<big><big><b>" + errHeader + 
			"</b></big></big></td></tr></table>");
		page.append("</td></tr><tr><td><table cellspacing=0 " +
			"cellpadding=0 border=0>");
		page.append("<tr><td colspan=2>");
		page.append("<b>" + errText + "</b>");
		page.append("</td></tr></table>");
		page.append("</td></tr></table></center>");
					
		return(page);
	}
	
	// formatErrors(String errHeader, String errText, String width) -
	// This method formats the error message.
	// Inputs: errHeader     - a short header that describes the type of error
	//                         encountered.
	//         errText       - an explanation of the error and corrective
	//                         action to take.
	//         width         - the width of the table to be used.
	// Returns: page         - the HTML page with the entered error message
	public static StringBuffer formatErrors(String errHeader, 
		String errText, String width)
	{
		// If this error string is null, then we choose
		// a default 'unknown error'
		if (errHeader == null)
		{
			String [] parmList = new String [2];
			unknownError(parmList);
			
			errHeader = parmList [0];
			errText   = parmList [1];
			
			parmList [0] = null;
			parmList [1] = null;
			parmList = null;
		}
		
		// Initialise the HTML page and the table that contains
		// the error text.
		StringBuffer page = new StringBuffer();
		// width comes from the caller, so it is escaped and quoted. A value such as 100% or one
		// holding a quote then stays inside the attribute.
		page.append("<br><center><table cellspacing=0 cellpadding=0 width=\"" + 
			escapeHtml(width) + "\"><tr>");
		page.append("<td align=center><table cellspacing=7 cellpadding=0 " + 
			"border=0><tr>");
		page.append("<td align=right><img src=/images/error.gif " +
			"border=0></td>");
		page.append("<td valign=top>");
		
		page.append("<big><big><b>" + errHeader + 
			"</b></big></big></td></tr></table>");
		page.append("</td></tr><tr><td><table cellspacing=0 " +
			"cellpadding=0 border=0>");
		page.append("<tr><td colspan=2>");
		page.append("<b>" + errText + "</b>");
		page.append("</td></tr></table>");
		page.append("</td></tr></table></center>");
					
		return(page);
	}
	
	// formatError(String errHeader, String errText, String width) -
	// This method formats the error message.
	// Inputs: errHeader     - a short header that describes the type of error
	//                         encountered.
	//         errText       - an explanation of the error and corrective
	//                         action to take.
	//         width         - the width of the table to be used.
	// Returns: page         - the HTML page with the entered error message
	public static StringBuffer formatError(String errHeader, 
		String errText, String width)
	{
		// If this error string is null, then we choose
		// a default 'unknown error'
		if (errHeader == null)
		{
			String [] parmList = new String [2];
			unknownError(parmList);
			
			errHeader = parmList [0];
			errText   = parmList [1];
			
			parmList [0] = null;
			parmList [1] = null;
			parmList = null;
		}
		
		// Initialise the HTML page and the table that contains
		// the error text.
		StringBuffer page = new StringBuffer();
		// Unlike formatErrors, there is no leading <br>, the header is one size smaller, the text
		// is wrapped in <small>, and the text table is centered.
		page.append("<center><table cellspacing=0 cellpadding=0 width=\"" + 
			escapeHtml(width) + "\"><tr>");
		page.append("<td align=center><table cellspacing=7 cellpadding=0 " + 
			"border=0><tr>");
		page.append("<td align=right><img src=/images/error.gif " +
			"border=0></td>");
		page.append("<td valign=top>");
		
		page.append("<big><b>" + errHeader + 
			"</b></big></td></tr></table>");
		page.append("</td></tr><tr><td align=center><table " + 
			"cellspacing=0 cellpadding=0 border=0>");
		page.append("<tr><td colspan=2>");
		page.append("<small><b>" + errText + "</b></small>");
		page.append("</td></tr></table>");
		page.append("</td></tr></table></center>");
					
		return(page);
	}
	
	// UNKNOWNHOST - when the host monitor address cannot be
	// accessed.
	public static void unknownHostError(String[] ParmList, String host, short port)
	{
		// The host is escaped before it enters the message. port is a short and prints as digits,
		// so it needs no escaping.
		host = escapeHtml(host);
		ParmList [0] = "UNKNOWN HOST";
		ParmList [1] = "An error was encountered accessing the host monitor" +
					   " at address: " + host + " port: " + port + ".  The host monitor, MVS host, or TCP/IP may not be active.";
	}
	
	// HOSTDOWN - when the host may be down.
	public static void hostDown(String[] ParmList)
	{
		ParmList [0] = "UNKNOWN ERROR";
		ParmList [1] = "The host may be down.";	
	}
	
	// INVALIDTIMEINTERVAL - when the time interval exceeds the
	// limit for the request.
	public static void invalidTimeInterval(String[] ParmList)
	{
		ParmList [0] = "INVALID TIME INTERVAL";
		ParmList [1] = "The time interval exceeds " +
					   "the specified limit for this request.  Please press BACK on your browser and try again.";	
	}

	public static void invalidEndingDate(String[] ParmList)
	{
		ParmList [0] = "INVALID ENDING DATE";
		ParmList [1] = "The entered date/time " +
					   "exceeds the starting date/time.  Please press BACK on your browser and try again.";	
	}

	// IOERROR - when an I/O error occurs accessing the
	// host monitor.
	public static void IOError(String[] ParmList, String host, short port)
	{
		host = escapeHtml(host);
		ParmList [0] = "I/O ERROR ACCESSING HOST MONITOR";
		ParmList [1] = "An I/O error was encountered accessing the host monitor" +
					   " at address: " + host + " port: " + port + ".  The host monitor, MVS host, TCP/IP, or TCP/IP network may be experiencing problems.";	
	}

	// NODATA - when no data was found for a report.
	public static void noDataFound(String[] parmList)
	{
		parmList [0] = "NO DATA FOUND";
		parmList [1] = "No data was found for the selection criteria " +
					   " specified.  You may want to change the selections and resubmit the command.";
	}

	// UNKNOWN ERROR - when the error type is not known
	// to the program.
	public static void unknownError(String[] parmList)
	{
		parmList [0] = "UNKNOWN ERROR";
		parmList [1] = "Please contact your System's administrator.";
	}

	// COMMAND TIMEOUT - when a command times out
	public static void CommandTimeout(String[] ParmList)
	{
		ParmList [0] = "TIMEOUT SUBMITTING COMMAND";
		ParmList [1] = "The response to this command was not received. " +
						"There may be a configuration or other problem with the underlying protocol.";	
	}
	
	/**
	 * Same header as CommandTimeout, whose name differs only in case. This one leaves out the
	 * sentence about the underlying protocol.
	 */
	public static void commandTimeout(String[] ParmList)
	{
		ParmList [0] = "TIMEOUT SUBMITTING COMMAND";
		ParmList [1] = "The response to this command was not received.";	
	}
	
	// COMMANDERROR - when an error happens during the command.
	public static void commandError(String[] ParmList, 
										 String command, short RC, short Reason)
	{
		// The command is escaped once and then used in both the header and the text.
		command = escapeHtml(command);
		ParmList [0] = "ERROR DOING COMMAND: " + command;
		String errStr ="An error has occurred while performing the command: " + 
		                command + ".";
		errStr = errStr + "  Return Code: " + RC + " Reason:" + Reason + ".";

         // Return codes 25 and 26 replace the whole text, so the command, return code and reason
         // are not shown. The header still names the command.
         if (RC == 25 || RC == 26) {	// both of these mean Version Mismatch on systems prior to NPM/IP 1.3
		errStr = "You are using an NPM/IP 1.3 client with an NPM/IP 1.2 host system.  Some functions like connect expert " +
			 "are not supported by the 1.2 host.  All 1.2 functions will work from this interface.";
         }
         ParmList [1] = errStr;
	}
	
	// DefineProfileError - when an error happens accessing
	// the AESTVSM0 key.
	public static void defineProfileError(String[] ParmList, 
										  String inKey, short RC, short Reason)
	{
		inKey = escapeHtml(inKey);
		ParmList [0] = "ERROR ACCESSING AESTVSM0";
		String errStr ="Error accessing AESTVSM0 key: " + 
		                inKey + ".";
		errStr = errStr + "  Return Code: " + RC + " Reason:" + Reason + ".";
		ParmList [1] = errStr;
	}
	
	// NOUSERID - when no user id is found to process the request
	public static void noUserId(String[] ParmList)
	{
		ParmList [0] = "NO USER ID FOUND FOR REQUEST";
		ParmList [1] = "The user id and password is invalid for this request. " +
						"This may happen if the web server has been restarted," + 
						" this session has been inactive for too long, or this may " +
						"be a security violation.  Please log on with the appropriate " +
						"user id and password for this application.";
	}

	// NOVARIABLEENTERED - when no variable is entered or chosen
	// by the user.
	public static void noVariableEntered(String[] ParmList, String Variable)
	{
		// Escaped once here, because the same value appears in both the header and the text.
		Variable = escapeHtml(Variable);
		ParmList [0] = "NO '" + Variable + "' FIELD ENTERED";
		ParmList [1] = "The field: '" + Variable + "' is required for this function.  " +
						"Please press Back on your browser and enter or select this field.";
	}

	// INVALIDVARIABLEENTERED - when the variable entered by the
	// user is not within the allowed numeric range.
	public static void invalidVariableEntered(String[] ParmList, String Variable, String start, String end)
	{
		Variable = escapeHtml(Variable);
		start = escapeHtml(start);
		end = escapeHtml(end);
		ParmList [0] = "INVALID '" + Variable + "' FIELD ENTERED";
		ParmList [1] = "The field: '" + Variable + "' is not valid for this function.  " +
						"The field must be a numeric value between " + start +
																" and " + end + ".  " +
						"Please press Back on your browser and reenter this field.";
	}

	// INVALIDNUMERICENTERED - when the variable entered by the
	// user is not numeric.
	public static void invalidNumericEntered(String[] ParmList, String Variable)
	{
		Variable = escapeHtml(Variable);
		ParmList [0] = "INVALID '" + Variable + "' FIELD ENTERED";
		ParmList [1] = "The field: '" + Variable + "' is not valid for this function.  " +
						"The field must be a numeric value.  " +
						"Please press Back on your browser and reenter this field.";
	}

	// INVALIDVARIABLEFORMAT - when the variable entered by the
	// user is improperly formed.
	public static void invalidVariableFormat(String[] ParmList, String Variable)
	{
		Variable = escapeHtml(Variable);
		ParmList [0] = "INVALID '" + Variable + "' FIELD ENTERED";
		ParmList [1] = "The field: '" + Variable + "' was not entered or is not valid for this function.  " +
						"You may want to check the format of this field. " +
						"Please press Back on your browser and reenter this field.";
	}

	// INVALIDOPTION - when the option selected by the
	// user is invalid.
	public static void invalidOption(String[] ParmList, String Option1, String Option2)
	{
		Option1 = escapeHtml(Option1);
		Option2 = escapeHtml(Option2);
		ParmList [0] = "INVALID '" + Option1 + "' OPTION";
		ParmList [1] = "The option: '" + Option1 + "' is not valid for this function. " +
						"Please press Back on your browser and select the " + Option2 + " option.";
	}

	// NOVTAMAPPLICATION - when AESVTCMD is not active.
	public static void noVTAMApplication(String[] ParmList)
	{
		ParmList [0] = "VTAM APPLICATION NOT ACTIVE";
		ParmList [1] = "The VTAM application AESVTCMD is not active. " +
						"This application must be started in VTAM to allow the " +
						"VTAM command interface to work.  Please check if this " +
						"application has been properly installed and started.";
	}

	// NOMVSCOMMAND - when the MVS command processor cannot
	// issue an MVS command
	public static void noMVSCommand(String[] ParmList, String rc, String errcd)
	{
		rc = escapeHtml(rc);
		errcd = escapeHtml(errcd);
		ParmList [0] = "MVS COMMAND PROCESSOR ERROR";
		ParmList [1] = "An error has occurred with the MVS command processor" +
						" while issuing the MCSOPMSG macro.  The return code " + 
						"is: " + rc + ".  The reason code is:" + errcd + ".";
	}

	// OPENACBFAILEDVTAM - when the VTAM OPEN ACB command fails.
	public static void openACBFailedVTAM(String[] ParmList, short Reason)
	{
		// Reason is a short and is appended as its decimal value with no space after the colon,
		// for example "is:8".
		ParmList [0] = "VTAM OPEN ACB FAILED";
		ParmList [1] = "The VTAM OPEN ACB command failed.  The ACBERFLG value " +
						"is:" + Reason + ".  If you continue to have this " +
						 "failure,  please contact technical support.";
	}
	
	// CLOSEACBFAILEDVTAM - when the VTAM CLOSE ACB command fails.
	public static void closeACBFailedVTAM(String[] ParmList, short Reason)
	{
		ParmList [0] = "VTAM CLOSE ACB FAILED";
		ParmList [1] = "The VTAM CLOSE ACB command failed.  The ACBERFLG value " +
						"is:" + Reason + ".  If you continue to have this " +
						 "failure,  please contact technical support.";
	}

	
	// SENDCMDFAILEDVTAM - when the VTAM SENDCMD fails.
	public static void sendcmdFailedVTAM(String[] ParmList, short Reason)
	{
		ParmList [0] = "VTAM SENDCMD FAILED";
		ParmList [1] = "The VTAM SENDCMD failed.  The RPLFDB2 value " +
						"is:" + Reason + ".  If you continue to have this " +
						 "failure,  please contact technical support.";
	}

	// NOHISTORYDATA - when a History data retrieval
	// returns no data
	public static void noHistoryData(String[] ParmList, String reportName)
	{
		String aestupdStr="AESTUPD1";
		// Only the exact, case-sensitive name History selects AESTUPD1, and every other report
		// name selects AESTUPD3. reportName must not be null, because compareTo is called on it.
		// The text carries <br><br> markup, which formatErrors passes through unescaped.
		if (reportName.compareTo("History") != 0)
			aestupdStr="AESTUPD3";
		ParmList [0] = "NO DATA FOUND FOR REQUEST";
		ParmList [1] = "No data was found for the date, time, or other selection" +
						" criteria entered.  You may wish to reenter" + 
						" the selection criteria.  To get reports for this function," + 
						" the host VSAM data sets must be loaded with data extracted" +
						" from SMF.  This is normally done by the host monitor automatically." +
						"<br><br>In rare cases, the job " + aestupdStr + " must be " +
						"run to extract the SMF records.  This job will update " +
						"the VSAM data sets used by this product.  For example, " +
						"data may be missing for a period of time while the VSAM " +
						"data sets are being reorganized. You may wish to refer to the installation " +
						"documentation for more information on the " + aestupdStr + " job." +
						"<br><br>Historical data may not be available for a short period " +
						"of time while the " + aestupdStr + " job is being run.  In this case, " +
						"please wait for a few minutes and re-submit your request." +
						"<br><br>You may also want to make sure that the kind of data you are " +
						"requesting is indeed being collected.  For example, if you want " +
						"to see historical data on response times for the network, then " +
						"critical resources must be defined and monitored.  Please make " +
						"sure that data exists at your installation for the type of report " +
						"you wish to see.";
	}

	// NOVTAMBFRPOOLDATA - when a VTAM Buffer Pool data
	// retrieval returns no data
	public static void noVTAMBfrPoolData(String[] ParmList)
	{
		ParmList [0] = "NO DATA FOUND FOR REQUEST";
		ParmList [1] = "No data was found for the date, time, or other selection" +
						" criteria entered.  For example, if you have asked " + 
						"to view only data for pools that are in expansion, then " +
						"there may be no such pools for the time period you are examining." +
						"<br><br>";
	}

	// NOCSMDATA - when a CSM data retrieval returns no data
	public static void noCSMData(String[] ParmList)
	{
		ParmList [0] = "NO DATA FOUND FOR REQUEST";
		ParmList [1] = "No data was found for the date, time, or other selection" +
						" criteria entered.  For example, if you have asked " + 
						"to view CSM alerts for an address space, then " +
						"there may be no alerts for the time period you are examining." +
						"<br><br>";
	}

	// NOSESSIONLOGDATA - when a session log data retrieval
	// returns no data
	public static void noSessionLogData(String[] ParmList)
	{
		ParmList [0] = "NO DATA FOUND FOR REQUEST";
		ParmList [1] = "No data was found for the date, time, or other selection" +
						" criteria entered.  You may wish to reenter" + 
						" the selection criteria.  To get reports for this function," + 
						" the SMF or FTP server exits must be properly installed." +
						"  You may want to make sure that this has been properly done.";
	}

	// NOAPPLSACTIVE - when no applications are active at the host
	public static void noApplsActive(String[] ParmList)
	{
		ParmList [0] = "NO APPLICATIONS ACTIVE";
		ParmList [1] = "No applications active at the host. You may wish to make " +
						"sure there is no problem accessing the host via the communications " +
						"network and that the host and TCP/IP stack are functioning properly.";
	}

	// NOCLIENTSACTIVE - when no clients are active at the host
	public static void noClientsActive(String[] ParmList)
	{
		ParmList [0] = "NO CLIENTS ACTIVE";
		ParmList [1] = "No clients active at the host. You may wish to make " +
						"sure there is no problem accessing the host via the communications " +
						"network and that the host and TCP/IP stack are functioning properly.";
	}

	// RELEASEMISMATCH - when a command to Connect Expert
	// has failed
	public static void releaseMismatch(String[] ParmList)
	{
		ParmList [0] = "COMMAND FAILED";
		ParmList [1] = "The command for Connect Expert has failed.   " +
		                "This may happen if there is a mismatch " +
		                 "between the client and host release levels.  " +
		                 "You may wish to check the installation for " +
		                 "the host if both host and client are at the same release.  " +
		                 "Some functions may be available in spite of " +
		                 "mismatching host/client releases.  You may wish to try the navigation " +
		                 "tabs to continue working.";
	}		

	// NORESOURCECHOSEN - when no resource was chosen
	public static void noResourceChosen(String[] ParmList)
	{
		ParmList [0] = "NO RESOURCE CHOSEN";
		ParmList [1] = "No resource was chosen.  This field must be entered " +
						"to perform the function. Please make sure this field is properly " +
						"selected or entered.";	
	}

	// NOHOSTDEFINED - when no hosts are defined
	public static void noHostDefined(String[] ParmList)
	{
		ParmList [0] = "NO HOSTS DEFINED";
		ParmList [1] = "No hosts were found defined for this company.  You may want to define hosts "+
					   "first using the Add Host function.  If hosts are indeed defined, there may be " +
					   "a communications or other problem accessing the host or host files.";
	}

	// NOALERTDETAILDATA - when no alert occurred in the interval
	public static void noAlertDetailData(String[] parmList)
	{
		parmList [0] = "NO DATA FOUND";
		parmList [1] = "No alert occurred in this interval.";
	}

	// NOLINKVIEWDATA - when a LinkView data retrieval
	// returns no data
	public static void noLinkViewData(String[] parmList)
	{
		parmList [0] = "NO DATA FOUND";
		parmList [1] = "Please check the Host Monitor for error messages.";
	}

	// CANTDOLOOPBACK - when the loopback address is chosen
	public static void cantDoLoopbackAddress(String[] ParmList)
	{
		ParmList [0] = "INVALID ADDRESS CHOSEN";
		ParmList [1] = "The loopback address '127.0.0.1' is invalid for " +
						"this function.  Please select another address to view.";
	}

	// CANTDOHIGHVALUES - when the high values address is chosen
	public static void cantDoHighValuesAddress(String[] ParmList)
	{
		ParmList [0] = "INVALID ADDRESS CHOSEN";
		ParmList [1] = "The high values address '255.255.255.255' is invalid for " +
						"this function.  " +
						 "The high values address is assigned to UDP datagrams " +
						 "which do not have a foreign port association.  " +
						 "Please select another address to view.";
	}

	// NORESOURCESMONITORED
	public static void noResourcesMonitored(String[] ParmList)
	{
		ParmList [0] = "NO RESOURCES BEING MONITORED";
		ParmList [1] = "No resources were found monitored by this host.  You may want to start " +
					   "monitoring by using the Master functions, if you have the appropriate level of authority.  " +
					   "If resources are indeed being monitored by this host, there may be " +
					   "a communications or other problem accessing the host or host files.";
	}

	// NORESOURCESDEFINED
	public static void noResourcesDefined(String[] parmList)
	{
		parmList [0] = "NO RESOURCES DEFINED";
		parmList [1] = "No resources were found defined for this host.  You may want to define resources "+
					   "first using the Add Resource function.  If resources are indeed defined, there may be " +
					   "a communications or other problem accessing the host or host files.";
	}

	// MISMATCHEDRESOURCES
	public static void mismatchedResources(String[] parmList)
	{
		parmList [0] = "MONITORED RESOURCE DELETED";
		parmList [1] = "Some resources were deleted while being monitored.  Please update your host files.";
	}

	// INVALIDPORTNUM
	public static void invalidPortNumber(String[] ParmList)
	{
		ParmList [0] = "INVALID PORT NUMBER";
		ParmList [1] = "A system logic error has occurred.  The port number " +
						"passed is invalid. Please report this to the appropriate " +
						"support personnel for this product.";
	}

	// NOVALUECHOSEN - when a required value is not chosen
	public static void noValueChosen(String[] ParmList, String ValueToChoose)
	{
		// The value is escaped before it goes into both the header and the text.
		ValueToChoose = escapeHtml(ValueToChoose);
		ParmList [0] = "NO " + ValueToChoose + " CHOSEN";
		ParmList [1] = "No " + ValueToChoose + " was chosen for the report/graph desired.  "+
				"This field must be entered to perform the function. " +
				"Please make sure this field is properly " +
				"selected or entered.";
	}

	// NOUSERIDPASSWORDS
	public static void noUseridPassword(String[] ParmList)
	{
		ParmList [0] = "NO USER ID OR PASSWORDS";
		ParmList [1] = "No user IDs or passwords could be found.  There may be a problem " +
					   "accessing the files at the host or you may be using RACF or other security " +
					   "to control access.  In that " +
					   "case, you will not see user IDs from this product, you must use the " +
					   "security mechanism to view or add user IDs.";
	}

	// REQUIREDFIELDNOTENTERED
	public static void requiredFieldNotEntered(String[] parmList)
	{
		parmList [0] = "REQUIRED FIELDS NOT ENTERED";
		parmList [1] = "One or more of the fields in the previous page were not entered or were invalid.  " +
					   "For example, a non-numeric value was entered in a numeric " +
					   " field.";
	}

	// NOACCESSTOHOST
	public static void noAccessToHost(String[] parmList, String host, String port)
	{
		host = escapeHtml(host);
		// Here the port arrives as a String, so it is escaped along with the host.
		port = escapeHtml(port);
		parmList [0] = "NO ACCESS TO HOST";
		parmList [1] = "The host address and port number provided: " + host + 
					   " port: " +  port + 
						" cannot be accessed.  Either the hostAddress is not active, " +
						"you have entered your web server address, or no userids and " +
						"passwords are contained in the hostAddress monitor files.";
	}

	// INVALIDLOGONINFO
	public static void invalidLogonInfo(String[] parmList)
	{
		parmList [0] = "INVALID LOGON ID OR PASSWORD";
		parmList [1] = "The logon user ID and password could not be verified.  A valid user ID and password " +
					   "must be used for further access.";
	}

	// NEWHOSTNOTACTIVE
	public static void newHostNotActive(String[] parmList, String newHost)
	{
		newHost = escapeHtml(newHost);
		parmList [0] = "CANNOT ACCESS HOST " + newHost;
		parmList [1] = "The selected host may not be active.";
	}

	// ACCESS DENIED to LinkView
	public static void accessToLinkViewDenied(String[] parmList)
	{
		parmList [0] = "ACCESS DENIED!";
		parmList [1] = "LinkView is not available to PM users.";
	}

	// INVALIDREFRESHINTERVAL
	public static void invalidRefreshInterval(String[] parmList)
	{
		parmList [0] = "INVALID REFRESH INTERVAL";
		parmList [1] = "The refresh interval must be set to be a numeric value " +
			               "between 30 and 400 seconds.";
	}

	// ERRORVIEWINGHOST
	public static void errorViewingHost(String[] parmList, String rc, String reason)
	{
		rc = escapeHtml(rc);
		reason = escapeHtml(reason);
		parmList [0] = "ERROR VIEWING HOSTS";
		parmList [1] = "An error has occurred while performing the view host command. " +
			               "Return Code: " + rc + " Reason:" + reason + "." +
			               "  More help may be available in the host return codes "+
			               "section of the help.";
	}

	// ERRORADDINGHOST
	public static void errorAddingHost(String[] parmList, String rc, String reason)
	{
		rc = escapeHtml(rc);
		reason = escapeHtml(reason);
		parmList [0] = "ERROR ADDING HOSTS";
		parmList [1] = "An error has occurred while performing the add host command. " +
			               "Return Code: " + rc + " Reason:" + reason + "." +
			               "  More help may be available in the host return codes "+
			               "section of the help.";
	}

	// DUPLICATEHOSTNAME
	public static void duplicateHostName(String[] parmList)
	{
		parmList [0] = "DUPLICATE HOST NAME";
		parmList [1] = "The host name entered already exists.";
	}

	// DUPLICATEHOSTADDRESS
	public static void duplicateHostAddress(String[] parmList)
	{
		parmList [0] = "DUPLICATE HOST ADDRESS AND PORT NUMBER";
		parmList [1] = "The address and port number entered already belongs to an existing host.";
	}

	// INVALIDHOSTNAME
	public static void invalidHostName(String[] parmList)
	{
		parmList [0] = "INVALID HOST NAME";
		parmList [1] = "The host name parameter was not entered or was invalid.  The host name " +
			               "must be greater than 0 and less than 17 characters.  The name does " +
			               "not have to match the DNS name.";
	}

	// INVALIDADDRESSFIELD
	public static void invalidAddressField(String[] parmList)
	{
		parmList [0] = "INVALID ADDRESS FIELD";
		parmList [1] = "The address field parameter was not entered or was invalid.  The IP address " +
		                   "field must be valid and in the format 'n.n.n.n'.";
	}

	// INVALIDPORTFIELD
	public static void invalidPortField(String[] parmList)
	{
		parmList [0] = "INVALID PORT FIELD";
		parmList [1] = "The port field parameter was not entered or was invalid.  The port " +
		                   "field must be numeric.";
	}

	// NOHOSTSELECTED
	public static void noHostSelected(String[] parmList)
	{
		parmList [0] = "NO HOSTS SELECTED";
		parmList [1] = "No hosts selected to delete.  At least one host IP address must be selected " +
		                  "to complete this function.";
	}

	// ERRORDELETINGHOST
	public static void errorDeletingHost(String[] parmList, String rc, String reason)
	{
		rc = escapeHtml(rc);
		reason = escapeHtml(reason);
		parmList [0] = "ERROR FROM HOST COMMAND";
		parmList [1] = "An error was encountered from the host monitor while doing the delete host command. " +
		                  "RC: " + rc + " Reason:" + reason;
	}

	// INVALIDMONFREQUENCY
	public static void invalidMonFrequency(String[] parmList)
	{
		parmList [0] = "INVALID MONITORING FREQUENCY";
		parmList [1] = "The monitoring frequency selected is invalid or was not entered.  " +
		                  "The monitoring frequency must be greater than 0 and less than 3600 seconds.";
	}

	// INVALIDPACKETSIZE
	public static void invalidPacketSize(String[] parmList, int packetNum)
	{
		parmList [0] = "INVALID PACKET SIZE";
		// packetNum is an int, so it prints as digits and is not escaped.
		parmList [1] = "The packet " + String.valueOf(packetNum) + 
		                  " parameter is invalid. Valid packet sizes are 256, 512, 1024, and 2048.";
	}

	// ERRORADDINGRESOURCE
	public static void errorAddingResource(String[] parmList, String rc, String reason)
	{
		rc = escapeHtml(rc);
		reason = escapeHtml(reason);
		parmList [0] = "ERROR ADDING RESOURCES";
		parmList [1] = "An error has occurred while performing the add resource command. " +
			               "Return Code: " + rc + " Reason:" + reason + "." +
			               "  More help may be available in the host return codes "+
			               "section of the help.";
	}

	// ERRORVIEWINGRESOURCE
	public static void errorViewingResource(String[] parmList, String rc, String reason)
	{
		rc = escapeHtml(rc);
		reason = escapeHtml(reason);
		parmList [0] = "ERROR VIEWING RESOURCES";
		parmList [1] = "An error has occurred while performing the view resource command. " +
			               "Return Code: " + rc + " Reason:" + reason + "." +
			               "  More help may be available in the host return codes "+
			               "section of the help.";
	}

	// INVALIDTHRESHOLD
	public static void invalidThreshold(String[] parmList)
	{
		parmList [0] = "INVALID THRESHOLD";
		parmList [1] = "The threshold selected for starting performance alerting is invalid.  " +
		                  "The threshold must be a numeric value between 1 and 10000.";
	}

	// ALLRESOURCESMONITORED
	public static void allResourcesMonitored(String[] parmList)
	{
		parmList [0] = "NO RESOURCES TO START MONITORING";
		parmList [1] = "All resources are already being monitored for this host. " +
		                    " No resources can be started.";
	}

	// ERRORSTARTINGMONITOR
	public static void errorStartingMonitor(String[] parmList)
	{
		parmList [0] = "Error starting monitoring";
		parmList [1] = "One or more resources encountered an error starting monitoring.  " +
		                    "The resource may not be defined properly or a communications " +
		                    "error may have been encountered.";
	}

	// MISMATCHEDPASSWORD
	public static void mismatchedPasswords(String[] parmList)
	{
		parmList [0] = "PASSWORDS DO NOT MATCH";
		parmList [1] = "The first and second password fields do not match.  Please reenter.";
	}

	// INVALIDPASSWORD
	public static void invalidPassword(String[] parmList, String which)
	{
		// which is trimmed before it is escaped, so it must not be null; trim throws before
		// escapeHtml could turn null into text. The header uses the upper-cased form and the text
		// keeps the original case. For example, " new " gives "INVALID NEW PASSWORD" and "The new
		// password field".
		parmList [0] = "INVALID " + escapeHtml(which.trim().toUpperCase()) + " PASSWORD";
		parmList [1] = "The " + escapeHtml(which.trim()) + " password field was not entered or was invalid.  " +
					                      "The field must be 1 to 8 alphanumeric characters.";
	}

	// INVALIDUSERID
	public static void invalidUserId(String[] parmList)
	{
		parmList [0] = "INVALID USER ID";
		parmList [1] = "The user ID field was not entered or was invalid.  " +
		                    "The field must be 1 to 8 alphanumeric characters.";
	}

	// DUPLICATEUSERID
	public static void duplicateUserId(String[] parmList)
	{
		parmList [0] = "Duplicate userid";
		parmList [1] = "The userid you are adding has already been defined. Please check your entry.";
	}

	// NOMIBDATAFOUND 
	public static void noMibDataFound(String[] parmList)
	{
		parmList [0] = "NO DATA FOUND";
		parmList [1] = "No data was found for the MIB parameters specified.";
	}

	// UNKNOWNHOST - when the host address of an SNMP query
	// is not known.
	public static void unknownHostError(String[] ParmList, String host)
	{
		// Two-argument overload for SNMP queries. The three-argument one above is for the host
		// monitor and also prints the port.
		host = escapeHtml(host);
		ParmList [0] = "UNKNOWN HOST";
		ParmList [1] = "The host address is not known in this network.  " +
					   "This error was received while attempting the SNMP query for host: " + host 
					   + ".  There may be a problem with " +
					   "the network access from the server to this address, the address may" +
					   " not support SNMP, or the community name may not " +
					   "be correct.";
	}

	// NORESPONSE - when there is no response from the host
	// to an SNMP query
	public static void noResponseError(String[] ParmList, String host)
	{
		host = escapeHtml(host);
		ParmList [0] = "NO RESPONSE";
		ParmList [1] = "No response was received while attempting the SNMP query for host: " + host
					   + ".  There may be a problem with " +
					   "the network access from the server to this address, the address may" +
					   " not support SNMP, or the community name may not " +
					   "be correct.";
	}

	// SNMPEXCEPTION - when an exception is received from
	// the SNMP query
	public static void snmpExceptionError(String[] ParmList, String host)
	{
		host = escapeHtml(host);
		ParmList [0] = "SNMP EXCEPTION";
		ParmList [1] = "An exception was received while attempting the SNMP query for host: " + host
					   + ".  There may be a problem with " +
					   "the SNMP query attempted.";
	}

	// SOCKETERROR - when a socket error is encountered
	// during the SNMP query
	public static void socketError(String[] ParmList, String host)
	{
		host = escapeHtml(host);
		ParmList [0] = "SOCKET ERROR";
		ParmList [1] = "A socket error was encountered attempting the SNMP query for host: " 
				+ host+ ".  There may be a problem with " +
					   "the network access to this address.";
	}

	// Encodes a plain text value for inclusion in the HTML page.
	private static String escapeHtml(String value)
	{
		// String.valueOf turns a null value into the text null, so a null argument shows as null
		// in the message instead of throwing.
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			// Each character is handled once, so an existing entity is escaped again and &lt;
			// becomes &amp;lt;. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c); break;
			}
		}
		return sb.toString();
	}
}
