package com.ibm.mqe;

import com.ibm.mqe.communications.MQeChannel;
import com.ibm.mqe.registry.MQeRegistry;

/**
 * The attribute of a channel or a message: an authenticator, a cryptor, a compressor and a key
 * that data passes through.
 */
public class MQeAttribute extends MQe
{
  public static short[] version = {2, 0, 2, 6};

  /**
   * Makes an attribute with no components, as the slave end of a channel loads it by name.
   */
  public MQeAttribute()
  {
  }

  /**
   * Makes an attribute from its components.
   *
   * @param rule the rule that controls changes, or null
   * @param authenticator the authenticator, or null
   * @param cryptor the cryptor, or null
   * @param compressor the compressor, or null
   * @exception Exception if the attribute cannot be made
   */
  public MQeAttribute(MQeAttributeRule rule, MQeAuthenticator authenticator, MQeCryptor cryptor, MQeCompressor compressor) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Makes the attribute that answers a query.
   *
   * @param query the query of another attribute
   * @return the reply attribute
   * @exception Exception if the query cannot be answered
   */
  public static MQeAttribute queryReply(MQeFields query) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Describes this attribute's components.
   *
   * @return the description
   * @exception Exception if the attribute cannot be described
   */
  public MQeFields query() throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Starts the attribute at the master end of a channel.
   *
   * @param channel the channel
   * @param openFields the fields of the open request
   * @exception Exception if the attribute cannot start
   */
  public void activateMaster(MQeChannel channel, MQeFields openFields) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Starts the attribute at the slave end of a channel.
   *
   * @param channel the channel
   * @param openFields the fields of the open request
   * @param replyFields the fields of the reply
   * @exception Exception if the attribute cannot start
   */
  public void activateSlave(MQeChannel channel, MQeFields openFields, MQeFields replyFields) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Takes the slave end's reply at the master end.
   *
   * @param channel the channel
   * @param replyFields the fields of the reply
   * @exception Exception if the reply is refused
   */
  public void slaveResponse(MQeChannel channel, MQeFields replyFields) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Changes this attribute to another one.
   *
   * @param channel the channel
   * @param rule the rule that controls the change
   * @param attribute the new attribute
   * @exception Exception if the change is refused
   */
  public void change(MQeChannel channel, MQeAttributeRule rule, MQeAttribute attribute) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Closes the attribute for a channel.
   *
   * @param channel the channel
   * @exception Exception if the attribute cannot be closed
   */
  public void close(MQeChannel channel) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Decodes data.
   *
   * @param channel the channel, or null
   * @param data the data
   * @param offset where the data starts
   * @param length the length of the data
   * @return the decoded data
   * @exception Exception if the data cannot be decoded
   */
  public byte[] decodeData(MQeChannel channel, byte[] data, int offset, int length) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Encodes data.
   *
   * @param channel the channel, or null
   * @param data the data
   * @param offset where the data starts
   * @param length the length of the data
   * @return the encoded data
   * @exception Exception if the data cannot be encoded
   */
  public byte[] encodeData(MQeChannel channel, byte[] data, int offset, int length) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Processes a control request from the other end of a channel.
   *
   * @param channel the channel
   * @param request the request
   * @return the reply
   * @exception Exception if the request fails
   */
  public MQeFields processControl(MQeChannel channel, MQeFields request) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Tests whether this attribute can stand in for another one.
   *
   * @param attribute the attribute asked for
   * @return true when this attribute is acceptable
   */
  public boolean isAcceptable(MQeAttribute attribute)
  {
    throw new UnsupportedOperationException("Not supported");
  }

  /**
   * Counts a frame in one direction.
   *
   * @param encrypt true for the encrypting direction
   * @return the frame's sequence number
   * @exception MQeException if there is no sequence
   */
  int sequenceNumber(boolean encrypt) throws MQeException
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Returns the type of key that this attribute's cryptor needs.
   *
   * @return the key type
   * @exception Exception if the type cannot be found
   */
  public int keyType() throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Gives this attribute a key of a type.
   *
   * @param keyType the key type
   * @exception Exception if the key cannot be set
   */
  public void setKey(int keyType) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Returns the key of this attribute.
   *
   * @param create true to make one when there is none
   * @return the key
   * @exception Exception if the key cannot be had
   */
  public MQeKey getKey(boolean create) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Returns the authenticator.
   *
   * @return the authenticator, or null
   * @exception Exception if it cannot be had
   */
  public MQeAuthenticator getAuthenticator() throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Returns the cryptor.
   *
   * @return the cryptor, or null
   * @exception Exception if it cannot be had
   */
  public MQeCryptor getCryptor() throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Returns the compressor.
   *
   * @return the compressor, or null
   * @exception Exception if it cannot be had
   */
  public MQeCompressor getCompressor() throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Returns the registry.
   *
   * @return the registry, or null
   * @exception Exception if it cannot be had
   */
  public MQeRegistry getRegistry() throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Sets the registry.
   *
   * @param registry the registry
   * @exception Exception if it cannot be set
   */
  public void setRegistry(MQeRegistry registry) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Returns the name of the target this attribute is for.
   *
   * @return the target name, or null
   * @exception Exception if it cannot be had
   */
  public String getTarget() throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Sets the name of the target this attribute is for.
   *
   * @param target the target name
   * @exception Exception if it cannot be set
   */
  public void setTarget(String target) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }
}
