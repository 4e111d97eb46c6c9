package com.tridium.sms.alarm;

import com.tridium.alarm.ack.BAlarmAcknowledger;
import com.tridium.sms.BSmsMessage;
import com.tridium.sms.util.SmsToolkit;

import javax.baja.sys.Action;
import javax.baja.sys.BIcon;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.ServiceNotFoundException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;
import javax.baja.util.BUuid;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

/*
 The alarm acknowledger recieves UUIDs of alarms via an
 incoming Sms. It looks up phone numbers, if the member of system 
 then the alarm is acknowledged.
 */
// |begin BSmsAlarmAcknowledger class|
public final class BSmsAlarmAcknowledger
        extends BAlarmAcknowledger
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "lastSmsMessageReceived"

  /**
   * Slot for the {@code lastSmsMessageReceived} property.
   * @see #getLastSmsMessageReceived
   * @see #setLastSmsMessageReceived
   */
  public static final Property lastSmsMessageReceived = newProperty(67, new BSmsMessage(), null);

  public final BSmsMessage getLastSmsMessageReceived() { return (BSmsMessage)get(lastSmsMessageReceived); }
  
  /**
   * Set method for the {@code lastSmsMessageReceived} property.
   * @see #getLastSmsMessageReceived
   */
  public final void setLastSmsMessageReceived(BSmsMessage v) { set(lastSmsMessageReceived, v, null); }

  //endregion Property "lastSmsMessageReceived"

  //region Action "received"

  /**
   * Slot for the {@code received} action.
   * @see #received(BSmsMessage parameter)
   */
  public final static Action received = newAction(24,new BSmsMessage(),null);
  
  /**
   * Invoke the {@code received} action.
   * @see #received
   */
  public final void received(BSmsMessage parameter) { invoke(received, parameter, null); }

  //endregion Action "received"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSmsAlarmAcknowledger.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  private static final BIcon icon = BIcon.make(BIcon.make("module://sms/res/sms.png"),
                                               BIcon.std("badges/new.png"));

  public BIcon getIcon() { return icon; }

  /**
   * The received action is run asynchronously; all others go to the default handling.
   */
  public IFuture post(Action action, BValue arg, Context cx)
  {
    if (action == received)
    {
      post(new Invocation(this, action, arg, cx));
      return null;
    }
    return super.post(action, arg, cx);
  }

  /**
   * Received action - attempt to receive alarm ack from a sms.
   */
  public void doReceived(BSmsMessage msg)
  {
    if (getStatus().isDisabled())
      return;

    if (log.isTraceOn()) { log.trace("Processing received sms: " + msg.getPhoneNumbers()); }

    incTotalMessagesReceivedToday();

    getLastSmsMessageReceived().copyFrom(msg);

    // make sure there is a UUID is in the sms string
    String message = msg.getMessage();
    int index = message.toUpperCase().indexOf("UUID:");
    if (index <= -1)
    {
      doFail("Could not find UUID in SMS Message to ack alarm");
      return;
    }

    String phoneNumber = msg.getPhoneNumbers();

    // Validate phone number
    BUser user = null;
    BUserService userService = null;
    try
    {
      userService = (BUserService)Sys.getService(BUserService.TYPE);
      BUser[] users = (BUser[]) userService.getChildren(BUser.class);
      for (int i = 0; i < users.length; i++)
      {
        String userNumber = SmsToolkit.removeSpaceCharacters(users[i].getCellPhoneNumber());
        if (userNumber.equals(phoneNumber) || removePlus(userNumber).equals(removePlus(phoneNumber)))
        {
          user = users[i];
          break;
        }
      }
    }
    catch (ServiceNotFoundException e)
    {
      String errMsg = "Unable to find User Service";
      log.error(errMsg, e);
      doFail(errMsg);
      return;
    }

    if (user == null)
    {
      doFail("Non user attempted to ack alarm via sms: " + phoneNumber);
      return;
    }

    // try to decode it
    try
    {
      // the encoded UUID is 36 characters long
      String uuidStr = message.substring(index + "UUID:".length(),
                                         index + 36 + "UUID:".length());
      if (log.isTraceOn()) { log.trace("Recieved alarm ack sms: " + uuidStr + " user: " + user.getName());}
      BUuid ackedUuid = (BUuid)BUuid.DEFAULT.decodeFromString(uuidStr);

      // ack the alarm
      ackAlarm(ackedUuid, user.getName());
    }
    catch (Exception e)
    {
      String errMsg = "Could not decode UUID from received SMS Message";
      log.error(errMsg, e);
      doFail(errMsg);
      return;
    }
  }

  private static final String removePlus(String str)
  {
    if (str.length() > 0)
      if (str.charAt(0) == '+')
        return str.substring(1, str.length());
    return str;
  }

}
// |end BSmsAlarmAcknowledger class|
