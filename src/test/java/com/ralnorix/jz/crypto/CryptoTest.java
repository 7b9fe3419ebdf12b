/*
 * Checks RsaSigner against the JDK's SHA1withRSA verifier, and the package's Base64 against
 * java.util.Base64, including the null returned for bad input.
 */
package com.ralnorix.jz.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Random;

import org.junit.Test;

public class CryptoTest {

	@Test
	public void signatureVerifiesWithThePublicKeyAndBadKeysGiveNull() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// A new 1024-bit key on each run; the private key is passed as Base64 of its PKCS#8
		// encoding.
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		String key = java.util.Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded());

		String signed = RsaSigner.sign("order_id=42&amount=6元", key);
		// Verifies over UTF-8 bytes; the non-ASCII character in the text makes the charset matter.
		Signature verifier = Signature.getInstance("SHA1WithRSA");
		verifier.initVerify(pair.getPublic());
		verifier.update("order_id=42&amount=6元".getBytes("UTF-8"));
		assertTrue(verifier.verify(java.util.Base64.getDecoder().decode(signed)));

		// Both non-Base64 text and a three-byte key that is not a valid key give null instead of
		// throwing.
		assertNull(RsaSigner.sign("text", "not base64!"));
		assertNull(RsaSigner.sign("text", java.util.Base64.getEncoder().encodeToString(new byte[] { 1, 2, 3 })));
	}

	@Test
	public void base64RoundTripsEveryLengthAndRejectsInvalidInput() {
		// The seed is fixed; lengths 0 to 9 cover each length mod 3, with and without padding.
		Random random = new Random(7);
		for (int length = 0; length <= 9; length++) {
			byte[] data = new byte[length];
			random.nextBytes(data);
			String encoded = Base64.encode(data);
			assertEquals(java.util.Base64.getEncoder().encodeToString(data), encoded);
			assertArrayEquals(data, Base64.decode(encoded));
		}
		// Line breaks inside the input are skipped.
		assertArrayEquals(new byte[] { 'h', 'i' }, Base64.decode("aG\r\nk="));
		// In order: a length not divisible by 4, a character outside the alphabet, padding in the
		// middle, and nonzero bits left over before the padding.
		assertNull(Base64.decode("abc"));
		assertNull(Base64.decode("ab*d"));
		assertNull(Base64.decode("a=bc"));
		assertNull(Base64.decode("aR=="));
	}
}
