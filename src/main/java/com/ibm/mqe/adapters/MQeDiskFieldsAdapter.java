package com.ibm.mqe.adapters;

import com.ibm.mqe.MQe;
import com.ibm.mqe.MQeAdapter;
import com.ibm.mqe.MQeAttribute;
import com.ibm.mqe.MQeException;
import com.ibm.mqe.MQeExceptionCodes;
import com.ibm.mqe.MQeFields;
import com.ibm.mqe.MQeTrace;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * The Resource Adapter that stores <i>resource</i> in the file system. <p>
 * Each resource is held in its own file below the adapter's directory.
 */
public class MQeDiskFieldsAdapter extends MQeAdapter {

	/**
	 * Resources defined by the version and release of this class constructing the <code>MQeDiskFieldsAdapter</code>
	 * Object.
	 * @see com.ibm.mqe.MQeAdapter
	 */
	public static short version[] = {2, 0, 2, 6}; //release

   /**
    * The selection criteria to have a <code>LIST</code> option return an array of elements, which are the filenames that match
    * the criteria.
    */
   protected String filter = "";

   /**
    * The <code>fileName</code> being used to open, read, write.
    */
   protected String fileName = "";

   /**
    * The <code>filePath</code> being used to place the <code>fileName</code> in.
    */
   protected String filePath = "";

   /**
    * The <code>reading</code> becomes <code>true</code> if this activity is occurring.
    */
   protected boolean reading = false;

   /**
    * The <code>writing</code> becomes <code>true</code> if this activity is occurring.
    */
   protected boolean writing = false;

  /**
    * The number of times to retry a failed read operation.
    */
   private int retryValue = 0;

  /**
    * The format version used when writing files.
    */
   private byte writeFileFormat = 2;

  /**
   * system property that controls the format of the file header information
   */
   private static final String SYSTEM_PROPERTY_NAME_FORMAT = "com.ibm.mqe.adapters.MQeDiskFieldsAdapter.WriteFormatVersion";

  /**
   * the length of the version 2 header written to the file
   */
    private static final int V2_HEADER_LENGTH = 10;

   /**
    * This object is synchronized on when creating directories.
    */
    private static Object mkdirsLock = new Object();



   /**
    * Activate the resource adapter
    */
    public void activate(String privateName, Object _db, Object parms, int index, int defaultBFactor) throws Exception {
		   super.activate(privateName, _db, parms, index, defaultBFactor);

      String tmp = null;

		// Everything after the first ':' in fileId is the directory; with no ':' indexOf gives -1
		// and the whole fileId is used. For example, "MsgLog:data/q1" gives "data/q1".
		filePath = fileId.substring(fileId.indexOf(':') + 1);
      String path = filePath;
		// path is kept without a trailing separator for File, while filePath always ends with one
		// so names can be appended directly.
		if (filePath.endsWith(File.separator)) {
         path = path.substring(0, path.length() - File.separator.length());  //drop the trailing "/"
         }
      else {
         filePath += File.separator;
         }
      File root = new File(path);
      // The lock is static, so adapters activated at the same time do not race while creating
      // shared parent directories.
      synchronized (mkdirsLock) {
         // If creating the directory without the trailing separator fails, a second attempt uses
         // the form with it. Activation is aborted with error 12 only when both attempts fail.
         if(!root.isDirectory() && !root.mkdirs()) { // root doesn't exist
         	root = new File(filePath);
         	if(!root.isDirectory() && !root.mkdirs()) { // root & filePath don't exist
         	throw new MQeException(MQeExceptionCodes.Except_NotAllowed, "mkdirs '" + filePath + "' failed");
      	}
         }
	    }
      //reset file path
      filePath = root.getAbsolutePath() + File.separator;
   	//support file length qos status
		qos.putInt("Size",(int)root.length());

	// Check whether a write file format has been specified
	String s=System.getProperty(this.SYSTEM_PROPERTY_NAME_FORMAT,"2");
	// Unparsable values keep the default of 2, because parseByte throws before the assignment.
	try {
		writeFileFormat=Byte.parseByte(s);
		// Only formats 1 (raw payload) and 2 (10-byte header) are written; any other value falls
		// back to 2.
		if(writeFileFormat > 2 || writeFileFormat < 1) { // supported formats 1 & 2
	          MQeTrace.trace(this, (short) -207, 2L,this.SYSTEM_PROPERTY_NAME_FORMAT, s);
			writeFileFormat=2; // set to the default
		}
	} catch (Exception e) {
	  MQeTrace.trace(this, (short) -206, 1L,this.SYSTEM_PROPERTY_NAME_FORMAT, s);
	}

      tmp = System.getProperty("com.ibm.mqe.MQeAdapter.retries");
      if (null != tmp) {
   	   // This is the number of extra attempts after the first. A non-numeric value throws
   	   // NumberFormatException out of activate.
   	   retryValue = (new Integer(tmp)).intValue();
   	}

      // Ready to go....
      open(null);
	}

