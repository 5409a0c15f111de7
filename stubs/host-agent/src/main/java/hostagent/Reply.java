package hostagent;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Part of the stand-in for the host agent, not the real agent.
 * Writes a reply in the layouts the clients read.
 */
public class Reply {

	public final DataOutputStream out;

	Reply(DataOutputStream out) {
		this.out = out;
	}

	/** The usual 12-byte reply header: RC, reason, two ignored fields, entry count. */
	public void h12(int rc, int reason, int count) throws IOException {
		out.writeShort(rc);
		out.writeShort(reason);
		out.writeShort(0);
		out.writeInt(0);
		out.writeShort(count);
	}

	public void s16(int v) throws IOException {
		out.writeShort(v);
	}

	public void s32(int v) throws IOException {
		out.writeInt(v);
	}

	public void u8(int v) throws IOException {
		out.write(v);
	}

	public void bytes(byte[] b) throws IOException {
		out.write(b);
	}

	/** Text as n EBCDIC bytes, cut or padded with EBCDIC blanks. */
	public void ebcdic(String s, int n) throws IOException {
		out.write(Ebcdic.bytes(s, n));
	}

	/** Text as n ASCII bytes, cut or padded with blanks. */
	public void ascii(String s, int n) throws IOException {
		for (int i = 0; i < n; i++)
			out.write(i < s.length() ? s.charAt(i) : ' ');
	}

	/** A dotted-decimal address as four bytes. */
	public void ip(String dotted) throws IOException {
		StringTokenizer t = new StringTokenizer(dotted, ".");
		for (int i = 0; i < 4; i++)
			out.write(t.hasMoreTokens() ? Integer.parseInt(t.nextToken()) : 0);
	}

	/** The time of the data: a 10-byte EBCDIC date (MM/DD/YYYY) and an 8-byte time (HH:MM:SS). */
	public void stamp() throws IOException {
		java.util.Date now = new java.util.Date();
		ebcdic(new java.text.SimpleDateFormat("MM/dd/yyyy").format(now), 10);
		ebcdic(new java.text.SimpleDateFormat("HH:mm:ss").format(now), 8);
	}

	/** A value as an IBM System/360 short hexadecimal float. */
	public void ibm(double v) throws IOException {
		out.writeInt(ibmFloat(v));
	}

	public static int ibmFloat(double v) {
		if (v == 0)
			return 0;
		int sign = v < 0 ? 0x80000000 : 0;
		double m = Math.abs(v);
		int e = 64;
		while (m >= 1) {
			m /= 16;
			e++;
		}
		while (m < 1.0 / 16) {
			m *= 16;
			e--;
		}
		long f = Math.round(m * (1 << 24));
		if (f >= (1 << 24)) {
			f >>= 4;
			e++;
		}
		return sign | (e << 24) | (int) f;
	}
}
