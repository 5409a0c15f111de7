/*
 * Exercises the graph-look and hide-graph servlets through one shared Console and checks the
 * applet markup that each page returns. The Console is built once for the class and stopped after
 * the last test. Before every test a new browser logs on as admin. A look applied with Done
 * therefore lasts only until the next logon(), while a permanent save can be read back through
 * OptionsTest.profile under "ADMIN." plus the graph name. graph() reads the response-time applet
 * from a report page, and preview() walks the options pages and posts the preview form, so each
 * test compares the applet before and after a step.
 */
package com.melbedex.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The graph look (preview, Done, permanent save, restore) and hiding graphs. */
public class GraphOptionsTest {

	static Console console;
	/**
	 * The graph under test; the same name also forms the profile key "ADMIN." + GRAPH that the
	 * tests read.
	 */
	static final String GRAPH = "4.0.SelectedRspTime";
	/**
	 * Query tail for the settings tabs; its 300 by 700 base size is the same size the tests expect
	 * from graph() when no look has been applied.
	 */
	static final String TABS = "&Company=melbedex&Report=RealTime&BaseHeight=300&BaseWidth=700";

	@BeforeClass
	public static void start() throws Exception {
		console = new Console();
		// Runs once, before the first logon, so every test in the class starts from the host setup
		// it leaves.
		OptionsTest.onlyTheTestHost(console);
	}

	@AfterClass
	public static void stop() throws Exception {
		console.stop();
	}

	@Before
	public void logon() throws Exception {
		// A new browser before the logon drops whatever look the previous session applied; tests
		// call logon() again midway to see what outlives a session.
		console.newBrowser();
		console.logon("admin", "admin1");
	}

	/** The response time graph of a report page: its applet tag and parameters. */
	static String graph() throws Exception {
		String page = console.get("/melbedex/servlet/RealTimeSelectGraph?" + console.lead("15") + "&Resource=10.1.1.10");
		// Cuts from "<applet" up to but not including "</applet>"; if either marker is missing,
		// indexOf gives -1 and substring throws instead of returning text.
		return page.substring(page.indexOf("<applet"), page.indexOf("</applet>"));
	}

	/** Options -> ShowOptions -> SelectGraphSetting -> a tab -> the preview with the fields given. */
	static String preview(String reportNames, String... fields) throws Exception {
		String options = console.get("/melbedex/servlet/ShowOptions?Company=melbedex&Report=RealTime&Subcommand=no");
		// The options page must offer GRAPH as a ReportName before its settings pages are opened.
		assertTrue(options, options.contains("name=ReportName value=\"" + GRAPH + "\""));
		String home = console.get("/melbedex/servlet/SelectGraphSetting?userid=" + TABS + reportNames);
		assertTrue(home, home.contains("GraphBase?&amp;BaseHeight=300"));
		// Each of the five tab pages, given the same reportNames selector, must post to
		// ShowPreviewGraph and carry Report=RealTime.
		for (String tab : new String[] { "GraphBase", "GraphBackground", "GraphForeground", "GraphLegend", "GraphCoords" }) {
			String page = console.get("/melbedex/servlet/" + tab + "?" + TABS + reportNames);
			assertTrue(tab + page, page.contains("ShowPreviewGraph\" method=POST>") && page.contains("name=Report value=\"RealTime\""));
		}
		// fields are name/value pairs, and the fixed pair list is put in front; for example, ten
		// field strings become fourteen, starting with Company, melbedex, Report, RealTime.
		String[] all = new String[fields.length + 4];
		System.arraycopy(new String[] { "Company", "melbedex", "Report", "RealTime" }, 0, all, 0, 4);
		System.arraycopy(fields, 0, all, 4, fields.length);
		String page = console.post("/melbedex/servlet/ShowPreviewGraph", all);
		assertTrue(page, page.contains("value=\"RealTime\" name=Report>"));
		return page;
	}

