package com.melbedex.util.bean;

import com.melbedex.services.protocol.Command_123;

import java.util.Vector;

/**
 * Class retrieving link view data through Command_123
 */
public class LinkView
{
	
	Vector dataStringVec = new Vector();
	String currentValueAt;
	int[] intInfoArr=new int[3];
	int noEntries;
	int noLinkNotAvail;
	int noDevNotAvail;
	int monInterval;
	double[] doubleInfoArr=new double[2];
	double totalBytesIn;
	double totalBytesOut;

	/**
	 * Default constructor
	 */
	public LinkView()
	{
		currentValueAt = null;
		noEntries=0;
		noLinkNotAvail=0;
		noDevNotAvail=0;

		totalBytesIn=0;
		totalBytesOut=0;
	}
	/**
	 * @return a reference of dataStringVec of LinkView
	 */
	public Vector getDataStringVec()
	{
		return dataStringVec;
	}
	/**
	 * Method to return number of entries in the link view data
	 * @param host: address of host to be monitored
	 * @param port: port number of host to be monitored
	 * @return int: number of entries, or -1 if the port number is invalid
	 */
	public int getNoEntries(String host,String port)
	{
	    short portNum = 0;
	    try {
	        portNum = Short.parseShort(port);
	    }
	    catch(NumberFormatException e) {
	        dataStringVec=null;
	        return -1;
	    }
		noEntries=Command_123.getLinkViewData(host,portNum,dataStringVec,intInfoArr,doubleInfoArr);
		return noEntries;
	}
	/**
	 * @param row: row in which the string array is stored
	 * @param column: column in which the cell value is stored in the string array
	 * @return String: string value
	 */
	public String getCurrentValueAt(int row, int column)
	{
		currentValueAt=((String[])dataStringVec.elementAt(row))[column];
		return 	currentValueAt;
	}
	/**
	 * @return int: number of links not available
	 */
	public int getNoLinkNotAvail()
	{
		noLinkNotAvail=intInfoArr[0];
		return noLinkNotAvail;
	}
	/**
	 * @return int: number of devices not available
	 */
	public int getNoDevNotAvail()
	{
		noDevNotAvail=intInfoArr[1];
		return noDevNotAvail;
	}
	/**
	 * @return int: monitor interval value
	 */
	public int getMonInterval()
	{
		monInterval=intInfoArr[2];
		return monInterval;
	}
	
	
	/**
	 * @return double: total bytes received
	 */
	public double getTotalBytesIn()
	{
		totalBytesIn=doubleInfoArr[0];
		return totalBytesIn;
	}
	
	/**
	 * @return double: total bytes transmitted
	 */
	public double getTotalBytesOut()
	{
		totalBytesOut=doubleInfoArr[1];
		return  totalBytesOut;
	}
		
}
