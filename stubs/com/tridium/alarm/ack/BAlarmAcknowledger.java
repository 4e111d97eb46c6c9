// Stand-in for the station framework (com.tridium.alarm.ack): a component that acknowledges alarms from
// messages it receives, counting them and keeping its last failure.
package com.tridium.alarm.ack;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.baja.alarm.BAlarmService;
import javax.baja.log.Log;
import javax.baja.status.BStatus;
import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.util.BUuid;
import javax.baja.util.IFuture;

public abstract class BAlarmAcknowledger
  extends BComponent
{
  public static final Property enabled = newProperty(0, true, null);
  public static final Property totalMessagesReceivedToday = newProperty(Flags.READONLY | Flags.TRANSIENT, 0, null);
  public static final Property lastFailure = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);

  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }
  public int getTotalMessagesReceivedToday() { return getInt(totalMessagesReceivedToday); }
  public String getLastFailure() { return getString(lastFailure); }

  public BStatus getStatus() { return getEnabled() ? BStatus.ok : BStatus.make(BStatus.DISABLED); }

  public synchronized void incTotalMessagesReceivedToday() { setInt(totalMessagesReceivedToday, getTotalMessagesReceivedToday() + 1, null); }

  /** Keeps and logs why a message could not ack an alarm. */
  public void doFail(String cause)
  {
    setString(lastFailure, cause, null);
    log.error(cause);
  }

  /** Acknowledges the alarm with the uuid in the alarm service, for the user. */
  public void ackAlarm(BUuid uuid, String userName)
  {
    if (!((BAlarmService)Sys.getService(BAlarmService.TYPE)).ackAlarm(uuid, userName)) log.warning("No alarm " + uuid + " to ack");
  }

  /** Runs the work on the acknowledger's background thread. */
  public IFuture post(Runnable r)
  {
    executor.execute(r);
    return null;
  }

  protected static final Log log = Log.getLog("alarm.ack");
  private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
    Thread t = new Thread(r, "AlarmAcknowledger");
    t.setDaemon(true);
    return t;
  });
}
