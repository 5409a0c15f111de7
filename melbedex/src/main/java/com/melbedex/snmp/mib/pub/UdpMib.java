/*
 * Fetches four UDP counters from one SNMP agent and renders them as an HTML page, optionally with
 * change values and day, week and month trend graphs. The constructor calls init, which opens a
 * remote session to the host on port 161 using the community string and fills the OID, label and
 * help arrays. getMib calls waitForOrder, which places one get order with this object passed as
 * the customer and then polls every 200 ms. Meanwhile deliverSuccessfulOrder fills values and sets
 * bits in m_recd, and deliverFailedOrder sets gotErr and the two error strings. getMib reads that
 * shared state to build the value table, store trend values in the HTTP session, and place graphs
 * above or below the table, or to replace the whole page with formatted errors.
 */
package com.melbedex.snmp.mib.pub;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.GFunctions;
import com.melbedex.util.Menu;
import com.melbedex.util.SnmpErrors;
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

//*********************************************************************
//* This is the class for the 1.5 UDP Mib.
//*********************************************************************

public class UdpMib implements SnmpCustomer {
    // one bit per received variable
    private static final int UDP_INDATAGRAM = 0x0001;
    /**
     * Each flag is the bit for one value index: deliverSuccessfulOrder ORs in bit 1<<(n-1) for
     * order number n from 1 to 4.
     */
    private static final int UDP_NOPORT     = 0x0002;
    private static final int UDP_INERR      = 0x0004;
    private static final int UDP_OUTDATAGRAM = 0x0008;

    /**
     * OR of the four flags (1|2|4|8 = 0xf), so m_recd ^ UDP is zero only once all four values have
     * arrived.
     */
    private static final int UDP = 0x000f;
    // ranges
    private static final int VAR_NUM = 4; // the number of variables

    /**
     * waitForOrder starts count at 1 and sleeps while count < 50, so it sleeps at most 49 times at
     * 200 ms, about 9.8 seconds.
     */
    private static final int TOTAL_RETRIES = 50;

    // needed for SNMP library
    public static SnmpService              m_service;
    public static SnmpServiceConfiguration m_serviceConfiguration;
    /**
     * Created in init; it stays null if init catches any of its three exceptions.
     */
    public SnmpAuthoritativeSession m_cSnmpRemoteAuthoritativeSession;
    public SnmpOrderInfo            m_orderinfo;
    /**
     * Passed to placeGetOrder and replaced by its return value. Starting at 1 matches cases 1 to 4
     * in deliverSuccessfulOrder, which map order n to values[n-1].
     */
    public int m_iOrderNumStart;
    /**
     * Bits of values received so far. The callbacks write it while waitForOrder polls it, hence
     * volatile.
     */
    public volatile int m_recd;

    /**
     * Message pair, where [0] is the headline and [1] the detail, both handed to
     * CErrors.formatErrors when gotErr is set.
     */
    private String[] errors = null;
    private String host = null;
    private String community = null;
    private String doChanges = null;
    private String doGraphs = null;
    private String graphsOnTop = null;
    private HttpSession session = null;
    private HttpServletResponse response = null;
    /**
     * Set by an init failure, by deliverFailedOrder, or by getMib when no data came. It ends
     * polling and makes getMib replace the page with the errors.
     */
    private volatile boolean gotErr = false;

    /**
     * Index i here also indexes labels, help and values, and the value for index i is expected
     * back as order number i+1.
     */
    public String[] m_szLastOID = null;
    public String[] labels = null;
    public String[] help = null;
    /**
     * Raw string value per OID; null means no successful callback arrived for it.
     */
    private String[] values = null;
    /**
     * Count of successful callbacks. getMib needs it nonzero to draw the table and equal to
     * VAR_NUM to save trends.
     */
    private int numDone = 0;

    public UdpMib(String host, String community,
	    HttpSession session, String doChanges, String doGraphs,
	    String graphsOnTop, HttpServletResponse response) {
	this.host = host;
	this.community = community;
	this.doChanges = doChanges;
	this.doGraphs = doGraphs;
	this.graphsOnTop = graphsOnTop;
	this.session = session;
	this.response = response;
	// Runs in the constructor, so the arrays exist before getMib. Session failures here only
	// record errors and set gotErr; they do not throw.
	init();
    }

