package com.ibm.mqe;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A set of named, typed fields: the container of every message and of every
 * object's persistent state.
 * <p>
 * An array of strings is stored as a length field under its own name and one field for each
 * element, named name:0, name:1, and so on.
 * <p>
 * The dumped byte format (all numbers big-endian, as java.io.DataOutputStream writes them):
 * <pre>
 *   dump   := mark className fieldCount field*
 *   mark   := 1 byte 'F', so that a dump never starts with 0 (MQeTcpipHistoryAdapter takes
 *             a frame starting with 0 for its own control frame)
 *   className := UTF (2-byte length, modified UTF-8), the class that reMake creates
 *   fieldCount := 4-byte int
 *   field  := type name value
 *   type   := 1 byte: C0 ascii, C1 unicode, C2 byte, C3 boolean, C4 int, C5 long,
 *             C6 byte array, C7 long array, C8 fields, CA array length
 *   name   := UTF
 *   value  := ascii and unicode: 4-byte length (-1 for null) and the UTF-8 bytes;
 *             byte, boolean: 1 byte; int and array length: 4 bytes; long: 8 bytes;
 *             byte array: 4-byte length (-1 for null) and the bytes;
 *             long array: 4-byte count and 8 bytes each;
 *             fields: 4-byte length and the nested dump
 * </pre>
 */
public class MQeFields {

    /** version number variable */
    public static short[] version = {2, 0, 2, 6};

    /** The first byte of every dump. */
    private static final int DumpMark = 'F';

    /** The fields, by name: each value is an MQeField. */
    protected Hashtable fieldTable = new Hashtable();

    /**
     * Create an empty fields object.
     */
    public MQeFields() {
    }

    /**
     * Create a fields object from dumped bytes.
     * @param data the bytes made by dump
     * @exception Exception if the bytes are not a dump
     */
    public MQeFields(byte[] data) throws Exception {
        restore(data, true);
    }

    /**
     * The one store point of every field; subclasses guard it.
     * @param name the field name
     * @param field the MQeField to store
     */
    protected void put(String name, Object field) {
        fieldTable.put(name, field);
    }

    /**
     * Rebuild a dumped fields object as the class named in its bytes.
     * @param data the bytes made by dump
     * @param attribute the attribute that encoded the bytes, or null
     * @return the rebuilt object
     * @exception Exception if the bytes cannot be decoded
     */
    public static MQeFields reMake(byte[] data, MQeAttribute attribute) throws Exception {
        if (attribute != null)
            data = attribute.decodeData(null, data, 0, data.length);
        String className = new DataInputStream(new ByteArrayInputStream(data, 1, data.length - 1)).readUTF();
        MQeFields fields = (MQeFields) MQe.loadObject(className);
        fields.restore(data, true, true);
        return fields;
    }

    /**
     * Tell whether a field is present.
     * @param name the field name
     * @return true when it is present
     */
    public boolean contains(String name) {
        return fieldTable.containsKey(name);
    }

    /**
     * Delete a field, and the elements of an array field.
     * @param name the field name
     */
    public void delete(String name) {
        MQeField field = (MQeField) fieldTable.remove(name);
        if (field != null && field.type == MQeField.TypeArrayLength) {
            for (int i = 0; i < ((Integer) field.value).intValue(); i++)
                fieldTable.remove(name + ":" + i);
        }
    }

    /**
     * Enumerate the field names.
     * @return the names
     */
    Enumeration fields() {
        return fieldTable.keys();
    }

    /**
     * Tell whether every field of another object is here with an equal value.
     * @param other the fields to look for
     * @return true when all are here
     * @exception Exception Exception
     */
    public boolean includes(MQeFields other) throws Exception {
        for (Enumeration names = other.fieldTable.keys(); names.hasMoreElements(); ) {
            String name = (String) names.nextElement();
            MQeField mine = (MQeField) fieldTable.get(name);
            if (mine == null || !mine.sameValue((MQeField) other.fieldTable.get(name)))
                return false;
        }
        return true;
    }

    /**
     * Make a copy of the same class whose values are independent of this one's.
     * @return the copy
     * @exception Exception Exception
     */
    public MQeFields deepCopy() throws Exception {
        return reMake(dump(), null);
    }

    /**
     * Copy one field, with the elements of an array field, from another fields object.
     * @param from the source
     * @param replace whether a field already here is replaced
     * @param name the field name
     * @exception Exception if the source lacks the field
     */
    void copy(MQeFields from, boolean replace, String name) throws Exception {
        MQeField field = from.getField(name);
        if (!replace && contains(name))
            return;
        put(name, field);
        if (field.type == MQeField.TypeArrayLength) {
            for (int i = 0; i < ((Integer) field.value).intValue(); i++) {
                if (from.contains(name + ":" + i))
                    put(name + ":" + i, from.getField(name + ":" + i));
            }
        }
    }

