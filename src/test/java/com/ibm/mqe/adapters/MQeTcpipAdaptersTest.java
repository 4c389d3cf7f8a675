/*
 * Runs the TCP/IP adapters over loopback inside a queue manager's communications manager.
 * channel() starts a listener with one adapter class and defines the connection "QM2" with
 * another, and Loopback.echo sends the echo command whose answers and serving threads are checked.
 * There are tests for the history adapter, the HTTP adapter with HTTP 1.0 and 1.1, HTTP through a
 * proxy stub, and the WES authentication adapter, which is also driven directly against a raw
 * ServerSocket to see how HTTP error statuses become exception codes. setUp clears the shared
 * thread list so that index 0 means this test's first command; tearDown closes the queue manager
 * and any stub.
 */
package com.ibm.mqe.adapters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.mqe.MQeException;
import com.ibm.mqe.MQeQueueManager;
import com.ibm.mqe.MQeProperties;
import com.ibm.mqe.communications.EchoCommand;
import com.ibm.mqe.communications.Loopback;
import com.ibm.mqe.communications.MQeChannel;
import com.ibm.mqe.communications.MQeCommunicationsManager;

import httpproxy.HttpProxyStub;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MQeTcpipAdaptersTest {

    private static final String HTTP = MQeTcpipHttpAdapter.class.getName();
    private static final String WES = MQeWESAuthenticationAdapter.class.getName();

    /** A history adapter that counts the frames it sends against a history entry. */
    public static class CountingHistoryAdapter extends MQeTcpipHistoryAdapter {
        /**
         * Static so it counts frames from every instance, and the test resets it before use.
         */
        static int uses = 0;

        protected void writeControlCode(byte[] code) throws Exception {
            // Only codes whose second byte is Code_UseIndex are counted; every code is still
            // passed on unchanged.
            if (code[1] == Code_UseIndex)
                uses++;
            super.writeControlCode(code);
        }
    }

    private MQeQueueManager queueManager;
    private MQeCommunicationsManager manager;
    private int port;
    private HttpProxyStub stub;

    @Before
    public void setUp() throws Exception {
        queueManager = new MQeQueueManager("QM1");
        manager = queueManager.getCommunicationsManager();
        port = Loopback.freePort();
        EchoCommand.threads.clear();
    }

    @After
    public void tearDown() throws Exception {
        queueManager.close();
        if (stub != null)
            stub.close();
    }

    /** Starts a listener with one adapter and opens a channel to a port with another. */
    private MQeChannel channel(String listening, String adapter, int port) throws Exception {
        // The listener always uses this.port, while the connection goes to the port argument; the
        // two differ when a proxy stub sits in between.
        manager.startListener(Loopback.listener("L1", listening, this.port, 0, 60000));
        // The old-style adapter string is the class name, host and port joined by colons.
        manager.addConnection(Loopback.definition("QM2", adapter + ":127.0.0.1:" + port, null));
        return manager.getChannel("QM2");
    }

    @Test
    public void historyAdapterSendsSimilarPayloadsAsHistoryCodes() throws Exception {
        CountingHistoryAdapter.uses = 0;
        MQeChannel channel = channel(CountingHistoryAdapter.class.getName(), CountingHistoryAdapter.class.getName(), port);
        for (int i = 0; i < 4; i++)
            assertEquals("echo:payload number " + i, Loopback.echo(channel, "payload number " + i));
        // With four similar payloads, at least three sends should reuse a history entry. Three
        // hundred 'x' characters then check that a long, unlike payload still echoes.
        assertTrue(CountingHistoryAdapter.uses >= 3);
        String large = new String(new char[300]).replace('\0', 'x');
        assertEquals("echo:" + large, Loopback.echo(channel, large));
    }

    @Test
    public void httpAdapterSpeaksHttp10AndHttp11() throws Exception {
        MQeChannel channel = channel(HTTP, HTTP, port);
        assertEquals("echo:a", Loopback.echo(channel, "a"));
        assertEquals("echo:b", Loopback.echo(channel, "b"));
        // Under the default HTTP 1.0, the two commands should be served by different threads. The
        // HTTP 1.1 channel built from properties below should serve both of its commands on one
        // thread.
        assertNotSame(EchoCommand.threads.elementAt(0), EchoCommand.threads.elementAt(1));
        MQeProperties properties = new MQeProperties();
        properties.setProperty(MQeCommunicationsAdapter.COMMS_ADAPTER_CLASS, HTTP);
        properties.setProperty(MQeCommunicationsAdapter.COMMS_ADAPTER_ADDRESS, "127.0.0.1");
        properties.setProperty(MQeCommunicationsAdapter.COMMS_ADAPTER_PORT, "" + port);
        properties.setProperty(MQeCommunicationsAdapter.COMMS_ADAPTER_HTTP_VERSION, "1.1");
        // This channel is built straight from properties rather than through the manager, so the
        // test closes it itself.
        MQeChannel persistent = new MQeChannel(null, properties);
        try {
            assertEquals("echo:c", Loopback.echo(persistent, "c"));
            assertEquals("echo:d", Loopback.echo(persistent, "d"));
            assertSame(EchoCommand.threads.elementAt(2), EchoCommand.threads.elementAt(3));
        } finally {
            persistent.close();
        }
    }

    @Test
    public void httpAdapterGoesThroughProxy() throws Exception {
        stub = new HttpProxyStub(null, 0, null, null);
        // The proxy is chosen through the standard http.proxyHost and http.proxyPort properties,
        // which are cleared afterwards so other tests connect directly.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + stub.getPort());
        try {
            MQeChannel channel = channel(HTTP, HTTP, port);
            assertEquals("echo:proxied", Loopback.echo(channel, "proxied"));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        // The stub should have forwarded two requests during this test.
        assertEquals(2, stub.getForwarded());
    }

    @Test
    public void wesAdapterSendsBasicAuthorization() throws Exception {
        // user, ':' and password take more than 57 bytes, more than 76 characters in base64
        String password = new String(new char[60]).replace('\0', 's');
        // The stub forwards to the listener port and demands user "mqe" with the 60-character
        // password.
        stub = new HttpProxyStub("127.0.0.1", port, "mqe", password);
        try {
            // The channel goes to the stub's port. Without credentials it should fail with code
            // 500, and the adapter should record the realm from the stub's challenge.
            channel(HTTP, WES, stub.getPort());
            fail();
        } catch (MQeException e) {
            assertEquals(500, e.code());
            assertEquals(HttpProxyStub.REALM, MQeWESAuthenticationAdapter.getRealm());
        }
        // With the credentials set, asking again for "QM2" should succeed. finally clears the
        // static setting so it can't leak into other tests.
        MQeWESAuthenticationAdapter.setBasicAuthorization("mqe", password);
        try {
            assertEquals("echo:in", Loopback.echo(manager.getChannel("QM2"), "in"));
        } finally {
            MQeWESAuthenticationAdapter.setBasicAuthorization(null);
        }
    }

    @Test
    public void wesAdapterTurnsRejectionsIntoCodes() throws Exception {
        String[] statuses = {"404 Not Found", "503 Service Unavailable"};
        int[] codes = new int[statuses.length];
        // Port 0 lets the system pick a free port; the test plays the far end by hand on the
        // accepted socket.
        ServerSocket server = new ServerSocket(0);
        try {
            MQeProperties properties = new MQeProperties();
            properties.setProperty(MQeCommunicationsAdapter.COMMS_ADAPTER_CLASS, WES);
            properties.setProperty(MQeCommunicationsAdapter.COMMS_ADAPTER_ADDRESS, "127.0.0.1");
            properties.setProperty(MQeCommunicationsAdapter.COMMS_ADAPTER_PORT, "" + server.getLocalPort());
            for (int i = 0; i < statuses.length; i++) {
                MQeCommunicationsAdapter adapter = MQeCommunicationsAdapter.createNewAdapter(properties);
                adapter.open();
                adapter.writeData(new byte[] {1, 2, 3});
                Socket socket = server.accept();
                try {
                    // A canned reply with the given status and zero content length, which
                    // adapter.read is expected to turn into an MQeException.
                    socket.getOutputStream().write(("HTTP/1.0 " + statuses[i] + "\r\nContent-length: 0\r\n\r\n").getBytes());
                    adapter.read();
                } catch (MQeException e) {
                    codes[i] = e.code();
                } finally {
                    adapter.close();
                    socket.close();
                }
            }
        } finally {
            server.close();
        }
        // 404 should map to code 6 and 503 to code 2. A slot left at 0 means read did not throw an
        // MQeException.
        assertArrayEquals(new int[] {6, 2}, codes);
    }
}
