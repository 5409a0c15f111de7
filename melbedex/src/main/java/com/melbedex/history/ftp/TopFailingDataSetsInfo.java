/*
 * Builds an HTML table or chart of the FTP data sets with the most failures by sending one binary
 * request over a TCP socket to a history server and parsing its reply. The single static method
 * writes a fixed-layout request of big-endian shorts and ASCII bytes. It then reads a header
 * giving how many data sets follow and how many time slots each carries, and reads each data set's
 * EBCDIC name followed by its counts. While reading it fills parallel arrays of names and
 * comma-joined counts plus a shared time legend, and either builds table rows or hands those
 * arrays to GFunctions to draw a chart. A connection failure or an empty reply replaces the page
 * with formatted error text.
 */
package com.melbedex.history.ftp;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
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
import java.util.GregorianCalendar;

import javax.servlet.http.HttpSession;

/**
 * <p>Title: FTP hstory Top Failing Data Sets</p>
 * <p>Description: Gets A list of top failing data sets for FTP</p>
 */

public class TopFailingDataSetsInfo {
  /**
   * Top FTP Failing Data Set Usage
   */
public  static StringBuffer  getTopFTPFailingDatasets(String hostToDo,String hostName,short PortIn,short startDay,short startJulDay,int startMonth,short startYear,short startHour,
		                                                short endHour,String clientOrServer,short numberIn,boolean IncludeUserAbort,short ReportType,short ReportSpan,String ReportName, HttpSession session){

	            // FTPCount holds, for each data set index, the counts of every time slot joined by
	            // commas, and DataSets holds the matching names; both start with 250 slots and are
	            // enlarged below when the server reports more data sets.
	            String[] FTPCount = new String[250];
	            String[] DataSets = new String[250];
	            int NoEntries = 0;
	            int startMinutes = 0;
	            int printCtr = 0;
	            String TimeToGraph = " ";
	            String title = "Top Failing FTP Data Sets ";
	            String ReportPage = "";
	            String DataSetLegend = "";
	            boolean useEntry = false;
	            StringBuffer page = new StringBuffer ();
	            // Filled with two strings by the CErrors helpers and passed to
	            // CErrors.formatErrors at the end when no page can be built.
	            String[] Errors = new String[2];
	            int k = 0;
	            int NumDataSets = 0;

	            Socket echoSocket = null;
	            InetAddress iAddr = null;
	            InputStream datain = null;

	            boolean gotError = false;
	            boolean GotData = false;

	            /**
	             * Now open the socket and try to get the data.
	             */
	            try {
	              iAddr = InetAddress.getByName(hostToDo);

	            	echoSocket = new Socket(iAddr, PortIn);

	            OutputStream rawOut = echoSocket.getOutputStream();
	            InputStream rawIn = echoSocket.getInputStream();

	            // Output is buffered so the whole request leaves at the flush; DataOutputStream
	            // and DataInputStream both write and read shorts and ints big-endian.
	            BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
	            DataOutputStream dOut = new DataOutputStream(buffOut);
	            DataInputStream dIn = new DataInputStream(rawIn);

	            // Send the handshake message

	            int Port = PortIn;
	            int DataLength = 66;
	            // packet code
	            int PCode1 = 0xFE;
	            int PCode2 = 0xFE;
	            int PCode3 = 0x03;
	            int PCode4 = 0x11;
	            short CommandCode = (short) 'W';
	            // The command character is sent as a two-byte value: 'g' only when clientOrServer
	            // is exactly "Client", otherwise 'W'.
	            if (clientOrServer.compareTo("Client") == 0) {
	            	CommandCode = (short)'g';
	            }

	            String UserID = "12345678";
	            String Password = "12345678";
	            String Reserved = "1234567890123456";

	            // Frame header: four zero bytes, then the port and the length field as shorts,
	            // ahead of the packet code bytes.
	            dOut.write(0);
	            dOut.write(0);
	            dOut.write(0);
	            dOut.write(0);
	            dOut.writeShort(PortIn);
	            dOut.writeShort((short)DataLength);

	            dOut.write((short)PCode1);
	            dOut.write((short)PCode2);
	            dOut.write((short)PCode3);
	            dOut.write((short)PCode4);
	            dOut.writeShort(CommandCode);
	            // writeBytes keeps only the low byte of each char, so each of these fields goes
	            // out as eight ASCII bytes.
	            dOut.writeBytes(UserID);
	            dOut.writeBytes(Password);

	            dOut.writeShort(ReportSpan);

	              dOut.writeShort(startYear);
	              dOut.writeShort(startJulDay);
	              // For a weekly span (ReportSpan 3) the end day is six days later; other spans
	              // send the start day as the end day.
	              short endJulDay = startJulDay;
	              if (ReportSpan == 3) {
	                endJulDay = (short)(startJulDay + 6);
	              }
	              short endYear = startYear;
	              // A week that runs past the last day of the start year wraps into the next year:
	              // for day 363 of a 365-day year, 363 + 6 = 369 becomes day 4, and because 4 <
	              // 363 the end year is raised by one.
	              int yearDays = new GregorianCalendar().isLeapYear(startYear) ? 366 : 365;
	              if (endJulDay > yearDays) {
	                endJulDay = (short)(endJulDay - yearDays);
	              }
	              if (endJulDay < startJulDay) {
	                endYear++;
	              }
	              dOut.writeShort(endYear);
	              dOut.writeShort(endJulDay);
	            dOut.writeShort(startHour);
	            dOut.writeShort(endHour);
	            dOut.writeBytes(Reserved);
	            dOut.writeShort(numberIn);

	            // 2 is sent when user aborts are to be counted and 1 otherwise.
	            short UserAbort = 1;
	            if (IncludeUserAbort) {
	              UserAbort = 2;
	            }
	            dOut.writeShort(UserAbort);

	            // 1 is sent for any report name other than the Bytes and Data Sessions ones; names
	            // are matched exactly, case included.
	            short DataType = 1;
	             if (ReportName.compareTo("Top Failing Data Sets - Bytes") == 0) {
	               DataType = 2;
	             }
	             if (ReportName.compareTo("Top Failing Data Sets - Data Sessions") == 0) {
	               DataType = 3;
	             }
	            dOut.writeShort(DataType);
	            // The flush must come before the first read, or the request can stay in the buffer
	            // and the reply would never arrive.
	            dOut.flush();

	            DataInputStream input = new DataInputStream(echoSocket.
	                getInputStream());

	            // (read in bytes here)
	            int CmdByte1 = 0;

	            // Reply header: a return code and a second short; the rest of the header is read
	            // only when the code is zero, so a nonzero code leaves BackNo at zero and leads to
	            // the no-history error.
	            short RC = input.readShort();
	            short BackGiven = input.readShort();

	            int BackNo = 0;
	            if (RC == 0) {
	              // skip the reserved field and the version number
	              input.readShort();
	              input.readInt();
	              short BackNoIn = input.readShort();
	              BackNo = BackNoIn;
	              // Grows both arrays so one slot exists per returned data set; the earlier
	              // contents are empty, so nothing is lost.
	              if (BackNo > DataSets.length) {
	                DataSets = new String[BackNo];
	                FTPCount = new String[BackNo];
	              }

	              // Number of time slots per data set; every data set in the reply is read with
	              // this same count.
	              short NoEntriesIn = input.readShort();
	              NoEntries = NoEntriesIn;
	            }

	            if (BackNo == 0) {
	              CErrors.noHistoryData(Errors,"FTP");
	            }


	            /**
	             * Now loop thru backs
	             */
	            int s = 0;
	            int Entries = 0;
	            String DataSetToDo = "";

	            if (BackNo > 0) {
	              GotData = true;
	              // ReportType 0 builds an HTML table; the third column header depends on which of
	              // the three report names was asked for.
	              if (ReportType == 0) {
	                ReportPage += "<br><center><table border=2>";
	                ReportPage += "<th><font size=2>DataSet</th><th><font size=2>Time</th>";
	                if (ReportName.compareTo("Top Failing Data Sets - Bytes") == 0) {
	                  ReportPage += "<th><font size=2>Bytes</th>";
	                }
	                if (ReportName.compareTo("Top Failing Data Sets - Data Sessions") == 0) {
	                  ReportPage += "<th><font size=2>Data Sessions</th>";
	                }
	                if (ReportName.compareTo("Top Failing Data Sets - All Sessions") == 0) {
	                  ReportPage += "<th><font size=2>All Sessions</th>";
	                }
	              }

	            // Each pass reads one data set: a fixed 44-byte name, then NoEntries slot records,
	            // and the counters are reset so each set's values and times start fresh.
	            while (BackNo > 0) {
	              Entries = NoEntries;
	              k = 0;
	              printCtr = 0;
	              s = 0;
	              DataSetToDo = "";
	              // 44-byte EBCDIC data set name
	              for (int z = 0; z < 44; ++z) {
	                // Each byte is decoded through Decode.BackEBCDIC, so trailing padding in the
	                // name is kept as decoded.
	                CmdByte1 = input.readUnsignedByte();
	                DataSetToDo = DataSetToDo +
	                    (Decode.BackEBCDIC(CmdByte1));
	              }
	              DataSets[NumDataSets] = DataSetToDo;

	              while (Entries > 0) {
	                useEntry = true;
	                // Each slot record is two ints read in order: a session count, then a byte
	                // count converted from IBM format to a float by IbmToJava.convertHex.
	                int InSessions = input.readInt();
	                int InBytes = input.readInt();
	                float TotInBytes = IbmToJava.convertHex(InBytes);
	                double dblBytes = TotInBytes;
	                DecimalFormat byteFormat = new DecimalFormat(
	                              "###,###,###,##0");

	                String TimeToPrint = " ";

	                if (ReportSpan == 3) {
	                  String[] Dates =null;
	                  Dates=new String[3];
	                  // For a weekly span, slot k is dated startJulDay + k in the start year;
	                  // getReverseJulian fills day, month and year into Dates.
	                  CFunctions.getReverseJulian(startJulDay + k, startYear, Dates);
	                  String DayOut = Dates[0];
	                  String MonthOut = Dates[1];
	                  String YearOut = Dates[2];
	                  TimeToGraph = MonthOut + "/" + DayOut + "/" +
	                        YearOut;
	                  TimeToPrint = TimeToGraph;
	                }

	                if (ReportSpan == 2) {
	                  // For an hourly span, slot k is startHour + k wrapped past midnight: start
	                  // hour 22 and k = 3 give 25, shown as hour 1.
	                  int GraphHour = startHour + k;
	                  if (GraphHour > 23) {
	                    GraphHour = GraphHour - 24;
	                  }
	                  TimeToGraph = Integer.toString(GraphHour);
	                  TimeToPrint = "Hour " + TimeToGraph;
	                }

	                Entries--;
	                k++;

	                DecimalFormat NoCommas = new DecimalFormat("###########0");
	                if (useEntry == true) {
	                	printCtr++;
	                  // The first slot starts the data set's value list and later slots append to
	                  // it, so three slots give a string such as "5,0,2"; the Bytes report stores
	                  // byte totals without grouping commas, the others store session counts.
	                  if (printCtr == 1) {
	                    if (ReportName.compareTo(
	                        "Top Failing Data Sets - Bytes") == 0) {
	                      FTPCount[NumDataSets] = NoCommas.format(dblBytes);
	                    }
	                    else {
	                      FTPCount[NumDataSets] = Integer.toString(
	                          InSessions);
	                    }
	                  }
	                  else {
	                    if (ReportName.compareTo(
	                        "Top Failing Data Sets - Bytes") == 0) {
	                      FTPCount[NumDataSets] +=
	                          "," + NoCommas.format(dblBytes);
	                    }
	                    else {
	                      FTPCount[NumDataSets] +=
	                          "," + Integer.toString(InSessions);
	                    }
	                  }

	                  // Only the first data set supplies the time legend, since every data set
	                  // carries the same slots.
	                  if (NumDataSets == 0) {
	                    if (printCtr == 1) {
	                      DataSetLegend = TimeToGraph;
	                    }
	                    else {
	                      DataSetLegend += "," + TimeToGraph;
	                    }
	                  }
	                  if (ReportType == 0) {
	                    //Print to report
	                    ReportPage += "<tr><td><font size=2>" +
	                        DataSetToDo;
	                    ReportPage += "</td><td align=right><font size=2>" +
	                        TimeToPrint;
	                    if (ReportName.compareTo(
	                        "Top Failing Data Sets - Bytes") == 0) {
	                      ReportPage += "</td><td align=right><font size=2>" +
	                          (byteFormat.format(dblBytes)) + "</td></tr>";
	                    }
	                    else {
	                    	ReportPage +=
		                    "</td><td align=right><font size=2>" +
		                    (InSessions) + "</td></tr>";
	                    }
	                  }
	                }
	              }
	              // NumDataSets ends equal to the number of data sets read and is used as the
	              // series count for the chart.
	              BackNo--;
	              NumDataSets++;
	              ReportPage += "</tr>";
	            }
	            }
	            ReportPage += "</table>";


	            input.close();
	            echoSocket.close();
	          }
	          catch (UnknownHostException e) {
	            // Both handlers fill Errors and set gotError, so the page is replaced by the error
	            // text at the end.
	            CErrors.unknownHostError(Errors,hostToDo,PortIn);
	            gotError = true;
	          }
	          catch (IOException e) {
	            CErrors.IOError(Errors,hostToDo,PortIn);
	            gotError = true;
	          }
	          finally {
	            // Runs on every exit from the try, so the socket is closed even when reading fails
	            // partway.
	            if (echoSocket != null) {
	              try { echoSocket.close(); } catch (IOException e) { }
	            }
	          }

	            title += " for " + hostName + " " + hostToDo + " ";
	            // For a weekly span, TimeToGraph after the loop holds the last slot's date, so the
	            // title shows a start-to-end range.
	            if (ReportSpan == 3) {
	              title += Integer.toString(startMonth) + "/" + Integer.toString(startDay) + "/" + Integer.toString(startYear) +
	                  " - " + TimeToGraph;
	            }
	            if (ReportSpan == 2) {
	                // For an hourly span, CFunctions.formatEndHour builds the end of the range
	                // from the start hour, day and year.
	                String endString = CFunctions.formatEndHour(startHour,startJulDay,startYear);
	              title += Integer.toString(startMonth) + "/" + Integer.toString(startDay) + "/" + Integer.toString(startYear) +
	                              " Hour " + Integer.toString(startHour) + " to " + endString;
	            }
	            if (ReportSpan == 1) {
	              title += Integer.toString(startMonth) + "/" + Integer.toString(startDay) + "/" + Integer.toString(startYear) +  " - Hour " + Integer.toString(startHour);
	            }

	            // Table output is used only when data came back; the chart branch below handles
	            // ReportType 1.
	            if (GotData == true && ReportType == 0) {
	              page.append(ReportPage);
	            }

	           if (GotData == true && ReportType == 1) {

	        	 String YLabel = "Sessions";
	             if (ReportName.compareTo("Top Failing Data Sets - Bytes") == 0) {
	               YLabel = "Bytes";
	             }

	             // The chart's y-axis label and the logo title use "Bytes" for the Bytes report
	             // and "Sessions" for the others.
	             String Logo = GFunctions.getLogo("3.1.TopFailingDataSets", "Top Failing Data Sets / " + YLabel,session);
	             page.append(Logo);

	             String DefaultHeight = "300";
	             String DefaultWidth = "700";
	             String DefaultType = "Bar";
	             String DefaultBarFormat = "No";

	             // More than four data sets switch the bar format and make the chart taller, and
	             // taller still for hourly reports.
	             if (NumDataSets > 4) {
	               DefaultBarFormat = "yes";
	               DefaultHeight = "340";
	               if (ReportSpan == 2) {
	                 DefaultHeight = "500";
	               }
	             }

	             // Passes the names as series labels, the comma-joined counts as series values and
	             // the first data set's times as the shared legend.
	             StringBuffer Page1 = GFunctions.getMultSeriesFlip("3.1.TopFailingDataSets",NumDataSets,DataSetLegend,
	                                    title,
	                                    YLabel, DataSets,
	                                    FTPCount,session,DefaultType,DefaultHeight,DefaultWidth,DefaultBarFormat,
	                                    NumDataSets);

	             page.append("<center>").append(Page1).append("</center>");

	          }

	            // Errors hold either the no-history message or the connection error; they override
	            // any partial page, including one started before a read failure.
	            if (GotData == false || gotError == true) {
	              page = CErrors.formatErrors(Errors[0], Errors[1]);
	            }

	   return(page);
  }



}
