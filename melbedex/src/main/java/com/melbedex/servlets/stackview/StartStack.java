/*
 * Serves a StackView page that asks a host for per-address-space usage figures over a raw socket
 * and renders them as an HTML table, as bar graphs across all address spaces, or as trend graphs
 * for one address space. doGet reads the request parameters, checks the user through CFunctions
 * and reads graph options from the session. When the "Configure" option is "InUse", it first
 * fetches netstat socket output and uses getNamesPorts to build the list of names to request. It
 * then writes a binary request, decodes fixed-size reply entries into table rows and
 * comma-separated series, stores trend values in the session through GFunctions, and writes the
 * page. The servlet implements SingleThreadModel, so the container runs one request at a time per
 * instance.
 */
package com.melbedex.servlets.stackview;

import com.melbedex.services.protocol.DoNetstat;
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
import java.text.DecimalFormat;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class StartStack extends HttpServlet implements SingleThreadModel {

	/**
	 * POST requests are treated exactly like GET, so form posts and links reach the same code.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException
	{
		doGet(req, res);
	} 

	/**
	 * Every piece of state is a local of this method. The socket exchange runs only while no error
	 * has been raised, and the output section picks one of three layouts from Report: "report",
	 * "Graph" or "TrendGraph". On any error the rows in page are replaced with a formatted error
	 * message, and that message is printed in place of the table or graphs.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException
	{      		
		long             SRBTime;
		short            AddressSpaceCnt = 0; 
		short            NoEntries = 0;                            
		int              j;
		int              CmdByte;
		int              K = 0;
		int              i = 0;
		String           Report="report";
		String           AutoRefresh="off";
		String           RefreshTime="";
		String           Configure="InUse";	
		String           ASpace = "";	
		String           title = "StackView";
		String           Host=null;
        String           HostName=null;
		String           HostPort=null;
		String           Access="0";
		String           Company=null;
		StringBuffer  page = new StringBuffer();
		String Errors[] = new String[2];
		Socket              echoSocket = null;
		InetAddress       iAddr = null;
		InputStream       datain = null;
		String SRBOut="";
		String TCBOut="";
		String EXCPOut="";
		String FramesOut="";
		String IOOut="";
		String blanks="        ";
		String AddressLegend = "";
		long maxTCB=0;
		long maxSRB=0;
		long maxEXCP=0;
		long maxFrames=0;
		long maxIO=0;
		String SRBSave="0";
		String TCBSave="0";
		String EXCPSave="0";
		String FramesSave="0";
		String IOSave="0";
		int intNumSRB=0;
		int intNumIO=0;
		int intNumEXCP=0;
		int intNumFrames=0;
		// Names and Ports are parallel arrays filled by getNamesPorts, and index n of each belongs
		// to the same address space. They hold at most 1000 entries.
		String Names[] = new String[1000];
		String Ports[] = new String[1000];
		String tmp = "";
		String strSRBLabel = "";
		String strIOLabel = "";
		String strEXCPLabel = "";
		String strFramesLabel = "";
		String strTCB = "";
		String strSRB = "";
		String strIO = "";
		String strEXCP = "";		
		String strFrames = "";
		String AddressToDo = "";
		String EXCPImage1 = "";
		String IOImage1 = "";
		String FramesImage1 = "";
		// PortIn keeps 5050 unless a HostPort parameter parses. It is used both for the socket
		// connection and inside the request packet.
		short PortIn = 5050;	
		
		boolean gotError = false;
		
		// Only the first value of each recognised parameter is used, and unrecognised names are
		// ignored.
		Enumeration values = req.getParameterNames();
		// Process the request parameters.
		while (values.hasMoreElements()) {
         	String name = (String) values.nextElement();
         	if (name.compareTo("HostName") == 0) {
         		HostName = req.getParameterValues(name)[0];
         	} else if (name.compareTo("Company") == 0) {
         		Company = req.getParameterValues(name)[0];
         	} else if (name.compareTo("Host") == 0) {
         		Host = req.getParameterValues(name)[0];
         	} else if (name.compareTo("Access") == 0) {
         		Access = req.getParameterValues(name)[0];
         	} else if (name.compareTo("ASpace") == 0) {
         		ASpace = req.getParameterValues(name)[0];
         	} else if (name.compareTo("HostPort") == 0) {
         		HostPort = req.getParameterValues(name)[0];
         		try
         		{
 					// Short.parseShort rejects anything outside -32768..32767. A port such as
 					// 40000 therefore reports an invalid port instead of connecting.
 					PortIn = Short.parseShort(HostPort);
 				}catch (NumberFormatException ex)
 				{
 					CErrors.invalidPortNumber(Errors);
 					gotError = true;
 				}
 			} else if (name.compareTo("ReportType") == 0) {
         		Report = req.getParameterValues(name)[0];
 			} else if (name.compareTo("AutoRefresh") == 0) {
         		AutoRefresh = req.getParameterValues(name)[0];
 			} else if (name.compareTo("Refresh") == 0) {
         		RefreshTime = req.getParameterValues(name)[0];
 			} 
 		} 
 				
		// Get the session...it should exist already.
		HttpSession session = req.getSession(true);
		// Now set up for the output...
      	res.setContentType("text/html");
      	PrintWriter out = res.getWriter();
		
		// This needs to check the userid and password and see if they can access this
      	if (!gotError)
      		gotError = CFunctions.gotUserIdNew(Host,PortIn,session,Errors,req);

      	// Need to signal a change in autorefresh current state if user changed it.
      	// Get the graph options out of the current cookies which will reflect the 
		//		latest version of what the user wants.
		if (!gotError) {
			//	Get set up with the correct default refresh and initial values
			String BaseOptions = GFunctions.getGraphOption("2.2.Options",session,"",false);
			// Options saved in the session override the request. RefreshTime is taken from the
			// options only when they also carry an AutoRefresh value, and Configure stays "InUse"
			// when the options lack it.
			if (BaseOptions != null) {
				String tmp1 = GFunctions.decodeGraphCookie("AutoRefresh=",BaseOptions);
				if (tmp1.length() > 0) {
					AutoRefresh = tmp1;
					tmp1 = GFunctions.decodeGraphCookie("RefreshTime=",BaseOptions);
					if (tmp1.length() > 0) {
						RefreshTime = tmp1;
					}	
				}
				tmp1 = GFunctions.decodeGraphCookie("Configure=",BaseOptions);
				if (tmp1.length() > 0) {
					Configure = tmp1;
				}
			}
			// If auto refresh is requested, start that up.....
			if (AutoRefresh.compareTo("on")==0) {
				// The Refresh response header makes the browser reload the page after RefreshTime
				// seconds. Whatever text RefreshTime holds is sent unchanged.
				res.setHeader("Refresh",RefreshTime);
	 		}
		}

		// Get the data
		boolean DoPredefined = true;
		if (!gotError) {
			// In "InUse" mode the names of address spaces are taken from live netstat socket
			// output. In any other mode the host is asked for its own predefined list, and no
			// names are sent.
			if (Configure.compareTo("InUse")==0)
				DoPredefined = false;
			
			if (DoPredefined ==false) {
				StringBuffer SocketPage = new StringBuffer();
				// The whole netstat reply is collected into SocketPage and parsed as one string.
				// It is searched for EZZ message markers.
				DoNetstat.getFromHost(Host,PortIn,"Netstat Sockets"," ",SocketPage);
				String SockString = new String(SocketPage);
		
				int numASpaces = getNamesPorts(Names,Ports,SockString);
		
				// The name count is narrowed to a short because the request carries it as a 2-byte
				// field.
				AddressSpaceCnt = (short)numASpaces;
			}
	
			try {
				// Name resolution and connecting can both throw. UnknownHostException is caught
				// separately from other IOExceptions so the error text can name the cause.
				iAddr = InetAddress.getByName(Host);
				echoSocket = new Socket(iAddr,PortIn); 
				OutputStream rawOut = echoSocket.getOutputStream();
				InputStream rawIn = echoSocket.getInputStream();
				// Output is buffered so the header and name list go out together on the flush
				// below, not one write per byte.
				BufferedOutputStream buffOut = new BufferedOutputStream(rawOut); 
				DataOutputStream dOut = new DataOutputStream(buffOut);
				DataInputStream dIn = new DataInputStream(rawIn);
	
				// Fill in the packet with stuff....
				int PCode1 = 254;
				int PCode2 = 254;
				int PCode3 = 03;
				int PCode4 = 17;
				short CommandCode = 19;
				String UserID="12345678";
				String Password="12345678";
				String Reserved="1234567890123456";
				short SubCommand = 2;  
				// DataLength equals the total packet size in bytes. The fixed part is 4 zero
				// bytes, port 2, length 2, four code bytes, command 2, user 8, password 8,
				// reserved 16 and subcommand 2, which adds up to 48. The name list adds a 2-byte
				// count plus 8 bytes per name, so 3 names give 50 + 24 = 74.
				int DataTemp = 50 + (8 * AddressSpaceCnt);
				if (DoPredefined) {
					SubCommand = 1;
					DataTemp = 48;
				}
				short DataLength = (short)DataTemp; 
				
				// Field order and widths here must match what the host expects. The reply is read
				// straight after the flush with no framing of its own.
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
				// writeBytes keeps only the low byte of each char, so each of these fixed strings
				// fills exactly its length in bytes: 8, 8 and 16.
				dOut.writeBytes(UserID);
				dOut.writeBytes(Password);
				dOut.writeBytes(Reserved);
				dOut.writeShort(SubCommand);
				if (DoPredefined ==false) {
					dOut.writeShort(AddressSpaceCnt);
					// Each name is sent as exactly 8 bytes, each converted by Decode.createEBCDIC.
					// Shorter names are padded with converted blanks and longer names are cut to
					// 8. For example "TCPIP" becomes 5 converted letters followed by 3 converted
					// blanks.
					for (i=0;i<AddressSpaceCnt;i++) {
						for (j=0;j<8;j++) {
							int CmdOut;
							if (j < Names[i].length()) {
								CmdOut = Decode.createEBCDIC(Names[i].substring(j,j+1));
							} else {
								CmdOut = Decode.createEBCDIC(" ");
							}
							dOut.write(CmdOut);
						}
					}
				}
				// Nothing reaches the socket until this flush, because of the
				// BufferedOutputStream. Without it the host would wait for data while this thread
				// blocks reading the reply.
				dOut.flush();
	        
				DataInputStream in = new DataInputStream(echoSocket.getInputStream());
				// The reply starts with a return code and a function code. The subcommand, entry
				// size and entry count follow only when the return code is 0.
				short RC = in.readShort();
				short FuncCode = in.readShort();
			
				if (RC == 0) {
					short SubCmd = in.readShort();
					int EntrySize=in.readInt();
					NoEntries=in.readShort();
				}
	
				// A non-zero return code leaves NoEntries at 0, so it is reported the same way as
				// a host that returned no entries.
				if (NoEntries == 0) {
					Errors[0] = "No data found";
					Errors[1] = "No data is found for this host.   There may be an error accessing the host or in the communications network.";			
					gotError = true;
				}				
			
				if (NoEntries > 0) {
					i=0;
					// Output the data that we'll be tracking with the application.
					DecimalFormat formatter4 = new DecimalFormat("###,###,###,##0");
					// Each pass consumes one fixed-layout entry of 56 bytes: name 8, five 4-byte
					// counters 20, three shorts 6, position 2, last swap 2, two flag bytes 2,
					// frames 4 and 12 trailing bytes. The reads must stay in this order and size,
					// or every later entry is misaligned.
					while (NoEntries > 0) {
						page.append("<tr><td>");
						AddressToDo = "";
						// The 8 name bytes are converted back with Decode.BackEBCDIC and trimmed.
						// The trimmed name is what the ASpace comparison and the hidden form field
						// use.
						for (j=0;j<8;j++) {     
							CmdByte = in.readUnsignedByte();
							AddressToDo = AddressToDo+Decode.BackEBCDIC(CmdByte);        		
							CmdByte = 0;
						}
						AddressToDo = AddressToDo.trim();
												
						int InTCB = in.readInt();		
						long TCBTime = InTCB;		
						// TCB, SRB and I/O times are formatted by CFunctions.getSeconds for the
						// table. The raw integers are kept for the graph series and trend values.
						String TCBString = CFunctions.getSeconds(TCBTime);
	
						int InSRB = in.readInt();		
						SRBTime = InSRB;		
						String SRBString = CFunctions.getSeconds(SRBTime);
	
	
						int Excps = in.readInt();		
						int Hipersp = in.readInt();
						int InIO = in.readInt();		
						long IOTime = InIO;
						String IOString = CFunctions.getSeconds(IOTime);
							
						short PerfGroup = in.readShort();
						short Domain = in.readShort();
	
						short ASID = in.readShort();
					
						// Get the address space position...we need to build 2 characters
						CmdByte = in.readUnsignedByte();
						// Address position and last-swap reason are each two bytes long. Each pair
						// is joined into a two-character code before it is looked up.
						String AsPosition = Decode.BackEBCDIC(CmdByte);
						CmdByte = in.readUnsignedByte();
						tmp = Decode.BackEBCDIC(CmdByte);
						AsPosition=AsPosition+tmp;
						String AsPositionPrt = DecodeAddressPosition(AsPosition);
	
						CmdByte = in.readUnsignedByte();
						String LastSwap = Decode.BackEBCDIC(CmdByte);
						CmdByte = in.readUnsignedByte();
						tmp = Decode.BackEBCDIC(CmdByte);
						LastSwap = LastSwap + tmp;
						String LastSwapPrt = DecodeLastSwap(LastSwap);
				
						int Dispatch = in.readUnsignedByte();
						int SrbSwitch = in.readUnsignedByte();
						int RealFrames = in.readInt();
	
						// These 12 bytes are read only to move past the rest of the entry. Their
						// values are discarded.
						int InRes1 = in.readUnsignedByte();
						InRes1 = in.readUnsignedByte();
						InRes1 = in.readUnsignedByte();
						InRes1 = in.readUnsignedByte();
						InRes1 = in.readUnsignedByte();
						InRes1 = in.readUnsignedByte();
						InRes1 = in.readUnsignedByte();
						InRes1 = in.readUnsignedByte();
						InRes1 = in.readUnsignedByte();
						InRes1 = in.readUnsignedByte();
						InRes1 = in.readUnsignedByte();
						InRes1 = in.readUnsignedByte();	
						// i counts entries read so far. It indexes Ports for the row, sets the
						// number of graph points and drives the graph height below.
						NoEntries = (short)(NoEntries - 1);
						i=i+1;
		
						// Each row starts with a small form whose hidden fields repeat the
						// connection parameters. It sets ReportType=TrendGraph and ASpace to this
						// row's name, so clicking the icon opens the trend view for that address
						// space.
						String encodeURL = res.encodeURL("/"+Company+"/servlet/StartStack");
						page.append("<form action=\""+htmlEncode(encodeURL)+"\" method=get>");
						page.append("<INPUT TYPE=Hidden Name=Host VALUE=\""+htmlEncode(Host)+"\">");
						page.append("<INPUT TYPE=Hidden Name=HostPort VALUE="+PortIn+">");
						page.append("<INPUT TYPE=Hidden Name=HostName VALUE=\""+htmlEncode(HostName)+"\">");
						page.append("<INPUT TYPE=Hidden Name=Access VALUE=\""+htmlEncode(Access)+"\">");
						page.append("<INPUT TYPE=Hidden Name=Company VALUE=\""+htmlEncode(Company)+"\">");
						page.append("<INPUT TYPE=Hidden Name=ReportType VALUE=TrendGraph>");
						page.append("<INPUT TYPE=Hidden Name=ASpace VALUE=\""+htmlEncode(AddressToDo)+"\">");
						page.append("<INPUT TYPE=\"image\" "+" SRC=/images/statsicon.gif border=\"0\">");
						page.append("</form></td>");
						page.append("<td><font size=2>"+htmlEncode(AddressToDo)+"</td>");
						// The Ports cell appears only in "InUse" mode, matching the extra Ports
						// heading printed later. Ports[i-1] is used because i was already
						// incremented for this entry.
						if (DoPredefined == false)
							page.append("<td align=right><font size=2>"+htmlEncode(Ports[i-1])+"</font></td>");
						page.append("<td align=right><font size=2>"+TCBString+"</font></td>");
						page.append("<td align=right><font size=2>"+SRBString+"</font></td>");
						page.append("<td align=right><font size=2>"+formatter4.format(Excps)+"</font></td>");
						page.append("<td align=right><font size=2>"+IOString+"</font></td>");
						page.append("<td align=right><font size=2>"+formatter4.format(RealFrames)+"</font></td>");
						page.append("<td><font size=2>"+AsPositionPrt+"</font></td>");
						page.append("<td><font size=2>"+LastSwapPrt+"</font></td>");
						page.append("<td align=right><font size=2>"+Hipersp+"</font></td>");	
						page.append("<td align=right><font size=2>"+PerfGroup+"</font></td>");
						page.append("<td align=right><font size=2>"+Domain+"</font></td>");
						page.append("<td align=right><font size=2>"+ASID+"</font></td>");
						page.append("<td align=right><font size=2>"+Dispatch+"</font></td>");
						// K also counts entries, and is used only to tell the first entry from the
						// rest when building the comma-separated series.
						K++;
	
						//Save the data in the background for later                  
						if (Report.compareTo("TrendGraph")==0) {
							//If the address space is the one we're following, save the data
							if (ASpace.compareTo(AddressToDo)==0) {
								// Trend values stay at "0" unless an entry's trimmed name equals
								// ASpace exactly. When no entry matches, a zero point is recorded.
								SRBSave = Integer.toString(InSRB);
								TCBSave = Integer.toString(InTCB);
								EXCPSave = Integer.toString(Excps);
								FramesSave = Integer.toString(RealFrames);
								IOSave = Integer.toString(InIO);
							}
						} 
	
						// The first entry starts each series and later entries add ",value". For
						// example TCB times 10 then 25 give "10,25" with the legend "A, B". The
						// max values follow the largest of each metric, starting from 0.
						if (K==1) {
							TCBOut=Integer.toString(InTCB);
							SRBOut=Integer.toString(InSRB);
							EXCPOut=Integer.toString(Excps);
							FramesOut=Integer.toString(RealFrames);
							IOOut=Integer.toString(InIO);
							AddressLegend=AddressToDo;
						
							if (TCBTime > maxTCB)
								maxTCB = TCBTime;
						  
							if (SRBTime > maxSRB)
								maxSRB = SRBTime;
						
							if (Excps > maxEXCP)
								maxEXCP = Excps;
						
							if (RealFrames > maxFrames)
								maxFrames = RealFrames;
			
							if (IOTime > maxIO)
								maxIO = IOTime;
						} else {							
							TCBOut=TCBOut+","+TCBTime;
							SRBOut=SRBOut+","+SRBTime;
							EXCPOut=EXCPOut+","+Excps;
							FramesOut=FramesOut+","+RealFrames;
							IOOut=IOOut+","+IOTime;
							AddressLegend=AddressLegend+", "+AddressToDo;
						
							if (TCBTime > maxTCB)
								maxTCB = TCBTime;
														
							if (SRBTime > maxSRB)
								maxSRB = SRBTime;
							
							if (Excps > maxEXCP)
								maxEXCP = Excps;
							
							if (RealFrames > maxFrames)
								maxFrames = RealFrames;
							
							if (IOTime > maxIO)
								maxIO = IOTime;
						}
						// Rows are only buffered in page here. They are printed after the heading
						// row when Report is "report", or as the error message when an error
						// replaced them.
						page.append("</tr>");
					} //while data returned
						
					page.append("</table>");
				} //noentries > 0
	
				// Closing the input stream closes the socket. The finally block closes it again,
				// which Socket allows with no effect.
				in.close();
				//Terminate the connection to the server
				echoSocket.close();
			} catch (UnknownHostException e) {
				CErrors.unknownHostError(Errors,Host,PortIn);
				gotError = true;
			} catch (IOException e) {
				CErrors.IOError(Errors,Host,PortIn);				
				gotError = true;
			} finally {
				if (echoSocket != null) {
					try {
						echoSocket.close();
					} catch (IOException e) {
					}
				}
			}
		}

		//Save the data to the background...
		if (!gotError) {
		
			// The trend steps run only after a successful exchange, so a failed request stores no
			// zero points in the session.
			String[] ParmList = null;
		
			//Remove old trend data
			ParmList = new String[15];
			// These 15 session keys hold the stored trend series. checkRemoveOldTrend is handed
			// them together with the "HostName.ASpace" key, so stored points for one host and
			// address space are not mixed with another's.
			ParmList[0]="Stack.TCB";
			ParmList[1]="Stack.TCBLast";
			ParmList[2]="Stack.TCBLabelLast";
			ParmList[3]="Stack.SRB";
			ParmList[4]="Stack.SRBLast";
			ParmList[5]="Stack.SRBLabelLast";
			ParmList[6]="Stack.EXCP";
			ParmList[7]="Stack.EXCPLast";
			ParmList[8]="Stack.EXCPLabelLast";
			ParmList[9]="Stack.IO";
			ParmList[10]="Stack.IOLast";
			ParmList[11]="Stack.IOLabelLast";
			ParmList[12]="Stack.Frames";
			ParmList[13]="Stack.FramesLast";
			ParmList[14]="Stack.FramesLabelLast";
			int numParms = 15;
			GFunctions.checkRemoveOldTrend("Stack.ASpace",HostName+"."+ASpace,ParmList,numParms,session);
		
			//Get the data out of the background.
			String ValueLabel[] = null;
			// getTrendValue fills ValueLabel[0] with labels and ValueLabel[1] with values, and
			// returns a point count. The same array is reused for each call, so each result must
			// be copied out before the next call.
			ValueLabel = new String[2];
		
			// Only the values of the TCB series are kept. The CPU graph later uses the SRB point
			// count and labels for both the TCB and SRB series.
			GFunctions.getTrendValue("2.1.CPUTime", "Stack.TCB", TCBSave,session,ValueLabel);
			strTCB = ValueLabel[1];
			intNumSRB = GFunctions.getTrendValue("2.1.CPUTime", "Stack.SRB", SRBSave,session,ValueLabel);
			strSRBLabel = ValueLabel[0];
			strSRB = ValueLabel[1];
			intNumIO = GFunctions.getTrendValue("2.1.IO", "Stack.IO", IOSave,session,ValueLabel);
			strIOLabel = ValueLabel[0];
			strIO = ValueLabel[1];
			intNumEXCP = GFunctions.getTrendValue("2.1.EXCPs", "Stack.EXCP", EXCPSave,session,ValueLabel);
			strEXCPLabel = ValueLabel[0];
			strEXCP = ValueLabel[1];
			intNumFrames = GFunctions.getTrendValue("2.1.Frames", "Stack.Frames", FramesSave,session,ValueLabel);
			strFramesLabel = ValueLabel[0];
			strFrames = ValueLabel[1];
		}
		
		if (gotError) 
        {
        	// An error replaces the buffered rows with formatted error text, which every layout
        	// below prints in place of its data.
        	page = CErrors.formatErrors(Errors[0],Errors[1]);
        }

      	String Hidden[] = null;
      	Hidden = new String[100];
      	int NumHidden=0;
      	
		// Get the list of hidden graphs when graphs are shown
      	if (Report.compareTo("report")!=0) 
      	{
      		// Graph layouts look up hidden graphs under the "2.0." prefix. Any other non-report
      		// value, including "TrendGraph", uses "2.1.".
      		NumHidden=GFunctions.getAllHiddenReports(Report.compareTo("Graph")==0 ? "2.0." : "2.1.",session,Hidden);
      	}
      	
		// Display the report 
		out.println("<HTML><HEAD><TITLE>");
		out.println(title);
		out.println("</TITLE></HEAD><BODY>");
		
		String getTime = "";
		// The current time is fetched only on success. On error getTime stays empty.
		if (!gotError)
	        getTime = CFunctions.getCurrentTime();   

		String optionType = "";
        String Mon=null;
		// optionType is "report", "trend" or "base" for the three known report types. For any
		// other value it stays empty, and Mon is set only for trend views.
		if (Report.compareTo("report")==0) optionType = "report";
		if (Report.compareTo("TrendGraph")==0)
		{								
			optionType = "trend";
	        Mon = "Monitoring: "+ASpace;
		}
		if (Report.compareTo("Graph")==0) optionType = "base";
		StringBuffer menu = new StringBuffer(500);
		// Menu.setupStackView writes the navigation into menu, which is printed straight away. The
		// buffer is then cleared and released.
		Menu.setupStackView(Host,HostName,HostPort,"StackView.htm","StartStack","StackView",title,Access,optionType,Mon,Company,res,menu);
		out.println(menu);
		menu.setLength(0);
		menu = null;		

		if (!gotError) {
			// Setup heading line
			out.println("<center><table cellspacing=0 cellpadding=0 ><tr>");
			// Both branches print the same current AutoRefresh value. Refresh time and links
			// follow in one centred row.
			if (AutoRefresh.compareTo("off")==0) {
				out.println("<td>");
				out.println("<b><font size=2>AutoRefresh: "+htmlEncode(AutoRefresh)+"</font></b></td>");
			} else {
				out.println("<td>");
				out.println("<b><font size=2>AutoRefresh: "+htmlEncode(AutoRefresh)+"</font></b></td>");
			}
			out.println("<td width=150>&nbsp;</td>");
			out.println("<td><b><font size=2>Refresh: "+htmlEncode(RefreshTime)+" seconds</font></b></td>");
			out.println("<td width=150>&nbsp;</td>");
			if (Report.compareTo("report")==0) 
			{
				// Query values go through urlEncode first, then res.encodeURL, which can add
				// session tracking, and the result is HTML-escaped for the href attribute. The
				// ReportType pair is added after encodeURL.
				out.println("<td><a href=\""+htmlEncode(res.encodeURL("StartStack?Host="+urlEncode(Host)+"&HostPort="+PortIn+"&HostName="+urlEncode(HostName)+"&Access="+urlEncode(Access)+"&Company="+urlEncode(Company))+
				"&ReportType=Graph")+"\"><font size=2>Graph All</font></a></td>");
			}
			if (Report.compareTo("report")!=0) 
			{
				out.println("<td><a href=\""+htmlEncode(res.encodeURL("StartStack?Host="+urlEncode(Host)+"&HostPort="+PortIn+"&HostName="+urlEncode(HostName)+"&Access="+urlEncode(Access)+"&Company="+urlEncode(Company))+
				"&ReportType=report")+"\">"+
				"<font size=2>Report</font></a></td>");
			}
			out.println("<td width=150>&nbsp;</td>");
			// The Refresh link repeats the current report type and ASpace, so reloading stays on
			// the same view and address space.
			out.println("<td><a href=\""+htmlEncode(res.encodeURL("StartStack?Host="+urlEncode(Host)+"&HostPort="+PortIn+"&HostName="+urlEncode(HostName)+"&Access="+urlEncode(Access)+"&Company="+urlEncode(Company)+
											"&ReportType="+urlEncode(Report)+"&ASpace="+urlEncode(ASpace)))+"\"><font size=2>Refresh</font></a></td>");		
			out.println("</tr></table></center>");				
		}

      	if (Report.compareTo("Graph")==0) {
	        //Loop through the list of graphs.
    		String[] GraphList = null;
        	GraphList = new String[5];
        	GraphList[0]="2.0.TCBTime";
        	GraphList[1]="2.0.SRBTime";
        	GraphList[2]="2.0.IO";
        	GraphList[3]="2.0.EXCPs";
        	GraphList[4]="2.0.Frames";        
			String Logo = "";
			// The loop stops at the first graph key whose logo is non-empty. If every key returns
			// empty, an empty line is printed.
			for (int h=0;h<5 && Logo.length()==0;h++) 
			{
	        	Logo = GFunctions.getLogo(GraphList[h],"MVS Usage",session);
	        }
	        
		    //Output new logo or default logo....	        
	        out.println(Logo);
	   }
	   
      	if (Report.compareTo("TrendGraph")==0) {
	        //Loop through the list of graphs.
    		String[] GraphList = null;
    		GraphList = new String[4];
        	GraphList[0]="2.1.CPUTime";
        	GraphList[1]="2.1.IO";
        	GraphList[2]="2.1.EXCPs";
        	GraphList[3]="2.1.Frames";        
			String Logo = "";
			for (int h=0;h<4 && Logo.length()==0;h++) 
			{
	        	Logo = GFunctions.getLogo(GraphList[h],"MVS Usage",session);
	        }
	        
		    //Output new logo or default logo....	        
	        out.println(Logo);
	   }

		//Default for the graph
		String DefaultHeight = "300";
		String DefaultWidth = "750";
		String DefaultType = "Bar";
		String DefaultBarFormat = "No";
		boolean Want2ndSeries = false;
		// With more than 10 entries the bar graphs get taller and narrower. For example 15 entries
		// give a height of 15 * 40 = 600 and a width of 325, with bar format "Yes".
		if (i>10) {
			int heightToDo = i * 40;
			DefaultHeight = Integer.toString(heightToDo);
			DefaultWidth = "325";
			DefaultBarFormat = "Yes";
		}
		
		//Do a base graph
		if (Report.compareTo("Graph")==0) 
        {
	        //Output the TCB, SRB, EXCPs, Frames, IO for all address spaces
	        //If there's an error, output the error
	        if (gotError)
	        	out.println(page);
	        else
	        {
		        out.println("<center>");
	        
			    // Each base graph is skipped when its key is in the hidden list. Every graph takes
			    // one series built from the same legend of names, with i points.
			    boolean HideIt = GFunctions.hideGraph("2.0.TCBTime",NumHidden,session,Hidden);
				if (!HideIt) {
           		 	StringBuffer Page1 = new StringBuffer();
					String LegendOut[] = null;
       		 		LegendOut = new String[2];
       		 		LegendOut[0]="TCB Time";
       		 		String ValueOut[] = null;
       		 		ValueOut = new String[2];
       		 		ValueOut[0]=TCBOut;
					// The final argument to getMultSeriesGraph is the number of series filled in
					// ValueOut. It is 1 here, with ValueOut[1] left null.
					Page1 = GFunctions.getMultSeriesGraph("2.0.TCBTime",i,AddressLegend,"TCB Time for "+HostName,"Milliseconds",LegendOut,ValueOut,session,
										DefaultType,DefaultHeight,DefaultWidth,DefaultBarFormat,1);
					out.println(Page1);
				}
     	
     			HideIt = GFunctions.hideGraph("2.0.SRBTime",NumHidden,session,Hidden);
				if (!HideIt) {
           		 	StringBuffer Page2 = new StringBuffer();
					String LegendOut[] = null;
       		 		LegendOut = new String[2];
       		 		LegendOut[0]="SRB Time";
       		 		String ValueOut[] = null;
       		 		ValueOut = new String[2];
       		 		ValueOut[0]=SRBOut;
					Page2 = GFunctions.getMultSeriesGraph("2.0.SRBTime",i,AddressLegend,"SRB Time for "+HostName,"Milliseconds",LegendOut,ValueOut,session,
										DefaultType,DefaultHeight,DefaultWidth,DefaultBarFormat,1);
					out.println(Page2);
				}
           
    			HideIt = GFunctions.hideGraph("2.0.EXCPs",NumHidden,session,Hidden);
				if (!HideIt) {
           		 	StringBuffer Page3 = new StringBuffer();
					String LegendOut[] = null;
       		 		LegendOut = new String[2];
       		 		LegendOut[0]="EXCPs";
       		 		String ValueOut[] = null;
       		 		ValueOut = new String[2];
       		 		ValueOut[0]=EXCPOut;
					Page3 = GFunctions.getMultSeriesGraph("2.0.EXCPs",i,AddressLegend,"EXCPs for "+HostName,"# of EXCPs",LegendOut,ValueOut,session,
										DefaultType,DefaultHeight,DefaultWidth,DefaultBarFormat,1);
					out.println(Page3);
				}
           
    			HideIt = GFunctions.hideGraph("2.0.Frames",NumHidden,session,Hidden);
				if (!HideIt) {
           		 	StringBuffer Page4 = new StringBuffer();
					String LegendOut[] = null;
       		 		LegendOut = new String[2];
       		 		LegendOut[0]="Real Page Frames";
       		 		String ValueOut[] = null;
       		 		ValueOut = new String[2];
       		 		ValueOut[0]=FramesOut;		
					Page4 = GFunctions.getMultSeriesGraph("2.0.Frames",i,AddressLegend,"Real Page Frames for "+HostName,
										"# of Frames",LegendOut,ValueOut,session,DefaultType,DefaultHeight,DefaultWidth,DefaultBarFormat,1);
					out.println(Page4);
				}
           
    			HideIt = GFunctions.hideGraph("2.0.IO",NumHidden,session,Hidden);
				if (!HideIt) {
           		 	StringBuffer Page5 = new StringBuffer();
					String LegendOut[] = null;
       		 		LegendOut = new String[2];
       		 		LegendOut[0]="I/O Time";
       		 		String ValueOut[] = null;
       		 		ValueOut = new String[2];
       		 		ValueOut[0]=IOOut;		
       		 		Page5 = GFunctions.getMultSeriesGraph("2.0.IO",i,AddressLegend,"I/O Time for "+HostName,"Milliseconds",LegendOut,ValueOut,session,
										DefaultType,DefaultHeight,DefaultWidth,DefaultBarFormat,1);
					out.println(Page5);
		        }
		        out.println("</center>");
	        }    
	   }
	 	
      	// Trend view with an error prints only the error text. Without an error it draws the four
      	// trend graphs at a fixed 175 by 325.
      	if (Report.compareTo("TrendGraph")==0 && gotError)
      		out.println(page);
      	if (Report.compareTo("TrendGraph")==0 && !gotError) 
        {
	        //Output the trend graphs for the monitored address space
       		out.println("<center>");
			    
			//Trend Graphs
			DefaultHeight = "175";
			DefaultWidth = "325";
			DefaultType = "Bar";
			DefaultBarFormat = "No";
			Want2ndSeries = true;
			    
		    boolean HideIt = GFunctions.hideGraph("2.1.CPUTime",NumHidden,session,Hidden);
			if (!HideIt) {
           		StringBuffer Page1 = new StringBuffer();
				String LegendOut[] = null;
       		 	LegendOut = new String[2];
       		 	LegendOut[0]="TCB Time";
       		 	LegendOut[1]="SRB Time";
       		 	String ValueOut[] = null;
       		 	ValueOut = new String[2];
       		 	ValueOut[0]=strTCB;		
       		 	ValueOut[1]=strSRB;		
				// The CPU graph draws TCB and SRB as two series, so it passes 2. It uses the SRB
				// point count and labels for both series.
				Page1 = GFunctions.getMultSeriesGraph("2.1.CPUTime",intNumSRB,strSRBLabel,"CPU Time","Milliseconds",LegendOut,
									ValueOut,session,DefaultType,DefaultHeight,DefaultWidth,DefaultBarFormat,2);
				out.println(Page1);
			}
		 	
		 	Want2ndSeries = false;
			HideIt = GFunctions.hideGraph("2.1.IO",NumHidden,session,Hidden);
			if (!HideIt) {
           		StringBuffer Page2 = new StringBuffer();
				String LegendOut[] = null;
       		 	LegendOut = new String[2];
       		 	LegendOut[0]="I/O Time";
       		 	String ValueOut[] = null;
       		 	ValueOut = new String[2];
       		 	ValueOut[0]=strIO;		
				Page2 = GFunctions.getMultSeriesGraph("2.1.IO",intNumIO,strIOLabel,"I/O Time","Milliseconds",LegendOut,ValueOut,session,
				DefaultType,DefaultHeight,DefaultWidth,DefaultBarFormat,1);
				out.println(Page2);
			}
           
    		HideIt = GFunctions.hideGraph("2.1.EXCPs",NumHidden,session,Hidden);
			if (!HideIt) {
           		StringBuffer Page3 = new StringBuffer();
				String LegendOut[] = null;
       		 	LegendOut = new String[2];
       		 	LegendOut[0]="EXCPs";
       		 	String ValueOut[] = null;
       		 	ValueOut = new String[2];
       		 	ValueOut[0]=strEXCP;		
				Page3 = GFunctions.getMultSeriesGraph("2.1.EXCPs",intNumEXCP,strEXCPLabel,"EXCPs","# of EXCPs",LegendOut,ValueOut,session,
										DefaultType,DefaultHeight,DefaultWidth,DefaultBarFormat,1);
				out.println(Page3);
			}
           
    		HideIt = GFunctions.hideGraph("2.1.Frames",NumHidden,session,Hidden);
			if (!HideIt) {
           		 	// The frames trend uses getBaseGraph instead of getMultSeriesGraph, and passes
           		 	// Want2ndSeries, which is false at this point.
           		 	StringBuffer Page4 = GFunctions.getBaseGraph("2.1.Frames",intNumFrames,strFramesLabel,"Real Page Frames","# of Frames","Real Page Frames",strFrames," "," ",session,
										DefaultType,DefaultHeight,DefaultWidth,DefaultBarFormat,Want2ndSeries);

					String LegendOut[] = null;
       		 		LegendOut = new String[2];
       		 		LegendOut[0]="Real Page Frames";
       		 		String ValueOut[] = null;
       		 		ValueOut = new String[2];
       		 		ValueOut[0]=strFrames;		
					out.println(Page4);
	        }
		   	out.println("</center>");
	   }
    	
	  // The report layout prints the column headings and a row of help icons, then the buffered
	  // rows. The buffered rows end with the closing table tag added after the loop.
	  if (Report.compareTo("report")==0) 
      {
		if (!gotError) {
		// Display the headings for the report
		out.println("<br><table border=2>");

		//Column headings
		out.println("<th valign=top><font size=2>Trend Graph</font></th>");
		out.println("<th valign=top><font size=2>Name</font></th>");
		// The Ports heading and its help icon are conditioned the same way as the Ports cell in
		// each row, so the columns line up.
		if (DoPredefined == false)
			out.println("<th valign=top><font size=2>Ports</font></th>");
		out.println("<th valign=top><font size=2>TCB Time</font></th>");
		out.println("<th valign=top><font size=2>SRB Time</font></th>");
		out.println("<th valign=top><font size=2>EXCPs</font></th>");
		out.println("<th valign=top><font size=2>I/O Time</font></th>");
		out.println("<th valign=top><font size=2>Real Page Frames</font></th>");
		out.println("<th valign=top><font size=2>Address Space Position</font></td>");
		out.println("<th valign=top><font size=2>Last Swap</font></th>");
		out.println("<th valign=top><font size=2>Hiperspace</font></th>");
		out.println("<th valign=top><font size=2>Perf Group</font></th>");
		out.println("<th valign=top><font size=2>Domain</font></th>");
		out.println("<th valign=top><font size=2>Address Space ID</font></th>");
		out.println("<th valign=top><font size=2>Dispatch</font></th>");	
		// Each help icon is a small GET form to the Help servlet. It passes an anchor in the
		// StackView field help page for its column.
		out.println("<tr><td><form action=\"/"+htmlEncode(Company)+"/servlet/Help\" method=get>"+
					"<INPUT TYPE=Hidden Name=helpHtml "+
					"VALUE=help"+"/StackViewFields.htm#Trend"+">"+
					"<INPUT TYPE=\"image\" "+
					" SRC=/images/help_question.gif border=0>"+		
					"</td></form>");

		out.println("<td><form action=\"/"+htmlEncode(Company)+"/servlet/Help\" method=get>"+
					"<INPUT TYPE=Hidden Name=helpHtml "+
					"VALUE=help"+"/StackViewFields.htm#Name"+">"+
					"<INPUT TYPE=\"image\" "+
					" SRC=/images/help_question.gif border=0>"+		
					"</td></form>");
					
		if (DoPredefined == false)
		{
			out.println("<td><form action=\"/"+htmlEncode(Company)+"/servlet/Help\" method=get>"+
					"<INPUT TYPE=Hidden Name=helpHtml "+
					"VALUE=help"+"/StackViewFields.htm#Port"+">"+
					"<INPUT TYPE=\"image\" "+
					" SRC=/images/help_question.gif border=0>"+		
					"</td></form>");		
		}

		out.println("<td><form action=\"/"+htmlEncode(Company)+"/servlet/Help\" method=get>"+
					"<INPUT TYPE=Hidden Name=helpHtml "+
					"VALUE=help"+"/StackViewFields.htm#TCB"+">"+
					"<INPUT TYPE=\"image\" "+
					" SRC=/images/help_question.gif border=0>"+		
					"</td></form>");

		out.println("<td><form action=\"/"+htmlEncode(Company)+"/servlet/Help\" method=get>"+
					"<INPUT TYPE=Hidden Name=helpHtml "+
					"VALUE=help"+"/StackViewFields.htm#SRB"+">"+
					"<INPUT TYPE=\"image\" "+
					" SRC=/images/help_question.gif border=0>"+		
					"</td></form>");

		out.println("<td><form action=\"/"+htmlEncode(Company)+"/servlet/Help\" method=get>"+
					"<INPUT TYPE=Hidden Name=helpHtml "+
					"VALUE=help"+"/StackViewFields.htm#EXCP"+">"+
					"<INPUT TYPE=\"image\" "+
					" SRC=/images/help_question.gif border=0>"+		
					"</td></form>");

		out.println("<td><form action=\"/"+htmlEncode(Company)+"/servlet/Help\" method=get>"+
					"<INPUT TYPE=Hidden Name=helpHtml "+
					"VALUE=help"+"/StackViewFields.htm#IO"+">"+
					"<INPUT TYPE=\"image\" "+
					" SRC=/images/help_question.gif border=0>"+		
					"</td></form>");

		out.println("<td><form action=\"/"+htmlEncode(Company)+"/servlet/Help\" method=get>"+
					"<INPUT TYPE=Hidden Name=helpHtml "+
					"VALUE=help"+"/StackViewFields.htm#Storage"+">"+
					"<INPUT TYPE=\"image\" "+
					" SRC=/images/help_question.gif border=0>"+		
					"</td></form>");

		out.println("<td><form action=\"/"+htmlEncode(Company)+"/servlet/Help\" method=get>"+
					"<INPUT TYPE=Hidden Name=helpHtml "+
					"VALUE=help"+"/StackViewFields.htm#AsPosition"+">"+
					"<INPUT TYPE=\"image\" "+
					" SRC=/images/help_question.gif border=0>"+		
					"</td></form>");
		out.println("<td><form action=\"/"+htmlEncode(Company)+"/servlet/Help\" method=get>"+
					"<INPUT TYPE=Hidden Name=helpHtml "+
					"VALUE=help"+"/StackViewFields.htm#LastSwap"+">"+
					"<INPUT TYPE=\"image\" "+
					" SRC=/images/help_question.gif border=0>"+		
					"</td></form>");
		out.println("<td><form action=\"/"+htmlEncode(Company)+"/servlet/Help\" method=get>"+
					"<INPUT TYPE=Hidden Name=helpHtml "+
					"VALUE=help"+"/StackViewFields.htm#Hiper"+">"+
					"<INPUT TYPE=\"image\" "+
					" SRC=/images/help_question.gif border=0>"+		
					"</td></form>");
		out.println("<td><form action=\"/"+htmlEncode(Company)+"/servlet/Help\" method=get>"+
					"<INPUT TYPE=Hidden Name=helpHtml "+
					"VALUE=help"+"/StackViewFields.htm#PerfGroup"+">"+
					"<INPUT TYPE=\"image\" "+
					" SRC=/images/help_question.gif border=0>"+		
					"</td></form>");
		out.println("<td><form action=\"/"+htmlEncode(Company)+"/servlet/Help\" method=get>"+
					"<INPUT TYPE=Hidden Name=helpHtml "+
					"VALUE=help"+"/StackViewFields.htm#Domain"+">"+
					"<INPUT TYPE=\"image\" "+
					" SRC=/images/help_question.gif border=0>"+		
					"</td></form>");
		out.println("<td><form action=\"/"+htmlEncode(Company)+"/servlet/Help\" method=get>"+
					"<INPUT TYPE=Hidden Name=helpHtml "+
					"VALUE=help"+"/StackViewFields.htm#ASID"+">"+
					"<INPUT TYPE=\"image\" "+
					" SRC=/images/help_question.gif border=0>"+		
					"</td></form>");
		out.println("<td><form action=\"/"+htmlEncode(Company)+"/servlet/Help\" method=get>"+
					"<INPUT TYPE=Hidden Name=helpHtml "+
					"VALUE=help"+"/StackViewFields.htm#Dispatch"+">"+
					"<INPUT TYPE=\"image\" "+
					" SRC=/images/help_question.gif border=0>"+		
					"</td></form>");
		out.println("</tr>");	
		}
		// page is printed in report mode whether or not an error occurred, so the error text
		// appears here when the host request failed.
		out.println(page);
	}
	out.println("</BODY></HTML>");
	// The writer is closed only after all output is written. Nothing may be written to the
	// response after this.
	out.close();	
}

 /**
  * Maps a two-character address space position code to display text by exact comparison. Any code
  * not listed, including blanks, gives "-".
  */
 public String DecodeAddressPosition(String inPosition) {
        String outString="-";
        
        //Decode the field
        if (inPosition.compareTo("IN")==0)
            outString="In storage";
        if (inPosition.compareTo("OT")==0)
            outString="Swapped out and ready";
        if (inPosition.compareTo("LO")==0)
            outString="Logically swapped out";
        if (inPosition.compareTo("NS")==0)
            outString="Non-swappable";
        if (inPosition.compareTo("WM")==0)
            outString="Waiting for resource";
        if (inPosition.compareTo("WL")==0)
            outString="Long wait";
        if (inPosition.compareTo("WT")==0)
            outString="Wait queue: terminal wait";
        if (inPosition.compareTo("WO")==0)
            outString="Wait queue";
        if (inPosition.compareTo("DL")==0)
            outString="Delayed by SRM";
        if (inPosition.compareTo("PR")==0)
            outString="Privileged";
        if (inPosition.compareTo(">>")==0)
            outString="In process of swap out";
        if (inPosition.compareTo("<<")==0)
            outString="In process of swap in";
         
        return(outString);

    }

 /**
  * Maps a two-character last-swap code to display text. Two blanks give "-", and any other
  * unlisted code gives "Unknown".
  */
 public String DecodeLastSwap(String LastSwapIn) {
        String outString="Unknown";
        
        //Decode the field
        if (LastSwapIn.compareTo("  ")==0)
            outString="-";
        if (LastSwapIn.compareTo("TI")==0)
            outString="Terminal input wait";
        if (LastSwapIn.compareTo("TO")==0)
            outString="Terminal output wait";
        if (LastSwapIn.compareTo("LW")==0)
            outString="Long wait";
        if (LastSwapIn.compareTo("XS")==0)
            outString="Auxiliary storage shortage";
        if (LastSwapIn.compareTo("RS")==0)
            outString="Central storage shortage";
        if (LastSwapIn.compareTo("DW")==0)
            outString="Detected wait";
        if (LastSwapIn.compareTo("RQ")==0)
            outString="Requested swap";
        if (LastSwapIn.compareTo("NQ")==0)
            outString="Enqueue exchange";
        if (LastSwapIn.compareTo("EX")==0)
            outString="Exchange for recommendation";
        if (LastSwapIn.compareTo("US")==0)
            outString="Unilateral";
        return(outString);

    }

/**
 * Fills Names and Ports from netstat text and returns the number of distinct names. Each name line
 * starts a new current entry, and later port lines are attached to it as a comma-separated list.
 * Callers must size both arrays for the highest name count expected.
 */
public int getNamesPorts(String[] Names,String[] Ports,String SockString) {
	int K = 0;
	int R = 0;
	int i = 0;
	int j = 0;
	int k = 0;
	int p = 0;
	int z = 0;
	int NotFound = -1;
	int S = 0;
	int numLines = 0;
	// Lines and CurPorts are fixed-size work arrays. A reply with more segments or ports than they
	// hold cannot be stored.
	String[] Lines = new String[500000];
	int Next = 0;
	int t = 0;

	//Split the netstat output into lines, one per EZZ message.
	numLines = 0;
	// Splits the text at each "EZZ" found after position 0, and each segment runs to the next
	// "EZZ" or the end. For "xxEZZaEZZb" the segments are "EZZa" and "EZZb", and the leading "xx"
	// is dropped.
	for (i=0;i<SockString.length();i=Next) {
		Next = SockString.indexOf("EZZ",i+1);
		if (Next == -1) {
			Next = SockString.length();
		} else {
			t = SockString.indexOf("EZZ",Next+1);
			if (t == -1)
				t = SockString.length();
				
			Lines[numLines] = SockString.substring(Next,t);
			numLines++;
		}
	}
	
	//Loop through all the lines and get the address space names and their ports
	i=0;
	// nameIndex is the name the next ports belong to. gotPort tells whether that name already has
	// a real port in place of the "0" placeholder.
	int nameIndex=-1;
	int NameCnt=0;
	j=0;
	k=0;
	p=0;
	z=0;
	boolean gotPort = false;
	boolean gotListenUDP = false;
	// The first marker identifies a line carrying an address space name, and the second one
	// carrying a port.
	String EZZ1 = "EZZ2711I N";
	String EZZ2 = "EZZ2712I ";
	String Listen = "Listen";
	String CapsListen = "LISTEN";
	String UDP = "UDP ";
	String Name = "";
	String PortTemp = "";
	int PortCtr = 0;
	String CurPorts[] = new String[100000];
	while (i<numLines) {		
		//See if a name is on the line....
		j=Lines[i].indexOf(EZZ1);
		// A line that has neither marker is skipped. A name line is checked before a port line, so
		// a line with both markers counts as a name line.
		if (j==-1) {
			//Maybe its a port...
			z=Lines[i].indexOf(EZZ2);
			if (z==-1) {
				i=i+1;
			} else {
				//Get the port number
				z=z+EZZ2.length();
				// The port is taken from after the first ".." following the marker up to the next
				// space. For text "1.2.3.4..23 X" this gives "23".
				k=Lines[i].indexOf("..",z);
				p = Lines[i].indexOf(" ",k+2);
				PortTemp = Lines[i].substring(k+2,p);
				boolean gotIt = false;
				// CurPorts lists ports already recorded since the last new name, so a port
				// repeated in several lines is listed only once.
				for (int Ctr=0;Ctr<PortCtr && !gotIt;Ctr++) {
					if (CurPorts[Ctr].compareTo(PortTemp)==0)
						gotIt = true;
				}
				if (gotIt==false) {
					CurPorts[PortCtr] = PortTemp;
					PortCtr++;
					// The first port replaces the "0" placeholder, and later ones are appended.
					// For example ports 21 then 23 give "21, 23".
					if (gotPort==false) 
					{
						Ports[nameIndex]=PortTemp;
					} else {
						Ports[nameIndex]=Ports[nameIndex]+", "+PortTemp;
					}
					gotPort=true;
				}
				i=i+1;
			}
		} else {
			// The name starts 5 characters past the end of the name marker and runs to the next
			// space found after that point.
			j = j+EZZ1.length()+5;
			k=Lines[i].indexOf(" ",j+1);
			Name = Lines[i].substring(j,k);
		
			//See if it has already been encountered and if not, add it.
			boolean gotIt = false;
			// Names are compared in full. A name seen earlier becomes current again, so new ports
			// are appended to its existing list.
			int Ctr=0;
			while (Ctr<NameCnt && !gotIt) {
				if (Names[Ctr].compareTo(Name)==0) {
					gotIt=true;
				} else {
					Ctr++;
				}
			}
			// A new name gets the "0" placeholder and empties the list of seen ports. The
			// seen-port list is cleared only here, not when an earlier name becomes current again.
			if (gotIt==false) {
				//Save the new name and address
				nameIndex=NameCnt;
				NameCnt=NameCnt+1;
				Names[nameIndex] = Name;
				Ports[nameIndex]="0";	
				gotPort=false;
				for (int u=0;u<PortCtr;u++) 
				{
					CurPorts[u] = "0";
				}
				PortCtr=0;
			} else {
				nameIndex=Ctr;
				gotPort=true;
			}
			i=i+1;
		}
	}
	
	// The count returned is the number of distinct names. It becomes AddressSpaceCnt, which sets
	// the request length and the number of names sent.
	return NameCnt;
}

/**
 * Escapes the five HTML-special characters for text and quoted attributes. String.valueOf turns
 * null into the literal text "null", so a missing parameter shows as that word.
 */
private static String htmlEncode(String value) {
		String s = String.valueOf(value);
		StringBuffer sb = new StringBuffer(s.length());
		for (int n=0;n<s.length();n++) {
			char c = s.charAt(n);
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

private static String urlEncode(String value) throws IOException {
		// Form-encodes the value as UTF-8, so a space becomes "+" and "&" becomes "%26". A null
		// value is sent as "null", and the checked encoding exception is why the method declares
		// IOException.
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

/**
 * Returns the text after the first comma, or the whole string when there is none. For example
 * "5,7,9" gives "7,9" and "5" gives "5". A null input would fail on indexOf.
 */
public String truncateFirst(String inStr) {
		int start = 0;
		int i=0;
		String valueOut="";
		//Cut off the first value...
		i = inStr.indexOf(",",start);
		if (i==-1) {
			valueOut=inStr.substring(start,inStr.length());				
		} else {
			valueOut=inStr.substring(i+1,inStr.length());
		}
        return(valueOut);
	}

}
