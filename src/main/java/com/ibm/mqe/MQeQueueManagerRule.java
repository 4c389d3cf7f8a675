package com.ibm.mqe;

/**
 * Rules that control a queue manager's transmission of messages. Users extend it; the base allows
 * every transmission.
 */
public class MQeQueueManagerRule
{
  public static short[] version = {2, 0, 2, 6};

  /**
   * Makes a rule with the permissive defaults.
   */
  public MQeQueueManagerRule()
  {
  }

  /**
   * Tells whether a queue may start to transmit.
   *
   * @param queue the queue
   * @return true in the base class
   */
  public boolean _transmit(MQeQueue queue)
  {
    return true;
  }

  /**
   * Tells whether pending messages are to be fetched now.
   *
   * @param msgCount the number of messages pending on the queue manager
   * @return true in the base class
   */
  public boolean _triggerTransmission(int msgCount)
  {
    return true;
  }
}
