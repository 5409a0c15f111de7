package hostagent;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Part of the stand-in for the host agent, not the real agent.
 * A request: the header the clients write, then the command's own fields read from {@link #in}.
 */
public class Request {

	public int port;
	public int length;
	public int command;
	/** User id and password fields (8 bytes each), and the 16 bytes after them. */
	public byte[] user = new byte[8];
	public byte[] password = new byte[8];
	public byte[] reserved = new byte[16];
	public final DataInputStream in;

	Request(DataInputStream in) {
		this.in = in;
	}

	/** Reads the 46 bytes every request starts with; null when the client sent nothing. */
	static Request read(DataInputStream in) throws IOException {
		Request r = new Request(in);
		try {
			in.readInt();
		} catch (EOFException e) {
			return null;
		}
		r.port = in.readUnsignedShort();
		r.length = in.readUnsignedShort();
		in.readInt();
		r.command = in.readUnsignedShort();
		in.readFully(r.user);
		in.readFully(r.password);
		in.readFully(r.reserved);
		return r;
	}

	/** Range layout: the six shorts at offset 32 that the reserved field carries (flag at 30 first). */
	public int rangeShort(int i) {
		return (short) (((reserved[2 * i] & 0xFF) << 8) | (reserved[2 * i + 1] & 0xFF));
	}

	public int s16() throws IOException {
		return in.readShort();
	}

	public int u16() throws IOException {
		return in.readUnsignedShort();
	}

	public int s32() throws IOException {
		return in.readInt();
	}

	public int u8() throws IOException {
		return in.readUnsignedByte();
	}

	public byte[] bytes(int n) throws IOException {
		byte[] b = new byte[n];
		in.readFully(b);
		return b;
	}

	/** n EBCDIC bytes as text, trimmed. */
	public String ebcdic(int n) throws IOException {
		return Ebcdic.text(bytes(n)).trim();
	}

	/** n ASCII bytes as text, trimmed. */
	public String ascii(int n) throws IOException {
		return new String(bytes(n), java.nio.charset.StandardCharsets.ISO_8859_1).trim();
	}

	/** Four address bytes as dotted decimal. */
	public String ip() throws IOException {
		return u8() + "." + u8() + "." + u8() + "." + u8();
	}
}
