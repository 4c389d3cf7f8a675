package com.ibm.mqe;

/**
  * Interface for classes that offer properties.
  * Implemented to enable common treatment of properties
  * regardless of their origin.
  */

public interface MQePropertyProvider {

    /**
     * Version of this class.
     *
     */
    static short[] version = {2, 0, 2, 6, } ;
    
    /**
     * Get a named property value as a String.
     * @param name The property name.
     * @return The property value or null.
     */
    public String     getProperty(String name);
}
