/*
 * Starts the example station fully, licence step included, on /dev/null. It checks that the SMS
 * service ends in fatal fault with the licence cause rather than down, with an inactive transport
 * and the port name kept. A message sent afterwards stays queued, with nothing counted as sent
 * after 300 ms.
 */
package com.tridium.sms;

import static org.junit.Assert.*;

import com.tridium.sms.serial.BSerialSmsTransport;

import javax.baja.sys.BStation;

import org.junit.Test;

import example.SmsStation;

/** The full station start keeps the licence check in force. */
public class StationStartTest
{
  @Test
  public void licenceRefusedLeavesServiceInFatalFault() throws Exception
  {
    BStation station = SmsStation.build("/dev/null");
    station.startStation();
    try
    {
      BSmsService s = BSmsService.getService();
      assertTrue(s.isFatalFault());
      assertTrue(s.getStatus().isFault());
      assertEquals("Feature not licensed: tridium:sms", s.getFaultCause());
      assertFalse(s.getTransport().isCommsActive());
      assertFalse(s.getStatus().isDown());
      s.send(new BSmsMessage(SmsStation.PHONE, "held"));
      Thread.sleep(300);
      assertEquals(1, s.getQueueSize());
      assertEquals(0, s.getNumberSentToday());
      assertEquals("/dev/null", ((BSerialSmsTransport)s.getTransport()).getSerialPortConfig().getPortName());
    }
    finally
    {
      station.stopStation();
    }
  }
}
