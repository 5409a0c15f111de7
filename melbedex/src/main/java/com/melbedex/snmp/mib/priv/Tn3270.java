/*
 * Reads a router's TN3270 PU table over SNMP by walking one OID subtree with chained get-next
 * requests, then renders the rows as an HTML table. The constructor calls init(), which opens a
 * remote session on port 161 using the community string and records any setup failure in the
 * errors array. getMib() starts the walk through waitForOrder() and polls shared volatile flags.
 * The SNMP service calls back deliverSuccessfulOrder() or deliverFailedOrder(), which set those
 * flags and file each value into a per-column Vector. Once the walk ends, getMib() builds the page
 * row by row, or an error page, and then releases the collected data through cleanUpResources().
 */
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

public class Tn3270 implements SnmpCustomer
{
	/**
	 * Root of the walked subtree, 26 characters long; each returned OID is this prefix, a column
	 * number, then the row index.
	 */
	private static final String TN3270_PREF = "1.3.6.1.4.1.9.9.54.1.1.1.1";
	private static final int TN3270_INDEX = 1;
	private static final int TN3270_CPUCARD = 2;
	private static final int TN3270_MAXLUS = 3;
	private static final int TN3270_LUSINUSE = 4;
	private static final int TN3270_STARTUPTIME = 5;
	private static final int TN3270_TCPPORT = 6;
	private static final int TN3270_IDLETIMEOUT = 7;
	private static final int TN3270_KEEPALIVE = 8;
	private static final int TN3270_ONUNBIND = 9;
	private static final int TN3270_GENPOOL = 10;
	private static final int TN3270_TIMEMARK = 11;
	private static final int TN3270_RUNTIME = 12;

	/**
	 * Poll budget for waitForOrder; each poll sleeps 200 ms.
	 */
	private static final int TOTAL_RETRIES = 50;

	/**
	 * Each instance holds its own copies, and the constructor assigns them through init().
	 */
	public SnmpService m_service;
	public SnmpServiceConfiguration m_serviceConfiguration;
	public SnmpAuthoritativeSession m_cSnmpRemoteAuthoritativeSession;
	public SnmpOrderInfo m_orderinfo;
	public int m_iOrderNumStart;
	public int m_recd;

	/**
	 * These flags are written by the SNMP callbacks and read by the polling loop in waitForOrder,
	 * so they are volatile for cross-thread visibility. gotErr is a setup or agent failure, gotEnd
	 * means the walk left the subtree, and gotOne means at least one in-subtree value arrived.
	 */
	private volatile boolean gotErr = false;
	private volatile boolean gotEnd = false;
	private volatile boolean gotOne = false;

	/**
	 * One Vector per table column, each appended in walk order. getMib treats position k in every
	 * Vector as the same table row.
	 */
	private Vector index = null;
	private Vector cpuCard = null;
	private Vector maxLUs = null;
	private Vector lusInUse = null;
	private Vector startUpTime = null;
	private Vector tcpPort = null;
	private Vector idleTimeout = null;
	private Vector keepAlive = null;
	private Vector onUnBind = null;
	private Vector genericPool = null;
	private Vector timeMark = null;
	private Vector runningTime = null;
	/**
	 * Two-slot message filled by the SnmpErrors helpers or deliverFailedOrder and passed to
	 * CErrors.formatErrors as its first and second lines.
	 */
	private String errors[] = null;
	/**
	 * Single-element array handed to placeGetNextOrder; it holds the OID the next get-next starts
	 * from and is advanced on each in-subtree reply.
	 */
	private String m_szLastOID[] = null;
	private String[] labels = null;
	private String host = null;
	private String community = null;
	private HttpSession session = null;
	private HttpServletResponse response = null;

	public Tn3270(String host, String community, HttpSession session,
		HttpServletResponse response)
	{
		this.host = host;
		this.community = community;
		this.session = session;
		this.response = response;
		init();
	}

