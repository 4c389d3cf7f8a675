package com.ibm.mqe;

import com.ibm.mqe.event.MQeEventListener;
import com.ibm.mqe.messagestore.MQeMessageStore;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A local queue: keeps its messages in a message store and tells its listeners about them. It is
 * defined through restoreFromFields with the Queue_* keys, and activated when its queue manager
 * adds it. A queue defined without a store directory keeps no store.
 */
public class MQeQueue extends MQeAbstractQueueImplementation
{
  public static short[] version = {2, 0, 2, 6};

  /**
   * Definition key (ascii, required): the queue's name.
   */
  public static final String Queue_Name = "QN";

  /**
   * Definition key (ascii): the name of the queue's queue manager; the owning queue manager's name
   * when absent.
   */
  public static final String Queue_QMgrName = "QQMN";

  /**
   * Definition key (ascii): the store directory, the adapter class (or alias) before the first
   * ':', e.g. "com.ibm.mqe.adapters.MQeDiskFieldsAdapter:./data". Without it the queue keeps no
   * store.
   */
  public static final String Queue_FileDesc = "QFD";

  /**
   * Definition key (int): the most messages the queue holds, -1 for no limit.
   */
  public static final String Queue_MaxQSize = "QMQS";

  /**
   * Definition key (int): the largest message in bytes, -1 for no limit.
   */
  public static final String Queue_MaxMsgSize = "QMMS";

  /**
   * Definition key (long): the lifetime of new messages in ms, 0 for no expiry.
   */
  public static final String Queue_Expiry = "QE";

  /**
   * Definition key (byte): the priority of messages that set none, 0 to 9.
   */
  public static final String Queue_Priority = "QP";

  /**
   * Definition key (ascii): the class name (or alias) of the queue's MQeQueueRule.
   */
  public static final String Queue_Rule = "QR";

  /**
   * getQueueInfo key (Integer): the number of messages on the queue.
   */
  public static final String Queue_Messages = "QMC";

  /**
   * The selector field that names the transaction id a get is made under.
   */
  private static final String LockId = "\u00b8";

  /**
   * The message field that carries a pending message's lock state.
   */
  private static final String LockState = "\u00b0LT";

  private String queueName = null;

  private String queueManagerName = null;

  private String fileDesc = null;

  private int maxQSize = -1;

  private int maxMsgSize = -1;

  private long expiry = 0L;

  private byte priority = 4;

  private String ruleName = null;

  /**
   * The queue manager that owns the queue, set when it adds the queue.
   */
  private MQeQueueManager owner = null;

  /**
   * The open store, null when the queue keeps none or is not active.
   */
  private volatile MQeAbstractMessageStore store = null;

  private volatile boolean active = false;

  /**
   * The listeners, each as {listener, filter}.
   */
  private final Vector listeners = new Vector();

  /**
   * Counts the changes that may make a message available; waiting gets wait on this lock.
   */
  private long arrivals = 0L;

  private final Object arrivalLock = new Object();

  /**
   * While confirm runs on a thread: the fields of the entries whose state the store changed.
   */
  private final ThreadLocal confirming = new ThreadLocal();

  /**
   * Makes a queue; it is configured by restoreFromFields.
   */
  public MQeQueue()
  {
  }

  /**
   * Activates the queue for use: opens its store when it has a store directory.
   *
   * @param key the queue manager's key, or null
   * @param ignored not used by the local queue
   * @param recovering not used by the local queue
   * @exception Exception if the store cannot be opened
   */
  public void activateQueue(MQeKey key, boolean ignored, boolean recovering) throws Exception
  {
    MQeTrace.trace(this, (short) -20600, 4L, queueName, queueManagerName);
    if (active)
    {
      return;
    }
    if (fileDesc != null)
    {
      MQeAbstractMessageStore newStore = new MQeMessageStore();
      newStore.setParent(this);
      newStore.open(queueManagerName, queueName, fileDesc, null);
      newStore.setMaxQueueSize(maxQSize);
      newStore.setMaxMessageSize(maxMsgSize);
      newStore.setExpiryInterval(expiry);
      newStore.setDefaultPriority(priority);
      if (ruleName != null)
      {
        newStore.setQueueRule((MQeQueueRule) MQe.loadObject(ruleName));
      }
      store = newStore;
    }
    active = true;
  }

