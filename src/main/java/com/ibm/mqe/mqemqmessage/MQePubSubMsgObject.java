package com.ibm.mqe.mqemqmessage;

import com.ibm.mqe.MQe;
import com.ibm.mqe.MQeException;
import com.ibm.mqe.MQeExceptionCodes;
import com.ibm.mqe.MQeMsgObject;

/**
 * Message object for publish, subscribe and unsubscribe requests. The MsgType field holds one of
 * the TYPE_ codes and decides how the Topic field is stored and read back.
 */
public class MQePubSubMsgObject extends MQeMQMsgObject {
	/**
 	*	Returns a String containing the copyright notice.
 	*/
	public static final String copyright = "Licensed Materials - Property of Example\n\r" +
										   "Product number: 5724-C77\n\r" +
										   "Copyright Example Corp. 1999 - 2004  All Rights Reserved.\n\r" +
										   "US Government Users Restricted Rights - use, duplication or\n\r" +
										   "disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
 	*	A short array representing the version of this class.  The array is in the format [MAJOR, MINOR, MAINT, BUILD].
 	*/
	public static final short[] version = new short[] {2, 0, 2, 6};

	public static final String FIELD_NAME_TYPE_OF_MSG = "MsgType";
	public static final String FIELD_NAME_TOPIC = "Topic";
	public static final String FIELD_NAME_MESSAGE = "Message";
	public static final String FIELD_NAME_RETAINED = "Retained";
	/**
	 * Values stored in the MsgType field. TYPE_MQE is the default that constructors and
	 * cleanMessage() write.
	 */
	public static final int TYPE_MQE = 1;
	public static final int TYPE_PUB = 2;
	public static final int TYPE_SUB = 3;
	public static final int TYPE_UNSUB = 4;

	public static final String FIELD_NAME_MQ_DEST_QUEUE_NAME = "MQ_DestQueueName";
	public static final String FIELD_NAME_MQ_DEST_QUEUE_MGR = "MQ_DestQueueMgr";
	public static final String FIELD_NAME_COMPLETION_CODE = "WBI_CompCode";
	public static final String FIELD_NAME_RESPONSES = "WBI_Responses";
	/**
	 * Same value that setDefaultValues() applies to every new object.
	 */
	public static final int DEF_CHARACTER_SET = 1208;

	/**
 	*	The unknown result code.  Indicates that the result of processing this message is unknown.
 	*/
	public static final int RESULT_UNKNOWN = 0;
	/**
 	*	The ok result code.  Indicates that no errors occurred whilst processing this message.
 	*/
	public static final int RESULT_OK = 1;
	/**
 	*	The warning result code.  Indicates that one or more warnings were generated whist processing this message.  The warning message(s) can be obtained using the <code>getResponses()</code> method.
 	*/
	public static final int RESULT_WARNING = 2;
	/**
 	*	The error result code.  Indicates that one or more errors occurred whist processing this message.  The error message(s) can be obtained using the <code>getResponses()</code> method.
 	*/
	public static final int RESULT_ERROR = 3;
	/**
	 * Defaults returned by the getters when their field is absent. A missing completion code reads
	 * as 0, which equals RESULT_UNKNOWN.
	 */
	public static final int DEF_TYPE = 1;
	public static final int DEF_COMPLETION_CODE = 0;
	public static final boolean DEF_RETENTION = false;


	/**
 	*	Constructs a new empty MQePubSubMsgObject.
 	*
 	*	@exception Exception If an initialisation error with the new object occurs.
 	*/
	public MQePubSubMsgObject() throws Exception {
		super();
		// Runs after super() so that every new object starts as TYPE_MQE with character set 1208.
		setDefaultValues();
	}
    
