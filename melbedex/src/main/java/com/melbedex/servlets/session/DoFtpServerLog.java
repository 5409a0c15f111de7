/*
 * Lists a host's FTP server log records as an HTML page, for the filters given in the request.
 * doPost first reads and checks the request parameters, then writes the page header and heading
 * menu, and checks that an event type was chosen and that the user is valid. If all checks pass,
 * it fetches up to three kinds of records through Command_46, merges them, sorts them, and prints
 * them in reverse order. Every check and fetch writes into the shared two-slot Errors array, so
 * the last failure recorded is the one shown in place of the listing. doGet sends GET requests
 * down the same path.
 */
package com.melbedex.servlets.session;

import com.melbedex.services.protocol.Command_46;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/*******************************************************************************
 *<p>
 * DoFtpServerLog.class
 * </p>
 * This servlet extends the <CODE>HttpServlet</CODE> class
 * and lists the FTP server log records of a host.
 *<p>
 * 	  The get parameters to be set in the http request, are :
 *<p>
 *               Host - Host IP address
 *               HostName - Host name
 *               HostPort - Host port
 *               Company - company name
 *               Access - menu access level
 *               StartTime - hh:mm:ss
 *               StartDate - mm/dd/yyyy
 *               EndDate - mm/dd/yyyy
 *               EndTime - hh:mm:ss
 *               ForeignPort - port number
 *               Address - v.w.x.v
 *               Subcommand
 *               UserID
 *               GetOpen, GetPswd, GetSubcommand - event types ("on")
 *</p>
 **********************************************************************
 */
