/*
 * Builds an HTML response-time report for a chosen set of IPv4 addresses by querying a monitoring
 * host over a raw TCP socket. doGet reads the request parameters, checks that at least one
 * resource was chosen and that the user id lookup succeeds, then sends a fixed binary request and
 * parses the reply. The reply is a series of entries, each an address followed by packet-size
 * rows, and rows whose address matches a chosen resource are buffered into page. The menu, a
 * refresh bar with a self-link, the table header and the buffered rows are then written in that
 * order, and collected errors replace the table when no data was read.
 */
package com.melbedex.servlets.report;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.GFunctions;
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
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * SingleThreadModel makes the container keep two requests from running doGet on one instance at
 * the same time.
 */
public class RealTimeReport extends HttpServlet implements SingleThreadModel {

  public
  RealTimeReport() { }

  public void
  doPost(HttpServletRequest req,
         HttpServletResponse res)
    throws ServletException, IOException
  {
    // POST is handled exactly like GET, so the report's parameters work from either form method.
    doGet(req,res);
  }


  public void
  doGet(HttpServletRequest req, 
        HttpServletResponse res)
    throws ServletException, IOException 
  {


    String company = null;

    String hostName = null;

    // Filled by GFunctions.getRefreshAddressOptions; only slots 0 and 1 are read, as the
    // auto-refresh flag and the interval.
    String[] ParmList1 = new String[4];

    boolean GotData = false;
    String autoRefreshToDo = "off";
    String refreshToDo = "0";
    String title = "Response Time Report";
    String hostToDo = null;
    String  portToDo = null;
    // Used as the port when no HostPort parameter is sent.
    short PortIn = 5050;

    String Access = "0";


    boolean gotError = false;
    String[] Errors = new String[2];
    // Holds the chosen addresses; numResources counts the filled slots from index 0.
    String[] Resources = new String[1200];
    short numResources = 0;
    StringBuffer page = new StringBuffer();
    String RefreshDate = "";
    String RefreshTime = "";

    Enumeration values = req.getParameterNames();
    while (values.hasMoreElements()) {
      String name = (String)values.nextElement();
      if (name.compareTo("Host") == 0) {
        hostToDo = req.getParameterValues(name)[0];
      }
      else if (name.compareTo("Company") == 0) {
        company = req.getParameterValues(name)[0];
      }
      else if (name.compareTo("Resource") == 0) {
        boolean gotIt = false;
        short t = 0;
        // Copies each value of the multi-valued Resource parameter by indexing until an exception
        // ends the loop, so t ends equal to the count copied; with three values, indexes 0 to 2
        // are copied, index 3 throws and numResources becomes 3.
        while (!gotIt) {
          try {
            Resources[t] = req.getParameterValues(name)[t];
            t++;
          }
          catch (Exception e){
            gotIt = true;
          }
        }
        numResources = t;
      }
      else if (name.compareTo("Access") == 0) {
        Access = req.getParameterValues(name)[0];
      }
      else if (name.compareTo("HostPort") == 0) {
        portToDo = req.getParameterValues(name)[0];
        try {
        // Non-numeric text and values above 32767 fail parseShort, and negative values are sent to
        // the same handler, so all three record the invalid-port error.
        PortIn = Short.parseShort(portToDo);
        if (PortIn < 0) {
          throw new NumberFormatException(portToDo);
        }
        }
        catch (NumberFormatException e){
          CErrors.invalidPortNumber(Errors);
          gotError = true;
        }

      }
      else if (name.compareTo("HostName") == 0) {
        hostName = req.getParameterValues(name)[0];
      }
    }


    PrintWriter out = res.getWriter();
    res.setContentType("text/html");


    // Checked after the loop so a request with no Resource parameter at all is also reported.
    if (numResources == 0) {
      CErrors.noResourceChosen(Errors);
      gotError = true;
    }
    HttpSession session = req.getSession(true);



//Got The User ID

    if (!gotError) {

			// The lookup's result becomes gotError, so true means it failed; it runs only when the
			// input passed, so the host is not contacted with bad parameters.
			gotError = CFunctions.gotUserIdNew(hostToDo,PortIn,session,Errors,req);
    }

 
    if (!gotError) {


      GFunctions.getRefreshAddressOptions(ParmList1,session,"4.0.Options");
      autoRefreshToDo = ParmList1[0];
      refreshToDo = ParmList1[1];

      if (autoRefreshToDo.compareTo("on") == 0) {
        // A Refresh header holding a number of seconds makes the browser reload the page after
        // that delay.
        res.setHeader("Refresh",refreshToDo);
       }

      Socket echoSocket = null;
      InetAddress iAddr  = null;
      InputStream datain = null;
      int NoEntries = 0;
      int NoPackets = 0;
      int PktSize =  0;
      int AvgRT = 0;
      int MaxRT = 0;
      int MinRT = 0;
      int NumSamples = 0;
      int PktLoss = 0;
      int AIn1 = 0;
      int AIn2 = 0;
      int AIn3 = 0;
      int AIn4 = 0;


     try {
      iAddr = InetAddress.getByName(hostToDo);
      echoSocket = new Socket(iAddr,PortIn);





      OutputStream RawOut = echoSocket.getOutputStream();
      InputStream RawIn = echoSocket.getInputStream();


      BufferedOutputStream BuffOut = new BufferedOutputStream(RawOut);
      DataOutputStream DOut = new DataOutputStream(BuffOut);
      DataInputStream  DIn  = new DataInputStream(RawIn);


      int PCode1 = 254;
      int PCode2 = 254;
      int PCode3 = 3;
      int PCode4 = 17;
      short CommandCode = 65;
      String UserID = "12345678";
      String Password = "12345678";
      String Reserved = "1234567890123456";
      short DataLength = 41;
      int RC = 0;


  // DataOutputStream writes shorts big-endian and writeBytes sends the low byte of each character,
  // so the frame is four zero bytes, the port, the data length, four code bytes, the command and
  // three fixed ASCII fields.
  DOut.write(0);
  DOut.write(0);
  DOut.write(0);
  DOut.write(0);
  DOut.writeShort(PortIn);
  DOut.writeShort(DataLength);

  DOut.write(PCode1);
  DOut.write(PCode2);
  DOut.write(PCode3);
  DOut.write(PCode4);
  DOut.writeShort(CommandCode);
  DOut.writeBytes(UserID);
  DOut.writeBytes(Password);
  DOut.writeBytes(Reserved);





      // The bytes sit in BufferedOutputStream until flushed; without this the host never sees the
      // request and the first readShort blocks.
      DOut.flush();

      DataInputStream input = new DataInputStream(echoSocket.getInputStream());


      // The reply opens with a return code and a second short that is discarded; only a zero code
      // is followed by the entry count, otherwise NoEntries stays 0 and the no-resources error is
      // recorded.
      RC = input.readShort();
      input.readShort();
     
     if (RC == 0) {
        // Skip1 and RepType are read only to move the stream to the entry count.
        int Skip1 = input.readShort();
        int RepType = input.readInt();
        NoEntries = input.readShort();
      }


        
      if (NoEntries == 0) {
        CErrors.noResourcesMonitored(Errors);
        gotError = true;
      }

      int k = 0;
      int s = 0;
      boolean doEntry=false;
      int j = 0;



    if (NoEntries > 0) {
      GotData = true;
      k = 0;
      // The refresh date is 10 bytes and the time 8, each byte converted through Decode.BackEBCDIC
      // and appended in order.
      for(s = 0; s < 10 ; s++) {
          int CmdByte = input.readUnsignedByte();
          RefreshDate  = RefreshDate + Decode.BackEBCDIC(CmdByte);
        }
      for(s = 0; s < 8 ; s++) {
          int CmdByte = input.readUnsignedByte();
          RefreshTime  = RefreshTime + Decode.BackEBCDIC(CmdByte);
        }
    while(NoEntries > 0) {

       AIn1 = input.readUnsignedByte();
       AIn2 = input.readUnsignedByte();
       AIn3 = input.readUnsignedByte();
       AIn4 = input.readUnsignedByte();

       doEntry = false;
       for (j = 0; j < numResources && !doEntry; j++) {
         if (Resources[j].compareTo(AIn1 + "." + AIn2 + "." + AIn3 + "." + AIn4) == 0) {
           doEntry = true;
         }
       }

       NoPackets = input.readShort();

        // Each row is six shorts and is read whether or not the address matched, so the stream
        // stays aligned with the next entry; only matched rows are appended.
        while(NoPackets > 0) {

          PktSize = input.readShort();
          MinRT = input.readShort();
          AvgRT = input.readShort();
          MaxRT = input.readShort();
          PktLoss = input.readShort();
          NumSamples = input.readShort();

          if (doEntry) {
          page.append("<tr><td><small>" + AIn1 + "." + AIn2 + "." + AIn3 + "." + AIn4 + "</small></td>");
          page.append("<td align=right><small>" + PktSize + "</small></td>");
          page.append("<td align=right><small>" + MinRT + "</small></td>");
          page.append("<td align=right><small>" + AvgRT + "</small></td>");
          page.append("<td align=right><small>" + MaxRT + "</small></td>");
          page.append("<td align=right><small>" + PktLoss + "</small></td>");
          page.append("<td align=right><small>" + NumSamples + "</small></td>");
          page.append("</tr>");
          doEntry = true;
          }


          NoPackets--;
        }
        NoEntries--;
        k++;
        // A row of asterisks follows each matched entry to separate it from the next.
        if (doEntry) {
        page.append("<tr><td><small> * </small></td>");
        page.append("<td><small> * </small></td>");
        page.append("<td><small> * </small></td>");
        page.append("<td><small> * </small></td>");
        page.append("<td><small> * </small></td>");
        page.append("<td><small> * </small></td>");
        page.append("<td><small> * </small></td>");
        page.append("</tr>");
        }
     }
     }


     // Only the closing tag is buffered; the opening table tag and headers are printed later,
     // before page.
     page.append("</table>");

    // Closing the socket's input stream also closes the socket, so the following close has nothing
    // left to do.
    input.close();
    echoSocket.close();


    }
    catch (UnknownHostException e) {
    CErrors.unknownHostError(Errors,hostToDo,PortIn);
    gotError = true;
    }
    catch (IOException e) {
    // A reply cut short raises EOFException, an IOException, so it ends here too; clearing GotData
    // makes the partly built rows give way to the error block.
    if (echoSocket != null) {
      try {
        echoSocket.close();
      }
      catch (IOException ce) {
      }
    }
    CErrors.IOError(Errors,hostToDo,PortIn);
    gotError = true;
    GotData = false;
    }

        }

    out.println("<HTML><HEAD><TITLE>");
    out.println(title);
    out.println("</TITLE></HEAD><BODY>");

    StringBuffer menu = new StringBuffer(500);
    // Menu.setupReports writes its markup into menu, which is printed before any report content.
    Menu.setupReports(hostToDo,hostName,portToDo,"RTReport.htm","SelectReport","RealTimeReports",title,true,false,false,Access,company,res,menu);
    out.println(menu);
    menu.setLength(0);
    menu = null;
    if (!GotData) {
      // page is replaced, so without data only the formatted errors follow the menu.
      page = CErrors.formatErrors(Errors[0],Errors[1]);
     }


    if (GotData) {
      out.println("<center><table cellspacing=0 cellpadding=0 border=0><tr>");
      out.println("<td><b><small>AutoRefresh: " + autoRefreshToDo + "</small></b></td>");
      out.println("<td width=170>&nbsp;</td>");
      out.println("<td><b><small>Refresh: " + refreshToDo + " seconds</small></b></td>");
      out.println("<td width=170>&nbsp;</td>");
      String resOut = "";
      for(int t = 0;  t < numResources; t++)
          {
            resOut += "&Resource=" + encodeParam(Resources[t]);
          }
      out.println("<td><a href=" + res.encodeURL("RealTimeReport?Host=" + encodeParam(hostToDo) + "&HostPort=" + PortIn + "&HostName=" + encodeParam(hostName)+ "&Company=" + encodeParam(company) + "&ReportType=report" + resOut + "&Access=" + encodeParam(Access)) + "><small>Refresh</small></a></td></tr></table></center>");
	    out.println("<center><br><table cellspacing=0 cellpadding=3 border=2>");
      out.println("<th><small>Address</small></th>");
      out.println("<th><small>Packet Size</small></th>");
      out.println("<th><small>Min RT</small></th>");
      out.println("<th><small>Avg RT</small></th>");
      out.println("<th><small>Max RT</small></th>");
      out.println("<th><small>Packet Loss</small></th>");
      out.println("<th><small>Sample Size</small></th>");
      }

  // page holds either the matched rows with the closing table tag or the error block.
  out.println(page);

  out.println("</BODY></HTML>");
  out.close();
  }

  // URL-encodes a query value; null is written as "null"
  private static String
  encodeParam(String value)
    throws IOException
  {
    // UTF-8 is a charset every Java runtime must support, so the declared encoding exception is
    // not expected here.
    return URLEncoder.encode(String.valueOf(value), "UTF-8");
  }
}
