/*
 * Checked ReceiverError subtype for user-info updates; its two constructors forward message and
 * cause without adding state.
 */
package com.beltavia.pocket.jreceiver.model.exceptions;

public class ErrUpdatingUserInfo extends ReceiverError {
    private static final long serialVersionUID = 196375535684184407L;

    public ErrUpdatingUserInfo(String msg) {
        super(msg);
    }

    public ErrUpdatingUserInfo(String msg, Throwable ex) {
        super(msg, ex);
    }
}
