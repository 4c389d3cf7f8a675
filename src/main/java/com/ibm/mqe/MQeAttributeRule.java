package com.ibm.mqe;

/**
 * Rules that control how a channel's attribute is chosen and changed. Users extend it; the base
 * allows everything.
 */
public class MQeAttributeRule
{
  public static short[] version = {2, 0, 2, 6};

  /**
   * Makes a rule with the permissive defaults.
   */
  public MQeAttributeRule()
  {
  }
}
