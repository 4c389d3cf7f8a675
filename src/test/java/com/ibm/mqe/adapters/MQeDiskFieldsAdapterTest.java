/*
 * Exercises the disk fields adapter against a temporary folder. Each test activates an adapter on
 * a "Log:" path with "<UPDATE>" or "<READ>" options, writes MQeFields through open, writeObject
 * and close, and then reads them back or checks the files and the answers to control and status.
 * The static helpers build sample fields, run the open-write-close sequence and compare fields
 * both ways, and the memory adapter tests reuse them. One test changes the system property that
 * selects the write format, then restores it so later tests see the value they started with.
 */
package com.ibm.mqe.adapters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.mqe.MQeAttribute;
import com.ibm.mqe.MQeAttributeTest.XorCryptor;
import com.ibm.mqe.MQeException;
import com.ibm.mqe.MQeFields;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MQeDiskFieldsAdapterTest
{
  /**
   * The system property that the first test sets to choose the file format the adapter writes.
   */
  private static final String FORMAT = "com.ibm.mqe.adapters.MQeDiskFieldsAdapter.WriteFormatVersion";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * The directory is prefixed with "Log:", no attribute is given and the last two arguments are
   * zero. The adapter is returned so a call can be chained onto it.
   */
  static MQeDiskFieldsAdapter activate(MQeDiskFieldsAdapter adapter, File dir, String options) throws Exception
  {
    adapter.activate("Log:" + dir.getPath(), null, options, 0, 0);
    return adapter;
  }

  /**
   * The sample fields differ by id in all three values: for example, id 2 gives Id 2, Name
   * "entry2" and Data {1, 2, 2}.
   */
  static MQeFields fields(int id) throws Exception
  {
    MQeFields fields = new MQeFields();
    fields.putInt("Id", id);
    fields.putAscii("Name", "entry" + id);
    fields.putArrayOfByte("Data", new byte[] {1, 2, (byte) id});
    return fields;
  }

  /**
   * Close follows each write, so a later open of the same name starts a new access.
   */
  static void write(MQeDiskFieldsAdapter adapter, String name, MQeFields fields) throws Exception
  {
    adapter.open(name);
    adapter.writeObject(null, fields);
    adapter.close(null);
  }

  /**
   * Equality is checked as mutual inclusion, so an extra field on either side fails the assertion.
   * The cast throws ClassCastException if readObject returns anything but MQeFields.
   */
  static void assertSame(MQeFields expected, Object actual) throws Exception
  {
    assertTrue(expected.includes((MQeFields) actual) && ((MQeFields) actual).includes(expected));
  }

  /**
   * The cast means an exception of another type fails with ClassCastException, and a null fails
   * with NullPointerException, rather than with an assertion.
   */
  static void assertCode(int code, Exception e)
  {
    assertEquals(code, ((MQeException) e).code());
  }

  @Test
  public void writtenFieldsReadBackInEitherFileFormat() throws Exception
  {
    // header[i] says whether the file written under formats[i] should start with the header
    // checked below: not for "1", but yes for "2" and "7".
    String[] formats = {"1", "2", "7"};
    boolean[] header = {false, true, true};
    // Saved so that finally can restore the property, or clear it when it was unset.
    String before = System.getProperty(FORMAT);
    try
    {
      for (int i = 0; i < formats.length; i++)
      {
        System.setProperty(FORMAT, formats[i]);
        // Each format gets a fresh nested directory, such as "f2/q" under the root, which the test
        // never creates, so the write must create it.
        File dir = new File(tmp.getRoot(), "f" + formats[i] + File.separator + "q");
        write(activate(new MQeDiskFieldsAdapter(), dir, "<UPDATE>"), "m.Msg", fields(i));
        byte[] bytes = Files.readAllBytes(new File(dir, "m.Msg").toPath());
        // The header is recognised by 0xcf at offset 1 and the value 2 at offset 4.
        assertEquals(header[i], bytes[1] == (byte) 0xcf && bytes[4] == 2);

        // A separate read-only adapter reads the file back, so the result doesn't rest on anything
        // the writer kept in memory.
        MQeDiskFieldsAdapter reader = activate(new MQeDiskFieldsAdapter(), dir, "<READ>");
        reader.open("m.Msg");
        assertSame(fields(i), reader.readObject(null));
      }
    }
    finally
    {
      if (before == null)
        System.clearProperty(FORMAT);
      else
        System.setProperty(FORMAT, before);
    }
  }

  @Test
  public void shorterRewriteReadsTheNewFields() throws Exception
  {
    MQeDiskFieldsAdapter adapter = activate(new MQeDiskFieldsAdapter(), tmp.getRoot(), "<UPDATE>");
    MQeFields big = fields(1);
    // The 500-byte Data makes the first file much longer than the second, so reading back
    // fields(2) checks that nothing left over from the longer content disturbs the shorter
    // rewrite.
    big.putArrayOfByte("Data", new byte[500]);
    write(adapter, "m.Msg", big);
    write(adapter, "m.Msg", fields(2));
    adapter.open("m.Msg");
    assertSame(fields(2), adapter.readObject(null));
  }

  @Test
  public void searchFindsTheFileThatIncludesTheFields() throws Exception
  {
    MQeDiskFieldsAdapter adapter = activate(new MQeDiskFieldsAdapter(), tmp.getRoot(), "<UPDATE>");
    for (int i = 1; i <= 3; i++)
      write(adapter, "m" + i + ".Msg", fields(i));
    // Opening with null and setting a ".Msg" filter sets up a search. readObject given fields
    // should return the stored fields that include them, here Id 2, and "<FILENAME>" should then
    // name the file they came from.
    adapter.open(null);
    adapter.control("<FILTER>", ".Msg");
    MQeFields wanted = new MQeFields();
    wanted.putInt("Id", 2);
    assertSame(fields(2), adapter.readObject(wanted));
    assertEquals("m2.Msg", adapter.status("<FILENAME>"));

    // Id 9 matches none of the three files, so the search is expected to fail with code 6.
    wanted.putInt("Id", 9);
    try
    {
      adapter.readObject(wanted);
      fail();
    }
    catch (MQeException e)
    {
      assertCode(6, e);
    }
  }

  @Test
  public void listKeepsMatchingNamesAndErasesEmptyFiles() throws Exception
  {
    File dir = tmp.getRoot();
    MQeDiskFieldsAdapter adapter = activate(new MQeDiskFieldsAdapter(), dir, "<UPDATE>");
    write(adapter, "a.Msg", fields(1));
    write(adapter, "b.MQe", fields(2));
    // A zero-length file with the filtered suffix, which listing is expected to delete rather than
    // return.
    assertTrue(new File(dir, "empty.Msg").createNewFile());

    adapter.control("<FILTER>", ".Msg");
    assertEquals(".Msg", adapter.status("<FILTER>"));
    // Only a.Msg is listed: b.MQe fails the suffix test, and empty.Msg is erased during the
    // listing, as the next assertion checks.
    assertArrayEquals(new String[] {"a.Msg"}, (String[]) adapter.control("<LIST>", null));
    assertFalse(new File(dir, "empty.Msg").exists());

    // A null filter lists every file. The order isn't assumed, so the result is sorted before
    // comparing.
    adapter.control("<FILTER>", null);
    String[] all = (String[]) adapter.control("<LIST>", null);
    Arrays.sort(all);
    assertArrayEquals(new String[] {"a.Msg", "b.MQe"}, all);
  }

  @Test
  public void existsRenameAndErase() throws Exception
  {
    File dir = tmp.getRoot();
    MQeDiskFieldsAdapter adapter = activate(new MQeDiskFieldsAdapter(), dir, "<UPDATE>");
    write(adapter, "a.Msg", fields(1));
    String oldName = new File(dir, "a.Msg").getPath();
    String newName = new File(dir, "b.Msg").getPath();
    // "<EXISTS>" is given a full path here, while open and erase take names relative to the
    // activated directory.
    assertEquals(Boolean.TRUE, adapter.control("<EXISTS>", oldName));

    // Rename takes its target from the filter set just before and its source from its argument, so
    // these two calls must come in this order.
    adapter.control("<FILTER>", newName);
    adapter.control("<RENAME>", oldName);
    assertEquals(Boolean.FALSE, adapter.control("<EXISTS>", oldName));
    adapter.open("b.Msg");
    assertSame(fields(1), adapter.readObject(null));

    try
    {
      // A name that climbs out of the directory with ".." is expected to be refused with code 3,
      // leaving the file in place for the plain erase below.
      adapter.erase(".." + File.separator + "b.Msg");
      fail();
    }
    catch (MQeException e)
    {
      assertCode(3, e);
    }
    adapter.erase("b.Msg");
    assertEquals(Boolean.FALSE, adapter.control("<EXISTS>", newName));
  }

  @Test
  public void refusalsWithoutAccessOrForUnknownOptions() throws Exception
  {
    // The adapter is activated "<READ>", so the write and both "<SIZE>" requests should each fail
    // with code 2, and the refused write must not create a.Msg.
    MQeDiskFieldsAdapter adapter = activate(new MQeDiskFieldsAdapter(), tmp.getRoot(), "<READ>");
    adapter.open("a.Msg");
    // Each call is caught on its own so one outcome can't skip the others. A call that doesn't
    // throw leaves a null slot, which makes assertCode fail.
    Exception[] caught = new Exception[3];
    try
    {
      adapter.writeObject(null, fields(1));
    }
    catch (Exception e)
    {
      caught[0] = e;
    }
    try
    {
      adapter.control("<SIZE>", null);
    }
    catch (Exception e)
    {
      caught[1] = e;
    }
    try
    {
      adapter.status("<SIZE>");
    }
    catch (Exception e)
    {
      caught[2] = e;
    }
    for (int i = 0; i < caught.length; i++)
      assertCode(2, caught[i]);
    assertFalse(new File(tmp.getRoot(), "a.Msg").exists());
  }

  @Test
  public void caseInsensitiveAdapterListsBySuffixWhateverTheCase() throws Exception
  {
    // The case-insensitive subclass should match ".Msg" against "A.MSG" and "b.msg" but not
    // against "c.MQe".
    MQeDiskFieldsAdapter adapter = activate(new MQeCaseInsensitiveDiskAdapter(), tmp.getRoot(), "<UPDATE>");
    write(adapter, "A.MSG", fields(1));
    write(adapter, "b.msg", fields(2));
    write(adapter, "c.MQe", fields(3));
    adapter.control("<FILTER>", ".Msg");
    String[] names = (String[]) adapter.control("<LIST>", null);
    Arrays.sort(names);
    assertArrayEquals(new String[] {"A.MSG", "b.msg"}, names);
  }

  @Test
  public void attributeGivenAtActivateEncodesWhatIsWritten() throws Exception
  {
    MQeDiskFieldsAdapter adapter = new MQeDiskFieldsAdapter();
    adapter.activate("Log:" + tmp.getRoot().getPath(), new MQeAttribute(null, null, new XorCryptor(), null), "<UPDATE>", 0, 0);
    write(adapter, "m.Msg", fields(1));
    byte[] bytes = Files.readAllBytes(new File(tmp.getRoot(), "m.Msg").toPath());
    // After a ten-byte prefix, the file should hold exactly the XorCryptor encryption of the
    // dumped fields. The read that follows then checks the adapter decodes with the same
    // attribute.
    assertArrayEquals(new XorCryptor().encrypt(null, null, fields(1).dump()), Arrays.copyOfRange(bytes, 10, bytes.length));
    adapter.open("m.Msg");
    assertSame(fields(1), adapter.readObject(null));
  }
}
