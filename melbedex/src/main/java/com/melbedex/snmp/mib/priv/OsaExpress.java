/*
 * Collects one SNMP table from a host through a chain of get-next requests and renders it as three
 * HTML tables with optional 1-minute load graphs. The constructor opens the remote session. getMib
 * seeds the start OID, clears old trend entries and sends the first request. Each successful reply
 * arrives in deliverSuccessfulOrder, which sends the next request and files the value into a
 * per-column vector by the column arc of its OID. The callbacks and getMib's polling loop share
 * gotAll, gotErr, errors, IDs and m_recd, and m_service is static, so each new instance replaces
 * it for all.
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
 * Builds the OSA Express channel report for one host. It walks the OSA table with SNMP get-next
 * requests, collects each column into its own vector, optionally saves the 1-minute loads as
 * trends, and renders HTML tables and graphs. The service is static and shared; the session and
 * order fields belong to each instance.
 */
public class OsaExpress implements SnmpCustomer {                      

    /**
     * Every column OID of the walked table starts with this prefix; a reply is kept only while its
     * OID still starts with it. After the prefix come a dot, the column number and then the row
     * index, so prefix + ".15.3" is column "15" for row "3".
     */
    private static final String OSAPrefix = "1.3.6.1.4.1.2.6.19.2.2.10.1.1";
    /**
     * Column numbers are compared as strings against the arc parsed in deliverSuccessfulOrder. No
     * constant exists for 8, so replies in that column still advance the walk but are stored
     * nowhere.
     */
    private static final String OSAChannelNumber = "1";
    private static final String OSAChannelType = "2";
    private static final String OSAChannelSubtype = "3";
    private static final String OSAChannelMode = "4";
    private static final String OSAChannelState = "5";
    private static final String OSAChannelShared = "6";
    private static final String OSAChannelNumPorts = "7";
    private static final String OSAChannelCUNumber = "9";
    private static final String OSAChannelCodeLevel = "10";
    private static final String OSAChannelCurLPARName = "11";
    private static final String OSAChannelCurLPARNum = "12";
    private static final String OSAChannelManLPARName = "13";
    private static final String OSAChannelManLPARNum = "14";
    private static final String OSAChannelPCIBusUtil1Min = "15";
    private static final String OSAChannelProcessorUtil1Min = "16";
    private static final String OSAChannelPCIBusUtil5Min = "17";
    private static final String OSAChannelProcessorUtil5Min = "18";
    private static final String OSAChannelPCIBusUtilHour = "19";
    private static final String OSAChannelProcessorUtilHour = "20";

    private static DecimalFormat AddCommas = new DecimalFormat("###,###,###,##0");

    /**
     * Static and public, and reassigned by each constructor, so every instance places its orders
     * through whichever service was fetched last.
     */
    public static SnmpService m_service = null;
    public static SnmpServiceConfiguration m_serviceConfiguration = null;
    private static String[] m_szLastOID = null; 
    /**
     * Stays null if the constructor caught a socket, host or security exception; gotErr is then
     * already true.
     */
    public SnmpAuthoritativeSession m_cSnmpRemoteAuthoritativeSession = null;
    public SnmpOrderInfo m_orderinfo = null;
    /**
     * Passed to placeGetNextOrder and replaced by the number it returns, so each order is numbered
     * from the previous one.
     */
    private int m_iOrderNumStart;
    /**
     * Counts successful replies; getMib compares it with its last snapshot to decide whether to
     * extend its wait.
     */
    private int m_recd = 0;

    private String host = null;
    /**
     * Set by the first reply that falls inside the table; createPage reports no data when it stays
     * false.
     */
    private boolean gotOne = false;
    /**
     * Only the exact value "on" enables graphs and the logo.
     */
    private String DoGraphs = null;
    /**
     * A value of "off" puts the tables above the graphs; any other value puts the graphs first.
     */
    private String GraphsOnTop = null;
    private HttpSession session = null;
    private HttpServletResponse response = null;

    /**
     * Written by the reply callbacks and polled by getMib; gotAll means the walk left the table,
     * gotErr means a failure filled errors.
     */
    public boolean gotAll = false;
    public boolean gotErr = false;                                               
    /**
     * Two slots: a headline message and a detail line, passed together to the error formatters.
     */
    public String[] errors = null;
    /**
     * A one-element array holding the OID to request the successor of; getMib sets it to the
     * prefix, and each accepted reply overwrites it with its own OID.
     */
    private String[] IDs = null;

    /**
     * Each column vector gains one element per reply in its column, in arrival order. createPage
     * pairs columns by position k, not by the row index in the OID, so a column that skips a row
     * shifts its later values.
     */
    private Vector Number = new Vector();
    private Vector Type = new Vector();
    private Vector Subtype = new Vector();
    private Vector Mode = new Vector();
    private Vector State = new Vector();
    private Vector Shared = new Vector();
    private Vector NumPorts = new Vector();
    private Vector CUNumber = new Vector();
    private Vector CodeLevel = new Vector();
    private Vector CurLPARName = new Vector();
    private Vector CurLPARNum = new Vector();
    private Vector ManLPARName = new Vector();
    private Vector ManLPARNum = new Vector();
    private Vector PCIBusUtil1Min = new Vector();
    private Vector ProcessorUtil1Min = new Vector();
    private Vector PCIBusUtil5Min = new Vector();
    private Vector ProcessorUtil5Min = new Vector();
    private Vector PCIBusUtilHour = new Vector();
    private Vector ProcessorUtilHour = new Vector();

