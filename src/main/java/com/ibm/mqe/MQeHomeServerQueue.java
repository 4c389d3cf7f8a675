package com.ibm.mqe;

/**
Home server queues are outbound queues used for transmitting messages to home server
queue managers, although they can be used for other queue managers as well.

<p>
The home server queue runs a background task that requests pending messages from the
remote queue manager and puts them into the local queue manager.
<p>
Message property names beginning with the prefix <code>\u00b0</code> are reserved. Some of these
are public.
*/
public class MQeHomeServerQueue extends MQeRemoteQueue {
    /** version number variable */
    public static short[] version = { 2,0,2,6 };

    /** 
    Attribute name for the incoming message's original queue manager name.  This
    property should not be set by an application.  The queue manager sets this attribute
    to the originating queue manager's name when an inbound message is processed.
    */
    public static final String  Msg_OrigQMgr                = "\u00b0OQM";

    /** 
    Attribute name for the incoming message's original UID.  This value should not be changed
    by the application.  The queue manager sets this value.
    */
    public static final String  Msg_OrigUID                 = "\u00b0OUID";

    /** 
    Attribute name for the incoming message's putting application's timestamp.  This
    value should not be changed by the application.  The queue manager sets this value.
    For pending msgs, this value is the extended timestamp.
    */
    public static final String  Msg_OrigTime                = "\u00b0OT";

    /** 
    Attribute name for the incoming message's intended destination queue manager.  This 
    value should not be changed by the application.  The queue manager sets this value
    to the destination queue manager's name when an inbound message is processed.
    */
    public static final String  Msg_DestQMgr                = "\u00b0DQM";

    /** 
    Attribute name for the incoming message's intended destination queue.  This 
    value should not be changed by the application.  The queue manager sets this value
    to the destination queue's name when an inbound message is processed.
    */
    public static final String  Msg_DestQ                   = "\u00b0DQ";

    /**
    Queue attribute name for the delta time between forced polls of the HS queue.  The 
    background thread polls repeatedly if this attribute value is set to a non-zero value.
    */
    public static final String  Queue_QTimerInterval        = "QTI";

    /** 
    Minimum partner version for the pending message protocol.  An unknown partner
    version is treated as this version.
    */
    private static final long MinimumVersionForNewProtocol = MQe.shortsToLong((short)1,(short)2,(short)5,(short)0);

    /**
    Background thread task creation
    */
    private static final String HSQ_THREAD_NAME             = "Home Server Queue ";
    /**
     * Shared by every home server queue and changed only through the synchronized allocThreadNum,
     * so each thread name gets its own number.
     */
    private static int          _threadCounter              = 0;

    /**
    The interval that the queue checks its home server queue manager.
    If this value is zero then the background task runs only once.
    */
    private volatile long       qTimerInterval              = 0L;

    /**
    Background task related data.  Only use these attributes while holding the
    threadLock object.
    */
    private final Object        threadLock                  = new Object();
    /**
     * Volatile so it can be read outside the lock, but it is only created, replaced or used while
     * holding threadLock.
     */
    private volatile BackgroundTask backgroundTask              = null;

    /**
    Constructor
    @exception com.ibm.mqe.MQeException            General Exception
    */
    public MQeHomeServerQueue()
    throws MQeException {
        super();
        setAccessMode((byte) 2);
    }

    /**
    Activates the queue for use.  This queue uses the preset remote channel information
    found in the remote property fields.  In addition, it starts the background thread
    if the queue manager rules allow transmission.
    @param  key                            MQeKey
    @param  ignored                        boolean
    @param  recovering                     boolean
    @exception com.ibm.mqe.MQeException            General Exception
    */
    public void activateQueue(MQeKey key, boolean ignored, boolean recovering)
    throws Exception {
        // The superclass activates first so that the queue is active before triggerTransmission
        // checks it and possibly starts the background task.
        super.activateQueue(key, ignored, recovering);
        // Goose the thread
        triggerTransmission();
    }

