package com.melbedex.servlets.graph;

import com.melbedex.util.CFunctions;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * "Done" of the graph preview: the graph options being changed are used for each graph
 * (Graph.Global for the global profile) for the rest of the session, without a permanent
 * save. The page that opened the options window is then reloaded.
 */
public class Regraph extends HttpServlet implements SingleThreadModel {

    public void doPost(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {
	doGet(req, res);
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {

	String company = null;
	String reportType = null;
	String[] Reports = new String[100];
	int numReports = 0;

	Enumeration values = req.getParameterNames();
	while (values.hasMoreElements()) {
	    String name = (String) values.nextElement();
	    if (name.compareTo("ReportName") == 0) {
		String[] names = req.getParameterValues(name);
		for (numReports = 0; numReports < names.length && numReports < Reports.length; numReports++)
		    Reports[numReports] = names[numReports];
	    } else if (name.compareTo("Company") == 0) {
		company = req.getParameterValues(name)[0].replaceFirst("^[/\\\\]+", "");
	    } else if (name.compareTo("Report") == 0) {
		reportType = req.getParameterValues(name)[0];
	    }
	}

	HttpSession session = req.getSession(true);
	String GraphOptions = (String) session.getValue("GraphOptions");
	if (GraphOptions != null) {
	    for (int t = 0; t < numReports; t++)
		session.putValue(Reports[t], GraphOptions);
	}

	if (reportType != null && CFunctions.isSnmpReport(reportType))
	    res.sendRedirect(res.encodeRedirectURL("/" + company + "/servlet/MibWinReload"));
	else
	    res.sendRedirect(res.encodeRedirectURL("/" + company + "/servlet/WinReload"));
    }
}
