package com.ibm.mqe.communications;

import com.ibm.mqe.MQeException;
import com.ibm.mqe.MQeExceptionCodes;
import com.ibm.mqe.MQeRunnableInstance;

/**
 * Wraps a servlet class.
 * Provides the main thread for an actively polling MQ Everywhere servlet.
 *
 * Incoming data is passed to an MQeListener without an adapter, and this
 * wrapper's thread periodically closes timed out channels of that listener.
 */
public class MQeServletWrapper extends MQeRunnableInstance
{
	public static short[] version = {2, 0, 2, 6};

	private MQeListener servletListener; //Empty "shell" listener
	private long channelTimeout = 300000; //5 minutes
	private int maxChannels = 0;
	private boolean active = false;

	/**
	* Sets the values of channelTimeout and maxChannels for the servletListener.
	* Negative values are ignored.
	*
	* @param timeout
	* 		   long
	* @param maxConnections
	* 		   int
	*/
	public void setListenerProperties(long timeout, int maxConnections)
	{
		if (-1 < maxConnections)
			maxChannels = maxConnections;

		if (-1 < timeout)
			channelTimeout = timeout;
	}

	/**
	 * Starts polling.
	 * Instantiates a new MQeListener shell to handle received communications.
	 * Sets this servlet polling active. Does nothing if already active.
	 *
	 *	@exception Exception
	 * 		   Thrown if the listener cannot be created.
	 */
	public void startWrapper() throws Exception
	{
		if (!active)
		{
			servletListener = new MQeListener("Servlet Listener", channelTimeout, maxChannels);
			runnableReset();
			runnableStart(); //Start checking timeout values via this wrapper
			active = true;
		}
	}

	/**
	 * Receives a doPost event from the servlet.
	 *
	 * @param data
	 * 		   byte[]
	 * @return byte[] - the data returned.
	 * @exception MQeException
	 * 		   Thrown if the servlet wrapper is not active.
	 */
	public byte[] processPost(byte[] data) throws MQeException
	{
		byte[] response = null;

		if (active)
		{
			response = servletListener.processIncomingData(null, data);
		}
		else
		{
			throw new MQeException(MQeExceptionCodes.Except_NotActive, "Servlet wrapper not active");
		}

		return response;
	}

	/**
	 * Runs a thread to service requests.
	 */
	public final void runnableRun()
	{
		while ( !runnableStopRequested() )
		{
			try
			{
				runnableSleep(checkChannelTimeout());
			}
			catch (Throwable t)
			{
			}
		}
	}

	/**
	 * Closes timed out channels of the listener.
	 *
	 * @return long - the time to sleep before the next check, 0 if timeouts are disabled
	 */
	private final long checkChannelTimeout() throws Exception
	{
		if (0L == channelTimeout) //wait forever
			return 0L;

		return servletListener.checkChannelTimeout();
	}

	/**
	 * Stops polling.
	 */
	public void stopWrapper()
	{
		active = false;
		runnableRequestStop();
	}

}
