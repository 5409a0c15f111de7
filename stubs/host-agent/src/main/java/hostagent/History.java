package hostagent;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Part of the stand-in for the host agent, not the real agent.
 * History reports, answered from the records of the window a request names: base (0x0D, 0x21-0x23,
 * 0x31, 0x32, 0x39, 0x3A, 0x3B), FTP (0x50-0x5A server, 0x60-0x6A client), Telnet (0x70-0x75 server,
 * 0x80-0x85 client), API (0x100-0x105), traceroute (0x118), VTAM buffer pools (0x120) and CSM
 * (0x121, also read by the home page's buffer alerts).
 *
 * Tables: base-history, response-history, telnet-history, ftp-history, api-history,
 * csm-thresholds, csm-spaces, csm-pools, vtam-pools, tracerte-history (fields in data.txt).
 * Series give one entry per minute (span 1), hour (span 2) or day (span 3) of the window.
 */
public class History implements Handler {

	static final String[] CSM_POOLS = { "ECSA4K", "ECSA16K", "ECSA32K", "ECSA60K", "ECSA180K", "DSP4K",
			"DSP16K", "DSP32K", "DSP60K", "DSP180K" };
	static final String[] VTAM_POOLS = { "IOBuf", "BSBuf", "LPBuf", "XDBuf", "LFBuf", "CRPLBuf", "SFBuf",
			"SPBuf", "APBuf", "TIBuf", "CRA4", "CRA8" };
	/** FTP subcommands that move data: their sessions are the data sessions. */
	static final String DATA_SUBCOMMANDS = " RETR STOR APPE STOU ";

	public boolean handle(Request req, Reply out, Data data) throws IOException {
		int c = req.command;
		if (c == 0x0D)
			resources(req, out, data);
		else if (c == 0x21 || c == 0x22)
			responseTimes(req, out, data);
		else if (c == 0x23)
			serviceLevel(req, out, data);
		else if (c == 0x31 || c == 0x32 || c == 0x39 || c == 0x3A || c == 0x3B)
			base(req, out, data);
		else if (c >= 0x50 && c <= 0x5A || c >= 0x60 && c <= 0x6A)
			ftp(req, out, data, c & 0x0F, c < 0x60 ? "server" : "client");
		else if (c >= 0x70 && c <= 0x75 || c >= 0x80 && c <= 0x85)
			telnet(req, out, data, c & 0x0F, c < 0x80);
		else if (c >= 0x100 && c <= 0x105)
			api(req, out, data, c & 0x0F);
		else if (c == 0x118)
			tracerte(req, out, data);
		else if (c == 0x120)
			vtam(req, out, data);
		else if (c == 0x121)
			csm(req, out, data);
		else
			return false;
		return true;
	}

	// ----- time -----------------------------------------------------------------------------

	static GregorianCalendar utc() {
		GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		cal.clear();
		return cal;
	}

	/** Minutes since 1970 of a year, day of year, hour and minute (past the day or year rolls on). */
	static long minute(int year, int day, int hour, int min) {
		GregorianCalendar cal = utc();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.DAY_OF_YEAR, day);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, min);
		return cal.getTimeInMillis() / 60000;
	}

	/** A record's date (mm/dd/yyyy) and time (hh:mm[:ss[.tt]]): year, day of year, h, m, s, tt. */
	static int[] when(String date, String time) {
		String[] d = date.split("/");
		GregorianCalendar cal = utc();
		cal.set(Data.num(d[2]), Data.num(d[0]) - 1, Data.num(d[1]));
		int[] w = { cal.get(Calendar.YEAR), cal.get(Calendar.DAY_OF_YEAR), 0, 0, 0, 0 };
		String[] t = time.split("[:.]");
		for (int i = 0; i < t.length && i < 4; i++)
			w[2 + i] = Data.num(t[i]);
		return w;
	}

	static long minute(int[] w) {
		return minute(w[0], w[1], w[2], w[3]);
	}

	/** Hundredths of a second from a start to an end time of the same record (past midnight: next day). */
	static int hundredths(int[] start, int[] end) {
		int t = ((end[2] * 60 + end[3]) * 60 + end[4]) * 100 + end[5] - (((start[2] * 60 + start[3]) * 60 + start[4]) * 100 + start[5]);
		return t < 0 ? t + 8640000 : t;
	}

	/**
	 * The report window: span (1 minutes, 2 hours, 3 days), start year, day, end year, day, start
	 * and end hour from the 30 bytes at offset 30 (six shorts after the span, then 16 reserved).
	 */
	static class Window {
		int span;
		long from, to;

		Window(Request req) throws IOException {
			span = req.rangeShort(0);
			from = minute(req.rangeShort(1), req.rangeShort(2), req.rangeShort(5), 0);
			to = minute(req.rangeShort(3), req.rangeShort(4), req.rangeShort(6), 59);
			req.bytes(14);
		}

		int unit() {
			return span == 3 ? 1440 : span == 1 ? 1 : 60;
		}

		int entries() {
			return (int) ((to - from) / unit()) + 1;
		}

		int slot(long m) {
			return (int) ((m - from) / unit());
		}
	}

	/** The records of a table (date at field 0, time at field 1) that fall in the window. */
	static Vector inWindow(Data data, String table, long from, long to) {
		Vector v = data.table(table);
		Vector in = new Vector();
		for (int i = 0; i < v.size(); i++) {
			String[] r = (String[]) v.elementAt(i);
			long m = minute(when(r[0], r[1]));
			if (m >= from && m <= to)
				in.addElement(r);
		}
		return in;
	}

	// ----- replies --------------------------------------------------------------------------

	/** No data: RC 20, and zeros for the readers that read a full header whatever the RC. */
	static void none(Reply out) throws IOException {
		out.s16(20);
		out.s16(0);
		out.s16(0);
		out.s32(0);
		out.s16(0);
		out.s16(0);
	}

	/** RC 0 and the 14-byte header: blocks (or records) and entries per block. */
	static void h14(Reply out, int blocks, int entries) throws IOException {
		out.h12(0, 0, blocks);
		out.s16(entries);
	}

	/** Sessions and bytes per slot of the window, per key (address, application, data set). */
	static class Tally {
		Vector keys = new Vector();
		Hashtable rows = new Hashtable();
		int n;

		Tally(int n) {
			this.n = n;
		}

		void add(String key, int slot, double sessions, double bytes) {
			double[][] r = (double[][]) rows.get(key);
			if (r == null) {
				r = new double[2][n];
				rows.put(key, r);
				keys.addElement(key);
			}
			r[0][slot] += sessions;
			r[1][slot] += bytes;
		}

		double total(String key, int what) {
			double[] r = ((double[][]) rows.get(key))[what];
			double t = 0;
			for (int i = 0; i < r.length; i++)
				t += r[i];
			return t;
		}

		/** The keys with the largest totals of sessions (what 0) or bytes (what 1), at most count. */
		Vector top(int count, int what) {
			Vector sorted = new Vector();
			for (int i = 0; i < keys.size(); i++) {
				Object k = keys.elementAt(i);
				int at = 0;
				while (at < sorted.size() && total((String) sorted.elementAt(at), what) >= total((String) k, what))
					at++;
				sorted.insertElementAt(k, at);
			}
			if (sorted.size() > count)
				sorted.setSize(Math.max(count, 0));
			return sorted;
		}

		/** One key's entries: sessions (s32) and/or bytes (IBM float). */
		void write(Reply out, String key, boolean sessions, boolean bytes) throws IOException {
			double[][] r = (double[][]) rows.get(key);
			for (int i = 0; i < n; i++) {
				if (sessions)
					out.s32((int) r[0][i]);
				if (bytes)
					out.ibm(r[1][i]);
			}
		}

		/** A single series (blocks 1) under the 14-byte header, or no data. */
		void series(Reply out, boolean sessions, boolean bytes) throws IOException {
			if (keys.isEmpty()) {
				none(out);
				return;
			}
			h14(out, 1, n);
			write(out, (String) keys.elementAt(0), sessions, bytes);
		}

		/** Top-N blocks of a name (EBCDIC of width, or an address when width is 0) and entries. */
		void blocks(Reply out, int count, int what, int width, boolean sessions, boolean bytes) throws IOException {
			Vector top = top(count, what);
			if (top.isEmpty()) {
				none(out);
				return;
			}
			h14(out, top.size(), n);
			for (int i = 0; i < top.size(); i++) {
				String k = (String) top.elementAt(i);
				if (width == 0)
					out.ip(k);
				else
					out.ebcdic(k, width);
				write(out, k, sessions, bytes);
			}
		}
	}

	// ----- base: applications and clients ---------------------------------------------------

	/** base-history: date time application client sessions bytesIn bytesOut. */
	void base(Request req, Reply out, Data data) throws IOException {
		Window w = new Window(req);
		int c = req.command;
		String appl = c == 0x3B ? req.ebcdic(8) : null;
		String client = c == 0x3A ? req.ip() : null;
		int number = c == 0x31 || c == 0x32 || c == 0x39 ? req.s16() : 0;
		Vector v = inWindow(data, "base-history", w.from, w.to);
		Tally t = new Tally(c == 0x3A || c == 0x3B ? 1 : w.entries());
		for (int i = 0; i < v.size(); i++) {
			String[] r = (String[]) v.elementAt(i);
			double in = Double.parseDouble(r[5]), outb = Double.parseDouble(r[6]);
			int slot = w.slot(minute(when(r[0], r[1])));
			if (c == 0x31 || c == 0x39)
				t.add(r[2], slot, Data.num(r[4]), in + outb);
			else if (c == 0x32)
				t.add(r[3], slot, Data.num(r[4]), in + outb);
			else if (c == 0x3B && r[2].equalsIgnoreCase(appl))
				t.add(r[3], 0, in, outb);
			else if (c == 0x3A && r[3].equals(client))
				t.add(r[2], 0, in, outb);
		}
		if (c == 0x31)
			t.blocks(out, number, 1, 8, false, true);
		else if (c == 0x39)
			t.blocks(out, number, 0, 8, true, false);
		else if (c == 0x32)
			t.blocks(out, number, 1, 0, false, true);
		else if (t.keys.isEmpty())
			none(out);
		else {
			out.h12(0, 0, t.keys.size());
			for (int i = 0; i < t.keys.size(); i++) {
				String k = (String) t.keys.elementAt(i);
				if (c == 0x3B)
					out.ip(k);
				else
					out.ebcdic(k, 8);
				out.ibm(t.total(k, 0));
				out.ibm(t.total(k, 1));
			}
		}
	}

	// ----- base: response times -------------------------------------------------------------

	/** 0x0D: the resources with response-time samples on the days named (no hours). */
	void resources(Request req, Reply out, Data data) throws IOException {
		int sy = req.s16(), sd = req.s16(), ey = req.s16(), ed = req.s16();
		Vector v = inWindow(data, "response-history", minute(sy, sd, 0, 0), minute(ey, ed, 23, 59));
		Vector addresses = new Vector();
		for (int i = 0; i < v.size(); i++) {
			String a = ((String[]) v.elementAt(i))[2];
			if (!addresses.contains(a))
				addresses.addElement(a);
		}
		if (addresses.isEmpty()) {
			none(out);
			return;
		}
		out.h12(0, 0, addresses.size());
		for (int i = 0; i < addresses.size(); i++)
			out.ip((String) addresses.elementAt(i));
	}

	/**
	 * 0x22 network (the packet sizes asked for) and 0x21 one resource (its packet sizes): per
	 * packet size and slot the least minimum, the mean average and the largest maximum, in ms.
	 */
	void responseTimes(Request req, Reply out, Data data) throws IOException {
		Window w = new Window(req);
		String resource = null;
		Vector sizes = new Vector();
		if (req.command == 0x21)
			resource = req.ip();
		else
			for (int n = req.s16(); n > 0; n--)
				sizes.addElement(String.valueOf(req.s16()));
		Vector v = inWindow(data, "response-history", w.from, w.to);
		int n = w.entries();
		Hashtable series = new Hashtable();
		for (int i = 0; i < v.size(); i++) {
			String[] r = (String[]) v.elementAt(i);
			if (resource != null && !r[2].equals(resource) || resource == null && !sizes.contains(r[3]))
				continue;
			int[][] s = (int[][]) series.get(r[3]);
			if (s == null) {
				s = new int[5][n];
				series.put(r[3], s);
			}
			int slot = w.slot(minute(when(r[0], r[1])));
			int min = Data.num(r[4]), max = Data.num(r[6]);
			s[0][slot] = s[3][slot] == 0 ? min : Math.min(s[0][slot], min);
			s[1][slot] += Data.num(r[5]);
			s[2][slot] = Math.max(s[2][slot], max);
			s[3][slot]++;
		}
		if (resource != null)
			for (int p = 256; p <= 2048; p *= 2)
				sizes.addElement(String.valueOf(p));
		Vector present = new Vector();
		for (int i = 0; i < sizes.size(); i++)
			if (series.containsKey(sizes.elementAt(i)) && !present.contains(sizes.elementAt(i)))
				present.addElement(sizes.elementAt(i));
		if (present.isEmpty()) {
			none(out);
			return;
		}
		h14(out, present.size(), n);
		for (int i = 0; i < present.size(); i++) {
			int[][] s = (int[][]) series.get(present.elementAt(i));
			out.s16(Data.num((String) present.elementAt(i)));
			for (int k = 0; k < n; k++) {
				out.s16(s[0][k]);
				out.s16(s[3][k] == 0 ? 0 : Math.round((float) s[1][k] / s[3][k]));
				out.s16(s[2][k]);
			}
		}
	}

	/** 0x23: the samples whose minimum, average or maximum (1, 2, 3) is over the threshold. */
	void serviceLevel(Request req, Reply out, Data data) throws IOException {
		Window w = new Window(req);
		int compare = req.s16(), packet = req.s16(), threshold = req.s16();
		Vector v = inWindow(data, "response-history", w.from, w.to);
		Vector over = new Vector();
		for (int i = 0; i < v.size(); i++) {
			String[] r = (String[]) v.elementAt(i);
			if ((packet == 0 || Data.num(r[3]) == packet) && compare >= 1 && compare <= 3
					&& Data.num(r[3 + compare]) > threshold)
				over.addElement(r);
		}
		if (over.isEmpty()) {
			none(out);
			return;
		}
		out.h12(0, 0, over.size());
		for (int i = 0; i < over.size(); i++) {
			String[] r = (String[]) over.elementAt(i);
			out.ip(r[2]);
			out.s16(Data.num(r[3 + compare]));
			out.s16(Data.num(r[3]));
		}
	}

	// ----- Telnet ---------------------------------------------------------------------------

	/**
	 * telnet-history: date start end side address lu application bytesIn bytesOut. Client
	 * sessions: lu is the NJE node, application the started task.
	 */
	void telnet(Request req, Reply out, Data data, int op, boolean server) throws IOException {
		Window w = new Window(req);
		int min = 0, number = 0, type = 1;
		String address = null, name = null;
		if (op == 0 && server)
			min = req.s32();
		if (op == 1 || op == 3) {
			number = req.s16();
			if (server)
				type = req.s16();
		}
		if (op == 2 || op == 5)
			address = req.ip();
		if (op == 4)
			name = req.ebcdic(8);
		Vector v = inWindow(data, "telnet-history", w.from, w.to);
		Vector mine = new Vector();
		Tally t = new Tally(w.entries());
		for (int i = 0; i < v.size(); i++) {
			String[] r = (String[]) v.elementAt(i);
			double bytes = Double.parseDouble(r[7]) + Double.parseDouble(r[8]);
			if (!r[3].equalsIgnoreCase(server ? "server" : "client") || bytes < min
					|| address != null && !r[4].equals(address) || name != null && !r[6].equalsIgnoreCase(name))
				continue;
			mine.addElement(r);
			if (op != 5)
				t.add(op == 1 ? r[4] : op == 3 ? r[6].toUpperCase() : "", w.slot(minute(when(r[0], r[1]))), 1, bytes);
		}
		if (op == 1 || op == 3)
			t.blocks(out, number, type == 2 ? 1 : 0, op == 1 ? 0 : 8, true, server);
		else if (op != 5)
			t.series(out, true, server);
		else if (mine.isEmpty())
			none(out);
		else {
			detailHeader(out, mine.size());
			for (int i = 0; i < mine.size(); i++) {
				String[] r = (String[]) mine.elementAt(i);
				times(out, r);
				out.ebcdic(server ? r[5] : r[6], 8);
				out.ebcdic(server ? r[6] : r[5], 8);
				if (server) {
					out.s32((int) Double.parseDouble(r[7]));
					out.s32((int) Double.parseDouble(r[8]));
				}
				out.s32(hundredths(when(r[0], r[1]), when(r[0], r[2])));
			}
		}
	}

	/** The detail lists' header: RC 0, then a short, an int, the record count and a short. */
	static void detailHeader(Reply out, int n) throws IOException {
		out.h12(0, 0, n);
		out.s16(0);
	}

	/** A detail record's day of year and its start and end times (h, m, s, hundredths). */
	static void times(Reply out, String[] r) throws IOException {
		int[] s = when(r[0], r[1]), e = when(r[0], r[2]);
		out.s16(s[1]);
		for (int i = 2; i < 6; i++)
			out.s16(s[i]);
		for (int i = 2; i < 6; i++)
			out.s16(e[i]);
	}

	// ----- FTP ------------------------------------------------------------------------------

	/**
	 * ftp-history: date start end side address user subcommand dataSet member type lastReply
	 * abend bytes format mode organization. Data type 1 counts all sessions, 2 and 3 the data
	 * sessions (2 ranks by bytes); failures are replies 4xx and 5xx, 426 being a user abort.
	 */
	void ftp(Request req, Reply out, Data data, int op, String side) throws IOException {
		if (op == 10) {
			ftpDiagnostic(req, out, data, side);
			return;
		}
		Window w = new Window(req);
		int min = 0, number = 0, abort = 2, dsType = 0, type = 1;
		String address = null, dsn = null;
		if (op == 0)
			min = req.s32();
		if (op == 1 || op == 3 || op == 7 || op == 8)
			number = req.s16();
		if (op == 2 || op == 9)
			address = req.ip();
		if (op == 4)
			dsn = req.ebcdic(44);
		if (op == 5)
			dsType = req.s16();
		if (op == 6 || op == 7 || op == 8)
			abort = req.s16();
		if (op >= 1 && op <= 8)
			type = req.s16();
		Vector v = inWindow(data, "ftp-history", w.from, w.to);
		Vector mine = new Vector();
		Tally t = new Tally(w.entries());
		for (int i = 0; i < v.size(); i++) {
			String[] r = (String[]) v.elementAt(i);
			double bytes = Double.parseDouble(r[12]);
			boolean failed = r[10].startsWith("4") || r[10].startsWith("5");
			if (!r[3].equalsIgnoreCase(side) || bytes < min || address != null && !r[4].equals(address)
					|| dsn != null && !r[7].equalsIgnoreCase(dsn) || (op == 3 || op == 7) && r[7].equals("-")
					|| dsType != 0 && dsType != (" SEQ JES SQL ".indexOf(" " + r[9].toUpperCase() + " ") + 4) / 4
					|| op >= 6 && op <= 8 && (!failed || abort == 1 && r[10].equals("426"))
					|| type != 1 && DATA_SUBCOMMANDS.indexOf(" " + r[6].toUpperCase() + " ") < 0)
				continue;
			mine.addElement(r);
			String key = op == 1 || op == 8 ? r[4] : op == 3 || op == 7 ? r[7].toUpperCase() : "";
			t.add(key, w.slot(minute(when(r[0], r[1]))), 1, bytes);
		}
		if (op == 1 || op == 8)
			t.blocks(out, number, type == 2 ? 1 : 0, 0, true, true);
		else if (op == 3 || op == 7)
			t.blocks(out, number, type == 2 ? 1 : 0, 44, true, true);
		else if (op != 9)
			t.series(out, true, true);
		else if (mine.isEmpty())
			none(out);
		else {
			detailHeader(out, mine.size());
			for (int i = 0; i < mine.size(); i++)
				ftpRecord(out, (String[]) mine.elementAt(i));
		}
	}

	/** An FTP record as the detail list reads it (89 bytes). */
	static void ftpRecord(Reply out, String[] r) throws IOException {
		times(out, r);
		out.ebcdic(r[7].equals("-") ? "" : r[7], 44);
		out.ebcdic(r[8].equals("-") ? "" : r[8], 8);
		out.ebcdic(r[10], 3);
		out.ebcdic(r[11].equals("-") ? "" : r[11], 8);
		out.ibm(Double.parseDouble(r[12]));
		out.s32(hundredths(when(r[0], r[1]), when(r[0], r[2])));
	}

	/** 0x5A/0x6A: the session of an address that started on a day at h:m:s.tt. */
	void ftpDiagnostic(Request req, Reply out, Data data, String side) throws IOException {
		int year = req.rangeShort(1), day = req.rangeShort(2);
		req.bytes(14);
		String address = req.ip();
		int[] at = { year, day, req.s16(), req.s16(), req.s16(), req.s16() };
		Vector v = data.table("ftp-history");
		for (int i = 0; i < v.size(); i++) {
			String[] r = (String[]) v.elementAt(i);
			int[] s = when(r[0], r[1]);
			if (r[3].equalsIgnoreCase(side) && r[4].equals(address) && java.util.Arrays.equals(s, at)) {
				out.h12(0, 0, 0);
				out.s16(0);
				ftpRecord(out, r);
				out.ebcdic(r[6], 4);
				out.ebcdic(r[5], 8);
				out.ebcdic(r[13], 1);
				out.ebcdic(r[14], 1);
				out.ebcdic(r[15], 1);
				out.ebcdic("", 44);
				out.ebcdic("", 8);
				return;
			}
		}
		out.s16(20);
		out.s16(0);
	}

	// ----- API ------------------------------------------------------------------------------

	/** api-history: date start end address jobName jobId bytesIn bytesOut. */
	void api(Request req, Reply out, Data data, int op) throws IOException {
		Window w = new Window(req);
		int min = 0, number = 0, type = 1;
		String address = null, name = null;
		if (op == 0)
			min = req.s32();
		if (op == 1 || op == 3) {
			number = req.s16();
			type = req.s16();
		}
		if (op == 2 || op == 5)
			address = req.ip();
		if (op == 4)
			name = req.ebcdic(8);
		Vector v = inWindow(data, "api-history", w.from, w.to);
		Vector mine = new Vector();
		Tally t = new Tally(w.entries());
		for (int i = 0; i < v.size(); i++) {
			String[] r = (String[]) v.elementAt(i);
			double bytes = Double.parseDouble(r[6]) + Double.parseDouble(r[7]);
			if (bytes < min || address != null && !r[3].equals(address) || name != null && !r[4].equalsIgnoreCase(name))
				continue;
			mine.addElement(r);
			t.add(op == 1 ? r[3] : op == 3 ? r[4].toUpperCase() : "", w.slot(minute(when(r[0], r[1]))), 1, bytes);
		}
		if (op == 1 || op == 3)
			t.blocks(out, number, type == 2 ? 1 : 0, op == 1 ? 0 : 8, true, true);
		else if (op != 5)
			t.series(out, true, true);
		else if (mine.isEmpty())
			none(out);
		else {
			detailHeader(out, mine.size());
			for (int i = 0; i < mine.size(); i++) {
				String[] r = (String[]) mine.elementAt(i);
				times(out, r);
				out.ebcdic(r[5], 8);
				out.ebcdic(r[4], 8);
				out.s32((int) Double.parseDouble(r[6]));
				out.s32((int) Double.parseDouble(r[7]));
				out.s32(hundredths(when(r[0], r[1]), when(r[0], r[2])));
			}
		}
	}

	// ----- CSM, VTAM, traceroute: windows to the minute ---------------------------------------

	/** The window of 0x118 and 0x121: the range shorts, with the start and end minute they send. */
	static long[] minuteWindow(Request req, int startMinute, int endMinute) {
		return new long[] { minute(req.rangeShort(1), req.rangeShort(2), req.rangeShort(5), startMinute),
				minute(req.rangeShort(3), req.rangeShort(4), req.rangeShort(6), endMinute) };
	}

	/** The distinct times (minutes, Long) of records, in order. */
	static Vector moments(Vector records) {
		Vector t = new Vector();
		for (int i = 0; i < records.size(); i++) {
			String[] r = (String[]) records.elementAt(i);
			Long m = Long.valueOf(minute(when(r[0], r[1])));
			int at = 0;
			while (at < t.size() && ((Long) t.elementAt(at)).longValue() < m.longValue())
				at++;
			if (at == t.size() || !t.elementAt(at).equals(m))
				t.insertElementAt(m, at);
		}
		return t;
	}

	/** The sampling interval in seconds: the smallest gap between the times (a minute for one). */
	static int interval(Vector times) {
		long gap = 0;
		for (int i = 1; i < times.size(); i++) {
			long g = ((Long) times.elementAt(i)).longValue() - ((Long) times.elementAt(i - 1)).longValue();
			if (gap == 0 || g < gap)
				gap = g;
		}
		return gap == 0 ? 60 : (int) gap * 60;
	}

	/** A record's day of year and time as three bytes (h, m, s) or two (h, m). */
	static void stamp(Reply out, String[] r, boolean day, boolean seconds) throws IOException {
		int[] w = when(r[0], r[1]);
		if (day)
			out.s16(w[1]);
		out.u8(w[2]);
		out.u8(w[3]);
		if (seconds)
			out.u8(w[4]);
	}

	static int sum(String[] r, int from, int count) {
		int s = 0;
		for (int i = from; i < from + count; i++)
			s += Data.num(r[i]);
		return s;
	}

	/**
	 * 0x121: selector 0 usage of every address space (a *TOTAL* row opening each interval), 4
	 * one address space, 1 address spaces over the ECSA or DSP threshold, 2 pools under the
	 * minimum free percentage. csm-thresholds: ecsaKB dspKB minFreePercent; csm-spaces: date time
	 * addressSpace and ten KB values (ECSA 4K..180K, DSP 4K..180K); csm-pools: date time pool
	 * usedKB freeKB.
	 */
	void csm(Request req, Reply out, Data data) throws IOException {
		req.bytes(14);
		int selector = req.s16();
		req.bytes(2);
		String space = req.ebcdic(8);
		long[] w = minuteWindow(req, req.s16(), req.s16());
		Vector th = data.table("csm-thresholds");
		String[] limits = th.isEmpty() ? new String[] { "0", "0", "0" } : (String[]) th.elementAt(0);
		Vector v = inWindow(data, selector == 2 ? "csm-pools" : "csm-spaces", w[0], w[1]);
		Vector rows = new Vector();
		Vector times = moments(v);
		for (int k = 0; k < times.size(); k++) {
			Vector group = at(v, ((Long) times.elementAt(k)).longValue());
			if (selector == 0) {
				String[] total = (String[]) ((String[]) group.elementAt(0)).clone();
				total[2] = "*TOTAL*";
				for (int p = 0; p < 10; p++)
					total[3 + p] = String.valueOf(sum(group, 3 + p));
				rows.addElement(total);
			}
			for (int i = 0; i < group.size(); i++) {
				String[] r = (String[]) group.elementAt(i);
				if (selector == 0 || selector == 4 && r[2].equalsIgnoreCase(space)
						|| selector == 1 && (sum(r, 3, 5) > Data.num(limits[0]) || sum(r, 8, 5) > Data.num(limits[1]))
						|| selector == 2 && Data.num(r[4]) * 100L < Data.num(limits[2]) * (long) (Data.num(r[3]) + Data.num(r[4])))
					rows.addElement(r);
			}
		}
		if (rows.isEmpty()) {
			none(out);
			return;
		}
		out.h12(0, 0, rows.size());
		if (selector == 0 || selector == 4)
			out.s16(interval(times));
		else if (selector == 1) {
			out.s32(Data.num(limits[0]));
			out.s32(Data.num(limits[1]));
		} else
			out.s16(Data.num(limits[2]));
		if (selector == 0 || selector == 4)
			out.s16(when(((String[]) rows.elementAt(0))[0], ((String[]) rows.elementAt(0))[1])[1]);
		for (int i = 0; i < rows.size(); i++) {
			String[] r = (String[]) rows.elementAt(i);
			if (selector == 2) {
				stamp(out, r, true, true);
				int p = 0;
				while (p < 10 && !CSM_POOLS[p].equalsIgnoreCase(r[2]))
					p++;
				out.u8(p);
				out.s32(Data.num(r[3]));
				out.s32(Data.num(r[4]));
			} else if (selector == 1) {
				stamp(out, r, true, true);
				out.ebcdic(r[2], 8);
				out.s32(sum(r, 3, 5));
				out.s32(sum(r, 8, 5));
			} else {
				stamp(out, r, false, false);
				if (selector == 0)
					out.ebcdic(r[2], 8);
				for (int p = 0; p < 10; p++)
					out.s32(Data.num(r[3 + p]));
			}
		}
	}

	/** The records at one time (minute). */
	static Vector at(Vector v, long m) {
		Vector group = new Vector();
		for (int i = 0; i < v.size(); i++) {
			String[] r = (String[]) v.elementAt(i);
			if (minute(when(r[0], r[1])) == m)
				group.addElement(r);
		}
		return group;
	}

	/** One field summed over records. */
	static int sum(Vector records, int field) {
		int s = 0;
		for (int i = 0; i < records.size(); i++)
			s += Data.num(((String[]) records.elementAt(i))[field]);
		return s;
	}

	/**
	 * 0x120: select 0 every pool, 2 the samples with a pool in expansion, 3 one pool (code at 62).
	 * vtam-pools: date time pool and eleven values (buffer size, expansion increment, times
	 * expanded, expansion and contraction thresholds, current total and available, maximum total
	 * and used, expansion limit, buffers requested). The readers count one entry more than the
	 * samples: the last sample again, whose time ends the report.
	 */
	void vtam(Request req, Reply out, Data data) throws IOException {
		Window w = new Window(req);
		int select = req.s16();
		int pool = select == 3 ? req.s16() : -1;
		Vector v = inWindow(data, "vtam-pools", w.from, w.to);
		Vector times = moments(v);
		Vector samples = new Vector();
		for (int k = 0; k < times.size(); k++) {
			Vector group = at(v, ((Long) times.elementAt(k)).longValue());
			String[][] pools = new String[12][];
			boolean expanded = false;
			for (int i = 0; i < group.size(); i++) {
				String[] r = (String[]) group.elementAt(i);
				for (int p = 0; p < 12; p++)
					if (VTAM_POOLS[p].equalsIgnoreCase(r[2])) {
						pools[p] = r;
						expanded |= Data.num(r[5]) > 0;
					}
			}
			if (select == 3 && (pool < 0 || pool > 11 || pools[pool] == null) || select == 2 && !expanded)
				continue;
			samples.addElement(pools);
		}
		if (samples.isEmpty()) {
			none(out);
			return;
		}
		out.h12(0, 0, samples.size() + 1);
		out.s16(interval(times));
		out.s32(samples.size());
		samples.addElement(samples.lastElement());
		for (int k = 0; k < samples.size(); k++) {
			String[][] pools = (String[][]) samples.elementAt(k);
			String[] any = null;
			for (int p = 0; p < 12; p++)
				if (pools[p] != null && any == null)
					any = pools[p];
			stamp(out, any, true, false);
			for (int p = 0; p < 12; p++)
				if (select != 3 || p == pool)
					for (int f = 3; f < 14; f++)
						out.s32(pools[p] == null ? 0 : Data.num(pools[p][f]));
		}
	}

	/** 0x118: traces of a target (0.0.0.0 every target). tracerte-history: date time target, then hop and ms pairs. */
	void tracerte(Request req, Reply out, Data data) throws IOException {
		req.bytes(14);
		String target = req.ip();
		long[] w = minuteWindow(req, req.s16(), req.s16());
		Vector v = inWindow(data, "tracerte-history", w[0], w[1]);
		Vector mine = new Vector();
		for (int i = 0; i < v.size(); i++)
			if (target.equals("0.0.0.0") || ((String[]) v.elementAt(i))[2].equals(target))
				mine.addElement(v.elementAt(i));
		if (mine.isEmpty()) {
			none(out);
			return;
		}
		out.h12(0, 0, mine.size());
		for (int i = 0; i < mine.size(); i++) {
			String[] r = (String[]) mine.elementAt(i);
			out.s16(when(r[0], r[1])[0]);
			stamp(out, r, true, true);
			out.ip(r[2]);
			out.s16((r.length - 3) / 2);
			for (int h = 3; h + 1 < r.length; h += 2) {
				out.ip(r[h]);
				out.s32(Data.num(r[h + 1]));
			}
		}
	}
}
