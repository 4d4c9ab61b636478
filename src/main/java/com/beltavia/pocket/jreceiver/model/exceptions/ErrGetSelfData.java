/*
 * Checked ReceiverError subtype for self-data retrieval, carrying only a message and an optional
 * chained cause.
 */
package com.beltavia.pocket.jreceiver.model.exceptions;

public class ErrGetSelfData extends ReceiverError {

    private static final long serialVersionUID = 8659464051245480143L;

    public ErrGetSelfData(String msg) {
        super(msg);
    }

    public ErrGetSelfData(String msg, Throwable ex) {
        super(msg, ex);
    }

}
