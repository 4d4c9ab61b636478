/*
 * ReceiverError subtype for authorization failures, catchable on its own or through the shared
 * ReceiverError base.
 */
package com.beltavia.pocket.jreceiver.model.exceptions;

public class ErrUnauthorized extends ReceiverError {
    private static final long serialVersionUID = 7193378333040166584L;

    public ErrUnauthorized(String msg) {
        super(msg);
    }

    public ErrUnauthorized(String msg, Throwable ex) {
        super(msg, ex);
    }
}
