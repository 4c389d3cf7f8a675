/*
 * Each test builds a server and a client queue manager, each with its own Q1, and gives the client
 * a connection to the server named Server. It then adds a home server queue for that server to the
 * client. The test watches the background task through a listener on the client's Q1, through the
 * server queue's message count and through the task's running state. Rules lets a test refuse the
 * task's start and its polls. Every wait polls with a ten-second limit, so a failing test still
 * ends.
 */
package com.ibm.mqe;

import static com.ibm.mqe.MQeQueueControlBlockTest.msg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.mqe.communications.Loopback;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A client queue manager's home server queue pulls the messages that a server queue manager holds
 * for it, over a loopback TCP/IP channel, into the client's queues.
 */
public class MQeHomeServerQueueTest {

    private static final String ADAPTER = "com.ibm.mqe.adapters.MQeTcpipLengthAdapter";

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private MQeQueueManager server;
    private MQeQueueManager client;
    private MQeQueue serverQ;
    private int port;
    private final Arrivals arrivals = new Arrivals();

    /** Records the text of each message that a listener hears of. */
    static class Arrivals implements MQeMessageListenerInterface {
        /**
         * Both methods hold the vector's lock, since the listener adds from another thread while
         * the test waits.
         */
        final Vector texts = new Vector();

        public void messageArrived(MQeMessageEvent e) throws Exception {
            synchronized (texts) {
                texts.addElement(e.getMsgFields().getAscii("text"));
                texts.notifyAll();
            }
        }

