package com.ibm.mqe;

import com.ibm.mqe.communications.MQeChannel;

/**
 *  Abstract interface for all encryption and decryption.
 *
 */
public abstract class MQeCryptor extends MQe
{
    /**
     * The defaults return the input array unchanged from encrypt and decrypt, so this base class
     * performs no encryption itself.
     */
    public static short[] version={02,0,02,6};
    /**
     * Reported by digest(); nothing in this class changes it, so it stays false unless a subclass
     * sets it.
     */
    protected boolean digest     = false;
    /**
     * Reported by securityLevel(); stays "none" unless a subclass assigns another level.
     */
    protected String level = "none";
    /**
     * Supply an opaque cryptor - you must extend Cryptor.
     */
    public MQeCryptor() {}

    /**
     * Encrypt data.
     * @param cnl Channel in use
     * @param attribute Attributes to use
     * @param data Data to encrypt
     * @return The crypted data
     * @exception MQeException e
     */

    public byte[] encrypt(MQeChannel cnl, MQeAttribute attribute, byte[] data) throws Exception { return data; }
    /**
     * Decrypt the encrypted data.
     *
     * @param cnl Channel in use
     * @param attribute Attributes to use
     * @param data Data to decrypt
     * @return The cleartext data
     * @exception MQeException e
     */

    public byte[] decrypt(MQeChannel cnl, MQeAttribute attribute, byte[] data) throws Exception { return data; }
    /**
     * Control request to the cryptor.
     * Return null if not supported.
     * @param cnl Channel to be configured
     * @param inAttribute Attributes to use
     * @exception MQeException e
     */
    protected byte[] control(MQeChannel cnl, MQeAttribute inAttribute, byte[] whatToDo) throws Exception
    { return null; }

    /**
     * Activate the cryptor at startup time.
     * Return null if not supported.
     * @param cnl Channel to be activated
     * @param inAttribute Attributes to use
     * @exception MQeException e
     */
    public byte[] activateMaster(MQeChannel cnl, MQeAttribute inAttribute) throws Exception
    { return null; }

    /**
     * Activate the slave end of an activation at startup time.
     * Return null if not supported.
     * @param cnl Channel to be activated
     * @param inAttribute Attributes to use
     * @param firstMessage firstMessage sent by the master
     * @exception MQeException e
     */

    public byte[] activateSlave(MQeChannel cnl, MQeAttribute inAttribute, byte[] firstMessage) throws Exception
    { return null; }

    /**
     * Slave response (if any) to the activate message.
     * @param cnl Channel in use
     * @param inAttribute Attributes to use
     * @param responseMessage Message received from the other end of the connection
     * @exception MQeException e 
     */
    public void slaveResponse(MQeChannel cnl, MQeAttribute inAttribute, byte[] responseMessage) throws Exception
    { }

    /**
     * Close down.
     *
     * @param cnl Channel in use
     * @param attributes Attributes to use
     */
    public void close(MQeChannel cnl, MQeAttribute attributes){} 
    /**  
     * Methods to support public key encryption 
     */
    public void setEncryptKey(Object encryptKey) throws Exception   { throw new MQeException(MQeException.Except_NotSupported, "Not supported");}                                 
    /**
     * Both key setters throw Except_NotSupported, so a cryptor that accepts keys must override
     * them.
     */
    public void setDecryptKey(Object decryptKey) throws Exception   { throw new MQeException(MQeException.Except_NotSupported, "Not supported");}                                 
    public boolean digest(){ return digest  ; } 
    /**
     * Zero is the key type reported by every cryptor that does not override this method.
     */
    public int getKeyType() throws MQeException                     { return 0; } 
    /**
     * False unless a subclass overrides it.
     */
    public boolean carryAKey() { return false; }         
    public String securityLevel(){ return level;} 
    /**
     * Take two objects and return if they are equal.
     *
     * @return True if the objects are the same and false if not.
     * @param o - the object used to compare against this object.
     */
    public boolean equals(Object o)
    {
        // Two cryptors are equal when their type() values are equal, whatever keys or state each
        // holds; any other object is compared by the inherited equals.
        if (o instanceof MQeCryptor) return type().equals(((MQeCryptor) o).type()); 
        else return super.equals(o);
    }
}
