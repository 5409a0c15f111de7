package com.qualelio.util;

import java.net.InetAddress;
import java.util.StringTokenizer;

/**
 * This is a String utility class. It is static and only requires
 * to be used with {@link java.lang.String}s, so it may be used
 * much like the {@link java.lang.Math} class. There is no
 * state associated with <code>StringUtils</code>.
 * <P>
 */
public class StringUtils {
	/**
	 * the explicit definition of white space.
	 */
	public static final String WHITE_SPACE = " \t\n\r";

	/**
	 * private contructor, just a wrapper
	 */
	private StringUtils() {
	}

	/**
	 * Format a <code>byte</code> array to a hex <code>String</code>. Nulls
	 * will convert to an empty <code>String</code> (<code>""</code>).
	 * <P>
	 * @param byteBuf an array of <code>byte</code>s
	 * @return string formatted as hex, e.g. <code>12 ab cc</code>
	 */
	public static String formatByteBuf(byte[] byteBuf) {
		StringBuffer buf = new StringBuffer("");

		if (byteBuf != null)
			for (int i = 0; i < byteBuf.length; i++) {
				if (i > 0)
					buf.append(" ");
				// The mask drops sign-extended bits, so each byte gives exactly two digits. Byte
				// -1 (0xFF) shifted is -1, masked 15, giving "ff".
				buf.append(Integer.toHexString(0x0f & (byteBuf[i] >> 4)));
				buf.append(Integer.toHexString(0x0f & byteBuf[i]));
			}
		return (buf.toString());
	}

	/**
	 * Format a {@link java.lang.String String} to a hex string of bytes. The output
	 * uses the underlying encoding of the String, so non-ASCII and other
	 * non-representable characters will show influences.
	 *
	 * @param szIn a &quot;raw&quot; String
	 * @return the bytes of the string formatted as hex,
	 * e.g. <code>43 48 52 20 28 36 32 29</code>
	 */
	public static String formatStringAsBytes(String szIn) {
		StringBuffer buf = new StringBuffer("");

		if (szIn != null) {
			// Uses the platform default encoding, so the output varies with the runtime's charset.
			byte byteBuf[] = szIn.getBytes();

			for (int i = 0; i < byteBuf.length; i++) {
				if (i > 0)
					buf.append(" ");
				buf.append(Integer.toHexString(0x0f & (byteBuf[i] >> 4)));
				buf.append(Integer.toHexString(0x0f & byteBuf[i]));
			}
		}

		return buf.toString();
	}

	/**
	 * Check whether the bytes of a {@link java.lang.String String} are
	 * &quot;displayable.&quot; Any byte of the <code>String</code> which
	 * is not <i>printable</i> ASCII will cause this method to return
	 * <code>false</code>.
	 *
	 * @param szIn a &quot;raw&quot; String
	 * @return <code>true</code> if all the bytes of the <code>String</code>
	 * are printable ASCII characters or one of the whitespace characters
	 * <code>\t</code>, <code>\n</code> and <code>\r</code>.
	 */
	public static boolean isDisplayable(String szIn) {
		// A null String can never be displayable.
		if (szIn == null)
			return false;

		boolean bIsDisplayable = true;
		boolean bHaveRealInfo = false;
		byte flatBuf[] = szIn.getBytes();

		// A 0 byte skips the control check and does not set bHaveRealInfo.
		// Only a 0 byte after a printable character fails.
		for (int i = 0; i < flatBuf.length; i++) {
			// Continuation after a Null terminator makes bad Strings.
			// Once we find real characters, a Null terminator
			// is the usual way of indicating we are done.
			if (flatBuf[i] == 0 && true == bHaveRealInfo) {
				bIsDisplayable = false;
				break;
			}
			// Negative byte values? Invalid characters for our purposes.
			if (flatBuf[i] < 0) {
				bIsDisplayable = false;
				break;
			}
			// Control characters... Most of these won't work.
			if (0 < flatBuf[i] && flatBuf[i] < 0x20) {
				// Specifically, only these control characters will work.
				if (flatBuf[i] != 0x09 &&
					flatBuf[i] != 0x0A &&
					flatBuf[i] != 0x0D) {
					// Anything else, bail.
					return false;
				}
			}
			// Other invalid positive byte values, i.e. > 0x7E
			else if (flatBuf[i] > 0x7E) {
				return false;
			}
			// If we haven't hit any control characters, set this for real~
			else if (flatBuf[i] != 0) {
				bHaveRealInfo = true;
			}
		}

		return bIsDisplayable;
	}

	/**
	 * Split a <code>String</code> into its component tokens,
	 * which are separated by an explicit definition of whitespace.
	 *
	 * @param stringIn a <code>String</code>
	 * @return <code>stringIn</code> split by whitespace
	 *
	 * @see #WHITE_SPACE
	 */
	public static String[] split(String stringIn) {
		return (split(stringIn, WHITE_SPACE));
	}

	/**
	 * Split a <code>String</code> into its component tokens,
	 * which are separated by the given delimiter characters.
	 *
	 * @param stringIn a <code>String</code>
	 * @param delims the delimeter characters to split (in a <code>String</code>)
	 * @return <code>stringIn</code> split by <code>delims</code>
	 */
	public static String[] split(String stringIn, String delims) {
		String[] result = new String[0];

		// A null string or null delimiters give an empty array, never null.
		if (stringIn != null && delims != null) {
			StringTokenizer st = new StringTokenizer(stringIn, delims);
			int tokens = st.countTokens();
			// countTokens is taken before any token is read, so the array is exactly filled.
			result = new String[tokens];

			int i = 0;
			while (st.hasMoreElements()) {
				result[i++] = (String) st.nextElement();
			}

			Assert.notNull(result, "retVal"); // an internal error
		}

		return (result);
	}

	/**
	 * Generate a period-separated (or dot-separated) string, according
	 * to the contents of the <code>InetAddress</code>. This is only
	 * valid for IPv4 addresses.
	 * <P>
	 * @param addr an <code>InetAddress</code>
	 * @return the <code>String</code> description of the address
	 *
	 * @see InetAddress#getAddress()
	 */
	public static String generateDotSeperatedString(InetAddress addr) {
		if (addr == null)
			return null;

		return generateDotSeperatedString(addr.getAddress());
	}

	/**
	 * Generate a period-separated (or dot-separated) string from the
	 * passed bytes. This is only valid for IPv4 addresses.
	 *
	 * @param bytes an array of <code>byte</code>s which are really an IPv4 address
	 * @return the <code>String</code> description of the address
	 */
	public static String generateDotSeperatedString(byte[] bytes) {
		if (bytes == null)
			return (null);

		StringBuffer sb = new StringBuffer();

		// A dot follows every byte but the last. The & 0xFF reads each byte unsigned, so -64
		// prints as 192.
		for (int i = 0; i < bytes.length - 1; i++) {
			sb.append(bytes[i] & 0xFF);
			sb.append('.');
		}
		sb.append(bytes[bytes.length - 1] & 0xFF);

		return sb.toString();
	}
}
