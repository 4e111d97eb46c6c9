/*
 * Sends a text SMS in two steps. First AT+CMGS with the quoted number, waiting for the ">" prompt.
 * Then the message body ended by Ctrl-Z and CR, waiting for OK, followed by a 500 ms pause.
 */
package com.tridium.sms.serial.command;

import com.tridium.sms.util.SmsToolkit;

import javax.baja.sys.BRelTime;

/**
 * SmsSendMsgCommand
 */
public final class SmsSendMsgCommand extends SmsCommand
{
  /**
   * Send the text message to the telephone number, truncated to MAX_MESSAGE_LENGTH.
   */
  public final boolean doRun()
  {
    boolean success = false;
    // Shortens the stored field itself, so a 200-character message becomes its first 140
    // characters for this and any later run.
    if(message.length() > MAX_MESSAGE_LENGTH) message = message.substring(0, MAX_MESSAGE_LENGTH);
    try {
      // Allows 6000 ms for the modem's ">" prompt before the body is sent.
      comms.write("AT+CMGS=\"" + telephoneNum + "\"\r", ">", BRelTime.make(6000L));
      // Character 26 is Ctrl-Z, which ends the message body in AT text mode. 8000 ms is allowed
      // for the final OK.
      comms.write(message + (char)26 + "\r", OK, BRelTime.make(8000L));

      //Wait .5 seconds
      synchronized(this) { wait(500); }

      // Reached only after both writes and the pause. An interrupt during the pause throws, is
      // caught below, and yields false.
      success = true;
      if(SmsToolkit.log.isTraceOn()) SmsToolkit.log.trace("SMSSendMsgCommand.execute(CommsManager): We have successfully sent the text message!");
    }
    catch (Exception e) {
      if(SmsToolkit.log.isTraceOn()) SmsToolkit.log.trace("SMSSendMsgCommand.execute(CommsManager): Failed to send message through SMS manager");
    }

    return success;
  }

  public final String toString()
  {
    return SmsToolkit.getText("smsCommand.send");
  }

////////////////////////////////////////////////////////////////
///constructors                                                                            //
////////////////////////////////////////////////////////////////
  public SmsSendMsgCommand(ICommsImplementer comms, String telephoneNum, String message)
  {
    super(comms);
    initFields();
    this.telephoneNum = telephoneNum;
    this.message = message;
  }

  private void initFields()
  {
    telephoneNum = "";
    message = "";
  }

//attributes
  private String telephoneNum;
  private String message;

//constants
  private static final int MAX_MESSAGE_LENGTH = 140;
}
