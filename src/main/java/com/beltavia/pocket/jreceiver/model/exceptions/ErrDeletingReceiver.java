/*
 * ReceiverError subtype for receiver deletion; it adds no fields, so message and cause come
 * entirely from the base.
 */
package com.beltavia.pocket.jreceiver.model.exceptions;

public class ErrDeletingReceiver extends ReceiverError {
    private static final long serialVersionUID = 2519936425189667378L;

    public ErrDeletingReceiver(String msg) {
        super(msg);
    }

    public ErrDeletingReceiver(String msg, Throwable ex) {
        super(msg, ex);
    }
}
