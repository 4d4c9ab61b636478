/*
 * Abstract checked root of the Err types; subclasses add no state and pass message and optional
 * cause up to Exception.
 */
package com.beltavia.pocket.jreceiver.model.exceptions;

public abstract class ReceiverError extends Exception {
    private static final long serialVersionUID = 4201428986023534043L;

    public ReceiverError(String msg) {
        super(msg);
    }

    public ReceiverError(String msg, Throwable ex) {
        super(msg, ex);
    }

}
