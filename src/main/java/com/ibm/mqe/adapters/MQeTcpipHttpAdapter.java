package com.ibm.mqe.adapters;

import com.ibm.mqe.MQeException;
import com.ibm.mqe.MQeExceptionCodes;
import com.ibm.mqe.MQePropertyProvider;
import com.ibm.mqe.MQeTrace;
import com.ibm.mqe.communications.MQeCommunicationsException;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Properties;

/**
 * MQeTcpipAdapter version which deals with
 * communications through a firewall as HTTP.
 * Messages are sent as HTTP POST requests to the configured servlet
 * and replies are returned as HTTP responses.
 * <p>
 * Note: proxy settings are taken from the system properties
 * <code>http.proxyHost</code>, <code>http.proxyPort</code> and <code>http.proxySet</code>.
 * If those are specified then the HTTP messages are sent in the form:
 * <code>POST [http://]hostName:port/servlet HTTP/....</code>
 * <p>
 * If HTTP 1.1 is to be used then set the property
 * "com.ibm.mqe.adapters.MQeCommunicationsAdapter.httpVersion" = "1.1"<br>
 * <p>
 * This adapter can be used directly or it can be sub-classed.
 */
public class MQeTcpipHttpAdapter extends MQeTcpipAdapter
{
        public static short[] version = {2,0,2,6};

        /**
         * The headerRecords from HTTP protocol
         */
        protected Hashtable headerRecords = null;

        /**
         * Servlet variable
         */
        protected String servelet = "?Channel";
        /**
         * The HTTP version used, default 1.0
         */
        private String httpVersion = "1.0";
        /**
         * The HTTP response code returned
         */
        private int response = 0;
        /**
         * A chunked response was detected
         */
        private boolean chunkedMessage = false;

        /**
         * The peer sent an MQe-Version header
         */
        private boolean oldVersion = false;
        /**
         * bytes to read
         */
        protected int bytesToRead = 0;

        /**
         * MQe Default constructor
         */
        public MQeTcpipHttpAdapter()
        {
     }

