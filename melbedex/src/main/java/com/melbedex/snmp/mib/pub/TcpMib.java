/*
 * Queries one host over SNMP for fourteen TCP MIB scalars and renders them as an HTML report, with
 * optional trend graphs. The constructor runs init, which opens a remote session and fills
 * parallel fourteen-slot arrays of OIDs, labels, help forms and graph settings. getMib then calls
 * waitForOrder, which places one get order and polls the received-bit mask that the
 * deliverSuccessfulOrder and deliverFailedOrder callbacks update. Every array shares one index:
 * order number n lands in slot n-1. Any error text goes into errors, and once gotErr is set getMib
 * throws away the built page and returns an error page instead.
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
 * Builds an HTML page for one host's TCP counters from 14 SNMP values. The order, session and
 * received-bit fields belong to each instance, and init resets them before each
 * query.
 */
public class TcpMib implements SnmpCustomer
{
	/**
	 * Each flag is a distinct bit, 0x0001 through 0x2000, one per order number; a delivery ORs its
	 * bit into m_recd.
	 */
	private static final int TCP_ALG = 0x0001;
	private static final int TCP_MIN = 0x0002;
	private static final int TCP_MAX = 0x0004;
	private static final int TCP_CONN = 0x0008;
	private static final int TCP_ACTIVE = 0x0010;
	private static final int TCP_PASSIVE = 0x0020;
	private static final int TCP_ATTMPT = 0x0040;
	private static final int TCP_RESET = 0x0080;
	private static final int TCP_CURR = 0x0100;
	private static final int TCP_INSEG = 0x0200;
	private static final int TCP_OUTSEG = 0x0400;
	private static final int TCP_RETRANSEG = 0x0800;
	private static final int TCP_INERR = 0x1000;
	private static final int TCP_OUTRSTS = 0x2000;
	/**
	 * Union of the fourteen flags (bits 0 to 13). m_recd XOR TCP is zero only when m_recd equals
	 * 0x3fff, which means every order has been delivered.
	 */
	private static final int TCP = 0x3fff;	

	/**
	 * Length of every parallel array and the number of OIDs sent in the single get order.
	 */
	private static final int VAR_NUM = 14;
	/**
	 * Caps polling in waitForOrder: count starts at 1 and each pass sleeps 200 ms, so the wait is
	 * at most 49 sleeps, about 9.8 seconds.
	 */
	private static final int TOTAL_RETRIES = 50;
	/**
	 * The public arrays below are indexed by slot 0..13. Only slots 4 to 13 receive savedName and
	 * graph settings, so slots 0 to 3 appear in the table only.
	 */
	public String[] m_szLastOID = null;
	public String[] labels = null;
	public String[] help = null;
	public String[] value = null;
	/**
	 * Session key prefix for trend storage; getMib derives the "Last" and "LabelLast" keys from
	 * it, and its null entries for slots 0 to 3 turn off change values there.
	 */
	public String[] savedName = null;
	public String[] valueList = null;
	public String[] graphName = null;
	public String[] graphTitle = null;
	public String[] graphValueTitle = null;
	public String[] graphLegend = null;
	public String[] numValues = null;
	public String[] graphLabel = null;
	/**
	 * Raw strings from the callbacks, where order n is stored at index n-1; a null entry is
	 * rendered as "No response".
	 */
	private String[] values = null;
	/**
	 * Counts callbacks and is pinned to VAR_NUM once all bits are in; getMib treats 0 as no data
	 * and VAR_NUM as the signal to draw graphs.
	 */
	private int numDone = 0;
	private String[] errors = null;
	private boolean gotErr = false;
	private String host = null;
	private String community = null;
	private String doChanges = null;
	private String doGraphs = null;
	private String graphsOnTop = null;
	private HttpSession session = null;
	private HttpServletResponse response = null;

	/**
	 * Static, so all instances share it, and each init overwrites it.
	 */
	public static SnmpService m_service = null;
	public static SnmpServiceConfiguration m_serviceConfiguration = null;
	public SnmpAuthoritativeSession m_cSnmpRemoteAuthoritativeSession = null;
	public SnmpOrderInfo m_orderinfo = null;
	public int m_iOrderNumStart = 0;
	public int m_recd = 0;