    /**
     * The NumInGraph counts and GraphLabel strings come from getTrendTotal in getMib; NumInGraph
     * keeps the count returned for the last row processed.
     */
    private int PCI1BusNumInGraph = 0;
    private String PCI1BusGraphLabel = "";
    /**
     * Holds the row index of each 1-minute PCI reply until getMib replaces each entry with the
     * trend value it gets back.
     */
    private Vector PCI1BusGraphValues = new Vector();
    /**
     * Filled by row position in createPage from PCI1BusGraphValues and handed to the graph
     * builder; slots with no value stay null.
     */
    private String[] PCI1BusValueList = null;
    private int CPU1NumInGraph = 0;
    private String CPU1GraphLabel = "";
    private Vector CPU1GraphValues = new Vector();
    private String[] CPU1ValueList = null;
    /**
     * Out-parameter for getTrendTotal: slot 0 becomes the graph label and slot 1 replaces the
     * row's graph value.
     */
    private String[] ValueLabel = null;
    /**
     * Channel cell text of each row, written in createPage and used as the series names of both
     * graphs.
     */
    private String[] SeriesLabels = null;

    /**
    * Opens an SNMP session to the given host using the community string.
    */
    public OsaExpress(String host, String community, HttpSession session, String DoGraphs, String GraphsOnTop, HttpServletResponse response) {
	// Keeps the request context for createPage and getMib; the session and response are only used
	// when the page is built.
	this.host = host;
	this.session = session;
	this.DoGraphs = DoGraphs;
	this.GraphsOnTop = GraphsOnTop;
	this.response = response;
	//returning result variables  
	errors = new String[2];                                                     
	// Resets the order state for this instance's walk. The order number returned by each
	// request feeds the next one.
	m_orderinfo = new SnmpOrderInfo(1, 3, 0L);
	// The reply counter and the first order number start fresh for this instance's walk.
	m_recd = 0;
	m_iOrderNumStart = 1;

       try {
	    m_service = SnmpLocalInterfaces.getService();
	    SnmpServiceConfiguration serviceConfig = SnmpLocalInterfaces.getServiceConfiguration(m_service);
	    serviceConfig.setBufferDelay(100);
	    CSMSecurityInfo secInfo = new CSMSecurityInfo(community, "");
	    SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory= SnmpLocalInterfaces.getAuthoritativeSessionFactory();
	    // The session targets UDP port 161 on the host, with the community string carried as the
	    // security info; any of the three exceptions below leaves it null.
	    m_cSnmpRemoteAuthoritativeSession = cSnmpAuthoritativeSessionFactory.createRemoteAuthoritativeSession(host, 161, 0, secInfo); 
	} catch(SocketException e) {                                                    
	    // Each handler fills errors with a host-specific message, logs the exception text and sets
	    // gotErr, so getMib returns the error page without waiting on replies.
	    SnmpErrors.socketError( errors, host );
	    System.err.println("SOCKET EXCEPTION: " + e.getMessage()); System.err.flush();
	    gotErr = true;
	} catch(UnknownHostException ue) {
	    SnmpErrors.unknownHostError( errors, host );
	    System.err.println("UNKNOWNHOST EXCEPTION: " + ue.getMessage());
	    System.err.flush();
	    gotErr = true;
	} catch(SnmpSecurityException se) {
	    SnmpErrors.snmpExceptionError( errors, host );
	    System.err.println("SNMPSECURITY EXCEPTION: " + se.getMessage());
	    System.err.flush();
	    gotErr = true;
	}  
	// Allocated after the try block so they exist even when the session failed; createPage indexes
	// them by row number k, so they hold at most 1000 rows.
	PCI1BusValueList = new String[1000];
	CPU1ValueList = new String[1000];
	ValueLabel = new String[2];
	SeriesLabels = new String[1000];
    }

    /**
     * Asks for the entry after IDs[0], with this object as the customer, so the answer comes back
     * later through deliverSuccessfulOrder or deliverFailedOrder rather than as a return value.
     */
    public void getNext() {
        try {
	    // The returned number becomes the order number for the next request. If an exception is
	    // thrown here, gotErr is set and errors holds the message, so getMib stops waiting and
	    // shows the error.
	    m_iOrderNumStart = m_service.placeGetNextOrder(m_cSnmpRemoteAuthoritativeSession, m_orderinfo, false, IDs, this, m_iOrderNumStart); 
	} catch (Exception e) {
	    System.out.println("Socket error");
	    SnmpErrors.snmpExceptionError( errors, host );
	    gotErr = true;
	}
    }

