package com.ibm.mqe.adapters;

import com.ibm.mqe.MQeException;
import com.ibm.mqe.MQeExceptionCodes;
import com.ibm.mqe.MQePropertyProvider;
import com.ibm.mqe.MQeTrace;

import java.util.Hashtable;
import java.util.Properties;

public class MQeWESAuthenticationAdapter extends MQeTcpipAdapter
{
	public static short[] version = {2,0,2,6};

	/**
	 * The current set of headerRecords returned as String objects
	 */
	protected Hashtable headerRecords = null;

	/**
	 * Servlet variable
	 */
	protected String servelet = "?Channel";

	private static String deviceName="UnknownDevice";
	private static String auth = null;
	private static String challengeInfo = null;
	private byte [] data = null;

	private static final byte map[]= "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".getBytes();

	/**
	 * Default constructor
	 */
	public MQeWESAuthenticationAdapter()
	{
	}

	private static final String AP_AUTH_NEEDED = "www-authenticate:";
	private static final String AP_AUTH_SUPPLIED = "\r\nAuthorization: Basic ";
	private static final String TP_AUTH_NEEDED = "proxy-authenticate:";
	private static final String TP_AUTH_SUPPLIED = "\r\nProxy-Authorization: Basic ";

	private static String authNeededString = AP_AUTH_NEEDED;
	private static String authSuppliedString = AP_AUTH_SUPPLIED;

	/**
	 * Set the basic authorization string.
	 * The authentication has no meaning to the MQeWESAuthenticationAdapter
	 * it is just a string used in the request
	 */
	public static void setBasicAuthorization(String authorization)
	{
		auth = authorization;
	}

	/**
	 * Set the basic authorization from a user id and password.
	 * The authentication has no meaning to the MQeWESAuthenticationAdapter
	 * it is just a string used in the request
	 */
	public static void setBasicAuthorization(String userId,String password)
	{
		if (userId == null)
			userId = new String();

		if (password == null)
			password = new String();

		if (userId.equals("") && password.equals(""))
			setBasicAuthorization(null);
		else
			setBasicAuthorization(new StringBuffer(userId).append(":").append(password).toString());
	}

	/**
	 * Access the Challenge information
	 */
	public static String getChallenge()
	{
		return challengeInfo;
	}

	/**
	 * Set the device name
	 */
	public static void setDeviceName(String name)
	{
		deviceName = name;
	}

	/**
	 * Get the device name which has been previously set.
	 */
	public static String getDeviceName()
	{
		return deviceName;
	}

	/**
	 * Get the realm name from the authorize header challenge
	 */
	public static String getRealm()
	{
		int s, e;
		String chal = getChallenge();
		String realm = "";

		if (chal != null)
		{
			s = chal.indexOf("\"");
			e = chal.lastIndexOf("\"");

			if (s != e)
				realm = chal.substring(s+1, e);
		}

		return realm;
	}

	public void activate(MQePropertyProvider props) throws Exception
	{
		String str = null;

		super.activate(props);

		// Look for the servelet name
		str = props.getProperty("com.ibm.mqe.adapters.MQeCommunicationsAdapter.servlet");

		// Default servelet is "?Channel"
		if (null != str)
			servelet = str;

		// check that if this adapter is not a listening
		// or responding adapter if the http
		// proxy properties have been set for the application
		if (false == listeningAdapter && false == responderAdapter)
		{
			Properties sysProps=System.getProperties();
			String httpProxyHost;
			String httpProxyPort;
			String flag;

			httpProxyHost=sysProps.getProperty("http.proxyHost");
			httpProxyPort=sysProps.getProperty("http.proxyPort");
			flag=sysProps.getProperty("http.proxySet");

			MQeTrace.trace(this, (short) -1400, 2097152L,
				       httpProxyHost, httpProxyPort, flag);

			if (httpProxyHost != null)
			{
				if (flag == null)
					flag = "true";
			}

			// if a proxy is in use then
			// partially re-create the servlet name

			if (httpProxyHost!=null && flag.toLowerCase().equals("true"))
			{
				if (!servelet.toLowerCase().startsWith("http://"))
					servelet = "http://"+host+":"+port+"/"+servelet;
				else
					servelet = host+":"+port+"/"+servelet;

				if (httpProxyPort == null)
					httpProxyPort = "80";

				host = httpProxyHost;
				port = new Integer(httpProxyPort);

				authNeededString = TP_AUTH_NEEDED;
				authSuppliedString = TP_AUTH_SUPPLIED;

				MQeTrace.trace(this, (short) -1401, 2097152L);
			}
			else
			{
				// no proxy is in use
				MQeTrace.trace(this, (short) -1402, 2097152L);
			}
		}
	}

