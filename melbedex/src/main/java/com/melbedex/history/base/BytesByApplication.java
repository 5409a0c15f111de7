/*
 * Builds a bytes-per-application report, either as an HTML table or as a multi-series chart, from
 * one request and reply exchanged over TCP with the monitored host. getTopApplsBytes sends a
 * fixed-layout request holding the date and hour range and the number of applications wanted. It
 * then reads BackNo application blocks, each an 8-byte EBCDIC name followed by NoEntries byte
 * counts, one per minute, hour or day depending on ReportSpan. Table rows are appended to
 * ReportPage as they are read, while for the chart each application's counts are joined into a
 * string, and the time labels of the first application become the legend passed to
 * GFunctions.getMultSeriesFlip. A failed connection or an empty reply replaces the page with
 * CErrors.formatErrors output.
 */
package com.melbedex.history.base;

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
 *  Title: BytesbyApplication <br>
 *  Description: Class to handle connection with MelbeDex server and report the
 *  use of bytes by an application <br>
 *
 */

public class BytesByApplication {

    /**
     * Constructor for BytesByApplication.  Currently a no-op.
     */
    public BytesByApplication() {
    }

/**
 * This method formats the report on the number of Bytes by Application
 * @param  hostToDo - Monitored Host Address
 * @param  hostName - Monitored Host Name
 * @param  PortIn - Monitored host port number
 * @param  startDay  - Day to do top conversation - Day
 * @param  startJulDay - Day to do top conversation - Juilian day
 * @param  startMonth - Day to do top conversation - Month
 * @param  startYear - Day to do top conversation - Year
 * @param  startHour - Hour to start drill down
 * @param  endHour - End Hour to drill down
 * @param  numberIn - Number to show - TOP 10, TOP 20, etc...
 * @param  ReportType - Report Type - zero for table and 1 for chart
 * @param  ReportSpan - Report Span - 1 = detail, 2 = rollup, 3 = daily rollup
 * @param  session - session object
 * @return StringBuffer - Formatted Report
 */

