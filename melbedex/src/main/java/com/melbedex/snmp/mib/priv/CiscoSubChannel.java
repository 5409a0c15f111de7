/*
 * Reads the rows of an SNMP table whose OIDs carry the requested CIP and channel indexes, using a
 * chain of get-next requests, then renders the collected columns as two HTML tables and optional
 * trend graphs. Construction opens the remote session through init, and getMib starts the walk
 * through waitForOrder. The service answers each request through deliverSuccessfulOrder or
 * deliverFailedOrder, which place the next request and append to parallel per-column vectors. The
 * flags gotErr, gotEnd and gotOne are shared between those callbacks and the 200 ms polling loop.
 * Once the loop returns, getMib builds the page from the vectors and finishes with
 * cleanUpResources.
 */
package com.melbedex.snmp.mib.priv;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.GFunctions;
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

import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Walks the Cisco CIP subchannel table and formats it as an HTML report with optional graphs.
 */
public class CiscoSubChannel implements SnmpCustomer
{

	/**
	 * Set by init or deliverFailedOrder, and also by getMib when no row matched; once true, the
	 * polling loop stops and getMib renders errors instead of tables.
	 */
	private boolean			gotErr;
	/**
	 * Set by deliverSuccessfulOrder when the walk leaves the table prefix, or when no matching row
	 * has appeared by column 3; waitForOrder returns on it.
	 */
	private boolean			gotEnd;
	/**
	 * True once any cell of the requested CIP and channel has arrived; it changes both the
	 * early-stop rule in deliverSuccessfulOrder and the retry cap in waitForOrder.
	 */
	private boolean			gotOne;
	
	/**
	 * Two message slots filled by the SnmpErrors helpers or deliverFailedOrder and passed to
	 * CErrors.formatErrors; slot 0 holds the headline and slot 1 the detail.
	 */
	private String[]		errors;   
	/**
	 * One-element array holding the OID the next get-next starts from; each callback stores the
	 * OID it just received here before calling getNext, so the walk advances one object at a time.
	 */
	private String[]		m_szLastOID;

	private String[]					labels;			// labels for graph
	/**
	 * Two-slot output array that getTrendValue fills on each call: slot 0 is read as the graph
	 * label and slot 1 as the graph value, so both must be copied out before the next call
	 * overwrites them.
	 */
	private String[]					valueLabel;		// last value label for graph

	/**
	 * Series names for the graphs, one per table row, written as "Subchannel " plus the row's
	 * index value (or its position) in getMib.
	 */
	private String[]					serieslabels;

	/**
	 * Per-row graph values, copied by getMib from the matching GraphValues vector at the same row
	 * position k and handed to getMultSeriesGraph.
	 */
	private String[]					connectionsValueList;
	private String[]					cancelsValueList;
	private String[]					selectResetValueList;
	private String[]					systemResetValueList;
	private String[]					deviceErrorsValueList;
	private String[]					writeDroppedValueList;
	private String[]					cuBusiesValueList;
	private String[]					cmdRetriesValueList;

	/**
	 * Slot 1 of valueLabel, appended once per matched row by deliverSuccessfulOrder, so position k
	 * lines up with position k of the display vectors.
	 */
	private Vector						connectionsGraphValues;
	private Vector						cancelsGraphValues;
	private Vector						selectResetGraphValues;
	private Vector						systemResetGraphValues;
	private Vector						deviceErrorsGraphValues;
	private Vector						writeDroppedGraphValues;
	private Vector						cuBusiesGraphValues;
	private Vector						cmdRetriesGraphValues;

	/**
	 * Parallel display columns: each matched cell is appended to the vector for its column in
	 * arrival order, so element k of every vector is meant to describe the k-th matched row.
	 */
	private Vector						index;
	private Vector						connections;
	private Vector						cancels;
	private Vector						selectiveResets;
	private Vector						systemResets;
	private Vector						deviceErrors;
	private Vector						writeBlocksDropped;
	private Vector						lastSenseData;
	private Vector						lastSenseDataTime;
	private Vector						cuBusies;
	private Vector						cmdRetries;
	private Vector						resetEvent;
	private Vector						shortBusy;
	private Vector						cmdRetry;
	private Vector						bufferWait;
	private Vector						statPending;
	private Vector						suspend;
	private Vector						fblWait;

	/**
	 * Each holds the last value returned by getTrendValue for its column and is passed as the
	 * count argument of getMultSeriesGraph.
	 */
	private int							connectionsNumInGraph;
	private int							cancelsNumInGraph;
	private int							selectResetNumInGraph;
	private int							systemResetNumInGraph;
	private int							deviceErrorsNumInGraph;
	private int							writeDroppedNumInGraph;
	private int							cuBusiesNumInGraph;
	private int							cmdRetriesNumInGraph;

	/**
	 * Each holds slot 0 of valueLabel from the last getTrendValue call for its column and becomes
	 * the graph's label argument.
	 */
	private String						connectionsGraphLabel;
	private String						cancelsGraphLabel;
	private String						selectResetGraphLabel;
	private String						systemResetGraphLabel;
	private String						deviceErrorsGraphLabel;
	private String						writeDroppedGraphLabel;
	private String						cuBusiesGraphLabel;
	private String						cmdRetriesGraphLabel;

	/**
	 * Request parameters: cipIndex and channelIndex are compared as text against the OID
	 * components, doChanges and doGraphs switch features only when equal to "on", and graphsOnTop
	 * keeps the report first only when equal to "off".
	 */
	private String						host;
	private String						community;
	private String						cipIndex;
	private String						channelIndex;
	private String						doChanges;
	private String						doGraphs;
	private String						graphsOnTop;

	private HttpSession					session;
	private HttpServletResponse			response;

	private static final String SUBCHAN_PREF = "1.3.6.1.4.1.9.9.20.1.3.1.";
	private static final int SUBCHAN_INDEX = 1;
	private static final int SUBCHAN_CONNS = 2;
	private static final int	SUBCHAN_CANCELS = 3;
	private static final int	SUBCHAN_SELRES = 4;
 	private static final int	SUBCHAN_SYSRES = 5;
	private static final int	SUBCHAN_DEVICEERR = 6;
	private static final int	SUBCHAN_WBLOCKSDROPPED = 7;
	private static final int	SUBCHAN_LASTSENSEDATA = 8;
	private static final int	SUBCHAN_LASTSENSEDATATIME = 9;
	private static final int	SUBCHAN_CUBUS = 10;
	private static final int	SUBCHAN_CMDRETS = 11;
	private static final int	SUBCHAN_RESEVENT = 12;
	private static final int	SUBCHAN_SHORTBUS = 13;
	private static final int	SUBCHAN_CMDRET = 14;
	private static final int	SUBCHAN_BUFWAIT = 15;
	private static final int	SUBCHAN_STATPENDING = 16;
	private static final int	SUBCHAN_SUSPEND = 17;
	private static final int	SUBCHAN_FBLWAIT = 18;

	
    /**The service is held statically and shared by all instances;
     *the remote authoritative session and order state belong to each instance.
     */
	public static SnmpService					m_service;
	public static SnmpServiceConfiguration		m_serviceConfiguration;
	public SnmpAuthoritativeSession		m_cSnmpRemoteAuthoritativeSession;
	public SnmpOrderInfo					m_orderinfo;
	public int							m_iOrderNumStart;
	public int							m_recd;

