import com.ibm.mqe.MQeFields;
import com.ibm.mqe.MQeHomeServerQueue;
import com.ibm.mqe.MQeMessageEvent;
import com.ibm.mqe.MQeMessageListenerInterface;
import com.ibm.mqe.MQeMsgObject;
import com.ibm.mqe.MQeQueue;
import com.ibm.mqe.MQeQueueManager;
import com.ibm.mqe.communications.MQeConnectionDefinition;

import java.net.ServerSocket;

/**
 * Starts a server and a client queue manager in one process on a loopback port, puts two
 * messages on the server for the client, and lets the client's home server queue pull them.
 * A message listener on the client's queue prints each message as it arrives.
 */
public class HomeServerExample {

    private static final String ADAPTER = "com.ibm.mqe.adapters.MQeTcpipLengthAdapter";
    private static final String STORE = "com.ibm.mqe.adapters.MQeMemoryFieldsAdapter:";

    public static void main(String[] args) throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();

        // The server comes first: the first queue manager made is the default one, which
        // answers the requests of home server queues.
        MQeQueueManager server = new MQeQueueManager("ServerQM");
        MQeFields listen = new MQeFields();
        listen.putUnicode("com.ibm.mqe.adapters.MQeCommunicationsAdapter.class", ADAPTER);
        listen.putUnicode("com.ibm.mqe.adapters.MQeCommunicationsAdapter.port", "" + port);
        MQeFields listener = new MQeFields();
        listener.putAscii("name", "Listener");
        listener.putFields("listen", listen);
        listener.putInt("maxChannels", 0);
        listener.putLong("channelTimeout", 60000L);
        server.getCommunicationsManager().startListener(listener);
        MQeQueue serverQueue = localQueue(server, "Q1");

        // Two messages wait on the server for the client's queue Q1.
        for (int i = 1; i <= 2; i++) {
            MQeMsgObject msg = new MQeMsgObject();
            msg.putAscii("text", "Hello " + i);
            serverQueue.putMessage("ClientQM", "Q1", msg, 0);
        }

        // The client reaches the server through a connection definition.
        MQeQueueManager client = new MQeQueueManager("ClientQM");
        MQeFields adapter = new MQeFields();
        adapter.putAscii(MQeConnectionDefinition.Con_Adapter, ADAPTER + ":127.0.0.1:" + port);
        MQeConnectionDefinition connection = new MQeConnectionDefinition();
        connection.setName("ServerQM");
        connection.setAdapters(new MQeFields[] {adapter});
        client.getCommunicationsManager().addConnection(connection);
        localQueue(client, "Q1");

        final int[] received = {0};
        client.getQueueControlBlock("ClientQM", "Q1").addListener(new MQeMessageListenerInterface() {
            public void messageArrived(MQeMessageEvent event) throws Exception {
                System.out.println("Received: " + event.getMsgFields().getAscii("text"));
                synchronized (received) {
                    received[0]++;
                    received.notifyAll();
                }
            }
        }, null, false);

        // Adding the home server queue starts its pull of the messages waiting on the server.
        // A timer interval of 0 makes it pull once.
        MQeFields home = new MQeFields();
        home.putAscii(MQeQueue.Queue_Name, "HSQ");
        home.putAscii(MQeQueue.Queue_QMgrName, "ServerQM");
        home.putLong(MQeHomeServerQueue.Queue_QTimerInterval, 0L);
        MQeHomeServerQueue homeServerQueue = new MQeHomeServerQueue();
        homeServerQueue.restoreFromFields(home);
        client.addQueue(homeServerQueue);

        long end = System.currentTimeMillis() + 10000;
        synchronized (received) {
            while (received[0] < 2 && System.currentTimeMillis() < end) {
                received.wait(100);
            }
        }
        client.close();
        server.close();
        if (received[0] < 2) {
            throw new IllegalStateException("only " + received[0] + " of 2 messages arrived");
        }
    }

    /** Adds a local queue, kept in memory, to a queue manager. */
    private static MQeQueue localQueue(MQeQueueManager owner, String name) throws Exception {
        MQeFields definition = new MQeFields();
        definition.putAscii(MQeQueue.Queue_Name, name);
        definition.putAscii(MQeQueue.Queue_FileDesc, STORE + owner.getName() + "/" + name);
        MQeQueue queue = new MQeQueue();
        queue.restoreFromFields(definition);
        owner.addQueue(queue);
        return queue;
    }
}
