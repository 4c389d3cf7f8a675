package com.ibm.mqe;

import com.ibm.mqe.communications.MQeChannel;

/**
 * A queue that stands for a queue on another queue manager and reaches it over a channel. Its
 * queue manager name (Queue_QMgrName) is the remote queue manager's; its owner is the local queue
 * manager that adds it, whose communications manager gives the channel.
 */
public class MQeRemoteQueue extends MQeQueue
{
  public static short[] version = {2, 0, 2, 6};

  /**
   * How the queue is reached, as its subclass sets it.
   */
  private byte accessMode = 0;

  /**
   * The channel to the remote queue manager, null until _prepare gets one and after a stop.
   */
  private volatile MQeChannel channel = null;

  /**
   * Makes a remote queue; it is configured by restoreFromFields.
   *
   * @exception MQeException if the queue cannot be made
   */
  public MQeRemoteQueue() throws MQeException
  {
  }

  /**
   * Sets how the queue is reached.
   *
   * @param mode the access mode
   * @exception MQeException if the mode is refused
   */
  void setAccessMode(byte mode) throws MQeException
  {
    accessMode = mode;
  }

  /**
   * Closes the queue: asks its work to stop, then closes it as a queue.
   */
  public void close()
  {
    runnableRequestStop();
    channel = null;
    super.close();
  }

  /**
   * Asks the queue's work to stop; a remote queue has none of its own.
   */
  public void runnableRequestStop()
  {
  }

  /**
   * Demands that the queue's work stops: the queue lets go of its channel.
   *
   * @param timeout how long to wait in ms
   * @return true when the work has ended
   */
  public boolean runnableDemandStop(long timeout)
  {
    channel = null;
    return true;
  }

  /**
   * Gets a channel to the remote queue manager ready for use, from the owning queue manager's
   * communications manager (a live channel is reused).
   *
   * @exception Exception if no channel can be had
   */
  void _prepare() throws Exception
  {
    MQeTrace.trace(this, (short) -18920, 2097152L, getQueueManagerName());
    channel = getQueueManager().getCommunicationsManager().getChannel(getQueueManagerName());
  }

  /**
   * Returns the version of the remote end of the channel.
   *
   * @return the version, -1 when it is not known
   * @exception Exception MQeException Except_Closed if there is no channel
   */
  long getPartnerVersion() throws Exception
  {
    MQeChannel current = channel;
    if (null == current)
    {
      throw new MQeException(MQeExceptionCodes.Except_Closed, "No channel to " + getQueueManagerName());
    }
    return current.getRemoteMQeVersion();
  }

  /**
   * Returns the transporter that carries requests to the remote queue manager.
   *
   * @return the transporter, or null when the channel is not usable
   * @exception Exception if the transporter cannot be had
   */
  MQeTransporter getTransporter() throws Exception
  {
    MQeChannel current = channel;
    if (null == current)
    {
      return null;
    }
    return new MQeTransporter(current, getQueueManager().getName());
  }
}
