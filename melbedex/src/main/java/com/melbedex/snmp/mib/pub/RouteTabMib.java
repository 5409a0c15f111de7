/*
 * Walks the IPv4 route table of a remote SNMP agent with repeated get-next requests and renders
 * what it collects as an HTML table. The constructor runs init, which opens a session to the host
 * on port 161 and points the walk at the table's first column. getRoute then places the first
 * request and polls in waitForOrder. Meanwhile deliverSuccessfulOrder files each value into one
 * vector per column and places the next request, or deliverFailedOrder records an error. The
 * volatile flags gotErr and gotEnd and the counter numDone tell the polling loop when to stop.
 * getRoute then builds either the table or an error page and hands the collected state to
 * clean-up.
 */
package com.melbedex.snmp.mib.pub;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;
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
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RouteTabMib implements SnmpCustomer {
    /**
     * Prefix of the MIB-II ipRouteEntry; each reply name is this prefix, a column number, then the
     * row's destination address.
     */
    private static final String ROUTE_PREF = "1.3.6.1.2.1.4.21.1";
    /**
     * Column numbers within the entry, read from the name segment right after the prefix;
     * deliverSuccessfulOrder ignores any column not listed here.
     */
    private static final int ROUTE_DESTADDRESS =     1; 
    private static final int ROUTE_INDEX       =     2; 
    private static final int ROUTE_METRIC1     =     3; 
    private static final int ROUTE_METRIC2     =     4; 
    private static final int ROUTE_METRIC3     =     5; 
    private static final int ROUTE_METRIC4     =     6; 
    private static final int ROUTE_NEXTHOP     =     7; 
    private static final int ROUTE_TYPE        =     8; 
    private static final int ROUTE_PROTO       =     9; 
    private static final int ROUTE_AGE         =    10; 
    private static final int ROUTE_MASK        =    11; 
    /**
     * Polling rounds of 200 ms each that waitForOrder allows before giving up when no reply at all
     * has arrived.
     */
    private static final int TOTAL_RETRIES     =   250;
    /**
     * Static, so each init on any instance replaces the service used by every instance.
     */
    public static SnmpService m_service;
    public static SnmpServiceConfiguration m_serviceConfiguration;
    public SnmpAuthoritativeSession m_cSnmpRemoteAuthoritativeSession = null;
    public SnmpOrderInfo m_orderinfo;
    public int m_iOrderNumStart;
    public int m_iOrderNumStart1;
    public int m_recd;
    /**
     * One-element OID array passed to each get-next order; it always holds the name of the last
     * reply inside the table.
     */
    public String[] m_szLastOID = null;
    
    /**
     * Two slots: errors[0] is the headline and errors[1] the detail line passed to
     * CErrors.formatErrors.
     */
    private String[] errors = null;
    /**
     * Volatile because the reply side sets these flags and counter while waitForOrder reads them
     * in its polling loop.
     */
    private volatile boolean gotErr  = false;
    private volatile boolean gotEnd  = false;
    private volatile int numDone     = 0;
    private String host = null;
    private String community = null;
    private HttpSession session = null;
    private HttpServletResponse response = null;
    /**
     * One vector per table column, filled in walk order; getRoute pairs them by position to form
     * rows.
     */
    private Vector index = null;
    private Vector destAddress = null;
    private Vector metric1 = null;
    private Vector metric2 = null;
    private Vector metric3 = null;
    private Vector metric4 = null;
    private Vector nextHop = null;
    private Vector type = null;
    private Vector proto = null;
    private Vector age = null;
    private Vector mask = null;

    public RouteTabMib(String host, String community, HttpSession session, HttpServletResponse response) {
	this.host = host;
	this.community = community;
	this.session = session;
	this.response = response;
        init();
    }
    /**
     * Resets the walk state and opens the session; any socket, host or security failure only sets
     * gotErr, so getRoute skips the walk and shows the error text CErrors put into errors.
     */
    public void init() {
        errors = new String[2];
	numDone = 0;
        m_orderinfo = new SnmpOrderInfo(1, 3, 0L);
        m_recd = 0;
        m_iOrderNumStart = 1;
        try {
            m_service = SnmpLocalInterfaces.getService();
            SnmpServiceConfiguration serviceConfig  = SnmpLocalInterfaces.getServiceConfiguration(m_service);
            serviceConfig.setBufferDelay(100);
            CSMSecurityInfo secInfo = new CSMSecurityInfo(community, "");
            SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory = SnmpLocalInterfaces.getAuthoritativeSessionFactory();
            // 161 is the standard SNMP agent port.
            m_cSnmpRemoteAuthoritativeSession = cSnmpAuthoritativeSessionFactory.createRemoteAuthoritativeSession(host, 161, 0, secInfo);
        } catch(SocketException e) {
            CErrors.socketError(errors, host);
            System.err.println("SOCKET EXCEPTION: "  + e.getMessage());
            System.err.flush();
            gotErr = true;
	} catch(UnknownHostException ue) {
            CErrors.unknownHostError(errors, host);
            System.err.println("UNKNOWNHOST EXCEPTION: "  + ue.getMessage());
            System.err.flush();
            gotErr = true;
	} catch(SnmpSecurityException se) {
            CErrors.snmpExceptionError(errors, host);
            System.err.println("SNMPSECURITY EXCEPTION: "  + se.getMessage());
            System.err.flush();
            gotErr = true;
	}
	// dynamic initialization of MIB variable OIDs
        m_szLastOID = new String[1];
	// Starting at the bare column-1 OID makes the first get-next return the first destination
	// address in the table.
	m_szLastOID[0] = ROUTE_PREF + "." + ROUTE_DESTADDRESS;

	index = new Vector();
	destAddress = new Vector();
	metric1 = new Vector();
	metric2 = new Vector();
	metric3 = new Vector();
	metric4 = new Vector();
	nextHop = new Vector();
	type = new Vector();
	proto = new Vector();
	age = new Vector();
	mask = new Vector();
    }
    /**
     * Keeps the order number returned by the service so the next order continues from it.
     */
    public void getNext() {
	m_iOrderNumStart = m_service.placeGetNextOrder(m_cSnmpRemoteAuthoritativeSession, m_orderinfo, false, m_szLastOID, this, m_iOrderNumStart);
    }
    /**
     * Each in-table reply advances the walk. For example, the name 1.3.6.1.2.1.4.21.1.7.10.0.0.0
     * matches the prefix, its column segment is 7, and the value goes to nextHop. The first name
     * outside the prefix, such as one under 1.3.6.1.2.1.4.22, sets gotEnd and places no further
     * order.
     */
    public void    deliverSuccessfulOrder(int iOrderNum, SnmpVarBind vb) {
	String temp = vb.getName();
	String newtemp = vb.getStringValue();
	// A name shorter than the prefix is compared only over its own length, so it can never equal
	// the prefix and ends the walk instead of throwing from substring.
	int compareLength = ROUTE_PREF.length();
	if (temp.length() < ROUTE_PREF.length())
	    compareLength = temp.length();
	String doStop = temp.substring(0,compareLength);
	// Counted before the prefix test, so the reply that ends the walk also counts; getRoute treats
	// zero as no data.
	numDone++;
	if (doStop.compareTo(ROUTE_PREF) != 0) {
	    gotEnd = true;
	}
	else {
		m_szLastOID[0] = temp;
		// The next order goes out before this reply is parsed, with the new last OID already
		// stored, so the walk resumes from here.
		getNext();
		// The column number lies between the dot that follows the prefix and the next dot.
		int n = temp.indexOf(".",ROUTE_PREF.length()+1);
		String entry = temp.substring(ROUTE_PREF.length()+1,n);
		int entryNo = Integer.parseInt(entry);
		String outType;
		String outProto;
		switch(entryNo) {
		case ROUTE_DESTADDRESS:
			destAddress.addElement(newtemp);
			break;
		case ROUTE_INDEX:
			index.addElement(newtemp);
			break;
		case ROUTE_METRIC1:
			metric1.addElement(newtemp);
			break;
		case ROUTE_METRIC2:
			metric2.addElement(newtemp);
			break;
		case ROUTE_METRIC3:
			metric3.addElement(newtemp);
			break;
		case ROUTE_METRIC4:
			metric4.addElement(newtemp);
			break;
		case ROUTE_NEXTHOP:
			nextHop.addElement(newtemp);
			break;
		case ROUTE_TYPE:
			outType = decodeRouteType(newtemp);
			type.addElement(outType);
			break;
		case ROUTE_PROTO:
			outProto = decodeRouteProto(newtemp);
			proto.addElement(outProto);
			break;
		case ROUTE_AGE:
			age.addElement(newtemp);
			break;
		case ROUTE_MASK:
			mask.addElement(newtemp);
			break;
		}
	}
    }
    /**
     * Any failure stops the walk through gotErr. A timeout gets advice about address and
     * community; other statuses report the order number and the last OID reached, escaped because
     * the text ends up in the HTML page.
     */
    public void deliverFailedOrder(int iOrderNum, int iErrorStatus) {
        switch(iErrorStatus) {
	case SnmpConstants.TIMEOUT:
            System.err.println("SNMP Error Status Number: " + iErrorStatus);
            System.err.flush();
            errors[0] = "SNMP Error: " + SnmpConstants.errorIDToString(iErrorStatus);
            errors[1] = "Please check that host ip address and community are valid.  If so, check for restrictions on router filter.";
            break;
        default:
            System.err.println("SNMP Error Status Number: " + iErrorStatus);
            System.err.flush();
            errors[0] = "SNMP Error: " + SnmpConstants.errorIDToString(iErrorStatus);
            errors[1] = "At order " + iOrderNum + "<br>and OID " + escapeHtml(m_szLastOID[0]);
            break;
        }
        gotErr = true;
    }
    /**
     * Places the first order, then polls every 200 ms until an error or the end of the walk. With
     * no reply at all it gives up after 249 sleeps, about 49.8 seconds. If any reply has arrived
     * by then, the counter is reset and waiting continues with no limit until gotEnd or gotErr is
     * set.
     */
    void waitForOrder() {
        getNext();
        int noRetries = 1;
        while ( !gotErr && noRetries < TOTAL_RETRIES) {
            try {
                Thread.currentThread().sleep(200);
                if(gotEnd) {
                    break;
                }
		noRetries++;
		// numDone is never reset here, so once it is positive this reset happens in every later
		// round too.
		if (noRetries == TOTAL_RETRIES) {
		    if (numDone > 0)
			noRetries = 0;
		}
            } catch (InterruptedException  e) {
                System.err.println("EXCEPTION: "  + e.getMessage());
                System.err.flush();
            }
        }
    }
    /**
     * Runs the walk and returns the complete page, or an error page if init or the walk failed or
     * nothing came back.
     */
    public StringBuffer getRoute() {
	StringBuffer page = new StringBuffer();
        int k = 0;
	Object nextObj;
	// Enumeration over the live index vector, taken before the walk; Vector enumerations read the
	// current size, so rows added while waiting are still seen.
	Enumeration vectEnum = index.elements();
	if (!gotErr)
	    waitForOrder();
        if (!gotErr) {
	    if (numDone != 0) {
        	StringBuffer setuppage = new StringBuffer();
        	Menu.setupSNMP(host, session, "Route Table", "SNMP.0.", false, response, page);
        	page.append(setuppage);
		// With replies but no destination addresses, the page holds only the menu output.
		if (!destAddress.isEmpty()) {
	    	    page.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
	    	    page.append("<th align=\"center\"><small>Index</small></th>");
	    	    page.append("<th align=\"center\"><small>Destination Address</small></th>");
	    	    page.append("<th align=\"center\"><small>Metric1</small></th>");
	    	    page.append("<th align=\"center\"><small>Metric2</small></th>");
	    	    page.append("<th align=\"center\"><small>Metric3</small></th>");
	    	    page.append("<th align=\"center\"><small>Metric4</small></th>");
	    	    page.append("<th align=\"center\"><small>Next Hop</small></th>");
	    	    page.append("<th align=\"center\"><small>Type</small></th>");
	    	    page.append("<th align=\"center\"><small>Proto</small></th>");
	    	    page.append("<th align=\"center\"><small>Age</small></th>");
	    	    page.append("<th align=\"center\"><small>Mask</small></th>");
	    	    page.append("<tr>");
	            // Second header row: one help button per column, each linking to that column's
	            // anchor in the route table help page.
	            page.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/routetable.htm#index><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
	            page.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/routetable.htm#destAddress><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
	            page.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/routetable.htm#metric1><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
	            page.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/routetable.htm#metric2><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
	            page.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/routetable.htm#metric3><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
	            page.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/routetable.htm#metric4><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
	            page.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/routetable.htm#nextHop><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
	            page.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/routetable.htm#type><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
	            page.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/routetable.htm#proto><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
	            page.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/routetable.htm#age><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
	            page.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/routetable.htm#mask><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
	    	    page.append("<tr>");
		    // Rows are driven by the index column. The other columns line up with it by position
		    // k, because each column is walked in full and in row order. A shorter column just
		    // gets a blank cell in that row.
		    while (vectEnum.hasMoreElements()) {
			nextObj = vectEnum.nextElement();
	                page.append("<td><small>" + escapeHtml(nextObj) + "</small></td>");
			try {
	                    page.append("<td><small>" + escapeHtml(destAddress.elementAt(k)) + "</small></td>");
			} catch (ArrayIndexOutOfBoundsException e) {page.append("<td><small>&nbsp;</small></td>");}

			try {
	                    page.append("<td align=\"right\"><small>" + escapeHtml(metric1.elementAt(k)) + "</small></td>");
			} catch (ArrayIndexOutOfBoundsException e) {page.append("<td><small>&nbsp;</small></td>");}

			try {
	                    page.append("<td align=\"right\"><small>" + escapeHtml(metric2.elementAt(k)) + "</small></td>");
			} catch (ArrayIndexOutOfBoundsException e) {page.append("<td><small>&nbsp;</small></td>");}

			try {
	                    page.append("<td align=\"right\"><small>" + escapeHtml(metric3.elementAt(k)) + "</small></td>");
			} catch (ArrayIndexOutOfBoundsException e) {page.append("<td><small>&nbsp;</small></td>");}

			try {
	                    page.append("<td align=\"right\"><small>" + escapeHtml(metric4.elementAt(k)) + "</small></td>");
			} catch (ArrayIndexOutOfBoundsException e) {page.append("<td><small>&nbsp;</small></td>");}

			try {
	                    page.append("<td><small>" + escapeHtml(nextHop.elementAt(k)) + "</small></td>");
			} catch (ArrayIndexOutOfBoundsException e) {page.append("<td><small>&nbsp;</small></td>");}

			try {
	                    page.append("<td><small>" + escapeHtml(type.elementAt(k)) + "</small></td>");
			} catch (ArrayIndexOutOfBoundsException e) {page.append("<td><small>&nbsp;</small></td>");}

			try {
	                    page.append("<td><small>" + escapeHtml(proto.elementAt(k)) + "</small></td>");
			} catch (ArrayIndexOutOfBoundsException e) {page.append("<td><small>&nbsp;</small></td>");}

			try {
	                    page.append("<td align=\"right\"><small>" + escapeHtml(age.elementAt(k)) + "</small></td>");
			} catch (ArrayIndexOutOfBoundsException e) {page.append("<td><small>&nbsp;</small></td>");}

			try {
	                    page.append("<td><small>" + escapeHtml(mask.elementAt(k)) + "</small></td>");
			} catch (ArrayIndexOutOfBoundsException e) {page.append("<td><small>&nbsp;</small></td>");}

	                k++;
        	        page.append("</tr>");
		    }
	    	    page.append("</table></center>");
		}
	    }
	    else {
                // The walk ended with no replies at all, which is reported as an error page.
                CErrors.noDataFound(errors);
                gotErr = true;
	    }
	}
        if  (gotErr) {
            // Discards any menu or table output already built, so an error page holds only the
            // formatted error and the closing tags.
            page = new StringBuffer();
            page.append(CErrors.formatErrors(errors[0], errors[1], "350"));
            page.append("</body></html>");
        }               
        // Runs on both paths, after the page is finished, so nothing later reads the collected
        // vectors, the OID array or the error text.
        CFunctions.cleanUpVector(index);
        CFunctions.cleanUpVector(destAddress);
        CFunctions.cleanUpVector(metric1);
        CFunctions.cleanUpVector(metric2);
        CFunctions.cleanUpVector(metric3);
        CFunctions.cleanUpVector(metric4);
        CFunctions.cleanUpVector(nextHop);
        CFunctions.cleanUpVector(type);
        CFunctions.cleanUpVector(proto);
        CFunctions.cleanUpVector(age);
        CFunctions.cleanUpVector(mask);
	CFunctions.cleanUpArr(m_szLastOID);
	CFunctions.cleanUpArr(errors);
        host = null;
        community = null;
        return page;
    }
    /**
     * Maps the numeric route type to a label. For example, "4" gives Indirect, while "7" or text
     * that does not parse gives Unknown.
     */
    private String decodeRouteType(String inType) {
	String[] Types = null;
	Types = new String[5];
	Types[0] = "Unknown";
	Types[1] = "Other";
	Types[2] = "Invalid";
	Types[3] = "Direct";
	Types[4] = "Indirect";
	int inTypeInt = 0;
	try {
	    inTypeInt = Integer.parseInt(inType);
	}
	catch (NumberFormatException e) {}
	if (inTypeInt > 4)
            inTypeInt = 0;
	return Types[inTypeInt];
    }
    /**
     * Maps the numeric routing protocol to a label the same way. For example, "13" gives OSPF,
     * while anything above 14 or unparseable gives Unknown.
     */
    private String decodeRouteProto(String inProto) {
	String[] Protocol = null;
	Protocol = new String[15];
	Protocol[0] = "Unknown";
	Protocol[1] = "Other";
	Protocol[2] = "Local";
	Protocol[3] = "NetMgmt";
	Protocol[4] = "ICMP";
	Protocol[5] = "EGP";
	Protocol[6] = "GGP";
	Protocol[7] = "Hello";
	Protocol[8] = "RIP";
	Protocol[9] = "IS-IS";
	Protocol[10] = "ES-IS";
	Protocol[11] = "CiscoIgrp";
	Protocol[12] = "BBNSpfIgp";
	Protocol[13] = "OSPF";
	Protocol[14] = "BGP";
	int inProtoInt = 0;
	try {
	    inProtoInt = Integer.parseInt(inProto);
	}
	catch (NumberFormatException e) {}
	if (inProtoInt > 14) {
            inProtoInt = 0;
	}
	return Protocol[inProtoInt];
    }
    /**
     * Escapes the five HTML-significant characters so agent-supplied values cannot add markup; for
     * example "a<b" becomes "a&lt;b". A null value is rendered as the text "null" by
     * String.valueOf.
     */
    private static String escapeHtml(Object value) {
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
	    default: out.append(c);
	    }
	}
	return out.toString();
    }
}