	/**
	 * Number of 200 ms polling steps waitForOrder allows before giving up, about ten seconds,
	 * unless a matching cell has already arrived.
	 */
	private final static int TOTAL_RETRIES = 50;

	/**
	 * -----------------------------------------------------------------------------
	 * Constructor
	 * @param host Host address
	 * @param community Community string
	 * @param cipIndex CIP Index number
	 * @param channelIndex Channel Index number
	 * @param doChanges Get changes only?
	 * @param doGraphs Display graphs?
	 * @param session Current user session
	 * -----------------------------------------------------------------------------
	 */
	public CiscoSubChannel(String host, String community, String cipIndex, String channelIndex, HttpSession session, String doChanges, String doGraphs, String graphsOnTop, HttpServletResponse response)
	{
	
		gotErr = false;
		gotEnd = false;
		gotOne = false;
		this.host = host;
		this.community = community;
		this.cipIndex = cipIndex;
		this.channelIndex = channelIndex;
		this.doChanges = doChanges;
		this.doGraphs = doGraphs;
		this.graphsOnTop = graphsOnTop;
		this.session = session;
		this.response = response;

		// init uses host and community to open the session, so it must run after those fields are
		// assigned.
		init();
	}

	/**
	* <b>
     * <p align=center>
     * ----------------------------------------------------------------------------
     * Initialize service and session.  Initialize variables used by this class
     * ----------------------------------------------------------------------------
     * </p>
	 * </b>
     */
	 
	public void init()
	{
		// The two message slots must exist before the catch blocks below and deliverFailedOrder
		// write into them.
		errors = new String[2];

		// The order info, counters and session belong to this instance; the service is static
		// and shared.
		m_orderinfo = new SnmpOrderInfo(1, 3, 0L);
		m_recd = 0;
		m_iOrderNumStart = 1;

		try
        {
			// Reassigning the static service on each construction means every instance uses
			// whichever service the last init fetched.
			m_service = SnmpLocalInterfaces.getService();			  
            SnmpServiceConfiguration serviceConfig = 
            SnmpLocalInterfaces.getServiceConfiguration(m_service);

            serviceConfig.setBufferDelay(100);
            
			CSMSecurityInfo secInfo = new CSMSecurityInfo(community, "");
            
            SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory = 
            SnmpLocalInterfaces.getAuthoritativeSessionFactory();

			// Opens the remote session on port 161, the standard SNMP agent port, with the
			// community carried as the security info; getNext sends every request through this
			// session.
			m_cSnmpRemoteAuthoritativeSession = cSnmpAuthoritativeSessionFactory.createRemoteAuthoritativeSession(host, 161, 0, secInfo);
		}
		catch (SocketException e)
		{
				// After any of these caught exceptions, init still allocates all the collections
				// below, so getMib can build its error page from a complete object; getMib then
				// skips the walk because gotErr is already set.
				SnmpErrors.socketError(errors, host);
				System.err.println("SOCKET EXCEPTION: " + e.getMessage());
				System.err.flush();
				gotErr = true;
		}
		catch (UnknownHostException ue)
		{
				SnmpErrors.unknownHostError(errors, host);
				System.err.println("UNKNOWNHOST EXCEPTION: " + ue.getMessage());
				System.err.flush();
				gotErr = true;
		}
		catch (SnmpSecurityException se)
		{
				SnmpErrors.snmpExceptionError(errors, host);
				System.err.println("SNMPSECURITY EXCEPTION: " + se.getMessage());
				System.err.flush();
				gotErr = true;
		}


		// The walk starts from the bare table prefix, so the first get-next returns the first
		// object inside the table.
		m_szLastOID = new String[1];
		m_szLastOID[0] = SUBCHAN_PREF;

		index = new Vector();
		connections = new Vector();
		cancels = new Vector();
		selectiveResets = new Vector();
		systemResets = new Vector();
		deviceErrors = new Vector();
		writeBlocksDropped = new Vector();
		lastSenseData = new Vector();
		lastSenseDataTime = new Vector();
		cuBusies = new Vector();
		cmdRetries = new Vector();
		resetEvent = new Vector();
		shortBusy = new Vector();
		cmdRetry = new Vector();
		bufferWait = new Vector();
		statPending = new Vector();
		suspend = new Vector();
		fblWait = new Vector();
		valueLabel = new String[2];
		// The 1000-slot arrays are indexed by table row in getMib.
		serieslabels = new String[1000];

		connectionsValueList = new String[1000];
		cancelsValueList = new String[1000];
		selectResetValueList = new String[1000];
		systemResetValueList = new String[1000];
		deviceErrorsValueList = new String[1000];
		writeDroppedValueList = new String[1000];
		cuBusiesValueList = new String[1000];
		cmdRetriesValueList = new String[1000];

		connectionsGraphValues = new Vector();
		cancelsGraphValues = new Vector();
		selectResetGraphValues = new Vector();
		systemResetGraphValues = new Vector();
		deviceErrorsGraphValues = new Vector();
		writeDroppedGraphValues = new Vector();
		cuBusiesGraphValues = new Vector();
		cmdRetriesGraphValues = new Vector();
	}

	/**
	 * -----------------------------------------------------------------------------
	 * Get next item from mib
	 * -----------------------------------------------------------------------------
	 */
	public void getNext()
	{
		// Asks for the object following m_szLastOID, with this object receiving the callback; the
		// returned order number is kept and passed back on the next call, so the order numbers
		// continue from one request to the next.
		m_iOrderNumStart = m_service.placeGetNextOrder(
			m_cSnmpRemoteAuthoritativeSession, 
			m_orderinfo, 
			false, 
			m_szLastOID, 
			(SnmpCustomer)this, 
			m_iOrderNumStart);
	}

