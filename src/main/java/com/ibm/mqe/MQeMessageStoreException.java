package com.ibm.mqe;

/**
MQeMessageStoreException is a subclass of MQeException
and represents an MQeException that occured in a Message Store.
 */
public class MQeMessageStoreException extends MQeException {

    // The exception that caused this one
    private Exception originalException ;

    /** version number variable */
    public static short[] version = { 2,0,2,6 };

    // The static message string
    private final static String MESSAGE = "recoverable exception occured in the message store" ;    //NOLOCALE

    /**
      * Construct an exception wrapping another one.
      * @param   ex    The original exception.
      */
    public MQeMessageStoreException(Exception ex) {
        super(MESSAGE);

        originalException = ex ;
        // The code is copied only from an MQeException cause; a zero code becomes 713. Other
        // causes keep whatever code super(MESSAGE) set.
        if (originalException instanceof MQeException) {
            MQeException mqe = (MQeException) originalException;
            code = mqe.code() ;
            // Replace a zero code with the message store code.
            if (MQeExceptionCodes.Except_UnCoded == code) {
                code =  MQeExceptionCodes.Except_MessageStore  ;
            }
        }
    }

    /**
     * Test to see if this error is actually recoverable.
     * We do that by looking at the internal exception. But we only consider
     * MQeExceptions for now. Any other exceptions are simply non-recoverable
     * candidates.
     * @return <code>true</code> if the contained error is recoverable,
     *         <code>false</code> otherwise
     */
    public final boolean isRecoverable() {
        boolean isRecoverable = false ;

        if (originalException instanceof MQeException) {
            int mqeCode = ((MQeException)originalException).code() ;
                                    switch ( mqeCode )
                                           {
                                                   // Only codes 125 and 126 are recoverable. A cause
                                                   // that is null or not an MQeException never is.
                                                   case MQeExceptionCodes.Except_Q_Full  :
                                           case MQeExceptionCodes.Except_Q_MsgTooLarge          :     isRecoverable = true ; break ;
                                           default                                              : break ;
                                           }
        }
        return isRecoverable ;
    }

    /**
     * Dress up the original exception message with some other statements.
     * @return A generic message as well as some message from the
     *         original stored exception.
     */
    public String getMessage() {
        StringBuffer sb = new StringBuffer();

        if (isRecoverable()) {
            sb.append("A ");    //NOLOCALE
        }
        else {
            // Builds "An unrecoverable exception occured in the message store" from the two parts.
            sb.append("An un"); //NOLOCALE
        }
        sb.append(MESSAGE);

        // A null cause adds no parenthesised detail.
        if (null != originalException) {
            sb.append(" (");    //NOLOCALE
            sb.append(originalException.toString());
            sb.append(')');
        }

        return sb.toString();
    }

    /**
     * Get the exception that originally caused this one.
     * @return The original exception that was thrown before creating
     *         this instance of MQeMessageStoreException.
     */
    public Exception getOriginalException() {
        return originalException ;
    }

}
