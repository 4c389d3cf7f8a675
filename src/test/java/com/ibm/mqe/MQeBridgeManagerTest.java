/*
 * Tests the static MQeBridgeManager. Activation and close each work once, and a repeat is refused
 * with an exception code. A bridges class that cannot be loaded leaves the manager active but
 * without bridge capability. The trace filter is pushed to the bridges. MQeLoader maps the bridges
 * class name to another class where a test needs it.
 */
package com.ibm.mqe;

import static org.junit.Assert.*;

import com.ibm.mqe.mqbridge.MQeBridges;
import org.junit.After;
import org.junit.Test;

public class MQeBridgeManagerTest {

    private static final String BRIDGES = "com.ibm.mqe.mqbridge.MQeBridges";
    private final long filter = MQeTrace.getFilter();

    @After
    public void restore() throws Exception {
        // The manager, the loader mapping and the trace filter are static, so each test must undo
        // them or the next test starts from that state.
        new MQeLoader().removeClass(BRIDGES);
        if (!MQeBridgeManager.isClosed())
            MQeBridgeManager.close();
        MQeTrace.setFilter(filter);
    }

    /** The bridges, recording the bridge trace setting pushed to them. */
    public static class Recorder extends MQeBridges {
        /**
         * Static and volatile because the manager, not the test, creates the instance and calls
         * it.
         */
        static volatile Boolean bridgeTrace;
        public void setMQTrace(boolean on) {
            bridgeTrace = Boolean.valueOf(on);
            super.setMQTrace(on);
        }
    }

    @Test
    public void activateOnceThenClose() throws Exception {
        assertTrue(MQeBridgeManager.isClosed());
        try { MQeBridgeManager.getBridgeCapable(); fail(); } catch (MQeException e) { assertEquals(15, e.code()); }
        MQeBridgeManager.activate(null);
        assertFalse(MQeBridgeManager.isClosed());
        assertTrue(MQeBridgeManager.getBridgeCapable());
        try { MQeBridgeManager.activate(null); fail(); } catch (MQeException e) { assertEquals(16, e.code()); }
        MQeBridgeManager.close();
        assertTrue(MQeBridgeManager.isClosed());
        try { MQeBridgeManager.close(); fail(); } catch (MQeException e) { assertEquals(15, e.code()); }
    }

    @Test
    public void bridgesThatFailToLoadLeaveTheManagerActiveWithoutThem() throws Exception {
        // MQeFields is not a bridges class, so loading it fails, yet activation still succeeds.
        new MQeLoader().addClass(BRIDGES, MQeFields.class);
        MQeBridgeManager.activate(null);
        assertFalse(MQeBridgeManager.isClosed());
        assertFalse(MQeBridgeManager.getBridgeCapable());
    }

    @Test
    public void bridgeTraceFollowsTheTraceFilter() throws Exception {
        new MQeLoader().addClass(BRIDGES, Recorder.class);
        MQeTrace.setFilter(0x800001L);
        MQeBridgeManager.activate(null);
        assertEquals(Boolean.TRUE, Recorder.bridgeTrace);
        // A filter change made after activation reaches the bridges without reactivating. The
        // expected values follow the 0x800000 bit: it is set in 0x800001 and 0x800000 and clear in
        // 0x7fffff.
        MQeTrace.setFilter(0x7fffffL);
        assertEquals(Boolean.FALSE, Recorder.bridgeTrace);
        MQeTrace.setFilter(0x800000L);
        assertEquals(Boolean.TRUE, Recorder.bridgeTrace);
    }
}
