/*
 * Walks one SNMP table on a remote device with repeated GetNext requests and turns the replies
 * into an HTML report, with optional trend graphs, for a servlet response. The constructor opens
 * the remote session. getMib seeds the start OID, clears old trend parameters, places the first
 * request and then polls shared flags. Meanwhile deliverSuccessfulOrder files each reply into
 * per-column vectors and places the next request, and deliverFailedOrder records an error. Once
 * the walk ends, getMib feeds the first-column values into trend totals, builds the page with
 * createPage and clears all held state with cleanUpResources, so the vectors must not be read
 * after that.
 */
package com.melbedex.snmp.mib.priv;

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
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Receives SNMP callbacks as the customer passed to placeGetNextOrder, so one instance holds the
 * state of a single walk from construction through getMib.
 */
public class OsaPerformance implements SnmpCustomer
{
   // instance vars
   private boolean gotErr = false;
   /**
    * Set by deliverSuccessfulOrder when a reply falls outside the table prefix or repeats the last
    * OID; getMib's wait loop stops on it.
    */
   private boolean gotAll = false;
   /**
    * True once at least one in-table reply was stored; createPage draws the table only when this
    * is set and reports no data otherwise.
    */
   private boolean gotOne = false;
   /**
    * Two-slot message pair, headline then detail, filled by the SnmpErrors helpers or
    * deliverFailedOrder and shown by the error formatters.
    */
   private String[] errors = null;
   /**
    * Single-slot array holding the OID the next GetNext starts from; each in-table reply
    * overwrites it, so it also serves to detect a repeated OID.
    */
   private String[] IDs = null;
   /**
    * Row indexes (the OID part after the column number), collected only from the processor
    * 1-minute column, so this column sets the table's row keys.
    */
   private Vector LparNum = new Vector();
   /**
    * Each column vector is appended in reply order, and createPage pairs them by position, so row
    * k in every column is assumed to match row k of LparNum.
    */
   private Vector ProcessorUtil1Min = new Vector();
   private Vector ProcessorUtil5Min = new Vector();
   private Vector ProcessorUtilHour = new Vector();
   private Vector InKBytesRate1Min = new Vector();
   private Vector InKBytesRate5Min = new Vector();
   private Vector InKBytesRateHour = new Vector();
   private Vector OutKBytesRate1Min = new Vector();
   private Vector OutKBytesRate5Min = new Vector();
   private Vector OutKBytesRateHour = new Vector();
   // Graph Vectors and Vars
   private int CPU1MinNumInGraph = 0;
   /**
    * The last label returned by getTrendTotal in getMib's loop, passed to the graph builder.
    */
   private String CPU1MinGraphLabel = "";
   /**
    * Starts as row indexes from the walk; getMib reads each one to build a trend name, then
    * replaces it with the trend values from ValueLabel[1].
    */
   private Vector CPU1MinGraphValues = new Vector();
   /**
    * Per-row graph values copied from the graph vector by createPage; fixed at 1000 slots, and
    * rows beyond that are skipped by the catch around the copy.
    */
   private String[] CPU1MinValueList = null;
   
   private int InByte1MinNumInGraph = 0;
   private String InByte1MinGraphLabel = "";
   private Vector InByte1MinGraphValues = new Vector();
   private String[] InByte1MinValueList = null;
   
   private int OutByte1MinNumInGraph = 0;
   private String OutByte1MinGraphLabel = "";
   private Vector OutByte1MinGraphValues = new Vector();
   private String[] OutByte1MinValueList = null;
   /**
    * Two-slot output of getTrendTotal: slot 0 is a label and slot 1 a value string, reused on
    * every call.
    */
   private String[] ValueLabel = null;
   
   /**
    * Row labels for every graph series, filled with the escaped LPAR cell text in createPage, so a
    * blank index appears as &nbsp;.
    */
   private String[] SeriesLabels = null;

   private String host = null;
   private String community = null;
   /**
    * Compared with "on" to decide whether trend totals and graphs are built.
    */
   private String DoGraphs = null;
   /**
    * Compared with "off": "off" puts the table above the graphs, any other value puts the graphs
    * first.
    */
   private String GraphsOnTop = null;
   private HttpSession session = null;
   private HttpServletResponse response = null;
   
