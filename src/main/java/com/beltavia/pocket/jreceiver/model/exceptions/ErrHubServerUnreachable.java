/*
 * Checked ReceiverError subtype for hub-server reachability; the two-argument constructor keeps
 * the network or lower-level cause attached.
 */
package com.beltavia.pocket.jreceiver.model.exceptions;

public class ErrHubServerUnreachable extends ReceiverError {
    private static final long serialVersionUID = -5285183385634634982L;

    public ErrHubServerUnreachable(String msg) {
        super(msg);
    }

    public ErrHubServerUnreachable(String msg, Throwable ex) {
        super(msg, ex);
    }
}
