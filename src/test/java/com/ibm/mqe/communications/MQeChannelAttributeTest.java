/*
 * Checks that a channel got from a connection definition carries the requested attribute and
 * registry, and that a later request with a plainer attribute returns the same channel with its
 * attribute changed. SessionCryptor agrees a key during activation: the master picks it, the slave
 * stores it and answers with its complement, and slaveResponse checks that answer against its own
 * key. The manager is created without a queue manager and closed after each test.
 */
package com.ibm.mqe.communications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.mqe.MQeAttribute;
import com.ibm.mqe.MQeAttributeTest.RunLengthCompressor;
import com.ibm.mqe.MQeCryptor;
import com.ibm.mqe.MQeException;
import com.ibm.mqe.MQeExceptionCodes;
import com.ibm.mqe.registry.MQeRegistry;
import java.util.Random;
import org.junit.After;
import org.junit.Test;

public class MQeChannelAttributeTest {

  private static final String LENGTH = "com.ibm.mqe.adapters.MQeTcpipLengthAdapter";

  /** XORs with a key that the master picks at activation and the slave takes from it. */
  public static class SessionCryptor extends MQeCryptor {
    private byte key;

    public byte[] activateMaster(MQeChannel cnl, MQeAttribute attribute) {
      // nextInt(254) gives 0 to 253, so the key is 1 to 254 and never 0, and the XOR always
      // changes every byte.
      key = (byte) (1 + new Random().nextInt(254));
      return new byte[] {key};
    }

    public byte[] activateSlave(MQeChannel cnl, MQeAttribute attribute, byte[] first) {
      key = first[0];
      // The answer is the bitwise complement of the key: for example, key 0x05 gives 0xFA.
      return new byte[] {(byte) ~key};
    }

    public void slaveResponse(MQeChannel cnl, MQeAttribute attribute, byte[] response) throws Exception {
      // Both sides must hold the same key, or the complement won't match and activation fails with
      // Except_Cryptor.
      if (response[0] != (byte) ~key)
        throw new MQeException(MQeExceptionCodes.Except_Cryptor, "bad answer");
    }

    public byte[] encrypt(MQeChannel cnl, MQeAttribute attribute, byte[] data) {
      byte[] out = new byte[data.length];
      for (int i = 0; i < data.length; i++)
        out[i] = (byte) (data[i] ^ key);
      return out;
    }

    public byte[] decrypt(MQeChannel cnl, MQeAttribute attribute, byte[] data) {
      // XOR with the same key undoes itself, so decrypt reuses encrypt.
      return encrypt(cnl, attribute, data);
    }
  }

  private final MQeCommunicationsManager manager = new MQeCommunicationsManager(null);

  @After
  public void tearDown() {
    manager.close();
  }

  @Test
  public void channelCarriesAndChangesItsAttribute() throws Exception {
    int port = Loopback.freePort();
    manager.startListener(Loopback.listener("L1", LENGTH, port, 0, 60000));
    MQeConnectionDefinition definition = Loopback.definition("QM2", LENGTH + ":127.0.0.1:" + port, null);
    manager.addConnection(definition);
    MQeAttribute wanted = new MQeAttribute(null, null, new SessionCryptor(), new RunLengthCompressor());
    MQeRegistry registry = new MQeRegistry();

    MQeChannel channel = definition.getChannel(wanted, registry, null, 60000);
    assertTrue(channel.getAttribute().isAcceptable(wanted));
    assertSame(registry, channel.getAttribute().getRegistry());
    // The run of eight 'a' characters gives the run-length compressor something to shorten.
    assertEquals("echo:aaaaaaaa one", Loopback.echo(channel, "aaaaaaaa one"));
    assertEquals("echo:two", Loopback.echo(channel, "two"));

    MQeAttribute plainer = new MQeAttribute(null, null, null, new RunLengthCompressor());
    // Asking again with only compression should return the same channel, now acceptable for the
    // plainer attribute but no longer for the one with the cryptor.
    assertSame(channel, definition.getChannel(plainer, registry, null, 60000));
    assertTrue(channel.getAttribute().isAcceptable(plainer));
    assertFalse(channel.getAttribute().isAcceptable(wanted));
    assertEquals("echo:three", Loopback.echo(channel, "three"));
  }
}
