/*
 * Polls an SNMP agent for a table of OSA Ethernet port entries under one fixed OID subtree and
 * renders them as four HTML tables plus optional trend graphs. The constructor opens a remote
 * session to the host. getMib then seeds a get-next walk and sleeps while the SNMP service calls
 * deliverSuccessfulOrder or deliverFailedOrder; each in-subtree reply stores one column value and
 * places the next order. Values pile up in per-column Vectors in arrival order, and row k of every
 * table is built from element k of each Vector. After the walk, getMib converts counters to trend
 * values and calls createPage, and cleanUpResources releases the collected data at the end.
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
import com.qualelio.services.protocol.snmp.mib.SnmpMIBService;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Implements SnmpCustomer so the SNMP service can hand each get-next reply back to this object.
 * The column Vectors are only ever appended to, so each instance gathers the data of a single
 * walk.
 */
public class OsaEthernet implements SnmpCustomer {
	/**
	 * Root of the walked subtree. Every reply OID is checked against it, and a column OID has the
	 * form OSAPrefix.column.index; for example, OSAPrefix + ".12.3" is the out-packet counter of
	 * table index 3.
	 */
	private static final String OSAPrefix = "1.3.6.1.4.1.2.6.19.2.2.10.3.1";

	/**
	 * Column numbers are matched against the text right after OSAPrefix. deliverSuccessfulOrder
	 * compares them as whole strings, so "1" and "10" are distinct exact matches, not prefixes of
	 * each other.
	 */
	private static final String OSAEthPortNumber = "1";
	private static final String OSAEthPortType = "2";
	private static final String OSAEthPortHardwareState = "3";
	private static final String OSAEthPortServiceMode = "4";
	private static final String OSAEthPortDisabledStatus = "5";
	private static final String OSAEthPortConfigName = "6";
	private static final String OSAEthPortConfigSpeed = "7";
	private static final String OSAEthPortActiveSpeed = "8";
	private static final String OSAEthPortMacAddrActive = "9";
	private static final String OSAEthPortMacAddrBurntIn = "10";
	private static final String OSAEthPortUserData = "11";
	private static final String OSAEthPortOutPackets = "12";
	private static final String OSAEthPortInPackets = "13";
	private static final String OSAEthPortInGroupFrames = "14";
	private static final String OSAEthPortInBroadCastFrames = "15";
	private static final String OSAEthPortName = "16";
	private static final String OSAEthPortUnknownIPFrames = "17";
	private static final String OSAEthPortGroupMacAddrs = "18";

	/**
	 * Static and public, so all instances share it, and each constructor call overwrites it with
	 * the service returned by SnmpLocalInterfaces. getNext places every order through it.
	 */
	public static SnmpService m_service;
	public static SnmpServiceConfiguration m_serviceConfiguration;
	public static SnmpMIBService m_snmpMibService;
	private static String[] m_szLastOID;

	private static DecimalFormat AddCommas = new DecimalFormat("###,###,###,##0");
	/**
	 * Remote session to the polled host, created at the end of the constructor. It stays null
	 * whenever an earlier step threw, and in that case gotErr is already set.
	 */
	public SnmpAuthoritativeSession m_cSnmpRemoteAuthoritativeSession;
	public SnmpOrderInfo m_orderinfo;
	/**
	 * Counts every successful delivery, including the final one that ends the walk. getMib's wait
	 * loop keeps waiting past its first 50 naps only when this is above zero.
	 */
	private int m_recd = 0;
	/**
	 * Order number passed to placeGetNextOrder. Each call stores the value it returns, and the
	 * next call passes that value in.
	 */
	private int m_iOrderNumStart;

	private String host = null;
	private String community = null;
	/**
	 * Set once any reply inside the subtree has been parsed. If it is still false when createPage
	 * runs, the page becomes a no-data error.
	 */
	private boolean gotOne = false;
	private String DoGraphs = null;
	private String GraphsOnTop = null;
	private HttpSession session = null;
	private HttpServletResponse response = null;
	/**
	 * Set by deliverSuccessfulOrder when the walk leaves the subtree or repeats an OID. getMib's
	 * wait loop breaks on it, and getMib clears it again before returning.
	 */
	public boolean gotAll = false;
	/**
	 * Set by the constructor's catches or by deliverFailedOrder. It stops the wait loop and
	 * switches both getMib and createPage to the error output.
	 */
	public boolean gotErr = false;
	/**
	 * Message pair. errors[0] is the headline and errors[1] the detail. Both the SnmpErrors
	 * helpers and deliverFailedOrder fill these two slots, and the error formatters read them.
	 */
	public String errors[] = null;
	/**
	 * One-element array holding the OID last asked for. getMib seeds it with OSAPrefix and
	 * deliverSuccessfulOrder advances it, so getNext must not run before getMib has set it.
	 */
	private String[] IDs = null;

	/**
	 * One Vector per column, appended in delivery order. Rows line up only by position: createPage
	 * takes element k of each Vector as the same port. That holds when the agent returns every
	 * column for the same indexes in the same order.
	 */
	private Vector Number = new Vector();
	private Vector Type = new Vector();
	private Vector HardwareState = new Vector();
	private Vector ServiceMode = new Vector();
	private Vector DisabledStatus = new Vector();
	private Vector ConfigName = new Vector();
	private Vector ConfigSpeed = new Vector();
	private Vector ActiveSpeed = new Vector();
	private Vector MacAddrActive = new Vector();
	private Vector MacAddrBurntIn = new Vector();
	private Vector UserData = new Vector();
	private Vector OutPackets = new Vector();
	private Vector InPackets = new Vector();
	private Vector InGroupFrames = new Vector();
	private Vector InBroadCastFrames = new Vector();
	private Vector Name = new Vector();
	private Vector UnknownIPFrames = new Vector();
	private Vector GroupMacAddrs = new Vector();

