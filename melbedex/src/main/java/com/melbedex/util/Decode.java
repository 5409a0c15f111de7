/*
 * Converts between characters and single-byte code values in three ways. createEBCDIC maps a
 * one-character string to its code and BackEBCDIC maps a code back, both through chains of
 * comparisons. NewEBCDIC does the reverse lookup through the shared static Letters array, which
 * CreateLetters fills on first use. convertFromEbcdic and convertToEbcdic convert whole byte
 * arrays through the JVM's Cp500 charset and the charset named by the file.encoding property. The
 * lookups fall back to a space or code and report misses on standard error instead of throwing.
 */
package com.melbedex.util;

public class Decode
{
	/**
	 * Every test runs even after a match, and since the literals are distinct at most one assigns.
	 * The input must be exactly one listed character: "A" gives 193 and "a" gives 129, while "AB",
	 * "" or "{" match nothing; a null input throws NullPointerException.
	 */
	public static int createEBCDIC(String inLetter)
	{
		// 32 is the not-found result; no entry below maps to 32, so a return of 32 means no match.
		int intTmp = 32;

		if (inLetter.compareTo("A")==0) intTmp = 193;
		if (inLetter.compareTo("B")==0) intTmp = 194;
		if (inLetter.compareTo("C")==0) intTmp = 195;
		if (inLetter.compareTo("D")==0) intTmp = 196;
		if (inLetter.compareTo("E")==0) intTmp = 197;
		if (inLetter.compareTo("F")==0) intTmp = 198;
		if (inLetter.compareTo("G")==0) intTmp = 199;
		if (inLetter.compareTo("H")==0) intTmp = 200;
		if (inLetter.compareTo("I")==0) intTmp = 201;
		if (inLetter.compareTo("J")==0) intTmp = 209;
		if (inLetter.compareTo("K")==0) intTmp = 210;
		if (inLetter.compareTo("L")==0) intTmp = 211;
		if (inLetter.compareTo("M")==0) intTmp = 212;
		if (inLetter.compareTo("N")==0) intTmp = 213;
		if (inLetter.compareTo("O")==0) intTmp = 214;
		if (inLetter.compareTo("P")==0) intTmp = 215;
		if (inLetter.compareTo("Q")==0) intTmp = 216;
		if (inLetter.compareTo("R")==0) intTmp = 217;
		if (inLetter.compareTo("S")==0) intTmp = 226;
		if (inLetter.compareTo("T")==0) intTmp = 227;
		if (inLetter.compareTo("U")==0) intTmp = 228;
		if (inLetter.compareTo("V")==0) intTmp = 229;
		if (inLetter.compareTo("W")==0) intTmp = 230;
		if (inLetter.compareTo("X")==0) intTmp = 231;
		if (inLetter.compareTo("Y")==0) intTmp = 232;
		if (inLetter.compareTo("Z")==0) intTmp = 233;
		if (inLetter.compareTo("0")==0) intTmp = 240;
		if (inLetter.compareTo("1")==0) intTmp = 241;
		if (inLetter.compareTo("2")==0) intTmp = 242;
		if (inLetter.compareTo("3")==0) intTmp = 243;
		if (inLetter.compareTo("4")==0) intTmp = 244;
		if (inLetter.compareTo("5")==0) intTmp = 245;
		if (inLetter.compareTo("6")==0) intTmp = 246;
		if (inLetter.compareTo("7")==0) intTmp = 247;
		if (inLetter.compareTo("8")==0) intTmp = 248;
		if (inLetter.compareTo("9")==0) intTmp = 249;
		if (inLetter.compareTo("a")==0) intTmp = 129;
		if (inLetter.compareTo("b")==0) intTmp = 130;
		if (inLetter.compareTo("c")==0) intTmp = 131;
		if (inLetter.compareTo("d")==0) intTmp = 132;
		if (inLetter.compareTo("e")==0) intTmp = 133;
		if (inLetter.compareTo("f")==0) intTmp = 134;
		if (inLetter.compareTo("g")==0) intTmp = 135;
		if (inLetter.compareTo("h")==0) intTmp = 136;
		if (inLetter.compareTo("i")==0) intTmp = 137;
		if (inLetter.compareTo("j")==0) intTmp = 145;
		if (inLetter.compareTo("k")==0) intTmp = 146;
		if (inLetter.compareTo("l")==0) intTmp = 147;
		if (inLetter.compareTo("m")==0) intTmp = 148;
		if (inLetter.compareTo("n")==0) intTmp = 149;
		if (inLetter.compareTo("o")==0) intTmp = 150;
		if (inLetter.compareTo("p")==0) intTmp = 151;
		if (inLetter.compareTo("q")==0) intTmp = 152;
		if (inLetter.compareTo("r")==0) intTmp = 153;
		if (inLetter.compareTo("s")==0) intTmp = 162;
		if (inLetter.compareTo("t")==0) intTmp = 163;
		if (inLetter.compareTo("u")==0) intTmp = 164;
		if (inLetter.compareTo("v")==0) intTmp = 165;
		if (inLetter.compareTo("w")==0) intTmp = 166;
		if (inLetter.compareTo("x")==0) intTmp = 167;
		if (inLetter.compareTo("y")==0) intTmp = 168;
		if (inLetter.compareTo("z")==0) intTmp = 169;
		// A real space gets 64, kept apart from the 32 not-found default.
		if (inLetter.compareTo(" ")==0) intTmp = 64;
  		if (inLetter.compareTo(".")==0) intTmp = 75;
  		if (inLetter.compareTo("<")==0) intTmp = 76;
  		if (inLetter.compareTo("(")==0) intTmp = 77;
  		if (inLetter.compareTo("&")==0) intTmp = 80;
  		if (inLetter.compareTo("!")==0) intTmp = 90;
  		if (inLetter.compareTo("$")==0) intTmp = 91;
  		if (inLetter.compareTo("*")==0) intTmp = 92;
  		if (inLetter.compareTo(")")==0) intTmp = 93;
  		if (inLetter.compareTo("-")==0) intTmp = 96;
  		if (inLetter.compareTo("/")==0) intTmp = 97;
  		if (inLetter.compareTo(",")==0) intTmp = 107;
  		if (inLetter.compareTo("%")==0) intTmp = 108;
  		if (inLetter.compareTo("_")==0) intTmp = 109;
  		if (inLetter.compareTo(">")==0) intTmp = 110;
  		if (inLetter.compareTo("?")==0) intTmp = 111;
  		if (inLetter.compareTo(":")==0) intTmp = 122;
  		if (inLetter.compareTo("#")==0) intTmp = 123;
  		if (inLetter.compareTo("@")==0) intTmp = 124;
  		if (inLetter.compareTo("=")==0) intTmp = 126;
  		if (inLetter.compareTo("\"")==0) intTmp = 127;
  		if (inLetter.compareTo("[")==0) intTmp = 173;
		// Reports each unmatched input on standard error; for example "{" prints "inLetter not
		// found:{" and the method returns 32.
		if (intTmp ==32 && inLetter.compareTo(" ") != 0)
		{
		  System.err.println("inLetter not found:"+inLetter);
		}
		return intTmp;
	}

