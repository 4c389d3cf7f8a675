package com.ibm.mqe.communications;

import com.ibm.mqe.MQe;
import com.ibm.mqe.MQeAdapter;
import com.ibm.mqe.MQeAttribute;
import com.ibm.mqe.MQeAttributeRule;
import com.ibm.mqe.MQeException;
import com.ibm.mqe.MQeExceptionCodes;
import com.ibm.mqe.MQeFields;
import com.ibm.mqe.MQePropertyProvider;
import com.ibm.mqe.MQeRunnable;
import com.ibm.mqe.MQeTrace;
import com.ibm.mqe.adapters.MQeCommunicationsAdapter;

import java.util.Hashtable;

/**
 *	The MQeChannel class carries commands and data over a communications adapter.<br>
 */
public class MQeChannel extends MQe implements MQeRunnable {

	public static short version[] = {2, 0, 2, 6};

	public static final String Channel_ID = "\u0080";
	public static final String Channel_Type = "\u0081";
	public static final String Channel_Data = "\u0082";
	public static final String Channel_Cmd = "\u0083";
	public static final String Channel_Object = "\u0084";
	public static final String Channel_Error = "\u0085";
	public static final String Channel_Reply = "\u0087";
	public static final String Channel_Attribute = "\u0088";
	public static final String Channel_ErrorCode = "\u0089";

	public static final String CHANNEL_EXCEPT_ORIGIN = "\u0090";
	public static final String CHANNEL_EXCEPT_SERIAL = "\u0091";

    public static final String Channel_Local = "LocalChannel";
	public static final String Channel_Command = "?Channel";
	protected static final String CloseCmd = "[Close]";
	public static final String AttrCmd = "[Attrib]";

	// Field for MQe versioning
	public static final String Channel_RemoteEndVersion = "y";

	// Value to be stored in MQe internal channel variable to represent value of
	// remoteEndMQeVersion if remote end does not support MQe versioning
	public static final long REMOTE_END_MQE_VERSIONING_NOT_SUPPORTED = 0;

	// Value to be stored in MQe internal channel variable to represent value of
	// remoteEndMQeVersion before channel has been enabled
	public static final long REMOTE_END_VERSION_CHANNEL_NOT_ENABLED = -1;

	private Hashtable channelTable = null;
	private Hashtable persistent = new Hashtable();

	private boolean closed = false;
	private boolean enabled = false;
	private boolean slave = false;
	private long createTime = 0;
	private long sid = -1;
	private long timeStamp = 0;
	private MQeAttribute attribute = null;
	private MQeCommunicationsAdapter commsAdapter = null;
	private MQeListenerSlave listenerSlave = null;
	private String channelCommand = Channel_Command;
	private MQeConnectionDefinition connectionDefinition = null;
	private MQeChannelControlBlock controlBlock = new MQeChannelControlBlock(this);
	private long remoteEndMQeVersion = REMOTE_END_VERSION_CHANNEL_NOT_ENABLED;

	// public constructors
	public MQeChannel()
	  throws Exception {
    } // MQeChannel


	public MQeChannel(MQeAttribute attribute, MQePropertyProvider propertyProvider)
	  throws Exception {

		activateMaster(attribute, propertyProvider);
	} // MQeChannel


	private final MQeCommunicationsAdapter _createAdapter(MQePropertyProvider propertyProvider)
	  throws Exception {

		MQeCommunicationsAdapter adapter = null;

		if (null == connectionDefinition) {
			adapter = MQeCommunicationsAdapter.createNewAdapter(propertyProvider);
		} else {
			adapter = connectionDefinition.createNewAdapter(channelCommand);
		}
		
		MQeTrace.trace(this, (short)-5100, 8L, adapter);
		return (adapter);
	} // _createAdapter


