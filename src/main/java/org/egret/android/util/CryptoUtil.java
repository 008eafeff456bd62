package org.egret.android.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Static helpers for URL-safe Base64, hex decoding, and RSA public-key encryption or decryption of
 * data longer than one RSA block. The RSA path builds a public key from X.509 bytes, sets up
 * PKCS#1-padded RSA, and passes the data to cipherInBlocks, which runs doFinal on fixed-size
 * slices and concatenates the results.
 */
public class CryptoUtil {
    public static String toUrlSafeBase64(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        // NO_WRAP keeps the output on one line. The '=' padding is kept; only '+' and '/' are
        // swapped.
        return toUrlSafe(Base64.encodeToString(bytes, Base64.NO_WRAP));
    }

    public static String toUrlSafe(String input) {
        if (input == null) {
            return null;
        }
        // Example: "a+b/c=" becomes "a-b_c=".
        return input.replace('+', '-').replace('/', '_');
    }

    public static byte[] decodeUrlSafeBase64(String input) {
        if (input == null) {
            return null;
        }
        // Converts back to the standard alphabet before decoding, so both standard and URL-safe
        // input decode the same way.
        return Base64.decode(fromUrlSafe(input), Base64.NO_WRAP);
    }

    public static String fromUrlSafe(String input) {
        if (input == null) {
            return null;
        }
        return input.replace('-', '+').replace('_', '/');
    }

    /**
     * Reads two hex digits per byte. For example, "0aFF" gives 0x0A = 10, then 15*16 + 15 = 255,
     * which is cast to byte -1.
     */
    public static byte[] hexToBytes(String str) {
        if (str == null) {
            return null;
        } else {
            int len = str.length();
            byte[] buffer = new byte[len / 2];
            // An odd-length string makes charAt(i + 1) throw StringIndexOutOfBoundsException on
            // the last pair.
            for (int i = 0; i < len; i += 2) {
                buffer[i / 2] = (byte) ((Character.digit(str.charAt(i), 16) << 4) +
                        Character.digit(str.charAt(i + 1), 16));
            }
            return buffer;
        }
    }

    /**
     * Every doFinal resets the cipher, so each slice is a separate RSA operation. For example, 300
     * bytes with blockSize 117 become slices of 117, 117 and 66. Empty data returns an empty
     * array.
     */
    public static byte[] cipherInBlocks(byte[] data, Cipher cipher, int blockSize)
            throws IOException, BadPaddingException, IllegalBlockSizeException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        int index = 0;
        while (index < data.length) {
            int sublen = data.length - index;
            if (sublen >= blockSize) {
                sublen = blockSize;
            }
            byte[] buf = cipher.doFinal(data, index, sublen);
            bout.write(buf);
            // Advancing by a full blockSize is harmless for the shorter last slice, because the
            // loop then ends.
            index += blockSize;
        }
        return bout.toByteArray();
    }

    private static byte[] rsaTransform(byte[] data, byte[] key, int mode) throws IOException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            InvalidKeySpecException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {
        // Both modes use this public key, so decryptRsa recovers only data that was produced with
        // the matching private key.
        X509EncodedKeySpec publicKey = new X509EncodedKeySpec(key);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        RSAPublicKey publicK = (RSAPublicKey) keyFactory.generatePublic(publicKey);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
        cipher.init(mode, publicK);

        // PKCS#1 v1.5 padding costs 11 bytes per block, so 117 plaintext bytes fill one 128-byte
        // ciphertext block. These strides assume a 128-byte (1024-bit) modulus, and decryption
        // input must be whole 128-byte blocks.
        int strideLength = mode == Cipher.ENCRYPT_MODE ? 117 : 128;
        return cipherInBlocks(data, cipher, strideLength);
    }

    public static byte[] encryptRsa(byte[] data, byte[] key) throws IOException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            InvalidKeySpecException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {

        return rsaTransform(data, key, Cipher.ENCRYPT_MODE);
    }

    public static byte[] decryptRsa(byte[] data, byte[] key) throws IOException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            InvalidKeySpecException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {

        return rsaTransform(data, key, Cipher.DECRYPT_MODE);
    }
}
