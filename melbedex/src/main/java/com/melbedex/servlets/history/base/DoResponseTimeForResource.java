/*
 * Builds a response-time history page for one resource address by parsing request parameters into
 * a time window, report span and address, checking the user through CFunctions, and sending a
 * binary query over a socket to the host and port named in the request. The reply carries one
 * block per packet size, and each block holds a fixed count of minimum, average and maximum
 * response-time triples. These triples become comma-separated series and an x-axis legend, or HTML
 * table rows. Depending on the report type, the page then holds the table or three graphs, or a
 * formatted error if no data arrived, and the standard history menu goes above it.
 */
package com.melbedex.servlets.history.base;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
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
import java.net.UnknownHostException;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * <p>Description: Servlet for Response Time for Resource requests.</p>
 */

public class DoResponseTimeForResource extends HttpServlet implements SingleThreadModel {

    /**
     * Delegates to doGet so POST and GET requests are handled the same way.
     */
    public void doPost (HttpServletRequest req, HttpServletResponse res)throws ServletException,IOException{
        doGet(req,res);
    }

    /**
     * Runs the whole request in one pass: parse parameters, validate, query the host, build series
     * or rows, then write title, menu and page. gotError gates each later stage, while only
     * gotData decides whether the result or the error text is written.
     */
    public void doGet (HttpServletRequest req, HttpServletResponse res)throws ServletException,IOException{
//This variable used in standard menu
        String company = null;
        // Parsed from HostPort and used both as the socket port and as a two-byte field in the
        // request header.
        short portIn = 0;
        String hostName = null;  //this variable used in standard menu
//Initialize request variables
        String hostToDo = null;
        String portToDo = null;
        // Stays "0" when the request has no Access parameter; it is only passed on to the menu.
        String access = "0";
        String startYearToDo = "";
        String startDayToDo = "";
        String startMonthToDo = "";
        String startJulDayToDo = "";
        int startDay = 0;
        int startMonth = 0;
        short startYear = 0;
        int startJulDay = 0;
        String startHourToDo = "";
        int startHour = 0;
        String endHourToDo = "";
        // Stays 23 unless a non-empty EndHour is given, so an absent end hour runs to the last
        // hour of the day.
        int endHour = 23;  //default all day
        int endDay = 0;
        int endMonth = 0;
        int endJulDay = 0;
        String numberToDo = "";
        int numberIn = 0;
        String reportSpanToDo = "";
        String reportTypeToDo = "";
        String reportNameToDo = "";
        String applicationToDo = "";
        String addressToDo = "";
        String resourceToDo = "";
        StringBuffer page = new StringBuffer();
        int reportType = 0;
        int reportSpan = 0;
//Set address variables
        int a1 = 0;
        int a2 = 0;
        int a3 = 0;
        int a4 = 0;
//Used for error codes
        boolean gotError = false;
        // Holds a title and a message, filled by whichever stage fails first and rendered only
        // when no data was produced.
        String[] errors = new String[2];
        res.setContentType("text/html");
        PrintWriter out = res.getWriter();
//Get values from request
        for (Enumeration values=req.getParameterNames(); values.hasMoreElements(); ){
          String name = (String)values.nextElement();
          if (name.compareTo("Host")==0)hostToDo = req.getParameterValues(name)[0];
          else if (name.compareTo("Company")==0)company = req.getParameterValues(name)[0];
          else if (name.compareTo("HostName")==0)hostName = req.getParameterValues(name)[0];
          else if (name.compareTo("Access")==0)access = req.getParameterValues(name)[0];
          else if (name.compareTo("HostPort")==0){
             portToDo = req.getParameterValues(name)[0];
             try{portIn = Short.parseShort(portToDo);}
             catch (NumberFormatException nfe){gotError = true;}
          }
          else if (name.compareTo("StartHour")==0){
              startHourToDo = req.getParameterValues(name)[0];
              // An empty start hour means hour 0; non-empty text must parse as an int.
              if (startHourToDo.length()==0)startHour=00;
              else {
                  try{startHour = Integer.parseInt(startHourToDo);}
                  catch (NumberFormatException nfe){gotError = true;}
              }
          }
          else if (name.compareTo("StartYear")==0){
              startYearToDo = req.getParameterValues(name)[0];
              if (startYearToDo.length()==0)startYear=00;
              else {
                  // The year is kept as a short because it is written as two bytes in the request
                  // and also drives the leap-year test below.
                  try{startYear = Short.parseShort(startYearToDo);}
                  catch (NumberFormatException nfe){gotError = true;}
              }
          }
          else if (name.compareTo("StartDay")==0){
              startDayToDo = req.getParameterValues(name)[0];
              if (startDayToDo.length()==0)startDay=0;
              else {
                  try{startDay = Integer.parseInt(startDayToDo);}
                  catch (NumberFormatException nfe){gotError = true;}
              }
          }
          else if (name.compareTo("StartJulDay")==0){
              startJulDayToDo = req.getParameterValues(name)[0];
              if (startJulDayToDo.length()==0)startJulDay=0;
              else {
                  try{startJulDay = Integer.parseInt(startJulDayToDo);}
                  catch (NumberFormatException nfe){gotError = true;}
              }
          }
          else if (name.compareTo("StartMonth")==0){
              startMonthToDo = req.getParameterValues(name)[0];
              if (startMonthToDo.length()==0)startMonth=00;
              else {
                  try{startMonth = Integer.parseInt(startMonthToDo);}
                  catch (NumberFormatException nfe){gotError = true;}
              }
          }
          else if (name.compareTo("EndHour")==0){
              endHourToDo = req.getParameterValues(name)[0];
              if (endHourToDo.length()==0)endHour=23;
              else {
                  try{endHour = Integer.parseInt(endHourToDo);}
                  catch (NumberFormatException nfe){gotError = true;}
              }
          }
          else if (name.compareTo("ReportType")==0){
              reportTypeToDo = req.getParameterValues(name)[0];
              // ReportType 0 yields an HTML table and 1 yields graphs; any other value produces
              // neither.
              try{reportType = Integer.parseInt(reportTypeToDo);}
              catch (NumberFormatException nfe){gotError = true;}
          }
          else if (name.compareTo("ReportName")==0)reportNameToDo = req.getParameterValues(name)[0];
          else if (name.compareTo("ReportSpan")==0){
             // ReportSpan selects the time unit of each entry: 1 minutes, 2 hours, 3 days over a
             // week; it is also sent to the host.
             reportSpanToDo = req.getParameterValues(name)[0];
             try{reportSpan = Integer.parseInt(reportSpanToDo);}
             catch (NumberFormatException nfe){gotError = true;}
          }
          else if (name.compareTo("Resource")==0){
              addressToDo = req.getParameterValues(name)[0];
              // The address is split into four fields, each later written as one byte; an empty
              // value counts as a parameter error.
              if (addressToDo.length()>0){
                 a1 = CFunctions.parseAddressField1(addressToDo);
                 a2 = CFunctions.parseAddressField2(addressToDo);
                 a3 = CFunctions.parseAddressField3(addressToDo);
                 a4 = CFunctions.parseAddressField4(addressToDo);
              }
              else gotError = true;
          }//end if
        }//end for

//Set error
        if (gotError){
            errors[0] = "System logic error";
            errors[1] = "An error was encountered passing parmeters.  Please report this to the appropriate support personnel for this product.";
        }
        // Checked only when parsing succeeded, so a request with no Resource parameter at all,
        // which leaves addressToDo empty, gets this message instead of the generic one.
        if (!gotError && addressToDo.length()==0){
            gotError = true;
            errors[0] = "No address selected";
            errors[1] = "No address selected for report/graph. At least one address must be selected.";
        }
//Process results from a client query
        String [] minRT;
        String [] avgRT;
        String [] maxRT;
        // Each slot holds one comma-separated string of values for one packet size; the reply's
        // block count is checked against these lengths, so at most 60 packet sizes are accepted.
        minRT = new String[60]; //one entry per packet size
        avgRT = new String[60]; //one entry per packet size
        maxRT = new String[60]; //one entry per packet size
        // Series labels, indexed the same way as the three value arrays.
        String [] clients = new String[250]; //one entry per packet size to graph
        int noEntries = 0;
        int startMinutes = 0;
        int printCtr = 0;
        String timeToGraph = " ";
        String title = "Response Time for ";
        String reportPage = "";
        String xLegend = "";
        int k = 0;
        int numClients = 0;
        Socket echoSocket = null;
        InetAddress iAddr = null;
        InputStream datain = null;
        boolean gotData = false;
        HttpSession session = req.getSession(true);
//Initialize Action code variables
//Protocol codes
        int pCode1 = 0xfe;
        int pCode2 = 0xfe;
        int pCode3 = 0x03;
        int pCode4 = 0x11;
//Authenticate
        if (!gotError) gotError=CFunctions.gotUserIdNew(hostToDo, portIn, session, errors, req);
        if (!gotError){
           try{
             iAddr = InetAddress.getByName(hostToDo);
             echoSocket = new Socket(iAddr,portIn);
             OutputStream rawOut = echoSocket.getOutputStream();
             InputStream rawIn = echoSocket.getInputStream();
             BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
             DataOutputStream dOut = new DataOutputStream(buffOut);
             DataInputStream dIn = new DataInputStream(rawIn);
  //Header
             short commandCode = 33;
             String userId = "12345678";
             String password = "12345678";
             String reserved = "1234567890123456";
             // The length counts every byte sent: 30 header bytes, then 7 shorts, 16 reserved
             // bytes and 4 address bytes, so 30 + 14 + 16 + 4 = 64.
             short dataLength = 64;
             // Header order: four zero bytes, port, data length, the four protocol bytes, command
             // code, then eight-byte user id and password; DataOutputStream writes shorts
             // big-endian.
             dOut.write(0);
             dOut.write(0);
             dOut.write(0);
             dOut.write(0);
             dOut.writeShort(portIn);
             dOut.writeShort(dataLength);
             dOut.write(pCode1);
             dOut.write(pCode2);
             dOut.write(pCode3);
             dOut.write(pCode4);
             dOut.writeShort(commandCode);
             dOut.writeBytes(userId);
             dOut.writeBytes(password);
//Data
             dOut.writeShort(reportSpan);
             dOut.writeShort(startYear);
             dOut.writeShort(startJulDay);
             // The end day equals the start day except in the weekly span.
             endJulDay = startJulDay;
             if (reportSpan == 3){
                int endTmp = startJulDay + 6;
                // The Gregorian leap rule decides the wrap: with start day 362 in a 365-day year,
                // 362 + 6 = 368 becomes day 3, and because 3 < 362 the end year below is bumped by
                // one.
                int yearDays = (startYear % 4 == 0 && (startYear % 100 != 0 || startYear % 400 == 0)) ? 366 : 365;
                if (endTmp > yearDays) endTmp -= yearDays;
                endJulDay = (short)endTmp;}
             short endYear = startYear;
             if (endJulDay < startJulDay) endYear++;
             dOut.writeShort(endYear);
             dOut.writeShort(endJulDay);
             dOut.writeShort(startHour);
             dOut.writeShort(endHour);
             dOut.writeBytes(reserved);
             // write sends only the low eight bits of its argument, so each address field takes
             // exactly one byte.
             dOut.write(a1);
             dOut.write(a2);
             dOut.write(a3);
             dOut.write(a4);
             // The buffered stream would otherwise keep the request while the code blocks waiting
             // for the reply.
             dOut.flush();

             // Reads the reply header in the same big-endian layout: port, length, error code,
             // four bytes, number of packet-size blocks, then entries per block; the last two
             // drive the loops below.
             DataInputStream input = new DataInputStream(echoSocket.getInputStream());
 //Read in Header
             short portNoIn = input.readShort();
             short dataLengthIn = input.readShort();
             short errorCode = input.readShort();
             int unused = input.readInt();
             short backNoIn = input.readShort();
             int backNo = backNoIn;
             // A count larger than the arrays is turned into an IOException, so it takes the error
             // path instead of overrunning an index.
             if (backNo > minRT.length || backNo > clients.length) {
                 throw new IOException("Packet size count out of range: " + backNo);
             }
             short noEntriesIn = input.readShort();
             noEntries = noEntriesIn;
             int entries = 0;
             // Zero blocks means there is no history; the message is recorded and gotData stays
             // false, so the error page is shown.
             if (backNo == 0) {
                 CErrors.noHistoryData(errors, "History");
                 gotError = true;
             }

             if (backNo >0){
                 gotData = true;
//Set up report table header
                 if (reportType == 0){
                   reportPage += "<br><center><table border=2>";
                   reportPage += "<th><font size=2>PktSize" + "</th>";
                   reportPage += "<th><font size=2>Time" + "</th>";
                   reportPage += "<th><font size=2>Minimum Response Time" + "</th>";
                   reportPage += "<th><font size=2>Average Response Time" + "</th>";
                   reportPage += "<th><font size=2>Maximum Response Time" + "</th>";
                }
                 // Blocks fill slots from the highest index down: with three blocks the first
                 // lands in slot 2, the next in 1 and the last in 0, keeping clients and the three
                 // series aligned by index.
                 while (backNo>0){
                   entries = noEntries;
                   k = 0;
                   printCtr = 0;
//Series labels are the packet sizes.
                   short pktSizeIn = input.readShort();
                   clients[backNo - 1] = Short.toString(pktSizeIn);
                   boolean useEntry = true;
                   // Each block holds exactly noEntries triples; k is the entry position within
                   // the block and restarts at 0 for every block, so time labels restart per
                   // packet size.
                   while (entries >0){
                      useEntry = true;
                      short minRTIn = input.readShort();
                      short avgRTIn = input.readShort();
                      short maxRTIn = input.readShort();
//Julian span produces daily stats
                      String timeToPrint = " ";
                      if (reportSpan == 3) {
                         String [] dates = null;
                         dates = new String[3];
                         // Turns the day of year for offset k back into the day, month and year
                         // strings read from dates[0..2], giving a month/day/year label.
                         CFunctions.getReverseJulian(startJulDay + k,startYear,dates);
                         String dayOut = dates[0];
                         String monthOut = dates[1];
                         String yearOut = dates[2];
                         timeToGraph = monthOut + "/" + dayOut + "/" + yearOut;
                         timeToPrint = timeToGraph;}
//Hour series report produces hourly stats
                      if(reportSpan == 2) {
                          int graphHour = startHour + k;
                          // Hours wrap past midnight: start hour 22 with k = 3 gives 25, shown as
                          // hour 1.
                          if (graphHour>23) graphHour = graphHour - 24;
                          timeToGraph = Integer.toString(graphHour);
                          timeToPrint = "Hour " + timeToGraph;}
//MinuteSpan span produces minute stats
                      if(reportSpan == 1) {
                          timeToGraph = Integer.toString(k);
                          timeToPrint = "Minute " + timeToGraph;}
                      entries--; //decrement the entry counter
                      k++;
                      if (useEntry){
                          printCtr++;
                          // The first value starts the string and later ones follow a comma, so a
                          // series reads like "12,15,9".
                          if (printCtr==1){
                              minRT[backNo-1] = Short.toString(minRTIn);
                              avgRT[backNo-1] = Short.toString(avgRTIn);
                              maxRT[backNo-1] = Short.toString(maxRTIn);
                          }
                          else{
                              minRT[backNo-1] = minRT[backNo-1] + "," + Short.toString(minRTIn);
                              avgRT[backNo-1] = avgRT[backNo-1] + "," + Short.toString(avgRTIn);
                              maxRT[backNo-1] = maxRT[backNo-1] + "," + Short.toString(maxRTIn);}
                          // The x legend is built from the first block only, because every block
                          // has the same entry count and restarts k.
                          if (numClients == 0){
                              if (printCtr == 1){xLegend = timeToGraph;}
                              else if (reportSpan == 1){
                                  // k has already been incremented here, so labels appear for
                                  // minutes 0, 1, 3, 5 and a "." takes the place of minutes 2, 4
                                  // and so on.
                                  if (k%2==0){
                                   xLegend = xLegend + "," + timeToGraph;
                                  }
                                  else xLegend = xLegend + ",.";
                              }
                              else xLegend = xLegend + "," + timeToGraph;
                          }
                          if (reportType == 0){
                           reportPage += "<tr><td><font size=2>" + pktSizeIn;
                           reportPage += "</td><td align=right><font size=2>" + timeToPrint;
                           reportPage += "</td><td align=right><font size=2>" + minRTIn + "</td>";
                           reportPage += "</td><td align=right><font size=2>" + avgRTIn + "</td>";
                           reportPage += "</td><td align=right><font size=2>" + maxRTIn + "</td></tr>";
                          }//end if
                      }//end if
                  }//end while
                  // Moves to the next lower slot; numClients ends equal to the number of blocks
                  // read.
                  backNo--; //decrement the number back counter
                  numClients++; //increment the number of client pkt sizes included in results
               }//end while
             }//end if
             // Appended whatever the report type; reportPage reaches the output only in the table
             // branch.
             reportPage += "</table>";
             input.close();
             echoSocket.close();
           }//end try
           catch (UnknownHostException uhe) {
               // The message is recorded, and because gotData stays false it is what the page
               // shows.
               CErrors.unknownHostError(errors, hostToDo, portIn);
           }
           catch (IOException ioe) {
               // A failed write or read, including a short reply or a rejected block count, clears
               // gotData so any partial series are discarded in favour of the error.
               CErrors.IOError(errors, hostToDo, portIn);
               gotError = true;
               gotData = false;
           }
           finally {
               // Runs on every path through the try, so the socket is released after either
               // exception as well.
               if (echoSocket != null) {
                   try {echoSocket.close();}
                   catch (IOException ce) {}
               }
           }
           // The four fields form the dotted address shown in the title and passed to the menu.
           resourceToDo = Integer.toString(a1) + "." + Integer.toString(a2) + "." + Integer.toString(a3) + "." + Integer.toString(a4);
           title = title + resourceToDo + " ";
//Build Title
           if (reportSpan == 3){
               title = title + Integer.toString(startMonth) +
                   "/" + Integer.toString(startDay) + "/" + Integer.toString(startYear) + " - " + timeToGraph;
           }
           if (reportSpan == 2){
               // CFunctions formats the end of the hourly window from the start hour, day of year
               // and year.
               String endString = CFunctions.formatEndHour(startHour, startJulDay,startYear);
               title = title + Integer.toString(startMonth) +
                   "/" + Integer.toString(startDay) + "/" + Integer.toString(startYear) + " Hour " + Integer.toString(startHour) +
                   " to " + endString;
           }
           if (reportSpan == 1) {
               title = title + Integer.toString(startMonth) +
                       "/" + Integer.toString(startDay) + "/" + Integer.toString(startYear) + " - Hour " + Integer.toString(startHour);
           }
           if (gotData && reportType == 0){
//Prepare report page
                page.append(reportPage);
           }
           if (gotData && reportType == 1){
//Prepare logo line
               page.append(GFunctions.getLogo("3.0.RTForResource", resourceToDo, session));
//Prepare graph page
              String defaultHeight = "300";
              String defaultWidth = "700";
              String defaultType = "Bar";
              String defaultBarFormat = "No";
              // More than four packet sizes turn the bar format on and raise the height to 340, or
              // to 500 for the hourly span.
              if (numClients>4){
              defaultBarFormat = "yes";
              defaultHeight = "340";
              if (reportSpan == 2) defaultHeight = "500";
              }
              // All three graphs share the legend, labels and sizing, and differ only in their
              // series and title prefix; the first is built by getMultSeriesFlip, the other two by
              // getMultSeriesGraph.
              StringBuffer page1 = GFunctions.getMultSeriesFlip("3.0.RTForResource",numClients,xLegend,"Minimum " + title,"Milliseconds",clients,minRT,session,defaultType,defaultHeight,defaultWidth,defaultBarFormat,numClients);
              page.append("<center>" + page1);
              page1 = GFunctions.getMultSeriesGraph("3.0.RTForResource",numClients,xLegend,"Average " + title,"Milliseconds",clients,avgRT,session,defaultType,defaultHeight,defaultWidth,defaultBarFormat,numClients);
              page.append(page1);
              page1 = GFunctions.getMultSeriesGraph("3.0.RTForResource",numClients,xLegend,"Maximum " + title,"Milliseconds",clients,maxRT,session,defaultType,defaultHeight,defaultWidth,defaultBarFormat,numClients);
              page.append(page1 + "</center>");
           }
       }//end if
       // Replaces anything built so far with the formatted error whenever no data was received,
       // whether the cause was validation, the user check, the socket or an empty reply.
       if (!gotData) page = CErrors.formatErrors(errors[0], errors[1]);
       out.println("<HTML><HEAD><TITLE>");
       out.println(title);
       out.println("</TITLE></HEAD><BODY>");
       StringBuffer menu = new StringBuffer(500);
 //Output standard menu
       Menu.setupHistory(hostToDo, hostName, portToDo, "ResponseForResource.htm","SelectBase","BaseReports", "Response Time for " + resourceToDo,true,  access, "History","3.0.", company, res, menu);
       out.println(menu);
       menu.setLength(0);
       menu = null;
       out.println(page);
       out.println("</BODY></HTML>");
       out.close();
	}//end do get
}//end class
