/*
 * Walks one IBM 2216 router table over SNMP with chained get-next requests, collects slot, adapter
 * type and status values, and renders them as an HTML table page. The constructor stores host,
 * community, HTTP session and response, then init builds the SNMP session and empty columns.
 * getMib starts the walk through waitForOrder, which polls while deliverSuccessfulOrder, the
 * callback for each order placed with this object as customer, stores each value and places the
 * next get-next from the returned OID. init failures, deliverFailedOrder and an empty result fill
 * a two-string error pair and set gotErr, which makes getMib emit an error page instead of the
 * table.
 */
package com.melbedex.snmp.mib.priv;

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

/*
 * This class is created and used for the IBM2216 Service
 */
public class Ibm2216 implements SnmpCustomer {

    // constant for prefix of table
    private static final String  IBM2216_PREF = "1.3.6.1.4.1.2.6.131.3.1.1.1";

    // constants for prefix of attribute
    private static final int IBM2216_SLOT = 1;
    /**
     * Column numbers are the OID component right after IBM2216_PREF, and they choose the vector a
     * value goes to; for example IBM2216_PREF + ".3.5" carries a status value.
     */
    private static final int IBM2216_ADAPTER = 2;
    private static final int IBM2216_STATUS = 3;

    /**
     * With the 200 ms sleep in waitForOrder this bounds the wait when no entry arrives: the count
     * runs from 1 to 49, giving 49 sleeps, about 9.8 seconds.
     */
    private static final int TOTAL_RETRIES = 50;

    /**
     * These fields belong to each instance. Each call to init replaces them for this instance
     * only.
     */
    public SnmpService m_service;
    public SnmpServiceConfiguration m_serviceConfiguration;
    public SnmpAuthoritativeSession m_cSnmpRemoteAuthoritativeSession;
    public SnmpOrderInfo m_orderinfo;
    /**
     * Receives the value returned by each placeGetNextOrder call and is passed back into the next
     * call.
     */
    public int m_iOrderNumStart;
    public int m_recd;

    /**
     * One-element array holding the OID the next get-next starts from; it begins at the table
     * prefix and is advanced to each OID returned inside the subtree.
     */
    private String[] m_szLastOID = null;
    /**
     * slot, adapter, status and comment are parallel columns: getMib builds row k from element k
     * of each, and status and comment are always appended together.
     */
    private Vector slot = null;
    private Vector adapter = null;
    private Vector status = null;
    private Vector comment = null;

    /**
     * gotErr ends waitForOrder and selects the error page; gotEnd is set once a returned OID falls
     * outside the prefix; gotOne records that at least one entry arrived inside it.
     */
    private boolean gotErr = false;
    private boolean gotEnd = false;
    private boolean gotOne = false;
    /**
     * Headline and detail message passed together to CErrors.formatErrors.
     */
    private String errors[] = null;
    private String host = null;
    private String community = null;
    private HttpSession session = null;
    private HttpServletResponse response = null;

    public Ibm2216( String h, String c, HttpSession s, HttpServletResponse resp ) {
        this.host = h;
        this.community = c;
        this.session = s;
        this.response = resp;

        // Runs init at once, so the SNMP session and the vectors exist before getMib is called.
        init();
    }

    /*
     * This method initializes all the variables and creates the SNMP session.
     */
    public void init() {
        // Allocated before the try block because the catch blocks and CErrors helpers fill it.
        errors = new String[2];
        m_orderinfo = new SnmpOrderInfo (1, 3, 0L);
        m_recd = 0;
        m_iOrderNumStart = 1;

        // If any of the three exceptions is caught, the session may stay unset; gotErr is set so
        // getMib skips waitForOrder and no order is placed on it.
        try {
            // get the SNMP service
            m_service = SnmpLocalInterfaces.getService();

            // get the SnmpServiceConfiguration
            SnmpServiceConfiguration serviceConfig = SnmpLocalInterfaces.getServiceConfiguration(m_service);

            // set the buffer delay for the service
            serviceConfig.setBufferDelay(100);

            // create the CSMSecurityInfo object
            CSMSecurityInfo secInfo = new CSMSecurityInfo(community, "");
            // get an authoritative session factory for the service
            SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory = SnmpLocalInterfaces.getAuthoritativeSessionFactory();
            // create the session
            m_cSnmpRemoteAuthoritativeSession = cSnmpAuthoritativeSessionFactory.createRemoteAuthoritativeSession(host, 161, 0, secInfo);
        } catch (SocketException e) {
            CErrors.socketError(errors, this.host);
            gotErr = true;
        } catch (UnknownHostException ue) {
            CErrors.unknownHostError(errors, this.host);
            gotErr = true;
        } catch (SnmpSecurityException se) {
            CErrors.snmpExceptionError(errors, this.host);
            gotErr = true;
        }

        // Created outside the try block so getMib and cleanUpResources find them even after an
        // init failure.
        slot = new Vector();
        adapter = new Vector();
        status = new Vector();
        comment = new Vector();

        m_szLastOID = new String[1];
        // Starting at the prefix itself makes the first get-next return the first object beneath
        // it.
        m_szLastOID[0] = IBM2216_PREF;
    }

