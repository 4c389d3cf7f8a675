package com.ibm.mqe;

import com.ibm.mqe.communications.MQeChannel;
import com.ibm.mqe.registry.MQeRegistry;

/**
 * The attribute of a channel or a store: an authenticator, a cryptor, a compressor and a key
 * that data passes through. Data is compressed and then encrypted on the way out, and decrypted
 * and then decompressed on the way in. At the ends of a channel the components are carried by
 * class name, so each component needs a public no-argument constructor.
 */
public class MQeAttribute extends MQe
{
  public static short[] version = {2, 0, 2, 6};

  /* names of the fields that describe the components and carry their activation data */
  private static final String Attr_Authenticator = "Authenticator";
  private static final String Attr_Cryptor = "Cryptor";
  private static final String Attr_Compressor = "Compressor";
  private static final String Attr_Target = "Target";
  private static final String Attr_CryptorData = "CryptorData";
  private static final String Attr_CompressorData = "CompressorData";

  /**
   * The rule that controls changes; the base rule allows every change.
   */
  protected MQeAttributeRule rule = null;

  /**
   * The authenticator, or null.
   */
  protected MQeAuthenticator authenticator = null;

  /**
   * The cryptor, or null.
   */
  protected MQeCryptor cryptor = null;

  /**
   * The compressor, or null.
   */
  protected MQeCompressor compressor = null;

  /**
   * The key the cryptor uses, or null.
   */
  protected MQeKey key = null;

  /**
   * The registry an authenticator may use, or null.
   */
  protected MQeRegistry registry = null;

  /**
   * The name of the target this attribute is for, or null.
   */
  protected String target = null;

  /* frames counted in each direction */
  private int encryptSequence = 0;
  private int decryptSequence = 0;

