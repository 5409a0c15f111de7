/*
 * Serves a web page that lists the connection sessions reported by a monitor program on a remote
 * host. doGet first reads the request parameters into selection settings and validates them. It
 * then opens a socket to the given host and port, writes one binary request through
 * DataOutputStream, and reads back a counted list of fixed-layout entries, turning each one into
 * an HTML table row. Each failure along the way stores a heading and a text in the two-slot Errors
 * array and sets gotError, which later steps check, so the page shows either the table or a
 * formatted error. htmlEscape and urlParam prepare values placed in the HTML and the refresh
 * links, and DecodeTelnetStatus names each entry's status code.
 */
package com.melbedex.servlets.monitor;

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
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Implementing SingleThreadModel asks the servlet container to run only one request at a time in
 * an instance; doGet keeps all of its working state in local variables anyway.
 */
public class RetrieveTelnetInfo extends HttpServlet 
	implements SingleThreadModel
 {
    /**
     * POST is handled exactly like GET, so a form can submit either way and the query-string links
     * built below reach the same code.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res)
     throws ServletException, IOException {
       doGet(req, res);
    }
    
  /**
   * Steps run in a fixed order: parse parameters, validate, call CFunctions.gotUserIdNew, check
   * the refresh interval, query the host, then write the page. Each step before the page output
   * runs only while gotError is still false; the page is always written.
   */
  public void doGet(HttpServletRequest req, HttpServletResponse res)
       throws ServletException, IOException {
	Menu NewMenu = new Menu();
	StringBuffer menu;
	String title = "Telnet Monitor";
	String company = null;
	String hostToDo = null;
    String portToDo = null;
	// Used when no HostPort parameter arrives or when it does not parse; a value above 32767 fails
	// Short.parseShort and is reported as an error.
	short  PortIn = 5050;
	String Access = "0";
	int PCode1, PCode2, PCode3, PCode4;
	int ConnectID;
	int AIn1, AIn2, AIn3, AIn4;
	int BytesOut; 
	int	BytesIn; 
	int byteIndex = 0;
	short CommandCode;
	int entryCount = 0;
	String  hostName = null;

    boolean GotData = false;
    String autoRefreshToDo = "off";
    String refreshToDo = "";
    String selectToDo = "";
    String sessionsToDo = "";
    String luNameToDo = "";
    String applicationToDo = "";
    String statusToDo = "";
    String sortByToDo = "";
    String startingAddressToDo = "";
    String endingAddressToDo = "";
    String bytesInToDo = "";
    String bytesOutToDo = "";
    
    // The default 10 asks for all sessions; it stays when SelectBy is missing or matches none of
    // the labels below.
    short subcommand = 10;
    
    int SessionsIn = 0;
    int bytesIn = 0;
    int bytesOut = 0;
    // Defaults to 1 (Established) and is only sent when selecting by status; the sortBy default of
    // 0 sorts by address.
    short status = 1;
    short sortBy = 0;

    // 256 is above any octet, so it marks an address that was never entered; the range check below
    // rejects it when selecting by IP range.
    int startIp1 = 256;
    int startIp2 = 256;
    int startIp3 = 256;
    int startIp4 = 256;
    int endIp1 = 256;
    int endIp2 = 256;
    int endIp3 = 256;
    int endIp4 = 256;
    
    // Seconds between automatic reloads, parsed from the Refresh parameter; stays 0 if the text is
    // not a number.
    int Refresh = 0;
    // Slot 0 holds the error heading and slot 1 the explanation; each failure overwrites both, so
    // only the last failure recorded is shown.
    String Errors[] = new String[2];
    boolean gotError = false;
    // Collects the filter parameters, URL-encoded, so the Refresh link can resubmit the same
    // selection; numeric fields that fail to parse are left out.
    String AddToRefresh = "";

	// Names arrive in whatever order the container enumerates them; for each name only the first
	// value is used, and unknown names are ignored.
	Enumeration values = req.getParameterNames();
	while (values.hasMoreElements()) {
		String name = (String)values.nextElement();
		if(name.compareTo("Host") == 0) 
			hostToDo = req.getParameterValues(name)[0];
		else if(name.compareTo("Company") == 0) 
			company = req.getParameterValues(name)[0];
		else if(name.compareTo("Access") == 0)
			Access =req.getParameterValues(name)[0];
		else if(name.compareTo("HostPort") == 0 ) {
			portToDo = req.getParameterValues(name)[0];
			try { PortIn = Short.parseShort(portToDo); }
			catch ( NumberFormatException e) {
			    // The parse failure leaves PortIn at 5050 but still marks the request as failed,
			    // so no connection is attempted.
			    Errors[0] = "Invalid host port number";
			    Errors[1] = "A system logic error has occurred.  The port number passed is " +
			    "invalid. Please report this to the appropriate support personnel for this " +
			    "product.";
			    gotError = true;
			}
		}
		else if(name.compareTo("HostName") == 0) 
			hostName =req.getParameterValues(name)[0]; 
		else if(name.compareTo("SelectBy") == 0) {
			 selectToDo =req.getParameterValues(name)[0];
			 // Each label maps to the subcommand code sent to the host; codes 6 to 8 have no label
			 // here.
			 if ( selectToDo.compareTo ("IP address range") == 0) subcommand = 0;
			 if ( selectToDo.compareTo ("Status") == 0) subcommand = 1;
			 if ( selectToDo.compareTo ("SLU name") == 0) subcommand = 2;
			 if ( selectToDo.compareTo ("Host application name") == 0) subcommand = 3;
			 if ( selectToDo.compareTo ("Bytes in/out") == 0) subcommand = 4;
			 if ( selectToDo.compareTo ("DNS name") == 0 ) subcommand = 5;
			 if ( selectToDo.compareTo ("First N sessions") == 0) subcommand = 9;
			 if ( selectToDo.compareTo ("ALL sessions") == 0) subcommand = 10;	 			 	 			
			 }
		else if(name.compareTo("Sessions") == 0) {
		    sessionsToDo =req.getParameterValues(name)[0];
		    try { SessionsIn = Integer.parseInt(sessionsToDo);
				AddToRefresh = AddToRefresh + "&Sessions=" + SessionsIn; 
		    } 
		    catch ( NumberFormatException e) {
		    }
		}
		else if(name.compareTo("SLUName") == 0) {
		    luNameToDo =req.getParameterValues(name)[0];
		    // Uppercased before validation and sending; the same field also carries the DNS name
		    // when SelectBy is DNS name.
		    luNameToDo = luNameToDo.toUpperCase();
			AddToRefresh = AddToRefresh + "&SLUName=" + urlParam(luNameToDo);
		    }
		else if(name.compareTo("Application") == 0) {
		    applicationToDo =req.getParameterValues(name)[0];
		    applicationToDo = applicationToDo.toUpperCase();
		    AddToRefresh = AddToRefresh + "&Application=" + urlParam(applicationToDo); 
		    }
		else if(name.compareTo("Status") == 0) {
		    statusToDo =req.getParameterValues(name)[0];
		    AddToRefresh = AddToRefresh + "&Status=" + urlParam(statusToDo);
			// Status names map to codes 0 to 10 in the same order that DecodeTelnetStatus maps
			// them back; an unmatched name keeps the default 1.
			if ( statusToDo.compareTo("Listen") == 0) status = 0;
			if ( statusToDo.compareTo("Established") == 0) status = 1;
			if ( statusToDo.compareTo("Syn-sent") == 0) status = 2;
			if ( statusToDo.compareTo("Syn-received") == 0) status = 3;
			if ( statusToDo.compareTo("Fin-wait-1") == 0) status = 4;
			if ( statusToDo.compareTo("Fin-wait-2") == 0) status = 5;
			if ( statusToDo.compareTo("Close-wait") == 0) status = 6;
			if ( statusToDo.compareTo("Closing") == 0) status = 7;
			if ( statusToDo.compareTo("Last-ack") == 0) status = 8;
			if ( statusToDo.compareTo("Time-wait") == 0) status = 9;
			if ( statusToDo.compareTo("Closed") == 0) status = 10;
			}
		else if(name.compareTo("SortBy") == 0) {
		    sortByToDo =req.getParameterValues(name)[0];
		    if (sortByToDo.compareTo("Address") == 0) sortBy = 0;
		    if (sortByToDo.compareTo("SLUName") == 0) sortBy = 1;
		    if (sortByToDo.compareTo("DNSName") == 0) sortBy = 2;
		    }
		else if(name.compareTo("StartingIP") == 0) {
		    startingAddressToDo =req.getParameterValues(name)[0];
		    // An empty field leaves the 256 markers in place, so the range validation below
		    // catches it.
		    if ( startingAddressToDo.length() > 0 ) { 
			    startIp1 = CFunctions.parseAddressField1(startingAddressToDo);
			    startIp2 = CFunctions.parseAddressField2(startingAddressToDo);
			    startIp3 = CFunctions.parseAddressField3(startingAddressToDo);
			    startIp4 = CFunctions.parseAddressField4(startingAddressToDo);
				AddToRefresh = AddToRefresh + "&StartingIP=" + urlParam(startingAddressToDo);
			    }
		    }
		else if(name.compareTo("EndingIP") == 0) {
		    endingAddressToDo =req.getParameterValues(name)[0];
		    if ( endingAddressToDo.length() > 0 ) { 
			    endIp1 = CFunctions.parseAddressField1(endingAddressToDo);
			    endIp2 = CFunctions.parseAddressField2(endingAddressToDo);
			    endIp3 = CFunctions.parseAddressField3(endingAddressToDo);
			    endIp4 = CFunctions.parseAddressField4(endingAddressToDo);
				AddToRefresh = AddToRefresh + "&EndingIP=" + urlParam(endingAddressToDo);
			    }
		    }
		else if(name.compareTo("BytesIn") == 0) {
		    bytesInToDo =req.getParameterValues(name)[0];
		    try { bytesIn = Integer.parseInt(bytesInToDo);
				AddToRefresh = AddToRefresh + "&BytesIn=" + urlParam(bytesInToDo);
		    } catch ( NumberFormatException e) {
		    }
		}
		else if(name.compareTo("BytesOut") == 0) {
		    bytesOutToDo =req.getParameterValues(name)[0];
		    try { bytesOut = Integer.parseInt(bytesOutToDo);
				AddToRefresh = AddToRefresh + "&BytesOut=" + urlParam(bytesOutToDo);
		    } catch ( NumberFormatException e) {
		    }
		}
		 else if(name.compareTo("AutoRefresh") == 0) 
		 autoRefreshToDo =req.getParameterValues(name)[0];
		 else if(name.compareTo("Refresh") == 0) 
		 { refreshToDo =req.getParameterValues(name)[0];
		   try { Refresh = Integer.parseInt(refreshToDo); } 
		   catch ( NumberFormatException e) { }  
		                                         }
	}
    	res.setContentType("text/html");
    	PrintWriter out = res.getWriter();
       
       /*
         validation checking
        */
        if ( (subcommand == 0) & 
             (( startIp1 > 255) | ( startIp2 > 255 ) | ( startIp3 > 255 ) | ( startIp4 > 255 )
              | ( endIp1 > 255) | ( endIp2 > 255 ) | ( endIp3 > 255 ) | ( endIp4 > 255 ))) 
        { 
            Errors[0] = "Invalid IP address range";
            Errors[1] = "The starting and ending IP addresses must  be entered properly to perform " +
                "this function.  You may want to check the format of the addresses if you " +
                "have entered them.  They are in the format 'n.n.n.n'";
            gotError = true;
        }	             
        // An SLUName that was never sent is still the empty string, so its length of 0 fails here.
        if ( (subcommand == 2) & 
             ((luNameToDo.length() < 1) | ( luNameToDo.length() > 8)) ) 
        { 
            Errors[0] = "Invalid SLU name";
            Errors[1] = "The SLU name field must  be entered properly to perform " +
                "this function.  The format of the name is 1 - 8 characters.";
            gotError = true;
        }	             
        if ( (subcommand == 3) & 
             ((applicationToDo.length() < 1) | ( applicationToDo.length() > 8)) ) 
        { 
            Errors[0] = "Invalid application name";
            Errors[1] = "The application name field must  be entered properly to perform " +
                "this function.  The format of the name is 1 - 8 characters.";
            gotError = true;
        }	             
        // Rejects negative counts and Integer.MAX_VALUE; a value that did not parse stays 0 and
        // passes.
        if ( (subcommand == 4) & 
             ((bytesIn < 0) | ( bytesOut < 0) |(bytesIn > Integer.MAX_VALUE-1) |(bytesOut > Integer.MAX_VALUE-1))) 
        { 
            Errors[0] = "Invalid bytes in or bytes out";
            Errors[1] = "The bytes in and bytes out fields must  be entered properly to perform " +
                "this function.  The fields must be greater than 1 and less than " +
                "2,147,483,647. The current values are: Bytes In="+bytesIn+" BytesOut="+bytesOut;
            gotError = true;
        }	             
        // The DNS name is read from the SLUName parameter, so luNameToDo is checked again here,
        // this time against a 32-character limit.
        if ( (subcommand == 5) & 
             ((luNameToDo.length() < 1) | ( luNameToDo.length() > 32)) ) 
        { 
            Errors[0] = "Invalid DNS name";
            Errors[1] = "The DNS name field must  be entered properly to perform " +
                "this function.  The format of the name is 1 - 32 characters.";
            gotError = true;
        }	             
        // SessionsIn stays 0 when Sessions is missing or not numeric, which fails the lower bound.
        if ( (subcommand == 9) & 
             (( SessionsIn < 1) | ( SessionsIn > 2000000000)) ) 
        { 
            Errors[0] = "Invalid number of sessions";
            Errors[1] = "The number of sessions field must  be entered properly to perform " +
                "this function.  The field must be greater than 1 and less than 2,000,000,000.";
            gotError = true;
        }	             
        // With auto refresh off, the interval is forced to 0, so the page reports 0 seconds.
        if ( autoRefreshToDo.compareTo("off") == 0) {Refresh = 0;}
        
    	HttpSession session = req.getSession(true);
    	
    	// Called only when the parameters passed; it is handed the host, port, session, Errors
    	// array and request, and its boolean result becomes gotError, so true skips the host
    	// query.
    	if ( !gotError ) gotError = CFunctions.gotUserIdNew(hostToDo, PortIn, session,
    	              Errors, req);
    	    	
    	// Only an interval from 30 to 399 seconds is accepted; the Refresh header takes the raw
    	// parameter text, which parsed to that same number.
    	if ( !gotError & autoRefreshToDo.compareTo("on") == 0)
    	// no error so far & need to check refresh interval;
    	{ 	if ((Refresh > 29) & (Refresh < 400))
        			res.setHeader("Refresh", refreshToDo); 
        		else 
        		{ Errors[0] = "Invalid auto refresh interval";
        		  Errors[1] = "The auto refresh interval must be set  to be between " +
        		  "29 and 400 seconds.  You may want to set it higher depending on " +
        		  "the speed of your server and network.";
        		  gotError = true;
        		}
    	}
 
    	int charPos = 0;
    	int pageNum = 0;
    	StringBuffer page = new StringBuffer();
        Socket echoSocket = null;
        InetAddress iAddr = null;
        InputStream datain = null;
              
        // The whole exchange is skipped once any error is recorded; page then stays empty until
        // the error page replaces it.
        if ( !gotError )                
        try {    
               // execute command 
		iAddr = InetAddress.getByName(hostToDo);
            	// The socket connects when it is constructed; a refused or unreachable connection
            	// raises an IOException, caught below.
            	echoSocket = new Socket(iAddr, PortIn);
                OutputStream rawOut = echoSocket.getOutputStream();
                InputStream rawIn = echoSocket.getInputStream();
                // Buffering holds the request in memory until flush, so it leaves as one block
                // instead of byte by byte.
                BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
                DataOutputStream dOut = new DataOutputStream(buffOut);
                DataInputStream dIn = new DataInputStream(rawIn);
                
                PCode1 = 254; 
                PCode2 = 254; 
                PCode3 = 3;  
                PCode4 = 17; 
                 
                CommandCode = 32; 
		// build a command
               if( (sortBy == 2 ) | (subcommand == 5) ) CommandCode = 20;
                String UserID = "12345678";
                String Password = "12345678";
                String Reserved = "1234567890123456";
                short DataLength = 84;
              
                // The request layout from here is: four zero bytes, port, length, four code bytes,
                // command, three fixed text fields, subcommand, sort order, two four-byte
                // addresses, status, two 8-byte names, two ints and, for DNS selection only, 24
                // more name bytes. writeShort and writeInt send the high byte first.
                dOut.write(0); dOut.write(0); dOut.write(0); dOut.write(0);
                dOut.writeShort(PortIn);
                dOut.writeShort(DataLength);
                dOut.write(PCode1); 
                dOut.write(PCode2); 
                dOut.write(PCode3);  
                dOut.write(PCode4);     
                dOut.writeShort(CommandCode);
                // writeBytes sends the low byte of each char, one byte per character.
                dOut.writeBytes(UserID);
                dOut.writeBytes(Password);
                dOut.writeBytes(Reserved);
                dOut.writeShort(subcommand);
                dOut.writeShort(sortBy);
                // Addresses only matter for a range selection; zeroing them otherwise keeps the
                // 256 markers off the wire, since write sends only the low 8 bits.
                if ( subcommand != 0)
                { startIp1 = 0; startIp2 = 0; startIp3 = 0; startIp4 = 0;
                  endIp1 = 0; endIp2 = 0; endIp3 = 0; endIp4 = 0; }
                dOut.write(startIp1);
                dOut.write(startIp2);
                dOut.write(startIp3);
                dOut.write(startIp4);
                dOut.write(endIp1);
                dOut.write(endIp2);
                dOut.write(endIp3);
                dOut.write(endIp4);
                // Status is sent as 0 unless selecting by status.
                if ( subcommand != 1) status = 0;
                dOut.writeShort(status);
                int CmdOut = 0;
                charPos = 0; 
                // Other selections send a blank name, which the loop pads to eight converted
                // spaces.
                if ( subcommand != 2 && subcommand != 5) 
                { luNameToDo = " "; }
                // Each character becomes one byte through Decode.createEBCDIC, and positions past
                // the end of the name get a converted space, so exactly 8 bytes go out. Example:
                // SLU name ABC sends A, B, C and five spaces.
                for (charPos = 0; charPos < 8; charPos++) 
                   {   if ( charPos < luNameToDo.length() ) {
                   	CmdOut = Decode.createEBCDIC ( luNameToDo.substring(charPos,charPos+1) ); }
                   	else 
                   	{ CmdOut = Decode.createEBCDIC ( " " ); }
                   dOut.write(CmdOut); }
                if ( subcommand != 3) 
                { applicationToDo = " "; }
                // Same 8-byte padding as the SLU name; for any selection other than application
                // name, the field is all spaces.
                for (charPos = 0; charPos < 8; charPos++) 
                   {   if ( charPos < applicationToDo.length() ) {
                   	CmdOut = Decode.createEBCDIC ( applicationToDo.substring(charPos,charPos+1) ); }
                   	else 
                   	{ CmdOut = Decode.createEBCDIC ( " " ); }
                   dOut.write(CmdOut); }
                if ( subcommand != 9) SessionsIn = 0;
                if ( subcommand != 4) { bytesIn = 0; bytesOut = 0; }
                // The first int slot carries the session count for First N selection and the
                // bytes-out threshold otherwise; whichever is unused was zeroed just above.
                if ( subcommand == 9) dOut.writeInt(SessionsIn);
                   else dOut.writeInt(bytesOut);
                dOut.writeInt(bytesIn);
                if ( subcommand == 5) 
                { // continues from the position left by the application name loop
                  // charPos is 8 here, so this writes name characters 8 to 31, after the first 8
                  // went into the SLU name field. Example: a 12-character name sent its first 8
                  // characters earlier and sends its last 4 plus 20 padding spaces here.
                  for ( ; charPos < 32; charPos++) 
                   {   if ( charPos < luNameToDo.length() ) {
                   	CmdOut = Decode.createEBCDIC ( luNameToDo.substring(charPos,charPos+1) ); }
                   	else 
                   	{ CmdOut = Decode.createEBCDIC ( " " ); }
                   dOut.write(CmdOut); }
                } 
                
                // Nothing reaches the host until this flush.
                dOut.flush(); 
	// read the reply
                short DataReturned, ErrorCode, ReturnCode;
                short NoEntries;
                DataInputStream input = new DataInputStream(echoSocket.getInputStream());
                // The reply header holds three shorts and an int, then the entry count as a signed
                // short; only the count is used below.
                DataReturned = input.readShort(); 
                ReturnCode = input.readShort();
                ErrorCode  = input.readShort();
                int Code  = input.readInt();
                int NoEntriesIn  = input.readShort();
                NoEntries = (short)NoEntriesIn;   
                int NoEntries3 = NoEntriesIn;
                 // A zero count is treated as an error, so the page explains that nothing matched.
                 if ( NoEntries3 == 0 ) 
        	    { Errors[0] = "No data found";
        		Errors[1] = "No data was found for the selection criteria  specified.  " +
        		"You may want to change the selections and resubmit the command.";
        		gotError = true;
        	    }
                if ( NoEntries3 > 0) 
                {         
                GotData = true; 
                
// format data into table
            	page.append("<table border=2>");
            	page.append("<th>Address</th><th><font size=2>Connect ID</th>");
            	page.append("<th><font size=2>Status</th><th><font size=2>LUName</th>");
            	if ( CommandCode == 20) { page.append("<th><font size=2>DNS Name</th>"); }
            	page.append("<th><font size=2>Application</th><th><font size=2>Bytes Out</th>");
            	page.append("<th><font size=2>Bytes In</th>");
            	// Groups digits with commas: 1234567 prints as 1,234,567, and 0 prints as 0.
            	DecimalFormat commaFormat = new DecimalFormat("###,###,###,##0");
            
                // Each entry is read in order: a 4-byte connect ID, 1 status byte, 4 address
                // bytes, bytes out and bytes in as ints, an 8-byte LU name, an 8-byte application
                // name and, with command 20, a 32-byte DNS name. That is 33 bytes per entry, or 65
                // with DNS, and every field must be consumed or the next entry starts at the wrong
                // byte.
                while (NoEntries3 > 0)    // loop for each entry
               {             
                 
                 ConnectID = input.readInt();
                 int Status = input.readUnsignedByte();
                 String StatusPrt = DecodeTelnetStatus(Status);
                 // Unsigned reads give octets from 0 to 255 for the dotted address.
                 AIn1 = input.readUnsignedByte();
                 AIn2 = input.readUnsignedByte();
                 AIn3 = input.readUnsignedByte();
                 AIn4 = input.readUnsignedByte();
                 BytesOut = input.readInt();
                 BytesIn = input.readInt();
                
                 String LUName = "";
                 int CmdByte1;
                 // Each byte is turned back into text through Decode.BackEBCDIC and appended,
                 // keeping any padding.
                 for (byteIndex = 0;byteIndex < 8; byteIndex++) { 
                    CmdByte1 = input.readUnsignedByte();
                    LUName = LUName + Decode.BackEBCDIC(CmdByte1);
                 }
                 String ApplName = "";
                 for (byteIndex = 0;byteIndex < 8; byteIndex++) { 
                    CmdByte1 = input.readUnsignedByte();
                    ApplName = ApplName + Decode.BackEBCDIC(CmdByte1);
                 }
                 String DNSName = "";
                 if ( CommandCode == 20) { 
                     DNSName = "";
                     byteIndex = 0; 
                     String Str1 = "";
                     boolean GotIt = false;
                     for (byteIndex = 0;byteIndex < 32; byteIndex++) { 
                 	CmdByte1 = input.readUnsignedByte();
                 	Str1 = Decode.BackEBCDIC(CmdByte1);
                 	// Records whether any byte decoded to something other than a single space; an
                 	// all-blank name is shown as a dash.
                 	if ( Str1.compareTo(" ") != 0 )  {GotIt = true; }
                 	DNSName = DNSName + Str1;
                    }
                    if ( !(GotIt)) DNSName = "-";
                 }
                 NoEntries3--;
                 // Counts the rows actually read, which is shown as the session total.
                 entryCount++;
                 
                 page.append("<tr><td align=right><font size=2>"+AIn1+"."+AIn2+"."+AIn3+"."+AIn4+"</td>");
                 page.append("<td align=right><font size=2>"+ConnectID+"</td>");
                 page.append("<td align=right><font size=2>"+StatusPrt+"</td>");
                 // Names from the host are escaped before they go into the HTML.
                 page.append("<td align=right><font size=2>"+htmlEscape(LUName)+"</td>");
                 if ( CommandCode == 20) { 
                 page.append("<td align=right><font size=2>"+htmlEscape(DNSName)+"</td>"); }
                 page.append("<td align=right><font size=2>"+htmlEscape(ApplName)+"</td>");
                 page.append("<td align=right><font size=2>"+commaFormat.format(BytesOut)+"</td>");
                 page.append("<td align=right><font size=2>"+commaFormat.format(BytesIn)+"</td>");
                 page.append("</tr>");
               }
               }
               page.append("</table>");
                input.close();
                echoSocket.close();
        } catch (UnknownHostException e) { 
        	// Raised when InetAddress.getByName cannot resolve the host name.
        	Errors[0] = "Unknown host";
        	Errors[1] = "An error was encountered accessing the host monitor at address: " +
        	htmlEscape(hostToDo) + " port: " + PortIn + ".  The host monitor, MVS host, or TCP/IP may not " +
        	"be active.";
        	gotError= true;
        } catch  (IOException e) {
        	// Any other I/O failure lands here, including a refused connection or a reply that
        	// ends before all declared entries are read; any rows already built are discarded when
        	// the error page replaces page.
        	Errors[0] = "I/O error accessing host monitor";
        	Errors[1] = "An I/O error was encountered accessing the host monitor at address: " +
        	htmlEscape(hostToDo) + " port: " + PortIn + ".  The host monitor, MVS host, TCP/IP, or TCP/IP " +
        	"network may be experiencing problems.";
        	gotError = true;        	
        } finally {
        	// Closes the socket when an exception skipped the close inside the try block.
        	if ( echoSocket != null) {
        		try { echoSocket.close(); } catch (IOException e) { }
        	}
        }

    	// Any recorded error replaces the page buffer, including rows already built.
    	if ( gotError) page = CErrors.formatErrors(Errors[0], Errors[1]);

	/*
		Display page
 	*/
    out.println("<HTML><HEAD><TITLE>"); out.println(title); out.println("</TITLE></HEAD><BODY>");

// Start Menu
    menu = new StringBuffer(500);
    // setupRTMonitor writes the navigation menu into the menu buffer, which is printed and then
    // released.
    NewMenu.setupRTMonitor ( hostToDo, hostName, portToDo, "RealTimeTelnet.htm",
			   "Telnet", "TelnetMonitor", title, Access, false, company, res, menu);
    out.println(menu); menu.setLength(0); menu = null;

	// End Menu
	if ( GotData ) 
	{
// Start Refresh & Filter
        out.println("<center><table><tr><td width=8%>");
        // Shown only when at least one entry arrived; GotData stays true even if a later read
        // fails, in which case this bar appears above the error page.
        out.println("<b><font size=2>AutoRefresh:"+htmlEscape(autoRefreshToDo)+"</font></b></td>");
        out.println("<td width=10%><b><font size=2>Refresh: "+Refresh+
        	" seconds</font></b></td>");
        	
        // The Filter link carries only the host and identity parameters, so it reaches Telnet
        // without the current selection.
        out.println("<td width=10%><a href=\""+htmlEscape(res.encodeURL("Telnet?" 
            + "&Host=" + urlParam(hostToDo) + "&HostPort=" + PortIn + "&HostName=" + urlParam(hostName)
            + "&Access=" + urlParam(Access) + "&Company=" + urlParam(company)
            ))+"\"><font size=2> Filter </a></td>");

        	
        // The Refresh link rebuilds the request from the raw parameter values plus AddToRefresh,
        // so a click repeats the same query; the whole URL is HTML-escaped because it sits inside
        // an attribute.
        out.println("<td width=10%><a href=\""+htmlEscape(res.encodeURL("RetrieveTelnetInfo?" 
            + "Host=" + urlParam(hostToDo) + "&HostPort=" + PortIn + "&HostName=" + urlParam(hostName)
            + "&Access=" + urlParam(Access) + "&Company=" + urlParam(company) + "&SortBy=" + urlParam(sortByToDo) + "&AutoRefresh="+
            urlParam(autoRefreshToDo) + "&Refresh=" + urlParam(refreshToDo) + "&SelectBy=" + urlParam(selectToDo) + AddToRefresh
            ))+"\"><font size=2>Refresh</font></a></td></tr></table></center>");
// End Refresh & Filter

 	out.println ("<tABLE BORDER=1 CELLSPACING=0 WIDTH=100%><TR><TD BGCOLOR=black></TD><TR></TABLE>");
 	// entryCount matches the number of rows in the table that follows.
 	out.println ("<h3>Total Sessions: "+entryCount+"</h3><br>");
	out.println(page); 
	}
	if ( !GotData )
	{
	// Without data, page holds the formatted error.
	out.println (page);
	}

 	out.println ("</BODY></HTML>");
 	out.close();
        }

/**
 * String.valueOf turns null into the text null, so a missing parameter appears in links as null
 * instead of failing.
 */
private static String urlParam(String s) throws UnsupportedEncodingException
 {
 return URLEncoder.encode(String.valueOf(s), "UTF-8");
 }

private static String htmlEscape(String s)
 {
 // Returns the text null for null, matching what urlParam produces for the same value.
 if ( s == null) return "null";
 StringBuffer sb = new StringBuffer(s.length() + 16);
 for (int i = 0; i < s.length(); i++) {
     char c = s.charAt(i);
     // Replaces the five characters that can end an attribute or start markup, and passes all
     // others through unchanged. Example: a<b becomes a&lt;b.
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

/**
 * Returns the label for a status byte read from each entry; codes 0 to 10 get the names listed
 * below, and any other value from 11 to 255 gives Unknown.
 */
public String DecodeTelnetStatus(int StatusIn)
 {
 
 //  Listen                0x0
 //  Established           0x1
 //  Syn-sent              0x2
 //  Syn-received          0x3
 //  Fin-wait-1            0x4
 //  Fin-wait-2            0x5
 //  Close-wait            0x6
 //  Closing               0x7
 //  Last-ack              0x8
 //  Time-wait             0x9
 //  Closed                0xA
 
 String outString = "Unknown";
 if ( StatusIn == 0) outString = "Listen";
 if ( StatusIn == 1) outString = "Established";
 if ( StatusIn == 2) outString = "Syn-sent";
 if ( StatusIn == 3) outString = "Syn-received";
 if ( StatusIn == 4) outString = "Fin-wait-1";
 if ( StatusIn == 5) outString = "Fin-wait-2";
 if ( StatusIn == 6) outString = "Close-wait";
 if ( StatusIn == 7) outString = "Closing";
 if ( StatusIn == 8) outString = "Last-ack";
 if ( StatusIn == 9) outString = "Time-wait";
 if ( StatusIn == 10) outString = "Closed";
 
 return outString;
 }
 }
