/*
 * Checked ReceiverError subtype for transfer creation, carrying only a message and, through the
 * second constructor, an optional cause.
 */
package com.beltavia.pocket.jreceiver.model.exceptions;

public class ErrCreatingTransfer extends ReceiverError {
    private static final long serialVersionUID = -1907614683307464539L;

    public ErrCreatingTransfer(String msg) {
        super(msg);
    }

    public ErrCreatingTransfer(String msg, Throwable ex) {
        super(msg, ex);
    }
}
