/*
 * Shows one client IP address's live connections as an HTML report and lets the user drop, trace
 * or ping them. doGet reads the request fields and builds the address either from the single
 * Address field or from the four fields A1 to A4. Any validation problem is written into the
 * shared two-slot Errors array and sets gotError. When nothing has failed, the order is: user
 * check, DNS lookup, connection fetch, session-details fetch. The navigation bar and the DNS name
 * are printed only when rows came back; otherwise the error text takes the place of the page body.
 */
package com.melbedex.servlets.report;

import com.melbedex.services.protocol.AllConn;
import com.melbedex.services.protocol.AllParse;
import com.melbedex.services.protocol.GetDns;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ClientDetails extends HttpServlet implements SingleThreadModel {

    /**
     * Makes a value safe to place in HTML text or in an unquoted attribute. A null becomes the
     * text "null" through String.valueOf. Besides the three markup characters, quotes, backtick,
     * '=' and any whitespace become decimal character references, so "a b" comes out as "a&#32;b".
     */
    private static String escapeHtml(String s) {
        String in = String.valueOf(s);
        StringBuffer sb = new StringBuffer(in.length() + 16);
        for (int i = 0; i < in.length(); i++) {
            char c = in.charAt(i);
            if (c == '&') {
                sb.append("&amp;");
            } else if (c == '<') {
                sb.append("&lt;");
            } else if (c == '>') {
                sb.append("&gt;");
            } else if (c == '"' || c == '\'' || c == '`' || c == '='
                       || Character.isWhitespace(c)) {
                sb.append("&#").append((int) c).append(';');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Encodes a query-string value as UTF-8. A null is encoded as the text "null", so links built
     * from missing fields carry that word.
     */
    private static String urlParam(String s) throws IOException {
        return URLEncoder.encode(String.valueOf(s), "UTF-8");
    }
   
    /**
     * POST is served by the same code as GET.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res)
           throws ServletException, IOException
    {
        doGet(req, res);
        return;
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res)
           throws ServletException, IOException {

        String company = null;
        String hostName = null;
        String title = "Client Details: ";
        String hostToDo = null;
        String portToDo = null;
        short PortIn = 5050;
        String Access = "0";
        boolean gotError = false;
        String[] Errors = new String[2];

        String portToGet = "";
        String applicationToDo = "";
        String addressToDo = "";
        String AddHelp = "0";

        String A1 = "0";
        String A2 = "0";
        String A3 = "0";
        String A4 = "0";
        int A1int = 0;
        int A2int = 0;
        int A3int = 0;
        int A4int = 0;

        // read input fields
        Enumeration values = req.getParameterNames();
        // Only the first value of each parameter is used, and names not listed below are ignored.
        while (values.hasMoreElements()) {
            String name = (String)values.nextElement();
            if (name.compareTo("Host") == 0) {
                hostToDo = req.getParameterValues(name)[0];
                // get the company id
            } else if (name.compareTo("Company") == 0) {
                company = req.getParameterValues(name)[0];
            } else if (name.compareTo("Access") == 0) {
                Access  = req.getParameterValues(name)[0];
            } else if (name.compareTo("HostPort") == 0) {
                portToDo  = req.getParameterValues(name)[0];
                try {
                    // The port has to fit in a short: "70000" fails and is reported as an invalid
                    // port. Without a HostPort field the default of 5050 stays.
                    PortIn = Short.parseShort(portToDo);
                } catch (NumberFormatException e) {
                    CErrors.invalidPortNumber(Errors);
                    gotError = true;
                }
            } else if (name.compareTo("HostName") == 0) {
                hostName = req.getParameterValues(name)[0];
            } else if (name.compareTo("AddHelp") == 0) {
                AddHelp = req.getParameterValues(name)[0];
            } else if (name.compareTo("A1") == 0) {
                A1 = req.getParameterValues(name)[0];
            } else if (name.compareTo("A2") == 0) {
                A2 = req.getParameterValues(name)[0];
            } else if (name.compareTo("A3") == 0) {
                A3 = req.getParameterValues(name)[0];
            } else if (name.compareTo("A4") == 0) {
                A4 = req.getParameterValues(name)[0];
            } else if (name.compareTo("PortToDo") == 0) {
                portToGet = req.getParameterValues(name)[0];
            } else if (name.compareTo("Application") == 0) {
                applicationToDo = req.getParameterValues(name)[0];
                // The application filter is upper-cased before it goes to AllConn and into the
                // Port Workload and Refresh links.
                applicationToDo = applicationToDo.toUpperCase();
            } else if (name.compareTo("Address") == 0) {
                addressToDo = req.getParameterValues(name)[0];
            }
        }

        String Address = A1 + "." + A2 + "." + A3 + "." + A4;
        if (addressToDo.length() > 0) {
            A1int = CFunctions.parseAddressField1(addressToDo);
            A2int = CFunctions.parseAddressField2(addressToDo);
            A3int = CFunctions.parseAddressField3(addressToDo);
            A4int = CFunctions.parseAddressField4(addressToDo);
            // The Address text is rejected when any of the four parse helpers returns 999.
            if ( A1int == 999  ||
                 A2int == 999  ||
                 A3int == 999  ||
                 A4int == 999) {
                CErrors.invalidVariableFormat(Errors, "Address");
                gotError = true;
            }
            // Only on success are A1..A4 overwritten with the parsed numbers and Address set to
            // the raw text. This keeps the later integer conversions and the Refresh link
            // consistent with what was typed.
            if (gotError == false) {
                A1 = Integer.toString(A1int);
                A2 = Integer.toString(A2int);
                A3 = Integer.toString(A3int);
                A4 = Integer.toString(A4int);
                Address = addressToDo;
            }
        }

        if (addressToDo.length() == 0 &&
            Address.compareTo("0.0.0.0") == 0) {
            CErrors.invalidVariableFormat(Errors, "IP address");
            gotError = true;
        }

        // Confirms that A1..A4 are numeric. If gotError is still false after this, the conversions
        // into AField1..AField4 further down cannot throw.
        if (gotError == false && addressToDo.length() == 0) {
            try {
                A1int = Integer.parseInt(A1);
                A2int = Integer.parseInt(A2);
                A3int = Integer.parseInt(A3);
                A4int = Integer.parseInt(A4);
            } catch (NumberFormatException e) {
                CErrors.invalidVariableFormat(Errors, "IP address");
                gotError = true;
            }
        }

        HttpSession session = req.getSession(true);
        StringBuffer page = new StringBuffer();

        title = title + Address;
        res.setContentType("text/html");
        PrintWriter out = res.getWriter();

        boolean GotData = false;
        String[] HostNames = new String[1];

        // The match is on the text, so "255" in all four fields is refused but "0255" is not.
        if (A1.compareTo("255") == 0 &&
            A2.compareTo("255") == 0 &&
            A3.compareTo("255") == 0 &&
            A4.compareTo("255") == 0) {
            CErrors.cantDoHighValuesAddress(Errors);
            gotError = true;
        }

        if (gotError == false) {
            // gotUserIdNew returns true on failure, and its result replaces gotError. The later
            // host calls only run when the user check passed.
            gotError = CFunctions.gotUserIdNew(hostToDo,
                                            PortIn,
                                            session,
                                            Errors,
                                            req);
        }

        if (gotError == false) {

            // One address is looked up, so each field array holds one element. The DNS name is
            // read back from HostNames[0] for the heading.
            short numAddresses = 1;
            int[] AField1 = new int[1];
            int[] AField2 = new int[1];
            int[] AField3 = new int[1];
            int[] AField4 = new int[1];

            AField1[0] = Integer.parseInt(A1);
            AField2[0] = Integer.parseInt(A2);
            AField3[0] = Integer.parseInt(A3);
            AField4[0] = Integer.parseInt(A4);

            // get dns name for client
            GetDns.getName(hostToDo, PortIn,
                            numAddresses,
                            AField1,
                            AField2,
                            AField3,
                            AField4,
                            HostNames);

            // now get connections for client
            String userid = " ";
            // Parallel arrays of 500 slots: index t of each one describes the same connection for
            // t from 0 to BackNo - 1. applicationToDo and portToGet are passed so AllConn can
            // restrict the rows.
            String[] Applications = new String[500];
            String[] ApplsUnique  = new String[500];
            int[]    ConnIDs      = new int[500];
            String[] LocalIPs     = new String[500];
            int[]    LocalPort    = new int[500];
            String[] ForeignIPs   = new String[500];
            int[]    ForeignPort  = new int[500];
            int[]    Status       = new int[500];

            int BackNo = AllConn.getConnections(hostToDo,
                                                PortIn,
                                                AField1[0],
                                                AField2[0],
                                                AField3[0],
                                                AField4[0],
                                                Applications,
                                                ConnIDs,
                                                LocalIPs,
                                                LocalPort,
                                                ForeignIPs,
                                                ForeignPort,
                                                Status,
                                                applicationToDo,
                                                portToGet,
                                                ApplsUnique
                                                );
            // The header row and the row of help icons are only added when at least one connection
            // came back.
            if (BackNo > 0) {
            page.append("<center><table cellspacing=0 cellpadding=3 border=2>");

            page.append("<tr><th align=\"center\"><small>Application</th>");

            page.append("<th align=\"center\"><small>Connection ID</th>");

            page.append("<th align=\"center\"><small>Local IP Address</th>");

            page.append("<th align=\"center\"><small>Local Port</th>");

            page.append("<th align=\"center\"><small>Foreign IP Address</th>");

            page.append("<th align=\"center\"><small>Foreign Port</th>");

            page.append("<th align=\"center\"><small>Status</th>");

            page.append("<th align=\"center\"><small>Terminate</th>");

            page.append("<th align=\"center\"><small>Route</th>");

            page.append("<th align=\"center\"><small>Response Time</th></tr>");

            // this line will put the help question mark there
            page.append("<tr><td><form action=/" + escapeHtml(company) +
                           "/servlet/Help method=get>" +
                           "<INPUT TYPE=Hidden Name=helpHtml " +
                           "VALUE=help/clientdtl.htm#Application>" +
                           "<INPUT TYPE=\"image\" " +
                           " SRC=/images/help_question.gif border=0>" +
                           "</td></form>");

            // Each help cell is a small GET form to the company's Help servlet, with helpHtml
            // pointing at the anchor for that column. The company name is HTML-escaped because it
            // forms part of the action path.
            page.append("<td><form action=/" + escapeHtml(company) +
                           "/servlet/Help method=get>" +
                           "<INPUT TYPE=Hidden Name=helpHtml " +
                           "VALUE=help/clientdtl.htm#Connection>" +
                           "<INPUT TYPE=\"image\" " +
                           " SRC=/images/help_question.gif border=0>" +
                           "</td></form>");


            page.append("<td><form action=/" + escapeHtml(company) +
                           "/servlet/Help method=get>" +
                           "<INPUT TYPE=Hidden Name=helpHtml " +
                           "VALUE=help/clientdtl.htm#LocalAddress>" +
                           "<INPUT TYPE=\"image\" " +
                           " SRC=/images/help_question.gif border=0>" +
                           "</td></form>");

            page.append("<td><form action=/" + escapeHtml(company) +
                           "/servlet/Help method=get>" +
                           "<INPUT TYPE=Hidden Name=helpHtml " +
                           "VALUE=help/clientdtl.htm#LocalPort>" +
                           "<INPUT TYPE=\"image\" " +
                           " SRC=/images/help_question.gif border=0>" +
                           "</td></form>");

            page.append("<td><form action=/" + escapeHtml(company) +
                           "/servlet/Help method=get>" +
                           "<INPUT TYPE=Hidden Name=helpHtml " +
                           "VALUE=help/clientdtl.htm#ForeignAddress>" +
                           "<INPUT TYPE=\"image\" " +
                           " SRC=/images/help_question.gif border=0>" +
                           "</td></form>");

            page.append("<td><form action=/" + escapeHtml(company) +
                           "/servlet/Help method=get>" +
                           "<INPUT TYPE=Hidden Name=helpHtml " +
                           "VALUE=help/clientdtl.htm#ForeignPort>" +
                           "<INPUT TYPE=\"image\" " +
                           " SRC=/images/help_question.gif border=0>" +
                           "</td></form>");

            page.append("<td><form action=/" + escapeHtml(company) +
                           "/servlet/Help method=get>" +
                           "<INPUT TYPE=Hidden Name=helpHtml " +
                           "VALUE=help/clientdtl.htm#Status>" +
                           "<INPUT TYPE=\"image\" " +
                           " SRC=/images/help_question.gif border=0>" +
                           "</td></form>");

            page.append("<td><form action=/" + escapeHtml(company) +
                           "/servlet/Help method=get>" +
                           "<INPUT TYPE=Hidden Name=helpHtml " +
                           "VALUE=help/clientdtl.htm#Drop>" +
                           "<INPUT TYPE=\"image\" " +
                           " SRC=/images/help_question.gif border=0>" +
                           "</td></form>");

            page.append("<td><form action=/" + escapeHtml(company) +
                           "/servlet/Help method=get>" +
                           "<INPUT TYPE=Hidden Name=helpHtml " +
                           "VALUE=help/clientdtl.htm#Route>" +
                           "<INPUT TYPE=\"image\" " +
                           " SRC=/images/help_question.gif border=0>" +
                           "</td></form>");

            page.append("<td><form action=/" + escapeHtml(company) +
                           "/servlet/Help method=get>" +
                           "<INPUT TYPE=Hidden Name=helpHtml " +
                           "VALUE=help/clientdtl.htm#Ping>" +
                           "<INPUT TYPE=\"image\" " +
                           " SRC=/images/help_question.gif border=0>" +
                           "</td></form>");

            page.append("</tr>");
            }

            // The Access level decides which of the Drop, Route and Ping cells become links.
            int accessNum = Integer.parseInt(Access);

            for (int t = 0; t < BackNo; t++) {

                // The connection id is shown in upper-case hex, for example 255 becomes "FF". The
                // same text is sent to ClientDrop as ConnectID.
                String hexID = Integer.toHexString(ConnIDs[t]);
                hexID = hexID.toUpperCase();

                // The numeric status is turned into display text by CFunctions.
                String StatusOut = CFunctions.decodePortOCallStatus(Status[t]);

                page.append("<tr><td align=left><small>" +
                             Applications[t] +
                             "</td>");


                page.append("<td><small>#" +
                             hexID +
                             "</td>");


                page.append("<td><small>" +
                             LocalIPs[t] +
                             "</td>");


                page.append("<td align=right><small>" +
                             LocalPort[t] +
                             "</td>");

                page.append("<td><small>" +
                             ForeignIPs[t] +
                             "</td>");

                page.append("<td align=right><small>" +
                             ForeignPort[t] +
                             "</td>");

                page.append("<td align=left><small>" +
                             StatusOut +
                             "</td>");

                // drop connection
                if (accessNum != 2 &&
                    accessNum != 1 &&
                    accessNum != 3 &&
                    accessNum != 2) {
                    // Drop is a link only when Access is not 1, 2 or 3. For example "0" gets the
                    // link and "3" gets plain text.
                    page.append("<td><a href="  +
                    res.encodeURL("ClientDrop?Host=" + urlParam(hostToDo) +
                     "&HostPort=" + PortIn +
                     "&HostName=" + urlParam(hostName) +
                     "&Company=" + urlParam(company) +
                     "&ConnectID=" + hexID +
                     "&Access=" + urlParam(Access)) +
                    "><small>Drop" +
                   "</small></a></td>");

                } else {
                    page.append("<td><small>Drop</small></td>");
                }

                // show route
                if (accessNum != 2) {

                // Route and Ping are plain text for Access 2. These links carry the client address
                // rather than the connection id, so they are the same on every row.
                page.append("<td><a href="  +
                res.encodeURL("ClientRoute?Host=" + urlParam(hostToDo) +
                             "&HostPort=" + PortIn +
                             "&HostName=" + urlParam(hostName) +
                             "&Company=" + urlParam(company) +
                             "&Address=" + urlParam(Address) +
                             "&Access=" + urlParam(Access)) +
                ">");

                page.append("<small>Route" +
                       "</small></a></td>");

                } else {
                    page.append("<td><small>Route</small></td>");
                }

                // ping response time
                if (accessNum != 2) {

                page.append("<td><a href="  +
                res.encodeURL("ClientPing?Host=" + urlParam(hostToDo) +
                             "&HostPort=" + PortIn +
                             "&HostName=" + urlParam(hostName) +
                             "&Company=" + urlParam(company) +
                             "&Address=" + urlParam(Address) +
                             "&Access=" + urlParam(Access)) +
                ">");

                page.append("<small>Ping" +
                       "</small></a></td>");

                } else {
                    page.append("<td><small>Ping</small></td>");
                }

            }

            // When BackNo is 0 this tail is appended alone. GotData then stays false, so the page
            // is later replaced by the error text.
            page.append("</tr></table></center>");

            StringBuffer Apage = new StringBuffer();

             if (BackNo > 0) {

             // get the details of Applications
             int v;
             v = 0;
             // ApplsUnique is expected to end with a "*" entry, and v counts the names before it.
             // For example {"A", "B", "*"} gives v = 2.
             while (ApplsUnique[v].compareTo("*") != 0) { v++; }

             // The returned buffer is placed inside a PRE block under the Session Details heading.
             Apage = AllParse.getPage(hostToDo,
                                     PortIn,
                                     Address,
                                     ApplsUnique,
                                     v);

             page.append("<br><center><big><b>Session Details</b></big>");

             page.append("<table><tr><td align=\"center\"><PRE><TT><small>");
             page.append(Apage);
             page.append("</small></TT></PRE></td></tr></table></center>");
             // This is the only place GotData becomes true, so data exists only when the host
             // returned rows.
             GotData = true;

             }
        }

        out.println("<HTML><HEAD><TITLE>");
        // The title includes the user-supplied address, so it is escaped.
        out.println(escapeHtml(title));
        out.println("</TITLE></HEAD><BODY>");


        StringBuffer menu = new StringBuffer(500);

        // The menu is built and printed on every request, error or not. It is written into the
        // passed buffer, which is then cleared and released.
        Menu.setupReports(hostToDo,  hostName,
                            portToDo,
                            "clientdtl.htm",
                            "ConnectExpert",
                            "ConnectExpert",
                            title,
                            true,
                            false,
                            false,
                            Access,
                            company,
                            res,
                            menu);
        out.println(menu);
        menu.setLength(0);
        menu = null;

        // With no error but no rows, the message says no clients are active, so the body always
        // shows either data or an explanation.
        if (gotError == false &&  GotData == false) {
            CErrors.noClientsActive(Errors);
            gotError = true;
        }

        // The non-short-circuit '|' evaluates both sides. Either case swaps the built table for
        // the formatted pair of Errors messages.
        if (gotError | (GotData == false)) {
            page = CErrors.formatErrors(Errors[0],Errors[1]);
        }

        // The navigation links, the address heading and the DNS name only appear alongside real
        // data.
        if (GotData == true) {

            out.println("<center><table cellspacing=0 cellpadding=0 border=0><tr>" +
            "<td><a href=" +
            res.encodeURL("ConnectExpert?Host=" + urlParam(hostToDo) +
                             "&HostPort=" + PortIn +
                             "&HostName=" + urlParam(hostName) +
                             "&Access=" + urlParam(Access) +
                             "&Company=" + urlParam(company) +
                             "&AddHelp=" + urlParam(AddHelp)) +
                             "><small>Connect Expert</small></a></td>");

            out.println("<td width=170>&nbsp;</td>");

            // The Port Workload link is offered only when the address came from A1..A4. A request
            // made with the Address field gets a blank spacer cell instead.
            if (addressToDo.length() == 0) {
                out.println("<td><a href=" +
                res.encodeURL("ConnectExpertZoom?Host=" + urlParam(hostToDo) +
                                 "&HostPort=" + PortIn +
                                 "&HostName=" + urlParam(hostName) +
                                 "&Company=" + urlParam(company) +
                                 "&Application=" + urlParam(applicationToDo)  +
                                 "&PortToDo=" + urlParam(portToGet)  +
                                 "&Access=" + urlParam(Access) + "&AddHelp=" + urlParam(AddHelp)) +
                                 "><small>Port Workload</small></a></td>");
            } else {
                out.println("<td width=70></td>");
            }

            out.println("<td width=170>&nbsp;</td>");

            // Refresh sends A1..A4 rather than Address. After a successful Address parse these
            // hold the parsed numbers, so the same client is shown again.
            out.println("<td><a href=" +
            res.encodeURL("ClientDetails?Host=" + urlParam(hostToDo) +
                             "&HostPort=" + PortIn +
                             "&HostName=" + urlParam(hostName) +
                             "&Company=" + urlParam(company) +
                             "&A1=" + urlParam(A1) +
                             "&A2=" + urlParam(A2) +
                             "&A3=" + urlParam(A3) +
                             "&A4=" + urlParam(A4) +
                             "&Application=" + urlParam(applicationToDo)  +
                             "&PortToDo=" + urlParam(portToGet)  +
                             "&Access=" + urlParam(Access)) +
                             "><small>Refresh</small></a></td>" +
                             "</tr></table></center>");

            out.println("<center><h1>" + escapeHtml(Address) + "</h1>");
            out.println("<b><big>DNS Name: </b> " +
                        escapeHtml(HostNames[0]) +
                        "</big></center>");
        }

        out.println(page);

        out.println("</BODY></HTML>");
        out.close();

    }



}
