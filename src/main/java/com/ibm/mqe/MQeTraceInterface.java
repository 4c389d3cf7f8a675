package com.ibm.mqe;

/**
 * Used by resources to trace potentially useful information to a client.
 */
public interface MQeTraceInterface {
    
    /** Version of this interface */
    public static short[] version = new short[] {2, 0, 2, 6};
    
    /**
     * Activate the trace interface with parameters.  There are no formal definitions of parameter
     * handling for the activate method such that different trace interface implementations may
     * allow different option strings to provide different functionality.
     *
     * @param parameters Items to act upon when activating.
     * @param options Defines the options for this set of internal parameters.
     */
    public void activate(String parameters, String options);
    
    /**
     * This is used to add a new traceId+message to this trace interface object.
     *
     * @param traceId is the id of the message being added
     * @param message is the text to be inserted into the traceId.properties (formatted with like %1 %2 etc.)
     */
    public void addMessage(int traceId, String message) throws Exception;
    
    /**
     * This is used to add a new traceId+message to this trace interface object.
     *
     * @param message is the text to be inserted into the traceId.properties (formatted with like %1 %2 etc.)
     */
    public void addMessage(String message) throws Exception;
    
    /**
     * Add a bundle of messages to the MessageHandler
     * @param bundleName is the name of the message bundle to be added
     */
    public void addMessageBundle(String bundleName) throws Exception;
    
    /**
     * Close the trace.
     */
    public void close();
    
    /**
     * This is used to get access to the textual message associated with this trace declaration.
     *
     * @param traceId Is the id to identify a human readable String from the traceId.properties.
     * @return The human readable string (without any parameter values inserted).
     */
    public String getMessage(int traceId);
    
    /**
     * Add a trace entry providing a human readable string and associated parameter values.
     *
     * @param file The file associated with the trace entry.
     * @param traceId Is the id to identify a human readable String from the traceId.properties.
     * @param traceData The data used for filling in the values in the text message.
     * @return The human readable string (with any parameter values inserted).
     */
    public String traceMessage(String file, int traceId, Object traceData);
    
}
