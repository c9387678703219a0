/*
 * Checks that Base64.decode restores exactly the bytes Base64.encode produced for 200 seeded
 * random bytes.
 */
package com.privino.connector.handler;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import java.util.Random;

public class Base64Test {

	@Test
	public void decodesWhatEncodeWroteAcrossItsLineBreaks() {
		byte[] data = new byte[200];
		new Random(3).nextBytes(data);
		assertArrayEquals(data, Base64.decode(Base64.encode(data)));
	}
}
