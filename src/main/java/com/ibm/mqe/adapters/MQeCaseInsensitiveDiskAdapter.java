package com.ibm.mqe.adapters;

import java.io.File;
import java.util.Vector;

 /**
  * A Case Insensitive Disk Resource Adapter that stores <i>resource</i> in the file system matching via lowercase. <p>
  * Further information on this adapter Class
  * can be seen in the class description in {@link com.ibm.mqe.adapters.MQeDiskFieldsAdapter}
  */
public class MQeCaseInsensitiveDiskAdapter extends MQeDiskFieldsAdapter {

	/**
	 * Resources defined by the version and release of this class constructing the <code>MQeCaseInsensitiveDiskAdapter</code>
	 * Object.
	 * @see com.ibm.mqe.adapters.MQeDiskFieldsAdapter
	 */
	public static short version[] = {2, 0, 2, 6}; //release


   /**
    * Find all files that match the filter supplied.
    * @return The String[]  containing the file or files that match.
    */
   public String[] listMatchingFiles() {
   	// A missing or unreadable directory gives null here, so an empty array is returned instead.
   	String files[] = new File(filePath).list();
      if (files == null) {
         return new String[0];
	      }
      // With no filter every entry is returned as listed, and unlike the parent class zero-length
      // files are neither erased nor dropped.
      if (filter == null || filter.length() == 0) {
         return files;
         }
      Vector v = new Vector();
      for (int i=0; i<files.length; i++) {
         String name = files[i];
         // Both sides are lowercased before the suffix test, so a filter of ".msg" matches
         // "Q1.MSG".
         if  (name.toLowerCase().endsWith(filter.toLowerCase())) {
            v.addElement(name);
            }
         }
      String list[] = new String[v.size()];
      v.copyInto(list);
      return list;
      }
}
