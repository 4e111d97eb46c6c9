/*
 * Tests the SMS service's outgoing queue: sends through a Modem, faults on failed sends, overflow
 * trimming, the daily limit and queue clearing, BSms sends, the spy page, nav children, and
 * BSmsMessage.send on a service that was never started. ready() waits until the transport is
 * active, a ping has set a signal above zero and the service's worker has run everything posted
 * before, so later checks see only the test's own work. Tests that need no modem build the example
 * station on port "none" and start only its components. System.err is swapped for a buffer around
 * each test so that logged() can search the service's log.
 */
package com.tridium.sms;

import static example.SmsStation.PHONE;
import static org.junit.Assert.*;

import com.tridium.sms.util.SmsToolkit;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.baja.spy.SpyWriter;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.util.BFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import example.SmsStation;

/** The service's queue, its upkeep, BSms, spy and nav. */
public class QueueTest
{
  @Test
  public void sendQueuesElementAndSendsToEachValidNumber() throws Exception
  {
    try (Modem m = new Modem())
    {
      m.station();
      BSmsService s = ready(m);
      s.send(new BSmsMessage(PHONE + ";abc;+15550101", "@$" + "x".repeat(148)));
      // The message is queued as one element before any send, and that element is stamped with the
      // time it was added.
      assertEquals(1, s.getQueueSize());
      assertFalse(elements(s)[0].getAdded().isNull());
      Modem.await(() -> s.getQueueSize() == 0, 10000);
      // The 150-character text reaches the modem as its two leading characters escaped, followed
      // by 138 x's. It goes to both valid numbers, while abc is logged and skipped.
      String text = "|\\x00\\x02" + "x".repeat(138);
      assertEquals(List.of(PHONE + text, "+15550101" + text), m.sent());
      assertEquals(2, s.getNumberSentToday());
      assertFalse(s.getLastMessageSentTime().isNull());
      assertTrue(logged().contains("ERROR: abc is not a valid number, skipping"));
      s.setUseEscapeCharacters(false);
      s.send(new BSmsMessage(PHONE, "@"));
      assertEquals(PHONE + "|@", m.sent(3).get(2));
    }
  }

  @Test
  public void failedSendKeepsElementAndFaultsService() throws Exception
  {
    try (Modem m = new Modem())
    {
      m.station();
      BSmsService s = ready(m);
      m.stop();
      s.send(new BSmsMessage(PHONE, "lost"));
      // With the modem stopped, the send fails; the element stays queued with its attempts
      // counted, and the fault cause names the unsent number.
      Modem.await(() -> s.getStatus().isFault(), 15000);
      assertEquals(1, s.getQueueSize());
      assertTrue(elements(s)[0].getSendAttempts() >= 1);
      assertEquals(SmsToolkit.getText("smsMessage.errorUnsent") + ": " + PHONE, s.getFaultCause());
    }
  }

  @Test
  public void queueOverflowDropsOldest() throws Exception
  {
    BStation st = station();
    try
    {
      BSmsService s = BSmsService.getService();
      s.setEnabled(false);
      s.setMaxQueueSize(2);
      for (String t : new String[] { "a", "b", "c" })
        s.send(new BSmsMessage(PHONE, t));
      // The disabled service sends nothing, so the third send passes the limit of two and drops
      // the oldest message, a, with a warning.
      assertEquals(List.of("b", "c"), texts(s));
      assertEquals(2, s.getQueueSize());
      assertTrue(logged().contains("WARNING: Max SMS Message Queue size exceeded! Removing message from queue: " + PHONE + " - a"));
      // Lowering the limit trims the queue at once and keeps the newest message.
      s.setMaxQueueSize(1);
      assertEquals(List.of("c"), texts(s));
      assertEquals(1, s.getQueueSize());
    }
    finally
    {
      st.stopStation();
    }
  }

  @Test
  public void upkeepClearsResetsAndResumes() throws Exception
  {
    try (Modem m = new Modem())
    {
      m.station();
      BSmsService s = ready(m);
      s.setMaxSendablePerDay(1);
      s.send(new BSmsMessage(PHONE + ";+15550101", "a"));
      BSmsElement e = elements(s)[0];
      // With a daily limit of one, only PHONE gets the text, and the element stays queued holding
      // just the number not yet sent.
      Modem.await(() -> e.getMessage().getPhoneNumbers().equals("+15550101"), 10000);
      assertEquals(List.of(PHONE + "|a"), m.sent());
      assertEquals(1, s.getQueueSize());
      // Resetting the count lets the worker resume and send to the remaining number.
      s.resetNumberSentToday();
      assertEquals(0, s.getNumberSentToday());
      Modem.await(() -> s.getQueueSize() == 0, 10000);
      assertEquals("+15550101|a", m.sent().get(1));

      s.setMaxSendablePerDay(100);
      s.setEnabled(false);
      s.send(new BSmsMessage(PHONE, "b"));
      s.clearQueue();
      assertEquals(0, s.getQueueSize());
      assertEquals(0, elements(s).length);
      s.send(new BSmsMessage(PHONE, "c"));
      // Nothing is sent while the service is disabled; after re-enabling, only c goes out, since b
      // was cleared.
      Thread.sleep(300);
      assertEquals(2, m.sent().size());
      s.setEnabled(true);
      assertEquals(PHONE + "|c", m.sent(3).get(2));
    }
  }

