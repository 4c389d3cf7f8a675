/*
 * Checks that MQe.loadObject instantiates a class from its full name, its name with a ".class"
 * suffix, a registered alias, a short form or a key's type() string. It also checks that an alias
 * added through an MQeLoader instance is seen by MQe.loadObject until it is removed.
 */
package com.ibm.mqe;

import static org.junit.Assert.*;

import com.ibm.mqe.communications.MQeChannel;
import org.junit.Test;

public class MQeLoaderTest {

    @Test
    public void namesAliasesAndAbbreviationsLoad() throws Exception {
        assertEquals(MQeFields.class, MQe.loadObject("com.ibm.mqe.MQeFields").getClass());
        assertEquals(MQeMsgObject.class, MQe.loadObject("com.ibm.mqe.MQeMsgObject.class").getClass());
        assertEquals(MQeChannel.class, MQe.loadObject("DefaultChannel").getClass());
        assertEquals(MQeChannel.class, MQe.loadObject("3:").getClass());
        assertEquals(MQeKey.class, MQe.loadObject(new MQeKey().type()).getClass());
    }

    @Test
    public void addedAliasLoadsUntilRemoved() throws Exception {
        MQeLoader loader = new MQeLoader();
        loader.addClass("MQeLoaderTest", MQeMsgObject.class);
        try {
            assertEquals(MQeMsgObject.class, MQe.loadObject("MQeLoaderTest").getClass());
        } finally {
            // Removing in finally keeps the alias from leaking into later tests when the assertion
            // fails.
            loader.removeClass("MQeLoaderTest");
        }
        try {
            MQe.loadObject("MQeLoaderTest");
            fail();
        } catch (ClassNotFoundException e) {
            assertEquals("MQeLoaderTest", e.getMessage());
        }
    }
}