	/**
 	*	Constructs a new MQePubSubMsgObject populated with data from the supplied MQeMsgObject.
 	*
 	*	@param aMO <em>MQeMsgObject</em> - MQeMsgObject to use to populate the new MQePubSubMsgObject.
 	*
 	*	@exception Exception If an initialisation error with the new object occurs.
 	*/
	public MQePubSubMsgObject(MQeMsgObject aMO) throws Exception  {
		super(aMO);
		// A message type copied from aMO is kept with its character set; a message without a type
		// takes both defaults.
		if (!contains(FIELD_NAME_TYPE_OF_MSG)) setDefaultValues();
	}


	/**
 	*	Sets the values in this message to its default values.  (Used by the constructors)
 	*
 	*	@exception Exception if there is a problem with the underlying data layer.
 	*/
	private void setDefaultValues() throws Exception {
		putInt(FIELD_NAME_TYPE_OF_MSG,DEF_TYPE); // Default to MQe type
		setCharacterSet(DEF_CHARACTER_SET); // Default to UNICODE document format 
	}
	
	
	/**
 	*	Tidies the contents of the message.
 	* 	This function will remove the topic, retained, message, destination queue name, destination
 	*	queue manager and "MQ_Data" fields from the underlying field portion of the MQeObject.
 	*	It will also reset the MesageType field to its default value. 
 	*
 	*	@exception Exception if there is a problem with the underlying data layer.
 	*/
	private void cleanMessage() throws Exception {
		// Each field is deleted only if present, so tidying an empty or partly filled message does
		// not fail. The completion code and responses are not removed and survive a new request.
		if (contains(FIELD_NAME_TOPIC)) delete(FIELD_NAME_TOPIC);
		if (contains(FIELD_NAME_RETAINED)) delete(FIELD_NAME_RETAINED);
		if (contains(FIELD_NAME_MESSAGE)) delete(FIELD_NAME_MESSAGE);
		if (contains(FIELD_NAME_MQ_DEST_QUEUE_NAME)) delete(FIELD_NAME_MQ_DEST_QUEUE_NAME);
		if (contains(FIELD_NAME_MQ_DEST_QUEUE_MGR)) delete(FIELD_NAME_MQ_DEST_QUEUE_MGR);

		if (contains("MQ_Data")) delete("MQ_Data");

		// Resets the type so a tidied message is no longer a pub/sub request until a caller sets
		// one.
		putInt(FIELD_NAME_TYPE_OF_MSG,DEF_TYPE); // Default to MQe type
	}
    
	
	/**
 	*	Converts the supplied String Array into a String.
 	*
 	*	@param String[] aSA - The String Array to convert.
 	*
 	*	@return the String representation of the Array that was supplied.
 	*/
	private String stringToString(String[] aSA) {
		// Check the initial parameters
		if (aSA == null) return "";
		// Example: {"a","b"} gives "[a]; [b]". A null or empty array gives "", and a null element
		// appears as "[null]".
		String tempS = "";
		for (int s=0; s<aSA.length; s++) {
			String spare = "";
			if (s != 0) spare = "; ";
			tempS = tempS + spare + "[" + aSA[s] + "]";
		} // for
		return tempS;
	}

	
	/**
 	*	Returns a String containing the details of the objects contents.
 	*
 	*	@return a dump of the contents of this object.
 	*/
	public String dumpAllToString() { 
		StringBuffer s = new StringBuffer();
		String NL = "\r\n";
		String ao = ">\r\n";
		// The first getter that throws ends the dump. Lines already added are kept, one error line
		// is added, and the superclass dump is then left out.
		try {
			s.append("ActionType\t\t\t= <"+getActionType()+ao);
			s.append("CompletionCode\t\t\t= <"+getCompletionCode()+ao);
			s.append("DestQueueMgr\t\t\t= <"+getDestQueueMgr ()+ao);
			s.append("DestQueueName\t\t\t= <"+getDestQueueName ()+ao);
			s.append("Message\t\t\t= <"+byteToString(getMessage ())+ao);
			s.append("Responses\t\t\t= <"+stringToString(getResponses ())+ao);
			s.append("Retained\t\t\t= <"+getRetention ()+ao);

			s.append("Topic\t\t\t= <"+stringToString(getTopics ())+ao);
			s.append(super.dumpAllToString());
		}
		catch (Exception e) {
			s.append("*** Error reading the message object: "+e.getMessage() + NL); // not very nice, but there really isn't anything better we can do here.
		}
		return s.toString();
	}

	
	/**
 	*	Returns an int describing what type of message this is.  Will be one of the following:
 	*
 	*		<ul>
 	*		<li>TYPE_MQE - A message for processing by the MQe network.
 	*		<li>TYPE_PUB - A Publication request containing topics that should be sent.
 	*		<li>TYPE_SUB - A Subscription request based on a list of topics.
 	*		<li>TYPE_UNSUB - An Unsubscription request based on a list of topics.
 	*		</ul>
 	*
 	*	@return an int representing the message type.
 	*
 	*	@exception Exception If the message type is corrupt.
 	*/
 	public int getActionType()  throws Exception  {
 		return getInt(FIELD_NAME_TYPE_OF_MSG);
 	}
	
					
	/**
 	*  Returns a String[] of Topics contained within a message.
 	*
 	*	@return A  as a String[] containing the Topics or null if there are no topics contained in the message.
 	*
 	*	@exception Exception
 	*/
	public String[] getTopics() throws Exception  {
		String[] tempTs = null;

		// A publication stores one topic as a single string, which is wrapped here in a
		// one-element array. Subscribe and unsubscribe store an array. TYPE_MQE and unknown types
		// give null.
		switch (getActionType()) {
			case TYPE_PUB:
				tempTs = new String[1];
				tempTs[0] = getAscii(FIELD_NAME_TOPIC);
				break;
			case TYPE_UNSUB:
			case TYPE_SUB:
				tempTs = getAsciiArray(FIELD_NAME_TOPIC);
				break;
			default:
				break;
		}
		return tempTs;
	}

	
	/**
 	*	Convenience method acting as a call-through to super.getFormat().
 	*
 	* @return A String containing the message format
 	* @exception Exception Thrown if there is a problem reading the underlying field object.
 	*
 	*@see com.ibm.mqe.MQeMsgObject#getFormat
 	*/
	public String getFormat() throws Exception {
		return super.getFormat();
	}

	
	/**
 	*	Returns the messsage which should be delivered to a subscriber.
 	*
 	*	@return A byte array containing the documents messages area.
 	*
 	* @exception Exception Thrown if there is a problem reading the underlying field object.
 	*/
	public byte[] getMessage() throws Exception {
		// An absent message reads as an empty array, never null. Compare getMessageData(), which
		// returns null in the same case.
		if (contains(FIELD_NAME_MESSAGE)) {
			return getArrayOfByte(FIELD_NAME_MESSAGE);
		} else {
			return new byte[0];
		} // if
	}

	
	/**
 	*	Convenience method acting as a call-through to super.getArrayOfByte().
 	*
 	*	@return A byte array containing the documents data.
 	*	<em>null</em> is returned if the document does not carry data.
 	*
 	* @exception Exception Thrown if there is a problem reading the underlying field object.
 	*/
	public byte[] getMessageData() throws Exception {
		// Same field as getMessage(), but null when absent, so callers can tell "no data" from
		// "empty data".
		if (contains(FIELD_NAME_MESSAGE)) {
			return getArrayOfByte(FIELD_NAME_MESSAGE);
		} else {
			return null;
		} // if
	}
	
