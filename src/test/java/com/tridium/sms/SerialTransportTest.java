/*
 * Exercises the serial SMS transport against a modem process that socat runs on a pty. Each modem
 * test starts the example station's components on a fresh Modem and waits in started() for an
 * active transport and a signal above zero. It then checks start-up commands, pings and the ping
 * monitor, reading and deleting received texts, and command replies and timeouts. downOn() starts
 * stations on ports that have no modem and returns only the sms log lines.
 */
package com.tridium.sms;

import static org.junit.Assert.*;

import com.tridium.sms.alarm.BSmsAlarmAcknowledger;
import com.tridium.sms.serial.BSerialSmsTransport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.baja.sys.BRelTime;
import javax.baja.sys.BStation;

import org.junit.Test;

import example.SmsStation;

/** The serial transport, with the modem stand-in on a pty. */
public class SerialTransportTest
{
  @Test
  public void startUpCommandsReachModem() throws Exception
  {
    try (Modem m = new Modem())
    {
      m.station();
      BSmsService s = m.service();
      BSerialSmsTransport t = started(s);
      assertFalse(s.isDown());
      // the modem echoes every command until the start-up's ATE0 reaches it
      assertEquals("\r\nOK\r\n", t.write("AT\r", "OK"));
    }
  }

  @Test
  public void noPortOrUnopenablePortLeavesServiceDown() throws Exception
  {
    // Port "none" leaves the service down without any sms log line, while an unopenable path logs
    // the start error.
    assertEquals("", downOn("none"));
    assertTrue(downOn("/nonexistent/dir/tty").contains("[sms] ERROR: Error starting the serial port"));
  }

  @Test
  public void pingSetsSignalStrengthOrDown() throws Exception
  {
    try (Modem m = new Modem())
    {
      m.station();
      BSmsService s = m.service();
      started(s);
      String log = captureErr(() ->
      {
        m.write("signal", "99");
        s.ping();
        // A reading of 99 becomes 0 and logs the low-signal warning.
        Modem.await(() -> signal(s) == 0, 3000);
      });
      assertTrue(log.contains("[sms] WARNING: Low signal strength detected!"));
      // The next good ping clears an earlier ping failure: a reading of 18 gives 58 and the
      // service is no longer down.
      s.pingFail("earlier failure");
      m.write("signal", "18");
      s.ping();
      Modem.await(() -> signal(s) == 58, 3000);
      assertFalse(s.isDown());
      m.stop();
      s.ping();
      // With the modem gone, the ping fails, which marks the service down, sets the signal to 0
      // and leaves the transport inactive.
      Modem.await(() -> s.isDown() && signal(s) == 0, 5000);
      assertFalse(s.getTransport().isCommsActive());
    }
  }

  @Test
  public void pingMonitorFollowsSignalUnlessDisabled() throws Exception
  {
    try (Modem m = new Modem())
    {
      m.station();
      BSmsService s = m.service();
      started(s);
      m.write("signal", "31");
      // A one-second ping period lets the monitor follow the signal file without explicit pings.
      s.getMonitor().setPingFrequency(BRelTime.make(1000));
      Modem.await(() -> signal(s) == 100, 3000);
      m.write("signal", "18");
      Modem.await(() -> signal(s) == 58, 3000);
      s.setEnabled(false);
      m.write("signal", "31");
      // More than two periods pass while the service is disabled, and the reading stays at 58.
      Thread.sleep(2500);
      assertEquals(58, signal(s));
    }
  }

