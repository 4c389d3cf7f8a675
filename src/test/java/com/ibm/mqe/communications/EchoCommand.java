package com.ibm.mqe.communications;

import com.ibm.mqe.MQeException;

import java.util.Vector;

/**
 * The command class of the tests: answers "echo:" and its data, records the thread that served
 * it, and for the data "fail:n" throws an MQeException with the code n from the queue manager
 * "Remote".
 */
public class EchoCommand implements MQeChannelCommandInterface {

    /** The threads that served the commands, in order. */
    public static final Vector threads = new Vector();

    public void activate(MQeChannel channel, byte[] activation) {
    }

    public byte[] processCommand(byte[] parameters) throws Exception {
        threads.addElement(Thread.currentThread());
        String text = new String(parameters, "UTF-8");
        if (text.startsWith("fail:")) {
            MQeException e = new MQeException(Integer.parseInt(text.substring(5)), "failed on request");
            e.setIdentity(7, "Remote");
            throw e;
        }
        return ("echo:" + text).getBytes("UTF-8");
    }
}
