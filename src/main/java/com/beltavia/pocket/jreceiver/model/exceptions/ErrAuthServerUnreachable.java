/*
 * Checked ReceiverError subtype for auth-server reachability; both constructors hand the message,
 * and optionally a cause, to the base.
 */
package com.beltavia.pocket.jreceiver.model.exceptions;

public class ErrAuthServerUnreachable extends ReceiverError {
    private static final long serialVersionUID = 4436012553260247092L;

    public ErrAuthServerUnreachable(String msg) {
        super(msg);
    }

    public ErrAuthServerUnreachable(String msg, Throwable ex) {
        super(msg, ex);
    }
}
