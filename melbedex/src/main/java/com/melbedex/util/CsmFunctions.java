/*
 * Translates between the numeric buffer codes 0 to 9 and their text names, each direction a chain
 * of exact equality tests with a fallback value when nothing matches.
 */
package com.melbedex.util;

public class CsmFunctions
{

	public static String getBufferNameString(int Code)
	{
		// Codes outside 0 to 9, including negatives, pass every test and return "Unknown"; for
		// example code 6 gives "DSP16K".
		String outString = "Unknown";
		if (Code == 0) outString ="ECSA4K";
		if (Code == 1) outString ="ECSA16K";
		if (Code == 2) outString ="ECSA32K";
		if (Code == 3) outString ="ECSA60K";
		if (Code == 4) outString ="ECSA180K";
		if (Code == 5) outString ="DSP4K";
		if (Code == 6) outString ="DSP16K";
		if (Code == 7) outString ="DSP32K";
		if (Code == 8) outString ="DSP60K";
		if (Code == 9) outString ="DSP180K";
		return outString;
	}

	public static int getBufferNameInt(String Name)
	{
		// 99 marks an unmatched name. Matching is exact and case-sensitive against the spaced,
		// lowercase-k forms, so "DSP 16k" gives 6 while "DSP16K" gives 99; a null name throws
		// NullPointerException from compareTo.
		int outInt = 99;
		if (Name.compareTo("ECSA 4k") == 0) outInt =0;
		if (Name.compareTo("ECSA 16k") == 0) outInt =1;
		if (Name.compareTo("ECSA 32k") == 0) outInt =2;
		if (Name.compareTo("ECSA 60k") == 0) outInt =3;
		if (Name.compareTo("ECSA 180k") == 0) outInt =4;
		if (Name.compareTo("DSP 4k") == 0) outInt =5;
		if (Name.compareTo("DSP 16k") == 0) outInt =6;
		if (Name.compareTo("DSP 32k") == 0) outInt =7;
		if (Name.compareTo("DSP 60k") == 0) outInt =8;
		if (Name.compareTo("DSP 180k") == 0) outInt =9;
		return outInt;
	}
}
