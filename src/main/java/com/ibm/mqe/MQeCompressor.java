package com.ibm.mqe;

import com.ibm.mqe.communications.MQeChannel;

/** 
 *  Abstract interface for all compression and decompression.
 */

public abstract class MQeCompressor extends MQe
{
  /**
   * The defaults return the input array unchanged and return null from control and the activation
   * calls, so a subclass overrides only what it needs and the rest act as a pass-through.
   */
  public static short[] version={02,0,02,6};
  /**
   * Supply an opaque compressor - you must extend Compressor.
   */
  public MQeCompressor() {}
  /**
   * Compress data.
   * @param cnl Channel to use
   * @param attributes Attributes to use
   * @param data Data to compress
   * @return The compressed data
   * @exception MQeException e 
   */
  public byte[] compress(MQeChannel cnl, MQeAttribute attributes, byte[] data) throws Exception { return data; }

  /**
   * Decompress the compressed data.
   * @param cnl Channel to use
   * @param attribute Attributes to use
   * @param data Data to decompress
   * @return The decompressed data 
   * @exception MQeException e
   */

  public byte[] decompress(MQeChannel cnl, MQeAttribute attribute, byte[] data) throws Exception { return data; }  
 
  /**
   * Control request to the compressor.
   * Return null if not supported.
   * @param cnl Channel to use
   * @param inAttribute Attributes to use
   * @exception MQeException e
   */
  protected byte[] control(MQeChannel cnl, MQeAttribute inAttribute, byte[] whatToDo) throws Exception { return null; }

 /**
   * Activate the compressor at startup time.
   * Return null if not supported.
   * @param  cnl Channel to be activated
   * @param  inAttribute attributes to be used during activation
   * @exception MQeException e
   */

  public byte[] activateMaster(MQeChannel cnl, MQeAttribute inAttribute) throws Exception { return null; }

 /**
   * Activate the slave end of an activation at startup time.
   * Return null if not supported.
   * @param  cnl Channel to be activated
   * @param  inAttribute attributes to be used during activation
   * @param  firstMessage the first byte message to activate
   * @exception MQeException e
   */

  public byte[] activateSlave(MQeChannel cnl, MQeAttribute inAttribute, byte[] firstMessage) throws Exception { return null; }

 /**
   * Slave response (if any) to the activate message.
   *
   * @param cnl Channel to use
   * @param responseMessage The response message
   * @exception MQeException e 
   */

  public void slaveResponse(MQeChannel cnl, MQeAttribute inAttribute, byte[] responseMessage) throws Exception { }

 /**
   * Close down.
   * @param cnl Channel to use
   * @param attributes Attributes to use
   */

  public void close(MQeChannel cnl, MQeAttribute attributes){}

    /**
     * Take two objects and return if they are equal.
     *
     * @return True if the objects are the same and false if not.
     * @param o - the object used to compare against this object.
     */
  public boolean equals(Object o)
    {
        // Two compressors are equal when their type() values are equal, whatever state each
        // instance holds; any other object is compared by the inherited equals.
        if (o instanceof MQeCompressor) return type().equals(((MQeCompressor) o).type());
        else return super.equals(o);
    }
}