	/**
	 * -----------------------------------------------------------------------------
	 * Decode SNMP order
	 * -----------------------------------------------------------------------------
	 * @param iOrderNum order ID
	 * @param vb SNMP Value bind object
	 */
	public void deliverSuccessfulOrder(int iOrderNum, SnmpVarBind vb)
	{
		String strResult;

		// The OID decides everything below: whether the walk has ended, which column the value
		// belongs to, and whether its CIP and channel match the request.
		String strOID = vb.getName();
		strResult = vb.getStringValue();


		// Limiting the comparison to the OID's own length keeps substring in range for short OIDs;
		// a shorter OID then compares unequal to the full prefix and ends the walk.
		int compareLength = SUBCHAN_PREF.length();
		
		if (strOID.length() < SUBCHAN_PREF.length())
		{
			compareLength = strOID.length();
		}

		String doStop = strOID.substring(0, compareLength);
		
		// The first OID outside the table prefix marks the end of the table, so no further request
		// is placed.
		if (doStop.compareTo(SUBCHAN_PREF) != 0)
		{
			gotEnd = true;
		}
		if (gotEnd == false)
		{
			int n = strOID.indexOf(".", SUBCHAN_PREF.length());

			String entry = strOID.substring(SUBCHAN_PREF.length(), n);

			int entryNo = Integer.parseInt(entry);

			int m = strOID.indexOf(".", n+1);
			String curCIP = strOID.substring(n+1, m);

			// The text comparison needs an exact match, so "05" does not match a requested "5".
			if (curCIP.compareTo(cipIndex) == 0)
			{
				int o = strOID.indexOf(".", m+1);
				String curChannel = strOID.substring(m+1, o);	

				// A matching CIP with a different channel is skipped like a foreign CIP: the walk
				// steps past it unless no match has been seen by column 3, which ends the walk
				// early.
				if (curChannel.compareTo(channelIndex) != 0)
				{
					if ((gotOne == false) && (entryNo == SUBCHAN_CANCELS))
					{
						gotEnd = true;
					}
					else
					{
						m_szLastOID[0] = strOID;
						getNext();
					}
				}
				else
				{
					// Marking the match first keeps the early-stop rule from firing; the next
					// request is placed before this value is stored.
					gotOne = true;
					m_szLastOID[0] = strOID;
					getNext();

					// Re-derives the column number from the same OID so it can be used in the
					// switch.
					n = strOID.indexOf(".", SUBCHAN_PREF.length()+1);
					entry = strOID.substring(SUBCHAN_PREF.length(), n);
					entryNo = Integer.parseInt(entry);
					// The subindex is everything after the channel component and keys the per-row
					// session entries, for example "SNMP.CIPSubCConnections5.3.7".
					String subIndex = strOID.substring(o+1, strOID.length());
					// save keeps the raw counter value, because strResult may be replaced by the
					// change value while getTrendValue still needs the raw reading.
					String save = strResult;
					// Counter columns are stored as shown (raw, or changed when doChanges is "on")
					// and also feed the trend graphs; sense-data columns are stored as text; the
					// event flags go through decodeBoolean.
					switch (entryNo)
					{
						case SUBCHAN_INDEX:
							index.addElement(strResult);
							break;

						case SUBCHAN_CONNS:
							if (doChanges.compareTo("on") == 0)
							{
								// With doChanges on, the displayed value becomes what getChanges
								// returns for this session key ending in "Last", and the raw value
								// is passed along for that comparison.
								strResult = GFunctions.getChanges("SNMP.CIPSubCConnections" + cipIndex + "." + channelIndex + "." + subIndex + "Last", strResult, session);
							}
							connections.addElement(strResult);
							// getTrendValue fills valueLabel, and its label and value are copied
							// out immediately because the next counter case reuses the same array.
							connectionsNumInGraph = GFunctions.getTrendValue("1.8.Connections", "SNMP.CIPSubCConnections" + cipIndex + "." + channelIndex + "." + subIndex, save, session, valueLabel, doChanges.compareTo("on") == 0);
							connectionsGraphLabel = valueLabel[0];
							connectionsGraphValues.addElement(valueLabel[1]);
							break;

						case SUBCHAN_CANCELS:
							if (doChanges.compareTo("on") == 0)
							{
								strResult = GFunctions.getChanges("SNMP.CIPSubCCancels" + cipIndex + "." + channelIndex + "." + subIndex + "Last", strResult, session);
							}
							cancels.addElement(strResult);
							cancelsNumInGraph = GFunctions.getTrendValue("1.8.Cancels", "SNMP.CIPSubCCancels" + cipIndex + "." + channelIndex + "." + subIndex, save, session, valueLabel, doChanges.compareTo("on") == 0);
							cancelsGraphLabel = valueLabel[0];
							cancelsGraphValues.addElement(valueLabel[1]);
							break;

						case SUBCHAN_SELRES:
							if (doChanges.compareTo("on") == 0)
							{
								strResult = GFunctions.getChanges("SNMP.CIPSubCSelectResets" + cipIndex + "." + channelIndex + "." + subIndex + "Last", strResult, session);
							}
							selectiveResets.addElement(strResult);
							selectResetNumInGraph = GFunctions.getTrendValue("1.8.SelectiveResets", "SNMP.CIPSubCSelectResets" + cipIndex + "." + channelIndex + "." + subIndex, save, session, valueLabel, doChanges.compareTo("on") == 0);
							selectResetGraphLabel = valueLabel[0];
							selectResetGraphValues.addElement(valueLabel[1]);
							break;

						case SUBCHAN_SYSRES:  
							if (doChanges.compareTo("on") == 0)
							{
								strResult = GFunctions.getChanges("SNMP.CIPSubCSystemResets" + cipIndex + "." + channelIndex + "." + subIndex + "Last", strResult, session);
							}
							systemResets.addElement(strResult);
							systemResetNumInGraph = GFunctions.getTrendValue("1.8.SystemResets", "SNMP.CIPSubCSystemResets" + cipIndex + "." + channelIndex + "." + subIndex, save, session, valueLabel, doChanges.compareTo("on") == 0);
							systemResetGraphLabel = valueLabel[0];
							systemResetGraphValues.addElement(valueLabel[1]);
							break;

						case SUBCHAN_DEVICEERR:
							if (doChanges.compareTo("on") == 0)
							{
								strResult = GFunctions.getChanges("SNMP.CIPSubCDeviceerrors" + cipIndex + "." + channelIndex + "." + subIndex + "Last", strResult, session);
							}
							deviceErrors.addElement(strResult);
							deviceErrorsNumInGraph = GFunctions.getTrendValue("1.8.DeviceErrors", "SNMP.CIPSubCDeviceerrors" + cipIndex + "." + channelIndex + "." + subIndex, save, session, valueLabel, doChanges.compareTo("on") == 0);
							deviceErrorsGraphLabel = valueLabel[0];
							deviceErrorsGraphValues.addElement(valueLabel[1]);
							break;

						case SUBCHAN_WBLOCKSDROPPED: 
							if (doChanges.compareTo("on") == 0)
							{
								strResult = GFunctions.getChanges("SNMP.CIPSubCWriteDropped" + cipIndex + "." + channelIndex + "." + subIndex + "Last", strResult, session);
							}
							writeBlocksDropped.addElement(strResult);
							writeDroppedNumInGraph = GFunctions.getTrendValue("1.8.WriteBlocksDropped", "SNMP.CIPSubCWriteDropped" + cipIndex + "." + channelIndex + "." + subIndex, save, session, valueLabel, doChanges.compareTo("on") == 0);
							writeDroppedGraphLabel = valueLabel[0];
							writeDroppedGraphValues.addElement(valueLabel[1]);
							break;

						case SUBCHAN_LASTSENSEDATA: 
							// Stored as received; getMib escapes it for HTML when it builds the
							// table.
							lastSenseData.addElement(strResult);
							break;

						case SUBCHAN_LASTSENSEDATATIME:
						{
                        			// The value is parsed as a long timer-tick count and replaced
                        			// by convertTimerTics' text form, so a non-numeric value makes
                        			// parseLong throw.
                        			long SenseTime = Long.parseLong(strResult);
                        			strResult = SnmpFunctions.convertTimerTics(SenseTime);  
						lastSenseDataTime.addElement(strResult);
						}
						break;

						case SUBCHAN_CUBUS:
							if (doChanges.compareTo("on") == 0)
							{
								strResult = GFunctions.getChanges("SNMP.CIPSubCCuBusies" + cipIndex + "." + channelIndex + "." + subIndex + "Last", strResult, session);
							}
							cuBusies.addElement(strResult);
							cuBusiesNumInGraph = GFunctions.getTrendValue("1.8.CtlUnitBusies", "SNMP.CIPSubCCuBusies" + cipIndex + "." + channelIndex + "." + subIndex, save, session, valueLabel, doChanges.compareTo("on") == 0);
							cuBusiesGraphLabel = valueLabel[0];
							cuBusiesGraphValues.addElement(valueLabel[1]);
							break;

						case SUBCHAN_CMDRETS:
							if (doChanges.compareTo("on") == 0)
							{
								strResult = GFunctions.getChanges("SNMP.CIPSubCCmdRetries" + cipIndex + "." + channelIndex + "." + subIndex + "Last", strResult, session);
							}
							cmdRetries.addElement(strResult);
							cmdRetriesNumInGraph = GFunctions.getTrendValue("1.8.CommandRetries", "SNMP.CIPSubCCmdRetries" + cipIndex + "." + channelIndex + "." + subIndex, save, session, valueLabel, doChanges.compareTo("on") == 0);
							cmdRetriesGraphLabel = valueLabel[0];
							cmdRetriesGraphValues.addElement(valueLabel[1]);
							break;

						case SUBCHAN_RESEVENT:
							// Each event column is replaced by decodeBoolean's text before it is
							// stored.
							strResult = SnmpFunctions.decodeBoolean(strResult);
							resetEvent.addElement(strResult);
							break;

						case SUBCHAN_SHORTBUS:
							strResult = SnmpFunctions.decodeBoolean(strResult);
							shortBusy.addElement(strResult);
							break;

						case SUBCHAN_CMDRET:
							strResult = SnmpFunctions.decodeBoolean(strResult);
							cmdRetry.addElement(strResult);
							break;

						case SUBCHAN_BUFWAIT:
							strResult = SnmpFunctions.decodeBoolean(strResult);
							bufferWait.addElement(strResult);
							break;

						case SUBCHAN_STATPENDING:
							strResult = SnmpFunctions.decodeBoolean(strResult);
							statPending.addElement(strResult);
							break;

						case SUBCHAN_SUSPEND:
							strResult = SnmpFunctions.decodeBoolean(strResult);
							suspend.addElement(strResult);
							break;

						case SUBCHAN_FBLWAIT:
							strResult = SnmpFunctions.decodeBoolean(strResult);
							fblWait.addElement(strResult);
							break;

						// Unknown columns are dropped, but the next request has already been
						// placed, so the walk goes on.
						default:
							break;

					} // switch (entryNo)
				}
			} // if (curCIP.compareTo(cipIndex) == 0)
			else
			{
				// Rows of other CIPs are skipped. If no row has matched by column 3, the walk stops.
				if ((gotOne == false) && (entryNo == SUBCHAN_CANCELS))
				{
					// Column 3 is reached only after every row of columns 1 and 2 has gone by, so
					// reaching it without a match means the requested row is absent.
					gotEnd = true;
				}
				else
				{
					// Skipped rows still advance the walk, so the stored values come only from
					// matching rows.
					m_szLastOID[0] = strOID;
					getNext();
				}
			} 
	 	} // if (gotEnd == false)
	}

