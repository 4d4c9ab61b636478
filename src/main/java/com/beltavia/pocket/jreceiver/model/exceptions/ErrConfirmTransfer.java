/*
 * ReceiverError subtype for transfer confirmation; callers can catch it separately, and the
 * cause-taking constructor preserves the original failure.
 */
package com.beltavia.pocket.jreceiver.model.exceptions;

public class ErrConfirmTransfer extends ReceiverError {
    private static final long serialVersionUID = -4351860491770318288L;

    public ErrConfirmTransfer(String msg) {
        super(msg);
    }

    public ErrConfirmTransfer(String msg, Throwable ex) {
        super(msg, ex);
    }
}
