package com.jalsalix.oneplussdk.impl;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the values of the stored session: AES in CBC mode with the given 16-byte key, the salt
 * as initialisation vector, and the result as Base64 text.
 */
class CryptUtils {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    String encrypt(String value, byte[] key, byte[] salt) {
        return Base64.encodeToString(run(Cipher.ENCRYPT_MODE, value.getBytes(UTF_8), key, salt), Base64.NO_WRAP);
    }

    String decrypt(String value, byte[] key, byte[] salt) {
        return new String(run(Cipher.DECRYPT_MODE, Base64.decode(value, Base64.NO_WRAP), key, salt), UTF_8);
    }

    private static byte[] run(int mode, byte[] input, byte[] key, byte[] salt) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(salt));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Error processing stored value", e);
        }
    }
}
