package com.ibm.mqe;

/**
 *  Methods the runtime uses to interface with a log.
 *  The methods are described individually.
 */
public interface MQeEventLogInterface
{
    /**
     * Contains release, modification, and (when applicable) fix level indicators.
     */
    public static short[] version={02,00,02,6};
    /**
     *  Activate a log for MQe.
     *  @param parms Any string information
     *  @exception MQeException e Log is not continued if an exception is thrown.
     */
    public void activate(String parms) throws Exception;
    /**
     *  Close a log to cease use by MQe.
     */
    public void close();
    /**
     *  Output generated from events that the MQe runtime logs.
     *
     *  @param logLevel One of INFO, ERROR, and DEBUG.
     *  @param reference The message number as specified as a String array index in 
     *  <i>MQeMessages_nls.java</i>, or the reference
     *  passed to <code>{@link MQeAdministration#errorLog(String) MQeAdministration.errorLog}</code>.
     *  @param msgObject One of: a String object containing a message; 
     *         a String[] object containing message substitution strings, where the element
     *         <samp>parms[0]</samp> may contain a message number;
     *         or, some other object.
     * 
     *  <p> Preferably, your application should synchronize the log to
     *  create output serially and not interlace log entries.
     */
    public void logOutput(byte logLevel, int reference, Object msgObject);
}
