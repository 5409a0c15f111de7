/*
 * Asks a history server over a TCP socket for FTP activity grouped by data set type, then renders
 * the reply as an HTML table or a bar chart. getFTPForDSType writes one 64-byte binary request and
 * reads a status header, followed by a run of fixed-size entries. From those entries it builds two
 * comma-separated strings, one of values and one of time labels, whose positions pair up for the
 * chart. ReportName chooses bytes or sessions, ReportSpan chooses date or hour labels, and
 * ReportType chooses table or chart. A lookup or I/O failure, or a reply with no entries, replaces
 * the page with error text from CErrors.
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
 * Holds only the static getFTPForDSType. Callers pass the start date already split into day,
 * Julian day, month and year.
 */
public class JesActInfo
{

	// Open sockets and create streams

	public static StringBuffer getFTPForDSType(String hostToDo, String hostName,short PortIn,short startDay,short startJulDay,int startMonth,short startYear,short startHour,short endHour,String clientOrServer,String datasetType,short ReportType,short ReportSpan,String ReportName,HttpSession session)
	{
		// FTPCount[0] gathers the chart's single series as comma-separated numbers, for example
		// "120,85,0" for three entries.
		String[] FTPCount = new String[1];

		// Per-entry labels are stored at index k-1, which leaves room for 250 entries.
		String[] FTime = new String[250];
		int NoEntries = 0;
		int startMinutes = 0;
		int printCtr = 0;

		//Time label with hours wrapped past 23 (for graphing)
		String TimeToGraph= " ";
		String title = "FTPs";
		String ReportPage = "";
		String FTPLegend = "" ;

		StringBuffer page = new StringBuffer();
		// Errors[0] and Errors[1] are filled by the CErrors helpers and later handed to
		// formatErrors.
		String[] Errors = new String[2];
		int k = 0;
		int NumFTime = 0;

		//Got Bytes
		int gotBytes = ReportName.indexOf("Bytes");
		//Got DataSessions
		int gotDataSess = ReportName.indexOf("Data");
		//Got AllSessions
		int gotAll = ReportName.indexOf("All");

		Socket echoSocket = null;
		InetAddress iAddr = null;
		InputStream datain = null;


		boolean gotError = false;
		boolean GotData = false;

		try {
			iAddr = InetAddress.getByName(hostToDo);

			// Open a socket to the host on the given port
			echoSocket = new Socket(iAddr, PortIn);

			// Get the input and output streams (low level)

			OutputStream rawOut = echoSocket.getOutputStream();
			InputStream rawIn = echoSocket.getInputStream();

			// Put the output stream in a filter that
			// buffers the data before sending it out

			BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
			DataOutputStream dOut = new DataOutputStream(buffOut);

			//Put the input stream in a filter that handles binary
			DataInputStream input = new DataInputStream(rawIn);

			//Build the header bytes

			int PCode1 = 254;
			int PCode2 = 254;
			int PCode3 = 3;
			int PCode4 = 17;
			short CommandCode = 85; // "U"
			if (clientOrServer.compareTo("Client")==0) CommandCode = 101; // "e"
			String UserID = "12345678";
			String Password = "12345678";
			String Reserved = "1234567890123456";

			//Total length of the request in bytes

			short DataLength = 64;

			//Write out the request header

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
			short endJulDay = startJulDay;
			// For span 3 the request covers seven days, so the end is six Julian days past the
			// start and wraps into the next year. Example: start 362 in 2023 (365 days) gives 368
			// - 365 = 3.
			if (ReportSpan == 3)
			{
		   		int endTmp = startJulDay + 6;
		   		int daysInYear = (startYear % 4 == 0 && (startYear % 100 != 0 || startYear % 400 == 0)) ? 366 : 365;
		   		if (endTmp > daysInYear) endTmp -= daysInYear;
		   		endJulDay = (short) endTmp;
		   	}
			short endYear = startYear;
			// A wrapped end day is smaller than the start day, and that is what advances the year.
			// Example: 3 < 362, so 2024 is sent.
			if (endJulDay < startJulDay) endYear++;
			dOut.writeShort(endYear);
			dOut.writeShort(endJulDay);

			dOut.writeShort(startHour);
			dOut.writeShort(endHour);
			dOut.writeBytes(Reserved);

			// Any dataset type other than exactly "JES" or "SQL" is sent as 1. compareTo is
			// case-sensitive.
			short DataSetType = 1;
			if (datasetType.compareTo("JES")==0) DataSetType = 2;
			if (datasetType.compareTo("SQL")==0) DataSetType = 3;
			dOut.writeShort(DataSetType);

			short DataType = 1;
			// DataType becomes 3 when the report name contains Bytes or Data past its first
			// character, and stays 1 otherwise.
			if (gotBytes >0|gotDataSess > 0) DataType = 3;
			dOut.writeShort(DataType);

			//Force output

			dOut.flush();

			//Read the input

			DataInputStream is = new DataInputStream(echoSocket.getInputStream());

			// The rest of the reply header and all entries are read only when RC is 0. A nonzero
			// RC leaves NoEntries at 0, which leads to the no-data error below.
			short RC = is.readShort();
			short RE = is.readShort();

			if (RC == 0)
			{
				// pgm, Check and validOut are read only to step past them in the stream.
				short pgm= is.readShort();
				int Check= is.readInt();
				short validOut= is.readShort();
				short NoEntriesIn = is.readShort();
				NoEntries = NoEntriesIn;
			}

			int s = 0;
			boolean useEntry = true;

			//Put out NoEntries Entries
			if (NoEntries == 0)
			{
				CErrors.noHistoryData(Errors,"FTP");
			}
			if (NoEntries > 0)
			{
				GotData = true;
				if (ReportType == 0) //Tabular Format
				{
					ReportPage +="<br><center><table border=2>";
					ReportPage +="<th><font size=2>Time</th>";

					if (gotAll > 0)
					{
						ReportPage +="<th><font size=2>All Sessions</th>";
					}
					if (gotDataSess > 0)
					{
						ReportPage +="<th><font size=2>Data Sessions</th>";
					}
					if (gotBytes > 0)
					{
						ReportPage +="<th>Bytes</th>";
					}
				}

				k=0;
				printCtr = 0;

				// Each entry is two 4-byte ints, sessions then bytes. Counting NoEntries down
				// consumes exactly the announced number of entries.
				while (NoEntries > 0)
				{
					useEntry = true;
					int InSessions = is.readInt();
					int InBytes = is.readInt();

					// The byte total arrives as a raw 32-bit value, which IbmToJava.convertHex
					// turns into a float before it is formatted.
					float TotInBytes1 = IbmToJava.convertHex(InBytes);
					double dblBytes = TotInBytes1;
					DecimalFormat commaFormat = new DecimalFormat("###,###,###,##0");

					String TimeToPrint = " ";
					if (ReportSpan == 3)
					{
				    	//First take care of dates
				    	String[] Dates = null;
				    	Dates = new String[3];
				    	// Entry k is labelled with the date of Julian day startJulDay+k.
				    	// getReverseJulian fills Dates with day, month and year, which are joined
				    	// as month/day/year.
				    	CFunctions.getReverseJulian(startJulDay+k,startYear,Dates);

				    	String DayOut = Dates[0];
				    	String MonthOut = Dates[1];
				    	String YearOut = Dates[2];
				    	TimeToGraph = MonthOut +"/"+ DayOut +"/"+ YearOut;

				    	TimeToPrint = TimeToGraph;
			    	}
					if (ReportSpan == 2)
					{
						int GraphHour = startHour + k;
						// Hour labels wrap at midnight: startHour 22 with k=3 gives 25, which is
						// shown as 1.
						if (GraphHour > 23) GraphHour = GraphHour-24;
						TimeToGraph = Integer.toString(GraphHour);
						TimeToPrint = "Hour "+TimeToGraph;
					}
					k += 1;
					DecimalFormat NoCommas = new DecimalFormat("###########0");
					// useEntry is set to true for every entry and nothing clears it, so every
					// entry is recorded.
					if (useEntry)
					{
						printCtr += 1;

						// The first entry starts both strings and later entries append with a
						// comma, so FTPCount and FTPLegend always hold the same number of items.
						if (printCtr == 1)
						{
							// The chart value is formatted without grouping separators, so commas
							// in FTPCount only ever separate entries.
							if (gotBytes > 0) FTPCount[0] = NoCommas.format(dblBytes);
							else FTPCount[0] = Integer.toString(InSessions);
						}
						else
						{
							if (gotBytes > 0)FTPCount[0] =FTPCount[0]+ ","+NoCommas.format(dblBytes);
							else FTPCount[0] +="," + Integer.toString(InSessions);
						}
						if (printCtr == 1) FTPLegend = TimeToGraph;
						else FTPLegend += "," + TimeToGraph;
						FTime[k-1] = TimeToGraph;
						if (ReportType == 0) //Record Tabular output!
						{
							ReportPage +="<tr><td align=right><font size=2>"+TimeToPrint;

							// The table, unlike the chart, shows bytes with comma grouping, for
							// example 1,234,567.
							if (gotBytes >0)ReportPage +="</td><td align=right><font size=2>"+commaFormat.format(dblBytes)+"</td></tr>";
							else ReportPage +="<td align=right><font size=2>"+InSessions+"</td></tr>";

						}

					}
					NoEntries -= 1;

					ReportPage +="</tr>";

				}
			}
			// The closing tag is added even when no table was opened. It does no harm because the
			// page is only used when data came back.
			ReportPage +="</table>";
			//Close streams and socket
			is.close();
			echoSocket.close();
		}
		catch (UnknownHostException e)
		{
			CErrors.unknownHostError(Errors, hostToDo, PortIn);
			gotError = true;
		}
		catch (IOException e)
		{
			CErrors.IOError(Errors, hostToDo, PortIn);
			gotError = true;
			// The socket may still be null here if the failure came before the connection opened.
			if (echoSocket != null)
			{
				try { echoSocket.close(); } catch (IOException ce) { }
			}
		}
		// The title is built even after an error. For span 3 it ends with TimeToGraph, which by
		// then holds the last entry's date.
		title = title+" for "+datasetType+" data set types on "+ hostName +" "+hostToDo+" ";

		if (ReportSpan==3) title = title+Integer.toString(startMonth)+"/"+Integer.toString(startDay)+"/"+Integer.toString(startYear)+" - " + TimeToGraph;
		if (ReportSpan == 2)
		{
			String endString= CFunctions.formatEndHour(startHour,startJulDay,startYear);
			title = title+Integer.toString(startMonth)+"/"+Integer.toString(startDay)+"/"+Integer.toString(startYear)+" Hour "+ Integer.toString(startHour)+ " to "+endString;
	 	 }
		if (ReportSpan == 1) title = title+Integer.toString(startMonth)+"/"+Integer.toString(startDay)+"/"+Integer.toString(startYear)+" - Hour "+ Integer.toString(startHour);

		// ReportType 0 appends the table and 1 appends the chart. Any other value leaves the page
		// empty.
		if (GotData)
		{
			if (ReportType == 0)
			{
				page.append(ReportPage);
			}
			if (ReportType == 1)
			{
				String YLabel = "Sessions";
				if (gotBytes > 0)
				{
					YLabel = "Bytes";
				}

				String Logo = GFunctions.getLogo("3.1.SeqSQLJES","Data Set by Type / "+YLabel,session);
				page.append(Logo);

				String DefaultHeight = "300";
				String DefaultWidth = "700";
				String DefaultType = "Bar";
				String DefaultBarFormat = "No";
				String[] SeriesNames  = new String[1];
				SeriesNames[0] = YLabel;


				// FTPLegend supplies the category labels and FTPCount the single series, matched
				// by position.
				StringBuffer Page1 = GFunctions.getMultSeriesFlip("3.1.SeqSQLJES",1,FTPLegend,title,YLabel,SeriesNames,FTPCount,session,DefaultType,DefaultHeight,DefaultWidth,DefaultBarFormat,1);
				page.append("<center>"+Page1+"</center>");
			}
		}

		// An error or an empty reply throws away anything already built and returns only the text
		// from Errors.
		if (!GotData|gotError)
		{
			page = CErrors.formatErrors(Errors[0],Errors[1]);
		}
		return page;
	}
}
