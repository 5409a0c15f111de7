package com.melbedex.services.protocol;

import java.util.Vector;

/**
 * The names of the resources the host monitor knows, by address, from its resource list
 * (command 6, Command_6.getAvailableResources).
 */
public class GetServerNames {

	/**
	 * Fills Addresses (dotted decimal) and Names (trimmed) and returns how many there are;
	 * a negative value is the error code of Command_6.
	 */
	public static int getNames(String host, short portNum, String[] Addresses, String[] Names) {

		Vector serverAddrVec = new Vector();
		Vector serverNameVec = new Vector();
		Vector bytesSentVec = new Vector();
		short[] infoArr = new short[2];

		int noEntries = Command_6.getAvailableResources(host, portNum, serverAddrVec,
				serverNameVec, bytesSentVec, infoArr);
		if (noEntries < 0)
			return noEntries;

		int count = 0;
		for (int i = 0; i < noEntries; i++) {
			Addresses[i] = serverAddrVec.elementAt(i).toString();
			Names[i] = serverNameVec.elementAt(i).toString().trim();
			count++;
		}
		return count;
	}
}
