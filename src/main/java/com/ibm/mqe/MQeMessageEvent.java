package com.ibm.mqe;

import com.ibm.mqe.event.MQeEvent;
import com.ibm.mqe.event.MQeEventListener;
import com.ibm.mqe.event.MQeGenericEventListener;

/**
MQeMessageEvent represents an MQSeries Everyplace Event where a message has appeared
in a queue.

<p>Knowing that a particular message has been placed in a queue allows the application
to respond to an event as it occurs, rather than delaying the action until discovery
after polling the queue.

@see MQeMessageListenerInterface
*/
public final class MQeMessageEvent extends MQeEvent {

    /** version number variable */
    public static short[] version = { 2,0,2,6 };

    /** 
     * The name of the target queue.
     */
     private  String    queueName = "" ;           //NOLOCALE

     /**
      * The name of the queue manager that owns the queue being described
      */
     private  String    queueManagerName = "" ;    //NOLOCALE

     /**
      * The type is set after the other constructor runs. Only type 1 reaches messageArrived.
      */
     MQeMessageEvent(MQeFields msg, String qMgr, String qName, MQeEventListener listener, int eventType) {
          // let the other package constructor initialise the fields
          this( msg, qMgr, qName, listener );

          // Set the event type parameter of superclass
          // to the supplied type.
          this.eventType = eventType;
     }

     /**
      * This is a package only constructor.
      * @param data The fields of the message that is responsible for the event
      * @param qMgr The owner queue manager.
      * @param qName The name of the destination queue.
      * @param listener A reference to the listener to dispatch the event to
      */
     MQeMessageEvent(MQeFields data, String qMgr, String qName, MQeEventListener listener) {

          // Call superclass constructor
          super(null, data, listener);

          this.queueName = qName ;
          this.queueManagerName = qMgr ;
     }

     /**
      * No data and no listener are passed to the superclass.
      */
     public MQeMessageEvent(Object source, String qMgr, String qName) {

          // Call superclass constructor
          super(source, null, null);

          this.queueName = qName ;
          this.queueManagerName = qMgr ;
     }

     /**
      * Method that actually gets the listener of the event to handle it.
      */
     public void dispatch( ) {
          MQeEventListener         l = getListener();

          if (null != l) {
               try {
                    // Checked first, so a listener implementing both interfaces never gets
                    // eventOccured, even for types other than 1.
                    if (l instanceof MQeMessageListenerInterface){
                        // If this is a message arrived event, dispatch it
                        if (eventType == 1)
                            ((MQeMessageListenerInterface)l).messageArrived(this);
                    } else
                    if (l instanceof MQeGenericEventListener) {
                        // If it's an old style listener then allow it to
                        // recieve this, it will get no fields
                        ((MQeGenericEventListener)l).eventOccured(this);
                    }
                }
               catch (Throwable ex) {
                    // Unhandled exceptions in event dispatchers are not drawn
                    // to the attention of the user/listener, they are just
                    // recorded and ignored.
                    MQeTrace.trace(this, (short) -19200, 32769L, ex);
               }
          }
     }

    /**
     * Get the field representation of the message that is causing the event.
     * @return Field representation of the message that is arriving
     */
    public final MQeFields getMsgFields() {
          return getData();
     }

    /**
     *
     * Gets the Queue Manager name.
     */
     public final String getQueueManagerName() {
          return queueManagerName ;
     }

     /**
      *
      * Gets the Queue name.
      */
     public final String getQueueName() {
          return queueName ;
     }
}
