package com.ibm.mqe.messagestore;

import com.ibm.mqe.MQe;
import com.ibm.mqe.MQeAbstractMessageStore;
import com.ibm.mqe.MQeAdapter;
import com.ibm.mqe.MQeAttribute;
import com.ibm.mqe.MQeException;
import com.ibm.mqe.MQeExceptionCodes;
import com.ibm.mqe.MQeFields;
import com.ibm.mqe.MQeMessageStoreException;
import com.ibm.mqe.MQeMsgObject;
import com.ibm.mqe.MQeQueue;
import com.ibm.mqe.MQeQueueRule;
import com.ibm.mqe.MQeTrace;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Message store class.
 */
public class MQeMessageStore
    implements MQeAbstractMessageStore
{

    // The highest priority that a message may be assigned.   
    protected final static int HIGHEST_PRIORITY = 9;

    // The lowest priority that a message may be assigned.   
    protected final static int LOWEST_PRIORITY = 0;
    
    // The number of different priority classes.   
    protected final static int NUMBER_OF_PRIORITIES = HIGHEST_PRIORITY - LOWEST_PRIORITY + 1;

    //
    //  Define the beginning of the message(s).  This is one more than
    //  the last defined element.
    //  
    protected final static int START_OF_MESSAGES = NUMBER_OF_PRIORITIES;

    private final static String MESSAGE_FILE_EXTENSION = ".Msg";

    private final static String CACHED_INDEX_FILE_EXTENSION = ".MQe";
    
    public static short[]          version = {2, 0, 2, 6};

    private MQeAdapter             msgLog = null;

//      The array of dummy linked list index entries that will be used to
//      first anchor IndexEntry objects according the their respective
//      priorities, and then link these anchor entries for searching.
    private MQeIndexEntry[]        endOfPriority;

    //  
    //  Records the last timestamp seen for each queue manager for
    //  which we have received a message.
    //  
    private final Hashtable        latestMessageTable = new Hashtable();

//      Highest ordinal issued or recovered so far; new ordinals are
//      generated above it so that no two entries share an ordinal.
    private long                   currentOrdinal = 0L;

    private MQeMessageStoreException
                                   lastException = null;

    /**
     * Must stay within 0..9, because it becomes the anchor index in addEntry.
     */
    private byte                   defaultPriority = 4;

    private long                   expiryInterval = 0L;

    private String                 queueManagerName;

    private String                 queueName;

    private MQeQueueRule           queueRule;

    /**
     * -1 means no limit on the message count.
     */
    private int                    qMaxMsgs = -1;

    /**
     * -1 means no limit on the message size.
     */
    private int                    qMaxMsgSize = -1;

    //
    //  Since there may be multiple callers to getPendingMessage
    //  which will cause state changes in the index entries for
    //  whatever pending message is found, that section of the
    //  code must be exclusive between them.
    //  
    private final Object           pendingMessageLock = new Object();
    
    private MQeQueue               parent;
    
    /*  
     * This vector contains the names (without extension) of files
     * that are either missing a cached index file or missing a
     * message file.
     */
    private Vector                 orphans;
   
    private final void _transmuteException (Exception anyException)
        throws MQeMessageStoreException
    {
        MQeMessageStoreException targetException =
            new MQeMessageStoreException (anyException);

        // Only a non-recoverable failure is kept. From then on every method that calls
        // _assertLastException throws it until close clears it. This method always throws.
        if ( !targetException.isRecoverable() ) lastException = targetException;

        MQeTrace.trace (this, (short)-9301, 32769L, queueName,
            queueManagerName, targetException, anyException);

        throw targetException;
    }

    private final void _assertLastException ()
        throws MQeMessageStoreException
    {
        // Rethrows the same stored exception object on each call.
        if ( null != lastException ) {

            MQeTrace.trace (this, (short)-9302, 32769L, queueName,
                queueManagerName, lastException);

            throw lastException;
        }
    }

    private final void __printIndex ()
    {
        System.out.println ("\nstart");

        MQeIndexEntry  nextEntry = endOfPriority [START_OF_MESSAGES]; 
        while ( null != nextEntry ) {
            System.out.println ("\t"+nextEntry);
            nextEntry = nextEntry.getNextEntry();
        }
        System.out.println ("end\n");
    }

    final long getNextOrdinal () 
    {
        // Pre-increment: after recovering ordinals up to 57, the next put gets 58. Callers hold
        // this object's monitor, as putMessage does.
        return ++currentOrdinal;
    }

//      addEntry is synchronized so that no other thread walking the
//      linked list sees a partly inserted entry.
    final synchronized void addEntry(MQeIndexEntry newIndexEntry)
    {
        MQeTrace.trace (this, (short)-9367, 4L);

        // Make a note of the message's timestamp if it is the latest message from this qmgr
        String  messageQmgr = newIndexEntry.getMsgOriginQMgr();
        long msgTimestamp = newIndexEntry.getMsgTime();
        Hashtable latestMessageTable = getLatestMessageTable();

        Long timestamp = (Long)latestMessageTable.get(messageQmgr);
        // Only a strictly newer timestamp replaces the stored one. The table is never cleared in
        // this class, not even by close.
        if (timestamp == null || timestamp < msgTimestamp) latestMessageTable.put(messageQmgr, new Long(msgTimestamp));

        byte  messagePriority = newIndexEntry.getPriority();
        long  messageOrdinal = newIndexEntry.getOrdinal();


        // Entries of priority p sit between anchor p+1 and anchor p, in ascending ordinal order.
        // The walk starts at the last entry before anchor p and steps backward past every entry
        // with a larger ordinal. It inserts after the first entry whose ordinal is not larger, so
        // an out-of-order ordinal still lands in sequence. messagePriority must be 0..9; 10 would
        // index the head anchor.
        MQeIndexEntry  nextEntry = endOfPriority[messagePriority].getPreviousEntry();
        long nextOrdinal = nextEntry.getOrdinal();

        while ( nextOrdinal > messageOrdinal ) {
            nextEntry = nextEntry.getPreviousEntry();
            nextOrdinal = nextEntry.getOrdinal();
        }

        newIndexEntry.linkInsertAfter (nextEntry);

        MQeTrace.trace(this, (short)-9368, 8L);
    }

    private boolean _allowMessageTransmit(MQeMsgObject message, String destinationQMgr)
        throws Exception {
// Calls the Queue Rule (if any) to indicate that the message should
// be transmitted to the specified queue manager.  The default operation of
// this method is to positively respond to this request.

        boolean ok = true;
        // If the queue rule fails (throws anything), the message is not transmitted.
        try {
            if ( null!= getQueueRule() ) {
                // Any Throwable from the rule counts as a refusal; it is traced, never propagated.
                ok = getQueueRule()._transmitMessage(message, destinationQMgr);
            }
        }
        catch ( Throwable anyException ) {
            ok = false;
        }
        if ( !ok ) {
            MQeTrace.trace(this, (short)-9300, 2097152L, destinationQMgr);
        }

        return ok;
    }
    
    private final synchronized MQeIndexEntry _alreadyExists (MQeFields uidMsgFields)
        throws Exception
    {
// This method checks to see if a message is already in the queue.  If
// this is the case, it returns the instance of the message it found in return.
// Otherwise it returns null.

        MQeIndexEntry  oldEntry = null;

        // If this message is newer than anything held from its queue manager
        // it cannot be a duplicate, so get us out of here as quickly as possible!
        try {
            long msgStamp = uidMsgFields.getLong ("\u00b4");
            String msgQmgrName = uidMsgFields.getAscii ("\u00b2");  
            Hashtable latestMessageTable = getLatestMessageTable();
            Long latestStamp = (Long)latestMessageTable.get(msgQmgrName);
            // The table holds the newest timestamp added from each queue manager. A message
            // strictly newer than that cannot already be here, so the linear scan is skipped. A
            // queue manager with no entry in the table falls through to the scan.
            if (latestStamp != null && latestStamp < msgStamp)
                return null;
        }
        catch (Exception e)
        {
// The fields could not be read; fall back to the linear search below.
        }//try
        // if not found above then look using a linear search of each message file
        MQeIndexEntry  nextEntry = _firstEntry();
                                                      
        while ( null == oldEntry  &&  null != nextEntry ) {
                                  
            if ( nextEntry.matches(uidMsgFields) ) oldEntry = nextEntry;
            else nextEntry = nextEntry.getNextEntry();
        }

        return oldEntry;

    }

    private MQeIndexEntry _createNewIndexEntry()
    {
// This function creates a new index entry for the queue store.
        MQeIndexEntry   newIndexEntry;

        newIndexEntry = new MQeIndexEntry();
        newIndexEntry.setParent(this);
        return newIndexEntry;
    }
    
    private final synchronized MQeMsgObject _findPendingMessage (MQeIndexEntry[] retEntryHolder,
                                                                 String           destinationQMgr,
                                                                 byte             desiredLockState)
        throws Exception
    {
// Iterates through (synchronously) the index entries until an index entry is
// for the requested destination and is in the desired lock state. Once found,
// a message object is built and returned.  If a message is not found, a null
// is returned in its place.
// Note that the caller must make sure that (s)he will not be put into conflict
// by transition some other message's lock state.    

        MQeMsgObject  messageObject = null;

        MQeTrace.trace(this, (short)-9363, 4L, destinationQMgr);

        MQeIndexEntry  nextEntry = _firstEntry();

        while ( null != nextEntry  &&  null == messageObject ) {
            MQeIndexEntry  targetEntry = nextEntry;
            
            // The successor is read before the entry is examined, so the walk continues even if
            // the entry changes its links. Expired entries are passed over.
            nextEntry = targetEntry.getNextEntry();
            if ( !targetEntry.messageExpired() ) {
                messageObject = targetEntry.getPendingMessage (destinationQMgr,
                                                               desiredLockState);
            }
            // retEntryHolder[0] is written only on a match; when nothing is found the holder keeps
            // its earlier value.
            if ( null != messageObject ) retEntryHolder[0] = targetEntry;
        }

        MQeTrace.trace(this, (short)-9365, 8L);

        return messageObject;
    }

    private final MQeIndexEntry _firstEntry ()
    {
        return endOfPriority[START_OF_MESSAGES].getNextEntry();
    }

    private final MQeMsgObject _getPendingMessageConfirming (String destinationQMgr)
        throws Exception
    {
// First tries to find a message that is confirming its PUT operation.  If
// that is not found, it passes the responsibility of finding (or not) a message
// to transmit to _getPendingMessageUndefined().

        MQeMsgObject           returnObject = null;
        MQeIndexEntry[]        retEntryHolder = { null };

        _trace (-9340, destinationQMgr, 2097152L);

        returnObject = _findPendingMessage (retEntryHolder, destinationQMgr,
                                            (byte) -13);

        if ( null == returnObject ) {
            returnObject = _getPendingMessageUndefined (destinationQMgr);
            if ( null == returnObject ) 
                _trace (-9341, destinationQMgr, 2097152L);

            return returnObject;
        }

        _trace (-9342, returnObject);

        //  
        //  Tell any queue rule that it's fate is about to be moved.
        //  
        if ( null!= getQueueRule() ) {

            // The queue rule gets the entry's destination queue and the requested queue manager.
            // Each falls back to this store's own name when null.
            String  queueName = retEntryHolder[0].getMsgDestQueue();
            if ( null == queueName ) queueName = this.queueName;
            String  qmgrName = destinationQMgr;
            if ( null == qmgrName ) qmgrName = this.queueManagerName;

            getQueueRule().messageMoved (returnObject, qmgrName, queueName);
        }

        // Remove the confirmed entry, then look for the next message
        // for this destination that is ready to transmit.
        retEntryHolder[0].linkUnlink();

        // The confirmed entry has just been unlinked. This search replaces retEntryHolder[0] only
        // if a ready (state 0) message for the destination is found.
        returnObject = _findPendingMessage (retEntryHolder, destinationQMgr,
                                            (byte) 0);

        if ( null == returnObject ) {
            _trace (-9343, destinationQMgr, 2097152L);
        }
        else if ( !_allowMessageTransmit(returnObject, destinationQMgr) ) {
            _trace (-9345, returnObject);
            returnObject = null;
        }
        else {
            _trace (-9344, returnObject);
            // The entry is locked as transmitting only after the rule allows it. A refused message
            // stays in state 0.
            retEntryHolder[0].setLockStateTransmiting();
            returnObject.putByte("\u00b0LT",
                                 (byte) -15);
        }

        return returnObject;
    }

    private final MQeMsgObject _getPendingMessageTransmitting (String destinationQMgr)
        throws Exception
    {
// First tries to find a message that is transmitting.  If that is not found,
// it looks for one that is confirming its transmission.  If both of those fail,
// it passes the responsibility of finding (or not) a message to transmit to
// _getPendingMessageUndefined(). 

        MQeMsgObject           returnObject = null;
        MQeIndexEntry[]        retEntryHolder = { null };

        _trace (-9330, destinationQMgr, 2097152L);

        returnObject = _findPendingMessage (retEntryHolder, destinationQMgr,
                                            (byte) -15);
        if ( null == returnObject ) {
            returnObject = _findPendingMessage (retEntryHolder, destinationQMgr,
                                                (byte) -13);
            if ( null != returnObject ) {
                _trace (-9331, returnObject);
                // A message already confirming is returned again unchanged; its entry state is not
                // touched and the rule is not consulted.
                returnObject.putByte( "\u00b0LT",
                                      (byte) -13);
            }
            else {
                _trace (-9332, destinationQMgr, 2097152L);
                returnObject = _getPendingMessageUndefined (destinationQMgr);
            }
        }
        else if ( !_allowMessageTransmit(returnObject, destinationQMgr) ) {
            _trace (-9335, returnObject);
            returnObject = null;
        }
        else {
            _trace (-9333, returnObject);
            // A transmitting message the rule allows moves to confirming. A refused one stays
            // transmitting.
            retEntryHolder[0].setLockStateConfirmingTransmission();
            returnObject.putByte( "\u00b0LT",
                                  (byte) -13);
        }
        return returnObject;
    }

    private final MQeMsgObject _getPendingMessageUndefined (String destinationQMgr)
        throws Exception
    {

// Provides the base (default) code for finding a message that needs to be
// transmitted or modified. First looks for a message that is confirming its
// PUT.  If that is not found, it looks for a message that is transmitting,
// and flags it for recovery.  If both of those messages are not found, it
// looks for a message that is ready for transmission and locks it for
// transmitting.

        MQeMsgObject           returnObject = null;
        MQeIndexEntry[]        retEntryHolder = { null };

        _trace (-9320, destinationQMgr, 2097152L);

        returnObject = _findPendingMessage (retEntryHolder, destinationQMgr,
                                            (byte) -13);

        if ( null == returnObject ) {
            returnObject = _findPendingMessage (retEntryHolder, destinationQMgr,
                                                (byte) -15);
            if ( null != returnObject ) {
                if ( !_allowMessageTransmit(returnObject, destinationQMgr) ) {
                    _trace (-9322, returnObject);
                    returnObject = null;
                }
                else {
                    _trace (-9321, returnObject);
                    // A message found still transmitting is returned with the recovery flag set,
                    // and its entry state is left unchanged.
                    returnObject.putBoolean("\u00b9", true);
                    returnObject.putByte( "\u00b0LT",
                                          (byte) -15);
                }
            }
            else {
                returnObject = _findPendingMessage (retEntryHolder, destinationQMgr,
                                                    (byte) 0);
                if ( null != returnObject ) {
                    _trace (-9323, returnObject);
                    if ( !_allowMessageTransmit(returnObject, destinationQMgr) ) {
                        _trace (-9325, returnObject);
                        returnObject = null;
                    }
                    else {
                        _trace (-9324, returnObject);
                        // Locking happens only after the rule allows it, so a refused message
                        // remains ready for a later search.
                        retEntryHolder[0].setLockStateTransmiting();
                        returnObject.putByte( "\u00b0LT",
                                              (byte) -15);
                    }
                }
                else  {
//  
//  Nothing to do.
//  
                    _trace (-9326, destinationQMgr, 2097152L);
                }
            }
        }
        else {
            _trace (-9327, returnObject);
            // A confirming entry is only re-tagged -13 on the returned copy; its index state does
            // not change here.
            if ( !_allowMessageTransmit(returnObject, destinationQMgr) ) {
                _trace (-9328, returnObject);
                returnObject = null;
            }
            else
                returnObject.putByte( "\u00b0LT",
                                      (byte) -13);
        }
        return returnObject;
    }

    final synchronized MQeFields _readObjectFile (String fileName)
        throws Exception
    {
        // Read the fields object stored in the specified file.
        MQeFields  newFields;  

        // A single adapter serves every file. open, read and close must not interleave with
        // another file's, hence the synchronized method.
        msgLog.open (fileName);
        newFields = (MQeFields)msgLog.readObject(null);
        msgLog.close (null);

        return newFields;
    }

    void _trace (int traceType, MQeMsgObject messageObject)
    {
        // 0x202000 is the same mask the other overloads build from 2097152.
        if ((MQeTrace.getFilter() & 0x202000L) > 0 ) {                   
            if ( null != messageObject ) {           
                
                Long  timeStampObj = new Long(messageObject.getTimeStamp());
                
                String qmgrStr = messageObject.getOriginQMgr();
                MQeTrace.trace (this, (short)traceType, 2105344L, queueName,
                    queueManagerName, qmgrStr, timeStampObj);
            }
            else {
                MQeTrace.trace (this, (short)traceType, 2105344L, queueName,
                    queueManagerName, "none", "-1");
            }
        }
    }

    void _trace (int traceType, Object parameter1, Object parameter2, long traceLevel)
    {
        // 0x2000 is always added, so a level of 0x200000 (2097152) is checked against the filter
        // as 0x202000 (2105344).
        long  checkedLevel = traceLevel | 0x2000L;

        if ((MQeTrace.getFilter() & checkedLevel) > 0 )
            MQeTrace.trace (this, (short)traceType, checkedLevel, queueName,
                queueManagerName, parameter1, parameter2);

        return;
    }

    void _trace (int traceType, Object parameter1, long traceLevel)
    {
        long  checkedLevel = traceLevel | 0x2000L;

        if ((MQeTrace.getFilter() & checkedLevel) > 0 )
            MQeTrace.trace (this, (short)traceType, checkedLevel, queueName,
                queueManagerName, parameter1);

        return;
    }

    final synchronized void _writeObjectFile (MQeFields newFields, String fileName)
        throws Exception
    {
        msgLog.open (fileName);
        msgLog.writeObject (null, newFields);
        msgLog.close (null);
    }

    /**
     * Build the name of the directory that holds the message data.
     * @param parent The parent directory.
     * @param qmgrName The queue manager name.
     * @param queueName The name of the queue.
     */
    protected String buildStoreDirName (String parent, String qmgrName, String queueName)
    {
        // For example, parent "A:/d/", queue manager "QM" and queue "Q" give "A:/d/QM/Q/" when the
        // separator is "/". Several queue managers can therefore share one parent.
        return parent+qmgrName+MQe.fileSeparator()+queueName+MQe.fileSeparator();
    }

    /**
     * Close the message store.
     * The next open of this store re-scans the persistent store.
     */
    public final void close ()
    {
        // Dropping the anchors means every list walk needs open to be called again. Clearing
        // lastException makes the store usable after that reopen.
        if ( null != msgLog ) msgLog.deActivate();
        msgLog = null;
        endOfPriority = null;
        lastException = null;
    }

    /** 
     * Confirm the operations performed under a transaction on every
     * message in the store.
     * @param tranId The transaction identifier whose operation should be confirmed.
     */
    public final synchronized void  confirm (long  tranId)
        throws MQeMessageStoreException
    {
        _assertLastException();

        MQeIndexEntry  nextEntry;
                    
        try {
            nextEntry = _firstEntry();
      
            while ( null != nextEntry ) {
                MQeIndexEntry  targetEntry = nextEntry;
                        
                // The successor is read before calling confirm, so the walk goes on even if
                // confirm unlinks the entry.
                nextEntry = targetEntry.getNextEntry();
                targetEntry.confirm (tranId);
            }
        }
        catch ( Exception anyException ) { _transmuteException(anyException); }

        return;
    }

    /**
     * Confirm any get-message operations to be performed.
     * @param messageOriginQMgr Name of queue manager for the originating message.
     * @param messageTimeStamp Identifies a unique encounter with the given queue manager.
     * @exception MQeMessageStoreException
     * @return true if a matching message was confirmed.
     */
    public final synchronized  boolean  confirmGetMessage (String  messageOriginQMgr,
                                                           long  messageTimeStamp)
        throws MQeMessageStoreException
    {
        boolean   confirmed = false;

        _assertLastException();
                    
        try {
            MQeIndexEntry  nextEntry = _firstEntry();
          
            // Stops at the first entry that reports a confirmation; at most one message is
            // affected.
            while ( !confirmed && null != nextEntry ) {
                confirmed = nextEntry.confirmGetMessage (messageOriginQMgr,
                                                         messageTimeStamp);
                if ( !confirmed ) nextEntry = nextEntry.getNextEntry();
            }
        }
        catch ( Exception anyException ) { _transmuteException(anyException); }

        return confirmed;
    }

    /**
     * Confirm any put-message operations to be performed.
     * @param messageOriginQMgr Name of queue manager for the originating message.
     * @param messageTimeStamp Identifies a unique encounter with the given queue manager.
     * @exception MQeMessageStoreException
     * @return new message, or null if no matching message was confirmed.
     */
    public final synchronized MQeMsgObject  confirmPutMessage (String  messageOriginQMgr,
                                                               long  messageTimeStamp)
        throws MQeMessageStoreException
    {
        MQeMsgObject   newMessage = null;

        _assertLastException();
        try {
                
            MQeIndexEntry  nextEntry = _firstEntry();
                        
            // Stops at the first entry that returns a message.
            while ( null == newMessage && null != nextEntry ) {
                newMessage = nextEntry.confirmPutMessage (messageOriginQMgr, messageTimeStamp);
                if ( null == newMessage ) nextEntry = nextEntry.getNextEntry();
            }
        }
        catch ( Exception anyException ) { _transmuteException(anyException); }

        return newMessage;
    }

    /**
     * Copy index fields.
     * @param  msg1 message whose indexed fields are to be copied
     * @param  msg2 target message.
     */
    public final void copyIndexedFields (MQeMsgObject msg1, MQeMsgObject msg2)
    {
        MQeIndexEntry.CopyIndexedFields(msg1, msg2);
    }

    /**
     * Try to delete an identified message.
     * @param messageOriginQMgr Name of queue manager for the originating message.
     * @param messageTimeStamp Identifies a unique encounter with the given queue manager.
     * @param lockId Lock id of the get that locked the message.
     * @exception MQeMessageStoreException
     * @return True if operation succeeded.
     */
    public final synchronized  boolean  deleteMessage (String  messageOriginQMgr,
                                                       long  messageTimeStamp,
                                                       long  lockId)
        throws MQeMessageStoreException
    {
        boolean found = false;

//          Find the index entry that we want to delete.
//          This operation has to be done on an atomic nature, so we make
//          sure that only one thread at a time is doing it.

        _assertLastException();

        try {
            MQeIndexEntry  nextEntry = _firstEntry();

            // At most one entry is deleted: the first that reports success.
            while ( !found && null != nextEntry ) {
                found = nextEntry.deleteMessage (messageOriginQMgr, messageTimeStamp, lockId);
                if ( !found ) nextEntry = nextEntry.getNextEntry();
            }
        }

        catch ( Exception anyException ) { _transmuteException(anyException); }
        return found;
    }

    /**
     * Get priority of any new message to be put on the queue when no priority is specified.
     *
     * Only messages which do not specify a valid priority
     * will be assigned this priority.
     *
     * @return The state of this property.
     */
    public final byte  getDefaultPriority ()
    {
        return defaultPriority;
    }

    /**
     * Get expiry interval on a per-QueueStore basis.
     *
     * @return The state of this property.
     */
    public final long  getExpiryInterval ()
    {
        return expiryInterval;
    }

    /**
     * Return the last exception that may have occured
     * due to a critical error.
     * Once such an error has occurred this message queue is
     * unusable until it is closed.
     *
     * @return The state of this MQeMessageStore.
     * @see com.ibm.mqe.MQeMessageStoreException
     */
    public final MQeMessageStoreException  getLastException ()
    {
        return lastException;
    }
    
    /**
     * Get the Hashtable containing the latest timestamp
     * from each queue manager for which we hold a message
     * @return the latestMessageTable
     */
    protected final Hashtable getLatestMessageTable() {
        return latestMessageTable;
    }

    /**
     * Get the message Log adapter.
     * @return The MQeAdapter or null if none available.
     */
    final MQeAdapter getMsgLog() {
        return msgLog;
    }

    /**
     * Get number of messages in the queue.
     * Some of these may be being processed as active transactions.
     * @return The number of messages.
     */
    public final synchronized  int  getNumberOfMessages ()
    { 
        MQeIndexEntry  nextEntry = _firstEntry();
        int            entriesChecked = 0;

        while ( null != nextEntry ) {
            MQeIndexEntry  targetEntry = nextEntry;

            nextEntry = targetEntry.getNextEntry();

//          If a message has already expired, we don't count it
//          so that the queue will fill up properly.
            if ( !targetEntry.messageExpired() ) {
                entriesChecked++;
            }
        }

        // The walk from _firstEntry also passes the ten anchors 9 down to 0. Subtracting
        // START_OF_MESSAGES (10) removes them, so the result is right only while anchors count as
        // not expired. For example, 13 counted entries give 3 messages.
        return entriesChecked - START_OF_MESSAGES;
    }
    
    /**
     * Count the expired messages in the queue.
     * @return The number of expired messages.
     */
    public final synchronized int purgeExpiredMessages()
    {
        MQeIndexEntry next = _firstEntry();
        int count = 0;
        
        while(next != null) {
            // Anchors are skipped. This method only counts expired messages; it does not remove
            // them.
            if(! next.isDummyEntry()) {
                if(next.messageExpired()) {
                    count = count + 1;
                }
            }
            next = next.getNextEntry();
        }
        return count;
    }

    /**
     * Try to retrieve the next message from the queue.
     * Called by the queue messsage pump to select next messsage to be transmitted.
     * @param destinationQMgr Name of target queue manager for the message.
     * @param messageStatus state of the message that should be looked for.
     * @exception MQeMessageStoreException If unable to read the message.
     * @return the message or null if no message available at this time.
     */
    public final MQeMsgObject getPendingMessage (String destinationQMgr,
                                                 byte   messageStatus)
        throws MQeMessageStoreException
    {
        MQeMsgObject   transitMessage = null;

        _assertLastException();

        //  The following synchronized section asserts that no two threads
        //  can enter and effect the contents of the message queue at the
        //  same time.  Since we modify state in the entries found in this
        //  section of code, we have to be insure that some other pending
        //  message search does not get in, and return a message in a state
        //  that we are going to alter.

        synchronized (pendingMessageLock) {

            // pendingMessageLock keeps only concurrent getPendingMessage callers apart. Each
            // _findPendingMessage call takes and releases this object's monitor on its own, so
            // synchronized methods such as putMessage or deleteMessage may run between two
            // searches. The lock order is always pendingMessageLock first, then this.
            try {
                switch ( messageStatus ) {

                case -15:

                    transitMessage = _getPendingMessageTransmitting (destinationQMgr);
                    break;

                case -13:

                    transitMessage = _getPendingMessageConfirming (destinationQMgr);
                    break;

                case -1:
                    transitMessage = _getPendingMessageUndefined (destinationQMgr);
                    break;

                // An unrecognised status is traced and handled exactly like -1.
                default:
                    _trace (-9310, destinationQMgr, 2L);
                    transitMessage = _getPendingMessageUndefined (destinationQMgr);
                }
            }
            catch ( Exception anyException ) {
                //  Pass whatever wisdom we have gained back up the line
                _transmuteException( anyException ); 
            }
        }

        return transitMessage;
    }

    /**
     * Fetch the policy for acceptance of this message.
     * Will always return null if none was specified.
     */
    protected final MQeQueueRule getQueueRule()
    {
        return queueRule;
    }

    /**
     * Open msg queue.
     * This operation can take a significant time to perform since it may
     * involve a re-scan of a large persistent store.
     *
     * @param queueManagerName name of queue manager that owns the queue.
     * @param queueName name of queue.
     * @param parentDir name of the parent persistent storage area for all queues.
     * @param messageStoreParameters (may be used to modify operation of physical message store)
     * @exception MQeMessageStoreException if an error occurs.
     */
    public final void open (String        queueManagerName,
                            String        queueName,
                            String        parentDir,
                            MQeAttribute  messageStoreParameters)
        throws MQeMessageStoreException
    {
        this.queueManagerName = queueManagerName;
        this.queueName = queueName;
        this.orphans = new Vector();
        try {
            MQeTrace.trace (this, (short) -9356, 4L,
                            queueManagerName, queueName, parentDir);

            // This routine initializes the entire structure of the object index.  It sets up the
            // anchor entries as well as reading in and initializing the objects from the
            // cached index entries on the queue manager.
            long    nextOrdinal;

            // The NUMBER_OF_PRIORITIES anchor entries are used as N linked lists, where each
            // entry on one of these lists corresponds to one of the message objects saved in
            // the message file system at this point in time.
            endOfPriority = new MQeIndexEntry[NUMBER_OF_PRIORITIES+1];
            for ( int i = 0;
                  i < endOfPriority.length;
                  i++ ) {

                // NUMBER_OF_PRIORITIES+1 anchors: one per priority 0..9, plus the head at index
                // 10.
                endOfPriority[i] = _createNewIndexEntry();
                endOfPriority[i].setAsDummyEntry ((byte)i);
            }

            //  Link the dummy entries together into a single list.
            for ( int i = 1;
                  i < endOfPriority.length;
                  i++ ) {
                // Each anchor is linked in before the one below it, so the list reads 10, 9, 8,
                // ..., 1, 0. Anchor 10 (START_OF_MESSAGES) is the head, and _firstEntry() starts
                // at anchor 9.
                endOfPriority[i].linkInsertBefore(endOfPriority[i-1]);
            }

            // While recovering entries the ordinal counter is raised to the
            // highest ordinal found, so that newly generated ordinals do not
            // collide with recovered ones.

            //  Make sure we have a terminated directory name
            String  localParentDir = parentDir;  

            // A separator is appended so that buildStoreDirName can simply concatenate.
            if ( !localParentDir.endsWith (MQe.fileSeparator()) ) 
                localParentDir = localParentDir + MQe.fileSeparator();

//  Add in the queue manager and queue directories so we can 
//  allow multiple QMgrs against the same parent directory.
            String   storeDir = buildStoreDirName(localParentDir, this.queueManagerName, this.queueName);

            // The text before the first colon is passed to MQe.loadObject to get the adapter. A
            // directory without a colon fails the open with MQeException 3.
            int colonIndex = storeDir.indexOf(':');

            if ( colonIndex < 0 ) {
                throw new MQeException (MQeExceptionCodes.Except_Syntax, storeDir);
            }
            else {
                msgLog = (MQeAdapter)MQe.loadObject(storeDir.substring(0,colonIndex));
            } //  end of adapter loading

            msgLog.activate (storeDir, messageStoreParameters, "<UPDATE>", -1, -1);

            msgLog.control ("<FILTER>", getMessageFileExtension());
            String[] msgFiles = (String[])msgLog.control ("<LIST>", null);
            Hashtable  msgFileTable = new Hashtable();

            if ( null != msgFiles )
            {
                for ( int i = 0; i < msgFiles.length; i++ )
                {
                    String  fileName = msgFiles[i];

                    // Keys are lower-cased, so a message file and its cached index file pair up
                    // regardless of name case.
                    msgFileTable.put( fileName.toLowerCase(), fileName.toLowerCase() );
                }
            }

            msgLog.control ("<FILTER>", getCachedFileExtension());
            String[] cachedFiles = (String[])msgLog.control ("<LIST>", null);
            Hashtable  cachedFileTable = new Hashtable();

            if ( null != cachedFiles )
            {
                for ( int i = 0; i < cachedFiles.length; i++ )
                {
                    String  fileName = cachedFiles[i];

                    cachedFileTable.put( fileName.toLowerCase(), fileName.toLowerCase() );
                }
            }
         
            MQeTrace.trace (this, (short) -9357, 2097152L, storeDir);

            if ( null != cachedFiles ) 
            {
                MQeTrace.trace (this, (short) -9360, 2097152L, Integer.toString(cachedFiles.length));
                
                // This loop initializes all of the cached index entries.  This also
                // allows the system to recover all of its pending messages.
                for ( int     i = 0;
                      i < cachedFiles.length;
                      i++ ) 
                {
                    String  fileName = cachedFiles[i];
                    // This search is case-sensitive, so a file whose extension differs in case
                    // from getCachedFileExtension() is skipped here.
                    int spot = fileName.indexOf (getCachedFileExtension());
                    
                    if ( spot >= 0 ) 
                    {
                        String  root = fileName.substring(0,spot);
                        String  cachedFileName = root + getMessageFileExtension();
                        
                        // A cached index file without a message file is logged and recorded as an
                        // orphan root, and it is not loaded.
                        if ( msgFileTable.get( cachedFileName.toLowerCase() ) == null )
                        {
                            MQe.log ((byte) 2, 7131,
                                     cachedFileName);
                            
                            orphans.addElement( root );

                        } else {
                            _trace (-9303, fileName, 2097152L);

                            MQeIndexEntry  newIndexEntry = _createNewIndexEntry();
                            newIndexEntry.setFromFile (fileName);
                            
                            // If we haven't passed the expiration date for the entry, go
                            // ahead and add the message to the list.
                            if ( !newIndexEntry.messageExpired() ) 
                            {
                                // currentOrdinal is raised only from non-expired entries.
                                // getNextOrdinal then continues from the highest of those plus
                                // one.
                                nextOrdinal = newIndexEntry.getOrdinal();
                                if ( nextOrdinal > currentOrdinal ) 
                                    currentOrdinal = nextOrdinal;

                                addEntry (newIndexEntry);
                            }
                        }
                    }
                }
            } // if

            if ( null != msgFiles ) 
            {
                // This loop records the message files that have no cached index file.
                for ( int     i = 0;
                      i < msgFiles.length;
                      i++ ) 
                {
                    String  fileName = msgFiles[i];
                    int spot = fileName.indexOf (getMessageFileExtension());
                    
                    if ( spot >= 0 ) 
                    {
                        String  root = fileName.substring(0,spot);
                        String  inCacheFileName = root + getCachedFileExtension();
                        
                        // A message file without a cached index file is not loaded; only its root
                        // is remembered in orphans.
                        if ( cachedFileTable.get( inCacheFileName.toLowerCase() ) == null )
                        {
                            MQe.log ((byte) 2, 7132,
                                     inCacheFileName);
                            
                            orphans.addElement( root );
                        }
                    }
            }
            } // if
        }
        catch ( Exception anyException ) {
            // On any failure the adapter is deactivated and dropped, so a later call finds msgLog
            // null.
            if ( null != msgLog ) {
                msgLog.deActivate();
                msgLog = null;
            }
            _transmuteException (anyException);
        }
        finally {
            MQeTrace.trace (this, (short) -9359, 2097152L);
        }
    }

    /**
     * Put a message in the queue.
     * @param message The message object that you want the queue manager to perform the
     * PUT operation for.  
     * @param tranId The transaction identifier that the operation should be undone or commited under.
     * @exception MQeMessageStoreException
     * @exception MQeException if the queue is full or the message is too big.
     * @return true if the message was stored.
     */
     
    public final synchronized boolean putMessage( MQeMsgObject message, long tranId )
        throws MQeMessageStoreException, MQeException
    {
        boolean ok = true;

        byte   requestedPriority;

        MQeTrace.trace(this, (short)-9361, 4L);

        _assertLastException();

        try {

            MQeQueueRule queueRule = getQueueRule();

            if ( null==queueRule ) {
                //  check that the message store has not already reached capacity
                if ( qMaxMsgs != -1 ) {
                    // Capacity checks apply only when there is no queue rule; with a rule, the
                    // rule alone decides. -1 means no limit. The count excludes expired messages,
                    // so with qMaxMsgs 5 and 5 live messages the put is refused.
                    int numOfMessages = getNumberOfMessages();

                    //  throw exception if queue is at maximum capacity
                    if ( numOfMessages >= qMaxMsgs ) {
                        _trace (-9311, new Integer(qMaxMsgs), 2097152L);
                        throw new MQeException(-125, queueName()+" Queue" + " full");
                    }
                }
                if ( qMaxMsgSize != -1 ) {
                    // Size is the length of the dumped message. A message exactly qMaxMsgSize
                    // bytes long is accepted, and one byte more is refused.
                    byte[] messageData = message.dump();
                    int msgSize = messageData.length;

                    MQeTrace.trace(this, (short)-9371, 2097152L, new Integer(msgSize), new Integer(qMaxMsgSize));
                    //  throw exception if message size too big
                    if ( msgSize > qMaxMsgSize ) {
                        _trace (-9312, new Integer(msgSize), new Integer(qMaxMsgSize), 2097152L);
                        throw new MQeException(-126, queueName()+" message size");
                    }
                }
            }
            else {
                // The queue rule decides on the acceptance of the message.
                queueRule.putMessage (message, tranId);
            }

            // If we already have this message in the store, unlink the old entry.
            MQeFields  uidMsgFields = message.getMsgUIDFields();
            MQeIndexEntry  oldEntry = _alreadyExists(uidMsgFields);

            if ( null != oldEntry ) {
                MQeTrace.trace(this, (short)-9364, 2097152L);
                // The old entry leaves the index before the new one is added, so the store never
                // holds two entries for the same message identity.
                oldEntry.linkUnlink();

                // A message under recovery carries the pending recovery flag; drop it.
                if ( message.contains("\u00b9") ) {
                    message.delete("\u00b9");
                }
                else {
                    if ( null != queueRule )
                        // Tell the queue rule about the duplicate
                        queueRule._duplicateMessage (message, tranId);
                }
            }

            // See if the message specified a priority.
            byte userPriority = -1;
            try {
                if ( message.contains("\u00b3") ) {
                    userPriority = message.getByte("\u00b3");
                }
                // A missing priority leaves -1, which falls outside 0..9 and takes the default. So
                // does a value that cannot be read.
                if (  (userPriority < LOWEST_PRIORITY)
                      ||  (userPriority > HIGHEST_PRIORITY) ) {
                    userPriority = getDefaultPriority(); 
                }
            }
            catch ( Exception anyException ) {
                userPriority = getDefaultPriority(); 
            }

            // An ordinal is used up even when the new entry is already expired and is not added.
            // putMessage still returns true in that case.
            MQeIndexEntry  newIndexEntry = _createNewIndexEntry();
            newIndexEntry.setFromMessage (message, tranId, userPriority,
                                          getNextOrdinal());

            //  Only add the message if its not already expired.
            if ( !newIndexEntry.messageExpired() ) {
                MQeTrace.trace(this, (short)-9366, 2097152L);
                addEntry (newIndexEntry);
            }
        }
        catch(MQeException anyMQeException)
        {
            // Let the queue rule manager throw 'expected' exceptions
            throw anyMQeException;
        }
        catch ( Exception anyException ) {
            // Reached only for failures other than MQeException. Capacity, size and queue rule
            // exceptions pass straight out without setting lastException. _transmuteException
            // always throws, so false is never returned.
            ok = false;
            _transmuteException( anyException );
        }

        MQeTrace.trace(this, (short)-9362, 8L);
        return ok;
    }

    /**
     * Try to put a pending message.
     *
     * <p>A pending message (as returned by getPendingMessage) comes back
     * as MQeFields, meaning that it can be passed back to the MQeMessageStore.
     *
     * @param message message to put.
     * @param outcome holder for the message resulting from a confirmed put.
     * @exception MQeMessageStoreException
     * @return Updated messageFields to use on the confirm operation.
     */
    public final MQeFields  putPendingMessage (MQeMsgObject  message,
                                               MQeMsgObject[] outcome)
        throws MQeMessageStoreException
    {
        MQeFields  messageFields = null;
        _assertLastException();

        try {
            //   Marker transaction id used when re-entering a transmitted message.
            long tranId = -987654321;
            if ( null != message ) {

                // The fields returned to the caller carry the lock state handled, or -1 if it was
                // unknown.
                messageFields = message.getMsgUIDFields();

                //  Set up for unusual (undefined) state.
                byte   messageLockStatus = -1;

                // Retrieve the lock status of the message (if possible).
                if ( !message.contains("\u00b0LT") ) {

                    _trace (-9340, message);
                }
                else {

                    messageLockStatus = message.getByte ("\u00b0LT");
                    message.delete ("\u00b0LT");
                }// end else....

                // A message without the lock-state field keeps -1 and ends in the default branch.
                // The field is removed from the message before any branch runs.
                switch ( messageLockStatus ) {

                case -13:

                    MQeTrace.trace(this, (short)-9353, 2105344L,
                                   queueName(), queueManagerName());

                    long messageTimeStamp = 0L; 

                    messageTimeStamp = messageFields.getLong ("\u00b4");

                    outcome[0] = confirmPutMessage (messageFields.getAscii("\u00b2"),
                                                    messageTimeStamp);

                    messageFields.putByte( "\u00b0LT",
                                           (byte) -13 );
                    
                    _trace (-9354, outcome[0]);
                    break;

                case -15:


                    // The recovery flag is copied to the unwrapped message. When putMessage then
                    // finds the existing entry with the same identity, it drops the flag and
                    // replaces the entry instead of reporting a duplicate to the queue rule.
                    MQeMsgObject outMessageObject = message.unwrapMsgObject(null);
                    _trace (-9351, outMessageObject);

                    // Carry any pending recovery flag over to the unwrapped message.
                                              
                    if (message.contains("\u00b9"))
                       outMessageObject.putBoolean("\u00b9",
                                                   message.getBoolean("\u00b9"));                                              

                    // Re-enter it into the message store.
                    putMessage (outMessageObject, tranId);

                    messageFields.putByte( "\u00b0LT",
                                           (byte) -15 );

                    _trace (-9352, outMessageObject);
                    break;

                default:

                    // Unknown lock state: report it and mark the fields as undefined.
                    _trace (-9340, new Byte(messageLockStatus), 2L);
                    // For an unknown state nothing in the store is changed; only the returned
                    // fields are marked -1.
                    messageFields.putByte( "\u00b0LT", (byte) -1);
                }
            }

        }
        catch ( Exception anyException ) { _transmuteException(anyException); }

// Remove the pending recovery flag if any that had perhaps been set
// on the client by getPending message from the returned message fields

        if (null != messageFields && messageFields.contains("\u00b9")) messageFields.delete("\u00b9");

       return messageFields;
    }

    /**
     * Return the name of the associated queue manager
     */
    protected final String queueManagerName()
    {
        return queueManagerName;
    }

    /**
     * Return the name of the associated queue.
     */
    protected final String queueName( )
    {
        return queueName;
    }

    /** 
     * Reset the lock status of messages.
     * Queue reset in a controlled manner.
     * @exception MQeMessageStoreException
     */
    public final void resetLockedMsgs () 
        throws MQeMessageStoreException
    {
        _assertLastException();

        try {
           
            MQeIndexEntry  nextEntry = _firstEntry();
                        
            while ( null != nextEntry ) {

                nextEntry.undoLockState();

                nextEntry = nextEntry.getNextEntry();
            } // end while ( null != nextEntry )
        }
        catch ( Exception anyException ) {
            _transmuteException( anyException );
        }
    }

    /**
     * Set Default priority
     * Sets the priority of any new message to be put on the queue if none has been set.
     * Will only be used on messages that do not specify a priority.
     * @param newDefault Default priority of all new messages.
     */
    public final void setDefaultPriority (byte newDefault)
    {
        // No range check is done here, yet the value is later used as an anchor index, so it must
        // be 0..9.
        defaultPriority = newDefault;
    }

    /**
     * Set expiry interval for new messages.
     * <p>On a per QueueStore basis.
     * @param  newLifetime Default lifetime of all new messages in milliseconds.
     */
    public final void setExpiryInterval (long newLifetime)
    {
        expiryInterval = newLifetime;
    }

    /**
     * Set max size for new messages.
     * @param newMessageMaxSize Message maximum size.
     */
    public final void setMaxMessageSize(int newMessageMaxSize)
    {
        qMaxMsgSize = newMessageMaxSize;
        return;
    }

    /**
     * Set max number of messages for queue.
     * @param newQueueMaxSize Max number of messages.
     */
    public final void setMaxQueueSize(int  newQueueMaxSize)
    {
        qMaxMsgs = newQueueMaxSize;
        return;
    }

    /**
     * Set queue rule.
     * @param  newRule The desired state of the queue rule (null if you want it trivial).
     * This will control the use of this queue.
     */
    public final void setQueueRule (MQeQueueRule  newRule)
    {
        queueRule = newRule;
    }

    /**
     * Undo operations specific to a transaction on every message in the store.
     * @param tranId The transaction identifier whose operation should be undone.
     * @exception MQeMessageStoreException
     */
    public final synchronized void  undo (long tranId)
        throws MQeMessageStoreException
    {
        _assertLastException();

        try {
            MQeIndexEntry  nextEntry = _firstEntry();

            while ( null != nextEntry ) {

                nextEntry.undo (tranId);
                nextEntry = nextEntry.getNextEntry();
            }
        }
        catch ( Exception anyException ) { _transmuteException(anyException); }

        return;
    }

    /**
     * Generate a unique filename
     * @param  nextOrdinal identifies this entry uniquely.
     * @return unique file name, or null if it matches an orphaned file.
     */
    protected String uniqueNameGenerate (long nextOrdinal)
    {
        int     digit;
        int     lengthOfName = 1;
        long    value = nextOrdinal;
        long    temp = value;

        // Use hex format.
        if ( value >= 0 ) {
            while ((temp >>= 4) != 0) lengthOfName++;
        } else lengthOfName = 16;

        // Hex digits without leading zeros. For example, 419 (0x1a3) gives length 3 and "1a3", and
        // 0 gives "0". A negative ordinal uses all 16 digits, so -1 gives "ffffffffffffffff".
        char [] chars = new char [lengthOfName];

        digit = (int)(value & 0xF);

        // Make a 0-9 / a-f printable character out of this digit.
        do {
            if (digit > 9) digit = (digit - 10) + 'a';
            else digit += '0';

            chars[--lengthOfName] = (char)digit;
            value >>= 4;

            digit = (int)(value & 0xF);
        } while (lengthOfName > 0);

        // The match is exact and case-sensitive against the roots recorded as orphans during open.
        // Callers must handle null, and open must have run so that orphans exists.
        String uniqueName = new String (chars);

        // The filename should not match any of the orphaned messages
        
        if(orphans.contains(uniqueName)) uniqueName = null;
                
        return uniqueName;
    }

    /** 
     * Try to unlock an identified message.
     * @param originQMgr Name of queue manager for the originating message.
     * @param messageTimeStamp Identifies a unique encounter with the given queue manager.
     * @param lockId Lock id of the get that locked the message.
     * @exception MQeMessageStoreException
     * @return True if operation succeeded.
     */
    public final synchronized boolean  unlockMessage (String originQMgr,
                                         long messageTimeStamp,
                                         long lockId)
        throws MQeMessageStoreException
    {
// Find the index entry that we want to alter.

        boolean  found = false;

        if ( lastException != null )
            throw lastException;

        try {
            MQeIndexEntry  nextEntry = _firstEntry();

            while ( !found && null != nextEntry ) {
                found = nextEntry.unlockMessage (originQMgr, messageTimeStamp, lockId);
                if ( !found ) nextEntry = nextEntry.getNextEntry();
            }
        } catch ( Exception anyException ) { _transmuteException(anyException); }

        return found;
    }

    /**
     * Browse the entire cached index.
     *
     * These messages are returned in order of ORDINAL (age) NOT priority.  So clients browsing a queue
     * that contain messages of varied priority may have to be smart if they need to figure out that
     * the most important messages are being displayed first.
     *
     * @param browseSelection fields to select messages through the use of a filter. 
     * @param startTimeStamp earliest time stamp of message browse will return.
     * @param topN maximum number of messages in response queue.
     * @param detailsOnly flag to specify if the entire messages should be returned.
     * @param filter optional structuring filter for returned values
     * @param fileNameList receives the browse results.
     * @exception MQeMessageStoreException
     */
    public final synchronized void browseMessages (MQeFields browseSelection,
                                                   long startTimeStamp,
                                                   long topN,
                                                   boolean detailsOnly,
                                                   MQeAttribute filter,
                                                   Vector fileNameList)
        throws MQeMessageStoreException
    {
        MQeIndexEntry nextEntry = _firstEntry();

        _assertLastException();
        //  If possible, fast browse operations will be done.  These involve simply a memory
        //  compare between browseSelection and the fields saved with the index entry.
        try {

            // The fast path is taken only when topN is -1, full details are requested and the
            // selection allows a fast browse. That path ignores startTimeStamp and filter.
            if ( -1 != topN  ||  !detailsOnly  ||  !MQeIndexEntry.CanFastBrowseOnFilter(browseSelection) ) {

                boolean     canContinue = true;

                // Entries are visited in list order: priority 9 first, then lower priorities, with
                // ascending ordinal within each priority.
                while ( canContinue  &&  null != nextEntry ) {
                    canContinue = nextEntry.browseMessage (browseSelection, startTimeStamp,
                                                           topN, detailsOnly,
                                                           filter, fileNameList);
                    if ( canContinue ) nextEntry = nextEntry.getNextEntry();
                }
            }
            else {
                
                boolean     canContinue = true;

                while ( canContinue  &&  null != nextEntry ) {
                    canContinue = nextEntry.fastBrowseMessage(browseSelection, fileNameList);
                    if ( canContinue ) nextEntry = nextEntry.getNextEntry();
                }
            }
        }
        catch ( Exception anyException ) { _transmuteException(anyException); }

        return;
    }

    /**
     * Try to retrieve the next specified message.
     * @param messageSelection Fields for filter comparison only to select a unique message.
     * @param tranId Transaction identifier.
     * @param filter optional structuring filter for returned values
     * @exception MQeMessageStoreException
     * @return the message or null if none available.
     */
    public final synchronized  MQeMsgObject  getMessage (MQeFields messageSelection,
                                                         long tranId, MQeAttribute filter)
        throws MQeMessageStoreException
    {
        MQeMsgObject   selectedMessage = null;
        boolean           canContinue = true;

        _assertLastException();

        try {
            MQeIndexEntry  nextEntry = _firstEntry();

            while ( null == selectedMessage && null != nextEntry && canContinue ) {

                selectedMessage = nextEntry.getMessage (messageSelection, tranId, filter);

                if ( null == selectedMessage ) nextEntry = nextEntry.getNextEntry();
                else {
                    if ( null == queueRule ) nextEntry.gotMessage (tranId);
                    else {
                        // With a rule, 0 accepts the message and marks it got, 1 skips to the next
                        // entry, and 2 ends the search returning null.
                        switch( queueRule._getMessage(selectedMessage, tranId) ) {

                        case 0:
                            nextEntry.gotMessage (tranId);
                            break;

                        case 1:

                            selectedMessage = null; 
                            nextEntry = nextEntry.getNextEntry();
                            break;

                        case 2:

                            // Stop searching without returning a message.
                            selectedMessage = null;
                            canContinue = false;

                            break;
                        }
                    }
                }
            }
        }
        catch ( Exception anyException ) { _transmuteException(anyException); }

        return selectedMessage;
    }


    /********************************************
        File extensions of the message files and the cached index files.
      *********************************************/

    public String getCachedFileExtension()
    {
        return CACHED_INDEX_FILE_EXTENSION;
    }

    public String getMessageFileExtension()
    {
        return MESSAGE_FILE_EXTENSION;
    }

 /**
     * Set parent.
     * Associates this adapter with a parent QUEUE.
     * @param newParent Parent.
     */
    public void setParent (MQeQueue newParent) 
    {
        parent = newParent;
    }
    
    // Notifies the parent queue's listeners of a state change to an entry.
    final void fireEntryStateChange (MQeFields changedEntryFields, int oldValue, int newValue)
    {
       // setParent must have been called first. Both state values are ignored; only the changed
       // fields are passed on.
       parent.callListeners(changedEntryFields, 2);
    }
}
