package com.melbedex.util;

import java.util.StringTokenizer;

public class SnmpFunctions {
  // Timer conversion routines
  /** Converts timer tics (hundredths of a second) to a string */
  public static String convertTimerTics(long ticsIn) {

    String ConvertTime = "";
    long tmp = 0;
    long tmp2 = 0;
    long OutDays = 0;
    long OutSecs = 0;
    long OutMin = 0;
    long OutHr = 0;
    long OutSubSecs = 0;
    // Split timer ticks
    tmp = ticsIn / 100;
    OutSubSecs = ticsIn % 100;
    tmp2 = tmp / 60;
    OutSecs = tmp % 60;
    tmp = tmp2 / 60;
    OutMin = tmp2 % 60;
    OutDays = tmp / 24;
    OutHr = tmp % 24;
    // Convert split out times to string
    if (OutDays > 0) ConvertTime = OutDays+"days ";
    ConvertTime = ConvertTime+OutHr+":";
    if (OutMin > 9) { ConvertTime = ConvertTime+OutMin+":"; } else { ConvertTime = ConvertTime+"0"+OutMin+":"; }
    if (OutSecs > 9) { ConvertTime = ConvertTime+OutSecs; } else { ConvertTime = ConvertTime+"0"+OutSecs; }
    if (OutSubSecs > 9) { ConvertTime = ConvertTime+"."+OutSubSecs; } else { ConvertTime = ConvertTime+".0"+OutSubSecs; }
  		
    if (ConvertTime.length() == 0) { return "&nbsp;"; }
    else { return ConvertTime; }
  }

  /** Converts a count of seconds to a string */
  public static String convertTimerSeconds(long secondsIn) {

    String ConvertTime = "";
    long tmp = 0;
    long tmp2 = 0;
    long OutDays = 0;
    long OutSecs = 0;
    long OutMin = 0;
    long OutHr = 0;
    long OutSubSecs = 0;
    // Split seconds
    tmp2 = secondsIn / 60;
    OutSecs = secondsIn % 60;
    tmp = tmp2 / 60;
    OutMin = tmp2 % 60;
    OutDays = tmp / 24;
    OutHr = tmp % 24;
    // Convert split out times to string
    if (OutDays > 0) ConvertTime = OutDays+"days ";
    ConvertTime = ConvertTime+OutHr+":";
    if (OutMin > 9) { ConvertTime = ConvertTime+OutMin+":"; } else { ConvertTime = ConvertTime+"0"+OutMin+":"; }
    if (OutSecs > 9) { ConvertTime = ConvertTime+OutSecs; } else { ConvertTime = ConvertTime+"0"+OutSecs; }
    if (OutSubSecs > 9) { ConvertTime = ConvertTime+"."+OutSubSecs; } else { ConvertTime = ConvertTime+".0"+OutSubSecs; }
  		
    if (ConvertTime.length() == 0) { return "&nbsp;"; }
    else { return ConvertTime; }
  }
  /* Convert false/true to words */
  public static String decodeBoolean(String inCode) {

    String outString = "UNKNOWN";
  		
    // Only the exact strings "0" and "1" are decoded. Any other value gives "UNKNOWN", and a null
    // value throws.
    if (inCode.compareTo("0") == 0) outString = "FALSE";
    if (inCode.compareTo("1") == 0) outString = "TRUE";
    return outString;
  }
  /* hex decoder for comma delimited mac addresses */
  public static String decodeHexOctet(String inHex) {

    String outString = "";
    int gotComma = 0;
	
    gotComma = inHex.indexOf(",");
    // Only comma-delimited input is decoded. Input without a comma returns "&nbsp;". Each token
    // keeps its characters 2-3, so "0x00,0x1a,0x2b" becomes "001A2B". A token shorter than four
    // characters throws StringIndexOutOfBoundsException.
    if (gotComma > -1) { 
      StringTokenizer hex_octets = new StringTokenizer(inHex,",");
      while (hex_octets.hasMoreTokens()) {
        String octet = hex_octets.nextToken();
        String octLast2 = octet.substring(2,4);
        outString = outString+octLast2;
      }
      outString = outString.toUpperCase();
    }
    if (outString.length()==0) return "&nbsp;";
    else return outString;
  }
}
