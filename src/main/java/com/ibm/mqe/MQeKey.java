package com.ibm.mqe;

import com.ibm.mqe.communications.MQeChannel;

/**
The MQeKey class provides generic security services for the <code>MQeFrame</code> services by 
allowing access to a simple cryptographic key.
*/
public class MQeKey extends MQe {
  /** version number variable */
  public static short[] version = { 2,0,2,6 };


  /**
    cipher symmetrical key.  The base for the per-frame encryption keys.
  */
  protected byte[]    encryptKey = null;

  /**
    cipher symmetrical key.  The base for the per-frame decryption keys.
  */
  protected byte[]    decryptKey = null;

  /**
    cipher symmetrical keys used for local data.
  */
  protected byte[]    localEncryptKey = null;
  /**
   * Same array as localEncryptKey once setLocalKey has run.
   */
  protected byte[]    localDecryptKey = null;

  /**
    public key.
  */
  protected byte[]    publicKey = null;

  /**
    private key.
  */
  protected byte[]    privateKey = null;

  /**
    Activates the key.  This implementation does nothing.  Any subclass wishing to
    take an action must implement this method.
    @param c                        MQeChannel
    @param attribute                MQeAttribute
    @exception com.ibm.mqe.MQeException     General Exception
  */
  public void activate(MQeChannel c, MQeAttribute attribute)
  throws Exception {
  }

  /**
    Close the object.
  */
  public void close() {
  }

  /**
    compares self to an object reference.
  */
  public boolean equals(Object target) {
    boolean retVal = false;

    if (target instanceof MQeKey) {
      // Any two keys whose type() results match are equal, whatever key bytes they hold.
      retVal = type().equals(((MQeKey)target).type());
    }
    else {
      retVal = super.equals(target);
    }

    return retVal;
  }

  /**
    return our private key to the caller; this implementation always returns null
  */
  public byte[] getPrivateKey(int valueType) {
    // Always null here, whatever valueType is passed.
    return null;
  }

  /**
    return our public key to the caller.
  */
  public byte[] getPublicKey() {
    return publicKey;
  }

  /**
    Performs a one-way transformation of <code>a</code> according to the seed provided in <code>seed</code>.
    The data input must be at least as long as the key it is to generate.

    @param a  A byte array that is used as the basis for the calculation.
    @param seed A seed for the one-way key generation.
  */
  protected byte[] newKey(byte[] a, int seed) {
    // Needs 4 <= a.length <= 40. The seed fills the last four bytes, and each half of a is
    // refilled from one 20-byte digest.
    byte[] b = new byte[a.length];

    byte[] tmp1 = new byte[20];
    byte[] tmp2 = new byte[20];

    // create a copy of a

    System.arraycopy(a,0,b,0,b.length);

    // add the seed to a...
    for (int i = 0; i < 4; i++)
        b[b.length-i-1] = (byte)((seed >> (24-(i*8))) & 0xff);

    // take the sha of a + seed
    sha(null, b, 0, b.length, tmp1, 0);

    // now take the sha of that hash
    sha(null, tmp1, 0, tmp1.length, tmp2, 0);

    // return the old value of a and replace a with parts of both hashes
    //
    System.arraycopy(a,0,b,0,b.length);
    // a is changed in place and its old value is returned. For 24 bytes, bytes 0..11 come from
    // tmp1 and bytes 12..23 from tmp2, so each call advances the stored key.
    System.arraycopy(tmp1,0,a,0,a.length/2);
    System.arraycopy(tmp2,0,a,a.length/2,(a.length+1)/2);

    return b;
  }

  /**
    Returns cipher key used for decryption.
  */
  public byte[] nextDecryptKey(boolean local, MQeAttribute attribute)
  throws MQeException {
    if (local) {
      if (localDecryptKey == null) throw new MQeException(MQeExceptionCodes.Except_BadRequest, "decrypt key not set");
      return localDecryptKey;
    }

    // Each remote call advances decryptKey and returns its previous value, so calls must stay in
    // step with the partner's sequence numbers.
    return newKey(decryptKey, attribute.sequenceNumber(false));
  }

  /**
    Returns cipher key used for encryption.
  */
  public byte[] nextEncryptKey(boolean local, MQeAttribute attribute)
  throws MQeException {
    if (local) {
      if (localEncryptKey == null) throw new MQeException(MQeExceptionCodes.Except_BadRequest, "encrypt key not set");
      return localEncryptKey;
    }
    return newKey(encryptKey, attribute.sequenceNumber(true));
  }

