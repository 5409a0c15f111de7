/*
 * Walks one host's SNMP interface table with chained get-next requests and renders the results as
 * HTML tables and optional trend graphs. The constructor stores the request settings and calls
 * init, which opens a remote session on port 161 and allocates one vector per table column.
 * getInterface calls waitForOrder, which places the first get-next and then polls. Each reply
 * reaches deliverSuccessfulOrder, which files the value under its column and places the next
 * get-next from that OID. The walk stops when a reply falls outside the table prefix or
 * deliverFailedOrder records an error. The gotErr, gotEnd and numDone flags are the state shared
 * between these callbacks and the polling loop, and trend, change and graph data is kept in the
 * HttpSession through GFunctions.
 */
package com.melbedex.snmp.mib.pub;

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
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Implements SnmpCustomer so it can be passed as the receiver of its own get-next orders. Replies
 * come back through deliverSuccessfulOrder and deliverFailedOrder, which fill the column vectors
 * that getInterface reads once waiting has ended.
 */
public class InterfaceMib implements SnmpCustomer {
    /**
     * Prefix shared by every OID in the walked table. A reply name is split as prefix, then column
     * number, then interface index. For example, "1.3.6.1.2.1.2.2.1.10.3" means column 10 for
     * interface 3.
     */
    private final static String INTERPREFIX = "1.3.6.1.2.1.2.2.1";
    /**
     * Column numbers as they appear right after INTERPREFIX in a reply name.
     * deliverSuccessfulOrder switches on them to choose the vector that receives the value.
     */
    private final static int INTERINDEX = 1;
    private final static int INTERDESCR = 2;
    private final static int INTERTYPE = 3;
    private final static int INTERMTU = 4;
    private final static int INTERSPEED = 5;
    private final static int INTERPHYSADDR = 6;
    private final static int INTERADMINSTATUS = 7;
    private final static int INTEROPERSTATUS = 8;
    private final static int INTERLASTCHG = 9;
    private final static int INTERINOCTETS = 10;
    private final static int INTERUCASTPACKETS = 11;
    private final static int INTERNUCASTPACKETS = 12;
    private final static int INTERINDISCARDS = 13;
    private final static int INTERINERRORS = 14;
    private final static int INTERUNKPROTOS = 15;
    private final static int INTEROUTOCTETS = 16;
    private final static int INTEROUTUCASTPACKETS = 17;
    private final static int INTEROUTNUCASTPACKETS = 18;
    private final static int INTEROUTDISCARDS = 19;
    private final static int INTEROUTERRORS = 20;
    private final static int INTEROUTQLEN = 21;
    private final static int INTERIFOID = 22;

    /**
     * Poll limit for waitForOrder. With a 200 ms sleep per poll, a host that never answers is
     * abandoned after 49 sleeps, about 9.8 seconds.
     */
    private final static int TOTAL_RETRIES = 50;

    /**
     * Each instance has its own copy of these fields, and init() sets them. The
     * order counters and the order info are reset there as well.
     */
    public SnmpService m_service;
    public SnmpServiceConfiguration m_serviceConfiguration;
    /**
     * Remote session created in init for the target host. Every get-next order is placed against
     * it.
     */
    public SnmpAuthoritativeSession m_cSnmpRemoteAuthoritativeSession;
    /**
     * Order settings passed unchanged to every placeGetNextOrder call.
     */
    public SnmpOrderInfo m_orderinfo;
    /**
     * Order number handed to placeGetNextOrder. Each call's return value is stored here and passed
     * to the following call.
     */
    public int m_iOrderNumStart;
    public int m_iOrderNumStart1;  // tracking the order number for SNMP get-next orders
    public int m_recd;

    /**
     * One-element OID list given to placeGetNextOrder. Element 0 holds the last OID received, so
     * each get-next continues from there. deliverFailedOrder also reports it when an order fails.
     */
    public String [] m_szLastOID           = null;  // for tracking current OID
    public String [] m_szFirstOID          = null;

    /**
     * Session key stems for the twelve counter columns, in column order from InOctets to OutQLen.
     * The interface index and a suffix are appended to form per-interface keys such as
     * "SNMP.InterInOctets3Last".
     */
    public String [] savedName             = null;
    /**
     * Every per-interface session key built from savedName. getInterface fills it and hands it to
     * GFunctions.checkRemoveOldTrend.
     */
    public String [] parmList              = null;
    /**
     * The seven graph ids. Their slot order is in-octets, out-octets, in-discards, out-discards,
     * in-errors, out-errors, out-queue. numInGraph, graphLabel, hideName and graphValueList all
     * use these same slots.
     */
    public String [] graphName             = null;
    /**
     * Per-graph-slot "yes" or "no" from GFunctions.hideGraph. Only graphs marked "no" are drawn.
     */
    public String [] hideName              = null;
    public String [] graphLegend           = null;
    public String [] graphValueTitle       = null;
    /**
     * Per-graph-slot series values. The second index is the packed position of a graphed
     * interface, so there is room for 1000 graphed interfaces.
     */
    public String [][] graphValueList      = null;
    /**
     * Label for each graph slot, taken from valueLabel[0] after the latest getTrendValue call for
     * that slot.
     */
    public String [] graphLabel            = null;

    /**
     * Request settings fixed by the constructor. doChanges, doGraphs and graphsOnTop are compared
     * against the literals "on" or "off", so they must not be null.
     */
    private String host                    = null;
    /**
     * Two-line error text: errors[0] is the headline and errors[1] the detail. Whichever step
     * fails fills it, and getInterface passes both lines to CErrors.formatErrors.
     */
    private String [] errors               = null;
    private String community               = null;
    private String doChanges               = null;
    private String doGraphs                = null;
    private String graphsOnTop             = null;
    private HttpSession session            = null;
    private HttpServletResponse response   = null;

    /**
     * Set by init on session failure, by deliverFailedOrder, or by getInterface when no data came
     * back. While it is set, waiting and page building are skipped and an error page is returned.
     */
    private volatile boolean gotErr        = false;
    /**
     * Set once a reply lies outside INTERPREFIX, which ends waitForOrder's polling. gotErr, gotEnd
     * and numDone are volatile so that writes made in the delivery callbacks are visible to the
     * waitForOrder loop.
     */
    private volatile boolean gotEnd        = false;
    /**
     * Count of every successful reply, including the one that ended the walk. It lets waitForOrder
     * keep waiting past the poll limit, and when it is zero getInterface reports no data.
     */
    private volatile int numDone           ;

    /**
     * Two-slot output buffer that GFunctions.getTrendValue fills. Slot 0 becomes the graph label
     * and slot 1 the interface's graph value.
     */
    private String [] valueLabel           = null;
    /**
     * Series label per graphed interface, packed by numGraphed in the same way as graphValueList.
     */
    private String [] seriesLabels         = null;
    /**
     * Per-graph-slot result of getTrendValue. It is passed to getMultSeriesGraph as that graph's
     * count.
     */
    private int [] numInGraph              = null;
    /**
     * Buffer that getAllHiddenReports fills and hideGraph reads. It has room for 100 entries.
     */
    private String [] hidden               = null;

