// Stand-in for the station framework (javax.baja.alarm): a component that alarms are routed to.
package javax.baja.alarm;

import javax.baja.sys.BComponent;

public abstract class BAlarmRecipient
  extends BComponent
{
  /** Whether the recipient takes the alarm: one not acknowledged yet. */
  public boolean accept(BAlarmRecord record) { return !record.isAcked(); }

  public abstract void handleAlarm(BAlarmRecord record);
}
