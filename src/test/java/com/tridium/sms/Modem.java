package com.tridium.sms;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

import example.SmsStation;

/**
 * Test helper: the modem stand-in (stubs/gsm) run by socat on a pty, with its spool folder, and the
 * example's station started behind the licence check on that pty.
 */
final class Modem
  implements AutoCloseable
{
  Modem(Path pty) throws Exception
  {
    this.pty = pty;
    spool = Files.createTempDirectory("sms-spool").resolve("spool");
    start();
  }

  Modem() throws Exception { this(Files.createTempDirectory("sms-pty").resolve("modem")); }

  void start() throws Exception
  {
    socat = new ProcessBuilder("socat", "PTY,link=" + pty + ",raw,echo=0,vmin=0,vtime=1",
      "EXEC:java -cp " + CLASSES + " gsm.GsmModem " + spool).inheritIO().start();
    await(() -> Files.exists(pty) && Files.isDirectory(spool), 10000);
  }

  void stop() throws Exception
  {
    socat.destroy();
    socat.waitFor();
  }

  /** The station of the example on this modem, started by the component start alone. */
  BStation station()
  {
    station = SmsStation.build(pty.toString());
    station.startComponents();
    return station;
  }

  BSmsService service() { return (BSmsService)Sys.getService(BSmsService.TYPE); }

  List<String> sent() throws IOException { return lines("sent"); }

  /** The sent lines, once the modem has recorded at least that many. */
  List<String> sent(int count) throws Exception
  {
    long end = System.currentTimeMillis() + 10000;
    while (sent().size() < count)
    {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + sent());
      Thread.sleep(50);
    }
    return sent();
  }

  List<String> lines(String file) throws IOException
  {
    Path p = spool.resolve(file);
    return Files.exists(p) ? Files.readAllLines(p, StandardCharsets.ISO_8859_1) : Collections.emptyList();
  }

  void write(String file, String text) throws IOException { Files.writeString(spool.resolve(file), text); }

  void incoming(String number, String text) throws IOException
  {
    Files.writeString(spool.resolve("inbox"), number + "|" + text + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
  }

  /** Waits until the service's worker has run everything posted to it before. */
  static void drain(BSmsService s) throws InterruptedException
  {
    CountDownLatch done = new CountDownLatch(1);
    s.getWorker().post(done::countDown);
    assertTrue(done.await(20, TimeUnit.SECONDS));
  }

  static void await(BooleanSupplier cond, long millis) throws InterruptedException
  {
    long end = System.currentTimeMillis() + millis;
    while (!cond.getAsBoolean())
    {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
      Thread.sleep(50);
    }
  }

  public void close() throws Exception
  {
    if (station != null) station.stopStation();
    stop();
  }

  /** The folder of the compiled stand-ins, where the modem's class is. */
  private static final String CLASSES = gsm.GsmModem.class.getProtectionDomain().getCodeSource().getLocation().getPath();
  final Path pty;
  final Path spool;
  private Process socat;
  private BStation station;
}