   /**
    * Close the resource adapter
    */
    public void close(Object internalPort) throws Exception {
      // Only clears the access flags; no file handle is held between operations.
      reading = false;
      writing = false;
    }

   /**
    * Request the resource adapter to carry out the requested operation.
    * Refer to the base class <code>MQeAdapter.control()</code> for supported options
    * @see com.ibm.mqe.MQeAdapter
    */
    public Object control(Object option, Object parms) throws Exception {
      Object result = null;
      // LIST returns names relative to filePath that end with the current filter.
      if (checkOption(option,"<LIST>")) {
         result = listMatchingFiles();
         }
      else if (checkOption(option,"<FILTER>")) {
         // The filter is also the target name for RENAME, so it must be set before RENAME is
         // issued.
         filter = (String)parms;
         }
      else if (checkOption(option,"<EXISTS>")) {
         // The name is used as given, not resolved against filePath.
         result = new Boolean((new File((String)parms)).exists());
         }
      else if (checkOption(option,"<RENAME>")) {
         File f = new File((String)parms);
         // A rename that does not happen gives error 12.
         if (!f.renameTo(new File(filter))) {
            throw new MQeException(MQeExceptionCodes.Except_NotAllowed,"Rename failed");
            }
         }
      else {
         result = super.control(option,parms);
         }
      return result;
    }

   /**
    * Erase the file/resource carried out the requested operation.
    * Will use the values indicated by the last <code>open()</code> <code>option</code> if <code>option == null</code>
    */
    public void erase(Object option) throws Exception {
	   if (option instanceof String) {
         // Ensure we do not permit escape sequences
         String doc = (String) option;
         // Names containing a separator are refused, so erase can only delete files directly
         // inside filePath.
         if (doc.indexOf(File.separator) > -1) {
            throw new MQeException(MQeExceptionCodes.Except_Syntax,"Not allowed");
            }
         MQeTrace.trace(this, (short) -200, 2097152L,filePath, doc);
			File f = new File(filePath + doc);
			// A missing file also fails delete and gives error 12.
			if(!f.delete()) {
            throw new MQeException(MQeExceptionCodes.Except_NotAllowed,"Erase failed");
	      	}
         }
      else {
         throw new MQeException(MQeExceptionCodes.Except_NotSupported,"Not supported");
         }
    }

   /**
    * Find all files that match the filter criteria supplied.
    * Zero length files are erased and left out of the result.
    * @return The String[]  containing elements that appear to be filenames, these filenames match their criteria.
    */
   public String[] listMatchingFiles() {
		String files[] = null;
		File f = new File(filePath);
 		String names[] = f.list();
 		if (names!=null) {
			Vector v = new Vector();
        	boolean passed = false;
        	for (int i=0; i<names.length; i++) {
            String n = names[i];
            passed = false;
            // A null or empty filter passes every name; otherwise the suffix match is
            // case-sensitive.
            if (filter==null || filter.length()==0) {
               passed = true;
               }
            else if (n.endsWith(filter)) {
               passed = true;
	         	}
				// Check for 0 length files
				String tmpFile = filePath+n;
            File tmpF = new File(tmpFile);
				// Zero-length files are erased whether or not they match the filter, and a failed
				// erase is ignored.
				if (tmpF.length()==0) {
               try {
            		this.erase(n);  //if 0-length file, then erase it
               	}
               catch (Exception e) {
                  }
               passed = false;
					}
            if (passed) {
               v.addElement(n);
              }
           }
		   files = new String[v.size()];
	      if (v.size() > 0) {
            v.copyInto(files);
	  		}
         MQeTrace.trace(this, (short) -212, 2097152L,new Integer(files.length), filePath, filter, new Integer(files.length));
			}
		else {
         // A null list means the directory is missing or unreadable; an empty array is returned
         // instead.
         MQeTrace.trace(this, (short) -210, 2097152L,filePath);
			files = new String[0];
	   	}
	   return files;
	}

