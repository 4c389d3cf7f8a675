/*
 * Checks the counters that a disk fields adapter keeps in its qos fields. After two writes of one
 * dumped MQeFields, Size holds one payload and BytesWritten holds two. After the file is reopened,
 * Size and BytesRead both match the file's length.
 */
package com.ibm.mqe;

import static org.junit.Assert.assertEquals;

import com.ibm.mqe.adapters.MQeDiskFieldsAdapter;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MQeAdapterTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void diskAdapterCountsSizeAndBytesReadAndWritten() throws Exception
  {
    MQeDiskFieldsAdapter adapter = new MQeDiskFieldsAdapter();
    adapter.activate("Log:" + tmp.getRoot().getPath(), null, "<UPDATE>", 0, 0);
    MQeFields fields = new MQeFields();
    fields.putAscii("Name", "value");
    int payload = fields.dump().length;

    adapter.open("a.Msg");
    adapter.writeObject(null, fields);
    adapter.writeObject(null, fields);
    assertEquals(payload, adapter.qos.getInt("Size"));
    assertEquals(2 * payload, adapter.qos.getInt("BytesWritten"));

    // Opening the same name again reads the file that both writes left, so Size now reports the
    // length of the file on disk.
    adapter.open("a.Msg");
    int fileLength = (int) new File(tmp.getRoot(), "a.Msg").length();
    assertEquals(fileLength, adapter.qos.getInt("Size"));
    adapter.readObject(null);
    assertEquals(fileLength, adapter.qos.getInt("BytesRead"));
  }
}
