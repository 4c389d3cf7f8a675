/*
 * Queues events and dispatches them one at a time through a single shared instance. Producers call
 * AddEvent, which appends to _events under its lock and then calls runnableNotifyAll. runnableRun
 * takes events in FIFO order and dispatches each one outside the lock. When the queue is empty it
 * calls runnableWait(5000L) and then checks again. A stop request ends the loop and discards
 * anything still queued.
 */
package com.ibm.mqe;

import com.ibm.mqe.event.MQeEvent;

import java.util.Vector;

/**
 * Support for processing triggered events.  This only the de-queueing of events and their dispatching.
 * All synchronization and event threshold evaluation is performed in the event objects themselves.
 * 
 */

public final class MQeEventTrigger extends MQeRunnableInstance
{
    public static short[] version={02,0,02,6};
    /**
     * Created eagerly at class load; the private constructor keeps this the only instance, and
     * both AddEvent and Singleton use it.
     */
    private static final MQeEventTrigger _singleton = new MQeEventTrigger();
    private final Vector _events = new Vector(20);
    
    private MQeEventTrigger() { }
    
    private final void _addEvent(MQeEvent event)
    {
        MQeTrace.trace(this, (short) -18300,
            4L, String.valueOf(event.hashCode()));
        
        synchronized (_events)
        {
            _events.addElement(event);
            MQeTrace.trace(this, (short) -18301,
                2097152L, String.valueOf(event.hashCode()));
        }
        
        MQeTrace.trace(this, (short) -18302,
            2097152L, String.valueOf(event.hashCode()));                
        // Called after the synchronized block ends; the runner reads _events under that same lock.
        runnableNotifyAll();
        MQeTrace.trace(this, (short) -18303,
            8L, String.valueOf(event.hashCode()));
    }
    
    public static final void AddEvent(MQeEvent event)
    {
        _singleton._addEvent(event);
    }

    final public void runnableRun()
    {        
        MQeTrace.trace(this, (short) -18304, 4L); 
        while (! this.runnableStopRequested() )
        {
            MQeEvent event = null;
            // Repeats until a pass finds no event; event is reset at the start of each pass, so an
            // empty queue or a stop request ends the inner loop.
            do
            {
                event = null;
                if (! this.runnableStopRequested())
                {
                    synchronized (_events)
                    {
                        if (_events.size() > 0)
                        {
                            // Takes the oldest element, so events are dispatched in the order they
                            // were added.
                            event = (MQeEvent)_events.elementAt(0);
                            _events.removeElementAt(0);
                        
                        }
                    }
                    if (null != event)
                    {
                        MQeTrace.trace(this, (short) -18307,
                            2097152L, String.valueOf(event.hashCode()));         
                        // No lock is held here, so producers can keep adding events while a
                        // handler runs.
                        event.dispatch();
                        MQeTrace.trace(this, (short) -18308,
                            2097152L, String.valueOf(event.hashCode())); 
                    }
                }
            }
            while (null != event);
            MQeTrace.trace(this, (short) -18310, 2097152L); 
            // Idles between drains before checking the stop flag and the queue again.
            this.runnableWait(5000L);
        }
        //
        // for stopping, just call the runnableRequestStop() method, return to here, and
        // clean up
        _events.removeAllElements();
        MQeTrace.trace(this, (short) -18311, 8L); 
    }
    
    /**
     * Package-private accessor to the shared instance.
     */
    static final MQeEventTrigger Singleton() { return _singleton; }
}
