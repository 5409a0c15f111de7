package hostagent;

import java.io.IOException;
import java.util.Vector;

/**
 * Operator commands: the TSO-style text commands NETSTAT, PING and TRACERTE (0x119).
 */
public class Commands implements Handler {

	public boolean handle(Request req, Reply out, Data data) throws IOException {
		switch (req.command) {
		case 0x119:
			String text = req.ebcdic(req.s16());
			Vector lines = netstat(text, data);
			out.s16(0);
			out.s16(0);
			out.s32(0);
			out.s32(lines.size());
			for (int i = 0; i < lines.size(); i++) {
				String line = (String) lines.elementAt(i);
				out.s16(line.length());
				out.ebcdic(line, line.length());
			}
			return true;
		}
		return false;
	}

	/** The lines a text command answers. */
	Vector netstat(String text, Data data) {
		String[] w = Data.fields(text.toUpperCase());
		if (w.length > 1 && w[0].equals("NETSTAT") && w[1].equals("SOCKETS"))
			return Home.netstatSockets(data);
		return new Vector();
	}
}