       /**
        * Default implementation of <code>activate</code> method
        * for an adapter.
        * <p>
        * The configuration properties read here are as follows;
        * <ul>
        * <li> <code>com.ibm.mqe.adapters.MQeCommunicationsAdapter.servlet</code>
        *  the servlet used between firewalls. Default is "?Channel"
        * <li><code>com.ibm.mqe.adapters.MQeCommunicationsAdapter.httpVersion</code>
        *  which HTTP version should be used (default version 1.0, or 1.1)
        * </ul>
        * All other properties are handled by the super class.
        *<p>
        * Note: proxy settings are taken from the system properties
        * <code>http.proxyHost</code>, <code>http.proxyPort</code> and <code>http.proxySet</code>.
        * If those are specified then the HTTP messages
        * are sent in the form:
        * <code>POST [http://]hostName:port/servlet HTTP/....</code>
        * <p>This method throws an exception if the configuration properties cannot be used
        * to initialise the adapter.
        * @param props properties passed to the adapter
        */
        public void activate(MQePropertyProvider props) throws Exception
        {
                MQeTrace.trace(this, (short) -900, 4L, props);
	        String str = null;

		/*
		 * look for the servelet name
		 */
                str = props.getProperty("com.ibm.mqe.adapters.MQeCommunicationsAdapter.servlet");

		// Default servelet is "?Channel"

	        if (null != str)
             		servelet = str;

		/*
		 * look for the HTTPVersion String
		 * assigned to the adapter
		 * default is "1.0"
		 */
                str = props.getProperty("com.ibm.mqe.adapters.MQeCommunicationsAdapter.httpVersion");

                if (null != str)
                        httpVersion = str;

		super.activate(props);

	        // for HTTP 1.1 support the connection
		// is held for multiple channels

		if (httpVersion.equals("1.1"))
			persistentAdapter = true;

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

			if (httpProxyHost != null)
			{
				if (flag == null)
					flag = "true";
			}

			MQeTrace.trace(this, (short) -901, 2097152L, flag, httpProxyHost, httpProxyPort);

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
                	}
		}

		MQeTrace.trace(this, (short) -902, 8L,
			String.valueOf(adapterSocketTimeout),
			String.valueOf(adapterMaxRetries),
			String.valueOf(adapterPacketSize),
			servelet);
        }

        /**
         * Read one level of data from an adapter.
        */
        public byte[] read() throws Exception
        {
		// Entry Trace

		MQeTrace.trace(this, (short) -903, 4L);

		// local variables
	        byte[] bytes=null;
        	int i=0;

		// serialise reads on the read lock

        	synchronized (readLock)
        	{
			// get the input stream of the connection

                	stream_in = socket.getInputStream();

			// read the HTTP header

	                readHeader();

			// fail if we were rejected with a
			// HTTP return code >= 300

			if ((false == responderAdapter) && (response >= 300))
			{
				throw new MQeCommunicationsException(MQeExceptionCodes.Except_AdapterException,"HTTP status code"+response);
			}

			// a chunked body is read chunk by chunk,
			// otherwise the content length is used

			if (chunkedMessage)
			{
				String readLine = null;
				bytes = null;
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

				// we must loop until the last chunk

				do
				{
					/*
		       			 * read line one will give us the length
					 * check for any trailers
			       		 */
		       			readLine = readln();

			       		i = readLine.indexOf(";");

			      		if (i >= 0)
			       			readLine = readLine.substring(0, i);

					// the empty string indicates the last chunk
					if (!readLine.equals(""))
					{
	       			 		// get the length
	       			 		bytesToRead = Integer.parseInt(readLine.trim(), 16);
						// Create a buffer of the required size
	        				if (bytesToRead > 0)
	        				{
							outputStream.write(readLength(bytesToRead));

							while (readByte() != '\n');
	        				}
					}
				} while(!readLine.equals(""));
				bytes = outputStream.toByteArray();
			}
			else
			{
				if (bytesToRead > 0)
				{
                         		bytes = readLength(bytesToRead);
				}
			}
		}
		// Exit Trace
		MQeTrace.trace(this, (short) -904, 8L);

	         return bytes;
        }

	/**
         * write data to the adapter
         */
        public void writeData(byte[] bytes) throws Exception
        {
		MQeTrace.trace(this, (short) -905, 4L);

        	synchronized (writeLock)
        	{
                	int adapterBytesToWrite=0;

			// work out the number of bytes
			// to send = data + header

	             	if (bytes != null)
	                	adapterBytesToWrite=bytes.length;

			// build the message to send
			// construct the HTTP header

                        byte[] headerBuff = httpHeader("POST "+servelet, "", adapterBytesToWrite);

			// append message to header

			byte[] messageBuff = new byte [adapterBytesToWrite + headerBuff.length];

			System.arraycopy(headerBuff, 0, messageBuff, 0, headerBuff.length);
			if (bytes != null)
				System.arraycopy(bytes, 0, messageBuff, headerBuff.length, adapterBytesToWrite);

			// let the super class write the data

	                super.write(headerBuff.length + adapterBytesToWrite,messageBuff);
		}
		MQeTrace.trace(this, (short) -906, 8L);
	}

	/**
         * write response data to the adapter
         */
        public void writeResponse(byte[] bytes) throws Exception
        {
		MQeTrace.trace(this, (short) -907, 4L);

        	synchronized (writeLock)
        	{
                	int adapterBytesToWrite=0;

			// work out the number of bytes
			// to send = data + header

	             	if (bytes!=null)
	                	adapterBytesToWrite=bytes.length;

			// build the message to send
			// construct the HTTP header

                        byte[] headerBuff = httpHeader(null," 200 OK", adapterBytesToWrite);

			// append message to header

                        byte[] messageBuff = new byte [adapterBytesToWrite + headerBuff.length];

                        System.arraycopy(headerBuff, 0, messageBuff, 0, headerBuff.length);
                        if (bytes != null)
                                System.arraycopy(bytes, 0, messageBuff, headerBuff.length, adapterBytesToWrite);

			// let the super class write the data

	                super.write(headerBuff.length + adapterBytesToWrite,messageBuff);

		}
		MQeTrace.trace(this, (short) -908, 8L);
        }
        /**
         * construct a basic HTTP header
         */
        private byte[] httpHeader(String request, String result, int adapterBytesToWrite) throws Exception
        {
		String toSend;
                MQeTrace.trace(this, (short) -912, 4L);

		if (oldVersion)
		{
			toSend= "HTTP/"+httpVersion+result + "\r\n" +
			  "Host: " + host + ':' + port + "\r\n" +
			  "MQe-Version: " + version[0] + "." + version[1] + "\r\n" +
			  "Content-type: application/octet-stream" + "\r\n" +
			  "Content-Length: " + adapterBytesToWrite + "\r\n";
		}
		else
		{
	                toSend= "HTTP/"+httpVersion+result + "\r\n" +
			  "Host: " + host + ':' + port + "\r\n" +
			  "Content-type: application/octet-stream" + "\r\n" +
			  "Content-Length: " + adapterBytesToWrite + "\r\n";
		}

		if (request != null)
		       toSend= request + " " + toSend;

		toSend+= "\r\n";

		MQeTrace.trace(this, (short) -913, 8L, toSend);

		return toSend.getBytes();
        }

	/**
         * read the HTTP header
         */
        private void readHeader() throws Exception
        {
                MQeTrace.trace(this, (short) -914, 2097152L, null);

		String readLine="";
                int headerRecordCount=0;

		// reset the state left by the previous message

                chunkedMessage=false;
	        response = 0;
		bytesToRead=0;

                do
                {
			// read the record

                       	readLine = super.readln();

			MQeTrace.trace(this, (short) -915, 2097152L, readLine);

                        if (headerRecordCount > 100 ||
				(0 == headerRecordCount && readLine.indexOf("HTTP/") < 0))
			{
                               	throw new MQeException(MQeExceptionCodes.Except_Data,"HTTP header record " +headerRecordCount);
			}

			// decide what to do with the record

			if (0 == headerRecordCount)
			{
				// look for a response
               			int i = readLine.indexOf("HTTP/");

				// is it a request or is it a response
				if (i > -1)
				{
					if (listeningAdapter || responderAdapter)
					{
						httpVersion = readLine.substring(i+5,readLine.length()).trim();

						if (httpVersion.equals("1.1"))
							persistentAdapter = true;
						else
							persistentAdapter = false;
					}
					else
					{
					// not a request, get the response code
					// from the string

		               			int j= readLine.indexOf(' ')+1;
               					response= new Integer(readLine.substring(j, j+3)).intValue();

					// check for the value whereby
					// there are more headers in the response
					// so continue reading the header
						if (100 == response)
							headerRecordCount = 0;
					}
               			}
			}
			else
			{
				// check for a key - value
               			int i = readLine.indexOf(':');
				if (i > -1)
				{
					String key = readLine.toLowerCase().substring(0, i+1);

					// check for the length
					// set to the value in the record

					if (key.equals("content-length:"))
                       				bytesToRead = Integer.parseInt(readLine.substring(i+1, readLine.length()).trim());

					if (httpVersion.equals("1.1"))
					{
						if (key.equals("connection:"))
						{
							if (readLine.substring(i+1, readLine.length()).trim().equals("close"))
								persistentAdapter = false;
						}
						if (key.equals("transfer-encoding:"))
						{
							if (readLine.substring(i+1, readLine.length()).trim().equals("chunked"))
							{
								// chunked body, no content length field
								chunkedMessage = true;
							}
						}
					}
					if (key.equals("mqe-version:"))
			                       	oldVersion = true;
				}
			}
                        headerRecordCount+=1;
	        } while(!readLine.equals(""));

		// Exit Trace
	        MQeTrace.trace(this, (short) -916, 2097152L, String.valueOf(adapterBytesRead));
	}
}
