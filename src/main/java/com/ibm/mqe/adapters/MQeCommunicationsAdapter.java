package com.ibm.mqe.adapters;

import com.ibm.mqe.MQe;
import com.ibm.mqe.MQePropertyProvider;
import com.ibm.mqe.MQeThread;
import com.ibm.mqe.MQeTrace;

/**
 * The MQeCommunicationsAdapter class provides access to a channel that is being used for data communication.
 * Descendent communications classes must provide these methods.<p>
 * Some of the methods (marked unsupported) are not to be used by the User but some are may be used
 * directly by the User to provide application specific communication network access
 * not covered by MQSeries Everyplace.
 *
 */

public abstract class MQeCommunicationsAdapter {

   /**
    * Resources defined by the version and release of this class constructing the <code>MQeCommunicationsAdapter</code>
    * Object.
    */
	public static short version[] = {2, 0, 2, 6}; //release

    /**
     * Defines the name of a class property.  This is the name of the class that will instantiate the communication adapter object.
     * For instance, <i>com.ibm.mqe.adapters.MQeCommunicationsAdapter.class = com.ibm.mqe.adapters.MQeTcpipAdapter</i>
     * causes the MQeCommunicationsAdapter to instantiate the MQeTcpipAdapter object.  <p>
     * Note that although this is a property of the MQeCommunicationsAdapter, the object it instantiates must be a
     * descendent of the MQeCommunicationsAdapter.
     */
    public static final String COMMS_ADAPTER_CLASS     = "com.ibm.mqe.adapters.MQeCommunicationsAdapter.class" ;

    /**
     * Defines the name of the host property name for the communication adapter object.  This can be a
     * host name, IP address, text identifier, etc that is necessary to initiate the appropriate
     * type of connection.  For instance, when used to connect with an MQeTcpipAdapter object,
     * the value of this property must be an intelligible TCP/IP host name or address.
     */
    public static final String COMMS_ADAPTER_ADDRESS   = "com.ibm.mqe.adapters.MQeCommunicationsAdapter.address" ;

    /**
     * Defines the name of the port property name for the communication adapter object.  This property may
     * be required by certain types of communication channels.
     */
    public static final String COMMS_ADAPTER_PORT      = "com.ibm.mqe.adapters.MQeCommunicationsAdapter.port" ;

    /**
     * Defines the name of the listen property for the communication adapter object.
     * If this property is set (to True), the adapter listens for incoming invitation.
     */
    public static final String COMMS_ADAPTER_LISTEN    = "com.ibm.mqe.adapters.MQeCommunicationsAdapter.listen" ;

    /**
     * Defines the name of the persist property for the communication adapter object.
     * If this property is set (to True), the adapter connection remains established.
     */
    public static final String COMMS_ADAPTER_PERSIST  = "com.ibm.mqe.adapters.MQeCommunicationsAdapter.persist" ;


    /**
     * Defines the name of the servlet property for the communication adapter object.
     * If this property is set, the MQSeries Everyplace executable or servlet is made known.
     */
    public static final String COMMS_ADAPTER_SERVLET  = "com.ibm.mqe.adapters.MQeCommunicationsAdapter.servlet" ;

    /**
     * Defines the name of the retries property for the communication adapter object.
     * If this property is set, the channel gives up after retries.
     */
    public static final String COMMS_ADAPTER_RETRIES  = "com.ibm.mqe.adapters.MQeCommunicationsAdapter.retries" ;

    /**
     * Defines the name of the timeout property for the communication adapter object.
     * If this property is set, the channel gives up after timeout seconds.
     */
    public static final String COMMS_ADAPTER_TIMEOUT  = "com.ibm.mqe.adapters.MQeCommunicationsAdapter.timeout" ;

    /**
     * Defines the name of the packet size property for the communication adapter object.
     * The channel chops up data into chunks of this packet size for transmission.
     */
    public static final String COMMS_ADAPTER_PKTSIZE  = "com.ibm.mqe.adapters.MQeCommunicationsAdapter.packetSize" ;

    /**
     * Defines the name of the harmless synonym for the persist option.
     */
    public static final String COMMS_ADAPTER_NOPERSIST = "com.ibm.mqe.adapters.MQeCommunicationsAdapter.nopersist" ;