  /**
   * Writes the queue's definition into fields, under the Queue_* keys.
   *
   * @param dst the fields to write into
   * @return the fields
   * @exception Exception if the definition cannot be written
   */
  public MQeFields dumpToFields(MQeFields dst) throws Exception
  {
    dst.putAscii(Queue_Name, queueName);
    if (queueManagerName != null)
    {
      dst.putAscii(Queue_QMgrName, queueManagerName);
    }
    if (fileDesc != null)
    {
      dst.putAscii(Queue_FileDesc, fileDesc);
    }
    dst.putInt(Queue_MaxQSize, maxQSize);
    dst.putInt(Queue_MaxMsgSize, maxMsgSize);
    dst.putLong(Queue_Expiry, expiry);
    dst.putByte(Queue_Priority, priority);
    if (ruleName != null)
    {
      dst.putAscii(Queue_Rule, ruleName);
    }
    return dst;
  }

  /**
   * Configures the queue from fields with the Queue_* keys; only Queue_Name is required.
   *
   * @param from the fields to read
   * @exception Exception if the definition cannot be read
   */
  public void restoreFromFields(MQeFields from) throws Exception
  {
    queueName = from.getAscii(Queue_Name);
    if (from.contains(Queue_QMgrName))
    {
      queueManagerName = from.getAscii(Queue_QMgrName);
    }
    if (from.contains(Queue_FileDesc))
    {
      fileDesc = from.getAscii(Queue_FileDesc);
    }
    if (from.contains(Queue_MaxQSize))
    {
      maxQSize = from.getInt(Queue_MaxQSize);
    }
    if (from.contains(Queue_MaxMsgSize))
    {
      maxMsgSize = from.getInt(Queue_MaxMsgSize);
    }
    if (from.contains(Queue_Expiry))
    {
      expiry = from.getLong(Queue_Expiry);
    }
    if (from.contains(Queue_Priority))
    {
      priority = from.getByte(Queue_Priority);
    }
    if (from.contains(Queue_Rule))
    {
      ruleName = from.getAscii(Queue_Rule);
    }
  }

  /**
   * Returns the queue's name.
   *
   * @return the queue name
   */
  public String getQueueName()
  {
    return queueName;
  }

  /**
   * Returns the name of the queue manager the queue belongs to.
   *
   * @return the queue manager name
   */
  public String getQueueManagerName()
  {
    return queueManagerName;
  }

  /**
   * Sets the owning queue manager; the queue takes its name when the definition named none.
   *
   * @param qmgr the queue manager
   * @exception Exception if its name cannot be had
   */
  void setQueueManager(MQeQueueManager qmgr) throws Exception
  {
    owner = qmgr;
    if (queueManagerName == null)
    {
      queueManagerName = qmgr.getName();
    }
  }

  /**
   * Returns the queue manager that owns the queue.
   *
   * @return the owning queue manager, or null before it is added
   */
  public MQeQueueManager getQueueManager()
  {
    return owner;
  }

  /**
   * Returns the rules of the owning queue manager.
   *
   * @return the rules, or null
   */
  public MQeQueueManagerRule getQueueManagerRules()
  {
    return owner == null ? null : owner.getRules();
  }

  /**
   * Tells whether the queue is active.
   *
   * @return true from activation until close
   */
  public boolean isQueueActive()
  {
    return active;
  }

  /**
   * Closes the queue and its store; gets that wait end.
   */
  public void close()
  {
    MQeTrace.trace(this, (short) -20601, 4L, queueName, queueManagerName);
    active = false;
    MQeAbstractMessageStore current = store;
    store = null;
    if (current != null)
    {
      current.close();
    }
    messageAvailable(null);
  }