   // constants, shared service and per-walk state
   private static final String OSAPrefix = "1.3.6.1.4.1.2.6.19.2.2.10.2.1";
   /**
    * Column numbers as they appear in the OID right after OSAPrefix; deliverSuccessfulOrder
    * matches the extracted column segment against these.
    */
   private static final String OSAPerfProcessorUtil1Min = "2";
   private static final String OSAPerfInKBytesRate1Min = "3";
   private static final String OSAPerfOutKBytesRate1Min = "4";
   private static final String OSAPerfProcessorUtil5Min = "5";
   private static final String OSAPerfInKBytesRate5Min = "6";
   private static final String OSAPerfOutKBytesRate5Min = "7";
   private static final String OSAPerfProcessorUtilHour = "8";
   private static final String OSAPerfInKBytesRateHour = "9";
   private static final String OSAPerfOutKBytesRateHour = "10";
   
   /**
    * Formats rate values as whole numbers with thousands separators, for example 1234567.8 prints
    * as 1,234,568.
    */
   private DecimalFormat AddCommas = new DecimalFormat("###,###,###,##0");
   /**
    * Static, so the service reference is shared by every instance and reassigned by each
    * constructor.
    */
   private static SnmpService m_service;
   private static SnmpServiceConfiguration m_serviceConfiguration;
   private static String m_szLastOID[];
   private SnmpAuthoritativeSession m_cSnmpRemoteAuthoritativeSession;
   private SnmpOrderInfo m_orderinfo;
   /**
    * Counts every successful reply; getMib uses a non-zero count to keep waiting past the idle
    * limit.
    */
   private int m_recd = 0;
   /**
    * Order number handed to the next placeGetNextOrder call and replaced by the value it returns.
    */
   private int        m_iOrderNumStart;

   // constructor
   public OsaPerformance(String ip, String com, HttpSession session1, String Graphs, String onTop, HttpServletResponse response1)
   {
      // Arguments are only stored here; the community string goes into the security info below,
      // and the graph flags are read later by getMib and createPage.
      host = ip;
      community = com;
      session = session1;
      response = response1;
      DoGraphs = Graphs;
      GraphsOnTop = onTop;
		// set up vectors and stuff
		errors = new String[2];
		// Order state, session and counters belong to this instance and start fresh here.
		m_orderinfo = new SnmpOrderInfo(1, 3, 0);
		// Order info, reply count and order number begin at fixed values so the first GetNext
		// starts numbering at 1.
		m_recd = 0;
		m_iOrderNumStart = 1;
		try
		{
			// Any failure below leaves gotErr set and errors filled, which makes getMib skip the
			// walk and return the error page.
			m_service = SnmpLocalInterfaces.getService();
	 		SnmpServiceConfiguration serviceConfig = SnmpLocalInterfaces.getServiceConfiguration( m_service );
	 		// Sets the service buffer delay to 100 ms, as the inline note marks.
	 		serviceConfig.setBufferDelay( 100/* ms */ );
	 		// The community string is the only credential; the second argument is an empty string.
	 		CSMSecurityInfo secInfo = new CSMSecurityInfo( community, "" );
			SnmpAuthoritativeSessionFactory cSnmpAuthoritativeSessionFactory =
										SnmpLocalInterfaces.getAuthoritativeSessionFactory();
		
			// Port 161 is the standard SNMP agent port; the session targets the host given to the
			// constructor.
			m_cSnmpRemoteAuthoritativeSession =
														cSnmpAuthoritativeSessionFactory.createRemoteAuthoritativeSession(
																														host,
																														161,
																														0,
																														secInfo );
		}
		catch ( SocketException e )
		{
			// The error helper writes the user-facing pair into errors, and the message also goes
			// to standard error for the log.
			SnmpErrors.socketError(errors, host);
			System.err.println("SOCKET EXCEPTION: " + e.getMessage());
			System.err.flush();
			gotErr = true;
		}
		catch ( UnknownHostException ue )
		{
			SnmpErrors.unknownHostError(errors, host);
			System.err.println("UNKNOWNHOST EXCEPTION: " + ue.getMessage());
			System.err.flush();
			gotErr = true;
		}
		catch ( SnmpSecurityException se )
		{
			SnmpErrors.snmpExceptionError(errors, host);
			System.err.println("SNMPSECURITY EXCEPTION: " + se.getMessage());
			System.err.flush();
			gotErr = true;
		}
      
      // Graph and label arrays are fixed at 1000 slots; createPage writes by row number and drops
      // rows past the end.
      CPU1MinValueList = new String[1000];
      InByte1MinValueList = new String[1000];
      OutByte1MinValueList = new String[1000];
      ValueLabel = new String[2];
      SeriesLabels = new String[1000];      
   }  // end constructor

