package com.ibm.mqe.messagestore;

import com.ibm.mqe.MQeAttribute;
import com.ibm.mqe.MQeFields;
import com.ibm.mqe.MQeMsgObject;
import com.ibm.mqe.MQeTrace;

import java.util.Vector;

/**
 * One message of a message store, or one of the anchors of its list of entries.
 * <p>
 * An entry keeps the message's indexed fields (timestamp, expiry, priority, origin, destination
 * queue manager and queue, as far as the message holds them), the priority and ordinal it is listed
 * under, its expiry time, its pending lock state (0 ready, -15 transmitting, -13 confirming), the
 * transaction id of a put not yet confirmed (the message stays hidden) and the lock id of a get not
 * yet confirmed (the message stays locked). The message is kept in the file root + ".Msg" and the
 * entry in root + ".MQe", where root is the store's unique name for the entry's ordinal.
 * <p>
 * A long field "\u00ba" in a message is the time (in ms, as System.currentTimeMillis) from which it
 * has expired. A message without it expires the store's expiry interval after its timestamp, or
 * never when that interval is 0.
 */
class MQeIndexEntry
{
  public static short[] version = {2, 0, 2, 6};

  /** The indexed fields: two longs, a byte and three ascii strings, in that order. */
  private static final String[] INDEXED = {"\u00b4", "\u00ba", "\u00b3", "\u00b2", "\u00b0DQM", "\u00b0DQ"};

  private MQeMessageStore parent;
  private MQeIndexEntry next;
  private MQeIndexEntry previous;
  private boolean dummy = false;
  private byte priority;
  private long ordinal;
  private String origin;
  private long timeStamp;
  private long expiry = 0L;
  private byte lockState = 0;
  private long putId = 0L;
  private long lockId = 0L;
  private String root;
  private MQeFields index = new MQeFields();

  /**
   * Makes an empty entry.
   */
  MQeIndexEntry()
  {
  }

  /**
   * Copies the fields that the index keeps from one message to another. A field of another type
   * than the index keeps is not copied.
   *
   * @param from the message to copy from
   * @param to the message to copy to
   */
  static void CopyIndexedFields(MQeMsgObject from, MQeMsgObject to)
  {
    copyIndexed(from, to);
  }

  private static void copyIndexed(MQeFields from, MQeFields to)
  {
    for (int i = 0; i < INDEXED.length; i++)
    {
      String name = INDEXED[i];
      try
      {
        if (!from.contains(name)) continue;
        if (i < 2) to.putLong(name, from.getLong(name));
        else if (i == 2) to.putByte(name, from.getByte(name));
        else to.putAscii(name, from.getAscii(name));
      }
      catch (Exception e)
      {
        // a field of another type than the index keeps is left out
      }
    }
  }

  /**
   * Tells whether a filter names only fields that the index keeps, so a browse need not read the messages.
   *
   * @param filter the filter, or null
   * @return true when the index alone can answer
   * @exception Exception if the operation fails
   */
  static boolean CanFastBrowseOnFilter(MQeFields filter) throws Exception
  {
    if (null == filter) return true;
    MQeFields rest = new MQeFields();
    rest.copy(filter, true);
    for (int i = 0; i < INDEXED.length; i++) rest.delete(INDEXED[i]);
    // an empty fields object includes only an empty one
    return new MQeFields().includes(rest);
  }

  /**
   * Sets the store the entry belongs to.
   *
   * @param store the store
   */
  void setParent(MQeMessageStore store)
  {
    parent = store;
  }

  /**
   * Makes the entry the anchor of a priority in the store's list. Its ordinal is below every
   * message's, so the store inserts messages after it.
   *
   * @param priority the priority it anchors
   * @exception Exception if the operation fails
   */
  void setAsDummyEntry(byte priority) throws Exception
  {
    dummy = true;
    this.priority = priority;
    ordinal = Long.MIN_VALUE;
  }

  /**
   * Tells whether the entry is an anchor.
   *
   * @return true for an anchor
   */
  boolean isDummyEntry()
  {
    return dummy;
  }

  /**
   * Rebuilds the entry from its index file.
   *
   * @param fileName the name of the entry's index file
   * @exception Exception if the operation fails
   */
  void setFromFile(String fileName) throws Exception
  {
    MQeFields fields = parent._readObjectFile(fileName);
    root = fileName.substring(0, fileName.indexOf(parent.getCachedFileExtension()));
    ordinal = fields.getLong("Ordinal");
    priority = fields.getByte("Priority");
    expiry = fields.getLong("Expiry");
    lockState = fields.getByte("LockState");
    putId = fields.getLong("PutId");
    lockId = fields.getLong("LockId");
    index = fields.getFields("Index");
    origin = index.getAscii("\u00b2");
    timeStamp = index.getLong("\u00b4");
  }

