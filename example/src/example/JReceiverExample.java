/*
 * Runs one full exchange in a single process. A receiver session, with its files kept in a folder,
 * and a sender session, kept in memory, are opened first. The receiver registers a listener and
 * creates a transfer request addressed to the sender. The sender zips the given files encrypted
 * for the receiver's public key and sends them against that request's id. The receiver waits for
 * the listener's announcement, then downloads, decrypts and confirms the document. A blocking
 * queue carries each announcement from the socket thread to the main thread, and
 * try-with-resources closes the receiver session.
 */
package example;

import com.beltavia.pocket.jreceiver.model.INewDocumentListener;
import com.beltavia.pocket.jreceiver.model.IReceiverConfiguration;
import com.beltavia.pocket.jreceiver.model.IReceiverSession;
import com.beltavia.pocket.jreceiver.model.ISenderConfiguration;
import com.beltavia.pocket.jreceiver.model.ISenderSession;
import com.beltavia.pocket.jreceiver.model.ReceiverSessionFactory;
import com.beltavia.pocket.jreceiver.model.RegisterReceiverBean;
import com.beltavia.pocket.jreceiver.model.SenderSessionFactory;
import com.beltavia.pocket.jreceiver.model.ServerListenerState;
import com.beltavia.pocket.jreceiver.model.TransferRequestBean;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;

/**
 * A caller of the library: a receiver asks a sender for documents, the sender sends the files named
 * on the command line encrypted for the receiver, and the receiver downloads and decrypts them.
 */
public class JReceiverExample {

    public static void main(String[] args) throws Exception {
        // At least a folder and one file are needed; with fewer arguments only the usage is
        // printed.
        if (args.length < 2) {
            System.out.println("usage: JReceiverExample <folder> <file>...");
            System.out.println("  the folder keeps the receiver's key, id and password and gets the decrypted files");
            return;
        }
        File folder = new File(args[0]);
        // The files array is shifted by one against args, since args[0] is the folder.
        File[] files = new File[args.length - 1];
        long totalBytes = 0;
        for (int i = 1; i < args.length; i++) {
            files[i - 1] = new File(args[i]);
            // A missing file has length 0, so it adds nothing to the total.
            totalBytes += files[i - 1].length();
        }
        // The folder must exist before the configuration below writes the key into it.
        Files.createDirectories(folder.toPath());

        // FolderReceiverConfiguration makes the key file on first use, so the session always finds
        // a key to load.
        try (IReceiverSession receiver = ReceiverSessionFactory.newSession(new FolderReceiverConfiguration(folder))) {
            System.out.println("receiver opened: " + receiver.getReceiverId() + " on server " + receiver.getServerId());
            ISenderSession sender = SenderSessionFactory.newSession(new MemorySenderConfiguration(), null);
            System.out.println("sender opened: " + sender.getSenderId());

            // Each entry holds documentId, senderId and documentName, in the order the listener
            // receives them.
            BlockingQueue<String[]> announced = new LinkedBlockingQueue<>();
            receiver.registerNewDocumentListener(new INewDocumentListener() {
                public void newDocumentReady(String documentId, String senderId, String documentName) {
                    // This runs on the listener's thread; the unbounded queue never blocks it.
                    announced.add(new String[] {documentId, senderId, documentName});
                }
                public void connectionFailed(Throwable error) {
                    System.out.println("listener connection failed: " + error.getMessage());
                }
                public void listenerNotWorking() {
                    System.out.println("listener not working");
                }
            });
            // Waits at most 100 times 100 ms, that is 10 seconds, for the listener to reach Ready;
            // on timeout the run still goes on and the state is printed.
            for (int i = 0; i < 100 && receiver.getListenerState() != ServerListenerState.Ready; i++) {
                Thread.sleep(100);
            }
            System.out.println("listener registered: " + receiver.getListenerState());

            // No copy-to list, 1 day of validity, 1 download allowed and confirmation requested.
            // The size is rounded up to whole KiB, for example 3000 bytes give 3000 / 1024 + 1 =
            // 3.
            TransferRequestBean request = receiver.createTransfer("please send the documents", "application/zip",
                    "documents.zip", sender.getSenderId(), null, 1, totalBytes / 1024 + 1, 1, true);
            System.out.println("transfer request created: " + request.getId());

            File zip = new File(folder, "sent.zip");
            // The metadata argument is a JSON text with the file count, for example {"files":2}.
            long sizeKb = sender.prepareDocumentZip(sender.getReceiverPublicKey(receiver.getReceiverId()), zip,
                    "{\"files\":" + files.length + "}", files);
            // The request id links this upload to the transfer the receiver created.
            sender.sendFile(request.getId(), "application/zip", sizeKb, "here they are", "documents.zip", zip);
            System.out.println("document sent: " + zip.length() + " bytes, " + sizeKb + " KiB of files");

            // Returns null if nothing was announced within 30 seconds, which ends the run with an
            // exception.
            String[] document = announced.poll(30, TimeUnit.SECONDS);
            if (document == null) throw new IllegalStateException("no new-document call within 30 seconds");
            System.out.println("listener: document " + document[0] + " from " + document[1] + " named " + document[2]);

            File downloaded = new File(folder, "downloaded.zip");
            // The transfer allows 1 download, so a second download of the same document would be
            // refused.
            receiver.downloadFile(document[0], downloaded);
            System.out.println("downloaded: " + downloaded.length() + " bytes");
            File decryptedFolder = new File(folder, "decrypted");
            Files.createDirectories(decryptedFolder.toPath());
            // Only the documents are returned; the decrypted metadata is written into the same
            // folder but left out of the list.
            List<File> decrypted = receiver.decryptDocumentZip(downloaded, decryptedFolder);
            for (File file : decrypted) {
                System.out.println("decrypted: " + file.getPath() + " (" + file.length() + " bytes)");
            }
            // Confirming comes after decrypting, so a failed decryption leaves the download
            // unconfirmed.
            receiver.confirmDownload(document[0]);
            System.out.println("download confirmed: " + receiver.getDownloadInfo(document[0]).getStatus());
        }
    }