    /**
     * Copy every field of another fields object.
     * @param from the source
     * @param replace whether fields already here are replaced
     * @exception Exception Exception
     */
    public void copy(MQeFields from, boolean replace) throws Exception {
        for (Enumeration names = from.fieldTable.keys(); names.hasMoreElements(); ) {
            String name = (String) names.nextElement();
            if (replace || !contains(name))
                put(name, from.fieldTable.get(name));
        }
    }

    /**
     * Dump the class name and all fields to bytes.
     * @return the bytes
     * @exception Exception Exception
     */
    public byte[] dump() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(DumpMark);
        out.writeUTF(getClass().getName());
        // the table is copied so that a field added meanwhile cannot spoil the count
        Hashtable table = (Hashtable) fieldTable.clone();
        out.writeInt(table.size());
        for (Enumeration values = table.elements(); values.hasMoreElements(); )
            ((MQeField) values.nextElement()).write(out);
        out.flush();
        return bytes.toByteArray();
    }

    /**
     * Dump the class name and all fields to bytes.
     * @param complete not used: the dump is always complete
     * @return the bytes
     * @exception Exception Exception
     */
    public byte[] dump(boolean complete) throws Exception {
        return dump();
    }

    /**
     * Empty this object and read every field back from dumped bytes.
     * @param data the bytes made by dump
     * @param complete not used
     * @exception Exception if the bytes are not a dump
     */
    public void restore(byte[] data, boolean complete) throws Exception {
        fieldTable.clear();
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, 1, data.length - 1));
            in.readUTF();
            for (int count = in.readInt(); count > 0; count--) {
                MQeField field = MQeField.read(in);
                put(field.name, field);
            }
        } catch (java.io.IOException e) {
            throw new MQeException(MQeExceptionCodes.Except_Data, "Invalid fields data: " + e);
        }
    }

    /**
     * Empty this object and read every field back from dumped bytes.
     * @param data the bytes made by dump
     * @param complete not used
     * @param reconstruct not used
     * @exception Exception if the bytes are not a dump
     */
    public void restore(byte[] data, boolean complete, boolean reconstruct) throws Exception {
        restore(data, complete);
    }

    /** Get a field, refusing an absent one. */
    private MQeField getField(String name) throws Exception {
        MQeField field = (MQeField) fieldTable.get(name);
        if (field == null)
            throw new MQeException(MQeExceptionCodes.Except_NotFound, "Field not found: " + name);
        return field;
    }

    /** Get a field's value, refusing an absent field or one of another type. */
    private Object getValue(String name, char type) throws Exception {
        MQeField field = getField(name);
        if (field.type != type)
            throw new MQeException(MQeExceptionCodes.Except_Type, "Wrong field type: " + name);
        return field.value;
    }

    /** Store a string array as its length and its elements. */
    private void putStringArray(String name, char type, String[] values) throws Exception {
        delete(name);
        put(name, new MQeField(name, MQeField.TypeArrayLength, values.length));
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null)
                put(name + ":" + i, new MQeField(name + ":" + i, type, values[i]));
        }
    }

    /** Read a string array stored by putStringArray. */
    private String[] getStringArray(String name, char type) throws Exception {
        String[] values = new String[getArrayLength(name)];
        for (int i = 0; i < values.length; i++) {
            if (contains(name + ":" + i))
                values[i] = (String) getValue(name + ":" + i, type);
        }
        return values;
    }

    /**
     * Put an ascii string.
     * @param name the field name
     * @param value the value
     * @exception Exception Exception
     */
    public void putAscii(String name, String value) throws Exception {
        put(name, new MQeField(name, MQeField.TypeAscii, value));
    }

    /**
     * Get an ascii string.
     * @param name the field name
     * @return the value
     * @exception Exception if absent or of another type
     */
    public String getAscii(String name) throws Exception {
        return (String) getValue(name, MQeField.TypeAscii);
    }

    /**
     * Put an array of ascii strings.
     * @param name the field name
     * @param values the values
     * @exception Exception Exception
     */
    public void putAsciiArray(String name, String[] values) throws Exception {
        putStringArray(name, MQeField.TypeAscii, values);
    }

    /**
     * Get an array of ascii strings.
     * @param name the field name
     * @return the values
     * @exception Exception if absent or of another type
     */
    public String[] getAsciiArray(String name) throws Exception {
        return getStringArray(name, MQeField.TypeAscii);
    }

    /**
     * Put a unicode string.
     * @param name the field name
     * @param value the value
     * @exception Exception Exception
     */
    public void putUnicode(String name, String value) throws Exception {
        put(name, new MQeField(name, MQeField.TypeUnicode, value));
    }

    /**
     * Get a unicode string.
     * @param name the field name
     * @return the value
     * @exception Exception if absent or of another type
     */
    public String getUnicode(String name) throws Exception {
        return (String) getValue(name, MQeField.TypeUnicode);
    }

    /**
     * Put an array of unicode strings.
     * @param name the field name
     * @param values the values
     * @exception Exception Exception
     */
    public void putUnicodeArray(String name, String[] values) throws Exception {
        putStringArray(name, MQeField.TypeUnicode, values);
    }

    /**
     * Get an array of unicode strings.
     * @param name the field name
     * @return the values
     * @exception Exception if absent or of another type
     */
    public String[] getUnicodeArray(String name) throws Exception {
        return getStringArray(name, MQeField.TypeUnicode);
    }

    /**
     * Put a long.
     * @param name the field name
     * @param value the value
     * @exception Exception Exception
     */
    public void putLong(String name, long value) throws Exception {
        put(name, new MQeField(name, MQeField.TypeLong, new Long(value)));
    }

    /**
     * Get a long.
     * @param name the field name
     * @return the value
     * @exception Exception if absent or of another type
     */
    public long getLong(String name) throws Exception {
        return ((Long) getValue(name, MQeField.TypeLong)).longValue();
    }

    /**
     * Put an int.
     * @param name the field name
     * @param value the value
     * @exception Exception Exception
     */
    public void putInt(String name, int value) throws Exception {
        put(name, new MQeField(name, MQeField.TypeInt, value));
    }

    /**
     * Get an int.
     * @param name the field name
     * @return the value
     * @exception Exception if absent or of another type
     */
    public int getInt(String name) throws Exception {
        return ((Integer) getValue(name, MQeField.TypeInt)).intValue();
    }

    /**
     * Put a byte.
     * @param name the field name
     * @param value the value
     * @exception Exception Exception
     */
    public void putByte(String name, byte value) throws Exception {
        put(name, new MQeField(name, MQeField.TypeByte, new Byte(value)));
    }

    /**
     * Get a byte.
     * @param name the field name
     * @return the value
     * @exception Exception if absent or of another type
     */
    public byte getByte(String name) throws Exception {
        return ((Byte) getValue(name, MQeField.TypeByte)).byteValue();
    }

    /**
     * Put a boolean.
     * @param name the field name
     * @param value the value
     * @exception Exception Exception
     */
    public void putBoolean(String name, boolean value) throws Exception {
        put(name, new MQeField(name, MQeField.TypeBoolean, new Boolean(value)));
    }

    /**
     * Get a boolean.
     * @param name the field name
     * @return the value
     * @exception Exception if absent or of another type
     */
    public boolean getBoolean(String name) throws Exception {
        return ((Boolean) getValue(name, MQeField.TypeBoolean)).booleanValue();
    }

    /**
     * Put an array of bytes, which may be null.
     * @param name the field name
     * @param value the value
     * @exception Exception Exception
     */
    public void putArrayOfByte(String name, byte[] value) throws Exception {
        put(name, new MQeField(name, MQeField.TypeArrayOfByte, value));
    }

    /**
     * Get an array of bytes.
     * @param name the field name
     * @return the value, or null when null was put
     * @exception Exception if absent or of another type
     */
    public byte[] getArrayOfByte(String name) throws Exception {
        return (byte[]) getValue(name, MQeField.TypeArrayOfByte);
    }

    /**
     * Put an array of longs.
     * @param name the field name
     * @param values the values
     * @exception Exception Exception
     */
    void putArrayOfLong(String name, long[] values) throws Exception {
        put(name, new MQeField(name, MQeField.TypeArrayOfLong, values));
    }

    /**
     * Get an array of longs.
     * @param name the field name
     * @return the values
     * @exception Exception if absent or of another type
     */
    long[] getArrayOfLong(String name) throws Exception {
        return (long[]) getValue(name, MQeField.TypeArrayOfLong);
    }

    /**
     * Get the length of an array field.
     * @param name the field name
     * @return the length
     * @exception Exception if absent or not an array
     */
    int getArrayLength(String name) throws Exception {
        return ((Integer) getValue(name, MQeField.TypeArrayLength)).intValue();
    }

    /**
     * Put a nested fields object.
     * @param name the field name
     * @param value the value
     * @exception Exception Exception
     */
    public void putFields(String name, MQeFields value) throws Exception {
        put(name, new MQeField(name, MQeField.TypeFields, value));
    }

    /**
     * Get a nested fields object.
     * @param name the field name
     * @return the value
     * @exception Exception if absent or of another type
     */
    public MQeFields getFields(String name) throws Exception {
        return (MQeFields) getValue(name, MQeField.TypeFields);
    }
}
