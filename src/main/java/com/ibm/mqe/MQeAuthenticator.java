package com.ibm.mqe;

/**
 * Authenticates the ends of a channel. Users extend it; the base authenticates nothing and needs
 * no registry.
 */
public class MQeAuthenticator
{
  public static short[] version = {2, 0, 2, 6};

  /**
   * Makes an authenticator with the permissive defaults.
   */
  public MQeAuthenticator()
  {
  }

  /**
   * Tells whether the authenticator needs a registry. A channel whose authenticator needs none
   * may be shared.
   *
   * @return false in the base class
   * @exception Exception if the answer cannot be found
   */
  public boolean isRegistryRequired() throws Exception
  {
    return false;
  }
}
