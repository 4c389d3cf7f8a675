package com.ibm.mqe.communications;

import com.ibm.mqe.MQeResourceControlBlock;
import com.ibm.mqe.MQeTrace;

/**
 *	This is the control block for the channel
 */
public final class MQeChannelControlBlock extends MQeResourceControlBlock {

  public static short version[] = { 2, 0, 2, 6 };

  // **************************************************************************
  // Constructors
  // **************************************************************************


    /**
	 * The only constructor for a channel control block.
	 * This is always created with an instance of the channel that it controlls.
	 */
	MQeChannelControlBlock(MQeChannel channel) {
    
        super(channel);
        MQeTrace.trace(this ,(short)-5300, 2097152L);
	   } // MQeChannelControlBlock


    // **************************************************************************
    // Methods
    // **************************************************************************


    /**
	 * Cleanup the resource.
	 */
	protected void cleanupResource(Object resource) {

	    MQeTrace.trace(this ,(short)-5301, 2097152L);
		((MQeChannel)resource).close();
	   }


    /**
	 * Return the MQeChannel retained by this control block.
	 */
	public final MQeChannel getChannel() {
        
        MQeTrace.trace(this ,(short)-5302, 2097152L);
        
        if(!this.isValid())
            return(null);
            
        return((MQeChannel)(super.getResource()));
   }


    /**
	 * To be true the control block has to be valid and the channel also has
	 * to be connected
     */
    public final boolean isValid() {
        
        boolean result = super.isValid();
        
        MQeTrace.trace(this ,(short)-5303, 2097152L);
        
        if(result) {
            MQeChannel channel = (MQeChannel)(super._resource());
            if(null != channel) {
                try {
                    result = channel.connected();
                } catch(Exception e) {
                    result = false;
                }
            }
        }
        
        return(result);
    }


    /**
	 * Release the resource from the control block.
	 */
	public final void releaseChannel() {
    
        MQeTrace.trace(this ,(short)-5304, 2097152L);
		super.releaseResource();
   }
    
    
    /**
     * Disable the underlying channel
     */
    public final void disable() {
        
        MQeChannel channel = (MQeChannel)(super._resource());
        if(null != channel) {
            channel.disable();
        }  
    }
}