    /**
     * One vector per table column, each holding string values in reply order. getInterface treats
     * element k of every vector as belonging to row k of index.
     */
    private Vector index                   = null;
    private Vector descr                   = null;
    private Vector type                    = null;
    private Vector mtu                     = null;
    private Vector speed                   = null;
    private Vector physAddr                = null;
    private Vector adminStatus             = null;
    private Vector operStatus              = null;
    private Vector lastChg                 = null;
    private Vector inOctets                = null;
    private Vector uCastPackets            = null;
    private Vector nUCastPackets           = null;
    private Vector inDiscards              = null;
    private Vector inErrors                = null;
    private Vector unkProtos               = null;
    private Vector outOctets               = null;
    private Vector outUCastPackets         = null;
    private Vector outnUCastPackets        = null;
    private Vector outDiscards             = null;
    private Vector outErrors               = null;
    private Vector outQLen                 = null;
    private Vector ifOID                   = null;
    /**
     * Graph values (valueLabel[1]) for the seven graphed counters, stored in reply order like the
     * column vectors.
     */
    private Vector inOctetsGraphValues     = null;
    private Vector outOctetsGraphValues    = null;
    private Vector inDiscardsGraphValues   = null;
    private Vector outDiscardsGraphValues  = null;
    private Vector inErrorsGraphValues     = null;
    private Vector outErrorsGraphValues    = null;
    private Vector outQLenGraphValues      = null;

    /**
     * Storing the request settings before init matters, because init reads host and community to
     * open the session.
     */
    public InterfaceMib( String host, String community, HttpSession session, String doChanges, String doGraphs, String graphsOnTop, HttpServletResponse response) {
        this.host = host;
        this.community = community;
        this.session = session;
        this.doChanges = doChanges;
        this.doGraphs = doGraphs;
        this.graphsOnTop = graphsOnTop;
        this.response = response;

        // Opening the session here means construction alone can already set gotErr and fill
        // errors.
        init();
    }

    /**
     * Resets the order counters, numDone and the error text, opens the remote session, and
     * rebuilds all label arrays and column vectors. It does not clear gotErr or gotEnd.
     */
    public void init() {
        // Fresh two-line error buffer. It is filled here on session failure, or later by
        // deliverFailedOrder or getInterface.
        errors = new String[2];
        numDone = 0;

        // set up the SNMP get-next orders
        m_orderinfo = new SnmpOrderInfo(1, 3, 0L);
        m_recd = 0;
        m_iOrderNumStart = 1;
        m_iOrderNumStart1 = 1;
  
        try {
            m_service = SnmpLocalInterfaces.getService();
            SnmpServiceConfiguration serviceConfig = SnmpLocalInterfaces.getServiceConfiguration( m_service );
            serviceConfig.setBufferDelay( 100 );
            CSMSecurityInfo secInfo = new CSMSecurityInfo( community, "" );
            SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory = SnmpLocalInterfaces.getAuthoritativeSessionFactory();
            // Opens the session to the agent on port 161. If any of the three caught exceptions is
            // thrown, m_cSnmpRemoteAuthoritativeSession is left unset, so gotErr must stay true to
            // keep getNext from running.
            m_cSnmpRemoteAuthoritativeSession = cSnmpAuthoritativeSessionFactory.createRemoteAuthoritativeSession(
                host, 161, 0, secInfo );
        } catch (SocketException e) {
            // Each failure fills errors through SnmpErrors, logs to stderr and sets gotErr. The
            // constructor still returns normally, and getInterface then shows the error page.
            SnmpErrors.socketError(errors, host);
            System.err.println( "SOCKET EXCEPTION: " + e.getMessage() );
            System.err.flush();
            gotErr = true;
        } catch (UnknownHostException ue) {
            SnmpErrors.unknownHostError(errors, host);
            System.err.println( "UNKNOWNHOST EXCEPTION: " + ue.getMessage() );
            System.err.flush();
            gotErr = true;
        } catch (SnmpSecurityException se) {
            SnmpErrors.snmpExceptionError(errors, host);
            System.err.println( "SNMPSECURITY EXCEPTION: " + se.getMessage() );
            System.err.flush();
            gotErr = true;
        }

        // The walk starts from the ifIndex column OID, so the first get-next returns the first
        // interface's index. The walk then proceeds column by column through the whole table.
        m_szLastOID = new String[1];
        m_szLastOID[0] = "1.3.6.1.2.1.2.2.1.1"; //interface number OID

        m_szFirstOID = new String[1];
        m_szFirstOID[0] = "ifNumber.0"; // number of interfaces

        valueLabel = new String[2];
        // Fixed capacities: up to 1000 graphed interfaces, 7 graphs, and 100 hidden-report
        // entries.
        seriesLabels = new String[1000];
        numInGraph = new int[7];
        hidden = new String[100];

        savedName = new String[12];

        /* Old data for interfaces kept in the session is checked for up to 100 interfaces */
		parmList = new String[36*100];  // 12 saved names x 3 keys x 100 interfaces

        graphName = new String[7];
        hideName = new String[7];
        graphLegend = new String[7];
        graphValueTitle = new String[7];
        graphValueList = new String[7][1000];
        graphLabel = new String[7];

        // The order matches the counter columns 10 to 21, which deliverSuccessfulOrder relies on.
        // For example, savedName[6] is used for column 16, OutOctets.
        savedName[0] = "SNMP.InterInOctets";
        savedName[1] = "SNMP.InterInUCast";
        savedName[2] = "SNMP.InterInnUCast";
        savedName[3] = "SNMP.InterInDiscards";
        savedName[4] = "SNMP.InterInErrors";
        savedName[5] = "SNMP.InterInUnkProtos";
        savedName[6] = "SNMP.InterOutOctets";
        savedName[7] = "SNMP.InterOutUCast";
        savedName[8] = "SNMP.InterOutnUCast";
        savedName[9] = "SNMP.InterOutDiscards";
        savedName[10] = "SNMP.InterOutErrors";
        savedName[11] = "SNMP.InterOutQLen";

        // Graph slots follow their own order, not savedName's. For example, graph slot 1
        // (out-octets) is fed from savedName[6].
        graphName[0] = "1.1.OctetsIn";
        graphName[1] = "1.1.OctetsOut";
        graphName[2] = "1.1.DiscardsIn";
        graphName[3] = "1.1.DiscardsOut";
        graphName[4] = "1.1.ErrorsIn";
        graphName[5] = "1.1.ErrorsOut";
        graphName[6] = "1.1.QueueOut";

        // Legend and value-axis title per graph slot, passed straight to getMultSeriesGraph.
        graphLegend[0] = "Octets In";
        graphLegend[1] = "Octets Out";
        graphLegend[2] = "Discards In";
        graphLegend[3] = "Discards Out";
        graphLegend[4] = "errors In";
        graphLegend[5] = "errors Out";
        graphLegend[6] = "Queue Length Out";

        graphValueTitle[0] = "# of Octets";
        graphValueTitle[1] = "# of Octets";
        graphValueTitle[2] = "# of Discards";
        graphValueTitle[3] = "# of Discards";
        graphValueTitle[4] = "# of errors";
        graphValueTitle[5] = "# of errors";
        graphValueTitle[6] = "# of Packets";

        // Empty columns for this walk. Replies are appended as they arrive, so element positions
        // follow reply order.
        index                   = new Vector();
        descr                   = new Vector();
        type                    = new Vector();
        mtu                     = new Vector();
        speed                   = new Vector();
        physAddr                = new Vector();
        adminStatus             = new Vector();
        operStatus              = new Vector();
        lastChg                 = new Vector();
        inOctets                = new Vector();
        uCastPackets            = new Vector();
        nUCastPackets           = new Vector();
        inDiscards              = new Vector();
        inErrors                = new Vector();
        unkProtos               = new Vector();
        outOctets               = new Vector();
        outUCastPackets         = new Vector();
        outnUCastPackets        = new Vector();
        outDiscards             = new Vector();
        outErrors               = new Vector();
        outQLen                 = new Vector();
        ifOID                   = new Vector();
        inOctetsGraphValues     = new Vector();
        outOctetsGraphValues    = new Vector();
        inDiscardsGraphValues   = new Vector();
        outDiscardsGraphValues  = new Vector();
        inErrorsGraphValues     = new Vector();
        outErrorsGraphValues    = new Vector();
        outQLenGraphValues      = new Vector();
	}