    /**
     * Callback for each answered get-next. It accepts the reply only while the walk is inside the
     * table and has moved forward, sends the next request at once, and then stores the value in
     * the vector for its column.
     */
    public void deliverSuccessfulOrder(int iOrderNum, SnmpVarBind vb) {
	String newvalue = vb.getStringValue();
	m_recd++;
	String OID = vb.getName();
	String OIDprefix = null;
	// The prefix length is clamped to the OID length so substring cannot run past a short OID;
	// such an OID can then never equal the prefix and ends the walk.
	int EndLen = OSAPrefix.length();
	if (EndLen > OID.length()) { EndLen = OID.length(); }
	OIDprefix = OID.substring(0, EndLen);
	// A reply outside the prefix means the walk passed the end of the table. A reply equal to the
	// last OID means it did not advance. Either one sets gotAll instead of requesting more.
	if (OIDprefix.compareTo(OSAPrefix) == 0 && IDs[0].compareTo(vb.getName()) != 0) { 
	    // IDs[0] must be updated before getNext, because getNext requests the successor of IDs[0];
	    // the request goes out before this value is filed.
	    IDs[0] = vb.getName();
	    getNext(); 
	    // With OID prefix + ".17.2", n is the dot after "17", so Entry is "17" and curIndex is
	    // "2".
	    int n = OID.indexOf(".",EndLen+1);
	    String Entry = OID.substring(EndLen+1,n);  //Get Specific entry #
	    String curIndex = OID.substring(n+1,OID.length());
	    gotOne = true;
	    // Entry holds a single column number, so at most one of these branches runs per reply.
	    if (Entry.compareTo(OSAChannelNumber) == 0) {
	        Number.addElement(newvalue);
	    }
	    if (Entry.compareTo(OSAChannelType) == 0) {
		// Only the raw values "16" and "17" get names; any other value is shown as "Unknown".
		String outtemp = "Unknown";
		if (newvalue.compareTo("16") == 0) { outtemp = "non-QDIO mode"; }
		if (newvalue.compareTo("17") == 0) { outtemp = "QDIO mode"; }
		Type.addElement(outtemp);
	    }
	    if (Entry.compareTo(OSAChannelSubtype) == 0) {
		Subtype.addElement(decodeSubType(newvalue));
	    }
	    if (Entry.compareTo(OSAChannelMode) == 0) {
		Mode.addElement(decodeMode(newvalue));
	    }
	    if (Entry.compareTo(OSAChannelState) == 0) {
		// Only "1", "3" and "5" are named; other states, including "2" and "4", show as "Unknown".
		String outtemp = "Unknown";
		if (newvalue.compareTo("1") == 0) { outtemp = "Online"; }
		if (newvalue.compareTo("3") == 0) { outtemp = "Not Installed"; }
		if (newvalue.compareTo("5") == 0) { outtemp = "Offline"; }
		State.addElement(outtemp);      
	    }
	    if (Entry.compareTo(OSAChannelShared) == 0) {
		Shared.addElement(newvalue);
	    }
	    if (Entry.compareTo(OSAChannelNumPorts) == 0) {
		NumPorts.addElement(newvalue);
	    }
	    if (Entry.compareTo(OSAChannelCUNumber) == 0) {
		CUNumber.addElement(newvalue);
	    }
	    if (Entry.compareTo(OSAChannelCodeLevel) == 0) {
		CodeLevel.addElement(newvalue);
	    }
	    if (Entry.compareTo(OSAChannelCurLPARName) == 0) {
		CurLPARName.addElement(newvalue);
	    }
	    if (Entry.compareTo(OSAChannelCurLPARNum) == 0) {
		CurLPARNum.addElement(newvalue);
	    }
	    if (Entry.compareTo(OSAChannelManLPARName) == 0) {
		ManLPARName.addElement(newvalue);
	    }
	    if (Entry.compareTo(OSAChannelManLPARNum) == 0) {
		ManLPARNum.addElement(newvalue);
	    }
	    if (Entry.compareTo(OSAChannelPCIBusUtil1Min) == 0) {
		// A blank or space-led value becomes "0", so the trend code in getMib and the load table
		// always receive a number for this column.
		if (newvalue.length() == 0 || Character.isSpaceChar(newvalue.charAt(0))) { newvalue = "0"; }
		PCIBusUtil1Min.addElement(newvalue);
		// The row index is kept alongside the value; getMib uses it to build the per-row trend
		// name, for example "SNMP.OSAPCI1Bus2".
		PCI1BusGraphValues.addElement(curIndex);
	    }
	    if (Entry.compareTo(OSAChannelProcessorUtil1Min) == 0) {
		if (newvalue.length() == 0 || Character.isSpaceChar(newvalue.charAt(0))) { newvalue = "0"; }
		ProcessorUtil1Min.addElement(newvalue);
		CPU1GraphValues.addElement(curIndex);
	    }
	    if (Entry.compareTo(OSAChannelPCIBusUtil5Min) == 0) {
		PCIBusUtil5Min.addElement(newvalue);
	    }
	    if (Entry.compareTo(OSAChannelProcessorUtil5Min) == 0) {
		ProcessorUtil5Min.addElement(newvalue);
	    }
	    if (Entry.compareTo(OSAChannelPCIBusUtilHour) == 0) {
		PCIBusUtilHour.addElement(newvalue);
	    }
	    if (Entry.compareTo(OSAChannelProcessorUtilHour) == 0) {
		ProcessorUtilHour.addElement(newvalue);
	    }
	} else {
	    // No further request is sent from here, so this reply ends the chain and lets getMib's
	    // wait loop exit.
	    gotAll = true;
	}
    }

    /**
     * Both branches name the error status in errors[0]. A timeout gets a hint about the address
     * and community. Any other status reports the order number and the last OID asked for, joined
     * by an HTML line break. gotErr then stops getMib's wait.
     */
    public void deliverFailedOrder(int iOrderNum, int iErrorStatus) {
	switch (iErrorStatus) {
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
		errors[1] = "At order " + iOrderNum + "<br>and OID " + IDs[0]; 
		break;
	}
	gotErr = true;                                                            
    }

