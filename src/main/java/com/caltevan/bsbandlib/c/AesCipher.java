package com.caltevan.bsbandlib.c;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 decryption of the licence key file and of downloaded firmware. The 256-bit key is the
 * SHA-256 digest of the password text (the password itself comes from the native helper).
 */
public class AesCipher {

    /**
     * @return the plain bytes, or null when the password is missing or the data do not decrypt.
     */
    public static byte[] decrypt(String password, byte[] data) {
        if (password == null || data == null) {
            return null;
        }
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(password.getBytes(Charset.forName("UTF-8")));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            BSLogger.error("AesCipher", "decrypt failed: " + e);
            return null;
        }
    }
}