   // Gets next one.
   public void getNext()
   {
      // Requests the OID after IDs[0], with this object as the callback target, so IDs must be set
      // first; getMib does that before the first call.
      m_iOrderNumStart
			= m_service.placeGetNextOrder( m_cSnmpRemoteAuthoritativeSession, m_orderinfo, false, IDs, this, m_iOrderNumStart ); 
   }

   // What to do on a successful order.
	public void deliverSuccessfulOrder(int iOrderNum, SnmpVarBind vb)
	{    
      // Each reply is counted before any checks, so out-of-table replies also keep getMib's wait
      // loop alive.
      String newvalue = vb.getStringValue();
      m_recd++;
     
      // Check to see if we are done through the OSA table.
      String OID = vb.getName();
      // check for more responses
      int EndLen = OSAPrefix.length();
      // Shortens the compared length when the reply OID is shorter than the prefix, so substring
      // cannot run past the end.
      if (EndLen > OID.length() )
         EndLen = OID.length();
      // The reply counts as outside the table when its leading part differs from OSAPrefix or when
      // it equals the OID just requested; either way gotAll is set and no new request is placed.
      String OIDprefix = OID.substring(0,EndLen);
      // Check if we are still in the same section of the table or out
      // we are out of the table if it is different than the original
      // if it is the same OID returned we are also done
      if (OIDprefix.compareTo(OSAPrefix) != 0 || IDs[0].compareTo(vb.getName()) == 0)
         gotAll = true;

      // For an in-table reply, the OID is saved as the next start point and the next GetNext goes
      // out before this reply is parsed.
      if (gotAll == false)
      {
         gotOne = true;	
         IDs[0] = OID;

         // Request for next MIB data
         getNext();
         
         // Determine what MIB branch you are getting. 
         // Get rid of Object Path to get MIB branch number
         int n = OID.indexOf(".", EndLen+1);
         // MIB branch/entry number
         String Entry = OID.substring(EndLen+1, n);
         // Index is rest of OID to the right of MIB branch/entry number
         String curIndex = OID.substring(n+1, OID.length());
         
         // Example: for OID OSAPrefix + ".2.5", EndLen points at the dot after the prefix, n at
         // the dot after "2", so Entry is "2" and curIndex is "5"; the value goes to the processor
         // 1-minute vector under row 5.
         if (Entry.compareTo(OSAPerfProcessorUtil1Min) == 0)
         {
            // A blank or space-led value becomes "0" only for the three 1-minute columns, which
            // also feed the graphs; the other columns store the value as received.
            if (newvalue.length() == 0 || Character.isSpaceChar(newvalue.charAt(0)) )
               newvalue = "0";

            ProcessorUtil1Min.addElement(newvalue);
            CPU1MinGraphValues.addElement(curIndex);
            // Only this column adds to LparNum, so rows exist for the indexes this column returns.
            LparNum.addElement(curIndex);
         }
         
         // The column checks are independent if statements; at most one matches because Entry
         // equals a single column number.
         if (Entry.compareTo(OSAPerfProcessorUtil5Min) == 0)
         {
            ProcessorUtil5Min.addElement(newvalue);            
         }
         
         if (Entry.compareTo(OSAPerfProcessorUtilHour) == 0)
         {
            ProcessorUtilHour.addElement(newvalue);            
         }            

         if (Entry.compareTo(OSAPerfInKBytesRate1Min) == 0)
         {
            // Check for empty quotes 
            if (newvalue.length() == 0 || Character.isSpaceChar(newvalue.charAt(0)) )
               newvalue = "0";
            InKBytesRate1Min.addElement(newvalue);
            // Stores the row index, not the value; getMib later swaps it for trend values.
            InByte1MinGraphValues.addElement(curIndex);
         }

         if (Entry.compareTo(OSAPerfInKBytesRate5Min) == 0)
         {
            
            InKBytesRate5Min.addElement(newvalue);            
         }
         
         if (Entry.compareTo(OSAPerfInKBytesRateHour) == 0)
         {
            
            InKBytesRateHour.addElement(newvalue);            
         }
         
         if (Entry.compareTo(OSAPerfOutKBytesRate1Min) == 0)
         {
            // Check for empty quotes 
            if (newvalue.length() == 0 || Character.isSpaceChar(newvalue.charAt(0)) )
               newvalue = "0";
            
            OutKBytesRate1Min.addElement(newvalue);  
            OutByte1MinGraphValues.addElement(curIndex);         
         }

         if (Entry.compareTo(OSAPerfOutKBytesRate5Min) == 0)
         {
            
            OutKBytesRate5Min.addElement(newvalue);             
         }         
                           
         if (Entry.compareTo(OSAPerfOutKBytesRateHour) == 0)
         {
            
            OutKBytesRateHour.addElement(newvalue);        
         }         
      }
      
	}