  @Test
  public void bsmsSendsTextOrDefaultFormat() throws Exception
  {
    try (Modem m = new Modem())
    {
      BSms sms = (BSms)m.station().get("Sms");
      ready(m);
      sms.setDefaultMessage(BFormat.make("Alarm at %phoneNumbers.value%"));
      sms.sendMessage(BString.make("hi"));
      sms.sendDefaultMessage();
      sms.sendMessage(BString.make(""));
      // An empty text also sends the default message, so two of the three lines are the formatted
      // default; sorting removes any dependence on send order.
      List<String> sent = new ArrayList<>(m.sent(3));
      Collections.sort(sent);
      String alarm = PHONE + "|Alarm at " + PHONE;
      assertEquals(List.of(alarm, alarm, PHONE + "|hi"), sent);
    }
  }

  @Test
  public void bsmsWithoutServiceLogsError() throws Exception
  {
    BStation st = new BStation();
    BSms sms = new BSms();
    st.add("Sms", sms);
    st.startComponents();
    try
    {
      sms.sendMessage(BString.make("x"));
      // The log is polled because the error may be written after sendMessage returns.
      Modem.await(() -> logged().contains("ERROR: BSms.sendSMSMessage(String): Could not find valid Sms service object"), 5000);
    }
    finally
    {
      st.stopStation();
    }
  }

  @Test
  public void spyListsQueueBeforeComponentSpy() throws Exception
  {
    BStation st = station();
    try
    {
      BSmsService s = BSmsService.getService();
      s.send(new BSmsMessage(PHONE + ";+15550101", "spy text"));
      StringWriter w = new StringWriter();
      s.spy(new SpyWriter(w));
      String html = w.toString();
      // The row cells are the element's name, the time it was added, its send attempts, the
      // numbers and the text.
      String row = "<tr><td>sms</td><td>" + elements(s)[0].getAdded() + "</td><td>0</td><td>" + PHONE + ";+15550101</td><td>spy text</td></tr>";
      assertTrue(html.indexOf("SMS Outstanding Message Queue") < html.indexOf(row));
      assertTrue(html.indexOf(row) < html.indexOf("<td>maxQueueSize</td>"));
    }
    finally
    {
      st.stopStation();
    }
  }

  @Test
  public void navChildrenAreQueuedElementsOnly() throws Exception
  {
    BStation st = station();
    try
    {
      BSmsService s = BSmsService.getService();
      s.send(new BSmsMessage(PHONE, "nav"));
      assertArrayEquals(elements(s), s.getNavChildren());
    }
    finally
    {
      st.stopStation();
    }
  }

  @Test
  public void processQueueAfterStopSchedulesNoTimer() throws Exception
  {
    BStation st = station();
    BSmsService s = BSmsService.getService();
    st.stopStation();
    // With the station stopped, processing the queue must leave the private timer ticket unset.
    s.doProcessQueue();
    Field ticket = BSmsService.class.getDeclaredField("processQueueTicket");
    ticket.setAccessible(true);
    assertNull(ticket.get(s));
  }

  @Test
  public void messageSendBranches() throws Exception
  {
    BSmsService s = new BSmsService();
    BSmsMessage held = queued(s, PHONE + ";+15550101");
    s.setMaxSendablePerDay(1);
    s.setNumberSentToday(1);
    // At the daily limit, send returns false and leaves the numbers as they were.
    assertFalse(held.send());
    assertEquals(PHONE + ";+15550101", held.getPhoneNumbers());
    s.setNumberSentToday(0);
    try
    {
      // Under the limit, on this service that was never started, send throws with every number
      // listed.
      held.send();
      fail();
    }
    catch (SmsException e)
    {
      assertEquals(SmsToolkit.getText("smsMessage.errorUnsent") + ": " + PHONE + ";+15550101", e.getMessage());
    }
    try
    {
      // An empty number list throws the invalid-number text instead.
      queued(s, "").send();
      fail();
    }
    catch (SmsException e)
    {
      assertEquals(SmsToolkit.getText("smsMessage.invalidNumber"), e.getMessage());
    }
  }

  @Before
  public void captureLog()
  {
    saved = System.err;
    System.setErr(new PrintStream(err, true));
  }

  @After
  public void restoreLog()
  {
    System.setErr(saved);
  }

  private String logged() { return err.toString(); }

  private static BSmsService ready(Modem m) throws Exception
  {
    BSmsService s = m.service();
    Modem.await(() -> s.getTransport().isCommsActive(), 10000);
    s.ping();
    Modem.await(() -> s.getSignalStrength().getValue() > 0, 10000);
    // Draining after the ping makes sure the start-up and ping work posted to the worker has
    // finished first.
    Modem.drain(s);
    return s;
  }

  private static BStation station()
  {
    BStation st = SmsStation.build("none");
    st.startComponents();
    return st;
  }

  private static BSmsElement[] elements(BSmsService s) { return (BSmsElement[])s.getChildren(BSmsElement.class); }

  private static List<String> texts(BSmsService s)
  {
    List<String> list = new ArrayList<>();
    for (BSmsElement e : elements(s)) list.add(e.getMessage().getMessage());
    return list;
  }

  private static BSmsMessage queued(BSmsService s, String numbers)
  {
    // The element is put straight under s, so the message's send is governed by s's counters, as
    // the test's changes to them show.
    BSmsElement e = new BSmsElement(new BSmsMessage(numbers, "t"));
    s.add("sms?", e);
    return e.getMessage();
  }

  private final ByteArrayOutputStream err = new ByteArrayOutputStream();
  private PrintStream saved;
}
