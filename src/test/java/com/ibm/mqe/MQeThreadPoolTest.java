/*
 * Checks MQeThreadPool through a Tasks target that records each task index and thread. The pool
 * calls threadPoolRun with successive indexes and keeps going while tasks return true. With a
 * maximum of 0 the tasks run in order on the calling thread; otherwise they run on pooled
 * MQeThreads. Tests cover repeating a task with reRun, a task that throws, and ending an endless
 * run by a request or by a demand that interrupts blocked tasks.
 */
package com.ibm.mqe;

import static org.junit.Assert.*;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class MQeThreadPoolTest {

    /** Records the tasks run; a task below last asks for more; it may block until interrupted. */
    static class Tasks implements MQeThreadPool.Target {
        final Vector run = new Vector();
        final Vector threads = new Vector();
        /**
         * Counts down as tasks get past the rerun and fail checks, and start waits for two of them
         * before stopping.
         */
        final CountDownLatch started = new CountDownLatch(2);
        final MQeThreadPool pool = new MQeThreadPool(this, "pool");
        final int last;
        boolean rerun, block, fail;
        volatile boolean demanded;

        Tasks(int maximum, int last) {
            pool.setMaximumThreads(maximum);
            this.last = last;
        }
        public void threadPoolReport(int code, String reason) {
        }
        /**
         * Runs on pool threads or the caller's thread, so run and threads are Vectors, which lock
         * on each call.
         */
        public boolean threadPoolRun(int index) throws InterruptedException {
            run.addElement(new Integer(index));
            threads.addElement(Thread.currentThread());
            // Only the first task asks for itself to be repeated. With fail set, the second run
            // throws after it has been recorded.
            if (rerun && run.size() == 1)
                pool.reRun(index);
            if (fail && run.size() == 2)
                throw new IllegalStateException("re-run fails");
            started.countDown();
            try {
                Thread.sleep(block ? 10000 : 1);
            } catch (InterruptedException e) {
                // Records whether the interrupt came from a demand stop, then rethrows so the pool
                // sees it.
                demanded = MQeThread.getDemandStop();
                throw e;
            }
            // Returning false ends the cycle: with last 6, task 6 is the first to return false.
            return index < last;
        }
        void start(boolean stop) throws InterruptedException {
            pool.runnableStart();
            if (stop) {
                assertTrue(started.await(5, TimeUnit.SECONDS));
                // The maximum cannot change once the pool is running.
                assertFalse("no new maximum while running", pool.setMaximumThreads(5));
                if (block) {
                    long begin = System.currentTimeMillis();
                    // Blocked tasks sleep 10 s, so the stop returns in time only because the
                    // demand interrupts them. It returns false here, and the pool is no longer
                    // running afterwards.
                    assertFalse(pool.runnableDemandStop(5000));
                    assertTrue("joins end with the tasks", System.currentTimeMillis() - begin < 5000);
                    assertFalse("stopped once the joins return", pool.runnableIsRunning());
                } else
                    pool.runnableRequestStop();
            }
            // Polls up to 500 times at 10 ms, about 5 s, for the pool to stop.
            for (int i = 0; i < 500 && pool.runnableIsRunning(); i++)
                Thread.sleep(10);
            assertFalse(pool.runnableIsRunning());
        }
    }

    @Test
    public void pooledThreadsRunTasksUntilOneEndsTheCycle() throws Exception {
        Tasks tasks = new Tasks(3, 6);
        tasks.start(false);
        // With up to 3 threads the order is not fixed, so only the presence of indexes 0 to 6 is
        // checked.
        for (int i = 0; i <= 6; i++)
            assertTrue(tasks.run.contains(new Integer(i)));
        assertTrue(tasks.threads.lastElement() instanceof MQeThread);
    }

    @Test
    public void tasksRunOnTheCallersThreadWithNoMaximum() throws Exception {
        Tasks tasks = new Tasks(0, 3);
        tasks.start(false);
        // With no maximum the tasks run one by one, so the order is exact.
        assertEquals("[0, 1, 2, 3]", tasks.run.toString());
        assertSame(Thread.currentThread(), tasks.threads.lastElement());
    }

    @Test(timeout = 30000)
    public void reRunRepeatsATaskBeforeTheCycleEndsAndTheRunThenEnds() throws Exception {
        for (int maximum = 0; maximum < 2; maximum++) {
            for (int fail = 0; fail < 2; fail++) {
                Tasks tasks = new Tasks(maximum, 0);
                tasks.rerun = true;
                tasks.fail = fail == 1;
                tasks.start(false);
                // Task 0 returns false because 0 < 0 fails, yet it runs twice. reRun repeats it
                // whether or not the repeat throws, and the run then ends, for maximum 0 and 1
                // alike.
                assertEquals("[0, 0]", tasks.run.toString());
            }
        }
    }

    @Test
    public void requestStopEndsAnEndlessRun() throws Exception {
        new Tasks(2, Integer.MAX_VALUE).start(true);
    }

    @Test
    public void demandStopInterruptsBlockedTasks() throws Exception {
        Tasks tasks = new Tasks(2, Integer.MAX_VALUE);
        tasks.block = true;
        tasks.start(true);
        assertTrue(tasks.demanded);
        // Two threads each block in one task, so exactly two tasks ran before the demand stop.
        assertEquals(2, tasks.run.size());
        // A demand stop on a pool that has already stopped returns true at once.
        assertTrue("already stopped", tasks.pool.runnableDemandStop(0));
    }
}