    /**
     * Defines the version property for the communication adapter object.
     */
    public static final String COMMS_ADAPTER_HTTP_VERSION  = "com.ibm.mqe.adapters.MQeCommunicationsAdapter.httpVersion" ;

    /**
     * Defines the name of the group property for the communication adapter object.
     */
    public static final String COMMS_ADAPTER_GROUP_SIZE = "com.ibm.mqe.adapter.MQeCommunicationsAdapter.groupSize";

    /**
     * Defines the name of the variance property for the communication adapter object.
     */
    public static final String COMMS_ADAPTER_VARIANCE = "com.ibm.mqe.adapters.MQeCommunicationsAdapter.variance";

    /**
     * Defines the name of the non-blocking timeout property for the communication adapter object.
     */
    public static final String COMMS_ADAPTER_NONBLOCKING_TIMEOUT = "com.ibm.mqe.adapters.MQeCommunicationsAdapter.nonBlockingTimeout";
    
    /**
     * Defines the name of the history cache size property for the communication adapter object.
     */
    public static final String COMMS_ADAPTER_HISTORY_CACHESIZE = "com.ibm.mqe.adapters.MQeCommunicationsAdapter.historyCacheSize";
        
    /**
     * <i><b>Unpublished</b></i> Defines the name of the persist option.
     */
    public static final String MQe_Adapter_PERSIST			      = "<PERSIST>";

    /**
     * <i><b>Unpublished</b></i> Defines the name of the no persist option.
     */
    public static final String MQe_Adapter_NOPERSIST      = "<NOPERSIST>";

    // Controlling variables
    /**
    * Return whether the adapter persists a link with the remote host.
    */
    protected boolean persistentAdapter = false;

    /**
    * Return whether the adapter is to be used for <code>listening</code> or for <code>initiating</code> a connection.
    */
    protected boolean listeningAdapter = false;

    /**
    * Return whether the adapter is initiated with an answer or with data that needs an answer.
    */
    protected boolean responderAdapter = false;

    /**
    * Return the number of bytes that have been actually read by the adapter.
    */
    protected int adapterBytesRead = 0;

    /**
    * Return the adapter pulse rate in milliseconds, i.e. the sleep time that the adapter should use between checks to see if
    * some data is to be read.
    */
    protected int adapterPulse = -1;

    /**
    * Return the socket timeout value in milliseconds.
    */
    protected int adapterSocketTimeout = -1;

    /**
    * Return the packet size in bytes for streaming this information.
    */
    protected int adapterPacketSize = -1;

    /**
    * Return the number of times an adapter should attempt to send data before giving up.
    */
    protected int adapterMaxRetries = -1;

    /**
    * Return the Non-blocking timeout value in milliseconds.
    */
    protected int adapterNonBlockingTimeout = -1;


   /**
    * Activate the MQeCommunicationsAdapter with a properties object provided as the inbound data.
    * Methods of the abstract class use the following properties and their values:<p>
    * <table>
    * <tr>  <td><i>Property Name</i></td> <td><i>Value</i></td> </tr>
    * <tr>  <td><code>com.ibm.mqe.adapters.MQeCommunicationsAdapter.class</code></td><td><code>&lt;Communications Channel Class&gt;</code></td> </tr>
    * <tr>  <td><code>com.ibm.mqe.adapters.MQeCommunicationsAdapter.address</code></td><td><code>&lt;Address of Channel&gt;</code></td> </tr>
    * <tr>  <td><code>com.ibm.mqe.adapters.MQeCommunicationsAdapter.port</code></td><td><code>&lt;The Port Number to listen on&gt;</code></td> </tr>
    * <tr>  <td><code>com.ibm.mqe.adapters.MQeCommunicationsAdapter.listen</code></td><td><code>&lt;Is this a listening channel?&gt;</code></td> </tr>
    * <tr>  <td><code>com.ibm.mqe.adapters.MQeCommunicationsAdapter.persist</code></td><td><code>&lt;Is the channel for a peresistent connection?&gt;</code></td> </tr>
    * </table>
    * @param  properties Inbound properties to the Adapter.  Mandatory.
    */
    public abstract void activate(MQePropertyProvider properties) throws Exception;

