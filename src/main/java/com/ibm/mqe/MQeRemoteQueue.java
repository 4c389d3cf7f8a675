package com.ibm.mqe;

/**
 * A queue that stands for a queue on another queue manager and reaches it over a channel.
 */
public class MQeRemoteQueue extends MQeQueue
{
  public static short[] version = {2, 0, 2, 6};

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
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Demands that the queue's work stops.
   *
   * @param timeout how long to wait in ms
   * @return true when the work has ended
   */
  public boolean runnableDemandStop(long timeout)
  {
    throw new UnsupportedOperationException("Not supported");
  }

  /**
   * Gets a channel to the remote queue manager ready for use.
   *
   * @exception Exception if no channel can be had
   */
  void _prepare() throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Returns the version of the remote end of the channel.
   *
   * @return the version, -1 when it is not known
   * @exception Exception if there is no channel
   */
  long getPartnerVersion() throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Returns the transporter that carries requests to the remote queue manager.
   *
   * @return the transporter, or null when the channel is not usable
   * @exception Exception if the transporter cannot be had
   */
  MQeTransporter getTransporter() throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }
}
