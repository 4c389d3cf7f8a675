package com.ibm.mqe.adapters;

import com.ibm.mqe.MQe;
import com.ibm.mqe.MQePropertyProvider;
import com.ibm.mqe.MQeTrace;

/**
 * MQeTcpipAdapter version which deals with
 * communications prefixed by a length indicator
 *<p>
 * The length prefix starts off as a one byte value with
 * the top bits indicating the number of additional bytes
 * to represent the length. The value is the total length
 * of the message represented as bytes. There
 * is no fixed length field.
 * <p>
 * Special control messages are used to
 * indicate the establishment of persist and sending of
 * heartbeat messages. These are coded as a zero length
 * byte followed by the control code: 0x00 indicates a heartbeat
 * message (pulse) and 0x01 indicates a request to establish
 * a persist channel.
 * <p>
 * This adapter can be used directly or it can be sub-classed.
 */
public class MQeTcpipLengthAdapter extends MQeTcpipAdapter
{
          public static short[] version = {2,0,2,6};

        /**
         * nonpersistent adapter flag
         */
        protected boolean nonpersistentAdapter = false;

        /**
         * Heart beat check
         */
        protected static final short Code_Pulse = 0;

        /**
         * Persist Adapter Request
         */
        protected static final short Code_Persist = 1;

        protected static final char      LengthBits  = 0xC0;
        protected static final int       DataBits    = 0x3F;
        protected static final int       ShiftBits   = 6;

        /**
         * MQe Default constructor
         */
        public MQeTcpipLengthAdapter()
        {
      }

       /**
        * Default implementation of <code>activate</code> method
        * for an adapter.
        * <p>
        * The configuration property read here is as follows;
        * <ul>
        * <li> <code>com.ibm.mqe.adapters.MQeCommunicationsAdapter.nopersist</code>
        *  if <code>true</code> the adapter is not a persist adapter
        * </ul>
        * All other properties are handled by the super class.
        *<p>This method throws an exception if the configuration properties cannot be used
        * to initialise the adapter.
        * @param props properties passed to the adapter
        */
        public void activate(MQePropertyProvider props) throws Exception
        {
                MQeTrace.trace(this, (short) -1000, 4L, props);
	        String str = null;

		/*
		 * look for the nonpersistent property
		 */
                str = props.getProperty("com.ibm.mqe.adapters.MQeCommunicationsAdapter.nopersist");

              if (null != str)
			nonpersistentAdapter = new Boolean(str).booleanValue();

		// for non persistent and listening adapters this
		// is NOT a persist adapter. For persistent
		// adapters the control code is sent when opened

	        if (false == listeningAdapter && false == nonpersistentAdapter)
	        {
			persistentAdapter = true;
		}
		super.activate(props);

		MQeTrace.trace(this, (short) -1001, 8L,
			String.valueOf(persistentAdapter),
			new Integer(adapterMaxRetries),
			new Integer(adapterPacketSize));

        }

       /**
        * Open this adapter.
        */
        public synchronized void open() throws Exception
        {
		MQeTrace.trace(this, (short) -1002, 4L);
		boolean connect = (null == socket);

		super.open();

		// now we have a connection
		// check if it is new and a persistant adapter
		// if so, write the control code for the
		// remote adapter

		if (connect && true == persistentAdapter &&
			false == listeningAdapter)
		{
              		writeControlCode(Code_Persist);
		}
		MQeTrace.trace(this, (short) -1003, 8L);
        }

        /**
         * Read one level of data from an adapter.
        */
        public byte[] read() throws Exception
        {
		// Entry Trace

		MQeTrace.trace(this, (short) -1004, 4L);

		// local variables
		boolean lengthRead = false;
	        byte[] bytes=null;
        	int adapterBytesToRead=0;

		// serialise reads on the read lock

        	synchronized (readLock)
        	{
			// get the input stream of the connection

                	stream_in = socket.getInputStream();

			// read the length, skipping control codes

		     while(!lengthRead)
			{
				byte data[] = null;
				int indicator = readByte();

				if (Code_Pulse == indicator)
				{
					indicator = readByte();
					data = controlCode(indicator);
					if (data != null)
			                 	return data;
				}
				else
				{
					int followingBytes = (indicator & LengthBits) >> ShiftBits;
					data = new byte[followingBytes + 1];
					readBytes(data, 1, followingBytes);
					data[0] = (byte)indicator;

					adapterBytesToRead=0;

					switch(followingBytes)
					{
					case 3:
						adapterBytesToRead = (adapterBytesToRead << 8) + (data[3]&0xFF);
					case 2:
						adapterBytesToRead = (adapterBytesToRead << 8) + (data[2]&0xFF);
					case 1:
						adapterBytesToRead = (adapterBytesToRead << 8) + (data[1]&0xFF);
					case 0:
						adapterBytesToRead = (adapterBytesToRead << ShiftBits) + (data[0]&DataBits);
					}
					if (adapterBytesToRead > 0)
						lengthRead = true;
				}
			}

			// now we know how many bytes make up the message so
			// read the message in

	                bytes = readLength(adapterBytesToRead);
		}

		// Exit Trace
		MQeTrace.trace(this, (short) -1005, 8L);

		return bytes;
        }

	/**
         * Write data to the adapter
         */
        public void writeData(byte[] bytes) throws Exception
        {
		int adapterBytesToWrite=0;

		MQeTrace.trace(this, (short) -1006, 4L);

		// work out the number of bytes
		// to send = data + header

             if (bytes!=null)
             {
        		synchronized (writeLock)
        		{
		             if (bytes!=null)
		                adapterBytesToWrite=bytes.length;

				int index = 0;
				int copy = adapterBytesToWrite;
				byte[] control = new byte[4];

				control[index] = (byte)(copy & DataBits);

				copy = copy >> ShiftBits;
				while ( copy > 0 )
				{
					index++;
					control[index] = (byte)(copy & 0xFF);
					copy = copy >> 8;
				}
				control[0] |= (index << ShiftBits);

				// build the message to send
				// append message to length

				byte[] messageBuff = new byte [adapterBytesToWrite + (index+1)];

				System.arraycopy(control, 0, messageBuff, 0, index+1);
				System.arraycopy(bytes, 0, messageBuff, index+1, adapterBytesToWrite);

				// let the super class write the data

				super.write(index+1+adapterBytesToWrite,messageBuff);
			}
		}
		MQeTrace.trace(this, (short) -1007, 8L);
	}

	/**
         * treat this like writeData
         */
        public void writeResponse(byte[] bytes) throws Exception
        {
		writeData(bytes);
	}

	/**
	 * Process a control code
	 */
	protected byte[] controlCode(int code) throws Exception
	{
		switch(code)
		{
		case Code_Persist:
			// the peer asked for a persistent connection
			persistentAdapter = true;
			MQeTrace.trace(this, (short) -1008, 2097152L);
			break;

		default :
		}
		return null;
	}

	/**
	 * Write a control code
	 */
	protected void writeControlCode(byte[] code) throws Exception
	{
		code[0] = Code_Pulse;

		super.write(code.length,code);
	}

	/**
	 * Write a control code
	 */
	protected void writeControlCode(short code) throws Exception
	{
		writeControlCode(MQe.shortToByte(code));
	}

}
