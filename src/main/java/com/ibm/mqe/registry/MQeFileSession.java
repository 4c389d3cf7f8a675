package com.ibm.mqe.registry;

import com.ibm.mqe.MQe;
import com.ibm.mqe.MQeAdapter;
import com.ibm.mqe.MQeException;
import com.ibm.mqe.MQeExceptionCodes;
import com.ibm.mqe.MQeFields;
import com.ibm.mqe.MQeTrace;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Manages files on disk for use by a Registry.
 *
 * Arguments on Registry call
 *
 * DirName<String> Representing the directory where the Registry resides on disk
 * Adapter<String> Representing the fully qualified name of the adapter class to use
 */    
class MQeFileSession extends MQe implements MQeRegistrySession {


	/**
	* Version identifier for release
	*/

	public static short[] version = { 2, 0, 2, 6 };


	/**
	* Base directory used for the Registry
	*/

	String baseDirName = null;

		
	/**
	* File type used for Entry stores
	*/

	private final static String fileType = ".MQeReg";

	
	/**
	* Name of adapter class to be used to request file access
	*/
	Class adapterClass = null;


	/**
	* List of active adapters for the Registry
	*/

	Hashtable adapters = new Hashtable(10);


	/**
	* Name of adapter class to be used for adapter type if not indicated on open
	*/
	static String defAdapterType = "com.ibm.mqe.adapters.MQeDiskFieldsAdapter";


	static {
		// On CLDC platforms the default adapter class is replaced before any session opens.
		if (MQe.isCLDC()) {
			defAdapterType = "com.ibm.mqe.adapters.MQeMidpFieldsAdapter";
		} 
	}


	/**
	* Access lock to serialise all file system operations
	*/

	static Hashtable lockTable = new Hashtable(10);
	/**
	 * Shared per registry directory through lockTable and null until open_sp() succeeds. The
	 * methods that synchronize on it must not be called before a successful open.
	 */
	Object lockObject = null;
		

	/**
	* Open a Registry for access
	*
	* @param registry Registry object to be opened
	*
	* @exception com.ibm.mqe.MQeException File system or adapter failure 
	*/

	public void open_sp(MQeRegistry registry) throws MQeException {
		// Any failure while opening is reported as MQeException 304 carrying the original message
		// text.
		try {
			/*
			 * Open up the Registry files
			 */
			baseDirName = registry.initParms.getAscii("DirName").trim();
			
			/*
			 * Make sure that the dir name ends in a system file separator character
			 */
			if (!baseDirName.endsWith("/") && !baseDirName.endsWith("\\")) {
				// Example: DirName "data" and registry "Reg" give "data/Reg/" when the separator
				// is "/". A name already ending in "/" or "\" gets no second separator.
				baseDirName = baseDirName + MQe.fileSeparator();
			}
			
			baseDirName = baseDirName + registry.getRegistryName() + MQe.fileSeparator();
			String type;
			if (registry.initParms.contains("Adapter")) {
				type = registry.initParms.getAscii("Adapter");
			}
			else {
				type = defAdapterType;
			}
			/*
			 * Create an adapter
			 */
			adapterClass = MQe.loadClass(type,true);
			MQeAdapter a = (MQeAdapter) adapterClass.newInstance();
			/*
			 * Activate it to create / open the Entries directory
			 */
			MQeTrace.trace(this,(short)-21800,2097152L,type);
			activateAdapter(a, baseDirName);
			/*
			 * Set the lock object for this Registry directory
			 */
			String objectName = baseDirName.toLowerCase();
			synchronized(lockTable) {
				lockObject = lockTable.get(objectName);
				if (lockObject == null) {
					// The first session for a directory registers the key string itself as the
					// lock. Later sessions reuse that instance, which serializes their file
					// operations.
					lockTable.put(objectName,objectName);
					lockObject = objectName;
				}
			}
			// Must follow the lock setup, because read_sp() synchronizes on lockObject.
			checkPin(registry.getRegistryName(),registry.initParms);
		}
		catch(Exception e) {
			MQeTrace.trace(this,(short)-21801,1L,e.getMessage());
			throw new MQeException(MQeExceptionCodes.Except_Reg_OpenFailed,"Registry Open Failed","Msg="+e.getMessage());
		}
	}

	/**
	 * Checks that the Registry is of the right type: an "EntityId" entry with the
	 * Registry name indicates a Registry that cannot be opened as a File Registry
	 */
	void checkPin(String name, MQeFields initParms) throws Exception {

		// read_sp() returns null for a missing entry, so only an existing EntityId entry rejects
		// the open. open_sp() wraps the failure as code 304.
		if (name != null) {
			MQeFields node = read_sp("EntityId",name);
			if (node != null) {
				throw new Exception("Wrong type of Registry");
			}
		}
	}

