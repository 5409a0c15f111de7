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
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**************************************************************************************************
 This class collects data from the Cisco TN3270 server MIB about the LU's
 configured underneath a PU.  This class implements the
 SnmpCustomer interface from the SNMP Service which is required for this service to
 asynchronously report back to an implementing class.  The mib table that this
 class deals with is .1.3.6.1.4.1.9.9.54.1.5.1.1
 *************************************************************************************************
 */
public class Tn3270Lu implements SnmpCustomer {
    /** The OID prefix of the LU table entries */
    private static final String TN3270LU_PREF = "1.3.6.1.4.1.9.9.54.1.5.1.1.";
    /** The column number for .1.3.6.1.4.1.9.9.54.1.5.1.1.x - Address */
    private static final int TN3270LU_ADDR = 3;
    /** The column number for .1.3.6.1.4.1.9.9.54.1.5.1.1.x - TCP Port */
    private static final int TN3270LU_TCPPORT = 4;
    /** The column number for .1.3.6.1.4.1.9.9.54.1.5.1.1.x - Telnet Type */
    private static final int TN3270LU_TELNETTYPE = 5;
    /** The column number for .1.3.6.1.4.1.9.9.54.1.5.1.1.x - Terminal Model */
    private static final int TN3270LU_TERMMOD = 6;
    /** The column number for .1.3.6.1.4.1.9.9.54.1.5.1.1.x - State */
    private static final int TN3270LU_STATE = 7;
    /** The column number for .1.3.6.1.4.1.9.9.54.1.5.1.1.x - Current Inbound Pacing */
    private static final int TN3270LU_CURINBPACING = 8;
    /** The column number for .1.3.6.1.4.1.9.9.54.1.5.1.1.x - Current Inbound Queue Size */
    private static final int TN3270LU_CURINBQSIZE = 9;
    /** The column number for .1.3.6.1.4.1.9.9.54.1.5.1.1.x - Current Outbound Queue Size */
    private static final int TN3270LU_CUROUTQSIZE = 10;
    /** The column number for .1.3.6.1.4.1.9.9.54.1.5.1.1.x - Idle Time */
    private static final int TN3270LU_IDLETIME = 11;
    /** The column number for .1.3.6.1.4.1.9.9.54.1.5.1.1.x - Type */
    private static final int TN3270LU_TYPE = 12;
    /** The column number for .1.3.6.1.4.1.9.9.54.1.5.1.1.x - APPN Link Index */
    private static final int TN3270LU_APPNLINKINDEX = 13;
    /** The column number for .1.3.6.1.4.1.9.9.54.1.5.1.1.x - LFSID */
    private static final int TN3270LU_LFSID = 14;
    /** The number of polling attempts before giving up on a reply. */
    private static final int TOTAL_RETRIES = 50;
    //The following are the pieces neccessary to use the SNMP service
    //to make an asynchronous request.
    /** SNMP Service object. */
    public SnmpService m_service;
    /** SNMP Service object configuration. */
    public SnmpServiceConfiguration m_serviceConfiguration;
    /** SNMP Service request object. */
    public SnmpAuthoritativeSession m_cSnmpRemoteAuthoritativeSession;
    /** SNMP Service orderinfo object. */
    public SnmpOrderInfo m_orderinfo;
    /** SNMP Service order number. */
    public int m_iOrderNumStart;
    /** Number of records received. */
    public int m_recd;
    /** Formatting object to convert large numbers with , */
    private DecimalFormat commaFormat = null;



    /** Variables for the handling of errors */
    private boolean gotErr = false;
    /** The error strings */
    private String[] errors = null;
    /** Set when the walk has left the requested table or passed its last column. */
    private boolean gotEnd = false;

    /** Set once a row within the requested LU range was received. */
    private boolean gotOne = false;

