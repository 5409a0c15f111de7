/*
 * Walks one SNMP table with chained get-next requests and renders the rows that belong to a single
 * TN3270 index as an HTML page. The constructor runs init, which opens the remote session and
 * resets the walk state. getMib then calls waitForOrder, which sends the first get-next and polls
 * the shared volatile flags. Each reply to deliverSuccessfulOrder stores one value and sends the
 * next get-next from that reply's OID, so requests run one after another. The walk stops when an
 * OID leaves the table prefix (gotEnd) or deliverFailedOrder records an error (gotErr). Values
 * land in parallel Vectors, one per column, aligned by the PU index that the address column
 * records.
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

import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class Tn3270Pu implements SnmpCustomer { 

    /**
     * OIDs are parsed as this prefix, then the column number, then the TN3270 index, then the PU
     * index. Column PU_INDEX has no case in the switch, so its values are not stored.
     */
    private static final String PU_PREF    = "1.3.6.1.4.1.9.9.54.1.3.1.1.";
    private static final int    PU_INDEX    = 1;
    private static final int    PU_ADDR     = 2;
    private static final int    PU_TCPPORT  = 3;
    private static final int    PU_IDLETIMEOUT = 4;
    private static final int    PU_KEEPALIVE = 5;
    private static final int    PU_ONUNBIND = 6;
    private static final int    PU_GENPOOL = 7;
    private static final int    PU_STATE   = 8;
    private static final int    PU_TYPE    = 9;
    private static final int    PU_LUSEED  = 10;
    private static final int    PU_LOCSAP  = 11;
    private static final int    PU_REMSAP  = 12;

    private DecimalFormat commaFormat=null;
    /**
     * These flags are written by the reply callbacks and read by the polling loop in waitForOrder,
     * which is why they are volatile. gotErr means stop and show errors, gotEnd means the walk
     * left the table, and gotOne means at least one row matched index3270.
     */
    private volatile boolean gotErr=false, gotEnd=false, gotOne = false;
    private String[]      errors=null, m_szLastOID = null, labels = null;
    /**
     * Parallel columns: element k of every Vector describes the same PU row, and the row order
     * comes from the address column. init replaces them all with empty Vectors.
     */
    private  Vector   index = new Vector(),
                      address = new Vector(),
                      tcpPort = new Vector(),
                      idleTimeOut = new Vector(),
                      keepAlive = new Vector(),
                      onUnBind = new Vector(),
                      genericPool = new Vector(),
                      state = new Vector(),
                      type = new Vector(),
                      luSeed = new Vector(),
                      localSAP = new Vector(),
                      remoteSAP = new Vector();

    //request variables (these belong to this request)                             
    public SnmpService m_service;
    public SnmpServiceConfiguration m_serviceConfiguration;
    public SnmpAuthoritativeSession m_cSnmpRemoteAuthoritativeSession;
    public SnmpOrderInfo m_orderinfo;
    /**
     * Every init resets these for this instance. getNext keeps the order number
     * returned by placeGetNextOrder here.
     */
    public int m_iOrderNumStart;
    public int m_recd;
    
    private String host=null;
    private String community=null;
    private String index3270=null;
    private HttpSession session=null;
    private HttpServletResponse response=null;
    /**
     * The poll loop sleeps 200 ms per try, so a walk that never matches a row is abandoned after
     * about 49 tries, roughly ten seconds.
     */
    private static final int TOTAL_RETRIES = 50;

    /**
     * Setup failures are not thrown. init records them in errors and sets gotErr, and getMib later
     * renders them as the page.
     */
    public Tn3270Pu(String host, String community, String index,
                HttpSession session, HttpServletResponse response) {
        this.host=host;
        this.community=community;
        this.index3270=index;
        this.session=session;
        this.response=response;
        init();
    }
    /**
     * The session targets port 161, the standard SNMP agent port, with the community string as the
     * security info. Any of the three caught exceptions sets gotErr, so getMib skips the walk and
     * shows the message written into errors.
     */
    public void init () {
        errors     = new String[2];
        m_orderinfo   = new SnmpOrderInfo(1, 3, 0);
        m_recd=0;
        m_iOrderNumStart=1;
        try {
            m_service = SnmpLocalInterfaces.getService();
            SnmpServiceConfiguration serviceConfig = 
                SnmpLocalInterfaces.getServiceConfiguration(m_service);
            serviceConfig.setBufferDelay(100);

            CSMSecurityInfo secInfo = new CSMSecurityInfo(community, "");
        
            SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory  
                = SnmpLocalInterfaces.getAuthoritativeSessionFactory();
            m_cSnmpRemoteAuthoritativeSession = 
                cSnmpAuthoritativeSessionFactory.createRemoteAuthoritativeSession
                            (host, 161, 0, secInfo);
        } catch (java.net.SocketException e) {
            SnmpErrors.socketError(errors,host);
            System.err.println("SOCKET EXCEPTION: "+e.getMessage());
            System.err.flush();
            gotErr=true;
        } catch (java.net.UnknownHostException ue) {
            SnmpErrors.unknownHostError(errors,host);
            System.err.println("UNKNOWNHOST EXCEPTION: "+ue.getMessage());
            System.err.flush();
            gotErr=true;
        } catch (SnmpSecurityException se) {
            SnmpErrors.snmpExceptionError(errors,host);
            System.err.println("SNMPSECURITY EXCEPTION: "+se.getMessage());
            System.err.flush();
            gotErr=true;
        }
    
        // The walk restarts from the bare table prefix, so the first get-next returns the table's
        // first OID.
        m_szLastOID = new String[1];
        m_szLastOID[0]=PU_PREF;
        index = new Vector();
        address = new Vector();
        tcpPort = new Vector();
        idleTimeOut = new Vector();
        keepAlive = new Vector();
        onUnBind = new Vector();
        genericPool = new Vector();
        state = new Vector();
        type = new Vector();
        luSeed = new Vector();
        localSAP = new Vector();
        remoteSAP = new Vector();
    }

    /**
     * The reply to this request comes back through deliverSuccessfulOrder or deliverFailedOrder,
     * because this object is passed as the customer. m_szLastOID[0] must already hold the OID to
     * step from.
     */
    public void getNext() {
        m_iOrderNumStart = m_service.placeGetNextOrder(m_cSnmpRemoteAuthoritativeSession,
                                                   m_orderinfo, false,
                                                   m_szLastOID, this,
                                                   m_iOrderNumStart);
    }

    /**
     * Example: for an OID of the prefix followed by "2.5.17", entry is 2 (PU_ADDR), cur3270 is "5"
     * and puIndex is "17". If index3270 is "5", the address is stored and puIndex "17" is appended
     * to index.
     */
    public void deliverSuccessfulOrder (int iOrderNum, SnmpVarBind vb) {
        int n=0;
        int ptr3270=0;
        String nextOID = vb.getName();
        String currentVal = vb.getStringValue();  // get OID value
            
        int compareLength = PU_PREF.length();
        
        // A reply OID shorter than the prefix is compared only over its own length. This keeps
        // substring in range, and such an OID can never equal the prefix, so it ends the walk.
        if (nextOID.length()<PU_PREF.length())
            compareLength=nextOID.length();

        String doStop = nextOID.substring(0, compareLength);
        if (doStop.compareTo(PU_PREF)!=0)
            gotEnd=true;

        if (!gotEnd) {
            n = nextOID.indexOf(".", PU_PREF.length());
            String entry = nextOID.substring(PU_PREF.length(), n);
            int entryNo = Integer.parseInt(entry);
            ptr3270=nextOID.indexOf(".", n+1);
            String cur3270 = nextOID.substring(n+1, ptr3270);
            // Rows of other TN3270 indexes are skipped by stepping past them with another
            // get-next, without storing anything.
            if (cur3270.compareTo(index3270)!=0) {
                // no row for this TN3270 index found before the TCP port column: stop the walk
                if (gotOne==false && entryNo==PU_TCPPORT)
                    gotEnd=true;
                else {
                    m_szLastOID[0]=nextOID;
                    getNext();    // check if there is another
                }
            } else {
                gotOne=true;
                // The value is stored before the next get-next goes out from this OID. Each reply
                // thus triggers the following request until the walk ends or fails.
                String puIndex = nextOID.substring(ptr3270+1, nextOID.length());

                switch (entryNo) {
                case PU_ADDR :
                    // Only the address column records the PU index. Every other column places its
                    // value at the row of the same PU index, with blanks for values left out.
                    address.addElement(currentVal);
                    index.addElement(puIndex);
                    break;
                case PU_TCPPORT :
                    addAtRow(tcpPort, puIndex, currentVal);
                    break;
                case PU_IDLETIMEOUT :
                    addAtRow(idleTimeOut, puIndex, currentVal);
                    break;
                case PU_KEEPALIVE :
                    addAtRow(keepAlive, puIndex, currentVal);
                    break;
                case PU_ONUNBIND :
                    // The raw codes map as 1 to Keep, 2 to Disconnect and 3 to Inherit. Any other
                    // value shows as Unknown.
                    if (currentVal.compareTo("1")==0) {
                        addAtRow(onUnBind, puIndex, "Keep");
                    } else if (currentVal.compareTo("2")==0) {
                        addAtRow(onUnBind, puIndex, "Disconnect");
                    } else if (currentVal.compareTo("3")==0) {
                        addAtRow(onUnBind, puIndex, "Inherit");
                    } else {
                        addAtRow(onUnBind, puIndex, "Unknown");
                    }
                    break;
                case PU_GENPOOL :
                    // The same code scheme applies, with Permit and Deny in place of Keep and
                    // Disconnect.
                    if (currentVal.compareTo("1")==0) {
                      addAtRow(genericPool, puIndex, "Permit");
                    } else if (currentVal.compareTo("2")==0) {
                      addAtRow(genericPool, puIndex, "Deny");
                    } else if (currentVal.compareTo("3")==0) {
                      addAtRow(genericPool, puIndex, "Inherit");
                    } else {
                      addAtRow(genericPool, puIndex, "Unknown");
                    }
                    break;
                case PU_STATE :
                    currentVal = decodePUState (currentVal);
                    addAtRow(state, puIndex, currentVal);
                    break;
                case PU_TYPE :
                    // Type codes 1 and 2 map to DLUR and Direct. Everything else is Unknown.
                    if (currentVal.compareTo("1")==0) {
                      addAtRow(type, puIndex, "DLUR");
                    } else if (currentVal.compareTo("2")==0) {
                      addAtRow(type, puIndex, "Direct");
                    } else {
                      addAtRow(type, puIndex, "Unknown");
                    }
                    break;
                case PU_LUSEED :
                    addAtRow(luSeed, puIndex, currentVal);
                    break;
                case PU_LOCSAP :
                    addAtRow(localSAP, puIndex, currentVal);
                    break;
                case PU_REMSAP :
                    addAtRow(remoteSAP, puIndex, currentVal);
                    break;
                default:
                    break;
                } // end of switch
                m_szLastOID[0]=nextOID;
                getNext();    // iterate the orders
            }  // end of else
        }  // end of if for gotEnd
    }

  /**
   * A timeout gets a hint about address, community and filtering. Other statuses report the order
   * number and the last OID requested. The OID is HTML-encoded because errors[1] already carries
   * markup (<br>) and is placed into the page. Either way gotErr stops the poll loop.
   */
  public void deliverFailedOrder (int iOrderNum, int iErrorStatus) {
    switch (iErrorStatus) {
    case SnmpConstants.TIMEOUT:
        System.err.println("SNMP Error Status Number: "+iErrorStatus);
        System.err.flush();
        errors[0]="SNMP Error: "+SnmpConstants.errorIDToString(iErrorStatus);
        errors[1]="Please check that host ip address and community are valid.  If so, check for restrictions on router filter.";
        break;
    default:
        System.err.println("SNMP Error Status Number: "+iErrorStatus);
        System.err.flush();
        errors[0]="SNMP Error: "+SnmpConstants.errorIDToString(iErrorStatus);
        errors[1]="At order "+iOrderNum+"<br>and OID "+htmlEncode(m_szLastOID[0]);
        break;
    }
    gotErr=true;
  }

  /**
   * The walk runs asynchronously through the callbacks, and this loop only watches the flags.
   * Without a matching row it gives up after TOTAL_RETRIES. Once gotOne is set, the counter is
   * reset at its limit, so the wait lasts until gotEnd or gotErr.
   */
  void waitForOrder () {
    // this method first sends the first get next request to the snmp agent
    // then waits until the last walk is finished before responses will
    //  be shown (or is resident in memory now)
    getNext();
    int noRetries=1;

    while (true) {
        if (gotErr==true)
            break;
        if (noRetries==TOTAL_RETRIES)
            break;

        try {
            // If the sleep is interrupted, the loop continues without counting a retry.
            Thread.currentThread().sleep(200);      //wait a bit to see if it is bad
        } catch (InterruptedException e) {
            System.err.println("EXCEPTION: "+e.getMessage());
            System.err.flush();
            continue;
        }

        if (gotEnd==true)
            break;
        noRetries++;

        // Example: noRetries reaches 50 after the 49th sleep. If a row has matched, it drops back
        // to 0 and another 49 sleeps are allowed, and this repeats. Otherwise the check at the top
        // of the loop breaks out.
        if (noRetries==TOTAL_RETRIES) {
            if (gotOne==true)
                noRetries=0;
        }
    }
    return; // this part is finished
  }

  /**
   * A table page is built only when the walk ended without error and matched at least one row. A
   * walk that found nothing becomes a no-data error, and any error replaces the whole page with
   * the error text.
   */
  public StringBuffer getMib() {
    StringBuffer page = new StringBuffer(1000);
    // The row count comes from the address column, since addAtRow can only pad other columns up to
    // rows that index already holds.
    Enumeration vectEnum = address.elements();
    int k=0;

    if(gotErr==false) {
      waitForOrder();
    }
    if (gotErr==false) {
        if (gotOne == true) {
      // piece together text portion for display
            page.append("<html><body>");
                CFunctions.getCurrentTime();
                Menu.setupSNMP(host, session, "TN3270-"+index3270,
                       "SNMP.00.", false, response, page);
        
            page.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
            
            page.append("<th><small>Index</small></th>");
            page.append("<th><small>Address</small></th>");
            page.append("<th><small>TCP Port</small></th>");
            page.append("<th><small>Idle Timeout</small></th>");
            page.append("<th><small>Keep Alive</small></th>");
            page.append("<th><small>On Unbind</small></th>");
            page.append("<th><small>Generic Pool</small></th>");
            page.append("<th><small>State</small></th>");
            page.append("<th><small>Type</small></th>");
            page.append("<th><small>LU Seed</small></th>");
            page.append("<th><small>Local SAP</small></th>");
            page.append("<th><small>Remote SAP</small></th>");

            page.append("<tr>");
            // This second row places a help button under each column heading, each one opening the
            // help page at that column's anchor.
            page.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270pu.htm#index><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
            page.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270pu.htm#IPAddress><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
            page.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270pu.htm#tcpPort><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
            page.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270pu.htm#idleTimeOut><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
            page.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270pu.htm#keepAlive><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
            page.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270pu.htm#OnUnbind><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
            page.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270pu.htm#genericPool><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
            page.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270pu.htm#state><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
            page.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270pu.htm#type><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
            page.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270pu.htm#PU-luSeed><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
            page.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270pu.htm#localSAP><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
            page.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/tn3270pu.htm#remoteSAP><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
            page.append("</tr><tr>");
            // The enumeration only counts the rows, while k picks element k from every column
            // Vector.
            while (vectEnum.hasMoreElements()) {
              vectEnum.nextElement();
              // The first cell links to the LU view for this PU. It carries the host, community,
              // TN3270 index, PU address, PU index and LU seed, with a fixed Start of 1 and End of
              // 20.
              try { 
                // Device values are URL-encoded inside the link, and the parameter separators are
                // written as &amp; for HTML.
                page.append("<td><a href=DoHyperMib?Host="+urlEncode(host)+"&amp;Community="+urlEncode(community)+"&amp;MIB=CiscoTN3270LU"+
                               "&amp;Tn3270Index="+urlEncode(index3270)+
                               "&amp;PuAddr="+urlEncode(address.elementAt(k))+
                               "&amp;Start=1"+
                              "&amp;End=20"+
                              "&amp;PuIndex="+urlEncode(index.elementAt(k))+
                              "&amp;PuLuSeed="+urlEncode(luSeed.elementAt(k))+ ">"+"<small>" +
                              htmlEncode(index.elementAt(k))+"</A></small></td>");
              } catch (ArrayIndexOutOfBoundsException e) {
                // A missing PU index leaves a blank cell. In the later columns a missing value
                // also leaves a blank cell.
                page.append("<td> </td>");
              }
              // Vector.elementAt throws ArrayIndexOutOfBoundsException when a column is shorter
              // than the address column. That happens when the walk ended before a value for this
              // row arrived.
              try { page.append("<td><small>" +
                              htmlEncode(address.elementAt(k))+"</small></td>");
              } catch (ArrayIndexOutOfBoundsException e) { page.append("<td> </td>"); }
              try { page.append("<td><small>" +
                              htmlEncode(tcpPort.elementAt(k))+"</small></td>");
              } catch (ArrayIndexOutOfBoundsException e) { page.append("<td> </td>"); }
              try { page.append("<td align=right><small>" +
                              htmlEncode(idleTimeOut.elementAt(k))+"</small></td>");
              } catch (ArrayIndexOutOfBoundsException e) { page.append("<td> </td>"); }
              try { page.append("<td align=right><small>" +
                              htmlEncode(keepAlive.elementAt(k))+"</small></td>");
              } catch (ArrayIndexOutOfBoundsException e) { page.append("<td> </td>"); }
              // These four columns hold only the fixed words chosen in deliverSuccessfulOrder, or
              // blank padding, so they are written without HTML encoding.
              try { page.append("<td><small>" +
                              onUnBind.elementAt(k)+"</small></td>");
              } catch (ArrayIndexOutOfBoundsException e) { page.append("<td> </td>"); }
              try { page.append("<td><small>" +
                              genericPool.elementAt(k)+"</small></td>");
              } catch (ArrayIndexOutOfBoundsException e) { page.append("<td> </td>"); }
              try { page.append("<td><small>" +
                              state.elementAt(k)+"</small></td>");
              } catch (ArrayIndexOutOfBoundsException e) { page.append("<td> </td>"); }
              try { page.append("<td><small>" +
                              type.elementAt(k)+"</small></td>");
              } catch (ArrayIndexOutOfBoundsException e) { page.append("<td> </td>"); }
              try { page.append("<td><small>" +
                              htmlEncode(luSeed.elementAt(k))+"</small></td>");
              } catch (ArrayIndexOutOfBoundsException e) { page.append("<td> </td>"); }
              try { page.append("<td align=right><small>" +
                              htmlEncode(localSAP.elementAt(k))+"</small></td>");
              } catch (ArrayIndexOutOfBoundsException e) { page.append("<td> </td>"); }
              try { page.append("<td align=right><small>" +
                              htmlEncode(remoteSAP.elementAt(k))+"</small></td>");
              } catch (ArrayIndexOutOfBoundsException e) { page.append("<td> </td>"); }

              k++;
              page.append("</tr>");
            }
            page.append("</table>");   
        } else {
                  SnmpErrors.noDataFound(errors);
          gotErr=true;
        }
    }
    // Any partial table is discarded here, and the page holds only the formatted error pair.
    if (gotErr==true) {
        page = new StringBuffer("<html><body>");
          page.append(CErrors.formatErrors(errors[0],errors[1],"350"));
    }
    page.append("</body></html>");
    return page;
  }

  /**
   * Clears the arrays and Vectors through CFunctions and drops the host, community and session
   * references. The SNMP service, session and response fields keep their values.
   */
  void cleanUpResources() {
    commaFormat=null;
    CFunctions.cleanUpArr(errors);
    CFunctions.cleanUpArr(m_szLastOID);
    CFunctions.cleanUpArr(labels);
    CFunctions.cleanUpVector(index);
    CFunctions.cleanUpVector(address);
    CFunctions.cleanUpVector(tcpPort);
    CFunctions.cleanUpVector(idleTimeOut);
    CFunctions.cleanUpVector(keepAlive);
    CFunctions.cleanUpVector(onUnBind);
    CFunctions.cleanUpVector(genericPool);
    CFunctions.cleanUpVector(state);
    CFunctions.cleanUpVector(type);
    CFunctions.cleanUpVector(luSeed);
    CFunctions.cleanUpVector(localSAP);
    CFunctions.cleanUpVector(remoteSAP);

    host=null;
    community=null;
    session=null;
  }

  /**
   * Escapes the five HTML-special characters so that device-supplied text cannot add markup. A
   * null value becomes the text "null" through String.valueOf.
   */
  private static String htmlEncode(Object value) {
    String s = String.valueOf(value);
    StringBuffer out = new StringBuffer(s.length() + 16);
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

  /**
   * UTF-8 is a charset every Java platform must support, so the empty-string fallback is not
   * expected to run.
   */
  private static String urlEncode(Object value) {
    try {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    } catch (UnsupportedEncodingException e) {
        return "";
    }
  }

  /**
   * Stores value at the row of puIndex in column, padding skipped rows with blanks.
   */
  private void addAtRow(Vector column, String puIndex, Object value) {
    int row = index.indexOf(puIndex);
    if (row < 0)
        return;
    while (column.size() < row)
        column.addElement("");
    if (column.size() == row)
        column.addElement(value);
  }

  /**
   * A non-numeric state or any number outside 1 to 8 becomes Unknown. Known codes map in order
   * from Shut to ActBusy.
   */
  private String decodePUState(String inState) {
    int inStateNum = 0;

    try {
        inStateNum = Integer.parseInt(inState);
    } catch (NumberFormatException nfe) {
        return("Unknown");
    }

    switch (inStateNum) {
        case 1:
            return("Shut");
        case 2:
            return("Reset");
        case 3:
            return("Inactive");
        case 4:
            return("Test");
        case 5:
            return("XID");
        case 6:
            return("pActpu");
        case 7:
            return("Active");
        case 8:
            return("ActBusy");
    }
    return("Unknown");
    
  }
}
