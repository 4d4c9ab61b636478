/*
 * Checked ReceiverError subtype for an invalid common private key; both constructors pass message
 * and optional cause to the base.
 */
package com.beltavia.pocket.jreceiver.model.exceptions;

public class ErrInvalidCommonPrivateKey extends ReceiverError {
    private static final long serialVersionUID = 4436012553260247092L;

    public ErrInvalidCommonPrivateKey(String msg) {
        super(msg);
    }

    public ErrInvalidCommonPrivateKey(String msg, Throwable ex) {
        super(msg, ex);
    }
}
