package com.ibm.mqe.adapters;

import com.ibm.mqe.MQe;
import com.ibm.mqe.MQeException;
import com.ibm.mqe.MQeExceptionCodes;
import com.ibm.mqe.MQePropertyProvider;
import com.ibm.mqe.MQeThread;
import com.ibm.mqe.MQeTrace;
import com.ibm.mqe.communications.MQeCommunicationsException;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

/**
 * This abstract class represents all TCP/IP based communications adapters
 */
public abstract class MQeTcpipAdapter extends MQeCommunicationsAdapter
{
  public static short[] version = 
  {
    2,0,2,6  };


  // ***************************************************************************
  // SETTINGS
  // ***************************************************************************

  // The address as a String
  protected String host = "";

  // port number for the address - used by both requester and responder
  protected int port = 0;

  //Default values for all settings
  protected static int DefaultNonBlockingTimeout = 1 * 1000;

  protected static int DefaultBacklog = 128;

  protected static int DefaultTimeOut = 5 * 1000;

  protected static int DefaultPortNumber = 1881;

  protected static int DefaultPacketSize = 4096;

  protected static int DefaultRetry = 3;


  // ***************************************************************************
  // OBJECTS
  // ***************************************************************************

  // running thread
  protected MQeThread running = null;

  // Server socket - used by the listening adapter
  protected ServerSocket serversocket = null;

  // Socket - used to communicate with the partner adapter
  protected Socket socket = null;

  // I/O streams
  protected InputStream stream_in = null;

  protected OutputStream stream_out = null;

  // serialise reads and writes
  protected String readLock = null;

  protected String writeLock = null;

  // set true when an IO is completed 
  protected boolean ioActive = false;

  //
  // METHODS
  //



  /**
   *  Activates the adapter from the supplied properties.
   */
  public void activate(
    MQePropertyProvider info) throws Exception
  {

    MQeTrace.trace(this, (short) -700, 4L,
      String.valueOf(info));

    // locks to serialise reads/writes within an adapter instance - 
    // ensures a completely formed packet is put onto the wire
    // or read from it
    readLock = new String();
    writeLock = new String();

    // process the info object for specific keys
    String temp = info.getProperty("com.ibm.mqe.adapters.MQeCommunicationsAdapter.port");

    // Get the port as a String and convert to int
    if (null == temp)
    {
      port = DefaultPortNumber;
    }
    else
    {
      port = (new Integer(temp)).intValue();
    }

    // non blocking socket timeout
    temp = info.getProperty("com.ibm.mqe.adapters.MQeCommunicationsAdapter.nonBlockingTimeout");

    if (null != temp)
    {
      adapterNonBlockingTimeout = (new Integer(temp)).intValue();
    }

    if ((null == temp) || (adapterNonBlockingTimeout < DefaultNonBlockingTimeout))
    {
      adapterNonBlockingTimeout = DefaultNonBlockingTimeout;
    }

    if (false == listeningAdapter)
    {
      // Get the address from the info object
      host = info.getProperty("com.ibm.mqe.adapters.MQeCommunicationsAdapter.address");

      if (null == host)
      {
        throw new MQeException(MQeExceptionCodes.Except_NotSupported, " adapter information does not contain the address");
      }

      // remove leading slashes if present
      if (host.startsWith("//") == true)
      {
        host = host.substring(2);
      }

      // remove anything after a slash
      int pos = host.indexOf('/');
      if (pos > -1)
      {
        host = host.substring(0, pos);
      }

    }

    // socket timeout
    temp = info.getProperty("com.ibm.mqe.adapters.MQeCommunicationsAdapter.timeout");

    if (null != temp)
    {
      adapterSocketTimeout = (new Integer(temp)).intValue();
      if (adapterSocketTimeout < adapterNonBlockingTimeout)
      {
        adapterSocketTimeout = adapterNonBlockingTimeout;
      }
    }

    if (null == temp)
    {
      adapterSocketTimeout = DefaultTimeOut;
    }

    // Set default packet size used to break up data flow
    temp = info.getProperty("com.ibm.mqe.adapters.MQeCommunicationsAdapter.packetSize");

    // Get the packet size as a String and convert to int
    if (null != temp)
    {
      adapterPacketSize = (new Integer(temp)).intValue();
    }

    if ((null == temp) || (adapterPacketSize <= 0))
    {
      adapterPacketSize = DefaultPacketSize;
    }

    // retries
    temp = info.getProperty("com.ibm.mqe.adapters.MQeCommunicationsAdapter.retries");

    if (null != temp)
    {
      adapterMaxRetries = (new Integer(temp)).intValue();
    }

    if ((null == temp) || (adapterMaxRetries < 0))
    {
      adapterMaxRetries = DefaultRetry;
    }

    MQeTrace.trace(this, (short) -701, 8L, new Integer(port), host, new Integer(adapterSocketTimeout), new Integer(adapterNonBlockingTimeout));

  }