    /**
     * Renders three tables (base, LPAR names, load) plus optional graphs. The number of rows
     * equals the number of Channel values collected. A column with fewer values gets an &nbsp;
     * cell, because Vector.elementAt throws ArrayIndexOutOfBoundsException past its end.
     */
    public StringBuffer createPage() {

	StringBuffer page = new StringBuffer();
	StringBuffer Base = new StringBuffer();
	StringBuffer Load = new StringBuffer();
	StringBuffer OSASf = new StringBuffer();

	// The enumeration only counts the loop turns, one per channel value; k is the row position
	// used to index every column vector.
	Enumeration vectEnum = Number.elements();
	int k = 0;

	// With no channel values no menu or table is written and k stays 0, so the graphs below
	// receive a row count of 0.
	if (!Number.isEmpty()) {
	    Menu.setupSNMP(host, session, "OSA Express", "1.9", false, response, page);

            if (DoGraphs.compareTo("on") == 0) { 
               // The logo of the PCI graph is used; when that comes back empty, the CPU graph's
               // logo is tried instead.
               String Logo = GFunctions.getLogo("1.9.PCI1Bus","OSAExpress", session);
	       if (Logo.length() == 0) { Logo = GFunctions.getLogo("1.9.CPU1","OSAExpress", session); }
               page.append(Logo);
            }

	    // Each table gets a header row followed by a row of help buttons, one per column, each
	    // posting the anchor of that column's help entry.
	    Base.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");          //Base
	    OSASf.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
	    OSASf.append("<caption align=left><b>OSA Express SF/LPAR Names</b></caption>");
	    Load.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
	    Load.append("<caption align=left><b>PCI Bus / Processor Load</b></caption>");
	

	    Base.append("<th><small>Channel</small></th>");
	    Base.append("<th><small>Type</small></th>");
	    Base.append("<th><small>Subtype</small></th>");
	    Base.append("<th><small>Mode</small></th>");
	    Base.append("<th><small>State</small></th>");
	    Base.append("<th><small>Shared</small></th>");
	    Base.append("<th><small>Num Ports</small></th>");
	    Base.append("<th><small>CU Number</small></th>");
	    Base.append("<th><small>Code Level</small></th>");
	    Base.append("<tr>");

	    Base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osa.htm#Channel><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
	    Base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osa.htm#Type><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
	    Base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osa.htm#Subtype><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
	    Base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osa.htm#Mode><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
	    Base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osa.htm#State><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
	    Base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osa.htm#Shared><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
	    Base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osa.htm#NumPorts><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
	    Base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osa.htm#CUNumber><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
	    Base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osa.htm#CodeLevel><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
	    Base.append("<tr>");

	    OSASf.append("<th><small>Channel </small></th>");
	    OSASf.append("<th><small>Current LPAR Name </small></th>");
	    OSASf.append("<th><small>Current LPAR Number </small></th>");
	    OSASf.append("<th><small>Managing LPAR Name </small></th>");
	    OSASf.append("<th><small>Managing LPAR Number </small></th>");
	    OSASf.append("<tr>");

	    OSASf.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osa.htm#Channel><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
	    OSASf.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osa.htm#CurLPARName><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
	    OSASf.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osa.htm#CurLPARNum><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
	    OSASf.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osa.htm#ManLPARName><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
	    OSASf.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osa.htm#ManLPARNum><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
	    OSASf.append("<tr>");


	    Load.append("<th><small>Channel</small></th>");
	    Load.append("<th><small>PCI Bus Load 1 Minute</small></th>");
	    Load.append("<th><small>PCI Bus Load 5 Minutes</small></th>");
	    Load.append("<th><small>PCI Bus Load 60 Minutes</small></th>");
	    Load.append("<th><small>Processor Load 1 Minute</small></th>");
	    Load.append("<th><small>Processor Load 5 Minutes</small></th>");
	    Load.append("<th><small>Processor Load 60 Minutes</small></th>");
	    Load.append("<tr>");

	    Load.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osa.htm#Channel><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
	    Load.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osa.htm#PCI1Min><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
	    Load.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osa.htm#PCI5Min><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
	    Load.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osa.htm#PCI60Min><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
	    Load.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osa.htm#Processor1Min><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
	    Load.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osa.htm#Processor5Min><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
	    Load.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osa.htm#Processor60Min><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
	    Load.append("<tr>");

	    DecimalFormat AddCommas = new DecimalFormat("###,###,###,##0");
	    String tempStr = null;
	    while (vectEnum.hasMoreElements()) {
		vectEnum.nextElement();
		try { 
		    tempStr = Number.elementAt(k).toString();
		    // The channel cell is shared by all three tables and is HTML-escaped. Type, Subtype,
		    // Mode and State below skip escaping because their text always comes from the fixed
		    // strings in deliverSuccessfulOrder and the decode methods.
		    if (tempStr.length() == 0 || Character.isSpaceChar(tempStr.charAt(0))) { tempStr = "&nbsp;"; } else { tempStr = escapeHtml(tempStr); }
		    Base.append("<td><small>" + tempStr + "</small></td>");
		    OSASf.append("<td><small>" + tempStr + "</small></td>");
		    Load.append("<td><small>" + tempStr + "</small></td>");
		    // Receives the same escaped text or &nbsp; that the tables show, so graph series names
		    // match the channel cells.
		    SeriesLabels[k] = tempStr.toString();
		} catch (ArrayIndexOutOfBoundsException e) { 
		    Base.append("<td>&nbsp;</td>"); 
		    OSASf.append("<td>&nbsp;</td>"); 
		    Load.append("<td>&nbsp;</td>");
		}
		try { 
		    tempStr = Type.elementAt(k).toString();
		    if (tempStr.length() == 0 || Character.isSpaceChar(tempStr.charAt(0))) { tempStr = "&nbsp;"; }
		    Base.append("<td align=right><small>" + tempStr + "</small></td>"); 
		} catch (ArrayIndexOutOfBoundsException e) {
		    Base.append("<td>&nbsp;</td>"); 
		}
		try { 
		    tempStr = Subtype.elementAt(k).toString();
		    if (tempStr.length() == 0 || Character.isSpaceChar(tempStr.charAt(0))) { tempStr = "&nbsp;"; }
		    Base.append("<td align=right><small>" + tempStr + "</small></td>"); 
		} catch (ArrayIndexOutOfBoundsException e) {
		    Base.append("<td>&nbsp;</td>"); 
		}
		try { 
		    tempStr = Mode.elementAt(k).toString();
		    if (tempStr.length() == 0 || Character.isSpaceChar(tempStr.charAt(0))) { tempStr = "&nbsp;"; }
		    Base.append("<td align=right><small>" + tempStr + "</small></td>"); 
		} catch (ArrayIndexOutOfBoundsException e) {
		    Base.append("<td>&nbsp;</td>"); 
		}
		try { 
		    tempStr = State.elementAt(k).toString();
		    if (tempStr.length() == 0 || Character.isSpaceChar(tempStr.charAt(0))) { tempStr = "&nbsp;"; }
		    Base.append("<td align=right><small>" + tempStr + "</small></td>"); 
		} catch (ArrayIndexOutOfBoundsException e) {
		    Base.append("<td>&nbsp;</td>"); 
		}
		try { 
		    tempStr = Shared.elementAt(k).toString();
		    if (tempStr.length() == 0 || Character.isSpaceChar(tempStr.charAt(0))) { tempStr = "&nbsp;"; } else { tempStr = escapeHtml(tempStr); }
		    Base.append("<td align=right><small>" + tempStr + "</small></td>"); 
		} catch (ArrayIndexOutOfBoundsException e) {
		    Base.append("<td>&nbsp;</td>"); 
		}
		try { 
		    tempStr = NumPorts.elementAt(k).toString();
		    if (tempStr.length() == 0 || Character.isSpaceChar(tempStr.charAt(0))) { tempStr = "&nbsp;"; } else { tempStr = escapeHtml(tempStr); }
		    Base.append("<td align=right><small>" + tempStr + "</small></td>"); 
		} catch (ArrayIndexOutOfBoundsException e) {
		    Base.append("<td>&nbsp;</td>"); 
		}
		try { 
		    // CU number and code level go through decodeHexOctet instead of the blank check; its
		    // result is written as returned.
		    String inCU = SnmpFunctions.decodeHexOctet(CUNumber.elementAt(k).toString());
		    Base.append("<td align=right><small>" + inCU + "</small></td>"); 
		} catch (ArrayIndexOutOfBoundsException e) {
		    Base.append("<td>&nbsp;</td>"); 
		}
		try { 
		    String inCode = SnmpFunctions.decodeHexOctet(CodeLevel.elementAt(k).toString());
		    if (inCode.compareTo("&nbsp;") != 0) {
			int n = inCode.length();
			// For two or fewer characters n is left at the full length, so "12" becomes CodeFirst
			// "12" with an empty CodeSecond and displays as "12.".
			if (n > 2) { n = n - 2; }
			// Inserts a dot before the last two characters of the decoded value. For example,
			// "1234" becomes "12.34". A result equal to &nbsp; is shown as it is.
			String CodeFirst = inCode.substring(0, n);
			String CodeSecond = inCode.substring(n, inCode.length());
			Base.append("<td align=right><small>" + CodeFirst + "." + CodeSecond +  "</small></td>"); 
		    } else {
			Base.append("<td align=right><small>" + inCode +  "</small></td>"); 
		    }
		} catch (ArrayIndexOutOfBoundsException e) {
		    Base.append("<td>&nbsp;</td>"); 
		}
		try { 
		    tempStr = CurLPARName.elementAt(k).toString();
		    if (tempStr.length() == 0 || Character.isSpaceChar(tempStr.charAt(0))) { tempStr = "&nbsp;"; } else { tempStr = escapeHtml(tempStr); }
		    OSASf.append("<td align=right><small>" + tempStr + "</small></td>"); 
		} catch (ArrayIndexOutOfBoundsException e) {
		    OSASf.append("<td>&nbsp;</td>"); 
		}
		try { 
		    tempStr = CurLPARNum.elementAt(k).toString();
		    if (tempStr.length() == 0 || Character.isSpaceChar(tempStr.charAt(0))) { tempStr = "&nbsp;"; } else { tempStr = escapeHtml(tempStr); }
		    OSASf.append("<td align=right><small>" + tempStr + "</small></td>"); 
		} catch (ArrayIndexOutOfBoundsException e) {
		    OSASf.append("<td>&nbsp;</td>"); 
		}
		try { 
		    tempStr = ManLPARName.elementAt(k).toString();
		    if (tempStr.length() == 0 || Character.isSpaceChar(tempStr.charAt(0))) { tempStr = "&nbsp;"; } else { tempStr = escapeHtml(tempStr); }
		    OSASf.append("<td align=right><small>" + tempStr + "</small></td>"); 
		} catch (ArrayIndexOutOfBoundsException e) {
		    OSASf.append("<td>&nbsp;</td>"); 
		}
		try { 
		    tempStr = ManLPARNum.elementAt(k).toString();
		    if (tempStr.length() == 0 || Character.isSpaceChar(tempStr.charAt(0))) { tempStr = "&nbsp;"; } else { tempStr = escapeHtml(tempStr); }
		    OSASf.append("<td align=right><small>" + tempStr + "</small></td>"); 
		} catch (ArrayIndexOutOfBoundsException e) {
		    OSASf.append("<td>&nbsp;</td>"); 
		}
		try { 
		    tempStr = PCIBusUtil1Min.elementAt(k).toString();
		    if (tempStr.length() == 0 || Character.isSpaceChar(tempStr.charAt(0))) { tempStr = "&nbsp;"; } else { tempStr = escapeHtml(tempStr); }
		    Load.append("<td align=right><small>" + tempStr + "</small></td>");
		} catch (ArrayIndexOutOfBoundsException e) {
		    Load.append("<td>&nbsp;</td>");
		} try {
		    // The graph value list is filled by row position; a row with no PCI value leaves its
		    // slot null without affecting the table.
		    PCI1BusValueList[k] = PCI1BusGraphValues.elementAt(k).toString();
		} catch(ArrayIndexOutOfBoundsException f) {
		}   
		try { 
		    tempStr = PCIBusUtil5Min.elementAt(k).toString();
		    if (tempStr.length() == 0 || Character.isSpaceChar(tempStr.charAt(0))) { tempStr = "&nbsp;"; } else { tempStr = escapeHtml(tempStr); }
		    Load.append("<td align=right><small>" + tempStr + "</small></td>");
		} catch (ArrayIndexOutOfBoundsException e) {
		    Load.append("<td>&nbsp;</td>");
		}
		try { 
		    tempStr = PCIBusUtilHour.elementAt(k).toString();
		    if (tempStr.length() == 0 || Character.isSpaceChar(tempStr.charAt(0))) { tempStr = "&nbsp;"; } else { tempStr = escapeHtml(tempStr); }
		    Load.append("<td align=right><small>" + tempStr + "</small></td>");
		} catch (ArrayIndexOutOfBoundsException e) {
		    Load.append("<td>&nbsp;</td>");
		}



		try { 
		    tempStr = ProcessorUtil1Min.elementAt(k).toString();
		    if (tempStr.length() == 0 || Character.isSpaceChar(tempStr.charAt(0))) { tempStr = "&nbsp;"; } else { tempStr = escapeHtml(tempStr); }
		    Load.append("<td align=right><small>" + tempStr + "</small></td>");
		} catch (ArrayIndexOutOfBoundsException e) {
		    Load.append("<td>&nbsp;</td>");
		} try {
		    // Same as the PCI list: one slot per row, left null when the CPU column has no entry
		    // at k.
		    CPU1ValueList[k] = CPU1GraphValues.elementAt(k).toString();
		} catch(ArrayIndexOutOfBoundsException f) {
		}   
		try { 
		    tempStr = ProcessorUtil5Min.elementAt(k).toString();
		    if (tempStr.length() == 0 || Character.isSpaceChar(tempStr.charAt(0))) { tempStr = "&nbsp;"; } else { tempStr = escapeHtml(tempStr); }
		    Load.append("<td align=right><small>" + tempStr + "</small></td>");
		} catch (ArrayIndexOutOfBoundsException e) {
		    Load.append("<td>&nbsp;</td>");
		}
		try { 
		    tempStr = ProcessorUtilHour.elementAt(k).toString();
		    if (tempStr.length() == 0 || Character.isSpaceChar(tempStr.charAt(0))) { tempStr = "&nbsp;"; } else { tempStr = escapeHtml(tempStr); }
		    Load.append("<td align=right><small>" + tempStr + "</small></td>");
		} catch (ArrayIndexOutOfBoundsException e) {
		    Load.append("<td>&nbsp;</td>");
		}
		k++;
		Base.append("</tr>");
		OSASf.append("</tr>");
		Load.append("</tr>");
            }	    
	    Base.append("</table></center>");
	    OSASf.append("</table></center>");
	    Load.append("</table></center>");
	} 
	StringBuffer GPage1 = new StringBuffer();
	StringBuffer GPage2 = new StringBuffer();
	if (DoGraphs.compareTo("on") == 0) {
	    String DefaultHeight = "200";
	    String DefaultBarFormat = "No";
	    String DefaultWidth = "300";
	    String DefaultType = "Bar";
	    // Graphs show at most the first 10 rows: with 14 channels k becomes 10 and is passed as
	    // the series count.
	    if (k > 10) { k = 10; }
	   
	    String[] Hidden = null;
	    Hidden = new String[100];
	    // Loads the names of hidden graphs for report "1.9" into Hidden and returns how many there
	    // are; each graph is drawn only when hideGraph does not find it among them.
	    int NumHidden = GFunctions.getAllHiddenReports ("1.9", session, Hidden);
	    boolean HideIt = GFunctions.hideGraph("1.9.PCI1Bus", NumHidden, session, Hidden);
	    if (! HideIt) {
		// Draws the 1-minute PCI bus load of each row, labelled by SeriesLabels and valued from
		// PCI1BusValueList, as a 300 by 200 bar chart.
		GPage1 = GFunctions.getMultSeriesGraph("1.9.PCI1Bus", PCI1BusNumInGraph, PCI1BusGraphLabel, "PCI Bus Load 1 Minute", "% used", SeriesLabels, PCI1BusValueList, session, DefaultType, DefaultHeight, DefaultWidth, DefaultBarFormat, k);
	    }
	    HideIt = GFunctions.hideGraph("1.9.CPU1", NumHidden, session, Hidden);
	    if (! HideIt) {
        	GPage2 = GFunctions.getMultSeriesGraph("1.9.CPU1", CPU1NumInGraph, CPU1GraphLabel, "Processor Utilization 1 Minute", "% used", SeriesLabels, CPU1ValueList, session, DefaultType, DefaultHeight, DefaultWidth, DefaultBarFormat, k);
	    }
	}

	//Get errors if any or the page	
        if (!gotOne) {
	    // Not receiving a single in-table reply overrides any tables built above and turns the
	    // result into the no-data error.
	    SnmpErrors.noDataFound(errors); gotErr = true; 
        }
	if (gotErr) {
	    // On error the whole page, including the menu header already appended, is replaced by the
	    // formatted error box.
	    page = CErrors.formatErrors(errors[0], errors[1], "350");
  	} else {
	    // With GraphsOnTop "off" the order is Graphs link, tables, Graph anchor, Top link, graphs;
	    // otherwise it is Report link, Graph anchor, graphs, Report anchor, Top link, tables.
	    if(GraphsOnTop.compareTo("off") == 0) {
	        if (DoGraphs.compareTo("on") == 0) { page.append("<A href=#Graph>Graphs</a><br>"); }
	        page.append(Base+"<br>");
	        page.append(OSASf+"<br>");
	        page.append(Load+"<br>"); 
	    }
	    if (GraphsOnTop.compareTo("off") != 0) {
		if (DoGraphs.compareTo("on") == 0) { page.append("<A href=#Report>Report</a><br>"); }
	    }
	    page.append("<A name=Graph> </a>");
	    if (GraphsOnTop.compareTo("off") == 0) {
		if (DoGraphs.compareTo("on") == 0) { page.append("<A href=#Top>Top</a><br>"); }
	    }
	    page.append("<center>"+GPage1); 
	    page.append(GPage2+"</center><br>");

	    if (GraphsOnTop.compareTo("off") != 0) {
		page.append("<A name=Report> </a>");
		page.append("<A href=#Top>Top</a><br>");
	        page.append(Base+"<br>");
	        page.append(OSASf+"<br>");
	        page.append(Load+"<br>"); 
	    }
    	}
	return page;
    }


