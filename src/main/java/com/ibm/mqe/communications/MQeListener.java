package com.ibm.mqe.communications;

import com.ibm.mqe.MQe;
import com.ibm.mqe.MQeException;
import com.ibm.mqe.MQeExceptionCodes;
import com.ibm.mqe.MQeFields;
import com.ibm.mqe.MQeProperties;
import com.ibm.mqe.MQeRunnableInstance;
import com.ibm.mqe.MQeTrace;
import com.ibm.mqe.adapters.MQeCommunicationsAdapter;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Processes instances of MQeChannel objects.
 * After being started, the listener runs continuously and waits for incoming connections from
 * other queue managers.
 *
 * Each accepted connection is served by a dedicated MQeListenerSlave, which is created
 * from the listener's main thread.
 * A new MQeChannel object is created (on request) for each new incoming channel.
 * The listener removes channels that have become disabled or have timed out.
 * The MQeListenerSlave removes itself from the listener (removeSlave) when it ends.
 *
 * Objects of this type are instantiated by system classes, not directly by application programs.
 */

public final class MQeListener extends MQeRunnableInstance

{
	public static short[] version = {2, 0, 2, 6};

	//	Listener fields
	private final static String LISTENER_NAME = "name";
	private final static String LISTENER_PROTOCOL = "listen";
	private final static String LISTENER_DESCRIPTION = "description";
	private final static String LISTENER_MAXIMUM_CHANNELS = "maxChannels";
	private final static String LISTENER_CHANNEL_TIMEOUT = "channelTimeout";
	private final static String LISTENER_CURRENT_CHANNELS = "currentChannels";
	private final static String LISTENER_RUNNING = "running";

	//	Private members
	private String name;
	private String description = "";
	private MQeProperties listeningAdapterProperties;
	private MQeCommunicationsAdapter listeningAdapter = null;
	private int childCount = 0;
	private int maximumIncomingChannels = 0;
	private int totalIncomingChannels = 0;
	private final Hashtable _channelsTable = new Hashtable();
	private long channelTimeout = 300000; //5 minutes

	/**
	 *  Objects of this type are instantiated by system classes, not directly by application programs.
	 *
	 * @param name
	 * 		   String
	 * @param properties
	 * 		   MQeFields
	 * @exception Exception
	 */

	MQeListener(String name, MQeFields properties) throws Exception

	{
		MQeTrace.trace(this, (short) -5736, 4L, properties);
		this.name = name;
		try

		{
			listeningAdapterProperties = new MQeProperties(properties.getFields(LISTENER_PROTOCOL));
			setMaximumChannels(properties.getInt(LISTENER_MAXIMUM_CHANNELS));
			channelTimeout = properties.getLong(LISTENER_CHANNEL_TIMEOUT);

			if (properties.contains(LISTENER_DESCRIPTION))
				description = properties.getUnicode(LISTENER_DESCRIPTION);
		}

		catch (Exception ex)

		{
			MQeTrace.trace(null, (short) -5700, 32769L, ex);
		}

		MQeTrace.trace(this, (short) -5737, 8L, properties);
	}

	/**
	 * Constructor for a "no adapter" MQeListener.
	 *
	 * @param name
	 * 		   String
	 * @param channelTimeout
	 * 		   long
	 * @param maximumChannels
	 * 		   int
	 * @exception Exception
	 */
	MQeListener(String name, long channelTimeout, int maximumChannels) throws Exception

	{
		MQeTrace.trace(this, (short) -5739, 4L, name,
			new Long(channelTimeout),
			new java.lang.Integer(maximumChannels));
		setMaximumChannels(maximumChannels);
		this.channelTimeout = channelTimeout;
		MQeTrace.trace(this, (short) -5740, 8L);
	}

	/**
	 * Objects of this type are instantiated by system classes, not directly by applications.
	 *
	 * @param fields
	 * 		   MQeFields
	 * @exception
	 * 		   Exception
	 */

	MQeListener(MQeFields fields) throws Exception

	{
		MQeTrace.trace(this, (short) -5706, 4L, fields);
		try

		{
			name = fields.getAscii(LISTENER_NAME);
			listeningAdapterProperties = new MQeProperties(fields.getFields(LISTENER_PROTOCOL));
			setMaximumChannels(fields.getInt(LISTENER_MAXIMUM_CHANNELS));
			channelTimeout = fields.getLong(LISTENER_CHANNEL_TIMEOUT);

			if (fields.contains(LISTENER_DESCRIPTION))
				description = fields.getUnicode(LISTENER_DESCRIPTION);
		}

		catch (Exception ex)

		{
			MQeTrace.trace(null, (short) -5700, 32769L, ex);
		}

		MQeTrace.trace(this, (short) -5707, 8L, fields);
	}

