package com.ibm.mqe.event;

/**
 * A listener that is handed every event dispatched to it.
 */
public interface MQeGenericEventListener extends MQeEventListener {

    /** version number variable */
    public static short[] version = {2, 0, 2, 6};

    /**
     * Called when an event occurs.
     * @param event the event
     * @exception Exception Exception
     */
    public void eventOccured(MQeEvent event) throws Exception;
}
