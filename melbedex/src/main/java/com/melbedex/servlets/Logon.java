/*
 * Handles the logon form: it reads user, password and host fields and resolves the host to an IP
 * string. It then asks the host which verification option it uses, and either matches the
 * credentials against three user lists fetched from the host or has the host verify them. On
 * success it stores user, host, port and access level in the session, replaces the host name with
 * the one the host lists for that address and port, and redirects to syspoint.jsp. On failure it
 * redraws the logon page followed by a two-part error message; doGet forwards to doPost, so both
 * verbs behave the same.
 */
package com.melbedex.servlets;

import com.melbedex.services.protocol.GetHosts;
import com.melbedex.services.protocol.GetSAFOption;
import com.melbedex.services.protocol.GetUserId;
import com.melbedex.services.protocol.VerifySAFOption;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;
import com.melbedex.util.MenuHome;
import com.melbedex.util.SessionProfile;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Declares no fields, so every value below lives in locals of doPost and nothing carries over
 * between requests.
 */
public class Logon extends HttpServlet implements SingleThreadModel
{

  public void doPost(HttpServletRequest req, HttpServletResponse res) 
                               throws ServletException, IOException
  {
    // Creates a session when none exists, but fills it only on a successful logon further down.
    HttpSession session = req.getSession(true);
    boolean gotUserID = false;
    boolean gotError = false;
    MenuHome myMenu = new MenuHome();
    // Slot 0 holds a short heading and slot 1 the detail text; the CErrors helper that fires first
    // fills both, and formatErrors renders them on failure.
    String [] errors = new String[2];
    // Overwritten by whichever verification path runs; accessStr mirrors it as text for the
    // session, the AccessLevel cookie and the redirect.
    int access = 2;
    String accessStr = String.valueOf(access);
    StringBuffer page = new StringBuffer();
    // option keeps 5 only when an earlier error skips GetSAFOption, and then neither verification
    // branch below runs, since they need 0, 1 or 2.
    int option = 5;
    int rc = 25;

    String userId = req.getParameter("UserID");
    // User ID and password are upper-cased here and later also compared ignoring case against the
    // host lists.
    if(userId != null)
      userId = userId.toUpperCase();

    String password = req.getParameter("Password");
    if(password != null)
      password = password.toUpperCase();

    String company = req.getParameter("Company");

    String hostName = req.getParameter("HostName");

    String hostAddress = req.getParameter("Host");

    try
    {
      // A host name becomes its dotted IP string, while an IP literal comes back as given; on
      // failure hostAddress keeps the typed value for the error text.
      if(hostAddress != null && hostAddress.length() > 0)
        hostAddress =
        InetAddress.getByName(hostAddress).getHostAddress();
    }
    catch(UnknownHostException uhe)
    {
      errors[0] = "Unknown hostAddress";
      errors[1] = "The hostAddress address provided: " + hostAddress + " cannot be accessed.";
      gotError = true;
    }

    String port = req.getParameter("HostPort");
    short portNum = 5050;
    try
    {
      // A missing, non-numeric or out-of-range port such as "40000" throws NumberFormatException;
      // port then becomes "" so the required-field check reports it, while portNum stays 5050.
      portNum = Short.parseShort(port);
    }
    catch(NumberFormatException e)
    {
      System.err.println("Invalid number");
      port = "";
    }

    // Runs only when the host resolved; the null tests come before the length tests so length() is
    // never called on null.
    if(!gotError
      && ((port == null || hostAddress == null
         || userId == null || password == null)
      || (port.length() == 0
         || hostAddress.length() == 0
         || userId.length() == 0
         || password.length() == 0)))
    {
      gotError = true;
      CErrors.requiredFieldNotEntered(errors);
    }

    if(!gotError)
    {
      // Options above 2 are treated as "no SAF", i.e. check the local user lists
      option = GetSAFOption.getOption(hostAddress, portNum, rc);
      if(option > 2)
        option = 0;
    }

    // Local-list path: the lists are tried in subcommand order 1, 3, 2, stopping at the first list
    // holding the exact user/password pair. access is set before each try, so it ends at 15, 4 or
    // 2 for the list that matched, or 2 when none did.
    if(!gotError && option == 0) 
    {
      access = 15;
      short subCommand = 1;
      int numOfUsersForMaster=0;
      int numOfUsersForOM=0;
      int numOfUsersForPM=0;
      // Fixed 2000-slot buffers shared by all three lookups; the count each call returns says how
      // many leading entries are valid.
      String [] userIdArr = new String[2000];
      String [] passwordArr = new String[2000];

      numOfUsersForMaster =
         GetUserId.getUserIDList(hostAddress, portNum, subCommand, 
                                                    userIdArr, passwordArr);
      if(numOfUsersForMaster > 0)
      {
        for(int t=0; t<numOfUsersForMaster; t++)
        {
          if((userId.compareToIgnoreCase(userIdArr[t]) == 0)
                  && (password.compareToIgnoreCase(passwordArr[t]) == 0))
          {
            gotUserID = true;
            break;
          }
        }
      }

      if(!gotUserID)
      {
        access = 4;
        subCommand = 3;
        CFunctions.emptyArr(userIdArr);
        CFunctions.emptyArr(passwordArr);
        numOfUsersForOM =
           GetUserId.getUserIDList(hostAddress, portNum, subCommand,
                                                      userIdArr, passwordArr);
        if(numOfUsersForOM > 0)
        {
          for(int t=0; t<numOfUsersForOM; t++)
          {
            if((userId.compareToIgnoreCase(userIdArr[t]) == 0)
                    && (password.compareToIgnoreCase(passwordArr[t]) == 0))
            {
              gotUserID = true;
              break;
            }
          }
        }
      }

      if(!gotUserID)
      {
        access = 2;
        subCommand = 2;
        CFunctions.emptyArr(userIdArr);
        CFunctions.emptyArr(passwordArr);
        numOfUsersForPM =
           GetUserId.getUserIDList(hostAddress, portNum, subCommand,
                                                      userIdArr, passwordArr);
        if(numOfUsersForPM > 0)
        {
          for(int t=0; t<numOfUsersForPM; t++)
          {
            if((userId.compareToIgnoreCase(userIdArr[t]) == 0)
                    && (password.compareToIgnoreCase(passwordArr[t]) == 0))
            {
              gotUserID = true;
              break;
            }
          }
        }
      }

      accessStr = String.valueOf(access);

      CFunctions.cleanUpArr(userIdArr);
      CFunctions.cleanUpArr(passwordArr);

      // Raises an error only when every fetched list was empty; lists with entries but no match
      // fall through to the invalid-logon check below.
      if(numOfUsersForMaster == 0 
                     && numOfUsersForOM == 0 && numOfUsersForPM == 0)
      {
        gotError = true;
        CErrors.noAccessToHost(errors, hostAddress, port);
      }
    }

    // Host-verification path for options 1 and 2: the host checks the credentials and answers with
    // a two-character string.
    if(!gotError && (option == 1 || option == 2))
    {
      short reasonCode = 0;
      short optionIn = (short) option;
      String returnReason = "00";

      // First character is the return code, second the access level
      returnReason = VerifySAFOption.getOption(hostAddress, portNum, 
                                 userId, password, reasonCode, optionIn); 
      // E.g. a reply "04" means verified with access digit 4, which Menu.filterAccess then maps;
      // any first character other than "0" leaves gotUserID false, yet the access digit is still
      // applied and sent as the AccessLevel cookie.
      String r = returnReason.substring(0, 1);
      if(r.compareTo("0") == 0)
      {
        gotUserID = true;
      }

      accessStr = returnReason.substring(1, 2);
      access = Integer.parseInt(accessStr);
      access = Menu.filterAccess(access); 
      accessStr = String.valueOf(access);

      Cookie accessCookie = new Cookie("AccessLevel", accessStr);
      res.addCookie(accessCookie);
    }

    // Reached when credentials were checked but nothing matched; errors found earlier keep their
    // own message.
    if(!gotError && !gotUserID )
    {
      gotError = true;
      CErrors.invalidLogonInfo(errors);
    }

    // Fetched only after a successful match, from the host just logged on to; the submitted
    // HostName is replaced by the name listed for the same address and port, and stays as sent
    // when no entry matches.
    String [] addressArr = new String[2000];
    String [] nameArr = new String[2000];
    short [] portNumArr = new short[2000];
    int numOfHost = 0;

    if(gotUserID)
    {
      numOfHost = GetHosts.getHostList(hostAddress, portNum, addressArr, 
                                                              nameArr, portNumArr); 
      for(int r=0; r<numOfHost; r++)
      {
        if(hostAddress.compareToIgnoreCase(addressArr[r]) == 0 
                                                    && portNum == portNumArr[r])
        {
          hostName = nameArr[r];
          break;
        }
      }
    }  

    // Title used only when the logon page is redrawn on failure.
    String title = "Logon Failed";

    res.setContentType("text/html");
    PrintWriter out = res.getWriter();

    out = res.getWriter();
    out.println("<HTML><HEAD><TITLE>");
    out.println("</TITLE></head>");
    out.println("<BODY>");

    // Success stores the values later pages read from the session, then redirects to syspoint.jsp
    // carrying host, port, host name, access and company as query parameters.
    if(!gotError)
    {
      String remAddr=req.getRemoteAddr();

      session.putValue("UserID", userId);
      session.putValue("HostAddress", hostAddress);
      session.putValue("Port", port);
      session.putValue("Access", accessStr);
      session.setAttribute("ProfileStr",
                         new SessionProfile(remAddr, userId));

       // encodeRedirectURL adds the session ID to the URL when the container needs it for clients
       // without cookies.
       String encodedUrl = res.encodeRedirectURL(new StringBuffer(req.getContextPath())
                                                 .append("/jsp/syspoint.jsp?Host=")
                                                 .append(hostAddress)
                                                 .append("&HostPort=")
                                                 .append(port)
                                                 .append("&HostName=")
                                                 .append(hostName)
                                                 .append("&Access=")
                                                 .append(accessStr) 
                                                 .append("&Company=")
                                                 .append(company)
                                                 .toString());

      res.sendRedirect(encodedUrl);
    }
    else
    {
      // On failure the redrawn form gets access "0"; setupLogon fills page with the form, which is
      // printed, and page is then replaced by the formatted error that is printed after it.
      accessStr = "0";
      myMenu.setupLogon(hostAddress, hostName, port, title, accessStr, company, page, gotError);
      out.println(page.toString());
      page = CErrors.formatErrors(errors[0], errors[1]);
    }

    out.println(page);
    out.println("</body></html>");
    out.close();
  }
    /**
     * GET is handled exactly as POST.
     */
    public void doGet (HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException
    {

      doPost(req, res);

    }

}