  /**
    Process a control string
  */
  protected MQeFields processControl(MQeChannel c, MQeAttribute attribute, MQeFields msg)
  throws Exception {
    // Always return a null response
    return null;
  }

  /**
    Define interface for remote system key
  */
  public void setDecryptKey(byte[] b)
  throws MQeException {
    this.decryptKey = b;
  }

  /**
    Define interface for remote system key
  */
  public void setEncryptKey(byte[] b)
  throws MQeException {
    this.encryptKey = b;
    // The local key is derived from the same bytes as the remote encryption key.
    setLocalKey(byteToAscii(b));
  }

  /**
    Using the specified object, generate a local key.
  */
  public void setLocalKey(String s)
  throws MQeException {
    if (s == null) throw new MQeException(MQeExceptionCodes.Except_NotAllowed, "invalid localCipherKey");

    char[] chars = new char[s.length()];
    s.getChars(0, s.length(), chars, 0);

    // Only characters up to 255 are accepted, so s.length() is also the number of bytes hashed.
    for (int i = 0; i < chars.length; i++)
        if (chars[i] > 255) throw new MQeException(MQeExceptionCodes.Except_NotAllowed, "invalid localCipherKey");

    byte[] tmp1 = new byte[20];
    byte[] tmp2 = new byte[20];

    sha(null, asciiToByte(s), 0, s.length(), tmp1, 0);
    sha(null, tmp1, 0, tmp1.length, tmp2, 0);

    // 24 bytes: the 20 bytes of the second hash followed by the first 4 bytes of the first hash.
    localEncryptKey = new byte[24];
    System.arraycopy(tmp2,0,localEncryptKey,0,20);
    System.arraycopy(tmp1,0,localEncryptKey,20,4);

    // Both directions share one array, so a change through either field affects the other.
    localDecryptKey = localEncryptKey;
  }

  /**
    Define interface for remote system key
  */
  public void setPrivateKey(Object realKey)
  throws MQeException {
  }

  /**
    Define interface for our public key
  */
  public void setPublicKey(byte[] publicKey)
  throws MQeException {
    this.publicKey = publicKey;
  }