    /**
     * Runs one complete collection: seeds the walk, waits for the callbacks to finish or fail,
     * saves trends when graphs are on, and returns either the error page or createPage's output.
     */
    public StringBuffer getMib() {
	IDs = new String[1];
	IDs[0] = OSAPrefix;

	String[] SavedName = null; 
	SavedName = new String[2];
	// Trend name stems for the two graphs; each is suffixed with a row index from 1 to 99 below.
	SavedName[0] = "SNMP.OSAPCI1Bus";
	SavedName[1] = "SNMP.OSACPU1";

	String [] ParmList = null;
	ParmList = new String[600];
	int p=0;
	int indexToDo = 0;

	// Two stems times 99 indexes times three names gives 594 entries, within the 600 slots; for
	// index 1 they are "SNMP.OSAPCI1Bus1", "SNMP.OSAPCI1Bus1Last" and "SNMP.OSAPCI1Bus1LabelLast".
	for (int i=0; i<2; i++) {
	    for (indexToDo=1; indexToDo<100; indexToDo++) {
		ParmList[p] = SavedName[i] + indexToDo;
		p++;
		ParmList[p] = SavedName[i] + indexToDo + "Last";
		p++;
		ParmList[p] = SavedName[i] + indexToDo + "LabelLast";
		p++;
	    }
	}

	// After the loop p is 594, one past the last filled slot, so numParms is 593, the index of the
	// last name.
	int numParms = p - 1;

	GFunctions.checkRemoveOldTrend("SNMP.Address", host, ParmList, numParms, session);
   	// Starts the request chain; every later request is sent from deliverSuccessfulOrder, so this
   	// call has to come before the wait loop.
   	getNext();
	int cntSleep = 0;
	int lastRecd = 0;
	try {
	    //Wait until an error, all values, or a timeout without any replies
	    while (! gotErr && cntSleep < 50) {
		// The wait polls every 200 ms, so 50 polls with no reply at all give up after about 10 s.
		// The budget restarts only when new replies have arrived since it last ran out, so a walk
		// that stops replying also ends.
		Thread.sleep(200);
		if( gotAll ) { break; };
		cntSleep ++;
		if (cntSleep == 50 && m_recd > lastRecd) { lastRecd = m_recd; cntSleep = 0; }
	    } 
	} catch (InterruptedException insomnia) {
	}

	// Trends are saved only for a walk with no error and graphs enabled.
	if (!gotErr && DoGraphs.compareTo("on") == 0) {
	    //Save Trend...
	    for (int j = 0; j < PCIBusUtil1Min.size(); j++) {
		// The trend key joins the stem with the row index stored during the walk, matching a name
		// built in ParmList when that index is between 1 and 99. The returned count and
		// ValueLabel[0] overwrite the graph fields on every row, so the last row's values remain.
		PCI1BusNumInGraph = GFunctions.getTrendTotal("1.9.PCI1Bus", "SNMP.OSAPCI1Bus" + PCI1BusGraphValues.elementAt(j), (String) PCIBusUtil1Min.elementAt(j), 0, session, ValueLabel);
		PCI1BusGraphLabel = ValueLabel[0];
		PCI1BusGraphValues.setElementAt(ValueLabel[1], j);
	    }
	    for (int j = 0; j < ProcessorUtil1Min.size(); j++) {
		CPU1NumInGraph = GFunctions.getTrendTotal("1.9.CPU1", "SNMP.OSACPU1" + CPU1GraphValues.elementAt(j), (String) ProcessorUtil1Min.elementAt(j), 0, session, ValueLabel);
		CPU1GraphLabel = ValueLabel[0];
		CPU1GraphValues.setElementAt(ValueLabel[1], j);
	    }
	}
	StringBuffer newpage;
	if (gotErr) {
	    // Error output here comes from SnmpErrors, not from the CErrors formatter that createPage
	    // uses.
	    newpage = SnmpErrors.formatErrors(errors[0], errors[1]);
	}  else {
	    newpage = createPage();
	}	
	// Only gotAll is reset; the column vectors, gotOne and the order state keep the values from
	// this walk.
	gotAll = false;
	return newpage;
    }

