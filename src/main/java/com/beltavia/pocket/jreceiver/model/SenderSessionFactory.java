/*
 * Creates sender sessions through two static overloads; the shorter one delegates with a null
 * proxy, and both return a new DefaultSenderSession built from the configuration and server id,
 * passing any construction exception up to the caller.
 */
package com.beltavia.pocket.jreceiver.model;

import com.beltavia.pocket.jreceiver.internal.DefaultSenderSession;

public class SenderSessionFactory {

    public static ISenderSession newSession(ISenderConfiguration configuration, String serverId) throws Exception {
        return newSession(configuration, null, serverId);
    }

    // the proxy settings are not used by the session
    public static ISenderSession newSession(ISenderConfiguration configuration, IProxySettings proxy,
            String serverId) throws Exception {
        return new DefaultSenderSession(configuration, serverId);
    }

}
