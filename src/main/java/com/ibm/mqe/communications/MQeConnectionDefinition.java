package com.ibm.mqe.communications;

import com.ibm.mqe.MQe;
import com.ibm.mqe.MQeAttribute;
import com.ibm.mqe.MQeAttributeRule;
import com.ibm.mqe.MQeAuthenticator;
import com.ibm.mqe.MQeCompressor;
import com.ibm.mqe.MQeCryptor;
import com.ibm.mqe.MQeException;
import com.ibm.mqe.MQeExceptionCodes;
import com.ibm.mqe.MQeFields;
import com.ibm.mqe.MQeKey;
import com.ibm.mqe.MQePropertyProvider;
import com.ibm.mqe.MQeRunnable;
import com.ibm.mqe.MQeTrace;
import com.ibm.mqe.adapters.MQeCommunicationsAdapter;
import com.ibm.mqe.registry.MQeRegistry;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

//
// Remote Queue Manager communications information
//
public class MQeConnectionDefinition extends MQe implements MQeRunnable,
		MQePropertyProvider {

/**
 * Leading zeros make these octal literals; every digit is below 8, so the values are 2, 0, 2 and
 * 6.
 */
public  static short       version[]                       = { 02 , 00 , 02 , 06 };

/**
 * These keys are the field names used by dumpToFields and restoreFromFields; changing one stops
 * stored definitions from restoring.
 */
public  static final String Name                            = "name";
public  static final String Con_Description                 = "cd";
public  static final String Con_Channel                     = "ccc";
public  static final String Con_Adapters                    = "cads";
//
// Old style adapter keys
//
public  static final String Con_Adapter                     = "cad";
public  static final String Con_AdapterAsciiParm            = "cadap";
public  static final String Con_AdapterOptions              = "caopt";
//
// Adapter class, destination and via keys
//
public  static final String ADAPTER_CLASS                   = "cac";
public  static final String ADAPTER_DESTINATION_ARRAY       = "cada";
public  static final String ADAPTER_VIA                     = "cv";

private String    name                           = null;
private String    description                    = null;
private String    adapterClassName               = null;
private String[]  adapterDestinationParameters   = null;
private String    viaName                        = null;
private String    oldStyleAdapterName            = null;
private String    adapterOption                  = null;
private String    adapterParameter               = null;

public  String    channelClassName               = null;
private Vector    channels;
private Hashtable adapterInformation             = null;   // adapter properties served by getProperty
//
MQeCommunicationsManager communicationsManager;

		  
//
// Constructor
//
public MQeConnectionDefinition()  {
  MQeTrace.trace(this, (short )-5600 , (long )4 , null);
  // The vector and table are created here because every other method uses them without a null
  // check.
  channelClassName      = "DefaultChannel";
  channels       = new Vector();
  adapterInformation    = new Hashtable();
  MQeTrace.trace(this, (short )-5601 , (long )8);
}

public MQeFields[] getAdapters() throws Exception {
  MQeTrace.trace(this, (short )-5625 , (long )4);
  //
  // Old style connection definitions hold only the one adapter,
  // which is returned as a single element array
  //
  MQeFields adapter = new MQeFields();
  adapter.putAscii(MQeConnectionDefinition.Con_Adapter, oldStyleAdapterName);
  if(null != adapterParameter) {
    adapter.putAscii(MQeConnectionDefinition.Con_AdapterAsciiParm, adapterParameter);
  }
  if(null != adapterOption) {
    adapter.putAscii(MQeConnectionDefinition.Con_AdapterOptions, adapterOption);
  }
  MQeTrace.trace(this, (short )-5626 , (long )8);
  // Old style definitions report their single adapter name, which after a restore has the form
  // class:address:port.
  return new MQeFields[] { adapter };
}
		  
public final String getChannelClassName() {
  return channelClassName;
}

public String getDescription() {
  return description;
}

/**
 * The manager is not kept, so this always returns null.
 */
public final String getManager()
{
	return null;
} 

public final String getManagerRules() 
{
	return null;
} 

public void setAdapters(MQeFields[] adapters) throws Exception {
  MQeTrace.trace(this, (short )-5629 , (long )4);
  // Only the first adapter is used; a null or empty array sets nothing but still drops the cached
  // channels.
  if (null != adapters 
      && 0 < adapters.length) {
    MQeFields adapter = adapters[0];
    checkAdapter(adapter);
    _readAdapterFields(adapter);
  }
  invalidateCachedReferences();
  MQeTrace.trace(this, (short )-5630 , (long )8);
}


//
// Set the channel implementation class
//
public void setChannel(String channelClassName) throws Exception
{ 
  MQeTrace.trace(this, (short )-5631 , (long )4 , channelClassName);
	// A null or empty name skips loading and is stored as it is; a null class name later makes
	// _createNewChannel fall back to a plain MQeChannel.
	if((null != channelClassName) && (0 != channelClassName.length())) {
	  // The class is loaded before any state changes, so an unknown class throws and leaves the
	  // cached channels and the old class name in place.
	  MQe.loadClass(channelClassName, true);
  }
  invalidateCachedReferences();
  this.channelClassName = channelClassName;
	MQeTrace.trace(this, (short )-5632 , (long )8);
} 

public void setCommunicationsManager(MQeCommunicationsManager communicationsManager) {
  MQeTrace.trace(this, (short )-5633 , (long )2048*1024 , communicationsManager);
	this.communicationsManager = communicationsManager;
}

public void setDescription(String description)
{
  MQeTrace.trace(this, (short )-5634 , (long )2048*1024 , description);
	this.description = description;
}	

//
// The manager is not used - nothing to do
//
public void setManager(String manager)
{
} // setManager

//
// The manager rules are not used - nothing to do
//
public void setManagerRules(String managerRules) 
{
} // setManagerRules


//
// Set the symbolic name for this queue manager connection definition
//
public void setName(String name) throws MQeException
{
  MQeTrace.trace(this, (short )-5635 , (long )2048*1024 , name);
  // A null or empty name throws 233 and keeps the old name and the cached channels.
  if((null != name) && (0 != name.length())) {
    //
    // Invalidate anything we might be connected to based on old
    // state
    //
    invalidateCachedReferences();
    this.name = name; 
  } else {
    throw new MQeException(MQeExceptionCodes.Except_Con_InvalidName, "Invalid Name");
  }
}// setName

public String getName() {
  return name;
} // getName


public MQeFields dumpToFields(MQeFields fields) throws Exception {
  MQeTrace.trace(this, (short )-5636 , (long )4);
  if(null != viaName) {
    fields.putAscii(ADAPTER_VIA, viaName);
  }
  if(null != adapterClassName) {
    fields.putAscii(ADAPTER_CLASS, adapterClassName);
    // The destination array is written only together with the adapter class, in port then address
    // order.
    fields.putAsciiArray(ADAPTER_DESTINATION_ARRAY, adapterDestinationParameters);
  }
  if(null != adapterParameter) {
    fields.putAscii(Con_AdapterAsciiParm, adapterParameter);
  }
  if(null != adapterOption) {
    fields.putAscii(Con_AdapterOptions, adapterOption);
  }
  fields.putAscii(Con_Channel, channelClassName);
  fields.putUnicode(Con_Description, description);
  fields.putAscii(Name, name);
  //
  // Merge any inherited properties
  // 
  MQeFields result = super.dumpToFields(fields);
  MQeTrace.trace(this, (short )-5637 , (long )8);
  return( result );
} // dumpToFields 

//
// Find out whether this connection definition has the correct
// destination
//
public final boolean hasDestination(String destination) {
  MQeTrace.trace(this, (short )-5638 , (long )4 , destination);
  //
  // Both should be fully qualified
  // names, however a destination could
  // be an alias   
  //
  boolean result = destination.equals(name);
  if(!result) {
    //
    // Try to find out if we have an alias ...
    //
    String alias = communicationsManager.getQueueManager().queueManagerAliasGet(destination);
    // A destination matches when it is an alias that maps to this definition's name.
    result = name.equals(alias);
  }
  MQeTrace.trace(this, (short )-5639 , (long )8 , String.valueOf(result));
  return( result );
} //  hasDestination


/**
 * Every cached channel is marked and the cache emptied, so the next getChannel builds on the new
 * state.
 */
public final synchronized void invalidateCachedReferences() {
  MQeTrace.trace(this, (short )-5640 , (long )4);
  //
  // Mark every cached channel for deletion so that no one
  // keeps using a channel built on the old state
  //
  synchronized(channels) {
    Enumeration enumeration = ((Vector )channels.clone()).elements();
    while(enumeration.hasMoreElements()) {
      MQeChannel channel = (MQeChannel )enumeration.nextElement();
      channel.markForDeletion();
    }
    channels.removeAllElements();
  }
  MQeTrace.trace(this, (short )-5641 , (long )8);
} // invalidateCachedReferences

public String getProperty(String property) {
  MQeTrace.trace(this, (short )-5642 , (long )4 , property);
  // Adapter properties take precedence over system properties of the same name.
  String value = (String )adapterInformation.get(property);
  if(null == value) {
    value = System.getProperty(property);
  }
  MQeTrace.trace(this, (short )-5643 , (long )8 , value);
  return( value );
}

public boolean runnableDemandStop(long block)
{
  MQeTrace.trace(this, (short )-5645 , (long )4 , String.valueOf(block));
  synchronized(channels) {
    //
    // Demand stop the children
    //
    for(int channelIndex = 0; channelIndex < channels.size(); channelIndex++) {
      MQeRunnable runner  = (MQeRunnable )channels.elementAt(channelIndex);
      if(runner.runnableIsRunning()) {
        runner.runnableDemandStop(block);
      }
    }
  }
  //
  // The resources are not available as of now ...
  //
  MQeTrace.trace(this, (short )-5645 , (long )8);
  // This always reports false, whatever the channels did.
  return( false );
} // runnableDemandStop

public boolean runnableIsRunning()
{
  MQeTrace.trace(this, (short )-5646 , (long )4);
  boolean isRunning = false;
  synchronized(channels) {
    // The scan stops at the first running channel.
    for(int channelIndex = 0; !isRunning && channelIndex < channels.size(); channelIndex++) {
      MQeRunnable runner  = (MQeRunnable )channels.elementAt(channelIndex);
      isRunning = runner.runnableIsRunning();
    }
  }
  MQeTrace.trace(this, (short )-5647 , (long )8 , String.valueOf(isRunning));
  return( isRunning );
} // runnableIsRunning

public void runnableRequestStop()
{
  MQeTrace.trace(this, (short )-5648 , (long )4);
  synchronized(channels) {
    for(int channelIndex = 0; channelIndex < channels.size(); channelIndex++) {
      MQeRunnable runner  = (MQeRunnable )channels.elementAt(channelIndex);
      runner.runnableRequestStop();
    }
  }
  MQeTrace.trace(this, (short )-5649 , (long )8);
} // runnableRequestStop

public void runnableStart() {}

protected final void addChannel(MQeChannel channel) {
  MQeTrace.trace(this, (short )-5650 , (long )4 , channel);
  synchronized(channels) {
    // A channel already cached is not added twice, but it is still bound to this definition below.
    if(!channels.contains(channel)) {
      channels.addElement(channel);
    }
  }
  channel.setConnectionDefinition(this);
  MQeTrace.trace(this, (short )-5651 , (long )8);
}

protected void checkAdapter(MQeFields adapter) throws Exception {
  MQeTrace.trace(this, (short )-5652 , (long )4);
  if(null == adapter) {
    return;
  }
  String candidate = adapter.getAscii(Con_Adapter);
  // A name without a colon is a via name resolved through other definitions; otherwise the text
  // before the first colon is the adapter class, which is loaded now so a missing class fails when
  // the adapters are set.
  if(null != candidate && candidate.indexOf(":") < 0) {
    //
    // This old-style, just the name parm is specified, so we try
    // to resolve this into the correct adapter by looking at 
    // all the adapter definitions we have
    //
    resolve();
  } else if(null != candidate) {
    candidate = candidate.substring(0, candidate.indexOf(":"));
    MQe.loadClass(candidate, true);
  }
  MQeTrace.trace(this, (short )-5653 , (long )8);
}

protected void restoreFromFields(MQeFields fields) throws Exception
{
  MQeTrace.trace(this, (short )-5654 , (long )4);
  // Inherited state is restored first, then the adapter keys, which fill the adapter properties.
  super.restoreFromFields(fields);
  if(fields.contains(ADAPTER_VIA)) {
    viaName = fields.getAscii(ADAPTER_VIA);
    // A via name seeds the old style adapter name, but an adapter class read just below overwrites
    // it, so the class wins when both keys are present.
    oldStyleAdapterName = viaName;
  }
  if(fields.contains(ADAPTER_CLASS)) {
    adapterClassName = fields.getAscii(ADAPTER_CLASS);
    adapterInformation.put("com.ibm.mqe.adapters.MQeCommunicationsAdapter.class", adapterClassName); 
    oldStyleAdapterName = adapterClassName;
    if(fields.contains(ADAPTER_DESTINATION_ARRAY)) {
      adapterDestinationParameters = fields.getAsciiArray(ADAPTER_DESTINATION_ARRAY);
      //
      // Map the destination parameters back to the old style
      // <class>:<address>:<port> name and to the adapter properties
      //
      if(null != adapterDestinationParameters 
          && 0 < adapterDestinationParameters.length) {
        // A single element would give a port with no address, so it is rejected here; an empty or
        // absent array skips the mapping entirely.
        if(adapterDestinationParameters.length <= 1) { 
          throw new MQeException(MQeExceptionCodes.Except_NotSupported, " adapter information does not contain address and port" + oldStyleAdapterName);
        }
        // The destination array holds the port first and the address second, so the name is
        // rebuilt as class:address:port; for example, class "Cls" with {"8081", "host"} becomes
        // "Cls:host:8081".
        oldStyleAdapterName += (":" + adapterDestinationParameters[1]);
        oldStyleAdapterName +=(":" + adapterDestinationParameters[0]);
        //
        // set these as parameters, and put in the default properties based
        // on the default property names for the adapters
        // 
        adapterInformation.put("com.ibm.mqe.adapters.MQeCommunicationsAdapter.port", adapterDestinationParameters[0]);
        adapterInformation.put("com.ibm.mqe.adapters.MQeCommunicationsAdapter.address", adapterDestinationParameters[1]);
      }
    }
  }
  if(fields.contains(Con_AdapterAsciiParm)) {
    adapterParameter = fields.getAscii(Con_AdapterAsciiParm);
    _parseOldStyleAdapterParms();
  }
  if(fields.contains(Con_AdapterOptions)) {
    adapterOption = fields.getAscii(Con_AdapterOptions);
    _parseOldStyleAdapterOptions();
  }
  // Channel class, description and name are read whether or not the adapter keys were present.
  channelClassName = fields.getAscii(Con_Channel);
	description = fields.getUnicode(Con_Description);
  name = fields.getAscii(Name);
  MQeTrace.trace(this, (short )-5655 , (long )8);
} // restoreFromFields

private void _parseOldStyleAdapterParms() {
  if(null != adapterParameter) {
    adapterInformation.put("com.ibm.mqe.adapters.MQeCommunicationsAdapter.servlet", adapterParameter);
  }
} // _parseOldStyleAdapterParms

private void _parseOldStyleAdapterOptions() throws MQeException {
  if(null != adapterOption) {
    // The tags are found as plain substrings; "<NOPERSIST>" does not contain "<PERSIST>" because
    // the bracket sits before "NO", so each tag is detected on its own.
    int persist = adapterOption.indexOf("<PERSIST>");
    int nopersist = adapterOption.indexOf("<NOPERSIST>");
    // Both tags together are rejected before either property is set.
    if(persist > -1 && nopersist > -1) {
      throw new MQeException(MQeExceptionCodes.Except_NotAllowed,"Can't specify both <PERSIST> and <NOPERSIST>");
    }
    if(persist > -1) {
      adapterInformation.put("com.ibm.mqe.adapters.MQeCommunicationsAdapter.persist", "true");
    }
    if(nopersist > -1) {
      adapterInformation.put("com.ibm.mqe.adapters.MQeCommunicationsAdapter.nopersist", "true");
    }
  }
} // _parseOldStyleAdapterOptions

final MQeChannel getChannel(MQeAttribute attribute, MQeRegistry registry, String channelAttributeRulerClassName, long channelTimeout) throws Exception
{
  MQeTrace.trace(this, (short )-5656 , (long )4 , attribute, registry, channelAttributeRulerClassName, String.valueOf(channelTimeout));
  //
  // see if we have a channel which matches the attribute requested,
  // then one that can be upgraded, otherwise create a new one
  //
  MQeChannel channel = null;
  // Reuse comes first, then an upgrade of an open channel, and only then a new channel, which can
  // wait about 20 seconds to connect.
  channel = _findChannel(attribute, channelAttributeRulerClassName, channelTimeout);
  if(null == channel) {
    channel = _findChannelUpgrade(attribute, channelAttributeRulerClassName, channelTimeout);
  }
  if(null == channel) {
    channel = _createNewChannel(attribute, registry, channelAttributeRulerClassName);
  }
  MQeTrace.trace(this, (short )-5657 , (long )8 , channel);
  return( channel );
} // getChannel

final MQeChannel getNewChannel(MQeAttribute attribute, MQeRegistry registry, String channelAttributeRulerClassName) throws Exception
{
  return( _createNewChannel( attribute , registry , channelAttributeRulerClassName ) );
} // getNewChannel

final long checkChannelTimeout(long channelTimeout) throws Exception
{
  //
  // Scan through our channels looking for any that have been left and that need closing
  //
  long channelReturn = channelTimeout;
  MQeTrace.trace(this, (short )-5658 , (long )4 , String.valueOf(channelTimeout));

  // Timed out channels are collected under the lock but marked only after it is released; they
  // stay in the vector until closedChannel or invalidateCachedReferences removes them.
  Vector deleteList = new Vector();

  MQeChannel channel = null;
  synchronized(channels) {
    Enumeration enumeration = channels.elements();
    while(enumeration.hasMoreElements()) {
      channel = (MQeChannel )enumeration.nextElement();
      // Channels that are not connected or are idle are dropped, and so are connected ones with
      // less than 1000 ms left; the returned wait is the smallest remaining time, capped at the
      // given timeout.
      if(channel.connected() && !channel.idle(channelTimeout)) {
        long timeToTimeout = channel.timeoutToGo(channelTimeout);
        if(timeToTimeout < 1000) {
          //
          // add the channel to the delete list
          //
          deleteList.addElement(channel);
        } else {
          // For a timeout of 60000 with channels at 30000 and 500 ms left, the second is marked
          // and 30000 is returned.
          if(timeToTimeout < channelReturn) {
            channelReturn = timeToTimeout;
          }
        }
      } else {
        //
        // add the channel to the delete list
        //
        deleteList.addElement(channel);
      }
    }
  } 
  //
  // We now go round and delete any channels that have timed out
  //
  Enumeration _enum = deleteList.elements();
  while ( _enum.hasMoreElements() ) {
    channel = ( MQeChannel ) _enum.nextElement();
    MQeTrace.trace(this, (short )-5660 , (long )2048*1024 , channel.id());
    channel.markForDeletion();
  }
  MQeTrace.trace(this, (short )-5659 , (long )8);
  return( channelReturn );
} // checkChannelTimeout

final void closedChannel(MQeChannel channel) {
  synchronized(channels) {
    channels.removeElement(channel);
  }
  MQeTrace.trace(this, (short )-5661 , (long )2048*1024 , name , channel.id());
}

final MQeCommunicationsAdapter createNewAdapter(String queueManagerDestinationName) throws Exception {
  // The adapter is built by the end of the via chain, from that definition's adapter class and
  // properties, not from this one's.
  return( resolve()._createNewAdapter(queueManagerDestinationName) );
} // createNewAdapter 

final MQeConnectionDefinition resolve() throws Exception {
  MQeTrace.trace(this, (short )-5662 , (long )4);
  MQeConnectionDefinition answer = null;
  // An adapter name without a colon names another connection definition, so resolution recurses
  // through the via chain until it reaches a definition whose adapter name is null or contains a
  // colon.
  if(null != oldStyleAdapterName && oldStyleAdapterName.indexOf(":") == -1) {
    MQeConnectionDefinition referral = communicationsManager.getConnection(oldStyleAdapterName);
    if(null == referral ) {
      throw new MQeException(MQeExceptionCodes.Except_QMgr_UnknownQMgr, "Resolution of via queue manager name  " + oldStyleAdapterName + " failed");
    }
    answer = referral.resolve();
    if(null == answer) {
      throw new MQeException(MQeExceptionCodes.Except_QMgr_UnknownQMgr, "Resolution of via queue manager name  " + oldStyleAdapterName + " failed");
    }
  } else {
    answer = this;
  }
  MQeTrace.trace(this, (short )-5663 , (long )8);
  return( answer );
} // resolve

//
//--------------------------------------------------------------------
// P R I V A T E   M E T H O D S
//--------------------------------------------------------------------
//

private final boolean _attributeCompare(MQeAttribute attribute1, MQeAttribute attribute2, String channelAttributeRulerClassName)
  throws Exception
{
  boolean attributesOK = false;
  MQeTrace.trace(this, (short )-5602 , (long )4 , attribute1, attribute2, channelAttributeRulerClassName);
  // Here attribute1 is the channel's attribute and attribute2 the requested one.
  if( null == attribute2 && null == attribute1 ) {
    //
    // Nothing is required and nothing is offered, so the
    // connection is allowed
    // 
    attributesOK = true;
  } else if(null != attribute2 && null != attribute1) {

  if( MQeTrace.getHandler() != null )
  {
    _traceAttributeCompare( attribute1 , attribute2 );
  }
    //
    // If the channel does not have the required attributes, we would not include it as
    // a possibility for sending on
    //
    attributesOK = attribute2.isAcceptable( attribute1 );
  } else {
    //
    // Instantiate what we are told to and test if appropriate
    //
    MQeAttributeRule rules = _createNewChanelAttributeRules( channelAttributeRulerClassName );
    // When one side is missing, an attribute carrying only the rules, with no authenticator,
    // cryptor or compressor, stands in for it; the rules are null when no rule class is named.
    MQeAttribute protoAttribute  = new MQeAttribute( rules , null , null , null );
    if( null != attribute1 ) {
      //
      // attribute1 is an attribute specification, and attribute2 is null, we
      // are comparing a specification against a null
      // 
      attributesOK = protoAttribute.isAcceptable ( attribute1 );
    } else if( null != attribute2 ) {
      //
      // attribute2 is an attribute specification, and attribute1 is null, we
      // are comparing a specification against a null
      // 
      attributesOK = attribute2.isAcceptable ( protoAttribute );
    } 
  }
  MQeTrace.trace(this, (short )-5603 , (long )8 , String.valueOf(attributesOK));
  return( attributesOK );
} // _attributeCompare

private final MQeCommunicationsAdapter _createNewAdapter(String queueManagerDestinationName) throws Exception {
  MQeTrace.trace(this, (short )-5604 , (long )4 , queueManagerDestinationName);
  //
  // If we have no adapter parameter, then there is something up with this definition, so
  // we assume the old behaviour ...
  //
  if(null == adapterParameter) {
    // With no explicit parameter, the servlet property falls back to the destination queue manager
    // name, and it stays in the adapter properties for later calls.
    adapterInformation.put("com.ibm.mqe.adapters.MQeCommunicationsAdapter.servlet", queueManagerDestinationName);
  }
  // Only a definition with an adapter class can build an adapter; any other one ends in the
  // exception below with the adapter name as its text.
  if(null != adapterClassName) {
    //
    // User need have know nothing about this sort of adapter, but we
    // do
    // 
    MQeCommunicationsAdapter adapter = MQeCommunicationsAdapter.createNewAdapter(this);
    MQeTrace.trace(this, (short )-5605 , (long )8);
    return( adapter );
  }
  throw new MQeException( MQeExceptionCodes.Except_Syntax, oldStyleAdapterName );
} // _createNewAdapter

private final MQeAttributeRule _createNewChanelAttributeRules(String channelAttributeRulerClassName) throws Exception
{
  MQeAttributeRule rules = null;
  // A null or empty class name gives null rules; otherwise a new rules object is loaded on every
  // call.
  if( channelAttributeRulerClassName == null || channelAttributeRulerClassName.equals("") )
    rules = null;
	else
	rules = ( MQeAttributeRule ) MQe.loadObject( channelAttributeRulerClassName );
  return( rules );
} // _createNewChanelAttributeRules

private final MQeChannel _createNewChannel(MQeAttribute attribute, MQeRegistry registry, String channelAttributeRulerClassName) throws Exception {
  MQeChannel channel = null;
  MQeAttribute channelAttribute = null;
  MQeTrace.trace(this, (short )-5606 , (long )4 , attribute, registry, channelAttributeRulerClassName);
  //
  // create a new Channel object based on the channel class name
  //
  if( null == this.channelClassName ) {
    channel = new MQeChannel();
  } else {
    channel = (MQeChannel )MQe.loadObject(channelClassName);
  }
  //
  // Compliment the supplied attribute with things we need for reply
  //
  if( null != attribute ) {
    // The channel attribute is built from the reply form of the requested attribute, then given
    // the rules, target, registry and key it needs.
    MQeAttribute myAttribute = MQeAttribute.queryReply( attribute.query() );
    MQeAttributeRule rules = _createNewChanelAttributeRules( channelAttributeRulerClassName );
    channelAttribute = new MQeAttribute( rules ,  myAttribute.getAuthenticator() , myAttribute.getCryptor() , myAttribute.getCompressor() ); 
    channelAttribute.setTarget( myAttribute.getTarget() );
    channelAttribute.setRegistry( registry );
    channelAttribute.setKey( channelAttribute.keyType() );
  }
  //
  // Establish as master - this tries to send a start up flow
  //
  channel.setConnectionDefinition( this );
  channel.activateMaster( channelAttribute , null );
  //
  // Wait for 20 seconds for the channel to have connected 
  //
  int count = 0;
  // Connection is polled once a second up to 20 times, so the caller blocks for about 20 seconds
  // at most.
  while( channel.connected() == false && count < 20 ) {
    Thread.sleep( 1000 );
    count++;
  }
  //
  // Only add the channel if we managed to connect
  //
  if( channel.connected() ) {
    addChannel( channel );
  } else {
    throw new MQeException( MQeExceptionCodes.Except_TimeOut, "Channel failed to connect" );
  }
  int index = 1;
  Enumeration _enum = null;
  // The channel listing is traced only when a trace handler is installed.
  if( MQeTrace.getHandler() != null )
  {
    synchronized( channels )
    {
      _enum = channels.elements();
      while ( _enum.hasMoreElements() ) {
        MQeChannel chan  = (MQeChannel )_enum.nextElement();
        MQeTrace.trace(this, (short )-5607 , (long )2048*1024 , Integer.toString( index , 10 ) , name );
        String prev = "";
        if( chan.getAttribute() == null ) {
          MQeTrace.trace(this, (short )-5608 , (long )2048*1024 );
        } else {
          MQeTrace.trace(this, (short )-5609 , (long )2048*1024 , prev , chan.getAttribute().getAuthenticator()+ prev + chan.getAttribute().getCryptor()  , chan.getAttribute().getCompressor()+ prev + chan.getAttribute().getKey( false ) , chan.getAttribute().getRegistry()+ prev );
        }
        index++;
      }
    }
  }
  MQeTrace.trace(this, (short )-5610 , (long )8 , name);
  return channel; 
} // _createNewChannel

//
// Find and return a connected, active channel whose attribute matches the
// attribute that has been supplied; null if there is none
//
private final MQeChannel _findChannel(MQeAttribute requestAttribute, String channelAttributeRulerClassName, long channelTimeout) throws Exception
{
  MQeChannel channel = null;
  MQeTrace.trace(this, (short )-5664 , (long )4 , requestAttribute, channelAttributeRulerClassName, String.valueOf(channelTimeout));
  // Requests whose authenticator needs a registry never reuse a channel as it stands; they go on
  // to an upgrade or a new channel.
  if( null == requestAttribute || null == requestAttribute.getAuthenticator() || !requestAttribute.getAuthenticator().isRegistryRequired() ) {
    try {
      //
      // find a channel that meets the requirements of the attribute that
      // was supplied
      //   Evaluate all available and active channels
      //
      synchronized(channels) {
        Enumeration enumeration = channels.elements();
        // The loop stops at the first match; a rejected candidate is reset to null, so null comes
        // back when nothing matches.
        while(null == channel && enumeration.hasMoreElements()) {
          channel = (MQeChannel )enumeration.nextElement();
          MQeAttribute channelAttribute = channel.getAttribute();
          if(!channel.isMarkedForDeletion() && channel.connected() && !channel.idle(channelTimeout)) {
            //
            // Need to know if the channel attribute we have can do what we want of the
            // channel
            //
            if( _attributeCompare(channelAttribute, requestAttribute, channelAttributeRulerClassName)) {
              MQeTrace.trace(this, (short )-5611 , (long )2048*1024 , name);
            } else {
              channel = null;
            }
          } else {
            channel = null;
          }
        } // while
      } // synchronized
    } catch ( MQeException e ) {
      //
      // channel exhaustion - we can live with this
      //
      if( e.code() != MQeExceptionCodes.Except_NotFound ) {
        MQeTrace.trace(this, (short )-5612 , (long )32769 , e );
        throw e;
      }
      channel = null;
    }
  }
  MQeTrace.trace(this, (short )-5613 , (long )8 , channel);
  return( channel ); 
} // _findChannel

//
// Attempt to allocate an active and available channel by changing the
// attribute of a channel to one built from the requested attribute
//
private final MQeChannel _findChannelUpgrade(MQeAttribute requestAttribute, String channelAttributeRulerClassName, long channelTimeout) throws Exception
{
  MQeChannel channel = null;
  MQeTrace.trace(this, (short )-5614 , (long )4 , requestAttribute, channelAttributeRulerClassName, String.valueOf(channelTimeout));
  //
  // find an active channel and use the channel attribute change methods
  // to give it the requested attribute
  //
  synchronized(channels) {
    Enumeration enumeration = channels.elements();
    while(null == channel && enumeration.hasMoreElements()) {
      MQeChannel candidate = (MQeChannel )enumeration.nextElement();
      if(!candidate.isMarkedForDeletion() && candidate.connected() && !candidate.idle(channelTimeout)) {
        //
        // With no requested attribute, the authenticator, cryptor and
        // compressor are forced to null and only the attribute rules apply.
        //
        // Only applies if an attribute is requested or the channel has none
        //
        if( null != requestAttribute || null == candidate.getAttribute() ) {
          try {
            MQeAttributeRule rules = null;
            MQeAttribute myAttribute = null;
            rules = _createNewChanelAttributeRules( channelAttributeRulerClassName );
            if( null == requestAttribute ) {
              myAttribute = new MQeAttribute( rules ,  null , null , null );
            } else {
              myAttribute = new MQeAttribute( rules ,  requestAttribute.getAuthenticator() , requestAttribute.getCryptor() , requestAttribute.getCompressor() );
            }
            //
            // set the main channel attribute to the new parameters and
            // return the channel
            //
            candidate.changeAttribute( null , myAttribute );
            // The first channel whose attribute change succeeds is returned; a failed change
            // leaves channel null so the loop tries the next one.
            channel = candidate;
          } catch( Exception e ) {
            //
            // we can ignore this and loop on through
            //
          }
        }
      }
    }
  }
  MQeTrace.trace(this, (short )-5614 , (long )8 , channel);
  return( channel ); 
} // _findChannelUpgrade

//
// This takes things apart
//
private final void _parseInOldStyleAdapterName(String adapterName) throws Exception {
  //
  // Assume things like 'class:address:port'
  // break that up into parts and stick those into the
  // adapters properties, and make sure they are mapped into
  // the default property names. We'll
  // use these with the assumption that old style adapters
  // only need this info
  //
  int firstColon = adapterName.indexOf(':');
  MQeTrace.trace(this, (short )-5616 , (long )4 , adapterName);
  if(-1 == firstColon) {
    //
    // It was just a via name, and has become our target
    //
    viaName = adapterName;
    adapterClassName = null;
  } else {
    //
    // Now assume we have class:address:port
    //
    adapterClassName = adapterName.substring(0, firstColon);
    adapterInformation.put("com.ibm.mqe.adapters.MQeCommunicationsAdapter.class", adapterClassName);
    // For "Cls:host:8081" this leaves "host:8081", giving address "host" and port "8081";
    // "Cls:host" has no second colon, so no destination parameters or port and address properties
    // are set.
    String parameterRight = adapterName.substring(firstColon + 1);
    int secondColon = parameterRight.indexOf(':');
    if(-1 != secondColon) {
      String address = parameterRight.substring(0, secondColon);
      if(0 == address.length()) {
        throw new MQeException(MQeExceptionCodes.Except_NotSupported, " adapter information does not contain address and port" + adapterName);
      }
      String port = parameterRight.substring(secondColon + 1);
      // The order here is port then address, matching restoreFromFields and the array written by
      // dumpToFields; swapping it would swap the two properties on the next restore.
      adapterDestinationParameters = new String[] { port, address };
      adapterInformation.put("com.ibm.mqe.adapters.MQeCommunicationsAdapter.port", adapterDestinationParameters[0]);
      adapterInformation.put("com.ibm.mqe.adapters.MQeCommunicationsAdapter.address", adapterDestinationParameters[1]);
    }
  }
  MQeTrace.trace(this, (short )-5617 , (long )8);
} // _parseInOldStyleAdapterName

private void _readAdapterFields(MQeFields fields) throws Exception {
  MQeTrace.trace(this, (short )-5618 , (long )4);
  //
  // A bit cranky, but we know at this point that the fields
  // have either an old style adapter name, or they have an
  // adapterClass and adapterDestination field.
  //
  if(null != fields) {
    oldStyleAdapterName = fields.getAscii(Con_Adapter);
    //
    // Now, we would expect to have more than just this
    // field in an old style connection definition
    //
    if((null != channelClassName) 
        && (0 != channelClassName.length())
        && ((null == oldStyleAdapterName) || (0 == oldStyleAdapterName.length()))) {
      MQeException trouble = new MQeException(MQeExceptionCodes.Except_Con_AdapterRequired, "Adapter required"); 
      MQeTrace.trace(this, (short )-5620 , (long )32769 , trouble);
      throw trouble;
    }
    _parseInOldStyleAdapterName(oldStyleAdapterName);
    // The parameter and options are read only together with an adapter name.
    if(null != oldStyleAdapterName) {
      if(fields.contains(Con_AdapterAsciiParm)) {
        adapterParameter = fields.getAscii(Con_AdapterAsciiParm);
        _parseOldStyleAdapterParms();
      }
      if(fields.contains(Con_AdapterOptions)) {
        adapterOption = fields.getAscii(Con_AdapterOptions);
        _parseOldStyleAdapterOptions();
      }
    }
  }
  MQeTrace.trace(this, (short )-5619 , (long )8);
} // _readAdapterFields

private final void _traceAttribute( String templateParam , MQeAttribute attribute )
{
  MQeTrace.trace(this, (short )-5621 , (long )4);
  try
  {
    MQeAuthenticator auth = attribute.getAuthenticator();
    MQeCryptor crypt = attribute.getCryptor();
    MQeCompressor comp = attribute.getCompressor();
    MQeKey key = attribute.getKey( false );
    MQeRegistry reg = attribute.getRegistry();
    String authString = null, cryptString = null, compString = null,
      keyString = null, regString = null;
    if( auth != null )
    {
      authString = auth.toString();
    }
    if( crypt != null )
    {
      cryptString = crypt.toString();
    }
    if( comp != null )
    {
      compString = comp.toString();
    }
    if( key != null )
    {
      keyString = key.toString();
    }
    if( reg != null )
    {
      regString = reg.toString();
    }
    // Null parts are concatenated as the text "null".
    MQeTrace.trace(this, (short )-5622 , (long )2048*1024 , templateParam + authString , cryptString + compString , keyString , regString);
  }
  catch(Exception e)
  {
    MQeTrace.trace(this, (short )-5624 , (long )32769 , e);
  }
  MQeTrace.trace(this, (short )-5623 , (long )8);
} // _traceAttribute

private final void _traceAttributeCompare( MQeAttribute attribute1 , MQeAttribute attribute2 )
{
  _traceAttribute( "Attribute compare, comparing required attribute :" , attribute2 );
  _traceAttribute( "Attribute compare, comparing existing channel attribute :" , attribute1 );
} // _traceAttributeCompare

} // MQeConnectionDefinition
