package hostagent;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * Part of the stand-in for the host agent, not the real agent.
 * Home page, monitors and stack view: the system point record (0x122), the link view (0x123),
 * the alerts of a time range (0x125), the Telnet sessions (0x20, and 0x14 with their DNS names),
 * the address spaces (0x13) and the NETSTAT SOCKETS lines (0x119, routed here by Commands) that
 * the stack view takes the address spaces in use from.
 *
 * Tables: syspoint (monitorInterval inactiveListeners), alerts (subcommand minutesAgo fields),
 * telnet, addressspaces; read: hosts, connections, resources, response, dns, devlinks.
 */
public class Home implements Handler {

	static final String[] TELNET_STATES = { "Listen", "Established", "Syn-sent", "Syn-received",
			"Fin-wait-1", "Fin-wait-2", "Close-wait", "Closing", "Last-ack", "Time-wait", "Closed" };

	/** The device states 0 to 7 of the link view; any other status word is 8, not active. */
	static final String[] DEVICE_STATES = { "STARTING", "SENT SETUP REQUEST", "ENABLING", "CONNECTING",
			"CONNECTING2", "NEGOTIATING", "READY", "DEACTIVATING" };

	public boolean handle(Request req, Reply out, Data data) throws IOException {
		switch (req.command) {
		case 0x122:
			sysPoint(req, out, data);
			return true;
		case 0x123:
			links(out, data);
			return true;
		case 0x125:
			alerts(req, out, data);
			return true;
		case 0x20:
		case 0x14:
			telnet(req, out, data);
			return true;
		case 0x13:
			addressSpaces(req, out, data);
			return true;
		}
		return false;
	}

	static int syspoint(Data data, int field) {
		Vector v = data.table("syspoint");
		return v.isEmpty() ? 0 : Data.num(((String[]) v.elementAt(0))[field]);
	}

	/**
	 * The stack's record: the time of the data, the host (its entry in [hosts] for the port asked),
	 * bytes, listeners and sessions of [connections], the critical (monitored) resources and how
	 * many answer (not every [response] record at 100% loss), the monitor interval.
	 */
	void sysPoint(Request req, Reply out, Data data) throws IOException {
		String[] host = { "0.0.0.0", "0", "" };
		Vector v = data.table("hosts");
		for (int i = 0; i < v.size(); i++)
			if (Data.num(((String[]) v.elementAt(i))[1]) == req.port)
				host = (String[]) v.elementAt(i);
		double bytesIn = 0, bytesOut = 0;
		int listeners = 0, udp = 0, tcp = 0;
		v = data.table("connections");
		for (int i = 0; i < v.size(); i++) {
			String[] c = (String[]) v.elementAt(i);
			bytesIn += Double.parseDouble(c[7]);
			bytesOut += Double.parseDouble(c[8]);
			if (c[6].equals("Listen"))
				listeners++;
			else if (c[6].equals("UDP"))
				udp++;
			else if (c[6].equals("Establsh"))
				tcp++;
		}
		Vector critical = Master.monitoredResources(data);
		Vector response = data.table("response");
		int available = 0;
		for (int i = 0; i < critical.size(); i++) {
			String ip = ((String[]) critical.elementAt(i))[0];
			int seen = 0, lost = 0;
			for (int j = 0; j < response.size(); j++) {
				String[] r = (String[]) response.elementAt(j);
				if (r[0].equals(ip)) {
					seen++;
					if (r[5].equals("100"))
						lost++;
				}
			}
			if (seen == 0 || lost < seen)
				available++;
		}
		Calendar now = new GregorianCalendar();
		out.h12(0, 0, 1);
		out.s16(now.get(Calendar.YEAR));
		out.s16(now.get(Calendar.DAY_OF_YEAR));
		out.s16(now.get(Calendar.HOUR_OF_DAY));
		out.s16(now.get(Calendar.MINUTE));
		out.ip(host[0]);
		out.ebcdic(host[2], 8);
		out.ibm(bytesIn);
		out.ibm(bytesOut);
		int[] counts = { listeners, syspoint(data, 1), udp, tcp, critical.size(), available, syspoint(data, 0) };
		for (int i = 0; i < 11; i++)
			out.s32(i < counts.length ? counts[i] : 0);
		out.s32(critical.isEmpty() ? 0 : available * 100000 / critical.size());
		for (int i = 0; i < 14; i++)
			out.s32(0);
	}

