package hostagent;

import java.io.IOException;
import java.util.Vector;

/**
 * Part of the stand-in for the host agent, not the real agent.
 * The Master functions: resources and their monitoring - the resource list (0x06), add (0x04) and
 * delete (0x05), the monitored list with its alert settings (0x0F), start (0x0B) and stop (0x0C)
 * monitoring, alerting (0x17) and the response times of the monitored resources (0x41) - and the
 * hosts (add 0x01, delete 0x2A) and users (add 0x07, delete 0x08) that Core lists.
 *
 * Tables: resources (address name frequency packet1..packet4 monitored(yes/no) perfThreshold
 * availAlert), response (address packetSize minMs avgMs maxMs lossPercent samples), hosts
 * (address port name), users (list id password).
 */
public class Master implements Handler {

	public boolean handle(Request req, Reply out, Data data) throws IOException {
		switch (req.command) {
		case 0x06:
			resources(out, data);
			return true;
		case 0x0F:
			monitored(out, data);
			return true;
		case 0x41:
			responseTimes(out, data);
			return true;
		case 0x01:
			addHosts(req, out, data);
			return true;
		case 0x2A:
			deleteHosts(req, out, data);
			return true;
		case 0x04:
			addResources(req, out, data);
			return true;
		case 0x05:
			deleteResources(req, out, data);
			return true;
		case 0x0B:
		case 0x0C:
			monitor(req, out, data);
			return true;
		case 0x17:
			alerts(req, out, data);
			return true;
		case 0x07:
			addUsers(req, out, data);
			return true;
		case 0x08:
			deleteUsers(req, out, data);
			return true;
		}
		return false;
	}

	static String[] find(Vector v, String address) {
		for (int i = 0; i < v.size(); i++)
			if (((String[]) v.elementAt(i))[0].equals(address))
				return (String[]) v.elementAt(i);
		return null;
	}

	/** count x (address, port, name): appended to the host list. */
	void addHosts(Request req, Reply out, Data data) throws IOException {
		Vector v = data.table("hosts");
		for (int n = req.s16(); n > 0; n--) {
			String address = req.ip();
			String port = String.valueOf(req.s16());
			v.addElement(new String[] { address, port, req.ebcdic(16) });
		}
		out.h12(0, 0, 0);
	}

	/** count x (address, port): those hosts leave the list; this agent's own entry takes all with it. */
	void deleteHosts(Request req, Reply out, Data data) throws IOException {
		Vector v = data.table("hosts");
		for (int n = req.s16(); n > 0; n--) {
			String address = req.ip();
			String port = String.valueOf(req.s16());
			if (port.equals(String.valueOf(req.port))
					&& java.net.NetworkInterface.getByInetAddress(java.net.InetAddress.getByName(address)) != null)
				v.removeAllElements();
			for (int i = v.size() - 1; i >= 0; i--) {
				String[] h = (String[]) v.elementAt(i);
				if (h[0].equals(address) && h[1].equals(port))
					v.removeElementAt(i);
			}
		}
		out.h12(0, 0, 0);
	}

	/**
	 * count x (address, name, frequency, packet1..4): defined, not monitored; an address defined
	 * again is redefined.
	 */
	void addResources(Request req, Reply out, Data data) throws IOException {
		Vector v = data.table("resources");
		for (int n = req.s16(); n > 0; n--) {
			String[] r = { req.ip(), req.ebcdic(16), "", "", "", "", "", "no", "0", "0" };
			for (int p = 2; p <= 6; p++)
				r[p] = String.valueOf(req.s16());
			String[] old = find(v, r[0]);
			if (old != null)
				v.removeElement(old);
			v.addElement(r);
		}
		out.h12(0, 0, 0);
	}

	/** count x address: those resources leave both lists. */
	void deleteResources(Request req, Reply out, Data data) throws IOException {
		Vector v = data.table("resources");
		for (int n = req.s16(); n > 0; n--)
			v.removeElement(find(v, req.ip()));
		out.h12(0, 0, 0);
	}

	/**
	 * Start (0x0B) or stop (0x0C) monitoring, count x address; the answer has a return code per
	 * address (1: not defined), start's with a socket code after it.
	 */
	void monitor(Request req, Reply out, Data data) throws IOException {
		boolean start = req.command == 0x0B;
		Vector v = data.table("resources");
		int n = req.s16();
		String[] addresses = new String[n];
		int[] rc = new int[n];
		for (int i = 0; i < n; i++) {
			addresses[i] = req.ip();
			String[] r = find(v, addresses[i]);
			if (r == null)
				rc[i] = 1;
			else {
				r[7] = start ? "yes" : "no";
				r[8] = "0";
				r[9] = "0";
			}
		}
		results(out, addresses, rc, start);
	}

