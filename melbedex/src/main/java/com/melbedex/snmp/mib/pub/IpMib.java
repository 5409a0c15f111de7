package com.melbedex.snmp.mib.pub;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.GFunctions;
import com.melbedex.util.Menu;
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

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Retrieves the IP group of a host's MIB over SNMP and formats it
 * as an HTML report, optionally with graphs.
 */

public class IpMib implements SnmpCustomer {
	// bit vector of the values that are there
	private static final int IP_FOR=(1<<0); /* 1 */
	private static final int IP_DEFTTL=(1<<1); /* 2 */
	private static final int IP_REASMTIMEOUT=(1<<2); /* 4 */
	private static final int IP_INREC=(1<<3); /* 8 */
	private static final int IP_OUTREQ=(1<<4); /* 16 */
	private static final int IP_FORDATAGRAM=(1<<5); /* 32 */
	private static final int IP_INDEL=(1<<6); /* 64 */
	private static final int IP_INHDRERR=(1<<7); /* 128 */

	private static final int IP_INADDRERR=(1<<8); /* 256 */
	private static final int IP_INUNKNOWNPROTO=(1<<9); /* 512 */
	private static final int IP_OUTNOROUTE=(1<<10); /* 1024 */
	private static final int IP_INDISC=(1<<11); /* 2048 */
	private static final int IP_OUTDISC=(1<<12); /* 4096 */
	private static final int IP_REASMREQD=(1<<13); /* 8192 */
	private static final int IP_FRAGCREATE=(1<<14); /* 16384 */
	private static final int IP_REASMOK=(1<<15); /* 32768 */

	private static final int IP_REASMFAIL=(1<<16); /* 65536 */
	private static final int IP_FRAGOK=(1<<17); /* 131072 */
	private static final int IP_FRAGFAIL=(1<<18); /* 262144 */

	// all 19 bits set
	private static final int IP=((1<<19)-1); /* 7ffff */

	// number of variables to fetch
	private static final int VAR_NUM=19;

	// Total number of tries to get the mib
	private static final int TOTAL_RETRIES=50;

	/* SNMP job definitions */
	public static SnmpService m_service; // Main service

	//Configuration info for services.
	public static SnmpServiceConfiguration m_serviceConfiguration;

	// Device that orders placed
	public SnmpAuthoritativeSession	m_cSnmpRemoteAuthoritativeSession;

	// Order Info - Max times tried, delay between tries
	public SnmpOrderInfo m_orderinfo;

	// Get the list of the OIDs
	public String m_szLastOID[] = null;

	/* Define the value variables
	   label: The label to display for the value
	   help:  The calls to the help script to display the information
		   if the user clicks on the help icon
	   values[] : stores the answers as they come in; they are
		  copied to value[] when the page is built.
		  Answers arrive in any order.
	*/

	public String[] labels=null;

	public String[] help=null;

	public String[] value=null;
	public String[] savedName = null;
	public String[] valueList = null;

	public String[] graphLabel = null;
	public String[] graphName = null;
	public String[] graphTitle = null;
	public String[] graphValueTitle = null;
	public String[] graphLegend = null;
	public String[] numValues = null;

	/**
	 * Written by deliverSuccessfulOrder by order number, so answers may arrive in any order.
	 * getMib copies non-null entries into value[], and a null entry is shown as "No response".
	 */
	private String values[];

	// For snmp errors
	private String errors[];

	// Which order we are on
	public int m_iOrderNumStart;

	// Variable to see that all information was recorded.
	// set to IP when OK
	public int m_recd;

	/**
	 * Set by setup failures in init(), by any failed order, and by getMib when no answers arrived.
	 * Once it is set, getMib returns only the error page.
	 */
	private boolean gotErr=false;

	// Host that we connect too
	private String host=null;

	// Community string that we are looking for
	private String community=null;

	// Either on or off - check for changes
	private String doChanges=null;

	// Either on or off - create a graph
	private String doGraphs=null;

	// Either on or off - graphs above (on) or below (off) the report
	private String graphsOnTop=null;

	// User's session
	private HttpSession session=null;

	// Response to request
	private	HttpServletResponse response=null;

	// Number of variables returned
	private int numDone = 0;