    /*
     * This method will place a get-next snmp request order.
     */
    public void getNext() {
        m_iOrderNumStart = m_service.placeGetNextOrder(
                                                       m_cSnmpRemoteAuthoritativeSession,
                                                       m_orderinfo,
                                                       false,
                                                       m_szLastOID,
                                                       this,
                                                       m_iOrderNumStart);
    }

    /*
     * required by the SnmpCustomer interface.  This function is called if the order
     * is successful.
     */
    public void deliverSuccessfulOrder (int iOrderNum, SnmpVarBind vb) {
        // extracting variable bindings
        String value = vb.getStringValue();
        // deliverSuccessfulOrder decides from this OID whether the walk continues and which column
        // the value belongs to.
        String nextOID = vb.getName();

        /*
         * since we are using getNext, make sure the next OID is part of the the correct sub tree
         * for our wanted attribute.  If not, the everything is done.
         */
        int compareLength = IBM2216_PREF.length();
        // Shortens the comparison for an OID shorter than the 27-character prefix so substring
        // cannot throw; such an OID, e.g. "1.3.6.1.2" compared over 9 characters, never equals the
        // prefix and ends the walk.
        if (nextOID.length() < IBM2216_PREF.length()) {
            compareLength = nextOID.length();
        }

        String prefix = nextOID.substring(0, compareLength);
        if (prefix.compareTo(IBM2216_PREF) != 0){
            this.gotEnd = true;
        }else{
            this.gotOne = true;
            // The last OID is stored before getNext so the next order continues from this entry;
            // the next order is placed before the current value is decoded.
            this.m_szLastOID[0] = nextOID;
            getNext();
            // extracting the entry from the OID
            int dotIndex = nextOID.indexOf(".", IBM2216_PREF.length() + 1);
            String entry = nextOID.substring(IBM2216_PREF.length() + 1, dotIndex);
            int entryNo = Integer.parseInt(entry);

            switch(entryNo){
                case IBM2216_SLOT:
                    this.slot.addElement(value);
                    break;
                case IBM2216_ADAPTER:
                    this.adapter.addElement(this.decodeType(value));
                    break;
                case IBM2216_STATUS:
                    // decodeStatus fills both elements, which keeps the status and comment vectors
                    // the same length.
                    String[] outComment = new String[2];
                    this.decodeStatus(value, outComment);
                    this.status.addElement(outComment[0]);
                    this.comment.addElement(outComment[1]);
                    break;
                // Other column numbers are ignored, but the walk still continues through them
                // because getNext was already placed.
                default:
                    break;
            }
        }
    }

    /*
     * required by the SnmpCustomer interface.  This function is called when there is an error in retrieving the SNMP variable
     * bindings.
     */
    public void deliverFailedOrder (int iOrderNum, int iErrorStatus)
    {
        // A timeout gets a hint about address, community and router filters; any other status
        // reports the order number and the last OID, escaped because the text is placed in HTML
        // next to a br tag.
        switch (iErrorStatus) {
            case SnmpConstants.TIMEOUT:
                this.errors[0] = "SNMP Error: " + SnmpConstants.errorIDToString(iErrorStatus);
                this.errors[1] = "Please check that host ip address and community are valid.  If so, check for restrictions on router filter.";
                break;
            default:
                this.errors[0] = "SNMP Error: " + SnmpConstants.errorIDToString(iErrorStatus);
                this.errors[1] = "At order " + iOrderNum + "<br>" +
                                 "and OID " + escapeHtml(this.m_szLastOID[0]);
                break;
        }
        // Setting gotErr makes waitForOrder leave its loop at the next check, after at most one
        // more 200 ms sleep.
        gotErr = true;
    }

    /*
     * This method will keep going until finished, an error occurs or until 10 seconds has passed.
     * The timer restarts while entries keep arriving.
     */
    void waitForOrder() {
        // Places the first order, then polls the flags every 200 ms while the callbacks run.
        getNext();
        int noRetries = 1;
                  while (!gotErr && noRetries < TOTAL_RETRIES) {
                  try {
                  Thread.currentThread().sleep(200);
                  if ( gotEnd == true ) {
                  break;
                  }
                  noRetries++;
                  // When the count reaches 50 with gotOne set it drops to 0 and polling continues;
                  // gotOne is not cleared once set, so from then on only gotEnd, gotErr or an
                  // interrupt end the loop.
                  if (noRetries == TOTAL_RETRIES && this.gotOne == true) {
                  noRetries = 0;
                  }
                  } catch(InterruptedException ie) {
                  // An interrupted sleep restores the interrupt status and ends the wait.
                  System.err.println("EXCEPTION: " + ie.getMessage());
                  System.err.flush();
                  Thread.currentThread().interrupt();
                  break;
                  }
                  }

    }

