package com.ibm.mqe;

/**
 *  Support for MQe exceptions. MQeExceptions have a code.
 *  To lookup a MQeExceptions code, refer to <i>MQeExceptionCodes.java</i>.
 *
 *  <p>
 *   To compile your own class which extends MQeException class, the CLASSPATH
 *   must contain the <code>mqe.zip</code> or <code>mqe.jar</code> file. For
 *   example, to use the class in an application constructed with MQe, ensure
 *   CLASSPATH includes e.g. <code>\mqe\mqe.zip</code> including MQe. References to the class include:
 *
 *   <ul>
 *       <li><code>{@link MQe MQe}</code>
 *       <li><code>{@link MQeExceptionCodes MQeExceptionCodes}</code>
 *       <li><code>{@link MQeWrappedException MQeWrappedException}</code>
 *   </ul>
 *   <p>
 *   With a changed CLASSPATH includes your own classes,
 *   edit out any superfluous (SDK) "debug" or "log" exceptions.
 *
 * <br><b>Compile It</b><br><pre>
 *   set mqedir=\mqe
 *   set CLASSPATH=%mqedir%\mqe.zip;%mqedir%\Samples;%CLASSPATH%
 *   set PATH=f:\jdk1.2.2\bin;%PATH%
 *   echo Compile MQeException
 *   javac -g MQeException.java
 * </pre>
 *
 * If the command line compilation fails, check the SDK through
 * <code>echo %CLASSPATH%</code> and <code>echo %PATH%</code>
 * . You must set CLASSPATH to include the SDK jar file,
 * for example <code>rt.jar</code>.
 */

public class MQeException extends Exception implements MQeExceptionCodes
{
  public static short[] version={02,0,02,6};

  /**
   * The Java string separator for exception messages
   */
  public static char   separator      = ';';

  // shared reference to message. 

  public static final String
    message	     = "Msg";

  /**
   * Keyword for <samp>Msg=<i>the message</i></samp>.
   */
  protected static final String
    msgKwd              = message + '=';

  /**
   * Shared by every exception in the process; each exception that assigns an identity takes the
   * next value, the first being 1.
   */
  private static volatile int exceptionCounter = 0;
  private int serialNumber;
  private String originatingQueueManager;

  /**
   * Stays Except_UnCoded for constructors that take no code.
   */
  protected int code = MQeExceptionCodes.Except_UnCoded;

  /** Constructor */
  public MQeException() { super(); this.setIdentity(); };
  /**
   * Constructor
   * @param errorCode MQe error
   */
  public MQeException(int errorCode) { this(); code = errorCode; this.setIdentity(); };

  /**
   * Set the origin information on an object that is going to be serialized
   * @param serial Serial number
   * @param qmgr The QueueManager name that generated this exception
   */
  public final void setIdentity(int serial, String qmgr) {
    // Replaces whatever identity the constructor assigned.
    originatingQueueManager = qmgr;
    serialNumber = serial; }


  /**
   * Set the origin information on an object that is going to be serialized
   * Some will not be able to determine their value, if so, calling this code will 
   * be a no-op.
   */
  public final void setIdentity()
  { if (null == originatingQueueManager) {
     
      // Runs only while the originating queue manager is unknown; once a name is stored, later
      // calls change nothing.
      synchronized (MQeException.class) { serialNumber = ++exceptionCounter; }
      try {
        // If no default queue manager name can be obtained, the name stays null and a later call
        // takes a new serial number.
        originatingQueueManager = MQeQueueManager.getDefaultQueueManager().getName();
      } catch (Exception e) {
        return;
      }
    }
  }

  /**
   * Get the origin information on an object that is going to be serialized
   * @return The serial number of the exception (on this queuemanager)
   */
  public final int getSerialNumber()       { return serialNumber; }
  /**
   * Get the origin information on an object that is going to be serialized
   * @return The name of the originating queuemanager that generated this exception
   */
  public final String getOriginatingQM() { return originatingQueueManager; }  
  /**
   * Take the existing string from an MQeException and add the serialNumber information.
   * @return A string with additional information on who generated the exception
   */
  public String toString() { 
    StringBuffer sb = new StringBuffer(super.toString()); 
    // The queue manager name and its trailing space are left out when unknown, giving for example
    // "[7] (code=15)" instead of "[QM1 7] (code=15)".
    sb.append('['); if (null != originatingQueueManager) { sb.append(originatingQueueManager); sb.append(' '); }
    // code() drops the sign, so a stored -15 prints as 15.
    sb.append(serialNumber); sb.append("] (code="); sb.append(this.code()); sb.append(')');
    return sb.toString();
  }
  /**
   * Constructor
   * @param errorCode MQe error code
   * @param strMessage Associated message
   */
  public MQeException(int errorCode, String strMessage)
  {
    super(strMessage);
    code = errorCode;
    this.setIdentity();
  }

  /**
   * Constructor
   * @param errorCode MQe error code
   * @param strMessage MQe error message
   * @param extra String
   */
  public MQeException(int errorCode, String strMessage, String extra)
  {
    // Joined with the shared separator; codes 3, "bad", "name" give the message "bad;name", and
    // changing separator affects every later exception.
    super(strMessage + separator + extra);
    code = errorCode;
    this.setIdentity();
  }

  /**
   * Constructor
   * @param strMessage MQe error message
   */
  public MQeException(String strMessage)
  { super(strMessage);
    // The code stays Except_UnCoded here.
    this.setIdentity();
  }
  
  /**
   * Return the code associated with this MQeException.
   * @return the code
   */
  public int code() { return code < 0 ? -code : code; }
  /**
   * Return the code associated with this MQeException.
   * @param signed If true will return the raw, possibly negative, value
   * @return the code
   */
  public int code(boolean signed) { return signed ? code : code(); }
}
