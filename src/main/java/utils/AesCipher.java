/*
 * Decrypts one buffer with AES-CBC and PKCS5 padding; a wrong key or IV usually surfaces as a
 * padding exception from doFinal, not as garbled output.
 */
package utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding decryption, the inverse of the encryption in MessageSender.
 */
public final class AesCipher {

	public static byte[] decrypt(byte[] iv, byte[] key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}
}