	/** The link view of the [devlinks] of NETSTAT: link state 1 ready, else 0; the device state. */
	void links(Reply out, Data data) throws IOException {
		Vector v = data.table("devlinks");
		out.h12(0, 0, v.size());
		for (int i = 0; i < v.size(); i++) {
			String[] l = (String[]) v.elementAt(i);
			int state = 0;
			while (state < 8 && !DEVICE_STATES[state].equalsIgnoreCase(l[3]))
				state++;
			out.ip(l[7]);
			out.ebcdic(l[4], 16);
			out.ebcdic(l[5], 8);
			out.u8(l[6].equalsIgnoreCase("READY") ? 1 : 0);
			out.ebcdic(l[11], 1);
			out.u8(state);
			out.u8(0);
			out.ebcdic(l[0], 16);
			out.ebcdic(l[1], 8);
			out.s32(Data.num(l[12]));
			out.s32(Data.num(l[13]));
			out.ibm(Double.parseDouble(l[9]));
			out.ibm(Double.parseDouble(l[10]));
			out.ebcdic(l[2], 4);
		}
		out.s32(syspoint(data, 0));
	}

	static long minute(int year, int day, int hour, int min) {
		return ((year * 367L + day) * 24 + hour) * 60 + min;
	}

	/** The alerts of one kind (the subcommand) from the range's start minute to its end minute. */
	void alerts(Request req, Reply out, Data data) throws IOException {
		req.bytes(14);
		int sub = req.s16();
		long from = minute(req.rangeShort(1), req.rangeShort(2), req.rangeShort(5), req.s16());
		long to = minute(req.rangeShort(3), req.rangeShort(4), req.rangeShort(6), req.s16());
		Vector v = data.table("alerts");
		Vector rows = new Vector();
		Vector times = new Vector();
		for (int i = 0; i < v.size(); i++) {
			String[] a = (String[]) v.elementAt(i);
			Calendar t = new GregorianCalendar();
			t.add(Calendar.MINUTE, -Data.num(a[1]));
			long m = minute(t.get(Calendar.YEAR), t.get(Calendar.DAY_OF_YEAR), t.get(Calendar.HOUR_OF_DAY), t.get(Calendar.MINUTE));
			if (Data.num(a[0]) == sub && m >= from && m <= to) {
				rows.addElement(a);
				times.addElement(t);
			}
		}
		out.h12(0, 0, rows.size());
		for (int i = 0; i < rows.size(); i++) {
			String[] a = (String[]) rows.elementAt(i);
			Calendar t = (Calendar) times.elementAt(i);
			out.s16(t.get(Calendar.YEAR));
			out.s16(t.get(Calendar.DAY_OF_YEAR));
			out.u8(t.get(Calendar.HOUR_OF_DAY));
			out.u8(t.get(Calendar.MINUTE));
			out.u8(t.get(Calendar.SECOND));
			if (sub == 1 || sub == 2)
				out.ip(a[2]);
			if (sub == 2)
				for (int f = 3; f <= 5; f++)
					out.s16(Data.num(a[f]));
			if (sub == 3) {
				out.u8(Data.num(a[2]));
				out.ebcdic(a[3], 16);
				out.ebcdic(a[4], 16);
				out.s16(Data.num(a[5]));
				out.s16(Data.num(a[6]));
			}
			if (sub == 4)
				out.s16(Data.num(a[2]));
			if (sub == 5) {
				out.u8(Data.num(a[2]));
				out.ebcdic(a[3], 8);
				out.s32(Data.num(a[4]));
				out.s32(Data.num(a[5]));
				out.ip(a[6]);
				out.s16(Data.num(a[7]));
			}
		}
	}

	static int state(String name) {
		int state = 0;
		while (state < 10 && !TELNET_STATES[state].equalsIgnoreCase(name))
			state++;
		return state;
	}

	static long address(String dotted) {
		String[] p = dotted.split("\\.");
		long a = 0;
		for (int i = 0; i < 4; i++)
			a = a * 256 + (i < p.length ? Long.parseLong(p[i]) : 0);
		return a;
	}

	static String dnsName(String ip, Data data) {
		Vector v = data.table("dns");
		for (int i = 0; i < v.size(); i++)
			if (((String[]) v.elementAt(i))[0].equals(ip))
				return ((String[]) v.elementAt(i))[1];
		return "";
	}

