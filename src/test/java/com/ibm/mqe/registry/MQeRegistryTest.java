/*
 * Tests a registry kept in a directory. activate with DirName, and optionally Adapter, opens a
 * session whose calls create, update, rename, read, list, search and delete entries in folders.
 * The tests check that entries persist into a new registry, that existing and missing names are
 * refused with codes, when activation fails, and that a named adapter keeps entries out of the
 * directory.
 */
package com.ibm.mqe.registry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.mqe.MQeException;
import com.ibm.mqe.MQeFields;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MQeRegistryTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private final MQeRegistry registry = new MQeRegistry();

  @After
  public void close()
  {
    registry.close();
  }

  /**
   * The directory is always the temporary folder; the adapter is added only when one is named.
   */
  private MQeFields parms(String adapter) throws Exception
  {
    MQeFields parms = new MQeFields();
    parms.putAscii("DirName", tmp.getRoot().getPath());
    if (adapter != null)
      parms.putAscii("Adapter", adapter);
    return parms;
  }

  private static MQeFields entry(String key, String value) throws Exception
  {
    MQeFields fields = new MQeFields();
    fields.putAscii(key, value);
    return fields;
  }

  private static void assertCode(int code, Exception e)
  {
    assertEquals(code, ((MQeException) e).code());
  }

  @Test
  public void entriesAreKeptAcrossActivations() throws Exception
  {
    MQeRegistrySession session = registry.activate("Reg", parms(null));
    session.createEntry_sp("Nodes", "n1", entry("Host", "one"));
    session.createEntry_sp("Nodes", "n2", entry("Host", "two"));
    // Each entry becomes a file named after it, under a directory for the registry and one for the
    // folder.
    assertTrue(new File(tmp.getRoot(), "Reg/Nodes/n1.MQeReg").isFile());
    // update_sp merges, so n1 keeps Host and gains Port, as read back after reopening.
    assertTrue(session.update_sp("Nodes", "n1", entry("Port", "81")));
    session.rename_sp("Nodes", "n2", "n3");
    registry.close();

    // A second registry on the same directory sees every change made before the first was closed.
    MQeRegistry again = new MQeRegistry();
    try
    {
      session = again.activate("Reg", parms(null));
      String[] names = session.list_sp("Nodes");
      // The list order is not relied on, so the names are sorted first.
      Arrays.sort(names);
      assertArrayEquals(new String[] {"n1", "n3"}, names);
      MQeFields n1 = session.read_sp("Nodes", "n1");
      assertEquals("one", n1.getAscii("Host"));
      assertEquals("81", n1.getAscii("Port"));
      // search_sp returns the folder's entries as fields keyed by entry name.
      assertEquals("two", session.search_sp("Nodes").getFields("n3").getAscii("Host"));

      session.deleteEntry_sp("Nodes", "n1");
      assertNull(session.read_sp("Nodes", "n1"));
      assertArrayEquals(new String[] {"n3"}, session.list_sp("Nodes"));
    }
    finally
    {
      again.close();
    }
  }

  @Test
  public void existingAndMissingEntriesAreRefused() throws Exception
  {
    MQeRegistrySession session = registry.activate("Reg", parms(null));
    session.createEntry_sp("Nodes", "n1", entry("Host", "one"));
    session.createEntry_sp("Nodes", "n2", entry("Host", "two"));
    // A call that throws nothing leaves its slot null, and assertCode then fails on it.
    Exception[] caught = new Exception[3];
    try
    {
      session.createEntry_sp("Nodes", "n1", entry("Host", "new"));
    }
    catch (Exception e)
    {
      caught[0] = e;
    }
    try
    {
      session.rename_sp("Nodes", "n1", "n2");
    }
    catch (Exception e)
    {
      caught[1] = e;
    }
    try
    {
      session.deleteEntry_sp("Nodes", "n9");
    }
    catch (Exception e)
    {
      caught[2] = e;
    }
    // 302 comes when the target name already exists, for both create and rename; 303 comes when
    // the entry to delete is missing.
    assertCode(302, caught[0]);
    assertCode(302, caught[1]);
    assertCode(303, caught[2]);
    assertEquals("one", session.read_sp("Nodes", "n1").getAscii("Host"));
    // Updating a missing entry returns false instead of throwing, and an unknown folder lists as
    // empty.
    assertFalse(session.update_sp("Nodes", "n9", entry("Host", "x")));
    assertEquals(0, session.list_sp("Empty").length);
  }

  @Test
  public void openFailsWithoutDirNameOrOnAnEntityRegistry() throws Exception
  {
    try
    {
      registry.activate("Reg", new MQeFields());
      fail();
    }
    catch (MQeException e)
    {
      assertCode(304, e);
    }
    // An EntityId entry named after the registry itself makes a later plain activation of Reg fail
    // with the same code 304.
    registry.activate("Reg", parms(null)).createEntry_sp("EntityId", "Reg", entry("Type", "private"));
    try
    {
      new MQeRegistry().activate("Reg", parms(null));
      fail();
    }
    catch (MQeException e)
    {
      assertCode(304, e);
    }
  }

  @Test
  public void adapterNamedAtActivateHoldsTheEntries() throws Exception
  {
    // With the memory adapter, entries can be written, read and listed, while no Reg directory
    // appears in the folder.
    MQeRegistrySession session = registry.activate("Reg", parms("com.ibm.mqe.adapters.MQeMemoryFieldsAdapter"));
    session.createEntry_sp("Nodes", "n1", entry("Host", "one"));
    assertEquals("one", session.read_sp("Nodes", "n1").getAscii("Host"));
    assertArrayEquals(new String[] {"n1"}, session.list_sp("Nodes"));
    assertFalse(new File(tmp.getRoot(), "Reg").exists());
  }
}
