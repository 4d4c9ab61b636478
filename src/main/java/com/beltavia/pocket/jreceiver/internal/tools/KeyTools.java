/*
 * Converts between PEM text and RSA keys through the BouncyCastle provider. Both parsers register
 * that provider if it is missing, unwrap the PEM block with PemObjectWrapper, and hand its bytes
 * to an RSA KeyFactory as an X.509 (public) or PKCS#8 (private) spec. toPemString writes the form
 * that parsePublicKeyString reads. toPublicKey derives a public key from a private one, so a
 * stored private key can be turned into a shareable PEM string.
 */
package com.beltavia.pocket.jreceiver.internal.tools;

import java.io.IOException;
import java.io.StringWriter;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utilities for handling keys.
 */
public class KeyTools {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(KeyTools.class);

    /**
     * Parses the key and turns any Throwable, including runtime errors from unparsable text, into
     * false with a logged warning instead of an exception.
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

    public static PublicKey parsePublicKeyString(final String key)
        throws IOException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {

        // Registering the provider here lets this method work even if
        // EncryptionHelper.initBcProvider has not run.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }

        final PemObjectWrapper po = new PemObjectWrapper(key);
        // The content is the decoded body between the BEGIN and END lines. The label is not
        // checked, so any PEM type reaches the key factory.
        final byte[] publicKeyPEMBytes = po.getPemObject().getContent();

        final X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyPEMBytes);
        final KeyFactory kf = KeyFactory.getInstance("RSA", "BC");
        
        return kf.generatePublic(keySpec);
    }
    
    /**
     * Expects PEM text whose content is a PKCS#8-encoded RSA private key ("PRIVATE KEY").
     */
    public static PrivateKey parsePrivateKeyString(final String key)
        throws IOException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {

        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }

        final PemObjectWrapper po = new PemObjectWrapper(key);
        final PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(po.getPemObject().getContent());
        return KeyFactory.getInstance("RSA", "BC").generatePrivate(keySpec);
    }

    /**
     * The public key of an RSA private key that carries its public exponent.
     */
    public static PublicKey toPublicKey(final PrivateKey privateKey)
        throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {

        // Throws ClassCastException for keys without CRT parameters; the modulus plus the public
        // exponent fully define the RSA public key.
        final RSAPrivateCrtKey key = (RSAPrivateCrtKey) privateKey;
        final RSAPublicKeySpec keySpec = new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent());
        return KeyFactory.getInstance("RSA", "BC").generatePublic(keySpec);
    }

    /**
     * The PEM text ("PUBLIC KEY", X.509-encoded) that parsePublicKeyString reads.
     */
    public static String toPemString(final PublicKey key) throws IOException {
        final StringWriter pem = new StringWriter();
        // Closing the writer flushes the PEM footer into the StringWriter before it is read.
        try (PemWriter writer = new PemWriter(pem)) {
            writer.writeObject(new PemObject("PUBLIC KEY", key.getEncoded()));
        }
        return pem.toString();
    }

}
