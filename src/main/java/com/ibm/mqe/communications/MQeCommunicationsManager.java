package com.ibm.mqe.communications;

import com.ibm.mqe.MQeException;
import com.ibm.mqe.MQeExceptionCodes;
import com.ibm.mqe.MQeQueueManager;

/**
 * Manages a queue manager's connection definitions and listeners.
 */
public class MQeCommunicationsManager
{
  public static short[] version = {2, 0, 2, 6};

  /**
   * Creates the communications manager of a queue manager.
   *
   * @param queueManager the queue manager
   */
  public MQeCommunicationsManager(MQeQueueManager queueManager)
  {
  }

  /**
   * Returns the queue manager this communications manager belongs to.
   *
   * @return the queue manager
   */
  MQeQueueManager getQueueManager()
  {
    throw new UnsupportedOperationException("Not supported");
  }

  /**
   * Returns the connection definition for a destination.
   *
   * @param name the destination queue manager name
   * @return the connection definition, or null when there is none
   * @exception Exception if it cannot be had
   */
  MQeConnectionDefinition getConnection(String name) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }
}