	/**
	* Constructor class for IpMib
	* Setup and initialize all values.
	*
	*/
	public IpMib(String hst, String comm, HttpSession sess, String lChanges, String lDoGraphs, String lGraphsOnTop, HttpServletResponse res)
	{
		host = hst;
		community = comm;
		doChanges= lChanges;
		doGraphs = lDoGraphs;
		graphsOnTop = lGraphsOnTop;
		session = sess;
		response = res;

		// init() reads host and community, so they must be assigned before this call.
		init();
	}

	/**
	 * Rebuilds every per-request array and resets this instance's order state, session and
	 * order info. Only m_service is static and shared.
	 */
	public void init()
	{
		// Default values
		int timeout = 100;

		// Array of returned values
		values = new String[VAR_NUM];

		// Just allow for two potential lines in errors
		errors = new String[2];

		// Retries - timeout - time (ms) between tries
		m_orderinfo = new SnmpOrderInfo(1, 3, 0L);

		// Retrieved already - reset to zero every call to init()
		m_recd = 0;

		// Start the order number
		m_iOrderNumStart = 1;

		// Setup failures do not escape init(). They fill errors[] and set gotErr, and getMib then
		// shows only the error page without placing any order.
		try
		{
			// Start of me accessing SNMP (init)
			m_service = SnmpLocalInterfaces.getService();

			SnmpServiceConfiguration serviceConfig = SnmpLocalInterfaces.getServiceConfiguration(m_service);

			// Set the buffer delay
			serviceConfig.setBufferDelay(timeout);

			//Build security info for the community.
			CSMSecurityInfo secInfo = new CSMSecurityInfo(community, "");

			// Port 161 below is the standard SNMP agent port.
			SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory = SnmpLocalInterfaces.getAuthoritativeSessionFactory();

			// create a session that represents the remote entity which
			// SNMP commands will be sent to
			m_cSnmpRemoteAuthoritativeSession = cSnmpAuthoritativeSessionFactory.createRemoteAuthoritativeSession(host, 161, 0, secInfo);
		}
		catch (SocketException e)
		{
			CErrors.socketError(errors, host);

			System.err.println("SOCKET EXCEPTION: "+ e.getMessage());
			System.err.flush();

			gotErr=true;
		}
		catch (UnknownHostException ue)
		{
			CErrors.unknownHostError(errors, host);

			System.err.println("UNKNOWNHOST EXCEPTION: "+ ue.getMessage());
			System.err.flush();

			gotErr=true;
		}
		catch (SnmpSecurityException se)
		{
			CErrors.snmpExceptionError(errors, host);

			System.err.println("SNMPSECURITY EXCEPTION: "+ se.getMessage());
			System.err.flush();

			gotErr=true;
		}

		// These arrays are allocated after the try block, so they exist even when setup failed;
		// getMib's cleanup passes them on unconditionally. Index i means the same variable in
		// every array.
		m_szLastOID = new String[VAR_NUM];

		labels=new String[VAR_NUM];
		help=new String[VAR_NUM];
		value=new String[VAR_NUM];
		savedName=new String[VAR_NUM];
		valueList=new String[VAR_NUM];

		graphLabel = new String[VAR_NUM];
		graphName = new String[VAR_NUM];
		graphTitle = new String[VAR_NUM];
		graphValueTitle = new String[VAR_NUM];
		graphLegend = new String[VAR_NUM];
		numValues = new String[VAR_NUM];


		// get all mibs

		m_szLastOID[0]="ipForwarding.0";
		// Indices 0 to 2 have no savedName or graph fields and appear only in the report; every
		// loop over graph data starts at 3.
		labels[0]="Forwarding";
		// Each help snippet opens a form, which getMib closes with </form> right after the cell
		// that holds it.
		help[0]="<form action=/melbedex/servlet/Help method=get>" +
                "<INPUT TYPE=hidden Name=helpHtml VALUE=help/ip.htm#Forwarding>" +
                "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>" +
				"";

		m_szLastOID[1]="ipDefaultTTL.0";
		labels[1]="Default TTL";
		help[1]="<form action=/melbedex/servlet/Help method=get>" +
                "<INPUT TYPE=hidden Name=helpHtml VALUE=help/ip.htm#DefaultTTL>" +
                "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>" +
				"";

		m_szLastOID[2]="ipReasmTimeout.0";
		labels[2]="Reassembly Timeout";
		help[2]="<form action=/melbedex/servlet/Help method=get>" +
                "<INPUT TYPE=hidden Name=helpHtml VALUE=help/ip.htm#ReassemblyTimeout>" +
                "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>" +
				"";

		m_szLastOID[3]="ipInReceives.0";
		labels[3]="Receives In";
		help[3]="<form action=/melbedex/servlet/Help method=get>" +
                "<INPUT TYPE=hidden Name=helpHtml VALUE=help/ip.htm#InReceives>" +
                "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>" +
				"";
		// From index 3 on, values form pairs. An odd index i carries the graph title and value
		// title, and i+1 shares its graphName and adds only a legend, giving the second series.
		// Indices 3 to 18 make 8 two-series graphs, so the count of graphed values must stay even.
		// savedName is the key for change tracking (with "Last" appended) and for the trend
		// parameters built in getMib.
		savedName[3]="SNMP.IPReceivesIn";
		graphName[3]="1.2.Datagrams";
		graphTitle[3]="IP Datagrams";
		graphValueTitle[3] = "# of Datagrams";
		graphLegend[3] = "Receives In";

		m_szLastOID[4]="ipOutRequests.0";
		labels[4]="Requests Out";
		help[4]="<form action=/melbedex/servlet/Help method=get>" +
                "<INPUT TYPE=hidden Name=helpHtml VALUE=help/ip.htm#OutRequests>" +
                "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>" +
				"";
		savedName[4]="SNMP.IPRequestsOut";
		graphName[4]="1.2.Datagrams";
		graphLegend[4] = "Requests Out";

		m_szLastOID[5]="ipForwDatagrams.0";
		labels[5]="Forward Datagrams In";
		help[5]="<form action=/melbedex/servlet/Help method=get>" +
                "<INPUT TYPE=hidden Name=helpHtml VALUE=help/ip.htm#ForwardDatagrams>" +
                "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>" +
				"";
		savedName[5]="SNMP.IPForwardDatagram";
		graphName[5]="1.2.DatagramsOut";
		graphTitle[5]="IP Datagrams Out";
		graphValueTitle[5] = "# of Datagrams";
		graphLegend[5] = "Forward Datagrams";

		m_szLastOID[6]="ipInDelivers.0";
		labels[6]="Delivers In";
		help[6]="<form action=/melbedex/servlet/Help method=get>" +
                "<INPUT TYPE=hidden Name=helpHtml VALUE=help/ip.htm#InDelivers>" +
                "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>" +
				"";
		savedName[6]="SNMP.IPDeliverDatagram";
		graphName[6]="1.2.DatagramsOut";
		graphLegend[6] = "Deliver Datagrams";

		m_szLastOID[7]="ipInHdrErrors.0";
		labels[7]="Header Errors In";
		help[7]="<form action=/melbedex/servlet/Help method=get>" +
                "<INPUT TYPE=hidden Name=helpHtml VALUE=help/ip.htm#InHeaderErrors>" +
                "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>" +
				"";
		savedName[7]="SNMP.IPHeaderErrors";
		graphName[7]="1.2.Errors1";
		graphTitle[7]="IP errors (1)";
		graphValueTitle[7] = "# of errors";
		graphLegend[7] = "Header Error In";

		m_szLastOID[8]="ipInAddrErrors.0";
		labels[8]="Address Errors In";
		help[8]="<form action=/melbedex/servlet/Help method=get>" +
                "<INPUT TYPE=hidden Name=helpHtml VALUE=help/ip.htm#InAddressErrors>" +
                "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>" +
				"";
		savedName[8]="SNMP.IPAddressErrors";
		graphName[8]="1.2.Errors1";
		graphLegend[8] = "Address Error In";

		m_szLastOID[9]="ipInUnknownProtos.0";
		labels[9]="Unknown Protocol In";
		help[9]="<form action=/melbedex/servlet/Help method=get>" +
                "<INPUT TYPE=hidden Name=helpHtml VALUE=help/ip.htm#UnknownProtos>" +
                "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>" +
				"";
		savedName[9]="SNMP.IPUnknownProtos";
		graphName[9]="1.2.Errors2";
		graphTitle[9]="IP errors (2)";
		graphValueTitle[9] = "# of errors";
		graphLegend[9] = "Unknown Protos In";

		m_szLastOID[10]="ipOutNoRoutes.0";
		labels[10]="No Routes Out";
		help[10]="<form action=/melbedex/servlet/Help method=get>" +
                "<INPUT TYPE=hidden Name=helpHtml VALUE=help/ip.htm#OutNoRoutes>" +
                "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>" +
				"";
		savedName[10]="SNMP.IPNoRoutes";
		graphName[10]="1.2.Errors2";
		graphLegend[10] = "No Routes Out";

		m_szLastOID[11]="ipInDiscards.0";
		labels[11]="Discards In";
		help[11]="<form action=/melbedex/servlet/Help method=get>" +
                "<INPUT TYPE=hidden Name=helpHtml VALUE=help/ip.htm#InDiscards>" +
                "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>" +
				"";
		savedName[11]="SNMP.IPDiscardsIn";
		graphName[11]="1.2.Discards";
		graphTitle[11]="IP Discards";
		graphValueTitle[11] = "# of Discards";
		graphLegend[11] = "Discards In";

		m_szLastOID[12]="ipOutDiscards.0";
		labels[12]="Discards Out";
		help[12]="<form action=/melbedex/servlet/Help method=get>" +
                "<INPUT TYPE=hidden Name=helpHtml VALUE=help/ip.htm#OutDiscards>" +
                "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>" +
				"";
		savedName[12]="SNMP.IPDiscardsOut";
		graphName[12]="1.2.Discards";
		graphLegend[12] = "Discards Out";

		m_szLastOID[13]="ipReasmReqds.0";
		labels[13]="Reassembly Required";
		help[13]="<form action=/melbedex/servlet/Help method=get>" +
                "<INPUT TYPE=hidden Name=helpHtml VALUE=help/ip.htm#ReassemblyRequireds>" +
                "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>" +
				"";
		savedName[13]="SNMP.IPReassembly";
		graphName[13]="1.2.Reassembly";
		graphTitle[13]="IP Reassembly / Fragments";
		graphValueTitle[13] = "# of Packets";
		graphLegend[13] = "Reassembly Reqd";

		m_szLastOID[14]="ipFragCreates.0";
		labels[14]="Fragment Created";
		help[14]="<form action=/melbedex/servlet/Help method=get>" +
                "<INPUT TYPE=hidden Name=helpHtml VALUE=help/ip.htm#FragmentCreates>" +
                "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>" +
				"";
		savedName[14]="SNMP.IPFragment";
		graphName[14]="1.2.Reassembly";
		graphLegend[14] = "Fragment Created";

		m_szLastOID[15]="ipReasmOKs.0";
		labels[15]="Reassembly OK";
		help[15]="<form action=/melbedex/servlet/Help method=get>" +
                "<INPUT TYPE=hidden Name=helpHtml VALUE=help/ip.htm#ReassemblyOKs>" +
                "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>" +
				"";
		savedName[15]="SNMP.IPReassemblyOK";
		graphName[15]="1.2.ReassemblyResults";
		graphTitle[15]="IP Reassembly Results";
		graphValueTitle[15] = "# of Packets";
		graphLegend[15] = "Reassembly OK";

		m_szLastOID[16]="ipReasmFails.0";
		labels[16]="Reassembly Failed";
		help[16]="<form action=/melbedex/servlet/Help method=get>" +
                "<INPUT TYPE=hidden Name=helpHtml VALUE=help/ip.htm#ReassemblyFails>" +
                "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>" +
				"";
		savedName[16]="SNMP.IPReassemblyFailed";
		graphName[16]="1.2.ReassemblyResults";
		graphLegend[16] = "Reassembly Failed";

		m_szLastOID[17]="ipFragOKs.0";
		labels[17]="Fragment OK";
		help[17]="<form action=/melbedex/servlet/Help method=get>" +
                "<INPUT TYPE=hidden Name=helpHtml VALUE=help/ip.htm#FragmentOKs>" +
                "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>" +
				"";
		savedName[17]="SNMP.IPFragmentOK";
		graphName[17]="1.2.FragmentResults";
		graphTitle[17]="IP Fragment Results";
		graphValueTitle[17] = "# of Packets";
		graphLegend[17] = "Fragment OK";

		m_szLastOID[18]="ipFragFails.0";
		labels[18]="Fragment Failed";
		help[18]="<form action=/melbedex/servlet/Help method=get>" +
                "<INPUT TYPE=hidden Name=helpHtml VALUE=help/ip.htm#FragmentFails>" +
                "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>" +
				"";
		savedName[18]="SNMP.IPFragmentFailed";
		graphName[18]="1.2.FragmentResults";
		graphLegend[18] = "Fragment Failed";
	}