  /**
   * Starts the transmission of the queue's messages; the local queue has none to start.
   */
  protected void triggerTransmission()
  {
    MQeTrace.trace(this, (short) -20602, 2097152L, queueName);
  }

  /**
   * Puts a message on the queue. A message for another queue manager gets its destination
   * (MQeHomeServerQueue.Msg_DestQMgr and Msg_DestQ) and waits here as a pending message for it:
   * local gets, browses and arrival events pass it over.
   * A message without an origin gets the owning queue manager's name.
   *
   * @param qmgrName the destination queue manager, null for this queue's
   * @param qName the destination queue
   * @param msg the message
   * @param confirmId 0 to put at once, otherwise the transaction id that confirms the put
   * @exception Exception if the put fails
   */
  public void putMessage(String qmgrName, String qName, MQeMsgObject msg, long confirmId) throws Exception
  {
    MQeTrace.trace(this, (short) -20603, 2097152L, qmgrName, qName);
    MQeAbstractMessageStore current = getStore();
    if (msg.getOriginQMgr() == null)
    {
      msg.putOriginQMgr(owner == null ? queueManagerName : owner.getName());
    }
    if (qmgrName != null && !qmgrName.equals(queueManagerName))
    {
      msg.putAscii(MQeHomeServerQueue.Msg_DestQMgr, qmgrName);
      msg.putAscii(MQeHomeServerQueue.Msg_DestQ, qName);
    }
    current.putMessage(msg, confirmId);
    if (confirmId == 0L)
    {
      messageAvailable(msg);
    }
  }

  /**
   * Tells the listeners whose filter the fields include about an event.
   *
   * @param fields the message's fields
   * @param type 1 when a message arrived, 2 when an entry's state changed
   */
  public void callListeners(MQeFields fields, int type)
  {
    Vector changed = (Vector) confirming.get();
    if (null != changed && 2 == type)
    {
      changed.addElement(fields);
    }
    Vector current = (Vector) listeners.clone();
    for (int i = 0; i < current.size(); i++)
    {
      Object[] entry = (Object[]) current.elementAt(i);
      try
      {
        if (entry[1] == null || fields.includes((MQeFields) entry[1]))
        {
          MQeEventTrigger.AddEvent(new MQeMessageEvent(fields, queueManagerName, queueName, (MQeEventListener) entry[0], type));
        }
      }
      catch (Exception e)
      {
        MQeTrace.trace(this, (short) -20604, 32769L, e);
      }
    }
  }

  /**
   * Adds a listener that is told about messages arriving on the queue.
   *
   * @param listener the listener
   * @param filter the fields a message must include, or null for every message
   * @param includeExisting whether messages already on the queue are reported
   * @exception Exception if the messages already there cannot be read
   */
  public void addListener(MQeEventListener listener, MQeFields filter, boolean includeExisting) throws Exception
  {
    listeners.addElement(new Object[] {listener, filter});
    if (includeExisting)
    {
      Vector existing = new Vector();
      getStore().browseMessages(filter, 0L, -1L, false, null, existing);
      for (int i = 0; i < existing.size(); i++)
      {
        if (isLocal((MQeFields) existing.elementAt(i)))
        {
          MQeEventTrigger.AddEvent(new MQeMessageEvent((MQeFields) existing.elementAt(i), queueManagerName, queueName, listener, 1));
        }
      }
    }
  }

  /**
   * Removes a listener added with the same filter.
   *
   * @param listener the listener
   * @param filter the filter it was added with
   * @exception Exception MQeException Except_NotFound when it was not added with that filter
   */
  public void removeListener(MQeEventListener listener, MQeFields filter) throws Exception
  {
    synchronized (listeners)
    {
      for (int i = 0; i < listeners.size(); i++)
      {
        Object[] entry = (Object[]) listeners.elementAt(i);
        MQeFields added = (MQeFields) entry[1];
        if (entry[0] == listener
            && (added == filter || (added != null && filter != null && added.includes(filter) && filter.includes(added))))
        {
          listeners.removeElementAt(i);
          return;
        }
      }
    }
    throw new MQeException(MQeExceptionCodes.Except_NotFound, "listener not found");
  }

