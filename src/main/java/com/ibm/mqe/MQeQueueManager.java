package com.ibm.mqe;

import com.ibm.mqe.communications.MQeCommunicationsManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A queue manager: owns queues, the rules that control them and the communications manager that
 * reaches other queue managers. The first one made in a process becomes the default queue manager
 * and starts the thread that dispatches message events, until it is closed.
 */
public class MQeQueueManager
{
  public static short[] version = {2, 0, 2, 6};

  /**
   * The default queue manager of the process, or null. Every MQeException asks it for its name,
   * so reading it must not itself throw an MQeException.
   */
  private static volatile MQeQueueManager defaultQueueManager = null;

  /**
   * The name of this queue manager.
   */
  private String name = null;

  /**
   * The control blocks of the queues, by queue manager name and queue name.
   */
  private final Hashtable queues = new Hashtable();

  /**
   * Alias names of queue managers and the names they stand for.
   */
  private final Hashtable aliases = new Hashtable();

  private MQeKey key = null;

  private MQeQueueManagerRule rules = null;

  private final MQeCommunicationsManager communicationsManager;

  private volatile boolean active = true;

  /**
   * Makes a queue manager. The first one made (or the first made after the default one is closed)
   * becomes the default queue manager and starts the message event thread.
   *
   * @param name the queue manager's name
   */
  public MQeQueueManager(String name)
  {
    MQeTrace.trace(this, (short) -20700, 4L, name);
    this.name = name;
    communicationsManager = new MQeCommunicationsManager(this);
    synchronized (MQeQueueManager.class)
    {
      if (defaultQueueManager == null)
      {
        defaultQueueManager = this;
        MQeEventTrigger.Singleton().runnableReset();
        MQeEventTrigger.Singleton().runnableStart();
      }
    }
  }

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
   * Returns the communications manager of this queue manager.
   *
   * @return the communications manager
   */
  public MQeCommunicationsManager getCommunicationsManager()
  {
    return communicationsManager;
  }

  /**
   * Activates a queue and registers it under its queue manager name and queue name. A queue whose
   * definition names no queue manager belongs to this one.
   *
   * @param queue the queue, defined through restoreFromFields
   * @exception Exception MQeException Except_QMgr_QExists when the queue is already registered, or
   *                      the activation's failure
   */
  public void addQueue(MQeQueue queue) throws Exception
  {
    queue.setQueueManager(this);
    String queueKey = queueKey(queue.getQueueManagerName(), queue.getQueueName());
    MQeTrace.trace(this, (short) -20701, 4L, queueKey);
    synchronized (queues)
    {
      if (queues.containsKey(queueKey))
      {
        throw new MQeException(MQeExceptionCodes.Except_QMgr_QExists, "Queue exists: " + queueKey);
      }
      queue.activateQueue(key, false, false);
      queues.put(queueKey, new MQeQueueControlBlock(queue));
    }
  }

  /**
   * Hands out the control block through which a queue is used.
   *
   * @param qmgrName the name (or an alias) of the queue's queue manager, null for this one
   * @param queueName the queue's name
   * @return the queue's control block
   * @exception Exception MQeException Except_NotFound when there is no such queue
   */
  public MQeQueueControlBlock getQueueControlBlock(String qmgrName, String queueName) throws Exception
  {
    MQeQueueControlBlock block = (MQeQueueControlBlock) queues.get(queueKey(qmgrName, queueName));
    if (block == null)
    {
      throw new MQeException(MQeExceptionCodes.Except_NotFound, "Queue not found: " + queueName);
    }
    return block;
  }

  /**
   * Gets a message from a queue.
   *
   * @param qmgrName the name of the queue's queue manager
   * @param queueName the name of the queue
   * @param filter the fields the message must include, or null
   * @param attr the attribute to read the message with, or null
   * @param timeOut the longest wait in ms for a message
   * @return the message
   * @exception Exception if the get fails
   */
  public MQeMsgObject getMessage(String qmgrName, String queueName, MQeFields filter, MQeAttribute attr, long timeOut) throws Exception
  {
    return getQueueControlBlock(qmgrName, queueName).getMessage(filter, attr, timeOut);
  }

