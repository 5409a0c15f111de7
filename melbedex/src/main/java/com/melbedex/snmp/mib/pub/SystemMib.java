/*
 * Fetches the six SNMP system-group scalars from one host and renders them as an HTML table page.
 * The constructor runs init, which opens a remote session using the community string and fills
 * parallel arrays of OIDs, labels, help forms and "No response" defaults. getMib places one get
 * order and polls in waitForOrder while the SNMP service calls back deliverSuccessfulOrder or
 * deliverFailedOrder, which store values, set bits in m_recd or raise gotErr. It then builds
 * either the table or an error page. The static m_service is shared by all instances.
 */
package com.melbedex.snmp.mib.pub;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;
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

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SystemMib implements SnmpCustomer
{
	/**
	 * Index i of m_szLastOID, labels, help and values describes the same variable, and order
	 * number i+1 from the service maps back to index i.
	 */
	public String m_szLastOID   [] = null;
	public String labels []   = null;
	public String help   []   = null;
	private String values[]   = null;
	private String errors[]   = null;
	/**
	 * Counts successful deliveries; it is forced to VAR_NUM once all six bits are in m_recd, and
	 * getMib only checks that it is nonzero.
	 */
	private int numDone = 0;
	private String host      = null;
	private String community = null;
	private HttpSession session          = null;
	private HttpServletResponse response = null;

	/**
	 * Set by a caught exception in init, by deliverFailedOrder, or when no data arrived; once
	 * true, getMib skips waiting and outputs errors[0] and errors[1] instead of the table.
	 */
	private boolean gotErr = false;

	/**
	 * One bit per variable in m_recd; SYSTEM is their OR, 1+2+4+8+16+32 = 63.
	 */
	private static final int SYSTEM_DESC 	= 1;
	private static final int SYSTEM_OID	    = 2;
	private static final int SYSTEM_UP	    = 4;
	private static final int SYSTEM_CON  	= 8;
	private static final int SYSTEM_NAME	= 16;
	private static final int SYSTEM_LOC 	= 32;
	private static final int SYSTEM			= 63;

	/**
	 * Each poll sleeps 200 ms, so one round of 50 polls waits about 10 seconds.
	 */
	private static final int TOTAL_RETRIES  = 50;
	private static final int VAR_NUM        =  6;

	/**
	 * The session is opened during construction, because init runs here.
	 */
	public SystemMib (String host, String community, HttpSession session, HttpServletResponse response)
	{
 		this.host      = host;
 		this.community = community;
 		this.session   = session;
 		this.response  = response;

		init ();
	}

	// variables for interface
	public static SnmpService                    m_service;
	public static SnmpServiceConfiguration       m_serviceConfiguration;
	/**
	 * Stays null if init caught an exception; gotErr is then set, so get is never called on it.
	 */
	public SnmpAuthoritativeSession       m_cSnmpRemoteAuthoritativeSession;

	public SnmpOrderInfo                  m_orderinfo;
	/**
	 * Passed to placeGetOrder and replaced by its return value; starting at 1 matches case 1 in
	 * deliverSuccessfulOrder.
	 */
	public int                            m_iOrderNumStart;

	/**
	 * Held per instance; init resets it along with the order start number.
	 */
	public int     					 	 m_recd;

	/**
	 * Allocates fresh values and errors arrays and resets m_recd and the order start, but leaves
	 * numDone and gotErr unchanged.
	 */
	public void init ()
	{
		values   = new String [VAR_NUM];
		errors   = new String [2];

		m_orderinfo 		= new com.qualelio.services.protocol.snmp.SnmpOrderInfo(1, 3, 0L);
		m_recd 				= 0;
		m_iOrderNumStart    = 1;

		try
		{
			// Because m_service is static, each new instance overwrites the service that every
			// instance uses in get.
			m_service			 = SnmpLocalInterfaces.getService();
			SnmpServiceConfiguration serviceConfig = SnmpLocalInterfaces.getServiceConfiguration(m_service);

			serviceConfig.setBufferDelay (100);

			CSMSecurityInfo secInfo = new CSMSecurityInfo (community, "");
			SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory =
					SnmpLocalInterfaces.getAuthoritativeSessionFactory();
			// Port 161 is the standard SNMP agent port.
			m_cSnmpRemoteAuthoritativeSession =
			cSnmpAuthoritativeSessionFactory.createRemoteAuthoritativeSession (host, 161, 0, secInfo);
		}
		catch (SocketException e)
		{
			// Each catch fills both error slots through CErrors; the arrays below are still built
			// so that getMib can run normally to its error page.
			CErrors.socketError (errors, host);

			gotErr = true;
		}
		catch (UnknownHostException ue)
		{
			CErrors.unknownHostError (errors, host);

			gotErr = true;
		}
		catch (SnmpSecurityException se)
		{
			CErrors.snmpExceptionError (errors, host);

			gotErr = true;
		}

		m_szLastOID = new String[VAR_NUM];
		labels      = new String[VAR_NUM];
		help        = new String[VAR_NUM];

		m_szLastOID[0] = "sysDescr.0";
		labels[0]      = "Description";
		help[0]        = "<form action=/melbedex/servlet/Help method=get>" +
			 "<INPUT TYPE=Hidden Name=helpHtml VALUE=help/system.htm#Description>" +
			 "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";

		// The default stays for any variable whose order never succeeds, so a partial answer still
		// prints all six rows.
		values[0]      = "No response";

		m_szLastOID[1] = "sysObjectID.0";
		labels[1]      = "OID";
		help[1]        = "<form action=/melbedex/servlet/Help method=get>" +
			 "<INPUT TYPE=Hidden Name=helpHtml VALUE=help/system.htm#OID>" +
			 "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";

		values[1]      = "No response";

		m_szLastOID[2] = "sysUpTime.0";
		labels[2]      = "Up Time";
		help[2]        = "<form action=/melbedex/servlet/Help method=get>" +
			 "<INPUT TYPE=Hidden Name=helpHtml VALUE=help/system.htm#UpTime>" +
			 "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";

		values[2]      = "No response";

		m_szLastOID[3] = "sysContact.0";
		labels[3]      = "Contact";
		help[3]        = "<form action=/melbedex/servlet/Help method=get>" +
			 "<INPUT TYPE=Hidden Name=helpHtml VALUE=help/system.htm#Contact>" +
			 "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";

		values[3]      = "No response";

		m_szLastOID[4] = "sysName.0";
		labels[4]      = "Name";
		help[4]        = "<form action=/melbedex/servlet/Help method=get>" +
			 	 "<INPUT TYPE=Hidden Name=helpHtml VALUE=help/system.htm#Name>" +
			 	 "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";

		values[4]      = "No response";

		m_szLastOID[5] = "sysLocation.0";
		labels[5]      = "Location";
		help[5]        = "<form action=/melbedex/servlet/Help method=get>" +
			 "<INPUT TYPE=Hidden Name=helpHtml VALUE=help/system.htm#Location>" +
			 "<INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0>";

		values[5]      = "No response";
	}

	public void get()
	{
		// One order covers all six OIDs; results arrive later through the deliver callbacks on
		// this object.
		m_iOrderNumStart = m_service.placeGetOrder (m_cSnmpRemoteAuthoritativeSession,
													m_orderinfo,  false, m_szLastOID, this, m_iOrderNumStart);
	}

	public void deliverSuccessfulOrder(int iOrderNum, SnmpVarBind vb)
	{
		String value = vb.getStringValue();

		if (vb.getType() == 67)  // TimeTicks
		{
			// The TimeTicks string is parsed as a long, so a non-numeric value would throw
			// NumberFormatException.
			long UpTime = Long.parseLong (value);   /* value is returned in tics */

			value = SnmpFunctions.convertTimerTics (UpTime);
		}

		// An order number outside 1 to 6 stores nothing, yet numDone is still incremented below.
		switch (iOrderNum)
		{
			case 1:
				values[0] = value;
				m_recd |= SYSTEM_DESC;
				break;

			case 2:
				values[1] = value;
				m_recd |= SYSTEM_OID;
				break;

			case 3:
				values[2] = value;
				m_recd |= SYSTEM_UP;
				break;

			case 4:
				values[3] = value;
				m_recd |= SYSTEM_CON;
				break;

			case 5:
				values[4] = value;
				m_recd |= SYSTEM_NAME;
				break;

			case 6:
				values[5] = value;
				m_recd |= SYSTEM_LOC;
				break;
		}

		numDone++;

        if ((m_recd ^ SYSTEM) == 0) // when all bits are set, they get the mask so return value will be 0.
			numDone = VAR_NUM;
	}

	public void deliverFailedOrder(int iOrderNum, int iErrorStatus)
	{
		switch (iErrorStatus)
		{
			// A timeout gets a hint about address and community; other errors name the order and
			// its OID.
			case SnmpConstants.TIMEOUT:
				errors[0] = "SNMP Error: " + SnmpConstants.errorIDToString(iErrorStatus);
				errors[1] = "Please check that host ip address and community are valid.  If so, check for restrictions on router filter.";
				break;

			default:
				errors[0] = "SNMP Error: " + SnmpConstants.errorIDToString(iErrorStatus);
				errors[1] = "At order " + iOrderNum  + "<br>and OID " +
					((iOrderNum >= 1 && iOrderNum <= VAR_NUM) ? m_szLastOID[iOrderNum - 1] : "unknown");
				break;
		}

		gotErr = true;
	}

	/**
	 * Polls every 200 ms until an error, all six answers, or the retry budget runs out.
	 */
	void waitForOrder()
	{
		get();

		int count = 1;
		int lastDone = 0;

		while (!gotErr && count < TOTAL_RETRIES)
		{
			try
			{
				Thread.currentThread().sleep(200);

				// With only three answers, m_recd is 7 and 7 ^ 63 = 56, so waiting continues; only
				// 63 gives 0.
				if ((m_recd ^ SYSTEM) == 0) break;

				// A round that ends with more answers than the last check resets count to 0 and
				// grants another full round; for example, 3 answers in the first round set
				// lastDone to 3.
				count++;

				// keep waiting as long as some answers are still arriving
				if (count == TOTAL_RETRIES && numDone > lastDone) { lastDone = numDone; count = 0; }
			} catch (InterruptedException e)
			{
				System.err.println("EXCEPTION: " + e.getMessage());
				System.err.flush();
				// Restores the interrupt flag and stops waiting; getMib then renders whatever has
				// arrived.
				Thread.currentThread().interrupt();
				break;
			}
		}
	}

	public StringBuffer getMib()
	{
		CFunctions.getCurrentTime();

		StringBuffer page = new StringBuffer (500);

		page.append ("<html><body>");

		if (!gotErr)
			waitForOrder();

		if (!gotErr)
		{
			// A nonzero count means at least one successful delivery, so the table may mix real
			// values with "No response".
			if (numDone != 0)
			{
				Menu.setupSNMP (host, session, "SystemMib", "SNMP.0.", false, response, page);

				page.append ("<br><table cellspacing=7 cellpadding=0 border=0>");

				for (int i = 0; i < VAR_NUM; i++)
				{
					// Each help cell opens a form that this row closes with </form>.
					page.append ("<tr><td>" + help[i] + "</td></form>\n");
					page.append ("<td valign=\"top\"><small><b>" +  labels[i] +  "</b></small></td>\n");
					page.append ("<td width=50>&nbsp;</td>");
					// Only values come from the remote device and are escaped; labels and help are
					// fixed markup.
					page.append ("<td valign=\"top\"><small>" +  escapeHtml (values[i]) +  "</small></td></tr>\n");
				}

				page.append ("</table>");
			}
			else
			{
				CErrors.noMibDataFound (errors);

				gotErr = true;
			}
		}

		if (gotErr)
		{
			// Discards any table already appended and starts a fresh page holding only the error
			// text.
			page = new StringBuffer ("<html><body>");
			page.append (CErrors.formatErrors(errors[0], errors[1], "350"));
		}

		page.append ("</body></html>");

		// Runs on both the table and the error path, after the page has been fully built from
		// these arrays.
		CFunctions.cleanUpArr (labels);
		CFunctions.cleanUpArr (help);
		CFunctions.cleanUpArr (values);
		CFunctions.cleanUpArr (errors);
		CFunctions.cleanUpArr (m_szLastOID);

		host = community = null;

		return page;
	}

	/**
	 * Returns null for null and replaces the five HTML-special characters, e.g. "a<b" becomes
	 * "a&lt;b".
	 */
	private static String escapeHtml (String text)
	{
		if (text == null)
			return null;

		// The capacity is only the starting size; the buffer grows when an entity replaces a
		// character.
		StringBuffer out = new StringBuffer (text.length());

		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);

			switch (c)
			{
				case '<':  out.append ("&lt;");   break;
				case '>':  out.append ("&gt;");   break;
				case '&':  out.append ("&amp;");  break;
				case '"':  out.append ("&quot;"); break;
				case '\'': out.append ("&#39;");  break;
				default:   out.append (c);        break;
			}
		}

		return out.toString();
	}
}