    /*
       * ___________________________________________________________
       * This method places the SNMP get-next order for the OID
       * following the last one received.
       */

    public void getNext() {
        // Places one get-next for the OID in m_szLastOID[0] and passes this object as the customer
        // whose callback receives the reply. It must only run after init has set up a session.
        m_iOrderNumStart = m_service.placeGetNextOrder(
               m_cSnmpRemoteAuthoritativeSession,
               m_orderinfo,
               false,
               m_szLastOID,
               this,
               m_iOrderNumStart);
    }

    /**
     * Handles one reply. A name outside INTERPREFIX ends the walk. Otherwise the method records
     * the OID, chains the next get-next, and files the value under the column named in the OID.
     * Counter columns also go through change and trend processing in the session.
     */
    public void deliverSuccessfulOrder(int iOrderNum, SnmpVarBind vb) {
        int noInGraph = 0;
        String temp = vb.getName();
        String newtemp = vb.getStringValue();

        // get length of string for compare.  If the string value is less than the compare string
        // assign it to the compare string so it doesn't cause an array out of bounds excetion
        int compareLength = INTERPREFIX.length();
        // A name shorter than the prefix is compared over its own length. That partial text can
        // never equal INTERPREFIX, so such a reply ends the walk instead of making substring
        // throw.
        if (temp.length() < INTERPREFIX.length()) {
            compareLength = temp.length();
        }

        String doStop = temp.substring(0, compareLength);
        // Counted before the prefix test, so the reply that ends the walk also counts as done.
        numDone++;  // tracking how many returned so far

        // stop once the returned OID is outside the interface table
         if (doStop.compareTo(INTERPREFIX) != 0) {
            // No further get-next is placed here, so the chain of orders stops. waitForOrder sees
            // gotEnd at its next poll.
            gotEnd = true;
         } else {
            // Recording this OID before calling getNext is what moves the walk forward. Without
            // it, the same OID would be requested again.
            m_szLastOID[0] = temp;
            // The next order is placed before this reply is parsed, so the agent's next answer can
            // overlap the parsing work below.
            getNext();

            // Check to see which one
            int n = temp.indexOf(".", (INTERPREFIX.length() + 1));
            // The column number runs from just after the prefix dot to the next dot, and the
            // interface index is everything after that. For "1.3.6.1.2.1.2.2.1.10.3", entry is
            // "10" and curIndexStr is "3".
            String entry = temp.substring((INTERPREFIX.length() + 1), n); // this is the interface entry number (1 to 22)
            String curIndexStr = temp.substring(n + 1, temp.length()); //this is the interface #
            // Keeps the raw reply value. Counter cases may replace newtemp with a change value for
            // display, but getTrendValue still receives the raw reading.
            String save = newtemp;
            // Column numbers outside 1 to 22 match no case, so the reply is counted but stored
            // nowhere.
            int entryNo = Integer.parseInt(entry);

            //Switch on current interface table entry number
            switch(entryNo) {
                // Non-counter columns store the reply text as received. Decoding and number
                // formatting happen later in getInterface.
                case INTERINDEX:
                    index.addElement(newtemp);
                    break;
                case INTERDESCR:
                    descr.addElement(newtemp);
                    break;
                case INTERTYPE:
                    type.addElement(newtemp);
                    break;
                case INTERMTU:
                    mtu.addElement(newtemp);
                    break;
                case INTERSPEED:
                    speed.addElement(newtemp);
                    break;
                case INTERPHYSADDR:
                    physAddr.addElement(newtemp);
                    break;
                case INTERADMINSTATUS:
                    adminStatus.addElement(newtemp);
                    break;
                case INTEROPERSTATUS:
                    operStatus.addElement(newtemp);
                    break;
                case INTERLASTCHG:
                    // LastChange arrives as a tick count. Zero is stored as "0"; any other value
                    // is turned into display text by SnmpFunctions.convertTimerTics.
                    long lstChgLong = Long.parseLong(newtemp);
                    if (lstChgLong == 0) {
                        newtemp = "0";
                    } else {
                        newtemp = SnmpFunctions.convertTimerTics(lstChgLong);
                    }
                    lastChg.addElement(newtemp);
                    break;
                case INTERINOCTETS:
                    // With changes on, the displayed value becomes what GFunctions.getChanges
                    // returns for the session key stem plus index plus "Last". For example,
                    // interface 3 uses "SNMP.InterInOctets3Last".
                    if (doChanges.compareTo("on") == 0) {
                        newtemp = GFunctions.getChanges((savedName[0] + curIndexStr + "Last"), newtemp, session);
                    }
                    inOctets.addElement(newtemp);
                    // getTrendValue fills valueLabel. Slot 0 becomes this graph's label and slot 1
                    // is appended as this interface's graph value. The same valueLabel array is
                    // reused for every reply, so both slots are copied out at once.
                    numInGraph[0] = GFunctions.getTrendValue(graphName[0], (savedName[0] + curIndexStr), save,  session, valueLabel, (doChanges.compareTo("on") == 0));
                    graphLabel[0] = valueLabel[0];
                    inOctetsGraphValues.addElement(valueLabel[1]);
                    break;
                case INTERUCASTPACKETS:
                    if (doChanges.compareTo("on") == 0) {
                        newtemp = GFunctions.getChanges(savedName[1] + curIndexStr + "Last", newtemp, session);
                    }
                    uCastPackets.addElement(newtemp);
                    // Unicast counters update their trend data in the session but feed none of the
                    // seven graphs, so the count goes to a local variable only.
                    noInGraph = GFunctions.getTrendValue("1.1.UCastIn", (savedName[1] + curIndexStr), save,   session, valueLabel, (doChanges.compareTo("on") == 0));
                    break;
                case INTERNUCASTPACKETS:
                    if (doChanges.compareTo("on") == 0) {
                        newtemp = GFunctions.getChanges((savedName[2] + curIndexStr + "Last"), newtemp,  session);
                    }
                    nUCastPackets.addElement(newtemp);
                    noInGraph = GFunctions.getTrendValue("1.1.NonUCastIn", (savedName[2] + curIndexStr), save,   session, valueLabel, (doChanges.compareTo("on") == 0));
                    break; 
                case INTERINDISCARDS:
                    if (doChanges.compareTo("on") == 0) {
                        newtemp = GFunctions.getChanges(savedName[3] + curIndexStr + "Last", newtemp, session);
                    }
                    inDiscards.addElement(newtemp);
                    // Column 13 feeds graph slot 2, while column 16 feeds slot 1. Each counter
                    // case writes numInGraph, graphLabel and its graph vector at the slot given by
                    // graphName's order.
                    numInGraph[2] = GFunctions.getTrendValue(graphName[2], (savedName[3] + curIndexStr), save,   session, valueLabel, (doChanges.compareTo("on") == 0));
                    graphLabel[2] = valueLabel[0];
                    inDiscardsGraphValues.addElement(valueLabel[1]);
                    break;
                case INTERINERRORS:
                    if (doChanges.compareTo("on") == 0) {
                        newtemp = GFunctions.getChanges((savedName[4] + curIndexStr + "Last"), newtemp,  session);
                    }
                    inErrors.addElement(newtemp);
                    numInGraph[4] = GFunctions.getTrendValue(graphName[4], (savedName[4] + curIndexStr), save,   session, valueLabel, (doChanges.compareTo("on") == 0));
                    graphLabel[4] = valueLabel[0];
                    inErrorsGraphValues.addElement(valueLabel[1]);
                    break;
                case INTERUNKPROTOS:
                    if (doChanges.compareTo("on") == 0) {
                        newtemp = GFunctions.getChanges(savedName[5] + curIndexStr + "Last", newtemp, session);
                    }
                    unkProtos.addElement(newtemp);
                    // This column's trend is kept under its own session key, savedName[5] plus
                    // index. Like the unicast cases, it feeds no numInGraph slot.
                    noInGraph = GFunctions.getTrendValue("1.1.Octets", (savedName[5] + curIndexStr), save,   session, valueLabel, (doChanges.compareTo("on") == 0));
                    break;
                case INTEROUTOCTETS:
                    if (doChanges.compareTo("on") == 0) {
                        newtemp = GFunctions.getChanges(savedName[6] + curIndexStr + "Last", newtemp, session);
                    }
                    outOctets.addElement(newtemp);
                    numInGraph[1] = GFunctions.getTrendValue(graphName[1], (savedName[6] + curIndexStr), save,   session, valueLabel, (doChanges.compareTo("on") == 0));
                    graphLabel[1] = valueLabel[0];
                    outOctetsGraphValues.addElement(valueLabel[1]);
                    break;
                case INTEROUTUCASTPACKETS:
                    if (doChanges.compareTo("on") == 0) {
                        newtemp = GFunctions.getChanges(savedName[7] + curIndexStr + "Last", newtemp, session);
                    }
                    outUCastPackets.addElement(newtemp);
                    noInGraph = GFunctions.getTrendValue("1.1.Octets", (savedName[7] + curIndexStr), save,   session, valueLabel, (doChanges.compareTo("on") == 0));
                    break;
                case INTEROUTNUCASTPACKETS:
                    if (doChanges.compareTo("on") == 0) {
                        newtemp = GFunctions.getChanges(savedName[8] + curIndexStr + "Last", newtemp, session);
                    }
                    outnUCastPackets.addElement(newtemp);
                    noInGraph = GFunctions.getTrendValue("1.1.Octets", (savedName[8] + curIndexStr), save,   session, valueLabel, (doChanges.compareTo("on") == 0));
                    break;
                case INTEROUTDISCARDS:
                    if (doChanges.compareTo("on") == 0) {
                        newtemp = GFunctions.getChanges(savedName[9] + curIndexStr + "Last", newtemp, session);
                    }
                    outDiscards.addElement(newtemp);
                    numInGraph[3] = GFunctions.getTrendValue(graphName[3], (savedName[9] + curIndexStr), save,   session, valueLabel, (doChanges.compareTo("on") == 0));
                    graphLabel[3] = valueLabel[0];
                    outDiscardsGraphValues.addElement(valueLabel[1]);
                    break;
                case INTEROUTERRORS:
                    if (doChanges.compareTo("on") == 0) {
                        newtemp = GFunctions.getChanges((savedName[10] + curIndexStr + "Last"), newtemp,  session);
                    }
                    outErrors.addElement(newtemp);
                    // Out-errors feeds graph slot 5, matching graphLegend[5] and
                    // graphValueTitle[5].
                    numInGraph[5] = GFunctions.getTrendValue(graphName[5],
                        (savedName[10] + curIndexStr), save,   session, valueLabel, (doChanges.compareTo("on") == 0));
                    graphLabel[5] = valueLabel[0];
                    outErrorsGraphValues.addElement(valueLabel[1]);
                    break;
                case INTEROUTQLEN:
                    if (doChanges.compareTo("on") == 0) {
                        newtemp = GFunctions.getChanges(savedName[11] + curIndexStr + "Last", newtemp, session);
                    }
                    outQLen.addElement(newtemp);
                    // Out-queue-length is graph slot 6, the last of the seven graphs.
                    numInGraph[6] = GFunctions.getTrendValue(graphName[6], (savedName[11] + curIndexStr), save,  session, valueLabel, (doChanges.compareTo("on") == 0));
                    graphLabel[6] = valueLabel[0];
                    outQLenGraphValues.addElement(valueLabel[1]);
                    break;
                // IfOID is the last column walked. Its value is stored as text and escaped when
                // the page is built.
                case INTERIFOID:
                    ifOID.addElement(newtemp);
                    break;
            }
        }
    }

