package com.ibm.mqe;

import java.util.Enumeration;

/**
 * Holds the results of a browse request.
 * 
 *
 */
public class MQeEnumeration extends MQe implements Enumeration
{ public static short[] version={02,00,02,6};
    protected Enumeration enumeration = null;
    /**
     * -1 means no lock, and getNextMessage then passes the browsed fields without a lock ID.
     */
    protected long lockID = -1;
    protected String targetQMgr = null;
    /**
     * Null when built from an Enumeration alone, which makes getNextMessage unsupported.
     */
    protected String targetQ = null;
    /**
     * Initialize the class from another enumerator, when no getNextMessage().
     * @param e The Enumeration to use
     */
    public MQeEnumeration(Enumeration e){ enumeration = e; }
    /**
     * Initialize the class with another enumerator and enough information
     * to return a messages addressed to a local queue.
     * @param e The Enumeration to use
     * @param qMgrName The name of the queuemanager
     * @param qName The name of the queue to which the message is addressed
     * @param lockId Lock identifier used in a get
     */
    public MQeEnumeration(Enumeration e, long lockId, String qMgrName, String qName)
    {
        this(e);
        lockID = lockId;
        targetQMgr = qMgrName;
        targetQ = qName;
    }
    /**
     * Returns the lockID used in the enumeration
     * @return lock identifier
     */
    public long getLockId(){ return lockID; }
    /**
     * Returns the targetQmgr used in the enumeration
     * @return queuemanager name
     */
    public String getQueueManagerName(){ return targetQMgr; }
    /**
     * Returns the targetQ used in the enumeration
     * @return queue name
     */
    public String getQueueName(){ return targetQ; }
    /**
     * Implementation of the Enumeration interface.
     * @return true if there are more messages to be enumerated
     */
    public boolean hasMoreElements(){ return enumeration.hasMoreElements(); }
    /**
     * Implementation of the Enumeration interface.
     * @return the next element in a collection
     */
    public Object nextElement(){ return enumeration.nextElement(); }
    /**
     * Get the next message out of a queue.
     * @param attr The Attribute object to use
     * @param timeout The timeout value if no message is present on the queue available immediately
     * @return The MQeMsgObject retrieved
     */
    public MQeMsgObject getNextMessage(MQeAttribute attr, long timeout) throws Exception
    {
        if(targetQ == null) throw new MQeException(MQeException.Except_NotSupported, "Not supported");
        // Consumes the next element, so that element is no longer returned by nextElement.
        MQeFields contents = (MQeFields) enumeration.nextElement();
        // Elements that are already message objects are unwrapped here instead of being fetched
        // from the queue manager.
        if(contents instanceof MQeMsgObject){ return ((MQeMsgObject) contents).unwrapMsgObject(attr); }
        // The lock ID goes into the fields so the get is matched against the lock taken by the
        // browse.
        if(lockID != -1) contents.putLong("\u00b8", lockID); /* Add the old lock ID back so that */

        // The get always goes through the default queue manager, whichever queue manager is named
        // as target.
        return MQeQueueManager.getDefaultQueueManager().getMessage(targetQMgr, targetQ, contents, attr, timeout); /* the Enumeration will work */
    }
}
