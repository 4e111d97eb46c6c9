package com.tridium.sms;

/**
 * An SmsException is an Exception which describes an Error that has occured
 * while sending an SMS message. 
 */
public final class SmsException extends Exception
{
   /**
    * The message is passed on to pingFail() or configFail() by the service.
    */
   public SmsException(String msg) { super(msg); }

}
