package com.ibm.mqe;

/**
 * Rules that control what happens to a queue's messages. Users extend it; the base accepts every
 * message and allows every operation.
 */
public class MQeQueueRule
{
  public static short[] version = {2, 0, 2, 6};

  /**
   * Makes a rule with the permissive defaults.
   */
  public MQeQueueRule()
  {
  }

  /**
   * Tells whether a message may be sent to a queue manager.
   *
   * @param msg the message
   * @param destQMgr the queue manager it goes to
   * @return true in the base class
   * @exception Exception if the rule fails, which refuses the transmission
   */
  public boolean _transmitMessage(MQeMsgObject msg, String destQMgr) throws Exception
  {
    return true;
  }

  /**
   * Tells the rule that a message's transmission to another queue manager is confirmed, just
   * before the message leaves this queue.
   *
   * @param msg the message
   * @param qmgrName the queue manager it moved to
   * @param queueName the queue it moved to
   * @exception Exception if the rule fails
   */
  public void messageMoved(MQeMsgObject msg, String qmgrName, String queueName) throws Exception
  {
  }

  /**
   * Decides whether a message is accepted onto the queue. With a rule set the store makes no
   * checks of its own; the base accepts every message.
   *
   * @param msg the message
   * @param confirmId the transaction id
   * @exception Exception an MQeException refuses the message and reaches the putter; any other
   * exception makes the store unusable until it is closed
   */
  public void putMessage(MQeMsgObject msg, long confirmId) throws Exception
  {
  }

  /**
   * Tells the rule that a message already on the queue was put again.
   *
   * @param msg the message
   * @param confirmId the transaction id
   * @exception Exception if the rule fails
   */
  public void _duplicateMessage(MQeMsgObject msg, long confirmId) throws Exception
  {
  }

  /**
   * Decides what a get does with a message that matches: 0 takes it, 1 skips to the next one,
   * 2 ends the search without a message.
   *
   * @param msg the message
   * @param confirmId the transaction id
   * @return 0 in the base class
   * @exception Exception if the rule fails
   */
  public int _getMessage(MQeMsgObject msg, long confirmId) throws Exception
  {
    return 0;
  }
}
