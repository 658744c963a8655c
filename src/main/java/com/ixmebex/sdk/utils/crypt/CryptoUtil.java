/*
 * Encrypts text with an RSA public key decoded from Base64 X.509 bytes, and turns bytes into
 * Base64 on a single line.
 */
package com.ixmebex.sdk.utils.crypt;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with a server's public key (X.509, Base64), and Base64 text of the result.
 */
public class CryptoUtil {
	public static byte[] encrypt(String publicKeyBase64, String data) throws Exception {
		PublicKey key = KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKeyBase64, Base64.DEFAULT)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// With PKCS#1 padding, the UTF-8 bytes may be at most the key size in bytes minus 11, such
		// as 245 for a 2048-bit key; longer data throws.
		return cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
	}

	public static String encode(byte[] data) {
		// NO_WRAP keeps the output free of line breaks.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