  @Test
  public void readMessagesFiresEachAndDeletesIt() throws Exception
  {
    try (Modem m = new Modem())
    {
      BStation station = m.station();
      BSmsService s = m.service();
      BSerialSmsTransport t = started(s);
      BSmsAlarmAcknowledger ack = (BSmsAlarmAcknowledger)station.get("SmsAlarmAcknowledger");
      m.incoming("+15550100", "first");
      m.incoming("+15550199", "second one");
      s.readMessages();
      awaitLast(ack, "second one");
      assertEquals(2, ack.getTotalMessagesReceivedToday());
      BSmsMessage last = ack.getLastSmsMessageReceived();
      // The second text carries id 2, and the emptied SIM record shows that both texts were
      // deleted after firing.
      assertEquals("2|+15550199|second one", last.getId() + "|" + last.getPhoneNumbers() + "|" + last.getMessage());
      assertEquals("[]", m.lines("sim").toString());

      t.setDeleteReadMessages(false);
      m.incoming("+15550100", "kept");
      s.readMessages();
      awaitLast(ack, "kept");
      assertEquals(3, ack.getTotalMessagesReceivedToday());
      // With deletion off, the read text stays on the SIM, recorded as index, number and text.
      assertEquals("[1|+15550100|kept]", m.lines("sim").toString());

      // Setting an interval makes the service read messages on its own timer.
      s.setReadMessagesInterval(BRelTime.make(2000));
      m.incoming("+15550100", "by timer");
      awaitLast(ack, "by timer");
    }
  }

  @Test
  public void readMessagesFiresAllWhenALaterDeleteFails() throws Exception
  {
    try (Modem m = new Modem())
    {
      BStation station = m.station();
      BSmsService s = m.service();
      BSerialSmsTransport t = started(s);
      BSmsAlarmAcknowledger ack = (BSmsAlarmAcknowledger)station.get("SmsAlarmAcknowledger");
      // The one-second delay between messages leaves time to stop the modem between the two
      // deletes.
      t.setInterMessageDelay(BRelTime.make(1000));
      m.incoming("+15550100", "first");
      m.incoming("+15550199", "second");
      s.readMessages();
      // the first message is deleted from the modem, then the modem goes before the second delete
      Modem.await(() -> stored(m) == 1, 5000);
      m.stop();
      awaitLast(ack, "second");
      // Both texts fire even though the second delete fails.
      assertEquals(2, ack.getTotalMessagesReceivedToday());
    }
  }

  @Test(timeout = 10000)
  public void writeTakesOnlyItsOwnReplyOrTimesOut() throws Exception
  {
    try (Modem m = new Modem())
    {
      m.station();
      BSerialSmsTransport t = started(m.service());
      try
      {
        // The expected reply never arrives, so write throws IOException after 400 ms; the next
        // write must then get its own OK rather than the leftover CSQ reply.
        t.write("AT+CSQ\r", "NEVER", BRelTime.make(400));
        fail();
      }
      catch (IOException expected)
      {
      }
      assertEquals("\r\nOK\r\n", t.write("AT\r", "OK"));
    }
  }

  private static BSerialSmsTransport started(BSmsService s) throws Exception
  {
    Modem.await(() -> s.getTransport().isCommsActive(), 5000);
    Modem.await(() -> signal(s) > 0, 5000);
    return (BSerialSmsTransport)s.getTransport();
  }

  /** The number of messages stored on the modem's SIM. */
  private static int stored(Modem m)
  {
    try { return m.lines("sim").size(); }
    catch (IOException e) { throw new AssertionError(e); }
  }

  private static int signal(BSmsService s)
  {
    return (int)s.getSignalStrength().getValue();
  }

  private static void awaitLast(BSmsAlarmAcknowledger ack, String text) throws Exception
  {
    Modem.await(() -> ack.getLastSmsMessageReceived().getMessage().equals(text), 5000);
  }

  /** Starts the example station on the port and returns what the sms log wrote meanwhile. */
  private static String downOn(String port) throws Exception
  {
    BStation station = SmsStation.build(port);
    try
    {
      String log = captureErr(station::startComponents);
      BSmsService s = BSmsService.getService();
      assertTrue(s.isDown());
      assertFalse(s.getTransport().isCommsActive());
      // Drops every line that starts with a bracket not followed by sms], along with its line
      // break, so "[other] x" goes and "[sms] ERROR ..." stays.
      return log.replaceAll("(?m)^\\[(?!sms\\]).*\\R?", "");
    }
    finally
    {
      station.stopStation();
    }
  }

  private interface Step
  {
    void run() throws Exception;
  }

  /**
   * System.err is restored in the finally block even when the step throws, and the buffer then
   * holds everything written in the meantime.
   */
  private static String captureErr(Step step) throws Exception
  {
    PrintStream err = System.err;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setErr(new PrintStream(buf, true));
    try
    {
      step.run();
    }
    finally
    {
      System.setErr(err);
    }
    return buf.toString();
  }
}
