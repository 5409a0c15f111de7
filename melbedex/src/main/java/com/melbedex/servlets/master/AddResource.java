package com.melbedex.servlets.master;

import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;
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

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
  This servlet will perform the add resource function with the master interface.  A series of text strings will be
  passed in using an http interface.  This information will be formated into a network frame and sent to the
  decode 800 engine.  The resulting frame will then be parsed into title text strings which will then be returned
  to the browser for viewing by the user.  This class will have a doPost method which will be called by the host
  and a doGet method which passes its requests on to doPost.
 */

public class AddResource extends HttpServlet implements javax.servlet.SingleThreadModel
{

/**
  This method is called by the host when a request is made to the servlet by the browser.  This method will format
  the network data frames to be sent to the decode 800 engine.  The method will then send the network frame and
  return the information to the browser.
  <pr>
  @param req  This is the http servlet request object.
  @param res  This is the http servlet response object.
  @exception javax.servlet.ServletException if a servlet exception has occurred.
  @exception IOException if an I/O exception occurs.
 */
public void doPost(HttpServletRequest req, HttpServletResponse res) throws javax.servlet.ServletException, java.io.IOException
   {
   String title = "Add Resource Definitions";  //title of the web page to be displayed
   String company = null; //company affiliation
   String hostToDo = null; //host name to attempt to send the data frame to
   String hostName = null; //name of the host for display purposes
   String portToDo = null;  //port to attempt to send the data frame to
   short PortIn = 5050;  //port number that is host listener process is listening on
   boolean gotError = false;  //flag to indicate if an error has been found
   StringBuffer page = new StringBuffer();   //buffer to hold parsed text string consisting of page information
   String[] Errors = new String[2]; //error text string information
   int A1 = 256;  //IP address byte 1
   int A2 = 256;  //IP address byte 2
   int A3 = 256;  //IP address byte 3
   int A4 = 256;  //IP address byte 4
   String frequencyToDo = ""; //server frequency increments to convert
   short Frequency = 0;  //server frequency increments
   String NewHostName = "";  //server name from web page
   String addressToDo = ""; //http parameter for address field
   String packet1ToDo = ""; //http parameter for packet 1 size
   short Packet1 = 2049;  //server packet 1 size
   String packet2ToDo = ""; //http parameter for packet 2 size
   short Packet2 = 2049;  //server packet 2 size
   String packet3ToDo = ""; //http parameter for packet 3 size
   short Packet3 = 2049;  //server packet 3 size
   String packet4ToDo = ""; //http parameter for packet 4 size
   short Packet4 = 2049;  //server packet 4 size

   //get the contents from the http request object
   Enumeration values = req.getParameterNames();
   while (values.hasMoreElements())
      {
      String name = (String)values.nextElement();
      if (name.compareTo("Name") == 0)
         NewHostName = req.getParameterValues(name)[0];
      else if (name.compareTo("Company") == 0)
         company = req.getParameterValues(name)[0];
      else if (name.compareTo("Address") == 0)
         {
         addressToDo = req.getParameterValues(name)[0];
         if (addressToDo.length() > 0)
            {
            A1 = CFunctions.parseAddressField1(addressToDo);
            A2 = CFunctions.parseAddressField2(addressToDo);
            A3 = CFunctions.parseAddressField3(addressToDo);
            A4 = CFunctions.parseAddressField4(addressToDo);
            }
         }
      else if (name.compareTo("Frequency") == 0)
         {
         frequencyToDo = req.getParameterValues(name)[0];
         try
            {
            Frequency = Short.parseShort(frequencyToDo);
            }
         catch (NumberFormatException ne)
            {
            gotError = true;
            }
         }
      else if (name.compareTo("Packet1") == 0)
         {
         packet1ToDo = req.getParameterValues(name)[0];
         try
            {
            Packet1 = Short.parseShort(packet1ToDo);
            }
         catch (NumberFormatException ne)
            {
            gotError = true;
            }
         }
      else if (name.compareTo("Packet2") == 0)
         {
         packet2ToDo = req.getParameterValues(name)[0];
         try
            {
            Packet2 = Short.parseShort(packet2ToDo);
            }
         catch (NumberFormatException ne)
            {
            gotError = true;
            }
         }
      else if (name.compareTo("Packet3") == 0)
         {
         packet3ToDo = req.getParameterValues(name)[0];
         try
            {
            Packet3 = Short.parseShort(packet3ToDo);
            }
         catch (NumberFormatException ne)
            {
            gotError = true;
            }
         }
      else if (name.compareTo("Packet4") == 0)
         {
         packet4ToDo = req.getParameterValues(name)[0];
         try
            {
            Packet4 = Short.parseShort(packet4ToDo);
            }
         catch (NumberFormatException ne)
            {
            gotError = true;
            }
         }
      else if (name.compareTo("HostName") == 0)
         hostName = req.getParameterValues(name)[0];
      else if (name.compareTo("Host") == 0)
         hostToDo = req.getParameterValues(name)[0];
      else if (name.compareTo("HostPort") == 0)
         {
         portToDo = req.getParameterValues(name)[0];
         try
            {
            PortIn = Short.parseShort(portToDo);
            }
         catch (NumberFormatException ne)
            {
            gotError = true;
            CErrors.invalidPortNumber(Errors);
            }
         }
      }//while

   //check the fields for proper input
   if (NewHostName.length() < 1 | NewHostName.length() > 16)
      {
      Errors[0] = "Invalid server name";
      Errors[1] = "The server name parameter was not entered or was invalid.  The host name must be greater than 1 and less than 16 characters.  The name does not have to match the DNS name.";
      gotError = true;
      }
   if (Frequency < 1 | Frequency > 3599)
      {
      Errors[0] = "Invalid monitoring frequency";
      Errors[1] = "The monitoring frequency selected is invalid or was not entered.  The monitoring frequency must be greater than 0 and less than 3600 seconds.";
      gotError = true;
      }
   if (A1 > 255 | A2 > 255 | A3 > 255 | A4 > 255)
      {
      Errors[0] = "Invalid address field";
      Errors[1] = "The address field parameter was not entered or was invalid.  The IP address field must be valid and in the format 'n.n.n.n'.";
      gotError = true;
      }
   if (Packet1 != 256 && Packet1 != 512 && Packet1 != 1024 && Packet1 != 2048)
      {
      Errors[0] = "Invalid packet 1 field";
      Errors[1] = "The packet 1 parameter is invalid.  Valid packet sizes are 256, 512, 1024, and 2048.";
      gotError = true;
      }
   if (Packet2 != 256 && Packet2 != 512 && Packet2 != 1024 && Packet2 != 2048)
      {
      Errors[0] = "Invalid packet 2 field";
      Errors[1] = "The packet 2 parameter is invalid.  Valid packet sizes are 256, 512, 1024, and 2048.";
      gotError = true;
      }
   if (Packet3 != 256 && Packet3 != 512 && Packet3 != 1024 && Packet3 != 2048)
      {
      Errors[0] = "Invalid packet 3 field";
      Errors[1] = "The packet 3 parameter is invalid.  Valid packet sizes are 256, 512, 1024, and 2048.";
      gotError = true;
      }
   if (Packet4 != 256 && Packet4 != 512 && Packet4 != 1024 && Packet4 != 2048)
      {
      Errors[0] = "Invalid packet 4 field";
      Errors[1] = "The packet 4 parameter is invalid.  Valid packet sizes are 256, 512, 1024, and 2048.";
      gotError = true;
      }

   //send response back as html format
   res.setContentType("text/html");
   PrintWriter out = res.getWriter();  //write to the browser
   Socket echoSocket = null;  //socket information
   InetAddress iAddress = null;  //address of hosted connection
   InetAddress iAddr = null;  //address of host to contact
   InputStream datain = null;  //data stream from host
   HttpSession session = req.getSession(true); //get user session

   //make sure we have a valid user name and password
   if  (!gotError)
        gotError = CFunctions.gotUserIdNew(hostToDo,PortIn, session, Errors, req);

   //everything has been setup and we are ready to go.  Setup the error flag and try to connect to the host
   if (!gotError)
      {
      try
          {
          //make the connection to the host
          iAddr = InetAddress.getByName(hostToDo);
          echoSocket = new Socket(iAddr,PortIn);
          //create both an input and an output stream
          OutputStream rawOut = echoSocket.getOutputStream();
          InputStream rawIn = echoSocket.getInputStream();
          //buffer and make the streams into objects
          BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
          DataOutputStream dOut = new DataOutputStream(buffOut);
          DataInputStream input = new DataInputStream(rawIn);

          //create the frame
          int PCode1 = 0xFE;  //format code
          int PCode2 = 0xFE;  //format code
          int PCode3 = 0x03;  //format code
          int PCode4 = 0x11;  //protocol code
          short CommandCode = 0x0004; //command code
          String UserID = "12345678"; //user id
          String Password = "12345678";  //password
          String Reserved = "1234567890123456"; //reserved bytes
          short DataLength = 78;  //length of data
          int CmdOut = 0; //command byte that is transer to EBCDIC
          //now get the number of resources to add
          short NumberHosts = 1;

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
          dOut.writeShort(NumberHosts);
          dOut.write(A1);
          dOut.write(A2);
          dOut.write(A3);
          dOut.write(A4);
          //put out 16 bytes and make them EBCDIC
          for  (int t=0;t<16;t++)
               {
               if (t < NewHostName.length())
                  CmdOut = Decode.createEBCDIC(NewHostName.substring(t, t+1));
               else
                  CmdOut = Decode.createEBCDIC(" ");
               dOut.write(CmdOut);
               }
          dOut.writeShort(Frequency);
          dOut.writeShort(Packet1);
          dOut.writeShort(Packet2);
          dOut.writeShort(Packet3);
          dOut.writeShort(Packet4);
          //flush the buffer
          dOut.flush();

          DataInputStream in;  //input stream to host
          short RC;  //return code from host
          short Reason;  //reason code from host
          short ListInformation;  //list information size
          long RespLength;  //Length of response
          //format response back to user and create return string
          in = new DataInputStream(echoSocket.getInputStream());
          //get return code and reason code from host
          RC = in.readShort();
          Reason = in.readShort();
          ListInformation = in.readShort();
          RespLength = in.readInt();
          if (RC > 0)
             //host interface had an error
             {
             Errors[0] = "Error adding resources";
             Errors[1] = "An error has occurred while performing the add resource command. Return Code: "+RC+" Reason:"+Reason+".  More help may be available in the host return codes section of the help.";
             gotError = true;
             }
          else
             page.append("<h3>Resource definition added successfully.</h3><br><br>");
          //close the input streams
          in.close();
          //close the socket connection
          echoSocket.close();
          }  //try
      catch (UnknownHostException e)
          {
          CErrors.unknownHostError(Errors, hostToDo, PortIn);
          gotError = true;
          }
      catch (IOException e)
          {
          CErrors.unknownHostError(Errors, hostToDo, PortIn);
          gotError = true;
          }
      finally
          {
          //make sure the socket connection is closed
          if (echoSocket != null)
             {
             try
                {
                echoSocket.close();
                }
             catch (IOException ce)
                {
                }
             }
          }

    }  //no error from userid and password check

    //if an error is found, then create the error buffer and set the error flag point for the html
   if (gotError)
      page = CErrors.formatErrors(Errors[0], Errors[1]);

   //create the HTML page
   out.println("<HTML><HEAD><TITLE>");
   out.println(title);
   out.println("</TITLE></HEAD><BODY>");
   StringBuffer menu = new StringBuffer(500);
   //setup the menu
   Menu.setupMaster(hostToDo, hostName, portToDo, "AddResource.htm", "SelectMaster", "Master", title, company, res, menu);
   out.println(menu);
   menu.setLength(0);
   menu = null;
   out.println("<br>"+page);
   out.println("</BODY></HTML>");
   out.close();
   return;
   }  //doPost


/**
  This method is called for get requests and passes them on to the doPost method.
  <pr>
  @param req  This is the http servlet request object.
  @param res  This is the http servlet response object.
  @exception javax.servlet.ServletException if a servlet exception has occurred.
  @exception IOException if an I/O exception occurs.
 */
public void doGet(HttpServletRequest req, HttpServletResponse res) throws javax.servlet.ServletException, java.io.IOException {doPost(req,res);}
}  //class-AddResource