    /**
    Returns the next home server queue thread identifier.
    @return int     the thread identifier number
    */
    private static final synchronized int allocThreadNum() {
        // Class-level synchronization keeps numbers unique across all instances. The first call
        // returns 1, and the int wraps after Integer.MAX_VALUE calls.
        _threadCounter ++;
        return _threadCounter;
    }

    /**
    This queue does not support this queue manager method.
    @param  sequenceId                     long
    @exception com.ibm.mqe.MQeException            General Exception
    */
    public void confirm(long sequenceId)
    throws Exception {
        // The message-level operations all throw code 2 here. Messages reach the local queue
        // manager only through the background task.
        throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
    }

    /**
    This queue does not support this queue manager method.
    @param  objFields                      MQeFields
    @exception com.ibm.mqe.MQeException            General Exception
    */
    public void confirmGetMessage(MQeFields objFields)
    throws Exception {
        throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
    }

    /**
    This queue does not support this queue manager method.
    @param  objFields                      MQeFields
    @exception com.ibm.mqe.MQeException            General Exception
    */
    public void confirmPutMessage(MQeFields objFields)
    throws Exception {
        throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
    }

    /**
    This queue does not support this queue manager method.
    @param  msgFields                      MQeFields
    @exception com.ibm.mqe.MQeException            General Exception
    */
    public void deleteMessage(MQeFields msgFields)
    throws Exception {
        throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
    }

    /**
    Returns this queues state as fields.
    @param  dst                            MQeFields
    @return com.ibm.mqe.MQeFields                   The state of this queue
    @exception com.ibm.mqe.MQeException            General Exception
    */
    public MQeFields dumpToFields(MQeFields dst)
    throws Exception {
        // The interval is written before the superclass state. restoreFromFields reads it back
        // after the superclass, so both methods must use the same key.
        dst.putLong(Queue_QTimerInterval, qTimerInterval);
        return super.dumpToFields(dst);
    }

    /**
    This queue does not support this queue manager method.
    @param  msgFields                      MQeFields
    @param  attribute                      MQeAttribute
    @param  interval                       long
    @return MQeMsgObject
    @exception com.ibm.mqe.MQeException            General Exception
    */
    public MQeMsgObject getMessage(MQeFields msgFields, MQeAttribute attribute, long interval)
    throws Exception {
        throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
    }

    /**
    Returns the timer interval amount in milliseconds.
    @return long            The timer interval in milliseconds
    @exception com.ibm.mqe.MQeException            General Exception
    */
    public final long getTimerInterval()
    throws Exception {
        return qTimerInterval;
    }

    /**
    Returns 0 because there is no timeout period for messages in this store.
    @return <code>0</code>
    @exception com.ibm.mqe.MQeException            General Exception
    */
    public int purgeExpiredMessages()
    throws Exception {
        return 0;
    }

    /**
    Returns true indicating that this queue supports the "home server functionality".
    @return <code>true</code>
    */
    public final boolean isHomeServerQueue() {
        return true;
    }

    /**
    This queue does not support this queue manager method.
    @param  queueManagerName               String
    @param  queueName                      String
    @param  msg                            MQeMsgObject
    @param  interval                       long
    @exception com.ibm.mqe.MQeException            General Exception
    */
    public void putMessage(String queueManagerName, String queueName, MQeMsgObject msg, long interval)
    throws Exception {
        throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
    }

    /**
    Restores state for this Home Server Queue
    <p>
    Attributes restored:
    <ul>
    <li>{@link #Queue_QTimerInterval
        Queue_QTimerInterval}
    </ul>
    @param    from                        Where to restore from
    @exception com.ibm.mqe.MQeException     General Exception
    */
    public void restoreFromFields(MQeFields from)
    throws Exception {
        super.restoreFromFields(from);
        // The new value does not change whether a running task polls repeatedly or only once. It
        // only sets the length of that task's next sleep.
        qTimerInterval = from.getLong(Queue_QTimerInterval);
    }

