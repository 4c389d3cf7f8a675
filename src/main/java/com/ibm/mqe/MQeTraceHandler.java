package com.ibm.mqe;

/**
 * Used by MQe classes to trace events and errors.
 * <p>
 * MQe trace messages have <strong>numeric</strong> identifiers associated with
 * them based upon the component codes of the classes from which they are called.
 */
public interface MQeTraceHandler {
    
    /** Version of this interface */
    public static short[] version = new short[] {2, 0, 2, 6};
    
    /**
     * Write trace entry configured for the Object and event type with the given tracePoint number.
     * <p>
     * @param sender Object that is sending the trace.
     * @param tracePoint The trace point number which is a concatenation of component and message numbers.
     * @param eventType The type of event trace message defines e.g. ENTRY/EXIT/DATA/ etc.
     */
    public void traceMessage(Object sender, short tracePoint, long eventType);
    
    /**
     * Write trace entry configured for the Object and event type with the given tracePoint number.
     * <p>
     * @param sender Object that is sending the trace.
     * @param tracePoint The trace point number which is a concatenation of component and message numbers.
     * @param eventType The type of event trace message defines e.g. ENTRY/EXIT/DATA/ etc.
     * @param data1 The object to be traced in the trace file.
     */
    public void traceMessage(Object sender, short tracePoint, long eventType, Object data1);
    
    /**
     * Write trace entry configured for the Object and event type with the given tracePoint number.
     * <p>
     * @param sender Object that is sending the trace.
     * @param tracePoint The trace point number which is a concatenation of component and message numbers.
     * @param eventType The type of event trace message defines e.g. ENTRY/EXIT/DATA/ etc.
     * @param data1 The first object to be traced in the trace file.
     * @param data2 The second object to be traced in the trace file.
     */
    public void traceMessage(Object sender, short tracePoint, long eventType, Object data1, Object data2);
    
    /**
     * Write trace entry configured for the Object and event type with the given tracePoint number.
     * <p>
     * @param sender Object that is sending the trace.
     * @param tracePoint The trace point number which is a concatenation of component and message numbers.
     * @param eventType The type of event trace message defines e.g. ENTRY/EXIT/DATA/ etc.
     * @param data1 The first object to be traced in the trace file.
     * @param data2 The second object to be traced in the trace file.
     * @param data3 The third object to be traced in the trace file.
     */
    public void traceMessage(Object sender, short tracePoint, long eventType, Object data1, Object data2, Object data3);
    
    /**
     * Write trace entry configured for the Object and event type with the given tracePoint number.
     * <p>
     * @param sender Object that is sending the trace.
     * @param tracePoint The trace point number which is a concatenation of component and message numbers.
     * @param eventType The type of event trace message defines e.g. ENTRY/EXIT/DATA/ etc.
     * @param data1 The first object to be traced in the trace file.
     * @param data2 The second object to be traced in the trace file.
     * @param data3 The third object to be traced in the trace file.
     * @param data4 The fourth object to be traced in the trace file.
     */
    public void traceMessage(Object sender, short tracePoint, long eventType, Object data1, Object data2, Object data3, Object data4);
    
    /**
     * Set the filter mask.  A trace message is only written to the trace if the eventType and componentCode match this.
     * <p>
     * @param filter The value representing the events of interest.
     */
    public void setFilter(long filter);
    
}
