package com.ibm.mqe;

/**
 * MQe Message Object
 */

public class MQeMsgObject extends MQeFields {

    /**
     * Version of this class.
     *
     */
    public static short[] version = {2, 0, 2, 6, } ;

    
    /**
     * Message timestamp
     */
    long timeStamp = 0L ;

    /**
     * Most recently issued message timestamp.
     */
    private static long msgOldUniqueValue = 0L ;

    /**
     * MQe Message Object.
     * @exception Exception Exception
     */
    public MQeMsgObject() throws Exception {
        super();
        // The timestamp comes from msgUniqueValue, so two messages built in this JVM never share
        // one. It is also stored as a field so that it survives dump and restore.
        timeStamp = msgUniqueValue();      // Get message number

        putLong("\u00b4", timeStamp);
    }

    /**
     * MQe Message Object.
     * When restoring from ArrayOfByte 
     * enforcing mutual exclusion of arguments.
     * 
     * @param data Fields bytes
     * @exception Exception Exception
     */
    public MQeMsgObject(byte data[]) throws Exception {
        super();
        // restore reloads originQManager and timeStamp only from fields that are present. Bytes
        // without them leave timeStamp at 0 and the origin null.
        restore(data, false);
    }
    
    /**
     * MQe Message Object.
     * Special use, for internal cloning only
     * 
     * @param from from 
     * @exception Exception Exception
     */
    public MQeMsgObject(MQeMsgObject from) throws Exception {
        super();
        // Preserve the origin QueueManager and timeStamp.
        timeStamp = from.timeStamp;
        putLong("\u00b4", timeStamp);
        // The whole source is kept as bytes. unwrapMsgObject rebuilds the original from this
        // field.
        putArrayOfByte("\u00bb", from.dump()); // the source message is stored as its dumped bytes.
        if (from.originQManager != null)
        {
            // The origin is set directly rather than through putOriginQMgr, so the clone keeps the
            // source's origin without the set-once check.
            originQManager = from.originQManager;
            putAscii("\u00b2", originQManager);
        }

        // Each of these three fields is copied only when the source holds it.
        if (from.contains("\u00b1"))
        {
            copy(from, true, "\u00b1");
        }
        
        if (from.contains("\u00b0"))
        {
            copy(from, true, "\u00b0");
        }
        
        if (from.contains("\u00ba"))
        {
            copy(from, true, "\u00ba");
        }
    }
    
    /**
     * Dump this message
     * @param complete passed on to MQeFields.dump
     * @return            A byte array
     * @exception Exception Exception
     */
    public byte[] dump(boolean complete) throws Exception 
    {
        return super.dump(complete);
    }

    
    /**
     * Get the message UID fields, these being
     * the timeStamp and the Origin Queue manager.
     *
     * A new fields object is built on each call.
     * 
     * @return              the fields.
     * @exception Exception if the origin Queue manager is not set
     */
    public MQeFields getMsgUIDFields()  throws Exception {
        // A UID needs both parts. With no origin, error 12 is thrown before any fields object is
        // built.
        if (originQManager == null)
            throw new MQeException(MQeExceptionCodes.Except_NotAllowed, "Queue Manager not set");
        MQeFields msgID = new MQeFields();
        msgID.putLong("\u00b4", timeStamp);
        msgID.putAscii("\u00b2", originQManager);
        return msgID;
    }
    /**
     * Origin Queue manager.
     */
    private String originQManager = null;
    /**
     * Get originQManager
     *
     * @return              the originQManager
     */
    public String getOriginQMgr() {
        return originQManager;
    }
    /**
     * Get timeStamp
     *
     * @return              the timeStamp
     */
    public long getTimeStamp() {
        return timeStamp;
    }
    /**
     * Set the originQManager
     * @param mgr Queue Manager
     * @exception Exception Exception
     */
    public void putOriginQMgr(String mgr) throws Exception {
        // The origin is set once only. A second call throws error 12 even if it passes the same
        // name.
        if (originQManager == null)
        {

            originQManager = mgr;
            putAscii("\u00b2", originQManager);
        }
        else
            throw new MQeException(MQeExceptionCodes.Except_NotAllowed, "Origin QMgr Already set");
    }
    /**
     * Reset the Message unique fields for a re-send by getting a new timeStamp
     * and removing the origin Queue manager
     * @exception Exception Exception
     */
    public void resetMsgUIDFields() throws Exception {
        originQManager = null;
        timeStamp = msgUniqueValue();      // Get message number

        // The delete must come before putLong, because put ignores a write to the timestamp field
        // while that field exists.
        delete("\u00b4");
        putLong("\u00b4", timeStamp);
        // With the origin field and member both cleared, putOriginQMgr and put can set an origin
        // again.
        delete("\u00b2");

    }
    /**
     * Restore message from a byte stream
     *
     * restore - set message fields, control data and payload from byte input
     * stream
     *
     * @param data input data
     * @param complete 	true if data is of complete message, otherwise false
     * @exception Exception Exception
     */
    public void restore(byte[] data, boolean complete) throws Exception {
        super.restore(data, complete);

        // Re-set the controlData field variables

        if(contains("\u00b2"))
            originQManager = getAscii("\u00b2");
        // Absent fields leave the members as they were, so a restore over an existing message can
        // keep its old timestamp or origin.
        if(contains("\u00b4"))
            timeStamp = getLong("\u00b4");

    }

