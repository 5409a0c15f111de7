/*
 * Sends a "Netstat drop" command for one connection id to a host and shows the host's reply as an
 * HTML page. doGet reads the request fields and requires ConnectID. It then checks the user
 * through CFunctions.gotUserIdNew, and only then lets DoNetstat write the host output into the
 * page buffer. Any error found along the way replaces that buffer with the formatted Errors pair.
 * The menu is printed in either case.
 */
package com.melbedex.servlets.report;

import com.melbedex.services.protocol.DoNetstat;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ClientDrop extends HttpServlet implements SingleThreadModel {
   
    /**
     * POST is handled exactly like GET.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res)
           throws ServletException, IOException
    {
        doGet(req, res);
        return;
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res)
           throws ServletException, IOException {

        String title = "Drop Connection";
        StringBuffer page = new StringBuffer();
        res.setContentType("text/html");
        PrintWriter out = res.getWriter();
               
        String company = null;
        String connectionID = null;
        String hostToDo = null;
        String hostName = null;
        String portToDo = null;
        String Access = "0";
        short PortIn = 5050;
        boolean gotError = false;
        String[] Errors = new String[2];


        // read input fields
        Enumeration values = req.getParameterNames();
        // Only the first value of each listed parameter is kept, and other names are ignored.
        while (values.hasMoreElements()) {
            String name = (String)values.nextElement();
            // get the client's connection id
            if (name.compareTo("ConnectID") == 0) {
                connectionID = req.getParameterValues(name)[0];
                // get the company id
            } else if (name.compareTo("Company") == 0) {
                company = req.getParameterValues(name)[0];
            } else if (name.compareTo("HostName") == 0) {
                hostName = req.getParameterValues(name)[0];
            } else if (name.compareTo("Access") == 0) {
                Access  = req.getParameterValues(name)[0];
            } else if (name.compareTo("Host") == 0) {
                hostToDo  = req.getParameterValues(name)[0];
            } else if (name.compareTo("HostPort") == 0) {
                portToDo  = req.getParameterValues(name)[0];
                try {
                    // A port that is not a short is reported, and 5050 stays in place.
                    PortIn = Short.parseShort(portToDo);
                } catch (NumberFormatException e) {
                    CErrors.invalidPortNumber(Errors);
                    gotError = true;
                }
            }
        }

        // A missing ConnectID is reported only when no port error was already recorded, so the
        // first message in Errors is kept.
        if (connectionID == null && gotError == false) {
            CErrors.noVariableEntered(Errors, "Connection ID");
            gotError = true;
        }

        // The command is built even when the id is missing, but it is only sent when gotError is
        // still false.
        String inCmd = "Netstat drop " + connectionID;

        HttpSession session = req.getSession(true);
        if (gotError == false) {
            gotError = CFunctions.gotUserIdNew(hostToDo,
                                               PortIn,
                                               session,
                                               Errors,
                                               req);
        }
        if (gotError == false) {
            // The session's UserID is passed to the host, with "*" when none is stored.
            String userid = (String)session.getValue("UserID");
            if(userid == null ) {
                userid = "*";
            }
            // On success the command text becomes the title handed to the menu.
            title = inCmd;
            DoNetstat.getFromHost(hostToDo, PortIn, inCmd, userid, page);
        }

        if (gotError) {
            page = CErrors.formatErrors(Errors[0],Errors[1]);
        }

        out.println("<HTML><HEAD><TITLE>");
        out.println("</TITLE></HEAD><BODY>");

        StringBuffer menu = new StringBuffer(500);

        Menu.setupReports(hostToDo,  hostName,
                            portToDo,
                            "clientdrop.htm",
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

        // Host output is wrapped in a preformatted block so its column layout survives. Error text
        // is printed unwrapped.
        if (gotError == false) {
            out.println("<center><table><tr><td>");
            out.println("<PRE><TT><small>");
        }
        out.println(page);
        if (gotError == false) {
            out.println("</small></TT></PRE>");
            out.println("</td></tr></table></center>");
        }
        
        out.println("</BODY></HTML>");
        out.close();

    }



}
