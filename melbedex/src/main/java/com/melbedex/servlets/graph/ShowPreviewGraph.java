/*
 * Shows a live preview of graph settings. It decodes the option string saved under the session
 * attribute GraphOptions, lays over it any settings sent in the request, and checks the numeric
 * ones against fixed ranges. If every check passes, it writes a rebuilt option string back to the
 * session and draws a sample ten-series graph through GFunctions, passing that attribute name and
 * the session. Buttons on the page send the request back to this servlet to change how many sample
 * series are drawn, or go on to other servlets to apply, save, restore or cancel. If any check
 * fails, nothing is saved, and the page shows a formatted error and a single reload button
 * instead.
 */
package com.melbedex.servlets.graph;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.GErrors;
import com.melbedex.util.GFunctions;
import com.melbedex.util.SetupTabs;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Because of SingleThreadModel, the container sends at most one request at a time through an
 * instance. All request state is kept in locals of doPost anyway.
 */
public class ShowPreviewGraph extends HttpServlet implements SingleThreadModel {
        

    public void doGet (HttpServletRequest req, HttpServletResponse res)

       throws java.io.IOException, ServletException
    {

        // GET and POST share one handler. The series-count and navigation forms below use
        // method=get, so their requests are handled exactly like a settings submission.
        doPost(req,res);

    }

    /**
     * Works in a fixed order: decode the session options, overlay and check the request
     * parameters, then either save and render the preview with its buttons, or render the error
     * with a reload button. The session write comes before the graph is drawn, so the drawing call
     * sees the new settings.
     */
    public void doPost (HttpServletRequest req, HttpServletResponse res)