  /**
   * Confirms every put and get done under a transaction id; the listeners hear of each message
   * that a confirmed put makes available.
   *
   * @param confirmId the transaction id
   * @exception Exception if the confirm fails
   */
  public void confirm(long confirmId) throws Exception
  {
    Vector changed = new Vector();
    confirming.set(changed);
    try
    {
      getStore().confirm(confirmId);
    }
    finally
    {
      confirming.set(null);
    }
    messageAvailable(null);
    for (int i = 0; i < changed.size(); i++)
    {
      Vector found = new Vector();
      getStore().browseMessages((MQeFields) changed.elementAt(i), 0L, 1L, false, null, found);
      if (found.size() > 0)
      {
        messageAvailable((MQeMsgObject) found.elementAt(0));
      }
    }
  }

  /**
   * Confirms the get of the message that the fields identify; it leaves the queue.
   *
   * @param msgFields the message's unique id fields
   * @exception Exception if the confirm fails
   */
  public void confirmGetMessage(MQeFields msgFields) throws Exception
  {
    getStore().confirmGetMessage(msgFields.getAscii("\u00b2"), msgFields.getLong("\u00b4"));
  }

  /**
   * Confirms the put of the message that the fields identify; it becomes available.
   *
   * @param msgFields the message's unique id fields
   * @exception Exception if the confirm fails
   */
  public void confirmPutMessage(MQeFields msgFields) throws Exception
  {
    MQeMsgObject msg = getStore().confirmPutMessage(msgFields.getAscii("\u00b2"), msgFields.getLong("\u00b4"));
    if (msg != null)
    {
      messageAvailable(msg);
    }
  }

  /**
   * Deletes the message that the fields identify; a message locked by a get is deleted only when
   * the fields carry its lock id ("\u00b8").
   *
   * @param msgFields the message's unique id fields
   * @exception Exception MQeException Except_Q_NoMatchingMsg when there is no such message
   */
  public void deleteMessage(MQeFields msgFields) throws Exception
  {
    if (!getStore().deleteMessage(msgFields.getAscii("\u00b2"), msgFields.getLong("\u00b4"), lockId(msgFields)))
    {
      throw new MQeException(MQeExceptionCodes.Except_Q_NoMatchingMsg, "No matching message");
    }
  }

  /**
   * Returns a description of the queue: its definition under the Queue_* keys and, when it has a
   * store, the number of messages under Queue_Messages.
   *
   * @return the queue's information
   * @exception Exception if it cannot be read
   */
  public Hashtable getQueueInfo() throws Exception
  {
    Hashtable info = new Hashtable();
    info.put(Queue_Name, queueName);
    info.put(Queue_QMgrName, queueManagerName);
    if (fileDesc != null)
    {
      info.put(Queue_FileDesc, fileDesc);
    }
    info.put(Queue_MaxQSize, new Integer(maxQSize));
    info.put(Queue_MaxMsgSize, new Integer(maxMsgSize));
    info.put(Queue_Expiry, new Long(expiry));
    info.put(Queue_Priority, new Byte(priority));
    if (ruleName != null)
    {
      info.put(Queue_Rule, ruleName);
    }
    MQeAbstractMessageStore current = store;
    if (current != null)
    {
      info.put(Queue_Messages, new Integer(current.getNumberOfMessages()));
    }
    return info;
  }

