package com.ibm.mqe.event;

/**
 * Marks a listener that events can be dispatched to.
 */
public interface MQeEventListener {

    /** version number variable */
    public static short[] version = {2, 0, 2, 6};
}