	/**
 	* Returns the name of the target Queue Manager for this Message Object.
 	*
 	* @return the name of the target Queue Manager for this Message Object.
 	*
 	* @exception Exception Thrown if there is a problem reading the underlying field object.
 	*/
	public String getDestQueueMgr() throws Exception  {
		if (contains(FIELD_NAME_MQ_DEST_QUEUE_MGR)) {
			return getAscii(FIELD_NAME_MQ_DEST_QUEUE_MGR);
		} else {
			return null;
		}
	}

	
	/**
 	* Returns the name of the target Queue for this Message Object.
 	*
 	* @return the name of the target Queue for this Message Object.
 	*
 	* @exception Exception Thrown if there is a problem reading the underlying field object.
 	*/
	public String getDestQueueName() throws Exception  {
		if (contains(FIELD_NAME_MQ_DEST_QUEUE_NAME)) {
			return getAscii(FIELD_NAME_MQ_DEST_QUEUE_NAME);
		} else {
			return null;
		}
	}

	
	/**
 	* Returns an int containing the Completion Code for this Message Object.
 	* Use <code>getResponses()</code> to get a description of the responses (if any).
 	*
 	*	@return an int containing the Completion Code for this Message Object.
 	*
 	*	@exception Exception
 	*/
	public int getCompletionCode() throws Exception  {
		// Absent means no code was ever stored, because setCompletionCode() never writes 0.
		if (contains(FIELD_NAME_COMPLETION_CODE)) {
			return getInt(FIELD_NAME_COMPLETION_CODE);
		} else {
	    	return DEF_COMPLETION_CODE;
		}
	}

	
	
