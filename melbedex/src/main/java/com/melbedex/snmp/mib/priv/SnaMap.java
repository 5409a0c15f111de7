/*
 * Walks one SNMP table with chained asynchronous GetNext orders and renders the rows whose index
 * matches a given value as an HTML table. The constructor runs init, which opens a remote session
 * and seeds the walk at the table prefix. getMib starts the walk through waitForOrder and polls
 * until the walk leaves the prefix, an error is reported or retries run out. Each reply reaches
 * deliverSuccessfulOrder, which moves the start OID forward, places the next GetNext and files the
 * value into one of three vectors by its column number. The shared flags gotErr, gotEnd and gotOne
 * connect the callbacks to the polling loop and the page builder.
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

public class SnaMap implements SnmpCustomer  {
    

	//  =========================================================================================================
    //                                       MIB VARIABLES
    //  =========================================================================================================
    private static final String SNAMAP_PREF = "1.3.6.1.2.1.34.8.1.6.1.";
	/**
	 * Column numbers: the first component after the prefix selects which vector receives a reply's
	 * value.
	 */
	private static final int    SNAMAP_SLUNAME = 1;
	private static final int    SNAMAP_LOCNAME = 2;
	private static final int    SNAMAP_PLUNAME = 3;


	/**
	 * Poll limit for waitForOrder; with a 200 ms sleep per poll, 49 polls give about ten seconds
	 * when no row has matched.
	 */
	private static final int TOTAL_RETRIES = 50;

	/**
	 * These belong to each SnaMap, so every instance keeps its own service, session and order
	 * state.
	 */
	public SnmpService m_service;
	public SnmpServiceConfiguration m_serviceConfiguration;

	/**
	 * Session used by every GetNext order; it stays null if init fails, and gotErr then keeps
	 * getMib from placing any order.
	 */
	public SnmpAuthoritativeSession m_cSnmpRemoteAuthoritativeSession;

	public SnmpOrderInfo m_orderinfo;
	/**
	 * Passed to placeGetNextOrder and replaced by its return value, so each order continues the
	 * numbering of the previous one.
	 */
	public int m_iOrderNumStart;
	public int m_recd;

	private String [] errors = null;
    /**
     * Set by init failures, deliverFailedOrder or an empty result; once set, getMib renders errors
     * instead of the table.
     */
    private boolean gotErr = false;
    /**
     * Once true, deliverSuccessfulOrder drops replies and places no further order, which ends the
     * walk.
     */
    private boolean gotEnd = false;
    /**
     * Set when at least one row has matched; it keeps the polling loop alive and decides between
     * table and no-data page.
     */
    private boolean gotOne = false;
    /**
     * One-element holder for the OID the next GetNext starts from; it begins at the prefix and
     * takes each reply's OID, so the walk advances.
     */
    private String [] m_szLastOID = null;
	private String [] labels = null;

	/**
	 * Values are stored in arrival order; getMib pairs the three vectors only by position.
	 */
	private Vector sluName   = null;
	private Vector localName = null;
	private Vector pluName   = null;

    private DecimalFormat commaFormat = null;

    private  String host = null;
    private  String community = null;
    /**
     * Either one index component, matched after the column number, or a dotted value, matched
     * against the last four OID components.
     */
    private  String index3270 = null;
    private HttpSession session = null;
    private HttpServletResponse response = null;

    //constructor
    public SnaMap(String host, String community, String index3270, HttpSession session, HttpServletResponse response) {
      this.host      = host;
      this.community = community;
      this.index3270 = index3270;
      this.session   = session;
      this.response  = response;
      // Runs at once, so a failure to open the session is already recorded in gotErr before getMib
      // is called.
      init();
     }


    public void init() {

		// errors[0] holds the message, errors[1] the details.
		errors = new String[2];

        m_orderinfo = new SnmpOrderInfo(1, 3, 0);
        m_recd = 0;
        m_iOrderNumStart = 1;



        try {
			m_service = SnmpLocalInterfaces.getService();
			SnmpServiceConfiguration serviceConfig = SnmpLocalInterfaces.getServiceConfiguration(m_service);

			serviceConfig.setBufferDelay(100);

            CSMSecurityInfo secInfo = new CSMSecurityInfo(community, "");
            SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory = SnmpLocalInterfaces.getAuthoritativeSessionFactory();
            // Port 161 is the standard SNMP agent port.
            m_cSnmpRemoteAuthoritativeSession = cSnmpAuthoritativeSessionFactory.createRemoteAuthoritativeSession(host, 161, 0, secInfo);


        }
        catch (SocketException e) {
                SnmpErrors.socketError(errors, host);
                System.err.println( "SOCKET EXCEPTION: " + e.getMessage() );
                System.err.flush();
                gotErr = true;
        }
        catch (UnknownHostException ue) {
                SnmpErrors.unknownHostError(errors, host);
                System.err.println( "UNKNOWNHOST EXCEPTION: " + ue.getMessage() );
                System.err.flush();
                gotErr = true;
        }
        catch( SnmpSecurityException se) {
                SnmpErrors.snmpExceptionError(errors, host);
                System.err.println( "SNMPSECURITY EXCEPTION: " + se.getMessage() );
                System.err.flush();
                gotErr = true;
        }


        // Starting at the prefix itself makes the first GetNext return the first OID under it.
        m_szLastOID = new String[1];
        m_szLastOID[0] = SNAMAP_PREF;

        sluName   = new Vector();
		localName = new Vector();
		pluName   = new Vector();
       	commaFormat = new DecimalFormat("###,###,###,##0");


    }


	/**
	 * Non-blocking: the reply arrives later on deliverSuccessfulOrder or deliverFailedOrder of
	 * this object.
	 */
	public void getNext() {
        m_iOrderNumStart =
            m_service.placeGetNextOrder(m_cSnmpRemoteAuthoritativeSession,
                                    m_orderinfo,
                                    false, /*non-blocking*/
                                    m_szLastOID,
                                    this,  /*SnmpCustomer callback*/
                                    m_iOrderNumStart);


	}


    /*
     * deliverSuccessfulOrder
     *  on successful GetResponse, add incoming SNMPResult to data_set...
     *
     */
    public synchronized void deliverSuccessfulOrder(int iOrderNum,SnmpVarBind vb) {



		String nextOID = vb.getName();
		String currentVal = vb.getStringValue();

		boolean acceptEntry = false;
		int doStop   = 0;
		// Compares only as many characters as the OID has, so a short OID does not make substring
		// throw; a shorter OID still differs from the prefix and ends the walk.
		int compareLength = SNAMAP_PREF.length();
		if (nextOID.length() < SNAMAP_PREF.length()) {
			compareLength = nextOID.length();
		}

        // Any nonzero result means the agent has moved past the table.
        doStop = nextOID.substring(0, compareLength).compareTo(SNAMAP_PREF);
        if (doStop != 0) {
            gotEnd = true;
		}


        if (!gotEnd) { //check for stopping criteria

			// The OID after the prefix holds the entry number (S, L or P name)
			// followed by the index, which is matched against index3270.
			int o = 0;
			// Skips the one-digit column number and its dot; for prefix + "3.7.5" the index start
			// is "7.5", so config is "7".
			o = nextOID.indexOf(".", SNAMAP_PREF.length()+2);
			String config = nextOID.substring(SNAMAP_PREF.length()+2,o);

			// 46 is the character code for '.', so this branch handles an index without dots.
			if (index3270.indexOf(46) == -1) {
				if (config.compareTo(index3270) == 0) {
					acceptEntry = true;
				}

			} else {

				// index3270 is a port: compare it with the last four
				// components of the OID.
				int t = nextOID.lastIndexOf(46);				
				int s = nextOID.substring(0, t).lastIndexOf(46);
				s = nextOID.substring(0, s).lastIndexOf(46);
				s = nextOID.substring(0, s).lastIndexOf(46);

				String portStr = nextOID.substring(s+1);

				if (portStr.compareTo(index3270) == 0) {
					acceptEntry = true;
				}

			}
			// A non-matching reply still moves the start OID forward, so the walk never asks for
			// the same OID twice.
			if (!acceptEntry) {
				// not ours -- keep walking
				m_szLastOID[0] = nextOID;
				getNext();
			} else {
				gotOne = true;				

			    m_szLastOID[0] = nextOID;

				getNext();

				// Searching from one past the column digit finds the dot that ends the column
				// number; for prefix + "3.7.5" entry is "3", so the value goes to pluName.
				int n = nextOID.indexOf(".", SNAMAP_PREF.length()+1);//the '.' after the entry number
				String entry = nextOID.substring(SNAMAP_PREF.length(), n);

				int entryNo = Integer.parseInt(entry);

				// Column numbers other than 1 to 3 are parsed but their values are dropped.
				switch (entryNo) {
					case SNAMAP_SLUNAME:
						sluName.addElement(currentVal);
						break;
					case SNAMAP_LOCNAME:
						localName.addElement(currentVal);
						break;
					case SNAMAP_PLUNAME:
						pluName.addElement(currentVal);
						break;
				}


			}

		}
    }


    /**
     * Every failure, timeout or other, fills errors and sets gotErr, which stops the polling loop
     * at its next check.
     */
    public void deliverFailedOrder(int iOrderNum, int iErrorStatus) {
        switch (iErrorStatus) {
            case SnmpConstants.TIMEOUT:
              System.err.println( "SNMP Error Status Number: " + iErrorStatus);
              System.err.flush();
              errors[0] = "SNMP Error: " + SnmpConstants.errorIDToString(iErrorStatus);
              errors[1] =  "Please check that host ip address and community are valid.  If so, check for restrictions on router filter.";
              break;
            default:
                System.err.println( "SNMP Error Status Number: " + iErrorStatus);
                System.err.flush();
                errors[0] = "SNMP Error: " +  SnmpConstants.errorIDToString(iErrorStatus);
                // Part of an HTML message; it names the order and the OID the failed GetNext
                // started from.
                errors[1] = "At order " + iOrderNum + "<br>and OID " + m_szLastOID[0];
        }
        gotErr = true;
    }


	/**
	 * Places the first order, then polls every 200 ms.
	 */
	void waitForOrder() {
		int noRetries = 1;
		getNext();

        while (!(gotErr) &&  noRetries < TOTAL_RETRIES) {

		   	try {
		  		Thread.currentThread().sleep(200);

				if (gotEnd) { break; }
				// After the first matching row the counter goes back to 0 at the limit, so from
				// then on only gotEnd or gotErr end the loop.
				if (++noRetries == TOTAL_RETRIES && gotOne) { noRetries = 0; }
			} catch (InterruptedException e) {
		    	System.err.println( "EXCEPTION: " + e.getMessage() );
            	System.err.flush();
			}


		}
		// Taken under the same lock as deliverSuccessfulOrder, so once this runs, any later reply
		// is dropped and places no new order, even when the loop stopped on an error or the retry
		// limit.
		synchronized (this) {
			gotEnd = true;
		}
	}


   public StringBuffer getMib() {

    	StringBuffer page      = new StringBuffer(1000);
        StringBuffer base      = new StringBuffer(250);
		// Vector's enumeration reads the live element count, so rows added during the walk are
		// still visited.
		Enumeration vectEnum = pluName.elements();

		int k = 0;


		// if an error, no need to wait for no thang!
		if (!gotErr) {
			waitForOrder();
		}

		// Checked again because the walk itself can set gotErr.
		if (!gotErr) {

		  if (gotOne) {
			// Print header html
		    CFunctions.getCurrentTime();
        	Menu.setupSNMP(host, session, "SNA Map", "SNMP.00.", false, response, page);

            // print body html
            base.append("<center>");
            base.append("<br><table cellspacing=0 cellpadding=3 border=2>");

			base.append("<th><font size=2>SluName</th>");
			base.append("<th><font size=2>PluName</th>");
  			base.append("<tr>");
			base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270esnamap.htm#sluName><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
			base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270esnamap.htm#pluName><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
			base.append("</tr>");

			
			// Rows follow the count of pluName; k picks the matching position in the other
			// vectors.
			while (vectEnum.hasMoreElements()) {
				vectEnum.nextElement();

				base.append("<tr>");

				// fall back to the LocalName when there is no sluName for this row.
				try {
					// elementAt throws ArrayIndexOutOfBoundsException when k is past the end of
					// sluName, which switches this cell to localName.
					base.append("<td><font size=2>" + escapeHtml(sluName.elementAt(k)) + "</font></td>");
				} catch (ArrayIndexOutOfBoundsException e) {
					base.append("<td><font size=2>" + escapeHtml(localName.elementAt(k)) + "</font></td>");
				}

				try {
					base.append("<td><font size=2>" + escapeHtml(pluName.elementAt(k)) + "</font></td>");
				} catch(ArrayIndexOutOfBoundsException e) {
					// guess we don't have one
					base.append("<td>&nbsp;</td>");
				}
				k++;
				base.append("</tr>");
			}
            base.append("</table></center>");
		  } else {
		// NO DATA FOUND
			SnmpErrors.noDataFound(errors);
		    gotErr = true;
		  }
		}


     	if (gotErr) {
			 // The error page replaces the header already written into page.
			 page = CErrors.formatErrors(errors[0], errors[1], "350");
        } else {
            page.append ((base)).append("<br><br>");
        }

		// Runs on both the error and table paths, releasing the collected state before the page is
		// returned.
		cleanUpResources();
        return page;
	}



    /**
     * String.valueOf turns null into "null"; each of the five markup characters becomes an entity,
     * so "A&B" becomes "A&amp;B" and agent values cannot add markup.
     */
    private static String escapeHtml(Object value) {
		String s = String.valueOf(value);
		StringBuffer out = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&':  out.append("&amp;");  break;
				case '<':  out.append("&lt;");   break;
				case '>':  out.append("&gt;");   break;
				case '"':  out.append("&quot;"); break;
				case '\'': out.append("&#39;");  break;
				default:   out.append(c);
			}
		}
		return out.toString();
	}


    /**
     * Hands the arrays and vectors to the CFunctions cleanup helpers and drops the host,
     * community, index and session references.
     */
    void cleanUpResources () {
 		CFunctions.cleanUpArr(errors);
		CFunctions.cleanUpArr(m_szLastOID);
		CFunctions.cleanUpArr(labels);

		CFunctions.cleanUpVector(sluName);
		CFunctions.cleanUpVector(localName);
		CFunctions.cleanUpVector(pluName);

		commaFormat = null;
		host = null;
        community = null;
        index3270 = null;
        session = null;
	}



} /*SnaMap*/