	// Order SNMP GETs
	public void get()
	{
		// After init() the order number passed is 1, which deliverSuccessfulOrder maps to
		// values[0]; the number returned replaces it.
		m_iOrderNumStart = m_service.placeGetOrder(		m_cSnmpRemoteAuthoritativeSession,
															m_orderinfo,
															false,
															m_szLastOID,
															this, // cSnmpOrderCustomer
															m_iOrderNumStart);
	}

	// Call when success - i.e. got answer
	public void deliverSuccessfulOrder(int iOrderNum, SnmpVarBind vb)
	{
		// Get the value
		String value = vb.getStringValue();

		// Order number n fills values[n-1] and sets bit n-1, the same position its OID has in
		// m_szLastOID. This holds only if orders are numbered from 1 in array order, so the OID
		// list, the labels and the bit constants must be reordered together.
		switch (iOrderNum)
		{
			case 1:{values[0]=value; m_recd |= IP_FOR; break;}
			case 2:{values[1]=value; m_recd |= IP_DEFTTL; break;}
			case 3:{values[2]=value; m_recd |= IP_REASMTIMEOUT; break;}
			case 4:{values[3]=value; m_recd |= IP_INREC; break;}
			case 5:{values[4]=value; m_recd |= IP_OUTREQ; break;}
			case 6:{values[5]=value; m_recd |= IP_FORDATAGRAM; break;}
			case 7:{values[6]=value; m_recd |= IP_INDEL; break;}
			case 8:{values[7]=value; m_recd |= IP_INHDRERR; break;}

			case 9:{values[8]=value; m_recd |= IP_INADDRERR; break;}
			case 10:{values[9]=value; m_recd |= IP_INUNKNOWNPROTO; break;}
			case 11:{values[10]=value; m_recd |= IP_OUTNOROUTE; break;}
			case 12:{values[11]=value; m_recd |= IP_INDISC; break;}
			case 13:{values[12]=value; m_recd |= IP_OUTDISC; break;}
			case 14:{values[13]=value; m_recd |= IP_REASMREQD; break;}
			case 15:{values[14]=value; m_recd |= IP_FRAGCREATE; break;}
			case 16:{values[15]=value; m_recd |= IP_REASMOK; break;}

			case 17:{values[16]=value; m_recd |= IP_REASMFAIL; break;}
			case 18:{values[17]=value; m_recd |= IP_FRAGOK; break;}
			case 19:{values[18]=value; m_recd |= IP_FRAGFAIL; break;}
			// An unknown order number stores nothing and sets no bit, but still increments
			// numDone. Once every bit is set, numDone is pinned to VAR_NUM, and getMib uses that
			// to decide whether to build graphs. m_recd ^ IP is zero only when m_recd equals
			// 0x7ffff.
			default: break;
		}

		// Increment the number returned
		numDone++;

		// Error check if it should equal the number you want.
		if ((m_recd ^ IP) == 0)
			numDone = VAR_NUM;
	}

