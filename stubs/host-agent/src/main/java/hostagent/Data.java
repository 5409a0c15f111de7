package hostagent;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The stand-in's state: named tables of records, seeded from the data file.
 * File format: "[name]" starts a table; each other line is a record of blank-separated
 * fields ("double quotes" keep blanks inside a field); "#" starts a comment line.
 */
public class Data {

	final Hashtable tables = new Hashtable();

	public static Data load(String file) throws IOException {
		try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			return parse(r);
		}
	}

	public static Data parse(Reader reader) throws IOException {
		Data d = new Data();
		BufferedReader in = new BufferedReader(reader);
		Vector current = null;
		String line;
		while ((line = in.readLine()) != null) {
			String t = line.trim();
			if (t.length() == 0 || t.startsWith("#"))
				continue;
			if (t.startsWith("[") && t.endsWith("]"))
				current = d.table(t.substring(1, t.length() - 1).trim());
			else if (current != null)
				current.addElement(fields(t));
		}
		return d;
	}

	static String[] fields(String line) {
		Vector v = new Vector();
		StringBuffer f = null;
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '"') {
				quoted = !quoted;
				if (f == null)
					f = new StringBuffer();
			} else if (!quoted && Character.isWhitespace(c)) {
				if (f != null)
					v.addElement(f.toString());
				f = null;
			} else {
				if (f == null)
					f = new StringBuffer();
				f.append(c);
			}
		}
		if (f != null)
			v.addElement(f.toString());
		String[] r = new String[v.size()];
		v.copyInto(r);
		return r;
	}

	/** The live records (String[]) of a table; an empty table when the file has none. */
	public Vector table(String name) {
		Vector v = (Vector) tables.get(name);
		if (v == null) {
			v = new Vector();
			tables.put(name, v);
		}
		return v;
	}

	/** The first field of a table's first record, or dflt. */
	public String value(String name, String dflt) {
		Vector v = table(name);
		return v.isEmpty() ? dflt : ((String[]) v.elementAt(0))[0];
	}

	public static int num(String s) {
		return Integer.parseInt(s.trim());
	}
}
