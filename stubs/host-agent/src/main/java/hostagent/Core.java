package hostagent;

import java.io.IOException;
import java.util.Vector;

/**
 * Part of the stand-in for the host agent, not the real agent.
 * Logon, hosts, profiles and names: the SAF option and its verification (0x95, 0x96), the
 * user lists (0x09), the host list (0x03), the profiles (0x92 define, 0x93 get, 0x94 delete)
 * and reverse names for addresses (0x90).
 *
 * Tables: saf (option), users (list id password: 1 Master, 2 PM, 3 OM), saf-users (id password
 * access digit), hosts (ip port name), profiles (key data), dns (ip name).
 */
public class Core implements Handler {

	/** The scramble the console applies to user ids and passwords (clear letter -> sent letter). */
	static final String CLEAR = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	static final String SENT = "*%$A#(K>JGFMR&I12390XCB@ZQPD78)\"-=?W";

	public static String scramble(String s) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			int p = CLEAR.indexOf(s.charAt(i));
			if (p >= 0)
				b.append(SENT.charAt(p));
		}
		return b.toString();
	}

	public static String unscramble(String s) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			int p = SENT.indexOf(s.charAt(i));
			if (p >= 0)
				b.append(CLEAR.charAt(p));
		}
		return b.toString();
	}

	public boolean handle(Request req, Reply out, Data data) throws IOException {
		switch (req.command) {
		case 0x95:
			out.s16(0);
			out.s16(0);
			out.s16(Data.num(data.value("saf", "0")));
			return true;
		case 0x96:
			verify(req, out, data);
			return true;
		case 0x09:
			users(req.s16(), out, data);
			return true;
		case 0x03:
			hosts(out, data);
			return true;
		case 0x92:
		case 0x93:
		case 0x94:
			profile(req, out, data);
			return true;
		case 0x90:
			names(req, out, data);
			return true;
		}
		return false;
	}

	void verify(Request req, Reply out, Data data) throws IOException {
		String id = req.ebcdic(8);
		String pw = req.ebcdic(8);
		req.s16();
		req.s16();
		Vector v = data.table("saf-users");
		for (int i = 0; i < v.size(); i++) {
			String[] u = (String[]) v.elementAt(i);
			if (u[0].equalsIgnoreCase(id) && u[1].equalsIgnoreCase(pw)) {
				out.s16(0);
				out.s16(0);
				out.s16(Data.num(u[2]));
				return;
			}
		}
		out.s16(8);
		out.s16(4);
		out.s16(2);
	}

	void users(int list, Reply out, Data data) throws IOException {
		Vector v = data.table("users");
		Vector mine = new Vector();
		for (int i = 0; i < v.size(); i++) {
			String[] u = (String[]) v.elementAt(i);
			if (Data.num(u[0]) == list)
				mine.addElement(u);
		}
		out.h12(mine.isEmpty() ? 20 : 0, 0, mine.size());
		for (int i = 0; i < mine.size(); i++) {
			String[] u = (String[]) mine.elementAt(i);
			out.ebcdic(scramble(u[1].toUpperCase()), 8);
			out.ebcdic(scramble(u[2].toUpperCase()), 8);
		}
	}

	void hosts(Reply out, Data data) throws IOException {
		Vector v = data.table("hosts");
		if (v.isEmpty()) {
			out.h12(17, 5, 0);
			return;
		}
		out.h12(0, 0, v.size());
		for (int i = 0; i < v.size(); i++) {
			String[] h = (String[]) v.elementAt(i);
			out.ip(h[0]);
			out.s16(Data.num(h[1]));
			out.ebcdic(h[2], 16);
		}
	}

	void profile(Request req, Reply out, Data data) throws IOException {
		String key = req.ascii(32);
		Vector v = data.table("profiles");
		int at = -1;
		for (int i = 0; i < v.size() && at < 0; i++)
			if (((String[]) v.elementAt(i))[0].equals(key))
				at = i;
		if (req.command == 0x92) {
			String text = new String(req.bytes(req.s16()), java.nio.charset.StandardCharsets.ISO_8859_1);
			if (at >= 0)
				v.removeElementAt(at);
			v.addElement(new String[] { key, text });
		} else if (req.command == 0x94) {
			if (at >= 0)
				v.removeElementAt(at);
		} else if (at >= 0) {
			byte[] text = ((String[]) v.elementAt(at))[1].getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
			out.h12(0, 0, 0);
			out.s16(text.length);
			out.bytes(text);
			return;
		} else {
			out.h12(20, 0, 0);
			return;
		}
		out.s16(0);
		out.s16(0);
	}

	void names(Request req, Reply out, Data data) throws IOException {
		int n = req.s16();
		String[] ips = new String[n];
		for (int i = 0; i < n; i++)
			ips[i] = req.ip();
		out.h12(0, 0, n);
		Vector v = data.table("dns");
		for (int i = 0; i < n; i++) {
			String name = "";
			for (int j = 0; j < v.size(); j++)
				if (((String[]) v.elementAt(j))[0].equals(ips[i]))
					name = ((String[]) v.elementAt(j))[1];
			out.u8(name.length());
			out.ebcdic(name, name.length());
		}
	}
}
