/*
 * Sends one fixed-layout binary request over a socket to the daemon at hostToDo:PortIn, asking for
 * per-session telnet history for one IP address over a report span. It then reads a header and a
 * run of fixed-size records and renders them as an HTML table, one row per session. "Server" and
 * "Client" change the command code, the table columns, and whether each record carries byte
 * counts. When the connection fails or no records arrive, the page is replaced by the messages
 * CErrors put into Errors.
 */
package com.melbedex.history.telnet;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;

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

public class SelectedTelnetUserDetailList {
	public static StringBuffer getTelnetDetails(String hostToDo, 
	String hostName, short PortIn, short startDay, short startJulDay,
	int startMonth, short startYear, short startHour, short endHour,
    String clientOrServer, String addressToGet, 
	short ReportType,short ReportSpan,String ReportName) {

	/* *************************************************** */
	/*  Variable Definitions */
	/* *************************************************** */
	String TelnetCount = new String("");
	String [] FTime = new String [250];
	int NoEntries=0;
	int startMinutes=0;
	String TimeToGraph = new String(" ");
	String title = new String("Telnet Activity for ");
	String RPage = new String("");
	// CErrors helpers fill these two slots and formatErrors turns them into the error page; they
	// stay unset when rows are received.
	String [] Errors = new String [2];
		/* *************************************************** */
		/*  End   Variable Definitions */
		/* *************************************************** */

	StringBuffer page = new StringBuffer();
	// k numbers the rows in the Count column, i holds the current record's day number and s steps
	// over the 8 bytes of each name field.
	int i=0, k=0, s=0;
	int NumFTime=0;

	/* *************************************************** */
	/*  Socket server is client, client/request is */
	/*    server (daemon) */
	/*  Server Port Number and Host Name are sent in */ 
	/* *************************************************** */

	Socket echoSocket = null;
	InetAddress iAddr = null;
	InputStream datain = null;

	boolean gotError = false;
	boolean GotData = false;
	
	try {
		iAddr = InetAddress.getByName(hostToDo);
		echoSocket = new Socket(iAddr,PortIn); 
		OutputStream rawOut = echoSocket.getOutputStream();
		InputStream rawIn = echoSocket.getInputStream();
		BufferedOutputStream buffOut =
		new BufferedOutputStream(rawOut);
		DataOutputStream dOut =
		new DataOutputStream(buffOut);
		DataInputStream input = 
		new DataInputStream(rawIn);
		int PCode1, PCode2, PCode3, PCode4;
		short CommandCode; 
		String UserID, Password, Reserved;
		short DataLength;
		// Any clientOrServer other than exactly "Client" keeps the server command code.
		PCode1 = 254; PCode2 = 254; PCode3 = 3; PCode4 = 17;
		CommandCode = 117;
		if (clientOrServer.compareTo("Client") == 0) {
			CommandCode = 133;
		}
		UserID = "12345678";
		Password = "12345678";
		Reserved = "1234567890123456";
		// This is the whole request size: 8 header bytes (4 zeros, port, length), then 4 + 2 + 16
		// + 2 + 2 + 2 + 2 + 2 + 2 + 2 + 16 + 4 = 56 body bytes, giving 64.
		DataLength = 64;
		dOut.write(0); dOut.write(0); dOut.write(0); dOut.write(0);
		dOut.writeShort(PortIn); // Port Number
		dOut.writeShort(DataLength); //Data Length
		dOut.write(PCode1); dOut.write(PCode2); dOut.write(PCode3);
		dOut.write(PCode4);
		dOut.writeShort(CommandCode);
		// writeBytes emits only the low byte of each char, so each 8-character string takes
		// exactly 8 bytes.
		dOut.writeBytes(UserID); dOut.writeBytes(Password);
		dOut.writeShort(ReportSpan);
		dOut.writeShort(startYear);
		dOut.writeShort(startJulDay);
		// Span 3 covers seven days. Example: in a 365-day year, start day 362 gives 368, which
		// wraps to day 3, and endYear becomes startYear + 1.
		short endJulDay = startJulDay;
		if (ReportSpan == 3) endJulDay = (short) (startJulDay + 6);
		int yearLen = ((startYear % 4 == 0 && startYear % 100 != 0)
			|| startYear % 400 == 0) ? 366 : 365;
		if (endJulDay > yearLen) endJulDay = (short) (endJulDay - yearLen);
		short endYear = startYear;
		if (endJulDay < startJulDay) ++endYear;
		dOut.writeShort(endYear);
		dOut.writeShort(endJulDay);
		dOut.writeShort(startHour);
		dOut.writeShort(endHour);
		dOut.writeBytes(Reserved);
		int A1, A2, A3, A4;
		// Each dotted field goes out as a single byte, because write keeps only the low 8 bits.
		A1 = CFunctions.parseAddressField1(addressToGet);
		A2 = CFunctions.parseAddressField2(addressToGet);
		A3 = CFunctions.parseAddressField3(addressToGet);
		A4 = CFunctions.parseAddressField4(addressToGet);
		dOut.write(A1); dOut.write(A2); dOut.write(A3);
		dOut.write(A4);
		// The stream is buffered, so without this flush the request never leaves and the read
		// below blocks.
		dOut.flush();

		/*  Input Data
			Header:  return code, reserved, then (return code 0)
			         reserved fields, number of entries, reserved
			Each entry:
			         Julian day
			         start hour, minutes, seconds, hundredths
			         end hour, minutes, seconds, hundredths
			         LU/STC name (8 bytes EBCDIC)
			         application/node (8 bytes EBCDIC)
			         bytes in, bytes out (Server only)
			         elapsed seconds connected
  		*/  			
		DataInputStream dd = new DataInputStream(echoSocket.getInputStream());

		// Further header fields exist only when RC is 0. A non-zero RC leaves NoEntries at 0,
		// which leads to the no-history message.
		short RC=dd.readShort();
		dd.readShort();
		if (RC==0) {
			dd.readShort();
			dd.readInt();
			short NoEntriesIn=dd.readShort();
			NoEntries=NoEntriesIn;
			dd.readShort();
		} 
		int CmdByte1=0;
		boolean gotNonBlank = false;
		 if (NoEntries == 0) CErrors.noHistoryData(Errors,"Telnet");
		 if (NoEntries > 0) {
		 GotData = true;
		 RPage += "<br><center><table border=2>";
	     RPage += "<th><font size=2>"+"Count"+"</th>";
	     RPage += "<th><font size=2>"+"Date (mm/dd/yyyy)"+"</th>";
	     RPage += "<th><font size=2>"+"Start Time"+"</th>";
	     RPage += "<th><font size=2>"+"End Time"+"</th>";
		 // The header cells must match the cells written per row below: four extra for Server, two
		 // for Client.
		 if (clientOrServer.compareTo("Server") == 0) {
	     RPage += "<th><font size=2>"+"LU Name"+"</th>";
	     RPage += "<th><font size=2>"+"Application Name"+"</th>";
	     RPage += "<th><font size=2>"+"Bytes In"+"</th>";
	     RPage += "<th><font size=2>"+"Bytes Out"+"</th>";
		 } else {
		 RPage += "<th><font size=2>"+"STC Name"+"</th>";
		 RPage += "<th><font size=2>"+"NJE Node"+"</th>";
		 } 
		RPage += "<th><font size=2>"+"Session Time"+"</th>";

		 // Fields are read in the daemon's fixed order, and any misread shifts every later record.
		 // A stream that ends early throws an IOException, and the rows already built are dropped.
		 while (NoEntries > 0) {
			short DayIn=dd.readShort(); i=DayIn;
			int YearOut = startYear;
			// A day number below the start day means the span crossed into the next year. For
			// example, start day 362 with record day 2 gives startYear + 1.
			if (i < startJulDay) ++YearOut;
			String [] Dates=null;
			Dates = new String [3];
			CFunctions.getReverseJulian(i,YearOut,Dates);
			String DayOut=Dates[0];
			String MonthOut=Dates[1];
			
			short Hour=dd.readShort();
			short Minute=dd.readShort();
			short Second=dd.readShort();
			short TT=dd.readShort();
			// Minutes, seconds and hundredths are padded to two digits and hours are not, so 9, 5,
			// 7, 3 prints as 9:05:07.03.
			String MinFill = "";
			if (Minute < 10) MinFill = "0";
			String SecFill = "";
			if (Second < 10) SecFill = "0";
			String TTFill = "";
			if (TT < 10) TTFill = "0";

			short EndHour=dd.readShort();
			short EndMinute=dd.readShort();
			short EndSecond=dd.readShort();
			short EndTT=dd.readShort();
			String EndMinFill = "";
			if (EndMinute < 10) EndMinFill = "0";
			String EndSecFill = "";
			if (EndSecond < 10) EndSecFill = "0";
			String EndTTFill = "";
			if (EndTT < 10) EndTTFill = "0";

			// The LU/STC name keeps its blanks. Every blank is dropped from the second name, so
			// "AB CD" becomes "ABCD" and an all-blank field shows "-".
			String LUNameIn = "";
			for (s=0; s < 8; ++s) {
			CmdByte1 = dd.readUnsignedByte();
			LUNameIn += Decode.BackEBCDIC(CmdByte1);
			}
			String ApplicationIn = "";
			gotNonBlank = false;
			for (s=0; s < 8; ++s) {
				CmdByte1= dd.readUnsignedByte();
				String Str1 = Decode.BackEBCDIC(CmdByte1);
				if (Str1.compareTo(" ") != 0) {
					gotNonBlank = true;
					ApplicationIn += Str1;
				}
			}
		
 			if (! gotNonBlank ) ApplicationIn = "-";
				int InBytes = 0;
				int OutBytes = 0;

			// Only Server records carry the two byte counts, so reading them for Client would
			// misalign every following field.
			if (clientOrServer.compareTo("Server") == 0) {
				InBytes=dd.readInt();
				OutBytes=dd.readInt();
			}
			int TransmitTime=dd.readInt();



			String TransmitStr = CFunctions.convertSeconds(TransmitTime);
			// Groups thousands with commas, so 1234567 prints as 1,234,567.
			DecimalFormat commaFormat =
			new DecimalFormat("###,###,###,##0");
			++k;
		    RPage += "<tr><td><font size=2>";
		    RPage += k;
            RPage += "</td><td align=right><font size=2>";
			RPage += MonthOut+"/"+DayOut+"/"+YearOut;
			RPage += "</td><td align=right><font size=2>";
			RPage += Hour+":"+MinFill+Minute+":"+SecFill+Second+
					 "."+TTFill+TT+"</td>";
			RPage += "<td align=right><font size=2>";
			RPage += EndHour+":"+EndMinFill+EndMinute+":"+EndSecFill+EndSecond+
					 "."+EndTTFill+EndTT+"</td>";
            RPage += "<td align=left><font size=2>";
            RPage += LUNameIn+"</td>";
		    RPage += "<td align=left><font size=2>";
		    RPage += ApplicationIn+"</td>";

		 	if (clientOrServer.compareTo("Server") == 0) {
				RPage += "<td align=right><font size=2>";
				RPage += commaFormat.format(InBytes)+"</td>";
				RPage += "<td align=right><font size=2>";
				RPage += commaFormat.format(OutBytes)+"</td>";
			}
			RPage += "<td align=right><font size=2>";
		 	RPage += TransmitStr+"</td>";
		 	RPage += "</tr>";
 
			  --NoEntries; 
		} 
		}
		// The table is closed even with zero rows, but RPage is used only when GotData is true.
		RPage += "</table>";

	dd.close();
	echoSocket.close();
	} catch (UnknownHostException e) {
	CErrors.unknownHostError(Errors,hostToDo,PortIn);
	gotError = true;
	
	} catch (IOException e) {
	// GotData is reset so that a partly built table is replaced by the I/O error page, and the
	// socket is closed if it was opened.
	CErrors.IOError(Errors,hostToDo,PortIn);
	gotError = true;
	GotData = false;
	if (echoSocket != null) {
		try { echoSocket.close(); } catch (IOException e2) { }
	}
	}
	if (ReportSpan==3) title += Integer.toString(startMonth)+
    "/"+Integer.toString(startDay)+"/"+
    Integer.toString(startYear)+" - "+TimeToGraph;
	if (ReportSpan==2) title += Integer.toString(startMonth)+
    "/"+Integer.toString(startDay)+"/"+
    Integer.toString(startYear)+" - Hour "+Integer.toString(startHour)+
	" to Hour "+Integer.toString(endHour);
	if (ReportSpan==1) title += Integer.toString(startMonth)+
    "/"+Integer.toString(startDay)+"/"+
    Integer.toString(startYear)+" - Hour "+Integer.toString(startHour);
	
	title += " for "+addressToGet+" on "+hostToDo;

	// Exactly one of the table or the formatted Errors messages is returned.
	if (GotData) {
		page.append(RPage);
	} else {
		page = CErrors.formatErrors(Errors[0],Errors[1]);
	}
	return(page);
	}
}