    public static StringBuffer getTopApplsBytes(
        String hostToDo,
        String hostName,
        short PortIn,
        int startDay,
        short startJulDay,
        int startMonth,
        short startYear,
        short startHour,
        short endHour,
        short numberIn,
        int ReportType,
        short ReportSpan,
        HttpSession session) {
        // Appls and ApplBytes share the index NumAppls, one slot per application, and hold 250
        // names unless the reply reports more.
        String[] ApplBytes = new String[250];
        String[] Appls = new String[250];
        int NoEntries = 0;
        int startMinutes = 0;
        int endJulDay = 0;
        String TimeToGraph = " ";
        int printCtr = 0;
        String title = "Bytes by Application ";
        String ReportPage = "";
        String ApplNameLegend = "";
        StringBuffer page = new StringBuffer();
        int k = 0;
        int NumAppls = 0;
        InetAddress iAddr = null;
        InputStream datain = null;
        OutputStream rawOut;
        short RC;
        short ProcCode;
        int CmdByte1;
        Socket echoSocket = null;
        short QCode = 0;
        int InBytes = 0;
        float TotInBytes = 0;
        double dblBytes = 0;
        short BackNo = 0;
        boolean gotError = false;
        boolean GotData = false;
        String[] Errors = new String[2];

        try {
            iAddr = InetAddress.getByName(hostToDo);
            echoSocket = new Socket(iAddr, PortIn);
            rawOut = echoSocket.getOutputStream();
            InputStream rawIn = echoSocket.getInputStream();
            BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
            DataOutputStream dOut = new DataOutputStream(buffOut);
            DataInputStream dIn = new DataInputStream(rawIn);

            //build the command to send

            int PCode1 = 254;
            int PCode2 = 254;
            int PCode3 = 3;
            int PCode4 = 17;
            short CommandCode = 49;
            String UserID = "12345678";
            String Password = "12345678";
            String Reserved = "1234567890123456";
            // 62 is the total size of the message written below: 4 zero bytes + port 2 + length 2
            // + four codes 4 + command 2 + two 8-byte strings 16 + eight shorts 16 + reserved 16 =
            // 62, so a change to the fields means changing this value.
            short DataLength = 62;

            //Write the message to the socket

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
            endJulDay = startJulDay;
            // Same seven-day range as a daily rollup: the end day is the start day plus 6, less
            // the length of the year when it runs past it, with the end year moved on when the end
            // day wraps.
            if (ReportSpan == 3) {
                int endTmp = startJulDay + 6;
                int yearLen = new GregorianCalendar().isLeapYear(startYear) ? 366 : 365;
                if (endTmp > yearLen) {
                    endTmp -= yearLen;
                }
                endJulDay = (short) endTmp;
            }
            short endYear = startYear;
            if (endJulDay < startJulDay) {
                endYear++;
            }
            dOut.writeShort(endYear);
            dOut.writeShort(endJulDay);
            dOut.writeShort(startHour);
            dOut.writeShort(endHour);
            dOut.writeBytes(Reserved);
            // numberIn is the last field, the count of applications requested, and it takes the
            // place of the application name that the detail request sends.
            dOut.writeShort(numberIn);
            dOut.flush();

            //Read the return code from the server

            DataInputStream input =
                new DataInputStream(echoSocket.getInputStream());

            // When RC is 0 the header gives QCode, an int that is read and discarded, BackNo (the
            // number of application blocks) and NoEntries (the counts in each block); any other RC
            // leaves BackNo at 0.
            RC = input.readShort();
            ProcCode = input.readShort();
            if (RC == 0) {
                QCode = input.readShort();
                input.readInt();
                BackNo = input.readShort();
                NoEntries = input.readShort();
            }
            // Unlike the detail report, an empty reply sets gotError here, so the error page is
            // returned even though nothing failed on the socket.
            if (BackNo == 0) {
                CErrors.noHistoryData(Errors, "History");
                gotError = true;
            }
            int Entries = 0;
            String ApplName = "";
            if (BackNo > 0) {
                GotData = true;
                // BackNo is a short, so the arrays never need more than 32767 slots.
                if (BackNo > Appls.length) {
                    Appls = new String[BackNo];
                    ApplBytes = new String[BackNo];
                }
                if (ReportType == 0) {
                    ReportPage += "<br><center><table border=2>";
                    ReportPage += "<th><font size=2>Application</th><th><font size=2>Time</th>";
                    ReportPage += "<th><font size=2>Number of Bytes</th>";
                }
                // Each block resets Entries to NoEntries, the time offset k to 0 and printCtr to
                // 0, so every application is read against the same time slots.
                while (BackNo > 0) {
                    Entries = NoEntries;
                    k = 0;
                    printCtr = 0;
                    int s = 0;
                    ApplName = "";
                    // application name arrives as 8 EBCDIC bytes
                    while (s < 8) {
                        // Each byte is turned back into a character by Decode.BackEBCDIC, and all
                        // eight are kept, so the name includes any blank padding the server sent.
                        CmdByte1 = input.readUnsignedByte();
                        ApplName
                            = ApplName + Decode.BackEBCDIC(CmdByte1);
                        s++;
                    }
                    Appls[NumAppls] = ApplName;
                    boolean useEntry = true;
                    while (Entries > 0) {
                        useEntry = true;
                        // Each count is an int that IbmToJava.convertHex turns into a float;
                        // dblBytes feeds both the table and the chart formats.
                        InBytes = input.readInt();
                        TotInBytes = IbmToJava.convertHex(InBytes);
                        dblBytes = TotInBytes;
                        // The table uses grouped digits while the chart series uses NoCommas,
                        // because commas separate the values in ApplBytes; 1234567 becomes
                        // "1,234,567" in the table but "1234567" in the series.
                        DecimalFormat commaFormat =
                            new DecimalFormat("###,###,###,###,##0");
                        DecimalFormat NoCommas =
                            new DecimalFormat("##############0");
                        String TimeToPrint = " ";
                        // The label comes from the offset k: for a span of 3 it is the day
                        // startJulDay + k turned back into month/day/year; for a span of 2 it is
                        // startHour + k wrapped past 23, so a start of 22 with k 3 gives 25 - 24 =
                        // 1; for a span of 1 it is k taken as the minute.
                        if (ReportSpan == 3) {
                            String[] Dates = new String[3];
                            CFunctions.getReverseJulian(
                                (startJulDay + k),
                                startYear,
                                Dates);
                            String DayOut = Dates[0];
                            String MonthOut = Dates[1];
                            String YearOut = Dates[2];
                            TimeToGraph = MonthOut+"/"+DayOut+ "/" + YearOut;
                            TimeToPrint = TimeToGraph;
                        }
                        if (ReportSpan == 2) {
                            int GraphHour = startHour+k;
                            if (GraphHour > 23) {
                                GraphHour -= 24;
                            }
                            TimeToGraph = Integer.toString(GraphHour);
                            TimeToPrint = "Hour " + TimeToGraph;
                        }
                        if (ReportSpan == 1) {
                            TimeToGraph = Integer.toString(k);
                            TimeToPrint = "Minute " + TimeToGraph;
                        }
                        // k advances only after the label has been built, so the first count of
                        // each block gets offset 0.
                        Entries--;
                        k++;
                        if (useEntry) {
                            printCtr++;
                            // The first kept count starts the series string and each later one is
                            // added after a comma, giving strings such as "10,20,30".
                            if (printCtr == 1) {
                                ApplBytes[NumAppls] = NoCommas.format(dblBytes);
                            } else {
                                ApplBytes[NumAppls] =
                                    ApplBytes[NumAppls] + "," + NoCommas.format(dblBytes);
                            }
                            // The legend is built only from the first application's labels and is
                            // shared by every series; in a span of 1 each even position shows "."
                            // in place of a minute, so five minutes give "0, .,2, .,4".
                            if (NumAppls == 0) {
                                if (printCtr == 1) {
                                    ApplNameLegend = TimeToGraph;
                                } else {
                                    if (ReportSpan == 1) {
                                        if ((printCtr % 2) == 0) {
                                            ApplNameLegend += ", .";
                                        } else {
                                            ApplNameLegend += ("," + TimeToGraph);
                                        }
                                    } else {
                                        ApplNameLegend += ("," + TimeToGraph);
                                    }
                                }
                            }
                            if (ReportType == 0) {
                                // Only the application name is escaped; TimeToPrint is built from
                                // numbers and fixed text.
                                ReportPage += "<tr><td><font size=2>" + escapeHtml(ApplName);
                                ReportPage +=
                                    "</td><td align=right><font size=2>"
                                        + TimeToPrint;
                                ReportPage +=
                                    "</td><td align=right><font size=2>"
                                        + commaFormat.format(dblBytes)
                                        + "</td>"
                                        + "</tr>";
                            }
                        }
                    }
                    BackNo--;
                    NumAppls++;
                     ReportPage += "</tr>";
                }
            }
            ReportPage += "</table>";
            input.close();
            echoSocket.close();
        } catch (UnknownHostException e) {
            CErrors.unknownHostError(Errors, hostToDo, PortIn);
            gotError = true;
        } catch (IOException e) {
            CErrors.IOError(Errors, hostToDo, PortIn);
            gotError = true;
        } finally {
            if (echoSocket != null) {
                try {
                    echoSocket.close();
                } catch (IOException e) {
                    // already reported or nothing more to do
                }
            }
        }

        // The title is built after the reply has been read; for a span of 3, TimeToGraph still
        // holds the last day label computed in the loop, which becomes the end date in the title.
        title += " for " + hostName + " " + hostToDo + " ";
        if (ReportSpan == 3) {
            title += Integer.toString(startMonth) + "/" + Integer.toString(startDay) + "/" + Integer.toString(startYear) + " - " + TimeToGraph;
        }
        if (ReportSpan == 2) {
            // For a span of 2, CFunctions.formatEndHour produces the closing hour text from the
            // start hour, day and year.
            String endString = CFunctions.formatEndHour(startHour, startJulDay, startYear);
            title += Integer.toString(startMonth) + "/" + Integer.toString(startDay) + "/" + Integer.toString(startYear)+" Hour " + Integer.toString(startHour)+" to "+endString;
        }
        if (ReportSpan == 1) {
            title += Integer.toString(startMonth) + "/" + Integer.toString(startDay) + "/" + Integer.toString(startYear)+" - Hour " + Integer.toString(startHour);

        }

        // ReportType picks exactly one output: 0 appends the table and 1 builds the chart.
        if (GotData && ReportType == 0) {
            page.append(ReportPage);
        }

        if (GotData && ReportType == 1) {
            String Logo = GFunctions.getLogo("3.0.BytesByAppl",
                        "Bytes by Application",
                        session);
            String DefaultHeight = "300";
            String DefaultWidth = "700";
            String DefaultType = "Bar";
            String DefaultBarFormat = "No";
            // With more than four applications the chart turns the bar format on and grows from
            // 300 to 340 pixels high, or to 500 for hourly rollups.
            if (NumAppls > 4){
                DefaultBarFormat = "yes";
                DefaultHeight = "340";
                if (ReportSpan == 2) {
                    DefaultHeight = "500";
                }
            }
            // The chart receives the application names as series labels, the comma-joined counts
            // as series values and ApplNameLegend as the category labels.
            StringBuffer Page1  = GFunctions.getMultSeriesFlip("3.0.BytesByAppl",
                            NumAppls,
                            ApplNameLegend,
                            title,
                            "# of Bytes",
                            Appls,
                            ApplBytes,
                            session,
                            DefaultType,
                            DefaultHeight,
                            DefaultWidth,
                            DefaultBarFormat,
                            NumAppls);
            page.append(Logo+"<center>"+Page1+"</center>");

        }
        // The non-short-circuit | tests both flags; either no data or any error discards the table
        // or chart built above and returns the error page.
        if (!GotData | gotError) {
            page = CErrors.formatErrors(Errors[0], Errors[1]);
        }

        return page;
    }

    /**
     * Replaces <, >, &, " and ' with entities, so it's becomes it&#39;s, and turns a null argument
     * into the text "null" through String.valueOf.
     */
    private static String escapeHtml(String text) {
        String value = String.valueOf(text);
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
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