    /*
     * This method will return the produced page and explain ANY errors along the way.
     */
    public StringBuffer getMib() {
        StringBuffer page = new StringBuffer(500);
        StringBuffer base = new StringBuffer(1000);
        page.append("<html><body>");

        // An error recorded by init skips the wait, so no order is placed on a session that was
        // never created.
        if (!gotErr)
            waitForOrder();

        if (!gotErr) {
            int k = 0;

            // The enumeration only counts rows over slot; k indexes all four vectors, so slot
            // decides how many rows are drawn.
            Enumeration vectEnum = slot.elements();
            if (!slot.isEmpty()) {
                CFunctions.getCurrentTime();
                // page is handed to Menu.setupSNMP before the table; the table itself is built
                // separately in base and appended only on success.
                Menu.setupSNMP(this.host, this.session, "IBM2216", "SNMP.00.",false,response, page);


                base.append("<center><br><table cellspacing=0 cellpadding=3 border=2>") ;
                base.append("<th><small>Slot</small></th>") ;
                base.append("<th><small>Adapter Type</small></th>") ;
                base.append("<th><small>Status</small></th>") ;
                base.append("<th><small>Comment</small></th>") ;
                base.append("<tr>") ;
                base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/ibm2216.htm#slot><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>") ;
                base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/ibm2216.htm#adapter><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>") ;
                base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/ibm2216.htm#status><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>") ;
                // The Comment column reuses the status help anchor.
                base.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/ibm2216.htm#status><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>") ;
                base.append("<tr>") ;

                while (vectEnum.hasMoreElements()) {
                    vectEnum.nextElement();
                    // Vector.elementAt throws ArrayIndexOutOfBoundsException when a column is
                    // shorter than slot; each catch logs which column and drops that cell, and the
                    // row is still closed.
                    try {
                        base.append("<td><small>" + escapeHtml(String.valueOf(slot.elementAt(k))) + "</small></td>");
                    } catch (ArrayIndexOutOfBoundsException e) {
                        System.err.println("At slot.");
                        System.err.flush();
                    }
                    try {
                        // Adapter, status and comment values come from fixed strings in decodeType
                        // and decodeStatus, so only the raw slot value is escaped.
                        base.append("<td><small>" + adapter.elementAt(k) + "</small></td>");
                    } catch (ArrayIndexOutOfBoundsException e) {
                        System.err.println("At adapter.");
                        System.err.flush();
                    }
                    try {
                        base.append("<td><small>" + status.elementAt(k) + "</small></td>");
                        base.append("<td><small>" + comment.elementAt(k) + "</small></td>");
                    } catch (ArrayIndexOutOfBoundsException e) {
                        System.err.println("At status and comment.");
                        System.err.flush();
                    }
                    k++;
                    base.append("</tr>");
                }
                base.append("</table></center>");
            } else {
            // No slot values means the walk found nothing under the prefix, which is reported as
            // an error page.
            CErrors.noDataFound(this.errors);
            gotErr = true;
            }
        }

        if(gotErr)
        {
            // Replacing page discards anything Menu.setupSNMP wrote, so the error page holds only
            // the opening tags and the formatted messages.
            page = new StringBuffer("<html><body>");
            page.append(CErrors.formatErrors(this.errors[0],this.errors[1],"350"));
        }
        else
        {
             page.append(base);
        }

        page.append("</body></html>");

        //clean up resources
        cleanUpResources();

        return (page);
    }


