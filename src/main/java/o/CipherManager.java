/*
 * Sends encryption and decryption to one shared AES or DES instance chosen by CipherType. Any type
 * other than AES, null included, goes to DES.
 */
package o;

import r.CipherType;

/**
 * 加密和解密控制类
 */
public final class CipherManager {

	private static final CipherAlgorithm aesCipher = new AesCipher ();
	private static final CipherAlgorithm desCipher = new DesCipher ();
	
	public static final byte[] encrypt(byte[] payload, byte[] keyEncrypt, CipherType ct){
		if(ct == CipherType.AES){
			return aesCipher.encrypt(payload, keyEncrypt);
		}else{
			return desCipher.encrypt(payload, keyEncrypt);
		}	
	}
	
	public static final byte[] decrypt(byte[] payload, byte[] keyDecrypt, CipherType ct){
		if(ct == CipherType.AES){
			return aesCipher.decrypt(payload, keyDecrypt);
		}else{
			return desCipher.decrypt(payload, keyDecrypt);
		}	
	}
	
}