	/**
	 *	Start the channel as a master
	 */
	MQeFields activateMaster(MQeAttribute attribute, MQePropertyProvider propertyProvider)
	  throws Exception {

		MQeTrace.trace(this, (short)-5102, 4L);
		
		createTime = System.currentTimeMillis();
		timeStamp = createTime;
		this.attribute = attribute;
		sid = -1;

		// see if the attribute knows anything....
		MQeFields openFields = new MQeFields();

		openFields.putLong(Channel_ID, sid);
		openFields.putAscii(Channel_Type, "3:");

		// Pack my version info in to the data being transmitted to slave
		packInMyVersion(openFields);

		if (attribute != null) {
			openFields.putAscii(Channel_Attribute, this.attribute.type());
			this.attribute.activateMaster(this, openFields);
		}

		MQeFields response;

		// activate the local channel?
		if (null == propertyProvider && null == connectionDefinition) {
			commsAdapter = null;
			response = activateSlave(null, openFields);
			sid = -1;
		} else {
			commsAdapter = _createAdapter(propertyProvider);
			try {

				// this will cause connection to the remote machine..
				response = processRequest(openFields);

			} catch (Exception e) {
				commsAdapter.close();
				throw e;
			}

			// check if an error has been returned from slave
			checkError(response);

			// we can now register the channel id
			sid = response.getLong(Channel_ID);

			// extract the MQe version being used by the remote (slave) end
			remoteEndMQeVersion = extractRemoteMQeVersion(response);
		} // remote

		// now check resources..
		slaveResponse(response);

		// finally return reply
		enabled = true;
		
		MQeTrace.trace(this ,(short)-5103, 8L);

		return (response);
	} // activateMaster


	/**
	 *	Start the channel as a slave
	 */
	synchronized public MQeFields activateSlave(Hashtable channelTable, MQeFields openFields)
	  throws Exception {

		MQeTrace.trace(this ,(short)-5104, 4L);
		
		// save the channel table pointer
		this.channelTable = channelTable;

		slave = true;
		createTime = System.currentTimeMillis();
		timeStamp = createTime;

		generateChannelID();

		if (this.channelTable != null)
			this.channelTable.put(id(), this);

		MQeFields response = new MQeFields();

		// if we have an attribute, ask it.
		if (openFields.contains(Channel_Attribute)) {
			attribute = (MQeAttribute) MQe.loadObject(openFields.getAscii(Channel_Attribute));

			// set up the transform if any
			attribute.activateSlave(this, openFields, response);
		} // attribute

		// Extract the remote MQe version being used by master end
		remoteEndMQeVersion = extractRemoteMQeVersion(openFields);

		// put assigned channel ID in return fields
		response.putLong(Channel_ID, sid);

		// Pack in my version for sending back to master
		packInMyVersion(response);

		// finally return response fields
		enabled = true;

		MQeTrace.trace(this ,(short)-5105, 8L, ""+remoteEndMQeVersion);
		return (response);
	} // activateSlave


	/**
	 *	Change the attribute for this channel
	 */
	void changeAttribute(MQeAttributeRule rule, MQeAttribute attribute)
	  throws Exception {

		MQeTrace.trace(this ,(short)-5106, 2097152L);
		
		if (this.attribute == null)
			throw new MQeException(MQeExceptionCodes.Except_NotAllowed, "No attribute");

		attribute.setKey(attribute.keyType());
		this.attribute.change(this, rule, attribute);
	} // changeAttribute


	/**
	 *	Check for any errors returned with the MQeFields.
	 *
	 *	If an error is detected throw an exception
	 */
	private static void checkError(MQeFields mqfe)
	  throws Exception {

		MQeTrace.trace("MQeChannel" ,(short)-5107, 4L);
		
		// if there is an error, build an exception
		if (mqfe.contains(Channel_Error)) {
			String text = mqfe.getAscii(Channel_Error);
			int reason = 0;

			if (mqfe.contains(Channel_ErrorCode))
				reason = mqfe.getInt(Channel_ErrorCode);

			String remoteQueueManager = "<unknown QM>";
			int remoteSerial = -1;
			
			try {
				remoteQueueManager  = mqfe.getAscii(CHANNEL_EXCEPT_ORIGIN);
				remoteSerial        = mqfe.getInt(CHANNEL_EXCEPT_SERIAL);
			} catch(Exception ignore) {}

			MQeException e = new MQeException(reason, text);
			e.setIdentity(remoteSerial, remoteQueueManager);

			MQeTrace.trace("MQeChannel" ,(short)-5108, 8L);

			throw (e);
		} // mqfe.Error
	} // checkError