	/**
	 * Sets up the order info, buffer delay and authoritative session, then always creates the
	 * empty column Vectors and the walk start point, even when a setup exception set gotErr.
	 */
	public void init()
	{
		errors = new String[2];
		//	Initialize the order
		m_orderinfo = new SnmpOrderInfo(1, 3, 0L);
		//	Used by the order as returned from the agent
		m_recd = 0;
		//	Order number offset seed
		m_iOrderNumStart = 1;
		try
		{
			//	Get the SNMP service
			m_service = SnmpLocalInterfaces.getService();
			SnmpServiceConfiguration serviceConfig = SnmpLocalInterfaces.getServiceConfiguration(m_service);
			//	How long in ms to wait before sending the buffer of requests
			serviceConfig.setBufferDelay(100);
			CSMSecurityInfo secInfo = new CSMSecurityInfo(community, "");
			SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory =

				SnmpLocalInterfaces.getAuthoritativeSessionFactory();
			// Port 161 is the standard SNMP agent port; the community string becomes the security
			// info for this session.
			m_cSnmpRemoteAuthoritativeSession =

				cSnmpAuthoritativeSessionFactory.createRemoteAuthoritativeSession(host,
				161, 0, secInfo);

		}
		catch (SocketException e)
		{
			SnmpErrors.socketError(errors, host);
			System.err.println("SOCKET EXCEPTION: " + e.getMessage());
			System.err.flush();
			gotErr = true;

		}
		catch (UnknownHostException ue)
		{
			SnmpErrors.unknownHostError(errors, host);
			System.err.println("UNKNOWNHOST EXCEPTION: " + ue.getMessage());
			System.err.flush();
			gotErr = true;

		}
		catch (SnmpSecurityException se)
		{
			SnmpErrors.snmpExceptionError(errors, host);
			System.err.println("SNMPSECURITY EXCEPTION: " + se.getMessage());
			System.err.flush();
			gotErr = true;

		}
		m_szLastOID = new String[1];
		m_szLastOID[0] = TN3270_PREF;
		index = new Vector();
		cpuCard = new Vector();
		maxLUs = new Vector();
		lusInUse = new Vector();
		startUpTime = new Vector();
		tcpPort = new Vector();
		idleTimeout = new Vector();
		keepAlive = new Vector();
		onUnBind = new Vector();
		genericPool = new Vector();
		timeMark = new Vector();
		runningTime = new Vector();
	}

	/**
	 * Places one get-next from m_szLastOID with this object as callback target, and keeps the
	 * returned value as the order number seed for the next call.
	 */
	public void getNext()
	{
		m_iOrderNumStart = m_service.placeGetNextOrder(m_cSnmpRemoteAuthoritativeSession, m_orderinfo,
			false, m_szLastOID, this, m_iOrderNumStart);
	}

	/**
	 * Callback for each answered get-next. It ends the walk when the returned OID leaves
	 * TN3270_PREF, and otherwise chains the next request and files the value by column. For
	 * example, "1.3.6.1.4.1.9.9.54.1.1.1.1.4.7" yields column "4" (LUs in use) for row 7.
	 */
	public void deliverSuccessfulOrder(int iOrderNum, SnmpVarBind vb)
	{
		String currentVal = vb.getStringValue();
		String nextOID = vb.getName();
		int compareLength = TN3270_PREF.length();
		long SUpTime;
		// Clips the compared length so an OID shorter than the prefix cannot make substring throw;
		// any mismatch in the compared part sets gotEnd.
		if (nextOID.length() < TN3270_PREF.length())
		{
			compareLength = nextOID.length();
		}
		String doStop = nextOID.substring(0, compareLength);
		if (doStop.compareTo(TN3270_PREF) != 0)
		{
			gotEnd = true;
		}
		else
		{
			gotOne = true;
			m_szLastOID[0] = nextOID;
			// The next request is placed before this value is filed, so the walk keeps moving
			// while the current reply is decoded.
			getNext();
			// The column number sits between the '.' at the end of the prefix (position 26) and
			// the next '.'. For "...1.1.4.7", the search from 27 finds n=28, so entry is "4".
			int n = nextOID.indexOf(".", TN3270_PREF.length() + 1);
			String entry = nextOID.substring(TN3270_PREF.length() + 1, n);
			int entryNo = Integer.parseInt(entry);
			switch (entryNo)
			{
				case TN3270_INDEX: break;
				case TN3270_CPUCARD:
				{
					cpuCard.addElement(currentVal);
					break;
				}
				case TN3270_MAXLUS: maxLUs.addElement(currentVal);
					break;

				case TN3270_LUSINUSE:
				{
					lusInUse.addElement(currentVal);
					break;
				}
				case TN3270_STARTUPTIME:
				{
					// The agent value is parsed as a long tick count and stored as the text from
					// SnmpFunctions.convertTimerTics.
					SUpTime = Long.parseLong(currentVal);
					currentVal = SnmpFunctions.convertTimerTics(SUpTime);
					startUpTime.addElement(currentVal);
					break;
				}
				case TN3270_TCPPORT:
				{
					tcpPort.addElement(currentVal);
					break;
				}
				case TN3270_IDLETIMEOUT:
				{
					idleTimeout.addElement(currentVal);
					break;
				}
				case TN3270_KEEPALIVE:
				{
					keepAlive.addElement(currentVal);
					break;
				}
				case TN3270_ONUNBIND:
				{
					// Codes 1 and 2 are mapped to fixed words, and any other value becomes
					// "Unknown". The same pattern applies to the generic pool and timing mark
					// columns.
					if (currentVal.compareTo("1") == 0)
					{
						onUnBind.addElement("Keep");
					}
					else if (currentVal.compareTo("2") == 0)
					{
						onUnBind.addElement("Disconnect");
					}
					else
					{
						onUnBind.addElement("Unknown");
					}
					break;
				}
				case TN3270_GENPOOL:
				{
					if (currentVal.compareTo("1") == 0)
					{
						genericPool.addElement("Permit");
					}
					else if (currentVal.compareTo("2") == 0)
					{
						genericPool.addElement("Deny");
					}
					else
					{
						genericPool.addElement("Unknown");
					}
					break;
				}
				case TN3270_TIMEMARK:
				{
					if (currentVal.compareTo("1") == 0)
					{
						timeMark.addElement("Yes");
					}
					else if (currentVal.compareTo("2") == 0)
					{
						timeMark.addElement("No");
					}
					else
					{
						timeMark.addElement("Unknown");
					}
					break;
				}
				// Only this column also records the row index, so the index Vector grows once per
				// row that has a running-time value.
				case TN3270_RUNTIME:
				{
					runningTime.addElement(currentVal);
					//	The table index is the OID suffix after the column number
					String cur3270 = nextOID.substring(n + 1, nextOID.length());
					index.addElement(cur3270);
					break;
				}
				default: break;
			}
		}
	}

