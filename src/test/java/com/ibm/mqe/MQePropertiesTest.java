/*
 * Checks how MQeProperties is built from MQeFields and turned back into them, and the order in
 * which it looks a key up. Only Unicode fields with a value become properties. Lookups try the
 * object's own value, then a global value, then a system property, and system properties are not
 * written back to fields.
 */
package com.ibm.mqe;

import static org.junit.Assert.*;

import org.junit.Test;

public class MQePropertiesTest {

    @Test
    public void propertiesFromFieldsAndBack() throws Exception {
        MQeFields fields = new MQeFields();
        fields.putUnicode("host", "localhost");
        fields.putUnicode("nothing", null);
        fields.putAscii("ascii", "skipped");
        MQeProperties properties = new MQeProperties(fields);
        assertEquals("localhost", properties.getProperty("host"));
        assertNull(properties.getProperty("ascii"));
        assertNull(properties.getProperty("nothing"));

        MQeFields back = properties.toMQeFields();
        // Every field that comes back must be found in the original fields. The ascii field and
        // the null Unicode one must not come back.
        assertTrue(fields.includes(back));
        assertFalse(back.contains("ascii") || back.contains("nothing"));
    }

    @Test
    public void memberThenGlobalThenSystem() {
        String key = "com.ibm.mqe.MQePropertiesTest.key";
        String system = "com.ibm.mqe.MQePropertiesTest.system";
        System.setProperty(key, "s");
        System.setProperty(system, "s");
        try {
            MQeProperties properties = new MQeProperties();
            assertEquals("s", properties.getProperty(key));
            MQeProperties.setGlobalProperty(key, "g");
            assertEquals("g", properties.getProperty(key));
            properties.setProperty(key, "m");
            assertEquals("m", properties.getProperty(key));
            // A new object has no member value, so it falls back to the global "g" set above.
            assertEquals("g", new MQeProperties().getProperty(key));
            assertEquals("s", MQeProperties.getGlobalProperty(system));
            assertFalse(properties.toMQeFields().contains(system));
        } finally {
            // System properties are process wide, so they are cleared even when an assertion
            // fails.
            System.clearProperty(key);
            System.clearProperty(system);
        }
    }
}
