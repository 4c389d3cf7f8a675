package com.ibm.mqe;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class provides a thread safe, global, container
 * for a set of properties accessible by key. It also
 * supports a member specifc set of properties with associated
 * access methods.
 *<p>
 * The purpose of any particular property is not defined here.
 *<p>
 * If a particular property is not found in the Member (instance) set
 * the class will return the property from the global (static) set if
 * available, failing that, the System properties.
 */

final public class MQeProperties implements MQePropertyProvider {

    /**
     * version of this class.
     *
     */
    public static short[] version = {2, 0, 2, 6, } ;
    
    /**
     * Global hashtable. for (application specific)
     */
    private final static Hashtable _globalHashtable = new Hashtable(10);
    /**
     * hashtable of member properties
     */
    private final Hashtable _hashtable = new Hashtable(10);

    /**
     * The null properties.
     */
    public MQeProperties() {
    }

    /**
     * Create MQe properties from MQeFields.
     * @param fields the fields whose unicode values become properties
     */
    public MQeProperties(MQeFields fields) {

        // Only values readable as unicode become properties. Null values and entries that throw
        // are skipped without notice.
        for (Enumeration items = fields.fields(); items.hasMoreElements(); ) {
            String name = (String)items.nextElement();
            try {
                String value = fields.getUnicode(name);
                if (null != value) {
                    setProperty(name, value);
                }
            }
            catch(Exception any) {
            }
        }
    }

    /**
     * Get a global property (specific to this jvm).
     * <br>
     * If property does not exist as a global property, then
     * this method will try System properties.
     * @param key name.
     * @return the property.
     */
    public static final String getGlobalProperty(String key) {
        // Lookup order is the global table, then System properties.
        String property = (String)_globalHashtable.get(key);
        if (null == property) {
            property = System.getProperty(key);
        }
        return property;
    }

    /**
     * Set a global property - specific to this jvm.
     * @param key name.
     * @param value its value
     */
    public static final void setGlobalProperty(String key, String value) {
        // Hashtable throws NullPointerException on a null key or value, so a global property
        // cannot be cleared by setting it to null.
        _globalHashtable.put(key,value);
    }

    /**
     * Get enumeration of the global properties.
     * (Not System properties).
     * @return enumeration of names.
     */
    public static final Enumeration getGlobalPropertyNames() {
        return _globalHashtable.keys();
    }

    /**
     * Get a member property
     * <br>
     * If this does not exist, look for a vm global one.
     * @param key name.
     * @return the property.
     */
    public final String getProperty(String key) {
        // Lookup order is member, then global, then System.
        String property = (String)_hashtable.get(key);
        if (null == property) {
            property = getGlobalProperty(key);
        }
        return property;
    }


    /**
     * set a member property.
     * @param key name.
     * @param value String holding the value.
     */
    public final void setProperty(String key, String value) {
        // Here too, Hashtable rejects null keys and values.
        _hashtable.put(key,value);
    }

    /**
     * Get enumeration of the member properties.
     * (not global, not system).
     *
     * @return enumeration of names.
     */
    public final Enumeration getPropertyNames() {
        return _hashtable.keys();
    }

    /**
     * Return an MQeFields of this instances properties. (Not the global properties!!)
     * @return fields.
     */
    public final MQeFields toMQeFields() {
        MQeFields fields = new MQeFields();

        for ( Enumeration props = getPropertyNames(); props.hasMoreElements(); ) {
            String name = (String)props.nextElement();
            // The name comes from the member table, so this always finds the member's own value,
            // never a global or System one.
            String value = getProperty(name);
            try {
                // A value that cannot be stored is left out with no error.
                fields.putUnicode(name,value);
            }
            catch(Exception ignored) {}
        }

        return fields;
    }
}