    /**
    Demands that this queue's background task halts.
    @param  timeout                        long
    @return true if this queues background task has ended
    */
    public boolean runnableDemandStop(long timeout) {
        boolean retVal = true;

        // Stop this queue's background task.
        //
        synchronized (threadLock) {
            if (null != backgroundTask) {
                // The result comes from the task alone. It is true when no task was ever started,
                // and the superclass is stopped in either case.
                retVal = backgroundTask.runnableDemandStop(timeout);
            }
        }

        // Runs after threadLock is released, so the superclass stop never holds the task lock.
        super.runnableDemandStop(timeout);
        return retVal;
    }

     /**
     Queries about the state of the home server queue's background thread.
     @return true if there is no background thread or it is running.
     */
     public boolean runnableIsRunning() {
          boolean retVal = true;
          synchronized (threadLock) {
               if (null != backgroundTask) {
                    retVal = backgroundTask.runnableIsRunning();
                    // The background thread has stopped so lets close everything
                    if (!retVal) {
                        // Runs while holding threadLock, as soon as the task is seen to have
                        // ended. A task that was never started never triggers close().
                        close();
                    }
               }
          }
          return retVal;
     }

    /**
    Signals that the background task should end.
    */
    public void runnableRequestStop() {
        synchronized (threadLock) {
            if (null != backgroundTask)
                backgroundTask.runnableRequestStop();
        }
    }

    /**
    Starts the HS queue background thread unless it is already running.
    */
    public void runnableStart() {
        // Multi-thread control
        synchronized (threadLock) {
            boolean running = false;

            // A task that has ended is replaced by a new one, and the old reference is dropped.
            if (null != backgroundTask)
                running = backgroundTask.runnableIsRunning();

            if (running) {
                MQeTrace.trace(this, (short) -18916, 2097152L);
            }
            else {
                // Build the thread name from the queue manager and queue names.
                //
                String thisName = HSQ_THREAD_NAME + Integer.toString(allocThreadNum());
                try { thisName = thisName + " - " + getQueueManagerName() + "::" + getQueueName(); } catch (Exception ignoreAbout)  {}
                MQeTrace.trace(this, (short) -18915, 2097152L, thisName);

                backgroundTask = new BackgroundTask();
                backgroundTask.runnableStart(thisName,Thread.NORM_PRIORITY);
            }
        }
    }

    /**
    Sets the length of time in milliseconds the background thread waits between polls
    of the home server queue manager.  If this value is zero (0) then the background
    thread polls only once.

    <p>Updating this property doesn't immediately effect a previously running
    configuration.

    @param  interval                       long
    @exception com.ibm.mqe.MQeException            General Exception
    */
    public void setTimerInterval(long interval)
    throws Exception {
        // No range check. Zero makes the next task poll once, and a running polling task uses the
        // new value at its next sleep.
        qTimerInterval = interval;
        MQeTrace.trace(this, (short) -18911, 2097152L, new Long(qTimerInterval));
    }

    /**
    Method to set appropriate activation sequence for this queue.  Queue should 
    be considered activated at this point and the initial message processing 
    should start.
    */
    protected void triggerTransmission() {
        // Activation failure is only traced, and the rule check below still runs, so a background
        // task can start on a queue that failed to activate.
        if (!isQueueActive()) {
            try {
                super.activateQueue(getQueueManager().getKey(), true, true);
            }
            catch (Exception e) {
                // Record but ignore
                //
                MQeTrace.trace(this, (short) -18914, 2097664L, getQueueName(), getQueueManagerName(), e);
            }
        }

        // Determine if the rules are set
        MQeQueueManagerRule  rule = getQueueManagerRules();

        // With no rules the task always starts. Otherwise the rule decides, and when it refuses
        // nothing starts until this method is called again.
        if (null == rule || rule._transmit(this)) {
            runnableStart();
        }
    }

    /**
    This queue does not support this queue manager method.
    @param  msgFields                      MQeFields
    @exception com.ibm.mqe.MQeException            General Exception
    */
    public void unlockMessage(MQeFields msgFields)
    throws Exception {
        throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
    }

