package hostagent;

import java.io.IOException;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * Part of the stand-in for the host agent, not the real agent.
 * Session logs: API (0x49), FTP transfers for the FTP SMF and FTP error logs (0x4B server,
 * 0x4C client), Telnet (0x4D server, 0x4E client) and the FTP server log (70 open connections,
 * 71 logins, 72 subcommands). Each answers the records of its table in the request's window
 * (all when no dates are given) that match the request's filters (blank, 0 or 0.0.0.0: any).
 *
 * Tables: api-log, ftp-log, telnet-log, ftp-server-log (fields in the data file).
 */
public class SessionLogs implements Handler {

	public boolean handle(Request req, Reply out, Data data) throws IOException {
		switch (req.command) {
		case 0x49:
			api(req, out, data);
			return true;
		case 0x4B:
		case 0x4C:
			ftp(req, out, data);
			return true;
		case 0x4D:
		case 0x4E:
			telnet(req, out, data);
			return true;
		case 70:
		case 71:
		case 72:
			ftpServer(req, out, data);
			return true;
		}
		return false;
	}

	void api(Request req, Reply out, Data data) throws IOException {
		long[] w = window(req);
		String ip = req.ip();
		int port = req.u16();
		String job = req.ebcdic(8);
		Vector v = data.table("api-log"), rows = new Vector();
		for (int i = 0; i < v.size(); i++) {
			String[] r = (String[]) v.elementAt(i);
			if (selected(r, 0, w, 2, ip, port) && is(job, r[5]))
				rows.addElement(r);
		}
		out.h12(0, 0, rows.size());
		for (int i = 0; i < rows.size(); i++) {
			String[] r = (String[]) rows.elementAt(i);
			stamp(out, r[0], r[1]);
			out.ip(r[2]);
			out.s16(Data.num(r[3]));
			out.ebcdic(r[4], 1);
			out.ebcdic(text(r[5]), 8);
			out.ebcdic(text(r[6]), 8);
			out.s32(Data.num(r[7]));
			out.s32(Data.num(r[8]));
		}
	}

	void ftp(Request req, Reply out, Data data) throws IOException {
		boolean server = req.command == 0x4B;
		long[] w = window(req);
		String ip = req.ip();
		int port = req.u16();
		String user = req.ebcdic(8);
		if (!server)
			req.bytes(8); // the client sends its user id twice
		String sub = req.ebcdic(4);
		req.bytes(4);
		String dsn = req.ebcdic(44);
		String rc = req.ebcdic(3);
		Vector v = data.table("ftp-log"), rows = new Vector();
		for (int i = 0; i < v.size(); i++) {
			String[] r = (String[]) v.elementAt(i);
			if (r[0].equalsIgnoreCase(server ? "Server" : "Client") && selected(r, 1, w, 4, ip, port)
					&& is(user, r[6]) && is(sub, r[11]) && is(rc, r[12]) && is(dsn, r[14]))
				rows.addElement(r);
		}
		out.h12(0, 0, rows.size());
		for (int i = 0; i < rows.size(); i++) {
			String[] r = (String[]) rows.elementAt(i);
			stamp(out, r[1], r[2]);
			int[] end = clock(r[3]);
			for (int t = 0; t < 4; t++)
				out.u8(end[t]);
			out.ip(r[4]);
			out.s16(Data.num(r[5]));
			out.ebcdic(text(r[6]), 8);
			if (!server)
				out.ebcdic(text(r[7]), 8);
			out.ebcdic(r[8] + r[9] + r[10], 3);
			out.ebcdic(r[12], 3);
			out.s32(Data.num(r[13]));
			out.ebcdic(text(r[14]), 44);
			if (server) {
				out.ebcdic(text(r[15]), 8);
				out.ebcdic(text(r[16]), 8);
			}
		}
	}

	void telnet(Request req, Reply out, Data data) throws IOException {
		boolean server = req.command == 0x4D;
		long[] w = window(req);
		String ip = req.ip();
		int port = req.u16();
		String lu = server ? req.ebcdic(8) : "";
		String appl = server ? req.ebcdic(8) : "";
		Vector v = data.table("telnet-log"), rows = new Vector();
		for (int i = 0; i < v.size(); i++) {
			String[] r = (String[]) v.elementAt(i);
			if (r[0].equalsIgnoreCase(server ? "Server" : "Client") && selected(r, 1, w, 3, ip, port)
					&& is(lu, r[6]) && is(appl, r[7]))
				rows.addElement(r);
		}
		out.h12(0, 0, rows.size());
		for (int i = 0; i < rows.size(); i++) {
			String[] r = (String[]) rows.elementAt(i);
			stamp(out, r[1], r[2]);
			out.ip(r[3]);
			out.s16(Data.num(r[4]));
			out.ebcdic(r[5], 1);
			out.ebcdic(text(r[6]), 8);
			out.ebcdic(text(r[7]), 8);
			if (server) {
				int[] t = clock(r[10]);
				out.s32(0);
				out.s32(Data.num(r[8]));
				out.s32(Data.num(r[9]));
				out.s32(((t[0] * 60 + t[1]) * 60 + t[2]) * 100 + t[3]);
			}
		}
	}

