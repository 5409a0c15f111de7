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
import java.net.UnknownHostException;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This class takes a request from a user and queries the NPM API to find out
 * what the Network Health of the targeted host is.  The user is then provided
 * a summary of the Network Health
 */

public class RealTimeAllGraph extends HttpServlet
                              implements SingleThreadModel {

    /**
     * This function will directly call the GET function.
     * @param req This is an HttpServletRequest object that is passed to the servlet.  It containst the request from the user.
     * @param res The result that is returned by this servlet to the user.  This is what will be displayed on the user web browser.
     */

    public void doPost(HttpServletRequest req, HttpServletResponse res)
       throws ServletException, IOException {
    doGet(req,res);
    }

    /**
     * This function queries the NPM system to determine the health of the targeted host.
     * @param req This is the HttpServletRequest object that is passed ot this class.  It contains the
     * request made by the user.  This request will contain information that needs to be parsed to determine what
     * host is being targeted.
     * @param res The result that is returned by this servlet to the user.  This is what will be displayed on the user web browser.
     */

    public void doGet(HttpServletRequest req, HttpServletResponse res)
       throws ServletException, IOException {
     Socket echoSocket;
     InetAddress iAddr;
     String company = null;
     String hostName = null;
     boolean GotData = false;

     String autoRefreshToDo = "off";
     String refreshToDo = "0";
     int Refresh = 0;
     String title = "Network Health Graph";
     String hostToDo = null;
     String portToDo = null;
     String Access = "0";
     short PortIn = 5050;
     boolean gotError = false;
     String[] Errors = new String[2];

     //Process the results ...
     Enumeration values = req.getParameterNames();
     while (values.hasMoreElements()) {
        String name = (String) values.nextElement();
        if (name.compareTo("Host") == 0) {
           hostToDo = req.getParameterValues(name)[0];
        } else if (name.compareTo("Company") == 0) {
           company = req.getParameterValues(name)[0];
        } else if (name.compareTo("Access") == 0) {
           Access = req.getParameterValues(name)[0];
        } else if (name.compareTo("HostPort") == 0) {
           portToDo = req.getParameterValues(name)[0];
           try{ PortIn = Short.parseShort(portToDo );
           } catch (NumberFormatException e) {
              CErrors.invalidPortNumber(Errors);
              gotError = true;
           }
        } else if (name.compareTo("HostName") == 0) {
           hostName = req.getParameterValues(name)[0];
        }
     }

     String [] ParmList = new String[4];
     res.setContentType("text/html");
     PrintWriter out = res.getWriter();

     // Get a session object
     HttpSession session = req.getSession(true);
     StringBuffer page = new StringBuffer();

     /***************************************************************************
      *Check the user ID against the target host.  If there is an error
      *the report is not built and the error is shown instead.
      **************************************************************************/

     if (!gotError) {
        gotError = CFunctions.gotUserIdNew(hostToDo, PortIn, session, Errors, req);
     }

     /***************************************************************************
      *We need to determine if the report is to refresh itself automatically--
      *We will go through the process of doing this only if there is no error
      *thus far.
      *************************************************************************/

     if (!gotError) {
        GFunctions.getRefreshAddressOptions(ParmList, session,"4.0.Options");
          //ParmList[0] is autorefresh on or off, ParmList[1] is the refresh interval in seconds
        autoRefreshToDo = ParmList[0];
        refreshToDo = ParmList[1];
        if (autoRefreshToDo.compareTo("on") == 0) {
           res.setHeader("Refresh", refreshToDo);
       }
      }

       String RefreshDate = "";
       String RefreshTime= "";
       int MinTotalRT = 0;
       int AvgTotalRT = 0;
       int MaxTotalRT = 0;
       echoSocket = null;
       iAddr = null;
       InputStream datain = null;
       if (!gotError) {
          try {
             iAddr = InetAddress.getByName(hostToDo);
             echoSocket = new Socket(iAddr,PortIn);
             OutputStream rawOut = echoSocket.getOutputStream();
             InputStream rawIn  = echoSocket.getInputStream();
             BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
             DataOutputStream dOut = new DataOutputStream(buffOut);
             DataInputStream dIn = new DataInputStream(rawIn);
             int k, s;
             int PCode1 = 0xfe;   //254
             int PCode2 = 0xfe;   //254
             int PCode3 = 3;
             int PCode4 = 17;
             short CommandCode = 65;
             String UserID = "12345678";
             String Password = "12345678";
             String Reserved = "1234567890123456";
             short DataLength;

             //Send the request header and command
             DataLength = 41;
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
             dOut.flush();

             //Starting reading good stuff

             DataInputStream input = new DataInputStream(echoSocket.getInputStream());
             short RC = input.readShort();
             // data length, not used
             input.readShort();
             int NoEntries = 0;
             if( RC == 0) {
                 // version and time/date, not used
                 input.readShort();
                 input.readInt();
                 NoEntries = input.readShort();
             }

             if (NoEntries == 0) {
                Errors[0] = "No resources being monitored";
                Errors[1] = "No resources were found monitored by this host.  You may want to start monitoring by using the Master functions, if you have the appropriate level of authority.  If resources are indeed being monitored by this host, there may be a communications or other problem accessing the host or host files.";
                gotError = true;
             }

             //Go through all the entries
             k = 0;
             s = 0;
             if (NoEntries > 0) {
                GotData = true;
                k = 0;
                int CmdByte1;
                for (s = 0; s < 10; s++) {
                    CmdByte1 = input.readUnsignedByte();
                    RefreshDate = RefreshDate + Decode.BackEBCDIC(CmdByte1);
                }
                for (s = 0; s < 8; s++) {
                    CmdByte1 = input.readUnsignedByte();
                    RefreshTime = RefreshTime + Decode.BackEBCDIC(CmdByte1);
                }
                int NumToAvg = 0;
                while (NoEntries > 0) {
                  // Skip the four leading bytes of the entry
                  input.readUnsignedByte();
                  input.readUnsignedByte();
                  input.readUnsignedByte();
                  input.readUnsignedByte();

                  int NoPackets = input.readShort();
                  while (NoPackets > 0) {

                     //Each packet holds the packet size and its response times

                     int PktSize = input.readShort();

                     int MinRT = input.readShort();

                     int AvgRT = input.readShort();

                     int MaxRT = input.readShort();

                     // two more values that are not used
                     input.readShort();
                     input.readShort();

                    MinTotalRT += MinRT;
                    MaxTotalRT += MaxRT;
                    AvgTotalRT += AvgRT;
                    NumToAvg++;
                    NoPackets--;

                  } /*end while (NoPackets > 0) */

                  NoEntries--;
                  k++;

               } /* end while(NoEntries > 0 ) */

                if (NumToAvg > 0) {
                   AvgTotalRT = AvgTotalRT/NumToAvg;
                   MinTotalRT = MinTotalRT/NumToAvg;
                   MaxTotalRT = MaxTotalRT/NumToAvg;
                }
                page.append("<tr><td align=right><small>" + MinTotalRT + "</small></td>");
                page.append("<td align=right><small>" + AvgTotalRT + "</small></td>");
                page.append("<td align=right><small>" + MaxTotalRT + "</small></td>");
                page.append("</tr>");

             } /* end if NoEntries > 0 */

             page.append("</table>");

             //Close the socket
             input.close();
             echoSocket.close();
             } catch (UnknownHostException e) {
                 CErrors.unknownHostError(Errors, hostToDo, PortIn);
                 gotError = true;
             } catch (IOException e) {
                 CErrors.IOError(Errors, hostToDo, PortIn);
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

        /*
        ** Create the HTML page to display
        */

        out.println("<HTML><HEAD><TITLE>");
        out.println(title );
        out.println("</TITLE></HEAD><BODY>");
        StringBuffer menu = new StringBuffer(500);
        Menu.setupReports(hostToDo, hostName, portToDo,"RTAllGraph.htm",
                      "SelectReport", "RealTimeReports",
                      title, true, false, true, Access, company, res,  menu);
        out.println(menu);
        menu.setLength(0);
        menu = null;

        //Close off the report header, or close off and write out the error if
        //there is one.

        if (GotData == false) {
           page = CErrors.formatErrors (Errors[0],Errors[1] );
        };

        if (GotData) {
           out.println("<center><table cellspacing=0 cellpadding=0 border=0><tr><td>");
             out.println("<b><small>AutoRefresh: " + htmlEncode(autoRefreshToDo) + "</small></b></td>");
             out.println("<td width=170>&nbsp;</td>");
             out.println("<td><b><small>Refresh: " + htmlEncode(refreshToDo) + " seconds</small></b></td>");
           out.println("<td width=170>&nbsp;</td>");
           out.println("<td><a href=\"" +  htmlEncode(res.encodeURL("RealTimeAllGraph?Host=" + hostToDo +
                "&HostPort=" + PortIn +
                "&HostName=" + hostName + "&Company=" + company + "&ReportType=Application&Access=" +
                Access)) + "\"><small>Refresh</small></a></td></tr></table></center>");

           //Write the logo
           String Logo = GFunctions.getLogo("4.0.NetworkHealth","Network Health", session);
           out.println(Logo);

           //Setup the Graphs
           String DefaultHeight="300";
           String DefaultWidth="700";
           String DefaultType ="Bar";
           String DefaultBarFormat ="yes";

          //Graph of Response Times
          String Labels = "Min RT , Avg RT , Max RT";
          String [] SeriesNames = new String[1];
          SeriesNames[0] = "Response Time";
          String[] Data = new String[1];
          Data[0] = MinTotalRT+","+AvgTotalRT+","+MaxTotalRT;
          StringBuffer Page1 = GFunctions.getMultSeriesGraph("4.0.NetworkHealth", 3, Labels ,
                  "Network Health for " + hostName + " " + hostToDo,
                  "Milliseconds", SeriesNames, Data, session, DefaultType,
                  DefaultHeight, DefaultWidth, DefaultBarFormat, 1 );
          out.println("<center><br>" + Page1 + "</center>");

          out.println("<center><br><table cellspacing=0 cellpadding=3 border=2>");

          //write out the column headings below ....

          out.println("<th align=\"center\"><small>Min RT</small></th>");
          out.println("<th align=\"center\"><small>Avg RT</small></th>" +
                      "<th align=\"center\"><small>Max RT</small></th>");
       }

       //***************************************************************
       //Write the report or the error information out
       //***************************************************************

       out.println(page + "</center>");
       out.println("</center></BODY></HTML>");
       out.close();

   }

    private static String htmlEncode(String s) {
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
