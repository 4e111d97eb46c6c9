package com.tridium.sms.alarm;

import com.tridium.alarm.user.BIUserAlarmRecipient;
import com.tridium.sms.BSms;
import com.tridium.sms.util.SmsToolkit;

import javax.baja.alarm.BAlarmRecipient;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusString;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BString;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.user.BUser;
import javax.baja.util.BFormat;

/*
 This is the entry point for the alarm broadcaster to deliver
 alarm records via sms.
 */
// |begin BSmsRecipient class|
public final class BSmsRecipient
        extends BAlarmRecipient
        implements BIUserAlarmRecipient
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "enabled"

  /**
   * Slot for the {@code enabled} property.
   * @see #getEnabled
   * @see #setEnabled
   */
  public static final Property enabled = newProperty(Flags.SUMMARY, new BStatusBoolean(true), null);
  
  /**
   * Get the {@code enabled} property.
   * @see #enabled
   */
  public BStatusBoolean getEnabled() { return (BStatusBoolean)get(enabled); }
  
  /**
   * Set the {@code enabled} property.
   * @see #enabled
   */
  public void setEnabled(BStatusBoolean v) { set(enabled, v, null); }

  //endregion Property "enabled"

  //region Property "phoneNumbers"

  /**
   * Slot for the {@code phoneNumbers} property.
   * @see #getPhoneNumbers
   * @see #setPhoneNumbers
   */
  public static final Property phoneNumbers = newProperty(Flags.SUMMARY, new BStatusString(),
      BFacets.make("fieldEditor", BString.make("sms:PhoneNumbersFE")));
  
  /**
   * Get the {@code phoneNumbers} property.
   * @see #phoneNumbers
   */
  public BStatusString getPhoneNumbers() { return (BStatusString)get(phoneNumbers); }
  
  /**
   * Set the {@code phoneNumbers} property.
   * @see #phoneNumbers
   */
  public void setPhoneNumbers(BStatusString v) { set(phoneNumbers, v, null); }

  //endregion Property "phoneNumbers"

  //region Property "body"

  /**
   * Slot for the {@code body} property.
   * @see #getBody
   * @see #setBody
   */
  public static final Property body = newProperty(0, makeDefaultMsgFormat(),
      BFacets.make("multiLine", BBoolean.make(true)));
  
  /**
   * Get the {@code body} property.
   * @see #body
   */
  public BFormat getBody() { return (BFormat)get(body); }
  
  /**
   * Set the {@code body} property.
   * @see #body
   */
  public void setBody(BFormat v) { set(body, v, null); }

  //endregion Property "body"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSmsRecipient.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  // //////////////////////////////////////////////////////////////////////////
  // Constants
  // //////////////////////////////////////////////////////////////////////////

  private static final BIcon icon = BIcon.make("module://sms/res/smsRecipient.png");

  // //////////////////////////////////////////////////////////////////////////
  // Private utility methods
  // //////////////////////////////////////////////////////////////////////////

  private final static BFormat makeDefaultMsgFormat()
  {
    StringBuffer bodyBuf = new StringBuffer();

    bodyBuf.append("Source:      %alarmData.sourceName%\n");
    bodyBuf.append("Text:        %alarmData.msgText%");

    return BFormat.make(bodyBuf.toString());
  }

  // //////////////////////////////////////////////////////////////////////////
  // Intercepted methods
  // //////////////////////////////////////////////////////////////////////////

  /**
   * Delegates action to
   * {@link #sendAlarm(String,BAlarmRecord) sendAlarm()}.
   *
   * @param ar the alarm record.
   *
   * @see #sendAlarm(String, BAlarmRecord)
   */
  public void handleAlarm(BAlarmRecord ar)
  {
    sendAlarm(getPhoneNumbers().getValue(), ar);
  }



  /**
   * Sends the alarm data to the specified phone numbers, if the
   * recipient is enabled.
   *
   * @param phoneNumber the phone numbers to send the data to.
   *
   * @param ar the alarm record that contains the data to send.
   *
   * @see javax.baja.alarm.BAlarmRecipient
   */
  private final void sendAlarm(String phoneNumber, BAlarmRecord ar)
  {
    if (getEnabled().getValue())
    {
      if (SmsToolkit.log.isTraceOn()) { SmsToolkit.log.trace("BSmsRecipient.sendAlarm"); }
      // format and send the message
      String messageBody = BFormat.make(getBody().format(ar, null)).format(ar, null);
      // send
      BSms.sendSMSMessage(phoneNumber, messageBody);
    }
  }


  public BIcon getIcon()
  {
    return icon;
  }

  @Override
  public void handleAlarmForUser(BUser user, BAlarmRecord alarm)
  {
    if (accept(alarm))
    {
      sendAlarm(user.getCellPhoneNumber(), alarm);
    }
  }
}
// |end BSmsRecipient class|