	/**
	 * For MQeRegistrySession interface conformance, not used for File Search Registry Session
	 */
	public boolean hasPIN_sp() {
		return false;
	}

	/**
	 * For MQeRegistrySession interface conformance, not used for File Search Registry Session
	 */
	public boolean isSecure_sp() {
		return false;
	}



	/**
	* Close the open Registry. 
	*/
	public void close_sp() {
		// Deactivates every cached adapter. The lockTable entry for the directory is kept for
		// other sessions.
		Enumeration e = adapters.keys();
		while(e.hasMoreElements()) {
			String s = (String) e.nextElement();
			removeAdapter(s);
		}
	}

	/**
	 * For MQeRegistrySession interface conformance, not used for File Search Registry Session
	 */

	public void cleanUp_sp(String dirName) throws MQeException {

	}

	
	/**
	* Create a new Entry on disk
	*
	* @param dirName<String> Directory name containing the entry from which information is required (e.g. /MQM/Nodes) 
	* @param entryName<String> Name of the entry for which information is required
	* @param replyFields<MQeFields> Information to be stored
	*
	* @exception com.ibm.mqe.MQeException File system or adapter failure 
	*/

	public void createEntry_sp(String dirName, String entryName, MQeFields replyFields) throws Exception {
		// Entries live at baseDirName + dirName + separator + entryName + ".MQeReg".
		String name = baseDirName + dirName + MQe.fileSeparator();

		// The existence check and the write share one lock, so two sessions cannot both create the
		// same entry.
		synchronized(lockObject) {

			/*
			 * Check that it does not already exist
			 */
			if (entryExists(name,entryName + fileType)) {
				MQeTrace.trace(this,(short) -21802,2L,dirName,entryName);
				throw new MQeException(MQeExceptionCodes.Except_Reg_AlreadyExists,"Entry already exists","Name="+dirName+"/"+entryName);
			}
			/*
			 * Activate the adapter
			 */
			MQeAdapter a = getAdapter(name);
			activateAdapter(a, name);
			/*
			 * Open the entry
			 */
			a.open(entryName + fileType);
			a.writeObject(null, replyFields);
			a.close(null);
		}
	}
	