    /*
     * Encodes text for inclusion in HTML content.
     */
    private static String escapeHtml(String text) {
        // A null becomes an empty string. For example, "a<b & c" becomes "a&lt;b &amp; c".
        if (text == null) {
            return "";
        }
        // Capacity starts at the input length and grows as entities expand; both quote characters
        // are encoded so the result fits inside text or quoted attributes.
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(ch); break;
            }
        }
        return out.toString();
    }

    /*
     * This method frees up all instance variables that we no long need.
     */
    void cleanUpResources() {
        // Clears the OID, error array and the four columns through CFunctions helpers and drops
        // the host, community and session references.
        CFunctions.cleanUpArr(this.m_szLastOID);
        CFunctions.cleanUpArr(this.errors);
        CFunctions.cleanUpVector(this.slot);
        CFunctions.cleanUpVector(this.adapter);
        CFunctions.cleanUpVector(this.status);
        CFunctions.cleanUpVector(this.comment);
        this.host = null;
        this.community = null;
        this.session = null;
    }

    /**
     * Maps a numeric status to a short label in outComment[0] and an explanation in outComment[1];
     * the caller must pass an array of at least two elements. Non-numeric input, 1 and any value
     * outside 1 to 15 give "Unknown"; for example "6" gives "Enabled" and "16" gives "Unknown"
     * twice.
     */
    public void decodeStatus(String inStatus, String[] outComment){
        int statusInt = 0;
        try{
            statusInt = Integer.parseInt(inStatus);
        }catch(NumberFormatException e){
            outComment[0] = "Unknown";
            outComment[1] = "Problem determining status";
            return;
        }

        switch(statusInt){
            case 1:
                outComment[0] = "Unknown";
                outComment[1] = "Problem determining status";
                return;
            case 2:
                outComment[0] = "Not configured";
                outComment[1] = "adapter recognized / no router configuration";
                return;
            case 3:
                outComment[0] = "Not present";
                outComment[1] = "No adapter currently inserted";
                return;
            case 4:
                outComment[0] = "Does not apply";
                outComment[1] = "adapter does not contain an operational state";
                return;
            case 5:
                outComment[0] = "Enable pending";
                outComment[1] = "Commands issued to enable / not complete";
                return;
            case 6:
                outComment[0] = "Enabled";
                outComment[1] = "Commands successfully issued to enable";
                return;
            case 7:
                outComment[0] = "Disable pending";
                outComment[1] = "Commands issued to disable / not complete";
                return;
            case 8:
                outComment[0] = "Disabled";
                outComment[1] = "Commands successfully issued to disable";
                return;
            case 9:
                outComment[0] = "Not initialized";
                outComment[1] = "adapter has not completed initialization";
                return;
            case 10:
                outComment[0] = "Unknown device";
                outComment[1] = "adapter cannot be recognized";
                return;
            case 11:
                outComment[0] = "Hardware error";
                outComment[1] = "adapter cannot be used/made ready to be used";
                return;
            case 12:
                outComment[0] = "Not powered";
                outComment[1] = "adapter has problem getting power";
                return;
            case 13:
                outComment[0] = "Diagnostics";
                outComment[1] = "adapter currently undergoing diagnostics";
                return;
            case 14:
                outComment[0] = "WRS Available";
                outComment[1] = "adapter configured & ready for WAN restoral";
                return;
            case 15:
                outComment[0] = "Misconfigured";
                outComment[1] = "adapter inserted/router config for different type";
                return;
            default:
                outComment[0] = "Unknown";
                outComment[1] = "Unknown";
                return;
        }
    }

    /**
     * Maps a numeric adapter type code from 1 to 25 to a name; non-numeric input, 1 and any other
     * value return "Unknown", while for example "14" returns "Ethernet-LIC281".
     */
    public String decodeType(String inType){
        int typeInt;
        try{
            typeInt = Integer.parseInt(inType);
        }catch(NumberFormatException e){
            return "Unknown";
        }

        switch(typeInt){
            case 1:
                return "Unknown";
            case 2:
                return "Not present";
            case 3:
                return "ATM-MMF-LIC294";
            case 4:
                return "ATM-MMF-LIC284";
            case 5:
                return "ATM-SMF-LIC295";
            case 6:
                return "ATM-SMF-LIC293";
            case 7:
                return "Token-Ring-LIC280";
            case 8:
                return "ESCON-LIC287";
            case 9:
                return "ISDN-T1J1-LIC283";
            case 10:
                return "ISDN-E1-LIC292";
            case 11:
                return "Serial-RS232-LIC282";
            case 12:
                return "Serial-V35-LIC290";
            case 13:
                return "Serial-X21-LIC291";
            case 14:
                return "Ethernet-LIC281";
            case 15:
                return "Ethernet-Fast-LIC288";
            case 16:
                return "Serial-HSSI-LIC289";
            case 17:
                return "FDDI-LIC286";
            case 18:
                return "ISDN-T1J1-LIC297";
            case 19:
                return "ISDN-E1-LIC298";
            case 20:
                return "Parallel-Channel-LIC299";
            case 21:
                return "ISDN-BRI-ST-LIC262";
            case 22:
                return "ISDN-BRI-U-LIC261";
            case 23:
                return "Serial-RVX-LIC260";
            case 24:
                return "Comp-Encrypt-Single-LIC263";
            case 25:
                return "Comp-Encrypt-Dual-LIC264";
            default:
                return "Unknown";
        }
    }

}