	/**
	 * Convenience method implemented as a call-through to <code>super.setFormat()</code>.
	 * 
	 * @see com.ibm.mqe.MQeMsgObject#setFormat
	 *
 	*	@param aS - The format of this MQePubSubMsgObj.
 	*
 	* @exception Exception Thrown if there is a problem when setting up the message object.
 	 */
	public void setFormat(String aS) throws Exception  {
		super.setFormat(aS);
	}
	
	/**
 	*	Sets the Completion Code for this Message Object.
 	*
 	*	@param the Completion Code for this Message Object.
 	* @exception Exception Thrown if there is a problem reading the underlying field object.
 	*/
	public void setCompletionCode(int aI) throws Exception  {
		// Zero is never stored. Because absence already reads back as 0, passing 0 leaves any
		// earlier non-zero code in place.
		if (aI != 0) putInt(FIELD_NAME_COMPLETION_CODE, aI);
	}

	
	/**
 	* Sets the responses for this Message Object.
 	*
 	* @param aSA A String[] containing the responses.
 	*
 	*	@exception Exception
 	*/
	public void setResponses(String[] aSA) throws Exception  {
		// A null or empty array writes nothing, so earlier responses stay readable.
		if ((aSA != null) && (aSA.length > 0)) {
			putUnicodeArray(FIELD_NAME_RESPONSES, aSA);
		}
	}
	
	/**
 	*  Returns a String[] of responses for this Message Object.
 	*
 	*	@return a String[] of responses for this Message Object.
 	*
 	* @exception Exception Thrown if there is a problem reading the underlying field object.
 	*/
	public String[] getResponses() throws Exception  {
		// An absent field reads as an empty array, never null, so dumpAllToString() and callers
		// can iterate without a null check.
		if (contains(FIELD_NAME_RESPONSES)) {
			return getUnicodeArray(FIELD_NAME_RESPONSES);
		} else {
			return new String[0];
		}
	}

	
	/**
	 * Returns the value of the MQe Retained flag.
	 * @return the value of the MQe Retained flag.
 	*	@exception Exception
 	*/
	public boolean getRetention() throws Exception {
		if (contains(FIELD_NAME_RETAINED)) {
			return getBoolean(FIELD_NAME_RETAINED);
		} else {
			return DEF_RETENTION;
		}
	}
	
