/*
 * Tests the calls an open receiver session makes on its own account. These cover pings, the public
 * key check and replacement, reading and updating account info, the logo, translations, the API
 * version check and dropping the account. One receiver registered in start serves most tests, and
 * stop closes it together with the server. Tests that change state for good open their own
 * receiver under another name. That way the shared one stays usable by every test.
 */
package com.beltavia.pocket.jreceiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.beltavia.pocket.jreceiver.internal.tools.KeyTools;
import com.beltavia.pocket.jreceiver.model.IReceiverSession;
import com.beltavia.pocket.jreceiver.model.ReceiverAccountFullInfoBean;
import com.beltavia.pocket.jreceiver.model.ReceiverSessionFactory;
import com.beltavia.pocket.jreceiver.model.ResourceRequestBean;
import com.beltavia.pocket.jreceiver.model.UpdateReceiverAccountInfoBean;
import com.beltavia.pocket.jreceiver.model.exceptions.ErrAuthServerUnreachable;
import com.beltavia.pocket.jreceiver.model.exceptions.ErrHubServerUnreachable;
import com.beltavia.pocket.jreceiver.model.exceptions.ErrUnauthorized;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import relay.RelayStandIn;

public class ReceiverAccountTest {

    private static RelayStandIn standIn;
    private static String key;
    private static IReceiverSession receiver;

    @BeforeClass
    public static void start() throws Exception {
        standIn = Relay.start();
        key = Relay.newKeyPem(1024);
        receiver = ReceiverSessionFactory.newSession(new Relay.ReceiverConfig(key, "office"));
    }

    @AfterClass
    public static void stop() throws Exception {
        receiver.close();
        standIn.stop();
    }

    @Test
    public void pingsAnsweringAndStoppedServers() throws Exception {
        assertTrue(receiver.pingAuthServer(true));
        assertTrue(receiver.pingHubServer(false));
        // Relay.start points the catalog URL at this second server, so the stranded session opens
        // against it rather than against standIn.
        RelayStandIn other = Relay.start();
        try (IReceiverSession stranded = ReceiverSessionFactory.newSession(new Relay.ReceiverConfig(key, "x"))) {
            // The session is already open when its server stops. From then on, pings with false
            // return false, and pings with true throw the Unreachable error for that server.
            other.stop();
            assertFalse(stranded.pingAuthServer(false));
            assertFalse(stranded.pingHubServer(false));
            assertThrows(ErrAuthServerUnreachable.class, () -> stranded.pingAuthServer(true));
            assertThrows(ErrHubServerUnreachable.class, () -> stranded.pingHubServer(true));
        } finally {
            // Puts the catalog URL back on the class's own server. Later tests open sessions
            // through this global property and would otherwise reach the stopped one.
            System.setProperty("jreceiver.catalog.url", standIn.getDirectoryUrl());
        }
    }

    @Test
    public void replacesAnotherPublicKey() throws Exception {
        assertTrue(receiver.validatePublicKey());
        Relay.ReceiverConfig config = new Relay.ReceiverConfig(key, "rekeyed");
        // Registers "rekeyed" with the shared key and closes at once, so the config keeps an id
        // and a password for the next login.
        ReceiverSessionFactory.newSession(config).close();
        // The config now holds a new private key that no longer matches the public key stored on
        // the server.
        config.key = Relay.newKeyPem(1024);
        try (IReceiverSession rekeyed = ReceiverSessionFactory.newSession(config)) {
            // The first call returns false for the mismatch. The second returns true, and the
            // office receiver then reads the new key, so the first call also replaced the public
            // key on the server.
            assertFalse(rekeyed.validatePublicKey());
            assertTrue(rekeyed.validatePublicKey());
            assertEquals(KeyTools.toPublicKey(KeyTools.parsePrivateKeyString(config.key)),
                    receiver.getReceiverPublicKey(config.id));
        }
    }

    @Test
    public void readsAndUpdatesAccountInfo() throws Exception {
        ReceiverAccountFullInfoBean info = receiver.getReceiverAccountInfo();
        assertEquals(receiver.getReceiverId(), info.getId());
        assertEquals("office@example.com", info.getEmail());
        assertEquals("active", info.getStatus());
        UpdateReceiverAccountInfoBean update = new UpdateReceiverAccountInfoBean();
        update.setName("office 2");
        // AuthServlet ignores fields that are null in the update, so setting only the name leaves
        // the registered email in place.
        receiver.updateReceiverAccountInfo(update);
        assertEquals("office 2", receiver.getReceiverAccountInfo().getName());
        assertEquals("office@example.com", receiver.getReceiverAccountInfo().getEmail());
        // Reading a receiver by id returns no email field, so only the name is compared here.
        assertEquals("office 2", receiver.getReceiverAccountInfo(receiver.getReceiverId()).getName());
    }

    @Test
    public void setsAndDeletesTheLogo() throws Exception {
        receiver.setLogo(new byte[] {4, 5});
        assertArrayEquals(new byte[] {4, 5}, receiver.getLogo());
        receiver.deleteLogo();
        // After deletion AuthServlet answers the logo request with 404, and getLogo gives null
        // rather than an empty array.
        assertNull(receiver.getLogo());
    }

    @Test
    public void translates() throws Exception {
        ResourceRequestBean request = new ResourceRequestBean();
        request.setKey("welcome");
        // Without a MIME type filter, the key "welcome" gives 3 resources. The same key limited to
        // text/plain gives 2 in SenderCallsTest.
        assertEquals(3, receiver.getTranslations(request).size());
    }

    @Test
    public void ensuresTheApiVersion() throws Exception {
        assertEquals(RelayStandIn.API_VERSION, receiver.getAuthServerApiVersion());
        assertEquals("stand-in 1.0", receiver.getAuthServerVersion());
        assertEquals(1767225600000L, receiver.getAuthServerBuildDate().getTime());
        // ensureValid accepts the API version the server reports and throws for the next one up.
        receiver.ensureValid(RelayStandIn.API_VERSION);
        assertThrows(Exception.class, () -> receiver.ensureValid(RelayStandIn.API_VERSION + 1));
    }

    @Test
    public void droppedReceiverIsLoggedOut() throws Exception {
        // Uses its own receiver, because dropping cannot be undone and the shared receiver must
        // stay usable by the other tests.
        Relay.ReceiverConfig config = new Relay.ReceiverConfig(key, "dropped");
        IReceiverSession dropped = ReceiverSessionFactory.newSession(config);
        dropped.validateSession();
        dropped.dropReceiver();
        assertThrows(ErrUnauthorized.class, dropped::validateSession);
        // The id and password saved in the config no longer log in after the drop.
        assertThrows(ErrUnauthorized.class, () -> ReceiverSessionFactory.newSession(config));
        // close is still called on the dropped session and is expected not to throw.
        dropped.close();
    }
}