	/**
	 *	Close this channel
	 */
	public void close() {
		MQeTrace.trace(this ,(short)-5109, 4L);
		
		// attempt to stop the remote end
		if (enabled && !slave) {
			try {
				command(MQeChannel.CloseCmd, null);
			} catch (Exception e) {}
		} // enabled

		enabled = false;

		// stop the communications
		if (null != listenerSlave) {
			listenerSlave.runnableRequestStop();
			listenerSlave = null;
		} else if (commsAdapter != null) {
			try {
				commsAdapter.close();
			} catch (Exception e) {}
		}

		// mark the attribute as closed
		if (attribute != null) {
			try {
				attribute.close(this);
			} catch (Exception e) {}
		}

		// remove channel from hash table
		if (channelTable != null)
			channelTable.remove(id());

		commsAdapter = null;
		closed = true;
		attribute = null;
		persistent = new Hashtable();
		sid = -1;
		remoteEndMQeVersion = REMOTE_END_VERSION_CHANNEL_NOT_ENABLED;

		if (null != connectionDefinition) {
			connectionDefinition.closedChannel(this);
			connectionDefinition = null;
		}
		MQeTrace.trace(this ,(short)-5110, 8L);
	} // close


	/**
	 *	Send a command to the remote end of the channel.
	 */
	public byte[] command(String cmd, byte data[])
	  throws Exception {

		MQeTrace.trace(this ,(short)-5111, 4L, cmd);
		
		if (closed)
			throw new MQeException(MQeExceptionCodes.Except_Closed, "Channel closed");

		MQeFields request = new MQeFields();

		request.putLong(Channel_ID, sid);
		request.putArrayOfByte(Channel_Cmd, encodeData(MQe.asciiToByte(cmd)));
		request.putArrayOfByte(Channel_Data, encodeData(data));

		MQeFields response = processRequest(request);

		// check if an error has been returned from slave
		checkError(response);

		byte result[] = decodeData(response.getArrayOfByte(Channel_Data));
		MQeTrace.trace(this ,(short)-5112, 8L);
		return (result);
	} // command


	/**
	 *	Send a command to the remote end of the channel.
	 */
	public void command(String cmd, MQeFields request, MQeFields response, boolean flat)
	  throws Exception {

		byte byteResponse[] = command(cmd, request.dump(flat));
		response.restore(byteResponse, flat);
	} // command


	/**
	 *	Return TRUE if connected.
	 */
	boolean connected() {
		// this channel is connected by definition if there is no comms adapter
		if (null == commsAdapter)
			return (true);

		// if there is a comms adapter then the connectivity is dependent on
		// the channel being enabled and not closed.
		return (enabled && !closed);
	} // connected


	/**
	 *	Decode data through the channels attribute.
	 */
	byte[] decodeData(byte data[])
	  throws Exception {

		timeStamp = System.currentTimeMillis();

		if (attribute != null && data != null)
			return (attribute.decodeData(this, data, 0, data.length));
		return (data);
	} // decodeData


	/**
	 *	Encode data through the channels attribute
	 */
	byte[] encodeData(byte data[])
	  throws Exception {

		timeStamp = System.currentTimeMillis();

		if (attribute != null && data != null)
			return (attribute.encodeData(this, data, 0, data.length));
		return (data);
	} // encodeData


	/**
	 * Compares with an attribute, a communications adapter or any other object.
	 */
	public boolean equals(Object object) {

		if (object instanceof MQeAttribute) {
			// check if the MID form of the attribute is acceptable
			return attribute.isAcceptable((MQeAttribute) object);
		} else if (object instanceof MQeAdapter) {
			// defer to the comms adapter
			return commsAdapter.equals(object);
		}
		return (super.equals(object));
	} // equals


	/**
	 *	Extracts the MQe version of the remote end from MQeFields
	 */
	private long extractRemoteMQeVersion(MQeFields inFields) {

		long remVersion = 0;
		try {
			remVersion = inFields.getLong(Channel_RemoteEndVersion);
		} catch (Exception e) {
			remVersion = REMOTE_END_MQE_VERSIONING_NOT_SUPPORTED;
		}

		return remVersion;
	} // extractRemoteMQeVersion


	/**
	 *	Generate an ID for this channel
	 */
	private void generateChannelID()
	  throws Exception {

		sid = MQe.uniqueValue();
	} // generateChannelID


