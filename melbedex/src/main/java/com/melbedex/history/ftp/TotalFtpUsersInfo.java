/*
 * Fetches FTP activity for each of a set of remote addresses returned by one host and shows it as
 * an HTML table or a multi-series graph. getTopFTPUsers sends a 64-byte request that carries
 * numberIn and a measure code. It then reads a header giving the number of address blocks and the
 * number of slot records in each block. Each block is an address, which can be swapped for a name
 * from GetDns, followed by its sessions/bytes records. Each block becomes one comma-separated
 * series in FTPCount and one name in Addresses, and the slot labels are taken from the first block
 * only. After the socket closes, the title, the output choice and the error fallback follow the
 * span and ReportType.
 */
package com.melbedex.history.ftp;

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

import javax.servlet.http.HttpSession;

/**

	TotalFtpUsersInfo:  This class calls the FTP Performance Statistics service on 
	the server, if information on the top users of FTP is requested by the user.  When the 
	data are returned from the server, they are shown to the user as a table 
	or a graph.

*/

public class TotalFtpUsersInfo {

// Show the Heaviest Nodes Doing FTP for The User

public static StringBuffer getTopFTPUsers(String hostToDo, String hostName, 
    short PortIn, int startDay, short startJulDay, int startMonth, 
    short startYear, short startHour, short endHour, String clientOrServer,
    short numberIn, short ReportType, short ReportSpan, String ReportName,
    HttpSession session, String DNS) {
    
    // FTPCount and Addresses run in parallel: index n holds the series values and the name for the
    // n-th address block, and their length of 250 caps the block count.
    String [] FTPCount = new String [250];     
    String [] Addresses = new String [250];                
    int NoEntries=0; int startMinutes=0; int printCtr = 0;           
    String TimeToGraph=" ";
    String DayOut; String MonthOut; String YearOut;
    String title = "Top FTPs ";
    String ReportPage = "";
    // AddressLegend holds the slot labels that all series share on the graph.
    String AddressLegend = "";
    StringBuffer page = new StringBuffer();
    String errHeader = "";
    String errText = "";
    int k=0;
    int NumAddresses=0;
    String[] Errors = new String[2];
    Socket echoSocket = null; InetAddress iAddr=null;
    InputStream datain = null;
    boolean gotError = false;
    boolean GotData = false;
     
	 int PCode1; int PCode2; int PCode3; int PCode4; 
	 short CommandCode; String UserID; String Password; String Reserved;
	 short DataLength;
	 short RC = 0; short RO = 0;
	 short BackNo;
	  
    try {
    
         iAddr = InetAddress.getByName(hostToDo);
         echoSocket = new Socket(iAddr, PortIn);
    
         OutputStream rawOut = echoSocket.getOutputStream();
         InputStream rawIn = echoSocket.getInputStream();
           
         BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
         DataOutputStream dOut = new DataOutputStream(buffOut);
         
         DataInputStream indata = new DataInputStream(rawIn);
         
// Build request buffer
      
         PCode1 = 0xfe;
         PCode2 = 0xfe;
         PCode3 = 3;
         PCode4 = 0x11;
         CommandCode = 0x51;
         // Server and client requests differ only in this command code; clientOrServer, ReportName
         // and DNS are all used through compareTo, so they must be non-null.
         if ( clientOrServer.compareTo("Client")==0) CommandCode = 0x61;

		UserID = "12345678";
         Password = "12345678";
         Reserved = "1234567890123456";
         // The request is 64 bytes: 4 zero bytes, two header shorts, 4 code bytes, the command
         // short, two 8-byte strings, seven date and hour shorts and 16 reserved bytes make 60,
         // and numberIn and DataType add 4 more.
         DataLength = 64;
         
// Write Request
      
         dOut.write(0);
         dOut.write(0);
         dOut.write(0);
         dOut.write(0);
         dOut.writeShort(PortIn);
         dOut.writeShort(DataLength);
         dOut.write(PCode1);
         dOut.write(PCode2);
         dOut.write(PCode3);
         dOut.write(PCode4);
         dOut.writeShort(CommandCode);
         dOut.writeBytes(UserID);
         dOut.writeBytes(Password);
         dOut.writeShort(ReportSpan);
         dOut.writeShort(startYear);
         dOut.writeShort(startJulDay);
         int endTmp = startJulDay;
         if ( ReportSpan == 3 ) endTmp = startJulDay + 6;
         int yearDays = ( startYear % 4 == 0 && ( startYear % 100 != 0 || startYear % 400 == 0 ) ) ? 366 : 365;
         // A weekly span ends six days after the start and wraps under the Gregorian leap rule:
         // day 364 of a 366-day year gives 370, sent as day 4 of the following year.
         if ( endTmp > yearDays ) endTmp -= yearDays;
         short endJulDay = (short) endTmp;
         short endYear = startYear;
         if ( endJulDay < startJulDay ) endYear++;
         dOut.writeShort(endYear);
         dOut.writeShort(endJulDay);
         dOut.writeShort(startHour);
         dOut.writeShort(endHour);
         dOut.writeBytes(Reserved);
         dOut.writeShort(numberIn);
         short DataType = 1; 
         // DataType picks the measure: 2 for the bytes report, 3 for data sessions, and 1 for any
         // other ReportName, including "Top FTP Users - All Sessions".
         if ( (ReportName.compareTo("Top FTP Users - Bytes"))==0 ) DataType = 2; 
        	if ( (ReportName.compareTo("Top FTP Users - Data Sessions"))==0 ) DataType = 3; 
        	dOut.writeShort(DataType);
        
         dOut.flush();
          
        DataInputStream input = new DataInputStream(echoSocket.getInputStream()); 
  
       // The rest of the header is read only when the first status short is zero; otherwise BackNo
       // stays 0 and the no-data message is used.
       RC = input.readShort();  
       RO = input.readShort(); 
       BackNo = 0; 
		  if ( RC==0 ) {
          RC = input.readShort();  
       	  // The buffer length is read only to move past it; BackNo is the number of address blocks
       	  // and NoEntries the number of slot records in each block.
       	  int RbuffLen = input.readInt();	  
    	     short InBackNo = input.readShort(); 
           BackNo = InBackNo;
           short InNoHours = input.readShort();  
     	     NoEntries = InNoHours;       
          }
         
     	       
         
      // Counts above 250 are refused before any block is read, because NumAddresses indexes both
      // arrays once per block; the IO handler reports the IOException.
      if ( BackNo > Addresses.length || BackNo > FTPCount.length )
          throw new IOException("Address count out of range: " + BackNo);
         
      if ( BackNo == 0 ) CErrors.noHistoryData(Errors, "FTP");
      int s = 0;
        
      int Entries = 0;
      String AddressToDo = "";
            
         if ( BackNo > 0 ) {
         
          GotData = true; 
          
          if ( ReportType == 0 ) { 
                
            ReportPage += "<br>"; ReportPage += "<center>"; ReportPage += "<table border=2>"; 
        
            ReportPage += "<th>"; 
            	  ReportPage += "<font size=2>"; ReportPage += "Name/Address"; ReportPage += "</th>";
            
            ReportPage += "<th>"; 
            	  ReportPage += "<font size=2>"; ReportPage += "Time"; ReportPage += "</th>";
           
           if ( (ReportName.compareTo("Top FTP Users - Bytes"))==0 ) { 
            	  ReportPage += "<th>"; 
            	    ReportPage += "<font size=2>"; ReportPage += "Bytes"; ReportPage += "</th>"; }
           if ( (ReportName.compareTo("Top FTP Users - Data Sessions"))==0 ) { 
            	  ReportPage += "<th>"; 
            	    ReportPage += "<font size=2>"; ReportPage += "Data Sessions"; ReportPage += "</th>"; }
        		  if ( (ReportName.compareTo("Top FTP Users - All Sessions"))==0 ) { 
            	  ReportPage += "<th>"; 
            	    ReportPage += "<font size=2>"; ReportPage += "All Sessions"; ReportPage += "</th>"; }           
           
          }
         
         // GetDns.getName takes parallel arrays, so these one-element arrays carry the single
         // address to resolve, and HostNames[0] receives the result.
         short numAddresses = 1; 
         int[] AField1 = new int[1]; int[] AField2 = new int[1]; 
         int[] AField3 = new int[1]; int[] AField4 = new int[1];
         String[] HostNames = new String[1];
                 	
    		while ( BackNo > 0 ) {
    		 
    		   // Each block resets k, printCtr and Entries, so the slot labels and the first-value
    		   // test start over for every address.
    		   Entries = NoEntries; k = 0; printCtr = 0; s = 0;
    		   AddressToDo = "";
    		              
           // Each address is four unsigned bytes, joined with dots in the order they are read.
           int AIn1 = input.readUnsignedByte();	  
      	     int AIn2 = input.readUnsignedByte();	  
      	     int AIn3 = input.readUnsignedByte();	  
      	     int AIn4 = input.readUnsignedByte();	  
      	        
      	     AddressToDo = AIn1+"."+AIn2+"."+AIn3+"."+AIn4;
               		     	  
            // When DNS is exactly "Name", the four parts go to GetDns.getName together with
            // hostToDo and PortIn, and the name returned replaces the dotted form in both the
            // table and the graph.
            if ( DNS.compareTo("Name") == 0 ) {  
              AField1[0] = AIn1; AField2[0] = AIn2; AField3[0] = AIn3; AField4[0] = AIn4;
              GetDns.getName(hostToDo, PortIn, numAddresses, AField1, 
             	  AField2, AField3, AField4, HostNames);
           
              AddressToDo = HostNames[0]; }
                            
              Addresses[NumAddresses] = AddressToDo;
 	     	     boolean useEntry = true; 
    		  
        // Every block reads the same NoEntries records, so the n-th value of each series lines up
        // with the n-th legend label.
        while ( Entries > 0 ) {
        	
        		  useEntry = true;	
        		  
        	   // Both ints are read for every slot, even though only one of them is shown, to keep
        	   // the stream in step.
        	   int InSessions = input.readInt();	  
    	      int InBytes = input.readInt();	
    	        
  				  // The bytes word goes through IbmToJava.convertHex and is widened to double for
  				  // the two number formats.
  				  float TotInBytes = IbmToJava.convertHex(InBytes);
   	        double dblBytes = TotInBytes;
   	        
   	        DecimalFormat bytesFormat = new DecimalFormat("###,###,###,##0");
   	        
				  String[] Dates = null; String TimeToPrint = " ";   	        
        	  // Weekly slots are days: slot k maps startJulDay + k through getReverseJulian, which
        	  // fills Dates with day, month and year.
        	  if ( ReportSpan == 3 ) {          	  
        	  				Dates = new String [3];
	         	TimeToGraph = ""; 
    	     	int currDay = startJulDay + k;
        	  	CFunctions.getReverseJulian(currDay, startYear, Dates);
          	DayOut = Dates[0]; MonthOut = Dates[1]; YearOut = Dates[2];
         	TimeToGraph += MonthOut; TimeToGraph += "/"; TimeToGraph += DayOut; 
    	      TimeToGraph += "/"; TimeToGraph += YearOut;
    	      TimeToPrint = TimeToGraph; } 
    	           	           
        	if ( ReportSpan == 2 ) {
        	
        	   // Hourly slots count from startHour and wrap past midnight: startHour 23 with k 2
        	   // gives 25, shown as hour 1.
        	   int GraphHour = startHour + k;
    	      if ( GraphHour > 23 ) GraphHour -= 24;
        	   TimeToGraph = Integer.toString(GraphHour); 
        	   TimeToPrint = "Hour "; TimeToPrint += TimeToGraph; }
    	   	   
        	--Entries;                    
        	k++;  
        	  
        	DecimalFormat NoCommas = new DecimalFormat("###########0");        	  	
        	    
        if ( useEntry ) { 
           
           printCtr++;       
        
	         // The bytes report stores the ungrouped byte count, and both session reports store
	         // InSessions; those two reports differ only in the DataType sent. A block of three
	         // slots ends up as a string such as "4,0,9".
	         if ( printCtr == 1 ) {
	       	 			if ( ( ReportName.compareTo("Top FTP Users - Bytes")==0) )
	       	 				FTPCount[NumAddresses] = NoCommas.format(dblBytes);
						else FTPCount[NumAddresses] = Integer.toString( InSessions ); }
	       	 		
    	      else { if ( (ReportName.compareTo("Top FTP Users - Bytes")==0) ) {
						FTPCount[NumAddresses] += ",";  
							FTPCount[NumAddresses] += NoCommas.format(dblBytes); }
			     else {
		           FTPCount[NumAddresses] += ","; 
		           FTPCount[NumAddresses] += Integer.toString( InSessions ); } }
    		     
    		     // Only block 0 writes the legend, because every block covers the same slots.
    		     if ( NumAddresses == 0 ) {
    		   		if ( printCtr == 1 )  AddressLegend += TimeToGraph;
    		   		else { AddressLegend += ","; AddressLegend += TimeToGraph; } }
    		    
        	   // Table rows repeat the address on each slot and show either the grouped byte
        	   // count, such as 1,234,567, or the session count.
        	   if ( ReportType == 0 ) {  
        	   		ReportPage += "<tr>";
        	   		ReportPage += "<td>"; ReportPage += "<font size=2>";
        	   		ReportPage += AddressToDo;
        	   		ReportPage += "</td>"; ReportPage += "<td align=right>"; ReportPage += "<font size=2>"; 
        	   		ReportPage += TimeToPrint; 
        	   		if ( ( ReportName.compareTo("Top FTP Users - Bytes") ) == 0 ) {
        	   			ReportPage += "</td>"; ReportPage += "<td align=right>"; ReportPage += "<font size=2>"; 
        	   			ReportPage += bytesFormat.format(dblBytes);
 	  					ReportPage += "</td>"; ReportPage += "</tr>"; } 
        	   		else {
        	   			ReportPage += "</td>"; ReportPage += "<td align=right>"; ReportPage += "<font size=2>"; 
        					ReportPage += InSessions; ReportPage += "</td>"; ReportPage += "</tr>"; }     
        	 	} }
        	 }
        	 // Raising NumAddresses after each block both counts the series and moves to the next
        	 // free index in FTPCount and Addresses.
        	 ReportPage += "</tr>"; --BackNo;++NumAddresses; 
    	 } 
         }
    	   	       
    	 ReportPage += "</table>";                         
     		          
       // This closes the connection after a successful read; the finally block closes the socket
       // when an exception leaves the try early and ignores any failure to close.
       input.close();
	    echoSocket.close();
	
  	} catch (UnknownHostException e) { 
   	// Either handler sets gotError, and the last step then swaps any partly built report for the
   	// error page.
   	CErrors.unknownHostError(Errors, hostToDo, PortIn); gotError = true; }
 	catch (IOException e) {  
 		CErrors.IOError(Errors, hostToDo, PortIn); gotError = true; }   
 	finally {
 		if ( echoSocket != null ) {
 			try { echoSocket.close(); } catch (IOException e) { } } }


 // Format the Page Title

	 title += " for "; title += hostName; title += " "; title += hostToDo;  title += " ";
  	 // The date part of the title depends on the span: weekly adds the last slot's date, span 2 an
  	 // hour range ending at formatEndHour, and span 1 a single hour.
  	 if ( ReportSpan == 3 ) { title += Integer.toString(startMonth); title += "/";
		title += Integer.toString(startDay); title += "/"; title += Integer.toString(startYear);
	 	title += " - "; title += TimeToGraph; 
	 }
	  
	 if ( ReportSpan == 2 ) { title += Integer.toString(startMonth); title += "/";
		title += Integer.toString(startDay); title += "/"; title += Integer.toString(startYear);
		title += " Hour "; title += Integer.toString(startHour);
		title += " to "; 
		String endString = CFunctions.formatEndHour(startHour, startJulDay, startYear);
		title += endString; 
	 }
	 
	 if ( ReportSpan == 1 ) {
		title += Integer.toString(startMonth); title += "/";
		title += Integer.toString(startDay); title += "/"; title += Integer.toString(startYear);
		title += " - Hour "; title += Integer.toString(startHour); 	 	 	 
	 }
			 
  // Show the report for the user  

  if ( ( GotData ) && ( ReportType==0 ) ) page.append(ReportPage);
	
  
  if ( ( GotData ) && ( ReportType==1 ) ) { 

	     // The axis label is Sessions unless the report is the bytes report, which matches the
	     // values stored in the series.
	     String YLabel = "Sessions"; 
		
		if ( ( ReportName.compareTo("Top FTP Users - Bytes") ) == 0 ) YLabel = "Bytes"; 		
	
	   String Logo = GFunctions.getLogo("3.1.TopUsers", "Top Users / "+YLabel,session);
	   page.append(Logo); 
	    	  
	  String DefaultHeight = "300"; String DefaultWidth = "700";		
	  String DefaultType = "Bar";
	  String DefaultBarFormat = "No";	  
      
     // With more than four addresses the chart sets bar format to "yes" and grows to a height of
     // 340, or 500 for span 2.
     if ( NumAddresses > 4 ) {	
		   DefaultBarFormat = "yes";	
		   DefaultHeight = "340";
         if ( ReportSpan == 2 ) DefaultHeight = "500"; }

		// The chart draws NumAddresses series, named from Addresses, valued from FTPCount, over
		// the shared AddressLegend labels.
		StringBuffer Page1 = GFunctions.getMultSeriesFlip("3.1.TopUsers", NumAddresses, AddressLegend, 
			title, YLabel, Addresses, FTPCount, session, DefaultType, DefaultHeight, 
			DefaultWidth, DefaultBarFormat,NumAddresses); 
		page.append("<center>"); page.append(Page1); page.append("</center>"); }
		
	 

  // When no blocks came back or anything failed, page is replaced by the formatted Errors pair and
  // all earlier output is dropped.
  if ( ( ! GotData ) || ( gotError ) ) page = CErrors.formatErrors(Errors[0],Errors[1]);

  return page;

  }
}
