/*
 * Sends a text command to the host monitor and appends the decoded output to an HTML page buffer,
 * or replaces the buffer with a formatted error. getFromHost writes the same framed header the
 * other commands use, with command code 0x0119 and a user ID padded to eight characters. The
 * command follows, converted one character at a time to EBCDIC. It then reads a status, an entry
 * count and length-prefixed records. escapeHtml is applied to every decoded byte and to caller
 * text placed in error messages.
 */
package com.melbedex.services.protocol;

import com.melbedex.util.CErrors;
import com.melbedex.util.Decode;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * DoNetstat sends a command to a host monitor and appends the returned
 * output to a page.
 */

public class DoNetstat {

    /**
     * On success page is appended to; on any failure its earlier contents are discarded. A
     * UserIDIn longer than eight characters makes the padding substring throw, which ends in the
     * generic error text.
     */
    public static void getFromHost(String hostToDo,int PortIn,String inCmd,String UserIDIn,StringBuffer page) {
        Socket echoSocket = null;
        InetAddress iAddr = null;
        InputStream datain = null;
        boolean gotError = false;
        String errHeader = "";
        String errText = "";
        try {
            iAddr = InetAddress.getByName(hostToDo);
            echoSocket = new Socket(iAddr,PortIn);
            OutputStream rawOut = echoSocket.getOutputStream();
            InputStream rawIn = echoSocket.getInputStream();
            BufferedOutputStream buffOut = new BufferedOutputStream(rawOut);
            DataOutputStream dOut = new DataOutputStream(buffOut);
            DataInputStream dataIn = new DataInputStream(rawIn);
            int PCode1 = 0xFE;
            int PCode2 = 0xFE;
            int PCode3 = 3;
            int PCode4 = 0x11;
            short CommandCode = 0x0119;
            String UserID = "        ";
            String Password = "12345678";
            String Reserved = "1234567890123456";
            // 48 header bytes plus one per command character; for "Netstat -a" that is 48 + 10 =
            // 58.
            int DataTemp = 48 + (inCmd.length());
            short DataLength = (short)DataTemp;
            dOut.write(0);dOut.write(0);dOut.write(0);dOut.write(0);
            dOut.writeShort(PortIn);
            dOut.writeShort(DataLength);                    
            dOut.write(PCode1);
            dOut.write(PCode2);
            dOut.write(PCode3);
            dOut.write(PCode4);
            dOut.writeShort(CommandCode);
            // m is the padding needed to reach eight bytes: "ABC" gives m = 5 and becomes "ABC"
            // followed by five spaces.
            int m = (8-UserIDIn.length());
            String tmp = "        ";
            UserID = UserIDIn + tmp.substring(0,m);
            dOut.writeBytes(UserID);
            dOut.writeBytes(Password);
            dOut.writeBytes(Reserved);
            short CmdLength = (short)inCmd.length();
            dOut.writeShort(CmdLength);                //"Netstat -a"
            int CmdOut = 0x20;
            int s = 0;
            // s and t advance together, so substring(s,t) is always a single character, sent as
            // one EBCDIC byte.
            for (int t = 1;s < CmdLength;s++,t++) {
                CmdOut = Decode.createEBCDIC(inCmd.substring(s,t));
                dOut.write(CmdOut);
            }
            dOut.flush();
            DataInputStream input = new DataInputStream(echoSocket.getInputStream());
            short RC = input.readShort();
            short Reason = input.readShort();
            int SumReset=input.readInt();
            // Unlike the two-byte counts of the other commands, this entry count is four bytes,
            // after RC, reason and a four-byte field.
            int NoEntriesIn = input.readInt();
            // Capping at 20000 bounds how many records are read and appended.
            if (NoEntriesIn > 20000) {
                NoEntriesIn = 20000;
            }
            // A non-zero RC still lets the records be read; the page is replaced with the error
            // afterwards.
            if (RC != 0) {
                errHeader = "Error doing command: " + escapeHtml(inCmd);
                errText = "An error has occurred while performing the command: " + escapeHtml(inCmd)
                          + ".  Return Code: " + RC + " Reason:" + Reason + ".";
                gotError = true;
            }
            short CmdLength2; 
            int CmdByte1;
            for (int t = 0;t < NoEntriesIn;t++) {
                // Each record is a two-byte length followed by that many bytes.
                CmdLength2 = input.readShort();
                s = 0;
                // Records over 18 bytes start a new line and print every byte; shorter ones print
                // only from index 9 on, so a 12-byte record shows 3 characters.
                if (CmdLength2 > 18) {
                    page.append("<BR>");
                }
                for (;s < CmdLength2; s++) {
                    CmdByte1 = input.readUnsignedByte();
                    String Str1;
                    if (CmdLength2 > 18) {
                        // Escaping makes host output such as < display as text instead of markup.
                        Str1 = escapeHtml(Decode.NewEBCDIC(CmdByte1));
                        page.append(Str1);
                    } else {
                        if (s > 8) {
                            Str1 = escapeHtml(Decode.NewEBCDIC(CmdByte1));
                            page.append(Str1);
                        }
                    }
                }
            }
            input.close(); 
            echoSocket.close();
        } catch (UnknownHostException e) {
            // Caught ahead of the generic handler so a name-lookup failure gets its own message.
            errHeader = "Unknown host";
            errText = "An error was encountered accessing the host monitor at address: "
                      + escapeHtml(hostToDo) + " port: " + PortIn + ".  The host monitor, MVS host, or TCP/IP may not "
                      + "be active.";
            gotError = true;
        } catch(Exception e) {
            errHeader = "Error accessing host monitor";
            errText = "An error was encountered accessing the host monitor at address: "
                      + escapeHtml(hostToDo) + " port: " + PortIn + ".  The host monitor, MVS host, TCP/IP, or TCP/IP "
                      + "network may be experiencing problems.  Please "
                      + "check errors at the host monitor started task and "
                      + "the command processor.";
            gotError = true;
        } finally {
            if (echoSocket != null) {
                try {
                    echoSocket.close();
                } catch (Exception e) {
                }
            }
        }
        // Replace the page contents with the error text so the caller sees it
        if (gotError && page != null) {
           // setLength(0) drops any records appended before the failure, leaving only the error.
           page.setLength(0);
           page.append(CErrors.formatErrors(errHeader,errText));
        }
    }

    private static String escapeHtml(String text) {
        // String.valueOf turns a null argument into the text "null", so escapeHtml(null) returns
        // "null".
        String value = String.valueOf(text);
        StringBuffer out = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                // Only these five characters are replaced; for example "a<b" becomes "a&lt;b", and
                // the buffer grows past its initial size as needed.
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
