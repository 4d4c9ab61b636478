/*
 * Checked ReceiverError subtype for request revocation; the cause-taking constructor keeps the
 * original exception in the chain.
 */
package com.beltavia.pocket.jreceiver.model.exceptions;

public class ErrRevokingRequest extends ReceiverError {
    private static final long serialVersionUID = -9077409645728908501L;

    public ErrRevokingRequest(String msg) {
        super(msg);
    }

    public ErrRevokingRequest(String msg, Throwable ex) {
        super(msg, ex);
    }
}
