/*
 * Walks the TN3270E server table of one SNMP agent with chained get-next orders and renders the
 * collected values as three HTML tables. The constructor runs init, which opens an authoritative
 * session to the host on port 161 and creates one empty vector per table column. getMib then calls
 * waitForOrder, which places the first get-next and polls flags that the SnmpCustomer callbacks
 * set. Each deliverSuccessfulOrder call places the next order from the OID it received and stores
 * one decoded value in that column's vector. The walk stops when an OID outside the table prefix
 * sets gotEnd, or when deliverFailedOrder sets gotErr. getMib then lays the vectors out row by
 * row, or returns a formatted error page, and cleanUpResources releases the vectors afterwards.
 */
package com.melbedex.snmp.mib.priv;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;
import com.melbedex.util.SnmpErrors;
import com.melbedex.util.SnmpFunctions;
import com.qualelio.services.protocol.snmp.CSM.CSMSecurityInfo;
import com.qualelio.services.protocol.snmp.SnmpAuthoritativeSession;
import com.qualelio.services.protocol.snmp.SnmpAuthoritativeSessionFactory;
import com.qualelio.services.protocol.snmp.SnmpConstants;
import com.qualelio.services.protocol.snmp.SnmpCustomer;
import com.qualelio.services.protocol.snmp.SnmpLocalInterfaces;
import com.qualelio.services.protocol.snmp.SnmpOrderInfo;
import com.qualelio.services.protocol.snmp.SnmpSecurityException;
import com.qualelio.services.protocol.snmp.SnmpService;
import com.qualelio.services.protocol.snmp.SnmpServiceConfiguration;
import com.qualelio.services.protocol.snmp.SnmpVarBind;

