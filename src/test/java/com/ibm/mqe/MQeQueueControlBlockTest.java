/*
 * Runs a real queue manager with one disk-backed queue and exercises it through the queue's
 * control block. The tests cover selective gets, browsing, timed waits, puts and gets held under a
 * transaction or lock number, deletes, messages for another queue manager, and refusals once the
 * queue is marked or closed. The static helpers msg, selector, count, assertCode and
 * assertNoMessage are shared with the other queue tests. setUp gives each test a fresh queue in a
 * temporary folder, and tearDown closes the manager.
 */
package com.ibm.mqe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A queue manager with a local queue on disk, used through the queue's control block.
 */
public class MQeQueueControlBlockTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private MQeQueueManager qm;
    private MQeQueue queue;
    private MQeQueueControlBlock q;

    @Before
    public void setUp() throws Exception {
        qm = new MQeQueueManager("QM");
        queue = MQeQueueManagerTest.addQueue(qm, "Q", new MQeFields(), dir.getRoot());
        q = qm.getQueueControlBlock("QM", "Q");
    }

    @After
    public void tearDown() {
        qm.close();
    }

    /**
     * Messages and selectors both use the ascii field "text", so selector("x") matches the
     * messages made by msg("x").
     */
    static MQeMsgObject msg(String text) throws Exception {
        MQeMsgObject m = new MQeMsgObject();
        m.putAscii("text", text);
        return m;
    }

    static MQeFields selector(String text) throws Exception {
        MQeFields f = new MQeFields();
        f.putAscii("text", text);
        return f;
    }

    static int count(MQeQueueControlBlock q) throws Exception {
        // The message count comes from the queue info map as an Integer stored under
        // Queue_Messages.
        return ((Integer) q.getQueueInfo().get(MQeQueue.Queue_Messages)).intValue();
    }

    static void assertCode(int code, Exception e) {
        assertTrue(e.toString(), e instanceof MQeException);
        assertEquals(code, ((MQeException) e).code());
    }

    /**
     * With timeout 0 a queue with no match fails at once with Except_Q_NoMatchingMsg.
     */
    static void assertNoMessage(MQeQueueControlBlock q, MQeFields selector) throws Exception {
        try {
            q.getMessage(selector, null, 0);
            fail("message got");
        } catch (MQeException e) {
            assertCode(MQeExceptionCodes.Except_Q_NoMatchingMsg, e);
        }
    }

    @Test
    public void getWithSelectorBrowseAndInfo() throws Exception {
        queue.putMessage("QM", "Q", msg("a"), 0);
        queue.putMessage("QM", "Q", msg("b"), 0);
        assertEquals(2, count(q));
        assertEquals("Q", q.getQueueInfo().get(MQeQueue.Queue_Name));

        Vector browsed = new Vector();
        // Browsing from position 0 sees both messages and returns a position. Browsing again from
        // that position finds nothing and returns the same position.
        long position = q.browseMessages(null, null, 0, false, browsed);
        assertEquals(2, browsed.size());
        Vector later = new Vector();
        assertEquals(position, q.browseMessages(null, null, position, true, later));
        assertEquals(0, later.size());

        // The selector skips the older "a", and a null selector then takes what is left.
        assertEquals("b", q.getMessage(selector("b"), null, 0).getAscii("text"));
        assertEquals("a", q.getMessage(null, null, 0).getAscii("text"));
        assertEquals(0, count(q));
        assertNoMessage(q, null);
    }

    @Test
    public void getWaitsForAMessagePutMeanwhile() throws Exception {
        // Puts "other" after 200 ms and "late" 100 ms later, so the get below must keep waiting
        // past a put that does not match.
        Thread putter = new Thread() {
            public void run() {
                try {
                    Thread.sleep(200);
                    queue.putMessage("QM", "Q", msg("other"), 0);
                    Thread.sleep(100);
                    queue.putMessage("QM", "Q", msg("late"), 0);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        putter.start();
        long start = System.currentTimeMillis();
        assertEquals("late", q.getMessage(selector("late"), null, 10000).getAscii("text"));
        // The get returns soon after "late" arrives, well before its 10 s timeout.
        assertTrue(System.currentTimeMillis() - start < 5000);
        putter.join();

        start = System.currentTimeMillis();
        try {
            q.getMessage(selector("none"), null, 300);
            fail("message got");
        } catch (MQeException e) {
            assertCode(MQeExceptionCodes.Except_Q_NoMatchingMsg, e);
        }
        // With no match, the get fails only after the full 300 ms wait.
        assertTrue(System.currentTimeMillis() - start >= 300);
    }

    @Test
    public void putsUnderATransactionWaitForConfirmOrUndo() throws Exception {
        MQeHomeServerQueueTest.Arrivals arrivals = new MQeHomeServerQueueTest.Arrivals();
        q.addListener(arrivals, null, false);
        MQeMsgObject confirmedOne = msg("one");
        // Puts under number 7 or 8 stay hidden until confirmed. "one" is confirmed alone by its
        // id, "undone" is dropped by undo(8), and confirm(7) releases "two".
        queue.putMessage("QM", "Q", confirmedOne, 7);
        queue.putMessage("QM", "Q", msg("two"), 7);
        queue.putMessage("QM", "Q", msg("undone"), 8);
        assertNoMessage(q, null);

        q.confirmPutMessage(confirmedOne.getMsgUIDFields());
        assertEquals("one", q.getMessage(null, null, 0).getAscii("text"));
        assertNoMessage(q, null);

        q.undo(8);
        q.confirm(7);
        // The second arrival heard is "two", released by confirm(7) after "one" was confirmed by
        // its id.
        assertEquals("two", arrivals.await(2).elementAt(1));
        assertEquals("two", q.getMessage(null, null, 0).getAscii("text"));
        assertNoMessage(q, null);
    }

    @Test
    public void getsUnderALockIdWaitForConfirmUndoOrUnlock() throws Exception {
        MQeMsgObject m = msg("m");
        queue.putMessage("QM", "Q", m, 0);
        MQeFields locked = selector("m");
        // The field set to 5 ties the get to lock number 5, which undo(5) and the unlock id below
        // also use.
        locked.putLong("\u00b8", 5);

        assertEquals("m", q.getMessage(locked, null, 0).getAscii("text"));
        // A locked get hides the message rather than removing it, and undo(5) brings it back for
        // the next get.
        assertNoMessage(q, null);
        q.undo(5);
        assertEquals("m", q.getMessage(locked, null, 0).getAscii("text"));
        MQeFields lockedId = m.getMsgUIDFields();
        // unlockMessage is given the message id plus the same lock number to release it.
        lockedId.putLong("\u00b8", 5);
        q.unlockMessage(lockedId);
        assertEquals("m", q.getMessage(locked, null, 0).getAscii("text"));
        // Once the get is confirmed the message is gone, so the later undo(5) has nothing to
        // restore and the count is 0.
        q.confirmGetMessage(m.getMsgUIDFields());
        q.undo(5);
        assertNoMessage(q, null);
        assertEquals(0, count(q));
    }

    @Test
    public void deleteRemovesTheMessageOnce() throws Exception {
        MQeMsgObject m = msg("m");
        queue.putMessage("QM", "Q", m, 0);
        q.deleteMessage(m.getMsgUIDFields());
        assertEquals(0, count(q));
        try {
            // A second delete and an unlock of a deleted message both fail with
            // Except_Q_NoMatchingMsg.
            q.deleteMessage(m.getMsgUIDFields());
            fail("deleted twice");
        } catch (MQeException e) {
            assertCode(MQeExceptionCodes.Except_Q_NoMatchingMsg, e);
        }
        try {
            q.unlockMessage(m.getMsgUIDFields());
            fail("unlocked a deleted message");
        } catch (MQeException e) {
            assertCode(MQeExceptionCodes.Except_Q_NoMatchingMsg, e);
        }
    }

    @Test
    public void messageForAnotherQueueManagerWaitsAsPending() throws Exception {
        MQeHomeServerQueueTest.Arrivals arrivals = new MQeHomeServerQueueTest.Arrivals();
        q.addListener(arrivals, null, false);
        // A message addressed to queue manager "C" is counted as pending by qm, not stored on Q.
        // Browse, get and the listener see only "local", and the message stays pending afterwards.
        queue.putMessage("C", "Q", msg("pending"), 0);
        queue.putMessage("QM", "Q", msg("local"), 0);
        assertEquals(1, qm.getPendingMessageCount());
        Vector browsed = new Vector();
        q.browseMessages(null, null, 0, false, browsed);
        assertEquals(1, browsed.size());
        assertEquals("local", q.getMessage(null, null, 0).getAscii("text"));
        assertNoMessage(q, null);
        assertEquals("[local]", arrivals.await(1).toString());
        assertEquals(1, qm.getPendingMessageCount());
    }

    @Test
    public void handleOfAMarkedOrClosedQueueRefuses() throws Exception {
        // Once the queue is marked for deletion, the handle refuses info and listeners with
        // Except_QMgr_QDoesNotExist.
        q.markForDeletion();
        try {
            q.getQueueInfo();
            fail("marked queue used");
        } catch (MQeException e) {
            assertCode(MQeExceptionCodes.Except_QMgr_QDoesNotExist, e);
        }
        try {
            q.addListener(new MQeHomeServerQueueTest.Arrivals(), null, false);
            fail("listener added to a marked queue");
        } catch (MQeException e) {
            assertCode(MQeExceptionCodes.Except_QMgr_QDoesNotExist, e);
        }

        MQeQueue second = MQeQueueManagerTest.addQueue(qm, "Q2", new MQeFields(), dir.newFolder());
        // A null queue manager name is accepted here and resolves the queue on qm.
        MQeQueueControlBlock other = qm.getQueueControlBlock(null, "Q2");
        // Closing the manager deactivates its queues, and an existing handle then refuses gets
        // with the same code as a marked one.
        qm.close();
        assertTrue(!second.isQueueActive());
        try {
            other.getMessage(null, null, 0);
            fail("closed queue used");
        } catch (MQeException e) {
            assertCode(MQeExceptionCodes.Except_QMgr_QDoesNotExist, e);
        }
    }
}
