package hostagent;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Part of the stand-in for the host agent, not the real agent.
 * Operator commands: the TSO-style text commands NETSTAT, PING and TRACERTE (0x119), VTAM
 * commands (0x1A: D NET with the TRL, CSM and buffer pool displays, V NET, F NET) and MVS
 * commands (0x1E: D TCPIP,stack,OMPROUTE,... for OSPF, RIP and the route table).
 * Each is answered from the tables of the data file's Commands section and from connections and
 * dns; NETSTAT DROP removes a connection, V NET,ACT and V NET,INACT change a resource's status.
 * A command it cannot read (an unknown option, a bad address or number, another stack) is refused
 * with return code 8.
 *
 * Tables: stack, routes, reach, arp, devlinks, portlist, netstat-values, dvipa, vtam, trl, csm,
 * csm-limits, csm-owners, vtam-buffers, ospf-areas, ospf-interfaces, ospf-neighbors, ospf-lsas,
 * rip-interfaces, rip-filters.
 */
public class Commands implements Handler {

	/** The NETSTAT options it answers (NETSTAT HELP). */
	static final String[] OPTIONS = { "ALL", "ALLCONN", "ARP address", "ARP ALL", "BYTEINFO", "CACHINFO", "CLIENTS",
			"CONFIG", "CONN", "DEVLINKS", "DROP connection", "GATE", "GATE DETAIL", "HELP", "HOME", "PORTLIST", "ROUTE",
			"SLAP", "SOCKETS", "TCP name", "TELNET", "TELNET DETAIL", "UP", "VCRT", "VDPT", "VIPADYN" };

	public boolean handle(Request req, Reply out, Data data) throws IOException {
		Vector lines;
		switch (req.command) {
		case 0x119:
			String text = req.ebcdic(req.s16());
			lines = netstat(text, data);
			out.s16(lines == null ? 8 : 0);
			out.s16(lines == null ? 4 : 0);
			out.s32(0);
			if (lines == null)
				lines = new Vector();
			out.s32(lines.size());
			write(lines, out);
			return true;
		case 0x1A:
		case 0x1E:
			text = req.ebcdic(req.s16());
			lines = req.command == 0x1A ? vtam(text, data) : mvs(text, data);
			if (lines == null) {
				out.h12(8, 4, 0);
				return true;
			}
			out.h12(0, 0, lines.size());
			// the 8 bytes MvsToHost reads past before the lines
			if (req.command == 0x1E)
				out.ebcdic(text, 8);
			write(lines, out);
			return true;
		}
		return false;
	}

