package com.ibm.mqe;

import com.ibm.mqe.event.MQeEventListener;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This class encapsulates the queue handle
 * as gotten from the QM.
 * 
 */


public final class MQeQueueControlBlock extends MQeResourceControlBlock {

    /**
     * version of this class.
     *
     */
    public static short[] version = {2, 0, 2, 6, } ;
    
  
    
    
    /**
     * flag indicating that transmission has been triggered -
     * not persistent.
     */
    private volatile boolean alreadyTransmitting = false;

    /**
     * transmit lock.
     */
    private final Object transmitLock = new Object();    
    
      
    /**
     * Constructor for the QueueControlBlock.
     * @param resource the queue
     */
    MQeQueueControlBlock(MQeAbstractQueueImplementation resource){
        super(resource);
        MQeTrace.trace(this, (short) -19800, 2097152L);
    }

    /**
     * addListener
     *
     * Add   a    listener
     *
     * Adds a listener to be called when any (or a specific matching) message is
     * added to the queue. A failure is traced and passed on.
     *
     * @param   listener - the fn-AddListener callback used to indicate message
     * arrival
     * @param   filter - a list of fields that can be used to match specific
     * messageFields.  Pass 'null' to be notified for every message.
     * @param   includeExisting - passed on to the queue
     *
     * @exception Exception Exception
     *
     */
    public void addListener(MQeEventListener listener, MQeFields filter, boolean includeExisting) throws Exception 
    {
        MQeTrace.trace(this, (short) -19801, 2097152L, listener);
        try
        {
            // A failure is traced and passed on. The finally still releases the queue.
            getQueue().addListener(listener, filter,  includeExisting);
        }
        catch(Exception e)
        {
            MQeTrace.trace(this, (short) -19822, 32769L, e);            
            throw e;
        }
        finally
        {
            // Every queue operation here releases in finally, so the resource goes back to the
            // queue manager on success and on exception.
            releaseQueue();
        }
    }

    /**
     * cleanupResource - clear down any variables associated with the resource
     *
     * @param handle - a resource
     *
     */

    protected final void cleanupResource( Object handle ) 
    {
        handle = null;
    }
    
    /**
     * confirm a message.
     *
     * @param id  ID OF message used to confirm
     *          a message
     */
    public final void confirm(long id) throws Exception  
    {
        MQeTrace.trace(this, (short) -19802, 2097152L, new Long(id));
        try 
        {
            getQueue().confirm(id);
        }
        finally
        {
            releaseQueue();
        }
    }

    /**
     * confirmGetMessage - 
     *
     * Confirm receipt of a message on the client side of the tunnel with the
     * confirmation message
     *
     * @param msgFields is used to confirm a message
     *
     * @exception Exception Exception
     *
     */

    public final void confirmGetMessage(MQeFields msgFields) throws Exception
    {
        MQeTrace.trace(this, (short) -19803, 2097152L);
        try 
        {
            getQueue().confirmGetMessage(msgFields);
        }
        finally
        {
            releaseQueue();
        }
    }

    /**
     * confirmPutMessage - confirm a message transfer 
     *
     * Confirm receipt of a message on the client side of the tunnel with the
     * confirmation message
     *
     * @param msgFields is used to confirm a message
     *
     *
     * @exception Exception Exception
     *
     */
    public final void confirmPutMessage(MQeFields msgFields) throws Exception 
    {
        MQeTrace.trace(this, (short) -19804, 2097152L);
        try 
        {
            getQueue().confirmPutMessage(msgFields);
        }
        finally
        {
            releaseQueue();
        }
    }

    /**
     * Get  queue  information
     *
     * Retrieves various information about the queue
     *
     * @return A hashtable of queue information.
     *
     * @exception Exception Exception
     *
     */

    public final Hashtable getQueueInfo() throws Exception  
    {
        MQeTrace.trace(this, (short) -19805, 2097152L);
        try 
        {
        	return getQueue().getQueueInfo();
        }
        finally
        {
        	releaseQueue();
        }
    }

