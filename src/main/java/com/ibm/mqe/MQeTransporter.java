package com.ibm.mqe;

import com.ibm.mqe.communications.MQeChannel;
import com.ibm.mqe.communications.MQeChannelCommandInterface;

/**
 * Carries pending message requests to a remote queue manager as a channel command, and answers
 * them at the remote end.
 * <p>
 * A request is an MQeFields that names the requesting queue manager
 * (MQeHomeServerQueue.Msg_DestQMgr) and the lock state ("\u00b0LT") that its last put of a
 * pending message reached. It is sent as the data of a channel command named after this class;
 * the remote end loads this class, asks the default queue manager's queues for a message pending
 * for the requester and answers with the message's dumped bytes, or with nothing when none waits.
 */
public class MQeTransporter implements MQeChannelCommandInterface
{
  public static short[] version = {2, 0, 2, 6};

  /**
   * The channel the requests go over, or (at the remote end) come in on.
   */
  private MQeChannel channel = null;

  /**
   * The name of the requesting queue manager; null at the remote end.
   */
  private String queueManagerName = null;

  /**
   * Makes a transporter; the remote end of a channel loads it by name.
   */
  public MQeTransporter()
  {
  }

  /**
   * Makes a transporter that sends the requests of a queue manager over a channel.
   *
   * @param channel the channel to the remote queue manager
   * @param queueManagerName the name of the requesting queue manager
   */
  MQeTransporter(MQeChannel channel, String queueManagerName)
  {
    this.channel = channel;
    this.queueManagerName = queueManagerName;
  }

  /**
   * Asks the remote queue manager for a message pending for the requesting queue manager, whose
   * name every request carries.
   *
   * @param request the request fields: the lock state of the last put and the last message's
   *                unique id fields
   * @param confirmId the transaction id
   * @return the message, or null when none is pending
   * @exception Exception if the request fails
   */
  MQeMsgObject getPendingMessage(MQeFields request, long confirmId) throws Exception
  {
    MQeTrace.trace(this, (short) -18930, 2097152L, queueManagerName);
    request.putAscii(MQeHomeServerQueue.Msg_DestQMgr, queueManagerName);
    byte[] reply = channel.command(getClass().getName(), request.dump());
    if (null == reply)
    {
      return null;
    }
    return (MQeMsgObject) MQeFields.reMake(reply, null);
  }

  /**
   * Starts the command at the remote end of a channel.
   *
   * @param channel the channel
   * @param activation the command's activation data
   * @exception Exception if the command cannot start
   */
  public void activate(MQeChannel channel, byte[] activation) throws Exception
  {
    this.channel = channel;
  }

  /**
   * Answers a request at the remote end of a channel from the default queue manager's queues.
   *
   * @param parameters the request
   * @return the pending message's bytes, or null when none waits
   * @exception Exception MQeException Except_QMgr_NotActive when there is no queue manager, or
   *                      the failure of a queue
   */
  public byte[] processCommand(byte[] parameters) throws Exception
  {
    MQeFields request = new MQeFields(parameters);
    MQeTrace.trace(this, (short) -18931, 2097152L, request.getAscii(MQeHomeServerQueue.Msg_DestQMgr));
    MQeQueueManager owner = MQeQueueManager.getDefaultQueueManager();
    if (null == owner)
    {
      throw new MQeException(MQeExceptionCodes.Except_QMgr_NotActive, "No queue manager");
    }
    MQeMsgObject msg = owner.getPendingMessage(request);
    if (null == msg)
    {
      return null;
    }
    return msg.dump();
  }
}
