package hostagent;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Part of the stand-in for the host agent, not the real agent.
 * Reports: the host's live TCP/IP activity, all read off the connections table. Applications with
 * their bytes and sessions (0x42), clients with their bytes (0x44), the clients of an application's
 * ports (0x111), the connections of a port, client address or application (0x114), and the
 * workload of each application port (0x117). Byte counts go out as IBM floats.
 *
 * Table: connections (id application localAddress localPort foreignAddress foreignPort state
 * bytesIn bytesOut). A session is a TCP connection that is not a listener; UDP ports count as
 * listeners, and their clients as the one address 255.255.255.255.
 */
public class Reports implements Handler {

	static final String[] STATES = { "Closed", "Listen", "SynSent", "SynRcvd", "Establsh", "FinWait1",
			"FinWait2", "ClosWait", "LastAck", "Closing", "TimeWait", "UDP" };

	public boolean handle(Request req, Reply out, Data data) throws IOException {
		Vector c = data.table("connections");
		switch (req.command) {
		case 0x42:
			applications(out, c);
			return true;
		case 0x44:
			clients(out, c);
			return true;
		case 0x111:
			req.bytes(14);
			zoom(rows(c, req.ebcdic(8), "0.0.0.0", 0), out);
			return true;
		case 0x114:
			req.bytes(14);
			req.s16();
			String appl = req.ascii(8);
			String ip = req.ip();
			connections(rows(c, appl, ip, req.u16()), out);
			return true;
		case 0x117:
			workload(out, c);
			return true;
		}
		return false;
	}

	/** The rows of an application, client address and local port; blank, 0.0.0.0 and 0 name any. */
	static Vector rows(Vector c, String appl, String ip, int port) {
		Vector m = new Vector();
		for (int i = 0; i < c.size(); i++) {
			String[] r = (String[]) c.elementAt(i);
			if ((appl.length() == 0 || appl.equalsIgnoreCase(r[1])) && (ip.equals("0.0.0.0") || ip.equals(r[4]))
					&& (port == 0 || port == Data.num(r[3])))
				m.addElement(r);
		}
		return m;
	}

	/** The distinct values of a field, in the order they first come. */
	static Vector distinct(Vector rows, int field) {
		Vector v = new Vector();
		for (int i = 0; i < rows.size(); i++) {
			String f = ((String[]) rows.elementAt(i))[field];
			if (!v.contains(f))
				v.addElement(f);
		}
		return v;
	}

	static boolean is(String[] r, String state) {
		return r[6].equalsIgnoreCase(state);
	}

	static double in(String[] r) {
		return Double.parseDouble(r[7]);
	}

	static double out(String[] r) {
		return Double.parseDouble(r[8]);
	}

	void applications(Reply out, Vector c) throws IOException {
		Vector names = distinct(c, 1);
		out.h12(names.isEmpty() ? 20 : 0, 0, names.size());
		if (names.isEmpty())
			return;
		out.stamp();
		out.s32(0);
		out.s32(0);
		for (int i = 0; i < names.size(); i++) {
			Vector rows = rows(c, (String) names.elementAt(i), "0.0.0.0", 0);
			double bytes = 0;
			int sessions = 0;
			for (int j = 0; j < rows.size(); j++) {
				String[] r = (String[]) rows.elementAt(j);
				bytes += in(r) + out(r);
				if (!is(r, "Listen") && !is(r, "UDP"))
					sessions++;
			}
			out.ebcdic((String) names.elementAt(i), 8);
			out.ibm(bytes);
			out.s32(sessions);
		}
	}

	void clients(Reply out, Vector c) throws IOException {
		Vector ips = new Vector();
		Hashtable sums = new Hashtable();
		for (int i = 0; i < c.size(); i++) {
			String[] r = (String[]) c.elementAt(i);
			if (is(r, "Listen"))
				continue;
			String ip = is(r, "UDP") ? "255.255.255.255" : r[4];
			double[] s = (double[]) sums.get(ip);
			if (s == null) {
				sums.put(ip, s = new double[2]);
				ips.addElement(ip);
			}
			s[0] += in(r);
			s[1] += out(r);
		}
		out.h12(ips.isEmpty() ? 20 : 0, 0, ips.size());
		if (ips.isEmpty())
			return;
		out.stamp();
		out.s32(0);
		out.s32(0);
		for (int i = 0; i < ips.size(); i++) {
			double[] s = (double[]) sums.get(ips.elementAt(i));
			out.ip((String) ips.elementAt(i));
			out.ibm(s[0]);
			out.ibm(s[1]);
		}
	}

	/** Per port of the application: its clients with their bytes and state (listeners too). */
	void zoom(Vector rows, Reply out) throws IOException {
		Vector ports = distinct(rows, 3);
		out.h12(ports.isEmpty() ? 20 : 0, 0, ports.size());
		out.s32(0);
		out.s32(0);
		for (int i = 0; i < ports.size(); i++) {
			Vector clients = rows(rows, "", "0.0.0.0", Data.num((String) ports.elementAt(i)));
			out.s16(Data.num((String) ports.elementAt(i)));
			out.s16(clients.size());
			for (int j = 0; j < clients.size(); j++) {
				String[] r = (String[]) clients.elementAt(j);
				out.ip(r[4]);
				out.ibm(in(r));
				out.ibm(out(r));
				out.ebcdic(r[6], 8);
			}
		}
	}

	void connections(Vector rows, Reply out) throws IOException {
		out.h12(rows.isEmpty() ? 20 : 0, 0, rows.size());
		for (int i = 0; i < rows.size(); i++) {
			String[] r = (String[]) rows.elementAt(i);
			int state = 0;
			while (state < STATES.length - 1 && !is(r, STATES[state]))
				state++;
			out.ebcdic(r[1], 8);
			out.s32((int) Long.parseLong(r[0], 16));
			out.ip(r[2]);
			out.s16(Data.num(r[3]));
			out.ip(r[4]);
			out.s16(Data.num(r[5]));
			out.s16(is(r, STATES[state]) ? state : 0);
		}
	}

	void workload(Reply out, Vector c) throws IOException {
		Vector names = distinct(c, 1);
		out.h12(names.isEmpty() ? 20 : 0, 0, names.size());
		if (names.isEmpty())
			return;
		out.s32(0);
		out.s32(0);
		for (int i = 0; i < names.size(); i++) {
			Vector rows = rows(c, (String) names.elementAt(i), "0.0.0.0", 0);
			Vector ports = distinct(rows, 3);
			out.ebcdic((String) names.elementAt(i), 8);
			out.s16(ports.size());
			for (int p = 0; p < ports.size(); p++) {
				Vector conns = rows(rows, "", "0.0.0.0", Data.num((String) ports.elementAt(p)));
				double in = 0, bytesOut = 0;
				int sessions = 0, notEst = 0, listeners = 0, udp = 0;
				for (int j = 0; j < conns.size(); j++) {
					String[] r = (String[]) conns.elementAt(j);
					in += in(r);
					bytesOut += out(r);
					if (is(r, "UDP"))
						udp = 1;
					else if (is(r, "Establsh"))
						sessions++;
					else
						notEst++;
					if (is(r, "Listen") || is(r, "UDP"))
						listeners++;
				}
				out.s16(Data.num((String) ports.elementAt(p)));
				out.ibm(in);
				out.ibm(bytesOut);
				out.s16(sessions);
				out.s16(notEst);
				out.s16(listeners);
				out.s16(udp);
			}
		}
	}
}