    /**
     * Delete a message.
     *
     * Used to delete a message at any point
     *
     * @param  con_Msg - confirmation msg.
     *
     * @exception Exception Exception
     *
     */

    public final void deleteMessage( MQeFields con_Msg) throws Exception 
    {
        MQeTrace.trace(this, (short) -19806, 2097152L);
        try 
        {   
            getQueue().deleteMessage(con_Msg);
        }
        finally
        {
            releaseQueue();
        }
    }

    /**
     * get a message.
     *
     * getMessage - return a queued message that matches a filter
     *
     * @param selector - the message filter.  Pass 'null' to match
     * every message.
     * @param attr - attribute to use for message decryption
     * @param timeOut - time in mS to wait for a message
     *
     * @return a new mqeMessage
     *
     */

    public final MQeMsgObject getMessage(MQeFields selector, MQeAttribute attr, long timeOut) throws Exception  
    {   
        MQeTrace.trace(this, (short) -19807, 2097152L);
        MQeMsgObject msg = null;
    	try 
        {
            msg = getQueue().getMessage(selector, attr, timeOut);
        }
        finally
        {
            releaseQueue();
        }
    	return msg;
    }

    /**
     * get a pending reply message by convID    
     *
     * @param connID - connection ID
     * @param selector Message id info
     * @param replyTimeout - reply timeout passed on to the queue
     * @param timeout - time in mS passed on to the queue
     *
     * @return a new mqeMessage
     *
     * @exception Exception Exception
     *
     */

    public MQeMsgObject getPendingMessage(String connID, MQeFields selector, long replyTimeout, long timeout) throws Exception 
    {
        MQeTrace.trace(this, (short) -19808, 2097152L);
        MQeMsgObject msg = null;
        try 
        {
            msg = getQueue().getPendingMessage(connID, selector, replyTimeout, timeout);
        }
        finally
        {
            releaseQueue();
        }
        return msg;
    }

    /**
     * Get the MQeQueue resource - if it is still valid, otherwise, throw an exception.
     * @return the queue
     * @see MQeResourceControlBlock#getResource
     * @exception MQeException MQeException
     */	
    public final MQeAbstractQueueImplementation getQueue() throws MQeException {
        MQeTrace.trace(this, (short) -19809, 2097152L);
       
        // Error 108 is traced and thrown when no resource is held. getResource is not called in
        // that case.
        if (!isValid())
        {
            MQeException e = new MQeException(MQeExceptionCodes.Except_QMgr_QDoesNotExist,"(Cached reference may be invalid)");
            MQeTrace.trace(this, (short) -19810, 2129920L, e);
            throw e;
        }
      
        MQeQueue mQueue = (MQeQueue)getResource();
        if(null==mQueue){
            // getResource can still return null. A pending thread stop is reported apart from
            // other failures, though both use code 9.
            if (MQeThread.getRequestStop()) {
                throw new MQeException(MQeExceptionCodes.Except_Stopped,"thread has been stopped");
            }else{
                throw new MQeException(MQeExceptionCodes.Except_Stopped,"unable to get queue");
            }
        }
     
        return mQueue;
    }

    /**
     * Check if the queue is still active, i.e. not stopped or error
     * @return whether it is active.
     */
    public final boolean isActive() {
        MQeTrace.trace(this, (short) -19811, 2097152L);
        // we use the resource directly, as using getQueue would result in recursion.
        MQeQueue resource = (MQeQueue)_resource();
        if (null != resource) {
            return resource.isQueueActive();
        }
        else {
            return false;
        }
    }
    /**
     * Check if the queue is still valid, i.e. not stopped or error
     * @return if it is valid.
     */
    public final boolean isValid() {
        MQeTrace.trace(this, (short) -19812, 2097152L);
    
        // we use the resource directly, as using getQueue would result in recursion.
        MQeQueue resource = (MQeQueue)_resource();
        if (null != resource) {
            // Valid only means a resource is held. isActive also asks the queue for its state.
            return  true;
        }
        else {
            return  false;
        }
    }

