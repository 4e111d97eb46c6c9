// Stand-in for the station framework (javax.baja.sys): timers that invoke a component's action when due.
package javax.baja.sys;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class Clock
{
  public static Ticket schedule(BComponent c, BRelTime delay, Action action, BValue arg)
  {
    return new Ticket(timer.schedule(() -> fire(c, action, arg), delay.getMillis(), TimeUnit.MILLISECONDS));
  }

  public static Ticket schedule(BComponent c, BAbsTime time, Action action, BValue arg)
  {
    return schedule(c, BRelTime.make(Math.max(0, time.getMillis() - System.currentTimeMillis())), action, arg);
  }

  public static Ticket schedulePeriodically(BComponent c, BRelTime period, Action action, BValue arg)
  {
    long ms = period.getMillis();
    return new Ticket(timer.scheduleAtFixedRate(() -> fire(c, action, arg), ms, ms, TimeUnit.MILLISECONDS));
  }

  private static void fire(BComponent c, Action action, BValue arg)
  {
    try { if (c.isRunning()) c.invoke(action, arg, null); }
    catch (RuntimeException e) { BComponent.log.error("Timer action " + action + " failed", e); }
  }

  public static final class Ticket
  {
    Ticket(ScheduledFuture<?> f) { this.f = f; }

    public void cancel() { f.cancel(false); }

    private final ScheduledFuture<?> f;
  }

  private static final ScheduledThreadPoolExecutor timer = new ScheduledThreadPoolExecutor(1, r -> {
    Thread t = new Thread(r, "Clock");
    t.setDaemon(true);
    return t;
  });
}
