/*
 * Serves a live report of the byte count for one application. It reads the request parameters,
 * authenticates through CFunctions and loads the refresh and graph options from the session. It
 * then sends a fixed-layout request over a socket to the given host and port and scans the
 * returned entries for the requested application. A rolling history of timed values is kept in
 * session attributes keyed by index plus a count, and this history is cleared when the application
 * changes. Finally it writes a menu, an options bar, a graph and a table, with the current row
 * first and stored rows newest first. doPost delegates to doGet, and SingleThreadModel serialises
 * requests to this servlet.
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
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ApplicationByteSelect extends HttpServlet implements
SingleThreadModel {
  /**
   * Replaces the five HTML-special characters with entities so request text can go into markup and
   * attribute values; null yields an empty string, and "a<b" yields "a&lt;b".
   */
  private static String escapeHtml(String s) {
    if (s == null)
      return "";
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * POST is handled exactly like GET, so the form may submit either way.
   */
  public void doPost(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {
  doGet(req, res);
}

  @SuppressWarnings("unchecked")
public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {

  // values taken from the request parameters
  String company = null;
  String hostToDo = null;
  String portToDo = null;
  // Stays at this default unless a HostPort parameter parses as a short.
  short PortIn = 5050;
  String hostName = null;
  String Access = "0";
  String title = "Bytes for ";
  String ApplNameLegend = "";
  // One element, because the graph below is drawn with a single series.
  String[] ApplByteOut = new String[1];
  String applToDoBytes = "";
  int intByteCount = 1;
  int k = 0;

  String applicationToDo = "";
  String autoRefreshToDo = "off";
  String refreshToDo = "0";
  String pointsToDo = "";
  int numPoints = 20;
  boolean gotError = false;
  String[] Errors = new String[2];

// get the form data name-value pairs out of the submitted form
  Enumeration values = req.getParameterNames();
  String name;
  // Only the first value of each parameter is used, and names not tested here, such as ReportType,
  // are ignored.
  while (values.hasMoreElements()) {
    name = (String) values.nextElement();
    // get the host value
    if (name.compareTo("Host") == 0) {
      hostToDo = req.getParameterValues(name)[0];
    }
    // get the company name
    else if (name.compareTo("Company") == 0) {
      company = req.getParameterValues(name)[0];
    }
    // get this person's access level
    else if (name.compareTo("Access") == 0) {
      Access = req.getParameterValues(name)[0];
    }
    // get the hostport
    else if (name.compareTo("HostPort") == 0) {
      portToDo = req.getParameterValues(name)[0];
      try {
        // Short.parseShort rejects text outside -32768..32767 or non-numeric text, so "70000"
        // records the invalid-port error and PortIn keeps its previous value.
        PortIn = (Short.parseShort(portToDo));
      } catch (NumberFormatException e) {
        CErrors.invalidPortNumber(Errors);
        gotError = true;
      }
    }
    // get the application name
    else if (name.compareTo("Application") == 0) {
      applicationToDo = req.getParameterValues(name)[0];
      // The title grows with the name, so Application=PAYROLL gives "Bytes for PAYROLL".
      title = title + applicationToDo;
    }
    // get the host name
    else if (name.compareTo("HostName") == 0) {
      hostName = req.getParameterValues(name)[0];
    }
  }

  String[] ParmList = new String[4];

  HttpSession session = req.getSession(true);
  StringBuffer page = new StringBuffer();

  // Error if no application was entered
  if (applicationToDo.length()==0){
    gotError=true;
    CErrors.noVariableEntered(Errors,"application");
   }

  // Check the user for authentication
  if (!gotError) {
    // Authentication runs only if the earlier checks passed, and its result decides whether
    // options are loaded and the host is queried.
    gotError = CFunctions.gotUserIdNew(hostToDo, PortIn, session, Errors,req);
  }

  if(!gotError) {
    // Get the options they want for their system, if none use defaults
    GFunctions.getRefreshAddressOptions(ParmList, session, "4.0.Options");
    // Positions 0 and 1 of ParmList carry the autorefresh flag and the refresh seconds read under
    // "4.0.Options".
    autoRefreshToDo = ParmList[0];
    refreshToDo = ParmList[1];
// get their track options
    String GraphOptions = GFunctions.getGraphOption("4.0.SelectedApplBytes",session,"", true);

// decode options of track report
    String[] Options = new String[100];
    GFunctions.decodeAllOptions(GraphOptions,Options);
    // Slot 8 of the decoded graph options is the point count, which limits how many history rows
    // are shown and kept.
    numPoints = Integer.parseInt(Options[8]);
  } //NO ERROR

  res.setContentType("text/html");
  java.io.PrintWriter out = res.getWriter();

  // Check if they have the servlet autorefresh on
  if (!gotError && autoRefreshToDo.compareTo("on") == 0) {
    // The browser reloads this page after the number of seconds taken from the options.
    res.setHeader("Refresh", refreshToDo);
  }
  
  // Get the real time report
  String RefreshDate = "";
  String RefreshTime = "";
  String[] Appls = new String[100];
  String[] Bytes = new String[100];
  String[] Times = new String[100];
  String TimeRead = "";
  String TimeNow = "";
  Socket echoSocket = null;
  InetAddress iAddr = null;
  InputStream datain = null;
  boolean GotData = false;
  // Groups digits for display, so 1234567 prints as "1,234,567".
  DecimalFormat commaFormat = new DecimalFormat("###,###,###,##0");
  if (!gotError) {
    // socket for host and hostport
    try {

      iAddr = InetAddress.getByName(hostToDo); // get host
      echoSocket = new Socket(iAddr, PortIn); // open the socket
      OutputStream rawOut = echoSocket.getOutputStream();
      InputStream rawIn = echoSocket.getInputStream();
      BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
      DataOutputStream dOut = new DataOutputStream(buffOut);
      new DataInputStream(rawIn);

      int PCode1 = 0xFE;
      int PCode2 = 0xFE;
      int PCode3 = 0x03;
      int PCode4 = 0x11;
      short CommandCode=0x42;
      String UserID = "12345678";
      String Password = "12345678";
      String Reserved = "1234567890123456";

      short DataLength = 46;
      // The request is four zero bytes, then port and length as big-endian shorts, four code
      // bytes, the command short, and fixed text fields of 8, 8 and 16 characters written as one
      // byte each.
      dOut.write(0);
      dOut.write(0);
      dOut.write(0);
      dOut.write(0);
      dOut.writeShort(PortIn);
      dOut.writeShort(DataLength); // length
      dOut.write(PCode1);
      dOut.write(PCode2);
      dOut.write(PCode3);
      dOut.write(PCode4);
      dOut.writeShort(CommandCode);
      dOut.writeBytes(UserID); // userid
      dOut.writeBytes(Password); // password
      dOut.writeBytes(Reserved); // reserved
      // The stream is buffered, so without this flush the request would not reach the host and the
      // read below would wait.
      dOut.flush();

      DataInputStream input = new DataInputStream(echoSocket.getInputStream());

      // The entry header is read only when RC is zero; otherwise NoEntries stays 0 and no entries
      // are read.
      short RC = input.readShort();
      short RRC = input.readShort();

      int NoEntries = 0;
      if (RC == 0) {
        // These two values are read only to move the stream to the entry count.
        short EntryLength = input.readShort(); // entry length
        int Unused = input.readInt();
        NoEntries = input.readShort();
      }

      int s;

      // Get Service Detail Info
      if (NoEntries > 0) {
        int CmdByte1;
        // Get Refresh Date
        for (s = 0; s < 10; s++) {
          // The date (10 bytes), the time (8 bytes) and the two ints after them are decoded one
          // byte at a time with Decode.BackEBCDIC, mainly to keep the stream aligned on the first
          // entry.
          CmdByte1 = input.readUnsignedByte();
          RefreshDate = RefreshDate + (Decode.BackEBCDIC(CmdByte1));
        } // date
        for (s = 0; s < 8; s++) {
          CmdByte1 = input.readUnsignedByte();
          RefreshTime = RefreshTime + (Decode.BackEBCDIC(CmdByte1));
        } // time
        int PartBytes = input.readInt();
        int TotalBytes = input.readInt();
        // Every entry is read in full, an 8-byte name and two ints, even when it does not match,
        // so the next entry starts at the right offset.
        while (NoEntries > 0) {
          String ApplName = "";
          for (s = 0; s < 8; s++) {
            CmdByte1 = input.readUnsignedByte();
            ApplName = ApplName + (Decode.BackEBCDIC(CmdByte1));
          }
          // Get In Work
          int InWork = input.readInt();
          // The raw int goes through IbmToJava.convertHex and is widened to double for
          // DecimalFormat.
          float TotInWork = IbmToJava.convertHex(InWork);
          double dblWork = TotInWork;
          int TotalCPU = input.readInt();

          // get current time on server
          GregorianCalendar myCalendar = new GregorianCalendar();
          int nHour = myCalendar.get(Calendar.HOUR_OF_DAY);
          int nMinutes = myCalendar.get(Calendar.MINUTE);
          int nSeconds = myCalendar.get(Calendar.SECOND);
          String MinFill = "";
          if (nMinutes < 10)
            MinFill = "0";
          String SecFill = "";
          if (nSeconds < 10)
            SecFill = "0";
          TimeNow = "" + nHour + ":" + MinFill + nMinutes + ":" + SecFill
            + nSeconds;

          // Names are padded to 8 bytes, so they are trimmed before the exact, case-sensitive
          // match.
          String trimAppl = ApplName.trim();
          DecimalFormat NoCommas = new DecimalFormat("###########0");
          if (applicationToDo.compareTo(trimAppl) == 0) {
            GotData = true;
            Appls[k] = trimAppl;
            Times[k] = TimeNow;
            // This pattern prints digits only, with half-even rounding, so 1234567.6 becomes
            // "1234568", and Long.parseLong can read the stored history back later.
            Bytes[k] = NoCommas.format(dblWork);
            // If several entries match, the last one read is the value kept for the trend.
            applToDoBytes=Bytes[k];
            k++;
// output to the client the data
          page.append("<tr><td><small>" + ApplName + "</small></td>");
          page.append("<td align=right><small>" + commaFormat.format(dblWork)
            + "</small></td>");
          page.append("<td><small>" + TimeNow + "</small></td>");
          page.append("</tr>");

          }
// decrement the loop
          NoEntries--;

        } // while more entries
      }
      // This only records an error message; page is replaced by the errors later because GotData
      // is false.
      if (!GotData) {
        CErrors.noApplsActive(Errors);
      }
      input.close();
      echoSocket.close();

    } catch (UnknownHostException e) {
      CErrors.unknownHostError(Errors, hostToDo, PortIn);
      gotError = true;
    } catch (IOException e) {
      CErrors.IOError(Errors, hostToDo, PortIn);
      gotError = true;
    } finally {
      if (echoSocket != null) {
        try {
          // Runs on every path, so the socket is closed even when a read throws.
          echoSocket.close();
        } catch (IOException e) {
        }
      }
    }
  } // no error
  // The last reported application is kept in the session; a different one, or none yet stored,
  // resets the history.
  String ApplSaved = (String) session
    .getValue("RealReports.BApplication");
  if (ApplSaved == null)
    ApplSaved = "";


// Check their selected application to decide if we should clear old sessions
  if (applicationToDo.compareTo(ApplSaved) != 0) {

   // remove old track variables
   session.removeValue("RealReports.ApplBytes");
   session.removeValue("RealReports.ApplBytesLabelLast");
   String BCount = (String) session.getValue("RealReports.ApplBytesCount");
   int intBCount = 1;
   try {
     intBCount = Integer.parseInt(BCount);
   } catch (Exception e) {
   }
   session.removeValue("RealReports.ApplBytesCount");

   // remove the previous set of graph points
    for (int t=1;t<numPoints;t++) {
    session.removeValue("RealReports.ApplBytesTime"+t);
    session.removeValue("RealReports.ApplBytesValue"+t);
   }
   // Save current application in Session
    session.putValue("RealReports.BApplication"
       ,applicationToDo);
    // Restarting the count at 1 makes the next stored point go to index 1.
    session.putValue("RealReports.ApplBytesCount","1");
  }
  // k is above zero only when a matching entry was read on this request.
  if (k > 0) {

   String[] ValueLabel=null;
   ValueLabel = new String[2];
   // getTrendTotal fills ValueLabel, and its slot 1 is used as the series data and slot 0 as the
   // legend.
   GFunctions.getTrendTotal("4.0.SelectedApplBytes","RealReports.ApplBytes",applToDoBytes,numPoints,session,ValueLabel);
   ApplByteOut[0]=ValueLabel[1];
   ApplNameLegend = ValueLabel[0];
   String BytesCount = (String)session.getValue("RealReports.ApplBytesCount");
   intByteCount = 1;
   try {
     intByteCount = Integer.parseInt(BytesCount);
   } catch (Exception e) {
   }


// get the previous set of data and output it
   int End = 0;
    int v;
    // Rows are listed from index count-1 down to End+1. For example, with 20 points and a count of
    // 25, End is 5, index 4 is removed and rows 24 to 6 are shown; with a count of 5, rows 4 to 1
    // are shown.
    int t = intByteCount-1;
    // once more points are stored than shown, drop the oldest one
    if (intByteCount > numPoints) {
      End = intByteCount - numPoints;
      v = End - 1;
      session.removeValue("RealReports.ApplBytesTime"+v);
      session.removeValue("RealReports.ApplBytesValue"+v);
    }
    for (;t>End;t--) {

      String BytesTime = (String)session.getValue("RealReports.ApplBytesTime"+t);
      String BytesValue = (String)session.getValue("RealReports.ApplBytesValue"+t);
      long BytesLong = Long.parseLong(BytesValue);
      // add data to the html string
      page.append("<tr><td><small>"+escapeHtml(applicationToDo)+"</small></td>");
      page.append("<td align=right><small>"+commaFormat.format(BytesLong)+
"</small></td>");
      page.append("<td><small>"+BytesTime+"</small></td>");
      page.append("</tr>");
    }
//  Close table
      page.append("</table>");
// Save current data for later
    session.putValue("RealReports.ApplBytesTime"+intByteCount,TimeNow);
    session.putValue("RealReports.ApplBytesValue"+intByteCount,applToDoBytes);
    intByteCount++;
    BytesCount = Integer.toString(intByteCount);
    session.putValue("RealReports.ApplBytesCount",BytesCount);
    } //Got Service Data to output

  if (TimeRead.compareTo("") == 0)
    TimeRead = TimeNow;
  out.println("<HTML><HEAD><TITLE>");
  out.println(escapeHtml(title));
  out.println("</TITLE></HEAD><BODY>");

  StringBuffer menu = new StringBuffer(500);
  Menu.setupReports(hostToDo,hostName,portToDo,"SelectedApplBytes.htm","SelectReport"
    ,"RealTimeReports",applicationToDo,true,false,true,Access,company,res,menu);
  out.println(menu);
  menu.setLength(0);
  menu = null;

  // With no matching entry, the page body becomes the formatted messages from Errors, discarding
  // any rows built.
  if (!GotData) {
    page = CErrors.formatErrors(Errors[0], Errors[1]);
  }

  if (GotData) {

// Output Options options to page
    out.println("<center><table cellspacing=0 cellpadding=0 border=0><tr>");
    out.println("<td><b><small>AutoRefresh: " + autoRefreshToDo +
"</b></small></td>");
    out.println("<td width=150>&nbsp;</td>");
    out.println("<td><b><small>Refresh: " + refreshToDo +
      " seconds</b></small></td>");
    out.println("<td width=150>&nbsp;</td>");
    out.println("<td><b><small>Points: " + numPoints +
"</b></small></td>");
    out.println("<td width=150>&nbsp;</td>");
    // The link repeats the current parameters so a click re-runs the report; encodeURL may add
    // session data, and the result is escaped for the attribute.
    out.println(
"<td><a href=\"" + escapeHtml(res.encodeURL("ApplicationByteSelect?Host=" + hostToDo +
      "&HostPort=" + PortIn +
      "&HostName=" + hostName +
      "&Company=" + company +
      "&ReportType=Application" +
      "&Access=" + Access +
      "&Application=" + applicationToDo
    )) + "\"><small>Refresh</small></a></td></tr></table>");

// obtain the graphic with the time values
    String Logo = GFunctions.getLogo("4.0.SelectedApplBytes",applicationToDo +
" Bytes",session);
    out.println(Logo);

 // get the graph height, width, and type
    String DefaultHeight = "300";
    String DefaultWidth = "700";
    String DefaultType = "Area";
    String DefaultBarFormat = "No";
    String[] SeriesNames = new String[1];
    SeriesNames[0]="Bytes";
    // output multiple series chart - Total activity
    StringBuffer Page1;

    // k becomes the number of graph points: numPoints when more are stored, otherwise count-1. For
    // example, a count of 6 after the increment gives 5 points.
    if (intByteCount > numPoints) {
        k = numPoints;
    }
    else
        k = intByteCount-1;

    Page1 = GFunctions.getMultSeriesGraph("4.0.SelectedApplBytes",k,ApplNameLegend,"Bytes for "+applicationToDo,"# of Bytes",SeriesNames,ApplByteOut,session,DefaultType,DefaultHeight,DefaultWidth,DefaultBarFormat,1);
    out.println("<center><br>" + Page1 + "</center>");

    // Only the header is written here; the rows and the closing tag come from page, below.
    out.println("<center><br><table cellspacing=0 cellpadding=3 border=2>");
    out.println("<th align=\"center\"><small>Name</small></th>");
    out.println("<th align=\"center\"><small>Number of Bytes</small></th>");
    out.println("<th align=\"center\"><small>Time</small></th>");


  }
  // page holds either the table rows or the error text, depending on GotData.
  out.println(page + "</center>");
  out.println("</BODY></HTML>");
  out.close();



}// end do
}