    /**
     * -----------------------------------------------------------------------------
     * manages errors on failed orders
     * -----------------------------------------------------------------------------
     * @param iOrderNum  	order id
     * @param iErrorStatus  error status
     */

	public void deliverFailedOrder(int iOrderNum, int iErrorStatus)
	{
		switch (iErrorStatus)
		{
			// A timeout gets a configuration hint instead of the order and OID detail that the
			// default case reports.
			case SnmpConstants.TIMEOUT:
				System.err.println("SNMP Error Status Number: " + iErrorStatus);
				System.err.flush();
				errors[0] = "SNMP Error: " + SnmpConstants.errorIDToString(iErrorStatus);
				errors[1] = "Please check that host ip address and community are valid.  If so, check for restrictions on router filter.";
				break;

			default:
				System.err.println("SNMP Error Status Number: " + iErrorStatus);
				System.err.flush();
				errors[0] = "SNMP Error: " + SnmpConstants.errorIDToString(iErrorStatus);
				// m_szLastOID holds the OID whose request failed, since it is updated just before
				// each getNext.
				errors[1] = "At order " + iOrderNum + "<br>and OID " + m_szLastOID[0];
				break;

		}
		// Setting gotErr ends the polling loop and makes getMib render the two messages.
		gotErr = true;
	}

	/**
	 * -----------------------------------------------------------------------------
	 * waitForOrder - Wait for host to respond 
	 * -----------------------------------------------------------------------------
	 */

