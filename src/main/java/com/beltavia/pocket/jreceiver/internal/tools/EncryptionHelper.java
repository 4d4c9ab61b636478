/*
 * RSA-OAEP encryption helpers built on the BouncyCastle provider, for byte arrays, Base64 text and
 * whole files. The string forms wrap the byte forms with UTF-8 and Base64. The file form splits a
 * file into RSA-sized pieces and runs each piece through the byte form. Every cipher is requested
 * from the provider named "BC", so initBcProvider must run before any other method here, or
 * getInstance fails with NoSuchProviderException.
 */
package com.beltavia.pocket.jreceiver.internal.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.interfaces.RSAKey;

import javax.crypto.Cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

public class EncryptionHelper {

    private static final String TRANSFORMATION = "RSA/None/OAEPWithSHA1AndMGF1Padding";

    /**
     * Registers BouncyCastle only when it is absent, so repeated calls are harmless.
     */
    public static void initBcProvider() {
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * Builds a fresh cipher on every call. One call handles a single RSA block, so the input must
     * fit in one block: the modulus length less 42 bytes.
     */
    public static byte[] encrypt(final byte[] bytes, final PublicKey key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION, "BC");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(bytes);
    }

    public static String encrypt(final String text, final PublicKey key) throws Exception {
        // The result is Base64 of the ciphertext, which is the form decrypt(String, PrivateKey)
        // reverses.
        return encodeBase64(encrypt(text.getBytes("UTF8"), key));
    }

    public static byte[] decrypt(final byte[] bytes, final PrivateKey key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION, "BC");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(bytes);
    }

    public static String decrypt(final String text, final PrivateKey key) throws Exception {
        return new String(decrypt(decodeBase64(text), key), "UTF8");
    }

    private static String encodeBase64(final byte[] bytes) {
        return Base64.toBase64String(bytes);
    }

    private static byte[] decodeBase64(final String text) throws IOException {
        return Base64.decode(text);
    }

    public static void encryptFile(final File source, final File destination, final PublicKey publicKey)
            throws Exception {
        encryptDecryptFile(source, destination, publicKey, Cipher.ENCRYPT_MODE);
    }

    public static void decryptFile(final File source, final File destination, final PrivateKey privateKey)
            throws Exception {
        encryptDecryptFile(source, destination, privateKey, Cipher.DECRYPT_MODE);
    }

    /**
     * The key must implement RSAKey, since its modulus sets the block length. The mode picks the
     * public or private cast below, so a key that does not match the mode raises
     * ClassCastException.
     */
    public static void encryptDecryptFile(final File source, final File destination, final Key key, final int mode)
            throws Exception {
        OutputStream out = null;
        InputStream in = null;
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION, "BC");

            // Each RSA block is as long as the key's modulus. Encryption reads the plain file in
            // chunks of the block length less the OAEP padding (two SHA-1 hashes and two bytes) and
            // writes one block per chunk; decryption reads one block at a time.
            int blockLength = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
            // Example: a 2048-bit modulus gives 256-byte blocks, so encryption reads 214 bytes per
            // chunk and writes a 256-byte ciphertext block for each.
            byte[] buffer = (mode == Cipher.ENCRYPT_MODE) ? new byte[blockLength - 42] : new byte[blockLength];
            cipher.init(mode, key);

            out = new FileOutputStream(destination);
            in = new FileInputStream(source);
            byte[] outBlock = null;

            int length;
            while ((length = in.read(buffer)) != -1) {
                // The last read is usually short, so copyBytes trims the buffer to the bytes
                // actually read before encrypting or decrypting.
                outBlock = (mode == Cipher.ENCRYPT_MODE)
                        ? encrypt(copyBytes(buffer, length), (PublicKey) key)
                        : decrypt(copyBytes(buffer, length), (PrivateKey) key);

                out.write(outBlock);
            }
            out.flush();

        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                // ignored
            }

        }
    }

    /**
     * When length equals the array size, this returns the source array itself rather than a copy.
     * Otherwise it returns a new array holding the first length bytes.
     */
    public static byte[] copyBytes(final byte[] source, final int length) {
        byte[] res = null;
        if (source.length == length) {
            res = source;
        } else {
            res = new byte[length];
            for (int i = 0; i < length; i++) {
                res[i] = source[i];
            }
        }
        return res;
    }

}
