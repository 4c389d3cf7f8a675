package com.ibm.mqe;

import java.util.Enumeration;
import java.util.Vector;

/**
 *
 * <p>
 * An MQeMultiMsgObject contains an array of multiple messages.
 * The Array can only be added to, this is to retain the time ordered nature of the
 * array, if the message is set in an arbitrary position, all sorts of unexpected behaviour
 * might result.
 *
 */
public class MQeMultiMsgObject extends MQeMsgObject {

    /**
     * Version of this class.
     *
     */
    public static short[] version = {2, 0, 2, 6, } ;

    /**
     * inner msg body
     */
    public static final String Msg_InnerMsgs = "¾";

    /**
     * inner msg ids
     */
    public static final String Msg_InnerMsgIDs = "¿";

    /**
     * the time stamps for all the inner messages.
     */
    private java.util.Vector msgTimes = new java.util.Vector();

    /**
     * The Constructor for this class.
     * @exception Exception Exception
     */
    public MQeMultiMsgObject() throws Exception {
    }

    /**
     * This method creates and puts multiple inner messages.
     * @param inners innermessages to put.
     * @exception Exception Exception
     */
    public final void putInnerMessages(MQeMsgObject[] inners) throws Exception {
        // Stops at the first inner that fails. Inners added before it stay added.
        for (int i = 0; i < inners.length; i++)
        {
            putInnerMessage(inners[i]);
        }
    }
    /**
     * This method creates and puts an inner message.
     * Note this stores the inner message as bytes.
     *
     * @param inner inner message to put.
     * @exception Exception Exception
     */
    public final void putInnerMessage(MQeMsgObject inner) throws Exception {

        // An inner may hold none of these three fields. Error 12 otherwise.
        if (inner.contains("\u00ba")
            || inner.contains("\u00b9")
            || inner.contains("\u00b3"))
            throw new MQeException(MQeExceptionCodes.Except_NotAllowed,
                    "An inner message may not contain Expiry, Resend, Priority information");

        // The origin field is set when a message is put, and the end of this method sets it when a
        // message is added here. So the same object cannot be added twice.
        if (inner.contains("\u00b2"))
            throw new MQeException(MQeExceptionCodes.Except_NotAllowed,
                    "A message that has already been put may not be added as an inner message");
        if (inner instanceof MQeMultiMsgObject)
            throw new MQeException(MQeExceptionCodes.Except_NotAllowed,
                    "MQeMultiMsgObjects may not be put inside other MQeMultiMsgObjects");

        // reject a message whose timeStamp has already been added

        Long unique = new Long(inner.getLong("\u00b4"));
        // Inner messages are told apart by timestamp. A repeated timestamp is rejected before
        // anything is stored.
        if (msgTimes.contains(unique))
            throw new MQeException(MQeExceptionCodes.Except_NotAllowed,
                "That message has already been added to this MQeMultiMsgObject");
        msgTimes.addElement(unique);

        // This changes the caller's object. From here its timestamp lives only at the matching
        // index in msgTimes.
        inner.delete("\u00b4");  // the timeStamp is kept in msgTimes instead.

        // Appending: the new slot index is the current array length. With slots ":0" and ":1"
        // stored, the length becomes 3 and the bytes go to ":2".
        int nextPos = 0;
        byte[] data = inner.dump();
        if (this.contains(Msg_InnerMsgs))
            nextPos = getArrayLength(Msg_InnerMsgs);

        // This goes through super.put, because this class's put would ignore a new length once the
        // array field exists.
        internalPutArrayLength(Msg_InnerMsgs, nextPos + 1);
        putArrayOfByte(Msg_InnerMsgs + ":" + nextPos, data);

        // mark the message as added to a multi message
        inner.putAscii("\u00b2", "InnerMessage");
    }