	// Called when fail - i.e. doesn't answer
	public void deliverFailedOrder(int iOrderNum, int iErrorStatus)
	{
		// Depending on the error displays the appropriate text
		switch(iErrorStatus)
		{
			// Status 112 gets a hint about host, community and filtering, while any other status
			// reports the order number instead. Both fill exactly the two slots of errors[].
			case (SnmpConstants.TIMEOUT): // error 112
				System.err.println("SNMP Error Status Number: " + iErrorStatus);
				System.err.flush();

				errors[0]="SNMP Error: " + SnmpConstants.errorIDToString(iErrorStatus);
				errors[1]="Please check that host ip address and community are valid.  If so, check for restrictions on router filter.";
				break;

			default: // All other errors
				System.err.println("SNMP Error Status Number: " + iErrorStatus);
				System.err.flush();

				errors[0]="SNMP Error: " + SnmpConstants.errorIDToString(iErrorStatus);
				errors[1]="At order " + iOrderNum + "<br>and OID " + ((iOrderNum >= 1 && iOrderNum <= VAR_NUM) ? m_szLastOID[iOrderNum - 1] : "unknown");
				break;
		}

		// Set the error to true.
		gotErr=true;
	}


	// Wait until we have recorded info...
	// catch err if not recorded in time
	void waitForOrder()
	{
		int count = 1;

		get();

		// An interrupted sleep resumes waiting
		while (true)
		{
			// An InterruptedException is logged and the outer loop re-enters the polling loop.
			// count keeps its value, so an interruption does not restart the timeout.
			try
			{
				// Each pass sleeps 200 ms. count starts at 1, so a full cycle is 49 sleeps, about
				// 9.8 s. The loop ends early when every bit of m_recd is set or a failed order
				// sets gotErr.
				while (!gotErr && count < TOTAL_RETRIES)
				{
					// Sleep 200 ms
					Thread.currentThread();
					Thread.sleep(200);

					if ((m_recd ^ IP) == 0)
						return;

					count++;

					// Keep waiting while some answers have already arrived
					if ( (count == TOTAL_RETRIES) && (numDone > 0) )
					{
						// If any answer has arrived by the last try, the counter restarts and up
						// to 50 more sleeps (about 10 s) follow. With partial answers, the wait
						// ends only when all answers are in or an error occurs. With no answers it
						// gives up, and getMib then reports that no data was found.
						count = 0;
					}
				}
				// Reached on timeout or when gotErr is set; the caller tells the two apart through
				// gotErr and numDone.
				return;
			}
			catch (InterruptedException e)
			{
				System.err.println("EXCEPTION: "+ e.getMessage());
				System.err.flush();
			}
		}
	}


