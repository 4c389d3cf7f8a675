package com.ibm.mqe.adapters;

import com.ibm.mqe.MQe;
import com.ibm.mqe.MQeAdapter;
import com.ibm.mqe.MQeException;
import com.ibm.mqe.MQeExceptionCodes;
import com.ibm.mqe.MQeFields;
import com.ibm.mqe.MQeTrace;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The Resource Adapter that stores <i>resource</i> in memory. <p>
 */
public class MQeMemoryFieldsAdapter extends MQeAdapter {

	/**
	 * Resources defined by the version and release of this class constructing the <code>MQeMemoryFieldsAdapter</code>
	 * Object.
	 * @see com.ibm.mqe.MQeAdapter
	 */
	public static short version[] = {2, 0, 2, 6}; //release

   /**
    * The <code>fileName</code> being used to open, read, write.
    */
   protected String fileName="";

   /**
    * The <code>filePath</code> being used to place the <code>fileName</code> in.
    */
   protected String filePath="";

   /**
    * The selection criteria to have a <code>LIST</code> option return an array of elements, these are the filenames that match the
    * criteria.
    */
   protected String filter = "";

   /**
    * Indicates the directory this will be written to
    */
   protected Hashtable path = null;

   /**
    * Indicates if the adapter is in the substate -
    * ready for reading.
    */
   protected boolean reading = false;

   /**
    * Indicates if the adapter is in the substate -
    * ready for writing.
    */
   protected boolean writing = false;

   /**
    * All the directories available
    */
   private static Hashtable directory = new Hashtable();

   /**
    * Lock for creating entries in the directory table
    */
   private static String lock = new String();

   /**
    * Activate the resource adapter
    */
    public void activate(String privateName, Object _db, Object parms, int index, int defaultBFactor) throws Exception {
       super.activate(privateName, _db, parms, index, defaultBFactor);

		// As in the disk adapter, the text after the first ':' in fileId is the key. It is not
		// normalised, so "a/b" and "a/b/" are different directories.
		filePath = fileId.substring(fileId.indexOf(':') + 1);
   	//support file length qos status
		qos.putInt("Size",-1);
		// Look up the hashtable that represents the directory for the specified filePath
      path = (Hashtable) directory.get(filePath);
      open(null);
      // Any adapter creates a missing directory entry, as the disk adapter creates its directory.
      if(path==null) {
         // create a new directory entry, unless another adapter made it since the look up
         synchronized(lock) {
            path = (Hashtable) directory.get(filePath);
            if (path == null) {
               path = new Hashtable();
               // The table is static, so every adapter in the process with the same filePath shares
               // these entries.
               directory.put(filePath, path);
               }
            }
        }
	}

   /**
    * Close the resource adapter
    */
    public void close(Object internalPort) throws Exception {
      reading = false;
      writing = false;
    }

   /**
    * Request the resource adapter to carry out the requested operation.
    * Refer to the base class <code>MQeAdapter.control()</code> for supported options
    * @see com.ibm.mqe.MQeAdapter
    */
    public Object control(Object option, Object value) throws Exception {
      Object result = null;
      if (checkOption(option,"<LIST>")) {
         Vector v = new Vector();
         String name = null;

         // Always matches if we have no filter

         Enumeration keyList = path.keys();
         // Hashtable enumeration order is unspecified, so the returned list is unordered.
         while (keyList.hasMoreElements()) {
            name = (String)keyList.nextElement();
            // Empty keys are skipped; the filter is a case-sensitive suffix match.
            if (name != null && name.length() != 0) {
               if (filter == null || filter.length() == 0) {
                  v.addElement(name);
                  }
               else {
                  if (name.endsWith(filter)) {
                     v.addElement(name);
                     }
                  }
               }
            }
         String list[] = new String[v.size()];
         v.copyInto(list);
         result = list;
         }
      else if (checkOption(option,"<FILTER>")) {
         filter = (String)value;
         }
      else if (checkOption(option,"<EXISTS>")) {
         boolean exists = false;
         Hashtable h = null;
         String name = (String)value;

         // A name ending with the separator asks about a directory. Otherwise it is split at the
         // last separator, so "q/a/m1" gives parent "q/a/" and entry "m1"; with no separator the
         // parent is "" and the whole name is the entry.
         if(name.endsWith(MQe.fileSeparator())) {
            exists = directory.containsKey(name);
            }
         else {
            // Only the first character of the separator string is searched for.
            int lastSepIndex = name.lastIndexOf(MQe.fileSeparator().charAt(0));
            String parent = name.substring(0,lastSepIndex+1);
            String last = name.substring(lastSepIndex+1);

            if(directory.containsKey(parent)) {
               h = (Hashtable) directory.get(parent);

               // Now check last in h
               exists = h.containsKey(last);
               }
            }
         result = new Boolean(exists);
         }
      else if (checkOption(option,"<RENAME>")) {
         // value must name an existing entry, because a missing one gives null, which
         // Hashtable.put rejects with NullPointerException. The new key is the current filter.
         Object object = path.get(value);
         path.put(filter, object);
         path.remove(value);
       }
      else {
         result = super.control(option,value);
         }
      return result;
    }

