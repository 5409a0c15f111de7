/*
 * Sends a binary request for FTP detail data about one address and start time to a history host
 * over a socket, reads back one fixed-layout record and renders it as HTML tables.
 * getFTPDiagnostic writes the request, then reads a return code and reason; only when both are
 * zero does it read a reply header and then the record, decoding each text byte with
 * Decode.BackEBCDIC and passing host text through escapeHtml. Error messages gather in a
 * two-element array through CErrors, and the whole page is replaced by CErrors.formatErrors when
 * no record was read or an error was flagged.
 */
package com.melbedex.history.ftp;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.FtpFunctions;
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

/**
 * Requests FTP detail data for one address from the host and formats it as an HTML page.
 */
public class SelectedUserFTPDiagnostic
{
/**
 * Returns the detail page or an error page, and never returns null. Only startJulDay, startYear
 * and the start time fields go into the request. clientOrServer must be non-null, because
 * compareTo on null throws a NullPointerException that the catch blocks below do not handle.
 */
public static StringBuffer getFTPDiagnostic(String hostToDo, String hostName, short PortIn, 
										  short startDay, short startJulDay, int startMonth, 
	    								  short startYear, short startHour, short startMinute, 
	    								  short startSeconds, short startTT, String clientOrServer, 
	    								  String addressToGet, 
	    								  short ReportType, short ReportSpan, String ReportName)
{
	String FTPCount = "";
	String[] FTime = new String[250];
	int NoEntries = 0;
	int startMinutes = 0;
	String TimeToGraph = " ";
	String title = "FTP Details for ";
	StringBuffer page = new StringBuffer();
	String[] Errors = new String[2];
	int k = 0;
	int NumFTime = 0;
	Socket echoSocket = null;
	InetAddress iAddr = null;
	InputStream datain = null;
	boolean gotError = false;
	boolean GotData = false;

if (ReportSpan == 2)
   {
   title = title + Integer.toString(startMonth) + "/" + Integer.toString(startDay) + 
   			"/" + Integer.toString(startYear) + " - " + TimeToGraph;
   }
if (ReportSpan == 1)
   title = title + Integer.toString(startMonth) + "/" + Integer.toString(startDay) + "/" + 
   			Integer.toString(startYear) + " - Hour " + Integer.toString(startHour);

try
  {
  iAddr = InetAddress.getByName(hostToDo);
  // The constructor connects at once, so a refused or unreachable port raises an IOException,
  // which becomes an error page.
  echoSocket = new Socket(iAddr, PortIn);
  OutputStream rawOut = echoSocket.getOutputStream();
  InputStream rawIn = echoSocket.getInputStream();
  // The buffer holds the whole request until the flush at the end of the writes; without that
  // flush the host may never see the request and the first read would block.
  BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
  DataOutputStream dOut = new DataOutputStream(buffOut);
  DataInputStream dIn = new DataInputStream(rawIn);

   int PCode1 = 0xFE;
   int PCode2 = 0xFE;
   int PCode3 = 0x03;
   int PCode4 = 0x11;
   short CommandCode = 90;
   // Only the exact string "Client" selects 106; any other value, including "client", keeps 90.
   if (clientOrServer.compareTo("Client") == 0)
   	CommandCode = 106;
   String UserID = "12345678";
   String Password = "12345678";
   String Reserved = "1234567890123456";
   short DataLength = 72;	//max information being provided

  // Four zero bytes lead the request. The port and the length that follow go out as two-byte
  // big-endian values, as DataOutputStream writes them.
  dOut.write(0);
  dOut.write(0);
  dOut.write(0);
  dOut.write(0);
  dOut.writeShort(PortIn);
  dOut.writeShort(DataLength);
  dOut.write(PCode1);  //bits 5-8 = encryption method not verifying
  dOut.write(PCode2);  //bits 5-8 = encryption method not encrypting
  dOut.write(PCode3);  //Always 3 for FTP data
  dOut.write(PCode4);  //Always 17 for FTP detail data
  dOut.writeShort(CommandCode);  //90 for server data, 106 for client data
  dOut.writeBytes(UserID);  //nobody
  dOut.writeBytes(Password);  //nobody
  dOut.write(0);  //old, using forced date/time below
  dOut.write(0);  //level of detail (e.g. count or overview)
  dOut.writeShort(startYear);  //Year start date
  dOut.writeShort(startJulDay);  //Julian start date
  // End date equals start date and the hours run 0 to 23, so the request covers one whole day.
  short endJulDay = startJulDay;  //for now just looking at one day
  short endYear = startYear;  //for now just looking at one day
  dOut.writeShort(endYear);  //Year end date
  dOut.writeShort(endJulDay);  //Julian end date
  dOut.writeShort(0);  //start hour
  dOut.writeShort(23);  //end hour
  dOut.writeBytes(Reserved);  //reserved

	int A1 = 0;
	int A2 = 0;
	int A3 = 0;
	int A4 = 0;
	// write(int) sends only the low eight bits of each parsed value, so a field of 300 would go
	// out as 44.
	A1 = CFunctions.parseAddressField1(addressToGet);
	A2 = CFunctions.parseAddressField2(addressToGet);
	A3 = CFunctions.parseAddressField3(addressToGet);
	A4 = CFunctions.parseAddressField4(addressToGet);
  //address of the entry to report, one byte per field
  dOut.write(A1);
  dOut.write(A2);
  dOut.write(A3);
  dOut.write(A4);
  // Each time part takes two bytes: hour and seconds as shorts, and minute and TT as a zero byte
  // followed by one value byte.
  dOut.writeShort(startHour);  //start hour
  dOut.write(0);
  dOut.write(startMinute);  //start min
  short startSec = startSeconds;
  dOut.writeShort(startSec);  //start sec
  dOut.write(0);
  dOut.write(startTT);  //start TT
  dOut.flush();

	// Read server response  
	  DataInputStream input = 
			new DataInputStream(echoSocket.getInputStream());

	// Both codes are signed two-byte big-endian values and must be read before anything else in
	// the reply.
	short RC = input.readShort();
	short Reason = input.readShort();
	int s = 0;
	int Day;
	short Hour, Minute, Second, TT, EndHour, EndMinute,
		EndSecond, EndTT = 0;
	short ReservedIn;
	int CmdByte1 = 0;
	int YearOut = 0;
	String DayOut, EndDayOut, MonthOut, EndMonthOut, EndYearOut, 
		DsnIn, MemberIn, LastReply, 
		Description, AbnormalEndIn, Subcommand, LclUserID, RType, 
		DataFormat, DataMode, DataSetType, DsnIn2, MemberIn2, MinFill, 
		SecFill, TTFill, EndMinFill, EndSecFill, EndTTFill = "";
	String[] Dates = null;
	boolean addOneToEndDay = false;
	int InBytes = 0;
	float TotInBytes = 0;
	double dblBytes = 0;
	String TransmitStr = "";

	if (RC == 0 & Reason == 0)
		{
		// These header values are read only to move the stream past them, so the record read in
		// the block below starts at the right byte.
		int ReplyDataLength = input.readShort();  //bytes only
		int ReplyUserID = input.readInt();
		ReservedIn = input.readShort();
		ReservedIn = input.readShort();
		}

  	// 0x0014 is 20; a 20 in either code yields the no-history message without flagging an error.
  	if (RC == 0x0014 | Reason == 0x0014)
  		{
		CErrors.noHistoryData(Errors, "FTP");
		}
  	// A positive RC other than 20 flags an error. A negative RC, or RC 0 with a reason other than
  	// 0 or 20, sets neither gotError nor Errors, yet still leads to the error page because no
  	// record is read.
  	if (RC > 0 & RC != 20)
  		{
                gotError = true;
		CErrors.commandError(Errors, "FTP diagnostic data", RC, Reason);
  		}

	if (RC == 0 & Reason == 0)
		{
		GotData = true;
		Day = input.readShort();
		YearOut = startYear;
		// A day number earlier than the requested one is taken as the following year; for example,
		// with start day 360, a record day of 3 gives YearOut = startYear + 1.
		if (Day < startJulDay)
			YearOut = (YearOut + 1);
		Dates = new String[3];
		// getReverseJulian fills Dates with day, month and year strings; its boolean result is not
		// checked, and the start date uses YearOut rather than Dates[2].
		boolean gotIt = CFunctions.getReverseJulian(Day,YearOut,Dates);
		DayOut = Dates[0];
		MonthOut = Dates[1];
		Hour = input.readShort();
		Minute = input.readShort();
		Second = input.readShort();
		TT = input.readShort();
		// Fill strings pad minutes, seconds and TT to two digits (7 shows as "07"); the hour is
		// not padded, giving times such as 9:05:07.03.
		MinFill = "";
		if (Minute < 10)
			MinFill = "0";
		SecFill = "";
		if (Second < 10)
			SecFill = "0";
		TTFill = "";
		if (TT < 10)
			TTFill = "0";
		EndHour = input.readShort();
		EndMinute = input.readShort();
		EndSecond = input.readShort();
		EndTT = input.readShort();
		EndMinFill = "";
		if (EndMinute < 10)
			EndMinFill = "0";
		EndSecFill = "";
		if (EndSecond < 10)
			EndSecFill = "0";
		EndTTFill = "";
		if (EndTT < 10)
			EndTTFill = "0";
		// an end time earlier than the start time means the transfer ended on the next day
		addOneToEndDay = false;
		// Only hour and minute are compared. Start 23:50 with end 00:10 moves the end date one day
		// forward, while equal hour and minute with a smaller end second does not.
		if (EndHour < Hour)
			addOneToEndDay = true;
		else if (EndHour == Hour & EndMinute < Minute)
					addOneToEndDay = true;
		if (addOneToEndDay)
			Day = Day + 1;
		boolean gotIt3 = CFunctions.getReverseJulian(Day,YearOut,Dates);
		EndDayOut = Dates[0];
		EndMonthOut = Dates[1];
		EndYearOut = Dates[2];
		DsnIn = "";
		// Text fields are read at fixed widths (44, 8, 3 and 8 bytes here), one byte at a time, so
		// their order and widths must match the record exactly. The member and abend strings begin
		// with a leading space.
		for (s = 0; s < 44; s++)
		{
			CmdByte1 = input.readUnsignedByte();
			DsnIn = DsnIn + Decode.BackEBCDIC(CmdByte1);
		}
		MemberIn = " ";
		for (s = 0; s < 8; s++)
		{
			CmdByte1 = input.readUnsignedByte();
			MemberIn = MemberIn + Decode.BackEBCDIC(CmdByte1);
		}
		LastReply = "";
		for (s = 0; s < 3; s++)
		{
			CmdByte1 = input.readUnsignedByte();
			LastReply = LastReply + Decode.BackEBCDIC(CmdByte1);
		}
		// The three-character reply is mapped to a description that is placed in the page without
		// escaping.
		Description = FtpFunctions.decodeLastReply(LastReply);
		AbnormalEndIn = " ";
		for (s = 0; s < 8; s++)
		{
			CmdByte1 = input.readUnsignedByte();
			AbnormalEndIn = AbnormalEndIn + Decode.BackEBCDIC(CmdByte1);
		}
		// The four raw bytes are converted by IbmToJava.convertHex to a float and then widened to
		// a double for DecimalFormat.
		InBytes = input.readInt();
		TotInBytes = IbmToJava.convertHex(InBytes);
		dblBytes = TotInBytes;
		int TransmitTime = input.readInt();
		TransmitStr = CFunctions.convertSeconds(TransmitTime);
		Subcommand = " ";
		for (s = 0; s < 4; s++)
		{
			CmdByte1 = input.readUnsignedByte();
			Subcommand = Subcommand + Decode.BackEBCDIC(CmdByte1);
		}
		LclUserID = " ";
		for (s = 0; s < 8; s++)
		{
			CmdByte1 = input.readUnsignedByte();
			LclUserID = LclUserID + Decode.BackEBCDIC(CmdByte1);
		}
		// The next three single bytes are codes. Format maps A or E and is otherwise blank; mode
		// maps S, B or C and is otherwise blank; data set type maps P or H, and any other byte
		// becomes Sequential.
		CmdByte1 = input.readUnsignedByte();
		RType = Decode.BackEBCDIC(CmdByte1);
		DataFormat = " ";
		if (RType.compareTo("A") == 0)
			DataFormat = "ASCII";
			else if (RType.compareTo("E") == 0)
					DataFormat = "EBCDIC";
		CmdByte1 = input.readUnsignedByte();
		RType = Decode.BackEBCDIC(CmdByte1);
		DataMode = " ";
		if (RType.compareTo("S") == 0)
			DataMode = "Stream";
			else if (RType.compareTo("B") == 0)
					DataMode = "Block";
				else if (RType.compareTo("C") == 0)
					DataMode = "Compressed";
		CmdByte1 = input.readUnsignedByte();
		RType = Decode.BackEBCDIC(CmdByte1);
		DataSetType = " ";
		if (RType.compareTo("P") == 0)
			DataSetType = "Partitioned";
			else if (RType.compareTo("H") == 0)
					DataSetType = "HFS";
				else DataSetType = "Sequential";
		DsnIn2 = "";
		for (s = 0; s < 44; s++)
		{
			CmdByte1 = input.readUnsignedByte();
			DsnIn2 = DsnIn2 + Decode.BackEBCDIC(CmdByte1);
		}
		MemberIn2 = " ";
		for (s = 0; s < 8; s++)
		{
			CmdByte1 = input.readUnsignedByte();
			MemberIn2 = MemberIn2 + Decode.BackEBCDIC(CmdByte1);
		}
		// build web page

		DecimalFormat numberFormat = new DecimalFormat("###,###,###,##0");
		
		// The first table holds the start and end date and time. The outer table that follows has
		// a left column with base statistics and return codes, and a right column with data set
		// characteristics.
		page.append("<br><table border=2 width=100%><tr>");
		page.append("<td bgcolor=ffec67><font size=2><b>Start Date:</b></font></td>");
		page.append("<td align=left valign=top><font size=2>" + MonthOut + "/" + DayOut + "/" + YearOut + "</td>");
		page.append("<td> </td>");
		page.append("<td bgcolor=ffec67><font size=2><b>Start Time:</b></font></td>");
		page.append("<td align=left valign=top><font size=2>" + Hour + ":" + MinFill + Minute + ":" + SecFill + Second + "." + TTFill + TT + "</td>");
		page.append("<td bgcolor=ffec67><font size=2><b>End Date:</b></td>");
		page.append("<td align=left valign=top><font size=2>" + EndMonthOut + "/" + EndDayOut + "/" + EndYearOut + "</td>");
		page.append("<td> </td>");
		page.append("<td bgcolor=ffec67><font size=2><b>End Time:</b></td>");
		page.append("<td align=left valign=top><font size=2>" + EndHour + ":" + EndMinFill + EndMinute + ":" + EndSecFill + EndSecond + "." + EndTTFill + EndTT + "</td>");
		page.append("</tr></table><br>");
		page.append("<table border=0><tr><td valign=top>");
		page.append("<table border=0><tr>");
		page.append("<td bgcolor=ffec67><font size=3><b>FTP Base Statistics</b></font><br>");
		page.append("</td></tr></table>");
		page.append("<table border=0><tr>");
		page.append("<td valign=top><font size=2><b>FTP Subcommand:</b></font></td>");
		// Text decoded from the host goes through escapeHtml, while fixed labels and the mapped
		// format, mode and type words are inserted as they are.
		page.append("<td valign=top><font size=2>" + escapeHtml(Subcommand) + "</td></tr><tr>");
		page.append("<td valign=top><font size=2><b>User ID:</b></font></td>");
		page.append("<td valign=top><font size=2>" + escapeHtml(LclUserID) + "</font></td></tr><tr>");
		page.append("<td valign=top><font size=2><b>Total Bytes:</b></td>");
		page.append("<td align=left valign=top><font size=2>" + numberFormat.format(dblBytes) + "</font></td></tr><tr>");
		page.append("<td valign=top><font size=2><b>Transmit Time:</b></font></td>");
		page.append("<td valign=top><font size=2>" + TransmitStr + "</font></td>");
		page.append("</tr></table><br>");
		page.append("<table border=0><tr>");
		page.append("<td bgcolor=ffec67><font size=3><b>Return Codes</b></font><br>");
		page.append("</td></tr></table>");
		page.append("<table border=0><tr><td valign=top><font size=2><b>Return Code:</b></font></td>");
		page.append("<td align=left valign=top><font size=2>" + escapeHtml(LastReply) + "</font></td></tr><tr>");
		page.append("<td valign=top><font size=2><b>Description:</b></font></td>");
		page.append("<td valign=top><font size=2>" + Description + "</font></td></tr><tr>");
		page.append("<td valign=top><font size=2><b>Abnormal End:</b></font></td>");
		page.append("<td align=left valign=top><font size=2>" + escapeHtml(AbnormalEndIn) + "</font></td></tr>");
		page.append("</table><br>");
		page.append("</td><td valign=top>");
		page.append("<table border=0><tr>");
		page.append("<td bgcolor=ffec67><font size=3><b>Data Set Characteristics</b></font><br>");
		page.append("</td></tr></table>");
		page.append("<table border=0><tr>");
		page.append("<td valign=top><font size=2><b>Data Set Name:</b></td>");
		page.append("<td align=left valign=top><font size=2>" + escapeHtml(DsnIn) + "</td></tr><tr>");
		page.append("<td valign=top><font size=2><b>Member:</b></font></td>");
		page.append("<td align=left valign=top><font size=2>" + escapeHtml(MemberIn) + "</font></td></tr><tr>");
		page.append("<td valign=top><font size=2><b>Data Format:</b></font></td>");
		page.append("<td valign=top><font size=2>" + DataFormat + "</font></td></tr>");
		page.append("<tr><td valign=top><font size=2><b>Data Mode:</b></font></td>");
		page.append("<td valign=top><font size=2>" + DataMode + "</font></td></tr>");
		page.append("<tr><td valign=top><font size=2><b>Data Set Type:</b></font></td>");
		page.append("<td valign=top><font size=2>" + DataSetType + "</font></td></tr>");
		page.append("<tr><td valign=top><font size=2><b>2nd Data Set Name:</b></font></td>");
		page.append("<td valign=top><font size=2>" + escapeHtml(DsnIn2) + "</font></td></tr>");
		page.append("<tr><td valign=top><font size=2><b>2nd Member:</b></font></td>");
		page.append("<td valign=top><font size=2>" + escapeHtml(MemberIn2) + "</font></td>");
		page.append("</tr></table><br>");
		page.append("</td></tr></table>");
	}
	// Closing the socket's input stream also closes the socket. The later close calls, including
	// the one in finally, then have no effect, because Socket.close on a closed socket does
	// nothing.
	input.close();
echoSocket.close();
  }
  	catch (UnknownHostException e) {
          	CErrors.unknownHostError(Errors, hostToDo, PortIn);
                gotError = true;
   	}
   	catch (IOException e) {
          	CErrors.IOError(Errors, hostToDo, PortIn);
                gotError = true;
        }
        finally {
        	// The finally block closes the socket when an exception skipped the normal close; any
        	// failure while closing is ignored.
        	if (echoSocket != null)
        		try { echoSocket.close(); } catch (IOException e) { }
        }


    // Any page built before an exception, for example a read failure partway through the record,
    // is thrown away, and the error page is used instead.
    if (!GotData | gotError)
        page = CErrors.formatErrors(Errors[0], Errors[1]);

return page;
}

/**
 * Replaces the five HTML-special characters with entities and copies every other character as is.
 * For example, "a<b" becomes "a&lt;b". text must not be null.
 */
private static String escapeHtml(String text)
{
	// The buffer starts at the input length and grows as entities lengthen the text; an empty
	// string returns an empty string.
	StringBuffer out = new StringBuffer(text.length());
	for (int i = 0; i < text.length(); i++)
	{
		char c = text.charAt(i);
		switch (c)
		{
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '&': out.append("&amp;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
		}
	}
	return out.toString();
}
}