  /**
   * Closes the communications adapter
   *
   * @see MQeCommunicationsAdapter
   */
  public void close() throws Exception
  {
    MQeTrace.trace(this, (short) -702, 4L);
    // tidy up
    if (stream_out != null)
    {
      stream_out.flush();
      stream_out.close();
      stream_out = null;
    }
    if (stream_in != null)
    {
      stream_in.close();
      stream_in = null;
    }
    if (socket != null)
    {
      socket.close();
      socket = null;
    }
    if (serversocket != null)
    {
      serversocket.close();
      serversocket = null;
    }

    MQeTrace.trace(this, (short) -703, 8L);
  }


  /**
   * Opens the TCP socket which will allow data to be sent and received.
   *
   * @see MQeCommunicationsAdapter
   */
  public void open() throws Exception
  {
    MQeTrace.trace(this, (short) -704, 4L);
    if (true == listeningAdapter) // listening adapter
    {
      try
      {
        // Create socket to listen for connections
        serversocket = new ServerSocket(port, DefaultBacklog);
        serversocket.setSoTimeout(adapterNonBlockingTimeout);
      }
      catch (Exception e)
      {
        MQeCommunicationsException ex =
        new MQeCommunicationsException(MQeExceptionCodes.Except_AdapterException, e.toString());
        MQeTrace.trace(this, (short) -723, 32769L, ex);
        throw ex;
      }
    }
    else // responder adapter
    if (responderAdapter == true)
    {
      // socket and streams should exist
      // reset bytes read
      adapterBytesRead = 0;
    }
    else // requester adapter
    {
      // reuse an old socket ?
      if ((socket == null) || (false == persistentAdapter))
      {
        // close old socket if it exists
        if (socket != null)
        {
          close();
        }
        // Create socket - this will fail if there is no responder
        try
        {
          socket = new Socket(host, port);
        }
        catch (Exception e)
        {
          MQeCommunicationsException ex =
          new MQeCommunicationsException(MQeExceptionCodes.Except_AdapterException, e.toString());
          MQeTrace.trace(this, (short) -724, 32769L, String.valueOf(host), String.valueOf(port), ex);
          throw ex;
        }

        setSocket(socket);
      }
    }
    MQeTrace.trace(this, (short) -705, 8L);

  }


  /**
   * Reads from the communications adapter. It blocks if there is no data available.
   * This method can be used to read a specified number of bytes. If the length parameter
   * is not positive then no bytes are read and an empty array is returned.
   *
   * @param length specifes the number of bytes to read.
   */
  public byte[] readLength(int length) throws Exception
  {
    MQeTrace.trace(this, (short) -706, 4L, String.valueOf(length));
    
    // The array is allocated at the requested length (or packetSize)
    // and trimmed to the number of bytes actually read.
    int count = 0;
    int len = 0;

    if (length > 0)
    {
      len = length;
    }
    else
    {
      len = adapterPacketSize;
    }

    byte bytes[] = new byte[len];

    synchronized (readLock)
    {
      // Read the actual bytes
      count = readBytes(bytes, 0, length);
    }

    // reallocate shorter array if fewer bytes were read
    if (count < bytes.length)
    {
      bytes = MQe.sliceByteArray(bytes, 0, count);
    }


    MQeTrace.trace(this, (short) -707, 8L);

    return bytes;
  }

  /**
   * Returns a String read from the communications adaptor. It blocks if there is no data available.
   *
   * @return String - this is a string terminated by a newline (also known as linefeed)
   * character. Carriage return characters and the newline are not included in the String.
   */
  public String readln() throws Exception
  {
    MQeTrace.trace(this, (short) -708, 4L);

    synchronized (readLock)
    {
      StringBuffer sb = new StringBuffer(256);

      // Read individual bytes until a newline is encountered
      while (true)
      {
        int c = readByte();

        // if newline encountered, stop reading.
        if (c == '\n')
        {
          break;
        }

        // ignore carriage return characters.
        if (c != '\r')
        {
          sb.append((char) c);
        }

        // if no more data, signal end of stream.
        if (c == -1)
        {
          throw new EOFException();
        }
      }

      MQeTrace.trace(this, (short) -709, 8L, sb.toString());
      //return the string read
      return sb.toString();
    }
    
  }

