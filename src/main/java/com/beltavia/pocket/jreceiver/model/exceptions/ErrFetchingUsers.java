/*
 * Checked ReceiverError subtype for user fetching; the second constructor chains the underlying
 * cause through to Exception.
 */
package com.beltavia.pocket.jreceiver.model.exceptions;

public class ErrFetchingUsers extends ReceiverError {
    private static final long serialVersionUID = 9176519039617225337L;

    public ErrFetchingUsers(String msg) {
        super(msg);
    }

    public ErrFetchingUsers(String msg, Throwable ex) {
        super(msg, ex);
    }
}
