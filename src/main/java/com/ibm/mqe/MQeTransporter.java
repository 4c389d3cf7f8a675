package com.ibm.mqe;

import com.ibm.mqe.communications.MQeChannel;
import com.ibm.mqe.communications.MQeChannelCommandInterface;

/**
 * Carries pending message requests to a remote queue manager as a channel command, and answers
 * them at the remote end.
 */
public class MQeTransporter implements MQeChannelCommandInterface
{
  public static short[] version = {2, 0, 2, 6};

  /**
   * Makes a transporter; the remote end of a channel loads it by name.
   */
  public MQeTransporter()
  {
  }

  /**
   * Asks the remote queue manager for a message pending for the queue manager the request names.
   *
   * @param request the request fields
   * @param confirmId the transaction id
   * @return the message, or null when none is pending
   * @exception Exception if the request fails
   */
  MQeMsgObject getPendingMessage(MQeFields request, long confirmId) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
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
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Answers a request at the remote end of a channel.
   *
   * @param parameters the request
   * @return the reply
   * @exception Exception if the request fails
   */
  public byte[] processCommand(byte[] parameters) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }
}
