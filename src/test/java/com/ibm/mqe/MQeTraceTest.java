/*
 * Checks that trace entries reach the installed handler only when their filter bits match the
 * trace filter. The test reads the handler and filter at construction and restores both after each
 * test, since MQeTrace holds them statically. Recorder stores each entry as its trace point
 * followed by its data list. Setting the filter, or installing the handler, passes the current
 * filter to the handler.
 */
package com.ibm.mqe;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;
import org.junit.After;
import org.junit.Test;

public class MQeTraceTest {

    private final MQeTraceHandler handler = MQeTrace.getHandler();
    private final long filter = MQeTrace.getFilter();

    @After
    public void restore() {
        MQeTrace.setHandler(handler);
        MQeTrace.setFilter(filter);
    }

    /** Records each entry as its trace point and data. */
    static class Recorder implements MQeTraceHandler {
        final Vector entries = new Vector();
        long filter = -1;
        /**
         * An entry with point -3 and data a, b is stored as "-3[a, b]".
         */
        private void add(short p, Object[] data) { entries.addElement(p + Arrays.asList(data).toString()); }
        public void traceMessage(Object s, short p, long t) { add(p, new Object[0]); }
        public void traceMessage(Object s, short p, long t, Object a) { add(p, new Object[] {a}); }
        public void traceMessage(Object s, short p, long t, Object a, Object b) { add(p, new Object[] {a, b}); }
        public void traceMessage(Object s, short p, long t, Object a, Object b, Object c) {
            add(p, new Object[] {a, b, c});
        }
        public void traceMessage(Object s, short p, long t, Object a, Object b, Object c, Object d) {
            add(p, new Object[] {a, b, c, d});
        }
        public void setFilter(long f) { filter = f; }
    }

    @Test
    public void onlyEntriesMatchingTheFilterReachTheHandler() throws Exception {
        Recorder recorder = new Recorder();
        MQeTrace.setFilter(2097152L);
        MQeTrace.setHandler(recorder);
        // Installing the handler hands it the filter already set.
        assertEquals(2097152L, recorder.filter);
        MQe.loadObject("com.ibm.mqe.MQeFields");
        // Under this filter, loading a class traces the class name.
        assertEquals("-19100[com.ibm.mqe.MQeFields]", recorder.entries.firstElement());

        MQeTrace.setFilter(0x0cL);
        assertEquals(0x0cL, recorder.filter);
        recorder.entries.removeAllElements();
        MQe.loadObject("com.ibm.mqe.MQeFields");
        // Each mask shares a bit with 0x0c: 0x04 and 0x05 through bit 0x04, 0x08 itself, and 0x0c
        // whole. So all four pass, while the class load just before emits nothing under this
        // filter.
        MQeTrace.trace(this, (short) -2, 0x04L);
        MQeTrace.trace(this, (short) -3, 0x08L, "a", "b");
        MQeTrace.trace(this, (short) -4, 0x05L, "a", "b", "c");
        MQeTrace.trace(this, (short) -5, 0x0cL, "a", "b", "c", "d");
        assertEquals("[-2[], -3[a, b], -4[a, b, c], -5[a, b, c, d]]", recorder.entries.toString());

        // With no handler installed, entries go nowhere, so the count stays at 4.
        MQeTrace.setHandler(null);
        MQeTrace.trace(this, (short) -6, 0x04L, "none");
        assertEquals(4, recorder.entries.size());
    }
}