  /**
   * Close the communications adapter unless it is persistent.
   */
  public void temporaryClose() throws Exception
  {
    if (false == persistentAdapter)
    {
      close();
    }
  }


  /**
   * The communications adapter waits until a request from a remote system is received.
   * When a request is received the MQeTcpipAdapter is returned which will allow the
   * requesting system to communicate with this system.
   *
   * @return MQeCommunicationsAdapter 
   * @param spPropertyProvider defines the Property Object describing the new CommunicationsAdaptor
   */
  public MQeCommunicationsAdapter waitForContact(
    MQePropertyProvider spPropertyProvider) throws Exception
  {
    MQeTrace.trace(this, (short) -710, 4L, spPropertyProvider);
    Socket newSocket = null;
    if (true == listeningAdapter)
    {
      // Get client socket after connection established.
      while (true)
      {
        try
        {

          // create responder socket object on accept
          newSocket = serversocket.accept();
        }
        catch (InterruptedIOException e)
        {
          if (MQeThread.getDemandStop() == true)
          {
            throw e;
          }
          // check the listen socket, and reopen if closed and not asked to stop
          try
          {
            serversocket.getSoTimeout();
          }
          catch (SocketException se)
          {
            int retry = adapterMaxRetries;
            SocketException lastSe = null;

            do
            {
              try
              {
                serversocket = new ServerSocket(port);
                serversocket.setSoTimeout(adapterNonBlockingTimeout);
              }
              catch (SocketException sEx)
              {
                retry--;
                lastSe = sEx;
              }
            }
            while ((0 <= retry) && (null == serversocket));

            if (null == serversocket)
            {
              if (lastSe != null)
              {
                throw lastSe;
              }
            }
          }
        }

        // loop until created socket successfully
        if (null != newSocket)
        {
          break;
        }

      } // loop

      // duplicate adapter now that listen returned a connection
      MQeTcpipAdapter newTcpip =
      (MQeTcpipAdapter) MQeCommunicationsAdapter.createNewAdapter(spPropertyProvider);
      newTcpip.responderAdapter = true;
      newTcpip.listeningAdapter = false;

      // set the responding socket
      newTcpip.setSocket(newSocket);

      MQeTrace.trace(this, (short) -711, 8L);
      return newTcpip;
    }
    MQeCommunicationsException ex = new MQeCommunicationsException(MQeExceptionCodes.Except_AdapterException, "adapter not a listening adapter");
    MQeTrace.trace(this, (short) -712, 32769L, ex);
    throw ex;

  }


  protected int Error(int count) throws Exception
  {

    count--;
    if (count <= 0)
    {
      MQeCommunicationsException cEx =
      new MQeCommunicationsException(MQeExceptionCodes.Except_TimeOut, "socket timeout and retries exhausted");
      MQeTrace.trace(this, (short) -713, 32769L, cEx);
      throw cEx;
    }
    return count;
  }

  protected int readByte() throws Exception
  {
    int c = -1;

    int retryCount = adapterMaxRetries + 1;
    int timeout = adapterSocketTimeout;
    boolean continueProcess = true;

    // retry the read on each non blocking timeout until the socket timeout
    // and retries are exhausted or a stop is requested
    do
    {
      try
      {
        c = stream_in.read();
        continueProcess = false;
      }
      catch (InterruptedIOException e)
      {
        timeout = timeout - adapterNonBlockingTimeout;

        if (MQeThread.getRequestStop() == true)
        {
          throw new MQeCommunicationsException(MQeExceptionCodes.Except_Closed, "Adapter closed");
        }

        if (timeout <= 0)
        {
          // decrement and try again or error it
          retryCount = Error(retryCount);
          timeout = adapterSocketTimeout;
        }
      }
    }
    while (continueProcess == true);

    ioActive = true;
    adapterBytesRead = adapterBytesRead + 1;

    if (c == -1)
    {
      throw new EOFException();
    }

    return c;
    
  }