	/**
	* getMib - gets the data
	* If graph is requested, after data is retieved, will create the graph
	* Return the appropriate HTML tags and text (including graph tags)
	*
	* @return		a string buffer containing the HTML formatted answer
	*
	*/
	public StringBuffer getMib()
	{
		StringBuffer page = new StringBuffer();
		StringBuffer ipText = new StringBuffer();
		StringBuffer setuppage = new StringBuffer();
		StringBuffer pageOut = new StringBuffer();

		int numInGraph;

		page.append("<html><body>");

		// Get the info only if no error occurred
		if (!gotErr) { waitForOrder(); }

		// If no errors recorded thus far
		if (!gotErr)
		{
			if (numDone != 0)
			{
				// Graph information
				// The number of parm returned
				int numParms = 0;

				// Three names per graphed value: 16 values give 48 entries, within the 100 slots.
				// numParms below is the last used index, 47, not the count.
				String parmList[] = new String[100];
				int p = 0;

				// Three parameters per graphed value
				for(int i=3; i<VAR_NUM; i++)
				{
					parmList[p++] = savedName[i];
					parmList[p++] = savedName[i] + "Last";
					parmList[p++] = savedName[i] + "LabelLast";
				}

				// The number of pars less one for indexing
				numParms = p-1;

				// Remove old trends
				GFunctions.checkRemoveOldTrend("SNMP.Address", host, parmList, numParms, session);

				/*
				* Display data - first the graphs - then the data
				*
				*/

				// Get the current time set - get set the logos
				CFunctions.getCurrentTime();
				// doGraphs, doChanges and graphsOnTop must be non-null from here on. Each is
				// tested with compareTo, and calling it on null throws NullPointerException.
				Menu.setupSNMP(host, session, "IP", "1.2", (doGraphs.compareTo("on") == 0), response, page);

				// Appends the ... from SetupPage
				page.append(setuppage);

				// If icon is on
				if (doGraphs.compareTo("on") == 0)
				{
					// Only the first non-empty logo among the graphed values is shown.
					for(int i=3; i<VAR_NUM; i++)
					{
						String logo = GFunctions.getLogo(graphName[i], "IP", session);

						// If the length is greater than zero
						if (logo.length() > 0)
						{
							page.append(logo);
							break;
						}
					}
				}

				String newtemp=null;
				double dbltemp;

				// Groups thousands and drops the fraction, so 1234567 prints as "1,234,567".
				// Fractions round half-even, so 2.5 prints as "2".
				DecimalFormat commaFormat=new DecimalFormat("###,###,###,##0");

				// Append Text to ipText
				ipText.append("<table cellspacing=0 cellpadding=0 border=0><tr>");


				// Column 1
				ipText.append("<td valign=\"top\"><table cellspacing=7 cellpadding=0 border=0>");

				// First row
					ipText.append("<tr><td>"+help[0]+"</td></form>\n");
					ipText.append("<td valign=\"top\"><small><b>"
						+labels[0]+"</b></small></td>\n");

					ipText.append("<td width=50>&nbsp;</td>");

					newtemp = values[0];

					// If not null
					if (newtemp != null)
					{
						// value[] keeps the raw reading for the trend data, even when the
						// displayed number is replaced by the change below.
						value[0]=newtemp;

						if (doChanges.compareTo("on") == 0 && savedName[0] != null)
							newtemp = GFunctions.getChanges(savedName[0] + "Last", newtemp, session);

						// The text must parse as a number. Double.parseDouble throws
						// NumberFormatException otherwise, and nothing here catches it.
						dbltemp=Double.parseDouble(newtemp);

						ipText.append("<td valign=\"top\" align=\"right\"><small>"+
							commaFormat.format(dbltemp)+"</small></td>\n");
					}
					else
						ipText.append("<td valign=\"top\"><small>No response</small></td>\n");

				// close row
				ipText.append("</tr>");


				// The first column shows index 0 and then the odd indices 1 to 17, 10 rows in all.
				// The second column shows the even indices 2 to 18, 9 rows.
				for(int j=1; j<VAR_NUM; j+=2)
				{
					// Open row
					ipText.append("<tr><td>"+help[j]+"</td></form>\n");
					ipText.append("<td valign=\"top\"><small><b>"
						+labels[j]+"</b></small></td>\n");

					ipText.append("<td width=50>&nbsp;</td>");

					newtemp = values[j];

					// If not null
					if (newtemp != null)
					{
						value[j]=newtemp;

						if (doChanges.compareTo("on") == 0 && savedName[j] != null)
							newtemp = GFunctions.getChanges(savedName[j] + "Last", newtemp, session);

						dbltemp=Double.parseDouble(newtemp);

						ipText.append("<td valign=\"top\" align=\"right\"><small>"+
							commaFormat.format(dbltemp)+"</small></td>\n");
					}
					else
						ipText.append("<td valign=\"top\"><small>No response</small></td>\n");

					// Close row
					ipText.append("</tr>");
				}

				//	End first column
				ipText.append("</table></td>");
				ipText.append("<td width=100>&nbsp;</td>");


				// Column 2
				ipText.append("<td valign=\"top\"><table cellspacing=7 cellpadding=0 border=0>");
					// Spacer cell that shifts the second column down by one row, to offset the
					// index 0 row that starts the first column.
					ipText.append("<td valign=\"top\" colspan=4>&nbsp;</td>");

				for(int j=2; j<VAR_NUM; j+=2)
				{
					// Open row
					ipText.append("<tr><td>"+help[j]+"</td></form>\n");
					ipText.append("<td valign=\"top\"><small><b>"
						+labels[j]+"</b></small></td>\n");

					ipText.append("<td width=50>&nbsp;</td>");

					newtemp = values[j];

					// If not null
					if (newtemp != null)
					{
						value[j]=newtemp;

						if (doChanges.compareTo("on") == 0 && savedName[j] != null)
							newtemp = GFunctions.getChanges(savedName[j] + "Last", newtemp, session);

						dbltemp = Double.parseDouble(newtemp);

						ipText.append("<td valign=\"top\" align=\"right\"><small>"+
							commaFormat.format(dbltemp)+"</small></td>\n");
					}
					else
						ipText.append("<td valign=\"top\"><small>No response</small></td>\n");

					ipText.append("</tr>");
				}

				// End 2nd column
				ipText.append("</table></td></tr></table>");
			}
			else
			{
				// If numDone == 0 (i.e. no data found) - display an error
				CErrors.noDataFound(errors);
				gotErr = true;
			}

			// Graph is only created if enough values are created
			if (numDone == VAR_NUM)
			{
				// Runs only when numDone reached VAR_NUM, normally meaning all 19 values arrived.
				// valueLabel is reused on every pass, so both of its slots are copied out right
				// after each getTrendValue call.
				String[] valueLabel = new String[2];
				// Default is 'Bar'
				String defaultHeight = "175";
				String defaultWidth = "300";
				String defaultType = "Bar";
				String defaultBarFormat = "No";


				for(int i=3; i<VAR_NUM; i++)
				{
					numInGraph=GFunctions.getTrendValue(graphName[i], savedName[i], value[i],
						session, valueLabel, (doChanges.compareTo("on") == 0) );

					// Save the graph info
					numValues[i] = Integer.toString(numInGraph);
					graphLabel[i] = valueLabel[0];
					valueList[i] = valueLabel[1];
				}

				// boolean to determine if graph exists
				boolean gotGraph=false;

				if (doGraphs.compareTo("on") == 0)
				{
					// Variables
					int numHidden;
					String[] hidden = new String[100];
					boolean hideIt;

					// Get the number of reports that are hidden
					numHidden = GFunctions.getAllHiddenReports("1.2", session, hidden);

					// Get the graph
					for (int i=3; i<VAR_NUM; i+=2)
					{
						// If true don't display graph
						hideIt = GFunctions.hideGraph(graphName[i], numHidden, session, hidden);

						// One graph per pair. Index i supplies the name, title and axis title, and
						// i and i+1 supply the two legends and value lists. i stops at 17, so i+1
						// is at most 18. gotGraph records that at least one graph was not hidden,
						// which controls the navigation links below.
						if (hideIt == false)
						{
							StringBuffer page1 = new StringBuffer();

							// Get the number
							numInGraph = Integer.parseInt(numValues[i]);

							String[] legendOut = new String[2];
							legendOut[0] = graphLegend[i];
							legendOut[1] = graphLegend[i+1];

							String[] valueOut = new String[2];
							valueOut[0] = valueList[i];
							valueOut[1] = valueList[i+1];

							page1 = GFunctions.getMultSeriesGraph(graphName[i], numInGraph, graphLabel[i],
								graphTitle[i], graphValueTitle[i], legendOut, valueOut,
								session, defaultType, defaultHeight, defaultWidth, defaultBarFormat, 2);

							gotGraph=true;

							pageOut.append(page1);
						}
					}
				} // if doGraphs = on

				// OFF -> Graphs below report
				if (graphsOnTop.compareTo("off") == 0)
				{
					// If want Graphs after report and report exists
					if(doGraphs.compareTo("on") == 0 && gotGraph)
						page.append("<A href=#Graph>Graphs</a><br>");

					// With graphsOnTop "off", the report comes first, then the Graph anchor, the
					// graphs and a link back to Top. Any other value puts the graphs first and the
					// report after the Report anchor.
					page.append(ipText + "<br>");
				} // end if graph after

				// ON -> Graphs above report
				if (graphsOnTop.compareTo("off") != 0)
				{
					// If want report after graphs and graph exists
					if(doGraphs.compareTo("on") == 0 && gotGraph)
						page.append("<A href=#Report>Report</a><br>");
				}

				// Append the </a> to mark entrie point for graph if graph requested
				page.append("<A name=Graph> </a>");

				// If don't display report up front and graphs exist
				if (graphsOnTop.compareTo("off") == 0 && doGraphs.compareTo("on") == 0 && gotGraph)
					page.append("<A href=#Top>Top</a><br>");

				// Display graphs
				if (doGraphs.compareTo("on") == 0)
					page.append("<center>" + pageOut + "</center>");


				// Text after display
				if (graphsOnTop.compareTo("off") != 0)
				{
					// Append the </a> to mark entrie point for report if graph requested
					// or report best shown first (most common)
					page.append("<A name=Report> </a>");

					if(doGraphs.compareTo("on") == 0 && gotGraph)
						page.append("<br><A href=#Top>Top</a><br>");

					page.append(ipText + "<br>");
				}
			}
		}

		// Display error
		if (gotErr)
		{
			page = new StringBuffer("<html><body>");

			// Replaces everything built so far with the formatted error; only errors[0] and
			// errors[1] reach the user.
			page = CErrors.formatErrors(errors[0], errors[1], "350");
		}

		page.append("</body></html>");

		// Clean up - null it out
		CFunctions.cleanUpArr(labels);
		CFunctions.cleanUpArr(help);
		CFunctions.cleanUpArr(values);
		CFunctions.cleanUpArr(errors);
		CFunctions.cleanUpArr(m_szLastOID);

		CFunctions.cleanUpArr(value);
		CFunctions.cleanUpArr(savedName);
		CFunctions.cleanUpArr(valueList);
		CFunctions.cleanUpArr(graphLabel);
		CFunctions.cleanUpArr(graphName);
		CFunctions.cleanUpArr(graphTitle);
		CFunctions.cleanUpArr(graphValueTitle);
		CFunctions.cleanUpArr(graphLegend);
		CFunctions.cleanUpArr(numValues);

		// After this the instance cannot build another page. init() would reallocate the arrays,
		// but it would not restore host, community or the option strings.
		host=null;
		community=null;
		doChanges=null;
		doGraphs=null;
		graphsOnTop=null;
		session=null;

		return page;
	}
}
