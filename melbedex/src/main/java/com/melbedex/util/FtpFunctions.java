/*
 * Turns a three-digit FTP reply code string into a fixed English description by testing it against
 * each listed code in turn, returning "Unknown" when none matches.
 */
package com.melbedex.util;

public class FtpFunctions
{
	public static String decodeLastReply(String LastReply)
	{
		// Matching is exact string equality, so the input must be just the three digits: " 200",
		// "200 " or "200 Command okay" all give "Unknown". A null reply throws
		// NullPointerException from compareTo.
		String outString = "Unknown";
		if (LastReply.compareTo("000") == 0)outString="FTP subcommand contains incorrect parameter.";
		if (LastReply.compareTo("110") == 0)outString="Restart marker reply.";
		// The text "nnn" is returned as is; no minutes value from the server's reply is put in.
		if (LastReply.compareTo("120") == 0)outString="Service ready in nnn minutes.";
		if (LastReply.compareTo("125") == 0)outString="Data connection open. transfer starting.";
		if (LastReply.compareTo("150") == 0)outString="File status okay.  Opening data connection.";
		if (LastReply.compareTo("200") == 0)outString="Command okay.";
		// 202 and 502 return the same text, so a caller cannot tell those two codes apart from the
		// description alone.
		if (LastReply.compareTo("202") == 0)outString="Command not implemented.";
		if (LastReply.compareTo("208") == 0)outString="Unable to delete data set/expiration date not passed.";
		if (LastReply.compareTo("211") == 0)outString="System status, or system help reply.";
		if (LastReply.compareTo("212") == 0)outString="Directory status.";
		if (LastReply.compareTo("213") == 0)outString="File status.";
		if (LastReply.compareTo("214") == 0)outString="Help message.";
		// Some entries carry host-specific wording, such as this one and the data set text for
		// 208, rather than a generic meaning.
		if (LastReply.compareTo("215") == 0)outString="MVS is the operating system of this server.";
		if (LastReply.compareTo("220") == 0)outString="Service ready for new user.";
		if (LastReply.compareTo("221") == 0)outString="Quit command received.";
		if (LastReply.compareTo("225") == 0)outString="Data connection open. no transfer.";
		if (LastReply.compareTo("226") == 0)outString="Closing connection.  Action successful.";
		// The address and port placeholders are fixed text; the numbers in a server's actual
		// passive reply are not parsed or shown here.
		if (LastReply.compareTo("227") == 0)outString="Entering Passive Mode (h1,h2,h3,h4,p1,p2).";
		if (LastReply.compareTo("230") == 0)outString="User logged in, proceed.";
		if (LastReply.compareTo("250") == 0)outString="Requested file action okay, completed.";
		if (LastReply.compareTo("257") == 0)outString="PATHNAME created.";
		if (LastReply.compareTo("331") == 0)outString="User name okay, need password.";
		if (LastReply.compareTo("332") == 0)outString="Supply minidisk password using account.";
		if (LastReply.compareTo("350") == 0)outString="Requested file action pending information.";
		if (LastReply.compareTo("421") == 0)outString="Service not available.";
		if (LastReply.compareTo("425") == 0)outString="Can't open data connection.";
		if (LastReply.compareTo("426") == 0)outString="Connection closed; transfer ended abnormally.";
		if (LastReply.compareTo("450") == 0)outString="File action not taken. File busy.";
		if (LastReply.compareTo("451") == 0)outString="Requested action abended: local error.";
		if (LastReply.compareTo("452") == 0)outString="Action not taken. Insufficient storage.";
		if (LastReply.compareTo("500") == 0)outString="Syntax error, command unrecognized.";
		if (LastReply.compareTo("501") == 0)outString="Syntax error in parameters or arguments.";
		if (LastReply.compareTo("502") == 0)outString="Command not implemented.";
		if (LastReply.compareTo("503") == 0)outString="Bad sequence of commands.";
		if (LastReply.compareTo("504") == 0)outString="Command not implemented for parameter.";
		if (LastReply.compareTo("530") == 0)outString="Not logged in.";
		if (LastReply.compareTo("532") == 0)outString="Need account for storing files.";
		if (LastReply.compareTo("550") == 0)outString="Action not taken.  File unavailable or not found.";
		if (LastReply.compareTo("551") == 0)outString="Action abended: page type unknown.";
		if (LastReply.compareTo("552") == 0)outString="File action abended.  Exceeded storage.";
		if (LastReply.compareTo("553") == 0)outString="Action not taken.  File name not allowed.";
		if (LastReply.compareTo("554") == 0)outString="Transfer aborted.  Unsupported SQL statement.";
		// Every test runs even after a match, but the codes are distinct, so at most one
		// assignment happens and the order of the tests does not change the result.
		return outString;
	}
}
