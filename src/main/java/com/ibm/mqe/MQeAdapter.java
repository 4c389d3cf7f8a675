package com.ibm.mqe;

/**
 * Base class of the resource adapters that give the message store and the registry access to
 * their storage.
 */
public class MQeAdapter
{
  public static short[] version = {2, 0, 2, 6};

  /**
   * The name the adapter was activated with.
   */
  protected String fileId = null;

  /**
   * Quality of service values the adapter reports.
   */
  protected MQeFields qos = null;

  /**
   * The attribute the adapter encodes and decodes data with, or null.
   */
  protected Object parameter = null;

  /**
   * The option string the adapter was activated with, such as "<UPDATE>".
   */
  private String options = "";

  /**
   * Activates the adapter.
   *
   * @param privateName the name of the resource
   * @param db the attribute to encode data with, or null
   * @param parms the option string
   * @param index the index of the resource
   * @param bfactor the blocking factor
   * @exception Exception if the adapter cannot be activated
   */
  public void activate(String privateName, Object db, Object parms, int index, int bfactor) throws Exception
  {
    fileId = privateName;
    parameter = db;
    options = (parms instanceof String) ? (String) parms : "";
    qos = new MQeFields();
  }

  /**
   * Deactivates the adapter: it is closed.
   */
  public void deActivate()
  {
    try
    {
      close(null);
    }
    catch (Exception e)
    {
      MQeTrace.trace(this, (short) -220, 32769L, e);
    }
  }

  /**
   * Opens the resource.
   *
   * @param option the open option, or null
   * @exception Exception if the resource cannot be opened
   */
  public void open(Object option) throws Exception
  {
  }

  /**
   * Closes the resource.
   *
   * @param option the close option, or null
   * @exception Exception if the resource cannot be closed
   */
  public void close(Object option) throws Exception
  {
  }

  /**
   * Reads an object from the resource.
   *
   * @param option the read option, or null
   * @return the object read
   * @exception Exception if the read fails
   */
  public Object readObject(Object option) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Writes an object to the resource.
   *
   * @param option the write option, or null
   * @param object the object to write
   * @exception Exception if the write fails
   */
  public void writeObject(Object option, Object object) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Erases a resource.
   *
   * @param option the resource to erase
   * @exception Exception if the erase fails
   */
  public void erase(Object option) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Carries out a control option; the base knows none.
   *
   * @param option the option, such as "<LIST>"
   * @param parms the option's value
   * @return the result of the option
   * @exception Exception if the option is not supported
   */
  public Object control(Object option, Object parms) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported: " + option);
  }

  /**
   * Returns status information; the base knows none.
   *
   * @param option the status wanted, such as "<FILENAME>"
   * @return the status
   * @exception Exception if the option is not supported
   */
  protected String status(Object option) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported: " + option);
  }

  /**
   * Tests whether an option is the given tag.
   *
   * @param option the option
   * @param tag the tag, such as "<LIST>"
   * @return true when the option contains the tag
   */
  protected boolean checkOption(Object option, String tag) throws Exception
  {
    return (option instanceof String) && ((String) option).indexOf(tag) > -1;
  }

  /**
   * Tests whether the activation options hold a tag.
   *
   * @param tag the tag, such as "<UPDATE>"
   * @return true when the options hold the tag
   */
  protected boolean checkOption(String tag) throws Exception
  {
    return checkOption(options, tag);
  }

  /**
   * Adds to a quality of service count.
   *
   * @param name the count's name, such as "BytesRead"
   * @param increment the amount to add
   */
  protected void qosIncrement(String name, int increment) throws Exception
  {
    qos.putInt(name, (qos.contains(name) ? qos.getInt(name) : 0) + increment);
  }

  /**
   * Encodes data through the attribute, if there is one.
   *
   * @param data the data
   * @return the encoded data
   */
  protected byte[] attributeEncode(byte[] data) throws Exception
  {
    MQeAttribute attribute = (MQeAttribute) parameter;
    return (attribute == null) ? data : attribute.encodeData(null, data, 0, data.length);
  }

  /**
   * Decodes data through the attribute, if there is one.
   *
   * @param data the data
   * @return the decoded data
   */
  protected byte[] attributeDecode(byte[] data) throws Exception
  {
    MQeAttribute attribute = (MQeAttribute) parameter;
    return (attribute == null) ? data : attribute.decodeData(null, data, 0, data.length);
  }
}
