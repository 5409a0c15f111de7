/*
 * Asks a host over a raw TCP socket which resources it monitored during a chosen day or week, then
 * renders them as an HTML selection form. SelectResource writes a fixed binary header and the
 * start and end year/Julian-day pairs, then reads a return code, an entry count and one four-byte
 * address per entry into Resources. When at least one address arrives, the form returns every
 * request parameter as hidden fields so the next servlet can rebuild the query; otherwise the page
 * comes from CErrors. htmlEncode escapes each caller-supplied string placed into the markup.
 */
package com.melbedex.history.base;

import com.melbedex.util.CErrors;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class ResponseTimeForResource {

	public static StringBuffer SelectResource (String hostToDo, 
									String hostName,
									short PortIn, 
									String Access, 
									int startDay, 
									short startJulDay, 
									int startMonth, 
									short startYear, 
									short startHour,
									short endHour,
									short numberIn, 
									short ReportType, 
									short ReportSpan, 
									String company) {
	// COMMAND CODE - 0x000D
	// DATA LENGTH - 0x0036
	
	StringBuffer page = new StringBuffer();
	// k counts the addresses read and later bounds both the SELECT size and the option loop.
	int k=0;
	// GotData turns true only when the host reports one or more entries, so an empty reply and
	// every failure path lead to the error page.
	boolean GotData=false;
	short endJulDay=0;
	String title = "Response Time for Resource ";
	// The CErrors helpers fill this with two message parts, which formatErrors renders when no
	// data was obtained.
	String[] Errors = new String[2];
	String[] Resources = new String[1200];
		
	// local variables for socket connect
	Socket echoSocket = null;
	InetAddress iAddr = null;
	InputStream datain = null;
		
	try 
	{
		iAddr = InetAddress.getByName(hostToDo);
		echoSocket = new Socket(iAddr, PortIn); 
			
		// get the output stream from the socket
		OutputStream rawOut = echoSocket.getOutputStream(); 
		InputStream rawIn= echoSocket.getInputStream(); 
			
		// create a buffered output stream for efficiency 
		BufferedOutputStream buffOut = new BufferedOutputStream(rawOut); 
		DataOutputStream dOut = new DataOutputStream(buffOut);
		DataInputStream input = new DataInputStream(rawIn);
			
		// ready to process data	
		short RC=0;

		// protocol code("FEFE0311")
		int PCode1 = 0xFE;	
		int PCode2 = 0xFE;
		int PCode3 = 0x03;
		int PCode4 = 0x11;

		short CommandCode = 0x000D;
		
		String UserID = "12345678";
		String Password = "12345678";
		
		String Reserved = "1234567890123456";
		// The header goes out in this order: four zero bytes, the port, the data length, the four
		// protocol bytes, the command code, then the identity and reserved fields, all big-endian
		// as DataOutputStream writes them.
		short DataLength = 0x0036;
	
		// try writing the header
		dOut.write(0x00);
		dOut.write(0x00);
		dOut.write(0x00);
		dOut.write(0x00);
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
		
	// start of fields specific to this request
		dOut.writeShort(startYear);
		dOut.writeShort(startJulDay);			
		// A week span (3) covers seven days, so the end day is the start day plus six; any other
		// span asks for the start day alone.
		if (ReportSpan == 3) {	
			// ReportSpan is Week 
			endJulDay = (short) (startJulDay + 6);			
		} else {
			endJulDay = startJulDay;
		}
			
		short endYear = startYear;
		// A year has 366 days when it is divisible by 4 but not by 100, or when it is divisible by
		// 400.
		int daysInYear = ((startYear % 4 == 0 && startYear % 100 != 0) || startYear % 400 == 0) ? 366 : 365;
		// Example: start day 362 in a 365-day year gives end day 368, which becomes day 3 of the
		// following year.
		if (endJulDay > daysInYear) {	
			// crossed the years, need to bring up the year end value.
			endJulDay = (short) (endJulDay - daysInYear);
			endYear ++;
		} // if endjulday
			
		dOut.writeShort(endYear);
		dOut.writeShort(endJulDay);
		// The request sits in the BufferedOutputStream until it is flushed; without this the host
		// never receives it and the readShort below blocks.
		dOut.flush();
		
		// get return code from socket
		DataInputStream inStream = new DataInputStream (echoSocket.getInputStream());		
		RC=inStream.readShort();
	
		short BackRC=inStream.readShort();
		int NoEntries=0;

		// The select code, start date and entry count follow only a zero return code; any other
		// code leaves NoEntries at 0 and yields the no-data message.
		if(RC == 0) {
			short SelectRC=inStream.readShort();
			int startDate=inStream.readInt();
			NoEntries=inStream.readShort();
		}

		if(NoEntries == 0) {
			CErrors.noHistoryData(Errors, "History");
		}
	
		if(NoEntries > 0)  {
			GotData = true;
			k=0;
			while (NoEntries > 0) {
				int AIn1 = inStream.readUnsignedByte();
				int AIn2 = inStream.readUnsignedByte();
				int AIn3 = inStream.readUnsignedByte();
				int AIn4 = inStream.readUnsignedByte();
				Resources[k] ="" + AIn1 + "." + AIn2 + "." + AIn3 + "." + AIn4 ;
				NoEntries = NoEntries -1;
				k ++;
			} // NoEntriesLoop
		}
				
		input.close();			
		echoSocket.close();

	}  // try 

	catch (UnknownHostException e) {	
		CErrors.unknownHostError(Errors, hostToDo, PortIn);
	}

	catch (IOException e) {
		CErrors.IOError(Errors, hostToDo, PortIn);
		GotData = false;
	}

	finally {
		// This runs on every path; closing a socket that is already closed has no effect, so it
		// does not clash with the close inside the try.
		if (echoSocket != null) {
			try {
				echoSocket.close();
			} catch (IOException e) {
			}
		}
	}
		
	if (ReportType == 0) {				
		title = title + "Report";
	}
	if (ReportType == 1)  {		
		title = title + "Graph";
	}

	// Caller-supplied strings pass through htmlEncode before they enter attributes or text, while
	// numeric fields are written as they are.
	if(GotData) {
		// show the data as selected
		page.append("<form action=\"/" + htmlEncode(company) + "/servlet/DoResponseTimeForResource\" method=GET>");
		page.append("<center><table width=55%><tr><td valign=top>");
		page.append("<font size=2>You may select one of the following resources on ");
		page.append("<b>Host: " + htmlEncode(hostName) + " " + htmlEncode(hostToDo) + "</b> to ");			
		page.append("view response time data.  These resources have ");
		page.append("been monitored by the host monitor during the time ");
		page.append("frame selected.  One or more packet sizes has been ");	
		page.append("sent at each test interval.<br>");
		page.append("<INPUT TYPE=Hidden Name=Company VALUE=\"" + htmlEncode(company) + "\">");
		page.append("<INPUT TYPE=Hidden Name=Host VALUE=\"" + htmlEncode(hostToDo) + "\">");
		page.append("<INPUT TYPE=Hidden Name=HostPort VALUE=" + PortIn + ">");
		page.append("<INPUT TYPE=Hidden Name=HostName VALUE=\"" + htmlEncode(hostName) + "\">");
		page.append("<input type=hidden name=Access value=\"" + htmlEncode(Access) + "\">");
		page.append("<input type=hidden name=StartDay value=" + startDay + ">");
		page.append("<input type=hidden name=StartJulDay value=" + startJulDay + ">");
		page.append("<input type=hidden name=StartMonth value=" + startMonth + ">");
		page.append("<input type=hidden name=StartYear value=" + startYear +">");
		page.append("<input type=hidden name=StartHour value=" + startHour +">");
		page.append("<input type=hidden name=EndHour value=" + endHour +">");
		page.append("<input type=hidden name=ReportType value=" + ReportType + ">");
		page.append("<input type=hidden name=ReportSpan value=" + ReportSpan + ">");
		page.append("<INPUT TYPE=\"submit\" Value=\"Select\"></td>");
		page.append("<td width=10></td><td valign=top>");
		// The list box shows at most 14 rows: 3 resources give size 3, and 20 give size 14 with
		// scrolling.
		int s=14;
		if (k<s) {
			s=k;
		}
		page.append("<SELECT NAME=Resource size=" + s +">");
		for(int t=0; t < k; t++) {
			page.append("<OPTION> " + Resources[t]);
		}
		page.append("</SELECT></td></tr></table>");
			
		page.append("</form>");
	} // if gotData
	
	// On failure the built page is discarded and replaced by the CErrors page, which still
	// receives the closing tags below.
	if(!GotData) {
	// got an error someplace.
		page = CErrors.formatErrors(Errors[0], Errors[1]);
 	}
	
	page.append("</BODY></HTML>");
	return page;
	}	

	private static String htmlEncode(String value) {
		// String.valueOf turns a null argument into the text "null" rather than throwing, so an
		// absent parameter renders as that word.
		String text = String.valueOf(value);
		StringBuffer out = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Only the five HTML-special characters are replaced; every other character is copied
			// unchanged.
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
}
