/*
 * Reads the 26 ICMP counters of one host over SNMP and renders them as an HTML report with
 * optional trend graphs. The constructor stores the request settings and calls init, which opens a
 * remote session on port 161 and fills parallel per-variable tables indexed 0 to 25, with In and
 * Out counters alternating. getMib drives the rest: waitForOrder calls get to place one order for
 * all names, then polls while the service calls back deliverSuccessfulOrder for values or
 * deliverFailedOrder on errors. Those callbacks fill values, set bits in m_recd and raise gotErr,
 * which getMib reads to build a two-column table and graphs, or else a page of error text. At the
 * end getMib clears the instance's tables and settings, so it runs once per instance.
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

/**
 * Passed as the SnmpCustomer to placeGetOrder, so the service reports results back through
 * deliverSuccessfulOrder and deliverFailedOrder on this instance.
 */
public class IcmpMib implements SnmpCustomer {
    
    /**
     * Numeric prefix of the ICMP group; deliverSuccessfulOrder skips its length in each returned
     * name to find the entry number.
     */
    public static final String ICMP_PREFIX = "1.3.6.1.2.1.5.";
    /**
     * Received flags, one per values slot: each constant equals 1 shifted left by the index it
     * marks, so ICMP_INDESTUNR, 16, is bit 4 for values[4]. Their order follows m_szLastOID, In
     * before Out for each message type.
     */
    public static final int ICMP_INMSG = 1;
    public static final int ICMP_OUTMSG = 2;
    public static final int ICMP_INERR = 4;
    public static final int ICMP_OUTERR = 8;
    public static final int ICMP_INDESTUNR = 16;
    public static final int ICMP_OUTDESTUNR = 32;
    public static final int ICMP_INTIMEEXCD = 64;
    public static final int ICMP_OUTTIMEEXCD = 128;
    public static final int ICMP_INPARMPROB = 256;
    public static final int ICMP_OUTPARMPROB = 512;
    public static final int ICMP_INSRCQ = 1024;
    public static final int ICMP_OUTSRCQ = 2048;
    public static final int ICMP_INRED = 4096;
    public static final int ICMP_OUTRED = 8192;
    public static final int ICMP_INECHO = 16384;
    public static final int ICMP_OUTECHO = 32768;
    public static final int ICMP_INECHOREP = 65536;
    public static final int ICMP_OUTECHOREP = 131072;
    public static final int ICMP_INTIMESTAMP = 262144;
    public static final int ICMP_OUTTIMESTAMP = 524288;
    public static final int ICMP_INTIMESTAMPREP = 1048576;
    public static final int ICMP_OUTTIMESTAMPREP = 2097152;
    public static final int ICMP_INADDRM = 4194304;
    public static final int ICMP_OUTADDRM = 8388608;
    public static final int ICMP_INADDRMREP = 16777216;
    public static final int ICMP_OUTADDRMREP = 33554432;
    /**
     * OR of all 26 flags above, 2^26 minus 1; m_recd equals it exactly when every variable has
     * arrived, which is what the (m_recd ^ ICMP) == 0 tests check.
     */
    private static final int ICMP = 67108863;

    /**
     * Poll limit for waitForOrder; each pass sleeps 200 ms and count starts at 1, so with nothing
     * received it gives up after 49 passes, about 9.8 seconds.
     */
    private static final int TOTAL_RETRIES = 50;
    private static final int VAR_NUM = 26; /* # of variables to read */

    /**
     * Two slots: errors[0] is the headline and errors[1] the detail, both handed to
     * CErrors.formatErrors by getMib.
     */
    public String[] errors = null;
    /**
     * Raised by init, deliverFailedOrder or getMib on failure; once true, waitForOrder stops
     * polling and getMib outputs only the error text.
     */
    private boolean gotErr = false;
    private String host = null;
    private String community = null;
    /**
     * doChanges and doGraphs are compared with "on", graphsOnTop with "off"; getMib calls
     * compareTo on them, so they must be non-null when it builds a page.
     */
    private String doChanges = null;
    private String doGraphs = null;
    private String graphsOnTop = null;
    private  HttpSession session = null;
    private HttpServletResponse response = null;
    /**
     * Count of delivered bindings: 0 after polling means no data, and it is forced to 26 once all
     * flag bits are set, which getMib requires before graphing.
     */
    private int numDone = 0;

    /**
     * Static, so every instance shares it, and each init overwrites it with the service from
     * SnmpLocalInterfaces.
     */
    public static SnmpService m_service;
    public static SnmpServiceConfiguration m_serviceConfiguration;

    /**
     * Each instance holds its own session and order info, and get() uses this instance's session.
     */
    public SnmpAuthoritativeSession m_cSnmpRemoteAuthoritativeSession;

    public SnmpOrderInfo m_orderinfo;

    /**
     * Raw string values written by deliverSuccessfulOrder; a slot still null in getMib is shown as
     * No response.
     */
    private String[] values = null;
    /**
     * Names sent to placeGetOrder, in slot order; deliverFailedOrder also reads it to name the
     * failing OID.
     */
    private String[] m_szLastOID = null;
    private String[] labels = null;
    private String[] help = null;
    /**
     * Copy of each displayed raw value, taken before any change calculation, and fed to
     * getTrendValue.
     */
    private String[] value = null;
    /**
     * Per-variable name; getMib also builds the Last and LabelLast names from it.
     */
    private String[] savedName = null;
    private String[] valueList = null;

