package com.ibm.mqe.communications;

import com.ibm.mqe.MQeException;

/**
 * The MQeCommunicationsException is the base for exceptions that occur on
 * the lower communications layers (i.e. adapters)
 */
public class MQeCommunicationsException extends MQeException {

    public static short version[] = { 2, 0, 2, 6 };

    private static final String MESSAGE = "An exception occured in the communications layer";

    private Exception originalException;


    /**
     * Constructor for a MQeCommunicationsException that contains a reason 
     * code and a message.
     */
    public MQeCommunicationsException(int reason, String message) {
        
        super(reason, message);
    }
    

    /**
     * Constructor for a MQeCommunicationsException that contains an
     * exception from the lower layers (e.g. an SSL exception)
     */
    public MQeCommunicationsException(Exception exception) {
        
        this.originalException = exception;
    }
    
    
    /**
     * Gets a meaningful message from this exception.
     */
    public String getMessage() {
        
        if(null == originalException)
            return(MESSAGE + "(" + super.getMessage() + ")");
            
        return(MESSAGE + " (" + originalException.getMessage() + ")");
    }
    
    
    /**
     * Gets the exception that was thrown from the lower layers of the 
     * communication stack.
     */
    public Exception getOriginalException() {
        
        return(originalException);
    }
}
