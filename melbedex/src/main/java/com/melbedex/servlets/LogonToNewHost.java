/*
 * Re-authenticates the user against another host and answers with a small script that moves the
 * opener window, or the current one when there is no opener, to the next page. Parameters are
 * gathered in one pass, the new host's verification option is fetched, and credentials are matched
 * against the host's user lists or verified by the host, as in the first logon. On success the
 * session ID is renewed, the session is pointed at the new host and a profile string is sent to
 * that host. Dest then picks changehost.jsp, a named JSP or a servlet as the target, and jsString
 * escapes every value placed inside the script's string literals.
 */
package com.melbedex.servlets;

import com.melbedex.services.protocol.GetSAFOption;
import com.melbedex.services.protocol.GetUserId;
import com.melbedex.services.protocol.VerifySAFOption;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;
import com.melbedex.util.MenuHome;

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

public class LogonToNewHost extends HttpServlet implements SingleThreadModel{



   public void doPost(
                    HttpServletRequest req,
                    HttpServletResponse res)
                    throws ServletException, IOException{

    MenuHome myMenu = new MenuHome();
    boolean gotUserID = false;
    boolean gotError = false;
    String [] errors = new String[2];
    int errCode = CErrors.NOERROR;
    String hostName=null;
    String reasonStr="0";
    String company=null;
    String newHostToDo = null;
    String newPortStr = null;
    String newHostAddress = null;
    String alertName = null; 
    String reportType = null;
    String menuType = null;
    String destToDo = null;
    String destName = null;
    String servletToDo=null;
    String servletNameToDo = null;
    String access = "0";
    String newAccess = "0";
    int newAccessNum = 2;
    String userIDIn = null;
    String passwordIn = null;
    String hostIn = null;
    String portIn = null;
    String sessionID = null;
    // Any port other than 80 is appended, e.g. a server on 8080 gives "name:8080".
    String serverName = req.getServerName();
    int serverPort = req.getServerPort();
    if(serverPort != 80){
       serverName = serverName + (":") + serverPort;
    }

    // Both default to 5050 when the parameter is absent or unparsable; newPort is the one every
    // host call below uses.
    short portNum = 5050;
    short newPort = 5050;
    StringBuffer page = null;
    int option = 5;
    int rc = 25;

    // Only the first value of each recognised parameter is kept, and names not listed below are
    // ignored.
    Enumeration values = req.getParameterNames();
    while (values.hasMoreElements()) {
      String name = (String)values.nextElement();

      if (name.compareTo("UserID") == 0) {
        userIDIn = req.getParameterValues(name)[0];
        // Upper-cased as in the first logon and compared ignoring case against the host lists.
        userIDIn = userIDIn.toUpperCase();

      } else if (name.compareTo("Password") == 0) {
        passwordIn = req.getParameterValues(name)[0];
        passwordIn = passwordIn.toUpperCase();
      }
      else if (name.compareTo("Access") == 0) {
        access = req.getParameterValues(name)[0];
      }
      else if (name.compareTo("HostName") == 0) {
        hostName = req.getParameterValues(name)[0];
      } else  if (name.compareTo("Host") == 0) {
        hostIn = req.getParameterValues(name)[0];
      } else  if (name.compareTo("Company") == 0) {
        company = req.getParameterValues(name)[0];
      } else  if (name.compareTo("AlertName") == 0) {
        alertName = req.getParameterValues(name)[0];
      } else if (name.compareTo("MenuType") == 0) {
        menuType = req.getParameterValues(name)[0];
      } else if (name.compareTo("ReportType") == 0) {
        reportType = req.getParameterValues(name)[0];
      } else if (name.compareTo("Dest") == 0) {
        destToDo = req.getParameterValues(name)[0];
      }  else if (name.compareTo("DestName") == 0) {
        destName = req.getParameterValues(name)[0];
      } else if (name.compareTo("NewHost") == 0) {
         newHostToDo = req.getParameterValues(name)[0];
      } else if (name.compareTo("NewPort") == 0) {
         newPortStr = req.getParameterValues(name)[0];
         try
         {
           // A bad NewPort leaves newPort at 5050 but blanks newPortStr, so the session and the
           // URLs carry an empty port while the host calls still use 5050.
           newPort = Short.parseShort(newPortStr);
         }
         catch(NumberFormatException e)
         {
           System.err.println("Invalid number");
           newPortStr = "";
         }
      } else if (name.compareTo("NewAddress") == 0) {
        newHostAddress = req.getParameterValues(name)[0];
      } else  if (name.compareTo("HostPort") == 0) {
        portIn = req.getParameterValues(name)[0];
         try
         {
           portNum = Short.parseShort(portIn);
         }
         catch(NumberFormatException e)
         {
           System.err.println("Invalid number");
           portIn = "";
         }
      } else if (name.compareTo("Servlet") == 0) {
        servletToDo = req.getParameterValues(name)[0];
      } else if (name.compareTo("ServletName") == 0) {
        servletNameToDo = req.getParameterValues(name)[0];
      }
    }

    // Only user ID and password are required; none of the host values is checked for presence.
    if((userIDIn == null || passwordIn == null)) {
      errCode = CErrors.REQFIELD_NOTENTERED;
      gotError = true;
    }
    // Company becomes the first path segment of every URL built below, so a leading slash would
    // turn "/x" into "//x/jsp/...", which a browser reads as an address on another host; such
    // values are refused.
    if(company != null && (company.startsWith("/") || company.startsWith("\\"))) {
      gotError = true;
    }

    // Verification always targets the new host and port, never the ones the user came from.
    if(!gotError) {
      // Options above 2 are treated as "no SAF", i.e. check the local user lists
      option = GetSAFOption.getOption(newHostAddress, newPort, rc);
      if(option > 2) {
        option = 0;
      }
      // Same three-list order as the first logon, but the levels here are 0, 4 and 2, and each
      // list gets its own fresh pair of 2000-slot arrays.
      if(option == 0) {
        newAccessNum = 0;
        newAccess = String.valueOf(newAccessNum);
        short subCommand = 1;
        int master=0;
        int operMngr=0;
        int performMngr=0;
        String [] MUserIDs = new String[2000];
        String [] MPasswords = new String[2000];
        master =
           GetUserId.getUserIDList(newHostAddress, newPort, subCommand,
                                                      MUserIDs, MPasswords);
        if(master > 0) {
          for(int t=0; t<master; t++) {
            if((userIDIn.compareToIgnoreCase(MUserIDs[t]) == 0)
             && (passwordIn.compareToIgnoreCase(MPasswords[t]) == 0)) {

              gotUserID = true;
              break;
            }
          }
        }

        if(!gotUserID) {
          newAccessNum = 4;
          newAccess = String.valueOf(newAccessNum);
          subCommand = 3;
          String [] OMUserIDs = new String[2000];
          String [] OMPasswords = new String[2000];
          operMngr =
             GetUserId.getUserIDList(newHostAddress, newPort, subCommand,
                                                        OMUserIDs, OMPasswords);
          if (operMngr > 0) {
            for(int t=0; t<operMngr; t++) {
              if((userIDIn.compareToIgnoreCase(OMUserIDs[t]) == 0)
                && (passwordIn.compareToIgnoreCase(OMPasswords[t]) == 0)) {
                gotUserID = true;
                break;
              }
            }
          } 
        }

        if(!gotUserID) {
          newAccessNum = 2;
          newAccess = String.valueOf(newAccessNum);
          subCommand = 2;
          String [] PMUserIDs = new String[2000];
          String [] PMPasswords = new String[2000];
          performMngr =
             GetUserId.getUserIDList(newHostAddress, newPort, subCommand,
                                                        PMUserIDs, PMPasswords);
          if(performMngr > 0) {
            for(int t=0; t<performMngr; t++) {
              if((userIDIn.compareToIgnoreCase(PMUserIDs[t]) == 0)
                   && (passwordIn.compareToIgnoreCase(PMPasswords[t]) == 0)) {
                gotUserID = true;
                break;
              }
            }
          }
        }

        // Marks the case where the host returned no users at all; every failure still shows the
        // same invalid-logon message in the output.
        if(master == 0 && operMngr == 0 && performMngr == 0) {
          errCode = CErrors.NOACCESS_TOHOST;
          System.err.println("No matching user id and password.");
          System.err.flush();
          gotError = true;
        } 
      } else if(option > 0) {
        short reasonCode = 0;
        short optionIn = (short) option;
        String returnReason = "00";
        String returnStr = null;

        // First character is the return code, second the access level
        returnReason = VerifySAFOption.getOption(
                        newHostAddress, newPort, userIDIn, passwordIn,
                                                            reasonCode, optionIn);
        returnStr = returnReason.substring(0, 1);
        reasonStr = returnReason.substring(1, 2);
        // Access comes from the second character even when verification fails, e.g. "15" is a
        // rejection carrying access digit 5 before filtering.
        newAccessNum = Menu.filterAccess(Integer.parseInt(reasonStr));
        newAccess =String.valueOf(newAccessNum);

        if(returnStr.compareTo("0") == 0){
          gotUserID = true;
        }
      }

      // Also reached when GetSAFOption returns a negative option, since neither branch above then
      // runs.
      if(!gotUserID) {
        errCode = CErrors.INVALID_LOGONINFO;
        gotError = true;
      }
    }

    if(!gotError) {
      // An existing session gets a new ID before its values are replaced with the new host's; a
      // session is then created if there was none.
      if(req.getSession(false) != null) {
        req.changeSessionId();
      }
      HttpSession session = req.getSession(true);  
      session.putValue("UserID", userIDIn);
      session.putValue("HostAddress", newHostAddress);
      session.putValue("Port", newPortStr);
      session.putValue("Access", newAccess);

      // The profile string is userId%sessionId%creationMillis%, e.g. "ABC%S1%123%", and is sent to
      // the new host together with the client address.
      String CurrentSessionId = session.getId();
      long sessionCreate = session.getCreationTime();
      String CurrentSessionDate = Long.toString(sessionCreate);
      String remAddr = req.getRemoteAddr();

      StringBuffer newProfileBuffer =
                    new StringBuffer(userIDIn)
                    .append("%")
                    .append(CurrentSessionId)
                    .append("%")
                    .append(CurrentSessionDate)
                    .append("%");
      String newProfileStr = newProfileBuffer.toString();

      CFunctions.updateUserProfile(newHostAddress, newPort, remAddr, newProfileStr);
    }

    res.setContentType("text/html");
    PrintWriter out = res.getWriter();

    // The script drives the opener when the page runs in a pop-up, otherwise the current window.
    out.println("<html><body><script>");
    out.println("var win = opener");
    out.println("if(win == null) win = window");

    // Without Dest the target is changehost.jsp with HostChanged=true and the servlet to run next;
    // AlertName, MenuType and ReportType are appended only when they were sent.
    if(destToDo == null) {
      if(!gotError) {
        out.print("win.location.replace(\"");
        out.print(jsString(res.encodeURL(new StringBuffer("/")
                 .append(company)
                 .append("/jsp/changehost.jsp?Host=")
                 .append(newHostAddress)
                 .append("&HostPort=")
                 .append(newPortStr)
                 .append("&HostChanged=true")
                 .append("&HostName=")
                 .append(newHostToDo)
                 .append("&Access=")
                 .append(newAccess)
                 .append("&Servlet=")
                 .append(servletToDo)
                 .append("&ServletName=")
                 .append(servletNameToDo == null ? null : URLEncoder.encode(servletNameToDo))
                 .append("&Company=")
                 .append(company)
                 .toString())));

        // Each extra parameter is printed after the encoded URL and escaped on its own, so it ends
        // up inside the same string literal.
        if (alertName!= null) {
          out.print(jsString("&AlertName=" +alertName));
        }
        if(menuType != null) {
          out.print(jsString("&MenuType=" +menuType));
        }
        if(reportType != null) {
          out.print(jsString("&ReportType=" +reportType));
        }
        out.println("\");");
      } else {
        // The formatted error is written with document.writeln, and submitting the OK form closes
        // the window.
        CErrors.invalidLogonInfo(errors);
        page = CErrors.formatError(errors[0], errors[1], "250");
        out.println("document.writeln(\"<body bgcolor=#cccccc>\")");
        out.println("document.writeln(\"" 
                 + jsString(page.toString())+ "\")");
        out.println("document.writeln(\"<br>\")");
        out.println("document.writeln(\"<center><form onsubmit=self.close()>"
                     +"<input type=submit value=OK></form></center></body>\")");
        gotError = true;
      }
    } else if(!gotError) {
        // A Dest containing "jsp" is loaded from /company/jsp/, anything else from
        // /company/servlet/; e.g. Dest "alerts.jsp" gives "/co/jsp/alerts.jsp?Host=...".
        if (destToDo.indexOf("jsp") != -1) {
          // linkview.jsp is refused when the new access level is 2, whichever path set it.
          if(destToDo.compareTo("linkview.jsp") == 0 && newAccessNum == 2) {
            page = CErrors.formatError("Access Denied!", "LinkView is not available to PM users.", "250");
            out.println("document.writeln(\"<body bgcolor=#cccccc><br>\")");
            out.println("document.writeln(\"" 
                 + jsString(page.toString())+ "\")");
            out.println("document.writeln(\"<br>\")");
            out.println("document.writeln(\"<center><form onsubmit=self.close()>"
                     +"<input type=submit value=OK></form></center></body>\")");
            gotError = true;
          } else {
            out.print("win.location.replace(\"");
            out.print(jsString(res.encodeURL(new StringBuffer("/")
                            .append(company)
                            .append("/jsp/")
                            .append(destToDo)
                            .append("?Host=")
                            .append(newHostAddress)
                            .append("&HostPort=")
                            .append(newPortStr)
                            .append("&HostName=")
                            .append(newHostToDo)
                            .append("&Access=")
                            .append(newAccess)
                            .append("&Company=")
                            .append(company)
                            .toString())));
            if (alertName!= null) {
              out.print(jsString("&AlertName=" +alertName));
            }
            if(menuType != null) {
              out.print(jsString("&MenuType=" +menuType));
            }
            if(reportType != null) {
              out.print(jsString("&ReportType=" +reportType));
            }

            out.println("\");");
          }
        } else {
          // The servlet URL carries no AlertName, MenuType or ReportType.
          out.println("win.location.replace(\""
             +jsString(res.encodeURL(new StringBuffer("/")
                              .append(company)
                              .append("/servlet/")
                              .append(destToDo)
                              .append("?Host=")
                              .append(newHostAddress)
                              .append("&HostPort=")
                              .append(newPortStr)
                              .append("&HostName=")
                              .append(newHostToDo)
                              .append("&Company=")
                              .append(company)
                              .append("&Access=")
                              .append(newAccess)
                              .toString()))
              +"\");");
       }
    }  else {
       CErrors.invalidLogonInfo(errors);
       page = CErrors.formatError(errors[0], errors[1], "250");
       out.println("document.writeln(\"<body bgcolor=#cccccc>\")");
       out.println("document.writeln(\""+jsString(page.toString())+"\")");
       out.println("document.writeln(\"<br>\")");
       out.println("document.writeln(\"<center><form onsubmit=self.close()><input type=submit value=OK></form></center></body>\")");
       gotError = true;
     }


    // Ends the output stream that the error branches opened with document.writeln.
    out.println("document.close()");

    // On success a pop-up closes itself after moving its opener; a window without an opener just
    // follows the location it replaced.
    if(!gotError) {
      out.println("if(opener != null) self.close()");
    }
    out.println("</script></body></html>");

    out.close();
  }

    public void doGet (HttpServletRequest req,HttpServletResponse res)
		throws ServletException, IOException
    {
      doPost(req, res);

    }

    private static String jsString(String s) {
      StringBuffer sb = new StringBuffer(s.length());
      for (int i = 0; i < s.length(); i++) {
        char c = s.charAt(i);
        if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>'
            || c == '&' || c == '/' || c < 0x20 || c == 0x2028 || c == 0x2029) {
          sb.append("\\u").append(Integer.toHexString(0x10000 | c).substring(1));
        } else {
          sb.append(c);
        }
      }
      return sb.toString();
    }

}