   /**
    * Open the resource adapter
    * Will use the values indicated by the last <code>open()</code> if <code>option == null</code>
    */
    public void open(Object option) throws Exception {
      // The flags are cleared first and then recomputed below from the current option.
      close(null);
	   // A non-String option leaves fileName null.
	   fileName = null;
      if (option instanceof String) {
         fileName = (String)option;
         MQeTrace.trace(this, (short) -201, 2097152L,filePath, fileName);
   		File f = new File(filePath+fileName);
   		qos.putInt("Size",(int)f.length());
         }

      // UPDATE grants both read and write access.
      reading = checkOption("<READ>") || checkOption("<UPDATE>");
      writing = checkOption("<WRITE>") || checkOption("<UPDATE>");
   }

   /**
    * Read the requested object from the storage.
    * Will use the values indicated by the last <code>open()</code> <code>option</code> if <code>option == null</code>
    */
    public synchronized Object readObject(Object option) throws Exception {
		Object result = null;
      if (reading) {
         // Search mode: every matching file is opened in turn, which also changes fileName, and
         // the first whose fields include the given fields is returned.
         if (option instanceof MQeFields) { // List of files and search within for the MQeFields object
            String files[] = listMatchingFiles();
            int count = 0;
				for (int x=0; x<files.length; x++) {
			      fileName = files[x];
			      open(fileName);
		         // Each file gets retryValue + 1 attempts; a successful read sets count to 0 to
		         // leave the loop.
		         count = retryValue + 1;
		         do {
		            try {
		               MQeFields fields = (MQeFields) readObject(null);  	// Usual read
		               count = 0;
		               if (fields.includes((MQeFields) option)) {
                        MQeTrace.trace(this, (short) -202, 2097152L,fileName);
		                  return fields;
		                  }
  	                  }
		            catch (Exception e) {
			            // Once the attempts for one file are used up, the exception ends the whole
			            // search instead of moving on to the next file.
			            --count;
                     MQeTrace.trace(this, (short) -205, 32769L,e);
			            if (0 == count) {
                        MQe.log((byte) 1, 700, e.toString());
			               throw e;
			               }
			            }
			         } while (count != 0);
			      }
  	         // Reached only when no file matches; error 6.
  	         throw new MQeException(MQeExceptionCodes.Except_NotFound,"No match");
            }
         else {
            File f = new File(filePath+fileName);
            // The buffer is sized from the file length cast to int, so the whole file is read in
            // one readFully.
            byte contents[] = new byte[(int)f.length()];
            FileInputStream fis = null;
            // Only opening the stream is retried; a failure in readFully is not.
            int count = retryValue + 1;
            do {
               try {
			         fis = new FileInputStream(f);
                  count = 0;
                  }
              catch (Exception e) {
   				   --count;
                  if (0 == count) {
                     MQe.log((byte) 1, 700, e.toString());
			           throw e;
                     }
                  }
               } while (count != 0);
			   DataInputStream dis = new DataInputStream(fis);
			   try {
			      dis.readFully(contents);
			      }
			   finally {
			      dis.close();
			      }
            qosIncrement("BytesRead",contents.length);
            MQeFields fields = null;
            // Format 1 means no valid header, so the whole file is the encoded fields.
            if ( MQeDiskFieldsAdapter.getDataFormat(contents) == 1) {       // no header, the whole file is the data
               fields = MQeFields.reMake(attributeDecode(contents), null);
	            }
            else {
	            //don't let possible environment header info corrupt our reading
               int payloadLength = MQe.byteToInt(contents,6);
	            byte payload[] = new byte[payloadLength];
               System.arraycopy(contents,V2_HEADER_LENGTH,payload,0,payloadLength);
	            try {
				       // If the payload fails to decode, the whole file is decoded instead. This
				       // covers a headerless file that happens to pass the header check.
				       fields = MQeFields.reMake(attributeDecode(payload), null);
               }
	            catch (Exception e) {
	               //fall back to decoding the whole file
		            fields = MQeFields.reMake(attributeDecode(contents), null);
               }
      		}
            result = fields;
            MQeTrace.trace(this, (short) -203, 2097152L);
            }
         }
      else {
        throw new MQeException(MQeExceptionCodes.Except_NotSupported, "Not supported");
        }
      return result;
	}