    /** Used with SNMP requests to store OID's */
    private String[] m_szLastOID = null;
    /** The labels for the display indexes */
    private String[] labels = null;
    /** The LU number reported back. */
    private Vector index = null;
    /** The address */
    private Vector address = null;
    /** The tcpPort */
    private Vector tcpPort = null;
    /** The telnetType */
    private Vector telnetType = null;
    /** The termModel */
    private Vector termModel = null;
    /** The state */
    private Vector state = null;
    /** The current Inbound pacing. */
    private Vector curInbPacing = null;
    /** The current Inbound Queue Size. */
    private Vector curInbQSize = null;
    /** The current Outbound Queue Size */
    private Vector curOutQSize = null;
    /** The time that the session has been idle */
    private Vector idleTime = null;
    /** The type of LU Static/Dynamic */
    private Vector type = null;
    /** The APPN Link Index */
    private Vector appnLinkIndex = null;
    /** The LFSID */
    private Vector lfsid = null;
    /** The host ip address to query. */
    private String host = null;
    /** The community string to use for this SNMP query. */
    private String community = null;
    /** The index string to use for this SNMP query. */
    private String index3270 = null;
    /** The PU Index to use for this query. */
    private String puIndex = null;
    /** The name of this PUs PU Seed */
    private String puluSeed = null;
    /** The Address of this PUs PU */
    private String puAddress = null;
    /** The starting LU Number to show */
    private int start;
    /** The ending LU Number to show */
    private int end;
    /**Servlet Essentials*/
    private HttpSession session = null;
    /**Servlet Essentials*/
    private HttpServletResponse response = null;


    /**
     * @param inHost Host to query.
     * @param inCommunity Community String to use for this host.
     * @param inIndex The TN3270 server index.
     * @param inStart The lowest LU index to display
     * @param inEnd   The highest LU index to display
     * @param inSession   The HTTP Session Id to pass around.
     * @param inPuIndex   The PU Index to Use for this query.
     * @param inPuluSeed The name of this PUs PU Seed
     * @param inPuAddress The Address of this pu
     * @param inResponse HTTP servlet response to use
     */
    public Tn3270Lu(String inHost, String inCommunity, String inIndex, String inPuIndex,String inPuluSeed, String inPuAddress,
                    int inStart,int inEnd,
                    HttpSession inSession,HttpServletResponse inResponse) {
        host = inHost;
        community = inCommunity;
        index3270 = inIndex;
        puIndex = inPuIndex;
        puluSeed = inPuluSeed;
        puAddress = inPuAddress;
        start = inStart;
        end = inEnd;
        session = inSession;
        response = inResponse;
        init();
    }
    /*********************************************************************************
     * Initialization method.  Sets up the SNMP session and the result vectors.
     ********************************************************************************/
    public void init() {
        // errors[0] holds the heading and errors[1] the detail passed to formatErrors.
        errors = new String[2];
        // These fields belong to this instance, and each init replaces them.
        m_orderinfo = new SnmpOrderInfo(1, 3, 0);
        m_recd = 0;
        m_iOrderNumStart = 1;
        // Get the service object.
        try {

            m_service = SnmpLocalInterfaces.getService();

            SnmpServiceConfiguration serviceConfig = SnmpLocalInterfaces.getServiceConfiguration(m_service);
            serviceConfig.setBufferDelay(100);
            // Community based security.
            CSMSecurityInfo secInfo = new CSMSecurityInfo(community, "");



            // Get the Authoritative Session Factory.
            SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory
                    = SnmpLocalInterfaces.getAuthoritativeSessionFactory();

            // Create the Remote Session

            m_cSnmpRemoteAuthoritativeSession = cSnmpAuthoritativeSessionFactory.
                    createRemoteAuthoritativeSession(host, 161, 0, secInfo);

        } catch (SocketException e) {
            // On any setup failure gotErr is set, so getMib never places an order on the session.
            SnmpErrors.socketError(errors,host);
            System.err.println("SOCKET EXCEPTION: " + e.getMessage());
            System.err.flush();
            gotErr = true;
        } catch (UnknownHostException ue) {
            SnmpErrors.unknownHostError(errors, host);
            System.err.println("UNKNOWNHOST EXCEPTION: " + ue.getMessage());
            System.err.flush();
            gotErr = true;
        } catch (SnmpSecurityException se) {
            SnmpErrors.snmpExceptionError(errors,host);
            System.err.println("SNMPSECURITY EXCEPTION: " + se.getMessage());
            System.err.flush();
            gotErr = true;
        }
        // Groups thousands and drops the fraction, for example 1234567 becomes "1,234,567" and 0
        // becomes "0".
        commaFormat = new DecimalFormat("###,###,###,##0");
        m_szLastOID = new String[1];
        // The walk starts after this OID, so the first reply is whatever follows it in the table.
        m_szLastOID[0] = TN3270LU_PREF + TN3270LU_ADDR + "." + index3270 + "." + puIndex;

        index = new Vector();
        address = new Vector();
        tcpPort = new Vector();
        telnetType = new Vector();
        termModel = new Vector();
        state = new Vector();
        curInbPacing = new Vector();
        curInbQSize = new Vector();
        curOutQSize = new Vector();
        idleTime = new Vector();
        type = new Vector();
        appnLinkIndex = new Vector();
        lfsid = new Vector();
    }

