package com.ibm.mqe;

import com.ibm.mqe.event.MQeEventListener;

/**
Classes wanting to be notified of message arrivals on queues should implement
this interface

@see MQeMessageEvent
*/
public interface MQeMessageListenerInterface extends MQeEventListener {
    /**
     * Implicitly public static final, but the array contents can still be changed.
     */
    short version[] = {2,0,2,6};

     /**
      * Method called by dispatch methods in the MQeMessageEvent object.
      */
    public void messageArrived(MQeMessageEvent msgEvent) throws Exception ;
}
