/*
 * Checked ReceiverError subtype for a state the receiver cannot continue from; both constructors
 * delegate directly to the base.
 */
package com.beltavia.pocket.jreceiver.model.exceptions;

public class ErrUncontinuableState extends ReceiverError {
    private static final long serialVersionUID = 3185689851849136584L;

    public ErrUncontinuableState(String msg) {
        super(msg);
    }

    public ErrUncontinuableState(String msg, Throwable ex) {
        super(msg, ex);
    }
}