	/**
	 * Reverse of createEBCDIC over the same code set, so 193 gives "A" and 240 gives "0". Any code
	 * not listed, such as 65 or a negative number, keeps the default space.
	 */
	public static String BackEBCDIC(int inNum)
	{
		String strTmp = " ";

		// Code 0 also yields a space, but unlike 64 it is still reported below.
		if (inNum == 0)	strTmp=" ";
		if (inNum == 64)		strTmp=" ";
		if (inNum == 75)	strTmp=".";
		if (inNum == 76)	strTmp="<";
		if (inNum == 77)	strTmp="(";
		if (inNum == 80)	strTmp="&";
		if (inNum == 90)	strTmp="!";
		if (inNum == 91)	strTmp="$";
		if (inNum == 92)	strTmp="*";
		if (inNum == 93)	strTmp=")";
		if (inNum == 96)	strTmp="-";
		if (inNum == 97)	strTmp="/";
		if (inNum == 107)	strTmp=",";
		if (inNum == 108)	strTmp="%";
		if (inNum == 109)	strTmp="_";
		if (inNum == 110)	strTmp=">";
		if (inNum == 111)	strTmp="?";
		if (inNum == 122)	strTmp=":";
		if (inNum == 123)	strTmp="#";
		if (inNum == 124)	strTmp="@";
		if (inNum == 126)	strTmp="=";
		if (inNum == 127)	strTmp="\"";
		if (inNum == 193)	strTmp="A";
		if (inNum == 194)	strTmp="B";
		if (inNum == 195)	strTmp="C";
		if (inNum == 196)	strTmp="D";
		if (inNum == 197)	strTmp="E";
		if (inNum == 198)	strTmp="F";
		if (inNum == 199)	strTmp="G";
		if (inNum == 200)	strTmp="H";
		if (inNum == 201)	strTmp="I";
		if (inNum == 209)	strTmp="J";
		if (inNum == 210)	strTmp="K";
		if (inNum == 211)	strTmp="L";
		if (inNum == 212)	strTmp="M";
		if (inNum == 213)	strTmp="N";
		if (inNum == 214)	strTmp="O";
		if (inNum == 215)	strTmp="P";
		if (inNum == 216)	strTmp="Q";
		if (inNum == 217)	strTmp="R";
		if (inNum == 226)	strTmp="S";
		if (inNum == 227)	strTmp="T";
		if (inNum == 228)	strTmp="U";
		if (inNum == 229)	strTmp="V";
		if (inNum == 230)	strTmp="W";
		if (inNum == 231)	strTmp="X";
		if (inNum == 232)	strTmp="Y";
		if (inNum == 233)	strTmp="Z";
		if (inNum == 240)	strTmp="0";
		if (inNum == 241)	strTmp="1";
		if (inNum == 242)	strTmp="2";
		if (inNum == 243)	strTmp="3";
		if (inNum == 244)	strTmp="4";
		if (inNum == 245)	strTmp="5";
		if (inNum == 246)	strTmp="6";
		if (inNum == 247)	strTmp="7";
		if (inNum == 248)	strTmp="8";
		if (inNum == 249)	strTmp="9";
		if (inNum == 129)	strTmp="a";
		if (inNum == 130)	strTmp="b";
		if (inNum == 131)	strTmp="c";
		if (inNum == 132)	strTmp="d";
		if (inNum == 133)	strTmp="e";
		if (inNum == 134)	strTmp="f";
		if (inNum == 135)	strTmp="g";
		if (inNum == 136)	strTmp="h";
		if (inNum == 137)	strTmp="i";
		if (inNum == 145)	strTmp="j";
		if (inNum == 146)	strTmp="k";
		if (inNum == 147)	strTmp="l";
		if (inNum == 148)	strTmp="m";
		if (inNum == 149)	strTmp="n";
		if (inNum == 150)	strTmp="o";
		if (inNum == 151)	strTmp="p";
		if (inNum == 152)	strTmp="q";
		if (inNum == 153)	strTmp="r";
		if (inNum == 162)	strTmp="s";
		if (inNum == 163)	strTmp="t";
		if (inNum == 164)	strTmp="u";
		if (inNum == 165)	strTmp="v";
		if (inNum == 166)	strTmp="w";
		if (inNum == 167)	strTmp="x";
		if (inNum == 168)	strTmp="y";
		if (inNum == 169)	strTmp="z";
		if (inNum == 173)	strTmp="[";
		// This is a reference comparison; the default and the space assignments use the same
		// interned literal, so every space result compares equal. Only code 64 is exempt, so 0 and
		// every unlisted code print a message.
		if (strTmp ==" " && inNum != 64)
		{
		  System.err.println("strTmp not found:"+inNum);
		}
		return strTmp;
	}

