/*
 * Runs AES in ECB mode with PKCS5 padding and builds a SecretKeySpec from the raw key bytes on
 * each call. When the cipher fails it returns null instead of throwing.
 */
package o;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher implements CipherAlgorithm {

    /**
     * SecretKeySpec throws IllegalArgumentException for a null or empty array. This runs before
     * the try, so that exception reaches the caller.
     */
    private static Key makeKey(byte[] encryptKey) {
        Key key = new SecretKeySpec(encryptKey, "AES");
        return key;
    }
    
	@Override
	public final byte[] encrypt(byte[] content, byte[] encryptKey)  {
		Key key = makeKey(encryptKey);
        try{
        	Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] result = cipher.doFinal(content);
            return result;
       }catch(Exception e){
    	   e.printStackTrace();
    	   return null;
       }
	}

	@Override
	public final byte[] decrypt(byte[] content, byte[] encryptKey) {
		Key key = makeKey(encryptKey);
        // A key that is not 16, 24 or 32 bytes long, or ciphertext with bad padding, lands in the
        // catch and yields null.
        try{
        	Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte result[] = cipher.doFinal(content);
            return result;
        }catch(Exception e){
        	e.printStackTrace();
     	   return null;
        }
	}
	
}
