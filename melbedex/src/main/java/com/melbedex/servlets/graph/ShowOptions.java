/*
 * Renders the graph-options page for one report, where the user picks the graphs whose display
 * profile they want to create or change, or picks the global profile instead. The request's Report
 * value chooses the block of checkboxes to draw, and each checkbox is drawn by printGraphLine. A
 * box starts checked when the session holds an attribute under that graph's key, or when the page
 * was reloaded with Select=All. The page holds three forms side by side. The first posts the
 * chosen graphs, base sizes and an optional userid to SelectGraphSetting. The second reloads this
 * servlet to toggle select-all and select-none, and the third is the cancel button.
 */
package com.melbedex.servlets.graph;

import com.melbedex.util.CFunctions;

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
 * Implements SingleThreadModel, so the servlet container sends one request at a time to a given
 * instance. The class keeps no instance fields, so all request state lives in doGet's local
 * variables.
 */
public class ShowOptions extends HttpServlet implements SingleThreadModel {
    /**
     * POST is handled exactly like GET, so the select-all reload and any posted form read the same
     * parameters.
     */
    public void doPost(HttpServletRequest req,HttpServletResponse res)
    throws ServletException, IOException {
        doGet(req,res);
    }

    /**
     * Builds the whole page in one pass. It reads the parameters, writes the main form's hidden
     * fields and the report-specific checkbox grid, then writes the global-profile and userid
     * inputs and the select-toggle and cancel forms, and closes the writer.
     */
    public void doGet(HttpServletRequest req,HttpServletResponse res)
    throws ServletException, IOException {
        String title="Show Graph Options";
        String strReport = "";
        // Stays null when no Company parameter is sent. String concatenation then puts the text
        // "null" into every form action path, and escapeHtml returns the same text for the hidden
        // field.
        String strCompany = null;
        String strSelect = "";
        String strSubcommand = "";
        String strURL;

        // this section does the request function ...
        // ...look at the parms
        // ...set local variables based on parms
        Enumeration paramNames = req.getParameterNames();
        // Only the four parameter names below are read and any others are ignored. compareTo()==0
        // is an exact, case-sensitive match, so "report" would not set strReport.
        while (paramNames.hasMoreElements()) {
            String paramName = (String) paramNames.nextElement() ;
            // Only the first value of a repeated parameter is kept. For example,
            // Report=IP&Report=TCP leaves strReport as "IP".
            String paramValue[] = req.getParameterValues(paramName);
            if (paramName.compareTo("Report")==0) {
                strReport = paramValue[0];
            }
            else if (paramName.compareTo("Company")==0) {
                strCompany = paramValue[0];
            }
            else if (paramName.compareTo("Subcommand")==0) {
                strSubcommand = paramValue[0];
            }
            else if (paramName.compareTo("Select")==0) {
                strSelect = paramValue[0];
            }
        }

        // The content type is set before getWriter is called, so the writer uses the encoding that
        // goes with it.
        res.setContentType("text/html");
        PrintWriter out = res.getWriter();
        out.println("<HTML><HEAD><TITLE>");
        out.println(title + "</TITLE><BODY>");

  // put out the title page
        strURL = res.encodeURL("/" + strCompany + "/servlet/SelectGraphSetting");
        out.println("<form action=\"" + escapeHtml(strURL) + "\" method=Get>");
        out.println("<font size=6>Graph Options</font><br>");
        out.println("<font size=2>You may change the look and feel of the graphs");
        out.println(" in many ways including: graph type, colors, titles, or legends.");
        out.println(" You may create user profiles for specific graphs or a global profile which will be used for " +
                " all graphs.  You may also create both.  If you create both " +
                " specific graph profiles and a global profile, then the specific profile will be used. " +
                " If no specific profile exists, then the global profile will be used. " +
                " If no global profile exists, then the defaults shipped with the product will be used.<br><br>");
        out.println(" You may select to create or change a specific profile for " +
                " one or more of the following graphs:<br><br>");
        // Report and Company pass through as hidden fields, so SelectGraphSetting gets the same
        // context. They are escaped because both come straight from the request and sit inside
        // double quotes.
        out.println("<input type=hidden name=Report value=" + "\"" + escapeHtml(strReport) + "\"" + ">");
        out.println("<input type=hidden name=Company value=" + "\"" + escapeHtml(strCompany) + "\"" + ">");
        // The session is created if it does not exist yet. printGraphLine reads this session's
        // attributes to decide which boxes start checked.
        HttpSession session = req.getSession(true);

  // put out the fields of checkboxes needed for the various report types

      // MIB-II IP group
        if (strReport.compareTo("IP") == 0) {
            // Each report branch writes a heading, then the BaseHeight and BaseWidth hidden fields
            // submitted with the main form, then a two-column table of graph checkboxes. A Report
            // value that matches no branch, including the empty default, draws no graph
            // checkboxes, and only the global-profile section follows.
            out.println("<i>IP Graphs</i><br>");
            // The SNMP-style reports (IP, ICMP, TCP, UDP, Interface and the Cisco ones) all send
            // height 200 and width 300. The StackView and history-style reports below use larger
            // values.
            out.println("<input type=hidden name=BaseHeight value=" + "\"" + "200" + "\"" + ">");
            out.println("<input type=hidden name=BaseWidth value=" + "\"" + "300" + "\"" + ">");
            out.println("<table><tr><td>");
            // Each printGraphLine call fills two cells, the checkbox and then its label, because
            // it writes the closing tag of the checkbox cell itself. Between calls the caller
            // writes </td><td> to stay on the row, or </td></tr><tr><td> to start the next row.
            // This gives two graphs per row.
            printGraphLine(out,"1.2.Datagrams","Datagrams",session,strSelect);
            out.println("</td><td>");
            printGraphLine(out,"1.2.DatagramsOut","DatagramsOut",session,strSelect);
            out.println("</td></tr><tr><td>");
            printGraphLine(out,"1.2.Errors1","Errors1",session,strSelect);
            out.println("</td><td>");
            printGraphLine(out,"1.2.Errors2","Errors2",session,strSelect);
            out.println("</td></tr><tr><td>");
            printGraphLine(out,"1.2.Discards","Discards",session,strSelect);
            out.println("</td><td>");
            printGraphLine(out,"1.2.Reassembly","Reassembly",session,strSelect);
            out.println("</td></tr><tr><td>");
            printGraphLine(out,"1.2.ReassemblyResults","ReassemblyResults",session,strSelect);
            out.println("</td><td>");
            printGraphLine(out,"1.2.FragmentResults","FragmentResults",session,strSelect);
            out.println("</td></tr></table>");
            out.println("<br>");
        }
        else if (strReport.compareTo("ICMP") == 0) {
            // ICMP lists thirteen graphs, so the last row holds only the AddressMaskReply pair
            // before the table closes.
            out.println("<i>ICMP Graphs</i><br>");
            out.println("<input type=hidden name=BaseHeight value=" + "\"" + "200" + "\"" + ">");
            out.println("<input type=hidden name=BaseWidth value=" + "\"" + "300" + "\"" + ">");
            out.println("<table><tr><td>");
            // Each key has the form section.group.name, for example 1.3.Messages. It is both the
            // checkbox value submitted as ReportName and the session attribute name that
            // printGraphLine looks up.
            printGraphLine(out,"1.3.Messages","Messages",session,strSelect);
            out.println("</td><td>");
            printGraphLine(out,"1.3.Errors","Errors",session,strSelect);
            out.println("</td></tr><tr><td>");
            printGraphLine(out,"1.3.DestUnreachable","DestUnreachable",session,strSelect);
            out.println("</td><td>");
            printGraphLine(out,"1.3.TimeExceeded","TimeExceeded",session,strSelect);
            out.println("</td></tr><tr><td>");
            printGraphLine(out,"1.3.ParmProblems","ParmProblems",session,strSelect);
            out.println("</td><td>");
            printGraphLine(out,"1.3.SourceQuench","SourceQuench",session,strSelect);
            out.println("</td></tr><tr><td>");
            printGraphLine(out,"1.3.Redirect","Redirect",session,strSelect);
            out.println("</td><td>");
            printGraphLine(out,"1.3.Echo","Echo",session,strSelect);
            out.println("</td></tr><tr><td>");
            printGraphLine(out,"1.3.EchoReply","EchoReply",session,strSelect);
            out.println("</td><td>");
            printGraphLine(out,"1.3.Timestamp","Timestamp",session,strSelect);
            out.println("</td></tr><tr><td>");
            printGraphLine(out,"1.3.TimestampReply","TimestampReply",session,strSelect);
            out.println("</td><td>");
            printGraphLine(out,"1.3.AddressMask","AddressMask",session,strSelect);
            out.println("</td></tr><tr><td>");
            printGraphLine(out,"1.3.AddressMaskReply","AddressMaskReply",session,strSelect);
            out.println("</td></tr></table>");
            out.println("<br>");
        }
        else if (strReport.compareTo("TCP") == 0) {
            out.println("<i>TCP Graphs</i><br>");
            out.println("<input type=hidden name=BaseHeight value=" + "\"" + "200" + "\"" + ">");
            out.println("<input type=hidden name=BaseWidth value=" + "\"" + "300" + "\"" + ">");
            out.println("<table><tr><td>");
            printGraphLine(out,"1.4.Segments","Segments",session,strSelect);
            out.println("</td><td>");
            printGraphLine(out,"1.4.Established","Established",session,strSelect);
            out.println("</td></tr><tr><td>");
            printGraphLine(out,"1.4.Retransmit","Retransmit",session,strSelect);
            out.println("</td><td>");
            printGraphLine(out,"1.4.Opens","Opens",session,strSelect);
            out.println("</td></tr><tr><td>");
            printGraphLine(out,"1.4.Errors","Errors",session,strSelect);
            out.println("</td><td>");
            printGraphLine(out,"1.4.Resets","Resets",session,strSelect);
            out.println("</td></tr></table>");
            out.println("<br>");
        }
        else if (strReport.compareTo("UDP") == 0) {
            // UDP writes its hidden size fields before the heading, while the other branches write
            // them after. Both land inside the same form, so the submitted values are the same.
            out.println("<input type=hidden name=BaseHeight value=" + "\"" + "200" + "\"" + ">");
            out.println("<input type=hidden name=BaseWidth value=" + "\"" + "300" + "\"" + ">");
            out.println("<i>UDP Graphs</i><br>");
            out.println("<table><tr><td>");
            printGraphLine(out,"1.5.Errors","Errors",session,strSelect);
            out.println("</td><td>");
            printGraphLine(out,"1.5.Packets","Packets",session,strSelect);
            out.println("</td></tr></table>");
            out.println("<br>");
        }
      // MIB-II Interface Table
        else if (strReport.compareTo("Interface") == 0) {
            // The Interface block has seven graphs, so QueueOut sits alone in the last row.
            out.println("<i>Interface MIB Graphs</i><br>");
            out.println("<input type=hidden name=BaseHeight value=" + "\"" + "200" + "\"" + ">");
            out.println("<input type=hidden name=BaseWidth value=" + "\"" + "300" + "\"" + ">");
            out.println("<table><tr><td>");
            printGraphLine(out,"1.1.OctetsIn","OctetsIn",session,strSelect);
            out.println("</td><td>");
            printGraphLine(out,"1.1.OctetsOut","OctetsOut",session,strSelect);
            out.println("</td></tr><tr><td>");
            printGraphLine(out,"1.1.DiscardsIn","DiscardsIn",session,strSelect);
            out.println("</td><td>");
            printGraphLine(out,"1.1.DiscardsOut","DiscardsOut",session,strSelect);
            out.println("</td></tr><tr><td>");
            printGraphLine(out,"1.1.ErrorsIn","ErrorsIn",session,strSelect);
            out.println("</td><td>");
            printGraphLine(out,"1.1.ErrorsOut","ErrorsOut",session,strSelect);
            out.println("</td></tr><tr><td>");
            printGraphLine(out,"1.1.QueueOut","QueueOut",session,strSelect);
            out.println("</td></tr></table>");
            out.println("<br>");
        }
        else if (strReport.compareTo("CiscoCIP") == 0) {
            // The two CIP global graphs fit in a single row.
            out.println("<i>CIP Global Graphs</i><br>");
            out.println("<input type=hidden name=BaseHeight value=" + "\"" + "200" + "\"" + ">");
            out.println("<input type=hidden name=BaseWidth value=" + "\"" + "300" + "\"" + ">");
            out.println("<table><tr><td>");
            printGraphLine(out,"1.6.FreeMemory","FreeMemory",session,strSelect);
            out.println("</td><td>");
            printGraphLine(out,"1.6.CPUUtilization","CPUUtilization",session,strSelect);
            out.println("</td></tr></table>");
            out.println("<br>");
        }
        else if (strReport.compareTo("CiscoDtr") == 0) {
            out.println("<i>CIP Daughterboard MIB Graphs</i><br>");
            out.println("<input type=hidden name=BaseHeight value=" + "\"" + "200" + "\"" + ">");
            out.println("<input type=hidden name=BaseWidth value=" + "\"" + "300" + "\"" + ">");
            out.println("<table><tr><td>");
            printGraphLine(out,"1.7.Incidents","Incidents",session,strSelect);
            out.println("</td><td>");
            printGraphLine(out,"1.7.CodeViolations","CodeViolations",session,strSelect);
            out.println("</td></tr><tr><td>");
            printGraphLine(out,"1.7.SyncLoss","SyncLoss",session,strSelect);
            out.println("</td><td>");
            printGraphLine(out,"1.7.Noss","Noss",session,strSelect);
            out.println("</td></tr><tr><td>");
            printGraphLine(out,"1.7.Timeouts","Timeouts",session,strSelect);
            out.println("</td><td>");
            printGraphLine(out,"1.7.InvalidSequence","InvalidSequence",session,strSelect);
            out.println("</td></tr></table>");
            out.println("<br>");
        }
        else if (strReport.compareTo("CiscoSubC") == 0) {
            out.println("<i>CIP SubChannel MIB Graphs</i><br>");
            out.println("<input type=hidden name=BaseHeight value=" + "\"" + "200" + "\"" + ">");
            out.println("<input type=hidden name=BaseWidth value=" + "\"" + "300" + "\"" + ">");
            out.println("<table><tr><td>");
            printGraphLine(out,"1.8.Connections","Connections",session,strSelect);
            out.println("</td><td>");
            printGraphLine(out,"1.8.Cancels","Cancels",session,strSelect);
            out.println("</td></tr><tr><td>");
            printGraphLine(out,"1.8.SelectiveResets","SelectiveResets",session,strSelect);
            out.println("</td><td>");
            printGraphLine(out,"1.8.SystemResets","SystemResets",session,strSelect);
            out.println("</td></tr><tr><td>");
            printGraphLine(out,"1.8.DeviceErrors","DeviceErrors",session,strSelect);
            out.println("</td><td>");
            printGraphLine(out,"1.8.WriteBlocksDropped","WriteBlocksDropped",session,strSelect);
            out.println("</td></tr><tr><td>");
            printGraphLine(out,"1.8.CtlUnitBusies","CtlUnitBusies",session,strSelect);
            out.println("</td><td>");
            printGraphLine(out,"1.8.CommandRetries","CommandRetries",session,strSelect);
            out.println("</td></tr></table>");
            out.println("<br>");
        }
        else if (strReport.compareTo("StackView") == 0) {
            // StackView has two layouts. Subcommand "base" selects the base graphs. Any other
            // value, including a missing Subcommand (which leaves the empty default), selects the
            // trend graphs.
            if (strSubcommand.compareTo("base")==0) {
                out.println("<i>StackView Base Graphs</i><br>");
                // Base graphs send height 300 and width 750, while the trend branch below sends
                // 175 and 325.
                out.println("<input type=hidden name=BaseHeight value=" + "\"" + "300" + "\"" + ">");
                out.println("<input type=hidden name=BaseWidth value=" + "\"" + "750" + "\"" + ">");
                out.println("<table><tr><td>");
                printGraphLine(out,"2.0.TCBTime","TCBTime",session,strSelect);
                out.println("</td><td>");
                printGraphLine(out,"2.0.SRBTime","SRBTime",session,strSelect);
                out.println("</td></tr><tr><td>");
                printGraphLine(out,"2.0.IO","IO",session,strSelect);
                out.println("</td><td>");
                printGraphLine(out,"2.0.EXCPs","EXCPs",session,strSelect);
                out.println("</td></tr><tr><td>");
                printGraphLine(out,"2.0.Frames","Frames",session,strSelect);
                // Frames is the fifth base graph. The extra </td><td> leaves an empty label cell
                // so the last row still has two graph slots.
                out.println("</td><td>");
                out.println("</td></tr></table>");
                out.println("<br>");
            }
            else {
                // The trend keys use section 2.1 instead of 2.0. IO, EXCPs and Frames are kept
                // apart from the base profiles of the same name.
                out.println("<i>StackView Trend Graphs</i><br>");
                out.println("<input type=hidden name=BaseHeight value=" + "\"" + "175" + "\"" + ">");
                out.println("<input type=hidden name=BaseWidth value=" + "\"" + "325" + "\"" + ">");
                out.println("<table><tr><td>");
                printGraphLine(out,"2.1.CPUTime","CPUTime",session,strSelect);
                out.println("</td><td>");
                printGraphLine(out,"2.1.IO","IO",session,strSelect);
                out.println("</td></tr><tr><td>");
                printGraphLine(out,"2.1.EXCPs","EXCPs",session,strSelect);
                out.println("</td><td>");
                printGraphLine(out,"2.1.Frames","Frames",session,strSelect);
                out.println("</td></tr></table>");
                out.println("<br>");
            }
        }
        else if (strReport.compareTo("History") == 0) {
            // From History on, every report sends height 300 and width 700.
            out.println("<i>Base History Graphs</i><br>");
            out.println("<input type=hidden name=BaseHeight value=" + "\"" + "300" + "\"" + ">");
            out.println("<input type=hidden name=BaseWidth value=" + "\"" + "700" + "\"" + ">");
            out.println("<table><tr><td>");
            printGraphLine(out,"3.0.TopClients","TopClients",session,strSelect);
            out.println("</td><td>");
            printGraphLine(out,"3.0.BytesByAppl","BytesByAppl",session,strSelect);
            out.println("</td></tr><tr><td>");
            printGraphLine(out,"3.0.SessionsByAppl","SessionsByAppl",session,strSelect);
            out.println("</td><td>");
            printGraphLine(out,"3.0.RTForNetwork","RTForNetwork",session,strSelect);
            out.println("</td></tr><tr><td>");
            printGraphLine(out,"3.0.RTForResource","RTForResource",session,strSelect);
            out.println("</td><td>");
            printGraphLine(out,"3.0.ServiceLevel","ServiceLevel",session,strSelect);
            out.println("</td></tr></table>");
            out.println("<br>");
        }
        else if (strReport.compareTo("FTPExpert") == 0) {
            out.println("<i>FTP Expert Graphs</i><br>");
            out.println("<input type=hidden name=BaseHeight value=" + "\"" + "300" + "\"" + ">");
            out.println("<input type=hidden name=BaseWidth value=" + "\"" + "700" + "\"" + ">");
            out.println("<table><tr><td>");
            // FTPExpert has the largest grid here: ten graphs in five full rows.
            printGraphLine(out,"3.1.TotalBytes","TotalBytes",session,strSelect);
            out.println("</td><td>");
            printGraphLine(out,"3.1.TotalSessions","TotalSessions",session,strSelect);
            out.println("</td></tr><tr><td>");
            printGraphLine(out,"3.1.TopUsers","TopUsers",session,strSelect);
            out.println("</td><td>");
            printGraphLine(out,"3.1.SelectedUser","SelectedUser",session,strSelect);
            out.println("</td></tr><tr><td>");
            printGraphLine(out,"3.1.TotalFailures","TotalFailures",session,strSelect);
            out.println("</td><td>");
            printGraphLine(out,"3.1.TopFailingUsers","TopFailingUsers",session,strSelect);
            out.println("</td></tr><tr><td>");
            printGraphLine(out,"3.1.TopFailingDataSets","TopFailingDataSets",session,strSelect);
            out.println("</td><td>");
            printGraphLine(out,"3.1.TopDataSets","TopDataSets",session,strSelect);
            out.println("</td></tr><tr><td>");
            printGraphLine(out,"3.1.SelectedDataSet","SelectedDataSet",session,strSelect);
            out.println("</td><td>");
            printGraphLine(out,"3.1.SeqSQLJES","SeqSQLJES",session,strSelect);
            out.println("</td></tr></table>");
            out.println("<br>");
        }
        else if (strReport.compareTo("Telnet") == 0) {
            out.println("<i>Telnet Expert Graphs</i><br>");
            out.println("<input type=hidden name=BaseHeight value=" + "\"" + "300" + "\"" + ">");
            out.println("<input type=hidden name=BaseWidth value=" + "\"" + "700" + "\"" + ">");
            out.println("<table><tr><td>");
            printGraphLine(out,"3.2.TotalTelnetBytes","TotalTelnetBytes",session,strSelect);
            out.println("</td><td>");
            printGraphLine(out,"3.2.TotalTelnetSessions","TotalTelnetSessions",session,strSelect);
            out.println("</td></tr><tr><td>");
            printGraphLine(out,"3.2.TopTelnetUsers","TopTelnetUsers",session,strSelect);
            out.println("</td><td>");
            printGraphLine(out,"3.2.SelectedTelnetUser","SelectedTelnetUser",session,strSelect);
            out.println("</td></tr><tr><td>");
            printGraphLine(out,"3.2.TopTelnetApplications","TopTelnetApplications",session,strSelect);
            out.println("</td><td>");
            printGraphLine(out,"3.2.SelectedTelnetApplication","SelectedTelnetApplication",session,strSelect);
            out.println("</td></tr></table>");
            out.println("<br>");
        }
        else if (strReport.compareTo("API") == 0) {
            out.println("<i>API Expert Graphs</i><br>");
            out.println("<input type=hidden name=BaseHeight value=" + "\"" + "300" + "\"" + ">");
            out.println("<input type=hidden name=BaseWidth value=" + "\"" + "700" + "\"" + ">");
            out.println("<table><tr><td>");
            printGraphLine(out,"3.3.TotalAPIBytes","TotalAPIBytes",session,strSelect);
            out.println("</td><td>");
            printGraphLine(out,"3.3.TotalAPISessions","TotalAPISessions",session,strSelect);
            out.println("</td></tr><tr><td>");
            printGraphLine(out,"3.3.TopAPIUsers","TopAPIUsers",session,strSelect);
            out.println("</td><td>");
            printGraphLine(out,"3.3.SelectedAPIUser","SelectedAPIUser",session,strSelect);
            out.println("</td></tr><tr><td>");
            printGraphLine(out,"3.3.TopAPIApplications","TopAPIApplications",session,strSelect);
            out.println("</td><td>");
            printGraphLine(out,"3.3.SelectedAPIApplication","SelectedAPIApplication",session,strSelect);
            out.println("</td></tr></table>");
            out.println("<br>");
        }
        else if (strReport.compareTo("VTAMBuffer") == 0) {
            out.println("<i>VTAM Buffer History Graphs</i><br>");
            out.println("<input type=hidden name=BaseHeight value=" + "\"" + "300" + "\"" + ">");
            out.println("<input type=hidden name=BaseWidth value=" + "\"" + "700" + "\"" + ">");
            out.println("<table><tr><td>");
            // VTAMBuffer and CSM each have one graph, so their tables are a single row holding one
            // checkbox and its label.
            printGraphLine(out,"3.4.CurrentUsage","CurrentUsage",session,strSelect);
            out.println("</td></tr></table>");
            out.println("<br>");
        }
        else if (strReport.compareTo("CSM") == 0) {
            out.println("<i>CSM Buffer Pool History Graphs</i><br>");
            out.println("<input type=hidden name=BaseHeight value=" + "\"" + "300" + "\"" + ">");
            out.println("<input type=hidden name=BaseWidth value=" + "\"" + "700" + "\"" + ">");
            out.println("<table><tr><td>");
            printGraphLine(out,"3.5.AddressSpaceUsage","AddressSpaceUsage",session,strSelect);
            out.println("</td></tr></table>");
            out.println("<br>");
        }
        else if (strReport.compareTo("RealTime") == 0) {
            out.println("<i>Real Time Graphs</i><br>");
            out.println("<input type=hidden name=BaseHeight value=" + "\"" + "300" + "\"" + ">");
            out.println("<input type=hidden name=BaseWidth value=" + "\"" + "700" + "\"" + ">");
            out.println("<table><tr><td>");
            // RealTime uses section 4.0 and has six graphs in three rows.
            printGraphLine(out,"4.0.TopApplsSessions","TopApplsSessions",session,strSelect);
            out.println("</td><td>");
            printGraphLine(out,"4.0.TopApplsBytes","TopApplsBytes",session,strSelect);
            out.println("</td></tr><tr><td>");
            printGraphLine(out,"4.0.SelectedApplSessions","SelectedApplSessions",session,strSelect);
            out.println("</td><td>");
            printGraphLine(out,"4.0.SelectedApplBytes","SelectedApplBytes",session,strSelect);
            out.println("</td></tr><tr><td>");
            printGraphLine(out,"4.0.NetworkHealth","NetworkHealth",session,strSelect);
            out.println("</td><td>");
            printGraphLine(out,"4.0.SelectedRspTime","SelectedRspTime",session,strSelect);
            out.println("</td></tr></table>");
            out.println("<br>");
        }

  // put out the checkbox on whether to create a global and put out the preload from a userid
        out.println("<font size=3><b> OR ... </b></font>");
        // This section is written for every report, including one that matched no branch above. It
        // is still inside the first form, so its inputs are submitted along with the graph
        // checkboxes.
        out.println("<font size=2>You may choose to create or change the global profile.</font><br>");
        out.println("<table><tr><td>");
        // DoMaster is only sent when this box is ticked, with the value Yes. It never starts
        // checked, because no session lookup is done for it.
        out.println("<input type=checkbox name=DoMaster value=\"Yes\">");
        out.println("<font size=2>Create / change global profile</font>");
        out.println("</td></tr></table><br><br>");
        out.println("<b>Preload from Another User</b><br><br>");
        out.println("<font size=2>You may choose to load the graph profile associated with another userid.  " +
                "You may do this for either a particular graph or for the global profile.  Please enter the userid " +
                "if you want to do this.</font><br><br>");
        // The userid field is free text, limited only in width by size=8, with no maximum length.
        out.println("<font size=2><b>Userid:</b><input type=text name=userid size=8>");
        out.println("<br><br><table><tr><td>");
        // An image input acts as the submit button of the first form, which ends just below inside
        // the first cell of this button table.
        out.println("<input type=\"image\"");
        out.println(" SRC=/images/submit.jpg border=\"0\">");
        out.println("</form>");
        out.println("</td><td>");

    // put the select all / select none button
        out.println("<form action=\""+ escapeHtml(res.encodeURL("/" + strCompany + "/servlet/ShowOptions")) + "\" method=get>");
        // This second form reloads this same servlet and carries Report, Company and Subcommand
        // forward. Passing Subcommand matters for StackView, because without it the reload would
        // fall back to the trend graphs.
        out.println("<input type=hidden name=Report value=" + "\"" + escapeHtml(strReport) + "\"" + ">");
        out.println("<input type=hidden name=Company value=" + "\"" + escapeHtml(strCompany) + "\"" + ">");
        out.println("<input type=hidden name=Subcommand value=" + "\"" + escapeHtml(strSubcommand) + "\"" + ">");
        // The button sends the opposite of the current state. After Select=All it offers None, and
        // any other value, including the empty default, offers All. For example, a first visit
        // shows selectall; clicking it reloads with Select=All, which checks every box and shows
        // selectnone.
        if (strSelect.compareTo("All") == 0) {
            out.println("<input type=hidden name=Select value=\"None\">");
            out.println("<input type=\"image\"");
            out.println(" SRC=/images/selectnone.jpg border=\"0\">");
        }
        else {
            out.println("<input type=hidden name=Select value=\"All\">");
            out.println("<input type=\"image\"");
            out.println(" SRC=/images/selectall.jpg border=\"0\">");
        }
        out.println("</form>");
        out.println("</td><td>");

// put the cancel button
        if (CFunctions.isSnmpReport(strReport)) {
            // The cancel target depends on CFunctions.isSnmpReport for the current report:
            // MibWinReload when it returns true, WinReload otherwise. The cancel form carries no
            // hidden fields, so only the session, which encodeURL may add to the path, goes with
            // it.
            out.print("<form action=\""+ escapeHtml(res.encodeURL("/" + strCompany + "/servlet/MibWinReload")) + "\" method=get>");
        }
        else {
            out.print("<form action=\""+ escapeHtml(res.encodeURL("/" + strCompany + "/servlet/WinReload")) + "\" method=get>");
        }
        out.println("<input type=\"image\"");
        out.println(" SRC=/images/cancel.jpg border=\"0\">");
        out.println("</form>");
        out.println("</td></tr></table>");
        out.println("</body></html>");
        // Closing the writer ends the response body, so nothing can be written to this response
        // after doGet returns.
        out.close();
    }