    //Used for Graphing Data
    private String[] graphName = null;
    /**
     * graphTitle and graphValueTitle are set only on even (In) slots, so graphs are built from
     * even indices only.
     */
    private String[] graphTitle = null;
    private String[] graphValueTitle = null;
    private String[] graphLegend = null;
    /**
     * Plot point counts from getTrendValue, kept as strings and parsed back to int when graphing.
     */
    private String[] numValues = null;
    private String[] graphLabel = null;

    /**
     * These belong to each instance, and init resets them. m_recd gathers the
     * received-flag bits for the current request.
     */
    public int m_recd;
    public int m_iOrderNumStart;

    /**
     * Stores the request settings and then calls init, so the session and tables exist before get
     * or getMib run.
     */
    public IcmpMib(String host, String community, HttpSession session,
		   String doChanges, String doGraphs, String graphsOnTop, HttpServletResponse response) {
	this.host = host;
	this.community = community;
	this.session = session;
	this.doChanges = doChanges;
	this.doGraphs = doGraphs;
	this.graphsOnTop = graphsOnTop;
	this.response = response;
	init();
    }

    /**
     * Resets the per-request arrays, order info and flags and builds the session; numDone and
     * gotErr are not reset here.
     */
    public void init() {
	       
      // Fresh arrays mean every slot starts null, which getMib shows as No response until a
      // binding fills it.
      values = new String[VAR_NUM];
      // Allocated before the session is built because the catch blocks below write into it.
      errors = new String[2];

      m_orderinfo = new SnmpOrderInfo(1, 3, 0L);
      m_recd = 0;
      m_iOrderNumStart = 1;

      try {
	  // On any of the three caught failures the session field is not assigned and gotErr is
	  // raised, so getMib skips waitForOrder and get is never called.
	  m_service = SnmpLocalInterfaces.getService();
	  SnmpServiceConfiguration serviceConfig = SnmpLocalInterfaces.getServiceConfiguration(m_service);
	  serviceConfig.setBufferDelay(100);
	  CSMSecurityInfo secInfo = new CSMSecurityInfo(community, "");
	  SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory = SnmpLocalInterfaces.getAuthoritativeSessionFactory();
	  // 161 is the standard SNMP agent port.
	  m_cSnmpRemoteAuthoritativeSession = cSnmpAuthoritativeSessionFactory.createRemoteAuthoritativeSession(host, 161, 0, secInfo);
      } catch (SocketException e) {
	  SnmpErrors.socketError(errors, host);
	  System.err.println("SOCKET EXCEPTION: " + e.getMessage());
	  System.err.flush();
	  gotErr = true;
      } catch (UnknownHostException ue) {
	  SnmpErrors.unknownHostError(errors, host);
	  System.err.println("UNKNOWNHOST EXCEPTION: " + ue.getMessage());
	  System.err.flush();
	  gotErr = true;
      } catch (SnmpSecurityException se) {
	  SnmpErrors.snmpExceptionError(errors, host);
	  System.err.println("SNMPSECURITY EXCEPTION: " + se.getMessage());
	  System.err.flush();
	  gotErr = true;
      }
      
      // Parallel tables, one slot per variable: each even index is an In counter and the next odd
      // index its Out partner, sharing a graphName so one graph shows both.
      m_szLastOID = new String[VAR_NUM];
      labels = new String[VAR_NUM];
      help = new String[VAR_NUM];
      value = new String[VAR_NUM];
      savedName = new String[VAR_NUM];
      valueList = new String[VAR_NUM];
      graphName = new String[VAR_NUM];
      graphTitle = new String[VAR_NUM];
      graphValueTitle = new String[VAR_NUM];
      graphLegend = new String[VAR_NUM];
      numValues = new String[VAR_NUM];
      graphLabel = new String[VAR_NUM];

      m_szLastOID[0]		= "icmpInMsgs.0";
      labels[0]				= "Messages In";
      // Each help entry opens an HTML form that getMib closes with </form> right after the cell.
      help[0]					= "<form action=/melbedex/servlet/Help method=get>" + 
	  "<INPUT TYPE=hidden Name=helpHtml VALUE=help/icmp.htm#InMessages>" + 
	  "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";
      savedName[0]			= "SNMP.ICMPMsgsIn";
      graphName[0]			= "1.3.Messages";
      graphTitle[0]			= "ICMP Messages";
      graphValueTitle[0]		= "# of Messages";
      graphLegend[0]			= "Messages In";

      m_szLastOID[1]		= "icmpOutMsgs.0";
      labels[1]				= "Messages Out";
      help[1]					= "<form action=/melbedex/servlet/Help method=get>" + 
	  "<INPUT TYPE=hidden Name=helpHtml VALUE=help/icmp.htm#OutMessages>" + 
	  "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";
      savedName[1]			= "SNMP.ICMPMsgsOut";
      graphName[1]			= "1.3.Messages";
      graphLegend[1]			= "Messages Out";

      m_szLastOID[2]		= "icmpInErrors.0";
      labels[2]				= "Errors In";
      help[2]					= "<form action=/melbedex/servlet/Help method=get>" + 
	  "<INPUT TYPE=hidden Name=helpHtml VALUE=help/icmp.htm#InErrors>" + 
	  "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";
      savedName[2]			= "SNMP.ICMPErrorsIn";
      graphName[2]			= "1.3.Errors";
      graphTitle[2]			= "ICMP errors";
      graphValueTitle[2]		= "# of Errors";
      graphLegend[2]			= "Errors In";

      m_szLastOID[3]		= "icmpOutErrors.0";
      labels[3]				= "Errors Out";
      help[3]					= "<form action=/melbedex/servlet/Help method=get>" + 
	  "<INPUT TYPE=hidden Name=helpHtml VALUE=help/icmp.htm#OutErrors>" + 
	  "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";
      savedName[3]			= "SNMP.ICMPErrorsOut";
      graphName[3]			= "1.3.Errors";
      graphLegend[3]			= "Errors Out";

      m_szLastOID[4]		= "icmpInDestUnreachs.0";
      labels[4]				= "Dest. Unreachable In";
      help[4]					= "<form action=/melbedex/servlet/Help method=get>" + 
	  "<INPUT TYPE=hidden Name=helpHtml VALUE=help/icmp.htm#InDestUnreach>" + 
	  "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";
      savedName[4]			= "SNMP.ICMPUnreachIn";
      graphName[4]			= "1.3.DestUnreachable";
      graphTitle[4]			= "ICMP Dest. Unreachables";
      graphValueTitle[4]		= "# of Dest. Unreach.";
      graphLegend[4]			= "Dest. Unreachable In";

      m_szLastOID[5]		= "icmpOutDestUnreachs.0";
      labels[5]				= "Dest. Unreachable Out";
      help[5]					= "<form action=/melbedex/servlet/Help method=get>" + 
	  "<INPUT TYPE=hidden Name=helpHtml VALUE=help/icmp.htm#OutDestUnreach>" + 
	  "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";
      savedName[5]			= "SNMP.ICMPUnreachOut";
      graphName[5]			= "1.3.DestUnreachable";
      graphLegend[5]			= "Dest. Unreachable Out";

      m_szLastOID[6]		= "icmpInTimeExcds.0";
      labels[6]				= "Time Exceeded In";
      help[6]					= "<form action=/melbedex/servlet/Help method=get>" + 
	  "<INPUT TYPE=hidden Name=helpHtml VALUE=help/icmp.htm#InTimeExceed>" + 
	  "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";
      savedName[6]			= "SNMP.ICMPExceedIn";
      graphName[6]			= "1.3.TimeExceeded";
      graphTitle[6]			= "ICMP Time Exceeded";
      graphValueTitle[6]		= "# of Time Exceed";
      graphLegend[6]			= "Time Exceeded In";

      m_szLastOID[7]		= "icmpOutTimeExcds.0";
      labels[7]				= "Time Exceeded Out";
      help[7]					= "<form action=/melbedex/servlet/Help method=get>" + 
	  "<INPUT TYPE=hidden Name=helpHtml VALUE=help/icmp.htm#OutTimeExceed>" + 
	  "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";
      savedName[7]			= "SNMP.ICMPExceedOut";
      graphName[7]			= "1.3.TimeExceeded";
      graphLegend[7]			= "Time Exceeded Out";

      m_szLastOID[8]		= "icmpInParmProbs.0";
      labels[8]				= "Parameter Problem In";
      help[8]					= "<form action=/melbedex/servlet/Help method=get>" + 
	  "<INPUT TYPE=hidden Name=helpHtml VALUE=help/icmp.htm#InParmProblems>" + 
	  "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";
      savedName[8]			= "SNMP.ICMPParmIn";
      graphName[8]			= "1.3.ParmProblems";
      graphTitle[8]			= "ICMP Parameter Problems";
      graphValueTitle[8]		= "# of Parm Probs";
      graphLegend[8]			= "Parm Problem In";

      m_szLastOID[9]		= "icmpOutParmProbs.0";
      labels[9]				= "Parameter Problem Out";
      help[9]					= "<form action=/melbedex/servlet/Help method=get>" + 
	  "<INPUT TYPE=hidden Name=helpHtml VALUE=help/icmp.htm#OutParmProblems>" + 
	  "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";
      savedName[9]			= "SNMP.ICMPParmOut";
      graphName[9]			= "1.3.ParmProblems";
      graphLegend[9]			= "Parm Problem Out";

      m_szLastOID[10]		= "icmpInSrcQuenchs.0";
      labels[10]			= "Source Quench In";
      help[10]				= "<form action=/melbedex/servlet/Help method=get>" + 
	  "<INPUT TYPE=hidden Name=helpHtml VALUE=help/icmp.htm#InSourceQuench>" + 
	  "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";
      savedName[10]			= "SNMP.ICMPSourceQIn";
      graphName[10]			= "1.3.SourceQuench";
      graphTitle[10]			= "ICMP Source Quench";
      graphValueTitle[10]		= "# of Source Quench";
      graphLegend[10]			= "Source Quench In";

      m_szLastOID[11]		= "icmpOutSrcQuenchs.0";
      labels[11]			= "Source Quench Out";
      help[11]				= "<form action=/melbedex/servlet/Help method=get>" + 
	  "<INPUT TYPE=hidden Name=helpHtml VALUE=help/icmp.htm#OutSourceQuench>" + 
	  "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";
      savedName[11]			= "SNMP.ICMPSourceQOut";
      graphName[11]			= "1.3.SourceQuench";
      graphLegend[11]			= "Source Quench Out";

      m_szLastOID[12]		= "icmpInRedirects.0";
      labels[12]			= "Redirect In";
      help[12]				= "<form action=/melbedex/servlet/Help method=get>" + 
	  "<INPUT TYPE=hidden Name=helpHtml VALUE=help/icmp.htm#InRedirect>" + 
	  "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";
      savedName[12]			= "SNMP.ICMPRedirectIn";
      graphName[12]			= "1.3.Redirect";
      graphTitle[12]			= "ICMP Redirects";
      graphValueTitle[12]		= "# of Redirects";
      graphLegend[12]			= "Redirect In";

      m_szLastOID[13]		= "icmpOutRedirects.0";
      labels[13]			= "Redirect Out";
      help[13]				= "<form action=/melbedex/servlet/Help method=get>" + 
	  "<INPUT TYPE=hidden Name=helpHtml VALUE=help/icmp.htm#OutRedirects>" + 
	  "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";
      savedName[13]			= "SNMP.ICMPRedirectOut";
      graphName[13]			= "1.3.Redirect";
      graphLegend[13]			= "Redirect Out";

      m_szLastOID[14]		= "icmpInEchos.0";
      labels[14]			= "Echo In";
      help[14]				= "<form action=/melbedex/servlet/Help method=get>" + 
	  "<INPUT TYPE=hidden Name=helpHtml VALUE=help/icmp.htm#InEcho>" + 
	  "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";
      savedName[14]			= "SNMP.ICMPEchoIn";
      graphName[14]			= "1.3.Echo";
      graphTitle[14]			= "ICMP Echo";
      graphValueTitle[14]		= "# of Echos";
      graphLegend[14]			= "Echo In";

      m_szLastOID[15]		= "icmpOutEchos.0";
      labels[15]			= "Echo Out";
      help[15]				= "<form action=/melbedex/servlet/Help method=get>" + 
	  "<INPUT TYPE=hidden Name=helpHtml VALUE=help/icmp.htm#OutEcho>" + 
	  "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";
      savedName[15]			= "SNMP.ICMPEchoOut";
      graphName[15]			= "1.3.Echo";
      graphLegend[15]			= "Echo Out";

      m_szLastOID[16]		= "icmpInEchoReps.0";
      labels[16]			= "Echo Reply In";
      help[16]				= "<form action=/melbedex/servlet/Help method=get>" + 
	  "<INPUT TYPE=hidden Name=helpHtml VALUE=help/icmp.htm#InEchoReply>" + 
	  "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";
      savedName[16]			= "SNMP.ICMPEchoRepIn";
      graphName[16]			= "1.3.EchoReply";
      graphTitle[16]			= "ICMP Echo Reply";
      graphValueTitle[16]		= "# of Echo Reply";
      graphLegend[16]			= "Echo Reply In";

      m_szLastOID[17]		= "icmpOutEchoReps.0";
      labels[17]			= "Echo Reply Out";
      help[17]				= "<form action=/melbedex/servlet/Help method=get>" + 
	  "<INPUT TYPE=hidden Name=helpHtml VALUE=help/icmp.htm#OutEchoReply>" + 
	  "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";
      savedName[17]			= "SNMP.ICMPEchoRepOut";
      graphName[17]			= "1.3.EchoReply";
      graphLegend[17]			= "Echo Reply Out";

      m_szLastOID[18]		= "icmpInTimestamps.0";
      labels[18]			= "TimeStamp In";
      help[18]				= "<form action=/melbedex/servlet/Help method=get>" + 
	  "<INPUT TYPE=hidden Name=helpHtml VALUE=help/icmp.htm#InTimeStamp>" + 
	  "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";
      savedName[18]			= "SNMP.ICMPTStampIn";
      graphName[18]			= "1.3.Timestamp";
      graphTitle[18]			= "ICMP TimeStamp";
      graphValueTitle[18]		= "# of TimeStamp";
      graphLegend[18]			= "TimeStamp In";

      m_szLastOID[19]		= "icmpOutTimestamps.0";
      labels[19]			= "TimeStamp Out";
      help[19]				= "<form action=/melbedex/servlet/Help method=get>" + 
	  "<INPUT TYPE=hidden Name=helpHtml VALUE=help/icmp.htm#OutTimeStamp>" + 
	  "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";
      savedName[19]			= "SNMP.ICMPTStampOut";
      graphName[19]			= "1.3.Timestamp";
      graphLegend[19]			= "TimeStamp Out";

      m_szLastOID[20]		= "icmpInTimestampReps.0";
      labels[20]			= "TimeStamp Reply In";
      help[20]				= "<form action=/melbedex/servlet/Help method=get>" + 
	  "<INPUT TYPE=hidden Name=helpHtml VALUE=help/icmp.htm#InTimeStampReply>" + 
	  "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";
      savedName[20]			= "SNMP.ICMPTStampRepIn";
      graphName[20]			= "1.3.TimestampReply";
      graphTitle[20]			= "ICMP TimeStamp Reply";
      graphValueTitle[20]		= "# of TimeStamp Reply";
      graphLegend[20]			= "TimeStamp Reply In";

      m_szLastOID[21]		= "icmpOutTimestampReps.0";
      labels[21]			= "TimeStamp Reply Out";
      help[21]				= "<form action=/melbedex/servlet/Help method=get>" + 
	  "<INPUT TYPE=hidden Name=helpHtml VALUE=help/icmp.htm#OutTimeStampReply>" + 
	  "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";
      savedName[21]			= "SNMP.ICMPTStampRepOut";
      graphName[21]			= "1.3.TimestampReply";
      graphLegend[21]			= "TimeStamp Reply Out";

      m_szLastOID[22]		= "icmpInAddrMasks.0";
      labels[22]			= "Address Mask In";
      help[22]				= "<form action=/melbedex/servlet/Help method=get>" + 
	  "<INPUT TYPE=hidden Name=helpHtml VALUE=help/icmp.htm#AddressMaskIn>" + 
	  "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";
      savedName[22]			= "SNMP.ICMPAMaskIn";
      graphName[22]			= "1.3.AddressMask";
      graphTitle[22]			= "ICMP Address Mask";
      graphValueTitle[22]		= "# of Address Mask";
      graphLegend[22]			= "Address Mask In";

      m_szLastOID[23]		= "icmpOutAddrMasks.0";
      labels[23]			= "Address Mask Out";
      help[23]				= "<form action=/melbedex/servlet/Help method=get>" + 
	  "<INPUT TYPE=hidden Name=helpHtml VALUE=help/icmp.htm#OutAddressMask>" + 
	  "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";
      savedName[23]			= "SNMP.ICMPAMaskOut";
      graphName[23]			= "1.3.AddressMask";
      graphLegend[23]			= "Address Mask Out";

      m_szLastOID[24]		= "icmpInAddrMaskReps.0";
      labels[24]			= "Address Mask Reply In";
      help[24]				= "<form action=/melbedex/servlet/Help method=get>" + 
	  "<INPUT TYPE=hidden Name=helpHtml VALUE=help/icmp.htm#AddressMaskReplyIn>" + 
	  "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";
      savedName[24]			= "SNMP.ICMPAMaskRepIn";
      graphName[24]			= "1.3.AddressMaskReply";
      graphTitle[24]			= "ICMP Address Mask Reply";
      graphValueTitle[24]		= "# of Address Mask Reply";
      graphLegend[24]			= "Address Mask Reply In";

      m_szLastOID[25]		= "icmpOutAddrMaskReps.0";
      labels[25]			= "Address Mask Reply Out";
      help[25]				= "<form action=/melbedex/servlet/Help method=get>" + 
	  "<INPUT TYPE=hidden Name=helpHtml VALUE=help/icmp.htm#AddressMaskReplyOut>" + 
	  "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";
      savedName[25]			= "SNMP.ICMPAMaskRepOut";
      graphName[25]			= "1.3.AddressMaskReply";
      graphLegend[25]			= "Address Mask Reply Out";
    }
    
