// Stand-in for the station framework (com.tridium.alarm.user): a recipient that can send an alarm to one
// user; the host calls it for each user the alarm is meant for.
package com.tridium.alarm.user;

import javax.baja.alarm.BAlarmRecord;
import javax.baja.sys.BInterface;
import javax.baja.user.BUser;

public interface BIUserAlarmRecipient
  extends BInterface
{
  void handleAlarmForUser(BUser user, BAlarmRecord alarm);
}
