/*
 * Contract for a loadable bridge layer: activate with a registry, deactivate, and switch MQ
 * tracing.
 */
package com.ibm.mqe;

import com.ibm.mqe.registry.MQeRegistry;

public interface MQeBridgeLoadable
{
  short[] version={02,00,02,6};
  public void activate(MQeRegistry registry) throws Exception;
  public void deactivate() throws Exception;
  public void setMQTrace(boolean bon);
}