   // What to do on a failed order.
   public void deliverFailedOrder(int iOrderNum, int iErrorStatus)
   {
      // A timeout gets a hint about address and community; any other status reports the order
      // number and the last OID requested.
      switch (iErrorStatus) {
      	case SnmpConstants.TIMEOUT:
         	 System.err.println("SNMP Error Status Number: " + iErrorStatus);
         	 System.err.flush();
         	 errors[0] = "SNMP Error: " + SnmpConstants.errorIDToString(iErrorStatus);
          	 errors[1] = "Please check that host ip address and community are valid.  If so, check for restrictions on router filter.";
         	 break;
         default:
		    System.err.println( "SNMP Error Status Number: " + iErrorStatus );
		    System.err.flush();
		    // Same message layout as the timeout case, but the detail names where the walk
		    // stopped, using IDs[0] as the last OID.
		    errors[0] = "SNMP Error: " + SnmpConstants.errorIDToString(iErrorStatus);
		    errors[1] = "At order " + iOrderNum
					     + "<br>and OID " + IDs[0]; 	      
      }        
      // Setting gotErr ends getMib's wait loop on its next pass and selects the error page.
      gotErr = true;
   }

   // Put the page together from Vectors
   public StringBuffer createPage()
   {
	// initialize page
    StringBuffer page = new StringBuffer();
    // The returned time is not used here.
    CFunctions.getCurrentTime();
    
    // Build the web page to return
    StringBuffer Load = new StringBuffer();
    // The menu header is written into page; if gotErr is set later, page is replaced by the error
    // output and this header is dropped.
    Menu.setupSNMP(host, session, "OSA Performance", "1.10", false, response, page);

    // The table is built in a separate buffer so it can be placed above or below the graphs at the
    // end.
    Load.append("<center><br><table cellspacing=0 cellpadding=3 border=2>");
    Load.append("<caption align=left><b>PCI Bus / Processor Load</b></caption>");
    Load.append("<th><small>LPAR Number</small></th>");
    Load.append("<th><small>Processor Load 1 Minute</small></th>");
    Load.append("<th><small>Processor Load 5 Minutes</small></th>");
    Load.append("<th><small>Processor Load 60 Minutes</small></th>");
    Load.append("<th><small>In KBytes Rate 1 Minute</small></th>");
    Load.append("<th><small>In KBytes Rate 5 Minutes</small></th>");
    Load.append("<th><small>In KBytes Rate Hour</small></th>");    
    Load.append("<th><small>Out KBytes Rate 1 Minute</small></th>");
    Load.append("<th><small>Out KBytes Rate 5 Minutes</small></th>");
    Load.append("<th><small>Out KBytes Rate Hour</small></th>"); 
       
    // Second header row holds one help button per column, each linking to a named section of the
    // OSA help page.
    Load.append("<tr>");
    Load.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osa.htm#LparNum><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
    Load.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osa.htm#Processor1Min><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
    Load.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osa.htm#Processor5Min><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
    Load.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osa.htm#Processor60Min><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
    Load.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osa.htm#InKBytesRate1Min><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
    Load.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osa.htm#InKBytesRate5Min><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
    Load.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osa.htm#InKBytesRateHour><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
    Load.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osa.htm#OutKBytesRate1Min><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
    Load.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osa.htm#OutKBytesRate5Min><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
    Load.append("<td><form action=/melbedex/servlet/Help method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/osa.htm#OutKBytesRateHour><INPUT TYPE=\"image\" SRC=/images/help_question.gif border=0></form></td>");
    Load.append("<tr>");

    // Row count comes from the processor 1-minute column; other columns are read by the same
    // position k.
    Enumeration vectEnum = ProcessorUtil1Min.elements();
    String tempStr = null;
    int k = 0;
    
    // With no stored replies the table is omitted entirely and an error is reported further down.
    if (gotOne)
    {
       while (vectEnum.hasMoreElements())
       {
          // The element itself is unused; the loop only needs one pass per row of this column.
          vectEnum.nextElement();
          try {
             // Device strings are escaped before going into HTML. A blank or space-led value
             // becomes &nbsp; so the cell keeps its border.
             tempStr = escapeHtml(LparNum.elementAt(k).toString());
             // Blank cells get &nbsp; so the bordered cell still renders.
             if (tempStr.length() == 0 || Character.isSpaceChar(tempStr.charAt(0)) )
                tempStr = "&nbsp;";
             Load.append("<td><small>"+tempStr+"</small></td>");
          } catch(ArrayIndexOutOfBoundsException e) {
             Load.append("<td>Unknown</td>");
          }
          try {
             // SeriesLabels gets the escaped LPAR text, or its last value if the LPAR lookup
             // failed, since tempStr carries over from the previous cell.
             SeriesLabels[k] = tempStr.toString();   
          } catch (ArrayIndexOutOfBoundsException f) {           
          }
          try {
             tempStr = escapeHtml(ProcessorUtil1Min.elementAt(k).toString());
             if (tempStr.length() == 0 || Character.isSpaceChar(tempStr.charAt(0)) )
                tempStr = "&nbsp;";
             Load.append("<td align=right><small>"+tempStr+"</small></td>");
          } catch(ArrayIndexOutOfBoundsException e) {
             // Vector.elementAt throws ArrayIndexOutOfBoundsException when a column has fewer
             // entries than the processor 1-minute column, giving an empty cell.
             Load.append("<td> </td>");
          } 
          try {
             // Copies whatever the graph vector holds at this point: trend values when getMib ran
             // its trend loop, otherwise the raw row index.
             CPU1MinValueList[k] = CPU1MinGraphValues.elementAt(k).toString();   
          } catch (ArrayIndexOutOfBoundsException f) {           
          }
          
          try {
             tempStr = escapeHtml(ProcessorUtil5Min.elementAt(k).toString());
             if (tempStr.length() == 0 || Character.isSpaceChar(tempStr.charAt(0)) )
                tempStr = "&nbsp;";
             Load.append("<td align=right><small>"+tempStr+"</small></td>");
          } catch(ArrayIndexOutOfBoundsException e) {
             Load.append("<td> </td>");
          }
          
          try {
             tempStr = escapeHtml(ProcessorUtilHour.elementAt(k).toString());
             if (tempStr.length() == 0 || Character.isSpaceChar(tempStr.charAt(0)) )
                tempStr = "&nbsp;";
             Load.append("<td align=right><small>"+tempStr+"</small></td>");
          } catch(ArrayIndexOutOfBoundsException e) {
             Load.append("<td> </td>");
          }
                              
          try {
             // Rate cells are parsed as numbers and not escaped; text that does not parse is shown
             // as 0.
             String strConvert = InKBytesRate1Min.elementAt(k).toString();
             double dbltemp = 0;
             try
             {
                dbltemp = Double.parseDouble(strConvert);
             }
             catch (NumberFormatException e)
             {
             }
             // Formatting as whole numbers with commas means a value such as 12.6 prints as 13.
             Load.append("<td align=right><small>"+AddCommas.format(dbltemp)+"</small></td>");
          } catch(ArrayIndexOutOfBoundsException e) {
             Load.append("<td> </td>");
          }
          
          try {
             // Same copy as for the processor graph, taken from the inbound graph vector.
             InByte1MinValueList[k] = InByte1MinGraphValues.elementAt(k).toString();   
          } catch (ArrayIndexOutOfBoundsException e) {           
          }
          
          try {
             String strConvert = InKBytesRate5Min.elementAt(k).toString();
             double dbltemp = 0;
             try
             {
                dbltemp = Double.parseDouble(strConvert);
             }
             catch (NumberFormatException e)
             {
             }
             Load.append("<td align=right><small>"+AddCommas.format(dbltemp)+"</small></td>");
          } catch(ArrayIndexOutOfBoundsException e) {
             Load.append("<td> </td>");
          }
          
          try {
             String strConvert = InKBytesRateHour.elementAt(k).toString();
             double dbltemp = 0;
             try
             {
                dbltemp = Double.parseDouble(strConvert);
             }
             catch (NumberFormatException e)
             {
             }
             Load.append("<td align=right><small>"+AddCommas.format(dbltemp)+"</small></td>");
          } catch(ArrayIndexOutOfBoundsException e) {
             Load.append("<td> </td>");
          }
          
          try {
             String strConvert = OutKBytesRate1Min.elementAt(k).toString();
             double dbltemp = 0;
             try
             {
                dbltemp = Double.parseDouble(strConvert);
             }
             catch (NumberFormatException e)
             {
             }
             Load.append("<td align=right><small>"+AddCommas.format(dbltemp)+"</small></td>");
          } catch(ArrayIndexOutOfBoundsException e) {
             Load.append("<td> </td>");
          }
          
          try {
             OutByte1MinValueList[k] = OutByte1MinGraphValues.elementAt(k).toString();   
          } catch (ArrayIndexOutOfBoundsException e) {           
          }
          
          try {
             String strConvert = OutKBytesRate5Min.elementAt(k).toString();
             double dbltemp = 0;
             try
             {
                dbltemp = Double.parseDouble(strConvert);
             }
             catch (NumberFormatException e)
             {
             }
             Load.append("<td align=right><small>"+AddCommas.format(dbltemp)+"</small></td>");
          } catch(ArrayIndexOutOfBoundsException e) {
             Load.append("<td> </td>");
          }
          
          try {
             String strConvert = OutKBytesRateHour.elementAt(k).toString();
             double dbltemp = 0;
             try
             {
                dbltemp = Double.parseDouble(strConvert);
             }
             catch (NumberFormatException e)
             {
             }
             Load.append("<td align=right><small>"+AddCommas.format(dbltemp)+"</small></td>");
          } catch(ArrayIndexOutOfBoundsException e) {
             Load.append("<td> </td>");
          }
                  
          // loop to show next set of values in vector
          k = k + 1;
          // Each row is closed after all ten cells, whether or not each column had a value.
          Load.append("</tr>");  
       } // while loop
         
       // The table is closed only inside the gotOne branch, so Load stays at its headers when no
       // data arrived.
       Load.append("</table></center>");     
    }  
    // build graphs
    StringBuffer GPage1 = new StringBuffer();
    StringBuffer GPage2 = new StringBuffer();
    StringBuffer GPage3 = new StringBuffer();
    // Graph buffers stay empty unless graphs are on, so the page joins below add nothing in that
    // case.
    if (DoGraphs.compareTo("on") == 0)
    {
       // build graph arrays to pass
       // set defaults of graph to build (adjust for table)      
       String DefaultHeight = "200";
       String DefaultBarFormat = "No";
       String DefaultWidth = "300";
       String DefaultType = "Bar";
       // k holds the row count after the loop; capping it at 10 limits each graph to at most ten
       // series.
       if (k > 10)
          k = 10;

       // Get the hidden graph pages
       
       String[] Hidden = null;
       // Up to 100 hidden graph names are collected for this page's report id.
       Hidden = new String[100];
       // NumHidden tells hideGraph how many entries of Hidden are filled.
       int NumHidden = GFunctions.getAllHiddenReports("1.10", session, Hidden);
       
       boolean HideIt = GFunctions.hideGraph("1.10.CPU1Min", NumHidden, session, Hidden);
       // Each graph is built only when the user has not hidden it; a hidden graph leaves its
       // buffer empty.
       if (HideIt == false)
          GPage1 = GFunctions.getMultSeriesGraph("1.10.CPU1Min", CPU1MinNumInGraph, CPU1MinGraphLabel, "Processor Utilization 1 Minute","% used",
                                                           SeriesLabels, CPU1MinValueList, session, DefaultType, DefaultHeight,
                                                           DefaultWidth, DefaultBarFormat, k);                               
       HideIt = GFunctions.hideGraph("1.10.InBytes", NumHidden, session, Hidden);
       if (HideIt == false)
          GPage2 = GFunctions.getMultSeriesGraph("1.10.InBytes", InByte1MinNumInGraph, InByte1MinGraphLabel, "In KBytes Rate 1 Minute","Bytes",
                                                           SeriesLabels, InByte1MinValueList, session, DefaultType, DefaultHeight,
                                                           DefaultWidth, DefaultBarFormat, k);
       HideIt = GFunctions.hideGraph("1.10.OutBytes", NumHidden, session, Hidden);
       if (HideIt == false)
          GPage3 = GFunctions.getMultSeriesGraph("1.10.OutBytes", OutByte1MinNumInGraph, OutByte1MinGraphLabel, "Out KBytes Rate 1 Minute","Bytes",
                                                           SeriesLabels, OutByte1MinValueList, session, DefaultType, DefaultHeight,
                                                           DefaultWidth, DefaultBarFormat, k);
    }  
    
    // if got no data from data exception handling
    if (gotOne == false)
    {
       // No stored replies counts as an error even when the walk itself reported none.
       SnmpErrors.noDataFound(errors);
       gotErr = true;
    }  
    
    // format representing page
    if (gotErr == true)
    {
       // The error output replaces page, including the menu header written earlier.
       page = CErrors.formatErrors(errors[0], errors[1], "350");
    }
    else
    {
    	page.append("<p><small>Note: data for this MIB is only available for z/900 series machines. </small></p>");
    		    	
       // Table first, then graphs; the link to the graphs is added only when graphs are on.
       if (GraphsOnTop.compareTo("off") == 0)
       {
          if (DoGraphs.compareTo("on") == 0)
          	 page.append("<A href=#Graph>Graphs</a><br>");
          page.append(Load+"<br>");
       }
       // With graphs first, a link to the report below is added instead.
       if (GraphsOnTop.compareTo("off") != 0 && DoGraphs.compareTo("on") == 0)
       	  page.append("<A href=#Report>Report</a><br>");
       // Put the actual page together from pieces above
       page.append("<A name=Graph> </a>");
       if (GraphsOnTop.compareTo("off") == 0 && DoGraphs.compareTo("on") == 0)
          page.append("<A href=#Top>Top</a><br>");
       // All three graph buffers are appended even when empty, so their order on the page is
       // fixed.
       page.append("<center>"+GPage1+GPage2);
       page.append(GPage3+"</center><br>");
       // In graphs-first mode the table comes last, after its anchor and a link back to the top.
       if (GraphsOnTop.compareTo("off") != 0)
       {
          page.append("<A name=Report> </a>");
          page.append("<A href=#Top>Top</a><br>");
          page.append(Load+"<br>");
       }    
    }
    
    return page;  
}
   // End page creation methods

