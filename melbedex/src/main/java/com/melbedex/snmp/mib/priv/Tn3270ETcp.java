/*
 * Walks one SNMP table with a chain of get-next requests to a single host and renders the
 * collected rows as an HTML page. The constructor opens the remote session, and getMib starts the
 * walk through waitForOrder, which polls shared flags. The SNMP service calls
 * deliverSuccessfulOrder for each answer; that method immediately asks for the next OID and files
 * the value into one of several per-column vectors. When an answer falls outside the table prefix,
 * the walk ends and getMib turns the vectors into a table or, on any error, an error page, then
 * releases state.
 */
package com.melbedex.snmp.mib.priv;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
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
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Registered as the callback target of each get-next order, so answers and failures arrive through
 * deliverSuccessfulOrder and deliverFailedOrder.
 */
public class Tn3270ETcp implements SnmpCustomer
{
/**
 * One-element array holding the OID the next get-next starts from; each successful answer
 * overwrites it so the walk advances.
 */
private String[] m_szLastOID = null;
private String labels = null;
private DecimalFormat commaFormat = null;
/**
 * Kept with its trailing dot so it serves both as the end-of-table test and as the offset where
 * the column number starts.
 */
private static final String TN3270ETCP_PREF   = "1.3.6.1.2.1.34.8.1.9.1.";
/**
 * Column numbers matched against the OID segment right after the prefix; columns not listed here
 * are walked but discarded.
 */
private static final int    TN3270ETCP_BYTESIN  = 8;
private static final int    TN3270ETCP_BYTESOUT = 9;
private static final int    TN3270ETCP_SLUNAME  = 10;
private static final int    TN3270ETCP_DEVTYPE  = 12;
private static final int    TN3270ETCP_SNASTATE = 20;

/**
 * With 200 ms sleeps, a walk that has delivered nothing is abandoned after about 49 polls, roughly
 * 9.8 seconds.
 */
private static final int TOTAL_RETRIES = 50;

public SnmpService               m_service = null;
public static SnmpServiceConfiguration  m_serviceConfiguration = null;
public SnmpAuthoritativeSession  m_cSnmpRemoteAuthoritativeSession = null;
public SnmpOrderInfo             m_orderinfo = null;
public int                       m_iOrderNumStart;
public int                       m_recd = 0;

/**
 * Two message lines, headline and detail, filled by the SnmpErrors helpers or deliverFailedOrder
 * and read by getMib.
 */
private String[] errors = null;
/**
 * Set by setup failures, failed orders, non-"1" address types or an empty walk; once set, getMib
 * renders an error page.
 */
private boolean gotErr = false;
private boolean gotOne = false;
private boolean gotEnd = false;
/**
 * Get-next returns objects in lexicographic order, so each column's vector fills in turn and
 * getMib pairs them by position k.
 */
private Vector remoteAddress = null;
private Vector remotePort = null;
private Vector localAddress = null;
private Vector localPort = null;
private Vector bytesIn = null;
private Vector bytesOut = null;
private Vector sluName = null;
private Vector logMode = null;
private Vector snaState = null;
private String host = null;
private String community = null;
private HttpSession session = null;
private HttpServletResponse response = null;

	/**
	 * Setup failures are recorded in gotErr and errors instead of thrown, so callers should still
	 * call getMib to get the error page.
	 */
	public Tn3270ETcp(String host, String community, HttpSession session, HttpServletResponse response)	{
		this.host = host;
		this.community = community;
		this.session = session;
		this.response = response;
		init();
	}

