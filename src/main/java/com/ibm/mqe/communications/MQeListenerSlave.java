package com.ibm.mqe.communications;

import com.ibm.mqe.MQe;
import com.ibm.mqe.MQeRunnableInstance;
import com.ibm.mqe.MQeTrace;
import com.ibm.mqe.adapters.MQeCommunicationsAdapter;

/**
 * Serves a single connection accepted by a listener.
 * This class reads data from the communications adapter of its connection and
 * processes it using the MQeListener.processIncomingData() method.
 * When it has received data it returns the response from the channel to the adapter.
 * The MQeListener associated with this MQeListenerSlave is responsible for removing
 * any channel associated with this slave if the channel is disabled.
 * A slave is per thread per connection.
 */

final class MQeListenerSlave extends MQeRunnableInstance

{
	public static short[] version = {2, 0, 2, 6};

	private MQeListener listener; //Parent listener
	private MQeCommunicationsAdapter listeningAdapter = null;
	private String name;

	/**
	 *  Objects of this type are instantiated by system classes, not directly by applications.
	 *
	 * @param name
	 * 		   String
	 * @param listener
	 * 		   MQeListener
	 * @param adapter
	 * 		   MQeCommunicationsAdapter
	 */
	MQeListenerSlave(String name, MQeListener listener, MQeCommunicationsAdapter adapter)

	{
		this.listener = listener;
		this.listeningAdapter = adapter;
		this.name = name;
		MQeTrace.trace(this, (short) -5801, 2097152L, name, listener);
	}

	/**
	 * Reads data from the adapter and passes it to the listener.
	 * Traces any MQeCommunicationsException.
	 * Reports any other exception by writing a message as the response.
	 * Closes the adapter and removes itself from the listener when done.
	 */
	public final void runnableRun()

	{
		try

		{
			boolean doReceive = true;

			while (doReceive && !listener.runnableStopRequested() && !runnableStopRequested())

			{
				byte[] data = listeningAdapter.read();

				if (data != null)

				{
					byte[] response = null;
					doReceive = listeningAdapter.adapterIsPersistent();

					if (doReceive)
						response = listener.processIncomingData(this, data);

					else
						response = listener.processIncomingData(null, data);

					listeningAdapter.writeResponse(response);
				}
			}

		}

		catch (MQeCommunicationsException ex)

		{
			MQeTrace.trace(this, (short) -5802, 32769L, ex);
		}

		catch (Exception ex)

		{
			MQeTrace.trace(this, (short) -5803, 32769L, ex);

			try

			{
				String msg = "exception:" + ex;
				listeningAdapter.writeResponse(MQe.asciiToByte(msg));
			}

			catch (Exception exi)
			{
			}
		}

		MQeTrace.trace(this, (short) -5800, 2097152L);

		try

		{
			listeningAdapter.close();
			listeningAdapter = null; //Adapter returns to null after close
			listener.removeSlave(this);
		}

		catch (Exception ex)

		{
			MQeTrace.trace(this, (short) -5804, 32769L, ex);
		}

		MQeTrace.trace(this, (short) -5805, 2097152L);
	}

	/**
	 * Outputs to a string the details of this listener slave.
	 *
	 * @return - the details of this listener slave
	 */
	public final String toString()

	{
		return "ListenerSlave " + name;
	}

	/**
	 * Returns this listener slave's name.
	 *
	 * @return String
	 */
	public String getName()

	{
		return name;
	}
}