import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class Tn3270EGlobal implements SnmpCustomer
{
	// OID prefix of the TN3270E server table entries
	private static final String TN3270E_PREF   = "1.3.6.1.2.1.34.8.1.1.1";

	/**
	 * Column numbers: the sub-identifier that follows the prefix in each returned OID, which the
	 * switch in deliverSuccessfulOrder uses to pick the vector that receives the value.
	 */
	private static final int TN3270E_INDEX         		 = 1;
	private static final int TN3270E_INACTTIMEOUT		 = 2;
	private static final int TN3270E_INACTCHECK	      	 = 3;
	private static final int TN3270E_ACTTIMEOUT          = 4;
	private static final int TN3270E_ACTINTERVAL         = 5;
	private static final int TN3270E_FUNCS				 = 6;
	private static final int TN3270E_ADMINSTAT			 = 7;
	private static final int TN3270E_OPERSTAT			 = 8;
	private static final int TN3270E_SESSTERMSTATE		 = 9;
	private static final int TN3270E_SERVERTYPE			 = 10;
	private static final int TN3270E_CONTACT			 = 11;
	private static final int TN3270E_ROWSTAT			 = 12;

	/**
	 * Poll budget for waitForOrder: with 200 ms per poll and a counter that starts at 1, about 49
	 * polls (roughly 9.8 seconds) pass before the wait gives up, unless some value has already
	 * arrived.
	 */
	private static final int TOTAL_RETRIES = 50;

	/**
	 * These fields belong to each instance, so every instance keeps its own service, session and
	 * order state.
	 */
	public SnmpService m_service;
	public SnmpServiceConfiguration m_serviceConfiguration;
	/**
	 * Stays null if init caught an exception; gotErr is then set, so getMib never reaches getNext
	 * with this session.
	 */
	public SnmpAuthoritativeSession m_cSnmpRemoteAuthoritativeSession;
	public SnmpOrderInfo m_orderinfo;
	/**
	 * Order number handed to the next placeGetNextOrder call and replaced by the number that call
	 * returns.
	 */
	public int m_iOrderNumStart;
	public int m_recd;

	// Vectors to hold TN3270E server table data
	private Vector index   				= null;
	/**
	 * Elements are appended in the order the walk returns them, so getMib reads the k-th element
	 * of each vector as table row k.
	 */
	private Vector inactiveTimeout		= null;
	private Vector activityCheck		= null;
	private Vector activeTimeout		= null;
	private Vector activityInterval     = null;
	private Vector functions			= null;
	private Vector adminStatus       	= null;
	private Vector operStatus			= null;
	private Vector sessionTermState     = null;
	private Vector serverType           = null;
	private Vector contact				= null;
	private Vector rowStatus	  		= null;

	// Placeholder for error messages
	private String[] errors = null;

	// Flags to indicate finished snmp operations
	private volatile boolean gotErr = false;
	/**
	 * gotOne records that at least one value inside the table arrived and is never cleared in this
	 * class; waitForOrder uses it to keep waiting past the retry limit. The volatile flags let the
	 * polling loop see writes made by the callbacks.
	 */
	private volatile boolean gotOne = false;
	/**
	 * Set when the walk returns an OID outside the prefix, which ends waitForOrder at its next
	 * poll.
	 */
	private volatile boolean gotEnd = false;
	/**
	 * One-element array whose slot holds the OID that the next get-next starts from;
	 * placeGetNextOrder receives the array itself, and deliverSuccessfulOrder overwrites slot 0
	 * with each OID returned.
	 */
	private String[] m_szLastOID  = null;
	private String[] labels = null;

	private String host = null;
	private String community = null;
	private HttpSession session      = null;

	/**
	 * Passed to Menu.setupSNMP when getMib builds the page header.
	 */
	private HttpServletResponse response = null;
	private int refresh;

	/** Constructor initializing parameters.
	 *  @param host String - Host address for SNMP query
	 *  @param community String - Community string used to obtain SNMP data
	 *  @param session HttpSession - Current HTTP session
	 *  @param response HttpServletResponse - Response the page is written for
	 */
    public Tn3270EGlobal( String host,
						  String community,
						  HttpSession session,
						  HttpServletResponse response )
	{

		// Store constructor arguments.
		this.host=host;
		this.community=community;
		this.session=session;
		this.response=response;

        // Initialize SNMP varables
        init();
	}

	/** Function initializes SNMP API, builds SNMP authoritative session
	 *  and initializes SNMP data storage vectors.
	 */
    public void init()
	{
		// Allocate space for error message
		errors = new String[2];

		// Initialize order info.
		m_orderinfo = new SnmpOrderInfo(1, 3, 0L);

		// This is reset on every init; like the other order fields, it belongs to this
		// instance.
		m_recd=0;

		// declare the start order number
		m_iOrderNumStart = 1;

		// Creating the affiliated objects: the service and the session
		try
		{
			// Any of the three caught exceptions leaves the session unset and gotErr true, so
			// getMib skips the wait and reports errors[0] and errors[1] as SnmpErrors filled them.
			m_service=SnmpLocalInterfaces.getService();

			// Code necessary to reduce SNMP Buffer Flush Delay
			SnmpServiceConfiguration serviceConfig=SnmpLocalInterfaces.getServiceConfiguration(m_service);
			serviceConfig.setBufferDelay(100);

			// Setup Security Information.
			CSMSecurityInfo secInfo=new CSMSecurityInfo(community,"");

			// Setup SNMP Session
			SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory =
							SnmpLocalInterfaces.getAuthoritativeSessionFactory();
			// Port 161 is the standard SNMP agent port; the community string travels in the
			// CSMSecurityInfo built above.
			m_cSnmpRemoteAuthoritativeSession=cSnmpAuthoritativeSessionFactory.createRemoteAuthoritativeSession(
									   															   host,
																								   161,
																								   0,
																								   secInfo);
		}
		catch(SocketException e)
		{
			SnmpErrors.socketError( errors, host );
			System.err.println("SOCKET EXCEPTION: " + e.getMessage());
			System.err.flush();
			gotErr = true;
		}
		catch(UnknownHostException ue)
		{
			SnmpErrors.unknownHostError( errors, host );
			System.err.println("UNKNOWNHOST EXCEPTION: " + ue.getMessage());
			System.err.flush();
			gotErr = true;
		}
		catch(SnmpSecurityException se)
		{
			SnmpErrors.snmpExceptionError( errors, host );
			System.err.println("SNMPSECURITY EXCEPTION: " + se.getMessage());
			System.err.flush();
			gotErr = true;

		}

		// Initailize storage vectors.
		index			 = new Vector();
		inactiveTimeout  = new Vector();
		activityCheck	 = new Vector();
		activeTimeout	 = new Vector();
		activityInterval = new Vector();
		functions        = new Vector();
		adminStatus		 = new Vector();
		operStatus		 = new Vector();
		sessionTermState = new Vector();
		serverType		 = new Vector();
		contact			 = new Vector();
		rowStatus	     = new Vector();

		// The walk starts at the table prefix
		m_szLastOID     = new String[1];
		// Starting at the prefix itself makes the first get-next return the first row of the first
		// column.
		m_szLastOID[0]  = TN3270E_PREF;

	} // end of init()


	/** Method preforms SNMP get next orders.
	 */
	public void getNext()
	{
		// Asks the service for the OID that follows m_szLastOID[0], with this object as the
		// callback, so the reply arrives through deliverSuccessfulOrder or deliverFailedOrder. The
		// returned number becomes the start for the following order.
		m_iOrderNumStart = m_service.placeGetNextOrder(m_cSnmpRemoteAuthoritativeSession,
							   					   	   m_orderinfo,
							   					   	   false,
							   					   	   m_szLastOID,
							   					   	   this,
							   					   	   m_iOrderNumStart);
	}

	 /** SNMP request successful, read data into appropriate vectors
	  *  @param iOrderNum Order number
	  *  @param vb SnmpVarBind - Returned OID and value
	  */
	public void deliverSuccessfulOrder(int iOrderNum, SnmpVarBind vb)
	{

		long outLong;
		int entryNo;
		String currentVal;

		// Get OID and value from returned values
		String nextOID = vb.getName();
		currentVal = vb.getStringValue();

		// Test to see if we got a value which is still in the
		// correct subtree (GetNext can be used to hop out of
		// the desired subtree on a request and still return
		// a correct value).

		int compareLength = TN3270E_PREF.length();

		// Clamp the compare length so substring cannot run past an OID shorter than the prefix;
		// such an OID then differs from the prefix and ends the walk.
		if(nextOID.length() < TN3270E_PREF.length())
		{
			compareLength = nextOID.length();
		}

		String doStop     = nextOID.substring(0, compareLength );

		// An OID that does not begin with the prefix text means the walk has left the table:
		// gotEnd is set and no further order is placed.
		if(doStop.compareTo(TN3270E_PREF) != 0)
		{
			gotEnd = true;
		}
		else
		{
			gotOne = true;
				// Saving the OID before getNext makes the next request continue right after this
				// value, and the next order is in flight while this one is decoded.
				m_szLastOID[0] = nextOID;

				// Must get the next value or we will be stuck forever
				getNext();
				
				// Example: for 1.3.6.1.2.1.34.8.1.1.1.2.5 the prefix is 22 characters long, so the
				// column number starts at position 23. The next dot is at 24, which gives entry
				// "2" (inactivity timeout) and row index "5".
				int n = nextOID.indexOf(".", TN3270E_PREF.length() + 1);

				String entry = nextOID.substring(TN3270E_PREF.length() +1, n );
				entryNo = Integer.parseInt(entry);

				String entryIndex = nextOID.substring( n + 1, nextOID.length());
 				// Each case appends one display value. Enumerated columns map the agent's integer
 				// text to a label and fall back to Unknown for any other value, and timer columns
 				// are parsed with Long.parseLong before conversion.
 				switch (entryNo)
				{
					case TN3270E_INDEX:
						index.addElement(currentVal);
					break;

					case TN3270E_INACTTIMEOUT:
						outLong = Long.parseLong(currentVal);
						inactiveTimeout.addElement(SnmpFunctions.convertTimerSeconds(outLong));
					break;

					case TN3270E_INACTCHECK:
						if(currentVal.compareTo("0") == 0)
						{
							activityCheck.addElement("No Check");
						}
						else if(currentVal.compareTo("1") == 0)
						{
							activityCheck.addElement("Time Mark");
						}
						else if(currentVal.compareTo("2") == 0)
						{
							activityCheck.addElement("NOP");
						}
						else
						{
							activityCheck.addElement("Unknown");
						}
					break;

					case TN3270E_ACTTIMEOUT:
						outLong = Long.parseLong(currentVal);
						activeTimeout.addElement(SnmpFunctions.convertTimerSeconds(outLong));
					break;

					case TN3270E_ACTINTERVAL:
						outLong = Long.parseLong(currentVal);
						activityInterval.addElement(SnmpFunctions.convertTimerSeconds(outLong));
					break;

					case TN3270E_FUNCS:
						functions.addElement(currentVal);
					break;

					case TN3270E_ADMINSTAT:
						if(currentVal.compareTo("1") == 0)
						{
							adminStatus.addElement("Up");
						}
						else if(currentVal.compareTo("2") == 0)
						{
							adminStatus.addElement("Down");
						}
						else if(currentVal.compareTo("3") == 0)
						{
							adminStatus.addElement("Stop Immediate");
						}
						else
						{
							adminStatus.addElement("Unknown");
						}

					break;

					case TN3270E_OPERSTAT:
						if(currentVal.compareTo("1") == 0)
						{
							operStatus.addElement("Up");
						}
						else if(currentVal.compareTo("2") == 0)
						{
							operStatus.addElement("Down");
						}
						else
						{
							operStatus.addElement("Unknown");
						}
					break;

					case TN3270E_SESSTERMSTATE:
						if(currentVal.compareTo("1") == 0)
						{
							sessionTermState.addElement("Terminate");
						}
						else if(currentVal.compareTo("2") == 0)
						{
							sessionTermState.addElement("Session Pend");
						}
						else if(currentVal.compareTo("3") == 0)
						{
							sessionTermState.addElement("Queue Session");
						}
						else
						{
							sessionTermState.addElement("Unknown");
						}
					break;

					case TN3270E_SERVERTYPE:
						if(currentVal.compareTo("1") == 0)
						{
							serverType.addElement("Host");
						}
						else if(currentVal.compareTo("2") == 0)
						{
							serverType.addElement("Gateway");
						}
						else
						{
							serverType.addElement("Unknown");
						}
					break;

					case TN3270E_CONTACT:
						contact.addElement(currentVal);
					break;

					case TN3270E_ROWSTAT:
						// decodeStatus also covers non-numeric text by returning Unknown.
						rowStatus.addElement(this.decodeStatus(currentVal));
					break;

					// Catch any subtree intrusions.
					default:
					// Column numbers outside 1 to 12 store nothing, but the walk has already
					// continued from their OID.
					break;

				} // end of switch statement

		} // end of ELSE condition

	} // end of deliverSuccessfulOrder()


	/** SNMP request failed: Report errors
	 *  @param iOrderNum Order number of the failed request.
	 *  @param iErrorStatus Type of order failure.
	 */
	public void deliverFailedOrder(int iOrderNum, int iErrorStatus)
	{
		// Both branches log the status and fill errors[0] and errors[1]. A timeout gets a hint
		// about address, community and filters, and any other status reports the failing order
		// number and the last requested OID.
		switch (iErrorStatus)
		{
			case SnmpConstants.TIMEOUT: // likely a bad address, community or a router filter
				System.err.println("SNMP Error Status Number: " +iErrorStatus);
				System.err.flush();
				errors[0]= "SNMP Error: " + SnmpConstants.errorIDToString(iErrorStatus);
				errors[1]= "Please check that host ip address and community are valid.  If so, check for restrictions on router filter.";
				break;
			default:
				System.err.println("SNMP Error Status Number: " +iErrorStatus);
				System.err.flush();
				errors[0]= "SNMP Error: " + SnmpConstants.errorIDToString(iErrorStatus);
				// The OID is escaped because errors[1] is rendered as HTML, as its <br> shows.
				errors[1]= "At order "+ iOrderNum + "<br>and OID " + escapeHtml(m_szLastOID[0]);
				break;
		}
		// Setting gotErr stops the polling in waitForOrder and makes getMib return the error page.
		gotErr = true;
	}

	/** waitForOrder()
	 *  Method waits for the SNMP API to return query data.
	 */
	void waitForOrder()
	{

		// Declared outside both loops, so an interrupted sleep keeps the count reached so far.
		int noRetries = 1;

		// Only the first order is placed here; deliverSuccessfulOrder chains the later ones.
		getNext();

		// An interrupted sleep resumes waiting
		while (true)
		{
			try
			{
				// Each pass sleeps 200 ms. Without data, noRetries climbs from 1 to 50 and the
				// loop exits after 49 passes; gotErr ends it at the next check.
				while (!gotErr && noRetries < TOTAL_RETRIES )
				{
					Thread.currentThread();
					Thread.sleep(200);

					if(gotEnd)
					{
						return;
					}

					// Determine we are not searching too long
					++noRetries;
					// Once any value has arrived, the counter is reset each time it reaches the
					// limit, so a walk that has produced data is waited on until gotEnd or gotErr.
					if( noRetries == TOTAL_RETRIES && gotOne )
					{
						noRetries = 0;
					}
				} // end while( !gotErr )
				// Reached on gotErr or on a timeout without data; getMib tells these cases apart
				// through gotErr and gotOne.
				return;
			}
			catch (InterruptedException e)
			{
					// The interruption is only logged, and the outer loop re-enters the wait.
					System.err.println("EXCEPTION: " + e.getMessage());
					System.err.flush();
			}
		}
 	} // end of waitForOrder()

	/** getMib()
     *  Method displays TN3270E SNMP configuration and status information in
     *  HTML format.
     *  @return page StringBuffer - Contains HTML table containing TN3270E data
     */
	public StringBuffer getMib()
	{

	 	StringBuffer page = new StringBuffer(1000);
	 	StringBuffer base  = new StringBuffer(250);
	 	StringBuffer status  = new StringBuffer(250);
	 	StringBuffer timing  = new StringBuffer(250);

	 	// Taken before the wait, but a Vector enumeration reads the current element count at each
	 	// step, so it sees the values appended during the walk. The number of rows therefore
	 	// follows the inactivity timeout column.
	 	Enumeration vectEnum = inactiveTimeout.elements();

	 	// Row position shared by all column vectors and by the fallback index display.
	 	int k = 0;

	 	// Wait for SNMP data or errors
		if( !gotErr )
		{
			// Skipped when init already failed, so no order is placed without a session.
			waitForOrder();
		}

		// Display SNMP query results
		if( !gotErr )
		{

			// gotOne false after a wait without errors means the walk found no rows; that case
			// becomes a no-data error below.
			if( gotOne )
			{

				// Build Main Page Table
				Menu.setupSNMP(host, session, "TN3270E Server",
							   "SNMP.00.", false, response, page);

				// page already holds the header from Menu.setupSNMP. base, status and timing are
				// built side by side and appended to page in that order at the end.
				base.append("<center><br>"+
						   "<table cellspacing=0 "+
						   "cellpadding=3 "+
						   "border=2>");

				status.append("<center><br>"+
									"<table cellspacing=0 "+
									"cellpadding=3 "+
									"border=2>");

				status.append("<caption align=left><b>Status</b></caption>");

				timing.append("<center><br>"+
								"<table cellspacing=0 "+
								"cellpadding=3 "+
								"border=2>");

				timing.append("<caption align=left><b>Activity / Timing</b></caption>");

				// Create column headers
				base.append("<th><small>Index</small></th>");
				base.append("<th><small>Functions</small></th>");
				base.append("<th><small>Session Term State</small></th>");
				base.append("<th><small>Server Type</small></th>");
				base.append("<th><small>Contact</small></th>");
				// Each table gets a row of column titles followed by a row of help buttons, one
				// per column, in the same order.
				base.append("<tr>");


				timing.append("<th><small>Index</small></th>");
				timing.append("<th><small>Inactivity Timeout</small></th>");
				timing.append("<th><small>Activity Check</small></th>");
				timing.append("<th><small>Activity Timeout</small></th>");
				timing.append("<th><small>Activity Interval</small></th>");
				timing.append("<tr>");

				status.append("<th><small>Index</small></th>");
				status.append("<th><small>Admin status</small></th>");
				status.append("<th><small>Oper status</small></th>");
				status.append("<th><small>Row status</small></th>");
				status.append("<tr>");

				// add Help Page display
				base.append("<td>"+
								  "<form action=/melbedex/servlet/Help method=get>"+
								   "<INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270e.htm#index>"+
								   "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>"+
								   "</form>"+
								   "</td>");


				base.append("<td>"+
						  "<form action=/melbedex/servlet/Help method=get>"+
						   "<INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270e.htm#functions>"+
						   "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>"+
						   "</form>"+
						   "</td>");

				base.append("<td>"+
						  "<form action=/melbedex/servlet/Help method=get>"+
						   "<INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270e.htm#SessionTerm>"+
						   "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>"+
						   "</form>"+
						   "</td>");

				base.append("<td>"+
						  "<form action=/melbedex/servlet/Help method=get>"+
						   "<INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270e.htm#serverType>"+
						   "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>"+
						   "</form>"+
						   "</td>");

				base.append("<td>"+
						  "<form action=/melbedex/servlet/Help method=get>"+
						   "<INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270e.htm#contact>"+
						   "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>"+
						   "</form>"+
						   "</td>");

				base.append("</tr>");


				// Help cells for status and timing are appended interleaved, but each table still
				// receives them in its own title order.
				timing.append("<td>"+
						  "<form action=/melbedex/servlet/Help method=get>"+
						   "<INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270e.htm#index>"+
						   "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>"+
						   "</form>"+
						   "</td>");

				timing.append("<td>"+
						  "<form action=/melbedex/servlet/Help method=get>"+
						   "<INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270e.htm#InactivityTimeout>"+
						   "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>"+
						   "</form>"+
						   "</td>");

				timing.append("<td>"+
						  "<form action=/melbedex/servlet/Help method=get>"+
						   "<INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270e.htm#activityCheck>"+
						   "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>"+
						   "</form>"+
						   "</td>");

				status.append("<td>"+
						  "<form action=/melbedex/servlet/Help method=get>"+
						   "<INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270e.htm#index>"+
						   "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>"+
						   "</form>"+
						   "</td>");

				status.append("<td>"+
						  "<form action=/melbedex/servlet/Help method=get>"+
						   "<INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270e.htm#adminStatus>"+
						   "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>"+
						   "</form>"+
						   "</td>");

				status.append("<td>"+
						  "<form action=/melbedex/servlet/Help method=get>"+
						   "<INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270e.htm#operStatus>"+
						   "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>"+
						   "</form>"+
						   "</td>");

				status.append("<td>"+
						  "<form action=/melbedex/servlet/Help method=get>"+
						   "<INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270e.htm#rowStatus>"+
						   "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>"+
						   "</form>"+
						   "</td>");

				timing.append("<td>"+
						  "<form action=/melbedex/servlet/Help method=get>"+
						   "<INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270e.htm#ActivityTimeout>"+
						   "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>"+
						   "</form>"+
						   "</td>");

				timing.append("<td>"+
						  "<form action=/melbedex/servlet/Help method=get>"+
						   "<INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270e.htm#activityInterval>"+
						   "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>"+
						   "</form>"+
						   "</td>");
				timing.append("</tr>");

				status.append("</tr>");

				// One pass per inactivity timeout entry. The element itself is discarded, and
				// every column is read at position k.
				while( vectEnum.hasMoreElements() )
				{
					vectEnum.nextElement();

					base.append("<tr>");
					timing.append("<tr>");
					status.append("<tr>");

					// Display Data
					try
					{
						// The index cell links to DoHyperMib for this row. Host, community and
						// index are URL-encoded for the query, and the displayed index is
						// HTML-escaped.
						base.append("<td><a href="+
								 "DoHyperMib?Host="+
								 encodeParam(host)+
								 "&Community="+
								 encodeParam(community)+
								 "&MIB=SNAMap"+
								 "&Tn3270Index="+
								 encodeParam(index.elementAt(k))+">"+
								 "<small>"+
								 escapeHtml(index.elementAt(k))+
								 "</A></small>"+"</td>");

						timing.append("<td><small>"+
									  escapeHtml(index.elementAt(k))+
									  "</small></td>");

						status.append("<td><small>"+
									  escapeHtml(index.elementAt(k))+
									  "</small></td>");

					}
					catch(ArrayIndexOutOfBoundsException e)
					{
						// index.elementAt(k) is evaluated before any append, so when the index
						// column is shorter, all three tables fall back together to showing the
						// row position k.
						base.append("<td><a href="+
								 "DoHyperMib?Host="+
								 encodeParam(host)+
								 "&Community="+
								 encodeParam(community)+
								 "&MIB=SNAMap"+
								 "&Tn3270Index="+
								 k  +">"+
								 "<small>"+
								 k+
								 "</A></small>"+"</td>");

						timing.append("<td><small>"+
									  k+
									  "</small></td>");

						status.append("<td><small>"+
									  k+
									  "</small></td>");
					}

					try
					{
						// Each remaining cell has its own catch. A column with fewer entries than
						// the row count leaves that cell out, and the row then has fewer cells
						// than titles.
						timing.append("<td><small>"+
									  inactiveTimeout.elementAt(k)+
									  "</small></td>");
					}
					catch(ArrayIndexOutOfBoundsException e)
					{

					}

					try
					{
						timing.append("<td><small>"+
									  activityCheck.elementAt(k)+
									  "</small></td>");
					}
					catch(ArrayIndexOutOfBoundsException e)
					{

					}

					try
					{
						timing.append("<td><small>"+
									 activeTimeout.elementAt(k)+
									 "</small></td>");
					}
					catch(ArrayIndexOutOfBoundsException e)
					{

					}

					try
					{
						timing.append("<td><small>"+
									  activityInterval.elementAt(k)+
						  			  "</small></td>");
					}
					catch(ArrayIndexOutOfBoundsException e)
					{

					}

					try
					{
						// Text copied straight from the agent (index, functions, contact) is
						// escaped before it enters the HTML.
						base.append("<td><small>"+
						  			escapeHtml(functions.elementAt(k))+
						  			"</small></td>");
					}
					catch(ArrayIndexOutOfBoundsException e)
					{

					}

					try
					{
						status.append("<td><small>"+
									  adminStatus.elementAt(k)+
									  "</small></td>");
					}
					catch(ArrayIndexOutOfBoundsException e)
					{

					}

					try
					{
						status.append("<td><small>"+
									  operStatus.elementAt(k)+
									  "</small></td>");
					}
					catch(ArrayIndexOutOfBoundsException e)
					{

					}

					try
					{
						base.append("<td><small>"+
								    sessionTermState.elementAt(k)+
								    "</small></td>");
					}
					catch(ArrayIndexOutOfBoundsException e)
					{

					}

					try
					{
						base.append("<td><small>"+
									serverType.elementAt(k)+
									"</small></td>");
					}
					catch(ArrayIndexOutOfBoundsException e)
					{

					}

					try
					{
						base.append("<td><small>"+
									escapeHtml(contact.elementAt(k))+
						 			"</small></td>");
					}
					catch(ArrayIndexOutOfBoundsException e)
					{

					}

					try
					{
						status.append("<td><small>"+
						 			  rowStatus.elementAt(k)+
						 			  "</small></td>");
					}
					catch(ArrayIndexOutOfBoundsException e)
					{

					}

					// Advance only after all three tables have received their cells for this row.
					++k;

					base.append("</tr>");
					timing.append("</tr>");
					status.append("</tr>");

				} // end of While loop

				base.append("</table></center>");
				timing.append("</table></center>");
				status.append("</table></center>");
			}
			else
			{
				// Turns an empty walk into an error so the error branch below renders it.
				SnmpErrors.noDataFound(errors );
				gotErr = true;
			}

		} // end of !gotErr

		if(gotErr)
		{
			// On error, the header and any partial tables are dropped and the page is replaced by
			// the formatted message from errors.
			page = CErrors.formatErrors(errors[0], errors[1], "350");
		}
		else
		{
			// Append the SNMP tables to the main page
			page.append(base + "<br>" + status + "<br>");
			page.append(timing);
		}
		return page;

	} // end of getMib()


	/** cleanUpResources()
	 *  Function deallocates memory used by data vectors and other
	 *  instance variables.
	 */
	void cleanUpResources()
	{

	  	// Clean up vectors
	  	CFunctions.cleanUpVector(index);
	 	// Call only after getMib has returned, since getMib reads these vectors and the errors
	 	// array.
	 	CFunctions.cleanUpVector(inactiveTimeout);
	  	CFunctions.cleanUpVector(activityCheck);
	  	CFunctions.cleanUpVector(activeTimeout);
	  	CFunctions.cleanUpVector(activityInterval);
	  	CFunctions.cleanUpVector(functions);
	  	CFunctions.cleanUpVector(adminStatus);
	  	CFunctions.cleanUpVector(operStatus);
	  	CFunctions.cleanUpVector(sessionTermState);
		CFunctions.cleanUpVector(serverType);
		CFunctions.cleanUpVector(contact);
		CFunctions.cleanUpVector(rowStatus);

	  	// Clean up String Arrays
	  	CFunctions.cleanUpArr(errors);
	  	CFunctions.cleanUpArr(m_szLastOID);
	  	CFunctions.cleanUpArr(labels);

	  	// Clean up strings
	  	host = null;
	  	community = null;
	  	session = null;

	} // end of cleanUpResources()

	/** decodeStatus()
	 *  Function map integer RowStatus values to strings
	 *  to be displayed in browser.
	 *  @param inStatus String - Row Status in byte (Integer) format
	 */
	public String decodeStatus( String inStatus )
	{
		// Non-numeric text returns Unknown before the switch is reached.
		int statusInt = 0;
		try
		{
			statusInt = Integer.parseInt(inStatus);
		}
		catch( NumberFormatException e )
		{
			return("Unknown");
		}

		// Values 1 to 6 are the SNMP RowStatus codes; for example "4" gives Create and Go, while 0
		// or 7 give Unknown.
		switch(statusInt)
		{
			case 1:
				return("Active");

			case 2:
				return("Not In Service");

			case 3:
				return("Not Ready");

			case 4:
				return("Create and Go");

			case 5:
				return("Create and Wait");

			case 6:
				return("Destroy");

			default:
				return("Unknown");
		}

	} // end of decodeStatus()

	/** Encodes a value as plain text for HTML output. */
	private static String escapeHtml( Object value )
	{
		// String.valueOf turns null into the text null, so a missing element never throws here.
		String s = String.valueOf(value);
		// The extra capacity leaves room for a few entity expansions before the buffer grows.
		StringBuffer out = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			// The five characters with meaning in HTML text and quoted attributes become entities;
			// for example a<b becomes a&lt;b, and other characters pass through unchanged.
			switch (c)
			{
				case '&':  out.append("&amp;");  break;
				case '<':  out.append("&lt;");   break;
				case '>':  out.append("&gt;");   break;
				case '"':  out.append("&quot;"); break;
				case '\'': out.append("&#39;");  break;
				default:   out.append(c);
			}
		}
		return out.toString();
	}

	/** Encodes a value for use as a URL query parameter. */
	private static String encodeParam( Object value )
	{
		try
		{
			// UTF-8 is a charset every Java platform must support, so the catch that returns an
			// empty string is not expected to run. Spaces become +, so public 1 gives public+1.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		}
		catch( UnsupportedEncodingException e )
		{
			return "";
		}
	}


} // end of class
