package com.ibm.mqe.communications;

import com.ibm.mqe.MQeFields;

import java.net.ServerSocket;

/**
 * Builds the listener fields and connection definitions of the tests, on loopback ports.
 */
public class Loopback {

    /** The command class that the tests send. */
    public static final String ECHO = EchoCommand.class.getName();

    /** A free loopback port. */
    public static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    /** The fields a user starts a listener with. */
    public static MQeFields listener(String name, String adapterClass, int port, int maxChannels, long channelTimeout)
            throws Exception {
        MQeFields listen = new MQeFields();
        listen.putUnicode("com.ibm.mqe.adapters.MQeCommunicationsAdapter.class", adapterClass);
        listen.putUnicode("com.ibm.mqe.adapters.MQeCommunicationsAdapter.port", "" + port);
        MQeFields fields = new MQeFields();
        fields.putAscii("name", name);
        fields.putFields("listen", listen);
        fields.putInt("maxChannels", maxChannels);
        fields.putLong("channelTimeout", channelTimeout);
        return fields;
    }

    /** A connection definition with an old-style adapter name and options (or null). */
    public static MQeConnectionDefinition definition(String name, String adapter, String options) throws Exception {
        MQeFields fields = new MQeFields();
        fields.putAscii(MQeConnectionDefinition.Con_Adapter, adapter);
        if (options != null)
            fields.putAscii(MQeConnectionDefinition.Con_AdapterOptions, options);
        MQeConnectionDefinition definition = new MQeConnectionDefinition();
        definition.setName(name);
        definition.setAdapters(new MQeFields[] {fields});
        return definition;
    }

    /** Sends the echo command and returns the answer. */
    public static String echo(MQeChannel channel, String text) throws Exception {
        return new String(channel.command(ECHO, text.getBytes("UTF-8")), "UTF-8");
    }
}