	@Test
	public void doneUsesTheNewLookForTheSessionOnly() throws Exception {
		// Baseline: with nothing applied, the applet is 700 wide and 300 high.
		assertTrue(graph(), graph().contains("width=\"700\" height=\"300\""));
		String page = preview("&ReportName=" + GRAPH, "ReportName", GRAPH, "Type", "Line", "3D", "No", "GraphHeight", "250", "GraphWidth", "600");
		assertTrue(page, page.contains("width=\"600\" height=\"250\""));
		// Regraph is the Done step; its answer reloads the opener and closes the preview window.
		String done = console.get("/melbedex/servlet/Regraph?Company=melbedex&Report=RealTime&ReportName=" + GRAPH);
		assertTrue(done, done.contains("opener.location.reload()") && done.contains("window.close()"));
		assertTrue(graph(), graph().contains("width=\"600\" height=\"250\""));
		assertTrue(graph().contains("<param name=\"3d\" value=\"No\">") && graph().contains("value=\"Line,Response Time,"));
		// Done stores no profile, and that is why the following logon brings back the 700 by 300
		// baseline.
		assertEquals(null, OptionsTest.profile(console, "ADMIN." + GRAPH));
		logon();
		assertTrue(graph(), graph().contains("width=\"700\" height=\"300\""));
	}

	@Test
	public void permanentSaveKeepsTheLookAndRestoreDropsIt() throws Exception {
		preview("&ReportName=" + GRAPH, "ReportName", GRAPH, "Type", "Point", "GraphHeight", "220", "GraphWidth", "500");
		// PermanentSave=1 with a ReportName saves this one graph's look; the global save further
		// down uses PermanentSave=2 with Report=null instead.
		String saved = console.get("/melbedex/servlet/ChangeGraphSettings?PermanentSave=1&Company=melbedex&Report=RealTime&ReportName=" + GRAPH);
		assertTrue(saved, saved.contains("Permanent Save Complete") && saved.contains("SelectedRspTime"));
		assertTrue(saved.contains("/melbedex/servlet/WinReload"));
		assertTrue(OptionsTest.profile(console, "ADMIN." + GRAPH), OptionsTest.profile(console, "ADMIN." + GRAPH).startsWith("Type=Point%"));
		// After a new session the saved 500 by 220 size is still served, which shows it came from
		// the profile and not from the session.
		logon();
		assertTrue(graph(), graph().contains("width=\"500\" height=\"220\""));
		// Restore deletes the profile, and the baseline size returns at once within the same
		// session.
		String restored = console.get("/melbedex/servlet/RestoreGraphSettings?Company=melbedex&ReportName=" + GRAPH);
		assertTrue(restored, restored.contains("opener.location.reload()"));
		assertEquals(null, OptionsTest.profile(console, "ADMIN." + GRAPH));
		assertTrue(graph(), graph().contains("width=\"700\" height=\"300\""));
	}

	@Test
	public void theGlobalLookServesGraphsWithoutTheirOwn() throws Exception {
		// DoMaster=Yes previews the global look, so the preview form names Graph.Global instead of
		// a single graph.
		String page = preview("&DoMaster=Yes", "Type", "Area", "GraphHeight", "240", "GraphWidth", "640");
		assertTrue(page, page.contains("name=ReportName value=Graph.Global>"));
		// Applying Graph.Global changes this graph's size, because in this test it has no look of
		// its own.
		console.get("/melbedex/servlet/Regraph?Company=melbedex&ReportName=Graph.Global");
		assertTrue(graph(), graph().contains("width=\"640\" height=\"240\""));
		String saved = console.get("/melbedex/servlet/ChangeGraphSettings?PermanentSave=2&Company=melbedex&Report=null");
		assertTrue(saved, saved.contains("saved as the global profile"));
		assertTrue(OptionsTest.profile(console, "ADMIN.0.0.Master").startsWith("Type=Area%"));
		// Restore without a ReportName clears the global profile under ADMIN.0.0.Master.
		console.get("/melbedex/servlet/RestoreGraphSettings?Company=melbedex");
		assertEquals(null, OptionsTest.profile(console, "ADMIN.0.0.Master"));
		// a session that has timed out saves nothing, and says so
		console.newBrowser();
		saved = console.get("/melbedex/servlet/ChangeGraphSettings?PermanentSave=2&Company=melbedex&Report=null");
		assertFalse(saved, saved.contains("Permanent Save Complete"));
	}

