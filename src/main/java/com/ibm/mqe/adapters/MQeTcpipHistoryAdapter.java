package com.ibm.mqe.adapters;

import com.ibm.mqe.MQeExceptionCodes;
import com.ibm.mqe.MQePropertyProvider;
import com.ibm.mqe.MQeTrace;
import com.ibm.mqe.communications.MQeCommunicationsException;

/**
* This class defines a command pattern compression for forward queue manager interchange protocol
*/
public class MQeTcpipHistoryAdapter extends MQeTcpipLengthAdapter
{
  public static short[] version = 
  {
    2,0,2,6  };


  protected static final short Code_SetIndex = 2;

  protected static final short Code_UseIndex = 3;

  protected int maxElements = 256;

  protected int numWriteElements = 8;

  private MQeTcpipHistoryAdapterElement hRead[] = null;

  private MQeTcpipHistoryAdapterElement hWrite[] = null;




  /**
  * Initialises the TCP Adapter. Calls the parent implementation first and then
  * sets up history table sizes
  */
  public void activate(MQePropertyProvider info) throws Exception
  {
    super.activate(info);
    String historyCacheSize = System.getProperty( "com.ibm.mqe.adapters.MQeCommunicationsAdapter.historyCacheSize" );
    if ( historyCacheSize != null ) { 
      numWriteElements = Integer.parseInt( historyCacheSize );
      if ( numWriteElements > maxElements ) { numWriteElements = maxElements; } 
      if ( numWriteElements < 0 ) { numWriteElements = 0; }
    }

  }



  public void close() throws Exception
  {
    MQeTrace.trace(this,(short)-800,4L);
    hRead = null;
    hWrite = null;
    super.close();
    MQeTrace.trace(this,(short)-801,8L);
  } // close



  /**
  * Optionally compresses the data according the history pattern compression protocol and writes it
  * to the TCP/IP stream.
  */
  public void writeData(byte[] data) throws Exception
  {
    MQeTrace.trace(this,(short)-802,4L);

    int count = adapterMaxRetries+1;

    // ensure that access is serialized for this instance
    // for history, the write history control code and latest message should be received

    synchronized (writeLock)
    {
      do 
      {
        try
        {
          // if match found, write the match code
          byte[] buffer = matchHistory(data);

          if (null != buffer && buffer[0] == 0)
          {
            writeControlCode(buffer);
          }
          else // write without history
          {
            super.writeData(data);
          }
          count = 0;
        }
        catch (Exception e)
        {
          count = count - 1;

          if (count == 0) { 
            MQeTrace.trace(this,(short)-803,1L,e);
            throw e; 
          }

          // close and reopen the connection before retrying
          try { close(); } catch (Exception eClose) { socket = null; }

          open();
        }
      }
      while (count != 0);

      ioActive = true;

    } // synch  
    MQeTrace.trace(this,(short)-804,8L);
  } // writeData



  /**
  * Writes the response using writeData.
  */
  public void writeResponse(byte[] data) throws Exception
  {
    writeData(data);
  } // writeResponse



  /**
  * If the passed code is code for setting or using a history index, stores or retrieves it
  * and returns the data associated with it. Otherwise call the parent implementation
  */
  protected byte[] controlCode(int controlCode) throws Exception
  {
    MQeTrace.trace(this,(short)-805,4L,String.valueOf(controlCode));
    switch (controlCode)
    {
      case Code_SetIndex:
      case Code_UseIndex:
        {
          synchronized (readLock)
          {
            int index = readByte();
            int offset = readByte();
            int end = readByte();
            if (offset > end)
            {
              MQeCommunicationsException ex = new MQeCommunicationsException(MQeExceptionCodes.Except_AdapterException, "invalid history offset");
              MQeTrace.trace(this,(short)-807,8L);
              throw ex;
            }
            int len = end - offset;
            byte bytes[] = new byte[end];
            if (len > 0) readBytes(bytes,offset,len);
            if (hRead == null || index >= hRead.length)
            {
              MQeTcpipHistoryAdapterElement grown[] = new MQeTcpipHistoryAdapterElement[index+1];
              if (hRead != null)
              {
                System.arraycopy(hRead,0,grown,0,hRead.length);
              }
              hRead = grown;
            }
            if (controlCode == Code_SetIndex)
            {
              hRead[index] = new MQeTcpipHistoryAdapterElement(bytes,index);
            }
            else
            {
              if (hRead[index] == null)
              {
                MQeCommunicationsException ex = new MQeCommunicationsException(MQeExceptionCodes.Except_AdapterException, "unknown history index");
                MQeTrace.trace(this,(short)-807,8L);
                throw ex;
              }
              hRead[index].decode(bytes,offset,end);
            }
            MQeTrace.trace(this,(short)-806,8L);
            return bytes;
          }
        }
      default:
        {
          MQeTrace.trace(this,(short)-807,8L);
          return super.controlCode(controlCode);
        }
    } // case
  } // controlCode



  /**
  * Compresses the data using the history index and returns the encoded data,
  * or the data unchanged if it is not encoded
  */
  protected byte[] historyEncode(byte[] data,int bestMatch,int useIndex,int freeIndex,int removeIndex) throws Exception
  {
    MQeTrace.trace(this,(short)-808,4L);
    // Find best match or set to slot
    if (data != null && data.length > 10 && data.length < 256) // only mid-sized messages are encoded
    {
      if ((bestMatch*100/data.length) >= 38) // encode against the best match when it covers at least 38%
      {
        MQeTrace.trace(this,(short)-809,8L);
        return hWrite[useIndex].encode(data);
      }
      if (freeIndex > -1)
      {
        hWrite[freeIndex] = new MQeTcpipHistoryAdapterElement(data,freeIndex);
        MQeTrace.trace(this,(short)-810,8L);
        return hWrite[freeIndex].encode(null);
      }
      if (removeIndex > -1)
      {
        hWrite[removeIndex] = new MQeTcpipHistoryAdapterElement(data,removeIndex);
        MQeTrace.trace(this,(short)-811,8L);
        return hWrite[removeIndex].encode(null);
      }
    }
    MQeTrace.trace(this,(short)-812,8L);
    return data;
  }//historyEncode



  /**
  * Finds a match in the history
  */
  protected byte[] matchHistory(byte[] data) throws Exception
  {
    MQeTrace.trace(this,(short)-813,4L);
    if (hWrite == null)
    {
      hWrite = new MQeTcpipHistoryAdapterElement[numWriteElements];
    }
    int freeIndex = -1;

    int removeIndex = -1;
    int removeVal = Integer.MAX_VALUE;
    int bestCount = -1;
    int bestMatch = -1;
    for (int i = 0;
    i < hWrite.length;
    i++)
    {
      if (hWrite[i] == null)
      {
        freeIndex = i;
        continue;
      }
      else
      {
        if (hWrite[i].useCount() < removeVal)
        {
          removeVal = hWrite[i].useCount();
          removeIndex = i;
        }
      }

      int match = hWrite[i].match(data);

      if (bestCount < match)
      {
        bestMatch = i;
        bestCount = match;

      }
    }
    byte[] buf =  historyEncode(data,bestCount,bestMatch,freeIndex,removeIndex);
    MQeTrace.trace(this,(short)-814,8L);
    return buf;
  } // matchHistory



}
