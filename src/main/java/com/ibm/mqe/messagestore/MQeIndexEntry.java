package com.ibm.mqe.messagestore;

import com.ibm.mqe.MQeAttribute;
import com.ibm.mqe.MQeException;
import com.ibm.mqe.MQeExceptionCodes;
import com.ibm.mqe.MQeFields;
import com.ibm.mqe.MQeMsgObject;

import java.util.Vector;

/**
 * One message of a message store, or one of the anchors of its list of entries.
 */
class MQeIndexEntry
{
  public static short[] version = {2, 0, 2, 6};

  /**
   * Makes an empty entry.
   */
  MQeIndexEntry()
  {
  }

  /**
   * Copies the fields that the index keeps from one message to another.
   *
   * @param from the message to copy from
   * @param to the message to copy to
   */
  static void CopyIndexedFields(MQeMsgObject from, MQeMsgObject to)
  {
    throw new UnsupportedOperationException("Not supported");
  }

  /**
   * Tells whether a filter names only fields that the index keeps, so a browse need not read the messages.
   *
   * @param filter the filter
   * @return true when the index alone can answer
   * @exception Exception if the operation fails
   */
  static boolean CanFastBrowseOnFilter(MQeFields filter) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Sets the store the entry belongs to.
   *
   * @param store the store
   */
  void setParent(MQeMessageStore store)
  {
    throw new UnsupportedOperationException("Not supported");
  }

  /**
   * Makes the entry the anchor of a priority in the store's list.
   *
   * @param priority the priority it anchors
   * @exception Exception if the operation fails
   */
  void setAsDummyEntry(byte priority) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Tells whether the entry is an anchor.
   *
   * @return true for an anchor
   */
  boolean isDummyEntry()
  {
    throw new UnsupportedOperationException("Not supported");
  }

  /**
   * Rebuilds the entry from its index file.
   *
   * @param fileName the name of the entry's index file
   * @exception Exception if the operation fails
   */
  void setFromFile(String fileName) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Sets the entry from a message that is put, and writes the message and the entry's files.
   *
   * @param msg the message
   * @param confirmId the transaction id, 0 to put at once
   * @param priority the message's priority
   * @param ordinal the entry's ordinal in the store
   * @exception Exception if the operation fails
   */
  void setFromMessage(MQeMsgObject msg, long confirmId, byte priority, long ordinal) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Returns the next entry of the list.
   *
   * @return the next entry, or null
   */
  MQeIndexEntry getNextEntry()
  {
    throw new UnsupportedOperationException("Not supported");
  }

  /**
   * Returns the previous entry of the list.
   *
   * @return the previous entry, or null
   */
  MQeIndexEntry getPreviousEntry()
  {
    throw new UnsupportedOperationException("Not supported");
  }

  /**
   * Links this entry into the list after another one.
   *
   * @param entry the entry to follow
   */
  void linkInsertAfter(MQeIndexEntry entry)
  {
    throw new UnsupportedOperationException("Not supported");
  }

  /**
   * Links this entry into the list before another one.
   *
   * @param entry the entry to precede
   * @exception Exception if the operation fails
   */
  void linkInsertBefore(MQeIndexEntry entry) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Unlinks this entry from the list.
   *
   * @exception Exception if the operation fails
   */
  void linkUnlink() throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Returns the message's origin queue manager.
   *
   * @return the origin queue manager name
   */
  String getMsgOriginQMgr()
  {
    throw new UnsupportedOperationException("Not supported");
  }

  /**
   * Returns the message's timestamp.
   *
   * @return the timestamp
   */
  long getMsgTime()
  {
    throw new UnsupportedOperationException("Not supported");
  }

  /**
   * Returns the message's priority.
   *
   * @return the priority
   */
  byte getPriority()
  {
    throw new UnsupportedOperationException("Not supported");
  }

  /**
   * Returns the entry's ordinal in the store.
   *
   * @return the ordinal
   */
  long getOrdinal()
  {
    throw new UnsupportedOperationException("Not supported");
  }

