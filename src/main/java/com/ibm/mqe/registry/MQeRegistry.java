package com.ibm.mqe.registry;

import com.ibm.mqe.MQeFields;
import com.ibm.mqe.MQeTrace;

/**
 * A named registry of entries kept on disk. It keeps the session that activate opens until
 * close.
 */
public class MQeRegistry
{
  public static short[] version = {2, 0, 2, 6};

  /**
   * The parameters the registry is opened with: "DirName" and an optional "Adapter".
   */
  MQeFields initParms = null;

  /**
   * The name the registry was activated with.
   */
  private String registryName = null;

  /**
   * The open session, or null.
   */
  private MQeRegistrySession session = null;

  /**
   * Opens a file registry and returns its session.
   *
   * @param registryName the name of the registry
   * @param initParms "DirName", the directory the registry lives in, and an optional "Adapter"
   * @return the open session
   * @exception Exception if the registry cannot be opened
   */
  public MQeRegistrySession activate(String registryName, MQeFields initParms) throws Exception
  {
    MQeTrace.trace(this, (short) -21810, 2097152L, registryName);
    this.registryName = registryName;
    this.initParms = initParms;
    MQeFileSession fileSession = new MQeFileSession();
    fileSession.open_sp(this);
    session = fileSession;
    return session;
  }

  /**
   * Returns the name of the registry.
   *
   * @return the name
   */
  String getRegistryName()
  {
    return registryName;
  }

  /**
   * Closes the registry's session.
   */
  public void close()
  {
    if (session != null)
    {
      session.close_sp();
      session = null;
    }
  }
}
