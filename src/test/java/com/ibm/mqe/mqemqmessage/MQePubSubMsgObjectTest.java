package com.ibm.mqe.mqemqmessage;

import static org.junit.Assert.*;

import com.ibm.mqe.MQeException;
import com.ibm.mqe.MQeFields;
import org.junit.Test;

public class MQePubSubMsgObjectTest {

    @Test
    public void requestsSetTheTypeTopicsAndData() throws Exception {
        MQePubSubMsgObject msg = new MQePubSubMsgObject();
        assertEquals(MQePubSubMsgObject.TYPE_MQE, msg.getActionType());
        assertNull(msg.getTopics());

        msg.subscribe(new String[] {"news", "sport"}, "QM1", "Q1");
        assertEquals(MQePubSubMsgObject.TYPE_SUB, msg.getActionType());
        assertArrayEquals(new String[] {"news", "sport"}, msg.getTopics());
        assertEquals("QM1", msg.getDestQueueMgr());
        assertEquals("Q1", msg.getDestQueueName());

        msg.unSubscribe(new String[] {"news"}, "QM2", "Q2");
        assertEquals(MQePubSubMsgObject.TYPE_UNSUB, msg.getActionType());
        assertArrayEquals(new String[] {"news"}, msg.getTopics());
        assertFalse(msg.contains("Topic:1"));

        msg.publish("weather", true, new byte[] {1, 2});
        assertEquals(MQePubSubMsgObject.TYPE_PUB, msg.getActionType());
        assertArrayEquals(new String[] {"weather"}, msg.getTopics());
        assertTrue(msg.getRetention());
        assertArrayEquals(new byte[] {1, 2}, msg.getMessage());
        assertNull("publish tidies the subscription fields", msg.getDestQueueMgr());

        msg.publish("rain", false, "wet");
        assertArrayEquals("wet".getBytes("US-ASCII"), msg.getMessageData());
        msg.publish("sun", true);
        assertArrayEquals(new String[] {"sun"}, msg.getTopics());
        assertArrayEquals("the two-argument form keeps the message", "wet".getBytes("US-ASCII"),
                          msg.getMessage());

        msg.setFormat("MQSTR");
        msg.setCompletionCode(MQePubSubMsgObject.RESULT_WARNING);
        msg.setResponses(new String[] {"slow"});
        MQePubSubMsgObject back = (MQePubSubMsgObject) MQeFields.reMake(msg.dump(), null);
        assertEquals(MQePubSubMsgObject.TYPE_PUB, back.getActionType());
        assertEquals("MQSTR", back.getFormat());
        assertEquals(MQePubSubMsgObject.RESULT_WARNING, back.getCompletionCode());
        assertArrayEquals(new String[] {"slow"}, back.getResponses());

        back.setData(new byte[] {'o', 'k', 0});
        assertEquals(MQePubSubMsgObject.TYPE_MQE, back.getActionType());
        assertFalse(back.contains("Topic") || back.contains("Message"));
        assertArrayEquals(new byte[] {'o', 'k', 0}, back.getArrayOfByte("MQ_Data"));
        String text = back.dumpAllToString();
        assertTrue(text, text.contains("ActionType\t\t\t= <1>"));
        assertTrue(text, text.contains("Responses\t\t\t= <[slow]>"));
        assertTrue(text, text.contains("Format\t\t\t= <MQSTR>"));
        assertTrue(text, text.contains("CharacterSet\t\t\t= <1208>"));
        assertTrue(text, text.contains("Data\t\t\t= <ok\\x00>"));
    }

    @Test
    public void invalidDataIsRefusedAndLeavesTheMessage() throws Exception {
        MQePubSubMsgObject msg = new MQePubSubMsgObject();
        msg.subscribe(new String[] {"news"}, "QM1", "Q1");
        assertInvalid(msg, 0, new String[] {"t"}, " ");
        assertInvalid(msg, 0, new String[] {"t", " "}, "QM");
        assertInvalid(msg, 1, new String[0], "QM");
        assertInvalid(msg, 1, new String[] {" "}, "QM");
        assertInvalid(msg, 2, null, null);
        assertInvalid(msg, 3, new String[] {"t"}, null);
        assertInvalid(msg, 4, null, null);
        assertEquals(MQePubSubMsgObject.TYPE_SUB, msg.getActionType());
        assertArrayEquals(new String[] {"news"}, msg.getTopics());
    }

    private static void assertInvalid(MQePubSubMsgObject msg, int form, String[] topics, String qm)
        throws Exception {
        try {
            switch (form) {
            case 0: msg.subscribe(topics, qm, "Q"); break;
            case 1: msg.unSubscribe(topics, qm, "Q"); break;
            case 2: msg.publish(null, true, new byte[0]); break;
            case 3: msg.publish(topics[0], true, (String) null); break;
            default: msg.publish(null, true);
            }
            fail("form " + form);
        } catch (MQeException e) {
            assertEquals(7, e.code());
            assertEquals("Invalid data supplied", e.getMessage());
        }
    }
}