    /**
     * Un pack a message from the payload
     * Note: if a normal MQeMsgObject is passed - the message is just returned
     * @param attr attribute used to rebuild the wrapped message
     * @return MQeMsgObject
     * @throws Exception Exception
     */
    public MQeMsgObject unwrapMsgObject(MQeAttribute attr) throws Exception
    {
        // Only messages built by the copy constructor carry the wrapped bytes. Any other message
        // is returned as is.
        if (contains("\u00bb"))
        {
            try {
                return (MQeMsgObject)MQeFields.reMake(getArrayOfByte("\u00bb"), attr);
            } catch(Exception e)
            {
                // With an attribute, a rebuild failure is reported as error 504. Without one, the
                // original exception is rethrown.
                if (attr != null)
                    throw new MQeException(MQeExceptionCodes.Except_S_InvalidAttribute, "Invalid Attribute Exception =" + e);
                else
                    throw e;
            }
        }
        return this;
    }

    /**
     * Guard against modification of Message UID fields.
     * Once set, the timeStamp and origin Queue manager fields
     * are not replaced.
     *
     * This works for put and internalPut.
     *
     * @param fieldName   of the field
     * @param aField the    field
     */
    protected void put(String fieldName, Object aField) {
        // A second write to the timestamp or origin field is dropped silently, with no exception.
        // To replace one, delete it first, as resetMsgUIDFields does.
        if ((fieldName.equals("\u00b4") && contains("\u00b4"))
            || (fieldName.equals("\u00b2") && contains("\u00b2")))
                return;
        super.put(fieldName, aField);
    }
    /**
     * Get a fairly unique number for messages
     *
     * msgUniqueValue - Get a long number for a message
     *
     * Return a number which can be used to distinguish each message
     * coming from one queue manager.
     *
     * @return             A long message identifier
     * @exception Exception Exception
     */
    synchronized static long msgUniqueValue() throws Exception {
        long now = System.currentTimeMillis();
        // If the clock reads at least 100 ms behind the last value issued, pause 100 ms. now is
        // not read again, so the result is still last + 1.
        if (now <= msgOldUniqueValue - 100)
        {
            Thread.sleep(100);
        }
        if (now <= msgOldUniqueValue)
        {
            // If last = 5000 and now = 4990, this returns 5001. Values issued through this static,
            // synchronized method therefore rise strictly.
            now = msgOldUniqueValue + 1;
        }
        msgOldUniqueValue = now;
        return (now);
    }
}
