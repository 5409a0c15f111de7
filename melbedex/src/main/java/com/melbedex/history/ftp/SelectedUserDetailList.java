/*
 * Connects to hostToDo on PortIn and sends one binary request for a report span, an hour range and
 * a four-part address. It then reads the returned records into an HTML table with one row per
 * entry. DataOutputStream and DataInputStream carry all fields, so every short and int is
 * big-endian. Each row's count cell links to FtpDiagnose with that entry's start time plus the
 * request parameters. Socket and I/O failures, and a reply with no entries, fill Errors through
 * CErrors, and the returned buffer then holds formatErrors output instead of the table.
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
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.DecimalFormat;

public class SelectedUserDetailList 
{
	
	/**
	 * String.valueOf turns a null argument into the text "null" before encoding, so null
	 * parameters still produce a link value.
	 */
	private static String encodeParam(String value) throws IOException
	{
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}
	
	static public StringBuffer getFTPDetails(String hostToDo, String hostName, short PortIn, short startDay, short startJulDay, 
		int startMonth, short startYear, short startHour, short endHour, String clientOrServer, 
		String addressToGet, short ReportType, short ReportSpan, String ReportName, String company, String Access)
	{
		String FTPCount="";
		String[] FTime = new String[250];
		int NoEntries=0;
		int startMinutes=0;
		String TimeToGraph=" ";
		String title="FTPs for ";
		String RPage="";
		// Filled by the CErrors helpers; slots 0 and 1 are what formatErrors receives at the end.
		String[] Errors = new String[2];
		StringBuffer page = new StringBuffer();
		
		long maxChart=0;
		long xTick=0;
		int entryNumber=0;
		int NumFTime=0;
		
		Socket echoSocket = null;
		InetAddress iAddr = null;
		InputStream datain = null;
	boolean gotError=false;
	
	boolean GotData = false;

	try
	{		
		iAddr = InetAddress.getByName(hostToDo);
		echoSocket = new Socket(iAddr, PortIn);

		OutputStream rawOut = echoSocket.getOutputStream();
		InputStream rawIn = echoSocket.getInputStream();

		BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);

		DataOutputStream dOut = new DataOutputStream(buffOut);
		DataInputStream dIn = new DataInputStream(rawIn);

		// Auth code etc
		int PCode1=254;
		int PCode2=254;
		int PCode3=3;
		int PCode4=17;
		short CommandCode=89;
		// Exact, case-sensitive match: only "Client" changes the command code, and any other value
		// keeps 89.
		if (clientOrServer.compareTo("Client")==0)
			CommandCode=105;
		String UserID="12345678";
		String Password="12345678";
		String Reserved="1234567890123456";
		short DataLength=64;

		// Create FTPHIST command

		dOut.write(0);
		dOut.write(0);
		dOut.write(0);
		dOut.write(0);
		// DataOutputStream.write sends only the low 8 bits of its int, and writeShort sends two
		// bytes, high byte first.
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
		// Work out the end day of the requested span
		short endJulDay=startJulDay;
		
		if (ReportSpan==3) // Span covers the start day and the six days after it
		{
			// Example: in a 365-day year, start day 362 gives 368, which wraps to day 3 of the
			// next year.
			int endTmp=startJulDay+6;
			int yearLen=365;
			if ((startYear%4==0 && startYear%100!=0) || startYear%400==0)
				yearLen=366;
			if (endTmp>yearLen)
				endTmp=endTmp-yearLen;
			endJulDay=(short)endTmp;
		}
		
		short endYear=startYear;
		// For other spans the end day equals the start day, so only a wrapped span 3 moves the end
		// year forward.
		if (endJulDay<startJulDay)
			endYear++;
		
		dOut.writeShort(endYear);
		dOut.writeShort(endJulDay);
		dOut.writeShort(startHour);
		dOut.writeShort(endHour);
		dOut.writeBytes(Reserved);
	
		// Each of the four address fields is sent as a single byte, so values above 255 lose their
		// high bits.
		int A1=CFunctions.parseAddressField1(addressToGet);
		int A2=CFunctions.parseAddressField2(addressToGet);
		int A3=CFunctions.parseAddressField3(addressToGet);
		int A4=CFunctions.parseAddressField4(addressToGet);
		dOut.write(A1);
		dOut.write(A2);
		dOut.write(A3);
		dOut.write(A4);
		// The output is buffered, so nothing reaches the socket until this flush.
		dOut.flush();
		
		DataInputStream input = new DataInputStream(echoSocket.getInputStream());
		
		short RC=0;
	
		RC=input.readShort();
		int MoreInfo=input.readShort();
	
		// Only a zero return code reads the rest of the header; any other code leaves NoEntries at
		// 0, which records the no-data error below. Only the entry count from the header is used.
		if (RC == 0)
		{
			int NoDays=input.readShort();
			int HeaderTotalTrans=input.readInt();
			short NoEntriesIn=input.readShort();
			NoEntries=NoEntriesIn;
			int TransPerDay=input.readShort();
		}
		int charIndex=0;
		
		int CmdByte1=0;
		boolean gotNonBlank=false;
		if (NoEntries==0)
		{
			CErrors.noHistoryData(Errors, "FTP");
		}
		
		if (NoEntries>0)
		{
			GotData=true;
			RPage= RPage + "<br><center><table border=2>";
			RPage= RPage + "<th><font size=2>Count</th>";
			RPage= RPage + "<th><font size=2>Date (mm/dd/yyyy)</th><th><font size=2>Start Time</th><th><font size=2>End Time</th>";
			RPage= RPage + "<th><font size=2>Data Set Name</th>";
			RPage= RPage + "<th><font size=2>Member</th>";
			RPage= RPage + "<th><font size=2>Total Bytes</th><th><font size=2>Return Code</th>";
			RPage= RPage + "<th><font size=2>Return Code Description</th><th><font size=2>Transmit Time</th>";
			RPage= RPage + "<th><font size=2>Abnormal End</th>";			
			RPage= RPage + "<th><font size=2>Throughput KBytes/Sec</th>";			
			
			entryNumber=0;
			// Each record is a fixed 89 bytes: day, start and end time as eight shorts, a 44-byte
			// name, an 8-byte member, a 3-byte reply, an 8-byte abnormal-end field, then byte
			// count and transmit time as ints.
			while(NoEntries>0)
			{
				short DayIn = input.readShort();
				int Day=DayIn;
				int YearOut=startYear;
				// A day number below the start day means the record falls in the next year, for
				// example day 2 when the span started on day 362.
				if (Day<startJulDay)
					YearOut++;
				
				String[] Dates=null;
				Dates = new String[3];
	
				// Get the dates as a string array where [0] is day and [1] is month
				CFunctions.getReverseJulian(Day, YearOut, Dates);
				String DayOut = Dates[0];
				String MonthOut = Dates[1];
	
				short Hour = input.readShort();
				short Minute = input.readShort();
				short Second = input.readShort();
				short TT = input.readShort();
	
				String MinFill="";
				// Minutes, seconds and hundredths below 10 get a leading zero, so 5 prints as
				// "05"; hours are not padded.
				if (Minute<10)
					MinFill="0";
				String SecFill="";
				if (Second<10)
					SecFill="0";
				String TTFill="";
				if (TT<10)
					TTFill="0";
	
				// Get the Endtime fields
				short EndHour = input.readShort();
				short EndMinute = input.readShort();
				short EndSecond = input.readShort();
				short EndTT = input.readShort();
	
				String EndMinFill="";
				if (EndMinute<10)
					EndMinFill="0";
				String EndSecFill="";
				if (EndSecond<10)
					EndSecFill="0";
				String EndTTFill="";
				if (EndTT<10)
					EndTTFill="0";
	
	
				String DsnIn="";
				// The name keeps all 44 decoded bytes, including trailing blanks, unlike the
				// member and abnormal-end fields.
				for(charIndex=0; charIndex <44; charIndex++)
				{
					CmdByte1=input.readUnsignedByte();
					DsnIn= DsnIn + Decode.BackEBCDIC(CmdByte1);
				}
	
				String MemberIn="";
				charIndex=0;
				gotNonBlank=false;
				
				
				while(charIndex<8)
				{
					CmdByte1=input.readUnsignedByte();			
					String Str1=Decode.BackEBCDIC(CmdByte1);
					// Every blank is dropped, including blanks between characters, and an
					// all-blank field becomes "-".
					if (Str1.compareTo(" ")!=0)
					{
						gotNonBlank=true;
						MemberIn = MemberIn + Str1;
					}
					charIndex++;
				}
				
				if (!gotNonBlank)
				{
					MemberIn="-";
				}
				
				
				String LastReply="";
				for(charIndex=0; charIndex <3; charIndex++)
				{
					CmdByte1=input.readUnsignedByte();
					LastReply= LastReply + Decode.BackEBCDIC(CmdByte1);
				}
				// The three raw reply characters are shown in one column and their description,
				// from FtpFunctions.decodeLastReply, in the next.
				String Description = FtpFunctions.decodeLastReply(LastReply);
	
				String AbnormalEndIn="";
				charIndex=0;
				gotNonBlank=false;
				while(charIndex<8)
				{
					CmdByte1=input.readUnsignedByte();			
					String Str1=Decode.BackEBCDIC(CmdByte1);
					if (Str1.compareTo(" ")!=0)
					{
						gotNonBlank=true;
						AbnormalEndIn = AbnormalEndIn + Str1;
					}
					charIndex++;
				}
				
				if (!gotNonBlank)
				{
					AbnormalEndIn="-";
				}
				
				int InBytes = input.readInt();
				// The raw int is converted by IbmToJava.convertHex to a float before formatting,
				// not used as a plain integer count.
				float TotInBytes = IbmToJava.convertHex(InBytes);
				double dblBytes = TotInBytes;
		
				int TransmitTime= input.readInt();
				String TransmitStr = CFunctions.convertSeconds(TransmitTime);

				// The pattern rounds to a whole number with grouping, so 1234567.8 prints as
				// "1,234,568".
				DecimalFormat numberFormat = new DecimalFormat("###,###,###,##0");

	
				entryNumber++;
				RPage=RPage + "<tr>";
				RPage=RPage + "<td>";
				
				// The link repeats this entry's start day and time with the original request
				// parameters; ReportName is wrapped in quotes before encoding.
				RPage=RPage + "<a href=FtpDiagnose?Host=" + encodeParam(hostToDo) + "&HostPort=" + PortIn + "&HostName=" +
					encodeParam(hostName) + "&Access=" + encodeParam(Access) + "&Company=" + encodeParam(company) + "&StartDay=" + encodeParam(DayOut) + "&StartJulDay=" + Day + "&StartMonth=" + MonthOut +
					"&StartYear=" + YearOut +	"&StartHour=" + Hour + "&StartMinutes=" + Minute +
					"&StartSeconds=" + Second + "&StartTT=" + TT + "&ClientOrServer=" + encodeParam(clientOrServer) + "&Address=" + 
					encodeParam(addressToGet) + "&ReportType=" + ReportType + "&ReportSpan=" + ReportSpan + 
					"&ReportName=" + encodeParam("\"" + ReportName + "\"");
	
				RPage=RPage + "><font size=2>" + entryNumber + " </A>";
				
				
				RPage=RPage + "</td><td align=right><font size=2>" + MonthOut + "/" + DayOut + "/" + YearOut;
				RPage=RPage + "</td><td align=right><font size=2>" + Hour + ":" + MinFill + Minute + ":" + 
					SecFill + Second + "." + TTFill + TT + "</td>";
				RPage=RPage + "<td align=right><font size=2>" + EndHour + ":" + EndMinFill + EndMinute + 
					":" + EndSecFill + EndSecond + "." + EndTTFill + EndTT + "</td>";
	
				RPage=RPage + "<td align=left><font size=2>" + DsnIn + "</td>";
				RPage=RPage + "<td align=left><font size=2>" + MemberIn + "</td>";
				RPage=RPage + "<td align=right><font size=2>" + numberFormat.format(dblBytes) + "</td>";
				RPage=RPage + "<td align=left><font size=2>" + LastReply + "</td>";
				RPage=RPage + "<td align=left><font size=2>" + Description + "</td>";
				RPage=RPage + "<td align=right><font size=2>" + TransmitStr + "</td>";
				RPage=RPage + "<td align=left><font size=2>" + AbnormalEndIn + "</td>";
				
					
					// Calculate the Throughput
					int timeInterval=(EndHour*60*60) + (EndMinute*60) + EndSecond;
					// Hundredths are ignored. A negative interval means the transfer crossed
					// midnight: start 23:59:50 and end 00:00:10 give -86380, plus 86400, for 20
					// seconds.
					timeInterval=timeInterval - ( (Hour*60*60) + (Minute*60) + Second);
					if (timeInterval < 0)
						timeInterval=timeInterval + 24*60*60;
					
					
					// Example: 2,000,000 bytes over 40 seconds gives 50000 bytes per second, shown
					// as 50. A zero interval shows "-" instead of dividing.
					if (timeInterval > 0)
					{
						double thruput=(dblBytes/timeInterval) / 1000;
						RPage=RPage + "<td align=right><font size=2>" + numberFormat.format(thruput) + "</td>";
					}
					else
					{
						RPage=RPage + "<td align=right><font size=2>-</td>";
					}
				
				RPage=RPage + "</tr>";
				NoEntries--;
			}
		}
		// Appended even when no table was opened, but RPage is only used when GotData is set.
		RPage=RPage + "</table>";


		input.close();
		echoSocket.close();

	}

	catch (UnknownHostException ue)
	{
		CErrors.unknownHostError(Errors, hostToDo, PortIn);
		gotError=true;
	}
	catch (IOException ie)
	{
		CErrors.IOError(Errors, hostToDo, PortIn);
		gotError=true;
	}
	finally
	{
		// Closes the socket again so it is still released when an exception skips the close inside
		// the try block; any failure on this close is ignored.
		if (echoSocket != null)
		{
			try
			{
				echoSocket.close();
			}
			catch (IOException ce)
			{
			}
		}
	}
	
	if (ReportSpan==3)
			title=title + Integer.toString(startMonth) + "/" + Integer.toString(startDay) +
			"/" + Integer.toString(startYear) + " - " + 
					TimeToGraph;

	if (ReportSpan==2)
		title=title + Integer.toString(startMonth) + "/" + Integer.toString(startDay) +
			"/" + Integer.toString(startYear) + " - Hour " + Integer.toString(startHour) + " to Hour " +
					Integer.toString(endHour);
	
	if (ReportSpan==1)
		title=title + Integer.toString(startMonth) + "/" + Integer.toString(startDay) +
			"/" + Integer.toString(startYear) + " - Hour " + Integer.toString(startHour); 
				
	title=title + " for " + addressToGet + " on " + hostToDo;
	
	// The table is returned only if entries were read and no exception occurred. Otherwise Errors
	// holds either the connection error or the no-data message.
	if (GotData && !gotError)
	{
		page.append(RPage);
	}
	else
	{
		page=CErrors.formatErrors(Errors[0], Errors[1]);
	}

	return page;
	}
}
