package com.ibm.mqe.mqemqmessage;

import com.ibm.mqe.MQeMsgObject;

/**
 * A message that carries data for the bridged queue manager: the data, its format and its character
 * set, each kept as a field of the message so that they travel with it.
 */
public class MQeMQMsgObject extends MQeMsgObject {

	public static short[] version = {2, 0, 2, 6};

	/**
	 * Field that holds the message data.
	 */
	private static final String FIELD_NAME_MQ_DATA = "MQ_Data";

	/**
	 * Field that holds the format of the data.
	 */
	private static final String FIELD_NAME_MQ_FORMAT = "MQ_Format";

	/**
	 * Field that holds the character set of the data.
	 */
	private static final String FIELD_NAME_MQ_CHARACTER_SET = "MQ_CharacterSet";

	/**
	 *	Constructs a new empty MQeMQMsgObject.
	 *
	 *	@exception Exception If the message cannot be made.
	 */
	public MQeMQMsgObject() throws Exception {
		super();
	}

	/**
	 *	Constructs a new MQeMQMsgObject that holds the fields of the supplied message, with its
	 *	unique id (timestamp and origin).
	 *
	 *	@param aMO the message whose fields are taken in.
	 *
	 *	@exception Exception If the message cannot be made.
	 */
	public MQeMQMsgObject(MQeMsgObject aMO) throws Exception {
		super(aMO.dump());
	}

	/**
	 *	Sets the character set of the data.
	 *
	 *	@param characterSet the character set identifier.
	 *
	 *	@exception Exception If the field cannot be written.
	 */
	public void setCharacterSet(int characterSet) throws Exception {
		putInt(FIELD_NAME_MQ_CHARACTER_SET, characterSet);
	}

	/**
	 *	Returns the format of the data.
	 *
	 *	@return the format, or null when none is set.
	 *
	 *	@exception Exception If the field cannot be read.
	 */
	public String getFormat() throws Exception {
		if (contains(FIELD_NAME_MQ_FORMAT)) {
			return getAscii(FIELD_NAME_MQ_FORMAT);
		}
		return null;
	}

	/**
	 *	Sets the format of the data.
	 *
	 *	@param format the format.
	 *
	 *	@exception Exception If the field cannot be written.
	 */
	public void setFormat(String format) throws Exception {
		putAscii(FIELD_NAME_MQ_FORMAT, format);
	}

	/**
	 *	Sets the data carried by the message.
	 *
	 *	@param data the data.
	 *
	 *	@exception Exception If the field cannot be written.
	 */
	public void setData(byte[] data) throws Exception {
		putArrayOfByte(FIELD_NAME_MQ_DATA, data);
	}

	/**
	 *	Converts bytes to readable text: printable ASCII characters as they are, any other byte
	 *	as \xNN in hexadecimal.
	 *
	 *	@param data the bytes, or null.
	 *
	 *	@return the text; empty for null.
	 */
	protected static String byteToString(byte[] data) {
		StringBuffer s = new StringBuffer();
		if (data != null) {
			for (int i = 0; i < data.length; i++) {
				int b = data[i] & 0xFF;
				if (b >= 0x20 && b < 0x7F && b != '\\') {
					s.append((char) b);
				} else {
					s.append("\\x").append(Character.forDigit(b >> 4, 16)).append(Character.forDigit(b & 0x0F, 16));
				}
			}
		}
		return s.toString();
	}

	/**
	 *	Returns a String containing the format, character set and data of the message.
	 *
	 *	@return the text, one line for each value.
	 *
	 *	@exception Exception If a field cannot be read.
	 */
	public String dumpAllToString() throws Exception {
		StringBuffer s = new StringBuffer();
		String ao = ">\r\n";
		String format = getFormat();
		s.append("Format\t\t\t= <" + (format == null ? "" : format) + ao);
		s.append("CharacterSet\t\t\t= <" + (contains(FIELD_NAME_MQ_CHARACTER_SET) ? String.valueOf(getInt(FIELD_NAME_MQ_CHARACTER_SET)) : "") + ao);
		s.append("Data\t\t\t= <" + (contains(FIELD_NAME_MQ_DATA) ? byteToString(getArrayOfByte(FIELD_NAME_MQ_DATA)) : "") + ao);
		return s.toString();
	}
}