	/**
	* Delete from disk the named entry 
	*
	* @param dirName<String> Directory name containing the entry from which information is required (e.g. /MQM/Nodes) 
	* @param entryName<String> Name of the entry for which information is required
	*
	* @exception com.ibm.mqe.MQeException File system or adapter failure 
	*/
	public void deleteEntry_sp(String dirName, String entryName) throws Exception {
		String name = baseDirName + dirName + MQe.fileSeparator();
		synchronized(lockObject) {
			/*
			 * Check that it exists
			 */
			if (!entryExists(name,entryName + fileType)) {
				MQeTrace.trace(this, (short) -21803,2097152L,dirName,entryName);
				throw new MQeException(MQeExceptionCodes.Except_Reg_DoesNotExist,"Entry does not exist","Name="+entryName);
			}
			/*
			 * Activate the adapter
			 */
			MQeAdapter a = getAdapter(name);
			activateAdapter(a, name);
			/*
			 * Delete the entry
			 */
			a.erase(entryName + fileType);
			/*
			 *   If there are no entries remaining then delete the entries directory also
			 */
			try {
				// A null filter lists every file in the directory, not only .MQeReg entries. The
				// directory is removed only when it is completely empty.
				a.control("<FILTER>", null);
				String [] list = (String[])a.control("<LIST>", null);
				if (list.length == 0) { // no more entries
					a.erase(name);
					removeAdapter(name);
				}
			}
			catch(Exception e) {
				/*
				 *  Tidy up errors are not fatal
				 */
			}
		}
	}

	
	/**
	* Read from disk the named entry 
	*
	* @param dirName<String> Directory name containing the entry from which information is required (e.g. /MQM/Nodes) 
	* @param entryName<String> Name of the entry for which information is required
	*
	* @exception com.ibm.mqe.MQeException File system or adapter failure 
	*
	* @return MQeFields<MQeFields> that has been saved
	*/
	public MQeFields read_sp(String dirName, String entryName) throws Exception {
		// A missing entry returns null after a trace and does not throw.
		String name = baseDirName + dirName + MQe.fileSeparator();
		MQeFields replyFields=null;

		synchronized(lockObject) {
			/*
			 * Check that it exists
			 */
			if (entryExists(name,entryName + fileType)) {
				/*
				 * Activate the adapter
				 */
				MQeAdapter a = getAdapter(name);
				activateAdapter(a, name);
				/*
				 * Read the entry
				 */
				a.open(entryName + fileType);
				replyFields = (MQeFields)a.readObject(null);
				a.close(null);
			} 
			else {
				MQeTrace.trace(this, (short) -21804,2097152L,dirName,entryName);
			}
		}
		return replyFields;
	}

	
	/**
	* List entries in the given directory and return as an array of names 
	*
	* @param dirName<String> Directory name containing the entries to be listed
	*
	* @return String[]
	* 
	* @exception com.ibm.mqe.MQeException File system or adapter failure 
	*/
	public String[] list_sp(String dirName) throws Exception {
		String name = baseDirName + dirName + MQe.fileSeparator();

		/*
		 * Does the directory exist
		 */
		String names[];
		synchronized(lockObject) {
			// A missing directory yields an empty array rather than an error.
			if (directoryExists(name)) {
				/*
				 * Activate the adapter
				 */
				MQeAdapter a = getAdapter(name);
				activateAdapter(a, name);

				/*
				 * Get only relevent files
				 */
				a.control("<FILTER>", fileType);
				/*
				 * List the entries
				 */
				names = (String[])a.control("<LIST>", null);

				/*
				 * Strip off the .MQeReg suffix for returning to the caller
				 */

				int fileLen = fileType.length();
				// Strips the 7-character ".MQeReg" suffix, so "Node1.MQeReg" becomes "Node1".
				for(int i=0; i<names.length; i++) {
					String orig = names[i];
					names[i]=orig.substring(0,orig.length()-fileLen);
				}
			}
			else {
				names = new String[0];
			}
		}
		return names;
	}

	
	/**
	* List entries and return as an MQeFields fields set  
	*
	* @param dirName<String> Directory name containing the entries to be listed
	*
	* @return MQeFields containing MQeFields for each entry read
	* 
	* @exception com.ibm.mqe.MQeException File system or adapter failure 
	*/
	public MQeFields search_sp(String dirName) throws Exception {
		// list_sp() takes the same lock again. Calling it inside this block keeps the listing and
		// the reads consistent. Results are keyed by entry name.
		synchronized(lockObject) {
			/*
			 * Get the list of names
			 */
			String names[] = list_sp(dirName);
			MQeFields fields = new MQeFields();

			/*
			 * Read in all entries
			 */
			if (names != null && names.length > 0) {
				String name = baseDirName + dirName + MQe.fileSeparator();
				/*
				 * Activate the adapter for all entries to be listed
				 */
				MQeAdapter a = getAdapter(name);
				activateAdapter(a, name);
				for(int i=0; i<names.length; i++) {
					String ns = names[i];
					a.open(ns + fileType);
					MQeFields replyFields = (MQeFields)a.readObject(null);
					fields.putFields(ns,replyFields);
				}
				a.close(null);

			}
			return fields;
		}
	}
	
	
	/**
	* Update the named entry in the given directory with the supplied information, if it exists
	*
	* @param dirName<String> Directory name containing the entry to be updated
	* @param entryName<String> Name of the entry for which information is required
	* @param replyFields<MQeFields> Information to be used for the update
	*
	* @return boolean indicating whether the update operation was performed
	* 
	* @exception com.ibm.mqe.MQeException File system or adapter failure 
	*/
    public boolean update_sp(String dirName, String entryName, MQeFields replyFields) throws Exception {
		String name = baseDirName + dirName + MQe.fileSeparator();
		synchronized(lockObject) {
			/*
			 * Check that it exists
			 */
			if (entryExists(name,entryName + fileType)) {
				/*
				 * Activate the adapter
				 */
				MQeAdapter a = getAdapter(name);
				activateAdapter(a, name);
				/*
				 * Read the entry and update with new information
				 */
				a.open(entryName + fileType);
				// The stored fields are read first and replyFields is copied onto them, so the
				// merged set is what gets written back.
				MQeFields tempFields = (MQeFields)a.readObject(null);
				tempFields.copy(replyFields,true);
				a.writeObject(null, tempFields);
				a.close(null);
				return true;
			} 
			else {
				MQeTrace.trace(this, (short) -21805,2097152L,dirName,entryName);
				// A missing entry is reported by the return value, not by an exception.
				return false;
			}
		}
	}
	

