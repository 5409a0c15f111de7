package com.melbedex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.servlet.http.HttpSession;

import org.junit.Test;

/** The option strings kept in the session and the user's profile: report options, hidden graphs, graph look. */
public class OptionsStringTest {

	/** A session holding the given name, value pairs. */
	static HttpSession session(String... values) {
		final Hashtable held = new Hashtable();
		// An odd trailing argument has no partner and is ignored.
		for (int i = 0; i + 1 < values.length; i += 2)
			held.put(values[i], values[i + 1]);
		// Any get method called with arguments returns the value held under its first argument.
		// All other calls, such as set methods or getId, return null.
		return (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class[] { HttpSession.class },
				(proxy, method, args) -> method.getName().startsWith("get") && args != null ? held.get(args[0]) : null);
	}

	@Test
	public void reportOptionsAreReadBackWithTheirDefaults() {
		String[] got = new String[4];
		GFunctions.getRefreshAddressOptions(got, session("4.0.Options", "AutoRefresh=on%RefreshTime=60%WantLoopback=off%WantUDP=on%"), "4.0.Options");
		assertArrayEquals(new String[] { "on", "60", "off", "on" }, got);
		// the interval is read only with the auto refresh switch; absent filters include everything
		GFunctions.getRefreshAddressOptions(got, session("3.0.Options", "RefreshTime=90%WantLoopback=off%"), "3.0.Options");
		// RefreshTime is ignored without AutoRefresh=on, so the interval comes back "0". The
		// absent WantUDP defaults to "on".
		assertArrayEquals(new String[] { "off", "0", "off", "on" }, got);
		GFunctions.getRefreshAddressOptions(got, session("4.0.Options", ""), "4.0.Options");
		// An empty string yields all four defaults.
		assertArrayEquals(new String[] { "off", "0", "on", "on" }, got);
	}

	@Test
	public void hiddenGraphsAreReadFromTheirList() {
		String[] hidden = new String[100];
		// The hidden list under "2.0..HIDE" names two graphs. The separate Hide2.0.Frames
		// attribute set to Yes hides Frames as well.
		HttpSession s = session("2.0..HIDE", "2.0.TCBTime%2.0.IO%", "Hide2.0.Frames", "Yes");
		assertEquals(2, GFunctions.getAllHiddenReports("2.0.", s, hidden));
		assertEquals(true, GFunctions.hideGraph("2.0.IO", 2, s, hidden));
		assertEquals(true, GFunctions.hideGraph("2.0.Frames", 2, s, hidden));
		assertEquals(false, GFunctions.hideGraph("2.0.EXCPs", 2, s, hidden));
	}

	@Test
	public void graphOptionsAreReadByNameWhereNamesOverlap() {
		String[] o = new String[100];
		// An empty string decodes no pairs but still fills the defaults.
		assertEquals(0, GFunctions.decodeAllOptions("", o));
		assertEquals("Stackbar", o[0]);
		assertEquals("0", o[2]);
		assertEquals("image10.gif", o[54]);
		// the order and names of the string the graph preview saves
		String saved = "Type=Line%3D=No%Height=250%Width=600%Begin=FFFFFF%End=000000%Orientation=2%Grid=yes%NumTrend=20%"
				+ "BarWidth=9%BarFormat=Yes%LineThick=3%AreaLines=no%3DColor=123456%LFont=Serif%LFontSize=12%LFontType=2%"
				+ "TFont=Dialog%TFontSize=16%TFontType=3%LColor=00FF00%Title=Mine%Company=ACME%CompanyLogo=no%"
				+ "Increment=no%Range=100%MinimumRange=5%SeriesColor1=AA0000%PShape1=1%Image1=image9.gif%"
				+ "SeriesColor10=BB0000%PShape10=2%Image10=image16.gif%";
		// The saved string holds 33 name=value pairs.
		assertEquals(33, GFunctions.decodeAllOptions(saved, o));
		assertEquals("Line", o[0]);
		// 3D lands in slot 1 and 3DColor in slot 19, so a name that begins another name is not
		// confused with it.
		assertEquals("No", o[1]);
		assertEquals("600", o[3]);
		assertEquals("9", o[9]);
		assertEquals("2", o[22]);
		assertEquals("123456", o[19]);
		assertEquals("ACME", o[28]);
		assertEquals("100", o[31]);
		assertEquals("5", o[32]);
		// Image1 and SeriesColor1 go to slots 14 and 15, while Image10 and SeriesColor10 go to 54
		// and 55.
		assertEquals("image9.gif", o[14]);
		assertEquals("AA0000", o[15]);
		assertEquals("image16.gif", o[54]);
		assertEquals("BB0000", o[55]);
	}
}
