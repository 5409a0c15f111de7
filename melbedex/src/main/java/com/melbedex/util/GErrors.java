package com.melbedex.util;

/**
 * Error texts of the graph options pages. Each method fills [0] with the heading and
 * [1] with the text, which the callers print with CErrors.formatErrors.
 */
public class GErrors {

	// INTERNALLOGIC - graph options saved without a host in the session
	public static void internalLogicError(String[] ParmList, String userId, String host, String port)
	{
		ParmList [0] = "INTERNAL LOGIC ERROR";
		ParmList [1] = "The graph options for user id: " + escapeHtml(userId) + " could not be saved because" +
					   " no host address (" + escapeHtml(host) + ") or port (" + escapeHtml(port) + ") is known" +
					   " for this session.  Please log on again.";
	}

	// NUMREPORTS - no report was selected
	public static void numReportsError(String[] ParmList)
	{
		ParmList [0] = "NO REPORT SELECTED";
		ParmList [1] = "Please select at least one report whose graph settings you want to change, " +
					   "or select the global settings.";
	}

	// CHANGEMASTER - global settings selected together with reports
	public static void changeMasterError(String[] ParmList)
	{
		ParmList [0] = "GLOBAL SETTINGS AND REPORTS SELECTED";
		ParmList [1] = "The global settings cannot be changed together with the settings of single reports. " +
					   "Please select either the global settings or one or more reports.";
	}

	// GRAPHSIZE - height or width not a number from 100 to 2000
	public static void graphSizeError(String[] ParmList)
	{
		ParmList [0] = "INVALID GRAPH SIZE";
		ParmList [1] = "The graph height and width must be numbers from 100 to 2000.";
	}

	// TRENDPOINTS - number of trend points not from 2 to 200
	public static void trendPointsError(String[] ParmList)
	{
		ParmList [0] = "INVALID NUMBER OF TREND POINTS";
		ParmList [1] = "The number of trend points must be a number from 2 to 200.";
	}

	// BARWIDTH - bar width not from 2 to 50
	public static void barWidthError(String[] ParmList)
	{
		ParmList [0] = "INVALID BAR WIDTH";
		ParmList [1] = "The bar width must be a number from 2 to 50.";
	}

	// LINETHICK - line thickness not from 2 to 50
	public static void lineThickError(String[] ParmList)
	{
		ParmList [0] = "INVALID LINE THICKNESS";
		ParmList [1] = "The line thickness must be a number from 2 to 50.";
	}

	// LEGENDFONTSIZE - legend font size not from 2 to 50
	public static void legendFontSizeError(String[] ParmList)
	{
		ParmList [0] = "INVALID LEGEND FONT SIZE";
		ParmList [1] = "The legend font size must be a number from 2 to 50.";
	}

	// TITLEFONTSIZE - title font size not from 2 to 50
	public static void titleFontSizeError(String[] ParmList)
	{
		ParmList [0] = "INVALID TITLE FONT SIZE";
		ParmList [1] = "The title font size must be a number from 2 to 50.";
	}

	// INCREMENTRANGE - range increment not a number of 1 or more
	public static void incrementRangeError(String[] ParmList)
	{
		ParmList [0] = "INVALID RANGE INCREMENT";
		ParmList [1] = "The range increment must be a number of 1 or more.";
	}

	// MINIMUMRANGE - minimum range not a number
	public static void minimumRangeError(String[] ParmList)
	{
		ParmList [0] = "INVALID MINIMUM RANGE";
		ParmList [1] = "The minimum range must be a number.";
	}

	private static String escapeHtml(String value)
	{
		return Menu.htmlText(String.valueOf(value));
	}
}
