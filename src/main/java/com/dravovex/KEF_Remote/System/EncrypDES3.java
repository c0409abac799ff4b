package com.dravovex.KEF_Remote.System;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncrypDES3 {
    private static final String Algorithm = "DESede";

    /**
     * Decrypts with a 24-byte DESede key; returns null on any error.
     */
    public static byte[] decryptMode(byte[] keybyte, byte[] src) {
        try {
            Cipher cipher = Cipher.getInstance(Algorithm);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keybyte, Algorithm));
            return cipher.doFinal(src);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