	/**
	 * doChanges, doGraphs and graphsOnTop must be non-null, because getMib calls compareTo on them
	 * against the exact strings "on" and "off". The constructor ends by calling init, so getMib
	 * can be called straight away.
	 */
	public TcpMib(String host, String community, HttpSession session, String doChanges,
			String doGraphs, String graphsOnTop, HttpServletResponse response)
		{ 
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
	 * Resets the received-bits and the order start to 1, then opens the session. Any
	 * failure sets gotErr and fills errors[0] and errors[1], which getMib shows in place of the
	 * report.
	 */
	public void init()
	{
		values = new String[VAR_NUM];
		errors = new String[2];

		// An order start of 1 matches case 1 in deliverSuccessfulOrder and the iOrderNum - 1
		// lookup in deliverFailedOrder.
		m_orderinfo = new SnmpOrderInfo(1, 3, 0L);
		m_recd = 0x0000;
		m_iOrderNumStart = 1;

		try{
  			m_service = SnmpLocalInterfaces.getService();
  			SnmpServiceConfiguration serviceConfig = SnmpLocalInterfaces.getServiceConfiguration(m_service);
  			serviceConfig.setBufferDelay(100);
  			CSMSecurityInfo secInfo = new CSMSecurityInfo(community, "");
  			SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory = SnmpLocalInterfaces.getAuthoritativeSessionFactory();
  			// Port 161 is the standard SNMP agent port; the security info carries the community
  			// string.
  			m_cSnmpRemoteAuthoritativeSession = cSnmpAuthoritativeSessionFactory.createRemoteAuthoritativeSession(host,
				161, 0, secInfo);
		}
		catch(SocketException e) {

			// After any of these failures the session stays unset. getMib checks gotErr before
			// waitForOrder, so it never reaches get with that session.
			SnmpErrors.socketError(errors, host);
			System.err.println("SOCKET EXCEPTION: " + e.getMessage());
			System.err.flush();
			gotErr = true;
		}
		catch(UnknownHostException ue) {

			SnmpErrors.unknownHostError(errors, host);
			System.err.println("UNKNOWNHOST EXCEPTION: " + ue.getMessage());
			System.err.flush();
			gotErr = true;
		}
		catch(SnmpSecurityException se ) {

			SnmpErrors.snmpExceptionError(errors, host);
			System.err.println("SNMPSECURITY EXCEPTION: " + se.getMessage());
			System.err.flush();
			gotErr = true;
 		}

		// These tables are filled even after a failed session, so every slot is set before getMib
		// reads it.
		m_szLastOID  = new String[VAR_NUM];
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

		//tcpRtoAlgorithm
		m_szLastOID[0] = "tcpRtoAlgorithm.0";
		// Slots 0 to 3 get only an OID, a label and a help form. Each help string opens a form
		// that the report row closes with </form>.
		labels[0] = "RTO Algorithm:";
		help[0] = "<form action=/melbedex/servlet/Help method=get>" +
				"<INPUT TYPE=hidden Name=helpHtml value=help/tcp.htm#RTOAlgorithm>" +
				"<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";

		//tcpRtoMin
		m_szLastOID[1] = "tcpRtoMin.0";
		labels[1] = "RTO Minimum:";
		help[1] = "<form action=/melbedex/servlet/Help method=get>" +
				"<INPUT TYPE=hidden Name=helpHtml value=help/tcp.htm#RTOMinimum>" +
				"<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";

		//tcpRtoMax
		m_szLastOID[2] = "tcpRtoMax.0";
		labels[2] = "RTO Maximum:";
		help[2] = "<form action=/melbedex/servlet/Help method=get>" +
				"<INPUT TYPE=hidden Name=helpHtml value=help/tcp.htm#RTOMaximum>" +
				"<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";

		//tcpMaxConn
		m_szLastOID[3] = "tcpMaxConn.0";
		labels[3] = "Max Connections:";
		help[3] = "<form action=/melbedex/servlet/Help method=get>" +
				"<INPUT TYPE=hidden Name=helpHtml value=help/tcp.htm#MaxConnect>" +
				"<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";

		//tcpActiveOpens
		m_szLastOID[8] = "tcpActiveOpens.0";
		labels[8] = "Active Open:";
		help[8] = "<form action=/melbedex/servlet/Help method=get>" +
				"<INPUT TYPE=hidden Name=helpHtml value=help/tcp.htm#ActiveOpens>" +
				"<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";
		// Slots 8 and 9 share the graph name 1.4.Opens. Only the first slot of a pair gets a title
		// and a value title, because getMib passes the first slot's titles for both series.
		savedName[8] = "SNMP.TCPActiveOpen";
		graphName[8] = "1.4.Opens";
		graphTitle[8] = "TCP Opens";
		graphValueTitle[8] = "# of Opens";
		graphLegend[8] = "Active Opens";

		//tcpPassiveOpens
		m_szLastOID[9] = "tcpPassiveOpens.0";
		labels[9] = "Passive Open:";
		help[9] = "<form action=/melbedex/servlet/Help method=get>" +
				"<INPUT TYPE=hidden Name=helpHtml value=help/tcp.htm#PassiveOpens>" +
				"<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";
		savedName[9] = "SNMP.TCPPassiveOpen";
		graphName[9] = "1.4.Opens";
		graphLegend[9] = "Passive Opens";

		//tcpAttemptFails
		m_szLastOID[10] = "tcpAttemptFails.0";
		labels[10] = "Attempt Fails:";
		help[10] = "<form action=/melbedex/servlet/Help method=get>" +
				"<INPUT TYPE=hidden Name=helpHtml value=help/tcp.htm#AttemptFails>" +
				"<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";
		savedName[10] = "SNMP.TCPAttemptFail";
		graphName[10] = "1.4.Errors";
		graphTitle[10] = "TCP Errors";
		graphValueTitle[10] = "# of Errors";
		graphLegend[10] = "Attempt Fails";

		//tcpEstabResets
		m_szLastOID[12] = "tcpEstabResets.0";
		labels[12] = "Estab Resets:";
		help[12] = "<form action=/melbedex/servlet/Help method=get>" +
				"<INPUT TYPE=hidden Name=helpHtml value=help/tcp.htm#EstabResets>" +
				"<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";
		savedName[12] = "SNMP.TCPResets";
		graphName[12] = "1.4.Resets";
		graphTitle[12] = "TCP Resets";
		graphValueTitle[12] = "# of Resets";
		graphLegend[12] = "Estab Resets";

		//tcpCurrEstab
		m_szLastOID[6] = "tcpCurrEstab.0";
		labels[6] = "Curr Established:";
		help[6] = "<form action=/melbedex/servlet/Help method=get>" +
				"<INPUT TYPE=hidden Name=helpHtml value=help/tcp.htm#CurrEstablished>" +
				"<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";
		// Slots 6 and 7 each have their own graph name and are drawn as single-series graphs.
		savedName[6] = "SNMP.TCPCurrEstab";
		graphName[6] = "1.4.Established";
		graphTitle[6] = "TCP Current Established";
		graphValueTitle[6] = "# Established";
		graphLegend[6] = "Current Established";

		//tcpInSegs
		m_szLastOID[4] = "tcpInSegs.0";
		labels[4] = "Segments In:";
		help[4] = "<form action=/melbedex/servlet/Help method=get>" +
				"<INPUT TYPE=hidden Name=helpHtml value=help/tcp.htm#InSegments>" +
				"<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";
		savedName[4] = "SNMP.TCPInSegments";
		graphName[4] = "1.4.Segments";
		graphTitle[4] = "TCP Segments";
		graphValueTitle[4] = "# of Segments";
		graphLegend[4] = "Segments In";

		//tcpOutSegs
		m_szLastOID[5] = "tcpOutSegs.0";
		labels[5] = "Segments Out:";
		help[5] = "<form action=/melbedex/servlet/Help method=get>" +
				"<INPUT TYPE=hidden Name=helpHtml value=help/tcp.htm#OutSegments>" +
				"<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";
		savedName[5] = "SNMP.TCPOutSegments";
		graphName[5] = "1.4.Segments";
		graphLegend[5] = "Segments Out";

		//tcpRetransSegs
		m_szLastOID[7] = "tcpRetransSegs.0";
		labels[7] = "Retrans Segments:";
		help[7] = "<form action=/melbedex/servlet/Help method=get>" +
				"<INPUT TYPE=hidden Name=helpHtml value=help/tcp.htm#RetransSegments>" +
				"<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";
		savedName[7] = "SNMP.TCPRetransSegs";
		graphName[7] = "1.4.Retransmit";
		graphTitle[7] = "TCP Retransmit Segments";
		graphValueTitle[7] = "# of Segments";
		graphLegend[7] = "Retransmit Segments";

		//tcpInErrs
		m_szLastOID[11] = "tcpInErrs.0";
		labels[11] = "Errors In:";
		help[11] = "<form action=/melbedex/servlet/Help method=get>" +
				"<INPUT TYPE=hidden Name=helpHtml value=help/tcp.htm#InErrors>" +
				"<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";
		savedName[11] = "SNMP.TCPErrorsIn";
		graphName[11] = "1.4.Errors";
		graphLegend[11] = "Errors In";

		//tcpOutRsts
		m_szLastOID[13] = "tcpOutRsts.0";
		labels[13] = "Out Resets:";
		help[13] = "<form action=/melbedex/servlet/Help method=get>" +
				"<INPUT TYPE=hidden Name=helpHtml value=help/tcp.htm#OutResets>" +
				"<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";
		savedName[13] = "SNMP.TCPOutResets";
		graphName[13] = "1.4.Resets";
		graphLegend[13] = "Out Resets";
	}

	public void get()
	{
		// Sends all fourteen OIDs as one order and passes this object to receive the callbacks.
		// The returned number is kept as the next start.
		m_iOrderNumStart = m_service.placeGetOrder(m_cSnmpRemoteAuthoritativeSession, m_orderinfo, false, m_szLastOID, this, m_iOrderNumStart);
	}

	public void deliverSuccessfulOrder( int iOrderNum, SnmpVarBind vb )
	{
		// Order n stores into values[n-1] and sets bit n-1; for example, case 1 sets 0x0001 and
		// case 14 sets 0x2000. Only the union is tested, so what matters is that each case sets a
		// different bit. An order number outside 1..14 stores nothing but still increments
		// numDone.
		String value = vb.getStringValue();
		switch(iOrderNum)
		{
			case 1:
				values[0] = value;
				m_recd |= TCP_ALG;
				break;
			case 2:
				values[1] = value;
				m_recd |= TCP_MIN;
				break;
			case 3:
				values[2] = value;
				m_recd |= TCP_MAX;
				break;
			case 4:
				values[3] = value;
				m_recd |= TCP_CONN;
				break;
			case 5:
				values[4] = value;
				m_recd |= TCP_ACTIVE;
				break;
			case 6:
				values[5] = value;
				m_recd |= TCP_PASSIVE;
				break;
			case 7:
				values[6] = value;
				m_recd |= TCP_ATTMPT;
				break;
			case 8:
				values[7] = value;
				m_recd |= TCP_RESET;
				break;
			case 9:
				values[8] = value;
				m_recd |= TCP_CURR;
				break;
			case 10:
				values[9] = value;
				m_recd |= TCP_INSEG;
				break;
			case 11:
				values[10] = value;
				m_recd |= TCP_OUTSEG;
				break;
			case 12:
				values[11] = value;
				m_recd |= TCP_RETRANSEG;
				break;
			case 13:
				values[12] = value;
				m_recd |= TCP_INERR;
				break;
			case 14:
				values[13] = value;
				m_recd |= TCP_OUTRSTS;
				break;
		}
		// Repeated deliveries also count. Once the mask is full, numDone is forced to VAR_NUM
		// whatever it held before.
		++numDone;
		if ((m_recd ^ TCP) == 0)
			numDone = VAR_NUM;
	}

	public void deliverFailedOrder( int iOrderNum, int iErrorStatus )
	{
		// Both branches log the status. A timeout gets advice about the address and community; any
		// other status names the order and its OID, so order 5 reports tcpInSegs.0. Setting gotErr
		// ends waitForOrder's loop at its next check and makes getMib show the error page.
		switch (iErrorStatus)
		{
			case SnmpConstants.TIMEOUT:
				System.err.println( "SNMP Error Status Number: " + iErrorStatus );
				System.err.flush();
				errors[0] = "SNMP Error: " + SnmpConstants.errorIDToString( iErrorStatus );
				errors[1] = "Please check that host ip address and community are valid.  If so, check for restrictions on router filter.";
				break;
			default:
				System.err.println( "SNMP Error Status Number: " + iErrorStatus );
				System.err.flush();
				errors[0] = "SNMP Error: " + SnmpConstants.errorIDToString(iErrorStatus);
				errors[1] = "At order " + iOrderNum + "<br>and OID " + m_szLastOID[iOrderNum - 1];
				break;
		}
		gotErr = true;
	}

	void waitForOrder()
	{
		get();
		int count = 1;
		while(!gotErr && (count < TOTAL_RETRIES))
		{
			try
			{
				// Sleeps before each check to give the callbacks time to arrive, and returns early
				// as soon as all fourteen bits are set.
				Thread.currentThread().sleep(200);
				if((m_recd ^ TCP) == 0)
					return;
				++count;
			}
			catch(InterruptedException e)
			{
				// An interrupt is logged and the loop repeats without advancing count.
				System.err.println("EXCEPTION: " + e.getMessage());
				System.err.flush();
			}
		}
	}

	public StringBuffer getMib()
	{
		StringBuffer page = new StringBuffer(500);
		StringBuffer tcpText = new StringBuffer();
		// Filled by getAllHiddenReports with up to 100 hidden report names; numHidden is how many
		// were written.
		String[] hidden = new String[100];
		int numHidden = 0;
		int numInGraph = 0;

		page.append("<html><body>");

		if (!gotErr)
			waitForOrder();

		if (!gotErr)
		{
			// Reached when the wait ended without a single callback.
			if (numDone == 0)
			{
				SnmpErrors.noDataFound(errors);
				System.err.println("No data found.");
				System.err.flush();
				gotErr = true;
			}
			else
			{
				int len = 30;
				String[] parmList = new String[len];
				int p = 0;
				int i = 4;
				// Three session keys for each graphed slot 4 to 13, so 10 x 3 = 30, which equals
				// len. Slot 4, for example, gives SNMP.TCPInSegments, SNMP.TCPInSegmentsLast and
				// SNMP.TCPInSegmentsLabelLast. numParms is p - 1 = 29, the index of the last
				// entry.
				for (i=4; i<VAR_NUM; ++i)
				{
					parmList[p++] = savedName[i];
					parmList[p++] = savedName[i] + "Last";
					parmList[p++] = savedName[i] + "LabelLast";
				}
				int numParms = p - 1;

				//Get rid of overwritten damaged paramaters
				GFunctions.checkRemoveOldTrend("SNMP.Address", host, parmList, numParms, session);

				CFunctions.getCurrentTime();
				StringBuffer setuppage = new StringBuffer(250);

				numHidden = GFunctions.getAllHiddenReports("1.4", session, hidden);
				// Writes the menu straight into page.
				Menu.setupSNMP(host, session, "TCP", "1.4", doGraphs.compareTo("on") == 0, response, page);

				page.append(setuppage);

				if (doGraphs.compareTo("on") == 0)
				{	
					//get the link for the logo
					for (i=4; i<VAR_NUM; ++i)
					{
						// Appends only the first non-empty logo; setting i to VAR_NUM ends the
						// loop.
						String Logo = GFunctions.getLogo(graphName[i], "TCP", session);
						if (Logo.length() > 0)
						{
							page.append(Logo);
							i = VAR_NUM;
						}
					}
				}

				String newtemp = null;

				//Number format for the values
				DecimalFormat commaFormat = new DecimalFormat("###,###,###,##0");
				// Values are printed with grouping, so 1234567 becomes "1,234,567", and the
				// trailing 0 in the pattern prints zero as "0".
				double dbltemp = 0;
	
				// The report is two side-by-side columns: even slots 0, 2, ..., 12 on the left and
				// odd slots 1, 3, ..., 13 on the right.
				tcpText.append("<table cellspacing=0 cellpadding=0 border=0><tr>");
				tcpText.append("<td valign=\"top\"><table cellspacing=7 cellpadding=0 border=0>");
				for (int j=0; j<VAR_NUM; j+=2)
				{
					tcpText.append("<tr><td>" + help[j] + "</td></form>\n");
					tcpText.append("<td valign=\"top\"><small><b>" + labels[j] + "</b></small></td>\n");

					tcpText.append("<td width=50>&nbsp;</td>");

					newtemp = values[j];
					if (newtemp != null)
					{

						// value keeps the raw reading before getChanges may swap newtemp for a
						// change value; getTrendValue later uses that raw reading. The text shown
						// must parse as a double, or Double.parseDouble throws
						// NumberFormatException.
						value[j] = newtemp;
						//If they want changes
						if (doChanges.compareTo("on") == 0 && savedName[j] != null)
							newtemp = GFunctions.getChanges(savedName[j] + "Last", newtemp, session);

						//Convert value to a double and use formatter
						dbltemp = Double.parseDouble(newtemp);
						//Add Value to the table
						tcpText.append("<td valign=\"top\" align=\"right\"><small>" + commaFormat.format(dbltemp) + "</small></td>\n");
					}
					else
					{
						tcpText.append("<td valign=\"top\"><small>No response</small></td>\n");
					}
					tcpText.append("</tr>");
				}
				tcpText.append("</table></td>");

				tcpText.append("<td width=100>&nbsp;</td>");


				tcpText.append("<td valign=\"top\"><table cellspacing=7 cellpadding=0 border=0>");
				for (int j=1; j<VAR_NUM; j+=2)
				{
					tcpText.append("<tr><td>" + help[j] + "</td></form>\n");
					tcpText.append("<td valign=\"top\"><small><b>" + labels[j] + "</b></small></td>\n");

					tcpText.append("<td width=50>&nbsp;</td>");

					newtemp = values[j];
					if (newtemp != null)
					{

						// Same steps as the left column, applied to the odd slots.
						value[j] = newtemp;
						//If they want changes
						if (doChanges.compareTo("on") == 0 && savedName[j] != null)
							newtemp = GFunctions.getChanges(savedName[j] + "Last", newtemp, session);

						//Convert value to a double and use formatter
						dbltemp = Double.parseDouble(newtemp);
						//Add Value to the table
						tcpText.append("<td valign=\"top\" align=\"right\"><small>" + commaFormat.format(dbltemp) + "</small></td>\n");
					}
					else
					{
						tcpText.append("<td valign=\"top\"><small>No response</small></td>\n");
					}
					tcpText.append("</tr>");
				}
				tcpText.append("</table></td></tr></table>");
			}

			// Graphs need all fourteen values. If only 1 to 13 arrived, the else at the end
			// appends only the report.
			if (numDone == VAR_NUM)
			{
				GFunctions.getTrendLabel("SNMP.TCPLabel", "SNMP.TCPLabelLast", 11, session);
				// The stored label must be an integer string, or Integer.parseInt throws.
				String strLabelLast = (String)session.getValue("SNMP.TCPLabelLast");
				Integer.parseInt(strLabelLast);

				//Set defaults for graph
				String defaultHeight= "175";
				String defaultWidth= "300";
				String defaultType = "Bar";
				String defaultBarFormat = "No";
				int numSeries = 2;
				boolean want2ndSeries = true;
				int i;

				for (i=4; i<VAR_NUM; ++i)
				{
					String[] valueLabel = new String[2];
					// Adds each raw value to its trend and returns the point count, the labels
					// (valueLabel[0]) and the value list (valueLabel[1]) that the graph call
					// needs.
					numInGraph = GFunctions.getTrendValue(graphName[i], savedName[i], value[i],
							session, valueLabel, doChanges.compareTo("on") == 0);
					numValues[i] = Integer.toString(numInGraph);
					graphLabel[i] = valueLabel[0];
					valueList[i] = valueLabel[1];
				}


				StringBuffer page1 = new StringBuffer();
				StringBuffer pageOut = new StringBuffer();
				boolean gotGraph = false;

				if (doGraphs.compareTo("on") == 0 && numDone == VAR_NUM)
				{
					// i steps by 2 for pairs and by 1 for slots 6 and 7, so it goes 4, 6, 7, 8,
					// 10, 12, 14. That gives six graphs: Segments (4,5), Established, Retransmit,
					// Opens (8,9), Errors (10,11) and Resets (12,13).
					for (i=4; i<VAR_NUM; )
					{
						// Reset on each pass, so a hidden graph appends an empty buffer.
						page1 = new StringBuffer();
						if (i == 6 | i == 7)
						{
							numSeries = 1;
							want2ndSeries = false;
							boolean hideIt = GFunctions.hideGraph(graphName[i], numHidden, session, hidden);
							if (!hideIt)
							{
								numInGraph = Integer.parseInt(numValues[i]);
								String[] legendOut = new String[2];
								legendOut[0] = graphLegend[i];
								String[] valueOut = new String[2];
								valueOut[0] = valueList[i];
	
								page1 = GFunctions.getMultSeriesGraph(graphName[i], numInGraph, graphLabel[i],
										graphTitle[i], graphValueTitle[i], legendOut, valueOut, session,
										defaultType, defaultHeight, defaultWidth, defaultBarFormat, numSeries);
								gotGraph = true;
							}				
							++i;
	
						}
						else
						{
							numSeries = 2;
							want2ndSeries = true;
							boolean hideIt = GFunctions.hideGraph(graphName[i], numHidden, session, hidden);
							if (!hideIt)
							{
								numInGraph = Integer.parseInt(numValues[i]);
								String[] legendOut = null;
								legendOut = new String[2];
								legendOut[0] = graphLegend[i];
								legendOut[1] = graphLegend[i + 1];
								String[] valueOut = null;
								valueOut = new String[2];
								valueOut[0] = valueList[i];
								valueOut[1] = valueList[i + 1];
	
	
								page1 = GFunctions.getMultSeriesGraph(graphName[i], numInGraph, graphLabel[i],
										graphTitle[i], graphValueTitle[i], legendOut, valueOut, session,
										defaultType, defaultHeight, defaultWidth, defaultBarFormat, numSeries);
								gotGraph = true;
							}
							i = i + 2;
						}
						pageOut.append(page1);
					}
				}


				// When graphsOnTop is "off", the report comes first and the graphs follow the
				// Graph anchor. With any other value, the graphs come first and the report follows
				// the Report anchor. The link to the other section appears only when at least one
				// graph was produced.
				if (graphsOnTop.compareTo("off") == 0)
				{
					if (doGraphs.compareTo("on") == 0 && gotGraph)
						page.append("<A href=#Graph>Graphs</a><br>");

					page.append(tcpText + "<br>");
				}

				if (graphsOnTop.compareTo("off") != 0 && doGraphs.compareTo("on") == 0 && gotGraph)
				{
					page.append("<A href=#Report>Report</a><br>");
				}

				page.append("<A name=Graph> </a>");

				if (graphsOnTop.compareTo("off") == 0 && doGraphs.compareTo("on") == 0 && gotGraph)
				{
					page.append("<A href=#Top>Top</a><br>");
				}

				if (doGraphs.compareTo("on") == 0)
				{
					page.append("<center>" + pageOut + "</center>");
				}

				if (graphsOnTop.compareTo("off") != 0)
				{
					page.append("<A name=Report> </a>");

					if (doGraphs.compareTo("on") == 0 && gotGraph)
					{
						page.append("<br><A href=#Top>Top</a><br>");
					}
					page.append(tcpText + "<br>");
				}
			}
			else
				page.append(tcpText + "<br>");
		}

		//If there was an error
		if (gotErr)
		{
			// Any error, including one raised by a callback during the wait, replaces everything
			// built so far.
			page = new StringBuffer("<html><body>");
			page.append(CErrors.formatErrors(errors[0], errors[1], "350"));
		}
		page.append("</body></html>");
		return page;
	}
}
