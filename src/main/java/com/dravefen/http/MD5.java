/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as 32 lowercase hex characters.
 */
package com.dravefen.http;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * 字符串的MD5，32位小写十六进制
     */
    public static String string2MD5(String inStr) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(inStr.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff stops negative bytes from sign-extending, and %02x pads them,
                // so 0x0a prints as "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 missing from the platform is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
