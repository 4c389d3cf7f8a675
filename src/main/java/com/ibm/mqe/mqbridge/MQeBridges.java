package com.ibm.mqe.mqbridge;

import com.ibm.mqe.MQeBridgeLoadable;
import com.ibm.mqe.registry.MQeRegistry;

/**
 * The bridge support that MQeBridgeManager loads by name. It keeps the registry it is activated
 * with, whether it is active, and the bridge trace setting that the manager pushes to it.
 */
public class MQeBridges implements MQeBridgeLoadable
{
  public static short[] version = {2, 0, 2, 6};

  /**
   * The registry the bridges were activated with, null while they are not active.
   */
  private MQeRegistry registry = null;

  /**
   * True between activate and deactivate.
   */
  private boolean active = false;

  /**
   * The bridge trace setting last pushed by the manager.
   */
  private boolean mqTrace = false;

  /**
   * Makes the bridges; the manager loads them by name.
   */
  public MQeBridges()
  {
  }

  /**
   * Activates the bridges with a registry.
   *
   * @param registry the registry set for use with the library
   * @exception Exception if the bridges cannot be activated
   */
  public synchronized void activate(MQeRegistry registry) throws Exception
  {
    this.registry = registry;
    active = true;
  }

  /**
   * Deactivates the bridges and lets go of the registry.
   *
   * @exception Exception if the bridges cannot be deactivated
   */
  public synchronized void deactivate() throws Exception
  {
    active = false;
    registry = null;
  }

  /**
   * Sets whether the bridge trace is on.
   *
   * @param bon true to turn the bridge trace on
   */
  public synchronized void setMQTrace(boolean bon)
  {
    mqTrace = bon;
  }
}
