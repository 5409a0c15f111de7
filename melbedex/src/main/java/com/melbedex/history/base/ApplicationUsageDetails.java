/*
 * Builds an HTML table of bytes in and bytes out per IP address for one application, from a single
 * request and reply exchanged over TCP with the monitored host. getApplUsageDetails writes a
 * fixed-layout request holding the date and hour range and the application name in EBCDIC, then
 * reads a return code and a count of address records. Each record carries four address bytes and
 * two counts that IbmToJava converts. Rows whose counts are both zero are dropped, host names are
 * looked up through GetDns when asked for, and names pass through escapeHtml. When no row survives
 * or an exception occurs, the page is instead built by CErrors.formatErrors from the two-element
 * Errors array.
 */
package com.melbedex.history.base;

import com.melbedex.services.protocol.GetDns;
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
import java.util.GregorianCalendar;

/**
 *  Title: ApplicationUsageDetails <br>
 *  Description: Class to handle connection with MelbeDex server and report the
 *  bytes in and out per address for an application <br>
 *
 */

public class ApplicationUsageDetails {

     /**
      * Constructor for ApplicationUsageDetails.  Currently a no-op.
      */
    public ApplicationUsageDetails() {
    }

    /**
     * This method formats the report on the usage details of an application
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
     * @param  ReportType - Report Type - zero for table
     * @param  ReportSpan - Report Span - 1 = detail, 2 = rollup, 3 = daily rollup
     * @param  ApplName - Name of application to analyze
     * @param  DNS - Name or IP
     * @return StringBuffer - Formatted Report
     */

