package com.tridium.sms.ping;

import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BIPingable is an interface for components
 * that can be "pinged".
 *
 */
public interface BIPingable
  extends BInterface
{
  /**
   * Ping this component.
   */
   void ping();

  /**
   * BBasicPingMonitor calls ping once per cycle for each registration of the component.
   */
  public static final Type TYPE = Sys.loadType(BIPingable.class);
}