    /***********************************************************
     * Function for getting the next element in the mib.
     **********************************************************/
    public void getNext() {
        // The number returned is passed back in with the next order.
        m_iOrderNumStart = m_service.placeGetNextOrder(m_cSnmpRemoteAuthoritativeSession,
                m_orderinfo, false,
                m_szLastOID, this, m_iOrderNumStart);
    }

    /*************************************************************************************
     * Delivers the successful order to be placed in result vectors.
     * Stores the returned OID as the last one and places the next order.
     *************************************************************************************/
    public void deliverSuccessfulOrder(int iOrderNum, SnmpVarBind vb) {
        String curLU = null;
        String nextOID = vb.getName();
        String strResult = vb.getStringValue();
        int compareLength = TN3270LU_PREF.length();
        // Shortening the compare length avoids a substring exception on short OIDs. A shorter OID
        // can never equal the prefix, so it ends the walk.
        if (nextOID.length() < TN3270LU_PREF.length()) {
            compareLength = nextOID.length();
        }
        String doStop = nextOID.substring(0, compareLength);
        if (doStop.compareTo(TN3270LU_PREF) != 0) {
            gotEnd = true;
        }
        if (!gotEnd) {

            // The column number lies between the prefix and the next dot. For example,
            // ...54.1.5.1.1.3.1.2.7 gives column 3, server 1, PU 2 and LU 7.
            int entryEnd = nextOID.indexOf(".", TN3270LU_PREF.length());
            String entry = nextOID.substring(TN3270LU_PREF.length(), entryEnd);

            int entryNo = Integer.parseInt(entry);
            int cur3270End = nextOID.indexOf(".", entryEnd + 1);
            String cur3270 = nextOID.substring(entryEnd + 1, cur3270End);
            // Server and PU are compared as text, so the caller's values must be written exactly
            // as they appear in the OID; "01" never matches "1".
            if (cur3270.compareTo(index3270) == 0) {
                int curPuEnd = nextOID.indexOf(".",cur3270End + 1);
                String curPU = nextOID.substring(cur3270End + 1, curPuEnd);
                if(curPU.compareTo(puIndex) == 0){
                    curLU = nextOID.substring(curPuEnd + 1, nextOID.length());
                    // The LU is everything after the PU index. parseInt throws if more components
                    // follow, so rows are expected to have exactly three index parts.
                    int curLUint = Integer.parseInt(curLU);
                   if(curLUint >= start && curLUint <= end){
                      gotOne = true;
                      m_szLastOID[0] = nextOID;
                      // The next order is placed before this value is filed, so the walk continues
                      // from this OID whatever the switch does.
                      getNext();
                      // Yields the same column as the parse above, since a column number has at
                      // least one digit.
                      entryEnd = nextOID.indexOf(".", TN3270LU_PREF.length()+1);
                      entry = nextOID.substring(TN3270LU_PREF.length(), entryEnd);
                      entryNo = Integer.parseInt(entry);
                      double dblResult;
                      switch (entryNo) {

                        case TN3270LU_ADDR:
                            // index is filled only from the address column, so column 3 sets the
                            // row count and the LU labels. Columns are walked one after another,
                            // so the nth element of each vector belongs to the nth LU, provided
                            // every column holds the same rows.
                            address.addElement(strResult);
                            index.addElement(curLU);
                            break;

                        case TN3270LU_TCPPORT:
                            tcpPort.addElement(strResult);
                            break;

                        case TN3270LU_TELNETTYPE:
                            // Codes 1 to 3 get names; any other value shows as "Unknown".
                            if (strResult.compareTo("1") == 0)
                                telnetType.addElement("TN3270");
                            else if (strResult.compareTo("2") == 0)
                                telnetType.addElement("TN3270E");
                            else if (strResult.compareTo("3") == 0)
                                telnetType.addElement("Never Connect");
                            else
                                telnetType.addElement("Unknown");
                            break;

                        case TN3270LU_TERMMOD:
                            termModel.addElement(strResult);
                            break;

                        case TN3270LU_STATE:
                            state.addElement(decodeLUState(strResult));
                            break;

                        case TN3270LU_CURINBPACING:
                            curInbPacing.addElement(strResult);
                            break;

                        case TN3270LU_CURINBQSIZE:
                             // The queue sizes are shown with thousands separators, for example
                             // "12345" becomes "12,345".
                             dblResult = Double.parseDouble(strResult);
                             strResult = commaFormat.format(dblResult);
                             curInbQSize.addElement(strResult);
                             break;

                        case TN3270LU_CUROUTQSIZE:
                             dblResult = Double.parseDouble(strResult);
                             strResult = commaFormat.format(dblResult);
                             curOutQSize.addElement(strResult);
                             break;

                        case TN3270LU_IDLETIME:
                             idleTime.addElement(strResult);
                             break;

                        case TN3270LU_TYPE:
                             // Code 1 is shown as Dynamic and 2 as Static; anything else shows as
                             // "Unknown".
                             if(strResult.compareTo("1") == 0){
                                type.addElement("Dynamic");
                             } else
                             if(strResult.compareTo("2") == 0){
                                type.addElement("Static");
                             } else {
                                type.addElement("Unknown");
                             }
                             break;

                        case TN3270LU_APPNLINKINDEX:
                             appnLinkIndex.addElement(strResult);
                             break;

                        case TN3270LU_LFSID:
                             lfsid.addElement(strResult);
                             break;
                            
                        // Columns this class does not display are ignored, but the row still
                        // counts towards gotOne.
                        default:
                          break;
                         }
                     }else
                     if(!gotOne && entryNo == TN3270LU_TCPPORT){
                        gotEnd = true;
                     }else{
                        // Rows outside the range are skipped one at a time but the walk goes on. A
                        // small range in a large PU therefore costs one request per skipped row in
                        // each column.
                        m_szLastOID[0] = nextOID;
                        getNext();
                     }
                }else{
                  // A row from another PU moves the walk on to this PU in the next column.
                  nextColumn();
                }
            } else {
                // A row from another server moves the walk on to this PU in the next column.
                nextColumn();
            }
        }
    }


