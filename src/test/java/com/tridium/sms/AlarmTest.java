/*
 * Checks that alarms routed in the example station are texted by its SmsRecipient and acknowledged
 * by an incoming text. The first test runs the station on a Modem and reads the modem's sent
 * record for each alarm. It then drops an "Ack UUID:" text into the modem's inbox and has the
 * service read it, so the acknowledger linked to the received topic acks the first alarm as the
 * operator. The second test calls the acknowledger's received action directly on stations without
 * a modem and checks the failure text it records.
 */
package com.tridium.sms;

import static org.junit.Assert.*;

import com.tridium.sms.alarm.BSmsAlarmAcknowledger;
import com.tridium.sms.alarm.BSmsRecipient;

import java.util.List;

import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusString;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;
import javax.baja.util.BUuid;

import org.junit.Test;

import example.SmsStation;

/** Alarms texted by the recipient and acknowledged by an incoming SMS. */
public class AlarmTest
{
  @Test
  public void alarmTextedAndAckedBySms() throws Exception
  {
    try (Modem m = new Modem())
    {
      BStation station = m.station();
      BSmsService s = m.service();
      BAlarmService alarms = (BAlarmService)Sys.getService(BAlarmService.TYPE);
      BAlarmRecord hot = alarm("Too hot");
      alarms.routeAlarm(hot);
      // Source comes from the sourceName facet and Text from msgText; the modem records each send
      // as number|text, with the two fields joined here by an escape.
      String first = SmsStation.PHONE + "|Source:      Boiler\\x0AText:        Too hot";
      assertEquals(List.of(first), m.sent(1));

      BSmsRecipient r = (BSmsRecipient)alarms.get("SmsRecipient");
      r.setPhoneNumbers(new BStatusString("+15550199"));
      r.setEnabled(new BStatusBoolean(false));
      alarms.routeAlarm(alarm("Ignored"));
      r.setEnabled(new BStatusBoolean(true));
      BUser operator = (BUser)((BComponent)Sys.getService(BUserService.TYPE)).get("operator");
      // This goes to the operator's own cell number, not to the recipient's changed list: "+1
      // 555-0100" reaches the modem as PHONE.
      r.handleAlarmForUser(operator, alarm("Too cold"));
      // Exactly two recorded lines means the alarm routed while the recipient was disabled was
      // never sent.
      assertEquals(List.of(first, SmsStation.PHONE + "|Source:      Boiler\\x0AText:        Too cold"), m.sent(2));

      String text = "Ack UUID:" + hot.getUuid();
      m.incoming(SmsStation.PHONE, text);
      s.readMessages();
      // The ack lands only after readMessages returns, so the test polls for it.
      Modem.await(hot::isAcked, 10000);
      assertEquals("operator", hot.getUser());
      BSmsAlarmAcknowledger ack = (BSmsAlarmAcknowledger)station.get("SmsAlarmAcknowledger");
      assertEquals(text, ack.getLastSmsMessageReceived().getMessage());
      assertEquals(1, ack.getTotalMessagesReceivedToday());
    }
  }

  @Test
  public void acknowledgerFailures() throws Exception
  {
    BStation station = SmsStation.build("none");
    station.startComponents();
    try
    {
      BSmsAlarmAcknowledger ack = (BSmsAlarmAcknowledger)station.get("SmsAlarmAcknowledger");
      assertEquals("Could not find UUID in SMS Message to ack alarm", fail(ack, SmsStation.PHONE, "Ack"));
      assertEquals("Non user attempted to ack alarm via sms: +15550199", fail(ack, "+15550199", "UUID:" + BUuid.make()));
      assertEquals("Could not decode UUID from received SMS Message", fail(ack, SmsStation.PHONE, "UUID:" + "z".repeat(36)));
      // While disabled, the acknowledger ignores the message: the last failure keeps the decode
      // text from before, and the count stays at the three messages received while enabled.
      ack.setEnabled(false);
      assertEquals("Could not decode UUID from received SMS Message", fail(ack, SmsStation.PHONE, "Ack"));
      assertEquals(3, ack.getTotalMessagesReceivedToday());
    }
    finally
    {
      station.stopStation();
    }

    station = SmsStation.build("none");
    ((BComponent)station.get("Services")).remove("UserService");
    station.startComponents();
    try
    {
      BSmsAlarmAcknowledger ack = (BSmsAlarmAcknowledger)station.get("SmsAlarmAcknowledger");
      assertEquals("Unable to find User Service", fail(ack, SmsStation.PHONE, "UUID:" + BUuid.make()));
    }
    finally
    {
      station.stopStation();
    }
  }

  private static BAlarmRecord alarm(String text)
  {
    return new BAlarmRecord(BFacets.make("sourceName", BString.make("Boiler"), "msgText", BString.make(text)));
  }

  private static String fail(BSmsAlarmAcknowledger ack, String number, String text)
  {
    ack.doReceived(new BSmsMessage(number, text));
    return ack.getLastFailure();
  }
}
