/*
 * Serves an HTML page for a standard MIB (interface, route table, TCP, UDP, system, IP, ICMP) or a
 * vendor view (Cisco CIP, OSA, IBM 2216, TN3270) chosen by the MIB parameter. doGet first checks
 * the port and the caller through CFunctions.gotUserIdNew. Only when both pass does it build the
 * chosen view and store that view's report prefix in the session. The options saved under that
 * prefix then decide the Refresh header. If either check fails, a formatted error is sent in place
 * of the page. doPost hands the request to doGet.
 */
package com.melbedex.servlets.snmp;

import com.melbedex.snmp.mib.priv.CiscoCip;
import com.melbedex.snmp.mib.priv.Ibm2216;
import com.melbedex.snmp.mib.priv.OsaEthernet;
import com.melbedex.snmp.mib.priv.OsaExpress;
import com.melbedex.snmp.mib.priv.OsaPerformance;
import com.melbedex.snmp.mib.priv.Tn3270;
import com.melbedex.snmp.mib.priv.Tn3270EGlobal;
import com.melbedex.snmp.mib.priv.Tn3270EStats;
import com.melbedex.snmp.mib.priv.Tn3270ETcp;
import com.melbedex.snmp.mib.pub.IcmpMib;
import com.melbedex.snmp.mib.pub.InterfaceMib;
import com.melbedex.snmp.mib.pub.IpMib;
import com.melbedex.snmp.mib.pub.RouteTabMib;
import com.melbedex.snmp.mib.pub.SystemMib;
import com.melbedex.snmp.mib.pub.TcpMib;
import com.melbedex.snmp.mib.pub.UdpMib;
import com.melbedex.util.CErrors;
import com.melbedex.util.CFunctions;
import com.melbedex.util.GFunctions;
import com.melbedex.util.SnmpErrors;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class MibRoute extends HttpServlet  {
 /**
  * Report prefixes stored in the session per view; appending "Options" gives the session key for
  * that view's saved refresh settings.
  */
 public final static String FLAT_RP="SNMP.0.";
 public final static String INTERFACE_RP="1.1";
 public final static String IP_RP="1.2";
 public final static String ICMP_RP="1.3";
 public final static String TCP_RP="1.4";
 public final static String UDP_RP="1.5";
 public final static String CISCOCIP_RP="1.6";
 public final static String OSAEXP_RP="1.9";
 public final static String OSAPERF_RP="1.10";
 public final static String OSAETH_RP="1.11";

public void doPost(HttpServletRequest request,HttpServletResponse response)
        throws IOException
{
  doGet(request,response);
}

  public void doGet(HttpServletRequest req, HttpServletResponse res)
       throws IOException
{
String title="SNMP MIB Browser";
// The lowercase "host" parameter is the SNMP target passed to the views. The capitalised "Host" is
// passed only to the user check.
String host=req.getParameter("host");
if(host==null)
 {
  host="127.0.0.1";
 }
 String hostAddress=req.getParameter("Host");
 String port=req.getParameter("HostPort");
 short portNum=5050;
 boolean badPort=false;
 try
  {
   // Short.parseShort throws for a missing value and for anything above 32767, so "8080" is
   // accepted and "40000" is refused as a bad port.
   portNum=Short.parseShort(port);
  }
  catch(NumberFormatException e)
  {
   portNum=5050;
   // a port given but not a number is refused, not replaced by 5050
   badPort=port!=null&&port.trim().length()>0;
  }
  String community=req.getParameter("Community");
  if(community==null)
   {
    community="public";
   }
  StringBuffer page=new StringBuffer(2000);
  // A bad port sets the error up front, which skips both the user check and the MIB dispatch.
  boolean gotError=badPort;
  String[] errors=new String[2];
  if(badPort)
   {
    CErrors.invalidPortNumber(errors);
   }
  String MIBToDo=req.getParameter("MIB");
  String autoRefreshToDo=req.getParameter("AutoRefresh");
  if(autoRefreshToDo==null)
   {
    autoRefreshToDo="off";
   }
  String changesToDo=req.getParameter("Changes");
  String graphsToDo=req.getParameter("Graphs");
  String graphsOnTop=req.getParameter("GraphsOnTop");
  String refreshToDo=req.getParameter("Refresh");
  res.setContentType("text/html");
  // Asks clients not to cache the page, since each request shows freshly polled values.
  res.setHeader("pragma","no cache");
  PrintWriter out=res.getWriter();
  HttpSession session=req.getSession(true);
  if(!gotError)
   {
     // The check's return value becomes gotError; when it is true, the text it leaves in errors is
     // shown at the end.
     gotError=CFunctions.gotUserIdNew(hostAddress,portNum,session,errors,
         req);
   }
  if(!gotError)
   {
    // Names are compared exactly, so "Tcp" does not match "TCP". When no name matches, page stays
    // empty but the refresh handling below still runs.
    if(MIBToDo.compareTo("Interface")==0)
     {
      session.setAttribute("ReportPrefix",INTERFACE_RP);
      InterfaceMib myInterface=new InterfaceMib(host,community,session,changesToDo,
      graphsToDo,graphsOnTop,res);
      page=myInterface.getInterface();
    }
  else
   {
    if(MIBToDo.compareTo("RouteTable")==0)
    {
      session.setAttribute("ReportPrefix",FLAT_RP);
      RouteTabMib myRoute=new RouteTabMib(host,community,session,res);
      page=myRoute.getRoute();
   }
   else
    {
     if(MIBToDo.compareTo("TCP")==0)
      {
       session.setAttribute("ReportPrefix",TCP_RP);
       TcpMib myTCP=new TcpMib(host,community,session,changesToDo,graphsToDo,
       graphsOnTop,res);
       page=myTCP.getMib();
    }
  else
   {
    if(MIBToDo.compareTo("UDP")==0)
     {
       session.setAttribute("ReportPrefix",UDP_RP);
       UdpMib myUDP=new UdpMib(host,community,session,changesToDo,graphsToDo,
       graphsOnTop,res);
       page=myUDP.getMib();
      }
     else
      {
       if(MIBToDo.compareTo("System")==0)
        {
         session.setAttribute("ReportPrefix",FLAT_RP);
         SystemMib mySystem=new SystemMib(host,community,session,res);
         page=mySystem.getMib();
      }
     else
     {
      if(MIBToDo.compareTo("IP")==0)
       {
         session.setAttribute("ReportPrefix",IP_RP);
         IpMib myIP=new IpMib(host,community,session,changesToDo,graphsToDo,
         graphsOnTop,res);
         page=myIP.getMib();
      }
     else
     {
      if(MIBToDo.compareTo("ICMP")==0)
       {
         session.setAttribute("ReportPrefix",ICMP_RP);
         IcmpMib myICMP=new IcmpMib(host,community,session,changesToDo,
         graphsToDo,graphsOnTop,res);
         page=myICMP.getMib();
      }
     else
     {
      if(MIBToDo.compareTo("CiscoCIP")==0)
       {
         session.setAttribute("ReportPrefix",CISCOCIP_RP);
         CiscoCip myCiscoCIP=new CiscoCip(host,community,changesToDo,graphsToDo,
            session,graphsOnTop,res);
         page=myCiscoCIP.getMib();
      }
     else
     {
      if(MIBToDo.compareTo("TN3270Global")==0)
       {
        // The TN3270, IBM2216 and TN3270E views use the literal "SNMP.00." rather than FLAT_RP
        // ("SNMP.0."), so their options live under a different key.
        session.setAttribute("ReportPrefix","SNMP.00.");
        Tn3270 myTn3270=new Tn3270(host,community,session,res);
        page=myTn3270.getMib();
      }
      else
       {
       if(MIBToDo.compareTo("OSAExpress")==0)
        {
         session.setAttribute("ReportPrefix",OSAEXP_RP);
         OsaExpress myOSAExpress=new OsaExpress(host,community,session,graphsToDo,
           graphsOnTop,res);
         page=myOSAExpress.getMib();
        }
      else
       {
        if(MIBToDo.compareTo("OSAPerformance")==0)
        {
         session.setAttribute("ReportPrefix",OSAPERF_RP);
         OsaPerformance myOSAPerform=new OsaPerformance(host,community,session,
            graphsToDo,graphsOnTop,res);
         page=myOSAPerform.getMib();
         }
       else
        {
         if(MIBToDo.compareTo("OSAEthernet")==0)
          {
           session.setAttribute("ReportPrefix",OSAETH_RP);
           OsaEthernet myOSAEthernet=new OsaEthernet(host,community,session,
              graphsToDo,graphsOnTop,res);
           page=myOSAEthernet.getMib();
           }
        else
         {
          if(MIBToDo.compareTo("IBM2216")==0)
           {
            session.setAttribute("ReportPrefix","SNMP.00.");
            Ibm2216 myIBM2216=new Ibm2216(host,community,session,res);
            page=myIBM2216.getMib();
           }
             else
              {
               if(MIBToDo.compareTo("TN3270EConfig")==0)
                {
                      session.setAttribute("ReportPrefix","SNMP.00.");
                      Tn3270EGlobal myTn3270EGlobal=new Tn3270EGlobal(host,community,
                           session,res);
                      page=myTn3270EGlobal.getMib();
                }
                else
                 {
                  if(MIBToDo.compareTo("TN3270EStatistics")==0)
                   {
                          session.setAttribute("ReportPrefix","SNMP.00.");
                          Tn3270EStats myTN3270EStat=new Tn3270EStats(host,community,
                              session,res);
                          page=myTN3270EStat.getMib();
                   }
                  else
                   {
                       if(MIBToDo.compareTo("TN3270ETCP")==0)
                        {
                              session.setAttribute("ReportPrefix","SNMP.00.");
                              Tn3270ETcp myTN3270ETCP=new Tn3270ETcp(host,community,
                                   session,res);
                              page=myTN3270ETCP.getMib();
                        }
                    }
                  }
                }
            }
         }
       }
     }
    }
   }
  }
 }
}
}
}
}
   String reportPrefix=null;
   // If no prefix was ever stored in this session, the flat prefix is used for the options lookup.
   if(session.getAttribute("ReportPrefix")==null)
    {
     reportPrefix=FLAT_RP;
    }
  else
   {
    reportPrefix=session.getAttribute("ReportPrefix").toString();
   }
  if(session!=null)
   {
    String[] parmList=new String[4];
    // The stored options replace the AutoRefresh and Refresh values read from the request. For
    // example, "1.4Options" with auto refresh on and interval "60" yields a "Refresh: 60" header.
    GFunctions.getRefreshAddressOptions(parmList,session,reportPrefix+"Options");
    autoRefreshToDo=parmList[0];
    refreshToDo=parmList[1];
    if(autoRefreshToDo.compareTo("on")==0)
     {
       res.setHeader("Refresh",refreshToDo);
     }
    }
   // The page is written only after the Refresh header has been decided, because headers cannot be
   // added once the body is committed.
   out.println(page);
  }
  // This branch and the page output above are exclusive, so a response carries either the MIB page
  // or the error block.
  if(gotError)
   {
      page=SnmpErrors.formatErrors(errors[0],errors[1]);
      out.println(page);
  }
  out.close();
}
}
