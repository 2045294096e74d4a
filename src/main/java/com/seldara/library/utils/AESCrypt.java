/*
 * Converts between text and Base64 cipher text with one AES key, which is derived each call from a
 * fixed string, and one fixed IV. decrypt only reverses output of encrypt built from the same KEY
 * and IV; changing either makes stored cipher text unreadable.
 */
package com.seldara.library.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts the text the app sends and stores: AES/CBC/PKCS5Padding under this
 * project's own key, the cipher text given as Base64.
 */
public class AESCrypt {
    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * Hashed by generateKey rather than used directly, so its length need not match an AES key
     * size.
     */
    private static final String KEY = "seldara-digi-key";
    private static final byte[] IV = new byte[16];

    public static String encrypt(String value) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, generateKey(), new IvParameterSpec(IV));
        // PKCS5 pads to whole 16-byte blocks: "hello" (5 bytes) becomes 16 bytes, which Base64
        // writes as 24 characters. A null value throws a NullPointerException here.
        byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(encrypted);
    }

    public static String decrypt(String value) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, generateKey(), new IvParameterSpec(IV));
        // Input that is not valid Base64 or not a whole number of blocks throws, as do wrong
        // padding bytes.
        byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(value));
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    private static SecretKeySpec generateKey() throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY.getBytes(StandardCharsets.UTF_8));
        byte[] key = new byte[16];
        // Keeps the first 16 of SHA-256's 32 bytes, which gives an AES-128 key.
        System.arraycopy(digest, 0, key, 0, key.length);
        return new SecretKeySpec(key, ALGORITHM);
    }
}
