/*
 * ReceiverError subtype for creator lookups; it adds no behaviour, so its meaning comes from the
 * type alone.
 */
package com.beltavia.pocket.jreceiver.model.exceptions;

public class ErrGettingCreator extends ReceiverError {
    private static final long serialVersionUID = 3330725404288502745L;

    public ErrGettingCreator(String msg) {
        super(msg);
    }

    public ErrGettingCreator(String msg, Throwable ex) {
        super(msg, ex);
    }
}
