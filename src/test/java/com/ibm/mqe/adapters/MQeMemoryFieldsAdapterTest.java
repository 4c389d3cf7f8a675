/*
 * Tests the memory fields adapter, whose entries are keyed by a "Mem:" directory path and outlive
 * any one adapter, so a writer and a later reader on one path see the same entries. Each test
 * instance builds its own directory name from System.nanoTime, keeping other tests' entries out of
 * its listings. The helpers open a name and then write or read; unlike the disk helpers, they
 * never close. The sample fields and the mutual-inclusion check come from the disk adapter test.
 */
package com.ibm.mqe.adapters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ibm.mqe.MQe;
import com.ibm.mqe.MQeException;
import com.ibm.mqe.MQeFields;

import java.util.Arrays;

import org.junit.Test;

public class MQeMemoryFieldsAdapterTest
{
  /** The adapters' directories live as long as the JVM: each test takes its own. */
  private final String dir = "mem" + System.nanoTime() + MQe.fileSeparator();

  private MQeMemoryFieldsAdapter activate() throws Exception
  {
    MQeMemoryFieldsAdapter adapter = new MQeMemoryFieldsAdapter();
    adapter.activate("Mem:" + dir, null, "<UPDATE>", 0, 0);
    return adapter;
  }

  private static void write(MQeMemoryFieldsAdapter adapter, String name, MQeFields fields) throws Exception
  {
    adapter.open(name);
    adapter.writeObject(null, fields);
  }

  private static MQeFields read(MQeMemoryFieldsAdapter adapter, String name) throws Exception
  {
    adapter.open(name);
    return (MQeFields) adapter.readObject(null);
  }

  @Test
  public void entriesAreSharedByAdaptersOnOnePath() throws Exception
  {
    MQeMemoryFieldsAdapter writer = activate();
    write(writer, "a.Msg", MQeDiskFieldsAdapterTest.fields(1));
    write(writer, "b.Msg", MQeDiskFieldsAdapterTest.fields(2));
    write(writer, "c.MQe", MQeDiskFieldsAdapterTest.fields(3));

    // A second adapter on the same directory sees what the first wrote: it reads a.Msg and lists
    // only the ".Msg" names.
    MQeMemoryFieldsAdapter reader = activate();
    MQeDiskFieldsAdapterTest.assertSame(MQeDiskFieldsAdapterTest.fields(1), read(reader, "a.Msg"));
    reader.control("<FILTER>", ".Msg");
    String[] names = (String[]) reader.control("<LIST>", null);
    Arrays.sort(names);
    assertArrayEquals(new String[] {"a.Msg", "b.Msg"}, names);

    // The search for Id 3 returns fields(3), which was stored as c.MQe even though the filter is
    // ".Msg". Id 9 matches nothing and should fail with code 6.
    MQeFields wanted = new MQeFields();
    wanted.putInt("Id", 3);
    MQeDiskFieldsAdapterTest.assertSame(MQeDiskFieldsAdapterTest.fields(3), reader.readObject(wanted));
    wanted.putInt("Id", 9);
    try
    {
      reader.readObject(wanted);
      fail();
    }
    catch (MQeException e)
    {
      assertEquals(6, e.code());
    }
  }

  @Test
  public void adaptersActivatedTogetherShareOneDirectory() throws Exception
  {
    // A second adapter activates and writes while the first is still activating.
    MQeMemoryFieldsAdapter first = new MQeMemoryFieldsAdapter()
    {
      private boolean activating = true;

      public void open(Object option) throws Exception
      {
        super.open(option);
        // The test expects activate to call open, so the first open runs while activate is still
        // in progress. It activates a second plain adapter on the same path and writes a.Msg, and
        // the flag keeps later opens of this adapter from writing again.
        if (activating)
        {
          activating = false;
          write(MQeMemoryFieldsAdapterTest.this.activate(), "a.Msg", MQeDiskFieldsAdapterTest.fields(1));
        }
      }
    };
    first.activate("Mem:" + dir, null, "<UPDATE>", 0, 0);
    // The first adapter's listing must show the entry the second one wrote, so both ended up on
    // one shared directory.
    assertArrayEquals(new String[] {"a.Msg"}, (String[]) first.control("<LIST>", null));
  }

  @Test
  public void readerOnUnwrittenPathListsNothing() throws Exception
  {
    MQeMemoryFieldsAdapter reader = new MQeMemoryFieldsAdapter();
    reader.activate("Mem:" + dir, null, "<READ>", 0, 0);
    // A read-only adapter on a path that nothing was written to should list an empty array.
    assertEquals(0, ((String[]) reader.control("<LIST>", null)).length);
  }

  @Test
  public void existsRenameAndErase() throws Exception
  {
    MQeMemoryFieldsAdapter adapter = activate();
    write(adapter, "a.Msg", MQeDiskFieldsAdapterTest.fields(1));
    // "<EXISTS>" accepts the directory itself, which ends in the separator, and also the directory
    // followed by a name.
    assertEquals(Boolean.TRUE, adapter.control("<EXISTS>", dir));
    assertEquals(Boolean.TRUE, adapter.control("<EXISTS>", dir + "a.Msg"));

    // As on disk, the filter supplies the new name and the argument the old one, but both are bare
    // names here.
    adapter.control("<FILTER>", "b.Msg");
    adapter.control("<RENAME>", "a.Msg");
    assertEquals(Boolean.FALSE, adapter.control("<EXISTS>", dir + "a.Msg"));
    MQeDiskFieldsAdapterTest.assertSame(MQeDiskFieldsAdapterTest.fields(1), read(adapter, "b.Msg"));

    try
    {
      // Erase refuses a name that already carries the directory prefix with code 3, and accepts
      // the bare name below.
      adapter.erase(dir + "b.Msg");
      fail();
    }
    catch (MQeException e)
    {
      assertEquals(3, e.code());
    }
    adapter.erase("b.Msg");
    assertEquals(Boolean.FALSE, adapter.control("<EXISTS>", dir + "b.Msg"));
  }

  @Test
  public void storedAndReadFieldsAreCopies() throws Exception
  {
    MQeMemoryFieldsAdapter adapter = activate();
    MQeFields fields = MQeDiskFieldsAdapterTest.fields(1);
    write(adapter, "a.Msg", fields);
    // Changing the original fields after the write, or the returned fields after a read, must not
    // reach the stored entry, so a fresh read still gives Id 1.
    fields.putInt("Id", 2);
    read(adapter, "a.Msg").putInt("Id", 3);
    assertEquals(1, read(adapter, "a.Msg").getInt("Id"));
  }
}
