package com.ibm.mqe;

/**
 * The trace point of every class of the library: an entry reaches the trace handler, when one is set,
 * if its event type matches the filter.
 */
public class MQeTrace {

    /** version number variable */
    public static short[] version = {2, 0, 2, 6};

    /** The handler that entries are handed to; null when none is set. */
    private static MQeTraceHandler handler = null;

    /** The event types that reach the handler. */
    private static long filter = 0L;

    /**
     * Set the trace handler.
     * @param traceHandler the handler, or null for none
     */
    public static void setHandler(MQeTraceHandler traceHandler) {
        handler = traceHandler;
        if (traceHandler != null)
            traceHandler.setFilter(filter);
    }

    /**
     * Get the trace handler.
     * @return the handler, or null
     */
    public static MQeTraceHandler getHandler() {
        return handler;
    }

    /**
     * Set the event types that reach the handler, and pass the bridge trace setting on to the bridges.
     * @param eventFilter the filter
     */
    public static void setFilter(long eventFilter) {
        filter = eventFilter;
        MQeTraceHandler current = handler;
        if (current != null)
            current.setFilter(eventFilter);
        MQeBridgeManager.checkMQTrace();
    }

    /**
     * Get the event types that reach the handler.
     * @return the filter
     */
    public static long getFilter() {
        return filter;
    }

    /** The handler to use for an entry of this type, or null. */
    private static MQeTraceHandler handlerFor(long eventType) {
        MQeTraceHandler current = handler;
        return (current != null && (eventType & filter) != 0) ? current : null;
    }

    /**
     * Trace an event.
     * @param sender the object or class name tracing
     * @param tracePoint the trace point
     * @param eventType the event type
     */
    public static void trace(Object sender, short tracePoint, long eventType) {
        MQeTraceHandler current = handlerFor(eventType);
        if (current != null)
            current.traceMessage(sender, tracePoint, eventType);
    }

    /**
     * Trace an event with data.
     * @param sender the object or class name tracing
     * @param tracePoint the trace point
     * @param eventType the event type
     * @param data1 data
     */
    public static void trace(Object sender, short tracePoint, long eventType, Object data1) {
        MQeTraceHandler current = handlerFor(eventType);
        if (current != null)
            current.traceMessage(sender, tracePoint, eventType, data1);
    }

    /**
     * Trace an event with data.
     * @param sender the object or class name tracing
     * @param tracePoint the trace point
     * @param eventType the event type
     * @param data1 data
     * @param data2 data
     */
    public static void trace(Object sender, short tracePoint, long eventType, Object data1, Object data2) {
        MQeTraceHandler current = handlerFor(eventType);
        if (current != null)
            current.traceMessage(sender, tracePoint, eventType, data1, data2);
    }

    /**
     * Trace an event with data.
     * @param sender the object or class name tracing
     * @param tracePoint the trace point
     * @param eventType the event type
     * @param data1 data
     * @param data2 data
     * @param data3 data
     */
    public static void trace(Object sender, short tracePoint, long eventType, Object data1, Object data2,
                             Object data3) {
        MQeTraceHandler current = handlerFor(eventType);
        if (current != null)
            current.traceMessage(sender, tracePoint, eventType, data1, data2, data3);
    }

    /**
     * Trace an event with data.
     * @param sender the object or class name tracing
     * @param tracePoint the trace point
     * @param eventType the event type
     * @param data1 data
     * @param data2 data
     * @param data3 data
     * @param data4 data
     */
    public static void trace(Object sender, short tracePoint, long eventType, Object data1, Object data2,
                             Object data3, Object data4) {
        MQeTraceHandler current = handlerFor(eventType);
        if (current != null)
            current.traceMessage(sender, tracePoint, eventType, data1, data2, data3, data4);
    }
}
