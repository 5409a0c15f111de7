/*
 * Checks IbmToJava's float conversion and Decode's EBCDIC conversions against fixed values.
 */
package com.melbedex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The host's number and text formats, which every report reads. */
public class ConversionTest {

	@Test
	public void ibmShortFloatsBecomeJavaFloats() {
		assertEquals(0f, IbmToJava.convertHex(0x00000000), 0);
		// Exponent 0x41 - 64 = 1 and fraction 0x100000 / 2^24 = 1/16, so the value is 1/16 × 16 =
		// 1.
		assertEquals(1f, IbmToJava.convertHex(0x41100000), 0);
		assertEquals(1000f, IbmToJava.convertHex(0x433E8000), 0);
		// The sign bit makes the value negative. 0x42 gives exponent 2, and 0x640000 / 2^24 × 256
		// = 100.
		assertEquals(-100f, IbmToJava.convertHex(0xC2640000), 0);
		assertEquals(5.5f, IbmToJava.convertHex(0x41580000), 0);
		assertEquals(0.25f, IbmToJava.convertHex(0x40400000), 0);
		// 123456789 has no exact float, and floats near it are 8 apart, hence the tolerance of 8.
		assertEquals(123456789f, IbmToJava.convertHex(0x4775BCD1), 8);
	}

	@Test
	public void ebcdicTextIsReadAsCodePage500() throws Exception {
		byte[] b = { (byte) 0xC1, (byte) 0x81, (byte) 0xE9, (byte) 0xA9, 0x40, (byte) 0xF0, (byte) 0xF9, 0x4B, 0x5A };
		assertEquals("AaZz 09.]", Decode.convertFromEbcdic(b));
		assertEquals("A", Decode.BackEBCDIC(0xC1));
		assertEquals(0xF7, Decode.createEBCDIC("7"));
		// convertToEbcdic returns a String holding one byte per char, read back here through
		// ISO-8859-1.
		assertArrayEquals(new byte[] { (byte) 0xC1, (byte) 0x81, 0x40 }, Decode.convertToEbcdic("Aa ".getBytes()).getBytes("ISO-8859-1"));
	}
}