  /**
   * Sets the entry from a message that is put, and writes the message and the entry's files
   * unless the message has already expired. An ordinal whose name an orphan file holds is passed
   * over for the store's next one, so the orphan is left alone.
   *
   * @param msg the message
   * @param confirmId the transaction id, 0 to put at once
   * @param priority the message's priority
   * @param ordinal the entry's ordinal in the store
   * @exception Exception if the operation fails
   */
  void setFromMessage(MQeMsgObject msg, long confirmId, byte priority, long ordinal) throws Exception
  {
    this.priority = priority;
    putId = confirmId;
    origin = msg.getOriginQMgr();
    timeStamp = msg.getTimeStamp();
    copyIndexed(msg, index);
    if (msg.contains("\u00ba")) expiry = msg.getLong("\u00ba");
    else if (parent.getExpiryInterval() > 0) expiry = timeStamp + parent.getExpiryInterval();
    while (null == (root = parent.uniqueNameGenerate(ordinal))) ordinal = parent.getNextOrdinal();
    this.ordinal = ordinal;
    if (!messageExpired())
    {
      parent._writeObjectFile(msg, root + parent.getMessageFileExtension());
      save();
    }
  }

  private void save() throws Exception
  {
    MQeFields fields = new MQeFields();
    fields.putLong("Ordinal", ordinal);
    fields.putByte("Priority", priority);
    fields.putLong("Expiry", expiry);
    fields.putByte("LockState", lockState);
    fields.putLong("PutId", putId);
    fields.putLong("LockId", lockId);
    fields.putFields("Index", index);
    parent._writeObjectFile(fields, root + parent.getCachedFileExtension());
  }

  /** Saves a changed state and tells the store. */
  private void changed(byte oldLockState) throws Exception
  {
    save();
    MQeTrace.trace(this, (short) -9380, 2097152L, root, new Byte(lockState));
    parent.fireEntryStateChange(details(), oldLockState, lockState);
  }

  private MQeFields details() throws Exception
  {
    MQeFields details = new MQeFields();
    details.copy(index, true);
    return details;
  }

  private MQeMsgObject readMessage() throws Exception
  {
    return (MQeMsgObject) parent._readObjectFile(root + parent.getMessageFileExtension());
  }

  /** A message that a get or a browse may see: not hidden, locked, pending or expired. */
  private boolean available()
  {
    return !dummy && 0 == putId && 0 == lockId && 0 == lockState && !messageExpired();
  }

  /** A message for another queue manager than the store's waits here for it: a get passes it over. */
  private boolean waitsForOther() throws Exception
  {
    return index.contains("\u00b0DQM") && !index.getAscii("\u00b0DQM").equals(parent.queueManagerName());
  }

  private boolean isMessage(String originQMgr, long time)
  {
    return !dummy && time == timeStamp && origin.equals(originQMgr);
  }

  /**
   * Returns the next entry of the list. An unlinked entry keeps its links, so a walk goes on.
   *
   * @return the next entry, or null
   */
  MQeIndexEntry getNextEntry()
  {
    return next;
  }

  /**
   * Returns the previous entry of the list.
   *
   * @return the previous entry, or null
   */
  MQeIndexEntry getPreviousEntry()
  {
    return previous;
  }

  /**
   * Links this entry into the list after another one.
   *
   * @param entry the entry to follow
   */
  void linkInsertAfter(MQeIndexEntry entry)
  {
    previous = entry;
    next = entry.next;
    if (null != next) next.previous = this;
    entry.next = this;
  }

  /**
   * Links this entry into the list before another one.
   *
   * @param entry the entry to precede
   * @exception Exception if the operation fails
   */
  void linkInsertBefore(MQeIndexEntry entry) throws Exception
  {
    next = entry;
    previous = entry.previous;
    if (null != previous) previous.next = this;
    entry.previous = this;
  }