	@Test
	public void hiddenGraphsAreMarkedForTheSessionOrSavedAndShownAgain() throws Exception {
		// On this page a hidden graph is shown as a checked box; the match relies on the exact
		// line break between the value and "checked".
		String hide = "/melbedex/servlet/HideGraph?Report=StackView&ReportPrefix=2.0.&Subcommand=base&Company=melbedex";
		assertFalse(console.get(hide).contains("value=\"2.0.TCBTime\"\n checked"));
		// Without Permanent, the graph is hidden only for the session; the answer offers a
		// Permanent=1 choice and reloads through WinReload.
		String hidden = console.get("/melbedex/servlet/HiddenGraph?Company=melbedex&Report=StackView&ReportPrefix=2.0.&ReportName=2.0.TCBTime");
		assertTrue(hidden, hidden.contains("will be hidden") && hidden.contains("TCBTime<br>"));
		assertTrue(hidden.contains("value=\"1\" name=Permanent") && hidden.contains("/melbedex/servlet/WinReload"));
		assertTrue(console.get(hide).contains("value=\"2.0.TCBTime\"\n checked"));

		// A permanent hide stores the hidden name list under ADMIN.2.0..HIDE, and it survives the
		// logon that follows.
		console.get("/melbedex/servlet/HiddenGraph?Company=melbedex&Report=StackView&ReportPrefix=2.0.&Permanent=1&ReportName=2.0.TCBTime");
		assertEquals("2.0.TCBTime%", OptionsTest.profile(console, "ADMIN.2.0..HIDE"));
		logon();
		assertTrue(console.get(hide).contains("value=\"2.0.TCBTime\"\n checked"));

		// With no ReportName, HiddenGraph shows every graph again; the profile check below comes
		// after both of these permanent calls.
		hidden = console.get("/melbedex/servlet/HiddenGraph?Company=melbedex&Report=TCP&ReportPrefix=1.4&HidePrefix=2&Permanent=1");
		assertTrue(hidden, hidden.contains("All graphs will be shown") && hidden.contains("/melbedex/servlet/MibWinReload"));
		console.get("/melbedex/servlet/HiddenGraph?Company=melbedex&Report=StackView&ReportPrefix=2.0.&Permanent=1");
		assertEquals(null, OptionsTest.profile(console, "ADMIN.2.0..HIDE"));
		logon();
		assertFalse(console.get(hide).contains("value=\"2.0.TCBTime\"\n checked"));

		// A new browser that has not logged on gets the internal logic error page instead of a
		// hide.
		console.newBrowser();
		hidden = console.get("/melbedex/servlet/HiddenGraph?Company=melbedex&Report=StackView&ReportPrefix=2.0.&Permanent=1&ReportName=2.0.TCBTime");
		assertTrue(hidden, hidden.contains("INTERNAL LOGIC ERROR"));
	}

	@Test
	public void theTitlesTabsCompanyJoinsTheTitle() throws Exception {
		// The preview joins the Title and Company fields with " for " in the applet's title
		// parameter.
		String page = preview("&ReportName=" + GRAPH, "ReportName", GRAPH, "Title", "Stack Watch QA", "Company", "Acme Corp");
		assertTrue(page, page.contains("<param name=\"title\" value=\"Stack Watch QA for Acme Corp\">"));
		assertTrue(page.contains("action=\"/melbedex/servlet/Regraph\""));
	}

	@Test
	public void untickingEveryGraphShowsTheSavedHiddenOnesForTheSession() throws Exception {
		// The stack view graph page whose series list shows whether TCB Time is displayed.
		String stack = "/melbedex/servlet/StartStack?" + console.lead("15") + "&ReportType=Graph";
		String hidden = "/melbedex/servlet/HiddenGraph?Company=melbedex&Report=StackView&ReportPrefix=2.0.";
		// Permanent hide first; the finally block below clears it permanently, even when an
		// assertion fails, so other tests start with nothing hidden.
		console.get(hidden + "&Permanent=1&ReportName=2.0.TCBTime");
		try {
			// A new logon loads the saved hidden list, so the TCB Time bar series is left out.
			logon();
			assertFalse(console.get(stack).contains("Bar,TCB Time,"));
			// Clearing the hide without Permanent shows the graph again for this session only; the
			// saved profile stays until the finally block removes it.
			assertTrue(console.get(hidden).contains("All graphs will be shown"));
			assertTrue(console.get(stack), console.get(stack).contains("Bar,TCB Time,"));
			assertFalse(console.get("/melbedex/servlet/HideGraph?Report=StackView&ReportPrefix=2.0.&Subcommand=base&Company=melbedex")
					.contains("value=\"2.0.TCBTime\"\n checked"));
		} finally {
			console.get(hidden + "&Permanent=1");
		}
	}
}