  /**
   * Returns the message's destination queue.
   *
   * @return the destination queue name, or null
   * @exception Exception if the operation fails
   */
  String getMsgDestQueue() throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Tells whether the message has expired.
   *
   * @return true when it has expired
   */
  boolean messageExpired()
  {
    throw new UnsupportedOperationException("Not supported");
  }

  /**
   * Tells whether the message's indexed fields match a filter.
   *
   * @param filter the filter
   * @return true when they match
   * @exception Exception if the operation fails
   */
  boolean matches(MQeFields filter) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Returns the message when it waits for a queue manager in a lock state.
   *
   * @param qmgrName the destination queue manager
   * @param lockState the lock state the message must be in
   * @return the message, or null
   * @exception Exception if the operation fails
   */
  MQeMsgObject getPendingMessage(String qmgrName, byte lockState) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Marks the message as being transmitted.
   *
   * @exception Exception if the operation fails
   */
  void setLockStateTransmiting() throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Marks the message's transmission as waiting for its confirm.
   *
   * @exception Exception if the operation fails
   */
  void setLockStateConfirmingTransmission() throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Returns the message to the ready lock state.
   *
   * @exception Exception if the operation fails
   */
  void undoLockState() throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Confirms what was done to the message under a transaction id.
   *
   * @param confirmId the transaction id
   * @exception Exception if the operation fails
   */
  void confirm(long confirmId) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Confirms a get of the message done under a transaction id.
   *
   * @param originQMgr the message's origin queue manager
   * @param tranId the transaction id
   * @return true when a get of this message was confirmed
   * @exception Exception if the operation fails
   */
  boolean confirmGetMessage(String originQMgr, long tranId) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Confirms a put of the message done under a transaction id.
   *
   * @param originQMgr the message's origin queue manager
   * @param tranId the transaction id
   * @return the message, or null when no put of this message was confirmed
   * @exception Exception if the operation fails
   */
  MQeMsgObject confirmPutMessage(String originQMgr, long tranId) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Deletes the message.
   *
   * @param originQMgr the message's origin queue manager
   * @param timeStamp the message's timestamp
   * @param ordinal the value the store passes as the message's ordinal
   * @return true when this entry is the message
   * @exception Exception if the operation fails
   */
  boolean deleteMessage(String originQMgr, long timeStamp, long ordinal) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Unlocks the message.
   *
   * @param originQMgr the message's origin queue manager
   * @param timeStamp the message's timestamp
   * @param ordinal the value the store passes as the message's ordinal
   * @return true when this entry is the message
   * @exception Exception if the operation fails
   */
  boolean unlockMessage(String originQMgr, long timeStamp, long ordinal) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Undoes what was done to the message under a transaction id.
   *
   * @param confirmId the transaction id
   * @exception Exception if the operation fails
   */
  void undo(long confirmId) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Adds the message to a browse when it matches.
   *
   * @param selection the fields the message must include
   * @param startTimeStamp the earliest timestamp the browse returns
   * @param topN the most messages the browse returns, -1 for no limit
   * @param detailsOnly whether the messages themselves are returned
   * @param filter the attribute to read the message with
   * @param list receives the result
   * @return true when the browse goes on to the next entry
   * @exception Exception if the operation fails
   */
  boolean browseMessage(MQeFields selection, long startTimeStamp, long topN, boolean detailsOnly, MQeAttribute filter, Vector list) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Adds the message's indexed fields to a browse when they match.
   *
   * @param selection the fields the message must include
   * @param list receives the result
   * @return true when the browse goes on to the next entry
   * @exception Exception if the operation fails
   */
  boolean fastBrowseMessage(MQeFields selection, Vector list) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Returns the message when it matches and is ready.
   *
   * @param selection the fields the message must include
   * @param tranId the transaction id, 0 to get at once
   * @param filter the attribute to read the message with
   * @return the message, or null
   * @exception Exception if the operation fails
   */
  MQeMsgObject getMessage(MQeFields selection, long tranId, MQeAttribute filter) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Takes the message off the queue, at once or under a transaction id.
   *
   * @param confirmId the transaction id, 0 to remove it at once
   * @exception Exception if the operation fails
   */
  void gotMessage(long confirmId) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }
}