    //***********************************************************
    // Init vars and other sundries
    //***********************************************************
    public void init() {
	values = new String[VAR_NUM];
	errors = new String[2];
	
	m_orderinfo = new SnmpOrderInfo(1, 3, 0L);
	m_recd = 0;
	m_iOrderNumStart = 1;
	
	try {
	    m_service = SnmpLocalInterfaces.getService();
	    SnmpServiceConfiguration serviceConfig = SnmpLocalInterfaces.getServiceConfiguration( m_service );
	    serviceConfig.setBufferDelay( 100 );
	    CSMSecurityInfo secInfo = new CSMSecurityInfo( community, "" );
	    SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory = SnmpLocalInterfaces.getAuthoritativeSessionFactory();
	    // Remote session to the host on the standard SNMP port 161.
	    m_cSnmpRemoteAuthoritativeSession = cSnmpAuthoritativeSessionFactory.createRemoteAuthoritativeSession( host, 161, 0, secInfo );
	} catch( SocketException e ) {
	  // Any of these failures leaves the session null and sets gotErr, so getMib skips
	  // waitForOrder and get is never called with the null session.
	  SnmpErrors.socketError(errors,host);
	  System.err.println( "SOCKET EXCEPTION: " + e.getMessage() );
	  System.err.flush();
	  gotErr =true;
	} catch( UnknownHostException ue ) {
	  SnmpErrors.unknownHostError(errors,host);
	  System.err.println( "UNKNOWNHOST EXCEPTION: " + ue.getMessage());
	  System.err.flush();
	  gotErr = true;
	} catch( SnmpSecurityException se) {
	  SnmpErrors.snmpExceptionError(errors,host);
	  System.err.println( "SNMPSECURITY EXCEPTION: " + se.getMessage() );
	  System.err.flush();
	  gotErr = true;
	}

	/////////////////////////////
	// INIT OBJECT ID'S		
	m_szLastOID = new String[VAR_NUM];
	labels = new String[VAR_NUM];
	help = new String[VAR_NUM];
	
	m_szLastOID[0] = "udpInDatagrams.0";
	labels[0] = "In Datagrams";
	// Each help entry opens a form that is not closed here; getMib closes it right after the table
	// cell.
	help[0] = "<form action=/melbedex/servlet/Help method=get>"+
	    "<INPUT TYPE=hidden Name=helpHtml VALUE=help/udp.htm#InDatagrams>"+
	    "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";			    
	
	m_szLastOID[1] = "udpNoPorts.0";
	labels[1] = "No Ports";
	help[1] = "<form action=/melbedex/servlet/Help method=get>"+
	    "<INPUT TYPE=hidden Name=helpHtml VALUE=help/udp.htm#noPorts>"+
	    "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";
	
	m_szLastOID[2] = "udpInErrors.0";
	labels[2] = "In Errors";
	help[2] = "<form action=/melbedex/servlet/Help method=get>"+
	    "<INPUT TYPE=hidden Name=helpHtml VALUE=help/udp.htm#InErrors>"+
	    "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";

	m_szLastOID[3] = "udpOutDatagrams.0";
	labels[3] = "Out Datagrams";
	help[3] = "<form action=/melbedex/servlet/Help method=get>"+
	    "<INPUT TYPE=hidden Name=helpHtml VALUE=help/udp.htm#OutDatagrams>"+
	    "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";
    }

    //***********************************************************
    // Get the data
    //***********************************************************
    public void get() {
	// One order covers all four OIDs, and results return through the deliver callbacks on this
	// object.
	m_iOrderNumStart = m_service.placeGetOrder(m_cSnmpRemoteAuthoritativeSession, m_orderinfo,
								   false, m_szLastOID, this, m_iOrderNumStart);
    }