	/**
	 * Callback for a failed order. A timeout gets a hint about address, community and filtering;
	 * other statuses report the order number and the escaped last OID. Either way gotErr stops
	 * waitForOrder.
	 */
	public void deliverFailedOrder(int iOrderNum, int iErrorStatus)
	{

		switch (iErrorStatus)
		{
			case SnmpConstants.TIMEOUT:
			{
				System.err.println("SNMP Error Status Number: " + iErrorStatus);
				System.err.flush();
				errors[0] = "SNMP Error: " + SnmpConstants.errorIDToString(iErrorStatus);
				errors[1] = "Please check that host ip address and community are valid.  If so, check for restrictions on router filter.";
				break;
			}

			default:
			{

				System.err.println("SNMP Error Status Number: " + iErrorStatus);
				System.err.flush();
				errors[0] = "SNMP Error: " + SnmpConstants.errorIDToString(iErrorStatus);
				errors[1] = "At order " + iOrderNum + "<br>and OID " + htmlEscape(m_szLastOID[0]);
				break;
			}
		}
		gotErr = true;
	}

	/**
	 * Places the first get-next and then polls every 200 ms until the walk ends, an error arrives,
	 * or the budget runs out. With no reply at all it gives up after 49 sleeps (about 9.8 s).
	 */
	void waitForOrder()
	{
		getNext();
		int noRetries = 1;
		while (true)
		{
			try
			{
				// The error and budget check runs before each sleep, so an error seen during a
				// sleep ends the loop on the next pass.
				if (gotErr || (noRetries >= TOTAL_RETRIES))
				{
					break;
				}
				Thread.currentThread().sleep(200);
				if (gotEnd == true)
				{
					return;
				}
				noRetries++;
				// Once any row has arrived, hitting the budget resets the counter to 0 instead of
				// quitting, so the wait then lasts until gotEnd or gotErr.
				if ((noRetries == TOTAL_RETRIES) && (gotOne == true))
				{
					noRetries = 0;
				}
			}
			catch (InterruptedException e)
			{
				System.err.println("EXCEPTION: " + e.getMessage());
				System.err.flush();
			}
		}
	}

