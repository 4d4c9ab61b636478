/*
 * ReceiverError subtype for password changes, adding no state; both constructors forward the
 * message and optional cause unchanged.
 */
package com.beltavia.pocket.jreceiver.model.exceptions;

public class ErrChangingPassword extends ReceiverError {
    private static final long serialVersionUID = -5268790792202536724L;

    public ErrChangingPassword(String msg) {
        super(msg);
    }

    public ErrChangingPassword(String msg, Throwable ex) {
        super(msg, ex);
    }
}
