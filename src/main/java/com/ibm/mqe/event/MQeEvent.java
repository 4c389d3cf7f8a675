package com.ibm.mqe.event;

import com.ibm.mqe.MQeFields;

/**
 * An event: its data and the listener it is dispatched to.
 */
public abstract class MQeEvent {

    /** version number variable */
    public static short[] version = {2, 0, 2, 6};

    /** The type of this event. */
    protected int eventType = 0;

    /** The data of the event. */
    private final MQeFields data;

    /** The listener the event is dispatched to. */
    private final MQeEventListener listener;

    /**
     * Create an event.
     * @param source the object that raised it; not kept
     * @param data its data
     * @param listener the listener it is dispatched to
     */
    protected MQeEvent(Object source, MQeFields data, MQeEventListener listener) {
        this.data = data;
        this.listener = listener;
    }

    /**
     * Hand the event to its listener.
     */
    public abstract void dispatch();

    /**
     * Get the listener the event is dispatched to.
     * @return the listener
     */
    protected MQeEventListener getListener() {
        return listener;
    }

    /**
     * Get the data of the event.
     * @return the data
     */
    protected MQeFields getData() {
        return data;
    }
}
