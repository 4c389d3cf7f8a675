package com.ibm.mqe;

import com.ibm.mqe.event.MQeEventListener;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The queue operations that a queue control block hands on to its queue.
 */
public abstract class MQeAbstractQueueImplementation
{
  public static short[] version = {2, 0, 2, 6};

  /**
   * Adds a listener that is told about messages arriving on the queue.
   *
   * @param listener the listener
   * @param filter the fields a message must include, or null for every message
   * @param includeExisting whether messages already on the queue are reported
   * @exception Exception if the listener cannot be added
   */
  public abstract void addListener(MQeEventListener listener, MQeFields filter, boolean includeExisting) throws Exception;

  /**
   * Removes a listener added with the same filter.
   *
   * @param listener the listener
   * @param filter the filter it was added with
   * @exception Exception if the listener cannot be removed
   */
  public abstract void removeListener(MQeEventListener listener, MQeFields filter) throws Exception;

  /**
   * Confirms every operation done under a transaction id.
   *
   * @param confirmId the transaction id
   * @exception Exception if the confirm fails
   */
  public abstract void confirm(long confirmId) throws Exception;

  /**
   * Confirms the get of the message that the fields identify.
   *
   * @param msgFields the message's unique id fields
   * @exception Exception if the confirm fails
   */
  public abstract void confirmGetMessage(MQeFields msgFields) throws Exception;

  /**
   * Confirms the put of the message that the fields identify.
   *
   * @param msgFields the message's unique id fields
   * @exception Exception if the confirm fails
   */
  public abstract void confirmPutMessage(MQeFields msgFields) throws Exception;

  /**
   * Deletes the message that the fields identify.
   *
   * @param msgFields the message's unique id fields
   * @exception Exception if the delete fails
   */
  public abstract void deleteMessage(MQeFields msgFields) throws Exception;

  /**
   * Returns a description of the queue.
   *
   * @return the queue's information
   * @exception Exception if it cannot be read
   */
  public abstract Hashtable getQueueInfo() throws Exception;

  /**
   * Gets a message that matches the fields.
   *
   * @param selector the fields the message must include, or null for any message
   * @param attr the attribute to read the message with, or null
   * @param timeOut the value the control block passes on with the request
   * @return the message
   * @exception Exception if the get fails
   */
  public abstract MQeMsgObject getMessage(MQeFields selector, MQeAttribute attr, long timeOut) throws Exception;

  /**
   * Gets a message waiting for another queue manager.
   *
   * @param connID the connection the request came on
   * @param selector the request fields
   * @param replyTimeout the reply timeout
   * @param timeout the time in ms to wait
   * @return the message, or null when none waits
   * @exception Exception if the get fails
   */
  public abstract MQeMsgObject getPendingMessage(String connID, MQeFields selector, long replyTimeout, long timeout) throws Exception;

  /**
   * Puts a message that is waiting for another queue manager.
   *
   * @param msg the message
   * @return the message's unique id fields
   * @exception Exception if the put fails
   */
  public abstract MQeFields putPendingMessage(MQeMsgObject msg) throws Exception;

  /**
   * Undoes every operation done under a transaction id.
   *
   * @param confirmId the transaction id
   * @exception Exception if the undo fails
   */
  public abstract void undo(long confirmId) throws Exception;

  /**
   * Unlocks the message that the fields identify.
   *
   * @param msgFields the message's unique id fields
   * @exception Exception if the unlock fails
   */
  public abstract void unlockMessage(MQeFields msgFields) throws Exception;

  /**
   * Collects the unique id fields of the messages that match the fields.
   *
   * @param con the fields a message must include, or null
   * @param attr the attribute to read messages with, or null
   * @param startpos the position to start from
   * @param isNext whether the browse goes on from the position
   * @param msg receives the fields
   * @return the position reached
   * @exception Exception if the browse fails
   */
  public abstract long browseMessages(MQeFields con, MQeAttribute attr, long startpos, boolean isNext, Vector msg) throws Exception;
}