    /**
     * Receives a failed order. It logs the status, fills the two error lines and sets gotErr,
     * which stops waitForOrder at its next poll check and makes getInterface return the error
     * page.
     */
    public void deliverFailedOrder(int iOrderNum, int iErrorStatus) {
        switch (iErrorStatus) {
            // A timeout gets a hint to check the address, community and router filters. Every
            // other status reports the failing order number and m_szLastOID[0], joined with a <br>
            // because the text ends up in HTML.
            case SnmpConstants.TIMEOUT:
                System.err.println( "SNMP Error Status Number: " + iErrorStatus );
                System.err.flush();
                errors[0] = "SNMP Error: "  + SnmpConstants.errorIDToString(iErrorStatus);
                errors[1] = "Please check that host ip address and community are valid.  If so, check for restrictions on router filter.";
                break;
            default:
                System.err.println( "SNMP Error Status Number: " + iErrorStatus );
                System.err.flush();
                errors[0] = "SNMP Error: " + SnmpConstants.errorIDToString(iErrorStatus);
                errors[1] = "At order " + iOrderNum + "<br>and OID " + m_szLastOID[0];
                break;
        }
        gotErr = true;
    }

    // wait for all snmp gets to return before dealing with results
    void waitForOrder() {
        // Starts the chain. Each later get-next is placed by deliverSuccessfulOrder, so this
        // method only places the first one.
        getNext();
        // Polls every 200 ms until gotErr or gotEnd is set, or until the poll limit is reached
        // while numDone is still zero. For example, with no replies the counter climbs from 1 to
        // 50 across 49 sleeps and the loop then ends.
        int noRetries = 1;
        while (!gotErr && noRetries < TOTAL_RETRIES) {
            try {
                Thread.currentThread().sleep(200);
                // Checked after the sleep, so a walk that is already finished is noticed at the
                // next 200 ms tick.
                if (gotEnd) break;
                noRetries++;
                // Once any reply has arrived, reaching the limit resets the counter instead of
                // ending the loop. Since numDone never falls, from then on only gotEnd or gotErr
                // ends the wait.
                if (noRetries == TOTAL_RETRIES && numDone > 0) noRetries = 0; // keep waiting once replies have started arriving
            } catch ( InterruptedException e ) {
                // An interrupt is logged and polling simply continues. The counter is not advanced
                // for that pass.
                System.err.println( "EXCEPTION: " + e.getMessage() );
                System.err.flush();
            }
        }
    }