    /**
     * putPendingMessage
     *
     * putPendingMessage a message on a queue controlled by the passed queueManager
     *
     * Users will call putPendingMessage to place a message onto a queue and inhibit further
     * access until the message has been confirmed
     *
     * @param   msg - the message to put onto the queue
     *
     * @return the message id
     * @exception Exception Exception
     *
     */
    protected MQeFields putPendingMessage(MQeMsgObject msg) throws Exception 
    {
        MQeTrace.trace(this, (short) -19813, 2097152L);
        MQeFields msgUIDFields = null;
    	try 
        {
            msgUIDFields = getQueue().putPendingMessage(msg);
        }
        finally
        {
            releaseQueue();
        }
    	return msgUIDFields;
    }

    /**
     * Release the resource again - putting it back in queue manager.
     */
    public final void releaseQueue() {
        MQeTrace.trace(this, (short) -19814, 2097152L);
        releaseResource();
    }

    /**
     * Remove a listener from the queue.
     *
     * @param listener - the fn-AddListener callback used to indicate message
     * arrival
     * @param match - a list of fields that can be used to match specific
     * messageFields
     *
     * @exception Exception Exception
     *
     */

    public synchronized void removeListener( MQeEventListener listener, MQeFields match) throws Exception 
    {
        MQeTrace.trace(this, (short) -19816, 2097152L);

        try 
        {
            getQueue().removeListener(listener, match);
        }
        finally
        {
            releaseQueue();
        }
    }

    /**
     * Trigger transmission of the messages on the queue.
     * Only one transmission runs at a time.
     */

    public final void triggerTransmission() 
    {
        MQeTrace.trace(this, (short) -19817, 4L);
        try
        {
            // An invalid queue is skipped without an exception.
            if (isValid())
            {
                boolean doit = true;
                // only do it if not already doing it.
                synchronized(transmitLock) {
                    if (alreadyTransmitting) {
                        doit = false;
                    }
                    else {
                        alreadyTransmitting = true;
                    }
                }
                if (doit)
                {
                    try {
                    ((MQeQueue)_resource()).triggerTransmission();
                    } finally
                    {
                        // Cleared in finally, so a failed transmission does not block later
                        // triggers.
                        alreadyTransmitting = false;
                    }
                }
            }
        }
        finally {
            releaseQueue();
        }
        MQeTrace.trace(this, (short) -19818, 8L);
    }

    /**
     * undo something - picking a message back up.
     * @param undoInt undo int
     * @exception Exception Exception
    */
    public final void undo(long undoInt) throws Exception
    {
        MQeTrace.trace(this, (short) -19819, 2097152L);
        try
        {
            getQueue().undo(undoInt);
        }
        finally
        {
            releaseQueue();
        }
    }

    /**
     * unlockMessage
     * Undo a get without removing the message.
     * @param con - A Message Header field.
     * @exception Exception Exception
     *
     */
    public final void unlockMessage(MQeFields con) throws Exception
    {
        MQeTrace.trace(this, (short) -19820, 2097152L);
        try
        {
            getQueue().unlockMessage(con);
        }
        finally
        {
            releaseQueue();
        }
    }

    /**
     * browse messages, and return the message UIDFields (header info)
     * @param con - A Message Header field.
     * @param attr message attributes
     * @param msg message
     * @param startpos starting position
     * @param isNext isnext
     * @return the position
     * @exception Exception Exception
     */
    public long browseMessages(MQeFields con, MQeAttribute attr, long startpos, boolean isNext, Vector msg) throws Exception
    {
        MQeTrace.trace(this, (short) -19821, 2097152L);
        try
        {
            return getQueue().browseMessages( con,  attr,  startpos,  isNext, msg);
        }
        finally
        {
            releaseQueue();
        }
    }
}