    /*************************************************************************************
     * Called if an SNMP error was found while doing the request.  An error string will
     * be build to be returned when getMib is called.
     *************************************************************************************/
    public void deliverFailedOrder(int iOrderNum, int iErrorStatus) {
        switch (iErrorStatus) {
            // Status 112 gets a hint about host, community and filters instead of the order and
            // OID.
            case SnmpConstants.TIMEOUT: {
                System.err.println("SNMP Error Status Number: " + iErrorStatus);
                System.err.flush();
                errors[0] = "SNMP Error: "+SnmpConstants.errorIDToString(iErrorStatus);
                errors[1] = "Please check that host ip address and community are valid.  If so, check for restrictions on router filter.";
                break;
            }
            default: {
                System.err.println("SNMP Error Status Number: " + iErrorStatus);
                System.err.flush();
                errors[0] = "SNMP Error: "+SnmpConstants.errorIDToString(iErrorStatus);
                // The OID is escaped because this text is placed into HTML, which the <br> here
                // already relies on.
                errors[1] = "At order " + iOrderNum + "<br>and OID " + htmlText(m_szLastOID[0]);
                break;
            }
        }
        // gotErr ends the polling loop in waitForOrder.
        gotErr = true;
    }


    /**
     * Places the first order and polls until the walk ends, an error occurs
     * or the retries run out.
     */
    void waitForOrder() {
        getNext();
        int noRetries = 1;
        // Polls every 200 ms. With no rows it gives up after 49 sleeps, about 9.8 s. Once a row in
        // range has arrived, the counter is reset at the limit, so the wait then lasts until
        // gotEnd or gotErr.
        while (!gotErr && noRetries < TOTAL_RETRIES) {
            try {
                Thread.currentThread();
                Thread.sleep(200);
                // gotEnd is checked only after a sleep, so even an immediate end costs at least
                // 200 ms.
                if (gotEnd) {
                    return;
                }
                noRetries++;
                if (noRetries == TOTAL_RETRIES && gotOne) {
                    noRetries = 0;
                }
            } catch (InterruptedException e) {
                // An interrupt is logged and the loop carries on without counting a retry, because
                // sleep throws before noRetries is incremented.
                System.err.println("EXCEPTION: " + e.getMessage());
                System.err.flush();
            }
        }
    }
    /******************************************************************************
     * Returns the completed MIB indexed in an HTML format.
     *****************************************************************************/
    public StringBuffer getMib() {
        StringBuffer page = new StringBuffer();
        StringBuffer base = new StringBuffer();
        StringBuffer traffic = new StringBuffer();
        StringBuffer appn = new StringBuffer();
        int rowIndex = 0;
        // If init failed, no order is placed and the error page is built from init's messages.
        if(!gotErr){
           waitForOrder();
        }
        if (!gotErr) {
            Enumeration vectEnum = address.elements();
            if(gotOne){
               CFunctions.getCurrentTime();
               Menu.setupSNMP(host,session,"Cisco 3270 LU","SNMP.00.", false,response,page);
               // Next shifts both ends by 20, so 1..20 becomes 21..40.
               int newstart = start + 20;
               int newend = end + 20;

               // Every value is URL-encoded so that an & or space in it cannot split or end the
               // query string.
               page.append("<a href=DoHyperMib?Host=" + urlParam(host) +
                                         "&Community=" + urlParam(community) +
                                         "&MIB=CiscoTN3270LU" +
                                         "&Tn3270Index=" + urlParam(index3270) +
                                         "&PuAddr=" + urlParam(puAddress) +
                                         "&Start=" + newstart +
                                         "&End=" + newend +
                                         "&PuIndex=" + urlParam(puIndex) +
                                         "&PuLuSeed=" + urlParam(puluSeed)+
                                         ">" + "Next </a> ");
               // Back shifts by 20 and clamps the start at 1 and the end at 3. For example, 41..60
               // becomes 21..40, 5..24 becomes 1..4, and 1..20 becomes 1..3.
               newstart = start - 20;
               if(newstart < 1){
                   newstart =1;
               }
               newend = end - 20;
               if(newend < 3){
                   newend = 3;
               }
               page.append("<a href=DoHyperMib?Host=" + urlParam(host) +
                                         "&Community=" + urlParam(community) +
                                         "&MIB=CiscoTN3270LU" +
                                         "&Tn3270Index=" + urlParam(index3270) +
                                         "&PuAddr=" + urlParam(puAddress) +
                                         "&Start=" + newstart +
                                         "&End=" + newend +
                                         "&PuIndex=" + urlParam(puIndex) +
                                         "&PuLuSeed=" + urlParam(puluSeed) +
                                         ">" + "  Back </a><br>");
               base.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
               base.append("<th><small>Index</small></th>");
               base.append("<th><small>Address</small></th>");
               base.append("<th><small>SLU Name</small></th>");
               base.append("<th><small>TCP Port</small></th>");
               base.append("<th><small>Telnet Type</small></th>");
               base.append("<th><small>Term Model</small></th>");
               base.append("<th><small>Type</small></th>");
               base.append("<tr>");
               base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270lu.htm#index><INPUT TYPE=\"image\"  SRC=/images/help_question.gif border=0></form></td>");
               base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270lu.htm#address><INPUT TYPE=\"image\"  SRC=/images/help_question.gif border=0></form></td>");
               base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270lu.htm#SLUName><INPUT TYPE=\"image\"  SRC=/images/help_question.gif border=0></form></td>");
               base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270lu.htm#tcpPort><INPUT TYPE=\"image\"  SRC=/images/help_question.gif border=0></form></td>");
               base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270lu.htm#telnetType><INPUT TYPE=\"image\"  SRC=/images/help_question.gif border=0></form></td>");
               base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270lu.htm#termModel><INPUT TYPE=\"image\"  SRC=/images/help_question.gif border=0></form></td>");
               base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270lu.htm#type><INPUT TYPE=\"image\"  SRC=/images/help_question.gif border=0></form></td>");
               traffic.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
               traffic.append("<caption align=left><b>Traffic / Status</b></caption>");
               traffic.append("<th><small>Address</small></th>");
               traffic.append("<th><small>State</small></th>");
               traffic.append("<th><small>Current Inbound Pacing</small></th>");
               traffic.append("<th><small>Current Inbound Queue Size</small></th>");
               traffic.append("<th><small>Current Outbound Queue Size</small></th>");
               traffic.append("<th><small>Idle Time</small></th>");
               traffic.append("<tr>");
               traffic.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270lu.htm#address><INPUT TYPE=\"image\"  SRC=/images/help_question.gif border=0></form></td>");
               traffic.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270lu.htm#state><INPUT TYPE=\"image\"  SRC=/images/help_question.gif border=0></form></td>");
               traffic.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270lu.htm#InboundPacing><INPUT TYPE=\"image\"  SRC=/images/help_question.gif border=0></form></td>");
               traffic.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270lu.htm#InboundQ><INPUT TYPE=\"image\"  SRC=/images/help_question.gif border=0></form></td>");
               traffic.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270lu.htm#OutboundQ><INPUT TYPE=\"image\"  SRC=/images/help_question.gif border=0></form></td>");
               traffic.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270lu.htm#idleTime><INPUT TYPE=\"image\"  SRC=/images/help_question.gif border=0></form></td>");
               appn.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
               appn.append("<caption align=left><b>Appn</b></caption>");
               appn.append("<th><small>Address</small></th>");
               appn.append("<th><small>Appn Link Index</small></th>");
               appn.append("<th><small>Lfsid</small></th>");
               appn.append("<tr>");
               appn.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270lu.htm#address><INPUT TYPE=\"image\"  SRC=/images/help_question.gif border=0></form></td>");
               appn.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270lu.htm#appnLink><INPUT TYPE=\"image\"  SRC=/images/help_question.gif border=0></form></td>");
               appn.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270lu.htm#lfsid><INPUT TYPE=\"image\"  SRC=/images/help_question.gif border=0></form></td>");
               // Rows follow the address vector; the enumerated element is discarded and rowIndex
               // is used for every vector.
               while (vectEnum.hasMoreElements()) {
                   vectEnum.nextElement();
                   base.append("<tr>");
                   traffic.append("<tr>");
                   appn.append("<tr>");
                   //Add the index to the mib
                   try{
                        // Each cell has its own try. A vector shorter than address leaves that
                        // cell out, and the later cells of the row move one column left.
                        base.append("<td><small>" + htmlText(index.elementAt(rowIndex))+"</small></td>");
                   }catch(ArrayIndexOutOfBoundsException e){
                        base.append("<td><small>" + rowIndex+"</small></td>");
                   }
                   //Add address
                   try{
                      base.append("<td><small>" + htmlText(address.elementAt(rowIndex))+"</small></td>");
                      traffic.append("<td><small>" + htmlText(address.elementAt(rowIndex))+"</small></td>");
                      appn.append("<td><small>" + htmlText(address.elementAt(rowIndex))+"</small></td>");
                   }catch(ArrayIndexOutOfBoundsException e){}
                   //Add SLU Name
                   try{
                      // The SLU name is the PU seed followed by the LU number, for example seed
                      // "ABC" and LU 7 give "ABC7".
                      base.append("<td><small>" +htmlText(puluSeed)+htmlText(index.elementAt(rowIndex))+"</small></td>");
                   }catch(ArrayIndexOutOfBoundsException e){
                      base.append("<td><small>" +htmlText(puluSeed)+rowIndex+"</small></td>");
                   }

                   //add TCP Ports
                   try{
                      base.append("<td><small>" + htmlText(tcpPort.elementAt(rowIndex))+"</small></td>");
                   }catch(ArrayIndexOutOfBoundsException e){}

                   //add TelnetType
                   try{
                      // Telnet type, type and state are not escaped because they only ever hold
                      // fixed labels set in this class.
                      base.append("<td><small>" + telnetType.elementAt(rowIndex)+"</small></td>");
                   }catch(ArrayIndexOutOfBoundsException e){}

                   //Add Term Model
                   try{
                      base.append("<td><small>" + htmlText(termModel.elementAt(rowIndex))+"</small></td>");
                   }catch(ArrayIndexOutOfBoundsException e){}

                   //Add Type
                   try{
                      base.append("<td><small>" + type.elementAt(rowIndex)+"</small></td>");
                   }catch(ArrayIndexOutOfBoundsException e){}

                   //Add State
                   try{
                      traffic.append("<td><small>" + state.elementAt(rowIndex)+"</small></td>");
                   }catch(ArrayIndexOutOfBoundsException e){}

                   //Add Inbound Pacing
                   try{
                      traffic.append("<td align=right><small>" + htmlText(curInbPacing.elementAt(rowIndex))+"</small></td>");
                   }catch(ArrayIndexOutOfBoundsException e){}

                   //Add Inbound Q Size
                   try{
                      // Queue sizes come from commaFormat, so they hold only digits and commas.
                      traffic.append("<td align=right><small>" + curInbQSize.elementAt(rowIndex)+"</small></td>");
                   }catch(ArrayIndexOutOfBoundsException e){}

                   //Add OutBound Q Size
                   try{
                      traffic.append("<td align=right><small>" + curOutQSize.elementAt(rowIndex)+"</small></td>");
                   }catch(ArrayIndexOutOfBoundsException e){}

                   //idle time
                   try{
                             // Idle time is stored as the raw string and converted only here,
                             // while the table is built.
                             String strTime = idleTime.elementAt(rowIndex).toString();
                             long timeLong = Long.parseLong(strTime);
                             strTime = SnmpFunctions.convertTimerSeconds(timeLong);
                             traffic.append("<td><small>" + strTime + "</small></td>");
                   }catch(ArrayIndexOutOfBoundsException e){}

                   //APPN Link Index
                   try{
                      appn.append("<td><small>" + htmlText(appnLinkIndex.elementAt(rowIndex))+"</small></td>");
                   }catch(ArrayIndexOutOfBoundsException e){}

                   //LFSID
                   try{
                      appn.append("<td align=right><small>" + htmlText(lfsid.elementAt(rowIndex))+"</small></td>");
                   }catch(ArrayIndexOutOfBoundsException e){}
                   rowIndex++;
                   base.append("</tr>");
                   traffic.append("</tr>");
                   appn.append("</tr>");
                }
                base.append("</table></center>");
                traffic.append("</table></center>");
                appn.append("</table></center>");

            }else{
               SnmpErrors.noDataFound(errors);
               gotErr = true;
            }
        }
        if (gotErr) {
            // The error page replaces anything already built, including the menu and links.
            page = CErrors.formatErrors(errors[0], errors[1], "350");
        } else {
                // The page holds the menu and links first, then the base, traffic and APPN tables.
                page.append(base+"<br>");
                page.append(traffic + "<br>");
                page.append(appn + "<br>");
        }
        return page;
    }
    /**
     * Continues the walk at this server and PU in the column after the one last asked for,
     * or ends it after the last column.
     */
    private void nextColumn() {
        int entryNo = Integer.parseInt(m_szLastOID[0].substring(TN3270LU_PREF.length(),
                m_szLastOID[0].indexOf(".", TN3270LU_PREF.length())));
        if (entryNo < TN3270LU_LFSID) {
            m_szLastOID[0] = TN3270LU_PREF + (entryNo + 1) + "." + index3270 + "." + puIndex;
            getNext();
        } else {
            gotEnd = true;
        }
    }