	void waitForOrder()
	{
		// Sends the first request; from then on the callbacks place every further request, and
		// this method only polls the flags.
		getNext();
		// Starting at 1, the loop runs 49 sleeps of 200 ms, about 9.8 seconds, when nothing
		// matches.
		int noRetries = 1;
		
		// gotErr is checked only here, so a failure is seen on the next pass, at most one sleep
		// later.
		while (gotErr == false && noRetries < TOTAL_RETRIES)
		{
			try
			{
				// Sleeping before the gotEnd check gives the callbacks time to run; the method
				// returns within one sleep of the walk ending.
				Thread.currentThread().sleep(200);
				if (gotEnd)
				{
					return;
				}
				noRetries++;
				// Once a matching cell has arrived the counter resets at the cap, so the wait has
				// no limit until gotEnd or gotErr is set.
				if (noRetries == TOTAL_RETRIES && gotOne)
				{
					noRetries = 0;
				}
			}
			catch (InterruptedException e)
			{
				// An interrupt skips the increment for that pass, so it does not use up any of the
				// polling steps.
				System.err.println("EXCEPTION: " + e.getMessage());
				System.err.flush();
			}
		}
	}

	/**
	 * Encodes a value reported by the device for display as HTML text.
	 */
	private static String escapeHtml(Object value)
	{
		// String.valueOf turns a null element into "null" instead of throwing.
		String s = String.valueOf(value);
		// The extra 16 characters leave room for a few entity expansions; for example "a<b"
		// becomes "a&lt;b".
		StringBuffer out = new StringBuffer(s.length() + 16);
		for (int c = 0; c < s.length(); c++)
		{
			char ch = s.charAt(c);
			switch (ch)
			{
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(ch); break;
			}
		}
		return out.toString();
	}

	// Do the work

	/**
	 * -----------------------------------------------------------------------------
	 * Format returned page - Do all the work
	 * -----------------------------------------------------------------------------
	 */

