package com.tridium.sms;

import com.tridium.sms.util.SmsToolkit;

import javax.baja.status.BStatusString;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BString;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFormat;

/**
 * BSms object
 *
 */
public final class BSms
  extends BComponent
{
  //region Property "phoneNumbers"
  
  /**
   * Slot for the <i>phoneNumbers</i> property.
   * <table border="1"><tr><td width="20%" valign="top">facets</td>
   * <td><ul><li>fieldEditor: sms:PhoneNumbersFE</li></ul></td></tr></table>
   * @see com.tridium.sms.BSms#getPhoneNumbers
   * @see com.tridium.sms.BSms#setPhoneNumbers
   */
  public static final Property phoneNumbers = newProperty(
    Flags.SUMMARY, new BStatusString(), 
    BFacets.make( "fieldEditor", BString.make("sms:PhoneNumbersFE")));

  /**
   * Get the <i>phoneNumbers</i> property.
   * @see com.tridium.sms.BSms#phoneNumbers
   */
  public final BStatusString getPhoneNumbers() { return (BStatusString)get(phoneNumbers); }

  /**
   * Set the <i>phoneNumbers</i> property.
   * @see com.tridium.sms.BSms#phoneNumbers
   */
  public final void setPhoneNumbers(BStatusString v) { set(phoneNumbers, v, null); }
    
  //endregion Property "phoneNumbers"
  
  //region Property "defaultMessage"
  
  /**
   * Slot for the <i>defaultMessage</i> property.
   * @see com.tridium.sms.BSms#getDefaultMessage
   * @see com.tridium.sms.BSms#setDefaultMessage
   */
  public static final Property defaultMessage = newProperty(
    0, BFormat.make("default message"),
    null);

  /**
   * Get the <i>defaultMessage</i> property.
   * @see com.tridium.sms.BSms#defaultMessage
   */
  public final BFormat getDefaultMessage() { return (BFormat)get(defaultMessage); }

  /**
   * Set the <i>defaultMessage</i> property.
   * @see com.tridium.sms.BSms#defaultMessage
   */
  public final void setDefaultMessage(BFormat v) { set(defaultMessage, v, null); }
    
  //endregion Property "defaultMessage"
  //region Action "sendDefaultMessage"
  
  /**
   * Slot for the <i>sendDefaultMessage</i> action.
   * @see com.tridium.sms.BSms#sendDefaultMessage()
   */
  public static final Action sendDefaultMessage = newAction(Flags.ASYNC, null);
  
  /**
   * Invoke the <i>sendDefaultMessage</i> action.
   * @see com.tridium.sms.BSms#sendDefaultMessage
   */
  public final void sendDefaultMessage() { invoke(sendDefaultMessage, null, null); }
    
  //endregion Action "sendDefaultMessage"
  //region Action "sendMessage"
  
  /**
   * Slot for the <i>sendMessage</i> action.
   * <table border="1"><tr><td width="20%" valign="top">facets</td>
   * <td><ul><li>multiLine: true</li></ul></td></tr></table>
   * @see com.tridium.sms.BSms#sendMessage(javax.baja.sys.BString arg)
   */
  public static final Action sendMessage = newAction(
    Flags.ASYNC, BString.make(""),
    BFacets.make("multiLine", BBoolean.make(true)));
 
  /**
   * Invoke the <i>sendMessage</i> action.
   * <table border="1"><tr><td width="20%" valign="top">facets</td>
   * <td><ul><li>multiLine: true</li></ul></td></tr></table>
   * @see com.tridium.sms.BSms#sendMessage
   */
  public final void sendMessage(BString parameter) { invoke(sendMessage, parameter, null); }
    
  //endregion Action "sendMessage"
  //region Type

  @Override
  public final Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSms.class);

  //endregion Type
  
  /**
   * Sends the default message to the phone numbers listed in the
   * phoneNumbers slot.
   */
  public final void doSendDefaultMessage()
  {
    // An empty argument makes doSendMessage fall back to the formatted default message.
    doSendMessage(BString.make("")); 
  }
  
  /**
   * Sends a message to the phone numbers listed in the
   * phoneNumbers slot.  An empty message falls back to the
   * default message.
   */
  public final void doSendMessage(BString arg)
  {
    String message = arg.getString();
    // Only a zero-length argument triggers the fallback, so whitespace-only text is sent as given.
    // The default format is resolved against this component.
    if(message.length() <= 0)
      message = getDefaultMessage().format(this); 
      
    // Only the value of the status string is used, not its status. The semicolon-separated list is
    // passed on unsplit.
    sendSMSMessage(getPhoneNumbers().getValue(), message);
  }
    
  /**
   * Sends a message to the given semicolon separated phone numbers
   * through the SMS service.
   */
  public static final void sendSMSMessage(String numbers,
                                          String message)
  {
    //get the sms service
    BSmsService smsService = BSmsService.getService();
    
    // With no service found, the message is dropped and only an error is logged.
    if(smsService != null)
    {
      // The trace checks keep the log strings from being built when trace is off.
      if(SmsToolkit.log.isTraceOn())
      {
        SmsToolkit.log.trace(new StringBuffer("BSms.sendSMSMessage(String): With arg: ").append(message).toString());
      }
      
      // Any exception from the service is logged here and not rethrown, so action callers never
      // see a send failure.
      try
      {
        if(SmsToolkit.log.isTraceOn())
        {
          SmsToolkit.log.trace("BSms.sendSMSMessage(String): About to send text message");
        }
        //get the sms message and send it
        smsService.send(new BSmsMessage(numbers, message));
      }
      catch (Exception e)
      {
        SmsToolkit.log.error("BSms.sendSMSMessage(String): Error sending message. Exception thrown",e);
      }              
    }
    else
    {
      //cant find the sms service somethings wrong
      SmsToolkit.log.error("BSms.sendSMSMessage(String): Could not find valid Sms service object");
    }    
  }
  
  public final BIcon getIcon() { return icon; }
  private final static BIcon icon = BIcon.make("module://sms/res/sms.png");
}