	/**
	 * Graph state per counter. NumInGraph and GraphLabel hold what the last getTrendValue call in
	 * getMib returned. GraphValues first holds each row's table index and is then overwritten with
	 * the trend value. ValueList is the array copy that createPage hands to the graph builder.
	 */
	private int OutPacketsNumInGraph = 0;
	private String OutPacketsGraphLabel = "";
	private Vector OutPacketsGraphValues = new Vector();
	private String[] OutPacketsValueList = null;
	private int InPacketsNumInGraph = 0;
	private String InPacketsGraphLabel = "";
	private Vector InPacketsGraphValues = new Vector();
	private String[] InPacketsValueList = null;
	private int GroupFramesNumInGraph = 0;
	private String GroupFramesGraphLabel = "";
	private Vector GroupFramesGraphValues = new Vector();
	private String[] GroupFramesValueList = null;
	private int BroadcastNumInGraph = 0;
	private String BroadcastGraphLabel = "";
	private Vector BroadcastGraphValues = new Vector();
	private String[] BroadcastValueList = null;
	private int UnknownIPNumInGraph = 0;
	private String UnknownIPGraphLabel = "";
	private Vector UnknownIPGraphValues = new Vector();
	private String[] UnknownIPValueList = null;
	/**
	 * ValueLabel is a two-slot output for getTrendValue: slot 0 is read as the graph label and
	 * slot 1 as the value. SeriesLabels holds the port name of each row for the graph legend.
	 */
	private String[] ValueLabel = null;
	private String[] SeriesLabels = null;

	/**
	 * Stores the request settings, allocates the graph arrays and opens the remote SNMP session. A
	 * failure to open it does not throw. Each caught exception fills errors through SnmpErrors,
	 * logs to standard error and sets gotErr, so callers must check gotErr rather than expect an
	 * exception.
	 */
	public OsaEthernet(String gHost,
			String gCommunity,
			HttpSession gSession,
			String gDoGraphs,
			String gGraphsOnTop,
			HttpServletResponse gResponse) {
		// Exactly two slots, because every error formatter in this class reads errors[0] and
		// errors[1].
		errors = new String[2];
		host = gHost;
		community = gCommunity;
		session = gSession;
		DoGraphs = gDoGraphs;
		GraphsOnTop = gGraphsOnTop;
		response = gResponse;
		// Each graph series has a fixed capacity of 1000 rows. createPage writes slot k for each
		// row, and the empty catches there absorb an index past 999 along with missing values.
		OutPacketsValueList = new String[1000];
		InPacketsValueList = new String[1000];
		GroupFramesValueList = new String[1000];
		BroadcastValueList = new String[1000];
		UnknownIPValueList = new String[1000];
		ValueLabel = new String[2];
		SeriesLabels = new String[1000];

		// These belong to this instance. Each new instance resets the received count
		// and the starting order number.
		m_orderinfo = new SnmpOrderInfo(1, 3, 0L);
		m_recd = 0;
		m_iOrderNumStart = 1;

		try {
			// Because m_service is static, this assignment also changes the service seen by any
			// other live instance.
			m_service = SnmpLocalInterfaces.getService();
			SnmpServiceConfiguration serviceConfig = SnmpLocalInterfaces.getServiceConfiguration(m_service);
			serviceConfig.setBufferDelay(100);

			CSMSecurityInfo secInfo = new CSMSecurityInfo(gCommunity, "");

			SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory = SnmpLocalInterfaces.getAuthoritativeSessionFactory();
			// 161 is the standard SNMP agent port. The community string from the caller travels
			// inside secInfo.
			m_cSnmpRemoteAuthoritativeSession = cSnmpAuthoritativeSessionFactory.createRemoteAuthoritativeSession(gHost, 161, 0, secInfo);
		} // end try
		catch (SocketException e) {
			SnmpErrors.socketError(errors, host);
			System.err.println("SOCKET EXCEPTION: " + e.getMessage());
			System.err.flush();
			gotErr = true;
		}                                 
		catch (UnknownHostException ue){
			SnmpErrors.unknownHostError(errors, host);
			System.err.println("UNKNOWNHOST EXCEPTION: " + ue.getMessage());
			System.err.flush();
			gotErr = true;
		}
		catch (com.qualelio.services.protocol.snmp.SnmpSecurityException se){
			SnmpErrors.snmpExceptionError(errors, host);
			System.err.println("SNMPSECURITY EXCEPTION: " + se.getMessage());
			System.err.flush();
			gotErr = true;
		}
		return;
	}

	/**
	 * Places one get-next order for the OID in IDs[0], naming this object as the customer. The
	 * reply comes back through deliverSuccessfulOrder or deliverFailedOrder while getMib sleeps.
	 */
	public void getNext() {
		m_iOrderNumStart = m_service.placeGetNextOrder(m_cSnmpRemoteAuthoritativeSession, m_orderinfo, false, IDs, this, m_iOrderNumStart);
	}