       throws ServletException, IOException
    {

        // Most of these defaults are replaced at once by the decoded session options. Only the
        // page title, company, reportType, CompanyLogo, SeriesToShow and the series inputs keep
        // their starting values unless the request sets them.
        String title = "Change Graph Preview";
        String company = null;
        String ChartType = "";
        String Dimension = "";
        String GraphHeight = "";
        String GraphWidth = "";
        String Begin = "";
        String End = "";
        String Orientation = "";
        String Grid = "no";
        String NumPointsTrend = "";
        String BarWidth = "";
        String BarFormat = "";
        String LineThick = "";
        String AreaLines = "no";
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
        String AutoIncrement = "yes";
        String RangeIncrement = "";
        String MinimumRange = "";
        String reportType = null;
        // Per-series settings, where index 0 is series 1. The ten slots match the ten sample data
        // rows drawn later and the SeriesColor1 to Image10 keys saved below.
        String SeriesColor[] = new String[10];
        String PointShapes[] = new String[10];
        String Image[] = new String[10];
        // SeriesNumber is 1-based and stays 0 when not sent. Zero is outside the accepted range,
        // so with no SeriesNumber no series slot is changed.
        int SeriesNumber = 0;
        String SeriesIn = "0";
        String PointShapesIn = "";
        String ImageIn = "";
        String SeriesColorIn = "";
        boolean gotRange = false;
        boolean gotIncrement = false;
        boolean gotSeries = false;
        String GraphOptions = "";
        // Holds the values of the multi-valued ReportName parameter. numReports counts how many
        // were copied and bounds every loop that writes them back into forms.
        String Reports[] = new String[100];
        int numReports = 0;
        // Filled by the GErrors helpers. It is read only on the error path: Errors[0] as the
        // header and Errors[1] as the text.
        String Errors[] = new String[2];
        // Filled from the session string. Only slots 0 to 56 are read below, and slot 29 is
        // skipped.
        String Options[] = new String[100];
        boolean gotError = false;
        String SeriesToShow = "10";

        HttpSession session = req.getSession(true);
        GraphOptions = (String) session.getValue("GraphOptions");
        // On a first visit the attribute is missing, so an empty string is decoded instead of
        // null.
        if (GraphOptions == null) GraphOptions = "";

        GFunctions.decodeAllOptions(GraphOptions,Options);

        // Slot positions are fixed. Slots 0 to 12 hold chart settings, 19 to 28 hold colours,
        // fonts and titles, and 30 to 32 hold range settings. Series 1 and 2 sit in 13 to 18 in
        // the order shape, image, colour. Series 3 to 10 follow from 33 in triples ordered image,
        // colour, shape, so series 3 uses slots 33, 34 and 35.
        ChartType = Options[0];
        Dimension = Options[1];
        GraphHeight = Options[2];
        GraphWidth = Options[3];
        Begin = Options[4];
        End = Options[5];
        Orientation = Options[6];
        Grid = Options[7];
        NumPointsTrend = Options[8];
        BarWidth = Options[9];
        BarFormat = Options[10];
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
        AutoIncrement = Options[30];
        RangeIncrement = Options[31];
        MinimumRange = Options[32];
        PointShapes[0] = Options[13];
        Image[0] = Options[14];
        SeriesColor[0] = Options[15];
        PointShapes[1] = Options[16];
        Image[1] = Options[17];
        SeriesColor[1] = Options[18];
        Image[2] = Options[33];
        SeriesColor[2] = Options[34];
        PointShapes[2] = Options[35];
        Image[3] = Options[36];
        SeriesColor[3] = Options[37];
        PointShapes[3] = Options[38];
        Image[4] = Options[39];
        SeriesColor[4] = Options[40];
        PointShapes[4] = Options[41];
        Image[5] = Options[42];
        SeriesColor[5] = Options[43];
        PointShapes[5] = Options[44];
        Image[6] = Options[45];
        SeriesColor[6] = Options[46];
        PointShapes[6] = Options[47];
        Image[7] = Options[48];
        SeriesColor[7] = Options[49];
        PointShapes[7] = Options[50];
        Image[8] = Options[51];
        SeriesColor[8] = Options[52];
        PointShapes[8] = Options[53];
        Image[9] = Options[54];
        SeriesColor[9] = Options[55];
        PointShapes[9] = Options[56];

        // Reused twice, for the tab buttons and for the error block. It is replaced each time
        // rather than added to.
        StringBuffer page = new StringBuffer();
        res.setContentType("text/html");


        // The head is never closed before BODY; the writer simply streams each part as soon as it
        // is built.
        PrintWriter out = res.getWriter();

        out.println ("<HTML><HEAD><TITLE>");
        out.println (title);
        out.println ("</TITLE>");

        out.println ("<BODY>");


        // Parameter names arrive in whatever order the container gives. Each known name sets its
        // variable from the first value and skips to the next name. Unknown names are ignored.
        Enumeration values=req.getParameterNames();

        // Parse fields.

        while(values.hasMoreElements()){

            String name = (String) values.nextElement();

            if(name.compareTo("Type")==0){
                ChartType =  req.getParameterValues(name)[0];
                continue;
            }
            // The first Company value is the path segment used in every form URL below. A second
            // value, when one is sent, becomes the Company text stored in the options.
            if(name.compareTo("Company")==0){
                company =  req.getParameterValues(name)[0];
                if (req.getParameterValues(name).length > 1) Company = req.getParameterValues(name)[1];
                continue;
            }
            if(name.compareTo("3D")==0){
                Dimension =  req.getParameterValues(name)[0];
                continue;
            }
            // The height must parse as an int from 100 to 2000 inclusive. For example, 100 passes,
            // while 2500 or "abc" sets the size error. The raw text is kept either way, but
            // gotError stops it from ever being saved.
            if(name.compareTo("GraphHeight")==0){
                GraphHeight =  req.getParameterValues(name)[0];
                try {
                    int HeightIn = Integer.parseInt(GraphHeight);
                    if (HeightIn > 2000 || HeightIn < 100) {
                        GErrors.graphSizeError(Errors);
                        gotError = true;
                    }
                }
                catch(NumberFormatException e){
                    GErrors.graphSizeError(Errors);
                    gotError = true;
               }
                continue;
            }
            // The width is checked against the same 100 to 2000 bounds and raises the same size
            // error as the height.
            if(name.compareTo("GraphWidth")==0){
                GraphWidth =  req.getParameterValues(name)[0];
                try {
                    int WidthIn = Integer.parseInt(GraphWidth);
                    if (WidthIn > 2000 || WidthIn < 100) {
                        GErrors.graphSizeError(Errors);
                        gotError = true;
                    }
                }
                catch(NumberFormatException e){
                    GErrors.graphSizeError(Errors);
                    gotError = true;
               }
                continue;
            }
            if(name.compareTo("BeginGradient")==0){
                Begin =  req.getParameterValues(name)[0];
                continue;
            }
            if(name.compareTo("EndGradient")==0){
                End =  req.getParameterValues(name)[0];
                continue;
            }
            if(name.compareTo("Orientation")==0){
                Orientation =  req.getParameterValues(name)[0];
                continue;
            }
            // A checked box sends "on", which is stored as "yes". Any other sent value is kept as
            // it is.
            if(name.compareTo("Grid")==0){
                Grid =  req.getParameterValues(name)[0];
                if (Grid.compareTo("on")==0) Grid = "yes";
                continue;
            }
            // The number of trend points must be an int from 2 to 200. For example, 1 or 201
            // fails, while 2 passes.
            if(name.compareTo("NumTrend")==0){
                NumPointsTrend =  req.getParameterValues(name)[0];
                try {
                    int PointsIn = Integer.parseInt(NumPointsTrend);
                    if (PointsIn > 200 || PointsIn < 2) {
                        GErrors.trendPointsError(Errors);
                        gotError = true;
                    }
                }
                catch(NumberFormatException e){
                    GErrors.trendPointsError(Errors);
                    gotError = true;
               }

                continue;
            }
            // The bar width must be an int from 2 to 50. For example, 1 fails, while 50 passes.
            if(name.compareTo("BarWidth")==0){
                BarWidth =  req.getParameterValues(name)[0];
                try {
                    int BarWidthIn = Integer.parseInt(BarWidth);
                    if (BarWidthIn > 50 || BarWidthIn < 2) {
                        GErrors.barWidthError(Errors);
                        gotError = true;
                    }
                }
                catch(NumberFormatException e){
                    GErrors.barWidthError(Errors);
                    gotError = true;
               }
                continue;
            }
            if(name.compareTo("BarFormat")==0){
                BarFormat =  req.getParameterValues(name)[0];
                continue;
            }
            // The line thickness uses the same 2 to 50 bounds as the bar width, but reports its
            // own error.
            if(name.compareTo("LineThickness")==0){
                LineThick =  req.getParameterValues(name)[0];
                try {
                    int LineThickIn = Integer.parseInt(LineThick);
                    if (LineThickIn > 50 || LineThickIn < 2) {
                        GErrors.lineThickError(Errors);
                        gotError = true;
                    }
                }
                catch(NumberFormatException e){
                    GErrors.lineThickError(Errors);
                    gotError = true;
               }

                continue;
            }
            // Like Grid, a checked box sends "on", which is stored as "yes".
            if(name.compareTo("AreaShowLines")==0){
                AreaLines =  req.getParameterValues(name)[0];
                if (AreaLines.compareTo("on")==0) AreaLines = "yes";
                continue;
            }
            // Chooses which series slot the PointShapes, Image and SeriesColor values replace. It
            // is applied only after the loop, so the order of parameters does not matter.
            if(name.compareTo("SeriesNumber")==0){
                SeriesIn =  req.getParameterValues(name)[0];
                try {
                    SeriesNumber = Integer.parseInt(SeriesIn);
                }
                catch(NumberFormatException e){
                    // a malformed series number keeps the previous one
               }
                continue;
            }
            // gotSeries records that any of the three series fields arrived. All three are then
            // written together, so a field that was not sent replaces the slot with an empty
            // string.
            if(name.compareTo("PointShapes")==0){
                PointShapesIn = req.getParameterValues(name)[0];
                gotSeries = true;
                continue;
            }
            if(name.compareTo("Image")==0){
                ImageIn = req.getParameterValues(name)[0];
                gotSeries = true;
                continue;
            }
            if(name.compareTo("SeriesColor")==0){
                SeriesColorIn = req.getParameterValues(name)[0];
                gotSeries = true;
                continue;
            }
            if(name.compareTo("3DColor")==0){
                Color3D = req.getParameterValues(name)[0];
                continue;
            }
            if(name.compareTo("LegendFont")==0){
                LegendFont = req.getParameterValues(name)[0];
                continue;
            }
            // The legend font size must be an int from 2 to 50. For example, 51 fails.
            if(name.compareTo("LegendFontSize")==0){
                LegendFontSize = req.getParameterValues(name)[0];
                try {
                    int LegendFontIn = Integer.parseInt(LegendFontSize);
                    if (LegendFontIn > 50 || LegendFontIn < 2) {
                        GErrors.legendFontSizeError(Errors);
                        gotError = true;
                    }
                }
                catch(NumberFormatException e){
                    GErrors.legendFontSizeError(Errors);
                    gotError = true;
                }

                continue;
            }
            if(name.compareTo("LegendFontType")==0){
                LegendFontType = req.getParameterValues(name)[0];
                continue;
            }
            if(name.compareTo("TitleFont")==0){
                TitleFont = req.getParameterValues(name)[0];
                continue;
            }
            // The title font size has the same 2 to 50 bounds, with its own error.
            if(name.compareTo("TitleFontSize")==0){
                TitleFontSize = req.getParameterValues(name)[0];
                try {
                    int TitleFontIn = Integer.parseInt(TitleFontSize);
                    if (TitleFontIn > 50 || TitleFontIn < 2) {
                        GErrors.titleFontSizeError(Errors);
                        gotError = true;
                    }
                }
                catch(NumberFormatException e){
                    GErrors.titleFontSizeError(Errors);
                    gotError = true;
                }

                continue;
            }
            if(name.compareTo("TitleFontType")==0){
                TitleFontType = req.getParameterValues(name)[0];
                continue;
            }
            if(name.compareTo("LegendColor")==0){
                LegendColor = req.getParameterValues(name)[0];
                continue;
            }
            if(name.compareTo("Title")==0){
                Title = req.getParameterValues(name)[0];
                continue;
            }
            if(name.compareTo("Company")==0){
                Company = req.getParameterValues(name)[0];
                continue;
            }
            if(name.compareTo("CompanyLogo")==0){
                CompanyLogo = req.getParameterValues(name)[0];
                continue;
            }
            // A checked box, sent as "on", is stored as "no". gotIncrement records that the field
            // arrived, so the check after the loop can tell a sent value from an absent one.
            if(name.compareTo("AutoIncrement")==0){
                AutoIncrement = req.getParameterValues(name)[0];
                gotIncrement = true;
                if (AutoIncrement.compareTo("on")==0) AutoIncrement = "no";
                continue;
            }
            // Parsed as a long, so values beyond the int range still pass. Anything below 1, such
            // as 0 or -5, raises the range error. gotRange records that this field was in the
            // request.
            if(name.compareTo("RangeIncrement")==0){
                RangeIncrement =  req.getParameterValues(name)[0];
                gotRange = true;
                try {
                    long RangeIn = Long.parseLong(RangeIncrement);
                    if (RangeIn < 1) {
                        GErrors.incrementRangeError(Errors);
                        gotError = true;
                    }
                }
                catch(NumberFormatException e){
                    GErrors.incrementRangeError(Errors);
                    gotError = true;
               }
                continue;
            }

            // Only the format is checked: any int, negative ones included, passes, and only text
            // that is not a number fails.
            if(name.compareTo("MinimumRange")==0){
                MinimumRange =  req.getParameterValues(name)[0];
                try {
                    Integer.parseInt(MinimumRange);
                }
                catch(NumberFormatException e){
                    GErrors.minimumRangeError(Errors);
                    gotError = true;
               }
                continue;
            }
            // Copies each value by raising the index until an exception ends the loop, either
            // because the values run out or because Reports is full. With 3 names, reading index 3
            // throws and numReports becomes 3. With 150 names, the store into Reports[100] throws,
            // so numReports is 100.
            if(name.compareTo("ReportName")==0){
                boolean gotIt = false;
                short t = 0;
                while(gotIt==false){
                    try {
                        Reports[t] = req.getParameterValues(name)[t];
                        t++;
                    }
                    catch(Exception e){
                        gotIt = true;
                    }
                }
                numReports = t;
                continue;
            }
            // Controls only how many sample series are drawn. It is never written into the saved
            // options.
            if(name.compareTo("SeriesToShow")==0){
                SeriesToShow = req.getParameterValues(name)[0];
                continue;
            }
            // Kept only so it can be passed on in the hidden fields and used to choose the reload
            // servlet on the error path.
            if(name.compareTo("Report")==0){
                reportType = req.getParameterValues(name)[0];
                continue;
            }
        }

       
        // Browsers do not send unchecked boxes. So when RangeIncrement arrives without
        // AutoIncrement, the setting goes back to "yes" instead of keeping the session value.
        // Requests without RangeIncrement, such as the series-count buttons, keep the value from
        // the session.
        if (gotRange && !gotIncrement) {
            AutoIncrement = "yes";
        }

        // Every change is gated on this flag: a single failed check drops all of the submitted
        // settings for this request.
        if (!gotError) {
            // Guards the 1-based index. SeriesNumber 3 writes index 2, while 0 or 11 skips the
            // write entirely.
            if (gotSeries && SeriesNumber >= 1 && SeriesNumber <= SeriesColor.length) {
                SeriesColor[SeriesNumber-1] = SeriesColorIn;
                PointShapes[SeriesNumber-1] = PointShapesIn;
                Image[SeriesNumber-1] = ImageIn;
            }


               // Rebuilds the whole option string as Key=value pairs, each ended by "%", in a
               // fixed key order. This is the text decoded into Options on the next request, so
               // any key added here needs a matching slot read above.
               GraphOptions = 
                          "Type=" + ChartType + "%" +
                           "3D=" + Dimension + "%" +
                           "Height=" + GraphHeight + "%" +
                           "Width=" + GraphWidth + "%" +
                           "Begin=" + Begin + "%" +
                           "End=" + End + "%" +
                           "Orientation=" + Orientation + "%" +
                           "Grid=" + Grid + "%" +
                           "NumTrend=" + NumPointsTrend + "%" +
                           "BarWidth=" + BarWidth + "%" +
                           "BarFormat=" + BarFormat + "%" +
                           "LineThick=" + LineThick + "%" +
                           "AreaLines=" + AreaLines + "%" +
                           "3DColor=" + Color3D + "%" +
                           "LFont=" + LegendFont + "%" +
                           "LFontSize=" + LegendFontSize + "%" +
                           "LFontType=" + LegendFontType + "%" +
                           "TFont=" + TitleFont + "%" +
                           "TFontSize=" + TitleFontSize + "%" +
                           "TFontType=" + TitleFontType + "%" +
                           "LColor=" + LegendColor + "%" +
                           "Title=" + Title + "%" +
                           "Company=" + Company + "%" +
                           "CompanyLogo=" + CompanyLogo + "%" +
                           "Increment=" + AutoIncrement + "%" +
                           "Range=" + RangeIncrement + "%" +
                           "MinimumRange=" + MinimumRange + "%" +
                           "SeriesColor1=" + SeriesColor[0] + "%" +
                           "PShape1=" + PointShapes[0] + "%" +
                           "Image1=" + Image[0] + "%" +
                           "SeriesColor2=" + SeriesColor[1] + "%" +
                           "PShape2=" + PointShapes[1] + "%" +
                           "Image2=" + Image[1] + "%" +
                           "SeriesColor3=" + SeriesColor[2] + "%" +
                           "PShape3=" + PointShapes[2] + "%" +
                           "Image3=" + Image[2] + "%" +
                           "SeriesColor4=" + SeriesColor[3] + "%" +
                           "PShape4=" + PointShapes[3] + "%" +
                           "Image4=" + Image[3] + "%" +
                           "SeriesColor5=" + SeriesColor[4] + "%" +
                           "PShape5=" + PointShapes[4] + "%" +
                           "Image5=" + Image[4] + "%" +
                           "SeriesColor6=" + SeriesColor[5] + "%" +
                           "PShape6=" + PointShapes[5] + "%" +
                           "Image6=" + Image[5] + "%" +
                           "SeriesColor7=" + SeriesColor[6] + "%" +
                           "PShape7=" + PointShapes[6] + "%" +
                           "Image7=" + Image[6] + "%" +
                           "SeriesColor8=" + SeriesColor[7] + "%" +
                           "PShape8=" + PointShapes[7] + "%" +
                           "Image8=" + Image[7] + "%" +
                           "SeriesColor9=" + SeriesColor[8] + "%" +
                           "PShape9=" + PointShapes[8] + "%" +
                           "Image9=" + Image[8] + "%" +
                           "SeriesColor10=" + SeriesColor[9] + "%" +
                           "PShape10=" + PointShapes[9] + "%" +
                           "Image10=" + Image[9] + "%";

         // Saved only on the no-error path, so invalid input leaves the stored options as they
         // were before the request.
         session.putValue("GraphOptions",GraphOptions);

                  // Draws the tab buttons for the report names, passing the current height and
                  // width.
                  page = SetupTabs.doButtons(Reports, numReports, " ",
                              GraphHeight, GraphWidth);
                  out.println (page);
          		// When the logo markup is empty, a plain Preview heading is shown instead, with a
          		// link to the Bottom anchor written near the buttons.
          		String Logo = GFunctions.getLogo("GraphOptions",
          			"Preview",session);
          		if (Logo.length() > 0) {
          		    out.println (Logo  + "<br>");
          		    
          		}
          		if (Logo.length() == 0) {
          		out.println ("<font size=6>Preview</font><font size=2><A href=#Bottom>Bottom</a></font><br>");
          		}

                    // Fallback values handed to the graph helper alongside the session options.
                    String DefaultHeight = "300";
                    String DefaultWidth = "400";
                    String DefaultType = "Bar";
                        String DefaultBarFormat = "No";
                    // Four labels, matching the four numbers in each data row.
                    int intLabelLast = 4;
                         String strLabel =
                             "1,2,3,4";
                    String DataValues[] = new String[10];
                    // Fixed sample data. Row 0 is 2,20,50,19, and each later row adds 2 to its
                    // first, second and fourth numbers and subtracts 2 from its third, so row 9 is
                    // 20,38,32,37.
                    DataValues[0] = "2,20,50,19";
                    DataValues[1] = "4,22,48,21";
                    DataValues[2] = "6,24,46,23";
                    DataValues[3] = "8,26,44,25";
                    DataValues[4] = "10,28,42,27";
                    DataValues[5] = "12,30,40,29";
                    DataValues[6] = "14,32,38,31";
                    DataValues[7] = "16,34,36,33";
                    DataValues[8] = "18,36,34,35";
                    DataValues[9] = "20,38,32,37";

                    String Legend[] = new String[10];
                    Legend[0] = "Series 1";
                    Legend[1] = "Series 2";
                    Legend[2] = "Series 3";
                    Legend[3] = "Series 4";
                    Legend[4] = "Series 5";
                    Legend[5] = "Series 6";       
                    Legend[6] = "Series 7";
                    Legend[7] = "Series 8";
                    Legend[8] = "Series 9";
                    Legend[9] = "Series 10";

                    StringBuffer Page1 = new StringBuffer();
                    int NumSeries = 10;
                    // A non-numeric SeriesToShow falls back to 10, all the sample series. The
                    // value is not range-checked here.
                    try {
                        NumSeries = Integer.parseInt(SeriesToShow);
                    }
                    catch(NumberFormatException e){
                        NumSeries = 10;
                    }
                    // Given the attribute name and the session rather than the option values, so
                    // the graph is drawn from the string just stored.
                    Page1 =
                        GFunctions.getMultSeriesGraph("GraphOptions", intLabelLast,
                                                      strLabel,
                                                      "Preview Graph",
                  				    "Value Legend",
                                                      Legend, DataValues,
                                                      session,
                                                      DefaultType,
                                                      DefaultHeight,
                                                      DefaultWidth, DefaultBarFormat, NumSeries);
                    out.println (Page1);

                    out.println("<br><br><font size=2>You may wish to view " +
                                "the preview graph with fewer data series so that " +
                                "the preview graph will appear more like the graph " +
                                "you wish to change.</font>");
                    out.println("<table><tr><td>");

                    // Four forms follow that differ only in SeriesToShow (1, 2, 5 or 10) and their
                    // image. Each repeats Company, Report and every ReportName so the next request
                    // keeps the same context. None of them sends settings fields, so the redrawn
                    // graph uses the saved session options.
                    out.println ("<form action=\"" + 
                        escapeHtml(res.encodeURL("/" + company + "/servlet/ShowPreviewGraph")) +
                        "\" method=get>");
                    // Every value placed into an attribute goes through escapeHtml, so quotes in
                    // it cannot end the attribute.
                    out.println ("<input type=hidden value=\"" + escapeHtml(company) + "\" name=Company>");
                    out.println ("<input type=hidden value=\"" + escapeHtml(reportType) + "\" name=Report>");
                    out.println ("<input type=hidden value=\"" + 1 + "\" name=SeriesToShow>");
                    for (int t=0; t<numReports; t++) {
                        out.println ("<input type=hidden name=ReportName value=\"" + escapeHtml(Reports[t]) + "\">");
                    }
               out.println ("<input type=image SRC=/images/show1.jpg border=\"0\"></form></td>");


               out.println("<td>");
               out.println ("<form action=\"" + 
                   escapeHtml(res.encodeURL("/" + company + "/servlet/ShowPreviewGraph")) +
                   "\" method=get>");
               out.println ("<input type=hidden value=\"" + escapeHtml(company) + "\" name=Company>");
               out.println ("<input type=hidden value=\"" + escapeHtml(reportType) + "\" name=Report>");
               out.println ("<input type=hidden value=\"" + 2 + "\" name=SeriesToShow>");
               for (int t=0; t<numReports; t++) {
                   out.println ("<input type=hidden name=ReportName value=\"" + escapeHtml(Reports[t]) + "\">");
               }
               out.println ("<input type=image SRC=/images/show2.jpg border=\"0\"></form></td>");

               out.println("<td>");
               out.println ("<form action=\"" + 
                   escapeHtml(res.encodeURL("/" + company + "/servlet/ShowPreviewGraph")) +
                   "\" method=get>");
               out.println ("<input type=hidden value=\"" + escapeHtml(company) + "\" name=Company>");
               out.println ("<input type=hidden value=\"" + escapeHtml(reportType) + "\" name=Report>");
               out.println ("<input type=hidden value=\"" + 5 + "\" name=SeriesToShow>");
               for (int t=0; t<numReports; t++) {
                   out.println ("<input type=hidden name=ReportName value=\"" + escapeHtml(Reports[t]) + "\">");
               }
               out.println ("<input type=image SRC=/images/show5.jpg border=\"0\"></form></td>");

               out.println("<td>");
               out.println ("<form action=\"" + 
                   escapeHtml(res.encodeURL("/" + company + "/servlet/ShowPreviewGraph")) +
                   "\" method=get>");
               out.println ("<input type=hidden value=\"" + escapeHtml(company) + "\" name=Company>");
               out.println ("<input type=hidden value=\"" + escapeHtml(reportType) + "\" name=Report>");
               out.println ("<input type=hidden value=\"" + 10 + "\" name=SeriesToShow>");
               for (int t=0; t<numReports; t++) {
                   out.println ("<input type=hidden name=ReportName value=\"" + escapeHtml(Reports[t]) + "\">");
               }
               out.println ("<input type=image SRC=/images/show10.jpg border=\"0\"></form></td>");

                    // The series-count row ends here; the navigation buttons follow after the
                    // error check.
                    out.println("</tr></table>");
       }

       // Errors reaches formatting only when at least one check failed and filled it.
       if (gotError) {
             String errHeader = Errors[0];
             String errText = Errors[1];
           	page = CErrors.formatErrors(errHeader,errText);
           	out.println (page);
       }
       if (!gotError) {
           // When report names are present, each navigation form passes them on. Done goes to
           // Regraph, save-as-default sends PermanentSave=1, and cancel goes to WinClose.
           if (numReports > 0) {
               out.println("<a name=\"Bottom\"> </a><table><tr><td valign=top>");
               out.println ("<form action=\"" + 
                   escapeHtml(res.encodeURL("/" + company + "/servlet/Regraph")) +
                   "\" method=get>");
               out.println ("<input type=hidden value=\"" + escapeHtml(company) + "\" name=Company>");
               out.println ("<input type=hidden value=\"" + escapeHtml(reportType) + "\" name=Report>");
               for (int t=0; t<numReports; t++) {
                  out.println ("<input type=hidden name=ReportName value=\"" + escapeHtml(Reports[t]) + "\">");
               }
               out.println ("<input type=\"image\"");
               out.println (" SRC=/images/done.jpg border=\"0\"></form></td>");
               
               out.println("<td valign=top><form action=\"" + 
                   escapeHtml(res.encodeURL("/" + company + "/servlet/ChangeGraphSettings")) +
                   "\" method=get>");
               out.println ("<input type=hidden value=\"1\" name=PermanentSave>");
               out.println ("<input type=hidden value=\"" + escapeHtml(company) + "\" name=Company>");
               out.println ("<input type=hidden value=\"" + escapeHtml(reportType) + "\" name=Report>");
               for (int t=0; t<numReports; t++) {
                    out.println ("<input type=hidden name=ReportName value=\"" + escapeHtml(Reports[t]) + "\">");
               }
               out.println ("<input type=\"image\"");
               out.println (" SRC=/images/saveasdefault.jpg border=\"0\"></form></td>");
               
               out.println("<td valign=top>"); 
               out.println ("<form action=\"" + 
                   escapeHtml(res.encodeURL("/" + company + "/servlet/RestoreGraphSettings")) +
                   "\" method=get>");
               out.println ("<input type=hidden value=\"" + escapeHtml(company) + "\" name=Company>");
               for (int t=0; t<numReports; t++) {
                     out.println ("<input type=hidden name=ReportName value=\"" + escapeHtml(Reports[t]) + "\">");
               }                
               out.println ("<input type=\"image\"");
               out.println (" SRC=/images/restore.jpg border=\"0\">");
               out.println ("</form></td>");
               out.println("<td><form action=\"" + 
                   escapeHtml(res.encodeURL("/" + company + "/servlet/WinClose")) +
                   "\" method=get>");
               out.println ("<input type=\"image\"");
               out.println (" SRC=/images/cancel.jpg border=\"0\">");
               out.println ("</form></td></tr></table>");
           }
           else {
               // When no report names are present, Regraph gets the fixed name Graph.Global and
               // save-as-default sends PermanentSave=2. The restore form carries only Company.
               out.println("<a name=\"Bottom\"> </a><table><tr><td valign=top>");
               out.println ("<form action=\"" + 
                   escapeHtml(res.encodeURL("/" + company + "/servlet/Regraph")) +
                   "\" method=get>");
               out.println ("<input type=hidden value=\"" + escapeHtml(company) + "\" name=Company>");
               out.println ("<input type=hidden name=ReportName value=Graph.Global>");
               out.println ("<input type=\"image\"");
               out.println (" SRC=/images/done.jpg border=\"0\">");
               out.println ("</form></td>");
               out.println("<td valign=top><form action=\"" + 
                   escapeHtml(res.encodeURL("/" + company + "/servlet/ChangeGraphSettings")) +
                   "\" method=get>");
               out.println ("<input type=hidden value=\"" + escapeHtml(company) + "\" name=Company>");
               out.println ("<input type=hidden value=\"" + escapeHtml(reportType) + "\" name=Report>");
               out.println ("<input type=hidden value=\"" + 2 + "\" name=PermanentSave>");
               out.println ("<input type=\"image\"");
               out.println (" SRC=/images/saveasdefault.jpg border=\"0\">");
               out.println ("</form></td>");
               out.println("<td valign=top>");
               out.println ("<form action=\"" + 
                   escapeHtml(res.encodeURL("/" + company + "/servlet/RestoreGraphSettings")) +
                   "\" method=get>");
               out.println ("<input type=hidden value=\"" + escapeHtml(company) + "\" name=Company>");
               out.println ("<input type=\"image\"");
               out.println (" SRC=/images/restore.jpg border=\"0\">");
               out.println ("</form></td>");
               out.println("<td valign=top><form action=\"" + 
                   escapeHtml(res.encodeURL("/" + company + "/servlet/WinClose")) +
                   "\" method=get>");
               out.println ("<input type=\"image\"");
               out.println (" SRC=/images/cancel.jpg border=\"0\">");
               out.println ("</form></td></tr></table>");
           }
               // The help form is shown only on the no-error path. It opens the Help servlet with
               // this page's help file.
               out.println("<center><form action=\"/" + escapeHtml(company) +
                    "/servlet/Help\" method=get>" +
                    "<INPUT TYPE=Hidden Name=helpHtml " +
                    "VALUE=help/preview.htm>" + 

                    "<INPUT TYPE=\"image\" " +
                    " SRC=/images/help_question.gif border=0>" +
       		    "<font size=3><font color=blue><b><i>" +
                    "Help on Buttons</font></b></i>" + 
                    "</form></center>");
       }
       else {
           // On error, the single Done button leads to a reload servlet chosen by report type:
           // MibWinReload for SNMP reports, WinReload otherwise. Nothing was saved, so the reload
           // shows the earlier settings.
           if (CFunctions.isSnmpReport(reportType)) {
               out.print ("<form action=\"" + 
                   escapeHtml(res.encodeURL("/" + company + "/servlet/MibWinReload")) +
                   "\" method=get>");
           }
           else {
               out.print ("<form action=\"" + 
                   escapeHtml(res.encodeURL("/" + company + "/servlet/WinReload")) +
                   "\" method=get>");
           }
           out.println ("<input type=\"image\"");
           out.println (" SRC=/images/done.jpg border=\"0\">");
           out.println ("</form>");
           
       }

       out.println("</body></html>");
       // Closing the writer ends the response after the final body and html tags.
       out.close();

   }

    /**
     * Escapes &, <, >, double quote and single quote, so a value can sit inside a quoted HTML
     * attribute. String.valueOf turns null into the text "null". Because '&' is escaped too, an
     * existing entity is doubled; for example, "&amp;" becomes "&amp;amp;".
     */
    private static String escapeHtml(String s) {
        String v = String.valueOf(s);
        StringBuffer sb = new StringBuffer(v.length());
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
