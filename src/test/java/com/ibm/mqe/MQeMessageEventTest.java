/*
 * Drives a real queue manager with one disk-backed queue and checks what listeners registered on
 * its control block receive. Each test puts or gets messages through the queue and then waits on a
 * Recorder, which turns every event into a "text@manager/queue thread" string. The thread part
 * shows that events arrive on the thread named com.ibm.mqe.MQeEventTrigger, not on the caller's.
 * setUp builds the manager and queue and tearDown closes the manager, so each test starts from a
 * new queue in a fresh temporary folder.
 */
package com.ibm.mqe;

import static com.ibm.mqe.MQeQueueControlBlockTest.msg;
import static com.ibm.mqe.MQeQueueControlBlockTest.selector;
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import com.ibm.mqe.event.MQeEvent;
import com.ibm.mqe.event.MQeGenericEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Listeners added through a queue's control block hear of messages on the event thread.
 */
public class MQeMessageEventTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private MQeQueueManager qm;
    private MQeQueue queue;
    private MQeQueueControlBlock q;

    /** Records what each event carried, and on which thread it came. */
    static class Recorder implements MQeMessageListenerInterface {
        /**
         * The event thread fills this Vector and the test thread reads it. Both sides lock on it,
         * and it is also the monitor that await waits on.
         */
        final Vector seen = new Vector();

        public void messageArrived(MQeMessageEvent e) throws Exception {
            record(e);
        }

        void record(MQeMessageEvent e) {
            try {
                synchronized (seen) {
                    MQeFields fields = e.getMsgFields();
                    // Events whose fields lack "text" are logged as "changed", which tells entry
                    // state changes apart from puts.
                    seen.addElement((fields.contains("text") ? fields.getAscii("text") : "changed") + "@" + e.getQueueManagerName() + "/"
                                    + e.getQueueName() + " " + Thread.currentThread().getName());
                    seen.notifyAll();
                }
            } catch (Exception ex) {
                // A checked failure is rethrown unchecked because eventOccured in the generic
                // listener declares no exceptions.
                throw new RuntimeException(ex);
            }
        }

        /**
         * Waits until n entries are recorded or 10 seconds pass, rechecking every 100 ms. It
         * returns a copy, so later events cannot change what the caller asserts on. A timeout
         * simply returns fewer entries.
         */
        Vector await(int n) throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            synchronized (seen) {
                while (seen.size() < n && System.currentTimeMillis() < end) {
                    seen.wait(100);
                }
                return (Vector) seen.clone();
            }
        }
    }

    /** Hears events only as a generic listener. */
    static class GenericRecorder implements MQeGenericEventListener {
        final Recorder recorder = new Recorder();

        public void eventOccured(MQeEvent e) {
            // Every event sent to this listener is cast to MQeMessageEvent; any other kind would
            // fail the cast.
            recorder.record((MQeMessageEvent) e);
        }
    }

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

    @Test
    public void filteredListenerHearsEachMatchingPut() throws Exception {
        Recorder red = new Recorder();
        // The selector matches only text "red", so the "blue" put yields no event.
        q.addListener(red, selector("red"), false);
        queue.putMessage("QM", "Q", msg("red"), 0);
        queue.putMessage("QM", "Q", msg("blue"), 0);
        queue.putMessage("QM", "Q", msg("red"), 0);
        Vector seen = red.await(2);
        assertEquals(2, seen.size());
        assertEquals("red@QM/Q com.ibm.mqe.MQeEventTrigger", seen.elementAt(0));
        assertEquals("red@QM/Q com.ibm.mqe.MQeEventTrigger", seen.elementAt(1));
    }

    @Test
    public void genericListenerHearsAnEntryStateChange() throws Exception {
        // The put happens before the listener exists and the listener is added with false, so the
        // only event can come from the get.
        queue.putMessage("QM", "Q", msg("m"), 0);
        GenericRecorder generic = new GenericRecorder();
        q.addListener(generic, null, false);
        MQeFields locked = selector("m");
        // The field set to 5 makes this a locked get. The resulting event carries no "text" field
        // and is recorded as "changed".
        locked.putLong("\u00b8", 5);
        q.getMessage(locked, null, 0);
        assertEquals("changed@QM/Q com.ibm.mqe.MQeEventTrigger", generic.recorder.await(1).elementAt(0));
    }

    @Test
    public void genericListenerHearsExistingMessagesUntilRemoved() throws Exception {
        queue.putMessage("QM", "Q", msg("old"), 0);
        GenericRecorder generic = new GenericRecorder();
        // Passing true reports the message already on the queue, which is why "old" arrives before
        // any new put.
        q.addListener(generic, null, true);
        assertEquals("old@QM/Q com.ibm.mqe.MQeEventTrigger", generic.recorder.await(1).elementAt(0));
        queue.putMessage("QM", "Q", msg("new"), 0);
        assertEquals(2, generic.recorder.await(2).size());

        q.removeListener(generic, null);
        Recorder after = new Recorder();
        // Waiting until this fresh listener hears "unheard" gives the event thread time to deliver
        // it. The unchanged count of 2 then shows that the removed listener was left out.
        q.addListener(after, null, false);
        queue.putMessage("QM", "Q", msg("unheard"), 0);
        assertEquals(1, after.await(1).size());
        assertEquals(2, generic.recorder.seen.size());
    }
}