    /**
     * Drops this instance's per-request data. The SNMP session and order fields are left
     * untouched.
     */
    void cleanUpResources() {
	host = null;
	DoGraphs = null;
	GraphsOnTop = null;
	session = null;
	CFunctions.cleanUpArr(errors);
	CFunctions.cleanUpArr(IDs);
	CFunctions.cleanUpVector(Number);
	CFunctions.cleanUpVector(Type);
	CFunctions.cleanUpVector(Subtype);
	CFunctions.cleanUpVector(Mode);
	CFunctions.cleanUpVector(State);
	CFunctions.cleanUpVector(Shared);
	CFunctions.cleanUpVector(NumPorts);
	CFunctions.cleanUpVector(CUNumber);
	CFunctions.cleanUpVector(CodeLevel);
	CFunctions.cleanUpVector(CurLPARName);
	CFunctions.cleanUpVector(CurLPARNum);
	CFunctions.cleanUpVector(ManLPARName);
	CFunctions.cleanUpVector(ManLPARNum);
	CFunctions.cleanUpVector(PCIBusUtil1Min);
	CFunctions.cleanUpVector(ProcessorUtil1Min);
	CFunctions.cleanUpVector(PCIBusUtil5Min);
	CFunctions.cleanUpVector(ProcessorUtil5Min);
	CFunctions.cleanUpVector(PCIBusUtilHour);
	CFunctions.cleanUpVector(ProcessorUtilHour);
	PCI1BusGraphLabel = null;
	CFunctions.cleanUpVector(PCI1BusGraphValues);
	CFunctions.cleanUpArr(PCI1BusValueList);
	CPU1GraphLabel = null;
	CFunctions.cleanUpVector(CPU1GraphValues);
	CFunctions.cleanUpArr(CPU1ValueList);
	CFunctions.cleanUpArr(ValueLabel);
	CFunctions.cleanUpArr(SeriesLabels);
    }