	/**
	* Rename the named entry with the one supplied 
	*
	* @param dirName<String> Directory name containing the entry
	* @param oldName<String> Name of the old entry
	* @param newName<String> Name to which the entry is to be changed
	* 
	* @exception com.ibm.mqe.MQeException File system or adapter failure 
	*/
	public void rename_sp(String dirName, String oldName, String newName) throws Exception {
		String name = baseDirName + dirName + MQe.fileSeparator();
		String oldFileName = name + oldName + fileType;
		String newFileName = name + newName + fileType;

		synchronized(lockObject) {
			/*
			 * Does the old name exist
			 */
			if (entryExists(name,oldName + fileType)) {
				// An existing target is an error with code 302. A missing source is only traced and
				// the method returns normally.
				if (entryExists(name,newName + fileType)) {
					MQeTrace.trace(this, (short) -21806,1L,newName);
					throw new MQeException(MQeExceptionCodes.Except_Reg_AlreadyExists,"Error renaming entry","Name="+newName+";Msg=already exists");
				}
				/*
				 * Get the adapter
				 */
				MQeAdapter a = getAdapter(name);
				// The new file name is handed over through the filter before the rename command, which
				// takes the old name.
				a.control("<FILTER>", newFileName);
				a.control("<RENAME>", oldFileName);
			}
			else {
				MQeTrace.trace(this,(short) -21807,2097152L,oldName);
			}
		}
		return;
	}

	/**
	 * No certificate check applies to a file registry.
	 */
	public void checkCertificate(MQeRegistry registry) throws MQeException {
	}

	public void resetPIN_sp(String pin, String change) throws MQeException {
		// PIN and key operations are refused with code 2.
		throw new MQeException(MQeExceptionCodes.Except_NotSupported,"ResetPIN() not supported by File Registry");
	}


	public byte[] crtKeyDec_sp(byte[] input) throws MQeException {
		throw new MQeException(MQeExceptionCodes.Except_NotSupported,"CRTKeyDec() not supported by File Registry");
	}

	public byte[] crtKeySign_sp(byte[] input) throws MQeException {
		throw new MQeException(MQeExceptionCodes.Except_NotSupported,"CRTKeySign() not supported by File Registry");
	}


	/**
	 ** Utility functions
	 **/


	/**
	 * Function to determine whether an entry exists on disk
	 *
	 * @param dirName<String> Directory name containing the entry
	 * @param entryName<String> Name of the entry to be verified
	 *
	 * @exception com.ibm.mqe.MQeException File system or adapter failure 
	 *
	 * @return boolean indicating whether entry exists or not
	 */
	private boolean entryExists(String dirName, String entryname) throws Exception {
		// The directory is checked first, and the entry check then passes the full path.
		boolean b = directoryExists(dirName);
		if(b) {
			MQeAdapter a = getAdapter(dirName);
        	activateAdapter(a,dirName);
        	b = ((Boolean)a.control("<EXISTS>",(dirName + entryname))).booleanValue();
		}
		return b;
	}

	
	/**
	 * Function to determine whether a directory exists on disk for the entry
	 *
	 * @param dirName String Directory name containing the entry
	 *
	 * @exception com.ibm.mqe.MQeException File system or adapter failure 
	 *
	 * @return boolean indicating whether directory exists or not
	 */
	private boolean directoryExists(String dirName) throws Exception {
		MQeAdapter a = getAdapter(dirName);
		return ((Boolean)a.control("<EXISTS>",dirName)).booleanValue();
	}
	
	/**
	 * Function to obtain an MQeAdapter for a given file system name
	 *
	 * @param dirName <String> Name of the file / directory to which access is needed
	 *
	 * @exception com.ibm.mqe.MQeException File system or adapter failure 
	 *
	 * @return MQeAdapter indicating the adapter to be used
	 */

	private synchronized MQeAdapter getAdapter(String dirName) throws Exception {
		// A new instance is not cached here. Callers must activate it with activateAdapter(),
		// which caches it under dirName.
		MQeAdapter a = (MQeAdapter) adapters.get(dirName);
		if (a == null) {
			a = (MQeAdapter) adapterClass.newInstance();
		}
		return a;
	}
	
	
	/**
	 * Function to remove and deactivate the MQeAdapter for a given file system name
	 *
	 * @param dirName <String> Name of the file / directory to delete adapter for
	 */

	
	private synchronized void removeAdapter(String dirName) {
		// Does nothing if no adapter is cached for dirName.
		MQeAdapter a = (MQeAdapter) adapters.remove(dirName);
		/*
		 * Deactivate the adapter
		 */
		if (a != null) {
			a.deActivate();
		}
		a = null;
	}

	
	/**
	 * Function to activate an MQeAdapter for a given file system name
	 *
	 * @param a <MQeAdapter> Adapter for which activation is to occur
	 * @param dirName<String> Name of the file / directory to which access is needed
	 *
	 * @exception com.ibm.mqe.MQeException File system or adapter failure 
	 */

	private synchronized void activateAdapter(MQeAdapter a, String dirName) throws Exception {
		// Every call activates again and replaces the cached adapter for dirName.
		a.activate(("."+":"+dirName),null,"<UPDATE>",0,0);
		adapters.put(dirName,a);
	}

}
/* end-of-MQeFileSession.java */
