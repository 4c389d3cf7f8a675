/*
 * Drives the servlet wrapper through processPost with dumped MQeFields byte arrays. A request with
 * Channel_ID -1 and type "3:" opens a channel whose ID the reply carries, and later requests send
 * that ID with a command and data. The first test checks that the wrapper serves only between
 * startWrapper and stopWrapper; the second checks that a failed open does not count against the
 * channel limit.
 */
package com.ibm.mqe.communications;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.mqe.MQe;
import com.ibm.mqe.MQeException;
import com.ibm.mqe.MQeFields;

import org.junit.Test;

public class MQeServletWrapperTest {

    @Test
    public void servletWrapperServesPostsOnlyWhileStarted() throws Exception {
        MQeServletWrapper wrapper = new MQeServletWrapper();
        MQeFields open = new MQeFields();
        open.putLong(MQeChannel.Channel_ID, -1);
        open.putAscii(MQeChannel.Channel_Type, "3:");
        // Two rounds show that the wrapper can be started again after a stop; before each start, a
        // post fails with code 15.
        for (int round = 0; round < 2; round++) {
            try {
                wrapper.processPost(open.dump());
                fail();
            } catch (MQeException e) {
                assertEquals(15, e.code());
            }
            wrapper.startWrapper();
            try {
                assertTrue(wrapper.runnableIsRunning() && !wrapper.runnableStopRequested());
                long id = new MQeFields(wrapper.processPost(open.dump())).getLong(MQeChannel.Channel_ID);
                MQeFields command = new MQeFields();
                command.putLong(MQeChannel.Channel_ID, id);
                command.putArrayOfByte(MQeChannel.Channel_Cmd, MQe.asciiToByte(Loopback.ECHO));
                command.putArrayOfByte(MQeChannel.Channel_Data, "post".getBytes("UTF-8"));
                MQeFields reply = new MQeFields(wrapper.processPost(command.dump()));
                assertEquals("echo:post", new String(reply.getArrayOfByte(MQeChannel.Channel_Data), "UTF-8"));
            } finally {
                wrapper.stopWrapper();
            }
            // The runnable ends after the stop rather than at once, so this polls up to 200 times
            // at 10 ms, about two seconds, before asserting that it has ended.
            for (int i = 0; i < 200 && wrapper.runnableIsRunning(); i++)
                Thread.sleep(10);
            assertFalse(wrapper.runnableIsRunning());
        }
    }

    @Test
    public void failedChannelOpenTakesNoPlaceUnderTheLimit() throws Exception {
        MQeServletWrapper wrapper = new MQeServletWrapper();
        // With a limit of one channel, the first open fails with 705 because its attribute class
        // is absent, the second still succeeds and only the third is refused with 23.
        wrapper.setListenerProperties(60000, 1);
        wrapper.startWrapper();
        int[] codes = new int[3];
        try {
            for (int i = 0; i < codes.length; i++) {
                MQeFields open = new MQeFields();
                open.putLong(MQeChannel.Channel_ID, -1);
                open.putAscii(MQeChannel.Channel_Type, "3:");
                if (i == 0)
                    open.putAscii(MQeChannel.Channel_Attribute, "com.example.AbsentAttribute");
                MQeFields reply = new MQeFields(wrapper.processPost(open.dump()));
                // A reply without an error code leaves the entry 0, which marks a successful open.
                if (reply.contains(MQeChannel.Channel_ErrorCode))
                    codes[i] = reply.getInt(MQeChannel.Channel_ErrorCode);
            }
        } finally {
            wrapper.stopWrapper();
        }
        assertArrayEquals(new int[] {705, 0, 23}, codes);
    }
}
