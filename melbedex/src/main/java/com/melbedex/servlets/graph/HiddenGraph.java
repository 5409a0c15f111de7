/*
 * Handles a hide-graphs form, treating GET and POST alike, and writes an HTML result page. Request
 * parameters give a report prefix, company, report type, mode and the report names to hide. In
 * mode "0" the choice is stored as "Hide"-prefixed session attributes, and the page offers a form
 * that resubmits the same fields with mode "1". Mode "1" saves the names as one "%"-terminated
 * string under the prefix's ".HIDE" option through GFunctions, or deletes that option when no
 * names are chosen. Both modes end with a Done form aimed at MibWinReload or WinReload, chosen by
 * CFunctions.isSnmpReport.
 */
package com.melbedex.servlets.graph;

import com.melbedex.util.CFunctions;
import com.melbedex.util.GFunctions;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet that hides the selected graphs, either for the current session or
 * permanently as a saved hide profile.
 */
 
public class HiddenGraph extends HttpServlet implements SingleThreadModel {

    /**
     * Called when the server requests for a POST attempt.  It calls the GET method.
     *
     * @param req HTTP request.
     * @param res HTTP response.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

        // Parameters are read the same way for either method, so the resubmit form and any POST
        // caller reach the same logic.
        doGet(req, res);
    }

    /**
     * Called when the server requests for a GET attempt.
     *
     * @param req HTTP request.
     * @param res HTTP response.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        String title = "Hide Graphs";
        // Holds the submitted ReportName values; only the first 100 fit, because the copy loop
        // stops once the index reaches the array end.
        String[] Reports = new String[100];
        int numReports = 0;
        
        String ReportPrefix = "";
        String ReportType = "";
        // Defaults to "0", so a request without a Permanent parameter takes the session-only
        // branch; any value other than "0" or "1" prints only the page frame.
        String HidePermanent = "0";
        // Stays null when no Company parameter is sent; it forms the first path segment of every
        // form action below.
        String company = null;

        /*
        ** Print the HTML heading.
        */
        res.setContentType("text/html");
        PrintWriter out = res.getWriter();
        out.println("<HTML><HEAD><TITLE>");
        out.println(title);
        out.println("</TITLE>");
        
        out.println("<BODY>");
        
        /*
        ** Loop through and read the submitted information.
        */
        Enumeration values = req.getParameterNames();
        while( values.hasMoreElements() ) {
            String name = (String)values.nextElement();

            // For the single-valued fields only the first value is kept if the parameter repeats.
            if(name.compareTo("ReportPrefix") == 0) {
                ReportPrefix = (req.getParameterValues(name))[0];
            }
            else if(name.compareTo("Company") == 0) {
                company = (req.getParameterValues(name))[0];
            }
            else if(name.compareTo("Report") == 0) {
                ReportType = (req.getParameterValues(name))[0];
            }
            else if(name.compareTo("Permanent") == 0) {
                HidePermanent = (req.getParameterValues(name))[0];
            }
            else if(name.compareTo("ReportName") == 0) {
            	// Copy values until the index runs past the parameter values or the array.
            	boolean gotIt = false;
            	short t = 0;
            	while(!gotIt) {
            		try {
            			Reports[t] = (req.getParameterValues(name))[t];
            			t++;
            		}
            		catch(Exception e) {
            			gotIt = true;
            		}
            	}
            	// t is now the number of values copied, so three ReportName values give numReports
            	// 3.
            	numReports = t;
            }
        }

        // Creates the session if none exists, since both branches read or write its attributes.
        HttpSession session = req.getSession(true);