	/**
	 *	Return the current channel attribute.
	 *
	 * @return Channel attribute being used.
	 */
	public MQeAttribute getAttribute() {
		return (attribute);
	} // getAttribute


	final MQeChannelControlBlock getControlBlock() {
		return (controlBlock);
	} // getControlBlock


	/**
	 * Gets the version of MQe being used by the remote (slave) end
	 * REMOTE_END_MQE_VERSIONING_NOT_SUPPORTED indicates remote end does not
	 * support MQe version numbering
	 * REMOTE_END_VERSION_CHANNEL_NOT_ENABLED indicates channel is not yet enabled
	 */
	public long getRemoteMQeVersion() {
		return remoteEndMQeVersion;
	} // getRemoteMQeVersion


	/**
	 * Return the unique id of this channel.
	 */
	public String id() {

		if (sid == -1) {
			return Channel_Local;
		} else {
			return "" + sid;
		}
	} // id


	/**
	 * Determine if the channel has been idle for the specified timeout value.
	 */
	public boolean idle(long timeout) {

		if (timeStamp < (System.currentTimeMillis() - timeout))
			return (true);
		else
			return (false);
	} // idle


	/**
	 * Return the amount of time (in ms) that the channel will remain idle before
	 * breaching the specified timeout value.
	 */
	long timeoutToGo(long timeout) {
		// get the time since last activity
		long timeSinceActivity = (System.currentTimeMillis() - timeStamp);
		if (timeSinceActivity < timeout) {
			return (timeout - timeSinceActivity);
		} // no timeout breach
		return (0L);
	} // timeoutToGo


    /**
     * Return true if the control block has marked this channel for deletion.
     */
    final boolean isMarkedForDeletion() {
        
        return(this.getControlBlock().isMarkedForDeletion());
    }

	
	/**
	 * Load a command class by name and extract the control fields
	 * @parms name - qualified class name and the fields to initialize the command
	 */
	private Object loadCommand(String name, byte data[]) 
      throws Exception {
          
		if (name == null) {
			throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
		}

        Object command = MQe.loadObject(name);
        ((MQeChannelCommandInterface)command).activate(this, data);

		return(command);
	} // loadCommand

    
	/**
	 * Mark this channel as eligible for cleanup
	 */
	void markForDeletion() {
        
        this.getControlBlock().markForDeletion();
    }
    

	/**
	 * Pack in my MQe version for sending to the remote end.
	 */
	private void packInMyVersion(MQeFields outFields)
	  throws Exception {

		outFields.putLong(Channel_RemoteEndVersion,
			MQe.shortsToLong(MQe.version[0], MQe.version[1],
			  MQe.version[2], MQe.version[3]));
	} // packInMyVersion


	/**
	 *	Return Object from persistent storage on channel.
	 */
	public Object persistentGet(String instance) {

		if (instance != null && persistent != null)
			return (persistent.get(instance));
		else
			return (null);
	} // persistentGet


	/**
	 *	Add this Object to persistent storage on the channel.
	 */
	public String persistentPut(Object instance)
	  throws Exception {

		return persistentPut(null, instance);
	} // persistentPut


	/**
	 *	Set an Object in persistent storage on the channel.
	 */
	private String persistentPut(String key, Object instance)
	  throws Exception {

		if (closed)
			throw new MQeException(MQeExceptionCodes.Except_Closed, "Channel closed");
		if (key == null)
			key = "" + MQe.uniqueValue();

		if (instance != null)
			persistent.put(key, instance);

		return (key);
	} // persistentPut


	/**
	 *	Remove this Object from persistent storage on the channel.
	 */
	public void persistentRemove(String instance) {

		persistent.remove(instance);
	} // persistentRemove


