/*
 * Checked ReceiverError subtype for request deletion; both constructors delegate directly, keeping
 * any supplied cause for stack traces.
 */
package com.beltavia.pocket.jreceiver.model.exceptions;

public class ErrDeletingRequest extends ReceiverError {
    private static final long serialVersionUID = -8556852586281025443L;

    public ErrDeletingRequest(String msg) {
        super(msg);
    }

    public ErrDeletingRequest(String msg, Throwable ex) {
        super(msg, ex);
    }
}
