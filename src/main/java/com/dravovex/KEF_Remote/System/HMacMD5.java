/*
 * Computes an HMAC with MD5 over a 64-byte block: the key, hashed first if longer than the block,
 * is XORed into inner and outer pads, the value is hashed after the inner pad, and that digest is
 * hashed after the outer pad, yielding 16 bytes.
 */
package com.dravovex.KEF_Remote.System;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HMacMD5 {

    private static byte[] md5(byte[] bp) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        messageDigest.update(bp);
        return messageDigest.digest();
    }

    public static byte[] getHmacMd5Bytes(byte[] key, byte[] value) throws NoSuchAlgorithmException {
        int blockSize = 64;
        byte[] ipad = new byte[blockSize];
        byte[] opad = new byte[blockSize];
        for (int i = 0; i < blockSize; i++) {
            ipad[i] = 0x36;
            opad[i] = 0x5c;
        }
        byte[] temp = new byte[blockSize];
        // Keys over 64 bytes shrink to their 16-byte digest; a key of exactly 64 bytes is used as
        // is.
        if (key.length > blockSize) {
            temp = md5(key);
        } else {
            temp = key;
        }
        for (int i = 0; i < temp.length; i++) {
            ipad[i] = (byte) (temp[i] ^ ipad[i]);
            opad[i] = (byte) (temp[i] ^ opad[i]);
        }
        // Pad bytes past the key keep 0x36 and 0x5c, which matches XOR with a zero-padded key.
        if (temp.length < blockSize) {
            for (int i = temp.length; i < ipad.length; i++) {
                ipad[i] = (byte) (0x00 ^ ipad[i]);
                opad[i] = (byte) (0x00 ^ opad[i]);
            }
        }
        // 内层运算
        byte[] tempIpad = new byte[ipad.length];
        for (int i = 0; i < tempIpad.length; i++) {
            tempIpad[i] = ipad[i];
        }
        // Inner input is the 64 pad bytes followed by the value, e.g. 74 bytes for a 10-byte
        // value.
        byte[] tempValue = new byte[tempIpad.length + value.length];
        for (int i = 0; i < tempIpad.length; i++) {
            tempValue[i] = tempIpad[i];
        }
        for (int i = 0; i < value.length; i++) {
            tempValue[ipad.length + i] = value[i];
        }
        byte[] valueMd = md5(tempValue);
        // 外层运算
        byte[] tempOpad = new byte[opad.length];
        for (int i = 0; i < tempOpad.length; i++) {
            tempOpad[i] = opad[i];
        }
        // Outer input is always 80 bytes: 64 pad bytes plus the 16-byte inner digest.
        byte[] dest = new byte[tempOpad.length + valueMd.length];
        for (int i = 0; i < tempOpad.length; i++) {
            dest[i] = tempOpad[i];
        }
        for (int i = 0; i < valueMd.length; i++) {
            dest[opad.length + i] = valueMd[i];
        }
        return md5(dest);
    }
}