  /**
   * Gets a message that matches the fields, waiting up to the timeout for one to be put. A lock
   * id field ("\u00b8") in the selector is the transaction id of the get: the message stays locked
   * until it is confirmed or undone.
   *
   * @param selector the fields the message must include, or null for any message
   * @param attr the attribute to read the message with, or null
   * @param timeOut the longest wait in ms
   * @return the message
   * @exception Exception MQeException Except_Q_NoMatchingMsg when none comes in time
   */
  public MQeMsgObject getMessage(MQeFields selector, MQeAttribute attr, long timeOut) throws Exception
  {
    MQeFields selection = selector;
    long tranId = 0L;
    if (selector != null && selector.contains(LockId))
    {
      selection = selector.deepCopy();
      tranId = lockId(selection);
      selection.delete(LockId);
    }
    long end = System.currentTimeMillis() + timeOut;
    while (true)
    {
      long seen = arrivalsSeen();
      MQeMsgObject msg = getStore().getMessage(selection, tranId, attr);
      if (msg != null)
      {
        return msg;
      }
      if (!awaitArrival(seen, end))
      {
        throw new MQeException(MQeExceptionCodes.Except_Q_NoMatchingMsg, "No matching message");
      }
    }
  }

  /**
   * Gets a message waiting for another queue manager, and moves it on to its next lock state.
   *
   * @param connID the connection the request came on
   * @param selector the request: the destination queue manager (Msg_DestQMgr) and the lock
   *                 state the requester reached ("\u00b0LT", -1 when absent); with -13 and the
   *                 unique id fields of a message that the store hands out again, the requester
   *                 could not put that message, and it leaves the pending list
   * @param replyTimeout not used by the local queue
   * @param timeout the longest wait in ms
   * @return the message, or null when none waits or the queue keeps no store
   * @exception Exception if the get fails
   */
  public MQeMsgObject getPendingMessage(String connID, MQeFields selector, long replyTimeout, long timeout) throws Exception
  {
    if (store == null)
    {
      return null;
    }
    String destination = selector.getAscii(MQeHomeServerQueue.Msg_DestQMgr);
    byte state = selector.contains(LockState) ? selector.getByte(LockState) : (byte) -1;
    long end = System.currentTimeMillis() + timeout;
    while (true)
    {
      long seen = arrivalsSeen();
      MQeMsgObject msg = getStore().getPendingMessage(destination, state);
      if (null != msg && -13 == state && selector.includes(msg.getMsgUIDFields()))
      {
        getStore().deleteMessage(msg.getOriginQMgr(), msg.getTimeStamp(), 0L);
        msg = getStore().getPendingMessage(destination, (byte) -1);
      }
      if (msg != null || !awaitArrival(seen, end))
      {
        return msg;
      }
    }
  }

  /**
   * Puts a message that another queue manager held for this one, in the lock state it carries.
   *
   * @param msg the message
   * @return the fields that tell the sender the state reached
   * @exception Exception if the put fails
   */
  public MQeFields putPendingMessage(MQeMsgObject msg) throws Exception
  {
    MQeMsgObject[] outcome = new MQeMsgObject[1];
    MQeFields result = getStore().putPendingMessage(msg, outcome);
    if (outcome[0] != null)
    {
      messageAvailable(outcome[0]);
    }
    return result;
  }

  /**
   * Undoes every put and get done under a transaction id.
   *
   * @param confirmId the transaction id
   * @exception Exception if the undo fails
   */
  public void undo(long confirmId) throws Exception
  {
    getStore().undo(confirmId);
    messageAvailable(null);
  }

  /**
   * Unlocks the message that a get locked, so it can be got again.
   *
   * @param msgFields the message's unique id fields and the lock id of the get ("\u00b8")
   * @exception Exception MQeException Except_Q_NoMatchingMsg when there is no such locked message
   */
  public void unlockMessage(MQeFields msgFields) throws Exception
  {
    if (!getStore().unlockMessage(msgFields.getAscii("\u00b2"), msgFields.getLong("\u00b4"), lockId(msgFields)))
    {
      throw new MQeException(MQeExceptionCodes.Except_Q_NoMatchingMsg, "No matching message");
    }
    messageAvailable(null);
  }