	/**
	 * Callback for one get-next reply. It first decides whether the walk is over. If not, it
	 * records the OID and orders the next one before parsing this value, so every accepted reply
	 * chains exactly one further request and the walk stays strictly sequential.
	 */
	public void deliverSuccessfulOrder(int iOrderNum, SnmpVarBind vb) {
		String newvalue = vb.getStringValue();
		m_recd++;
		String OID = vb.getName();
		// Clamps the cut length so that a reply OID shorter than OSAPrefix can still be cut
		// without a substring exception. Such a short OID then fails the prefix test below.
		int EndLen = OSAPrefix.length();
		if (EndLen > OID.length()) {
			EndLen = OID.length();
		}
		String OIDprefix = OID.substring(0, EndLen);
		// The walk ends when the reply lies outside the subtree or equals the OID just asked for.
		// The second test stops an agent that keeps answering with the same OID. In both cases the
		// value is dropped and no further order is placed.
		if (OIDprefix.compareTo(OSAPrefix) != 0 || IDs[0].compareTo(vb.getName()) == 0) {
			gotAll = true;
			return;
		}
		// The OID must be recorded before getNext runs, because getNext reads IDs[0] to build the
		// next order and the repeat test above compares against it.
		IDs[0] = vb.getName();
		getNext();
		// Splits the suffix after OSAPrefix and its dot. For OSAPrefix + ".16.7", EndLen + 1
		// points at "16" and n at the following dot, so Entry is "16" (the name column) and
		// curIndex is "7". This relies on the suffix having the form column.index.
		int n = OID.indexOf(".", EndLen + 1);
		String Entry = OID.substring(EndLen + 1, n);
		String curIndex = OID.substring(n + 1, OID.length());
		gotOne = true;
		// This is a standalone if, not the head of the else-if chain that follows. Each Entry
		// equals at most one column number, so the outcome is the same.
		if (Entry.compareTo(OSAEthPortNumber) == 0) {
			Number.addElement(newvalue);
		}
		if (Entry.compareTo(OSAEthPortType) == 0) {
			// Only the codes 65 and 81 are named. Any other type value is stored as "Unknown".
			String outtemp = "Unknown";
			if (newvalue.compareTo("65") == 0) {
				outtemp = "Gigabit Ethernet";
			}
			if (newvalue.compareTo("81") == 0) {
				outtemp = "Fast Ethernet";
			}
			Type.addElement(outtemp);
		} else if (Entry.compareTo(OSAEthPortHardwareState) == 0) {
			HardwareState.addElement(decodeHardwareState(newvalue));
		} else if (Entry.compareTo(OSAEthPortServiceMode) == 0) {
			// Only "0" and "1" are named; any other value is stored as "Unknown".
			String outtemp = "Unknown";
			if (newvalue.compareTo("0") == 0) {
				outtemp = "Non-Service Mode";
			} else if (newvalue.compareTo("1") == 0) {
				outtemp = "Service Mode";
			}
			ServiceMode.addElement(outtemp);
		} else if (Entry.compareTo(OSAEthPortDisabledStatus) == 0) {
			// The decoded string is matched against single-flag values only. Anything else, such
			// as "0003" for two flags together, falls through to "Unknown".
			String inDisabled = SnmpFunctions.decodeHexOctet(newvalue);
			String outtemp = "Unknown";
			if (inDisabled.compareTo("0000") == 0) {
				outtemp = "Not Disabled";
			} else if (inDisabled.compareTo("0001") == 0) {
				outtemp = "Disabled internal port failure";
			} else if (inDisabled.compareTo("0002") == 0) {
				outtemp = "Disabled service processor request";
			} else if (inDisabled.compareTo("0004") == 0) {
				outtemp = "Disabled network request";
			} else if (inDisabled.compareTo("0008") == 0) {
				outtemp = "Disabled OSA/SF request";
			} else if (inDisabled.compareTo("0010") == 0) {
				outtemp = "Disabled configuration change";
			} else if (inDisabled.compareTo("0020") == 0) {
				outtemp = "Disabled link failure threshold exceeded";
			} else if (inDisabled.compareTo("0040") == 0) {
				outtemp = "Disabled port temporarily disabled";
			}
			DisabledStatus.addElement(outtemp);
		} else if (Entry.compareTo(OSAEthPortConfigName) == 0) {
			ConfigName.addElement(newvalue);
		} else if (Entry.compareTo(OSAEthPortConfigSpeed) == 0) {
			ConfigSpeed.addElement(decodeConfigSpeed(newvalue));
		} else if (Entry.compareTo(OSAEthPortActiveSpeed) == 0) {
			String outtemp = "Unknown";
			// A zero active speed is shown as "Unknown" rather than passed on, because
			// decodeConfigSpeed would render 0 as "Auto Negotiate".
			if (newvalue.compareTo("0") != 0) {
				outtemp = decodeConfigSpeed(newvalue);
			}
			ActiveSpeed.addElement(outtemp);
		} else if (Entry.compareTo(OSAEthPortMacAddrActive) == 0) {
			MacAddrActive.addElement(newvalue);
		} else if (Entry.compareTo(OSAEthPortMacAddrBurntIn) == 0) {
			MacAddrBurntIn.addElement(newvalue);
		} else if (Entry.compareTo(OSAEthPortUserData) == 0) {
			UserData.addElement(newvalue);
		} else if (Entry.compareTo(OSAEthPortOutPackets) == 0) {
			// A counter that is empty or starts with a space is stored as "0", so the trend step
			// and the number formatting always get a value. The row's table index goes into the
			// matching GraphValues Vector, where getMib uses it to build the trend key; the four
			// counter branches below work the same way.
			if (newvalue.length() == 0 ||
					Character.isSpaceChar(newvalue.charAt(0))) {
				newvalue = "0";
			}
			OutPackets.addElement(newvalue);
			OutPacketsGraphValues.addElement(curIndex);
		} else if (Entry.compareTo(OSAEthPortInPackets) == 0) {
			if (newvalue.length() == 0 ||
					Character.isSpaceChar(newvalue.charAt(0))) {
				newvalue = "0";
			}
			InPackets.addElement(newvalue);
			InPacketsGraphValues.addElement(curIndex);
		} else if (Entry.compareTo(OSAEthPortInGroupFrames) == 0) {
			if (newvalue.length() == 0 ||
					Character.isSpaceChar(newvalue.charAt(0))) {
				newvalue = "0";
			}
			InGroupFrames.addElement(newvalue);
			GroupFramesGraphValues.addElement(curIndex);
		} else if (Entry.compareTo(OSAEthPortInBroadCastFrames) == 0) {
			if (newvalue.length() == 0 ||
					Character.isSpaceChar(newvalue.charAt(0))) {
				newvalue = "0";
			}
			InBroadCastFrames.addElement(newvalue);
			BroadcastGraphValues.addElement(curIndex);
		} else if (Entry.compareTo(OSAEthPortName) == 0) {
			Name.addElement(newvalue);
		} else if (Entry.compareTo(OSAEthPortUnknownIPFrames) == 0) {
			if (newvalue.length() == 0 ||
					Character.isSpaceChar(newvalue.charAt(0))) {
				newvalue = "0";
			}
			UnknownIPFrames.addElement(newvalue);
			UnknownIPGraphValues.addElement(curIndex);
		} else if (Entry.compareTo(OSAEthPortGroupMacAddrs) == 0) {
			GroupMacAddrs.addElement(newvalue);
		}
		return;
	}