	/**
	 * The Telnet sessions the subcommand selects (0 address range, 1 status, 2 SLU name,
	 * 3 application, 4 at least the bytes out and in, 5 DNS name, 9 the first N, 10 all), sorted
	 * by address, SLU name or DNS name.
	 */
	void telnet(Request req, Reply out, Data data) throws IOException {
		int sub = req.s16();
		int sortBy = req.s16();
		long from = address(req.ip());
		long to = address(req.ip());
		int status = req.s16();
		String lu = req.ebcdic(8);
		String appl = req.ebcdic(8);
		int first = req.s32();
		int bytesIn = req.s32();
		// the DNS name: its first 8 characters in the SLU name field, the rest after the request
		String dns = sub == 5 ? lu + req.ebcdic(24) : "";
		Vector v = data.table("telnet");
		Vector rows = new Vector();
		Vector keys = new Vector();
		for (int i = 0; i < v.size(); i++) {
			String[] t = (String[]) v.elementAt(i);
			String name = dnsName(t[2], data);
			long a = address(t[2]);
			boolean in = sub == 0 ? a >= from && a <= to
					: sub == 1 ? state(t[1]) == status
					: sub == 2 ? t[5].equalsIgnoreCase(lu)
					: sub == 3 ? t[6].equalsIgnoreCase(appl)
					: sub == 4 ? Data.num(t[3]) >= first && Data.num(t[4]) >= bytesIn
					: sub == 5 ? name.equalsIgnoreCase(dns) : true;
			if (!in)
				continue;
			String key = sortBy == 1 ? t[5] : sortBy == 2 ? name : String.valueOf(10000000000L + a);
			int at = keys.size();
			while (at > 0 && ((String) keys.elementAt(at - 1)).compareTo(key) > 0)
				at--;
			keys.insertElementAt(key, at);
			rows.insertElementAt(t, at);
		}
		if (sub == 9 && rows.size() > first)
			rows.setSize(first);
		out.h12(rows.isEmpty() ? 20 : 0, 0, rows.size());
		for (int i = 0; i < rows.size(); i++) {
			String[] t = (String[]) rows.elementAt(i);
			out.s32(Data.num(t[0]));
			out.u8(state(t[1]));
			out.ip(t[2]);
			out.s32(Data.num(t[3]));
			out.s32(Data.num(t[4]));
			out.ebcdic(t[5], 8);
			out.ebcdic(t[6], 8);
			if (req.command == 0x14)
				out.ebcdic(dnsName(t[2], data), 32);
		}
	}

	/** Subcommand 1: the predefined address spaces; 2: the ones named, in their order. */
	void addressSpaces(Request req, Reply out, Data data) throws IOException {
		Vector v = data.table("addressspaces");
		Vector rows = new Vector();
		if (req.s16() == 2) {
			int n = req.s16();
			for (int i = 0; i < n; i++) {
				String name = req.ebcdic(8);
				String[] a = { name, "no", "0", "0", "0", "0", "0", "0", "0", "0", "-", "-", "0", "0", "0" };
				for (int j = 0; j < v.size(); j++)
					if (((String[]) v.elementAt(j))[0].equalsIgnoreCase(name))
						a = (String[]) v.elementAt(j);
				rows.addElement(a);
			}
		} else {
			for (int j = 0; j < v.size(); j++)
				if (((String[]) v.elementAt(j))[1].equalsIgnoreCase("yes"))
					rows.addElement(v.elementAt(j));
		}
		out.h12(0, 0, rows.size());
		for (int i = 0; i < rows.size(); i++) {
			String[] a = (String[]) rows.elementAt(i);
			out.ebcdic(a[0], 8);
			for (int f = 2; f <= 6; f++)
				out.s32(Data.num(a[f]));
			for (int f = 7; f <= 9; f++)
				out.s16(Data.num(a[f]));
			out.ebcdic(a[10].equals("-") ? "" : a[10], 2);
			out.ebcdic(a[11].equals("-") ? "" : a[11], 2);
			out.u8(Data.num(a[12]));
			out.u8(Data.num(a[13]));
			out.s32(Data.num(a[14]));
			out.bytes(new byte[12]);
		}
	}

	/** The lines of "NETSTAT SOCKETS" (0x119): each address space of [connections], its sockets. */
	static Vector netstatSockets(Data data) {
		Vector v = data.table("connections");
		Vector lines = new Vector();
		Vector names = new Vector();
		for (int i = 0; i < v.size(); i++) {
			String[] c = (String[]) v.elementAt(i);
			if (names.contains(c[1]))
				continue;
			names.addElement(c[1]);
			lines.addElement("EZZ2711I NAME: " + c[1] + "  SUBTASK: " + c[0]);
			for (int j = i; j < v.size(); j++) {
				String[] s = (String[]) v.elementAt(j);
				if (s[1].equals(c[1]))
					lines.addElement("EZZ2712I   LOCAL SOCKET: " + s[2] + ".." + s[3] + "  FOREIGN SOCKET: "
							+ s[4] + ".." + s[5] + "  " + s[6]);
			}
		}
		return lines;
	}
}
