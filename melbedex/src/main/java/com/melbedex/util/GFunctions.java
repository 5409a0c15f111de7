/*
 * Builds the HTML for chart pages: applet tags for single-series and multi-series graphs, an
 * optional company header, and small form controls. Chart settings come from an options string of
 * '%'-terminated key=value pairs. getGraphOption looks the string up in a session attribute named
 * after the report, then in the user's stored profile, then in a master profile. decodeAllOptions
 * lays it over fixed defaults in a positional array, and the graph builders read that array by
 * index. Trend helpers keep rolling comma-separated value and label lists in session attributes
 * keyed by a parameter name, trimming the oldest points to a configured maximum. A static vector
 * holds extra random series colours shared by every caller, and a static stream holds the stderr
 * redirect.
 */
package com.melbedex.util;

import com.melbedex.services.protocol.GetHosts;
import com.melbedex.services.protocol.UserProfile;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.Vector;

import javax.servlet.http.HttpSession;

/**
 * Nearly all members are static helpers; the only instance state is refreshOptions, which the
 * constructor allocates.
 */
public class GFunctions {

	/**
	 * Scale for a Math.random() draw: multiplied by 16 and truncated, it gives an index 0 to 15
	 * into colorComponents.
	 */
	static final double HEXNUM = 16.0;

