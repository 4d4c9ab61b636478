/*
 * Checked ReceiverError subtype for the catalog server; the two-argument constructor keeps the
 * underlying cause in the exception chain.
 */
package com.beltavia.pocket.jreceiver.model.exceptions;

public class ErrCatalogServerUnreachable extends ReceiverError {
    private static final long serialVersionUID = 1642129014957886912L;

    public ErrCatalogServerUnreachable(String msg) {
        super(msg);
    }

    public ErrCatalogServerUnreachable(String msg, Throwable ex) {
        super(msg, ex);
    }
}