    /**
     * Dump this message - overridden to translate the timeStamps to an array.
     * @return            A byte array
     * @exception Exception Exception
     */
    public byte[] dump() throws Exception {
        // The inner timestamps are held in msgTimes and written to the IDs field only here, so
        // that restore can rebuild msgTimes.
        internalPutLongArray(Msg_InnerMsgIDs, vectorToLongArray(msgTimes));
        return super.dump();
    }
    /**
     * Restore message from a byte stream.
     * Over-ridden to store inner messages
     *
     * @param data input data
     * @param complete is this data complete?
     * @param reconstruct  does the message wrap a reconstituted message
     * @exception Exception Exception
     */
    public void restore(byte[] data, boolean complete, boolean reconstruct) throws Exception {
        super.restore(data, complete, reconstruct);

        // Re-set the controlData field variables here

        msgTimes.removeAllElements();
        if (contains(Msg_InnerMsgIDs))
        {
            long[] longs = getArrayOfLong(Msg_InnerMsgIDs);
            if (longs != null)
            {
                for (int i = 0; i < longs.length; i++)
                    msgTimes.addElement(new Long(longs[i]));
            }
        }
    }
    /**
     * getInnerMessageCount
     * @return the number of inner messages.
     * @exception Exception Exception
     */
    public final int getInnerMessageCount() throws Exception {
        // The count comes from msgTimes, not from the stored byte slots. eraseBytes does not
        // change it.
        return msgTimes.size();
    }
    /**
     * Convert a vector of Long into a long array.
     * @param vector vector
     * @return the long arrray.
     */
    private static final long[] vectorToLongArray(java.util.Vector vector) {
        long[] longs = new long[vector.size()];
        for (int i = 0; i < longs.length; i++)
            longs[i] = (Long)vector.elementAt(i);
        return longs;
    }

    /**
     * Get the message UID fields, these being
     * the timeStamp and the Origin Queue manager plus the Inner
     * message unique times in this case.
     * @return              the fields.
     * @exception Exception Exception
     */
    public final MQeFields getMsgUIDFields() throws Exception {
        // The superclass throws error 12 when no origin is set.
        MQeFields msgID = super.getMsgUIDFields();

        msgID.putArrayOfLong(Msg_InnerMsgIDs, vectorToLongArray(msgTimes));
        return msgID;
    }
    /**
     * Guard against modification of the inner message fields.
     * Once set, they are not replaced.
     * <p>
     * This works for put and internalPut.
     *
     * @param fieldName   of the field
     * @param field the    field
     */
    protected void put(String fieldName, Object field) {
        // Once present, the inner-message array and IDs fields are not replaced through put.
        // Internal writes that must update them use super.put.
        if ((fieldName.equals(Msg_InnerMsgIDs) && contains(Msg_InnerMsgIDs))
            || (fieldName.equals(Msg_InnerMsgs) && contains(Msg_InnerMsgs)))
                return;

        super.put(fieldName, field);
    }
    /**
     * Set arrayLength, internally.
     *
     * @param fieldName   of the field
     * @param len   the    length
     * @exception Exception Exception
     */
    private void internalPutArrayLength(String fieldName, int len) throws Exception {
        super.put(fieldName, new MQeField(fieldName, MQeField.TypeArrayLength, len));
    }
    /**
     * Set an array of Longs.
     *
     * @param fieldName name of the field
     * @param data the data
     * @exception Exception Exception
     */
    private void internalPutLongArray(String fieldName, long data[]) throws Exception {
        super.put(fieldName, new MQeField(fieldName, MQeField.TypeArrayOfLong, data));
    }
    /**
     * Reset the Message unique fields for a re-send by getting a new timeStamp
     * and removing the origin Queue manager; the inner message times are renewed too.
     * @exception Exception Exception
     */
    public final void resetMsgUIDFields() throws Exception {
        // The count is kept and each inner gets a fresh value from msgUniqueValue. The new times
        // still rise in index order. The stored inner bytes are untouched.
        super.resetMsgUIDFields();
        int nmsg = msgTimes.size();
        msgTimes.removeAllElements();
        for (int i = 0; i < nmsg; i++)
        {
            msgTimes.addElement(new Long(MQeMsgObject.msgUniqueValue()));
        }
    }

