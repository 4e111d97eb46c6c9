/*
 * Checks swapping the SMS service between the serial and GPRS transports inside one station. Setup
 * starts the example station on a serial Modem and waits for a signal reading. The tests then
 * share that static station and service and run in name order, so each starts from the state the
 * previous one left: swap to GPRS, vary the GPRS modem's reported network state, swap back to
 * serial. The GPRS side is a second Modem whose pty link sits at a fixed device path.
 */
package com.tridium.sms;

import static org.junit.Assert.*;

import com.tridium.sms.alarm.BSmsAlarmAcknowledger;
import com.tridium.sms.gprs.BGprsSmsTransport;
import com.tridium.sms.serial.BSerialSmsTransport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.baja.sys.BRelTime;
import javax.baja.sys.BStation;
import javax.baja.util.BTypeSpec;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import example.SmsStation;

/** The swap to the GPRS transport: one station run, started on the serial modem; the methods run in name order on the same service. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GprsTransportTest
{
  private static final Path DEVICE = Path.of("/dev/gprs/sms");
  private static final BTypeSpec GPRS = BTypeSpec.make("sms:GprsSmsTransport");
  private static Modem serial;
  private static Modem gprs;
  private static BStation station;
  private static BSmsService s;

  @BeforeClass
  public static void startOnSerialModem() throws Exception
  {
    Files.createDirectories(DEVICE.getParent());
    // A link left over from an earlier run would let the first swap to GPRS find a device and come
    // up.
    Files.deleteIfExists(DEVICE);
    serial = new Modem();
    station = serial.station();
    s = serial.service();
    s.ping();
    Modem.await(() -> s.getSignalStrength().getValue() > 0, 10000);
  }

  @AfterClass
  public static void stopModems() throws Exception
  {
    if (serial != null) serial.close();
    if (gprs != null) gprs.close();
    Files.deleteIfExists(DEVICE);
  }

  @Test
  public void aGprsTransportReplacesSerialSendsPingsAndReads() throws Exception
  {
    BAbstractSmsTransport old = s.getTransport();
    s.setTransportType(GPRS);
    assertTrue(s.getTransport() instanceof BGprsSmsTransport);
    // With no modem at the device path, the new transport stays inactive, the old serial one is
    // stopped and the service is down.
    assertFalse(s.getTransport().isCommsActive());
    assertFalse(old.isCommsActive());
    assertTrue(s.isDown());

    s.setTransportType(BTypeSpec.make("sms:SerialSmsTransport"));
    gprs = new Modem(DEVICE);
    gprs.write("signal", "18");
    s.setTransportType(GPRS);
    BGprsSmsTransport t = (BGprsSmsTransport)s.getTransport();
    t.setInterMessageDelay(BRelTime.make(50));
    assertTrue(t.isCommsActive());
    Modem.await(() -> !s.isDown(), 20000);

    s.send(new BSmsMessage(SmsStation.PHONE, "Over GPRS"));
    s.ping();
    gprs.incoming(SmsStation.PHONE, "Reply");
    s.readMessages();
    BSmsAlarmAcknowledger ack = (BSmsAlarmAcknowledger)station.get("SmsAlarmAcknowledger");
    Modem.await(() -> ack.getLastSmsMessageReceived().getMessage().equals("Reply"), 20000);
    assertEquals(SmsStation.PHONE, ack.getLastSmsMessageReceived().getPhoneNumbers());
    assertEquals(List.of(SmsStation.PHONE + "|Over GPRS"), gprs.sent());
    assertEquals(0, s.getQueueSize());
    // The signal file's reading of 18 shows as 58 percent.
    assertEquals(58, s.getSignalStrength().getValue(), 0);
    // An empty SIM record means the read message was deleted.
    assertTrue(gprs.lines("sim").isEmpty());
  }

  @Test
  public void bMoniNetworkStateDecidesSignal() throws Exception
  {
    expectSignal("limited service", 0);
    // Only the "normal" state lets the reading count; the other two states give 0.
    expectSignal("normal", 58);
    expectSignal("searching", 0);
  }

  @Test
  public void cSwapBackToSerialStopsGprs() throws Exception
  {
    BAbstractSmsTransport old = s.getTransport();
    assertFalse(s.isDown());
    s.setTransportType(BTypeSpec.make("sms:SerialSmsTransport"));
    // The fresh serial transport does not keep the station's pty; its port name is "none".
    assertEquals("none", ((BSerialSmsTransport)s.getTransport()).getSerialPortConfig().getPortName());
    assertFalse(old.isCommsActive());
    assertTrue(s.isDown());
  }

  private static void expectSignal(String network, double percent) throws Exception
  {
    gprs.write("network", network);
    s.ping();
    Modem.await(() -> s.getSignalStrength().getValue() == percent, 10000);
  }
}