	/**
	 *  Objects of this type are instantiated by system classes, not directly by applications.
	 *
	 * @param name
	 * 		   String
	 * @param listeningAdapterProperties
	 * 		   MQeProperties
	 * @exception Exception
	 */

	MQeListener(String name, MQeProperties listeningAdapterProperties) throws Exception

	{
		MQeTrace.trace(this, (short) -5708, 4L);
		this.listeningAdapterProperties = listeningAdapterProperties;
		this.name = name;
		MQeTrace.trace(this, (short) -5709, 8L);
	}

	/**
	 * Receives data from the specified listener slave.
	 *
	 * @param slave
	 * 		   MQeListenerSlave
	 * @param data
	 * 		   byte[]
	 * @return byte[]
	 */
	private final byte[] _processIncomingData(MQeListenerSlave slave, byte[] data)

	{
		MQeTrace.trace(this, (short) -5710, 4L);

		MQeChannel channel = null;
		long channelId = 0;
		Throwable exception = null;
		byte[] result = null;

		try

		{
			MQeFields incomingFields = new MQeFields(data);
			channelId = incomingFields.getLong(MQeChannel.Channel_ID);

			// An id of -1 requests a new channel
			if (channelId == -1)

			{
				String channelType = incomingFields.getAscii(MQeChannel.Channel_Type);

				synchronized (this)

				{
					if (0 == maximumIncomingChannels || totalIncomingChannels < maximumIncomingChannels)
						channel = (MQeChannel) (MQe.loadObject(channelType));

					else
						exception = new MQeException(MQeExceptionCodes.Except_Chnl_Limit, "Channels limit");

					if (channel == null)

					{
						if (null == exception)
							exception = new MQeException(MQeExceptionCodes.Except_Type, "Channel Type");
					}

					else

					{
						MQeFields replyFields = channel.activateSlave(null, incomingFields);
						channel.setListenerSlave(slave);
						totalIncomingChannels++;
						channelId = Long.parseLong(channel.id());
						_channelsTable.put(channel.id(), channel);
						runnableManage(channel);
						result = replyFields.dump();
					}
				}
			}

			else

			{
				channel = (MQeChannel) _channelsTable.get(Long.toString(channelId));

				if (channel == null)
					exception = new MQeException(MQeExceptionCodes.Except_Chnl_ID, "Channel ID");

				else

				{
					channel.setListenerSlave(slave);
					result = channel.processData(incomingFields).dump();
				}
			}
		}

		catch (MQeException ex)

		{
			MQeTrace.trace(this, (short) -5703, 32769L, ex);
			exception = ex;
		}

		catch (Exception ex)

		{
			MQeTrace.trace(this, (short) -5732, 32769L, ex);
			exception = ex;

			if (null != channel)
				channel.close();
		}

		catch (Error ex)

		{
			if (!MQe.checkForLinkageError(ex))

			{
				MQeTrace.trace(this, (short) -5734, 32769L, ex);
				throw ex;
			}

			MQeTrace.trace(this, (short) -5733, 32769L, ex);
			exception = ex;
		}

		/* Check if channel is dead */
		if (null != channel)

		{
			if (!channel.isEnabled())
				removeChannel(channel, Long.toString(channelId));
		}

		/* Check if an Exception was encountered. If so build a
		 * response to this function so that the network adapter
		 * can send the exception information to the source queue manager.
		 */

		if (null != exception)

		{
			MQeFields fields = new MQeFields();
			MQeException mqe = null;

			if (exception instanceof MQeException)
				mqe = (MQeException) exception;

			else
				mqe = new MQeException(MQeExceptionCodes.Except_Listener, exception.toString());

			MQeTrace.trace(this, (short) -5705, 2130432L, mqe);

			try

			{
				fields.putAscii(MQeChannel.Channel_Error, mqe.getMessage());
				fields.putAscii(MQeChannel.CHANNEL_EXCEPT_ORIGIN, mqe.getOriginatingQM());
				fields.putInt(MQeChannel.Channel_ErrorCode, mqe.code());
				fields.putInt(MQeChannel.CHANNEL_EXCEPT_SERIAL, mqe.getSerialNumber());
				result = fields.dump();
			}

			catch (Exception ex)

			{
				MQeTrace.trace(this, (short) -5735, 32769L, ex);
			}
		}

		MQeTrace.trace(this, (short) -5711, 8L);

		return result;
	}

	/**
	 *  Closes any channels that have become idle, and are beyond their timeout
	 *  value.
	 *  @param timeout
	 * 		   Idle time in ms after which a channel is closed; 0 closes every channel.
	 *  @return long - the shortest remaining timeout
	 */
	final long checkChannelTimeout(long timeout)

