/*
 * Tests MQeFields and message objects. A dump remade with reMake keeps its class and every value,
 * including nulls. includes compares name, type and value, and deepCopy and copy differ in what
 * they share and what they overwrite. Bad reads fail with exception codes, and messages guard
 * their unique ID and can be wrapped and unwrapped.
 */
package com.ibm.mqe;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;

public class MQeFieldsTest {

    @Test
    public void typedMessageDumpsAndRemakesAsItsClass() throws Exception {
        MQeMsgObject msg = new MQeMsgObject();
        msg.putAscii("a", "text");
        msg.putUnicode("u", "\u20ac");
        msg.putByte("b", (byte) -3);
        msg.putInt("i", 70000);
        msg.putLong("l", 1L << 40);
        msg.putBoolean("z", true);
        msg.putArrayOfByte("ba", new byte[] {1, 2});
        msg.putArrayOfByte("none", null);
        msg.putUnicode("nu", null); // as MQeConnectionDefinition dumps a null description
        msg.putAsciiArray("aa", new String[] {"x", null});
        msg.putUnicodeArray("ua", new String[] {"\u00e9"});
        msg.putArrayOfLong("la", new long[] {5L, -6L});
        MQeFields nested = new MQeFields();
        nested.putAscii("n", "inner");
        msg.putFields("f", nested);
        msg.putOriginQMgr("QM1");

        // reMake returns the dumped object's own class rather than plain MQeFields.
        MQeMsgObject back = (MQeMsgObject) MQeFields.reMake(msg.dump(), null);
        assertEquals(MQeMsgObject.class, back.getClass());
        // includes in both directions serves as equality.
        assertTrue(back.includes(msg) && msg.includes(back));
        assertNull(back.getArrayOfByte("none"));
        assertNull(back.getUnicode("nu"));
        assertArrayEquals(new String[] {"x", null}, back.getAsciiArray("aa"));
        assertArrayEquals(new long[] {5L, -6L}, back.getArrayOfLong("la"));
        assertEquals("inner", back.getFields("f").getAscii("n"));
        assertEquals("QM1", back.getOriginQMgr());
        assertEquals(msg.getTimeStamp(), back.getTimeStamp());
    }

    @Test
    public void includesDeepCopyAndCopy() throws Exception {
        MQeFields big = new MQeFields();
        big.putInt("i", 1);
        big.putArrayOfByte("b", new byte[] {9});
        big.putAsciiArray("s", new String[] {"p", "q"});
        MQeFields small = new MQeFields();
        small.putLong("i", 1);
        assertFalse("an equal number of another type", big.includes(small));
        small.putInt("i", 1);
        assertTrue(big.includes(small));
        assertFalse(small.includes(big));

        MQeFields copy = big.deepCopy();
        assertTrue(copy.includes(big) && big.includes(copy));
        // Changing the copy's byte array leaves the original's array unchanged, so deepCopy copies
        // arrays.
        copy.getArrayOfByte("b")[0] = 0;
        assertEquals(9, big.getArrayOfByte("b")[0]);

        small.putInt("i", 7);
        // With false, fields that already exist keep their values (i stays 7) and missing ones
        // such as s are added; with true, big's values overwrite them.
        small.copy(big, false);
        assertEquals(7, small.getInt("i"));
        assertArrayEquals(new String[] {"p", "q"}, small.getAsciiArray("s"));
        small.copy(big, true);
        assertEquals(1, small.getInt("i"));
        small.delete("s");
        // delete removes the array, so neither its name nor the element names s:0 and s:1 remain.
        assertFalse(small.contains("s") || small.contains("s:0") || small.contains("s:1"));
    }

    @Test
    public void absentWrongTypeAndBadBytesAreRefused() throws Exception {
        MQeFields fields = new MQeFields();
        fields.putInt("i", 1);
        byte[] bytes = fields.dump();
        try { fields.getInt("x"); fail(); } catch (MQeException e) { assertEquals(6, e.code()); }
        try { fields.getLong("i"); fail(); } catch (MQeException e) { assertEquals(4, e.code()); }
        // A dump cut short by one byte is refused with Except_Data; an absent name gives code 6
        // and a wrong type gives code 4.
        try { new MQeFields(Arrays.copyOf(bytes, bytes.length - 1)); fail(); } catch (MQeException e) {
            assertEquals(MQeExceptionCodes.Except_Data, e.code());
        }
    }

    @Test
    public void messageUniqueIdAndItsGuards() throws Exception {
        MQeMsgObject msg = new MQeMsgObject();
        assertTrue(new MQeMsgObject().getTimeStamp() > msg.getTimeStamp());
        // Before an origin queue manager is set there is no unique ID, and the origin can be set
        // only once; both refusals give code 12.
        try { msg.getMsgUIDFields(); fail(); } catch (MQeException e) { assertEquals(12, e.code()); }
        msg.putOriginQMgr("QM1");
        try { msg.putOriginQMgr("QM1"); fail(); } catch (MQeException e) { assertEquals(12, e.code()); }
        msg.putLong("\u00b4", 1L);
        msg.putAscii("\u00b2", "QM2");
        // Writing the two keys directly does not alter the ID: it still reports the timestamp that
        // getTimeStamp gives and the origin QM1, not QM2.
        MQeFields uid = msg.getMsgUIDFields();
        assertEquals(msg.getTimeStamp(), uid.getLong("\u00b4"));
        assertEquals("QM1", uid.getAscii("\u00b2"));

        long old = msg.getTimeStamp();
        // A reset gives a later timestamp, stored under the same key, and removes the origin so
        // that it can be set again.
        msg.resetMsgUIDFields();
        assertTrue(msg.getTimeStamp() > old);
        assertEquals(msg.getTimeStamp(), msg.getLong("\u00b4"));
        assertFalse(msg.contains("\u00b2"));
        msg.putOriginQMgr("QM3");
        assertEquals("QM3", msg.getMsgUIDFields().getAscii("\u00b2"));
    }

    @Test
    public void wrappedMessageUnwrapsToTheOriginal() throws Exception {
        MQeMultiMsgObject original = new MQeMultiMsgObject();
        original.putAscii("body", "hello");
        original.putLong("\u00ba", 99L);
        original.putOriginQMgr("QM1");
        MQeMsgObject wrapper = new MQeMsgObject(original);
        assertEquals(original.getTimeStamp(), wrapper.getTimeStamp());
        assertEquals("QM1", wrapper.getOriginQMgr());
        assertEquals(99L, wrapper.getLong("\u00ba"));
        assertFalse(wrapper.contains("body"));

        // Unwrapping after a dump and rebuild restores the original's class and body; a message
        // that wraps nothing unwraps to itself.
        MQeMsgObject back = new MQeMsgObject(wrapper.dump()).unwrapMsgObject(null);
        assertEquals(MQeMultiMsgObject.class, back.getClass());
        assertEquals("hello", back.getAscii("body"));
        assertSame(original, original.unwrapMsgObject(null));
    }
}
