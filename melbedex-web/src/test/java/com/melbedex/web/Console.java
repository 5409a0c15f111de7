package com.melbedex.web;

import hostagent.Data;
import hostagent.HostAgent;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The program as the start joins it, for the tests: the host-agent stand-in on a free port with
 * the shipped data file, and Jetty with the web app at /melbedex and the static pages at / (with
 * what the build makes for them).
 * A browser (cookies kept, redirects followed) walks the pages.
 */
public class Console {

	public static final String WEBAPP = "src/main/webapp";
	public static final String DATA = "../stubs/host-agent/data.txt";
	/** What the build makes for the static pages (the menu bar applet's archives) */
	public static final String STATIC = "target/static";

	public final Data data;
	public final HostAgent agent;
	public final Server server;
	public final int agentPort;
	public final String base;
	private HttpClient browser;

	public Console() throws Exception {
		data = Data.load(DATA);
		agent = startAgent(data);
		agentPort = agent.getPort();
		// the data file names the agent at its usual port; the tests' agent answers for itself
		data.table("hosts").insertElementAt(new String[] { "127.0.0.1", String.valueOf(agentPort), "TESTHOST" }, 0);

		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		connector.setPort(0);
		server.addConnector(connector);

		WebAppContext app = new WebAppContext();
		app.setContextPath("/melbedex");
		app.setResourceBase(WEBAPP);
		app.setParentLoaderPriority(true);
		app.setAttribute("org.eclipse.jetty.containerInitializers",
				Arrays.asList(new ContainerInitializer(new JettyJasperInitializer(), null)));
		app.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		app.addBean(new ServletContainerInitializersStarter(app), true);

		ContextHandler root = new ContextHandler("/");
		root.setBaseResource(new ResourceCollection(new String[] { WEBAPP, STATIC }));
		root.setProtectedTargets(new String[] { "/WEB-INF", "/META-INF" });
		root.setHandler(new ResourceHandler());

		server.setHandler(new HandlerList(app, root));
		server.start();
		base = "http://127.0.0.1:" + connector.getLocalPort();
		newBrowser();
	}

	/** The stand-in on a port the console can name: ports are shorts there, so below 32768. */
	static HostAgent startAgent(Data data) throws IOException {
		Random random = new Random();
		for (int i = 0;; i++) {
			try {
				return new HostAgent(data, 20000 + random.nextInt(12000), "127.0.0.1").start();
			} catch (BindException e) {
				if (i > 50)
					throw e;
			}
		}
	}

	/** A browser with no cookies: a new session. */
	public void newBrowser() {
		browser = HttpClient.newBuilder().cookieHandler(new CookieManager())
				.followRedirects(HttpClient.Redirect.NORMAL).build();
	}

	public void stop() throws Exception {
		server.stop();
		agent.stop();
	}

	/** GET of a path (with its query) under the server root; the page's text. */
	public String get(String path) throws Exception {
		return send(HttpRequest.newBuilder(URI.create(base + path)).GET().build()).body();
	}

	/** POST of a form: name, value, name, value ... */
	public String post(String path, String... fields) throws Exception {
		return send(HttpRequest.newBuilder(URI.create(base + path))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form(fields))).build()).body();
	}

	public HttpResponse<String> send(HttpRequest request) throws Exception {
		return browser.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.ISO_8859_1));
	}

	public static String form(String... fields) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i + 1 < fields.length; i += 2) {
			if (b.length() > 0)
				b.append('&');
			b.append(URLEncoder.encode(fields[i], StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
		}
		return b.toString();
	}

	/** The logon form as /logon.htm posts it, to this console's agent; the page it ends on. */
	public String logon(String user, String password) throws Exception {
		return post("/melbedex/servlet/Logon", "UserID", user, "Password", password, "Host", "127.0.0.1",
				"HostPort", String.valueOf(agentPort), "HostName", "", "Company", "melbedex");
	}

	/** The query every menu link carries, for this console's agent and an access level. */
	public String lead(String access) {
		return "Host=127.0.0.1&HostPort=" + agentPort + "&HostName=TESTHOST&Access=" + access + "&Company=melbedex";
	}
}