	/**
	 * Lookup table indexed by code value and shared by every NewEBCDIC call; it is null until
	 * CreateLetters runs, and slots not assigned there stay null.
	 */
	public static String[] Letters;
	
	/**
	 * Allocates a fresh 300-slot array and fills it with the same code-to-character pairs as
	 * BackEBCDIC, plus slots 0 to 8 as spaces and slot 9 as a comma. Calling it again replaces the
	 * shared array.
	 */
	public static void CreateLetters()
	{
		Letters = new String[300];
		Letters[0] = " ";
		Letters[1] = " ";
		Letters[2] = " ";
		Letters[3] = " ";
		Letters[4] = " ";
		Letters[5] = " ";
		Letters[6] = " ";
		Letters[7] = " ";
		Letters[8] = " ";
		Letters[9] = ",";
		Letters[64] = " ";
		Letters[75] = ".";
		Letters[76] = "<";
		Letters[77] = "(";
		Letters[80] = "&";
		Letters[90] = "!";
		Letters[91] = "$";
		Letters[92] = "*";
		Letters[93] = ")";
		Letters[96] = "-";
		Letters[97] = "/";
		Letters[107] = ",";
		Letters[108] = "%";
		Letters[109] = "_";
		Letters[110] = ">";
		Letters[111] = "?";
		Letters[122] = ":";
		Letters[123] = "#";
		Letters[124] = "@";
		Letters[126] = "="; 
		Letters[127] = "\"";
		Letters[129] = "a";
		Letters[130] = "b";
		Letters[131] = "c";
		Letters[132] = "d";
		Letters[133] = "e";
		Letters[134] = "f";
		Letters[135] = "g";
		Letters[136] = "h";
		Letters[137] = "i";
		Letters[145] = "j";
		Letters[146] = "k";
		Letters[147] = "l";
		Letters[148] = "m";
		Letters[149] = "n";
		Letters[150] = "o";
		Letters[151] = "p";
		Letters[152] = "q";
		Letters[153] = "r";
		Letters[162] = "s";
		Letters[163] = "t";
		Letters[164] = "u";
		Letters[165] = "v";
		Letters[166] = "w";
		Letters[167] = "x";
		Letters[168] = "y";
		Letters[169] = "z";
		Letters[173] = "[";
		Letters[193] = "A";
		Letters[194] = "B";
		Letters[195] = "C";
		Letters[196] = "D";
		Letters[197] = "E";
		Letters[198] = "F";
		Letters[199] = "G";
		Letters[200] = "H";
		Letters[201] = "I";
		Letters[209] = "J";
		Letters[210] = "K";
		Letters[211] = "L";
		Letters[212] = "M";
		Letters[213] = "N";
		Letters[214] = "O";
		Letters[215] = "P";
		Letters[216] = "Q";
		Letters[217] = "R";
		Letters[226] = "S";
		Letters[227] = "T";
		Letters[228] = "U";
		Letters[229] = "V";
		Letters[230] = "W";
		Letters[231] = "X";
		Letters[232] = "Y";
		Letters[233] = "Z";
		Letters[240] = "0";
		Letters[241] = "1";
		Letters[242] = "2";
		Letters[243] = "3";
		Letters[244] = "4";
		Letters[245] = "5";
		Letters[246] = "6";
		Letters[247] = "7";
		Letters[248] = "8";
		Letters[249] = "9";
	}

