/*
 * Encrypts a UTF-8 string with an X.509 RSA public key and returns the result as Base64.
 */
package com.elviro.annetconsultation.tools;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥加密，结果 Base64
 */
public class RsaUtils {

    public static String encryptRsa(String text, String publicKeyBase64) {
        try {
            // The key text may contain line breaks, since Base64.DEFAULT decoding accepts them.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKeyBase64, Base64.DEFAULT)));
            // PKCS#1 padding limits input to the key size minus 11 bytes, e.g. 245 bytes for a
            // 2048-bit key; longer text fails.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // NO_WRAP yields a single line without newlines.
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, including a bad key or text that is too long, becomes an unchecked
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
