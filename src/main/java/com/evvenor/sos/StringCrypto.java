/*
 * Encrypts a string into Base64 text that holds a fresh random IV followed by the AES-CBC
 * ciphertext, and decrypts that text back. Both directions take their key from getKey, which
 * creates and stores a 128-bit key in the given preferences on first use. Encryption and
 * decryption must therefore be given the same preferences.
 */
package com.evvenor.sos;

import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the stored Gmail password with AES under a random key that is made on first use and
 * kept in the same preferences.
 */
public class StringCrypto {

	private static final String KEY = "string_crypto_key";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	public static String getEncryptedString(SharedPreferences preferences, String plain) {
		if (plain == null || plain.length() == 0) {
			return "";
		}
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			// A new IV on every call makes the same password encrypt to different text each time.
			cipher.init(Cipher.ENCRYPT_MODE, getKey(preferences), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));
			// Example: a 5-byte password pads to one 16-byte block, so stored is 32 bytes and the
			// Base64 text is 44 characters.
			byte[] stored = new byte[IV_LENGTH + encrypted.length];
			System.arraycopy(iv, 0, stored, 0, IV_LENGTH);
			System.arraycopy(encrypted, 0, stored, IV_LENGTH, encrypted.length);
			return Base64.encodeToString(stored, Base64.NO_WRAP);
		} catch (Exception e) {
			// Encryption failures are raised, unlike decryption failures, which return "".
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the plain text, or "" when the stored text is empty or cannot be decrypted
	 */
	public static String getUncryptedString(SharedPreferences preferences, String stored) {
		if (stored == null || stored.length() == 0) {
			return "";
		}
		try {
			byte[] bytes = Base64.decode(stored, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			// The first 16 bytes are the IV written by getEncryptedString. Text that is shorter
			// than that or is not Base64 throws and gives "".
			cipher.init(Cipher.DECRYPT_MODE, getKey(preferences), new IvParameterSpec(bytes, 0, IV_LENGTH));
			return new String(cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static SecretKeySpec getKey(SharedPreferences preferences) throws Exception {
		String key = preferences.getString(KEY, null);
		if (key == null) {
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			generator.init(128);
			key = Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
			// commit writes synchronously, so the key is saved before any ciphertext made with it
			// is returned. If this key is lost or replaced, earlier ciphertext can no longer be
			// read.
			preferences.edit().putString(KEY, key).commit();
		}
		return new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES");
	}
}
