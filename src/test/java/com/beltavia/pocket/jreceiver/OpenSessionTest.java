/*
 * Tests opening sender and receiver sessions against one RelayStandIn shared by the whole class. A
 * first factory call with an empty configuration registers a new account and saves its id and
 * password back into that configuration. A later call with the same configuration logs in with
 * those saved values instead of registering again. The error tests then alter one saved value at a
 * time and check which exception type comes back. Accounts made by one test stay on the shared
 * server for the rest of the class.
 */
package com.beltavia.pocket.jreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import com.beltavia.pocket.jreceiver.internal.DefaultSenderSession;
import com.beltavia.pocket.jreceiver.model.IProxySettings;
import com.beltavia.pocket.jreceiver.model.IReceiverSession;
import com.beltavia.pocket.jreceiver.model.ISenderSession;
import com.beltavia.pocket.jreceiver.model.ReceiverSessionFactory;
import com.beltavia.pocket.jreceiver.model.SenderSessionFactory;
import com.beltavia.pocket.jreceiver.model.exceptions.ErrCatalogServerUnreachable;
import com.beltavia.pocket.jreceiver.model.exceptions.ErrInvalidCommonPrivateKey;
import com.beltavia.pocket.jreceiver.model.exceptions.ErrMissingCommonPrivateKey;
import com.beltavia.pocket.jreceiver.model.exceptions.ErrUnauthorized;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import relay.RelayStandIn;

public class OpenSessionTest {

    private static RelayStandIn standIn;
    private static String key;

    @BeforeClass
    public static void start() throws Exception {
        // Relay.start also sets the jreceiver.catalog.url system property to this server, so the
        // factory calls below reach it without being given a URL.
        standIn = Relay.start();
        // Every receiver configuration in this class registers with this one key.
        key = Relay.newKeyPem(2048);
    }

    @AfterClass
    public static void stop() throws Exception {
        standIn.stop();
    }

    @Test
    public void senderRegistersThenLogsIn() throws Exception {
        Relay.SenderConfig config = new Relay.SenderConfig();
        // The new config holds no id for the server, so this call registers a sender; the asserts
        // read the id and password the factory saved into the config's maps.
        ISenderSession first = SenderSessionFactory.newSession(config, null);
        assertEquals(RelayStandIn.SERVER_ID, first.getServerId());
        assertEquals(first.getSenderId(), config.ids.get(RelayStandIn.SERVER_ID));
        assertNotNull(config.passwords.get(RelayStandIn.SERVER_ID));
        assertEquals(RelayStandIn.API_VERSION, first.getHubServerApiVersion());
        assertEquals(RelayStandIn.API_VERSION, first.getAuthServerApiVersion());
        assertEquals("stand-in 1.0", first.getAuthServerVersion());
        assertNotNull(first.getHubServerBuildDate());

        // The config now holds an id and a password, so this call logs in: the sender id stays the
        // same while the token differs, which shows a second login took place.
        ISenderSession second = SenderSessionFactory.newSession(config, null, RelayStandIn.SERVER_ID);
        assertEquals(first.getSenderId(), second.getSenderId());
        assertNotEquals(((DefaultSenderSession) first).getToken(), ((DefaultSenderSession) second).getToken());
    }

    @Test
    public void senderErrors() throws Exception {
        Relay.SenderConfig config = new Relay.SenderConfig();
        // Registers first, so the config has an id; replacing only the password then makes the
        // next login fail with ErrUnauthorized rather than register a new sender.
        SenderSessionFactory.newSession(config, null);
        config.passwords.put(RelayStandIn.SERVER_ID, "wrong");
        assertThrows(ErrUnauthorized.class, () -> SenderSessionFactory.newSession(config, null));
        // A server id the RelayStandIn does not know fails with ErrCatalogServerUnreachable, not
        // ErrUnauthorized, although the stored password is also wrong.
        assertThrows(ErrCatalogServerUnreachable.class, () -> SenderSessionFactory.newSession(config, "unknown"));
    }

    @Test
    public void receiverRegistersThenLogsIn() throws Exception {
        Relay.ReceiverConfig config = new Relay.ReceiverConfig(key, "first");
        String id;
        // try-with-resources closes the session at the end of the block, so the receiver id is
        // copied into a local first.
        try (IReceiverSession first = ReceiverSessionFactory.newSession(config)) {
            id = first.getReceiverId();
            assertEquals(id, config.id);
            assertEquals(RelayStandIn.SERVER_ID, first.getServerId());
            assertEquals(RelayStandIn.API_VERSION, first.getHubServerApiVersion());
            assertEquals("stand-in 1.0", first.getHubServerVersion());
        }
        // With serverId set and the id and password saved by the first session, the second session
        // logs in as the same receiver.
        config.serverId = RelayStandIn.SERVER_ID;
        try (IReceiverSession second = ReceiverSessionFactory.newSession(config, null, 5000, 5000)) {
            assertEquals(id, second.getReceiverId());
            second.validateSession();
        }
    }

    @Test
    public void receiverErrors() throws Exception {
        // A null key makes loadKey return null, which gives ErrMissingCommonPrivateKey; text that
        // is not a PEM key gives ErrInvalidCommonPrivateKey instead.
        assertThrows(ErrMissingCommonPrivateKey.class,
                () -> ReceiverSessionFactory.newSession(new Relay.ReceiverConfig(null, "nokey")));
        assertThrows(ErrInvalidCommonPrivateKey.class,
                () -> ReceiverSessionFactory.newSession(new Relay.ReceiverConfig("not a key", "badkey")));
        Relay.ReceiverConfig config = new Relay.ReceiverConfig(key, "wrong");
        // Registering and closing at once leaves a valid id in the config, so the wrong password
        // below tests a failed login rather than a new registration.
        ReceiverSessionFactory.newSession(config).close();
        config.password = "wrong";
        assertThrows(ErrUnauthorized.class, () -> ReceiverSessionFactory.newSession(config));
        // Once the server id is unknown, the error is ErrCatalogServerUnreachable, even though the
        // password is still wrong.
        config.serverId = "unknown";
        assertThrows(ErrCatalogServerUnreachable.class, () -> ReceiverSessionFactory.newSession(config));
    }

    /** The proxy settings reach the HTTP client: a proxy that doesn't answer stops the session. */
    @Test
    public void receiverUsesProxy() throws Exception {
        // Nothing answers on port 1 of localhost, and the javax.ws.rs ProcessingException reaches
        // the caller as is, not wrapped in one of the Err exception types.
        IProxySettings proxy = new IProxySettings() {
            public String getHost() { return "localhost"; }
            public int getPort() { return 1; }
            public String getUsername() { return "user"; }
            public String getPassword() { return "secret"; }
        };
        Relay.ReceiverConfig config = new Relay.ReceiverConfig(key, "proxied");
        assertThrows(javax.ws.rs.ProcessingException.class, () -> ReceiverSessionFactory.newSession(config, proxy));
    }
}
