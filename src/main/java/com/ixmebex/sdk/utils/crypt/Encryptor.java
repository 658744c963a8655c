/*
 * Derives an AES key from text and encrypts or decrypts byte arrays with it; setKey must run
 * before either call.
 */
package com.ixmebex.sdk.utils.crypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption with a session key, made from the key text.
 */
public class Encryptor {
	private SecretKeySpec key;

	public void setKey(String keyText) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(keyText.getBytes(StandardCharsets.UTF_8));
		// The 32-byte SHA-256 digest is cut to its first 16 bytes, giving an AES-128 key, and the
		// same text always gives the same key.
		key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
	}

	public byte[] encrypt(byte[] data) throws Exception {
		return run(Cipher.ENCRYPT_MODE, data);
	}

	public byte[] decrypt(byte[] data) throws Exception {
		return run(Cipher.DECRYPT_MODE, data);
	}

	private byte[] run(int mode, byte[] data) throws Exception {
		// A new Cipher for each call keeps calls from sharing cipher state.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, key);
		return cipher.doFinal(data);
	}
}
