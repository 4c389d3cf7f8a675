package com.ibm.mqe.adapters;

/**
 * One entry of the history that MQeTcpipHistoryAdapter compresses against. Both ends of a
 * connection keep the same data under the same index; a frame then carries only the bytes after
 * the prefix that the new data shares with the entry.
 * <p>
 * A frame is <code>[0, code, index, offset, end, bytes offset..end)</code>: code is
 * Code_SetIndex (the entry is set to the whole data, offset 0) or Code_UseIndex (the first
 * offset bytes come from the entry). index, offset and end are single bytes, so the data is
 * shorter than 256 bytes.
 */
class MQeTcpipHistoryAdapterElement
{
  public static short[] version = {2, 0, 2, 6};

  /**
   * The data the entry holds; it does not change once set.
   */
  private byte[] data;

  /**
   * The index of the entry in the history of both ends.
   */
  private int index;

  /**
   * The number of frames encoded against the entry.
   */
  private int uses = 0;

  /**
   * Makes an entry.
   *
   * @param data the data the entry holds
   * @param index its index in the history
   */
  MQeTcpipHistoryAdapterElement(byte[] data, int index)
  {
    this.data = data;
    this.index = index;
  }

  /**
   * Encodes data as a frame. With null, the frame sets the entry at the other end to this
   * entry's data; otherwise it carries the data after the prefix shared with this entry.
   *
   * @param newData the data to encode, or null
   * @return the frame
   * @exception Exception if the frame cannot be built
   */
  byte[] encode(byte[] newData) throws Exception
  {
    short code = MQeTcpipHistoryAdapter.Code_SetIndex;
    int offset = 0;
    byte[] source = data;
    if (newData != null)
    {
      code = MQeTcpipHistoryAdapter.Code_UseIndex;
      offset = match(newData);
      source = newData;
      uses++;
    }
    int end = source.length;
    byte[] frame = new byte[5 + end - offset];
    frame[0] = 0;
    frame[1] = (byte) code;
    frame[2] = (byte) index;
    frame[3] = (byte) offset;
    frame[4] = (byte) end;
    System.arraycopy(source, offset, frame, 5, end - offset);
    return frame;
  }

  /**
   * Completes data read from a frame: fills bytes 0..offset from this entry.
   *
   * @param bytes the data, with bytes offset..end already read
   * @param offset the length of the prefix shared with this entry
   * @param end the length of the data
   * @exception Exception if the entry is shorter than the prefix
   */
  void decode(byte[] bytes, int offset, int end) throws Exception
  {
    System.arraycopy(data, 0, bytes, 0, offset);
  }

  /**
   * Returns the number of frames encoded against the entry.
   *
   * @return the use count
   */
  int useCount()
  {
    return uses;
  }

  /**
   * Returns the length of the prefix that data shares with this entry.
   *
   * @param newData the data
   * @return the number of leading bytes that are equal
   * @exception Exception if the data cannot be compared
   */
  int match(byte[] newData) throws Exception
  {
    int count = 0;
    if (newData != null)
    {
      int max = Math.min(data.length, newData.length);
      while (count < max && data[count] == newData[count])
      {
        count++;
      }
    }
    return count;
  }
}
