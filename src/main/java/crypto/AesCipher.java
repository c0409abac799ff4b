package crypto;

import request.ApiRequest;
import request.Hex;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CBC mode with PKCS5 padding, keyed from a string.
 */
public class AesCipher {

	private SecretKeySpec keySpec;
	private IvParameterSpec ivSpec;

	public AesCipher() {
	}

	public AesCipher(String key) {
		try {
			
			// Uses the first 16 bytes of the key in the platform charset, zero-padded if shorter.
			// The same 16 bytes are also the IV, so both ends must build it this way.
			byte[] data = key.getBytes();
			byte[] keyByte = new byte[16];
			
			for (int i = 0; i < data.length && i < keyByte.length; i++) { 
				keyByte[i] = data[i]; 
			}
			
		    keySpec = new SecretKeySpec(keyByte, "AES");
			ivSpec = new IvParameterSpec(keyByte);	
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null on any failure, including when the no-argument constructor left the specs
	 * unset.
	 */
	public byte[] encrypt(byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
			byte[] decryptData = cipher.doFinal(data);
			return decryptData;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public byte[] decrypt(byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
			byte[] encryptData = cipher.doFinal(data);
			return encryptData;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Hex MD5 of the UTF-8 bytes.
	 */
	public static String md5(String s) {
		return Hex.encode(getDigest("MD5")
				.digest(ApiRequest.toBytes(s,"UTF-8")));
	}
	
	private static MessageDigest getDigest(String name) {
		try {
			return MessageDigest.getInstance(name);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e.getMessage());
		}
	}
}
