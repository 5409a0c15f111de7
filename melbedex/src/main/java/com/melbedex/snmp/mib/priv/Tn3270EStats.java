/*
 * Walks the TN3270E statistics table on a remote SNMP agent with repeated get-next requests and
 * renders the collected columns as an HTML table. The constructor stores host, community, session
 * and response, then calls init, which builds the SNMP session and empty column vectors. getMib
 * drives the work: waitForOrder places the first get-next and polls, deliverSuccessfulOrder stores
 * each value by column number and places the next request until an OID leaves the table prefix,
 * and deliverFailedOrder records an error. The gotErr, gotEnd and gotOne flags are the state
 * shared between these callbacks and the polling loop, and getMib reads them to choose between the
 * table and an error page.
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

public class Tn3270EStats implements SnmpCustomer
{
	/**
	 * Every returned OID is compared against this prefix to detect the end of the walk, and its
	 * length locates the column number that follows it.
	 */
	private static final String TN3270_PREF = "1.3.6.1.2.1.34.8.1.3.1";
	/**
	 * Column numbers matched by the switch in deliverSuccessfulOrder; columns 12 and 14 have no
	 * constant, so their values match no case and are not stored.
	 */
	private static final int TN3270_UPTIME = 2;
	private static final int TN3270_MAXLUS = 3;
	private static final int TN3270_LUSINUSE = 4;
	private static final int TN3270_SPARELUS = 5;
	private static final int TN3270_MAXPTRS = 6;
	private static final int TN3270_PTRSINUSE = 7;
	private static final int TN3270_SPAREPTRS = 8;
	private static final int TN3270_CONNIN = 9;
	private static final int TN3270_CONNREJ = 10;
	private static final int TN3270_DISCONN = 11;
	private static final int TN3270_OCTSIN = 13;
	/**
	 * Number of 200 ms polls in waitForOrder before it gives up when no data has arrived yet.
	 */
	private static final int TOTAL_RETRIES = 50;
	private static final int TN3270_OCTSOUT = 15;

	/**
	 * Each instance keeps its own service, session, order info and order counter; init sets
	 * them on construction.
	 */
	public SnmpService m_service;
	public SnmpServiceConfiguration m_serviceConfiguration;
	/**
	 * Created in init and reused by every get-next order.
	 */
	public SnmpAuthoritativeSession m_cSnmpRemoteAuthoritativeSession;
	public SnmpOrderInfo m_orderinfo;
	/**
	 * Order number handed to placeGetNextOrder and replaced by its return value, so each request
	 * continues the numbering.
	 */
	public int m_iOrderNumStart;
	public int m_recd;

	/**
	 * Set by an init failure, a failed order or an empty result; it stops polling and makes getMib
	 * return the error page.
	 */
	private boolean gotErr = false;
	/**
	 * Set once a returned OID falls outside TN3270_PREF, which ends the walk.
	 */
	private boolean gotEnd = false;
	/**
	 * True once at least one in-table value arrived; it picks the table over the no-data error and
	 * keeps the polling loop from timing out.
	 */
	private boolean gotOne = false;
	/**
	 * Receives one entry for every in-table value, holding the last four OID components.
	 */
	private Vector port = null;
	/**
	 * Column vectors filled in arrival order; getMib reads them in parallel by row index, so entry
	 * i of each is shown in the same row.
	 */
	private Vector upTime = null;
	private Vector maxLus = null;
	private Vector lusInUse = null;
	private Vector spareLus = null;
	private Vector maxPtrs = null;
	private Vector ptrsInUse = null;
	private Vector sparePtrs = null;
	private Vector connIn = null;
	private Vector connRej = null;
	private Vector disConn = null;
	private Vector octsIn = null;
	private Vector octsOut = null;
	/**
	 * Two slots, a headline and a detail line, later passed to CErrors.formatErrors.
	 */
	private String[] errors = null;
	/**
	 * Single-element array passed to placeGetNextOrder; its element starts at the table prefix and
	 * is overwritten with each received OID so the next request continues from there.
	 */
	private String[] m_szLastOID = null;
	private String[] labels = null;
	private String host = null;
	private String community = null;
	private HttpSession session = null;
	private HttpServletResponse response = null;
	
	/**
	 * @param inHost <code>String</code> contains the host name.
	 * @param inCommunity <code>String</code> contains the community.
	 * @param inSession <code>HttpSession</code> is the session object.
	 */
	public Tn3270EStats ( String inHost, String inCommunity, HttpSession inSession, HttpServletResponse response )
	{
		host = inHost;
		community = inCommunity;
		session = inSession;
		this.response = response;
		//gathering up the required data
		init();
	}
	
	public void init()
	{
			// Allocated before the try so the catch handlers can fill it.
			errors = new String[2];

			m_orderinfo = new SnmpOrderInfo( 1, 3, 0 );
			m_recd = 0;
			// Order numbering restarts at 1 on every init.
			m_iOrderNumStart = 1;

			try
			{
				m_service = SnmpLocalInterfaces.getService();

				SnmpServiceConfiguration serviceConfig = SnmpLocalInterfaces.getServiceConfiguration(m_service);

				// Set the delay after which the UDP send buffer
				// will be flushed in Milliseconds
				serviceConfig.setBufferDelay( 100 );
				// The community string is the only credential put into the security info.
				CSMSecurityInfo secInfo = new CSMSecurityInfo(community, "");
				SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory =
							SnmpLocalInterfaces.getAuthoritativeSessionFactory();
				// Port 161 is the standard SNMP agent port.
				m_cSnmpRemoteAuthoritativeSession =
							cSnmpAuthoritativeSessionFactory.createRemoteAuthoritativeSession(
							host, 161, 0, secInfo );
			}
			catch (SocketException e)
			{
				// Each handler fills both error slots through SnmpErrors and sets gotErr, so
				// getMib skips polling and shows the error page.
				SnmpErrors.socketError(errors,host);
				System.err.println("SOCKET EXCEPTION: "+ e.getMessage());
				System.err.flush();
				gotErr = true;
			}
			catch (UnknownHostException ue)
			{
				SnmpErrors.unknownHostError(errors,host);
				System.err.println("UNKNOWNHOST EXCEPTION: "+ ue.getMessage());
				System.err.flush();
				gotErr = true;
			}
			catch (SnmpSecurityException se)
			{
				SnmpErrors.snmpExceptionError(errors,host);
				System.err.println("SNMPSECURITY EXCEPTION: "+ se.getMessage());
				System.err.flush();
				gotErr = true;
			}

			// Reached after a failure as well, so the vectors below always exist when getMib and
			// cleanUpResources use them.
			m_szLastOID = new String[1];
			m_szLastOID[0] = TN3270_PREF;

			port    = new Vector();
			upTime  = new Vector();
			maxLus  = new Vector();
			lusInUse    = new Vector();
			spareLus = new Vector();
			maxPtrs = new Vector();
			ptrsInUse = new Vector();
			sparePtrs = new Vector();
			connIn = new Vector();
			connRej = new Vector();
			disConn = new Vector();
			octsIn = new Vector();
			octsOut = new Vector();
	}
	
	public void getNext()
	{
			// Asks for the OID following m_szLastOID[0], passing this object as the customer whose
			// deliver methods receive the answer.
			m_iOrderNumStart = m_service.placeGetNextOrder(
									m_cSnmpRemoteAuthoritativeSession,
									m_orderinfo,
									false, m_szLastOID, this,
									m_iOrderNumStart );
	}

	/**
	 * used to report numbered SNMP orders
	 * @param iOrderNum the order number
	 * @param vb        the SnmpVarBind that has the reinformation about the request
	 */
	public void deliverSuccessfulOrder( int iOrderNum, SnmpVarBind vb )
	{
			String currentVal = vb.getStringValue();
			String nextOID = vb.getName();
			// The compared length is clipped to the OID's own length so substring cannot run past
			// a short OID; such an OID then differs from the prefix and ends the walk.
			int compareLength = TN3270_PREF.length();
			if ( nextOID.length() < TN3270_PREF.length() )
				compareLength = nextOID.length();
			String doStop = nextOID.substring(0, compareLength);

			//doStop is to check to see if we are not past the scope of this entry.
			if ( doStop.compareTo(TN3270_PREF) != 0 )
			{
				// No further request is placed on this path, so the walk stops here.
				gotEnd = true;
			}
			else
			{
				gotOne = true;
				// The next request is placed from the OID just received, before this value is
				// parsed.
				m_szLastOID[0] = nextOID;
				getNext();
				// Example: for the prefix followed by ".9.a.b.c.d", the text between the dot after
				// the prefix and the next dot is "9", which selects TN3270_CONNIN.
				int entryEnd = nextOID.indexOf(".", TN3270_PREF.length() + 1);
				String entry = nextOID.substring(TN3270_PREF.length() + 1, entryEnd);
				int entryNo = Integer.parseInt(entry);

				// the port index is made of the last four components of the OID
				int lastDot = nextOID.lastIndexOf('.');
				int portStart = nextOID.substring(0, lastDot).lastIndexOf('.');
				portStart = nextOID.substring(0, portStart).lastIndexOf('.');
				portStart = nextOID.substring(0, portStart).lastIndexOf('.');
				port.addElement(nextOID.substring(portStart +1));
				// just convert the uptime (TimeTicks, type 67) into some readable format
				if(vb.getType()==67)
				{
					// The TimeTicks value is parsed as a long and replaced by the readable text,
					// so upTime holds formatted strings while the other columns hold raw numbers.
					long upTimeValue = Long.parseLong(currentVal);
					currentVal =  SnmpFunctions.convertTimerTics(upTimeValue);
				}

				// now I am just putting the data into the data structures
				switch(entryNo)
				{
					case TN3270_UPTIME:
						upTime.addElement(currentVal);
						break;
					case TN3270_MAXLUS:
						maxLus.addElement(currentVal);
						break;
					case TN3270_LUSINUSE:
						lusInUse.addElement(currentVal);
						break;
					case TN3270_SPARELUS:
						spareLus.addElement(currentVal);
						break;
					case TN3270_MAXPTRS:
						maxPtrs.addElement(currentVal);
						break;
					case TN3270_PTRSINUSE:
						ptrsInUse.addElement(currentVal);
						break;
					case TN3270_SPAREPTRS:
						sparePtrs.addElement(currentVal);
						break;
					case TN3270_CONNIN:
						connIn.addElement(currentVal);
						break;
					case TN3270_CONNREJ:
						connRej.addElement(currentVal);
						break;
					case TN3270_DISCONN:
						disConn.addElement(currentVal);
						break;
					case TN3270_OCTSIN:
						octsIn.addElement(currentVal);
						break;
					case TN3270_OCTSOUT:
						octsOut.addElement(currentVal);
						break;
				}
			}
	}

	/**
	 * @param iOrderNum the order number
	 */
	public void deliverFailedOrder(int iOrderNum, int iErrorStatus )
	{
			// Both branches log the status and fill errors[0] from errorIDToString; a timeout
			// gives advice about host and community, while any other status reports the order
			// number and the HTML-escaped last OID next to a literal br tag.
			switch ( iErrorStatus )
			{
				case SnmpConstants.TIMEOUT:
					System.err.println("SNMP Error Status Number: "+iErrorStatus);
					System.err.flush();
					errors[0] = "SNMP Error: "+SnmpConstants.errorIDToString( iErrorStatus );
					errors[1] = "Please check that host ip address and community are valid.  If so, check for restrictions on router filter.";
					break;
				default:
					System.err.println("SNMP Error Status Number: "+iErrorStatus);
					System.err.flush();
					errors[0] = "SNMP Error: "+SnmpConstants.errorIDToString( iErrorStatus );
					errors[1] = "At order " + iOrderNum + "<br>"+ "and OID "+ escapeHtml(m_szLastOID[0]);
					break;
			}
		// Set for every status, which ends the waitForOrder loop.
		gotErr = true;
	}

	void waitForOrder()
	{
		// Only the first request is placed here; each later one is placed by
		// deliverSuccessfulOrder.
		getNext();
		int noRetries = 1;
		// Example: noRetries starts at 1 and rises once per 200 ms sleep, so with no data the loop
		// ends after 49 sleeps, about 9.8 seconds.
		while(!gotErr && noRetries < TOTAL_RETRIES)
		{
			try
			{
				Thread.currentThread().sleep(200);
				if(gotEnd)
					break;
				++noRetries;
				// If data has arrived when the count reaches the limit, it resets to 0, so once
				// gotOne is true the wait only ends on gotEnd or gotErr.
				if(noRetries == TOTAL_RETRIES && gotOne)
					noRetries = 0;
			}
			catch (InterruptedException e)
			{
					// An interrupted sleep is logged and the loop continues without counting that
					// pass.
					System.err.println("EXCEPTION: "+ e.getMessage());
					System.err.flush();
			}
		}
	}

	public StringBuffer getMib()
	{
		StringBuffer page = new StringBuffer();

		// only if we have not failed in the initialization methods
		if(!gotErr)
			waitForOrder();

		// Shared row index into every column vector.
		int rowIndex = 0;
		if(!gotErr)
		{
			// The number of rows is the number of maxLus values; the other columns are read at the
			// same index.
			Enumeration vectEnum = maxLus.elements();
			if(gotOne)
			{
				// Called for its side effect only; the return value is not used.
				CFunctions.getCurrentTime();
				Menu.setupSNMP(host,session, "Cisco 3270","SNMP.00.",
								false, response,page);
				page.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
				page.append("<th><font size=2>Port</th>");
				page.append("<th><font size=2>Up Time</font></th>");
				page.append("<th><font size=2>Max LUs </font></th>");
				page.append("<th><font size=2>LUs In Use </font></th>");
				page.append("<th><font size=2>Spare LUs</font></th>");
				page.append("<th><font size=2>Max Ptrs</font></th>");
				page.append("<th><font size=2>Ptrs In Use</font></th>");
				page.append("<th><font size=2>Spare Ptrs</font></th>");
				page.append("<th><font size=2>Connects In</font></th>");
				page.append("<th><font size=2>Conn Rejects</font></th>");
				page.append("<th><font size=2>Disconnects</font></th>");
				page.append("<th><font size=2>Octets In</font></th>");
				page.append("<th><font size=2>Octets Out</font></th>");
				page.append("</tr><tr>");

				// print out a row
				DecimalFormat formatter = new DecimalFormat("###,###,###,##0");
				while(vectEnum.hasMoreElements())
				{
					// The element itself is not used; the enumeration only counts rows.
					vectEnum.nextElement();
					try
					{
						// Values are URL-encoded for the query string and then HTML-escaped
						// because they sit inside a quoted href; the literal separators are
						// written as &amp; for the same reason.
						page.append( "<td><a href=\"DoHyperMib?Host=" +
									escapeHtml(urlEncode(host)) +
									"&amp;Community=" + escapeHtml(urlEncode(community)) +
									"&amp;MIB=SNAMap"+
									"&amp;Tn3270Index=" + escapeHtml(urlEncode(String.valueOf(port.elementAt(rowIndex)))) +
									"\">" +
									"<font size=2>"+escapeHtml(String.valueOf(port.elementAt(rowIndex)))+"</a></font></td>");
					}
					catch(ArrayIndexOutOfBoundsException e)
					{
						// A missing port value appends two cells here.
						page.append( "<td> </td>" );
						page.append( "<td>&nbsp;</td>" );
					}

					try
					{
						page.append("<td align=right><font size=2>")
							.append(escapeHtml(String.valueOf(upTime.elementAt(rowIndex))))
							.append("</font></td>");
					}
					catch(ArrayIndexOutOfBoundsException e)
					{
						page.append("<td>&nbsp;</td>");
					}

					try
					{
						// Each numeric column is parsed from its SNMP string to a double so the
						// formatter can group it; a column shorter than maxLus makes elementAt
						// throw and the cell is left blank.
						String strMaxLus = maxLus.elementAt(rowIndex).toString();
						double dblMaxLus = Double.parseDouble(strMaxLus);
						page.append("<td align=right><font size=2>")
							.append(formatter.format(dblMaxLus))
							.append("</font></td>");
					}
					catch(ArrayIndexOutOfBoundsException e)
					{
						page.append("<td>&nbsp;</td>");
					}

					try
					{
						String strLusInUse = lusInUse.elementAt(rowIndex).toString();
						double dblLusInUse = Double.parseDouble(strLusInUse);
						page.append("<td align=right><font size=2>")
							.append(formatter.format(dblLusInUse))
							.append("</font></td>");
					}
					catch(ArrayIndexOutOfBoundsException e)
					{
						page.append("<td>&nbsp;</td>");
					}

					try
					{
						String strSpareLus = spareLus.elementAt(rowIndex).toString();
						double dblSpareLus = Double.parseDouble(strSpareLus);
						page.append("<td align=right><font size=2>")
							.append(formatter.format(dblSpareLus))
							.append("</font></td>");
					}
					catch(ArrayIndexOutOfBoundsException e)
					{
						page.append("<td>&nbsp;</td>");
					}

					try
					{
						String strMaxPtrs = maxPtrs.elementAt(rowIndex).toString();
						double dblMaxPtrs = Double.parseDouble(strMaxPtrs);
						page.append("<td align=right><font size=2>")
							.append(formatter.format(dblMaxPtrs))
							.append("</font></td>");
					}
					catch(ArrayIndexOutOfBoundsException e)
					{
						page.append("<td>&nbsp;</td>");
					}

					try
					{
						String strPtrsInUse = ptrsInUse.elementAt(rowIndex).toString();
						double dblPtrsInUse = Double.parseDouble(strPtrsInUse);
						page.append("<td align=right><font size=2>")
							.append(formatter.format(dblPtrsInUse))
							.append("</font></td>");
					}
					catch(ArrayIndexOutOfBoundsException e)
					{
						page.append("<td>&nbsp;</td>");
					}

					try
					{
						String strSparePtrs = sparePtrs.elementAt(rowIndex).toString();
						double dblSparePtrs = Double.parseDouble(strSparePtrs);
						page.append("<td align=right><font size=2>")
							.append(formatter.format(dblSparePtrs))
							.append("</font></td>");
					}
					catch(ArrayIndexOutOfBoundsException e)
					{
						page.append("<td>&nbsp;</td>");
					}

					try
					{
						String strConnIn = connIn.elementAt(rowIndex).toString();
						double dblConnIn = Double.parseDouble(strConnIn);
						page.append("<td align=right><font size=2>")
							.append(formatter.format(dblConnIn))
							.append("</font></td>");
					}
					catch(ArrayIndexOutOfBoundsException e)
					{
						page.append("<td>&nbsp;</td>");
					}

					try
					{
						String strConnRej = connRej.elementAt(rowIndex).toString();
						double dblConnRej = Double.parseDouble(strConnRej);
						page.append("<td align=right><font size=2>")
							.append(formatter.format(dblConnRej))
							.append("</font></td>");
					}
					catch(ArrayIndexOutOfBoundsException e)
					{
						page.append("<td>&nbsp;</td>");
					}

					try
					{
						String strDisConn = disConn.elementAt(rowIndex).toString();
						double dblDisConn = Double.parseDouble(strDisConn);
						page.append("<td align=right><font size=2>")
							.append(formatter.format(dblDisConn))
							.append("</font></td>");
					}
					catch(ArrayIndexOutOfBoundsException e)
					{
						page.append("<td>&nbsp;</td>");
					}

					try
					{
						String strOctsIn = octsIn.elementAt(rowIndex).toString();
						double dblOctsIn = Double.parseDouble(strOctsIn);
						page.append("<td align=right><font size=2>")
							.append(formatter.format(dblOctsIn))
							.append("</font></td>");
					}
					catch(ArrayIndexOutOfBoundsException e)
					{
						page.append("<td>&nbsp;</td>");
					}

					try
					{
						String strOctsOut = octsOut.elementAt(rowIndex).toString();
						double dblOctsOut = Double.parseDouble(strOctsOut);
						page.append("<td align=right><font size=2>")
							.append(formatter.format(dblOctsOut))
							.append("</font></td>");
					}
					catch(ArrayIndexOutOfBoundsException e)
					{
						page.append("<td>&nbsp;</td>");
					}

					// end of table row
					++rowIndex;
					page.append("</tr>");
				}
				// end of table
				page.append("</table></center>");
			}
			else
			{
				// No in-table value came back, so noDataFound fills both error slots and the error
				// page replaces the table.
				SnmpErrors.noDataFound(errors);
				gotErr = true;
			}
		}

		if(gotErr)
		{
			// Replaces the whole page, discarding any partial output from the table path.
			page = CErrors.formatErrors(errors[0],errors[1],"350");
		}

		// clean up the resources
		cleanUpResources();

		return ( page );
	}

	private static String urlEncode(String value)
	{
		try
		{
			// String.valueOf turns a null argument into the text "null"; UTF-8 is a charset every
			// Java platform supports.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return "";
		}
	}

	private static String escapeHtml(String value)
	{
		// Null becomes "null"; each of the five characters with meaning in HTML text or quoted
		// attributes is replaced, e.g. a<b becomes a&lt;b.
		String text = String.valueOf(value);
		StringBuffer out = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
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

	void cleanUpResources()
	{
		// Releases the column vectors and arrays through the CFunctions helpers and clears the
		// host, community and session references; response and the SNMP session fields are left as
		// they are.
		CFunctions.cleanUpVector( port );
		CFunctions.cleanUpVector( upTime );
		CFunctions.cleanUpVector( maxLus );
		CFunctions.cleanUpVector( lusInUse );
		CFunctions.cleanUpVector( spareLus );
		CFunctions.cleanUpVector( maxPtrs );
		CFunctions.cleanUpVector( ptrsInUse );
		CFunctions.cleanUpVector( sparePtrs );
		CFunctions.cleanUpVector( connIn );
		CFunctions.cleanUpVector( connRej );
		CFunctions.cleanUpVector( disConn );
		CFunctions.cleanUpVector( octsIn );
		CFunctions.cleanUpVector( octsOut );
		CFunctions.cleanUpArr( errors );
		CFunctions.cleanUpArr( m_szLastOID );
		CFunctions.cleanUpArr( labels );
		host = null;
		community = null;
		session = null;
	}
}
