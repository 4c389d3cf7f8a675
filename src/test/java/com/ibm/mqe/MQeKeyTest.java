/*
 * Checks three pieces of the key and store code against results built independently. The digest
 * helper is compared with the platform SHA-1 over many lengths. The local key is rebuilt by hand
 * from two chained SHA-1 digests of its text. Message store exceptions are checked for how they
 * classify and word a wrapped cause.
 */
package com.ibm.mqe;

import static org.junit.Assert.*;

import java.security.MessageDigest;
import java.util.Arrays;
import org.junit.Test;

public class MQeKeyTest {

    /**
     * Passes a 22-byte buffer with output offset 2 and keeps bytes 2 to 21, so the check also
     * shows that the 20-byte digest lands at the given offset.
     */
    private static byte[] sha(byte[] data, int offset, int length) {
        byte[] digest = new byte[22];
        MQeKey.sha(null, data, offset, length, digest, 2);
        return Arrays.copyOfRange(digest, 2, 22);
    }

    @Test
    public void shaIsSha1() throws Exception {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", MQe.byteToHex(sha("abc".getBytes(), 0, 3)));
        byte[] data = new byte[140];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) (i * 37);
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        // Lengths 0 to 130 from offset 3 cross the padding edges at 55/56 and 119/120 bytes and
        // the 64 and 128 byte block ends. digest() resets sha1, so each length starts fresh.
        for (int length = 0; length <= 130; length++) {
            sha1.update(data, 3, length);
            assertArrayEquals("length " + length, sha1.digest(), sha(data, 3, length));
        }
    }

    @Test
    public void localKeyIsDerivedFromTheText() throws Exception {
        MQeKey key = new MQeKey();
        // Asking for a key before one is set fails with code 8. A char above 0xFF fails with code
        // 12, because the text is taken as ISO-8859-1.
        try { key.nextEncryptKey(true, null); fail(); } catch (MQeException e) { assertEquals(8, e.code()); }
        try { key.setLocalKey("\u0100"); fail(); } catch (MQeException e) { assertEquals(12, e.code()); }
        key.setLocalKey("secret\u00ff");
        byte[] first = MessageDigest.getInstance("SHA-1").digest("secret\u00ff".getBytes("ISO-8859-1"));
        byte[] second = MessageDigest.getInstance("SHA-1").digest(first);
        // The expected key is 24 bytes: the 20 bytes of SHA-1 over the first digest, then the
        // first 4 bytes of the first digest in places 20 to 23. copyOf zero-pads those places and
        // arraycopy overwrites them.
        byte[] expected = Arrays.copyOf(second, 24);
        System.arraycopy(first, 0, expected, 20, 4);
        assertArrayEquals(expected, key.nextEncryptKey(true, null));
        assertArrayEquals(expected, key.nextDecryptKey(true, null));
    }

    @Test
    public void messageStoreExceptionsTellWhetherTheyAreRecoverable() {
        // A cause with code 125 is recoverable. Code 0 is not, and the wrapper then reports code
        // 713. A null cause gives the fixed unrecoverable message.
        MQeMessageStoreException full = new MQeMessageStoreException(new MQeException(125, "full"));
        assertTrue(full.isRecoverable());
        assertTrue(full.getMessage().startsWith("A recoverable exception occured in the message store (com"));
        MQeMessageStoreException other = new MQeMessageStoreException(new MQeException(0, "?"));
        assertFalse(other.isRecoverable());
        assertEquals(713, other.code());
        assertEquals("An unrecoverable exception occured in the message store",
                     new MQeMessageStoreException(null).getMessage());
    }
}
