/*
 * Decrypts a file with AES under a key derived from a password string. The constructor hashes the
 * password into the key and creates a single Cipher. Each crypt call re-initialises that Cipher
 * for its mode, then streams the input file through a CipherInputStream into the output file.
 */
package org.egret.android.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesFileCipher {
  private SecretKeySpec key;
  private Cipher cipher;

  public AesFileCipher(String password) throws NoSuchAlgorithmException, NoSuchPaddingException {
    // The key must exist before crypt runs, because initCipher passes it to the cipher.
    deriveKey(password);
    // "AES" alone leaves the mode and padding to the provider's default.
    cipher = Cipher.getInstance("AES");
  }

  private void initCipher(int mode) throws InvalidKeyException {
    cipher.init(mode, key);
  }

  private void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  private void deriveKey(String password) throws NoSuchAlgorithmException {
    // getBytes uses the platform default charset, so non-ASCII passwords can give different keys
    // under different charsets.
    byte[] keydata = password.getBytes();
    MessageDigest hasher;
    hasher = MessageDigest.getInstance("MD5");
    hasher.update(keydata, 0, keydata.length);
    byte[] digest = hasher.digest();

    // An MD5 digest is 16 bytes, so the key is always AES-128.
    key = new SecretKeySpec(digest, "AES");
  }

  /**
   * Returns true only after the whole input has been read and written. Any exception is printed
   * and gives false, and may leave a partly written outFile.
   */
  private boolean crypt(File outFile, File inputFile, int mode) {
    FileInputStream in = null;
    FileOutputStream out = null;
    CipherInputStream cin = null;
    boolean success = false;
    try {
      // Re-initialising on every call resets the cipher state, so successive files are
      // independent. Because the Cipher is shared, one instance must not run two calls at once.
      initCipher(mode);
      if (cipher != null) {
        in = new FileInputStream(inputFile);
        out = new FileOutputStream(outFile);
        cin = new CipherInputStream(in, cipher);

        final int chunkSize = 1024;
        byte[] b = new byte[chunkSize];
        int i;
        // Reads 1024 bytes at a time. The CipherInputStream finishes the cipher when the input
        // ends.
        while ((i = cin.read(b)) != -1) {
          out.write(b, 0, i);
        }
        success = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      closeQuietly(in);
      closeQuietly(out);
      closeQuietly(cin);
    }
    return success;
  }

  public boolean decryptFile(File outputFile, File inputFile) {
    return crypt(outputFile, inputFile, Cipher.DECRYPT_MODE);
  }
}