    // Gets all OSA performance MIB entries
    public StringBuffer getMib()
	{ 
	   // Tells the program which OID to start with.
	   IDs = new String[1];
       // The walk starts at the table prefix itself, so the first GetNext returns the table's
       // first entry.
       IDs[0] = OSAPrefix;   
       
       // Get rid of old trend data related to this page
       // CPU1Min, InBytes and OutBytes   
	   String SavedName[] = null;
       // These base names match the trend names built per row in the trend loop below.
       SavedName = new String[3];
	   SavedName[0] = "SNMP.OSAPerfCPU";
       SavedName[1] = "SNMP.OSAPerfInBytes";
       SavedName[2] = "SNMP.OSAPerfOutBytes";
	   String ParmList[] = null;
	   ParmList = new String[900];
	   int p = 0;
	   int indexToDo = 0;
	   // Get the rest of the variable file names.  
	   for (int i = 0; i < 3; i++) {
	      // Each of the 3 base names gets indexes 1 to 99, and three names per index, giving 891
	      // entries in slots 0 to 890.
	      for (indexToDo = 1; indexToDo < 100; indexToDo++) {            
	         // add indexed parms for required field values
	         ParmList[p] = SavedName[i] + indexToDo;
	         p++;
	         // add indexed parms for last field values
	         ParmList[p] = SavedName[i] + indexToDo + "Last";
	         p++;
	         // add indexed parms for last field label
	         ParmList[p] = SavedName[i] + indexToDo + "LabelLast";
	         p++;
	      }
	   }
	   // p ends at 891, so numParms is 890.
	   int numParms = p-1;
    
	   // set up parm subflow values
	   String NumBF = "SNMP.Address";
	   // Old trend values for this host are cleared by parameter name before new totals are
	   // computed.
	   GFunctions.checkRemoveOldTrend(NumBF, host, ParmList, numParms, session);

	   // No request is placed when the constructor failed to open the session, and the wait loop
	   // then exits at once because gotErr is set.
	   if (gotErr == false)
	      getNext();
	   // Now just sit around and wait for the callbacks to get the OSA table
       // Loop until you have all of the data (gotAll = true) 
	   // Or until there are is some kind of access error (gotErr = true)
       // or until it is waiting for 10 seconds without getting anything (cntSleep reaches 50).
       int cntSleep = 1;
       // Polls every 200 ms; without any reply the loop gives up after 49 sleeps, about 10
       // seconds.
       try
       {
          while (gotErr == false && cntSleep < 50)
          {
             Thread.sleep(200);
             if (gotAll == true)
             {
                break;
             }	
             cntSleep++;
             // Once any reply has been counted, the counter resets each time it reaches 50, so
             // from then on only gotAll or gotErr ends the wait.
             if (cntSleep == 50 &&  m_recd > 0)
             {
                cntSleep = 0;
             }
          }       
       }
       catch (InterruptedException insomnia)
       {
          System.err.println(insomnia.getMessage());
          System.err.flush();
       }  
       
       // Build vectors with trend values
       if (gotErr == false && DoGraphs.compareTo("on") == 0)
       {
         // build arrays to parse
         for (int j = 0; j < ProcessorUtil1Min.size(); j++)
         {
            // Uses the row index still in the graph vector to name the trend, for example
            // "SNMP.OSAPerfCPU5", and passes the current value; each row overwrites the count and
            // label, so the last row's values are kept.
            CPU1MinNumInGraph = GFunctions.getTrendTotal("1.10.CPU1Min", "SNMP.OSAPerfCPU"+CPU1MinGraphValues.elementAt(j),
                                                    (String)ProcessorUtil1Min.elementAt(j), 0, session, ValueLabel);
            CPU1MinGraphLabel = ValueLabel[0];
            // The index in this slot is replaced by the trend value string, which createPage then
            // copies into the graph array.
            CPU1MinGraphValues.setElementAt(ValueLabel[1], j);  
         }
         

         for (int j = 0; j < InKBytesRate1Min.size(); j++)
         {
            InByte1MinNumInGraph = GFunctions.getTrendTotal("1.10.InBytes", "SNMP.OSAPerfInBytes"+InByte1MinGraphValues.elementAt(j),
                                                    (String)InKBytesRate1Min.elementAt(j), 0, session, ValueLabel);
            InByte1MinGraphLabel = ValueLabel[0];
            InByte1MinGraphValues.setElementAt(ValueLabel[1], j);  
         }
         
         for (int j = 0; j < OutKBytesRate1Min.size(); j++)
         {
            OutByte1MinNumInGraph = GFunctions.getTrendTotal("1.10.OutBytes", "SNMP.OSAPerfOutBytes"+OutByte1MinGraphValues.elementAt(j),
                                                    (String)OutKBytesRate1Min.elementAt(j), 0, session, ValueLabel);
            OutByte1MinGraphLabel = ValueLabel[0];
            OutByte1MinGraphValues.setElementAt(ValueLabel[1], j);  
         }
       }
       
       // Build the page with the OSA table and graphs
       StringBuffer newpage;
       // An error here gets the SnmpErrors formatter without the menu; otherwise createPage builds
       // the page, and cleanup must follow it because createPage reads the vectors being cleared.
       if (gotErr == true)
          newpage = SnmpErrors.formatErrors(errors[0], errors[1]);
       else
          newpage = createPage();
       
       // Release held data so garbage collection can reclaim it
       cleanUpResources();
       return newpage;
    }
 