    /**
    Activates queue.  This method ignores any errors it gets from the activation.
    @param    key        MQeKey used to activate the queue
    */
    protected void startupActivate(MQeKey key) {
        try {
            // All activation errors are traced and swallowed, so queue startup never fails because
            // of this queue.
            activateQueue(key, true, true);
        }
        catch (Exception e) {
            // Record error but leave because of the error anyway.
            //
            MQeTrace.trace(this, (short) -18913, 2129920L, getQueueName(), getQueueManagerName(), e);
        }
    }

    // Inner classes
    //
    /**
    The BackgroundTask class runs as a thread which polls the queue at
    regular intervals.
    @see com.ibm.mqe.MQeHomeServerQueue
    */
    private final class BackgroundTask extends MQeRunnableInstance {
        /**
         * Does the work of this runnable instance. Gets the pending messages
         * and puts them into the queue manager
         */
        public final void runnableRun() {
            MQeTrace.trace(this, (short) -18900, 2097152L, new Long(qTimerInterval));
            MQeQueueManager         qMgr = MQeHomeServerQueue.this.getQueueManager();

            // The interval read at task start decides between polling repeatedly and a single run.
            // Later changes do not switch modes.
            if (0L != qTimerInterval) {
                MQeTrace.trace(this, (short) -18902, 2097152L, new Long(qTimerInterval));

                boolean         active = true;
                // The first poll runs at once. The loop ends when a sleep reports a stop or a poll
                // returns false.
                active = _runningProcess(qMgr);
                while (active) {
                    active = runnableSleep(qTimerInterval);
                    if (active) {
                        MQeTrace.trace(this, (short) -18903, 2097152L, new Long(qTimerInterval));
                        active = _runningProcess(qMgr);
                    }
                }
            }
            else {
                MQeTrace.trace(this, (short) -18901, 2097152L, new Long(qTimerInterval));
                _runningProcess(qMgr);
            }
            MQeTrace.trace(this, (short) -18904, 2097152L);
        }

        /**
        The following method performs the actual work of this class
        @param  qMgr                           MQeQueueManager
        @return boolean
        */
        private final boolean _runningProcess(MQeQueueManager qMgr) {
            // Returns false when a stop is requested, the partner is too old, or any exception
            // escapes the pending run, which ends polling. A rule refusal returns true, so polling
            // continues.
            boolean         active = false;

            if (!runnableStopRequested()) {
                boolean         ok = true;
                int             msgCount = qMgr.getPendingMessageCount();

                // When the rules decline transmission for the current pending count, this poll is
                // skipped but the task keeps polling.
                if (null != qMgr.getRules() && !qMgr.getRules()._triggerTransmission(msgCount)) {
                    ok = false;
                    active = true;
                }

                if (ok) {
                    try {
                        MQeHomeServerQueue.this._prepare();

                        // Query the partner's version to see if the pending message
                        // protocol will work.
                        //
                        long    pver = MQeHomeServerQueue.this.getPartnerVersion();
                        // An unknown version reads as -1 and is replaced by the minimum, so the
                        // pending-message protocol is still tried.
                        if (-1L == pver) {
                            // Partner's version is unknown so assume the
                            // pending message protocol is supported.
                            //
                            MQeTrace.trace(this, (short) -18912, 262146L);
                            pver = MinimumVersionForNewProtocol;
                        }

                        // An older partner leaves active false, so a polling task stops after this
                        // poll.
                        if (pver < MinimumVersionForNewProtocol)  {
                            // Partner is too old for the pending message protocol
                            //
                            MQeTrace.trace(this, (short) -18905, 262145L);
                        }
                        else {
                            // Use new style protocol
                            //
                            MQeTrace.trace(this, (short) -18906, 2097152L);
                            _newRunningProcess(qMgr);
                            active = true;
                        }
                    }
                    catch (Exception e) {
                        MQeTrace.trace(this, (short) -18917, 2129920L, e);
                    }
                }
            }

            return active;
        }

