package com.tridium.sms;

import com.tridium.sms.util.SmsToolkit;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BString;
import javax.baja.sys.BStruct;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.TextUtil;

/**
 * An SMS message to be sent to the SMS gateway.
 *
 */
public final class BSmsMessage
  extends BStruct
{
  //region Property "id"
  /**
   * Slot for the <i>id</i> property.
   * @see #getId
   * @see #setId
   */
  public static final Property id = newProperty(Flags.READONLY|Flags.HIDDEN, 0, null);
  /**
   * Get the <i>id</i> property.
   * @see #id
   */
  public final int getId() { return getInt(id); }

  /**
   * Set the <i>id</i> property.
   * @see #id
   */
  public final void setId(int v) { setInt(id, v, null); }

  //endregion Property "id"
  
  //region Property "phoneNumbers"
  
  /**
   * Slot for the <i>phoneNumbers</i> property.
   * The phone numbers should be seperated by semi-colon (;)
   * <table border="1"><tr><td width="20%" valign="top">facets</td>
   * <td><ul><li>fieldEditor: sms:PhoneNumbersFE</li></ul></td></tr></table>
   * @see #getPhoneNumbers
   * @see #setPhoneNumbers
   */
  public static final Property phoneNumbers = newProperty(
    0, "", 
    BFacets.make( "fieldEditor", BString.make("sms:PhoneNumbersFE")));

  /**
   * Get the <i>phoneNumbers</i> property.
   * The phone numbers should be seperated by semi-colon (;)
   * @see #phoneNumbers
   */
  public final String getPhoneNumbers() { return getString(phoneNumbers); }

  /**
   * Set the <i>phoneNumbers</i> property.
   * The phone numbers should be seperated by semi-colon (;)
   * @see #phoneNumbers
   */
  public final void setPhoneNumbers(String v) { setString(phoneNumbers, v, null); }
    
  //endregion Property "phoneNumbers"
  
  //region Property "message"
  
  /**
   * Slot for the <i>message</i> property.
   * <table border="1"><tr><td width="20%" valign="top">facets</td>
   * <td><ul><li>multiLine: true</li></ul></td></tr></table>
   * @see #getMessage
   * @see #setMessage
   */
  public static final Property message = newProperty(
    0, "",
    BFacets.make("multiLine", BBoolean.make(true)));

  /**
   * Get the <i>message</i> property.
   * @see #message
   */
  public final String getMessage() { return getString(message); }

  /**
   * Set the <i>message</i> property.
   * @see #message
   */
  public final void setMessage(String v) { setString(message, v, null); }
    
  //endregion Property "message"

  //region Constructor
  
  public BSmsMessage()
  {
  }
  
  /**
   * Numbers are kept as one semicolon-separated string and are only split and trimmed in send.
   */
  public BSmsMessage(String numbers, String message)
  {
    setPhoneNumbers(numbers);
    setMessage(message);
  }

  /**
   * Longer texts are cut to this many characters, so a 200-character message goes out as its first
   * 140.
   */
  private static final int MAX_CHAR_SIZE = 140;  
  
  //endregion Constructor

  //region Type
  
  @Override
  public final Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSmsMessage.class);
  
  //endregion Type
  
  public final BIcon getIcon() { return icon; }
  private static final BIcon icon = 
    BIcon.make("module://sms/res/smsMessage.png");

  /**
   * Sends this SMS message via the configured SMS transport.  Return
   * true when the message has been delivered to all the phone numbers
   * defined in the SMS element and all of those messages have been sent
   * without errors.  The phone numbers that did not get sent will
   * overide whats currently in the phone number property.
   * @return true if nothing is left unsent, false if the daily limit
   *   has been reached without errors
   * @throws SmsException if there are no numbers or sending failed
   */
  final boolean send() throws SmsException
  {
    
    // Escape filtering runs before truncation, so the 140-character limit applies to the filtered
    // text.
    String message = getMessage();
    //check for escape characters
    if(getService().getUseEscapeCharacters())
      message = new String(SmsToolkit.filterForEscapeCharacters(message));
    if(message.length() > MAX_CHAR_SIZE)
      message = message.substring(0, MAX_CHAR_SIZE);
     
    // If splitting yields no numbers, send throws and nothing goes out.
    String[] phoneNumbers = TextUtil.splitAndTrim(getPhoneNumbers(), ';');
    //check for numbers
    if(phoneNumbers.length <= 0)
      throw new SmsException(SmsToolkit.getText("smsMessage.invalidNumber"));
    
    
    boolean errorEncountered = false;
    //send the sms message to each number 
    StringBuffer numbers = new StringBuffer();
    // The daily limit is checked before every number. With a limit of 5 and 3 already sent, a
    // four-number message sends two and keeps two for later.
    for(int i=0; i<phoneNumbers.length; i++)
    {      
      //make sure we haven't gone over the max set
      if(getService().getNumberSentToday() >= getService().getMaxSendablePerDay())
      {
        if(numbers.length() > 0)
          numbers.append(";");
        numbers.append(phoneNumbers[i]);
        continue;
      }
      
      try
      {
        // An invalid number is logged and dropped. It is not added to the unsent list, so it is
        // never retried.
        if(SmsToolkit.isValidPhoneNumber(phoneNumbers[i]))
        {
          getService().getTransport().send(SmsToolkit.removeSpaceCharacters(phoneNumbers[i]), message);
          // The daily counter and last-sent time change only after the transport accepts the
          // message.
          getService().setNumberSentToday(getService().getNumberSentToday()+1);
          getService().setLastMessageSentTime(BAbsTime.now());
        }
        else
          SmsToolkit.log.error(new StringBuffer().append(phoneNumbers[i]).append(" is not a valid number, skipping").toString());
      }
      catch(Exception e)
      {
        // A failed number is kept for retry and marks the whole message as having hit an error.
        try
        {
          SmsToolkit.log.error("Unable to send sms message",e);
          errorEncountered = true;
          if(numbers.length() > 0)
            numbers.append(";");
          numbers.append(phoneNumbers[i]);
        }
        catch(Exception e1)
        {
          SmsToolkit.log.error("Fatal error. Unable to send sms message",e1);
        }
      }
    }
    
    //reset the phonenumbers string in this message
    String numbersUnsent = numbers.toString();
    // The property is overwritten with only the unsent numbers, so a later send retries just
    // those.
    setPhoneNumbers(numbersUnsent);
    
    //return wether or not we should keep this message around
    if(numbersUnsent.length() == 0)
      return true;
    // False means only the daily limit held numbers back. Any transport error, even when the limit
    // was also reached, throws with the unsent list instead.
    if(getService().getNumberSentToday() >= getService().getMaxSendablePerDay() && !errorEncountered)
      return false;//because we have maxxed out today
    else
      throw new SmsException(new StringBuffer().append(SmsToolkit.getText("smsMessage.errorUnsent"))
                                               .append(": ")
                                               .append(numbersUnsent).toString());
  }
  
  private final BSmsService getService()
  {
    // This requires the struct to be the message of an element inside the service. It is called on
    // every loop pass, so the daily counters are read live.
    return (BSmsService)getParent().getParent();//this message lives in an element, which lives in the service
  }
}
