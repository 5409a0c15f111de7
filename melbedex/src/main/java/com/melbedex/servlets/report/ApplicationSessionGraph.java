/*
 * Shows the ten applications with the most sessions on a host as a bar graph and a table. It sends
 * the host agent the same fixed 46-byte request as the application list page, then turns each
 * returned record into a "zero-padded count+-+name" string in aList1 and sorts the list. The top
 * entries are then taken by walking the sorted list from its end. Before connecting, it checks the
 * user id and loads the auto-refresh options from the session, setting a Refresh header when
 * auto-refresh is on. The output is the menu, a refresh bar and link, the graph from
 * GFunctions.getMultSeriesGraph, and the table, or the Errors pair when no data arrived.
 */
package com.melbedex.servlets.report;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.GFunctions;
import com.melbedex.util.Menu;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ApplicationSessionGraph extends HttpServlet implements SingleThreadModel {
	
	public void doPost(HttpServletRequest req, HttpServletResponse res)
       throws ServletException, IOException {
	    // Both HTTP methods share one handler.
	    doGet(req, res); 
	}
	
	public void doGet(HttpServletRequest req, HttpServletResponse res)
       throws ServletException, IOException {
      
      String title = "Top Applications / Sessions";
	      
	  String company = null;
      String hostToDo = null;
      String portToDo = null;
      // Used when no HostPort parameter is sent; values that do not fit a short set the
      // invalid-port error.
      short PortIn = 5050;
      String hostName = null;
      String Access = "0";
      // One series only: every shown count is comma-joined into element 0.
      String[] ApplSessOut = new String[1];
      String ApplNameLegend="";
      // Counts the records read; it gives the last list index for the top-down walk and is passed
      // to the graph call.
      int k=0;
      // 2000 is only the starting capacity; the list grows as needed.
      ArrayList aList1 = new ArrayList(2000);
      String[] Errors = new String[2];
      boolean gotError = false;
      
      // Get Parameters        
      Enumeration values = req.getParameterNames();
      while (values.hasMoreElements()) {
          String name = (String)values.nextElement();
          if (name.compareTo("Host")==0){
        	  hostToDo = req.getParameterValues(name)[0];
          }else if (name.compareTo("Company")==0){
              company = req.getParameterValues(name)[0];
          }else if (name.compareTo("Access")==0){
              Access = req.getParameterValues(name)[0];	    
          }else if (name.compareTo("HostPort")==0) {
        	  portToDo = req.getParameterValues(name)[0];
        	  try {
                  // For example, "5050" parses; "abc" throws and sets gotError, which skips both
                  // the user check and the connection.
                  PortIn = Short.parseShort(portToDo);
      	      }catch(NumberFormatException e){
      	    	  CErrors.invalidPortNumber(Errors);
      	    	  gotError = true;
      	      }
      	  }else if (name.compareTo("HostName") == 0) {
                  hostName = req.getParameterValues(name)[0];
          }
      }
            
	  // Set up Options
	  String refreshToDo =    "0";
      String autoRefreshToDo ="off";      
      int Refresh = 0;      
      String applsToDo = "";
      // Maximum number of rows and graph bars shown.
      int Applications = 10;
      String[] ParmList = new String[4];

      HttpSession session = req.getSession(true);
      StringBuffer page=new StringBuffer(); 

      if (!gotError){
    	  gotError = CFunctions.gotUserIdNew(hostToDo,PortIn,session,Errors,req);
      }
      
    if (!gotError){
   	  // Fills ParmList from the session under the given key: element 0 is the auto-refresh switch
   	  // and element 1 the interval. If the user check failed, the defaults "off" and "0" stay.
   	  GFunctions.getRefreshAddressOptions(ParmList,session,"4.0.Options");
      autoRefreshToDo = ParmList[0];
      refreshToDo=ParmList[1];
      }
    
	res.setContentType("text/html");  
    PrintWriter out = res.getWriter(); 
    
    // Set up refresh time
    if ( !(gotError) &&
	        (autoRefreshToDo.compareTo("on")==0) ){
	       // Headers must be set before any body output commits the response; the value is the
	       // interval in seconds.
	       res.setHeader("Refresh",refreshToDo);
	}

	// Initialize Variables;
	String RefreshDate="";
	String RefreshTime="";

    // Setup the Socket
	Socket echoSocket = null;
    InetAddress iAddr = null;
    
    InputStream datain = null;
    boolean GotData = false;
    
   if (!gotError) {
   	try	{
   		 // If you are not abandoning report you will get the data and report its format.
   		 iAddr = InetAddress.getByName(hostToDo); 
         echoSocket = new Socket(iAddr, PortIn);
         OutputStream rawOut = echoSocket.getOutputStream();
   		 InputStream rawIn = echoSocket.getInputStream();
   					    		
         BufferedOutputStream   buffOut = new BufferedOutputStream(rawOut);
   		 DataOutputStream       dOut = new DataOutputStream(buffOut);
		 DataInputStream 	    dIn = new DataInputStream(rawIn);

		 int PCode1 = 254;
         int PCode2 = 254;
   		 int PCode3 = 3;
         int PCode4 = 17;
         short CommandCode = 66;
         String UserID = "12345678";
         String Password = "12345678";
         String Reserved = "1234567890123456";
         // Total request size in bytes: 4 zero bytes + 2 port + 2 length + 4 codes + 2 command + 8
         // + 8 + 16 = 46.
         short DataLength=46;

         // Send Requested Logical Port Number
         dOut.write(0);                       
         dOut.write(0);                       
         dOut.write(0);                       
         dOut.write(0);                       
         dOut.writeShort(PortIn);
         
         dOut.writeShort(DataLength);         
         dOut.write(PCode1); 
         dOut.write(PCode2);
         dOut.write(PCode3);
         dOut.write(PCode4);  
         dOut.writeShort(CommandCode);
         dOut.writeBytes(UserID);
         dOut.writeBytes(Password);
         dOut.writeBytes(Reserved);                 
         // Sends the buffered request; without it the read below would block.
         dOut.flush();
         
         DataInputStream input = new DataInputStream(echoSocket.getInputStream());
         int NoEntries = 0;
         short RC=input.readShort();
         short RS=input.readShort();
      
         // A nonzero RC leaves NoEntries at 0, which leads to the no-data message.
         if (RC == 0)
            { short DL=input.readShort();
            int SessionHex=input.readInt();
            NoEntries = input.readShort();
         }
   	  
         // Unlike the application list page, the message text is set here directly and gotError is
         // raised.
         if (NoEntries == 0)
            { Errors[0]="No data found";
              Errors[1]="No data was found for this function for this host.";
  	          gotError = true;
         } 
   		     
         // Reset counter
         int s = 0;
         if (NoEntries > 0 && k < 10)
            { GotData = true;
              // GetRefresh Date and Time  
              int CmdByte1;
              for(s=0; s<10; s++)
                 { CmdByte1 = input.readUnsignedByte();
                 // 10 bytes of date and then 8 of time, each byte converted by BackEBCDIC.
                 RefreshDate = RefreshDate + Decode.BackEBCDIC(CmdByte1);
              }

              for(s=0; s<8; s++)
                 { CmdByte1 = input.readUnsignedByte();
                 RefreshTime = RefreshTime + Decode.BackEBCDIC(CmdByte1);
              }

              // Read through 2 unused filler words
              int ZeroData1=input.readInt();
              int ZeroData2=input.readInt(); 
                        
              // While Loop used to Get range data
              while(NoEntries > 0)
                 { // Get Application Name
                   String ApplName="";          
                   for(s=0; s<8; s++)
                      { CmdByte1 = input.readUnsignedByte();
                      ApplName = ApplName + Decode.BackEBCDIC(CmdByte1);
    			         }
                   
                   // Skips the 4-byte work field; this page uses only the session count.
                   input.readInt(); 
              
                   int ApplSess = input.readInt();  
    			  
                   // Force Session to be at least 15 byte long
                   String ApplAndSess="";
                   // Padding to 15 digits makes string order match numeric order. For example, 42
                   // becomes "000000000000042" and sorts before 1500 as "000000000001500".
                   ApplAndSess=Integer.toString(ApplSess);
                   while (ApplAndSess.length() < 15){
                	   ApplAndSess="0"+ApplAndSess;
                   }
                   // The "+-+" separator lets the name be split back off after sorting.
                   ApplAndSess=ApplAndSess+"+-+"+ApplName;
                   aList1.add(ApplAndSess);
                   NoEntries = NoEntries - 1;
                   k = k + 1; 
                } // End of While Loop
                			
                // Importatn to Trim Array
                aList1.trimToSize();
            			 
        		// Sort by session count
                Collections.sort(aList1);             
 
             } // End of if NoEntries > 0
           
 	     // Close the socket as we are finished
         input.close();
         // A short reply throws EOFException, an IOException, which leads to the I/O error
         // message.
         echoSocket.close();
			
	} catch (UnknownHostException e)
    	{ CErrors.unknownHostError(Errors,hostToDo,PortIn);
    	  gotError = true;
    	} catch  (IOException e) 
    	{ CErrors.IOError(Errors,hostToDo,PortIn);
    	  gotError = true;
       } finally
    	{ if (echoSocket != null) {
    	      try { echoSocket.close(); } catch (IOException ce) { }
    	  }
       }
   } // End of if not error
   
   // With no data, gotIt starts true, so the top-N loop never runs and never reads the empty list.
   boolean gotIt = false;
   if (GotData) 
     { page.append("<table cellspacing=0 cellpadding=3 border=2>");
       page.append("<th align=\"center\"><small>Name</small></th>" 
                     +"<th align=\"center\"><small>Number of Sessions</small></th>");
   }
   else
   { gotIt = true;
   }
   int u = 0;
   // After the ascending sort, the last index holds the largest session count.
   int r = k-1;
   // Get Top x Number of Appls
   while (!gotIt){
       
	   // Application Description is after the +-+
       String ASess = (String) aList1.get(r);
       // The first "+-+" separates the padded count (before) from the application name (after).
       int m = ASess.indexOf("+-+");
       String ApplToGraph = ASess.substring(m+3,ASess.length());
       String SessToGraph = ASess.substring(0,m);
       int Session=0;
       try {
    	   // Parsing drops the padding for display, so "000000000001500" shows as 1500.
    	   Session = Integer.parseInt(SessToGraph);
       }catch(NumberFormatException e) {
    	   System.err.println("Invalid number");
       }
                     
       // The first row starts the comma-joined strings and later rows append to them; the series
       // keeps the padded text.
       if (u==0) { ApplSessOut[0]=SessToGraph;
                   ApplNameLegend=ApplToGraph;
      }
      else       { ApplSessOut[0]=ApplSessOut[0] +  ","  +SessToGraph;
                   ApplNameLegend=ApplNameLegend+ ","  +ApplToGraph;
      }
                   
      page.append("<tr><td><small>");
      page.append(ApplToGraph);
      page.append("</small></td><td align=right><small>"+ Session+"</small></td>");
      page.append("</tr>");

      u = u + 1;
      // Ten rows end the loop (u reaches 10, and 11 > 10). With fewer entries, r < 0 ends it
      // first; for example, k = 3 shows three rows.
      if ( (u+1) > Applications)
          { gotIt = true;
      }
      r=r-1;
      if (r < 0){ 
        gotIt = true;
      }
   } 
   // Closes the table even when empty; without data, page is replaced by the error block just
   // below.
   page.append("</table>");
   
   out.println("<HTML><HEAD><TITLE>");
   out.println(title);
   out.println("</TITLE></HEAD><BODY>");
   
   // Set up Menu
   StringBuffer menu = new StringBuffer(500);
   Menu.setupReports(hostToDo,hostName,portToDo,"TopApplsSession.htm","SelectReport",
                                    "RealTimeReports","Sessions",true,false,true,Access,company,res,menu);
   out.println(menu);
   menu.setLength(0);
   menu=null;
   
   if (!GotData){
      page = CErrors.formatErrors(Errors[0],Errors[1]);
   }
   
   if (GotData) {
	   out.println("<center><table cellspacing=0 cellpadding=0 border=0>"			
			     +"<tr>");
	   out.println("<td><b><small>AutoRefresh: "+autoRefreshToDo+"</small></b></td>");
	   out.println("<td width=170>&nbsp;</td>");
	   out.println("<td><b><small>Refresh: "+refreshToDo+" seconds</small></b></td>");
	   out.println("<td width=170>&nbsp;</td>");
	   // The refresh link rebuilds the query with URL-encoded values and the parsed port, then
	   // escapes the whole href for the attribute.
	   out.println("<td><a href=\""+escapeHtml(res.encodeURL("ApplicationSessionGraph?Host="+encodeParam(hostToDo)
			                                   +"&HostPort="+PortIn
			                                   +"&HostName="+encodeParam(hostName)
                                               +"&Company="+encodeParam(company)
			                                   +"&ReportType="+"Application"
			                                   +"&Access="+encodeParam(Access))) +"\"><small>Refresh</small>"
			     +"</a></td>"
			     +"</tr>"
			     +"</table></center>");
       
		
		 // Set up Link and print out graph
         String Logo=GFunctions.getLogo("4.0.TopApplsSessions","Top Applications",session);
		 out.println(Logo);
		 String DefaultHeight = "300";
		 String DefaultWidth = "700";
		 String DefaultType = "Bar";
	     String DefaultBarFormat = "No"; // If only one value per series is set to Yes
	     String[] SeriesNames = new String[1];
	     SeriesNames[0]="Sessions";
	     StringBuffer Page1;
	     // The graph takes the comma-joined names and counts built in the loop, with the default
	     // type, size and bar format set above.
	     Page1=GFunctions.getMultSeriesGraph("4.0.TopApplsSessions",k,ApplNameLegend,"Top Applications / Sessions for "+hostName+" "+hostToDo ,
	                                          "# of Sessions", SeriesNames, ApplSessOut, session,DefaultType,DefaultHeight,DefaultWidth,DefaultBarFormat,1);
         out.println("<center><br>"+Page1+"</center>");
         
   }
   

   // page holds either the top-N table or the error block.
   out.println("<center><br>"+page+"</center>");
   out.println("</BODY></HTML>");
   out.close();
   } 

	private static String encodeParam(String s) throws IOException {
		// String.valueOf turns null into "null" before UTF-8 URL encoding; the encoding exception
		// is declared as IOException.
		return URLEncoder.encode(String.valueOf(s), "UTF-8");
	}

	/**
	 * Replaces &, <, >, " and ' with entities; null comes back as null.
	 */
	private static String escapeHtml(String s) {
		if (s == null) return null;
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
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