	{
		MQeTrace.trace(this, (short) -5712, 4L, String.valueOf(timeout));

		Vector timedoutItems = new Vector();
		long minTimeout = channelTimeout;
		MQeChannel channel = null;

		Enumeration channels = _channelsTable.elements();

		while (channels.hasMoreElements())

		{
			channel = (MQeChannel) (channels.nextElement());

			if (0 == timeout || channel.idle(timeout))
				timedoutItems.addElement(channel);

			else

			{
				long timeToGo = channel.timeoutToGo(channelTimeout);

				if (timeToGo < 1000)
					timedoutItems.addElement(channel);

				else if (timeToGo < minTimeout)
					minTimeout = timeToGo;
			}
		}

		channels = timedoutItems.elements();

		while (channels.hasMoreElements())

		{
			channel = (MQeChannel) (channels.nextElement());
			removeChannel(channel, channel.id());
			channel.close();
		}

		MQeTrace.trace(this, (short) -5713, 8L, String.valueOf(minTimeout));

		return minTimeout;
	}

	/**
	 * Returns the timeout
	 *
	 * @return long
	 */
	final long checkChannelTimeout()

	{
		MQeTrace.trace(this, (short) -5714, 2097152L);
		return checkChannelTimeout(channelTimeout);
	}

	/**
	 * Dumps the listener data to a fields set.
	 * Creates and returns a MQeFields object which contains a dump of the
	 * contents of the objects fields.
	 *
	 * @return MQeFields - the dumped fields
	 */
	final MQeFields dumpToFields()

	{
		MQeTrace.trace(this, (short) -5715, 4L);

		MQeFields fields = new MQeFields();

		try

		{
			fields.putAscii(LISTENER_NAME, name);
			fields.putFields(LISTENER_PROTOCOL, listeningAdapterProperties.toMQeFields());
			fields.putInt(LISTENER_MAXIMUM_CHANNELS, maximumIncomingChannels);
			fields.putLong(LISTENER_CHANNEL_TIMEOUT, channelTimeout);
			fields.putUnicode(LISTENER_DESCRIPTION, description);
		}

		catch (Exception ex)

		{
			MQeTrace.trace(this, (short) -5701, 32769L, ex);
		}

		MQeTrace.trace(this, (short) -5716, 8L);
		return fields;
	}

	/**
	 * Requests the return of information from the listener.
	 *
	 * @return Hashtable - containing information from the listener
	 */
	final Hashtable enquire()

	{
		MQeTrace.trace(this, (short) -5717, 4L);
		//Create hashtable for listener information
		Hashtable results = new Hashtable(10);

		//Put configuration parameters
		results.put(LISTENER_NAME, name);
		results.put(LISTENER_PROTOCOL, listeningAdapterProperties);
		results.put(LISTENER_MAXIMUM_CHANNELS, new java.lang.Integer(maximumIncomingChannels));
		results.put(LISTENER_CHANNEL_TIMEOUT, new java.lang.Long(channelTimeout));
		results.put(LISTENER_DESCRIPTION, description);

		//Put run time information
		results.put(LISTENER_RUNNING, new Boolean(runnableIsRunning()));
		results.put(LISTENER_CURRENT_CHANNELS, new java.lang.Integer(totalIncomingChannels));

		MQeTrace.trace(this, (short) -5718, 8L);
		return results;
	}

	/**
	 * Returns the name of this MQeListener object
	 *
	 * @return String -	name of this listener
	 */
	final String getListenerName()

	{
		return name;
	}

	/**
	 * Receives data from the specified listener's channel.
	 *
	 * @param slave
	 * 		   MQeListenerSlave
	 * @param data
	 * 		   byte[]
	 * @return byte[]
	 */
	final byte[] processIncomingData(MQeListenerSlave slave, byte[] data)

	{
		MQeTrace.trace(this, (short) -5719, 4L);
		byte[] result = null;

		if (!runnableStopRequested())
			result = _processIncomingData(slave, data);

		MQeTrace.trace(this, (short) -5720, 8L);
		return result;
	}

	/**
	 * Removes the specified slave from listening.
	 *
	 * @param slave
	 * 		   MQeListenerSlave
	 */
	final synchronized void removeSlave(MQeListenerSlave slave)

	{
		MQeTrace.trace(this, (short) -5721, 2097152L);
		runnableUnmanage(slave);
	}

	/**
	 * Removes a single specified channel.
	 *
	 * @param channel
	 * 		   MQeChannel
	 * @param channelId
	 * 		   java.lang.String
	 */

	private final synchronized void removeChannel(MQeChannel channel, String channelId)

	{
		if (null != _channelsTable.remove(channelId))
			totalIncomingChannels--;
		runnableUnmanage(channel);
	}

	/**
	 * Starts listening for connection requests from other queue managers on this listener's
	 * adapter.
	 * The process's main thread continuously waits for connection requests,
	 * creating slaves to handle each accepted connection.
	 *
	 * @exception MQeCommunicationsException Thrown if error occurs while listening.
	 */
	final void startListening() throws MQeCommunicationsException