	/**
	 * Read one level of data from an adapter.
	 */
	public byte[] read() throws Exception
	{
		byte[] byteBuff=null;
		int adapterBytesToRead=0;

		synchronized (readLock)
		{
			stream_in = socket.getInputStream();

			readHeader();

			String contentLengthLine = (String)headerRecords.get("content-length:");

			if (contentLengthLine != null)
			{
				adapterBytesToRead=new Integer(contentLengthLine).intValue();

				MQeTrace.trace(this, (short) -1405, 2097152L, String.valueOf(adapterBytesToRead));
				if (adapterBytesToRead < 0)
				{
					throw new MQeException(MQeExceptionCodes.Except_Data,"HTTP header record content-length:");
				}
				byteBuff=readLength(adapterBytesToRead);
			}
		}
		checkForRejection();

		return byteBuff;
	}

	/**
	 * Write data to the adapter
	 */
	public synchronized void writeData(byte[] bytes) throws Exception
	{
		if (auth != null)
		{
			checkForAuthInfo(bytes);
		}
		this.data = bytes;

		synchronized (writeLock)
		{
			int adapterBytesToWrite=0;

			if (bytes!=null)
				adapterBytesToWrite=bytes.length;

			String result = "";
			String request = "POST "+servelet;

			String toSend = getHttpHeader(request, result, adapterBytesToWrite);
			byte[] headerBuff = toSend.getBytes();

			byte[] messageBuff = new byte [bytes.length + headerBuff.length];

			System.arraycopy(headerBuff, 0, messageBuff, 0, headerBuff.length);
			System.arraycopy(bytes, 0, messageBuff, headerBuff.length, bytes.length);

			MQeTrace.trace(this, (short) -1410, 2097152L, bytes);

			super.write(messageBuff.length,messageBuff);
		}
	}

	/**
	 * Write a response to the adapter
	 */
	public void writeResponse(byte[] bytes) throws Exception
	{
		if (auth != null)
		{
			checkForAuthInfo(bytes);
		}
		this.data = bytes;

		synchronized (writeLock)
		{
			int adapterBytesToWrite=0;

			if (bytes != null)
				adapterBytesToWrite=bytes.length;

			// build the message to send
			// construct the HTTP header
			String request = null;

			String toSend = getHttpHeader(request, " 200 OK", adapterBytesToWrite);
			byte[] headerBuff = toSend.getBytes();

			// append message to header
			byte[] messageBuff = new byte [bytes.length + headerBuff.length];
			System.arraycopy(headerBuff, 0, messageBuff, 0, headerBuff.length);
			System.arraycopy(bytes, 0, messageBuff, headerBuff.length, bytes.length);

			MQeTrace.trace(this, (short) -1411, 2097152L, bytes);
			// let the super class write the data

			super.write(messageBuff.length,messageBuff);
		}
	}

	private static String getUserAgent()
	{
		return new String( new StringBuffer().append("MQe/")
			  .append(getDeviceName()).append(" ").append(version[0])
			  .append(".").append(version[1]).toString() );
	}

	private String getHttpHeader(String request, String result, int adapterBytesToWrite) throws Exception
	{
		MQeTrace.trace(this, (short) -1404, 2097152L, null);

		String toSend= "HTTP/1.0" + result + "\r\n" +
		  "Host: " + host + ':' + port + "\r\n" +
		  "User-Agent: "+getUserAgent() + "\r\n" +
		  "Content-type: application/octet-string" +
		  generateAuthenticateLine(auth) + "\r\n" +
		  "Content-length: " + adapterBytesToWrite + "\r\n\r\n";

		if (request != null)
			toSend= request + " " + toSend;

		return toSend;
	}

