/*
 * Checks how a publish/subscribe message object records requests. subscribe, unSubscribe and
 * publish each set the action type, the topics and related fields in place of the previous
 * request, and invalid input is refused without changing the object. It also covers rebuilding
 * from a dump and building from another message.
 */
package com.ibm.mqe.mqemqmessage;

import static org.junit.Assert.*;

import com.ibm.mqe.MQeException;
import com.ibm.mqe.MQeFields;
import com.ibm.mqe.MQeMsgObject;
import org.junit.Test;

public class MQePubSubMsgObjectTest {

    @Test
    public void requestsSetTheTypeTopicsAndData() throws Exception {
        MQePubSubMsgObject msg = new MQePubSubMsgObject();
        // A new object has no topics until a request sets them.
        assertNull(msg.getTopics());
        msg.subscribe(new String[] {"news", "sport"}, "QM1", "Q1");
        assertEquals(MQePubSubMsgObject.TYPE_SUB, msg.getActionType());
        assertArrayEquals(new String[] {"news", "sport"}, msg.getTopics());
        assertEquals("QM1", msg.getDestQueueMgr());

        msg.unSubscribe(new String[] {"news"}, "QM2", "Q2");
        assertEquals(MQePubSubMsgObject.TYPE_UNSUB, msg.getActionType());
        assertArrayEquals(new String[] {"news"}, msg.getTopics());

        msg.publish("weather", true, new byte[] {1, 2});
        assertEquals(MQePubSubMsgObject.TYPE_PUB, msg.getActionType());
        assertArrayEquals(new String[] {"weather"}, msg.getTopics());
        assertTrue(msg.getRetention());
        assertArrayEquals(new byte[] {1, 2}, msg.getMessage());
        // Publishing clears the destination queue manager left by the subscribe.
        assertNull("publish tidies the old request", msg.getDestQueueMgr());
        // The String data is stored as its US-ASCII bytes; the later publish without data keeps
        // those bytes while its topic replaces the old one.
        msg.publish("rain", false, "wet");
        msg.publish("sun", true);
        assertArrayEquals(new String[] {"sun"}, msg.getTopics());
        assertArrayEquals("wet".getBytes("US-ASCII"), msg.getMessageData());

        msg.setFormat("MQSTR");
        msg.setResponses(new String[] {"slow"});
        // The object rebuilt from the dump comes back as this class, with type TYPE_MQE and no
        // topics; setData stores its bytes under MQ_Data.
        MQePubSubMsgObject back = (MQePubSubMsgObject) MQeFields.reMake(msg.dump(), null);
        back.setData(new byte[] {'o', 'k', 0});
        assertEquals(MQePubSubMsgObject.TYPE_MQE, back.getActionType());
        assertNull(back.getTopics());
        assertArrayEquals(new byte[] {'o', 'k', 0}, back.getArrayOfByte("MQ_Data"));
        String text = back.dumpAllToString();
        // The text dump shows the responses, character set 1208 and the data with its zero byte
        // written as \x00.
        assertTrue(text, text.contains("Responses\t\t\t= <[slow]>"));
        assertTrue(text, text.contains("CharacterSet\t\t\t= <1208>"));
        assertTrue(text, text.contains("Data\t\t\t= <ok\\x00>"));

        MQeMsgObject plain = new MQeMsgObject();
        plain.putArrayOfByte(MQePubSubMsgObject.FIELD_NAME_MESSAGE, new byte[] {4, 5, 6});
        plain.putAscii(MQePubSubMsgObject.FIELD_NAME_MQ_DEST_QUEUE_NAME, "PS.Q7");
        // Built from a plain message, the object reads that message's data and destination queue
        // name and takes type TYPE_MQE.
        MQePubSubMsgObject taken = new MQePubSubMsgObject(plain);
        assertArrayEquals(new byte[] {4, 5, 6}, taken.getMessageData());
        assertEquals("PS.Q7", taken.getDestQueueName());
        assertEquals(MQePubSubMsgObject.TYPE_MQE, taken.getActionType());

        msg.subscribe(new String[] {"news"}, "QM1", "Q1");
        // Wrapping a pub/sub object keeps its subscribe type and topics.
        MQePubSubMsgObject wrapped = new MQePubSubMsgObject(msg);
        assertEquals(MQePubSubMsgObject.TYPE_SUB, wrapped.getActionType());
        assertArrayEquals(new String[] {"news"}, wrapped.getTopics());
    }

    @Test
    public void invalidDataIsRefusedAndLeavesTheMessage() throws Exception {
        MQePubSubMsgObject msg = new MQePubSubMsgObject();
        msg.subscribe(new String[] {"news"}, "QM1", "Q1");
        // The five invalid forms are a blank queue manager name, a blank topic in the list, a null
        // topic with data, null String data and a null topic without data; each throws code 7 with
        // the same message.
        for (int form = 0; form < 5; form++) {
            try {
                switch (form) {
                case 0: msg.subscribe(new String[] {"t"}, " ", "Q"); break;
                case 1: msg.unSubscribe(new String[] {"t", " "}, "QM", "Q"); break;
                case 2: msg.publish(null, true, new byte[0]); break;
                case 3: msg.publish("t", true, (String) null); break;
                default: msg.publish(null, true);
                }
                fail("form " + form);
            } catch (MQeException e) {
                assertEquals(7, e.code());
                assertEquals("Invalid data supplied", e.getMessage());
            }
        }
        // The failed calls left the earlier subscribe in place.
        assertEquals(MQePubSubMsgObject.TYPE_SUB, msg.getActionType());
        assertArrayEquals(new String[] {"news"}, msg.getTopics());
    }
}