	static void write(Vector lines, Reply out) throws IOException {
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			out.s16(line.length());
			out.ebcdic(line, line.length());
		}
	}

	/** The lines a text command answers; null when it is refused. */
	Vector netstat(String text, Data data) {
		String[] w = Data.fields(text.toUpperCase());
		if (w.length > 1 && w[0].equals("NETSTAT") && w[1].equals("SOCKETS"))
			return Home.netstatSockets(data);
		if (w.length > 1 && w[0].equals("PING"))
			return ping(w, data);
		if (w.length > 1 && w[0].equals("TRACERTE"))
			return traceRte(w, data);
		if (w.length < 2 || !w[0].equals("NETSTAT"))
			return null;
		String op = w[1];
		String arg = w.length > 2 ? w[2] : "";
		String[] stack = stack(data);
		Vector conns = data.table("connections");
		Vector v = new Vector();
		add(v, "EZZ2500I NETSTAT CS " + stack[1] + " " + stack[0]);
		if (op.equals("CONN") || op.equals("ALLCONN") || op.equals("TCP")) {
			// TCP name: the connections of the stack, or of one address space
			boolean mine = !op.equals("TCP") || arg.equals(stack[0]);
			if (!mine && find(conns, 1, arg) == null)
				return null;
			add(v, "EZZ2585I USER ID  CONN     LOCAL SOCKET           FOREIGN SOCKET         STATE");
			add(v, "EZZ2586I -------  ----     ------------           --------------         -----");
			int n = 0;
			for (int i = 0; i < conns.size(); i++) {
				String[] c = (String[]) conns.elementAt(i);
				if ((mine || c[1].equalsIgnoreCase(arg))
						&& (op.equals("ALLCONN") || !(c[6].equalsIgnoreCase("TimeWait") || c[6].equalsIgnoreCase("Closed")))) {
					add(v, fmt("EZZ2587I %-8s %-8s %-22s %-22s %s", c[1], c[0], c[2] + ".." + c[3], c[4] + ".." + c[5],
							c[6].toUpperCase()));
					n++;
				}
			}
			add(v, "EZZ2811I " + n + " OF " + n + " RECORDS DISPLAYED");
		} else if (op.equals("ALL") || op.equals("BYTEINFO") || op.equals("TELNET")) {
			boolean table = op.equals("BYTEINFO") || op.equals("TELNET") && !arg.equals("DETAIL");
			if (table)
				add(v, "EZZ2585I USER ID  CONN     FOREIGN SOCKET         STATE         BYTESIN    BYTESOUT");
			for (int i = 0; i < conns.size(); i++) {
				String[] c = (String[]) conns.elementAt(i);
				if (op.equals("TELNET") && (!c[3].equals("23") || c[6].equalsIgnoreCase("Listen")))
					continue;
				if (table) {
					add(v, fmt("EZZ2587I %-8s %-8s %-22s %-8s %11s %11s", c[1], c[0], c[4] + ".." + c[5],
							c[6].toUpperCase(), c[7], c[8]));
				} else {
					add(v, fmt("EZZ2550I CLIENT NAME: %-8s  CLIENT ID: %s", c[1], c[0]));
					add(v, "EZZ2551I   LOCAL SOCKET: " + c[2] + ".." + c[3]);
					add(v, "EZZ2552I   FOREIGN SOCKET: " + c[4] + ".." + c[5]);
					add(v, fmt("EZZ2553I   STATE: %-8s  BYTESIN: %s  BYTESOUT: %s", c[6].toUpperCase(), c[7], c[8]));
				}
			}
		} else if (op.equals("CLIENTS")) {
			Vector names = new Vector();
			for (int i = 0; i < conns.size(); i++) {
				String[] c = (String[]) conns.elementAt(i);
				if (names.contains(c[1]))
					continue;
				names.addElement(c[1]);
				long in = 0, out = 0, n = 0;
				for (int j = i; j < conns.size(); j++) {
					String[] d = (String[]) conns.elementAt(j);
					if (d[1].equals(c[1])) {
						in += Long.parseLong(d[7]);
						out += Long.parseLong(d[8]);
						n++;
					}
				}
				add(v, fmt("EZZ2590I CLIENT NAME: %-8s  CLIENT ID: %s", c[1], c[0]));
				add(v, "EZZ2591I   CONNECTIONS: " + n + "  BYTESIN: " + in + "  BYTESOUT: " + out);
			}
		} else if (op.equals("DROP")) {
			if (!arg.matches("[0-9A-F]{1,8}"))
				return null;
			String id = fmt("%08X", Long.parseLong(arg, 16));
			for (int i = 0; i < conns.size(); i++)
				if (Long.parseLong(((String[]) conns.elementAt(i))[0], 16) == Long.parseLong(id, 16)) {
					conns.removeElementAt(i);
					add(v, "EZZ2340I CONNECTION " + id + " DROPPED");
					return v;
				}
			add(v, "EZZ2341I CONNECTION " + id + " NOT FOUND");
		} else if (op.equals("ARP")) {
			if (!arg.equals("ALL") && !isAddress(arg))
				return null;
			Vector arp = data.table("arp");
			for (int i = 0; i < arp.size(); i++) {
				String[] a = (String[]) arp.elementAt(i);
				if (arg.equals("ALL") || a[0].equals(arg)) {
					add(v, "EZZ2850I QUERYING ARP CACHE FOR ADDRESS " + a[0]);
					add(v, fmt("EZZ2851I LINK: %-16s ETHERNET: %s", a[2], a[1]));
				}
			}
		} else if (op.equals("DEVLINKS")) {
			Vector dev = data.table("devlinks");
			for (int i = 0; i < dev.size(); i++) {
				String[] d = (String[]) dev.elementAt(i);
				add(v, fmt("EZZ2760I DEVNAME: %-16s DEVTYPE: %-10s DEVNUM: %s", d[0], d[1], d[2]));
				add(v, "EZZ2761I   DEVSTATUS: " + d[3]);
				add(v, fmt("EZZ2766I   LNKNAME: %-16s LNKTYPE: %-10s STATUS: %s", d[4], d[5], d[6]));
				add(v, fmt("EZZ2767I     QUESIZE: %-8s BYTESIN: %-12s BYTESOUT: %-12s", d[8], d[9], d[10]));
				add(v, "EZZ2768I     DESTADDR: " + d[7] + " ");
			}
		} else if (op.equals("HOME")) {
			Vector dev = data.table("devlinks");
			add(v, "EZZ2700I HOME ADDRESS LIST:");
			add(v, "EZZ2701I ADDRESS          LINK             FLG");
			for (int i = 0; i < dev.size(); i++) {
				String[] d = (String[]) dev.elementAt(i);
				add(v, fmt("EZZ2702I %-16s %-16s %s", d[7], d[4], d[11].equals("P") ? "P" : ""));
			}
		} else if (op.equals("ROUTE") || op.equals("GATE")) {
			boolean gate = op.equals("GATE");
			boolean detail = arg.equals("DETAIL");
			Vector routes = data.table("routes");
			add(v, gate ? "EZZ2755I KNOWN GATEWAYS:" : "EZZ2755I ROUTING INFORMATION:");
			add(v, "EZZ2756I DESTINATION      GATEWAY          LINK     " + (gate ? "SUBNET MASK      " : "FLAGS ")
					+ (detail ? "TYPE COST" : ""));
			for (int i = 0; i < routes.size(); i++) {
				String[] r = (String[]) routes.elementAt(i);
				boolean direct = r[2].equals("0.0.0.0");
				String flags = "U" + (direct ? "" : "G") + (r[1].equals("255.255.255.255") ? "H" : "");
				add(v, fmt("EZZ2757I %-16s %-16s %-8s %s%s", r[1].equals("0.0.0.0") ? "DEFAULT" : r[0],
						direct ? "<DIRECT>" : r[2], r[3], gate ? fmt("%-16s ", r[1]) : fmt("%-5s ", flags),
						detail ? fmt("%-4s %s", r[4], r[5]) : ""));
			}
		} else if (op.equals("PORTLIST")) {
			add(v, "EZZ2350I PORT# PROT USER");
			rows(v, data.table("portlist"), "EZZ2351I %-5s %-4s %s");
		} else if (op.equals("UP")) {
			add(v, "EZZ2501I " + stack[0] + " STARTED AT " + stack[3] + " ON " + stack[2]);
		} else if (op.equals("CONFIG") || op.equals("CACHINFO") || op.equals("SLAP")) {
			Vector values = data.table("netstat-values");
			for (int i = 0; i < values.size(); i++) {
				String[] n = (String[]) values.elementAt(i);
				if (n[0].equals(op))
					add(v, "EZZ2730I " + n[1] + ": " + n[2]);
			}
		} else if (op.equals("VIPADYN") || op.equals("VDPT") || op.equals("VCRT")) {
			Vector dvipa = data.table("dvipa");
			Vector seen = new Vector();
			add(v, op.equals("VIPADYN") ? "EZZ2710I IP ADDRESS       STATUS"
					: op.equals("VDPT") ? "EZZ2710I DEST IPADDR      DPORT DESTXCF ADDR     TOTALCONN"
							: "EZZ2710I DEST                   SOURCE                 DESTXCF ADDR");
			for (int i = 0; i < dvipa.size(); i++) {
				String[] d = (String[]) dvipa.elementAt(i);
				int n = 0;
				for (int j = 0; j < conns.size(); j++) {
					String[] c = (String[]) conns.elementAt(j);
					if (c[2].equals(d[0]) && c[3].equals(d[1])) {
						n++;
						if (op.equals("VCRT"))
							add(v, fmt("EZZ2711I %-22s %-22s %s", d[0] + ".." + d[1], c[4] + ".." + c[5], d[2]));
					}
				}
				if (op.equals("VDPT"))
					add(v, fmt("EZZ2711I %-16s %-5s %-16s %s", d[0], d[1], d[2], "" + n));
				else if (op.equals("VIPADYN") && !seen.contains(d[0])) {
					seen.addElement(d[0]);
					add(v, fmt("EZZ2711I %-16s %s", d[0], d[3]));
				}
			}
		} else if (op.equals("HELP")) {
			for (int i = 0; i < OPTIONS.length; i++)
				add(v, "EZZ2390I NETSTAT " + OPTIONS[i]);
		} else
			return null;
		return v;
	}

	/** PING address [( LENGTH n COUNT n TIMEOUT n]: an answer per echo from the address's route and reach. */
	Vector ping(String[] w, Data data) {
		String ip = address(w[1], data);
		Hashtable o = options(w);
		if (ip == null || o == null)
			return null;
		int count = option(o, "COUNT", 1);
		int timeout = option(o, "TIMEOUT", 10);
		int ms = reach(ip, data);
		Vector v = new Vector();
		add(v, "CS " + stack(data)[1] + ": Pinging host " + named(ip, data) + ". Use ATTN to interrupt.");
		for (int i = 1, ok = 0; i <= count; i++) {
			if (ms < 0 || ms > timeout * 1000)
				add(v, "PING: Ping #" + i + " timed out");
			else
				add(v, "PING: Ping #" + i + " response took " + fmt("%d.%03d", ms / 1000, ms % 1000)
						+ " seconds. Successes so far " + (++ok) + ".");
		}
		return v;
	}

	/** TRACERTE address ( MAX n [TRY n PORT n WAIT n]: the hops of the address's route (its gateway, itself). */
	Vector traceRte(String[] w, Data data) {
		String ip = address(w[1], data);
		Hashtable o = options(w);
		if (ip == null || o == null)
			return null;
		int max = option(o, "MAX", 30);
		int tries = option(o, "TRY", 3);
		int wait = option(o, "WAIT", 5);
		String[] r = route(ip, data);
		Vector hops = new Vector();
		if (r != null && !r[2].equals("0.0.0.0") && !r[2].equals(ip))
			hops.addElement(r[2]);
		hops.addElement(ip);
		Vector v = new Vector();
		add(v, "Trace route to " + named(ip, data));
		for (int i = 0; i < hops.size() && i < max; i++) {
			String hop = (String) hops.elementAt(i);
			int ms = reach(hop, data);
			boolean answers = ms >= 0 && ms <= wait * 1000;
			StringBuffer b = new StringBuffer(fmt("%3d  ", i + 1) + (answers ? named(hop, data) : ""));
			for (int t = 0; t < tries; t++)
				b.append(answers ? "  " + ms + " ms" : "  *");
			add(v, b.toString());
		}
		return v;
	}

	/** A VTAM command; null when it is not one. */
	Vector vtam(String text, Data data) {
		String[] p = text.toUpperCase().split(",");
		String[] verb = Data.fields(p[0]);
		Hashtable k = keywords(p, 1);
		if (verb.length != 2 || !verb[1].equals("NET") || k == null)
			return null;
		Vector v = new Vector();
		if (verb[0].equals("D") && k.containsKey("CSM"))
			return csm((String) k.get("OWNERID"), data);
		String id = (String) k.get(k.containsKey("TRLE") ? "TRLE" : "ID");
		String[] node = find(data.table("vtam"), 0, id);
		String[] trle = find(data.table("trl"), 0, id);
		if (verb[0].equals("D")) {
			add(v, "IST097I DISPLAY ACCEPTED");
			if (k.containsKey("BFRUSE")) {
				add(v, "IST350I DISPLAY TYPE = BUFFER POOL DATA");
				add(v, "IST632I BUFF     BUFF   CURR   CURR    MAX    MAX  TIMES EXP/CONT   EXP");
				add(v, "IST633I ID       SIZE  TOTAL  AVAIL  TOTAL   USED    EXP THRESHOLD INCR");
				rows(v, data.table("vtam-buffers"), "IST356I %-8s %4s %6s %6s %6s %6s %6s %-9s %4s");
			} else if (k.containsKey("TRL") && id == null) {
				Vector trl = data.table("trl");
				add(v, "IST350I DISPLAY TYPE = TRL");
				add(v, "IST1954I TRL MAJOR NODE = ISTTRL");
				rows(v, trl, "IST1314I TRLE = %-8s STATUS = %-6s CONTROL = %3$s");
				add(v, "IST1454I " + trl.size() + " TRLE(S) DISPLAYED");
			} else if (id == null) {
				return null;
			} else if (node != null) {
				add(v, "IST075I NAME = " + node[0] + ", TYPE = " + node[1]);
				add(v, "IST486I STATUS= " + node[2] + ", DESIRED STATE= " + node[2]);
				add(v, "IST231I " + node[1] + " MAJOR NODE = " + node[3]);
				if (k.containsKey("E"))
					add(v, fmt("IST171I ACTIVE SESSIONS = %010d, SESSION REQUESTS = 0000000000", Integer.valueOf(node[4])));
			} else if (trle != null) {
				String dev = trle[1].equals("ACTIV") ? " STATUS = ACTIVE STATE = ONLINE" : " STATUS = RESET STATE = OFFLINE";
				add(v, "IST075I NAME = " + trle[0] + ", TYPE = TRLE");
				add(v, "IST1954I TRL MAJOR NODE = ISTTRL");
				add(v, "IST486I STATUS= " + trle[1] + ", DESIRED STATE= " + trle[1]);
				add(v, "IST087I TYPE = LEASED, CONTROL = " + trle[2] + ", HPDT = YES");
				add(v, "IST1221I WRITE DEV = " + trle[4] + dev);
				add(v, "IST1221I READ DEV = " + trle[3] + dev);
			} else
				add(v, "IST453I ID PARAMETER VALUE " + id + " NOT VALID");
			add(v, "IST314I END");
		} else if (id == null || !verb[0].equals("F") && !verb[0].equals("V")
				|| verb[0].equals("V") && !k.containsKey("ACT") && !k.containsKey("INACT")) {
			return null;
		} else if (node == null && trle == null) {
			add(v, "IST453I ID PARAMETER VALUE " + id + " NOT VALID");
		} else if (verb[0].equals("F")) {
			add(v, "IST097I MODIFY ACCEPTED");
		} else {
			boolean act = k.containsKey("ACT");
			if (node != null)
				node[2] = act ? "ACTIV" : "INACT";
			else
				trle[1] = act ? "ACTIV" : "INACT";
			add(v, "IST097I VARY ACCEPTED");
			add(v, act ? "IST093I " + id + " ACTIVE" : "IST105I " + id + " NODE NOW INACTIVE");
		}
		return v;
	}

	/** D NET,CSM: the pools and their totals; with OWNERID=id or ALL: the storage of each owner. */
	Vector csm(String owner, Data data) {
		Vector v = new Vector();
		add(v, "IVT5508I DISPLAY ACCEPTED");
		if (owner == null) {
			Vector pools = data.table("csm");
			Vector sources = new Vector();
			add(v, "IVT5529I PROCESSING DISPLAY CSM COMMAND - OWNERID NOT SPECIFIED");
			add(v, "IVT5530I BUFFER BUFFER");
			add(v, "IVT5531I SIZE   SOURCE                INUSE       FREE      TOTAL");
			add(v, "IVT5532I ------------------------------------------------------------");
			for (int i = 0; i < pools.size(); i++) {
				String[] b = (String[]) pools.elementAt(i);
				add(v, fmt("IVT5533I %-6s %-16s %9sK %9sK %9dK", b[0], b[1], b[2], b[3],
						Long.parseLong(b[2]) + Long.parseLong(b[3])));
				if (!sources.contains(b[1]))
					sources.addElement(b[1]);
			}
			add(v, "IVT5532I ------------------------------------------------------------");
			long all = 0, ecsa = 0;
			for (int s = 0; s < sources.size(); s++) {
				long in = 0, free = 0;
				for (int i = 0; i < pools.size(); i++) {
					String[] b = (String[]) pools.elementAt(i);
					if (b[1].equals(sources.elementAt(s))) {
						in += Long.parseLong(b[2]);
						free += Long.parseLong(b[3]);
					}
				}
				add(v, fmt("IVT5534I TOTAL  %-16s %9dK %9dK %9dK", sources.elementAt(s), in, free, in + free));
				all += in + free;
				if (sources.elementAt(s).equals("ECSA"))
					ecsa += in + free;
			}
			Vector limits = data.table("csm-limits");
			String[] l = limits.isEmpty() ? new String[] { "0", "0", "0", "0" } : (String[]) limits.firstElement();
			add(v, "IVT5538I FIXED MAXIMUM = " + l[0] + "K  FIXED CURRENT = " + all + "K");
			add(v, "IVT5541I FIXED MAXIMUM USED = " + l[1] + "K SINCE LAST DISPLAY CSM");
			add(v, "IVT5539I ECSA MAXIMUM = " + l[2] + "K  ECSA CURRENT = " + ecsa + "K");
			add(v, "IVT5541I ECSA MAXIMUM USED = " + l[3] + "K SINCE LAST DISPLAY CSM");
		} else {
			Vector owners = data.table("csm-owners");
			Vector seen = new Vector();
			add(v, "IVT5549I PROCESSING DISPLAY CSM COMMAND - OWNERID SPECIFIED");
			for (int i = 0; i < owners.size(); i++) {
				String[] o = (String[]) owners.elementAt(i);
				if (seen.contains(o[0]) || !owner.equals("ALL") && !owner.equals(o[0]))
					continue;
				seen.addElement(o[0]);
				add(v, "IVT5551I SIZE   SOURCE           AMOUNT ALLOCATED");
				add(v, "IVT5552I ------------------------------------------");
				long total = 0;
				for (int j = i; j < owners.size(); j++) {
					String[] b = (String[]) owners.elementAt(j);
					if (b[0].equals(o[0])) {
						add(v, fmt("IVT5553I %-6s %-16s %16sK", b[2], b[3], b[4]));
						total += Long.parseLong(b[4]);
					}
				}
				add(v, "IVT5556I TOTAL FOR OWNERID " + o[0] + " = " + total + "K");
				add(v, "IVT5557I OWNERID = " + o[0] + "  JOBNAME = " + o[1]);
			}
			if (seen.isEmpty())
				add(v, "IVT5562I OWNERID " + owner + " NOT FOUND");
		}
		add(v, "IVT5599I END");
		return v;
	}

	/** An MVS command [D TCPIP,stack,]OMPROUTE,...: OSPF, RIP and the route table; null when it is not one. */
	Vector mvs(String text, Data data) {
		String[] p = text.toUpperCase().split(",");
		int at = 0;
		if (p.length > 2 && p[0].trim().equals("D TCPIP")) {
			if (p[1].trim().length() > 0 && !p[1].trim().equals(stack(data)[0]))
				return null;
			at = 2;
		}
		Hashtable k = keywords(p, at + 1);
		if (p.length <= at + 1 || !p[at].trim().equals("OMPROUTE") || k == null)
			return null;
		StringBuffer c = new StringBuffer();
		for (int i = at + 1; i < p.length; i++)
			if (p[i].indexOf('=') < 0)
				c.append(c.length() > 0 ? "," : "").append(p[i].trim());
		String cmd = c.toString();
		Vector ifcs = data.table("ospf-interfaces");
		Vector nbrs = data.table("ospf-neighbors");
		Vector lsas = data.table("ospf-lsas");
		Vector rips = data.table("rip-interfaces");
		Vector filters = data.table("rip-filters");
		String self = ifcs.isEmpty() ? "0.0.0.0" : ((String[]) ifcs.firstElement())[0];
		Vector v = new Vector();
		boolean all = cmd.equals("OSPF,LIST,ALL");
		if (all || cmd.equals("OSPF,LIST,AREAS")) {
			add(v, "EZZ7832I AREA CONFIGURATION");
			add(v, "AREA ID          AUTYPE     STUB? DEFAULT-COST IMPORT-SUMMARIES?");
			rows(v, data.table("ospf-areas"), "%-16s %-10s %-5s %12s %s");
		}
		if (all || cmd.equals("OSPF,LIST,INTERFACES")) {
			add(v, "EZZ7833I INTERFACE CONFIGURATION");
			add(v, "IP ADDRESS       AREA             COST HELLO  DEAD TYPE");
			rows(v, ifcs, "%1$-16s %3$-16s %7$4s %8$5s %9$5s %4$s");
		}
		for (int i = 0; i < 2; i++) {
			String type = i == 0 ? "NBMA" : "VLINK";
			if (all || cmd.equals(i == 0 ? "OSPF,LIST,NBMA" : "OSPF,LIST,VLINKS")) {
				add(v, i == 0 ? "EZZ7834I NBMA CONFIGURATION" : "EZZ7836I VIRTUAL LINK CONFIGURATION");
				add(v, i == 0 ? "INTERFACE ADDR   INTERFACE NAME" : "VIRTUAL ENDPOINT TRANSIT AREA     HELLO  DEAD");
				for (int j = 0; j < ifcs.size(); j++) {
					String[] f = (String[]) ifcs.elementAt(j);
					if (f[3].equals(type))
						add(v, i == 0 ? fmt("%-16s %s", f[0], f[1]) : fmt("%-16s %-16s %5s %5s", f[0], f[2], f[7], f[8]));
				}
			}
		}
		if (all || cmd.equals("OSPF,LIST,NEIGHBORS")) {
			add(v, "EZZ7835I NEIGHBOR CONFIGURATION");
			add(v, "NEIGHBOR ADDR    INTERFACE        DR ELIGIBLE?");
			for (int i = 0; i < nbrs.size(); i++) {
				String[] n = (String[]) nbrs.elementAt(i);
				add(v, fmt("%-16s %-16s %s", n[0], n[3], n[4].equals("0") ? "NO" : "YES"));
			}
		}
		String name = (String) k.get("NAME");
		if (cmd.equals("OSPF,INTERFACE") && name == null) {
			add(v, "EZZ7849I INTERFACES");
			add(v, "IFC ADDRESS      PHYS         ASSOC AREA       TYPE   STATE  #NBRS  #ADJS");
			for (int i = 0; i < ifcs.size(); i++) {
				String[] f = (String[]) ifcs.elementAt(i);
				add(v, fmt("%-16s %-12s %-16s %-6s %-6s %5d  %5d", f[0], f[1], f[2], f[3], f[4],
						neighbors(nbrs, f[1], false), neighbors(nbrs, f[1], true)));
			}
		} else if (cmd.equals("OSPF,INTERFACE")) {
			String[] f = find(ifcs, 1, name);
			f = f != null ? f : find(ifcs, 0, name);
			add(v, "EZZ7850I INTERFACE DETAILS");
			if (f == null)
				add(v, "INTERFACE " + name + " NOT FOUND");
			else
				pairs(v, new String[] { "INTERFACE ADDRESS:", f[0], "ATTACHED AREA:", f[2], "PHYSICAL INTERFACE:", f[1],
						"INTERFACE MASK:", f[5], "INTERFACE TYPE:", f[3], "STATE:", f[4], "HELLO INTERVAL:", f[7],
						"DEAD INTERVAL:", f[8], "INTERFACE COST:", f[6], "# NEIGHBORS:", "" + neighbors(nbrs, f[1], false),
						"# ADJACENCIES:", "" + neighbors(nbrs, f[1], true) });
		} else if (cmd.equals("OSPF,NEIGHBOR") && !k.containsKey("IPADDR")) {
			add(v, "EZZ7851I NEIGHBOR SUMMARY");
			add(v, "NEIGHBOR ADDR    NEIGHBOR ID      STATE    PRI IFC");
			rows(v, nbrs, "%1$-16s %2$-16s %3$-6s %5$5s %4$s");
		} else if (cmd.equals("OSPF,NEIGHBOR")) {
			String[] n = find(nbrs, 0, (String) k.get("IPADDR"));
			add(v, "EZZ7852I NEIGHBOR DETAILS");
			if (n == null)
				add(v, "NEIGHBOR " + k.get("IPADDR") + " NOT FOUND");
			else
				pairs(v, new String[] { "NEIGHBOR IP ADDRESS:", n[0], "OSPF ROUTER ID:", n[1], "NEIGHBOR STATE:", n[2],
						"PHYSICAL INTERFACE:", n[3], "DR PRIORITY:", n[4] });
		} else if (cmd.equals("OSPF,DATABASE") && k.containsKey("AREAID") || cmd.equals("OSPF,EXTERNAL")) {
			String area = (String) k.get("AREAID");
			add(v, "EZZ7853I AREA LINK STATE DATABASE");
			add(v, "TYPE LS DESTINATION   LS ORIGINATOR     SEQNO     AGE   XSUM");
			int n = 0;
			for (int i = 0; i < lsas.size(); i++) {
				String[] l = (String[]) lsas.elementAt(i);
				if (area == null ? l[1].equals("5") : l[0].equals(area) && !l[1].equals("5")) {
					add(v, fmt(" %-3s %-16s  %-16s  %-9s %-5s %s", l[1], l[2], l[3], l[4], l[5], l[6]));
					n++;
				}
			}
			add(v, "# ADVERTISEMENTS:      " + n);
		} else if (cmd.equals("OSPF,LSA")) {
			String[] f = null;
			for (int i = 0; i < lsas.size() && f == null; i++) {
				String[] l = (String[]) lsas.elementAt(i);
				if (l[1].equals(k.get("LSTYPE")) && l[2].equals(k.get("LSID")) && l[3].equals(k.get("ORIG"))
						&& l[0].equals(k.get("AREAID")))
					f = l;
			}
			add(v, "EZZ7880I LSA DETAILS");
			if (f == null)
				add(v, "LSA " + k.get("LSID") + " NOT FOUND");
			else
				pairs(v, new String[] { "LS AREA:", f[0], "LS TYPE:", f[1], "LS DESTINATION (ID):", f[2], "LS ORIGINATOR:",
						f[3], "LS SEQUENCE NO:", f[4], "LS AGE:", f[5], "LS CHECKSUM:", f[6] });
		} else if (cmd.equals("OSPF,DBSIZE")) {
			add(v, "EZZ7854I LINK STATE DATABASE SIZE");
			pairs(v, new String[] { "# ROUTER-LSAS:", "" + lsas(lsas, null, "1"), "# NETWORK-LSAS:", "" + lsas(lsas, null, "2"),
					"# SUMMARY-LSAS:", "" + lsas(lsas, null, "3"), "# SUMMARY ROUTER-LSAS:", "" + lsas(lsas, null, "4"),
					"# AS EXTERNAL-LSAS:", "" + lsas(lsas, null, "5") });
		} else if (cmd.equals("OSPF,AREASUM")) {
			Vector areas = data.table("ospf-areas");
			add(v, "EZZ7855I AREA SUMMARY");
			add(v, "AREA ID          AUTHENTICATION   #IFCS  #NETS  #RTRS  #SUMS");
			for (int i = 0; i < areas.size(); i++) {
				String[] a = (String[]) areas.elementAt(i);
				int n = 0;
				for (int j = 0; j < ifcs.size(); j++)
					if (((String[]) ifcs.elementAt(j))[2].equals(a[0]))
						n++;
				add(v, fmt("%-16s %-16s %5d  %5d  %5d  %5d", a[0], a[1], n, lsas(lsas, a[0], "2"), lsas(lsas, a[0], "1"),
						lsas(lsas, a[0], "34")));
			}
		} else if (cmd.equals("OSPF,ROUTERS")) {
			add(v, "EZZ7856I OSPF ROUTERS");
			add(v, "DTYPE RTYPE DESTINATION      AREA             COST  AGE   NEXT HOP(S)");
			for (int i = 0; i < lsas.size(); i++) {
				String[] l = (String[]) lsas.elementAt(i);
				if (!l[1].equals("1") || l[3].equals(self))
					continue;
				String[] n = find(nbrs, 1, l[3]);
				String[] f = n == null ? null : find(ifcs, 1, n[3]);
				add(v, fmt("RTR   SPF   %-16s %-16s %-5s %-5s %s", l[3], l[0], f == null ? "-" : f[6], l[5],
						n == null ? "-" : n[0]));
			}
		} else if (cmd.equals("OSPF,STATISTICS")) {
			add(v, "EZZ7857I OSPF STATISTICS");
			pairs(v, new String[] { "OSPF ROUTER ID:", self, "# AREAS:", "" + data.table("ospf-areas").size(),
					"# INTERFACES:", "" + ifcs.size(), "# NEIGHBORS:", "" + nbrs.size(), "# ADJACENCIES:",
					"" + neighbors(nbrs, null, true), "# LSAS IN DATABASE:", "" + lsas.size() });
		}
		boolean rip = cmd.equals("RIP,LIST,ALL");
		if (rip) {
			add(v, "EZZ7843I RIP CONFIGURATION");
			pairs(v, new String[] { "RIP:", rips.isEmpty() ? "DISABLED" : "ENABLED" });
		}
		if (rip || cmd.equals("RIP,LIST,INTERFACES")) {
			add(v, "EZZ7844I RIP INTERFACE CONFIGURATION");
			add(v, "IFC ADDRESS      IFC NAME         SEND   RECEIVE METRIC");
			rows(v, rips, "%-16s %-16s %-6s %-7s %s");
		}
		if (rip || cmd.equals("RIP,LIST,ACCEPTED")) {
			add(v, "EZZ7845I RIP ROUTES TO BE ACCEPTED");
			for (int i = 0; i < filters.size(); i++) {
				String[] f = (String[]) filters.elementAt(i);
				if (f[0].equals("ACCEPT"))
					add(v, "ACCEPT RIP UPDATES ALWAYS FOR: " + f[1]);
			}
		}
		if (cmd.equals("RIP,INTERFACE") && name != null) {
			String[] f = find(rips, 1, name);
			f = f != null ? f : find(rips, 0, name);
			add(v, "EZZ7859I RIP INTERFACE DETAILS");
			if (f == null)
				add(v, "INTERFACE " + name + " NOT FOUND");
			else
				pairs(v, new String[] { "INTERFACE ADDRESS:", f[0], "INTERFACE NAME:", f[1], "SEND:", f[2], "RECEIVE:", f[3],
						"METRIC:", f[4] });
		} else if (cmd.equals("RIP,FILTERS")) {
			add(v, "EZZ7846I GLOBAL RIP FILTERS");
			for (int i = 0; i < filters.size(); i++) {
				String[] f = (String[]) filters.elementAt(i);
				if (!f[0].equals("ACCEPT"))
					pairs(v, new String[] { f[0].equals("IGNORE") ? "IGNORE RIP NEIGHBOR:" : f[0] + " ONLY:", f[1] });
			}
		} else if (cmd.equals("RTTABLE") && !k.containsKey("DEST")) {
			Vector routes = data.table("routes");
			add(v, "EZZ7847I ROUTING TABLE");
			add(v, "TYPE   DEST NET         MASK      COST    AGE     NEXT HOP(S)");
			for (int i = 0; i < routes.size(); i++) {
				String[] r = (String[]) routes.elementAt(i);
				add(v, fmt("%-6s %-16s %-9X %-7s %-7s %s", r[4], r[0], bits(r[1]), r[5], r[6],
						r[2].equals("0.0.0.0") ? r[3] : r[2]));
			}
		} else if (cmd.equals("RTTABLE")) {
			String dest = (String) k.get("DEST");
			if (!isAddress(dest))
				return null;
			String[] r = route(dest, data);
			add(v, "EZZ7874I ROUTE EXPANSION");
			if (r == null)
				add(v, "NO ROUTE TO " + dest);
			else
				pairs(v, new String[] { "DESTINATION:", r[0], "MASK:", r[1], "ROUTE TYPE:", r[4], "DISTANCE:", r[5],
						"AGE:", r[6], "NEXT HOP(S):", r[2].equals("0.0.0.0") ? r[3] : r[2] });
		}
		return v.isEmpty() ? null : v;
	}

	/** Adds a line; DoNetstat joins a line of 18 bytes or less to the one before, so none is that short. */
	static void add(Vector v, String line) {
		v.addElement(line.length() > 18 ? line : fmt("%-19s", line));
	}

	static String fmt(String format, Object... args) {
		return String.format(format, args);
	}

	/** Adds each record of a table as a line in a format. */
	static void rows(Vector v, Vector table, String format) {
		for (int i = 0; i < table.size(); i++)
			add(v, fmt(format, (Object[]) table.elementAt(i)));
	}

	/** Adds "label value" lines from label, value pairs. */
	static void pairs(Vector v, String[] lv) {
		for (int i = 0; i + 1 < lv.length; i += 2)
			add(v, fmt("%-24s%s", lv[i], lv[i + 1]));
	}

	/** The first record whose field equals the value (either case); null if none or no value. */
	static String[] find(Vector table, int field, String value) {
		for (int i = 0; value != null && i < table.size(); i++)
			if (((String[]) table.elementAt(i))[field].equalsIgnoreCase(value))
				return (String[]) table.elementAt(i);
		return null;
	}

	/** The "KEY=value" and "KEY" parameters from p[from] on; null when a value is empty. */
	static Hashtable keywords(String[] p, int from) {
		Hashtable k = new Hashtable();
		for (int i = from; i < p.length; i++) {
			int e = p[i].indexOf('=');
			String value = e < 0 ? "" : p[i].substring(e + 1).trim();
			if (e >= 0 && value.length() == 0)
				return null;
			k.put((e < 0 ? p[i] : p[i].substring(0, e)).trim(), value);
		}
		return k;
	}

	/** The "( KEYWORD number ..." options after a command's address; null when one is not a number. */
	static Hashtable options(String[] w) {
		Hashtable o = new Hashtable();
		if (w.length > 2 && !w[2].equals("("))
			return null;
		for (int i = 3; i < w.length && !w[i].equals(")"); i += 2) {
			if (i + 1 >= w.length || !w[i + 1].matches("[0-9]{1,5}"))
				return null;
			o.put(w[i], Integer.valueOf(w[i + 1]));
		}
		return o;
	}

	static int option(Hashtable o, String key, int dflt) {
		return o.containsKey(key) ? ((Integer) o.get(key)).intValue() : dflt;
	}

	static String[] stack(Data data) {
		Vector s = data.table("stack");
		return s.isEmpty() ? new String[] { "TCPIP", "", "", "" } : (String[]) s.firstElement();
	}

	static boolean isAddress(String s) {
		if (!s.matches("[0-9]{1,3}(\\.[0-9]{1,3}){3}"))
			return false;
		String[] b = s.split("\\.");
		for (int i = 0; i < 4; i++)
			if (Integer.parseInt(b[i]) > 255)
				return false;
		return true;
	}

	static long bits(String dotted) {
		String[] b = dotted.split("\\.");
		long n = 0;
		for (int i = 0; i < 4; i++)
			n = n * 256 + Integer.parseInt(b[i]);
		return n;
	}

	/** The address a name or address stands for (the dns table gives names); null if none. */
	static String address(String s, Data data) {
		if (isAddress(s))
			return s;
		String[] d = find(data.table("dns"), 1, s);
		return d == null ? null : d[0];
	}

	/** "NAME (address)" when the dns table names the address, else the address. */
	static String named(String ip, Data data) {
		String[] d = find(data.table("dns"), 0, ip);
		return d == null ? ip : d[1] + " (" + ip + ")";
	}

	/** The route with the longest mask that holds the address; null if none. */
	static String[] route(String ip, Data data) {
		Vector routes = data.table("routes");
		String[] best = null;
		for (int i = 0; i < routes.size(); i++) {
			String[] r = (String[]) routes.elementAt(i);
			long mask = bits(r[1]);
			if ((bits(ip) & mask) == (bits(r[0]) & mask) && (best == null || mask > bits(best[1])))
				best = r;
		}
		return best;
	}

	/** The round trip to an address in ms; -1 when it has no route or does not answer. */
	static int reach(String ip, Data data) {
		String[] r = find(data.table("reach"), 0, ip);
		return r == null || route(ip, data) == null ? -1 : Integer.parseInt(r[1]);
	}

	/** The neighbors on an interface (all when null), only the adjacent (FULL) ones if asked. */
	static int neighbors(Vector nbrs, String ifc, boolean full) {
		int n = 0;
		for (int i = 0; i < nbrs.size(); i++) {
			String[] r = (String[]) nbrs.elementAt(i);
			if ((ifc == null || r[3].equals(ifc)) && (!full || r[2].equals("FULL")))
				n++;
		}
		return n;
	}

	/** The link state advertisements of an area (all when null) whose type is one of types. */
	static int lsas(Vector lsas, String area, String types) {
		int n = 0;
		for (int i = 0; i < lsas.size(); i++) {
			String[] l = (String[]) lsas.elementAt(i);
			if ((area == null || l[0].equals(area)) && types.indexOf(l[1]) >= 0)
				n++;
		}
		return n;
	}
}