	{
		MQeTrace.trace(this, (short) -5722, 4L);

		try

		{
			runnableReset();

			if (listeningAdapterProperties.getProperty("com.ibm.mqe.adapters.MQeCommunicationsAdapter.listen") == null)
				listeningAdapterProperties.setProperty("com.ibm.mqe.adapters.MQeCommunicationsAdapter.listen", "true");

			listeningAdapter = MQeCommunicationsAdapter.createNewAdapter(listeningAdapterProperties);
			listeningAdapter.open();
			super.runnableStart();
		}

		catch (MQeCommunicationsException ex)

		{
			MQeTrace.trace(this, (short) -5724, 32769L, ex);
			throw ex;
		}

		catch (Exception ex)

		{
			MQeCommunicationsException cex = new MQeCommunicationsException(MQeExceptionCodes.Except_Listener,
					ex.toString());
			MQeTrace.trace(this, (short) -5725, 32769L, cex);
			throw cex;
		}

		MQeTrace.trace(this, (short) -5723, 8L);
	}

	/**
	 * Opens the listening adapter and starts a thread to service requests.
	 */
	public void runnableStart()

	{
		MQeTrace.trace(this, (short) -5726, 4L);

		try

		{
			runnableReset();

			if (listeningAdapterProperties.getProperty("com.ibm.mqe.adapters.MQeCommunicationsAdapter.listen") == null)
				listeningAdapterProperties.setProperty("com.ibm.mqe.adapters.MQeCommunicationsAdapter.listen", "true");

			listeningAdapter = MQeCommunicationsAdapter.createNewAdapter(listeningAdapterProperties);
			listeningAdapter.open();
			super.runnableStart();
		}

		catch (Exception ex)

		{
			throw new RuntimeException(ex.toString());
		}

		MQeTrace.trace(this, (short) -5727, 8L);
	}

	/**
	 * Main listener thread processes the following:
	 *
	 *  - waits for incoming connections,
	 *  - creates a slave to handle an incoming connection request.
	 *
	 * The listening adapter is closed when the thread ends.
	 */
	public final void runnableRun()

	{
		MQeTrace.trace(this, (short) -5728, 4L);

		try

		{
			//WHILE not asked to stop
			while (!runnableStopRequested())

			{
				try

				{
					MQeCommunicationsAdapter openAdapter = listeningAdapter.waitForContact(listeningAdapterProperties);

					//Still need to check if we are stopping
					if (!runnableStopRequested())

					{
						//Create new slave thread as a standard runnable instance
						String slaveName = name + "_" + (++childCount);

						MQeRunnableInstance newSlave = new MQeListenerSlave(slaveName, this, openAdapter);

						runnableManage(newSlave);
						newSlave.runnableStart();
					}

					else
						openAdapter.close();
				}

				catch (Exception ex)

				{
					if (!runnableStopRequested())

					{
						MQeTrace.trace(this, (short) -5702, 32769L, ex);
						MQe.log((byte) 1, 705, ex.toString());
					}
				}

				catch (Error error)

				{
					MQe.log((byte) 1, 705, error.toString());
					throw error;
				}
			}
		}

		catch (Exception ex)

		{
			MQeTrace.trace(this, (short) -5703, 32769L, ex);
		}

		finally

		{
			try

			{
				listeningAdapter.close();
				listeningAdapter = null; //Adapter returns to NULL after close
			}

			catch (Exception ex)
			{
			}
		}

		MQeTrace.trace(this, (short) -5704, 8L);
	}

	/**
	 * Sets the descriptions for listener objects.
	 *
	 * @param description
	 * 		   java.lang.String
	 */
	final void setDescription(String description)

	{
		MQeTrace.trace(this, (short) -5729, 2097152L, description);
		this.description = description;
	}

	/**
	 * Sets periods for listener timeouts length.
	 * Channels that have been idle for channelTimeout milliseconds are closed.
	 *
	 * @param channelTimeout
	 * 		   long
	 */
	final void setChannelTimeout(long channelTimeout)

	{
		MQeTrace.trace(this, (short) -5730, 2097152L, String.valueOf(channelTimeout));
		this.channelTimeout = channelTimeout;
	}

	/**
	 * Sets the maximum number of channels that this listener can accept.
	 * Negative values are ignored.
	 *
	 * @param maxChannels
	 * 		   int
	 */
	final void setMaximumChannels(int maxChannels)

	{
		MQeTrace.trace(this, (short) -5731, 2097152L, String.valueOf(maxChannels));

		if (-1 < maxChannels)
			maximumIncomingChannels = maxChannels;
	}

	/**
	 * Displays the class name and the name of the listener.
	 *
	 *  @return String containing the object trace name
	 */
	public final String toString()

	{
		return "(Listener)" + name;
	}

}