        /**
        Contains the new pending message protocol engine.  This protocol performs the 
        operation of a request for a pending message.
        @param  qm                             MQeQueueManager
        @exception com.ibm.mqe.MQeException            General Exception
        */
        public void _newRunningProcess(MQeQueueManager qm)
        throws Exception {
            MQeTrace.trace(this, (short) -18907, 2L, new Integer(Thread.currentThread().hashCode()));

            int                     messageCount = 0;
            int                     putCount = 0;

            MQeMsgObject            pendingMsg = null;
            MQeFields               request = new MQeFields();

            // Without a transporter pendingMsg stays null, the loop is skipped, and both counts
            // are traced as zero.
            if (null == MQeHomeServerQueue.this.getTransporter()) {
                // Then the channel is no longer operational
                //
                MQeTrace.trace(this, (short) -18908, 2097152L);
            }
            else {
                request.putByte("\u00b0LT", (byte) -1);
                request.putAscii(Msg_DestQMgr, qm.getName());
                // The first request carries only the marker byte and this queue manager's name.
                // Each later request carries the fields returned by the previous put.
                pendingMsg = MQeHomeServerQueue.this.getTransporter().getPendingMessage(request, 0L);
            }

            while (null != pendingMsg  && !runnableStopRequested()) {
                String  destQMgrName = pendingMsg.getAscii(Msg_DestQMgr);
                String  destQName = pendingMsg.getAscii(Msg_DestQ);

                messageCount ++;
                try {
                    // messageCount counts every message received; putCount counts only those put
                    // to their named destination.
                    request = qm.putPendingMessage(destQMgrName, destQName, pendingMsg);
                    putCount ++;
                }
                catch (MQeException putEx) {
                    int putExCode = putEx.code();
                    // Only codes 6 and 108 lead to the dead-letter attempt.
                    if (MQeExceptionCodes.Except_NotFound == putExCode
                        || MQeExceptionCodes.Except_QMgr_QDoesNotExist == putExCode) {

                        // Record that a problem occurred
                        //
                        MQeTrace.trace(this, (short) -18909, 2L, putEx);

                        // Now, see if the dead letter queue can accept this message
                        //
                        try {
                            if (qm.isQueueManagerActive()) {
                                // The dead-letter queue is looked up on the message's destination
                                // queue manager name, not on this queue manager.
                                request = qm.putPendingMessage(destQMgrName, "DeadLetterQ", pendingMsg);
                            }
                        }
                        catch (MQeException dlqEx) {
                            // Note, order of checking is important since we may
                            // have two problems.
                            //
                            if (dlqEx.code() != MQeExceptionCodes.Except_NotFound
                                && (MQeExceptionCodes.Except_NotFound != putExCode
                                    || MQeExceptionCodes.Except_QMgr_QDoesNotExist != dlqEx.code())) {
                                // Something really went wrong here.
                                //
                                throw putEx;
                            }
                            else {
                                // Mark the message for deletion from the pending list
                                //
                                request = pendingMsg.getMsgUIDFields();
                                // Reached only when the dead-letter put failed with 6, or with 108
                                // after the first put failed with 6. Any other failure rethrows
                                // the first exception, which ends this run and the polling loop.
                                request.putByte("\u00b0LT", (byte) -13);
                            }
                        }
                    }
                    else {
                        throw putEx;
                    }
                }

                // Once a stop is requested no further request is sent, so the fields from the last
                // put are not passed back.
                if (!runnableStopRequested()) {
                    pendingMsg = MQeHomeServerQueue.this.getTransporter().getPendingMessage(request, 0L);
                }
            }

            // Audit the activity for this pending processing run
            //
            MQeTrace.trace(this, (short) -18910, 2097152L, new Integer(Thread.currentThread().hashCode()), new Integer(messageCount), new Integer(putCount));
        }

        public final String toString() {
            String qstr = "HSQ Bkgrnd(";

            //NOLOCALE
            try {
                // Queue name errors are caught, so toString never throws.
                qstr = qstr + MQeHomeServerQueue.this.getQueueName() + "@" + MQeHomeServerQueue.this.getQueueManagerName();
            }
            catch (Exception e) {
                qstr = qstr + "error";  //NOLOCALE
            }

            qstr = qstr + ")"; //NOLOCALE

            return qstr;
        }
    }
}
