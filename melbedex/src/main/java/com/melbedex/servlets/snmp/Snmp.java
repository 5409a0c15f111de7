/*
 * Validates the SNMP browser's request, saves the refresh choice as options for the chosen MIB,
 * and redirects the browser to MibRoute with the same parameters while it shows a wait message.
 * doPost and doGet follow one path. First the parameters are read and given defaults, and the
 * refresh interval is checked only when AutoRefresh is "on". Then the page writes either the
 * option save and redirect, or the error page. The options string goes into the session through
 * GFunctions.saveGraphOption under a key built from the MIB's report prefix, so later views of
 * that MIB read the same AutoRefresh and RefreshTime.
 */
package com.melbedex.servlets.snmp;

import com.melbedex.util.CErrors;
import com.melbedex.util.GFunctions;
import com.melbedex.util.SnmpErrors;

import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Snmp extends HttpServlet implements SingleThreadModel {

    public void doPost(HttpServletRequest req, HttpServletResponse res)
        throws java.io.IOException {
	doGet(req, res);
    }


    public void doGet(HttpServletRequest req, HttpServletResponse res)
        throws java.io.IOException {
	String title = "SNMP MIB Browser";
	PrintWriter out;
	StringBuffer page = new StringBuffer();
        boolean      gotError = false;

	//Collect the parameter values
	String Company = req.getParameter("Company");
	String Host =  req.getParameter("host");
	String HostIP =  req.getParameter("Host");
	String HostPort = req.getParameter("HostPort");
	String community =  req.getParameter("community");
	String MIBToDo = req.getParameter("MIB");
	String autoRefreshToDo = req.getParameter("AutoRefresh");
	String changesToDo = req.getParameter("Changes");
	String graphsToDo = req.getParameter("Graphs");
	String graphsOnTop = req.getParameter("GraphsOnTop");
	String [] Errors = null;
	
	Errors = new String[2];

	if ((Host == null) || (Host.trim().length() == 0)) Host = "127.0.0.1";
	if ((community == null) || (community.trim().length() == 0)) community = "public";
	if ((MIBToDo == null) || (MIBToDo.trim().length() == 0)) MIBToDo = "System";
	if ((autoRefreshToDo == null) || (autoRefreshToDo.trim().length() == 0)) autoRefreshToDo = "off";
	if ((changesToDo == null) || (changesToDo.trim().length() == 0)) changesToDo = "off";
	if ((graphsToDo == null) || (graphsToDo.trim().length() == 0)) graphsToDo = "off";
	if ((graphsOnTop == null) || (graphsOnTop.trim().length() == 0)) graphsOnTop = "off";

	int Refresh = 0;
	String refreshToDo = req.getParameter("Refresh");
	// A missing or non-numeric Refresh makes parseInt throw NumberFormatException and leaves
	// Refresh at 0, which fails the range check whenever AutoRefresh is on.
	try{
	    Refresh = Integer.parseInt(refreshToDo);
	} catch (NumberFormatException e){
	}
	

	//Tell browser this is text and not gif / jpeg but the end result
	res.setContentType("text/html");
        if( ("on".compareTo(autoRefreshToDo) == 0) ) {
	    // Values 29 through 399 pass, so 25 or 400 set the error; with AutoRefresh off no check is
	    // made and gotError stays false.
	    if ((Refresh < 29) || (Refresh > 399)) {
		SnmpErrors.refreshInvalidError(Errors, refreshToDo);
		gotError = true;
	    }else {
		gotError = false;
	    }
	}


	out = res.getWriter();
	// Creates the session if it is absent, so the ReportPrefix lookup and the option save below
	// have one to use.
	req.getSession(true);


	if(gotError != true)		{
	    // The choice is kept as that MIB's options, as DoInterOptions saves them, so the view, its
	    // reloads and its Options window show it until it is changed there.
	    String[] optionsOf = { "Interface", MibRoute.INTERFACE_RP, "IP", MibRoute.IP_RP, "ICMP", MibRoute.ICMP_RP,
		"TCP", MibRoute.TCP_RP, "UDP", MibRoute.UDP_RP, "CiscoCIP", MibRoute.CISCOCIP_RP, "OSAExpress", MibRoute.OSAEXP_RP,
		"OSAPerformance", MibRoute.OSAPERF_RP, "OSAEthernet", MibRoute.OSAETH_RP, "RouteTable", MibRoute.FLAT_RP,
		"System", MibRoute.FLAT_RP, "TN3270Global", "SNMP.00.", "TN3270EConfig", "SNMP.00.", "TN3270EStatistics", "SNMP.00.",
		"TN3270ETCP", "SNMP.00.", "IBM2216", "SNMP.00." };
	    // a MIB MibRoute does not know reads the options under the session's last prefix
	    Object optionsPrefix = req.getSession(true).getAttribute("ReportPrefix");
	    if (optionsPrefix == null) optionsPrefix = MibRoute.FLAT_RP;
	    // Entries are name and prefix pairs, so the loop steps by two and compares only the names.
	    // A MIB not in the table keeps the session's prefix, or FLAT_RP when there is none.
	    for (int i = 0; i < optionsOf.length; i += 2)
		if (optionsOf[i].compareTo(MIBToDo) == 0) optionsPrefix = optionsOf[i + 1];
	    // RefreshTime is stored as 0 unless AutoRefresh is on, so a number typed with auto refresh
	    // off is not kept.
	    GFunctions.saveGraphOption(optionsPrefix + "Options", req.getSession(true), false, "AutoRefresh=" + autoRefreshToDo
		+ "%RefreshTime=" + ("on".compareTo(autoRefreshToDo) == 0 ? Refresh : 0) + "%WantLoopback=off%WantUDP=off%",
		new StringBuffer());
	    // A zero-second Refresh header sends the browser straight to MibRoute. Each value passes
	    // through enc, so a missing parameter arrives as the text "null".
	    res.setHeader("Refresh","0;url="+ res.encodeURL(req.getContextPath() +
		"/servlet/MibRoute?Host="+ enc(HostIP) +
		"&HostPort=" + enc(HostPort) + "&host=" + enc(Host) + "&Community=" +
		enc(community) + "&Changes=" + enc(changesToDo) + "&Graphs=" +
		enc(graphsToDo) + "&GraphsOnTop=" + enc(graphsOnTop) +
		"&AutoRefresh=" + enc(autoRefreshToDo) + "&Refresh=" +
		enc(refreshToDo) + "&MIB=" + enc(MIBToDo)));
	    out.println("<table><tr><td>");
	    out.println("<img src=\"/images/aniclocklarge.gif\" border=0></td>");
	    out.println("<td valign=top>");
	    out.println("<font size=6>Please wait, getting MIB variables...</font>");
	    out.println("</td></tr></table>");
	}

	if(gotError == true){
	    // The two entries of the array handed to refreshInvalidError become the error header and
	    // the error text.
	    page = CErrors.formatErrors (Errors[0], Errors[1]);
	    out.println(page);
	}

	out.close ();
    }

    /**
     * String.valueOf turns null into "null" before URL encoding, so the encoder never receives
     * null.
     */
    private static String enc(String s) throws java.io.IOException {
	return URLEncoder.encode(String.valueOf(s), "UTF-8");
    }
}
