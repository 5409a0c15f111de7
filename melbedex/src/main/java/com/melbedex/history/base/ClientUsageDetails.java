package com.melbedex.history.base;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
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
 * Class is used to get the Bytes In and Bytes Out per Application for a Client.<BR>
 * <UL>
 * <LI><B>Create Report</B></LI>
 * <LI><B>Check Errors</B></LI>
 * <Li><B>Create the socket and houskeeping</B></LI>
 * <LI><B>Send Request Get Response Read back data</B></LI>
 * <LI><B>Prepare report data</B></LI>
 * <LI><B>Prepare report and/or error, finish page, send back to caller</B></LI>
 * </UL>
 */
public class ClientUsageDetails
{
	/**
	 * @param hostToDo Network Address or IP Address of NPM
	 * @param hostName Network Name or Description of NPM
	 * @param PortIn Port of the History Server
	 * @param startDay Day of the start date Format: DD
	 * @param startJulDay
	 * @param startMonth Month of the start date Format: MM
	 * @param startYear Year of the start date Format: CCYY
	 * @param startHour
	 * @param endHour
	 * @param numberIn Not used
	 * @param ReportType Report (0)
	 * @param ReportSpan Set up for different length of time for reports
	 * @param IPAddress IP Address of the Client
	 * @return <CODE>StringBuffer</CODE> Formatted HTML Representing the History Report or Errors
	 */
	public static StringBuffer getClientUsageDetails( String hostToDo, String hostName,
			short PortIn, int startDay, short startJulDay, int startMonth,
			short startYear, short startHour, short endHour, short numberIn,
			short ReportType, short ReportSpan, String IPAddress )
	{
		// Initialize Variables
		int NoEntries = 0;
		int startMinutes = 0;
		int endJulDay = 0;
		int printCtr = 0;
		String title = new StringBuffer().append( "Client Usage Details for " ).append( IPAddress ).append( " " ).toString();
		String ReportPage = "";
		StringBuffer page = new StringBuffer();
		String Errors[] = new String[2];
		int k = 0;
		String TimeToPrint = "";
		Socket echoSocket = null;
		InetAddress iAddr = null;
		InputStream datain = null;
		boolean gotError = false;
		boolean GotData = false;
		try
		{
			iAddr = InetAddress.getByName( hostToDo );
			echoSocket = new Socket( iAddr, PortIn );
			OutputStream rawOut = echoSocket.getOutputStream();
			InputStream rawIn = echoSocket.getInputStream();
			BufferedOutputStream buffOut = new BufferedOutputStream( rawOut );
			DataOutputStream dOut = new DataOutputStream( buffOut );
			DataInputStream dIn = new DataInputStream( rawIn );
			int PCode1 = 0xfe;
			int PCode2 = 0xfe;
			int PCode3 = 3;
			int PCode4 = 17;
			short CommandCode = 0x003a; // Client Usage Details
			String UserID = "12345678";
			String Password = "12345678";
			String Reserved = "1234567890123456";
			// The request is 64 bytes in all: four zero bytes, the port, this length, four codes,
			// the command, user, password, seven shorts, 16 reserved bytes and four address bytes.
			short DataLength = 64; // =64
			dOut.write( 0 );
			dOut.write( 0 );
			dOut.write( 0 );
			dOut.write( 0 );
			dOut.writeShort( PortIn );
			dOut.writeShort( DataLength );
			dOut.write( PCode1 );
			dOut.write( PCode2 );
			dOut.write( PCode3 );
			dOut.write( PCode4 );
			dOut.writeShort( CommandCode );
			dOut.writeBytes( UserID );
			dOut.writeBytes( Password );
			dOut.writeShort( ReportSpan );
			dOut.writeShort( startYear );
			dOut.writeShort( startJulDay );
			// The end day equals the start day except for span 3, which covers seven days. For
			// example, start day 100 sends end day 106, and the short cast keeps it in two bytes.
			endJulDay = startJulDay;
			if ( ReportSpan == 3 )
			{
				int endTmp = startJulDay + 6;
				int daysInYear = ( ( startYear % 4 == 0 && startYear % 100 != 0 ) || startYear % 400 == 0 ) ? 366 : 365;
				if ( endTmp > daysInYear )
				{
					endTmp -= daysInYear;
				}
				endJulDay = (short) endTmp;
			}
			short endYear = startYear;
			if ( endJulDay < startJulDay )
			{
				endYear++;
			}
			dOut.writeShort( endYear );
			dOut.writeShort( endJulDay );
			dOut.writeShort( startHour );
			dOut.writeShort( endHour );
			dOut.writeBytes( Reserved );
			// Each dotted field of the client address goes out as one byte. DataOutputStream.write
			// keeps only the low 8 bits of each int.
			int A1 = CFunctions.parseAddressField1( IPAddress );
			int A2 = CFunctions.parseAddressField2( IPAddress );
			int A3 = CFunctions.parseAddressField3( IPAddress );
			int A4 = CFunctions.parseAddressField4( IPAddress );
			dOut.write( A1 );
			dOut.write( A2 );
			dOut.write( A3 );
			dOut.write( A4 );
			// Nothing reaches the server until this flush, because the buffered stream holds the
			// whole request.
			dOut.flush();
			// Get and process response
			DataInputStream input = new DataInputStream( echoSocket
					.getInputStream() );
			// get return code and return code info
			short RC = input.readShort();
			short RCInfo = input.readShort();
			int BackNo = 0;
			// Any non-zero return code leaves BackNo at 0. The record block is then not read and
			// the no-data message is set.
			if ( RC == 0 ) // good no errors
			{
				// NbrIn and HourOutIn are read only to step past them to the record count.
				short NbrIn = input.readShort();
				int HourOutIn = input.readInt();
				short BackNoIn = input.readShort();
				BackNo = BackNoIn;
			}
			if ( BackNo == 0 )
			{
				// CallErrorRoutine
				CErrors.noHistoryData( Errors, "History" );
			}
			if ( BackNo > 0 )
			{
				GotData = true;
				if ( ReportType == 0 )
				{
					ReportPage = new StringBuffer().append( ReportPage ).append( "<br><center><table border=2>" ).toString();
					ReportPage = new StringBuffer().append( ReportPage ).append( "<th><font size=2>Application</th>" ).toString();
					ReportPage = new StringBuffer().append( ReportPage ).append( "<th><font size=2>Bytes In</th>" ).toString();
					ReportPage = new StringBuffer().append( ReportPage ).append( "<th><font size=2>Bytes Out</th>" ).toString();
				}
				boolean useEntry = true;
				k = 0;
				printCtr = 0;
				int s = 0;
				String ApplName = "";
				// Each record is 16 bytes: an 8-byte application name with each byte mapped
				// through Decode.BackEBCDIC, then two 4-byte values for bytes in and bytes out.
				// All BackNo records are read, even the ones that get skipped, so the stream stays
				// aligned with the record count.
				while ( BackNo > 0 )
				{
					s = 0;
					ApplName = "";
					while ( s < 8 )
					{
						int CmdByte1 = input.readUnsignedByte();
						ApplName = new StringBuffer().append( ApplName ).append( Decode.BackEBCDIC( CmdByte1 ) ).toString();
						s++;
					}
					useEntry = true;
					int BytesIn = input.readInt();
					// convertHex turns the raw 4-byte value into a float before it is formatted.
					float TotBytesIn = IbmToJava.convertHex( BytesIn );
					double dblBytesIn = TotBytesIn;
					int BytesOut = input.readInt();
					float TotBytesOut = IbmToJava.convertHex( BytesOut );
					double dblBytesOut = TotBytesOut;
					// Records whose raw in and out values are both zero are left out of the table
					// and are not counted in printCtr.
					if ( ( BytesIn == 0 ) && ( BytesOut == 0 ) )
					{
						useEntry = false;
					}
					// Values are rounded to whole numbers with grouping, e.g. 1234567.6 prints as
					// 1,234,568.
					DecimalFormat commaFormat = new DecimalFormat( "###,###,###,##0" );
					if ( useEntry )
					{
						printCtr++;
						if ( ReportType == 0 ) // Report
						{
							ReportPage = new StringBuffer().append( ReportPage ).append( "<tr><td><font size=2>" ).append( ApplName ).toString();
							ReportPage = new StringBuffer().append( ReportPage ).append( "</td><td align=right><font size=2>" ).append( commaFormat.format( dblBytesIn ) ).append( "</td>" ).toString();
							ReportPage = new StringBuffer().append( ReportPage ).append( "</td><td align=right><font size=2>" ).append( commaFormat.format( dblBytesOut ) ).append( "</td>" ).toString();
						}
					}
					BackNo--;
					k++;
				}
				if ( printCtr == 0 )
				{
					CErrors.noHistoryData( Errors, "History" );
				}
			} // if backno > 0
			ReportPage = new StringBuffer().append( ReportPage ).append( "</table>" ).toString();
			input.close();
			echoSocket.close();
		} catch ( UnknownHostException e )
		{
			// connect exception
			// CallErrorRoutine
			CErrors.unknownHostError( Errors, hostToDo, PortIn );
			gotError = true;
		} catch ( IOException e )
		{
			// Error Setting Up Socket
			CErrors.IOError( Errors, hostToDo, PortIn );
			gotError = true;
		} finally
		{
			if ( echoSocket != null )
			{
				try
				{
					echoSocket.close();
				} catch ( IOException e )
				{
				}
			}
		}
		// Set Heading for Report / Graph
		if ( ReportSpan == 3 ) // If Report Type = Days
		{
			String[] Dates = null;
			Dates = new String[3];
			CFunctions.getReverseJulian( startJulDay + 6, startYear, Dates );
			String DayOut = Dates[0];
			String MonthOut = Dates[1];
			String YearOut = Dates[2];
			TimeToPrint = new StringBuffer().append( MonthOut ).append( "/" ).append( DayOut ).append( "/" ).append( YearOut ).toString();
			title = new StringBuffer().append( title ).append( Integer.toString( startMonth ) ).append( "/" ).append( Integer.toString( startDay ) ).append( "/" ).append( Integer.toString( startYear ) ).append( " - " ).append( TimeToPrint ).toString();
		}
		if ( ReportSpan == 2 ) // If Report Type = Hours
		{
			title = new StringBuffer().append( title ).append( Integer.toString( startMonth ) ).append( "/" ).append( Integer.toString( startDay ) ).append( "/" ).append( Integer.toString( startYear ) ).append( " - Hour " ).append( Integer.toString( startHour ) ).append( " to Hour " ).append( Integer.toString( endHour ) ).toString();
		}
		if ( ReportSpan == 1 ) // if Report Type = Minutes
		{
			title = new StringBuffer().append( title ).append( Integer.toString( startMonth ) ).append( "/" ).append( Integer.toString( startDay ) ).append( "/" ).append( Integer.toString( startYear ) ).append( " - Hour " ).append( Integer.toString( startHour ) ).toString();
		}
		title = new StringBuffer().append( title ).append( " for " ).append( hostName ).append( " " ).append( hostToDo ).toString();
		// Return Reports / Errors to Calling Routine.
		if ( printCtr > 0 && !gotError )
		{
			page.append( ReportPage );
		}
		else
		{
			page = CErrors.formatErrors( Errors[0], Errors[1] );
		}
		return page;
	} // End of ClientUsageDetails Method
} // End of ClientUsageDetails Class
