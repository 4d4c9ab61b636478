/*
 * ReceiverError subtype for key uploads; the second constructor keeps the lower-level failure as
 * the cause.
 */
package com.beltavia.pocket.jreceiver.model.exceptions;

public class ErrUploadingKey extends ReceiverError {
    private static final long serialVersionUID = 2814380332010490002L;

    public ErrUploadingKey(String msg) {
        super(msg);
    }

    public ErrUploadingKey(String msg, Throwable ex) {
        super(msg, ex);
    }
}
