package com.ibm.mqe;

/**
 * Symbolic constants for the MQe Error codes.
 * If you wish to introduce an error code of your own code in the range 1000-1999
 */

public interface MQeExceptionCodes
{
  /**
   * Each code is stored in MQeException and read back through code(), which drops any sign, so a
   * negative value reads as its positive counterpart; codes of your own go in 1000 to 1999 to stay
   * clear of every value defined here.
   */
  public static short[] version={02,0,02,6};
  // General range 0 to 99
  /**
   * In the range 0 to 99.
   * Not coded. Supplied for backwards compatibility.
   */
  public static final int Except_UnCoded		= 0;
  /**
   * In the range 0 to 99.
   * Method or class not supported.
   */
  public static final int Except_NotSupported		= 2;
  /**
   * In the range 0 to 99.
   * Syntax error or other syntax type exception (e.g. Queue name too long).
   */
  public static final int Except_Syntax			= 3;
  /**
   * In the range 0 to 99.
   * Invalid attribute type.
   */
  public static final int Except_Type			= 4;
  /**
   * In the range 0 to 99.
   * Specified value not found.
   */
  public static final int Except_NotFound		= 6;
  /**
   * In the range 0 to 99.
   * Data error - typically a search value.
   */
  public static final int Except_Data			= 7;
  /**
   * In the range 0 to 99.
   * Invalid attribute request from input message during a get or put message method.
   */
  public static final int Except_BadRequest		= 8;
  /**
   * In the range 0 to 99.
   * Action failed because the object is stopped.
   */
  public static final int Except_Stopped		= 9;
  /**
   * In the range 0 to 99.
   * Action failed because the object is closed.
   */
  public static final int Except_Closed			= 10;
  /**
   * In the range 0 to 99.
   * Duplicate value
   */
  public static final int Except_Duplicate		= 11;
  /**
   * In the range 0 to 99.
   * Action not allowed.
   */
  public static final int Except_NotAllowed		= 12;
  /**
   * In the range 0 to 99.
   * Rule failed check or security rule
   */
  public static final int Except_Rule			= 13;
  /**
   * In the range 0 to 99.
   * No reply was received within the specified timeout.
   */
  public static final int Except_TimeOut		= 14;
  /**
   * In the range 0 to 99.
   * No operation performed because the subject is not active.
   */
  public static final int Except_NotActive		= 15;
  /**
   * In the range 0 to 99.
   * No operation performed because the subject is already active.
   */
  public static final int Except_Active			= 16;

   /**
   * Channel Errors
   * In the range 20 to 39 to correlate with MQSeries
   * Channel security level does not match attribute
   */
  public static final int Except_Chnl_Attributes         = 20;


  /**
   * Channel Errors
   * In the range 20 to 39 to correlate with MQSeries
   * Channel limit for the number of channels reached
   */
  public static final int Except_Chnl_Limit		= 23;
  
  /**
   * Channel Errors
   * In the range 20 to 39 to correlate with MQSeries
   * No connection with this id.
   */
  public static final int Except_Chnl_ID		= 24;
  
 /**
   * Channel Errors
   * In the range 20 to 39 to correlate with MQSeries
   * Channel overrun.
   */
  public static final int Except_Chnl_Overrun		= 25;
  
   /**
   * Transport Errors
   * In the range 40 to 59
   * Transport distinguishes interactions with the LISTENER and the REMOTE host.
   * Broad category, correlate with Admin.errMsg[XX].
   * This exception uses all the error message and subcodes of 
   * com.ibm.mqe.administration.MQeAdminSMExceptionCodes
   */
  public static final int Except_Trnsport_QMgr		= 40;

   /**
   * Transport Errors
   * In the range 40 to 59
   * Transport distinguishes interactions with the LISTENER and the REMOTE host.
   * Broad category, correlate with Admin.errMsg[XX].
   * This exception code has subcodes. To convert them to Vector indexes 
   * subtract 41 from these subcodes, for example:
   *   MQe.Admin.errMsg[Except_Trnsport_Request - 41 + Except_QMgr_AlreadyExists]
   */
  public static final int Except_Trnsport_Request		= 41;

