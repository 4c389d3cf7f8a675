package com.ibm.mqe.registry;

import com.ibm.mqe.MQeException;
import com.ibm.mqe.MQeExceptionCodes;
import com.ibm.mqe.MQeFields;

/**
 * A named registry of entries kept on disk.
 */
public class MQeRegistry
{
  public static short[] version = {2, 0, 2, 6};

  /**
   * The parameters the registry is opened with: "DirName" and an optional "Adapter".
   */
  MQeFields initParms = null;

  /**
   * Opens a file registry and returns its session.
   *
   * @param registryName the name of the registry
   * @param initParms "DirName", the directory the registry lives in, and an optional "Adapter"
   * @return the open session
   * @exception Exception if the registry cannot be opened
   */
  public static MQeRegistrySession activate(String registryName, MQeFields initParms) throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Returns the name of the registry.
   *
   * @return the name
   * @exception Exception if it cannot be had
   */
  String getRegistryName() throws Exception
  {
    throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
  }

  /**
   * Closes the registry.
   */
  public void close()
  {
    throw new UnsupportedOperationException("Not supported");
  }
}