  /* the attribute a change at the slave end turns to once its reply is encoded */
  private MQeAttribute pending = null;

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
    this.rule = rule;
    this.authenticator = authenticator;
    this.cryptor = cryptor;
    this.compressor = compressor;
  }

  /**
   * Makes the attribute that answers a query: new components of the classes the query names,
   * for the target it names.
   *
   * @param query the query of another attribute
   * @return the reply attribute
   * @exception Exception if a component cannot be loaded
   */
  public static MQeAttribute queryReply(MQeFields query) throws Exception
  {
    MQeAttribute reply = new MQeAttribute();
    reply.load(query);
    if (query.contains(Attr_Target))
      reply.target = query.getAscii(Attr_Target);
    return reply;
  }

  /**
   * Describes this attribute: the class names of its components and its target.
   *
   * @return the description
   * @exception Exception if the attribute cannot be described
   */
  public MQeFields query() throws Exception
  {
    MQeFields query = describe(new MQeFields());
    if (target != null)
      query.putAscii(Attr_Target, target);
    return query;
  }

  /**
   * Starts the attribute at the master end of a channel: the class names of the components and
   * the activation data of the cryptor and the compressor go into the open fields.
   *
   * @param channel the channel
   * @param openFields the fields of the open request
   * @exception Exception if the attribute cannot start
   */
  public void activateMaster(MQeChannel channel, MQeFields openFields) throws Exception
  {
    describe(openFields);
    if (key != null)
      key.activate(channel, this);
    if (cryptor != null)
      openFields.putArrayOfByte(Attr_CryptorData, cryptor.activateMaster(channel, this));
    if (compressor != null)
      openFields.putArrayOfByte(Attr_CompressorData, compressor.activateMaster(channel, this));
  }

  /**
   * Starts the attribute at the slave end of a channel: loads the components the open fields
   * name, gives them a key and puts their answers to the master's activation data in the reply.
   *
   * @param channel the channel
   * @param openFields the fields of the open request
   * @param replyFields the fields of the reply
   * @exception Exception if the attribute cannot start
   */
  public void activateSlave(MQeChannel channel, MQeFields openFields, MQeFields replyFields) throws Exception
  {
    load(openFields);
    setKey(keyType());
    if (key != null)
      key.activate(channel, this);
    if (cryptor != null)
      replyFields.putArrayOfByte(Attr_CryptorData, cryptor.activateSlave(channel, this, openFields.getArrayOfByte(Attr_CryptorData)));
    if (compressor != null)
      replyFields.putArrayOfByte(Attr_CompressorData, compressor.activateSlave(channel, this, openFields.getArrayOfByte(Attr_CompressorData)));
  }

  /**
   * Takes the slave end's reply at the master end and hands the answers to the cryptor and the
   * compressor.
   *
   * @param channel the channel
   * @param replyFields the fields of the reply
   * @exception Exception if the reply is refused
   */
  public void slaveResponse(MQeChannel channel, MQeFields replyFields) throws Exception
  {
    if (cryptor != null)
      cryptor.slaveResponse(channel, this, replyFields.getArrayOfByte(Attr_CryptorData));
    if (compressor != null)
      compressor.slaveResponse(channel, this, replyFields.getArrayOfByte(Attr_CompressorData));
  }

  /**
   * Changes this attribute to another one at both ends of a channel. The other attribute is
   * activated through an attribute command; once the other end has answered, this attribute
   * takes its components and key. The base rule allows every change.
   *
   * @param channel the channel
   * @param rule the rule that controls the change
   * @param attribute the new attribute
   * @exception Exception if the change is refused
   */
  public void change(MQeChannel channel, MQeAttributeRule rule, MQeAttribute attribute) throws Exception
  {
    MQeFields request = new MQeFields();
    request.putAscii(MQeChannel.Channel_Attribute, attribute.type());
    attribute.activateMaster(channel, request);
    MQeFields reply = new MQeFields(channel.command(MQeChannel.AttrCmd, request.dump()));
    adopt(attribute);
    slaveResponse(channel, reply);
  }

  /**
   * Closes the attribute for a channel: its cryptor, compressor and key are closed.
   *
   * @param channel the channel
   * @exception Exception if the attribute cannot be closed
   */
  public void close(MQeChannel channel) throws Exception
  {
    if (cryptor != null)
      cryptor.close(channel, this);
    if (compressor != null)
      compressor.close(channel, this);
    if (key != null)
      key.close();
  }

  /**
   * Decodes data: decrypts and then decompresses it.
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
    byte[] result = MQe.sliceByteArray(data, offset, length);
    if (cryptor != null)
      result = cryptor.decrypt(channel, this, result);
    if (compressor != null)
      result = compressor.decompress(channel, this, result);
    return result;
  }

  /**
   * Encodes data: compresses and then encrypts it. A change that the other end asked for takes
   * effect here once its reply is encoded.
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
    byte[] result = MQe.sliceByteArray(data, offset, length);
    if (compressor != null)
      result = compressor.compress(channel, this, result);
    if (cryptor != null)
      result = cryptor.encrypt(channel, this, result);
    if (pending != null)
    {
      adopt(pending);
      pending = null;
    }
    return result;
  }

  /**
   * Processes an attribute command from the other end of a channel. A request that names an
   * attribute changes to it: the new attribute is activated as a slave, and this attribute takes
   * its components once the reply is encoded. Any other request goes to the key.
   *
   * @param channel the channel
   * @param request the request
   * @return the reply, or null
   * @exception Exception if the request fails
   */
  public MQeFields processControl(MQeChannel channel, MQeFields request) throws Exception
  {
    if (!request.contains(MQeChannel.Channel_Attribute))
      return (key == null) ? null : key.processControl(channel, this, request);
    MQeAttribute next = (MQeAttribute) MQe.loadObject(request.getAscii(MQeChannel.Channel_Attribute));
    MQeFields reply = new MQeFields();
    next.activateSlave(channel, request, reply);
    pending = next;
    return reply;
  }

  /**
   * Tests whether this attribute and another one have components of the same kinds.
   *
   * @param attribute the other attribute
   * @return true when the authenticators, cryptors and compressors match
   */
  public boolean isAcceptable(MQeAttribute attribute)
  {
    return same(authenticator, attribute.authenticator) && same(cryptor, attribute.cryptor) && same(compressor, attribute.compressor);
  }

  /**
   * Counts a frame in one direction; the key derives each frame's key from it.
   *
   * @param encrypt true for the encrypting direction
   * @return the frame's sequence number, from 0
   */
  int sequenceNumber(boolean encrypt)
  {
    return encrypt ? encryptSequence++ : decryptSequence++;
  }

  /**
   * Returns the type of key that this attribute's cryptor needs.
   *
   * @return the cryptor's key type, 0 when there is no cryptor
   * @exception Exception if the type cannot be found
   */
  public int keyType() throws Exception
  {
    return (cryptor == null) ? 0 : cryptor.getKeyType();
  }

  /**
   * Gives this attribute a new key for a key type; type 0 needs no key.
   *
   * @param keyType the key type
   * @exception Exception if the key cannot be set
   */
  public void setKey(int keyType) throws Exception
  {
    key = (keyType == 0) ? null : new MQeKey();
  }

  /**
   * Returns the key of this attribute.
   *
   * @param create not used: setKey gives the attribute its key
   * @return the key, or null
   * @exception Exception if the key cannot be had
   */
  public MQeKey getKey(boolean create) throws Exception
  {
    return key;
  }

  /**
   * Returns the authenticator.
   *
   * @return the authenticator, or null
   * @exception Exception if it cannot be had
   */
  public MQeAuthenticator getAuthenticator() throws Exception
  {
    return authenticator;
  }

  /**
   * Returns the cryptor.
   *
   * @return the cryptor, or null
   * @exception Exception if it cannot be had
   */
  public MQeCryptor getCryptor() throws Exception
  {
    return cryptor;
  }

  /**
   * Returns the compressor.
   *
   * @return the compressor, or null
   * @exception Exception if it cannot be had
   */
  public MQeCompressor getCompressor() throws Exception
  {
    return compressor;
  }

  /**
   * Returns the registry.
   *
   * @return the registry, or null
   * @exception Exception if it cannot be had
   */
  public MQeRegistry getRegistry() throws Exception
  {
    return registry;
  }

  /**
   * Sets the registry an authenticator may use.
   *
   * @param registry the registry
   * @exception Exception if it cannot be set
   */
  public void setRegistry(MQeRegistry registry) throws Exception
  {
    this.registry = registry;
  }

  /**
   * Returns the name of the target this attribute is for.
   *
   * @return the target name, or null
   * @exception Exception if it cannot be had
   */
  public String getTarget() throws Exception
  {
    return target;
  }

  /**
   * Sets the name of the target this attribute is for.
   *
   * @param target the target name
   * @exception Exception if it cannot be set
   */
  public void setTarget(String target) throws Exception
  {
    this.target = target;
  }

  /* puts the class names of the components into the fields */
  private MQeFields describe(MQeFields fields) throws Exception
  {
    if (authenticator != null)
      fields.putAscii(Attr_Authenticator, authenticator.getClass().getName());
    if (cryptor != null)
      fields.putAscii(Attr_Cryptor, cryptor.type());
    if (compressor != null)
      fields.putAscii(Attr_Compressor, compressor.type());
    return fields;
  }

  /* loads new components of the classes the fields name */
  private void load(MQeFields fields) throws Exception
  {
    authenticator = fields.contains(Attr_Authenticator) ? (MQeAuthenticator) MQe.loadObject(fields.getAscii(Attr_Authenticator)) : null;
    cryptor = fields.contains(Attr_Cryptor) ? (MQeCryptor) MQe.loadObject(fields.getAscii(Attr_Cryptor)) : null;
    compressor = fields.contains(Attr_Compressor) ? (MQeCompressor) MQe.loadObject(fields.getAscii(Attr_Compressor)) : null;
  }

  /* takes the components and key of another attribute */
  private void adopt(MQeAttribute attribute)
  {
    authenticator = attribute.authenticator;
    cryptor = attribute.cryptor;
    compressor = attribute.compressor;
    key = attribute.key;
  }

  /* components match when both are absent or both are of one kind */
  private static boolean same(Object mine, Object other)
  {
    if (mine == null || other == null)
      return mine == other;
    return mine.equals(other) || mine.getClass() == other.getClass();
  }
}
