/*
 * Checked ReceiverError subtype for an absent common private key, kept apart from the invalid-key
 * case so callers can tell them apart.
 */
package com.beltavia.pocket.jreceiver.model.exceptions;

public class ErrMissingCommonPrivateKey extends ReceiverError {
    private static final long serialVersionUID = 4436012553260247092L;

    public ErrMissingCommonPrivateKey(String msg) {
        super(msg);
    }

    public ErrMissingCommonPrivateKey(String msg, Throwable ex) {
        super(msg, ex);
    }
}