   /**
    * Erase the file/resource.
    * Will use the values indicated by the last <code>open()</code> <code>option</code> if <code>option == null</code>
    */
    public void erase(Object option) throws Exception {
	   if (option instanceof String) {
         // Names containing a separator are refused; removing an absent name does nothing.
         if (((String) option).indexOf(MQe.fileSeparator()) > -1) {
            throw new MQeException(MQeExceptionCodes.Except_Syntax,"Not allowed" + " - "+option);
            }
         MQeTrace.trace(this, (short) -300, 2097152L,filePath, option);
         path.remove(option);
            }
      else {
         throw new MQeException(MQeExceptionCodes.Except_NotSupported,"Not supported");
         }
    }

   /**
    * Open the resource adapter
    * Will use the values indicated by the last <code>open()</code> if <code>option == null</code>
    */
    public void open(Object option) throws Exception {
		// Unlike the disk adapter, the flags are not cleared first, but both are recomputed below.
		fileName = null;
	   if (option instanceof String) {
		 fileName = (String)option;
         MQeTrace.trace(this, (short) -301, 2097152L,filePath, fileName);
   	     qos.putInt("Size",-1);
   		 }

      reading = checkOption("<READ>") || checkOption("<UPDATE>");
      writing = checkOption("<WRITE>") || checkOption("<UPDATE>");
   }

   /**
    * Read the requested object from the storage.
    * Will use the values indicated by the last <code>open()</code> <code>option</code> if <code>option == null</code>
    */
    public Object readObject(Object option) throws Exception {
      Object result = null;
      if (reading) {
	    if (option instanceof MQeFields) {

         // Entries are tried in unspecified order, and the first whose fields include the given
         // fields is returned.
         Enumeration enumerator = path.keys();
         MQeFields fields;
			while (true) {
           if (enumerator.hasMoreElements()) {
    	        fields = (MQeFields) path.get(enumerator.nextElement());
    	        }
           else {
				  // No match gives error 6.
				  throw new MQeException(MQeExceptionCodes.Except_NotFound,"No match");
              }
           if(fields.includes((MQeFields) option)) {
			     break;
              }
		   	}
         MQeTrace.trace(this, (short) -302, 2097152L,fileName);
         // A deep copy is returned so the caller cannot change the stored entry.
         result = fields.deepCopy();
			}
		 else {
		  // fileName must name a stored entry; otherwise get returns null and deepCopy fails.
		  MQeFields fields = (MQeFields) path.get(fileName);
          MQeTrace.trace(this, (short) -303, 2097152L,fields);
          result = fields.deepCopy ();
          }
		 }
		else {
          throw new MQeException(MQeExceptionCodes.Except_NotSupported,"Not supported");
		   }
      return result;
	}

   /**
    * Return status on the resource adapter
    * Will use the values indicated by the last <code>open()</code> <code>option</code> if <code>option == null</code>
    */
    public String status(Object option) throws Exception {
		String result = "";
      if (checkOption(option, "<FILENAME>")) {
         result = fileName;
         }
      else {
         result = super.status(option);
      	}
		return result;
	}

   /**
    * Write the requested object.
    * Will use the values indicated by the last <code>open()</code> <code>option</code> if <code>option == null</code>
    */
    public void writeObject(Object option, Object pobject) throws Exception {
      if (writing  &&  pobject instanceof MQeFields) {  // store a copy of the object under the current fileName
	     // A deep copy is stored so later changes by the caller do not alter it; an existing entry
	     // with the same name is replaced.
	     path.put(fileName, ((MQeFields)pobject).deepCopy());
         MQeTrace.trace(this, (short) -304, 2097152L,pobject);
		}
      else {
         throw new MQeException(MQeExceptionCodes.Except_NotSupported,"Not supported");
         }
	}
}
