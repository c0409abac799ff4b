/*
 * Runs DES in ECB mode with PKCS5 padding over raw key bytes. It follows the same steps as
 * AesCipher and returns null instead of throwing when the cipher fails.
 */
package o;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class DesCipher implements CipherAlgorithm {

	@Override
	public final byte[] encrypt(byte[] content, byte[] encryptKey) {
		Key key = makeKey(encryptKey);
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] result = cipher.doFinal(content);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public final byte[] decrypt(byte[] content, byte[] encryptKey) {
		Key key = makeKey(encryptKey);
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] result = cipher.doFinal(content);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Both methods build this spec before their try, so a null or empty key throws
	 * IllegalArgumentException to the caller.
	 */
	private static Key makeKey(byte[] encryptKey) {
		Key key = new SecretKeySpec(encryptKey, "DES");
		return key;
	}

}
