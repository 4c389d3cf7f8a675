/*
 * Tests connection definitions against a live loopback listener. setUp creates queue manager QM1,
 * takes its communications manager and starts listener L1 with the length adapter on a free port,
 * keeping the adapter string that reaches it. tearDown closes the queue manager after each test.
 * Tests add definitions to the manager, get channels by destination name and prove that a channel
 * works by its "echo:" reply.
 */
package com.ibm.mqe.communications;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.mqe.MQeAttribute;
import com.ibm.mqe.MQeAttributeRule;
import com.ibm.mqe.MQeException;
import com.ibm.mqe.MQeExceptionCodes;
import com.ibm.mqe.MQeQueueManager;
import com.ibm.mqe.MQeFields;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MQeConnectionDefinitionTest {

    /**
     * Adapter class at the start of every adapter string, which has the form class:address:port.
     */
    private static final String LENGTH = "com.ibm.mqe.adapters.MQeTcpipLengthAdapter";
    /**
     * Appending class, address, port or persist gives the name of a definition property.
     */
    private static final String PREFIX = "com.ibm.mqe.adapters.MQeCommunicationsAdapter.";

    /** Rules whose settings cannot be found. */
    public static class UnsetRule extends MQeAttributeRule {
        /**
         * Always throws Except_NotFound, so no instance can ever be built; the last test relies on
         * that.
         */
        public UnsetRule() throws MQeException {
            throw new MQeException(MQeExceptionCodes.Except_NotFound, "no rule settings");
        }
    }

    private MQeQueueManager queueManager;
    private MQeCommunicationsManager manager;
    private String adapter;

    @Before
    public void setUp() throws Exception {
        queueManager = new MQeQueueManager("QM1");
        manager = queueManager.getCommunicationsManager();
        int port = Loopback.freePort();
        adapter = LENGTH + ":127.0.0.1:" + port;
        manager.startListener(Loopback.listener("L1", LENGTH, port, 0, 60000));
    }

    @After
    public void tearDown() {
        queueManager.close();
    }

    @Test
    public void dumpThenRestoreGivesTheSameDefinition() throws Exception {
        MQeConnectionDefinition original = Loopback.definition("QM2", adapter, "<PERSIST>");
        original.setDescription("to QM2");
        // Dump, restore into an empty definition, then dump again; includes in both directions
        // shows that the round trip neither drops nor adds a field.
        MQeFields dumped = original.dumpToFields(new MQeFields());
        MQeConnectionDefinition restored = new MQeConnectionDefinition();
        restored.restoreFromFields(dumped);
        MQeFields again = restored.dumpToFields(new MQeFields());
        assertTrue(dumped.includes(again) && again.includes(dumped));
        assertEquals(adapter, restored.getAdapters()[0].getAscii(MQeConnectionDefinition.Con_Adapter));
        String[] keys = {"class", "address", "port", "persist"};
        for (int i = 0; i < keys.length; i++)
            assertEquals(keys[i], original.getProperty(PREFIX + keys[i]), restored.getProperty(PREFIX + keys[i]));
        // The restored definition must also carry traffic, not only compare equal.
        manager.addConnection(restored);
        assertEquals("echo:restored", Loopback.echo(manager.getChannel("QM2"), "restored"));
    }

    @Test
    public void viaNameResolvesThroughAnotherDefinition() throws Exception {
        manager.addConnection(Loopback.definition("QM2", adapter, null));
        // QM3 names QM2 in place of an adapter, so its channel is built through QM2's definition;
        // QM4 names QM5, which has no definition, so asking for its channel fails with code 106.
        manager.addConnection(Loopback.definition("QM3", "QM2", null));
        manager.addConnection(Loopback.definition("QM4", "QM5", null));
        assertEquals("echo:via", Loopback.echo(manager.getChannel("QM3"), "via"));
        try {
            manager.getChannel("QM4");
            fail();
        } catch (MQeException e) {
            assertEquals(106, e.code());
        }
    }

    @Test
    public void definitionChangedToViaNameKeepsItThroughDumpAndRestore() throws Exception {
        manager.addConnection(Loopback.definition("QM2", adapter, null));
        MQeConnectionDefinition changed = Loopback.definition("QM3", LENGTH + ":127.0.0.1:" + Loopback.freePort(), null);
        // QM3 takes the via-name adapters pointing at QM2, so the echo below comes through only if
        // dump and restore keep the via name and not the address first given to QM3.
        changed.setAdapters(Loopback.definition("QM3", "QM2", null).getAdapters());
        MQeConnectionDefinition restored = new MQeConnectionDefinition();
        restored.restoreFromFields(changed.dumpToFields(new MQeFields()));
        manager.addConnection(restored);
        assertEquals("echo:via", Loopback.echo(manager.getChannel("QM3"), "via"));
    }

    @Test
    public void destinationReachedThroughQueueManagerAlias() throws Exception {
        manager.addConnection(Loopback.definition("QM2", adapter, null));
        queueManager.queueManagerAliasAdd("ALIAS", "QM2");
        assertEquals("echo:alias", Loopback.echo(manager.getChannel("ALIAS"), "alias"));
    }

    @Test
    public void definitionRefusesBadSettings() throws Exception {
        // An entry stays 0 when its call throws nothing, so a missing exception also fails the
        // comparison below.
        int[] codes = new int[3];
        try {
            // Contradictory persistence options give code 12, an empty adapter gives 232 and an
            // empty destination name gives 233.
            Loopback.definition("QM2", adapter, "<PERSIST><NOPERSIST>");
        } catch (MQeException e) {
            codes[0] = e.code();
        }
        try {
            Loopback.definition("QM2", "", null);
        } catch (MQeException e) {
            codes[1] = e.code();
        }
        try {
            Loopback.definition("", adapter, null);
        } catch (MQeException e) {
            codes[2] = e.code();
        }
        assertArrayEquals(new int[] {12, 232, 233}, codes);
    }

    @Test
    public void getChannelReusesLiveChannelUntilInvalidated() throws Exception {
        MQeConnectionDefinition definition = Loopback.definition("QM2", adapter, null);
        manager.addConnection(definition);
        MQeChannel first = manager.getChannel("QM2");
        assertSame(first, manager.getChannel("QM2"));
        MQeChannel second = definition.getNewChannel(null, null, null);
        // Invalidation closes both the cached channel and the one made by getNewChannel; using
        // either then fails with code 10, and the next getChannel builds a fresh one.
        definition.invalidateCachedReferences();
        MQeChannel[] closed = {first, second};
        for (int i = 0; i < closed.length; i++) {
            try {
                Loopback.echo(closed[i], "closed");
                fail();
            } catch (MQeException e) {
                assertEquals(10, e.code());
            }
        }
        MQeChannel third = manager.getChannel("QM2");
        assertNotSame(first, third);
        assertEquals("echo:new", Loopback.echo(third, "new"));
    }

    @Test
    public void channelWhoseAttributeCannotBeCheckedIsNotHandedOut() throws Exception {
        MQeConnectionDefinition definition = Loopback.definition("QM2", adapter, null);
        manager.addConnection(definition);
        // Caches a plain channel first, so the definition has one it could hand out.
        manager.getChannel("QM2");
        MQeAttribute wanted = new MQeAttribute(null, null, new MQeChannelAttributeTest.SessionCryptor(), null);
        try {
            // The request wants a session cryptor attribute checked by UnsetRule; since that rule
            // cannot be built, the call fails with Except_NotFound rather than returning the
            // cached channel.
            definition.getChannel(wanted, null, UnsetRule.class.getName(), 60000);
            fail();
        } catch (MQeException e) {
            assertEquals(MQeExceptionCodes.Except_NotFound, e.code());
        }
    }
}
