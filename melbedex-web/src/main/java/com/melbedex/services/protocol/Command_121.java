package com.melbedex.services.protocol;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.Localizer;
import com.melbedex.util.UtilityLocaleBundle;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * List of Current Buffer Pool Alerts - all applications (F2)
 */
public class Command_121 {

	/**
	 * getBufferPoolType reads its fallback label for unknown ids from this table.
	 */
	private static Hashtable resourceTable = new Hashtable();
	private static UtilityLocaleBundle utilityLocaleBundle =
		new UtilityLocaleBundle(
			resourceTable,
			"resources.com.melbedex.services.protocol.Command");
	/**
	 * Locale and number format are taken once, at class load, and shared by every call.
	 */
	private static Locale locale = utilityLocaleBundle.getLocale();
	private static NumberFormat numberFormatter =
		NumberFormat.getNumberInstance(locale);
	/**
	 * Protocol code bytes sent after the length field and ahead of the command code.
	 */
	final static int PCODE1 = 0xFE;
	final static int PCODE2 = 0xFE;
	final static int PCODE3 = 0x03;
	final static int PCODE4 = 0x11;
	final static int DATALEN = 78;
	final static short COMMANDCODE = 289;
	/**
	 * writeBytes sends only the low byte of each char and these fields are fixed width, so USERID
	 * and PASSWORD must stay exactly 8 characters and RESERVED exactly 16.
	 */
	final static String USERID = "12345678";
	final static String PASSWORD = "12345678";
	final static String RESERVED = "1234567890123456";

