/*
 * Builds user-facing error messages for SNMP queries and input checks, and renders them as HTML.
 * Each fill method writes a short header into slot 0 and a longer explanation into slot 1 of an
 * array the caller owns, overwriting what was there. formatErrors then takes such a pair and wraps
 * it in a table with an error icon. Text is stored raw and is escaped only when formatErrors
 * renders it, so printing the array slots directly gives unescaped values.
 */
package com.melbedex.util;

public class SnmpErrors {

//
// Application socket error
//
public static void socketError(String ParmList[], String host) {
  // ParmList must have length at least two or this throws ArrayIndexOutOfBoundsException, and the
  // same holds for every fill method here. A null host appears as the word null in the message.
  ParmList[0] = "Socket error";
  ParmList[1] = "A socket error was encountered attempting " +
    "the SNMP query for host: "+host+".  There may be a problem with " +
    "the network access to this address.";
}

//
// Application I/O error
//
public static void ioError(String ParmList[], String host) {
  ParmList[0] = "I/O error accessing host monitor";
  ParmList[1] = "An I/O error was encountered attempting " +
    "the SNMP query for host: "+host+".  The TCP/IP " +
    "network may be experiencing problems.";
}

//
// Unknown Host error
//
public static void unknownHostError(String ParmList[], String host) {
  ParmList[0] = "Unknown host";
  ParmList[1] = "The host address is not known in this network." +
    "  This error was received while attempting the SNMP query for host: "+host+".  There may be a problem with " +
    "the network access from the server to this address, the address may" +
    " not support SNMP, or the community name may not be correct.";
}

//
// No response received error
//
public static void noResponseError(String ParmList[], String host) {
  ParmList[0] = "No response";
  ParmList[1] = "No response was received while attempting " +
    "the SNMP query for host: "+host+".  There may be a problem with " +
    "the network access from the server to this address, the address may" +
    " not support SNMP, or the community name may not be correct.";
}

//
// Other SNMP error or exception
//
public static void snmpExceptionError(String ParmList[], String host) {
  ParmList[0] = "SNMP exception";
  ParmList[1] = "An exception was received while attempting " +
    "the SNMP query for host: "+host+".  There may be a problem with " +
    "the SNMP query attempted.";
}

//
// Bad refresh Interval Error
//
public static void refreshInvalidError(String ParmList[], String refresh) {
  // No check is made here; the value is only quoted back, and the text states the accepted range
  // as 30 through 399 inclusive.
  ParmList[0] = "Invalid refresh interval";
  ParmList[1] = "The refresh interval field entered is not valid." +
    "  The field read in is: "+refresh+".  The field must be a numeric " +
    "field greater than 29 and less than 400.  Please " +
    "reenter this field.";
}

//
// Bad MIB Type error
//
public static void mibtypeInvalidError(String ParmList[], String MIB) {
  ParmList[0] = "Invalid MIBType";
  ParmList[1] = "The MIB type entered is not valid.  " +
    "The field read in is: "+MIB+".  The field must be " +
    "one of the supported MIBs.  If you continue to have " + 
    "this problem, please doublecheck your installation " +
    "or contact technical support for this product.";
}

//
// No data found for MIB query
//
public static void noDataFound(String ParmList[]) {
  // Methods without a value argument write fixed text only.
  ParmList[0] = "No data found";
  ParmList[1] = "No data was found for the MIB parameters specified.";
}

//
// IPV6 referenced in MIB that we can't handle
//
public static void noIPV6Error(String ParmList[]) {
  ParmList[0] = "IPv6 not supported";
  ParmList[1] = "A MIB variable referencing IPv6 was encountered.  This is not supported.  Please call technical support for this product.";
}

//
// HTML formatter
//
public static StringBuffer formatErrors(String errHeader, String errText) {
  // errHeader goes into an H2 heading beside the icon and errText into a 300-pixel bold cell. Both
  // pass through escapeHtml, so any markup in a message is shown as literal text.
  StringBuffer page = new StringBuffer();

  page.append("<br><center><table><tr>");
  page.append("<td width=25><img src=\"/images/error.gif\" border=\"0\">");
  page.append("</td><td>");
  page.append("<H2>"+escapeHtml(errHeader)+"</H2></td></tr></table>");
  page.append("<table><tr><td width=300>");
  page.append("<b>"+escapeHtml(errText)+"</b>");
  page.append("</td></tr></table>");
  return page;
}

/**
 * Maps the characters < > & " and ' to entities; for example Tom & "Jerry" becomes Tom &amp;
 * &quot;Jerry&quot;. A null input renders as null.
 */
private static String escapeHtml(String value) {
  String text = String.valueOf(value);
  StringBuffer out = new StringBuffer(text.length());
  for (int i = 0; i < text.length(); i++) {
    char c = text.charAt(i);
    switch (c) {
      case '<': out.append("&lt;"); break;
      case '>': out.append("&gt;"); break;
      case '&': out.append("&amp;"); break;
      case '"': out.append("&quot;"); break;
      case '\'': out.append("&#39;"); break;
      default: out.append(c);
    }
  }
  return out.toString();
}

}
