/*
 * Walks one SNMP table on a remote host and turns its rows into an HTML report with optional trend
 * graphs. The constructor calls init, which opens a session and resets all collections. getMib
 * then starts a GETNEXT walk through waitForOrder. Each reply comes back through
 * deliverSuccessfulOrder, which files the value into a per-column Vector and places the next
 * order, or through deliverFailedOrder, which records an error. The gotErr, gotOne and gotEnd
 * flags are shared between these callbacks and the waiting loop. After the walk, getMib lines the
 * columns up by position into three tables and two graphs, then clears the instance's data.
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

public class CiscoCip implements SnmpCustomer {
  /**
   * Every OID this walk accepts must begin with this prefix. The column number and row index
   * follow it, separated by dots.
   */
  private static final String CIP_PREF = "1.3.6.1.4.1.9.9.20.1.1.1";

  /**
   * Each constant is the column number that deliverSuccessfulOrder reads between the prefix and
   * the row index. It selects the Vector that receives the value.
   */
  private static final int CIP_INDEX	= 1;
  private static final int CIP_CARDENTRYNAME = 2;
  private static final int CIP_CARDENTRYTOTMEM	= 3;
  private static final int CIP_CARDENTRYFREEMEM	= 4;
  private static final int CIP_CARDENTRYCPUUTIL	= 5;
  private static final int CIP_CARDENTRYTIMESLRESET	= 6;
  private static final int CIP_CARDENTRYMAJORSWREVNR = 7;
  private static final int CIP_CARDENTRYMINORSWREVNR = 8;
  private static final int CIP_CARDENTRYMAJORHWREVNR = 9;
  private static final int CIP_CARDENTRYMINORHWREVNR = 10;
  private static final int CIP_CARDENTRYCPULOAD1M = 11;
  private static final int CIP_CARDENTRYCPULOAD5M = 12;
  private static final int CIP_CARDENTRYCPULOAD60M = 13;
  private static final int CIP_CARDENTRYDMALOAD1M = 14;
  private static final int CIP_CARDENTRYDMALOAD5M = 15;
  private static final int CIP_CARDENTRYDMALOAD60M = 16;

  // the number of times to try to get a response
  private static final int TOTAL_RETRIES = 50;
  // the services used by this instance's walk
  public SnmpService m_service;
  /**
   * These fields belong to each instance, so each init() sets its own service, session, order
   * info and order counter.
   */
  public SnmpServiceConfiguration m_serviceConfiguration;
  /**
   * This is the remote session every GETNEXT order is placed on. It stays null if init caught an
   * exception, and getMib then never starts the walk.
   */
  public SnmpAuthoritativeSession m_cSnmpRemoteAuthoritativeSession;
  public SnmpOrderInfo m_orderinfo;
  // used for sending, don't change here.
  public int m_iOrderNumStart;
  // a received counter, reset on init
  public int m_recd;
  // the current OID to process, this will change by each iteration
  private String[] m_szLastOID = null;
  private String[] labels = null;
  // a list of the current free memory value
  private String[] freeMemoryValueList = null;
  // a list of the current cpu util value
  private String[] cpuUtilValueList = null;
  // some temp values
  private String[] valueLabel = null;
  // the series labels
  private String[] seriesLabels = null;
  // hold the names of the graphs so they can be purged automatically
  private String[] savedName = null;
  // the vector lists
  private Vector index = null;
  /**
   * The name column drives the report. getMib emits one table row per element here, and the index
   * Vector is filled only alongside it.
   */
  private Vector name = null;
  private Vector totalMemory = null;
  private Vector freeMemory = null;
  private Vector cpuUtilization = null;
  private Vector timeLastReset = null;
  private Vector majorSwRevision = null;
  private Vector minorSwRevision = null;
  private Vector majorHwRevision = null;
  private Vector minorHwRevision = null;
  private Vector cpuLoad1m = null;
  private Vector cpuLoad5m = null;
  private Vector cpuLoad60m = null;
  private Vector dmaLoad1m = null;
  private Vector dmaLoad5m = null;
  private Vector dmaLoad60m = null;
  /**
   * These start as row indexes from the walk. getMib then overwrites each position with the second
   * value returned by the trend lookup, and those values become the graph data.
   */
  private Vector freeMemoryGraphValues = null;
  private Vector cpuUtilGraphValues = null;


  /**
   * Slot 0 holds the error headline and slot 1 the detail line, both passed to
   * CErrors.formatErrors.
   */
  private String[] errors = null;
  /**
   * Set by init failures, by deliverFailedOrder, or when no rows came back. It ends the wait loop
   * and replaces the whole page with the error block.
   */
  private boolean gotErr = false;
  /**
   * Set once any in-range reply arrives. From then on, waitForOrder no longer gives up after its
   * retry limit.
   */
  private boolean gotOne = false;
  /**
   * Set when a reply falls outside the prefix, meaning the walk has passed the end of the table.
   * It ends waitForOrder and enables the graph section.
   */
  private boolean gotEnd = false;
  // the string labels for the graphs
  private String cpuUtilGraphLabel = null;
  private String freeMemoryGraphLabel = null;
  // the host ip address
  private String host = null;
  // the community
  private String community = null;
  // report options
  private String doChanges = null;
  private String doGraphs = null;
  private String graphsOnTop = null;
  // the current user session
  private HttpSession session = null;
  // the servlet response object
  private HttpServletResponse response = null;
  /**
   * These hold the count returned by the last trend lookup for each graph, which is later passed
   * to getMultSeriesGraph.
   */
  private int freeMemoryNumInGraph;
  private int cpuUtilNumInGraph;

  /**
   * Stores the request parameters and runs init right away, so a new instance is ready for one
   * getMib call.
   */
  public CiscoCip(String host, String community, String doChanges, String doGraphs,
	HttpSession session, String graphsOnTop, HttpServletResponse response) {
	// send in the variables
	this.host = host;
	this.community = community;
	this.doChanges = doChanges;
	this.doGraphs = doGraphs;
	this.graphsOnTop = graphsOnTop;
	this.session = session;
	this.response = response;
	init();
  }

  /**
   * Resets counters and flags' companions, opens the SNMP session, and allocates every collection.
   * A socket, unknown-host or security failure fills errors and sets gotErr instead of throwing.
   */
  public void init() {
	errors = new String[2];
	// set up SNMP so we can send orders
	m_orderinfo = new SnmpOrderInfo(1, 3, 0L);
	m_recd = 0;
	m_iOrderNumStart = 1;
	// set up the SNMP session so we can send orders
	try {
	  // The service comes from SnmpLocalInterfaces. The configuration is changed on a local copy
	  // only; the m_serviceConfiguration field is left as is.
	  m_service = SnmpLocalInterfaces.getService();
	  SnmpServiceConfiguration serviceConfig =
		SnmpLocalInterfaces.getServiceConfiguration(m_service);
	  serviceConfig.setBufferDelay(100);
	  CSMSecurityInfo secInfo = new CSMSecurityInfo(community, "");
	  SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory =
		SnmpLocalInterfaces.getAuthoritativeSessionFactory();
	  // Connects to the host on the standard SNMP port 161, using the community string as the
	  // security info.
	  m_cSnmpRemoteAuthoritativeSession =
		cSnmpAuthoritativeSessionFactory.createRemoteAuthoritativeSession
		(host, 161, 0, secInfo);
	} catch (SocketException e) {
	  SnmpErrors.socketError(errors, host);
	  System.err.println("SOCKET EXCEPTION: "+e.getMessage());
	  System.err.flush();
	  gotErr = true;
	} catch (UnknownHostException ue) {
	  SnmpErrors.unknownHostError(errors, host);
	  System.err.println("UNKNOWNHOST EXCEPTION: "+ue.getMessage());
	  System.err.flush();
	  gotErr = true;
	} catch (SnmpSecurityException se) {
	  SnmpErrors.snmpExceptionError(errors, host);
	  System.err.println("SNMPSECURITY EXCEPTION: "+se.getMessage());
	  System.err.flush();
	  gotErr = true;
	}

	freeMemoryNumInGraph = 0;
	cpuUtilNumInGraph = 0;

	// assign list of pure numbers to var list so they can be sent to SNMP
	m_szLastOID = new String[1];
	// The walk starts from the bare prefix, so the first GETNEXT returns the first cell of the
	// table.
	m_szLastOID[0] = CIP_PREF;
	// value lists for the graphs
	freeMemoryValueList = new String[1000];
	// The graph value arrays are indexed by row number k in getMib, so they hold at most 1000
	// rows.
	cpuUtilValueList = new String[1000];
	valueLabel = new String[2];
	seriesLabels = new String[1000];
	// the data lists
	index = new Vector();
	name = new Vector();
	totalMemory = new Vector();
	freeMemory = new Vector();
	cpuUtilization = new Vector();
	timeLastReset = new Vector();
	majorSwRevision = new Vector();
	minorSwRevision = new Vector();
	majorHwRevision = new Vector();
	minorHwRevision = new Vector();
	cpuLoad1m = new Vector();
	cpuLoad5m = new Vector();
	cpuLoad60m = new Vector();
	dmaLoad1m = new Vector();
	dmaLoad5m = new Vector();
	dmaLoad60m = new Vector();
	freeMemoryGraphValues = new Vector();
	cpuUtilGraphValues = new Vector();

	// These two base names, with a row index appended, form the trend keys used in getMib, both
	// when storing values and when purging old ones.
	savedName = new String[2];
	savedName[0] = "SNMP.CIPFreeMemory";
	savedName[1] = "SNMP.CIPCPUUtilization";
  }

  /**
   * Places one GETNEXT for the OID in m_szLastOID[0]. The returned order number is kept as the
   * starting number for the next order.
   */
  public void getNext() {
	m_iOrderNumStart = m_service.placeGetNextOrder(m_cSnmpRemoteAuthoritativeSession,
	  m_orderinfo, false, m_szLastOID, this, m_iOrderNumStart);
  }

  /**
   * Called for each reply. An in-range OID is recorded as the new last OID, and the next order is
   * sent before this reply is parsed, so the walk chains itself until a reply leaves the prefix.
   */
  public void deliverSuccessfulOrder(int iOrderNum, SnmpVarBind vb) {

	String nextOID 		= vb.getName();
	String currentVal	= vb.getStringValue();
	String curIndex		= null;
	String entry		= null;
	// first check to see if in right range, max for this OID is CIP_PREF
	int compareLength = CIP_PREF.length();
	// A reply OID shorter than the prefix is compared only over its own length. That compare then
	// fails, and the reply is treated as the end of the table.
	if (nextOID.length() < CIP_PREF.length())
	  compareLength = nextOID.length();

	// see if current base OID is in range of the original OID
	String doStop = nextOID.substring(0, compareLength);
	// The prefix check is a plain string compare of the leading characters, and any mismatch stops
	// the walk.
	if(doStop.compareTo(CIP_PREF) != 0) {

	  gotEnd = true;

	// in range, so process it
	} else {

	  gotOne = true;
	  // it is in the range we seek, so put it in the vectors
	  // put the current oid to the current value, so it can be passed into getnext
	  m_szLastOID[0] = nextOID;
	  // The next order goes out before parsing, so a parse failure below does not stop the chain
	  // already started.
	  getNext();

	  // find the dot that ends the entry number
	  int n = nextOID.indexOf(".", CIP_PREF.length() + 1);
	  // the row number or index is the last after the last dot
	  curIndex = nextOID.substring(n + 1, nextOID.length());
	  // the entry number is the value after PREF and before index
	  entry = nextOID.substring(CIP_PREF.length() + 1, n);

	  // Example: for prefix plus ".4.3", the dot search starts one character past the prefix's
	  // trailing dot. It finds the dot after "4", so entry is "4" and the row index is "3".
	  // Anything after the column dot, even with more dots, stays in the row index.
	  int entryNo = Integer.parseInt(entry);

	  // process for specific entry
	  switch(entryNo) {
		case CIP_INDEX:
		  // do nothing
		  break;
		// The row index is recorded only here. The index column tells the reader which row a
		// position refers to, because all Vectors are matched by position, not by index.
		case CIP_CARDENTRYNAME:
		  name.addElement(currentVal);
		  index.addElement(curIndex);
		  break;
		case CIP_CARDENTRYTOTMEM:
		  totalMemory.addElement(currentVal);
		  break;
		// The row index goes into the graph list next to the value. getMib later turns it into the
		// trend key suffix.
		case CIP_CARDENTRYFREEMEM:
		  // current free memory
		  freeMemory.addElement(currentVal);
		  freeMemoryGraphValues.addElement(curIndex);
		  break;
		case CIP_CARDENTRYCPUUTIL:
		  // we get in idle percentage, we want percentage used.
		  int cpuNum = Integer.parseInt(currentVal);
		  // The device reports idle percent, so the stored value is 100 minus it. For example, 30
		  // becomes "70".
		  cpuUtilization.addElement(Integer.toString(100 - cpuNum));
		  cpuUtilGraphValues.addElement(curIndex);
		  break;
		case CIP_CARDENTRYTIMESLRESET:
		  timeLastReset.addElement(currentVal);
		  break;
		case CIP_CARDENTRYMAJORSWREVNR:
		  majorSwRevision.addElement(currentVal);
		  break;
		case CIP_CARDENTRYMINORSWREVNR:
		  minorSwRevision.addElement(currentVal);
		  break;
		case CIP_CARDENTRYMAJORHWREVNR:
		  majorHwRevision.addElement(currentVal);
		  break;
		case CIP_CARDENTRYMINORHWREVNR:
		  minorHwRevision.addElement(currentVal);
		  break;
		case CIP_CARDENTRYCPULOAD1M:
		  cpuLoad1m.addElement(currentVal);
		  break;
		case CIP_CARDENTRYCPULOAD5M:
		  cpuLoad5m.addElement(currentVal);
		  break;
		case CIP_CARDENTRYCPULOAD60M:
		  cpuLoad60m.addElement(currentVal);
		  break;
		case CIP_CARDENTRYDMALOAD1M:
		  dmaLoad1m.addElement(currentVal);
		  break;
		case CIP_CARDENTRYDMALOAD5M:
		  dmaLoad5m.addElement(currentVal);
		  break;
		case CIP_CARDENTRYDMALOAD60M:
		  dmaLoad60m.addElement(currentVal);
		  break;
		default:
		  break;
	  }
	}
  }

  /**
   * Any failure sets gotErr, which ends waitForOrder's loop. Only the text in errors differs
   * between a timeout and other statuses.
   */
  public void deliverFailedOrder(int iOrderNum, int iErrorStatus) {

	// A timeout usually means the host or community was wrong, so it gets a setup hint. Other
	// statuses get the order number and the last OID instead.
	switch (iErrorStatus) {
	// this is user/host config error
	case SnmpConstants.TIMEOUT:
	  System.err.println("SNMP Error Status Number: "+iErrorStatus);
	  System.err.flush();
	  errors[0] = "SNMP Error: "+SnmpConstants.errorIDToString(iErrorStatus);
	  errors[1] = "Please check that host ip address and community are valid.  If so, check for restrictions on router filter.";
	  break;
	default:
	  System.err.println("SNMP Error Status Number: "+iErrorStatus);
	  System.err.flush();
	  errors[0] = "SNMP Error: "+SnmpConstants.errorIDToString(iErrorStatus);
	  errors[1] = "At order "+iOrderNum+"<br>and OID "+escapeHtml(m_szLastOID[0]);
	  break;
	}
	// Also ends the wait in waitForOrder on its next check.
	gotErr = true;
  }

  /**
   * Sends the first order and then polls the shared flags every 200 ms. The callbacks run
   * elsewhere and do all further sending.
   */
  void waitForOrder() {
	// send the first order
	getNext();
	// wait for response or error, only go for 10 seconds or so.
	int noRetries = 1;
	// With no replies, the loop breaks once noRetries reaches 50, which is 49 sleeps or about 9.8
	// s. Once gotOne is set, the counter resets at 50, so the loop then ends only through gotErr
	// or gotEnd.
	while (true) {
	  try {
		// quit if took too many tries, or got an error
		if ((gotErr) || (noRetries >= TOTAL_RETRIES))
		  break;
		// An interrupt here is logged and the loop goes on without counting a retry.
		Thread.currentThread().sleep(200);
		// quit if we walked past the end of the table
		if (gotEnd)
		  break;
		noRetries ++;
		// The retry counter is reset only after at least one row has arrived, so a walk that is
		// still progressing is not cut short.
		if ((noRetries == TOTAL_RETRIES) && (gotOne)) {
		  // do a full cycle again, time out next time
		  noRetries = 0;
		}
	  } catch (InterruptedException e) {
		System.err.println("EXCEPTION: "+e.getMessage());
		System.err.flush();
	  }
	}
  }

  /**
   * Runs the walk, records trend values, and builds three tables, then optionally purges old
   * trends and builds two graphs. It assembles everything in the order chosen by graphsOnTop and
   * releases the instance's data. Any error replaces the page body with the formatted error.
   */
  public StringBuffer getMib() {
	StringBuffer page = new StringBuffer(1000);
	StringBuffer base = new StringBuffer(200);
	StringBuffer hwSwRev = new StringBuffer(200);
	StringBuffer load = new StringBuffer(200);
	StringBuffer gPage1 = new StringBuffer(200);
	StringBuffer gPage2 = new StringBuffer(200);

	page.append("<html><body>");
	// If init failed, no walk is made and the error set there is shown.
	if(!gotErr) {
	  waitForOrder();
	  // get the hash values and the current values, send all at once so we can compare them.
	  // first cpu utilization
	  for(int j = 0; j < cpuUtilGraphValues.size(); j ++) {
		// Each row's utilisation is stored under a key made of the base name plus its row index.
		// valueLabel returns the graph label in slot 0 and the value to plot in slot 1, and slot 1
		// overwrites the row index in place.
		cpuUtilNumInGraph = GFunctions.getTrendValue("1.6.CPUUtilization",
		  "SNMP.CIPCPUUtilization"+cpuUtilGraphValues.elementAt(j),
		  (String) cpuUtilization.elementAt(j), session, valueLabel, doChanges.compareTo("on")==0);
		cpuUtilGraphLabel = valueLabel[0];
		cpuUtilGraphValues.setElementAt(valueLabel[1], j);
	  }
	  // The loop runs over freeMemory, but the key comes from freeMemoryGraphValues at the same
	  // position. Both were filled together for each free-memory reply.
	  for(int j = 0; j < freeMemory.size(); j ++) {
		freeMemoryNumInGraph = GFunctions.getTrendValue("1.6.FreeMemory",
		  "SNMP.CIPFreeMemory"+freeMemoryGraphValues.elementAt(j),
		  (String) freeMemory.elementAt(j), session, valueLabel, doChanges.compareTo("on")==0);
		freeMemoryGraphLabel = valueLabel[0];
		freeMemoryGraphValues.setElementAt(valueLabel[1], j);
	  }
	}
	// k becomes the count of table rows emitted. The graph code later uses it as the number of
	// series.
	int k = 0;
	if(!gotErr) {
	  Enumeration vectEnum = name.elements();
	  // An empty name list means no rows were found. That becomes a no-data error instead of an
	  // empty table.
	  if (!name.isEmpty()) {
		// get time stamp
		CFunctions.getCurrentTime();
		// build the fixed part of the report
		Menu.setupSNMP(host, session, "CiscoCIP", "1.6", doGraphs.compareTo("on")==0,
		  response, page);

		// The free-memory logo is tried first, and the CPU logo is used only if that returns an
		// empty string.
		if (doGraphs.compareTo("on") == 0) {
		  // see which graph we are going to add to
		  String logo = GFunctions.getLogo("1.6.FreeMemory", "Cisco CIP", session);
		  if(logo.length() == 0) logo = GFunctions.getLogo("1.6.CPUUtilization",
		    "Cisco CIP", session);
		  page.append(logo);
		}

		// The first table row after the headers holds one help button per column, linking to the
		// matching anchor in the help page.
		base.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
		base.append("<th><small>Index</small></th>");
		base.append("<th><small>Name</small></th>");
		base.append("<th><small>Total Memory</small></th>");
		base.append("<th><small>Free Memory</small></th>");
		base.append("<th><small>CPU Utilization</small></th>");
		base.append("<th><small>Time Since Last Reset</small></th>");
		base.append("<tr>");

		base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden name=helpHtml VALUE=help/ciscocip.htm#index><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
		base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden name=helpHtml VALUE=help/ciscocip.htm#name><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
		base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden name=helpHtml VALUE=help/ciscocip.htm#totalMemory><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
		base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden name=helpHtml VALUE=help/ciscocip.htm#freeMemory><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
		base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden name=helpHtml VALUE=help/ciscocip.htm#cpuUtilization><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
		base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden name=helpHtml VALUE=help/ciscocip.htm#TimeReset><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
		base.append("<tr>");

		hwSwRev.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
		hwSwRev.append("<caption align=left><b>Hardware/Software Levels</b></caption>");
		hwSwRev.append("<th><small>Name</small></th>");
		hwSwRev.append("<th><small>Major Sw Revision Number</small></th>");
		hwSwRev.append("<th><small>Minor Sw Revision Number</small></th>");
		hwSwRev.append("<th><small>Major Hw Revision Number</small></th>");
		hwSwRev.append("<th><small>Minor Hw Revision Number</small></th>");
		hwSwRev.append("<tr>");

		hwSwRev.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden name=helpHtml VALUE=help/ciscocip.htm#name><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
		hwSwRev.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden name=helpHtml VALUE=help/ciscocip.htm#MajorSwRev><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
		hwSwRev.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden name=helpHtml VALUE=help/ciscocip.htm#MinorSwRev><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
		hwSwRev.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden name=helpHtml VALUE=help/ciscocip.htm#MajorHwRev><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
		hwSwRev.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden name=helpHtml VALUE=help/ciscocip.htm#MinorHwRev><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
		hwSwRev.append("<tr>");

		load.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
		load.append("<caption align=left><b>Channel / DMA load</b></caption>");
		load.append("<th><small>Name</small></th>");
		load.append("<th><small>CPU Load 1 Minute</small></th>");
		load.append("<th><small>CPU Load 5 Minutes</small></th>");
		load.append("<th><small>CPU Load 60 Minutes</small></th>");
		load.append("<th><small>DMA Load 1 Minute</small></th>");
		load.append("<th><small>DMA Load 5 Minutes</small></th>");
		load.append("<th><small>DMA Load 60 Minutes</small></th>");
		load.append("<tr>");

		load.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden name=helpHtml VALUE=help/ciscocip.htm#name><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
		load.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden name=helpHtml VALUE=help/ciscocip.htm#CPU1Min><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
		load.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden name=helpHtml VALUE=help/ciscocip.htm#CPU5Min><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
		load.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden name=helpHtml VALUE=help/ciscocip.htm#CPU60Min><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
		load.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden name=helpHtml VALUE=help/ciscocip.htm#DMA1Min><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
		load.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden name=helpHtml VALUE=help/ciscocip.htm#DMA5Min><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
		load.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=hidden name=helpHtml VALUE=help/ciscocip.htm#DMA60Min><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
		load.append("<tr>");

		// This pattern groups thousands with commas and drops any fraction. For example, 1048576
		// prints as 1,048,576.
		DecimalFormat commaFormat = new DecimalFormat("###,###,###,##0");

		do {
		  // get the number out, can throw this away
		  vectEnum.nextElement();
		  // be the lazy person and use try catch for values that are not there
		  try {
			// Vector.elementAt throws ArrayIndexOutOfBoundsException when a column has fewer rows
			// than the name list. Each cell is therefore wrapped on its own, so a short column
			// just leaves its cell out.
			base.append("<td><a href=\"DoHyperMib?Host="+escapeHtml(host)+"&Community="+escapeHtml(community)+"&MIB=CiscoDaughter&CipIndex="+escapeHtml(index.elementAt(k))+"&Changes="+escapeHtml(doChanges)+"&Graphs="+escapeHtml(doGraphs)+"&GraphsOnTop="+escapeHtml(graphsOnTop)+"\">"+"<small>"+
			  escapeHtml(index.elementAt(k))+"</A></small></td>");
		  } catch (ArrayIndexOutOfBoundsException e) {
			base.append("<td> </td>");
		  }
		  try {
			// The row name goes into all three tables, and it is also used as the series label for
			// both graphs.
			base.append("<td><small>"+escapeHtml(name.elementAt(k))+"</small></td>");
			hwSwRev.append("<td><small>"+escapeHtml(name.elementAt(k))+"</small></td>");
			load.append("<td><small>"+escapeHtml(name.elementAt(k))+"</small></td>");
			seriesLabels[k] = name.elementAt(k).toString();
		  } catch (ArrayIndexOutOfBoundsException e) {
		  }
		  try {
			String strTotMemory = totalMemory.elementAt(k).toString();
			double dblTotMemory = Double.parseDouble(strTotMemory);
			// Memory values are parsed as double only so they can be formatted with commas.
			base.append("<td align=right><small>"+commaFormat.format(dblTotMemory)+"</small></td>");
		  } catch (ArrayIndexOutOfBoundsException e) {
		  }
		  try {
			String strFreeMemory = freeMemory.elementAt(k).toString();
			double dblFreeMemory = Double.parseDouble(strFreeMemory);
			base.append("<td align=right><small>"+commaFormat.format(dblFreeMemory)+"</small></td>");
			// Free-memory graph values are copied only for rows that have a free-memory value, at
			// the same position k as the table row.
			freeMemoryValueList[k] = freeMemoryGraphValues.elementAt(k).toString();
		  } catch (ArrayIndexOutOfBoundsException e) {
		  }
		  try {
			base.append("<td align=right><small>"+escapeHtml(cpuUtilization.elementAt(k))+"</small></td>");
			// The utilisation cell is the derived used-percent value, while the graph gets the
			// trend value stored earlier.
			cpuUtilValueList[k] = cpuUtilGraphValues.elementAt(k).toString();
		  } catch (ArrayIndexOutOfBoundsException e) {
		  }
		  try {
			String strTime = timeLastReset.elementAt(k).toString();
			long timeLong = Long.parseLong(strTime);
			// The raw counter is parsed as a long and converted by
			// SnmpFunctions.convertTimerSeconds before display.
			strTime = SnmpFunctions.convertTimerSeconds(timeLong);
			base.append("<td><small>"+escapeHtml(strTime)+"</small></td>");
		  } catch (ArrayIndexOutOfBoundsException e) {
		  }

		  try {
			hwSwRev.append("<td align=right><small>"+escapeHtml(majorSwRevision.elementAt(k))+"</small></td>");
		  } catch (ArrayIndexOutOfBoundsException e) {
		  }
		  try {
			hwSwRev.append("<td align=right><small>"+escapeHtml(minorSwRevision.elementAt(k))+"</small></td>");
		  } catch (ArrayIndexOutOfBoundsException e) {
		  }
		  try {
			hwSwRev.append("<td align=right><small>"+escapeHtml(majorHwRevision.elementAt(k))+"</small></td>");
		  } catch (ArrayIndexOutOfBoundsException e) {
		  }
		  try {
			hwSwRev.append("<td align=right><small>"+escapeHtml(minorHwRevision.elementAt(k))+"</small></td>");
		  } catch (ArrayIndexOutOfBoundsException e) {
		  }

		  try {
			load.append("<td align=right><small>"+escapeHtml(cpuLoad1m.elementAt(k))+"</small></td>");
		  } catch (ArrayIndexOutOfBoundsException e) {
		  }
		  try {
			load.append("<td align=right><small>"+escapeHtml(cpuLoad5m.elementAt(k))+"</small></td>");
		  } catch (ArrayIndexOutOfBoundsException e) {
		  }
		  try {
			load.append("<td align=right><small>"+escapeHtml(cpuLoad60m.elementAt(k))+"</small></td>");
		  } catch (ArrayIndexOutOfBoundsException e) {
		  }

		  try {
			load.append("<td align=right><small>"+escapeHtml(dmaLoad1m.elementAt(k))+"</small></td>");
		  } catch (ArrayIndexOutOfBoundsException e) {
		  }
		  try {
			load.append("<td align=right><small>"+escapeHtml(dmaLoad5m.elementAt(k))+"</small></td>");
		  } catch (ArrayIndexOutOfBoundsException e) {
		  }
		  try {
			load.append("<td align=right><small>"+escapeHtml(dmaLoad60m.elementAt(k))+"</small></td>");
		  } catch (ArrayIndexOutOfBoundsException e) {
		  }

		  // All three tables close their row together, so the rows stay aligned even when some
		  // cells were left out.
		  k ++;
		  base.append("</tr>");
		  hwSwRev.append("</tr>");
		  load.append("</tr>");
		} while (vectEnum.hasMoreElements());

		base.append("</table></center>");
		hwSwRev.append("</table></center>");
		load.append("</table></center>");
	  } else {
		// No names means no report. The page becomes the no-data error through the shared gotErr
		// path.
		SnmpErrors.noDataFound(errors);
		gotErr = true;
	  }

	  if ((gotEnd) && (doGraphs.compareTo("on") == 0)) {
		// automatically purge all previous graphs associated with this host
		String[] parmList = new String[600];
		// Builds the trend keys to purge: two base names, row indexes 1 to 99, and three variants
		// each, giving 594 entries in the 600-slot list. p ends at 594.
		int p = 0;
		int indexToDo = 0;
		// The outer loop covers the two names in savedName, so its bound must match that array's
		// size.
		for(int i = 0; i < 2; i ++) {
		  for(indexToDo = 1; indexToDo < 100; indexToDo ++) {
			// add the values for that index to the parmList for purging.
			parmList[p] = savedName[i]+indexToDo;
			p ++;
			parmList[p] = savedName[i]+indexToDo+"Last";
			p ++;
			parmList[p] = savedName[i]+indexToDo+"LabelLast";
			p ++;
		  }
		}
		int numParms = p - 1;
		// Old trends stored for this host under these keys are checked and removed, before any new
		// graphs are drawn.
		GFunctions.checkRemoveOldTrend("SNMP.Address", host, parmList, numParms, session);

		String defaultHeight = "300";
		String defaultBarFormat = "No";
		String defaultWidth = "600";
		String defaultType = "Bar";

		// see if protect certain categories of reports.  first get the hidden ones.
		String[] hidden = new String[100];
		// Reports in category 1.6 that the user has hidden are read once, then checked for each
		// graph separately.
		int numHidden = GFunctions.getAllHiddenReports("1.6", session, hidden);
		// A hidden graph leaves its StringBuffer empty, so nothing is added for it when the page
		// is assembled.
		boolean hideIt = GFunctions.hideGraph("1.6.FreeMemory", numHidden, session, hidden);

		// limit graphs to a maximum of 10 only
		if (k > 10) k = 10;

		// no user protection, get all current, hash, and last values
		if(!hideIt) gPage1 = GFunctions.getMultSeriesGraph("1.6.FreeMemory",
		  freeMemoryNumInGraph, freeMemoryGraphLabel, "Free Memory", "# of Bytes",
		  seriesLabels, freeMemoryValueList, session, defaultType, defaultHeight,
		  defaultWidth, defaultBarFormat, k);
		// see if the CPU utilization graph is hidden
		hideIt = GFunctions.hideGraph("1.6.CPUUtilization", numHidden, session, hidden);
		// format and add the graph to the page
		if(!hideIt) gPage2 = GFunctions.getMultSeriesGraph("1.6.CPUUtilization",
		  cpuUtilNumInGraph, cpuUtilGraphLabel, "CPU Utilization", "% Used",
		  seriesLabels, cpuUtilValueList, session, defaultType, defaultHeight,
		  defaultWidth, defaultBarFormat, k);
	  }
	}
	// Any error, from init, the walk, or the no-data case, discards everything built and returns
	// only the error block.
	if(gotErr) {
	  page = CErrors.formatErrors(errors[0], errors[1], "350");
	} else {
	  // With graphsOnTop set to "off", the tables come first, then the graphs. Any other value
	  // puts the graphs above the tables.
	  if (graphsOnTop.compareTo("off") == 0) {
		if(doGraphs.compareTo("on") == 0)
		  page.append("<A href=#Graph>Graphs</a><br>");

		page.append(base+"<br>");
		page.append(hwSwRev+"<br>");
		page.append(load+"<br>");
	  }
	  // link to the report section using name tag
	  if((graphsOnTop.compareTo("off") != 0) && (doGraphs.compareTo("on") == 0))
		page.append("<A href=#Report>Report</a><br>");
	  // This anchor is always written, so the Graphs link from above always has a target, even
	  // when the graph buffers are empty.
	  page.append("<A name=Graph> </a>");
	  // refer back to top of page
	  if((graphsOnTop.compareTo("off") == 0) && (doGraphs.compareTo("on") == 0))
		page.append("<A href=#Top>Top</a><br>");

	  // gPage1 and gPage2 are empty when graphs are off, hidden, or the walk did not reach the end
	  // of the table.
	  page.append("<center>"+gPage1);
	  page.append(gPage2+"</center><br>");
	  // This mirrors the earlier tables block, so the tables appear exactly once whichever way
	  // graphsOnTop is set.
	  if(graphsOnTop.compareTo("off") != 0) {
		page.append("<A name=Report> </a>");
		page.append("<A href=#Top>Top</a><br>");
		page.append(base+"<br>");
		page.append(hwSwRev+"<br>");
		page.append(load+"<br>");
	  }
	}
	page.append("</body></html>");

	// Runs after the page is built, because the build reads the Vectors and option strings that
	// this clears.
	cleanUpResources();

	return page;
  }

  /**
   * Replaces the five HTML-special characters with entities and copies all others unchanged. For
   * example, a<b becomes a&lt;b. A null argument passes through String.valueOf as "null".
   */
  private static String escapeHtml(Object value) {
	String text = String.valueOf(value);
	StringBuffer out = new StringBuffer(text.length());
	for (int i = 0; i < text.length(); i ++) {
	  char c = text.charAt(i);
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
   * Hands every array and Vector to CFunctions and sets the labels and request strings to null.
   * Since host, community and the options are cleared, the constructor, init and getMib form one
   * pass for each instance.
   */
  void cleanUpResources() {
	CFunctions.cleanUpArr(m_szLastOID);
	CFunctions.cleanUpArr(labels);
	CFunctions.cleanUpArr(freeMemoryValueList);
	CFunctions.cleanUpArr(cpuUtilValueList);
	CFunctions.cleanUpArr(valueLabel);
	CFunctions.cleanUpArr(seriesLabels);
	CFunctions.cleanUpArr(savedName);
	CFunctions.cleanUpVector(index);
	CFunctions.cleanUpVector(name);
	CFunctions.cleanUpVector(totalMemory);
	CFunctions.cleanUpVector(freeMemory);
	CFunctions.cleanUpVector(cpuUtilization);
	CFunctions.cleanUpVector(timeLastReset);
	CFunctions.cleanUpVector(majorSwRevision);
	CFunctions.cleanUpVector(minorSwRevision);
	CFunctions.cleanUpVector(majorHwRevision);
	CFunctions.cleanUpVector(minorHwRevision);
	CFunctions.cleanUpVector(cpuLoad1m);
	CFunctions.cleanUpVector(cpuLoad5m);
	CFunctions.cleanUpVector(cpuLoad60m);
	CFunctions.cleanUpVector(dmaLoad1m);
	CFunctions.cleanUpVector(dmaLoad5m);
	CFunctions.cleanUpVector(dmaLoad60m);
	CFunctions.cleanUpVector(freeMemoryGraphValues);
	CFunctions.cleanUpVector(cpuUtilGraphValues);
	CFunctions.cleanUpArr(errors);
	// The response field is left set, while session and the option strings are cleared.
	cpuUtilGraphLabel = null;
	freeMemoryGraphLabel = null;
	host = null;
	community = null;
	doChanges = null;
	doGraphs = null;
	graphsOnTop = null;
	session = null;
  }
}