    /**
     * Escapes a plain text value for output in an HTML page.
     */
    private static String htmlText(Object value) {
        // A null value prints as "null". For example, a<b becomes a&lt;b.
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
                default: out.append(c); break;
            }
        }
        return out.toString();
    }

    /**
     * Encodes a value for use as a query parameter in a link.
     */
    private static String urlParam(String value) {
        try {
            // The Java platform always supports UTF-8, so the empty fallback is not reached in
            // practice. For example, a space becomes "+" and & becomes %26.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /******************************************************************************
     * Removes all references of this instance of the class from memory.
     *****************************************************************************/
    void cleanUpResources() {
        // Call only after getMib has returned, because the page reads these fields. The SNMP
        // fields are left as they are.
        commaFormat = null;
        CFunctions.cleanUpArr(errors);
        CFunctions.cleanUpArr(m_szLastOID);
        CFunctions.cleanUpArr(labels);
        CFunctions.cleanUpVector(index);
        CFunctions.cleanUpVector(address);
        CFunctions.cleanUpVector(tcpPort);
        CFunctions.cleanUpVector(telnetType);
        CFunctions.cleanUpVector(termModel);
        CFunctions.cleanUpVector(state);
        CFunctions.cleanUpVector(curInbPacing);
        CFunctions.cleanUpVector(curInbQSize);
        CFunctions.cleanUpVector(curOutQSize);
        CFunctions.cleanUpVector(idleTime);
        CFunctions.cleanUpVector(type);
        CFunctions.cleanUpVector(appnLinkIndex);
        CFunctions.cleanUpVector(lfsid);
        host = null;
        community = null;
        index3270 = null;
        puIndex = null;
        puluSeed = null;
        puAddress = null;
        session = null;
    }

    /*************************************************************
     * This decodes the LUState.  This is important because it
     * displays the mnemonic instead of the number thats
     * actually returned from the MIB.
     * @param inState The numeric state as returned from the MIB.
     * @return  String that cooresponds to the inState.
     **************************************************************/
     private String decodeLUState(String inState){
         int inStateNo = 0;
         try{
             // A non-numeric state shows as "Unknown".
             inStateNo = Integer.parseInt(inState);
         }catch(NumberFormatException nfe){
             return "Unknown";
         }

         switch(inStateNo){
             case 0:
                 return "Unknown";
             case 1:
                 return "Inactive";
             case 2:
                 return "Active";
             case 3:
                 return "pSDT";
             case 4:
                 return "ActSession";
             case 5:
                 return "pActLU";
             case 6:
                 return "pNotifyAv";
             case 7:
                 return "pNotifyUA";
             case 8:
                 return "pReset";
             case 9:
                 return "pPsid";
             case 10:
                 return "pBind";
             case 11:
                 return "pUnbind";
             case 12:
                 return "pUnbindWt";
             case 13:
                 return "pSDTWt";
         }
         // Values above 13 or below 0 show as "Unknown", the same as 0.
         return "Unknown";
     }
 }