    /**
     * Replaces the five HTML-special characters with entities and copies the rest; for example
     * "A<B&C" becomes "A&lt;B&amp;C". The buffer starts at the input length and grows as entities
     * are added.
     */
    private static String escapeHtml(String in) {
	StringBuffer out = new StringBuffer(in.length());
	for (int i = 0; i < in.length(); i++) {
	    char c = in.charAt(i);
	    switch (c) {
		case '<': out.append("&lt;"); break;
		case '>': out.append("&gt;"); break;
		case '&': out.append("&amp;"); break;
		case '"': out.append("&quot;"); break;
		case '\'': out.append("&#39;"); break;
		default: out.append(c);
	    }
	}
	return out.toString();
    }

    /**
     * Maps a numeric subtype to a fixed name by array index; for example "3" gives "FastEthernet".
     */
    private String decodeSubType(String inType) {
	String[] Types = null;
	Types = new String[13];
	Types[0] = "Unknown"; 
	Types[1] = "Unknown";
	Types[2] = "Gigabit";
	Types[3] = "FastEthernet"; 
	Types[4] = "ATMNative"; 
	Types[5] = "ATMLANEmulation";
	Types[6]= "NoPortsDefined";
	Types[7]= "OneLogicalEthernetPort";
	Types[8] = "OneLogicalTokenRingPort";   
	Types[9] = "TwoLogicalEthernetPorts";            
	Types[10]= "TwoLogicalTokenRingPorts";         
	Types[11]= "LogicalEthernetAndTokenRingPorts";   
	Types[12]= "LogicalTokenRingAndEthernetPorts";

	int inTypeInt = 0;
	try {
	    inTypeInt = Integer.parseInt(inType);
	} catch (NumberFormatException e) {
	}
	// Values above 12 fall back to index 0, "Unknown", instead of reading past the table.
	if (inTypeInt > 12) { inTypeInt = 0; }
	return Types[inTypeInt];
    }

    /**
     * Same lookup scheme as decodeSubType over ten names: "9" gives "QDIO", while "42" or a
     * non-number gives "Unknown".
     */
    private String decodeMode(String inMode) {
	String[] Mode = null;
	Mode = new String[10];
	Mode[0] = "Unknown"; 
        Mode[1] = "NothingConfigured";
        Mode[2] = "PassThruMode";
        Mode[3] = "SNAMode";
	Mode[4] = "PassThruAndSNA";
	Mode[5] = "ATMLEPassThru";
	Mode[6] = "ATMLESNA";
	Mode[7] = "ATMLEPassThruAndSNA";
	Mode[8] = "ATMNative";
	Mode[9] = "QDIO";

	int inModeInt = 0;
	try {
	    inModeInt = Integer.parseInt(inMode);
	} catch (NumberFormatException e) {
	}
	if (inModeInt > 9) { inModeInt = 0; }
	return Mode[inModeInt];
    }
}
