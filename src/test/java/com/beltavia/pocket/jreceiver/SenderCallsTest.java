/*
 * Tests the calls a sender session makes against a receiver registered in the same class. It reads
 * that receiver's public key, logo and info, and reads its own account info. It also deletes a
 * sender of its own and builds an encrypted document zip. That zip is uploaded to a transfer
 * request the receiver created. Both sessions are opened once in start and shared by all tests,
 * while the TemporaryFolder rule gives each test a fresh folder.
 */
package com.beltavia.pocket.jreceiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.beltavia.pocket.jreceiver.internal.tools.KeyTools;
import com.beltavia.pocket.jreceiver.model.IReceiverSession;
import com.beltavia.pocket.jreceiver.model.ISenderSession;
import com.beltavia.pocket.jreceiver.model.ReceiverAccountBaseInfoBean;
import com.beltavia.pocket.jreceiver.model.ReceiverSessionFactory;
import com.beltavia.pocket.jreceiver.model.ResourceBean;
import com.beltavia.pocket.jreceiver.model.ResourceRequestBean;
import com.beltavia.pocket.jreceiver.model.SenderAccountFullInfoBean;
import com.beltavia.pocket.jreceiver.model.SenderSessionFactory;
import com.beltavia.pocket.jreceiver.model.TransferRequestBean;
import com.beltavia.pocket.jreceiver.model.exceptions.ErrUnauthorized;

import java.io.File;
import java.nio.file.Files;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import relay.RelayStandIn;

public class SenderCallsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static RelayStandIn standIn;
    private static String key;
    private static IReceiverSession receiver;
    private static ISenderSession sender;

    @BeforeClass
    public static void start() throws Exception {
        standIn = Relay.start();
        key = Relay.newKeyPem(2048);
        receiver = ReceiverSessionFactory.newSession(new Relay.ReceiverConfig(key, "shop"));
        sender = SenderSessionFactory.newSession(new Relay.SenderConfig(), null);
    }

    @AfterClass
    public static void stop() throws Exception {
        receiver.close();
        standIn.stop();
    }

    @Test
    public void readsTheReceiversKeyAndLogo() throws Exception {
        // The expected key is derived from the same private key PEM the receiver registered with.
        PublicKey expected = KeyTools.toPublicKey(KeyTools.parsePrivateKeyString(key));
        assertEquals(expected, sender.getReceiverPublicKey(receiver.getReceiverId()));
        // Asking for the key of an unknown id throws instead of returning null.
        assertThrows(Exception.class, () -> sender.getReceiverPublicKey("unknown"));

        // Runs before setLogo: while no logo has been uploaded, the sender gets null.
        assertNull(sender.getReceiverLogo(receiver.getReceiverId()));
        receiver.setLogo(new byte[] {1, 2, 3});
        assertArrayEquals(new byte[] {1, 2, 3}, sender.getReceiverLogo(receiver.getReceiverId()));
    }

    @Test
    public void readsAccountInfo() throws Exception {
        ReceiverAccountBaseInfoBean receiverInfo = sender.getReceiverAccountInfo(receiver.getReceiverId());
        assertEquals(receiver.getReceiverId(), receiverInfo.getId());
        assertEquals("shop", receiverInfo.getName());
        assertEquals("active", receiverInfo.getStatus());
        SenderAccountFullInfoBean senderInfo = sender.getSenderAccountInfo();
        assertEquals(sender.getSenderId(), senderInfo.getId());
        assertEquals("Web", senderInfo.getClientType());
        assertEquals("active", senderInfo.getStatus());
    }

    @Test
    public void deletedSenderIsLoggedOut() throws Exception {
        Relay.SenderConfig config = new Relay.SenderConfig();
        // Uses its own sender, because deletion is permanent and the shared sender is used by the
        // other tests.
        ISenderSession doomed = SenderSessionFactory.newSession(config, null);
        doomed.validateSession();
        doomed.deleteSender(false);
        assertThrows(ErrUnauthorized.class, doomed::validateSession);
        // The id and password saved in the config no longer log in once the sender is deleted.
        assertThrows(ErrUnauthorized.class, () -> SenderSessionFactory.newSession(config, null));
    }

    @Test
    public void preparesAndSendsADocument() throws Exception {
        File doc = folder.newFile("a.txt");
        // The document holds 3000 zero bytes.
        Files.write(doc.toPath(), new byte[3000]);
        File zip = new File(folder.getRoot(), "doc.zip");
        // The zip is encrypted for the receiver's public key. The returned size in KB, 2 here, is
        // the value passed to sendFile as the declared size.
        long sizeKb = sender.prepareDocumentZip(sender.getReceiverPublicKey(receiver.getReceiverId()), zip, "{}", doc);
        assertEquals(2, sizeKb);
        List<String> entries = new ArrayList<>();
        try (ZipFile zipFile = new ZipFile(zip)) {
            zipFile.stream().forEach(entry -> entries.add(entry.getName()));
        }
        // The entry order is checked as well: the encrypted key file first, then the metadata,
        // then each document under its own name plus ".enc".
        assertEquals(List.of("encryptedKeyFile.txt", "metadata.json.enc", "a.txt.enc"), entries);

        // A declared size of 2 KB is accepted for this request, while 3 KB fails below with "Limit
        // exceeded", so the 2 passed here acts as the size limit in KB.
        TransferRequestBean request = receiver.createTransfer("note", "application/zip", "doc.zip",
                sender.getSenderId(), null, 1, 2, 0, false);
        // The two sendFile overloads, with and without a file name, both upload to the same
        // request. Each upload becomes its own download, which is why the receiver counts 2.
        sender.sendFile(request.getId(), "application/zip", sizeKb, "here", "doc.zip", zip);
        sender.sendFile(request.getId(), "application/zip", sizeKb, "again", zip);
        TransferRequestBean sent = sender.getTransferRequest(request.getId());
        assertEquals("uploaded", sent.getStatus());
        assertEquals("note", sent.getSenderNote());
        assertEquals(2, receiver.getDownloads(receiver.getReceiverId()).size());

        Exception notFound = assertThrows(Exception.class,
                () -> sender.sendFile("unknown", "application/zip", sizeKb, null, zip));
        // The server's error text is carried in the exception message, so "not found" can be
        // matched.
        assertTrue(notFound.getMessage().contains("not found"));
        Exception tooLarge = assertThrows(Exception.class,
                () -> sender.sendFile(request.getId(), "application/zip", 3, null, zip));
        assertTrue(tooLarge.getMessage().contains("Limit exceeded"));
    }

    @Test
    public void translates() throws Exception {
        ResourceRequestBean request = new ResourceRequestBean();
        request.setKey("welcome");
        // Limiting the request to text/plain gives 2 resources, where ReceiverAccountTest gets 3
        // for the same key without a filter.
        request.setMimeTypes(List.of("text/plain"));
        List<ResourceBean> resources = sender.getTranslations(request);
        assertEquals(2, resources.size());
        assertEquals("Willkommen", resources.get(1).getContent());
        request.setKey("missing");
        // An unknown key gives an empty list, not an exception.
        assertTrue(sender.getTranslations(request).isEmpty());
    }
}