	/**
	 * Alerting, subcommand 1 start / 2 stop performance, 3 start / 4 stop availability, count x
	 * (address [, threshold for 1 and 3]); return code 1 for an address not monitored.
	 */
	void alerts(Request req, Reply out, Data data) throws IOException {
		int sub = req.s16();
		int n = req.s16();
		String[] addresses = new String[n];
		int[] rc = new int[n];
		Vector m = monitoredResources(data);
		for (int i = 0; i < n; i++) {
			addresses[i] = req.ip();
			int threshold = sub == 1 || sub == 3 ? req.s16() : 0;
			String[] r = find(m, addresses[i]);
			if (r == null)
				rc[i] = 1;
			else if (sub <= 2)
				r[8] = String.valueOf(threshold);
			else
				r[9] = sub == 3 ? "1" : "0";
		}
		results(out, addresses, rc, false);
	}

	/** RC 0, or 17 reason 4 when an address failed; then each address, its code (and socket code). */
	static void results(Reply out, String[] addresses, int[] rc, boolean socketCodes) throws IOException {
		int failed = 0;
		for (int i = 0; i < rc.length; i++)
			failed += rc[i];
		out.h12(failed == 0 ? 0 : 17, failed == 0 ? 0 : 4, addresses.length);
		for (int i = 0; i < addresses.length; i++) {
			out.ip(addresses[i]);
			out.s16(rc[i]);
			if (socketCodes)
				out.s16(0);
		}
	}

	/** list, count x (id, password), scrambled as Core sends them: kept in clear in the list. */
	void addUsers(Request req, Reply out, Data data) throws IOException {
		String list = String.valueOf(req.s16());
		for (int n = req.s16(); n > 0; n--) {
			String id = Core.unscramble(req.ebcdic(8));
			data.table("users").addElement(new String[] { list, id, Core.unscramble(req.ebcdic(8)) });
		}
		out.s16(0);
		out.s16(0);
	}

	/** list, count x id (scrambled): those ids leave that list. */
	void deleteUsers(Request req, Reply out, Data data) throws IOException {
		int list = req.s16();
		Vector v = data.table("users");
		for (int n = req.s16(); n > 0; n--) {
			String id = Core.unscramble(req.ebcdic(8));
			for (int i = v.size() - 1; i >= 0; i--) {
				String[] u = (String[]) v.elementAt(i);
				if (Data.num(u[0]) == list && u[1].equalsIgnoreCase(id))
					v.removeElementAt(i);
			}
		}
		out.s16(0);
		out.s16(0);
	}

	public static Vector monitoredResources(Data data) {
		Vector v = data.table("resources");
		Vector m = new Vector();
		for (int i = 0; i < v.size(); i++)
			if (((String[]) v.elementAt(i))[7].equalsIgnoreCase("yes"))
				m.addElement(v.elementAt(i));
		return m;
	}

	void resources(Reply out, Data data) throws IOException {
		Vector v = data.table("resources");
		if (v.isEmpty()) {
			out.h12(17, 5, 0);
			return;
		}
		out.h12(0, 0, v.size());
		for (int i = 0; i < v.size(); i++) {
			String[] r = (String[]) v.elementAt(i);
			out.ip(r[0]);
			out.ebcdic(r[1], 16);
			for (int p = 2; p <= 6; p++)
				out.s16(Data.num(r[p]));
		}
	}

	void monitored(Reply out, Data data) throws IOException {
		Vector m = monitoredResources(data);
		if (m.isEmpty()) {
			out.h12(17, 5, 0);
			return;
		}
		out.h12(0, 0, m.size());
		for (int i = 0; i < m.size(); i++) {
			String[] r = (String[]) m.elementAt(i);
			out.ip(r[0]);
			out.s16(Data.num(r[8]));
			out.s16(Data.num(r[9]));
		}
	}

	void responseTimes(Reply out, Data data) throws IOException {
		Vector m = monitoredResources(data);
		if (m.isEmpty()) {
			out.h12(20, 0, 0);
			return;
		}
		out.h12(0, 0, m.size());
		out.stamp();
		Vector samples = data.table("response");
		for (int i = 0; i < m.size(); i++) {
			String[] r = (String[]) m.elementAt(i);
			Vector sizes = new Vector();
			for (int p = 3; p <= 6; p++)
				if (!sizes.contains(r[p]))
					sizes.addElement(r[p]);
			out.ip(r[0]);
			out.s16(sizes.size());
			for (int p = 0; p < sizes.size(); p++) {
				String[] s = null;
				for (int j = 0; j < samples.size() && s == null; j++) {
					String[] t = (String[]) samples.elementAt(j);
					if (t[0].equals(r[0]) && t[1].equals(sizes.elementAt(p)))
						s = t;
				}
				out.s16(Data.num((String) sizes.elementAt(p)));
				for (int f = 2; f <= 6; f++)
					out.s16(s == null ? 0 : Data.num(s[f]));
			}
		}
	}
}