    /**
     * Get an Inner message.
     *
     * @param pos  index of the inner message.
     * @return the inner message.
     * @exception Exception Exception
     */
    public final MQeMsgObject getInnerMessage(int pos) throws Exception
    {
        // Each call rebuilds a new object from the bytes at pos. The caller's changes do not reach
        // this message.
        MQeMsgObject inner = (MQeMsgObject)MQeFields.reMake(
                         getArrayOfByte(Msg_InnerMsgs + ":" + pos), null);
        Long time = (Long)msgTimes.elementAt(pos);
        // The stored bytes were dumped without a timestamp, so this put is accepted. The time
        // comes from the same index in msgTimes.
        inner.putLong("\u00b4", time.longValue() );

        // The member is set directly because the byte rebuild did not supply it.
        inner.timeStamp = time.longValue();

        // Now copy in any global fields not set in Inner

        Enumeration names = fieldTable.keys();
        String fname;
        while(names.hasMoreElements())
        {
            fname = (String)names.nextElement();
            if (inner.fieldTable.containsKey(fname)
                || fname.equals(Msg_InnerMsgs)
                || fname.equals(Msg_InnerMsgIDs)
                || fname.startsWith(Msg_InnerMsgs + ":")
                || fname.startsWith(Msg_InnerMsgIDs + ":")
                )
                continue;
            // Outer fields pass through the inner's put guard. The inner already has its
            // timestamp, so the outer timestamp is never copied. The outer origin is copied,
            // because the stored bytes were dumped before the inner was marked.
            inner.put(fname, fieldTable.get(fname));
        }

        return inner;
    }
    /**
     * This method extracts the UID Fields for the inner messages, i.e. the timeStamps
     * and the originMQMgr.
     *
     * @param msgIDs       a list of message UID fields
     * @param pos be the offset into the array of longs
     * @return the set of field including the origin Queue manager and the specific long timeStamp
     * @exception Exception Exception
     */
    protected static final MQeFields getInnerMsgUIDField(MQeFields msgIDs, int pos) throws Exception
    {
        MQeFields inner = new MQeFields();
        // Only the origin is copied. The timestamp is taken from the IDs array at pos.
        inner.copy(msgIDs, true, "\u00b2");

        inner.putLong("\u00b4", msgIDs.getArrayOfLong(Msg_InnerMsgIDs)[pos] );
        return inner;
    }
    /**
     * This clears all fields and the inner message times, and assigns a new timeStamp.
     * @exception Exception Exception
     */
    public final void clear() throws Exception {
        // Emptying the table also lifts the put guards, so a new timestamp field can be written.
        fieldTable.clear();
        timeStamp = MQeMsgObject.msgUniqueValue();      // Get message number
        putLong("\u00b4", timeStamp);
        msgTimes.removeAllElements();
    }

    /**
     * Message level attributes are not supported; a non-null attribute is rejected.
     * @param attr attributes.
     * @exception Exception Exception
     */
    public final void setAttribute(MQeAttribute attr) throws Exception
    {
        // Null is accepted and does nothing.
        if (attr != null )
        {
            throw new MQeException(MQeExceptionCodes.Except_NotSupported,
                "Multimessages cannot have message level attributes");
        }
    }
    /**
     * eraseBytes - remove the bytes of the inner message at an index
     *
     * @param   index - message to be removed from message array
     *
     */
    protected void eraseBytes(int index) {
        // Only the bytes go. The array length and msgTimes stay as they were, so the other inners
        // keep their indices and the count.
        delete(MQeMultiMsgObject.Msg_InnerMsgs + ":" + index);
    }

}