  /**
   * QueueManager-specific Errors
   * In the range 100 to 174.
   * QM:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_QMgr_NotActive		= 100;
  
  /**
   * QueueManager-specific Errors
   * In the range 100 to 174.
   * QM:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_QMgr_InvalidQMgrName	= 101;
  
  /**
   * QueueManager-specific Errors
   * In the range 100 to 174.
   * QM:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_QMgr_Activated		= 102;
  
  /**
   * QueueManager-specific Errors
   * In the range 100 to 174.
   * QM:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_QMgr_AlreadyExists	= 103;
  
  /**
   * QueueManager-specific Errors
   * In the range 100 to 174.
   * QM:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_QMgr_InvalidQName		= 104;
  
  /**
   * QueueManager-specific Errors
   * In the range 100 to 174.
   * QM:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_QMgr_QExists			= 105;
  
  /**
   * QueueManager-specific Errors
   * In the range 100 to 174.
   * QM:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_QMgr_UnknownQMgr		= 106;
  
  /**
   * QueueManager-specific Errors
   * In the range 100 to 174.
   * QM:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_QMgr_QNotEmpty		= 107;
  
  /**
   * QueueManager-specific Errors
   * In the range 100 to 174.
   * QM:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_QMgr_QDoesNotExist	= 108;
  
  /**
   * QueueManager-specific Errors
   * In the range 100 to 174.
   * QM:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_QMgr_RegistryDataVersion = 109;
  
  /**
   * QueueManager-specific Errors
   * In the range 100 to 174.
   * QM:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_QMgr_WrongQType		= 110;

  /**
   * QueueManager-specific Errors
   * In the range 100 to 174.
   * QM:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_QMgr_NotConfigured	= 113;
  
 /**
   * QueueManager-specific Errors
   * In the range 100 to 174.
   * QM:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_QMgr_NotBridgeEnabled	= 116;
  
  /**
   * QueueManager-specific Errors
   * In the range 100 to 174.
   * QM:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_Q_NoMatchingMsg		= 121;
  
  /**
   * QueueManager-specific Errors
   * In the range 100 to 174.
   * QM:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_Q_InvalidPriority	= 124;
  
  /**
   * QueueManager-specific Errors
   * In the range 100 to 174.
   * QM:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_Q_Full			= 125;
  
  /**
   * QueueManager-specific Errors
   * In the range 100 to 174.
   * QM:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_Q_MsgTooLarge		= 126;
  
  /**
   * QueueManager-specific Errors
   * In the range 100 to 174.
   * QM:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_Q_InvalidName		= 129;
  
  /**
   * QueueManager-specific Errors
   * In the range 100 to 174.
   * QM:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_Q_TargetRegistryRequired = 130;
  
  /**
   * QueueManager-specific Errors
   *  A DONT_TRANSMIT message was put and had to be moved to DONT_TRANSMUT queue.
   */
  public static final int Except_Uncontactable_DontTransmit = 180;
  
  
  /**
   * QueueManager-specific Errors
   * In the range 200 to 294.
   * QC:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_Connect_Failure		= 212;
  
  /**
   * QueueManager-specific Errors
   * In the range 200 to 294.
   * QC:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_Con_AlreadyExists		= 230;
  
  /**
   * QueueManager-specific Errors
   * In the range 200 to 294.
   * QC:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_Con_AliasAlreadyExists	= 231;
  
  /**
   * QueueManager-specific Errors
   * In the range 200 to 294.
   * QC:X correlate with Admin.errMsg[XX]
   */
  public static final int  Except_Con_AdapterRequired	= 232;
  
  /**
   * QueueManager-specific Errors
   * In the range 200 to 294.
   * QC:X correlate with Admin.errMsg[XX]
   */
  public static final int  Except_Con_InvalidName		= 233;
  
  /**
   * Registry-specific Errors
   * In the range 300 to 349.
   * R:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_Reg_NullName			= 301;
  
  /**
   * Registry-specific Errors
   * In the range 300 to 349.
   * R:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_Reg_AlreadyExists		= 302;
  
  /**
   * Registry-specific Errors
   * In the range 300 to 349.
   * R:X correlate with Admin.errMsg[XX]
   */
  public static final int  Except_Reg_DoesNotExist		= 303;
  
