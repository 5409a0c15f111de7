package hostagent;

import java.io.IOException;
import java.util.Vector;

/**
 * Resources and their monitoring: the resource list (0x06), the monitored list with its alert
 * settings (0x0F) and the response times of the monitored resources (0x41).
 *
 * Tables: resources (address name frequency packet1..packet4 monitored(yes/no) perfThreshold
 * availAlert), response (address packetSize minMs avgMs maxMs lossPercent samples).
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
		}
		return false;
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
