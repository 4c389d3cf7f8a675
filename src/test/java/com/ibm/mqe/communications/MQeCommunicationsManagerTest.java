package com.ibm.mqe.communications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.ibm.mqe.MQeException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MQeCommunicationsManagerTest {

    private static final String LENGTH = "com.ibm.mqe.adapters.MQeTcpipLengthAdapter";

    private MQeCommunicationsManager manager;
    private int port;

    @Before
    public void setUp() throws Exception {
        manager = new MQeCommunicationsManager(null);
        port = Loopback.freePort();
        EchoCommand.threads.clear();
    }

    @After
    public void tearDown() {
        manager.close();
    }

    @Test
    public void listenerAcceptsChannelFromDefinition() throws Exception {
        manager.startListener(Loopback.listener("L1", LENGTH, port, 0, 60000));
        manager.addConnection(Loopback.definition("QM2", LENGTH + ":127.0.0.1:" + port, null));
        MQeChannel channel = manager.getChannel("QM2");
        assertEquals("echo:one", Loopback.echo(channel, "one"));
        assertEquals("echo:two", Loopback.echo(channel, "two"));
        assertSame(EchoCommand.threads.elementAt(0), EchoCommand.threads.elementAt(1));
        try {
            Loopback.echo(channel, "fail:13");
            fail();
        } catch (MQeException e) {
            assertEquals(13, e.code());
            assertEquals("Remote", e.getOriginatingQM());
        }
        assertEquals("echo:three", Loopback.echo(channel, "three"));
    }
}
