package com.ibm.mqe.communications;

import com.ibm.mqe.MQeException;
import com.ibm.mqe.MQeExceptionCodes;
import com.ibm.mqe.MQeFields;
import com.ibm.mqe.MQeQueueManager;
import com.ibm.mqe.MQeRunnableInstance;
import com.ibm.mqe.MQeTrace;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Manages a queue manager's connection definitions and listeners. Its own thread closes the
 * channels of both that have been idle for longer than their channel timeout; a listener whose
 * channel timeout is 0 keeps its channels.
 */
public class MQeCommunicationsManager extends MQeRunnableInstance
{
  public static short[] version = {2, 0, 2, 6};

  /**
   * How long a channel of a connection definition may stay idle, in ms.
   */
  private static final long ChannelTimeout = 300000;

  /**
   * How long a stop waits for a listener or this manager's thread to end, in ms.
   */
  private static final long StopTimeout = 5000;

  private MQeQueueManager queueManager;

  private Hashtable connections = new Hashtable();

  private Hashtable listeners = new Hashtable();

  /**
   * Wakes the timeout thread when a listener or connection is added or a stop is requested.
   */
  private final Object timer = new Object();

  /**
   * Set when the timeout thread is woken, so that a wake before its wait is not lost.
   */
  private boolean woken = false;

  /**
   * Creates the communications manager of a queue manager.
   *
   * @param queueManager the queue manager
   */
  public MQeCommunicationsManager(MQeQueueManager queueManager)
  {
    this.queueManager = queueManager;
  }

  /**
   * Returns the queue manager this communications manager belongs to.
   *
   * @return the queue manager
   */
  MQeQueueManager getQueueManager()
  {
    return queueManager;
  }

  /**
   * Adds a connection definition, which then reaches its destination through this manager.
   *
   * @param definition the connection definition
   * @exception MQeException Except_Con_AlreadyExists when a definition of that name exists
   */
  public void addConnection(MQeConnectionDefinition definition) throws MQeException
  {
    MQeTrace.trace(this, (short) -5900, 4L, definition.getName());
    synchronized (connections)
    {
      if (connections.containsKey(definition.getName()))
      {
        throw new MQeException(MQeExceptionCodes.Except_Con_AlreadyExists, "Connection exists: " + definition.getName());
      }
      definition.setCommunicationsManager(this);
      connections.put(definition.getName(), definition);
    }
    checkTimeouts();
    MQeTrace.trace(this, (short) -5901, 8L);
  }

  /**
   * Returns the connection definition for a destination: the one of that name, else the first
   * one whose destination it is through a queue manager alias.
   *
   * @param name the destination queue manager name
   * @return the connection definition, or null when there is none
   * @exception Exception if it cannot be had
   */
  MQeConnectionDefinition getConnection(String name) throws Exception
  {
    MQeConnectionDefinition definition = (MQeConnectionDefinition) connections.get(name);
    Enumeration all = connections.elements();
    while (null == definition && all.hasMoreElements())
    {
      MQeConnectionDefinition candidate = (MQeConnectionDefinition) all.nextElement();
      if (candidate.hasDestination(name))
      {
        definition = candidate;
      }
    }
    return definition;
  }

  /**
   * Returns a channel to a destination queue manager, reusing a live one of its connection
   * definition.
   *
   * @param destination the destination queue manager name
   * @return the channel
   * @exception MQeException Except_QMgr_UnknownQMgr when no connection reaches the destination
   * @exception Exception if the channel cannot be opened
   */
  public MQeChannel getChannel(String destination) throws Exception
  {
    MQeTrace.trace(this, (short) -5902, 4L, destination);
    MQeConnectionDefinition definition = getConnection(destination);
    if (null == definition)
    {
      throw new MQeException(MQeExceptionCodes.Except_QMgr_UnknownQMgr, "No connection to " + destination);
    }
    MQeChannel channel = definition.getChannel(null, null, null, ChannelTimeout);
    MQeTrace.trace(this, (short) -5903, 8L, channel);
    return channel;
  }

