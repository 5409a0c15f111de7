/*
 * Lists the applications active on a host as radio-button rows in an HTML form so the user can
 * pick one to graph. Request parameters are read first, then the user id is checked, then a TCP
 * exchange with the host agent sends a fixed 46-byte request and reads back a header plus one
 * record per application. The rows go into `page`, which is printed after the menu, a form whose
 * target depends on `ReportType`, and hidden fields that carry the connection parameters forward.
 * When no data arrives, `page` is replaced by the error block built from the two-slot `Errors`
 * array filled by `CErrors`.
 */
package com.melbedex.servlets.report;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
import com.melbedex.util.IbmToJava;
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
import java.text.DecimalFormat;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ApplicationSelect extends HttpServlet implements SingleThreadModel {

   public void doPost(HttpServletRequest req, HttpServletResponse res)
                   throws ServletException, IOException {
      // Both HTTP methods share one handler, so the form or link that opens this page may use
      // either.
      doGet(req, res); 
   }

   public void doGet(HttpServletRequest req, HttpServletResponse res)
                 throws ServletException, IOException {
                
         
      Decode decode = new Decode();

      String company = null;
      String hostName = null;
      int k=0;  
      String reportToDo = "Session";
      String title = "Select Application to Graph";
      String hostToDo = null;
      String portToDo = null;
      // Used when no HostPort parameter is sent; as a short, values above 32767 fail parsing and
      // set the invalid-port error.
      short PortIn = 5050;
      String Access = "0";
      // Errors[0] and Errors[1] are passed as a pair to CErrors.formatErrors when no data is
      // shown.
      String Errors[] = new String[2];
      boolean gotError = false;
      
      // Get Parameters        
      Enumeration values = req.getParameterNames();
      // Only the first value of each recognised parameter is kept; unknown names are ignored.
      while (values.hasMoreElements()) {
          String name = (String)values.nextElement();
          if (name.compareTo("Host")==0)
             { hostToDo = req.getParameterValues(name)[0];
             }
          else if (name.compareTo("Company")==0)
              { company = req.getParameterValues(name)[0];
              }
          else if (name.compareTo("Access")==0)
              { Access = req.getParameterValues(name)[0];
              }
          else if (name.compareTo("HostPort")==0) {
             portToDo = req.getParameterValues(name)[0];
             try {
                 // For example, "5050" parses to 5050, while "abc" or "70000" throws and sets
                 // gotError, which skips the user check and the connection.
                 PortIn = Short.parseShort(portToDo);
                 }
             catch(NumberFormatException e) {
                 CErrors.invalidPortNumber(Errors);
                 gotError = true;
                 }
             }
          else if (name.compareTo("ReportType")==0)
             { reportToDo = req.getParameterValues(name)[0];
             }            
          else if (name.compareTo("HostName")==0)
                 { hostName = req.getParameterValues(name)[0];
             }
         }

      res.setContentType("text/html");
      PrintWriter out = res.getWriter(); 

      // Initialize Variables;
      StringBuffer page=new StringBuffer(); 
      String RefreshDate="";
      String RefreshTime="";

      // Variables used to store Apllication information
      String[] Appls = new String[100];
      
      // Setup the Socket
      Socket echoSocket = null;
      InetAddress iAddr = null;
    
      InputStream datain = null;
      boolean GotData = false;

      // A session is created if none exists, because gotUserIdNew takes one.
      HttpSession session = req.getSession(true);
           
      // The user check runs only when the port parsed, and its result replaces gotError.
      if (!gotError)
         { gotError = CFunctions.gotUserIdNew(hostToDo,PortIn,session,Errors,req);
         }

      if (!gotError) {
         try {
             //If you get to this point, you will need to do a direct connection with the app
             //if direct access is possible.   
             // If you are not abandoning report you will get the data and report its format.
             iAddr = InetAddress.getByName(hostToDo);
                        
             // A failed name lookup throws UnknownHostException before any socket exists, so that
             // catch has nothing to close.
             echoSocket = new Socket(iAddr, PortIn);
              
             OutputStream rawOut = echoSocket.getOutputStream();
             InputStream rawIn = echoSocket.getInputStream();
                        
             // Output is buffered so the whole request goes out in the single flush below; input
             // is read unbuffered.
             BufferedOutputStream   buffOut = new BufferedOutputStream(rawOut);
             DataOutputStream       dOut = new DataOutputStream(buffOut);
             DataInputStream 	    dIn = new DataInputStream(rawIn);

             // Header codes and filler fields are sent exactly as given here.
             int PCode1 = 254;
             int PCode2 = 254;
             int PCode3 = 3;
             int PCode4 = 17;
             short CommandCode = 66;
             String UserID = "12345678";
             String Password = "12345678";
             String Reserved = "1234567890123456";
             // Total request size in bytes: 4 zero bytes + 2 port + 2 length + 4 codes + 2 command
             // + 8 + 8 + 16 = 46.
             short DataLength=46;

             // Send Requested Logical Port Number
             dOut.write(0);                       
             dOut.write(0);                       
             dOut.write(0);                       
             dOut.write(0);                       
             // writeShort sends the port big-endian in two bytes.
             dOut.writeShort(PortIn);
                  
             dOut.writeShort(DataLength);         
             dOut.write(PCode1); 
             dOut.write(PCode2);
             dOut.write(PCode3);
             dOut.write(PCode4);  
             dOut.writeShort(CommandCode);
             // writeBytes sends only the low byte of each char, so each 8-character string is 8
             // bytes on the wire.
             dOut.writeBytes(UserID);
             dOut.writeBytes(Password);
             dOut.writeBytes(Reserved);                 
             // Without this flush the request stays in the buffer and the read below blocks
             // waiting for a reply.
             dOut.flush();
                        
             DataInputStream input = new DataInputStream(echoSocket.getInputStream());
             int NoEntries = 0;
             // The reply starts with two shorts; only when RC is 0 are the length, session word
             // and entry count read, otherwise NoEntries stays 0.
             short RC=input.readShort();
             short RS=input.readShort();
                              
             if (RC == 0)
                   { short DL=input.readShort();
                     int SessionHex=input.readInt();
                     NoEntries = input.readShort();
                     }
            
             // This sets the message text but not gotError; GotData staying false is what makes
             // the error block appear.
             if (NoEntries == 0)
                 { CErrors.noApplsActive(Errors);
                     } 
            
             int s = 0;
            if (NoEntries > 0)
                  { 
                 GotData = true;
                 // The array grows when the host reports more than 100 entries, so Appls[k] stays
                 // in range; for example, 150 entries gives an array of 150.
                 if (NoEntries > Appls.length) Appls = new String[NoEntries];
                // GetRefresh Date and Time  
                 int CmdByte1;
                 // The date is 10 bytes and the time 8, each byte converted on its own by
                 // BackEBCDIC.
                 for(s=0; s<10; s++)
                   { CmdByte1 = input.readUnsignedByte();
                   RefreshDate = RefreshDate + decode.BackEBCDIC(CmdByte1);
                     }

                 for(s=0; s<8; s++)
                    { CmdByte1 = input.readUnsignedByte();
                   RefreshTime = RefreshTime + decode.BackEBCDIC(CmdByte1);
                      }
                      // Two words are read only to move the stream past them to the first record.
                      int ZeroData1=input.readInt();
                      int ZeroData2=input.readInt();

                      // Each record is 16 bytes: an 8-byte name, a 4-byte work value and a 4-byte
                      // session count. A short stream throws EOFException, which is an IOException
                      // and ends in the I/O error path.
                      while(NoEntries > 0)
                     { // Get Application Name
                         String ApplName="";          
                         for(s=0; s<8; s++)
                         { CmdByte1 = input.readUnsignedByte();
                         ApplName = ApplName + decode.BackEBCDIC(CmdByte1);
                         }
                      Appls[k] = ApplName;
                      
                      int ApplWork=input.readInt(); 
                      // The raw int bits go through IbmToJava.convertHex to a float, then are
                      // widened for formatting.
                      float TotInWork = IbmToJava.convertHex(ApplWork);
                      double dblWork = TotInWork;
           
                          int ApplSess = input.readInt();  
                      double dblSess = ApplSess;
                      
                      NoEntries = NoEntries - 1;
                      k = k + 1;
                   
                          // Grouping with no decimals; for example, 1234567.6 formats as
                          // "1,234,568".
                          DecimalFormat commaFormat = new DecimalFormat("###,###,###,##0");
                          
                          page.append("<tr>");
                   // The selected radio's 8-character name is submitted as the Application
                   // parameter to the form's target servlet.
                   page.append("<td><input type=radio name=Application  value="+ApplName+"></td>");     
                   page.append("<td><small>"+ApplName+"</small></td>");        
                   page.append("<td align=right><small>"+commaFormat.format(dblWork)+"</small></td>");        
                       page.append("<td align=right><small>"+commaFormat.format(dblSess)+"</small></td>");                            
                       page.append("</tr>");
                      
                    } // End of While Loop
                  } // End of if NoEntries > 0
                  
                  // The closing tag is appended even with no rows; in that case page is replaced
                  // by the error block further down.
                  page.append("</table>");
           
                  // Close the socket as we are finished
            input.close();
                  echoSocket.close();
                  
         } catch (UnknownHostException e)
                { CErrors.unknownHostError(Errors,hostToDo,PortIn);
                 gotError = true;
                } catch  (IOException e) 
                { CErrors.IOError(Errors,hostToDo,PortIn);
                 gotError = true;
                 // Closing here releases the connection after a failed read or write; a failure
                 // while closing is ignored so the error page still renders.
                 if (echoSocket != null) try { echoSocket.close(); } catch (IOException ce) { }
           }
      } // End of if not error
      
      // ReportType comes from the request, so it is escaped before going into the title.
      title = title + " ("+escapeHtml(reportToDo)+")";
      out.println("<HTML><HEAD><TITLE>");
      out.println(title);
      out.println("</TITLE></HEAD><BODY>");
      
      // Set up Menu
      StringBuffer menu = new StringBuffer(500);
      // setupReports writes the menu HTML into the buffer, which is printed and then released.
      Menu.setupReports(hostToDo,hostName,portToDo,"applselect.htm","SelectReport",
                "RealTimeReports",title,false,false,false,Access,company,res,menu);
      out.println(menu);
      menu.setLength(0);
      menu=null;
      
      
      // The default "Session" posts to ApplicationSessionSelect; any other ReportType posts to
      // ApplicationByteSelect. encodeURL may add a session id, and the result is escaped for the
      // attribute.
      if (reportToDo.compareTo("Session")==0)
         { out.println("<form action=\""+escapeHtml(res.encodeURL("/"+company+"/servlet/ApplicationSessionSelect"))+"\" method=GET>");
         }
      else
         { out.println("<form action=\""+escapeHtml(res.encodeURL("/"+company+"/servlet/ApplicationByteSelect"))+"\" method=GET>");
         }

      
      // Without data, the row buffer is swapped for the formatted Errors pair.
      if (!GotData)
         { page = CErrors.formatErrors(Errors[0],Errors[1]);
         }
      
      if (GotData)
         { out.println("<INPUT TYPE=Hidden Name=Host VALUE=\""+escapeHtml(hostToDo)+"\">");
        // If HostPort was absent, the default port is written so the next servlet gets the same
        // port.
        out.println("<INPUT TYPE=Hidden Name=HostPort VALUE=\""+escapeHtml(portToDo == null ? String.valueOf(PortIn) : portToDo)+"\">");
            out.println("<INPUT TYPE=Hidden Name=HostName VALUE=\""+escapeHtml(hostName)+"\">");
            out.println("<INPUT TYPE=Hidden Name=Access VALUE=\""+escapeHtml(Access)+"\">");
            out.println("<INPUT TYPE=Hidden Name=Company VALUE=\""+escapeHtml(company)+"\">");
            // Layout: an outer table with the submit button cell, a spacer cell, and the data
            // table whose headers are printed here; its rows come from page.
            out.println("<center><br><table cellspacing=0 cellpadding=0 border=0>"
                +"<tr><td valign=top>");
            out.println("<table cellspacing=0 cellpadding=0 border=0>"
                +"<tr><td>");
            out.println("<small><INPUT TYPE=\"submit\" Value=\"Do Graph\"></small>"
                +"</td></tr></table>"
                +"</td>");
            out.println("<td width=50>&nbsp;</td>");
            out.println("<td valign=top>"
                +"<table cellpadding=3 cellspacing=0 border=2>");
            out.println("<th align=\"center\"><small>Select</small></th>");
            out.println("<th><small>Name</small></th>");
            out.println("<th><small>Number of Bytes</small></th>");
            out.println("<th><small>Number of Sessions</small></th>");
         }
         
         // page holds either the rows plus closing table tag or the error block; the closing tags
         // after it are printed in both cases.
         out.println(page);            
         out.println("</td></tr></table></center>");
         out.println("</form></BODY></HTML>");
         out.close();
   
   }

   /**
    * Replaces the five characters &, <, >, " and ' with entities, so a"b becomes a&quot;b. Null
    * comes back as null, which string concatenation prints as "null".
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