	/**
	 * Runs the walk, then builds either the table page or an error page, and always calls
	 * cleanUpResources before returning.
	 */
	public StringBuffer getMib()
	{
		StringBuffer page = new StringBuffer();
		if (gotErr == false)
		{
			waitForOrder();
		}
		int k = 0;
		// Checked again because deliverFailedOrder can set gotErr during waitForOrder.
		if (gotErr == false)
		{
			// The number of rendered rows equals the number of max-LUs values received.
			Enumeration vectEnum = maxLUs.elements();
			// If no value from the subtree ever arrived, the no-data message is shown in place of
			// an empty table.
			if (gotOne)
			{
				CFunctions.getCurrentTime();
				Menu.setupSNMP(host, session, "Cisco 3270", "SNMP.00.", false,
					response, page);

				page
					.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
				page.append("<th><small>Index</small></th>");
				page.append("<th><small>CPU Card</small></th>");
				page.append("<th><small>Max LUs</small></th>");
				page.append("<th><small>LUs In Use</small></th>");
				page.append("<th><small>Start Up Time</small></th>");
				page.append("<th><small>TCP Port</small></th>");
				page.append("<th><small>Idle Timeout</small></th>");
				page.append("<th><small>Keep Alive</small></th>");
				page.append("<th><small>On UnBind</small></th>");
				page.append("<th><small>Generic Pool</small></th>");
				page.append("<th><small>Time Mark</small></th>");
				page.append("<th><small>Running Time</small></th>");
				page.append("<tr>");
				// The first row under the headers holds one help button per column, each a GET
				// form whose hidden helpHtml value points to an anchor in help/tn3270.htm.
				page
					.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270.htm#")
					.append("index><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form>")
					.append("</td>");

				page
					.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270.htm#")
					.append("cpuCard><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form>")
					.append("</td>");

				page
					.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270.htm#")
					.append("maxLUs><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form>")
					.append("</td>");

				page
					.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270.htm#")
					.append("lusInUse><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form>")
					.append("</td>");

				page
					.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270.htm#")
					.append("StartTime><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form>")
					.append("</td>");

				page
					.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270.htm#")
					.append("tcpPort><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form>")
					.append("</td>");

				page
					.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270.htm#")
					.append("idleTimeout><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form>")
					.append("</td>");

				page
					.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270.htm#")
					.append("keepAlive><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form>")
					.append("</td>");

				page
					.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270.htm#")
					.append("OnUnbind><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form>")
					.append("</td>");

				page
					.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270.htm#")
					.append("genericPool><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form>")
					.append("</td>");

				page
					.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270.htm#")
					.append("TimingMark><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form>")
					.append("</td>");

				page
					.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270.htm#")
					.append("runningTime><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form>")
					.append("</td>");
				page.append("</tr><tr>");

				// Groups digits with commas and drops the fraction, so a value of 12345 prints as
				// "12,345".
				DecimalFormat commaFormat = new DecimalFormat("###,###,###,##0");
				double dblMaxLUs;
				double dblLUsInUse;
				while (vectEnum.hasMoreElements())
				{
					vectEnum.nextElement();
					try
					{
						// The index cell links to DoHyperMib with host, community, MIB name and
						// row index, each URL-encoded. The separators are written as &amp; because
						// they sit inside HTML.
						page
							.append("<td><a href=DoHyperMib?")
							.append("Host=")
							.append(urlEncode(host))
							.append("&amp;Community=")
							.append(urlEncode(community))
							.append("&amp;MIB=")
							.append("CiscoTN3270PU")
							.append("&amp;Tn3270Index=")
							.append(urlEncode(index.elementAt(k)))
							.append(">")
							.append("<small>")
							.append(htmlEscape(index.elementAt(k)))
							.append("</A></small></td>");
					}
					catch (ArrayIndexOutOfBoundsException e)
					{
						page.append("<td>&nbsp;</td>");
					}
					try
					{
						page.append("<td align=right><small>")
							.append(htmlEscape(cpuCard.elementAt(k))).append("</small></td>");
					}
					catch (ArrayIndexOutOfBoundsException e)
					{
						page.append("<td>&nbsp;</td>");
					}
					try
					{
						String strMaxLUs = maxLUs.elementAt(k).toString();
						dblMaxLUs = Double.parseDouble(strMaxLUs);
						page.append("<td align=right><small>").append(
							commaFormat.format(dblMaxLUs)).append("</small></td>");
					}
					catch (ArrayIndexOutOfBoundsException e)
					{
						page.append("<td>&nbsp;</td>");
					}
					try
					{
						String strLUsInUse = lusInUse.elementAt(k).toString();
						dblLUsInUse = Double.parseDouble(strLUsInUse);
						page.append("<td align=right><small>").append(
							commaFormat.format(dblLUsInUse)).append("</small></td>");
					}
					catch (ArrayIndexOutOfBoundsException e)
					{
						page.append("<td>&nbsp;</td>");
					}
					try
					{
						page.append("<td><small>").append(
							htmlEscape(startUpTime.elementAt(k))).append("</small></td>");
					}
					catch (ArrayIndexOutOfBoundsException e)
					{
						page.append("<td>&nbsp;</td>");
					}
					try
					{
						page.append("<td align=right><small>").append(
							htmlEscape(tcpPort.elementAt(k))).append("</small></td>");
					}
					catch (ArrayIndexOutOfBoundsException e)
					{
						page.append("<td>&nbsp;</td>");
					}
					try
					{
						page.append("<td align=right><small>").append(
							htmlEscape(idleTimeout.elementAt(k))).append("</small></td>");
					}
					catch (ArrayIndexOutOfBoundsException e)
					{
						page.append("<td>&nbsp;</td>");
					}
					try
					{
						page.append("<td align=right><small>").append(
							htmlEscape(keepAlive.elementAt(k))).append("</small></td>");
					}
					catch (ArrayIndexOutOfBoundsException e)
					{
						page.append("<td>&nbsp;</td>");
					}
					try
					{
						// Not escaped, since this Vector holds only the fixed words chosen in
						// deliverSuccessfulOrder; the same holds for genericPool and timeMark.
						page.append("<td><small>").append(
							onUnBind.elementAt(k)).append("</small></td>");
					}
					catch (ArrayIndexOutOfBoundsException e)
					{
						page.append("<td>&nbsp;</td>");
					}
					try
					{
						page
							.append("<td><small>").append(
							genericPool.elementAt(k)).append("</small></td>");
					}
					catch (ArrayIndexOutOfBoundsException e)
					{
						page.append("<td>&nbsp;</td>");
					}
					try
					{
						page.append("<td><small>").append(
							timeMark.elementAt(k)).append("</small></td>");
					}
					catch (ArrayIndexOutOfBoundsException e)
					{
						page.append("<td>&nbsp;</td>");
					}
					try
					{
						page.append("<td align=right><small>").append(
							htmlEscape(runningTime.elementAt(k))).append("</small></td>");
					}
					catch (ArrayIndexOutOfBoundsException e)
					{
						page.append("<td>&nbsp;</td>");
					}
					k++;
					page.append("</tr>");
				}
				page.append("</table></center>");
			}
			else
			{
				SnmpErrors.noDataFound(errors);
				gotErr = true;
			}
		}
		if (gotErr)
		{
			// An error page replaces any partly built table.
			page = CErrors.formatErrors(errors[0], errors[1], "350");
		}
		cleanUpResources();
		return page;
	}

