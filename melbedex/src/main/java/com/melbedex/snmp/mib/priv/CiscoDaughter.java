/*
 * Walks one Cisco daughterboard SNMP table with repeated GETNEXT requests, keeps only the rows
 * whose CIP index matches the one requested, and renders them as three HTML tables plus optional
 * trend graphs. The constructor calls init, which opens a remote session to the host on port 161
 * and creates an empty vector for each table column. getMib then calls waitForOrder, which places
 * the first GETNEXT and polls the flags gotEnd, gotErr and gotOne every 200 ms. Each reply comes
 * back through deliverSuccessfulOrder, which files the value under its column and places the next
 * GETNEXT from the returned OID, or through deliverFailedOrder, which fills errors and sets
 * gotErr. When polling stops, getMib pairs the k-th element of every column vector into row k,
 * builds the page, and calls cleanUpResources to clear the collected data and request fields.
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

import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class CiscoDaughter implements SnmpCustomer {

  /**
   * The walk starts at this prefix, and any returned OID that no longer begins with it ends the
   * walk. Because the prefix ends with a dot, the next OID component is a column number from the
   * list below.
   */
  private static final String DTR_PREF="1.3.6.1.4.1.9.9.20.1.2.1.";   // Cisco DaughterBoard Table Base

  /**
   * The column numbers below are compared with the OID component that follows DTR_PREF. In
   * deliverSuccessfulOrder they select the vector that receives a reply's value.
   */
  private static final int DTR_BRDINDEX=1;    // Cisco DaughterBoard Table Index
  private static final int DTR_BRDTYPE=2;     // Cisco DaughterBoard Table Type of daughterboard in this slot
  private static final int DTR_BRDSTATUS=3;   // Cisco DaughterBoard Table Status of the daughterboard in this location
  private static final int DTR_BRDSIGNAL=4;   // Cisco DaughterBoard Table Signal of the daughterboard in this slot
  private static final int DTR_BRDONLINE=5;   // Cisco DaughterBoard Table Online
  private static final int DTR_INCIDENTS=6;   // Cisco DaughterBoard Table Incidents
  private static final int DTR_CODEVIOLATION=7;   // Cisco DaughterBoard Table Code Violations
  private static final int DTR_SIGORSYNCLOSS=8;   // Cisco DaughterBoard Table Signal Or Sync Loss
  private static final int DTR_NOSS=9;    // Cisco DaughterBoard Table Not Operational Sequences
  private static final int DTR_SEQTIMEOUTS=10;   // Cisco DaughterBoard Table Sequence Timeouts
  private static final int DTR_INVALIDSEQS=11;   // Cisco DaughterBoard Table Invalid Sequences
  private static final int DTR_TRAPCAUSE=12;   // Cisco DaughterBoard Table Trap Cause
  private static final int DTR_LASTSTAT=13;   // Cisco DaughterBoard load Last statistic
  private static final int DTR_NEXTSTAT=14;   // Cisco DaughterBoard load Next statistic
  private static final int DTR_CHANLOAD1M=15;   // Cisco DaughterBoard load Channel load 1 MIN
  private static final int DTR_CHANLOAD5M=16;   // Cisco DaughterBoard load Channel load 5 MIN
  private static final int DTR_CHANLOAD60M=17;   // Cisco DaughterBoard load Channel load 60 MIN

  /**
   * Counts 200 ms polls in waitForOrder. The count starts at 1 and reaches 50 after 49 sleeps, so
   * about 9.8 seconds pass before the wait gives up when no matching row has arrived.
   */
  private static final int TOTAL_RETRIES=50;

  /**
   * Set by a failed session setup in init, by deliverFailedOrder, or when no row matched. It stops
   * polling, and getMib then shows the text in errors instead of the tables.
   */
  private boolean gotErr=false;
  /**
   * Two-slot message: slot 0 is the headline and slot 1 the detail line. Both are passed to
   * CErrors.formatErrors.
   */
  private String[] errors=null;
  /**
   * Set when a reply's OID falls outside DTR_PREF, or when the walk reaches the status column
   * without having seen a row for this CIP.
   */
  private boolean gotEnd=false;
  /**
   * Becomes true at the first reply whose CIP index matches. It decides whether the status column
   * ends the walk, whether the retry count resets, and whether getMib reports no data.
   */
  private boolean gotOne=false;

  /**
   * Single-element array holding the OID that the next GETNEXT starts from. It is updated to each
   * returned OID before the next request is placed, and the failure message also reads it.
   */
  private String[] m_szLastOID=null;

  private  String[] labels = null;
  /**
   * Out-parameter shared by every GFunctions.getTrendValue call. Slot 0 receives a graph label and
   * slot 1 a graph value. Both are read right after each call, before the next reply overwrites
   * them.
   */
  private  String[] valueLabel = null;
  /**
   * Fixed-size per-row arrays, indexed by the row counter k in getMib. seriesLabels holds each
   * row's board type, and each value list holds the graph value for one counter column.
   */
  private  String[] seriesLabels = null;
  private  String[] incidentsValueList = null;
  private  String[] codeViolateValueList = null;
  private  String[] syncLossValueList = null;
  private  String[] nosValueList = null;
  private  String[] timeoutsValueList = null;
  private  String[] invalidSeqValueList = null;

  /**
   * Graph label per counter column. Each reply for that column overwrites it with valueLabel[0],
   * so only the last row's label is kept.
   */
  private  String  incidentsGraphLabel = null;
  private  String  codeViolateGraphLabel = null;
  private  String  syncLossGraphLabel = null;
  private  String  nosGraphLabel = null;
  private  String  timeoutsGraphLabel = null;
  private  String  invalidSeqGraphLabel = null;
  /**
   * Count returned by getTrendValue for each counter column. It is passed to getMultSeriesGraph as
   * that graph's second argument.
   */
  private  int  incidentsNumInGraph = 0;
  private  int  codeViolateNumInGraph = 0;
  private  int  syncLossNumInGraph = 0;
  private  int  nosNumInGraph = 0;
  private  int  timeoutsNumInGraph = 0;
  private  int  invalidSeqNumInGraph = 0;

  /**
   * One graph value per matching row, taken from valueLabel[1], for each counter column. Elements
   * are added in reply order, so element k belongs to row k.
   */
  Vector incidentsGraphValues = null;
  Vector codeViolateGraphValues = null;
  Vector syncLossGraphValues = null;
  Vector timeoutsGraphValues = null;
  Vector nosGraphValues = null;
  Vector invalidSeqGraphValues = null;

  /**
   * Column vectors filled in walk order. index is appended together with brdType and receives the
   * row suffix of each type reply.
   */
  private Vector index=null;
  private Vector brdType=null;
  private Vector brdStatus=null;
  private Vector brdSignal=null;
  private Vector brdOnline=null;
  private Vector incidents=null;
  private Vector codeViolation=null;
  private Vector signalOrSyncLoss=null;
  private Vector noss=null;
  private Vector sequenceTimeouts=null;
  private Vector invalidSequences=null;
  private Vector trapCause=null;
  private Vector lastStat=null;
  private Vector nextStat=null;
  private Vector channelLoad1m=null;
  private Vector channelLoad5m=null;
  private Vector channelLoad60m=null;

  /**
   * Each instance holds its own service, session and order state, which init sets up.
   */
  public SnmpService m_service = null;
  public SnmpServiceConfiguration m_serviceConfiguration = null;
  public SnmpAuthoritativeSession m_cSnmpRemoteAuthoritativeSession = null;
  public SnmpOrderInfo m_orderinfo=null;
  /**
   * The order number returned by each placeGetNextOrder call is stored here and passed back into
   * the next call.
   */
  public int m_iOrderNumStart;
  public int m_recd = 0;

  private String host = null;
  private String community = null;
  private String cipIndex = null;
  private String doChanges = null;
  private String doGraphs = null;
  private String graphsOnTop = null;
  private HttpSession session = null;
  private HttpServletResponse response = null;

  /**
   * Connection problems are not thrown from here. init records them in errors and gotErr, and
   * getMib reports them.
   */
  public CiscoDaughter(String host, String community, String cipIndex, 
                       HttpSession session, String doChanges, String doGraphs, 
                       String graphsOnTop, HttpServletResponse response) {
    this.host = host;
    this.community = community;
    this.cipIndex = cipIndex;
    this.doChanges = doChanges;
    this.doGraphs = doGraphs;
    this.graphsOnTop = graphsOnTop;
    this.session = session;
    this.response = response;
    init();
  }

  /**
   * Resets the order state, opens the remote session, and allocates every collection that
   * deliverSuccessfulOrder and getMib use.
   */
  public void init() {

    errors = new String[2];
    m_orderinfo = new SnmpOrderInfo(1, 3, 0);
    m_recd = 0;
    m_iOrderNumStart = 1;
       
    try {
      /* -- Create a new service -- */
      m_service = SnmpLocalInterfaces.getService();

      /* -- Make some needed changes to the service configuration -- */
      SnmpServiceConfiguration serviceConfig = SnmpLocalInterfaces.getServiceConfiguration(m_service);
      // Adjusts the buffer delay on the service configuration before the session is created.
      serviceConfig.setBufferDelay(100);

      /* -- Create the security information to access the device -- */
      CSMSecurityInfo secInfo = new CSMSecurityInfo(community, "");

      /* -- Create the session factory - this concrete subclass will create an
        SnmpAuthoritativeSession  object -- */
      SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory = 
          SnmpLocalInterfaces.getAuthoritativeSessionFactory();

      // 161 is the standard SNMP agent port. If this call or any earlier one throws, the session
      // field stays null and gotErr keeps getMib from placing any order.
      m_cSnmpRemoteAuthoritativeSession = 
          cSnmpAuthoritativeSessionFactory.createRemoteAuthoritativeSession(host, 161, 0, secInfo);

    } catch (SocketException e) {
        // Each handler only fills errors and sets gotErr. Execution then continues below, so the
        // vectors and arrays still exist for getMib and cleanUpResources.
        SnmpErrors.socketError( errors, host );
        System.err.println("SOCKET EXCEPTION: " + e.getMessage());
        System.err.flush();
        gotErr = true;
    } catch (UnknownHostException ue) {
        SnmpErrors.unknownHostError( errors, host );
        System.err.println("UNKNOWNHOST EXCEPTION: " + ue.getMessage());
        System.err.flush();
        gotErr = true;
    } catch (SnmpSecurityException se) {
        SnmpErrors.snmpExceptionError( errors, host );
        System.err.println("SNMPSECURITY EXCEPTION: " + se.getMessage());
        System.err.flush();
        gotErr = true;
    }

    // Every walk starts at the table base. The first GETNEXT therefore returns the first instance
    // in the table.
    m_szLastOID = new String[1];
    m_szLastOID[0] = DTR_PREF;
    
    index=new Vector();
    brdType=new Vector();
    brdStatus=new Vector();
    brdSignal=new Vector();
    brdOnline=new Vector();
    incidents=new Vector();
    codeViolation=new Vector();
    signalOrSyncLoss=new Vector();
    noss=new Vector();
    sequenceTimeouts=new Vector();
    invalidSequences=new Vector();
    trapCause=new Vector();
    lastStat=new Vector();
    nextStat=new Vector();
    channelLoad1m=new Vector();
    channelLoad5m=new Vector();
    channelLoad60m=new Vector();

    valueLabel = new String[2]; 

    // Room for 1000 rows. A row index past that throws ArrayIndexOutOfBoundsException, and
    // getMib's per-cell catch swallows it.
    seriesLabels = new String[1000]; 
    incidentsValueList = new String[1000]; 
    codeViolateValueList = new String[1000]; 
    syncLossValueList = new String[1000]; 
    nosValueList = new String[1000]; 
    timeoutsValueList = new String[1000]; 
    invalidSeqValueList = new String[1000]; 

    incidentsGraphValues = new Vector();
    codeViolateGraphValues = new Vector();
    syncLossGraphValues = new Vector();
    timeoutsGraphValues = new Vector();
    nosGraphValues = new Vector();
    invalidSeqGraphValues = new Vector();
  }
  
  /**
   * The order is placed with this object as the customer. Its outcome arrives in
   * deliverSuccessfulOrder or deliverFailedOrder, and each successful delivery calls this again to
   * continue the walk.
   */
  public void getNext() {
    m_iOrderNumStart = m_service.placeGetNextOrder(
                                                   m_cSnmpRemoteAuthoritativeSession,
                                                   m_orderinfo,
                                                   false,
                                                   m_szLastOID,
                                                   this,
                                                   m_iOrderNumStart);
  }
  
  // called by the SnmpService when an order has been successfully filled
  public void deliverSuccessfulOrder(int iOrderNum, SnmpVarBind vb) {
    
    // Later holds the position of the dot that ends the CIP index component.
    int ptrCIP=0;
    String currentVal = vb.getStringValue();
    String nextOID = vb.getName();

    // Shortens the comparison when the returned OID is shorter than the prefix, so that substring
    // cannot run past its end. Such an OID never equals the prefix and so ends the walk.
    int compareLength=DTR_PREF.length();
    if (nextOID.length()<DTR_PREF.length()) 
      compareLength=nextOID.length();
    
       
    String doStop=nextOID.substring(0,compareLength);
    // No further GETNEXT is placed on this path, so the walk stops here. waitForOrder sees gotEnd
    // on its next poll.
    if (doStop.compareTo(DTR_PREF)!=0) {
      gotEnd=true;
    }
    else {
      // Splits the part after the prefix into column, CIP index and row. For example,
      // 1.3.6.1.4.1.9.9.20.1.2.1.2.5.3 gives entry "2" (type), curCIP "5" and, below, dtrIndex
      // "3".
      int n=nextOID.indexOf(".",DTR_PREF.length());
      String entry=nextOID.substring(DTR_PREF.length(),n);
      int entryNo=Integer.parseInt(entry);
      ptrCIP=nextOID.indexOf(".",(n+1));
      String curCIP=nextOID.substring((n+1),ptrCIP);

      // The comparison is on strings, so the CIP index must match the returned component character
      // for character.
      if (curCIP.compareTo(cipIndex) != 0 ) {
        // GETNEXT returns a whole column before moving to the next one. Reaching the status column
        // (3) with gotOne still false means the type column had no rows for this CIP, so the walk
        // stops instead of scanning the rest of the table.
        if (!gotOne && (entryNo == DTR_BRDSTATUS)) {
          gotEnd = true;
        }
        else {
          // Rows belonging to other CIP indexes are skipped, but the walk continues from them.
          m_szLastOID[0] = nextOID;
          getNext();
        }
      } 
      else {

        // The next request is placed before this reply's value is stored, so storing the value
        // adds no delay to the walk.
        gotOne = true;
        m_szLastOID[0] = nextOID;
        getNext();

        // The row index is everything after the CIP index component. It becomes the link target in
        // the table and part of each trend key.
        String dtrIndex=nextOID.substring((ptrCIP+1),nextOID.length());
    
        // Keeps the raw counter. currentVal may be replaced by GFunctions.getChanges, while
        // getTrendValue is always given the raw value.
        String save = currentVal;
    
        // Handle the cases where we got a valid response
        switch (entryNo) {
        // Values 1 and 2 map to fixed labels, and anything else shows as Unknown. Only this column
        // records the row index, so index and brdType grow together and getMib counts rows by
        // brdType.
        case DTR_BRDTYPE:
          if (currentVal.compareTo("1")==0)
            brdType.addElement("ESCON");
          else if (currentVal.compareTo("2")==0)
            brdType.addElement("BusAndTag");
          else brdType.addElement("Unknown");
          index.addElement(dtrIndex);
          break;
        case DTR_BRDSTATUS:
          if (currentVal.compareTo("1")==0) 
            brdStatus.addElement("Loaded");
          else if (currentVal.compareTo("2")==0)
            brdStatus.addElement("Not Loaded");
          else brdStatus.addElement("Unknown");
          break;
        case DTR_BRDSIGNAL:
          if (currentVal.compareTo("1")==0)
            brdSignal.addElement("Sensed");
          else if (currentVal.compareTo("2")==0)
            brdSignal.addElement("Not Sensed");
          else brdSignal.addElement("Unknown");
          break;
        case DTR_BRDONLINE:
          if (currentVal.compareTo("1")==0)
            brdOnline.addElement("Online");
          else if (currentVal.compareTo("2")==0)
            brdOnline.addElement("Offline");
          else brdOnline.addElement("Unknown");
          break;
        case DTR_INCIDENTS:
          // With the changes option on, the shown value comes from GFunctions.getChanges, using a
          // session key built from the CIP index, the row index and the suffix "Last". The same
          // pattern is used for the five other counter columns below.
          if (doChanges.compareTo("on") == 0)
            currentVal = GFunctions.getChanges("SNMP.CIPDtrIncidents" + 
                                               cipIndex + "." + dtrIndex + "Last", 
                                               currentVal, session);
          incidents.addElement(currentVal);
          // The graph key "1.7.Incidents" and the per-row session key are passed with the raw
          // value. The returned count and the filled valueLabel feed the Incidents graph.
          incidentsNumInGraph = GFunctions.getTrendValue("1.7.Incidents", 
                                             "SNMP.CIPDtrIncidents"+cipIndex+ 
                                             "." + dtrIndex, save, session, 
                                             valueLabel, (doChanges.compareTo("on") == 0));
          // Read at once because the next trend call reuses valueLabel.
          incidentsGraphLabel = valueLabel[0];
          incidentsGraphValues.addElement(valueLabel[1]);
          break;
        case DTR_CODEVIOLATION:
          if (doChanges.compareTo("on") == 0)
            currentVal = GFunctions.getChanges("SNMP.CIPDtrCodeViolation" + 
                                               cipIndex + "." + dtrIndex + "Last", 
                                               currentVal, session);
          codeViolation.addElement(currentVal);
          codeViolateNumInGraph = GFunctions.getTrendValue("1.7.CodeViolations", 
                                             "SNMP.CIPDtrCodeViolation"+cipIndex+ 
                                             "." + dtrIndex, save, session, valueLabel, 
                                             (doChanges.compareTo("on") == 0));
          codeViolateGraphLabel = valueLabel[0];
          codeViolateGraphValues.addElement(valueLabel[1]);
          break;
        case DTR_SIGORSYNCLOSS:
          if (doChanges.compareTo("on") == 0)
            currentVal = GFunctions.getChanges("SNMP.CIPDtrSyncLoss" + cipIndex + 
                                               "." + dtrIndex + "Last", currentVal, session);
          signalOrSyncLoss.addElement(currentVal);
          syncLossNumInGraph = GFunctions.getTrendValue("1.7.SyncLoss", 
                                             "SNMP.CIPDtrSyncLoss"+cipIndex+ 
                                             "." + dtrIndex, save, session, valueLabel, 
                                             (doChanges.compareTo("on") == 0));
          syncLossGraphLabel = valueLabel[0];
          syncLossGraphValues.addElement(valueLabel[1]);
          break;
        case DTR_NOSS:
          if (doChanges.compareTo("on") == 0)
            currentVal = GFunctions.getChanges("SNMP.CIPDtrNOSs" + cipIndex + "." + 
                                               dtrIndex + "Last", currentVal, session);
          noss.addElement(currentVal);
          nosNumInGraph = GFunctions.getTrendValue("1.7.Noss", "SNMP.CIPDtrNOSs"+cipIndex+ 
                                             "." + dtrIndex, save, session, valueLabel, 
                                             (doChanges.compareTo("on") == 0));
          nosGraphLabel = valueLabel[0];
          nosGraphValues.addElement(valueLabel[1]);
          break;
        case DTR_SEQTIMEOUTS:
          if (doChanges.compareTo("on") == 0)
            currentVal = GFunctions.getChanges("SNMP.CIPDtrTimeouts" + cipIndex + "." + 
                                               dtrIndex + "Last", currentVal, session);
          sequenceTimeouts.addElement(currentVal);
          timeoutsNumInGraph = GFunctions.getTrendValue("1.7.Timeouts", 
                                             "SNMP.CIPDtrTimeouts"+cipIndex+ 
                                             "." + dtrIndex, save, session, valueLabel, 
                                             (doChanges.compareTo("on") == 0));
          timeoutsGraphLabel = valueLabel[0];
          timeoutsGraphValues.addElement(valueLabel[1]);
          break;
        case DTR_INVALIDSEQS:
          if (doChanges.compareTo("on") == 0)
            currentVal = GFunctions.getChanges("SNMP.CIPDtrInvalidSeq" + cipIndex + "." + 
                                               dtrIndex + "Last", currentVal, session);
          invalidSequences.addElement(currentVal);
          invalidSeqNumInGraph = GFunctions.getTrendValue("1.7.InvalidSequence"
                                             , "SNMP.CIPDtrInvalidSeq"+cipIndex+ 
                                             "." + dtrIndex, save, session, valueLabel, 
                                             (doChanges.compareTo("on") == 0));
          invalidSeqGraphLabel = valueLabel[0];
          invalidSeqGraphValues.addElement(valueLabel[1]);
          break;
        // The trap cause is decoded later, in getMib. The two statistic columns and the three load
        // columns are stored exactly as received.
        case DTR_TRAPCAUSE:
          trapCause.addElement(currentVal);
          break;
        case DTR_LASTSTAT:
          lastStat.addElement(currentVal);
          break;
        case DTR_NEXTSTAT:
          nextStat.addElement(currentVal);
          break;
        case DTR_CHANLOAD1M:
          channelLoad1m.addElement(currentVal);
          break;
        case DTR_CHANLOAD5M:
          channelLoad5m.addElement(currentVal);
          break;
        case DTR_CHANLOAD60M:
          channelLoad60m.addElement(currentVal);
          break;
        }
      }
    }
  }

  /**
   * Sets gotErr on every status, so waitForOrder stops at its next poll. The switch only chooses
   * the advice text for slot 1.
   */
  public void deliverFailedOrder(int iOrderNum, int iErrorStatus) {
    switch (iErrorStatus) {
    case SnmpConstants.TIMEOUT:
        System.err.println("SNMP Error Status Number: " + iErrorStatus);       
        System.err.flush();
        // A timeout usually means no agent answered, so the detail line points at the address,
        // community and filtering.
        errors[0] = "SNMP Error: " + SnmpConstants.errorIDToString( iErrorStatus );
        errors[1] = "Please check that host ip address and community are valid.  If so, check for restrictions on router filter.";
       break;
    default: 
        System.err.println("SNMP Error Status Number: " + iErrorStatus);
        System.err.flush();
        errors[0] = "SNMP Error: " + SnmpConstants.errorIDToString( iErrorStatus );
        // Any other status reports the order number and the OID the walk had reached. The OID is
        // HTML-escaped because errors is shown in the page.
        errors[1] = "At order " + iOrderNum + "<br>and OID " + escapeHtml(m_szLastOID[0]);
        break;
    }
    gotErr = true;
  }

  /**
   * Blocks the calling thread until the walk ends, fails, or times out. It relies on the callbacks
   * setting gotEnd, gotErr or gotOne.
   */
  void waitForOrder() {
    this.getNext();
    int noRetries = 1;
    while (true) {
      try {
        while (!gotErr) {
          // Limit the number of retries; the count starts over while rows keep arriving.
          if (noRetries < TOTAL_RETRIES) {
            // sleep is static and always pauses the current thread. Each pass waits 200 ms before
            // checking the flags.
            Thread.currentThread().sleep(200);
            if ( gotEnd )
              break;
            noRetries += 1;
              // Once gotOne is true, reaching 50 resets the count to 0. From then on only gotEnd
              // or gotErr ends the loop.
              if (noRetries == TOTAL_RETRIES)
                  if (gotOne)
                      noRetries = 0;
                  else
                      break;
          } else 
            break;
        }
        // Reached whenever the inner loop exits, whether from gotErr, gotEnd or the retry limit.
        return;
      } catch (InterruptedException e) {
          // An interrupted sleep is logged and polling resumes. noRetries keeps its value because
          // it is declared outside the outer loop.
          System.err.println("EXCEPTION: " +  e.getMessage());
          System.err.flush();
      }
    }
  }

  /**
   * Runs the walk if init succeeded, then builds the page. The page holds a board table, an
   * error-counter table and a load table, plus up to six graphs when the graphs option is on. On
   * any error the page is replaced with an error block. Resources are cleared before returning.
   */
  public StringBuffer getMib() {

    StringBuffer page=new StringBuffer(1000);
    StringBuffer base=new StringBuffer(250);
    StringBuffer errTbl=new StringBuffer(250);
    StringBuffer traffic=new StringBuffer(250);

    // Graph fragments start empty. A graph that is off or hidden therefore adds nothing when the
    // fragments are appended at the end.
    StringBuffer gPage1=new StringBuffer();
    StringBuffer gPage2=new StringBuffer();
    StringBuffer gPage3=new StringBuffer();
    StringBuffer gPage4=new StringBuffer();
    StringBuffer gPage5=new StringBuffer();
    StringBuffer gPage6=new StringBuffer();

    // k is the row counter shared by every column vector. After the loop it equals the number of
    // rows, and the graphs use it as their count.
    int k = 0;
    int i = 0;
    
    // init failures skip the walk. gotErr is tested again because the walk itself can set it.
    if (!gotErr)
      waitForOrder();
    if (!gotErr) {

      // Rows are counted by type replies, since each type reply also added one index entry.
      Enumeration vectEnum = brdType.elements();
      CFunctions.getCurrentTime();

      if (gotOne) {

        // Build the initial HTML page                                                                             
        Menu.setupSNMP(host, session, "CiscoDtr", "1.7", doGraphs.compareTo("on") == 0, 
                       response, page);

        // Adds at most one logo: setting i to 6 ends the loop at the first graph name whose logo
        // is not empty.
        if (doGraphs.compareTo("on") == 0) {
          String[] graphName=new String[6];
          graphName[0]="1.7.Incidents";
          graphName[1]="1.7.CodeViolations";
          graphName[2]="1.7.SyncLoss";
          graphName[3]="1.7.Noss";
          graphName[4]="1.7.Timeouts";
          graphName[5]="1.7.InvalidSequence";
          for (i = 0; i < 6; i++) {
            String logo = GFunctions.getLogo(graphName[i], "Cisco DaughterBoard", session);
            if (logo.length() > 0) {
              page.append(logo);
              i = 6;
            }
          }
        }

        // The header row is followed by a row of help buttons, one per column, each a form that
        // opens the matching anchor in the help page.
        base.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
        base.append("<th><small>Index</small></th>");
        base.append("<th><small>Type</small></th>");
        base.append("<th><small>Status</small></th>");
        base.append("<th><small>Signal</small></th>");
        base.append("<th><small>OnLine</small></th>");
        base.append("<tr>");
        base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden Name=helpHtml VALUE=help/ciscodtr.htm#index><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
        base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden Name=helpHtml VALUE=help/ciscodtr.htm#Type><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
        base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden Name=helpHtml VALUE=help/ciscodtr.htm#Status><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
        base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden Name=helpHtml VALUE=help/ciscodtr.htm#Signal><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
        base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden Name=helpHtml VALUE=help/ciscodtr.htm#Online><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");

        errTbl.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
        errTbl.append("<caption align=left><b>Errors</b></caption>");
        errTbl.append("<th><small>Type</small></th>");
        errTbl.append("<th><small>Incidents</small></th>");
        errTbl.append("<th><small>Code Violation</small></th>");
        errTbl.append("<th><small>Signal Or Sync Loss</small></th>");
        errTbl.append("<th><small>Noss</small></th>");
        errTbl.append("<th><small>Sequence Timeouts</small></th>");
        errTbl.append("<th><small>Invalid Sequences</small></th>");
        errTbl.append("<th><small>Trap Cause</small></th>");
        errTbl.append("<tr>");
        errTbl.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden Name=helpHtml VALUE=help/ciscodtr.htm#Type><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
        errTbl.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden Name=helpHtml VALUE=help/ciscodtr.htm#incidents><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
        errTbl.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden Name=helpHtml VALUE=help/ciscodtr.htm#CodeViolations><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
        errTbl.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden Name=helpHtml VALUE=help/ciscodtr.htm#SignalOrLoss><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
        errTbl.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden Name=helpHtml VALUE=help/ciscodtr.htm#noss><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
        errTbl.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden Name=helpHtml VALUE=help/ciscodtr.htm#Timeouts><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
        errTbl.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden Name=helpHtml VALUE=help/ciscodtr.htm#InvalidSeq><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
        errTbl.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden Name=helpHtml VALUE=help/ciscodtr.htm#trapCause><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");

        traffic.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
        traffic.append("<caption align=left><b>Load and Statistics</b></caption>");
        traffic.append("<th><small>Type</small></th>");
        traffic.append("<th><small>Last Stat</small></th>");
        traffic.append("<th><small>Next Stat</small></th>");
        traffic.append("<th><small>Channel Load 1 Min</small></th>");
        traffic.append("<th><small>Channel Load 5 Min</small></th>");
        traffic.append("<th><small>Channel Load 60 Min</small></th>");
        traffic.append("<tr>");
        traffic.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden Name=helpHtml VALUE=help/ciscodtr.htm#Type><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
        traffic.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden Name=helpHtml VALUE=help/ciscodtr.htm#lastStat><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
        traffic.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden Name=helpHtml VALUE=help/ciscodtr.htm#nextStat><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
        traffic.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden Name=helpHtml VALUE=help/ciscodtr.htm#Channel1Min><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
        traffic.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden Name=helpHtml VALUE=help/ciscodtr.htm#Channel5Min><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
        traffic.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden Name=helpHtml VALUE=help/ciscodtr.htm#Channel60Min><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");

        // Prints whole numbers with thousands separators and no fraction. For example, 1234567
        // prints as 1,234,567.
        DecimalFormat comma = new DecimalFormat("###,###,###,##0");

        while (vectEnum.hasMoreElements()) {

          // Only the number of elements matters. Cells are read with elementAt(k) so that all the
          // vectors are read in step.
          vectEnum.nextElement();
          base.append("<tr>");
          errTbl.append("<tr>");
          traffic.append("<tr>");

          // The index cell links to the subchannel page for this board. It carries the current
          // host, community, CIP index and option settings. Parameters are URL-encoded and the
          // link text is HTML-escaped.
          try {
            base.append("<td><a href=DoHyperMib?Host=" + urlParam(host) + "&Community=" + urlParam(community) + "&MIB=CiscoSubchannel" 
                        + "&CipIndex=" + urlParam(cipIndex) + "&ChannelIndex=" + urlParam(index.elementAt(k)) + "&Changes=" + urlParam(doChanges) 
                        + "&Graphs=" + urlParam(doGraphs) + "&GraphsOnTop=" + urlParam(graphsOnTop) + ">" + 
                        "<small>" + escapeHtml(index.elementAt(k)) + "</A></small></td>");
          } catch (ArrayIndexOutOfBoundsException e) {
            // Writes an empty cell so that the remaining columns of this row stay aligned.
            base.append("<td> </td>");
          }

          // elementAt throws ArrayIndexOutOfBoundsException when a vector has fewer than k+1
          // elements. Each catch then leaves that cell out and the row keeps going.
          try {
            base.append("<td><small>" + brdType.elementAt(k) + "</small></td>");
            errTbl.append("<td><small>" + brdType.elementAt(k) + "</small></td>");
            traffic.append("<td><small>" + brdType.elementAt(k) + "</small></td>");
            // The board type becomes the series label of row k in every graph.
            seriesLabels[k] = brdType.elementAt(k).toString(); 
          } catch (ArrayIndexOutOfBoundsException e) { }

          try {
            base.append("<td><small>" + brdStatus.elementAt(k) + 
            "</small></td>");
          } catch (ArrayIndexOutOfBoundsException e) { }

          try {
            base.append("<td><small>" + brdSignal.elementAt(k) + 
            "</small></td>");
          } catch (ArrayIndexOutOfBoundsException e) { }
        
          try {
            base.append("<td><small>" + brdOnline.elementAt(k) + 
            "</small></td>");
          } catch (ArrayIndexOutOfBoundsException e) { }

          // The counter is parsed and reformatted with separators. The graph value for row k is
          // copied only if the cell was written.
          try {
            String strVarb=incidents.elementAt(k).toString();
            double dblVarb = Double.parseDouble(strVarb);
            errTbl.append("<td align=right><small>" + comma.format(dblVarb) + 
                          "</small></td>");
            incidentsValueList[k] = incidentsGraphValues.elementAt(k).toString(); 
          } catch (ArrayIndexOutOfBoundsException e) { }

          try {
            String strVarb=codeViolation.elementAt(k).toString();
            double dblVarb = Double.parseDouble(strVarb);
            errTbl.append("<td align=right><small>" + comma.format(dblVarb) + 
            "</small></td>");
            codeViolateValueList[k] = codeViolateGraphValues.elementAt(k).toString(); 
          } catch (ArrayIndexOutOfBoundsException e) { }

          try {
            String strVarb=signalOrSyncLoss.elementAt(k).toString();
            double dblVarb = Double.parseDouble(strVarb);
            errTbl.append("<td align=right><small>" + comma.format(dblVarb) + 
                          "</small></td>");
            syncLossValueList[k] = syncLossGraphValues.elementAt(k).toString(); 
          } catch (ArrayIndexOutOfBoundsException e) { }

          try {
            String strVarb=noss.elementAt(k).toString();
            double dblVarb = Double.parseDouble(strVarb);
            errTbl.append("<td align=right><small>" + comma.format(dblVarb) + 
                          "</small></td>");
            nosValueList[k] = nosGraphValues.elementAt(k).toString(); 
          } catch (ArrayIndexOutOfBoundsException e) { }

          try {
            String strVarb=sequenceTimeouts.elementAt(k).toString();
            double dblVarb = Double.parseDouble(strVarb);
            errTbl.append("<td align=right><small>" + comma.format(dblVarb) + 
                          "</small></td>");
            timeoutsValueList[k] = timeoutsGraphValues.elementAt(k).toString(); 
          } catch (ArrayIndexOutOfBoundsException e) { }

          try {
            String strVarb=invalidSequences.elementAt(k).toString();
            double dblVarb = Double.parseDouble(strVarb);
            errTbl.append("<td align=right><small>" + comma.format(dblVarb) + 
                          "</small></td>");
            invalidSeqValueList[k] = invalidSeqGraphValues.elementAt(k).toString(); 
          } catch (ArrayIndexOutOfBoundsException e) { }

          // The numeric trap cause is shown as text through decodeTrapCause.
          try {
            String strVarb=trapCause.elementAt(k).toString();
            String outCause=decodeTrapCause(strVarb);
            errTbl.append("<td><small>" + outCause + "</small></td>");
          } catch (ArrayIndexOutOfBoundsException e) { }

          // Both statistic columns are parsed as long tick counts and formatted by
          // SnmpFunctions.convertTimerTics.
          try {
                String strTime = lastStat.elementAt(k).toString();
                long timeLong = Long.parseLong(strTime);
                strTime = SnmpFunctions.convertTimerTics(timeLong);
                traffic.append("<td align=right><small>" + strTime + 
                               "</small></td>");
          } catch (ArrayIndexOutOfBoundsException e) { }

          try {
                String strTime = nextStat.elementAt(k).toString();
                long timeLong = Long.parseLong(strTime);
                strTime = SnmpFunctions.convertTimerTics(timeLong);
                traffic.append("<td align=right><small>" + strTime + 
                               "</small></td>");
          } catch (ArrayIndexOutOfBoundsException e) { }

          // Load values are shown unparsed, so they are HTML-escaped.
          try {
                traffic.append("<td align=right><small>" + 
                          escapeHtml(channelLoad1m.elementAt(k)) + "</small></td>");
          } catch (ArrayIndexOutOfBoundsException e) { }

          try {
                traffic.append("<td align=right><small>" + 
                          escapeHtml(channelLoad5m.elementAt(k)) + "</small></td>");
          } catch (ArrayIndexOutOfBoundsException e) { }

          try {
                traffic.append("<td align=right><small>" +  
                          escapeHtml(channelLoad60m.elementAt(k)) + "</small></td>");
          } catch (ArrayIndexOutOfBoundsException e) { }
 
          k++;

          base.append("</tr>");
          errTbl.append("</tr>");
          traffic.append("</tr>");

        }
      
        base.append("</table></center>");
        errTbl.append("</table></center>");
        traffic.append("</table></center>");

        int p = 0;
        int indexToDo = 0;

        if (doGraphs.compareTo("on") == 0) {
            
          // Session key prefixes matching those built in deliverSuccessfulOrder. Each is followed
          // by a row number.
          String[] savedName = new String[6];
          savedName[0] = "SNMP.CIPDtrIncidents" + cipIndex + "."; 
          savedName[1] = "SNMP.CIPDtrCodeViolation" + cipIndex + "."; 
          savedName[2] = "SNMP.CIPDtrSyncLoss" + cipIndex + "."; 
          savedName[3] = "SNMP.CIPDtrNOSs" + cipIndex + "."; 
          savedName[4] = "SNMP.CIPDtrTimeouts" + cipIndex + "."; 
          savedName[5] = "SNMP.CIPDtrInvalidSeq" + cipIndex + "."; 

          // Six prefixes times rows 1 to 99 times three suffixes gives 1782 keys. For example, the
          // first three are the incidents prefix followed by 1, 1Last and 1LabelLast.
          String[] parmList = new String[1800];

          for (i=0; i < 6; i++) {
              for (indexToDo = 1; indexToDo < 100; indexToDo++) {
                  parmList[p] = savedName[i] + indexToDo;
                  p++;
                  parmList[p] = savedName[i] + indexToDo + "Last";
                  p++;
                  parmList[p] = savedName[i] + indexToDo + "LabelLast";
                  p++;
              }
          }

          // p ends at 1782, so numParms is 1781, the last filled position.
          int numParms = p -1;

          // Passes every possible trend key for this CIP together with the host, under the name
          // SNMP.Address.
          GFunctions.checkRemoveOldTrend("SNMP.Address", host, parmList, numParms, session);

          String defaultHeight = "300";
          String defaultBarFormat = "No";
          String defaultWidth = "600";
          String defaultType = "Bar";

          // getAllHiddenReports fills this array with the hidden report names and returns their
          // count. hideGraph then checks each graph name against them.
          String[] hidden = new String[100];
          boolean hideIt = false;
          int numHidden = GFunctions.getAllHiddenReports("1.7", session, hidden);

          hideIt = GFunctions.hideGraph("1.7.Incidents", numHidden, session, hidden);
          // Caps the row count passed to the graphs at 10. Rows beyond the tenth are still listed
          // in the tables.
          if (k > 10) 
            k = 10;
          if (!hideIt) {
            gPage1 = GFunctions.getMultSeriesGraph("1.7.Incidents", incidentsNumInGraph,
                                         incidentsGraphLabel, "Incidents", "# of Times", 
                                         seriesLabels, incidentsValueList, session,
                                         defaultType, defaultHeight, defaultWidth,
                                         defaultBarFormat, k);              
          }
          hideIt = GFunctions.hideGraph("1.7.CodeViolations", numHidden, session, hidden);
          if (!hideIt) {
              gPage2 = GFunctions.getMultSeriesGraph("1.7.CodeViolations", codeViolateNumInGraph,
                                           codeViolateGraphLabel, "Code Violations", "# of Times", 
                                           seriesLabels, codeViolateValueList, session,
                                           defaultType, defaultHeight, defaultWidth,
                                           defaultBarFormat, k);              
          }
          hideIt = GFunctions.hideGraph("1.7.SyncLoss", numHidden, session, hidden);
          if (!hideIt) {
            gPage3 = GFunctions.getMultSeriesGraph("1.7.SyncLoss", syncLossNumInGraph,
                                         syncLossGraphLabel, "Signal or Sync Loss", "# of Times", 
                                         seriesLabels, syncLossValueList, session,
                                         defaultType, defaultHeight, defaultWidth,
                                         defaultBarFormat, k);              
          }
          hideIt = GFunctions.hideGraph("1.7.Noss", numHidden, session, hidden);
          if (!hideIt) {
            gPage4 = GFunctions.getMultSeriesGraph("1.7.Noss", nosNumInGraph,
                                         nosGraphLabel, "Not Operational Sequence", "# of Times", 
                                         seriesLabels, nosValueList, session,
                                         defaultType, defaultHeight, defaultWidth,
                                         defaultBarFormat, k);              
          }
          hideIt = GFunctions.hideGraph("1.7.Timeouts", numHidden, session, hidden);
          if (!hideIt) {
            gPage5 = GFunctions.getMultSeriesGraph("1.7.Timeouts", timeoutsNumInGraph,
                                         timeoutsGraphLabel, "Sequence Timeouts", "# of Times", 
                                         seriesLabels, timeoutsValueList, session,
                                         defaultType, defaultHeight, defaultWidth,
                                         defaultBarFormat, k);            
          }
          hideIt = GFunctions.hideGraph("1.7.InvalidSequence", numHidden, session, hidden);
          if (!hideIt) {
            gPage6 = GFunctions.getMultSeriesGraph("1.7.InvalidSequence", invalidSeqNumInGraph,
                                         invalidSeqGraphLabel, "Invalid Sequence", "# of Times", 
                                         seriesLabels, invalidSeqValueList, session,
                                         defaultType, defaultHeight, defaultWidth,
                                         defaultBarFormat, k);              
          }
        }
      } 
      else {
        // The walk ended without any row for this CIP, which is reported as an error page.
        SnmpErrors.noDataFound( errors );
        gotErr = true;
      }
    }
    
    if (gotErr) {
      // Replaces everything built so far, including the menu header, with the formatted error
      // block.
      page = CErrors.formatErrors(errors[0], errors[1], "350");
    } 
    else {

      // With graphs not on top, the three tables come first. A Graphs link is added above them
      // only when graphs are on.
      if (graphsOnTop.compareTo("off") == 0) {
        if (doGraphs.compareTo("on") == 0) {
          page.append("<A href=#Graph>Graphs</a><br>");
        }
        page.append(base + "<br>");
        page.append(errTbl + "<br>");
        page.append(traffic + "<br>");
      }

      // Any value other than off puts graphs first, with a Report link down to the tables.
      if (graphsOnTop.compareTo("off") != 0) { 
        if (doGraphs.compareTo("on") == 0) {
          page.append("<A href=#Report>Report</a><br>");
        }
      }

      // The Graph anchor and the graph fragments are written in both layouts. Fragments that were
      // never built are empty.
      page.append("<A name=Graph> </a>");
      if (graphsOnTop.compareTo("off") == 0) {
        if (doGraphs.compareTo("on") == 0) {
          page.append("<A href=#Top>Top</a><br>");
        }
      }
      page.append("<center>" + gPage1);
      page.append(gPage2);
      page.append(gPage3);
      page.append(gPage4);
      page.append(gPage5);
      page.append(gPage6 + "</center><br>");

      // The tables follow the graphs, after a Report anchor and a Top link.
      if (graphsOnTop.compareTo("off") != 0) {
        page.append("<A name=Report> </a>");
        page.append("<A href=#Top>Top</a><br>");
        page.append(base + "<br>");
        page.append(errTbl + "<br>");
        page.append(traffic + "<br>");
      }

    }

    // Runs on both the error path and the success path, after page holds everything it needs.
    cleanUpResources();

    return page;
  }
  
  /**
   * Empties every array and vector through CFunctions and nulls the graph labels and the request
   * strings. The instance keeps no collected data after getMib returns.
   */
  void cleanUpResources() {
    
    // empty the arrays and vectors on the way out
    CFunctions.cleanUpArr(errors);
    CFunctions.cleanUpArr(m_szLastOID);
    CFunctions.cleanUpArr(labels);
    CFunctions.cleanUpArr(valueLabel);
    CFunctions.cleanUpArr(seriesLabels);
    CFunctions.cleanUpArr(incidentsValueList);
    CFunctions.cleanUpArr(codeViolateValueList);
    CFunctions.cleanUpArr(syncLossValueList);
    CFunctions.cleanUpArr(nosValueList);
    CFunctions.cleanUpArr(timeoutsValueList);
    CFunctions.cleanUpArr(invalidSeqValueList);

    incidentsGraphLabel = null;
    codeViolateGraphLabel = null;
    syncLossGraphLabel = null;
    nosGraphLabel = null;
    timeoutsGraphLabel = null;
    invalidSeqGraphLabel = null;
    
    CFunctions.cleanUpVector(incidentsGraphValues);
    CFunctions.cleanUpVector(codeViolateGraphValues);
    CFunctions.cleanUpVector(syncLossGraphValues);
    CFunctions.cleanUpVector(timeoutsGraphValues);
    CFunctions.cleanUpVector(nosGraphValues);
    CFunctions.cleanUpVector(invalidSeqGraphValues);
    
    CFunctions.cleanUpVector(index);
    CFunctions.cleanUpVector(brdType);
    CFunctions.cleanUpVector(brdStatus);
    CFunctions.cleanUpVector(brdSignal);
    CFunctions.cleanUpVector(brdOnline);
    CFunctions.cleanUpVector(incidents);
    CFunctions.cleanUpVector(codeViolation);
    CFunctions.cleanUpVector(signalOrSyncLoss);
    CFunctions.cleanUpVector(noss);
    CFunctions.cleanUpVector(sequenceTimeouts);
    CFunctions.cleanUpVector(invalidSequences);
    CFunctions.cleanUpVector(trapCause);
    CFunctions.cleanUpVector(lastStat);
    CFunctions.cleanUpVector(nextStat);
    CFunctions.cleanUpVector(channelLoad1m);
    CFunctions.cleanUpVector(channelLoad5m);
    CFunctions.cleanUpVector(channelLoad60m);

    // The connection and option strings are cleared as well, so the instance holds no community
    // string after use.
    host = null;
    community = null;
    cipIndex = null;
    doChanges = null;
    doGraphs = null;
    graphsOnTop = null;
    session = null;
  }

  /**
   * Replaces the five HTML-special characters, and a null value prints as "null". For example,
   * a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
   */
  private static String escapeHtml(Object value) {
    String s = String.valueOf(value);
    StringBuffer out = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
      case '&': out.append("&amp;"); break;
      case '<': out.append("&lt;"); break;
      case '>': out.append("&gt;"); break;
      case '"': out.append("&quot;"); break;
      case '\'': out.append("&#39;"); break;
      default: out.append(c);
      }
    }
    return out.toString();
  }

  /**
   * Encodes a value for a query string as UTF-8. For example, a b&c becomes a+b%26c. If UTF-8 is
   * refused, the value is only HTML-escaped.
   */
  private static String urlParam(Object value) {
    try {
      return URLEncoder.encode(String.valueOf(value), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      return escapeHtml(value);
    }
  }

  /**
   * Maps the numeric trap cause to text. For example, "4" gives BER Threshold, while "12" and
   * "abc" both give Unknown.
   */
  private String decodeTrapCause(String inCause) {

    String outString = "Unknown";
    String[] causes = new String[9];
    causes[0] = "Unknown"; 
    causes[1] = "Other";
    causes[2] = "Status Changed";
    causes[3] = "Link Incident";
    causes[4] = "BER Threshold";
    causes[5] = "Signal or Sync Loss";
    causes[6] = "NOS Sequence";
    causes[7] = "Sequence Timeouts";
    causes[8] = "Invalid Sequence";

    // Stays 0, which maps to Unknown, when the text is not a number.
    int inCauseInt = 0;

    try {
        inCauseInt = Integer.parseInt(inCause);
    } catch (NumberFormatException e) {}

    // Codes above 8 have no entry in causes, so they also map to Unknown.
    if (inCauseInt > 8) 
      inCauseInt = 0;
    outString = causes[inCauseInt];
    
    return outString;
  }
}
