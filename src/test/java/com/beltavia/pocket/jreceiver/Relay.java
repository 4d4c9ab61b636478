/*
 * Helpers shared by the test classes. start launches a RelayStandIn and publishes its directory
 * URL in a system property, and newKeyPem makes an RSA private key as PEM text. The two config
 * classes hold what the session factories load and save. Their fields are public, so tests can
 * read them and change them between factory calls.
 */
package com.beltavia.pocket.jreceiver;

import com.beltavia.pocket.jreceiver.model.IReceiverConfiguration;
import com.beltavia.pocket.jreceiver.model.ISenderConfiguration;
import com.beltavia.pocket.jreceiver.model.RegisterReceiverBean;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;

import relay.RelayStandIn;

/**
 * Starts the relay stand-in for a test class and holds the caller's configurations.
 */
public class Relay {

    public static RelayStandIn start() throws Exception {
        RelayStandIn standIn = new RelayStandIn(0).start();
        // The property is global to the JVM, so the most recent start wins. A test that starts a
        // second server must set it back, as ReceiverAccountTest does.
        System.setProperty("jreceiver.catalog.url", standIn.getDirectoryUrl());
        return standIn;
    }

    public static String newKeyPem(int bits) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(bits);
        StringWriter pem = new StringWriter();
        // getEncoded of a JDK RSA private key is PKCS#8, which is the format the "PRIVATE KEY"
        // label names. The writer must be closed, and so flushed, before toString reads the text.
        try (PemWriter writer = new PemWriter(pem)) {
            writer.writeObject(new PemObject("PRIVATE KEY", generator.generateKeyPair().getPrivate().getEncoded()));
        }
        return pem.toString();
    }

    public static class SenderConfig implements ISenderConfiguration {
        /**
         * Keyed by server id. Both maps start empty, so the first session for a server registers,
         * and the factory fills them through the save methods.
         */
        public final Map<String, String> ids = new HashMap<>();
        public final Map<String, String> passwords = new HashMap<>();

        public String getUserId(String serverId) { return ids.get(serverId); }
        public void saveUserId(String serverId, String userId) { ids.put(serverId, userId); }
        public String getUserPassword(String serverId) { return passwords.get(serverId); }
        public void saveUserPassword(String serverId, String password) { passwords.put(serverId, password); }
    }

    public static class ReceiverConfig implements IReceiverConfiguration {
        public String serverId;
        public String key;
        public String id;
        public String password;
        public RegisterReceiverBean registration = new RegisterReceiverBean();

        public ReceiverConfig(String key, String name) {
            this.key = key;
            registration.setName(name);
            registration.setEmail(name + "@example.com");
        }

        public String getServerId() { return serverId; }
        public InputStream loadKey() {
            // A null key returns null, which the factory turns into ErrMissingCommonPrivateKey.
            // The key is encoded as US-ASCII, the same charset saveKey uses to read it back.
            return key == null ? null : new ByteArrayInputStream(key.getBytes(StandardCharsets.US_ASCII));
        }
        /**
         * Whatever key the session saves replaces the current one in full.
         */
        public void saveKey(InputStream in) throws Exception { key = new String(in.readAllBytes(), StandardCharsets.US_ASCII); }
        public String getUserId() { return id; }
        public void saveUserId(String userId) { id = userId; }
        public String getUserPassword() { return password; }
        public void saveUserPassword(String newPassword) { password = newPassword; }
        public RegisterReceiverBean getRegistrationData() { return registration; }
    }
}