    public void deliverSuccessfulOrder( int iOrderNum, SnmpVarBind vb ) { 
	String value = vb.getStringValue();
	// An order number outside 1 to 4 stores nothing but still increments numDone.
	switch (iOrderNum) {
	case 1:
	    values[0] = value;
	    m_recd |= UDP_INDATAGRAM;
	    break;
	case 2:
	    values[1] = value;
	    m_recd |= UDP_NOPORT;
	    break;
	case 3:
	    values[2] = value;
	    m_recd |= UDP_INERR;
	    break;
	case 4:
	    values[3] = value;
	    m_recd |= UDP_OUTDATAGRAM;
	    break;
	default:
	    break;
	}
	numDone++;
	// Once all four bits are set, numDone is pinned to VAR_NUM. For example, if order 2 is
	// delivered twice, numDone reaches 5 but is reset to 4, so trend saving still runs.
	if ((m_recd ^ UDP) == 0)
	    numDone = VAR_NUM;
    }

    /**
     * Both branches log the status and set both error strings. A timeout gives a hint about
     * address and community, while other statuses name the failing order and its OID.
     */
    public void deliverFailedOrder( int iOrderNum, int iErrorStatus ) {
	switch (iErrorStatus) {
	case SnmpConstants.TIMEOUT:
	    System.err.println( "SNMP Error Status Number: " + iErrorStatus );
	    System.err.flush();
	    errors[0] = "SNMP Error: " + SnmpConstants.errorIDToString(iErrorStatus);
	    errors[1] = "Please check that host ip address and community are valid.  If so, check for restrictions on router filter.";
	    break;
	default:
	    System.err.println( "SNMP Error Status Number: " + iErrorStatus );
	    System.err.flush();
	    errors[0] = "SNMP Error: " + SnmpConstants.errorIDToString(iErrorStatus);
	    errors[1] = "At order " + iOrderNum + "<br>and OID "
		+ ((iOrderNum >= 1 && iOrderNum <= VAR_NUM) ? m_szLastOID[iOrderNum - 1] : m_szLastOID[0]);
	    break;
	}
	// The wait loop sees this on its next check and stops.
	gotErr = true;
    }

    //***********************************************************
    //waitforOrder, called by getMib, loops until all the
    //data is received and processed, or the
    //time has expired.  
    //***********************************************************
    void waitForOrder() {
	get();
	
	int count = 1;
	// an interrupted sleep resumes waiting with the same count
	while (true) {
	    try {
		// Exits when a failure is delivered, when all four values are in, or after 49 sleeps.
		// Partial results stay in values for getMib to show.
		while ( !gotErr && count < TOTAL_RETRIES) {
		    Thread.currentThread().sleep(200);	
		    if ((m_recd ^ UDP) == 0)
			return;
		    count++;
		}
		// Reached on timeout or failure; getMib sorts these cases out through gotErr and numDone.
		return;
	    } catch( InterruptedException e ) { 
		// count is not reset, so an interruption does not extend the total wait.
		System.err.println( "EXCEPTION: " + e.getMessage() );
		System.err.flush();
	    }
	}
    }