    /**
     * Places a single order for every name in m_szLastOID; results arrive later through the
     * callbacks, not as a return value.
     */
    public void get() {
    	
	// placeGetOrder returns the order number to start from next time, and it is kept for later
	// orders by this instance.
	m_iOrderNumStart = m_service.placeGetOrder(m_cSnmpRemoteAuthoritativeSession, 
						   m_orderinfo, 
						   false, 
						   m_szLastOID,
						   this, 
						   m_iOrderNumStart);
    }
		
    /**
     * Called once per returned variable binding. values is indexed in the order of m_szLastOID,
     * found from the OID's entry number.
     */
    public void deliverSuccessfulOrder(int iOrderNum, SnmpVarBind vb) {
	String oid = vb.getName();
      	String currentVal = vb.getStringValue();
		
	// Counted before parsing, so a binding whose entry matches no case still raises numDone.
	numDone++;
	// This assumes the returned name is numeric and starts with ICMP_PREFIX. For
	// "1.3.6.1.2.1.5.3.0", entry is "3", which fills values[4]. A name with no dot after the
	// prefix gives n = -1, and substring throws.
	int n = oid.indexOf(".", ICMP_PREFIX.length());
	String entry = oid.substring(ICMP_PREFIX.length(), n);
	// parseInt throws NumberFormatException if the segment after the prefix is not all digits.
	int entryNo = (Integer.parseInt(entry));
	// Entries 1-13 are the In counters and 14-26 the Out ones, in m_szLastOID paired In, Out.
	entryNo = (entryNo <= 13) ? 2 * entryNo - 1 : 2 * (entryNo - 13);
	// Entry 14 (icmpOutMsgs) gives 2 × (14 − 13) = 2, stored in values[1]; entry 13 gives 25,
	// stored in values[24]. Entry 0 gives −1 and entry 27 gives 28, which match no case, so
	// nothing is stored or flagged.
	switch(entryNo) {
	case 1:  values[0] = currentVal;
	    m_recd |= ICMP_INMSG;
	    break;
	case 2:  values[1] = currentVal;
	    m_recd |= ICMP_OUTMSG;
	    break;
	case 3:  values[2] = currentVal;
	    m_recd |= ICMP_INERR;
	    break;
	case 4:  values[3] = currentVal;
	    m_recd |= ICMP_OUTERR;
	    break;
	case 5:  values[4] = currentVal;
	    m_recd |= ICMP_INDESTUNR;
	    break;
	case 6:  values[5] = currentVal;
	    m_recd |= ICMP_OUTDESTUNR;
	    break;
	case 7:  values[6] = currentVal;
	    m_recd |= ICMP_INTIMEEXCD;
	    break;
	case 8:  values[7] = currentVal;
	    m_recd |= ICMP_OUTTIMEEXCD;
	    break;
	case 9:  values[8] = currentVal;
	    m_recd |= ICMP_INPARMPROB;
	    break;
	case 10: values[9] = currentVal;
	    m_recd |= ICMP_OUTPARMPROB;
	    break;
	case 11: values[10] = currentVal;
	    m_recd |= ICMP_INSRCQ;
	    break;
	case 12: values[11] = currentVal;
	    m_recd |= ICMP_OUTSRCQ;
	    break;
	case 13: values[12] = currentVal;
	    m_recd |= ICMP_INRED;
	    break;
	case 14: values[13] = currentVal;
	    m_recd |= ICMP_OUTRED;
	    break;
	case 15: values[14] = currentVal;
	    m_recd |= ICMP_INECHO;
	    break;
	case 16: values[15] = currentVal;
	    m_recd |= ICMP_OUTECHO;
	    break;
	case 17: values[16] = currentVal;
	    m_recd |= ICMP_INECHOREP;
	    break;
	case 18: values[17] = currentVal;
	    m_recd |= ICMP_OUTECHOREP;
	    break;
	case 19: values[18] = currentVal;
	    m_recd |= ICMP_INTIMESTAMP;
	    break;
	case 20: values[19] = currentVal;
	    m_recd |= ICMP_OUTTIMESTAMP;
	    break;
	case 21: values[20] = currentVal;
	    m_recd |= ICMP_INTIMESTAMPREP;
	    break;
	case 22: values[21] = currentVal;
	    m_recd |= ICMP_OUTTIMESTAMPREP;
	    break;
	case 23: values[22] = currentVal;
	    m_recd |= ICMP_INADDRM;
	    break;
	case 24: values[23] = currentVal;
	    m_recd |= ICMP_OUTADDRM;
	    break;
	case 25: values[24] = currentVal;
	    m_recd |= ICMP_INADDRMREP;
	    break;
	case 26: values[25] = currentVal;
	    m_recd |= ICMP_OUTADDRMREP;
	    break;
	}
	// Once every flag bit is set numDone is pinned at 26 regardless of how many bindings were
	// counted; a repeated binding could have pushed it to 27.
	if ((m_recd ^ ICMP) == 0)
	    numDone = 26;
    }
		
