package com.melbedex.servlets.history.vtam;

import com.melbedex.history.vtam.BufferPoolDetail;
import com.melbedex.history.vtam.BufferPoolInfo;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Menu;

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
 *  Builds either a report or graph for the VTAM historical reports.
 */
public class VtamRoute extends HttpServlet implements SingleThreadModel
{
   /**
    *  Called by the server (via the <code>service</code> method) to allow a servlet to handle POST requests.
    *
    * @param  req		A HttpServletRequest containing the client's request
    * @param  res		A HttpServletResponse containing the servlet's response.
    */
   public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
   {
      // POST requests are handled exactly like GET.
      doGet(req,res);
   }


   /**
    *  Called by the server (via the <code>service</code> method) to allow a servlet to handle GET requests.
    *
    * @param  req		A HttpServletRequest containing the client's request
    * @param  res		A HttpServletResponse containing the servlet's response.
    */
   public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
   {

	//Store HTTP data
	 String title = "VTAM Buffer Pool History";

	 // Used when no HostPort is sent. portToDo then stays null and is passed to the menu as is.
	 short          PortIn   = 5050;
	 String		Access   = "0";
	 String		Company  = null;
	 String         hostName = null;

	 String		hostToDo    = null;
	 String		portToDo    = null;
	 // Empty-string defaults let the length and compareTo calls below run when a parameter is
	 // missing.
	 String		startDateToDo    = "";
	 String		endDateToDo      = "";
	 String		hoursToDo        = "";
	 String         HelpFile         = "vtambfrhistory.htm";

	 // Zero means no start date was parsed; the check before the report is built rejects it.
	 int startDay  = 0;
	 int startMonth =0;
	 int startYear = 0;
	 int startJulDay = 0;

	 int endDay   = 0;
	 int endMonth = 0;
	 int endYear  = 0;
	 int endJulDay = 0;

	 String      startHourToDo = "";
	 int	     startHour = 0;

	 String      endHourToDo = "";
	 int	     endHour = 23;

	 String      poolToDo = "";


	 String		reportNameToDo = "";
	 String		reportTypeToDo = "";
	 int		ReportType = 0;
	 StringBuffer	page = new StringBuffer();

     //Error variables
     String [] Errors = new String[2];
     boolean gotError = false;


     //Fill the variables with HTTP data
	Enumeration values  = req.getParameterNames();
	String	    name = null;

      while(values.hasMoreElements() )
      {
              name =  (String)values.nextElement();

				// Get the current host
				if(name.compareTo("Host") == 0)
					hostToDo   = req.getParameterValues(name)[0];

				// Get the access
			    else if(name.compareTo("Access") == 0)
				   Access = req.getParameterValues(name)[0];

				// Get the port number
				else if(name.compareTo("HostPort") == 0)
                   {
					portToDo     =  req.getParameterValues(name)[0];
					try
					{
						// Values outside -32768..32767 or non-numeric text record an invalid-port
						// error.
						PortIn  = Short.parseShort(portToDo);
					}
					catch(NumberFormatException e)
					{
						CErrors.invalidPortNumber(Errors);
						gotError = true;
					}
				   }
				// Get the company
				else if(name.compareTo("Company") == 0)
					Company = req.getParameterValues(name)[0];

				// If a host name was passed in, get it
				else if(name.compareTo("HostName") == 0)
					hostName = req.getParameterValues(name)[0];

				// the starting date
				else if(name.compareTo("StartDate") == 0)
                   {
					startDateToDo = req.getParameterValues(name)[0];

					// An empty date leaves every part at zero.
					if(startDateToDo.length() > 0)
					{
						startDay   = CFunctions.getDay(startDateToDo);
						startMonth = CFunctions.getMonth(startDateToDo);
						startYear  = CFunctions.getYear(startDateToDo);
						startJulDay = CFunctions.getJulian(startDay,startMonth,startYear);
					}
				   }

				// the hours to do
				else if(name.compareTo("Hours") == 0)
					hoursToDo = req.getParameterValues(name)[0];

 				// the ending date
				else if(name.compareTo("EndDate") == 0)
					{
					endDateToDo = req.getParameterValues(name)[0];
					if(endDateToDo.length() > 0)
					{
						endDay   = CFunctions.getDay(endDateToDo);
						endMonth = CFunctions.getMonth(endDateToDo);
						endYear  = CFunctions.getYear(endDateToDo);
						endJulDay = CFunctions.getJulian(endDay,endMonth,endYear);
					}
					}
				 // the starting hour
				else if(name.compareTo("StartHour") == 0)
					{
					startHourToDo = req.getParameterValues(name)[0];
					// An empty hour keeps the default of 0.
					if(startHourToDo.length() > 0)
					{
					        try
					        {
							startHour = Integer.parseInt(startHourToDo);
					        }
					         catch(Exception e)
					         {
						 	CErrors.invalidVariableFormat(Errors,"starting hour");
				                 	gotError = true;
					         }
					}
					}
				  // the ending hour
				else if(name.compareTo("EndHour") == 0)
					{
					endHourToDo = req.getParameterValues(name)[0];
					if(endHourToDo.length() > 0)
					{
					        try
					        {
							endHour = Integer.parseInt(endHourToDo);
						}
						catch(Exception e2)
						{
					                CErrors.invalidVariableFormat(Errors,"ending hour");
				                	gotError = true;
						}

					}

					}

				// the report name
				else if(name.compareTo("ReportName") == 0)
					reportNameToDo = req.getParameterValues(name)[0];

				// the report type
				else if(name.compareTo("ReportType") == 0)
					reportTypeToDo = req.getParameterValues(name)[0];

				// the buffer pool name
				else if(name.compareTo("PoolName") == 0)
					{
					poolToDo = req.getParameterValues(name)[0];
					// Trimming makes a blank pool name count as empty in the specific-pool check.
					poolToDo = poolToDo.trim();
					}

       }

		 //Specifies the content type, which is text/html in this case.
		 res.setContentType("text/html");

		 // The content type is set before the writer is obtained.
		 PrintWriter      out    = res.getWriter();

		//check variables before proceeding
		if( (startJulDay == 0) | (startMonth == 0) | (startYear == 0) )
		{
			gotError = true;
			CErrors.invalidVariableFormat(Errors,"starting date");
		}

		// Only the exact value "Graph" selects 1. Anything else, including a missing value, stays
		// 0.
		if(reportTypeToDo.compareTo("Graph") == 0)
			ReportType = 1;

		// Hours must be 0-23.
		if( (startHour > 23) || (startHour < 0) )
		{
			gotError = true;
			CErrors.invalidVariableEntered(Errors,"starting hour","0","23");
		}


        // The end date and hour are always recomputed from the start, so EndDate and EndHour only
        // matter through the parse errors they can raise.
        endJulDay = startJulDay;
		endDay = startDay;
		endMonth = startMonth;
		endYear = startYear;
		endHour = startHour;

					//calculate the ending hour from the hours selected and starting hour
		if(hoursToDo.compareTo("Two") == 0)
			endHour = startHour + 1;
		if(hoursToDo.compareTo("Three") == 0)
			endHour = startHour + 2;


		// Example: start hour 22 with "Three" gives 24, which becomes hour 0 on endDay+1. endYear
		// is raised by one when the recomputed Julian value is below startJulDay.
		if(endHour > 23)
		{
			endHour = endHour - 24;
			endDay += 1;
			endJulDay = CFunctions.getJulian(endDay,endMonth,endYear);
			if(endJulDay < startJulDay)
				endYear += 1;
		}

		   // Both specific names hold "SpecificPool" past position 0, e.g. index 8 in
		   // "UsageforSpecificPool". For other reports the pool is cleared so none is passed on.
		   int specificPoolIndex = reportNameToDo.indexOf("SpecificPool");

					   //check for buffer pool name
		   if(specificPoolIndex > 0)
		   {
			   if(poolToDo.length() == 0)
			   {
					    CErrors.invalidVariableFormat(Errors,"buffer pool name");
				        gotError = true;

			   }
		   }
		   if(specificPoolIndex == -1)
				poolToDo = "";

		   if(reportNameToDo.length() == 0)
		   {
			      CErrors.invalidVariableFormat(Errors,"report name");
				  gotError = true;
		   }

		   // Only the times-in-expansion report asks getCurrentMaxUsage for expansion data.
		   boolean getExpanded = false;
		   if(reportNameToDo.compareTo("TimesInExpansion(AllPools)") == 0)
				getExpanded = true;

		//check to see if the user id is available - this routine returns true if there was an error
		HttpSession session=req.getSession(true);

		// The user check runs only when the inputs were valid. A true result means an error.
		if(!gotError)
			gotError = CFunctions.gotUserIdNew(hostToDo,PortIn,session,Errors,req);

		//check for errors
		if(gotError)
			page = CErrors.formatErrors(Errors[0],Errors[1]);

		//get the report
		if(!gotError)
		{
			//get the report
			StringBuffer page2 = new StringBuffer();

			// A report name matching no branch leaves page empty, so only the menu is shown.
			if(reportNameToDo.compareTo("DetailsforAllBufferPools") == 0)
			{
				page = BufferPoolDetail.getAllUsage(hostToDo,hostName,
							PortIn,startDay,startJulDay,startMonth,startYear,endYear,endJulDay,startHour,endHour,poolToDo,session,Company);

				page.append(page2);
				HelpFile = "vbfrall.htm";
				title = "Details for All Buffer Pools";
				if(reportNameToDo.compareTo("DetailsforSpecificPool") == 0)
					title = "VTAM Buffer Pool Details for: " + poolToDo;
			}
			if(reportNameToDo.compareTo("DetailsforSpecificPool") == 0)
			{
				page = BufferPoolDetail.getAllUsage(hostToDo,hostName,
							PortIn,startDay,startJulDay,startMonth,startYear,endYear,endJulDay,startHour,endHour,poolToDo,session,Company);

				page.append(page2);
				HelpFile = "vbfrall.htm";
				title = "Details for Specific Pool";
				if(reportNameToDo.compareTo("DetailsforSpecificPool") == 0)
					title = "VTAM Buffer Pool Details for: " + poolToDo;
			}
			// The usage and expansion reports share getCurrentMaxUsage. ReportType chooses graph
			// or report and getExpanded chooses expansion data.
			if(reportNameToDo.compareTo("UsageforAllBufferPools") == 0)
			{
				page = BufferPoolInfo.getCurrentMaxUsage(hostToDo,hostName,
							PortIn,startDay,startJulDay,startMonth,startYear,endYear,endJulDay,startHour,endHour,ReportType,poolToDo,getExpanded,session,Company);
				page.append(page2);
				HelpFile = "vbfrusage.htm";
				title = "Usage for All Buffer Pools";
				if(reportNameToDo.compareTo("UsageforSpecificPool") == 0)
					title = "VTAM Buffer Pool Usage for: " + poolToDo;
			}
			if(reportNameToDo.compareTo("UsageforSpecificPool") == 0)
			{
				page = BufferPoolInfo.getCurrentMaxUsage(hostToDo,hostName,
							PortIn,startDay,startJulDay,startMonth,startYear,endYear,endJulDay,startHour,endHour,ReportType,poolToDo,getExpanded,session,Company);
				page.append(page2);
				HelpFile = "vbfrusage.htm";
				title = "Usage for Specific Pool";
				if(reportNameToDo.compareTo("UsageforSpecificPool") == 0)
					title = "VTAM Buffer Pool Usage for: " + poolToDo;
			}
			if(reportNameToDo.compareTo("TimesInExpansion(AllPools)") == 0)
			{
				page = BufferPoolInfo.getCurrentMaxUsage(hostToDo,hostName,
							PortIn,startDay,startJulDay,startMonth,startYear,endYear,endJulDay,startHour,endHour,ReportType,poolToDo,getExpanded,session,Company);
				page.append(page2);
				HelpFile = "vbfrusage.htm";
				title = "Times In Expansion (All Pools)";
				if(reportNameToDo.compareTo("UsageforSpecificPool") == 0)
					title = "VTAM Buffer Pool Usage for: " + poolToDo;
			}

		} //dont run if we had an error

	// This just writes the prologue of the HTML...
	out.println("<HTML><HEAD><TITLE>");
	// The title can contain the pool name from the request, so it is escaped.
	out.println(htmlEncode(title));
	out.println("</TITLE></HEAD><BODY>");

	   //Draw the main menu....
	   StringBuffer menu = new StringBuffer(500);

	   // Passes the raw port text, which is null when absent, and the help file chosen for the
	   // report.
	   Menu.setupHistory(hostToDo,hostName,portToDo,HelpFile,
                        "SelectVtam","VTAMBufferHistory",title,false,
                         Access,"VTAMBuffer","3.4.",Company,res,menu);

	   out.println(menu);
	   menu.setLength(0);
	   menu = null;

	//print the selected report
		out.println(page);

	// This just writes the end of the HTML...
	out.println("</BODY></HTML>");
	out.close();

   }   //doGet()

   /**
    * Escapes the five characters that matter in HTML, e.g. <b> becomes &lt;b&gt;. A null argument
    * becomes "null".
    */
   private static String htmlEncode(String s)
   {
	String v = String.valueOf(s);
	StringBuffer buf = new StringBuffer(v.length());
	for(int i = 0; i < v.length(); i++)
	{
		char c = v.charAt(i);
		if(c == '&') buf.append("&amp;");
		else if(c == '<') buf.append("&lt;");
		else if(c == '>') buf.append("&gt;");
		else if(c == '"') buf.append("&quot;");
		else if(c == '\'') buf.append("&#39;");
		else buf.append(c);
	}
	return buf.toString();
   }
}