        /*
        ** If HidePermanent = 0, then we only are setting session variables.
        */
        if(HidePermanent.compareTo("0") == 0) {
        	out.println("<font size=6>Hide Graph Complete</font><br><br>");
	        out.println("<font size=2>Graphs on main page will change the next time the graph is shown.");
            
            // numReports only picks the message here; with zero names nothing stays hidden after
            // the clearing below.
            if(numReports > 0) {
            	out.println("  The following graphs will be hidden:<br><br><b>");
            }
            else {
            	out.println("<br><br><b>All graphs will be shown.</b><br>");
            }
            
            // Clears earlier choices first: any attribute whose name contains "Hide" plus the
            // prefix anywhere is removed, so graphs no longer ticked stop being hidden.
            String [] names = session.getValueNames();
            for(int i = 0; i < names.length; i++) {
            	int s = names[i].indexOf("Hide"+ReportPrefix);
            	if(s != -1) {
            		session.removeValue(names[i]);
            	}
            }

            int t = 0;
            while(t < numReports) {
            	// The key is "Hide" plus the full report name, so the name "abcdCPU" gives the key
            	// "HideabcdCPU".
            	session.putValue("Hide"+Reports[t], "Yes");
                // The listed name drops the first four characters, so "abcdCPU" is shown as "CPU".
                String RName = Reports[t].substring(4, Reports[t].length());
                out.println(escapeHtml(RName)+"<br>");
                t++;
            }
            // Saved hidden graphs left unticked are marked "No", so they are shown this session.
            String[] Saved = new String[100];
            // The return value is taken as the number of filled entries in Saved and bounds the
            // loop below.
            int numSaved = GFunctions.getAllHiddenReports(ReportPrefix, session, Saved);
            for(int m = 0; m < numSaved; m++) {
            	if(session.getValue("Hide"+Saved[m]) == null)
            		session.putValue("Hide"+Saved[m], "No");
            }
            
            out.println("</b></font>");
            
            out.println("<br><font size=2>You may want to save these settings permanently." +
        			" Press Save as Default to save the hide profile.  This way, any time you view this page," +
        			" it will be with your customized settings.</font><br>");
            
            // Resubmits the current selection with Permanent set to 1, so pressing Save as Default
            // runs the permanent branch with the same names.
            out.println("<form action=\"" + escapeHtml(res.encodeURL("/"+company+"/servlet/HiddenGraph")) + "\" method=get>");
            out.println("<input type=hidden value=\"1\" name=Permanent>");
            out.println("<input type=hidden value=\""+escapeHtml(ReportType)+"\" name=Report>");
            out.println("<input type=hidden value=\""+escapeHtml(company)+"\" name=Company>");
            out.println("<input type=hidden value=\""+escapeHtml(ReportPrefix)+"\" name=ReportPrefix>");
            
            t = 0;
            while(t < numReports) {
            	// One hidden field per name, so the next request carries a multi-valued ReportName
            	// just as this one did.
            	out.println("<input type=hidden name=ReportName value=\""+escapeHtml(Reports[t])+"\">");
            	t++;
            }
            out.println("<table><tr><td>");
            
            
            out.println("<input type=\"image\"");
            out.println(" SRC=/images/saveasdefault.jpg border=\"0\"></form></td>");

            /*
    	    ** If this is an SNMP report, use MibWinReload, otherwise, use WinReload.
    	    */
            if(CFunctions.isSnmpReport(ReportType) == true) {
                out.print("<form action=\"" + escapeHtml(res.encodeURL("/"+company+"/servlet/MibWinReload")) + "\" method=get>");
            } else {
        	    out.print("<form action=\"" + escapeHtml(res.encodeURL("/"+company+"/servlet/WinReload")) + "\" method=get>");
            }
            out.println("<input type=\"image\"");
            out.println(" SRC=/images/done.jpg border=\"0\"></form></td></tr></table>");
        }
        
        
        /*
        ** If HidePermanent = 1, then we are saving the hide profile permanently,
        ** or deleting it when no graphs are to be hidden.
        */
        if(HidePermanent.compareTo("1") == 0) {
           out.println("<font size=6>Permanent Save Complete</font><br><br>");
	       out.println("<font size=2>Graphs on main page will change the next time the graph is shown.");
            
            if(numReports > 0) {
            	out.println("  The following graphs will be hidden:<br><br><b>");
            }
            else {
            	out.println("<br><br><b>All graphs will be shown.</b><br>");
            }
            
            int t = 0;
            String RepString = "";
            while(t < numReports) {
            	// Every name is followed by "%", so "abcdCPU" and "abcdMEM" give
            	// "abcdCPU%abcdMEM%".
            	RepString += Reports[t]+"%";
                String RName = Reports[t].substring(4, Reports[t].length());
                out.println(escapeHtml(RName)+"<br>");
                t++;
            }
            
            // The option key is the prefix plus ".HIDE", so the prefix "abcd" gives "abcd.HIDE".
            String SaveName = ReportPrefix + ".HIDE";
            StringBuffer Error = new StringBuffer();
            
            int RC = 0;

            // t equals numReports here; with no names the stored profile is deleted rather than
            // saved as an empty string.
            if(t > 0) {
            	RC = GFunctions.saveGraphOption(SaveName, session, false, RepString, Error);
                if(RC == 0) {
                	out.println("<br><br><b> Note: You may change these settings by reselecting the hide graph options.</b><br>");
                }
            }
            else {
            	RC = GFunctions.deleteGraphOption(SaveName, session, Error);
            }
            
            // A positive return code is treated as failure and the text the helper put into Error
            // is written to the page; the note above prints only when the save returns zero.
            if(RC > 0) {
                out.println(Error);
            }
            
            /*
    	    ** If this is an SNMP report, use MibWinReload, otherwise, use WinReload.
    	    */
            if(CFunctions.isSnmpReport(ReportType) == true) {
                out.print("<form action=\"" + escapeHtml(res.encodeURL("/"+company+"/servlet/MibWinReload")) + "\" method=get>");
            } else {
        	    out.print("<form action=\"" + escapeHtml(res.encodeURL("/"+company+"/servlet/WinReload")) + "\" method=get>");
            }
            out.println("<input type=\"image\"");
            out.println(" SRC=/images/done.jpg border=\"0\"></form>");
        }
        
        out.println("</body></html>");

        out.close();
    }

    /**
     * Escapes HTML special characters; null is passed through unchanged.
     */
    private static String escapeHtml(String value) {
        if(value == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        // Replaces each of &, <, >, the double quote and the single quote with its entity, so a"b
        // becomes a&quot;b, and copies every other character as is.
        for(int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch(c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