	/**
 	*	Sets the contents of this object to be a Subscription request with the supplied parameters.
 	*	This method "tidies" the message by calling an internal method (using <code>cleanMessage()</code>) to remove
 	*	any content that the message may currently hold.
 	*
 	*	@param sTopics A String[] containing a list of Topics.
 	*	@param sDestQueueMgr A String containing the name of the destination queue manager (where the subscription request will end).
 	*	@param sDestQueueName A String containing the name of the destination queue (where the subscription request will end).
 	*
 	*	@exception Exception If there's a problem with the content of the message.
 	*
 	*	@exception MQeException You need to provide valid parameters for sTopics, sDestQueueMgr and sDestQueueName.
 	*							(You need to provide an array with at least one entry and no blank entries).
 	*/
	public void subscribe( String[] sTopics, String sDestQueueMgr, String sDestQueueName) throws Exception {
		// All checks run before cleanMessage(), so rejected input leaves the current contents
		// untouched. Blank means empty after trim(). A null element in sTopics throws
		// NullPointerException from trim() below, not MQeException.
		if ((sTopics == null) || (sDestQueueMgr == null) || (sDestQueueName == null) ||
				(sTopics.length == 0) || (sDestQueueMgr.trim().equals("")) || (sDestQueueName.trim().equals(""))){
			throw new MQeException(MQeExceptionCodes.Except_Data , "Invalid data supplied");
		} else {
			// Also check that none of the string entries in the Array are empty
			for (int s=0; s < sTopics.length; s++) { 
				if (sTopics[s].trim().equals("")) {
					throw new MQeException(MQeExceptionCodes.Except_Data , "Invalid data supplied");
				}
			}
		}
		cleanMessage(); // Tidy the message
		putInt(FIELD_NAME_TYPE_OF_MSG, TYPE_SUB); // Indicates that this is a subscription request.
		// Stored as an array, which is the form getTopics() reads back for TYPE_SUB.
		putAsciiArray(FIELD_NAME_TOPIC, sTopics);
		putAscii(FIELD_NAME_MQ_DEST_QUEUE_NAME, sDestQueueName); // Queue Name
		putAscii(FIELD_NAME_MQ_DEST_QUEUE_MGR, sDestQueueMgr); // Queue Manager Name
	}

	
	/**
 	*	Sets the contents of this object to be an Unsubscription request with the supplied parameters.
 	*	This method "tidies" the message by calling an internal method (using <code>cleanMessage()</code>) to remove
 	*	any content that the message may currently hold.
 	*
 	*	@param sTopics A String[] containing a list of Topics.
 	*	@param sDestQueueMgr A String containing the name of the destination queue manager (where the subscription request will end).
 	*	@param sDestQueueName A String containing the name of the destination queue (where the subscription request will end).
 	*
 	*	@exception Exception If there's a problem with the content of the message.
 	*
 	*	@exception MQeException You need to provide valid parameters for sTopics, sDestQueueMgr and sDestQueueName.
 	*							(You need to provide an array with at least one entry and no blank entries).
 	*/
	public void unSubscribe( String[] sTopics, String sDestQueueMgr, String sDestQueueName) throws Exception {
		// Same validation as subscribe(). It runs before anything is changed, and a null topic
		// element surfaces as NullPointerException.
		if ((sTopics == null) || (sDestQueueMgr == null) || (sDestQueueName == null) ||
					(sTopics.length == 0) || (sDestQueueMgr.trim().equals("")) || (sDestQueueName.trim().equals(""))){
			throw new MQeException(MQeExceptionCodes.Except_Data , "Invalid data supplied");
		} else {
			// Also check that none of the string entries in the Array are empty
			for (int s=0; s < sTopics.length; s++) { 
				if (sTopics[s].trim().equals("")) {
					throw new MQeException(MQeExceptionCodes.Except_Data , "Invalid data supplied");
				}
			}
		}
		cleanMessage(); // Tidy the message
		putInt(FIELD_NAME_TYPE_OF_MSG, TYPE_UNSUB); // Indicates that this is an unsubscription request.
		putAsciiArray(FIELD_NAME_TOPIC, sTopics);
		putAscii(FIELD_NAME_MQ_DEST_QUEUE_NAME, sDestQueueName);
		putAscii(FIELD_NAME_MQ_DEST_QUEUE_MGR, sDestQueueMgr);
	}
	
