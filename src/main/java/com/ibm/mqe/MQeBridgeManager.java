package com.ibm.mqe;

import com.ibm.mqe.registry.MQeRegistry;

public class MQeBridgeManager
{
  static public short[] version={02,0,02,6};
  /**
   * Null when the bridge class could not be loaded or activated, so the manager can be active
   * without bridge support.
   */
  private static volatile MQeBridgeLoadable myBridges = null;
  private static volatile boolean isActive = false;
  /**
   * Guards every change of isActive and myBridges; isClosed reads isActive without taking it and
   * relies on the field being volatile.
   */
  private static Object isActiveLock = new Object();

  /**
   * Returns true if the MQe the API is able to enable MQe bridging support.
   *
   * @return True if the MQe the API is able to enable MQe bridging support.
   * @exception if MQeException throw if bridge manager is not active.
   */
  static public final boolean getBridgeCapable() throws Exception {
    synchronized(MQeBridgeManager.isActiveLock) {
      if (MQeBridgeManager.isActive == false) throw new MQeException(MQeExceptionCodes.Except_NotActive,"MQeBridgeManager is not active.");
      if (MQeBridgeManager.myBridges != null) return true;
      else return false;      
    }
  }

  /**
   * Connect to the bridge environment to configure for use prior to
   * enabling the API for bridge support.
   *
   * @param registry the registry set for use with MQe.
   */
  static public void activate(MQeRegistry registry) throws Exception {
    synchronized(MQeBridgeManager.isActiveLock) {
      if (MQeBridgeManager.isActive) throw new MQeException(MQeExceptionCodes.Except_Active,"MQeBridgeManager is already active.");
      else {
        try { // Attempt to load the mqbridge.
          // Loaded by name at run time, so absent bridge classes end in the catch below rather
          // than failing activate.
          MQeBridgeManager.myBridges = (MQeBridgeLoadable) MQe.loadObject("com.ibm.mqe.mqbridge.MQeBridges");
          // Trace state is pushed before activation so the bridge starts with the current filter
          // setting.
          checkMQTrace();
          MQeBridgeManager.myBridges.activate(registry);
        } catch (Throwable e) { // Failure leaves the manager active without bridge support.
          String msg = e.toString();
          if (msg == null) { msg=""; }
          new MQeException("Failed to create an MQeBridges object. "+msg);
          MQeBridgeManager.myBridges = null;
        }
        // Set even after a failed load, so a second activate throws until close is called.
        MQeBridgeManager.isActive=true;
      }
    }
  }
  
  /**
   * Returns true iff the bridge environment is closed, without any exception.
   *
   * @return True if the bridge environment is closed.
   */
  static public boolean isClosed() {
    return (! MQeBridgeManager.isActive);
  }
  
  /**
   * Disconnect from the bridge environment.
   */
  public static void close() throws Exception {
    synchronized(MQeBridgeManager.isActiveLock) {
      if (! MQeBridgeManager.isActive) throw new MQeException(MQeExceptionCodes.Except_NotActive,"MQeBridgeManager is already closed.");
      else {
        if (MQeBridgeManager.myBridges != null) {
          // If deactivate throws, myBridges and isActive keep their values and the manager stays
          // active.
          MQeBridgeManager.myBridges.deactivate();
          MQeBridgeManager.myBridges = null;
        }
        MQeBridgeManager.isActive=false;
        checkMQTrace();
      }
    }
  }

  /**
   * Utility method to ensure that a change of MQTrace status is propagated to
   * the MQeBridges layer.
   */
  static void checkMQTrace() {
    // Does nothing while no bridge is loaded.
    if (MQeBridgeManager.myBridges != null) {
      // The bridge trace flag follows a single bit of the trace filter.
      if ((MQeTrace.getFilter() & 0x800000L) !=0) {
        MQeBridgeManager.myBridges.setMQTrace(true);
      } else {
        MQeBridgeManager.myBridges.setMQTrace(false);
      }
    }
       
  }
}