   // Encodes text for display inside HTML.
   private static String escapeHtml(String s)
   {
      // Replaces the five HTML special characters with entities. For example, a<b"c becomes
      // a&lt;b&quot;c, and other characters pass through unchanged.
      StringBuffer out = new StringBuffer(s.length());
      // Builds the result one character at a time, so text without special characters comes back
      // unchanged.
      for (int i = 0; i < s.length(); i++)
      {
         char c = s.charAt(i);
         switch (c)
         {
            case '<': out.append("&lt;"); break;
            case '>': out.append("&gt;"); break;
            case '&': out.append("&amp;"); break;
            case '"': out.append("&quot;"); break;
            case '\'': out.append("&#39;"); break;
            default: out.append(c);
         }
      }
      return out.toString();
   }

   /**
    * Clean up resources.
    */   
   void cleanUpResources()
   {    
      // Clears every array and vector this instance filled during the walk, so they must not be
      // read after getMib returns.
      CFunctions.cleanUpArr(errors);
      CFunctions.cleanUpArr(IDs);
      CFunctions.cleanUpVector(LparNum);
      CFunctions.cleanUpVector(ProcessorUtil1Min);
      CFunctions.cleanUpVector(ProcessorUtil5Min);
      CFunctions.cleanUpVector(ProcessorUtilHour);    
      CFunctions.cleanUpVector(InKBytesRate1Min);
      CFunctions.cleanUpVector(InKBytesRate5Min);
      CFunctions.cleanUpVector(InKBytesRateHour);
      CFunctions.cleanUpVector(OutKBytesRate1Min);
      CFunctions.cleanUpVector(OutKBytesRate5Min);
      CFunctions.cleanUpVector(OutKBytesRateHour);
      
      // Graph labels are set to null, while their vectors and arrays are cleared through the
      // helpers.
      CPU1MinGraphLabel = null;
      CFunctions.cleanUpVector(CPU1MinGraphValues);
      CFunctions.cleanUpArr(CPU1MinValueList);
      
      InByte1MinGraphLabel = null;
      CFunctions.cleanUpVector(InByte1MinGraphValues);
      CFunctions.cleanUpArr(InByte1MinValueList);
      
      OutByte1MinGraphLabel = null; 
      CFunctions.cleanUpVector(OutByte1MinGraphValues);
      CFunctions.cleanUpArr(OutByte1MinValueList);
      
      CFunctions.cleanUpArr(ValueLabel);
      
      CFunctions.cleanUpArr(SeriesLabels);
       
      // Connection and display settings are dropped too, so this instance cannot run another walk
      // with its original host.
      host = null;
      community = null;
      DoGraphs = null; 
      GraphsOnTop = null;   
      session = null;      
   }   
}  // end of class