	/**
	 * UTF-8 is a charset every Java platform must support, so the wrapped exception is not
	 * expected in practice.
	 */
	private static String urlEncode(Object value)
	{
		try
		{
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e.getMessage());
		}
	}

	/**
	 * Escapes the five HTML-significant characters, so "a<b" becomes "a&lt;b". A null value
	 * becomes the text "null".
	 */
	private static String htmlEscape(Object value)
	{
		String s = String.valueOf(value);
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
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
	 * Hands each column Vector and each array to the CFunctions cleanup helpers, and drops the
	 * host, community and session references once the page has been built.
	 */
	void cleanUpResources()
	{
		CFunctions.cleanUpVector(index);
		CFunctions.cleanUpVector(cpuCard);
		CFunctions.cleanUpVector(maxLUs);
		CFunctions.cleanUpVector(lusInUse);
		CFunctions.cleanUpVector(startUpTime);
		CFunctions.cleanUpVector(tcpPort);
		CFunctions.cleanUpVector(idleTimeout);
		CFunctions.cleanUpVector(keepAlive);
		CFunctions.cleanUpVector(onUnBind);
		CFunctions.cleanUpVector(genericPool);
		CFunctions.cleanUpVector(timeMark);
		CFunctions.cleanUpVector(runningTime);
		CFunctions.cleanUpArr(errors);
		CFunctions.cleanUpArr(m_szLastOID);
		CFunctions.cleanUpArr(labels);
		host = null;
		community = null;
		session = null;
	}
}
