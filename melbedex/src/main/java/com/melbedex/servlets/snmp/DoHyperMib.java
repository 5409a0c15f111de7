/*
 * Serves an HTML page for one of the Cisco channel, TN3270 or SNA map MIB views chosen by the MIB
 * parameter. doGet reads every request parameter and fills in a default for each one that is
 * missing. It then builds the chosen view object and takes its page from getMib. Each branch first
 * stores a report prefix in the session. That prefix picks which saved options control the page's
 * Refresh header. doPost simply hands the request to doGet.
 */
package com.melbedex.servlets.snmp;

import com.melbedex.snmp.mib.priv.CiscoDaughter;
import com.melbedex.snmp.mib.priv.CiscoSubChannel;
import com.melbedex.snmp.mib.priv.SnaMap;
import com.melbedex.snmp.mib.priv.Tn3270Lu;
import com.melbedex.snmp.mib.priv.Tn3270Pu;
import com.melbedex.util.GFunctions;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DoHyperMib extends HttpServlet {

 /**
  * Report prefixes stored in the session; appending "Options" to one gives the key under which
  * that report's options are saved.
  */
 public static final String FLATPRIV_RP="SNMP.00.";
 public static final String CISCODTR_RP="1.7";
 public static final String CISCOSUBCHAN_RP="1.8";

 public void doPost(HttpServletRequest req, HttpServletResponse res)
     throws IOException
   {
    doGet(req,res);
   }
 public void doGet(HttpServletRequest req, HttpServletResponse res)
     throws IOException
    {
   PrintWriter out=null;
   String title="SNMP MIB Browser";
   String reportPrefix=null;
   StringBuffer page=new StringBuffer(2000);
   // Without Host the view queries the local machine, and without Community the read community
   // defaults to "public".
   String host=req.getParameter("Host");
   if(host==null)
    {
    host="127.0.0.1";
    }
    String community=req.getParameter("Community");
    if(community==null)
     {
      community="public";
     }
   String mibToDo=req.getParameter("MIB");
   if(mibToDo==null)
    {
     mibToDo="CiscoDaughter";
    }
   // Index parameters default to the first row, "1", so a bare request still selects a table
   // entry.
   String channelIndex=req.getParameter("ChannelIndex");
   if(channelIndex==null)
    {
     channelIndex="1";
    }
   String cipIndex=req.getParameter("CipIndex");
   if(cipIndex==null)
    {
     cipIndex="1";
    }
   String tn3270Index=req.getParameter("Tn3270Index");
   if(tn3270Index==null)
    {
     tn3270Index="1";
    }
   String cpuCard=req.getParameter("CpuCard");
   if(cpuCard==null)
    {
     cpuCard="Unknown";
    }
   String puIndex=req.getParameter("PuIndex");
   if(puIndex==null)
    {
     puIndex="1";
    }
   String puAddress=req.getParameter("PuAddr");
   if(puAddress==null)
    {
     puAddress="unknown";
    }
   String strStart=req.getParameter("Start");
   if(strStart==null)
    {
    strStart="0";
    }
   int start=0;
   // Start is trimmed before parsing, so " 12 " gives 12, while "abc" or an empty value falls back
   // to 0; End is handled the same way below.
   try
    {
     start=Integer.parseInt(strStart.trim());
    }
   catch(NumberFormatException e)
    {
     start=0;
    }
   String strEnd=req.getParameter("End");
   if(strEnd==null)
    {
    strEnd="0";
    }
   int end=0;
   try
    {
     end=Integer.parseInt(strEnd.trim());
    }
   catch(NumberFormatException e)
    {
     end=0;
    }
   String puLuSeed=req.getParameter("PuLuSeed");
   if(puLuSeed==null)
    {
    puLuSeed="puLuSeed";
    }
   // The Changes, Graphs and GraphsOnTop switches default to "off"; the view classes receive them
   // exactly as sent.
   String doChanges=req.getParameter("Changes");
   if(doChanges==null)
    {
     doChanges="off";
    }
   String doGraphs=req.getParameter("Graphs");
   if(doGraphs==null)
    {
     doGraphs="off";
    }
  String graphsOnTop=req.getParameter("GraphsOnTop");
  if(graphsOnTop==null)
   {
    graphsOnTop="off";
   }
  res.setContentType("text/html");
  // A session is always created, because every branch writes ReportPrefix into it and the view
  // objects are given it.
  HttpSession session=req.getSession(true);
  out=res.getWriter();
  // Matching is exact and case-sensitive. An unrecognised MIB value builds no view, leaves page
  // empty and keeps whatever ReportPrefix an earlier request stored.
  if(mibToDo.compareTo("CiscoDaughter")==0)
    {
     session.setAttribute("ReportPrefix",CISCODTR_RP);
     CiscoDaughter myCiscoDtr=new CiscoDaughter(host,community,cipIndex,
             session,doChanges,doGraphs,graphsOnTop,res);
     page=myCiscoDtr.getMib();
    }
  else
   {
    if(mibToDo.compareTo("CiscoSubchannel")==0)
    {
     session.setAttribute("ReportPrefix",CISCOSUBCHAN_RP);
     CiscoSubChannel myCiscoSubCh=new CiscoSubChannel(host,community,
            cipIndex,channelIndex,session,doChanges,doGraphs,graphsOnTop,res);
     page=myCiscoSubCh.getMib();
    }
    else
     {
       if(mibToDo.compareTo("CiscoTN3270PU")==0)
        {
         session.setAttribute("ReportPrefix",FLATPRIV_RP);
         Tn3270Pu myTn3270PU=new Tn3270Pu(host,community,tn3270Index,
                 session,res);
         page=myTn3270PU.getMib();
         }
       else
        {
         if(mibToDo.compareTo("CiscoTN3270LU")==0)
          {
          session.setAttribute("ReportPrefix",FLATPRIV_RP);
          Tn3270Lu myTn3270LU=new Tn3270Lu(host,community,tn3270Index,
                  puIndex,puLuSeed,puAddress,start,end,session,res);
          page=myTn3270LU.getMib();
          }
         else
          {
            if(mibToDo.compareTo("SNAMap")==0)
            {
             session.setAttribute("ReportPrefix",FLATPRIV_RP);
             SnaMap mySNAMap=new SnaMap(host,community,tn3270Index,session,res);
             page=mySNAMap.getMib();
            }
           }
         }
       }
   }
   reportPrefix=null;
   // A session that has never had a prefix stored falls back to the flat prefix, so the lookup key
   // is still well formed.
   if(session.getAttribute("ReportPrefix")==null)
    {
     reportPrefix=FLATPRIV_RP;
    }
   else
    {
     reportPrefix=session.getAttribute("ReportPrefix").toString();
    }
   String[] parmList=new String[4];
   if(session!=null)
    {
     // For example, the CiscoSubchannel view uses the key "1.8Options", and the refresh on/off
     // flag and interval come back in parmList[0] and parmList[1].
     GFunctions.getRefreshAddressOptions(parmList,session,reportPrefix+"Options");
     if(parmList[0].compareTo("on")==0)
      {
        // The header is set before the page is written, because headers cannot change once the
        // response body has been committed.
        res.setHeader("Refresh",parmList[1]);
      }
    }
   out.println(page);
   out.close();
  }
}
