package com.melbedex.history.base;

import com.melbedex.services.protocol.GetDns;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.GFunctions;
import com.melbedex.util.IbmToJava;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.GregorianCalendar;

import javax.servlet.http.HttpSession;

/**
 * Creates a StringBuffer with results of the GetTopClients request.
 * Returns a StringBuffer.
 */

public class TopClients {

    /**
     * Sends one top-clients request to hostToDo:PortIn and turns the reply into an HTML table
     * (ReportType 0) or a multi-series graph (ReportType 1); on a connection error or when no
     * client is kept, the returned buffer holds only the error page.
     */
    public static StringBuffer getTopClientsBytes(String hostToDo, String hostName, short PortIn,
                                          int startDay, short startJulDay, int startMonth,
                                          short startYear, short startHour, short endHour,
                                          short numberIn, int ReportType, short ReportSpan,
                                          HttpSession session, String DNS) {

        // One slot per kept client; BackNo is capped to this length below so the indexes stay in
        // range.
        String[] ClientBytes = new String[250];
        String[] Clients = new String[250];
        int NoEntries = 0;
        int startMinutes = 0;
        short endJulDay = 0;
        int printCtr = 0;
        String TimeToGraph = " ";
        String title = "Bytes for Top Clients ";
        String ReportPage = "";
        String XLegend = "";
        StringBuffer page = new StringBuffer();
        int k = 0;
        int NumClients = 0;
        int BackNo = 0;

        Socket echoSocket = null;
        InetAddress iAddr = null;
        InputStream datain = null;
        boolean gotError = false;

        String[] Errors = new String[2];

        try {

            iAddr = InetAddress.getByName(hostToDo);
            echoSocket = new Socket(iAddr, PortIn);
            OutputStream rawOut = (echoSocket.getOutputStream());
            InputStream rawIn = echoSocket.getInputStream();
            BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
            DataOutputStream dOut = new DataOutputStream(buffOut);
            DataInputStream  dIn = new DataInputStream(rawIn);   // pipe from server to me

    //Tell the server what it is about to receive.
    //If the command code input changes, commandCode variable here must change to reflect. DataLength must also change to reflect
    //how many bytes the complete command requires, including header bytes.
            int PCode1 = 254;
            int PCode2 = 254;
            int PCode3 = 3;
            int PCode4 = 17;
            short CommandCode = 50;

  // UserID and Password here are 8 chars and translate to the incoming userID and Password
            String UserID =  "        ";
            String Password = "12345678";

  //How many Reserved bytes there are should not need to change
            String Reserved = "1234567890123456";

  //DataLength is command specific. Only want to change if change the command (the CommandCode), which requires a change in the actual
  //data bytes that are written out.
            short DataLength = 62;
            // The header is 4 zero bytes, port, length, 4 code bytes, command code, 8-byte user
            // and 8-byte password, 30 bytes in all; the arguments below add 32, giving the 62 in
            // DataLength.
            dOut.write(0);
            dOut.write(0);
            dOut.write(0);
            dOut.write(0);
            dOut.writeShort(PortIn);   //written argument
            dOut.writeShort(DataLength);
            dOut.write(PCode1);
            dOut.write(PCode2);
            dOut.write(PCode3);
            dOut.write(PCode4);

            dOut.writeShort(CommandCode);
            // writeBytes sends only the low byte of each char, so these strings must stay exactly
            // 8 characters or the server reads misaligned fields.
            dOut.writeBytes(UserID);   //written argument
            dOut.writeBytes(Password); //written argument

   //written arguments for the request
            dOut.writeShort(ReportSpan);
            dOut.writeShort(startYear);
            dOut.writeShort(startJulDay);
            endJulDay=startJulDay;
            // Span 3 asks for a week, so the end day is the start day plus 6.
            if (ReportSpan == 3) {
              int endTmp = startJulDay + 6;
              int yearDays = new GregorianCalendar().isLeapYear(startYear) ? 366 : 365;
              if (endTmp > yearDays) endTmp = endTmp - yearDays;
              endJulDay = (short)endTmp;
            }
    //If the Julian day turned the year
            short endYear = startYear;
            if (endJulDay < startJulDay) endYear++;
            dOut.writeShort(endYear);
            dOut.writeShort(endJulDay);
            dOut.writeShort(startHour);
            dOut.writeShort(endHour);
            dOut.writeBytes(Reserved);
            dOut.writeShort(numberIn);

            dOut.flush();

            DataInputStream input = new DataInputStream(echoSocket.getInputStream());

    //Read the return code and output code.

            short RC = input.readShort();
            short OC = input.readShort();
            if (RC == 0){
               short RetLen = input.readShort();
               int ClearHeader = input.readInt();
               short BackNoIn = input.readShort();
               BackNo = BackNoIn;
               // BackNo is the number of client records and NoEntries the number of time slots
               // each record carries.
               short NoEntriesIn = input.readShort();
               NoEntries = NoEntriesIn;
    }

        int Entries = 0;

    if (BackNo > 0){
//    Get options
        String[] ParmList = new String[4];
        // ParmList[2] and ParmList[3] are the loopback and UDP switches; "off" hides those
        // addresses.
        GFunctions.getRefreshAddressOptions(ParmList, session, "3.0.Options");
        String WantLoopback = ParmList[2];
        String WantUDP = ParmList[3];
        boolean useAddress = true;
        boolean useEntry = true;
        int ptr = 0;


        short numAddresses = 1;
        int [] AField1 = new int[1];
        int [] AField2 = new int[1];
        int [] AField3 = new int[1];
        int [] AField4 = new int[1];
        String [] HostNames = new String[1];


  if (ReportType == 0) {
    ReportPage = ReportPage + "<br><center><table border=2>";

    ReportPage = ReportPage + "<th><font size=2>Name/Address</th><th><font size=2>Time</th>";
    ReportPage = ReportPage + "<th><font size=2>Number of Bytes</th>";
  }
  ptr = 0;
  if (BackNo > Clients.length) BackNo = Clients.length;
  while (BackNo > 0){                  //Take the data for each client and print it.
    Entries = NoEntries;
    k = 0;
    printCtr = 0;
    useAddress = true;

  // Each client record is 4 address bytes followed by NoEntries 4-byte counts, e.g. 60 entries
  // gives 244 bytes.
  int AIn1 = input.readUnsignedByte();
  int AIn2 = input.readUnsignedByte();
  int AIn3 = input.readUnsignedByte();
  int AIn4 = input.readUnsignedByte();
  String AddressIn = AIn1 + "." + AIn2 + "." + AIn3 + "." +  AIn4;

  //If not to do UDP address and UDP is there and is the address, don't use whole address.
  if (WantUDP.compareTo("off") == 0  && AddressIn.compareTo("255.255.255.255") == 0)  useAddress = false;
  //If not to do the loopback and loopback address, don't use whole address
  if (WantLoopback.compareTo("off") == 0  && AddressIn.compareTo("127.0.0.1") == 0)  useAddress = false;


  // ptr only moves on after a kept client, so a hidden client's slot is reused by the next one.
  if (useAddress) Clients[ptr] = AddressIn;

  while (Entries > 0){

  if (! useAddress) {
    useEntry = false;
  }
  else {
  useEntry = true;
  }

  // The count arrives as an IBM-format number and is converted before formatting.
  int InBytes = input.readInt();
  float TotInBytes = IbmToJava.convertHex(InBytes);
  double dblBytes = TotInBytes;

// Put the number in commas in case is big.
  DecimalFormat commaFormat = new DecimalFormat("###,###,###,##0");
  DecimalFormat   NoCommas  = new DecimalFormat ("###########0");

// Check for whether PrintTime, and adjust time...if use whole address.
  String TimeToPrint = " ";
  if (ReportSpan == 3 && useAddress) {
      String[] Dates = null;
      Dates = new String[3];
      CFunctions.getReverseJulian(startJulDay +  k, startYear, Dates);
      String DayOut = Dates[0];
      String MonthOut = Dates[1];
      String YearOut = Dates[2];
      TimeToGraph = MonthOut + "/" + DayOut + "/" + YearOut;
      TimeToPrint = TimeToGraph;
  }
  if (ReportSpan == 2 && useAddress){
      // Hours wrap past midnight, e.g. startHour 22 with k 3 gives 25, shown as Hour 1.
      int GraphHour = startHour + k;
      if (GraphHour > 23) GraphHour = GraphHour - 24;
      TimeToGraph = Integer.toString(GraphHour);
      TimeToPrint = "Hour " + TimeToGraph;
  }
  if (ReportSpan == 1 && useAddress) {
      TimeToGraph = Integer.toString(k);
      TimeToPrint = "Minute " + TimeToGraph;
  }

  Entries--;
  k++;

  //Check to see to do this entry after these computations.
  if (useEntry) {
    printCtr++;
    // Values for one client form one comma-separated series for the graph, so they are written
    // without grouping commas.
    if (printCtr == 1)
        ClientBytes[ptr] = NoCommas.format(dblBytes);
    else
        ClientBytes[ptr] = ClientBytes[ptr] + "," +  NoCommas.format(dblBytes);

// Record time if first client.
    if (NumClients == 0){
      if (printCtr == 1) {
        XLegend = TimeToGraph;
      }
      else if (ReportSpan == 1) {
        // Minute reports label only every third slot and use "." for the rest; since k was already
        // advanced, the legend reads 0,.,2,.,.,5,.,.,8.
        if ((k % 3) == 0)
           XLegend = XLegend + "," + TimeToGraph;
      else
           XLegend = XLegend + ",.";
      }
      else
        XLegend = XLegend + "," + TimeToGraph;
    }

  //If doing name or address, change address variable passed to constructor.

  if (DNS.compareTo("Name") == 0) {
    AField1[0] = AIn1;
    AField2[0] = AIn2;
    AField3[0] = AIn3;
    AField4[0] = AIn4;
    GetDns.getName(hostToDo, PortIn,numAddresses, AField1, AField2, AField3, AField4, HostNames);
    AddressIn = HostNames[0];
  }

// print line with time, and bytes to ReportPage.

   if (ReportType == 0){
     ReportPage = ReportPage + "<tr><td><font size=2>" + escapeHtml(AddressIn);
     ReportPage = ReportPage + "</td><td align=right><font size=2>" + TimeToPrint;
     ReportPage = ReportPage + "</td><td align=right><font size=2>" + commaFormat.format(dblBytes) + "</td></tr>";
   }



     }//Got entry

  }
  BackNo--;
  if (useEntry){                   //Used entry to make client line.
     NumClients++;              //Must increment number of clients.
     // The next kept client goes into the next slot of Clients and ClientBytes.
     ptr = NumClients;
     ReportPage = ReportPage + "</tr>";
  }
  }
   }
  ReportPage = ReportPage + "</table>";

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
            try { echoSocket.close(); } catch (IOException e) { }
          }
        }


