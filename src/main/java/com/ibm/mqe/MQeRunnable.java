package com.ibm.mqe;

/**
 * Something that runs on a thread of its own and can be asked, or made, to stop.
 */
public interface MQeRunnable {

    /** version number variable */
    public static short[] version = {2, 0, 2, 6};

    /**
     * Start running.
     */
    public void runnableStart();

    /**
     * Tell whether it is running.
     * @return true when running
     */
    public boolean runnableIsRunning();

    /**
     * Ask it to stop at the next opportunity.
     */
    public void runnableRequestStop();

    /**
     * Make it stop, waiting up to a time for it to end.
     * @param timeout the longest wait in milliseconds
     * @return true when it has stopped
     */
    public boolean runnableDemandStop(long timeout);
}