	public void init()
	{
		errors = new String[2];
		m_orderinfo = new SnmpOrderInfo(1,3,0);
		m_recd = 0;
		m_iOrderNumStart = 1;

           try
           {
			m_service = SnmpLocalInterfaces.getService();
			SnmpServiceConfiguration serviceConfig = SnmpLocalInterfaces.getServiceConfiguration(m_service);

			// configure the service for more optimal performance
			serviceConfig.setBufferDelay(100);	 // how long in ms to wait before sending buffer of requests

			// The community string travels as the security name of the session.
			CSMSecurityInfo secInfo = new CSMSecurityInfo(community, "");
			SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory = SnmpLocalInterfaces.getAuthoritativeSessionFactory();
			// Port 161 is the standard SNMP agent port.
			m_cSnmpRemoteAuthoritativeSession = cSnmpAuthoritativeSessionFactory.createRemoteAuthoritativeSession(host, 161, 0, secInfo);
          } catch (java.net.SocketException e) {
				SnmpErrors.socketError(errors, host);
          		System.err.println("SOCKET EXCEPTION: " + e.getMessage());
             	System.err.flush();
				gotErr = true;
          } catch (java.net.UnknownHostException ue) {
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

		// Starting at the prefix without its trailing dot makes the first get-next return the
		// first object inside the table.
		m_szLastOID = new String[1];
		m_szLastOID[0] = "1.3.6.1.2.1.34.8.1.9.1";
		remoteAddress = new Vector();
		remotePort = new Vector();
		localAddress = new Vector();
		localPort = new Vector();
		bytesIn = new Vector();
		bytesOut = new Vector();
		sluName = new Vector();
		logMode = new Vector();
		snaState = new Vector();
		// Groups digits by thousands, for example 1234567 becomes "1,234,567".
		commaFormat = new DecimalFormat("###,###,###,##0");
	}


	/**
	 * The returned value is stored and passed back as the start order number for the following
	 * request.
	 */
	public void getNext()
	{
		m_iOrderNumStart = m_service.placeGetNextOrder(m_cSnmpRemoteAuthoritativeSession, m_orderinfo, false, m_szLastOID, this, m_iOrderNumStart);
	}

	/**
	 * Runs once per answer; because it issues the next getNext itself, each answer drives the walk
	 * one step further until the prefix no longer matches.
	 */
	public void deliverSuccessfulOrder(int iOrderNum, SnmpVarBind vb)
	{
		String nextOID = vb.getName();
		String currentVal = vb.getStringValue();

		// An OID shorter than the prefix is cut to its own length, so the comparison below can
		// never match and the walk ends.
		int compareLength = TN3270ETCP_PREF.length();
		if (nextOID.length() < TN3270ETCP_PREF.length()) {
			compareLength = nextOID.length();
		}
		String doStop = nextOID.substring(0,compareLength);

		// For example "1.3.6.1.2.1.34.8.1.10.1" differs from the prefix within its first
		// characters, which marks the end of the table.
		if (doStop.compareTo(TN3270ETCP_PREF) != 0) {
			gotEnd = true;
		}

		if (!gotEnd) {
			gotOne = true;
			// The last OID must be updated before getNext, since the new order starts from it.
			m_szLastOID[0] = nextOID;
			getNext();
			// For "…9.1.8.1.4…" the search starts past the column digit and finds the dot after
			// it, so entry is "8" and the value goes to bytesIn.
			int n = nextOID.indexOf(".",TN3270ETCP_PREF.length()+1);

			String entry = nextOID.substring(TN3270ETCP_PREF.length(), n);
			int entryNo = Integer.parseInt(entry);
			switch (entryNo) {
				case TN3270ETCP_BYTESIN:
					bytesIn.addElement(currentVal);
					break;
				case TN3270ETCP_BYTESOUT:
					bytesOut.addElement(currentVal);
					break;
				case TN3270ETCP_SLUNAME:
					sluName.addElement(currentVal);
					break;
				case TN3270ETCP_DEVTYPE:
					logMode.addElement(decodeLogmode(currentVal));
					break;
				case TN3270ETCP_SNASTATE:
						// we want entry type - must be 1
					int o = nextOID.indexOf(".",n+1);
					String addrType = nextOID.substring(n+1,o);
					// A non-"1" type sets both flags so waitForOrder returns, and fills the error
					// text; this row is still parsed below.
					if (addrType.compareTo("1") != 0)	{
						// we must have ipv4 addresses
						gotErr = true;
						gotEnd = true;
						SnmpErrors.noIPV6Error(errors);
					}
					//
					// remote IP address
					//
					int p = nextOID.indexOf(".",o+1);
					String rmtAddrLength = nextOID.substring(o+1,p);
					int addrLength = Integer.parseInt(rmtAddrLength);
					int i = 0;
					String lclAddr = new String();
					String rmtAddr = new String();
					String rmtPort = null;
					// Joins addrLength dot-separated fields, moving p to the dot after each so the
					// port is read next.
					for (i = 0;i<addrLength;i++) {
						int q = nextOID.indexOf(".",p+1);
						String addrField = nextOID.substring(p+1,q);
						p = q;
						if (i == 0) {
							rmtAddr = addrField;
						} else {
							rmtAddr = rmtAddr + "." + addrField;
						}
					}
					// remote port
					int r = nextOID.indexOf(".",p+1);
					rmtPort = nextOID.substring(p+1,r);
					// we want entry type - must be 1
					int s = nextOID.indexOf(".",r+1);
					String lclAddrType = nextOID.substring(r+1,s);
					if (lclAddrType.compareTo("1") != 0)	{
						// we must have ipv4 addresses
						gotErr = true;
						gotEnd = true;
						SnmpErrors.noIPV6Error(errors);
					}
					//
					// Local IP address
					//
					int t = nextOID.indexOf(".",s+1);
					String lclAddrLength = nextOID.substring(s+1,t);
					addrLength = Integer.parseInt(lclAddrLength);
					for (i = 0;i<addrLength;i++) {
						int u = nextOID.indexOf(".",t+1);
						String addrField = nextOID.substring(t+1,u);
						t = u;
						if (i == 0) {
							lclAddr = addrField;
						} else {
							lclAddr = lclAddr + "." + addrField;
						}
					}
					//
					// Local port
					//
					String lclPort = nextOID.substring(t+1,nextOID.length());
					//
					if (currentVal.compareTo("1") == 0) {
						snaState.addElement("No SLU Session");
					} else if (currentVal.compareTo("2") == 0) {
						snaState.addElement("SSCP-LU Session");
					} else if (currentVal.compareTo("3") == 0) {
						snaState.addElement("LU-LU Session");
					} else {
						snaState.addElement("Unknown");
					}

					// Only this column fills the address and port vectors, so their rows line up
					// with the state column.
					remoteAddress.addElement(rmtAddr);
					remotePort.addElement(rmtPort);
					localAddress.addElement(lclAddr);
					localPort.addElement(lclPort);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Any failure sets gotErr, which stops waitForOrder on its next poll.
	 */
	public void deliverFailedOrder(int iOrderNum, int iErrorStatus)
	{
		switch (iErrorStatus) {
			case SnmpConstants.TIMEOUT:
				System.err.println("SNMP Error Status Number: " + iErrorStatus);
				System.err.flush();
				// A timeout gets a hint about address and community; other statuses report the
				// order number and the OID being fetched.
				errors[0] = "SNMP Error: " + SnmpConstants.errorIDToString(iErrorStatus);
				errors[1] = "Please check that host ip address and community are valid.  If so, check for restrictions on router filter.";
				break;
			default:
				System.err.println("SNMP Error Status Number: " + iErrorStatus);
				System.err.flush();
				errors[0] = "SNMP Error: " + SnmpConstants.errorIDToString(iErrorStatus);
				errors[1] = "At order " + iOrderNum + "<br>and OID " + m_szLastOID[0];
				break;
		}
		gotErr = true;
	}

	/**
	 * Starts the walk and polls every 200 ms until the end of the table, an error, or the retry
	 * limit with no data.
	 */
	void waitForOrder() {
	int noRetries = 1;
		getNext();
		while (true)
		{
    		try {
				if ( (gotErr) || (noRetries >= TOTAL_RETRIES) ) {
					return;
				} else {
					Thread.currentThread().sleep(200);
					if (gotEnd) {
						return;
					}
					// Once any answer has arrived, the counter restarts at zero, so an active walk
					// only stops on gotEnd or gotErr.
					if (++noRetries == TOTAL_RETRIES) {
						if (gotOne) {
							noRetries = 0;
						}
					}
				}
    		} catch (InterruptedException e) {
          		System.err.println("EXCEPTION: " + e.getMessage());
             	System.err.flush();
    		}
		}
	}

	/**
	 * Blocks on the walk unless setup already failed, then builds the menu and table;
	 * cleanUpResources at the end leaves the object fit for only one call.
	 */
	public StringBuffer getMib()
	{
		StringBuffer page = new StringBuffer();
		StringBuffer base = new StringBuffer();
		Enumeration vectEnum = bytesIn.elements();
		int k = 0;

		if ( !gotErr ) {
			waitForOrder();
		}
		if ( !gotErr ) {
			if (gotOne) {
				 Menu.setupSNMP(host, session, "TN3270e TCP", "SNMP.00.", false, response, page);

				 base.append("<center><br>");
				 base.append("<table cellspacing=0 cellpadding=3 border=2>");
				 base.append("<th><small>Remote Address</small></th>");
				 base.append("<th><small>Remote Port</small></th>");
				 base.append("<th><small>Local Address</small></th>");
				 base.append("<th><small>Local Port</small></th>");
				 base.append("<th><small>Bytes In</small></th>");
				 base.append("<th><small>Bytes Out</small></th>");
				 base.append("<th><small>SluName</small></th>");
				 base.append("<th><small>LogMode</small></th>");
				 base.append("<th><small>SNA State</small></th>");
				 base.append("<tr>");
				 base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270etcp.htm#RmtAddress><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
				 base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270etcp.htm#rmtPort><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
				 base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270etcp.htm#LclAddress><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
				 base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270etcp.htm#lclPort><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
				 base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270etcp.htm#bytesIn><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
				 base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270etcp.htm#bytesOut><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
				 base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270etcp.htm#sluName><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
				 base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270etcp.htm#logMode><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
				 base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270etcp.htm#snaState><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
				 base.append("</tr>");

				 // The row count follows bytesIn; shorter vectors yield empty cells because
				 // Vector.elementAt throws ArrayIndexOutOfBoundsException past its size.
				 while (vectEnum.hasMoreElements()) {
							    Object e = vectEnum.nextElement();

				 	base.append("<tr>");
					try {
						base.append("<td><small>" + escapeHtml(remoteAddress.elementAt(k)) + "</small></td>");
					} catch (ArrayIndexOutOfBoundsException ae) {
						base.append("<td></td>");
					}
					try {
						base.append("<td><small>" + escapeHtml(remotePort.elementAt(k)) + "</small></td>");
					} catch (ArrayIndexOutOfBoundsException ae) {
						base.append("<td></td>");
					}
					try {
						base.append("<td><small>" + escapeHtml(localAddress.elementAt(k)) + "</small></td>");
					} catch (ArrayIndexOutOfBoundsException ae) {
						base.append("<td></td>");
					}
					try {
						base.append("<td><small>" + escapeHtml(localPort.elementAt(k)) + "</small></td>");
					} catch (ArrayIndexOutOfBoundsException ae) {
						base.append("<td></td>");
					}
					try {
                				// The counter text is parsed as a double only so commaFormat can
                				// group it, e.g. "2048000" shows as "2,048,000".
                				String strBytes = bytesIn.elementAt(k).toString();
                				double dblBytes = (Double.parseDouble(strBytes));
						base.append("<td align=right><small>" + commaFormat.format(dblBytes) + "</small></td>");
					} catch (ArrayIndexOutOfBoundsException ae) {
						base.append("<td></td>");
					}
					try {
                				String strBytes = bytesOut.elementAt(k).toString();
                				double dblBytes = (Double.parseDouble(strBytes));
						base.append("<td align=right><small>" + commaFormat.format(dblBytes) + "</small></td>");
					} catch (ArrayIndexOutOfBoundsException ae) {
						base.append("<td></td>");
					}
					try {
						base.append("<td><small>" + escapeHtml(sluName.elementAt(k)) + "</small></td>");
					} catch (ArrayIndexOutOfBoundsException ae) {
						base.append("<td></td>");
					}
					// Log mode and SNA state hold only fixed labels from this class, so they are
					// written without escaping.
					try {
						base.append("<td><small>" + logMode.elementAt(k) + "</small></td>");
					} catch (ArrayIndexOutOfBoundsException ae) {
						base.append("<td></td>");
					}
					try {
						base.append("<td><small>" + snaState.elementAt(k) + "</small></td>");
					} catch (ArrayIndexOutOfBoundsException ae) {
						base.append("<td></td>");
					}
					k++;
					base.append("</tr>");
				}

				base.append("</table>");
			} else {
				// A walk that ended with no value inside the prefix is reported as an error page.
				SnmpErrors.noDataFound(errors);
				gotErr = true;
			}
		}

		if ( gotErr ) {
			// The error page replaces page, dropping any menu already written to it.
			page = CErrors.formatErrors(errors[0], errors[1], "350");
		} else {
			page.append(base);
		}

		cleanUpResources();

		return page;
	}

	/**
	 * Fields nulled here, such as commaFormat and host, are never restored.
	 */
	void cleanUpResources() {
		CFunctions.cleanUpArr(m_szLastOID);
		labels = null;
		commaFormat = null;
		CFunctions.cleanUpArr(errors);
		CFunctions.cleanUpVector(remoteAddress);
		CFunctions.cleanUpVector(remotePort);
		CFunctions.cleanUpVector(localAddress);
		CFunctions.cleanUpVector(localPort);
		CFunctions.cleanUpVector(bytesIn);
		CFunctions.cleanUpVector(bytesOut);
		CFunctions.cleanUpVector(sluName);
		CFunctions.cleanUpVector(logMode);
		CFunctions.cleanUpVector(snaState);
		host = null;
		community = null;
		session = null;
	}

	/**
	 * Replaces the five HTML-special characters with entities; a null value becomes the text
	 * "null".
	 */
	private static String escapeHtml(Object value) {
		String text = String.valueOf(value);
		StringBuffer out = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '&': out.append("&amp;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c); break;
			}
		}
		return out.toString();
	}

	/**
	 * Maps the numeric column-12 value to a name; non-numeric input and 0 give "Unknown", values
	 * outside 0 to 10 give "Other".
	 */
	public String decodeLogmode(String inLogmode) {
		int logModeInt = 0;
		try {
			logModeInt = Integer.parseInt(inLogmode);
		} catch (NumberFormatException ne) {
			return "Unknown";
		}
		switch (logModeInt) {
			case 0: return "Unknown"; //unknown(0)
			case 1:	return "IBM3278D2";
			case 2: return "IBM3278D2E";
			case 3: return "IBM3278D3";
			case 4: return "IBM3278D3E";
			case 5: return "IBM3278D4";
			case 6: return "IBM3278D4E";
			case 7: return "IBM3278D5";
			case 8: return "IBM3278D5E";
			case 9: return "IBMDynamic";
			case 10:return "IBM3278D1";
			default:return "Other";
		}
	}

}