public class DoFtpServerLog
extends HttpServlet implements SingleThreadModel {

	/**
	 * Does all the work in one pass: parse the parameters, validate, write the menu, check the
	 * user, fetch, merge, sort and print. Each stage runs only while gotError is still false,
	 * apart from the page header and menu, which are always written.
	 */
	public void doPost(HttpServletRequest  req, HttpServletResponse res)
	throws ServletException, IOException
	{
		// x, x1 and x2 are loop counters, but their values after the merge loops are also read
		// later as the number of records of each kind.
		int                  i = 0, startDay = 0, startMonth = 0, startYear = 0,
		                     endDay = 0, endMonth = 0, endYear = 0,
		                     startHour = 0, startMinutes = 0, startSeconds = 0,
		                     endHour = 0, endMinutes = 0, endSeconds = 0,
		                     m, x, x1, x2, numLines, numSubcmds, numPswd;
		// When the Subcommand or UserID parameter is absent, these defaults reach the fetch calls
		// as they are: four spaces for the subcommand and a single space for the user ID.
		String               title =  "FTP Server Log",   // Menu title,
		                     hostToDo = null,   // Host to do
		                     hostName = "",     // Host name
		                     PortToDo = "",     // Host port selected
		                     Access = "0",      // Menu access level
		                     Company = null,
		                     startDateToDo = "", // Start date to get
		                     endDateToDo = "",	// End date to get
		                     startTimeToDo = "", // Start time to get
		                     endTimeToDo = "",  // End time to get
		                     addressToDo,       // Address to get
		                     subcmdToDo = "    ",   // Subcommand to get
		                     userIDToDo = " ",	// User ID to get
		                     foreignPortToDo,   // Foreign port to get
		                     getOpenToDo = "",     // Conn / disconnect to get
		                     getPswdToDo = "",     // User verify to get
		                     getSubcmdToDo = "";   // Subcommand to get
		// A1 to A4 hold the four fields of the Address filter and stay 0 when Address is absent or
		// empty. k holds the position of the first '%' in an output line.
		int                  A1 = 0,
		                     A2 = 0,
		                     A3 = 0,
		                     A4 = 0,
		                     k = 0;
		// Julian day numbers from CFunctions.getJulian. They stay 0 when no date is entered and
		// are passed to the fetch calls together with the plain day, month and year values.
		int                  startJulDay = 0,
		                     endJulDay = 0;
	    Enumeration          values;
	    String               s, sLine, p;
		// Errors[0] holds the error title and Errors[1] its text. A later error overwrites an
		// earlier one, so only one message is ever shown.
		String[]             Errors = new String[2];
	    boolean              GotData = false,
	                         gotError = false,  // an error has been found
                             gotADate = false;  // a date or time was entered


		// Used as the host port when HostPort is absent. Because it is a short, a HostPort such as
		// 70000 fails to parse and is reported as an invalid port.
		short                PortIn = 5050;
		// Stays 0 when ForeignPort is absent or empty.
		int                  foreignPortIn = 0;
		PrintWriter          out;
		StringBuffer         sb;
        /*************************************************************************
         *
         *  The listed application specific parameter codes will come 
         *  from the REQUEST.  These will match the parameter requests 
         *  determined in the FORM.  The listed variables will bring in 
         *  all of the parameter values.
         *  
         *************************************************************************/
		

	    values = req.getParameterNames();

	    // Only the first value of each parameter is read. The container decides the order of the
	    // names, so when two parameters are bad, that order decides which error message remains.
	    while( values.hasMoreElements() )
	    {
	    	s = (String)values.nextElement();
	    	
	    	    	
    		// Names must match exactly, including case. Any parameter not listed here is ignored.
    		if( s.compareTo("HostName") == 0) 
    			hostName = req.getParameterValues(s)[0];
    		else
    		if( s.compareTo("Company") == 0) 
    			Company = req.getParameterValues(s)[0];
    		else
    		if( s.compareTo("Host") == 0) 
    			hostToDo = req.getParameterValues(s)[0];
    		else
    		if( s.compareTo("Access") == 0) 
    			Access = req.getParameterValues(s)[0];
    		else
    		if( s.compareTo("HostPort") == 0)	
    		{
    			PortToDo = req.getParameterValues(s)[0];
		    	try
		    	{ 
			    	// For example "21" gives 21, while "abc" or an out-of-range value throws and
			    	// sets the port error.
			    	PortIn = Short.parseShort(PortToDo);
				} 
			    catch ( NumberFormatException e ) 
				{
					CErrors.invalidPortNumber( Errors ); 
					gotError = true;
				}
    		}
    		else
		    if( s.compareTo("StartDate") == 0) 
			{
				startDateToDo = req.getParameterValues(s)[0];
				// An empty date leaves the day, month, year and Julian values at 0 and does not
				// set gotADate. The all-or-nothing check below then reports it if any other date
				// or time field was filled in.
				if (startDateToDo.length() > 0)
				{
				     startDay   = CFunctions.getDay(startDateToDo);
				     startMonth = CFunctions.getMonth(startDateToDo);
				     startYear  = CFunctions.getYear(startDateToDo);
				     startJulDay = CFunctions.getJulian( startDay, startMonth, startYear);
				     gotADate = true;

					 // A zero day, month or year is treated as a failed parse of the 'mm/dd/yyyy'
					 // text.
					 if (startDay == 0 || startMonth == 0 || startYear == 0)
					 {
						Errors[0] = "Invalid start date entry";
					    Errors[1] = "The start date parameter has not " +
							         " been properly entered.  " +
									 "The date must be valid and in the " +
							         "format 'mm/dd/yyyy'.  The slashes " +
							         "must be entered.";
					    gotError = true;
					 }
				}
			}
			else if (s.compareTo("StartTime") == 0)
			{
				startTimeToDo  = req.getParameterValues(s)[0];
				if (startTimeToDo.length() > 0)
				{
				     startHour    = CFunctions.getMyHour(startTimeToDo);
				     startMinutes = CFunctions.getMinutes(startTimeToDo);
				     startSeconds = CFunctions.getSeconds(startTimeToDo);
				     gotADate = true;

					 // Times use 99, not 0, as the failure value, because 0 is a valid hour,
					 // minute or second.
					 if (startHour == 99 || startMinutes == 99 || startSeconds == 99)
					 {
						Errors[0] = "Invalid start time entry";
					    Errors[1] = "The start time parameter has not " +
							         " been properly entered.  " +
									 "The time must be valid and in the " +
							         "format 'hh:mm:ss'.  The colons " +
							         "must be entered.";
					    gotError = true;
					 }
				}
			}			 
			else if (s.compareTo("EndDate") == 0)
			{
				endDateToDo = req.getParameterValues(s)[0];
				if (endDateToDo.length() > 0)
				{
				     endDay   = CFunctions.getDay(endDateToDo);
				     endMonth = CFunctions.getMonth(endDateToDo);
				     endYear  = CFunctions.getYear(endDateToDo);
				     endJulDay = CFunctions.getJulian( endDay, endMonth, endYear);
				     gotADate = true;

					 if (endDay == 0 || endMonth == 0 || endYear == 0)
					 {
						Errors[0] = "Invalid end date entry";
					    Errors[1] = "The end date parameter has not " +
							         " been properly entered.  " +
									 "The date must be valid and in the " +
							         "format 'mm/dd/yyyy'.  The slashes " +
							         "must be entered.";
					    gotError = true;
					 }
				}
			}
			else if (s.compareTo("EndTime") == 0)
			{
				endTimeToDo  = req.getParameterValues(s)[0];
				if (endTimeToDo.length() > 0)
				{
				     endHour    = CFunctions.getMyHour(endTimeToDo);
				     endMinutes = CFunctions.getMinutes(endTimeToDo);
				     endSeconds = CFunctions.getSeconds(endTimeToDo);
				     gotADate = true;

					 if (endHour == 99 || endMinutes == 99 || endSeconds == 99)
					 {
						Errors[0] = "Invalid end time entry";
					    Errors[1] = "The end time parameter has not " +
							         " been properly entered.  " +
									 "The time must be valid and in the " +
							         "format 'hh:mm:ss'.  The colons " +
							         "must be entered.";
					    gotError = true;
					 }
				}
			}
			else if (s.compareTo("Address") == 0)
			{
				addressToDo  = req.getParameterValues(s)[0];
				if (addressToDo.length() > 0)
				{
				     // The same address text is parsed four times, once for each field. No range
				     // check is made on the results.
				     A1 = CFunctions.parseAddressField1( addressToDo );
					 A2 = CFunctions.parseAddressField2( addressToDo );
					 A3 = CFunctions.parseAddressField3( addressToDo );
					 A4 = CFunctions.parseAddressField4( addressToDo );
				}
			}
			else if (s.compareTo("Subcommand") == 0)
			{
				subcmdToDo  = req.getParameterValues(s)[0];
				if (subcmdToDo.length() == 0)
				{
				    // An empty subcommand is replaced by four spaces. Upper-casing means, for
				    // example, that "retr" is sent as "RETR".
				    subcmdToDo = "    ";
				}
				subcmdToDo = subcmdToDo.toUpperCase();
			}
			else if (s.compareTo("UserID") == 0)
			{
				userIDToDo  = req.getParameterValues(s)[0];
				if (userIDToDo.length() == 0)
				{
					// An empty user ID becomes eight spaces, unlike the single-space default used
					// when the parameter is absent.
					userIDToDo = "        ";
				}
				userIDToDo = userIDToDo.toUpperCase();
			}
			else if (s.compareTo("ForeignPort") == 0)
			{
				foreignPortToDo  = req.getParameterValues(s)[0];
				if (foreignPortToDo.length() > 0)
				{
					try
					{
				       // Parsed as an int, not a short, so no 16-bit port range applies here.
				       foreignPortIn = Integer.parseInt( foreignPortToDo);
					}
					catch ( NumberFormatException e )
					{
					    Errors[0] = "Invalid foreign port";
					    Errors[1] = "The foreign port parameter has not " +
							         " been properly entered.  " +
									 "The port is a numeric value.  " +
							         "Please check the entry.";
					    gotError = true;
					}
				}
			}
			else if( s.compareTo("GetOpen") == 0) 
				getOpenToDo = req.getParameterValues(s)[0];
			else if( s.compareTo("GetPswd") == 0) 
				getPswdToDo = req.getParameterValues(s)[0];
			else if( s.compareTo("GetSubcommand") == 0) 
				getSubcmdToDo = req.getParameterValues(s)[0];
			
	    }
	    // The cross-field check runs only when at least one date or time was entered and no field
	    // failed on its own.
	    if( gotADate 
	    && ! gotError )
	    {
	    	// The non-short-circuit '|' only combines three booleans. The branch is taken only
	    	// when all four fields are non-empty. For example, a start date and end date with an
	    	// empty start time fall to the "all must be entered" error.
	    	if ((startDateToDo.length() == 0
					  | startTimeToDo.length() == 0
					  | endDateToDo.length() == 0) == false
					  && endTimeToDo.length() != 0)
					 {
					    // Compares year, then month, day, hour, minute and second, and stops at
					    // the first field that differs. For example, a start of 10:00:00 and an
					    // end of 09:59:59 on the same day passes every date test and fails at the
					    // hour. An end equal to the start is accepted.
					    if (endYear < startYear)
					    {
					        Errors[0] = "Invalid end date entry";
						    Errors[1] = "The ending year entered " +
								         "is smaller than the starting year.";
						    gotError = true;
					    }
					    else
					    if (endYear == startYear)
					    {
					        if (endMonth < startMonth)
						    {
						        Errors[0] = "Invalid end date entry";
							    Errors[1] = "The ending month entered " +
									         "is smaller than the starting month.";
							    gotError = true;
							}
							else
							if (endMonth == startMonth)
							{
							    if (endDay < startDay)
							    {
							        Errors[0] = "Invalid end date entry";
								    Errors[1] = "The ending day entered " +
										         "is smaller than the starting day.";
								    gotError = true;
								}
								else 
								if (endDay == startDay)
								{
								    if (endHour < startHour)
								    {
								        Errors[0] = "Invalid end time entry";
									    Errors[1] = "The ending hour entered " +
											         "is smaller than the starting hour.";
									    gotError = true;
									}
									else
									if (endHour == startHour)
									{
									    if (endMinutes < startMinutes)
									    {
									        Errors[0] = "Invalid end time entry";
										    Errors[1] = "The ending minute entered " +
												         "is smaller than the starting minute.";
										    gotError = true;
										}
										else
										if (endMinutes == startMinutes)
										{
										    if (endSeconds < startSeconds)
										    {
										        Errors[0] = "Invalid end time entry";
											    Errors[1] = "The ending second entered " +
													         "is smaller than the starting second.";
											    gotError = true;
											}
										}
									}
								}
							}
					    }
					 }
					 else
					 {
						// Reached when some, but not all, of the four date and time fields were
						// given.
						Errors[0] = "Invalid date / time entry";
					    Errors[1] = "The date / time parameters have not " +
							         " been properly entered.  If any date " +
									 "or time parameter is entered, then all "+
							         "must be entered.";
					    gotError = true;
					 }
	    }

	    /**
		 *
		 *  Set up content type
		 * 
		 */
		res.setContentType("text/html");
		// Obtained after setContentType so that the content type is already set when the writer is
		// created.
		out    = res.getWriter();

		out.println("<HTML><HEAD><TITLE>");
		out.println(title + "</TITLE><BODY>");

	     /**
		  *
		  * Set up heading menu
		  *
		  */

		 sb = new StringBuffer( 500 );

		 // Menu.setupSession writes the heading menu into sb. It runs even when validation failed,
		 // so the error page still has the menu.
		 Menu.setupSession( hostToDo, hostName, PortToDo, 
		              "ftpserverfields.htm", "FtpServer", 
		              "FTPServer", title, Access, Company,
		              res, sb );
           // The heading buffer is printed, emptied and dropped. A new buffer built below holds
           // the page body.
           out.println( sb );
           sb.setLength(0);
		     sb = null;

		/**
		* Continue, set up session
		*
		*/
	
		HttpSession session = req.getSession( true );

	  sb = new StringBuffer ();
	  /**
	   *
	   * Verify that a event type has been chosen
	   *
	   */
	    if ((getOpenToDo.compareTo("on") 
	            	!= 0 
	    	&& getPswdToDo.compareTo("on") 
					!= 0 
			&& getSubcmdToDo.compareTo("on") 
					!= 0 ))
		{
	 	    // At least one of GetOpen, GetPswd or GetSubcommand must equal exactly "on". Otherwise
	 	    // this error replaces any earlier one.
	 	    CErrors.noValueChosen( Errors, "FTP event type" );
		    gotError = true;
	    }

	    /**
	     *
		 * Determine user validity
		 *
		 */

		if (! gotError)
		gotError = CFunctions.gotUserIdNew
							     ( hostToDo,
								   PortIn,
						 		   session,
								   Errors,
								   req
								 );
									
	  	// Records are fetched only when the parameters, the event type choice and the user check
	  	// have all passed.
	  	if( ! gotError )
	  	{
	        // Each array has 6000 slots. The count returned by each fetch tells how many of them
	        // hold records.
	        String[]       OpenLines,
	                       PswdLines,
	                       SubcmdLines;
	        ArrayList      aList1;

			 	    /**
			 		*
			 		* Get connect / disconnect records
			 		*
			 		*/

			 	    OpenLines = new String[6000];
			 	    // Stays 0 when connect and disconnect records are not requested, so the merge
			 	    // loop for them adds nothing.
			 	    numLines = 0;

			 	    if( getOpenToDo.compareTo("on") 
			 	    		==  0 )
			 	    {
			 	    	// Passes the host, the port, the address fields, the start and end bounds
			 	    	// and the foreign port. Returns how many lines were stored in OpenLines.
			 	    	numLines = Command_46.getOpenConnect
					 	   		   ( hostToDo,
									 PortIn,
									 A1, A2, A3, A4,
									 startYear,
									 startMonth,
									 startJulDay,
									 startDay,
									 endYear, endJulDay,
									 startHour,
									 startMinutes,
									 endHour, endMinutes,
									 startSeconds, endSeconds,
					 			     OpenLines,
					 			     foreignPortIn,
					 			     Errors
					 			    );
			 	    }
			 	    /**
			 		*
			 		* Get user id verification records
			 		*
			 		*/

			 	    PswdLines = new String[6000];
					numPswd = 0;

			 	    if( getPswdToDo.compareTo("on") 
			 	    		==  0 )
			 	    	{
			 	    	// Same bounds as the connect fetch, but filtered by the upper-cased user
			 	    	// ID instead of the foreign port.
			 	    	numPswd = Command_46.getPswdVerify
					 	   		   ( hostToDo,
									 PortIn,
									 A1, A2, A3, A4,
									 startYear,
									 startMonth,
									 startJulDay,
									 startDay,
									 endYear, endJulDay,
									 startHour,
									 startMinutes,
									 endHour, endMinutes,
									 startSeconds, endSeconds,
									 PswdLines,
									 userIDToDo,
									 Errors
									);
			 	    	}
			 	    /**
			 		*
			 		* Get subcommand records
			 		*
			 		*/

			 	    SubcmdLines = new String[6000];
					numSubcmds = 0;
					 
			 	    if( getSubcmdToDo.compareTo("on") 
			 	    		==  0 )
			 	    	{
			 	    	// Filtered by both the user ID and the upper-cased subcommand.
			 	    	numSubcmds = Command_46.getFTPSubcommand
					 	   		   ( hostToDo,
									 PortIn,
									 A1, A2, A3, A4,
									 startYear,
									 startMonth,
									 startJulDay,
									 startDay,
									 endYear, endJulDay,
									 startHour,
									 startMinutes,
									 endHour, endMinutes,
									 startSeconds, endSeconds,
									 SubcmdLines,
									 userIDToDo, subcmdToDo, Errors
									);
			 	    	}
			 	    // A fetch that could not reach the host returns -1, its message in Errors
			 	    gotError = numLines < 0 || numPswd < 0 || numSubcmds < 0;
		  /**
			* 
			*
			* Consolidate the data
			*
			*/

	  	       aList1 = new ArrayList( 18000 );

	  	       // A negative count skips its loop and leaves its counter at 0. Otherwise each
	  	       // counter ends equal to its count.
	  	       for ( x = 0; x < numLines; x++ ) 
	  	       {
	  	     	  aList1.add( OpenLines[x] );
	  	       }
	  	       for ( x1 = 0; x1 < numPswd; x1++ ) 
	  	       {
	  	     	  aList1.add( PswdLines[x1] );
	  	       }
	  	       for ( x2 = 0; x2 < numSubcmds; x2++ ) 
	  	       {
	  	     	  aList1.add( SubcmdLines[x2] );
	  	       }

	     	   // A successful fetch that found nothing of any selected kind is reported as a
	     	   // no-data error.
	     	   if( ! gotError
	     	    	 && x == 0 && x1 == 0 && x2 == 0 )   
	    	   {
	    	       CErrors.noSessionLogData( Errors );
	    	       gotError = true;
			   }
	     	      
	     	      /** 
	   	 		 *
	   	 		 * Sort the lines
	   	 		 *
	   	 		 */
		     	if( x != 0 || x1 != 0 || x2 != 0 )
		     	{
		     			// Sorting uses the natural String order of the whole line. The text before
		     			// the first '%' therefore decides the order, even though that part is not
		     			// printed.
		     			aList1.trimToSize();
					    Collections.sort( aList1 );

						/**
							*
							*   Write out now, newest first
							*
							*/

						numLines = numLines + numPswd + numSubcmds;

						sb.append("<pre><tt>");

						    // Walks the merged list from its last element to its first. For
						    // example, 2 connect, 3 verify and 0 subcommand lines give 5, and m
						    // runs from 4 down to 0.
						    for (m = numLines - 1; m > -1; m--) 
						    {
						         sLine = (String) aList1.get( m );
						         p = "     " ;
						         // Show only the text after the first '%'
						         k = sLine.indexOf("%");
			                   // When a line has no '%', k becomes 0 and substring(1) drops the
			                   // first character. For example, "abc" is shown as "bc".
			                   if( k < 0 ) k = 0;
						         // Escaping makes characters such as '<' in a log line show as
						         // text instead of being read as HTML.
						         p += escapeHtml( sLine.substring( k + 1) );

					             sb.append(p + "<br>");
						    }
						    sb.append("</pre></tt>");
			    }
		}

					/**
					* 
					* Output error if it exists
					*
					*/

					if( gotError == true ) 
					{
					    // Any error replaces the whole body. If one fetch returned -1 while the
					    // others found lines, none of the lines are shown.
					    sb = CErrors.formatErrors( Errors[0], Errors[1] );
					}
					// Written in both cases, either the listing or the formatted error.
					out.println( "<br>" + sb );

					out.println("</BODY></HTML>");
				    out.close();
			}

/*************************************************************************/

	public void doGet(HttpServletRequest  req, HttpServletResponse res)
	throws ServletException, IOException
	{
		// GET requests take the same path, reading their parameters from the query string.
		doPost(req, res);

	}

	/**
	 * Replaces the five HTML-special characters with entities and leaves every other character as
	 * it is. For example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
	 */
	private static String escapeHtml( String text )
	{
		// Sets 16 characters of extra starting space for the longer entities. The buffer still
		// grows if more is needed.
		StringBuffer buf = new StringBuffer( text.length() + 16 );
		for ( int n = 0; n < text.length(); n++ )
		{
			char c = text.charAt( n );
			switch ( c )
			{
				case '<':  buf.append( "&lt;" );   break;
				case '>':  buf.append( "&gt;" );   break;
				case '&':  buf.append( "&amp;" );  break;
				case '"':  buf.append( "&quot;" ); break;
				case '\'': buf.append( "&#39;" );  break;
				default:   buf.append( c );
			}
		}
		return buf.toString();
	}
}
