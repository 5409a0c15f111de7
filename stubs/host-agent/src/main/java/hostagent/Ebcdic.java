package hostagent;

import java.nio.charset.Charset;

/**
 * Part of the stand-in for the host agent, not the real agent.
 * EBCDIC (code page 1047) text as the host holds it.
 */
public class Ebcdic {

	static final Charset CP = Charset.forName("IBM1047");

	public static String text(byte[] b) {
		return new String(b, CP);
	}

	public static byte[] bytes(String s, int n) {
		byte[] b = new byte[n];
		byte[] t = s.getBytes(CP);
		for (int i = 0; i < n; i++)
			b[i] = i < t.length ? t[i] : (byte) 0x40;
		return b;
	}
}
