// Stand-in for the catch-up token cipher library (com.common.util.CryptUtil, not served by any
// registry). The stand-in server reverses it with the same algorithm and key.
package com.common.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with the 16-byte key "catchup-key-0001".
 */
public class CryptUtil {
    private static final byte[] KEY = "catchup-key-0001".getBytes(StandardCharsets.US_ASCII);

    public CryptUtil() {
    }

    /**
     * Encrypts the UTF-8 bytes of the text and returns the cipher text as standard Base64
     * (no line breaks).
     */
    public String ifc_encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
