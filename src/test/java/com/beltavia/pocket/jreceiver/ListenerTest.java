/*
 * Tests the receiver's new-document listener against a relay from Relay.start, with a fresh
 * receiver holding a 1024-bit key and a fresh sender for each test. The listener turns every
 * callback into a string on a blocking queue. Tests then upload files and poll that queue with
 * timeouts, so both the order of calls and the absence of calls can be asserted. Setup registers
 * the listener and waits for NotUsed to become Ready, and teardown closes the receiver before
 * stopping the relay.
 */
package com.beltavia.pocket.jreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.beltavia.pocket.jreceiver.model.DownloadFileBean;
import com.beltavia.pocket.jreceiver.model.INewDocumentListener;
import com.beltavia.pocket.jreceiver.model.IReceiverSession;
import com.beltavia.pocket.jreceiver.model.ISenderSession;
import com.beltavia.pocket.jreceiver.model.ReceiverSessionFactory;
import com.beltavia.pocket.jreceiver.model.SenderSessionFactory;
import com.beltavia.pocket.jreceiver.model.ServerListenerState;
import com.beltavia.pocket.jreceiver.model.TransferRequestBean;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import relay.RelayStandIn;

public class ListenerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private RelayStandIn standIn;
    private IReceiverSession receiver;
    private ISenderSession sender;
    /**
     * A thread-safe queue, because calls such as "failed" arrive while the test thread is blocked
     * in poll.
     */
    private final BlockingQueue<String> calls = new LinkedBlockingQueue<>();

    private final INewDocumentListener listener = new INewDocumentListener() {
        // Formats the call as "documentId senderId documentName", the exact string that
        // announcesEachUpload compares against.
        public void newDocumentReady(String documentId, String senderId, String documentName) {
            calls.add(documentId + " " + senderId + " " + documentName);
        }
        public void connectionFailed(Throwable error) {
            calls.add("failed");
        }
        public void listenerNotWorking() {
            calls.add("not working");
        }
    };

    @Before
    public void start() throws Exception {
        standIn = Relay.start();
        receiver = ReceiverSessionFactory.newSession(new Relay.ReceiverConfig(Relay.newKeyPem(1024), "desk"));
        sender = SenderSessionFactory.newSession(new Relay.SenderConfig(), null);
        assertEquals(ServerListenerState.NotUsed, receiver.getListenerState());
        receiver.registerNewDocumentListener(listener);
        awaitState(ServerListenerState.Ready);
    }

    @After
    public void stop() throws Exception {
        receiver.close();
        standIn.stop();
    }

    private void awaitState(ServerListenerState state) throws InterruptedException {
        // Checks up to 200 times, 50 ms apart (about 10 seconds), then asserts, so a timeout fails
        // showing the actual state.
        for (int i = 0; i < 200 && receiver.getListenerState() != state; i++) Thread.sleep(50);
        assertEquals(state, receiver.getListenerState());
    }

    private TransferRequestBean upload(String fileName) throws Exception {
        // Creates a request addressed to this sender, then has the sender upload an empty
        // temporary file under the request's id. Each call should produce one announcement.
        TransferRequestBean request = receiver.createTransfer("n", "text/plain", fileName, sender.getSenderId(), null,
                1, 1, 0, false);
        sender.sendFile(request.getId(), "text/plain", 0, null, fileName, folder.newFile());
        return request;
    }

    @Test
    public void announcesEachUpload() throws Exception {
        TransferRequestBean first = upload("one.txt");
        TransferRequestBean second = upload("two.txt");
        for (TransferRequestBean request : new TransferRequestBean[] {first, second}) {
            // The announcement carries the transfer id, not the request id, so the test finds the
            // download whose request id matches in order to build the expected string.
            DownloadFileBean download = receiver.getDownloads(receiver.getReceiverId()).stream()
                    .filter(d -> d.getRequestId().equals(request.getId())).findFirst().get();
            assertEquals(download.getTransferId() + " " + sender.getSenderId() + " " + request.getFileName(),
                    calls.poll(5, TimeUnit.SECONDS));
        }
    }

    @Test
    public void reconnectsAClosedSocket() throws Exception {
        standIn.stopEvents();
        assertEquals("failed", calls.poll(10, TimeUnit.SECONDS));
        standIn.startEvents();
        awaitState(ServerListenerState.Ready);
        upload("again.txt");
        assertNotNull(calls.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void givesUpPastTheReconnectBound() throws Exception {
        standIn.stopEvents();
        assertEquals("failed", calls.poll(10, TimeUnit.SECONDS));
        String call;
        // Skips repeated failures until some other call comes, waiting up to 15 seconds for each
        // one. That first other call must be listenerNotWorking.
        do {
            call = calls.poll(15, TimeUnit.SECONDS);
        } while ("failed".equals(call));
        assertEquals("not working", call);
        assertEquals(ServerListenerState.NotWorking, receiver.getListenerState());
        // A listener registered again starts with its full reconnections.
        standIn.startEvents();
        receiver.registerNewDocumentListener(listener);
        awaitState(ServerListenerState.Ready);
        standIn.stopEvents();
        Thread.sleep(300);
        standIn.startEvents();
        awaitState(ServerListenerState.Ready);
        upload("after.txt");
        // Failures from the 300 ms outage may still be queued, so they are skipped before the
        // upload's announcement is read.
        do {
            call = calls.poll(5, TimeUnit.SECONDS);
        } while ("failed".equals(call));
        assertNotNull(call);
        assertEquals("after.txt", call.substring(call.lastIndexOf(' ') + 1));
    }

    @Test
    public void unregisterEndsTheCalls() throws Exception {
        // After unregistering, the state is NotUsed at once, and a later upload must produce no
        // call within one second.
        receiver.unregisterNewDocumentListener();
        assertEquals(ServerListenerState.NotUsed, receiver.getListenerState());
        upload("three.txt");
        assertNull(calls.poll(1, TimeUnit.SECONDS));
    }
}
