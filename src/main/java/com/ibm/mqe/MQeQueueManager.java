package com.ibm.mqe;

/**
 * A queue manager: owns queues, the rules that control them and the communications manager that
 * reaches other queue managers.
 */
public class MQeQueueManager
{
  public static short[] version = {2, 0, 2, 6};

  /**
   * The default queue manager of the process, or null. Every MQeException asks it for its name,
   * so reading it must not itself throw an MQeException.
   */
  private static MQeQueueManager defaultQueueManager = null;

  /**
   * The name of this queue manager.
   */
  private String name = null;

  /**
   * Returns the default queue manager.
   *
   * @return the default queue manager, or null when there is none
   * @exception Exception if it cannot be had
   */
  public static MQeQueueManager getDefaultQueueManager() throws Exception
  {
    return defaultQueueManager;
  }

  /**
   * Returns the name of this queue manager.
   *
   * @return the name
   * @exception Exception if it cannot be had
   */
  public String getName() throws Exception
  {
    return name;
  }

  /**
   * Gets a message from a queue.
   *
   * @param qmgrName the name of the queue's queue manager
   * @param queueName the name of the queue
   * @param filter the fields the message must include, or null
   * @param attr the attribute to read the message with, or null
   * @param timeOut the value passed on to the queue
   * @return the message
   * @exception Exception if the get fails
   */
  public MQeMsgObject getMessage(String qmgrName, String queueName, MQeFields filter, MQeAttribute attr, long timeOut) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Returns the key of this queue manager.
   *
   * @return the key, or null
   * @exception Exception if it cannot be had
   */
  MQeKey getKey() throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Counts the messages that wait on this queue manager's queues for other queue managers.
   *
   * @return the number of pending messages
   */
  int getPendingMessageCount()
  {
    throw new UnsupportedOperationException("Not supported");
  }

  /**
   * Returns the rules of this queue manager.
   *
   * @return the rules, or null
   */
  MQeQueueManagerRule getRules()
  {
    throw new UnsupportedOperationException("Not supported");
  }

  /**
   * Puts a message that another queue manager held for this one onto its destination queue.
   *
   * @param destQMgr the destination queue manager
   * @param destQ the destination queue
   * @param msg the message
   * @return the fields that confirm the message to the sender
   * @exception MQeException with code Except_NotFound when the queue is not known
   * @exception Exception if the put fails
   */
  MQeFields putPendingMessage(String destQMgr, String destQ, MQeMsgObject msg) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Tells whether the queue manager is active.
   *
   * @return true when it is active
   * @exception Exception if it cannot be told
   */
  public boolean isQueueManagerActive() throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Returns the queue manager name that an alias stands for.
   *
   * @param alias the alias
   * @return the name it stands for, or null when it is no alias
   */
  public String queueManagerAliasGet(String alias)
  {
    throw new UnsupportedOperationException("Not supported");
  }
}
