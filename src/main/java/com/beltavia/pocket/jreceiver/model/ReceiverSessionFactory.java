/*
 * Static factory that builds DefaultReceiverSession instances. The shorter overloads fill in a
 * null proxy and the same 30000 default for both connect and read timeouts.
 */
package com.beltavia.pocket.jreceiver.model;

import com.beltavia.pocket.jreceiver.internal.DefaultReceiverSession;

public class ReceiverSessionFactory {
    
    private static final int DEFAULT_TIMEOUT = 30000;

    public static IReceiverSession newSession(final IReceiverConfiguration config) throws Exception {
        // No proxy: null is passed on as the proxy settings.
        return newSession(config, null);
    }

    public static IReceiverSession newSession(final IReceiverConfiguration config, final IProxySettings proxySettings)
        throws Exception {

        return new DefaultReceiverSession(config, proxySettings, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
    }

    public static IReceiverSession newSession(
            final IReceiverConfiguration config,
            final IProxySettings proxySettings,
            final int connectTimeout,
            final int readTimeout)
        throws Exception {
        // The timeouts pass through unchecked, with no validation here.
        return new DefaultReceiverSession(config, proxySettings, connectTimeout, readTimeout);
    }
}