	/**
	 * Table-driven reverse lookup; unlike BackEBCDIC, codes 1 to 9 come from the extra table slots
	 * and unassigned slots below 250 return a space without a message.
	 */
	public static String NewEBCDIC(int inNum)
	{
		String strTmp = " ";
		try
		{
			// On first use Letters is null, so reading Letters[249] throws NullPointerException
			// and the catch builds the table; afterwards Letters[249] holds "9", the length test
			// is false, and the existing table is reused.
			if (Letters[249].length()==0) CreateLetters();
		} catch (Exception ex)
		{
		  CreateLetters();
		}
		// Codes of 250 and above skip the lookup and keep the space; a negative code throws
		// ArrayIndexOutOfBoundsException. An unassigned slot, such as 65, yields null here.
		if(inNum < 250) strTmp = Letters[inNum];
		// Reference test against the interned space: codes 0 to 8 and 250 or more are reported, 64
		// is not, and a null from an unassigned slot is not equal to " " so it passes without a
		// message.
		if (strTmp ==" " && inNum != 64)
		{
		  System.err.println("strTmp not found:"+inNum);
		}
		// Null from an unassigned slot becomes a space after the report check, so 65 returns " "
		// silently.
		if (strTmp == null) strTmp = " ";
		return strTmp;
	}

	/**
	 * Decodes the bytes as Cp500, re-encodes the text in the file.encoding charset, then builds
	 * the result from those bytes with the default charset.
	 */
	public static String convertFromEbcdic(byte[] toBeConverted)
	{
		byte convertedArr[] = null;
		try
		{
			char[] unicodeArr = new String(toBeConverted, "Cp500").toCharArray();
			convertedArr = new String(unicodeArr).getBytes(
			  System.getProperty ("file.encoding"));
		}
		catch (java.io.UnsupportedEncodingException uee)
		{}

		// If either charset name is unsupported, the empty catch leaves convertedArr null and this
		// constructor then throws NullPointerException; a null input array throws
		// NullPointerException at the first decode.
		return new String(convertedArr);
	}
	/**
	 * Reads the bytes in the default encoding and encodes them as Cp500. The returned String holds
	 * those EBCDIC bytes one char per byte (ISO-8859-1), so getBytes("ISO-8859-1") gives them back.
	 */
	public static String convertToEbcdic(byte[] toBeConverted)
	{
		byte convertedArr[] = null;
		try
		{
			// The input is read in the file.encoding charset; "CP500" names the same charset as
			// "Cp500" above because charset lookup ignores case.
			char[] unicodeArr = new String(toBeConverted,
                        System.getProperty ("file.encoding")).toCharArray();
			convertedArr = new String(unicodeArr).getBytes("CP500");
		}
		catch (java.io.UnsupportedEncodingException uee)
		{}
		// ISO-8859-1 maps each byte 0 to 255 to the char of equal value, so no byte is lost: input
		// "A" encodes to byte 193 and comes back as char U+00C1. The same null failure as in
		// convertFromEbcdic applies if the charset is unsupported.
		return new String(convertedArr, java.nio.charset.StandardCharsets.ISO_8859_1);
	}

}