    /**
     * The caller must already have opened a table cell, because this method writes the checkbox,
     * closes that cell and opens the label cell. The label cell is left open for the caller to
     * close. graphName and graphLabel are written without escaping, and every caller here passes
     * fixed literals.
     */
    public void printGraphLine(PrintWriter out, String graphName, String graphLabel, HttpSession session,
                               String strSelect) {
        String strGraph;
        boolean doChecked=false;
        // The input tag is left open so the checked attribute can be added on the next line before
        // the tag is closed with > below.
        out.println("<input type=checkbox name=ReportName value=" + "\"" + graphName + "\"");
        // Only whether the attribute is present counts, not its value. Any non-null session
        // attribute stored under the graph key pre-checks the box.
        strGraph =  (String)session.getValue(graphName);
        // Checked state combines three inputs in order: a session hit or Select=All turns it on,
        // and Select=None then turns it off. For example, a graph stored in the session but shown
        // with Select=None is drawn unchecked, and one not stored but shown with Select=All is
        // drawn checked.
        if (strGraph != null || strSelect.compareTo("All") == 0) doChecked=true;
        if (strSelect.compareTo("None") == 0) doChecked=false;
        if (doChecked) out.println(" checked ");
        // The > closes the input tag opened above. The label is set in small type in the
        // neighbouring cell.
        out.println("></td><td><font size=2>" + graphLabel + "</font>");
    }

    // escapes request text for output inside a quoted HTML attribute value
    private static String escapeHtml(String text) {
        // A null value is written as the text "null", the same text that string concatenation of a
        // null would produce. The hidden field therefore shows what the URL built from the same
        // value shows.
        if (text == null) {
            return "null";
        }
        // The builder starts at the input length, which is exact when nothing needs escaping. Each
        // escape adds extra characters, and the builder grows past that size as needed.
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // These five characters are replaced so a value cannot end the double-quoted attribute
            // or start a tag. For example, a"b<c becomes a&quot;b&lt;c, and & is replaced as well
            // so existing entity text is shown as written.
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        // Every other character, including non-ASCII ones, is copied unchanged. The result is only
        // as long as the input when no escaping occurred.
        return sb.toString();
    }
}