	/**
	 * Hex digit for each index, used by chooseRandomColorStr to build each two-digit colour
	 * channel from two random indices.
	 */
	static final String[] colorComponents = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "A", "B", "C", "D", "E", "F" };

	/**
	 * Extra series colours for series 11 onward, shared by every call of both multi-series
	 * builders and only ever appended to, so series 11 gets element 0 on every chart.
	 */
	static Vector colorStrVec = new Vector();

	/**
	 * decodeAllOptions decodes the options from the string that was stored in a
	 * cookie 
	 * 
	 * @param String
	 *            OptionsCookie the cookie
	 * 
	 * @param String[]
	 *            ParmList an array to hold the values
	 * 
	 * @return int how many options found
	 * @algorithm loop over list of options, searching for next parameter, stuff
	 *            value
	 * 
	 * @algorithm copy values to output array, return how many found
	 * 
	 */
	public static int decodeAllOptions(String OptionsCookie, String[] ParmList) {
		// decode cookie values, stick into array
		int gotFields = 0;
		// Defaults used when the options string lacks a key. Height and width of "0" are read by
		// the graph builders as "use the caller's default size".
		String ChartType = "Stackbar";
		String Dimension = "Yes";
		String GraphHeight = "0";
		String GraphWidth = "0";
		String Begin = "D9D9D9";
		String End = "D9D9D9";
		String Orientation = "1";
		String Grid = "no";
		String NumPointsTrend = "10";
		String BarWidth = "15";
		String BarFormat = "No";
		String LineThick = "4";
		String AreaLines = "no";
		String PointShapes1 = "0";
		String Image1 = "image1.gif";
		String SeriesColor1 = "FFFF00";
		String PointShapes2 = "2";
		String Image2 = "image2.gif";
		String SeriesColor2 = "008740";
		String LegendFont = "monospaced";
		String LegendFontSize = "10";
		String LegendFontType = "1";
		String TitleFont = "Dialog";
		String TitleFontSize = "14";
		String TitleFontType = "1";
		String LegendColor = "0000FF";
		String Color3D = "FDCA8A";
		String Title = "";
		String Company = "";
		String CompanyLogo = "no";

		String AutoIncrement = "no";
		String RangeIncrement = "10";
		String MinimumRange = "0";
		String PointShapes3 = "1";
		String Image3 = "image3.gif";
		String SeriesColor3 = "FF0000";
		String PointShapes4 = "0";
		String Image4 = "image4.gif";
		String SeriesColor4 = "0000FF";
		String PointShapes5 = "1";
		String Image5 = "image5.gif";
		String SeriesColor5 = "00FF00";
		String PointShapes6 = "2";
		String Image6 = "image6.gif";
		String SeriesColor6 = "00A0DD";
		String PointShapes7 = "0";
		String Image7 = "image7.gif";
		String SeriesColor7 = "FF00FF";
		String PointShapes8 = "1";
		String Image8 = "image8.gif";
		String SeriesColor8 = "56350D";
		String PointShapes9 = "2";
		String Image9 = "image9.gif";
		String SeriesColor9 = "F6B280";
		String PointShapes10 = "0";
		String Image10 = "image10.gif";
		String SeriesColor10 = "C9B49A";

		String tmp = "";

		// The slot layout is the contract with every reader of this array: 0-12 chart settings,
		// 13-18 series 1 and 2, 19-26 the 3D colour, fonts and text colour, 27-32 title, company,
		// logo and range settings, 33-56 series 3 to 10. Series 1 and 2 use shape, image, colour
		// order, while series 3 to 10 use image, colour, shape. ParmList must hold at least 57
		// entries; the callers here pass 100.
		ParmList[0] = ChartType;
		ParmList[1] = Dimension;
		ParmList[2] = GraphHeight;
		ParmList[3] = GraphWidth;
		ParmList[4] = Begin;
		ParmList[5] = End;
		ParmList[6] = Orientation;
		ParmList[7] = Grid;
		ParmList[8] = NumPointsTrend;
		ParmList[9] = BarWidth;
		ParmList[10] = BarFormat;
		ParmList[11] = LineThick;
		ParmList[12] = AreaLines;
		ParmList[13] = PointShapes1;
		ParmList[14] = Image1;
		ParmList[15] = SeriesColor1;
		ParmList[16] = PointShapes2;
		ParmList[17] = Image2;
		ParmList[18] = SeriesColor2;
		ParmList[19] = Color3D;
		ParmList[20] = LegendFont;
		ParmList[21] = LegendFontSize;
		ParmList[22] = LegendFontType;
		ParmList[23] = TitleFont;
		ParmList[24] = TitleFontSize;
		ParmList[25] = TitleFontType;
		ParmList[26] = LegendColor;
		ParmList[27] = Title;
		ParmList[28] = Company;
		ParmList[29] = CompanyLogo;
		ParmList[30] = AutoIncrement;
		ParmList[31] = RangeIncrement;
		ParmList[32] = MinimumRange;
		ParmList[33] = Image3;
		ParmList[34] = SeriesColor3;
		ParmList[35] = PointShapes3;
		ParmList[36] = Image4;
		ParmList[37] = SeriesColor4;
		ParmList[38] = PointShapes4;
		ParmList[39] = Image5;
		ParmList[40] = SeriesColor5;
		ParmList[41] = PointShapes5;
		ParmList[42] = Image6;
		ParmList[43] = SeriesColor6;
		ParmList[44] = PointShapes6;
		ParmList[45] = Image7;
		ParmList[46] = SeriesColor7;
		ParmList[47] = PointShapes7;
		ParmList[48] = Image8;
		ParmList[49] = SeriesColor8;
		ParmList[50] = PointShapes8;
		ParmList[51] = Image9;
		ParmList[52] = SeriesColor9;
		ParmList[53] = PointShapes9;
		ParmList[54] = Image10;
		ParmList[55] = SeriesColor10;
		ParmList[56] = PointShapes10;

		// *** Verify what was found and replace defaults
		if (OptionsCookie.length() > 0) {
			// Only this first lookup is guarded. With an empty string, tmp stays "" and the later
			// lookups find nothing, so every slot keeps its default and 0 is returned. A null
			// string throws at the length() check.
			tmp = decodeGraphCookie("Type=", OptionsCookie);
		}
		// Each lookup follows the same pattern: a non-empty value replaces the default and counts
		// as found. An absent key, or an empty value such as "Type=%", leaves the default and is
		// not counted.
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[0] = tmp;
		}
		tmp = decodeGraphCookie("3D=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[1] = tmp;
		}
		tmp = decodeGraphCookie("Height=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[2] = tmp;
		}
		tmp = decodeGraphCookie("Width=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[3] = tmp;
		}
		tmp = decodeGraphCookie("Begin=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[4] = tmp;
		}
		tmp = decodeGraphCookie("End=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[5] = tmp;
		}
		tmp = decodeGraphCookie("Orientation=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[6] = tmp;
		}
		tmp = decodeGraphCookie("Grid=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[7] = tmp;
		}
		// Slot 8 is the trend length that getTrendValue and getTrendTotal parse as their maximum
		// number of points, so a stored "NumTrend=" value must stay numeric.
		tmp = decodeGraphCookie("NumTrend=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[8] = tmp;
		}
		tmp = decodeGraphCookie("BarWidth=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[9] = tmp;
		}
		tmp = decodeGraphCookie("BarFormat=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[10] = tmp;
		}
		tmp = decodeGraphCookie("LineThick=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[11] = tmp;
		}
		tmp = decodeGraphCookie("AreaLines=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[12] = tmp;
		}
		tmp = decodeGraphCookie("PShape1=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[13] = tmp;
		}
		tmp = decodeGraphCookie("Image1=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[14] = tmp;
		}
		tmp = decodeGraphCookie("SeriesColor1=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[15] = tmp;
		}
		tmp = decodeGraphCookie("PShape2=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[16] = tmp;
		}
		tmp = decodeGraphCookie("Image2=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[17] = tmp;
		}
		tmp = decodeGraphCookie("SeriesColor2=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[18] = tmp;
		}
		// The 3D border colour goes into slot 19, ahead of the fonts, although its default is
		// declared further down.
		tmp = decodeGraphCookie("3DColor=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[19] = tmp;
		}
		tmp = decodeGraphCookie("LFont=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[20] = tmp;
		}
		tmp = decodeGraphCookie("LFontSize=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[21] = tmp;
		}
		tmp = decodeGraphCookie("LFontType=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[22] = tmp;;
		}
		tmp = decodeGraphCookie("TFont=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[23] = tmp;
		}
		tmp = decodeGraphCookie("TFontSize=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[24] = tmp;
		}
		tmp = decodeGraphCookie("TFontType=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[25] = tmp;
		}
		tmp = decodeGraphCookie("LColor=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[26] = tmp;;
		}
		tmp = decodeGraphCookie("Title=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[27] = tmp;;
		}
		tmp = decodeGraphCookie("Company=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[28] = tmp;;
		}
		tmp = decodeGraphCookie("CompanyLogo=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[29] = tmp;;
		}
		// Slot 30 is emitted by the graph builders as autorangeoff; it is also compared with "yes"
		// to decide whether slots 31 and 32 are written as range parameters.
		tmp = decodeGraphCookie("Increment=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[30] = tmp;;
		}
		tmp = decodeGraphCookie("Range=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[31] = tmp;;
		}
		tmp = decodeGraphCookie("MinimumRange=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[32] = tmp;;
		}
		// From series 3 on, the image key is read first, matching the image, colour, shape order
		// of slots 33 to 56.
		tmp = decodeGraphCookie("Image3=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[33] = tmp;;
		}
		tmp = decodeGraphCookie("SeriesColor3=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[34] = tmp;;
		}

		tmp = decodeGraphCookie("PShape3=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[35] = tmp;;
		}

		tmp = decodeGraphCookie("Image4=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[36] = tmp;;
		}

		tmp = decodeGraphCookie("SeriesColor4=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[37] = tmp;;
		}

		tmp = decodeGraphCookie("PShape4=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[38] = tmp;;
		}
		tmp = decodeGraphCookie("Image5=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[39] = tmp;;
		}
		tmp = decodeGraphCookie("SeriesColor5=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[40] = tmp;;
		}
		tmp = decodeGraphCookie("PShape5=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[41] = tmp;;
		}
		tmp = decodeGraphCookie("Image6=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[42] = tmp;;
		}
		tmp = decodeGraphCookie("SeriesColor6=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[43] = tmp;;
		}
		tmp = decodeGraphCookie("PShape6=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[44] = tmp;;
		}
		tmp = decodeGraphCookie("Image7=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[45] = tmp;;
		}
		tmp = decodeGraphCookie("SeriesColor7=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[46] = tmp;;
		}
		tmp = decodeGraphCookie("PShape7=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[47] = tmp;;
		}
		tmp = decodeGraphCookie("Image8=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[48] = tmp;;
		}
		tmp = decodeGraphCookie("SeriesColor8=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[49] = tmp;;
		}
		tmp = decodeGraphCookie("PShape8=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[50] = tmp;;
		}
		tmp = decodeGraphCookie("Image9=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[51] = tmp;;
		}
		tmp = decodeGraphCookie("SeriesColor9=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[52] = tmp;;
		}
		tmp = decodeGraphCookie("PShape9=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[53] = tmp;;
		}
		tmp = decodeGraphCookie("Image10=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[54] = tmp;;
		}

		tmp = decodeGraphCookie("SeriesColor10=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[55] = tmp;;
		}
		tmp = decodeGraphCookie("PShape10=", OptionsCookie);
		if (tmp.length() > 0) {
			gotFields++;
			ParmList[56] = tmp;;
		}

		// Counts keys that supplied a non-empty value, at most 57; the callers in this class
		// ignore it and use only the filled array.
		return gotFields;
	}

	/**
	 * decodeGraphCookie decodes one option from the cookie string
	 * 
	 * @param String
	 *            inParm the name and = of the option
	 * 
	 * @param String
	 *            OptionsCookie the cookie
	 * 
	 * @return String - good value or "" if not found
	 * 
	 * @algorithm search string for option name, find end, return
	 */
	public static String decodeGraphCookie(String inParm, String OptionsCookie) {
		// Values end at '%' and are found by plain substring search for the first occurrence of
		// inParm, so inParm must include the '='. Example: for "Type=Bar%3D=yes%" and "3D=", start
		// is 9, the '%' search from 9 finds 15, and substring(12, 15) returns "yes".
		int start = 0;
		int end = 0;
		String outValue = "";
		start = OptionsCookie.indexOf(inParm);
		if (start > -1) {
			// The '%' search starts at the key itself, which holds no '%', so end is never before
			// the value start. A key with no '%' after it yields "".
			end = OptionsCookie.indexOf("%", start);
			if (end > -1) {
				start = start + inParm.length();
				outValue = OptionsCookie.substring(start, end);
			}
		}
		return outValue;
	}

	/**
	 * getBaseGraph - will build the html string to insert a single series graph
	 * (e.g. bar graph, pie graph)
	 * 
	 * @param String
	 *            ReportName the name of the report
	 * 
	 * @param String
	 *            Labels the labels for the x axis
	 * 
	 * @param String
	 *            DefaultTitle the default title if he doesn't have one
	 * 
	 * @param String
	 *            ValueTitle the title to use for the values of the y axis
	 * 
	 * @param String
	 *            Legend1 the legend to use for the series 1
	 * 
	 * @param String
	 *            DataValues1 the values for the series 1
	 * 
	 * @param String
	 *            DefaultType the default graph type
	 * 
	 * @param String
	 *            DefaultHeight the default graph height
	 * 
	 * @param String
	 *            DefaultWidth the default graph width
	 * 
	 * @param String
	 *            DefaultBarFormat the default orientation of the bars
	 * 
	 * @param boolean
	 *            Want2ndSeries include series 2
	 * 
	 * @return StringBuffer - the html string to use
	 */
	public static StringBuffer getBaseGraph(String ReportName, int numDataPoints, String Labels,
			String DefaultTitle, String ValueTitle, String Legend1,
			String DataValues1, String Legend2, String DataValues2,
			HttpSession session, String DefaultType, String DefaultHeight,
			String DefaultWidth, String DefaultBarFormat,
			boolean Want2ndSeries) {

		// These locals mirror the option slots; they are filled from Options after decoding and
		// escaped before any goes into the applet tag.
		String ChartType = "";
		String Dimension = "";
		String GraphHeight = "";
		String GraphWidth = "";
		String Begin = "";
		String End = "";
		String Orientation = "";
		String Grid = "";
		String NumPointsTrend = "";
		String BarWidth = "";
		String BarFormat = "";
		String LineThick = "";
		String AreaLines = "";
		String PointShapes1 = "";
		String Image1 = "";
		String SeriesColor1 = "";
		String PointShapes2 = "";
		String Image2 = "";
		String SeriesColor2 = "";
		String Color3D = "";
		String LegendFont = "";
		String LegendFontSize = "";
		String LegendFontType = "";
		String TitleFont = "";
		String TitleFontSize = "";
		String TitleFontType = "";
		String LegendColor = "";
		String Title = "";
		String Company = "";
		String CompanyLogo = "no";

		String AutoIncrement = "";
		String RangeIncrement = "";
		String MinimumRange = "";

		// Sized 100, though decodeAllOptions fills only slots 0 to 56.
		String[] Options = new String[100]; // *** the options Array
		StringBuffer page = new StringBuffer();
		boolean GotReport = false;

		// *** get saved values if any
		String GraphOptions = getGraphOption(ReportName, session, "", true);
		// Empty options mean no saved report, so the four caller defaults below are used instead
		// of the decoded ones. This holds whether the lookup checked the session, the profile or
		// the master. Unlike the multi-series builders, the report name "GraphOptions" gets no
		// special session read here.
		if (GraphOptions.length() == 0) {
			GraphOptions = "";
		} else {
			GotReport = true;
		}

		// Always called, even on an empty string, so slots 0 to 56 are non-null for the reads
		// below.
		decodeAllOptions(GraphOptions, Options);

		// *** now substitute
		Dimension = Options[1];
		// Without saved options, chart type, size and bar direction come from the caller. With
		// them, only a height or width still at "0" falls back to the caller's value. Example:
		// saved "Height=300%" with no width gives height 300 and DefaultWidth. Saved options
		// without "Type=" give the decoded default "Stackbar", not DefaultType.
		if (!GotReport) {
			ChartType = DefaultType;
			GraphHeight = DefaultHeight;
			GraphWidth = DefaultWidth;
			BarFormat = DefaultBarFormat;
		} else {
			ChartType = Options[0];
			if (Options[2].compareTo("0") == 0) {
				GraphHeight = DefaultHeight;
			} else {
				GraphHeight = Options[2];
			}
			if (Options[3].compareTo("0") == 0) {
				GraphWidth = DefaultWidth;
			} else {
				GraphWidth = Options[3];
			}
			BarFormat = Options[10];
		}
		Begin = Options[4];
		End = Options[5];
		Orientation = Options[6];
		Grid = Options[7];
		BarWidth = Options[9];
		LineThick = Options[11];
		AreaLines = Options[12];
		PointShapes1 = Options[13];
		SeriesColor1 = Options[15];
		PointShapes2 = Options[16];
		SeriesColor2 = Options[18];
		Color3D = Options[19];
		LegendFont = Options[20];
		LegendFontSize = Options[21];
		LegendFontType = Options[22];
		TitleFont = Options[23];
		TitleFontSize = Options[24];
		TitleFontType = Options[25];
		LegendColor = Options[26];
		Title = Options[27];
		Company = Options[28];
		CompanyLogo = Options[29];
		AutoIncrement = Options[30];
		RangeIncrement = Options[31];
		MinimumRange = Options[32];
		// An empty saved title falls back to DefaultTitle. " for " plus the company is appended
		// only when CompanyLogo is not "on"; when it is "on", getLogo prints the company in its
		// page header.
		if (Title.length() == 0) {
			Title = DefaultTitle;
		}
		if (Company.length() != 0) {
			if (CompanyLogo.compareTo("on") != 0) {
				Title = Title + " for " + Company;
			}
		}

		// Escaping comes after all defaults and substitutions, so stored option values cannot
		// close the attribute quotes. Title is escaped later, after formatTitle has split it.
		ChartType = escapeHtml(ChartType);
		Dimension = escapeHtml(Dimension);
		GraphHeight = escapeHtml(GraphHeight);
		GraphWidth = escapeHtml(GraphWidth);
		Begin = escapeHtml(Begin);
		End = escapeHtml(End);
		Orientation = escapeHtml(Orientation);
		Grid = escapeHtml(Grid);
		BarWidth = escapeHtml(BarWidth);
		BarFormat = escapeHtml(BarFormat);
		LineThick = escapeHtml(LineThick);
		AreaLines = escapeHtml(AreaLines);
		PointShapes1 = escapeHtml(PointShapes1);
		SeriesColor1 = escapeHtml(SeriesColor1);
		PointShapes2 = escapeHtml(PointShapes2);
		SeriesColor2 = escapeHtml(SeriesColor2);
		Color3D = escapeHtml(Color3D);
		LegendFont = escapeHtml(LegendFont);
		LegendFontSize = escapeHtml(LegendFontSize);
		LegendFontType = escapeHtml(LegendFontType);
		TitleFont = escapeHtml(TitleFont);
		TitleFontSize = escapeHtml(TitleFontSize);
		TitleFontType = escapeHtml(TitleFontType);
		LegendColor = escapeHtml(LegendColor);
		AutoIncrement = escapeHtml(AutoIncrement);
		RangeIncrement = escapeHtml(RangeIncrement);
		MinimumRange = escapeHtml(MinimumRange);

		// *** labels out
		String[] Images = new String[2];
		// Image names from slots 14 and 17 get the "/images/" prefix; only these two images are
		// used by this builder.
		String ImagePrefix = "/images/";
		Images[0] = ImagePrefix + escapeHtml(Options[14]);
		Images[1] = ImagePrefix + escapeHtml(Options[17]);

		// Settings reach the applet as param elements. Border, tooltip, legend font and value
		// format are fixed strings, not read from the options.
		page
				.append("<applet code=\"GraphApplet.class\""); // give the code and
													// size
		page.append(" archive=\"/Chart/GraphApplet.jar\"" + "width=\"" + GraphWidth
				+ "\" height=\"" + GraphHeight + "\">"); // this is the base graphs
													// jar
		page
				.append("<!-- Definition of applet properties -->");
		page.append("<param name=\"showborder\" value=\"yes\">"); // border or no
																	// border
		page
				.append("<param name=\"bordercolor\" value=\"000000\">"); // border
																			// color
		page
				.append("<!-- DEFINITION OF CHART PROPERTIES-->");
		// Begin and End from slots 4 and 5 are joined into one comma-separated value.
		page.append("<param name=\"gradientcolors\" value=\"" + Begin + "," + End
				+ "\">");
		page.append("<param name=\"gradientorientation\" value=\"" + Orientation
				+ "\">");
		page.append(new StringBuffer().append("<param name=\"3d\" value=\"").append(Dimension)
				.append("\">")); // yes or no
		page.append("<param name=\"showtooltip\" value=\"yes\">"); // yes or no
		page.append(new StringBuffer().append("<param name=\"showgrid\" value=\"").append(Grid)
				.append("\">"));
		page.append("<param name=\"draggable\" value=\"no\">"); // yes or no for
																// dragging
																// series
		page.append(new StringBuffer().append("<param name=\"horizontal\" value=\"")
				.append(BarFormat).append("\">")); // yes or no
		page
				.append("<!-- DEFINITION OF TITLE PROPERTIES-->");
		// Font params are "name,size,style" triples built from three slots; the title colour
		// reuses the legend colour from slot 26.
		page.append("<param name=\"titlefont\" value=\"" + TitleFont + ","
				+ TitleFontSize + "," + TitleFontType + "\">"); // title font
		page.append("<param name=\"titlecolor\" value=\"" + LegendColor + "\">");
		page
				.append("<!-- DEFINITION OF LEGEND PROPERTIES--> ");
		page.append("<param name=\"legendFont\" value=\"SansSerif,10,1\">"); // legend
																				// font
		page.append("<param name=\"legendOrientation\" value=\"1\">"); // vertical=1
																			// or
																			// horizontal=0
																			// legend
		page
				.append("<param name=\"legendPosition\" value=\"1\">"); // bottom=1, right=2
																		// legend
		page
				.append("<param name=\"legendbackcolor\" value=\"99ffcc\">"); // legend
																				// background
																				// color
		page.append("<param name=\"legendColor\" value=\"" + LegendColor + "\">"); // letra
																					// color
		page
				.append("<!-- DEFINITION OF VALUES FORMAT -->");
		page.append("<param name=\"valueFormat\" value=\"###,###,###,###\">"); // format
																				// y-axis
																				// values
																				// ########.#
		page.append("<param name=\"valuestitlefont\" value=\"SansSerif,10,1\">");
		page.append("<param name=\"valuestitlebackcolor\" value=\"ffffff\">");
		page.append("<param name=\"valuestitlecolor\" value=\"" + LegendColor
				+ "\">");
		page
				.append("<!-- DEFINITION OF TOOLTIP PROPERTIES -->");
		page.append("<param name=\"tooltiplabel\" value=\" \">"); // string used in
																	// "value"
																	// field -->
		page.append("<param name=\"tooltipfont\" value=\"Dialog,12,1\">");
		page.append("<param name=\"tooltipcolor\" value=\"ff0000\">");
		page.append("<param name=\"tooltipbackcolor\" value=\"ffffff\">");
		page.append("<param name=\"tooltipopaque\" value=\"yes\">"); // (yes/no)
		page
				.append("<param name=\"tooltiptimeroff\" value=\"yes\">");
		page.append("<!-- DEFINITION OF X AXIS PROPERTIES -->");
		// Both axes use the legend font triple, the legend colour and the 3D colour from slot 19.
		page.append("<param name=\"xaxisfont\" value=\"" + LegendFont + ","
				+ LegendFontSize + "," + LegendFontType + "\">"); // x-axis font
		page.append("<param name=\"xaxiscolor\" value=\"" + LegendColor + "\">"); // letter
																					// color
		page.append(new StringBuffer().append("<param name=\"xaxis3dcolor\" value=\"").append(Color3D)
				.append("\">")); // bar 3d border color
		page.append("<!-- DEFINITION OF Y AXIS PROPERTIES -->");
		page.append("<param name=\"yaxisfont\" value=\"" + LegendFont + ","
				+ LegendFontSize + "," + LegendFontType + "\">"); // y-axis font
		page.append("<param name=\"yaxiscolor\" value=\"" + LegendColor + "\">"); // letter
																					// color
		page.append(new StringBuffer().append("<param name=\"yaxis3dcolor\" value=\"").append(Color3D)
				.append("\">")); // bar 3d border color
		page
				.append("<!-- DEFINITION OF AUTOINCREMENT PROPERTIES -->");
		page.append("<param name=\"autorangeoff\" value=\"" + AutoIncrement
				+ "\">"); // yes or no
		// Range increment and minimum are emitted only when slot 30 is exactly "yes"; any other
		// value, including the default "no", leaves them out.
		if (AutoIncrement.compareTo("yes") == 0) {
			page.append("<param name=\"rangeincrement\" value=\""
					+ RangeIncrement + "\">");
			page.append("<param name=\"minrangevalue\" value=\"" + MinimumRange
					+ "\">");
		}
		page
				.append("<!-- DEFINITION OF SERIES PROPERTIES -->");
		// Both series widths come from the single BarWidth slot.
		page.append("<param name=\"serie1_width\" value=\"" + BarWidth
				+ "\">"); // series width
		page.append("<param name=\"serie2_width\" value=\"" + BarWidth
				+ "\">"); // series width
		// Chart-type params are chosen by exact, case-sensitive match on the escaped type. A type
		// such as the default "Stackbar" adds none of them.
		if (ChartType.compareTo("Point") == 0) {
			page.append("<param name=\"serie1_shape\" value=\"" + PointShapes1
					+ "\">"); // series shape
			page.append("<param name=\"serie2_shape\" value=\"" + PointShapes2
					+ "\">"); // series shape
		}
		if (ChartType.compareTo("Line") == 0) {
			page.append("<param name=\"serie1_thickness\" value=\""
					+ LineThick + "\">");
			page.append("<param name=\"serie2_thickness\" value=\""
					+ LineThick + "\">");
		}
		// "Image" charts repeat each series' image once per data point, so the applet receives one
		// image name per point.
		if (ChartType.compareTo("Image") == 0) {
			// one image per data point: series 1 uses the first image, series 2 the second
			int r = 1;
			// The list repeats the same image once per data point. Example: numDataPoints 3 and
			// image1.gif give "/images/image1.gif,/images/image1.gif,/images/image1.gif". With 0
			// or 1 points, the single image is used.
			String strImage1 = Images[0];
			String strImage2 = Images[1];
			for (r = 1; r < numDataPoints; r++) {
				strImage1 = strImage1 + "," + Images[0];
				strImage2 = strImage2 + "," + Images[1];
			}
			page.append(new StringBuffer().append("<param name=\"serie1_images\"  value=\"").append(strImage1)
					.append("\">")); // series load from applet directiry
			page.append(new StringBuffer().append("<param name=\"serie2_images\" value=\"").append(strImage2)
					.append("\">")); // series load from applet directiry
		}
		if (ChartType.compareTo("Area") == 0) {
			page.append("<param name=\"serie1_showlines\" value=\""
					+ AreaLines + "\">");
			page.append("<param name=\"serie2_showlines\" value=\""
					+ AreaLines + "\">");
		}
		page
				.append("<!-- DEFINITION OF Variable PROPERTIES-->");
		// Labels is the caller's comma-separated x-axis list, written as given.
		page.append(new StringBuffer().append("<param name=\"labels\" value=\"").append(Labels).append("\">"));
		// *** try to fit the title in the width of the graph as best possible
		if (CompanyLogo.compareTo("on") == 0) {
			// With the logo header on, the applet title is kept only when it starts with
			// DefaultTitle (indexOf returns 0). A custom title is blanked, since getLogo prints it
			// in the page header.
			if (Title.indexOf(DefaultTitle) != 0) {
				Title = "";
			}
		}
		if (Title.length() > 0) {
			// Integer.parseInt on the escaped width and title font size throws
			// NumberFormatException unless both are plain integers, so DefaultWidth and any stored
			// width and "TFontSize=" must be numeric whenever a title remains.
			Title = formatTitle(Title, Integer.parseInt(GraphWidth), Integer
					.parseInt(TitleFontSize));
		}
		page.append(new StringBuffer().append("<param name=\"title\" value=\"").append(escapeHtml(Title)).append("\">"));
		page.append(new StringBuffer().append("<param name=\"valuestitle\" value=\"").append(ValueTitle)
				.append("\">")); // name of axis

		// Each serie param is "type,legend,colour"; series 1 takes its colour from slot 15.
		page.append(new StringBuffer().append("<param name=\"serie1\" value=\"").append(ChartType)
				.append(",").append(Legend1).append(",").append(SeriesColor1).append("\">"));// title of series
																// name, tipo series

		page.append(new StringBuffer().append("<param name=\"serie1_values\" value=\"")
				.append(DataValues1).append("\">"));

		// The serie2 name and values are written only when requested. Its width, shape, thickness,
		// images and area-line params above are emitted either way.
		if (Want2ndSeries) {
			page.append(new StringBuffer().append("<param name=\"serie2\" value=\"").append(ChartType)
					.append(",").append(Legend2).append(",").append(SeriesColor2).append("\">"));// title
																		// of
																		// series
																		// name,
																		// tipo
																		// series
			page.append(new StringBuffer().append("<param name=\"serie2_values\" value=\"")
					.append(DataValues2).append("\">"));
		}
		page.append("</applet>");

		return page;
	}

	/**
	 * getLogo - will get the name of the company, fontsize
	 * 
	 * @param String
	 *            ReportName the name of the report
	 * 
	 * @param String
	 *            ReportType the type of report
	 * 
	 * @param HttpSession
	 *            session the session
	 * 
	 * @return String - the html string with logo, name of company
	 */
	public static String getLogo(String ReportName, String ReportType,
			HttpSession session) {

		String GraphOptions = "";
		String out = "";

		// *** get saved values if any
		if (ReportName.compareTo("GraphOptions") == 0) {
			// This report name reads only the session attribute, skipping the profile and master
			// fallbacks of getGraphOption.
			GraphOptions = (String) session.getValue(ReportName);
			if (GraphOptions == null) {
				GraphOptions = "";
			}
		} else {
			GraphOptions = getGraphOption(ReportName, session, "", true);
		}
		String doLogo = "no";
		String CompanyName = "";
		String fontSize = "";
		String title = "";

		// With no options, doLogo stays "no" and an empty string is returned.
		if (GraphOptions.length() > 0) {

			// get values of interest: doLogo, CompanyName, title, FontSize
			doLogo = decodeGraphCookie("CompanyLogo=", GraphOptions);
			CompanyName = decodeGraphCookie("Company=", GraphOptions);
			fontSize = decodeGraphCookie("TitleFontSize=", GraphOptions);
			title = decodeGraphCookie("Title=", GraphOptions);
			if (title.length() == 0) {
				title = ReportType;
			}
		}
		// The " for " prefix is added before escaping, so the header shows the title, a space,
		// then " for " and the company name.
		if (CompanyName.length() > 0) {
			CompanyName = " for " + CompanyName;
		}
		// if doLogo yes then build results
		if (doLogo.compareTo("on") == 0) {

			// Header layout: a thin black rule, then a three-column table with the same logo image
			// on both sides and the escaped title and company centred, then a second rule.
			out = "<table width=100%><tr>";
			out = out + "<td width=100% bgcolor=\"black\" height=2></td></tr></table>";
			out = out + "<table width=100%><tr><td width=15%>";
			out = out
					+ "<img src=\"/images/mycompany.gif\" border=0>";
			out = out + "</td><td width=70% align=center><font size=4><b>";
			out = out + escapeHtml(title) + " " + escapeHtml(CompanyName) + "</b></font></td>";
			out = out + "<td width=15%>";
			out = out
					+ "<img src=\"/images/mycompany.gif\" border=0>";
			out = out + "</td></tr></table><br>";
			out = out + "<table width=100%><tr>";
			out = out + "<td width=100% bgcolor=\"black\" height=2></td></tr></table>";

		}

		return out;
	}

	/**
	 * Replaces the five characters that are special in HTML text and quoted attributes with
	 * entities and leaves all other characters. Null passes through as null. Example: Tom's "A&B"
	 * becomes Tom&#39;s &quot;A&amp;B&quot;.
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuffer out = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '"':
				out.append("&quot;");
				break;
			case '\'':
				out.append("&#39;");
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Shared by openStream and closeStream; being public and static, one redirect serves the whole
	 * class.
	 */
	public static PrintStream stderr = null;

	/**
	 * Opens fileName in append mode and makes it System.err. If the file cannot be opened, the
	 * exception is ignored and both stderr and System.err keep their previous values.
	 */
	public static void openStream(String fileName) {
		try {
			stderr = new PrintStream(
					new FileOutputStream(fileName, true));
			System.setErr(stderr);
		} catch (IOException ie) {
		}
	}

	/**
	 * Closes the stream opened by openStream; does nothing if none was opened.
	 */
	public static void closeStream() {
		if (stderr != null) {
			stderr.close();
		}
	}

	/**
	 * formatTitle- will format the title string for 1 or more lines
	 * 
	 * @param String
	 *            title the title string to format
	 * 
	 * @param int
	 *            width graph width in pixels
	 * 
	 * @param int
	 *            fontSize title font size
	 * 
	 * @return String - formatted title string
	 */
	public static String formatTitle(String title, int width, int fontSize) {
		// *** try to fit the title in the width of the graph as best possible
		int pixPerChar = fontSize / 2;
		// Assumes each character is half the font size in pixels wide, then reserves a seventh of
		// the character width as margin on each side. Example: width 400 and font 14 give 7 px per
		// char, 57 chars, margin 8, idealWidth 41. A font size below 2 makes pixPerChar 0, and the
		// division throws ArithmeticException.
		int titleLength = title.length();
		int widthChar = width / pixPerChar;
		int margin = widthChar / 7;
		int idealWidth = widthChar - (margin * 2);

		// A very narrow graph can make idealWidth 0 or less; the title is then returned unsplit,
		// as is any title that already fits.
		if (idealWidth > 0) {
			if (titleLength > idealWidth) {
				// split into comma separated lines at word boundaries

				StringBuffer resultTitle = new StringBuffer(200);
				// substring holds the words of the line being built, and tinyString holds the word
				// being read with its leading space. count never changes, so breaks fall at every
				// idealWidth-th character index.
				StringBuffer substring = new StringBuffer(100);
				StringBuffer tinyString = new StringBuffer(100);
				int count = 0;
				char c;
				for (int i = 0; i < titleLength; i++) {
					c = title.charAt(i);
					// At each multiple of idealWidth, the completed words are flushed with a ','
					// separator. The word in progress stays in tinyString and starts the next
					// piece. A word longer than a line leaves an empty piece between commas.
					if (((i + count) != 0) && (((i + count) % idealWidth) == 0)) {
						if (substring.length() != 0) {
							resultTitle.append(substring);
						}
						resultTitle.append(',');
						substring.delete(0, substring.length());
					} // end of if (x%result== 0)
					// A space ends the current word: the word moves into the line buffer and the
					// space begins the next word, so every piece after the first starts with a
					// space.
					if (Character.isSpaceChar(c)) {
						if (tinyString.length() != 0) {
							substring.append(tinyString);
						}
						tinyString.delete(0, tinyString.length());
					} // end of if (Character.isSpaceChar(c))
					tinyString.append(c);
				} // end of for (int i = 0; i < length ; i++)
				// Trace with idealWidth 10 and "Traffic by host address": index 10 flushes
				// "Traffic", index 20 flushes " by host", and the tail " address" is appended
				// here, giving "Traffic, by host, address".
				if (substring.length() != 0) {
					resultTitle.append(substring);
				}
				if (tinyString.length() != 0) {
					resultTitle.append(tinyString);
				}

				return resultTitle.toString();

			} // end of if (titleLength > idealWidth)
			else {
				return title;
			}
		} else {
			return title;
		} // end of else of if (idealWidth>0)
	}

	/**
	 * getMultSeriesFlip - will build a string for many series graph
	 * 
	 * @param int
	 *            numDataPoints the number of data points
	 * 
	 * @param String
	 *            labels the labels string
	 * 
	 * @param String
	 *            ReportName the report name to use for getting options
	 * 
	 * @param String
	 *            DefaultTitle the default chart title
	 * 
	 * @param String
	 *            ValuesTitle the title of the values axis (y axis)
	 * 
	 * @param String[]
	 *            Legend the legend for each series
	 * 
	 * @param String[]
	 *            DataValues the values of each series, comma deliminated lists
	 * 
	 * @param HttpSession
	 *            session the session to use
	 * 
	 * @param String
	 *            DefaultType the default graph type
	 * 
	 * @param String
	 *            DefaultHeight the default graph height
	 * 
	 * @param String
	 *            DefaultWidth the default graph width
	 * 
	 * @param String
	 *            DefaultBarFormat the default bar direction
	 * 
	 * @param int
	 *            numSeries the number of series in the input list
	 * 
	 * @return StringBuffer - the html applet string
	 */
	public static StringBuffer getMultSeriesFlip(String ReportName,
			int numDataPoints, String Labels, String DefaultTitle,
			String ValueTitle, String[] Legend, String[] DataValues,
			HttpSession session, String DefaultType, String DefaultHeight,
			String DefaultWidth, String DefaultBarFormat, int numSeries) {

		// Option handling matches getBaseGraph, but any number of series is drawn. Per-series
		// colour, shape and image come from ten option slots, and legends and values are reversed
		// for horizontal bars.
		String ChartType = "";
		String Dimension = "";
		String GraphHeight = "";
		String GraphWidth = "";
		String Begin = "";
		String End = "";
		String Orientation = "";
		String Grid = "";
		String NumPointsTrend = "";
		String BarWidth = "";
		String BarFormat = "";
		String LineThick = "";
		String AreaLines = "";

		String Color3D = "";
		String LegendFont = "";
		String LegendFontSize = "";
		String LegendFontType = "";
		String TitleFont = "";
		String TitleFontSize = "";
		String TitleFontType = "";
		String LegendColor = "";
		String Title = "";
		String Company = "";
		String CompanyLogo = "no";

		String AutoIncrement = "";
		String RangeIncrement = "";
		String MinimumRange = "";
		String ImagePrefix = "/images/";

		String[] Options = new String[100]; // *** the options Array
		StringBuffer page = new StringBuffer();
		boolean GotReport = false;

		// *** get saved values if any
		String GraphOptions = "";
		// The "GraphOptions" report name reads only that session attribute; any other name goes
		// through getGraphOption with the master fallback.
		if (ReportName.compareTo("GraphOptions") == 0) {
			GraphOptions = (String) session.getValue(ReportName);
			if (GraphOptions == null) {
				GraphOptions = "";
			}
		} else {
			GraphOptions = getGraphOption(ReportName, session, "", true);
		}
		if (GraphOptions.length() > 0) {
			GotReport = true;
		}
		decodeAllOptions(GraphOptions, Options);

		// *** now substitute
		Dimension = Options[1];
		// Without saved options, a default type of "Point" also forces 3D off. With saved options,
		// the stored type and bar direction are used and a "0" size falls back to the caller's
		// default, as in getBaseGraph.
		if (!GotReport) {
			ChartType = DefaultType;
			GraphHeight = DefaultHeight;
			GraphWidth = DefaultWidth;
			BarFormat = DefaultBarFormat;
			if (ChartType.compareTo("Point") == 0) {
				Dimension = "no";
			}
		} else {
			ChartType = Options[0];
			if (Options[2].compareTo("0") == 0) {
				GraphHeight = DefaultHeight;
			} else {
				GraphHeight = Options[2];
			}
			if (Options[3].compareTo("0") == 0) {
				GraphWidth = DefaultWidth;
			} else {
				GraphWidth = Options[3];
			}
			BarFormat = Options[10];
		}
		Begin = Options[4];
		End = Options[5];
		Orientation = Options[6];
		Grid = Options[7];
		BarWidth = Options[9];
		LineThick = Options[11];
		AreaLines = Options[12];
		Color3D = Options[19];
		LegendFont = Options[20];
		LegendFontSize = Options[21];
		LegendFontType = Options[22];
		TitleFont = Options[23];
		TitleFontSize = Options[24];
		TitleFontType = Options[25];
		LegendColor = Options[26];
		Title = Options[27];
		Company = Options[28];
		CompanyLogo = Options[29];
		AutoIncrement = Options[30];
		RangeIncrement = Options[31];
		MinimumRange = Options[32];
		if (Title.length() == 0) {
			Title = DefaultTitle;
		}
		if (Company.length() != 0) {
			if (CompanyLogo.compareTo("on") != 0) {
				Title = Title + " for " + Company;
			}
		}

		// Colours for series 1 to 10 come from slots 15 and 18, then every third slot from 34 to
		// 55.
		String[] SeriesColor = new String[10];
		SeriesColor[0] = Options[15];
		SeriesColor[1] = Options[18];
		SeriesColor[2] = Options[34];
		SeriesColor[3] = Options[37];
		SeriesColor[4] = Options[40];
		SeriesColor[5] = Options[43];
		SeriesColor[6] = Options[46];
		SeriesColor[7] = Options[49];
		SeriesColor[8] = Options[52];
		SeriesColor[9] = Options[55];

		// Series beyond ten take colours from the shared colorStrVec, which is grown only enough
		// to cover the gap. Example: 13 series with an empty vector add 3 random colours. A later
		// call with 12 series adds none and reuses the first two, so these colours repeat across
		// charts and requests.
		if (numSeries > 10) {
			for (int numColorNeeded = numSeries - 10 - colorStrVec.size(); numColorNeeded > 0; numColorNeeded--) {
				colorStrVec.addElement(chooseRandomColorStr(SeriesColor));
			}
		}

		// Shapes for series 1 to 10 come from slots 13 and 16, then every third slot from 35 to
		// 56.
		String[] PointShapes = new String[10];
		PointShapes[0] = Options[13];
		PointShapes[1] = Options[16];
		PointShapes[2] = Options[35];
		PointShapes[3] = Options[38];
		PointShapes[4] = Options[41];
		PointShapes[5] = Options[44];
		PointShapes[6] = Options[47];
		PointShapes[7] = Options[50];
		PointShapes[8] = Options[53];
		PointShapes[9] = Options[56];

		// *** labels out
		String[] Images = new String[10];
		// Images come from slots 14 and 17, then every third slot from 33 to 54, each with the
		// "/images/" prefix.
		Images[0] = ImagePrefix + Options[14];
		Images[1] = ImagePrefix + Options[17];
		Images[2] = ImagePrefix + Options[33];
		Images[3] = ImagePrefix + Options[36];
		Images[4] = ImagePrefix + Options[39];
		Images[5] = ImagePrefix + Options[42];
		Images[6] = ImagePrefix + Options[45];
		Images[7] = ImagePrefix + Options[48];
		Images[8] = ImagePrefix + Options[51];
		Images[9] = ImagePrefix + Options[54];

		/**
		 * *** check if need millions
		 */
		double BigNumber = 999999999.0;
		// If any value in any series exceeds 999,999,999, every series is rescaled to millions and
		// the axis title gains " (millions)". The search stops at the first series that needs it,
		// and the caller's DataValues array is overwritten with the scaled lists.
		double factor = 1000000.0;
		String[] DValues = new String[2500];
		int y = 0;
		boolean needIt = false;
		while (y < numSeries && !needIt) {
			needIt = needFactor(DataValues[y], BigNumber);
			y++;
		}
		if (needIt) {
			for (y = 0; y < numSeries; y++) {
				// getFactor turns values under one million into "0" and divides the rest. Example:
				// "1500000000,250000" becomes "1500.0,0".
				DValues[y] = getFactor(DataValues[y], factor);
				DataValues[y] = DValues[y];
			}
			ValueTitle = ValueTitle + " (millions)";
		}

		// *** for horizontal bars reverse the order of legends and values
		String[] LegendOut = new String[250];
		// Sized 250, so numSeries above 250 makes the copy loops below throw
		// ArrayIndexOutOfBoundsException.
		String[] DataValuesOut = new String[250];

		// Only a "Bar" chart with BarFormat "yes" (horizontal) is reversed, so the first input
		// series is drawn last. Colours, shapes and images are still picked by output position.
		// Example: legends A, B, C become serie1 to serie3 as C, B, A.
		if (ChartType.compareTo("Bar") == 0) {
			if (BarFormat.compareTo("yes") == 0) {
				// horizontal bar
				int b = 0;
				for (int c = (numSeries - 1); c >= 0; c--) {
					LegendOut[b] = Legend[c];
					DataValuesOut[b] = DataValues[c];
					b++;
				}
			} else {
				for (int c = 0; c < numSeries; c++) {
					LegendOut[c] = Legend[c];
					DataValuesOut[c] = DataValues[c];
				}
			}
		} else {
			for (int c = 0; c < numSeries; c++) {
				LegendOut[c] = Legend[c];
				DataValuesOut[c] = DataValues[c];
			}
		}

		// Escaped before use as attribute values, as in getBaseGraph; the ten per-series colours,
		// shapes and images are escaped in the loop that follows.
		ChartType = escapeHtml(ChartType);
		Dimension = escapeHtml(Dimension);
		GraphHeight = escapeHtml(GraphHeight);
		GraphWidth = escapeHtml(GraphWidth);
		Begin = escapeHtml(Begin);
		End = escapeHtml(End);
		Orientation = escapeHtml(Orientation);
		Grid = escapeHtml(Grid);
		BarWidth = escapeHtml(BarWidth);
		BarFormat = escapeHtml(BarFormat);
		LineThick = escapeHtml(LineThick);
		AreaLines = escapeHtml(AreaLines);
		Color3D = escapeHtml(Color3D);
		LegendFont = escapeHtml(LegendFont);
		LegendFontSize = escapeHtml(LegendFontSize);
		LegendFontType = escapeHtml(LegendFontType);
		TitleFont = escapeHtml(TitleFont);
		TitleFontSize = escapeHtml(TitleFontSize);
		TitleFontType = escapeHtml(TitleFontType);
		LegendColor = escapeHtml(LegendColor);
		AutoIncrement = escapeHtml(AutoIncrement);
		RangeIncrement = escapeHtml(RangeIncrement);
		MinimumRange = escapeHtml(MinimumRange);
		for (int k = 0; k < 10; k++) {
			SeriesColor[k] = escapeHtml(SeriesColor[k]);
			PointShapes[k] = escapeHtml(PointShapes[k]);
			Images[k] = escapeHtml(Images[k]);
		}

		// The applet name is "m" plus the current time in milliseconds, so each rendered chart
		// gets a different name.
		Date newTime = new Date();

		page.append("<applet name=m" + newTime.getTime() + " code=\"GraphApplet.class\""); // give
														// the
														// code
														// and
														// size
		page.append(" archive=\"/Chart/GraphApplet.jar\"" + "width=\"" + GraphWidth
				+ "\" height=\"" + GraphHeight + "\">"); // this is the base graphs
													// jar
		page
				.append("<!-- Definition of applet properties -->");
		page.append("<param name=\"showborder\" value=\"yes\">"); // border or no
																	// border
		page
				.append("<param name=\"bordercolor\" value=\"000000\">"); // border
																			// color
		page
				.append("<!-- DEFINITION OF CHART PROPERTIES-->");
		page.append("<param name=\"gradientcolors\" value=\"" + Begin + "," + End
				+ "\">");
		page.append("<param name=\"gradientorientation\" value=\"" + Orientation
				+ "\">");
		page.append(new StringBuffer().append("<param name=\"3d\" value=\"").append(Dimension)
				.append("\">")); // yes or no
		page.append("<param name=\"showtooltip\" value=\"yes\">"); // yes or no
		page.append(new StringBuffer().append("<param name=\"showgrid\" value=\"").append(Grid)
				.append("\">"));
		page.append("<param name=\"draggable\" value=\"no\">"); // yes or no for
																// dragging
																// series
		page.append(new StringBuffer().append("<param name=\"horizontal\" value=\"")
				.append(BarFormat).append("\">")); // yes or no
		page
				.append("<!-- DEFINITION OF TITLE PROPERTIES-->");
		page.append("<param name=\"titlefont\" value=\"" + TitleFont + ","
				+ TitleFontSize + "," + TitleFontType + "\">"); // title font
		page.append("<param name=\"titlecolor\" value=\"" + LegendColor + "\">");
		page
				.append("<!-- DEFINITION OF LEGEND PROPERTIES--> ");
		// The legend orientation and position below are "0", where getBaseGraph emits "1".
		page.append("<param name=\"legendFont\" value=\"SansSerif,10,1\">"); // legend
																				// font
		page
				.append("<param name=\"legendOrientation\" value=\"0\">"); // vertical=1
																				// or
																				// horizontal=0
																				// legend
		page
				.append("<param name=\"legendPosition\" value=\"0\">"); // bottom=1, right=2
																		// legend
		page
				.append("<param name=\"legendbackcolor\" value=\"99ffcc\">"); // legend
																				// background
																				// color
		page.append("<param name=\"legendColor\" value=\"" + LegendColor + "\">"); // letra
																					// color
		page
				.append("<!-- DEFINITION OF VALUES FORMAT -->");
		page.append("<param name=\"valueFormat\" value=\"###,###,###,###\">"); // format
																				// y-axis
																				// values
																				// ########.#
		page.append("<param name=\"valuestitlefont\" value=\"SansSerif,10,1\">");
		page.append("<param name=\"valuestitlebackcolor\" value=\"ffffff\">");
		page.append("<param name=\"valuestitlecolor\" value=\"" + LegendColor
				+ "\">");
		page
				.append("<!-- DEFINITION OF TOOLTIP PROPERTIES -->");
		page.append("<param name=\"tooltiplabel\" value=\" \">"); // string used in
																	// "value"
																	// field -->
		page.append("<param name=\"tooltipfont\" value=\"Dialog,12,1\">");
		page.append("<param name=\"tooltipcolor\" value=\"ff0000\">");
		page.append("<param name=\"tooltipbackcolor\" value=\"ffffff\">");
		page.append("<param name=\"tooltipopaque\" value=\"yes\">"); // (yes/no)
		page
				.append("<param name=\"tooltiptimeroff\" value=\"yes\">");
		page.append("<!-- DEFINITION OF X AXIS PROPERTIES -->");
		page.append("<param name=\"xaxisfont\" value=\"" + LegendFont + ","
				+ LegendFontSize + "," + LegendFontType + "\">"); // x-axis font
		page.append("<param name=\"xaxiscolor\" value=\"" + LegendColor + "\">"); // letter
																					// color
		page.append(new StringBuffer().append("<param name=\"xaxis3dcolor\" value=\"").append(Color3D)
				.append("\">")); // bar 3d border color
		page.append("<!-- DEFINITION OF Y AXIS PROPERTIES -->");
		page.append("<param name=\"yaxisfont\" value=\"" + LegendFont + ","
				+ LegendFontSize + "," + LegendFontType + "\">"); // y-axis font
		page.append("<param name=\"yaxiscolor\" value=\"" + LegendColor + "\">"); // letter
																					// color
		page.append(new StringBuffer().append("<param name=\"yaxis3dcolor\" value=\"").append(Color3D)
				.append("\">")); // bar 3d border color
		page
				.append("<!-- DEFINITION OF AUTOINCREMENT PROPERTIES -->");
		page.append("<param name=\"autorangeoff\" value=\"" + AutoIncrement
				+ "\">"); // yes or no
		if (AutoIncrement.compareTo("yes") == 0) {
			page.append("<param name=\"rangeincrement\" value=\""
					+ RangeIncrement + "\">");
			page.append("<param name=\"minrangevalue\" value=\"" + MinimumRange
					+ "\">");
		}
		/**
		 * SERIES PROPERTIES
		 */
		int s = 0; // series number
		// One block of serie<N> params per series, numbered from 1. The shape and image arrays
		// have ten entries, so "Point" and "Image" charts need numSeries of ten or less.
		for (int t = 0; t < numSeries; t++) {
			s = t + 1;
			page
					.append("<!-- DEFINITION OF SERIES PROPERTIES -->");
			page.append(new StringBuffer().append("<param name=\"serie").append(s)
					.append("_width\" value=\"").append(BarWidth).append("\">")); // series
																// width
			if (ChartType.compareTo("Point") == 0) {
				page.append(new StringBuffer().append("<param name=\"serie").append(s)
						.append("_shape\"").append(" value=\"").append(
								PointShapes[t]).append("\">")); // series shape
			}
			if (ChartType.compareTo("Line") == 0) {
				page.append(new StringBuffer().append("<param name=\"serie").append(s)
						.append("_thickness\" value=\"").append(LineThick)
						.append("\">"));
			}
			// Each series repeats its own image once per data point, as in getBaseGraph.
			if (ChartType.compareTo("Image") == 0) {
				String strImage1 = Images[t];
				int r = 1;
				for (r = 1; r < numDataPoints; r++) {
					strImage1 = strImage1 + "," + Images[t];
				}
				page.append(new StringBuffer().append("<param name=\"serie").append(s)
						.append("_images\" ").append(" value=\"").append(strImage1)
						.append("\">")); // series load from applet directiry
			}
			if (ChartType.compareTo("Area") == 0) {
				page.append(new StringBuffer().append("<param name=\"serie").append(s)
						.append("_showlines\" value=\"").append(AreaLines)
						.append("\">"));
			}
			// Series 1 to 10 use the configured colours; series 11 onward use colorStrVec entry
			// t-10, which the growth step above guarantees exists.
			if (t < 10) {
				page.append(new StringBuffer().append("<param name=\"serie").append(s)
						.append("\" value=\"").append(ChartType).append(",")
						.append(LegendOut[t]).append(",").append(SeriesColor[t])
						.append("\">")); // title of series name, tipo
															// series
			} else {
				page.append(new StringBuffer().append("<param name=\"serie").append(s)
						.append("\" value=\"").append(ChartType).append(",")
						.append(LegendOut[t]).append(",").append(
								(String) colorStrVec.elementAt(t - 10))
						.append("\">")); // title of series name, tipo
															// series
			}
			// Values come from DataValuesOut, so the reversed order for horizontal bars applies
			// here too.
			page.append(new StringBuffer().append("<param name=\"serie").append(s)
					.append("_values\" value=\"").append(DataValuesOut[t]).append(
							"\">"));
		}
		page
				.append("<!-- DEFINITION OF Variable PROPERTIES-->");
		page.append(new StringBuffer().append("<param name=\"labels\" value=\"").append(Labels)
				.append("\">"));
		// Title blanking and splitting follow getBaseGraph: a custom title is dropped when the
		// logo header is on, and the width and title font size must parse as integers.
		if (CompanyLogo.compareTo("on") == 0) {
			if (Title.indexOf(DefaultTitle) != 0) {
				Title = "";
			}
		}
		if (Title.length() > 0) {
			Title = formatTitle(Title, Integer.parseInt(GraphWidth), Integer
					.parseInt(TitleFontSize));
		}
		page.append(new StringBuffer().append("<param name=\"title\" value=\"").append(escapeHtml(Title))
				.append("\">"));
		page.append(new StringBuffer().append("<param name=\"valuestitle\" value=\"")
				.append(ValueTitle).append("\">")); // name of
																		// axis
		page.append("</applet>");

		return page;

	}

	/**
	 * Returns a random six-digit uppercase hex colour. It draws again until the three channels are
	 * not all equal and the colour is in neither colorStrVec nor seriesColor. Retries recurse, and
	 * seriesColor must hold ten non-null strings.
	 */
	public static String chooseRandomColorStr(String[] seriesColor) {
		String colorStr = null;
		double ranR = Math.random();
		double ranG = Math.random();
		double ranB = Math.random();
		double ranR1 = Math.random();
		double ranG1 = Math.random();
		double ranB1 = Math.random();
		// Each channel is two independent hex digits, each index taken from Math.random() times 16
		// and truncated. Example: red indices 15 and 0, green 0 and 8, blue 4 and 0 give "F00840".
		int red = (int) (ranR * HEXNUM);
		int red1 = (int) (ranR1 * HEXNUM);
		String redStr = colorComponents[red] + colorComponents[red1];
		int green = (int) (ranG * HEXNUM);
		int green1 = (int) (ranG1 * HEXNUM);
		String greenStr = colorComponents[green] + colorComponents[green1];
		int blue = (int) (ranB * HEXNUM);
		int blue1 = (int) (ranB1 * HEXNUM);
		String blueStr = colorComponents[blue] + colorComponents[blue1];
		// Equal channels such as "7F7F7F" give a grey shade, so the colour is drawn again.
		if (redStr.compareTo(greenStr) == 0 && redStr.compareTo(blueStr) == 0) {
			return chooseRandomColorStr(seriesColor);
		} else {
			colorStr = redStr + greenStr + blueStr;
			String currentColorStr = null;
			int i = 0;
			for (i = 0; i < colorStrVec.size(); i++) {
				currentColorStr = (String) colorStrVec.elementAt(i);
				if (currentColorStr.compareTo(colorStr) == 0) {
					return chooseRandomColorStr(seriesColor);
				}
			}
			// Comparison is exact and case-sensitive, so a configured lowercase colour does not
			// block the same uppercase value.
			for (int j = 0; j < 10; j++) {
				currentColorStr = seriesColor[j];
				if (currentColorStr.compareTo(colorStr) == 0) {
					return chooseRandomColorStr(seriesColor);
				}
			}
		}
		return colorStr;
	}

	/**
	 * Builds the same applet as getMultSeriesFlip, with identical option, colour and millions
	 * handling, but keeps series in input order for every chart type.
	 */
	public static StringBuffer getMultSeriesGraph(String ReportName,
			int numDataPoints, String Labels, String DefaultTitle,
			String ValueTitle, String[] Legend, String[] DataValues,
			HttpSession session, String DefaultType, String DefaultHeight,
			String DefaultWidth, String DefaultBarFormat, int numSeries) {

		String ChartType = "";
		String Dimension = "";
		String GraphHeight = "";
		String GraphWidth = "";
		String Begin = "";
		String End = "";
		String Orientation = "";
		String Grid = "";
		String NumPointsTrend = "";
		String BarWidth = "";
		String BarFormat = "";
		String LineThick = "";
		String AreaLines = "";

		String Color3D = "";
		String LegendFont = "";
		String LegendFontSize = "";
		String LegendFontType = "";
		String TitleFont = "";
		String TitleFontSize = "";
		String TitleFontType = "";
		String LegendColor = "";
		String Title = "";
		String Company = "";
		String CompanyLogo = "no";

		String AutoIncrement = "";
		String RangeIncrement = "";
		String MinimumRange = "";
		String ImagePrefix = "/images/";

		// *** the options Array
		String[] Options = new String[100];
		StringBuffer page = new StringBuffer();
		boolean GotReport = false;

		// *** get saved values if any
		String GraphOptions = "";
		// The "GraphOptions" name reads only that session attribute; other names use
		// getGraphOption with the master fallback.
		if (ReportName.compareTo("GraphOptions") == 0) {
			GraphOptions = (String) session.getValue(ReportName);
			if (GraphOptions == null) {
				GraphOptions = "";
			}
		} else {
			GraphOptions = getGraphOption(ReportName, session, "", true);
		}
		if (GraphOptions.length() > 0) {
			GotReport = true;
		}
		decodeAllOptions(GraphOptions, Options);

		// *** now substitute
		Dimension = Options[1];
		// As in getMultSeriesFlip, a default "Point" type without saved options forces 3D off, and
		// a saved "0" size falls back to the caller's value.
		if (!GotReport) {
			ChartType = DefaultType;
			GraphHeight = DefaultHeight;
			GraphWidth = DefaultWidth;
			BarFormat = DefaultBarFormat;
			if (ChartType.compareTo("Point") == 0) {
				Dimension = "no";
			}
		} else {
			ChartType = Options[0];
			if (Options[2].compareTo("0") == 0) {
				GraphHeight = DefaultHeight;
			} else {
				GraphHeight = Options[2];
			}
			if (Options[3].compareTo("0") == 0) {
				GraphWidth = DefaultWidth;
			} else {
				GraphWidth = Options[3];
			}
			BarFormat = Options[10];
		}
		Begin = Options[4];
		End = Options[5];
		Orientation = Options[6];
		Grid = Options[7];
		BarWidth = Options[9];
		LineThick = Options[11];
		AreaLines = Options[12];
		Color3D = Options[19];
		LegendFont = Options[20];
		LegendFontSize = Options[21];
		LegendFontType = Options[22];
		TitleFont = Options[23];
		TitleFontSize = Options[24];
		TitleFontType = Options[25];
		LegendColor = Options[26];
		Title = Options[27];
		Company = Options[28];
		CompanyLogo = Options[29];
		AutoIncrement = Options[30];
		RangeIncrement = Options[31];
		MinimumRange = Options[32];
		if (Title.length() == 0) {
			Title = DefaultTitle;
		}
		if (Company.length() != 0) {
			if (CompanyLogo.compareTo("on") != 0) {
				Title = Title + " for " + Company;
			}
		}

		String[] SeriesColor = new String[10];
		SeriesColor[0] = Options[15];
		SeriesColor[1] = Options[18];
		SeriesColor[2] = Options[34];
		SeriesColor[3] = Options[37];
		SeriesColor[4] = Options[40];
		SeriesColor[5] = Options[43];
		SeriesColor[6] = Options[46];
		SeriesColor[7] = Options[49];
		SeriesColor[8] = Options[52];
		SeriesColor[9] = Options[55];

		// Shares colorStrVec with getMultSeriesFlip, so both builders give series 11 onward the
		// same extra colours.
		if (numSeries > 10) {
			for (int numColorNeeded = numSeries - 10 - colorStrVec.size(); numColorNeeded > 0; numColorNeeded--) {
				colorStrVec.addElement(chooseRandomColorStr(SeriesColor));
			}
		}

		String[] PointShapes = new String[10];
		PointShapes[0] = Options[13];
		PointShapes[1] = Options[16];
		PointShapes[2] = Options[35];
		PointShapes[3] = Options[38];
		PointShapes[4] = Options[41];
		PointShapes[5] = Options[44];
		PointShapes[6] = Options[47];
		PointShapes[7] = Options[50];
		PointShapes[8] = Options[53];
		PointShapes[9] = Options[56];

		// *** labels out
		String[] Images = new String[10];
		Images[0] = ImagePrefix + Options[14];
		Images[1] = ImagePrefix + Options[17];
		Images[2] = ImagePrefix + Options[33];
		Images[3] = ImagePrefix + Options[36];
		Images[4] = ImagePrefix + Options[39];
		Images[5] = ImagePrefix + Options[42];
		Images[6] = ImagePrefix + Options[45];
		Images[7] = ImagePrefix + Options[48];
		Images[8] = ImagePrefix + Options[51];
		Images[9] = ImagePrefix + Options[54];

		/**
		 * *** check if need millions
		 */
		double BigNumber = 999999999.0;
		double factor = 1000000.0;
		String[] DValues = new String[2500];
		int y = 0;
		boolean needIt = false;
		while (y < numSeries && !needIt) {
			needIt = needFactor(DataValues[y], BigNumber);
			y++;
		}
		// Rescaling writes back into the caller's DataValues, so a caller reusing the array
		// afterwards sees values already in millions.
		if (needIt) {
			for (y = 0; y < numSeries; y++) {
				DValues[y] = getFactor(DataValues[y], factor);
				DataValues[y] = DValues[y];
			}
			ValueTitle = ValueTitle + " (millions)";
		}

		ChartType = escapeHtml(ChartType);
		Dimension = escapeHtml(Dimension);
		GraphHeight = escapeHtml(GraphHeight);
		GraphWidth = escapeHtml(GraphWidth);
		Begin = escapeHtml(Begin);
		End = escapeHtml(End);
		Orientation = escapeHtml(Orientation);
		Grid = escapeHtml(Grid);
		BarWidth = escapeHtml(BarWidth);
		BarFormat = escapeHtml(BarFormat);
		LineThick = escapeHtml(LineThick);
		AreaLines = escapeHtml(AreaLines);
		Color3D = escapeHtml(Color3D);
		LegendFont = escapeHtml(LegendFont);
		LegendFontSize = escapeHtml(LegendFontSize);
		LegendFontType = escapeHtml(LegendFontType);
		TitleFont = escapeHtml(TitleFont);
		TitleFontSize = escapeHtml(TitleFontSize);
		TitleFontType = escapeHtml(TitleFontType);
		LegendColor = escapeHtml(LegendColor);
		AutoIncrement = escapeHtml(AutoIncrement);
		RangeIncrement = escapeHtml(RangeIncrement);
		MinimumRange = escapeHtml(MinimumRange);
		for (int k = 0; k < 10; k++) {
			SeriesColor[k] = escapeHtml(SeriesColor[k]);
			PointShapes[k] = escapeHtml(PointShapes[k]);
			Images[k] = escapeHtml(Images[k]);
		}

		// The time-based applet name differs for each rendered chart, as in getMultSeriesFlip.
		Date newTime = new Date();

		page.append("<applet name=m" + newTime.getTime() + " code=\"GraphApplet.class\""); // give
														// the
														// code
														// and
														// size
		page.append(" archive=\"/Chart/GraphApplet.jar\"" + "width=\"" + GraphWidth
				+ "\" height=\"" + GraphHeight + "\">"); // this is the base graphs
													// jar
		page
				.append("<!-- Definition of applet properties -->");
		page.append("<param name=\"showborder\" value=\"yes\">"); // border or no
																	// border
		page
				.append("<param name=\"bordercolor\" value=\"000000\">"); // border
																			// color
		page
				.append("<!-- DEFINITION OF CHART PROPERTIES-->");
		page.append("<param name=\"gradientcolors\" value=\"" + Begin + "," + End
				+ "\">");
		page.append("<param name=\"gradientorientation\" value=\"" + Orientation
				+ "\">");
		page.append(new StringBuffer().append("<param name=\"3d\" value=\"").append(Dimension)
				.append("\">")); // yes or no
		page.append("<param name=\"showtooltip\" value=\"yes\">"); // yes or no
		page.append(new StringBuffer().append("<param name=\"showgrid\" value=\"").append(Grid)
				.append("\">"));
		page.append("<param name=\"draggable\" value=\"no\">"); // yes or no for
																// dragging
																// series
		page.append(new StringBuffer().append("<param name=\"horizontal\" value=\"")
				.append(BarFormat).append("\">")); // yes or no
		page
				.append("<!-- DEFINITION OF TITLE PROPERTIES-->");
		page.append("<param name=\"titlefont\" value=\"" + TitleFont + ","
				+ TitleFontSize + "," + TitleFontType + "\">"); // title font
		page.append("<param name=\"titlecolor\" value=\"" + LegendColor + "\">");
		page
				.append("<!-- DEFINITION OF LEGEND PROPERTIES--> ");
		page.append("<param name=\"legendFont\" value=\"SansSerif,10,1\">"); // legend
																				// font
		page
				.append("<param name=\"legendOrientation\" value=\"0\">"); // vertical=1
																				// or
																				// horizontal=0
																				// legend
		page
				.append("<param name=\"legendPosition\" value=\"0\">"); // bottom=1, right=2
																		// legend
		page
				.append("<param name=\"legendbackcolor\" value=\"99ffcc\">"); // legend
																				// background
																				// color
		page.append("<param name=\"legendColor\" value=\"" + LegendColor + "\">"); // letra
																					// color
		page
				.append("<!-- DEFINITION OF VALUES FORMAT -->");
		page.append("<param name=\"valueFormat\" value=\"###,###,###,###\">"); // format
																				// y-axis
																				// values
																				// ########.#
		page.append("<param name=\"valuestitlefont\" value=\"SansSerif,10,1\">");
		page.append("<param name=\"valuestitlebackcolor\" value=\"ffffff\">");
		page.append("<param name=\"valuestitlecolor\" value=\"" + LegendColor
				+ "\">");
		page
				.append("<!-- DEFINITION OF TOOLTIP PROPERTIES -->");
		page.append("<param name=\"tooltiplabel\" value=\" \">"); // string used in
																	// "value"
																	// field -->
		page.append("<param name=\"tooltipfont\" value=\"Dialog,12,1\">");
		page.append("<param name=\"tooltipcolor\" value=\"ff0000\">");
		page.append("<param name=\"tooltipbackcolor\" value=\"ffffff\">");
		page.append("<param name=\"tooltipopaque\" value=\"yes\">"); // (yes/no)
		page
				.append("<param name=\"tooltiptimeroff\" value=\"yes\">");
		page.append("<!-- DEFINITION OF X AXIS PROPERTIES -->");
		page.append("<param name=\"xaxisfont\" value=\"" + LegendFont + ","
				+ LegendFontSize + "," + LegendFontType + "\">"); // x-axis font
		page.append("<param name=\"xaxiscolor\" value=\"" + LegendColor + "\">"); // letter
																					// color
		page.append(new StringBuffer().append("<param name=\"xaxis3dcolor\" value=\"").append(Color3D)
				.append("\">")); // bar 3d border color
		page.append("<!-- DEFINITION OF Y AXIS PROPERTIES -->");
		page.append("<param name=\"yaxisfont\" value=\"" + LegendFont + ","
				+ LegendFontSize + "," + LegendFontType + "\">"); // y-axis font
		page.append("<param name=\"yaxiscolor\" value=\"" + LegendColor + "\">"); // letter
																					// color
		page.append(new StringBuffer().append("<param name=\"yaxis3dcolor\" value=\"").append(Color3D)
				.append("\">")); // bar 3d border color
		page
				.append("<!-- DEFINITION OF AUTOINCREMENT PROPERTIES -->");
		page.append("<param name=\"autorangeoff\" value=\"" + AutoIncrement
				+ "\">"); // yes or no
		if (AutoIncrement.compareTo("yes") == 0) {
			page.append("<param name=\"rangeincrement\" value=\""
					+ RangeIncrement + "\">");
			page.append("<param name=\"minrangevalue\" value=\"" + MinimumRange
					+ "\">");
		}
		/**
		 * SERIES PROPERTIES
		 */
		int s = 0; // series number
		// Legend and DataValues are read directly by index, so both must hold at least numSeries
		// entries.
		for (int t = 0; t < numSeries; t++) {
			s = t + 1;
			page
					.append("<!-- DEFINITION OF SERIES PROPERTIES -->");
			page.append(new StringBuffer().append("<param name=\"serie").append(s)
					.append("_width\" value=\"").append(BarWidth).append("\">")); // series
																// width
			if (ChartType.compareTo("Point") == 0) {
				page.append(new StringBuffer().append("<param name=\"serie").append(s)
						.append("_shape\"").append(" value=\"").append(
								PointShapes[t]).append("\">")); // series shape
			}
			if (ChartType.compareTo("Line") == 0) {
				page.append(new StringBuffer().append("<param name=\"serie").append(s)
						.append("_thickness\" value=\"").append(LineThick)
						.append("\">"));
			}
			if (ChartType.compareTo("Image") == 0) {
				String strImage1 = Images[t];
				int r = 1;
				for (r = 1; r < numDataPoints; r++) {
					strImage1 = strImage1 + "," + Images[t];
				}
				page.append(new StringBuffer().append("<param name=\"serie").append(s)
						.append("_images\" ").append(" value=\"").append(strImage1)
						.append("\">")); // series load from applet directiry
			}
			if (ChartType.compareTo("Area") == 0) {
				page.append(new StringBuffer().append("<param name=\"serie").append(s)
						.append("_showlines\" value=\"").append(AreaLines)
						.append("\">"));
			}
			// Past the tenth series, the colour comes from colorStrVec entry t-10, filled above.
			if (t < 10) {
				page.append(new StringBuffer().append("<param name=\"serie").append(s)
						.append("\" value=\"").append(ChartType).append(",")
						.append(Legend[t]).append(",").append(SeriesColor[t])
						.append("\">")); // title of series name, tipo
															// series
			} else {
				page.append(new StringBuffer().append("<param name=\"serie").append(s)
						.append("\" value=\"").append(ChartType).append(",")
						.append(Legend[t]).append(",").append(
								(String) colorStrVec.elementAt(t - 10))
						.append("\">")); // title of series name, tipo
															// series
			}
			page.append(new StringBuffer().append("<param name=\"serie").append(s)
					.append("_values\" value=\"").append(DataValues[t]).append(
							"\">"));
		}
		page
				.append("<!-- DEFINITION OF Variable PROPERTIES-->");
		page.append(new StringBuffer().append("<param name=\"labels\" value=\"").append(Labels)
				.append("\">"));
		// A custom title is dropped under the logo header, and the remaining title is split to the
		// graph width as in getBaseGraph.
		if (CompanyLogo.compareTo("on") == 0) {
			if (Title.indexOf(DefaultTitle) != 0) {
				Title = "";
			}
		}
		if (Title.length() > 0) {
			Title = formatTitle(Title, Integer.parseInt(GraphWidth), Integer
					.parseInt(TitleFontSize));
		}
		page.append(new StringBuffer().append("<param name=\"title\" value=\"").append(escapeHtml(Title))
				.append("\">"));
		page.append(new StringBuffer().append("<param name=\"valuestitle\" value=\"")
				.append(ValueTitle).append("\">")); // name of
																		// axis
		page.append("</applet>");

		return page;

	}

	/**
	 * Rewrites a comma-separated number list: each value below factor becomes "0", and the rest
	 * are divided and printed with Double.toString. Example: "2500000,800000" with factor 1000000
	 * gives "2.5,0". A trailing comma is ignored, an empty string returns "", and an empty or
	 * non-numeric item throws NumberFormatException.
	 */
	public static String getFactor(String inStr, double factor) {
		int m = 0;
		int j = 0;
		String valueOut = "";
		String outString = "";
		double dblValue = 0.0;
		while (m < inStr.length()) {
			j = inStr.indexOf(",", m);
			if (j == -1) {
				valueOut = inStr.substring(m, inStr.length());
				m = inStr.length();
			} else {
				valueOut = inStr.substring(m, j);
				m = j + 1;
			}
			dblValue = Double.parseDouble(valueOut);
			// Negative values are also below factor and become "0".
			if (dblValue < factor) {
				valueOut = "0";
			} else {
				dblValue = dblValue / factor;
				valueOut = Double.toString(dblValue);
			}
			if (outString.length() > 0) {
				outString = outString + ",";
			}
			outString = outString + valueOut;
		}

		return outString;
	}

	/**
	 * Returns true as soon as one item of the comma-separated list exceeds BigNumber, without
	 * parsing the rest. Example: "10,1500000000,x" with 999999999 stops at the second item and
	 * never reaches "x". Items are parsed as in getFactor.
	 */
	public static boolean needFactor(String inStr, double BigNumber) {
		int m = 0;
		int j = 0;
		String valueOut = "";
		String outString = "";
		double dblValue = 0.0;
		boolean gotIt = false;

		while (m < inStr.length() && !gotIt) {
			j = inStr.indexOf(",", m);
			if (j == -1) {
				valueOut = inStr.substring(m, inStr.length());
				m = inStr.length();
			} else {
				valueOut = inStr.substring(m, j);
				m = j + 1;
			}
			dblValue = Double.parseDouble(valueOut);
			if (dblValue > BigNumber) {
				gotIt = true;
			}
		}
		return gotIt;
	}

	/**
	 * Returns true when stored trend data must be discarded. That happens when the session
	 * attribute inBaseName is absent or differs from inBaseValue, or when an existing session was
	 * created over a day ago or last accessed over two minutes ago. When true, the first numParms
	 * names in inParmList are removed and inBaseValue is stored, so a prompt repeat call with the
	 * same value returns false.
	 */
	public static boolean checkRemoveOldTrend(String inBaseName,
			String inBaseValue, String[] inParmList, int numParms,
			HttpSession session) {
		// if the new static or trip name does not equal the old name remove all
		// items
		// *** it is a different report
		String strBaseValue = (String) session.getValue(inBaseName);
		boolean GetNew = true;
		if (strBaseValue != null) {
			if (strBaseValue.compareTo(inBaseValue) == 0) {
				GetNew = false; // **** no may not be a different report
			}
		}

		// *** first remove saved items as this is new session if session not
		// new
		// *** or if time expired or current time gone
		// *** over 2 min of no use
		if (session.isNew() == false) {
			// One day is 86,400,000 ms and two minutes 120,000 ms; either stale time forces a
			// reset. A brand-new session skips this check and depends only on the base value.
			Date dayAgo = new Date(System.currentTimeMillis()
					- (24 * 60 * 60 * 1000));
			Date twoMinutesAgo = new Date(System.currentTimeMillis()
					- (2 * 60 * 1000));
			Date create = new Date(session.getCreationTime());
			Date last = new Date(session.getLastAccessedTime());
			if (create.before(dayAgo) || last.before(twoMinutesAgo)) {
				GetNew = true;
			}
		}

		// inParmList must hold at least numParms names; removing a name that has no value is
		// harmless.
		if (GetNew) { // remove old values
			for (int t = 0; t < numParms; t++) {
				session.removeValue(inParmList[t]);
			}
			// *** save the BaseName
			session.putValue(inBaseName, inBaseValue);
		}
		return GetNew;
	}

	/**
	 * Drops the first item of a comma-separated list together with its comma: "3,4,5" gives "4,5",
	 * and "7,2," gives "2,". A string with no comma comes back unchanged, so a single item is
	 * never removed.
	 */
	public static String truncateFirst(String inStr) {
		int m = 0;
		int j = 0;
		String valueOut = "";
		j = inStr.indexOf(",", m);
		if (j == -1) {
			valueOut = inStr.substring(m, inStr.length());
		} else {
			valueOut = inStr.substring(j + 1, inStr.length());
		}
		return valueOut;
	}

	/**
	 * Appends the absolute change between inValue and the previous value to a rolling list held in
	 * session attributes. inParmName holds the list, inParmName+"Last" the previous raw value, and
	 * inParmName+"LabelLast" the point count. ValueLabel[0] receives labels "1..n" and
	 * ValueLabel[1] the values, so it needs two entries; the new count is returned.
	 */
	public static int getTrendValue(String inGraphName, String inParmName,
			String inValue, HttpSession session, String[] ValueLabel) {

		// *** need to get the NumPointsTrend from option cookie
		String GraphOptions = (String) session.getValue(inGraphName);
		if (GraphOptions == null) {
			GraphOptions = "";
		}
		String[] Options = new String[100]; // *** the options Array
		decodeAllOptions(GraphOptions, Options);
		// The maximum is slot 8 ("NumTrend=") of the options stored under inGraphName, default
		// "10"; a non-numeric value throws NumberFormatException.
		String strMaxPoints = Options[8];
		int intMaxPoints = Integer.parseInt(strMaxPoints);

		// get the LabelLast
		String strLabelLast = (String) session.getValue(inParmName
				+ "LabelLast");
		if (strLabelLast == null) {
			strLabelLast = "0";
		}
		int intLabelLast = Integer.parseInt(strLabelLast);
		intLabelLast++;

		// *** now get current values
		String strValueList = (String) session.getValue(inParmName);
		// The comma is added now so the new value can be appended after trimming, which keeps the
		// item count equal to the label count.
		if (strValueList == null) {
			strValueList = "";
		} else {
			strValueList = strValueList + ",";
		}

		// *** get the diffenence between last value and current value
		String strValueToAdd = "";
		// The first point is 0 because there is nothing to compare with. Later points are the
		// distance between the two raw values, never negative, and both must parse as long.
		String strValueLast = (String) session.getValue(inParmName + "Last");
		if (strValueLast == null) {
			strValueToAdd = "0";
		} else {
			long lngValueLast = Long.parseLong(strValueLast);
			long lngValue = Long.parseLong(inValue);
			long lngValueToAdd = 0;
			if (lngValue > lngValueLast) {
				lngValueToAdd = lngValue - lngValueLast;
			} else {
				lngValueToAdd = lngValueLast - lngValue;
			}
			strValueToAdd = Long.toString(lngValueToAdd);
		}

		// The raw value is stored, not the difference, so the next call measures from this
		// reading.
		session.putValue(inParmName + "Last", inValue);

		// *** throw out old values
		while (intLabelLast > intMaxPoints) {
			strValueList = GFunctions.truncateFirst(strValueList);
			intLabelLast--;
		}

		// *** save the new LabelLast
		strLabelLast = Integer.toString(intLabelLast);
		session.putValue(inParmName + "LabelLast", strLabelLast);

		// *** now get new labels
		int t = 0;
		String strLabel = "";
		// Labels always run from 1 to the count, so they renumber as old points drop.
		while (t < intLabelLast) {
			t++;
			String strNextItem = Integer.toString(t);
			if (t == 1) {
				strLabel = strNextItem;
			} else {
				strLabel = strLabel + "," + strNextItem;
			}
		}

		// *** add points
		strValueList = strValueList + strValueToAdd;

		// *** save updated lists
		session.putValue(inParmName, strValueList);

		// *** put results back in array
		ValueLabel[0] = strLabel;
		ValueLabel[1] = strValueList;

		return intLabelLast;
	}

	/**
	 * Same rolling list as the five-argument version. With doChanges true, it stores absolute
	 * changes as there; with false, it stores each raw inValue, including the first.
	 */
	public static int getTrendValue(String inGraphName, String inParmName,
			String inValue, HttpSession session, String[] ValueLabel,
			boolean doChanges) {

		// *** need to get the NumPointsTrend from option cookie
		String GraphOptions = (String) session.getValue(inGraphName);
		if (GraphOptions == null) {
			GraphOptions = "";
		}
		String[] Options = new String[100]; // *** the options Array
		decodeAllOptions(GraphOptions, Options);
		String strMaxPoints = Options[8];
		int intMaxPoints = Integer.parseInt(strMaxPoints);

		// get the LabelLast
		String strLabelLast = (String) session.getValue(inParmName
				+ "LabelLast");
		if (strLabelLast == null) {
			strLabelLast = "0";
		}
		int intLabelLast = Integer.parseInt(strLabelLast);
		intLabelLast++;

		// *** now get current values
		String strValueList = (String) session.getValue(inParmName);
		if (strValueList == null) {
			strValueList = "";
		} else {
			strValueList = strValueList + ",";
		}

		// *** get the diffenence between last value and current value
		String strValueToAdd = null;
		// With doChanges false, the previous value is still saved below but never parsed, so
		// inValue need not be numeric in that mode.
		String strValueLast = (String) session.getValue(inParmName + "Last");
		if (strValueLast == null) {
			if (doChanges) {
				strValueToAdd = "0";
			} else {
				strValueToAdd = inValue;
			}
		} else if (doChanges) {
			long lngValueLast = Long.parseLong(strValueLast);
			long lngValue = Long.parseLong(inValue);
			long lngValueToAdd = 0;
			if (lngValue > lngValueLast) {
				lngValueToAdd = lngValue - lngValueLast;
			} else {
				lngValueToAdd = lngValueLast - lngValue;
			}
			strValueToAdd = Long.toString(lngValueToAdd);
		} else {
			strValueToAdd = inValue;
		}

		session.putValue(inParmName + "Last", inValue);

		// *** throw out old values
		while (intLabelLast > intMaxPoints) {
			strValueList = GFunctions.truncateFirst(strValueList);
			intLabelLast--;
		}

		// *** save the new LabelLast
		strLabelLast = Integer.toString(intLabelLast);
		session.putValue(inParmName + "LabelLast", strLabelLast);

		// *** now get new labels
		int t = 0;
		String strLabel = "";
		while (t < intLabelLast) {
			t++;
			String strNextItem = Integer.toString(t);
			if (t == 1) {
				strLabel = strNextItem;
			} else {
				strLabel = strLabel + "," + strNextItem;
			}
		}

		// *** add points
		strValueList = strValueList + strValueToAdd;

		// *** save updated lists
		session.putValue(inParmName, strValueList);

		// *** put results back in array
		ValueLabel[0] = strLabel;
		ValueLabel[1] = strValueList;

		return intLabelLast;

	}

	/**
	 * Like getTrendValue, but it appends inValue as given, without parsing or differencing, and
	 * takes the maximum as an argument, where 0 means read slot 8 of the stored options. The
	 * returned t equals the stored count.
	 */
	public static int getTrendTotal(String inGraphName, String inParmName,
			String inValue, int intMaxPoints, HttpSession session,
			String[] ValueLabel) {
		if (intMaxPoints == 0) {
			// *** need to get the NumPointsTrend from option cookie
			String GraphOptions = (String) session.getValue(inGraphName);
			if (GraphOptions == null) {
				GraphOptions = "";
			}
			String[] Options = new String[100]; // *** the options Array
			decodeAllOptions(GraphOptions, Options);
			String strMaxPoints = Options[8];
			intMaxPoints = Integer.parseInt(strMaxPoints);
		}

		// get the LabelLast
		String strLabelLast = (String) session.getValue(inParmName
				+ "LabelLast");
		if (strLabelLast == null) {
			strLabelLast = "0";
		}
		int intLabelLast = Integer.parseInt(strLabelLast);
		intLabelLast++;

		// *** now get current values
		String strValueList = (String) session.getValue(inParmName);
		if (strValueList == null) {
			strValueList = "";
		} else {
			strValueList = strValueList + ",";
		}

		// *** throw out old values
		while (intLabelLast > intMaxPoints) {
			strValueList = GFunctions.truncateFirst(strValueList);
			intLabelLast--;
		}

		// *** save the new LabelLast
		strLabelLast = Integer.toString(intLabelLast);
		session.putValue(inParmName + "LabelLast", strLabelLast);

		// *** now get new labels
		int t = 0;
		String strLabel = "";
		while (t < intLabelLast) {
			t++;
			String strNextItem = Integer.toString(t);
			if (t == 1) {
				strLabel = strNextItem;
			} else {
				strLabel = strLabel + "," + strNextItem;
			}
		}

		// *** add points
		strValueList = strValueList + inValue;

		// *** save updated lists
		session.putValue(inParmName, strValueList);

		// *** put results back in array
		ValueLabel[0] = strLabel;
		ValueLabel[1] = strValueList;

		return t;
	}

	/**
	 * Returns inValue minus the value stored under inNameLast, keeping the sign; for example, last
	 * "120" and inValue "100" give "-20". With nothing stored, inValue comes back unchanged, and
	 * the stored value is left as it was.
	 */
	public static String getChanges(String inNameLast, String inValue,
			HttpSession session) {
		// *** get the diffenence between last value and current value
		String strValueReturn = inValue;
		String strValueLast = (String) session.getValue(inNameLast);
		if (strValueLast != null) {
			long lngValueLast = Long.parseLong(strValueLast);
			long lngValue = Long.parseLong(inValue);
			long lngValueReturn = lngValue - lngValueLast;
			strValueReturn = Long.toString(lngValueReturn);
		}

		return strValueReturn;
	}

	/**
	 * Advances a label counter stored under inLabelLast and appends the new number to the comma
	 * list under inLabel while it is below maxPoints. The counter keeps rising past that, so the
	 * list stops growing; maxPoints 5 ends with "1,2,3,4". Returns the stored list.
	 */
	public static String getTrendLabel(String inLabel, String inLabelLast,
			int maxPoints, HttpSession session) {

		// ** get current label
		String strLabel = (String) session.getValue(inLabel);
		if (strLabel == null) {
			strLabel = "";
		}

		// *** get last value or assign it
		String strLabelToDo = "";
		int LabelToDo = 1;
		String strLabelLast = (String) session.getValue(inLabelLast);
		if (strLabelLast == null) {
			strLabelToDo = "1";
		} else {
			int intLabelLast = Integer.parseInt(strLabelLast);
			LabelToDo = intLabelLast + 1;
			strLabelToDo = Integer.toString(LabelToDo);
		}

		// *** save the last one
		session.putValue(inLabelLast, strLabelToDo);

		// *** add a , to the name if needed
		if (LabelToDo > 1) {
			// The comma depends on the label number, not on whether the list is empty, so label 1
			// gets none.
			strLabelToDo = "," + strLabelToDo;
		}

		// *** add label to the list
		if (LabelToDo < (maxPoints)) {
			strLabel = strLabel + strLabelToDo;
		}

		// *** save the new label
		session.putValue(inLabel, strLabel);

		return strLabel;

	}

	/**
	 * Returns one table cell coloured hexColor, holding a radio button with that value, checked
	 * when selectedColor matches exactly and case-sensitively. Example: "FF0000", "c1", "FF0000"
	 * give a cell with bgcolor="#FF0000" and a checked radio named c1.
	 */
	public static StringBuffer addColor(String hexColor, String radioName,
			String selectedColor) {
		// create a radio button with a background of the passed color.
		StringBuffer page = new StringBuffer();
		page.append(new StringBuffer ().append("<td bgcolor=\"#").append(hexColor)
				.append("\">").append("<input type=radio name=").append(
						radioName).append(" value=\"").append(hexColor).append(
						"\"").toString());
		if (selectedColor.compareTo(hexColor) == 0) {
			page.append(" checked ");
		}
		page.append("></td>");
		return page;
	}

	/**
	 * Resolves options for ReportName in order: the session attribute, then the profile
	 * "<user>.<ReportName>", then, if GetMaster, the session "Graph.Global" or the profile
	 * "<user>.0.0.Master". Profile results are not put into the session, so each call without a
	 * session value queries the profile service again.
	 */
	public static String getGraphOption(String ReportName, HttpSession session,
			String UseridIn, boolean GetMaster) {

		// *** get saved values if any
		String GraphOptions = "";
		StringBuffer newPage = new StringBuffer();
		GraphOptions = (String) session.getValue(ReportName);
		if (GraphOptions == null) {
			GraphOptions = "";

			// *** not found in session get from perf profile for init chart
			String UserID = UseridIn;
			// An empty UseridIn means the session "UserID" is used; with no user at all, the
			// profile key starts with eight spaces.
			if (UseridIn.length() == 0) {
				UserID = (String) session.getValue("UserID");
			}
			String Host = (String) session.getValue("HostAddress");
			String Port = (String) session.getValue("Port");
			// The port defaults to 5050; a session port above 32767, outside the short range,
			// throws NumberFormatException.
			short portToDo = 5050;
			if (Port != null) {
				portToDo = Short.parseShort(Port);
			}
			String UserOut = "        ";
			int RC;
			if (UserID != null) {
				UserOut = UserID;
			}

			RC = UserProfile.getProfile(Host, portToDo, UserOut + "."
					+ ReportName, newPage);
			// Only the text left in newPage is used; a lookup that leaves it empty falls through
			// to the master step.
			GraphOptions = new String(newPage);
			// *** if not there get default options
			if (GraphOptions.length() == 0 && GetMaster) {
				// A session "Graph.Global" value, even an empty one, is returned without a profile
				// lookup. newPage can be reused for the master lookup because it is still empty at
				// this point.
				GraphOptions = (String) session.getValue("Graph.Global");
				if (GraphOptions == null) {
					GraphOptions = "";
					RC = UserProfile.getProfile(Host, portToDo, UserOut
							+ ".0.0" + ".Master", newPage);
					GraphOptions = new String(newPage);
				} // *** end of got default Graph.Global?
			} // *** end of got global graph options?
		} // *** end of got graph options?

		return GraphOptions;

	}

	/**
	 * Deletes the profile "<user>.<ReportName>" on the session's host and port (default 5050) and
	 * returns UserProfile's code. The session attribute for the report is left in place.
	 */
	public static int deleteGraphOption(String ReportName, HttpSession session,
			StringBuffer newPage) {

		String UserID = (String) session.getValue("UserID");
		String Host = (String) session.getValue("HostAddress");
		String Port = (String) session.getValue("Port");
		String blanks = "        ";
		short portToDo = 5050;
		if (Port != null) {
			portToDo = Short.parseShort(Port);
		}
		// *** use default userOut and port if needed
		String UserOut = "        ";
		if (UserID != null) {
			UserOut = UserID;
		}

		int RC = UserProfile.deleteProfile(Host, portToDo, UserOut + "."
				+ ReportName, newPage);

		return RC;
	}

	/**
	 * Stores GraphOptions as a profile on every host GetHosts lists for the session's host and
	 * port. The key is "<user>.0.0.Master" when DoMaster is true, or "<user>.<ReportName>"
	 * otherwise. The session is not updated, so getGraphOption keeps returning any session copy.
	 */
	public static int saveGraphOption(String ReportName, HttpSession session,
			boolean DoMaster, String GraphOptions, StringBuffer newPage) {

		String Host = (String) session.getValue("HostAddress");
		String Port = (String) session.getValue("Port");
		String UserID = (String) session.getValue("UserID");
		String UserOut = "        ";
		if (Host == null) {
			Host = "";
		}
		if (Port == null) {
			Port = "";
		}
		if (UserID != null) {
			UserOut = UserID;
		}

		String[] Addresses = new String[2000];
		String[] Names = new String[2000];
		short[] Ports = new short[2000];
		int HowMany = 0;
		short portToDo = 5050;
		int RC = 0;

		// get Host address
		if (Host.length() == 0 || Port.length() == 0) {
			// Without a session host or port, nothing is saved and 1 is returned. newPage gets the
			// output of CErrors.formatErrors, applied to the header and text that
			// GErrors.internalLogicError filled in.
			RC = 1;
			String[] Errors = new String[2];
			GErrors.internalLogicError(Errors, UserID, Host, Port);
			String errHeader = Errors[0];;
			String errText = Errors[1];
			newPage.append(CErrors.formatErrors(errHeader, errText));
			return RC;
		}

		portToDo = Short.parseShort(Port);

		// The arrays have room for 2000 hosts; HowMany says how many are filled.
		HowMany = GetHosts.getHostList(Host, portToDo, Addresses, Names, Ports);
		for (int r = 0; r < HowMany; r++) {
			// if storing Master check Host and Company
			if (DoMaster) {
				RC = UserProfile.defineProfile(Addresses[r], Ports[r],
						UserOut + ".0.0" + ".Master", GraphOptions, newPage);

			} else { // store report to root dir
				RC = UserProfile.defineProfile(Addresses[r], Ports[r], UserOut
						+ "." + ReportName, GraphOptions, newPage);

			}
		}

		// Only the last host's code is returned; with no hosts it stays 0.
		return RC;

	}

	/**
	 * Reads the '%'-terminated report names saved under "<Prefix>.HIDE", without the master
	 * fallback, into HiddenReports and returns how many there are. Example: "Traffic%Hosts%" gives
	 * 2 entries, and text after the last '%' is ignored. HiddenReports must have room for every
	 * entry.
	 */
	public static int getAllHiddenReports(String Prefix,
			HttpSession session, String[] HiddenReports) {
		String SaveName = Prefix+".HIDE";

		String strHideGraph = getGraphOption(SaveName, session, "", false);
		int end = 0;
		int t = 0;
		int m = 0;

		if (strHideGraph != null) {
			while (m < strHideGraph.length()) {
				end = strHideGraph.indexOf("%", m);
				if (end > -1) {
					HiddenReports[t] = strHideGraph.substring(m, end);
					t++;
					m = end + 1;
				}
				if (end == -1) {
					m = strHideGraph.length();
				}
			}
		}
		return t;

	}

	/**
	 * A session attribute "Hide"+ReportName decides alone when present: "Yes" hides, and any other
	 * value shows. Only when it is absent is ReportName looked up among the first NumReports
	 * entries of HiddenReports, as filled by getAllHiddenReports.
	 */
	public static boolean hideGraph(String ReportName,int NumReports, HttpSession session,
			String[] HiddenReports) {
		String strHideGraph = (String) session.getValue("Hide"+ReportName);
		boolean gotIt = false;
		if (strHideGraph != null) {
			gotIt = strHideGraph.compareTo("Yes") == 0;
		}
		if (strHideGraph == null) {
			for (int m = 0; m < NumReports; m++) {
				if (HiddenReports[m].compareTo(ReportName) == 0) {
					gotIt = true;
					// Setting m to NumReports ends the search at the first match.
					m = NumReports;
				}
			}
		}
		return gotIt;
	}

	/**
	 * Returns a GET form to the HelpServ servlet. Its hidden servlet field names ShowOptions with
	 * Report in the query, and clicking the changegraph image submits it.
	 */
	public static StringBuffer addChangeGraph(String Report) {
		StringBuffer page = new StringBuffer();
		page.append("<form action=/melbedex/servlet/HelpServ method=get>");
		page.append("<INPUT TYPE=Hidden Name=servlet "
				+ " VALUE=\"/melbedex/servlet/ShowOptions?&Report=" + Report + "\">");
		page.append("<INPUT TYPE=Hidden Name=window VALUE=\"1\">");
		page.append("<input type=\"image\"");
		page.append(" SRC=/images/changegraph.jpg>");
		page.append("</form>");

		return page;
	}

	/**
	 * Fills ParmList[0..3] with auto refresh, refresh time, include loopback and include UDP from
	 * the options saved under OptionsName. The defaults are "off", "0", "on" and "on".
	 * "RefreshTime=" is read only when "AutoRefresh=" has a value.
	 */
	public static void getRefreshAddressOptions(String[] ParmList,
			HttpSession session, String OptionsName) {

		String autoRefreshToDo = "off";
		String refreshToDo = "0";
		String includeLoopback = "on";
		String includeUDP = "on";
		// *** get the saved refresh options
		String BaseOptions = GFunctions.getGraphOption(OptionsName, session,
				"", false);
		if (BaseOptions != null) {

			String tmp = GFunctions.decodeGraphCookie("AutoRefresh=",
					BaseOptions);
			if (tmp.length() > 0) {
				autoRefreshToDo = tmp;
				tmp = GFunctions.decodeGraphCookie("RefreshTime=", BaseOptions);
				if (tmp.length() > 0) {
					refreshToDo = tmp;
				}
			}
			tmp = GFunctions.decodeGraphCookie("WantLoopback=", BaseOptions);
			if (tmp.length() > 0) {
				includeLoopback = tmp;
			}
			tmp = GFunctions.decodeGraphCookie("WantUDP=", BaseOptions);
			if (tmp.length() > 0) {
				includeUDP = tmp;
			}
		} // *** end of got options?

		ParmList[0] = autoRefreshToDo;
		ParmList[1] = refreshToDo;
		ParmList[2] = includeLoopback;
		ParmList[3] = includeUDP;

	}

	/**
	 * Per-instance buffer that getRefreshOptions fills and returns.
	 */
	String[] refreshOptions = null;

	public GFunctions() {
		refreshOptions = new String[4];

	}

	/**
	 * Fills and returns the same four-element array on every call, so a later call overwrites
	 * values a caller still holds from an earlier one.
	 */
	public String[] getRefreshOptions(HttpSession session, String optionsName) {
		GFunctions.getRefreshAddressOptions(refreshOptions, session,
				optionsName);
		return refreshOptions;

	}

}
