/*
 * A STAND-IN for a browser's Java plug-in (no browser here runs applets); it is not a plug-in.
 * Given the address of a page the console served (with its session: ...;jsessionid=ID), it reads
 * the page's first <OBJECT> or <APPLET> tag (code, archive list, <PARAM>s), loads the code from the
 * archive addresses, hands it its parameters and the page's address, and shows it in a window.
 *
 *     java stubs/applet-host/AppletHost.java 'http://localhost:8080/melbedex/servlet/SelectMaster;jsessionid=ID?...'
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.JFrame;

@SuppressWarnings({ "removal", "unchecked" })
public class AppletHost {

	static final String VALUE = "\\s*=\\s*(?:\"([^\"]*)\"|([^\\s>]+))";

	public static void main(String[] args) throws Exception {
		URL page = new URL(args[0]);
		String html;
		try (InputStream in = page.openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
		Matcher tag = Pattern.compile("<(OBJECT|APPLET)\\b([^>]*)>(.*?)</\\1>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(html);
		if (!tag.find())
			throw new IllegalArgumentException("no applet tag on " + page);
		// the tag's attributes, then its <PARAM NAME=... VALUE=...>s, by upper-case name
		Hashtable params = new Hashtable();
		Matcher m = Pattern.compile("(\\w+)" + VALUE).matcher(tag.group(2));
		while (m.find())
			params.put(m.group(1).toUpperCase(), m.group(2) != null ? m.group(2) : m.group(3));
		m = Pattern.compile("<PARAM\\s+NAME" + VALUE + "\\s+VALUE" + VALUE, Pattern.CASE_INSENSITIVE).matcher(tag.group(3));
		while (m.find())
			params.put((m.group(1) != null ? m.group(1) : m.group(2)).toUpperCase(), m.group(3) != null ? m.group(3) : m.group(4));
		URL codeBase = new URL(page, params.containsKey("CODEBASE") ? (String) params.get("CODEBASE") : ".");
		String[] archives = ((String) params.getOrDefault("ARCHIVE", "")).split(",");
		URL[] urls = new URL[archives.length];
		for (int i = 0; i < archives.length; i++)
			urls[i] = new URL(codeBase, archives[i].trim());
		ClassLoader loader = new URLClassLoader(urls, AppletHost.class.getClassLoader());
		String code = ((String) params.get("CODE")).replaceAll("\\.class$", "");
		Applet applet = (Applet) loader.loadClass(code).getDeclaredConstructor().newInstance();

		AppletContext context = (AppletContext) Proxy.newProxyInstance(loader, new Class[] { AppletContext.class },
				(proxy, method, margs) -> {
					if (method.getName().equals("showStatus"))
						System.err.println("status: " + margs[0]);
					return null;
				});
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return page; }
			public URL getCodeBase() { return codeBase; }
			public String getParameter(String name) { return (String) params.get(name.toUpperCase()); }
			public AppletContext getAppletContext() { return context; }
			public void appletResize(int width, int height) {}
		});
		applet.setPreferredSize(new Dimension(Integer.parseInt((String) params.getOrDefault("WIDTH", "100")),
				Integer.parseInt((String) params.getOrDefault("HEIGHT", "100"))));
		JFrame frame = new JFrame(code);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		applet.init();
		frame.add(applet);
		frame.pack();
		frame.setVisible(true);
		applet.start();
	}
}
