/*
 * Logs a user off and always answers with a script that loads /logon.htm. Only when Host and a
 * numeric HostPort are present and a session exists does it remove the user's profile for that
 * host and client address and invalidate the session; doPost forwards to doGet.
 */
package com.melbedex.servlets;

import com.melbedex.util.CFunctions;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class WinHome extends HttpServlet {


    public void doPost(HttpServletRequest req, HttpServletResponse res)
                           throws ServletException, IOException {
        doGet(req, res);
    }

    public void doGet (HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {

    // A missing Host, a missing HostPort or a non-numeric port skips the logoff work, but the page
    // still redirects to the logon page.
    boolean gotError = false;
    String hostAddress = req.getParameter("Host");
    if(hostAddress == null) {
      gotError = true;
    }

    String hostPort = req.getParameter("HostPort");
    short portNum = 0;

    if(hostPort != null) {
      try {
        portNum = Short.parseShort(hostPort);
      } catch(NumberFormatException nfe) {
        System.err.println("Invalid host while logging off.");
        System.err.flush();
        gotError = true;
      }
    } else {
      gotError = true;
    }

    res.setContentType ("text/html");

    ServletOutputStream out = res.getOutputStream ();

    if(!gotError) { 
      // getSession(false) avoids creating a session only to destroy it.
      HttpSession session = req.getSession(false);
      String remAddr=req.getRemoteAddr();

      if(session != null) {

        // The profile is removed first, while the session is still valid to pass along.
        CFunctions.removeInvalidUserProfile(hostAddress, portNum, remAddr, session); 
        session.invalidate();

      }
    }

    out.println("<script language=\"JavaScript\">");
    out.println("window.location=\"/logon.htm\"");
    out.println("</script>");
    out.println ("</body></html>");

    out.close ();

    // Only asks the JVM to collect garbage after each logoff; the JVM may ignore it.
    System.gc ();
  }


}
