/*
 * ReceiverError subtype for transfer resets, adding no state; message and optional cause are
 * stored by the base.
 */
package com.beltavia.pocket.jreceiver.model.exceptions;

public class ErrResetTransfer extends ReceiverError {
    private static final long serialVersionUID = -6402574557719459477L;

    public ErrResetTransfer(String msg) {
        super(msg);
    }

    public ErrResetTransfer(String msg, Throwable ex) {
        super(msg, ex);
    }
}
