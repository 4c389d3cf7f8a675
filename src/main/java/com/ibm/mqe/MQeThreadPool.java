package com.ibm.mqe;

import java.util.Vector;

/**
 * The thread pool is used to maintain a set of threads that may be used to run a set of runnable tasks
 * <p>
 * The tasks to be run are all accessed through an object that implements MQeThreadPool.Target
 * <p>
 * Each task (or thread) is given an integer identifier by the ThreadPool, it is not necessary
 * for this identifier to relate to a real thread but simply to identify an entry within an array
 * table. When calling "threadPoolRun" the MQeThreadPool passes the task integer to the target.
 * <p>
 * A task will either run on the thread on which the MQeThreadPool's "runnableStart" method was called
 * or on a separate pooled thread.
 * <p>
 * When the MQeThreadPool's start method is invoked this will either start the set of threads
 * to run concurrently or use the caller's thread to run through the tasks one at a time.
 * <p>
 * It is assumed that as the number of threads in the pool are maintained as simply an integer
 * reference for the purpose of being able to create threads it is not necessary for any strict
 * synchronization to be performed in the accessing of the variable.
 * <p>
 * The target is called in such a way that state changes of the MQeThreadPool are not locked
 * whilst the task is being run.
 */
public final class MQeThreadPool
    implements MQeRunnable
{
    /** Minimum time allowed for join wait is 50 milliseconds */
    public final static long MINIMUM_JOIN_WAIT = 50;
    
    /** Version of this class */
   public static short[] version = new short[] {2, 0, 2, 6};
    
    
    /** The pool of threads */
    private final Vector pool = new Vector();
    
    /** Reference to the target */
    private Target target;
    
    /** Current thread task index */
    private int currentThreadIndex = 0;
    
    /** Performing a run at the time */
    private volatile boolean performingRun = false;
    
    /** Maximum number of threads in this pool */
    private volatile int _maximumThreads = 0;
    
    /** Additional tasks found for running */
    private final Vector additionalTasks = new Vector();
    
    /** If stopping run and not to allow any more threads to be started */
    private volatile boolean stoppingRun = false;
    
    /** If cycle has been completed without termination task */
    private volatile boolean cycleComplete = false;
    
    /** The name used against the thread pool */
    private String poolName = "ThreadPool("+MQe.byteToHex(MQe.longToByte(hashCode()))+")";
    /**
     * Create thread pool without specifying a name
     * @param target Target to be polled in each pool thread
     */
    public MQeThreadPool(Target target) {
        this(target, null);
    }
    
    /**
     * Create thread pool
     * @param target Target to be polled in each pool thread
     * @param name Name to be assigned to pool for debugging
     * @exception Throws IllegalArgumentException if the target is null
     */
    public MQeThreadPool(Target target, String name) {
        super();
        // Every report goes through the target, including the one made at the end of this
        // constructor, so a null target is rejected before anything else.
        if(null == target) throw new IllegalArgumentException("Null targets not allowed");
        
        // The target must be assigned before the first _debug call below, which reports through
        // it.
        this.target = target;
        if(null != name) poolName = name;
        
        _debug("Created");
        
    }
    
    /** Output debug report */
    private final void _debug(String text) {
        target.threadPoolReport(Target.DEBUG, poolName+": "+text);
    }
    
    /** Output error report */
    private final void _error(String text) {
        target.threadPoolReport(Target.ERROR, poolName+": "+text);
    }
    
    /** Output information report */
    private final void _information(String text) {
        target.threadPoolReport(Target.INFORMATION, poolName+": "+text);
    }
    
    /** Called to create a new thread to be added to the thread pool */
    private final void _newThread() {
        
        // Thread creation and the removal in _run's finally block share this lock, so a new thread
        // cannot remove itself from the pool before it has been added.
        synchronized(pool) {
            int index = 0;
            
            // Queued re-run requests take priority over fresh indices and are still served after
            // the cycle is complete.
            if(0 < additionalTasks.size()) {
                // removeElement deletes the first equal entry, which is this head element, so
                // duplicate requests for one index are consumed one at a time.
                Integer temp = (Integer)additionalTasks.firstElement();
                additionalTasks.removeElement(temp);
                index = temp.intValue();
            } else {
                // Once a task has reported the end of the cycle and no re-runs are queued, no
                // replacement thread is made and the pool shrinks as threads finish.
                if(cycleComplete) {
                    _debug("No new thread created");
                    return;
                }
                index = currentThreadIndex;
                currentThreadIndex += 1;
            }
            PooledThread tempThread = new PooledThread(index);
            // Pooled threads run one step below Thread.NORM_PRIORITY (5).
            tempThread.setPriority(4);
            // Starting the thread before adding it is safe because its _run cannot enter the pool
            // lock until this block exits.
            tempThread.start();
            
            _debug("Adding thread to pool "+tempThread.toString());
            
            pool.addElement(tempThread);
        }
    }
    
    /** Method that does the actual run attempt */
    private final void _run(int index) {
        
        boolean threadEndedNaturally = true;
        Thread temp = Thread.currentThread();
        
        try {
            
            target.threadPoolReport(Target.TASK_STARTED, "["+Integer.toString(index)+"] "+temp.toString());
            
            // A "false" return from the target marks the cycle complete. The latest finishing task
            // decides the flag, so a later "true" clears it again.
            cycleComplete = !target.threadPoolRun(index);
            
            // The run is only stopped if no re-run requests are waiting. Otherwise the queued
            // tasks still get threads.
            if(cycleComplete && 0 == additionalTasks.size()) {
                stoppingRun = true;
                
                _debug("Stop run indicated by task ["+Integer.toString(index)+"] "+temp);
                
            }
            
        } catch(InterruptedException ie) {
            // Targets current task was interrupted
            
            _debug("Task interrupted ["+Integer.toString(index)+"] "+temp);
            
        } catch(Throwable t) {
            
            _warning("Task exception ["+Integer.toString(index)+"] "+temp+"  "+t);
            
        } finally {
            
            // The pool lock is held while the thread leaves the pool, so the size check and any
            // replacement thread see a consistent pool.
            synchronized(pool) {
                
                target.threadPoolReport(Target.POOL_CHANGED, "["+Integer.toString(index)+"] "+temp.toString());
                
                if(pool.contains(temp)) {
                    pool.removeElement(temp);
                    
                    _debug("Threadpool size = "+Integer.toString(pool.size()));
                    
                    // The last thread to leave with the cycle complete and no re-run queued stops
                    // the run, also when its task ended by an exception.
                    if(0 == pool.size() && cycleComplete && 0 == additionalTasks.size()) stoppingRun = true;
                    // Only the last thread to leave a stopping run clears performingRun. Until
                    // then runnableStart refuses a new run.
                    if(stoppingRun) {
                        if(0 == pool.size()) {
                            _runEnded("Last task ended ["+Integer.toString(index)+"]");
                            performingRun = false;
                        }
                    } else if(temp instanceof PooledThread) {
                        _debug("Creating new thread as run not finished");
                        _newThread();
                    }
                    
                } else {
                    
                    _warning("Thread was not within threadpool "+temp.toString());
                    
                }
            }
            
        }
        
    }
    
    /* Output a run ended report */
    private final void _runEnded(String text) {
        target.threadPoolReport(Target.RUN_ENDED, text);
    }
    
    /* Output a run started report */
    private final void _runStarted(String text) {
        target.threadPoolReport(Target.RUN_STARTED, text);
    }
    
    /** Output warning report */
    private final void _warning(String text) {
        target.threadPoolReport(Target.WARNING, poolName+": "+text);
    }
    
    /**
     * Get the maximum number of threads to be used in this pool.
     * <p>
     * If this value is zero the pool will use the caller's thread.
     * @return Maximum number of threads in this pool
     */
    public final int getMaximumThreads() {
        return _maximumThreads;
    }
    
    /**
     * Attempt to stop any running threads, allowing each the given amount of time to terminate.
     * <p>
     * It is up to the task code to make sure that the task is terminated in a timely fashion when
     * the "threadPoolRun" method is interrupted. It is also possible that if the task does not
     * respond to this threads may remain running after this method is invoked terminating only
     * when the task finishes. If this is the case the "runnableIsRunning()" method returns "true".
     * <p>
     * The method will return once all threads still registered against the pool have had the specified
     * amount of time (at least MINIMUM_JOIN_WAIT) to continue after having been set their demand stop flag.
     * @return "true" if the pool was already stopped, else "false"
     */
    public final boolean runnableDemandStop(long time) {
        
        boolean returnValue = false;
        Vector threads = new Vector();
        
        synchronized(pool) {
            if(performingRun) {
                
                stoppingRun = true;
                
                // Example: a requested wait of 10 ms is raised to 50 ms.
                if(MINIMUM_JOIN_WAIT > time) {
                    _warning("Substituting specified join time ("+Long.toString(time)+") with minimum value("+MINIMUM_JOIN_WAIT+")");
                    time = MINIMUM_JOIN_WAIT;
                }
                
                threads = (Vector)pool.clone();
                
            } else {
                
                _debug("Already stopped");
                
                returnValue = true;
            }
        }
        
        // The threads are joined without the pool lock, which each of them needs to leave the
        // pool. They are joined one after another, so the total wait can reach size times the
        // join time, e.g. 3 threads at 50 ms give up to 150 ms.
        for(int i=0;i<threads.size();i++) {
            MQeThread temp = (MQeThread)threads.elementAt(i);
            if(temp.isAlive()) {
                _debug("interupting thread "+temp);
                MQeThread.setDemandStop(temp);
                try {
                    _debug("joining thread "+temp);
                    temp.mqeJoin(time);
                    _debug("joined thread "+temp);
                } catch(InterruptedException ie) {
                    _warning("Thread join interupted "+temp);
                }
            }
        }
        
        return returnValue;
    }
    
    /**
     * Return "true" if the thread pool is currently running
     * @return "true" if running
     */
    public final boolean runnableIsRunning() {
        return performingRun;
    }
    
    /**
     * Request that the threads stop at the next opportunity.
     */
    public final void runnableRequestStop() {
        
        synchronized(pool) {
            if(!performingRun) {
                _debug("already stopped");
            } else {
                stoppingRun = true;
                _debug("stopping");
            }
        }
    }
    
    /**
     * Start the attempt to run a set of tasks on a set of threads
     * <p>
     * If the pool is already running this method returns without doing anything.
     */
    public final void runnableStart() {
        
        // The running check and the flag reset happen under one lock, so only one caller can begin
        // a run. The thread creation that follows runs outside it.
        synchronized(pool) {
            if(performingRun) {
                _debug("already running");
                return;
            }
            
            // Signal that method is running so only one instance
            
            performingRun = true;
            
            currentThreadIndex = 0;
            stoppingRun = false;
            cycleComplete = false;
        }
        // The maximum is read once, so all decisions in this run use the same value.
        int maxThreads = _maximumThreads;
        if(0 < maxThreads) {
            
            _runStarted("Starting "+Integer.toString(maxThreads)+" threads");
            
            int threadsStarted = 0;
            
            // Thread creation stops early if a task already started has ended the run.
            for(int i=0;(false == stoppingRun) && (i<maxThreads);i+=1) {
                _newThread();
                threadsStarted += 1;
            }
            
            _debug("Started "+threadsStarted+" threads");
            
        } else {
            int taskIndex = 0;
            
            _runStarted("Running on caller's thread");
            
            try {
                // With no pooled threads, tasks 0, 1, 2 and so on run one at a time on this thread
                // until a stop is indicated.
                while(false == stoppingRun) {
                    int index = taskIndex;
                    
                    // Register the thread that is going to run this current task with the threadPool
                    
                    synchronized(pool) {
                        // The thread is registered so that _run's finally block finds it in the
                        // pool and applies its stopping logic.
                        pool.addElement(Thread.currentThread());
                        // A queued re-run request is served before the next fresh index.
                        if(0 < additionalTasks.size()) {
                            index = ((Integer)additionalTasks.firstElement()).intValue();
                            additionalTasks.removeElementAt(0);
                        } else {
                            taskIndex += 1;
                        }
                    }
                    
                    // Run the current task
                    
                    _run(index);
                    
                }
            } finally {
                // performingRun is cleared even if a task escapes with an exception, so a later
                // runnableStart is not blocked.
                synchronized(pool) {
                    // Need to set the "performingRun" flag inside a synchronized block as the finally is outside the previous block
                    performingRun = false;
                }
            }
        }
    }
    
    /**
     * Set the maximum number of threads that this pool is to run concurrently.
     * <p>
     * If this thread pool is currently "running" at the time when this method is invoked this method will return "false"
     * to indicate that the number of maximum threads is not going to be used.
     * @return "true" if set was successful otherwise "false"
     */
    public final synchronized boolean setMaximumThreads(int value) {
        boolean returnValue = false;
        
        if(false == runnableIsRunning()) {
            _maximumThreads = value;
            returnValue = true;
        }
        
        return returnValue;
    }
    
    /**
     * Call this method to make the threadpool re-run a specific task.
     * <p>
     * Note:  If this is invoked during a run of the ThreadPool the task is not guaranteed
     * to be re-run as each thread used in the run will, once it has finished running the
     * current task, check to see if the a re-run of a previous task has been requested.
     * If it has it will run that task. If this is not the case it must be assumed that
     * the MQeThreadPool has processed the last cycle and therefore a re-run of the requested
     * task will not take place.
     * <p>
     * If the pool currently holds fewer threads than the maximum a new thread is created
     * straight away to run the requested task.
     * <p>
     * If the state of the MQeThreadPool is as follows you can be assured that
     * both the reRun and the request to stop will have an effect:
     * <pre>
     * synchronized(stopRunLock) {
     *   if(threadPool.runnableIsRunning()) {
     *     threadPool.reRun(0); // Reruns task 0
     *     threadPool.runnableRequestStop();
     *   } else {
     *     // Start new run
     *   }
     * }
     * </pre>
     */
    public final void reRun(int index) {
        _debug("Calling reRun with index "+Integer.toString(index));
        // The queued index is picked up by the next thread created, either just below or when a
        // running task finishes.
        additionalTasks.addElement(new Integer(index));
        // With a maximum of zero this never creates a thread; the caller's thread runs the
        // queued index as its next task.
        if(pool.size() < _maximumThreads) {
            _debug("Calling _newThread as Threadpool not at maximum");
            _newThread();
        }
    }
    
    /**
     * Inner thread class that runs the tasks
     */
    private final class PooledThread
    extends MQeThread
    {
        
        /** The assigned task index */
        private int taskIndex = -1;
        
        /** Reference to outer thread pool object */
        private final MQeThreadPool owner;
        
        /** Construct thread with assigned task index */
        private PooledThread(int index) {
            super();
            owner = MQeThreadPool.this;
            taskIndex = index;
            
            // Assign thread a name

            StringBuffer name = new StringBuffer(poolName);
            // Example: a pool named "pool" gives task 3 the thread name "pool(3)".
            name.append('(');
            name.append(Integer.toString(index));
            name.append(')');
            setMQeName(name.toString());
            
        }
        
        /** Run the currently assigned task */
        public void run() {
            owner._run(taskIndex);
        }
        
    }
    
    /**
     * Interface that is to be implemented in order that this ThreadPool can be used
     */
    public interface Target {
        
        /** Report codes */
        int ERROR = 1;
        int WARNING = 2;
        int INFORMATION = 3;
        int DEBUG = 4;
        int RUN_STARTED = 100;
        int TASK_STARTED = 101;
        int POOL_CHANGED = 102;
        int RUN_ENDED = 103;
        
        /**
         * Report information from thread pool for diagnostic purposes
         */
        void threadPoolReport(int code, String reason);
        
        /**
         * Invoked by the MQeThreadPool to indicate that the code representing the task is to be run.
         * Throwing an InterruptedException indicates that the current run for the given index
         * ended on account of being interrupted.
         * @param taskIndex The task the MQeThreadPool wishes to start
         * @return "false" if the cycle of tasks is complete, "true" otherwise
         */
        boolean threadPoolRun(int taskIndex)
            throws InterruptedException;
        
    }
    
}
