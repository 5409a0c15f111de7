/*
 * Builds a client-workload report for a host. It reads host parameters and takes the refresh and
 * address-filter options from the session. After validating the user, it opens a socket to
 * Host/HostPort, sends one fixed binary request packet and reads back a list of client addresses
 * with byte counts. Each kept client becomes a table row linking to ClientDetails, ClientRoute and
 * ClientPing with the same host parameters. When nothing was read or an error occurred, the
 * formatted error replaces the table. The page can auto-refresh through a Refresh header.
 */
package com.melbedex.servlets.report;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.GFunctions;
import com.melbedex.util.IbmToJava;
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
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ClientWork extends HttpServlet implements SingleThreadModel
{
  /**
   * Makes a value safe for a query string using UTF-8 form encoding, for example "A B&C" becomes
   * "A+B%26C"; a null value goes through String.valueOf and is sent as the text "null".
   */
  private static String urlParam(String value) throws IOException
  {
    return URLEncoder.encode(String.valueOf(value), "UTF-8");
  }
  public void doPost(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    // POST is answered exactly like GET.
    doGet(req,res);
  }

  public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {

    // Get Request Parms
    String company        = null;
    String hostName       = null;
    String autoRefreshToDo          = "off";
    String wantUDP                  = "on";
    String wantLoopback             = "on";
    String refreshToDo              = "0";
    String title        = "Client Workload";
    String hostToDo     = null;
    String portToDo     = null;
    // Default port when HostPort is absent; only values from -32768 to 32767 parse.
    short  PortIn       = 5050;
    String Access       = "0";
    boolean gotError    = false;              // Did we get an error?
    String errHeader    = "";                 // What Type of Error
    String errText      = "";                 // Text Describing Error
    // Slot 0 holds the error header and slot 1 the text; the last failing step overwrites both.
    String [] Errors    = new String[2];

    Enumeration values = req.getParameterNames();
    String name;
    while (values.hasMoreElements())
    {
      name = (String) values.nextElement();
      // Parameters match exactly and case-sensitively, only the first value of each is used, and
      // unknown names are ignored.
      if (name.compareTo("Host") == 0)
         hostToDo = req.getParameterValues(name)[0];
      else
      if (name.compareTo("Company") == 0)
         company = req.getParameterValues(name)[0];
      else
      if (name.compareTo("Access") == 0)
         Access = req.getParameterValues(name)[0];
      else
      if (name.compareTo("HostPort") == 0)
      { portToDo = req.getParameterValues(name)[0];
        try
        {
          PortIn     = Short.parseShort(portToDo);
        }
        catch (NumberFormatException e)
        {
          // Records the port error; the user check and socket work below are then skipped.
          CErrors.invalidPortNumber(Errors);
          gotError = true;
        }
      } // Endif
      else
      if (name.compareTo("HostName") == 0)
         hostName = req.getParameterValues(name)[0];
    }
    // Get Refresh and Address Options from the Session
    HttpSession session = req.getSession(true);
    // The session options arrive in fixed order (auto-refresh flag, refresh seconds, loopback
    // filter, UDP filter) and replace the defaults declared above.
    String [] ParmList   = new String[4];
    GFunctions.getRefreshAddressOptions(ParmList,session,"4.0.Options");
    autoRefreshToDo    = ParmList[0];
    refreshToDo    = ParmList[1];
    wantLoopback    = ParmList[2];
    wantUDP     = ParmList[3];

    // Write Out Header
    res.setContentType("text/html");

    // Set up Output Stream
    PrintWriter out = res.getWriter();
    // Only the exact value "on" adds the header; for example a refresh value of "30" makes the
    // browser reload the report every 30 seconds.
    if(autoRefreshToDo.compareTo("on") == 0)
      res.setHeader("Refresh", refreshToDo);
    // Build Report into a Page Element
    StringBuffer   page   = new StringBuffer();
    // Becomes true only when at least one client row is appended; it decides between the table and
    // the error page.
    boolean GotData       = false;
    String RefreshDate  = "";
    String RefreshTime  = "";

    Socket     echoSocket   = null;
    InetAddress    iAddr  = null;
    InputStream    datain = null;

    // Validate User ID from XML Data
    if (!gotError)
    { gotError = CFunctions.gotUserIdNew(hostToDo,PortIn,session,
                                         Errors,req);
    }
    // The socket is opened only when the port parsed and the user check passed.
    if (!gotError)
    { try
      {
        iAddr        = InetAddress.getByName(hostToDo);
        echoSocket   = new Socket(iAddr, PortIn);

        // Get Data and Read In Output
        OutputStream         rawOut = echoSocket.getOutputStream();
        InputStream          rawIn  = echoSocket.getInputStream();
        BufferedOutputStream buffOut= new BufferedOutputStream(rawOut);
        DataOutputStream     dOut   = new DataOutputStream(buffOut);
        DataInputStream      input  = new DataInputStream(rawIn);

        // Define Packet Parms
        int   PCode1       = 254;
        int   PCode2       = 254;
        int   PCode3       = 3;
        int   PCode4       = 17;
        short CommandCode  = 68;
        String UserID      = "12345678";
        String Password    = "12345678";
        String Reserved    = "1234567890123456";
        // 46 equals the number of bytes written below: 4 zero bytes, 2 for the port, 2 for this
        // length, 4 code bytes, 2 for the command and 8 + 8 + 16 for the three strings.
        short  DataLength  = 46;

        dOut.write(0);
        dOut.write(0);
        dOut.write(0);
        dOut.write(0);
        // writeShort and the other DataOutputStream writes use big-endian order, so the port 5050
        // goes out as the bytes 0x13 0xBA.
        dOut.writeShort(PortIn);
        dOut.writeShort(DataLength);
        dOut.write(PCode1);
        dOut.write(PCode2);
        dOut.write(PCode3);
        dOut.write(PCode4);
        dOut.writeShort(CommandCode);
        dOut.writeBytes(UserID);
        dOut.writeBytes(Password);
        dOut.writeBytes(Reserved);
        // Without the flush the buffered packet would stay in memory and the host would never
        // answer.
        dOut.flush();

        // Read the Response Packet
        DataInputStream  Input = new DataInputStream(echoSocket.getInputStream());

        // A non-zero return code leaves the entry count at 0, which ends up as the "No data found"
        // page.
        short RC = Input.readShort();
        // The short after the return code, and on success the next short and int, are read only to
        // reach the entry count.
        Input.readShort();
        int NoEntries = 0;
        if (RC == 0)
        { Input.readShort();
          Input.readInt();
          NoEntries = Input.readShort();
        } // Endif
        int s = 0;
        int CmdByte1 = 0;
        boolean doEntry = true;
        // Read Refresh Date and Time
        if (NoEntries > 0)
        {
           // The refresh date is 10 single bytes and the time 8, each turned into a character by
           // Decode.BackEBCDIC and appended in order.
           for (s = 0; s < 10; s++)
           {
              CmdByte1 = Input.readUnsignedByte();
              RefreshDate = RefreshDate + Decode.BackEBCDIC(CmdByte1);
           }
           for (s = 0; s < 8; s++)
           {
              CmdByte1 = Input.readUnsignedByte();
              RefreshTime = RefreshTime + Decode.BackEBCDIC(CmdByte1);
           }
           // Read In Clients
           int AIn1       = 0;
           int AIn2       = 0;
           int AIn3       = 0;
           int AIn4       = 0;
           // Two ints sit between the time and the first entry; reading them here puts the stream
           // at the first client, and the loop later reassigns both variables.
           int inBytes    = Input.readInt();
           float TotInBytes  = 0.0f;
           double dblInBytes    = 0.0;
           int outBytes   = Input.readInt();
           float TotOutBytes = 0.0f;
           double dblOutBytes   = 0.0;
           // Access must be numeric here, otherwise Integer.parseInt throws NumberFormatException;
           // it is parsed only when entries exist.
           int accessNum  = Integer.parseInt(Access);

           // Each entry is 12 bytes: four unsigned address bytes, then the in and out counts as
           // ints, which IbmToJava.convertHex turns into floats.
           while (NoEntries > 0)
           {
             AIn1 = Input.readUnsignedByte();
             AIn2 = Input.readUnsignedByte();
             AIn3 = Input.readUnsignedByte();
             AIn4 = Input.readUnsignedByte();
             inBytes = Input.readInt();
             TotInBytes = IbmToJava.convertHex(inBytes);
             dblInBytes    = TotInBytes;
             outBytes = Input.readInt();
             TotOutBytes = IbmToJava.convertHex(outBytes);
             dblOutBytes   = TotOutBytes;
             NoEntries--;
             // The pattern groups by thousands with at least one digit, for example 1234567 prints
             // as "1,234,567" and 0 as "0".
             DecimalFormat commaFormat = new DecimalFormat("###,###,###,##0");
             // Determine if we should output
             doEntry = true;
             if (wantLoopback.compareTo("off") == 0)   // Dont do Loopback Address.
               if ((AIn1 == 127) && (AIn2 == 0) && (AIn3 == 0) && (AIn4 == 1))
                  doEntry = false;
             if (wantUDP.compareTo("off") == 0)   // Dont do UDP Address.
               if ((AIn1 == 255) && (AIn2 == 255) && (AIn3 == 255) && (AIn4 == 255))
                  doEntry = false;

             if (doEntry)
             {
               // The client address cell links to ClientDetails, carrying the four address bytes
               // as A1 to A4 plus the encoded host parameters.
               page.append("<tr><td><a href=" +
               res.encodeURL("ClientDetails?Host=" + urlParam(hostToDo) +
               "&HostPort=" + PortIn +
               "&HostName=" + urlParam(hostName) +
               "&Company=" + urlParam(company) +
               "&A1=" + AIn1 +
               "&A2=" + AIn2 +
               "&A3=" + AIn3 +
               "&A4=" + AIn4 +
               "&Access=" + urlParam(Access)) + "><small>" +
               AIn1 + "." + AIn2 + "." + AIn3 + "." + AIn4 + "</small></a></td>");
               page.append("</td><td align=right><small>" + commaFormat.format(dblInBytes) + "</small></td>");
               page.append("</td><td align=right><small>" + commaFormat.format(dblOutBytes) + "</small></td>");
               // Access level 2 gets the route and ping labels as plain text; every other level
               // gets links to ClientRoute and ClientPing with the dotted address.
               if (accessNum != 2)
                  page.append("<td><a href="+
                  res.encodeURL("ClientRoute?Host=" + urlParam(hostToDo) +
                  "&HostPort=" + PortIn +
                  "&HostName=" + urlParam(hostName) +
                  "&Company=" + urlParam(company) +
                  "&Address=" + AIn1 + "." + AIn2 + "." + AIn3 + "." + AIn4 +
                  "&Access=" + urlParam(Access)) + "><small> View Route" +
                  "</small></a></td>");
               else
                  page.append("<td><small> View Route</small></td>");
               if (accessNum != 2)
                  page.append("<td><a href="+
                  res.encodeURL("ClientPing?Host=" + urlParam(hostToDo) +
                  "&Company=" + urlParam(company) +
                  "&HostPort=" + PortIn +
                  "&HostName=" + urlParam(hostName) +
                  "&Address=" + AIn1 + "." + AIn2 + "." + AIn3 + "." + AIn4 +
                  "&Access=" + urlParam(Access)) + "><small> Do Ping" +
                  "</small></a></td>");
               else
                  page.append("<td><small> Do Ping</small></td>");
               // Each kept entry produces five cells, matching the five column headers printed
               // before the page.
               page.append("</tr>");
               GotData = true;
             } // Endif
            } // Endwhile
          } // Endif NoEntries
          // Closes the table whose opening tag and header row are printed later only when data was
          // found; without data the page is replaced anyway.
          page.append("</table></center>");
          // Close Connection, Etc.
          Input.close();
          echoSocket.close();
      } // Endtry
      catch (UnknownHostException e)
      {
        // Host-name lookup failures and any read or write failure, including the host closing the
        // stream early, become the error page.
        CErrors.unknownHostError(Errors,hostToDo,PortIn);
        gotError = true;
      }
      catch (IOException e)
      {
        CErrors.IOError(Errors,hostToDo,PortIn);
        gotError = true;
      }
      finally
      {
        // Closes the socket when an exception skipped the close above; a second close after
        // success throws nothing worth reporting, so errors are ignored.
        if (echoSocket != null)
        { try { echoSocket.close(); } catch (IOException e2) { }
        }
      }
     } // Endif
      // Write Out Title
      out.println("<HTML><HEAD><TITLE>");
      out.println(title);
      out.println("</TITLE></HEAD><BODY>");
      // Navigation: Build Navigation Bar and Write it Out
      StringBuffer menu = new StringBuffer(500);
      // The menu is built after the socket work, so its title and links do not depend on the host
      // reply.
      Menu.setupReports(hostToDo, hostName, portToDo,
                             "ClientWorkload.htm",
                             "SelectReport","RealTimeReports",
                             title, true, true, false,Access,company,res,menu);
      out.println(menu);
      menu.setLength(0);
      menu = null;
      // Build Page and Write It Out
      if (!GotData && !gotError)
      { Errors[0] = "No data found";
        Errors[1] = "No clients with sessions at the host. You may wish to make sure there is no problem accessing the host via the communications network and that the host and TCP/IP stack are functioning properly.";
      } // Endif
      // Error Handling: if no data, format the error page
      if (!GotData)
        page = CErrors.formatErrors(Errors[0],Errors[1]);

      // The refresh bar and table header are printed only around real rows, so the error page
      // appears without an empty table.
      if (GotData)
      { out.println("<center><table cellspacing=0 cellpadding=0 border=0><tr><td>");
        out.println("<b><small>AutoRefresh: " + autoRefreshToDo + "</small></b></td>");
        out.println("<td width=170>&nbsp;</td>");
        out.println("<td><b><small>Refresh: " + refreshToDo + " seconds</small></b></td>");
        out.println("<td width=170>&nbsp;</td>");
        // The Refresh link calls this servlet again with the same host parameters, and the session
        // options are read afresh.
        out.println("<td><a href="+
                     res.encodeURL("ClientWork?Host=" + urlParam(hostToDo) +
                     "&HostPort=" + PortIn +
                     "&Company=" + urlParam(company) +
                     "&HostName=" + urlParam(hostName) +
                "&ReportType=Application" +
                "&Access=" + urlParam(Access)) + "><small> Refresh" +
                "</small></a></td></tr></table></center>");
        out.println("<center><br><br><table cellspacing=0 cellpadding=3 border=2>");
        out.println("<th align=\"center\"><small>Client</th>");
        out.println("<th align=\"center\"><small>Bytes In</th>");
        out.println("<th align=\"center\"><small>Bytes Out</th>");
        out.println("<th align=\"center\"><small>Route Information</th>");
        out.println("<th align=\"center\"><small>Response Time</th>");
      } // Endif
      out.println(page);
      out.println("</BODY></HTML>");
      // Closing the writer ends the response.
      out.close();
    }
}
