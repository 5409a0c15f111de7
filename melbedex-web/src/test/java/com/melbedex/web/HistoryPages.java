package com.melbedex.web;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** For the history tests: the console, logged on as a Master user, and its pages as text. */
public abstract class HistoryPages {

	static Console console;

	@BeforeClass
	public static void start() throws Exception {
		console = new Console();
		console.logon("admin", "admin1");
	}

	@AfterClass
	public static void stop() throws Exception {
		console.stop();
	}

	/** A servlet's page for the console's host. */
	static String html(String servlet, String query) throws Exception {
		return console.get("/melbedex/servlet/" + servlet + "?" + console.lead("15") + "&" + query);
	}

	/** The same page, its markup and runs of blanks dropped. */
	static String page(String servlet, String query) throws Exception {
		return html(servlet, query).replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
	}

	/** A record added to one of the stand-in's tables. */
	static void add(String table, String record) {
		console.data.table(table).addElement(record.split(" "));
	}
}