    /**
     * Fills errors for getMib and raises gotErr, which ends the waitForOrder loop at its next
     * check.
     */
    public void deliverFailedOrder(int iOrderNum, int iErrorStatus) {
	switch(iErrorStatus) {
	// For status 112 the hint points at the host address and community. Every other status reports
	// the order number and the OID of that order.
	case  SnmpConstants.TIMEOUT:
	    System.err.println("SNMP Error Status Number: " + iErrorStatus);
	    System.err.flush();
	    errors[0] = "SNMP Error: " + SnmpConstants.errorIDToString(iErrorStatus);
	    errors[1] = "Please check that host ip address and community are valid.  If so, " +
		"check for restrictions on router filter.";
	    break;
	default:
	    System.err.println("SNMP Error Status Number: " + iErrorStatus);
	    System.err.flush();
	    errors[0] = "SNMP Error: " + SnmpConstants.errorIDToString(iErrorStatus);
	    // Order numbers 1 to VAR_NUM map to m_szLastOID[iOrderNum − 1], so order 5 reports
	    // icmpInDestUnreachs.0; any other number falls back to the first name.
	    errors[1] = "At order " + iOrderNum + "<br>and OID "
		+ ((iOrderNum >= 1 && iOrderNum <= VAR_NUM) ? m_szLastOID[iOrderNum - 1] : m_szLastOID[0]);
	}
	gotErr = true;
    }