	/**
	 * Function to request List of Current Buffer Pool Alerts - all applications.
	 * The structure of the alert vector is an string array with the following entries:
	 * 1st - Date
	 * 2nd - Time
	 * 3rd - Application Group Name
	 * 4th - Subpool
	 * 5th - Defined Buffer Level
	 * 6th - Highest Buffers In Use
	 * @param host
	 * @param port
	 * @param dataStringVec
	 * @param secs
	 * @param reverseSecs
	 * @param endLoop
	 * @param intervalParm 1 returns buffer pool alerts
	 *                     2 returns xcf and cmd performance alerts
	 * @param intervalDescription
	 */
	public static int getBufferAlertDetail(
		String host,
		short port,
		Vector dataStringVec,
		int secs,
		int reverseSecs,
		int endLoop,
		int intervalParm,
		String intervalDescription) {
		Socket connSocket = null;
		InetAddress inetAddr = null;
		DataInputStream inFromServer = null;
		DataOutputStream outToServer = null;
		int noEntries = 0;
		int startingEntry = 0;
		int setOfEntries = 1;

		try {
			inetAddr = InetAddress.getByName(host);
			connSocket = new Socket(inetAddr, port);
			// Buffered so the whole request goes out at the single flush after the last field.
			outToServer =
				new DataOutputStream(
					new BufferedOutputStream(connSocket.getOutputStream()));
			// write everything in network order
			outToServer.writeInt(0);
			outToServer.writeShort(port);
			outToServer.writeShort(DATALEN);
			outToServer.write(PCODE1);
			outToServer.write(PCODE2);
			outToServer.write(PCODE3);
			outToServer.write(PCODE4);
			outToServer.writeShort(COMMANDCODE);
			// Eight-character userId, blank filled
			outToServer.writeBytes(USERID);
			// Eight-character password, blank filled
			outToServer.writeBytes(PASSWORD);
			// Range type - 1 Numerical Range; 2 Date/Time Range
			outToServer.writeShort(1);
			// Get Date information
			GregorianCalendar date = new GregorianCalendar();
			int currYear = date.get(Calendar.YEAR);
			int julianLocalDate = date.get(Calendar.DAY_OF_YEAR);
			int[] reverseArray = new int[4];
			int[] reverseArray2 = new int[4];
			// Every branch writes the same 48 bytes after the range type, so the request length
			// never depends on intervalDescription.
			if (utilityLocaleBundle.compareToIgnoreCase(intervalDescription, "Current")
				== 0) {
				CFunctions.getReverseMin(secs, reverseSecs, endLoop + 1, reverseArray, true);
				// Requested Date/Time
				outToServer.writeShort(currYear);
				outToServer.writeShort(julianLocalDate);
				outToServer.writeShort(reverseArray[0]);
				outToServer.writeShort(reverseArray[1]);
				// End Date/Time
				outToServer.writeShort(secs);
				outToServer.writeShort(reverseArray[2]);
				// reserved
				outToServer.writeBytes(RESERVED);
				// range flag
				outToServer.writeShort(intervalParm);
				for (int z = 0; z < 10; z++) {
					outToServer.writeByte(0);
				}
				outToServer.writeShort(reverseSecs);
				outToServer.writeShort(reverseArray[3]);
				// Numeric Range
				outToServer.writeShort(1);
			} else if (utilityLocaleBundle.compareToIgnoreCase(
				intervalDescription,
				"Last")
				== 0) {
				// The start side passes endLoop and the end side passes 1 to getReverseMin, while
				// Current passes endLoop + 1.
				CFunctions.getReverseMin(secs, reverseSecs, endLoop, reverseArray, false);
				CFunctions.getReverseMin(secs, reverseSecs, 1, reverseArray2, true);
				// Start date and time
				outToServer.writeShort(reverseArray[0]);
				outToServer.writeShort(reverseArray[1]);
				// End date and time
				outToServer.writeShort(reverseArray2[0]);
				outToServer.writeShort(reverseArray2[1]);
				// Number of intervals
				outToServer.writeShort(reverseArray[2]);
				outToServer.writeShort(reverseArray2[2]);
				// reserved
				outToServer.writeBytes(RESERVED);
				// range flag
				outToServer.writeShort(intervalParm);
				for (int z = 0; z < 10; z++) {
					outToServer.writeByte(0);
				}
				// OS number
				outToServer.writeShort(reverseArray[3]);
				outToServer.writeShort(reverseArray2[3]);
				// Date/Time Range
				outToServer.writeShort(2);
			} else { // bad mvs? - only return current info
				CFunctions.getReverseMin(secs, reverseSecs, endLoop + 1, reverseArray, true);
				// Requested Date/Time
				outToServer.writeShort(currYear);
				outToServer.writeShort(julianLocalDate);
				outToServer.writeShort(reverseArray[0]);
				outToServer.writeShort(reverseArray[1]);
				// End Date/Time
				outToServer.writeShort(0);
				outToServer.writeShort(reverseArray[2]);
				// reserved
				outToServer.writeBytes(RESERVED);
				// range flag
				outToServer.writeShort(intervalParm);
				for (int z = 0; z < 10; z++) {
					outToServer.writeByte(0);
				}
				// OS number - 0 for bad mvs
				outToServer.writeShort(0);
				outToServer.writeShort(reverseArray[3]);
				// Numeric Range
				outToServer.writeShort(0);
			}
			// send the packet to the server
			outToServer.flush();
			inFromServer = new DataInputStream(connSocket.getInputStream());
			// read the return code
			short rtnCode = inFromServer.readShort();
			// read the reason code - not needed
			short rsnCode = inFromServer.readShort();
			// Return code 20 leaves noEntries at 0, and any other non-zero code sets it to the
			// general failure value, so neither entry loop runs.
			if (rtnCode == 0) { // successful retrieval
				// Remaining Entries - not needed
				short remaining = inFromServer.readShort();
				// Number of intervals - not needed
				int numintvls = inFromServer.readInt();
				// actual number of elements in packet
				noEntries = inFromServer.readShort();
				// The tail of the list is kept in steps of 500. Below 1000 entries setOfEntries is
				// 0 or 1 and nothing is skipped; 1200 entries give setOfEntries 2 and
				// startingEntry 1200 - 500 = 700, so the last 500 are read.
				setOfEntries = noEntries / 500;
				// we only care about listing the final elements
				if (setOfEntries > 1) {
					startingEntry = noEntries - 500 * (setOfEntries - 1);
				}
			} else if (rtnCode == 20) // no data
				;
			else
				noEntries = CErrors.UNKNOWN_ERROR;
			if (intervalParm == 1) { // buffer pool alerts
				// defined level ecsa
				int defECSA = inFromServer.readInt();
				// defined level dsp
				int defDSP = inFromServer.readInt();
				// process all of the elements in the packet
				int counter = 0;
				for (int i = 0; i < noEntries; i++) {
					// An entry is 21 bytes: day (2), hour, minute, second (1 each), name (8),
					// highest ECSA (4), highest DSP (4). A skipped entry must consume exactly
					// that, or every later read is misaligned.
					if (i < startingEntry) {
						// skip 21 bytes
						inFromServer.skipBytes(21);
						continue;
					}
					int usedEcsa, usedDsp;
					int datapos = 0;
					// Date - day of the year Julian 1-365 (366)
					int day = inFromServer.readShort();
					String[] dateArray = new String[3];
					CFunctions.getReverseJulian(day, currYear, dateArray);
					// TIME - HHMMSS
					String hour = String.valueOf(inFromServer.readByte());
					String minutes = String.valueOf(inFromServer.readByte());
					String seconds = String.valueOf(inFromServer.readByte());
					// Application Group Name -reserved
					String appName = new String();
					int appNameAscii;
					// The name is 8 bytes, each converted by Decode.BackEBCDIC, and is kept
					// untrimmed.
					for (int j = 0; j < 8; j++) {
						appNameAscii = inFromServer.readUnsignedByte();
						appName = appName + Decode.BackEBCDIC(appNameAscii);
					}
					// Highest ECSA used
					usedEcsa = inFromServer.readInt();

					// Highest DSP used
					usedDsp = inFromServer.readInt();
					// A row is added only when use is strictly above the defined level, so one
					// entry gives zero, one or two rows.
					if (usedEcsa > defECSA) {
						String[] dataString = new String[6];
						// date
						datapos = 0;
						dataString[datapos++] =
							Localizer.getCustomLocalShortDate(
								dateArray[1],
								 dateArray[0],
								String.valueOf(currYear),
								 locale);
						// Time
						dataString[datapos++] =
							Localizer.getMediumLocalTime2(hour, minutes, seconds, locale);
						// Application Group Name
						dataString[datapos++] = appName;
						// Subpool
						dataString[datapos++] = "ECSA";
						// Defined Buffer Level
						dataString[datapos++] =
							String.valueOf(numberFormatter.format(defECSA));
						// Highest Buffers In Use
						dataString[datapos++] =
							String.valueOf(numberFormatter.format(usedEcsa));
						dataStringVec.addElement(dataString);
						counter++;
					}
					if (usedDsp > defDSP) {
						String[] dataString = new String[6];
						datapos = 0;
						// date			
						dataString[datapos++] =
							Localizer.getCustomLocalShortDate(
								dateArray[1],
								 dateArray[0],
								String.valueOf(currYear),
								 locale);
						// Time
						dataString[datapos++] =
							Localizer.getMediumLocalTime2(hour, minutes, seconds, locale);
						// Application Group
						dataString[datapos++] = appName;
						// Subpool
						dataString[datapos++] = "DSP";
						// Defined Buffer Level
						dataString[datapos++] =
							String.valueOf(numberFormatter.format(defDSP));
						// Highest Buffers In Use
						dataString[datapos++] =
							String.valueOf(numberFormatter.format(usedDsp));
						dataStringVec.addElement(dataString);
						counter++;
					}
				}
				// From here noEntries counts rows added, not entries read.
				noEntries = counter;
			} else if (intervalParm == 2) { // xcf and cmd  performance alerts
				// defined peak usage level for xcf and cmd device usage
				int defLevel = inFromServer.readShort();
				// process all of the elements in the packet 
				for (int i = 0; i < noEntries; i++) {
					// An entry here is 14 bytes: day (2), hour, minute, second (1 each), pool type
					// (1), total connects (4), highest used entries (4).
					if (i < startingEntry) {
						// skip 14 bytes
						inFromServer.skipBytes(14);
						continue;
					}
					int datapos = 0;
					String[] dataString = new String[6];
					// Date - day of the year Julian 1-365 (366)
					int day = inFromServer.readShort();
					// dataString is scratch space for getReverseJulian first. Slots 1 and 0 are
					// read into the date before they are overwritten, so this order must stay.
					CFunctions.getReverseJulian(day, currYear, dataString);
					dataString[++datapos] =
						Localizer.getCustomLocalShortDate(
							dataString[1],
							 dataString[0],
							String.valueOf(currYear),
							 locale);
					// Row layout differs from buffer pool rows: 0 defined level, 1 date, 2 time, 3
					// pool type, 4 total connects, 5 highest used entries.
					dataString[0] =
						String.valueOf(numberFormatter.format(defLevel));
					// TIME - HHMMSS
					String hour = String.valueOf(inFromServer.readByte());
					String minutes = String.valueOf(inFromServer.readByte());
					String seconds = String.valueOf(inFromServer.readByte());
					dataString[++datapos] = 
						Localizer.getMediumLocalTime2(hour, minutes, seconds, locale);
					// pool type
					dataString[++datapos] = getBufferPoolType(inFromServer.readByte());
					// Total Connects - If exceeds defined peak usage level
					int totalConnects = inFromServer.readInt();
					dataString[++datapos] = 
						String.valueOf(numberFormatter.format(totalConnects));
					// Highest Number of Used Entries
					int highestEntries = inFromServer.readInt();
					dataString[++datapos] = 
						String.valueOf(numberFormatter.format(highestEntries));
					dataStringVec.addElement(dataString);
				}
			}
			CFunctions.closeStream(inFromServer, outToServer, connSocket);
		} catch (UnknownHostException uhe) {
			CFunctions.closeStream(inFromServer, outToServer, connSocket);
			noEntries = CErrors.UNKNOWN_HOST;
		} catch (IOException ioe) {
			CFunctions.closeStream(inFromServer, outToServer, connSocket);
			noEntries = CErrors.IOEXCEPTION;
		} catch (Exception e) {
			CFunctions.closeStream(inFromServer, outToServer, connSocket);
			noEntries = CErrors.UNKNOWN_ERROR;
		}
		// Zero and negative codes are returned unchanged: -2 unknown host, -4 I/O failure,
		// -2147483647 any other failure or an unexpected return code.
		if (noEntries <= 0) {
			return noEntries;
		} else {
			return (intervalParm == 1) ? noEntries : (noEntries - startingEntry);
		}
	}

	// function to return the buffer pool type based on the id
	static String getBufferPoolType(int type) {
		// Ids 0-4 are ECSA sizes and 5-9 DSP sizes. The caller passes a signed byte, so bytes 0x80
		// and up arrive negative and take the default label.
		switch (type){
			case 0 :
				return "ECSA 4K";
			case 1 :
				return "ECSA 16K";
			case 2 :
				return "ECSA 32K";
			case 3 :
				return "ECSA 60K";
			case 4 :
				return "ECSA 180K";
			case 5 :
				return "DSP 4K";
			case 6 :
				return "DSP 16K";
			case 7 :
				return "DSP 32K";
			case 8 :
				return "DSP 60K";
			case 9 :
				return "DSP 180K";
			default :
				return (String) resourceTable.get("unknown");
		}
	}
}
