/*
 * Encrypts text with AES under a fixed key and returns the ciphertext as one line of Base64.
 */
package com.elviro.annetconsultation.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 提交密码前加密：AES，结果 Base64
 */
public class CryptoUtils {

    private static final byte[] KEY = "annetconsult2019".getBytes(StandardCharsets.UTF_8);

    public static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            // PKCS5 padding makes the ciphertext a multiple of 16 bytes; NO_WRAP keeps the Base64
            // free of line breaks.
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, a null text included, comes out as IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