    /**
     * Builds the whole result page. It waits for the walk, writes the menu and optional logo,
     * clears stale trend keys, fills three tables row by row from the column vectors, and draws
     * the visible graphs. If gotErr is set at the end, the page is replaced by the formatted
     * error.
     */
    public StringBuffer getInterface() {
        StringBuffer page            = new StringBuffer(2000);   // stringbuffer for building main result page
        StringBuffer base            = new StringBuffer(250);    // this is for the base table
        StringBuffer trafficIn       = new StringBuffer(250);    // this is for the inbound portion of traffic table
        StringBuffer trafficOut      = new StringBuffer(250);    // this is for the outbound portion of traffic table
        StringBuffer gPage1          = new StringBuffer(250);    // this is for the graphs
        StringBuffer gPage           = new StringBuffer(250);    // this is for the overall graph page
        StringBuffer setuppage       = new StringBuffer(250);    // this is for the menu
        String numInterfaces;
        int k = 0;

        // Opening tags are written first but are discarded if an error is shown, because the error
        // page replaces this buffer.
        page.append("<html><body>");

        // wait for all snmp gets to return before dealing with results
        if (!gotErr) {
            // Waiting is skipped when init already failed, because no session exists to send
            // orders on.
            waitForOrder();
        }

        // ok set up the final html
        if (!gotErr) {
            // numDone counts every reply, so a walk that got only an out-of-table reply still
            // counts as having data and produces headers with no rows.
            if (numDone != 0) {
                new CFunctions();
                CFunctions.getCurrentTime();
                // Menu.setupSNMP writes the menu straight into page. setuppage stays empty, so
                // appending it adds nothing.
                Menu.setupSNMP(host, session, "Interface", "1.1", doGraphs.equals("on"), response, page);
                page.append(setuppage);
                int i = 0;
                // Scans the seven graphs in slot order and shows only the first non-empty logo.
                // Setting i to 7 ends the loop after the append.
                if (doGraphs.compareTo("on") == 0) {
                    // see if user has turned on graphs
                    for (i = 0; i < 7; i++) {
                        String logo = GFunctions.getLogo(graphName[i], "Interface", session);
                        if (logo.length() > 0) {
                            // Now show logo
                            page.append(logo);
                            i = 7;  // only need first logo
                        }
                    }
                }

                // build list for snmp remove
                int p = 0;      // index in parm list
                // Builds three keys for each stem and index 1 to 99: the bare key, "Last" and
                // "LabelLast". For example, "SNMP.InterInOctets1", "SNMP.InterInOctets1Last" and
                // "SNMP.InterInOctets1LabelLast". This gives 12 times 99 times 3, or 3564 entries.
                for (i = 0; i < 12; i++) {
                    for (int  indexToDo = 1; indexToDo < 100; indexToDo++) {
                        parmList[p] = (savedName[i] + indexToDo);
                        p++;
                        parmList[p] = (savedName[i] + indexToDo + "Last");
                        p++;
                        parmList[p] = (savedName[i] + indexToDo + "LabelLast");
                        p++;
                    }
                }

                // After 3564 entries p is 3564, so numParms is 3563, the position of the last
                // filled entry.
                int numParms = p - 1;

                // check for IP address (user as changed IP address for this host.  Must delete old data first
                GFunctions.checkRemoveOldTrend("SNMP.Address", host, parmList, numParms, session);

                // build hidden graph list
                if (doGraphs.compareTo("on") == 0) {
                    // The hidden flags are computed only when graphs are on. The drawing loop
                    // reads hideName under the same condition, so unset slots are never read.
                    int numHidden = GFunctions.getAllHiddenReports("1.1", session, hidden);

                    // tell method which ones should be hidden and which are OK
                    boolean hideIt;
                    for (int u = 0; u < 7; u++) {
                        hideIt = GFunctions.hideGraph(graphName[u], numHidden, session, hidden);
                        if (hideIt) {
                            hideName[u] = "yes";
                        } else {
                            hideName[u] = "no";
                        }
                    }
                }

                // start the base table and the traffic tables
                base.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
                // Three tables share the same row layout: base holds identity and status,
                // trafficIn the inbound counters, and trafficOut the outbound counters plus IfOID.
                trafficIn.append("<center><br><table cellspacing=0 " +
                    "cellpadding=3 border=2>");
                trafficIn.append("<caption align=left><b>Traffic / " +
                    "Errors In</b></caption>");
                trafficOut.append("<center><br><table cellspacing=0 " +
                    "cellpadding=3 border=2>");
                trafficOut.append("<caption align=left><b>Traffic / " +
                    "Errors Out</b></caption>");

                // now set up the column headers for the base table
                base.append("<th valign=top><small>Index</small></th>");
                // The header cells are written in the same order as the data cells written per row
                // below. Adding or moving a column means changing both places.
                base.append("<th valign=top><small>Description</small></th>");
                base.append("<th valign=top><small>Type</small></th>");
                base.append("<th valign=top><small>MTU</small></th>");
                base.append("<th valign=top><small>Speed</small></th>");
                base.append("<th valign=top><small>AdminStatus</small></th>");
                base.append("<th valign=top><small>OperStatus</small></th>");
                base.append("<th valign=top><small>LastChange</small></th>");
                base.append("<tr>");

                // help links for each column
                base.append("<td valign=top><form action=/melbedex/servlet/Help method=get>" +
                    "<INPUT TYPE=hidden Name=helpHtml VALUE=help/interface.htm#index>" +
                    "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></td></form>");
                // Each header gets a help cell that submits a small form to the Help servlet, with
                // the matching help anchor as a hidden field.
                base.append("<td valign=top><form action=/melbedex/servlet/Help method=get>" +
                    "<INPUT TYPE=hidden Name=helpHtml VALUE=help/interface.htm#Description>" +
                    "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></td></form>");
                base.append("<td valign=top><form action=/melbedex/servlet/Help method=get>" +
                    "<INPUT TYPE=hidden Name=helpHtml VALUE=help/interface.htm#type>" +
                    "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></td></form>");
                base.append("<td valign=top><form action=/melbedex/servlet/Help method=get>" +
                    "<INPUT TYPE=hidden Name=helpHtml VALUE=help/interface.htm#mtu>" +
                    "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></td></form>");
                base.append("<td valign=top><form action=/melbedex/servlet/Help method=get>" +
                    "<INPUT TYPE=hidden Name=helpHtml VALUE=help/interface.htm#speed>" +
                    "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></td></form>");
                base.append("<td valign=top><form action=/melbedex/servlet/Help method=get>" +
                    "<INPUT TYPE=hidden Name=helpHtml VALUE=help/interface.htm#adminStatus>" +
                    "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></td></form>");
                base.append("<td valign=top><form action=/melbedex/servlet/Help method=get>" +
                    "<INPUT TYPE=hidden Name=helpHtml VALUE=help/interface.htm#operStatus>" +
                    "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></td></form>");
                base.append("<td valign=top><form action=/melbedex/servlet/Help method=get>" +
                    "<INPUT TYPE=hidden Name=helpHtml VALUE=\"help/interface.htm#LastChange\">" +
                    "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></td></form>");


                // now set up the column headers for the traffic in tables
                trafficIn.append("<th valign=top><small>Index</small></th>");
                trafficIn.append("<th valign=top><small>Description</small></th>");
                trafficIn.append("<th valign=top><small>InOctets</small></th>");
                trafficIn.append("<th valign=top><small>InUCastPackets</small></th>");
                trafficIn.append("<th valign=top><small>InNUCastPackets</small></th>");
                trafficIn.append("<th valign=top><small>InDiscards</small></th>");
                trafficIn.append("<th valign=top><small>InErrors</small></th>");
                trafficIn.append("<th valign=top><small>UnkProtos</small></th>");
                trafficIn.append("<tr>");

                // help links for each column
                trafficIn.append("<td valign=top><form action=/melbedex/servlet/Help method=get>" +
                    "<INPUT TYPE=hidden Name=helpHtml VALUE=help/interface.htm#index>" +
                    "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></td></form>");
                trafficIn.append("<td valign=top><form action=/melbedex/servlet/Help method=get>" +
                    "<INPUT TYPE=hidden Name=helpHtml VALUE=help/interface.htm#Description>" +
                    "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></td></form>");
                trafficIn.append("<td valign=top><form action=/melbedex/servlet/Help method=get>" +
                    "<INPUT TYPE=hidden Name=helpHtml VALUE=help/interface.htm#inOctets>" +
                    "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></td></form>");
                trafficIn.append("<td valign=top><form action=/melbedex/servlet/Help method=get>" +
                    "<INPUT TYPE=hidden Name=helpHtml VALUE=help/interface.htm#InUCastPackets>" +
                    "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></td></form>");
                trafficIn.append("<td valign=top><form action=/melbedex/servlet/Help method=get>" +
                    "<INPUT TYPE=hidden Name=helpHtml VALUE=help/interface.htm#InnUCastPackets>" +
                    "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></td></form>");
                trafficIn.append("<td valign=top><form action=/melbedex/servlet/Help method=get>" +
                    "<INPUT TYPE=hidden Name=helpHtml VALUE=help/interface.htm#inDiscards>" +
                    "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></td></form>");
                trafficIn.append("<td valign=top><form action=/melbedex/servlet/Help method=get>" +
                    "<INPUT TYPE=hidden Name=helpHtml VALUE=help/interface.htm#inErrors>" +
                    "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></td></form>");
                trafficIn.append("<td valign=top><form action=/melbedex/servlet/Help method=get>" +
                    "<INPUT TYPE=hidden Name=helpHtml VALUE=help/interface.htm#unkProtos>" +
                    "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></td></form>");

                //   now set up the column headers for the traffic out tables
                trafficOut.append("<th valign=top><small>Index</small></th>");
                trafficOut.append("<th valign=top><small>Description</small></th>");
                trafficOut.append("<th valign=top><small>OutOctets</small></th>");
                trafficOut.append("<th valign=top><small>OutUCastPackets</small></th>");
                trafficOut.append("<th valign=top><small>OutNUCastPackets</small></th>");
                trafficOut.append("<th valign=top><small>OutDiscards</small></th>");
                trafficOut.append("<th valign=top><small>OutErrors</small></th>");
                trafficOut.append("<th valign=top><small>OutQLen</small></th>");
                trafficOut.append("<th valign=top><small>IfOID</small></th>");
                trafficOut.append("<tr>");

                // help links for each column
                trafficOut.append("<td valign=top><form action=/melbedex/servlet/Help method=get>" +
                    "<INPUT TYPE=hidden Name=helpHtml VALUE=help/interface.htm#index>" +
                    "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></td></form>");
                trafficOut.append("<td valign=top><form action=/melbedex/servlet/Help method=get>" +
                    "<INPUT TYPE=hidden Name=helpHtml VALUE=help/interface.htm#Description>" +
                    "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></td></form>");
                trafficOut.append("<td valign=top><form action=/melbedex/servlet/Help method=get>" +
                    "<INPUT TYPE=hidden Name=helpHtml VALUE=help/interface.htm#outOctets>" +
                    "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></td></form>");
                trafficOut.append("<td valign=top><form action=/melbedex/servlet/Help method=get>" +
                    "<INPUT TYPE=hidden Name=helpHtml VALUE=help/interface.htm#outUCastPackets>" +
                    "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></td></form>");
                trafficOut.append("<td valign=top><form action=/melbedex/servlet/Help method=get>" +
                    "<INPUT TYPE=hidden Name=helpHtml VALUE=help/interface.htm#outnUCastPackets>" +
                    "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></td></form>");
                trafficOut.append("<td valign=top><form action=/melbedex/servlet/Help method=get>" +
                    "<INPUT TYPE=hidden Name=helpHtml VALUE=help/interface.htm#outDiscards>" +
                    "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></td></form>");
                trafficOut.append("<td valign=top><form action=/melbedex/servlet/Help method=get>" +
                    "<INPUT TYPE=hidden Name=helpHtml VALUE=help/interface.htm#outErrors>" +
                    "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></td></form>");
                trafficOut.append("<td valign=top><form action=/melbedex/servlet/Help method=get>" +
                    "<INPUT TYPE=hidden Name=helpHtml VALUE=help/interface.htm#OutQLength>" +
                    "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></td></form>");
                trafficOut.append("<td valign=top><form action=/melbedex/servlet/Help method=get>" +
                    "<INPUT TYPE=hidden Name=helpHtml VALUE=help/interface.htm#ifOID>" +
                    "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></td></form>");

                // Closes the help-link row of each table. Data rows follow.
                base.append("</tr>");
                trafficIn.append("</tr>");
                trafficOut.append("</tr>");

                // Groups digits with commas and shows no decimals. For example, 1234567 becomes
                // "1,234,567" and 0 becomes "0".
                DecimalFormat commaFormat = new DecimalFormat("###,###,###,##0");
                int numGraphed = 0;
                String wantGraph = "";
                boolean doGraph = true;

                //Parse the values
                while (k < index.size()) {
                    // Rows are driven by the index column. Element k of every other vector is
                    // taken as the same interface, so rows line up only if each column returned
                    // the interfaces in the same order.
                    base.append("<tr>");
                    trafficIn.append("<tr>");
                    trafficOut.append("<tr>");

                    // does user want to graph this one or not
                    doGraph = true;
                    // A session key per row position decides graphing. A missing key means the row
                    // is graphed, and any value other than "Yes" excludes it.
                    wantGraph = (String) session.getValue("SNMP.Inter.descr.Graph." + k);
                    if (wantGraph != null) {
                        if (wantGraph.compareTo("Yes") != 0) doGraph = false;
                    }

                    //index
                    String indexStr = (String) index.elementAt(k);
                    // Agent-supplied text is escaped before it goes into the HTML. The same
                    // escaped index is used in all three tables.
                    String indexHtml = escapeHtml(indexStr);
                    base.append("<td><small>" + indexHtml + "</small></td>");
                    trafficIn.append("<td><small>" + indexHtml + "</small></td>");
                    trafficOut.append("<td><small>" + indexHtml + "</small></td>");

                    // Vector.elementAt throws ArrayIndexOutOfBoundsException when a column has
                    // fewer values than index. Each cell catches it and writes a placeholder, so
                    // short columns never abort the page.
                    try {
                        //description
                        String descrStr = (String) descr.elementAt(k);
                        String descrHtml = escapeHtml(descrStr);
                        base.append("<td><small>" + descrHtml + "</small></td>");
                        trafficIn.append("<td><small>" + descrHtml + "</small></td>");
                        trafficOut.append("<td><small>" + descrHtml + "</small></td>");

                        if (doGraph) {
                            // seriesLabels uses numGraphed, not k, so excluded rows leave no gaps.
                            // For example, if rows 0 to 2 are present and row 1 is excluded, row 2
                            // fills slot 1.
                            seriesLabels[numGraphed] = descrStr;   // Create graph series label (used in multi series graphs)
                        }
                        // keep the description of this interface in the session
                        session.putValue("SNMP.Inter.descr." + k, descrStr + "-" + indexStr);
                    } catch (ArrayIndexOutOfBoundsException aiobe) {
                        base.append("<td><small>No response</small></td>");
                        trafficIn.append("<td><small>No response</small></td>");
                        trafficOut.append("<td><small>No response</small></td>");
                    }

                    try {
                        //type
                        String inType = type.elementAt(k).toString();
                        // Type, admin status and oper status are integer codes turned into text by
                        // decodeType and decodeStatus.
                        String theType = decodeType(Integer.parseInt(inType));
                        base.append("<td><small>" + theType + "</small></td>");
                    } catch (ArrayIndexOutOfBoundsException aiobe) {
                        base.append("<td><small>&nbsp;</small></td>");
                    }

                    try {
                        //MTU
                        String strMTU = mtu.elementAt(k).toString();
                        // Numeric columns are parsed as double before formatting, so large counter
                        // values still format.
                        double dblMTU = Double.parseDouble(strMTU);
                        base.append("<td align=right><small>" + commaFormat.format(
                            dblMTU) + "</small></td>");
                    } catch (ArrayIndexOutOfBoundsException aiobe) {
                        base.append("<td><small>&nbsp;</small></td>");
                    }

                    try {
                        //Speed
                        String strSpeed = speed.elementAt(k).toString();
                        double dblSpeed = Double.parseDouble(strSpeed);
                        base.append("<td align=right><small>" + commaFormat.format(
                            dblSpeed) + "</small></td>");
                    } catch (ArrayIndexOutOfBoundsException aiobe) {
                        base.append("<td><small>&nbsp;</small></td>");
                    }

                    try {
                        //Admin status
                        String inCode = adminStatus.elementAt(k).toString();
                        String status = decodeStatus(Integer.parseInt(inCode));
                        base.append("<td><small>" + status + "</small></td>");
                    } catch (ArrayIndexOutOfBoundsException aiobe) {
                        base.append("<td><small>&nbsp;</small></td>");
                    }

                    try {
                        //Oper status
                        String inCode2 = operStatus.elementAt(k).toString();
                        String status2 = decodeStatus(Integer.parseInt(inCode2));
                        base.append("<td><small>" + status2 + "</small></td>");
                    } catch (ArrayIndexOutOfBoundsException aiobe) {
                        base.append("<td><small>&nbsp;</small></td>");
                    }

                    // LastChange is already text from deliverSuccessfulOrder, either "0" or a
                    // converted tick string, so it is only escaped.
                    try {
                        //Last change
                        base.append("<td><small>" + escapeHtml((String) lastChg.elementAt(k))
                            + "</small></td>");
                    } catch (ArrayIndexOutOfBoundsException aiobe) {
                        base.append("<td><small>&nbsp;</small></td>");
                    }

                    try {
                        //InOctets
                        String strInOctets = (String) inOctets.elementAt(k);
                        double dblInOctets = Double.parseDouble(strInOctets);
                        trafficIn.append("<td align=right><small>" +
                            commaFormat.format(dblInOctets) + "</small></td>");
                        if (doGraph) {
                            // The graph value goes into the same packed numGraphed slot as
                            // seriesLabels, keeping each series point paired with its label.
                            graphValueList[0][numGraphed] = (String) inOctetsGraphValues.elementAt(k);
                        }
                    } catch (ArrayIndexOutOfBoundsException aiobe) {
                        trafficIn.append("<td><small>&nbsp;</small></td>");
                    }

                    try {
                        //InUCastPackets
                        String strUCastPackets = (String) uCastPackets.elementAt(k);
                        double dblUCastPackets = Double.parseDouble(strUCastPackets);
                        trafficIn.append("<td align=right><small>" +
                            commaFormat.format(dblUCastPackets) + "</small></td>");
                    } catch (ArrayIndexOutOfBoundsException aiobe) {
                        trafficIn.append("<td><small>&nbsp;</small></td>");
                    }

                    try {
                        //InNUCastPackets
                        String strnUCastPackets = (String) nUCastPackets.elementAt(k);
                        double dblnUCastPackets = Double.parseDouble(strnUCastPackets);
                        trafficIn.append("<td align=right><small>" +
                            commaFormat.format(dblnUCastPackets) + "</small></td>");
                    } catch (ArrayIndexOutOfBoundsException aiobe) {
                        trafficIn.append("<td><small>&nbsp;</small></td>");
                    }

                    try {
                        //InDiscards
                        String strInDiscards = (String) inDiscards.elementAt(k);
                        double dblInDiscards = Double.parseDouble(strInDiscards);
                        trafficIn.append("<td align=right><small>" +
                            commaFormat.format(dblInDiscards) + "</small></td>");
                        if (doGraph) {
                            graphValueList[2][numGraphed] = (String) inDiscardsGraphValues.elementAt(k);
                        }

                    } catch (ArrayIndexOutOfBoundsException aiobe) {
                        trafficIn.append("<td><small>&nbsp;</small></td>");
                    }

                    try {
                        //InErrors
                        String strInErrors = (String) inErrors.elementAt(k);
                        double dblInErrors = Double.parseDouble(strInErrors);
                        trafficIn.append("<td align=right><small>" +
                            commaFormat.format(dblInErrors) + "</small></td>");
                        if (doGraph) {
                            graphValueList[4][numGraphed] = (String) inErrorsGraphValues.elementAt(k);
                        }
                    } catch (ArrayIndexOutOfBoundsException aiobe) {
                        trafficIn.append("<td><small>&nbsp;</small></td>");
                    }

                    try {
                        //InUnkProtos
                        String strUnkProtos = (String) unkProtos.elementAt(k);
                        double dblUnkProtos = Double.parseDouble(strUnkProtos);
                        trafficIn.append("<td align=right><small>" +
                            commaFormat.format(dblUnkProtos) + "</small></td>");
                    } catch (ArrayIndexOutOfBoundsException aiobe) {
                        trafficIn.append("<td><small>&nbsp;</small></td>");
                    }

                    try {
                        //OutOctets
                        String strOutOctets = (String) outOctets.elementAt(k);
                        double dblOutOctets = Double.parseDouble(strOutOctets);
                        trafficOut.append("<td align=right><small>" +
                            commaFormat.format(dblOutOctets) + "</small></td>");
                        if (doGraph) {
                            graphValueList[1][numGraphed] = (String) outOctetsGraphValues.elementAt(k);
                        }
                    } catch (ArrayIndexOutOfBoundsException aiobe) {
                        trafficOut.append("<td><small>&nbsp;</small></td>");
                    }

                    try {
                        //OutUcastPackets
                        String strOutUCastPackets = (String) outUCastPackets.elementAt(k);
                        double dblOutUCastPackets = Double.parseDouble(strOutUCastPackets);
                        trafficOut.append("<td align=right><small>" +
                            commaFormat.format(dblOutUCastPackets) + "</small></td>");
                    } catch (ArrayIndexOutOfBoundsException aiobe) {
                        trafficOut.append("<td><small>&nbsp;</small></td>");
                    }

                    try {
                        //OutnUcastPackets
                        String strOutnUCastPackets = (String) outnUCastPackets.elementAt(k);
                        double dblOutnUCastPackets = Double.parseDouble(strOutnUCastPackets);
                        trafficOut.append("<td align=right><small>" +
                            commaFormat.format(dblOutnUCastPackets) + "</small></td>");
                    } catch (ArrayIndexOutOfBoundsException aiobe) {
                        trafficOut.append("<td><small>&nbsp;</small></td>");
                    }

                    try {
                        //OutDiscards
                        String strOutDiscards = (String) outDiscards.elementAt(k);
                        double dblOutDiscards = Double.parseDouble(strOutDiscards);
                        trafficOut.append("<td align=right><small>" +
                            commaFormat.format(dblOutDiscards) + "</small></td>");
                        if (doGraph) {
                            graphValueList[3][numGraphed] = (String) outDiscardsGraphValues.elementAt(k);
                        }
                    } catch (ArrayIndexOutOfBoundsException aiobe) {
                        trafficOut.append("<td><small>&nbsp;</small></td>");
                    }

                    try {
                        //OutErrors
                        String strOutErrors = (String) outErrors.elementAt(k);
                        double dblOutErrors = Double.parseDouble(strOutErrors);
                        trafficOut.append("<td align=right><small>" +
                            commaFormat.format(dblOutErrors) + "</small></td>");
                        if (doGraph) {
                            graphValueList[5][numGraphed] = (String) outErrorsGraphValues.elementAt(k);                         }
                    } catch (ArrayIndexOutOfBoundsException aiobe) {
                        trafficOut.append("<td><small>&nbsp;</small></td>");
                    }

                    try {
                        //OutQLen
                        String strOutQLen = (String) outQLen.elementAt(k);
                        double dblOutQLen = Double.parseDouble(strOutQLen);
                        trafficOut.append("<td align=right><small>" +
                            commaFormat.format(dblOutQLen) + "</small></td>");
                        if (doGraph) {
                            graphValueList[6][numGraphed] = (String) outQLenGraphValues.elementAt(k);
                        }
                    } catch (ArrayIndexOutOfBoundsException aiobe) {
                        trafficOut.append("<td><small>&nbsp;</small></td>");
                    }

                    try {
                        //IfOID
                        trafficOut.append("<td><small>" +
                            escapeHtml((String) ifOID.elementAt(k)) + "</small></td>");
                    } catch (ArrayIndexOutOfBoundsException aiobe) {
                        trafficOut.append("<td><small>&nbsp;</small></td>");
                    }
                    // numGraphed moves only for graphed rows. It ends as the number of series
                    // points passed to every graph.
                    k++;
                    if (doGraph) numGraphed++;

                    base.append("</tr>");
                    trafficIn.append("</tr>");
                    trafficOut.append("</tr>");
                }

                // All three tables are closed even when index was empty and only headers were
                // written.
                base.append("</table></center>");
                trafficIn.append("</table></center>");
                trafficOut.append("</table></center>");

                // now save the number of interfaces to the session
                numInterfaces = Integer.toString(k);
                // Saves the row count to the session as text, for example "5" after five rows.
                session.putValue("SNMP.Inter.Number", numInterfaces);

                if (doGraphs.compareTo("on") == 0) {
                    // default graph settings
                    String defaultHeight = "300";
                    // Every visible graph is drawn as a 700 by 300 bar chart.
                    String defaultBarFormat = "No";
                    String defaultWidth = "700";
                    String defaultType = "Bar";
                    // Only slots marked "no" in hideName are drawn. Each graph is appended to
                    // gPage in slot order.
                    for (int n = 0; n < 7; n++) {
                        if (hideName[n].compareTo("no") == 0) {
                            // Each graph gets its slot's count, label, legend and title, plus the
                            // shared packed series labels and numGraphed.
                            gPage1 = GFunctions.getMultSeriesGraph(graphName[n], numInGraph[n], graphLabel[n],
                                graphLegend[n], graphValueTitle[n], seriesLabels, graphValueList[n],   session,
                                defaultType, defaultHeight, defaultWidth, defaultBarFormat, numGraphed);
                            gPage.append(gPage1);
                        }
                    }
                }

                // When graphsOnTop is exactly "off", the tables come before the graphs. Any other
                // value puts the graphs first.
                if (graphsOnTop.compareTo("off") == 0) {
                    page.append(base);
                    page.append(trafficIn);
                    page.append(trafficOut);
                }

                // gPage is still appended when graphs are off. It is empty then, so only the
                // centering tags are added.
                if (doGraphs.compareTo("on") == 0) {
                    page.append("<br><center>" + gPage + "</center><br>");
                } else {
                    page.append("<center>" + gPage + "</center>");
                }

                if (graphsOnTop.compareTo("off") != 0) {
                    page.append(base);
                    page.append(trafficIn);
                    page.append(trafficOut);
                }

                page.append("</body></html>");
            } else {
                // No reply at all was received, so the "no data" error is filled and gotErr set,
                // which makes the error page replace the page below.
                SnmpErrors.noDataFound(errors);
                gotErr = true;
            }
        }

        //Display any error messages
        if (gotErr) {
            // The error page replaces everything built so far. It uses the two error lines and the
            // value "350" as given to CErrors.formatErrors.
            page = CErrors.formatErrors(errors[0], errors[1], "350");
        }

        // done
        return page;
    }


