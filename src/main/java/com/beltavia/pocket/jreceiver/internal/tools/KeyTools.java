package com.beltavia.pocket.jreceiver.internal.tools;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utilities for handling keys.
 */
public class KeyTools {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(KeyTools.class);

    /**
     * Returns false instead of throwing for any parse failure; only the message is logged.
     */
    public static boolean isValidPublicKey(final String publicKey) {
        boolean result = false;
        try {
            KeyTools.parsePublicKeyString(publicKey);
            result = true;
        } catch (Throwable t) {
            LOGGER.warn("public key validation failed: {}", t.getMessage());            
        }
        
        return result;
    }

    /**
     * Expects PEM text whose content is an X.509-encoded RSA public key. BouncyCastle is
     * registered here because the key factory is requested from "BC".
     */
    public static PublicKey parsePublicKeyString(final String key)
        throws IOException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {

        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }

        // Only the first PEM block in the text is read; any later blocks are ignored.
        final PemObjectWrapper po = new PemObjectWrapper(key);
        final byte[] publicKeyPEMBytes = po.getPemObject().getContent();

        final X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyPEMBytes);
        final KeyFactory kf = KeyFactory.getInstance("RSA", "BC");
        
        return kf.generatePublic(keySpec);
    }
    
}