    /** Keeps the receiver's key, id and password as files in a folder; a new key is made on first use. */
    static class FolderReceiverConfiguration implements IReceiverConfiguration {
        /**
         * Each path is a fixed file name inside the folder, so a later run finds the same key, id
         * and password.
         */
        private final Path key;
        private final Path id;
        private final Path password;

        /**
         * Only the key is created here; the id and password files appear once the session
         * registers the receiver and saves them.
         */
        FolderReceiverConfiguration(File folder) throws Exception {
            key = folder.toPath().resolve("receiver-key.pem");
            id = folder.toPath().resolve("receiver-id.txt");
            password = folder.toPath().resolve("receiver-password.txt");
            // An existing key is kept, so the stored id and password keep matching the key the
            // server knows.
            if (!Files.exists(key)) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                // RSA with a 2048-bit modulus.
                generator.initialize(2048);
                StringWriter pem = new StringWriter();
                try (PemWriter writer = new PemWriter(pem)) {
                    // The encoded private key is written as a PEM block labelled PRIVATE KEY.
                    writer.writeObject(new PemObject("PRIVATE KEY", generator.generateKeyPair().getPrivate().getEncoded()));
                }
                Files.writeString(key, pem.toString());
            }
        }

        /**
         * Null leaves the choice of server to the session, which then asks the catalog for the
         * default one.
         */
        public String getServerId() {
            return null;
        }

        /**
         * Null on a read error makes the session fail with its missing-key error.
         */
        public InputStream loadKey() {
            try {
                return Files.newInputStream(key);
            } catch (IOException e) {
                return null;
            }
        }

        public void saveKey(InputStream in) throws Exception {
            Files.copy(in, key, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }

        public String getUserId() {
            return read(id);
        }

        /**
         * Called by the session after a new registration, together with saveUserPassword.
         */
        public void saveUserId(String userId) throws Exception {
            Files.writeString(id, userId);
        }

        public String getUserPassword() {
            return read(password);
        }

        public void saveUserPassword(String newPassword) throws Exception {
            Files.writeString(password, newPassword);
        }

        /**
         * Only the name is set; the session adds the public key before registering.
         */
        public RegisterReceiverBean getRegistrationData() {
            RegisterReceiverBean registration = new RegisterReceiverBean();
            registration.setName("example receiver");
            return registration;
        }

        /**
         * A missing or unreadable file gives null, and a null user id makes the session register a
         * new account.
         */
        private static String read(Path path) {
            try {
                return Files.exists(path) ? Files.readString(path) : null;
            } catch (IOException e) {
                return null;
            }
        }
    }

    /** Keeps the sender's ids and passwords in memory, so each run registers a new sender. */
    static class MemorySenderConfiguration implements ISenderConfiguration {
        /**
         * Both maps are keyed by server id and start empty each run.
         */
        private final Map<String, String> ids = new HashMap<>();
        private final Map<String, String> passwords = new HashMap<>();

        public String getUserId(String serverId) {
            return ids.get(serverId);
        }

        public void saveUserId(String serverId, String userId) {
            ids.put(serverId, userId);
        }

        public String getUserPassword(String serverId) {
            return passwords.get(serverId);
        }

        public void saveUserPassword(String serverId, String password) {
            passwords.put(serverId, password);
        }
    }
}