	/**
	 * Callback for an order that failed. Both branches log the status, fill both error slots and
	 * set gotErr. A timeout gets a hint about the address, the community and filtering. Any other
	 * status reports the order number and the last OID asked for.
	 */
	public void deliverFailedOrder(int iOrderNum, int errorStatus) {
		switch (errorStatus) {
			case SnmpConstants.TIMEOUT:
				System.err.println("SNMP Error Status Number: " + errorStatus);
				System.err.flush();
	        	errors[0] = "SNMP Error: " +
	        	            SnmpConstants.errorIDToString(errorStatus);
				errors[1] = "Please check that host ip address and community are valid.  If so, check for restrictions on router filter.";
				break;
			default:
				System.err.println("SNMP Error Status Number: " + errorStatus);
				System.err.flush();
	        	errors[0] = "SNMP Error: " + 
	        	            SnmpConstants.errorIDToString(errorStatus);
	        	errors[1] = "At order " + iOrderNum + "<br>and OID " +
	        	            IDs[0];
		}
		gotErr = true;
	}

	/**
	 * Builds the report from the collected Vectors: four HTML tables (ports, configuration,
	 * traffic, MAC addresses) with one row per element of Number, then up to five graphs, arranged
	 * according to GraphsOnTop. It also copies each row's trend value into the arrays the graphs
	 * read, so getMib's trend step must run first. If gotErr is set or nothing arrived, the whole
	 * page is replaced by the error block.
	 */
	public StringBuffer createPage() {
		StringBuffer page = new StringBuffer();
		StringBuffer Base = new StringBuffer();
		StringBuffer Load = new StringBuffer();
		StringBuffer Config = new StringBuffer();
		StringBuffer MAC = new StringBuffer();
		String tempStr = null;
		double dbltemp = 0;
		java.util.Enumeration vectEnum = Number.elements();
		// k is the row index into every Vector during the loop. After the loop it is the row count
		// handed to the graph builder.
		int k = 0;
		// Rows are driven by Number alone. With no port numbers, no table and no menu header are
		// built, even if other columns arrived.
		if (!Number.isEmpty()) {
			CFunctions.getCurrentTime();
			Menu.setupSNMP(host, session, "OSA Ethernet", "1.11", false, response, page);
			if (DoGraphs.compareTo("on") == 0) {
				// Falls back to a second logo key when the first one yields an empty string.
				String Logo = GFunctions.getLogo("1.6.OutPackets", "OSA", session);
				if (Logo.length() == 0) {
					Logo = GFunctions.getLogo("1.6.CPUUtilization", "Cisco OSA", session);
				}
				page.append(Logo);
			}
			// Each table opens here and is closed after the loop. The header and help-link rows
			// must be appended before any data row, so the columns stay in the order of the cells
			// appended in the loop.
			Base.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
			Config.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
			Config.append("<caption align=left><b>Configuration</b></caption>");
			MAC.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
			MAC.append("<caption align=left><b>MAC Addresses</b></caption>");
			Load.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
			Load.append("<caption align=left><b>Traffic / Errors</b></caption>");

			// Row labels
			Base.append("<th><small>Name</small></th>");
			Base.append("<th><small>Port Number</small></th>");
			Base.append("<th><small>Description</small></th>");
			Base.append("<th><small>Type</small></th>");
			Base.append("<th><small>Config Name</small></th>");
			Base.append("<th><small>Config Speed</small></th>");
			Base.append("<tr>");
			// Help links
			Base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osaetherport.htm#Name><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
			Base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osaetherport.htm#Number><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
			Base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osaetherport.htm#Description><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
			Base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osaetherport.htm#Type><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
			Base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osaetherport.htm#ConfigurationName><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
			Base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osaetherport.htm#ConfigurationSpeed><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
			Base.append("<tr>");
			Config.append("<th><small>Port Number</small></th>");
			Config.append("<th><small>Active Speed</small></th>");
			Config.append("<th><small>Hardware State</small></th>");
			Config.append("<th><small>Disabled Status</small></th>");
			Config.append("<th><small>Service Mode</small></th>");
			Config.append("<tr>");
			Config.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osaetherport.htm#Number><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
			Config.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osaetherport.htm#ActiveSpeed><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
			Config.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osaetherport.htm#HardwareState><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
			Config.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osaetherport.htm#DisabledStatus><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
			Config.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osaetherport.htm#ServiceMode><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
			Config.append("<tr>");
			MAC.append("<th><small>Port Number</small></th>");
			MAC.append("<th><small>Active MAC Address</small></th>");
			MAC.append("<th><small>Burnt In MAC Address</small></th>");
			MAC.append("<th><small>MAC Group Addresses</small></th>");
			MAC.append("<tr>");
			MAC.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osaetherport.htm#Number><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
			MAC.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osaetherport.htm#MacAddrActive><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
			MAC.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osaetherport.htm#MacAddrBurntIn><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
			MAC.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osaetherport.htm#MacAddrGroup><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
			MAC.append("<tr>");
			Load.append("<th><small>Port Number</small></th>");
			Load.append("<th><small>Packets Out</small></th>");
			Load.append("<th><small>Packets In</small></th>");
			Load.append("<th><small>Group Frames In</small></th>");
			Load.append("<th><small>Broadcast Frames In</small></th>");
			Load.append("<th><small>Unknown IP Frames In</small></th>");
			Load.append("<tr>");
			Load.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osaetherport.htm#Number><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
			Load.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osaetherport.htm#OutPackets><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
			Load.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osaetherport.htm#InPackets><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
			Load.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osaetherport.htm#InGroupFrames><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
			Load.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osaetherport.htm#InBroadcastFrames><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
			Load.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osaetherport.htm#InUnknownIPFrames><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
			Load.append("<tr>");
			DecimalFormat AddCommas = new DecimalFormat("###,###,###,##0");
			// The enumeration only counts rows. Values are fetched by index k, so a column shorter
			// than Number produces a placeholder cell instead of shifting later rows.
			while (vectEnum.hasMoreElements()) {
				vectEnum.nextElement();
				try {
					// Vector.elementAt throws ArrayIndexOutOfBoundsException once k reaches a
					// column's size, and each catch below turns that into a placeholder cell. Text
					// supplied by the device is HTML-escaped before output. An empty value, or one
					// starting with a space, becomes a non-breaking space, so the cell is not
					// empty.
					tempStr = escapeHtml(Name.elementAt(k).toString());
					if (tempStr.length() == 0 ||
							Character.isSpaceChar(tempStr.charAt(0))) {
						tempStr = "&nbsp;";
					}
					Base.append("<td><small>" + tempStr + "</small></td>");
					// The series label is set only when a name exists for this row. Otherwise slot
					// k keeps its earlier content, which is null in a fresh instance.
					SeriesLabels[k] = tempStr.toString();
				} catch (ArrayIndexOutOfBoundsException e) {
					Base.append("<td>&nbsp;</td>");
				}
				try {
					tempStr = escapeHtml(Number.elementAt(k).toString());
					if (tempStr.length() == 0 ||
							Character.isSpaceChar(tempStr.charAt(0))) {
						tempStr = "&nbsp;";
					}
					Base.append("<td><small>" + tempStr + "</small></td>");
					// The port number is the key column of all four tables, so the same cell is
					// appended to each of them.
					Config.append("<td><small>" + tempStr + "</small></td>");
					MAC.append("<td><small>" + tempStr + "</small></td>");
					Load.append("<td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					Base.append("<td>&nbsp;</td>");
					Config.append("<td>&nbsp;</td>");
					MAC.append("<td>&nbsp;</td>");
					Load.append("<td>&nbsp;</td>");
				}
				try {
					tempStr = escapeHtml(UserData.elementAt(k).toString());
					if (tempStr.length() == 0 ||
							Character.isSpaceChar(tempStr.charAt(0))) {
						tempStr = "&nbsp;";
					}
					Base.append("<td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					Base.append("<td> - </td>");
				}
				try {
					// Type and the other decoded columns hold fixed text chosen in
					// deliverSuccessfulOrder, so they are appended without escaping.
					tempStr = Type.elementAt(k).toString();
					if (tempStr.length() == 0 ||
							Character.isSpaceChar(tempStr.charAt(0))) {
						tempStr = "&nbsp;";
					}
					Base.append("<td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					Base.append("<td>&nbsp;</td>");
				}
				try {
					tempStr = escapeHtml(ConfigName.elementAt(k).toString());
					if (tempStr.length() == 0 ||
							Character.isSpaceChar(tempStr.charAt(0))) {
						tempStr = "&nbsp;";
					}
					Base.append("<td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					Base.append("<td>&nbsp;</td>");
				}
				try {
					tempStr = ConfigSpeed.elementAt(k).toString();
					if (tempStr.length() == 0 ||
							Character.isSpaceChar(tempStr.charAt(0))) {
						tempStr = "&nbsp;";
					}
					Base.append("<td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					Base.append("<td>&nbsp;</td>");
				}
				try {
					tempStr = ActiveSpeed.elementAt(k).toString();
					if (tempStr.length() == 0 ||
							Character.isSpaceChar(tempStr.charAt(0))) {
						tempStr = "&nbsp;";
					}
					Config.append("<td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					Config.append("<td>&nbsp;</td>");
				}
				try {
					tempStr = HardwareState.elementAt(k).toString();
					if (tempStr.length() == 0 ||
							Character.isSpaceChar(tempStr.charAt(0))) {
						tempStr = "&nbsp;";
					}
					Config.append("<td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					Config.append("<td>&nbsp;</td>");
				}
				try {
					tempStr = DisabledStatus.elementAt(k).toString();
					if (tempStr.length() == 0 ||
							Character.isSpaceChar(tempStr.charAt(0))) {
						tempStr = "&nbsp;";
					}
					Config.append("<td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					Config.append("<td>&nbsp;</td>");
				}
				try {
					tempStr = ServiceMode.elementAt(k).toString();
					if (tempStr.length() == 0 ||
							Character.isSpaceChar(tempStr.charAt(0))) {
						tempStr = "&nbsp;";
					}
					Config.append("<td><small>" + tempStr + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					Config.append("<td>&nbsp;</td>");
				}
				try {
					// MAC values go through decodeHexOctet before display. Missing rows get a
					// blank cell.
					String inAddrActive = SnmpFunctions.decodeHexOctet(MacAddrActive.elementAt(k).toString());
					MAC.append("<td><small>" + inAddrActive + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					MAC.append("<td>&nbsp;</td>");
				}
				try {
					String inAddrBurnt = SnmpFunctions.decodeHexOctet(MacAddrBurntIn.elementAt(k).toString());
					MAC.append("<td><small>" + inAddrBurnt + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					MAC.append("<td>&nbsp;</td>");
				}
				try {
					String inGroupMAC = SnmpFunctions.decodeHexOctet(GroupMacAddrs.elementAt(k).toString());
					MAC.append("<td><small>" + inGroupMAC + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					MAC.append("<td>&nbsp;</td>");
				}
				try {
					// Counters are parsed as double only for formatting: "1234567" prints as
					// "1,234,567", and a value that fails to parse prints as 0.
					String strConvert = OutPackets.elementAt(k).toString();
					dbltemp = 0;
					try {
						dbltemp = Double.parseDouble(strConvert);
					} catch (NumberFormatException e) {
						dbltemp = 0;
					}
					Load.append("<td align=right><small>" + AddCommas.format(dbltemp) + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					Load.append("<td>&nbsp;</td>");
				}
				try {
					// Copies this row's trend value into the graph array. The empty catch skips
					// rows with no value for this counter and any k beyond the array's 1000 slots.
					OutPacketsValueList[k] = OutPacketsGraphValues.elementAt(k).toString();
				} catch (ArrayIndexOutOfBoundsException f) {
				}
				try {
					String strConvert = InPackets.elementAt(k).toString();
					dbltemp = 0;
					try {
						dbltemp = Double.parseDouble(strConvert);
					} catch (NumberFormatException e) {
						dbltemp = 0;
					}
					Load.append("<td align=right><small>" + AddCommas.format(dbltemp) + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					Load.append("<td>&nbsp;</td>");
				}
				try {
					InPacketsValueList[k] = InPacketsGraphValues.elementAt(k).toString();
				} catch (ArrayIndexOutOfBoundsException f) {
				}
				try {
					String strConvert = InGroupFrames.elementAt(k).toString();
					dbltemp = 0;
					try {
						dbltemp = Double.parseDouble(strConvert);
					} catch (NumberFormatException e) {
						dbltemp = 0;
					}
					Load.append("<td align=right><small>" + AddCommas.format(dbltemp) + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					Load.append("<td>&nbsp;</td>");
				}
				try {
					GroupFramesValueList[k] = GroupFramesGraphValues.elementAt(k).toString();
				} catch (ArrayIndexOutOfBoundsException f) {
				}
				try {
					String strConvert = InBroadCastFrames.elementAt(k).toString();
					dbltemp = 0;
					try {
						dbltemp = Double.parseDouble(strConvert);
					} catch (NumberFormatException e) {
						dbltemp = 0;
					}
					Load.append("<td align=right><small>" + AddCommas.format(dbltemp) + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					Load.append("<td>&nbsp;</td>");
				}
				try {
					BroadcastValueList[k] = BroadcastGraphValues.elementAt(k).toString();
				} catch (ArrayIndexOutOfBoundsException f) {
				}
				try {
					String strConvert = UnknownIPFrames.elementAt(k).toString();
					dbltemp = 0;
					try {
						dbltemp = Double.parseDouble(strConvert);
					} catch (NumberFormatException e) {
						dbltemp = 0;
					}
					Load.append("<td align=right><small>" + AddCommas.format(dbltemp) + "</small></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					Load.append("<td>&nbsp;</td>");
				}
				try {
					UnknownIPValueList[k] = UnknownIPGraphValues.elementAt(k).toString();
				} catch (ArrayIndexOutOfBoundsException f) {
				}
				k++;
				Base.append("</tr>");
				Config.append("</tr>");
				MAC.append("</tr>");
				Load.append("</tr>");
			} // end while
			Base.append("</table></center>");
			Config.append("</table></center>");
			MAC.append("</table></center>");
			Load.append("</table></center>");
		} // end if not empty
		// Graph part
		StringBuffer GPage1 = new StringBuffer();
		StringBuffer GPage2 = new StringBuffer();
		StringBuffer GPage3 = new StringBuffer();
		StringBuffer GPage4 = new StringBuffer();
		StringBuffer GPage5 = new StringBuffer();
		// Graphs are built only when DoGraphs is exactly "on". Otherwise the five buffers stay
		// empty and add nothing to the page.
		if (DoGraphs.compareTo("on") == 0) {
			// Extract graphing parameters
			String DefaultHeight = "200";
			String DefaultBarFormat = "No";
			String DefaultWidth = "600";
			String DefaultType = "Bar";

			// Graphs show at most the first ten rows; a device with 14 rows still passes 10 as the
			// series count.
			if (k > 10) {
				k = 10;
			}

			// Extract hidden list
			int NumHidden = 0;
			boolean HideIt = false;
			String[] Hidden = null;
			Hidden = new String[100];
			// Fills Hidden, which has room for up to 100 entries, for report 1.11. hideGraph then
			// decides for each graph key. A graph it hides keeps an empty buffer, so nothing is
			// drawn in its place.
			NumHidden = GFunctions.getAllHiddenReports("1.11", session, Hidden);
			HideIt = GFunctions.hideGraph("1.11.OutPackets", NumHidden, session, Hidden);
			// Each graph gets the shared series labels, its own value array and k as the row
			// count, with common defaults for type and size.
			if (!HideIt) GPage1 = GFunctions.getMultSeriesGraph("1.11.OutPackets",
					OutPacketsNumInGraph,
					OutPacketsGraphLabel,
					"Packets Out",
					"# Packets",
					SeriesLabels,
					OutPacketsValueList,
					session,
					DefaultType,
					DefaultHeight,
					DefaultWidth,
					DefaultBarFormat,
					k);
			HideIt = GFunctions.hideGraph("1.11.InPackets", NumHidden, session, Hidden);
			if (!HideIt) GPage2 = GFunctions.getMultSeriesGraph("1.11.InPackets",
					InPacketsNumInGraph,
					InPacketsGraphLabel,
					"Packets In",
					"# packets",
					SeriesLabels,
					InPacketsValueList,
					session,
					DefaultType,
					DefaultHeight,
					DefaultWidth,
					DefaultBarFormat,
					k);
			HideIt = GFunctions.hideGraph("1.11.GroupFrames", NumHidden, session, Hidden);
			if (!HideIt) GPage3 = GFunctions.getMultSeriesGraph("1.11.GroupFrames",
					GroupFramesNumInGraph,
					GroupFramesGraphLabel,
					"Group Frames In",
					"# Frames",
					SeriesLabels,
					GroupFramesValueList,
					session,
					DefaultType,
					DefaultHeight,
					DefaultWidth,
					DefaultBarFormat,
					k);
			HideIt = GFunctions.hideGraph("1.11.Broadcast", NumHidden, session, Hidden);
			if (!HideIt) GPage4 = GFunctions.getMultSeriesGraph("1.11.Broadcast",
					BroadcastNumInGraph,
					BroadcastGraphLabel,
					"Broadcast Frames In",
					"# Frames",
					SeriesLabels,
					BroadcastValueList,
					session,
					DefaultType,
					DefaultHeight,
					DefaultWidth,
					DefaultBarFormat,
					k);
			HideIt = GFunctions.hideGraph("1.11.UnknownIP", NumHidden, session, Hidden);
			if (!HideIt) GPage5 = GFunctions.getMultSeriesGraph("1.11.UnknownIP",
					UnknownIPNumInGraph,
					UnknownIPGraphLabel,
					"Unknown IP Frames In",
					"# Frames",
					SeriesLabels,
					UnknownIPValueList,
					session,
					DefaultType,
					DefaultHeight,
					DefaultWidth,
					DefaultBarFormat,
					k);
		} // end drawing graphs

		// If no reply inside the subtree was parsed, the page becomes a no-data error, overriding
		// whatever tables were built.
		if (!gotOne) {
			SnmpErrors.noDataFound(errors);
			gotErr = true;
		}

		// Page format.
		if (gotErr) {
			// The error block replaces everything appended so far, including the menu header and
			// the logo.
			page = CErrors.formatErrors(errors[0], errors[1], "350");
		} else {
			// With GraphsOnTop set to "off", the tables come first and a link jumps down to the
			// graphs. Any other value puts the graphs first and the tables after the Report
			// anchor.
			if (GraphsOnTop.compareTo("off") == 0) {
				if (DoGraphs.compareTo("on") == 0) {
					page.append("<A href=#Graph>Graphs</a><br>");
				}
				page.append(Base + "<br>");
				page.append(Config + "<br>");
				page.append(Load + "<br>");
				page.append(MAC + "<br>");
			}

			if (GraphsOnTop.compareTo("off") != 0 && DoGraphs.compareTo("on") == 0) {
				page.append("<A href=#Report>Report</a><br>");
			}

			page.append("<A name=Graph> </a>");
			if (GraphsOnTop.compareTo("off") == 0 && DoGraphs.compareTo("on") == 0) {
				page.append("<A href=#Top>Top</a><br>");
			}

			// The Graph anchor and all five graph buffers are always appended. Empty buffers add
			// nothing, so with graphs off only the anchor remains.
			page.append("<center>" + GPage1 + GPage2 + GPage3 + GPage4);
			page.append(GPage5 + "</center><br>");
			if (GraphsOnTop.compareTo("off") != 0) {
				page.append("<A name=Report> </a>");
				page.append("<A href=#Top>Top</a><br>");
				page.append(Base + "<br>");
				page.append(Config + "<br>");
				page.append(Load + "<br>");
				page.append(MAC + "<br>");
			}
		}
		return page;
	}

	/**
	 * Runs a complete poll: clears stale trend entries, starts the walk at OSAPrefix, waits for it
	 * to finish or fail, stores counter trends when graphing is on, and returns either the error
	 * block or createPage's report. It blocks the calling thread while waiting. It must be called
	 * after the constructor and before cleanUpResources.
	 */
	public StringBuffer getMib() {
		int j;
		//
		// get
		// 
		IDs = new String[1];
		// The walk starts at the subtree root, so the first get-next returns the first column
		// entry below it.
		IDs[0] = OSAPrefix;
		int cntSleep = 0;
		String[] SavedName = null;
		SavedName = new String[5];
		SavedName[0] = "SNMP.OSAEthOutPackets";
		SavedName[1] = "SNMP.OSAEthInPackets";
		SavedName[2] = "SNMP.OSAEthGroupFrames";
		SavedName[3] = "SNMP.OSAEthBroadcast";
		SavedName[4] = "SNMP.OSAEthUnknownIP";
		String[] ParmList = null;
		// Five names times indexes 1 to 99 times three variants gives 5 * 99 * 3 = 1485 slots. For
		// example, index 7 of the second name yields "SNMP.OSAEthInPackets7",
		// "SNMP.OSAEthInPackets7Last" and "SNMP.OSAEthInPackets7LabelLast".
		ParmList = new String[SavedName.length * 99 * 3];
		int p = 0;
		int indexToDo = 0;
		for (int i = 0; i < SavedName.length; i++) {
			for (indexToDo = 1; indexToDo < 100; indexToDo++) {
				ParmList[p] = SavedName[i] + indexToDo;
				p++;
				ParmList[p] = SavedName[i] + indexToDo + "Last";
				p++;
				ParmList[p] = SavedName[i] + indexToDo + "LabelLast";
				p++;
			}
		}
		// Each name times 99 indexes times three entries fills every slot. numParms is the last
		// filled index.
		int numParms = p - 1;
		// The names listed for removal cover table indexes 1 to 99 only.
		GFunctions.checkRemoveOldTrend("SNMP.Address", host, ParmList, numParms, session);

		// Starts the walk. From here on, each accepted reply places the next order itself.
		getNext();

		//
		// now wait for delivery of orders from BufferThread
		//
		try {
			// Waits in 200 ms naps. With no reply at all, it gives up after 50 naps, about 10
			// seconds. Once at least one reply has arrived, the counter restarts when it reaches
			// 50, so the wait then lasts until gotAll or gotErr is set.
			while (!gotErr && cntSleep < 50) {
				Thread.currentThread().sleep(200);
				if (gotAll == true) {
					break;
				}
				cntSleep++;
				if (cntSleep == 50 && m_recd > 0) {
					cntSleep = 0;
				}
			}
		} catch (InterruptedException insomnia) {
		}
		// save results in trend for graphing
		if (!gotErr) {
			if (DoGraphs.compareTo("on") == 0) {
				// For each stored counter, the key is the name prefix plus the table index held in
				// GraphValues, e.g. "SNMP.OSAEthOutPackets3". getTrendValue fills ValueLabel, and
				// its slot 1 then replaces the index in GraphValues. The count and label kept are
				// those of the last row.
				for (j = 0; j < OutPackets.size(); j++) {
					OutPacketsNumInGraph = GFunctions.getTrendValue("1.11.OutPackets", "SNMP.OSAEthOutPackets" + OutPacketsGraphValues.elementAt(j), (String) OutPackets.elementAt(j), session, ValueLabel, false);
					OutPacketsGraphLabel = ValueLabel[0];
					OutPacketsGraphValues.setElementAt(ValueLabel[1], j);
				}
				for (j = 0; j < InPackets.size(); j++) {
					InPacketsNumInGraph = GFunctions.getTrendValue("1.11.InPackets", "SNMP.OSAEthInPackets" + InPacketsGraphValues.elementAt(j), (String) InPackets.elementAt(j), session, ValueLabel, false);
					InPacketsGraphLabel = ValueLabel[0];
					InPacketsGraphValues.setElementAt(ValueLabel[1], j);
				}
				for (j = 0; j < InGroupFrames.size(); j++) {
					GroupFramesNumInGraph = GFunctions.getTrendValue("1.11.GroupFrames", "SNMP.OSAEthGroupFrames" + GroupFramesGraphValues.elementAt(j), (String) InGroupFrames.elementAt(j), session, ValueLabel, false);
					GroupFramesGraphLabel = ValueLabel[0];
					GroupFramesGraphValues.setElementAt(ValueLabel[1], j);
				}
				for (j = 0; j < InBroadCastFrames.size(); j++) {
					BroadcastNumInGraph = GFunctions.getTrendValue("1.11.Broadcast", "SNMP.OSAEthBroadcast" + BroadcastGraphValues.elementAt(j), (String) InBroadCastFrames.elementAt(j), session, ValueLabel, false);
					BroadcastGraphLabel = ValueLabel[0];
					BroadcastGraphValues.setElementAt(ValueLabel[1], j);
				}
				for (j = 0; j < UnknownIPFrames.size(); j++) {
					UnknownIPNumInGraph = GFunctions.getTrendValue("1.11.UnknownIP", "SNMP.OSAEthUnknownIP" + UnknownIPGraphValues.elementAt(j), (String) UnknownIPFrames.elementAt(j), session, ValueLabel, false);
					UnknownIPGraphLabel = ValueLabel[0];
					UnknownIPGraphValues.setElementAt(ValueLabel[1], j);
				}
			}
		}
		StringBuffer newpage;
		// An error from the walk returns the SnmpErrors block without calling createPage, so no
		// tables or graphs are built.
		if (gotErr) {
			newpage = SnmpErrors.formatErrors(errors[0], errors[1]);
		} else {
			newpage = createPage();
		}
		// reset the completion switch for the next poll
		gotAll = false;

		return newpage;
	}
	// release the references held by this instance
	void cleanUpResources() {
		// Must be the last call on the instance. getMib and createPage call compareTo on DoGraphs
		// and GraphsOnTop, which are null afterwards.
		host = null;
		community = null;
		DoGraphs = null;
		GraphsOnTop = null;
		session = null;
		CFunctions.cleanUpArr(errors);
		CFunctions.cleanUpArr(IDs);
		CFunctions.cleanUpVector(Number);
		CFunctions.cleanUpVector(Type);
		CFunctions.cleanUpVector(HardwareState);
		CFunctions.cleanUpVector(ServiceMode);
		CFunctions.cleanUpVector(DisabledStatus);
		CFunctions.cleanUpVector(ConfigName);
		CFunctions.cleanUpVector(ConfigSpeed);
		CFunctions.cleanUpVector(ActiveSpeed);
		CFunctions.cleanUpVector(MacAddrActive);
		CFunctions.cleanUpVector(MacAddrBurntIn);
		CFunctions.cleanUpVector(UserData);
		CFunctions.cleanUpVector(OutPackets);
		CFunctions.cleanUpVector(InPackets);
		CFunctions.cleanUpVector(InGroupFrames);
		CFunctions.cleanUpVector(InBroadCastFrames);
		CFunctions.cleanUpVector(Name);
		CFunctions.cleanUpVector(UnknownIPFrames);
		CFunctions.cleanUpVector(GroupMacAddrs);
		OutPacketsGraphLabel = null;
		CFunctions.cleanUpVector(OutPacketsGraphValues);
		CFunctions.cleanUpArr(OutPacketsValueList);
		InPacketsGraphLabel = null;
		CFunctions.cleanUpVector(InPacketsGraphValues);
		CFunctions.cleanUpArr(InPacketsValueList);
		GroupFramesGraphLabel = null;
		CFunctions.cleanUpVector(GroupFramesGraphValues);
		CFunctions.cleanUpArr(GroupFramesValueList);
		BroadcastGraphLabel = null;
		CFunctions.cleanUpVector(BroadcastGraphValues);
		CFunctions.cleanUpArr(BroadcastValueList);
		UnknownIPGraphLabel = null;
		CFunctions.cleanUpVector(UnknownIPGraphValues);
		CFunctions.cleanUpArr(UnknownIPValueList);
		CFunctions.cleanUpArr(ValueLabel);
		CFunctions.cleanUpArr(SeriesLabels);
	}
    /**
     * Escapes the five HTML-special characters, e.g. a<b becomes a&lt;b. The input must be
     * non-null.
     */
    private static String escapeHtml(String in) {
        StringBuffer out = new StringBuffer(in.length());
        for (int i = 0; i < in.length(); i++) {
            char c = in.charAt(i);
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
     * Maps the numeric state to text: 2, 3 and 4 are named. Anything else, including text that
     * fails to parse (taken as 0), returns "Unknown"; for example, "4" gives "Enabled".
     */
    private String decodeHardwareState(String inState) {
        int inStateInt = 0;
        try {
            inStateInt = Integer.parseInt(inState);
        } catch (NumberFormatException e) {
            inStateInt = 0;
        }
        switch (inStateInt) {
            case 2:
                return "Link Failure";
            case 3:
                return "Disabled";
            case 4:
                return "Enabled";
            default:
                return "Unknown";
        }
    }
    /**
     * Looks the numeric code up in an eight-entry table in which codes 5 and 6 read "Unknown".
     * Text that fails to parse and values above 7 both fall back to index 0, so "9" renders as
     * "Auto Negotiate", while "4" gives "Full Duplex 100 MB".
     */
    private String decodeConfigSpeed(String inSpeed) {
        String[] Speeds = null;
        Speeds = new String[8];
        Speeds[0] = "Auto Negotiate";
        Speeds[1] = "Half Duplex 10 MB";
        Speeds[2] = "Full Duplex 10 MB";
        Speeds[3] = "Half Duplex 100 MB";
        Speeds[4] = "Full Duplex 100 MB";
        Speeds[5] = "Unknown";
        Speeds[6] = "Unknown";
        Speeds[7] = "Full Duplex 1000 MB";

        int inSpeedInt = 0;
        try {
            inSpeedInt = Integer.parseInt(inSpeed);
        } catch (NumberFormatException e) {
            inSpeedInt = 0;
        }
        if (inSpeedInt > 7) {
            inSpeedInt = 0;
        }
        return Speeds[inSpeedInt];
    }
}