  /**
   * Gets a message that waits on one of this queue manager's queues for the queue manager a
   * request names, and moves it on to its next lock state.
   *
   * @param request the destination queue manager (MQeHomeServerQueue.Msg_DestQMgr) and the lock
   *                state ("\u00b0LT") that the requester's last put reached
   * @return the message, or null when none waits
   * @exception Exception if a queue fails
   */
  MQeMsgObject getPendingMessage(MQeFields request) throws Exception
  {
    Vector blocks;
    synchronized (queues)
    {
      blocks = new Vector(queues.values());
    }
    for (int i = 0; i < blocks.size(); i++)
    {
      MQeMsgObject msg = ((MQeQueueControlBlock) blocks.elementAt(i)).getPendingMessage(null, request, 0L, 0L);
      if (msg != null)
      {
        return msg;
      }
    }
    return null;
  }

  /**
   * Returns the key of this queue manager.
   *
   * @return the key, or null
   * @exception Exception if it cannot be had
   */
  MQeKey getKey() throws Exception
  {
    return key;
  }

  /**
   * Counts the messages that wait on this queue manager's queues for other queue managers.
   *
   * @return the number of pending messages
   */
  int getPendingMessageCount()
  {
    int count = 0;
    for (Enumeration blocks = queues.elements(); blocks.hasMoreElements(); )
    {
      try
      {
        count += ((MQeQueue) ((MQeQueueControlBlock) blocks.nextElement())._resource()).getPendingMessageCount();
      }
      catch (Exception e)
      {
        MQeTrace.trace(this, (short) -20702, 32769L, e);
      }
    }
    return count;
  }

  /**
   * Returns the rules of this queue manager.
   *
   * @return the rules, or null
   */
  MQeQueueManagerRule getRules()
  {
    return rules;
  }

  /**
   * Sets the rules of this queue manager.
   *
   * @param newRules the rules, or null for none
   */
  public void setRules(MQeQueueManagerRule newRules)
  {
    rules = newRules;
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
    return getQueueControlBlock(destQMgr, destQ).putPendingMessage(msg);
  }

  /**
   * Tells whether the queue manager is active.
   *
   * @return true until it is closed
   * @exception Exception if it cannot be told
   */
  public boolean isQueueManagerActive() throws Exception
  {
    return active;
  }

  /**
   * Adds an alias name for a queue manager.
   *
   * @param alias the alias
   * @param qmgrName the name it stands for
   */
  public void queueManagerAliasAdd(String alias, String qmgrName)
  {
    aliases.put(alias, qmgrName);
  }

  /**
   * Returns the queue manager name that an alias stands for.
   *
   * @param alias the alias
   * @return the name it stands for, or null when it is no alias
   */
  public String queueManagerAliasGet(String alias)
  {
    return (String) aliases.get(alias);
  }

  /**
   * Closes the queue manager: closes its communications manager and its queues, so their control
   * blocks refuse further use, and, when it is the default queue manager, clears the default and
   * stops the message event thread.
   */
  public void close()
  {
    MQeTrace.trace(this, (short) -20703, 4L, name);
    active = false;
    communicationsManager.close();
    synchronized (queues)
    {
      for (Enumeration blocks = queues.elements(); blocks.hasMoreElements(); )
      {
        MQeQueueControlBlock block = (MQeQueueControlBlock) blocks.nextElement();
        MQeQueue queue = (MQeQueue) block._resource();
        block.markForDeletion();
        if (queue != null)
        {
          queue.close();
        }
      }
      queues.clear();
    }
    synchronized (MQeQueueManager.class)
    {
      if (defaultQueueManager == this)
      {
        defaultQueueManager = null;
        MQeEventTrigger.Singleton().runnableDemandStop(5000L);
      }
    }
  }

  /**
   * Returns the name a queue manager name or alias stands for.
   *
   * @param qmgrName the name or alias, null for this queue manager
   * @return the name
   */
  private String resolve(String qmgrName)
  {
    if (qmgrName == null)
    {
      return name;
    }
    String aliased = queueManagerAliasGet(qmgrName);
    return aliased == null ? qmgrName : aliased;
  }

  private String queueKey(String qmgrName, String queueName)
  {
    return resolve(qmgrName) + '\u0000' + queueName;
  }
}
