package com.jalsalix.plusgps.util.crypto;

import android.util.Base64;

import com.jalsalix.plusgps.util.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Use to encrypt/decrypt data with a key derived from a password.
 * <p>
 * A random salt is placed in front of the encrypted bytes and the result is Base64 encoded.
 */
public class PasswordCipher {
    private static String TAG = PasswordCipher.class.getSimpleName();

    // Length in bytes of the random salt, which is stored in front of the encrypted blob.
    private final short saltLength;
    // Iteration count used when deriving the key from the password.
    private final int iterationCount;
    // Length in bits of the derived key.
    private final int keyLength;
    private final String keyAlgorithm;
    private final String cipherTransformation;

    private final String password;

    public PasswordCipher(final String password, final String keyAlgorithm, final String cipherTransformation,
                   final short saltLength, final int iterationCount, final int keyLength) {
        this.saltLength = saltLength;
        this.iterationCount = iterationCount;
        this.keyLength = keyLength;
        this.keyAlgorithm = keyAlgorithm;
        this.cipherTransformation = cipherTransformation;
        this.password = password;

        if(this.password == null) {
            throw new IllegalArgumentException("Password cannot be null");
        }
    }

    /**
     * Utilize the default values for key settings to create the cypher.
     * @param password The password to use when encrypting.
     */
    public PasswordCipher(final String password) {
        this(password, "PBKDF2WITHHMACSHA1", "PBEWITHSHAAND128BITAES-CBC-BC", (short)8, 100, 128);
    }

    /**
     * Decrypt an input stream.
     * @param inputStream The input stream to decrypt.
     * @return An input stream containing the decrypted bytes.
     */
    public InputStream decrypt(InputStream inputStream) {
        InputStream returnStream = null;

        // Get the incoming byte array
        final byte[] inputBytes;
        try {
            inputBytes = StreamUtils.toByteArray(inputStream);
            byte[] decryptedBytes = decrypt(inputBytes);
            returnStream = new ByteArrayInputStream(decryptedBytes);
        } catch (IOException e) {
            throw new IllegalArgumentException("Couldn't get input bytes for decryption", e);
        }

        return returnStream;
    }

    /**
     * Decrypt a string.
     * @param inputString The String to be decrypted.
     * @return The decrypted String.
     */
    public String decrypt(String inputString) {
        final String returnString;
        returnString = new String(decrypt(inputString.getBytes()));
        return returnString;
    }

    // Decrypt an array of bytes
    byte[] decrypt (byte[] bytes) {
        final byte[] decryptedBytes;

        try {
            // Pull the salt and blob from the data array
            byte[] bytesDecoded = Base64.decode(bytes, Base64.DEFAULT);
            final byte[] salt = Arrays.copyOfRange(bytesDecoded, 0, this.saltLength);
            final byte[] encryptedBlob = Arrays.copyOfRange(bytesDecoded, this.saltLength, bytesDecoded.length);

            // Now create the cipher with the salt values and decrypt
            final Cipher cipher = createCipher(Cipher.DECRYPT_MODE, salt);
            decryptedBytes = cipher.doFinal(encryptedBlob);

        // Any failure is reported as an IllegalArgumentException.
        } catch (NoSuchAlgorithmException | InvalidKeySpecException | NoSuchPaddingException | InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException | IllegalArgumentException e) {
            throw new IllegalArgumentException("Couldn't decrypt input", e);
        }

        return decryptedBytes;
    }

    // Public interface for encryption, returns the encrypted data as a stream; throws an
    // IllegalArgumentException if the input can't be read or encrypted.
    public InputStream encrypt(InputStream inputStream) {
        InputStream returnStream = null;
        final byte[] inputBytes;

        try {
            inputBytes = StreamUtils.toByteArray(inputStream);
            byte[] encryptedBytes = encrypt(inputBytes);
            returnStream = new ByteArrayInputStream(encryptedBytes);
        } catch (IOException e) {
            throw new IllegalArgumentException("Couldn't get input bytes for encryption", e);
        }

        return returnStream;
    }

    // Use in case the input needs to be in bytes
    byte[] encrypt(byte[] inputBytes) {
        final byte[] encryptedBytes;
        // Generate a salt
        final byte[] salt = generateSalt();

        try {
            final Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, salt);

            encryptedBytes = cipher.doFinal(inputBytes);

            // Include the salt in the output stream
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            byteArrayOutputStream.write(salt);
            byteArrayOutputStream.write(encryptedBytes);

            byte[] byteArrayOutput = byteArrayOutputStream.toByteArray();

            final byte[] byteArrayOutputEncoded = Base64.encode(byteArrayOutput, Base64.DEFAULT);

            return byteArrayOutputEncoded;

        } catch (NoSuchAlgorithmException | InvalidKeySpecException | NoSuchPaddingException | InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException | IOException e) {
            throw new IllegalArgumentException("Couldn't encrypt input", e);
        }
    }

    // Create and return a cipher for decrypting / encrypting values
    Cipher createCipher(final int encryptMode, final byte[] salt) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        // Generate the key
        final SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(keyAlgorithm);
        final PBEKeySpec password = new PBEKeySpec(this.password.toCharArray(), salt, iterationCount, keyLength);
        final SecretKey secretKey = secretKeyFactory.generateSecret(password);

        final PBEParameterSpec parameterSpec = new PBEParameterSpec(salt, iterationCount);

        Cipher cipher = Cipher.getInstance(cipherTransformation);

        cipher.init(encryptMode, secretKey, parameterSpec);

        return cipher;
    }

    // Make a salt, required for both encrypting and decrypting
    byte[] generateSalt() {
        final byte[] randomSalt = new byte[saltLength];
        final Random random = new SecureRandom();
        random.nextBytes(randomSalt);

        return randomSalt;
    }
}