        Vector await(int n) throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            synchronized (texts) {
                while (texts.size() < n && System.currentTimeMillis() < end) {
                    texts.wait(50);
                }
                // Returns a copy, so later arrivals do not change what the caller checks.
                return (Vector) texts.clone();
            }
        }
    }

    /** A queue manager rule whose answers the tests set, counting the polls it is asked about. */
    static class Rules extends MQeQueueManagerRule {
        /**
         * Volatile because the test writes these fields while the home server queue's background
         * task reads them.
         */
        volatile boolean transmit;
        volatile boolean trigger;
        volatile int polls;

        /**
         * The test expects that false here keeps the background task from starting.
         */
        public boolean _transmit(MQeQueue queue) {
            return transmit;
        }

        /**
         * Called on each poll; returning false lets the task poll without pulling any messages.
         */
        public boolean _triggerTransmission(int msgCount) {
            polls++;
            return trigger;
        }
    }

    @Before
    public void setUp() throws Exception {
        port = Loopback.freePort();

        // The server is made first, so it is the default queue manager that answers requests.
        server = new MQeQueueManager("Server");
        serverQ = localQueue(server, "Q1");

        client = new MQeQueueManager("Client");
        // The connection carries the name Server, which the home server queue's Queue_QMgrName
        // also gives, and points at the port that listen() opens.
        client.getCommunicationsManager().addConnection(Loopback.definition("Server", ADAPTER + ":127.0.0.1:" + port, null));
        localQueue(client, "Q1");
        client.getQueueControlBlock("Client", "Q1").addListener(arrivals, null, false);
    }

    @After
    public void tearDown() {
        client.close();
        server.close();
    }

    /** Starts the server's listener on the loopback port of the client's connection definition. */
    private void listen() throws Exception {
        server.getCommunicationsManager().startListener(Loopback.listener("L", ADAPTER, port, 0, 60000L));
    }

    private MQeQueue localQueue(MQeQueueManager qm, String name) throws Exception {
        return MQeQueueManagerTest.addQueue(qm, name, new MQeFields(), dir.newFolder(qm.getName() + name));
    }

    /**
     * The tests expect an interval of 0 to make the task pull once and end, and a positive
     * interval to keep it polling until it is stopped or the server cannot be reached.
     */
    private static MQeHomeServerQueue homeServerQueue(long interval) throws Exception {
        MQeFields def = new MQeFields();
        def.putAscii(MQeQueue.Queue_Name, "HSQ");
        def.putAscii(MQeQueue.Queue_QMgrName, "Server");
        def.putLong(MQeHomeServerQueue.Queue_QTimerInterval, interval);
        MQeHomeServerQueue hsq = new MQeHomeServerQueue();
        hsq.restoreFromFields(def);
        return hsq;
    }

    /** The number of messages the server still holds. */
    private int waiting() throws Exception {
        // Queue_Messages in the queue info holds the count as an Integer.
        return ((Integer) serverQ.getQueueInfo().get(MQeQueue.Queue_Messages)).intValue();
    }

    private static void awaitEnd(MQeHomeServerQueue hsq) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (hsq.runnableIsRunning() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertFalse("background task still runs", hsq.runnableIsRunning());
    }

    private static void awaitPolls(Rules rules, int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (rules.polls < n && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(rules.polls >= n);
    }

    /** Whether a home server queue's background thread is alive. */
    private static boolean taskThreadAlive() {
        // Eight spare slots allow for threads started between activeCount and enumerate, which
        // drops any thread that does not fit.
        Thread[] all = new Thread[Thread.activeCount() + 8];
        int n = Thread.enumerate(all);
        for (int i = 0; i < n; i++) {
            // The task's thread is recognised by this name prefix.
            if (all[i].getName().startsWith("Home Server Queue")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pullsEveryPendingMessageOnce() throws Exception {
        listen();
        for (int i = 0; i < 3; i++) {
            serverQ.putMessage("Client", "Q1", msg("m" + i), 0);
        }
        assertEquals(3, waiting());

        MQeHomeServerQueue hsq = homeServerQueue(0);
        client.addQueue(hsq);

        Vector texts = arrivals.await(3);
        assertEquals(3, texts.size());
        assertTrue(texts.contains("m0") && texts.contains("m1") && texts.contains("m2"));
        awaitEnd(hsq);
        assertEquals(0, waiting());
        // The test expects m0 first, so the pull keeps the server's order.
        assertEquals("m0", client.getMessage("Client", "Q1", null, null, 0).getAscii("text"));
    }

    @Test
    public void pollsUntilDemandedToStop() throws Exception {
        listen();
        MQeHomeServerQueue hsq = homeServerQueue(20);
        client.addQueue(hsq);
        // The message is put after the queue was added, so the task must still be polling when the
        // message arrives.
        serverQ.putMessage("Client", "Q1", msg("later"), 0);

        assertEquals("later", arrivals.await(1).elementAt(0));
        assertTrue(hsq.runnableIsRunning());
        // runnableDemandStop waits up to the given time and is expected to return true once the
        // task has stopped.
        assertTrue(hsq.runnableDemandStop(5000));
        assertFalse(hsq.runnableIsRunning());
    }

    @Test
    public void messageForMissingQueueGoesToDeadLetterQueue() throws Exception {
        listen();
        // With a DeadLetterQ on the client, a message for a queue that the client lacks lands
        // there.
        localQueue(client, "DeadLetterQ");
        serverQ.putMessage("Client", "NoSuchQ", msg("lost"), 0);

        MQeHomeServerQueue hsq = homeServerQueue(0);
        client.addQueue(hsq);

        assertEquals("lost", client.getMessage("Client", "DeadLetterQ", null, null, 10000).getAscii("text"));
        awaitEnd(hsq);
        assertEquals(0, waiting());
    }

    @Test
    public void messageThatFitsNoQueueLeavesThePendingList() throws Exception {
        listen();
        // Without a DeadLetterQ the lost message has nowhere to go, yet it must still leave the
        // server and must not hold back Q1's message.
        serverQ.putMessage("Client", "NoSuchQ", msg("lost"), 0);
        serverQ.putMessage("Client", "Q1", msg("kept"), 0);

        MQeHomeServerQueue hsq = homeServerQueue(0);
        client.addQueue(hsq);

        assertEquals("kept", arrivals.await(1).elementAt(0));
        awaitEnd(hsq);
        assertEquals(0, waiting());
    }

    @Test
    public void queueManagerRulesHoldThePullBack() throws Exception {
        listen();
        Rules rules = new Rules();
        client.setRules(rules);
        serverQ.putMessage("Client", "Q1", msg("held"), 0);

        // _transmit refused: no background task starts.
        MQeHomeServerQueue hsq = homeServerQueue(20);
        client.addQueue(hsq);
        assertFalse(taskThreadAlive());

        // _triggerTransmission refused: the task polls but pulls nothing.
        rules.transmit = true;
        // With _transmit now allowed, triggerTransmission on the home server queue's control block
        // starts the task.
        client.getQueueControlBlock("Server", "HSQ").triggerTransmission();
        // Three polls happen while _triggerTransmission refuses, and the message is still on the
        // server.
        awaitPolls(rules, 3);
        assertEquals(1, waiting());
        assertEquals(0, arrivals.texts.size());

        rules.trigger = true;
        assertEquals("held", arrivals.await(1).elementAt(0));
        hsq.runnableRequestStop();
        awaitEnd(hsq);
    }

    @Test
    public void closingTheClientEndsPolling() throws Exception {
        Rules rules = new Rules();
        rules.transmit = true;
        client.setRules(rules);
        MQeHomeServerQueue hsq = homeServerQueue(20);
        client.addQueue(hsq);
        // At least one poll shows the task is running before the client closes; no listener was
        // started, so the polls reach no server.
        awaitPolls(rules, 1);

        client.close();
        awaitEnd(hsq);
    }

    @Test
    public void endsByItselfWhenTheServerCannotBeReached() throws Exception {
        // No listener is started, so the connection fails and the task is expected to end although
        // its interval is positive.
        MQeHomeServerQueue hsq = homeServerQueue(1234);
        client.addQueue(hsq);
        awaitEnd(hsq);
    }
}