  /**
   * Unlinks this entry from the list for good: its two files are erased.
   *
   * @exception Exception if the operation fails
   */
  void linkUnlink() throws Exception
  {
    synchronized (parent)
    {
      previous.next = next;
      next.previous = previous;
      MQeTrace.trace(this, (short) -9381, 2097152L, root);
      parent.getMsgLog().erase(root + parent.getCachedFileExtension());
      parent.getMsgLog().erase(root + parent.getMessageFileExtension());
    }
  }

  /**
   * Returns the message's origin queue manager.
   *
   * @return the origin queue manager name
   */
  String getMsgOriginQMgr()
  {
    return origin;
  }

  /**
   * Returns the message's timestamp.
   *
   * @return the timestamp
   */
  long getMsgTime()
  {
    return timeStamp;
  }

  /**
   * Returns the message's priority.
   *
   * @return the priority
   */
  byte getPriority()
  {
    return priority;
  }

  /**
   * Returns the entry's ordinal in the store.
   *
   * @return the ordinal
   */
  long getOrdinal()
  {
    return ordinal;
  }

  /**
   * Returns the message's destination queue.
   *
   * @return the destination queue name, or null
   * @exception Exception if the operation fails
   */
  String getMsgDestQueue() throws Exception
  {
    return index.contains("\u00b0DQ") ? index.getAscii("\u00b0DQ") : null;
  }

  /**
   * Tells whether the message has expired.
   *
   * @return true when it has expired
   */
  boolean messageExpired()
  {
    return 0 != expiry && System.currentTimeMillis() >= expiry;
  }

  /**
   * Tells whether the message's indexed fields match a filter.
   *
   * @param filter the filter, or null to match any message
   * @return true when they match
   * @exception Exception if the operation fails
   */
  boolean matches(MQeFields filter) throws Exception
  {
    return !dummy && (null == filter || index.includes(filter));
  }

  /**
   * Returns the message when it waits for a queue manager in a lock state: a new message that
   * wraps it (as the MQeMsgObject copy constructor does) and carries its indexed fields.
   *
   * @param qmgrName the destination queue manager
   * @param lockState the lock state the message must be in
   * @return the message, or null
   * @exception Exception if the operation fails
   */
  MQeMsgObject getPendingMessage(String qmgrName, byte lockState) throws Exception
  {
    if (0 != putId || 0 != lockId || lockState != this.lockState
        || !index.contains("\u00b0DQM") || !index.getAscii("\u00b0DQM").equals(qmgrName)) return null;
    MQeMsgObject msg = readMessage();
    MQeMsgObject wrapper = new MQeMsgObject(msg);
    CopyIndexedFields(msg, wrapper);
    return wrapper;
  }

  /**
   * Marks the message as being transmitted.
   *
   * @exception Exception if the operation fails
   */
  void setLockStateTransmiting() throws Exception
  {
    byte old = lockState;
    lockState = -15;
    changed(old);
  }

  /**
   * Marks the message's transmission as waiting for its confirm.
   *
   * @exception Exception if the operation fails
   */
  void setLockStateConfirmingTransmission() throws Exception
  {
    byte old = lockState;
    lockState = -13;
    changed(old);
  }

  /**
   * Returns the message to the ready lock state and releases the lock of a get.
   *
   * @exception Exception if the operation fails
   */
  void undoLockState() throws Exception
  {
    if (0 == lockState && 0 == lockId) return;
    byte old = lockState;
    lockState = 0;
    lockId = 0;
    changed(old);
  }

  /**
   * Confirms what was done to the message under a transaction id: a put makes it seen, a get
   * removes it.
   *
   * @param confirmId the transaction id
   * @exception Exception if the operation fails
   */
  void confirm(long confirmId) throws Exception
  {
    if (0 == confirmId) return;
    if (confirmId == putId)
    {
      putId = 0;
      changed(lockState);
    }
    else if (confirmId == lockId) linkUnlink();
  }

  /**
   * Confirms a get of the message: a message locked by a get is removed.
   *
   * @param originQMgr the message's origin queue manager
   * @param timeStamp the message's timestamp
   * @return true when a get of this message was confirmed
   * @exception Exception if the operation fails
   */
  boolean confirmGetMessage(String originQMgr, long timeStamp) throws Exception
  {
    if (0 == lockId || !isMessage(originQMgr, timeStamp)) return false;
    linkUnlink();
    return true;
  }

  /**
   * Confirms a put of the message: a hidden message is seen from now on.
   *
   * @param originQMgr the message's origin queue manager
   * @param timeStamp the message's timestamp
   * @return the message, or null when no put of this message was confirmed
   * @exception Exception if the operation fails
   */
  MQeMsgObject confirmPutMessage(String originQMgr, long timeStamp) throws Exception
  {
    if (0 == putId || !isMessage(originQMgr, timeStamp)) return null;
    putId = 0;
    changed(lockState);
    return readMessage();
  }