	/**
 	*	Sets the contents of this object to be a Publication request with the supplied parameters.
 	*	This method "tidies" the message by calling an internal method (using <code>cleanMessage()</code>) to remove
 	*	any content that the message may currently hold.
 	*
 	*	@param sTopic A String containing a single Topic.  E.g. "NEWS".
 	*	@param sRetain Indicates if the contents of this publication should be retained.
 	*	@param sMessage The contents of the message to publish.
 	*
 	*	@exception MQeException If the topic or message is null.
 	*	@exception Exception
 	*/
	public void publish( String sTopic, boolean sRetain, byte[] sMessage) throws Exception {
		// Only null is rejected here. An empty topic or a zero-length message is accepted, unlike
		// the blank checks in subscribe().
		if ((sTopic == null) || ( sMessage == null)){
			throw new MQeException(MQeExceptionCodes.Except_Data , "Invalid data supplied");
		}
		cleanMessage(); // Tidy the message

		// Sets type, topic and retained flag. The message is written after this and after
		// cleanMessage(), because cleanMessage() deletes the Message field.
		publish (sTopic, sRetain);
		putArrayOfByte(FIELD_NAME_MESSAGE, sMessage);
	}
	
	/**
 	*	Sets the contents of this object to be a Publication request with the supplied parameters.
 	*	This method "tidies" the message by calling an internal method (using <code>cleanMessage()</code>) to remove
 	*	any content that the message may currently hold.
 	*
 	*	@param sTopic A String containing a single Topic.  E.g. "NEWS".
 	*	@param sRetain Indicates if the contents of this publication should be retained.
 	*	@param sMessage The contents of the message to publish.
 	*
 	*	@exception MQeException If the topic or message is null.
 	*	@exception Exception
 	*/
	public void publish( String sTopic, boolean sRetain, String sMessage) throws Exception {
		// A null topic is rejected by the byte[] overload before the message is changed.
		if (( sMessage == null)) {
			throw new MQeException(MQeExceptionCodes.Except_Data , "Invalid data supplied");
		}
		// The ascii character set version calls the byte array version.
		publish (sTopic, sRetain, MQe.asciiToByte (sMessage)); 
	}

	/**
 	*	Sets the type, topic and retained flag of this object for a Publication request.
 	*	Unlike the other publish methods, this method does not tidy the message.
 	*
 	*	@param sTopic A String containing a single Topic.  E.g. "NEWS".
 	*	@param sRetain Indicates if the contents of this publication should be retained.
 	*
 	*	@exception MQeException If the topic is null.
 	*	@exception Exception
 	*/
	public void publish( String sTopic, boolean sRetain) throws Exception {
		// No cleanMessage() here, so fields left from an earlier request, such as Message or the
		// destination queue names, stay in the message.
		if (sTopic == null) {
			throw new MQeException(MQeExceptionCodes.Except_Data , "Invalid data supplied");
		}
		
		putInt(FIELD_NAME_TYPE_OF_MSG, TYPE_PUB);

		// Only a single topic is carried by a publication
		putAscii(FIELD_NAME_TOPIC, sTopic); 

		putBoolean(FIELD_NAME_RETAINED, sRetain);
	}

	
	/**
 	*	Sets the data contained within this document to be the supplied byte array.
 	*	This method "tidies" the message by calling an internal method (using <code>cleanMessage()</code>) to remove
 	*	any content that the message may currently hold.
 	*
 	*	@param aBA A byte[] containing the data to add to this document.
 	*
 	*	@exception Exception If there was a problem setting the data.
 	*/
	public void setData(byte[] aBA) throws Exception {
		// Old request fields are removed first, so the object reverts to TYPE_MQE before the data
		// is set.
		cleanMessage(); // Tidy the message
		super.setData(aBA); // Set the data
	}


}
