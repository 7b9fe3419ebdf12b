package com.ralnorix.jz.crypto;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public final class RsaSigner {

	/**
	 * Signs the UTF-8 bytes of the text with SHA1WithRSA.
	 * 
	 * @param plainText
	 *            the text to sign
	 * @param privateKeyBase64
	 *            the Base64 encoded PKCS#8 private key
	 * @return the Base64 encoded signature, or null on failure
	 */
	public static String sign(final String plainText,
			final String privateKeyBase64) {
		try {

			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKeyBase64));
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PrivateKey privateKey = keyFactory.generatePrivate(keySpec);

			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(privateKey);
			signature.update(plainText.getBytes("UTF-8"));
			byte[] signed = signature.sign();
			return Base64.encode(signed);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
