/*
 * Feeds ParseReadMsgs.parse listing replies shaped like a modem's and built by entry(). It checks
 * each message's id, number and text, including a two-line text. A bare OK must give an empty
 * array, and broken replies must throw SmsException.
 */
package com.tridium.sms.util;

import static org.junit.Assert.*;

import com.tridium.sms.BSmsMessage;
import com.tridium.sms.SmsException;

import org.junit.Test;

/** The +CMGL reply of AT+CMGL="REC UNREAD", as the modem sends it. */
public class ParseReadMsgsTest
{
  @Test
  public void parsesListEmptyListAndRejectsBrokenReply() throws Exception
  {
    BSmsMessage[] msgs = ParseReadMsgs.parse(entry(3, "+15550100", "UUID: abc")
      + entry(12, "+15550199", "line one\r\nline two") + "\r\nOK\r\n");
    assertEquals(2, msgs.length);
    assertEquals("3|+15550100|UUID: abc", text(msgs[0]));
    assertEquals("12|+15550199|line one\r\nline two", text(msgs[1]));

    assertEquals(0, ParseReadMsgs.parse("\r\nOK\r\n").length);

    // The second case is a complete entry with no closing OK, so a cut-off reply must fail instead
    // of yielding one message.
    for (String broken : new String[] { "\r\nERROR\r\n", entry(1, "+15550100", "cut off") })
    {
      try
      {
        ParseReadMsgs.parse(broken);
        fail(broken);
      }
      catch (SmsException expected)
      {
      }
    }
  }

  private static String entry(int id, String number, String text)
  {
    return "\r\n+CMGL: " + id + ",\"REC UNREAD\",\"" + number + "\",,\"24/05/01,10:00:00+00\"\r\n" + text;
  }

  private static String text(BSmsMessage m)
  {
    return m.getId() + "|" + m.getPhoneNumbers() + "|" + m.getMessage();
  }
}
