/*
 * Runs transfer requests end to end. A receiver creates a request for the sender, and the sender
 * encrypts documents with that receiver's public key and uploads the zip. The receiver then
 * downloads, decrypts, confirms and resets the result. Other tests cover each createTransfer
 * overload, updating, revoking and deleting a request, and the limit on downloads. A second
 * receiver, archive, is named in one request and then sees a download of its own.
 */
package com.beltavia.pocket.jreceiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.beltavia.pocket.jreceiver.model.DownloadFileBean;
import com.beltavia.pocket.jreceiver.model.IReceiverSession;
import com.beltavia.pocket.jreceiver.model.ISenderSession;
import com.beltavia.pocket.jreceiver.model.ReceiverSessionFactory;
import com.beltavia.pocket.jreceiver.model.SenderSessionFactory;
import com.beltavia.pocket.jreceiver.model.TransferRequestBean;
import com.beltavia.pocket.jreceiver.model.UpdateTransferRequestBean;
import com.beltavia.pocket.jreceiver.model.exceptions.ErrFetchingTransfers;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import relay.RelayStandIn;

public class TransferTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static RelayStandIn standIn;
    private static IReceiverSession receiver;
    /**
     * Passed as the extra receiver id in wholeRound, where it gets one download of the same
     * upload.
     */
    private static IReceiverSession copied;
    private static ISenderSession sender;

    @BeforeClass
    public static void start() throws Exception {
        standIn = Relay.start();
        receiver = ReceiverSessionFactory.newSession(new Relay.ReceiverConfig(Relay.newKeyPem(2048), "clinic"));
        copied = ReceiverSessionFactory.newSession(new Relay.ReceiverConfig(Relay.newKeyPem(1024), "archive"));
        sender = SenderSessionFactory.newSession(new Relay.SenderConfig(), null);
    }

    @AfterClass
    public static void stop() throws Exception {
        receiver.close();
        copied.close();
        standIn.stop();
    }

    /**
     * Always encrypts for receiver and uploads with metadata {"pages":1}, note "done" and name
     * "scan.zip". wholeRound's asserts depend on these values. The zip is returned so callers can
     * compare bytes.
     */
    private File send(TransferRequestBean request, File... docs) throws Exception {
        File zip = folder.newFile();
        long sizeKb = sender.prepareDocumentZip(sender.getReceiverPublicKey(receiver.getReceiverId()), zip,
                "{\"pages\":1}", docs);
        sender.sendFile(request.getId(), "application/zip", sizeKb, "done", "scan.zip", zip);
        return zip;
    }

    /**
     * Picks this request's download out of all the receiver's downloads. get() throws
     * NoSuchElementException if the upload produced none.
     */
    private DownloadFileBean downloadOf(TransferRequestBean request) throws Exception {
        return receiver.getDownloads(receiver.getReceiverId()).stream()
                .filter(d -> d.getRequestId().equals(request.getId())).findFirst().get();
    }

    @Test
    public void wholeRound() throws Exception {
        File first = folder.newFile("first.pdf");
        File second = folder.newFile("second.txt");
        Files.write(first.toPath(), new byte[5000]);
        Files.writeString(second.toPath(), "second document");
        // Naming copied's id makes that receiver get its own download. The 10 has to be at least
        // the 4 KB the upload reports below.
        TransferRequestBean request = receiver.createTransfer("scan please", "application/zip", "scan.zip",
                sender.getSenderId(), new String[] {copied.getReceiverId()}, 2, 10, 3, true);
        File zip = send(request, first, second);

        DownloadFileBean download = downloadOf(request);
        assertEquals(sender.getSenderId(), download.getDestinationId());
        assertEquals(receiver.getReceiverId(), download.getReceiverId());
        assertEquals("scan.zip", download.getFileName());
        assertEquals("done", download.getSenderNote());
        assertEquals(4, download.getDocumentSizeKb());
        assertEquals("ready", download.getStatus());
        assertEquals(1, copied.getDownloads(copied.getReceiverId()).size());

        File fetched = new File(folder.getRoot(), "fetched.zip");
        // The downloaded file is still the encrypted zip, byte for byte the uploaded one. Fetching
        // it moves the status from ready to downloaded.
        receiver.downloadFile(download.getTransferId(), fetched);
        assertArrayEquals(Files.readAllBytes(zip.toPath()), Files.readAllBytes(fetched.toPath()));
        assertEquals("downloaded", receiver.getDownloadInfo(download.getTransferId()).getStatus());

        // Documents come back in zip order without the ".enc" suffix. metadata.json is written
        // into the same folder but is not part of the returned list.
        List<File> files = receiver.decryptDocumentZip(fetched, folder.newFolder());
        assertEquals(2, files.size());
        assertArrayEquals(Files.readAllBytes(first.toPath()), Files.readAllBytes(files.get(0).toPath()));
        assertEquals("second.txt", files.get(1).getName());
        assertEquals("second document", Files.readString(files.get(1).toPath()));
        assertEquals("{\"pages\":1}", Files.readString(new File(files.get(0).getParentFile(), "metadata.json").toPath()));

        // confirmDownload moves the status to confirmed, and resetDownload sets it back to ready.
        receiver.confirmDownload(download.getTransferId());
        assertEquals("confirmed", receiver.getDownloadInfo(download.getTransferId()).getStatus());
        receiver.resetDownload(download.getTransferId());
        assertEquals("ready", receiver.getDownloadInfo(download.getTransferId()).getStatus());
    }

    @Test
    public void createsWithEachOverload() throws Exception {
        // The deprecated overload takes the sender id first. The suppression covers only this
        // local declaration.
        @SuppressWarnings("deprecation")
        TransferRequestBean old = receiver.createTransfer(sender.getSenderId(), "image/png", "a.png", "note", 3, 7, 2, false);
        assertEquals(sender.getSenderId(), old.getToId());
        assertEquals("a.png", old.getFileName());
        assertEquals("note", old.getSenderNote());
        assertEquals(7, old.getDocumentSizeKb());
        // toDays truncates, so one minute is added to absorb the time elapsed since creation. For
        // example, 3 days minus 40 ms, plus 60000 ms, still gives 3.
        long days = TimeUnit.MILLISECONDS.toDays(old.getValidUntil().getTime() - System.currentTimeMillis() + 60000);
        assertEquals(3, days);

        Date until = new Date(System.currentTimeMillis() + 3600000);
        TransferRequestBean dated = receiver.createTransfer("n", "text/plain", "b.txt", sender.getSenderId(), null,
                until, 1, 1, true);
        // AbstractJsonBean.formatDate writes whole seconds, as AbstractJsonBeanTest shows, so
        // milliseconds are lost in the round trip and only seconds are compared.
        assertEquals(until.getTime() / 1000, dated.getValidUntil().getTime() / 1000);
        assertTrue(receiver.getTransferRequest(dated.getId()).isRequestConfirmation());
    }

    @Test
    public void updatesRevokesAndDeletesRequests() throws Exception {
        TransferRequestBean request = receiver.createTransfer("n", "text/plain", "c.txt", sender.getSenderId(), null,
                1, 10, 1, false);
        UpdateTransferRequestBean update = new UpdateTransferRequestBean();
        update.setSenderNote("changed");
        receiver.updateTransferRequest(request.getId(), update);
        assertEquals("changed", receiver.getTransferRequest(request.getId()).getSenderNote());
        assertEquals("revoked", receiver.revokeTransferRequest(request.getId()).getStatus());
        File doc = folder.newFile();
        // A revoked request refuses uploads; an empty file is enough to try.
        assertThrows(Exception.class, () -> send(request, doc));
        receiver.deleteTransferRequest(request.getId());
        // After deletion, reading the request by id throws ErrFetchingTransfers.
        assertThrows(ErrFetchingTransfers.class, () -> receiver.getTransferRequest(request.getId()));
    }

    @Test
    public void downloadLimitHolds() throws Exception {
        TransferRequestBean request = receiver.createTransfer("n", "text/plain", "d.txt", sender.getSenderId(), null,
                1, 10, 1, false);
        send(request, folder.newFile());
        String transferId = downloadOf(request).getTransferId();
        receiver.downloadFile(transferId, folder.newFile());
        // With these request settings one download succeeds, and a second one throws
        // ErrFetchingTransfers.
        assertThrows(ErrFetchingTransfers.class, () -> receiver.downloadFile(transferId, folder.newFile()));
    }
}
