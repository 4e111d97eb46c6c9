// Stand-in for the station framework (javax.baja.sys): an absolute time in the local time zone.
package javax.baja.sys;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

public final class BAbsTime
  extends BSimple
{
  public static final BAbsTime NULL = new BAbsTime(0);

  public static BAbsTime now() { return new BAbsTime(System.currentTimeMillis()); }

  private BAbsTime(long millis) { this.millis = millis; }

  public long getMillis() { return millis; }

  public boolean isNull() { return this == NULL; }

  public BAbsTime nextDay() { return make(local().plusDays(1)); }

  public BAbsTime timeOfDay(int hour, int minute, int second, int millis)
  {
    return make(local().withHour(hour).withMinute(minute).withSecond(second).withNano(millis * 1000000));
  }

  /**
   * Unlike the framework's absolute time, which carries its own time zone, this stub reads its
   * millis in the JVM default zone.
   */
  private LocalDateTime local() { return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()); }

  private static BAbsTime make(LocalDateTime t) { return new BAbsTime(t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()); }

  public boolean equals(Object o) { return o instanceof BAbsTime && ((BAbsTime)o).millis == millis; }

  public int hashCode() { return Long.hashCode(millis); }

  public String toString() { return isNull() ? "null" : local().toString(); }

  private final long millis;
}
