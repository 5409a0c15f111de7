/*
 * Fetches total FTP session or byte counts for one host over a socket and turns them into an HTML
 * table or a graph. getTotalFTPSessions writes one fixed 64-byte request and reads a status
 * header. It then reads one sessions/bytes record per time slot, building a label for each slot,
 * adding the value to a comma-separated series and, for tables, adding an HTML row. After the
 * exchange it builds a title from the report span. It returns the table, a graph built by
 * GFunctions, or an error page from CErrors when no data arrived or the exchange failed.
 */
package com.melbedex.history.ftp;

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

	TotalFtpInfo:  This class calls the FTP Performance Statistics service on 
	the server, if total ftp information is requested by the user.  When the 
	data are returned from the server, they are shown to the user as a table 
	or a graph.

*/

public class TotalFtpInfo {

// Show Total FTP Performance Data for the User

public static StringBuffer getTotalFTPSessions(String hostToDo, String hostName, 
    short PortIn, int startDay, short startJulDay, int startMonth, 
    short startYear, short startHour, short endHour, int minimumBytes, 
    String clientOrServer, short ReportType, short ReportSpan, 
    String ReportName, HttpSession session) {
    
    String [] FTPCount = new String [1];     
    // FTime holds one label per returned slot; its length of 250 is also the cap on the entry
    // count, checked once the header is read.
    String [] FTime = new String [250];                    
    int NoEntries=0; int startMinutes=0; int printCtr = 0;          
    // After the loop this holds the label of the last slot, which the weekly title uses as its end
    // date; it stays a single space if no label was built.
    String TimeToGraph=" ";
    String DayOut; String MonthOut; String YearOut;
    String title = "Total FTPs ";
    String ReportPage = "";
    String FTPLegend = "";
    StringBuffer page = new StringBuffer();
    String errHeader = "";
    String errText = "";
    // The CErrors helpers are handed this array, and its two slots are later passed to
    // formatErrors.
    String[] Errors = new String[2];
    int k=0;
    int NumFTime=0;
    Socket echoSocket = null; InetAddress iAddr=null;
    InputStream datain = null;
    boolean gotError = false;
    boolean GotData = false;
     
	 int PCode1; int PCode2; int PCode3; int PCode4; 
	 short CommandCode; String UserID; String Password; String Reserved;
	 short DataLength;
	 short RC = 0; short RO = 0;
	 
    try {
    
         iAddr = InetAddress.getByName(hostToDo);
         echoSocket = new Socket(iAddr, PortIn);
    
         OutputStream rawOut = echoSocket.getOutputStream();
         InputStream rawIn = echoSocket.getInputStream();
           
         BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
         // Buffering lets the whole request go out in one flush; DataOutputStream writes each
         // short and int big-endian.
         DataOutputStream dOut = new DataOutputStream(buffOut);
         
         DataInputStream indata = new DataInputStream(rawIn);
         
// Build request buffer
            
         PCode1 = 0xfe;
         PCode2 = 0xfe;
         PCode3 = 3;
         PCode4 = 0x11;
         CommandCode = 0x50;
         // Server and client requests differ only in this command code; clientOrServer must be
         // non-null because compareTo is called on it.
         if ( clientOrServer.compareTo("Client")==0) CommandCode = 0x60;

		   UserID = "12345678";
         Password = "12345678";
         Reserved = "1234567890123456";
         // The request adds up to 64 bytes: 4 zero bytes, two header shorts, 4 code bytes, the
         // command short, two 8-byte strings, seven date and hour shorts, 16 reserved bytes and a
         // 4-byte minimum.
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
         // writeBytes sends only the low byte of each char, so each 8-character string fills
         // exactly 8 bytes of the layout.
         dOut.writeBytes(UserID);
         dOut.writeBytes(Password);
         dOut.writeShort(ReportSpan);
         dOut.writeShort(startYear);
         dOut.writeShort(startJulDay);
         int endTmp = startJulDay;
         // Span 3 asks for seven days, so the end day is six days after the start; every other
         // span ends on the start day.
         if ( ReportSpan == 3 ) endTmp = startJulDay + 6;
         int daysInYear = ( startYear % 4 == 0 && ( startYear % 100 != 0 || startYear % 400 == 0 ) ) ? 366 : 365;
         // The end day wraps into the next year under the Gregorian leap rule: a start on day 362
         // of a 365-day year gives 368, which becomes day 3, and endYear is then raised by one.
         if ( endTmp > daysInYear ) endTmp -= daysInYear;
         short endJulDay = (short) endTmp;
         short endYear = startYear;
         if ( endJulDay < startJulDay ) endYear++;
         dOut.writeShort(endYear);
         dOut.writeShort(endJulDay);
         dOut.writeShort(startHour);
         dOut.writeShort(endHour);
         dOut.writeBytes(Reserved);
         dOut.writeInt(minimumBytes);
         dOut.flush();
         
        DataInputStream input = new DataInputStream(echoSocket.getInputStream()); 
  
       // The reply opens with two shorts, and the rest of the header is read only when the first
       // is zero; otherwise NoEntries stays 0 and the no-data message is used.
       RC = input.readShort();  
       RO = input.readShort();  
       if ( RC==0 ) {
         RC = input.readShort();  
         int InMinBytes = input.readInt();	  
         // The second status short, the minimum-bytes int and this short are read only to reach
         // the entry count that follows.
         input.readShort();
    	   short InNoHours = input.readShort();  
     	  NoEntries = InNoHours; }
     	  
        // Refusing counts above 250 keeps FTime[k-1] in range; the IOException is reported by the
        // IO handler below.
        if ( NoEntries > FTime.length )
            throw new IOException("Entry count out of range: " + NoEntries);
     	  
        if ( NoEntries == 0 ) CErrors.noHistoryData(Errors, "FTP");
        
        int s = 0; boolean useEntry = true;
            
         if ( NoEntries > 0 ) {
         
          GotData = true;
          
          // Only the table report gets header cells; the value column reads Sessions when
          // ReportName is exactly "Total FTP Sessions" and Bytes for any other name.
          if ( ReportType == 0 ) {       
               
            ReportPage += "<br>"; ReportPage += "<center>"; ReportPage += "<table border=2>"; 
        
            ReportPage += "<th>"; 
            	  ReportPage += "<font size=2>"; ReportPage += "Time"; ReportPage += "</th>";
        	 
            ReportPage += "<th>"; 
            	  ReportPage += "<font size=2>";
            if( ( ReportName.compareTo("Total FTP Sessions") ) == 0 ) {
            	  ReportPage += "Sessions"; ReportPage += "</th>"; }
            else { ReportPage += "Bytes"; ReportPage += "</th>"; }   
          }
          
        k = 0;  printCtr = 0;
        while ( NoEntries > 0 ) {
        		  useEntry = true;	
        	   int InSessions = input.readInt();	  
    	      int InBytes = input.readInt();	
    	        
  				  // Each record is a sessions int followed by a bytes int; the bytes word goes
  				  // through IbmToJava.convertHex and is widened to double for formatting.
  				  float TotInBytes = IbmToJava.convertHex(InBytes);
   	        double dblBytes = TotInBytes;
   	        
   	        // bytesFormat groups digits for the table, so 1234567 prints as 1,234,567; NoCommas
   	        // prints it as 1234567 so the graph series can use commas as separators.
   	        DecimalFormat bytesFormat = new DecimalFormat("###,###,###,##0");   	        
   	        
   	        
				  String[] Dates = null; String TimeToPrint = " ";   	        
        	  // In weekly reports slot k is a day: startJulDay + k is turned into a date by
        	  // getReverseJulian, which fills Dates with day, month and year.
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
        	
        	   // For span 2 each slot is an hour counted from startHour and wrapped past midnight:
        	   // startHour 22 with k 3 gives 25, shown as hour 1.
        	   int GraphHour = startHour + k;
    	      if ( GraphHour > 23 ) GraphHour -= 24;
        	   TimeToGraph = Integer.toString(GraphHour); 
        	   TimeToPrint = "Hour "; TimeToPrint += TimeToGraph; }
    	   	   
        	k++;  
        	  
        	  DecimalFormat NoCommas = new DecimalFormat("###########0");
        	    	  	
           if ( useEntry ) { 
           
              printCtr++;       
              
	       	  // The first value starts the series and each later one follows a comma, so three
	       	  // slots give a string such as "12,7,30".
	       	  if ( printCtr == 1 ) {
	       	 		if ( ( ReportName.compareTo("Total FTP Sessions") ) == 0 )
	       	 			FTPCount[0] = Integer.toString( InSessions );
	       	 		else
	       	 			FTPCount[0] = NoCommas.format(dblBytes); }
    	      else { 
    		 			if ( ( ReportName.compareTo("Total FTP Sessions") ) == 0 ) {
    		   			FTPCount[0] += ",";  FTPCount[0] += InSessions;  }
    		   		else { 
    				 		FTPCount[0] += ",";  FTPCount[0] += NoCommas.format(dblBytes); }  }
    		   	
    		   // The legend grows in step with the series, so the n-th label matches the n-th
    		   // value; in span 1 every label is the initial single space.
    		   if ( printCtr == 1 )  FTPLegend += TimeToGraph;
    		   else { FTPLegend += ","; FTPLegend += TimeToGraph; }

    		   FTime[k-1] = TimeToGraph;
    		    
        	   if ( ReportType == 0 ) {  
        	   		ReportPage += "<tr>";
        	   		ReportPage += "<td align=right>"; ReportPage += "<font size=2>"; 
        	   		ReportPage += TimeToPrint; 
        	   		if ( ( ReportName.compareTo("Total FTP Sessions") ) == 0 ) {
        	   			ReportPage += "</td>"; ReportPage += "<td align=right>"; ReportPage += "<font size=2>"; 
        	   			ReportPage += InSessions; ReportPage += "</td>"; ReportPage += "</tr>"; }     
        	   		else { ReportPage += "<td align=right>"; ReportPage += "<font size=2>"; 
        	   		ReportPage += bytesFormat.format(dblBytes); 
        	   			ReportPage += "</td>"; ReportPage += "</tr>"; }     
        	 } }
        	   			  
        	--NoEntries;
        	ReportPage += "</tr>"; 
        	   
        }
       
       }
       
       ReportPage += "</table>";
                   
       // This closes the connection after a successful read; the finally block closes the socket
       // when an exception leaves the try early.
       input.close();
	    echoSocket.close();
	
  	} catch (UnknownHostException e) { 
    
   	// Both handlers set gotError, and the last step then replaces any partly built page with the
   	// error page.
   	CErrors.unknownHostError(Errors, hostToDo, PortIn);
   	
 		gotError = true; }
 		
