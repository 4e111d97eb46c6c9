package com.tridium.sms;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BSmsElement object
 */
public final class BSmsElement
  extends BComponent
{
  //region Property "added"
  /**
   * Slot for the <i>added</i> property.
   * The added date and time of the SMS message.
   * @see com.tridium.sms.BSmsElement#getAdded
   * @see com.tridium.sms.BSmsElement#setAdded
   */
  public static final Property added = newProperty(Flags.READONLY, BAbsTime.NULL, null);

  /**
   * Get the <i>added</i> property.
   * @see com.tridium.sms.BSmsElement#added
   */
  public final BAbsTime getAdded() { return (BAbsTime)get(added); }

  /**
   * Set the <i>added</i> property.
   * @see com.tridium.sms.BSmsElement#added
   */
  public final void setAdded(BAbsTime v) { set(added, v, null); }

  //endregion Property "added"
  //region Property "sendAttempts"
  /**
   * Slot for the <i>sendAttempts</i> property.
   * The number of attempts to send this message.
   * @see com.tridium.sms.BSmsElement#getSendAttempts
   * @see com.tridium.sms.BSmsElement#setSendAttempts
   */
  public static final Property sendAttempts = newProperty(Flags.READONLY, 0, null);

  /**
   * Get the <i>sendAttempts</i> property.
   * The number of attempts to send this message.
   * @see com.tridium.sms.BSmsElement#sendAttempts
   */
  public final int getSendAttempts() { return getInt(sendAttempts); }

  /**
   * Set the <i>sendAttempts</i> property.
   * The number of attempts to send this message.
   * @see com.tridium.sms.BSmsElement#sendAttempts
   */
  public final void setSendAttempts(int v) { setInt(sendAttempts, v, null); }

  //endregion Property "sendAttempts"
  //region Property "message"
  /**
   * Slot for the <i>message</i> property.
   * The SMS text message.
   * @see com.tridium.sms.BSmsElement#getMessage
   * @see com.tridium.sms.BSmsElement#setMessage
   */
  public static final Property message = newProperty(Flags.READONLY, new BSmsMessage(), null);

  /**
   * Get the <i>message</i> property.
   * The SMS text message.
   * @see com.tridium.sms.BSmsElement#message
   */
  public final BSmsMessage getMessage() { return (BSmsMessage)get(message); }

  /**
   * Set the <i>message</i> property.
   * The SMS text message.
   * @see com.tridium.sms.BSmsElement#message
   */
  public final void setMessage(BSmsMessage v) { set(message, v, null); }

  //endregion Property "message"
  //region Type
  public final Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSmsElement.class);

  //endregion Type
  public BSmsElement(){}

  /**
   * Wraps one outgoing message. The added and sendAttempts properties keep their defaults,
   * BAbsTime.NULL and 0, until something else sets them.
   */
  public BSmsElement(BSmsMessage msg)
  {
    // The message slot is flagged read-only, but code can still set it, which is how this
    // constructor fills it.
    setMessage(msg);
  }

  /**
   * Elements may only sit directly under the SMS service. BSmsMessage.send relies on this, because
   * it reaches the service as the parent of its element.
   */
  public final boolean isParentLegal(BComponent p)
  {
    return p instanceof BSmsService;
  }
}