	// base64 encode the string to send, on one line as a header needs
	private static final String base64encode(String mesg)
	{
		byte[] message = mesg.getBytes();
		byte build[] = new byte[(message.length+2)/3*4];

		int j=0;
		int count=message.length;
		int i=0;
		int c1=0;
		int bits=0;

		while (i < count)
		{
			c1 = (c1 << 8) + (message[i++] & 0xFF);
			bits += 8;
			while (bits >= 6)
			{
				bits -= 6;
				build[j++] = map[(c1 >>> bits) & 0x3F];
			}
		}

		if (bits == 2)
		{
			build[j++] = map[(c1 & 3) << 4];
			build[j++] = '=';
			build[j++] = '=';
		}
		else if (bits == 4)
		{
			build[j++] = map[(c1 & 0xF) << 2];
			build[j++] = '=';
		}
		return new String(build);
	}

	// check for condition of resubmitting the original message
	// with additional authentication information
	private void checkForAuthInfo(byte[] bytes)
	{
		String receivedData = new String(bytes);

		if (receivedData.indexOf(authSuppliedString) == -1)
		{
			if (receivedData.indexOf("Content-length") > 0)
			{
				int i = receivedData.lastIndexOf("\r\n");
				StringBuffer buff = new StringBuffer(receivedData.substring(0, i));
				buff.append(receivedData.substring(i));
				receivedData = buff.toString();
				bytes = receivedData.getBytes();
			}
		}
	}

	// build the basic authorization header line
	private static final String generateAuthenticateLine(String credentials)
	{
		String authLine = "";

		// add authorization info.
		if (credentials != null && !credentials.equals(""))
			authLine= authSuppliedString + base64encode(credentials);

		return authLine;
	}

	// check the saved http headers returned from the
	// read operation to check to see that the request
	// was accepted.
	private final void checkForRejection() throws MQeException
	{
		int rc = 0;
		String statusRecord = (String)headerRecords.get("[0]");

		if (statusRecord.indexOf("404") > 0)
		{
			rc = MQeExceptionCodes.Except_NotFound;
		}
		else
		{
			if (statusRecord.indexOf("401") > 0 ||
				  statusRecord.indexOf("403") > 0 ||
				  statusRecord.indexOf("407") > 0)
			{
				rc = MQeExceptionCodes.Except_Authenticate;
			}
			else
			{
				if (statusRecord.indexOf("40") > 0 || statusRecord.indexOf("50") > 0)
					rc = MQeExceptionCodes.Except_NotSupported;
			}
		}
		MQeTrace.trace(this, (short) -1413, 2097152L, String.valueOf(rc));

		if (rc != 0)
		{
			String msg = (String)headerRecords.get(authNeededString);
			if (msg != null)
			{
				challengeInfo = msg;
			}
			throw new MQeException(rc,statusRecord);
		}
	}

	/**
	 * Read and save the HTTP header
	 */
	private void readHeader() throws Exception
	{
		MQeTrace.trace(this, (short) -1407, 2097152L, null);

		Hashtable records = new Hashtable();
		String readLine="";

		int headerRecordCount=0;

		do
		{
			readLine = super.readln();

			MQeTrace.trace(this, (short) -1408, 2097152L, readLine);

			records.put("["+headerRecordCount+"]", readLine);

			if (headerRecordCount > 100 ||
				  (0 == headerRecordCount && readLine.indexOf("HTTP/") < 0))
				{
					throw new MQeException(MQeExceptionCodes.Except_Data,"HTTP header record " +headerRecordCount);
				}

			int i = readLine.indexOf(':');

			if (i > -1)
			{
				String key = readLine.toLowerCase().substring(0, i+1);
				String data = readLine.substring(i+1, readLine.length()).trim();
				records.put(key,data);
			}
			headerRecordCount+=1;
		} while(!readLine.equals(""));

		headerRecords = records;

		MQeTrace.trace(this, (short) -1409, 2097152L, String.valueOf(adapterBytesRead));
	}
}