    //***********************************************************
    //getMib returns the
    //HTML page describing the contents of this Mib.
    //***********************************************************
    public StringBuffer getMib() {
	StringBuffer page = new StringBuffer(1000);
	StringBuffer udpText = new StringBuffer(250);
	StringBuffer setuppage = new StringBuffer(250);
	StringBuffer page1 = new StringBuffer(250);
	StringBuffer page2 = new StringBuffer(250);
	
	CFunctions.getCurrentTime();

	String newtemp = null;
	
	page.append("<html><body>");
	
	// Waiting is skipped when init failed, since the session would be null.
	if ( !gotErr )
	    waitForOrder();
	
	if ( !gotErr) {
	    if (numDone != 0) {
		// doGraphs, doChanges and graphsOnTop must be non-null, because compareTo is called on
		// each of them.
		Menu.setupSNMP(host, session, "UDP", "1.5", doGraphs.compareTo("on") == 0, response,page);
		page.append(setuppage);
		// Falls back to the packets report logo when the errors report has none.
		String logo = GFunctions.getLogo("1.5.Errors", "UDP", session);
		if (logo.length() == 0)
		    logo = GFunctions.getLogo("1.5.Packets", "UDP", session);
		page.append(logo);
		
		// Groups thousands and drops decimals; for example "1234567" parses to 1234567.0 and
		// prints as 1,234,567.
		DecimalFormat commaFormat = new DecimalFormat("###,###,###,##0");

		//Set up table display
		udpText.append("<br><table cellspacing=7 cellpadding=0 border=0>");
		
		//Generate list of values
		double dbltemp;
		for (int j=0;j<VAR_NUM;j++) {
		    // The closing form tag ends the form opened inside help[j].
		    udpText.append("<tr><td>" + help[j] + "</td></form>\n");
		    udpText.append("<td valign=\"top\"><small><b>" + labels[j] + "</b></small></td>\n");
		    udpText.append("<td width=50>&nbsp;</td>");
		    newtemp = values[j];
		    
		    if (newtemp != null) {
			// Values must be numeric strings, otherwise parseDouble throws NumberFormatException.
			dbltemp = java.lang.Double.parseDouble(newtemp);
			udpText.append("<td valign=\"top\" align=\"right\"><small>" + commaFormat.format(dbltemp) + "</small></td>\n");
		    } else {
			udpText.append("<td valign=\"top\"><small>No response</small></td>\n");
		    }
		    udpText.append("</tr>");
		}
		
		//Close table display
		udpText.append("</table>");
	    } else {
		// Receiving no data at all becomes an error, and the final block then replaces the whole
		// page.
		SnmpErrors.noDataFound(errors);
		gotErr = true;
	    }
	    
	    // Trends are saved only when all four values arrived, so no trend call gets a null value.
	    if (numDone == VAR_NUM) {
		// Session keys come in triples per counter: value, last value and last label.
		int PARAM_NUM = 12; // total number of variables stored for easy referencing
		String[] parmList = new String[PARAM_NUM];

		parmList[0] = "SNMP.udpIn";
		parmList[1] = "SNMP.UDPInLast";
		parmList[2] = "SNMP.UDPInLabelLast";
		parmList[3] = "SNMP.udpOut";
		parmList[4] = "SNMP.UDPOutLast";
		parmList[5] = "SNMP.UDPOutLabelLast";
		parmList[6] = "SNMP.UDPNoPorts";
		parmList[7] = "SNMP.UDPNoPortsLast";
		parmList[8] = "SNMP.UDPNoPortsLabelLast";
		parmList[9] = "SNMP.udpErrors";
		parmList[10] = "SNMP.UDPErrorsLast";
		parmList[11] = "SNMP.UDPErrorsLabelLast";
 
		GFunctions.checkRemoveOldTrend("SNMP.Address", host, parmList, PARAM_NUM, session);
		String udpIn = "";
		String udpOut = "";
		String udpErrors = "";
		String noPorts = "";

		// Index order follows m_szLastOID: 0 in, 1 no ports, 2 errors, 3 out. Each named variable
		// takes the raw value before any getChanges call, and those raw values go to getTrendValue
		// below.
		for(int i=0; i<VAR_NUM; i++) {
		    newtemp = values[i];
		    if (i==0) {
			udpIn = newtemp;
			if( doChanges.compareTo("on") == 0){
			    newtemp = GFunctions.getChanges(parmList[1], newtemp, session);
			}
		    }	
		    if (i==1){	
			noPorts = newtemp;
			if( doChanges.compareTo("on") == 0){
			    newtemp = GFunctions.getChanges(parmList[7], newtemp, session);
			}
		    }	
		    if (i==2){	
			udpErrors = newtemp;
			if( doChanges.compareTo("on") == 0){
			    newtemp = GFunctions.getChanges(parmList[10], newtemp, session);
			}			
		    }	
		    if (i==3){
			udpOut = newtemp;
			if( doChanges.compareTo("on") == 0){
			    newtemp = GFunctions.getChanges(parmList[4], newtemp, session);
			}
		    }	
		}

		udpText.append("</table>");
		
		/******************************	
		 * SAVE REPORT VALUES FOR DAY,WEEK,MONTH GRAPHS
		 * getTrendValue stores the number of data points
		 * gotten for this particular report section
		 *****************************/
		
		String[] valueLabel = new String[2];
		
		// No. Of Inbound Packets Graph
		int intNumUDPIn = GFunctions.getTrendValue("1.5.Packets","SNMP.UDPIn", udpIn, session, valueLabel, doChanges.compareTo("on") == 0);
		// valueLabel is reused by all four calls, so each label and value must be read right after
		// its call.
		String strUDPInLabel = valueLabel[0];
		String strUDPIn = valueLabel[1];
		
		// No of Outbound Packets Graph
		GFunctions.getTrendValue("1.5.Packets","SNMP.UDPOut", udpOut, session, valueLabel, doChanges.compareTo("on") == 0);
		// Only the In and NoPorts calls keep their count and label; these serve as the shared axis
		// for the two combined graphs.
		String strUDPOut = valueLabel[1];
				
		// Create No. of UDP No Ports ERROR graph
		int intNumNoPorts = GFunctions.getTrendValue("1.5.Errors","SNMP.UDPNoPorts", noPorts, session, valueLabel, doChanges.compareTo("on") == 0);
		String strNoPortsLabel = valueLabel[0];
		String strNoPorts = valueLabel[1];
		
		// Create No. of UDP other ERROR graph
		GFunctions.getTrendValue("1.5.Errors","SNMP.UDPErrors", udpErrors, session, valueLabel, doChanges.compareTo("on") == 0);
		String strUDPErrors = valueLabel[1];
		
		//////////////////////////////////////
		//DAY WEEK MONTH GRAPH CODE
		/////////////////////////////////////
		if(doGraphs.compareTo("on") == 0) {
		    String defaultHeight = "200";
		    String defaultWidth = "300";		
		    String defaultType = "Bar";
		    String defaultBarFormat = "No";
		    
		    // Holds up to 100 hidden report ids filled by getAllHiddenReports.
		    String[] hidden = new String[100];
		    int numHidden = GFunctions.getAllHiddenReports("1.5", session, hidden);
		    boolean hideIt = GFunctions.hideGraph("1.5.Errors", numHidden, session, hidden);
		    
		    // When a graph is hidden, page1 or page2 stays the empty buffer created at the top, so
		    // appending it adds nothing.
		    if(hideIt == false) {
			String[] legendOut = new String[2];
			legendOut[0] = "No Ports";
			legendOut[1] = "Errors";	
			String[] valueOut = new String[2];
			valueOut[0] = strNoPorts;
			valueOut[1] = strUDPErrors;
			// The NoPorts point count and labels serve as the axis for both error series.
			page1 = GFunctions.getMultSeriesGraph("1.5.Errors", intNumNoPorts, strNoPortsLabel, "UDP Errors","# of errors", legendOut, valueOut, session, defaultType,defaultHeight, defaultWidth,defaultBarFormat, 2);	
		    }
		    
		    hideIt = GFunctions.hideGraph("1.5.Packets", numHidden, session, hidden);
		    if(hideIt == false) {
			//Plot UDP Packets	
			String[] legendOut = null;
			legendOut = new String[2];
			legendOut[0] = "Packets In";
			legendOut[1] = "Packets Out";	
			String[] valueOut = null;
			valueOut = new String[2];
			valueOut[0] = strUDPIn;
			valueOut[1] = strUDPOut;
			// The In point count and labels serve as the axis for both packet series.
			page2 = GFunctions.getMultSeriesGraph("1.5.Packets", intNumUDPIn, strUDPInLabel, "UDP Packets","# of Packets", legendOut, valueOut, session, defaultType,defaultHeight, defaultWidth,defaultBarFormat, 2);	
		    }
		}
	    } //end graphs
	    
	    //Determine graphs on top or bottom
	    if(graphsOnTop.compareTo("off") == 0) {
		// Only the exact value "off" puts the table first; any other value puts the graphs first.
		page.append(udpText);
		page.append("<center><br>");
		page.append(page1);
		page.append(page2);
		page.append("</center>");
	    } else {
		page.append("<br>");
		page.append("<center>");
		page.append(page1);
		page.append(page2);
		page.append("</center>");
		page.append(udpText);
	    }			
	}
	
	// An error from any stage discards everything built so far and shows only the two error
	// strings.
	if (gotErr) {
	    page = new StringBuffer("<html><body>");
	    page.append(CErrors.formatErrors(errors[0], errors[1],"350"));
	}
	// Closing tags are added on both the normal and the error path.
	page.append("</body></html>");
	return page;		
    }
}
