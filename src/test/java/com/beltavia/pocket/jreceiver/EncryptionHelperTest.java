/*
 * Checks that a file encrypted with an RSA public key through EncryptionHelper decrypts with the
 * matching private key back to the same bytes, for both 1024- and 2048-bit keys. initBcProvider
 * runs once before any encryption call. Each key size gets its own key pair and three fresh
 * temporary files.
 */
package com.beltavia.pocket.jreceiver;

import static org.junit.Assert.assertArrayEquals;

import com.beltavia.pocket.jreceiver.internal.tools.EncryptionHelper;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EncryptionHelperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fileRoundTripUnderEachKeySize() throws Exception {
        EncryptionHelper.initBcProvider();
        byte[] content = new byte[1000];
        // The fixed seed gives the same 1000 bytes on every run, so any failure repeats.
        new Random(1).nextBytes(content);
        for (int bits : new int[] {1024, 2048}) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(bits);
            KeyPair keys = generator.generateKeyPair();
            File plain = folder.newFile();
            File encrypted = folder.newFile();
            File decrypted = folder.newFile();
            Files.write(plain.toPath(), content);
            EncryptionHelper.encryptFile(plain, encrypted, keys.getPublic());
            EncryptionHelper.decryptFile(encrypted, decrypted, keys.getPrivate());
            assertArrayEquals(content, Files.readAllBytes(decrypted.toPath()));
        }
    }
}
