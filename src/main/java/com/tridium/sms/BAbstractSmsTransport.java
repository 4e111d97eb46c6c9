/*
 * Defines the base for SMS transports, which may only be placed under an SMS service. Subclasses
 * must report whether comms are active and send one text to one destination, while ping, signal
 * strength and reading messages have harmless defaults.
 */
package com.tridium.sms;

import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BAbstractSmsTransport object
 *
 */
public abstract class BAbstractSmsTransport
  extends BComponent
{
  //region Type
  
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbstractSmsTransport.class);
  
  //endregion Type
  
  public final boolean isParentLegal(BComponent parent)
  {
    return (parent instanceof BSmsService);
  }
  
  public final BIcon getIcon() { return icon; }
  private static final BIcon icon = BIcon.std("commConfig.png");

  public abstract boolean isCommsActive();
  
  /** send the phone number and SMS text message **/
  public abstract void send(String destination, String message) throws SmsException;
  
  public void ping() throws SmsException {};
  
  /**
   * Returns a fixed 100 by default without querying any hardware.
   */
  public double getSignalStrength()throws SmsException { return 100; };
  
  /**
   * Returns an empty array rather than null, so callers can loop over it directly.
   */
  public BSmsMessage[] readMessages() throws SmsException { return new BSmsMessage[0]; };
}
