package com.melbedex.util;

/**
 * The host sends its byte counts as IBM System/360 short hexadecimal floating point:
 * a sign bit, a 7-bit base-16 exponent in excess-64 and a 24-bit fraction.
 */
public class IbmToJava {

	public static float convertHex(int hexIn) {
		int fraction = hexIn & 0x00FFFFFF;
		if (fraction == 0)
			return 0;
		int exponent = ((hexIn >>> 24) & 0x7F) - 64;
		double value = (fraction / 16777216.0) * Math.pow(16, exponent);
		if (hexIn < 0)
			value = -value;
		return (float) value;
	}
}
