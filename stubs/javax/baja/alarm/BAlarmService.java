// Stand-in for the station framework (javax.baja.alarm): the alarm service. It keeps the alarms it is
// given and routes each new one to its recipient children.
package javax.baja.alarm;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.baja.sys.BAbstractService;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BUuid;

public class BAlarmService
  extends BAbstractService
{
  public static final Type TYPE = Sys.loadType(BAlarmService.class);

  public Type[] getServiceTypes() { return new Type[] { TYPE }; }

  /** Keeps the alarm and hands it to every recipient that accepts it. */
  public void routeAlarm(BAlarmRecord record)
  {
    records.put(record.getUuid(), record);
    for (Object r : getChildren(BAlarmRecipient.class))
      if (((BAlarmRecipient)r).accept(record)) ((BAlarmRecipient)r).handleAlarm(record);
  }

  /** Acknowledges the alarm with the uuid; false when there is none. */
  public boolean ackAlarm(BUuid uuid, String userName)
  {
    BAlarmRecord record = records.get(uuid);
    if (record == null) return false;
    record.ack(userName);
    return true;
  }

  private final Map<BUuid, BAlarmRecord> records = new ConcurrentHashMap<>();
}
