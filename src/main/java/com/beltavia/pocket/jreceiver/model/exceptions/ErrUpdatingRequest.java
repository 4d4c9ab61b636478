/*
 * ReceiverError subtype for request updates, carrying only a message and, optionally, the
 * underlying cause.
 */
package com.beltavia.pocket.jreceiver.model.exceptions;

public class ErrUpdatingRequest extends ReceiverError {
    private static final long serialVersionUID = -6965663130196022576L;

    public ErrUpdatingRequest(String msg) {
        super(msg);
    }

    public ErrUpdatingRequest(String msg, Throwable ex) {
        super(msg, ex);
    }
}
