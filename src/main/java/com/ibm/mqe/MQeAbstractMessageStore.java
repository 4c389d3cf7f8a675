package com.ibm.mqe;

import java.util.Vector;

/**
 * The store that a queue keeps its messages in. A queue reaches its store only through this type.
 */
public interface MQeAbstractMessageStore
{
  /**
   * Version of this interface.
   */
  short[] version = {2, 0, 2, 6};

  /** Opens the store of a queue under a directory. */
  void open(String queueManagerName, String queueName, String parentDir, MQeAttribute messageStoreParameters)
    throws MQeMessageStoreException;

  /** Closes the store. */
  void close();

  /** Sets the queue that is told of message events. */
  void setParent(MQeQueue newParent);

  /** Stores a message, hidden until confirmed when the transaction id is not 0. */
  boolean putMessage(MQeMsgObject message, long tranId) throws MQeMessageStoreException, MQeException;

  /** Gets the first message that matches a selection. */
  MQeMsgObject getMessage(MQeFields messageSelection, long tranId, MQeAttribute filter)
    throws MQeMessageStoreException;

  /** Lists the messages that match a selection. */
  void browseMessages(MQeFields browseSelection, long startTimeStamp, long topN, boolean detailsOnly,
                      MQeAttribute filter, Vector fileNameList) throws MQeMessageStoreException;

  /** Confirms the puts and gets of a transaction. */
  void confirm(long tranId) throws MQeMessageStoreException;

  /** Confirms a get of a message. */
  boolean confirmGetMessage(String messageOriginQMgr, long messageTimeStamp) throws MQeMessageStoreException;

  /** Confirms a put of a message. */
  MQeMsgObject confirmPutMessage(String messageOriginQMgr, long messageTimeStamp) throws MQeMessageStoreException;

  /** Undoes the puts and gets of a transaction. */
  void undo(long tranId) throws MQeMessageStoreException;

  /** Deletes a message; a message locked by a get only with its lock id. */
  boolean deleteMessage(String messageOriginQMgr, long messageTimeStamp, long lockId)
    throws MQeMessageStoreException;

  /** Unlocks a message locked by a get under a lock id. */
  boolean unlockMessage(String originQMgr, long messageTimeStamp, long lockId)
    throws MQeMessageStoreException;

  /** Moves a pending message for a queue manager on to its next state. */
  MQeMsgObject getPendingMessage(String destinationQMgr, byte messageStatus) throws MQeMessageStoreException;

  /** Stores or confirms a pending message arriving from another queue manager. */
  MQeFields putPendingMessage(MQeMsgObject message, MQeMsgObject[] outcome) throws MQeMessageStoreException;

  /** Counts the messages. */
  int getNumberOfMessages();

  /** Sets the default priority. */
  void setDefaultPriority(byte newDefault);

  /** Sets the expiry interval. */
  void setExpiryInterval(long newLifetime);

  /** Sets the largest message size. */
  void setMaxMessageSize(int newMessageMaxSize);

  /** Sets the largest number of messages. */
  void setMaxQueueSize(int newQueueMaxSize);

  /** Sets the queue rule. */
  void setQueueRule(MQeQueueRule newRule);
}