  /**
   * Collects the index fields of the messages that match the fields and whose timestamp is not
   * before the position.
   *
   * @param con the fields a message must include, or null
   * @param attr the attribute to read messages with, or null
   * @param startpos the timestamp to start from
   * @param isNext true to start after the position
   * @param msg receives the fields
   * @return the latest timestamp collected, or startpos when none
   * @exception Exception if the browse fails
   */
  public long browseMessages(MQeFields con, MQeAttribute attr, long startpos, boolean isNext, Vector msg) throws Exception
  {
    long start = isNext ? startpos + 1 : startpos;
    long position = startpos;
    Vector found = new Vector();
    getStore().browseMessages(con, start, -1L, true, attr, found);
    for (int i = 0; i < found.size(); i++)
    {
      MQeFields fields = (MQeFields) found.elementAt(i);
      long timeStamp = fields.getLong("\u00b4");
      if (timeStamp >= start && isLocal(fields))
      {
        msg.addElement(fields);
        position = Math.max(position, timeStamp);
      }
    }
    return position;
  }

  /**
   * Counts the messages that wait on the queue for other queue managers.
   *
   * @return the number of pending messages
   * @exception Exception if the queue cannot be browsed
   */
  int getPendingMessageCount() throws Exception
  {
    int count = 0;
    Vector found = new Vector();
    if (store != null)
    {
      store.browseMessages(null, 0L, -1L, true, null, found);
    }
    for (int i = 0; i < found.size(); i++)
    {
      if (!isLocal((MQeFields) found.elementAt(i)))
      {
        count++;
      }
    }
    return count;
  }

  /**
   * Tells whether a message is for this queue's queue manager, not waiting here for another. A
   * destination that is not ascii is not indexed, so it counts as none.
   *
   * @param msg the message or its index fields
   * @return true when the message is for this queue's queue manager
   */
  private boolean isLocal(MQeFields msg)
  {
    try
    {
      return !msg.contains(MQeHomeServerQueue.Msg_DestQMgr)
          || msg.getAscii(MQeHomeServerQueue.Msg_DestQMgr).equals(queueManagerName);
    }
    catch (Exception e)
    {
      return true;
    }
  }

  private static long lockId(MQeFields fields) throws Exception
  {
    return fields.contains(LockId) ? fields.getLong(LockId) : 0L;
  }

  /**
   * Returns the open store.
   *
   * @return the store
   * @exception MQeException Except_NotActive when the queue keeps no store or is not active
   */
  private MQeAbstractMessageStore getStore() throws MQeException
  {
    MQeAbstractMessageStore current = store;
    if (current == null)
    {
      throw new MQeException(MQeExceptionCodes.Except_NotActive, queueName + " has no open message store");
    }
    return current;
  }

  /**
   * Wakes the gets that wait, and tells the listeners about a message that became available.
   *
   * @param msg the message, or null when only the waiting gets are woken
   */
  private void messageAvailable(MQeMsgObject msg)
  {
    synchronized (arrivalLock)
    {
      arrivals++;
      arrivalLock.notifyAll();
    }
    if (msg != null && isLocal(msg))
    {
      callListeners(msg, 1);
    }
  }

  private long arrivalsSeen()
  {
    synchronized (arrivalLock)
    {
      return arrivals;
    }
  }

  /**
   * Waits until a message may have become available since a count was seen, or a time passes.
   *
   * @param seen the count seen before the last try
   * @param end the time the wait ends
   * @return false once the time has passed
   * @exception InterruptedException if the wait is interrupted
   */
  private boolean awaitArrival(long seen, long end) throws InterruptedException
  {
    synchronized (arrivalLock)
    {
      long left = end - System.currentTimeMillis();
      if (left <= 0)
      {
        return false;
      }
      if (arrivals == seen)
      {
        arrivalLock.wait(left);
      }
      return true;
    }
  }
}
