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
        assertEquals("com.ibm.mqe.MQeKey", new MQeKey().type());
        assertEquals(MQeKey.class, MQe.loadClass(new MQeKey().type(), true));
        try {
            MQe.loadObject("com.ibm.mqe.NoSuchClass");
            fail();
        } catch (ClassNotFoundException e) {
            assertEquals("com.ibm.mqe.NoSuchClass", e.getMessage());
        }
    }

    @Test
    public void addedAliasLoadsUntilRemoved() throws Exception {
        MQeLoader loader = new MQeLoader();
        String alias = "MQeLoaderTest";
        loader.addClass(alias, MQeMsgObject.class);
        try {
            assertEquals(MQeMsgObject.class, MQe.loadObject(alias).getClass());
            assertEquals(MQeMsgObject.class, new MQeLoader().loadClass(alias, false));
        } finally {
            loader.removeClass(alias);
        }
        try {
            MQe.loadObject(alias);
            fail();
        } catch (ClassNotFoundException e) {
            assertEquals(alias, e.getMessage());
        }
    }
}