  /**
   * Registry-specific Errors
   * In the range 300 to 349.
   * R:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_Reg_OpenFailed		= 304;
/**
   * Registry-specific Errors
   * In the range 300 to 349.
   * R:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_Reg_InvalidSession		= 305;
  
  /**
   * Registry-specific Errors
   * In the range 300 to 349.
   * R:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_Reg_NotDefined		= 306;
  
  /**
   * Registry-specific Errors
   * In the range 300 to 349.
   * R:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_Reg_AddFailed		= 309;
  
  /**
   * Registry-specific Errors
   * In the range 300 to 349.
   * R:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_Reg_DeleteFailed		= 310;
  
  /**
   * Registry-specific Errors
   * In the range 300 to 349.
   * R:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_Reg_ReadFailed		= 311;

  /**
   * Registry-specific Errors
   * In the range 300 to 349.
   * R:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_Reg_UpdateFailed		= 312;
  
  /**
   * Registry-specific Errors
   * In the range 300 to 349.
   * R:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_Reg_ListFailed		= 313;
  
  /**
   * Registry-specific Errors
   * In the range 300 to 349.
   * R:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_Reg_SearchFailed		= 314;
  
  /**
   * Registry-specific Errors
   * In the range 300 to 349.
   * R:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_Reg_RenameFailed		= 315;
  
  /**
   * Registry-specific Errors
   * In the range 300 to 349.
   * R:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_Reg_ResetPINFailed	= 316;
  
  /**
   * Registry-specific Errors
   * In the range 300 to 349.
   * R:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_Reg_CRTKeyDecFailed	= 317;
  
  /**
   * Registry-specific Errors
   * In the range 300 to 349.
   * R:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_Reg_CRTKeySignFailed	= 318;
  
  /**
   * Registry-specific Errors
   * In the range 300 to 349.
   * R:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_Reg_DeleteRegistryFailed = 319;
  
  /**
   * Registry-specific Errors
   * In the range 300 to 349.
   * R:X correlate with Admin.errMsg[XX]
   * This error is only supported by Registry.openSession() but is stated here
   * for completeness. The registry has already been opened when the caller
   * gets this error.
   */
  public static final int Except_Reg_AlreadyOpen	= 320;

  /**
   * Registry-specific Errors
   * In the range 300 to 349.
   * R:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_Reg_NotSecure		= 321;

  /**
   * Private-registry-specific errors
   * In the range 350 - 359.
   * RE:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_PrivateReg_BadPIN 	= 350;
  
  /**
   * Private-registry-specific errors
   * In the range 350 - 359.
   * RE:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_PrivateReg_ActivateFailed = 351; /* generic */
  
  /**
   * Private-registry-specific errors
   * In the range 350 - 359.
   * RE:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_PrivateReg_NotOpen = 352;  /* user to Open() first */
  
  /**
   * MiniCert-registry-specific errors
   * M:X correlate with M.errMsg[XX]
   */
  public static final int Except_MiniCertReg_BadPIN 	= 360;
  
  /**
   * MiniCert-registry-specific errors
   * M:X correlate with M.errMsg[XX]
   */
  public static final int Except_MiniCertReg_ActivateFailed = 361; /* generic */
  
  /**
   * MiniCert-registry-specific errors
   * Me:X correlate with M.errMsg[XX]
   */
  public static final int Except_MiniCertReg_NotOpen = 362;  /* user to Open() first */

  /**
   * Public_Reg_ActivateFailed
   * In the range 370 - 379.
   * R:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_PublicReg_ActivateFailed 	= 370; /* generic */
  
  /**
   * Public_Reg_InvalidRequest
   * In the range 370 - 379.
   * R:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_PublicReg_InvalidRequest 	= 371; /* generic */
 
/**
   * Public_Reg_InvalidAddress
   * R:X correlate with Admin.errMsg[XX]
   */
  public static final int Except_PublicReg_InvalidAddress 	= 711; 
  
