/*
 * ReceiverError subtype for fetching transfers, holding no state beyond the message and optional
 * cause passed to the base.
 */
package com.beltavia.pocket.jreceiver.model.exceptions;

public class ErrFetchingTransfers extends ReceiverError {
    private static final long serialVersionUID = 5975130185751036161L;

    public ErrFetchingTransfers(String msg) {
        super(msg);
    }

    public ErrFetchingTransfers(String msg, Throwable ex) {
        super(msg, ex);
    }
}
