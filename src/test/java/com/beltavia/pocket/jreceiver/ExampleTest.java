/*
 * Runs the example program end to end against the relay started by Relay.start. It checks that
 * every file sent reappears byte for byte under the data directory's "decrypted" folder. The relay
 * is stopped in the finally block even when the example or an assertion fails.
 */
package com.beltavia.pocket.jreceiver;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import example.JReceiverExample;
import relay.RelayStandIn;

public class ExampleTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void exampleDecryptsTheFilesItSent() throws Exception {
        RelayStandIn standIn = Relay.start();
        try {
            File first = folder.newFile("first.bin");
            File second = folder.newFile("second.txt");
            Files.write(first.toPath(), new byte[4000]);
            Files.writeString(second.toPath(), "second");
            // Not created here; the example receives only its path, as the first argument.
            File data = new File(folder.getRoot(), "data");
            JReceiverExample.main(new String[] {data.getPath(), first.getPath(), second.getPath()});
            for (File original : new File[] {first, second}) {
                assertArrayEquals(Files.readAllBytes(original.toPath()),
                        Files.readAllBytes(new File(data, "decrypted/" + original.getName()).toPath()));
            }
        } finally {
            standIn.stop();
        }
    }
}
