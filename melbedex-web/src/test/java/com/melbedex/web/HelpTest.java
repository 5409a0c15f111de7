package com.melbedex.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.help.HelpSet;
import javax.help.Map;
import javax.help.TOCView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Field help: a ? button's form -> Help (HelpServ) -> the help page and anchor in a window. */
public class HelpTest {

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

	/** The help form as a page sends it; the page the help window opens, which must name the anchor. */
	static void opens(String action, String helpHtml) throws Exception {
		String answer = console.get(action + "?helpHtml=" + helpHtml.replace("#", "%23") + "&x=3&y=4");
		String page = "/" + helpHtml;
		assertTrue(answer, answer.contains("history.go(-1)") && answer.contains("window.open(\"" + page + "\", \"HelpServ1\""));
		String help = console.get(page.substring(0, page.indexOf('#') < 0 ? page.length() : page.indexOf('#')));
		if (page.indexOf('#') > 0)
			assertTrue(help, help.contains("<a name=\"" + page.substring(page.indexOf('#') + 1) + "\">"));
		else
			assertTrue(help, help.contains("<BODY>"));
	}

	@Test
	public void fieldHelpOpensThePageAtTheField() throws Exception {
		// the graph preview's help on its buttons
		String preview = console.post("/melbedex/servlet/ShowPreviewGraph", "Company", "melbedex", "Report", "RealTime",
				"ReportName", "4.0.SelectedRspTime");
		assertTrue(preview, preview.contains("<form action=\"/melbedex/servlet/Help\" method=get><INPUT TYPE=Hidden Name=helpHtml VALUE=help/preview.htm>"));
		opens("/melbedex/servlet/Help", "help/preview.htm");
		// a report page (port details, stack view) and a MIB view (its form action)
		opens("/melbedex/servlet/Help", "help/portdtl.htm#Drop");
		opens("/melbedex/servlet/Help", "help/StackViewFields.htm#TCB");
		opens("/melbedex/servlet/Help", "help/osaetherport.htm#Name");
		opens("/melbedex/servlet/Help", "help/tn3270esnamap.htm#pluName");
	}

	@Test
	public void aServletNamedToHelpServStillWins() throws Exception {
		String error = console.get("/melbedex/servlet/SelectGraphSetting?Company=melbedex&Report=RealTime");
		assertTrue(error, error.contains("/melbedex/servlet/HelpServ") && error.contains("Name=servlet"));
		String answer = console.get("/melbedex/servlet/HelpServ?servlet=%2Fmelbedex%2Fservlet%2FShowOptions%3FReport%3DRealTime&window=1&helpHtml=help/x.htm");
		assertTrue(answer, answer.contains("window.open(\"/melbedex/servlet/ShowOptions?Report=RealTime\""));
	}

	/** A parameter of the menu bar's applet tag. */
	static String param(String page, String name) {
		Matcher m = Pattern.compile("<PARAM NAME = " + name + " VALUE =\\s*\"([^\"]*)\"").matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	@Test
	public void theMenuBarsHelpButtonOpensTheHelpSet() throws Exception {
		URL page = new URL(console.base + "/melbedex/servlet/SelectMaster?" + console.lead("15"));
		String menu = console.get(page.getFile());
		// the applet's archives, as a plug-in loads them: JavaHelp and the button
		String[] archives = param(menu, "ARCHIVE").split(",");
		URLClassLoader loader = new URLClassLoader(new URL[] { new URL(page, archives[0].trim()),
				new URL(page, archives[1].trim()) }, ClassLoader.getPlatformClassLoader());
		assertEquals(loader, loader.loadClass(param(menu, "CODE")).getClassLoader());
		assertEquals(loader, loader.loadClass("javax.help.HelpSet").getClassLoader());
		// the help set it opens: one map ID and one contents entry a help page, each ID a page served
		HelpSet hs = new HelpSet(null, new URL(page, param(menu, "HELPSETURL")));
		int pages = new File(Console.WEBAPP + "/help").list((dir, name) -> name.endsWith(".htm")).length;
		assertEquals(pages, ((TOCView) hs.getNavigatorView("TOC")).getDataAsTree().getChildCount());
		int ids = 0;
		for (Enumeration e = hs.getCombinedMap().getAllIDs(); e.hasMoreElements(); ids++) {
			URL url = hs.getCombinedMap().getURLFromID((Map.ID) e.nextElement());
			assertTrue(url.toString(), console.get(url.getFile()).contains("<BODY>"));
		}
		assertEquals(pages, ids);
	}
}