  /**
   * Starts a listener from its fields: "name", "listen" (fields of unicode adapter properties,
   * such as the adapter class and port), "maxChannels" (0 for no limit) and "channelTimeout" (ms).
   *
   * @param fields the listener fields
   * @exception MQeException Except_Duplicate when a listener of that name runs
   * @exception Exception if the listener cannot start
   */
  public void startListener(MQeFields fields) throws Exception
  {
    MQeTrace.trace(this, (short) -5904, 4L, fields);
    String name = fields.getAscii("name");
    synchronized (listeners)
    {
      if (listeners.containsKey(name))
      {
        throw new MQeException(MQeExceptionCodes.Except_Duplicate, "Listener exists: " + name);
      }
      MQeListener listener = new MQeListener(fields);
      listener.startListening();
      listeners.put(name, listener);
    }
    checkTimeouts();
    MQeTrace.trace(this, (short) -5905, 8L);
  }

  /**
   * Stops a listener and closes its channels.
   *
   * @param name the listener name
   * @exception MQeException Except_NotFound when no listener of that name runs
   */
  public void stopListener(String name) throws MQeException
  {
    MQeTrace.trace(this, (short) -5906, 4L, name);
    MQeListener listener = (MQeListener) listeners.remove(name);
    if (null == listener)
    {
      throw new MQeException(MQeExceptionCodes.Except_NotFound, "No listener " + name);
    }
    listener.runnableDemandStop(StopTimeout);
    MQeTrace.trace(this, (short) -5907, 8L);
  }

  /**
   * Stops every listener, closes the channels of every connection definition and ends the
   * timeout thread.
   */
  public void close()
  {
    MQeTrace.trace(this, (short) -5908, 4L);
    Enumeration names = ((Hashtable) listeners.clone()).keys();
    while (names.hasMoreElements())
    {
      try
      {
        stopListener((String) names.nextElement());
      }
      catch (MQeException e)
      {
        MQeTrace.trace(this, (short) -5910, 32769L, e);
      }
    }
    Enumeration all = connections.elements();
    while (all.hasMoreElements())
    {
      ((MQeConnectionDefinition) all.nextElement()).invalidateCachedReferences();
    }
    runnableDemandStop(StopTimeout);
    MQeTrace.trace(this, (short) -5909, 8L);
  }

  /**
   * Asks the timeout thread to stop.
   */
  public void runnableRequestStop()
  {
    super.runnableRequestStop();
    synchronized (timer)
    {
      timer.notifyAll();
    }
  }

  /**
   * Starts the timeout thread, or wakes it to take in a new listener or connection.
   */
  private void checkTimeouts()
  {
    runnableStart();
    synchronized (timer)
    {
      woken = true;
      timer.notifyAll();
    }
  }

  /**
   * The timeout thread: closes the idle channels of the listeners and connection definitions,
   * then waits for the shortest time a channel has left.
   */
  public final void runnableRun()
  {
    while (!runnableStopRequested())
    {
      long wait = ChannelTimeout;
      Enumeration all = listeners.elements();
      while (all.hasMoreElements())
      {
        MQeListener listener = (MQeListener) all.nextElement();
        // as in the servlet wrapper, a listener whose channel timeout is 0 keeps its channels
        if (0L != ((Long) listener.enquire().get("channelTimeout")).longValue())
        {
          long left = listener.checkChannelTimeout();
          if (0 < left && left < wait)
          {
            wait = left;
          }
        }
      }
      all = connections.elements();
      while (all.hasMoreElements())
      {
        try
        {
          long left = ((MQeConnectionDefinition) all.nextElement()).checkChannelTimeout(ChannelTimeout);
          if (0 < left && left < wait)
          {
            wait = left;
          }
        }
        catch (Exception e)
        {
          MQeTrace.trace(this, (short) -5911, 32769L, e);
        }
      }
      synchronized (timer)
      {
        if (!woken && !runnableStopRequested())
        {
          try
          {
            timer.wait(wait);
          }
          catch (InterruptedException e)
          {
            MQeTrace.trace(this, (short) -5912, 32769L, e);
          }
        }
        woken = false;
      }
    }
  }
}