	public StringBuffer getMib()
	{
		// page receives the menu and any logo first; base holds the counter table and events holds
		// the event table, and both are joined into page at the end.
		StringBuffer page = new StringBuffer(1500);
		StringBuffer base = new StringBuffer(300);
		StringBuffer events = new StringBuffer(300);
		StringBuffer gPage1 = null;
		StringBuffer gPage2 = null;
		StringBuffer gPage3 = null;
		StringBuffer gPage4 = null;
		StringBuffer gPage5 = null;
		StringBuffer gPage6 = null;
		StringBuffer gPage7 = null;
		StringBuffer gPage8 = null;
		
		int i=0;
		int k=0;

		// A failure in init already set gotErr, so no request is sent in that case.
		if (gotErr == false)
		{
			waitForOrder();
		}

		if (gotErr == false)
		{
			// The number of connections values sets the number of table rows; every other column
			// is read at the same position k.
			Enumeration vectEnum = connections.elements();
			if (gotOne)
			{
				CFunctions.getCurrentTime();
				// The menu and logo are written to page only when data exists, since the error
				// path replaces page anyway.
				Menu.setupSNMP(host, session, "CiscoSubC", "1.8", doGraphs.compareTo("on") == 0, response, page);
				if (doGraphs.compareTo("on") == 0)
				{
					String[] graphName = new String[8];
					graphName[0] = "1.8.Connections";
					graphName[1] = "1.8.Cancels";
					graphName[2] = "1.8.SelectiveResets";
					graphName[3] = "1.8.SystemResets";
					graphName[4] = "1.8.DeviceErrors";
					graphName[5] = "1.8.WriteBlocksDropped";
					graphName[6] = "1.8.CtlUnitBusies";
					graphName[7] = "1.8.CommandRetries";
					// All eight names are checked. Setting i to 7 stops at the first
					// one with a non-empty logo, so at most one logo is added.
					for (i=0; i<8; i++)
					{
						String logo = GFunctions.getLogo(graphName[i], "Cisco DaughterBoard", session);
						if (logo.length() > 0)
						{
							page.append(logo);
							i = 7;
						}
					}
				}
				// The header row is followed by a row of help buttons, one per column, each a form
				// that submits an anchor into the help page.
				base.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");

				base.append("<th><small>Index</small></th>");
				base.append("<th><small>Connections</small></th>");
				base.append("<th><small>Cancels</small></th>");
				base.append("<th><small>Selective Resets</small></th>");
				base.append("<th><small>System Resets</small></th>");
				base.append("<th><small>Device Errors</small></th>");	
				base.append("<th><small>Write Blocks Dropped</small></th>");
				base.append("<th><small>Last Sense Data</small></th>"); 
				base.append("<th><small>Last Sense Data Time</small></th>");
				base.append("<th><small>CU Busies</small></th>");
				base.append("<th><small>Cmd Retries</small></th>");
				base.append("<tr>");

				base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden Name=helpHtml VALUE=help/ciscosub.htm#index><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
				base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden Name=helpHtml VALUE=help/ciscosub.htm#connections><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
				base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden Name=helpHtml VALUE=help/ciscosub.htm#cancels><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
				base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden Name=helpHtml VALUE=help/ciscosub.htm#selectiveResets><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
				base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden Name=helpHtml VALUE=help/ciscosub.htm#systemResets><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
				base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden Name=helpHtml VALUE=help/ciscosub.htm#deviceErrors><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
				base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden Name=helpHtml VALUE=help/ciscosub.htm#WriteDropped><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
				base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden Name=helpHtml VALUE=help/ciscosub.htm#LastSense><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
				base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden Name=helpHtml VALUE=help/ciscosub.htm#LastSenseTime><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
				base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden Name=helpHtml VALUE=help/ciscosub.htm#CUBusies><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
				base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden Name=helpHtml VALUE=help/ciscosub.htm#cmdRetries><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");		

				// Event columns get their own table, with the index repeated so its rows line up
				// with the counter table.
				events.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
				
				events.append("<caption align=left><b>Events</b></caption>");
				events.append("<th><small>Index</th>");
				events.append("<th><small>Reset Event</th>");
				events.append("<th><small>Short Busy</th>");
				events.append("<th><small>Cmd Retry</th>");
				events.append("<th><small>Buffer Wait</th>");
				events.append("<th><small>Stat Pending</th>");
				events.append("<th><small>Suspend</th>");
				events.append("<th><small>FBL Wait</th>");
				events.append("<tr>");
				
				events.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden Name=helpHtml VALUE=help/ciscosub.htm#index><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
				events.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden Name=helpHtml VALUE=help/ciscosub.htm#resetEvent><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
				events.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden Name=helpHtml VALUE=help/ciscosub.htm#shortBusy><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
				events.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden Name=helpHtml VALUE=help/ciscosub.htm#CommandRetry><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
				events.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden Name=helpHtml VALUE=help/ciscosub.htm#bufferWait><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
				events.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden Name=helpHtml VALUE=help/ciscosub.htm#Pending><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
				events.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden Name=helpHtml VALUE=help/ciscosub.htm#suspend><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
				events.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden Name=helpHtml VALUE=help/ciscosub.htm#fblWait><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
						
				while (vectEnum.hasMoreElements())
				{
					// The enumerated element is not used; k is the shared position into all the
					// parallel vectors.
					vectEnum.nextElement();
					base.append("<tr>");
					events.append("<tr>");
					
					String strTemp = "";
					double dblResult=0;
					// The pattern groups digits in thousands with no decimals, so 1234567.0 shows
					// as "1,234,567".
					DecimalFormat commaFormat = new DecimalFormat("###,###,###,##0");

					// Display index
					
					try 
					{
						// Vector.elementAt throws ArrayIndexOutOfBoundsException when a column has
						// fewer entries than connections, and each catch below then just leaves
						// that cell out; for the index, the row position k is shown instead.
						base.append("<td><small>" + escapeHtml(index.elementAt(k)) +"</small></td>" );
						events.append("<td><small>" + escapeHtml(index.elementAt(k)) +"</small></td>" );
						serieslabels[k] = "Subchannel " + index.elementAt(k).toString();
					} 
					catch (ArrayIndexOutOfBoundsException e) 
					{
						base.append("<td><small>" + (k) +"</small></td>" );  
						events.append("<td><small>" + (k) +"</small></td>" );            
						serieslabels[k] = "Subchannel " + (k);
					}
					
					// Display connections
					
					try 
					{
						// The counter text is parsed and formatted with thousands grouping; its
						// graph value is copied to the array at the same position only if the
						// formatting succeeded.
						strTemp = connections.elementAt(k).toString();
						dblResult = (double)Double.parseDouble(strTemp);
						base.append("<td align=right><small>" + commaFormat.format(dblResult) +"</small></td>" );
						connectionsValueList[k] = connectionsGraphValues.elementAt(k).toString();
					} 
					catch (ArrayIndexOutOfBoundsException e) 
					{
					}
					
					// Display cancels
					
					try 
					{
						strTemp = cancels.elementAt(k).toString();
						dblResult = (double)Double.parseDouble(strTemp);
						base.append("<td align=right><small>" + commaFormat.format(dblResult) +"</small></td>" );        
						cancelsValueList[k] = cancelsGraphValues.elementAt(k).toString();
					} 
					catch (ArrayIndexOutOfBoundsException e) 
					{
					}
		
					// Display selective resets
					
					try 
					{
						strTemp = selectiveResets.elementAt(k).toString();
						dblResult = (double)Double.parseDouble(strTemp);
						base.append("<td align=right><small>" + commaFormat.format(dblResult) +"</small></td>" );           
						selectResetValueList[k] = selectResetGraphValues.elementAt(k).toString();
					} 
					catch (ArrayIndexOutOfBoundsException e) 
					{
					}

					// Display system resets
					
					try 
					{
						strTemp = systemResets.elementAt(k).toString();
						dblResult = (double)Double.parseDouble(strTemp);
						base.append("<td align=right><small>" + commaFormat.format(dblResult) +"</small></td>" );         
						systemResetValueList[k] = systemResetGraphValues.elementAt(k).toString();
					} 
					catch (ArrayIndexOutOfBoundsException e) 
					{
					}
		
					// Display device errors
					
					try 
					{
						strTemp = deviceErrors.elementAt(k).toString();
						dblResult = (double)Double.parseDouble(strTemp);
						base.append("<td align=right><small>" + commaFormat.format(dblResult) +"</small></td>" );
						deviceErrorsValueList[k] = deviceErrorsGraphValues.elementAt(k).toString();
					} 
					catch (ArrayIndexOutOfBoundsException e) 
					{
					}

					// Display write blocks dropped
					
					try 
					{
						strTemp = writeBlocksDropped.elementAt(k).toString();
						dblResult = (double)Double.parseDouble(strTemp);
						base.append("<td align=right><small>" + commaFormat.format(dblResult) +"</small></td>" );
						writeDroppedValueList[k] = writeDroppedGraphValues.elementAt(k).toString();
					} 
					catch (ArrayIndexOutOfBoundsException e) 
					{
					}
				
					// Display last sense data
					
					try 
					{
						// Sense data comes from the device as text, so it is escaped before it
						// goes into the page.
						base.append("<td><small>" + escapeHtml(lastSenseData.elementAt(k)) +"</small></td>" );
					} 
					catch (ArrayIndexOutOfBoundsException e) 
					{
					}
					
					// Display last sense data time

					try 
					{
						// This value is the text produced by convertTimerTics in
						// deliverSuccessfulOrder.
						base.append("<td><small>" + lastSenseDataTime.elementAt(k) +"</small></td>" );
					} 
					catch (ArrayIndexOutOfBoundsException e) 
					{
					}
					
					// Display CU busies
					
					try 
					{
						strTemp = cuBusies.elementAt(k).toString();
						dblResult = (double)Double.parseDouble(strTemp);
						base.append("<td align=right><small>" + commaFormat.format(dblResult) +"</small></td>" );
						cuBusiesValueList[k] = cuBusiesGraphValues.elementAt(k).toString();
					} 
					catch (ArrayIndexOutOfBoundsException e) 
					{
					}
		
					// Display command retries
					
					try 
					{
						strTemp = cmdRetries.elementAt(k).toString();
						dblResult = (double)Double.parseDouble(strTemp);
						base.append("<td align=right><small>" + commaFormat.format(dblResult) +"</small></td>" );
						cmdRetriesValueList[k] = cmdRetriesGraphValues.elementAt(k).toString();
					} 
					catch (ArrayIndexOutOfBoundsException e) 
					{
					}
		
					// Display reset events
					
					try 
					{
						// Event flags hold decodeBoolean output and are escaped like other device
						// text.
						events.append("<td><small>" + escapeHtml(resetEvent.elementAt(k)) +"</small></td>" );
					} 
					catch (ArrayIndexOutOfBoundsException e) 
					{
					}

					// Display short busies
					
					try 
					{
						events.append("<td><small>" + escapeHtml(shortBusy.elementAt(k)) +"</small></td>" );
					} 
					catch (ArrayIndexOutOfBoundsException e) 
					{
					}

					// Display command retry events
					
					try 
					{
						events.append("<td><small>" + escapeHtml(cmdRetry.elementAt(k)) +"</small></td>" );
					} 
					catch (ArrayIndexOutOfBoundsException e) 
					{
					}
					
					// Display buffer waits
					
					try 
					{
						events.append("<td><small>" + escapeHtml(bufferWait.elementAt(k)) +"</small></td>" );
					} 
					catch (ArrayIndexOutOfBoundsException e) 
					{
					}
					
					// Display stat pendings
					
					try 
					{
						events.append("<td><small>" + escapeHtml(statPending.elementAt(k)) +"</small></td>" );
					} 
					catch (ArrayIndexOutOfBoundsException e) 
					{
					}
					
					// Display suspends
					
					try 
					{
						events.append("<td><small>" + escapeHtml(suspend.elementAt(k)) +"</small></td>" );
					} 
					catch (ArrayIndexOutOfBoundsException e) 
					{
					}
					
					// Display fbl waits
					
					try 
					{
						events.append("<td><small>" + escapeHtml(fblWait.elementAt(k)) +"</small></td>" );
					} 
					catch (ArrayIndexOutOfBoundsException e) 
					{
					}
					// After the loop, k equals the number of rows drawn, and the graph calls below
					// use it as their series count.
					k++;
					
					base.append("</tr>");
					events.append("</tr>");
				} // While loop for table structure
				base.append("</table></center>");	
				events.append("</table></center>");
				// The graph buffers start empty, so a hidden graph adds nothing when the page is
				// assembled.
				if (doGraphs.compareTo("on") == 0)
				{
					gPage1 = new StringBuffer(100);	
					gPage2 = new StringBuffer(100);
					gPage3 = new StringBuffer(100);
					gPage4 = new StringBuffer(100);
					gPage5 = new StringBuffer(100);
					gPage6 = new StringBuffer(100);
					gPage7 = new StringBuffer(100);
					gPage8 = new StringBuffer(100);
					String savedName[] = new String[8];
					savedName[0] = "SNMP.CIPSubCConnections" + cipIndex + "." + channelIndex + ".";
					savedName[1] = "SNMP.CIPSubCCancels" + cipIndex + "." + channelIndex + ".";
					savedName[2] = "SNMP.CIPSubCSelectResets" + cipIndex + "." + channelIndex + ".";
					savedName[3] = "SNMP.CIPSubCSystemResets" + cipIndex + "." + channelIndex + ".";
					savedName[4] = "SNMP.CIPSubCDeviceerrors" + cipIndex + "." + channelIndex + ".";
					savedName[5] = "SNMP.CIPSubCWriteDropped" + cipIndex + "." + channelIndex + ".";
					savedName[6] = "SNMP.CIPSubCCuBusies" + cipIndex + "." + channelIndex + ".";
					savedName[7] = "SNMP.CIPSubCCmdRetries" + cipIndex + "." + channelIndex + ".";
					// 8 names × 99 subindexes × 3 key forms = 2376 entries, which fits the 2400
					// slots.
					String[] parmList = new String[2400];
					int p = 0;
					int indexToDo = 0;
					// For each column and subindexes 1 to 99, lists the trend key, its "Last" key
					// and its "LabelLast" key, matching the key names deliverSuccessfulOrder
					// builds.
					for (i=0; i<8; i++)
					{
						for (indexToDo = 1; indexToDo < 100; indexToDo++)
						{
							parmList[p] = savedName[i] + indexToDo;
							p++;
							parmList[p] = savedName[i] + indexToDo + "Last";
							p++;
							parmList[p] = savedName[i] + indexToDo + "LabelLast";
							p++;
						}
					}
					// numParms is the last filled position (2375), not the count (2376).
					int numParms = p - 1;
					// Passes every trend key name together with the current host, so the helper
					// can act on the trend data held in the session for these subchannels.
					GFunctions.checkRemoveOldTrend("SNMP.Address", host, parmList, numParms, session);
					String defaultHeight = "300";
					String defaultBarFormat = "No";
					String defaultWidth = "600";
					String defaultType = "Bar";
					String[] hidden = new String[100];
					// The hidden report names for menu "1.8" are collected once and then checked
					// per graph by hideGraph.
					int numHidden = GFunctions.getAllHiddenReports("1.8", session, hidden);
					boolean hideIt = GFunctions.hideGraph("1.8.Connections", numHidden, session, hidden);
					// The graphs show at most the first 10 rows, even when the table has more.
					if (k > 10) k = 10;
					if (hideIt == false)
					{
						gPage1 = GFunctions.getMultSeriesGraph("1.8.Connections", connectionsNumInGraph, connectionsGraphLabel, "Connections", "# of Connections", serieslabels, connectionsValueList, session, defaultType, defaultHeight, defaultWidth, defaultBarFormat, k);
					}
					hideIt = GFunctions.hideGraph("1.8.Cancels", numHidden, session, hidden);
					if (hideIt == false)
					{
						gPage2 = GFunctions.getMultSeriesGraph("1.8.Cancels", cancelsNumInGraph, cancelsGraphLabel, "Cancels", "# of Cancels", serieslabels, cancelsValueList, session, defaultType, defaultHeight, defaultWidth, defaultBarFormat, k);
					}
					hideIt = GFunctions.hideGraph("1.8.SelectiveResets", numHidden, session, hidden);
					if (hideIt == false)
					{
						gPage3 = GFunctions.getMultSeriesGraph("1.8.SelectiveResets", selectResetNumInGraph, selectResetGraphLabel, "Selective Resets", "# of Selective Resets", serieslabels, selectResetValueList, session, defaultType, defaultHeight, defaultWidth, defaultBarFormat, k);
					}
					hideIt = GFunctions.hideGraph("1.8.SystemResets", numHidden, session, hidden);
					if (hideIt == false)
					{
						gPage4 = GFunctions.getMultSeriesGraph("1.8.SystemResets", systemResetNumInGraph, systemResetGraphLabel, "System Resets", "# of System Resets", serieslabels, systemResetValueList, session, defaultType, defaultHeight, defaultWidth, defaultBarFormat, k);
					}
					hideIt = GFunctions.hideGraph("1.8.DeviceErrors", numHidden, session, hidden);
					if (hideIt == false)
					{
						gPage5 = GFunctions.getMultSeriesGraph("1.8.DeviceErrors", deviceErrorsNumInGraph, deviceErrorsGraphLabel, "Device Errors", "# of Device Errors", serieslabels, deviceErrorsValueList, session, defaultType, defaultHeight, defaultWidth, defaultBarFormat, k);
					}
					hideIt = GFunctions.hideGraph("1.8.WriteBlocksDropped", numHidden, session, hidden);
					if (hideIt == false)
					{
						gPage6 = GFunctions.getMultSeriesGraph("1.8.WriteBlocksDropped", writeDroppedNumInGraph, writeDroppedGraphLabel, "Write Blocks Dropped", "# of Blocks", serieslabels, writeDroppedValueList, session, defaultType, defaultHeight, defaultWidth, defaultBarFormat, k);
					}
					hideIt = GFunctions.hideGraph("1.8.CtlUnitBusies", numHidden, session, hidden);
					if (hideIt == false)
					{
						gPage7 = GFunctions.getMultSeriesGraph("1.8.CtlUnitBusies", cuBusiesNumInGraph, cuBusiesGraphLabel, "Control Unit Busies", "# of Busies", serieslabels, cuBusiesValueList, session, defaultType, defaultHeight, defaultWidth, defaultBarFormat, k);
					}
					hideIt = GFunctions.hideGraph("1.8.CommandRetries", numHidden, session, hidden);
					if (hideIt == false)
					{
						gPage8 = GFunctions.getMultSeriesGraph("1.8.CommandRetries", cmdRetriesNumInGraph, cmdRetriesGraphLabel, "Command Retries", "# of Retries", serieslabels, cmdRetriesValueList, session, defaultType, defaultHeight, defaultWidth, defaultBarFormat, k);
					}
				} // end if (doGraphs.compareTo("on") == 0)
		  	} // end if (gotOne)	
			else
			{
				// A walk that ended or timed out without any matching cell is reported as no data.
				SnmpErrors.noDataFound(errors);
				gotErr = true;
			}
        } // end if (gotErr == false)
			
		if (gotErr)
		{
			// The error page starts from a new buffer, so nothing built earlier in page appears in
			// it.
			page = new StringBuffer("<html><body>");
			page.append(CErrors.formatErrors(errors[0], errors[1], "350"));
		}
		else
		{
			// Only "off" puts the tables before the graphs; any other value puts the graphs first
			// and adds Report and Top links.
			if (graphsOnTop.compareTo("off") == 0)
			{
		 		if (doGraphs.compareTo("on") == 0)
				{
					page.append("<A href=#Graph>Graphs</a><br>");
				}
				page.append(base + "<br>");
				page.append(events + "<br>");
			}
			if (graphsOnTop.compareTo("off") != 0 && doGraphs.compareTo("on") == 0)
			{
				page.append("<A href=#Report>Report</a><br>");
			}
			// The Graph anchor is written in every layout, with or without graphs, so the Graphs
			// link always has a target.
			page.append("<A name=Graph> </a>");
			if (graphsOnTop.compareTo("off") == 0 && doGraphs.compareTo("on") == 0)
			{
				page.append("<A href=#Top>Top</a><br>");
			}
			// The eight graph buffers are appended in a fixed order inside one centered block.
			if (doGraphs.compareTo("on") == 0) 
			{
				page.append("<center>" + gPage1);
				page.append(gPage2);
				page.append(gPage3);
				page.append(gPage4);
				page.append(gPage5);
				page.append(gPage6);
				page.append(gPage7);
				page.append(gPage8 + "</center><br>");
			}
			if (graphsOnTop.compareTo("off") != 0)
			{
				page.append("<A name=Report> </a>");
				page.append("<A href=#Top>Top</a><br>");
				page.append(base + "<br>");
				page.append(events + "<br>");
			}
		}  // end if (gotErr) {} else
		page.append("</body></html>");
		// Cleanup runs after the page is complete and on both paths, so the returned buffer is the
		// only result that remains.
		cleanUpResources();
	    return page;
	}
	
