package com.ibm.mqe;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;

public class MQeFieldsTest {

    private static int code(Exception e) {
        return ((MQeException) e).code();
    }

    @Test
    public void typedMessageDumpsAndRemakesAsItsClass() throws Exception {
        MQeMsgObject msg = new MQeMsgObject();
        msg.putAscii("a", "text");
        msg.putUnicode("u", "\u20ac uro");
        msg.putByte("b", (byte) -3);
        msg.putInt("i", 70000);
        msg.putLong("l", 1L << 40);
        msg.putBoolean("z", true);
        msg.putArrayOfByte("ba", new byte[] {1, 2, 3});
        msg.putArrayOfByte("none", null);
        msg.putAsciiArray("aa", new String[] {"x", null, "z"});
        msg.putUnicodeArray("ua", new String[] {"\u00e9"});
        msg.putArrayOfLong("la", new long[] {5L, -6L});
        MQeFields nested = new MQeFields();
        nested.putAscii("n", "inner");
        msg.putFields("f", nested);
        msg.putOriginQMgr("QM1");

        MQeMsgObject back = (MQeMsgObject) MQeFields.reMake(msg.dump(), null);
        assertEquals(MQeMsgObject.class, back.getClass());
        assertEquals("text", back.getAscii("a"));
        assertEquals("\u20ac uro", back.getUnicode("u"));
        assertEquals(-3, back.getByte("b"));
        assertEquals(70000, back.getInt("i"));
        assertEquals(1L << 40, back.getLong("l"));
        assertTrue(back.getBoolean("z"));
        assertArrayEquals(new byte[] {1, 2, 3}, back.getArrayOfByte("ba"));
        assertNull(back.getArrayOfByte("none"));
        assertArrayEquals(new String[] {"x", null, "z"}, back.getAsciiArray("aa"));
        assertArrayEquals(new String[] {"\u00e9"}, back.getUnicodeArray("ua"));
        assertArrayEquals(new long[] {5L, -6L}, back.getArrayOfLong("la"));
        assertEquals("inner", back.getFields("f").getAscii("n"));
        assertEquals("QM1", back.getOriginQMgr());
        assertEquals(msg.getTimeStamp(), back.getTimeStamp());
        assertTrue(back.includes(msg) && msg.includes(back));
    }

    @Test
    public void nullStringsSurviveDumpAndRestore() throws Exception {
        // MQeConnectionDefinition dumps a null description, MQeListener a null origin name
        MQeFields fields = new MQeFields();
        fields.putAscii("a", null);
        fields.putUnicode("u", null);
        MQeFields back = new MQeFields(fields.dump());
        assertNull(back.getAscii("a"));
        assertNull(back.getUnicode("u"));
    }

    @Test
    public void includesDeepCopyAndCopy() throws Exception {
        MQeFields big = new MQeFields();
        big.putInt("i", 1);
        big.putArrayOfByte("b", new byte[] {9});
        big.putAsciiArray("s", new String[] {"p", "q"});
        MQeFields small = new MQeFields();
        small.putInt("i", 1);
        assertTrue(big.includes(small));
        assertFalse(small.includes(big));
        small.putInt("i", 2);
        assertFalse("an unequal value", big.includes(small));
        small.putLong("i", 1);
        assertFalse("an equal number of another type", big.includes(small));

        MQeFields copy = big.deepCopy();
        assertTrue(copy.includes(big) && big.includes(copy));
        copy.getArrayOfByte("b")[0] = 0;
        assertEquals(9, big.getArrayOfByte("b")[0]);

        MQeFields target = new MQeFields();
        target.putInt("i", 7);
        target.copy(big, false);
        assertEquals(7, target.getInt("i"));
        assertArrayEquals(new String[] {"p", "q"}, target.getAsciiArray("s"));
        target.copy(big, true);
        assertEquals(1, target.getInt("i"));

        target.delete("s");
        assertFalse(target.contains("s") || target.contains("s:0") || target.contains("s:1"));
    }

    @Test
    public void absentWrongTypeAndBadBytesAreRefused() throws Exception {
        MQeFields fields = new MQeFields();
        fields.putInt("i", 1);
        try {
            fields.getInt("x");
            fail();
        } catch (MQeException e) {
            assertEquals(MQeExceptionCodes.Except_NotFound, code(e));
        }
        try {
            fields.getLong("i");
            fail();
        } catch (MQeException e) {
            assertEquals(MQeExceptionCodes.Except_Type, code(e));
        }
        byte[] bytes = fields.dump();
        try {
            new MQeFields(Arrays.copyOf(bytes, bytes.length - 1));
            fail();
        } catch (MQeException e) {
            assertEquals(MQeExceptionCodes.Except_Data, code(e));
        }
    }

    @Test
    public void messageUniqueIdAndItsGuards() throws Exception {
        MQeMsgObject msg = new MQeMsgObject();
        MQeMsgObject other = new MQeMsgObject();
        assertTrue(other.getTimeStamp() > msg.getTimeStamp());
        try {
            msg.getMsgUIDFields();
            fail();
        } catch (MQeException e) {
            assertEquals(12, code(e));
        }
        msg.putOriginQMgr("QM1");
        try {
            msg.putOriginQMgr("QM1");
            fail();
        } catch (MQeException e) {
            assertEquals(12, code(e));
        }
        msg.putLong("\u00b4", 1L);
        msg.putAscii("\u00b2", "QM2");
        MQeFields uid = msg.getMsgUIDFields();
        assertEquals(msg.getTimeStamp(), uid.getLong("\u00b4"));
        assertEquals("QM1", uid.getAscii("\u00b2"));
        assertTrue(msg.includes(uid));

        long old = msg.getTimeStamp();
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

        MQeMsgObject carried = new MQeMsgObject(wrapper.dump());
        MQeMsgObject back = carried.unwrapMsgObject(null);
        assertEquals(MQeMultiMsgObject.class, back.getClass());
        assertEquals("hello", back.getAscii("body"));
        assertEquals(original.getTimeStamp(), back.getTimeStamp());
        assertSame(original, original.unwrapMsgObject(null));
    }
}
