package com.melbedex.util;

/**
 * Maps between the VTAM buffer pool codes 0 to 11 the host uses and the pool names
 * SelectVtam offers, in the form's order.
 */
public class VtamFunctions
{
	private static final String[] POOLS = { "IOBuf", "BSBuf", "LPBuf", "XDBuf", "LFBuf", "CRPLBuf",
		"SFBuf", "SPBuf", "APBuf", "TIBuf", "CRA4", "CRA8" };

	/**
	 * Returns the pool name for a code, such as 0 giving "IOBuf". Any code outside 0 to 11
	 * gives "Unknown".
	 */
	public static String getBufferNameString(int Code)
	{
		if (Code < 0 || Code >= POOLS.length)
			return "Unknown";
		return POOLS[Code];
	}

	/**
	 * Returns the code for a pool name, such as "CRA8" giving 11; any other name gives 99.
	 */
	public static int getBufferNameInt(String Name)
	{
		for (int i = 0; i < POOLS.length; i++)
			if (POOLS[i].compareTo(Name) == 0) return i;
		return 99;
	}
}