  protected int readBytes(byte[] bytes, int startOffset, int count) throws Exception
  {
    // ensure that a read does not hang if adapter goes away from under
    // us - loop with interruptTimeout until we have not timed out on all retries
    int offset = 0;
    int len = 0;
    int byteCount = 0;
    int interruptTimeout = adapterSocketTimeout;
    int retryCount = adapterMaxRetries + 1;
    boolean continueProcess = true;

    if (0 >= count)
    {
      MQeTrace.trace(this, (short) -725, 2097152L);
      return 0;
    }

    MQeTrace.trace(this, (short) -716, 4L, new Integer(startOffset), new Integer(count));

    do
    {
      offset = byteCount;
      len = count;
      retryCount = adapterMaxRetries + 1;
      interruptTimeout = adapterSocketTimeout;
      continueProcess = true;

      do
      {
        try
        {
          byteCount = stream_in.read(bytes,
            startOffset + offset,
            len - offset);
          // adapterBytesRead is an approximate figure
          adapterBytesRead += byteCount;
          continueProcess = false;
        }
        catch (InterruptedIOException e)
        {
          interruptTimeout = interruptTimeout - adapterNonBlockingTimeout;

          if (MQeThread.getRequestStop() == true)
          {
            throw new MQeCommunicationsException(MQeExceptionCodes.Except_Closed, "Adapter closed");
          }

          if (interruptTimeout <= 0)
          {
            // decrement and try again or error it
            retryCount = Error(retryCount);
            interruptTimeout = adapterSocketTimeout;
          }
        }
      }
      while (continueProcess == true);

      ioActive = true;

      // we received an end of stream condition.
      if ((0 > byteCount) && (0 == offset))
      {
        MQeCommunicationsException e = new MQeCommunicationsException(MQeExceptionCodes.Except_AdapterException, "no bytes read");
        MQeTrace.trace(this, (short) -718, 32769L, e);
        throw e;
      }

      // add this read to the running total
      byteCount = offset + byteCount;
    }
    while (byteCount < count);

    MQeTrace.trace(this, (short) -717, 8L, String.valueOf(byteCount));
    return byteCount;
    
  }

  protected void write(
    int length,
    byte[] bytes) throws Exception
  {

    MQeTrace.trace(this, (short) -719, 4L, String.valueOf(length));

    // serialise access with any other threads that are using this share based adapter
    synchronized (writeLock)
    {
      int offset = 0;

      // If no bytes were passed in then return with no error.
      if (bytes != null)
      {
        // send the data in packetSize chunks
        int left = length;
        int lngth = adapterPacketSize;
        int retries = adapterMaxRetries;
        if ((left < 0) && (bytes != null)) // length < 0 use the passed arrays length
        {
          left = bytes.length;
        }

        do
        {
          // shorter final chunk or full chunk ?
          if (left < lngth)
          {
            lngth = left;
          }

          int interruptTimeout = adapterSocketTimeout;
          int retryCount = retries + 1;
          boolean writeCompleted = false;

          do
          {
            try
            {
              stream_out.write(bytes, offset, lngth);
              stream_out.flush();

              writeCompleted = true;
            }
            catch (InterruptedIOException e)
            {
              interruptTimeout = interruptTimeout - adapterNonBlockingTimeout;

              if (MQeThread.getRequestStop() == true)
              {
                throw new MQeCommunicationsException(MQeExceptionCodes.Except_Closed, "Adapter closed");
              }

              if (interruptTimeout <= 0)
              {
                // decrement and try again or error it
                retryCount = Error(retryCount);
                interruptTimeout = adapterSocketTimeout;
              }
            }
          }
          while (writeCompleted == false);

          // setup for next loop
          left = left - lngth;
          offset = offset + lngth;
        }
        while (left > 0);

        ioActive = true;
      }
    }
    MQeTrace.trace(this, (short) -720, 8L);
    
  }


  protected void writeln(String string) throws Exception
  {

    if (string == null)
    {
      string = "";
    }

    // add a newline to the String and output it
    write(-1, MQe.asciiToByte(string + "\r\n"));

  }

  private void setSocket(Socket socket) throws Exception
  {
    MQeTrace.trace(this, (short) -721, 4L);
    // Close any previous streams
    try
    {
      if (stream_out != null)
      {
        stream_out.close();
      }
      if (stream_in != null)
      {
        stream_in.close();
      }
    }

    catch (IOException e)
    {
      // ignore

    }

    if (socket != null)
    {
      this.socket = socket;
      this.socket.setSoTimeout(adapterNonBlockingTimeout);

      stream_out = this.socket.getOutputStream();
    }
    MQeTrace.trace(this, (short) -722, 8L);
    
  }
}