    /**
     * Replaces the five characters that are special in HTML markup and attribute values with
     * entities and copies all others. For example, "a<b&c" becomes "a&lt;b&amp;c". A null input
     * returns null.
     */
    private static String escapeHtml(String s) {
        if (s == null) return null;
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }

    /**
    * Method to decode the Status.
    *
    * @int inCode
    * @return String
    */

    public String decodeStatus(int inCode) {
        // Maps 1 to "Up", 2 to "Down" and 3 to "Testing". Any other code yields a single space, so
        // the table cell is never empty.
        String outString = " ";

        switch (inCode) {
            case 1:
                 outString = "Up";
                 break;
            case 2:
                 outString = "Down";
                 break;
            case 3:
                 outString = "Testing";
                 break;
            default:
                 break;
        }

        return outString;
    }

    /**
    * Method to decode the Type.
    *
    * @int inType
    * @return String
    */

    public String decodeType(int inType) {
        // Maps codes 1 to 28 to display names. Any other code, including larger ones, yields
        // "Unknown".
        String outType = "Unknown";

        switch (inType) {
            case 1:
                outType = "Other";
                break;
            case 2:
                outType = "Regular 1822";
                break;
            case 3:
                outType = "HDH 1822";
                break;
            case 4:
                outType = "DDN-X25";
                break;
            case 5:
                outType = "RFC877-X25";
                break;
            case 6:
                outType = "Ethernet-CSMACD";
                break;
            case 7:
                outType = "ISO88023-CSMACD";
                break;
            case 8:
                outType = "ISO88024-TokenBus";
                break;
            case 9:
                outType = "ISO88025-TokenRing";
                break;
            case 10:
                outType = "ISO88026-KMAN";
                break;
            case 11:
                outType = "StarLan";
                break;
            case 12:
                outType = "Proteon-10Mbit";
                break;
            case 13:
                outType = "Proteon-80Mbit";
                break;
            case 14:
                outType = "Hyperchannel";
                break;
            case 15:
                outType = "FDDI";
                break;
            case 16:
                outType = "LAPB";
                break;
            case 17:
                outType = "SDLC";
                break;
            case 18:
                outType = "Tl-Carrier";
                break;
            case 19:
                outType = "CEPT";
                break;
            case 20:
                outType = "Basic ISDN";
                break;
            case 21:
                outType = "Primary ISDN";
                break;
            case 22:
                outType = "Prop PTP Serial";
                break;
            case 23:
                outType = "Term.Server AsyPort";
                break;
            case 24:
                outType = "Software Loopback";
                break;
            case 25:
                outType = "EON";
                break;
            case 26:
                outType = "Ethernet-3Mbit";
                break;
            case 27:
                outType = "NSIP";
                break;
            case 28:
                outType = "SLIP";
                break;
            default:
                break;
        }

        return outType;
    }

}
