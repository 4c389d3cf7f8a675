package com.ibm.mqe.registry;

import com.ibm.mqe.MQeException;
import com.ibm.mqe.MQeFields;

/**
 * An open registry: the operations on its entries.
 */
public interface MQeRegistrySession
{
  /**
   * Version of this interface.
   */
  short[] version = {2, 0, 2, 6};

  /**
   * Opens the registry.
   *
   * @param registry the registry to open
   * @exception MQeException if it cannot be opened
   */
  void open_sp(MQeRegistry registry) throws MQeException;

  /**
   * Tells whether the registry is protected by a PIN.
   *
   * @return true when it has a PIN
   */
  boolean hasPIN_sp();

  /**
   * Tells whether the registry is secure.
   *
   * @return true when it is secure
   */
  boolean isSecure_sp();

  /**
   * Closes the registry.
   */
  void close_sp();

  /**
   * Cleans up a directory of the registry.
   *
   * @param dirName the directory
   * @exception MQeException if it cannot be cleaned up
   */
  void cleanUp_sp(String dirName) throws MQeException;

  /**
   * Creates an entry.
   *
   * @param dirName the directory of the entry
   * @param entryName the name of the entry
   * @param replyFields the information to store
   * @exception Exception if the entry cannot be created
   */
  void createEntry_sp(String dirName, String entryName, MQeFields replyFields) throws Exception;

  /**
   * Deletes an entry.
   *
   * @param dirName the directory of the entry
   * @param entryName the name of the entry
   * @exception Exception if the entry cannot be deleted
   */
  void deleteEntry_sp(String dirName, String entryName) throws Exception;

  /**
   * Reads an entry.
   *
   * @param dirName the directory of the entry
   * @param entryName the name of the entry
   * @return the information stored
   * @exception Exception if the entry cannot be read
   */
  MQeFields read_sp(String dirName, String entryName) throws Exception;

  /**
   * Lists the entries of a directory.
   *
   * @param dirName the directory
   * @return the entry names
   * @exception Exception if the directory cannot be listed
   */
  String[] list_sp(String dirName) throws Exception;

  /**
   * Reads every entry of a directory.
   *
   * @param dirName the directory
   * @return the information of each entry
   * @exception Exception if the directory cannot be read
   */
  MQeFields search_sp(String dirName) throws Exception;

  /**
   * Updates an entry.
   *
   * @param dirName the directory of the entry
   * @param entryName the name of the entry
   * @param replyFields the information to update it with
   * @return true when the update was made
   * @exception Exception if the entry cannot be updated
   */
  boolean update_sp(String dirName, String entryName, MQeFields replyFields) throws Exception;

  /**
   * Renames an entry.
   *
   * @param dirName the directory of the entry
   * @param oldName the old name
   * @param newName the new name
   * @exception Exception if the entry cannot be renamed
   */
  void rename_sp(String dirName, String oldName, String newName) throws Exception;

  /**
   * Changes the registry's PIN.
   *
   * @param pin the current PIN
   * @param change the new PIN
   * @exception MQeException if the PIN cannot be changed
   */
  void resetPIN_sp(String pin, String change) throws MQeException;

  /**
   * Decrypts with the registry's private key.
   *
   * @param input the data
   * @return the decrypted data
   * @exception MQeException if the registry has no such key
   */
  byte[] crtKeyDec_sp(byte[] input) throws MQeException;

  /**
   * Signs with the registry's private key.
   *
   * @param input the data
   * @return the signature
   * @exception MQeException if the registry has no such key
   */
  byte[] crtKeySign_sp(byte[] input) throws MQeException;
}
