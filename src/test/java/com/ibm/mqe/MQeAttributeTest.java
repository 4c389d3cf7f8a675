/*
 * Tests MQeAttribute with two cryptors and a compressor defined here. encodeData and decodeData
 * must turn data back, a per-frame key must advance in step on both sides, and isAcceptable must
 * compare component kinds. queryReply must rebuild a working attribute from a query, and a message
 * store opened with an attribute must keep only encoded bytes on disk. XorCryptor and
 * RunLengthCompressor keep no state, so any two instances agree; KeyCryptor depends on the key its
 * attribute holds.
 */
package com.ibm.mqe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.mqe.communications.MQeChannel;
import com.ibm.mqe.messagestore.MQeMessageStore;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MQeAttributeTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** A cryptor that XORs every byte with a fixed value. */
  public static class XorCryptor extends MQeCryptor {
    public byte[] encrypt(MQeChannel cnl, MQeAttribute attribute, byte[] data) {
      byte[] out = new byte[data.length];
      for (int i = 0; i < data.length; i++)
        out[i] = (byte) (data[i] ^ 0x5A);
      return out;
    }

    public byte[] decrypt(MQeChannel cnl, MQeAttribute attribute, byte[] data) {
      // XOR with one fixed byte undoes itself, so decrypting is encrypting again.
      return encrypt(cnl, attribute, data);
    }
  }

  /** A cryptor that XORs every frame with the next key of the attribute's key. */
  public static class KeyCryptor extends MQeCryptor {
    public int getKeyType() {
      return 1;
    }

    public byte[] encrypt(MQeChannel cnl, MQeAttribute attribute, byte[] data) throws Exception {
      // Each call takes a new key from the attribute's key, so the same data encrypts differently
      // on each frame; the key bytes repeat cyclically over the data.
      return xor(data, attribute.getKey(false).nextEncryptKey(false, attribute));
    }

    public byte[] decrypt(MQeChannel cnl, MQeAttribute attribute, byte[] data) throws Exception {
      return xor(data, attribute.getKey(false).nextDecryptKey(false, attribute));
    }

    private static byte[] xor(byte[] data, byte[] key) {
      byte[] out = new byte[data.length];
      for (int i = 0; i < data.length; i++)
        out[i] = (byte) (data[i] ^ key[i % key.length]);
      return out;
    }
  }

  /** A run-length compressor: pairs of count and byte. */
  public static class RunLengthCompressor extends MQeCompressor {
    public byte[] compress(MQeChannel cnl, MQeAttribute attribute, byte[] data) {
      java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
      for (int i = 0; i < data.length; ) {
        int n = 1;
        // A run stops at the end of the data, at a different byte, or at 255, the most that one
        // count byte holds; decompress reads the count back with & 0xff, so counts above 127
        // survive the sign of byte.
        while (i + n < data.length && n < 255 && data[i + n] == data[i])
          n++;
        out.write(n);
        out.write(data[i]);
        i += n;
      }
      return out.toByteArray();
    }

    public byte[] decompress(MQeChannel cnl, MQeAttribute attribute, byte[] data) {
      java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
      for (int i = 0; i < data.length; i += 2)
        for (int n = 0; n < (data[i] & 0xff); n++)
          out.write(data[i + 1]);
      return out.toByteArray();
    }
  }

  public static class TestAuthenticator extends MQeAuthenticator {
  }

  private static final byte[] DATA = MQe.asciiToByte("aaaaaaaabbbbbbbbcccc plain text");

  @Test
  public void encodeDataIsTurnedBackByDecodeData() throws Exception {
    MQeAttribute attribute = new MQeAttribute(null, null, new XorCryptor(), new RunLengthCompressor());
    // The data sits at offset 2 with two spare bytes on each side, so the test checks that
    // encodeData reads only the given slice.
    byte[] framed = new byte[DATA.length + 4];
    System.arraycopy(DATA, 0, framed, 2, DATA.length);

    byte[] encoded = attribute.encodeData(null, framed, 2, DATA.length);
    assertFalse(new String(encoded, "ISO-8859-1").contains("plain"));
    // Runs shrink the data: the 31 bytes of DATA become one pair each for the runs of 8 a, 8 b and
    // 4 c, and one pair per byte of " plain text", so 3 + 11 = 14 pairs, or 28 bytes.
    assertTrue(encoded.length < DATA.length);
    assertArrayEquals(DATA, attribute.decodeData(null, encoded, 0, encoded.length));

    // A base cryptor and compressor that override nothing are expected to pass the data through
    // unchanged both ways.
    MQeAttribute base = new MQeAttribute(null, null, new MQeCryptor() {}, new MQeCompressor() {});
    assertArrayEquals(DATA, base.encodeData(null, DATA, 0, DATA.length));
    assertArrayEquals(DATA, base.decodeData(null, DATA, 0, DATA.length));
  }

  @Test
  public void eachFrameHasANewKeyThatThePeerFollows() throws Exception {
    byte[] seed = MQe.asciiToByte("0123456789abcdefghijklmn");
    MQeAttribute sender = new MQeAttribute(null, null, new KeyCryptor(), null);
    MQeAttribute receiver = new MQeAttribute(null, null, new KeyCryptor(), null);
    // setKey with the cryptor's key type makes a key object; both sides are then seeded with the
    // same bytes, the sender as its encrypt key and the receiver as its decrypt key.
    sender.setKey(sender.keyType());
    receiver.setKey(receiver.keyType());
    sender.getKey(false).setEncryptKey(seed.clone());
    receiver.getKey(false).setDecryptKey(seed.clone());

    byte[] previous = null;
    for (int frame = 0; frame < 4; frame++) {
      byte[] encoded = sender.encodeData(null, DATA, 0, DATA.length);
      assertFalse(java.util.Arrays.equals(DATA, encoded));
      // On the first frame previous is null and cannot equal the encoding; later frames must
      // differ from the frame before although DATA stays the same, so the key advances per frame
      // and the receiver follows it.
      assertFalse(java.util.Arrays.equals(previous, encoded));
      assertArrayEquals(DATA, receiver.decodeData(null, encoded, 0, encoded.length));
      previous = encoded;
    }
  }

  @Test
  public void keyTypeZeroNeedsNoKey() throws Exception {
    // XorCryptor keeps the base key type, and setting a key of that type is expected to leave the
    // attribute with no key.
    MQeAttribute plain = new MQeAttribute(null, null, new XorCryptor(), null);
    plain.setKey(plain.keyType());
    assertNull(plain.getKey(false));
  }

  @Test
  public void attributesAreAcceptableWhenTheirComponentsAreOfOneKind() throws Exception {
    MQeAttribute full = new MQeAttribute(null, new TestAuthenticator(), new XorCryptor(), new RunLengthCompressor());
    // A rule on the other side does not matter, but a different cryptor class, a missing
    // compressor or the base authenticator in place of TestAuthenticator each make the match fail.
    assertTrue(full.isAcceptable(new MQeAttribute(new MQeAttributeRule(), new TestAuthenticator(), new XorCryptor(), new RunLengthCompressor())));
    assertFalse(full.isAcceptable(new MQeAttribute(null, new TestAuthenticator(), new KeyCryptor(), new RunLengthCompressor())));
    assertFalse(full.isAcceptable(new MQeAttribute(null, new TestAuthenticator(), new XorCryptor(), null)));
    assertFalse(full.isAcceptable(new MQeAttribute(null, new MQeAuthenticator(), new XorCryptor(), new RunLengthCompressor())));
    assertTrue(new MQeAttribute().isAcceptable(new MQeAttribute(null, null, null, null)));
    assertFalse(new MQeAttribute().isAcceptable(full));
  }

  @Test
  public void queryReplyMakesNewComponentsOfTheQueriedKinds() throws Exception {
    MQeAttribute attribute = new MQeAttribute(null, new TestAuthenticator(), new XorCryptor(), new RunLengthCompressor());
    // queryReply builds new components of the queried kinds; they can decode what the original
    // encoded because these components keep no state.
    MQeAttribute reply = MQeAttribute.queryReply(attribute.query());
    assertTrue(reply.isAcceptable(attribute));
    byte[] encoded = attribute.encodeData(null, DATA, 0, DATA.length);
    assertArrayEquals(DATA, reply.decodeData(null, encoded, 0, encoded.length));

    assertTrue(MQeAttribute.queryReply(new MQeAttribute().query()).isAcceptable(new MQeAttribute()));
  }

  @Test
  public void messageStoreWithAnAttributeKeepsEncodedMessages() throws Exception {
    // The store location is given as an adapter class, a colon and a root path; the store's files
    // end up below root/QM/Q.
    String dir = "com.ibm.mqe.adapters.MQeDiskFieldsAdapter:" + folder.getRoot().getPath();
    MQeMessageStore store = new MQeMessageStore();
    store.setParent(new MQeQueue());
    store.open("QM", "Q", dir, new MQeAttribute(null, null, new XorCryptor(), null));
    MQeMsgObject msg = new MQeMsgObject();
    msg.putAscii("text", "plain words");
    msg.putOriginQMgr("QM");
    store.putMessage(msg, 0L);
    store.close();
    for (File file : new File(folder.getRoot(), "QM/Q").listFiles())
      assertFalse(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").contains("plain words"));

    store = new MQeMessageStore();
    store.setParent(new MQeQueue());
    // A new store with a new XorCryptor reads the message back, since the fixed XOR needs nothing
    // shared between instances.
    store.open("QM", "Q", dir, new MQeAttribute(null, null, new XorCryptor(), null));
    assertEquals("plain words", store.getMessage(null, 0L, null).getAscii("text"));
    store.close();
  }
}