 /**
   * Admin message errors
   * In the range 400 to 419.
   *  This exception code has subcodes. To convert them to Vector indexes 
   *  subtract 400 from this error code, for example:
   *    MQe.Admin.errMsg[Except_Admin_NotAdminMsg - 400]
   */
  public static final int Except_Admin_NotAdminMsg		= 400;
  
  /**
   * Admin message errors
   * In the range 400 to 419.
   *  This exception code has subcodes. To convert them to Vector indexes 
   *  subtract 400 from this error code, for example:
   *    MQe.Admin.errMsg[Except_Admin_ActionNotSupported - 400]
   */
  public static final int Except_Admin_ActionNotSupported	= 401;
  
  /**
   * Admin message errors
   * In the range 400 to 419.
   *  This exception code has subcodes. To convert them to Vector indexes 
   *  subtract 400 from this error code, for example:
   *    MQe.Admin.errMsg[Except_Admin_InvalidField - 400]
   */
  public static final int Except_Admin_InvalidField		= 402;
  
  /**
   * Security Errors
   * In the range 500 to 599.
   * Generic security error.
   */
  public static final int Except_Authenticate        	= 500;  /* generic */

  /**
   * Security Errors
   * In the range 500 to 599.
   * Security Cipher not provided or available.
   */
  public static final int Except_S_Cipher            	= 501;

  /**
   * Security Errors
   * In the range 500 to 599.
   * The signature does not match the computed signature.
   */
  public static final int Except_S_InvalidSignature  	= 502;

  /**
   * Security Errors
   * In the range 500 to 599.
   * Minicertificate has expired or is not yet valid.
   */
  public static final int Except_S_CertificateExpired	= 503;

  /**
   * Security Errors
   * In the range 500 to 599.
   * A necessary attribute is missing or invalid.
   */
  public static final int Except_S_InvalidAttribute  	= 504;

  /**
   * Security Errors
   * In the range 500 to 599.
   * Not available.
   */
  public static final int Except_S_MiniCertNotAvailable  = 505;
  /**
   * Continues the 500 to 599 security range without gaps; the next free security value after this
   * group is 511.
   */
  public static final int Except_S_RegistryNotAvailable  = 506;
  public static final int Except_S_BadIntegrity          = 507;

  public static final int Except_S_NoPresetKeyAvailable  = 508;
  public static final int Except_S_MissingSection        = 509;
  public static final int Except_S_BadSubject            = 510;
 
  /** 
   * This Exception is thrown on the remote end when we wrap the exception thrown on the local
   * end for transmission over a socket/connection
   */
  public static final int Except_RemoteException         = 600;
  /** 
   * This Exception is thrown when the attribute method (or similar)
   * is found in the adapter
   */
  public static final int Except_AdapterException       = 700;

  /**
   * The 700 series after Except_AdapterException runs from 701 to 714 in steps of one, with 711
   * held by Except_PublicReg_InvalidAddress, which lies outside its own 370 to 379 range.
   */
  public static final int Except_UdpipAdapterStateException = 701;

  public static final int Except_UdpipAdapterTimeOut    = 702;

  public static final int Except_AdapterMissingRemoteAddress = 703;

  public static final int Except_UdpipAdapterUnableToConfirmSuccess = 704;

  /**
   * Every value in this series is distinct from the others in this interface, so a caller can tell
   * them apart by code() alone.
   */
  public static final int Except_Listener= 705;

  public static final int Except_AdminAction = 706;

  public static final int Except_ConnectonType = 707;

  public static final int Except_Cryptor = 708;

  public static final int Except_BridgeListener = 709;
  
 /**
   * Transporter error on application thread execution
   * This exception code has subcodes. Use code()
   */
  public static final int Except_Transporter = 710;
  
  /**
   * 712 follows 711, which is taken earlier in this interface.
   */
  public static final int Except_JmxProperties = 712;
  
  /** 
   * This exception is thrown when trying to get data out of a file-based MQeMessageStore.
   */
  public static final int Except_MessageStore = 713;
  
  /**
   * Highest code defined here; a further code in this series would start at 715 and stay below
   * 1000, where codes of your own begin.
   */
  public static final int Except_TriggerTransmission = 714;
}
