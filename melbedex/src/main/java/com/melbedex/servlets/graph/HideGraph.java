/*
 * Builds an HTML page on which a user picks which graphs of one report to hide. doGet reads the
 * report type, company, prefix, subcommand and select mode from the request, passes the prefix,
 * session and a fresh array to GFunctions.getAllHiddenReports, then writes one checkbox per graph
 * of the chosen report through printGraphLine. printGraphLine decides each box's checked state and
 * bumps the numChecked field, which doGet resets first and afterwards compares with the number of
 * graphs in the block to learn whether every box is checked. That result picks whether the second
 * form offers Select All or Select None, beside a submit form to HiddenGraph and a cancel form to
 * WinClose. doPost simply runs doGet.
 */
package com.melbedex.servlets.graph;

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
 * Hide Graphs
 */
public class HideGraph
   extends HttpServlet
   implements SingleThreadModel {

   /**
    * Per-request count of checkboxes written as checked, shared between doGet and printGraphLine.
    * It lives on the instance, so doGet must reset it before the first printGraphLine call; the
    * SingleThreadModel marker asks the container not to run two requests through one instance at
    * once.
    */
   public int numChecked = 0;

   // Process the Post
   public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
   {
      // Do the same thing as Get
      doGet(req, res);
   }

   // Process the Get
   public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
   {
      // Used only as the page title text.
      String title = "Hide Graphs";

      // Defaults used when the request lacks the parameter: the UDP list with prefix "1.1", empty
      // select mode and subcommand, and a null company, which later shows up as the text "null" in
      // URLs and hidden fields.
      String ReportType = "UDP";
      String ReportPrefix = "1.1";
      String SelectAll = "";
      String Subcommand = "";
      String company = null;

      String name;

      // Walks every parameter name once; names other than the five matched below are ignored, and
      // the chain of else-ifs means each name sets at most one variable.
      for (Enumeration values = req.getParameterNames(); values.hasMoreElements(); ) {
         name = (String) values.nextElement();
         if (name.compareTo("Report") == 0)
         {
            // Only the first value is taken when a parameter repeats, e.g. Report=IP&Report=TCP
            // yields IP.
            ReportType = req.getParameterValues(name)[0];
         }
         else
         if (name.compareTo("Company") == 0)
         {
            company = req.getParameterValues(name)[0];
         }
         else
         if (name.compareTo("ReportPrefix") == 0)
         {
            ReportPrefix = req.getParameterValues(name)[0];
         }
         else
         if (name.compareTo("Subcommand") == 0)
         {
            Subcommand = req.getParameterValues(name)[0];
         }
         else
         if (name.compareTo("Select") == 0)
         {
            SelectAll = req.getParameterValues(name)[0];
         }
      }

      // Passing true creates a session if none exists, so session is non-null for GFunctions and
      // for the getValue lookups in printGraphLine.
      HttpSession session = req.getSession(true);

      //----------------------------------------------
      // Collect the hidden reports
      //----------------------------------------------
      String[] Hidden = null;
      // Fixed 100-slot array handed to GFunctions together with the prefix and session; the
      // returned count travels with this same array into every printGraphLine call, where
      // GFunctions.hideGraph receives both.
      Hidden = new String[100];
      int NumHidden = GFunctions.getAllHiddenReports(ReportPrefix, session, Hidden);

      // Reset per request, since the field keeps its value from the previous request served by
      // this instance. allChecked starts false and is set only when the chosen block's checked
      // count equals its number of graphs.
      numChecked = 0;
      boolean allChecked = false;

      // Output the page
      res.setContentType("text/html");

      PrintWriter out = res.getWriter();

      out.println("<HTML><HEAD><TITLE>");
      out.println(title);
      out.println("</TITLE><BODY>");

      // First form: its checkboxes, all named ReportName with the graph name as value, go to
      // HiddenGraph, and browsers send only checked boxes. encodeURL may add the session id to the
      // path, and the result is escaped because it sits inside a quoted attribute.
      out.println(
         "<form action=\"" + escapeHtml(res.encodeURL("/" + company + "/servlet/HiddenGraph")) +
         "\" method=Get>");

      // Company is echoed so the receiving servlet gets it back; escaped because it comes straight
      // from the request.
      out.println("<input type=hidden name=Company value=\"" + escapeHtml(company) + "\">");

      out.println("<font size=6>Hide Graph</font><br>");
      out.println("<font size=2>You may choose to hide one");
      out.println(" or more of the graphs on this page. <br><br>");
      out.println("From the following list, please select the graphs");
      out.println(" you wish to HIDE on the monitored page.  If the");
      out.println(" check box in front of the graph name is empty,");
      out.println(" then the graph WILL be shown. <br><br>");

      // Report type is echoed as well. Each of the blocks below compares ReportType with a
      // different constant, so at most one of them writes graphs; an unknown type yields an empty
      // list with numChecked left at 0.
      out.println("<input type=hidden name=Report value=\"" + escapeHtml(ReportType) + "\">");

      // IP block lays out eight graphs two per row. Each printGraphLine output ends its checkbox
      // cell and opens a label cell, so every graph takes two cells and the td tags written here
      // must pair with that.
      if (ReportType.compareTo("IP") == 0)
      {
         out.println("<b>IP Graphs</b><br>");
         out.println("<input type=hidden name=ReportPrefix value=\"" +
                     escapeHtml(ReportPrefix) + "\">");
         // HidePrefix is sent as "2" for every report type except StackView, which writes none.
         out.println("<input type=hidden name=HidePrefix value=\"2\">");

         out.println("<table><tr><td>");

         // Graphname IP
         printGraphLine(out, "1.2.Datagrams", "Datagrams",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td><td>");

         // Graphname IP
         printGraphLine(out, "1.2.DatagramsOut", "DatagramsOut",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td></tr><tr><td>");

         // Graphname IP
         printGraphLine(out, "1.2.Errors1", "Errors1",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td><td>");

         // Graphname IP
         printGraphLine(out, "1.2.Errors2", "Errors2",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td></tr><tr><td>");

         // Graphname IP
         printGraphLine(out, "1.2.Discards", "Discards",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td><td>");

         // Graphname IP
         printGraphLine(out, "1.2.Reassembly", "Reassembly",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td></tr><tr><td>");

         // Graphname IP
         printGraphLine(out, "1.2.ReassemblyResults", "ReassemblyResults",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td><td>");

         // Graphname IP
         printGraphLine(out, "1.2.FragmentResults", "FragmentResults",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td></tr></table>");

         // The threshold equals the number of printGraphLine calls in the block, eight here; with
         // all eight checked the second form offers Select None. Adding or removing a graph means
         // changing this number too.
         if (numChecked == 8)
         {
            allChecked = true;
         }
         out.println("<br><br>");
      }

      // ICMP block: thirteen graphs with the 1.3 prefix; the last row holds a single graph.
      if (ReportType.compareTo("ICMP") == 0)
      {
         out.println("<b>ICMP Graphs</b><br>");
         out.println("<input type=hidden name=ReportPrefix value=\"" +
                     escapeHtml(ReportPrefix) + "\">");
         out.println("<input type=hidden name=HidePrefix value=\"2\">");
         out.println("<table><tr><td>");

         // Graphname
         printGraphLine(out, "1.3.Messages", "Messages",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td><td>");

         // Graphname
         printGraphLine(out, "1.3.Errors", "Errors",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td></tr><tr><td>");

         // Graphname
         printGraphLine(out, "1.3.DestUnreachable", "DestUnreachable",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td><td>");

         // Graphname
         printGraphLine(out, "1.3.TimeExceeded", "TimeExceeded",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td></tr><tr><td>");

         // Graphname
         printGraphLine(out, "1.3.ParmProblems", "ParmProblems",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td><td>");

         // Graphname
         printGraphLine(out, "1.3.SourceQuench", "SourceQuench",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td></tr><tr><td>");

         // Graphname
         printGraphLine(out, "1.3.Redirect", "Redirect",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td><td>");

         // Graphname
         printGraphLine(out, "1.3.Echo", "Echo",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td></tr><tr><td>");

         // Graphname
         printGraphLine(out, "1.3.EchoReply", "EchoReply",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td><td>");

         // Graphname
         printGraphLine(out, "1.3.Timestamp", "Timestamp",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td></tr><tr><td>");

         // Graphname
         printGraphLine(out, "1.3.TimestampReply", "TimestampReply",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td><td>");

         // Graphname
         printGraphLine(out, "1.3.AddressMask", "AddressMask",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td></tr><tr><td>");

         // Graphname
         printGraphLine(out, "1.3.AddressMaskReply", "AddressMaskReply",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td></tr></table>");

         // Thirteen matches the calls above; 12 checked out of 13 still leaves allChecked false
         // and offers Select All.
         if (numChecked == 13)
         {
            allChecked = true;
         }

         out.println("<br><br>");
      }

      // TCP block, six graphs under 1.4.
      if (ReportType.compareTo("TCP") == 0)
      {
         out.println("<b>TCP Graphs</b><br>");
         out.println("<input type=hidden name=ReportPrefix value=\"" +
                     escapeHtml(ReportPrefix) + "\">");
         out.println("<input type=hidden name=HidePrefix value=\"2\">");
         out.println("<table><tr><td>");

         // Graphname
         printGraphLine(out, "1.4.Segments", "Segments",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td><td>");

         // Graphname
         printGraphLine(out, "1.4.Established", "Established",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td></tr><tr><td>");

         // Graphname
         printGraphLine(out, "1.4.Retransmit", "Retransmit",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td><td>");

         // Graphname
         printGraphLine(out, "1.4.Opens", "Opens",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td></tr><tr><td>");

         // Graphname
         printGraphLine(out, "1.4.Errors", "Errors",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td><td>");

         // Graphname
         printGraphLine(out, "1.4.Resets", "Resets",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td></tr></table>");

         // Six equals the TCP calls above.
         if (numChecked == 6)
         {
            allChecked = true;
         }

         out.println("<br><br>");

      }

      // UDP block, the default report type, with two graphs in one row.
      if (ReportType.compareTo("UDP") == 0)
      {
         out.println("<b>UDP Graphs</b><br>");
         out.println("<input type=hidden name=ReportPrefix value=\"" +
                     escapeHtml(ReportPrefix) + "\">");
         out.println("<input type=hidden name=HidePrefix value=\"2\">");
         out.println("<table><tr><td>");

         // Graphname
         printGraphLine(out, "1.5.Errors", "Errors",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td><td>");

         // Graphname
         printGraphLine(out, "1.5.Packets", "Packets",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td></tr></table>");

         // Example: when both 1.5 graphs come out checked, numChecked reaches 2 and the page
         // offers Select None.
         if (numChecked == 2)
         {
            allChecked = true;
         }

         out.println("<br><br>");

      }

      // Interface block, seven graphs under 1.1; QueueOut sits alone in the last row.
      if (ReportType.compareTo("Interface") == 0)
      {
         out.println("<b>Interface MIB Graphs</b><br>");
         out.println("<input type=hidden name=ReportPrefix value=\"" +
                     escapeHtml(ReportPrefix) + "\">");
         out.println("<input type=hidden name=HidePrefix value=\"2\">");
         out.println("<table><tr><td>");

         // Graphname
         printGraphLine(out, "1.1.OctetsIn", "OctetsIn",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td><td>");

         // Graphname
         printGraphLine(out, "1.1.OctetsOut", "OctetsOut",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td></tr><tr><td>");

         // Graphname
         printGraphLine(out, "1.1.DiscardsIn", "DiscardsIn",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td><td>");

         // Graphname
         printGraphLine(out, "1.1.DiscardsOut", "DiscardsOut",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td></tr><tr><td>");

         // Graphname
         printGraphLine(out, "1.1.ErrorsIn", "ErrorsIn",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td><td>");

         // Graphname
         printGraphLine(out, "1.1.ErrorsOut", "ErrorsOut",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td></tr><tr><td>");

         // Graphname
         printGraphLine(out, "1.1.QueueOut", "QueueOut",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td></tr></table>");

         // Seven equals the Interface calls above.
         if (numChecked == 7)
         {
            allChecked = true;
         }

         out.println("<br><br>");
      }

      // CIP global block with two graphs under 1.6.
      if (ReportType.compareTo("CiscoCIP") == 0)
      {
         out.println("<b>CIP Global Graphs</b><br>");
         out.println("<input type=hidden name=ReportPrefix value=\"" +
                     escapeHtml(ReportPrefix) + "\">");
         out.println("<input type=hidden name=HidePrefix value=\"2\">");
         out.println("<table><tr><td>");

         // Graphname
         printGraphLine(out, "1.6.FreeMemory", "FreeMemory",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td><td>");

         // Graphname
         printGraphLine(out, "1.6.CPUUtilization", "CPUUtilization",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td></tr></table>");

         if (numChecked == 2)
         {
            allChecked = true;
         }

         out.println("<br><br>");
      }

      // Daughterboard block, six graphs under 1.7.
      if (ReportType.compareTo("CiscoDtr") == 0)
      {
         out.println("<b>CIP Daughterboard MIB Graphs</b><br>");
         out.println("<input type=hidden name=ReportPrefix value=\"" +
                     escapeHtml(ReportPrefix) + "\">");
         out.println("<input type=hidden name=HidePrefix value=\"2\">");
         out.println("<table><tr><td>");

         // Graphname
         printGraphLine(out, "1.7.Incidents", "Incidents",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td><td>");

         // Graphname
         printGraphLine(out, "1.7.CodeViolations", "CodeViolations",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td></tr><tr><td>");

         // Graphname
         printGraphLine(out, "1.7.SyncLoss", "SyncLoss",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td><td>");

         // Graphname
         printGraphLine(out, "1.7.Noss", "Noss",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td></tr><tr><td>");

         // Graphname
         printGraphLine(out, "1.7.Timeouts", "Timeouts",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td><td>");

         // Graphname
         printGraphLine(out, "1.7.InvalidSequence", "InvalidSequence",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td></tr></table>");

         if (numChecked == 6)
         {
            allChecked = true;
         }

         out.println("<br><br>");
      }

      // SubChannel block, eight graphs under 1.8.
      if (ReportType.compareTo("CiscoSubC") == 0)
      {
         out.println("<b>CIP SubChannel MIB Graphs</b><br>");
         out.println("<input type=hidden name=ReportPrefix value=\"" +
                     escapeHtml(ReportPrefix) + "\">");
         out.println("<input type=hidden name=HidePrefix value=\"2\">");
         out.println("<table><tr><td>");

         // Graphname
         printGraphLine(out, "1.8.Connections", "Connections",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td><td>");

         // Graphname
         printGraphLine(out, "1.8.Cancels", "Cancels",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td></tr><tr><td>");

         // Graphname
         printGraphLine(out, "1.8.SelectiveResets", "SelectiveResets",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td><td>");

         // Graphname
         printGraphLine(out, "1.8.SystemResets", "SystemResets",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td></tr><tr><td>");

         // Graphname
         printGraphLine(out, "1.8.DeviceErrors", "DeviceErrors",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td><td>");

         // Graphname
         printGraphLine(out, "1.8.WriteBlocksDropped", "WriteBlocksDropped",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td></tr><tr><td>");

         // Graphname
         printGraphLine(out, "1.8.CtlUnitBusies", "CtlUnitBusies",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td><td>");

         // Graphname
         printGraphLine(out, "1.8.CommandRetries", "CommandRetries",
                        session, SelectAll, Hidden, NumHidden);

         out.println("</td></tr></table>");

         if (numChecked == 8)
         {
            allChecked = true;
         }

         out.println("<br><br>");
      }

      // StackView writes the ReportPrefix field but no HidePrefix, and splits on Subcommand: only
      // the exact text "base" picks the base list; anything else, including the empty default,
      // picks the trend list.
      if (ReportType.compareTo("StackView") == 0)
      {
         out.println("<input type=hidden name=ReportPrefix value=\"" +
                     escapeHtml(ReportPrefix) + "\">");

         if (Subcommand.compareTo("base") == 0)
         {
            out.println("<b>StackView Base Graphs</b><br>");
            out.println("<table><tr><td>");

            // Graphname
            printGraphLine(out, "2.0.TCBTime", "TCBTime",
                           session, SelectAll, Hidden, NumHidden);

            out.println("</td><td>");

            // Graphname
            printGraphLine(out, "2.0.SRBTime", "SRBTime",
                           session, SelectAll, Hidden, NumHidden);

            out.println("</td></tr><tr><td>");

            // Graphname
            printGraphLine(out, "2.0.IO", "IO",
                           session, SelectAll, Hidden, NumHidden);

            out.println("</td><td>");

            // Graphname
            printGraphLine(out, "2.0.EXCPs", "EXCPs",
                           session, SelectAll, Hidden, NumHidden);

            out.println("</td></tr><tr><td>");

            // Graphname
            printGraphLine(out, "2.0.Frames", "Frames",
                           session, SelectAll, Hidden, NumHidden);

            // Five graphs fill two and a half rows, so an empty cell pads the last row.
            out.println("</td><td>");

            out.println("</td></tr></table>");

            // Five for the base list, matching its calls.
            if (numChecked == 5)
            {
               allChecked = true;
            }

            out.println("<br><br>");
         }

         else
         {
            out.println("<b>StackView Trend Graphs</b><br>");
            out.println("<table><tr><td>");

            // Graphname
            printGraphLine(out, "2.1.CPUTime", "CPUTime",
                           session, SelectAll, Hidden, NumHidden);

            out.println("</td><td>");

            // Graphname
            printGraphLine(out, "2.1.IO", "IO",
                           session, SelectAll, Hidden, NumHidden);

            out.println("</td></tr><tr><td>");

            // Graphname
            printGraphLine(out, "2.1.EXCPs", "EXCPs",
                           session, SelectAll, Hidden, NumHidden);

            out.println("</td><td>");

            // Graphname
            printGraphLine(out, "2.1.Frames", "Frames",
                           session, SelectAll, Hidden, NumHidden);

            out.println("</td></tr></table>");

            // Four for the trend list, matching its calls.
            if (numChecked == 4)
            {
               allChecked = true;
            }

            out.println("<br><br>");
         }
      }

      // Button row: the first cell closes the checkbox form with its image submit, and the second
      // and third cells hold forms of their own.
      out.println("<table><tr><td>");

      // An image input submits its form when clicked, here sending the checked ReportName values
      // to HiddenGraph.
      out.println("<input type=\"image\"");
      out.println(" SRC=/images/submit.jpg border=\"0\">");

      out.println("</form>");
      out.println("</td><td>");

      // Second form reloads this servlet with Company, Report and ReportPrefix echoed, so the same
      // list comes back under the new Select mode.
      out.println(
         "<form action=\"" + escapeHtml(res.encodeURL("/" + company + "/servlet/HideGraph")) +
         "\" method=get>");

      out.println("<input type=hidden name=Company value=\"" + escapeHtml(company) + "\">");

      out.println("<input type=hidden name=Report value=\"" + escapeHtml(ReportType) +
                  "\">");
      out.println("<input type=hidden name=ReportPrefix value=\"" + escapeHtml(ReportPrefix) +
                  "\">");

      // Offers "All" unless All is already the current mode or every box came out checked;
      // otherwise offers "None". Example: after SelectAll "All" checks every box, the next click
      // sends None, which printGraphLine uses to clear every box.
      if ( (SelectAll.compareTo("All") != 0) && !allChecked)
      {
         out.println("<input type=hidden name=Select value=\"All\">");

         out.println("<input type=\"image\"");

         out.println(" SRC=/images/selectall.jpg border=\"0\">");
      }

      else
      {
         out.println("<input type=hidden name=Select value=\"None\">");

         out.println("<input type=\"image\"");

         out.println(" SRC=/images/selectnone.jpg border=\"0\">");
      }

      out.println("</form>");
      out.println("</td><td>");

      // Third form only calls WinClose and sends no fields.
      out.println(
         "<form action=\"" + escapeHtml(res.encodeURL("/" + company + "/servlet/WinClose")) +
         "\" method=get>");

      out.println("<input type=\"image\"");

      out.println(" SRC=/images/cancel.jpg border=\"0\">");

      out.println("</form>");
      out.println("</td></tr></table>");

      out.println("</body></html>");
      // Closing the writer ends the response body.
      out.close();
   }

   /**
    * Writes one checkbox plus its label for GraphName and decides its checked state from three
    * sources: the session flag or the SelectAll mode, then GFunctions.hideGraph with the
    * prefetched hidden list, with "None" overriding both. Each box written as checked adds one to
    * numChecked, which the caller reads afterwards. The output ends inside a new cell holding the
    * label, so the caller must have opened a cell before and close the label cell after.
    */
   public void printGraphLine(PrintWriter out, String GraphName, String GraphLabel, HttpSession session, String SelectAll,
                               String[] Hidden, int NumHidden)
   {
      boolean HideIt;
      boolean doChecked = false;
      String strHideGraph;

      // The input tag is left open so " checked " can be added before it is closed below;
      // GraphName is written as given.
      out.println("<input type=checkbox name=ReportName value=\"" + GraphName +
                  "\"");

      // A session value "Yes" under "Hide" plus the graph name marks the box; "No" leaves it to
      // the checks below. getValue is the older name for getAttribute.
      strHideGraph = (String)session.getValue("Hide" + GraphName);

      if ( (strHideGraph != null && strHideGraph.compareTo("Yes") == 0) || (SelectAll.compareTo("All") == 0))
      {
         doChecked = true;
      }

      // A true result checks the box even when the session flag and select mode would not.
      HideIt = GFunctions.hideGraph(GraphName, NumHidden, session, Hidden);

      if (HideIt == true)
      {
         doChecked = true;
      }

      // Runs last so "None" overrides every earlier source; a graph the session marks "Yes" is
      // still shown unchecked.
      if (SelectAll.compareTo("None") == 0)
      {
         doChecked = false;
      }

      if (doChecked == true)
      {
         out.println(" checked ");
         // Only boxes actually written as checked are counted.
         ++numChecked;

      }

      // Closes the input tag and the cell, then opens the label cell that the caller closes.
      out.println("></td><td><font size=2>" + GraphLabel + "</font>");
   }

   // Escapes request text before it is written into an HTML attribute
   private static String escapeHtml(String text)
   {
      // Null becomes the literal text "null", the same text string concatenation gives for the
      // null company in the URLs, so URLs and hidden fields agree.
      if (text == null)
      {
         return "null";
      }
      // The ampersand is replaced first. If it came later, the entities made by the other
      // replacements would be escaped again, for example "<" would become "&amp;lt;".
      return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                 .replace("\"", "&quot;").replace("'", "&#39;");
   }
}