   // The title is built even after an error; for a week report TimeToGraph holds the last date
   // seen, which becomes the end of the range.
   title = title + " for " +  hostName + " " + hostToDo + " ";

   if (ReportSpan == 3)
    title = title +  Integer.toString(startMonth) + "/" + Integer.toString(startDay) + "/" +
    Integer.toString(startYear) + " - " + TimeToGraph;

   if (ReportSpan == 2) {
    String endString = CFunctions.formatEndHour(startHour, startJulDay, startYear);
     title = title +  Integer.toString(startMonth) + "/" + Integer.toString(startDay) + "/" +
    Integer.toString(startYear) + " Hour " + Integer.toString(startHour) + " to " + endString;
   }
   if (ReportSpan == 1)
    title = title +  Integer.toString(startMonth) + "/" + Integer.toString(startDay) + "/" +
    Integer.toString(startYear) + " - Hour " + Integer.toString(startHour);

  if (NumClients > 0 && ReportType == 0) page.append(ReportPage);

//  No need to save data if 0 observations.
//  Make the TopClients graph if a graph was asked for.
  if (NumClients > 0 && ReportType == 1){
        String DefaultHeight="300";
        String DefaultBarFormat="No";
        String DefaultWidth = "700";
        String DefaultType = "Bar";
        StringBuffer Page1 = new StringBuffer();
        // More than 4 clients switch on the bar format and a taller graph, taller still for hour
        // reports.
        if (NumClients > 4){
           DefaultBarFormat = "yes";
           DefaultHeight = "340";
           if (ReportSpan == 2)			//hour report
                   DefaultHeight="500";
        }
        Page1=GFunctions.getMultSeriesFlip("3.0.TopClients", NumClients, XLegend, title, "# of Bytes", Clients,
                ClientBytes, session, DefaultType, DefaultHeight, DefaultWidth, DefaultBarFormat, NumClients);

        String Logo = GFunctions.getLogo("3.0.TopClients", "Top Clients / Bytes", session);
        page.append(Logo + "<center>" + Page1 + "</center>");
    }

   if (!gotError && NumClients == 0) {
     CErrors.noHistoryData(Errors, "History");
     gotError = true;
   }
   // Any error replaces the whole page with the error text.
   if (gotError) page = CErrors.formatErrors(Errors[0], Errors[1]);
   return page;
 }

    /**
     * Escapes the five HTML-sensitive characters; null becomes an empty string.
     */
    private static String escapeHtml(String s) {
        if (s == null) return "";
        StringBuilder sb = new StringBuilder(s.length());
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
}
