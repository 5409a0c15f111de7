/*
 * Builds an HTML page listing the host definitions known to a host server, so that the user can
 * tick the ones to delete and post them to DoDeleteHost. doGet reads the request parameters and
 * checks the session through CFunctions.gotUserIdNew. Only if both succeed does it open a socket
 * to the given host and port, send one fixed binary request frame and parse the reply into sorted
 * "name+-+address+-+port" strings. Those strings are then split again into checkbox table rows.
 * Either that form or a formatted error block is written after the shared master menu.
 */
package com.melbedex.servlets.master;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.Menu;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Implements SingleThreadModel, so the container does not run two requests through one instance at
 * the same time.
 */
public class DeleteHost extends HttpServlet implements SingleThreadModel {

  /**
   * Called when the web server receives a post method.
   * @param javax.servlet.http.HttpServletRequest req
   * @param javax.servlet.http.HttpServletResponse res
   * @exception javax.servlet.ServletException,java.io.IOException
   */
  public void doPost(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException {

    // POST and GET share one code path.
    doGet(req, res);
    return;

  }

  /**
   * Called when the web server receives a get method.
   * @param javax.servlet.http.HttpServletRequest req
   * @param javax.servlet.http.HttpServletResponse res
   * @exception javax.servlet.ServletException,java.io.IOException
   */
  public void doGet(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException {
    String title = "Select Host Definitions to Delete";
    String company = null;
    String hostToDo = null;
    String hostName = null;
    String portToDo = null;
    // 5050 is used when no HostPort parameter arrives. A HostPort that fails to parse also leaves
    // 5050 in place, but sets the error flag.
    short portIn = 5050;
    ArrayList resources = new ArrayList(1200);
    String[] errors = new String[2];
    boolean gotError = false;
    int k = 0;

    // Only the first value of each recognised parameter is taken, and unknown names are ignored. A
    // missing parameter leaves its variable null, and htmlEscape later renders that null as the
    // text "null".
    Enumeration values = req.getParameterNames();
    while (values.hasMoreElements()) {
      String name = (String)values.nextElement();
      if (name.compareTo("HostName")==0) {
        hostName = req.getParameterValues(name)[0];
        continue;
      }
      if (name.compareTo("Company")==0) {
        company = req.getParameterValues(name)[0];
        continue;
      }
      if (name.compareTo("Host")==0) {
        hostToDo = req.getParameterValues(name)[0];
        continue;
      }
      if (name.compareTo("HostPort")==0) {
        portToDo = req.getParameterValues(name)[0];
        try {
          // parseShort accepts only -32768 to 32767, so a value such as "70000" lands in the catch
          // block just like "abc".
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


    // Create socket
    Socket echoSocket = null;
    InetAddress iAddr = null;

    InputStream datain = null;
    StringBuffer page = new StringBuffer();
    StringBuffer newResFields = new StringBuffer();

    HttpSession session = req.getSession(true);


    // The session and user check runs only when the port parsed. Its return value becomes the
    // error flag, which decides whether the socket is opened.
    if (!gotError) {
      gotError = CFunctions.gotUserIdNew(hostToDo, portIn, session, errors, req);
    }

    if (!gotError) {
      try {
        iAddr = InetAddress.getByName(hostToDo);
        echoSocket = new Socket(iAddr, portIn);
        OutputStream rawOut = echoSocket.getOutputStream();
        InputStream  rawIn  = echoSocket.getInputStream();
        // Buffering lets the whole frame go out in the single flush below rather than one write
        // per field.
        BufferedOutputStream  buffOut  = new BufferedOutputStream(rawOut);

        DataOutputStream dOut = new DataOutputStream(buffOut);
        DataInputStream diIn  = new DataInputStream(rawIn);


        // hard code these bytes for userid
        int pCode1 = 0xFE;
        int pCode2 = 0xFE;
        int pCode3 = 0x03;
        int pCode4 = 0x11;
        short commandCode = 0x0003;
        String userId = "12345678";
        String password = "12345678";
        String reserved = "1234567890123456";
        // This length matches the whole frame written below: 4 zero bytes + 2 (port) + 2 (length)
        // + 4 code bytes + 2 (command) + 8 + 8 + 16 string bytes = 46.
        short dataLength = 46;
        int byt1 = 0;
        int byt2 = 0;
        int byt3 = 0;
        int byt4 = 0;


        dOut.write(byt1);
        dOut.write(byt2);
        dOut.write(byt3);
        dOut.write(byt4);
        dOut.writeShort(portIn);
        dOut.writeShort(dataLength);
        dOut.write(pCode1);
        dOut.write(pCode2);
        dOut.write(pCode3);
        dOut.write(pCode4);
        dOut.writeShort(commandCode);
        // writeBytes sends the low byte of each char, so these three strings contribute exactly 8,
        // 8 and 16 bytes.
        dOut.writeBytes(userId);
        dOut.writeBytes(password);
        dOut.writeBytes(reserved);

        // Without this flush the frame stays in the BufferedOutputStream, and readShort below
        // would block waiting for a reply.
        dOut.flush();
        DataInputStream input;
        input = new DataInputStream(echoSocket.getInputStream());
        // Every reply starts with a return code and a reason code, both 16-bit.
        short rc = input.readShort();
        short reason =input.readShort();
        int noEntries = 0;

        // Only a zero return code carries a header. Its first two fields are read and discarded,
        // but they must be consumed so that the entry count and entries are read at the right
        // offset.
        if (rc == 0) {
          short noChk = input.readShort();
          int resIDD = input.readInt();
          noEntries = input.readShort();
        }

        // Return code 17 with reason 5 is reported as "no hosts defined" rather than as a general
        // failure.
        if (rc ==17 && reason == 5) {
          errors[0] = "No hosts defined";
          errors[1] = "No hosts were found defined for this company.  You may want to define resources first using the Add Host function.  If hosts are indeed defined, there may be a communications or other problem accessing the host or host files.";
          gotError = true;
        }

        if (rc > 0 && rc != 17) {
          errors[0] = "Error viewing hosts";
          errors[1] = "An error has occurred while performing the view host command. Return Code: " + rc
              + " Reason:" + reason + ".  More help may "
              + "be available in the host return codes "
              + "section of the help.";
          gotError = true;
        }

        // noEntries stays 0 unless rc was 0, so entries are parsed only after a successful reply.
        if (noEntries > 0) {
          int aIn1 = 0;
          int aIn2 = 0;
          int aIn3 = 0;
          int aIn4 = 0;
          int cmdByte1 = 0;
          k=0;

          // Each entry is 22 bytes: 4 address bytes read unsigned (so 200 prints as 200, not -56),
          // a 2-byte port, and 16 name bytes.
          while (noEntries > 0) {
            aIn1 = input.readUnsignedByte();
            aIn2 = input.readUnsignedByte();
            aIn3 = input.readUnsignedByte();
            aIn4 = input.readUnsignedByte();

            short portForHost = input.readShort();
            String nameToDo = "";
            for (int s=0; s < 16; s++) {
              cmdByte1 = input.readUnsignedByte();
              // The 16 name bytes are each passed through Decode.BackEBCDIC and concatenated, so
              // the name is always built from exactly 16 converted bytes.
              nameToDo = nameToDo + Decode.BackEBCDIC(cmdByte1);
            }

            String addressToPrt = "" + aIn1 + "." + aIn2 + "." + aIn3 + "." + aIn4;

            String resource = nameToDo + "+-+"+addressToPrt + "+-+" +portForHost;
            resources.add(resource);
            noEntries--;
            k++;
          }
          resources.trimToSize();
          // Natural String order compares from the start of the packed string, so rows come out
          // ordered by name and then by address.
          Collections.sort(resources);
        }
        input.close();
        echoSocket.close();

      } catch (UnknownHostException e) {
        CErrors.unknownHostError(errors, hostToDo, portIn);
        gotError = true;

      } catch  (IOException e) {
        CErrors.IOError(errors, hostToDo, portIn);
        gotError = true;
      } finally {
        // Runs on every path out of the try. Closing a socket that is already closed has no
        // effect.
        if (echoSocket != null) {
          try {
            echoSocket.close();
          } catch (IOException e) {
          }
        }
      }
    } /* end if */

    String resString = null;
    String nameToShow = null;
    String addrToShow = null;
    String port = null;
    int m=0;
    int n=0;
    String currentHostName = null;
    for (int r=0; r < k; r++) {
      resString = (String)resources.get(r);

      m = resString.indexOf("+-+");
      nameToShow = resString.substring(0, m);

      n = resString.indexOf("+-+", m+1);
      addrToShow = resString.substring(m+3, n);

      port = resString.substring(n+3, resString.length());

      page.append("<tr>");

      // The checkbox value is the entry name, so DoDeleteHost receives names in its Resources
      // parameter.
      page.append("<td><input type=checkbox name=Resources  value=\"" +
                  nameToShow+ "\"></td>");
      page.append("<td align=left><small>" +
                  nameToShow + "</small></td>");
      page.append("<td align=right><small>" +
                  addrToShow + "</small></td>");

      page.append("<td align=right><small>" +
                  port + "</small></td>");
      page.append("</tr>");
      if (addrToShow.compareTo(hostToDo) == 0) {
        if (port.compareTo(String.valueOf(portIn)) == 0) {
          currentHostName = nameToShow;
        }
      }
    } /* end for */


    /* ok, ready to show the options screen */
    out.println("<HTML><HEAD><TITLE>");
    out.println(title);
    out.println("</TITLE></HEAD><BODY>");
    StringBuffer menu = new StringBuffer(500);
    // Menu.setupMaster appends the master navigation into the menu buffer, which is printed and
    // then emptied.
    Menu.setupMaster(hostToDo, hostName, portToDo,
                     "DeleteHost.htm",
                     "DeleteHost",
                     "DeleteHost",
                     title, company, res, menu);

    out.println(menu.toString());
    menu.setLength(0);
    menu = null;

    // On error, the formatted error block takes the place of the collected rows.
    if (gotError) {
      page = CErrors.formatErrors(errors[0], errors[1]);
      out.println(page);
    }
    if (!gotError) {
      // Hidden fields carry host, port, host name and company forward, so DoDeleteHost gets the
      // same context. Each value is escaped because it comes straight from the request.
      out.println("<form action=\"" + htmlEscape(res.encodeURL("/"+company + "/servlet/DoDeleteHost")) + "\" method=POST" +
                  ">");
      out.println("<INPUT TYPE=Hidden Name=Host VALUE=\"" + htmlEscape(hostToDo) + "\">");
      out.println("<INPUT TYPE=Hidden Name=HostPort VALUE=\"" + htmlEscape(portToDo) + "\">");
      out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\"" + htmlEscape(hostName) + "\">");
      out.println("<INPUT TYPE=Hidden Name=Company VALUE=\"" + htmlEscape(company) + "\">");

      out.println("<center><br><table border=0 cellspacing=0><tr>");
      out.println("<td valign=top width=100>");
      out.println("<b> Select one or more hosts to delete. </b><br>");
      // The warning is shown whenever a HostName parameter came in, and it names the row matched
      // above.
      if (hostName != null) {
        out.println("<br><small><i>Note: Deleting <b>" + currentHostName + "</b> will result in" +
                    " all hosts being deleted.</i>" +
                    "</small><br>");
      }
      out.println("<INPUT TYPE=\"submit\" Value=\"Delete Host(s)\"></td>");
      out.println("<td width=50>&nbsp;</td>");
      out.println("<td valign=\"top\"><table cellspacing=0 cellpadding=3 border=2>");
      out.println("<th><small>Select</small></th>");
      out.println("<th><small>Name</small></th>");
      out.println("<th><small>Address</small></th>");
      out.println("<th><small>Port</small></th>");
      out.println(page);
      out.println("</table></td></tr></table></center>");
      out.println("</form>");
    }

    out.println("</BODY></HTML>");
    out.close();

  } /* end doGet */

  /**
   * Replaces the five HTML-special characters with entities so request text can sit inside
   * attribute values. String.valueOf turns null into "null", and "a<b" becomes "a&lt;b".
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
