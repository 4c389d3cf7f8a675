package com.ibm.mqe;

import com.ibm.mqe.event.MQeEventListener;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A local queue: keeps its messages in a message store and tells its listeners about them.
 */
public class MQeQueue extends MQeAbstractQueueImplementation
{
  public static short[] version = {2, 0, 2, 6};

  /**
   * Makes a queue; it is configured by restoreFromFields.
   */
  public MQeQueue()
  {
  }

  /**
   * Activates the queue for use.
   *
   * @param key the queue manager's key, or null
   * @param ignored not used by the local queue
   * @param recovering true when the queue is activated again after a failure
   * @exception Exception if the queue cannot be activated
   */
  public void activateQueue(MQeKey key, boolean ignored, boolean recovering) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Writes the queue's definition into fields.
   *
   * @param dst the fields to write into
   * @return the fields
   * @exception Exception if the definition cannot be written
   */
  public MQeFields dumpToFields(MQeFields dst) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Configures the queue from fields.
   *
   * @param from the fields to read
   * @exception Exception if the definition cannot be read
   */
  public void restoreFromFields(MQeFields from) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Returns the queue's name.
   *
   * @return the queue name
   */
  public String getQueueName()
  {
    throw new UnsupportedOperationException("Not supported");
  }

  /**
   * Returns the name of the queue manager the queue belongs to.
   *
   * @return the queue manager name
   */
  public String getQueueManagerName()
  {
    throw new UnsupportedOperationException("Not supported");
  }

  /**
   * Returns the queue manager that owns the queue.
   *
   * @return the owning queue manager
   */
  public MQeQueueManager getQueueManager()
  {
    throw new UnsupportedOperationException("Not supported");
  }

  /**
   * Returns the rules of the owning queue manager.
   *
   * @return the rules, or null
   */
  public MQeQueueManagerRule getQueueManagerRules()
  {
    throw new UnsupportedOperationException("Not supported");
  }

  /**
   * Tells whether the queue is active.
   *
   * @return true when the queue is active
   */
  public boolean isQueueActive()
  {
    throw new UnsupportedOperationException("Not supported");
  }

  /**
   * Closes the queue.
   */
  public void close()
  {
    throw new UnsupportedOperationException("Not supported");
  }

  /**
   * Starts the transmission of the queue's messages; the local queue has none to start.
   */
  protected void triggerTransmission()
  {
    throw new UnsupportedOperationException("Not supported");
  }

  /**
   * Tells the listeners whose filter the fields include about an event.
   *
   * @param fields the message's fields
   * @param type 1 when a message arrived, 2 when an entry's state changed
   */
  public void callListeners(MQeFields fields, int type)
  {
    throw new UnsupportedOperationException("Not supported");
  }

  /**
   * Adds a listener that is told about messages arriving on the queue.
   *
   * @param listener the listener
   * @param filter the fields a message must include, or null for every message
   * @param includeExisting whether messages already on the queue are reported
   * @exception Exception if the listener cannot be added
   */
  public void addListener(MQeEventListener listener, MQeFields filter, boolean includeExisting) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Removes a listener added with the same filter.
   *
   * @param listener the listener
   * @param filter the filter it was added with
   * @exception Exception if the listener cannot be removed
   */
  public void removeListener(MQeEventListener listener, MQeFields filter) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Confirms every operation done under a transaction id.
   *
   * @param confirmId the transaction id
   * @exception Exception if the confirm fails
   */
  public void confirm(long confirmId) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Confirms the get of the message that the fields identify.
   *
   * @param msgFields the message's unique id fields
   * @exception Exception if the confirm fails
   */
  public void confirmGetMessage(MQeFields msgFields) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Confirms the put of the message that the fields identify.
   *
   * @param msgFields the message's unique id fields
   * @exception Exception if the confirm fails
   */
  public void confirmPutMessage(MQeFields msgFields) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Deletes the message that the fields identify.
   *
   * @param msgFields the message's unique id fields
   * @exception Exception if the delete fails
   */
  public void deleteMessage(MQeFields msgFields) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Returns a description of the queue.
   *
   * @return the queue's information
   * @exception Exception if it cannot be read
   */
  public Hashtable getQueueInfo() throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Gets a message that matches the fields.
   *
   * @param selector the fields the message must include, or null for any message
   * @param attr the attribute to read the message with, or null
   * @param timeOut the value the control block passes on with the request
   * @return the message
   * @exception Exception if the get fails
   */
  public MQeMsgObject getMessage(MQeFields selector, MQeAttribute attr, long timeOut) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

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
  public MQeMsgObject getPendingMessage(String connID, MQeFields selector, long replyTimeout, long timeout) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Puts a message that is waiting for another queue manager.
   *
   * @param msg the message
   * @return the message's unique id fields
   * @exception Exception if the put fails
   */
  public MQeFields putPendingMessage(MQeMsgObject msg) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Undoes every operation done under a transaction id.
   *
   * @param confirmId the transaction id
   * @exception Exception if the undo fails
   */
  public void undo(long confirmId) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Unlocks the message that the fields identify.
   *
   * @param msgFields the message's unique id fields
   * @exception Exception if the unlock fails
   */
  public void unlockMessage(MQeFields msgFields) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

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
  public long browseMessages(MQeFields con, MQeAttribute attr, long startpos, boolean isNext, Vector msg) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }
}
