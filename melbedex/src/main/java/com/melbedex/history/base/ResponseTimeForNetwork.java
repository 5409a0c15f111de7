package com.melbedex.history.base;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.GFunctions;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.servlet.http.HttpSession;

/**
 * Class is used to send request to the History Server <BR>
 * for the Response Time for the Entire Network.<BR>
 * <UL>
 * <LI><B>Create Report</B></LI>
 * <LI><B>Check Errors</B></LI>
 * <Li><B>Create the socket and houskeeping</B></LI>
 * <LI><B>Send Request Get Response Read back data</B></LI>
 * <LI><B>Prepare report data or generate graph</B></LI>
 * <LI><B>Prepare report and/or error, finish page, send back to caller</B></LI>
 * </UL>
 */
public class ResponseTimeForNetwork
{
	public ResponseTimeForNetwork()
	{
	} // End of Constructor
	/**
	 * @param HostToDo Network Address or IP Address of NPM
	 * @param HostName Network Name or Description of NPM
	 * @param PortIn Port of the History Server
	 * @param StartDay Day of the start date Format: DD
	 * @param StartJulDay
	 * @param StartMonth Month of the start date Format: MM
	 * @param StartYear Year of the start date Format: CCYY
	 * @param StartHour
	 * @param EndHour
	 * @param numberIn Not used
	 * @param ReportType Report (0) or Graph (1)
	 * @param ReportSpan Set up for different length of time for graphs or reports
	 * @param session
	 * @return <CODE>StringBuffer</CODE> Formatted HTML Representing the History Report or Errors
	 */
	public static StringBuffer getNetworkRT( String HostToDo, String HostName,short PortIn,
		int StartDay, short StartJulDay, int StartMonth,short StartYear, short StartHour,
		short EndHour,short numberIn, short ReportType,
		short ReportSpan, javax.servlet.http.HttpSession session)
	{
		// Initialize some variables
		String MinRT[] = new String[60];
		String AvgRT[] = new String[60];
		String MaxRT[] = new String[60];
		String Clients[] = new String[250];
		int NoEntries = 0;
		int startMinutes = 0;
		int endJulDay = 0;
		int printCtr = 0;
		String TimeToGraph = " ";
		String title = "Network Response Time ";
		String ReportPage = "";
		String XLegend = "";
		StringBuffer page = new StringBuffer();
		String Errors[] = new String[2];
		int k = 0;
		int NumClients = 0;
		Socket echoSocket = null;
		InetAddress iAddr = null;
		InputStream datain = null;
		boolean gotError = false;
		boolean GotData = false;
		
		try
		{
			iAddr = InetAddress.getByName( HostToDo );
			echoSocket = new Socket( iAddr, PortIn );
			OutputStream rawOut = echoSocket.getOutputStream();
			InputStream rawIn = echoSocket.getInputStream();
			java.io.BufferedOutputStream buffOut = new java.io.BufferedOutputStream( rawOut );
			java.io.DataOutputStream dOut = new java.io.DataOutputStream( buffOut );
			java.io.DataInputStream dIn = new java.io.DataInputStream( rawIn );
			// Request
			int PCode1 = 0xfe;
			int PCode2 = 0xfe;
			int PCode3 = 3;
			int PCode4 = 17;
			short CommandCode = 34; // Network Response Time
			String UserID = "12345678";
			String Password = "12345678";
			String Reserved = "1234567890123456";
			// The request is 70 bytes in all: the common 60-byte layout, then the two bytes 0 and
			// 4, then the four two-byte packet sizes written below.
			short DataLength = 70;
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
			dOut.writeShort( StartYear ); // start year
			dOut.writeShort( StartJulDay ); // start day
			endJulDay = StartJulDay;
			// The end day equals the start day except for span 3, which covers seven days. For
			// example, start day 100 sends end day 106.
			if ( ReportSpan == 3 )
			{
				int endTmp = StartJulDay + 6;
				int yearDays = ( ( StartYear % 4 == 0 && StartYear % 100 != 0 ) || StartYear % 400 == 0 ) ? 366 : 365;
				if ( endTmp > yearDays )
				{
					endTmp = endTmp - yearDays;
				}
				endJulDay = (short) endTmp;
			}
			short endYear = StartYear;
			if ( endJulDay < StartJulDay )
			{
				endYear++;
			}
			dOut.writeShort( endYear ); // end year
			dOut.writeShort( endJulDay ); // end day
			dOut.writeShort( StartHour ); // start hour
			dOut.writeShort( EndHour ); // end hour
			dOut.writeBytes( Reserved ); // reserved
			dOut.write( 0 );
			dOut.write( 4 );
			// DATA
			short Pkt1 = 256;
			dOut.writeShort( Pkt1 );
			Pkt1 = 512;
			dOut.writeShort( Pkt1 );
			Pkt1 = 1024;
			dOut.writeShort( Pkt1 );
			Pkt1 = 2048;
			dOut.writeShort( Pkt1 );
			// Nothing reaches the server until this flush, because the buffered stream holds the
			// whole request.
			dOut.flush();
			// Get and process response
			DataInputStream input = new DataInputStream( echoSocket.getInputStream() );
			// get return code and return code info
			short RC = input.readShort();
			short RCInfo = input.readShort();
			int BackNo = 0;
			int Entries = 0;
			// Any non-zero return code leaves BackNo at 0. The reply is then not read further and
			// the no-data message is set.
			if ( RC == 0 ) // good no errors
			{
				short NbrIn = input.readShort();
				int HourOutIn = input.readInt();
				short BackNoIn = input.readShort();
				BackNo = BackNoIn;
				// NoEntries is the row count for every series, so each series is read with the
				// same number of rows.
				short NoEntriesIn = input.readShort();
				NoEntries = NoEntriesIn;
			}
			if ( BackNo == 0 )
			{
				// CallErrorRoutine
				CErrors.noHistoryData( Errors, "History" );
			}
			// If data to process
			if ( BackNo > 0 )
			{
				GotData = true;
				// The arrays start with 60 and 250 slots. They are replaced only when the server
				// reports more series than that, so every index BackNo - 1 below fits.
				if ( BackNo > MinRT.length )
				{
					MinRT = new String[BackNo];
					AvgRT = new String[BackNo];
					MaxRT = new String[BackNo];
				}
				if ( BackNo > Clients.length )
				{
					Clients = new String[BackNo];
				}
				if ( ReportType == 0 )
				{
					// *****Report****
					ReportPage = new StringBuffer().append( ReportPage ).append( "<br><center><table border=2>" ).toString();
					ReportPage = new StringBuffer().append( ReportPage ).append( "<th><font size=2>PktSize</th><th><font size=2>Time</th>" ).toString();
					ReportPage = new StringBuffer().append( ReportPage ).append( "<th><font size=2>Minimum Response Time</th>" ).toString();
					ReportPage = new StringBuffer().append( ReportPage ).append( "<th><font size=2>Average Response Time</th>" ).toString();
					ReportPage = new StringBuffer().append( ReportPage ).append( "<th><font size=2>Maximum Response Time</th>" ).toString();
				} // End of Report Headings
				// Process Data
				while ( BackNo > 0 ) // For Back Nbr of data
				{
					Entries = NoEntries;
					k = 0;
					// printCtr restarts for each series, so that series' values begin a fresh
					// comma list, e.g. "12,15,9".
					printCtr = 0;
					short PktSizeIn = input.readShort(); // read packet size
					Clients[BackNo - 1] = Short.toString( PktSizeIn ); // packet size is the series name
					boolean useEntry = true;
					while ( Entries > 0 )
					{
						useEntry = true;
						short MinRTIn = input.readShort(); // read mintime
						short AvgRTIn = input.readShort(); // read Avg Response Time
						short MaxRTIn = input.readShort(); // read max response time
						// Graph ( xaxis label )
						String TimeToPrint = " ";
						if ( ReportSpan == 3 )
						{
							String[] Dates = null;
							Dates = new String[3];
							// Day labels count forward from the start day, one per row.
							CFunctions.getReverseJulian( StartJulDay + k, StartYear, Dates );
							String DayOut = Dates[0];
							String MonthOut = Dates[1];
							String YearOut = Dates[2];
							TimeToGraph = new StringBuffer().append( MonthOut ).append( "/" ).append( DayOut ).append( "/" ).append( YearOut ).toString();
							TimeToPrint = TimeToGraph;
						}
						if ( ReportSpan == 2 )
						{
							int GraphHour = ( StartHour + k );
							// Hour labels wrap past midnight. Start hour 22 at row 3 gives 25,
							// which is shown as Hour 1.
							if ( GraphHour > 23 )
							{
								GraphHour = GraphHour - 24;
							}
							TimeToGraph = Integer.toString( GraphHour );
							TimeToPrint = new StringBuffer().append( "Hour " ).append( TimeToGraph ).toString();
						}
						if ( ReportSpan == 1 )
						{
							// Minute labels are the row index, counting up from 0.
							TimeToGraph = Integer.toString( k );
							TimeToPrint = new StringBuffer().append( "Minute " ).append( TimeToGraph ).toString();
						}
						Entries--; // subtract 1 from total rows
						k++; // add to to k
						if ( useEntry )
						{
							printCtr++; // increase rows printed.
							// Add data to allocate arrays
							if ( printCtr == 1 ) // If first time in array
							{
								MinRT[BackNo - 1] = Short.toString( MinRTIn );
								AvgRT[BackNo - 1] = Short.toString( AvgRTIn );
								MaxRT[BackNo - 1] = Short.toString( MaxRTIn );
							}
							else
							// Append additional second and , values to array
							{
								MinRT[BackNo - 1] = new StringBuffer().append( MinRT[BackNo - 1] ).append( "," ).append( Short.toString( MinRTIn ) ).toString();
								AvgRT[BackNo - 1] = new StringBuffer().append( AvgRT[BackNo - 1] ).append( "," ).append( Short.toString( AvgRTIn ) ).toString();
								MaxRT[BackNo - 1] = new StringBuffer().append( MaxRT[BackNo - 1] ).append( "," ).append( Short.toString( MaxRTIn ) ).toString();
							}
							// The x-axis legend is built from the first series only and the others
							// reuse it. This lines up because every series has NoEntries rows.
							if ( NumClients == 0 )
							{
								if ( printCtr == 1 )
								{
									XLegend = new StringBuffer().append( XLegend ).append( TimeToGraph ).toString();
								}
								else
								{
									XLegend = new StringBuffer().append( XLegend ).append( "," ).append( TimeToGraph ).toString();
								}
							}
							// Create Report Page
							if ( ReportType == 0 ) // *****Report****
							{
								ReportPage = new StringBuffer().append( ReportPage ).append( "<tr><td><font size=2>" ).append( PktSizeIn ).toString();
								ReportPage = new StringBuffer().append( ReportPage ).append( "</td><td align=right><font size=2>" ).append( TimeToPrint ).toString(); 
								ReportPage = new StringBuffer().append( ReportPage ).append( "</td><td align=right><font size=2>" ).append( MinRTIn ).append( "</td>" ).toString();
								ReportPage = new StringBuffer().append( ReportPage ).append( "</td><td align=right><font size=2>" ).append( AvgRTIn ).append( "</td>" ).toString();
								ReportPage = new StringBuffer().append( ReportPage ).append( "</td><td align=right><font size=2>" ).append( MaxRTIn ).append( "</td></tr>" ).toString();
							}
						}
					} // end while entries > 0 and backNo > 0
					BackNo--; // minus 1 from BackNo
					// NumClients ends as the number of series, and the graphs are told to draw
					// that many.
					NumClients++;
				} // end of while BackNo > 0
			} // end if BackNo > 0
			// Finish Report ( close Table )
			ReportPage = new StringBuffer().append( ReportPage ).append( "</table>" ).toString();
			input.close();
			echoSocket.close();
		} catch ( UnknownHostException e )
		{
			// connect exception
			// CallErrorRoutine
			CErrors.unknownHostError( Errors, HostToDo, PortIn );
			gotError = true;
		} catch ( IOException e )
		{
			// Error Setting Up Socket
			// CallErrorRoutine
			CErrors.IOError( Errors, HostToDo, PortIn );
			gotError = true;
			if ( echoSocket != null )
			{
				try
				{
					echoSocket.close();
				} catch ( IOException closeEx )
				{
				}
			}
		} // End Try
		// Set Heading for Report
		title = new StringBuffer().append( title ).append( " for " ).append( HostName ).append( " " ).append( HostToDo ).append( " " ).toString();
		if ( ReportSpan == 3 ) // If Report Type =Days
		{
			// TimeToGraph still holds the last label built in the loop, which is the final day of
			// the span. With no rows it is a single space.
			title = new StringBuffer().append( title ).append( Integer.toString( StartMonth ) ).append( "/" ).append( Integer.toString( StartDay ) ).append( "/" ).append( Integer.toString( StartYear ) ).append( " - " ).append( TimeToGraph ).toString();
		}
		if ( ReportSpan == 2 ) // If Report Type =Hours
		{
			String endString = CFunctions.formatEndHour( StartHour, StartJulDay, StartYear );
			title = new StringBuffer().append( title ).append( Integer.toString( StartMonth ) ).append( "/" ).append( Integer.toString( StartDay ) ).append( "/" ).append( Integer.toString( StartYear ) ).append( " Hour " ).append( Integer.toString( StartHour ) ).append( " to " ).append( endString ).toString();
		}
		if ( ReportSpan == 1 ) // If Report Type =Minutes
		{
			title = new StringBuffer().append( title ).append( Integer.toString( StartMonth ) ).append( "/" ).append( Integer.toString( StartDay ) ).append( "/" ).append( Integer.toString( StartYear ) ).append( " - Hour " ).append( Integer.toString( StartHour ) ).toString();
		}
		// Send Report / Error to Calling Page
		if ( ( GotData ) && ( ReportType == 0 ) )
		{
			page.append( ReportPage );
		}
		if ( ( GotData ) && ( ReportType == 1 ) )
		{
			String Logo;
			Logo = GFunctions.getLogo( "3.0.RTForNetwork", "Response Time for Network", session );
			page.append( Logo );
			String DefaultHeight = "300";
			String DefaultWidth = "700";
			String DefaultType = "Bar";
			String DefaultBarFormat = "No";
			// More than four series switch to the alternate bar format with a taller chart, and
			// the chart is taller still for hourly spans.
			if ( NumClients > 4 )
			{
				DefaultBarFormat = "yes";
				DefaultHeight = "340";
				if ( ReportSpan == 2 )
				{
					DefaultHeight = "500";
				}
			}
			StringBuffer Page1;
			// All three graphs share the legend and series names and are drawn in order: minimum,
			// average, maximum. Only the first is drawn with getMultSeriesFlip.
			Page1 = GFunctions.getMultSeriesFlip( "3.0.RTForNetwork", NumClients, XLegend, new StringBuffer().append( "Minimum " ).append( title ).toString(), "Milliseconds", Clients, MinRT, session, DefaultType, DefaultHeight, DefaultWidth, DefaultBarFormat, NumClients );
			// write Page Back to Browser
			page.append( new StringBuffer().append( "<center>" ).append( Page1 ).toString() );
			Page1 = GFunctions.getMultSeriesGraph( "3.0.RTForNetwork", NumClients, XLegend, new StringBuffer().append( "Average " ).append( title ).toString(), "Milliseconds", Clients, AvgRT, session, DefaultType, DefaultHeight, DefaultWidth, DefaultBarFormat, NumClients );
			page.append( Page1 );
			Page1 = GFunctions.getMultSeriesGraph( "3.0.RTForNetwork", NumClients, XLegend, new StringBuffer().append( "Maximum " ).append( title ).toString(), "Milliseconds", Clients, MaxRT, session, DefaultType, DefaultHeight, DefaultWidth, DefaultBarFormat, NumClients );
			page.append( new StringBuffer().append( Page1 ).append( "</center>" ).toString() );
		}
		// Any error or missing data replaces whatever was built with the formatted error page.
		// When data is present and ReportType is neither 0 nor 1, the buffer is returned empty.
		if ( ( !GotData ) | ( gotError ) )
		{
			page = CErrors.formatErrors( Errors[0], Errors[1] );
		}
		return page;
	} // End of getNetworkRT Method
} // End of ResponseTimeForNetwork Class
