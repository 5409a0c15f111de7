/*
 * Builds the page for choosing resources to delete, split into an unmonitored table and a
 * monitored table, and posts the choices to DoDeleteResource. doGet parses the request and checks
 * the session. It then asks Command_6 for all available resources and passes those arrays to
 * Command_f for the monitored ones. The results decide which tables writePage draws. Every path
 * through doGet calls writePage exactly once, which matters because writePage closes the response
 * writer and clears the arrays and vectors it is given.
 */
package com.melbedex.servlets.master;

import com.melbedex.services.protocol.Command_6;
import com.melbedex.services.protocol.Command_f;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;
import com.melbedex.util.bean.CErrorsBean;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DeleteResource extends HttpServlet implements SingleThreadModel {

  /**
   * Called when the web server receives a post method.
   * @param javax.servlet.http.HttpServletRequest req
   * @param javax.servlet.http.HttpServletResponse res
   * @exception javax.servlet.ServletException,java.io.IOException
   */
  public void doPost(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException {

    // POST is handled exactly like GET.
    doGet(req, res);

  }

  /**
   * Called when the web server receives a get method.
   * @param javax.servlet.http.HttpServletRequest req
   * @param javax.servlet.http.HttpServletResponse res
   * @exception javax.servlet.ServletException,java.io.IOException
   */
  public void doGet(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException {

    String company = null;
    String hostToDo = null;
    String hostName = null;
    String portToDo = null;
    // 5050 stays in place when HostPort is absent or fails to parse. A parse failure also sets the
    // error flag.
    short portIn = 5050;
    boolean gotError = false;
    String[] errors = new String[2];

    // Only the first value of each known parameter is kept, and absent ones stay null.
    Enumeration values = req.getParameterNames();
    while (values.hasMoreElements()) {
      String name = (String)values.nextElement();
      if (name.compareTo("HostName")==0) {
        hostName = req.getParameterValues(name)[0];
        continue;
      }
      if (name.compareTo("Host")==0) {
        hostToDo = req.getParameterValues(name)[0];
        continue;
      }
      if (name.compareTo("Company")==0) {
        company = req.getParameterValues(name)[0];
        continue;
      }
      if (name.compareTo("HostPort")==0) {
        portToDo = req.getParameterValues(name)[0];
        try {
          portIn = Short.parseShort(portToDo);
        } catch (NumberFormatException e) {
          CErrors.invalidPortNumber(errors);
          gotError = true;
        }
        continue;
      }
    }


    res.setContentType("text/html");
    PrintWriter out = res.getWriter();

    HttpSession session = req.getSession(true);



    // The session and user check runs only if the port parsed, and its result replaces the error
    // flag.
    if (!gotError) {
      gotError = CFunctions.gotUserIdNew(hostToDo, portIn, session, errors, req);
    }
    StringBuffer errorStrBuf = null;

    if (!gotError) {
      /* call the command for view all resources */
      Vector serverAddrVec     = new Vector();
      Vector serverNameVec     = new Vector();
      Vector bytesSentVec      = new Vector();
      Object []serverAddrArr;
      Object []serverNameArr;
      short[] infoArr = new short[2];

      // The returned count decides between listing and error. The two shorts placed in infoArr are
      // passed to the error page when the count is not positive.
      int noEntries = Command_6.getAvailableResources(hostToDo, portIn,
                                                    serverAddrVec, serverNameVec,
                                                    bytesSentVec, infoArr);
      int totalResources = 0;
      int monitoredResources = 0;

      if (noEntries > 0) {
        serverAddrArr  = serverAddrVec.toArray();
        serverNameArr  = serverNameVec.toArray();

        // The total is the length of the available array, to be compared with the monitored count
        // below.
        totalResources = serverAddrArr.length;
        // Fresh vectors are used so that the monitored results are not appended after the
        // available ones already collected.
        serverAddrVec = new Vector();
        serverNameVec = new Vector();
        Vector alertThresholdVec = new Vector();

        noEntries = Command_f.getMonitoredResources(hostToDo, portIn,
                                         serverAddrVec, serverNameVec,
                                         alertThresholdVec,
                                         serverAddrArr, serverNameArr);
        if (noEntries > 0) {
          monitoredResources = serverAddrVec.size();
          // When every resource is monitored, only the monitored table is drawn. For example, with
          // 5 available and 5 monitored the unmonitored arrays are passed as null.
          if (monitoredResources == totalResources) {
            /* write out options for all monitored resources */
            writePage(null, null,
                      serverAddrVec, serverNameVec, null,
                      out, company, hostToDo,
                      hostName, portToDo, res);

          } else {
            // Some resources are monitored and others are not, so both the available arrays and
            // the monitored vectors go to writePage.
            writePage(serverAddrArr, serverNameArr,
                      serverAddrVec, serverNameVec, null,
                      out, company, hostToDo,
                      hostName, portToDo, res);

          }
        } else {
          // A non-positive monitored count draws only the available-resource table.
          writePage(serverAddrArr, serverNameArr,
                    null, null, null,
                    out, company, hostToDo,
                    hostName, portToDo, res);
        }
      } else {
        // A failed or empty listing is turned into an error page from the count and the two
        // infoArr values.
        CErrorsBean errorObj = new CErrorsBean();
        errorStrBuf = errorObj.getPage(noEntries,"DeleteResource", String.valueOf(infoArr[0]), infoArr[1], "592");

        writePage(null, null,
                  null, null, errorStrBuf,
                  out, company, hostToDo,
                  hostName, portToDo, res);

      }
      infoArr = null;
      // bytesSentVec is filled by Command_6 but not shown on this page, so it is only cleared.
      CFunctions.cleanUpVector(bytesSentVec);
    } /* end if ! gotError */

    // Reached only when parameter parsing or the session check failed, so writePage has not yet
    // run for this request.
    if (gotError) {
      errorStrBuf = CErrors.formatErrors(errors[0], errors[1]);
      writePage(null, null,
                null, null, errorStrBuf,
                out, company, hostToDo,
                hostName, portToDo, res);

    }
    company = null;
    hostToDo = null;
    hostName = null;
    portToDo = null;
  }

  /**
   * Null arguments choose the layout. A non-null errorPage prints only the menu and that block.
   * serverAddrArr draws the unmonitored table and serverAddrVec draws the monitored table. Name
   * arrays and vectors are indexed in step with their address counterparts.
   */
  public void writePage(Object []serverAddrArr, Object []serverNameArr,
                        Vector serverAddrVec, Vector serverNameVec,
                        StringBuffer errorPage, PrintWriter out,
                        String company, String hostToDo, String hostName,
                        String portToDo, HttpServletResponse res) {
    String title = "Select Resources to Delete";
    out.println("<html><head><title>");
    out.println(title);
    out.println("</title></head><body>");

    StringBuffer menu = new StringBuffer(500);
    Menu.setupMaster(hostToDo, hostName, portToDo,
                     "DeleteResource.htm", "DeleteResource",
                     "DeleteResource", title, company, res, menu);

    out.println(menu.toString());
    menu.setLength(0);
    menu = null;

    // The error block is printed and emptied, which also empties the caller's buffer.
    if (errorPage != null) {
      out.println(errorPage.toString());
      errorPage.setLength(0);
      errorPage = null;
    } else {
      /* ok, ready to show the options screen */
      out.println("<center><br><table cellspacing=0 cellpadding=0 border=0><tr>");
      out.println("<form action=\""+htmlEscape(res.encodeURL("/"+company + "/servlet/DoDeleteResource")) + "\" method=POST" +
                  ">");
      out.println("<INPUT TYPE=Hidden Name=Host VALUE=\"" + htmlEscape(hostToDo) + "\">");
      out.println("<INPUT TYPE=Hidden Name=HostPort VALUE=\"" + htmlEscape(portToDo) + "\">");
      out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\"" + htmlEscape(hostName) + "\">");
      out.println("<INPUT TYPE=Hidden Name=Company VALUE=\"" + htmlEscape(company) + "\">");

      /* make up the first column for the delete button */
      out.print("<td width=100");
      // With both tables present, the button column and the spacer span two rows: unmonitored on
      // the first row, monitored on the second.
      if (serverAddrArr != null && serverAddrVec != null) {
        out.print(" rowspan=2");
      }
      out.println(" valign=\"top\"><table cellspacing=0 cellpadding=0 border=0><tr>");
      out.println("<td width=><b> Select one or more resources to delete. </b></tr>");

      out.println("<tr><td>" +
                  "<input type=\"submit\" Value=\"Delete Resource(s)\"></td></tr></table></td>");

      out.print("<td");
      if (serverAddrArr != null && serverAddrVec != null) {
        out.print(" rowspan=2");
      }
      out.println(" width=50>&nbsp;</td>" );


      String currentResource = null;
      if (serverAddrArr != null) {
        out.println("<td valign=\"top\"><table cellspacing=0 cellpadding=3 border=2>");
        out.print("<caption align=\"center\"><small><b>UnMonitored Resource");
        // The caption becomes plural for more than one slot. The count uses array length,
        // including null slots.
        if (serverAddrArr.length > 1) {
          out.print("s");
        }
        out.println("</b></small></caption>");

        for (int i=0; i < serverAddrArr.length; i++) {
          // Null slots in the array are skipped, so they produce no row.
          if (serverAddrArr[i] != null) {
            currentResource = serverAddrArr[i].toString();
            out.println("<tr>");
            // Unmonitored choices post as Resources and monitored ones as MonResources, so the
            // target can tell the two apart.
            out.println("<td><input type=\"checkbox\" name=\"Resources\" value=\"" +
                        currentResource+ "\"></td>");
            out.println("<td><small>" + serverNameArr[i].toString() + "</small></td>");
            out.println("<td><small>" + currentResource + "</small></td>");
            out.println("</tr>");
          } /* end if */
        } /* end for */
        out.println("</table></td>");
      }
      if (serverAddrVec != null) {
        // The second row is opened only when the unmonitored table took the first.
        if (serverAddrArr != null) {
          out.println("<tr>");
        }
        out.print("<td valign=\"top\">");
        if (serverAddrArr != null) {
          out.print("<br>");
        }
        out.println("<table cellspacing=0 cellpadding=3 border=2>");
        out.print("<caption align=\"center\"><small><b>MONITORED Resource");
        if (serverAddrVec.size() > 1) {
          out.print("s");
        }
        out.println("</b></small></caption>");

        String curMonName = null;
        for (int i=0; i < serverAddrVec.size(); i++) {
          // The name is read before the null test on the address, so the name vector must have an
          // element at every index the address vector has.
          curMonName = serverNameVec.elementAt(i).toString();
          if (serverAddrVec.elementAt(i) != null) {
            currentResource = serverAddrVec.elementAt(i).toString();
            out.println("<tr>");
            out.println("<td><input type=\"checkbox\" name=\"MonResources\" value=\"" +
                        currentResource+ "\"></td>");
            out.println("<td><small>" + curMonName + "</small></td>");
            out.println("<td><small>" + currentResource + "</small></td>");
            out.println("</tr>");
          } /* end if */
        } /* end for */
        out.println("</table></td>");
        if (serverAddrVec != null) {
          out.println("</tr>");
        }
      }

      out.println("</tr></table>");


    }

    out.println("</body></html>");
    // Closing here ends the response, which is why doGet must not call writePage a second time.
    out.close();

    // cleanup allocated memory
    CFunctions.cleanUpArr(serverNameArr);
    CFunctions.cleanUpArr(serverAddrArr);
    CFunctions.cleanUpVector(serverNameVec);
    CFunctions.cleanUpVector(serverAddrVec);

  } /* end writePage */

  /**
   * Replaces the five HTML-special characters so request values are safe inside quoted attributes.
   * A null value becomes the text "null", and "x\"y" becomes "x&quot;y".
   */
  private static String htmlEscape(String s) {
    String text = String.valueOf(s);
    StringBuffer sb = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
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
