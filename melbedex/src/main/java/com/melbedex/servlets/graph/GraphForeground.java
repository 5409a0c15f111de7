/*
 * Renders an HTML form that shows a graph's current foreground settings and lets the user choose
 * new ones; the form posts to the ShowPreviewGraph servlet under the submitted company's path.
 * doPost hands every request to doGet. doGet first reads a few request parameters: company, report
 * type, base size and the list of report names. It then prints a header built by
 * SetupTabs.doButtons, loads the encoded option string kept in the session under GraphOptions, and
 * splits it with GFunctions.decodeAllOptions. The decoded entries become the current values on the
 * page: trend points, line thickness, bar width and format, area lines, the 3D colour, and a
 * shape, image and colour for each of ten series. Each value taken from the request or the session
 * that is echoed into an attribute first passes through htmlEscape, and doGet sets no session
 * attribute.
 */
package com.melbedex.servlets.graph;

import com.melbedex.util.GFunctions;
import com.melbedex.util.SetupTabs;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet that shows different options for the foreground
 * of a graph.
 *
 */

public class GraphForeground extends HttpServlet implements
    SingleThreadModel {

  /**
   * Handle Post calls by calling the doGet method
   *
   */
  public void doPost(HttpServletRequest req, HttpServletResponse res)
                                          throws ServletException, IOException {
    // A POST is served exactly like a GET, so fields sent in the request body reach the same
    // getParameterNames loop. The class keeps no fields, so every value below lives in doGet's
    // locals for one request only.
    doGet(req, res);
  }

  /**
   * Shows the options for the foreground of a chart
   *
   */
  public void doGet(HttpServletRequest req, HttpServletResponse res)
                                          throws ServletException, IOException {

    // Title for this segment
    final String title = "Change Graph Foreground";

    // Standard declarations
    PrintWriter out;
    // company stays null unless a Company parameter arrives. It is later joined into the form
    // action, so a missing parameter yields the path "/null/servlet/ShowPreviewGraph".
    String company = null;

    // Data needed to be collected from parameters from the interface
    String baseHeight = "100";
    // Both base sizes fall back to "100" when BaseHeight or BaseWidth is absent. They are passed
    // only to SetupTabs.doButtons and never reach the form fields.
    String baseWidth = "100";

    // Each of these is overwritten from the decoded options before it is printed, so these empty
    // starting values never appear on the page.
    String numTrend = "";
    String barWidth = "";
    String barFormat = "";
    String lineThickness = "";
    String areaLines = "";
    String Color3D = "";
    // Each of these arrays has ten slots, one per data series. Index k holds series k+1, for
    // example index 0 is printed as series 1, and each slot is filled from a fixed position in
    // options further down.
    String seriesColor[] = new String[10];
    String pointShapes[] = new String[10];
    String image[] = new String[10];

    int seriesNumber = 0;

    String seriesIn = "0";
    String graphParms = "";
    String reportType = null;
    // seriesNull is passed as the third argument of every SeriesColor swatch call. The SeriesColor
    // palette therefore always receives the empty string, while the 3D palette receives the stored
    // Color3D in that position.
    String seriesNull = "";

    // The decoded option string is spread over these 100 slots, and the code below reads indices 8
    // to 19 and 33 to 56.
    String options[] = new String[100];

    // reports can hold 100 names; numReports counts how many of the leading slots are filled.
    String reports[] = new String[100];
    int numReports = 0;
    // i is a short and is reused: first as the ReportName index, then for the hidden-field loop,
    // then as the series counter. None of these uses goes past 100, so the short range is never
    // exceeded.
    short i;

    String name = "";

    // The content type is set before getWriter is called, as the servlet API requires for the
    // writer to use the response's character encoding.
    res.setContentType("text/html");

    // All page output goes through this one writer, in print order: the title, then the doButtons
    // header, then the form.
    out = res.getWriter();
    out.println("<HTML><HEAD><TITLE>");
    out.println(title + "</TITLE><BODY>");

    // Names arrive in whatever order the container returns them, and each name appears once in the
    // enumeration. compareTo(...) == 0 is an exact, case-sensitive equality test. Names that match
    // none of the branches are ignored.
    Enumeration e = req.getParameterNames();
    while (e.hasMoreElements()) {
      name = ((String) e.nextElement());
      if (name.compareTo("BaseHeight") == 0) {
        // Only the first value is used when BaseHeight is sent more than once; Company, BaseWidth
        // and Report follow the same rule.
        baseHeight = req.getParameterValues(name)[0];
      } else if (name.compareTo("Company") == 0) {
        company = req.getParameterValues(name)[0];
      } else if (name.compareTo("BaseWidth") == 0) {
        baseWidth = req.getParameterValues(name)[0];
      } else if (name.compareTo("ReportName") == 0) {
        // Collect every report name until the values (or the array) run out
        boolean loopit = false;
        // Because each name appears once in the enumeration, this branch runs at most once per
        // request, so resetting i here cannot lose earlier report names.
        i = 0;
        // The loop ends only through the exception. It fires on the first index past the submitted
        // values, or at index 100 because reports holds 100 entries. So numReports becomes the
        // number of values, capped at 100. The values array is fetched again on every pass.
        while (!loopit) {
          try {
            reports[i] = req.getParameterValues(name)[i];
            i++;
          } catch (Exception es) {
            loopit = true;
          }
        }
        // Only the first numReports entries of reports are filled. SetupTabs.doButtons and the hidden
        // ReportName fields below read no further than that count.
        numReports = i;
      } else if (name.compareTo("Report") == 0) {
        // reportType stays null when no Report parameter is sent. The hidden Report field then
        // carries the text "null", as htmlEscape writes for null.
        reportType = req.getParameterValues(name)[0];
      }
    }

    // doButtons receives the report array together with numReports, the literal "Front" and the
    // two base sizes. The StringBuffer it returns is printed unescaped, so any escaping of its
    // content is left to doButtons.
    StringBuffer outputLine = com.melbedex.util.SetupTabs.doButtons(reports, numReports,
                                     "Front", baseHeight, baseWidth);
    // The header line from SetupTabs.doButtons is printed before the session is read. The page header therefore
    // does not depend on the stored options.
    out.println(outputLine);

    // With the argument true, a session is created when the request has none, so session is never
    // null here. getValue is the servlet API's older name for getAttribute.
    HttpSession session = req.getSession(true);
    // The stored GraphOptions value must be a String, or this cast throws ClassCastException.
    graphParms = (String)session.getValue("GraphOptions");

    // A missing GraphOptions entry becomes the empty string, so decodeAllOptions always receives a
    // non-null string.
    if (graphParms == null) graphParms = "";
    // encodeURL may add a session identifier when the browser refuses cookies, which keeps the
    // same session for ShowPreviewGraph. Example: Company=acme gives the action
    // /acme/servlet/ShowPreviewGraph before escaping.
    out.println("<form action=\"" +
        htmlEscape(res.encodeURL("/" + company + "/servlet/ShowPreviewGraph")) +
        "\" method=POST>");

    // Company and Report are carried forward as hidden fields so that the next servlet sees the
    // same values this request received. A company of a"b is written as value="a&quot;b", which
    // keeps the attribute intact.
    out.println("<input type=hidden name=Company value=\"" + htmlEscape(company) + "\">");
    out.println("<input type=hidden name=Report value=\"" + htmlEscape(reportType) + "\">");

    // One hidden ReportName field is written per collected name, in the order they were read. The
    // next request therefore gets a multi-valued ReportName parameter again, which a loop like the
    // one above would read back in the same order.
    for (i = 0; i < numReports; i++) {
      out.println("<input type=hidden name=ReportName value=\"" +
          htmlEscape(reports[i]) + "\">");
    }

    // The entries are written into options in place. Everything below relies on the slots it reads
    // being non-null, because compareTo is later called on areaLines, barFormat and each
    // pointShapes entry, and a null there would throw NullPointerException.
    GFunctions.decodeAllOptions(graphParms, options);

    // Fixed positions: 8 holds trend points, 9 bar width, 10 bar format, 11 line thickness and 12
    // the area-lines flag.
    numTrend = options[8];
    barWidth = options[9];
    barFormat = options[10];
    lineThickness = options[11];
    areaLines = options[12];

    // The 3D colour sits at 19. Series 1 and 2 use 13 to 18 in the order shape, image, colour.
    Color3D = options[19];
    pointShapes[0] = options[13];
    image[0] = options[14];
    seriesColor[0] = options[15];

    pointShapes[1] = options[16];
    image[1] = options[17];
    seriesColor[1] = options[18];

    // Series 3 to 10 use three consecutive slots each, starting at 33, in the order image, colour,
    // shape. Series n starts at 33 + 3*(n-3): series 5, at index 4, reads 39, 40 and 41.
    image[2] = options[33];
    seriesColor[2] = options[34];
    pointShapes[2] = options[35];
    image[3] = options[36];
    seriesColor[3] = options[37];
    pointShapes[3] = options[38];
    image[4] = options[39];
    seriesColor[4] = options[40];
    pointShapes[4] = options[41];
    image[5] = options[42];
    seriesColor[5] = options[43];
    pointShapes[5] = options[44];
    image[6] = options[45];
    seriesColor[6] = options[46];
    pointShapes[6] = options[47];
    image[7] = options[48];
    seriesColor[7] = options[49];
    pointShapes[7] = options[50];
    image[8] = options[51];
    seriesColor[8] = options[52];
    pointShapes[8] = options[53];
    image[9] = options[54];
    seriesColor[9] = options[55];
    pointShapes[9] = options[56];

    // The DataSeries anchor and the Bottom link let the user jump between the top of the form and
    // the submit image.
    out.println("<A name=DataSeries><font size=6>Data Series</a></font>");
    out.println("<font size=2><A href=#Bottom>Bottom</a></font><br>");
    out.println("<table><tr><td>");
    out.println("<b><font size=2>Points for trend charts:</b></font></td><td>");
    // Text fields are pre-filled with the stored values, escaped so that quotes or angle brackets
    // in session data cannot end the value attribute.
    out.println("<input type=text size=3 name=NumTrend value=\"" + htmlEscape(numTrend) + "\">");
    out.println("</td><td>");
    out.println("<b><font size=2>Line chart thickness:</b></font>");
    out.println("</td><td>");
    out.println("<input type=text size=3 name=LineThickness value=\"" + htmlEscape(lineThickness) + "\">");
    out.println("</td></tr><tr><td>");
    out.println("<b><font size=2>Lines on area chart:</b></font>");
    out.println("</td><td>");
    // The checkbox is pre-checked only when the stored flag is exactly "yes", case included. The
    // word checked is printed on its own line before the closing > of the tag.
    out.println("<input type=checkbox name=AreaShowLines");
    if (areaLines.compareTo("yes") == 0) out.println(" checked ");
    out.println(">");
    out.println("</td><td>");
    out.println("<b><font size=2>Bar chart width:</b></font>");
    out.println("</td><td>");
    out.println("<input type=text size=3 name=BarWidth value=\"" + htmlEscape(barWidth) + "\">");
    out.println("</td></tr><tr><td>");

    out.println("<b><font size=2>Bar chart format:</b></font>");
    out.println("</td><td>");
    // The radio button with value "No" is labelled Vertical and the one with "Yes" is labelled
    // Horizontal. A stored value other than these two leaves both unchecked, and the browser then
    // submits no BarFormat value.
    out.println("<input type=radio name=BarFormat value=" + "\"" + "No" + "\"");
    if (barFormat.compareTo("No") == 0) out.println(" checked ");
    out.println("><font size=2>Vertical</font>");
    out.println("</td><td>");
    out.println("<input type=radio name=BarFormat value=" + "\"" + "Yes" + "\"");
    if (barFormat.compareTo("Yes") == 0) out.println(" checked ");
    out.println("><font size=2>Horizontal</font>");
    out.println("</td></tr></table><br>");

    // Explanatory text for the series section is printed as fixed markup, and no stored value is
    // inserted into it.
    out.println("<Font size=4>Data Shapes / Colors</font><br>");
    out.println("<font size=2>The following parameters: point chart shape, image, ");
    out.println(" and color may be chosen for each of the series in ");
    out.println("a chart.  For example, in the CPU time chart, there ");
    out.println("may be a data series for SRB time and a data series ");
    out.println("for TCB time.  You may set the parameters for each ");
    out.println("series separately.  Please select each series one at a time.</font><br><br>");
    out.println("<font size=3><b>The current selections are as follows:</b><br></font>");
    // The summary table shows one row per series with four columns: number, colour swatch, shape
    // name and image.
    out.println("<table><th>Series</th><th>Color</th><th>Shape</th><th>Image</th>");

    i = 0;
    int j = 0;

    // Rows run for i from 0 to 9. j = i + 1 is the number shown, so the rows read 1 to 10.
    while (i < 10) {

      j = i + 1;

      out.println("<tr><td>");
      // The stored series colour becomes the bgcolor of a 10-pixel-wide empty cell, so the cell
      // shows the colour instead of its text.
      out.println(j + "</td><td width=10 bgcolor=\"" + htmlEscape(seriesColor[i]) +
                   "\"></td><td>");

      // Shape codes map as "0" to Square, "1" to Circle and "2" to Triangle. The three tests
      // exclude each other, so at most one name is printed, and any other code leaves the cell
      // empty.
      if (pointShapes[i].compareTo("0") == 0)
        out.println("<font size=2>Square</font>");

      if (pointShapes[i].compareTo("1") == 0)
        out.println("<font size=2>Circle</font>");

      if (pointShapes[i].compareTo("2") == 0)
        out.println("<font size=2>Triangle</font>");

      // The stored image name is appended to "/images/". For example, image3.gif gives the source
      // /images/image3.gif.
      out.println("</td><td><img src=" + '"' + "/images/" + htmlEscape(image[i]) +
                   '"' + " border=" + '"' + "0" + '"' + ">" + "</td></tr>");

      i++;
    }
    out.println("</table><br><br>");

    out.println("<font size=3><b>Select series parameters:</b></font><br>");
    // The select is one row high. The options have no value attributes, so the submitted
    // SeriesNumber is the option text, "1" to "10", and the first option is selected unless the
    // user changes it.
    out.println("<font size=2>Series Number:<SELECT NAME=" + '"' +
                "SeriesNumber" + '"' +
                " SIZE=" + '"' + "1" + '"' +
               ">");

    out.println("<OPTION>1</OPTION>");
    out.println("<OPTION>2</OPTION>");
    out.println("<OPTION>3</OPTION>");
    out.println("<OPTION>4</OPTION>");
    out.println("<OPTION>5</OPTION>");
    out.println("<OPTION>6</OPTION>");
    out.println("<OPTION>7</OPTION>");
    out.println("<OPTION>8</OPTION>");
    out.println("<OPTION>9</OPTION>");
    out.println("<OPTION>10</OPTION>");
    out.println("</SELECT></font><br><br>");

    out.println("<b><font size=2>Point chart shapes:</b></font><br>");

    // The shape radios use the same codes, 0 to 2, that the summary table decodes. None is
    // pre-checked, so PointShapes is only submitted when the user picks one.
    out.println("<input type=radio name=PointShapes value=" + '"' + "0" + '"');
    out.println("><font size=2>Square</font><br>");

    out.println("<input type=radio name=PointShapes value=" + '"' + "1" + '"');
    out.println("><font size=2>Circle</font><br>");

    out.println("<input type=radio name=PointShapes value=" + '"' + "2" + '"');
    out.println("><font size=2>Triangle</font><br>");
    out.println("<br>");

    out.println("<b><font size=2>Image chart selection:</b></font><br>");

    // Sixteen image radios follow, image1.gif to image16.gif. Each value equals the file name
    // shown beside it, line breaks come after the 6th, 10th and 14th, and none is pre-checked.
    out.println("<input type=radio name=Image value=" + '"' + "image1.gif" + '"');
    out.println("><img src=" + '"' + "/images/" + "image1.gif" + '"' + " border=\"0\">");

    out.println("<input type=radio name=Image value=" + '"' + "image2.gif" + '"');
    out.println("><img src=" + '"' + "/images/" + "image2.gif" + '"' + " border=\"0\">");

    out.println("<input type=radio name=Image value=" + '"' + "image3.gif" + '"');
    out.println("><img src=" + '"' + "/images/" + "image3.gif" + '"' + " border=\"0\">");

    out.println("<input type=radio name=Image value=" + '"' + "image4.gif" + '"');
    out.println("><img src=" + '"' + "/images/" + "image4.gif" + '"' + " border=\"0\">");

    out.println("<input type=radio name=Image value=" + '"' + "image5.gif" + '"');
    out.println("><img src=" + '"' + "/images/" + "image5.gif" + '"' + " border=\"0\">");

    out.println("<input type=radio name=Image value=" + '"' + "image6.gif" + '"');
    out.println("><img src=" + '"' + "/images/" + "image6.gif" + '"' + " border=\"0\"><br>");

    out.println("<input type=radio name=Image value=" + '"' + "image7.gif" + '"');
    out.println("><img src=" + '"' + "/images/" + "image7.gif" + '"' + " border=\"0\">");

    out.println("<input type=radio name=Image value=" + '"' + "image8.gif" + '"');
    out.println("><img src=" + '"' + "/images/" + "image8.gif" + '"' + " border=\"0\">");

    out.println("<input type=radio name=Image value=" + '"' + "image9.gif" + '"');
    out.println("><img src=" + '"' + "/images/" + "image9.gif" + '"' + " border=\"0\">");

    out.println("<input type=radio name=Image value=" + '"' + "image10.gif" + '"');
    out.println("><img src=" + '"' + "/images/" + "image10.gif" + '"' + " border=\"0\"><br>");

    out.println("<input type=radio name=Image value=" + '"' + "image11.gif" + '"');
    out.println("><img src=" + '"' + "/images/" + "image11.gif" + '"' + " border=\"0\">");

    out.println("<input type=radio name=Image value=" + '"' + "image12.gif" + '"');
    out.println("><img src=" + '"' + "/images/" + "image12.gif" + '"' + " border=\"0\">");

    out.println("<input type=radio name=Image value=" + '"' + "image13.gif" + '"');
    out.println("><img src=" + '"' + "/images/" + "image13.gif" + '"' + " border=\"0\">");

    out.println("<input type=radio name=Image value=" + '"' + "image14.gif" + '"');
    out.println("><img src=" + '"' + "/images/" + "image14.gif" + '"' + " border=\"0\"><br>");

    out.println("<input type=radio name=Image value=" + '"' + "image15.gif" + '"');
    out.println("><img src=" + '"' + "/images/" + "image15.gif" + '"' + " border=\"0\">");

    out.println("<input type=radio name=Image value=" + '"' + "image16.gif" + '"');
    out.println("><img src=" + '"' + "/images/" + "image16.gif" + '"' + " border=\"0\">");
    // The blank lines separate the image choices from the colour palettes that follow.
    out.println("<br><br><br>");

    // The SeriesColor palette is a table of eight rows: seven rows of sixteen addColor calls and a
    // last row of ten, 122 cells in all. Each call's StringBuffer is printed as soon as it
    // returns.
    out.println("<b><font size=2>Series color:</b></font>");
    out.println("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\"><TR>");

    // Every SeriesColor call passes seriesNull, which is always empty, rather than a stored series
    // colour.
    outputLine = GFunctions.addColor("FF0000", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("FFFF00", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("00FF00", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("00FFFF", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("0000FF", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("FF00FF", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("FFFFFF", "SeriesColor", seriesNull);
    out.println(outputLine);

    outputLine = GFunctions.addColor("E6E6E6", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("D9D9D9", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("CCCCCC", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("BFBFBF", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("B3B3B3", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("A6A6A6", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("999999", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("8C8C8C", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("808080", "SeriesColor", seriesNull);
    out.println(outputLine);

    // Each </TR><TR> pair ends one palette row and starts the next, so every group of calls
    // between them forms one row.
    out.println("</TR><TR>");

    // This row starts with six values that return in the fifth row (C40026, FFEB00, 008740,
    // 1C0B5A, C50067) plus one more, followed by a run of grey steps.
    outputLine = GFunctions.addColor("C40026", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("FFEB00", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("008740", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("00A1DC", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("1C0B5A", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("C50067", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("737373", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("666666", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("595959", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("4D4D4D", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("404040", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("333333", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("262626", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("1A1A1A", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("0D0D0D", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("000000", "SeriesColor", seriesNull);
    out.println(outputLine);

    out.println("</TR><TR>");

    outputLine = GFunctions.addColor("F09A76", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("F6B280", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("FDCA8A", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("FFF09E", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("D1DF9C", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("B3D39B", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("96C79A", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("94CAC7", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("8ECDF0", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("8FA7D1", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("8F92C0", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("8E7FB0", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("A586B3", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("BE8EB5", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("ED9DB9", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("EF9C99", "SeriesColor", seriesNull);
    out.println(outputLine);

    out.println("</TR><TR>");

    outputLine = GFunctions.addColor("E16745", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("ED8F4E", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("F7B357", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("FFEC67", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("B8D26B", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("8CC06C", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("5AAD6D", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("57B1AF", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("4CB5E8", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("5984BD", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("5C6AA6", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("5D4D8D", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("815490", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("A35B92", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("E06897", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("E16871", "SeriesColor", seriesNull);
    out.println(outputLine);

    out.println("</TR><TR>");

    // C40026, FFEB00, 008740, 1C0B5A and C50067 also appear in the second row, so the same value
    // can be picked from two cells.
    outputLine = GFunctions.addColor("C40026", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("DC6000", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("EC9800", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("FFEB00", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("92C000", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("4DA619", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("008740", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("008F93", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("00A0DD", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("0063A4", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("003D84", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("1C0B5A", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("53005D", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("7C0060", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("C50067", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("C5004C", "SeriesColor", seriesNull);
    out.println(outputLine);

    out.println("</TR><TR>");

    outputLine = GFunctions.addColor("800019", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("903F01", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("9A6400", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("AA9D00", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("5F7D00", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("326C11", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("00582A", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("005D60", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("006890", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("00416B", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("002856", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("13053B", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("36003D", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("51003F", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("810043", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("810032", "SeriesColor", seriesNull);
    out.println(outputLine);

    out.println("</TR><TR>");

    outputLine = GFunctions.addColor("5B0012", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("672D01", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("6E4700", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("797000", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("445900", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("244D0C", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("003F1E", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("004345", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("004A67", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("002E4D", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("001D3E", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("0D052A", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("27002B", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("3A002D", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("5C0030", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("5C0023", "SeriesColor", seriesNull);
    out.println(outputLine);

    out.println("</TR><TR>");

    // The last row has ten cells instead of sixteen, and the table is closed right after it.
    outputLine = GFunctions.addColor("C9B49A", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("9C8772", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("736152", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("504139", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("322926", "SeriesColor", seriesNull);
    out.println(outputLine);

    outputLine = GFunctions.addColor("C79F6D", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("A67E4E", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("896235", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("6E4A20", "SeriesColor", seriesNull);
    out.println(outputLine);
    outputLine = GFunctions.addColor("56350D", "SeriesColor", seriesNull);
    out.println(outputLine);

    out.println("</tr> </table><br><br>");

    // The 3D palette repeats the SeriesColor palette's 122 values in the same order and row
    // layout, but under the field name 3DColor.
    out.println("<b><font size=2>3D Color:</b></font><br>");
    out.println("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\"><TR>");

    // Each 3DColor call passes the stored Color3D as its third argument, unlike the SeriesColor
    // calls, which pass the empty seriesNull.
    outputLine = GFunctions.addColor("FF0000", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("FFFF00", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("00FF00", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("00FFFF", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("0000FF", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("FF00FF", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("FFFFFF", "3DColor", Color3D);
    out.println(outputLine);

    outputLine = GFunctions.addColor("E6E6E6", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("D9D9D9", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("CCCCCC", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("BFBFBF", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("B3B3B3", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("A6A6A6", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("999999", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("8C8C8C", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("808080", "3DColor", Color3D);
    out.println(outputLine);

    // The row breaks match the SeriesColor table, so the same value sits in the same cell in both
    // palettes.
    out.println("</TR><TR>");

    outputLine = GFunctions.addColor("C40026", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("FFEB00", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("008740", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("00A1DC", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("1C0B5A", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("C50067", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("737373", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("666666", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("595959", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("4D4D4D", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("404040", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("333333", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("262626", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("1A1A1A", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("0D0D0D", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("000000", "3DColor", Color3D);
    out.println(outputLine);

    out.println("</TR><TR>");

    outputLine = GFunctions.addColor("F09A76", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("F6B280", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("FDCA8A", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("FFF09E", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("D1DF9C", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("B3D39B", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("96C79A", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("94CAC7", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("8ECDF0", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("8FA7D1", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("8F92C0", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("8E7FB0", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("A586B3", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("BE8EB5", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("ED9DB9", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("EF9C99", "3DColor", Color3D);
    out.println(outputLine);

    out.println("</TR><TR>");

    outputLine = GFunctions.addColor("E16745", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("ED8F4E", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("F7B357", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("FFEC67", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("B8D26B", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("8CC06C", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("5AAD6D", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("57B1AF", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("4CB5E8", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("5984BD", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("5C6AA6", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("5D4D8D", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("815490", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("A35B92", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("E06897", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("E16871", "3DColor", Color3D);
    out.println(outputLine);

    out.println("</TR><TR>");

    // As in the other palette, this row repeats five values from the second row.
    outputLine = GFunctions.addColor("C40026", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("DC6000", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("EC9800", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("FFEB00", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("92C000", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("4DA619", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("008740", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("008F93", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("00A0DD", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("0063A4", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("003D84", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("1C0B5A", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("53005D", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("7C0060", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("C50067", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("C5004C", "3DColor", Color3D);
    out.println(outputLine);

    out.println("</TR><TR>");

    outputLine = GFunctions.addColor("800019", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("903F01", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("9A6400", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("AA9D00", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("5F7D00", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("326C11", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("00582A", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("005D60", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("006890", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("00416B", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("002856", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("13053B", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("36003D", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("51003F", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("810043", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("810032", "3DColor", Color3D);
    out.println(outputLine);

    out.println("</TR><TR>");

    outputLine = GFunctions.addColor("5B0012", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("672D01", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("6E4700", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("797000", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("445900", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("244D0C", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("003F1E", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("004345", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("004A67", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("002E4D", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("001D3E", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("0D052A", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("27002B", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("3A002D", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("5C0030", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("5C0023", "3DColor", Color3D);
    out.println(outputLine);

    out.println("</TR><TR>");

    // The closing row again has ten cells, keeping the two palettes the same shape.
    outputLine = GFunctions.addColor("C9B49A", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("9C8772", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("736152", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("504139", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("322926", "3DColor", Color3D);
    out.println(outputLine);

    outputLine = GFunctions.addColor("C79F6D", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("A67E4E", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("896235", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("6E4A20", "3DColor", Color3D);
    out.println(outputLine);
    outputLine = GFunctions.addColor("56350D", "3DColor", Color3D);
    out.println(outputLine);

    out.println("</tr> </table><br><br>");


    // The Bottom anchor targeted by the earlier link wraps the image input, and clicking that
    // image submits the whole form to ShowPreviewGraph.
    out.println("<a name=Bottom>");
    out.println("<input type=image SRC=/images/preview.jpg border=\"0\"></a>");
    out.println("<font size=2><A href=#Top>Top</a></font>");

    // The form, body and document are closed only after both palettes, so every field above
    // belongs to the one form.
    out.println("</form></body></html>");

    // Closing the writer ends the response, and nothing can be written to it after this point.
    out.close();

  }

  /**
   * Escapes text for use inside a quoted HTML attribute; null is
   * written as "null", as string concatenation would.
   */
  private static String htmlEscape(String value) {
    if (value == null) return "null";
    // A new buffer is built for each call. An empty input skips the loop and returns the empty
    // string.
    StringBuffer escaped = new StringBuffer();
    for (int k = 0; k < value.length(); k++) {
      char c = value.charAt(k);
      // All five characters that are special inside quoted attributes or text are replaced. For
      // example, a"b<c becomes a&quot;b&lt;c. Every other character is copied unchanged.
      switch (c) {
        case '&': escaped.append("&amp;"); break;
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        case '"': escaped.append("&quot;"); break;
        case '\'': escaped.append("&#39;"); break;
        default: escaped.append(c);
      }
    }
    // The result is never shorter than the input, since each character is copied or replaced by a
    // longer entity.
    return escaped.toString();
  }
}
