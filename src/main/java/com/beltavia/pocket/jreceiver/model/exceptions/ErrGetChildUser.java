/*
 * ReceiverError subtype for child-user lookups; both constructors forward unchanged, so catching
 * ReceiverError also catches this.
 */
package com.beltavia.pocket.jreceiver.model.exceptions;

public class ErrGetChildUser extends ReceiverError {
    private static final long serialVersionUID = -9141721793150000005L;

    public ErrGetChildUser(String msg) {
        super(msg);
    }

    public ErrGetChildUser(String msg, Throwable ex) {
        super(msg, ex);
    }
}
