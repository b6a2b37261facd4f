/*
 * Encrypts and decrypts short texts with one process-wide key held by a single shared instance.
 * setKey must run before encrypt or decrypt, since both read the key field it fills. Every method
 * is synchronized on the instance, so a key change never interleaves with a cipher call. decrypt
 * splits the byte layout that encrypt produces back into the 16-byte IV and the cipher text.
 */
package com.garvevo.mobilesdk.crypto;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption of small texts (the device id file): AES/CBC with a key derived from the
 * key text by SHA-256; the random IV is written in front of the cipher text.
 */
public class CryptoService {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final CryptoService INSTANCE = new CryptoService();

    private SecretKeySpec key;
    private final SecureRandom random = new SecureRandom();

    private CryptoService() {
    }

    public static CryptoService getInstance() {
        return INSTANCE;
    }

    public synchronized void setKey(String keyText) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(keyText.getBytes("UTF-8"));
            // Keeps only the first 16 of the 32 digest bytes, which gives a 128-bit AES key.
            key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        } catch (Exception e) {
            // A failure here is unchecked, unlike the CryptoException that encrypt and decrypt
            // throw.
            throw new IllegalStateException("Cannot derive the key.", e);
        }
    }

    public synchronized byte[] encrypt(String text) throws CryptoException {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh IV on each call, so the same text encrypts to different bytes every time.
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
            // The output is 16 bytes plus the padded length. For example, a 20-byte text pads to
            // 32 and yields 48 bytes.
            byte[] result = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, result, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
            return result;
        } catch (Exception e) {
            throw new CryptoException("Cannot encrypt the data.", e);
        }
    }

    public synchronized byte[] decrypt(byte[] data) throws CryptoException {
        // At least one byte must follow the IV. Cipher errors after this point, such as bad
        // padding, are wrapped as CryptoException.
        if (data == null || data.length <= IV_LENGTH) {
            throw new CryptoException("No encrypted data.");
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, IV_LENGTH));
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (Exception e) {
            throw new CryptoException("Cannot decrypt the data.", e);
        }
    }
}
