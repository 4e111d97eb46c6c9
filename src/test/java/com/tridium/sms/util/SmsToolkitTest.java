/*
 * Checks SmsToolkit's phone number rules: spaces, brackets and dashes pass, while letters, empty
 * input and an inner plus fail. Cleaning must drop those separators along with dots and commas.
 */
package com.tridium.sms.util;

import static com.tridium.sms.util.SmsToolkit.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** The number and text rules that BSmsMessage.send applies before the modem. */
public class SmsToolkitTest
{
  @Test
  public void phoneNumberRules()
  {
    assertTrue(isValidPhoneNumber("+1 (234) 567-8900"));
    assertFalse(isValidPhoneNumber("12a"));
    assertFalse(isValidPhoneNumber(""));
    assertFalse(isValidPhoneNumber("1+2"));
    assertEquals("+12345678900", removeSpaceCharacters("+1 (234) 567-89.0,0"));
  }

  @Test
  public void escapeCodesReplaceMappedCharacters()
  {
    assertArrayEquals(new byte[] { 0, 96, 123, 'A' }, filterForEscapeCharacters("@\u00BF\u00E4A"));
  }
}
