// Stand-in for the station framework (javax.baja.alarm): an alarm: its uuid, its data facets, and who
// acknowledged it.
package javax.baja.alarm;

import javax.baja.sys.BFacets;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.util.BUuid;

public class BAlarmRecord
  extends BStruct
{
  public static final Property uuid = newProperty(0, BUuid.DEFAULT, null);
  public static final Property alarmData = newProperty(0, BFacets.NULL, null);
  public static final Property acked = newProperty(0, false, null);
  public static final Property user = newProperty(0, "", null);

  public BAlarmRecord() {}

  public BAlarmRecord(BFacets data)
  {
    set(uuid, BUuid.make(), null);
    set(alarmData, data, null);
  }

  public BUuid getUuid() { return (BUuid)get(uuid); }
  public BFacets getAlarmData() { return (BFacets)get(alarmData); }
  public boolean isAcked() { return getBoolean(acked); }
  public String getUser() { return getString(user); }

  /** Acknowledges the alarm on behalf of the user. */
  public void ack(String userName)
  {
    setBoolean(acked, true, null);
    setString(user, userName, null);
  }
}