   /**
    * Close the MQeCommunicationsAdapter.
    */
    public abstract void close() throws Exception;

   /**
    * Open the communication channel.
    */
    public abstract void open() throws Exception;

   /**
    * Read data from the channel until the data is complete.
    * @return byte[] read contains the data.
    */
    public abstract byte[] read() throws Exception;

   /**
    * Close the adapter but do not release resources held.  These will be re-used later in a call to Open().
    */
    public abstract void temporaryClose() throws Exception;

   /**
    * Wait for incoming connections and return the adapter used.
    * @param properties The properties to be used by the method.
    * @return MQeCommunicationsAdapter The communications adapter that holds the incoming connection.
    */
    public abstract MQeCommunicationsAdapter waitForContact(MQePropertyProvider properties) throws Exception;

    /************************ Static Methods **************************/

   /**
    * Create a new Object that is a descendent of the MQeCommunicationsAdapter based on the MQePropertyProvider supplied.<p>
    * @param  properties Inbound properties to define the Adapter type and parameters.  Mandatory.
    */
    public static final MQeCommunicationsAdapter createNewAdapter(MQePropertyProvider properties) throws Exception {
      MQeCommunicationsAdapter adapter = null;

		// Entry trace, paired with the exit trace after activate.
		MQeTrace.trace("com.ibm.mqe.adapters.MQeCommunicationsAdapter", (short)-1200, 4L, properties);

      //load an adapter of the appropriate class
      String string = properties.getProperty(COMMS_ADAPTER_CLASS);
      // The class named by COMMS_ADAPTER_CLASS must be a descendant of this class, or the cast
      // throws ClassCastException.
      adapter = (MQeCommunicationsAdapter) MQe.loadObject(string);


      //specify whether listening, obtain from whether reqd. properties specified.
      string = properties.getProperty(COMMS_ADAPTER_LISTEN);
      // Only the value "true", in any case, turns listening on; any other value or an absent
      // property leaves the default false.
      if (null != string &&
           string.toLowerCase().equals("true")) {
      	adapter.listeningAdapter = true;
 		}


      //specify whether persistent or nonpersistent, obtain from whether reqd. properties specified.
      string = properties.getProperty(COMMS_ADAPTER_PERSIST);
      // Same rule as listen. Both flags are set before activate is called, so activate can rely on
      // them.
      if (null != string &&
          string.toLowerCase().equals("true")) {
      	adapter.persistentAdapter = true;
 		}


      //call the method to activate the adapter with the properties
      adapter.activate(properties);

      MQeTrace.trace("com.ibm.mqe.adapters.MQeCommunicationsAdapter", (short)-1201, 8L);

  	   // Exceptions from loadObject or activate propagate, so no partly set-up adapter is
  	   // returned.
  	   return adapter;
    }

   /**
    * Establish whether the communications channel should be for a persistent or nonpersistent connection or form of communications.
    */
    public boolean adapterIsPersistent() {
		// Reflects the persist property read in createNewAdapter unless a subclass changes
		// persistentAdapter.
		return persistentAdapter;
    }

   /**
    * Write a byte array to the channel.
    * @param  data Bye Array that contains the data to write to the MQeCommunicationsAdapter.  Mandatory.
    */
    public abstract void writeData(byte[] data) throws Exception;

   /**
    * Write a byte array as a response to the initiating channel.
    * @param  data Byte Array that contains the data to write to the MQeCommunicationsAdapter.  Mandatory.
    */
    public abstract void writeResponse(byte[] data) throws Exception;

   /**
    * This method returns 'true' when the channel has been asked to stop. <i><b>Unsupported</b></i>.
    */
    public boolean isStopRequested() {                                   //allow user to override this method
		   // Delegates to the static stop flag in MQeThread; a subclass may override this to add
		   // its own stop condition.
		   return MQeThread.getRequestStop();
    }

   /**
    * This method returns 'true' when a stronger request to stop is issued. <i><b>Unsupported</b></i>.
    */
    public boolean isStopDemanded() {                                    //allow user to override this method
		   // Delegates to the static demand flag in MQeThread; overridable in the same way as
		   // isStopRequested.
		   return MQeThread.getDemandStop();
    }
}
