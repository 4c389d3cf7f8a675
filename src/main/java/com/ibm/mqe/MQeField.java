package com.ibm.mqe;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

/**
 * One named, typed value of an MQeFields object. A field is not changed once made, so
 * two fields objects may share it.
 */
final class MQeField {

    /** version number variable */
    public static short[] version = {2, 0, 2, 6};

    /** Type codes. */
    static final char TypeAscii = '\u00c0';
    static final char TypeUnicode = '\u00c1';
    static final char TypeByte = '\u00c2';
    static final char TypeBoolean = '\u00c3';
    static final char TypeInt = '\u00c4';
    static final char TypeLong = '\u00c5';
    static final char TypeArrayOfByte = '\u00c6';
    static final char TypeArrayOfLong = '\u00c7';
    static final char TypeFields = '\u00c8';
    static final char TypeArrayLength = '\u00ca';

    /** The field's name. */
    final String name;

    /** The field's type code. */
    final char type;

    /** The value: String, Byte, Boolean, Integer, Long, byte[], long[] or MQeFields. */
    final Object value;

    /**
     * Make a field.
     * @param name the name
     * @param type the type code
     * @param value the value
     */
    MQeField(String name, char type, Object value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    /**
     * Make an int valued field, such as an array length.
     * @param name the name
     * @param type the type code
     * @param value the value
     */
    MQeField(String name, char type, int value) {
        this(name, type, new Integer(value));
    }

    /**
     * Make a long array field.
     * @param name the name
     * @param type the type code
     * @param values the values
     */
    MQeField(String name, char type, long[] values) {
        this(name, type, (Object) values);
    }

    /**
     * Tell whether another field holds an equal value of the same type.
     * @param other the other field
     * @return true when the values are equal
     * @exception Exception Exception
     */
    boolean sameValue(MQeField other) throws Exception {
        if (other == null || other.type != type)
            return false;
        if (value == null || other.value == null)
            return value == other.value;
        switch (type) {
        case TypeArrayOfByte: return Arrays.equals((byte[]) value, (byte[]) other.value);
        case TypeArrayOfLong: return Arrays.equals((long[]) value, (long[]) other.value);
        case TypeFields: return ((MQeFields) value).includes((MQeFields) other.value)
                         && ((MQeFields) other.value).includes((MQeFields) value);
        default: return value.equals(other.value);
        }
    }

    /**
     * Write this field: type code, name, then the value.
     * @param out the stream
     * @exception Exception Exception
     */
    void write(DataOutputStream out) throws Exception {
        out.writeByte(type);
        out.writeUTF(name);
        switch (type) {
        case TypeAscii:
        case TypeUnicode: writeBytes(out, value == null ? null : ((String) value).getBytes("UTF-8")); break;
        case TypeByte: out.writeByte(((Byte) value).byteValue()); break;
        case TypeBoolean: out.writeBoolean(((Boolean) value).booleanValue()); break;
        case TypeInt:
        case TypeArrayLength: out.writeInt(((Integer) value).intValue()); break;
        case TypeLong: out.writeLong(((Long) value).longValue()); break;
        case TypeArrayOfByte: writeBytes(out, (byte[]) value); break;
        case TypeArrayOfLong:
            long[] longs = (long[]) value;
            out.writeInt(longs.length);
            for (int i = 0; i < longs.length; i++)
                out.writeLong(longs[i]);
            break;
        case TypeFields: writeBytes(out, ((MQeFields) value).dump()); break;
        default: throw new MQeException(MQeExceptionCodes.Except_Type, "Unknown field type");
        }
    }

    /**
     * Read a field written by write.
     * @param in the stream
     * @return the field
     * @exception Exception if the bytes are not a field
     */
    static MQeField read(DataInputStream in) throws Exception {
        char type = (char) (in.readByte() & 0xff);
        String name = in.readUTF();
        Object value;
        switch (type) {
        case TypeAscii:
        case TypeUnicode:
            byte[] text = readBytes(in);
            value = text == null ? null : new String(text, "UTF-8");
            break;
        case TypeByte: value = new Byte(in.readByte()); break;
        case TypeBoolean: value = new Boolean(in.readBoolean()); break;
        case TypeInt:
        case TypeArrayLength: value = new Integer(in.readInt()); break;
        case TypeLong: value = new Long(in.readLong()); break;
        case TypeArrayOfByte: value = readBytes(in); break;
        case TypeArrayOfLong:
            long[] longs = new long[in.readInt()];
            for (int i = 0; i < longs.length; i++)
                longs[i] = in.readLong();
            value = longs;
            break;
        case TypeFields: value = MQeFields.reMake(readBytes(in), null); break;
        default: throw new MQeException(MQeExceptionCodes.Except_Data, "Unknown field type");
        }
        return new MQeField(name, type, value);
    }

    /** Write a length (-1 for null) and the bytes. */
    private static void writeBytes(DataOutputStream out, byte[] bytes) throws Exception {
        out.writeInt(bytes == null ? -1 : bytes.length);
        if (bytes != null)
            out.write(bytes);
    }

    /** Read bytes written by writeBytes. */
    private static byte[] readBytes(DataInputStream in) throws Exception {
        int length = in.readInt();
        if (length < 0)
            return null;
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return bytes;
    }
}