    /**
     * Calls get once, then polls m_recd every 200 ms until the data is complete or an error is
     * delivered.
     */
    void waitForOrder() {   
       get();
       int count = 1;
       // Ends on an error, on all 26 bits set, or when count reaches TOTAL_RETRIES with nothing
       // received.
       while (!gotErr && count < TOTAL_RETRIES) {
	  try {
	      Thread.currentThread();
	      Thread.sleep(200);
	      if ((m_recd ^ ICMP) == 0)
		  break;
	      count++;
	      //Keep waiting while answers are still coming in.
	      if (count == TOTAL_RETRIES && numDone > 0)
		  count = 0;
	  } catch (InterruptedException e) {
	      // An interrupted sleep skips count++ for that pass and the loop carries on.
	      System.err.println("EXCEPTION: " + e.getMessage());
	      System.err.flush();
	  }
       }
    }

   /**
    * Must run after construction and at most once per instance, since it clears the tables and
    * nulls the settings before returning.
    */
   public StringBuffer getMib() {
      int i = 0;
      StringBuffer page = new StringBuffer();
      StringBuffer icmpText = new StringBuffer();

      // A gotErr raised in init skips polling, so get never runs without a session.
      if (!gotErr)
	  waitForOrder();
      if (!gotErr) {
	  if (numDone != 0) {
	      
	      // Three names per variable, the value, its Last copy and its LabelLast copy, 78 in all
	      // within 100 slots.
	      String[] parmList = new String[100];
	      int p = 0;
	      for (; i < VAR_NUM; i++) {
		  parmList[p] = savedName[i];
		  p++;
		  parmList[p] = savedName[i] + "Last"; //Save last value to determine changes.
		  p++;
		  parmList[p] = savedName[i] + "LabelLast"; //Save last label to determine graph.
		  p++;
	      }
	      // p ends at 78, so numParms is 77, the index of the last filled slot.
	      int numParms = p - 1;
	      //Remove old trend files.
	      GFunctions.checkRemoveOldTrend("SNMP.Address", host, parmList, numParms, session);
	      CFunctions.getCurrentTime();
	      StringBuffer setuppage = new StringBuffer();
	      Menu.setupSNMP(host, session, "ICMP", "1.3", doGraphs.compareTo("on")==0, response,page);
	      page.append(setuppage);

	      //Do not find a logo file if not going to use it
	      if (doGraphs.compareTo("on")==0) {
   		  // Appends at most one logo, the first non-empty one found across the graph names.
   		  for (i=0; i<VAR_NUM; i++) {
		      String Logo = GFunctions.getLogo(graphName[i],"ICMP",session);
		      if(Logo.length() > 0) {
			  page.append(Logo);
			  break;
		      }
		  }
	      }
	      String newtemp = null;
	      // Groups digits by thousands with no decimals, for example 1234567 prints as 1,234,567
	      // and 0 prints as 0.
	      DecimalFormat commaFormat = new DecimalFormat("###,###,###,##0");
	      double dbltemp;

	      icmpText.append("<table cellspacing=0 cellpadding=0 border=0><tr>");

	      //First Column
	      icmpText.append("<td valign=\"top\"><table cellspacing=7 cellpadding=0 border=0>");			   	   			
	      // Even slots, the 13 In counters, make the left column; the odd Out slots make the right
	      // column below.
	      for (int j=0; j<VAR_NUM; j+=2) {
		  icmpText.append("<tr><td>" + help[j] + "</td></form>\n");
		  icmpText.append("<td valign=\"top\"><small><b>" + labels[j] + "</b></small></td>\n");
		  icmpText.append("<td width=50>&nbsp;</td>");
		  newtemp = values[j];
		  if (newtemp != null) {
		      // value keeps the raw counter before getChanges may replace newtemp, so trend files
		      // get the raw reading.
		      value[j] = newtemp;
		      if (doChanges.compareTo("on")==0)
			  newtemp = GFunctions.getChanges(savedName[j] + "Last", newtemp, session);
		      // parseDouble throws NumberFormatException on text that isn't a number, whether raw
		      // or returned by getChanges.
		      dbltemp= Double.parseDouble(newtemp);
		      icmpText.append("<td valign=\"top\" align=\"right\"><small>" + commaFormat.format(dbltemp) + "</small></td>\n");
		  } else
		      icmpText.append("<td valign=\"top\"><small>No response</small></td>\n");
		      // This append is outside the else, so every row is closed whether or not a value
		      // arrived.
		      icmpText.append("</tr>");
	      }
	      icmpText.append("</table></td>");
	      icmpText.append("<td width=100>&nbsp;</td>");

	      //Second Column
	      icmpText.append("<td valign=\"top\"><table cellspacing=7 cellpadding=0 border=0>");			   	   			
	      // Same row layout as the left column, for the Out counters.
	      for (int j=1; j<VAR_NUM; j+=2) {
		  icmpText.append("<tr><td>" + help[j] + "</td></form>\n");
		  icmpText.append("<td valign=\"top\"><small><b>" + labels[j] + "</b></small></td>\n");
		  icmpText.append("<td width=50>&nbsp;</td>");
		  newtemp = values[j];
		  if (newtemp != null) {
		      value[j] = newtemp;
		      if (doChanges.compareTo("on")==0)
			  newtemp = GFunctions.getChanges(savedName[j] + "Last", newtemp, session);
		      dbltemp= Double.parseDouble(newtemp);
		      icmpText.append("<td valign=\"top\" align=\"right\"><small>" + commaFormat.format(dbltemp) + "</small></td>\n");
		  } else
		      icmpText.append("<td valign=\"top\"><small>No response</small></td>\n");
		      icmpText.append("</tr>");
	      }
      	      icmpText.append("</table></td></tr></table>");
	  } else {
	    // Nothing arrived: noDataFound fills errors, and the page is replaced with the error text
	    // at the end.
	    SnmpErrors.noDataFound(errors);
	    gotErr = true;
	  }
	  if (numDone == 26) {  //No graphing unless all values arrived.
	      String valueLabel[] = new String[2];
	      String defaultHeight = "175";
	      String defaultWidth = "280";
	      String defaultType = "Bar";
	      String defaultBarFormat = "No";
	      // Trend files are updated for every variable even when doGraphs is off; valueLabel is
	      // reused and copied out right after each call.
	      for (i=0; i<VAR_NUM; i++) {
		  //Get number of plot points, and create trend files.
		  int numInGraph = GFunctions.getTrendValue(graphName[i], savedName[i], value[i],  session, valueLabel, doChanges.compareTo("on")==0);
		  numValues[i] = Integer.toString(numInGraph);
		  graphLabel[i] = valueLabel[0];
		  valueList[i] = valueLabel[1];
	      }
	      StringBuffer pageOut = new StringBuffer();
	      boolean gotGraph = false;
	      
	      if (doGraphs.compareTo("on")==0) {
		  String[] hidden = new String[100];
		  // hidden and the returned count go together to hideGraph for each pair below.
		  int numHidden = GFunctions.getAllHiddenReports("1.3", session, hidden);
		  //One graph per In/Out pair.
		  for (i = 0; i < VAR_NUM; i+=2) {
		      // Hidden reports are matched by the pair's shared graphName.
		      boolean hideIt = GFunctions.hideGraph(graphName[i],numHidden,session, hidden);
		      if (!hideIt) {
			  StringBuffer page1 = new StringBuffer();
			  // Titles come from slot i only, since the Out slots have none; legends and series
			  // come from both i and i+1.
			  int numInGraph = Integer.parseInt(numValues[i]);
			  String[] legendOut = new String[2];
			  legendOut[0] = graphLegend[i];
			  legendOut[1] = graphLegend[i+1];
			  String[] valueOut = new String[2];
			  valueOut[0] = valueList[i];
			  valueOut[1] = valueList[i+1];
			  page1 = GFunctions.getMultSeriesGraph(graphName[i],numInGraph,graphLabel[i],graphTitle[i],graphValueTitle[i],legendOut,valueOut,session,defaultType,defaultHeight,defaultWidth,defaultBarFormat, 2);
			  // gotGraph records that at least one pair was drawn, which decides whether the
			  // navigation links are added.
			  gotGraph = true;
			  pageOut.append(page1);
		      }
		  }
	      }
	      // With graphsOnTop "off" the link and table come first and graphs after; any other value
	      // puts graphs first and the table after them.
	      if (graphsOnTop.compareTo("off")==0) {
		  if (doGraphs.compareTo("on")==0 && gotGraph)
		      page.append("<A href=#Graph>Graphs</a><br>");
		  page.append(icmpText + "<br>");
	      }
	      if (graphsOnTop.compareTo("off")!=0 && doGraphs.compareTo("on")==0 && gotGraph)
  		  page.append("<A href=#Report>Report</a><br>");
		  // Runs whatever the if above decides, since that if covers only the preceding append.
		  page.append("<A name=Graph> </a>");
	      if (graphsOnTop.compareTo("off")==0 && doGraphs.compareTo("on")==0 && gotGraph)
		  page.append("<A href=#Top>Top</a><br>");
	      if (doGraphs.compareTo("on")==0)
                  page.append("<center>" + pageOut + "</center>");
	      if (graphsOnTop.compareTo("off")!=0) {
		     page.append("<A name=Report> </a>");
   		     if (doGraphs.compareTo("on")==0 && gotGraph)
               		page.append("<br><A href=#Top>Top</a><br>");
   		     page.append(icmpText + "<br>");
	      }
	  }
      }
	 
      // Replaces everything built so far, so an error raised at any stage shows only the error
      // text.
      if (gotErr) {
	  page = CErrors.formatErrors(errors[0], errors[1], "350");
      }

      CFunctions.cleanUpArr(labels);
      CFunctions.cleanUpArr(help);
      CFunctions.cleanUpArr(values);
      // formatErrors above must read errors before cleanUpArr is called on it here.
      CFunctions.cleanUpArr(errors);
      CFunctions.cleanUpArr(m_szLastOID);
      CFunctions.cleanUpArr(value);
      CFunctions.cleanUpArr(savedName);
      CFunctions.cleanUpArr(valueList);
      CFunctions.cleanUpArr(graphName);
      CFunctions.cleanUpArr(graphTitle);
      CFunctions.cleanUpArr(graphValueTitle);
      CFunctions.cleanUpArr(graphLegend);
      CFunctions.cleanUpArr(numValues);
      CFunctions.cleanUpArr(graphLabel);
      // getMib reads these fields, so it can't be called again on this instance once they are
      // nulled.
      host = null;
      community = null;
      doChanges = null;
      doGraphs = null;
      graphsOnTop = null;
      session = null;

      return page;
   }
}