	/**
	 *	Process the MQeFields as a slave on this channel..
	 */
	synchronized public MQeFields processData(MQeFields mqfe)
	  throws Exception {

		MQeTrace.trace(this ,(short)-5115, 4L);
		
		// convert the command to a string
		String cmd = MQe.byteToAscii(decodeData(mqfe.getArrayOfByte(Channel_Cmd)));
		
		byte data[] = decodeData(mqfe.getArrayOfByte(Channel_Data));

		MQeTrace.trace(this ,(short)-5119, 2097152L, id(), cmd);

		byte result[] = null;

		// either use the attribute or the persistent method of processing.
		if (cmd.equals(MQeChannel.CloseCmd)) {

			try {
				close();
			} catch (Exception ignore) {}

		} else if (cmd.equals(MQeChannel.AttrCmd)) {

			if (attribute == null)
				throw new MQeException(MQeExceptionCodes.Except_Chnl_Attributes, "No attribute");

			MQeFields f = attribute.processControl(this, new MQeFields(data));
			if (f != null)
				result = f.dump();

		} else {

			MQeChannelCommandInterface mqcd = null;
			mqcd = (MQeChannelCommandInterface)persistentGet(cmd);
			
			if (null == mqcd)
				mqcd = (MQeChannelCommandInterface)loadCommand(cmd, data);
	
			result = mqcd.processCommand(data);
			
        } // attribute

		MQeFields reply = new MQeFields();
		reply.putArrayOfByte(Channel_Data, encodeData(result));
		MQeTrace.trace(this ,(short)-5116, 8L);
		return (reply);
	} // processData


	/**
	 *	Process the MQeFields as a master on this channel. This method should
	 *	be used if the slave is to remain dormant.
	 */
	private MQeFields processRequest(MQeFields mqfe)
	  throws Exception {

		MQeTrace.trace(this ,(short)-5117, 4L);
		
		if (closed)
			throw new MQeException(MQeExceptionCodes.Except_Closed, "Closed");

		// a local channel has no adapter: its own slave end processes the request
		if (null == commsAdapter)
			return (processData(mqfe));

		MQeFields response = null;
		byte byteRequest[] = null;
		byte byteResponse[] = null;

		// convert request to a byte array.
		byteRequest = mqfe.dump();

		try {

            commsAdapter.open();
			commsAdapter.writeData(byteRequest);
			byteResponse = commsAdapter.read();
			commsAdapter.temporaryClose();

		} catch (Exception e) {
			commsAdapter.close();
			throw e;
		}

		response = new MQeFields(byteResponse);
		MQeTrace.trace(this ,(short)-5118, 8L);
		return (response);
	} // processRequest

	
	/**
	 *  Called by the thread that invoked runnableStart() to finish the runnables work.
	 */
	public boolean runnableDemandStop(long waitTime) {

	    markForDeletion();
		close();
		return (false);

	}

	
	/**
	 *  Checks to see if a runnable is running.
	 */
	public boolean runnableIsRunning() {
    
		return (!getControlBlock().isMarkedForDeletion());
	} 


	/**
	 *  Requests a runnable to stop processing.
	 */
	public void runnableRequestStop() {

		markForDeletion();
		close();
	} 

    
	/**
	 *  Called by the MQeThreadManager to start a thread running this runnables work but not to complete this work.
 	 */
	public void runnableStart() {

	}		

	final void setConnectionDefinition(MQeConnectionDefinition definition) {

		connectionDefinition = definition;
	} // setConnectionDefinition


	/**
	 * Understand my resources now that the master has told us what it is.
	 * Start the resources and set up for continuation.
	 */
	private void slaveResponse(MQeFields reply)
	  throws Exception {

		MQeTrace.trace(this ,(short)-5108, 2097152L, null);
		
		// if we have an attribute, ask it.
		if (attribute != null)
			attribute.slaveResponse(this, reply);

		// mark the channel open at this end
		enabled = true;
	} // slaveResponse

	
	/**
	 * Set the MQeListenerSlave associated with this channel.
	 */
	void setListenerSlave(MQeListenerSlave mqeListenerSlave) {
        
        if(null != listenerSlave && !listenerSlave.getName().equals(mqeListenerSlave.getName())) {
            // if there is a listener registered the listener needs to stop, unless it is the same slave's listener.
            listenerSlave.runnableRequestStop();
        } 
        
        listenerSlave = mqeListenerSlave;
    }
	
	/**
	 * Return true if the channel is enabled.
	 */
	boolean isEnabled() {
        
        return(enabled);
    }
    
    
    /**
	 * Disabled the channel.
	 */
    public void disable() {
        
        enabled = false;
    }
    
}
