/*
 * Exercises the queue manager's own jobs. The manager built in setUp is the default one and is
 * named by new exceptions until it closes. Queues are reached by manager name or alias, an
 * enumeration over browsed entries gets each message, and queue definitions such as a size limit
 * or a missing store take effect. addQueue is the helper the other queue tests use to set up a
 * disk-backed queue.
 */
package com.ibm.mqe;

import java.io.File;

import static com.ibm.mqe.MQeQueueControlBlockTest.assertCode;
import static com.ibm.mqe.MQeQueueControlBlockTest.msg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The queue manager's own jobs: the default queue manager, aliases, gets by name, browse
 * enumerations and the definitions of its queues.
 */
public class MQeQueueManagerTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private MQeQueueManager qm;

    @Before
    public void setUp() {
        qm = new MQeQueueManager("QM");
    }

    @After
    public void tearDown() {
        qm.close();
    }

    /** Adds a local queue, kept on disk in a folder, to a queue manager. */
    static MQeQueue addQueue(MQeQueueManager qm, String name, MQeFields def, File folder) throws Exception {
        // Writes the name and store into the given def, so the caller's fields are changed. The
        // store is the disk adapter class name and the folder path joined by a colon.
        def.putAscii(MQeQueue.Queue_Name, name);
        def.putAscii(MQeQueue.Queue_FileDesc, "com.ibm.mqe.adapters.MQeDiskFieldsAdapter:" + folder.getPath());
        MQeQueue queue = new MQeQueue();
        // The queue takes its settings from def before the manager gets it.
        queue.restoreFromFields(def);
        qm.addQueue(queue);
        return queue;
    }

    @Test
    public void defaultQueueManagerNamesExceptionsUntilClosed() throws Exception {
        assertSame(qm, MQeQueueManager.getDefaultQueueManager());
        // An exception made with no manager named takes the default manager's name as its origin.
        assertEquals("QM", new MQeException(2, "x").getOriginatingQM());
        MQeQueueManager second = new MQeQueueManager("Second");
        second.close();
        // Closing a second manager leaves the default unchanged. Closing the default clears it,
        // and exceptions then name no origin.
        assertSame(qm, MQeQueueManager.getDefaultQueueManager());

        qm.close();
        assertNull(MQeQueueManager.getDefaultQueueManager());
        assertNull(new MQeException(2, "x").getOriginatingQM());
        assertTrue(!qm.isQueueManagerActive());
    }

    @Test
    public void getMessageByNameOrAlias() throws Exception {
        MQeQueue queue = addQueue(qm, "Q", new MQeFields(), dir.getRoot());
        // A put with a null manager name still lands on Q, and the alias added next lets a get by
        // "Alias" reach it.
        queue.putMessage(null, "Q", msg("a"), 0);
        qm.queueManagerAliasAdd("Alias", "QM");

        assertEquals("a", qm.getMessage("Alias", "Q", null, null, 0).getAscii("text"));
        try {
            qm.getMessage("QM", "NoSuchQ", null, null, 0);
            fail("got from an unknown queue");
        } catch (MQeException e) {
            // An unknown queue name fails with Except_NotFound, not with the no-match code used
            // for empty queues.
            assertCode(MQeExceptionCodes.Except_NotFound, e);
        }
    }

    @Test
    public void enumerationGetsEachBrowsedMessage() throws Exception {
        MQeQueue queue = addQueue(qm, "Q", new MQeFields(), dir.getRoot());
        queue.putMessage("QM", "Q", msg("a"), 0);
        queue.putMessage("QM", "Q", msg("b"), 0);
        Vector browsed = new Vector();
        qm.getQueueControlBlock("QM", "Q").browseMessages(null, null, 0, false, browsed);

        // The enumeration gets the browsed entries from QM/Q in turn. Browse order is not
        // asserted, so either "ab" or "ba" passes.
        MQeEnumeration e = new MQeEnumeration(browsed.elements(), -1, "QM", "Q");
        String texts = e.getNextMessage(null, 0).getAscii("text") + e.getNextMessage(null, 0).getAscii("text");
        assertTrue(texts, texts.equals("ab") || texts.equals("ba"));
        assertTrue(!e.hasMoreElements());
        try {
            // Each entry was got, not just read, so the queue is now empty.
            qm.getMessage("QM", "Q", null, null, 0);
            fail("message left");
        } catch (MQeException ex) {
            assertCode(MQeExceptionCodes.Except_Q_NoMatchingMsg, ex);
        }
    }

    @Test
    public void queueDefinitionsAreApplied() throws Exception {
        MQeFields limits = new MQeFields();
        // A maximum size of 1 lets one put through, and the second put fails with Except_Q_Full.
        limits.putInt(MQeQueue.Queue_MaxQSize, 1);
        MQeQueue queue = addQueue(qm, "Small", limits, dir.getRoot());
        try {
            // A second queue with an existing name fails with Except_QMgr_QExists.
            addQueue(qm, "Small", new MQeFields(), dir.getRoot());
            fail("queue added twice");
        } catch (MQeException e) {
            assertCode(MQeExceptionCodes.Except_QMgr_QExists, e);
        }
        queue.putMessage(null, "Small", msg("a"), 0);
        try {
            queue.putMessage(null, "Small", msg("b"), 0);
            fail("message above the count limit put");
        } catch (MQeException e) {
            assertCode(MQeExceptionCodes.Except_Q_Full, e);
        }

        // A definition with no store still gives an active queue, but puts to it fail with
        // Except_NotActive.
        MQeFields noStore = new MQeFields();
        noStore.putAscii(MQeQueue.Queue_Name, "NoStore");
        MQeQueue storeless = new MQeQueue();
        storeless.restoreFromFields(noStore);
        qm.addQueue(storeless);
        assertTrue(storeless.isQueueActive());
        try {
            storeless.putMessage(null, "NoStore", msg("a"), 0);
            fail("put on a queue without store");
        } catch (MQeException e) {
            assertCode(MQeExceptionCodes.Except_NotActive, e);
        }
    }
}
