package com.ibm.mqe.adapters;

/**
 * An extension to MQeDiskFieldsAdapter that will prevent disk synchronisation operations. <p>
 * see related class MQeDiskFieldsAdapter to understand the base function
 * This adapter will prevent a call to getFD().sync(), that will occur by default when writing.
 */
public class MQeReducedDiskFieldsAdapter extends MQeDiskFieldsAdapter {

	/**
	 * Resources defined by the version and release of this class constructing the <code>MQeReducedDiskFieldsAdapter</code>
	 * Object.
	 * @see com.ibm.mqe.adapters.MQeDiskFieldsAdapter
	 */
	public static short version[] = {2, 0, 2, 6}; //release

   /**
    * Override to disable getFD().sync(); calls.
    */
    protected boolean isSyncToDiskEnabled() {
        // Returning false skips the sync after format 2 writes only; format 1 writes in the parent
        // class still sync every time.
        return(false);
    }
}
