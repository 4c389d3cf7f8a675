package com.ibm.mqe.messagestore;

import com.ibm.mqe.MQeFields;
import com.ibm.mqe.MQeMsgObject;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MQeMessageStoreTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private MQeMessageStore store;

  @After
  public void closeStore()
  {
    if (null != store) store.close();
  }

  private MQeMessageStore open(String qmName) throws Exception
  {
    MQeMessageStore s = new MQeMessageStore();
    s.open(qmName, "Q", "com.ibm.mqe.adapters.MQeDiskFieldsAdapter:" + tmp.getRoot().getPath(), null);
    return s;
  }

  private File queueDir(String qmName)
  {
    return new File(new File(tmp.getRoot(), qmName), "Q");
  }

  private static MQeMsgObject msg(int priority, String key) throws Exception
  {
    MQeMsgObject m = new MQeMsgObject();
    m.putOriginQMgr("QM");
    if (priority >= 0) m.putByte("\u00b3", (byte) priority);
    m.putAscii("Key", key);
    return m;
  }

  private String nextKey(MQeFields selector) throws Exception
  {
    MQeMsgObject m = store.getMessage(selector, 0L, null);
    return null == m ? null : m.getAscii("Key");
  }

  @Test
  public void putThenGetByPriorityThenPutOrderWithSelector() throws Exception
  {
    store = open("QM");
    store.putMessage(msg(3, "a"), 0L);
    store.putMessage(msg(-1, "b"), 0L);
    store.putMessage(msg(7, "c"), 0L);
    store.putMessage(msg(-1, "d"), 0L);
    store.putMessage(msg(3, "e"), 0L);
    MQeFields selector = new MQeFields();
    selector.putAscii("Key", "d");
    assertEquals("d", nextKey(selector));
    assertNull(nextKey(selector));
    assertEquals("c", nextKey(null));
    assertEquals("b", nextKey(null));
    assertEquals("a", nextKey(null));
    assertEquals("e", nextKey(null));
    assertNull(nextKey(null));
    assertEquals(0, queueDir("QM").list().length);
  }

  @Test
  public void messagesSurviveCloseAndOpen() throws Exception
  {
    store = open("QM");
    store.putMessage(msg(2, "a"), 0L);
    store.putMessage(msg(6, "b"), 0L);
    store.putMessage(msg(2, "c"), 5L);
    store.close();
    store = open("QM");
    assertEquals(3, store.getNumberOfMessages());
    store.putMessage(msg(2, "d"), 0L);
    assertTrue(new File(queueDir("QM"), "4.Msg").exists());
    assertEquals("b", nextKey(null));
    assertEquals("a", nextKey(null));
    assertEquals("d", nextKey(null));
    store.confirm(5L);
    assertEquals("c", nextKey(null));
  }
}
