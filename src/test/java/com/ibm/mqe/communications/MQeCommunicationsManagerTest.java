/*
 * Tests the communications manager: listeners started from fields, connection definitions, channel
 * reuse, the channel limit, idle timeouts, and refusals reported as exception codes. Each test
 * gets a new queue manager "QM1" with its manager, a free port and a cleared thread list, and
 * tearDown closes the queue manager. Both ends use the length adapter, and Loopback.echo sends the
 * echo command.
 */
package com.ibm.mqe.communications;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.ibm.mqe.MQeException;
import com.ibm.mqe.MQeQueueManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MQeCommunicationsManagerTest {

    private static final String LENGTH = "com.ibm.mqe.adapters.MQeTcpipLengthAdapter";

    private MQeQueueManager queueManager;
    private MQeCommunicationsManager manager;
    private int port;

    @Before
    public void setUp() throws Exception {
        queueManager = new MQeQueueManager("QM1");
        manager = queueManager.getCommunicationsManager();
        port = Loopback.freePort();
        EchoCommand.threads.clear();
    }

    @After
    public void tearDown() {
        queueManager.close();
    }

    @Test
    public void listenerAcceptsChannelFromDefinition() throws Exception {
        manager.startListener(Loopback.listener("L1", LENGTH, port, 0, 60000));
        manager.addConnection(Loopback.definition("QM2", LENGTH + ":127.0.0.1:" + port, null));
        MQeChannel channel = manager.getChannel("QM2");
        assertEquals("echo:one", Loopback.echo(channel, "one"));
        assertEquals("echo:two", Loopback.echo(channel, "two"));
        // On a persistent channel, both commands should be served by the same thread.
        assertSame(EchoCommand.threads.elementAt(0), EchoCommand.threads.elementAt(1));
        try {
            // "fail:13" makes EchoCommand throw code 13 from "Remote". The client should get both
            // values intact, and the channel should keep working afterwards.
            Loopback.echo(channel, "fail:13");
            fail();
        } catch (MQeException e) {
            assertEquals(13, e.code());
            assertEquals("Remote", e.getOriginatingQM());
        }
        assertEquals("echo:three", Loopback.echo(channel, "three"));
    }

    @Test
    public void listenerBuiltFromNameAndPropertiesAcceptsChannels() throws Exception {
        // The name comes from the constructor's "L2", not from the "L1" inside the fields, as
        // dumpToFields shows.
        MQeListener listener = new MQeListener("L2", Loopback.listener("L1", LENGTH, port, 0, 60000));
        try {
            listener.startListening();
            manager.addConnection(Loopback.definition("QM2", LENGTH + ":127.0.0.1:" + port, null));
            assertEquals("echo:one", Loopback.echo(manager.getChannel("QM2"), "one"));
            assertEquals("L2", listener.dumpToFields().getAscii("name"));
        } finally {
            // The test started this listener itself rather than through the manager, so it stops
            // it here, waiting up to 5000 ms.
            listener.runnableDemandStop(5000);
        }
    }

    @Test
    public void localChannelRunsCommandsItself() throws Exception {
        // A channel built with two null arguments runs the echo command without any listener.
        assertEquals("echo:local", Loopback.echo(new MQeChannel(null, null), "local"));
    }

    @Test
    public void channelLimitAndCloseFreeingIt() throws Exception {
        // maxChannels is 1, so a second channel should be refused with code 23 while the first is
        // open, and accepted once the first is closed.
        manager.startListener(Loopback.listener("L1", LENGTH, port, 1, 60000));
        MQeConnectionDefinition definition = Loopback.definition("QM2", LENGTH + ":127.0.0.1:" + port, null);
        manager.addConnection(definition);
        MQeChannel first = manager.getChannel("QM2");
        try {
            definition.getNewChannel(null, null, null);
            fail();
        } catch (MQeException e) {
            assertEquals(23, e.code());
        }
        first.close();
        assertEquals("echo:again", Loopback.echo(definition.getNewChannel(null, null, null), "again"));
    }

    @Test
    public void idleChannelIsClosedAndItsIdRefused() throws Exception {
        // With a 1500 ms timeout and "<NOPERSIST>", each command gets its own thread. After
        // sleeping 3000 ms, twice the timeout, the channel should be refused with code 24.
        manager.startListener(Loopback.listener("L1", LENGTH, port, 0, 1500));
        manager.addConnection(Loopback.definition("QM2", LENGTH + ":127.0.0.1:" + port, "<NOPERSIST>"));
        MQeChannel channel = manager.getChannel("QM2");
        assertEquals("echo:one", Loopback.echo(channel, "one"));
        assertEquals("echo:two", Loopback.echo(channel, "two"));
        assertNotSame(EchoCommand.threads.elementAt(0), EchoCommand.threads.elementAt(1));
        Thread.sleep(3000);
        try {
            Loopback.echo(channel, "three");
            fail();
        } catch (MQeException e) {
            assertEquals(24, e.code());
        }
    }

    @Test
    public void listenerWithoutChannelTimeoutKeepsItsChannels() throws Exception {
        // A timeout of 0 should keep the channel alive across a 500 ms pause and the adding of
        // another connection.
        manager.startListener(Loopback.listener("L1", LENGTH, port, 0, 0));
        manager.addConnection(Loopback.definition("QM2", LENGTH + ":127.0.0.1:" + port, null));
        MQeChannel channel = manager.getChannel("QM2");
        assertEquals("echo:one", Loopback.echo(channel, "one"));
        manager.addConnection(Loopback.definition("QM3", LENGTH + ":127.0.0.1:" + port, null));
        Thread.sleep(500);
        assertEquals("echo:two", Loopback.echo(channel, "two"));
    }

    @Test
    public void managerRefusesDuplicatesAndUnknownNames() throws Exception {
        manager.startListener(Loopback.listener("L1", LENGTH, port, 0, 60000));
        manager.addConnection(Loopback.definition("QM2", LENGTH + ":127.0.0.1:" + port, null));
        // The expected codes are 11 for a duplicate listener name, 230 for a duplicate connection,
        // 106 for an unknown connection and 6 for stopping a stopped listener. A slot stays 0 if
        // its call doesn't throw.
        int[] codes = new int[4];
        try {
            manager.startListener(Loopback.listener("L1", LENGTH, Loopback.freePort(), 0, 60000));
        } catch (MQeException e) {
            codes[0] = e.code();
        }
        try {
            manager.addConnection(Loopback.definition("QM2", LENGTH + ":127.0.0.1:" + port, null));
        } catch (MQeException e) {
            codes[1] = e.code();
        }
        try {
            manager.getChannel("QM3");
        } catch (MQeException e) {
            codes[2] = e.code();
        }
        manager.stopListener("L1");
        try {
            manager.stopListener("L1");
        } catch (MQeException e) {
            codes[3] = e.code();
        }
        assertArrayEquals(new int[] {11, 230, 106, 6}, codes);
        // With its listener stopped, "QM2" has nothing to connect to, so getChannel should fail
        // with code 700.
        try {
            manager.getChannel("QM2");
            fail();
        } catch (MQeException e) {
            assertEquals(700, e.code());
        }
    }
}
