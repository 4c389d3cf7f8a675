/*
 * Tests a disk-backed message store opened through the disk fields adapter in a temporary folder,
 * where each store writes into that folder's <queue manager>/Q directory. Helpers build messages
 * with a priority field and a Key, and pending messages that also name destination QM2; nextKey
 * gets with confirm ID 0. The tests cover get order, limits, expiry, reopening, orphan files,
 * confirm and undo by transaction and by message ID, lock reset, browsing, the pending
 * transmission exchange and queue rule hooks. @After closes whichever store is current.
 */
package com.ibm.mqe.messagestore;

import com.ibm.mqe.MQeDefaultLog;
import com.ibm.mqe.MQeException;
import com.ibm.mqe.MQeExceptionCodes;
import com.ibm.mqe.MQeFields;
import com.ibm.mqe.MQeMessageStoreException;
import com.ibm.mqe.MQeMsgObject;
import com.ibm.mqe.MQeQueue;
import com.ibm.mqe.MQeQueueRule;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class MQeMessageStoreTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private MQeMessageStore store;

  @After
  public void closeStore()
  {
    if (null != store) store.close();
  }

  /**
   * The location is the adapter class, a colon, then the temporary folder path; the files then
   * land in the directory that queueDir returns.
   */
  private MQeMessageStore open(String qmName) throws Exception
  {
    MQeMessageStore s = new MQeMessageStore();
    s.setParent(new MQeQueue());
    s.open(qmName, "Q", "com.ibm.mqe.adapters.MQeDiskFieldsAdapter:" + tmp.getRoot().getPath(), null);
    return s;
  }

  private File queueDir(String qmName)
  {
    return new File(new File(tmp.getRoot(), qmName), "Q");
  }

  private static MQeMsgObject msg(int priority, String key) throws Exception
  {
    MQeMsgObject m = new MQeMsgObject();
    m.putOriginQMgr("QM");
    // A negative priority leaves the priority field out; the first test shows that such a message
    // is taken after priority 7 and before priority 3.
    if (priority >= 0) m.putByte("\u00b3", (byte) priority);
    m.putAscii("Key", key);
    return m;
  }

  private static MQeMsgObject pending(String key) throws Exception
  {
    MQeMsgObject m = msg(1, key);
    // Naming QM2 as destination makes getPendingMessage("QM2", ...) find the message.
    m.putAscii("\u00b0DQM", "QM2");
    m.putAscii("\u00b0DQ", "Q");
    return m;
  }

  private String nextKey(MQeFields selector) throws Exception
  {
    MQeMsgObject m = store.getMessage(selector, 0L, null);
    return null == m ? null : m.getAscii("Key");
  }

  private static String keys(Vector list) throws Exception
  {
    String keys = "";
    // Concatenates the keys in list order, so two messages keyed x give "xx".
    for (int i = 0; i < list.size(); i++) keys += ((MQeMsgObject) list.elementAt(i)).getAscii("Key");
    return keys;
  }

  @Test
  public void putThenGetByPriorityThenPutOrderWithSelector() throws Exception
  {
    store = open("QM");
    store.putMessage(msg(3, "a"), 0L);
    store.putMessage(msg(-1, "b"), 0L);
    store.putMessage(msg(7, "c"), 0L);
    store.putMessage(msg(-1, "d"), 0L);
    store.putMessage(msg(3, "e"), 0L);
    MQeFields selector = new MQeFields();
    selector.putAscii("Key", "d");
    // The selector takes d out of order; the second call finds nothing because no other message
    // has key d.
    assertEquals("d", nextKey(selector));
    assertNull(nextKey(selector));
    // The rest come highest priority first, then in put order: c at 7, b with no priority, then a
    // and e at 3.
    assertEquals("c", nextKey(null));
    assertEquals("b", nextKey(null));
    assertEquals("a", nextKey(null));
    assertEquals("e", nextKey(null));
    assertNull(nextKey(null));
    // Every get with confirm ID 0 has removed its message's files.
    assertEquals(0, queueDir("QM").list().length);
  }

  @Test
  public void limitsAndOpenWithoutAdapterAreRefused() throws Exception
  {
    store = open("QM");
    store.setMaxQueueSize(2);
    store.putMessage(msg(1, "a"), 0L);
    store.putMessage(msg(1, "b"), 0L);
    try {
      store.putMessage(msg(1, "c"), 0L);
      fail();
    } catch (MQeException e) {
      assertEquals(MQeExceptionCodes.Except_Q_Full, e.code());
    }
    // -1 lifts the count limit, since the put of d below succeeds with two messages already
    // stored.
    store.setMaxQueueSize(-1);
    MQeMsgObject fits = msg(1, "d");
    // The size limit equals the dump of d exactly, so d fits, while the key ee, one character
    // longer, makes the next message too large.
    store.setMaxMessageSize(fits.dump().length);
    store.putMessage(fits, 0L);
    try {
      store.putMessage(msg(1, "ee"), 0L);
      fail();
    } catch (MQeException e) {
      assertEquals(MQeExceptionCodes.Except_Q_MsgTooLarge, e.code());
    }
    assertEquals(3, store.getNumberOfMessages());
    try {
      // A location without an adapter class prefix is refused with Except_Syntax.
      new MQeMessageStore().open("QM", "Q", tmp.getRoot().getPath(), null);
      fail();
    } catch (MQeMessageStoreException e) {
      assertEquals(MQeExceptionCodes.Except_Syntax, e.code());
    }
  }

  @Test
  public void expiredMessagesAreNeitherCountedNorGot() throws Exception
  {
    store = open("QM");
    MQeMsgObject old = msg(1, "old");
    // A time one millisecond in the past is set on old, so it is expired from the start and never
    // counted.
    old.putLong("\u00ba", System.currentTimeMillis() - 1);
    store.putMessage(old, 0L);
    // The 300 ms interval applies to soon only; it is reset to 0 before kept, which then never
    // expires.
    store.setExpiryInterval(300L);
    MQeMsgObject soon = msg(1, "soon");
    store.putMessage(soon, 0L);
    store.setExpiryInterval(0L);
    store.putMessage(msg(1, "kept"), 0L);
    assertEquals(2, store.getNumberOfMessages());
    assertEquals(0, store.purgeExpiredMessages());
    while (System.currentTimeMillis() <= soon.getTimeStamp() + 300L) Thread.sleep(20);
    assertEquals(1, store.getNumberOfMessages());
    assertEquals(1, store.purgeExpiredMessages());
    assertEquals("kept", nextKey(null));
    assertNull(nextKey(null));
    assertEquals(2, queueDir("QM").list().length);
  }

  @Test
  public void messagesSurviveCloseAndOpen() throws Exception
  {
    store = open("QM");
    store.putMessage(msg(2, "a"), 0L);
    store.putMessage(msg(6, "b"), 0L);
    // c goes in under transaction 5, so it stays hidden, even across the reopen, until confirm(5).
    store.putMessage(msg(2, "c"), 5L);
    store.close();
    store = open("QM");
    assertEquals(3, store.getNumberOfMessages());
    store.putMessage(msg(2, "d"), 0L);
    // The file name of d shows that numbering resumes after the three messages stored before the
    // close.
    assertTrue(new File(queueDir("QM"), "4.Msg").exists());
    assertEquals("b", nextKey(null));
    assertEquals("a", nextKey(null));
    assertEquals("d", nextKey(null));
    store.confirm(5L);
    assertEquals("c", nextKey(null));
  }

  /**
   * Records each log reference followed by a space, so a contains test matches a whole number.
   */
  static class Log extends MQeDefaultLog
  {
    String references = "";

    public void logOutput(byte logLevel, int reference, Object msgObject)
    {
      references += reference + " ";
    }
  }

  @Test
  public void orphanFilesAreLoggedAndLeftAlone() throws Exception
  {
    store = open("QM");
    store.putMessage(msg(1, "a"), 0L);
    store.close();
    // These one-byte files belong to no stored message. Reopening logs references 7132 and 7131
    // for them, still counts only a, and leaves both files unchanged.
    File orphanMsg = new File(queueDir("QM"), "2.Msg");
    File orphanIndex = new File(queueDir("QM"), "3.MQe");
    FileOutputStream out = new FileOutputStream(orphanMsg);
    out.write(1);
    out.close();
    Files.copy(orphanMsg.toPath(), orphanIndex.toPath());
    Log log = new Log();
    log.activate(null);
    try {
      store = open("QM");
    } finally {
      log.close();
    }
    assertTrue(log.references.contains("7132 ") && log.references.contains("7131 "));
    assertEquals(1, store.getNumberOfMessages());
    store.putMessage(msg(1, "b"), 0L);
    // The next message takes number 4, skipping the names that the orphans occupy.
    assertTrue(new File(queueDir("QM"), "4.MQe").exists());
    assertArrayEquals(new byte[] {1}, Files.readAllBytes(orphanMsg.toPath()));
    assertArrayEquals(new byte[] {1}, Files.readAllBytes(orphanIndex.toPath()));
    assertEquals("a", nextKey(null));
    assertEquals("b", nextKey(null));
  }

  @Test
  public void confirmAndUndoByTransactionId() throws Exception
  {
    store = open("QM");
    // Puts under transactions 11 and 12 stay invisible to a plain get; undo(12) discards undone
    // and confirm(11) releases kept.
    store.putMessage(msg(1, "kept"), 11L);
    store.putMessage(msg(1, "undone"), 12L);
    assertNull(nextKey(null));
    store.undo(12L);
    store.confirm(11L);
    // A get under transaction 21 locks kept, so a plain get finds nothing; undo(21) unlocks it,
    // and a get confirmed by confirm(22) removes it for good.
    assertEquals("kept", store.getMessage(null, 21L, null).getAscii("Key"));
    assertNull(nextKey(null));
    store.undo(21L);
    assertNotNull(store.getMessage(null, 22L, null));
    store.confirm(22L);
    assertEquals(0, store.getNumberOfMessages());
    assertEquals(0, queueDir("QM").list().length);
  }

  @Test
  public void confirmDeleteAndUnlockByMessageId() throws Exception
  {
    store = open("QM");
    MQeMsgObject a = msg(1, "a");
    MQeMsgObject b = msg(1, "b");
    MQeMsgObject c = msg(1, "c");
    store.putMessage(a, 0L);
    store.putMessage(b, 31L);
    store.putMessage(c, 0L);
    // Confirming b's put by origin queue manager and timestamp returns b; a second confirm returns
    // null because nothing is left to confirm.
    assertEquals("b", store.confirmPutMessage("QM", b.getTimeStamp()).getAscii("Key"));
    assertNull(store.confirmPutMessage("QM", b.getTimeStamp()));
    // Transaction 41 locks a, the first visible message, so confirming the get of b fails, while
    // confirming that of a succeeds and removes a.
    store.getMessage(null, 41L, null);
    assertFalse(store.confirmGetMessage("QM", b.getTimeStamp()));
    assertTrue(store.confirmGetMessage("QM", a.getTimeStamp()));
    store.getMessage(null, 42L, null);
    // b is now locked under 42, so unlocking with 41 fails and unlocking with 42 succeeds.
    assertFalse(store.unlockMessage("QM", b.getTimeStamp(), 41L));
    assertTrue(store.unlockMessage("QM", b.getTimeStamp(), 42L));
    store.getMessage(null, 43L, null);
    // While b is locked under 43, a delete with 0 is refused and one with 43 succeeds; the
    // unlocked c deletes with 0.
    assertFalse(store.deleteMessage("QM", b.getTimeStamp(), 0L));
    assertTrue(store.deleteMessage("QM", b.getTimeStamp(), 43L));
    assertTrue(store.deleteMessage("QM", c.getTimeStamp(), 0L));
    assertEquals(0, store.getNumberOfMessages());
    assertEquals(0, queueDir("QM").list().length);
  }

  @Test
  public void resetLockedMsgsReleasesGetAndTransmissionLocks() throws Exception
  {
    store = open("QM");
    store.putMessage(pending("a"), 0L);
    store.putMessage(msg(1, "b"), 0L);
    // Locks a for transmission, and the get under 51 locks b, leaving nothing for a plain get.
    assertNotNull(store.getPendingMessage("QM2", (byte) -1));
    assertEquals("b", store.getMessage(null, 51L, null).getAscii("Key"));
    assertNull(nextKey(null));
    // Releases both locks: a comes back without the field that marks a resend, and b can be got
    // again.
    store.resetLockedMsgs();
    assertFalse(store.getPendingMessage("QM2", (byte) -1).contains("\u00b9"));
    assertEquals("b", nextKey(null));
  }

  @Test
  public void browseBySelectionTopNStartAndFastPath() throws Exception
  {
    store = open("QM");
    MQeMsgObject a = msg(1, "x");
    store.putMessage(a, 0L);
    store.putMessage(msg(5, "y"), 0L);
    MQeMsgObject c = msg(5, "x");
    store.putMessage(c, 0L);
    store.putMessage(msg(5, "hidden"), 61L);
    Vector list = new Vector();
    // With true the list holds message details, not whole messages; there are three, in the order
    // y, c, a, because the message under transaction 61 is hidden.
    store.browseMessages(null, 0L, -1L, true, null, list);
    assertEquals(3, list.size());
    assertFalse(list.elementAt(0) instanceof MQeMsgObject);
    // Element 1 is c, identified by the timestamp its details carry; element 2 belongs to a and is
    // kept for the last step.
    assertEquals(c.getTimeStamp(), ((MQeFields) list.elementAt(1)).getLong("\u00b4"));
    MQeFields details = (MQeFields) list.elementAt(2);
    MQeFields selector = new MQeFields();
    selector.putAscii("Key", "x");
    list.clear();
    // Full messages keyed x come back as c at priority 5 before a at 1.
    store.browseMessages(selector, 0L, -1L, false, null, list);
    assertEquals("xx", keys(list));
    assertEquals(5, ((MQeMsgObject) list.elementAt(0)).getByte("\u00b3"));
    list.clear();
    store.browseMessages(null, 0L, 2L, false, null, list);
    assertEquals("yx", keys(list));
    list.clear();
    store.browseMessages(null, c.getTimeStamp(), -1L, false, null, list);
    assertEquals(1, list.size());
    selector = new MQeFields();
    selector.putByte("\u00b3", (byte) 5);
    list.clear();
    store.browseMessages(selector, 0L, -1L, true, null, list);
    assertEquals(2, list.size());
    // Used as a selector, the details of a get exactly a.
    assertEquals(a.getTimeStamp(), store.getMessage(details, 0L, null).getTimeStamp());
  }

  @Test
  public void pendingMessageIsTransmittedConfirmedAndRemoved() throws Exception
  {
    store = open("QM");
    store.putMessage(pending("p"), 0L);
    // The sender hands out p with field value -15 and destination QM2; the receiver is a second
    // store in its own directory.
    MQeMsgObject sent = store.getPendingMessage("QM2", (byte) -1);
    assertEquals(-15, sent.getByte("\u00b0LT"));
    assertEquals("QM2", sent.getAscii("\u00b0DQM"));
    MQeMessageStore receiver = open("QM2");
    try {
      MQeMsgObject[] outcome = {null};
      assertEquals(-15, receiver.putPendingMessage(sent, outcome).getByte("\u00b0LT"));
      store.close();
      // After reopening, the sender hands the same message out again with the resend field set to
      // true.
      store = open("QM");
      MQeMsgObject resent = store.getPendingMessage("QM2", (byte) -1);
      assertTrue(resent.getBoolean("\u00b9"));
      // The receiver keeps a single copy of the resent message and holds it back from gets.
      receiver.putPendingMessage(resent, outcome);
      assertEquals(1, receiver.getNumberOfMessages());
      assertNull(receiver.getMessage(null, 0L, null));
      // Asking with -15 yields a -13 message; the receiver answers -13 and sets outcome[0] to the
      // released message, after which the sender has nothing left and its directory is empty.
      MQeMsgObject confirming = store.getPendingMessage("QM2", (byte) -15);
      assertEquals(-13, confirming.getByte("\u00b0LT"));
      assertEquals(-13, receiver.putPendingMessage(confirming, outcome).getByte("\u00b0LT"));
      assertEquals("p", outcome[0].getAscii("Key"));
      assertNull(store.getPendingMessage("QM2", (byte) -13));
      assertEquals(0, queueDir("QM").list().length);
      assertEquals("p", receiver.getMessage(null, 0L, null).getAscii("Key"));
    } finally {
      receiver.close();
    }
  }

  static class TestRule extends MQeQueueRule
  {
    int duplicates = 0;

    public void putMessage(MQeMsgObject msg, long confirmId) throws Exception
    {
      // Refuses any message carrying a Bad field, with Except_NotAllowed.
      if (msg.contains("Bad")) throw new MQeException(MQeExceptionCodes.Except_NotAllowed, "refused");
    }

    public void _duplicateMessage(MQeMsgObject msg, long confirmId)
    {
      duplicates++;
    }

    public int _getMessage(MQeMsgObject msg, long confirmId) throws Exception
    {
      String key = msg.getAscii("Key");
      // The test shows that 1 passes over the message and 2 ends the get with null.
      return key.equals("skip") ? 1 : key.equals("stop") ? 2 : 0;
    }

    public boolean _transmitMessage(MQeMsgObject msg, String destQMgr)
    {
      // Always false, so no pending message is handed out while this rule is set.
      return false;
    }
  }

  @Test
  public void queueRuleDecidesPutsGetsAndTransmission() throws Exception
  {
    store = open("QM");
    TestRule rule = new TestRule();
    store.setQueueRule(rule);
    store.setMaxQueueSize(0);
    MQeMsgObject bad = msg(1, "bad");
    bad.putBoolean("Bad", true);
    try {
      store.putMessage(bad, 0L);
      fail();
    } catch (MQeException e) {
      assertEquals(MQeExceptionCodes.Except_NotAllowed, e.code());
    }
    MQeMsgObject skip = msg(9, "skip");
    store.putMessage(skip, 0L);
    store.putMessage(msg(1, "take"), 0L);
    // Putting the same object twice reports one duplicate to the rule.
    store.putMessage(skip, 0L);
    assertEquals(1, rule.duplicates);
    // skip has the higher priority 9, but the rule passes over it, so take is returned.
    assertEquals("take", nextKey(null));
    store.putMessage(msg(5, "stop"), 0L);
    store.putMessage(pending("held"), 0L);
    assertNull(nextKey(null));
    // stop ends the search with null, and skip, stop and held remain, three in all.
    assertEquals(3, store.getNumberOfMessages());
    assertNull(store.getPendingMessage("QM2", (byte) -1));
    store.setQueueRule(null);
    // Without the rule, held is handed out; unwrapping it gives back its key.
    assertEquals("held", store.getPendingMessage("QM2", (byte) -1).unwrapMsgObject(null).getAscii("Key"));
  }
}
