package com.ibm.mqe;

import java.util.Vector;

/**
 * Runs its runnableRun method on an MQeThread of its own. A stop request ends its sleeps
 * and waits, and is passed on to the runnables it manages.
 */
public abstract class MQeRunnableInstance implements MQeRunnable {

    /** version number variable */
    public static short[] version = {2, 0, 2, 6};

    /** The thread that runs this instance, once started. */
    private MQeThread thread = null;

    /** Set once a stop is requested, until runnableReset. */
    private volatile boolean stopRequested = false;

    /** The monitor of runnableSleep, runnableWait and runnableNotifyAll. */
    private final Object monitor = new Object();

    /** The runnables that are asked to stop with this one. */
    private final Vector managed = new Vector();

    /**
     * Create a runnable instance.
     */
    protected MQeRunnableInstance() {
    }

    /**
     * The work of this instance, run on its own thread.
     */
    protected abstract void runnableRun();

    /**
     * Start this instance on a new thread named after its class, unless it is running.
     */
    public void runnableStart() {
        runnableStart(getClass().getName(), Thread.NORM_PRIORITY);
    }

    /**
     * Start this instance on a new thread, unless it is running.
     * @param name the thread's name
     * @param priority the thread's priority
     */
    synchronized void runnableStart(String name, int priority) {
        if (runnableIsRunning())
            return;
        thread = new MQeThread(new Runnable() {
            public void run() {
                runnableRun();
            }
        }, name);
        thread.setPriority(priority);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Tell whether the thread of this instance is running.
     * @return true when running
     */
    public boolean runnableIsRunning() {
        MQeThread current = thread;
        return current != null && current.isAlive();
    }

    /**
     * Ask this instance, and the runnables it manages, to stop at the next opportunity.
     */
    public void runnableRequestStop() {
        stopRequested = true;
        MQeThread current = thread;
        if (current != null)
            current.requestStop = true;
        runnableNotifyAll();
        Vector children = (Vector) managed.clone();
        for (int i = 0; i < children.size(); i++)
            ((MQeRunnable) children.elementAt(i)).runnableRequestStop();
    }

    /**
     * Make this instance, and the runnables it manages, stop, waiting up to a time for it.
     * @param timeout the longest wait in milliseconds
     * @return true when the thread has ended
     */
    public boolean runnableDemandStop(long timeout) {
        runnableRequestStop();
        Vector children = (Vector) managed.clone();
        for (int i = 0; i < children.size(); i++)
            ((MQeRunnable) children.elementAt(i)).runnableDemandStop(timeout);
        MQeThread current = thread;
        if (current != null && current != Thread.currentThread()) {
            MQeThread.setDemandStop(current);
            try {
                current.mqeJoin(timeout);
            } catch (InterruptedException e) {
                MQeTrace.trace(this, (short) -18320, 32769L, e);
            }
        }
        return !runnableIsRunning();
    }

    /**
     * Tell whether a stop has been requested.
     * @return true when a stop is requested
     */
    public boolean runnableStopRequested() {
        return stopRequested;
    }

    /**
     * Clear a stop request, so that the instance can run again.
     */
    protected void runnableReset() {
        stopRequested = false;
    }

    /**
     * Sleep, ending early when a stop is requested.
     * @param millis how long to sleep; 0 sleeps until a stop is requested
     * @return false once a stop is requested
     */
    protected boolean runnableSleep(long millis) {
        long end = System.currentTimeMillis() + millis;
        synchronized (monitor) {
            while (!stopRequested) {
                long left = (millis == 0) ? 0 : end - System.currentTimeMillis();
                if (millis != 0 && left <= 0)
                    break;
                try {
                    monitor.wait(left);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        return !stopRequested;
    }

    /**
     * Wait until notified, a stop is requested or the time passes.
     * @param millis the longest wait
     */
    void runnableWait(long millis) {
        synchronized (monitor) {
            if (stopRequested)
                return;
            try {
                monitor.wait(millis);
            } catch (InterruptedException e) {
                MQeTrace.trace(this, (short) -18321, 32769L, e);
            }
        }
    }

    /**
     * Wake every wait and sleep of this instance.
     */
    void runnableNotifyAll() {
        synchronized (monitor) {
            monitor.notifyAll();
        }
    }

    /**
     * Manage a runnable: it is asked to stop with this instance.
     * @param runnable the runnable
     */
    protected void runnableManage(MQeRunnable runnable) {
        managed.addElement(runnable);
    }

    /**
     * Stop managing a runnable.
     * @param runnable the runnable
     */
    protected void runnableUnmanage(MQeRunnable runnable) {
        managed.removeElement(runnable);
    }
}