   /** 
    * ----------------------------------------------------------------------------
    * Remove instance variable references to allow GCing.
    * ----------------------------------------------------------------------------
    */
   void cleanUpResources() 
   {
    // Hands every array and vector to the CFunctions helpers so the collected values are released
    // before the page is returned.
    CFunctions.cleanUpArr(errors);
    CFunctions.cleanUpArr(m_szLastOID);
    CFunctions.cleanUpArr(labels);
    CFunctions.cleanUpArr(valueLabel);
    CFunctions.cleanUpArr(serieslabels);
    CFunctions.cleanUpArr(connectionsValueList);
    CFunctions.cleanUpArr(cancelsValueList);
    CFunctions.cleanUpArr(selectResetValueList);
    CFunctions.cleanUpArr(systemResetValueList);
    CFunctions.cleanUpArr(deviceErrorsValueList);
    CFunctions.cleanUpArr(writeDroppedValueList);
    CFunctions.cleanUpArr(cuBusiesValueList);
    CFunctions.cleanUpArr(cmdRetriesValueList);
    CFunctions.cleanUpVector(connectionsGraphValues);
    CFunctions.cleanUpVector(cancelsGraphValues);
    CFunctions.cleanUpVector(selectResetGraphValues);
    CFunctions.cleanUpVector(systemResetGraphValues);
    CFunctions.cleanUpVector(deviceErrorsGraphValues);
    CFunctions.cleanUpVector(writeDroppedGraphValues);
    CFunctions.cleanUpVector(cuBusiesGraphValues);
    CFunctions.cleanUpVector(cmdRetriesGraphValues);
    CFunctions.cleanUpVector(index);
    CFunctions.cleanUpVector(connections);
    CFunctions.cleanUpVector(cancels);
    CFunctions.cleanUpVector(selectiveResets);
    CFunctions.cleanUpVector(systemResets);
    CFunctions.cleanUpVector(deviceErrors);
    CFunctions.cleanUpVector(writeBlocksDropped);
    CFunctions.cleanUpVector(lastSenseData);
    CFunctions.cleanUpVector(lastSenseDataTime);
    CFunctions.cleanUpVector(cuBusies);
    CFunctions.cleanUpVector(cmdRetries);
    CFunctions.cleanUpVector(resetEvent);
    CFunctions.cleanUpVector(shortBusy);
    CFunctions.cleanUpVector(cmdRetry);
    CFunctions.cleanUpVector(bufferWait);
    CFunctions.cleanUpVector(statPending);
    CFunctions.cleanUpVector(suspend);
    CFunctions.cleanUpVector(fblWait);
    connectionsGraphLabel = null;
    cancelsGraphLabel = null;
    selectResetGraphLabel = null;
    systemResetGraphLabel = null;
    deviceErrorsGraphLabel = null;
    writeDroppedGraphLabel = null;
    cuBusiesGraphLabel = null;
    cmdRetriesGraphLabel = null;
    // getMib reads doGraphs and graphsOnTop without null checks, so once these are nulled the
    // instance must not be used to build another page.
    host = null;
    community = null;
    cipIndex = null;
    channelIndex = null;
    doChanges = null;
    doGraphs = null;
	graphsOnTop = null;
    session = null;
   }	
}
