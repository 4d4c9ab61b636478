package com.beltavia.pocket.jreceiver.internal.tools;

import java.io.IOException;
import java.io.StringReader;

import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;

/**
 * Wrapper class for the BouncyCastle PemObject.
 */
public class PemObjectWrapper {
    private final PemObject pemObject;

    /**
     * Reads only the first PEM block. If the text contains none, pemObject is left null.
     */
    public PemObjectWrapper(final String pem) throws IOException {
        // Both readers are closed by try-with-resources once the PEM object is read.
        try (StringReader sr = new StringReader(pem)) {
            try (PemReader pemReader = new PemReader(sr)) {
                pemObject = pemReader.readPemObject();
            }
        }
    }

    public PemObject getPemObject() {
        return this.pemObject;
    }
}
