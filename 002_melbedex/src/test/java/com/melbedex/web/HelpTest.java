package com.melbedex.web;

import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** L5 field help: a ? button's form -> Help (HelpServ) -> the help page and anchor in a window. */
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
		// a report page (port details, stack view) and a MIB view (its mended form action)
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
}