  /**
   * Deletes the message. A message locked by a get is deleted only with its lock id.
   *
   * @param originQMgr the message's origin queue manager
   * @param timeStamp the message's timestamp
   * @param lockId the lock id of the get that locked the message
   * @return true when this entry is the message and it was deleted
   * @exception Exception if the operation fails
   */
  boolean deleteMessage(String originQMgr, long timeStamp, long lockId) throws Exception
  {
    if (!isMessage(originQMgr, timeStamp) || (0 != this.lockId && lockId != this.lockId)) return false;
    linkUnlink();
    return true;
  }

  /**
   * Unlocks the message that a get locked.
   *
   * @param originQMgr the message's origin queue manager
   * @param timeStamp the message's timestamp
   * @param lockId the lock id of the get that locked the message
   * @return true when this entry is the message and it was unlocked
   * @exception Exception if the operation fails
   */
  boolean unlockMessage(String originQMgr, long timeStamp, long lockId) throws Exception
  {
    if (0 == this.lockId || lockId != this.lockId || !isMessage(originQMgr, timeStamp)) return false;
    this.lockId = 0;
    changed(lockState);
    return true;
  }

  /**
   * Undoes what was done to the message under a transaction id: a put removes it, a get unlocks it.
   *
   * @param confirmId the transaction id
   * @exception Exception if the operation fails
   */
  void undo(long confirmId) throws Exception
  {
    if (0 == confirmId) return;
    if (confirmId == putId) linkUnlink();
    else if (confirmId == lockId)
    {
      lockId = 0;
      changed(lockState);
    }
  }

  /**
   * Adds the message to a browse when it is available, not older than the start and matches.
   *
   * @param selection the fields the message must include, or null
   * @param startTimeStamp the earliest timestamp the browse returns
   * @param topN the most messages the browse returns, -1 for no limit
   * @param detailsOnly true to add the indexed fields, false to add the message
   * @param filter the attribute to unwrap the message with, or null
   * @param list receives the result
   * @return true when the browse goes on to the next entry, false once the list holds topN
   * @exception Exception if the operation fails
   */
  boolean browseMessage(MQeFields selection, long startTimeStamp, long topN, boolean detailsOnly, MQeAttribute filter, Vector list) throws Exception
  {
    if (-1 != topN && list.size() >= topN) return false;
    if (!available() || timeStamp < startTimeStamp || (CanFastBrowseOnFilter(selection) && !matches(selection))) return true;
    MQeMsgObject msg = readMessage().unwrapMsgObject(filter);
    if (null != selection && !msg.includes(selection)) return true;
    list.addElement(detailsOnly ? details() : msg);
    return true;
  }

  /**
   * Adds the message's indexed fields to a browse when it is available and they match.
   *
   * @param selection the indexed fields the message must include, or null
   * @param list receives the result
   * @return true: the browse goes on to the next entry
   * @exception Exception if the operation fails
   */
  boolean fastBrowseMessage(MQeFields selection, Vector list) throws Exception
  {
    if (available() && matches(selection)) list.addElement(details());
    return true;
  }

  /**
   * Returns the message when it is available, does not wait for another queue manager and
   * includes the selection.
   *
   * @param selection the fields the message must include, or null
   * @param tranId the transaction id, 0 to get at once
   * @param filter the attribute to unwrap the message with, or null
   * @return the message, or null
   * @exception Exception if the operation fails
   */
  MQeMsgObject getMessage(MQeFields selection, long tranId, MQeAttribute filter) throws Exception
  {
    if (!available() || waitsForOther() || (CanFastBrowseOnFilter(selection) && !matches(selection))) return null;
    MQeMsgObject msg = readMessage().unwrapMsgObject(filter);
    return (null == selection || msg.includes(selection)) ? msg : null;
  }

  /**
   * Takes the message off the queue: at once, or locked under a transaction id until it is
   * confirmed or undone.
   *
   * @param confirmId the transaction id, 0 to remove it at once
   * @exception Exception if the operation fails
   */
  void gotMessage(long confirmId) throws Exception
  {
    if (0 == confirmId) linkUnlink();
    else
    {
      lockId = confirmId;
      changed(lockState);
    }
  }
}
