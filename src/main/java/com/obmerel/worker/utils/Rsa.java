/*
 * Decrypts Base64 text with a built-in RSA public key. This reverses data that was encrypted with
 * the matching private key.
 */
package com.obmerel.worker.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class Rsa {

	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDAoiws14BeClFrCS51+8c0EzhhlniOo7b2NpgOYfmrmC3FbmEti/o4HY0Z0cdHf4oCAZmj0wlgHwb0DkD2gH1FD7tPDNy0v8+zyahdEeSGJ1UTEjG2P76BPDGXUt9ERGS1ioD0f6UBUe8ur7vFUOkqbmTONd1ak+hAYG+1peg3bwIDAQAB";

	/** Base64 text encrypted with the private key in 128-byte blocks; "" on a failure. */
	public static String decryptByPublic(String text) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
			byte[] data = Base64.decode(text, Base64.DEFAULT);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The ciphertext is cut into 128-byte blocks, each decrypted on its own, and the
			// plaintexts are joined; a shorter final block is passed as it is.
			for (int i = 0; i < data.length; i += 128) {
				// Re-initialising before each block starts every doFinal from a fresh cipher
				// state.
				cipher.init(Cipher.DECRYPT_MODE, key);
				out.write(cipher.doFinal(data, i, Math.min(128, data.length - i)));
			}
			// The joined bytes are read as UTF-8. Any failure above, such as bad Base64 or bad
			// padding, yields "" through the catch.
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			ILog.e("Rsa", "decryptByPublic: " + e);
			return "";
		}
	}
}
