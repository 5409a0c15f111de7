/*
 * Renders an HTML page for choosing which of 16 Syspoint table columns to show. doGet reads an
 * optional configString parameter, a "*"-separated list of "1"/"0" flags in column-index order,
 * and turns it into a boolean array indexed by the column constants. It then prints three forms:
 * preset views that submit back to this servlet, a custom checkbox form that submits to
 * parentwinreload.jsp, and a cancel form that goes to winclose.jsp. Per-request state lives in
 * instance fields, which SingleThreadModel keeps one instance from sharing across concurrent
 * requests. If locale setup throws a NullPointerException, the request is redirected instead of
 * rendered.
 */
package com.melbedex.servlets.report;

import com.melbedex.util.CFunctions;
import com.melbedex.util.ServletLocaleBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SyspointOptions extends HttpServlet implements SingleThreadModel {
    private ServletLocaleBundle servletLocaleBundle;
    /**
     * Filled by the locale bundle from the two properties files named in doGet; every label on the
     * page is looked up here by key.
     */
    private Hashtable resourceTable;
    private HttpSession session;
    private PrintWriter out;
    /**
     * Set true only when setup throws a NullPointerException, which selects the redirect branch
     * instead of the page.
     */
    private boolean abort;


    // Indexes of each of the 16 columns which can be displayed.
    private static final int csm_alerts_index = 0;
    private static final int link_alerts_index = 1;
    private static final int port_alerts_index = 2;
    private static final int session_alerts_index = 3;
    private static final int avail_alerts_index = 4;
    private static final int perf_alerts_index = 5;

    /**
     * Indexes 6 to 15 are the diagnostic data columns and 0 to 5 the alert columns, matching the
     * split used by alertView and dataView.
     */
    private static final int bytes_in_index = 6;
    private static final int bytes_out_index = 7;
    private static final int total_links_index = 8;
    private static final int not_ready_links_index = 9;
    private static final int not_ready_devices_index = 10;
    private static final int active_listeners_index = 11;
    private static final int inactive_listeners_index = 12;
    private static final int udp_sessions_index = 13;
    private static final int tcp_sessions_index = 14;
    private static final int avail_resources_index = 15;    

    // Pre-defined syspoint customized views.
    private static final String completeView =
	"1*1*1*1*1*1*1*1*1*1*1*1*1*1*1*1";
    /**
     * Each preset holds 16 flags in index order; alertView turns on only indexes 0-5 and dataView
     * only 6-15.
     */
    private static final String alertView =
	"1*1*1*1*1*1*0*0*0*0*0*0*0*0*0*0";
    private static final String dataView =
	"0*0*0*0*0*0*1*1*1*1*1*1*1*1*1*1";
    
    public void doPost(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException {
	// Posts go through the same path as gets, so the preset forms render the same page whichever
	// method is used.
	doGet(req,res);
    }
    
    public void doGet(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException {

String company = null;
	try {
	    // A fresh table per request means labels follow the locale the bundle picks for this
	    // request.
	    resourceTable = new Hashtable();
	    String[] propsFiles = {
		"resources.com.melbedex.servlets.graph.Options",
		"resources.jsp.syspoint.JSPSyspoint"};
	    servletLocaleBundle = new ServletLocaleBundle(res, req,
							  resourceTable,
							  propsFiles);
	    session = servletLocaleBundle.getSession();	
	    out = servletLocaleBundle.getPrintWriter();
// The context path prefixes every form action and the redirect target.
company = req.getContextPath();	
  	    abort = false;
	} catch (NullPointerException npe) {
	    // If the exception comes before the context path is read, company is still null when the
	    // redirect is built.
	    abort = true;
	}
	if (!abort) {
	    String title = "Syspoint Table Options";
	    // configString needs to be a local string as the servlet
	    // my be single threaded but the machine is still multiuser.
	    String configString = "1*1*1*1*1*1*1*1*1*1*1*1*1*1*1*1";
	    // Entries start false, so a configString with fewer than 16 tokens leaves the missing
	    // columns unchecked.
	    boolean configArray[] =  new boolean[16];
	    Enumeration values = req.getParameterNames();
	    StringTokenizer tableConfig = null;
	    // check to see if the configString was passed in
	    while (values.hasMoreElements()) {
		String name = (String) values.nextElement();
		// Only the first value of a repeated configString parameter is used; without the parameter
		// every column stays selected.
		if (servletLocaleBundle.compareTo(name, "configString") == 0) {
		    configString =  req.getParameterValues(name)[0];
		}
	    }
	    tableConfig = new StringTokenizer(configString, "*");
	    String token = "";
	    int index = 0;
	    // The string must hold at most 16 tokens, since each one writes the next configArray slot.
	    // For example "1*0*1" sets index 0 true, index 1 false and index 2 true, and leaves
	    // indexes 3-15 false.
	    while (tableConfig.hasMoreTokens() ) {
		token = tableConfig.nextToken();
 		// Only an exact "1" counts as selected; tokens such as " 1" or "yes" count as unselected.
 		if (token.compareTo("1") == 0) {
 		    configArray[index] = true;
 		} else {
 		    configArray[index] = false;
 		}
		index++;
	    }
	    out.println("<HTML><HEAD><TITLE>" +
			title +
			"</TITLE><BODY>");
	    out.println("<font size=6>Syspoint Table Options</font><br>");
	    out.println("<font size=2>To customize Syspoint, choose " +
			"one of the predefined configurations or create your own by selecting which table columns to display.");
	    out.println("<br><br><br>");
	    out.println("<hr>");
	    out.println("<font size=4>Predefined Configurations</font><br>");
	    out.println("<hr>");
	    // Form for predefined configurations
	    out.println("<table><tr>");
	    out.println("<td>");
	    // Each preset form sends its flag string as a hidden configString back to this servlet, so
	    // the page redraws with the matching boxes checked.
	    out.println("<form action="
                     + res.encodeURL(company + "/servlet/SyspointOptions")
  			+ " method=get>");
  	    out.println("<input type=hidden name=configString value=\""  +
			completeView + "\">");
  	    out.println("<input type=\"submit\" value=\"" +
		     "Complete View\">");
  	    out.println("</form>");
	    out.println("</td>");	    
	    out.println("<td>");
	    out.println("<form action="
                     + res.encodeURL(company + "/servlet/SyspointOptions")
  			+ " method=get>");
  	    out.println("<input type=hidden name=configString value=\""  +
			alertView + "\">");
  	    out.println("<input type=\"submit\" value=\"" +
		     "Alert View\">");
  	    out.println("</form>");
	    out.println("</td>");
	    out.println("<td>");
	    out.println("<form action="
                     + res.encodeURL(company + "/servlet/SyspointOptions")
  			+ " method=get>");
  	    out.println("<input type=hidden name=configString value=\""  +
			dataView + "\">");
  	    out.println("<input type=\"submit\" value=\"" +
		     "Diagnostic Data View\">");
  	    out.println("</form>");
	    out.println("</td>");
	    out.println("</tr></table>");
	    out.println("<br>");
	    // end predefined configurations form

	    // Form for the custom configuration
	    out.println("<form action="
			+ res.encodeURL(company + "/jsp/parentwinreload.jsp")

			+ " method=get>");
	    out.println("<hr>");
	    out.println("<font size=4>Custom Configuration</font><br>");
	    out.println("<hr>");
	    out.println("<table>");
	    out.println("<tr> <td columnspan = 3> <i>Alert Data</i> </td> </tr>");
	    out.println("<tr>");
	    // Boxes sit two per row and are paired by layout rather than by index, for example CSM
	    // alerts (index 0) beside session alerts (index 3).
	    printCheckBox(out,
			  "csm_alerts",
			  (String)resourceTable.get("csmBufferAlerts"),
			  configArray[csm_alerts_index]);
	    out.println("<td>&nbsp;&nbsp;&nbsp;&nbsp;</td>");
	    printCheckBox(out,
			  "session_alerts",
			  (String)resourceTable.get("sessionAlerts"),
			  configArray[session_alerts_index]);
	    out.println("</tr>");
	    out.println("<tr>");
	    printCheckBox(out,
			  "link_alerts",
			  (String)resourceTable.get("linkAlerts"),
			  configArray[link_alerts_index]);
	    out.println("<td>&nbsp;&nbsp;&nbsp;&nbsp;</td>");
	    printCheckBox(out,
			  "avail_alerts",
			  (String)resourceTable.get("criticalResAvailAlerts"),
			  configArray[avail_alerts_index]);
	    out.println("</tr>");
	    out.println("<tr>");
	    printCheckBox(out,
			  "port_alerts",
			  (String)resourceTable.get("portAlerts"),
			  configArray[port_alerts_index]);
	    out.println("<td>&nbsp;&nbsp;&nbsp;&nbsp;</td>");
	    printCheckBox(out,
			  "perf_alerts",
			  (String)resourceTable.get("criticalResPerfAlerts"),
			  configArray[perf_alerts_index]);
	    out.println("</tr>");
	    out.println("<tr> <td columnspan = 3> &nbsp; </td> </tr>");
	    out.println("<tr> <td columnspan = 3> <i>Diagnostic Data</i> </td> </tr>");
	    out.println("<tr>");
	    printCheckBox(out,
			  "bytes_in",
			  (String)resourceTable.get("stackBytesIn"),
			  configArray[bytes_in_index]);	    
	    out.println("<td>&nbsp;&nbsp;&nbsp;&nbsp;</td>");
	    printCheckBox(out,
			  "active_listeners",
			  (String)resourceTable.get("activeListeners"),
			  configArray[active_listeners_index]);
	    out.println("</tr>");
	    out.println("<tr>");
	    printCheckBox(out,
			  "bytes_out",
			  (String)resourceTable.get("stackBytesOut"),
			  configArray[bytes_out_index]);
	    out.println("<td>&nbsp;&nbsp;&nbsp;&nbsp;</td>");
	    printCheckBox(out,
			  "inactive_listeners",
			  (String)resourceTable.get("inactiveListeners"),
			  configArray[inactive_listeners_index]);
	    out.println("</tr>");
	    out.println("<tr>");
	    printCheckBox(out,
			  "total_links",
			  (String)resourceTable.get("totalChannelLinks"),
			  configArray[total_links_index]);
	    out.println("<td>&nbsp;&nbsp;&nbsp;&nbsp;</td>");
	    printCheckBox(out,
			  "udp_sessions",
			  (String)resourceTable.get("udpSessions"),
			  configArray[udp_sessions_index]);
	    out.println("</tr>");
	    out.println("<tr>");
	    printCheckBox(out,
			  "not_ready_links",
			  (String)resourceTable.get("notReadyChannelLinks"),
			  configArray[not_ready_links_index]);
	    out.println("<td>&nbsp;&nbsp;&nbsp;&nbsp;</td>");
	    printCheckBox(out,
			  "tcp_sessions",
			  (String)resourceTable.get("tcpSessions"),
			  configArray[tcp_sessions_index]);
	    out.println("</tr>");
	    out.println("<tr>");	    
	    printCheckBox(out,
			  "not_ready_devices",
			  (String)resourceTable.get("notReadyChannelDevices"),
			  configArray[not_ready_devices_index]);
	    out.println("<td>&nbsp;&nbsp;&nbsp;&nbsp;</td>");
	    printCheckBox(out,
			  "avail_resources",
			  (String)resourceTable.get("percentAvailCriticalResources"),
			  configArray[avail_resources_index]);
	    out.println("</tr>");
	    out.println("</table>");
	    out.println("<br><br>");
            out.println("<hr>");
	    out.println("<table><tr>");
	    out.println("<td valign=top>");
	    out.println("<input type=\"submit\" value=" +"\"" +
			resourceTable.get("done") + "\"" +">");
	    out.println("</td>");
	    out.println("<td valign=top>");
	    out.println("<input type=\"submit\" value=" +"\"" +
			resourceTable.get("saveAsDefault") + "\"" +">");
	    out.println("</td>");
	    // The custom form ends here, before the cancel cell, so the cancel button submits only its
	    // own form to winclose.jsp.
	    out.println("</form>");
	    out.println("<td valign=top>");	    
	    out.println("<form action=" +
			res.encodeURL( company + "/jsp/winclose.jsp")
			+ ">");
	    out.println("<input type=\"submit\" value=" +"\"" +
			resourceTable.get("cancel") + "\"" +">");
	    out.println("</form>");
	    out.println("</td>");
	    out.println("</tr></table>");
	    out.println("</body></html>");
	    // Closing the writer ends the response after the full page has been written.
	    out.close();
	} else {
	    // The redirect target is built from the context path through CFunctions.filterURL.
	    res.sendRedirect(CFunctions.filterURL("/jsp/parentwinreload",company ));
        }
    }

    /**
     * Writes one table cell holding a checkbox whose name and value are both ColumnName,
     * pre-checked when display is true. A label missing from the resource table is concatenated as
     * the text "null".
     */
    public void printCheckBox(PrintWriter out,
			      String ColumnName,
			      String ColumnLabel,
			      boolean display) {
	out.println("<td>");
	out.println("<input type=checkbox name=\"" + ColumnName + "\" value=\"" + ColumnName + "\"");
	if (display) {
            out.println(" checked ");
        }
	out.println("><font size=2>" + ColumnLabel + "</font></td>");
	return;
    }

}
