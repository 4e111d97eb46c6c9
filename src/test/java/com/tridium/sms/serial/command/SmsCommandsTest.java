/*
 * Checks how SmsSignalStrengthCommand turns a +CSQ reply into a percentage: readings of 0 and 99
 * give 0, 31 gives 100, and an ERROR reply fails to parse.
 */
package com.tridium.sms.serial.command;

import static org.junit.Assert.*;

import org.junit.Test;

public class SmsCommandsTest
{
  @Test
  public void csqReadingBecomesPercentage()
  {
    assertEquals(0, percent(0), 0);
    assertEquals(100, percent(31), 0);
    assertEquals(0, percent(99), 0);
    assertFalse(new SmsSignalStrengthCommand(null).parseSignalStrengthFromCsq("\r\nERROR\r\n"));
  }

  private static double percent(int csq)
  {
    SmsSignalStrengthCommand c = new SmsSignalStrengthCommand(null);
    assertTrue(c.parseSignalStrengthFromCsq("\r\n+CSQ: " + csq + ",99\r\n\r\nOK\r\n"));
    return c.getSignalStrength();
  }
}