 	catch (IOException e) {
 	
 		CErrors.IOError(Errors, hostToDo, PortIn); 
      gotError = true; } 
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
		
  // The graph has one series taken from FTPCount[0]; RLabel is the report key passed to both
  // getLogo and getMultSeriesFlip.
  if ( ( GotData ) && ( ReportType==1 ) ) { 

	     String YLabel = "Bytes"; String RLabel = "3.1.TotalBytes";
				
		if ( ( ReportName.compareTo("Total FTP Sessions") ) == 0 ) {
    		YLabel = "Sessions"; RLabel = "3.1.TotalSessions"; }		
	
	   String Logo = GFunctions.getLogo(RLabel, "Total FTPs / "+YLabel,session);
	   page.append(Logo);  
	  
	   String DefaultHeight = "300"; String DefaultWidth = "700";		
	   String DefaultType = "Bar";
	   String DefaultBarFormat = "No";	  
      
      String[] SeriesNames = new String [1];
      SeriesNames[0] = YLabel; 
      
		StringBuffer Page1 = GFunctions.getMultSeriesFlip(RLabel, 1, FTPLegend, title, YLabel,
				SeriesNames, FTPCount, session, DefaultType, DefaultHeight, DefaultWidth,
				DefaultBarFormat,1); 
		page.append("<center>"); page.append(Page1); page.append("</center>");
	
	 
   }
   
  // Because page is reassigned here, anything appended above is dropped when nothing was read or
  // the exchange failed.
  if ( ( ! GotData ) || ( gotError ) ) page = CErrors.formatErrors(Errors[0],Errors[1]);

   return page;
   
  }
  
}
