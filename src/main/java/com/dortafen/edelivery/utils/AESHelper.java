/*
 * Encrypts and decrypts text for exchange with the CMS server. encrypt turns UTF-8 text into
 * Base64 cipher text, and decrypt reverses it. Both build a fresh cipher from the same fixed key
 * and IV, so both ends must hold identical bytes.
 */
package com.dortafen.edelivery.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// AES/CBC with the key and IV shared with the CMS server; the cipher text travels as Base64
public class AESHelper {

    /**
     * Each value is 16 bytes. The key size selects AES-128, and CBC needs the IV to be exactly one
     * 16-byte AES block.
     */
    private static final byte[] KEY = "eDeliveryCmsKey1".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "eDeliveryCmsIv01".getBytes(StandardCharsets.UTF_8);

    public static String encrypt(String plainText) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String cipherText) throws Exception {
        // trim drops surrounding whitespace or newlines, which the basic Base64 decoder would
        // reject. A wrong key or damaged text usually fails in doFinal with an exception.
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(cipherText.trim())), StandardCharsets.UTF_8);
    }

    /**
     * A new Cipher is built on every call, so no cipher state is kept between calls.
     */
    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
