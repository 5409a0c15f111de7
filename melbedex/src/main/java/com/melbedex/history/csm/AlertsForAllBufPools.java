/*
 * Sends a fixed-layout binary request for buffer pool alerts to the host and port given, reads
 * back a record count, a minimum threshold and that many fixed-size records, and renders them as
 * an HTML table. Each record's julian day is compared with the previous one, so the displayed date
 * is only recomputed when the day changes, and the year is advanced when the day number drops. The
 * finished page is written into the caller's StringBuffer, or replaced by formatted error text
 * when no data came back or any step failed. The return value tells the caller whether records
 * were left unread past the display limit.
 */
package com.melbedex.history.csm;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.CsmFunctions;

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
 *	This class retrieves the Buffer Pool Alerts for ALL buffer pools
 *  and creates the HTML for viewing as a screen.
 */
public class AlertsForAllBufPools {
    public static boolean getBufferAlerts ( String hostToDo, String hostName, short PortIn,
                        int startDay, int startJulDay, int startMonth,
                        int startYear, int endYear, int endJulDay,
                        int startHour, int endHour, int ReportType,
                        HttpSession session, String company,
                        StringBuffer page) {
	String title = "CSM Buffer Pool Alerts ";

	String DayOut = Integer.toString(startDay);
	String MonthOut = Integer.toString(startMonth);
	String YearOut = Integer.toString(startYear);

  	// Pads day and month to two digits, so 7 becomes "07"; the year is left as is.
  	if (DayOut.length() < 2 ){ DayOut = "0" + DayOut; }
	if (MonthOut.length() < 2 ){ MonthOut = "0" + MonthOut; }

	// Stays 0 unless the server answers with return code 0.
	short MinimumThreshold = 0;

    String ReportPage = "";
    Socket echoSocket = null;
    InetAddress iAddr = null;
    InputStream datain = null;

    boolean gotError = false;
		boolean GotData = false;
		boolean moreData = false;
										//insure there is at least two objects
		String[] Errors = new String[2];


		  try {
		    iAddr = InetAddress.getByName(hostToDo);
		    echoSocket = new Socket(iAddr, PortIn); //get the socket

		    OutputStream rawOut = echoSocket.getOutputStream();
		    InputStream rawIn = echoSocket.getInputStream();

		    BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
		    DataOutputStream dOut = new DataOutputStream(buffOut);

		    DataInputStream dIn = new DataInputStream(rawIn);
			    int  PCode1      = 0xFE;		           // rc=SYS,ARS,EBS,MON
			    int  PCode2      = 0xFE;               // rc=REQANSw
			    int  PCode3      = 0x03;                   // rc=TUXON,REQANS
			    int  PCode4      = 0x11;                   // CSM message
			    short  CommandCode = 0x0121;
			    String  UserID     = "12345678";
			    String  Password   = "12345678";
			    String  Reserved;
			    short DataLength   = 76;

			    Reserved = "1234567890123456";
			    //
			    // Write a short to the output
			    //
			    dOut.write(0);         // 0
			    // The request header is four zero bytes, the port echoed back, the message length,
			    // four code bytes and a command code; all values are written big-endian.
			    dOut.write(0);         // 1
			    dOut.write(0);         // 2
			    dOut.write(0);         // 3

			    dOut.writeShort(PortIn); // 4
			    dOut.writeShort(DataLength); // 6
			    dOut.write(PCode1); // 8
			    dOut.write(PCode2); // 9
			    dOut.write(PCode3); // 10
			    dOut.write(PCode4); // 11
			    dOut.writeShort(CommandCode); // 12


			    // writeBytes sends only the low byte of each char, so each 8-character field takes
			    // exactly 8 bytes.
			    dOut.writeBytes(UserID); //    14 =  4
			    dOut.writeBytes(Password); //  22 = 12

			    dOut.writeShort(1);                          //  30 = 20

			    // The range is sent as year and julian day pairs rather than calendar dates,
			    // followed by the start and end hours.
			    dOut.writeShort(startYear);                  //  32 = 22
			    dOut.writeShort(startJulDay);                  //  34 = 24
			    dOut.writeShort(endYear);                //  36 = 26
			    dOut.writeShort(endJulDay);                  //  38 = 28

			    dOut.writeShort(startHour);                     //  40 = 30
			    dOut.writeShort(endHour);                     //  42 = 32
			    dOut.writeBytes(Reserved);
			    dOut.writeShort(2);

			    // Adding it up gives 14 header bytes plus 8+8+2+8+4+16+2+10+2+2 = 62 body bytes,
			    // so 76 in all, which matches DataLength.
			    for (int i = 0; i < 10; i++){
			    	dOut.writeByte(0x00);
			    }

			    dOut.writeShort(0);
			    dOut.writeShort(0x003B);

				//flush the writing buffer
			    dOut.flush();
			    //Read up the response Code

			    DataInputStream input = new DataInputStream( echoSocket.getInputStream());

			    // The reply begins with a return code; the short after it is read and discarded.
			    short RC = input.readShort();
			    input.readShort(); // Build to add when server returns Build

					int BackNo = 0;

			    // On success the reply carries a short, an int length that is not used, the record
			    // count and the threshold shown above the table.
			    if ( RC == 0 ){
			    	input.readShort();
			    	int DLength = input.readInt();
			    	short BackNoIn = input.readShort();
			    	BackNo = BackNoIn;
			    	MinimumThreshold = input.readShort();
			    }

			    // A nonzero return code leaves BackNo at 0, so it is reported the same way as an
			    // empty result.
			    if ( BackNo == 0 ) {
			    	CErrors.noCSMData(Errors);
			    	gotError = true;
			    }

			    int Entries = 0;

			    if ( BackNo > 0 ) {
					ReportPage += "<br><center><table border=2>";
					ReportPage += "<th><font size=2>Date <br> (mm/dd/yyyy)</th>";
					ReportPage += "<th><font size=2>Time</th>";
					ReportPage += "<th><font size=2>Buffer Pool Name</th>";
					ReportPage += "<th><font size=2>Storage Used <br> (in KB)</th>";
					ReportPage += "<th><font size=2>Storage Free <br> (in KB)</th>";
					// Each help cell posts to the Help servlet under the company path, with an
					// anchor that picks the matching column's section of the help page.
					ReportPage += "<tr><td><form action=/" + company + "/servlet/Help method=get>" +
								"<INPUT TYPE=Hidden Name=helpHtml " +
								"VALUE=help/csmminfreealert.htm#Date>" +
								"<INPUT TYPE=\"image\" " +
								" SRC=/images/help_question.gif border=0>" +
								"</td></form>";
					ReportPage += "<td><form action=/" + company + "/servlet/Help method=get>" +
								"<INPUT TYPE=Hidden Name=helpHtml " +
								"VALUE=help/csmminfreealert.htm#Time>" +
								"<INPUT TYPE=\"image\" " +
								" SRC=/images/help_question.gif border=0>" +
								"</td></form>";
					ReportPage += "<td><form action=/" + company + "/servlet/Help method=get>" +
								"<INPUT TYPE=Hidden Name=helpHtml " +
								"VALUE=help/csmminfreealert.htm#Name>" +
								"<INPUT TYPE=\"image\" " +
								" SRC=/images/help_question.gif border=0>" +
								"</td></form>";
					ReportPage += "<td><form action=/" + company + "/servlet/Help method=get>" +
								"<INPUT TYPE=Hidden Name=helpHtml " +
								"VALUE=help/csmminfreealert.htm#StorageUsed>" +
								"<INPUT TYPE=\"image\" " +
								" SRC=/images/help_question.gif border=0>" +
								"</td></form>";
					ReportPage += "<td><form action=/" + company + "/servlet/Help method=get>" +
								"<INPUT TYPE=Hidden Name=helpHtml " +
								"VALUE=help/csmminfreealert.htm#FreeStorage>" +
								"<INPUT TYPE=\"image\" " +
								" SRC=/images/help_question.gif border=0>" +
								"</td></form></tr>";

					// SaveDay holds the last day seen, and the date strings are only recomputed
					// when a record's day differs from it. For example, SaveDay 365 followed by a
					// record on day 1 increments startYear and converts day 1 in the new year.
					int SaveDay = startDay;
		  		short InDay = 0;
		  		int InHour = 0;
					int InMinute = 0;
		  		int InSecond = 0;
		  		boolean doGetDate = false;

					// The trailing 0 makes zero print as "0", and 1234567 prints as "1,234,567".
					DecimalFormat Comma = new DecimalFormat("###,###,###,###,##0");

			    // At most 250 records are read; the rest stay unread on the socket, and the true
			    // return tells the caller more exist.
			    if ( BackNo > 250 ){
			    	BackNo = 250;
			    	moreData = true;
			    }

			    // Each record is 14 bytes: a short day, hour, minute and second bytes, a pool id
			    // byte and two ints for storage used and free.
			    for (int i = 0; i < BackNo; i++){
			    		InDay = input.readShort();
			    		InHour = input.readUnsignedByte();
			    		InMinute = input.readUnsignedByte();
			    		InSecond = input.readUnsignedByte();

			    		doGetDate = false;
						if (InDay < SaveDay ){
							startYear++;
							doGetDate = true;
						}
						if (InDay > SaveDay ){
							doGetDate = true;
						}
						SaveDay = InDay;
						if (doGetDate){
							String[] Dates = null;
							Dates = new String[3];
							CFunctions.getReverseJulian(SaveDay,startYear,Dates);
							DayOut = Dates[0];
							MonthOut = Dates[1];
							YearOut = Dates[2];
							if ( DayOut.length() < 2 ){ DayOut = "0" + DayOut; }
							if ( MonthOut.length() < 2 ){ MonthOut = "0" + MonthOut; }

						}

						GotData = true;
			    		int BufferPoolName = input.readUnsignedByte();
			    		String BufferStr = CsmFunctions.getBufferNameString(BufferPoolName);
			    		int InUse = input.readInt();
			    		int Free = input.readInt();
			    		String MinFill = "";
			    		// Minutes and seconds are zero-padded but the hour is not, giving for
			    		// example 9:05:03.
			    		if ( InMinute < 10 ){ MinFill = "0"; }
			    		String SecFill = "";
			    		if ( InSecond < 10 ){ SecFill = "0"; }

							ReportPage += "<tr><td align=center><font size=2>" + MonthOut +
							"/" + DayOut + "/" + YearOut;
							ReportPage += "</td><td align=right><font size=2>" +
							InHour + ":" + MinFill + InMinute + ":" + SecFill + InSecond +
							"</td>";
							ReportPage += "<td align=left><font size=2>" + BufferStr + "</td>";
							ReportPage += "<td align=right><font size=2>" + Comma.format(InUse) + "</td>";
							ReportPage += "<td align=right><font size=2>" + Comma.format(Free) + "</td>";

							ReportPage += "</tr>";

			    }
			    }

			    // The closing tag is added even when no table was opened, but ReportPage is only
			    // shown when rows were read.
			    ReportPage += "</table>";

			    input.close();
			    echoSocket.close();

		  } catch ( UnknownHostException e ) {
  				// The CErrors helpers fill Errors with the two strings later passed to
  				// formatErrors.
  				CErrors.unknownHostError(Errors,hostToDo,PortIn);
  				gotError = true;
		  }  catch  ( IOException e ) {
	    	CErrors.IOError(Errors,hostToDo,PortIn);
	    	gotError = true;
		} finally {
			// Also runs after the normal close above; closing a socket that is already closed has
			// no effect.
			if (echoSocket != null) {
				try { echoSocket.close(); } catch (IOException e) { }
			}
		}

							// Create Proper Title

		title += " for " + hostName + " " +
		hostToDo + " " ;
							// add the first day
		title += Integer.toString(startMonth) + "/" + Integer.toString(startDay) +
													"/" + Integer.toString(startYear) + " - " +
													Integer.toString(startHour);
							// add the second day
		int endDay = Integer.parseInt(DayOut);

		// endDay comes from DayOut, which holds the last converted record's day, or the padded
		// startDay if none was converted. The title therefore shows a second date only when that
		// day differs, and otherwise only a differing end hour; startYear may already have been
		// advanced by the loop.
		if ( startDay != endDay )
			title += " to " + MonthOut + "/" + DayOut + "/" + YearOut + " - " +
			" Hour " + Integer.toString(endHour);
		else if (startHour != endHour )
			title += " to Hour " + Integer.toString(endHour);

		if (GotData){
			page.append("<center><font size=2><b>Minimum Percent Free: " + MinimumThreshold + "%" +
		        "</b></font></center>");
			page.append(ReportPage);
		}
		// Clears everything in page, including content the caller appended before this call, and
		// replaces it with the error text.
		if (!GotData || gotError){
			page.setLength(0);
			page.append(CErrors.formatErrors(Errors[0],Errors[1]));
		}

	  // Returns true only when the server reported more than 250 records.
	  return moreData;

  }
}
