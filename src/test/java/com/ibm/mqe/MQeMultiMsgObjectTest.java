/*
 * Checks a message object that carries other messages inside it. Inner messages are added, dumped
 * to bytes and rebuilt with MQeFields.reMake, and the copies are compared field by field. The
 * comparison covers the fields an inner takes from the outer and the ids the outer keeps for its
 * inners. Later tests show that each dump reflects changes made after earlier dumps, and that some
 * inner messages are refused with code 12.
 */
package com.ibm.mqe;

import static org.junit.Assert.*;

import org.junit.Test;

public class MQeMultiMsgObjectTest {

    private static MQeMsgObject inner(String body) throws Exception {
        MQeMsgObject msg = new MQeMsgObject();
        msg.putAscii("body", body);
        return msg;
    }

    @Test
    public void innerMessagesTravelAndTakeTheOuterFieldsTheyLack() throws Exception {
        MQeMultiMsgObject multi = new MQeMultiMsgObject();
        MQeMsgObject first = inner("one");
        // Read before the message is added, so the asserts below show that the inner keeps its own
        // timestamp after travel.
        long firstTime = first.getTimeStamp();
        first.putAscii("shared", "inner");
        multi.putInnerMessages(new MQeMsgObject[] {first, inner("two")});
        multi.putAscii("shared", "outer");
        multi.putOriginQMgr("QM1");

        MQeMultiMsgObject back = (MQeMultiMsgObject) MQeFields.reMake(multi.dump(), null);
        assertEquals(2, back.getInnerMessageCount());
        MQeMsgObject one = back.getInnerMessage(0);
        assertEquals("one", one.getAscii("body"));
        assertEquals(firstTime, one.getTimeStamp());
        assertEquals(firstTime, one.getLong("\u00b4"));
        // The inner's own "shared" value wins over the outer's. Only fields it lacks are filled
        // in, such as the one that here holds the outer's origin queue manager QM1.
        assertEquals("inner", one.getAscii("shared"));
        assertEquals("QM1", one.getAscii("\u00b2"));
        assertEquals("two", back.getInnerMessage(1).getAscii("body"));
        // The outer's id fields list the inner ids, with the first inner's timestamp in place 0.
        assertEquals(firstTime, back.getMsgUIDFields().getArrayOfLong(MQeMultiMsgObject.Msg_InnerMsgIDs)[0]);
    }

    @Test
    public void laterChangesReachTheNextDump() throws Exception {
        MQeMultiMsgObject multi = new MQeMultiMsgObject();
        multi.putInnerMessage(inner("one"));
        // This first dump does not freeze the contents: the second inner, added after it, still
        // shows up in the next dump.
        multi.dump();
        multi.putInnerMessage(inner("two"));
        MQeMultiMsgObject back = (MQeMultiMsgObject) MQeFields.reMake(multi.dump(), null);
        assertEquals(2, back.getInnerMessageCount());

        long oldOuter = back.getTimeStamp();
        long oldInner = back.getInnerMessage(1).getTimeStamp();
        // Resetting gives the inner a new, later timestamp, and a new dump then also stamps the
        // outer later than before.
        back.resetMsgUIDFields();
        long newInner = back.getInnerMessage(1).getTimeStamp();
        assertTrue(newInner > oldInner);
        MQeMultiMsgObject resent = (MQeMultiMsgObject) MQeFields.reMake(back.dump(), null);
        assertTrue(resent.getTimeStamp() > oldOuter);
        assertEquals(newInner, resent.getInnerMessage(1).getTimeStamp());

        // Clear drops the inner list field entirely, not just its entries. It also leaves the
        // field compared here with a value later than the last inner time.
        resent.clear();
        assertEquals(0, resent.getInnerMessageCount());
        assertFalse(resent.contains(MQeMultiMsgObject.Msg_InnerMsgs));
        assertTrue(resent.getLong("\u00b4") > newInner);
    }

    @Test
    public void refusedInnerMessages() throws Exception {
        MQeMultiMsgObject multi = new MQeMultiMsgObject();
        MQeMsgObject control = inner("x");
        // Four messages are refused: an inner carrying this byte field, one with an origin queue
        // manager already set, a nested multi message, and a twin built from the dump of an inner
        // already added, which shares its id.
        control.putByte("\u00b3", (byte) 1);
        assertRefused(multi, control);
        MQeMsgObject put = inner("x");
        put.putOriginQMgr("QM1");
        assertRefused(multi, put);
        assertRefused(multi, new MQeMultiMsgObject());

        MQeMsgObject added = inner("x");
        MQeMsgObject twin = new MQeMsgObject(added.dump());
        multi.putInnerMessage(added);
        assertRefused(multi, twin);
        // The refused twin leaves the count at one.
        assertEquals(1, multi.getInnerMessageCount());
    }

    private static void assertRefused(MQeMultiMsgObject multi, MQeMsgObject msg) throws Exception {
        try {
            multi.putInnerMessage(msg);
            fail();
        } catch (MQeException e) {
            assertEquals(12, e.code());
        }
    }
}