	void ftpServer(Request req, Reply out, Data data) throws IOException {
		int c = req.command;
		long[] w = window(req);
		String ip = c == 70 ? req.ip() : "0.0.0.0";
		int port = c == 70 ? req.u16() : 0;
		String user = c == 70 ? "" : req.ebcdic(8);
		String sub = c == 72 ? req.ebcdic(4) : "";
		Vector v = data.table("ftp-server-log"), rows = new Vector();
		for (int i = 0; i < v.size(); i++) {
			String[] r = (String[]) v.elementAt(i);
			if (r[0].equalsIgnoreCase(c == 70 ? "Open" : c == 71 ? "Login" : "Cmd") && selected(r, 1, w, 3, ip, port)
					&& is(user, r[5]) && is(sub, r[6]))
				rows.addElement(r);
		}
		out.h12(0, 0, rows.size());
		for (int i = 0; i < rows.size(); i++) {
			String[] r = (String[]) rows.elementAt(i);
			stamp(out, r[1], r[2]);
			if (c == 70) {
				out.ip(r[3]);
				out.s16(Data.num(r[4]));
			} else if (c == 71)
				out.ebcdic(text(r[5]), 8);
			else {
				String arg = text(r[7]);
				arg = arg.substring(0, Math.min(arg.length(), 255));
				out.ebcdic(text(r[6]), 4);
				out.ebcdic(text(r[5]), 8);
				out.u8(arg.length());
				out.ebcdic(arg, arg.length());
			}
		}
	}

	/**
	 * The window the request names: its start and end (year, day, hour, minute, second) as keys;
	 * a key is 0 when no dates were given (with "Both", the FTP logs' second request names the
	 * day of the first reply as its start and no end: no window either). Reads the rest of the
	 * reserved field first.
	 */
	static long[] window(Request req) throws IOException {
		req.bytes(14);
		int startMin = req.s16(), endMin = req.s16(), startSec = req.s16(), endSec = req.s16();
		return new long[] { key(req.rangeShort(1), req.rangeShort(2), req.rangeShort(5), startMin, startSec),
				key(req.rangeShort(3), req.rangeShort(4), req.rangeShort(6), endMin, endSec) };
	}

	static long key(int year, int day, int hour, int minute, int second) {
		return (((year * 1000L + day) * 100 + hour) * 100 + minute) * 100 + second;
	}

	/** Record r has its date at d, time at d + 1, address at a and foreign port at a + 1. */
	static boolean selected(String[] r, int d, long[] w, int a, String ip, int port) {
		GregorianCalendar day = date(r[d]);
		int[] t = clock(r[d + 1]);
		long k = key(day.get(GregorianCalendar.YEAR), day.get(GregorianCalendar.DAY_OF_YEAR), t[0], t[1], t[2]);
		return (w[0] == 0 || w[1] == 0 || k >= w[0] && k <= w[1]) && (ip.equals("0.0.0.0") || ip.equals(r[a]))
				&& (port == 0 || port == Data.num(r[a + 1]));
	}

	/** A filter field: blank keeps every record, else those with that value (case ignored). */
	static boolean is(String filter, String value) {
		return filter.length() == 0 || filter.equalsIgnoreCase(text(value));
	}

	/** A field of the data file: "-" is an empty one. */
	static String text(String field) {
		return field.equals("-") ? "" : field;
	}

	static GregorianCalendar date(String mmddyyyy) {
		String[] d = mmddyyyy.split("/");
		return new GregorianCalendar(Data.num(d[2]), Data.num(d[0]) - 1, Data.num(d[1]));
	}

	/** hh:mm:ss.tt as {hour, minute, second, hundredths}. */
	static int[] clock(String time) {
		String[] t = time.split("[:.]");
		return new int[] { Data.num(t[0]), Data.num(t[1]), Data.num(t[2]), t.length > 3 ? Data.num(t[3]) : 0 };
	}

	/** A record's day of the year and its time (u8 hour, minute, second, hundredths). */
	static void stamp(Reply out, String date, String time) throws IOException {
		out.s16(date(date).get(GregorianCalendar.DAY_OF_YEAR));
		int[] t = clock(time);
		for (int i = 0; i < 4; i++)
			out.u8(t[i]);
	}
}