   /**
    * Return status on the resource adapter
    * Will use the values indicated by the last <code>open()</code> <code>option</code> if <code>option == null</code>
    */
    public String status(Object option) throws Exception {
		String result = "";
      if (checkOption(option, "<FILTER>")) {
         result = filter;
         }
      else if (checkOption(option, "<FILENAME>")) {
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
    public synchronized void writeObject(Object option, Object pobject) throws Exception {
    MQeTrace.trace(this, (short) -208, 4L);

      // Writing needs write access and an MQeFields object; anything else gives error 2.
      if(writing && pobject instanceof MQeFields) {
            // Do the usual write
         byte contents[] = attributeEncode(((MQeFields)pobject).dump());
      	// Size and BytesWritten count only the encoded payload, not the 10-byte header.
      	qos.putInt("Size",contents.length);
			File f = new File(filePath+fileName);
        // Format 1 always syncs, whatever isSyncToDiskEnabled returns.
        if(writeFileFormat==1) {
    			FileOutputStream fos = new FileOutputStream(f);
    			try {
    			   fos.write(contents);
    			   fos.getFD().sync();
    			   }
    			finally {
    			   fos.close();
    			   }
         }
         else {

        // V2 disk file layout:
        // 00 cf de af  (marker)  02 (version)  00 (pad)
        // followed by the 4 byte payload length starting at offset 6
        // and then the payload itself

          int queueLength = 0;
          byte[] queueLengthValue = null;
          byte[] allDataArray = null;
          int markerPosition = 0;

          // get the length and header information from the message encoding
          queueLength = contents.length;
          queueLengthValue = MQe.intToByte(queueLength);
          // For example, 200 encoded bytes give a 210-byte buffer.
          allDataArray = new byte[queueLength + V2_HEADER_LENGTH];

          // write the header and length
          allDataArray[markerPosition++] = (byte)0x00;
          allDataArray[markerPosition++] = (byte)0xcf;
          allDataArray[markerPosition++] = (byte)0xde;
          allDataArray[markerPosition++] = (byte)0xaf;
          allDataArray[markerPosition++] = (byte)0x2;   // version 2
          allDataArray[markerPosition++] = (byte)0x0; // pad
          allDataArray[markerPosition++] = queueLengthValue[0];
          allDataArray[markerPosition++] = queueLengthValue[1];
          allDataArray[markerPosition++] = queueLengthValue[2];
          allDataArray[markerPosition++] = queueLengthValue[3];

          // write the message data
          System.arraycopy(contents, 0, allDataArray ,markerPosition, queueLength);

    	    // "rw" mode does not truncate an existing file, so older bytes past the new data may
    	    // remain. Readers use the length at offset 6, not the file size.
    	    RandomAccessFile qf = new RandomAccessFile(f, "rw");
          try {
             //always write at head of file
             qf.seek(0);   // force position to start of file
             qf.write(allDataArray);
             // subclasses may disable the sync through isSyncToDiskEnabled()
             if (isSyncToDiskEnabled()) {
                qf.getFD().sync();
                }
             }
          finally {
             qf.close();
             }
         }
			qosIncrement("BytesWritten",contents.length);
         MQeTrace.trace(this, (short) -204, 8L);
         }
      else {
         throw new MQeException(MQeExceptionCodes.Except_NotSupported,"Not supported");
         }
	}

   /**
    * Checks whether a disk sync is requested - this can be overridden to disable disk sync behaviour
    */
    protected boolean isSyncToDiskEnabled() {
        // Subclasses return false to skip the sync after format 2 writes.
        return(true);
    }
   /**
    * Returns the version number of the header attached to the disk based
    * persistent store. If a version number of 1 is returned then it
    * indicates that there is no header. If this is the case then the
    * array of bytes passed in has to be interpretted as a just a byte
    * array containing the saved message.
    */
    private static byte getDataFormat (byte[] buffer) {
        byte returnVal=1;
        // A valid header needs the six fixed bytes and a length from 2 up to the number of bytes
        // after the header. For example, a 50-byte buffer with length 40 is format 2, but with
        // length 45 it is format 1.
        if(buffer.length >=V2_HEADER_LENGTH) {
            if(0==buffer[0] && (byte)0xcf== buffer[1] && (byte)0xde== buffer[2] && (byte)0xaf== buffer[3] && 0x2== buffer[4] && 0x00== buffer[5]) {
                // so far so good we have a header, retrieve the length
                int payloadLength = MQe.byteToInt(buffer,6);
                if(payloadLength <= (buffer.length - V2_HEADER_LENGTH) && payloadLength >= 2) {
                    returnVal=buffer[4];
                }
            }
        }
        return returnVal;
    }

    /**
     * Help recast the parameter to a more useful class type.
     */
    protected MQeAttribute getAttribute() {
    	// Throws ClassCastException if parameter is not an MQeAttribute.
    	return (MQeAttribute)parameter;
    }
}
