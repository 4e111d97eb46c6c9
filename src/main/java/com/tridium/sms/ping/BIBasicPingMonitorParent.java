/*
 * Implemented by a BBasicPingMonitor's required parent, whose disabled and fatal-fault states make
 * the monitor skip ping rounds.
 */
package com.tridium.sms.ping;

import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BIBasicPingMonitorParent
 * understands BBasicPingMonitor children
 * @see BBasicPingMonitor
 *
 */
public interface BIBasicPingMonitorParent
  extends BInterface
{
  boolean isFatalFault();
  boolean isDisabled();

  public static final Type TYPE = Sys.loadType(BIBasicPingMonitorParent.class);
}
