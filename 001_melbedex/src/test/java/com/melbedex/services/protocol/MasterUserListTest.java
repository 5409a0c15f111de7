package com.melbedex.services.protocol;

import static org.junit.Assert.assertEquals;

import com.melbedex.util.CFunctions;
import com.melbedex.util.Decode;

import org.junit.Test;

/** The scramble the user lists travel in (add, delete and list of user ids), and its reverse. */
public class MasterUserListTest {

	static final String CLEAR = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	@Test
	public void scrambledIdsComeBackInClearThroughEbcdic() {
		String sent = CFunctions.encodeString(CLEAR);
		assertEquals(36, sent.length());
		assertEquals("*%$A#", sent.substring(0, 5));
		StringBuffer back = new StringBuffer();
		for (int i = 0; i < sent.length(); i++)
			back.append(Decode.BackEBCDIC(Decode.createEBCDIC(sent.substring(i, i + 1))));
		assertEquals(sent, back.toString());
		assertEquals(CLEAR, GetUserId.decodeString(back.toString()));
	}

	@Test
	public void onlyLettersAndDigitsAreKept() {
		assertEquals("OP1", GetUserId.decodeString(CFunctions.encodeString("OP#1")));
	}
}
