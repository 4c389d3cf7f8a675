package com.ibm.mqe;

/**
 * A thread that carries its own request-stop and demand-stop flags, which the code it runs
 * reads through getRequestStop and getDemandStop.
 */
public class MQeThread extends Thread {

    /** version number variable */
    public static short[] version = {2, 0, 2, 6};

    /** Set when the code on this thread is asked to stop at the next opportunity. */
    volatile boolean requestStop = false;

    /** Set when the code on this thread must stop now. */
    volatile boolean demandStop = false;

    /**
     * Create a thread that runs its own run method.
     */
    MQeThread() {
        super();
    }

    /**
     * Create a thread that runs a target.
     * @param target what to run
     * @param name the thread's name
     */
    MQeThread(Runnable target, String name) {
        super(target, name);
    }

    /**
     * Set the thread's name.
     * @param name the name
     */
    void setMQeName(String name) {
        setName(name);
    }

    /**
     * Wait for this thread to end.
     * @param millis the longest wait, 0 for no limit
     * @exception InterruptedException if the waiting thread is interrupted
     */
    void mqeJoin(long millis) throws InterruptedException {
        join(millis);
    }

    /**
     * Demand that a thread stops: both flags are set and the thread is interrupted.
     * @param thread the thread
     */
    static void setDemandStop(MQeThread thread) {
        thread.requestStop = true;
        thread.demandStop = true;
        thread.interrupt();
    }

    /**
     * Tell whether the current thread has been asked to stop.
     * @return true when a stop is requested; false on a plain Thread
     */
    public static boolean getRequestStop() {
        Thread current = Thread.currentThread();
        return current instanceof MQeThread && ((MQeThread) current).requestStop;
    }

    /**
     * Tell whether the current thread must stop now.
     * @return true when a stop is demanded; false on a plain Thread
     */
    public static boolean getDemandStop() {
        Thread current = Thread.currentThread();
        return current instanceof MQeThread && ((MQeThread) current).demandStop;
    }
}