  /**
    Computes the SHA-1 digest of <code>nb_of_bytes</code> bytes of <code>data</code> starting at
    <code>q_off</code> and writes the 20 byte result to <code>digest</code> at <code>digest_off_set</code>.
    The first parameter is not used.
  */
  public static void sha(int[] q, byte[] data, int q_off, int nb_of_bytes, byte[] digest, int digest_off_set) {
    // Standard SHA-1 initial hash values. q_off is the start offset into data, and q is never
    // read.
    int h0 = 0x67452301;
    int h1 = 0xefcdab89;
    int h2 = 0x98badcfe;
    int h3 = 0x10325476;
    int h4 = 0xc3d2e1f0;

    int[] w = new int[80];
    // Only whole words are read in the loop below; the nb_of_bytes % 4 leftover bytes are handled
    // during padding.
    int data_len = nb_of_bytes / 4;        // length of given data in 4-byte words
    int words_read, i;
    boolean found_end_of_data = false;
    boolean last_iteration = false;
    int temp;

    do {
      // Fill the buffer with as much data as possible.
      //
      words_read = 0;
      // Loads up to 16 big-endian words, one 64-byte block.
      while (  words_read < 16
            && data_len > 0      ) {
        w[words_read]  = (data[q_off + 0]&0xFF) << 24;
        w[words_read] |= (data[q_off + 1]&0xFF) << 16;
        w[words_read] |= (data[q_off + 2]&0xFF) <<  8;
        w[words_read] |= (data[q_off + 3]&0xFF);
        words_read++;
        q_off += 4;
        data_len --;
      }

      // A short block means the data has run out. The end marker is added once, and the length is
      // added when it fits.
      if (words_read < 16) {
        if (!found_end_of_data) {
          found_end_of_data = true;
          int nb_of_valid_bytes = nb_of_bytes % 4;

          if (nb_of_valid_bytes == 0) {    // Can fit the 80. Put it in a new word.
              w[words_read++] = 0x80000000;
          }
          else {
            int partial_word = 0;
            // Falls through on purpose, so 3 leftover bytes pass through all three cases.
            switch(nb_of_valid_bytes) {
              //CSTYLED
              case 3: partial_word |= (data[q_off++]&0xff) << 16;
              //CSTYLED
              case 2: partial_word |= (data[q_off++]&0xff) <<  8;
              //CSTYLED
              case 1: partial_word |= (data[q_off++]&0xff);
                      break;
            }
            // Add the one bit and update the partial word
            //
            partial_word <<= (4-nb_of_valid_bytes) * 8;
            partial_word |= 1 << (31 - (nb_of_valid_bytes) * 8);
            w[words_read++] = partial_word;
          }

          if (words_read == 15) {
            // With 15 words used the 64-bit length cannot fit. This block is finished with a zero
            // word, and the next pass, reading no data, writes only zeros and the length.
            w[15] = 0;    // No space for the 64. Put it in the next block. (if possible)
          }
        }

        if (words_read <= 14) {
          for (i = words_read; i < 14; i++)
              w[i] = 0;
          // Bit length as a 64-bit value from an int byte count. 100 bytes gives a high word of 0
          // and a low word of 800.
          w[14] = nb_of_bytes >>> 29;    // length in bits, high word
          w[15] = nb_of_bytes << 3;      // length in bits, low word

          last_iteration = true;
        }

        // Padded blocks also run the full 80-word expansion and all four rounds.
        words_read = 16;    // Even if this was the last iteration, still have to run through all 80
                            // before finishing
      }

      // Change the contents of w from the first 16 4-byte words until the next to last word in the
      // message schedule.
      //
      for (i = words_read; i < 80; i++) {
        temp = w[i-3] ^ w[i-8] ^ w[i-14] ^ w[i-16];
        // Rotate left by one. Addition equals OR here because the two shifted parts never overlap.
        w[i] = (temp << 1) + (temp >>> 31);
      }

      int a, b, c, d, e, f, k, tmp;

      // Save the current hash value
      //
      a = h0;
      b = h1;
      c = h2;
      d = h3;
      e = h4;

      // Four rounds of 20 steps, each with its own SHA-1 function and constant.
      for (i = 0; i < 20; i++) {
        f = (b&c) | ((~b)&d);
        k = 0x5a827999;

        tmp = ((a << 5) | (a >>> 27)) + f + e + w[i] + k;
        e = d;
        d = c;
        c = ((b << 30) | (b >>> 2));
        b = a;
        a = tmp;
      }

      for (i = 20; i < 40; i++) {
        f = b ^ c ^ d;
        k = 0x6ed9eba1;

        tmp = ((a << 5) | (a >>> 27)) + f + e + w[i] + k;
        e = d;
        d = c;
        c = ((b << 30) | (b >>> 2));
        b = a;
        a = tmp;
      }

      for (i = 40; i < 60; i++) {
        f = (b&c) | (b&d) | (c&d);
        k = 0x8f1bbcdc;

        tmp = ((a << 5) | (a >>> 27)) + f + e + w[i] + k;
        e = d;
        d = c;
        c = ((b << 30) | (b >>> 2));
        b = a;
        a = tmp;
      }

      for (i = 60; i < 80; i++) {
        f = b ^ c ^ d;
        k = 0xca62c1d6;

        tmp = ((a << 5) | (a >>> 27)) + f + e + w[i] + k;
        e = d;
        d = c;
        c = ((b << 30) | (b >>> 2));
        b = a;
        a = tmp;
      }

      h0 += a;
      h1 += b;
      h2 += c;
      h3 += d;
      h4 += e;
    } while (!last_iteration);

    // Writes 20 bytes big-endian, so digest needs 20 bytes free from digest_off_set.
    for (i = 0; i < 4; i++) digest[i + digest_off_set] = (byte)((h0 >> (24-(i*8))) & 0xff);
    digest_off_set += 4;
    for (i = 0; i < 4; i++) digest[i + digest_off_set] = (byte)((h1 >> (24-(i*8))) & 0xff);
    digest_off_set += 4;
    for (i = 0; i < 4; i++) digest[i + digest_off_set] = (byte)((h2 >> (24-(i*8))) & 0xff);
    digest_off_set += 4;
    for (i = 0; i < 4; i++) digest[i + digest_off_set] = (byte)((h3 >> (24-(i*8))) & 0xff);
    digest_off_set += 4;
    for (i = 0; i < 4; i++) digest[i + digest_off_set] = (byte)((h4 >> (24-(i*8))) & 0xff);
  }
}
