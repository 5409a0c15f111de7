package com.melbedex.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.Collator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * A servlet's texts in the browser's language: loads the named resource bundles into the
 * caller's table, and hands out the request's session and an HTML writer.
 */
public class ServletLocaleBundle {

	private HttpServletRequest req;
	private HttpServletResponse res;
	private Locale locale;

	public ServletLocaleBundle(HttpServletResponse res, HttpServletRequest req, Hashtable resourceTable, String[] bundleNames) {
		this.req = req;
		this.res = res;
		this.locale = req.getLocale();
		for (int i = 0; i < bundleNames.length; i++) {
			ResourceBundle bundle = ResourceBundle.getBundle(bundleNames[i], locale);
			Enumeration keys = bundle.getKeys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				resourceTable.put(key, bundle.getString(key));
			}
		}
	}

	public HttpSession getSession() {
		return req.getSession(true);
	}

	public PrintWriter getPrintWriter() throws IOException {
		res.setContentType("text/html");
		return res.getWriter();
	}

	/** Compares two strings by the rules of the browser's language. */
	public int compareTo(String first, String second) {
		return Collator.getInstance(locale).compare(first, second);
	}
}
