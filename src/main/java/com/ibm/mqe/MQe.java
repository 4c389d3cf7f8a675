package com.ibm.mqe;

/**
 * Base class of the library's objects: class loading by name, the event log handler and the byte
 * conversions that the rest of the library shares.
 */
public class MQe {

    /** version number variable */
    public static short[] version = {2, 0, 2, 6};

    /** The loader that every loadObject and loadClass request goes through. */
    private static final MQeLoader loader = new MQeLoader();

    /** The handler that log entries are handed to; null when none is set. */
    private static MQeEventLogInterface eventLogHandler = null;

    /** The most recently issued unique value. */
    private static long lastUniqueValue = 0L;

    /** Default channel alias and its class. */
    private static final String DefaultChannelAlias = "DefaultChannel";
    private static final String ChannelClass = "com.ibm.mqe.communications.MQeChannel";

    /**
     * Create a library object.
     */
    protected MQe() {
    }

    /**
     * Return the type of this object, its class name, which can be loaded with loadObject.
     * @return the class name
     */
    public String type() {
        return getClass().getName();
    }

    /**
     * Dump the state of this object into the fields; this base class has no state to keep.
     * @param fields the fields to dump into
     * @return the fields
     * @exception Exception Exception
     */
    protected MQeFields dumpToFields(MQeFields fields) throws Exception {
        return fields;
    }

    /**
     * Restore the state of this object from the fields; this base class has no state to read.
     * @param fields the fields to restore from
     * @exception Exception Exception
     */
    protected void restoreFromFields(MQeFields fields) throws Exception {
    }

    /**
     * Create a new instance of the named class, alias or abbreviation.
     * @param className the name
     * @return the new object
     * @exception Exception if the class cannot be loaded or instantiated
     */
    public static Object loadObject(String className) throws Exception {
        return loader.loadObject(className);
    }

    /**
     * Load the named class, alias or abbreviation.
     * @param className the name
     * @param resolve not used
     * @return the class
     * @exception Exception if the class cannot be loaded
     */
    protected static Class loadClass(String className, boolean resolve) throws Exception {
        return loader.loadClass(className, resolve);
    }

    /**
     * Resolve a built-in alias to its class name; other names pass unchanged.
     * @param name a class name or alias
     * @return the class name
     */
    static String resolveAlias(String name) {
        if (DefaultChannelAlias.equals(name))
            return ChannelClass;
        return name;
    }

    /**
     * Expand an abbreviated class name; other names pass unchanged.
     * @param name a class name or abbreviation
     * @param index not used
     * @return the expanded name
     */
    static String abbreviate(String name, int index) {
        if ("3:".equals(name))
            return ChannelClass;
        return name;
    }

    /**
     * Set the handler that log entries are handed to.
     * @param handler the handler, or null for none
     */
    static void setEventLogHandler(MQeEventLogInterface handler) {
        eventLogHandler = handler;
    }

    /**
     * Get the handler that log entries are handed to.
     * @return the handler, or null
     */
    static MQeEventLogInterface getEventLogHandler() {
        return eventLogHandler;
    }

    /**
     * Replace each marker followed by a digit n in the pattern with parms[n].
     * @param pattern the pattern
     * @param marker the marker character
     * @param parms the substitution strings
     * @return the resulting text
     */
    static String pattern(String pattern, char marker, String[] parms) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == marker && i + 1 < pattern.length() && Character.isDigit(pattern.charAt(i + 1))) {
                int n = Character.digit(pattern.charAt(++i), 10);
                result.append(n < parms.length ? parms[n] : "");
            } else
                result.append(c);
        }
        return result.toString();
    }

    /**
     * Hand an entry to the event log handler, if one is set.
     * @param level the log level
     * @param reference the message reference
     * @param object the logged text, substitution strings or other object
     */
    public static void log(byte level, int reference, Object object) {
        MQeEventLogInterface handler = eventLogHandler;
        if (handler != null)
            handler.logOutput(level, reference, object);
    }

    /**
     * Tell whether an Error is a linkage error, which callers handle like an exception.
     * @param error the error
     * @return true for a linkage error
     */
    public static boolean checkForLinkageError(Error error) {
        return error instanceof LinkageError;
    }

    /**
     * Tell whether this is a CLDC (small device) runtime.
     * @return false: this runtime has the full class library
     */
    protected static boolean isCLDC() {
        return false;
    }

    /**
     * The file separator of this platform.
     * @return the separator
     */
    public static String fileSeparator() {
        return java.io.File.separator;
    }

    /**
     * Return a value that rises with every call.
     * @return the value
     * @exception Exception Exception
     */
    protected static synchronized long uniqueValue() throws Exception {
        long now = System.currentTimeMillis();
        if (now <= lastUniqueValue)
            now = lastUniqueValue + 1;
        lastUniqueValue = now;
        return now;
    }

    /**
     * Pack four version shorts into one long, the first the most significant.
     * @return the packed value
     */
    protected static long shortsToLong(short a, short b, short c, short d) {
        return ((long) (a & 0xffff) << 48) | ((long) (b & 0xffff) << 32)
            | ((long) (c & 0xffff) << 16) | (long) (d & 0xffff);
    }

    /**
     * Convert an ascii string to bytes, one byte a character.
     * @param text the string
     * @return the bytes
     */
    public static byte[] asciiToByte(String text) {
        byte[] bytes = new byte[text.length()];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) text.charAt(i);
        return bytes;
    }

    /**
     * Convert bytes to an ascii string, one character a byte.
     * @param bytes the bytes
     * @return the string
     */
    protected static String byteToAscii(byte[] bytes) {
        char[] chars = new char[bytes.length];
        for (int i = 0; i < bytes.length; i++)
            chars[i] = (char) (bytes[i] & 0xff);
        return new String(chars);
    }

    /**
     * Convert bytes to a hexadecimal string.
     * @param bytes the bytes
     * @return the string
     */
    static String byteToHex(byte[] bytes) {
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            hex.append(Character.forDigit((bytes[i] >> 4) & 0xf, 16));
            hex.append(Character.forDigit(bytes[i] & 0xf, 16));
        }
        return hex.toString();
    }

    /**
     * Convert a long to eight bytes, most significant first.
     * @param value the value
     * @return the bytes
     */
    static byte[] longToByte(long value) {
        byte[] bytes = new byte[8];
        for (int i = 7; i >= 0; i--) {
            bytes[i] = (byte) value;
            value >>= 8;
        }
        return bytes;
    }

    /**
     * Convert an int to four bytes, most significant first.
     * @param value the value
     * @return the bytes
     */
    public static byte[] intToByte(int value) {
        return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * Convert a short to two bytes, most significant first.
     * @param value the value
     * @return the bytes
     */
    public static byte[] shortToByte(short value) {
        return new byte[] {(byte) (value >> 8), (byte) value};
    }

    /**
     * Read an int from four bytes, most significant first.
     * @param bytes the bytes
     * @param offset where the int starts
     * @return the value
     */
    public static int byteToInt(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xff) << 24) | ((bytes[offset + 1] & 0xff) << 16)
            | ((bytes[offset + 2] & 0xff) << 8) | (bytes[offset + 3] & 0xff);
    }

    /**
     * Copy a slice of a byte array.
     * @param bytes the bytes
     * @param offset the start of the slice
     * @param length the length of the slice
     * @return the slice
     */
    public static byte[] sliceByteArray(byte[] bytes, int offset, int length) {
        byte[] slice = new byte[length];
        System.arraycopy(bytes, offset, slice, 0, length);
        return slice;
    }
}