    public static StringBuffer getApplUsageDetails(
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
        short ReportType,
        short ReportSpan,
        String ApplName,
        String DNS) {
        int NoEntries = 0;
        int startMinutes = 0;
        int endJulDay = 0;
        int printCtr = 0;
        String TimeToPrint = "";
        String title = "Application Usage Details for " + ApplName + " ";
        String ReportPage = "";
        StringBuffer page = new StringBuffer();
        // Errors receives a message pair from the CErrors helpers and is handed to formatErrors
        // whenever the table cannot be shown.
        String Errors[] = new String[2];
        int k = 0;
        int NumClients = 0;
        String saveaddr = "";
        String nameToDo;
        String[] Dates = null;
        String DayOut;
        String MonthOut;
        String YearOut;
        InetAddress iAddr = null;
        InputStream datain = null;
        OutputStream rawOut;
        short RC;
        short ProcCode;
        boolean useEntry;
        int AIn1, AIn2, AIn3, AIn4;
        Socket echoSocket = null;
        int PCode1 = 0;
        int PCode2 = 0;
        int PCode3 = 0;
        int PCode4 = 0;
        int CmdOut = 0;
        short QCode = 0;
        short CommandCode = 0;
        int BytesIn = 0;
        int BytesOut = 0;
        float TotBytesIn = 0;
        float TotBytesOut = 0;
        String UserID = null;
        String Password = null;
        String Reserved = null;
        short DataLength = 0;
        double dblBytesIn = 0.0;
        double dblBytesOut = 0.0;
        short BackNo = 0;
        boolean gotError = false;
        boolean GotData = false;

        try {
            // Resolving the host may throw UnknownHostException, which is caught on its own so the
            // message can name the host and port.
            iAddr = InetAddress.getByName(hostToDo);
            echoSocket = new Socket(iAddr, PortIn);
            rawOut = echoSocket.getOutputStream();
            InputStream rawIn = echoSocket.getInputStream();
            BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
            DataOutputStream dOut = new DataOutputStream(buffOut);
            DataInputStream dIn = new DataInputStream(rawIn);

            //build the command to send

            PCode1 = 254;
            PCode2 = 254;
            PCode3 = 3;
            PCode4 = 17;
            CommandCode = 59;
            UserID = "12345678";
            Password = "12345678";
            Reserved = "1234567890123456";
            // DataLength is the total size of the message written below, the first eight header
            // bytes included: 4 zero bytes + port 2 + length 2 + four codes 4 + command 2 + two
            // 8-byte strings 16 + seven shorts 14 + reserved 16 + name 8 = 68, so adding or
            // removing a field means changing this value.
            DataLength = 68;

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
            // writeBytes writes only the low byte of each char, so each 8-character ASCII string
            // takes exactly 8 bytes.
            dOut.writeBytes(UserID);
            dOut.writeBytes(Password);
            dOut.writeShort(ReportSpan);
            dOut.writeShort(startYear);
            dOut.writeShort(startJulDay);
            // For a span of 3 the range covers seven days, so the end day is the start day plus 6,
            // wrapped past the end of the year; in a 365-day year a start of 362 gives 368 - 365 =
            // 3.
            endJulDay = startJulDay;
            if (ReportSpan == 3) {
                int endTmp = startJulDay + 6;
                int yearDays = new GregorianCalendar().isLeapYear(startYear) ? 366 : 365;
                if (endTmp > yearDays) {
                    endTmp -= yearDays;
                }
                endJulDay = (short) endTmp;
            }
            // The end year moves forward only when the end day wrapped below the start day, as in
            // the 362 to 3 case; for spans 1 and 2 the end day equals the start day, so the year
            // stays the same.
            short endYear = startYear;
            if (endJulDay < startJulDay) {
                endYear++;
            }
            dOut.writeShort(endYear);
            dOut.writeShort(endJulDay);
            dOut.writeShort(startHour);
            dOut.writeShort(endHour);
            dOut.writeBytes(Reserved);
            // send the application name as 8 EBCDIC characters, blank padded
            int s = 0;
            int t = 1;
            // s indexes the character and t is one past it, so substring(s, t) picks a single
            // character; characters past the eighth are never sent.
            while (s < 8) {
                if (s < ApplName.length()) {
                    CmdOut = Decode.createEBCDIC(ApplName.substring(s, t));
                } else {
                    CmdOut = Decode.createEBCDIC(" ");
                }
                dOut.write(CmdOut);
                s++;
                t++;
            }
            // The request sits in the BufferedOutputStream until it is flushed, and the server's
            // reply is not read until then.
            dOut.flush();

            //Read the return code from the server

            DataInputStream input =
                new DataInputStream(echoSocket.getInputStream());

            // The reply opens with two shorts; the rest of the header (QCode, an entry count and
            // the record count BackNo) is read only when RC is 0, so any nonzero RC leaves BackNo
            // at 0 and takes the no-data path.
            RC = input.readShort();
            ProcCode = input.readShort();
            if (RC == 0) {
                QCode = input.readShort();
                NoEntries = input.readInt();
                BackNo = input.readShort();
            }
            // This fills Errors but does not set gotError, so the page chosen at the end still
            // depends on printCtr.
            if (BackNo == 0) {
                CErrors.noHistoryData(Errors, "History");
            }
            if (BackNo > 0) {
                GotData = true;
                // GetDns.getName takes parallel arrays of address parts and names; one-element
                // arrays with numAddresses 1 resolve a single address per call.
                short numAddresses = 1;
                int[] AField1 = new int[1];
                int[] AField2 = new int[1];
                int[] AField3 = new int[1];
                int[] AField4 = new int[1];
                String[] HostNames = new String[1];
                saveaddr = "";
                nameToDo = " ";
                // The Name column is added only when DNS is exactly "Name", and the rows below
                // test the same condition so the cells stay under their headers.
                if (ReportType == 0) {
                    ReportPage += "<br><center><table border=2>";
                    ReportPage += "<th><font size=2>Address</th>";
                    if (DNS.compareTo("Name") == 0) {
                        ReportPage += "<th><font size=2>Name</th>";
                    }
                    ReportPage += "<th><font size=2>Bytes In</th>";
                    ReportPage += "<th><font size=2>Bytes Out</th>";
                }
                useEntry = true;
                k = 0;
                printCtr = 0;
                while (BackNo > 0) {
                    // Each record is four unsigned address bytes followed by two ints;
                    // readUnsignedByte keeps a byte such as 200 from turning into -56 in the
                    // dotted address.
                    AIn1 = input.readUnsignedByte();
                    AIn2 = input.readUnsignedByte();
                    AIn3 = input.readUnsignedByte();
                    AIn4 = input.readUnsignedByte();
                    String addrToDo =
                        AIn1 + "." + AIn2 + "." + AIn3 + "." + AIn4;
                    if (DNS.compareTo("Name") == 0
                        && addrToDo.compareTo(saveaddr) != 0) {
                        AField1[0] = AIn1;
                        AField2[0] = AIn2;
                        AField3[0] = AIn3;
                        AField4[0] = AIn4;
                        // In name mode the result lands in HostNames[0] and becomes the text of
                        // this row's Name cell.
                        GetDns.getName(
                            hostToDo,
                            PortIn,
                            numAddresses,
                            AField1,
                            AField2,
                            AField3,
                            AField4,
                            HostNames);
                        nameToDo = HostNames[0];
                    }
                    useEntry = true;
                    // The zero test below uses the raw ints rather than the converted floats, so a
                    // record is dropped only when both raw values are 0.
                    BytesIn = input.readInt();
                    TotBytesIn = IbmToJava.convertHex(BytesIn);
                    dblBytesIn = TotBytesIn;
                    BytesOut = input.readInt();
                    TotBytesOut = IbmToJava.convertHex(BytesOut);
                    dblBytesOut = TotBytesOut;
                    if (BytesIn == 0 && BytesOut == 0) {
                        useEntry = false;
                    }
                    // This pattern groups thousands and shows no fraction, so 1234567.6 prints as
                    // 1,234,568.
                    DecimalFormat commaFormat = new DecimalFormat("###,###,###,##0");
                    if (useEntry) {
                        // printCtr counts only the rows that were kept, and it decides at the end
                        // whether the table is shown at all.
                        printCtr++;
                        if (ReportType == 0) {
                            ReportPage += "<tr><td><font size=2>"+addrToDo+"</td>";
                            if (DNS.compareTo("Name") == 0) {
                                ReportPage +=
                                    "<td align=right><font size=2>"
                                        + escapeHtml(nameToDo)
                                        + "</td>";
                            }
                            ReportPage +=
                                "<td align=right><font size=2>"
                                + commaFormat.format(dblBytesIn)
                                + "</td>";
                            ReportPage +=
                                "<td align=right><font size=2>"
                                + commaFormat.format(dblBytesOut)
                                + "</td>";
                        }
                    }
                    // BackNo counts down the records still to read; both ints are read even for
                    // dropped rows, which keeps the stream aligned on the next 12-byte record.
                    BackNo--;
                    k++;
                }
            }
            ReportPage += "</table>";
            input.close();
            echoSocket.close();
        } catch (UnknownHostException e) {
            // Setting gotError makes the end of the method return the error page instead of any
            // partial table.
            CErrors.unknownHostError(Errors, hostToDo, PortIn);
            gotError = true;
        } catch (IOException e) {
            CErrors.IOError(Errors, hostToDo, PortIn);
            gotError = true;
        } finally {
            // The finally block closes the socket on every path, including an exception in the
            // middle of a read.
            if (echoSocket != null) {
                try {
                    echoSocket.close();
                } catch (IOException e) {
                    // the socket is no longer usable either way
                }
            }
        }

        // getReverseJulian fills Dates with day, month and year in that order for the day six days
        // after the start, giving the end of the seven-day range.
        if (ReportSpan == 3) {
            Dates = new String[3];
            CFunctions.getReverseJulian(
                (startJulDay + 6),
                startYear,
                Dates);
            DayOut = Dates[0];
            MonthOut = Dates[1];
            YearOut = Dates[2];
            TimeToPrint = MonthOut+"/"+DayOut+ "/" + YearOut;
            title += Integer.toString(startMonth) + "/" + Integer.toString(startDay) + "/" + Integer.toString(startYear)+" - " + TimeToPrint;
        }
        if (ReportSpan == 2) {
            title += Integer.toString(startMonth) + "/" + Integer.toString(startDay) + "/" + Integer.toString(startYear)+" - Hour " + Integer.toString(startHour) + " to Hour " + Integer.toString(endHour);
        }
        if (ReportSpan == 1) {
            title += Integer.toString(startMonth) + "/" + Integer.toString(startDay)+ "/" + Integer.toString(startYear)+" - Hour " + Integer.toString(startHour);

        }
        title += " for " + hostName+" "+hostToDo;

         // The report is returned only when at least one row passed the zero filter and no error
         // occurred. Otherwise the page is whatever CErrors.formatErrors builds from Errors.
         if (printCtr > 0 && !gotError) {
             page.append(ReportPage);
         }  else {
            // Without an error, an empty result (no records, or every record zero) still needs a
            // message, so Errors is filled with the no-history text before formatErrors uses it.
            if (!gotError) {
                CErrors.noHistoryData(Errors, "History");
            }
            page = CErrors.formatErrors(Errors[0], Errors[1]);
        }

        return page;
    }

    /**
     * Escapes the five HTML-sensitive characters, e.g. a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. A
     * null argument becomes the text "null" through String.valueOf.
     */
    private static String escapeHtml(String text) {
        String value = String.valueOf(text);
        // The capacity is only a starting size; the builder grows as entities replace single
        // characters.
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
